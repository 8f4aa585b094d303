import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Play > Achievements (mode 5, pages TR0..TR11) and an achievement won in play (mode 24, kept in "STATS"). */
public class AchievementsTest {

	@Test
	public void pagesTurnBothWaysAndAnAchievementWonInPlayIsShownAndKept() throws Exception {
		Game.toMainMenu(0, Game.RIGHT_SOFT);
		Game.press(Game.FIRE);
		Game.waitMenu(38);
		toAchievements();
		assertEquals(tr(0), WholeGame.sbTexts.toString());
		// The record stores start empty, so the first page is locked.
		assertEquals("a locked page says so", X.texts.getHashedString("AC_LOCKED"), Txt.strText);
		Game.press(Game.LEFT);
		assertEquals("left from the first page wraps to the last", tr(11), WholeGame.sbTexts.toString());
		Game.press(Game.RIGHT);
		Game.press(Game.RIGHT);
		assertEquals(tr(1), WholeGame.sbTexts.toString());
		Game.press(Game.RIGHT_SOFT);
		Game.waitMenu(38);

		// Story, level 1 (its intro and tutorial), then the game's own call wins achievement 3 in play
		Game.press(Game.FIRE);
		Game.waitMenu(11);
		Game.press(Game.FIRE);
		Game.waitMenu(14);
		Game.press(Game.FIRE);
		Game.waitMenu(39);
		Game.press(Game.FIRE);
		Game.waitMode(20);
		// Achievement 3 is won while playing level 1, and mode 24 then shows its text.
		assertTrue(WholeGame.level.testAchievement(3));
		Game.waitMenu(24);
		assertEquals(3, X.canvas.iAchievementIdx);
		assertEquals("the screen shows the achievement's text", tr(3), WholeGame.sbTexts.toString());
		Game.press(Game.LEFT_SOFT);
		Game.waitMode(20);

		// in-game menu > main menu (the level is dropped), then the page of achievement 3 shows it unlocked
		Game.press(Game.RIGHT_SOFT);
		Game.waitMenu(9);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.waitMenu(23);
		Game.press(Game.LEFT_SOFT);
		Game.waitMenu(3);
		// With no level left, the Achievements screen makes a new one that reads STATS again.
		assertEquals(null, WholeGame.level);
		Game.press(Game.FIRE);
		Game.waitMenu(38);
		toAchievements();
		assertEquals("read back from STATS", 1, WholeGame.level.baAchievements[3]);
		// Three steps right from page 0 reach page 3; page 4 is still locked.
		for (int i = 0; i < 3; i++) {
			Game.press(Game.RIGHT);
		}
		assertEquals(tr(3), Txt.strText);
		Game.press(Game.RIGHT);
		assertEquals(X.texts.getHashedString("AC_LOCKED"), Txt.strText);
	}

	private static void toAchievements() throws Exception {
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.waitMenu(5);
	}

	private static String tr(int i) {
		return X.texts.getHashedString("TR" + i);
	}
}
