import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

class WholeGame extends GameCanvas implements Runnable, ScorePostingRendererInterface, CommandListener {
    //=============================================================================================
    // Module:      [ WholeGame ]                                                                    
    // Description: Main class of the Game!
    //=============================================================================================

	static Level	   level = null;           // Game Level

	static int         mode;                   // Mainloop inner mode
	static final StringBuffer sbTexts = new StringBuffer();

	int                iAchievementCntX;       // Trophies per row
	int                iAchievementCntY;       // Rows of trophies
	int                iAchievementsWidth;     // Width of the trophies panel

    int                menuTextHeight = 0;     // Height of menu text
	int                buttonTextHeight = 0;   // Height of button text
	int                menuRectHeight = 0;     // Height of menu rect panel
	int                buttonRectHeight = 0;   // Height of button rect panel
	int                menuXPos = 0;           // X pos of menu
	int                menuWidth = 0;          // Width of the rect panel
    int                menuTextDspy = 0;       // Height position of menu text
	int                buttonTextDspy = 0;     // Height position of button text
	int                menuAnimOffs = 0;       // Animation offset of menu
	int                menuState = 1;          // State of menu - enter / exit
	int                menuBounce = 0;         // Bounce offset of menu
    final int[]  iarrElasticMovement =				   { -20, -10, 0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 };
    
    static BmpFont     fontGraphic = null;       // Graphic font
    int iActualPosX, iActualPosY;
    // Arc Points Selection
    int selectAngle = 0;
    // Define menu bar vars
    public static int[] iMenuElastic = new int[10];
    public static int iItmNb = 0;
    public static int iTriger = 1;
    public static boolean bMenuAnimation = false;
    public static int iTextPosY = 0;

	static int             ypos=0;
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
    //------------------------------------------------------------------------------------------
    // Language selection screen
	//------------------------------------------------------------------------------------------
    // Choose language
    int languageSelectedX = 0;
    int languageSelectedY = 0;
    int iSpaceW = 10;
    int iSpaceH = 10;

    public void paintLangSelection(Graphics g) {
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
         int iMidX = iStartPosX + (Resources.iLangW >> 1) - iDiffXY + languageSelectedX * (GameDef._WIDTH / 3);
         int iMidY = iStartPosY + (Resources.iLangH >> 1) - iDiffXY + languageSelectedY * (GameDef._HEIGHT / 3);
         //Point in angle selection
         selectAngle += 5;
         if(selectAngle >= 360) {
            selectAngle = 0;
         }
        
         for(int i = 0; i < 3; ++i) {
            xx = iMidX + getArcX(selectAngle + i * 15, flagRadius) + (Resources.sprBubblesWidth >> 1);
            yy = iMidY + getArcY(selectAngle + i * 15, flagRadius) + (Resources.sprBubblesHeight >> 1);
			Resources.sprBubbles.setFrame(i);
			Resources.sprBubbles.setPosition(xx, yy);
			Resources.sprBubbles.paint(g);
         }
	}
    
    public int getArcX(int angle, int r) {
		return COS(angle) * r >> 6;
    }

    public int getArcY(int angle, int r) {
		return SIN(angle) * r >> 6;
    }
    
    static int SIN(long angle) {
		angle %= 360;
		if (angle < 0) {
			angle = 360 + angle;
		}
		return Common.SIN_TABLE[(int) angle];
    }
    
    static int COS(long angle) {
		angle += 90;
		return SIN(angle);
    }
    
    void checkTutorial(int iLvl) {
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

		if(Level.unlockedFigures[2] == 0)
			return;
		if(++iHorseFrame > 29)
			iHorseFrame = 0;
        int dacoX1 = 0;
        int dacoX2 = 0;
        int dacoY = 0;
        dacoX1 = 28;
        dacoX2 = 25;
        if(level.perls.getChainCntInt() < 10)
             Texts.drawChain(g, level.perls.getChainCnt(), ((Resources.sprDolnyBar.getWidth() * 2) / 3 - Resources.iYellowFontW / 4 + 5) + dacoX1, GameDef._HEIGHT - ((Resources.sprDolnyBar.getHeight() * 2) / 3) + dacoY);
        else
             Texts.drawChain(g, level.perls.getChainCnt(), ((Resources.sprDolnyBar.getWidth() * 2) / 3 - (Resources.iYellowFontW / 4 + 5) + ((Resources.iYellowFontW / 22 + 4) / 2)) + dacoX2, GameDef._HEIGHT - ((Resources.sprDolnyBar.getHeight() * 2) / 3) + dacoY);
	}

	final void calculateMenuVars(Graphics g) {
        if(menuTextHeight == 0) {
            Texts.setFontSize(GameDef.FONT_MENU);
            menuTextHeight = Texts.iFontHeight;
            menuRectHeight = menuTextHeight + Resources.sprBtnMenu.getHeight();
            if (menuRectHeight <= Resources.sprBtnMenu.getHeight())
               menuRectHeight = Resources.sprBtnMenu.getHeight();
            menuXPos = GameDef._WIDTH / 8;
            menuWidth = GameDef._WIDTH - 2 * menuXPos;
            menuTextDspy = menuRectHeight - ((menuRectHeight - fontGraphic.iHeight) >> 1);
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

	final void paintGuiTable(Graphics g, int x, int y, int w, int h, int iColor)  {
		Sprite spr = Resources.sprWindow;
		int sw = spr.getWidth();
		int sh = spr.getHeight();
		
		int xc = GameDef._WIDTH + x - sw;
		int yc = GameDef._HEIGHT - y - sh;
		int modx = xc - sw;
		int mody = yc - sh;
		
		g.setClip(x + sw - 3, y, w - 2 * sw + 7, h);
		for (int i = 1; i <= modx / sw + 1; ++i) {
			for (int j = 1; j <= mody / sh + 1; ++j) {
				spr.setFrame(4);
				spr.setPosition(x + sw * i, y + sw * j);
				spr.paint(g);
			}
		}
		
		for (int xx = x + sw; xx <= x + w - sw; xx += sw) {

			spr.setFrame(1);
			spr.setPosition(xx, y);
			spr.paint(g);
			spr.setFrame(7);
			spr.setPosition(xx, y + h - sh);
			spr.paint(g);
		}
		
		g.setClip(x, y + sh, w, h - 2 * sh);		
		for (int yy = y + sh; yy <= y + h - sh; yy += sh) {

			spr.setFrame(3);
			spr.setPosition(x, yy);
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
	}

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
	
	final void paintGuiRect(Graphics g, int x, int y, int w, int h)  {
		Sprite spr = Resources.sprMaleInfo;
		int sw = spr.getWidth();
		spr.getHeight();
		
		g.setClip(x + sw - Resources.sprDolnyBar.getHeight()/12, y, w - 2 * sw + Resources.sprLabelBrilliant.getHeight()/3, h);
	}
	
	final void paintGuiRect(Graphics g, Sprite spr, int x, int y, int w, int h, int iColor)  {
		int sw = spr.getWidth();
		int sh = spr.getHeight();
	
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

	final void updateMenuBounce() {
	  if(menuBounce < 20)
	     menuBounce++;
	  else
	     menuBounce = -20;
	}

}
