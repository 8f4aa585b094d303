import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

class WholeGame extends GameCanvas implements Runnable, ScorePostingRendererInterface, CommandListener {
	static Level level = null;
	static CFont customFontClass = null;
	static Txt txt = null;
	static int mode;
	Vector hintLines;
	int hintLinesOnPage;
	Vector vecStatsLeft, vecStatsRight;
	int hintLeft, hintWidth, hintHeight;
	int hintPage;
	int selectedMenuItem;
	private Vector menuItemsMain = null;
	private Vector menuItemsProfile = null;
	private int menuItemsMainSize, menuItemsProfileSize;
	static final StringBuffer sbTexts = new StringBuffer();
	int iAchievementIdx;
	int menuRectHeight = 0;
	int menuXPos = 0;
	int menuWidth = 0;
	int menuAnimOffs = 0;
	int menuState = 1;
	int menuBounce = 0;
	final int[] iarrElasticMovement = {-20, -10, 0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};
	static BmpFont fontGraphic = null;
	static int buttonPossition = 0;
	int textPossitionY = 0;

	static int ypos = 0;

	int textWidth = 0;
	int textHeight = 0;

	final void paintSimpleText(Graphics g, Sprite spr) {
		int dsp = 0;
		if (menuState != 0) {
			dsp = GameDef._WIDTH - hintLeft - GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, GameDef._WIDTH - hintLeft);
		}
		g.setColor(0xE8E4D2);
		int iWindowH = Resources.iWindowH * 3;
		if (iWindowH * 3 < hintLines.size() * g.getFont().getHeight()) {
			iWindowH = hintLines.size() * g.getFont().getHeight();
		}
		paintGuiTable(g, (GameDef._WIDTH - (hintWidth + Resources.iWindowW)) / 2 + dsp, (GameDef._HEIGHT - (hintHeight + Resources.iWindowH)) / 2, hintWidth + Resources.iWindowW, hintHeight + Resources.iWindowH, 5);
		g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
		if (menuState == 0) {
			g.setColor(0xffffff);
			int startLine = hintPage * hintLinesOnPage;
			customFontClass.bCentering = true;
			customFontClass.drawLineSeparatedText(hintLines, startLine, (GameDef._WIDTH - hintWidth) / 2, (GameDef._HEIGHT - hintHeight) / 2, hintWidth, hintHeight, g);
			customFontClass.bCentering = false;
		}
	}

	final void paintMainMenu(Graphics g) {
		paintMenuBackground(g);
		g.setColor(0xFF0000);
		Sprite spr = Resources.sprBtnMenu;
		Sprite spr2 = Resources.sprPlayButton;
		int menuGap = 5;
		int menuTop = (GameDef._HEIGHT - menuItemsMainSize * (menuRectHeight + menuGap)) / 2;
	int iColor = 0;
	int xpos = menuXPos;
		for (int i = 0; i < menuItemsMainSize; i++) {
			buttonPossition = i;
	iColor = 0;
	int ypos = menuTop + i * (menuRectHeight + menuGap) - spr.getHeight() / 3;
	ypos += spr.getHeight() / 3;
			if (i == selectedMenuItem) {
				paintMenuRect(g, xpos, ypos, spr2, menuItemsMain.elementAt(i).toString(), i, iColor);
			} else {
				paintMenuRect(g, xpos, ypos, spr, menuItemsMain.elementAt(i).toString(), i, iColor);
			}
		}
	}
	public static int[] iMenuElastic = new int[10];
	public static int iItmNb = 0;
	public static int iTriger = 1;
	public static int iHidingPos = 0;
	public static boolean bMenuAnimation = false;
	public static int iTextPosY = 0;

	final void paintMenuRect(Graphics g, int xpos, int ypos, Sprite spr, String str, int idx, int iColor) {
		int width = menuWidth;
		g.setColor(0xE8E4D2);
		if (menuState != 0) {
			if(bMenuAnimation==false)
			{
				if ((idx % 2) == 0) {
					xpos += width - GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, menuWidth);
				} else {
					xpos -= width - GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, menuWidth);
				}
			}
			else
			{
				if (iMenuElastic[idx]!=-1)
				{
					if (menuState == 1)
					{
					xpos -= width - GameDef.barValue(iarrElasticMovement[iMenuElastic[idx]], 100, menuWidth);
					}
					else
					{
					xpos += width - GameDef.barValue(iarrElasticMovement[iMenuElastic[idx]], 100, menuWidth);
					}
				}

				// items not yet reached by the animation stay off screen
				if (idx>iTriger-1)
				{
					xpos=-width;
				}
			}

		} else if (idx == selectedMenuItem) {
			updateMenuBounce();
			xpos -= Math.abs(menuBounce / 2);
			width += Math.abs(menuBounce);
			g.setColor(0xFEFBEC);
		}
		paintGuiRect(g, spr, xpos, ypos, width, menuRectHeight, iColor);
		if (menuState != 0) {
			return;
		}
		int h = 0;
		g.setColor(0xffffff);
		int left = menuXPos + (Resources.sprBtnMenu).getWidth() - h;
		g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
		Texts.setFontSize(GameDef.FONT_MENU);
		iTextPosY = (Resources.iButtonH - fontGraphic.iHeight) >> 1;
		Texts.drawCenterString(str, ((ypos + iTextPosY)), g, this, 0);
	}

	final void paintGuiTextLine(Graphics g, int xpos, int ypos, int width, int height, int rwidth, boolean bTwoSections) {
		g.setColor(0xD7CB96);
		g.fillRect(xpos, ypos, width, height);
		if (bTwoSections) {
			g.setColor(0xF4EAC0);
			g.fillRect(xpos + 2, ypos + 2, width - rwidth, height - 3);
		}
		g.setColor(0xffffff);
		g.drawRect(xpos, ypos, width, height);
		g.setColor(0);
	}

	final void paintNewCont(Graphics g) {
		paintMenuBackground(g);
		g.setColor(0xFF0000);
		int len = 2;
		Sprite spr = Resources.sprBtnMenu;
		Sprite spr2 = Resources.sprPlayButton;
		int menuGap = 5;
		int menuTop = (GameDef._HEIGHT - len * (menuRectHeight + menuGap)) / 2;
		int ypos = menuTop;
		if ((mode == 32) && (level.bStoryCompleted)) {
			if (selectedMenuItem == 0) {
				paintMenuRect(g, menuXPos, ypos, spr2, X.texts.getHashedString("STATS_STORY"), 0, 5);
			} else {
				paintMenuRect(g, menuXPos, ypos, spr, X.texts.getHashedString("STATS_STORY"), 0, 5);
			}
		} else {
			if (selectedMenuItem == 0) {
				paintMenuRect(g, menuXPos, ypos, spr2, X.texts.getHashedString("CONTINUE"), 0, 5);
			} else {
				paintMenuRect(g, menuXPos, ypos, spr, X.texts.getHashedString("CONTINUE"), 0, 5);
			}
		}
		ypos += menuRectHeight + menuGap;
		if (selectedMenuItem == 1) {
			paintMenuRect(g, menuXPos, ypos, spr2, X.texts.getHashedString("NEW_GAME"), 1, 5);
		} else {
			paintMenuRect(g, menuXPos, ypos, spr, X.texts.getHashedString("NEW_GAME"), 1, 5);
		}
		paintRightButton(g, 2);
	}

	final void paintProfileMenu(Graphics g) {
		paintMenuBackground(g);
		g.setColor(0xFF0000);
		int len = menuItemsProfileSize;
		Sprite spr = Resources.sprBtnMenu;
		Sprite spr2 = Resources.sprPlayButton;
		int menuGap = 5;
		int menuTop = (GameDef._HEIGHT - len * (menuRectHeight + menuGap)) / 2;
		for (int i = 0; i < len; i++) {
			int ypos = menuTop + i * (menuRectHeight + menuGap);
			if (i == selectedMenuItem) {
				paintMenuRect(g, menuXPos, ypos, spr2, menuItemsProfile.elementAt(i).toString(), i, 5);
			} else {
				paintMenuRect(g, menuXPos, ypos, spr, menuItemsProfile.elementAt(i).toString(), i, 5);
			}
		}
		paintRightButton(g, 2);
	}

	final void paintAchievementDetail(Graphics g) {
		// chceme nakreslit obrazovku s popisem medaile
		// --> vykreslime okno, obsahujicici popis medaile
		g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
		g.setColor(0xffffff);
		String str = X.texts.getHashedString("ACHI") + "\n" + X.texts.getHashedString("UNLOCKED");
		paintGuiTable(g, Resources.iWindowW / 4, GameDef._HEIGHT - textHeight - ((Layer) Resources.sprPerls).getHeight() * 5, textWidth + Resources.iWindowW / 2, textHeight + ((Layer) Resources.sprPerls).getHeight() * 5, 5);
		textWidth = GameDef._WIDTH - Resources.iWindowW;
		textHeight = GameDef._HEIGHT - ((Layer) Resources.sprPerls).getHeight() * 7;
		txt.prepareText(str, textWidth, textHeight, 1);
		textPossitionY = GameDef._HEIGHT - textHeight - ((Layer) Resources.sprPerls).getHeight() * 4;
		Txt.drawText(g, textPossitionY);
		// nakreslime samotnou medaili nad okno s popisem
		(Resources.sprTrophies).setPosition(GameDef._WIDTH / 2 - Resources.sprTrophiesWidth / 2, GameDef._HEIGHT - textHeight - Resources.sprPerlsWidth * 2);
		Resources.sprTrophies.setFrame(iAchievementIdx);
		Resources.sprTrophies.paint(g);
		// nacteme popis k teto medaili
		X.texts.loadTextFromRes("TR" + iAchievementIdx, sbTexts);
		textWidth = GameDef._WIDTH - Resources.iWindowW;
		textHeight = GameDef._HEIGHT - ((Layer) Resources.sprPerls).getHeight() * 7;
		txt.prepareText(sbTexts.toString(), textWidth, textHeight, 0);
		textPossitionY = GameDef._HEIGHT - (GameDef._HEIGHT - (textHeight + ((Layer) Resources.sprPerls).getHeight() * 7) + textHeight);
		Txt.drawText(g, textPossitionY);
	}

	final int calcStatsHeight() {
		Texts.setFontSize(GameDef.FONT_MENU);
		int len = vecStatsLeft.size(), iHeight = 2 * (Resources.sprBtnMenu).getHeight(), iLineGap = 2, iLineHeight = Texts.iFontHeight + 2;
		int iMedalHeight = 2;
		iMedalHeight = iMedalHeight < iLineHeight ? iLineHeight : iMedalHeight;
		for (int i = 0; i < len; i++) {
			if ((vecStatsLeft.elementAt(i).toString().indexOf("#m") > -1) || (vecStatsRight.elementAt(i).toString().indexOf("#m") > -1)) {
				iHeight += iMedalHeight + iLineGap;
			} else {
				iHeight += iLineHeight + iLineGap;
			}
		}
		return iHeight;
	}
	int iStatsLnWidthLeft = 0;
	int iStatsLnWidthRight = 0;
	int oldZumaScore, oldNormalScore, oldFallingScore;

	final void calculateStatsWidths() {
		Texts.setFontSize(GameDef.FONT_MENU);
		iStatsLnWidthLeft = 0;
		iStatsLnWidthRight = 0;
		int len = vecStatsLeft.size(), lw, rw, tmp;
		for (int i = 0; i < len; i++) {
			lw = Texts.strWidth(vecStatsLeft.elementAt(i).toString(), 0);
			rw = Texts.strWidth(vecStatsRight.elementAt(i).toString(), 0);
			if (iStatsLnWidthLeft < lw) {
				iStatsLnWidthLeft = lw;
			}
			if (iStatsLnWidthRight < rw) {
				iStatsLnWidthRight = rw;
			}
		}
		tmp = Texts.strWidth("Game", 0);
		iStatsLnWidthLeft += tmp * 1;
		iStatsLnWidthRight += tmp + (tmp / 2);
	}

	final int paintStatsLine(Graphics g, String strLeft, String strRight, int iLeft, int iTop, int iWidth, int iHeight) {
		return 0;
	}

	final void paintTextWindow(Graphics g) {
		int dsp = 0;
		int iWidth = GameDef._WIDTH - 20;
		int iLeft = (GameDef._WIDTH - iWidth) / 2;
		int iHeight = txt.returnItextLines() * Txt.getSysFntH() + ((Layer) Resources.sprWindow).getHeight() / 3;
		int iTop = (GameDef._HEIGHT - iHeight) >> 1;
		if (menuState != 0) {
			dsp = -(iTop + iHeight) + GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, iTop + iHeight);
		}
		paintMenuBackground(g);
		paintGuiTable(g, dsp + Resources.iWindowW / 4, textPossitionY - (Resources.iWindowH / 2), textWidth + Resources.iWindowW / 2, txt.availableTextOnPage + Resources.iWindowH, 5);
		int startLine = hintPage * hintLinesOnPage;
		if (menuState == 0) {
			g.setColor(0xffffff);
			Txt.drawText(g, textPossitionY);
		}
	}

	final void paintFailedTextWindow(Graphics g) {
		int dsp = 0;
		int iWidth = GameDef._WIDTH - 20;
		int iLeft = (GameDef._WIDTH - iWidth) / 2;
		int iHeight = ((Layer) Resources.sprFailWindow).getHeight() * 3;
		int iTop = (GameDef._HEIGHT - iHeight) >> 1;
		if (menuState != 0) {
			dsp = -(iTop + iHeight) + GameDef.barValue(iarrElasticMovement[menuAnimOffs], 100, iTop + iHeight);
		}
		paintMenuBackground(g);
		paintFailTable(g, iLeft, iTop + dsp, iWidth, iHeight, 0);
		if (menuState == 0) {
			Txt.drawText(g, GameDef._HEIGHT / 2 - txt.returnItextLines() * Txt.getSysFntH() / 2);
		}
	}
}
