import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

class WholeGame extends GameCanvas implements Runnable, ScorePostingRendererInterface, CommandListener
{

 Thread mainThread;					// The thread for the game loop

 static Level		level=null;
 static Particles	particles=null;

 static ScorePosting scorePosting = null;

 static Sounds				sounds=null;

 static int mode;
 static int modeDelay;

 static final StringBuffer 		stringBuffer = new StringBuffer();
 // score labels
 int[] scoreLabelX   = new int[5]; 
 int[] scoreLabelY   = new int[5];
 int[] scoreLabelTim = new int[5];
 String [] scoreLabelStr=new String[5];
 boolean [] scoreLabelPos=new boolean[5];
 int iActiveScoreLabels=0;
 
 // congrat labels
 
 static int TIME_CONGRAT_LABEL=40;
 
 int[] congratLabelX   = new int[1]; 
 int[] congratLabelY   = new int[1];
 int[] congratLabelTim = new int[1];
 Sprite [] congratLabelSpr   = new Sprite[1];

 // achievement temporary screen
 int iAchievementDelay=0;
 
 int buttonRectHeight=0;
 int menuAnimOffs=0;
 int menuState=1;
 int menuNextMode=0;

 int menuConfirmationCode;

 final int[] iarrElasticMovement={-20, -10, 0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};  

 static boolean bPointerDragging=false;
 static int iDraggingX=0;

 static BmpFont fontGraphic=null;

 int iLogoXScan = 0;

 static boolean WRONG_SIZE=false;

 /** Value of pressed DPad-key */
 static int gameKey = 9999;

 /* bit flags of the currently held directions and fire */
 static int keyStates = 0;
 static int lastKeyStates = 0;

  /** <code>true</code> when a key is currently pressed; <code>false</code> otherwise */
 static boolean keyDown = false;

  /** The key code of the currently pressed key */
 static int actualKeyCode = 0;

 static int KEY_FN1=-7;
 static int KEY_FN2=-6;
 
  /** true when screen is touched//pressed */
 static boolean bScreenTouched = false; 

 static int ypos = 0;

 static int iLastScrollX = 0;

 static int iSelectedArcade = 0;

 final void onConfirmation()
 {
  if (menuConfirmationCode == 0)
  {
   menuState=2;
   menuAnimOffs=iarrElasticMovement.length-1;
   menuNextMode=14;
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
  if (menuConfirmationCode == 5) // forward into main menu from story selection
  {
   menuState=2;
   menuAnimOffs=iarrElasticMovement.length-1;
   menuNextMode=3;
   sounds.playMusic_MainMenu();
  }
  else
  if (menuConfirmationCode == 4) // delete save and reset all story and arcade score
  {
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
   createScorePosting();
   scorePosting.resetTables();      
   menuState=2;
   menuAnimOffs=iarrElasticMovement.length-1;
   menuNextMode=3;
  }
  else
  if (menuConfirmationCode == 6)
  {
   sounds.stopMusic();
   X.quitApp();
  }
 }

 final void createScorePosting()
 {
  int lineHeight = Texts.iFontHeight+2;
  int buttonHeight = lineHeight+2;
  
  int left = ((Layer)Resources.sprTopBar).getHeight() / 2;
  int top = lineHeight+2+(((Layer)Resources.sprPlayButton).getHeight()>>2);

  int scorePostingHeight=((GameDef._HEIGHT-buttonRectHeight-top-4)/Texts.iFontHeight)*Texts.iFontHeight;
  
  scorePosting = new ScorePosting(GameDef.GAME_NAME, this, Texts.font, KEY_FN1, KEY_FN2, 3, 
   left, top, GameDef._WIDTH-2*left, scorePostingHeight);         	

  int dspy=10;
  scorePosting.editNameTextY += dspy;
  scorePosting.editNameBoxY  += dspy; 
  scorePosting.setPassTextY(scorePosting.editNameBoxY+(getBorderEditSize()<<1)+Texts.font.getHeight());
    
 }

 int iHeaderPosY=0;
 public void paintScoreBackground(Graphics g, ScorePosting canvas) 
 {
  paintMenuBackground(g);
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
   int top = lineHeight+(((Layer)Resources.sprPlayButton).getHeight()>>2);
            g.setColor(0xE8E4D2);
             int w=((Layer)Resources.sprTopBar).getHeight() / 2;
      //draw top bar
      g.setColor(0xFFFFFF);
      iHeaderPosY = fontGraphic.iHeight;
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
  

 	Texts.setFontSize(GameDef.FONT_MENU);
  scorePosting.font = Texts.font;
 }

 
 public void paintBorderEdit(Graphics g, int x, int y, int width, int height, ScorePosting canvas) 
 {
           g.setColor(15653834);
            g.fillRect(x+2,y+2, width-3, height-3);
            g.setColor(5261894);
            g.drawRect(x+1, y+1, width-2, height-2); 
            g.setColor(0xFFFFFF);                    
 }
 
 public void paintLeftButton(Graphics g, String label, ScorePosting canvas) 
 {
  // set maximum clip to enable button painting on the left border
  g.setClip(0,0,GameDef._WIDTH,GameDef._HEIGHT);
  paintLeftButton(g, 2);     
 	Texts.setFontSize(GameDef.FONT_MENU);  
 }
 
 public void paintRightButton(Graphics g, String label, ScorePosting canvas) 
 {
  if (label.length()>0)
  {
   paintRightButton(g, 1);
 	 Texts.setFontSize(GameDef.FONT_MENU);  
  }
 }
 
 public boolean canPaintTable() 
 {
  return menuState==0;
 }
 
 public void paintBorderScoreItem(Graphics g, int x, int y, int width, int height, int pos, boolean isLocal, boolean active, ScorePosting canvas) 
 {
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
  switch (stringId)
  {
   case 0: 
    return X.texts.getHashedString("SC_ENTERNAME");
   case 1: 
    return X.texts.getHashedString("SC_ENTERPASS");
   case 2: 
    return X.texts.getHashedString("SC_OK");
   case 3: 
    return X.texts.getHashedString("SC_CLEAR");
   case 4: 
    return X.texts.getHashedString("SC_SEND");
   case 5: 
    return X.texts.getHashedString("SC_ENTER_PASS_FOR_USERNAME");
   case 6: 
    return X.texts.getHashedString("SC_VERIFYING_USER_PASS");
   case 7: 
    return X.texts.getHashedString("SC_CANNOT_CONNECT_TO_SRV");
   case 8: 
    return X.texts.getHashedString("SC_WRONG_PASSWORD");
   case 9: 
    return X.texts.getHashedString("SC_SENDING_SCORE");
   case 10: 
    return X.texts.getHashedString("BACK");
   case 11: 
    return X.texts.getHashedString("SC_SYNCHRONIZE");
   case 12: 
    return X.texts.getHashedString("SC_SYNCHRONIZING");
   case 13: 
    return X.texts.getHashedString("BUY_GAME_TEXT");
   
  }
  return null;
 }
 
 public void  hideScorePosting()
 {
  menuState=2;
  menuAnimOffs=iarrElasticMovement.length-1;
  menuNextMode=38;
 }

  static final int GetRValue(int color){
return ((byte)(char)(color >> 16));
}

static final int GetGValue(int color)
 {
  return ((byte)(char)(color >> 8));
 }

static final int GetBValue(int color)
 {
  return ((byte)(char)(color >> 0));
 }

 public void repaintEx()
 {
  repaint();
 }
 
 final void resetScoreLabels()
 {
  Arrays.resetIntsArray(scoreLabelX);
  iActiveScoreLabels=0;
 }
 
 final void createScoreLabel(int xpos,int ypos,int mul,int scorebase)
 {
	int i = scoreLabelX.length - 1;
	for (; i >= 0; --i) {
		if (scoreLabelX[i] != -1979)
			continue; // occupied - go on searching

		scoreLabelX[i] = xpos;
		scoreLabelY[i] = ypos << 2;
		scoreLabelTim[i] = 30;
		scoreLabelPos[i] = true;

		stringBuffer.setLength(0);
		stringBuffer.append(mul);
		stringBuffer.append("x");
		stringBuffer.append(scorebase);
		scoreLabelStr[i] = stringBuffer.toString();
                correctScoreLabelPos(i);
		++iActiveScoreLabels;

		break;
	}
 }

 final void createScoreLabel(int xpos,int ypos,int score)
 {
	 int i = scoreLabelX.length - 1;
	 for (; i >= 0; --i) {
		if (scoreLabelX[i] != -1979)
			continue; // occupied - go on searching

		scoreLabelX[i] = xpos;
		scoreLabelY[i] = ypos << 2;
		scoreLabelTim[i] = 30;
		scoreLabelPos[i] = (score >= 0);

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
		if (scoreLabelX[i] != -1979)
			continue; // occupied - go on searching

		scoreLabelX[i] = xpos;
		scoreLabelY[i] = ypos << 2;
		scoreLabelTim[i] = 30;
		scoreLabelPos[i] = true;

		stringBuffer.setLength(0);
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
  int iLetterW=(scoreLabelPos[idx]?Resources.imgNumbersYellow.getWidth(): Resources.imgNumbersRed.getWidth())/11;
  int iWidth=stringBuffer.length()*iLetterW;
  int iLeft=GameDef._WIDTH-3;
  if ((iWidth+scoreLabelX[idx])>iLeft)
  {
   scoreLabelX[idx]=iLeft-iWidth;
  }   
 }
 
 
 final void paintScoreLabels(Graphics g)
 {
  Texts.NUMBERS="1234567890x";
  int i=scoreLabelX.length-1;
  for (;i>=0;i--)
  {
   if (scoreLabelX[i]==-1979)
   continue;

   int xpos=scoreLabelX[i];
   int ypos=scoreLabelY[i];
        
   Texts.drawNumbers(g,(scoreLabelPos[i]?Resources.imgNumbersYellow: Resources.imgNumbersRed),scoreLabelStr[i],xpos,(ypos>>2));
   
   scoreLabelY[i]-=2;
   scoreLabelTim[i]--;
   if (scoreLabelTim[i]<=0)
   {
    scoreLabelX[i]=-1979; // not occupied
    iActiveScoreLabels--;
   }
  }
 }
 
 final void resetCongratLabels()
 {
  Arrays.resetIntsArray(congratLabelX);
 }

 
 final void createCongratLabel(int xpos,int ypos,Sprite spr)
 {
  resetCongratLabels();
  xpos=(GameDef._WIDTH-spr.getRawFrameCount()*((Layer)spr).getWidth())/2;
  ypos=(GameDef._HEIGHT-((Layer)spr).getHeight())/2;
  int i=congratLabelX.length-1;
  for (;i>=0;i--)
  {
   if (congratLabelX[i]!=-1979)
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
   if (congratLabelX[i]==-1979)
   continue;

   int xpos=congratLabelX[i];
   int ypos=congratLabelY[i];

   Sprite spr=congratLabelSpr[i];
   int len=spr.getRawFrameCount();
   int step=GameDef.barValue(1,7,360);
   int angle=GameDef.barValue(congratLabelTim[i],TIME_CONGRAT_LABEL,360);

   // each frame is one letter, drawn side by side on a sine wave
   for (int ii=0;ii<len;ii++)
   {
    spr.setFrame(ii);
    ((Layer)spr).setPosition(xpos,ypos+Common.SIN(angle)/80);
    spr.paint(g);
    xpos+=((Layer)spr).getWidth();
    angle+=step;
   }

   congratLabelTim[i]--;
   if (congratLabelTim[i]<=0)
   congratLabelX[i]=-1979; // not occupied
  }
 }

  int selectAngle=0;

  static final int NB_FISHES = 10;

  int scoreN = 0;
  int pocitadlo = 0;
  int postupnost = 4;
  boolean isFeature = false;
  boolean isBonus = false;
  int textPossitionY = 0;
 
 /** Maps the pressed key onto keyStates and forwards it to the menu and the game */
 protected void keyPressed(int keyCode) {
  keyDown = true;
  actualKeyCode = keyCode;
                
  gameKey = 9999;
  if (!IS_FN1(actualKeyCode) && !IS_FN2(actualKeyCode))
  {
   int kc = actualKeyCode;
   gameKey = getGameAction(kc);
  }

  if (keyCode == 56 || gameKey == 6)
  {
   keyStates |= 0x40;
  }
  else
  if (keyCode == 50 || gameKey == 1)
  {
   keyStates |= 2;
  }
  else
  if (keyCode == 52 || gameKey == 2)
  {
   keyStates |= 4;
   keyStates &= ~0x20;
  }
  else
  if (keyCode == 54 || gameKey == 5)
  {
   keyStates |= 0x20;
   keyStates &= ~4;
  }
  else
  if (keyCode == 53 || gameKey == 8)
  {
   keyStates |= 0x100;
  }

  keyPressed_Menu(actualKeyCode);
  keyPressed_Game(actualKeyCode);
                
  bScreenTouched = false;
                
 }

 /** Clears the released key from keyStates and forwards it to the menu */
 protected void keyReleased(int keyCode) {
  gameKey = 9999;
  lastKeyStates = keyStates;
  if (!IS_FN1(keyCode) && !IS_FN2(keyCode))
  {
   gameKey = getGameAction(keyCode);
  }

  // diagonal keys clear both of their directions
  if (keyCode == 57)
  {
   keyStates &= ~0x60;
   keyDown = false;
  }
  else
  if (keyCode == 51)
  {
   keyStates &= ~0x22;
   keyDown = false;
  }
  else
  if (keyCode == 55)
  {
   keyStates &= ~0x44;
   keyDown = false;
  }
  else
  if (keyCode == 49)
  {
   keyStates &= ~6;
   keyDown = false;
  }
  else
  if (keyCode == 56 || gameKey == 6)
  {
   keyStates &= ~0x40;
   keyDown = false;
  }
  else
  if (keyCode == 50 || gameKey == 1)
  {
   keyStates &= ~2;
   keyDown = false;
  }
  else
  if (keyCode == 52 || gameKey == 2)
  {
   keyStates &= ~4;
   keyDown = false;
  }
  else
  if (keyCode == 54 || gameKey == 5)
  {
   keyStates &= ~0x20;
   keyDown = false;
  }
  else
  if (keyCode == 53 || gameKey == 8)
  {
   keyStates &= ~0x100;
   keyDown = false;
  }
  else
  {
   keyDown = false;
  }

  keyReleased_Menu(actualKeyCode);
  bScreenTouched = false;
 }

  private static int iDesignatedFps=40;

  private static int iDesignatedTime=1000/iDesignatedFps;


   private static long lStartTime=0, lRunTime=0;
  private static long iDiff;
	
  public static int iFpsPrint = 0;
  public static int iCnt = 0;
  public static int iWait;
  public static long iTime;
    
  /**
   * Main game loop: while this canvas is shown, sleeps to keep the designated
   * frame time and then updates the game with the measured frame time.
   */
  public void run() 
  {
  	 Thread t = Thread.currentThread();
   while (this.mainThread==t) 
   {	
	  if (Display.getDisplay (X.singleton).getCurrent() != this)
		continue;

	  lRunTime=NOW()-lStartTime;
	  lStartTime=NOW();
	
	  // difference between the designated frame time and the last frame time
	  iDiff = iDesignatedTime - lRunTime;
	
	  iTime += iDiff;
       
		if (iTime < 0)
        {
		   iTime = 0;
        }
     
		try {
		     Thread.sleep(iTime);
        }
   		catch (Throwable t2) {
	    }

		// update the game regardless of the sleep time
	    int iRunTimeInt = (int)lRunTime;
	   update(iRunTimeInt);
	  Thread.yield ( );        
    }	
  }

  public int iFishGenerate=0;
  public boolean bGenerateFishes=false;
  public boolean bLeftOrRight=false;
  int iActualPosX,iActualPosY;
 public void update(int delta)
{
   	if (WRONG_SIZE) return;
        
  switch  (mode)
  {
   case 1:
    if (iLogoXScan>=Resources.iBackgroundW)
    {
     if (modeDelay>0) modeDelay-=30;
     else mode=2;
    }
    Resources.updateParalax();
    repaintEx();
   return;
   case 11:
    level.updateScroll();
    repaint();
   return;
   case 18:
   case 20:
   {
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
     int px=level.player.perlBaseXPx-((Common.COS(level.player.playerAngle) * ((level.player.playerPointer+1) * 12)) >>8);
     if ((px<=WholeGame.iDraggingX+2) && (px>=WholeGame.iDraggingX-2))
     {
      WholeGame.bPointerDragging=false;
      pointerReleased(0,0);
     }
    }
    
    level.update();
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
    Resources.updateParalax();
    repaintEx();
   return;
   case 37:
   case 38:
    repaint();
   return;
   case 41: //language screen
   {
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
 repaint();
}
}
