import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font: the glyphs lie side by side in one row of an image (see Fnt);
 * a glyph is drawn by clipping its region of the image.
 */
class BmpFont {

	Image imgFont;
	String strChars;        // the characters of the image, in the order of the tables
	int[] iaCharXPos;       // x of each glyph in the image
	int[] iaCharWidth;      // width of each glyph
	int iHeight;            // glyph height = image height
	int iHSpacing;          // gap in pixels after each glyph

	/**
	 * @param img the font image
	 * @param caChars characters of the image
	 * @param iaXPos x of each glyph in the image
	 * @param iaWidth width of each glyph
	 * @param spacing gap in pixels after each glyph
	 * @param bFlag not used: the game always passes false and nothing reads it
	 */
	BmpFont(Image img, char[] caChars, int[] iaXPos, int[] iaWidth, int spacing, boolean bFlag) {
		imgFont = img;
		strChars = new String(caChars);
		iaCharXPos = iaXPos;
		iaCharWidth = iaWidth;
		iHSpacing = spacing;
		iHeight = img.getHeight();
	}

	/** Width in pixels that DrawText takes for str; characters not in the font take none. */
	final int GetTextWidth(String str) {
		int w = 0;
		for (int i = 0; i < str.length(); i++) {
			int idx = strChars.indexOf(str.charAt(i));
			if (idx >= 0)
				w += iaCharWidth[idx] + iHSpacing;
		}
		return w;
	}

	/** Draws str with its top left corner at x, y, inside the clip that g has. */
	final void DrawText(Graphics g, int x, int y, String str) {
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			int idx = strChars.indexOf(c);
			if (idx < 0)
				continue;
			// a space has nothing to draw
			if (c != ' ') {
				g.setClip(clipX, clipY, clipW, clipH);
				g.clipRect(x, y, iaCharWidth[idx], iHeight);
				g.drawImage(imgFont, x - iaCharXPos[idx], y, Graphics.LEFT | Graphics.TOP);
			}
			x += iaCharWidth[idx] + iHSpacing;
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
