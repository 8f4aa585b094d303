import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Playing a story level to its end, and the rules play rests on. */
public class StoryPlayTest {

	/**
	 * E marks an empty cell on the board and an empty shooter in ready().
	 */
	static final int E = Arrays.EMPTY;

	@BeforeClass
	public static void toLevel0() throws Exception {
		Game.toStoryMap();
	}

	/** From the map, the won or the lost screen, or a level's intro, into playing the level. */
	private static void playing() throws Exception {
		// Checked in order, so each step leads into the next: the won or lost screen goes to the
		// map, the map to the intro, and the intro to play.
		if (WholeGame.mode == 21 || WholeGame.mode == 22) {
			Game.press(Game.RIGHT_SOFT);
			Game.waitMenu(11);
		}
		if (WholeGame.mode == 11) {
			Game.press(Game.FIRE);
			Game.waitMenu(14);
		}
		if (WholeGame.mode == 14) {
			Game.press(Game.FIRE);
			// Only the first level, index 0, shows the tutorial before play.
			if (WholeGame.level.iLevelNum == 0) {
				Game.waitMenu(39);
				Game.press(Game.FIRE);
			}
		}
		Game.waitMode(20);
		Thread.sleep(300);
	}

	/** Empties the board but for the given cells {row, col, value}. */
	private static Perls board(int[][] cells) {
		Perls p = WholeGame.level.perls;
		// Reset first so cells left by an earlier test do not stay on the board.
		p.resetPerls();
		for (int i = 0; i < cells.length; i++) {
			p.iaPerls[cells[i][0]][cells[i][1]] = cells[i][2];
		}
		p.updatePerlsInGameArray();
		// Zeroed so that score checks count no multiplier.
		p.iMultiplierVal = p.iMultiplierTime = 0;
		return p;
	}

	/** Shoots a bubble of the colour straight up (it flies up the column of x = 120) and waits for it to settle. */
	private static void shoot(int colour) throws Exception {
		// 90 degrees is straight up.
		WholeGame.level.player.playerAngle = 90;
		fire(colour);
	}

	/** Waits for the next bubble to be in the shooter. */
	private static void ready() throws Exception {
		Level level = WholeGame.level;
		// Gives up after 10 s without failing, so a stuck wait shows up as a failed check later.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && (Player.perlType == E || level.player.perlYPx != level.player.perlBaseYPx
				|| Level.figState[level.idx_star] != 0 || !level.perls.bNextPerlReady)) { // the last: the one after it chosen
			Thread.sleep(20);
		}
	}

	/** Fires the next bubble, of the colour, and waits for it to settle. */
	private static void fire(int colour) throws Exception {
		Player pl = WholeGame.level.player;
		Perls p = WholeGame.level.perls;
		ready();
		Player.perlType = colour;
		int shots = pl.getPlayerShootCount();
		Game.press(Game.FIRE);
		// The shot counts only once the count moves; then waits for flight, stacking, falling and
		// shaking to end.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && (pl.getPlayerShootCount() == shots || pl.perlSpd != 0
				|| p.iStackedPerlsCount > 0 || Arrays.intsInArray(p.iaFallingPerls) > 0 || p.bShakePerlsNeeded)) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
	}

	@Test
	public void twoStayAThirdPopsThemAndWhatTheyHeldFalls() throws Exception {
		playing();
		Perls p = board(new int[][] { { 0, 5, 0 }, { 2, 6, 2 }, // one bubble, and one that will hang from the shots
				{ 0, 0, 1 }, { 1, 0, 1 }, { 2, 1, 1 }, { 2, 2, 1 }, { 1, 2, 1 }, // (1,2) hangs only by (2,2) below it
				{ 0, 9, 3 }, { 1, 9, 3 }, { 2, 10, 3 } }); // (2,10) hangs only by (1,9)
		int score = WholeGame.level.player.iScore;
		// Forced on so that DOWN swaps even on the first level.
		Level.unlockedFigures[1] = 1; // the swap, shown from level 2 on
		ready();
		// Colour 1 is in the shooter and 0 is next; the swap leaves 0 to shoot.
		Player.perlType = 1;
		p.iPreparedPerl = 0;
		Game.press(Game.DOWN);
		assertEquals("swapped with the next", 0, Player.perlType);
		shoot(0);
		// The first 0 lands under (0,5): two of a colour stay and score nothing.
		assertEquals("a pair stays", 0, p.iaPerls[1][5]);
		assertEquals(0, p.iaPerls[0][5]);
		assertEquals(score, WholeGame.level.player.iScore);
		// The second 0 makes three in the column, which pop; (2,6) hung only from them.
		shoot(0);
		assertEquals(E, p.iaPerls[0][5]);
		assertEquals(E, p.iaPerls[1][5]);
		assertEquals(E, p.iaPerls[2][5]);
		assertEquals("cut off, it fell", E, p.iaPerls[2][6]);
		assertEquals("held by the bubble below it", 1, p.iaPerls[1][2]);
		assertEquals("held by the bubble above it", 3, p.iaPerls[2][10]);
		assertEquals("3 popped x 5, 1 fallen x 10", score + 25, WholeGame.level.player.iScore);
	}

	@Test
	public void aLevelWonIsSavedAndOpensTheNext() throws Exception {
		playing();
		Level level = WholeGame.level;
		int n = level.iLevelNum;
		// Fills the whole top row, 11 cells, with colour 0.
		int[][] row = new int[11][];
		for (int c = 0; c < 11; c++) {
			row[c] = new int[] { 0, c, 0 };
		}
		board(row);
		int score = level.player.iScore;
		Game.hold(Game.LEFT); // aim left, held until the shot will meet the left wall
		long end = System.currentTimeMillis() + 5000;
		while (level.player.playerAngle > 60 && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		Game.release(Game.LEFT);
		fire(0);
		assertEquals("12 popped x 5, x2 for more than 6, x2 for one bounce", score + 240, level.player.iScore);
		Game.waitMenu(21);
		// Cleared before STATS reloads, so the equality checks prove a save.
		int won = level.iaLevelScore[n];
		level.iaLevelScore[n] = 0;
		level.baLevelMedal[n] = -1;
		level.loadGame("STATS", true);
		assertEquals("score saved", won, level.iaLevelScore[n]);
		assertEquals("medal saved and shown", "#m" + level.baLevelMedal[n], X.canvas.vecStatsRight.elementAt(3));
		assertEquals("stars for the medal", 3 - level.baLevelMedal[n], WholeGame.iStarCnt);
		Game.press(Game.RIGHT_SOFT); // to the map, on the next level
		Game.waitMenu(11);
		assertTrue(level.isLevelUnlocked());
		assertTrue("its description", Txt.strText.startsWith("Colours: "));
		Game.press(Game.RIGHT_SOFT); // leaving the map saves
		Game.waitMenu(38);
		// Cleared so only a reload from the store can set it back to 1.
		Level.unlockedLevels[n + 1] = 0;
		Game.press(Game.FIRE); // Story again: a new Level loads STATS
		Game.waitMenu(11);
		assertEquals(1, Level.unlockedLevels[n + 1]);
		// Ten levels to a screen, five to a row: screen * 10 + row * 5 + column.
		assertEquals(n + 1, WholeGame.level.iScreenCounter * 10 + WholeGame.level.iSelectorY * 5 + WholeGame.level.iSelectorX);
	}

	@Test
	public void aLevelLostIsSavedAndCanBeRetried() throws Exception {
		playing();
		int[][] col = new int[10][];
		for (int r = 0; r < 10; r++) {
			// Colours 1 and 2 alternate, so nothing matches or pops; a shot into the full column
			// loses.
			col[r] = new int[] { r, 5, 1 + r % 2 };
		}
		board(col); // the column of x = 120 is full to the last row
		int n = WholeGame.level.iLevelNum;
		shoot(0);
		Game.waitMenu(22);
		// Cleared before the reload, so 100 can only come from the store.
		WholeGame.level.baLevelPlayed[n] = 0;
		WholeGame.level.loadGame("STATS", true);
		assertEquals("failed, saved", 100, WholeGame.level.baLevelPlayed[n]);
		Game.press(Game.LEFT_SOFT); // retry
		Game.waitMenu(14);
		assertEquals(n, WholeGame.level.iLevelNum);
	}

	@Test
	public void theFishLevelStartsWithItsFishAndClock() throws Exception {
		playing();
		Game.press(Game.RIGHT_SOFT); // in-game menu, map
		Game.waitMenu(9);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.waitMenu(23);
		Game.press(Game.LEFT_SOFT);
		Game.waitMenu(11);
		Level level = WholeGame.level;
		Level.unlockedLevels[9] = 1; // level 10: fish to hit, made in code, no bubbles
		// Row 1, column 4: 1 * 5 + 4 = 9, the tenth level.
		level.iSelectorX = 4;
		level.iSelectorY = 1;
		playing();
		assertEquals(9, level.iLevelNum);
		assertTrue("fish", Arrays.arrayContainsInt(level.figType, 16) && Arrays.arrayContainsInt(level.figType, 17));
		assertTrue("the clock runs down", level.iLevelTimer < 50000);
	}

	@Test
	public void aBirdFindingNothingToStealLeavesThePlayGoing() throws Exception {
		playing();
		Perls p = board(new int[][] { { 0, 5, 0 }, { 1, 5, 0 } }); // nothing below row 1, where the bird steals
		// A bird flight that is due with no row chosen; the shot must still fire.
		p.iBirdRow = -1;
		p.iBirdSpeed = 100;
		p.iBirdTimer = 60; // its flight is due
		p.bBirdStealing = true;
		int shots = WholeGame.level.player.getPlayerShootCount();
		shoot(1);
		// Reset so that later tests do not start with a bird stealing.
		p.bBirdStealing = false;
		assertEquals("the shot was fired", shots + 1, WholeGame.level.player.getPlayerShootCount());
	}
}
