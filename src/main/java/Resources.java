/*
 * Loads images and sprite sheets into static fields grouped by screen (language, loading, initial,
 * menu, level selection, game, ending) and releases them again by nulling the references and
 * asking for a garbage collection. Right after each load it caches widths, heights and derived
 * offsets in int fields, so painting code reads numbers instead of querying images every frame.
 * The initial, menu, map, game and ending loaders raise X.canvas.bLoadingData and call repaintEx
 * between batches, then clear the flag when done. Drawing helpers here need their loaders first:
 * the pause and corner-button code reads sprButtons and its sizes from loadInitialResources. The
 * parallax strip is driven by three calls: scrollParalax starts it, updateParalax advances it each
 * tick, and paintParalax draws it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

class Resources {

    static final int BG1_POS_Y_RES = 10;

    // buttons
    public static Sprite sprLanguage = null;
    /**
     * Size of one frame of sprLanguage, since Sprite.getWidth and getHeight report a single frame,
     * not the whole sheet.
     */
    public static int iLangW;
    public static int iLangH;

    public static Sprite sprBtnMenu = null;
    public static Sprite sprTrophies = null;
    public static Sprite sprArrowsB = null;
    public static Sprite sprArrowsUp = null;
    public static int sprTrophiesWidth;
    public static int sprTrophiesHeight;
    /**
     * Stays 0 here, because no method in this class assigns it.
     */
    public static int iSprButtonH = 0;
    public static Sprite sprAward = null;
    public static int iAwardW;
    public static int iAwardH;
    // sprites GAME
    public static Sprite sprInk = null;
    public static Sprite sprPiercing = null;
    public static Sprite sprPerls = null;
    public static int sprPerlsWidth;
    /**
     * Half of sprPerlsWidth by integer division, so an odd width of 33 gives 16.
     */
    public static int sprPerlsWidth2;
    public static Sprite sprGlass;
    public static Sprite sprRock;
    public static Sprite sprPointer = null;
    public static int sprPointerWidth;
    public static Sprite sprSwitch = null;
    public static Sprite sprPtr = null;
    public static Sprite sprKalenie = null;
    public static Sprite sprBubbles = null;
    public static int sprBubblesWidth;
    public static int sprBubblesWidth2;
    public static int sprBubblesHeight;
    public static Sprite sprExplosion = null;
    public static int sprExplosionWidth;
    public static int sprExplosionHeight;
    public static Sprite sprPcsRock;
    public static Sprite sprPcsShell;
    public static Image imgHora;
    public static Image imgHory;
    public static Image imgPozadie1;
    public static Image imgPozadie2;
    public static Image imgPozadie3;
    public static Sprite sprHora;
    public static Sprite sprHory;
    public static Sprite sprPozadie1;
    public static Sprite sprPozadie2;
    public static Sprite sprPozadie3;
    /**
     * Offset that centres one sprSwitch frame inside one sprPerls frame; set in loadGameResources.
     */
    public static int iSwitchPosX;
    public static int iSwitchPosY;

    public static Sprite sprChange = null;
    public static int sprChangeWidth;
    public static int sprChangeHeight;

    public static Sprite sprHed1 = null;
    public static int sprHed1Width;
    public static int sprHed1Height;
    public static int iFishWidth;

    public static int sprHor1Width;
    public static int sprHor1Height;

    public static Sprite sprFishBlue;
    public static int sprFishBlueWidth;
    public static int sprFishBlueHeight;

    public static Sprite sprFishRed;
    public static Sprite sprRybka;
    public static int sprRybkaWidth;
    public static int sprRybkaHeight;

    public static Sprite sprMeduza;
    public static int sprCrabWidth;
    public static int sprCrabHeight;

    public static Sprite sprWave;
    public static int sprWaveWidth;
    public static int sprWaveHeight;

    public static Image imgLight = null;
    public static Sprite sprLightSmall = null;
    public static Image imgScoreFont;
    public static int imgScoreFontWidth;
    public static int imgScoreFontHeight;
    public static Image imgScoreFontBig;
    public static Image imgNumbersYellow;
    public static Image imgNumbersRed;
    public static Image imgNumbersBlue;
    public static int iBlueFontW;
    public static int iBlueFontH;
    /**
     * Width of one digit in the blue number strip, computed as a tenth of the strip width.
     */
    public static int iNumW;
    public static int iYellowFontW;
    public static int iYellowFontH;
    public static int iHorseTextY;
    public static int iHorseTextX;

    // levels FX
    public static Sprite sprLabelPerfect;//frames = 7
    public static Sprite sprLabelBrilliant;//frames = 9
    public static Sprite sprLabelNice;//frames = 4
    public static Sprite sprLabelLevelUp;
    public static Sprite sprStars;
    public static Sprite sprLoading;
    public static Sprite sprSplash;
    public static int sprLoadingWidth;
    public static int sprLoadingHeight;
    public static Image imgEndingRibbon;
    public static Image imgEndingRing;
    public static int iStoneW;
    public static int iStoneH;
    public static int iEndSasW;
    public static int iEndSasH;
    // buttons and icons
    public static Sprite sprButtons;
    public static int iButtonsW;
    public static int iButtonsH;
    // windows
    public static Sprite sprWindow;
    public static int iWindowW;
    public static int iWindowH;
    // achievment
    public static Sprite achIcon;
    public static int achiW;
    public static int achiH;
    // path to res
    public static String strActiveBackground = "null";
    public static int iBackgroundW = 0;
    public static int iBackgroundH = 0;
    public static Image imgBackground = null;
    public static Image imgMap = null;
    public static Sprite sprFlags = null;
    public static Image imgAchiSelect = null;
    public static Image imgRotate;
    public static int iRotateH;
    public static int iRotateW;

    // GUI
    public static Sprite sprMaleInfo;
    public static int maleInfoW;
    public static int maleInfoH;

    /**
     * Height of the score font plus 4 px, with one third and two thirds of it kept in the next two
     * fields.
     */
    public static int iStatusHeight;
    public static int iStatusHeight3;
    public static int iStatusHeight32;

    public static Image imgPause;
    public static int iPauseW;
    public static int iPauseH;

    public static Image imgOff;
    public static int iOffW;
    public static int iOffH;

    public static Image iLevelOpn;
    public static Image iLevelCls;
    public static Image iLevelOpnSel;
    public static Image iLevelClsSel;
    public static int iSelectorLevelW;
    public static int iSelectorLevelH;
    public static Sprite sprChatArr = null;
    public static int iChatArrW;
    public static int iChatArrH;
    /**
     * Default of 24, raised to 45 by loadLevelSelection only when the screen width is 320; any
     * other width keeps the current value.
     */
    public static int iWindowSize = 24;

    /**
     * Last vertical position given to paintChatWin, stored for other code to read.
     */
    public static int iActualPosX;
    public static int iActualPosY;

    public static Image imgBg;
    public static Image imgBg2;

    public static Sprite sprBckrBubbles;
    public static Sprite sprBckrBubbles2;

    /**
     * Height of bg.png, or, when that image fails to load, the screen height minus the height of
     * dno2.png.
     */
    public static int iBgH;
    public static int iBgH1;
    public static int iBgH2;

    public static int iNextImageX;
    public static int iNextImageY;

    public static Sprite sprLevelStar;
    public static int iSprStarsW;
    public static int iSprStarsH;

    /**
     * Left offset that centres a row of three level stars on the selected open-level image.
     */
    public static int iStarPerlPosX;

    public static Image imgParalax;
    public static int iParalaxW;
    public static int iParalaxH;
    /**
     * Height of one frame of sprBtnMenu; set in loadInitialResources.
     */
    public static int iButtonH = 0;
    public static Image iSelectorLevel;

    public static Sprite sprPlayButton;
    public static Image imgNumbersWhite;
    public static Sprite sprFailWindow;
    public static int ilvlw;
    public static int ilvlh;
    public static Image imgEnding;
    public static int iPerlsHeight;

    public static Sprite sprDolnyBar;
    public static Sprite sprTopBar;
    public static Sprite sprBar;

    public static Image sprWave2;
    public static int sprWave2Width;
    public static int sprWave2Height;
    public static Sprite sprClean;

    public static Image imgNumbersWhite2;

    public static Sprite sprLevelCompletedEN;
    public static Sprite sprLevelCompletedDE;
    public static Sprite sprLevelCompletedFR;
    public static Sprite sprLevelCompletedES;
    public static Sprite sprLevelCompletedPT;
    public static Sprite sprLevelCompletedIT;

    /**
     * Loads the level-selection images, caches their sizes and then calls Level.prepareLevelScreen
     * last, so that call can already rely on every field set above it.
     */
    public static void loadLevelSelection() {

        // Only the 320-wide layout changes the window size; other widths leave iWindowSize as it
        // was.
        if (GameDef._WIDTH == 320) {
            iWindowSize = 45;
        }

        imgNumbersBlue = Common.createImage("/gui/num.png");
        imgNumbersWhite = Common.createImage("/gui/numBiele.png");

        iLevelOpn = Common.createImage("/gui/LevelOpen.png");
        iLevelCls = Common.createImage("/gui/LevelClose.png");
        iLevelOpnSel = Common.createImage("/gui/LevelOpenSelect.png");
        iLevelClsSel = Common.createImage("/gui/LevelCloseSelect.png");
        iSelectorLevel = Common.createImage("/gui/SelectorLevel.png");

        ilvlw = iLevelOpn.getWidth();
        ilvlh = iLevelOpn.getHeight();
        // The blue number strip holds ten digits side by side, so a 200 px strip gives 20 px per
        // digit; iBlueFontW below keeps the full strip width.
        iNumW = imgNumbersBlue.getWidth() / 10;
        iSelectorLevelW = iSelectorLevel.getWidth();
        iSelectorLevelH = iSelectorLevel.getHeight();

        iBlueFontW = imgNumbersBlue.getWidth();
        iBlueFontH = imgNumbersBlue.getHeight();

        imgBg = Common.createImage("/bg.png");
        imgBg2 = Common.createImage("/dno2.png");

        // With bg.png missing, its height is derived from dno2.png instead, which needs dno2.png
        // to have loaded.
        if (imgBg != null) {
            iBgH = imgBg.getHeight();
        } else {
            iBgH = GameDef._HEIGHT - imgBg2.getHeight();
        }

        // Both values take the same dno2.png height.
        iBgH2 = imgBg2.getHeight();
        iBgH1 = imgBg2.getHeight();

        sprLevelStar = Common.createSprite("/gui/StarsMalinke.png", 2, 1);
        iSprStarsW = sprLevelStar.getWidth();
        iSprStarsH = sprLevelStar.getHeight();

        // Three star frames are centred by halving the spare width, e.g. a 60 px selected tile
        // with 16 px stars gives (60 - 48) >> 1 = 6.
        iStarPerlPosX = (((iLevelOpnSel.getWidth() - (iSprStarsW * 3)) >> 1));

        sprChatArr = Common.createSprite("/gui/arrow.png", 2, 1);
        iChatArrW = sprChatArr.getWidth();
        iChatArrH = sprChatArr.getHeight();

        Level.prepareLevelScreen();
    }

    /**
     * Drops the open, closed and star level images; the number strips, selector image and arrow
     * sprite stay loaded.
     */
    public static void releaseLevelSelection() {
        iLevelOpn = null;
        iLevelCls = null;
        iLevelOpnSel = null;
        iLevelClsSel = null;

        sprLevelStar = null;

        // System.gc only suggests a collection, so memory is not guaranteed to be freed at once.
        System.gc();
    }

    /**
     * Records the middle Y in iActualPosY before Txt draws centred text at that height.
     */
    public static void paintChatWin(Graphics g, int iMidY) {
        iActualPosY = iMidY;
        Txt.drawCenteredText(g, iActualPosY);
    }

    public static void loadBackgroundImage(String strBackgroundImage) {
        if (strBackgroundImage.compareTo("/b1.png") == 0) {
        }
        if (strBackgroundImage.compareTo("/b2.png") == 0) {
        }
        if (strBackgroundImage.compareTo("/b3.png") == 0) {
        }
        if (strBackgroundImage.compareTo("/b4.png") == 0) {
        }
        if (strBackgroundImage.compareTo("/b5.png") == 0) {
        }
    }

    /**
     * Loads the splash and the loading animation and caches the size of one loading frame; this
     * method does not touch bLoadingData.
     */
    public static void loadLoadingSprite() {
        sprSplash = Common.createSprite("/gui/splash.png", 1, 1);
        sprLoading = Common.createSprite("/gui/loading.png", 4, 1);
        sprLoadingWidth = sprLoading.getWidth();
        sprLoadingHeight = sprLoading.getHeight();
    }

    /**
     * A missing rotation image leaves iRotateW and iRotateH at their previous values, which is 0
     * if they were never set.
     */
    public static void loadRotationIcon() {
        imgRotate = Common.createImage("/gui/rotation.png");
        if (imgRotate != null) {
            iRotateH = imgRotate.getHeight();
        }
        if (imgRotate != null) {
            iRotateW = imgRotate.getWidth();
        }
    }

    /**
     * Also loads the bubble sprite; releaseLangScreen drops only sprLanguage, so sprBubbles stays
     * in memory.
     */
    public static void loadLangScreen() {
        sprLanguage = Common.createSprite("/gui/lang.png", 6, 1);
        sprBubbles = Common.createSprite("/obj/bub.png", 3, 1);
        iLangW = sprLanguage.getWidth();
        iLangH = sprLanguage.getHeight();
    }

    public static void releaseLangScreen() {
        sprLanguage = null;
        Common.garbageCollect();
    }

    /**
     * Loads the shared GUI set in batches, repainting between them while bLoadingData is true.
     */
    public static void loadInitialResources() {
        Debug.trace("initLoad - in()");
        // A failing load is only traced by the catch below, so bLoadingData stays true and every
        // field after the failed step keeps its earlier value.
        try {

            X.canvas.bLoadingData = true;
            X.canvas.repaintEx();

            imgParalax = Common.createImage("/gui/paralax.png");
            iParalaxW = imgParalax.getWidth();
            iParalaxH = imgParalax.getHeight();
            // Resets the parallax strip to the top; updateParalax moves it later.
            iParalaxY = 0;

            // Gives one extra repaint only when no background image has been loaded yet.
            if (imgBackground == null) {
                X.canvas.repaintEx();
            }

            sprLabelBrilliant = Common.createSprite("/gui/slb.png", 9, 1);

            sprDolnyBar = Common.createSprite("/gui/topbardole.png", 1, 1);
            sprBar = Common.createSprite("/gui/odpocitavanie.png", 1, 1);

            // The same five layer files are loaded twice, once as sprites here and once as plain
            // images further down, and both sets are kept.
            sprHora = Common.createSprite("/fig/l1.png", 1, 1);
            sprHory = Common.createSprite("/fig/l2.png", 1, 1);
            sprPozadie1 = Common.createSprite("/fig/l3.png", 1, 1);
            sprPozadie2 = Common.createSprite("/fig/l4.png", 1, 1);
            sprPozadie3 = Common.createSprite("/fig/l5.png", 1, 1);

            sprAward = Common.createSprite("/gui/award.png", 2, 1);
            iAwardH = sprAward.getHeight();
            iAwardW = sprAward.getWidth();

            imgHora = Common.createImage("/fig/l1.png");
            imgHory = Common.createImage("/fig/l2.png");
            imgPozadie1 = Common.createImage("/fig/l3.png");
            imgPozadie2 = Common.createImage("/fig/l4.png");
            imgPozadie3 = Common.createImage("/fig/l5.png");

            sprChatArr = Common.createSprite("/gui/arrow.png", 2, 1);
            iChatArrW = sprChatArr.getWidth();
            iChatArrH = sprChatArr.getHeight();

            sprWindow = Common.createSprite("/gui/window.png", 3, 3);
            iWindowW = sprWindow.getWidth();
            iWindowH = sprWindow.getHeight();

            // The width and height fields keep the sizes of sprWindow at this step.
            sprFailWindow = Common.createSprite("/gui/WindowFAILEDlevel.png", 3, 3);
            iWindowW = sprWindow.getWidth();
            iWindowH = sprWindow.getHeight();

            sprBckrBubbles = Common.createSprite("/gui/bublinyhore.png", 1, 1);
            sprBckrBubbles2 = Common.createSprite("/gui/bublinyhore2.png", 1, 1);

            sprMaleInfo = Common.createSprite("/gui/maleInfo.png", 3, 2);
            maleInfoW = sprMaleInfo.getWidth();
            maleInfoH = sprMaleInfo.getHeight();
            X.canvas.repaintEx();

            sprBtnMenu = Common.createSprite("/gui/menubutton.png", 3, 1);
            sprPlayButton = Common.createSprite("/gui/playbutton.png", 3, 1);
            sprTopBar = Common.createSprite("/gui/topbar.png", 1, 1);
            X.canvas.repaintEx();

            // The shared button height comes from one frame of the menu button sprite.
            iButtonH = sprBtnMenu.getHeight();

            sprTrophies = Common.createSprite("/gui/trphs.png", 12, 1);
            sprTrophiesWidth = sprTrophies.getWidth();
            sprTrophiesHeight = sprTrophies.getHeight();
            X.canvas.repaintEx();

            achIcon = Common.createSprite("/gui/achicon.png", 2, 1);
            achiW = achIcon.getWidth();
            achiH = achIcon.getHeight();

            sprArrowsB = Common.createSprite("/gui/sarwsb.png", 2, 1);
            sprArrowsUp = Common.createSprite("/gui/sarwsup.png", 1, 2);
            X.canvas.repaintEx();

            imgNumbersRed = Common.createImage("/gui/nmsr.png");
            imgNumbersYellow = Common.createImage("/gui/nmsy.png");
            imgNumbersWhite2 = Common.createImage("/gui/nmsw.png");
            iYellowFontW = imgNumbersYellow.getWidth();
            iYellowFontH = imgNumbersYellow.getHeight();
            sprBubbles = Common.createSprite("/obj/bub.png", 3, 1);
            imgOff = Common.createImage("/gui/off.png");
            iOffW = imgOff.getWidth();
            iOffH = imgOff.getHeight();

            // The icon sheet supplies the pause button (frame 3) and the corner sizes read by
            // isLeftButton and isRightButton.
            sprButtons = Common.createSprite("/gui/icons.png", 6, 1);
            iButtonsW = sprButtons.getWidth();
            iButtonsH = sprButtons.getHeight();

            imgAchiSelect = Common.createImage("/gui/selectorachicon.png");


            // Cleared only on the normal path; see the catch note above.
            X.canvas.bLoadingData = false;
            X.canvas.repaintEx();

        } catch (Exception e) {
            Debug.trace("initLoad exception: " + e.toString());
        }
        Debug.trace("initLoad - out()");
    }

    /**
     * Drops only the parallax image; paintParalax must not run after this, since it draws
     * imgParalax directly.
     */
    public static void releaseParalax() {
        imgParalax = null;
        System.gc();
    }

    /**
     * Reloads the background bubbles, then runs the full level-selection load while the loading
     * flag is still set.
     */
    public static void loadMenuResources() {

        X.canvas.bLoadingData = true;
        X.canvas.repaintEx();

        sprBckrBubbles = Common.createSprite("/gui/bublinyhore.png", 1, 1);
        sprBckrBubbles2 = Common.createSprite("/gui/bublinyhore2.png", 1, 1);

        System.out.println("----------------------------------------------->");
        loadLevelSelection();

        X.canvas.bLoadingData = false;
        X.canvas.repaintEx();
    }

    public static void releaseMenuResources() {
        sprBckrBubbles = null;
        sprBckrBubbles2 = null;
        System.gc();
    }

    /**
     * Returns at once while imgMap is still loaded, so repeated calls do not raise the loading
     * flag again.
     */
    public static void loadMapResources() {
        if (imgMap != null) {
            return;
        }

        X.canvas.bLoadingData = true;
        X.canvas.repaintEx();

        X.canvas.bLoadingData = false;
        X.canvas.repaintEx();
    }

    public static void releaseMapResources() {
        imgMap = null;
        sprFlags = null;
        System.gc();
    }

    /**
     * Loads every game object, fish, wave, font and label asset in batches with a repaint after
     * each, then derives the layout numbers from the loaded frames.
     */
    public static void loadGameResources() {

        X.canvas.bLoadingData = true;
        X.canvas.repaintEx();

        sprPerls = Common.createSprite("/obj/bubble.png", 17, 1);
        sprInk = Common.createSprite("/obj/ink.png", 3, 1);
        sprPiercing = Common.createSprite("/obj/electric.png", 3, 1);

        sprPerlsWidth = sprPerls.getWidth();
        sprPerlsWidth2 = sprPerlsWidth / 2;
        iPerlsHeight = sprPerls.getHeight();

        sprGlass = Common.createSprite("/obj/glass.png", 3, 1);
        sprRock = Common.createSprite("/obj/rock.png", 2, 1);
        sprPointer = Common.createSprite("/obj/ptr.png", 9, 1);
        sprSwitch = Common.createSprite("/obj/sw.png", 3, 1);
        sprPtr = Common.createSprite("/obj/terc.png", 1, 1);
        sprKalenie = Common.createSprite("/obj/kalenie.png", 5, 1);
        sprClean = Common.createSprite("/obj/BubbleSum.png", 2, 1);
        // Centres a switch frame on a pearl frame, e.g. a 40 px pearl and a 20 px switch give (40
        // - 20) >> 1 = 10.
        iSwitchPosX = (sprPerls.getWidth() - sprSwitch.getWidth()) >> 1;
        iSwitchPosY = (sprPerls.getHeight() - sprSwitch.getHeight()) >> 1;

        X.canvas.repaintEx();

        sprBubbles = Common.createSprite("/obj/bub.png", 3, 1);
        sprExplosion = Common.createSprite("/obj/expl.png", 2, 1);
        sprPcsRock = Common.createSprite("/obj/pcss.png", 4, 1);
        sprPcsShell = Common.createSprite("/obj/pcsr.png", 4, 1);

        X.canvas.repaintEx();

        sprChange = Common.createSprite("/fig/tocenie.png", 4, 1);
        sprHed1 = Common.createSprite("/fig/ryba.png", 1, 1);

        // Loaded again here even if loadInitialResources already loaded them, so each field now
        // points to a fresh sprite.
        sprDolnyBar = Common.createSprite("/gui/topbardole.png", 1, 1);
        sprBar = Common.createSprite("/gui/odpocitavanie.png", 1, 1);

        imgNumbersRed = Common.createImage("/gui/nmsr.png");
        imgNumbersYellow = Common.createImage("/gui/nmsy.png");
        imgNumbersWhite2 = Common.createImage("/gui/nmsw.png");

        sprFishBlue = Common.createSprite("/fig/ponorka2.png", 2, 1);
        sprFishRed = Common.createSprite("/fig/ponorka1.png", 2, 1);
        sprRybka = Common.createSprite("/fig/rybka.png", 4, 1);
        sprFishBlueWidth = sprFishBlue.getWidth();
        sprFishBlueHeight = sprFishBlue.getHeight();

        sprMeduza = Common.createSprite("/fig/meduza.png", 3, 1);
        X.canvas.repaintEx();

        sprWave = Common.createSprite("/obj/vlna.png", 1, 1);
        // Loaded as a plain Image although the field name starts with spr.
        sprWave2 = Common.createImage("/obj/vlna2.png");
        imgLight = Common.createImage("/fig/luc.png");
        sprLightSmall = Common.createSprite("/fig/lucmaly.png", 1, 1);
        X.canvas.repaintEx();
        
        imgScoreFont = Common.createImage("/gui/sf.png");
        // With a 12 px font this gives 16, then 16 / 3 = 5 and 5 * 2 = 10, so the two thirds fall
        // short of the full height by integer rounding.
        iStatusHeight = imgScoreFont.getHeight() + 4;
        iStatusHeight3 = iStatusHeight / 3;        
        iStatusHeight32 = iStatusHeight3 * 2;

        imgScoreFontBig = Common.createImage("/gui/sf2.png");
        X.canvas.repaintEx();

        sprLabelPerfect = Common.createSprite("/gui/slp.png", 7, 1);
        sprLabelBrilliant = Common.createSprite("/gui/slb.png", 9, 1);
        sprLabelNice = Common.createSprite("/gui/sln.png", 4, 1);
        sprLabelLevelUp = Common.createSprite("/gui/sllu.png", 7, 1);
        sprStars = Common.createSprite("/gui/ss.png", 2, 1);

        sprLevelCompletedEN = Common.createSprite("/gui/EN_levelcompleted.png", 1, 1);
        sprLevelCompletedDE = Common.createSprite("/gui/DE_levelcompleted.png", 1, 1);
        sprLevelCompletedES = Common.createSprite("/gui/ES_levelcompleted.png", 1, 1);
        sprLevelCompletedFR = Common.createSprite("/gui/FR_levelcompleted.png", 1, 1);
        sprLevelCompletedPT = Common.createSprite("/gui/PT_levelcompleted.png", 1, 1);
        sprLevelCompletedIT = Common.createSprite("/gui/IT_levelcompleted.png", 1, 1);

        X.canvas.repaintEx();

        // Sizes are read after the whole batch has loaded, so a missing sprite fails here rather
        // than at its load line.
        sprPointerWidth = sprPointer.getWidth();
        sprBubblesWidth = sprBubbles.getWidth();
        sprBubblesWidth2 = (sprBubblesWidth >> 1);
        sprBubblesHeight = sprBubbles.getHeight();

        sprExplosionWidth = sprExplosion.getWidth();
        sprExplosionHeight = sprExplosion.getHeight();

        X.canvas.repaintEx();

        sprChangeWidth = sprChange.getWidth();
        sprChangeHeight = sprChange.getHeight();

        sprHed1Width = sprHed1.getWidth();
        sprHed1Height = sprHed1.getHeight();

        X.canvas.repaintEx();

        sprRybkaWidth = sprRybka.getWidth();
        sprRybkaHeight = sprRybka.getHeight();
        // The crab size fields take their values from the sprMeduza frame.
        sprCrabWidth = sprMeduza.getWidth();
        sprCrabHeight = sprMeduza.getHeight();

        X.canvas.repaintEx();

        sprWaveWidth = sprWave.getWidth();
        sprWaveHeight = sprWave.getHeight();
        sprWave2Width = sprWave2.getWidth();
        sprWave2Height = sprWave2.getHeight();
        X.canvas.repaintEx();

        // Divides the score font strip by 12 and adds 1, e.g. a 120 px strip gives 120 / 12 + 1 =
        // 11.
        imgScoreFontWidth = imgScoreFont.getWidth() / 12 + 1;
        imgScoreFontHeight = imgScoreFont.getHeight();

        // Derived from the sprHed1 frame width and the yellow font height, e.g. a 40 px width and
        // a 10 px font give ((20 * 3) - 10) >> 1 = 25.
        iHorseTextY = (((((sprHed1Width >> 1) * 3) - iYellowFontH)) >> 1);

        // Only these six widths set iHorseTextX; any other width keeps its previous value, which
        // is 0 if it was never set.
        if (GameDef._WIDTH == 480) {
            iHorseTextX = 65;
        }
        if (GameDef._WIDTH == 360) {
            iHorseTextX = 50;
        }
        if (GameDef._WIDTH == 320) {
            iHorseTextX = 25;
        }
        if (GameDef._WIDTH == 240) {
            iHorseTextX = 35;
        }
        if (GameDef._WIDTH == 176) {
            iHorseTextX = 25;
        }
        // The 128 px layout also moves the text 8 px up from the derived value.
        if (GameDef._WIDTH == 128) {
            iHorseTextX = 16;
            iHorseTextY -= 8;
        }

        // The pause image is loaded last, before the loading flag is cleared.
        loadPause();

        X.canvas.bLoadingData = false;
        X.canvas.repaintEx();
    }

    /**
     * Nulls the game sprites and images so they can be collected; fields not listed here, such as
     * sprInk, sprPiercing and the level-completed labels, stay loaded.
     */
    public static void releaseGameResources() {
        sprPerls = null;
        sprGlass = null;
        sprRock = null;
        sprPointer = null;
        sprSwitch = null;
        sprPtr = null;
        sprKalenie = null;
        sprBubbles = null;
        sprExplosion = null;
        sprPcsRock = null;
        sprPcsShell = null;

        sprChange = null;
        sprHed1 = null;

        sprFishBlue = null;
        sprFishRed = null;
        sprRybka = null;
        sprMeduza = null;

        sprWave = null;

        imgLight = null;

        imgScoreFont = null;
        imgNumbersYellow = null;
        imgNumbersRed = null;

        sprLabelPerfect = null;
        sprLabelBrilliant = null;
        sprLabelNice = null;
        sprStars = null;
        Common.garbageCollect();
    }

    /**
     * Loads the three ending images with a repaint between each while bLoadingData is true.
     */
    public static void loadEndingResources() {

        X.canvas.bLoadingData = true;
        X.canvas.repaintEx();

        imgEnding = Common.createImage("/obj/koniec.png");

        X.canvas.repaintEx();

        imgEndingRibbon = Common.createImage("/obj/stuha.png");

        X.canvas.repaintEx();

        imgEndingRing = Common.createImage("/obj/veniec.png");

        X.canvas.bLoadingData = false;
        X.canvas.repaintEx();
    }

    /**
     * Drops the ribbon and ring images; imgEnding stays loaded.
     */
    public static void releaseEndingResources() {
        imgEndingRibbon = null;
        imgEndingRing = null;
        Common.garbageCollect();
    }

    /**
     * Builds the bitmap font from fnt.png and the character, x-position and width tables in Fnt;
     * on failure the exception is only traced and X.canvas.fontGraphic keeps whatever it held.
     */
    public static void createBmpFont() {
        // create the BmpFont
        try {
            X.canvas.fontGraphic = new BmpFont(Common.createImage("/font/fnt.png"), Fnt.caFontChar, Fnt.iaFontCharXPos, Fnt.iaFontCharWidth, 1, false);
        } catch (Exception exp) {
            Debug.trace("font Exception: " + exp.toString());
        }
    }

    /**
     * A missing pause image leaves iPauseW and iPauseH unchanged.
     */
    public static void loadPause() {
        imgPause = Common.createImage("/gui/pause.png");
        if (imgPause != null) {
            iPauseW = imgPause.getWidth();
            iPauseH = imgPause.getHeight();
        }
    }

    /**
     * Frame 3 of the icon sheet is the pause icon; the clip is narrowed to one icon and left that
     * way, so callers must reset it before any full-screen drawing.
     */
    public static void paintPauseButton(Graphics g, int iX, int iY) {
        if (sprButtons == null) {
            return;
        }
        g.setClip(iX, iY, iButtonsW, iButtonsH);
        sprButtons.setFrame(3);
        sprButtons.setPosition(iX, iY);
        sprButtons.paint(g);
    }

    /**
     * Draws nothing until loadPause has produced imgPause, but the button itself comes from
     * sprButtons, placed 2 px in from the bottom-right corner.
     */
    public static void paintPause(Graphics g) {
        if (imgPause == null) {
            return;
        }
        paintPauseButton(g, (GameDef._WIDTH - iButtonsW - 2), (GameDef._HEIGHT - iButtonsH - 2));
    }
    /**
     * Set by scrollParalax and cleared by updateParalax once the strip reaches half the screen
     * width.
     */
    static boolean bScrollParalax = false;

    public static void scrollParalax() {
        bScrollParalax = true;
    }

    /**
     * Grows by 5 on each updateParalax call while scrolling and is never reset in this class.
     */
    static int iParalaxScroll = 0;
    public static Image levelImage2;

    /**
     * Each call adds 5 to the scroll counter and maps it through GameDef.barValue with 320 and 160
     * to get the strip's Y position.
     */
    public static void updateParalax() {
        if (!bScrollParalax) {
            return;
        }

        iParalaxScroll += 5;

        iParalaxY = GameDef.barValue(iParalaxScroll, 320, 160);
        
        // Compares Y against half the screen width, not its height, e.g. 240 on a 480-wide screen,
        // and stops further updates once that is reached.
        if (iParalaxY >= (GameDef._WIDTH / 2)) {
            bScrollParalax = false;
        }
    }
    /**
     * Shared X cursor for paintParalax, reset to 0 on every paint.
     */
    static int iParalaxX;
    static int iParalaxY;

    /**
     * Fills the screen with black while the strip's Y is negative and with the teal colour
     * otherwise, then tiles the strip across.
     */
    public static void paintParalax(Graphics g) {
        if (iParalaxY < 0) {
            g.setColor(0x000000);
        } else {
            g.setColor(0x43bfb5);
        }
        g.fillRect(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
        
        iParalaxX = 0;
        // Draws 120 copies side by side, each iParalaxW to the right of the last; anchor 0 counts
        // as top-left in MIDP.
        for (int iIndex = 0; iIndex < 120; iIndex++) {
            g.drawImage(imgParalax, iParalaxX, iParalaxY, 0);
            iParalaxX += iParalaxW;
        }
    }

    /**
     * Hit test for the bottom-left icon-sized corner; the comparisons are strict, so with 32 px
     * icons on a 320 px screen a touch must have px below 32 and py above 288.
     */
    public static boolean isLeftButton(int px, int py) {
        return ((px < iButtonsW) && (py > (GameDef._HEIGHT - iButtonsH)));
    }

    /**
     * Mirror of isLeftButton for the bottom-right corner, using the same strict comparisons
     * against the icon size.
     */
    public static boolean isRightButton(int px, int py) {
        return ((px > (GameDef._WIDTH - iButtonsW)) && (py > (GameDef._HEIGHT - iButtonsH)));
    }
}
