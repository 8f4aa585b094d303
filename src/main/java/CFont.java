import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in lines with a system font, for the hint windows: preprocessText wraps a text
 * to a width, drawLineSeparatedText draws its lines from a given one in a box.
 */
class CFont {

	Font fntActiveFont = null;
	int iLineSpacing = 0;           // pixels between two lines
	int iMaxSpaces = 1;             // most spaces kept in a row between two words
	boolean bCentering = false;     // lines centred in the box, else left aligned

	final void setFont(Font font) {
		fntActiveFont = font;
	}

	/** Back to the default layout: lines left aligned. */
	final void reset() {
		bCentering = false;
	}

	/** The lines of text wrapped to width in the active font. */
	final Vector preprocessText(String text, int width) {
		return Txt.splitText(text, fntActiveFont, width, iMaxSpaces);
	}

	/** Draws lines from startLine down the box x, y, width, height, as many as fit in its height. */
	final void drawLineSeparatedText(Vector lines, int startLine, int x, int y, int width, int height, Graphics g) {
		int lineHeight = fntActiveFont.getHeight() + iLineSpacing;
		int bottom = y + height;
		g.setFont(fntActiveFont);
		for (int i = startLine; i < lines.size() && y + lineHeight <= bottom; i++) {
			String str = (String) lines.elementAt(i);
			int dx = 0;
			if (bCentering)
				dx = (width - fntActiveFont.stringWidth(str)) / 2;
			g.drawString(str, x + dx, y, Graphics.LEFT | Graphics.TOP);
			y += lineHeight;
		}
	}
}
