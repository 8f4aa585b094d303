import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

// Core game class. Extends GameCanvas (LCDUI game) and implements
// Runnable (for the game loop) and CommandListener (for menu/soft-key events).
class WholeGame extends GameCanvas implements Runnable, ScorePostingRendererInterface, CommandListener {

    // --- Game-object / rendering references ---
    static Level level = null;          // Current level
    static Particles particles = null;  // Particle system (explosions, stars,...)
    static Txt txt = null;              // Text renderer (static / shared)
    static boolean bLoadResources = false;  // Passed to setMode when a menu slide-out finishes
    Vector hintLines;                   // Wrapped dialog text lines

    // --- Menu / dialog controller fields ---
    int hintLinesOnPage;                // How many lines visible per page
    int hintWidth;                      // Text width for layout calculations
    int hintHeight;                     // Text block height in pixels
    int hintPage;                       // Current page (for multi-page content)
    int hintPages;                      // Total number of pages
    int selectedMenuItem;               // Currently-highlighted menu entry

    // --- Achievements / stat tracking ---
    private boolean skiped = false;     // If set, the stats screen shows all stars at once
    static final StringBuffer sbTexts = new StringBuffer(); // Shared StringBuffer for joining text
    int iAchievementCntX;               // Columns of achievement icon grid
    int iAchievementCntY;               // Rows of achievement icon grid
    int iAchievementsWidth;             // Total pixel width of achievement grid

    // --- Menu animation state ---
    int menuRectHeight = 0;             // Height of a menu rectangle in pixels
    int menuXPos = 0;                   // Horizontal position of menu rectangles
    int menuAnimOffs = 0;               // Current index into iarrElasticMovement
    int menuState = 1;                  // 0=idle, 1=slide-in, 2=slide-out
    int menuNextMode = 0;               // Mode to switch to after slide-out finishes

    // Elastic "rubber-band" bounce steps for menu slide animation,
    // given as percentages of the full slide distance.
    final int[] iarrElasticMovement = {-20, -10, 0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};

    // --- Star / completion-sequence tracking ---
    public static int iStarCnt = 1;     // Stars earned per level (1,2,3)
    public static int iCnt = 0;         // Generic counter
    int textPossitionY = 0;             // Vertical position of the description text

    // Per-item step index into iarrElasticMovement (-1 when finished).
    public static int[] iMenuElastic = new int[10];
    public static int iItmNb = 0;       // Number of animated menu items
    public static int iTriger = 1;      // Number of items whose slide-in has started
    public static int iHidingPos = 0;   // Next item to start hiding during slide-out
    public static boolean bMenuAnimation = false; // Drives elastic animation loop

    // --- Star reveal animation state ---
    private boolean napocitane = false; // Enables the star reveal sequence
    private boolean vykreslene = false; // True after stars drawn
    private int pocitadlo2 = 0;         // Counter: stars revealed one-by-one
    int pomdsp = 0;                     // Last vertical slide offset of the stats window
    int actualFontH;                    // Current font height (for layout calcs)

    // --- Text area dimensions ---
    int textWidth = 0;                  // Max text block width in pixels
    int textHeight = 0;                 // Max text block height in pixels

    // =================================================================
    //  paintStats()  — draws the level completion background, stars and
    //                  explosion particles.
    // =================================================================

    final void paintStats(Graphics g) {
        int dsp = 0;
        int iWidth = GameDef._WIDTH * 5 / 6;
        int iHeight = ((Layer) Resources.sprWindow).getHeight() * 3;
        int hc = 0;
        if (GameDef._WIDTH == 176) {
            iHeight = Resources.iAwardH * 7;
        }
        int iLeft = (GameDef._WIDTH - iWidth) / 2;
        int iTop = (GameDef._HEIGHT - iHeight) >> 1;
        if (menuState != 0) {
            dsp = -(iTop + iHeight) + GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, iTop + iHeight);
        }
        pomdsp = dsp;
        paintMenuBackground(g);
        paintGuiTable(g, iLeft, iTop + dsp, iWidth, iHeight, 4);
        Level.levelStars[level.getActualLevelCount()] = iStarCnt;
        g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
        int iPosYStar = (GameDef._HEIGHT - hintHeight - (actualFontH / 2)) - Resources.iAwardH + dsp;
        int iPosXStar = (GameDef._WIDTH - Resources.iAwardW * 3 - 20) >> 1;
        int levelis = level.iActualSelectedLevel + 1;
        String str = X.texts.getHashedString("LEVELC") + " " + levelis + '\n' + X.texts.getHashedString("COMPLETED");
        if (!skiped) {
            if (napocitane) {
                pocitadlo2++;
                if ((pocitadlo2 >= 10) && (pocitadlo2) <= 20) {
                    particles.createExplosion(iPosXStar + 0 * (Resources.iAwardW + 10) + Common.getRandomInt(2) + (Resources.iAwardW / 4), iPosYStar + ((Layer) Resources.sprTopBar).getHeight() / 4 + Common.getRandomInt(2) - hc, Resources.sprExplosion);
                    particles.paintParticles(g);
                }
                if ((pocitadlo2 >= 30) && (pocitadlo2) <= 40) {
                    particles.createExplosion(iPosXStar + 1 * (Resources.iAwardW + 10) + Common.getRandomInt(2) + (Resources.iAwardW / 4), iPosYStar + ((Layer) Resources.sprTopBar).getHeight() / 4 + Common.getRandomInt(2) - hc, Resources.sprExplosion);
                    particles.paintParticles(g);
                }
                if ((pocitadlo2 >= 50) && (pocitadlo2) <= 60) {
                    particles.createExplosion(iPosXStar + 2 * (Resources.iAwardW + 10) + Common.getRandomInt(2) + (Resources.iAwardW / 4), iPosYStar + ((Layer) Resources.sprTopBar).getHeight() / 4 + Common.getRandomInt(2) - hc, Resources.sprExplosion);
                    particles.paintParticles(g);
                }
                if (pocitadlo2 > 20) {
                    if ((0 < iStarCnt)) {
                        Resources.sprAward.setFrame(0);
                        ((Layer) Resources.sprAward).setPosition(iPosXStar + 0 * (Resources.iAwardW + 10) + Common.getRandomInt(2), iPosYStar + ((Layer) Resources.sprTopBar).getHeight() / 4 + Common.getRandomInt(2) - hc);
                    } else {
                        Resources.sprAward.setFrame(1);
                        ((Layer) Resources.sprAward).setPosition((iPosXStar + 0 * (Resources.iAwardW + 10)), iPosYStar + ((Layer) Resources.sprTopBar).getHeight() / 4 - hc);
                    }
                    Resources.sprAward.paint(g);
                }
                if (pocitadlo2 > 40) {
                    if ((1 < iStarCnt)) {
                        Resources.sprAward.setFrame(0);
                        ((Layer) Resources.sprAward).setPosition(iPosXStar + 1 * (Resources.iAwardW + 10) + Common.getRandomInt(2), iPosYStar + ((Layer) Resources.sprTopBar).getHeight() / 4 + Common.getRandomInt(2) - hc);
                    } else {
                        Resources.sprAward.setFrame(1);
                        ((Layer) Resources.sprAward).setPosition((iPosXStar + 1 * (Resources.iAwardW + 10)), iPosYStar + ((Layer) Resources.sprTopBar).getHeight() / 4 - hc);
                    }
                    Resources.sprAward.paint(g);
                }
                if (pocitadlo2 > 60) {
                    if ((2 < iStarCnt)) {
                        Resources.sprAward.setFrame(0);
                        ((Layer) Resources.sprAward).setPosition(iPosXStar + 2 * (Resources.iAwardW + 10) + Common.getRandomInt(2), iPosYStar + ((Layer) Resources.sprTopBar).getHeight() / 4 + Common.getRandomInt(2) - hc);
                    } else {
                        Resources.sprAward.setFrame(1);
                        ((Layer) Resources.sprAward).setPosition((iPosXStar + 2 * (Resources.iAwardW + 10)), iPosYStar + ((Layer) Resources.sprTopBar).getHeight() / 4 - hc);
                    }
                    Resources.sprAward.paint(g);
                }
                vykreslene = true;
            }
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
                txt.drawText(g, iPosYStar + Resources.iAwardH + ((Txt.getBmpFntH() >> 1)) + ((Layer) Resources.sprTopBar).getHeight() / 4 - hc);
                pocitadlo2 -= 1;
            }
        }
        if (skiped) {
            for (int i = 0; i < 3; i++) {
                if (i < iStarCnt) {
                    Resources.sprAward.setFrame(0);
                    ((Layer) Resources.sprAward).setPosition(iPosXStar + i * (Resources.iAwardW + 10) + Common.getRandomInt(2), iPosYStar + ((Layer) Resources.sprTopBar).getHeight() / 4 + Common.getRandomInt(2) - hc);
                } else {
                    Resources.sprAward.setFrame(1);
                    ((Layer) Resources.sprAward).setPosition((iPosXStar + i * (Resources.iAwardW + 10)), iPosYStar + ((Layer) Resources.sprTopBar).getHeight() / 4 - hc);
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
            txt.drawText(g, iPosYStar + Resources.iAwardH + ((Txt.getBmpFntH() >> 1)) + ((Layer) Resources.sprTopBar).getHeight() / 4 - hc);
        }
        g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
        txt.prepareText(str, hintWidth, actualFontH * 3 / 2, 1);
        txt.drawCenteredText(g, iTop + dsp + ((Layer) Resources.sprWindow).getHeight() / 2);
    }

    // =================================================================
    //  paintAchievements()  — draws trophy grid and achievement text.
    // =================================================================

    final void paintAchievements(Graphics g) {
        paintMenuBackground(g);
        int daco = 0;
        int daco2 = 0;
        int t = 0;
        int c = 0;
        int q = 0;
        int ht = 0;
        daco = 3;
        ht = 20;
        hintPages = 0;
        int k = 0;
        int iLineHeight = Resources.sprTrophiesHeight;
        int iHeight = ((Layer) Resources.sprWindow).getHeight() * 3;
        int iLeft = (GameDef._WIDTH - iAchievementsWidth) / 3;
        int iTop = (GameDef._HEIGHT / 2) - iHeight;
        int dsp = 0;
        if (menuState != 0) {
            dsp = -(iTop + iHeight) + GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, iTop + iHeight);
        }
        paintGuiTable(g, (GameDef._WIDTH - iAchievementsWidth) / 2, t + iTop + Resources.achiH, iAchievementsWidth, iHeight + ((Layer) Resources.sprWindow).getHeight(), 5);
        int ypostext = 0;
        if (menuState == 0) {

            if (GameDef._WIDTH - (iLeft + iAchievementsWidth / 3) < 5) {
                int px = (GameDef._WIDTH - (iLeft + iAchievementsWidth / 3)) / 2;
                int py = t + iTop + Resources.achiH * 2;
                Sprite spr = Resources.sprTrophies;
                Sprite achi = Resources.achIcon;
                int iCnt = 12;
                for (int y = 0; y < iAchievementCntY && iCnt > 0; y++) {
                    for (int x = 0; x < iAchievementCntX && iCnt > 0; x++) {
                        int idx = y * iAchievementCntX + x;
                        if (level.baAchievements[idx] > 0) {
                            achi.setFrame(1);
                            ((Layer) achi).setPosition(px, py);
                            achi.paint(g);
                            spr.setFrame(idx);
                            ((Layer) spr).setPosition(px, py);
                            spr.paint(g);
                        } else if (Resources.achIcon != null) {
                            achi.setFrame(0);
                            ((Layer) achi).setPosition(px, py);
                            achi.paint(g);
                        }
                        if (this.selectedMenuItem == idx && Resources.imgAchiSelect != null) {
                            g.drawImage(Resources.imgAchiSelect, px, py, 20);
                        }
                        px += (Resources.achiW + daco);
                        iCnt--;
                        // Narrow layout: four icons per row
                        if (x == 3 || x == 7) {
                            px = px = (GameDef._WIDTH - (iLeft + iAchievementsWidth / 3)) / 2;
                            py += iLineHeight;
                        }
                    }
                }
                ypostext = py;
            } else {
                int px = ((GameDef._WIDTH - iAchievementsWidth) / 2 + Resources.achiW / 3 + daco2);
                int py = t + iTop + Resources.achiH * 2;
                Sprite spr = Resources.sprTrophies;
                Sprite achi = Resources.achIcon;
                int iCnt = 12;
                for (int y = 0; y < iAchievementCntY && iCnt > 0; y++) {
                    for (int x = 0; x < iAchievementCntX && iCnt > 0; x++) {
                        int idx = y * iAchievementCntX + x;
                        if (level.baAchievements[idx] > 0) {
                            achi.setFrame(1);
                            ((Layer) achi).setPosition(px, py);
                            achi.paint(g);
                            spr.setFrame(idx);
                            ((Layer) spr).setPosition(px, py);
                            spr.paint(g);
                        } else if (Resources.achIcon != null) {
                            achi.setFrame(0);
                            ((Layer) achi).setPosition(px, py);
                            achi.paint(g);
                        }
                        if (this.selectedMenuItem == idx && Resources.imgAchiSelect != null) {
                            g.drawImage(Resources.imgAchiSelect, px, py, 20);
                        }
                        px += (Resources.achiW + daco);
                        iCnt--;
                        // Wide layout: six icons per row
                        if (x == 5) {
                            px = (GameDef._WIDTH - iAchievementsWidth) / 2 + Resources.achiW / 3 + daco2;
                            py += iLineHeight;
                        }
                    }
                }
                ypostext = py;
            }
        }
        textPossitionY = ypostext;
        textWidth = GameDef._WIDTH - Resources.iWindowW;
        textHeight = iHeight + ((Layer) Resources.sprWindow).getHeight() - (textPossitionY - (t + iTop + Resources.achiH));
        iTop += iHeight + Resources.imgScoreFontHeight / 2;
        dsp = 0;

        int sz = txt.getVecSize();
        iHeight = ((Layer) Resources.sprWindow).getHeight();
        iLineHeight = Txt.getSysFntH();
        int totalHeight = iLineHeight * sz;
        int iiTop = iTop;

        if (menuState != 0) {
            dsp = -(iTop + hintHeight) + GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, iTop + hintHeight);
        }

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
                int iw = ((Layer) Resources.sprBtnMenu).getWidth() / 2;
                Sprite spr = Resources.sprArrowsUp;
                if (hintPage > 0) {
                    spr.setFrame(0);
                    ((Layer) spr).setPosition(iLeft + iw + (hintWidth - ((Layer) spr).getWidth()) / 2, iiTop);
                    spr.paint(g);
                }
                if (hintPage < hintPages - 1) {
                    spr.setFrame(1);
                    ((Layer) spr).setPosition(iLeft + iw + (hintWidth - ((Layer) spr).getWidth()) / 2, iiTop + iHeight - ((Layer) spr).getHeight());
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
        if (menuState == 1) {
            if (bMenuAnimation) {
                for (int i = 0; i < iItmNb; i++) {
                    if (iMenuElastic[i] >= 0) {
                        if (iMenuElastic[i] < iarrElasticMovement.length - 1) {
                            iMenuElastic[i]++;
                            if (iMenuElastic[i] == ((iarrElasticMovement.length - 1) >> 1)) {
                                iTriger++;
                                iMenuElastic[iTriger - 1] = 0;
                            }
                        } else {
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
                if (menuAnimOffs < iarrElasticMovement.length - 1) {
                    menuAnimOffs++;
                } else {
                    menuAnimOffs = 0;
                    menuState = 0;
                }
            }
        } else if (menuState == 2) {
            if (bMenuAnimation) {
                for (int i = 0; i < iItmNb; i++) {
                    if (iMenuElastic[i] > 0) {
                        iMenuElastic[i]--;
                    }
                    if (iMenuElastic[i] == ((iarrElasticMovement.length - 1) >> 1)) {
                        iHidingPos--;
                        if (iHidingPos >= 0) {
                            iMenuElastic[iHidingPos] = iarrElasticMovement.length - 1;
                        }
                    }
                    if ((iHidingPos < 0) && (iMenuElastic[0] == 0)) {
                        setMode(menuNextMode, bLoadResources);
                    }
                }
            } else {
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
        paintMenuBackground(g);
        calculateMenuVars(g);
        int vt = 0;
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
            ((Layer) Resources.sprBtnMenu).getWidth();
            ((Layer) Resources.sprBtnMenu).getHeight();
            int startLine = hintPage * hintLinesOnPage;
            int dspyy = height - (hintLines.size() - 2) * Texts.iFontHeight >> 1;
            g.setColor(0xffffff);
            txt.prepareText(sbTexts.toString(), hintWidth, hintHeight, 0);
            txt.drawCenteredText(g, GameDef._HEIGHT / 2 - Resources.iWindowW * 3 / 2 - vt);
        }
    }

    static int iStartLine = 0;

    // final void paintInstructions (Graphics g) - draws the instruction text;
    //  the page up/down arrows are shown only when there is more than one page.
    final void paintInstructions(Graphics g) {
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
            int dspy = ypos + ((Layer) Resources.sprWindow).getHeight() / 2;
            g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
            txt.drawText(g, textPossitionY);
            if (hintPages > 1) {
                Sprite spr = Resources.sprArrowsUp;
                if (hintPage > 0) {
                    spr.setFrame(0);
                    ((Layer) spr).setPosition((GameDef._WIDTH - ((Layer) spr).getWidth()) / 2, GameDef._HEIGHT - ((Layer) spr).getHeight() * 5 / 2);
                    spr.paint(g);
                }
                if (hintPage < hintPages - 1) {
                    spr.setFrame(1);
                    ((Layer) spr).setPosition((GameDef._WIDTH - ((Layer) spr).getWidth()) / 2, GameDef._HEIGHT - ((Layer) spr).getHeight() * 3 / 2);
                    spr.paint(g);
                }
            }
        }
    }

    // final void paintAbout (Graphics g) - paints the about screen: the menu
    //  background, a single "credits" menu rectangle and the right soft button.
    final void paintAbout(Graphics g) {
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

} // WholeGame
