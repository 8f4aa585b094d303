/*
 * Starts the game, reaches the main menu and checks its four English items through the
 * menuItemsMain field.
 */
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsAndReachesTheMainMenuWithItsFourItems() throws Exception {
		Game.toMainMenu(0, Game.LEFT_SOFT);
		Vector items = (Vector) Game.field("menuItemsMain");
		assertEquals("[Play, Help, Options, About]", items.toString());
	}
}
