import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit (right soft key on the main menu) asks (mode 23); yes ends the MIDlet, no keeps it. */
public class ExitTest {

	@Test
	public void exitAsksFirstAndYesEndsTheMidletWhileMusicPlays() throws Exception {
		Game.toMainMenu(0, Game.LEFT_SOFT); // music on: stopping it on the way out once hung
		Game.press(Game.RIGHT_SOFT);
		Game.waitMenu(23);
		assertEquals(X.texts.getHashedString("QUIT_CONF"), WholeGame.sbTexts.toString());
		Game.press(Game.RIGHT_SOFT);
		// No returns to the main menu with the MIDlet still alive.
		Game.waitMenu(3);
		assertNotNull("no keeps the game", MIDletBridge.getMIDletContext(X.singleton));
		Game.press(Game.RIGHT_SOFT);
		Game.waitMenu(23);
		// Held, not pressed: a press would send its release through the MIDlet that yes has just
		// destroyed.
		Game.hold(Game.LEFT_SOFT);
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 s until MicroEmulator has dropped the MIDlet's context.
		while (MIDletBridge.getMIDletContext(X.singleton) != null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertNull("the MIDlet is destroyed", MIDletBridge.getMIDletContext(X.singleton));
		assertEquals("the launcher is back", false, MIDletBridge.getCurrentMIDlet() instanceof X);
	}
}
