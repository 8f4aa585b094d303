import javax.microedition.lcdui.Font;

/** Game definitions for this build: the 240 x 320 screen, fonts and the shared figure arrays. */
class GameDef {

	static final int _WIDTH = 240;
	static final int _HEIGHT = 320;

	static final String GAME_NAME = "Bubble Blaster";

	static final int FONT_MENU = Font.SIZE_MEDIUM;
	static final int FONT_BUTTON = Font.SIZE_SMALL;

	// figure data, arrays owned by Level.createObjects
	static byte[] figFrame, figOffs, figCol, figRow, octopusBounce, hedgegogBounce;
	static int[] figStateTimer, figAngle, figDepth, figPerl, figSpeed, figPosX;

	/** Scales val of max onto range. */
	static final int barValue(int val, int max, int range) {
		return val * range / max;
	}
}
