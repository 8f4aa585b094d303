import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8: Play > Arcade, its three kinds, the arcade-over screen with the top scores, the saved normal arcade. */
public class ArcadeTest {

	@BeforeClass
	public static void start() throws Exception {
		Game.toMainMenu(0, Game.RIGHT_SOFT);
	}

	/** From the main menu through Play > Arcade onto the kind (0 normal, 1 chain, 2 falling), fire. */
	static void chooseKind(int kind, int mode) throws Exception {
		Game.press(Game.FIRE);
		Game.waitMenu(38);
		select(1);
		Game.press(Game.FIRE);
		Game.waitMenu(37);
		select(kind);
		Game.press(Game.FIRE);
		Game.waitMenu(mode);
	}

	static void select(int item) throws Exception {
		for (int i = 0; i < 4 && ((Integer) Game.field("selectedMenuItem")).intValue() != item; ++i) {
			Game.press(((Integer) Game.field("selectedMenuItem")).intValue() < item ? Game.DOWN : Game.UP);
		}
		assertEquals("menu item", item, ((Integer) Game.field("selectedMenuItem")).intValue());
	}

	/** Ends the game being played with the score, the way the game ends it: its bubbles fail. */
	static void endWith(int score) throws Exception {
		WholeGame.level.player.iScore = score;
		WholeGame.level.perls.bFailed = true;
		Game.waitMenu(19);
	}

	/** Plays the kind from its intro to arcade over with the score, and back to the main menu. */
	static void play(int kind, int score) throws Exception {
		chooseKind(kind, 16);
		assertEquals("kind prepared", kind, WholeGame.level.iArcadeType);
		Game.press(Game.FIRE);
		Game.waitMode(18);
		endWith(score);
		Game.press(Game.RIGHT_SOFT);
		Game.waitMenu(3);
	}

	static int[] tops() {
		return new int[] { Level.iArcadeNormalTopScore, Level.iArcadeZumaTopScore, Level.iArcadeFallingTopScore };
	}

	@Test
	public void eachKindEndsOnArcadeOverWhichKeepsItsTopScoreInStats() throws Exception {
		for (int kind = 0; kind < 3; ++kind) {
			play(kind, 100 * kind + 1000);
		}
		assertEquals("[1000, 1100, 1200]", java.util.Arrays.toString(tops()));
		Level.iArcadeNormalTopScore = Level.iArcadeZumaTopScore = Level.iArcadeFallingTopScore = 0;
		new Level(); // loads "STATS" as the game does when it starts
		assertEquals("top scores read back from STATS", "[1000, 1100, 1200]", java.util.Arrays.toString(tops()));
	}

	@Test
	public void aTopScoreIsReplacedOnlyByAHigherOne() throws Exception {
		int top = Level.iArcadeZumaTopScore + 500;
		play(1, top);
		play(1, top - 1);
		assertEquals("top score after a lower one", top, Level.iArcadeZumaTopScore);
	}
}
