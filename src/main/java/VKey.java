import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * On-screen keyboard of ScorePosting for entering the player's name:
 * a grid of letter cells, arrows move the cursor, fire types the letter under it
 * (ScorePosting takes it with getString()).
 */
class VKey {

	// letters of the cells, row by row
	static final String KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	static final int COLUMNS = 10;
	/**
	 * This rounds up: 36 letters in rows of 10 give 4 rows, the last with 6 cells.
	 */
	static final int ROWS = (KEYS.length() + COLUMNS - 1) / COLUMNS;

	static Font font;
	static int iKeyW, iKeyH;        // size of one cell
	static int iPosX, iPosY;        // top left corner of the keyboard
	static int iSelected = 0;       // index of the cell under the cursor
	static boolean bPressed = false;     // a key is held (the cursor cell is drawn pushed)
	static boolean bMovePending = false; // the last press still has to be applied by updateKeyboard

	/** Sets the keyboard up for the given width and font. */
	static void initVkey(int width, Font f) {
		font = f;
		iKeyW = width / COLUMNS;
		// A cell is at least as tall as it is wide, and at least 4 pixels taller than the font.
		iKeyH = Math.max(iKeyW, font.getHeight() + 4);
		// width / COLUMNS drops the remainder, so the grid is centred. For example, a width of 235
		// gives 23-pixel cells in a 230-pixel grid.
		iPosX = (GameDef._WIDTH - iKeyW * COLUMNS) >> 1;
		iSelected = 0;
		bPressed = false;
		bMovePending = false;
	}

	/** Top of the keyboard on the screen. */
	static void setPosition(int y) {
		iPosY = y;
	}

	/** Called from ScorePosting.keyPressed: the cursor follows the arrow of the pressed key. */
	static void keyPressed() {
		bPressed = true;
		bMovePending = true;
		// key coming through the canvas: WholeGame has just stored it
		if (WholeGame.keyDown) {
			bMovePending = false;
			if (WholeGame.key_left)
				moveLeft();
			else if (WholeGame.key_right)
				moveRight();
			else if (WholeGame.key_up)
				moveUp();
			else if (WholeGame.key_down)
				moveDown();
		}
	}

	/** Called from ScorePosting.keyReleased. */
	static void keyReleased() {
		bPressed = false;
	}

	/** Called every frame with ScorePosting's left/right flags of the last pressed key. */
	static void updateKeyboard(boolean bLeft, boolean bRight) {
		if (bMovePending) {
			bMovePending = false;
			if (bLeft)
				moveLeft();
			else if (bRight)
				moveRight();
		}
	}

	/** The letter under the cursor. */
	static String getString() {
		return KEYS.substring(iSelected, iSelected + 1);
	}

	static void paint(Graphics g) {
		g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
		g.setFont(font);
		int fontDiffY = (iKeyH - font.getHeight()) >> 1;
		for (int i = 0; i < KEYS.length(); i++) {
			int x = iPosX + (i % COLUMNS) * iKeyW;
			int y = iPosY + (i / COLUMNS) * iKeyH;
			if (i == iSelected) {
				g.setColor(bPressed ? 0x504A46 : 0xCDEC78);
			} else {
				g.setColor(0xEEDBCA);
			}
			g.fillRect(x + 1, y + 1, iKeyW - 2, iKeyH - 2);
			g.setColor(0x504A46);
			g.drawRect(x + 1, y + 1, iKeyW - 2, iKeyH - 2);
			g.setColor((i == iSelected && bPressed) ? 0xFFFFFF : 0x012D31);
			g.drawString(KEYS.substring(i, i + 1), x + (iKeyW >> 1), y + fontDiffY, Graphics.HCENTER | Graphics.TOP);
		}
	}

	// left/right walk through all the cells, wrapping from row to row
	private static void moveLeft() {
		// Adding the length keeps the value from going negative: from cell 0 the cursor goes to
		// 35.
		iSelected = (iSelected + KEYS.length() - 1) % KEYS.length();
	}

	private static void moveRight() {
		iSelected = (iSelected + 1) % KEYS.length();
	}

	// up/down stay in the column, wrapping round; the short last row keeps its last cell
	private static void moveUp() {
		int col = iSelected % COLUMNS;
		int row = (iSelected / COLUMNS + ROWS - 1) % ROWS;
		// From column 7 of the top row, up gives cell 37, which the short last row lacks, so the
		// cursor goes to 35.
		iSelected = Math.min(row * COLUMNS + col, KEYS.length() - 1);
	}

	private static void moveDown() {
		int col = iSelected % COLUMNS;
		int row = (iSelected / COLUMNS + 1) % ROWS;
		iSelected = Math.min(row * COLUMNS + col, KEYS.length() - 1);
	}
}
