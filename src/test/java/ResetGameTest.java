import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Options > Reset game asks (mode 23, code 4); yes clears the story, the stats and HS0..HS2, no keeps them. */
public class ResetGameTest {

	@Test
	public void noKeepsTheProgressAndYesClearsIt() throws Exception {
		Game.toStoryMap();
		// what a won level and an arcade game leave; the map saves it on the way out
		WholeGame.level.baLevelPlayed[0] = 1;
		WholeGame.level.iaLevelScore[0] = 500;
		Level.iArcadeTopScore = 900;
		Game.press(Game.RIGHT_SOFT);
		Game.waitMenu(38);
		Game.press(Game.UP);
		Game.press(Game.FIRE); // Highscore: a new top score entered by name
		Game.waitMenu(10);
		// This starts a name entry for 5000 in table 0; FIRE types a letter, and LEFT_SOFT accepts
		// it.
		WholeGame.scorePosting.prepareForGetNewName(5000);
		Game.press(Game.FIRE);
		Game.press(Game.LEFT_SOFT);
		assertEquals(5000, topScore());
		Game.press(Game.RIGHT_SOFT);
		Game.waitMenu(38);
		Game.press(Game.RIGHT_SOFT);
		Game.waitMenu(3);

		askReset();
		// No returns to Options (mode 8).
		Game.press(Game.RIGHT_SOFT);
		Game.waitMenu(8);
		assertKept(true);
		askReset();
		Game.press(Game.LEFT_SOFT);
		Game.waitMenu(3);
		assertKept(false);
		Game.press(Game.FIRE);
		Game.waitMenu(38);
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		Game.waitMenu(10);
		// The top of table 0's default table is 190.
		assertEquals("the default table again", 190, topScore());
	}

	private static void askReset() throws Exception {
		// The first time comes from the main menu, through Options; after that the test is already
		// in Options.
		if (WholeGame.mode == 3) {
			Game.press(Game.DOWN);
			Game.press(Game.DOWN);
			Game.press(Game.FIRE);
			Game.waitMenu(8);
		}
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.waitMenu(23);
		// Code 4 shows that this confirmation is the reset one.
		assertEquals(4, ((Integer) Game.field("menuConfirmationCode")).intValue());
	}

	/** STATS read back by the game's own load (a new Level), and the high-score stores. */
	private static void assertKept(boolean kept) throws Exception {
		Level level = new Level();
		assertEquals(kept ? 1 : 0, level.baLevelPlayed[0]);
		assertEquals(kept ? 500 : 0, level.iaLevelScore[0]);
		assertEquals(kept ? 900 : 0, Level.iArcadeTopScore);
		// The commas around each name keep "HS1" from matching a longer store name.
		String stores = "," + String.join(",", RecordStore.listRecordStores()) + ",";
		for (int i = 0; i < 3; i++) {
			assertEquals(stores, kept, stores.contains(",HS" + i + ","));
		}
	}

	private static int topScore() throws Exception {
		Field f = ScorePosting.class.getDeclaredField("tableScore");
		f.setAccessible(true);
		return ((int[][]) f.get(WholeGame.scorePosting))[0][0];
	}
}
