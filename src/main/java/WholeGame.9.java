import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

class WholeGame extends GameCanvas implements Runnable, ScorePostingRendererInterface, CommandListener
{
	Thread mainThread;
	static Level level=null;
	static Sounds sounds;
	static Txt txt;
	static int mode;

	Vector vecStatsLeft;
	Vector vecStatsRight;
	
	int selectedMenuItem;
	int prevSelectedMenuItem;
	int selectedOptionsMenuItem;
	private Vector menuItemsMain=null;
	private Vector menuItemsProfile=null;
	private Vector playSubmenuItems=null;
	private int menuItemsMainSize;
	private int menuItemsProfileSize;

	private int iMenuArcadeSelect=3;
	int menuRectHeight=0;
	int menuXPos=0;
	int menuWidth=0;
	int menuAnimOffs=0;
	int menuState=1;
	int menuBounce=0;
	final int[] iarrElasticMovement={
		-20,-10,0,10,20,30,40,50,60,70,80,90,100
	};
		
	static BmpFont fontGraphic=null;

	static int HEIGHT_REAL;
	static boolean WRONG_SIZE=false;
	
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
		playSubmenuItems=new Vector();
		playSubmenuItems.addElement(X.texts.getHashedString("STORY_MODE"));
		playSubmenuItems.addElement(X.texts.getHashedString("ARCADE_MODE"));
		playSubmenuItems.addElement(X.texts.getHashedString("ACHIEVEMENTS"));
		playSubmenuItems.addElement(X.texts.getHashedString("HIGHSCORE"));
		playSubmenuSize=playSubmenuItems.size();
	}
	/*****************************************************************************************/
	public void	createMenuItems(){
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
		State.defaultSettings();
	
		mode = 25;

		mainThread = new Thread( this );
		mainThread.start();
	}
	/*****************************************************************************************/
	final void destroyLevel(){
		if(level!=null){
			level.destroy();
			level=null;
		}
		Common.garbageCollect();

	}
	/*****************************************************************************************/
	final void setSquidAsShooter(){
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
	static int iLastScrollX=0;
	/******************************************************/
	final void paintSelectArcade( Graphics g )
	{ 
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
		paintMenuBackground (g);

		Sprite spr=Resources.sprBtnMenu;
		Sprite spr2=Resources.sprPlayButton;
		int len=playSubmenuSize;
		int ko=0;
		int xpos=menuXPos;
		int ypos=(GameDef._HEIGHT-(len*(menuRectHeight+5))>>1)+ko;

		for(int i=0;i<len;i++){
			if(i==selectedMenuItem){
				paintMenuRect(g,xpos,ypos-((Layer)Resources.sprBtnMenu).getHeight()/3,spr2,playSubmenuItems.elementAt(i).toString(),i,5);
			}
			else{
				paintMenuRect(g,xpos,ypos-((Layer)Resources.sprBtnMenu).getHeight()/3,spr,playSubmenuItems.elementAt(i).toString(),i,5);
			}
			ypos+=menuRectHeight+5;
		}
		paintRightButton(g,2);
	}
	/******************************************************/
	void paintOptionsRect(Graphics g,int xpos,int ypos,Sprite spr,String str1,String str2,int idx,int iColor){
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

		int left=menuXPos+((Layer)Resources.sprBtnMenu).getWidth();
		iTextPosY = Resources.iButtonH - fontGraphic.iHeight >> 1;
		Texts.drawLeftString(str1,ypos+iTextPosY,g,this,0);
		Texts.drawRightString(str2,ypos+iTextPosY,g,this,0);

	}			
	/******************************************************/
	void paintSoundSetup( Graphics g )
	{ 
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
	static final int MI_STORY_MODE=0;
	static final int MI_ARCADE_MODE=1;
	static final int MI_PROFILE=2;
	static final int MI_HIGHSCORE=3;
	private int playSubmenuSize;
	static final int MI_PLAY_MODE=0;
	static final int MI_INSTRUCTIONS=1;
	static final int MI_OPTIONS=2;
	static final int MI_ABOUT=3;

	/******************************************************/
	void paintOptions( Graphics g ){ 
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



	public static int[] iMenuElastic=new int[10];
	public static int iItmNb=0;
	public static int iTriger=1;
	public static int iHidingPos=0;
	public static boolean bMenuAnimation=false;
	public static int iTextPosY=0;
	/**
	 * animacia otvarania
	 * @param iNbOfItems
	 */
	public static void startOpenAnimation(int iNbOfItems){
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

	int textWidth=0;
	int textHeight=0;
	String kokot;
	int actualFontH;
	int hintHightTotal;

}
