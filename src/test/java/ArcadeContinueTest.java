/*
 * Checks the save of a normal arcade. Leaving through the in-game menu writes "ARCADE", and Play >
 * Arcade then offers to continue it (mode 28) instead of the intro (mode 16). Each test starts and
 * ends on the main menu (mode 3), because all of them share the one game that start() brings up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** A normal arcade left through the in-game menu is saved ("ARCADE") and offered to continue. */
public class ArcadeContinueTest {

	@BeforeClass
	public static void start() throws Exception {
		// Right soft answers the sound question, so the tests run with the sound off.
		Game.toMainMenu(0, Game.RIGHT_SOFT);
	}

	/** Plays the normal kind from its intro and leaves it through the in-game menu's "main menu". */
	static void leaveThroughTheInGameMenu(int score) throws Exception {
		// Fire leaves the intro and play begins (mode 18); the score is then set directly on the
		// player.
		Game.press(Game.FIRE);
		Game.waitMode(18);
		WholeGame.level.player.iScore = score;
		Game.press(Game.RIGHT_SOFT);
		Game.waitMenu(9);
		// Item 1 of the in-game menu (mode 9) is "main menu". It asks first (mode 23), and the
		// left soft key confirms.
		ArcadeTest.select(1);
		Game.press(Game.FIRE);
		Game.waitMenu(23);
		Game.press(Game.LEFT_SOFT);
		Game.waitMenu(3);
	}

	@Test
	public void aNormalArcadeLeftThroughTheInGameMenuIsContinuedNextTime() throws Exception {
		ArcadeTest.chooseKind(0, 16);
		leaveThroughTheInGameMenu(321);
		// Continue must bring back the saved score. Ending the game through its bubbles failing
		// must then remove the save.
		assertTrue("saved", State.canLoadGame("ARCADE"));

		ArcadeTest.chooseKind(0, 28);
		Game.press(Game.FIRE); // Continue
		Game.waitMode(18);
		assertEquals("score continued", 321, WholeGame.level.player.iScore);
		assertTrue(WholeGame.level.bArcadeMode);

		ArcadeTest.endWith(400);
		assertFalse("the save is gone once the game is over", State.canLoadGame("ARCADE"));
		assertEquals(400, Level.iArcadeNormalTopScore);
		Game.press(Game.RIGHT_SOFT);
		Game.waitMenu(3);
	}
	@Test
	public void aTruncatedSaveIsDroppedAndTheStatsAreKept() throws Exception {
		// First plays a normal arcade to its end, so there is a top score in the stats that must
		// survive.
		ArcadeTest.play(0, 300);
		int top = Level.iArcadeNormalTopScore;
		RecordStore rs = RecordStore.openRecordStore("ARCADE", true);
		// With readInt's big-endian order, the four bytes read as level 5.
		rs.addRecord(new byte[] { 0, 0, 0, 5, 0 }, 0, 5); // the level number, then the record ends
		rs.closeRecordStore();

		ArcadeTest.chooseKind(0, 28);
		Game.press(Game.FIRE); // Continue
		Game.waitMode(18);
		assertFalse("save dropped", State.canLoadGame("ARCADE"));
		assertEquals("top score kept", top, Level.iArcadeNormalTopScore);
		assertEquals("a new game", 0, WholeGame.level.iLevelNum);
		ArcadeTest.endWith(1);
		Game.press(Game.RIGHT_SOFT);
		Game.waitMenu(3);
	}

	@Test
	public void aNewGameInsteadDropsTheSaveAndStartsWithTheIntro() throws Exception {
		ArcadeTest.chooseKind(0, 16);
		leaveThroughTheInGameMenu(55);
		ArcadeTest.chooseKind(0, 28);
		Game.press(Game.DOWN);
		// Down moves to New game; the left soft key confirms it, and the intro comes back.
		Game.press(Game.FIRE); // New game, confirmed
		Game.waitMenu(23);
		Game.press(Game.LEFT_SOFT);
		Game.waitMenu(16);
		assertFalse("save dropped", State.canLoadGame("ARCADE"));
		Game.press(Game.FIRE);
		Game.waitMode(18);
		assertEquals("a new game's score", 0, WholeGame.level.player.iScore);
		ArcadeTest.endWith(1);
		Game.press(Game.RIGHT_SOFT);
		Game.waitMenu(3);
	}
}
