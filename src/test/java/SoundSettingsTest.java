/*
 * Checks that the sound answer is saved in record store A. The test flips the in-memory flag, then
 * State.loadSettings must bring back the stored value, both before and after Options turns sound
 * off.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundSettingsTest {

	@Test
	public void theSoundAnswerAndTheOptionsAreSavedInRecordStoreA() throws Exception {
		Game.toMainMenu(0, Game.LEFT_SOFT);
		assertTrue(Sounds.musicOn);
		// The flag is set against the expected value, so the assert can pass only if the load
		// overwrote it.
		WholeGame.sounds.soundsOn = false;
		State.loadSettings();
		assertTrue("sounds on, read back from A", Sounds.soundsOn);

		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.waitMenu(8);
		Game.press(Game.FIRE); // music and sounds: off
		assertFalse(Sounds.musicOn);
		Game.press(Game.RIGHT_SOFT);
		Game.waitMenu(3);

		WholeGame.sounds.soundsOn = true;
		State.loadSettings();
		assertFalse("sounds off, read back from A", Sounds.soundsOn);
	}
}
