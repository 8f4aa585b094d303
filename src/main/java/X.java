import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: makes the texts and the game canvas and shows it. */
public class X extends MIDlet {

	static X singleton;
	static Texts texts;
	static WholeGame canvas;

	protected void startApp() {
		// made before the game loop asks for it from its own thread, so that both get the same Display
		Display display = Display.getDisplay(this);
		if (canvas == null) {
			singleton = this;
			texts = new Texts();
			canvas = new WholeGame();
			canvas.init();
			State.loadSettings();
		}
		display.setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		canvas.mainThread = null; // ends the game loop
	}

	static void quitApp() {
		singleton.destroyApp(true);
		singleton.notifyDestroyed();
	}
}
