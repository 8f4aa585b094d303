import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The in-game menu (right soft key while playing a story level). */
public class InGameMenuTest {

	/** Opens the in-game menu and fires its item idx (0 restart, 1 map, 2 main menu, 3 instructions, 4 music). */
	private static void item(int idx) throws Exception {
		Game.press(Game.RIGHT_SOFT);
		Game.waitMenu(9);
		for (int i = 0; i < idx; i++) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.FIRE);
	}

	private static void confirm(String text, int key, int mode) throws Exception {
		Game.waitMenu(23);
		assertTrue(WholeGame.sbTexts.toString(), WholeGame.sbTexts.toString().startsWith(text));
		Game.press(key);
		Game.waitMenu(mode);
	}

	/** From the first level's intro into playing it. */
	private static void play() throws Exception {
		Game.waitMenu(14);
		Game.press(Game.FIRE);
		Game.waitMenu(39);
		Game.press(Game.FIRE);
		Game.waitMode(20);
	}

	@Test
	public void eachItemDoesWhatItSays() throws Exception {
		Game.toStoryMap();
		Game.press(Game.FIRE);
		play();
		// Fire toggles music and the item stays selected, so UP then reaches instructions.
		item(4); // music on, and off again
		assertTrue(Sounds.musicOn);
		Game.press(Game.FIRE);
		assertTrue(!Sounds.musicOn);
		Game.press(Game.UP); // instructions
		Game.press(Game.FIRE);
		Game.waitMenu(7);
		assertTrue(WholeGame.sbTexts.toString().startsWith("HOW TO PLAY"));
		Game.press(Game.RIGHT_SOFT); // back to the in-game menu
		Game.waitMenu(9);
		Perls p = WholeGame.level.perls;
		int start = p.activePerls();
		// The board is emptied so that the count afterwards proves a restart set it again.
		p.resetPerls();
		WholeGame.level.player.iScore = 500;
		Game.press(Game.FIRE); // restart
		// No returns to the in-game menu and keeps the score.
		confirm("Start again?", Game.RIGHT_SOFT, 9); // no
		assertEquals(500, WholeGame.level.player.iScore);
		Game.press(Game.FIRE); // restart again
		confirm("Start again?", Game.LEFT_SOFT, 14); // yes
		// menuState 0 means the intro window has finished coming in.
		assertEquals("the intro window is in", 0, X.canvas.menuState);
		assertEquals(0, WholeGame.level.player.iScore);
		assertEquals("the board is set again", start, p.activePerls());
		play();
		item(1);
		// Leaving goes to the level map (11), where FIRE starts level 1's intro again.
		confirm("Leave this game?", Game.LEFT_SOFT, 11);
		Game.press(Game.FIRE);
		play();
		item(2);
		confirm("Leave this game?", Game.LEFT_SOFT, 3);
	}
}
