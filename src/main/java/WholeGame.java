/*
 * Runs the whole game on one GameCanvas as a state machine keyed by the integer `mode`. init()
 * sets the loading mode and starts a thread whose run() paces frames and calls update(); update()
 * advances per-mode logic and requests a repaint, and paint() draws each mode through many helper
 * methods. Key events set bits in keyStates and the key_ flags, then keyPressed_Menu and
 * keyPressed_Game react to the current mode. Most screen changes set menuState to 2, menuAnimOffs
 * to the last elastic step and menuNextMode; updateMenuAnimation, called from paint, slides the
 * screen out and then calls setMode, which releases and loads resources and lays out the new
 * screen. The class also supplies the drawing and text callbacks of ScorePostingRendererInterface
 * for the score tables, and most state lives in static fields shared across all these paths.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

//=============================================================================================
// Module:      [ WholeGame ]
// Description: Main class of the Game!
//=============================================================================================
@SuppressWarnings("static-access")
class WholeGame extends GameCanvas implements Runnable, ScorePostingRendererInterface, CommandListener {
	//------- paralax and level selection variable -----
	static int iLastScrollX = 0; // last paralax possition
	/**
	 * run() keeps looping only while this field still refers to the thread executing it, so
	 * pointing it at another thread or at null ends the game loop after the current frame.
	 */
	Thread mainThread;					// The thread for the game loop
	/**
	 * Shared by every mode. Menu handlers and setMode create it lazily when null, destroyLevel
	 * clears it on the way back to the main menu, and the map, intro, gameplay and results
	 * handlers read it without a null check, so those modes must be entered with a level present.
	 */
	static Level	   level = null;           // Game Level
	static Particles particles = null;  // Particle system (explosions, stars,...)
	/** Hall of Fame, Achievements. */
	static ScorePosting scorePosting = null;
	/**
	 * Rebuilt by prepareHint and prepareHintAbout on each call, reset and cleared by closeHint;
	 * paintSimpleText turns its centering on only for the duration of one draw call.
	 */
	static CFont customFontClass = null;
	static Sounds sounds = null;
	static Txt txt = null;              // Text renderer (static / shared)
	/**
	 * Values seen here: 25 loading, 41 splash, 36 language, 1 logo, 2 sound setup, 3 main menu, 4
	 * profile, 5 achievements, 6 stats, 7 instructions, 8 and 9 options (9 in game), 10/26/27
	 * score tables, 11 to 13 map screens, 14 and 16 intro windows, 18/20 gameplay, 19 arcade over,
	 * 21 level results, 22 game over, 23 confirmation, 24 achievement detail, 28/32
	 * continue-or-new, 30 and 31 ending, 33 about, 34 credits, 37 arcade select, 38 play menu.
	 * setMode holds it at 0 while it initialises a new mode.
	 */
	static int         mode;                   // Mainloop inner mode
	/** Delay before switching to the next mode */
	static int modeDelay;
	/**
	 * Used as a time base for the logo wave in paint mode 1 and for the trophy rotation angle in
	 * paint mode 30.
	 */
	static long lRunCounter = 0;
	/**
	 * Set by the sound setup screen before it slides to the main menu; setMode(3, true) then loads
	 * the menu resources, starts the menu music and clears the flag again.
	 */
	static boolean bLoadResources = false;  // Passed to setMode when a menu slide-out finishes
	static boolean vibraOn;

	//------------------- in this section is everything in hint system
	Vector hintLines;
	
	/**
	 * Derived by prepareHint from the box height divided by the line height; hintPage times this
	 * value gives the first line shown on the current page.
	 */
	int hintLinesOnPage;                // How many lines visible per page
	String  hintFile = "";

	/**
	 * Two parallel vectors: element i of each forms one row of the stats screen, left the label
	 * and right the value. The profile handler and setMode(21) refill them; prepareStarScreen
	 * reads row 3 of the right vector as the medal code "#m<n>", so the row order written in
	 * setMode(21) must keep the medal at index 3.
	 */
	Vector  vecStatsLeft, vecStatsRight, 
					vecTexts;
	
	/**
	 * Geometry of the hint and confirmation window; hintPage is the page being shown and hintPages
	 * the count computed by prepareHint or setMode(23).
	 */
	int     hintLeft, hintTop, hintWidth, hintHeight,
					hintPage, hintPages;    
		
	/**
	 * horseState is reset on entering the intro and result screens and set while the intro window
	 * slides away.
	 */
	int     horseState, horseBounce, buttonYpos;

	/**
	 * Shared by every menu screen; each key handler wraps or clamps it to its own item count, and
	 * setMode resets it to 0 when entering most menus, so a handler can rely on it being in range
	 * only for the screen that set it.
	 */
	int selectedMenuItem;               // Currently-highlighted menu entry
	int prevSelectedMenuItem;
	int selectedOptionsMenuItem;
	/**
	 * Filled by createMenuItems in this order: play, help, options (MENU_4), about (MENU_3).
	 * keyPressed_Menu case 3 maps indices 0, 1, 2 and 3 to exactly those actions, so changing the
	 * order here means changing that switch too.
	 */
	private Vector menuItemsMain = null;
	private Vector menuItemsProfile = null;
	private Vector playSubmenuItems = null;
	/**
	 * Item count used for up/down wrapping in the main menu and as the item count of its staggered
	 * open animation in setMode(3).
	 */
	private int menuItemsMainSize ;
	private int playButtonSize ;
	private int menuItemsProfileSize ;
	/**
	 * Number of arcade variants: it bounds the selection in mode 37, the items drawn by
	 * paintSelectArcade and the open animation started by setMode(37).
	 */
	private int iMenuArcadeSelect = 3;
	/**
	 * Cleared every frame while gameplay (modes 18/20) is painted and set by the fire key during
	 * the level-results screen, so each results screen starts with the animated sequence.
	 */
	private boolean skiped = false;     // If set, the stats screen shows all stars at once
	
	
	/** Shared StringBuffer, to avoid creating new objects... */
	final static StringBuffer stringBuffer=new StringBuffer();
	/**
	 * loadTextFromRes writes localized text into this buffer, and setMode and the painters pass
	 * sbTexts.toString() to the text layout code; handlers therefore load the text before the
	 * slide-out that ends in setMode, as the confirmation branches do before switching to mode 23.
	 */
	static final StringBuffer sbTexts = new StringBuffer(); // Shared StringBuffer for joining text

	// SCORE LABELS

	static final int    
		MAX_SCORE_LABELS  = 5,
		TIME_SCORE_LABEL  = 30;
	
		//X, Y, time, string, positive
		int         scoreLabelX[] = new int[MAX_SCORE_LABELS];
		/**
		 * Stored in quarter pixels (ypos << 2); paintScoreLabels subtracts 2 per frame and draws
		 * at y >> 2, so a label rises half a pixel per frame, 15 pixels over its 30-frame life.
		 */
		int         scoreLabelY[] = new int[MAX_SCORE_LABELS];
		/**
		 * Frames left for the label; starts at TIME_SCORE_LABEL and the slot is freed when it
		 * reaches 0.
		 */
		int         scoreLabelTim[] = new int[MAX_SCORE_LABELS];
		String    scoreLabelStr[] = new String[MAX_SCORE_LABELS];
		boolean   scoreLabelPositive[] = new boolean[MAX_SCORE_LABELS];
		/**
		 * Running count of occupied slots, raised on create and lowered when a label expires;
		 * resetScoreLabels sets it back to 0.
		 */
		int         iActiveScoreLabels;

	// CONGRATULATION LABELS

	static final int
		MAX_CONGRAT_LABELS = 1;
		
	
	
	/**
	 * Life of a congratulation label in frames, and also the span over which paintCongratLabels
	 * sweeps its wave angle from the remaining time.
	 */
	static int TIME_CONGRAT_LABEL=40;
		
		//X, Y, time
		int       congratLabelX[] = new int[MAX_CONGRAT_LABELS];
		int       congratLabelY[] = new int[MAX_CONGRAT_LABELS];
		int       congratLabelTim[] = new int[MAX_CONGRAT_LABELS];
		/**
		 * Each sprite frame is one letter; paintCongratLabels draws all raw frames side by side.
		 */
		Sprite  congratLabelSpr[] = new Sprite[MAX_CONGRAT_LABELS]; 
		
		
	// LOADING 

	static boolean bPaintComplete = true, bLoadingData = false;
	/**
	 * Cycles 0, 1, 2, 3 once per loading paint to pick the spinner frame.
	 */
	int 					iLoadingOffs = 0;

	// ACHIEVEMENTS

	int iAchievementCntX, iAchievementCntY;
	/**
	 * Width and grid counts come from calculateMenuVars; iAchievementDelay is counted down by 30
	 * per gameplay update and opens the achievement detail (mode 24) when it runs out;
	 * iAchievementIdx is the trophy frame shown there.
	 */
	int iAchievementsWidth, iAchievementDelay = 0, iAchievementIdx;
	String sAchievementTitle1, sAchievementTitle2;

	// MENU SPECIFIC VARIABLES

	int 	
			menuTextHeight = 0,
			buttonTextHeight = 0,
			menuRectHeight = 0,
			buttonRectHeight = 0,
			menuXPos = 0, menuWidth = 0,
			menuTextDspy = 0, buttonTextDspy = 0,
			menuAnimOffs = 0,
			menuState = 1, menuNextMode = 0,
			menuBounce = 0,
			menuConfirmationCode, menuModeConf;
	

	// Elastic "rubber-band" bounce steps for menu slide animation,
	// given as percentages of the full slide distance.
	final int[] iarrElasticMovement = {-20, -10, 0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};

	/**
	 * While dragging, update() in gameplay compares the shooter pointer's x with iDraggingX and
	 * ends the drag once they are within 2 pixels.
	 */
	static boolean bEnterKey  = false, bPointerDragging = false;
	static int iDraggingX = 0;

	
	/**
	 * Its iHeight is used to centre text in buttons and rectangles; setMode(21/23) falls back to
	 * the system font's metrics when it is null.
	 */
	static BmpFont     fontGraphic = null;       // Graphic font
	
	/**
	 * Grows by 5 pixels per paint in mode 1 until it reaches the logo width; the clip width
	 * follows it, so the logo is revealed from the left, and update() waits for the full reveal
	 * before counting down modeDelay.
	 */
	int iLogoXScan = 0;
	static int 					iBgPosYByRes = 0;
	int SPR_MENU_FRAME_TILE_WIDTH = 10;

	//HINTS
	Thread 	thHint = null;
	/**
	 * Set from getHeight() in the constructor and raised by paint() whenever the canvas reports a
	 * taller height.
	 */
	static int HEIGHT_REAL; 
	
	/**
	 * While true, update() does nothing and paint() draws only a black screen with the rotate icon
	 * centred.
	 */
	static boolean 
		WRONG_SIZE = false;

	/**
	 * sizeChanged stores the latest canvas size here and does nothing else with it.
	 */
	static int CH_W, CH_H;
	static int iLevelCount = 3;
	static String linkURL;
	static boolean enableURL = false;
	static int iLinkIdx = 0;
	static Image imgKeyboard;
	int iVkeyboardW, iVkeyboardH, iVkeyW, iVkeyH;

	/**
	 * One radius per trophy for the ending animation: setMode(30) gives each unlocked trophy 75 +
	 * 40 per earlier unlocked one and 0 to locked ones, and paint mode 30 shrinks each by 2 per
	 * frame.
	 */
	int iaRadiusTrophies[] = new int[12];
	/**
	 * Starts at level.totalScore() in setMode(30) and grows by each trophy's score as that trophy
	 * reaches the centre of the ring.
	 */
	int iEndingScore;

	/**
	 * Indices into menuItemsProfile; createMenuItems adds arcade stats, story stats, achievements
	 * and reset in this same order.
	 */
	static final int 
		MIP_STAT_ARCADE = 0,
		MIP_STAT_STORY  = 1,
		MIP_ACHIEVEMENTS= 2,
		MIP_RESET       = 3;

    static final int 

		OI_ENABLE       = 0,
		OI_DISABLE      = 1,

		OI_MUSIC        = 2,
		OI_SOUNDS       = 3,
		OI_VIBRATION    = 4;

    static final int
		
			VI_ON         = 0,
			VI_OFF        = 1,
			VI_LOW        = 2,
			VI_MID        = 3,
			VI_HIGH       = 4;
    
	/** Value of pressed DPad-key */
	static int gameKey = 9999;
	/* bit flags of the currently held directions and fire */
	static int keyStates = 0;
    /**
     * Snapshot of keyStates taken at the start of each keyReleased, before the released key's bits
     * are cleared.
     */
    static int lastKeyStates 	= 0;
	/** <code>true</code> when a key is currently pressed; <code>false</code> otherwise */
	static boolean keyDown = false;
	/** The key code of the currently pressed key */
	static int actualKeyCode = 0;
    /**
     * Set to the index of the item being drawn while paintMainMenu loops over the main menu.
     */
    static int buttonPossition 	= 0;
    
    /***
	* These are other key codes used to trap interesting keys for this MIDlet
	*  *** THESE MAY NOT WORK ON ALL DEVICES ***
	*/
    
    static int KEY_FN1 = -7, KEY_FN2 = -6;

	/**
	 * All are recomputed by updateKeys from the last key code, gameKey and keyDown, so they
	 * describe only the most recent key event.
	 */
	static boolean
	// Native key pressed flags, included as convinience
	key_fn1, 
	key_fn2,
	key_fire, 
	key_left, 
	key_right, 
	key_up, 
	key_down, 
	key_star, 
	key_pound,

	key_num1, 
	key_num2, 
	key_num3, 
	key_num4, 
	key_num5, 
	key_num6, 
	key_num7, 
	key_num8, 
	key_num9, 
	key_num0;

	
	/** true when screen is touched//pressed */
	static boolean bScreenTouched = false;

	/**
	 * After this runs KEY_FN1 is -6 and KEY_FN2 is -7, replacing the values in the field
	 * declaration; the constructor calls it before any key event can arrive.
	 */
	static void intiKeys() {
		String sLeftKey = "-6";
		String sRightKey = "-7";
		KEY_FN1 = Integer.parseInt(sLeftKey);
		KEY_FN2 = Integer.parseInt(sRightKey);
	}

    /**
     * Wall-clock milliseconds, used by run() to measure each frame.
     */
    static final long NOW(){
            return System.currentTimeMillis();
    }

	/**
	 * Compares absolute values, so with KEY_FN1 at -6 a key code of either -6 or 6 counts as the
	 * first soft key.
	 */
	static boolean IS_FN1(int keyCode) {
		return Math.abs(keyCode) == Math.abs(KEY_FN1);
	}

	static boolean IS_FN2(int keyCode) {
		return Math.abs(keyCode) == Math.abs(KEY_FN2);
	}
    
	/**
	 * Every flag is first cleared and then recomputed; a direction is set either by its numeric
	 * key or by the game action in gameKey, so keyPressed and keyReleased set gameKey before
	 * calling here. Pressing 5 sets both key_fire and key_num5.
	 */
	static final void updateKeys( int keyCode ) {
		key_fn1 = key_fn2 = 
		key_fire = key_left = key_right = key_up = key_down = 
		key_num0 = key_num1 = key_num2 = key_num3 = key_num4 = key_num5 = key_num6 = key_num7 = key_num8 = key_num9 = false;

		// keyDown is false after a release, so a call made on release leaves every flag false.
		key_fn1 = keyDown && IS_FN1(keyCode);
		key_fn2 = keyDown && IS_FN2(keyCode);
		
		// Update standard game actions
		key_fire  = keyDown && ( keyCode == Canvas.KEY_NUM5 || gameKey == Canvas.FIRE );
		key_left  = keyDown && ( keyCode == Canvas.KEY_NUM4 || gameKey == Canvas.LEFT );
		key_right = keyDown && ( keyCode == Canvas.KEY_NUM6 || gameKey == Canvas.RIGHT );
		key_up    = keyDown && ( keyCode == Canvas.KEY_NUM2 || gameKey == Canvas.UP );
		key_down  = keyDown && ( keyCode == Canvas.KEY_NUM8 || gameKey == Canvas.DOWN );

		key_num0 = keyDown  && keyCode == Canvas.KEY_NUM0; 
		key_num1 = keyDown  && keyCode == Canvas.KEY_NUM1;
		key_num2 = keyDown  && keyCode == Canvas.KEY_NUM2;
		key_num3 = keyDown  && keyCode == Canvas.KEY_NUM3;
		key_num4 = keyDown  && keyCode == Canvas.KEY_NUM4;
		key_num5 = keyDown  && keyCode == Canvas.KEY_NUM5;
		key_num6 = keyDown  && keyCode == Canvas.KEY_NUM6;
		key_num7 = keyDown  && keyCode == Canvas.KEY_NUM7;
		key_num8 = keyDown  && keyCode == Canvas.KEY_NUM8;
		key_num9 = keyDown  && keyCode == Canvas.KEY_NUM9;
	}

	/**
	 *  Common invalidation of key states
	 */
	static final void invalidateKeys() {
		// 9999 matches no key code and no game action, so the following updateKeys clears every
		// flag.
		actualKeyCode = gameKey = 9999;
		updateKeys( 9999 );
	}

	/**
	 * Clears all key state and schedules a repaint so the screen reflects the released key.
	 */
	final void keyReleasedHandled() {
		invalidateKeys();
		// Make sure rendering of the change is done.
		repaintEx();
	}
    
    int iFig = 0;
    
	/**
	 * Called after a release, when keyDown is already false, so all flags come out cleared.
	 */
	void keyReleased_Game(int keyCode) {
		updateKeys(keyCode);
	}

	/**
	 * Runs after keyPressed_Menu for the same press, so it uses the key_ flags that handler
	 * computed and sees any mode that handler already set directly.
	 */
	void keyPressed_Game(int keyCode) {
			// Ignore input while the menu is animating.
			if( menuAnimOffs != 0 )
				return;

		// The menu handler may already have switched mode in this press, for example 41 to 36 or
		// 36 to 1; this switch then uses the new value, and none of those modes is handled here.
		switch (mode) {

		case 11:
			// Leaving the map frees its graphics, makes the selected level current and remembers
			// the paralax scroll so returning to the map restores the view.
			if (key_fire && level.isLevelUnlocked()) {
				Resources.releaseLevelSelection();
				level.setCurrentLevel();
				setMode(14, false);
				iLastScrollX = level.iParalaxPosX;
				break;
			}	

			// Arrow keys move the selector on the map grid before the description is refreshed for
			// the new cell.
			if (key_right) 	
				level.updateSelectorRL(false);
			else if (key_left) 	level.updateSelectorRL(true);
			else if (key_up) 	level.updateSelectorUD(true);
			else if (key_down) 	level.updateSelectorUD(false);

			// Level index is screen * 10 + x + y * 5, a 5 by 2 grid per screen; for example screen
			// 1, x 2, y 1 gives 10 + 2 + 5 = 17.
			level.updateLevelDescription(level.iScreenCounter * 10 + level.iSelectorX + level.iSelectorY * 5);

			// The second soft key saves the "STATS" record, keeps the scroll position and returns
			// to the play menu.
			if (key_fn2) {
				Resources.loadMenuResources();
				level.saveGame("STATS", true);
				iLastScrollX = level.iParalaxPosX;
				setMode(38, false);
			}
			// Left and right also cycle iSelectedFlag through 0..4 with wrap-around (left from 0
			// gives 4) and reset the level within it to 0.
			if (key_left) {
				if (level.iSelectedFlag > 0)
					level.iSelectedFlag--;
				else
					level.iSelectedFlag = 4;
				level.iSelectedLevel = 0;
			}

			if (key_right) {
				if (level.iSelectedFlag < 4)
					level.iSelectedFlag++;
				else
					level.iSelectedFlag = 0;
				level.iSelectedLevel = 0;
			}
			break;
 	
		case 12:
			// The first soft key slides back to the map.
			if (key_fn1) {
				menuState = 2;
				menuAnimOffs = iarrElasticMovement.length - 1;
				menuNextMode = 11;
				break;
			}

			// Left and right cycle iSelectedLevel through 0..9 with wrap-around and refresh the
			// info panel.
			if (key_left) {
				if (level.iSelectedLevel > 0)
					level.iSelectedLevel--;
				else
					level.iSelectedLevel = 9;
				level.updateLevelInfo();
			} else if (key_right) {
				if (level.iSelectedLevel < 9)
					level.iSelectedLevel++;
				else
					level.iSelectedLevel = 0;
				level.updateLevelInfo();
			} else if (key_fire) {
				// With the story finished fire opens screen 13; otherwise the level starts only
				// when its lock entry is 0, indexed flag * 10 + level, so flag 2 and level 3 read
				// entry 23.
				if (level.bStoryCompleted) {
					menuState = 2;
					menuAnimOffs = iarrElasticMovement.length - 1;
					menuNextMode = 13;
				} else if (level.baLevelLock[level.iSelectedFlag * 10 + level.iSelectedLevel] == 0)
					setMode(14, false);
			}
			break;

		case 13:
			// Fire or the first soft key slides back to screen 12.
			if (key_fire||key_fn1) {
				menuState = 2;
				menuAnimOffs = iarrElasticMovement.length - 1;
				menuNextMode = 12;
				break;
			}
			break;

		case 14:
		case 16:
			// On the arcade intro (16) fire slides on to 17; on the story intro (14) checkTutorial
			// decides between the tutorial text and the level start. Up and down scroll the intro
			// text otherwise.
			if (key_fire) {
				if (mode == 16) {
					callMode(17);
				}
				if (mode == 14) checkTutorial(level.iLevelNum);
				break;
			}
			if (key_down) txt.scrollTextDown();
			else if (key_up) txt.scrollTextUp();
			break;

		case 18:
		case 20:
			// During play the second soft key opens the in-game options (mode 9) and down swaps
			// the bubbles.
			if (key_fn2) {
				setMode(9, false);
			} else if ( key_down )
					level.swapBubbles();
			break;

		case 19:
			// The second soft key leaves the arcade-over screen for the main menu.
			if (key_fn2) {
				setMode(3, false);
			}
			break;
			
		case 21:
		case 22:
			// After the last level (index 49) of a finished story the first soft key opens the
			// ending with resource loading. setMode has then already set mode to 30, so the checks
			// on mode 21 and 22 below are skipped for this press.
			if (mode == 21 && level.bStoryCompleted && key_fn1 && level.iActualSelectedLevel == 49) {
				setMode(30, true);		
			}
			// Before the story is finished either soft key updates the level status before the
			// transition chosen below.
			if ( ( mode == 21 ) && level.bStoryCompleted == false && ( key_fn1 || key_fn2 ) ) 
				level.updateLevelStatus();
			if (mode == 22) {

				// On the game-over screen the first soft key restarts the story level and shows
				// its intro; the second goes back to the map.
				if ( key_fn1 ) {
					level.onStoryRestart(true); 
					setMode(14, false);
					break;
				} else 
				if ( key_fn2 ) {
					setMode(11, false);
				}
				break;
			}

			if (mode == 21) {
				// On the results screen of a finished story at level 49 or later the first soft
				// key opens the achievement detail only when the gold medal count is 50 and
				// achievement 11 tests true, and otherwise does nothing; in every other case it
				// starts the next intro.
				if (key_fn1) {
					if ( level.bStoryCompleted ){
						if ( level.perls.iLevelNum >= 49 ) {
							if(level.getMedals(0) == 50 && level.testAchievement(11)) {
								
								setMode(24,false);		
							}
							break;
						}
						setMode(14, false);
						break;
					}
						
						setMode(14, false);
				} else if (key_fn2) {
					if ( !level.bStoryCompleted || level.perls.iLevelNum < 49 )
						setMode(11, false);
				}

			}
			break;

		case 24:
			if (key_down) txt.scrollTextDown();
			else if (key_up) txt.scrollTextUp();
			// setMode(24) stored the mode it was opened from in menuModeConf; when that is the
			// results screen of a finished story the close slide leads to the ending, otherwise
			// back to gameplay with player actions reset and the status bar forced to redraw.
			if (key_fn1) {
				menuState = 2;
				menuAnimOffs = iarrElasticMovement.length - 1;
				level.bAchievmentOpen = false;
				if (level.bStoryCompleted && menuModeConf == 21) { // opened from the won screen
					menuNextMode = 30;
					break;
				}
				level.player.resetPlayerActions();
				menuNextMode = 20;
				level.bRefreshStatusBarOverride = true;
			}
			break;
		
		case 30:
			// Picks one of two ending texts by whether all 50 gold medals were earned, then
			// switches to the ending text screen at once, without a slide.
			if ( key_fn1 ) {
				if ( level.getMedals(0) != 50 ) { 
					X.texts.loadTextFromRes("WIN_GAME_1",sbTexts);
				}
				else 
					X.texts.loadTextFromRes("WIN_GAME_2",sbTexts);
				X.canvas.setMode(31, false);
			}
			break;

		case 31:
			// Drops the score posting object and runs garbage collection before returning to the
			// main menu.
			if (key_fn1) {

				scorePosting = null;
				Common.garbageCollect();
				setMode( 3, false );
			}
			if (key_down) txt.scrollTextDown();
			else if (key_up) txt.scrollTextUp();
			break;

		case 39:
			// Fire on the tutorial text slides on to mode 15, which starts the level.
			if (key_fire) {
				callMode(15);
			}
			if (key_down) txt.scrollTextDown();
			else if (key_up) txt.scrollTextUp();
			break;
		}
	}

	// --- Star / completion-sequence tracking ---
	public static int iStarCnt = 1;     // Stars earned per level (1,2,3)
	/**
	 * Header text chosen by prepareStarScreen from the star count.
	 */
	public static String strHeader;
	
	/**
	 * Reads row 3 of vecStatsRight, which setMode(21) fills with "#m" plus the medal index: "#m0"
	 * gives 3 stars, "#m1" gives 2 and anything else 1. It then lays out the matching star text,
	 * sets the header and loads the star text into sbTexts, so at least four stat rows must exist
	 * before the call.
	 */
	void prepareStarScreen() {
		String strMedal = vecStatsRight.elementAt(3).toString();		
		iStarCnt = 1;
		if (strMedal.indexOf("#m") > -1) {			
			if (strMedal.compareTo("#m0") == 0) iStarCnt = 3;
			else if (strMedal.compareTo("#m1") == 0) iStarCnt = 2;	
			else if (strMedal.compareTo("#m2") == 0) iStarCnt = 1;			
		}
		if (iStarCnt == 1) {
			txt.prepareText(X.texts.getHashedString("STAR_1").toUpperCase(),
					GameDef._WIDTH-40, GameDef._HEIGHT, 1);
			strHeader = X.texts.getHashedString("WIN_1").toUpperCase();	
			X.texts.loadTextFromRes("STAR_1",sbTexts);
		}
		if (iStarCnt == 2) {
			txt.prepareText(X.texts.getHashedString("STAR_2").toUpperCase(),
					GameDef._WIDTH-40, GameDef._HEIGHT, 1);			
			strHeader = X.texts.getHashedString("WIN_2").toUpperCase();
		X.texts.loadTextFromRes("STAR_2",sbTexts);
		}
		if (iStarCnt == 3) {
			txt.prepareText(X.texts.getHashedString("STAR_3").toUpperCase(),
					GameDef._WIDTH-40, GameDef._HEIGHT, 1);
			strHeader = X.texts.getHashedString("WIN_3").toUpperCase();	
			X.texts.loadTextFromRes("STAR_3",sbTexts);
		}
	}
	/**
	 * Starts the whole-screen slide-out towards iMode; updateMenuAnimation, run from paint, later
	 * performs the switch through setMode. The print lines write progress to standard output.
	 */
	void callMode(int iMode) {
			System.out.println("set 1");
		menuState = 2;
		
			System.out.println("set 2");
		menuAnimOffs = iarrElasticMovement.length - 1;
			System.out.println("set 3");
		menuNextMode = iMode;
			System.out.println("set 4");
	}

	/**
	 * Forwards key releases to the score posting screen in modes 10, 26 and 27; keyReleased passes
	 * actualKeyCode, the code of the last pressed key.
	 */
	void keyReleased_Menu(int keyCode) {
		switch (mode) { 
		case 10:
		case 26:
		case 27:
			scorePosting.keyReleased(keyCode);
			break;
		}	
	}
	
	/**
	 * Mode the instructions screen returns to: 3 when opened from the main menu and 9 when opened
	 * from the in-game options.
	 */
	int   iReturnMode = 3;

	/**
	 * Language index 0..5 from the language screen; paint mode 21 uses it to pick the "level
	 * completed" caption sprite.
	 */
	static int selectedLang;
	
	/** Store wanted mode */
	int iNextMode;
	/** True == Continue last session, otherwise false */
	private boolean continueArcade = false;
	/**
	 * Each enables one numeric-5 shortcut on the arcade select screen and is cleared when that
	 * shortcut is used.
	 */
	private boolean newArcade = false;



	//----------------- arcade mode
	static int iSelectedArcade = 0;

	//------------------------------------------------------------------------------------------
	// Language selection screen
	//------------------------------------------------------------------------------------------
	// Choose language
	int languageSelectedX = 0;
  /**
   * The language grid has 2 columns and 3 rows; the chosen index is x + 2 * y.
   */
  int languageSelectedY = 0;
  /**
   * Set by createPlayMenuItems and used to wrap the selection in the play menu and to size its
   * layout.
   */
  private int playSubmenuSize;

  /** Menu key handling. */
  void keyPressed_Menu(int keyCode)
  {
    // This is the only updateKeys call made on a press; keyPressed_Game runs afterwards and reuses
    // the flags computed here.
    updateKeys(keyCode);

    switch (mode)
    {
      case 2:
        // The first soft key turns music on at volume 75 and sounds on, raising the sound volume
        // to 50 when it is 0 or below.
        if (key_fn1)
        {
          sounds.musicOn = true;
          sounds.musicVol = 75;

          // Activate game sounds
          sounds.soundsOn = true;
          if (sounds.soundsVol <= 0)
            sounds.soundsVol = 50;
        }
        // The second soft key switches music and sounds off and zeroes both volumes.
        if (key_fn2)
        {
          // Turn sounds off
          sounds.musicOn = false;
          sounds.musicVol = 0;
          sounds.soundsOn = false;
          sounds.soundsVol = 0;
        }
        // Either choice is saved, then the screen slides to the main menu with bLoadResources set
        // so setMode(3) loads the menu resources and starts the music; the logo image is dropped
        // first to free memory.
        if (key_fn1 || key_fn2)
        {
          State.saveSettings();
          menuState = 2;
          menuAnimOffs = iarrElasticMovement.length - 1;
          menuNextMode = 3;
          bLoadResources = true;
          Resources.imgBackground = null;
          System.gc();
        }
        break;

      case 3:
        // Main menu
        if (menuState != 0)
          return;

        // Up and down wrap around: with four items, up from item 0 selects item 3.
        if (key_up)
        {
          if (selectedMenuItem > 0)
            selectedMenuItem--;
          else
            selectedMenuItem = menuItemsMainSize - 1;
        }
        if (key_down)
        {
          if (selectedMenuItem < menuItemsMainSize - 1)
            selectedMenuItem++;
          else
            selectedMenuItem = 0;
        }

        // Each fire branch sets the slide target and then starts the staggered close animation of
        // the four items, which runs the items out one by one before setMode is called.
        if (key_fire)
        {// Fire
          if (selectedMenuItem == 0)
          {// Play
            menuState = 2;
            menuAnimOffs = iarrElasticMovement.length - 1;
            menuNextMode = 38;
          }
          else if (selectedMenuItem == 1)
          {// Help
            menuState = 2;
            menuAnimOffs = iarrElasticMovement.length - 1;
            menuNextMode = 7;
            iReturnMode = 3;
          }
          else if (selectedMenuItem == 3)
          {
            menuState = 2;
            menuAnimOffs = iarrElasticMovement.length - 1;
            menuNextMode = 34;
          }
          else if (selectedMenuItem == 2)
          {// Options
            menuState = 2;
            menuAnimOffs = iarrElasticMovement.length - 1;
            menuNextMode = 8;
          }
          startCloseAnimation(4);
        }
        // The second soft key asks for confirmation of quitting: code 6 is acted on by
        // onConfirmation, mode 3 is remembered for cancel, and the question text is loaded into
        // sbTexts for setMode(23) to lay out.
        if (key_fn2)
        {// SoftKey2 = EXIT
          menuState = 2;
          menuAnimOffs = iarrElasticMovement.length - 1;
          menuNextMode = 23;
          menuConfirmationCode = 6;
          menuModeConf = mode;
          X.texts.loadTextFromRes("QUIT_CONF", sbTexts);
          startCloseAnimation(4);
        }
        break;

      case 4:
        if (key_up)
        {//Up
          if (selectedMenuItem > 0)
            selectedMenuItem--;
          else
            selectedMenuItem = menuItemsProfileSize - 1;
        }
        if (key_down)
        {
          if (selectedMenuItem < menuItemsProfileSize - 1)
            selectedMenuItem++;
          else
            selectedMenuItem = 0;
        }

        // Back to the main menu with item 2 preselected there.
        if (key_fn2)
        { //2nd softkey
          selectedMenuItem = 2;
          menuState = 2;
          menuAnimOffs = iarrElasticMovement.length - 1;
          menuNextMode = 3;
        }
        else
          if (key_fire)
          {//FIRE
            switch (selectedMenuItem)
            {
              // Builds four arcade rows; timeToStringBuffer writes into the shared stringBuffer,
              // which is read right after, so nothing may use that buffer between the two calls.
              case MIP_STAT_ARCADE:
                selectedMenuItem = 2;
                menuState = 2;
                menuAnimOffs = iarrElasticMovement.length - 1;
                menuNextMode = 6;

                vecStatsLeft.removeAllElements();
                vecStatsRight.removeAllElements();
                vecStatsLeft.addElement(X.texts.getHashedString("TBUBBLES"));
                vecStatsRight.addElement(""+level.lArcadeTotalBubbles);
                level.timeToStringBuffer(level.lArcadeTotalTime);
                vecStatsLeft.addElement(X.texts.getHashedString("TTIME"));
                vecStatsRight.addElement(stringBuffer.toString());
                vecStatsLeft.addElement(X.texts.getHashedString("GAMES_PLAYED"));
                vecStatsRight.addElement(""+level.iArcadePlayedTimes);
                vecStatsLeft.addElement(X.texts.getHashedString("TSCORE"));
                vecStatsRight.addElement(""+Level.iArcadeTopScore);
                calculateStatsWidths();
                break;
              // Story stats put the medal codes "#m0".."#m2" in the left column so painters and
              // calcStatsHeight can tell medal rows from text rows.
              case MIP_STAT_STORY:
                selectedMenuItem = 2;
                menuState = 2;
                menuAnimOffs = iarrElasticMovement.length - 1;
                menuNextMode = 6;

                vecStatsLeft.removeAllElements();
                vecStatsRight.removeAllElements();
                vecStatsLeft.addElement(X.texts.getHashedString("TBUBBLES"));
                vecStatsRight.addElement(""+ level.totalPerls());
                level.timeToStringBuffer(level.totalTime());
                vecStatsLeft.addElement(X.texts.getHashedString("TTIME"));
                vecStatsRight.addElement(stringBuffer.toString());
                // Medals
                vecStatsLeft.addElement("#m0");
                vecStatsRight.addElement("x" + level.getMedals(0));
                vecStatsLeft.addElement("#m1");
                vecStatsRight.addElement("x" + level.getMedals(1));
                vecStatsLeft.addElement("#m2");
                vecStatsRight.addElement("x" + level.getMedals(2));
                vecStatsLeft.addElement(X.texts.getHashedString("ASCORE"));
                vecStatsRight.addElement(""+ level.totalScore());

                // A finished story always reports 100 percent; otherwise the level object's
                // completion figure is shown.
                if (level.bStoryCompleted)
                {
                  vecStatsLeft.addElement(X.texts.getHashedString("COMPLETED_AT"));
                  vecStatsRight.addElement("100" + "%");
                }
                else
                {
                  vecStatsLeft.addElement(X.texts.getHashedString("COMPLETED_AT"));
                  vecStatsRight.addElement(level.getCompletition() + "%");
                }
                calculateStatsWidths();
                break;
              // Loads the first trophy text before sliding to the achievements screen.
              case MIP_ACHIEVEMENTS:
                hintLeft = 0;
                X.texts.loadTextFromRes("TR0", sbTexts);
                menuState = 2;
                menuAnimOffs = iarrElasticMovement.length - 1;
                menuNextMode = 5;
                break;

              // Asks for confirmation with code 4, which onConfirmation treats as resetting all
              // progress and scores.
              case MIP_RESET:
                menuState = 2;
                menuAnimOffs = iarrElasticMovement.length - 1;

                menuNextMode = 23;
                menuConfirmationCode = 4;
                menuModeConf = mode;
                X.texts.loadTextFromRes("CNF3", sbTexts);
                break;

              default:
                break;
            }
          }
        break;

      case 5:
        // Achievement pages
        if (key_down)
          txt.scrollTextDown();
        else
          if (key_up)
            txt.scrollTextUp();

        // Left and right cycle the selected trophy through 0..11 with wrap-around and load its
        // "TR<n>" text.
        if (key_left)
        {
          selectedMenuItem--;
          if (selectedMenuItem < 0)
            selectedMenuItem = 11;
          X.texts.loadTextFromRes("TR" + selectedMenuItem, sbTexts);
        }
        if (key_right)
        {
          selectedMenuItem++;
          if (selectedMenuItem > 11)
            selectedMenuItem = 0;
          X.texts.loadTextFromRes("TR" + selectedMenuItem, sbTexts);
        }
        // falls through: back key as on the stats screen
      case 6:
        // Reached from both the achievements and stats screens; the second soft key returns to the
        // play menu with item 0 selected.
        if (key_fn2)
        {
          menuState = 2;
          menuAnimOffs = iarrElasticMovement.length - 1;
          selectedMenuItem = 0;
          menuNextMode = 38;
        }
        break;

      case 7:
        // Up and down scroll the instruction text; the second soft key returns to iReturnMode with
        // item 1 highlighted.
        if (key_down)
          txt.scrollTextDown();
        else
          if (key_up)
            txt.scrollTextUp();

        if (key_fn2)
        {
          selectedMenuItem = 1;
          menuState = 2;
          menuAnimOffs = iarrElasticMovement.length - 1;
          menuNextMode = iReturnMode;
        }
        break;

      case 8:
      case 9:
      {
        // Options menu (9 - in game)
        int menuItems = 0;
        // Item indices are built in drawing order. In game: restart 0, map 1 in story only, main
        // menu, instructions, then music, giving 5 items in story and 4 in arcade; from the main
        // menu: music 0 and reset 1. These counts match what paintOptions draws, and the sounds
        // item shares the music index.
        int iRestartItem = -1;
        int iMapItem = -1;
        int iMainMenuItem = -1;
        int iInstructionItem = -1;
        int iResetGameItem = -1;

        if (mode == 9)
        {
          iRestartItem = menuItems++;
          if (!level.bArcadeMode)
            iMapItem = menuItems++;
          iMainMenuItem = menuItems++;
          iInstructionItem = menuItems++;
        }
        // Music and sounds share one item
        int iMusicItem = menuItems++;
        int iSoundsItem = iMusicItem;
        if (mode != 9)
        {
          menuItems++;
          iResetGameItem = 1;
        }

        // The layout above is computed first, but navigation is ignored until the menu has
        // settled.
        if (menuState != 0)
          return;

        if (key_up)
        {// Scroll up
          if (selectedMenuItem > 0)
            selectedMenuItem--;
          else
            selectedMenuItem = menuItems - 1;
        }
        if (key_down)
        {// Scroll down
          if (selectedMenuItem < menuItems - 1)
            selectedMenuItem++;
          else
            selectedMenuItem = 0;
        }

        // Action items respond only to fire; the music item also toggles on right, and later on
        // left.
        if (key_fire || key_right)
        {
          if (selectedMenuItem == iInstructionItem && key_fire)
          {// Instructions
            menuState = 2;
            menuAnimOffs = iarrElasticMovement.length - 1;
            menuNextMode = 7;
            iReturnMode = 9;
            startCloseAnimation(5);
            return;
          }
          if (selectedMenuItem == iResetGameItem && key_fire)
          {// Reset game
            menuState = 2;
            menuAnimOffs = iarrElasticMovement.length - 1;
            menuNextMode = 23;
            menuConfirmationCode = 4;
            menuModeConf = mode;
            X.texts.loadTextFromRes("CNF3", sbTexts);
            startCloseAnimation(5);
            return;
          }
          if (selectedMenuItem == iRestartItem && key_fire)
          {// Start level from start
            menuState = 2;
            menuAnimOffs = iarrElasticMovement.length - 1;
            menuNextMode = 23;
            // Restart asks for confirmation with code 1 in arcade and code 0 in story.
            menuConfirmationCode = level.bArcadeMode ? 1 : 0;
            menuModeConf = mode;
            X.texts.loadTextFromRes("CNF1", sbTexts);
            startCloseAnimation(5);
            return;
          }
          if (selectedMenuItem == iMapItem && key_fire)
          {// IF map option selected go back on it
            // Settings are saved before asking (code 3) to go back to the map.
            State.saveSettings();

            menuState = 2;
            menuAnimOffs = iarrElasticMovement.length - 1;
            menuNextMode = 23;
            menuConfirmationCode = 3;
            menuModeConf = mode;
            X.texts.loadTextFromRes("CNF2", sbTexts);
            startCloseAnimation(5);
            return;
          }
          if (selectedMenuItem == iMainMenuItem && key_fire)
          {// Return to main menu
            menuState = 2;
            menuAnimOffs = iarrElasticMovement.length - 1;
            if (level.bArcadeMode)
            {
              // Arcade type 0 saves its game before asking (code 5) to return to the main menu;
              // story mode asks the same question without saving.
              if (level.iArcadeType == 0)
                level.saveGame("ARCADE", false);
              menuNextMode = 23;
              menuConfirmationCode = 5;
              menuModeConf = mode;
              X.texts.loadTextFromRes("CNF2", sbTexts);
            }
            else
            {
              menuNextMode = 23;
              menuConfirmationCode = 5;
              menuModeConf = mode;
              X.texts.loadTextFromRes("CNF2", sbTexts);
            }
            startCloseAnimation(5);
            return;
          }
          // Music is toggled at volume 75: stopped when turned off and, outside gameplay, the menu
          // tune started when turned on. Because the sounds item shares this index the same press
          // also toggles sounds.
          if (selectedMenuItem == iMusicItem)
          {// Change music on/off
            sounds.musicOn = !sounds.musicOn;
            sounds.musicVol = 75;
            sounds.setMusicVol(sounds.musicVol);

            if (!sounds.musicOn)
              sounds.stopMusic();

            if (sounds.musicOn && mode != 9)
              sounds.playMusic_MainMenu();
          }
          if (selectedMenuItem == iSoundsItem)
          {// Change sound on/off
            sounds.soundsOn = !sounds.soundsOn;
          }
        }
        // The second soft key saves settings, then resumes play in game (mode 20 with player
        // actions reset) or returns to the main menu with item 2 selected.
        if (key_fn2)
        {
          State.saveSettings();

          menuState = 2;
          menuAnimOffs = iarrElasticMovement.length - 1;
          if (mode == 9)
          {
            level.player.resetPlayerActions();
            menuNextMode = 20;
            level.bRefreshStatusBarOverride = true;
            startCloseAnimation(5);
          }
          else
          {
            selectedMenuItem = 2;
            menuNextMode = 3;
            startCloseAnimation(2);
          }
        }
        // Left toggles music and sounds as well, keeping the current music volume.
        if (key_left)
        {
          if (selectedMenuItem == iMusicItem)
          {// Change music on/off
            sounds.musicOn = !sounds.musicOn;
            sounds.setMusicVol(sounds.musicVol);
          }
          if (selectedMenuItem == iSoundsItem)
          {// Change sound on/off
            sounds.soundsOn = !sounds.soundsOn;
          }
        }
        break;
      }

      case 10:
      case 26:
      case 27:
        // Score table screens pass every key press to the score posting component.
        scorePosting.keyPressed(keyCode);
        break;

      case 23:
        // Confirmation
        if (key_fn2)
        {
          menuState = 2;
          menuAnimOffs = iarrElasticMovement.length - 1;
          menuNextMode = menuModeConf;
          return;
        }
        if (key_fn1)
        {
          onConfirmation();
          return;
        }
        break;

      case 28:
      case 32:
        // Two items, so up and down flip between 0 and 1.
        if (key_up || key_down)
        {
          if (selectedMenuItem == 0)
            selectedMenuItem = 1;
          else
            selectedMenuItem = 0;
        }
        if (key_fire)
        {
          // Continue leads to the saved arcade game (29) from mode 28 and to the map (11) from
          // mode 32; New asks for confirmation with code 1 (arcade restart) or code 2 (erase the
          // story).
          if (selectedMenuItem == 0)
          {
            menuState = 2;
            menuAnimOffs = iarrElasticMovement.length - 1;
            if (mode == 28)
              menuNextMode = 29;
            else
              menuNextMode = 11;
          }
          else if (selectedMenuItem == 1)
          {
            menuState = 2;
            menuAnimOffs = iarrElasticMovement.length - 1;
            menuNextMode = 23;
            if (mode == 28)
            {
              menuConfirmationCode = 1;
              X.texts.loadTextFromRes("CNF1", sbTexts);
            }
            else
            {
              menuConfirmationCode = 2;
              X.texts.loadTextFromRes("CNF2", sbTexts);
            }
            menuModeConf = mode;
          }
        }
        // Back to arcade selection with item 3 preselected.
        if (key_fn2)
        {
          selectedMenuItem = 3;
          menuState = 2;
          menuAnimOffs = iarrElasticMovement.length - 1;
          menuNextMode = 37;
        }
        break;

      case 33:
        // The about screen offers instructions (item 0) and credits (item 1); the second soft key
        // returns to the main menu.
        if (key_up || key_down)
        {
          if (selectedMenuItem == 0)
            selectedMenuItem = 1;
          else
            selectedMenuItem = 0;
        }
        else if (key_fire)
        {
          if (selectedMenuItem == 0)
          {
            menuState = 2;
            menuAnimOffs = iarrElasticMovement.length - 1;
            menuNextMode = 7;
          }
          else if (selectedMenuItem == 1)
          {
            menuState = 2;
            menuAnimOffs = iarrElasticMovement.length - 1;
            menuNextMode = 34;
          }
        }
        else if (key_fn2)
        {
          selectedMenuItem = 3;
          menuState = 2;
          menuAnimOffs = iarrElasticMovement.length - 1;
          menuNextMode = 3;
        }
        break;

      case 34:
        // The second soft key leaves the credits for the main menu.
        if (key_fn2)
        {
          selectedMenuItem = 3;
          menuState = 2;
          menuAnimOffs = iarrElasticMovement.length - 1;
          menuNextMode = 3;
        }
        break;

      case 36:
        // Language select - after start only
        if (key_fire)
        {
          // Maps the grid cell to a text folder: for example x 1 and y 2 give index 5 and "/it/".
          // The string file path is built from the prefix, so it must be set before the menu
          // labels are rebuilt below.
          int iSelected =  languageSelectedX + languageSelectedY * 2;
          if (iSelected == 0)
          {
            Texts.strPrefix = "/en/";
          }
          if (iSelected == 1)
          {
            Texts.strPrefix = "/de/";
          }
          if (iSelected == 2)
          {
            Texts.strPrefix = "/es/";
          }
          if (iSelected == 3)
          {
            Texts.strPrefix = "/fr/";
          }
          if (iSelected == 4)
          {
            Texts.strPrefix = "/pt/";
          }
          if (iSelected == 5)
          {
            Texts.strPrefix = "/it/";
          }

          selectedLang = iSelected;

          Texts.STRING_BIN = Texts.strPrefix + "m.cs";

          // Adjust menu
          createMenuItems();
          // Adjust play menu
          createPlayMenuItems();

          Resources.releaseLangScreen();
          // The language screen switches to the logo directly, without a slide, after freeing its
          // graphics; modeDelay 2000 is how long update() waits once the logo is fully revealed.
          mode = 1;
          modeDelay = 2000;
          Resources.scrollParalax();
          return;
        }
        else
        if (key_up)
        {
          // Up
          languageSelectedY--;
          // Vertical moves wrap over the three rows (0..2) and horizontal ones over the two
          // columns (0..1).
          if (languageSelectedY < 0)
            languageSelectedY = 2;
        }
        else
        if (key_down)
        {// Down
          languageSelectedY++;
          if (languageSelectedY > 2)
            languageSelectedY = 0;
        }
        else
        if (key_left)
        {
          // Left
          languageSelectedX--;
          if (languageSelectedX < 0)
            languageSelectedX = 1;
        }
        else
        if (key_right)
        {// Right
          languageSelectedX++;
          if (languageSelectedX > 1)
            languageSelectedX = 0;
        }
        break;

      case 37:
        // Arcade select
        if (menuState != 0)
          return;

        if (key_up)
        {// Up
          selectedMenuItem--;
          if (selectedMenuItem < 0)
            selectedMenuItem = 0;
        }
        if (key_down)
        {// Down
          selectedMenuItem++;
          if (selectedMenuItem > iMenuArcadeSelect- 1 )
            selectedMenuItem = iMenuArcadeSelect- 1 ;
        }
        if (key_fire)
        {
          // Variant 0 offers continue-or-new (28) when an "ARCADE" save exists; otherwise and for
          // the other variants the arcade intro (16) follows.
          iSelectedArcade = selectedMenuItem;
          iNextMode = 16;
          if (iSelectedArcade == 0)
            iNextMode = State.canLoadGame("ARCADE") ? 28 : 16;
          callMode(iNextMode);
        }
        // Numeric-5 shortcuts run only while their flag is set and each clears its flag when used.
        if (key_num5 && newArcade)
        {// New game
          newArcade = false;
          startCloseAnimation(3);
          selectedMenuItem = 1;
          menuState = 2;
          menuAnimOffs = iarrElasticMovement.length - 1;
          menuNextMode = 16;
          callMode(iNextMode);
        }
        if (key_num5 && continueArcade)
        {
          continueArcade = false;
          startCloseAnimation(3);
          selectedMenuItem = 1;
          menuState = 2;
          menuAnimOffs = iarrElasticMovement.length - 1;
          menuNextMode = 29;
          callMode(iNextMode);
        }
        // The second soft key closes the three items and returns to the play menu.
        if (key_fn2)
        {
          startCloseAnimation(3);
          selectedMenuItem = 0;
          menuState = 2;
          menuAnimOffs = iarrElasticMovement.length - 1;
          menuNextMode = 38;
        }
        break;

      case 38:
        // Play menu
        if (menuState != 0)
          return;

        if (key_up)
        {// Up
          selectedMenuItem --;
          if (selectedMenuItem < 0)
            selectedMenuItem = playSubmenuSize - 1;
        }
        else if (key_down)
        {// Down
          selectedMenuItem ++;
          if (selectedMenuItem > playSubmenuSize - 1)
            selectedMenuItem = 0;
        }
        else if (key_fn2)
        {
          // 2nd softkey
          startCloseAnimation(4);
          selectedMenuItem = 0;
          menuState = 2;
          menuAnimOffs = iarrElasticMovement.length - 1;
          menuNextMode = 3;
        }
        else if (key_fire)
        {
          // Arcade keeps an existing level and reinitialises it; a new story always replaces the
          // level object.
          if (selectedMenuItem == 1)
          {// Arcade mode
            menuState = 2;
            menuAnimOffs = iarrElasticMovement.length - 1;
            startCloseAnimation(4);

            if (level == null)
              level = new Level();
            level.init();
            menuNextMode = 37;
          }
          else if (selectedMenuItem == 0)
          {// New story
            menuState = 2;
            menuAnimOffs = iarrElasticMovement.length - 1;
            startCloseAnimation(4);

            level = new Level();
            level.init();
            menuNextMode = 11;
          }
          else if (selectedMenuItem == 2)
          {// Achievements
            // Achievements need a level for the unlocked flags; the first trophy text is laid out
            // before sliding to the achievements screen.
            if (level == null)
              level = new Level();
            hintLeft = 0;
            hintWidth = GameDef._WIDTH - 2 * (Resources.sprBtnMenu.getWidth() + hintLeft);
            X.texts.loadTextFromRes("TR0", sbTexts);
            txt.prepareText(sbTexts.toString(),
                            iAchievementsWidth - 2 * Resources.sprBtnMenu.getWidth(), 100, 0);
            hintTop = (GameDef._HEIGHT - (hintHeight + 2 * Resources.sprBtnMenu.getHeight())) / 2;
            menuState = 2;
            menuAnimOffs = iarrElasticMovement.length - 1;
            menuNextMode = 5;
          }
          else if (selectedMenuItem == 3)
          {
            // Item 3 opens the score tables (mode 10).
            menuState = 2;
            menuAnimOffs = iarrElasticMovement.length - 1;
            menuNextMode = 10;
          }
        }
        break;

      case 41:
        // Any key on the splash skips directly to the language screen.
        mode = 36;
        modeDelay = 2000;
        break;

      default:
        break;
    }
  }

 

 /**
  * Scroll offset of the first bubbles layer; several methods declare local variables of the same
  * name that hide this field.
  */
 static int ypos = 0;

 /**
  * Acts on the code set by whoever opened the confirmation: 0 restart the story level, 1 restart
  * arcade, 2 erase the story, 3 back to the map, 4 reset all progress and scores, 5 back to the
  * main menu, 6 quit. Each case except quitting starts a slide to the next mode.
  */
 final void onConfirmation()
 {
  if (menuConfirmationCode == 0)
  {
   menuState=2;
   menuAnimOffs=iarrElasticMovement.length-1;
   menuNextMode=14;
   // The story level is reset now and the intro shows after the slide.
   level.onStoryRestart(true);
  }
  else
  if (menuConfirmationCode == 1)
  {
   menuState=2;
   menuAnimOffs=iarrElasticMovement.length-1;
   menuNextMode=16;
   if (level==null)
   {
    level = new Level();         
    level.init();
   }
   // A level is created first when none exists, then arcade play is reset.
   level.onArcadeRestart();
  }
  else
  if (menuConfirmationCode == 2) // erase game
  {
   menuState=2;
   menuAnimOffs=iarrElasticMovement.length-1;
   menuNextMode=11;
   if (level==null)
   {
    level = new Level();         
    level.init();
   }
   // Same map index as the key handler: screen * 10 + x + y * 5.
   level.updateLevelDescription(Level.iScreenCounter * 10 + level.iSelectorX + level.iSelectorY * 5);
   level.resetStory();
   iLastScrollX = 0;
  }
  else
  if (menuConfirmationCode == 3)
  {
   menuState=2;
   menuAnimOffs=iarrElasticMovement.length-1;
   menuNextMode=11;
   level.updateLevelDescription(Level.iScreenCounter * 10 + level.iSelectorX + level.iSelectorY * 5);
  }
  else
  if (menuConfirmationCode == 5) // back to the main menu from the in-game menu
  {
   menuState=2;
   menuAnimOffs=iarrElasticMovement.length-1;
   menuNextMode=3;
   // The menu tune starts at once, while the slide to the main menu is still running.
   sounds.playMusic_MainMenu();
  }
  else
  if (menuConfirmationCode == 4) // delete save and reset all story and arcade score
  {
   // Clears the story, the saved "STATS" record and the statistics, and moves the map selector
   // back to the first cell, so Level.iSelectedLvl becomes 0 * 5 + 0 = 0.
   if (level==null)
   {
    level = new Level();         
    level.init();
   }
   level.resetStory();
   iLastScrollX = 0;
   Level.deleteSavedGame("STATS");
   level.resetStats();
   Level.iScreenCounter = 0;
   level.iSelectorX = 0;
   level.iSelectorY = 0;
   Level.iSelectedLvl = level.iSelectorY * 5 + level.iSelectorX;
   // A fresh score posting object is created because the field is set to null on leaving the score
   // tables, and its tables are then reset.
   createScorePosting();
   scorePosting.resetTables();      
   menuState=2;
   menuAnimOffs=iarrElasticMovement.length-1;
   menuNextMode=3;
  }
  else
  if (menuConfirmationCode == 6)
  {
   // Stops the music before asking the application to quit.
   sounds.stopMusic();
   X.quitApp();
  }
 }

 final void createScorePosting()
 {
  // Lays out the score tables between the title line and the button bar.
  int lineHeight = Texts.iFontHeight+2;
  int buttonHeight = lineHeight+2;
  
  // The left margin is half the top bar height; the width is the screen minus both margins.
  int left = Resources.sprTopBar.getHeight() / 2;
  int top = lineHeight+2+(Resources.sprPlayButton.getHeight()>>2);

  // Height is rounded down to whole font lines: with a 320-pixel screen, a 40-pixel button
  // rectangle, top 30 and a 14-pixel font, (320 - 40 - 30 - 4) / 14 = 17 lines, 238 pixels.
  int scorePostingHeight=((GameDef._HEIGHT-buttonRectHeight-top-4)/Texts.iFontHeight)*Texts.iFontHeight;
  
  scorePosting = new ScorePosting(GameDef.GAME_NAME, this, Texts.font, KEY_FN1, KEY_FN2, 3, 
   left, top, GameDef._WIDTH-2*left, scorePostingHeight);         	

  // Moves the name label and edit box down by 10 pixels.
  int dspy=10;
  scorePosting.editNameTextY += dspy;
  scorePosting.editNameBoxY  += dspy; 
  // The password text goes below the name box, past twice the 3-pixel edit border and one font
  // height.
  scorePosting.setPassTextY(scorePosting.editNameBoxY+(getBorderEditSize()<<1)+Texts.font.getHeight());
    
 }

 int iHeaderPosY=0;
 /**
  * Callback from the score posting component: draws the background and a table panel that slides
  * in with the elastic step, then the title of the active table once the slide has settled.
  */
 public void paintScoreBackground(Graphics g, ScorePosting canvas) 
 {
  paintMenuBackground(g);
 // The panel leaves room at the bottom for the soft button bar.
 int h=GameDef._HEIGHT-Resources.iButtonsH;
 
  int ypos = 0;
  if (menuState!=0)
   ypos -= h-GameDef.barValue(this.iarrElasticMovement[menuAnimOffs],100,h);
          
  g.setColor(0xE8E4D2);
  paintGuiTable(g,0,ypos,GameDef._WIDTH,h,0);
     g.setColor(0xFFFFFF);
  if (menuState==0)
  {
   Texts.setFontSize(GameDef.FONT_BUTTON);
   int lineHeight = Texts.iFontHeight+2;
   int top = lineHeight+(Resources.sprPlayButton.getHeight()>>2);
            g.setColor(0xE8E4D2);
             int w=Resources.sprTopBar.getHeight() / 2;
      //draw top bar
      g.setColor(0xFFFFFF);
      iHeaderPosY = fontGraphic.iHeight;
      // Table indices 0, 1 and 2 take their titles from the same "ARCADE_1".."ARCADE_3" texts as
      // the arcade variants.
      if (scorePosting.activeTable==0)
      {

       Texts.drawCenterString(X.texts.getHashedString("ARCADE_1"), top - iHeaderPosY, g, this, 0);
      }
      else
      if (scorePosting.activeTable==1)
      {
       Texts.drawCenterString(X.texts.getHashedString("ARCADE_2"), top - iHeaderPosY, g, this, 0);
      }
      else
      if (scorePosting.activeTable==2)
      {
       Texts.drawCenterString(X.texts.getHashedString("ARCADE_3"), top - iHeaderPosY, g, this, 0);
      }
  }      
  

 	// Restores the menu font and hands it to the score posting component for its own text.
 	Texts.setFontSize(GameDef.FONT_MENU);
  scorePosting.font = Texts.font;
 }

 
 /**
  * Fills the box inset by 2 pixels, outlines it inset by 1, and leaves white selected for the text
  * drawn next.
  */
 public void paintBorderEdit(Graphics g, int x, int y, int width, int height, ScorePosting canvas) 
 {
           g.setColor(15653834);
            g.fillRect(x+2,y+2, width-3, height-3);
            g.setColor(5261894);
            g.drawRect(x+1, y+1, width-2, height-2); 
            g.setColor(0xFFFFFF);                    
 }
 
 /**
  * Widens the clip to the full screen first so the button can be drawn at the left edge whatever
  * clip the component left set.
  */
 public void paintLeftButton(Graphics g, String label, ScorePosting canvas) 
 {
  // set maximum clip to enable button painting on the left border
  g.setClip(0,0,GameDef._WIDTH,GameDef._HEIGHT);
  paintLeftButton(g, 2);     
 	Texts.setFontSize(GameDef.FONT_MENU);  
 }
 
 public void paintRightButton(Graphics g, String label, ScorePosting canvas) 
 {
  // The right button is drawn only when its label is non-empty.
  if (label.length()>0)
  {
   paintRightButton(g, 1);
 	 Texts.setFontSize(GameDef.FONT_MENU);  
  }
 }
 
 public boolean canPaintTable() 
 {
  // Table content is drawn only once the slide animation has finished.
  return menuState==0;
 }
 
 public void paintBorderScoreItem(Graphics g, int x, int y, int width, int height, int pos, boolean isLocal, boolean active, ScorePosting canvas) 
 {
  // Fill colour precedence: the active entry, then local entries, then the rest.
  if (active)
  {
   g.setColor(13495416);      
  }
  else
  if (isLocal)
  {
   g.setColor(15653834);         
  }
  else
  {
   g.setColor(16710636);
  }
  g.fillRect(x+2, y+2, width-4, height-4);
  // Ends by selecting an outline colour, red for local entries, for whatever is drawn next.
  if (isLocal)
  {
   g.setColor(16711680);      
  }
  else
  {
   g.setColor(5261894);         
  }
 }
 
 public int getBorderEditSize()
 {
  // All three border sizes are 3 pixels; createScorePosting uses the edit border to place the
  // password text.
  return 3;
 }

 public int getBorderButtonSize()
 {
  return 3;
 }

 public int getBorderScoreItemSize()
 {
  return 3;
 }
 
 public String getString(int stringId) 
 {
  // Maps the component's string ids to localized text keys; an unknown id returns null.
  switch (stringId)
  {
   case Texts.STRING_ENTER_NAME: 
    return X.texts.getHashedString("SC_ENTERNAME");
   case Texts.STRING_ENTER_PASS: 
    return X.texts.getHashedString("SC_ENTERPASS");
   case Texts.STRING_OK: 
    return X.texts.getHashedString("SC_OK");
   case Texts.STRING_CLEAR: 
    return X.texts.getHashedString("SC_CLEAR");
   case Texts.STRING_SEND: 
    return X.texts.getHashedString("SC_SEND");
   case Texts.STRING_ENTER_PASS_FOR_USERNAME: 
    return X.texts.getHashedString("SC_ENTER_PASS_FOR_USERNAME");
   case Texts.STRING_VERIFYING_USER_PASS: 
    return X.texts.getHashedString("SC_VERIFYING_USER_PASS");
   case Texts.STRING_CANNOT_CONNECT_TO_SRV: 
    return X.texts.getHashedString("SC_CANNOT_CONNECT_TO_SRV");
   case Texts.STRING_WRONG_PASSWORD: 
    return X.texts.getHashedString("SC_WRONG_PASSWORD");
   case Texts.STRING_SENDING_SCORE: 
    return X.texts.getHashedString("SC_SENDING_SCORE");
   case Texts.STRING_BACK: 
    return X.texts.getHashedString("BACK");
   case Texts.STRING_SYNCHRONIZE: 
    return X.texts.getHashedString("SC_SYNCHRONIZE");
   case Texts.STRING_SYNCHRONIZING: 
    return X.texts.getHashedString("SC_SYNCHRONIZING");
   case Texts.STRING_DEMO_TEXT: 
    return X.texts.getHashedString("BUY_GAME_TEXT");
   
  }
  return null;
 }
 
 public void  hideScorePosting()
 {
  // Closing the score tables slides back to the play menu.
  menuState=2;
  menuAnimOffs=iarrElasticMovement.length-1;
  menuNextMode=38;
 }

  static final int GetRValue(int color){
// Shifts and casts to byte, so the result lies in -128..127; for 0xE8E4D2 the red byte is 0xE8,
// returned as -24.
return ((byte)(color >> 16));
}

static final int GetGValue(int color)
 {
  return ((byte)(color >> 8));
 }

static final int GetBValue(int color)
 {
  return ((byte)(color >> 0));
 }

 public void repaintEx()
 {
  // Single repaint entry point used by the game loop and the key handlers.
  repaint();
 }
 
 final void resetScoreLabels()
 {
  // Only the X array is reset; Arrays.EMPTY in X marks a free slot.
  Arrays.resetIntsArray(scoreLabelX);
  iActiveScoreLabels=0;
 }
 
 final void createScoreLabel(int xpos,int ypos,int mul,int scorebase)
 {
	// Searches from the last slot down to the first free one; when all five are busy the label is
	// not shown.
	int i = scoreLabelX.length - 1;
	for (; i >= 0; --i) {
		if (scoreLabelX[i] != Arrays.EMPTY)
			continue; // occupied - go on searching

		scoreLabelX[i] = xpos;
		// y is stored four times larger for sub-pixel rise; see scoreLabelY.
		scoreLabelY[i] = ypos << 2;
		scoreLabelTim[i] = TIME_SCORE_LABEL;
		scoreLabelPositive[i] = true;

		stringBuffer.setLength(0);
		stringBuffer.append(mul);
		stringBuffer.append("x");
		stringBuffer.append(scorebase);
		// Text is "<mul>x<base>", so 3 and 50 give "3x50".
		scoreLabelStr[i] = stringBuffer.toString();
                // correctScoreLabelPos reads stringBuffer, so it must run while the buffer still
                // holds this label's text.
                correctScoreLabelPos(i);
		++iActiveScoreLabels;

		break;
	}
 }

 final void createScoreLabel(int xpos,int ypos,int score)
 {
	 int i = scoreLabelX.length - 1;
	 for (; i >= 0; --i) {
		if (scoreLabelX[i] != Arrays.EMPTY)
			continue; // occupied - go on searching

		scoreLabelX[i] = xpos;
		scoreLabelY[i] = ypos << 2;
		scoreLabelTim[i] = TIME_SCORE_LABEL;
		// Negative scores use the red digits and get an "x" before the number, so -50 becomes
		// "x-50".
		scoreLabelPositive[i] = (score >= 0);

		stringBuffer.setLength(0);
		if (score < 0)
			stringBuffer.append("x");
		stringBuffer.append(score);
		scoreLabelStr[i] = stringBuffer.toString();
                correctScoreLabelPos(i);
                
		++iActiveScoreLabels;

		break;
	}
 }

 final void createScoreLabelMul(int xpos,int ypos,int val)
 {
	 int i = scoreLabelX.length - 1;
	 for (; i >= 0; --i) {
		if (scoreLabelX[i] != Arrays.EMPTY)
			continue; // occupied - go on searching

		scoreLabelX[i] = xpos;
		scoreLabelY[i] = ypos << 2;
		scoreLabelTim[i] = TIME_SCORE_LABEL;
		scoreLabelPositive[i] = true;

		stringBuffer.setLength(0);
		// Text is "x" followed by the value, so 4 gives "x4".
		stringBuffer.append("x");
		stringBuffer.append(val);
		scoreLabelStr[i] = stringBuffer.toString();
                correctScoreLabelPos(i);
                
		++iActiveScoreLabels;

		break;
	}
 }
 
 final void correctScoreLabelPos(int idx) 
 {
  // Each digit image holds 11 glyphs ("1234567890x"), so one glyph is the image width divided by
  // 11.
  int iLetterW=(scoreLabelPositive[idx]?Resources.imgNumbersYellow.getWidth(): Resources.imgNumbersRed.getWidth())/11;
  int iWidth=stringBuffer.length()*iLetterW;
  int iLeft=GameDef._WIDTH-3;
  // Labels that would cross the right margin (screen width - 3) are moved left: at width 176 with
  // 10-pixel glyphs, "3x50" is 40 pixels wide, so x 150 becomes 173 - 40 = 133.
  if ((iWidth+scoreLabelX[idx])>iLeft)
  {
   scoreLabelX[idx]=iLeft-iWidth;
  }   
 }
 
 
 final void paintScoreLabels(Graphics g)
 {
  // Sets the glyph order that drawNumbers uses to index the digit images.
  Texts.NUMBERS="1234567890x";
  int i=scoreLabelX.length-1;
  for (;i>=0;i--)
  {
   if (scoreLabelX[i]==Arrays.EMPTY)
   continue;

   int xpos=scoreLabelX[i];
   int ypos=scoreLabelY[i];
        
   Texts.drawNumbers(g,(scoreLabelPositive[i]?Resources.imgNumbersYellow: Resources.imgNumbersRed),scoreLabelStr[i],xpos,(ypos>>2));
   
   // Each paint moves the label up by 2 quarter pixels and uses up one frame; at 0 the slot is
   // freed and the count lowered.
   scoreLabelY[i]-=2;
   scoreLabelTim[i]--;
   if (scoreLabelTim[i]<=0)
   {
    scoreLabelX[i]=Arrays.EMPTY; // not occupied
    iActiveScoreLabels--;
   }
  }
 }
 
 final void resetCongratLabels()
 {
  // Only the X array is reset; Arrays.EMPTY there marks a free slot.
  Arrays.resetIntsArray(congratLabelX);
 }

 
 final void createCongratLabel(int xpos,int ypos,Sprite spr)
 {
  // All slots are cleared first and the passed position is replaced by a centred one, so a new
  // label replaces the old one in the middle of the screen.
  resetCongratLabels();
  // Centres the row of all raw frames horizontally and the sprite height vertically.
  xpos=(GameDef._WIDTH-spr.getRawFrameCount()*spr.getWidth())/2;
  ypos=(GameDef._HEIGHT-spr.getHeight())/2;
  int i=congratLabelX.length-1;
  for (;i>=0;i--)
  {
   if (congratLabelX[i]!=Arrays.EMPTY)
   continue; // occupied - go on searching

   congratLabelX[i]=xpos;
   congratLabelY[i]=ypos;
   congratLabelTim[i]=TIME_CONGRAT_LABEL;
   congratLabelSpr[i]=spr;
   break;
  }
 }

 
 final void paintCongratLabels(Graphics g)
 {
  g.setClip(0,0,GameDef._WIDTH,GameDef._HEIGHT);
  int i=congratLabelX.length-1;
  for (;i>=0;i--)
  {
   if (congratLabelX[i]==Arrays.EMPTY)
   continue;

   int xpos=congratLabelX[i];
   int ypos=congratLabelY[i];

   Sprite spr=congratLabelSpr[i];
   int len=spr.getRawFrameCount();
   // Each letter's angle advances by a fixed step and the starting angle follows the remaining
   // time, so the row ripples as the label ages.
   int step=GameDef.barValue(1,7,360);
   int angle=GameDef.barValue(congratLabelTim[i],TIME_CONGRAT_LABEL,360);

   // each frame is one letter, drawn side by side on a sine wave
   for (int ii=0;ii<len;ii++)
   {
    spr.setFrame(ii);
    // The sine table value divided by 80 gives the letter's vertical offset.
    spr.setPosition(xpos,ypos+WholeGame.SIN(angle)/80);
    spr.paint(g);
    xpos+=spr.getWidth();
    angle+=step;
   }

   // The slot is freed once the life counter reaches 0.
   congratLabelTim[i]--;
   if (congratLabelTim[i]<=0)
   congratLabelX[i]=Arrays.EMPTY; // not occupied
  }
 }

	// Arc Points Selection
	int selectAngle = 0;

  static final int NB_FISHES = 10;

  /**
   * Score shown so far while the results screen counts up to the player's score.
   */
  int scoreN = 0;
  /**
   * Frame counter driving the timeline of the results screen in paint mode 21.
   */
  int pocitadlo = 0;
  int postupnost = 4;
	//--------------- kind of the selected level: feature or bonus
	boolean isFeature = false;
  /**
   * Both flags are set by setMode from iSelectedLevel; isFeature switches the intro window to the
   * layout with a feature picture under the text.
   */
  boolean isBonus = false;
	//--------------------------- instruction -------------
	int textPossitionY = 0;    //  y possition of first text
 
 /** Maps the pressed key onto keyStates and forwards it to the menu and the game */
 protected void keyPressed(int keyCode) {
  keyDown = true;
  actualKeyCode = keyCode;
                
  // Soft keys get no game action, so getGameAction is asked only about other keys.
  gameKey = 9999;
  if (!IS_FN1(actualKeyCode) && !IS_FN2(actualKeyCode))
  {
   gameKey = getGameAction(actualKeyCode);
  }

  // One direction per press; pressing left clears right and pressing right clears left, so the two
  // horizontal bits are never both set by presses.
  if (keyCode == Canvas.KEY_NUM8 || gameKey == Canvas.DOWN)
  {
   keyStates |= GameCanvas.DOWN_PRESSED;
  }
  else
  if (keyCode == Canvas.KEY_NUM2 || gameKey == Canvas.UP)
  {
   keyStates |= GameCanvas.UP_PRESSED;
  }
  else
  if (keyCode == Canvas.KEY_NUM4 || gameKey == Canvas.LEFT)
  {
   keyStates |= GameCanvas.LEFT_PRESSED;
   keyStates &= ~GameCanvas.RIGHT_PRESSED;
  }
  else
  if (keyCode == Canvas.KEY_NUM6 || gameKey == Canvas.RIGHT)
  {
   keyStates |= GameCanvas.RIGHT_PRESSED;
   keyStates &= ~GameCanvas.LEFT_PRESSED;
  }
  else
  if (keyCode == Canvas.KEY_NUM5 || gameKey == Canvas.FIRE)
  {
   keyStates |= GameCanvas.FIRE_PRESSED;
  }

  // The menu handler runs first and computes the key flags that the game handler reuses.
  keyPressed_Menu(actualKeyCode);
  keyPressed_Game(actualKeyCode);
                
  // Marks the last input as coming from keys rather than the touch screen.
  bScreenTouched = false;
                
 }

 /** Clears the released key from keyStates and forwards it to the menu */
 protected void keyReleased(int keyCode) {
  // gameKey is recomputed for the released key so that game-action releases clear the right bit.
  gameKey = 9999;
  lastKeyStates = keyStates;
  if (!IS_FN1(keyCode) && !IS_FN2(keyCode))
  {
   gameKey = getGameAction(keyCode);
  }

  // diagonal keys clear both of their directions
  if (keyCode == Canvas.KEY_NUM9)
  {
   keyStates &= ~(GameCanvas.DOWN_PRESSED | GameCanvas.RIGHT_PRESSED);
   keyDown = false;
  }
  else
  if (keyCode == Canvas.KEY_NUM3)
  {
   keyStates &= ~(GameCanvas.UP_PRESSED | GameCanvas.RIGHT_PRESSED);
   keyDown = false;
  }
  else
  if (keyCode == Canvas.KEY_NUM7)
  {
   keyStates &= ~(GameCanvas.LEFT_PRESSED | GameCanvas.DOWN_PRESSED);
   keyDown = false;
  }
  else
  if (keyCode == Canvas.KEY_NUM1)
  {
   keyStates &= ~(GameCanvas.UP_PRESSED | GameCanvas.LEFT_PRESSED);
   keyDown = false;
  }
  else
  if (keyCode == Canvas.KEY_NUM8 || gameKey == Canvas.DOWN)
  {
   keyStates &= ~GameCanvas.DOWN_PRESSED;
   keyDown = false;
  }
  else
  if (keyCode == Canvas.KEY_NUM2 || gameKey == Canvas.UP)
  {
   keyStates &= ~GameCanvas.UP_PRESSED;
   keyDown = false;
  }
  else
  if (keyCode == Canvas.KEY_NUM4 || gameKey == Canvas.LEFT)
  {
   keyStates &= ~GameCanvas.LEFT_PRESSED;
   keyDown = false;
  }
  else
  if (keyCode == Canvas.KEY_NUM6 || gameKey == Canvas.RIGHT)
  {
   keyStates &= ~GameCanvas.RIGHT_PRESSED;
   keyDown = false;
  }
  else
  if (keyCode == Canvas.KEY_NUM5 || gameKey == Canvas.FIRE)
  {
   keyStates &= ~GameCanvas.FIRE_PRESSED;
   keyDown = false;
  }
  else
  {
   keyDown = false;
  }

  // Every branch above has set keyDown false, so the menu handler sees a release.
  keyReleased_Menu(actualKeyCode);
  bScreenTouched = false;
 }

  /**
   * 40 frames per second gives a target frame time of 1000 / 40 = 25 ms.
   */
  private static int iDesignatedFps=40;

  private static int iDesignatedTime=1000/iDesignatedFps;


   private static long lStartTime=0, lRunTime=0;
  private static long iDiff;
	
  public static int iFpsPrint = 0;
	public static int iCnt = 0;         // Generic counter
  public static int iWait;
  public static long iTime;
    
  /**
   * Main game loop: while this canvas is shown, sleeps to keep the designated
   * frame time and then updates the game with the measured frame time.
   */
  public void run() 
  {
  	 // The loop runs as long as mainThread still names this thread.
  	 Thread t = Thread.currentThread();
   while (this.mainThread==t) 
   {	
	  // While another Displayable is current the loop goes straight back to its test, so no sleep
	  // or update happens until this canvas is shown again.
	  if (Display.getDisplay (X.singleton).getCurrent() != this)
		continue;

	  // lRunTime is the time since the previous frame started, including that frame's sleep and
	  // update.
	  lRunTime=NOW()-lStartTime;
	  lStartTime=NOW();
	
	  // difference between the designated frame time and the last frame time
	  iDiff = iDesignatedTime - lRunTime;
	
	  // iTime accumulates the error against 25 ms: with iTime 10 and 10 ms of work the frame takes
	  // 20 ms, so iTime grows to 15; the next frame then takes 25 ms and iTime stays at 15. It
	  // never goes below 0.
	  iTime += iDiff;
       
		if (iTime < 0)
        {
		   iTime = 0;
        }
     
		// Interruptions and any other throwable from sleep are ignored.
		try {
		     Thread.sleep(iTime);
        }
   		catch (Throwable t2) {
	    }

		// update the game regardless of the sleep time
	   update((int) lRunTime);
	  Thread.yield ( );        
    }	
  }

  public int iFishGenerate=0;
  public boolean bGenerateFishes=false;
  public boolean bLeftOrRight=false;
  int iActualPosX,iActualPosY;
 /**
  * Advances per-mode logic once per frame; modes with their own branch return early, and the rest
  * fall through to a repaint at the end.
  */
 public void update(int delta)
{
   	if (WRONG_SIZE) return;
        
  switch  (mode)
  {
   case 1:
    // The logo waits until it is fully revealed, then counts modeDelay down by 30 per call: from
    // 2000 that takes 67 decrements to reach -10, and the next call switches to sound setup.
    if (iLogoXScan>=Resources.iBackgroundW)
    {
     if (modeDelay>0) modeDelay-=30;
     else mode=2;
    }
    Resources.updateParalax();
    repaintEx();
   return;
   case 11:
    // On the map only the scroll is updated before repainting.
    level.updateScroll();
    repaint();
   return;
   case 18:
   case 20:
   {
    // Every 8000 ms of accumulated frame time random fish flags are rolled and the timer keeps the
    // remainder.
    iFishGenerate+=delta;
    if (iFishGenerate>=8000)
    {
     bGenerateFishes=Common.getRandomUInt(100)>50;
     bLeftOrRight=Common.getRandomUInt(100)>50;
     iFishGenerate-=8000;
     if (bGenerateFishes && !Level.bInfinityLoop)    
     {            
      for (int i=0;i<10;i++)
      {
      }
     }
     Level.bInfinityLoop=Common.getRandomUInt(100)>50;            
    }      
    
    if (WholeGame.bPointerDragging)
    {
     // Tip of the shooter pointer: the player's base x minus the cosine table value times
     // (playerPointer + 1) * 12, shifted right by 8.
     int px=level.player.perlBaseXPx-((WholeGame.COS(level.player.playerAngle) * ((level.player.playerPointer+1) * 12)) >>8);
     // When the tip is within 2 pixels of the drag target the drag ends and a release at (0, 0) is
     // delivered.
     if ((px<=WholeGame.iDraggingX+2) && (px>=WholeGame.iDraggingX-2))
     {
      WholeGame.bPointerDragging=false;
      pointerReleased(0,0);
     }
    }
    
    level.update();
    // When the pending achievement delay runs out, the achievement detail screen opens.
    if (iAchievementDelay>0)
    {
     iAchievementDelay-=30;
     if (iAchievementDelay<=0)
     {
      setMode(24,false);
      iAchievementDelay=0;
     }
    }
   }
   break;

   case 25: // ls menu loading
    // Loading step, run once on the game thread: the logo image gets 100 by 100 fallback sizes
    // when missing so the logo timing still has a width; then the loading sprite, base resources,
    // level, particles and language screen are prepared, and the splash shows for 3000.
    Resources.imgBackground=Common.createImage("/l.png");
    if (Resources.imgBackground!=null)
    {
     Resources.iBackgroundW = Resources.imgBackground.getWidth();            
     Resources.iBackgroundH = Resources.imgBackground.getHeight();            
     
    }
    else
    {
     Resources.iBackgroundW = 100;            
     Resources.iBackgroundH = 100;            
     
    }
    Resources.loadLoadingSprite();
    Resources.loadInitialResources();
    level = new Level();
    particles = new Particles();
    particles.resetParticles();
    Resources.loadLangScreen();
    modeDelay = 3000;
    mode = 41;
    repaintEx();
   return;
   case 36:
    // The language screen keeps the paralax background moving.
    Resources.updateParalax();
    repaintEx();
   return;
   case 37:
   case 38:
    repaint();
   return;
   case 41: //language screen
   {
    // From 3000 the splash lasts about 100 updates before the language screen; a key press in
    // keyPressed_Menu can skip it sooner.
    if (modeDelay > 0) {
        modeDelay -= 30;
    } else {
        modeDelay = 2000;
        mode = 36;
    }
   }
   return;
   default:
   break;
 }
 // Every mode without its own early return gets a repaint here, which also drives the slide
 // animations run from paint.
 repaint();
}



	// --- Star reveal animation state ---
	private boolean napocitane = false; // Enables the star reveal sequence
	private boolean vykreslene = false; // True after stars drawn
	private int pocitadlo2 = 0;         // Counter: stars revealed one-by-one
	int pomdsp = 0;                     // Last vertical slide offset of the stats window
	/**
	 * Line height set by setMode(21) and setMode(23); used to place the score and stars on the
	 * results screen.
	 */
	int actualFontH;                    // Current font height (for layout calcs)

	// --- Text area dimensions ---
	int textWidth = 0;                  // Max text block width in pixels
	int textHeight = 0;                 // Max text block height in pixels
	
	/**
	 * Draws the current mode; most menu branches also call updateMenuAnimation, so slides and the
	 * resulting setMode calls advance at the repaint rate.
	 */
	public void paint( Graphics g)
	{
		
		// On a wrong screen size only the rotate icon is drawn, centred on black.
		if( WRONG_SIZE)
		{
			g.setColor(0);
			g.fillRect(0,0,getWidth(),getHeight());
			if( Resources.imgRotate != null)
				g.drawImage( Resources.imgRotate, ( (getWidth()-Resources.iRotateW)>>1) , ((getHeight()-Resources.iRotateH)>>1) ,0);
			return;
		}
		else
		{
			// can paint
			int h=getHeight();
			// Tracks the tallest height the canvas has reported.
			if( h>HEIGHT_REAL)
				HEIGHT_REAL=h;
		}
	
		// The loading mode gets a black screen.
		if( mode == 25)
		{
			g.setColor( 0);
			g.fillRect( 0, 0, GameDef._WIDTH, GameDef._HEIGHT);
		}
			
		// do we still need to load?
		if( bLoadingData)
		{
			// While loading, a four-frame spinner is drawn in the bottom-right corner; without its
			// sprite nothing is drawn.
			Sprite spr=Resources.sprLoading;
			if( spr==null)
			{
				bPaintComplete = true;
				return;
			}
			
			if( iLoadingOffs<3)
				iLoadingOffs++;
			else
				iLoadingOffs=0;
						
			spr.setFrame( iLoadingOffs);
			spr.setPosition( GameDef._WIDTH - 5 - Resources.sprLoadingWidth,
					GameDef._HEIGHT - 5 - Resources.sprLoadingHeight);
			g.setClip( 0, 0,  GameDef._WIDTH, GameDef._HEIGHT);
			spr.paint( g);
			
			bPaintComplete = true;
			Debug.trace( "paint() - out [loading]");
			return;
		}
		
		// A paint request arriving before the previous paint has completed draws nothing; the flag
		// is cleared here and set again at the end.
		if( ! bPaintComplete)
			return; 
		
		bPaintComplete = false;
		
		int paintX=0;

		switch( mode)
		{
			case 1:		// logo
				g.setColor( 0);
				g.fillRect( 0, 0, GameDef._WIDTH, GameDef._HEIGHT);
				Resources.paintParalax( g);
				if( Resources.imgBackground != null)
				{
					int iLeft = ( GameDef._WIDTH - Resources.imgBackground.getWidth()) >> 1;
					int iTop = ( GameDef._HEIGHT - Resources.imgBackground.getHeight()) >> 1;
					// The clip width follows iLogoXScan, so only the revealed part of the logo is
					// visible.
					g.setClip( iLeft - 5, iTop, iLogoXScan + 10, GameDef._HEIGHT);
					// wave the logo line by line
					for( int i = 0; i < Resources.imgBackground.getHeight(); i++)
					{
						// Each row is drawn one pixel high with a horizontal offset from the sine
						// of row * 2 + 4 * lRunCounter, which makes the logo wave.
						g.drawRegion( Resources.imgBackground, 0, i, Resources.imgBackground.getWidth(), 1, 0,
								iLeft + GameDef.barValue( WholeGame.SIN( i * 2 + 4L * lRunCounter), 255, 3), iTop + i, Graphics.TOP | Graphics.LEFT);
					}
					g.setClip( 0, 0, GameDef._WIDTH, GameDef._HEIGHT);
					// Every 10 pixels of reveal, bubbles are emitted along the scan edge every 13
					// rows.
					if( iLogoXScan % 10 == 0 && iLogoXScan < Resources.imgBackground.getWidth())
					{
						for( int i = 0; i < Resources.imgBackground.getHeight(); i += 13)
						{
							particles.createBubbles( iLeft + iLogoXScan, iTop + i + Common.getRandomInt( 2), 5);
						}
					}
					particles.paintParticles( g);
				}
				if( iLogoXScan < Resources.iBackgroundW)
					iLogoXScan += 5;
			break;

			case 2:		// Sound Setup
			{
				paintSoundSetup( g);
				updateMenuAnimation();
			}
			break;
			
			case 3:		// main menu
			{
				paintMainMenu(g);
				X.canvas.paintRightButton( g, 4);
				updateMenuAnimation();
			}
			break;
			
			case 4:		// profile
				{
					paintProfileMenu( g);
					updateMenuAnimation();
				}
				break;

			case 5:		// achievements
				// Achievements advance the animation before drawing, unlike most other screens.
				updateMenuAnimation();
				paintAchievements( g);
				break;

			case 6:			// Statistics
				paintStats( g);
				updateMenuAnimation();
				X.canvas.paintLeftButton( g, 2);
				break;

			case 7:		// instructions
				paintInstructions( g);
				updateMenuAnimation();
				break;

			case 8:			// Options
				paintOptions( g);
				updateMenuAnimation();
				break;

			case 9:
				paintOptions( g);
				updateMenuAnimation();
				break;

			case 10:
			case 26:
			case 27:		// Ranking Scoreboard
				{
					scorePosting.paintX( g);
					updateMenuAnimation();
				}
				break;

			case 11:
			case 12:
			case 13:
			{
				level.paint( g);
			}
			break;

		// Intro windows: the level is drawn behind a text window that slides in with the elastic
		// step, plus a picture for levels that introduce a feature.
		case 14:
		case 16:
		case 29:
		case 39:
		{
			level.paint( g);
			
			g.setClip( 0, 0,  GameDef._WIDTH, GameDef._HEIGHT);
			paintBombNumbers( g, 0);
			
			g.setClip( 0, 0, GameDef._WIDTH, GameDef._HEIGHT);
		  // paint the move-in level text-window
		  int h = Resources.sprWindow.getHeight();

		  paintX = 0;
		  // paintX is the horizontal slide offset of the window while animating.
		  if( menuState != 0)
		  {
			  paintX = GameDef._WIDTH - hintLeft - GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, GameDef._WIDTH - hintLeft);
		  }

		  g.setColor( 0xE8E4D2);
		  
		  // Feature intros put the window at the bottom with room for the picture; otherwise short
		  // texts get a taller minimum window: with a 40-pixel window tile and 10 pixels of text,
		  // 50 < 60, so the window is 60 + 10 pixels high.
		  if (isFeature) {
			  paintGuiTable( g, paintX+ Resources.iWindowW/4, GameDef._HEIGHT - textHeight -  Resources.sprPerls.getHeight()*5, textWidth + Resources.iWindowW/2, textHeight + Resources.sprPerls.getHeight()*5, 5);
		  } else {
			  if (txt.availableTextOnPage + Resources.iWindowH < (Resources.iWindowH*3)/2) 
			  {
				  paintGuiTable( g, paintX+ Resources.iWindowW/4, textPossitionY - (Resources.iWindowH*3)/4, textWidth + Resources.iWindowW/2, Resources.iWindowH*3/2 + txt.availableTextOnPage, 5);
			  } else {
				  paintGuiTable( g, paintX+ Resources.iWindowW/4, textPossitionY - (Resources.iWindowH)/2, textWidth + Resources.iWindowW/2, Resources.iWindowH + txt.availableTextOnPage, 5);
			  }
		  }
		  
		  // The feature picture depends on the level number; the electric frame counter animates
		  // some of them.
		  String featureText = X.texts.getHashedString("NEW_FEATURE");
		 if (level.getActualLevelNum() == 1) {
			  Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  Resources.sprPerls.getHeight()*4, g, 0);
			  Resources.sprChange.setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprChangeWidth/2), GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
			  Resources.sprChange.setFrame(0);
			  Resources.sprChange.paint(g);
			  // The two pearls swap frames when the electric counter passes 20, so they appear to
			  // alternate.
			  if (Perls.iElectricFrame < 20) {
    			  Resources.sprPerls.setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2)-Resources.sprPerlsWidth*2, GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
    			  Resources.sprPerls.setFrame(0);
    			  Resources.sprPerls.paint(g);
    			  Resources.sprPerls.setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2)+Resources.sprPerlsWidth*2, GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
    			  Resources.sprPerls.setFrame(1);
    			  Resources.sprPerls.paint(g);
			  } else {
    			  Resources.sprPerls.setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2)-Resources.sprPerlsWidth*2, GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
    			  Resources.sprPerls.setFrame(1);
    			  Resources.sprPerls.paint(g);
    			  Resources.sprPerls.setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2)+Resources.sprPerlsWidth*2, GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
    			  Resources.sprPerls.setFrame(0);
    			  Resources.sprPerls.paint(g);
			  }
		 } else if (level.getActualLevelNum() == 3) {
			  Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  Resources.sprPerls.getHeight()*4, g, 0);
			  Resources.sprPerls.setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2), GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
			  Resources.sprPerls.setFrame(9);
			  Resources.sprPerls.paint(g);
		 } else if (level.getActualLevelNum() == 5) {
			 Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  Resources.sprPerls.getHeight()*4, g, 0);
			 Resources.sprPerls.setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2), GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
			 Resources.sprPerls.setFrame(11);
			 Resources.sprPerls.paint(g);
		} else if (level.getActualLevelNum() == 10) {
			int x_pos = paintX+GameDef._WIDTH/2 - Resources.sprPerlsWidth/2;
			int y_pos = GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2;
			Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  Resources.sprPerls.getHeight()*4, g, 0);
			Resources.sprPerls.setPosition(x_pos, y_pos);
			Resources.sprPerls.setFrame(0);
			Resources.sprPerls.paint(g);
			Resources.sprPtr.setPosition(x_pos, y_pos);
			Resources.sprPtr.setFrame(0);
			Resources.sprPtr.paint(g);
		} else if (level.getActualLevelNum() == 12) {
			g.setClip( 0, 0,  GameDef._WIDTH, GameDef._HEIGHT);
			int x_pos = paintX+GameDef._WIDTH/2 - Resources.sprPerlsWidth/2;
			int y_pos = GameDef._HEIGHT - textHeight - Resources.sprGlass.getHeight()*2;
			Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  Resources.sprGlass.getHeight()*4, g, 0);
			Resources.sprGlass.setPosition(x_pos, y_pos);
			Resources.sprGlass.setFrame(2);
			Resources.sprGlass.paint(g);
		} else if (level.getActualLevelNum() == 15) {
			g.setClip( 0, 0,  GameDef._WIDTH, GameDef._HEIGHT);
			Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  Resources.sprPerls.getHeight()*4, g, 0);
			Resources.sprRybka.setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprRybkaWidth/2), GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
			Resources.sprRybka.setFrame(0);
			Resources.sprRybka.paint(g);
		} else if (level.getActualLevelNum() == 20) {
				Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  Resources.sprPerls.getHeight()*4, g, 0);
				Resources.sprPerls.setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2), GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
				Resources.sprPerls.setFrame(14);
				Resources.sprPerls.paint(g);
		} else if (level.getActualLevelNum() == 22) {
			Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  Resources.sprPerls.getHeight()*4, g, 0);
			Resources.sprPerls.setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2), GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
			Resources.sprPerls.setFrame(0);
			Resources.sprPerls.paint(g);
			Resources.sprSwitch.setPosition((paintX+GameDef._WIDTH/2  - (Resources.sprPerlsWidth/2))+ Resources.sprPerlsWidth/6, (GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2)+Resources.sprPerls.getHeight()/6);
			// The switch sprite changes frame at electric counts 0, 13 and 27 and keeps the last
			// frame in between.
			if (Perls.iElectricFrame == 0) {
				Resources.sprSwitch.setFrame(0);
			} 
			if (Perls.iElectricFrame == 13) {
				Resources.sprSwitch.setFrame(1);
			} 
			if (Perls.iElectricFrame == 27) {
				Resources.sprSwitch.setFrame(2);
			}
			Resources.sprSwitch.paint(g);
		} else if (level.getActualLevelNum() == 25) {
			Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  Resources.sprPerls.getHeight()*4, g, 0);
			Resources.sprFishRed.setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprFishRed.getWidth()/2), GameDef._HEIGHT - textHeight - Resources.sprPerls.getHeight()*2);
			Resources.sprFishRed.setFrame(0);
			Resources.sprFishRed.paint(g);
		} else if (level.getActualLevelNum() == 30) {
			Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  Resources.sprPerls.getHeight()*4, g, 0);
			Resources.sprPerls.setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2), GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
			Resources.sprPerls.setFrame(15);
			Resources.sprPerls.paint(g);
		} else if (level.getActualLevelNum() == 35) {
			Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  Resources.sprKalenie.getHeight()*4, g, 0);
			Resources.sprPerls.setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2), GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
			Resources.sprPerls.setFrame(3);
			Resources.sprPerls.paint(g);
			Resources.sprKalenie.setPosition((paintX+GameDef._WIDTH/2  - (Resources.sprPerlsWidth/2)), (GameDef._HEIGHT - textHeight - Resources.sprKalenie.getHeight()*2));
			// The sprite steps through five frames at electric counts 0, 6, 13, 20 and 27.
			if (Perls.iElectricFrame == 0) {
				Resources.sprKalenie.setFrame(0);
			} 
			if (Perls.iElectricFrame == 6) {
				Resources.sprKalenie.setFrame(1);
			}
			if (Perls.iElectricFrame == 13) {
				Resources.sprKalenie.setFrame(2);
			} 
			if (Perls.iElectricFrame == 20) {
				Resources.sprKalenie.setFrame(3);
			} 
			if (Perls.iElectricFrame == 27) {
				Resources.sprKalenie.setFrame(4);
			}
			Resources.sprKalenie.paint(g);
		} else if (level.getActualLevelNum() == 36) {
			Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  Resources.sprClean.getHeight()*4, g, 0);
			Resources.sprClean.setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2), GameDef._HEIGHT - textHeight - Resources.sprClean.getHeight()*2);
			Resources.sprClean.setFrame(0);
			Resources.sprClean.paint(g);
		} else if (level.getActualLevelNum() == 40) {
			Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  Resources.sprPiercing.getHeight()*4, g, 0);
			Resources.sprPiercing.setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2), GameDef._HEIGHT - textHeight - Resources.sprPiercing.getHeight()*2);
			Resources.sprPiercing.setFrame(1);
			Resources.sprPiercing.paint(g);
		} else if (level.getActualLevelNum() == 42) {
			Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  Resources.sprLightSmall.getHeight()*4, g, 0);
			Resources.sprLightSmall.setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprLightSmall.getWidth()/2), GameDef._HEIGHT - textHeight - Resources.sprLightSmall.getHeight()*2);
			Resources.sprLightSmall.setFrame(0);
			Resources.sprLightSmall.paint(g);
		} else if (level.getActualLevelNum() == 45) {
			Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  Resources.sprMeduza.getHeight()*4, g, 0);
			Resources.sprMeduza.setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprMeduza.getWidth()*3/4), GameDef._HEIGHT - textHeight - Resources.sprMeduza.getHeight()*2);
			Resources.sprMeduza.setFrame(1);
			Resources.sprMeduza.paint(g);
		} else if (level.getActualLevelNum() == 4  ||
				level.getActualLevelNum() == 9 ||
				level.getActualLevelNum() == 14  ||
				level.getActualLevelNum() == 19 || 
				level.getActualLevelNum() == 24 ||
				level.getActualLevelNum() == 25 ||
				level.getActualLevelNum() == 26 ||
				level.getActualLevelNum() == 27 ||
				level.getActualLevelNum() == 29 ||
				level.getActualLevelNum() == 34 ||
				level.getActualLevelNum() == 39) {
			
			} 	else {
				 // Levels outside both lists clear the feature and bonus flags; levels in the
				 // bonus list keep them.
				 isFeature = false;	
				 isBonus = false;
			}

		  g.setClip( 0, 0,  GameDef._WIDTH, GameDef._HEIGHT);
		    
		  // Paging arrows and the text are drawn only once the window has settled.
		  if( menuState==0)
		  {
			  int w=Resources.sprBtnMenu.getWidth();
			   
				// arrows
				if( hintPages>1 )
				{
					Sprite spr=Resources.sprArrowsUp;
					
					// direction up
					if( hintPage>0)
					{
						spr.setFrame( 0);
						spr.setPosition( GameDef._WIDTH -  spr.getWidth(),  GameDef._HEIGHT >> 1);
						spr.paint( g);
					}
					
					// direction down
					if( hintPage < hintPages - 1)
					{
						spr.setFrame( 1);
						spr.setPosition( GameDef._WIDTH -  spr.getWidth(),  GameDef._HEIGHT >> 1);
						spr.paint( g);
					}
				}
				
				g.setColor( 0xFFFFFF);
			
				int firstryida=hintPage * hintLinesOnPage;
				
				g.setClip( 0, 0, GameDef._WIDTH, GameDef._HEIGHT);
				
		        System.out.println(textPossitionY);
		        
		       // Draws the prepared intro text at the position chosen by setMode.
		       txt.drawText(g, textPossitionY );
		  }
		
		  // Advances the intro slide; for modes 15 and 17 the slide-out set by setMode ends in
		  // gameplay.
		  updateMenuAnimation(); 
		}
		break;

		case 15:
		case 17:
		{
			// The level stays visible while the intro window slides away and the slide-out leads
			// on to gameplay.
			level.paint( g);
			GameDef.barValue( menuAnimOffs, iarrElasticMovement.length - 1, 6);
			int quarter = iarrElasticMovement.length / 4;
			g.setClip( 0, 0,  GameDef._WIDTH, GameDef._HEIGHT);
			int frm = 0;
			if( menuAnimOffs <= iarrElasticMovement.length - 3 * quarter)
			{
				horseState = 5;
				frm = Math.abs( GameDef.barValue( menuAnimOffs, iarrElasticMovement.length - 3 * quarter, 5) - 3);
				if( frm > 2)
					frm = 2;
			}
			updateMenuAnimation();
		}
		break;

	    case 18:
	    case 20:
				// Gameplay resets every results-screen counter and flag each frame, so the next
				// level-results screen starts its sequence from scratch.
				level.paint( g);
				// reset the level-complete counters
				napocitane = false;
				vykreslene = false;
				skiped = false;
				isBonus = false;
				isFeature = false;
				pocitadlo2 = 0;
				scoreN = 0;
				pocitadlo = 0;
				horseState = 0;
		        g.setClip( 0, 0,  GameDef._WIDTH, GameDef._HEIGHT);
				paintBombNumbers( g, 0);
				Resources.paintPause( g);
	    break;
		
		case 19:		// arcade over
			paintMenuBackground( g);
			paintArcadeOver( g);
			paintRightButton( g, 0);
			updateMenuAnimation();
		break;

		case 21:
		{
			// Fire during the results screen skips straight to the final display.
			if( key_fire)
				skiped = true;

			if( skiped)
			{
				skiped = true;
				paintMenuBackground( g);
				updateMenuAnimation();
				paintStats( g);
				updateMenuAnimation();
				napocitane = true;
				stringBuffer.setLength( 0);
				stringBuffer.append( level.player.iScore);
				Texts.drawChain( g, stringBuffer.toString(), (GameDef._WIDTH-stringBuffer.toString().length()*(Resources.iYellowFontW/11))/2,
						GameDef._HEIGHT - hintHeight - actualFontH / 2 - Resources.iAwardH - Resources.iYellowFontH * 3 / 2 + pomdsp);
			}

			if( !skiped)
			{
				// Timeline: frames 11 to 39 show the caption, after 45 the background, after 50
				// the stats, after 70 the counting score.
				pocitadlo++;
				// "level completed" caption in the selected language
				if( pocitadlo < 40 && pocitadlo > 10)
				{
					// The caption sprite is chosen by selectedLang, in the same order as the
					// language grid.
					if( selectedLang == 0)
					{
						Sprite spr = Resources.sprLevelCompletedEN;
						spr.setPosition( GameDef._WIDTH / 2 - Resources.sprLevelCompletedEN.getWidth() / 2, GameDef._HEIGHT / 3);
						spr.setFrame( 0);
						spr.paint( g);
					}
					else if( selectedLang == 1)
					{
						Sprite spr = Resources.sprLevelCompletedDE;
						spr.setPosition( GameDef._WIDTH / 2 - Resources.sprLevelCompletedDE.getWidth() / 2, GameDef._HEIGHT / 3);
						spr.setFrame( 0);
						spr.paint( g);
					}
					else if( selectedLang == 2)
					{
						Sprite spr = Resources.sprLevelCompletedES;
						spr.setPosition( GameDef._WIDTH / 2 - Resources.sprLevelCompletedES.getWidth() / 2, GameDef._HEIGHT / 3);
						spr.setFrame( 0);
						spr.paint( g);
					}
					else if( selectedLang == 3)
					{
						Sprite spr = Resources.sprLevelCompletedFR;
						spr.setPosition( GameDef._WIDTH / 2 - Resources.sprLevelCompletedFR.getWidth() / 2, GameDef._HEIGHT / 3);
						spr.setFrame( 0);
						spr.paint( g);
					}
					else if( selectedLang == 4)
					{
						Sprite spr = Resources.sprLevelCompletedPT;
						spr.setPosition( GameDef._WIDTH / 2 - Resources.sprLevelCompletedPT.getWidth() / 2, GameDef._HEIGHT / 3);
						spr.setFrame( 0);
						spr.paint( g);
					}
					else if( selectedLang == 5)
					{
						Sprite spr = Resources.sprLevelCompletedIT;
						spr.setPosition( GameDef._WIDTH / 2 - Resources.sprLevelCompletedIT.getWidth() / 2, GameDef._HEIGHT / 3);
						spr.setFrame( 0);
						spr.paint( g);
					}
				}

				if( pocitadlo > 45)
				{
					paintMenuBackground( g);
					updateMenuAnimation();
					if( pocitadlo > 50)
						paintStats( g);
					if( pocitadlo > 70)
						updateMenuAnimation();
					if( pocitadlo > 70)
					{
						// count the score up in steps
						stringBuffer.setLength( 0);
						// Steps shrink as the score is approached: 1000 while 10000 or more
						// remain, 100 while 1000 or more remain, 10 while more than 9 remain, then
						// the exact score. For 12345 the counter goes 3000, then 11400, then
						// 12340, then shows 12345.
						if( scoreN < level.player.iScore)
						{
							if( level.player.iScore - scoreN >= 10000)
								stringBuffer.append( scoreN += 1000);
							else if( level.player.iScore - scoreN >= 1000 && level.player.iScore - scoreN < 10000)
								stringBuffer.append( scoreN += 100);
							else if( level.player.iScore - scoreN > 9 && level.player.iScore - scoreN < 1000)
								stringBuffer.append( scoreN += 10);
							else
								stringBuffer.append( level.player.iScore);
						}
						else
							stringBuffer.append( level.player.iScore);

						// Undoing the increment made at the top holds the counter at 71 while the
						// score counts.
						pocitadlo--;
						Texts.drawChain( g, stringBuffer.toString(), (GameDef._WIDTH-stringBuffer.toString().length()*(Resources.iYellowFontW/11))/2,
								GameDef._HEIGHT - hintHeight - actualFontH / 2 - Resources.iAwardH - Resources.iYellowFontH * 3 / 2 + pomdsp);
					}
				}

				// Within 9 points of the score the count is done, which lets paintStats start
				// revealing the stars.
				if( level.player.iScore - scoreN <= 9)
					napocitane = true;
			}
			else
				skiped = true;

			paintLeftButton( g, 0);
			// The right button is hidden on the final level of a finished story, matching the key
			// handler.
			if( level.bStoryCompleted && level.perls.iLevelNum >= 49)
				break;
			paintRightButton( g, 2);
		}
		break;

			case 22:
			{
				paintMenuBackground( g);

				paintFailedTextWindow( g);
                                
				paintLeftButton( g, 5);
				paintRightButton( g, 0);
				updateMenuAnimation();
			}
			break;

			case 23:
				paintMenuBackground( g);
				paintSimpleText( g, Resources.sprBtnMenu);
				X.canvas.paintLeftButton( g, 0);
				paintRightButton( g, 1);
				updateMenuAnimation();
			break;

			case 24:		// achievement detail
				updateMenuAnimation();
				paintAchievementDetail( g);
				paintLeftButton( g, 0);
			break;
		
		case 28:	
		case 32:	
			paintNewCont(g);
			updateMenuAnimation();
		break;
		
		case 30:
		{
			// Ending: the ring, ribbon and running score are drawn, then the trophies spiral into
			// the ring.
			int x = GameDef._WIDTH / 2;

			paintEndingScene(g);			

			int y = ( Resources.imgEndingRing.getHeight() >> 1) + 2;
			
			g.setClip( 0, 0,  GameDef._WIDTH, GameDef._HEIGHT);
			
			// draw ring
			g.drawImage( Resources.imgEndingRing, x - (Resources.imgEndingRing.getWidth() / 2), y, 0);

			// draw ribbon
			g.drawImage( Resources.imgEndingRibbon, x - (Resources.imgEndingRibbon.getWidth() / 2), (Resources.imgEnding.getHeight() * 4 / 5), 0);
			
			// draw score on ribbon
			stringBuffer.setLength( 0);
			stringBuffer.append( iEndingScore);
			Texts.drawChain( g, stringBuffer.toString(),(GameDef._WIDTH-stringBuffer.toString().length()*(Resources.iYellowFontW/11))/2, (Resources.imgEnding.getHeight() * 4 / 5) + (Resources.imgEndingRibbon.getHeight() * 6 / 7 - Resources.iYellowFontH));

			// draw trophies
			g.setClip( 0, 0,  GameDef._WIDTH, GameDef._HEIGHT);

			int iMaxObj = 12;
			int iStep = 360 / iMaxObj;
			// Rotation angle 0..356 in steps of 4, repeating every 90 frames of lRunCounter.
			int iRadius, iAngle = ((int)(lRunCounter % 90)) * 4;
			int iInc, cnt = 0;

			Sprite spr = Resources.sprTrophies;
			
			// Trophies are spaced 30 degrees apart; locked or finished ones are skipped but still
			// advance the angle.
			for( int i = 0 ; i < iMaxObj; i++)
			{
				if( iaRadiusTrophies[ i] <= 0)
				{
					iAngle += iStep;
					continue;
				}	// if

				iRadius = iaRadiusTrophies[ i];
				// The drawn radius is capped at 75, so a trophy starting at 155 waits on the rim
				// for 40 frames before it moves inward.
				if( iRadius > 75)
					iRadius = 75;
				
				paintX = x + ( (WholeGame.COS( iAngle) * iRadius) >> 8);
				int paintY = y + ( Resources.imgEndingRing.getHeight() / 2) + ( (WholeGame.SIN( iAngle) * iRadius) >> 8);

				spr.setPosition( paintX - Resources.sprTrophiesWidth / 2, paintY - Resources.sprTrophiesHeight / 2);
				spr.setFrame( i);
				spr.paint( g);

				iAngle += iStep;
				
				// When a trophy reaches the centre its score is added, a score label floats up and
				// two star explosions are spawned.
				iaRadiusTrophies[ i] -= 2;
				
				if( iaRadiusTrophies[ i] <= 0)
				{
					// create score and particles
					iInc = level.getTrophyScore( i);
					iEndingScore += iInc;
					createScoreLabel( x + 10 * Common.getRandomInt( 2), y + ( Resources.imgEndingRing.getHeight() / 2), iInc);
					particles.createExplosion( x + Common.getRandomInt( 2), y + ( Resources.imgEndingRing.getHeight() / 2) + Common.getRandomInt( 2), Resources.sprStars);
					particles.createExplosion( x + Common.getRandomInt( 2), y + ( Resources.imgEndingRing.getHeight() / 2) + Common.getRandomInt( 2), Resources.sprStars);
				}	// if(
				
				cnt++;
			}
			
			particles.paintParticles( g);
			paintScoreLabels( g);

			// cnt counts trophies still drawn this frame; the screen animation advances only once
			// at most one remains.
			if( cnt <= 1)
			{
				updateMenuAnimation();
			}

			paintLeftButton( g, 0);
		}
		break;

		case 31:
		{		
			paintMenuBackground( g);
			paintTextWindow( g);
			updateMenuAnimation();
			
			paintLeftButton( g, 0);
		}
		break;

		case 33:		// about
			paintAbout( g);
			updateMenuAnimation();
		break;

		case 34:		// credits
			paintCredits( g);
			updateMenuAnimation();
		break;

		case 35:
			g.setColor( 0xFFFF00);
			g.fillRect( 0, 0, GameDef._WIDTH, GameDef._HEIGHT);
		break;

		case 36:		// language selection
			paintLangSelection( g);
		break;
			
		case 37:
			paintSelectArcade( g);
			updateMenuAnimation();
			break;
			
		case 38:
		{
				paintPlaySubmenu( g);
				updateMenuAnimation();
				// The play menu has a black strip 30 pixels high at the top for the centred text
				// prepared in txt.
				g.setColor( 0x000000);
				g.fillRect( 0,0,GameDef._WIDTH, 30);
				g.setColor( 0xffffff);
				txt.drawCenteredText( g, 0);
		}
		break;

			case 41:		// splash
				Resources.sprSplash.setFrame(0);
				Resources.sprSplash.setPosition(0, 0);
				Resources.sprSplash.paint(g);						
			break;
			
		default:
			break;
		}
		
		// Marks this paint as finished so the next request is drawn.
		bPaintComplete = true;
	}


	// Per-item step index into iarrElasticMovement (-1 when finished).
	public static int[] iMenuElastic = new int[10];
	public static int iItmNb = 0;       // Number of animated menu items
	public static int iTriger = 1;      // Number of items whose slide-in has started
	/**
	 * True selects the per-item staggered slide driven by iMenuElastic; false the whole-screen
	 * slide driven by menuAnimOffs.
	 */
	public static boolean bMenuAnimation = false;
    /**
     * Vertical offset that centres a line of the bitmap font within a button.
     */
    public static int iTextPosY = 0;
	/**
	 * Two copies of the strip are drawn one above the other and scrolled up by scrollStep per
	 * call, wrapping after one strip height so the loop has no gap.
	 */
	static void paintBubblesBackround(Graphics g, int scrollStep) {
				g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
				// Draw bubles animation
				 Sprite spr = Resources.sprBckrBubbles;
				spr.setFrame(0);
				 spr.setPosition(0, ypos);
				spr.paint(g);
				spr.setFrame(0);
				spr.setPosition(0, ypos + spr.getHeight());
				spr.paint(g);
				 ypos -= scrollStep;
				if(ypos <= -spr.getHeight()) {
					ypos = 0;
				}
				if(ypos <= -Resources.sprBckrBubbles.getHeight()) {
					ypos = 0;
				}
   }
    static int             ypos2=0;
	/**
	 * Second bubbles layer with its own offset; paintMenuBackground scrolls it at 1 pixel per call
	 * against 4 for the first, giving depth.
	 */
	static void paintBubblesBackround2(Graphics g, int scrollStep) {
				g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
				// Draw bubles animation
				 Sprite spr = Resources.sprBckrBubbles2;
				spr.setFrame(0);
				 spr.setPosition(0, ypos2);
				spr.paint(g);
				spr.setFrame(0);
				spr.setPosition(0, ypos2 + spr.getHeight());
				spr.paint(g);
				 ypos2 -= scrollStep;
				if(ypos2 <= -spr.getHeight()) {
					ypos2 = 0;
				}
				if(ypos2 <= -Resources.sprBckrBubbles.getHeight()) {
					ypos2 = 0;
				}
   }
    int iSpaceW = 10;
    int iSpaceH = 10;

    /**
     * Draws six flags in a grid of 3 rows and 2 columns at thirds of the screen, then three
     * bubbles circling the selected flag.
     */
    public void paintLangSelection(Graphics g) {
         // On 128-pixel-wide screens the vertical spacing field is set to 2.
         if(GameDef._WIDTH == 128)
            iSpaceH = 2;

      	g.setColor(0x000000);
    	g.fillRect(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
         Resources.paintParalax(g);
    	 
         // Flags positions and selections
		 int iStartPosX = GameDef._WIDTH / 3 - Resources.iLangW / 2;
		 int iStartPosY = GameDef._HEIGHT / 6 - Resources.iLangH / 2;
		 iActualPosX = iStartPosX;
		 iActualPosY = iStartPosY;
         
         for(int i = 0; i < 3; ++i) {
            iActualPosX = iStartPosX;
            for(int j = 0; j < 2; ++j) {
                if(i * 2 + j < 6) {
                   Resources.sprLanguage.setFrame(i * 2 + j);
                   Resources.sprLanguage.setPosition(iActualPosX, iActualPosY);
                   Resources.sprLanguage.paint(g);
                }
                iActualPosX += GameDef._WIDTH / 3;
            }
            iActualPosY += GameDef._HEIGHT / 3;
         }
         //Draw bubbles here
         int flagRadius = 0;
         int iDiffXY = 0;
         // Orbit radius and centre offset per supported screen width; other widths leave both 0,
         // so the bubbles then sit at one point.
         if(GameDef._WIDTH == 240) {
              flagRadius = 10;
              iDiffXY = 8;
         }
         else if(GameDef._WIDTH == 176) {
              flagRadius = 8;
              iDiffXY = 2;
         }
         else if(GameDef._WIDTH == 128) {
              flagRadius = 6;
              iDiffXY = 1;
         }
         else if(GameDef._WIDTH == 220) {
              flagRadius = 7;
              iDiffXY = 1;
         }
         else if(GameDef._WIDTH == 320) {
              flagRadius = 8;
              iDiffXY = 6;
         }
         else if(GameDef._WIDTH == 360) {
              flagRadius = 16;
              iDiffXY = 10;
         }
         else if(GameDef._WIDTH == 480) {
              flagRadius = 12;
              iDiffXY = 10;
         }
    
         int xx, yy;
         // Centre of the selected flag: the first flag's centre minus the offset, plus one third
         // of the screen per column or row.
         int iMidX = iStartPosX + (Resources.iLangW >> 1) - iDiffXY + languageSelectedX * (GameDef._WIDTH / 3);
         int iMidY = iStartPosY + (Resources.iLangH >> 1) - iDiffXY + languageSelectedY * (GameDef._HEIGHT / 3);
         //Point in angle selection
         selectAngle += 5;
         if(selectAngle >= 360) {
            selectAngle = 0;
         }
        
         for(int i = 0; i < 3; ++i) {
            // The three bubbles trail each other by 15 degrees.
            xx = iMidX + getArcX(selectAngle + i * 15, flagRadius) + (Resources.sprBubblesWidth >> 1);
            yy = iMidY + getArcY(selectAngle + i * 15, flagRadius) + (Resources.sprBubblesHeight >> 1);
			Resources.sprBubbles.setFrame(i);
			Resources.sprBubbles.setPosition(xx, yy);
			Resources.sprBubbles.paint(g);
         }
	}
    
    /**
     * Table cosine times radius, shifted right by 6.
     */
    public int getArcX(int angle, int r) {
		return COS(angle) * r >> 6;
    }

    public int getArcY(int angle, int r) {
		return SIN(angle) * r >> 6;
    }
    
    static int SIN(long angle) {
		// Normalises to 0..359 before indexing the table, so -30 becomes 330.
		angle %= 360;
		if (angle < 0) {
			angle = 360 + angle;
		}
		return Common.SIN_TABLE[(int) angle];
    }
    
    static int COS(long angle) {
		// Cosine is taken as the sine 90 degrees later, so COS(0) reads SIN(90).
		angle += 90;
		return SIN(angle);
    }
    
    void checkTutorial(int iLvl) {
          // Level 0 first shows the tutorial text (mode 39); every other level slides straight on
          // to the level start (mode 15).
          if(iLvl == 0) {
             X.texts.loadTextFromRes("INSTRUCTION_1", sbTexts);
             callMode(39);
          }
          else
             callMode(15);
    }
    
    
	int                iHorseFrame = 0;
	int                iHorsePosY;

	final void paintBombNumbers(Graphics g, int frm)  {

		// Nothing is drawn until the seahorse figure is unlocked; iHorseFrame cycles through
		// 0..29.
		if(Level.unlockedFigures[Level.SEAHORSE] == 0)
			return;
		if(++iHorseFrame > 29)
			iHorseFrame = 0;
        int iOneDigitDspX = 0;
        int iTwoDigitsDspX = 0;
        int iChainDspY = 0;
        iOneDigitDspX = 28;
        iTwoDigitsDspX = 25;
        // One- and two-digit chain counts use different x offsets so the number stays centred on
        // the bottom bar.
        if(level.perls.getChainCntInt() < 10)
             Texts.drawChain(g, level.perls.getChainCnt(), ((Resources.sprDolnyBar.getWidth() * 2) / 3 - Resources.iYellowFontW / 4 + 5) + iOneDigitDspX, GameDef._HEIGHT - ((Resources.sprDolnyBar.getHeight() * 2) / 3) + iChainDspY);
        else
             Texts.drawChain(g, level.perls.getChainCnt(), ((Resources.sprDolnyBar.getWidth() * 2) / 3 - (Resources.iYellowFontW / 4 + 5) + ((Resources.iYellowFontW / 22 + 4) / 2)) + iTwoDigitsDspX, GameDef._HEIGHT - ((Resources.sprDolnyBar.getHeight() * 2) / 3) + iChainDspY);
	}

	final void calculateMenuVars(Graphics g) {
        // Runs once: menuTextHeight stays 0 only until the first call fills it.
        if(menuTextHeight == 0) {
            Texts.setFontSize(GameDef.FONT_MENU);
            menuTextHeight = Texts.iFontHeight;
            menuRectHeight = menuTextHeight + Resources.sprBtnMenu.getHeight();
            if (menuRectHeight <= Resources.sprBtnMenu.getHeight())
               menuRectHeight = Resources.sprBtnMenu.getHeight();
            menuXPos = GameDef._WIDTH / 8;
            menuWidth = GameDef._WIDTH - 2 * menuXPos;
            menuTextDspy = menuRectHeight - ((menuRectHeight - fontGraphic.iHeight) >> 1);
            // Trophy columns are the screen width minus half a button width, divided by the trophy
            // width.
            iAchievementCntX = (GameDef._WIDTH - (Resources.sprBtnMenu.getWidth() / 2)) / Resources.sprTrophiesWidth;   
            // 12 trophies in total
            iAchievementCntY = (12 / iAchievementCntX) + ((12 % iAchievementCntX > 0) ? 1 : 0);
            iAchievementsWidth = iAchievementCntX * Resources.sprTrophiesWidth + (Resources.sprBtnMenu.getWidth() / 2);
         
            Texts.setFontSize(GameDef.FONT_BUTTON);
            buttonTextHeight = Texts.iFontHeight;
            buttonRectHeight = buttonTextHeight + 2 * Resources.sprBtnMenu.getHeight();
            buttonTextDspy = fontGraphic.iHeight + ((buttonRectHeight - fontGraphic.iHeight) >> 1);
        }
	}

	/**
	 * Draws a window from the nine frames of sprWindow: corners 0, 2, 6 and 8, edges 1, 3, 5 and
	 * 7, and the tiled centre 4.
	 */
	final void paintGuiTable(Graphics g, int x, int y, int w, int h, int iColor)  {
		Sprite spr = Resources.sprWindow;
		int sw = spr.getWidth();
		int sh = spr.getHeight();
		
		int xc = GameDef._WIDTH + x - sw;
		int yc = GameDef._HEIGHT - y - sh;
		int modx = xc - sw;
		int mody = yc - sh;
		
		// The centre is tiled over a grid sized from the screen and clipped to the inside of the
		// window.
		g.setClip(x + sw - 3, y, w - 2 * sw + 7, h);
		for (int i = 1; i <= modx / sw + 1; ++i) {
			for (int j = 1; j <= mody / sh + 1; ++j) {
				spr.setFrame(4);
				spr.setPosition(x + sw * i, y + sw * j);
				spr.paint(g);
			}
		}
		
		// Top and bottom edges are tiled between the corners.
		for (int xx = x + sw; xx <= x + w - sw; xx += sw) {

			spr.setFrame(1);
			spr.setPosition(xx, y);
			spr.paint(g);
			spr.setFrame(7);
			spr.setPosition(xx, y + h - sh);
			spr.paint(g);
		}
		
		// Side edges are tiled with a clip that keeps them off the corners.
		g.setClip(x, y + sh, w, h - 2 * sh);		
		for (int yy = y + sh; yy <= y + h - sh; yy += sh) {

			spr.setFrame(3);
			spr.setPosition(x, yy);
			spr.paint(g);
			spr.setFrame(5);
			spr.setPosition(x + w - sw, yy);
			spr.paint(g);
		}
	  
		// Corners are drawn last, over the edge tiles.
		g.setClip(x, y, w, h);	
		spr.setFrame(0);
		spr.setPosition(x, y);
		spr.paint(g);
		spr.setFrame(2);
		spr.setPosition(x + w - sw, y);
		spr.paint(g);
		spr.setFrame(0);
		spr.setPosition(x, y);
		spr.paint(g);
		spr.setFrame(6);
		spr.setPosition(x, y + h - sh);
		spr.paint(g);
		spr.setFrame(8);
		spr.setPosition(x + w - sw, y + h - sh);
		spr.paint(g);
	}

	final void paintFailTable(Graphics g, int x, int y, int w, int h, int iColor)  {
		Sprite spr = Resources.sprFailWindow;
		int sw = spr.getWidth();
		int sh = spr.getHeight();
		
		// On 360-pixel-wide screens in arcade over, a fixed 3 by 3 tile block is centred
		// horizontally instead of tiling to the given width.
		if(GameDef._WIDTH == 360 && mode == 19) {
			g.setClip(x, y, w, h);	
			x = (GameDef._WIDTH - (spr.getWidth() * 3))/2;
			spr.setFrame(0);
			spr.setPosition(x, y);
			spr.paint(g);
			spr.setFrame(1);
			spr.setPosition(x + sw, y);
			spr.paint(g);
			spr.setFrame(2);
			spr.setPosition(x + sw*2, y);
			spr.paint(g);
			spr.setFrame(3);
			spr.setPosition(x, y + sh);
			spr.paint(g);
			spr.setFrame(4);
			spr.setPosition(x + sw , y + sh);
			spr.paint(g);
			spr.setFrame(5);
			spr.setPosition(x + sw*2, y + sh);
			spr.paint(g);
			spr.setFrame(6);
			spr.setPosition(x, y + h - sh);
			spr.paint(g);
			spr.setFrame(7);
			spr.setPosition(x + sw, y + h - sh);
			spr.paint(g);
			spr.setFrame(8);
			spr.setPosition(x + sw*2, y + h - sh);
			spr.paint(g);
		}
		else {
			// Otherwise the top, second and bottom rows are tiled with edge and centre frames.
			for (int xx = x + sw; xx <= x + w - sw; xx += sw) {
				spr.setFrame(1);
				spr.setPosition(xx, y);
				spr.paint(g);
				spr.setFrame(4);
				spr.setPosition(xx, y + sh);
				spr.paint(g);
				spr.setFrame(7);
				spr.setPosition(xx, y + h - sh);
				spr.paint(g);
			}
			// When the window has the achievements width an extra centre tile is drawn at the
			// third row and column.
			if(w == iAchievementsWidth) {
				spr.setFrame(4);
				spr.setPosition(x + sw * 2, y + sh * 2);
				spr.paint(g);
			}
			
			g.setClip(x, y + sh, w, h - 2 * sh);		
			for (int yy = y + sh; yy <= y + h - sh; yy += sh) {
				spr.setFrame(3);
				spr.setPosition(x, yy);
				spr.paint(g);
				spr.setFrame(4);
				spr.setPosition(x + sw, yy);
				spr.paint(g);
				spr.setFrame(5);
				spr.setPosition(x + w - sw, yy);
				spr.paint(g);
			}
		  
			g.setClip(x, y, w, h);	
			spr.setFrame(0);
			spr.setPosition(x, y);
			spr.paint(g);
			spr.setFrame(2);
			spr.setPosition(x + w - sw, y);
			spr.paint(g);
			spr.setFrame(6);
			spr.setPosition(x, y + h - sh);
			spr.paint(g);
			spr.setFrame(8);
			spr.setPosition(x + w - sw, y + h - sh);
			spr.paint(g);
		}
	}

	/**
	 * Same tiling as the general case of paintFailTable but with the sprWindow frames.
	 */
	final void paintArcadeOverTable(Graphics g, int x, int y, int w, int h, int iColor)  {
		Sprite spr = Resources.sprWindow;
		int sw = spr.getWidth();
		int sh = spr.getHeight();
		
		for (int xx = x + sw; xx <= x + w - sw; xx += sw) {
			spr.setFrame(1);
			spr.setPosition(xx, y);
			spr.paint(g);
			spr.setFrame(4);
			spr.setPosition(xx, y + sh);
			spr.paint(g);
			spr.setFrame(7);
			spr.setPosition(xx, y + h - sh);
			spr.paint(g);
		}
			
		if(w == iAchievementsWidth) {
			spr.setFrame(4);
			spr.setPosition(x + sw * 2, y + sh * 2);
			spr.paint(g);
		}
		
		g.setClip(x, y + sh, w, h - 2 * sh);		
		for (int yy = y + sh; yy <= y + h - sh; yy += sh) {
			spr.setFrame(3);
			spr.setPosition(x, yy);
			spr.paint(g);
			spr.setFrame(4);
			spr.setPosition(x + sw, yy);
			spr.paint(g);
			spr.setFrame(5);
			spr.setPosition(x + w - sw, yy);
			spr.paint(g);
		}
	  
		g.setClip(x, y, w, h);	
		spr.setFrame(0);
		spr.setPosition(x, y);
		spr.paint(g);
		spr.setFrame(2);
		spr.setPosition(x + w - sw, y);
		spr.paint(g);
		spr.setFrame(6);
		spr.setPosition(x, y + h - sh);
		spr.paint(g);
		spr.setFrame(8);
		spr.setPosition(x + w - sw, y + h - sh);
		spr.paint(g);
	}
	
	/**
	 * Only sets a clip derived from the sprite sizes; nothing is drawn.
	 */
	final void paintGuiRect(Graphics g, int x, int y, int w, int h)  {
		Sprite spr = Resources.sprMaleInfo;
		int sw = spr.getWidth();
		spr.getHeight();
		
		g.setClip(x + sw - Resources.sprDolnyBar.getHeight()/12, y, w - 2 * sw + Resources.sprLabelBrilliant.getHeight()/3, h);
	}
	
	/**
	 * Draws a three-part button: frame 0 as the left cap, frame 1 tiled between the caps, and
	 * frame 2 as the right cap.
	 */
	final void paintGuiRect(Graphics g, Sprite spr, int x, int y, int w, int h, int iColor)  {
		int sw = spr.getWidth();
		int sh = spr.getHeight();
	
		// The middle is clipped to the space between the caps so tiles don't overdraw them.
		g.setClip(x + sw, y, w - 2 * sw, h);		
		for (int xx = x + sw; xx <= x + w - sw; xx += sw) {
			spr.setFrame(1);
			spr.setPosition(xx, y);
			spr.paint(g);
		}
		
		g.setClip(x, y + sh, w, h - 2 * sh);
				  
		g.setClip(x, y, w, h);	
		spr.setFrame(0);
		spr.setPosition(x, y);
		spr.paint(g);
		spr.setFrame(2);
		spr.setPosition(x + w - sw, y);
		spr.paint(g);
		spr.setFrame(0);
		spr.setPosition(x, y);
		spr.paint(g);
	}

	/**
	 * Bottom-left soft button; during the whole-screen slide it moves in from the left with the
	 * elastic step.
	 */
	final void paintLeftButton(Graphics g, int idx)  {
         // Bar painting here
         int width = Resources.iButtonsW + 2;
         int iBaseX = 0;
		 int iPosX = 0;
		 int iPosY = GameDef._HEIGHT - Resources.iButtonsH - 2;
         if(!bMenuAnimation) {
            if(menuState != 0) {
               iPosX -= width - GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, width);
            }
         }
         else {
            // In the staggered slide it follows the elastic step only after every item has
            // started; before that it is placed at x 0.
            if(menuState != 0) {
               if(iTriger >= iItmNb)
                  iPosX -= width - GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, width);
               else 
                  iPosX = -iBaseX;
            }
         }
         g.setClip(iPosX + iBaseX, iPosY, Resources.iButtonsW + 2, Resources.iButtonsH + 2);
         Resources.sprButtons.setFrame(idx);
         Resources.sprButtons.setPosition(iPosX  + iBaseX, iPosY);
         Resources.sprButtons.paint(g);
         g.setColor(0xffffff);
	}
	
	/**
	 * Bottom-right soft button, moving in from the right edge during slides.
	 */
	final void paintRightButton(Graphics g, int idx) {
         // Bar painting here
         int width = Resources.iButtonsW  + 2;
         int iPosX = GameDef._WIDTH - width;
         int iPosY = GameDef._HEIGHT - Resources.iButtonsH - 2;
         int iBaseX = 0;
         if(!bMenuAnimation) {
            if(menuState != 0)
               iPosX += width - GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, width);
         }
         else {
            // In the staggered slide it follows the last item's elastic step once all items have
            // started; before that it sits just past the right edge.
            if(menuState != 0)
               if(iTriger >= iItmNb)
                  iPosX += width - GameDef.barValue(iarrElasticMovement[iMenuElastic[iItmNb - 1]], 100, width);
               else 
                  iPosX = GameDef._WIDTH + iBaseX;
         }
         g.setClip(iPosX - iBaseX, iPosY, Resources.iButtonsW  + 2, Resources.iButtonsH + 2);
         Resources.sprButtons.setFrame(idx);
         Resources.sprButtons.setPosition(iPosX - iBaseX, iPosY);
         Resources.sprButtons.paint(g);
         g.setColor(0xffffff);
	}

	/**
	 * Draws one centred line of text, but only once the slide has settled.
	 */
	final void paintCenteredText(Graphics g, Sprite spr, String str, int iColor) {
	    int width = Texts.strWidth(str, 0) + 4*spr.getWidth();
	    int xpos = (GameDef._WIDTH - width) / 2;
	    int ypos = (GameDef._HEIGHT - menuRectHeight) / 2;
	    if(menuState != 0)
	       ypos -= ypos - GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, ypos);
        g.setColor(0xe8e4d2);
        if(menuState == 0) {
            spr.getWidth();
            g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
            g.setColor(0xffffff);
            Texts.setFontSize(GameDef.FONT_MENU);
            iTextPosY = (Resources.iButtonH - fontGraphic.iHeight) >> 1;
            Texts.drawCenterString(str, ypos + iTextPosY, g, this, 0);
        }
    }

    /**
     * Static so any screen can use it; falls back to a dark blue fill without the background
     * image, then draws the two bubble layers and the bottom strip.
     */
    public static final void paintMenuBackground(Graphics g) {
        // paint original background
	   g.setColor(0xffffff);
	   g.fillRect(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
	   if (Resources.imgBg != null)
		   g.drawImage(Resources.imgBg, 0, 0, Graphics.TOP | Graphics.LEFT);
	   else {
		   g.setColor(0x0d3966);
	       g.fillRect(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
	   }
        // Draw bubles animation
        paintBubblesBackround(g, 4);
        // Draw bubles animation
        paintBubblesBackround2(g, 1);
        g.drawImage(Resources.imgBg2, 0, GameDef._HEIGHT - Resources.iBgH2, Graphics.TOP | Graphics.LEFT);
    }


	/**
	 * Loads the ending resources on each call before drawing the ending image or a dark blue
	 * fallback.
	 */
	final void paintEndingScene(Graphics g) {
   		Resources.loadEndingResources();
   		
        g.setColor(0xffffff);
        g.fillRect(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
        if(Resources.imgEnding != null)
            g.drawImage(Resources.imgEnding, 0, 0, Graphics.TOP | Graphics.LEFT);
        else {
             g.setColor(0x0d3966);
             g.fillRect(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
        }
        if(Resources.imgEnding != null)
            g.drawImage(Resources.imgEnding, 0, 0, 0);
	}

	/**
	 * A sawtooth from -20 to 20; callers use its absolute value, so the selected item's width
	 * pulses between 20 extra pixels and none.
	 */
	final void updateMenuBounce() {
	  if(menuBounce < 20)
	     menuBounce++;
	  else
	     menuBounce = -20;
	}



	/**
	 * Confirmation window: slides in horizontally, then draws the current page of hint lines
	 * centred once settled.
	 */
	final void paintSimpleText(Graphics g, Sprite spr) {
		int dsp = 0;
		if (menuState != 0) {
			dsp = GameDef._WIDTH - hintLeft - GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, GameDef._WIDTH - hintLeft);
		}
		g.setColor(0xE8E4D2);
		int iWindowH = Resources.iWindowH * 3;
		if (iWindowH * 3 < hintLines.size() * g.getFont().getHeight()) {
			iWindowH = hintLines.size() * g.getFont().getHeight();
		}
		paintGuiTable(g, (GameDef._WIDTH - (hintWidth + Resources.iWindowW)) / 2 + dsp, (GameDef._HEIGHT - (hintHeight + Resources.iWindowH)) / 2, hintWidth + Resources.iWindowW, hintHeight + Resources.iWindowH, 5);
		g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
		if (menuState == 0) {
			g.setColor(0xffffff);
			int startLine = hintPage * hintLinesOnPage;
			customFontClass.bCentering = true;
			customFontClass.drawLineSeparatedText(hintLines, startLine, (GameDef._WIDTH - hintWidth) / 2, (GameDef._HEIGHT - hintHeight) / 2, hintWidth, hintHeight, g);
			customFontClass.bCentering = false;
		}
	}

	final void paintMainMenu(Graphics g) {
		paintMenuBackground(g);
		g.setColor(0xFF0000);
		Sprite spr = Resources.sprBtnMenu;
		Sprite spr2 = Resources.sprPlayButton;
		int menuGap = 5;
		// Items are centred vertically: with height 320, four items, 40-pixel rectangles and
		// 5-pixel gaps, (320 - 180) / 2 = 70, so items sit at 70, 115, 160 and 205.
		int menuTop = (GameDef._HEIGHT - menuItemsMainSize * (menuRectHeight + menuGap)) / 2;
	int iColor = 0;
	int xpos = menuXPos;
		for (int i = 0; i < menuItemsMainSize; i++) {
			buttonPossition = i;
	iColor = 0;
	int ypos = menuTop + i * (menuRectHeight + menuGap) - spr.getHeight() / 3;
	ypos += spr.getHeight() / 3;
			if (i == selectedMenuItem) {
				paintMenuRect(g, xpos, ypos, spr2, menuItemsMain.elementAt(i).toString(), i, iColor);
			} else {
				paintMenuRect(g, xpos, ypos, spr, menuItemsMain.elementAt(i).toString(), i, iColor);
			}
		}
	}
	public static int iHidingPos = 0;   // Next item to start hiding during slide-out

	/**
	 * Draws one menu button and its label, handling the slide and the selected pulse.
	 */
	final void paintMenuRect(Graphics g, int xpos, int ypos, Sprite spr, String str, int idx, int iColor) {
		int width = menuWidth;
		g.setColor(0xE8E4D2);
		if (menuState != 0) {
			if(bMenuAnimation==false)
			{
				// In the whole-screen slide even items come from one side and odd items from the
				// other.
				if ((idx % 2) == 0) {
					xpos += width - GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, menuWidth);
				} else {
					xpos -= width - GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, menuWidth);
				}
			}
			else
			{
				// In the staggered slide each item uses its own elastic step, moving one way while
				// opening and the other while closing.
				if (iMenuElastic[idx]!=-1)
				{
					if (menuState == 1)
					{
					xpos -= width - GameDef.barValue(iarrElasticMovement[iMenuElastic[idx]], 100, menuWidth);
					}
					else
					{
					xpos += width - GameDef.barValue(iarrElasticMovement[iMenuElastic[idx]], 100, menuWidth);
					}
				}

				// items not yet reached by the animation stay off screen
				if (idx>iTriger-1)
				{
					// Items the animation has not reached yet are parked off screen to the left.
					xpos=-width;
				}
			}

		} else if (idx == selectedMenuItem) {
			// A settled selected item pulses wider.
			updateMenuBounce();
			xpos -= Math.abs(menuBounce / 2);
			width += Math.abs(menuBounce);
			g.setColor(0xFEFBEC);
		}
		paintGuiRect(g, spr, xpos, ypos, width, menuRectHeight, iColor);
		// Labels are drawn only once the slide has settled.
		if (menuState != 0) {
			return;
		}
		int h = 0;
		g.setColor(0xffffff);
		int left = menuXPos + (Resources.sprBtnMenu).getWidth() - h;
		g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
		Texts.setFontSize(GameDef.FONT_MENU);
		iTextPosY = (Resources.iButtonH - fontGraphic.iHeight) >> 1;
		Texts.drawCenterString(str, ((ypos + iTextPosY)), g, this, 0);
	}

	/**
	 * Fills the line, adds a lighter inner section when two sections are asked for, and outlines
	 * it in white.
	 */
	final void paintGuiTextLine(Graphics g, int xpos, int ypos, int width, int height, int rwidth, boolean bTwoSections) {
		g.setColor(0xD7CB96);
		g.fillRect(xpos, ypos, width, height);
		if (bTwoSections) {
			g.setColor(0xF4EAC0);
			g.fillRect(xpos + 2, ypos + 2, width - rwidth, height - 3);
		}
		g.setColor(0xffffff);
		g.drawRect(xpos, ypos, width, height);
		g.setColor(0);
	}

	final void paintNewCont(Graphics g) {
		paintMenuBackground(g);
		g.setColor(0xFF0000);
		int len = 2;
		Sprite spr = Resources.sprBtnMenu;
		Sprite spr2 = Resources.sprPlayButton;
		int menuGap = 5;
		int menuTop = (GameDef._HEIGHT - len * (menuRectHeight + menuGap)) / 2;
		int ypos = menuTop;
		// A finished story on screen 32 labels the first item as story stats instead of continue.
		if ((mode == 32) && (level.bStoryCompleted)) {
			if (selectedMenuItem == 0) {
				paintMenuRect(g, menuXPos, ypos, spr2, X.texts.getHashedString("STATS_STORY"), 0, 5);
			} else {
				paintMenuRect(g, menuXPos, ypos, spr, X.texts.getHashedString("STATS_STORY"), 0, 5);
			}
		} else {
			if (selectedMenuItem == 0) {
				paintMenuRect(g, menuXPos, ypos, spr2, X.texts.getHashedString("CONTINUE"), 0, 5);
			} else {
				paintMenuRect(g, menuXPos, ypos, spr, X.texts.getHashedString("CONTINUE"), 0, 5);
			}
		}
		ypos += menuRectHeight + menuGap;
		if (selectedMenuItem == 1) {
			paintMenuRect(g, menuXPos, ypos, spr2, X.texts.getHashedString("NEW_GAME"), 1, 5);
		} else {
			paintMenuRect(g, menuXPos, ypos, spr, X.texts.getHashedString("NEW_GAME"), 1, 5);
		}
		paintRightButton(g, 2);
	}

	final void paintProfileMenu(Graphics g) {
		paintMenuBackground(g);
		g.setColor(0xFF0000);
		int len = menuItemsProfileSize;
		Sprite spr = Resources.sprBtnMenu;
		Sprite spr2 = Resources.sprPlayButton;
		int menuGap = 5;
		int menuTop = (GameDef._HEIGHT - len * (menuRectHeight + menuGap)) / 2;
		for (int i = 0; i < len; i++) {
			int ypos = menuTop + i * (menuRectHeight + menuGap);
			if (i == selectedMenuItem) {
				paintMenuRect(g, menuXPos, ypos, spr2, menuItemsProfile.elementAt(i).toString(), i, 5);
			} else {
				paintMenuRect(g, menuXPos, ypos, spr, menuItemsProfile.elementAt(i).toString(), i, 5);
			}
		}
		paintRightButton(g, 2);
	}

	/**
	 * The window is drawn with the textWidth and textHeight left by the previous frame or screen,
	 * and the text sizes are recomputed after it.
	 */
	final void paintAchievementDetail(Graphics g) {
		// chceme nakreslit obrazovku s popisem medaile
		// --> vykreslime okno, obsahujicici popis medaile
		g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
		g.setColor(0xffffff);
		// First the heading lines, then the trophy above the window, then its description.
		String str = X.texts.getHashedString("ACHI") + "\n" + X.texts.getHashedString("UNLOCKED");
		paintGuiTable(g, Resources.iWindowW / 4, GameDef._HEIGHT - textHeight - Resources.sprPerls.getHeight() * 5, textWidth + Resources.iWindowW / 2, textHeight + Resources.sprPerls.getHeight() * 5, 5);
		textWidth = GameDef._WIDTH - Resources.iWindowW;
		textHeight = GameDef._HEIGHT - Resources.sprPerls.getHeight() * 7;
		txt.prepareText(str, textWidth, textHeight, 1);
		textPossitionY = GameDef._HEIGHT - textHeight - Resources.sprPerls.getHeight() * 4;
		Txt.drawText(g, textPossitionY);
		// nakreslime samotnou medaili nad okno s popisem
		(Resources.sprTrophies).setPosition(GameDef._WIDTH / 2 - Resources.sprTrophiesWidth / 2, GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth * 2);
		Resources.sprTrophies.setFrame(iAchievementIdx);
		Resources.sprTrophies.paint(g);
		// nacteme popis k teto medaili
		X.texts.loadTextFromRes("TR" + iAchievementIdx, sbTexts);
		textWidth = GameDef._WIDTH - Resources.iWindowW;
		textHeight = GameDef._HEIGHT - Resources.sprPerls.getHeight() * 7;
		txt.prepareText(sbTexts.toString(), textWidth, textHeight, 0);
		textPossitionY = GameDef._HEIGHT - (GameDef._HEIGHT - (textHeight + Resources.sprPerls.getHeight() * 7) + textHeight);
		Txt.drawText(g, textPossitionY);
	}

	/**
	 * Starts at two button heights and adds line height plus a 2-pixel gap per row; medal rows use
	 * the larger of 2 and the line height, so they come out the same: four rows with a 14-pixel
	 * font add 4 * 18 = 72.
	 */
	final int calcStatsHeight() {
		Texts.setFontSize(GameDef.FONT_MENU);
		int len = vecStatsLeft.size(), iHeight = 2 * (Resources.sprBtnMenu).getHeight(), iLineGap = 2, iLineHeight = Texts.iFontHeight + 2;
		int iMedalHeight = 2;
		iMedalHeight = iMedalHeight < iLineHeight ? iLineHeight : iMedalHeight;
		for (int i = 0; i < len; i++) {
			if ((vecStatsLeft.elementAt(i).toString().indexOf("#m") > -1) || (vecStatsRight.elementAt(i).toString().indexOf("#m") > -1)) {
				iHeight += iMedalHeight + iLineGap;
			} else {
				iHeight += iLineHeight + iLineGap;
			}
		}
		return iHeight;
	}
	int iStatsLnWidthLeft = 0;
	int iStatsLnWidthRight = 0;
	int oldZumaScore, oldNormalScore, oldFallingScore;

	/**
	 * Finds the widest label and widest value, then pads with the width of "Game": once on the
	 * left and one and a half times on the right, so 40 pixels become 40 and 60.
	 */
	final void calculateStatsWidths() {
		Texts.setFontSize(GameDef.FONT_MENU);
		iStatsLnWidthLeft = 0;
		iStatsLnWidthRight = 0;
		int len = vecStatsLeft.size(), lw, rw, tmp;
		for (int i = 0; i < len; i++) {
			lw = Texts.strWidth(vecStatsLeft.elementAt(i).toString(), 0);
			rw = Texts.strWidth(vecStatsRight.elementAt(i).toString(), 0);
			if (iStatsLnWidthLeft < lw) {
				iStatsLnWidthLeft = lw;
			}
			if (iStatsLnWidthRight < rw) {
				iStatsLnWidthRight = rw;
			}
		}
		tmp = Texts.strWidth("Game", 0);
		iStatsLnWidthLeft += tmp * 1;
		iStatsLnWidthRight += tmp + (tmp / 2);
	}

	final int paintStatsLine(Graphics g, String strLeft, String strRight, int iLeft, int iTop, int iWidth, int iHeight) {
		// Draws nothing and returns 0.
		return 0;
	}

	/**
	 * Text window around the prepared text at textPossitionY; the text is drawn only once the
	 * slide has settled.
	 */
	final void paintTextWindow(Graphics g) {
		int dsp = 0;
		int iWidth = GameDef._WIDTH - 20;
		int iLeft = (GameDef._WIDTH - iWidth) / 2;
		int iHeight = txt.returnItextLines() * Txt.getSysFntH() + Resources.sprWindow.getHeight() / 3;
		int iTop = (GameDef._HEIGHT - iHeight) >> 1;
		if (menuState != 0) {
			dsp = -(iTop + iHeight) + GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, iTop + iHeight);
		}
		paintMenuBackground(g);
		paintGuiTable(g, dsp + Resources.iWindowW / 4, textPossitionY - (Resources.iWindowH / 2), textWidth + Resources.iWindowW / 2, txt.availableTextOnPage + Resources.iWindowH, 5);
		int startLine = hintPage * hintLinesOnPage;
		if (menuState == 0) {
			g.setColor(0xffffff);
			Txt.drawText(g, textPossitionY);
		}
	}

	/**
	 * Window three fail-tiles tall, centred; the text is centred on the screen by its line count.
	 */
	final void paintFailedTextWindow(Graphics g) {
		int dsp = 0;
		int iWidth = GameDef._WIDTH - 20;
		int iLeft = (GameDef._WIDTH - iWidth) / 2;
		int iHeight = Resources.sprFailWindow.getHeight() * 3;
		int iTop = (GameDef._HEIGHT - iHeight) >> 1;
		if (menuState != 0) {
			dsp = -(iTop + iHeight) + GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, iTop + iHeight);
		}
		paintMenuBackground(g);
		paintFailTable(g, iLeft, iTop + dsp, iWidth, iHeight, 0);
		if (menuState == 0) {
			Txt.drawText(g, GameDef._HEIGHT / 2 - txt.returnItextLines() * Txt.getSysFntH() / 2);
		}
	}


    
    /*
     * Draws the arcade game-over screen: compares the player's score with the stored
     * top score for the selected arcade mode, records a new top score, and paints the
     * score tables.
     */
    final void paintArcadeOver( Graphics g )
	{
		int dsp = 0;

		int iWidth = GameDef._WIDTH - 20;
		int iLeft  = (GameDef._WIDTH - iWidth) / 2;

		int iHeight = Resources.sprFailWindow.getHeight()*3;
		int iTop = (GameDef._HEIGHT - iHeight) >> 1;

		stringBuffer.setLength(0);
	    
        if( menuState != 0 )
			{
				dsp = -(iTop + iHeight)
					+ GameDef.barValue(iarrElasticMovement[ menuAnimOffs ], 100, (iTop + iHeight));
			}
		paintMenuBackground(g);
        
    	// A new arcade record is stored at once and nothing is drawn this frame; on the next paint
    	// the scores are equal, so the "new highscore" branch shows it together with the old
    	// record.
    	if( iSelectedArcade == 0 && level.iArcadeNormalTopScore < level.player.iScore )
    	{
			oldNormalScore = level.iArcadeNormalTopScore;
			level.iArcadeNormalTopScore = level.player.iScore;
    		return;
    	}
    	// A lower score shows the player's score and the standing record.
    	if( iSelectedArcade == 0 && level.iArcadeNormalTopScore > level.player.iScore )
    	{
    		
    		stringBuffer.setLength(0);
    		stringBuffer.append( level.player.iScore );
    		paintFailTable( g, iLeft, iTop + dsp, iWidth, iHeight, 0);
    		String label = X.texts.getHashedString("YOUR_SCORE ").toUpperCase();
    		Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    				iTop + Resources.imgScoreFontBig.getHeight() +dsp, g, 0 );
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				iTop + Resources.imgScoreFontBig.getHeight()+Resources.iYellowFontH*2 + dsp);
    		
    		stringBuffer.setLength(0);
    		stringBuffer.append( level.iArcadeNormalTopScore ); 		
			label = X.texts.getHashedString("HIGHSCORE").toUpperCase();
			g.setClip(GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2, GameDef._HEIGHT / 2 + dsp, iWidth, iHeight );
    		Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    			    GameDef._HEIGHT / 2 + dsp, g, 0 );   		
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				GameDef._HEIGHT / 2 + dsp + Resources.iYellowFontH*2);
    		return;
    	}
        // An equal score shows "new highscore" with the old record kept above.
        if(  iSelectedArcade == 0 && level.iArcadeNormalTopScore == level.player.iScore )
    	{
    		stringBuffer.setLength(0);
    		stringBuffer.append( level.player.iScore );
    		paintArcadeOverTable( g, iLeft, iTop + dsp, iWidth, iHeight, 0);
    		String label = X.texts.getHashedString("NEW").toUpperCase() + " " + X.texts.getHashedString("HIGHSCORE").toUpperCase();
    		Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    				iTop + Resources.imgScoreFontBig.getHeight() + dsp, g, 0 );
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				iTop + Resources.imgScoreFontBig.getHeight()+Resources.iYellowFontH*2 + dsp);
    		
    		label = X.texts.getHashedString("OLD").toUpperCase() + " " + X.texts.getHashedString("HIGHSCORE").toUpperCase();
    		g.setClip(GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2, GameDef._HEIGHT / 2 + dsp, iWidth, iHeight );
    		stringBuffer.setLength(0);
    		stringBuffer.append( oldNormalScore);    		
    		Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    				GameDef._HEIGHT / 2 + dsp, g, 0 );
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				GameDef._HEIGHT / 2 + dsp + Resources.iYellowFontH*2);
    		return;
    	}
        // The same three cases repeat for arcade variant 1 with its own record.
        if( iSelectedArcade == 1 && level.iArcadeZumaTopScore < level.player.iScore )
    	{
			oldZumaScore = level.iArcadeZumaTopScore;
			level.iArcadeZumaTopScore = level.player.iScore;
    		return;
    	}
    	if( iSelectedArcade == 1 && level.iArcadeZumaTopScore > level.player.iScore )
    	{
    		
    		stringBuffer.setLength(0);
    		stringBuffer.append( level.player.iScore );
    		paintFailTable( g, iLeft, iTop + dsp, iWidth, iHeight, 0);
    		String label = X.texts.getHashedString("YOUR_SCORE ").toUpperCase();
    		Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    				iTop + Resources.imgScoreFontBig.getHeight() +dsp, g, 0 );
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				iTop + Resources.imgScoreFontBig.getHeight()+Resources.iYellowFontH*2 + dsp);
    		
    		label = X.texts.getHashedString("HIGHSCORE").toUpperCase();
			g.setClip(GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2, GameDef._HEIGHT / 2 + dsp, iWidth, iHeight );	
			stringBuffer.setLength(0);
    		stringBuffer.append( level.iArcadeZumaTopScore );
			Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    			    GameDef._HEIGHT / 2 + dsp, g, 0 );   		
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				GameDef._HEIGHT / 2 + dsp + Resources.iYellowFontH*2);
    		return;
    	}
    	if(  iSelectedArcade == 1 && level.iArcadeZumaTopScore == level.player.iScore )
    	{
    		stringBuffer.setLength(0);
    		stringBuffer.append( level.player.iScore );
    		paintArcadeOverTable( g, iLeft, iTop + dsp, iWidth, iHeight, 0);
    		String label = X.texts.getHashedString("NEW").toUpperCase() + " " + X.texts.getHashedString("HIGHSCORE").toUpperCase();
    		Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    				iTop + Resources.imgScoreFontBig.getHeight() + dsp, g, 0 );
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				iTop + Resources.imgScoreFontBig.getHeight()+Resources.iYellowFontH*2 + dsp);
    		
    		label = X.texts.getHashedString("OLD").toUpperCase() + " " + X.texts.getHashedString("HIGHSCORE").toUpperCase();
    		g.setClip(GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2, GameDef._HEIGHT / 2 + dsp, iWidth, iHeight );
    		stringBuffer.setLength(0);
    		stringBuffer.append( oldZumaScore);
    		Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    				GameDef._HEIGHT / 2 + dsp, g, 0 );
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				GameDef._HEIGHT / 2 + dsp + Resources.iYellowFontH*2);
    		return;
    	}
        // And again for arcade variant 2.
        if( iSelectedArcade == 2 && level.iArcadeFallingTopScore < level.player.iScore )
    	{
			oldFallingScore = level.iArcadeFallingTopScore;
			level.iArcadeFallingTopScore = level.player.iScore;
    		return;
    	}
    	if( iSelectedArcade == 2 && level.iArcadeFallingTopScore > level.player.iScore )
    	{
    		
    		stringBuffer.setLength(0);
    		stringBuffer.append( level.player.iScore );
    		paintFailTable( g, iLeft, iTop + dsp, iWidth, iHeight, 0);
    		String label = X.texts.getHashedString("YOUR_SCORE ").toUpperCase();
    		Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    				iTop + Resources.imgScoreFontBig.getHeight() +dsp, g, 0 );
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				iTop + Resources.imgScoreFontBig.getHeight()+Resources.iYellowFontH*2 + dsp);
    		
    		label = X.texts.getHashedString("HIGHSCORE").toUpperCase();
    		g.setClip(GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2, GameDef._HEIGHT / 2 + dsp, iWidth, iHeight );
    		stringBuffer.setLength(0);
    		stringBuffer.append( level.iArcadeFallingTopScore);
    		Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    				GameDef._HEIGHT / 2 + dsp, g, 0 );
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				GameDef._HEIGHT / 2 + dsp + Resources.iYellowFontH*2);
    		return;
    	}
    	if(  iSelectedArcade == 2 && level.iArcadeFallingTopScore == level.player.iScore )
    	{
    		stringBuffer.setLength(0);
    		stringBuffer.append( level.player.iScore );
    		paintArcadeOverTable( g, iLeft, iTop + dsp, iWidth, iHeight, 0);
    		String label = X.texts.getHashedString("NEW").toUpperCase() + " " + X.texts.getHashedString("HIGHSCORE").toUpperCase();
    		Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    				iTop + Resources.imgScoreFontBig.getHeight() + dsp, g, 0 );
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				iTop + Resources.imgScoreFontBig.getHeight()+Resources.iYellowFontH*2 + dsp);
    		
    		label = X.texts.getHashedString("OLD").toUpperCase() + " " + X.texts.getHashedString("HIGHSCORE").toUpperCase();
    		g.setClip(GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2, GameDef._HEIGHT / 2 + dsp, iWidth, iHeight );
    		stringBuffer.setLength(0);
    		stringBuffer.append( oldFallingScore);
    		Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    				GameDef._HEIGHT / 2 + dsp, g, 0 );
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				GameDef._HEIGHT / 2 + dsp + Resources.iYellowFontH*2);
    		return;
    	}

	}



    // =================================================================
    //  paintStats()  — draws the level completion background, stars and
    //                  explosion particles.
    // =================================================================

    final void paintStats(Graphics g) {
        int dsp = 0;
        int iWidth = GameDef._WIDTH * 5 / 6;
        int iHeight = Resources.sprWindow.getHeight() * 3;
        int hc = 0;
        // On 176-pixel-wide screens the window is seven award heights tall.
        if (GameDef._WIDTH == 176) {
            iHeight = Resources.iAwardH * 7;
        }
        int iLeft = (GameDef._WIDTH - iWidth) / 2;
        int iTop = (GameDef._HEIGHT - iHeight) >> 1;
        if (menuState != 0) {
            dsp = -(iTop + iHeight) + GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, iTop + iHeight);
        }
        // The slide offset is kept so the results screen's score text moves with the window.
        pomdsp = dsp;
        paintMenuBackground(g);
        paintGuiTable(g, iLeft, iTop + dsp, iWidth, iHeight, 4);
        // The star count for the current level is written to the shared star table on every paint.
        Level.levelStars[level.getActualLevelNum()] = iStarCnt;
        g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
        int iPosYStar = (GameDef._HEIGHT - hintHeight - (actualFontH / 2)) - Resources.iAwardH + dsp;
        // Three stars with 10-pixel gaps are centred: the row is 3 award widths plus 20 pixels
        // wide.
        int iPosXStar = (GameDef._WIDTH - Resources.iAwardW * 3 - 20) >> 1;
        int levelis = level.iActualSelectedLevel + 1;
        String str = X.texts.getHashedString("LEVELC") + " " + levelis + '\n' + X.texts.getHashedString("COMPLETED");
        if (!skiped) {
            if (napocitane) {
                pocitadlo2++;
                // Reveal timeline: explosions at frames 10..20, 30..40 and 50..60, and each star
                // appears after its burst, after frames 20, 40 and 60; earned stars jitter and
                // unearned ones use frame 1.
                if ((pocitadlo2 >= 10) && (pocitadlo2) <= 20) {
                    particles.createExplosion(iPosXStar + 0 * (Resources.iAwardW + 10) + Common.getRandomInt(2) + (Resources.iAwardW / 4), iPosYStar + Resources.sprTopBar.getHeight() / 4 + Common.getRandomInt(2) - hc, Resources.sprExplosion);
                    particles.paintParticles(g);
                }
                if ((pocitadlo2 >= 30) && (pocitadlo2) <= 40) {
                    particles.createExplosion(iPosXStar + 1 * (Resources.iAwardW + 10) + Common.getRandomInt(2) + (Resources.iAwardW / 4), iPosYStar + Resources.sprTopBar.getHeight() / 4 + Common.getRandomInt(2) - hc, Resources.sprExplosion);
                    particles.paintParticles(g);
                }
                if ((pocitadlo2 >= 50) && (pocitadlo2) <= 60) {
                    particles.createExplosion(iPosXStar + 2 * (Resources.iAwardW + 10) + Common.getRandomInt(2) + (Resources.iAwardW / 4), iPosYStar + Resources.sprTopBar.getHeight() / 4 + Common.getRandomInt(2) - hc, Resources.sprExplosion);
                    particles.paintParticles(g);
                }
                if (pocitadlo2 > 20) {
                    if ((0 < iStarCnt)) {
                        Resources.sprAward.setFrame(0);
                        Resources.sprAward.setPosition(iPosXStar + 0 * (Resources.iAwardW + 10) + Common.getRandomInt(2), iPosYStar + Resources.sprTopBar.getHeight() / 4 + Common.getRandomInt(2) - hc);
                    } else {
                        Resources.sprAward.setFrame(1);
                        Resources.sprAward.setPosition((iPosXStar + 0 * (Resources.iAwardW + 10)), iPosYStar + Resources.sprTopBar.getHeight() / 4 - hc);
                    }
                    Resources.sprAward.paint(g);
                }
                if (pocitadlo2 > 40) {
                    if ((1 < iStarCnt)) {
                        Resources.sprAward.setFrame(0);
                        Resources.sprAward.setPosition(iPosXStar + 1 * (Resources.iAwardW + 10) + Common.getRandomInt(2), iPosYStar + Resources.sprTopBar.getHeight() / 4 + Common.getRandomInt(2) - hc);
                    } else {
                        Resources.sprAward.setFrame(1);
                        Resources.sprAward.setPosition((iPosXStar + 1 * (Resources.iAwardW + 10)), iPosYStar + Resources.sprTopBar.getHeight() / 4 - hc);
                    }
                    Resources.sprAward.paint(g);
                }
                if (pocitadlo2 > 60) {
                    if ((2 < iStarCnt)) {
                        Resources.sprAward.setFrame(0);
                        Resources.sprAward.setPosition(iPosXStar + 2 * (Resources.iAwardW + 10) + Common.getRandomInt(2), iPosYStar + Resources.sprTopBar.getHeight() / 4 + Common.getRandomInt(2) - hc);
                    } else {
                        Resources.sprAward.setFrame(1);
                        Resources.sprAward.setPosition((iPosXStar + 2 * (Resources.iAwardW + 10)), iPosYStar + Resources.sprTopBar.getHeight() / 4 - hc);
                    }
                    Resources.sprAward.paint(g);
                }
                vykreslene = true;
            }
            // After frame 80 the star text appears and the counter is held at 81.
            if ((vykreslene) && pocitadlo2 > 80) {
                if ((iStarCnt == 1)) {
                    txt.prepareText(X.texts.getHashedString("STAR_1").toUpperCase(), GameDef._WIDTH - 40, GameDef._HEIGHT, 1);
                }
                if ((iStarCnt == 2)) {
                    txt.prepareText(X.texts.getHashedString("STAR_2").toUpperCase(), GameDef._WIDTH - 40, GameDef._HEIGHT, 1);
                }
                if ((iStarCnt == 3)) {
                    txt.prepareText(X.texts.getHashedString("STAR_3").toUpperCase(), GameDef._WIDTH - 40, GameDef._HEIGHT, 1);
                }
                txt.drawText(g, iPosYStar + Resources.iAwardH + ((Txt.getBmpFntH() >> 1)) + Resources.sprTopBar.getHeight() / 4 - hc);
                pocitadlo2 -= 1;
            }
        }
        // Skipping draws every star and the star text at once.
        if (skiped) {
            for (int i = 0; i < 3; i++) {
                if (i < iStarCnt) {
                    Resources.sprAward.setFrame(0);
                    Resources.sprAward.setPosition(iPosXStar + i * (Resources.iAwardW + 10) + Common.getRandomInt(2), iPosYStar + Resources.sprTopBar.getHeight() / 4 + Common.getRandomInt(2) - hc);
                } else {
                    Resources.sprAward.setFrame(1);
                    Resources.sprAward.setPosition((iPosXStar + i * (Resources.iAwardW + 10)), iPosYStar + Resources.sprTopBar.getHeight() / 4 - hc);
                }
                Resources.sprAward.paint(g);
            }
            if ((iStarCnt == 1)) {
                txt.prepareText(X.texts.getHashedString("STAR_1").toUpperCase(), GameDef._WIDTH - 40, GameDef._HEIGHT, 1);
            }
            if ((iStarCnt == 2)) {
                txt.prepareText(X.texts.getHashedString("STAR_2").toUpperCase(), GameDef._WIDTH - 40, GameDef._HEIGHT, 1);
            }
            if ((iStarCnt == 3)) {
                txt.prepareText(X.texts.getHashedString("STAR_3").toUpperCase(), GameDef._WIDTH - 40, GameDef._HEIGHT, 1);
            }
            txt.drawText(g, iPosYStar + Resources.iAwardH + ((Txt.getBmpFntH() >> 1)) + Resources.sprTopBar.getHeight() / 4 - hc);
        }
        g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
        // The "level N completed" header is laid out and centred at the top of the window.
        txt.prepareText(str, hintWidth, actualFontH * 3 / 2, 1);
        txt.drawCenteredText(g, iTop + dsp + Resources.sprWindow.getHeight() / 2);
    }

    // =================================================================
    //  paintAchievements()  — draws trophy grid and achievement text.
    // =================================================================

    final void paintAchievements(Graphics g) {
        // Draws the trophy grid, highlights the selected trophy and shows its text, or the locked
        // text when it isn't unlocked.
        paintMenuBackground(g);
        int iAchiGapX = 0;
        int iAchiRowDspX = 0;
        int t = 0;
        int c = 0;
        int q = 0;
        int ht = 0;
        iAchiGapX = 3;
        ht = 20;
        hintPages = 0;
        int k = 0;
        int iLineHeight = Resources.sprTrophiesHeight;
        int iHeight = Resources.sprWindow.getHeight() * 3;
        int iLeft = (GameDef._WIDTH - iAchievementsWidth) / 3;
        int iTop = (GameDef._HEIGHT / 2) - iHeight;
        int dsp = 0;
        if (menuState != 0) {
            dsp = -(iTop + iHeight) + GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, iTop + iHeight);
        }
        // One window frames both the grid and the text below it.
        paintGuiTable(g, (GameDef._WIDTH - iAchievementsWidth) / 2, t + iTop + Resources.achiH, iAchievementsWidth, iHeight + Resources.sprWindow.getHeight(), 5);
        int ypostext = 0;
        if (menuState == 0) {

            // A narrow layout applies when under 5 pixels would remain beside the grid.
            if (GameDef._WIDTH - (iLeft + iAchievementsWidth / 3) < 5) {
                int px = (GameDef._WIDTH - (iLeft + iAchievementsWidth / 3)) / 2;
                int py = t + iTop + Resources.achiH * 2;
                Sprite spr = Resources.sprTrophies;
                Sprite achi = Resources.achIcon;
                int iCnt = 12;
                for (int y = 0; y < iAchievementCntY && iCnt > 0; y++) {
                    for (int x = 0; x < iAchievementCntX && iCnt > 0; x++) {
                        // Trophy index is row * columns + column; unlocked trophies are drawn over
                        // frame 1 of the icon and locked ones show frame 0 alone.
                        int idx = y * iAchievementCntX + x;
                        if (level.baAchievements[idx] > 0) {
                            achi.setFrame(1);
                            achi.setPosition(px, py);
                            achi.paint(g);
                            spr.setFrame(idx);
                            spr.setPosition(px, py);
                            spr.paint(g);
                        } else if (Resources.achIcon != null) {
                            achi.setFrame(0);
                            achi.setPosition(px, py);
                            achi.paint(g);
                        }
                        if (this.selectedMenuItem == idx && Resources.imgAchiSelect != null) {
                            g.drawImage(Resources.imgAchiSelect, px, py, Graphics.TOP | Graphics.LEFT);
                        }
                        px += (Resources.achiW + iAchiGapX);
                        iCnt--;
                        // Narrow layout: four icons per row
                        if (x == 3 || x == 7) {
                            // After the fourth and eighth icon the row restarts at the left margin
                            // one trophy height lower.
                            px = px = (GameDef._WIDTH - (iLeft + iAchievementsWidth / 3)) / 2;
                            py += iLineHeight;
                        }
                    }
                }
                ypostext = py;
            } else {
                int px = ((GameDef._WIDTH - iAchievementsWidth) / 2 + Resources.achiW / 3 + iAchiRowDspX);
                int py = t + iTop + Resources.achiH * 2;
                Sprite spr = Resources.sprTrophies;
                Sprite achi = Resources.achIcon;
                int iCnt = 12;
                for (int y = 0; y < iAchievementCntY && iCnt > 0; y++) {
                    for (int x = 0; x < iAchievementCntX && iCnt > 0; x++) {
                        int idx = y * iAchievementCntX + x;
                        if (level.baAchievements[idx] > 0) {
                            achi.setFrame(1);
                            achi.setPosition(px, py);
                            achi.paint(g);
                            spr.setFrame(idx);
                            spr.setPosition(px, py);
                            spr.paint(g);
                        } else if (Resources.achIcon != null) {
                            achi.setFrame(0);
                            achi.setPosition(px, py);
                            achi.paint(g);
                        }
                        if (this.selectedMenuItem == idx && Resources.imgAchiSelect != null) {
                            g.drawImage(Resources.imgAchiSelect, px, py, Graphics.TOP | Graphics.LEFT);
                        }
                        px += (Resources.achiW + iAchiGapX);
                        iCnt--;
                        // Wide layout: six icons per row
                        if (x == 5) {
                            // After the sixth icon the row restarts at the left margin one trophy
                            // height lower.
                            px = (GameDef._WIDTH - iAchievementsWidth) / 2 + Resources.achiW / 3 + iAchiRowDspX;
                            py += iLineHeight;
                        }
                    }
                }
                ypostext = py;
            }
        }
        // The text starts below the last row of icons and fills the rest of the window.
        textPossitionY = ypostext;
        textWidth = GameDef._WIDTH - Resources.iWindowW;
        textHeight = iHeight + Resources.sprWindow.getHeight() - (textPossitionY - (t + iTop + Resources.achiH));
        iTop += iHeight + Resources.imgScoreFontHeight / 2;
        dsp = 0;

        int sz = txt.getVecSize();
        iHeight = Resources.sprWindow.getHeight();
        iLineHeight = Txt.getSysFntH();
        int totalHeight = iLineHeight * sz;
        int iiTop = iTop;

        if (menuState != 0) {
            dsp = -(iTop + hintHeight) + GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, iTop + hintHeight);
        }

        // Locked trophies show the locked text; unlocked ones show the "TR<n>" text loaded by the
        // key handler.
        if (level.baAchievements[this.selectedMenuItem] == 0 && menuState == 0) {
            txt.prepareText(X.texts.getHashedString("AC_LOCKED"), textWidth, textHeight, 0);
            txt.drawText(g, textPossitionY);
        }

        if (menuState == 0 && level.baAchievements[this.selectedMenuItem] > 0) {
            int startLine = hintPage * hintLinesOnPage;
            txt.prepareText(sbTexts.toString(), textWidth, textHeight, 0);
            txt.drawText(g, textPossitionY);
            g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
            if (hintPages > 1) {
                int iw = Resources.sprBtnMenu.getWidth() / 2;
                Sprite spr = Resources.sprArrowsUp;
                if (hintPage > 0) {
                    spr.setFrame(0);
                    spr.setPosition(iLeft + iw + (hintWidth - spr.getWidth()) / 2, iiTop);
                    spr.paint(g);
                }
                if (hintPage < hintPages - 1) {
                    spr.setFrame(1);
                    spr.setPosition(iLeft + iw + (hintWidth - spr.getWidth()) / 2, iiTop + iHeight - spr.getHeight());
                    spr.paint(g);
                }
            }
        }

        paintRightButton(g, 2);
    }

    // =================================================================
    //  updateMenuAnimation()  — elastic slide-in/out for menu screens.
    // =================================================================

    final void updateMenuAnimation() {
        // Opening: each active item steps forward through the elastic table.
        if (menuState == 1) {
            if (bMenuAnimation) {
                for (int i = 0; i < iItmNb; i++) {
                    if (iMenuElastic[i] >= 0) {
                        if (iMenuElastic[i] < iarrElasticMovement.length - 1) {
                            iMenuElastic[i]++;
                            // When an item reaches the middle step ((13 - 1) >> 1 = 6) the next
                            // item starts at step 0, so items follow each other half a slide
                            // apart.
                            if (iMenuElastic[i] == ((iarrElasticMovement.length - 1) >> 1)) {
                                iTriger++;
                                iMenuElastic[iTriger - 1] = 0;
                            }
                        } else {
                            // The slide ends when all items have started and the last is within
                            // one step of the end; finished items get -1, which draws them at
                            // rest.
                            if ((iTriger > iItmNb) && (iMenuElastic[iItmNb - 1] >= (iarrElasticMovement.length - 2))) {
                                menuAnimOffs = 0;
                                menuState = 0;
                                bMenuAnimation = false;
                                return;
                            }
                            iMenuElastic[i] = -1;
                        }
                    }
                }
            } else {
                // The whole-screen slide takes 12 frames, stepping menuAnimOffs from 0 to 12 and
                // then settling.
                if (menuAnimOffs < iarrElasticMovement.length - 1) {
                    menuAnimOffs++;
                } else {
                    menuAnimOffs = 0;
                    menuState = 0;
                }
            }
        } else if (menuState == 2) {
            // Closing: each item steps back towards 0.
            if (bMenuAnimation) {
                for (int i = 0; i < iItmNb; i++) {
                    if (iMenuElastic[i] > 0) {
                        iMenuElastic[i]--;
                    }
                    // When an item passes the middle step the previous item starts from the last
                    // step.
                    if (iMenuElastic[i] == ((iarrElasticMovement.length - 1) >> 1)) {
                        iHidingPos--;
                        if (iHidingPos >= 0) {
                            iMenuElastic[iHidingPos] = iarrElasticMovement.length - 1;
                        }
                    }
                    // When every item has started hiding and item 0 is back at 0 the next mode is
                    // entered.
                    if ((iHidingPos < 0) && (iMenuElastic[0] == 0)) {
                        setMode(menuNextMode, bLoadResources);
                    }
                }
            } else {
                // The whole-screen slide counts down from 12; at 0 it enters menuNextMode, which
                // is how every "menuState 2, last step, next mode" block in the key handlers ends.
                if (menuAnimOffs > 0) {
                    menuAnimOffs--;
                } else {
                    setMode(menuNextMode, bLoadResources);
                }
            }
        }
    }

    // =================================================================
    //  paintCredits()  — draws the credits screen.
    // =================================================================

    final void paintCredits(Graphics g) {
        // Credits window in the middle, sliding down with the elastic step; the text is laid out
        // from sbTexts and centred once settled.
        paintMenuBackground(g);
        calculateMenuVars(g);
        int height = 0;
        height = GameDef._HEIGHT - Resources.iButtonsH - Resources.iWindowH * 2;
        int ypos = (GameDef._HEIGHT - Resources.iWindowH * 3) / 2;
        if (menuState != 0) {
            ypos -= height - GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, height);
        }
        g.setColor(0xe8e4d2);
        paintGuiTable(g, (GameDef._WIDTH - Resources.iWindowW * 3) / 2, ypos, Resources.iWindowW * 3, Resources.iWindowH * 3, 0);
        paintRightButton(g, 2);
        g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
        if (menuState == 0) {
            Resources.sprBtnMenu.getWidth();
            Resources.sprBtnMenu.getHeight();
            int startLine = hintPage * hintLinesOnPage;
            int dspyy = height - (hintLines.size() - 2) * Texts.iFontHeight >> 1;
            g.setColor(0xffffff);
            txt.prepareText(sbTexts.toString(), hintWidth, hintHeight, 0);
            txt.drawCenteredText(g, GameDef._HEIGHT / 2 - Resources.iWindowW * 3 / 2);
        }
    }

    static int iStartLine = 0;

    // final void paintInstructions (Graphics g) - draws the instruction text;
    //  the page up/down arrows are shown only when there is more than one page.
    final void paintInstructions(Graphics g) {
        // Draws the instructions window sized to the prepared text.
        paintMenuBackground(g);
        calculateMenuVars(g);
        int height = 0;
        int scroll = 0;
        int hp = hintPages;
        height = GameDef._HEIGHT - Resources.iButtonsH - Resources.iWindowH * 2;
        int startLine = hintPage * hintLinesOnPage;
        int ypos = (GameDef._HEIGHT - (hintHeight + Resources.iWindowH)) / 2;
        if (menuState != 0) {
            ypos -= GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, height);
        }

        g.setColor(0xe8e4d2);
        paintGuiTable(g, Resources.iWindowW / 4, textPossitionY - Resources.iWindowH / 2, textWidth + Resources.iWindowW / 2, txt.availableTextOnPage + Resources.iWindowH, 5);
        paintRightButton(g, 2);
        g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
        if (menuState == 0) {
            int dspx = GameDef._WIDTH / 2 - hintWidth / 2;
            int dspy = ypos + Resources.sprWindow.getHeight() / 2;
            g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
            txt.drawText(g, textPossitionY);
            // Arrows appear only with more than one page, up above down near the bottom of the
            // screen.
            if (hintPages > 1) {
                Sprite spr = Resources.sprArrowsUp;
                if (hintPage > 0) {
                    spr.setFrame(0);
                    spr.setPosition((GameDef._WIDTH - spr.getWidth()) / 2, GameDef._HEIGHT - spr.getHeight() * 5 / 2);
                    spr.paint(g);
                }
                if (hintPage < hintPages - 1) {
                    spr.setFrame(1);
                    spr.setPosition((GameDef._WIDTH - spr.getWidth()) / 2, GameDef._HEIGHT - spr.getHeight() * 3 / 2);
                    spr.paint(g);
                }
            }
        }
    }

    // final void paintAbout (Graphics g) - paints the about screen: the menu
    //  background, a single "credits" menu rectangle and the right soft button.
    final void paintAbout(Graphics g) {
        // Draws the credits button in the second slot, one item below the top of a two-item
        // layout.
        paintMenuBackground(g);
        g.setColor(0xff0000);
        int len = 2;
        Sprite spr = Resources.sprBtnMenu;
        int menuGap = 5;
        int menuTop = (GameDef._HEIGHT - len * (menuRectHeight + menuGap)) / 2;
        int h = 0;
        int ypos = menuTop;
        ypos += (menuRectHeight + menuGap);
        paintMenuRect(g, menuXPos, ypos, spr, X.texts.getHashedString("CREDITS"), 1, 5);
        paintRightButton(g, 2);
    }


	
	/**
	 * super(false) keeps key events delivered to keyPressed and keyReleased. Full screen is set
	 * before the height is read, and the bitmap font, rotate icon and key codes are prepared
	 * before text and sound setup.
	 */
	public WholeGame()
	{
		super( false );
		this.setFullScreenMode( true );
		HEIGHT_REAL=getHeight();
		Resources.createBmpFont();
		Resources.loadRotationIcon();
		
		testStartupSize();
		intiKeys();

		txt = new Txt( Common.createImage( "/font/fnt.png" ) );

		Texts.initFont();
	
		sounds=new Sounds();
		Common._class = this.getClass();
		sounds.musicVol = 75;
		this.setCommandListener(this);
	}

	/*****************************************************************************************/
	public void	createPlayMenuItems(){
		// The order must match keyPressed_Menu case 38: 0 story, 1 arcade, 2 achievements, 3 score
		// tables.
		playSubmenuItems=new Vector();
		playSubmenuItems.addElement(X.texts.getHashedString("STORY_MODE"));
		playSubmenuItems.addElement(X.texts.getHashedString("ARCADE_MODE"));
		playSubmenuItems.addElement(X.texts.getHashedString("ACHIEVEMENTS"));
		playSubmenuItems.addElement(X.texts.getHashedString("HIGHSCORE"));
		playSubmenuSize=playSubmenuItems.size();
	}
	/*****************************************************************************************/
	public void	createMenuItems(){
		// Also called after a language is chosen, so the labels are rebuilt in that language;
		// resets the menu selections and creates fresh stat vectors.
		selectedMenuItem = 0;
		prevSelectedMenuItem = 1;
		selectedOptionsMenuItem = 0;
	
		vecStatsLeft = new Vector();
		vecStatsRight = new Vector();
		
		menuItemsMain=new Vector();
		menuItemsMain.addElement(X.texts.getHashedString("MENU_1"));
		menuItemsMain.addElement(X.texts.getHashedString("MENU_2"));
		menuItemsMain.addElement(X.texts.getHashedString("MENU_4"));
		menuItemsMain.addElement(X.texts.getHashedString("MENU_3"));
		menuItemsMainSize=menuItemsMain.size();
		
		menuItemsProfile=new Vector();
		menuItemsProfile.addElement(X.texts.getHashedString("STATS_ARCADE"));
		menuItemsProfile.addElement(X.texts.getHashedString("STATS_STORY"));
		menuItemsProfile.addElement(X.texts.getHashedString("ACHIEVEMENTS"));
		menuItemsProfile.addElement(X.texts.getHashedString("RESET"));
		menuItemsProfileSize=menuItemsProfile.size();
	}
	/*****************************************************************************************/
	public void init()
	{
		// Mode 25 makes the first update() do the loading on the new thread.
		State.defaultSettings();
	
		mode = 25;

		mainThread = new Thread( this );
		mainThread.start();
	}
	/*****************************************************************************************/
	final void destroyLevel(){
		// Releases the level and runs garbage collection.
		if(level!=null){
			level.destroy();
			level=null;
		}
		Common.garbageCollect();

	}
	/*****************************************************************************************/
	final void setSquidAsShooter(){
		// Both shooter setups load the same 4-frame sheet and differ only in iNextShooter; the
		// intro picture is sized from the stored dimensions.
		level.iNextShooter=1;
		level.sprShooter=Common.createSprite( "/fig/tocenie.png", 4, 1 );
		Resources.sprChangeWidth=level.sprShooter.getWidth();
		Resources.sprChangeHeight=level.sprShooter.getHeight();
	}
	final void setEelAsShooter(){
		level.iNextShooter=2;
		level.sprShooter=Common.createSprite( "/fig/tocenie.png", 4, 1 );
		Resources.sprChangeWidth=level.sprShooter.getWidth();
		Resources.sprChangeHeight=level.sprShooter.getHeight();
	}
	/******************************************************/
	final void paintSelectArcade( Graphics g )
	{ 
		// Three fixed items, one per arcade variant, with the selected one drawn with the
		// play-button sprite.
		paintMenuBackground(g);

		g.setColor(0xff0000);
		
		int len=iMenuArcadeSelect;
		Sprite spr=Resources.sprBtnMenu;
		Sprite spr2=Resources.sprPlayButton;
		int xpos=menuXPos;
		int menuGap=5;
		int menuTop=(GameDef._HEIGHT-(len*(menuRectHeight+menuGap)))/2;
		int ypos=menuTop;
		
		g.setClip( 0, 0, GameDef._WIDTH, GameDef._HEIGHT );

		if(selectedMenuItem==0){
			paintMenuRect(g,xpos,ypos,spr2,X.texts.getHashedString("ARCADE_1"),0,5);
			ypos+=menuRectHeight+menuGap;
		}
		else{
			paintMenuRect(g,xpos,ypos,spr,X.texts.getHashedString("ARCADE_1"),0,5);
			ypos+=menuRectHeight+menuGap;
		}
		
		g.setClip( 0, 0, GameDef._WIDTH, GameDef._HEIGHT );
		if(selectedMenuItem==1){
			paintMenuRect(g,xpos,ypos,spr2,X.texts.getHashedString("ARCADE_2"),1,5);
			ypos+=menuRectHeight+menuGap;
		}
		else{
			paintMenuRect(g,xpos,ypos,spr,X.texts.getHashedString("ARCADE_2"),1,5);
			ypos+=menuRectHeight+menuGap;
		}
		int iToColor=5;
		g.setClip( 0, 0, GameDef._WIDTH, GameDef._HEIGHT );
		if(selectedMenuItem==2){
			paintMenuRect(g,xpos,ypos,spr2,X.texts.getHashedString("ARCADE_3"),2,iToColor);
		}
		else{
			paintMenuRect(g,xpos,ypos,spr,X.texts.getHashedString("ARCADE_3"),2,iToColor);
		}
		paintRightButton(g,2);
	}
	/******************************************************/
	final void paintPlaySubmenu( Graphics g ){
		// Play menu items are centred vertically, each raised by a third of a button height.
		paintMenuBackground (g);

		Sprite spr=Resources.sprBtnMenu;
		Sprite spr2=Resources.sprPlayButton;
		int len=playSubmenuSize;
		int xpos=menuXPos;
		int ypos=(GameDef._HEIGHT-(len*(menuRectHeight+5))>>1);

		for(int i=0;i<len;i++){
			if(i==selectedMenuItem){
				paintMenuRect(g,xpos,ypos-Resources.sprBtnMenu.getHeight()/3,spr2,playSubmenuItems.elementAt(i).toString(),i,5);
			}
			else{
				paintMenuRect(g,xpos,ypos-Resources.sprBtnMenu.getHeight()/3,spr,playSubmenuItems.elementAt(i).toString(),i,5);
			}
			ypos+=menuRectHeight+5;
		}
		paintRightButton(g,2);
	}
	/******************************************************/
	void paintOptionsRect(Graphics g,int xpos,int ypos,Sprite spr,String str1,String str2,int idx,int iColor){
		// Like paintMenuRect, but the label is drawn on the left and the value on the right, and
		// the selected item widens by an extra width / 50.
		int width=menuWidth;
		if(WRONG_SIZE){}
		
		int tmp;
		g.setColor(0xe8e4d2);
		if(menuState!=0){//opening,closing,hiding
			if(bMenuAnimation==false){
				if(idx%2==0){
					xpos+=width-(GameDef.barValue(iarrElasticMovement[menuAnimOffs],100,menuWidth));
				}
				else{
					xpos-=width-(GameDef.barValue(iarrElasticMovement[menuAnimOffs],100,menuWidth));
				}
			}
			else{
				if(iMenuElastic[idx]!=-1){
					if(menuState==1){
						xpos-=width-(GameDef.barValue(iarrElasticMovement[iMenuElastic[idx]],100,menuWidth));
					}
					else{//closing
						xpos+=width-(GameDef.barValue(iarrElasticMovement[iMenuElastic[idx]],100,menuWidth));
					}
				}
				if(idx>iTriger-1){//after hiding item
					xpos=-width;
				}
			}

		}
		else{
			if(idx==selectedMenuItem){
				updateMenuBounce();
				xpos-=Math.abs(menuBounce/2);
				width+=Math.abs(menuBounce);
				tmp=GameDef._WIDTH/50;
				xpos-=tmp/2;
				width+=tmp;
				g.setColor(0xfefbec);
			}
		}
		paintGuiRect(g,spr,xpos,ypos,width,menuRectHeight,iColor);
		if(menuState!=0){//opening,closing,hiding
			return;
		}

		int left=menuXPos+Resources.sprBtnMenu.getWidth();
		iTextPosY = Resources.iButtonH - fontGraphic.iHeight >> 1;
		Texts.drawLeftString(str1,ypos+iTextPosY,g,this,0);
		Texts.drawRightString(str2,ypos+iTextPosY,g,this,0);

	}			
	/******************************************************/
	void paintSoundSetup( Graphics g )
	{ 
		// Sound setup asks one question over the paralax background, with yes and no soft buttons.
		calculateMenuVars(g);
		Resources.paintParalax(g);
		g.setColor(0xe8e4d2);
		paintCenteredText(g,Resources.sprBtnMenu,X.texts.getHashedString("ASKMUSIC"),5);
		g.setColor(0xe8e4d2);
		paintLeftButton(g,0);
		paintRightButton(g,1);
	}
	/******************************************************/
	int menuwidth2=0;
	/**
	 * Item indices of the play menu and the main menu.
	 */
	static final int MI_STORY_MODE=0;
	static final int MI_ARCADE_MODE=1;
	static final int MI_PROFILE=2;
	static final int MI_HIGHSCORE=3;
	static final int MI_PLAY_MODE=0;
	static final int MI_INSTRUCTIONS=1;
	static final int MI_OPTIONS=2;
	static final int MI_ABOUT=3;

	/******************************************************/
	void paintOptions( Graphics g ){ 
		// Item counts match the key handler: 5 in a story game, 4 in arcade, 2 from the main menu.
		paintMenuBackground(g);
		
		calculateMenuVars(g);
		
		int menuItems=0;
		int hc=0;
		if(mode==9){
			menuItems=level.bArcadeMode ? 4:5;
		}
		if(mode!=9){
			menuItems=2;
		}
		int menuGap=5-hc;
		int menuTop=(GameDef._HEIGHT-(menuItems*(menuRectHeight+menuGap)))/2;
		int xpos=menuXPos;
		int ypos=menuTop;
		Sprite spr=Resources.sprBtnMenu;
		Sprite spr2=Resources.sprPlayButton;
		
		int idx=0;
		int toColor=4;
		if(mode==9 && level.bArcadeMode==false){
			if(selectedMenuItem==idx){
				paintMenuRect(g,xpos,ypos,spr2,X.texts.getHashedString("RESTART"),idx,toColor);
				ypos+=menuRectHeight+menuGap;
				idx++;
			}
			else{
				paintMenuRect(g,xpos,ypos,spr,X.texts.getHashedString("RESTART"),idx,toColor);
				ypos+=menuRectHeight+menuGap;
				idx++;
			}
			
			if(selectedMenuItem==idx){
				paintMenuRect(g,xpos,ypos,spr2,X.texts.getHashedString("MAP"),idx,toColor);
				ypos+=menuRectHeight+menuGap;
				idx++;
			}
			else{
				paintMenuRect(g,xpos,ypos,spr,X.texts.getHashedString("MAP"),idx,toColor);
				ypos+=menuRectHeight+menuGap;
				idx++;
			}
			
			if(selectedMenuItem==idx){
				paintMenuRect(g,xpos,ypos,spr2,X.texts.getHashedString("MENU"),idx,toColor);
				ypos+=menuRectHeight+menuGap;
				idx++;
			}
			else{
				paintMenuRect(g,xpos,ypos,spr,X.texts.getHashedString("MENU"),idx,toColor);
				ypos+=menuRectHeight+menuGap;
				idx++;
			}
			
			if(selectedMenuItem==idx){
				paintMenuRect(g,xpos,ypos,spr2,X.texts.getHashedString("MENU_2"),idx,toColor);
				ypos+=menuRectHeight+menuGap;
				idx++;
			}
			else{
				paintMenuRect(g,xpos,ypos,spr,X.texts.getHashedString("MENU_2"),idx,toColor);
				ypos+=menuRectHeight+menuGap;
				idx++;
			}
			if(selectedMenuItem==idx){
				paintOptionsRect(g,xpos,ypos,spr2,X.texts.getHashedString("MUSIC"),Sounds.musicOn ? X.texts.getHashedString("OPT_ON"):X.texts.getHashedString("OPT_OFF"),idx,toColor);
			}
			else{
				paintOptionsRect(g,xpos,ypos,spr,X.texts.getHashedString("MUSIC"),Sounds.musicOn ? X.texts.getHashedString("OPT_ON"):X.texts.getHashedString("OPT_OFF"),idx,toColor);
			}
		}

		if(mode==9 && level.bArcadeMode){
			if(selectedMenuItem==idx){
				paintMenuRect(g,xpos,ypos,spr2,X.texts.getHashedString("RESTART"),idx,toColor);
				ypos+=menuRectHeight+menuGap;
				idx++;
			}
			else{
				paintMenuRect(g,xpos,ypos,spr,X.texts.getHashedString("RESTART"),idx,toColor);
				ypos+=menuRectHeight+menuGap;
				idx++;
			}
			
			
			if(selectedMenuItem==idx){
				paintMenuRect(g,xpos,ypos,spr2,X.texts.getHashedString("MENU"),idx,toColor);
				ypos+=menuRectHeight+menuGap;
				idx++;
			}
			else{
				paintMenuRect(g,xpos,ypos,spr,X.texts.getHashedString("MENU"),idx,toColor);
				ypos+=menuRectHeight+menuGap;
				idx++;
			}
			
			if(selectedMenuItem==idx){
				paintMenuRect(g,xpos,ypos,spr2,X.texts.getHashedString("MENU_2"),idx,toColor);
				ypos+=menuRectHeight+menuGap;
				idx++;
			}
			else{
				paintMenuRect(g,xpos,ypos,spr,X.texts.getHashedString("MENU_2"),idx,toColor);
				ypos+=menuRectHeight+menuGap;
				idx++;
			}
			if(selectedMenuItem==idx){
				paintOptionsRect(g,xpos,ypos,spr2,X.texts.getHashedString("MUSIC"),Sounds.musicOn ? X.texts.getHashedString("OPT_ON"):X.texts.getHashedString("OPT_OFF"),idx,toColor);
			}
			else{
				paintOptionsRect(g,xpos,ypos,spr,X.texts.getHashedString("MUSIC"),Sounds.musicOn ? X.texts.getHashedString("OPT_ON"):X.texts.getHashedString("OPT_OFF"),idx,toColor);
			}
		}
		 
		// From the main menu music is item 0 and reset item 1.
		if( mode != 9 ){
			if(selectedMenuItem==0){
				paintOptionsRect(g,xpos,ypos,spr2,X.texts.getHashedString("MUSIC"),Sounds.musicOn ? X.texts.getHashedString("OPT_ON"):X.texts.getHashedString("OPT_OFF"),idx,toColor);
			}
			else{
				paintOptionsRect(g,xpos,ypos,spr,X.texts.getHashedString("MUSIC"),Sounds.musicOn ? X.texts.getHashedString("OPT_ON"):X.texts.getHashedString("OPT_OFF"),idx,toColor);
			}
			ypos+=menuRectHeight+menuGap;
			idx++;

			if(selectedMenuItem==1){
				paintMenuRect(g,xpos,ypos,spr2,X.texts.getHashedString("RESET"),idx,toColor);
			}
			else{
				paintMenuRect(g,xpos,ypos,spr,X.texts.getHashedString("RESET"),idx,toColor);
			}

		}
		
		paintRightButton(g,2);
	}
	/**
	 * animacia otvarania
	 * @param iNbOfItems
	 */
	public static void startOpenAnimation(int iNbOfItems){
		// Only item 0 starts; the rest wait at -1 until the cascade in updateMenuAnimation reaches
		// them.
		iItmNb=iNbOfItems;
		iTriger=1;
		bMenuAnimation=true;
		for(int i=0;i<10;i++){
			iMenuElastic[i]=i==0 ? 0 : -1;
		}
	}
	/**
	 * @param iNbOfItems - pocet poloziek v menu
	 */
	public void startCloseAnimation(int iNbOfItems){
		// The last item starts hiding from the final step and the others wait; iHidingPos walks
		// back from it.
		iItmNb = iNbOfItems;
		bMenuAnimation = true;
		iHidingPos=iNbOfItems-1;
		for (int i=0; i<iNbOfItems; i++)
		{
			iMenuElastic[i]=-1;
		}

		//will be hidding position
		iMenuElastic[iHidingPos]=iarrElasticMovement.length-1;
	}
	// text of the last error caught while entering the level selection
	String strLevelSelectionError;
	/**
	 * Full text height before it is fitted to the screen; setMode(23) counts pages from it.
	 */
	int hintHightTotal;



    /**
     * in this method it changes game mode and acts as change of it. In all
     * modes this method is used.
     */
    final void setMode(int newMode, boolean bLoadRes) {
        // A negative mode only settles the slide.
        if (newMode < 0) {
            menuAnimOffs = 0;
            menuState = 0;
            return;
        }
        //------------ decide whether the selected level is a feature or a bonus level
        try {

            // Feature and bonus flags come from the selected level number; if no level exists the
            // catch leaves both unchanged.
            switch (level.iSelectedLevel) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 10:
                case 12:
                case 15:
                case 18:
                case 20:
                case 22:
                case 25:
                case 28:
                case 30:
                case 35:
                case 36:
                case 40:
                case 42:
                case 45:
                    isFeature = true;
                    break;
                default:
                    isFeature = false;
                    break;
            }
            switch (level.iSelectedLevel) {
                case 4:
                case 9:
                case 14:
                case 19:
                case 24:
                case 26:
                case 27:
                case 29:
                case 34:
                case 39:
                    isBonus = true;
                    break;
                default:
                    isBonus = false;
                    break;
            }

        } catch (NullPointerException e) {
        }
        //-------------
        if (newMode == mode) {
            return;
        } // mode is same as in actual 
        // Leaving the score tables drops the score posting object.
        if (mode == 10) {
            scorePosting = null;
            Common.garbageCollect();
        }
        // The main menu releases map and level resources, destroys the level and starts the
        // staggered open animation of its items.
        if (newMode == 3) {
            Resources.loadMenuResources();
            Resources.releaseParalax();
            Resources.releaseLevelSelection();
            Resources.releaseMapResources();
            destroyLevel();
            startOpenAnimation(menuItemsMainSize);
        }
        // Coming from arcade over, confirmation or the in-game options also releases the game
        // resources.
        if ((mode == 19 || mode == 23 || mode == 9) && newMode == 3) {
            Resources.releaseGameResources();
            Resources.loadMenuResources();
            destroyLevel();
        }
        if ((mode == 21 || mode == 23) && newMode == 11) {
            Resources.releaseGameResources();
        } // release game resources
        // Records whether the previous mode had the game resources loaded, so the intro and arcade
        // modes can skip reloading them.
        boolean bGameResLoaded = false;
        if (mode == 14
                || mode == 15
                || mode == 16
                || mode == 17
                || mode == 20
                || mode == 18
                || mode == 21
                || mode == 22
                || mode == 9
                || (mode == 23 && menuConfirmationCode == 0)) {
            bGameResLoaded = true;
        }  // game resources were loaded
        int oldMode = mode;
        // Mode is held at 0 while the new mode is prepared, so paint and update use their default
        // branches meanwhile.
        mode = 0; // be reset while init
        int iLevelNum;
        //----- inits
        switch (newMode) {
            case 2:
                Resources.imgBackground = null;
                Common.garbageCollect();
                break;
            case 3:
                menuAnimOffs = 0;
                menuState = 1;
                if (bLoadRes) {
                    Resources.loadMenuResources();
                    sounds.playMusic_MainMenu();
                    bLoadResources = false;
                }
                break;
            case 4:
                if (level == null) {
                    level = new Level();
                }
                break;
            case 5:
                selectedMenuItem = 0;
                menuAnimOffs = 0;
                menuState = 1;
                break;
            case 6:
            case 12:
            case 26:
            case 27:
            case 28:
            case 32:
                selectedMenuItem = 0;
                menuAnimOffs = 0;
                menuState = 1;
                break;
            // Instructions take nearly the whole screen and are centred: with height 320 and 200
            // pixels of text on the page the text starts at 60.
            case 7: //  draw instruction

                bMenuAnimation = false;
                menuAnimOffs = 0;
                menuState = 1;
                X.texts.loadTextFromRes("INS", sbTexts);

                //---------------------  instruction text is long, it takes nearly the whole screen
                textWidth = GameDef._WIDTH - Resources.iWindowW;
                textHeight = GameDef._HEIGHT - Resources.iWindowH;

                txt.prepareText(sbTexts.toString(), textWidth, textHeight, 0);
                textPossitionY = (GameDef._HEIGHT - txt.getTextHeightOnPage()) >> 1;
                break;
            case 8:
                bMenuAnimation = false;
                menuAnimOffs = 0;
                menuState = 1;
                selectedMenuItem = 0;
                sounds.playMusic_MainMenu();
                startOpenAnimation(2);
                break;
            case 9:
                startOpenAnimation(5); // menu animation
                Resources.loadMenuResources();
                selectedMenuItem = 0;
                menuAnimOffs = 0;
                menuState = 1;
                break;
            case 10:
                menuAnimOffs = 0;
                menuState = 1;
                createScorePosting();
                break;
            // Entering the map swaps menu resources for map resources and stops the music; any
            // exception is kept as text.
            case 11:

                //---------------------------------------------------------------
                try {
                    Resources.releaseMenuResources();
                    Resources.loadLevelSelection();

                    sounds.stopMusic();
                    menuAnimOffs = 0;
                    menuState = 1;
                    // ------------- handle level class for position map
                    if (level == null) {
                        level = new Level();
                        level.init();
                    }
                    level.iParalaxPosX = iLastScrollX;
                    level.updateLevelDescription(Level.iScreenCounter * 10 + level.iSelectorX + level.iSelectorY * 5); // as codes 2 and 3 of onConfirmation
                } catch (Exception e) {
                    strLevelSelectionError = e.toString();
                }
                break;
            case 13:
                selectedMenuItem = 0;
                menuAnimOffs = 0;
                menuState = 1;
                X.texts.loadTextFromRes("TO", sbTexts);
                hintLeft = 0;
                hintWidth = GameDef._WIDTH - 2 * Resources.sprBtnMenu.getWidth();
                // Height -1 makes prepareHint size the window from the text.
                prepareHint(hintWidth, -1);
                hintTop = (GameDef._HEIGHT - (hintHeight + 2 * Resources.sprBtnMenu.getHeight())) / 2;
                break;
            // Story intro: resources are loaded when needed, the level is reset and prepared, and
            // its continue text is loaded and laid out.
            case 14:

                sounds.stopMusic();
                menuState = 1; // the intro window slides in (as in 16)
                if (bGameResLoaded == false) {
                    Resources.loadGameResources();
                }
                level.reset();


                level.prepareLevel();

                loadContinueText(level.iLevelNum);

                //--------------------   continue texts draw, feature at bottom
                if (isFeature == true) {
                    textWidth = GameDef._WIDTH - Resources.iWindowW;
                    textHeight = GameDef._HEIGHT - Resources.sprPerls.getHeight() * 7;

                    txt.prepareText(sbTexts.toString(), textWidth, textHeight, 0);
                    // This reduces to seven pearl-sprite heights from the top.
                    textPossitionY = GameDef._HEIGHT - (GameDef._HEIGHT - (textHeight + Resources.sprPerls.getHeight() * 7) + textHeight);
                    break;
                }

                //------------------- continue texts at middle of screen
                textWidth = GameDef._WIDTH - Resources.iWindowW;
                textHeight = GameDef._HEIGHT / 2;
                txt.prepareText(sbTexts.toString(), textWidth, textHeight, 0);
                textPossitionY = (GameDef._HEIGHT - txt.getTextHeightOnPage()) >> 1;
                break;
            // These start the slide-out immediately, so the intro window slides away and gameplay
            // (20 or 18) follows.
            case 15:
            case 17:
                menuState = 2;
                menuAnimOffs = iarrElasticMovement.length - 1;
                menuNextMode = (newMode == 15) ? 20 : 18;
                sounds.playMusic_LevelStart();
                break;
            // Arcade intro: the level is reset in arcade mode for the chosen variant and the
            // variant's text is laid out in the middle of the screen.
            case 16:

                sounds.stopMusic();
                if (bGameResLoaded == false) {
                    Resources.loadGameResources();
                }
                if (level == null) {
                    level = new Level();
                    level.init();
                }
                level.reset();
                level.bArcadeMode = true;
                level.prepareArcade(iSelectedArcade); // set data for level

                //----------------------- arcade texts -----------------------------
                if (level.iArcadeType == 0) {
                    X.texts.loadTextFromRes("ARC_0", sbTexts);
                }
                if (level.iArcadeType == 1) {
                    X.texts.loadTextFromRes("ARC_1", sbTexts);
                }
                if (level.iArcadeType == 2) {
                    X.texts.loadTextFromRes("ARC_2", sbTexts);
                }

                //---------------------  continue texts draw -----------------------------
                textWidth = GameDef._WIDTH - Resources.iWindowW;
                textHeight = GameDef._HEIGHT / 2;
                txt.prepareText(sbTexts.toString(), textWidth, textHeight, 0);
                textPossitionY = (GameDef._HEIGHT - txt.getTextHeightOnPage()) >> 1;
                //---------------------------------------------------------------
                menuState = 1;
                horseState = 0;
                break;
            case 19:
                selectedMenuItem = 0;
                menuAnimOffs = 0;
                menuState = 1;
                break;
            case 20:
                menuAnimOffs = 0;
                menuState = 0;
                bMenuAnimation = false;
                //-----------------------------------------
                if (oldMode != 9 && oldMode != 24) {
                    sounds.playMusic_LevelStart();
                }
                break;
            // Level results: rows are added in a fixed order because prepareStarScreen reads the
            // medal from row 3.
            case 21: // level statistics
                Resources.loadMenuResources();
                iLevelNum = level.iLevelNum;

                vecStatsLeft.removeAllElements();  //-------------   remove anything in vector  
                vecStatsRight.removeAllElements();

                //------------------------------------------- 1 level completed ------------------------------
                vecStatsLeft.addElement(X.texts.getHashedString("LCOMPLETED"));
                vecStatsRight.addElement("");

                //------------------------------------------- 2 score ------------------------------------
                vecStatsLeft.addElement(X.texts.getHashedString("LSCORE"));
                // The score row excludes the bonus, which is listed in its own rows below.
                vecStatsRight.addElement("" + (level.iaLevelScore[iLevelNum] - level.iaLevelBonus[iLevelNum]));


                //------------------------------------------- 3 pearls, fishes or time


                int iItemToShow = level.statItemToShow(iLevelNum);
                if (iItemToShow == 0) {
                    vecStatsLeft.addElement(X.texts.getHashedString("LBUBBLES"));
                    vecStatsRight.addElement("" + level.iaLevelPerls[iLevelNum]);
                } else if (iItemToShow == 2) {
                    vecStatsLeft.addElement(X.texts.getHashedString("LFISHES"));
                    vecStatsRight.addElement("" + level.iaLevelPerls[iLevelNum]);
                } else {
                    level.timeToStringBuffer(level.iaLevelTime[iLevelNum]);
                    vecStatsLeft.addElement(X.texts.getHashedString("LTIME"));
                    vecStatsRight.addElement(stringBuffer.toString());
                }
                //------------------------------------------- 4 medal
                vecStatsLeft.addElement(X.texts.getHashedString("LMEDAL"));
                vecStatsRight.addElement("#m" + level.baLevelMedal[iLevelNum]);
                //--------------------------- bonus for first time -----------------------------------
                if (level.baLevelPlayed[iLevelNum] == 1) {
                    vecStatsLeft.addElement(X.texts.getHashedString("BONUS_FT"));
                    vecStatsRight.addElement("+100");
                }

                if (level.timeBonus(iLevelNum) > 0) {
                    vecStatsLeft.addElement(X.texts.getHashedString("BONUS_TIME"));
                    vecStatsRight.addElement("+150");
                }
                vecStatsLeft.addElement(X.texts.getHashedString("TOTAL_SCORE"));
                vecStatsRight.addElement("" + level.totalScore());
                calculateStatsWidths();
                // prepareStarScreen loads the star text into sbTexts, which prepareHint then
                // sizes.
                prepareStarScreen(); //  star graphic must be initialised

                if (fontGraphic != null) {
                    // Estimated lines are the text width divided by the box width, plus 2: 500
                    // pixels of text in a 192-pixel box give 4 lines.
                    prepareHint(GameDef._WIDTH * 4 / 5, (Texts.font.stringWidth(sbTexts.toString()) / (GameDef._WIDTH * 4 / 5) + 2) * (fontGraphic.iHeight + fontGraphic.iHSpacing));
                    actualFontH = (fontGraphic.iHeight + fontGraphic.iHSpacing);
                } else {
                    prepareHint(GameDef._WIDTH * 4 / 5, (Texts.font.stringWidth(sbTexts.toString()) / (GameDef._WIDTH * 7 / 10)) * ((Texts.iFontHeight * 3) / 2));
                    actualFontH = Texts.iFontHeight * 3 / 2;
                }
                hintHeight = hintHeight + Resources.iWindowH;
                //---------------------------------------------------
                selectedMenuItem = 0;
                menuAnimOffs = 0;
                menuState = 1;
                // Clearing fire keeps the press that ended the level from skipping the results
                // animation.
                key_fire = false;
                break;
            case 22: // game over text
                Resources.loadMenuResources();
                iLevelNum = level.iLevelNum;
                // Game over text is built directly: score, then time formatted through
                // stringBuffer.
                sbTexts.setLength(0);
                sbTexts.append(X.texts.getHashedString("GAMEOVER")).append("\n \n");
                sbTexts.append(X.texts.getHashedString("PSCORE")).append("\n").append(level.player.iScore).append("\n");
                sbTexts.append(X.texts.getHashedString("PTIME")).append("\n");
                level.timeToStringBuffer(level.iLevelTimer);
                sbTexts.append(stringBuffer);
                txt.prepareText(sbTexts.toString(), Resources.sprWindow.getWidth() * 3, Resources.sprWindow.getHeight() * 4, 0);
                selectedMenuItem = 0;
                menuAnimOffs = 0;
                menuState = 1;
                break;
            // Confirmation window sized from the question text.
            case 23:
                bMenuAnimation = false;
                hintLeft = 0;
                if (fontGraphic != null) {
                    prepareHint(GameDef._WIDTH * 4 / 5, (Texts.font.stringWidth(sbTexts.toString()) / (GameDef._WIDTH * 4 / 5) + 2) * (fontGraphic.iHeight + fontGraphic.iHSpacing));
                    actualFontH = (fontGraphic.iHeight + fontGraphic.iHSpacing);
                } else {
                    prepareHint(GameDef._WIDTH * 4 / 5, (Texts.font.stringWidth(sbTexts.toString()) / (GameDef._WIDTH * 7 / 10)) * ((Texts.iFontHeight * 3) / 2));
                    actualFontH = Texts.iFontHeight * 3 / 2;
                }
                hintHeight = hintHeight + Resources.iWindowH;
                hintHightTotal = hintHeight;
                // keep the hint window inside the screen, splitting it into pages if needed
                if (hintWidth + Resources.iWindowW > GameDef._WIDTH) {
                    hintWidth -= Resources.iWindowW / 3 + 1;
                }
                // A window taller than the screen is cut to the screen and split into pages:
                // height 320 with 40-pixel tiles gives 279 pixels and 279 / 20 + 2 = 15 lines per
                // page; 600 pixels of text make (600 - 40) / 279 + 1 = 3 pages.
                if (hintHeight + Resources.iWindowH > GameDef._HEIGHT) {
                    hintHeight = GameDef._HEIGHT - Resources.iWindowH - 1;
                    hintLinesOnPage = hintHeight / actualFontH + 2;
                    hintPages = (hintHightTotal - actualFontH * 2) / hintHeight + 1;
                }
                selectedMenuItem = 0;
                menuAnimOffs = 0;
                menuState = 1;
                break;
            case 24:
                // The mode the detail was opened from is remembered so closing it can return
                // correctly.
                menuModeConf = oldMode;
                sounds.playMusic_Achievement();
                selectedMenuItem = 0;
                menuAnimOffs = 0;
                menuState = 1;
                break;
            // The saved arcade game is loaded and play starts at once in mode 18, with no intro.
            case 29: // arcade start
                sounds.stopMusic();
                if (bGameResLoaded == false) {
                    Resources.loadGameResources();
                }
                if (level == null) {
                    level = new Level();
                    level.init();
                }
                level.reset();
                level.bArcadeMode = true;
                level.prepareArcade(0); // set data for level

                level.loadGame("ARCADE", false);
                newMode = 18;
                break;
            // Unlocked trophies get staggered start radii of 75, 115, 155 and so on, so they
            // arrive one after another.
            case 30:
                menuAnimOffs = 0;
                menuState = 1;
                Resources.loadEndingResources();
                int cnt = 0;
                int len = iaRadiusTrophies.length;
                for (int i = 0; i < len; i++) {
                    iaRadiusTrophies[i] = 0;
                    if (level.baAchievements[i] == 1) {
                        iaRadiusTrophies[i] = 75 + cnt * 40;
                        cnt++;
                    }
                }
                iEndingScore = level.totalScore();
                break;
            case 31: // the ending's text (WIN_GAME_1 or 2)
                textWidth = GameDef._WIDTH - Resources.iWindowW;
                textHeight = GameDef._HEIGHT - Resources.iWindowH;
                txt.prepareText(sbTexts.toString(), textWidth, textHeight, 0);
                textPossitionY = (GameDef._HEIGHT - txt.getTextHeightOnPage()) >> 1;
                selectedMenuItem = 0;
                menuAnimOffs = 0;
                menuState = 1;
                break;
            case 33:
                menuAnimOffs = 0;
                selectedMenuItem = 0;
                menuState = 1;
                break;
            case 34: // prepare general about text
                bMenuAnimation = false;
                menuAnimOffs = 0;
                menuState = 1;
                X.texts.loadTextFromRes("ABOUT_GAME", sbTexts);
                // About text is laid out to the area between the buttons.
                prepareHintAbout(GameDef._WIDTH - 2 * Resources.sprBtnMenu.getWidth(), GameDef._HEIGHT - menuRectHeight - 2 * Resources.sprBtnMenu.getHeight());
                break;
            case 37:
                startOpenAnimation(iMenuArcadeSelect); // menu animation
                menuAnimOffs = 0;
                selectedMenuItem = 0;
                menuState = 1;
                break;
            case 38:
                Resources.loadMenuResources();
                startOpenAnimation(4);
                menuAnimOffs = 0;
                menuState = 1;
                break;
            case 39:
                X.texts.loadTextFromRes("INSTRUCTION_1", sbTexts);
                textWidth = GameDef._WIDTH - Resources.iWindowW;
                textHeight = GameDef._HEIGHT / 2;
                txt.prepareText(sbTexts.toString(), textWidth, textHeight, 0);
                textPossitionY = (GameDef._HEIGHT - txt.getTextHeightOnPage()) >> 1;
                menuState = 1;
                horseState = 0;
                break;
            default:
                break;
        }
        // The new mode is set last, so the cases above could still read the old one.
        mode = newMode;
    }

    /**
     * Loads the continue text of the given level into sbTexts
     */
    final void loadContinueText(int lvl) {
        // Levels with their own text load it by their number, for example level 12 loads "12"; the
        // others use shared or feature texts, and any level not listed leaves sbTexts untouched.
        int iRand = Common.getRandomUInt(3) + 1;
        switch (lvl) {
            // levels with their own text
            case 0:
            case 3:
            case 4:
            case 5:
            case 7:
            case 9:
            case 12:
            case 14:
            case 15:
            case 18:
            case 19:
            case 20:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 34:
            case 35:
            case 36:
            case 39:
            case 40:
            case 45:
                X.texts.loadTextFromRes(lvl + "", sbTexts); // load text for continue
                break;
            case 1:
                X.texts.loadTextFromRes("INSTRUCTION_2", sbTexts);
                break;
            // levels with the common continue text
            case 2:
            case 6:
            case 8:
            case 11:
            case 13:
            case 16:
            case 17:
            case 21:
            case 23:
            case 31:
            case 32:
            case 33:
            case 37:
            case 38:
            case 41:
            case 43:
            case 44:
            case 46:
            case 47:
            case 48:
            case 49:
                X.texts.loadTextFromRes("CONTINUE_KEY_1", sbTexts);
                break;
            case 10:
                X.texts.loadTextFromRes("POINTER", sbTexts);
                break;
            case 42:
                X.texts.loadTextFromRes("RAY_FEATURE", sbTexts);
                break;
            default:        // no text for this level
                break;
        }
    }

    /**
     * Prepares instruction text and its properties
     *
     * @param width of instruction box
     * @param height of instruction box
     */
    final void prepareHint(int width, int height) {
        // Lays out sbTexts with a medium system font; with empty text it returns early and leaves
        // hintLines null.
        hintLines = null;
        Common.garbageCollect();
        customFontClass = new CFont();
        customFontClass.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        customFontClass.iMaxSpaces = 1;
        customFontClass.reset();
        if (sbTexts.length() == 0) {
            return;
        }
        int lineHeight = 0;
        // Line height comes from the system font when the bitmap font exists, and otherwise from
        // 1.5 times the text font height.
        if (fontGraphic != null) {
            lineHeight = customFontClass.fntActiveFont.getHeight() + customFontClass.iLineSpacing;
        } else {
            lineHeight = (Texts.iFontHeight * 3) / 2;
        }

        int widthGap = GameDef._WIDTH - width;
        hintWidth = width;

        hintLines = customFontClass.preprocessText(sbTexts.toString(), width); // convert text to line mode
        //----------------- negative height means the height is computed from the text
        if (height < 0) {
           // A negative height sizes the box from the text: 10 lines of 20 pixels give 20 * ((10 +
           // 2) / 2) = 120 pixels and 6 lines per page.
           hintHeight = lineHeight * ((hintLines.size() + 2) / 2);
            hintLinesOnPage = hintHeight / lineHeight;
        } else {
            hintLinesOnPage = height / lineHeight;
            hintHeight = hintLinesOnPage * lineHeight;
        }

        // Pages round up over all lines except two: 10 lines at 6 per page give 1 + 1 = 2. The
        // check keeps a zero line count from dividing.
        if (hintLinesOnPage != 0) {
            hintPages = (hintLines.size() - 2) / hintLinesOnPage + (((hintLines.size() - 2) % hintLinesOnPage) > 0 ? 1 : 0);
        }
      
        hintPage = 0;
    }

    /**
     * Builds the about text from fixed header lines, "v " and the MIDlet-Version attribute, then
     * lays it out with txt and takes its lines for paging.
     */
    final void prepareHintAbout(int width, int height) {

        sbTexts.setLength(0);
        sbTexts.append("Bubble Blaster \n Example Games Ltd \n");
        sbTexts.append("v ");
        sbTexts.append(X.singleton.getAppProperty("MIDlet-Version"));

        hintLines = null;
        Common.garbageCollect();
        customFontClass = new CFont();

        customFontClass.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        customFontClass.iMaxSpaces = 1;
        customFontClass.reset();
        if (sbTexts.length() == 0) {
            return;
        }
        int lineHeight = customFontClass.fntActiveFont.getHeight() + customFontClass.iLineSpacing;

        int widthGap = GameDef._WIDTH - width;

        txt.prepareText(sbTexts.toString(), width, height, 0); // convert text to line mode
        hintWidth = width;
        hintLines = txt.getVecTex();
        //----------------- negative height means the height is computed from the text
        if (height < 0) {
            // Same paging rules as prepareHint, but with a small system font for the line height.
            hintHeight = lineHeight * (hintLines.size() - 1);
            hintLinesOnPage = hintHeight / lineHeight;
        } else {
            hintLinesOnPage = height / lineHeight;
            hintHeight = hintLinesOnPage * lineHeight;
        }
        hintPages = (hintLines.size() - 2) / hintLinesOnPage + (((hintLines.size() - 2) % hintLinesOnPage) > 0 ? 1 : 0);
        hintPage = 0;
    }

    /**
     * for property reset
     */
    public void closeHint() {
        // Resets and drops the custom font, then requests garbage collection.
        Debug.trace("closeHint() - in");
        if (customFontClass != null) {
            customFontClass.reset();
            customFontClass = null;
            System.gc();
            Debug.trace("hintFile = " + hintFile);
        }
        Debug.trace("closeHint() - out");
    }

    public static void returnMusic() {

        // Menu screens get the menu tune again and the map gets its own tune.
        if (mode == 3 || mode == 38 || mode == 7 || mode == 34 || mode == 8 || mode == 37 || mode == 5) { // menu screens

            sounds.setMusicVol(75);
            sounds.playMusic_MainMenu();
        }
        if (mode == 11) {
            sounds.setMusicVol(75);
            sounds.playMusic_LevelSelection();
        }
    }

    @Override
    protected void showNotify() {
        // When the canvas is shown again the music is restored and the screen repainted.
        returnMusic();
        repaintEx();
    }

    @Override
    protected void hideNotify() {
        // When hidden, the music is muted and stopped, and gameplay switches to the in-game
        // options so play doesn't continue unseen.
        sounds.setMusicVol(0);
        sounds.stopMusic();
        if (mode == 18 || mode == 20) {
            setMode(9, false);
        } // game is interrupted, e.g. by an incoming call

    }

    @Override
    protected void sizeChanged(int width, int height) {
        // Only stores the new size.
        CH_W = width;
        CH_H = height;
    }

    /**
     * Called from the constructor; it has an empty body.
     */
    void testStartupSize() {
    }

    public void commandAction(Command command, Displayable displayable) {
    }
}
