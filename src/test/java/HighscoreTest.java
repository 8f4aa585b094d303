/*
 * Plays a falling arcade to 777, opens item 3 of the play menu (mode 10), and checks that
 * ScorePosting shows its board of top scores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Play > Highscore shows the three arcade top scores; back returns to the play menu. */
public class HighscoreTest {

	@Test
	public void showsTheThreeArcadeTopScoresAndBackReturnsToThePlayMenu() throws Exception {
		Game.toMainMenu(0, Game.RIGHT_SOFT);
		ArcadeTest.play(2, 777);
		Game.press(Game.FIRE);
		Game.waitMenu(38);
		ArcadeTest.select(3);
		Game.press(Game.FIRE);
		Game.waitMenu(10);
		assertEquals("the board of the top scores", 2, WholeGame.scorePosting.getMode());
		assertEquals("what it shows", "[0, 0, 777]", java.util.Arrays.toString(ArcadeTest.tops()));
		Game.press(Game.RIGHT_SOFT);
		Game.waitMenu(38);
		// Leaving the board releases ScorePosting.
		assertNull(WholeGame.scorePosting);
	}
}
