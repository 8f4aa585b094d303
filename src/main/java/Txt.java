import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text renderer. prepareText wraps a text to a width and splits it into pages of a height;
 * drawText draws the current page, scrollTextUp/Down turn the pages and drawCenteredText
 * draws all the lines, each centred on the screen.
 * Font 0 is the bitmap font of the image given to the constructor, font 1 the system font.
 * One text is prepared at a time, shared by all screens (static).
 */
class Txt {

	static BmpFont bmpFont = null;
	static Font fntSystem = null;

	static Vector vecTex = new Vector();     // lines of the prepared text
	static String strText = null;            // the prepared text
	static int iTextWidth, iTextHeight;      // its area
	static int iFont;                        // its font: 0 bitmap, 1 system
	static int iLineHeight;
	static int iLinesOnPage;                 // lines that fit in the height
	static int iFirstLine;                   // first line of the current page
	static int iTextLines;                   // lines drawn on the current page

	static int availableTextOnPage = 0;      // height in pixels of the lines on the current page

	Txt(Image imgFont) {
		bmpFont = new BmpFont(imgFont, Fnt.caFontChar, Fnt.iaFontCharXPos, Fnt.iaFontCharWidth, 1, false);
		fntSystem = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}

	static final int getBmpFntH() {
		return bmpFont.iHeight;
	}

	static final int getSysFntH() {
		return fntSystem.getHeight();
	}

	/**
	 * Wraps text to width in the given font and pages it by height; the first page is shown.
	 * The screens prepare their text at every repaint: the same text keeps its page.
	 */
	final void prepareText(String text, int width, int height, int font) {
		// Screens call this on every repaint, so the same text, area and font must return here or
		// the page would jump back to the first one. text must not be null.
		if (text.equals(strText) && width == iTextWidth && height == iTextHeight && font == iFont)
			return;
		strText = text;
		iTextWidth = width;
		iTextHeight = height;
		iFont = font;
		if (font == 0) {
			iLineHeight = bmpFont.iHeight + bmpFont.iHSpacing;
			vecTex = splitText(text, null, width, 1);
		} else {
			iLineHeight = fntSystem.getHeight();
			vecTex = splitText(text, fntSystem, width, 1);
		}
		// For example, a height of 200 with 18-pixel lines gives 11 lines a page. A height below
		// one line gives 0, and nothing is drawn.
		iLinesOnPage = height / iLineHeight;
		iFirstLine = 0;
		updatePage();
	}

	static final void updatePage() {
		// Fewer than a full page only when the whole text is shorter than a page, because
		// scrollTextDown stops the last page on the last line.
		iTextLines = vecTex.size() - iFirstLine;
		if (iTextLines > iLinesOnPage)
			iTextLines = iLinesOnPage;
		availableTextOnPage = iTextLines * iLineHeight;
	}

	/** Next page; the last page ends with the last line. */
	final void scrollTextDown() {
		// This is the first line of the last page. For example, 25 lines at 10 a page give pages
		// starting at 0, 10 and 15. It is negative when the text fits on one page, so the page
		// never moves.
		int iLastFirst = vecTex.size() - iLinesOnPage;
		if (iFirstLine < iLastFirst) {
			iFirstLine += iLinesOnPage;
			if (iFirstLine > iLastFirst)
				iFirstLine = iLastFirst;
			updatePage();
		}
	}

	/** Previous page. */
	final void scrollTextUp() {
		if (iFirstLine > 0) {
			iFirstLine -= iLinesOnPage;
			if (iFirstLine < 0)
				iFirstLine = 0;
			updatePage();
		}
	}

	/** Height in pixels of the lines on the page (the screens centre the text with it). */
	final int getTextHeightOnPage() {
		return availableTextOnPage;
	}

	/** Lines drawn on the current page. */
	final int returnItextLines() {
		return iTextLines;
	}

	final Vector getVecTex() {
		return vecTex;
	}

	final int getVecSize() {
		return vecTex.size();
	}

	/** Draws the current page, lines left aligned in the text width centred on the screen, from y down. */
	static final void drawText(Graphics g, int y) {
		// For example, a 240-pixel screen and a 200-pixel text area put the lines at x 20.
		int x = (GameDef._WIDTH - iTextWidth) >> 1;
		for (int i = 0; i < iTextLines; i++) {
			drawLine(g, (String) vecTex.elementAt(iFirstLine + i), x, y + i * iLineHeight);
		}
	}

	/** Draws all the lines, each centred on the screen, from y down. */
	static final void drawCenteredText(Graphics g, int y) {
		// This ignores the page and height and draws every line, however many.
		Font font = iFont == 0 ? null : fntSystem;
		for (int i = 0; i < vecTex.size(); i++) {
			String str = (String) vecTex.elementAt(i);
			drawLine(g, str, (GameDef._WIDTH - strWidth(str, font)) >> 1, y + i * iLineHeight);
		}
	}

	static final void drawLine(Graphics g, String str, int x, int y) {
		if (iFont == 0) {
			bmpFont.DrawText(g, x, y, str);
		} else {
			g.setFont(fntSystem);
			g.drawString(str, x, y, Graphics.LEFT | Graphics.TOP);
		}
	}

	/** Width of str in font; a null font is the bitmap font. */
	static final int strWidth(String str, Font font) {
		if (font == null)
			return bmpFont.GetTextWidth(str);
		return font.stringWidth(str);
	}

	/**
	 * Splits text into lines no wider than width (a word wider than width gets a line
	 * of its own): '\n' ends a line, words go on while they fit. Spaces at the ends of
	 * a line are dropped and at most maxSpaces are kept in a row between two words.
	 * A null font is the bitmap font.
	 */
	static final Vector splitText(String text, Font font, int width, int maxSpaces) {
		Vector lines = new Vector();
		StringBuffer sbLine = new StringBuffer();
		StringBuffer sbWord = new StringBuffer();
		int spaces = 0;
		int len = text.length();
		// One step past the end reads as a '\n', which flushes the last word and line. So even an
		// empty text gives one empty line.
		for (int i = 0; i <= len; i++) {
			char c = i < len ? text.charAt(i) : '\n';
			if (c != ' ' && c != '\n') {
				sbWord.append(c);
				continue;
			}
			if (sbWord.length() > 0) {
				int lineLen = sbLine.length();
				// Spaces go in only between two words, so spaces at the start of a line are
				// dropped.
				if (lineLen > 0) {
					for (int k = 0; k < spaces; k++)
						sbLine.append(' ');
				}
				sbLine.append(sbWord);
				// A word alone on a line stays there even when it is wider than width.
				if (lineLen > 0 && strWidth(sbLine.toString(), font) > width) {
					// the word goes to the next line
					sbLine.setLength(lineLen);
					lines.addElement(sbLine.toString());
					sbLine.setLength(0);
					sbLine.append(sbWord);
				}
				sbWord.setLength(0);
				spaces = 0;
			}
			if (c == ' ') {
				if (spaces < maxSpaces)
					spaces++;
			} else {
				// Each '\n' ends a line, so two in a row give an empty line.
				lines.addElement(sbLine.toString());
				sbLine.setLength(0);
				spaces = 0;
			}
		}
		return lines;
	}
}
