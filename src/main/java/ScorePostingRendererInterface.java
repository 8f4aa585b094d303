/*
 * Declares the calls that a ScorePosting screen makes into the game hosting it for drawing, sizes
 * and texts; every paint method gets the Graphics to draw on and the calling ScorePosting.
 */
import javax.microedition.lcdui.Graphics;

/** What ScorePosting asks of the game that shows it: borders, buttons, background and texts. */
interface ScorePostingRendererInterface {

	void paintScoreBackground(Graphics g, ScorePosting canvas);

	void paintBorderEdit(Graphics g, int x, int y, int width, int height, ScorePosting canvas);

	void paintLeftButton(Graphics g, String label, ScorePosting canvas);

	void paintRightButton(Graphics g, String label, ScorePosting canvas);

	boolean canPaintTable();

	/**
	 * pos, isLocal and active are passed per row, so an implementation can draw each score entry
	 * differently.
	 */
	void paintBorderScoreItem(Graphics g, int x, int y, int width, int height, int pos, boolean isLocal, boolean active, ScorePosting canvas);

	int getBorderEditSize();

	int getBorderButtonSize();

	int getBorderScoreItemSize();

	String getString(int stringId);

	void hideScorePosting();
}
