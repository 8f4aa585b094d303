import static org.junit.Assert.assertEquals;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** ScorePosting's tables (record stores HS0..HS2), a new score entered by name on the on-screen keyboard. */
public class ScorePostingTest {

	@BeforeClass
	public static void start() throws Exception {
		Game.toMainMenu(0, Game.RIGHT_SOFT);
		Game.press(Game.FIRE);
		Game.waitMenu(38);
		ArcadeTest.select(3);
		Game.press(Game.FIRE);
		Game.waitMenu(10); // Highscore: the game's ScorePosting, made by createScorePosting
	}

	/** A column of the table as a ScorePosting made anew (as the game makes it) reads it from its record store. */
	static String stored(String column, int table) throws Exception {
		// This replaces WholeGame.scorePosting with one read from the stores; later offers in the
		// class use it.
		X.canvas.createScorePosting();
		Field f = ScorePosting.class.getDeclaredField(column);
		f.setAccessible(true);
		Object rows = Array.get(f.get(WholeGame.scorePosting), table);
		StringBuffer sb = new StringBuffer();
		// Each table has nine rows.
		for (int i = 0; i < 9; ++i) {
			sb.append(i == 0 ? "" : " ").append(Array.get(rows, i));
		}
		return sb.toString();
	}

	/** Offers the score to the table as a caller would; true if ScorePosting asks for a name. */
	static boolean offer(int table, int score) {
		WholeGame.scorePosting.setActiveTable(table);
		WholeGame.scorePosting.prepareForGetNewName(score);
		// Mode 0 is name entry and mode 2 is the table.
		return WholeGame.scorePosting.getMode() == 0;
	}

	@Test
	public void aNewScoreIsEnteredByNameOnTheKeyboardAndStoredInItsTable() throws Exception {
		assertEquals("asks for a name", true, offer(0, 500));
		// RIGHT twice reaches C (cell 2). DOWN reaches M (cell 12) and UP goes back to C.
		int[] keys = { Game.RIGHT, Game.RIGHT, Game.FIRE, Game.DOWN, Game.FIRE, Game.UP, Game.FIRE, Game.RIGHT_SOFT };
		for (int i = 0; i < keys.length; ++i) {
			Game.press(keys[i]); // C, M, C, and the last one rubbed out
		}
		Game.press(Game.LEFT_SOFT); // OK
		assertEquals("back to the table", 2, WholeGame.scorePosting.getMode());
		assertEquals("CM ARCADIA ARCADIA ARCADIA ARCADIA ARCADIA ARCADIA ARCADIA ARCADIA", stored("tableName", 0));
		assertEquals("500 190 180 170 160 150 140 130 120", stored("tableScore", 0));
	}

	@Test
	public void aScoreThatDoesNotMakeTheTableIsNotInserted() throws Exception {
		assertEquals("no score", false, offer(1, 0));
		assertEquals("290 280 270 260 250 240 230 220 210", stored("tableScore", 1));

		// The scores 1000, 900 and 800 each enter, accepted with LEFT_SOFT.
		for (int score = 1000; score > 700; score -= 100) {
			assertEquals(true, offer(2, score));
			Game.press(Game.LEFT_SOFT);
		}
		// The three new scores push 330, 320 and 310 off the bottom.
		assertEquals("1000 900 800 390 380 370 360 350 340", stored("tableScore", 2));
		// A score equal to the last row's does not enter; it must be higher.
		assertEquals("below the table's last, with three own scores in it", false, offer(2, 340));
		assertEquals("1000 900 800 390 380 370 360 350 340", stored("tableScore", 2));
		assertEquals("above it", true, offer(2, 345));
		Game.press(Game.LEFT_SOFT);
		assertEquals("1000 900 800 390 380 370 360 350 345", stored("tableScore", 2));
	}

	@Test
	public void aScoreEnteredAfterTheTablesAreResetIsStored() throws Exception {
		// Reset to the defaults, and again at the end, so the other tests in the shared game find
		// the defaults.
		WholeGame.scorePosting.resetTables();
		assertEquals(true, offer(1, 1000));
		Game.press(Game.LEFT_SOFT);
		// 1000 enters at the top and pushes 210 off the bottom.
		assertEquals("1000 290 280 270 260 250 240 230 220", stored("tableScore", 1));
		WholeGame.scorePosting.resetTables();
	}
}
