/*
 * Reaches the main menu through Game.toMainMenu(3, LEFT_SOFT), then checks that texts load under
 * /fr/ and the menu reads in French.
 */
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class LanguageTest {

	@Test
	public void theFrenchFlagGivesAFrenchMainMenu() throws Exception {
		Game.toMainMenu(3, Game.LEFT_SOFT);
		assertEquals("/fr/", Texts.strPrefix);
		assertEquals("[Jouer, Aide, Options, \u00c0 propos]", ((Vector) Game.field("menuItemsMain")).toString());
	}
}
