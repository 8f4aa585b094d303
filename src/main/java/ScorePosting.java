/*
 * Keeps several high-score tables, each with Texts.TABLE_COUNT rows stored in parallel arrays
 * indexed [table][row]. Each table is saved as one record in a record store named HISCORE_STORE
 * plus the table index, and the class also runs the screens that show scores and take a player
 * name. Most operations act on activeTable: the constructor loads every table by stepping that
 * field through them, and loadRMS, saveRMS, insertScoreToTable and the painters all read it.
 * prepareForGetNewName inserts a qualifying score and switches to name entry. keyPressed then
 * feeds virtual keyboard input into the name buffer until the accept key stores the name, saves
 * and returns to the score view, which paintX draws as three framed panels of arcade top scores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ScorePosting {

	static final int KEY_DELETE = 1; 
	

	
	// rms data, one record per table (HISCORE_STORE + table index), 9 entries of
	// [int: id] - index within server
	// [int: pos] - position within local maximum
	// [UTF: name] - player name
	// [UTF: pass] - player pass
	// [int: score] - player's score
	// [boolean: local] - local score flag
	// [boolean: sent] - sent score flag
	// followed by [UTF: last edited name]
	public final String RMS_SCORE = "S";
		
	// Immagine di sfondo del tableScore post
	private Graphics scoreCanvas = null;

	/**
	 * Used both for measuring layout in the constructor and for drawing; its height sets the edit
	 * box height and the button box height.
	 */
	public Font font = null;

	// dialog
	private Vector dlgStrings = null;
	// custom renderer which provides additional methods for drawing post's components
	private ScorePostingRendererInterface renderer = null;
	
	/**
	 * Text being edited during name entry; setEditComponents replaces it, the edit helpers grow
	 * and shrink it at the end, and the accept key copies it into the active row.
	 */
	private StringBuffer name = new StringBuffer();
	private StringBuffer pass = new StringBuffer();
	/**
	 * Cursor blink counter: paintX steps it through 1, 0, -1, -2, 2 and repeats, and the cursor is
	 * drawn only while it is above zero, so on two of every five frames.
	 */
	private int iBlink = 2;

	// dialog
	private boolean scrollDialog = false;

	// last pressed keys
	private String chars = null;
	// game name
	private String gameName = null;
	// positions and sizes
	// active text field for enter characters /0 - name, 1 - pass /
	public int activeEdit = 0;
	// active items
	public int activeTable = 0;
	/**
	 * Caret position in the edited text, always kept at its end, so characters are only appended,
	 * overwritten at the last place, or removed from the end; bounded by Texts.MODE_EDIT_LENGTH.
	 */
	private int activeCharIndex = 0;
	/**
	 * Highlighted row of the active table; insertScoreToTable moves it to a newly inserted row,
	 * and an accepted name is written into this row.
	 */
	private int activeItem = 0;
	private int buttonBoxHeight = 0;	
	// char by char offset index
	private int charOffsetIndex = 0;
	// count of tables
	private int countOfTables = 0;
	// code of function pressed
	private int fnKeyLeft = 0;
	private int fnKeyRight = 0;
	// edit name box
	public int editBoxHeight = 0;
	public int editNameTextY = 0;
	public int editNameTextX = 0;
	public int editNameColor = 0;
	public int editNameBoxY = 0;
	public int editNameBoxX = 0;
	public int editNameBoxWidth = 0;
	public int editNameMaxChar = 0;
	// pass box
	public int editPassTextY = 0;
	public int editPassTextX = 0;
	public int editPassColor = 0;
	public int editPassBoxY = 0;
	public int editPassBoxX = 0;
	public int editPassBoxWidth = 0;
	public int editPassMaxChar = 0;
	// post mode
	public int mode = 0;
	// screen
	public int screenWidth = 0;
	public int screenHeight = 0;
	// scrollbar
	private int scrollOffset = 0;
	public int scrollBarX = 0;
	public int scrollBarY = 0;
	public int scrollBarWidth = 0;
	public int scrollBarColor = 0x00ffffff;
	// scrollbox size
	private int sizeScrollBox = 0;
	// active character position
	private int stringPos = 0;
	// table offset
	private int tableOffsetY = 5;
	private int tableX = 0;
	private int tableY = 0;
	private int tableWidth = 0;
	/**
	 * Static, so the most recently built instance sets it for all; paintScoreTable scrolls the
	 * rows once they would pass this height.
	 */
	public static int tableHeight = 0;
	// renderer string index for the fn key button
	private int stringIdRightKey = 0;
	
	private long lastKeyPressTime = 0;
	
	// tableScore data
	private int tableId[][] = null;
	private int tablePos[][] = null;
	private boolean tableIsLocal[][] = null;
	private boolean tableIsSent[][] = null;
	private String tableName[][] = null;
	private String tablePass[][] = null;
	private int tableScore[][] = null;
	/**
	 * Name last accepted in name entry; it is written at the end of every table's record and
	 * becomes the starting text for the next new score.
	 */
	private String lastEditedName = "";

	public static boolean bDownloadFullVersion = false;

	// table titles
	String strN = X.texts.getHashedString("ARCADE_1").toUpperCase();
	String strZ = X.texts.getHashedString("ARCADE_2").toUpperCase();
	String strF = X.texts.getHashedString("ARCADE_3").toUpperCase();

	/**
	 * Set by paintScoreTable: true when the highlighted row is the one drawn as dots.
	 */
	boolean noSentButton = false;

	// record store name prefix
	private final String HISCORE_STORE = "HS";

	// cached records ids
	private int RMSId[] = null;

	
	// count of local scores in the active table
	private int getLocalCount() {
		int localCount = 0;
		for (int cnt = Texts.TABLE_COUNT - 1; cnt >= 0; --cnt) {
			if (tableIsLocal[activeTable][cnt]) {
				++localCount;
			}
		}
		
		return localCount;
	}
	
	public boolean isScoreForTable(int sc) {
		// A score qualifies when it is positive and either strictly beats the last row, or fewer
		// than TABLE_LOCAL_COUNT rows are local; a score equal to the last row does not beat it.
		// Only activeTable is checked.
		return (tableScore[activeTable][Texts.TABLE_COUNT - 1] < sc || getLocalCount() < Texts.TABLE_LOCAL_COUNT) && sc > 0;
	}
	
	// ----------------------------------------------------------------------------
	public ScorePosting(String gameName, ScorePostingRendererInterface renderer, 
			Font font, int leftFnKeyCode, int rightFnKeyCode, int countOfTables, 
			int tableX, int tableY, int tableWidth, int tableHeight) {

		Debug.trace("ScorePosting - in");
		this.gameName = gameName;
		this.renderer = renderer;
		this.font = font;

		// Starts in the score view; name entry begins only through prepareForGetNewName.
		this.mode = Texts.MODE_SHOW_SCORES;

		this.countOfTables = countOfTables;

		this.tableX = tableX;
		this.tableY = tableY;
		this.tableWidth = tableWidth;
		ScorePosting.tableHeight = tableHeight;

		stringIdRightKey = Texts.STRING_BACK;

		fnKeyLeft = leftFnKeyCode;
		fnKeyRight = rightFnKeyCode;

		chars = "";

		// Integer division happens first, so for example a tableWidth of 176 gives 176 / 50 = 3
		// and then 3 * 5 = 15.
		this.sizeScrollBox = tableWidth / 50 * 5;


		// An id of -1 marks a table with no known record, so saveRMS adds a record instead of
		// overwriting one.
		RMSId = new int[countOfTables];

		tableId = new int[countOfTables][Texts.TABLE_COUNT];
		tablePos = new int[countOfTables][Texts.TABLE_COUNT];
		tableIsLocal = new boolean[countOfTables][Texts.TABLE_COUNT];
		tableIsSent = new boolean[countOfTables][Texts.TABLE_COUNT];
		tableName = new String[countOfTables][Texts.TABLE_COUNT];
		tablePass = new String[countOfTables][Texts.TABLE_COUNT];
		tableScore = new int[countOfTables][Texts.TABLE_COUNT];

		for (int j = 0; j < countOfTables; j++) {
			RMSId[j] = -1;

			for (int i = 0; i < Texts.TABLE_COUNT; i++) {
				setDefaultEntry(j, i);
			}
		}
		
		// loadRMS reads activeTable, so the loop steps that field through every table and then
		// puts it back to 0. A table whose store can't be read keeps the defaults just set, and
		// loadRMS writes them back.
		loadRMS();
		for (int j = 1; j < countOfTables; j++) {
			this.activeTable = j;
			loadRMS();
		}
		activeTable = 0;

		// initialization components positions
		this.screenWidth = GameDef._WIDTH;
		this.screenHeight = GameDef._HEIGHT;
		
		// Height of a one-line box: the font height plus the border on both sides, since the shift
		// by 1 doubles it.
		editBoxHeight = font.getHeight() + (renderer.getBorderEditSize() << 1);
		buttonBoxHeight = font.getHeight() + (renderer.getBorderButtonSize() << 1);

		// calc names and password text box positions
		setNameTextX(10);
		setNameTextY(0);
		setPassTextX(10);
		// The pass label starts 3 pixels below the bottom of the name box, worked out while the
		// name label still sits at y 0.
		setPassTextY(editNameBoxY + (renderer.getBorderEditSize() << 1) + font.getHeight() + 3);

		// is end of dialog visible?
		int endDialogPix = editPassBoxY + (renderer.getBorderEditSize() << 1) + font.getHeight();

		// adaptation to vertical size
		if (endDialogPix < screenHeight - buttonBoxHeight) {
			// center dialog with text
			int i = buttonBoxHeight;
			// When the pass box ends above the button area, the name label moves down by one
			// button height and the pass label by two, which adds one button height of gap between
			// them. Otherwise the layout stays at the top and is marked as scrolling.
			setNameTextY(i);
			setPassTextY(editPassTextY + i * 2);
		} else {
			scrollDialog = true;
		}

		editNameColor = 0x00012D31;
		// The boxes span the screen less 10 pixels on each side, matching the x of 10 given to
		// both labels above.
		editNameBoxWidth = screenWidth - 20;
		editPassColor = 0x00012D31;
		editPassBoxWidth = screenWidth - 20;

		// The scroll bar sits between the two scroll boxes at the sides, with 2 pixels of space
		// next to each.
		this.scrollBarX = sizeScrollBox + 2;
		this.scrollBarY = editNameBoxY;
		this.scrollBarWidth = screenWidth - (sizeScrollBox << 1) - 4;

		
		int boxSize = (GameDef._WIDTH - 20) / 10;
		int keyboardY = 6 * boxSize;
		int diffX = (GameDef._WIDTH - (boxSize * 10)) >> 1;
		int diffY = GameDef._HEIGHT - keyboardY;
		int widthKeyb = GameDef._WIDTH - (diffX * 2);
		
		// string metrics
		int strDiffY = (boxSize - font.getHeight()) >> 1;
		int strDiffX = (boxSize - font.stringWidth("X")) >> 1;
		// init virtual keyboard
		VKey.initVkey(tableWidth, font);

		Debug.trace("ScorePosting - out");
	}
	
	// the entry a new or reset table holds at row i
	private void setDefaultEntry(int j, int i) {
		// Default scores fall by 10 per row and rise by 100 per table, so the rows stay in
		// descending order as getPositionForScore needs. If TABLE_COUNT were 9, table 0 would run
		// from 190 down to 110 and table 1 from 290 down to 210.
		tableId[j][i] = -1;
		tablePos[j][i] = (i + 1);
		tableName[j][i] = "ARCADIA";
		tablePass[j][i] = "";
		tableScore[j][i] = (Texts.TABLE_COUNT - i) * 10 + (j + 1) * 100;
		tableIsLocal[j][i] = false;
		tableIsSent[j][i] = true;
	}

	/**
	 * All tables are reset in memory. saveRMS writes only the active table, and deleteRMS then
	 * removes the stores and clears their cached ids, so the next save of each table adds a fresh
	 * record.
	 */
	public void resetTables() {
		for (int j = 0; j < countOfTables; j++) {
			for (int i = 0; i < Texts.TABLE_COUNT; i++) {
				setDefaultEntry(j, i);
			}
		}
		saveRMS();
		deleteRMS();
	}

	// ----------------------------------------------------------------------------
	public void prepareForGetNewName(int sc) {
		// The new row gets id -1, the last accepted name, no pass, the local flag set and the sent
		// flag clear. insertScoreToTable moves activeItem to that row, and the edit buffers are
		// then filled from it with the caret at the end.
		if (isScoreForTable(sc)) {
			// user name
			// init mode
			setMode(Texts.MODE_GET_NAME);
             
			// put the score
			insertScoreToTable(-1, lastEditedName, "", sc, true, false);
			// init edit components
			setEditComponents(tableName[activeTable][activeItem], 
					tablePass[activeTable][activeItem], Texts.EDIT_NAME);

			// change name for right key
			stringIdRightKey = Texts.STRING_OK;		
		}
	}

	// ----------------------------------------------------------------------------
	public void repaintX() {
	}

	// ----------------------------------------------------------------------------
	public void paint(Graphics g) {
		paintX(g);
	}

	// --------------------------------------------------------------------------
	public void paintX(Graphics g) {
		// h stays 0, so every offset below that subtracts a part of h adds nothing.
		int h = 0;
		switch (this.mode) {
                    case Texts.MODE_GET_NAME:
                    case Texts.MODE_GET_NAME_PASS:
                        // The counter changes once per painted frame, so the blink rate follows
                        // the paint rate.
                        if(iBlink>-2) iBlink--;else iBlink = 2;
                        // paint background
			renderer.paintScoreBackground(g, this);	
                        // The edit box and the keyboard are drawn only when the renderer allows
                        // it; the two buttons are drawn either way.
                        if (renderer.canPaintTable()) {
                            g.setFont(font);
                            paintEnterNameComponent(g, (activeEdit == Texts.EDIT_NAME));
                            // The arrow flags from the last keyPressed tell the keyboard which way
                            // to move its selection.
                            VKey.updateKeyboard(bLeft,bRight);
                            VKey.setPosition(GameDef._HEIGHT>>1);
                            VKey.paint(g);
                        }
                        String str = renderer.getString(Texts.STRING_OK);
                        
                        // The right button reads Back while nothing has been typed and Clear
                        // otherwise, matching keyFn2, which deletes a character or, on empty text,
                        // saves and leaves.
                        str = renderer.getString(activeCharIndex == 0 ? Texts.STRING_BACK : Texts.STRING_CLEAR);
			paintRightButton(g, str);
			// The left button is the accept key handled as keyFn1 in keyPressed.
			paintLeftButton(g, renderer.getString(Texts.STRING_OK));
                        
			break;
		case Texts.MODE_SHOW_SCORES:
                    WholeGame.paintMenuBackground(g);
                    
                    // Three panels, each 4 tiles wide and 2 tiles high, are stacked at 2 tiles
                    // plus a sixth of a tile apart: 2H + H/6 for the second and 4H + H/3 for the
                    // third. Each one is centered horizontally.
                    paintHighScore(g, (GameDef._WIDTH-Resources.maleInfoW*4)/2, GameDef._HEIGHT/50-(h>>2));
                    
                    paintHighScore(g, (GameDef._WIDTH-Resources.maleInfoW*4)/2, GameDef._HEIGHT/50+2*Resources.maleInfoH+Resources.maleInfoH/6-(h>>1));
                    paintHighScore(g, (GameDef._WIDTH-Resources.maleInfoW*4)/2, GameDef._HEIGHT/50+4*Resources.maleInfoH+Resources.maleInfoH/3-(3*h>>2));
                    Texts.drawCenterString3(strN, GameDef._HEIGHT/50+Resources.maleInfoH/10-(h>>2), g, null,0);
                    WholeGame.stringBuffer.setLength(0);
                    WholeGame.stringBuffer.append(Level.iArcadeNormalTopScore);
                    // The score is centered by estimating its width as its length times
                    // iYellowFontW / 11.
                    Texts.drawChain(g, WholeGame.stringBuffer.toString(), GameDef._WIDTH/2-(WholeGame.stringBuffer.toString().length()*Resources.iYellowFontW/11)/2,GameDef._HEIGHT/50+2*Resources.iYellowFontH-(h>>2));
                    // Puts the clip back to the full screen before the next title is drawn.
                    g.setClip(0, 0,GameDef._WIDTH, GameDef._HEIGHT);
                    Texts.drawCenterString3(strZ, GameDef._HEIGHT/50+Resources.maleInfoH/10+Resources.maleInfoH*2+Resources.maleInfoH/6-h/2, g, null,0);
                    WholeGame.stringBuffer.setLength(0);
                    WholeGame.stringBuffer.append(Level.iArcadeZumaTopScore);
                    Texts.drawChain(g, WholeGame.stringBuffer.toString(), GameDef._WIDTH/2-(WholeGame.stringBuffer.toString().length()*Resources.iYellowFontW/11)/2,GameDef._HEIGHT/50+2*Resources.iYellowFontH+2*Resources.maleInfoH+Resources.maleInfoH/6-(h>>1));
                    g.setClip(0, 0,GameDef._WIDTH, GameDef._HEIGHT);
                    Texts.drawCenterString3(strF, GameDef._HEIGHT/50+Resources.maleInfoH/10+Resources.maleInfoH*4+Resources.maleInfoH/3-(3*h>>2), g, null,0);
                    WholeGame.stringBuffer.setLength(0);
                    WholeGame.stringBuffer.append(Level.iArcadeFallingTopScore);
                    Texts.drawChain(g, WholeGame.stringBuffer.toString(), GameDef._WIDTH/2-(WholeGame.stringBuffer.toString().length()*Resources.iYellowFontW/11)/2,GameDef._HEIGHT/50+2*Resources.iYellowFontH+4*Resources.maleInfoH+Resources.maleInfoH/3-(3*h>>2));
                    // Shows stringIdRightKey, which is Back at first and OK once a new score entry
                    // has begun.
                    paintRightButton(g, renderer.getString(stringIdRightKey));
			break;
		default:
			break;
		}
	}

        /**
         * Draws a box 4 tiles wide and 2 tiles high from sprMaleInfo frames: frames 0, 1, 1, 2 on
         * top and 3, 4, 4, 5 below. The outer columns use their own frames and the two middle
         * columns repeat one frame per row.
         */
        private void paintHighScore(Graphics g,int xpos, int ypos){
            int sw = Resources.maleInfoW;
            int sh = Resources.maleInfoH;
            Sprite spr = Resources.sprMaleInfo;
            int gh=0;
            
                    spr.setFrame(0);
                    spr.setPosition(xpos,ypos);
                    spr.paint(g);
                    spr.setFrame(1);
                    spr.setPosition(xpos+sw,ypos);
                    spr.paint(g);
                    spr.setFrame(1);
                    spr.setPosition(xpos+2*sw,ypos);
                    spr.paint(g);
                    spr.setFrame(2);
                    spr.setPosition(xpos+3*sw,ypos);
                    spr.paint(g);
                    spr.setFrame(3);
                    spr.setPosition(xpos,ypos+sh);
                    spr.paint(g);
                    spr.setFrame(4);
                    spr.setPosition(xpos+sw,ypos+sh);
                    spr.paint(g);
                    spr.setFrame(4);
                    spr.setPosition(xpos+2*sw,ypos+sh);
                    spr.paint(g);
                    spr.setFrame(5);
                    spr.setPosition(xpos+3*sw,ypos+sh);
                    spr.paint(g);
        }
        
	// ----------------------------------------------------------------------------
	private void paintScoreTable(Graphics g) {
		// Each row is one font height plus the border above and below. Names start after room for
		// a three-digit rank, and ranks are drawn right-aligned just before them.
		int itemWidth = tableWidth;
		int itemHeight = font.getHeight() + (renderer.getBorderScoreItemSize() << 1);
		// player name position X
		int playerNamePosX = renderer.getBorderScoreItemSize() + font.stringWidth("999") + 3;
		int y = 0;
		int translateY = 0;

		// translate table height
		if (itemHeight * (activeItem + 1) > tableHeight) {
			// Moves the table up so the highlighted row's bottom lines up with the table's bottom.
			// With itemHeight 20, tableHeight 100 and activeItem 6, 140 exceeds 100, so translateY
			// is -40.
			translateY += tableHeight - itemHeight * (activeItem + 1);
		}
		
		// The clip top is offset by -translateY, so after the translation it still covers the
		// table's fixed on-screen window.
		g.translate(tableX, tableY + translateY);
		g.setFont(font);
		// paint items
		g.setClip(0, -translateY, tableWidth, tableHeight);

		// Only the first gap gets dots: a row is drawn as "..." when the next row has no rank (-1)
		// or its rank jumps by more than one.
		boolean isDots = false;
		for(int i = 0; i < Texts.TABLE_COUNT; i++) {
			y = itemHeight * i;

			// check refreshments for dots
			if (!isDots && i < Texts.TABLE_COUNT - 1 && (tablePos[activeTable][i + 1] == -1 || tablePos[activeTable][i + 1] > (tablePos[activeTable][i] + 1))) { 
				// start painting dots (...)
				renderer.paintBorderScoreItem(g, 0, y, itemWidth, itemHeight, 
						i, false, (i == activeItem), this);
				// draw dots
				g.drawString("...", playerNamePosX, y + renderer.getBorderScoreItemSize(), Graphics.LEFT | Graphics.TOP);
				// set dots painted flag
				isDots = true;				
				noSentButton = (i == activeItem);
			} else {
				// draw item
				renderer.paintBorderScoreItem(g, 0, itemHeight * i, itemWidth, itemHeight, 
						i, tableIsLocal[activeTable][i], (i == activeItem), this);

				// Rows with rank -1, the trailing local rows, show no number.
				if (tablePos[activeTable][i] != -1) {
					// draw tableScore position
					g.drawString(String.valueOf(tablePos[activeTable][i]), 
							playerNamePosX - 3, y + renderer.getBorderScoreItemSize(), 
							Graphics.RIGHT | Graphics.TOP);
				}

				// draw tableScore name
				g.drawString(tableName[activeTable][i], playerNamePosX, 
						y + renderer.getBorderScoreItemSize(), 
						Graphics.LEFT | Graphics.TOP);
				// draw tableScore value
				g.drawString(String.valueOf(tableScore[activeTable][i]), 
						tableWidth - renderer.getBorderScoreItemSize() - 3, 
						y + renderer.getBorderScoreItemSize(), 
						Graphics.RIGHT | Graphics.TOP);
			}
		}

		// restore translate
		g.translate(- tableX, - tableY - translateY);
	}
	
	// ----------------------------------------------------------------------------
	private void paintDlgText(Graphics g, int y) {
		// draw dialog text lines
		g.setFont(font);
		// Each line is centered on the screen, one font height below the one before.
		for(int i = 0; i < dlgStrings.size(); i++) {
			g.drawString((String)dlgStrings.elementAt(i), screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
			y += font.getHeight();
		}
	}

	// ----------------------------------------------------------------------------
	private void paintLeftButton(Graphics g, String s) {
		// draw left button
		renderer.paintLeftButton(g, s, this);
	}
	
	// ----------------------------------------------------------------------------
	private void paintRightButton(Graphics g, String s) {
		// draw right button
		renderer.paintRightButton(g, s, this);
	}

	// ----------------------------------------------------------------------------
	private void paintEnterNameComponent(Graphics g, boolean active) {
		// draw text
		g.setColor(editNameColor);
		g.drawString(renderer.getString(Texts.STRING_ENTER_NAME), 
				editNameTextX + renderer.getBorderEditSize(), editNameTextY, 
				Graphics.LEFT | Graphics.TOP);
		// draw edit box
		renderer.paintBorderEdit(g, editNameBoxX, editNameBoxY, 
				editNameBoxWidth, editBoxHeight, this);
		// draw name
		g.drawString(name.toString(), 
				editNameBoxX + renderer.getBorderEditSize(), 
				editNameBoxY + renderer.getBorderEditSize(), 
				Graphics.LEFT | Graphics.TOP);
		
		// is active character blinking ?
		if (active && iBlink>0) {
			// draw blink
			int posX = editNameBoxX + renderer.getBorderEditSize() + 
					font.stringWidth(name.toString());
			// The cursor is a 2-pixel bar drawn right after the last character of the name.
			g.fillRect(posX, editNameBoxY + renderer.getBorderEditSize(),
					2, font.getHeight());
		}
	}
	
	// ----------------------------------------------------------------------------

	public void setNameTextY(int y) {
		editNameTextY = y;
		// The box sits one font height below its label; the pass setter below follows the same
		// rule.
		editNameBoxY = editNameTextY + font.getHeight();
	}
	
	// ----------------------------------------------------------------------------
	public void setNameTextX(int x) {
		editNameBoxX = x;
		// The label and the box share the same x.
		editNameTextX = editNameBoxX;
	}
	
	// ----------------------------------------------------------------------------
	public void setPassTextY(int y) {
		editPassTextY = y;
		editPassBoxY = editPassTextY + font.getHeight();
	}
	
	// ----------------------------------------------------------------------------
	public void setPassTextX(int x) {
		editPassBoxX = x;
		editPassTextX = editPassBoxX;
	}
	
	// ----------------------------------------------------------------------------
	protected void keyPressed(int i) {
		// Function keys are checked first, and getGameAction is asked only for other keys; 9999
		// matches no game action, so a function key sets none of the direction flags through it.
		boolean keyFn1 = WholeGame.IS_FN1(i);
		boolean keyFn2 = WholeGame.IS_FN2(i);
		int menuGameAction = 9999;

		if (!keyFn1 && !keyFn2) {
			menuGameAction = X.canvas.getGameAction(i);	
		}
                
		// Keypad digits 2, 8, 4, 6 and 5 work as up, down, left, right and fire alongside the game
		// actions.
		boolean keyUp = (menuGameAction == Canvas.UP) || i==Canvas.KEY_NUM2;
		boolean keyDown = (menuGameAction == Canvas.DOWN) || i==Canvas.KEY_NUM8;
		boolean keyLeft = (menuGameAction == Canvas.LEFT) || i==Canvas.KEY_NUM4;
		boolean keyRight = (menuGameAction == Canvas.RIGHT) || i==Canvas.KEY_NUM6;
		boolean keyFire = (menuGameAction == Canvas.FIRE) || i==Canvas.KEY_NUM5;
		switch (mode) {
		case Texts.MODE_GET_NAME:
                case Texts.MODE_GET_NAME_PASS:
                    // The flags are cleared on every press, so the keyboard moves only for the key
                    // just pressed.
                    bLeft=false;
                    bRight=false;
                    if(keyLeft){
                        bLeft=true;
                    }else if(keyRight)
                        bRight=true;
                    VKey.keyPressed();
			if (keyFn1) { // accetta
				// MODE_NONE is replaced at once by setMode below. Only activeTable is saved, since
				// saveRMS writes that table's record.
				mode = Texts.MODE_NONE;
				tableName[activeTable][activeItem] = name.toString();
				lastEditedName = tableName[activeTable][activeItem];
				saveRMS();
				setMode(Texts.MODE_SHOW_SCORES);
				repaintX();
			}
			if (keyFn2) {
                        
				// Deletes the last character. Once the text is empty, a further press saves and
				// returns to the score view without storing the name into the row.
				if (name.length() != 0)
					removeCharFromComponent(activeEdit);
				else {
					saveRMS();
					setMode(Texts.MODE_SHOW_SCORES);
				}
			}
			if (keyFire || menuGameAction == Canvas.FIRE) {
				// Takes the keyboard's current string; setCharToComponent appends its first
				// character, since charOffsetIndex is 0.
				chars = VKey.getString();
                                
				setCharToComponent(activeEdit, true);
			}
			break;
		case Texts.MODE_SHOW_SCORES:
			// Function key 2 asks the renderer to hide this screen. Otherwise the else-chain
			// handles one direction per press, and up or down stops at the first and last rows
			// while left or right stops at the first and last tables.
			if (keyFn2) {
				renderer.hideScorePosting();
			} else {
				if (keyDown) {
					if (activeItem < Texts.TABLE_COUNT - 1) {
						activeItem++;
						repaintX();
					}
				} else {
					if (keyUp) {
							if (activeItem > 0) {
								activeItem--;
								repaintX();
                                                        }
					} else {
						if (keyLeft) {
							if (activeTable > 0) {
								activeTable--;
								repaintX();
							}
						} else {
							if (keyRight) {
								if (activeTable < countOfTables - 1) {
									activeTable++;
									repaintX();
								}
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	// ----------------------------------------------------------------------------
	protected void keyReleased(int i) {
            VKey.keyReleased();
	}

	// ----------------------------------------------------------------------------
	private void setEditComponents(String n, String p, int edit) {
		// Fresh buffers are built from the given strings, and the caret goes after the last
		// character of the field chosen by edit.
		name = new StringBuffer(n);
		pass = new StringBuffer(p);
		
		this.activeEdit = edit;

		charOffsetIndex = 0;
		if (activeEdit == Texts.EDIT_NAME)
			activeCharIndex = name.length();
		else
			activeCharIndex = pass.length();
	}

	// ----------------------------------------------------------------------------
        boolean bLeft,bRight;
	private boolean setChar(int val) {
		boolean f = true;
		return f;
	}

	// ----------------------------------------------------------------------------
	private void setCharToComponent(int component, boolean isNew) {
			// Below the length limit a character is appended. At the limit the last character is
			// overwritten instead: with MODE_EDIT_LENGTH 8 and 8 characters typed, the next key
			// replaces character 8.
			if (isNew && activeCharIndex < Texts.MODE_EDIT_LENGTH) {
				activeCharIndex++;				
				charOffsetIndex = 0;
			} else
				isNew = false;

			switch (component) {
			case Texts.EDIT_NAME:
					// add char
					if (isNew)
						name.append(chars.charAt(charOffsetIndex));			
					else
						name.setCharAt(activeCharIndex - 1, chars.charAt(charOffsetIndex));
				break;
			case Texts.EDIT_PASS:
					if (isNew)
						pass.append(chars.charAt(charOffsetIndex));			
					else
						pass.setCharAt(activeCharIndex - 1, chars.charAt(charOffsetIndex));
				break;
			}
	}

	// ----------------------------------------------------------------------------
	private void removeCharFromComponent(int component) {
		// Removes the character before the caret, which is always the last one; at index 0 nothing
		// happens.
		switch (component) {
		case Texts.EDIT_NAME:
			if (activeCharIndex > 0) {
				activeCharIndex--;
				name.deleteCharAt(activeCharIndex);
			}
			break;
		case Texts.EDIT_PASS:
			if (activeCharIndex > 0) {
				activeCharIndex--;
				pass.deleteCharAt(activeCharIndex);
			}
			break;
		}
	}

	// ----------------------------------------------------------------------------
	
	public void setActiveTable(int tbl) {
		// An out-of-range index is ignored and the active table stays as it was.
		if (tbl < 0 || tbl >= countOfTables)
			return;
		activeTable = tbl;
	}
	
	// ----------------------------------------------------------------------------
	
	public int getActiveTable() {
		return activeTable;
	}
	
	// ----------------------------------------------------------------------------
	
	public int getMode() {
		return this.mode;
	}
	
	// ----------------------------------------------------------------------------
	private void setMode(int newMode) {
		// Only stores the mode; the switch does nothing for any value.
		this.mode = newMode;
		switch (mode) {
		default:
			break;
		}
	}

	// ----------------------------------------------------------------------------
	public final Vector separateText(char str[], Font font, int maxWidth) {
		// Word-wraps at spaces and newlines, with lines kept strictly narrower than maxWidth. ok
		// holds the last break where the line still fits. With each character w wide and maxWidth
		// 6.5w, "aaa bbb ccc dd" gives "aaa", "bbb" and "ccc dd".
		Vector lines = new Vector();
		int startIndex = 0;
		int ok = 0;

		// retrieve all substrings
		int len = str.length;

		startIndex = 0;
		ok = 0;
		for (int i = 0; i < len; i++) {
			if (str[i] == ' ' || str[i] == '\n') {
				// check substring size
				if (font.charsWidth(str, startIndex, i - startIndex) < maxWidth) {
					// check if end of line
					if (str[i] == '\n') {
						lines.addElement(new String(str, startIndex, i - startIndex));
						startIndex = i + 1;
						ok = startIndex;
					} else
						ok = i;
				} else {
					// When no break fits yet (ok still at startIndex), the line is cut at the
					// current break instead.
					if (ok == startIndex) // a word wider than the line: it gets a line of its own
						ok = i;
					lines.addElement(new String(str, startIndex, ok - startIndex));

					// set start pos to next char
					startIndex = ok + 1;
					ok = startIndex;

					if (startIndex <= i) {
						// check this space or new line again, on the new line
						i--;
					}
				}
			}
		}
		// add last part of string
		if (startIndex < len) {
			// A remainder that fits, or one with no inner break, becomes one line; otherwise it
			// splits at ok. With maxWidth 5.5w, "aa bb cc" gives "aa bb" and "cc".
			if (ok == startIndex || font.charsWidth(str, startIndex, str.length - startIndex) < maxWidth)
				lines.addElement(new String(str, startIndex, len - startIndex));
			else {
				lines.addElement(new String(str, startIndex, ok - startIndex));
				lines.addElement(new String(str, ok + 1, str.length - ok - 1));
			}
		}
		
		return lines;
	}

	// ----------------------------------------------------------------------------
	private int checkItemById(int itemId) {
		// Returns the first row of the active table with this id, or -1.
		for(int i = 0; i < Texts.TABLE_COUNT; i++) {
			if (tableId[activeTable][i] == itemId)
				return i;
		}
		return -1;
	}

	// ----------------------------------------------------------------------------
	private void insertScoreToTable(int id, String user, String pass, int sc, boolean local, boolean sent) {
                // pos is where the score would go among the current rows; -1 means it beats none
                // of them.
                int cnt;
		int pos = getPositionForScore(sc);

		int localCount = getLocalCount();
		
		// Makes room when a local score still has a free local slot, or when a non-local score
		// arrives with at most TABLE_LOCAL_COUNT locals. The lowest non-local row is found past
		// the local rows at the bottom, and the rows below it move up one place.
		if ((local && localCount < Texts.TABLE_LOCAL_COUNT) || (!local && localCount <= Texts.TABLE_LOCAL_COUNT)) {
			// find last non-local entry
			for (cnt = Texts.TABLE_COUNT - 1; tableIsLocal[activeTable][cnt]; --cnt) {
				;
			}

			// remove it by shifting the following entries up
			for(int k = cnt; k < Texts.TABLE_COUNT - 1; k++) {
				tableId[activeTable][k] = tableId[activeTable][k + 1];
				tablePos[activeTable][k] = -1;
				tableName[activeTable][k] = tableName[activeTable][k + 1];
				tablePass[activeTable][k] = tablePass[activeTable][k + 1];
				tableScore[activeTable][k] = tableScore[activeTable][k + 1];
				tableIsLocal[activeTable][k] = tableIsLocal[activeTable][k + 1];
				tableIsSent[activeTable][k] = tableIsSent[activeTable][k + 1];
			}
			// The bottom row keeps a copy of the row above, but a score of 0 lets any positive
			// score take its place.
			tableScore[activeTable][Texts.TABLE_COUNT - 1] = 0;
			
			// Recomputed because removing a row can change where the score lands.
			pos = getPositionForScore(sc);
		}
		
		if (pos != -1) {
			// Rows from pos down move one place down and the last row drops off, so the table
			// keeps TABLE_COUNT rows.
			for(int k = Texts.TABLE_COUNT - 2; k >= pos; k--) {
				tableId[activeTable][k + 1] = tableId[activeTable][k];
				tablePos[activeTable][k + 1] = tablePos[activeTable][k];
				tableName[activeTable][k + 1] = tableName[activeTable][k];
				tablePass[activeTable][k + 1] = tablePass[activeTable][k];
				tableScore[activeTable][k + 1] = tableScore[activeTable][k];
				tableIsLocal[activeTable][k + 1] = tableIsLocal[activeTable][k];
				tableIsSent[activeTable][k + 1] = tableIsSent[activeTable][k];
			}
			tableId[activeTable][pos] = id;
			tablePos[activeTable][pos] = pos + 1;
			tableName[activeTable][pos] = user;
			tablePass[activeTable][pos] = pass;
			tableScore[activeTable][pos] = sc;
			tableIsLocal[activeTable][pos] = local;
			tableIsSent[activeTable][pos] = sent;
			// focus on item
			activeItem = pos;

			// update all positions of local scores
			boolean flg = false;
            
			// Walking up from the bottom, local rows inside the last TABLE_LOCAL_COUNT places that
			// come before any non-local row get rank -1; every other row gets its index plus 1.
			// With 9 rows and 3 local places, where rows 8 and 6 are local and row 7 is not, the
			// ranks are -1, 8 and 7.
			for(cnt = Texts.TABLE_COUNT - 1; cnt >= 0; --cnt) {
				if (cnt < Texts.TABLE_COUNT - Texts.TABLE_LOCAL_COUNT || flg || tableIsLocal[activeTable][cnt] == false)					
					tablePos[activeTable][cnt] = cnt + 1;
				else
					tablePos[activeTable][cnt] = -1;
				
				if (tableIsLocal[activeTable][cnt] == false) {
					flg = true;
				}
			}
		}
	}
	
	// ----------------------------------------------------------------------------
	private String getGameName() {
		// Table 0 uses gameName as it is, and table k > 0 appends k + 1, so table 2 appends "3".
		return (gameName + (activeTable > 0 ? String.valueOf(activeTable + 1) : ""));
	}
	
	private int getPositionForScore(int s) {
		// Returns the first row with a strictly lower score, so a tie goes below the existing
		// rows; -1 when the score beats no row.
		for(int i = 0; i < Texts.TABLE_COUNT; i++) {
			if (s > tableScore[activeTable][i]) {
				return i;
			}
		}
		return -1;
	}
	
	public Vector parse(String str, char delimiter) {
		// Keeps empty fields between neighbouring delimiters but drops a trailing empty one, so
		// "a,,b," gives "a", "", "b", and an empty string gives an empty Vector.
		Vector elements = new Vector();
		char[] charElements = str.toCharArray();
		int len = charElements.length;

		int lastPoint = 0;
		for (int i = 0; i < len; i++) {			
			if (charElements[i] == delimiter) {
				String s = new String(charElements, lastPoint, i - lastPoint);
				lastPoint = i + 1;
				elements.addElement(s);
			}
		}
		
		if (lastPoint < len) {
			String s = new String(charElements, lastPoint, len - lastPoint);
			elements.addElement(s);
		}
		
		return elements;
	}
	
	// ----------------------------------------------------------------------------
	// ----------------------------------------------------------------------------
	private
	String doComm (String url, boolean getFullResponse) {
		// Sends a GET request and reads the body one byte at a time, casting each byte to a char.
		// Only the first 5 characters are kept unless getFullResponse is set, but the rest is
		// still read to the end.
		HttpConnection c = null;

		InputStream is = null;
		StringBuffer resp = new StringBuffer();

		try {
			c = (HttpConnection) Connector.open(url);	

			if (c == null)
			{
				// Any failure, including a null connection, makes the method return null rather
				// than a partial response.
				throw new Exception();
			}

			c.setRequestMethod("GET");
			
			is = c.openInputStream();
			
			int ch;
			while ((ch = is.read()) != -1) {
				// response data
				if (resp.length() < 5 || getFullResponse) {
					resp.append((char) ch);
				}
			}
			Thread.yield();
		} catch (Exception e) {
			return null;
		} finally {
			// Both the stream and the connection are closed on every path, and any error from
			// closing is ignored.
			try {
				if (is != null) {
					is.close();
				}
				if (c != null) {
					c.close();
				}
			} catch (IOException e) {
			}
		}
		return resp.toString();
	}
	// ----------------------------------------------------------------------------
	private void loadRMS() {
		// Reads the store for activeTable only; the constructor calls it once per table.
		int i;
		RecordStore recordStore = null;
		try {
			// The false flag means a missing store is not created; the exception goes to the catch
			// below.
			recordStore = RecordStore.openRecordStore(HISCORE_STORE + activeTable, false);

			// if successful, then parse data
			RecordEnumeration en = recordStore.enumerateRecords(null, null, false);
            // The first record found becomes this table's cached id, so later saves overwrite that
            // record.
            RMSId[activeTable] = en.nextRecordId();

            byte[] data = recordStore.getRecord(RMSId[activeTable]);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

            // The read order must match the write order in saveRMS exactly: id, pos, name, pass,
            // score, local, sent for each row, then the last edited name.
            for (i = 0; i < Texts.TABLE_COUNT; i++) {

                tableId[activeTable][i] = dis.readInt();
                tablePos[activeTable][i] = dis.readInt();
                tableName[activeTable][i] = dis.readUTF();
                tablePass[activeTable][i] = dis.readUTF();
                tableScore[activeTable][i] = dis.readInt();
                tableIsLocal[activeTable][i] = dis.readBoolean();
                tableIsSent[activeTable][i] = dis.readBoolean();
            }
			lastEditedName = dis.readUTF();
            recordStore.closeRecordStore();

		} catch (Exception e) {
			// A missing, short or unreadable record makes the current in-memory rows be written
			// back for this table.
			saveRMS();
		} finally {
			try {
				// Closing a second time, or closing a store that was never opened and is still
				// null, throws; the Throwable catch absorbs this.
				recordStore.closeRecordStore();
			} catch (Throwable th) {
			}
		}
	}
	
	// ----------------------------------------------------------------------------
	public void deleteRMS() {
		RecordStore recordStore = null;
		try 
		{
			// The catch sits outside the loop, so an exception from any store ends the loop,
			// leaving later stores and their cached ids as they were.
			for (int i = 0; i < countOfTables; ++i)
			{
				RecordStore.deleteRecordStore(HISCORE_STORE + i);
				RMSId[i] = -1; // the store is gone: the next save adds a new record
			}
		} catch (Exception ex)
		{

		}
	}

	// ----------------------------------------------------------------------------
	public void saveRMS() {
		RecordStore recordStore = null;
		try {
			// Creates the store when it is missing; any exception is caught below and the table
			// stays unsaved.
			recordStore = RecordStore.openRecordStore(HISCORE_STORE + activeTable, true);

			ByteArrayOutputStream dataArr = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(dataArr);

			// The layout must match what loadRMS reads back.
			for (int i = 0; i < Texts.TABLE_COUNT; i++) {
				dos.writeInt(tableId[activeTable][i]);
				dos.writeInt(tablePos[activeTable][i]);
				dos.writeUTF(tableName[activeTable][i]);
				dos.writeUTF(tablePass[activeTable][i]);
				dos.writeInt(tableScore[activeTable][i]);
				dos.writeBoolean(tableIsLocal[activeTable][i]);
				dos.writeBoolean(tableIsSent[activeTable][i]);
			}
			dos.writeUTF(lastEditedName);

			// No cached id means a new record is added and its id is kept; otherwise the existing
			// record is overwritten.
			if (RMSId[activeTable] == -1) {
				RMSId[activeTable] = recordStore.addRecord(dataArr.toByteArray(), 0, dataArr.toByteArray().length);
			} else {
				recordStore.setRecord(RMSId[activeTable], dataArr.toByteArray(), 0, dataArr.toByteArray().length);
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
		} finally {
			// close record store
			try {
				// The store was already closed in the try block, so this second close usually
				// throws and is absorbed.
				recordStore.closeRecordStore();
			} catch (Throwable th) {
			}
		}
	}
}
