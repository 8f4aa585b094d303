/*
 * Tests the main menu's Help and About screens. The class setup reaches the main menu once. Each
 * test opens its item through choose, checks the text shown, and goes back to mode 3 with the
 * right soft key, so the next test starts from the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's Help (mode 7) and About (mode 34); Exit is in ExitTest. */
public class MainMenuTest {

	@BeforeClass
	public static void toMainMenu() throws Exception {
		Game.toMainMenu(0, Game.RIGHT_SOFT);
	}

	@Test
	public void helpScrollsAPageAtATimeAndStopsAtBothEnds() throws Exception {
		choose(1, 7);
		assertEquals(X.texts.getHashedString("INS"), Txt.strText);
		// last is the highest line a page may start on; for example, 25 lines at 8 per page gives
		// 17.
		int page = Txt.iLinesOnPage, last = Txt.vecTex.size() - page;
		assertTrue("the help is longer than a page", last > 0);
		Game.press(Game.UP);
		assertEquals("no page above the first", 0, Txt.iFirstLine);
		Game.press(Game.DOWN);
		// One DOWN press moves a whole page, but never past last.
		assertEquals(Math.min(page, last), Txt.iFirstLine);
		for (int i = 0; i < 10; i++) {
			Game.press(Game.DOWN);
		}
		assertEquals("the last page ends with the last line", last, Txt.iFirstLine);
		assertEquals(page, Txt.iTextLines);
		for (int i = 0; i < 10; i++) {
			Game.press(Game.UP);
		}
		assertEquals(0, Txt.iFirstLine);
		Game.press(Game.RIGHT_SOFT);
		Game.waitMenu(3);
	}

	@Test
	public void aboutNamesTheGameAndTheVersionOfItsJad() throws Exception {
		String version = null;
		BufferedReader jad = new BufferedReader(new FileReader("target/BubbleBlaster.jad"));
		for (String line; (line = jad.readLine()) != null;) {
			if (line.startsWith("MIDlet-Version:")) {
				// 15 is the length of "MIDlet-Version:". If no line matches, version stays null.
				version = line.substring(15).trim();
			}
		}
		jad.close();
		choose(3, 34);
		String about = WholeGame.sbTexts.toString();
		assertTrue(about, about.startsWith("Bubble Blaster"));
		assertTrue(about, about.endsWith("v " + version));
		assertEquals("the text shown", about, Txt.strText);
		Game.press(Game.RIGHT_SOFT);
		Game.waitMenu(3);
	}

	/** Selects the main menu's item and opens it. */
	private static void choose(int item, int mode) throws Exception {
		// Reads selectedMenuItem by reflection after each press, so this works from whichever item
		// is selected.
		while (((Integer) Game.field("selectedMenuItem")).intValue() != item) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.FIRE);
		Game.waitMenu(mode);
	}
}
