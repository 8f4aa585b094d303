import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

@SuppressWarnings("static-access")
class WholeGame extends GameCanvas implements Runnable, ScorePostingRendererInterface, CommandListener {
	static int iLastScrollX = 0;
	Thread mainThread;
	static Level level = null;
	static Particles particles = null;
	static ScorePosting scorePosting = null;
	static CFont customFontClass = null;
	static Sounds sounds = null;
	static Txt txt = null;
	static int mode;
	static int modeDelay;
	static long lRunCounter = 0;
	static boolean bLoadResources = false;
	static boolean vibraOn;

	Vector  hintLines;
	int     hintLinesOnPage;
	String  hintFile = "";

	Vector  vecStatsLeft, vecStatsRight, 
					vecTexts;
	
	int     hintLeft, hintTop, hintWidth, hintHeight,
					hintPage, hintPages;    
		
	int     horseState, horseBounce, buttonYpos;

	// Menu selection data.
	int selectedMenuItem;
	int prevSelectedMenuItem;
	int selectedOptionsMenuItem;
	private Vector menuItemsMain = null;
	private Vector menuItemsProfile = null;
	private Vector playSubmenuItems = null;
	private int menuItemsMainSize ;
	private int playButtonSize ;
	private int menuItemsProfileSize ;
	private int iMenuArcadeSelect = 3;
	private boolean skiped = false;
	
	final static StringBuffer stringBuffer = new StringBuffer();
	final static StringBuffer sbTexts = new StringBuffer();

	// SCORE LABELS

	static final int    
		MAX_SCORE_LABELS  = 5,
		TIME_SCORE_LABEL  = 30;
	
		//X, Y, time, string, positive
		int         scoreLabelX[] = new int[MAX_SCORE_LABELS];
		int         scoreLabelY[] = new int[MAX_SCORE_LABELS];
		int         scoreLabelTim[] = new int[MAX_SCORE_LABELS];
		String    scoreLabelStr[] = new String[MAX_SCORE_LABELS];
		boolean   scoreLabelPos[] = new boolean[MAX_SCORE_LABELS];
		int         iActiveScoreLabels;

	// CONGRATULATION LABELS

	static final int
		MAX_CONGRAT_LABELS = 1;
		
	static int  
		TIME_CONGRAT_LABEL = 40;
		
		//X, Y, time
		int       congratLabelX[] = new int[MAX_CONGRAT_LABELS];
		int       congratLabelY[] = new int[MAX_CONGRAT_LABELS];
		int       congratLabelTim[] = new int[MAX_CONGRAT_LABELS];
		Sprite  congratLabelSpr[] = new Sprite[MAX_CONGRAT_LABELS]; 
		
		
	// LOADING 

	static boolean bPaintComplete = true, bLoadingData = false;
	int 					iLoadingOffs = 0;

	// ACHIEVEMENTS

	int iAchievementCntX, iAchievementCntY;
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
	

	final int iarrElasticMovement[] = {-20,-10,0,10,20,30,40,50,60,70,80,90,100};

	static boolean bEnterKey  = false, bPointerDragging = false;
	static int iDraggingX = 0;

	static BmpFont fontGraphic = null;
	
	int iLogoXScan = 0;
	static int 					iBgPosYByRes = 0;
	int SPR_MENU_FRAME_TILE_WIDTH = 10;

	//HINTS
	Thread 	thHint = null;
	static int HEIGHT_REAL; 
	
	static boolean 
		WRONG_SIZE = false;

	static int CH_W, CH_H;
	static int iLevelCount = 3;
	static String linkURL;
	static boolean enableURL = false;
	static int iLinkIdx = 0;
	static Image imgKeyboard;
	int iVkeyboardW, iVkeyboardH, iVkeyW, iVkeyH;

	int iaRadiusTrophies[] = new int[12];
	int iEndingScore;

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
    
    //CONTROL FLAGS

    static int gameKey 			= 9999;
    static int keyStates 		= 0;
    static int lastKeyStates 	= 0;
    static boolean keyDown 		= false;
    static int actualKeyCode 	= 0;
    static int buttonPossition 	= 0;
    
    /***
	* These are other key codes used to trap interesting keys for this MIDlet
	*  *** THESE MAY NOT WORK ON ALL DEVICES ***
	*/
    
    static int KEY_FN1 = -7, KEY_FN2 = -6;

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

	static boolean bScreenTouched = false;

	static void intiKeys() {
		String sLeftKey = "-6";
		String sRightKey = "-7";
		KEY_FN1 = Integer.parseInt(sLeftKey);
		KEY_FN2 = Integer.parseInt(sRightKey);
	}

    static final long NOW(){
            return System.currentTimeMillis();
    }

	static boolean IS_FN1(int keyCode) {
		return Math.abs(keyCode) == Math.abs(KEY_FN1);
	}

	static boolean IS_FN2(int keyCode) {
		return Math.abs(keyCode) == Math.abs(KEY_FN2);
	}
    
	static final void updateKeys( int keyCode ) {
		key_fn1 = key_fn2 = 
		key_fire = key_left = key_right = key_up = key_down = 
		key_num0 = key_num1 = key_num2 = key_num3 = key_num4 = key_num5 = key_num6 = key_num7 = key_num8 = key_num9 = false;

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
		actualKeyCode = gameKey = 9999;
		updateKeys( 9999 );
	}

	final void keyReleasedHandled() {
		invalidateKeys();
		// Make sure rendering of the change is done.
		repaintEx();
	}
    
    int iFig = 0;
    
	void keyReleased_Game(int keyCode) {
		updateKeys(keyCode);
	}

	void keyPressed_Game(int keyCode) {
			// Ignore input while the menu is animating.
			if( menuAnimOffs != 0 )
				return;

		switch (mode) {

		case 11:
			if (key_fire && level.isLevelUnlocked()) {
				Resources.releaseLevelSelection();
				level.setCurrentLevel();
				setMode(14, false);
				iLastScrollX = level.iParalaxPosX;
				break;
			}	

			if (key_right) 	
				level.updateSelectorRL(false);
			else if (key_left) 	level.updateSelectorRL(true);
			else if (key_up) 	level.updateSelectorUD(true);
			else if (key_down) 	level.updateSelectorUD(false);

			level.updateLevelDescription(level.iScreenCounter * 10 + level.iSelectorX + level.iSelectorY * 5);

			if (key_fn2) {
				Resources.loadMenuResources();
				level.saveGame("STATS", true);
				iLastScrollX = level.iParalaxPosX;
				setMode(38, false);
			}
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
			if (key_fn1) {
				menuState = 2;
				menuAnimOffs = iarrElasticMovement.length - 1;
				menuNextMode = 11;
				break;
			}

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
				if (level.bStoryCompleted) {
					menuState = 2;
					menuAnimOffs = iarrElasticMovement.length - 1;
					menuNextMode = 13;
				} else if (level.baLevelLock[level.iSelectedFlag * 10 + level.iSelectedLevel] == 0)
					setMode(14, false);
			}
			break;

		case 13:
			if (key_fire||key_fn1) {
				menuState = 2;
				menuAnimOffs = iarrElasticMovement.length - 1;
				menuNextMode = 12;
				break;
			}
			break;

		case 14:
		case 16:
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
			if (key_fn2) {
				setMode(9, false);
			} else if ( key_down )
					level.swapBubbles();
			break;

		case 19:
			if (key_fn2) {
				setMode(3, false);
			}
			break;
			
		case 21:
		case 22:
			if (mode == 21 && level.bStoryCompleted && key_fn1 && level.iActualSelectedLevel == 49) {
				setMode(30, true);		
			}
			if ( ( mode == 21 ) && level.bStoryCompleted == false && ( key_fn1 || key_fn2 ) ) 
				level.updateLevelStatus();
			if (mode == 22) {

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
			if (key_fn1) {
				menuState = 2;
				menuAnimOffs = iarrElasticMovement.length - 1;
				level.bAchievmentOpen = false;
				if (level.bStoryCompleted && mode == 21) {
					menuNextMode = 30;
					break;
				}
				level.player.resetPlayerActions();
				menuNextMode = 20;
				level.bRefreshStatusBarOverride = true;
			}
			break;
		
		case 30:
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
			if (key_fn1) {

				scorePosting = null;
				Common.garbageCollect();
				setMode( 3, false );
			}
			if (key_down) txt.scrollTextDown();
			else if (key_up) txt.scrollTextUp();
			break;

		case 39:
			if (key_fire) {
				callMode(15);
			}
			if (key_down) txt.scrollTextDown();
			else if (key_up) txt.scrollTextUp();
			break;
		}
	}

	public static int iStarCnt = 1;
	public static String strHeader;
	
	void prepareStarScreen() {
		String strLeft = vecStatsRight.elementAt(3).toString();		
		iStarCnt = 1;
		if (strLeft.indexOf("#m") > -1) {			
			if (strLeft.compareTo("#m0") == 0) iStarCnt = 3;
			else if (strLeft.compareTo("#m1") == 0) iStarCnt = 2;	
			else if (strLeft.compareTo("#m2") == 0) iStarCnt = 1;			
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
	void callMode(int iMode) {
			System.out.println("set 1");
		menuState = 2;
		
			System.out.println("set 2");
		menuAnimOffs = iarrElasticMovement.length - 1;
			System.out.println("set 3");
		menuNextMode = iMode;
			System.out.println("set 4");
	}

	void keyReleased_Menu(int keyCode) {
		switch (mode) { 
		case 10:
		case 26:
		case 27:
			scorePosting.keyReleased(keyCode);
			break;
		}	
	}
	
	int   iReturnMode = 3;

	static int selectedLang;
	
	int iNextMode;
	private boolean continueArcade = false;
	private boolean newArcade = false;
}
