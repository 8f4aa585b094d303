import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the packaged game from its JAD in MicroEmulator's Headless runner and presses keys on its canvas. */
class Game {

	/**
	 * The soft keys are negative codes; the others are the character codes of keypad keys 2, 4, 5,
	 * 6 and 8.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = 53, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54;

	/** Starts the MIDlet; record stores start empty. */
	static void start() throws Exception {
		// The memory record store makes every start begin empty. The 240x320 screen is what the
		// tests' layouts assume.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320",
				"--propertiesjad", "target/BubbleBlaster.jad", "X" });
		// Mode 36 is the language choice.
		waitMode(36);
	}

	/** Starts the game and goes through the language choice (flag idx), the logo and the sound question. */
	static void toMainMenu(int flag, int soundKey) throws Exception {
		start();
		// The flags stand in two columns: flag / 2 presses of DOWN pick the row, and an odd flag
		// adds RIGHT. Flag 3 gives one DOWN and one RIGHT.
		for (int i = flag / 2; i > 0; --i) {
			press(DOWN);
		}
		if (flag % 2 == 1) {
			press(RIGHT);
		}
		press(FIRE);
		waitMode(2);
		press(soundKey);
		waitMenu(3);
	}

	/** From the start through Play > Story onto the level map, with the sound off. */
	static void toStoryMap() throws Exception {
		toMainMenu(0, RIGHT_SOFT);
		press(FIRE);
		waitMenu(38);
		press(FIRE);
		waitMenu(11);
	}

	static void press(int key) throws InterruptedException {
		hold(key);
		// The pauses let the game handle the press and the release separately.
		Thread.sleep(60);
		release(key);
		Thread.sleep(140);
	}

	/** Waits until the game is in the mode (and its menu animation has settled). */
	static void waitMode(int mode) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		// X.canvas is null until the game has made its canvas.
		while ((X.canvas == null || WholeGame.mode != mode) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// After the timeout this fails and shows the mode the game is actually in.
		assertEquals("mode", mode, WholeGame.mode);
	}

	static void waitMenu(int mode) throws InterruptedException {
		waitMode(mode);
		long end = System.currentTimeMillis() + 10000;
		// menuState 0 means the menu animation has ended; the extra 300 ms lets it settle.
		while (X.canvas.menuState != 0 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		Thread.sleep(300);
	}

	/** A field of the game canvas that the game keeps private (menu items and the like). */
	static Object field(String name) throws Exception {
		Field f = WholeGame.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(X.canvas);
	}

	/** Holds a key down as the phone does, through the display's event queue: handled between two paints, never during one. */
	static void hold(int key) {
		MIDletBridge.getMIDletAccess(X.singleton).getDisplayAccess().keyPressed(key);
	}

	static void release(int key) {
		MIDletBridge.getMIDletAccess(X.singleton).getDisplayAccess().keyReleased(key);
	}
}
