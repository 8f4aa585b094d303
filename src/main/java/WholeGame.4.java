import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

class WholeGame extends GameCanvas implements Runnable, ScorePostingRendererInterface, CommandListener
{
	static Level			level			 		= null;
	static Particles		particles	 			= null;
	static ScorePosting 	scorePosting	 		= null;
	static Txt 				txt				 		= null;

	// current game state
	static int 	mode;
	static long		lRunCounter=0;
	
	//	hint text paging
	int hintLinesOnPage;
	int hintLeft;
	int hintHeight;
	int hintPage;
	int hintPages;
		
	int horseState;
	
	private boolean skiped = false;
	
	/** Shared StringBuffer, to avoid creating new objects... */
	final static StringBuffer stringBuffer=new StringBuffer();
	/** Indicates whether paint operation has been completed or not */
	static boolean bPaintComplete		= true;
	static boolean bLoadingData			= false;
	int iLoadingOffs=0;
	
	int menuAnimOffs=0;
	int menuState=1;

	final int[] iarrElasticMovement=	{-20,-10,0,10,20,30,40,50,60,70,80,90,100};
	
	int iLogoXScan=0;

	static int HEIGHT_REAL;
	static boolean WRONG_SIZE=false;
	
	int[] iaRadiusTrophies	= new int[12];
	int iEndingScore;
	
	static boolean key_fire;
	static int selectedLang;

	int scoreN = 0;
	int pocitadlo = 0;
	boolean isFeature = false;
	boolean isBonus = false;
	int textPossitionY = 0;

	private boolean napocitane = false;
	private boolean vykreslene = false;
	private int pocitadlo2 = 0;
	int pomdsp = 0;
	int actualFontH;

	int textWidth = 0;
	int textHeight = 0;
	
	public void paint( Graphics g)
	{
		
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
			if( h>HEIGHT_REAL)
				HEIGHT_REAL=h;
		}
	
		if( mode == 25)
		{
			g.setColor( 0);
			g.fillRect( 0, 0, GameDef._WIDTH, GameDef._HEIGHT);
		}
			
		// do we still need to load?
		if( bLoadingData)
		{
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
					g.setClip( iLeft - 5, iTop, iLogoXScan + 10, GameDef._HEIGHT);
					// wave the logo line by line
					for( int i = 0; i < Resources.imgBackground.getHeight(); i++)
					{
						g.drawRegion( Resources.imgBackground, 0, i, Resources.imgBackground.getWidth(), 1, 0,
								iLeft + GameDef.barValue( Common.SIN( i * 2 + 4L * lRunCounter), 255, 3), iTop + i, Graphics.TOP | Graphics.LEFT);
					}
					g.setClip( 0, 0, GameDef._WIDTH, GameDef._HEIGHT);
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
		  int h = (int) Resources.sprWindow.getHeight();

		  paintX = 0;
		  if( menuState != 0)
		  {
			  paintX = GameDef._WIDTH - hintLeft - GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, GameDef._WIDTH - hintLeft);
		  }

		  g.setColor( 0xE8E4D2);
		  
		  if (isFeature) {
			  paintGuiTable( g, paintX+ Resources.iWindowW/4, GameDef._HEIGHT - textHeight -  ((Layer)Resources.sprPerls).getHeight()*5, textWidth + Resources.iWindowW/2, textHeight + ((Layer)Resources.sprPerls).getHeight()*5, 5);
		  } else {
			  if (txt.availableTextOnPage + Resources.iWindowH < (Resources.iWindowH*3)/2) 
			  {
				  paintGuiTable( g, paintX+ Resources.iWindowW/4, textPossitionY - (Resources.iWindowH*3)/4, textWidth + Resources.iWindowW/2, Resources.iWindowH*3/2 + txt.availableTextOnPage, 5);
			  } else {
				  paintGuiTable( g, paintX+ Resources.iWindowW/4, textPossitionY - (Resources.iWindowH)/2, textWidth + Resources.iWindowW/2, Resources.iWindowH + txt.availableTextOnPage, 5);
			  }
		  }
		  
		  String featureText = X.texts.getHashedString("NEW_FEATURE");
		 if (level.getActualLevelCount() == 1) {
			  Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  ((Layer)Resources.sprPerls).getHeight()*4, g, 0);
			  ((Layer)Resources.sprChange).setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprChangeWidth/2), GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
			  Resources.sprChange.setFrame(0);
			  Resources.sprChange.paint(g);
			  if (Perls.iElectricFrame < 20) {
    			  ((Layer)Resources.sprPerls).setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2)-Resources.sprPerlsWidth*2, GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
    			  Resources.sprPerls.setFrame(0);
    			  Resources.sprPerls.paint(g);
    			  ((Layer)Resources.sprPerls).setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2)+Resources.sprPerlsWidth*2, GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
    			  Resources.sprPerls.setFrame(1);
    			  Resources.sprPerls.paint(g);
			  } else {
    			  ((Layer)Resources.sprPerls).setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2)-Resources.sprPerlsWidth*2, GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
    			  Resources.sprPerls.setFrame(1);
    			  Resources.sprPerls.paint(g);
    			  ((Layer)Resources.sprPerls).setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2)+Resources.sprPerlsWidth*2, GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
    			  Resources.sprPerls.setFrame(0);
    			  Resources.sprPerls.paint(g);
			  }
		 } else if (level.getActualLevelCount() == 3) {
			  Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  ((Layer)Resources.sprPerls).getHeight()*4, g, 0);
			  ((Layer)Resources.sprPerls).setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2), GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
			  Resources.sprPerls.setFrame(9);
			  Resources.sprPerls.paint(g);
		 } else if (level.getActualLevelCount() == 5) {
			 Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  ((Layer)Resources.sprPerls).getHeight()*4, g, 0);
			 ((Layer)Resources.sprPerls).setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2), GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
			 Resources.sprPerls.setFrame(11);
			 Resources.sprPerls.paint(g);
		} else if (level.getActualLevelCount() == 10) {
			int x_pos = paintX+GameDef._WIDTH/2 - Resources.sprPerlsWidth/2;
			int y_pos = GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2;
			Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  ((Layer)Resources.sprPerls).getHeight()*4, g, 0);
			((Layer)Resources.sprPerls).setPosition(x_pos, y_pos);
			Resources.sprPerls.setFrame(0);
			Resources.sprPerls.paint(g);
			((Layer)Resources.sprPtr).setPosition(x_pos, y_pos);
			Resources.sprPtr.setFrame(0);
			Resources.sprPtr.paint(g);
		} else if (level.getActualLevelCount() == 12) {
			g.setClip( 0, 0,  GameDef._WIDTH, GameDef._HEIGHT);
			int x_pos = paintX+GameDef._WIDTH/2 - Resources.sprPerlsWidth/2;
			int y_pos = GameDef._HEIGHT - textHeight - ((Layer)Resources.sprGlass).getHeight()*2;
			Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  ((Layer)Resources.sprGlass).getHeight()*4, g, 0);
			((Layer)Resources.sprGlass).setPosition(x_pos, y_pos);
			Resources.sprGlass.setFrame(2);
			Resources.sprGlass.paint(g);
		} else if (level.getActualLevelCount() == 15) {
			g.setClip( 0, 0,  GameDef._WIDTH, GameDef._HEIGHT);
			Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  ((Layer)Resources.sprPerls).getHeight()*4, g, 0);
			((Layer)Resources.sprRybka).setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprRybkaWidth/2), GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
			Resources.sprRybka.setFrame(0);
			Resources.sprRybka.paint(g);
		} else if (level.getActualLevelCount() == 20) {
				Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  ((Layer)Resources.sprPerls).getHeight()*4, g, 0);
				((Layer)Resources.sprPerls).setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2), GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
				Resources.sprPerls.setFrame(14);
				Resources.sprPerls.paint(g);
		} else if (level.getActualLevelCount() == 22) {
			Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  ((Layer)Resources.sprPerls).getHeight()*4, g, 0);
			((Layer)Resources.sprPerls).setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2), GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
			Resources.sprPerls.setFrame(0);
			Resources.sprPerls.paint(g);
			((Layer)Resources.sprSwitch).setPosition((paintX+GameDef._WIDTH/2  - (Resources.sprPerlsWidth/2))+ Resources.sprPerlsWidth/6, (GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2)+((Layer)Resources.sprPerls).getHeight()/6);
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
		} else if (level.getActualLevelCount() == 25) {
			Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  ((Layer)Resources.sprPerls).getHeight()*4, g, 0);
			((Layer)Resources.sprFishRed).setPosition(paintX+GameDef._WIDTH/2 - (((Layer)Resources.sprFishRed).getWidth()/2), GameDef._HEIGHT - textHeight - ((Layer)Resources.sprPerls).getHeight()*2);
			Resources.sprFishRed.setFrame(0);
			Resources.sprFishRed.paint(g);
		} else if (level.getActualLevelCount() == 30) {
			Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  ((Layer)Resources.sprPerls).getHeight()*4, g, 0);
			((Layer)Resources.sprPerls).setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2), GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
			Resources.sprPerls.setFrame(15);
			Resources.sprPerls.paint(g);
		} else if (level.getActualLevelCount() == 35) {
			Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  ((Layer)Resources.sprKalenie).getHeight()*4, g, 0);
			((Layer)Resources.sprPerls).setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2), GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth*2);
			Resources.sprPerls.setFrame(3);
			Resources.sprPerls.paint(g);
			((Layer)Resources.sprKalenie).setPosition((paintX+GameDef._WIDTH/2  - (Resources.sprPerlsWidth/2)), (GameDef._HEIGHT - textHeight - ((Layer)Resources.sprKalenie).getHeight()*2));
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
		} else if (level.getActualLevelCount() == 36) {
			Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  ((Layer)Resources.sprClean).getHeight()*4, g, 0);
			((Layer)Resources.sprClean).setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2), GameDef._HEIGHT - textHeight - ((Layer)Resources.sprClean).getHeight()*2);
			Resources.sprClean.setFrame(0);
			Resources.sprClean.paint(g);
		} else if (level.getActualLevelCount() == 40) {
			Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  ((Layer)Resources.sprPiercing).getHeight()*4, g, 0);
			((Layer)Resources.sprPiercing).setPosition(paintX+GameDef._WIDTH/2 - (Resources.sprPerlsWidth/2), GameDef._HEIGHT - textHeight - ((Layer)Resources.sprPiercing).getHeight()*2);
			Resources.sprPiercing.setFrame(1);
			Resources.sprPiercing.paint(g);
		} else if (level.getActualLevelCount() == 42) {
			Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  ((Layer)Resources.sprLightSmall).getHeight()*4, g, 0);
			((Layer)Resources.sprLightSmall).setPosition(paintX+GameDef._WIDTH/2 - (((Layer)Resources.sprLightSmall).getWidth()/2), GameDef._HEIGHT - textHeight - ((Layer)Resources.sprLightSmall).getHeight()*2);
			Resources.sprLightSmall.setFrame(0);
			Resources.sprLightSmall.paint(g);
		} else if (level.getActualLevelCount() == 45) {
			Texts.drawStr(featureText, paintX+GameDef._WIDTH/2 - 	Texts.strWidth(featureText, 0) / 2, GameDef._HEIGHT - textHeight -  ((Layer)Resources.sprMeduza).getHeight()*4, g, 0);
			((Layer)Resources.sprMeduza).setPosition(paintX+GameDef._WIDTH/2 - (((Layer)Resources.sprMeduza).getWidth()*3/4), GameDef._HEIGHT - textHeight - ((Layer)Resources.sprMeduza).getHeight()*2);
			Resources.sprMeduza.setFrame(1);
			Resources.sprMeduza.paint(g);
		} else if (level.getActualLevelCount() == 4  ||
				level.getActualLevelCount() == 9 ||
				level.getActualLevelCount() == 14  ||
				level.getActualLevelCount() == 19 || 
				level.getActualLevelCount() == 24 ||
				level.getActualLevelCount() == 25 ||
				level.getActualLevelCount() == 26 ||
				level.getActualLevelCount() == 27 ||
				level.getActualLevelCount() == 29 ||
				level.getActualLevelCount() == 34 ||
				level.getActualLevelCount() == 39) {
			
			} 	else {
				 isFeature = false;	
				 isBonus = false;
			}

		  g.setClip( 0, 0,  GameDef._WIDTH, GameDef._HEIGHT);
		    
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
		        
		       txt.drawText(g, textPossitionY );
		  }
		
		  updateMenuAnimation(); 
		}
		break;

		case 15:
		case 17:
		{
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
				pocitadlo++;
				// "level completed" caption in the selected language
				if( pocitadlo < 40 && pocitadlo > 10)
				{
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

						pocitadlo--;
						Texts.drawChain( g, stringBuffer.toString(), (GameDef._WIDTH-stringBuffer.toString().length()*(Resources.iYellowFontW/11))/2,
								GameDef._HEIGHT - hintHeight - actualFontH / 2 - Resources.iAwardH - Resources.iYellowFontH * 3 / 2 + pomdsp);
					}
				}

				if( level.player.iScore - scoreN <= 9)
					napocitane = true;
			}
			else
				skiped = true;

			paintLeftButton( g, 0);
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
			int iRadius, iAngle = ((int)(lRunCounter % 90)) * 4;
			int iInc, cnt = 0;

			Sprite spr = Resources.sprTrophies;
			
			for( int i = 0 ; i < iMaxObj; i++)
			{
				if( iaRadiusTrophies[ i] <= 0)
				{
					iAngle += iStep;
					continue;
				}	// if

				iRadius = iaRadiusTrophies[ i];
				if( iRadius > 75)
					iRadius = 75;
				
				paintX = x + ( (Common.COS( iAngle) * iRadius) >> 8);
				int paintY = y + ( Resources.imgEndingRing.getHeight() / 2) + ( (Common.SIN( iAngle) * iRadius) >> 8);

				spr.setPosition( paintX - Resources.sprTrophiesWidth / 2, paintY - Resources.sprTrophiesHeight / 2);
				spr.setFrame( i);
				spr.paint( g);

				iAngle += iStep;
				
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
		
		bPaintComplete = true;
	}
}
