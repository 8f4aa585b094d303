import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

class Common {

	/** Class whose loader reads the game's resources; set by WholeGame's constructor. */
	static Class _class;

	/** sin(angle) * 256 for 0..359 degrees */
	static final int[] SIN_TABLE = new int[360];

	static {
		for (int i = 0; i < 360; ++i) {
			SIN_TABLE[i] = (int) Math.floor(Math.sin(Math.toRadians(i)) * 256 + 0.5);
		}
	}

	private static final Random random = new Random();

	/** Loads an image; null when the resource is missing. */
	static Image createImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Throwable ex) {
			Debug.trace("createImage " + path + ": " + ex.toString());
			return null;
		}
	}

	/** A sprite whose frames are the cols x rows cells of the image. */
	static Sprite createSprite(String path, int cols, int rows) {
		Image img = createImage(path);
		return new Sprite(img, img.getWidth() / cols, img.getHeight() / rows);
	}

	static void garbageCollect() {
		System.gc();
	}

	/** 0 .. n-1 */
	static int getRandomUInt(int n) {
		return random.nextInt(n);
	}

	/** -n .. n */
	static int getRandomInt(int n) {
		return random.nextInt(2 * n + 1) - n;
	}
}
