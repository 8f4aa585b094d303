/*
 * Holds the state and rules of a play session and of the menus around it. This covers story levels
 * and three arcade variants, the figure slots that swim or circle over the perl board, per-level
 * records, unlocks and achievements, and the painting of the status bar, the game scene and the
 * level-selection screens. Each call of update first checks failure, then completion, and
 * otherwise advances player, perls, figures, timed actions, the timer, border bubbles and shooter
 * switching, in that order. Per-level tables and totals go as one record to the "STATS" store, and
 * an arcade snapshot goes to a store the caller names; each layout is read back in exactly the
 * order it is written. The figure arrays are static and are also published through GameDef under
 * several names, so other code reads and edits the same slots.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Level numbers run from 0 to 49 and index every 50-entry table here. The selection grid shows
 * them ten to a screen, in five screens of two rows by five columns, and numbers them from 1 on
 * screen.
 */
class Level {

    static final int LOST_BUBBLE = -5;
    /**
     * Score change applied when a shot hits a type 13 or type 23 figure. Being negative, it lowers
     * player.iScore, and the score label shows the loss.
     */
    static final int HEDGEGOG_HIT = -10;
    /**
     * Slot count for the figure tables. Every figType, figState and figResN array has this length,
     * and an arcade save writes all 25 slots whether or not they are in use.
     */
    static final int MAX_FIGURES = 25;

    /**
     * iLevelTimer is read as milliseconds by timeToStringBuffer; it counts up or down as
     * updateTime chooses. iTimeToAction counts down to the next timed board action,
     * iTimeToActionInit keeps the period it was last set to, and a positive iTimeToActionDelay
     * pauses that countdown in updateActions.
     */
    int iLevelNum,
            iLevelTimer,
            iTimeToAction,
            iTimeToActionInit,
            iTimeToActionDelay;
    /**
     * Set to iLevelNum / 10 by prepareLevel, so levels 0–9 give 0 and levels 40–49 give 4.
     */
    int iTypeOfBackground = 0;
    /**
     * Arcade variant: 0, 1 and 2 pick the branches in prepareArcade that call
     * prepareArcadeClassic, prepareArcadeZuma and prepareArcadeBonus, and the same values steer
     * objectiveCompleted, update and paintStatusBar.
     */
    int iArcadeType = 0;
    /**
     * bArcadeMode selects the arcade rules in update, timing, scoring and achievements; it is a
     * separate flag from the static isArcadeMode that prepareLevel and prepareArcade set.
     * paintStatusBar redraws the score and the arcade perl count when their flags are set, and
     * then clears those two flags.
     */
    boolean bArcadeMode,
            bRefreshStatusBar,
            bRefreshStatusScore,
            bRefreshStatusPerls;
    /**
     * Reused buffer for the two-digit level labels in paintLevels, so the grid does not build a
     * new buffer for each cell.
     */
    private StringBuffer sbLvls = new StringBuffer();
    Player player;
    Perls perls;
    /**
     * Cached by reset from Resources.sprPerlsWidth, with the half width in iPerlWidth2. The hit
     * tests use them as margins, and the figure painters use them to turn an x position into a
     * board column.
     */
    int iPerlWidth;
    int iPerlWidth2;
    /**
     * Figure type per slot, or Arrays.EMPTY for a free slot. The codes handled in this class are
     * 2, 4, 5, 6, 7, 13, 16, 17 and 23.
     */
    int[] figType = new int[MAX_FIGURES];
    /**
     * Per-slot state byte. The shooter slot uses 0 for idle, 3 for the frame run started by
     * nextPerl and 4 for the swing that hands over the next perl; the slot at idx_octopus moves
     * between 0 and 2.
     */
    static byte[] figState;
    /**
     * Raw per-slot storage. createObjects publishes these arrays under figure-specific GameDef
     * names, and saveGameArcade and loadGameArcade write and read them in the order figRes1 to
     * figRes8.
     */
    static byte[] figRes1;
    static byte[] figRes2;
    static byte[] figRes3;
    static byte[] figRes4;

    static int[] figRes5;
    static int[] figRes6;
    static int[] figRes7;
    static int[] figRes8;
    /**
     * Set as a side effect of getActualLevelImg, so it describes the last grid cell whose image
     * was fetched.
     */
    public static boolean isLvlUnlocked = false;

    /**
     * Slot indices into figType. initFigures sets idx_star and idx_octopus, and addPerlRowOnTop
     * sets idx_fish; idx_fish is set to -1979 when no fish slot is tracked.
     */
    int idx_star, idx_hedgegog, idx_octopus, idx_fish;
    /**
     * iSelectedFlag picks the block of ten levels that paintLevelDetails shows (levelBase =
     * iSelectedFlag * 10). iSelectedLevel is set by setCurrentLevel and is compared with the icon
     * index 0–9 for the highlight.
     */
    int iSelectedFlag;
    int iSelectedLevel;

    /**
     * Per-level results, 50 entries each and all saved in the stats record. Scores, bonuses and
     * perl counts start at 0; a time of -1 is what resetStory writes for a level without a
     * recorded time.
     */
    int[] iaLevelScore = null;
    int[] iaLevelBonus = null;
    int[] iaLevelTime = null;
    int[] iaLevelPerls = null;
    /**
     * baLevelLock holds 0 for open and 1 for locked. baLevelMedal holds -1 for none, or 0–2 from
     * getMedal. baLevelPlayed counts completions, with 100 written by onStoryRestart after a
     * failure; the unlock and finish counts only accept values 1 to 99.
     */
    byte[] baLevelLock = null;
    byte[] baLevelMedal = null;
    byte[] baLevelPlayed = null;
    /**
     * One byte per achievement, indexed by the iType that testAchievement takes; 1 means unlocked.
     */
    byte[] baAchievements = null;

    /**
     * The value of perls.iTop at the last setTimeToAction. The sliding levels in updateActions
     * offset the board from this base.
     */
    int iLastPerlsTop;
    /**
     * Flips on each addPerlRowOnTop call above level 37, so the fish types 6 and 7 alternate there
     * instead of being picked at random.
     */
    boolean bFinaleNextRow;

    //arkade    
    long lArcadeTotalTime,
            lArcadeBubbles,
            lArcadeTotalBubbles;
    /**
     * Incremented by onArcadeRestart, which also adds the run's timer to lArcadeTotalTime.
     */
    int iArcadePlayedTimes;
    /**
     * Raised by update when a failed arcade run beats it. Like the three per-variant top scores
     * below it, it is static and is saved in the stats record.
     */
    static int iArcadeTopScore;
    static int iArcadeNormalTopScore = 0;
    static int iArcadeZumaTopScore = 0;
    static int iArcadeFallingTopScore = 0;

    //statistiky
    long lStoryTotalTime;
    /**
     * Set when level 49 or above is completed. totalScore adds trophy points only once this is
     * true.
     */
    boolean bStoryCompleted;

    /**
     * iShrimpHits counts type 5 hits in the current level, and the fifth hit unlocks achievement
     * 4. iArcadePerlsLeft is the arcade quota that triggers a level-up at 0. iArcadeLevel counts
     * the rounds of arcade variant 1.
     */
    int iShrimpHits,
            iArcadePerlsLeft,
            iArcadeLevel;

    /**
     * Temporary copies used by swapBubbles while it exchanges the player's perl with the prepared
     * one.
     */
    int iPlayerPerl, iNextPerl;

    /**
     * Sprite drawn for the shooter. prepareLevel sets it to Resources.sprChange, and prepareArcade
     * and updateSwitchingFig load it from a resource image.
     */
    static Sprite sprShooter;

    /**
     * References taken from X.canvas in the constructor. paintLevelDetails reads element i of both
     * lists together, so the two must have the same length.
     */
    Vector vecStatsLeft;
    Vector vecStatsRight;

    /**
     * Level open flags, 0 or 1, saved as ints. Level 0 is forced to 1 by resetStory and by
     * getActualLevelImg.
     */
    static int unlockedLevels[] = new int[50];
    static int[] levelStars = new int[50];
    /**
     * Default interval, in the same millisecond units as the level timer, between timed row
     * additions. getTimeToAction returns it for any story level without its own case;
     * TIME_TO_MOVE_ANCHOR replaces it when perls.iLevelType is 5.
     */
    static int TIME_TO_NEXT_ROW = 20000;
    static int TIME_TO_MOVE_ANCHOR = 18000;
    static int MAX_NUBERS_OF_LEVELS = 50;
    static boolean bInfinityLoop = false;
    /**
     * Figure unlock flags indexed by the OCTOPUS, STARFISH, SEAHORSE and EEL constants. They are
     * only ever set to 1 by unlockFigures, cleared by resetStory, and saved in the stats record.
     */
    static int[] unlockedFigures = new int[5];
    /**
     * Static mode flag: prepareLevel sets it false and prepareArcade sets it true; returnArcType
     * reports it.
     */
    public static boolean isArcadeMode;

    static final int OCTOPUS = 0;
    static final int STARFISH = 1;
    static final int SEAHORSE = 2;
    static final int EEL = 3;

    /**
     * iSwapCnt counts swaps up to 20 for achievement 1, and iChainCount counts bombs up to 5 for
     * achievement 2. iLastCalled holds the shot count that last summoned a figure, so the same
     * count cannot summon twice.
     */
    int iSwapCnt = 0;
    int iChainCount = 0;
    int iLastCalled = 0;

    /**
     * Builds the tables before loadGame, because loadGameStats writes straight into them.
     * createObjects also has to run before any GameDef figure array is used.
     */
    Level() {
        //inicializacie tabuliek
        iaLevelScore = new int[MAX_NUBERS_OF_LEVELS];
        iaLevelBonus = new int[MAX_NUBERS_OF_LEVELS];
        iaLevelTime = new int[MAX_NUBERS_OF_LEVELS];
        iaLevelPerls = new int[MAX_NUBERS_OF_LEVELS];
        baLevelLock = new byte[Level.MAX_NUBERS_OF_LEVELS];
        baLevelMedal = new byte[Level.MAX_NUBERS_OF_LEVELS];
        baLevelPlayed = new byte[Level.MAX_NUBERS_OF_LEVELS];
        baAchievements = new byte[12];

        // Only the references are copied, so X.canvas must already hold both vectors when a Level
        // is constructed.
        vecStatsLeft = X.canvas.vecStatsLeft;
        vecStatsRight = X.canvas.vecStatsRight;

        createObjects();
        prepareBorders();
        bArcadeMode = false;

        // If the store is missing or cannot be read, loadGame calls resetStats, which clears
        // everything and writes a fresh record.
        loadGame("STATS", true);

        // Recomputes the locks from the played counts just loaded, so the saved lock bytes are
        // overwritten for every entry this method assigns.
        updateLevelLocks();
    }

    public static boolean returnArcType() {

        return isArcadeMode;
    }

    /**
     * The thresholds apply to the level index. Level 0 unlocks nothing, level 1 unlocks STARFISH,
     * level 20 adds SEAHORSE, level 30 adds OCTOPUS and level 40 adds EEL. Flags are only set
     * here, never cleared.
     */
    void unlockFigures(int iLevel) {

        if (iLevel > 0) {
            unlockedFigures[STARFISH] = 1;
        }

        if (iLevel > 19) {
            unlockedFigures[SEAHORSE] = 1; //koník
        }

        if (iLevel > 29) {
            unlockedFigures[OCTOPUS] = 1; //delo
        }

        if (iLevel > 39) {
            unlockedFigures[EEL] = 1;
        }
    }

    /**
     * Moves the selection cursor one cell on, wrapping after column 4 into the next row and after
     * row 1 onto the next screen. It then makes that cell the current level and opens it. Example:
     * column 4, row 1 on screen 0 becomes column 0, row 0 on screen 1, which is level 10.
     */
    void updateLevelStatus() {
        unlockFigures(iLevelNum);

        iSelectorX++;
        if (iSelectorX > 4) {
            iSelectorX = 0;
            iSelectorY++;
            if (iSelectorY > 1) {
                iSelectorY = 0;
                iScreenCounter++;
            }
        }
        setCurrentLevel();
        unlockedLevels[iLevelNum] = 1;
        // Screen-local cell index 0–9, the form that getActualLevelImg compares against.
        iSelectedLvl = (iSelectorY * 5 + iSelectorX);
    }

    /**
     * Allocates the player, the perls and the 25-slot figure tables, then publishes the tables
     * through GameDef.
     */
    void createObjects() {
        player = new Player();
        perls = new Perls();
        figType = new int[MAX_FIGURES];
        figState = new byte[MAX_FIGURES];

        figRes1 = new byte[MAX_FIGURES];
        figRes2 = new byte[MAX_FIGURES];
        figRes3 = new byte[MAX_FIGURES];
        figRes4 = new byte[MAX_FIGURES];
        figRes5 = new int[MAX_FIGURES];
        figRes6 = new int[MAX_FIGURES];
        figRes7 = new int[MAX_FIGURES];
        figRes8 = new int[MAX_FIGURES];

        // Several GameDef names share one array. figFrame, octopusBounce and hedgegogBounce are
        // all figRes1; figStateTimer and figDepth are both figRes5; figAngle and figPerl are both
        // figRes6. Writing one of a pair therefore changes the other for the same slot.
        GameDef.octopusBounce = figRes1;
        GameDef.hedgegogBounce = figRes1;
        GameDef.figFrame = figRes1;
        GameDef.figOffs = figRes2;
        GameDef.figStateTimer = figRes5;
        GameDef.figAngle = figRes6;
        GameDef.figCol = figRes3;
        GameDef.figRow = figRes4;
        GameDef.figDepth = figRes5;
        GameDef.figPerl = figRes6;
        GameDef.figSpeed = figRes7;
        GameDef.figPosX = figRes8;
    }

    /**
     * Clears all story progress: scores, times, medals, played counts, unlocks, stars,
     * achievements and figure unlocks. It then writes the stats record so the cleared state
     * persists.
     */
    void resetStory() {
        Debug.trace("Level.resetStory() - in");

        iSelectedFlag = 0;
        iSelectedLevel = 0;
        for (int i = iaLevelScore.length - 1; i >= 0; --i) {
            iaLevelScore[i] = 0;
            iaLevelBonus[i] = 0;
            iaLevelTime[i] = -1;
            iaLevelPerls[i] = 0;
            baLevelLock[i] = 0;
            // A medal of -1 means none, so getMedals(-1) counts every level without one.
            baLevelMedal[i] = -1;
            baLevelPlayed[i] = 0;
            unlockedLevels[i] = 0;
            levelStars[i] = 0;
        }
        //nuluje poblikane trofeje
        for (int i = baAchievements.length - 1; i >= 0; --i) {
            baAchievements[i] = 0;
        }
        // Level 0 is opened again after the loop has cleared every entry, so the grid always has a
        // playable first level.
        unlockedLevels[0] = 1;
        for (int i = 0; i < 5; ++i) {
            unlockedFigures[i] = 0;
        }

        // Lock entries that updateLevelLocks does not assign keep the 0 written by the loop above.
        updateLevelLocks();

        lStoryTotalTime = 0;
        bStoryCompleted = false;

        saveGame("STATS", true);

        Debug.trace("Level.resetStory() - out");
    }

    /**
     * Clears story progress through resetStory, which already saves, then clears the arcade totals
     * and saves again so the second record holds both resets.
     */
    void resetStats() {
        Debug.trace("Level.resetStats() - in");
        resetStory();

        lArcadeBubbles = 0;
        lArcadeTotalBubbles = 0;
        lArcadeTotalTime = 0;
        iArcadePlayedTimes = 0;
        iArcadeTopScore = 0;
        iArcadeNormalTopScore = 0;
        iArcadeZumaTopScore = 0;
        iArcadeFallingTopScore = 0;

        saveGame("STATS", true);

        Debug.trace("Level.resetStats() - out");
    }

    /**
     * Recomputes level locks from baLevelPlayed, treating a level as finished when its count is
     * between 1 and 99. Each block of ten uses its own rule, and in blocks two to five the first
     * two to four entries are not assigned and keep their current value.
     */
    void updateLevelLocks() {

        int cnt = 0;
        int iUnlock = 0;

//dokucene 0-9
        for (int i = 0; i < 10; ++i) {
            if (i < 3) {
                baLevelLock[i] = 0;
            } else {
                baLevelLock[i] = 1;
            }
        }
        for (int i = 0; i < 10; ++i) {
            if (baLevelPlayed[i] > 0 && baLevelPlayed[i] < 100) {
                baLevelLock[i] = 0;
                cnt++;
                iUnlock = i;
            }
        }
        if (cnt >= 3) {
            baLevelLock[iUnlock + 1] = 0;
        }


//dokucene 11-20
        cnt = 0;
        for (int i = 0; i < 10; ++i) {
            if (baLevelPlayed[i + 10] > 0 && baLevelPlayed[i + 10] < 100) {
                cnt++;
            }
        }

        // Block 10–19: levels 14 and 15 open at four finished levels in the block, 16 and 17 at
        // six, and 18 and 19 at eight. Levels 10–13 are not assigned here.
        for (int i = 5; i >= 4; --i) {
            baLevelLock[i + 10] = (byte) (cnt >= 4 ? 0 : 1);
        }
        for (int i = 7; i >= 6; --i) {
            baLevelLock[i + 10] = (byte) (cnt >= 6 ? 0 : 1);
        }
        for (int i = 9; i >= 8; --i) {
            baLevelLock[i + 10] = (byte) (cnt >= 8 ? 0 : 1);
        }

//dokucene 21-30
        cnt = 0;
        for (int i = 0; i < 10; ++i) {
            if (baLevelPlayed[i + 20] > 0 && baLevelPlayed[i + 20] < 100) {
                cnt++;
            }
        }

        // Block 20–29: levels 23–25 open at three finished levels in the block and 26–29 at six.
        // Levels 20–22 keep their value.
        for (int i = 5; i >= 3; --i) {
            baLevelLock[i + 20] = (byte) (cnt >= 3 ? 0 : 1);
        }
        for (int i = 9; i >= 6; --i) {
            baLevelLock[i + 20] = (byte) (cnt >= 6 ? 0 : 1);
        }

//dokucene 31-40
        cnt = 0;
        for (int i = 0; i < 10; ++i) {
            if (baLevelPlayed[i + 30] > 0 && baLevelPlayed[i + 30] < 100) {
                cnt++;
            }
        }
        // Block 30–39: level 32 opens at two finished levels, 33–35 at three, 36 at six, 37 at
        // seven, and 38 and 39 at eight. Levels 30 and 31 keep their value.
        baLevelLock[32] = (byte) (cnt >= 2 ? 0 : 1);
        for (int i = 5; i >= 3; --i) {
            baLevelLock[i + 30] = (byte) (cnt >= 3 ? 0 : 1);
        }
        baLevelLock[36] = (byte) (cnt >= 6 ? 0 : 1);
        baLevelLock[37] = (byte) (cnt >= 7 ? 0 : 1);
        for (int i = 9; i >= 8; --i) {
            baLevelLock[i + 30] = (byte) (cnt >= 8 ? 0 : 1);

        }

        //dokucene 41-50
        cnt = 0;
        for (int i = 0; i < 10; ++i) {
            if (baLevelPlayed[i + 40] > 0 && baLevelPlayed[i + 40] < 100) {
                cnt++;
            }
        }
        // Block 40–49 follows the same thresholds as block 30–39, shifted by ten.
        baLevelLock[42] = (byte) (cnt >= 2 ? 0 : 1);
        for (int i = 5; i >= 3; --i) {
            baLevelLock[i + 40] = (byte) (cnt >= 3 ? 0 : 1);
        }
        baLevelLock[46] = (byte) (cnt >= 6 ? 0 : 1);
        baLevelLock[47] = (byte) (cnt >= 7 ? 0 : 1);
        for (int i = 9; i >= 8; --i) {
            baLevelLock[i + 40] = (byte) (cnt >= 8 ? 0 : 1);

        }
    }

    /**
     * Saves the stats before dropping the tables, because saveGameStats reads every one of them.
     */
    void destroy() {
        Debug.trace("Level.destroy() - in");
        saveGame("STATS", true);

        figType = null;
        figState = null;

        figRes1 = null;
        figRes2 = null;
        figRes3 = null;
        figRes4 = null;

        figRes5 = null;
        figRes6 = null;
        figRes7 = null;
        figRes8 = null;

        iaLevelScore = null;
        iaLevelBonus = null;
        iaLevelTime = null;
        iaLevelPerls = null;
        baLevelLock = null;
        baLevelMedal = null;
        baLevelPlayed = null;
        baAchievements = null;

        player = null;
        // perls.destroy is called while the reference is still set; the field is cleared only
        // afterwards.
        perls.destroy();
        perls = null;

        System.gc();

        Debug.trace("Level.destroy() - out");
    }

    /**
     * Arcade mode counts one bubble per call whatever inc is. Story mode adds inc to the current
     * level's perl count, which totalPerls later sums.
     */
    void incPoppedBubbles(int inc) {
        if (bArcadeMode) {
            lArcadeBubbles++;
            lArcadeTotalBubbles++;
        } else {
            iaLevelPerls[iLevelNum] += inc;
        }
    }

    /**
     * Stats record layout: 53 bytes of totals and selection, 27 bytes for each of the 50 levels
     * (four ints, three bytes, two ints), 12 achievement bytes, four ints of menu position and
     * five figure-flag ints, for 1451 bytes in all. loadGameStats must read the same fields in the
     * same order.
     */
    void saveGameStats(DataOutputStream data) {
        try {
            data.writeLong(lArcadeTotalTime);
            data.writeLong(lArcadeTotalBubbles);

            data.writeInt(iArcadePlayedTimes);
            data.writeInt(iArcadeTopScore);

            data.writeInt(iArcadeNormalTopScore);
            data.writeInt(iArcadeZumaTopScore);
            data.writeInt(iArcadeFallingTopScore);

            data.writeLong(lStoryTotalTime);
            data.writeBoolean(bStoryCompleted);

            data.writeInt(iSelectedFlag);
            data.writeInt(iSelectedLevel);

            // The levels are written from index 49 down to 0, and the loader walks in the same
            // direction, so both loops have to change together.
            for (int i = iaLevelScore.length - 1; i >= 0; --i) {
                data.writeInt(iaLevelScore[i]);
                data.writeInt(iaLevelBonus[i]);
                data.writeInt(iaLevelTime[i]);
                data.writeInt(iaLevelPerls[i]);
                data.writeByte(baLevelLock[i]);
                data.writeByte(baLevelMedal[i]);
                data.writeByte(baLevelPlayed[i]);
                data.writeInt(unlockedLevels[i]);
                data.writeInt(levelStars[i]);
            }
            for (int i = baAchievements.length - 1; i >= 0; --i) {
                data.writeByte(baAchievements[i]);
            }

            // Storing the screen, cursor and parallax offset lets the selection menu reopen where
            // it was left; loadGameStats restores them into WholeGame.iLastScrollX as well.
            data.writeInt(iScreenCounter);

            data.writeInt(iSelectorX);
            data.writeInt(iSelectorY);
            data.writeInt(iParalaxPosX);

            for (int i = 0; i < 5; i++) {
                data.writeInt(unlockedFigures[i]);
            }

        } catch (Throwable ex) {
            Debug.trace(ex.toString());
        }
    }

    /**
     * Arcade snapshot layout: five timer ints, then 25 slots of 25 bytes each (an int type, a
     * state byte, four bytes, four ints), which is 625 bytes, then six ints. The perls and player
     * sections follow, written by their own save methods. loadGameArcade reads the same sequence.
     */
    void saveGameArcade(DataOutputStream data) {
        try {
            data.writeInt(iLevelNum);
            data.writeInt(iLevelTimer);

            data.writeInt(iTimeToActionInit);
            data.writeInt(iTimeToAction);
            data.writeInt(iTimeToActionDelay);

            for (int i = 0; i < figType.length; ++i) {
                data.writeInt(figType[i]);
                data.writeByte(figState[i]);

                data.writeByte(figRes1[i]);
                data.writeByte(figRes2[i]);
                data.writeByte(figRes3[i]);
                data.writeByte(figRes4[i]);

                data.writeInt(figRes5[i]);
                data.writeInt(figRes6[i]);
                data.writeInt(figRes7[i]);
                data.writeInt(figRes8[i]);
            }

            data.writeInt(idx_star);
            data.writeInt(idx_hedgegog);
            data.writeInt(idx_octopus);
            data.writeInt(idx_fish);

            data.writeInt(iLastPerlsTop);
            data.writeInt(iShrimpHits);

            perls.save(data);
            player.save(data);

        } catch (Throwable ex) {
            Debug.trace(ex.toString());
        }
    }

    /**
     * Restores the fields in the exact order saveGameArcade writes them. Any failure is logged and
     * passed on to loadGame.
     */
    void loadGameArcade(DataInputStream data) throws IOException {
        try {
            iLevelNum = data.readInt();
            iLevelTimer = data.readInt();

            iTimeToActionInit = data.readInt();
            iTimeToAction = data.readInt();
            iTimeToActionDelay = data.readInt();

            for (int i = 0; i < figType.length; ++i) {
                figType[i] = data.readInt();
                figState[i] = data.readByte();

                figRes1[i] = data.readByte();
                figRes2[i] = data.readByte();
                figRes3[i] = data.readByte();
                figRes4[i] = data.readByte();

                figRes5[i] = data.readInt();
                figRes6[i] = data.readInt();
                figRes7[i] = data.readInt();
                figRes8[i] = data.readInt();
            }

            idx_star = data.readInt();
            idx_hedgegog = data.readInt();
            idx_octopus = data.readInt();
            idx_fish = data.readInt();

            iLastPerlsTop = data.readInt();
            iShrimpHits = data.readInt();

            perls.load(data);
            player.load(data);

        } catch (Throwable ex) {
            Debug.trace(ex.toString());

            throw ex; // loadGame drops the save; the stats stay
        }
    }

    /**
     * Reads the stats record in the order saveGameStats writes it. A short or unreadable record
     * lands in the catch block.
     */
    void loadGameStats(DataInputStream data) {
        try {
            lArcadeTotalTime = data.readLong();
            lArcadeTotalBubbles = data.readLong();

            iArcadePlayedTimes = data.readInt();
            iArcadeTopScore = data.readInt();

            iArcadeNormalTopScore = data.readInt();
            iArcadeZumaTopScore = data.readInt();
            iArcadeFallingTopScore = data.readInt();

            lStoryTotalTime = data.readLong();
            bStoryCompleted = data.readBoolean();

            iSelectedFlag = data.readInt();
            iSelectedLevel = data.readInt();
            for (int i = iaLevelScore.length - 1; i >= 0; --i) {
                iaLevelScore[i] = data.readInt();
                iaLevelBonus[i] = data.readInt();
                iaLevelTime[i] = data.readInt();
                iaLevelPerls[i] = data.readInt();
                baLevelLock[i] = data.readByte();
                baLevelMedal[i] = data.readByte();
                baLevelPlayed[i] = data.readByte();
                unlockedLevels[i] = data.readInt();
                levelStars[i] = data.readInt();
            }
            for (int i = baAchievements.length - 1; i >= 0; --i) {
                baAchievements[i] = data.readByte();
            }

            iScreenCounter = data.readInt();
            iSelectorX = data.readInt();
            iSelectorY = data.readInt();
            iParalaxPosX = data.readInt();
            for (int i = 0; i < 5; i++) {
                unlockedFigures[i] = data.readInt();
            }

        } catch (Throwable ex) {
            Debug.trace(ex.toString());

            // resetStats clears the partly loaded values and rewrites the record, so a damaged
            // stats record is replaced by a blank one.
            resetStats();
        }

        //nechcene hodnoty
        if (iSelectorX > 1000) {
            iSelectorX = 0;
        }
        iSelectedLvl = (iSelectorY * 5 + iSelectorX);

        WholeGame.iLastScrollX = iParalaxPosX;
    }

    /**
     * Deletes the old store first, so the store ends up holding a single record, the one loadGame
     * reads as its first record.
     */
    public void saveGame(String rstoreName, boolean bStats) {
        Debug.trace("Level.saveGame(" + (bStats ? "STATS" : "") + ") - in");

        deleteSavedGame(rstoreName);

        try {
            // Passing true creates the store if it does not exist yet.
            rsobj_loadsave = RecordStore.openRecordStore(rstoreName, true);

            ByteArrayOutputStream array = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(array);

            if (bStats) {
                saveGameStats(data);
            } else {
                saveGameArcade(data);
            }

            rsobj_loadsave.addRecord(array.toByteArray(), 0, array.toByteArray().length);

            rsobj_loadsave.closeRecordStore();

        } catch (Exception ex) {
            // A failed write deletes the store, so a half-written record is not kept.
            Debug.trace(ex.toString());

            deleteSavedGame(rstoreName);
        } finally {
            // Runs after the explicit close above as well. Any exception from closing a store that
            // is already closed is ignored here.
            if (rsobj_loadsave != null) {
                try {
                    rsobj_loadsave.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }

        Debug.trace("Level.saveGame() - out");
    }

    /**
     * Deleting a store that does not exist throws; the exception is only logged, so callers can
     * delete without checking first.
     */
    public static void deleteSavedGame(String rstoreName) {
        Debug.trace("Level.deleteSavedGame(boolean) - in");
        try {
            RecordStore.deleteRecordStore(rstoreName);
        } catch (Exception ex) {
            Debug.trace(ex.toString());
        }
        Debug.trace("Level.deleteSavedGame(boolean) - out");
    }
    /**
     * Shared between saveGame and loadGame. loadGame sets it back to null when it finishes.
     */
    RecordStore rsobj_loadsave = null;

    /**
     * Opens the named store, reads its first record into the stats or the arcade fields, and
     * returns whether the read completed. Stats failures reset the stats, and arcade failures are
     * handled after the finally block.
     */
    public boolean loadGame(String rstoreName, boolean bStats) {
        Debug.trace("Level.loadGame(" + (bStats ? "STATS" : "") + ") - in");

        boolean bLoaded = false;
        try {
            // Passing false makes a missing store throw, which sends control to the catch block.
            rsobj_loadsave = RecordStore.openRecordStore(rstoreName, false);
            RecordEnumeration enumr = rsobj_loadsave.enumerateRecords(null, null, false);

            // Only the first record is read. saveGame deletes the store before each write, so
            // there is only one.
            int i = enumr.nextRecordId();

            byte[] record = rsobj_loadsave.getRecord(i);

            DataInputStream data = new DataInputStream(new ByteArrayInputStream(record));

            if (bStats) {
                loadGameStats(data);
            } else {
                loadGameArcade(data);
            }
            bLoaded = true;

            rsobj_loadsave.closeRecordStore();

        } catch (Exception ex) {
            Debug.trace(ex.toString());
            // A stats record that fails to open or read is replaced through resetStats. An arcade
            // failure leaves bLoaded false for the check below.
            if (bStats) resetStats();
        } finally {
            if (rsobj_loadsave != null) {
                try {
                    rsobj_loadsave.closeRecordStore();
                } catch (Exception ex) {
                }
            }
            rsobj_loadsave = null;
            System.gc();
        }
        if (!bLoaded && !bStats) { // a truncated or old arcade save: dropped, the arcade starts anew
            deleteSavedGame(rstoreName);
            // reset clears the perls and player before prepareArcade sets up a board of the type
            // held in iArcadeType.
            reset();
            prepareArcade(iArcadeType);
        }

        Debug.trace("Level.loadGame(" + (bStats ? "STATS" : "") + ") - out");
        return bLoaded;
    }

    /**
     * Points for each unlocked achievement index; index 2 and any unknown index fall to the
     * default and give 0. With all of indices 0–11 unlocked, the sum is 3850.
     */
    int getTrophyScore(int iTrophy) {
        switch (iTrophy) {
            case 0:
                return 100;
            case 1:
                return 500;
            case 3:
                return 100;
            case 4:
                return 100;
            case 5:
                return 200;
            case 6:
                return 500;
            case 7:
                return 100;
            case 8:
                return 250;
            case 9:
                return 500;
            case 10:
                return 500;
            case 11:
                return 1000;
            default:
                return 0;
        }
    }

    /**
     * Adds the scores of levels 0–39. Once the story is completed, it also adds trophy points for
     * each unlocked index below the length of X.canvas.iaRadiusTrophies.
     */
    int totalScore() {
        int iTotalScore = 0;

        for (int i = 39; i >= 0; --i) {
            iTotalScore += iaLevelScore[i];
        }
        if (bStoryCompleted) {
            int len = X.canvas.iaRadiusTrophies.length;

            for (int i = 0; i < len; ++i) {
                if (baAchievements[i] == 1) {
                    iTotalScore += getTrophyScore(i);
                }
            }
        }
        return iTotalScore;
    }

    /**
     * Sums the recorded times of levels 0–39 in milliseconds, skipping entries that are not
     * positive.
     */
    int totalTime() {
        int iTotalTime = 0;

        for (int i = 39; i >= 0; --i) {
            if (iaLevelTime[i] > 0) iTotalTime += iaLevelTime[i]; // -1: not played
        }
        return iTotalTime;
    }

    /**
     * Sums the perl counts of levels 0–39 that incPoppedBubbles recorded.
     */
    int totalPerls() {
        int iTotalPerls = 0;

        for (int i = 39; i >= 0; --i) {
            iTotalPerls += iaLevelPerls[i];
        }
        return iTotalPerls;
    }

    /**
     * Counts levels 0–49 whose medal byte equals bMedal, so -1 gives the number of levels without
     * a medal.
     */
    int getMedals(int bMedal) {
        int iTotalMedals = 0;

        for (int i = Level.MAX_NUBERS_OF_LEVELS - 1; i >= 0; --i) {
            if (baLevelMedal[i] == bMedal) {
                iTotalMedals++;
            }
        }
        return iTotalMedals;
    }

    /**
     * Counts levels 0–39 whose played count lies between 1 and 99; a level whose count is 100 is
     * left out.
     */
    int getFinishedLevels() {
        int iTotalCompleted = 0;

        for (int i = 39; i >= 0; --i) {
            if (baLevelPlayed[i] > 0 && baLevelPlayed[i] < 100) {
                iTotalCompleted++;
            }
        }
        return iTotalCompleted;
    }

    /**
     * Percentage of levels 0–39 with a positive score: scored * 10 / 4. Example: 30 scored levels
     * give 300 / 4 = 75, and all 40 give 100.
     */
    int getCompletition() {
        int iTotalCompleted = 0;

        //vrati percenta
        for (int i = 39; i >= 0; --i) {
            if (iaLevelScore[i] > 0) {
                iTotalCompleted++;
            }
        }

        return ((10 * iTotalCompleted) / 4);
    }

    /**
     * Set by testAchievement when it unlocks something. While it stays true, update does not
     * record a completed level.
     */
    boolean bAchievmentOpen = false;
    String strDescription;

    /**
     * Ignored in arcade mode. On the first unlock of iType, it marks the achievement, saves the
     * stats, sets the popup fields on X.canvas and returns true; an achievement that is already
     * unlocked returns false and changes nothing.
     */
    boolean testAchievement(int iType) {
        Debug.trace("Level.testAchievement() - in");

        if (bArcadeMode) {
            return false;
        }

        if (baAchievements[iType] != 1) { //nula = neodomknuty, jednotka  = odomknuty
            baAchievements[iType] = 1;

            // Saved right away, so the unlock survives even if the level is never finished.
            saveGame("STATS", true);

            // Delay and index for the popup, read through X.canvas.
            X.canvas.iAchievementDelay = 1000;
            X.canvas.iAchievementIdx = iType;

            X.canvas.sAchievementTitle1 = X.texts.getString("ACHI");
            X.canvas.sAchievementTitle2 = X.texts.getString("UNLOCKED");

            strDescription = "TEST";
            bAchievmentOpen = true;
            Debug.trace("Level.testAchievement() - out 1");
            return true;
        }

        Debug.trace("Level.testAchievement() - out 2");
        return false;

    }

    /**
     * Clears the arcade bubble counter and the action period, reinitialises the perls, then runs
     * reset.
     */
    void init() {
        Debug.trace("Level.init() - in");
        lArcadeBubbles = 0;
        iTimeToActionInit = 0;
        perls.init();
        reset();

        Debug.trace("Level.init() - out");
    }

    /**
     * Resets the perls and the player, caches the perl width and its half (a width of 20 gives
     * 10), forces a full status bar redraw, and clears the score labels and particles.
     */
    void reset() {
        perls.reset();
        player.reset();

        iPerlWidth = Resources.sprPerlsWidth;
        iPerlWidth2 = Resources.sprPerlsWidth / 2;

        bRefreshStatusBar = true;

        X.canvas.resetScoreLabels();
        WholeGame.particles.resetParticles();
    }

    /**
     * Arcade mode counts up from 0 with a period from getTimeToAction. Story mode chooses a
     * starting timer per level: the countdown levels start from a fixed amount, and the others
     * start at 0.
     */
    void initTime() {
        if (bArcadeMode) {
            iLevelTimer = 0;
            setTimeToAction(getTimeToAction());
            return;
        }

        // Preset so that even default levels, which never call setTimeToAction, keep a positive
        // iTimeToActionInit. That makes paintStatusBar use paintStatusBarTime for them.
        iTimeToActionInit = 1000; //sekunda time to action
        switch (iLevelNum) {
            case 4:
            case 9:
            case 14:
                // Levels 4, 9 and 14 count down from 50000 ms. updateTime decreases exactly these
                // countdown levels, so the two lists have to stay in step.
                iLevelTimer = 50000;
                setTimeToAction(this.getTimeToAction());
                break;

            case 10:
            case 11:
            case 12:
            case 17:
            case 18:
            case 22:
                iLevelTimer = 0;
                setTimeToAction(this.getTimeToAction());
                break;
            case 19:
                iLevelTimer = 100000;
                setTimeToAction(this.getTimeToAction());
                break;
            case 24:
            case 29:
            case 40:
            case 41:
            case 42:
            case 43:
                iLevelTimer = 0;
                setTimeToAction(this.getTimeToAction());
                break;
            case 25:
                iLevelTimer = 60000;
                // Levels 25–28 and 44 get a fixed first interval of 5000 ms. Later intervals come
                // from getTimeToAction, which gives level 44 its own rules and levels 25–28 the
                // default unless the level type is 5.
                setTimeToAction(5000);
                break;

            case 26:
                iLevelTimer = 90000;
                setTimeToAction(5000);
                break;

            case 27:
                iLevelTimer = 120000;
                setTimeToAction(5000);
                break;

            case 28:
                iLevelTimer = 150000;
                setTimeToAction(5000);
                break;
            case 44:
                iLevelTimer = 180000;
                setTimeToAction(5000);
                break;
            // Only the timer is set here; the action period stays at the 1000 written above.
            default:
                iLevelTimer = 0;
                break;
        }
    }

    /**
     * Empties every slot, then places the shooter figure (type 4) and the octopus (type 2). It
     * adds swimming rows for levels 4 and 9 and four circling figures for levels 7, 8 and 18.
     */
    void initFigures() {
        Debug.trace("Level.initFigures() - in");
        Arrays.resetIntsArray(figType);

        // -1979 is the value addPerlRowOnTop replaces and updateFigures writes back once a fish
        // leaves.
        idx_fish = -1979;
        idx_star = Arrays.addIntToArray(figType, 4);
        idx_octopus = Arrays.addIntToArray(figType, 2);
        GameDef.figAngle[idx_star] = 0;
        GameDef.figFrame[idx_star] = 0;
        figState[idx_star] = 0;

        figState[idx_octopus] = 0;
        GameDef.figFrame[idx_octopus] = 0;

        if (iLevelNum == 4 || iLevelNum == 9) {
            // The number of fish per row follows from the screen width. Example: width 240 and
            // fish width 40 give cnt = 480 / 48 = 10, a step of 20 and offsets -100, -80 … 80.
            // That makes ten type 16 and ten type 17 fish, so 22 of the 25 slots are used.
            int cnt = 2 * GameDef._WIDTH / (Resources.sprFishBlueWidth + Resources.sprFishBlueWidth / 5);
            int tmp, tmp2;

            tmp = 200 / cnt;
            tmp2 = tmp / 2;

            int fidx, i;
            for (i = -100; i < 100; i += tmp) {
                fidx = Arrays.addIntToArray(figType, 16);
                // figOffs is a byte array, so the offsets have to stay within -128..127; the
                // -100..100 range used for swimmers fits.
                GameDef.figOffs[fidx] = (byte) i;
                GameDef.figDepth[fidx] = Resources.sprTopBar.getHeight();
                GameDef.figSpeed[fidx] = 2;
                GameDef.figFrame[fidx] = 0;


                fidx = Arrays.addIntToArray(figType, 17);
                GameDef.figOffs[fidx] = (byte) i;
                GameDef.figDepth[fidx] = Resources.sprTopBar.getHeight() + Resources.sprFishBlueHeight * 3 / 2;
                GameDef.figSpeed[fidx] = 1;
                GameDef.figFrame[fidx] = 0;


                if (iLevelNum == 14 || iLevelNum == 9) {
                    // This insertion checks that the returned index is not negative before writing
                    // the slot's fields.
                    fidx = Arrays.addIntToArray(figType, 13);
                    if (fidx >= 0) {
                        GameDef.figFrame[fidx] = 0;
                        GameDef.figOffs[fidx] = (byte) i;
                        GameDef.figDepth[fidx] = Resources.sprTopBar.getHeight() + Resources.sprFishBlueHeight * 4;
                        GameDef.figSpeed[fidx] = -1;
                    }
                }
            }
        }

        if (iLevelNum == 7 || iLevelNum == 8 || iLevelNum == 18) {
            int fidx, i;
            // Four figures start 90 degrees apart, each turning by one degree per updateFigures
            // call.
            for (i = 0; i < 360; i += 90) {
                fidx = Arrays.addIntToArray(figType, 23);
                GameDef.figOffs[fidx] = (byte) i;
                GameDef.figAngle[fidx] = i;
                GameDef.figSpeed[fidx] = 1;
                GameDef.figFrame[fidx] = 0;
            }
        }

        Debug.trace("Level.initFigures() - out");
    }

    void prepareLevelBackround() {
    }

    /**
     * Sets up a story level. perls.prepareLevel runs before initTime because getTimeToAction and
     * setTimeToAction read the perls' type, count and top.
     */
    void prepareLevel() {
        isArcadeMode = false;
        Debug.trace("Level.prepareLevel() - in");
        sprShooter = Resources.sprChange;

        iShrimpHits = 0;
        bFinaleNextRow = false;

        iTypeOfBackground = iLevelNum / 10;

        perls.prepareLevel(iLevelNum);

        initTime();
        initFigures();

        X.canvas.resetScoreLabels();
        X.canvas.resetCongratLabels();

        // The current level's record is cleared at the start; update fills it in again only when
        // the level is completed.
        iaLevelScore[iLevelNum] = 0;
        iaLevelBonus[iLevelNum] = 0;
        iaLevelTime[iLevelNum] = 0;
        iaLevelPerls[iLevelNum] = 0;
        baLevelMedal[iLevelNum] = -1;
        unlockFigures(iLevelNum);
        iLastCalled = 0;
        // Restores the shooter to the star if another figure was left selected.
        returnStar();
        // Written after perls.prepareLevel, so these drop-down values are the ones the level
        // starts with.
        perls.iDropDownSpeed = 4;
        perls.iDropDownSpeedRand = 3;
        perls.iDropDownTime = 2000;

        Debug.trace("Level.prepareLevel() - out");
    }

    /**
     * Sets up an arcade run of the given variant, starting at arcade level 0 with a quota of 50
     * perls. It chooses the screen counter per variant: 0 for type 0, 2 for type 1 and 4 for type
     * 2.
     */
    void prepareArcade(int iType) {
        Debug.trace("Level.prepareArcade() - in");
        isArcadeMode = true;
        iArcadeType = iType;
        iLevelNum = 0;

        iShrimpHits = 0;
        bFinaleNextRow = false;

        iArcadePerlsLeft = 50;
        iArcadeLevel = 0;

        if (iArcadeType == 0) {
            Level.iScreenCounter = 0;
            perls.prepareArcadeClassic();
        }
        if (iArcadeType == 1) {
            Level.iScreenCounter = 2;
            perls.setZumaToBase();
            perls.prepareArcadeZuma();
        }


        if (iArcadeType == 2) {
            Level.iScreenCounter = 4;
            perls.prepareArcadeBonus();
            iLevelTimer = 60000;

        }

        initTime();
        initFigures();

        X.canvas.resetScoreLabels();
        X.canvas.resetCongratLabels();

        // The shooter sprite is loaded from the resource image on every call.
        sprShooter = Common.createSprite("/fig/tocenie.png", 4, 1);

        Debug.trace("Level.prepareArcade() - out");
    }

    /**
     * Returns the period until the next timed action. Arcade mode shortens it to 100 while the
     * board is low on perls and has room for rows; otherwise it falls from 15000 as the arcade
     * level rises. Story mode uses fixed periods per level, with board-dependent cases for levels
     * 38, 39, 44 and 45.
     */
    int getTimeToAction() {
        if (bArcadeMode) {
            // Example at arcade level 12: iMul1 = 2 + 13 / 2 = 8 and iLineDec = 4 - 13 / 5 = 2. If
            // fewer than 8 rows' worth of perls remain and the last add row is above iTotalLines -
            // 2, the period is 100. Otherwise it is 15000 - 1 * 300 - 2 * 150 = 14400.
            int iMul1 = 2 + (iLevelNum + 1) / 2;
            int iLineDec = 4 - (iLevelNum + 1) / 5;
            if (iLineDec < 2) {
                iLineDec = 2;
            }
            if (perls.iPerlsLeft < iMul1 * perls.iPerlsInLine && perls.getLastRowForAdd() < perls.iTotalLines - iLineDec) {
                return 100;
            } else {
                return 15000 - (iLevelNum / 10) * 300 - (iLevelNum % 10) * 150;
            }
        }

        // Level type 5 uses the anchor interval for any level number.
        if (perls.iLevelType == 5) {
            return TIME_TO_MOVE_ANCHOR;
        }

        switch (iLevelNum) {
            case 3:
                return 10000;
            case 4:
            case 5:
                return 15000;
            case 6:
            case 7:
                return 15000;
            case 10:
            case 11:
                return 15000;
            case 12:
            case 13:
                return 25000;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return 10000;
            // After a failure the period stays long (20000). Otherwise it drops to 200 while the
            // lowest add row is more than three above the bottom and fewer than 5/6 of the rows
            // are filled. Example: 12 lines of 8 give a threshold of (12 / 6) * 5 * 8 = 80 perls.
            case 38:
                if (perls.bFailed) {
                    return 20000;
                }
                if (perls.getLastRowForAdd() < perls.iTotalLines - 3 && perls.iPerlsLeft < (perls.iTotalLines / 6) * 5 * perls.iPerlsInLine) {
                    return 200;
                }
                return 12000;
            case 39:
                if (perls.bFailed) {
                    return 20000;
                }
                if (perls.getLastRowForAdd() < perls.iTotalLines - 2 && perls.iPerlsLeft < (perls.iTotalLines / 5) * 4 * perls.iPerlsInLine) {
                    return 200;
                }

                return 18000;

            case 44:
                if (perls.bFailed) {
                    return 20000;
                }
                if (perls.getLastRowForAdd() < perls.iTotalLines - 3 && perls.iPerlsLeft < (perls.iTotalLines / 6) * 5 * perls.iPerlsInLine) {
                    return 200;
                }
                return 12000;
            case 45:
                if (perls.bFailed) {
                    return 20000;
                }
                if (perls.getLastRowForAdd() < perls.iTotalLines - 2 && perls.iPerlsLeft < (perls.iTotalLines / 5) * 4 * perls.iPerlsInLine) {
                    return 200;
                }
                return 18000;
            default:
                return TIME_TO_NEXT_ROW;
        }
    }

    /**
     * Starts a new period. It stores the time as both the countdown and the full period, records
     * perls.iTop as the base for the sliding levels, and cancels any pending delay.
     */
    void setTimeToAction(int iTime) {
        iTimeToAction = iTime;
        iTimeToActionInit = iTimeToAction;
        iLastPerlsTop = perls.iTop;
        iTimeToActionDelay = 0;
    }

    /**
     * Adds time back to the countdown but never beyond the full period. Example: with a period of
     * 15000 and 14000 left, adding 3000 gives 15000, not 17000.
     */
    void incTimeToAction(int inc) {
        iTimeToAction += inc;
        if (iTimeToAction > iTimeToActionInit) {
            iTimeToAction = iTimeToActionInit;
        }
    }

    /**
     * Advances each used slot according to its type. Fish moving across add perls or wrap around,
     * expired figures free their slot, and the octopus state follows the board's danger flag.
     */
    void updateFigures() {
        for (int i = figType.length - 1; i >= 0; --i) {
            if (figType[i] != Arrays.EMPTY) {
                switch (figType[i]) {

                    case 2:
                        // Reacts through idx_octopus rather than i. State 0 moves to 2 with a 1000
                        // timer when the board is in danger, and state 2 returns to 0 once it is
                        // not.
                        if (perls.bDangerousState) {
                            if (figState[idx_octopus] == 0) {
                                figState[idx_octopus] = 2;
                                GameDef.figStateTimer[idx_octopus] = 1000;
                            }
                        } else {
                            if (figState[idx_octopus] == 2) {
                                figState[idx_octopus] = 0;
                            }
                        }

                        break;

                    case 5:
                        // Moves until the offset reaches 125, then frees the slot. Speeds are 1 or
                        // 3, so the byte offset peaks at 124 + 3 = 127 and does not wrap.
                        if (GameDef.figOffs[i] < 125) {
                            GameDef.figOffs[i] += GameDef.figSpeed[i];

                        } else {
                            figType[i] = Arrays.EMPTY;
                        }
                        break;

                    case 6:
                    case 7:
                        // On each call the fish adds a perl on top in the column that
                        // paintFiguresForeground last computed for it, and above level 37 it adds
                        // two. This is how a whole row is laid as the fish crosses the board.
                        if (!perls.bFailed) {
                            perls.addPerlOnTop(GameDef.figCol[i]);
                            if (iLevelNum > 37) {
                                perls.addPerlOnTop(GameDef.figCol[i]);
                            }
                        }

                        // From offset 0 in steps of 3, the fish needs 34 calls to pass 100. The
                        // next call shakes the perls without awarding score, frees the slot and
                        // clears idx_fish.
                        if (GameDef.figOffs[i] < 100) {
                            GameDef.figOffs[i] += 3;
                        } else {
                            perls.bNoScoreForShakenPerls = true;
                            perls.shakePerls();
                            figType[i] = Arrays.EMPTY;
                            idx_fish = -1979;
                        }
                        break;

                    case 13:
                        // Moves by its speed (-1) until it reaches -100, then wraps to 100.
                        if (GameDef.figOffs[i] > -100) {
                            GameDef.figOffs[i] += GameDef.figSpeed[i];
                        } else {
                            GameDef.figOffs[i] = 100;
                        }
                        break;

                    case 16:
                    case 17:
                        // Swimmers move by their speed toward 100, then wrap to -100, so they
                        // circle for the whole level.
                        if (GameDef.figOffs[i] < 100) {
                            GameDef.figOffs[i] += GameDef.figSpeed[i];
                        } else {
                            GameDef.figOffs[i] = -100;
                        }
                        break;
                    case 23:
                        // Turns by its speed and wraps to 0 once the angle reaches 360.
                        if (GameDef.figAngle[i] < 360) {
                            GameDef.figAngle[i] += GameDef.figSpeed[i];
                        } else {
                            GameDef.figAngle[i] = 0;
                        }
                        break;
                }
            }

        }

    }

    /**
     * Checks a shot at (x, y) against each used figure slot and returns the index of the first one
     * hit, or -1. Hits change the score and labels, and fish hits free their slot. The swimmer
     * checks use figPosX, which only paintFiguresForeground writes, so they test the position from
     * the last paint.
     */
    int testFigureHit(int x, int y) {
        for (int i = (figType.length - 1); i >= 0; --i) {
            if (figType[i] != Arrays.EMPTY) {
                int width, height, xpos, dx, ypos, dy;
                switch (figType[i]) {
                    // The box uses the same left edge that paintFiguresForeground draws this fish
                    // at, shrunk by half a perl width on every side.
                    case 5:
                        width = Resources.sprRybkaWidth;
                        height = Resources.sprRybkaHeight;
                        xpos = GameDef.barValue(GameDef.figOffs[i], 100, GameDef._WIDTH);
                        int pxpos = xpos - iPerlWidth2;
                        xpos -= width - iPerlWidth / 4 * 3;

                        dx = x - xpos;
                        if (dx >= iPerlWidth2 && dx <= width - iPerlWidth2) {
                            ypos = GameDef.figDepth[i];
                            dy = y - ypos;
                            if (dy >= iPerlWidth2 && dy <= height - iPerlWidth2) {
                                // A hit is worth 20, doubled to 40 while the fish still carries a
                                // perl. The carried perl is dropped as a falling particle and
                                // cleared with -1979, so a second hit on the same fish scores 20.
                                int scoreinc = 20;
                                if (GameDef.figPerl[i] != -1979) {
                                    WholeGame.particles.createBubbles(pxpos, y);
                                    WholeGame.particles.createBubbles(pxpos, y);
                                    GameDef.figPerl[i] = -1979;

                                    int pidx = WholeGame.particles.createParticle(pxpos, y, 0, 4, 0, 1, 0, 0);
                                    if (pidx != -1) {
                                        WholeGame.particles.partSprite[pidx] = Resources.sprPerls;
                                        WholeGame.particles.partFrame[pidx] = 16;
                                        WholeGame.particles.partLife[pidx] = 14;
                                    }

                                    scoreinc *= 2;
                                }

                                iShrimpHits++;
                                if (iShrimpHits == 5) {
                                    testAchievement(4);
                                }

                                // The fish keeps its slot but leaves at speed 3. updateFigures
                                // frees it once its offset passes 125.
                                GameDef.figSpeed[i] = 3;
                                player.incScore(scoreinc);
                                X.canvas.createScoreLabel(x, y, scoreinc);
                                return i;
                            }
                        }
                        break;
                    // These figures are hit inside a band one perl tall around their vertical
                    // centre, across their full width. Type 13 uses its own sprite size and the
                    // bobbing offset derived from its frame.
                    case 6:
                    case 7:
                    case 13:
                    case 16:
                    case 17:
                        boolean bBlueFish = figType[i] == 6 || figType[i] == 16;
                        int h2, w2;
                        int ybase = GameDef.figDepth[i];

                        if (figType[i] == 13) {
                            ybase += Math.abs(GameDef.figFrame[i] / 3);
                        }

                        height = Resources.sprFishBlueHeight;
                        width = Resources.sprFishBlueWidth;

                        if (figType[i] == 13) {
                            width = Resources.sprHed1Width;
                            height = Resources.sprHed1Height;
                        }

                        h2 = height / 2;
                        w2 = width / 2;

                        dy = y - (ybase + h2);
                        if (dy <= iPerlWidth2 && dy >= -iPerlWidth2) {
                            xpos = GameDef.figPosX[i];
                            dx = x - (xpos + w2);
                            if (dx <= w2 && dx >= -w2) {

                                WholeGame.particles.createBubbles(x, y);

                                // Type 13 only costs score and stays in play.
                                if (figType[i] == 13) {
                                    player.incScore(HEDGEGOG_HIT);
                                    X.canvas.createScoreLabel(x, y, HEDGEGOG_HIT);
                                } else {
                                    incPoppedBubbles(1);
                                    perls.incMultiplier();

                                    for (int ii = 0; ii < width; ii += 4) {
                                        WholeGame.particles.createBubbles(x + ii, y + Common.getRandomInt(4));
                                    }

                                    // A blue fish (6 or 16) is worth 5 and the others 2,
                                    // multiplied by the current multiplier. Example: a multiplier
                                    // of 3 on a blue fish gives 15.
                                    int iScore = 2;
                                    if (figType[i] == 6 || figType[i] == 16) {
                                        iScore = 5;
                                    }

                                    if (perls.iMultiplierVal > 1) {
                                        X.canvas.createScoreLabel(x, y, perls.iMultiplierVal, iScore);
                                    } else {
                                        X.canvas.createScoreLabel(x, y, iScore);
                                    }

                                    player.incScore(iScore * perls.iMultiplierVal);

                                    // The caught fish's slot is freed here, and objectiveCompleted
                                    // for levels 4 and 9 looks for remaining type 16 and 17 fish.
                                    figType[i] = Arrays.EMPTY;

                                    int cnt = 0;
                                    final int len = figType.length;
                                    for (int ii = len - 1; ii >= 0 && cnt == 0; --ii) {
                                        if (figType[ii] != Arrays.EMPTY) {
                                            if (figType[ii] == 17 || figType[ii] == 16) {
                                                cnt++;
                                            }
                                        }
                                    }
                                }
                                return i;
                            }
                        }
                        break;
                    case 23:
                        width = Resources.sprHed1Width;
                        height = Resources.sprHed1Height;

                        // The position follows the same formula as the painter. The >> 8 divides
                        // the cosine and sine products by 256, and the figure runs on a horizontal
                        // radius of half the width less the sprite.
                        xpos = GameDef._WIDTH / 2 + (WholeGame.COS(GameDef.figAngle[i]) * ((GameDef._WIDTH - Resources.sprHed1Width) / 2) >> 8) - Resources.sprHed1Width / 2;
                        ypos = (WholeGame.SIN(GameDef.figAngle[i]) * (GameDef._WIDTH / 2)) >> 8;
                        dx = x - xpos;
                        if (dx >= iPerlWidth2 && dx <= width - iPerlWidth2) {
                            dy = y - ypos;
                            if (dy >= iPerlWidth2 && dy <= height - iPerlWidth2) {
                                WholeGame.particles.createBubbles(x, y);
                                player.incScore(HEDGEGOG_HIT);
                                X.canvas.createScoreLabel(x, y, HEDGEGOG_HIT);
                                return i;
                            }
                        }
                        break;

                }
            }
        }
        return -1;
    }

    static int iIdxShooter = 0;
    /**
     * Values for iNextShooter. isStar treats FIG_STR (0) as the star being active.
     */
    static final int FIG_STR = 0;
    static final int FIG_OCT = 1;
    static final int FIG_EEL = 2;

    Sprite getShooter() {
        return sprShooter;
    }
    /**
     * bSwitchFig marks a shooter change in progress. iNextShooter is the figure being switched to,
     * and bSwapped is set once octopus or eel has been summoned and stays set until returnStar
     * clears it.
     */
    private static boolean bSwitchFig = false;
    private static int iFigPosX;
    private static int iSwitchSide = 5;
    static int iNextShooter = 0;
    private static boolean bSwapped = false;
    boolean isStar(){
        return iNextShooter == 0;
    }
    /**
     * Starts a switch to the given figure and returns true, or returns false while an earlier
     * switch is still in progress.
     */
    boolean callFigure(int nxt) {
        if (bSwitchFig) {
            return false;
        }
        bSwitchFig = true;
        iFigPosX = 0;
        iSwitchSide = 5;
        iNextShooter = nxt;
        return true;
    }

    /**
     * Does nothing while the star is already the target; otherwise it starts the switch back and
     * allows a new summon.
     */
    void returnStar() {
        if (isStar()) {
            return;
        }
        callFigure(FIG_STR);
        bSwapped = false;
    }
    public boolean bPrepareBomb = false;
    /**
     * Periods in shots or chain links. Every 11th shot can summon the eel, every 8th shot the
     * octopus, and every 8th chain link triggers a bomb.
     */
    static final int EEL_CNT = 11;
    static final int OCT_CNT = 8;
    int iPointerX, iPointerY;

    /**
     * Needs SEAHORSE unlocked. A nonzero chain count that is a multiple of 8 prepares a bomb, the
     * fifth such bomb unlocks achievement 2, and a chain of 16 or more unlocks achievement 5.
     */
    void updateHorsie() {
        if (unlockedFigures[SEAHORSE] == 0) {
            return;
        }
        int iChainCnt = perls.getChainCntInt();
        if (iChainCnt != 0 && (iChainCnt % OCT_CNT) == 0) {
            perls.prepareBomb();

            if (iChainCount < 5) {
                iChainCount++;
                if (iChainCount == 5) {
                    testAchievement(2);
                }
            }
        }

        if (iChainCnt >= 2 * OCT_CNT) {
            testAchievement(5);
        }
    }

    /**
     * Summons the octopus on a shot count divisible by 8, or the eel on one divisible by 11, each
     * only if that figure is unlocked. Nothing is summoned while a summon is still active, on
     * level type 3, or when the chain count is at a bomb point; releaseCounter then resets the
     * shot counter.
     */
    void updateShooterChange() {
        if (bSwapped) {
            return;
        }
        if (perls.iLevelType == 3) {
            return;
        }

        if (perls.getChainCntInt() != 0 && (perls.getChainCntInt() % OCT_CNT) == 0) {
            return;
        }
        int iPlayerShoot = player.getPlayerShootCount();
        if (iPlayerShoot != 0 && (iPlayerShoot % OCT_CNT) == 0 && unlockedFigures[OCTOPUS] != 0) {
            // update calls this every tick while the count stays the same. iLastCalled stops the
            // same shot count from summoning again.
            if (iPlayerShoot == iLastCalled) {
                return;
            }
            iLastCalled = iPlayerShoot;
            
            callFigure(FIG_OCT);
            bSwapped = true;
        }
        if (iPlayerShoot != 0 && (iPlayerShoot % EEL_CNT) == 0 && unlockedFigures[EEL] != 0) {
            if (iPlayerShoot == iLastCalled) {
                return;
            }
            iLastCalled = iPlayerShoot;
            callFigure(FIG_EEL);
            bSwapped = true;
        }

        releaseCounter(iPlayerShoot);
    }

    /**
     * Resets the player's shot counter at 11 when SEAHORSE is unlocked, or at 8 when only OCTOPUS
     * is. The eel's period of 11 can only be reached in the first case.
     */
    void releaseCounter(int cnt) {
        if (unlockedFigures[SEAHORSE] != 0) {
            if (cnt >= EEL_CNT) {
                player.resetShootCounter();
                iLastCalled = 0;
            }
        } else if (unlockedFigures[OCTOPUS] != 0) {
            if (cnt >= OCT_CNT) {
                player.resetShootCounter();
                iLastCalled = 0;
            }
        }
    }

    /**
     * Runs while a switch is in progress. Once iFigPosX reaches the sprite width it flips the side
     * and loads the shooter sprite, updating the cached size. Once iFigPosX is at 0 or below it
     * ends the switch and arms the cannon or ink for the summoned figure, if that figure is
     * unlocked.
     */
    void updateSwitchingFig() {
        if (!bSwitchFig) {
            return;
        }
        if (iFigPosX >= Resources.sprChangeWidth) {
            iSwitchSide *= -1;
            if (iNextShooter == FIG_STR) {                
                sprShooter = Common.createSprite("/fig/tocenie.png", 4, 1);
            } 
            
            if (iNextShooter == FIG_OCT) {                
                sprShooter = Common.createSprite("/fig/tocenie.png", 4, 1);
            }
            
            if (iNextShooter == FIG_EEL) {                
                sprShooter = Common.createSprite("/fig/tocenie.png", 4, 1);
            }
            Resources.sprChangeWidth = sprShooter.getWidth();
            Resources.sprChangeHeight = sprShooter.getHeight();
        } else if (iFigPosX <= 0) {
            iFigPosX = 0;


            bSwitchFig = false;
            if (iNextShooter == FIG_OCT && unlockedFigures[OCTOPUS] != 0) {
                perls.prepareCannon();
            }
            if (iNextShooter == FIG_EEL && unlockedFigures[EEL] != 0) {
                perls.prepareInk();
            }
        }
    }

    /**
     * The touch area spans one third of the screen width along the bottom bar. Example: width 240
     * and perl width 20 give x strictly between 60 and 140, and y between the top of the bottom
     * bar and the screen bottom.
     */
    boolean bTouchShooter(int x, int y) {
        iPointerX = GameDef._WIDTH / 3 - Resources.sprPerlsWidth;
        iPointerY = GameDef._HEIGHT - Resources.sprDolnyBar.getHeight();

        return x > iPointerX && y > iPointerY && x < iPointerX + GameDef._WIDTH / 3 && y < GameDef._HEIGHT;
    }

    /**
     * Exchanges the player's perl with the prepared one. This needs the star active, no perl in
     * flight and STARFISH unlocked, unless in arcade mode. A side whose code is -1979 blocks the
     * exchange.
     */
    void swapBubbles() {
        if (!bArcadeMode && unlockedFigures[STARFISH] == 0) {
            return;
        }
        if (!isStar()) {
            return;
        }        
        if (player.perlSpd != 0) {
            return;
        }
        
        iPlayerPerl = Player.perlType;
        iNextPerl = perls.iPreparedPerl;

        if (perls.iPreparedPerl != -1979 && Player.perlType != -1979) {
            player.initPerl(iNextPerl);
            perls.iPreparedPerl = iPlayerPerl;
        }

        // The count rises on every call that gets past the checks, even if one side was -1979, and
        // the twentieth unlocks achievement 1.
        if (iSwapCnt < 20) {
            iSwapCnt++;
            if (iSwapCnt == 20) {
                testAchievement(1);
            }
        }
    }

    /**
     * Paints each used figure slot and also advances the figure animations. The shooter slot
     * drives the hand-over of the next perl, and the type 5 fish drops its perl onto the board
     * from inside this paint pass.
     */
    void paintFiguresForeground(Graphics g) {

        int xpos, ypos, x, dspx, col;
        Sprite spr = null;

        for (int i = (figType.length - 1); i >= 0; --i) {
            if (figType[i] != Arrays.EMPTY) {

                switch (figType[i]) {

                    // Draws the shooter, then the prepared perl next to it, choosing the sprite or
                    // special painter from the perl's code. While figState is 3 or 4 it steps the
                    // hand-over animation instead.
                    case 4:
                        int frame = GameDef.figFrame[i] / 2;
                        xpos = GameDef._WIDTH / 2 - Resources.sprChangeWidth * 2 - Resources.sprPerls.getHeight() / 5;
                        ypos = GameDef._HEIGHT - Resources.sprChangeHeight * 2 + Resources.sprDolnyBar.getHeight() / 6;
                        spr = getShooter();
                        spr.setPosition(xpos + iFigPosX, ypos);
                        spr.setFrame(0);
                        if (bArcadeMode || unlockedFigures[STARFISH] != 0) {
                            spr.paint(g);
                        }
                        this.perls.updatePreparedPerl();
                        spr = Resources.sprPerls;
                        int v = WholeGame.level.perls.iPreparedPerl;
                        // Codes 600–699 mark a pointer, 700–799 a bomb and 800–899 a stop. The raw
                        // code is classified before getPerlVal turns v into the frame to draw.
                        boolean bPointer = v >= 600 && v < 700;
                        boolean bBomb = v >= 700 && v < 800;
                        boolean bStop = v >= 800 && v < 900;
                        v = WholeGame.level.perls.getPerlVal(WholeGame.level.perls.iPreparedPerl);
                        if (figState[i] != 0 && figState[i] != 3) {
                            if (figState[i] == 4) {
                                xpos = 170 + (WholeGame.COS(GameDef.figAngle[i]) * 67 >> 8);
                                ypos = 249 + (WholeGame.SIN(GameDef.figAngle[i]) * 45 >> 8);
                                spr.setPosition(115, 255);
                                if (!bArcadeMode && unlockedFigures[STARFISH] != 0) {
                                }
                                // After nextPerl the angle starts at 105 and grows by 20 per paint
                                // call: 125, 145, 165, 185. The call that finds 185 completes the
                                // hand-over.
                                if (GameDef.figAngle[i] < 180) {
                                    GameDef.figAngle[i] += 20;
                                    break;
                                }
                                GameDef.figFrame[i] = 0;
                                figState[i] = 0;
                                // Completing the hand-over loads the prepared perl into the
                                // player, prepares the next one, switches back to the star if
                                // another figure was used, and checks for a bomb chain.
                                WholeGame.level.player.initPerl(WholeGame.level.perls.iPreparedPerl);
                                WholeGame.level.perls.prepareNextPerl();
                                if (iNextShooter != 0) {
                                    returnStar();
                                }
                                updateHorsie();
                            }
                            break;
                        }
                        if (bArcadeMode || unlockedFigures[STARFISH] != 0) {
                            switch (frame) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                    xpos = xpos - Resources.sprPerlsWidth - Resources.sprDolnyBar.getHeight() / 6;
                                    ypos = GameDef._HEIGHT - Resources.sprDolnyBar.getHeight() + Resources.sprDolnyBar.getHeight() / 3;
                                    break;
                                default:
                                    break;
                            }
                        }
                        // 901 and 902 have their own painters below, so the generic sprite frame
                        // is skipped for them.
                        if (v != 901 && v != 902 && (bArcadeMode || unlockedFigures[STARFISH] != 0)) {
                            spr.setFrame(v);
                            spr.setPosition(xpos + Resources.sprDolnyBar.getHeight() / 18, ypos - Resources.sprDolnyBar.getHeight() / 18);
                            spr.paint(g);
                        }
                        if (v == 901) {
                            WholeGame.level.perls.paintInk(g, xpos, ypos - Resources.sprDolnyBar.getHeight() / 18);
                        }
                        if (v == 16) {
                            WholeGame.level.perls.paintEmpty(g, xpos, ypos - Resources.sprDolnyBar.getHeight() / 18);
                        }
                        if (v == 902) {
                            WholeGame.level.perls.paintElectric(g, xpos, ypos - Resources.sprDolnyBar.getHeight() / 18);
                        }
                        if (v == 15) {
                            Sprite sprClean = Resources.sprClean;
                            sprClean.setFrame(0);
                            sprClean.setPosition(xpos, ypos - Resources.sprDolnyBar.getHeight() / 18);
                            sprClean.paint(g);
                        }
                        if (bPointer) {
                            Sprite sprP = Resources.sprPtr;
                            sprP.setPosition(xpos, ypos - Resources.sprDolnyBar.getHeight() / 18);
                            sprP.setFrame(0);
                            sprP.paint(g);
                        }
                        if (bBomb) {
                            spr.setFrame(14);
                            spr.setPosition(xpos, ypos - Resources.sprDolnyBar.getHeight() / 18);
                            spr.paint(g);
                        }
                        if (bStop) {
                            spr.setFrame(12);
                            spr.setPosition(xpos, ypos);
                            spr.paint(g);
                        }
                        // nextPerl starts this at frame 0. Eleven calls raise it to 11, and the
                        // twelfth moves the slot to state 4, so the whole hand-over takes 17 paint
                        // calls.
                        if (figState[i] == 3) {
                            if (!bArcadeMode && unlockedFigures[STARFISH] != 0) {
                            }
                            if (GameDef.figFrame[i] < 11) {
                                GameDef.figFrame[i]++;
                                break;
                            }
                            figState[i] = 4;
                        }
                        break;

                    case 5:
                        // Once the fish's x position falls into its target column while it still
                        // carries a perl, the perl is placed in the row below its target row, if
                        // perls allow it there. The carry is then cleared, so it drops only once.
                        x = GameDef.barValue(GameDef.figOffs[i], 100, GameDef._WIDTH);
                        dspx = WholeGame.level.perls.iLeft - iPerlWidth2;
                        col = (x - dspx) / iPerlWidth;
                        if (col == GameDef.figCol[i] && GameDef.figPerl[i] != -1979) {
                            g.setColor(0xff0000);
                            if (WholeGame.level.perls.canAddPerl(GameDef.figRow[i] + 1, GameDef.figCol[i])) {
                                WholeGame.level.perls.addPerl(GameDef.figRow[i] + 1, GameDef.figCol[i], GameDef.figPerl[i]);
                                GameDef.figPerl[i] = -1979;
                            }
                        }
                        spr = Resources.sprRybka;
                        spr.setFrame(Math.abs(GameDef.figFrame[i]) / 2);
                        spr.setPosition(x - Resources.sprRybkaWidth + iPerlWidth / 4 * 3, GameDef.figDepth[i]);
                        spr.paint(g);

                        // One bubble trail is spawned on every fourth offset value.
                        if (GameDef.figOffs[i] % 4 == 0) {
                            WholeGame.particles.createBubbles(x - Resources.sprRybkaWidth / 2, GameDef.figDepth[i] + 30);
                        }

                        if (GameDef.figPerl[i] != -1979) {
                            spr = Resources.sprPerls;
                            spr.setFrame(GameDef.figPerl[i]);
                            spr.setPosition(x - iPerlWidth2, GameDef.figDepth[i]);
                            spr.paint(g);
                        }

                        // The frame runs from -7 to 7 and back, so Math.abs(frame) / 2 picks
                        // frames 0–3 in a back-and-forth cycle.
                        if (GameDef.figFrame[i] < 7) {
                            GameDef.figFrame[i]++;
                        } else {
                            GameDef.figFrame[i] = -7;
                        }

                        break;
                    case 23:
                        spr = Resources.sprHed1;
                        // Same position formula as the type 23 hit test, so what is drawn matches
                        // what can be hit.
                        xpos = GameDef._WIDTH / 2 + (WholeGame.COS(GameDef.figAngle[i]) * ((GameDef._WIDTH - Resources.sprHed1Width) / 2) >> 8) - Resources.sprHed1Width / 2;
                        int ypos2 = (WholeGame.SIN(GameDef.figAngle[i]) * (GameDef._WIDTH / 2)) >> 8;
                        spr.setPosition(xpos, ypos2);
                        spr.paint(g);
                        break;

                    case 13:
                    case 6: // modra ryba
                    case 7: // cervena ryba
                    case 16:
                    case 17:
                        boolean bBlueFish = figType[i] == 6 || figType[i] == 16;
                        // Blue fish are mirrored with _WIDTH - x, so they cross the screen in the
                        // opposite direction from the red ones for the same offset.
                        x = GameDef.barValue(GameDef.figOffs[i], 100, GameDef._WIDTH);
                        int y = GameDef.figDepth[i];

                        if (bBlueFish) {
                            x = GameDef._WIDTH - x;
                        }

                        dspx = WholeGame.level.perls.iLeft - iPerlWidth2;
                        // This column is what updateFigures passes to addPerlOnTop for fish 6 and
                        // 7.
                        GameDef.figCol[i] = (byte) ((x - dspx) / iPerlWidth);

                        if (figType[i] == 13) {
                            spr = Resources.sprHed1;
                            spr.setFrame(0);
                            y += Math.abs(GameDef.figFrame[i] / 3);
                        } else {
                            spr = (bBlueFish ? Resources.sprFishBlue : Resources.sprFishRed);
                            spr.setFrame(Math.abs(GameDef.figFrame[i] / 3));
                        }
                        x -= bBlueFish ? Resources.sprFishBlueWidth : 0;
                        // The drawn left edge is stored for testFigureHit, which has no other
                        // source for this x.
                        GameDef.figPosX[i] = x;
                        spr.setPosition(x, y);
                        spr.paint(g);                

                        // The frame cycles from -5 to 5, so abs(frame) / 3 gives frames 0 and 1,
                        // and for type 13 a vertical bob of up to one pixel.
                        if (GameDef.figFrame[i] < 5) {
                            GameDef.figFrame[i]++;
                        } else {
                            GameDef.figFrame[i] = -5;                        
                        }
                        break;

                }
            }

        }
    }

    /**
     * Picks which statistic the caller shows for a level: 2 for levels 13 and 14, 0 for the timed
     * row levels 25–28 and 44, and 1 for all others.
     */
    int statItemToShow(int iLevel) {

        switch (iLevel) {

            case 13:
            case 14:
                return 2;
            case 25:
            case 26:
            case 27:
            case 28:
            case 44:
                return 0;

            default:
                return 1;
        }
    }

    /**
     * Arcade types 0 and 2 never complete; type 1 completes when its perls are gone. Story levels
     * complete on a cleared board, on an expired countdown, or on levels 4 and 9 when the swimmers
     * are gone. Levels without a case log a trace and return false.
     */
    boolean objectiveCompleted() {
        if (bArcadeMode) {
            if (iArcadeType == 0) {
                return false;
            } else if (iArcadeType == 1) {
                return perls.iZumaPerlsCount == 0 && perls.iStackedPerlsCount == 0 && X.canvas.iActiveScoreLabels == 0;
            } else if (iArcadeType == 2) {
                return false;
            }
        }

        switch (iLevelNum) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
                // Waiting for the score labels to reach zero lets the last labels finish before
                // update records the result.
                return perls.iActivePerlsCount == 0 && perls.iStackedPerlsCount == 0 && X.canvas.iActiveScoreLabels == 0 && !perls.bFailed;

            case 14:
            case 19:
            case 25:
            case 26:
            case 27:
            case 28:
            case 44:
                return iLevelTimer <= 0;

            case 4:
            case 9:
                int cnt = 0;
                for (int ii = figType.length - 1; ii >= 0 && cnt == 0; --ii) {
                    if (figType[ii] != Arrays.EMPTY) {
                        if (figType[ii] == 17 || figType[ii] == 16) {
                            cnt++;
                        }
                    }
                }
                // Levels 4 and 9 end when the countdown runs out or when no type 16 or 17 fish is
                // left.
                return iLevelTimer <= 0 || cnt == 0;
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                return perls.iZumaPerlsCount == 0 && perls.iStackedPerlsCount == 0 && X.canvas.iActiveScoreLabels == 0;

        }
        Debug.trace("level " + iLevelNum + " -> Level.objectiveCompleted() not defined");
        return false;
    }

    /**
     * Each call moves the timer by 30. timeToStringBuffer reads it as milliseconds, so one call
     * counts as 30 ms. The countdown list here matches the levels initTime starts from a positive
     * value.
     */
    void updateTime() {
        if (bArcadeMode) {
            iLevelTimer += 30;
            return;
        }

        switch (iLevelNum) {
            case 4:
            case 9:
            case 14:
            case 19:
            case 25:
            case 26:
            case 27:
            case 28:
            case 44:
                iLevelTimer -= 30;
                break;
            default:
                iLevelTimer += 30;
                break;
        }
    }

    /**
     * Runs the timed board actions. A pending delay is consumed first. Arcade mode adds rows and
     * levels up when the quota is used; story levels add perls from below, slide the board, or add
     * rows from the top.
     */
    void updateActions() {

        if (iTimeToActionDelay > 0) {
            iTimeToActionDelay -= 30;
            return;
        }
        int ii;

        if (bArcadeMode) {
            iTimeToAction -= 30;

            // The period restarts only when no player perl is moving, so the board only changes
            // while no shot is in flight.
            if (iTimeToAction < 0 && player.perlSpd == 0) {
                setTimeToAction(getTimeToAction());

                if (perls.iLevelType != 3 && perls.iLevelType != 6) {
                    addPerlRowOnTop();
                }
            }

            // On level-up the new quota is 50 + level * 10, using the level before the increment,
            // and the colour count is 4 + (new level % 10) / 3. Example: from level 4 the quota
            // becomes 90, the level becomes 5, and colours 0–4 are in play.
            if (iArcadePerlsLeft <= 0 && !perls.bFailed) {
                iArcadePerlsLeft = 50 + iLevelNum * 10;
                X.canvas.createCongratLabel(0, 0, Resources.sprLabelLevelUp);
                iLevelNum++;
                WholeGame.level.bRefreshStatusPerls = true;

                int iCnt = 4 + iLevelNum % 10 / 3;

                Arrays.resetIntsArray(perls.iaPerlsInGame);
                Arrays.resetIntsArray(perls.iaPerlsOnStart);
                for (ii = 0; ii < iCnt; ii++) {
                    Arrays.addIntToArray(perls.iaPerlsInGame, ii);
                    Arrays.addIntToArray(perls.iaPerlsOnStart, ii);
                }
            }
            return;
        }

        switch (iLevelNum) {

            case 15:
            case 16:
            case 17:
                iTimeToAction -= 30;
                if (iTimeToAction < 0 && player.perlSpd == 0) {
                    setTimeToAction(getTimeToAction());
                    addPerlOnBottom();
                }
                break;
            case 24:
            case 29:
            case 40:
            case 41:
                iTimeToAction -= 30;
                if (iTimeToAction < 0 && player.perlSpd == 0) {
                    setTimeToAction(getTimeToAction());
                } else {
                    // The board top is the base saved at the last reset plus the elapsed part of
                    // the period, scaled by GameDef.barValue onto one perl width. The danger flag
                    // is refreshed on every third run counter.
                    perls.iTop = iLastPerlsTop + GameDef.barValue(getTimeToAction() - iTimeToAction, getTimeToAction(), perls.iPerlWidth);
                    if (WholeGame.lRunCounter % 3 == 0) {
                        perls.updateDangerousState();
                    }
                }
                break;
            case 25:
            case 26:
            case 27:
            case 28:
            case 44:
                iTimeToAction -= 30;
                if (iTimeToAction < 0 && player.perlSpd == 0) {
                    setTimeToAction(getTimeToAction());
                    addPerlRowOnTop();
                }
                break;
        }
    }

    /**
     * A failed board counts as lost only once every particle has finished.
     */
    boolean objectiveFailed() {

        if (perls.bFailed) {
            return WholeGame.particles.activeParticles() == 0;
        }

        return false;
    }


    /**
     * Maps a level's stored score to 0, 1 or 2 using two thresholds per level. Example: level 0
     * with 1100 points gives 1, since 1100 is at least 1000 but below 1200. Unlisted levels return
     * 2.
     */
    byte getMedal(int iLevel) {
        switch (iLevel) {
            case 0:
                if (iaLevelScore[iLevel] >= 1200) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1000) {
                    return 1;
                } else {
                    return 2;
                }
            case 1:
                if (iaLevelScore[iLevel] >= 1500) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1000) {
                    return 1;
                } else {
                    return 2;
                }
            case 2:
                if (iaLevelScore[iLevel] >= 1850) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1350) {
                    return 1;
                } else {
                    return 2;
                }
            case 3:
                if (iaLevelScore[iLevel] >= 1500) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1000) {
                    return 1;
                } else {
                    return 2;
                }
            case 4:
                if (iaLevelScore[iLevel] >= 100) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 75) {
                    return 1;
                } else {
                    return 2;
                }
            case 5:
                if (iaLevelScore[iLevel] >= 1500) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1250) {
                    return 1;
                } else {
                    return 2;
                }
            case 6:
                if (iaLevelScore[iLevel] >= 2000) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1250) {
                    return 1;
                } else {
                    return 2;
                }
            case 7:
                if (iaLevelScore[iLevel] >= 1200) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 900) {
                    return 1;
                } else {
                    return 2;
                }
            case 8:
                if (iaLevelScore[iLevel] >= 900) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 700) {
                    return 1;
                } else {
                    return 2;
                }
            case 9:
                if (iaLevelScore[iLevel] >= 100) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 75) {
                    return 1;
                } else {
                    return 2;
                }
            case 10:
                if (iaLevelScore[iLevel] >= 2500) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 2000) {
                    return 1;
                } else {
                    return 2;
                }
            case 11:
                if (iaLevelScore[iLevel] >= 900) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 800) {
                    return 1;
                } else {
                    return 2;
                }
            case 12:
                if (iaLevelScore[iLevel] >= 2000) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1500) {
                    return 1;
                } else {
                    return 2;
                }
            case 13:
                if (iaLevelScore[iLevel] >= 2000) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1500) {
                    return 1;
                } else {
                    return 2;
                }
            case 14:
                if (iaLevelScore[iLevel] >= 2000) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1500) {
                    return 1;
                } else {
                    return 2;
                }
            case 15:
                if (iaLevelScore[iLevel] >= 1500) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1000) {
                    return 1;
                } else {
                    return 2;
                }
            case 16:
                if (iaLevelScore[iLevel] >= 1500) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1000) {
                    return 1;
                } else {
                    return 2;
                }
            case 17:
                if (iaLevelScore[iLevel] >= 2000) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1200) {
                    return 1;
                } else {
                    return 2;
                }
            case 18:
                if (iaLevelScore[iLevel] >= 700) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 550) {
                    return 1;
                } else {
                    return 2;
                }
            case 19:
                if (iaLevelScore[iLevel] >= 1700) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1350) {
                    return 1;
                } else {
                    return 2;
                }
            case 20:
                if (iaLevelScore[iLevel] >= 1750) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1250) {
                    return 1;
                } else {
                    return 2;
                }
            case 21:
                if (iaLevelScore[iLevel] >= 2300) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 2000) {
                    return 1;
                } else {
                    return 2;
                }
            case 22:
                if (iaLevelScore[iLevel] >= 2000) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1500) {
                    return 1;
                } else {
                    return 2;
                }
            case 23:
                if (iaLevelScore[iLevel] >= 2500) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1750) {
                    return 1;
                } else {
                    return 2;
                }
            case 24:
                if (iaLevelScore[iLevel] >= 2500) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 2000) {
                    return 1;
                } else {
                    return 2;
                }
            case 25:
                if (iaLevelScore[iLevel] >= 3000) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 2500) {
                    return 1;
                } else {
                    return 2;
                }
            case 26:
                if (iaLevelScore[iLevel] >= 3000) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 2000) {
                    return 1;
                } else {
                    return 2;
                }
            case 27:
                if (iaLevelScore[iLevel] >= 4000) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 3000) {
                    return 1;
                } else {
                    return 2;
                }
            case 28:
                if (iaLevelScore[iLevel] >= 3000) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 2000) {
                    return 1;
                } else {
                    return 2;
                }
            case 29:
                if (iaLevelScore[iLevel] >= 1700) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1300) {
                    return 1;
                } else {
                    return 2;
                }
            case 30:
                if (iaLevelScore[iLevel] >= 2500) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 2000) {
                    return 1;
                } else {
                    return 2;
                }
            case 31:
                if (iaLevelScore[iLevel] >= 3000) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1750) {
                    return 1;
                } else {
                    return 2;
                }
            case 32:
                if (iaLevelScore[iLevel] >= 2000) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1250) {
                    return 1;
                } else {
                    return 2;
                }
            case 33:
                if (iaLevelScore[iLevel] >= 2000) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1250) {
                    return 1;
                } else {
                    return 2;
                }
            case 34:
                if (iaLevelScore[iLevel] >= 1000) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 800) {
                    return 1;
                } else {
                    return 2;
                }
            case 35:
                if (iaLevelScore[iLevel] >= 3000) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1500) {
                    return 1;
                } else {
                    return 2;
                }
            case 36:
                if (iaLevelScore[iLevel] >= 1750) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1250) {
                    return 1;
                } else {
                    return 2;
                }
            case 37:
                if (iaLevelScore[iLevel] >= 2000) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1500) {
                    return 1;
                } else {
                    return 2;
                }
            case 38:
                if (iaLevelScore[iLevel] >= 2500) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 2000) {
                    return 1;
                } else {
                    return 2;
                }
            case 39:
                if (iaLevelScore[iLevel] >= 2500) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 2000) {
                    return 1;
                } else {
                    return 2;
                }
            case 40:
                if (iaLevelScore[iLevel] >= 2000) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1250) {
                    return 1;
                } else {
                    return 2;
                }
            case 41:
                if (iaLevelScore[iLevel] >= 3000) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1750) {
                    return 1;
                } else {
                    return 2;
                }
            case 42:
                if (iaLevelScore[iLevel] >= 2000) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1500) {
                    return 1;
                } else {
                    return 2;
                }
            case 43:
                if (iaLevelScore[iLevel] >= 3000) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 2000) {
                    return 1;
                } else {
                    return 2;
                }
            case 44:
                if (iaLevelScore[iLevel] >= 20000) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 15000) {
                    return 1;
                } else {
                    return 2;
                }
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                if (iaLevelScore[iLevel] >= 1500) {
                    return 0;
                } else if (iaLevelScore[iLevel] >= 1250) {
                    return 1;
                } else {
                    return 2;
                }

        }

        return 2;

    }

    /**
     * Gives 150 when the recorded time of the level is below its limit, and 0 otherwise or for
     * levels without a limit. Example: level 0 finished at 45000 ms gives 150.
     */
    int timeBonus(int iLevel) {
        switch (iLevel) {
            case 0:
                if (iaLevelTime[iLevel] < 50000) {
                    return 150;
                }
                break;
            case 1:
                if (iaLevelTime[iLevel] < 80000) {
                    return 150;
                }
                break;
            case 2:
                if (iaLevelTime[iLevel] < 80000) {
                    return 150;
                }
                break;
            case 3:
                if (iaLevelTime[iLevel] < 90000) {
                    return 150;
                }
                break;
            case 8:
                if (iaLevelTime[iLevel] < 55000) {
                    return 150;
                }
                break;
            case 9:
                if (iaLevelTime[iLevel] < 65000) {
                    return 150;
                }
                break;
            case 10:
                if (iaLevelTime[iLevel] < 60000) {
                    return 150;
                }
                break;
            case 11:
                if (iaLevelTime[iLevel] < 60000) {
                    return 150;
                }
                break;
            case 12:
                if (iaLevelTime[iLevel] < 120000) {
                    return 150;
                }
                break;
            case 13:
                if (iaLevelTime[iLevel] < 90000) {
                    return 150;
                }
                break;
            case 14:
                if (iaLevelTime[iLevel] < 90000) {
                    return 150;
                }
                break;
            case 15:
                if (iaLevelTime[iLevel] < 60000) {
                    return 150;
                }
                break;
            case 16:
                if (iaLevelTime[iLevel] < 65000) {
                    return 150;
                }
                break;
            case 17:
                if (iaLevelTime[iLevel] < 70000) {
                    return 150;
                }
                break;
            case 18:
                if (iaLevelTime[iLevel] < 60000) {
                    return 150;
                }
                break;
            case 19:
                if (iaLevelTime[iLevel] < 50000) {
                    return 150;
                }
                break;
            case 20:
                if (iaLevelTime[iLevel] < 200000) {
                    return 150;
                }
                break;
            case 21:
                if (iaLevelTime[iLevel] < 120000) {
                    return 150;
                }
                break;
            case 22:
                if (iaLevelTime[iLevel] < 120000) {
                    return 150;
                }
                break;
            case 23:
                if (iaLevelTime[iLevel] < 50000) {
                    return 150;
                }
                break;
            case 25:
                if (iaLevelTime[iLevel] < 100000) {
                    return 150;
                }
                break;
            case 26:
                if (iaLevelTime[iLevel] < 60000) {
                    return 150;
                }
                break;
            case 27:
                if (iaLevelTime[iLevel] < 50000) {
                    return 150;
                }
                break;
            case 28:
                if (iaLevelTime[iLevel] < 50000) {
                    return 150;
                }
                break;
            case 29:
                if (iaLevelTime[iLevel] < 50000) {
                    return 150;
                }
                break;
            case 30:
                if (iaLevelTime[iLevel] < 60000) {
                    return 150;
                }
                break;
            case 31:
                if (iaLevelTime[iLevel] < 140000) {
                    return 150;
                }
                break;
            case 32:
                if (iaLevelTime[iLevel] < 110000) {
                    return 150;
                }
                break;
            case 33:
                if (iaLevelTime[iLevel] < 90000) {
                    return 150;
                }
                break;
            case 34:
                if (iaLevelTime[iLevel] < 120000) {
                    return 150;
                }
                break;
            case 35:
                if (iaLevelTime[iLevel] < 120000) {
                    return 150;
                }
                break;
            case 37:
                if (iaLevelTime[iLevel] < 50000) {
                    return 150;
                }
                break;
        }
        return 0;
    }

    /**
     * Adds the run's timer to the arcade total, counts the run and saves the stats. For the
     * classic variant it also deletes the stored snapshot named "ARCADE".
     */
    void onArcadeRestart() {
        Debug.trace("Level.onArcadeRestart() - in");
        lArcadeTotalTime += iLevelTimer;
        iArcadePlayedTimes++;

        saveGame("STATS", true);
        if (iArcadeType == 0) {
            deleteSavedGame("ARCADE");
        }
        Debug.trace("Level.onArcadeRestart() - out");
    }

    /**
     * Clears the level's score and perl count and saves. A failure sets the played count to 100,
     * which the unlock rules ignore. A restart without failure turns 100 into 2 or adds one to any
     * other count.
     */
    void onStoryRestart(boolean bFailed) {
        Debug.trace("Level.onStoryRestart() - in");
        iaLevelPerls[iLevelNum] = 0;
        iaLevelScore[iLevelNum] = 0;

        if (bFailed) {
            baLevelPlayed[iLevelNum] = 100;
        } else {
            if (baLevelPlayed[iLevelNum] == 100) {
                baLevelPlayed[iLevelNum] = 2;
            } else {
                baLevelPlayed[iLevelNum]++;
            }
        }

        saveGame("STATS", true);

        Debug.trace("Level.onStoryRestart() - out");
    }

    /**
     * Handles failure first, then completion, and returns early in both cases, except for a story
     * completion held back while an achievement is open. Only otherwise do the per-tick updates
     * run.
     */
    void update() {
        if (objectiveFailed()) {
            if (bArcadeMode) {
                if (player.iScore > iArcadeTopScore) {
                    iArcadeTopScore = player.iScore;
                }
                onArcadeRestart();
                X.canvas.setMode(19, true);
            } else {
                // Story failure marks the level as failed and saves before the mode changes.
                onStoryRestart(true);
                X.canvas.setMode(22, false);
            }
            return;
        } else if (objectiveCompleted()) {

            if (bArcadeMode) {
                if (iArcadeType == 1) {
                    // A cleared round of arcade variant 1 starts the next round on the same run.
                    iArcadeLevel++;
                    X.canvas.createCongratLabel(0, 0, Resources.sprLabelLevelUp);
                    perls.prepareArcadeZuma();
                }

                return;
            } else {
                if (iLevelNum == 4) {
                    testAchievement(0);
                }

                if (iLevelNum == 24) {
                    testAchievement(8);
                }
                // While an achievement popup is open, recording is postponed; the checks run again
                // on later ticks until bAchievmentOpen is cleared.
                if (!bAchievmentOpen) {

                    iaLevelBonus[iLevelNum] = 0;
                    iaLevelScore[iLevelNum] = player.iScore;
                    iaLevelTime[iLevelNum] = iLevelTimer;
                    // The medal is taken from the raw score before the bonuses are added. Example:
                    // level 0, a score of 1150, a time of 45000 and a first clear give medal 1,
                    // then 1150 + 100 + 150 = 1400 points, with 250 recorded as bonus.
                    baLevelMedal[iLevelNum] = getMedal(iLevelNum);
                    baLevelPlayed[iLevelNum]++;

                    if (baLevelPlayed[iLevelNum] == 1) {
                        iaLevelScore[iLevelNum] += 100;
                        iaLevelBonus[iLevelNum] += 100;
                    }

                    int iTimeBonus = timeBonus(iLevelNum);

                    if (iTimeBonus > 0) {
                        iaLevelScore[iLevelNum] += iTimeBonus;
                        iaLevelBonus[iLevelNum] += iTimeBonus;
                    }                    

                    // The locks are recomputed after the played count has risen, so a first clear
                    // can open new levels straight away.
                    updateLevelLocks();

                    if (iLevelNum >= 49) {
                        bStoryCompleted = true;
                    }

                    saveGame("STATS", true);
                    X.canvas.setMode(21, false);
                    return;
                }
            }
        }

        // Order of the per-tick updates: player and perls first, then figures and timed actions,
        // then the timer, border bubbles and shooter switching.
        player.update();
        perls.update();
        updateFigures();
        updateActions();
        updateTime();
        updateBorders();
        updateSwitchingFig();
        updateShooterChange();
    }

    /**
     * Starts the shooter animation that leads to the next perl: no bounces, angle 105, state 3,
     * frame 0. paintFiguresForeground carries it through.
     */
    void nextPerl() {
        player.playerBounces = 0;
        GameDef.figAngle[idx_star] = 105;
        figState[idx_star] = 3;
        GameDef.figFrame[idx_star] = 0;

        WholeGame.level.perls.bNextPerlReady = false;
    }


    /**
     * Sends a fish along the top to lay a new row of perls. Nothing happens while a type 6 or 7
     * fish is already in a slot.
     */
    void addPerlRowOnTop() {
        Debug.trace("addPerlRowOnTop() - in");

        for (int i = figType.length - 1; i >= 0; --i) {
            if (figType[i] != Arrays.EMPTY) {
                if (figType[i] == 6) {
                    return;
                } else if (figType[i] == 7) {
                    return;
                }
            }
        }

        // Above level 37 the fish colour alternates on each call; below it, it is chosen at
        // random.
        if (iLevelNum > 37) {
            if (bFinaleNextRow) {
                idx_fish = Arrays.addIntToArray(figType, 6); //modra
            } else {
                idx_fish = Arrays.addIntToArray(figType, 7); //cervena                                               
            }

            bFinaleNextRow = !bFinaleNextRow;

        } else {
            idx_fish = Arrays.addIntToArray(figType, Common.getRandomUInt(100) % 2 == 0 ? 6 : 7); //modra alebo cervena                                               
        }
        Debug.trace("created : " + idx_fish);
        // The fish starts at offset 0 with no column and a depth of a quarter of the fish height.
        // Its column is filled in by the first paint.
        GameDef.figOffs[idx_fish] = 0;
        GameDef.figCol[idx_fish] = -1;
        GameDef.figFrame[idx_fish] = 0;
        GameDef.figDepth[idx_fish] = Resources.sprFishBlueHeight / 4 + 0;

        WholeGame.level.perls.resetPerlAdd();

        Debug.trace("addPerlRowOnTop() - out");
    }

    /**
     * Sends a type 5 fish carrying one random perl from the colours in play to the last open row.
     * Only one such fish exists at a time, and when no row is free the slot is freed again.
     */
    void addPerlOnBottom() {
        Debug.trace("addPerlOnBottom() - in");
        for (int i = figType.length - 1; i >= 0; --i) {
            if (figType[i] != Arrays.EMPTY) {
                if (figType[i] == 5) {
                    return;
                }
            }
        }

        int fidx = Arrays.addIntToArray(figType, 5);

        GameDef.figFrame[fidx] = 0;
        GameDef.figOffs[fidx] = 0;
        GameDef.figRow[fidx] = (byte) WholeGame.level.perls.getLastRowForAdd();

        if (GameDef.figRow[fidx] < 0) {
            figType[fidx] = Arrays.EMPTY;
            return;
        }
        // The depth lies one row below the target row. Example: row 3, a perl width of 20 and a
        // board top of 40 give (3 + 1) * 20 + 40 = 120.
        GameDef.figDepth[fidx] = (GameDef.figRow[fidx] + 1) * iPerlWidth + WholeGame.level.perls.iTop;
        GameDef.figCol[fidx] = (byte) WholeGame.level.perls.getColForAdd(GameDef.figRow[fidx]);
        GameDef.figPerl[fidx] = Arrays.intInArray(perls.iaPerlsInGame, Common.getRandomUInt(Arrays.intsInArray(perls.iaPerlsInGame)));

        // On levels 25–28 the carried perl is replaced by code 9 when the random value is below
        // 60.
        if (iLevelNum == 25 || iLevelNum == 26 || iLevelNum == 27 || iLevelNum == 28) {
            if (Common.getRandomUInt(100) < 60) {
                GameDef.figPerl[fidx] = 9;
            }
        }

        GameDef.figSpeed[fidx] = 1;
        Debug.trace("addPerlOnBottom() - out");
    }

    /**
     * Draws the digits in WholeGame.stringBuffer and returns the width reserved for them, (length
     * + 2) * font width - 2. Example: 5 characters at width 8 give 54. With bAlignRight the x
     * position is the right edge instead.
     */
    int paintStatusBarNumbers(Graphics g, int xpos, boolean bAlignRight) {

        int width = (WholeGame.stringBuffer.length() + 2) * Resources.imgScoreFontWidth - 2;
        int y = Resources.sprTopBar.getHeight() / 3;

        if (bAlignRight) {
            xpos -= width;
        }

        g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);

        Texts.drawNumbers(g, Resources.imgScoreFont, WholeGame.stringBuffer.toString(), xpos + Resources.imgScoreFontWidth / 4, y);

        return width;
    }
    int[] iaTimeBarColors = {0xdd6930, 0xf37941, 0xf9966f};

    int paintStatusBarTime(Graphics g, int xpos, boolean bAlignRight) {

        int width = (WholeGame.stringBuffer.length() + 2) * Resources.imgScoreFontWidth - 2;
        int y = Resources.sprTopBar.getHeight() / 3;

        int x = 0;

        if (bAlignRight) {
            xpos -= width;
        }

        g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);

        if (iTimeToActionDelay <= 0 && perls.iLevelType == 1 && iTimeToActionInit > 3000) {
            // The bar value is clamped to the range 0..2.
            int idx = GameDef.barValue(iTimeToAction, iTimeToActionInit, 2);
            if (idx < 0) {
                idx = 0;
            }

            if (idx > 2) {
                idx = 2;
            }
        }

        Texts.drawNumbers(g, Resources.imgScoreFont, WholeGame.stringBuffer.toString(), xpos - Resources.imgScoreFontWidth * 4 / 3 + x, y);
        return width;
    }

    /**
     * Formats milliseconds as minutes and two-digit seconds in WholeGame.stringBuffer. Example:
     * 75000 gives 75 s, which becomes "15", then ":15", then "1:15", then "01:15". Minutes of 100
     * or more print with three digits.
     */
    void timeToStringBuffer(long timer) {
        long secs = timer / 1000;
        long mins = secs / 60;
        secs %= 60;


        WholeGame.stringBuffer.setLength(0);
        WholeGame.stringBuffer.append(secs);
        if (WholeGame.stringBuffer.length() < 2) {
            WholeGame.stringBuffer.insert(0, '0');
        }
        WholeGame.stringBuffer.insert(0, ':');
        WholeGame.stringBuffer.insert(0, mins);
        if (mins < 10) {
            WholeGame.stringBuffer.insert(0, '0');
        }
    }

    boolean bRefreshStatusBarOverride = true;
    boolean isArcadePlaying = false;

    /**
     * Paints the top bar with score, timer, arcade quota and level, multiplier and multiplier bar.
     * Each element is redrawn on its own refresh flag or tick schedule.
     */
    void paintStatusBar(Graphics g) {

        int h = 0,
                h2 = 0,
                h3 = 0,
                h4 = 0;

        Sprite spr = Resources.sprTopBar;
        spr.setFrame(0);
        spr.setPosition(0, 0);
        spr.paint(g);

        Sprite bar = Resources.sprBar;

        // In modes 18 and 20 the numbers are redrawn only on every third run counter. The override
        // flag lets the first paint through.
        if (!bRefreshStatusBarOverride && WholeGame.lRunCounter % 3 != 0 && (WholeGame.mode == 18 || WholeGame.mode == 20)) {
            return;
        }

        bRefreshStatusBarOverride = false;

        if (bRefreshStatusBar) {
            g.setClip(0, 0, GameDef._WIDTH, Resources.sprTopBar.getHeight());
            int ypos = 0;
        }
        int xpos = 0;

        if (bRefreshStatusScore || bRefreshStatusBar) {
            WholeGame.stringBuffer.setLength(0);
            WholeGame.stringBuffer.append(player.iScore);
            // The score is padded to five characters with 'O', the last glyph of the character set
            // assigned to Texts.NUMBERS below. Example: 340 becomes "OO340".
            while (WholeGame.stringBuffer.length() < 5) {
                WholeGame.stringBuffer.insert(0, 'O');
            }

            Texts.NUMBERS = "0123456789:O";

            xpos += 4 + paintStatusBarNumbers(g, xpos + 4 + h + h3, false);
            bRefreshStatusScore = false;
        }

        // The timer is redrawn on every fifth run counter, or when a full refresh is requested.
        if (bRefreshStatusBar || WholeGame.lRunCounter % 5 == 0) {
            timeToStringBuffer(iLevelTimer);

            if (iTimeToActionInit > 0) {
                xpos += 4 + paintStatusBarTime(g, xpos + 4 + h + h2, false);
            } else {
                xpos += 4 + paintStatusBarNumbers(g, xpos + 4 + h + h2, false);
            }
        }
        // Only the classic arcade variant shows the perl quota (five characters) and the one-based
        // level (two characters).
        if (bArcadeMode && iArcadeType != 1 && iArcadeType != 2) {
            if (bRefreshStatusPerls || bRefreshStatusBar) {
                WholeGame.stringBuffer.setLength(0);
                WholeGame.stringBuffer.append(iArcadePerlsLeft);
                while (WholeGame.stringBuffer.length() < 5) {
                    WholeGame.stringBuffer.insert(0, 'O');
                }

                Texts.NUMBERS = "0123456789:O";
                xpos += 4 + paintStatusBarNumbers(g, xpos + 4, false);

                WholeGame.stringBuffer.setLength(0);
                WholeGame.stringBuffer.append(iLevelNum + 1);
                while (WholeGame.stringBuffer.length() < 2) {
                    WholeGame.stringBuffer.insert(0, 'O');
                }

                Texts.NUMBERS = "0123456789:O";
                xpos += 4 + paintStatusBarNumbers(g, xpos + 4, false);

                bRefreshStatusPerls = false;
            }
        }

        int iMultiplierLeft = xpos - 4;

        WholeGame.stringBuffer.setLength(0);
        // The multiplier is padded to two digits, so 3 is shown as "03". It is drawn near the
        // right edge, and the bar is placed to its left.
        WholeGame.stringBuffer.append(perls.iMultiplierVal);
        if (WholeGame.stringBuffer.length() < 2) {
            WholeGame.stringBuffer.insert(0, '0');
        }

        xpos = GameDef._WIDTH - 2 * 4 - paintStatusBarNumbers(g, GameDef._WIDTH - Resources.imgScoreFontWidth * 3 + h + h4, false) + Resources.sprBar.getWidth() / 35;
        h = 0;
        h2 = 0;
        
        g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
        
        // Outside arcade play the multiplier bar is drawn. Its clip width comes from
        // GameDef.barValue of the remaining multiplier time against its full length and the bar
        // width, so only that share of the bar sprite shows.
        if (!isArcadePlaying) {
            int val;

            int width = Resources.sprBar.getWidth();
            int height = Resources.sprBar.getHeight();
            int y = Resources.sprTopBar.getHeight() / 3 - 1;
            xpos -= width;

            val = GameDef.barValue(perls.iMultiplierTime,  perls.getMultiplierTime(), width);

            g.setClip(xpos + h, y + h2, val, height);

            bar.setFrame(0);
            bar.setPosition(xpos + h, y + h2);
            bar.paint(g);

        }

        // In arcade play only variants 1 and 2 draw the bar, in the same way as above.
        if (isArcadePlaying && iArcadeType == 1) {
            int val;

            int width = Resources.sprBar.getWidth();
            int height = Resources.sprBar.getHeight();
            int y = Resources.sprTopBar.getHeight() / 3 - 1;
            xpos -= width;

            val = GameDef.barValue(perls.iMultiplierTime,  perls.getMultiplierTime(), width);

            g.setClip(xpos + h, y + h2, val, height);

            bar.setFrame(0);
            bar.setPosition(xpos + h, y + h2);
            bar.paint(g);
        } else if (isArcadePlaying && iArcadeType == 2) {
            int val;

            int width = Resources.sprBar.getWidth();
            int height = Resources.sprBar.getHeight();
            int y = Resources.sprTopBar.getHeight() / 3 - 1;
            xpos -= width;

            val = GameDef.barValue(perls.iMultiplierTime,  perls.getMultiplierTime(), width);

            g.setClip(xpos + h, y + h2, val, height);

            bar.setFrame(0);
            bar.setPosition(xpos + h, y + h2);
            bar.paint(g);
        }
    }

    /**
     * Paints the game scene back to front: background, level scenery or arcade borders, player,
     * perls, flying perl, figures, particles, labels and finally the status bar. The clip first
     * leaves out the top bar, which paintStatusBar draws last.
     */
    void paintGame(Graphics g) {
        g.setClip(0, Resources.sprTopBar.getHeight(), GameDef._WIDTH, GameDef._HEIGHT - Resources.sprTopBar.getHeight());
        
            paintInLevelBackground(g, 0);
            if (!bArcadeMode) {               
                // isArcadePlaying is set here, before paintStatusBar reads it in the same frame.
                isArcadePlaying = false;
                if (iScreenCounter == 0) {
                    this.paintLevel1(g);
                } else
                if (iScreenCounter == 1) {
                    this.paintLevel2(g);
                } else
                if (iScreenCounter == 2) {
                    this.paintLevel3(g);
                } else
                if (iScreenCounter == 3) {
                    this.paintLevel4(g);
                } else
                if (iScreenCounter == 4) {
                    this.paintLevel5(g);
                }  
            } else {
                paintBorders(g);
                isArcadePlaying = true;
            }
        player.paint(g);
        perls.paint(g);
        player.paintPerl(g);
        paintFiguresForeground(g);
        WholeGame.particles.paintParticles(g);
        X.canvas.paintScoreLabels(g);
        X.canvas.paintCongratLabels(g);
        paintStatusBar(g);
    }

    /**
     * Screen 0 draws only sprHora. Screen 1 draws sprHory, and screens 2–4 add sprPozadie1, 2 and
     * 3 above it. Each returns early unless iScreenCounter matches, then adds the border bubbles.
     */
    void paintLevel1(Graphics g) {
        if (iScreenCounter != 0) return;
        Sprite spr = Resources.sprHora;  
        spr.setFrame(0);
        spr.setPosition(0, GameDef._HEIGHT - Resources.sprHora.getHeight());
        spr.paint(g);
        paintBorders(g);
    }
    
    void paintLevel2(Graphics g) {
        if (iScreenCounter != 1) return;
        Sprite spr = Resources.sprHory;  
        spr.setFrame(0);
        spr.setPosition(0, GameDef._HEIGHT - Resources.sprHory.getHeight());
        spr.paint(g);
        paintBorders(g);
    }
    
    void paintLevel3(Graphics g) {
        if (iScreenCounter != 2) return;
        Sprite spr = Resources.sprHory;  
        spr.setFrame(0);
        spr.setPosition(0, GameDef._HEIGHT - Resources.sprHory.getHeight());
        spr.paint(g);
        spr = Resources.sprPozadie1;
        spr.setFrame(0);
        spr.setPosition(0, GameDef._HEIGHT - Resources.sprPozadie1.getHeight());
        spr.paint(g);
        paintBorders(g);
    }
    
    void paintLevel4(Graphics g) {
        if (iScreenCounter != 3) return;
        Sprite spr = Resources.sprHory;  
        spr.setFrame(0);
        spr.setPosition(0, GameDef._HEIGHT - Resources.sprHory.getHeight());
        spr.paint(g);
        spr = Resources.sprPozadie2;
        spr.setFrame(0);
        spr.setPosition(0, GameDef._HEIGHT - Resources.sprPozadie2.getHeight());
        spr.paint(g);
        paintBorders(g);
    }
    
    void paintLevel5(Graphics g) {
        if (iScreenCounter != 4) return;
        Sprite spr = Resources.sprHory;  
        spr.setFrame(0);
        spr.setPosition(0, GameDef._HEIGHT - Resources.sprHory.getHeight());
        spr.paint(g);
        spr = Resources.sprPozadie3;
        spr.setFrame(0);
        spr.setPosition(0, GameDef._HEIGHT - Resources.sprPozadie3.getHeight());
        spr.paint(g);
        paintBorders(g);
    }

    int buoyDepth = 0;

    /**
     * Fills a green strip 50 pixels high along the bottom of the screen.
     */
    void paintLeveleSelectionBottom(Graphics g) {
        g.setColor(0x00ff00);
        g.fillRect(0, GameDef._HEIGHT - 50, GameDef._WIDTH, 50);

    }

    /**
     * Last tapped cell, starting at -1 so that the first tap never counts as a repeat.
     */
    int iOldSelectedX = -1;
    int iOldSelectedY = -1;
    int iActualSelectedLevel;

    /**
     * Maps a tap inside the grid to a cell and updates the description. It returns true only when
     * the same cell is tapped twice in a row. Example: a grid starting at x 20 with 40-pixel cells
     * maps x 105 to column 85 / 40 = 2.
     */
    boolean selectSelectedLvl(int x, int y) {
        if (y > iPosY && y < iPosY + 2 * iShellH && x > iStartPosX && x < iStartPosX + 5 * iShellW) {
            iSelectorX = (x - iStartPosX) / iShellW;
            iSelectorY = (y - iPosY) / iShellH;
            iSelectedLvl = (iSelectorY * 5 + iSelectorX);
            updateLevelDescription(iSelectedLvl + iScreenCounter * 10);
            if (iSelectorX == iOldSelectedX && iSelectorY == iOldSelectedY) {
                return true;
            }
            iOldSelectedX = iSelectorX;
            iOldSelectedY = iSelectorY;
        }
        return false;
    }

    /**
     * Moves the cursor one column. Moving past column 4 or before column 0 clamps the cursor and
     * starts a scroll to the next or previous screen, unless the current screen is the last or the
     * first. Input is ignored while a scroll runs.
     */
    void updateSelectorRL(boolean bLeft) {
        if (bScroll) {
            return;
        }
        bScrollL = false;
        if (bLeft) {
            iSelectorX--;
        } else {
            iSelectorX++;
        }
        if (iSelectorX > 4) {
            iSelectorX = 4;
            bScrollL = false;
            bScroll = true;
            if (iScreenCounter != 4) {
            }
            if (iScreenCounter >= 4) {
                bScrollL = false;
                bScroll = false;
            }
        }
        if (iScreenCounter == 0) {
        }
        if (iSelectorX < 0) {
            iSelectorX = 0;
            bScrollL = true;
            bScroll = true;
            if (iScreenCounter != 0) {
            }
            if (iScreenCounter == 0) {
                iScreenCounter = 0;
                bScrollL = false;
                bScroll = false;
            }
        }
        iSelectedLvl = (iSelectorY * 5 + iSelectorX);
    }

    /**
     * Starts a scroll to the previous screen with the cursor in column 0; on screen 0 it only
     * moves the cursor.
     */
    void scrollScreenL() {
        if (bScroll) {
            return;
        }
        iSelectorX = 0;
        bScrollL = true;
        bScroll = true;
        if (iScreenCounter != 0) {
        }
        if (iScreenCounter <= 0) {
            iScreenCounter = 0;
            bScrollL = false;
            bScroll = false;
        }
    }

    /**
     * Starts a scroll to the next screen with the cursor in column 4; on screen 4 it only moves
     * the cursor.
     */
    void scrollScreenR() {
        if (bScroll) {
            return;
        }
        iSelectorX = 4;
        bScrollL = false;
        bScroll = true;
        if (iScreenCounter != 4) {
        }
        if (iScreenCounter >= 4) {
            iScreenCounter = 4;
            bScrollL = false;
            bScroll = false;
        }
    }

    /**
     * Moves the cursor between the two rows, clamped to rows 0 and 1.
     */
    void updateSelectorUD(boolean bUp) {
        if (bScroll) {
            return;
        }
        if (bUp && --iSelectorY < 0) {
            iSelectorY = 0;
        }
        if (!bUp && ++iSelectorY > 1) {
            iSelectorY = 1;
        }
        iSelectedLvl = (iSelectorY * 5 + iSelectorX);
    }

    /**
     * Turns the cursor into a level number: screen * 10 + row * 5 + column. Example: screen 2, row
     * 1, column 3 gives 28, shown as "29" in the grid.
     */
    void setCurrentLevel() {
        iActualSelectedLevel = iSelectorY * 5 + iSelectorX + iScreenCounter * 10;
        iSelectedLevel = iActualSelectedLevel;
        iLevelNum = iActualSelectedLevel;
    }

    /**
     * bScroll marks a screen scroll in progress and blocks the cursor. bScrollL gives its
     * direction, and iScrollX is the pixel offset that updateScroll advances.
     */
    boolean bScroll = false;
    boolean bScrollL = false;
    int iScrollX;

    /**
     * Moves the screens 10 pixels and the parallax 2 pixels per call. Once the offset reaches the
     * screen width, the screen counter changes within 0..4 and the cursor returns to column 0.
     * Example: a width of 240 takes 24 calls.
     */
    void updateScroll() {
        if (bScroll) {
            if (bScrollL) {
                iScrollX += 10;
                iParalaxPosX += 2;
            } else {
                iScrollX -= 10;
                iParalaxPosX -= 2;

            }

            if (Math.abs(iScrollX) >= GameDef._WIDTH) {
                if (bScrollL) {
                    if (--iScreenCounter < 0) {
                       iScreenCounter = 0;
                    }
                } else {
                    if (++iScreenCounter >= 4) {
                        iScreenCounter = 4;
                    }
                }
                iScrollX = 0;
                bScroll = false;
                iSelectorX = 0;
                iSelectedLvl = (iSelectorY * 5 + iSelectorX);
                updateLevelDescription(iSelectedLvl + iScreenCounter * 10);

            }
        }
    }
    /**
     * Cursor column 0–4, cursor row 0–1, and iSelectedLvl as the screen-local cell 0–9. The static
     * iScreenCounter, 0–4, selects the screen and also the scenery that paintGame draws.
     */
    int iSelectorX = 0;
    int iSelectorY = 0;
    static int iSelectedLvl = 0;
    int iLevelW = 30;
    int iLevelH = 30;
    static int iSpacesW = 10;
    static int iSpacesH = 10;
    static int iPosX = 0;
    static int iPosY = 0;
    int iActualPosX, iActualPosY;
    static int iScreenCounter = 0;

    /**
     * Grid layout values computed by prepareLevelScreen from the icon and star sizes.
     */
    static int iTextTableW,
    iTablePosX, iTablePosY, iShellW, iShellH, iStartPosX, iStarDiffX, iWindowPosY = 0;
    int iSelected;
    public Image img1;
    public Image img2;

    /**
     * Lays out the grid. Each cell is as wide as the open-level icon and as tall as the icon plus
     * two star heights, and the five columns are centred. Example: a width of 240 with 40-pixel
     * cells gives iStartPosX = (240 - 200) >> 1 = 20.
     */
    static void prepareLevelScreen() {
        iShellW = Resources.iLevelOpn.getWidth();
        iShellH = Resources.iLevelOpn.getHeight() + 2 * Resources.iSprStarsH;
        
        iStartPosX = (GameDef._WIDTH -(iShellW*5)) >> 1;
        iStarDiffX = (iShellW - 3 * Resources.iSprStarsW) >> 1;

        iTextTableW = 4 * iSpacesW + 5 * Resources.iLevelOpn.getWidth();
        iTablePosX = iPosX;
        iTablePosY = 3 * iSpacesW + 2 * Resources.iLevelOpn.getHeight();
        iPosY = iShellH >> 1;
        
        iWindowPosY = 3 * iShellH;
    }

    int getActualLevelNum() {
        return iLevelNum;
    }

    /**
     * Fills a red 120-pixel-high table at the computed position, shifted by the scroll offset.
     */
    void paintTextTable(Graphics g) {
        g.setColor(0xff0000);
        g.fillRect(iTablePosX + iScrollX, iTablePosY, iTextTableW, 120);

    }

    /**
     * Chooses the closed or open icon for a cell, in its selected form when the cell is the cursor
     * cell. It also sets isLvlUnlocked and forces level 0 open.
     */
    Image getActualLevelImg(int row, int col) {

        unlockedLevels[0] = 1;

        iSelected = (row * 5 + col);
        if (unlockedLevels[iSelected + (iScreenCounter * 10)] == 0) {

            isLvlUnlocked = false;
            if (iSelected == iSelectedLvl) {
                return Resources.iLevelClsSel;
            } else {
                return Resources.iLevelCls;
            }

        } else {
            isLvlUnlocked = true;
            if (iSelected == iSelectedLvl) {
                return Resources.iLevelOpnSel;
            } else {
                return Resources.iLevelOpn;
            }
        }
    }

    int iCheckedLevel = 0;
    int iStarsUnlock;
    int iParalaxPosX;
    String strLevels;
    int iActualValue;
    int iLevelFontX;

    /**
     * Checks the open flag of a cell on the current screen. Level numbers above 50 report locked.
     */
    boolean isUnlockedLevel(int row, int col) {
        iCheckedLevel = iScreenCounter*10 + (row * 5 + col);
        if(iCheckedLevel > 50) return false;
        return unlockedLevels[iScreenCounter*10 + (row * 5 + col)] == 1;
    }

    boolean isLevelUnlocked() {
        if (unlockedLevels[iScreenCounter*10 + (iSelectorY * 5 + iSelectorX)] == 1) {
            return true;
        }
        return false;
    }

    /**
     * Draws three stars, filled for the first cnt and empty for the rest, with the middle star 3
     * pixels higher. Example: cnt 2 gives two filled stars and one empty.
     */
    void paintStars(Graphics g, int x, int y, int cnt) {
        y += 21;
        x += iStartPosX-3;
        for (int i = 0; i < 3; ++i) {
            if (i < cnt) {
                Resources.sprLevelStar.setFrame(0);
            } else {
                Resources.sprLevelStar.setFrame(1);
            }
            if (i == 1) {
                Resources.sprLevelStar.setPosition(x, y-3);
            } else {
                Resources.sprLevelStar.setPosition(x, y);
            }            
            Resources.sprLevelStar.paint(g);
            
            x += Resources.iSprStarsW;
        }
    }

    public void paintLevelBackground(Graphics g) {
    }

    /**
     * Paints the menu background: the image, or a plain fill when there is none. It then draws the
     * current screen's scenery shifted by iScrlX and the lower image.
     */
    public void paintBackground(Graphics g, int iScrlX) {

        if (Resources.imgBg != null) {
            g.drawImage(Resources.imgBg, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0x0d3966);
            g.fillRect(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
        }

        if (iScreenCounter == 0) {
            Sprite spr = Resources.sprHora;
            spr.setFrame(0);
            spr.setPosition(iScrlX, GameDef._HEIGHT - Resources.sprHora.getHeight());
            spr.paint(g);
        }
        
        if (iScreenCounter == 1) {
            Sprite spr = Resources.sprHory;
            spr.setFrame(0);
            spr.setPosition(iScrlX, GameDef._HEIGHT - Resources.sprHory.getHeight());
            spr.paint(g);
        }
        
        if (iScreenCounter == 2) {
            Sprite spr = Resources.sprHory;
            spr.setFrame(0);
            spr.setPosition(iScrlX, GameDef._HEIGHT - Resources.sprHory.getHeight());
            spr.paint(g);
            
            spr = Resources.sprPozadie1;
            spr.setFrame(0);
            spr.setPosition(iScrlX, GameDef._HEIGHT - Resources.sprPozadie1.getHeight());
            spr.paint(g);
        }
        
        if (iScreenCounter == 3) {
            Sprite spr = Resources.sprHory;
            spr.setFrame(0);
            spr.setPosition(iScrlX, GameDef._HEIGHT - Resources.sprHory.getHeight());
            spr.paint(g);
            
            spr = Resources.sprPozadie2;
            spr.setFrame(0);
            spr.setPosition(iScrlX, GameDef._HEIGHT - Resources.sprPozadie2.getHeight());
            spr.paint(g);
        }
        
        if (iScreenCounter == 4) {
            Sprite spr = Resources.sprHory;
            spr.setFrame(0);
            spr.setPosition(iScrlX, GameDef._HEIGHT - Resources.sprHory.getHeight());
            spr.paint(g);
            spr = Resources.sprPozadie3;
            spr.setFrame(0);
            spr.setPosition(iScrlX, GameDef._HEIGHT - Resources.sprPozadie3.getHeight());
            spr.paint(g);
        }

        g.drawImage(Resources.imgBg2, iScrlX, GameDef._HEIGHT - Resources.iBgH2, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Game-scene version of the background: only the image, or the plain fill.
     */
    public void paintInLevelBackground(Graphics g, int iScrlX) {

        if (Resources.imgBg != null) {
            g.drawImage(Resources.imgBg, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0x0d3966);
            g.fillRect(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
        }
    }

    /**
     * During a scroll this draws the neighbouring screen beside the current one. A negative offset
     * draws the next screen one screen width to the right; otherwise the previous screen is drawn
     * one width to the left.
     */
    void paintLevelScrolling(Graphics g, int iScrlX) {
        if (iScrlX < 0) {

            if (iScreenCounter == 0) {
                Sprite spr = Resources.sprHory;
                spr.setFrame(0);
                spr.setPosition(iScrlX + GameDef._WIDTH, GameDef._HEIGHT - Resources.sprHora.getHeight());
                spr.paint(g);
            }
            
            if (iScreenCounter == 1) {
                Sprite spr = Resources.sprHory;
                spr.setFrame(0);
                spr.setPosition(iScrlX + GameDef._WIDTH, GameDef._HEIGHT - Resources.sprHory.getHeight());
                spr.paint(g);  
                spr = Resources.sprPozadie1;
                spr.setFrame(0);
                spr.setPosition(iScrlX + GameDef._WIDTH, GameDef._HEIGHT - Resources.sprPozadie1.getHeight());
                spr.paint(g);                
            }
            
            if (iScreenCounter == 2) {
                Sprite spr = Resources.sprHory;
                spr.setFrame(0);
                spr.setPosition(iScrlX + GameDef._WIDTH, GameDef._HEIGHT - Resources.sprHory.getHeight());
                spr.paint(g);
                
                spr = Resources.sprPozadie2;
                spr.setFrame(0);
                spr.setPosition(iScrlX + GameDef._WIDTH, GameDef._HEIGHT - Resources.sprPozadie2.getHeight());
                spr.paint(g);  
            }
            
            if (iScreenCounter == 3) {
                Sprite spr = Resources.sprHory;
                spr.setFrame(0);
                spr.setPosition(iScrlX + GameDef._WIDTH, GameDef._HEIGHT - Resources.sprHory.getHeight());
                spr.paint(g);
                spr = Resources.sprPozadie3;
                spr.setFrame(0);
                spr.setPosition(iScrlX + GameDef._WIDTH, GameDef._HEIGHT - Resources.sprPozadie3.getHeight());
                spr.paint(g);    
            }
            g.drawImage(Resources.imgBg2, iScrlX + GameDef._WIDTH, GameDef._HEIGHT - Resources.iBgH2, Graphics.TOP | Graphics.LEFT);
            
        } else {
            
            if (iScreenCounter == 1) {
                Sprite spr = Resources.sprHora;
                spr.setFrame(0);
                spr.setPosition(iScrlX - GameDef._WIDTH, GameDef._HEIGHT - Resources.sprHora.getHeight());
                spr.paint(g);   
            }
            
            if (iScreenCounter == 2) {
                Sprite spr = Resources.sprHory;
                spr.setFrame(0);
                spr.setPosition(iScrlX - GameDef._WIDTH, GameDef._HEIGHT - Resources.sprHory.getHeight());
                spr.paint(g);      
             }
            
            if (iScreenCounter == 3) {
                Sprite spr = Resources.sprHory;
                spr.setFrame(0);
                spr.setPosition(iScrlX - GameDef._WIDTH, GameDef._HEIGHT - Resources.sprHory.getHeight());
                spr.paint(g);
                spr = Resources.sprPozadie1;
                spr.setFrame(0);
                spr.setPosition(iScrlX - GameDef._WIDTH, GameDef._HEIGHT - Resources.sprPozadie1.getHeight());
                spr.paint(g);    
             }
            
            if (iScreenCounter == 4) {
                Sprite spr = Resources.sprHory;
                spr.setFrame(0);
                spr.setPosition(iScrlX - GameDef._WIDTH, GameDef._HEIGHT - Resources.sprHory.getHeight());
                spr.paint(g);
                spr = Resources.sprPozadie2;
                spr.setFrame(0);
                spr.setPosition(iScrlX - GameDef._WIDTH, GameDef._HEIGHT -  Resources.sprPozadie2.getHeight());
                spr.paint(g);    
            }
            g.drawImage(Resources.imgBg2, iScrlX - GameDef._WIDTH, GameDef._HEIGHT - Resources.iBgH2, Graphics.TOP | Graphics.LEFT);
        }
    }
    int iCharSpace = 2;
    int iNumbersPosY = 10;
    int iNumbersPosX = 0;
    int ypaint = 0;
    public static int iTableWindowW;

    /**
     * Draws the two rows of level icons with their two-digit one-based numbers, and stars for open
     * levels. ypaint keeps the top of the last row for paintLevelDescription.
     */
    void paintLevels(Graphics g, int iScrlX) {

        iActualPosY = iPosY;

        for (int i = 0; i < 2; ++i) {     
            iActualPosX = iStartPosX + iScrlX;
            for (int j = 0; j < 5; j++) {
                g.drawImage(getActualLevelImg(i, j), iActualPosX, iActualPosY, 0);
                iLevelFontX = (Resources.iSelectorLevelW - Resources.sprDolnyBar.getHeight() / 18 * Resources.iNumW - iCharSpace) >> 1;
                 iActualValue = (i * 5 + j + iScreenCounter*10+1);
                 sbLvls.setLength(0);
                 // A leading 0 keeps every label at two digits, so level 3 on screen 0 shows "04".
                 if(iActualValue<10) sbLvls.append(0);
                 sbLvls.append(iActualValue);
                 Texts.drawLevel(g, sbLvls.toString(), iActualPosX + iLevelFontX - iNumbersPosX, iActualPosY + iNumbersPosY, iCharSpace);
                 g.setClip(0,0,GameDef._WIDTH, GameDef._HEIGHT);

                if (isUnlockedLevel(i, j)) {
                   iStarsUnlock = levelStars[iScreenCounter*10 + (i * 5 + j)];
                    paintStars(g, iActualPosX-Resources.iLevelCls.getWidth()/3*2, iActualPosY-(Resources.iLevelCls.getHeight()-5), iStarsUnlock);
                }
                iActualPosX += iShellW;
            }
            ypaint =  iActualPosY;
            iActualPosY += iShellH;
        }
    }

    public static int iArrowDiffX = 5;

    /**
     * Shows the description panel for the cursor's level, only when no scroll is running and the
     * level is open. It uses a width derived from the arrow size for screen widths 176, 360 and
     * 480, and 180 otherwise.
     */
    void paintLevelDescription(Graphics g) {
        int y = 0;
        int w = 0;
        y = GameDef._HEIGHT - Resources.sprWindow.getHeight()*3;

        if (bScroll) {
            return;
        }

        if (!isUnlockedLevel(iSelectorY, iSelectorX)) {
            return;
        }

        if (GameDef._WIDTH == 176) {
            iTableWindowW = GameDef._WIDTH - Resources.iChatArrW*2 - iArrowDiffX*2;
        } else if (GameDef._WIDTH == 360) { 
            iTableWindowW =  GameDef._WIDTH - Resources.iChatArrW*2 - iArrowDiffX*2;
        } else if (GameDef._WIDTH == 480) {
                iTableWindowW =  GameDef._WIDTH - Resources.iChatArrW*2 - iArrowDiffX*2;
        } else {
            iTableWindowW = 180;
        }
        
        g.setClip(0,0,GameDef._WIDTH, GameDef._HEIGHT);    
        // When the space below the grid is less than three window-sprite widths, the panel fills
        // that space down to the bottom. Otherwise it sits at a fixed height above the bottom.
        if (GameDef._HEIGHT - (ypaint + Resources.iLevelCls.getHeight()+2) < Resources.sprWindow.getWidth()*3) {
            X.canvas.paintGuiTable(g, (GameDef._WIDTH - Resources.sprWindow.getWidth() * 3 - w) >> 1, ypaint + Resources.iLevelCls.getHeight() + 2, w + Resources.sprWindow.getWidth() * 3, GameDef._HEIGHT - (ypaint + Resources.iLevelCls.getHeight() + 2), 4);
        } else {
            X.canvas.paintGuiTable(g, (GameDef._WIDTH - Resources.sprWindow.getWidth() * 3 - w) >> 1, y, w + Resources.sprWindow.getWidth() * 3, Resources.sprWindow.getHeight() * 3, 4);
        }
        Txt.drawCenteredText(g, y + Resources.iWindowH);
    }

    StringBuffer sb = new StringBuffer();
    /**
     * Fifteen bubbles in all: the first ten rise at a steady speed and the other five get random
     * parameters. MAX_LOOPS is the highest index, 14.
     */
    static final int MAX_BUBBLES = 15;
    static final int MAX_LOOPS = (MAX_BUBBLES - 1);
    static final int MAX_BORDER_BUBBLES = 10;
    
    /**
     * Builds the description text for a level from the text keys, joined with newlines, and hands
     * it to WholeGame.txt for wrapping at twice the window sprite width.
     */
    void updateLevelDescription(int iLevel) {    
    sb.setLength(0);
        if (iLevel == 0) {      
            sb.append(X.texts.getHashedString("LEVEL_1")).append(" 3");
        } else       
        if (iLevel == 1) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 4");
        } else       
        if (iLevel == 2) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 4");
        } else
        if (iLevel == 3) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 4").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_1"));
        } else
        if (iLevel == 4) {      
        sb.append(X.texts.getHashedString("LEVEL_3")).append("\n").append(X.texts.getHashedString("BONUS_1"));
        } else            
        if (iLevel == 5) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 4").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_1"));
        } else       
        if (iLevel == 6) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 5").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_1"));
        } else
        if (iLevel == 7) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 6").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_3"));
        } else           
        if (iLevel == 8) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 6").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_1")).append("\n").append(X.texts.getHashedString("CHALLANGE_3"));
        } else       
        if (iLevel == 9) {      
        sb.append(X.texts.getHashedString("LEVEL_3")).append("\n").append(X.texts.getHashedString("CHALLANGE_3")).append("\n").append(X.texts.getHashedString("BONUS_1"));
        } else            
        if (iLevel == 10) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 4");
        } else
        if (iLevel == 11) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 5").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_1"));
        } else           
        if (iLevel == 12) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 4").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_2"));
        } else       
        if (iLevel == 13) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 5").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_2"));
        } else
        if (iLevel == 14) {      
        sb.append(X.texts.getHashedString("LEVEL_3")).append("\n").append(X.texts.getHashedString("BONUS_2"));
        } else           
        if (iLevel == 15) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 5").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_4"));
        } else       
        if (iLevel == 16) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 5").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_4")).append("\n").append(X.texts.getHashedString("CHALLANGE_1"));
        } else
        if (iLevel == 17) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 4").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_1")).append("\n").append(X.texts.getHashedString("CHALLANGE_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_4"));
        } else           
        if (iLevel == 18) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 7").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_3"));
        } else       
        if (iLevel == 19) {      
        sb.append(X.texts.getHashedString("LEVEL_3")).append("\n").append(X.texts.getHashedString("BONUS_2"));
        } else            
        if (iLevel == 20) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 5").append("\n").append(X.texts.getHashedString("CHALLANGE_1"));
        } else
        if (iLevel == 21) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 4").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_2"));
        } else           
        if (iLevel == 22) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 5").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_5"));
        } else       
        if (iLevel == 23) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 4").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_5"));
        } else
        if (iLevel == 24) {      
        sb.append(X.texts.getHashedString("LEVEL_3")).append("\n").append(X.texts.getHashedString("BONUS_3"));
        } else            
        if (iLevel == 25) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 5").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("BONUS_1"));
        } else
        if (iLevel == 26) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 5").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("BONUS_1"));
        } else           
        if (iLevel == 27) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 5").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("BONUS_1")).append("\n").append(X.texts.getHashedString("CHALLANGE_1"));
        } else       
        if (iLevel == 28) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 5").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("BONUS_1")).append("\n").append(X.texts.getHashedString("CHALLANGE_2"));
        } else
        if (iLevel == 29) {      
        sb.append(X.texts.getHashedString("LEVEL_3")).append("\n").append(X.texts.getHashedString("BONUS_3"));
        } else           
        if (iLevel == 30) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 6");
        } else       
        if (iLevel == 31) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 7").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_1"));
        } else            
        if (iLevel == 32) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 7").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_5"));
        } else 
           if (iLevel == 33 && WholeGame.selectedLang == 1 && GameDef._WIDTH == 128) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 7").append(" ").append(X.texts.getHashedString("LEVEL_2")).append(" ")
                .append(X.texts.getHashedString("CHALLANGE_2")).append(" ").append(X.texts.getHashedString("CHALLANGE_5"));
        } else  
        
        if (iLevel == 33) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 7").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n")
                .append(X.texts.getHashedString("CHALLANGE_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_5"));
        } else
        
        if (iLevel == 34) {      
            sb.append(X.texts.getHashedString("LEVEL_3")).append("\n").append(X.texts.getHashedString("BONUS_4"));
        } else 
        
        if (iLevel == 35) {      
        sb.append(X.texts.getHashedString("LEVEL_1")).append(" 4").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_6"));
        } else 
        if (iLevel == 36) {      
            sb.append(X.texts.getHashedString("LEVEL_1")).append(" 5").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n")
              .append(X.texts.getHashedString("CHALLANGE_1")).append("\n").append(X.texts.getHashedString("CHALLANGE_6"));
        } else 
          if (iLevel == 37 && WholeGame.selectedLang == 1 && GameDef._WIDTH == 128) {    
            sb.append(X.texts.getHashedString("LEVEL_1")).append(" 6").append(" ")
              .append(X.texts.getHashedString("LEVEL_2")).append(" ").append(X.texts.getHashedString("CHALLANGE_1")).append(" ")
              .append(X.texts.getHashedString("CHALLANGE_5")).append(" ").append(X.texts.getHashedString("CHALLANGE_6"));
        } else 
            if (iLevel == 37 && WholeGame.selectedLang == 3 && GameDef._WIDTH == 128) {    
            sb.append(X.texts.getHashedString("LEVEL_1")).append(" 6").append("\n")
              .append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_1")).append("\n")
              .append(X.texts.getHashedString("CHALLANGE_5")).append(" ").append(X.texts.getHashedString("CHALLANGE_6"));
        } else 
        if (iLevel == 37) {      
            sb.append(X.texts.getHashedString("LEVEL_1")).append(" 6").append("\n")
              .append(X.texts.getHashedString("LEVEL_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_1")).append("\n")
              .append(X.texts.getHashedString("CHALLANGE_5")).append("\n").append(X.texts.getHashedString("CHALLANGE_6"));
        } else  
        if (iLevel == 38) {      
            sb.append(X.texts.getHashedString("LEVEL_1")).append(" 5").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n")
              .append(X.texts.getHashedString("CHALLANGE_2")).append("\n").append(X.texts.getHashedString("CHALLANGE_6"));
        } else  
        if (iLevel == 39) {      
            sb.append(X.texts.getHashedString("LEVEL_3")).append("\n").append(X.texts.getHashedString("BONUS_4"))
              .append("\n").append(X.texts.getHashedString("CHALLANGE_1"));
        } else  
        if (iLevel == 40) {      
            sb.append(X.texts.getHashedString("LEVEL_1")).append(" 3").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n")
              .append(X.texts.getHashedString("CHALLANGE_1")).append("\n").append(X.texts.getHashedString("BONUS_3"));
        } else  
        if (iLevel == 41) {      
            sb.append(X.texts.getHashedString("LEVEL_1")).append(" 4").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n")
              .append(X.texts.getHashedString("CHALLANGE_2")).append("\n").append(X.texts.getHashedString("BONUS_3"));
        } else      
        if (iLevel == 42) {      
            sb.append(X.texts.getHashedString("LEVEL_1")).append(" 6").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n")
              .append(X.texts.getHashedString("RAY"));
        } else  
        if (iLevel == 43) {      
            sb.append(X.texts.getHashedString("LEVEL_1")).append(" 7").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n")
              .append(X.texts.getHashedString("CHALLANGE_1")).append("\n").append(X.texts.getHashedString("RAY"));
        } else 
          if (iLevel == 44) {      
            sb.append(X.texts.getHashedString("LEVEL_1")).append(" 3").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n")
              .append(X.texts.getHashedString("BONUS_1"));
        } else  
          
          if (iLevel == 45) {      
            sb.append(X.texts.getHashedString("LEVEL_1")).append(" 3").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n")
              .append(X.texts.getHashedString("CHALLANGE_8"));
        } else  
          
                if (iLevel == 46) {      
            sb.append(X.texts.getHashedString("LEVEL_1")).append(" 4").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n")
              .append(X.texts.getHashedString("CHALLANGE_8"));
         } else  
            if (iLevel == 47) {      
            sb.append(X.texts.getHashedString("LEVEL_1")).append(" 5").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n")
              .append(X.texts.getHashedString("CHALLANGE_8"));
         } else      
            if (iLevel == 48) {      
            sb.append(X.texts.getHashedString("LEVEL_1")).append(" 6").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n")
              .append(X.texts.getHashedString("CHALLANGE_8"));
         } else  
             if (iLevel == 49) {      
            sb.append(X.texts.getHashedString("LEVEL_1")).append(" 7").append("\n").append(X.texts.getHashedString("LEVEL_2")).append("\n")
              .append(X.texts.getHashedString("CHALLANGE_8"));
        } 
    
        
        WholeGame.txt.prepareText(sb.toString(), Resources.sprWindow.getWidth()*2, Resources.sprWindow.getHeight(), 0);
    }
    
    /**
     * Paints the selection screen: background, neighbouring screen, grid and description. The
     * arrows are hidden during a scroll and on the first or last screen.
     */
    void paintLevelSelection(Graphics g) {

        paintBackground(g, iScrollX);
        paintLevelScrolling(g, iScrollX);
        paintLevels(g, iScrollX);
        
        paintLevelDescription(g);

        if (bScroll) {
            return;
        }

        g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);

        Sprite spr = Resources.sprChatArr;
        if (iScreenCounter != 0) {
        spr.setFrame(0);
        spr.setPosition(iArrowDiffX,  GameDef._HEIGHT/2 - Resources.sprChatArr.getHeight()/2);
        spr.paint(g);            
        }
        
        if (iScreenCounter != 4) {
        spr.setFrame(1);
        spr.setPosition(GameDef._WIDTH - Resources.iChatArrW - iArrowDiffX,  GameDef._HEIGHT/2 - Resources.sprChatArr.getHeight()/2);
        Resources.sprChatArr.paint(g);
        }
    }

    void updateLevelInfo() {
    }

    /**
     * Paints the level panel for the block iSelectedFlag * 10, with locked or open icons from
     * baLevelLock, and the statistics panel below it. While menuState is not 0 both panels slide
     * in through the elastic movement table, and the statistic lines are drawn only once it is 0.
     */
    void paintLevelDetails(Graphics g) {
        Texts.setFontSize(GameDef.FONT_MENU);
        int iLines = 3;
        int iLineHeight = Texts.iFontHeight + 2;
        int borderWidth = Resources.sprChatArr.getWidth();
        int borderHeight = Resources.sprChatArr.getWidth();
        int iLineGap = 2;
        int gap = 3;
        // Panel width is five icons, six gaps and two borders. Example: 30-pixel icons, 3-pixel
        // gaps and 10-pixel borders give 150 + 18 + 20 = 188.
        int width = 5*Resources.iLevelOpn.getWidth() + 6*gap + 2*borderWidth;
        int height = 2*Resources.iLevelOpn.getHeight() + 2*borderHeight + 3*iLineGap;
        int iLeft = (GameDef._WIDTH - width) / 2;
        int levelBase = iSelectedFlag * 10;
        int iTop = iLeft;
        int iWidth = GameDef._WIDTH - 2 * iLeft;

        if (X.canvas.menuState != 0) {
            iTop -= iLeft + height - GameDef.barValue(X.canvas.iarrElasticMovement[X.canvas.menuAnimOffs], 100, iLeft + height);
        }

        g.setColor(0xe6d89f);
        X.canvas.paintGuiRect(g, Resources.sprBtnMenu, iLeft, iTop, width, height, 4);
        g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
        
        int ypos = iTop + borderHeight + gap;
        int xpos = iLeft + borderWidth + gap;
        
        for (int i = 0; i < 5; ++i) {
            if (baLevelLock[levelBase + i] != 0) {
                g.drawImage(Resources.iLevelCls, xpos, ypos, Graphics.TOP | Graphics.LEFT);
            } else {                                
                g.drawImage(Resources.iLevelOpn, xpos, ypos, Graphics.TOP | Graphics.LEFT);              
                paintLevelIcon(g, xpos, ypos, levelBase + i);
            }
            // The highlight is drawn only while buoyDepth is negative.
            if (i == iSelectedLevel && buoyDepth < 0) {
                g.drawImage(Resources.iLevelOpnSel, xpos - 1, ypos - 1, Graphics.TOP | Graphics.LEFT);
            }
            xpos += Resources.iLevelOpn.getWidth() + gap;         
        }

        ypos += Resources.iLevelOpn.getWidth() + gap;         
        xpos = iLeft + borderWidth + gap;
        
        for (int i = 0; i < 5; ++i) {
            if (baLevelLock[levelBase + 5 + i] != 0) {
                g.drawImage(Resources.iLevelCls, xpos, ypos, Graphics.TOP | Graphics.LEFT);
            } else {                
                g.drawImage(Resources.iLevelOpn, xpos, ypos, Graphics.TOP | Graphics.LEFT);                          
                paintLevelIcon(g, xpos, ypos, levelBase + 5 + i);
            }
            if (i + 5 == iSelectedLevel && buoyDepth < 0) {
                 g.drawImage(Resources.iLevelOpnSel, xpos - 1, ypos - 1, Graphics.TOP | Graphics.LEFT);
            }
            
            xpos += Resources.iLevelOpn.getWidth() + gap;  
        }

        iLines = 3;
        iTop = iLeft + height + 5;
            
        height = X.canvas.calcStatsHeight();
        if (X.canvas.menuState != 0) {
            iTop += height - GameDef.barValue(X.canvas.iarrElasticMovement[X.canvas.menuAnimOffs], 100, height);
        }
            
        g.setColor(0xe6d89f);           
        X.canvas.paintGuiRect(g, Resources.sprBtnMenu, iLeft, iTop, width, height, 4);
        Resources.sprBtnMenu.getWidth();

        if (X.canvas.menuState == 0) {
            int pw = Resources.sprBtnMenu.getWidth();
                    
            int py = iTop + Resources.sprBtnMenu.getHeight();

            int len = vecStatsLeft.size();
            for (int i = 0; i < len; ++i) {
                // Each line advances by the height paintStatsLine returns plus a 2-pixel gap.
                py += X.canvas.paintStatsLine(g, vecStatsLeft.elementAt(i).toString(), vecStatsRight.elementAt(i).toString(), iLeft + pw, py, width - 2 * pw, iLineHeight) + iLineGap;
            }
        }
    }

    void paintLevelIcon(Graphics g, int xpos, int ypos, int level) {
    }

    int[] iBubblePosY = new int[MAX_BUBBLES];
    int[] iBubbleSpeed = new int[MAX_BUBBLES];
    int[] iBubblePosX = new int[MAX_BUBBLES];
    int[] iBubbleSizeX = new int[MAX_BUBBLES];

    /**
     * Places the first ten bubbles evenly over the screen height at speed 9. Example: a height of
     * 320 gives a step of 32, so y runs 0, 32 … 288. The others start at the bottom with a random
     * speed of 2 or more and a random frame and offset.
     */
    void prepareBorders() {
        int iStep = GameDef._HEIGHT / MAX_BORDER_BUBBLES;

        for (byte i = (byte) MAX_LOOPS; i >= 0; --i) {
            if (i < MAX_BORDER_BUBBLES) {
                iBubblePosY[i] = i * iStep;
                iBubbleSpeed[i] = 9;
                iBubblePosX[i] = 0;
                iBubbleSizeX[i] = 0;
            } else {
                iBubblePosY[i] = GameDef._HEIGHT;
                iBubbleSpeed[i] = 2 + Common.getRandomUInt(5);
                iBubbleSizeX[i] = Common.getRandomUInt(2);
                iBubblePosX[i] = Common.getRandomInt(5) * 2;
            }
        }
    }

    /**
     * Raises each bubble by its speed. A bubble at or above the top restarts at the bottom, and
     * the random ones also get new parameters.
     */
    void updateBorders() {
        for (byte i = (byte) (iBubblePosY.length - 1); i >= 0; --i) {
            iBubblePosY[i] -= iBubbleSpeed[i];
            if (iBubblePosY[i] <= 0) {
                if (i < MAX_BORDER_BUBBLES) {
                    iBubblePosY[i] = GameDef._HEIGHT;
                } else {
                    iBubblePosY[i] = GameDef._HEIGHT;
                    iBubbleSpeed[i] = 2 + Common.getRandomUInt(5);
                    iBubbleSizeX[i] = Common.getRandomUInt(2);
                    iBubblePosX[i] = Common.getRandomInt(5) * 2;
                }
            }
        }
    }

    /**
     * Draws each bubble twice, mirrored: once inside the board's right edge and once inside its
     * left edge, shifted inward by the bubble's x offset.
     */
    void paintBubles(Graphics g) {
        for (byte i = (byte) MAX_LOOPS; i >= 0; --i) {
            Resources.sprBubbles.setFrame(iBubbleSizeX[i]);
            Resources.sprBubbles.setPosition(perls.iRight - Resources.sprBubblesWidth2 - iBubblePosX[i], iBubblePosY[i]);
            Resources.sprBubbles.paint(g);

            Resources.sprBubbles.setFrame(iBubbleSizeX[i]);
            Resources.sprBubbles.setPosition(perls.iLeft - Resources.sprBubblesWidth2 + iBubblePosX[i], iBubblePosY[i]);
            Resources.sprBubbles.paint(g);
        }                
    }

    /**
     * Clips below the top bar so the bubbles never cover it.
     */
    void paintBorders(Graphics g) {
        g.setClip(0, Resources.sprTopBar.getHeight(), GameDef._WIDTH, GameDef._HEIGHT);
        paintBubles(g);
    }

    /**
     * Chooses what to paint from WholeGame.mode. Modes 11–13 show the level selection with
     * different overlays and buttons, and modes 14–18, 20 and 39 show the game scene.
     */
    void paint(Graphics g) {
        switch (WholeGame.mode) {
            case 11:
                paintLevelSelection(g);
                X.canvas.updateMenuAnimation();
                X.canvas.paintRightButton(g, 2);
                break;
            case 12:
                paintLevelSelection(g);
                paintLevelDetails(g);
                X.canvas.updateMenuAnimation();
                X.canvas.paintLeftButton(g, 2);
                break;
            case 13:
                paintLevelSelection(g);   
                X.canvas.paintSimpleText(g, Resources.sprBtnMenu);           
                X.canvas.updateMenuAnimation();
                X.canvas.paintLeftButton(g, 2);
                break;   
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 20:
            case 39:
                paintGame(g);
                break;
            default:
                break;
        }
    }
}
