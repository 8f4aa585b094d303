/*
 * Drives the story map's selector. A locked level leaves the game in mode 11. Four moves right
 * scroll to the next screen of ten, and left scrolls back. The first level passes through its
 * intro (14) and its tutorial (39) into play (20).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The story map; a locked level refuses, an open one starts with its intro text. */
public class StoryMapTest {

	@Test
	public void theMapRefusesALockedLevelAndStartsAnOpenOne() throws Exception {
		Game.toStoryMap();
		Level level = WholeGame.level;
		assertEquals("level 1's description", "Colours: 3", Txt.strText);
		Game.press(Game.RIGHT);
		Game.press(Game.DOWN);
		// A level's number is row * 5 + column, so one move right and one down from level 1 gives
		// 1 * 5 + 1 = 6, which is level 7.
		assertEquals("level 7", 6, level.iSelectorY * 5 + level.iSelectorX);
		Game.press(Game.FIRE);
		// The pause gives the game time to refuse the start before the mode is read.
		Thread.sleep(500);
		assertEquals("locked", 11, WholeGame.mode);
		for (int i = 0; i < 4; i++) {
			Game.press(Game.RIGHT);
		}
		Thread.sleep(1000); // scrolls to the next ten
		assertEquals(1, Level.iScreenCounter);
		Game.press(Game.LEFT);
		Thread.sleep(1000); // and back
		assertEquals(0, Level.iScreenCounter);
		Game.press(Game.UP);
		Game.press(Game.LEFT);
		assertEquals("level 1", 0, level.iSelectorY * 5 + level.iSelectorX);
		Game.press(Game.FIRE);
		Game.waitMenu(14);
		assertEquals(0, level.iLevelNum);
		assertTrue(WholeGame.sbTexts.toString(), WholeGame.sbTexts.toString().startsWith("Welcome to Bubble Blaster!"));
		Game.press(Game.FIRE);
		Game.waitMenu(39); // the first level's tutorial
		assertTrue(WholeGame.sbTexts.toString(), WholeGame.sbTexts.toString().startsWith("Left/Right (4/6): aim."));
		Game.press(Game.FIRE);
		Game.waitMode(20);
	}
}
