import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

class WholeGame extends GameCanvas implements Runnable, ScorePostingRendererInterface, CommandListener {

    static Level level = null;
    static ScorePosting scorePosting = null;
    static CFont customFontClass = null;
    static Sounds sounds = null;
    static Txt txt = null;
    static int mode;
    static boolean bLoadResources = false;
    //------------------- in this section is everything in hint system
    Vector hintLines;
    int hintLinesOnPage;
    String hintFile = "";
    Vector vecStatsLeft;
    Vector vecStatsRight;
    int hintLeft;
    int hintTop;
    int hintWidth;
    int hintHeight;
    int hintPage;
    int hintPages;
    int horseState;
    int selectedMenuItem;
    private int menuItemsMainSize;
    static final StringBuffer stringBuffer = new StringBuffer();
    static final StringBuffer sbTexts = new StringBuffer();
    int menuRectHeight = 0;
    int menuAnimOffs = 0;
    int menuState = 1;
    int menuNextMode = 0;
    int menuConfirmationCode;
    final int[] iarrElasticMovement = new int[]{-20, -10, 0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};
    static BmpFont fontGraphic = null;
    //------------------- dimension of screen -----------------
    static int CH_W;
    static int CH_H;
    int[] iaRadiusTrophies = new int[12];
    int iEndingScore;
    //---------------- key press
    static boolean key_fire;
    //----------------- arcade mode
    static int iSelectedArcade = 0;
    //--------------- kind of the selected level: feature or bonus
    boolean isFeature = false;
    boolean isBonus = false;
    //--------------------------- instruction -------------
    int textPossitionY = 0;    //  y possition of first text
    //--------------------------- intro ---------------------------
    public static boolean bMenuAnimation = false;
    //------- paralax and level selection variable -----
    static int iLastScrollX = 0; // last paralax possition
    int actualFontH;
    int hintHightTotal;

    //------------------ for continue and arcade mode
    int textWidth = 0;
    int textHeight = 0;
    // text of the last error caught while entering the level selection
    String kokot;

    /**
     * in this method it changes game mode and acts as change of it. In all
     * modes this method is used.
     */
    final void setMode(int newMode, boolean bLoadRes) {
        if (newMode < 0) {
            menuAnimOffs = 0;
            menuState = 0;
            return;
        }
        //------------ decide whether the selected level is a feature or a bonus level
        try {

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
        if (mode == 10) {
            scorePosting = null;
            Common.garbageCollect();
        }
        if (newMode == 3) {
            Resources.loadMenuResources();
            Resources.releaseParalax();
            Resources.releaseLevelSelection();
            Resources.releaseMapResources();
            destroyLevel();
            startOpenAnimation(menuItemsMainSize);
        }
        if ((mode == 19 || mode == 23 || mode == 9) && newMode == 3) {
            Resources.releaseGameResources();
            Resources.loadMenuResources();
            destroyLevel();
        }
        if ((mode == 21 || mode == 23) && newMode == 11) {
            Resources.releaseGameResources();
        } // release game resources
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
            case 7: //  draw instruction

                bMenuAnimation = false;
                menuAnimOffs = 0;
                menuState = 1;
                X.texts.loadTextFromRes("INS", sbTexts);

                //---------------------  instruction text is long, it takes nearly the whole screen
                textWidth = GameDef._WIDTH - Resources.iWindowW;
                textHeight = GameDef._HEIGHT - Resources.iWindowH;

                txt.prepareText(sbTexts.toString(), textWidth, textHeight, 0);
                textPossitionY = (GameDef._HEIGHT - txt.getAvailableLinesOnPage()) >> 1;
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
                } catch (Exception e) {
                    kokot = e.toString();
                }
                break;
            case 13:
                selectedMenuItem = 0;
                menuAnimOffs = 0;
                menuState = 1;
                X.texts.loadTextFromRes("TO", sbTexts);
                hintLeft = 0;
                hintWidth = GameDef._WIDTH - 2 * Resources.sprBtnMenu.getWidth();
                prepareHint(hintWidth, -1);
                hintTop = (GameDef._HEIGHT - (hintHeight + 2 * Resources.sprBtnMenu.getHeight())) / 2;
                break;
            case 14:

                sounds.stopMusic();
                if (bGameResLoaded == false) {
                    Resources.loadGameResources();
                }
                level.reset();


                level.prepareLevel();

                getContinueString(level.iLevelNum);

                //--------------------   continue texts draw, feature at bottom
                if (isFeature == true) {
                    textWidth = GameDef._WIDTH - Resources.iWindowW;
                    textHeight = GameDef._HEIGHT - Resources.sprPerls.getHeight() * 7;

                    txt.prepareText(sbTexts.toString(), textWidth, textHeight, 0);
                    textPossitionY = GameDef._HEIGHT - (GameDef._HEIGHT - (textHeight + Resources.sprPerls.getHeight() * 7) + textHeight);
                    break;
                }

                //------------------- continue texts at middle of screen
                textWidth = GameDef._WIDTH - Resources.iWindowW;
                textHeight = GameDef._HEIGHT / 2;
                txt.prepareText(sbTexts.toString(), textWidth, textHeight, 0);
                textPossitionY = (GameDef._HEIGHT - txt.getAvailableLinesOnPage()) >> 1;
                break;
            case 15:
            case 17:
                menuState = 2;
                menuAnimOffs = iarrElasticMovement.length - 1;
                menuNextMode = (mode == 15) ? 20 : 18;
                sounds.playMusic_LevelStart();
                break;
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
                textPossitionY = (GameDef._HEIGHT - txt.getAvailableLinesOnPage()) >> 1;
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
                prepareStarScreen(); //  star graphic must be initialised

                if (fontGraphic != null) {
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
                key_fire = false;
                break;
            case 22: // game over text
                Resources.loadMenuResources();
                iLevelNum = level.iLevelNum;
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
                sounds.playMusic_Achievement();
                selectedMenuItem = 0;
                menuAnimOffs = 0;
                menuState = 1;
                break;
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
            case 31: //  draw instruction
                textWidth = GameDef._WIDTH - Resources.iWindowW;
                textHeight = GameDef._HEIGHT - Resources.iWindowH;
                txt.prepareText(sbTexts.toString(), textWidth, textHeight, 0);
                textPossitionY = (GameDef._HEIGHT - txt.getAvailableLinesOnPage()) >> 1;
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
                prepareHintAbout(GameDef._WIDTH - 2 * Resources.sprBtnMenu.getWidth(), GameDef._HEIGHT - menuRectHeight - 2 * Resources.sprBtnMenu.getHeight());
                break;
            case 37:
                startOpenAnimation(3); // menu animation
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
                textPossitionY = (GameDef._HEIGHT - txt.getAvailableLinesOnPage()) >> 1;
                menuState = 1;
                horseState = 0;
                break;
            default:
                break;
        }
        mode = newMode;
    }

    /**
     * Loads the continue text of the given level into sbTexts
     */
    final void getContinueString(int lvl) {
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
           hintHeight = lineHeight * ((hintLines.size() + 2) / 2);
            hintLinesOnPage = hintHeight / lineHeight;
        } else {
            hintLinesOnPage = height / lineHeight;
            hintHeight = hintLinesOnPage * lineHeight;
        }

        if (hintLinesOnPage != 0) {
            hintPages = (hintLines.size() - 2) / hintLinesOnPage + (((hintLines.size() - 2) % hintLinesOnPage) > 0 ? 1 : 0);
        }
      
        hintPage = 0;
    }

    final void prepareHintAbout(int width, int height) {

        sbTexts.setLength(0);
        sbTexts.append("Bubble Blaster \n Example Games Ltd \n");
        sbTexts.append("v ");
        sbTexts.append(((MIDlet) X.singleton).getAppProperty("MIDlet-Version"));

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
        returnMusic();
        repaintEx();
    }

    @Override
    protected void hideNotify() {
        sounds.setMusicVol(0);
        sounds.stopMusic();
        if (mode == 18 || mode == 20) {
            setMode(9, false);
        } // game is interrupted, e.g. by an incoming call

    }

    @Override
    protected void sizeChanged(int width, int height) {
        CH_W = width;
        CH_H = height;
    }

    void testStartupSize() {
    }

    public void commandAction(Command command, Displayable displayable) {
    }
}
