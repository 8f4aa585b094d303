import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Play > Arcade, its three kinds, the arcade-over screen with the top scores, the saved normal arcade. */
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
		// This takes at most four presses, then checks that the item was reached.
		for (int i = 0; i < 4 && ((Integer) Game.field("selectedMenuItem")).intValue() != item; ++i) {
			Game.press(((Integer) Game.field("selectedMenuItem")).intValue() < item ? Game.DOWN : Game.UP);
		}
		assertEquals("menu item", item, ((Integer) Game.field("selectedMenuItem")).intValue());
	}

	/** Ends the game being played with the score, the way the game ends it: its bubbles fail. */
	static void endWith(int score) throws Exception {
		WholeGame.level.player.iScore = score;
		// A failed row of bubbles is how the game ends itself; it then shows arcade over (mode
		// 19).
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
			// The kinds 0, 1 and 2 score 1000, 1100 and 1200.
			play(kind, 100 * kind + 1000);
		}
		assertEquals("[1000, 1100, 1200]", java.util.Arrays.toString(tops()));
		// Zeroed first, so the values that follow can only come back from STATS.
		Level.iArcadeNormalTopScore = Level.iArcadeZumaTopScore = Level.iArcadeFallingTopScore = 0;
		new Level(); // loads "STATS" as the game does when it starts
		assertEquals("top scores read back from STATS", "[1000, 1100, 1200]", java.util.Arrays.toString(tops()));
	}

	@Test
	public void aTopScoreIsReplacedOnlyByAHigherOne() throws Exception {
		// Earlier tests in the shared game may have left a top score, so this one is set 500 above
		// it.
		int top = Level.iArcadeZumaTopScore + 500;
		play(1, top);
		play(1, top - 1);
		assertEquals("top score after a lower one", top, Level.iArcadeZumaTopScore);
	}

	@Test
	public void aBallMeetingTheChainWhileAMatchPopsLosesNoBubble() throws Exception {
		chooseKind(1, 16);
		Game.press(Game.FIRE);
		Game.waitMode(18);
		Perls p = WholeGame.level.perls;
		int[] z = new int[p.iaZumaPerls.length];
		java.util.Arrays.fill(z, Arrays.EMPTY);
		for (int i = 0; i < 14; ++i) {
			// The chain reads 0,1,0,1,0,1,0,1,0,1,0 at 0..10 and 2,2,2 at 11..13.
			z[i] = i < 11 ? i % 2 : 2; // eleven of 0 and 1 in turn, then a match of three 2
		}
		p.iZumaMoveTime = Perls.ZUMA_MOVE_TIME;
		p.iZumaLastMovedIdx = -1;
		p.iaZumaPerls = z;
		p.iZumaEnd = 0;
		p.iZumaPerlsCount = 14;
		Arrays.resetIntsArray(p.iaStackedPerls);
		for (int i = 13; i >= 11; --i) {
			Arrays.addIntToArray(p.iaStackedPerls, 1000 + i); // the match pops, one a frame
		}
		p.iStackedPerlsCount = 3;
		// The position is passed shifted left by 4 (times 16), at the sixth bubble from the left.
		p.testPerl((p.iInnerLeft + 5 * p.iPerlWidth) << 4, p.iTop << 4, 0, 0, 3); // a ball of 3 meets the sixth
		// The back of the chain must not move while the match is still popping.
		assertEquals("the back of the chain", 0, p.iZumaEnd);
		long end = System.currentTimeMillis() + 5000;
		// This waits up to 5 s for all three stacked bubbles to pop.
		while (p.iStackedPerlsCount > 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		StringBuffer chain = new StringBuffer();
		for (int i = 0; i < p.iaZumaPerls.length; ++i) {
			// The ball (3) and the empty cells are skipped, so only the eleven 0s and 1s should
			// remain.
			if (p.iaZumaPerls[i] != Arrays.EMPTY && p.iaZumaPerls[i] != 3) {
				chain.append(p.iaZumaPerls[i]);
			}
		}
		assertEquals("the chain but for the ball, the match popped", "01010101010", chain.toString());
		endWith(0);
		Game.press(Game.RIGHT_SOFT);
		Game.waitMenu(3);
	}
}
