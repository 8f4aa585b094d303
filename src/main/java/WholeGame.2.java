import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;

/** MIDP game */
class WholeGame extends GameCanvas implements Runnable, ScorePostingRendererInterface, CommandListener
{
  static Level level = null;
  /** Hall of Fame, Achievements. */
  static ScorePosting scorePosting = null;
  static Sounds sounds = null;
  /** Text renderer */
  static Txt txt = null;
  static int mode;
  /** Delay before switching to the next mode */
  static int modeDelay;
  static boolean bLoadResources = false;

  // Stats rows: labels and values
  Vector vecStatsLeft;
  Vector vecStatsRight;
  int hintLeft;
  int hintTop;
  int hintWidth;
  int hintHeight;
  int selectedMenuItem;
  private int menuItemsMainSize;
  private int menuItemsProfileSize;
  private int iMenuArcadeSelect = 3;

  static final StringBuffer stringBuffer = new StringBuffer();
  static final StringBuffer sbTexts = new StringBuffer();

  /** Achievements pane width. */
  int iAchievementsWidth;

  // Menu open/close animation
  int menuAnimOffs = 0;
  int menuState = 1;		//0 - stable, 1 - opening, 2 - closing
  int menuNextMode = 0;
  int menuConfirmationCode; // Action run by onConfirmation()
  int menuModeConf;
  final int[] iarrElasticMovement = {-20, -10, 0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};

  static boolean key_fn1, key_fn2, key_fire;
  static boolean key_left, key_right, key_up, key_down;
  static boolean key_num5;

  int iReturnMode = 3;
  static int selectedLang;

  /** Store wanted mode */
  int iNextMode;
  /** True == Continue last session, otherwise false */
  private boolean continueArcade = false;
  private boolean newArcade = false;

  static int iSelectedArcade = 0;

  int languageSelectedX = 0;
  int languageSelectedY = 0;
  private int playSubmenuSize;

  /** Menu key handling. */
  void keyPressed_Menu(int keyCode)
  {
    updateKeys(keyCode);

    switch (mode)
    {
      case 2:
        if (key_fn1)
        {
          sounds.musicOn = true;
          sounds.musicVol = 75;

          // Activate game sounds
          sounds.soundsOn = true;
          if (sounds.soundsVol <= 0)
            sounds.soundsVol = 50;
        }
        if (key_fn2)
        {
          // Turn sounds off
          sounds.musicOn = false;
          sounds.musicVol = 0;
          sounds.soundsOn = false;
          sounds.soundsVol = 0;
        }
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
              case 0: // Arcade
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
              case 1: // Story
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
              case 2: // Help center
                hintLeft = 0;
                X.texts.loadTextFromRes("TR0", sbTexts);
                menuState = 2;
                menuAnimOffs = iarrElasticMovement.length - 1;
                menuNextMode = 5;
                break;

              case 3: // Reset game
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
        // Help pages
        if (key_down)
          txt.scrollTextDown();
        else
          if (key_up)
            txt.scrollTextUp();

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
        if (key_fn2)
        {
          menuState = 2;
          menuAnimOffs = iarrElasticMovement.length - 1;
          selectedMenuItem = 0;
          menuNextMode = 38;
        }
        break;

      case 7:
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
            menuConfirmationCode = level.bArcadeMode ? 1 : 0;
            menuModeConf = mode;
            X.texts.loadTextFromRes("CNF1", sbTexts);
            startCloseAnimation(5);
            return;
          }
          if (selectedMenuItem == iMapItem && key_fire)
          {// IF map option selected go back on it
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
        if (key_up || key_down)
        {
          if (selectedMenuItem == 0)
            selectedMenuItem = 1;
          else
            selectedMenuItem = 0;
        }
        if (key_fire)
        {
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
        if (key_fn2)
        {
          selectedMenuItem = 3;
          menuState = 2;
          menuAnimOffs = iarrElasticMovement.length - 1;
          menuNextMode = 37;
        }
        break;

      case 33:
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
          iSelectedArcade = selectedMenuItem;
          iNextMode = 16;
          if (iSelectedArcade == 0)
            iNextMode = State.canLoadGame("ARCADE") ? 28 : 16;
          callMode(iNextMode);
        }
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
          {// Help
            if (level == null)
              level = new Level();
            hintLeft = 0;
            hintWidth = GameDef._WIDTH - 2 * (((Layer) Resources.sprBtnMenu).getWidth() + hintLeft);
            X.texts.loadTextFromRes("TR0", sbTexts);
            txt.prepareText(sbTexts.toString(),
                            iAchievementsWidth - 2 * ((Layer) Resources.sprBtnMenu).getWidth(), 100, 0);
            hintTop = (GameDef._HEIGHT - (hintHeight + 2 * ((Layer) Resources.sprBtnMenu).getHeight())) / 2;
            menuState = 2;
            menuAnimOffs = iarrElasticMovement.length - 1;
            menuNextMode = 5;
          }
          else if (selectedMenuItem == 3)
          {
            menuState = 2;
            menuAnimOffs = iarrElasticMovement.length - 1;
            menuNextMode = 10;
          }
        }
        break;

      case 41:
        mode = 36;
        modeDelay = 2000;
        break;

      default:
        break;
    }
  }
}
