/*
 * Loads localized text and draws strings and digit sprites for the game's screens. Text drawing
 * goes through strWidth and drawStr, which pick either the bitmap font in WholeGame.fontGraphic
 * (index 0, text upper-cased) or the current system font (index 1); the centering, left and right
 * helpers work out an x from those widths and the clip or screen width. initFont must run before
 * any system-font drawing or soft-key placement, because it sets font and iFontHeight. Digit
 * strings are drawn from horizontal strip images by clipping one glyph cell and shifting the image
 * left. Strings are looked up by id in a binary key/value resource and cached in hashedStrings.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Texts {

  /**
   * STRING_BIN is built from this prefix once, when the class initializes, so changing strPrefix
   * later does not change STRING_BIN.
   */
  public static String strPrefix = "/en/";
  /**
   * Holds the decoded text left by the one-argument loadTextResource.
   */
  public StringBuffer stringBuffer = new StringBuffer();

  public static String STRING_BIN = strPrefix + "m.cs";
  
  //String constants (ids in the string resource)
  static final String IDS_MENU				      = "0";
  /**
   * Each id is a key passed to getString or getHashedString and must match a key stored in
   * STRING_BIN exactly, since lookup uses equals.
   */
  static final String IDS_LSCORE			      = "1";
  static final String IDS_LCOMPLETED		    = "2";
  static final String IDS_LBUBBLES		      = "3";
  static final String IDS_LFISHES			      = "4";
  static final String IDS_LTIME				      = "5";
  static final String IDS_LMEDAL			      = "6";
  static final String IDS_TOTAL_SCORE		    = "7";
  static final String IDS_BONUS_FT		      = "8";
  static final String IDS_BONUS_TIME		    = "9";
  static final String IDS_PSCORE			      = "10";
  static final String IDS_BUBBLES			      = "11";
  static final String IDS_PTIME				      = "12";
  static final String IDS_TBUBBLES		      = "13";
  static final String IDS_TTIME				      = "14";
  static final String IDS_GAMES_PLAYED	    = "15";
  static final String IDS_TSCORE			      = "16";
  static final String IDS_TOTSCORE		      = "17";
  static final String IDS_ASCORE			      = "18";
  static final String IDS_COMPLETED_AT	    = "19";
  static final String IDS_AC_LOCKED			    = "20";
  static final String IDS_NOT_PLAYED		    = "21";
  static final String IDS_NEW_GAME			    = "22";
  static final String IDS_MAP				        = "23";
  static final String IDS_CONTINUE			    = "24";
  static final String IDS_OPTIONS			      = "25";
  static final String IDS_INSTRUCTIONS	    = "26";
  static final String IDS_CREDITS			      = "27";
  static final String IDS_ABOUT				      = "28";
  static final String IDS_HIGHSCORE			    = "29";
  static final String IDS_QUIT			        = "30";
  static final String IDS_RESTART			      = "31";
  static final String IDS_STATS_ARCADE	    = "32";
  static final String IDS_STATS_STORY		    = "33";
  static final String IDS_RESET				      = "34";
  static final String IDS_ACHIEVEMENTS	    = "35";
  static final String IDS_AC_UNLOCKED  		  = "36";
  static final String IDS_STORY_MODE		    = "37";
  static final String IDS_ARCADE_MODE		    = "38";
  static final String IDS_PROFILE			      = "39";
  static final String IDS_VIBRATION			    = "40";
  static final String IDS_MUSIC				      = "41";
  static final String IDS_MUSIC_VOL			    = "42";
  static final String IDS_SOUNDS			      = "43";
  static final String IDS_SOUNDS_VOL		    = "44";
  static final String IDS_SAVE				      = "45";
  static final String IDS_BACK				      = "46";
  static final String IDS_OPT_ON	  	      = "47";
  static final String IDS_OPT_OFF		      	= "48";
  static final String IDS_TOPSCORE		      = "49";
  static final String IDS_SEND			        = "50";
  static final String IDS_SENDING			      = "51";
  static final String IDS_ENTERNAME		      = "52";
  static final String IDS_LEVELCOMPL	      = "53";
  static final String IDS_LEVELFAILED	      = "54";
  static final String IDS_GAMEOVER		      = "55";
  static final String IDS_GAMECOMPLETED	    = "56";
  static final String IDS_ASKMUSIC		      = "57";
  static final String IDS_YES				        = "58";
  static final String IDS_NO				        = "59";
  static final String IDS_PLAY				      = "60";
  static final String IDS_SC_SEND			      = "61";
  static final String IDS_SC_ENTERPASS	    = "62";
  static final String IDS_SC_ENTERNAME	    = "63";
  static final String IDS_SC_OK				      = "64";
  static final String IDS_SC_CLEAR		      = "65";
  static final String IDS_SC_ENTER_PASS_FOR_USERNAME	= "66";
  static final String IDS_SC_VERIFYING_USER_PASS      = "67";
  static final String IDS_SC_CANNOT_CONNECT_TO_SRV    = "68";
  static final String IDS_SC_WRONG_PASSWORD           = "69";
  static final String IDS_SC_SENDING_SCORE            = "70";
  static final String IDS_SC_SYNCHRONIZE              = "71";
  static final String IDS_BUY_GAME                    = "72";
  static final String IDS_BUY_GAME_TEXT               = "73";
  static final String IDS_SC_SYNCHRONIZING            = "74";

  //scores screen
  static final int MODE_EDIT_LENGTH        = 8;
  static final int TABLE_COUNT             = 9;
  static final int TABLE_LOCAL_COUNT       = 3;
  static final int MODE_NONE               = -1;
  static final int MODE_GET_NAME           = 0;
  static final int MODE_GET_NAME_PASS      = 1;
  static final int MODE_SHOW_SCORES        = 2;
  static final int MODE_VERIFY_ACCOUNT     = 3;
  static final int MODE_ENTER_PASS_DLG     = 4;
  static final int MODE_SENDING_SCORE      = 5;
  static final int MODE_ERROR_CONNECT      = 6;
  static final int MODE_WRONG_PASS         = 7;
  static final int MODE_SYNCHRO            = 8;

  static final int EDIT_NAME        = 0;
  static final int EDIT_PASS        = 1;

  static final int STRING_ENTER_NAME                      = 0;
  static final int STRING_ENTER_PASS                      = 1;
  static final int STRING_OK                              = 2;
  static final int STRING_CLEAR                           = 3;
  static final int STRING_SEND                            = 4;
  static final int STRING_ENTER_PASS_FOR_USERNAME         = 5;
  static final int STRING_VERIFYING_USER_PASS             = 6;
  static final int STRING_CANNOT_CONNECT_TO_SRV           = 7;
  static final int STRING_WRONG_PASSWORD                  = 8;
  static final int STRING_SENDING_SCORE                   = 9;
  static final int STRING_BACK                            = 10;
  static final int STRING_SYNCHRONIZE                     = 11;
  static final int STRING_SYNCHRONIZING                   = 12;
  static final int STRING_DEMO_TEXT                       = 13;

  /**
   * The current system font, chosen by setFontSize from the two fonts below. All three stay null
   * until initFont runs.
   */
  static Font font = null;
  static Font fontMedium = null;
  static Font fontSmall = null;

  /**
   * Height of the current system font, refreshed on every setFontSize call and used to place the
   * soft-key labels.
   */
  static int iFontHeight;

  /**
   * Creates the medium and small system fonts once, then selects small, which also sets
   * iFontHeight.
   */
  static final void initFont() {
    fontMedium = Font.getFont(
      Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    fontSmall  = Font.getFont(
      Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    setFontSize(Font.SIZE_SMALL);
  }

  /**
   * SIZE_LARGE and unknown sizes leave font as it was. Only the two prebuilt fonts are ever
   * assigned.
   */
  static final void setFontSize(final int size) {
    switch (size) {
      case Font.SIZE_MEDIUM:
        font = fontMedium;
        break;

      case Font.SIZE_SMALL:
        font = fontSmall;
        break;

      case Font.SIZE_LARGE:
      default:
        break;
    }

    // Recomputed even when the font did not change, so iFontHeight always matches the font now
    // current.
    iFontHeight = font.getHeight();
  }

  /**
   * Index 0 measures the upper-cased text in the bitmap font, matching what drawStr draws. Index 1
   * uses the system font. Any other index returns 0.
   */
  static final int strWidth(String str, int iNbFnt) {
    int w = 0;

    if (iNbFnt == 0)
      w = WholeGame.fontGraphic.GetTextWidth(str.toUpperCase());

    if (iNbFnt == 1)
      w = font.stringWidth(str);

    return w;
  }

  /**
   * For index 1 the BOTTOM anchor makes posy the bottom edge of the text, not its top. Indexes
   * other than 0 and 1 draw nothing.
   */
  static final void drawStr(String str, final int posx, final int posy, Graphics graphics, int iFont) {
    if (iFont == 0)
      WholeGame.fontGraphic.DrawText(graphics, posx, posy, str.toUpperCase());

    if (iFont == 1) {
      graphics.setFont(font);
      graphics.drawString(str, posx, posy, Graphics.BOTTOM | Graphics.LEFT);
    }
  }

  static final void drawCenterString(final String s, final int y, final Graphics g, Canvas c, int iNbFont) {
    // Centers inside the current clip: with clip x 0, clip width 240 and text width 100, x = 0 +
    // 140 / 2 = 70.
    int x = g.getClipX() + (g.getClipWidth() - strWidth(s, iNbFont)) / 2;
    drawStr(s, x, y, g,iNbFont);
  }

  static final void drawCenterString3(final String s, final int y, final Graphics g, Canvas c, int iNbFont) {
    // Centers on the fixed GameDef._WIDTH and ignores the clip, so the result does not move when
    // the clip is narrowed.
    int x = (GameDef._WIDTH - strWidth(s, iNbFont)) / 2;
    drawStr(s, x, y, g,iNbFont);
  }

  static final void drawCenterString2(final String s, final int y, final Graphics g, Canvas c) {
    // Always uses the bitmap font and halves clip x plus canvas width: with clip x 0, canvas width
    // 176 and text width 60, x = 116 / 2 = 58.
    int x = (g.getClipX() + c.getWidth() - strWidth(s, 0)) / 2;
    drawStr(s, x, y, g, 0);
  }

  static final void drawLeftString(final String s, final int y, Graphics g, Canvas c, int iNbFont) {
    int iLeftS = g.getClipX();
    // A negative clip x is clamped to 0, so the text starts 3 pixels in from the left edge.
    if (iLeftS < 0) iLeftS = 0;
    drawStr(s, iLeftS + 3, y, g,iNbFont);
  }
  static final void drawLeftButton(String s, Graphics g, Canvas c) {
    // The y comes from the system font height even though index 0 draws with the bitmap font, so
    // it shifts whenever setFontSize changes the font.
    drawLeftString(s, GameDef._HEIGHT - iFontHeight - 1, g, c, 0);
  }

  static final void drawRightString(final String s, final int y, Graphics g, Canvas c, int iNbFont) {
    // Right-aligns with a 3-pixel margin: clip x 0, width 240 and text width 50 give x = 187.
    int x = g.getClipX() + g.getClipWidth() - strWidth(s, iNbFont) - 3;
    drawStr(s, x, y, g,iNbFont);
  }

  static final void drawRightButton(String s, Graphics g, Canvas c) {
    drawRightString(s, GameDef._HEIGHT - iFontHeight - 1, g, c, 0);
  }

  /**
   * Character order must match the glyph order in the strip image, because a character's position
   * in this string selects its cell.
   */
  static String NUMBERS = "0123456789:O";
  static final void drawNumbers(Graphics g, Image imgFont, String str, int x, int y) {
    // The strip holds twelve equal cells, so an image 120 pixels wide gives 10-pixel glyphs.
    int fntWidth = imgFont.getWidth() / NUMBERS.length();
    int fntHeight = imgFont.getHeight();

    // A null string draws nothing.
    if (str != null) {
      for (int loop = 0; loop < str.length(); loop++) {
        int index = NUMBERS.indexOf(str.charAt(loop));
        // The clip exposes only one glyph cell. Drawing the whole strip shifted left by index
        // times the cell width puts the wanted glyph in that cell: for '3' with 10-pixel cells the
        // image is drawn at x - 30.
        g.setClip(x, y, fntWidth, fntHeight);
          
        int xxMove = fntWidth * index;
        g.drawImage(imgFont, x - xxMove, y, Graphics.LEFT | Graphics.TOP);
          
        // Advances one cell plus a 1-pixel gap. The Graphics clip is left set to the last glyph
        // cell when the method returns.
        x += fntWidth + 1;
      }
    }
  }

  static final String NUM = "1234567890x";
  /**
   * NUM starts at '1', so '0' is cell 9 and 'x' cell 10. The cell width comes from the yellow font
   * width over eleven, while the image drawn is imgNumbersWhite2.
   */
  static final void drawChain(Graphics g, String str, int x, int y) {
    int fntW = Resources.iYellowFontW / 11;
    int fntH = Resources.iYellowFontH;

    for (int loop = 0; loop < str.length(); loop++) {
      int idx = NUM.indexOf(str.charAt(loop));
      g.setClip(x, y, fntW, fntH);

      int clip = fntW * idx;

      g.drawImage(Resources.imgNumbersWhite2, x - clip, y, Graphics.LEFT | Graphics.TOP);
      // Advances one pixel less than the cell width, so neighbouring glyphs overlap by one column.
      x += fntW - 1;
    }
  }

  static final String NUM2 = "0123456789";
  /**
   * The strip has ten cells in 0 to 9 order. Level.isLvlUnlocked picks the image: blue when false,
   * white when true.
   */
  static final void drawLevel(Graphics g, String str, int x, int y, int space) {
    int fntW = Resources.iBlueFontW / 10;
    int fntH = Resources.iBlueFontH;

    for (int loop = 0; loop < str.length(); loop++) {
      int idx = NUM2.indexOf(str.charAt(loop));
      g.setClip(x, y, fntW, fntH);

      int clip = fntW * idx;

      if (!Level.isLvlUnlocked)
        g.drawImage(Resources.imgNumbersBlue, x - clip, y, Graphics.LEFT | Graphics.TOP);
      else
        g.drawImage(Resources.imgNumbersWhite, x - clip, y, Graphics.LEFT | Graphics.TOP);
      // The caller's space is added after the 1-pixel overlap, so space 1 gives glyphs exactly one
      // cell apart.
      x += fntW - 1 + space;
    }
  }

  /**
   * Decodes one-, two- and three-byte UTF-8 sequences. Every lead byte of 0xE0 or above is read as
   * a three-byte form. The char array can be as long as the byte count because each char takes at
   * least one byte.
   */
  String fromUTF8(byte[] bytes) {
    int length = bytes.length;
    char[] chars = new char[length];
    int count = 0;
    int i =0;

    while (i < length) {
      int charCode = bytes[i++] & 0xFF;
      if (charCode < 0x80) {
        chars[count++] = (char)charCode;
      } else  if (charCode < 0xE0) {
        // Two-byte example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
        charCode = (charCode & 0x1F) << 6;
        charCode |= bytes[i++] & 0x3F;
        chars[count++] = (char)charCode;
      } else {
        charCode = (charCode & 0xF) << 12;
        charCode |= (bytes[i++] & 0x3F) << 6;
        charCode |= bytes[i++] & 0x3F;
        // skip the byte order mark
        if (charCode != 0xFEFF) {
          chars[count++] = (char)charCode;
        }
      }
    }
    return new String(chars, 0, count);
  }

  /**
   * Reads the resource one char at a time into stringBuffer, turns it back into bytes with the
   * platform encoding, and decodes those bytes as UTF-8. Returns false if reading fails.
   */
  final boolean loadTextResource(String resName) {
    Debug.trace("loadTextResource() - in");

    boolean loaded = false;
    InputStream tempio;
    InputStreamReader isr;
    int tempc;
    String tmpString;

    // Cleared first so text from an earlier load is not kept in front of the new text.
    stringBuffer.setLength(0);

    try {
      tempio = getClass().getResourceAsStream(resName);
      isr = new InputStreamReader(tempio);
      tempc = isr.read();

      while (tempc != -1) {
        stringBuffer.append((char)tempc);
        tempc = isr.read();
      }
      isr.close(); // closes tempio too

      tempio = null;
      isr = null;
      loaded = true;
      System.gc();

    } catch (Throwable t) {
      Debug.trace("loadTextResource exception : " + t.toString());
    }

    // Runs even after an exception, so whatever was read before the failure is still decoded and
    // kept.
    tmpString = fromUTF8(stringBuffer.toString().getBytes());
    stringBuffer.setLength(0);

    stringBuffer.append(tmpString);
    tmpString = null;

    System.gc();
    System.out.println("loadTextResource() - out");

    return loaded;
  }

  /**
   * Puts the cached string for sID into the caller's buffer, replacing what the buffer held.
   */
  final void loadTextFromRes(String sID, StringBuffer stringBuffer) {
    String tmpString = "";

    tmpString = getHashedString(sID);

    stringBuffer.setLength(0);
    stringBuffer.append(tmpString);

    tmpString = null;
    System.gc();
  }

  /**
   * Works like the one-argument version, but it loads through Common._class and fills the caller's
   * buffer. The parameter hides the stringBuffer field.
   */
  final boolean loadTextResource(String resName, StringBuffer stringBuffer) {
    Debug.trace("loadTextResource() - in");

    System.out.println("resName: " + resName);

    boolean loaded = false;
    InputStream tempio;
    InputStreamReader isr;

    int tempc;

    String tmpString;

    stringBuffer.setLength(0);

    try {
      tempio = Common._class.getResourceAsStream(resName);
      isr = new InputStreamReader(tempio);
      tempc = isr.read();

      while (tempc != -1) {
        stringBuffer.append((char)tempc);
        tempc = isr.read();
      }
      isr.close(); // closes tempio too

      tempio = null;
      isr = null;
      loaded = true;
      Common.garbageCollect();

    } catch (Throwable t) {
      Debug.trace("loadTextResource exception : " + t.toString());
    }

    tmpString = fromUTF8(stringBuffer.toString().getBytes());
    stringBuffer.setLength(0);

    stringBuffer.append(tmpString);
    tmpString = null;

    Common.garbageCollect();
    Debug.trace("loadTextResource() - out");

    return loaded;
  }

  /**
   * Maps ids to strings already found in STRING_BIN, so each id is read from the resource at most
   * once while it resolves.
   */
  final Hashtable hashedStrings = new Hashtable();
  
  /**
   * Opens STRING_BIN on every call: an int count, then that many readUTF key/value pairs scanned
   * in order. Returns the first matching value, trimmed, or null if no key matches or reading
   * fails.
   */
  final String getString(String id)
  {
    InputStream  is  = null;
    DataInputStream dis = null;

    try
    {
      is = getClass().getResourceAsStream(STRING_BIN);
      dis = new DataInputStream(is);
      int numStr = dis.readInt();
      
      // A count of zero or less reads no pairs and falls through to the null return.
      while (numStr > 0)
      {
        String key = dis.readUTF();	
        String value = dis.readUTF();
        
        if (key.equals(id)) {
          return value.trim();
        }
        numStr--;
      }
    }
    catch (Throwable t)
    {
      System.out.println("ERROR executing getString: " + t.toString());
    }
    finally 
    {
      // The finally block also runs on the early return inside the loop, so the stream is closed
      // on every path once opened.
      if (is != null)
        try { is.close(); } catch (Throwable t) {}
    }
    
    System.out.println("WARNING getString(" + id + ") returns null!");

    return null;
  }
  
  /**
   * The first lookup of an id reads the file and later ones come from the cache. Ids that are not
   * found are not cached, so each repeat lookup scans the file again.
   */
  final String getHashedString(String id)
  {
    if (hashedStrings.containsKey(id))
    {
      return (String)hashedStrings.get(id);
    }
    
    String value = getString(id);
    // Hashtable rejects null values
    if (value != null)
      hashedStrings.put(id, value);
    return value;
  }
}
