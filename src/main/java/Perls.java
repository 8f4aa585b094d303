/*
 * Keeps the playing field of a bubble-shooting game as an 11 by 10 grid of int cells whose rows
 * sit half a cell apart, plus a 99-slot chain for level type 3 and four reused rows of falling
 * pieces for type 6. A prepare method builds a level from a resource file, random colours or a
 * random chain, and init must have run once before that. On each tick update advances timers,
 * chain motion, falling pieces and freezing, while testPerl maps the flying shot onto cells and
 * hands landings to placePerl, which collects the perls to pop. The paint methods draw the field
 * and also carry out the queued pops, falling groups and scoring. All methods share the board and
 * a few scratch index buffers, so the result one call leaves behind is read by the next.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

/**
 * Every index buffer stores a cell as row * iPerlsInLine + col, so row 3, column 4 becomes 3 * 11
 * + 4 = 37, and division and remainder by iPerlsInLine recover the row and column.
 */
class Perls {
	
	static final int	MAX_PERLS				= 10;
	/**
	 * Number of update ticks the chain waits between one-slot advances. getDspX, testPerl and
	 * paintZumaLevel pass the remaining count to GameDef.barValue so that perls slide between
	 * slots.
	 */
	static final int	ZUMA_MOVE_TIME			= 65;
	/**
	 * Reload value once the game has failed: update counts 1 down to 0 and then steps the chain,
	 * so it advances one slot every second tick.
	 */
	static final int	ZUMA_MOVE_TIME_FAST		= 1;
	/**
	 * paint shows the bird light while iBirdSpeed - iBirdTimer is below this value. The light's
	 * height follows |dt - BIRD_STEALING_TIME2|, so it comes down until dt equals the half value
	 * and goes back up after that.
	 */
	static final int	BIRD_STEALING_TIME		= 46;
	static final int	BIRD_STEALING_TIME2		= 23;
	static final int	VIBRATION_TIME			= 30;
	
	/**
	 * Perl sprite width and height in pixels, filled by reset from Resources. The fields ending in
	 * 2 are halves, used to centre bubbles and to shift even rows.
	 */
	int		iPerlWidth		= 0;
	int		iPerlWidth2		= 0;
	int		iPerlHeight		= 0;
	int		iPerlHeight2	= 0;
	
	/**
	 * reset sets this to 2 * (score font height + 6). getBottom and the danger checks measure the
	 * board from here, while drawing and hit tests use iTop.
	 */
	int		iTopInit		= 0;
	int		iTop			= 0;
	
	/**
	 * Horizontal layout: reset centres iPerlsInLine perls on the screen and then moves them a
	 * quarter perl right, and even rows are drawn a further half perl left. Example: a width of
	 * 176 with 16-pixel perls gives iInnerLeft 0 + 4 = 4, iLeft -4 and iRight 180.
	 */
	int		iInnerLeft		= 0;
	int		iLeft			= 0;
	int		iRight			= 0;
	
	/**
	 * Pixel position of the last completed pop, where activePerls places the clear-board score
	 * label.
	 */
	int		iLastPerlXPos;
	int		iLastPerlYPos;
	
	/**
	 * Board cells as [row][column]. Values by range: 0–6 are colours; 8, 9 and 10 are specials;
	 * 100–499 are rocks whose hundreds count the hits left; the 500s, 600s, 700s and 800s are
	 * colours carrying a switch, pointer, bomb or stop marker; 901 and 902 are shot kinds; 1000
	 * and up are frozen colours. getPerlVal reduces all of these to the base value. In level type
	 * 6, rows 0–3 are reused as parallel arrays for the falling pieces.
	 */
	int[][]	iaPerls			= null;
	/**
	 * Set once in init to 11 columns by 10 rows; every buffer size and cell index below depends on
	 * these two values.
	 */
	int		iPerlsInLine	= 0;
	int		iTotalLines		= 0;
	/**
	 * Cells of the group being popped, stored as the index plus 1000 per remaining animation step.
	 * placePerl or makeZumaPopping fill it, and the paint methods drain it.
	 */
	int[]	iaStackedPerls	= null;
	/**
	 * Scratch list: the cells still to be grouped during shakePerls, or a single group being
	 * measured by markPerlsRainbow and by the bomb path of placePerl.
	 */
	int[]	iaTestedPerls	= null;
	/**
	 * Cells dropping after a shake. paintClassicLevel animates them over 15 frames and then
	 * empties the list.
	 */
	int[]	iaFallingPerls	= null;
	/**
	 * One connected group, built by groupPerls and judged by makeFallingPerls.
	 */
	int[]	iaGroupedPerls	= null;
	
	/**
	 * Colours present when the level began. addPerlOnTop draws new top perls from this list, so
	 * added rows use only those colours.
	 */
	int[]	iaPerlsOnStart	= null;
	/**
	 * Distinct colours currently on the board or in the chain, rebuilt by updatePerlsInGameArray.
	 * Shots and switch perls pick their colour from this list.
	 */
	int[]	iaPerlsInGame	= null;
	
	/**
	 * Plain-colour count from the last activePerls call. The clear-board bonus fires only when
	 * this was above zero before the count drops to zero.
	 */
	int		iActivePerlsCount;
	/**
	 * Entries in iaStackedPerls still waiting to pop. update waits for this to reach zero before
	 * it shakes loose groups.
	 */
	int		iStackedPerlsCount;
	/**
	 * Perls in the chain; it goes up on each insert and down on each pop.
	 */
	int		iZumaPerlsCount;
	
	/**
	 * Per-column pixel lift set after addPerlOnTop pushes a column down. getDspY draws the column
	 * raised by this amount, and paintClassicLevel counts it back to zero.
	 */
	int[]	iaColumnsShifts	= null;
	/**
	 * Pixels the falling perls have dropped, from 0 to 15; shakePerls resets it to 0.
	 */
	int		iFallOffs		= 0;
	
	boolean	bUseWaves;
	boolean	bBirdStealing;
	boolean	bFloatingStones;
	boolean	bDangerousState;
	boolean	bArcadeMode;
	/**
	 * Set when perls pop or a rock breaks; update runs shakePerls once nothing is left popping.
	 */
	boolean	bShakePerlsNeeded;
	boolean	bNextPerlReady;
	/**
	 * Value of the next shot: a colour 0–6, or a special kind above 6 (11, 14, 15, 16, 901, 902,
	 * or a colour plus 600).
	 */
	int		iPreparedPerl;
	
	/**
	 * Shots left before prepareNextPerl asks getBonusPerlType for a special shot;
	 * setShotsBetweenBonuses refills it.
	 */
	int		iNextBonusInXShots;
	/**
	 * Top-row additions left before the next one becomes a bonus perl; -1 turns bonus perls off.
	 */
	int		iNextBonus;
	/**
	 * Column filled by the last addPerlOnTop. A second add to the same column is ignored until
	 * resetPerlAdd clears this.
	 */
	int		iLastAddedCol;
	
	/**
	 * Index of the bomb cell just placed, or -1979 otherwise. explodePerls compares against it to
	 * detect a second bomb caught in the blast.
	 */
	int		iBombPerl;
	
	int		iLevelNum;
	
	/**
	 * Selects the rules for the level. Type 3 uses the chain in iaZumaPerls, 6 uses the falling
	 * pieces in rows 0–3, 4 slides the columns sideways, and 5 anchors shots to the top row and
	 * judges danger by distance; other types use the plain grid. Most methods branch on this
	 * value.
	 */
	int		iLevelType;
	
	/**
	 * On frozen levels update calls freezePerls each tick, which adds iFreezeSpeed to the freeze
	 * factor of every frozen cell.
	 */
	boolean			bFrozenLevel;
	int				iFreezeSpeed;
	
	/**
	 * Centre of the last unfrozePerls call; a type-15 shot that hits the same cell again is
	 * ignored.
	 */
	int frozenRowLast;
	int frozenColLast;
	
	// meduza
	int	iZumaMoveTime		= ZUMA_MOVE_TIME;
	int	iZumaMoveTimeBack	= ZUMA_MOVE_TIME;
	/**
	 * Chain index where the head sprite is drawn. movePerlsZuma raises it, and inserting a shot
	 * lowers it.
	 */
	int	iZumaEnd;
	
	/**
	 * Chain slots for level type 3, 11 * 9 = 99 in total, drawn as rows of 11 that turn back at
	 * each end. Slot 0 is the start, and a perl in the final slot fails the level.
	 */
	int[]	iaZumaPerls		= null;
	/**
	 * Slot where removeZumaHoles last closed a gap, or -1. Once no gap remains, that slot is
	 * tested for a new match.
	 */
	int		iZumaLastMovedIdx;
	int		iLastDspX;
	
	/**
	 * Size of the group currently popping, kept so the score can be paid once the last pop
	 * finishes.
	 */
	int		iPerlsToPop;
	
	/**
	 * Perls placed so far this level, counted while loading and on each addition. update stops the
	 * bird cycle once iPerlsLeft falls below a third of this count.
	 */
	int		iPerlsOnStart;
	int		iPerlsLeft;
	/**
	 * Rocks left, counted from base values 8 and 9 and lowered by damageRock.
	 */
	int		iRocksInPlay;
	
	/**
	 * Multiplier window, lowered by 30 on each update; when it runs out the multiplier value drops
	 * to 0.
	 */
	int	iMultiplierTime;
	int	iMultiplierVal;
	int	iChainCounter;
	
	/**
	 * Countdown to the next falling piece in level type 6, lowered by 30 per update.
	 */
	int	iDropDownTimer;
	
	/**
	 * The bird timer runs from 0 up to iBirdSpeed ticks. In type 4 each full run shifts the
	 * columns one step in iBirdDirection.
	 */
	int	iBirdSpeed;
	int	iBirdTimer;
	int	iBirdDirection	= 1;
	/**
	 * Cell picked by setPerlToSteal; a row of -1 means no target has been chosen yet.
	 */
	int	iBirdRow;
	int	iBirdCol;
	
	/**
	 * Size of the bird light image, set for levels 34 and 39.
	 */
	int	iBirdHeight;
	int	iBirdHeight4;
	int	iBirdWidth;
	int	iBirdWidth2;

	/**
	 * Grid cell the shot is over, computed by testPerl. The Last pair keeps the previous in-board
	 * cell as a landing spot.
	 */
	int	iPlayerRow;
	int	iPlayerCol;
	int	iPlayerRowLast;
	int	iPlayerColLast;
	
	
	/**
	 * Achievement counters. Each one stops counting once it reaches its target, so its achievement
	 * is tested only once.
	 */
	int		iBombCount		= 0;
	int		iElectricCount	= 0;
	int		iPointerCount	= 0;
	
	boolean	bFailed;
	boolean	bNoScoreForShakenPerls;
	
	
	/**
	 * Allocates every buffer for an 11 × 10 grid, marks all cells empty and calls reset. It must
	 * run before any other method, and again after destroy.
	 */
	void init() {
		Debug.trace("Perls.init() - in");
		
		iPerlsInLine = 11;
		iTotalLines = 10;
		iaColumnsShifts = new int[iPerlsInLine];
		iaStackedPerls = new int[iPerlsInLine * iTotalLines];
		iaTestedPerls = new int[iPerlsInLine * iTotalLines];
		iaFallingPerls = new int[iPerlsInLine * iTotalLines];
		iaGroupedPerls = new int[iPerlsInLine * iTotalLines];
		// One line shorter than the grid, which gives the chain 99 slots.
		iaZumaPerls = new int[iPerlsInLine * (iTotalLines - 1)];
		
		// One slot for each colour 0–6.
		iaPerlsInGame = new int[7];
		iaPerlsOnStart = new int[iaPerlsInGame.length];
		
		
		iaPerls = new int[iTotalLines][];
		
		for (int i = 0; i < iTotalLines; ++i) {
			iaPerls[i] = new int[iPerlsInLine];
			
			for (int ii = 0; ii < iPerlsInLine; ++ii) {
				iaPerls[i][ii] = Arrays.EMPTY;
			}
		}
		
		reset();
		
		Debug.trace("Perls.init() - out");
	}
	
	
	/**
	 * Recomputes the layout from the loaded sprites and clears the board and every scratch buffer.
	 * If the perl sprite is not loaded yet, the pixel sizes keep their old values, which are 0
	 * after init.
	 */
	void reset() {
		if (Resources.sprPerls != null) {
			iPerlWidth = Resources.sprPerlsWidth;
			iPerlWidth2 = iPerlWidth / 2;
			iPerlHeight = Resources.sprPerls.getHeight();
			iPerlHeight2 = iPerlHeight / 2;
			
			iTopInit = 2 * (Resources.imgScoreFont.getHeight() + 6);
			iTop = iTopInit;
			
			iInnerLeft = (GameDef._WIDTH - iPerlsInLine * iPerlWidth) / 2;
			iInnerLeft += iPerlWidth2 / 2;
			iLeft = iInnerLeft - iPerlWidth2;
			iRight = iInnerLeft + iPerlsInLine * iPerlWidth;
		}
		
		for (int i = iaColumnsShifts.length - 1; i >= 0; --i) {
			iaColumnsShifts[i] = 0;
		}
		
		Arrays.resetIntsArray(iaStackedPerls);
		Arrays.resetIntsArray(iaTestedPerls);
		Arrays.resetIntsArray(iaFallingPerls);
		Arrays.resetIntsArray(iaGroupedPerls);
		Arrays.resetIntsArray(iaZumaPerls);
		
		resetPerls();
		
		bShakePerlsNeeded = false;
		bNoScoreForShakenPerls = false;
		iLastAddedCol = -1;
		iPerlsToPop = 0;
		iZumaLastMovedIdx = -1;
	}
	
	
	/**
	 * Drops every array; nothing that touches the board works until init runs again.
	 */
	void destroy() {
		iaColumnsShifts = null;
		iaStackedPerls = null;
		iaTestedPerls = null;
		iaFallingPerls = null;
		iaGroupedPerls = null;
		iaZumaPerls = null;
		
		iaPerlsInGame = null;
		iaPerlsOnStart = null;
		
		for (int i = 0; i < iTotalLines; ++i) {
			iaPerls[i] = null;
		}
		
		iaPerls = null;
		Common.garbageCollect();
	}
	
	
	void resetPerls() {
		for (int i = 0; i < iTotalLines; ++i) {
			for (int ii = 0; ii < iPerlsInLine; ++ii) {
				iaPerls[i][ii] = Arrays.EMPTY;
			}
		}
	}
	
	
	/**
	 * Writes the board, counters and scratch buffers in a fixed order that load reads back field
	 * by field, so any change here needs the same change in load. The chain array and the level
	 * type are not written. Errors are only traced, so a failed write leaves a partial stream.
	 */
	void save(DataOutputStream data) {
		int len = 0;
		
		try {
			for (int i = 0; i < iTotalLines; ++i) {
				for (int ii = 0; ii < iPerlsInLine; ++ii) {
					data.writeInt(iaPerls[i][ii]);
				}
			}
			
			data.writeInt(iActivePerlsCount);
			data.writeInt(iStackedPerlsCount);
			
			for (int ii = 0; ii < iPerlsInLine; ++ii) {
				data.writeInt(iaColumnsShifts[ii]);
			}
			
			data.writeInt(iFallOffs);
			
			data.writeBoolean(bShakePerlsNeeded);
			data.writeBoolean(bNextPerlReady);
			data.writeInt(iPreparedPerl);
			
			data.writeInt(iNextBonusInXShots);
			data.writeInt(iNextBonus);
			
			data.writeInt(iLastAddedCol);
			data.writeInt(iLevelNum);
			
			data.writeInt(iPerlsToPop);
			
			data.writeInt(iPerlsOnStart);
			data.writeInt(iPerlsLeft);
			
			data.writeInt(iMultiplierTime);
			data.writeInt(iMultiplierVal);
			
			Arrays.saveIntArrayValues(iaStackedPerls, data);
			Arrays.saveIntArrayValues(iaTestedPerls, data);
			Arrays.saveIntArrayValues(iaFallingPerls, data);
			Arrays.saveIntArrayValues(iaGroupedPerls, data);
			Arrays.saveIntArrayValues(iaPerlsOnStart, data);
			Arrays.saveIntArrayValues(iaPerlsInGame, data);
		} catch (Throwable ex) {
			Debug.trace(ex.toString());
		}
	}
	
	
	/**
	 * Reads what save wrote, in the same order. bArcadeMode is not in the stream and is set to
	 * true first. An error is traced and passed on, and the danger state is recomputed only after
	 * a full read.
	 */
	void load(DataInputStream data) throws IOException {
		bArcadeMode = true;
		int len = 0;
		
		try {
			for (int i = 0; i < iTotalLines; ++i) {
				for (int ii = 0; ii < iPerlsInLine; ++ii) {
					iaPerls[i][ii] = data.readInt();
				}
			}
			
			iActivePerlsCount = data.readInt();
			iStackedPerlsCount = data.readInt();
			
			for (int ii = 0; ii < iPerlsInLine; ++ii) {
				iaColumnsShifts[ii] = data.readInt();
			}
			
			iFallOffs = data.readInt();
			
			bShakePerlsNeeded = data.readBoolean();
			bNextPerlReady = data.readBoolean();
			iPreparedPerl = data.readInt();
			
			iNextBonusInXShots = data.readInt();
			iNextBonus = data.readInt();
			
			iLastAddedCol = data.readInt();
			iLevelNum = data.readInt();
			
			iPerlsToPop = data.readInt();
			
			iPerlsOnStart = data.readInt();
			iPerlsLeft = data.readInt();
			
			iMultiplierTime = data.readInt();
			iMultiplierVal = data.readInt();
			
			Arrays.loadIntArrayValues(iaStackedPerls, data);
			Arrays.loadIntArrayValues(iaTestedPerls, data);
			Arrays.loadIntArrayValues(iaFallingPerls, data);
			Arrays.loadIntArrayValues(iaGroupedPerls, data);
			Arrays.loadIntArrayValues(iaPerlsOnStart, data);
			Arrays.loadIntArrayValues(iaPerlsInGame, data);
		} catch (Throwable ex) {
			Debug.trace(ex.toString());
			throw ex; // the caller drops the half-loaded save
		}
		
		updateDangerousState();
	}
	
	
	/**
	 * Counts cells whose base value is a colour below 7, so frozen, switch, pointer, bomb and stop
	 * perls count while rocks do not. As a side effect, clearing the board pays a bonus. In arcade
	 * mode that is 100 points with a label at the last pop, when the previous count was above zero
	 * and the level is not type 6 or 3. Otherwise achievement 9 is tested.
	 */
	int activePerls() {
		int cnt = 0;
		
		for (int i = 0; i < iTotalLines; ++i) {
			for (int ii = 0; ii < iPerlsInLine; ++ii) {
				if (iaPerls[i][ii] != Arrays.EMPTY) {
					int val = getPerlVal(i, ii);
					
					if (val < 7) {
						++cnt;
					}
				}
			}
		}
		
		if (bArcadeMode) {
			if (cnt == 0 && iActivePerlsCount > 0 && !bFailed && iLevelType != 6 && iLevelType != 3) {
				
				X.canvas.createCongratLabel(0, 0, Resources.sprLabelBrilliant);
				Level.figState[ X.canvas.level.idx_octopus ] = 1;
				GameDef.figStateTimer[ X.canvas.level.idx_octopus ] = 100;
				X.canvas.level.player.incScore(100);
				
				X.canvas.createScoreLabel(iLastPerlXPos, iLastPerlYPos, 100);
			}
		} else {
			if (cnt == 0) if (X.canvas.level.statItemToShow(iLevelNum) == 0 && !bFailed && iLevelType != 6)
				X.canvas.level.testAchievement(9);
		}
		return cnt;
	}
	

	/**
	 * Spacing until the next bonus perl: one or two rows' worth plus part of a row. For example,
	 * random values 1 and 4 give 11 * 2 + 4 = 26.
	 */
	int getNextBonus() {
		return iPerlsInLine * (1 + Common.getRandomUInt(2)) + Common.getRandomUInt(iPerlsInLine);
	}
	
	
	/**
	 * Turns colour val into a bomb perl (700 + val) or a pointer perl (600 + val), and getPerlVal
	 * still returns val, e.g. 703 gives 3. Arcade mode makes a bomb when a random value is
	 * divisible by 3. In the campaign only levels 5–9 can make a bomb, and every other level gets
	 * a pointer.
	 */
	int getLevelBonus(int val) {
		
		Debug.trace("getLevelBonus() - in");
		
		if (bArcadeMode) {
			if (Common.getRandomUInt(100) % 3 == 0) {
				return 700 + val;
			}
		} else {
			switch (iLevelNum) {
				
				case 5:
				case 6:
				case 7: {
					final int tmp = Common.getRandomUInt(100) % 3;
					
					if (tmp == 0) {
						
						Debug.trace("getLevelBonus() - out1");
						return 700 + val;
					}
					
					if (tmp == 1) {
						
						Debug.trace("getLevelBonus() - out1");
						
					}
				}
				break;
				
				case 8:
				case 9: {
					if (Common.getRandomUInt(100) % 2 == 0) {
						
						Debug.trace("getLevelBonus() - out1");
						return 700 + val;
					}
				}
				break;
				
				default:
					break;
			}
		}
		
		
		Debug.trace("getLevelBonus() - out2");
		
		return 600 + val;
	}
	
	
	/**
	 * Reads one byte per cell, row by row, from resource /<level>.l and turns it into a cell
	 * value, with iPerlsOnStart counting the non-empty cells. Errors are swallowed, leaving the
	 * board filled only as far as it was read. Afterwards the colour lists are rebuilt and copied
	 * into iaPerlsOnStart.
	 */
	void loadLevel(int level) {
		
		Debug.trace("loadLevel() - in");
		
		try {
			InputStream is = Common._class.getResourceAsStream("/" + level + ".l");
			DataInputStream dis = new DataInputStream(is);
			
			for (int row = 0; row < iTotalLines; ++row) {
				for (int col = 0; col < iPerlsInLine; ++col) {
					int dataChar = dis.readByte();
					
					// Bytes below -1 are mapped back into 0–255 while -1 stays the empty marker;
					// for example -2 becomes 254.
					if (dataChar < -1) {
						dataChar += 256;
					}
					
					if (dataChar == -1) {
						iaPerls[row][col] = Arrays.EMPTY;
					} else {
						++iPerlsOnStart;
						
						// 8 becomes 308, a rock that takes three hits in damageRock (308 → 208 →
						// 108 → 8, then removed). 9 becomes 209, which takes two hits.
						if (dataChar == 8) {
							iaPerls[row][col] = dataChar + 300;
						} else {
							if (dataChar == 9) {
								iaPerls[row][col] = dataChar + 200;
							} else {
								// 10 is stored as it is, and testPerl makes shots bounce off it.
								// Any other byte is split by the line below, e.g. 23 becomes 203
								// and 54 becomes 504.
								if (dataChar == 10) {
									iaPerls[row][col] = dataChar;
								} else {
									// tens digit selects the special kind, units digit the colour
									iaPerls[row][col] = dataChar % 10 + (dataChar / 10) * 100;
								}
							}
						}
					}
				}
			}
			
			dis.close();
			dis = null;
			is.close();
			
			is = null;
			System.gc();
		} catch (Exception e) {
			
		}
		
		updatePerlsInGameArray();
		
		Arrays.resetIntsArray(iaPerlsOnStart);
		Arrays.addIntsToArray(iaPerlsOnStart, iaPerlsInGame);
		
		
		Debug.trace("loadLevel() - out");
	}
	
	
	/**
	 * Fills the top rows with random colours below the colors argument, turning a 7 into switch
	 * perl 507. When bonuses > 0, every getNextBonus-th cell becomes a bonus perl, and any bonuses
	 * left after the fill are carried into addPerlOnTop through iNextBonus. It ends like loadLevel
	 * by rebuilding both colour lists.
	 */
	void createRandomPerls(int rows, int colors, int bonuses) {
		
		Debug.trace("createRandomPerls() - in");
		
		int nextBonus = getNextBonus();
		
		for (int i = 0; i < rows; ++i) {
			for (int ii = 0; ii < iPerlsInLine; ++ii) {
				++iPerlsOnStart;
				iaPerls[i][ii] = Common.getRandomUInt(colors);
				if ( iaPerls[i][ii]== 7)
					iaPerls[i][ii] = 507;
				
				if (bonuses > 0) {
					if (nextBonus > 0) {
						--nextBonus;
					} else {
						--bonuses;
						nextBonus = getNextBonus();
						iaPerls[i][ii] = getLevelBonus(iaPerls[i][ii]);
					}
				}
			}
		}
		
		if (bonuses > 0) {
			iNextBonus = getNextBonus();
		}
		
		updatePerlsInGameArray();
		
		Arrays.printIntArray(iaPerlsInGame);
		
		Arrays.resetIntsArray(iaPerlsOnStart);
		Arrays.addIntsToArray(iaPerlsOnStart, iaPerlsInGame);
		Arrays.printIntArray(iaPerlsOnStart);
		Debug.trace("createRandomPerls() - out");
	}
	
	
	/**
	 * Resets per-level state and builds level iLevelNum. Most numbers load a board file with type
	 * 1; 14 and 19 use falling pieces; 24, 29 and 44 get random boards; 34 and 39 slide their
	 * columns; 35–38 freeze; 42 and 43 add the stealing bird; 45–49 build a random chain. It then
	 * starts the bonus-shot countdown, recomputes danger and prepares the first shot. Numbers 4
	 * and 9 only set the type and leave iaPerls as it was.
	 */
	void prepareLevel(int iLevelNum){
		
		Debug.trace("Perls.prepareLevel() - in");
		
		this.iLevelNum = iLevelNum;
		
		iChainCounter = 0;
		iMultiplierVal = 0;
		iMultiplierTime = 0;
		
		bArcadeMode = false;
		bFailed = false;
		bUseWaves = false;
		bFloatingStones = false;
		bBirdStealing = false;
		
		bFrozenLevel = false;

		
		frozenRowLast = -1;
		frozenColLast = -1;
		
		iNextBonus = -1;
		
		iPerlsOnStart = 0;
		iPerlsLeft = 0;
		
		
		switch (iLevelNum) {
		
			case 0:
			case 1:
			case 2:
			case 3: {
				iLevelType = 1;
				loadLevel(iLevelNum);
			}
			break;
			
			case 4: {
				iLevelType = 1;
			}
			break;
			
			case 5:
			case 6:
			case 7:
			case 8: {
				iLevelType = 1;
				
				loadLevel(iLevelNum);
			}
			break;
			
			case 9: {
				iLevelType = 1;
			}
			break;
			
			case 10:
			case 11:
			case 12: {
				iLevelType = 1;
				
				loadLevel(iLevelNum);

			}
			break;
			
			case 13: {
				iLevelType = 1;
				loadLevel(iLevelNum);
			}
			
			break;
			
			case 14: {
				iLevelType = 6;
				iDropDownTimer = 2000;
			}
			break;
			
			case 15:
			case 16:
			case 17: {
				iLevelType = 1;
				
				loadLevel(iLevelNum);
				
				// Enables bonus perls in added rows after two or three rows' worth plus part of a
				// row; for example, random values 1 and 5 give 3 * 11 + 5 = 38 additions.
				iNextBonus = (2 + Common.getRandomUInt(2)) * iPerlsInLine + Common.getRandomUInt(iPerlsInLine);
				
			}
			break;
			
			case 18: {
				iLevelType = 1;
				
				loadLevel(iLevelNum);
				
				// One or two rows' worth, so bonuses come sooner here than on levels 15–17.
				iNextBonus = (1 + Common.getRandomUInt(2)) * iPerlsInLine + Common.getRandomUInt(iPerlsInLine);
			}
			break;
			
			case 19: {
				iLevelType = 6;
				iDropDownTimer = 2000;
			}
			break;
			
			case 20:
			case 21:
			case 22:
			case 23: {
				iLevelType = 1;
				
				loadLevel(iLevelNum);

			}
			break;
			
			case 24: {
				iLevelType = 5;
				createRandomPerls(5, 6, 0);
			}
			break;
			
			case 25:
			case 26:
			case 27:
			case 28:{
					iLevelType = 1;
					loadLevel(iLevelNum);
			}
			
				break;
			
			case 29: {
				iLevelType = 5;
				createRandomPerls(5, 6, 0);
			}
			break;
			
			case 30:
			case 31:
			case 32:
			case 33:{
				iLevelType = 1;
				
				loadLevel(iLevelNum);
			}
				break;
			
			case 34:
			case 39: {
				iLevelType = 4;
				
				loadLevel(iLevelNum);
				
				initBirdStealing();
				
				
				// Overrides the random speed set by initBirdStealing, and keeps the sizes of the
				// light image for drawing.
				iBirdSpeed = 70;
				final int firstCol = iPerlsInLine - 1;
				iBirdCol = 5;
				
				iBirdHeight = Resources.imgLight.getHeight();
				iBirdHeight4 = iBirdHeight / 4;
				iBirdWidth = Resources.imgLight.getWidth();
				iBirdWidth2 = iBirdWidth / 2;
			}
			break;
			
			case 35:
			case 36:
			case 37:
			case 38: {
				iFreezeSpeed = 3;
				bFrozenLevel = true;
				
				iLevelType = 1;
				
				loadLevel(iLevelNum);

			}
			break;
			
			case 40:
			case 41: {
				iLevelType = 5;
				loadLevel(iLevelNum);
			}
			break;
			
			case 42:
			case 43: {
				iLevelType = 1;
				
				loadLevel(iLevelNum);
				
				bBirdStealing = true;
				
				initBirdStealing();
			}
			break;
			
			case 44:{//randoms
					iLevelType = 1;
					createRandomPerls(8, 3, 0);
			}
				break;
			
			case 45:
			case 46:
			case 47:
			case 48:
			case 49: {
				iLevelType = 3;
				iZumaEnd = 0;
				int iLastClr = -1, iCnt = 0;
				int iPerls=60;
				
					if(iLevelNum==45)iPerls=50;
					if(iLevelNum==46)iPerls=50;
					if(iLevelNum==47)iPerls=50;
					if(iLevelNum==48)iPerls=50;
					if(iLevelNum==49)iPerls=50; 
				
				// no more than two equal colours in a row
				for (int i = 0; i < iPerls; ++i) {
					// The colour count is iLevelNum - 42, which gives 3 colours on level 45 and up
					// to 7 on level 49.
					iaZumaPerls[i] = Common.getRandomUInt(iLevelNum - 42);
					if (iLastClr == iaZumaPerls[i]) {
						++iCnt;
						// iCnt reaches 2 on the third equal colour, so that slot is rerolled until
						// it differs and counting starts again from the new colour.
						if (iCnt > 1) {
							do {
								iaZumaPerls[i] = Common.getRandomUInt(iLevelNum - 42);
							} while (iLastClr == iaZumaPerls[i]);
							iCnt = 0;
							iLastClr = iaZumaPerls[i];
						}
					} else {
						iCnt = 0;
						iLastClr = iaZumaPerls[i];
					}
				}
				
				iZumaPerlsCount = iPerls;
				updatePerlsInGameArray();
				iLastDspX = -GameDef._WIDTH;
			}
			break;

			default: {
				Debug.trace("level " + iLevelNum + " -> Perls.prepare() not defined");
			}
			
			break;
		}

		
		setShotsBetweenBonuses();
		
		updateDangerousState();
		
		
		prepareNextPerl();

		
		Debug.trace("Perls.prepareLevel() - out");
	}
	

	int	iBaseColorZuma	= 3;
	int	iBaseNumbersZuma	= 30;
	
	
	/**
	 * Restarts the arcade chain progression at 30 perls and 3 colours.
	 */
	void setZumaToBase() {
		iBaseColorZuma = 3;
		iBaseNumbersZuma = 30;
	}
	
	int	iArcadeType;
	
	
	/**
	 * Builds an arcade chain from the current base size and colour count, using the same rule
	 * against three equal colours in a row as levels 45–49. It then prepares the first shot and
	 * raises the base for the next call.
	 */
	void prepareArcadeZuma() {
		iArcadeType = 1;
		iLevelNum = 0;
		
		iChainCounter = 0;
		iMultiplierVal = 0;
		iMultiplierTime = 0;
		
		bArcadeMode = true;
		bFailed = false;
		bUseWaves = false;
		bFloatingStones = false;
		bBirdStealing = false;
		
		bFrozenLevel = false;

		
		frozenRowLast = -1;
		frozenColLast = -1;
		
		iNextBonus = -1;
		
		iPerlsOnStart = 0;
		iPerlsLeft = 0;
		
		iLevelType = 3;
		
		iZumaEnd = 0;
		int iLastClr = -1, iCnt = 0;
		int iPerls=iBaseNumbersZuma;
		int iColors=iBaseColorZuma;
		
		
		for (int i = 0; i < iPerls; ++i) {
			iaZumaPerls[i] = Common.getRandomUInt(iColors);
			if (iLastClr == iaZumaPerls[i]) {
				++iCnt;
				if (iCnt > 1) {
					do {
						iaZumaPerls[i] = Common.getRandomUInt(iColors);
					} while (iLastClr == iaZumaPerls[i]);
					iCnt = 0;
					iLastClr = iaZumaPerls[i];
				}
			} else {
				iCnt = 0;
				iLastClr = iaZumaPerls[i];
			}
		}
		
		iZumaPerlsCount = iPerls;
		updatePerlsInGameArray();
		iLastDspX = -GameDef._WIDTH;
		
		
		prepareNextPerl();
		
		// next arcade round gets a longer chain, then more colours
		iBaseNumbersZuma +=10;
		
		// Sizes run 30, 40, 50, 60. The step to 70 wraps back to 30 and adds one colour, with the
		// colour count capped at 7.
		if(iBaseNumbersZuma>60){
			iBaseNumbersZuma = 30;
			++iBaseColorZuma;
		}
		
		if(iBaseColorZuma>=7)iBaseColorZuma=7;
		
	}
	
	
	/**
	 * Arcade with the plain grid: five random rows in four colours, with bonus perls enabled in
	 * the added rows.
	 */
	void prepareArcadeClassic() {
		
		Debug.trace("Perls.prepareArcade() - in");
		
		iArcadeType = 0;
		iLevelNum = 0;
		
		iChainCounter = 0;
		iMultiplierVal = 0;
		iMultiplierTime = 0;
		
		bArcadeMode = true;
		bFailed = false;
		bUseWaves = false;
		bFloatingStones = false;
		bBirdStealing = false;
		
		bFrozenLevel = false;

		
		frozenRowLast = -1;
		frozenColLast = -1;
		
		iNextBonus = -1;
		
		iPerlsOnStart = 0;
		iPerlsLeft = 0;
		
		iLevelType = 1;
		
		createRandomPerls(5, 4, 0);
		
		
		iNextBonus = (2 + Common.getRandomUInt(2)) * iPerlsInLine + Common.getRandomUInt(iPerlsInLine);
		
		setShotsBetweenBonuses();
		
		
		prepareNextPerl();
		
		Debug.trace("Perls.prepareArcade() - out");
	}
	
	
	/**
	 * Arcade with falling pieces only. No grid is built, iPopedDropDown restarts the speed-up
	 * count, and the first piece spawns after 2000 timer units.
	 */
	void prepareArcadeBonus() {
		Debug.trace("Perls.prepareArcade() - in");
		
		iArcadeType = 2;
		iLevelNum = 0;
		
		iChainCounter = 0;
		iMultiplierVal = 0;
		iMultiplierTime = 0;
		
		bArcadeMode = true;
		bFailed = false;
		bUseWaves = false;
		bFloatingStones = false;
		bBirdStealing = false;
		
		bFrozenLevel = false;
		
		frozenRowLast = -1;
		frozenColLast = -1;
		
		iNextBonus = -1;
		
		iPerlsOnStart = 0;
		iPerlsLeft = 0;
		
		iPopedDropDown=1;
		
		iLevelType = 6;
		iDropDownTimer = 2000;
		
		
		setShotsBetweenBonuses();
		
		updateDangerousState();
		
		
		prepareNextPerl();
		
		Debug.trace("Perls.prepareArcade() - out");
	}
	
	
	/**
	 * Starts a bird cycle of (r + 2) * 65 ticks, so r = 1 gives 195. Clearing iBirdRow lets
	 * setPerlToSteal choose a new target.
	 */
	void initBirdStealing() {
		iBirdTimer = 0;
		
		iBirdSpeed = (Common.getRandomUInt(4) + 2) * 65;
		
		iBirdRow = -1;
	}
	
	
	/**
	 * Picks a random occupied cell in row 2 or below: the first loop counts the candidates and the
	 * second walks to the chosen one. It keeps the current target while one is set, and leaves
	 * iBirdRow at -1 when the board has no candidates.
	 */
	void setPerlToSteal() {
		if (iBirdRow != -1) {
			return;
		}
		
		iBirdCol = -1;
		int cnt = 0;
		
		for (int row = 2; row < iTotalLines; ++row) {
			for (int col = 0; col < iPerlsInLine; ++col) {
				if (iaPerls[row][col] != Arrays.EMPTY) {
					++cnt;
				}
			}
		}
		
		if (cnt == 0) return;
		
		int tmpIdx = Common.getRandomUInt(cnt);
		
		for (int row = 2; row < iTotalLines; ++row) {
			for (int col = 0; col < iPerlsInLine; ++col) {
				// --tmpIdx drops below zero on occupied cell number tmpIdx + 1, so tmpIdx 2
				// selects the third.
				if (iaPerls[row][col] != Arrays.EMPTY && --tmpIdx < 0) {
					iBirdRow = row;
					iBirdCol = col;
					return;
				}
			}
		}
	}
	
	
	/**
	 * Pixel y just below the last row, measured from iTopInit.
	 */
	int getBottom() {
		return iTopInit + iTotalLines * iPerlHeight;
	}
	
	
	void resetPerlAdd() {
		iLastAddedCol = -1;
	}
	
	
	/**
	 * Pushes column col down one row and puts a perl of a starting colour into row 0, which may
	 * become a bonus perl. Out-of-range columns and a repeat of the previous column are ignored.
	 * The column gets a half-height shift so it slides into place, and an occupied bottom cell
	 * sets bFailed in shiftColDown.
	 */
	void addPerlOnTop(int col) {
		if (col < 0) {
			return;
		}
		
		if (col > iPerlsInLine - 1) {
			return;
		}
		
		if (iLastAddedCol == col) {
			return;
		}
		
		iaColumnsShifts[col] = iPerlHeight2;
		shiftColDown(col);
		
		// The colour is drawn from iaPerlsOnStart rather than from the colours left, so a colour
		// already cleared from the board can come back.
		iaPerls[0][col] = Arrays.intInArray(iaPerlsOnStart, Common.getRandomUInt(Arrays.intsInArray(iaPerlsOnStart)));
		
		if (iNextBonus != -1) {
			if (iNextBonus > 0) {
				--iNextBonus;
			} else {
				iNextBonus = getNextBonus();
				iaPerls[0][col] = getLevelBonus(iaPerls[0][col]);
			}
		}
		
		
		Arrays.printIntArray(iaPerlsOnStart);
		
		++iPerlsOnStart;
		
		
		iLastAddedCol = col;
		
		WholeGame.particles.createBubbles(iInnerLeft + col * iPerlWidth + iPerlWidth2, iTop);
		
		updateDangerousState();
	}
	
	
	/**
	 * True when row is below the board, which also flags failure, or when the cell directly above
	 * or the diagonal above is occupied. Even rows look at column - 1 and odd rows at column + 1,
	 * matching the offset rows. Row 0 always gives false.
	 */
	boolean canAddPerl(int row, int col) {
		if (row > iTotalLines - 1) {
			bFailed = true;
			return true;
		}
		
		if (row > 0) {
			int trow = row - 1;
			
			if (iaPerls[row - 1][col] != Arrays.EMPTY) {
				return true;
			} else {
				if (row % 2 == 0) {
					if (col > 0 && iaPerls[row - 1][col - 1] != Arrays.EMPTY) {
						return true;
					}
				} else {
					if (col < iPerlsInLine - 1 && iaPerls[row - 1][col + 1] != Arrays.EMPTY) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	
	/**
	 * Puts type into an empty cell; an occupied cell is left unchanged, and a row below the board
	 * fails the level. Type 9 is stored as the two-hit rock 209.
	 */
	void addPerl(int row, int col, int type) {
		if (row > iTotalLines - 1) {
			bFailed = true;
			return;
		}
		
		if (iaPerls[row][col] != Arrays.EMPTY) {
			return;
		}
		
		if (type == 9) {
			type += 200;
		}
		
		iaPerls[row][col] = type;
		++iPerlsOnStart;
		
		WholeGame.particles.createBubbles(iInnerLeft + col * iPerlWidth + iPerlWidth2, iTop + row * iPerlHeight + iPerlHeight2);
		
		updateDangerousState();
	}
	
	
	/**
	 * Lowest row holding any perl, or -1 on an empty board.
	 */
	int getLastRowForAdd() {
		for (int i = iTotalLines - 1; i >= 0; --i) {
			for (int ii = 0; ii < iPerlsInLine; ++ii) {
				if (iaPerls[i][ii] != Arrays.EMPTY) {
					return i;
				}
			}
		}
		
		return -1;
	}
	
	
	/**
	 * Picks one of the row's occupied columns at random, with cnt - random counting down to the
	 * chosen one. For example, 4 perls and a random value of 1 return the third occupied column.
	 * Returns -1 when no cell matches.
	 */
	int getColForAdd(int row) {
		int cnt = getPerlsInRow(row);
		cnt -= Common.getRandomUInt(cnt);
		
		for (int i = 0; i < iPerlsInLine; ++i) {
			if (iaPerls[row][i] != Arrays.EMPTY && --cnt == 0) {
				return i;
			}
		}
		
		return -1;
	}
	
	
	int getPerlsInRow(int row) {
		int cnt = 0;
		
		for (int i = 0; i < iPerlsInLine; ++i) {
			if (iaPerls[row][i] != Arrays.EMPTY) {
				++cnt;
			}
		}
		
		return cnt;
	}
	
	
	int getPerlsInCol(int col) {
		Debug.trace("getPerlsInCol() - in");
		
		int cnt = 0;
		
		for (int i = 0; i < iTotalLines; ++i) {
			if (iaPerls[i][col] != Arrays.EMPTY) {
				++cnt;
			}
		}
		Debug.trace("getPerlsInCol() - out " + cnt);
		
		return cnt;
	}
	

	/**
	 * Moves every cell of column col down one row, bottom first, leaving row 0 as a copy for the
	 * caller to overwrite. A perl already in the last row is lost, which is why failure is flagged
	 * before the move. Pending pops in iaStackedPerls for this column move with their cells.
	 */
	void shiftColDown(int col) {
		if (iaPerls[iTotalLines - 1][col] != Arrays.EMPTY) {
			bFailed = true;
		}
		
		for (int i = iTotalLines - 1; i >= 1; --i) {
			iaPerls[i][col] = iaPerls[i - 1][col];
			
			if (iStackedPerlsCount > 0) {
				for (int ii = 0; ii < iStackedPerlsCount; ++ii) {
					// Entries hold the index plus 1000 per animation step, so % 1000 gives the
					// index. For example, 1027 is row 2, column 5, and becomes 1038. Because rows
					// are visited bottom up, each entry moves only once.
					int val = iaStackedPerls[ii] % 1000;
					
					int _col = val % iPerlsInLine;
					
					if (_col == col) {
						int row = val / iPerlsInLine;
						
						if (row == i - 1) {
							iaStackedPerls[ii] -= val;
							iaStackedPerls[ii] += (row + 1) * iPerlsInLine + _col;
						}
					}
				}
			}
		}
		
		updateDangerousState();
	}
	
	
	/**
	 * Moves every column one step left, overwriting column 0's perls and emptying the last column.
	 * Returns true while the new column 0 is empty; update reverses the direction once it returns
	 * false.
	 */
	boolean shiftColsLeft() {
		Debug.trace("shiftColsLeft() - in");
		
		for (int i = 1; i < iPerlsInLine; ++i) {
			for (int ii = iTotalLines - 1; ii >= 0; --ii) {
				iaPerls[ii][i - 1] = iaPerls[ii][i];
				iaPerls[ii][i] = Arrays.EMPTY;
			}
		}
		
		Debug.trace("shiftColsLeft() - out");
		return getPerlsInCol(0) == 0;
	}
	
	
	/**
	 * Mirror of shiftColsLeft: the last column is overwritten, column 0 is emptied, and the result
	 * reports whether the new last column is empty.
	 */
	boolean shiftColsRight() {
		Debug.trace("shiftColsRight() - in");
		
		for (int i = iPerlsInLine - 2; i >= 0; --i) {
			for (int ii = iTotalLines - 1; ii >= 0; --ii) {
				
				Debug.trace("" + i + " , " + ii);
				
				iaPerls[ii][i + 1] = iaPerls[ii][i];
				iaPerls[ii][i] = Arrays.EMPTY;
			}
		}
		
		Debug.trace("shiftColsRight() - out");
		return getPerlsInCol(iPerlsInLine - 1) == 0;
	}
	
	
	/**
	 * Sets bDangerousState by level type and may set bFailed, which it does not clear. For the
	 * chain, danger starts when slot len - 1 - 11 (87) holds a perl and failure when the final
	 * slot does. Type 5 compares the bottom of the lowest row with the board bottom. All other
	 * types are in danger when the second-to-last row holds any perl.
	 */
	void updateDangerousState() {
		if (iLevelType == 3) {
			bDangerousState = iaZumaPerls[iaZumaPerls.length - 1 - iPerlsInLine] != Arrays.EMPTY;
			
			
			bFailed = bFailed || (iaZumaPerls[iaZumaPerls.length - 1] != Arrays.EMPTY);
			return;
		} else if (iLevelType == 5) {
			int iLastRow = getLastRowForAdd();
			final int iBottom = iTopInit + iPerlHeight * iTotalLines;
			final int iActual = iTop + iPerlHeight * (iLastRow + 1);
			// Example: iTopInit 40, iTop 40, height 16 and lowest row 7 give bottom 200, actual
			// 168 and a gap of 32. With 16-pixel perls that gap is not below 32, so there is no
			// danger.
			final int iDH = iBottom - iActual;
			
			bDangerousState = (iDH < 2 * Resources.sprPerlsWidth);
			bFailed = bFailed || (iDH <= 0);
			return;
		} else {
			for (int i = iPerlsInLine - 1; i >= 0; --i) {
				if (iaPerls[iTotalLines - 2][i] != Arrays.EMPTY) {
					bDangerousState = true;
					return;
				}
			}
			
			bDangerousState = false;
		}
	}
	
	
	/**
	 * Rebuilds iaPerlsInGame as the distinct base colours on the grid (types 1, 4 and 5) or in the
	 * chain (type 3). It counts colour perls into iPerlsLeft and base values 8 and 9 into
	 * iRocksInPlay, then refreshes iActivePerlsCount through activePerls, which can pay the
	 * clear-board bonus. Type 6 leaves the list empty.
	 */
	void updatePerlsInGameArray() {
		Debug.trace("updatePerlsInGameArray() - in");
		
		iRocksInPlay = 0;
		iPerlsLeft = 0;
		Arrays.resetIntsArray(iaPerlsInGame);
		
		if (iLevelType == 1 || iLevelType == 4 || iLevelType == 5) {
			for (int i = iTotalLines - 1; i >= 0; --i) {
				for (int ii = 0; ii < iPerlsInLine; ++ii) {
					
					int val=getPerlVal(i, ii);
					if (val != Arrays.EMPTY) {
						if (val< 7) {
							++iPerlsLeft;
							if (!Arrays.arrayContainsInt(iaPerlsInGame, val)) { Arrays.addIntToArray(iaPerlsInGame, val);}
						} else {
							if (val == 8 || val == 9)++iRocksInPlay;
						}
					}
				}
			}
		}
		
		
		if (iLevelType == 3) {
			for (int i = iaZumaPerls.length - 1; i >= 0; --i) {
				int val = iaZumaPerls[i];
				if (val != Arrays.EMPTY && val < 7) {
					if (!Arrays.arrayContainsInt(iaPerlsInGame, val)) {Arrays.addIntToArray(iaPerlsInGame, val);}
				}
			}
		}
		iActivePerlsCount = activePerls();
		
		Debug.trace("iaPerlsInGame contains " + Arrays.intsInArray(iaPerlsInGame));
		
		Debug.trace("updatePerlsInGameArray() - out");
	}
	
	
	/**
	 * Special shot offered when the bonus countdown runs out: 11 (handled by markPerlsRainbow), 15
	 * (used by the frozen and rock handling) or -1979 for none. Arcade mode always returns 11,
	 * levels 0–4 never get one, and levels 36 and 37 get 15.
	 */
	int getBonusPerlType() {
		int tmp = 0;
		
		if (bArcadeMode) {
			tmp = Common.getRandomUInt(200);
			
			
			if (X.canvas.level.iLevelNum > 5 && tmp % 3 == 0) {
				;
			}
			
			return 11;
		}
		
		switch (iLevelNum) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4: {
				return -1979;
			}
			
			case 5:
			case 6:
			case 7:
			case 8: {
				return 11;
			}
			
			case 9:
			case 14:
			case 80: {
				// Dividing by 100 keeps only the hundreds, and only a result of 1 yields a bonus.
				tmp = Common.getRandomUInt(300);
				tmp /= 100;
				
				switch (tmp) {
					case 1: {
						return 11;
					}
					
					case 2: {
						return -1979;
					}
					default: {
						return -1979;
					}
				}
			}
			
			case 10:
			case 11:
			case 12:
			case 13: {
				if (Common.getRandomUInt(100) % 2 == 0) {
					return 11;
				} else {
					return -1979;
				}
			}
			
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 38:
			case 39:
			case 40:
			case 41:
			case 42:
			case 43:
			case 44: {
				if (Common.getRandomUInt(100) % 2 == 0) {
					return 11;
				} else {
					return -1979;
				}
			}
			
			case 36: {
				if (Common.getRandomUInt(100) % 2 == 0) {
					return 15;
				} else {
					return -1979;
				}
			}
			
			case 37: {
				tmp = Common.getRandomUInt(300);
				tmp /= 100;
				
				switch (tmp) {
					case 1: {
						return 15;
					}
					default: {
						return -1979;
					}
				}
			}
			
			default: {
				Debug.trace("level " + iLevelNum + " -> Perls.getBonusPerlType() not defined");
			}
		}
		
		return -1979;
	}
	
	
	/**
	 * Next countdown is 6 + getRandomUInt(4) shots, for example 6 + 2 = 8.
	 */
	void setShotsBetweenBonuses() {
		
		iNextBonusInXShots = Common.getRandomUInt(4) + 6;
	}
	
	
	/**
	 * Runs at the end of prepareNextPerl, so switch cells change colour on every shot. The chain
	 * (type 3) is skipped at once.
	 */
	void changeSwitchPerls() {
		if (iLevelType == 3) {return;}
			
			// switch perls take a random colour still in play
			for (int row = 0; row < iTotalLines; ++row) 
				for (int col = 0; col < iPerlsInLine; ++col) {
					final int pval = iaPerls[ row][ col];
					
					if (pval >= 500 && pval < 600) {
						iaPerls[ row][ col] = 500 + Arrays.intInArray(iaPerlsInGame, Common.getRandomUInt(Arrays.intsInArray(iaPerlsInGame)));
						WholeGame.particles.createBubbles(iInnerLeft + getDspX(col) + col * iPerlWidth, iTop + getDspY(row) + row * iPerlHeight + iPerlHeight2);
					}
				}
			
		
	}
	
	
	/**
	 * Called after pops. It advances the animation frames and, while colours remain, swaps the
	 * prepared shot and a resting loaded shot to a colour still on the board if their colour is
	 * gone. Specials above 6, -1979 and a shot in flight (speed not 0) are left alone.
	 */
	void updatePreparedPerl() {
		updateFrames();
		
		if (Arrays.intsInArray(iaPerlsInGame) == 0) {
			return;
		}
		
		if (iPreparedPerl > 6) {
			return;
		}
		
		if (!Arrays.arrayContainsInt(iaPerlsInGame, iPreparedPerl)) {
			iPreparedPerl = Arrays.intInArray(iaPerlsInGame, Common.getRandomUInt(Arrays.intsInArray(iaPerlsInGame)));
		}
		
		
		if (X.canvas.level.player.perlType == -1979) {
			return;
		}
		
		if (X.canvas.level.player.perlSpd != 0) {
			return;
		}
		
		if (X.canvas.level.player.perlType > 6) {
			return;
		}
		
		if (!Arrays.arrayContainsInt(iaPerlsInGame, X.canvas.level.player.perlType)) {
			X.canvas.level.player.perlType = Arrays.intInArray(iaPerlsInGame, Common.getRandomUInt(Arrays.intsInArray(iaPerlsInGame)));
		}
	}
	

	int					iSpecialFrame	= 0;
	static int			iElectricFrame	= 0;
	
	boolean	bDestroyedPerl	= false;
	
	
	/**
	 * iSpecialFrame cycles 0–11, and ink shows frame iSpecialFrame >> 2, which is 0–2. The static
	 * iElectricFrame cycles 0–41 and is shared by every instance.
	 */
	void updateFrames() {
		++iSpecialFrame;
		if (iSpecialFrame > 11) {
			iSpecialFrame = 0;
		}
		
		++iElectricFrame;
		
		if (iElectricFrame > 41) {
			iElectricFrame = 0;
		}
	}
	
	
	void paintInk(Graphics g, int x, int y) {
		Resources.sprInk.setFrame(iSpecialFrame >>2);
		Resources.sprInk.setPosition(x,y);
		Resources.sprInk.paint(g);
	}
	
	
	void paintEmpty(Graphics g, int x, int y) {
		Resources.sprPerls.setFrame(16);
		Resources.sprPerls.setPosition(x,y);
		Resources.sprPerls.paint(g);
	}
	
	
	/**
	 * The frame changes only at counter values 0, 13 and 27, and the sprite keeps its last frame
	 * in between, giving phases of 13, 14 and 15 ticks.
	 */
	void paintElectric(Graphics g, int x, int y) {
			if (this.iElectricFrame == 0) {
				Resources.sprPiercing.setFrame(  0);
			}
			
			if (this.iElectricFrame == 13) {
				Resources.sprPiercing.setFrame(  1);
			}
			
			if (this.iElectricFrame == 27) {
				Resources.sprPiercing.setFrame(  2);
			}
			
			Resources.sprPiercing.setPosition(x,y);
			Resources.sprPiercing.paint(g);
	}
	
	
	boolean perlWasDestroyed(){
		return bDestroyedPerl;	
	}
	
	
	/**
	 * 902 as placed by placePerl clears its own cell and collects every cell of the colour it hit.
	 */
	void prepareInk(){
		iPreparedPerl = 902;
	}
	
	
	/**
	 * 901 knocks cells out along its path in testPerl. Clearing bDestroyedPerl lets the first
	 * destroyPerl of this shot count toward the chain.
	 */
	void prepareCannon(){
		iPreparedPerl = 901;
		bDestroyedPerl = false;
	}
	
	
	void prepareBomb(){
		iPreparedPerl = 14;
	}
	
	
	void prepareEmpty(){
		iPreparedPerl = 16;
		bDestroyedPerl = false;
	}
	
	
	/**
	 * Turns a colour shot into its pointer form by adding 600, so 3 becomes 603. A shot already
	 * above 6 is returned unchanged, so repeated calls add nothing.
	 */
	int returnPointer(){
		
		if ( iPreparedPerl < 7) iPreparedPerl += 600;
		
		return iPreparedPerl;
	}
	
	
	int iPerlsSinceEmpty=0,iLastNotNullRow,iLastNotNullCol;
	int iAncRow,iFolRow;
	int iAncCol,iFolCol;
		
		
		/**
		 * Chooses the next shot from the colours in play, or takes getRandomUInt(7) when none are
		 * left. Arcade chain levels give a 16 every sixth shot and skip bonuses. Elsewhere the
		 * bonus countdown may replace the colour with the result of getBonusPerlType. It ends by
		 * recolouring switch perls and always leaves bNextPerlReady set.
		 */
		void prepareNextPerl() {
			Debug.trace("Perls.prepareNextPerl() - in");
			
			updatePerlsInGameArray();
			
			if (Arrays.intsInArray(iaPerlsInGame) == 0) {
				iPreparedPerl = Common.getRandomUInt(7);
				bNextPerlReady = true;
				return;
			}
			
			iPreparedPerl = Arrays.intInArray(iaPerlsInGame, Common.getRandomUInt(Arrays.intsInArray(iaPerlsInGame)));
			
			Debug.trace("iPreparedPerl => " + iPreparedPerl);
			
			if (bArcadeMode && iLevelType == 3){
				// iPerlsSinceEmpty counts 0 to 4 over five shots; the sixth shot sees 5 and
				// becomes 16.
				if (iPerlsSinceEmpty == 5) {
					iPreparedPerl = 16;//EMPTY
					iPerlsSinceEmpty=0;
				}
				else ++iPerlsSinceEmpty;
			
			bNextPerlReady = true;	
			return;
			}
			
			
			if (iNextBonusInXShots > 0) {
				--iNextBonusInXShots;
			} else {
				setShotsBetweenBonuses();
				
				int bonusPerl = getBonusPerlType();
				
				Debug.trace("bonusPerl = " + bonusPerl);
				
				if (bonusPerl != -1979) {
					iPreparedPerl = bonusPerl;
				}
			}
			
			bNextPerlReady = true;
			
			changeSwitchPerls();
			
			Debug.trace("Perls.prepareNextPerl() - out");
		}
	
	
	/**
	 * Length of the multiplier window: 2500 plus GameDef.barValue of how far the value is below
	 * 10, on a scale of 2500. From 10 upward the first argument is 0.
	 */
	int getMultiplierTime() {
		final int tmp = 10 - (iMultiplierVal < 10 ? iMultiplierVal : 10);
		
		return 2500 + GameDef.barValue(tmp, 10, 2500);
	}
	
	
	/**
	 * The window is restarted with the value before the raise; reaching 15 tests achievement 1.
	 */
	void incMultiplier() {
		iMultiplierTime = getMultiplierTime();
		++iMultiplierVal;
		
		if (iMultiplierVal == 15) {
			X.canvas.level.testAchievement(1);
		}
	}
	
	
	void resetChainCounter() {
		iChainCounter = 0;
	}
	
	
	int getChainCntInt(){
		return iChainCounter;
	}
	
	
	String getChainCnt() {
		return iChainCounter + "";
	}
	
	
	void incChainCounter() {
		++iChainCounter;
	}
	
	
	/**
	 * Stores shot type at (row, col) and collects what pops into iaStackedPerls. A rainbow (11)
	 * joins each neighbouring colour group of three or more; a bomb (14) takes everything within
	 * three steps; 902 empties its own cell and takes every cell of the colour at (rowNext,
	 * colNext); a plain colour takes its same-colour group. Under three cells, other than for a
	 * bomb or 902, nothing pops. Returns true except for a type-15 shot on a frozen level.
	 */
	boolean placePerl(int row, int col,int rowNext,int colNext, int type) {
		boolean RetVal = true;
		
		
		Debug.trace("placePerl "+row+", "+col+", "+rowNext+", "+colNext);
		
		
		iBombPerl = -1979;
		
		
		// Frozen levels first thaw around the cell that was hit, with radius 3, or 4 for type 15.
		// A type-15 shot stops there and is not placed.
		if(bFrozenLevel){
			unfrozePerls(iaStackedPerls,  rowNext,  colNext,  type, (type==15)?4:3);
			Arrays.resetIntsArray(iaStackedPerls);
			iStackedPerlsCount = 0;
			if(type==15)return false;
		}
		
		
		Arrays.resetIntsArray(iaStackedPerls);
		
		iaPerls[row][col] = type;
		
		
		updateDangerousState();
		
		
		if (type == 11) {
			WholeGame.particles.createBubbles(iInnerLeft + col * iPerlWidth + iPerlWidth2, iTop + row * iPerlHeight + iPerlHeight2);
			
			
			markPerlsRainbow(iaStackedPerls, row, col);
		} else {
			
			if (type == 14) {
				if (iBombCount < 30) {
					++iBombCount;
					if (iBombCount == 30) X.canvas.level.testAchievement(6);
				}
				
				iBombPerl = row * iPerlsInLine + col;
				
				explodePerls(iaStackedPerls, row, col, 4);
				
				
			} else {
				if (type == 902) {
					
					if (iElectricCount < 5) {
						++iElectricCount;
						if (iElectricCount == 5) X.canvas.level.testAchievement(11);
					}
					
					iaPerls[row][col] = Arrays.EMPTY;
					
					explodeColorMatch(rowNext, colNext);
					
					
				} 

				else {
					markPerls(iaStackedPerls, row, col);
				}
			}
		}
		
		
		iStackedPerlsCount = Arrays.intsInArray(iaStackedPerls);
		
		Debug.trace("iStackedPerlsCount = " + iStackedPerlsCount);
		
		
		if ( iStackedPerlsCount< 3 && type != 14 && type!=902) {
			
			if (type == 11) {
				// A rainbow that made no group takes the base colour of the cell it hit, while any
				// other failed shot resets the chain counter.
				iaPerls[row][col] = getPerlVal(rowNext, colNext);
			} else {
				
				iChainCounter = 0;
			}
			
			iStackedPerlsCount = 0;
			Arrays.resetIntsArray(iaStackedPerls);
			bNextPerlReady = true;
			RetVal = true;
			
			
		} else {
			
			if (X.canvas.level.player.playerBounces >= 2){
				X.canvas.level.testAchievement(7);
			}
			
			
			boolean	bPointer	= false;
			boolean	bBomb		= false;
			boolean bStop = false;
			
			int		iBombRow	= 0;
			int		iBombCol	= 0;
			
			
			// Scans the group's raw values for special markers. A bomb among them sets off a
			// second blast from the coordinates of the last entry scanned, merged in without
			// duplicates.
			for (int i = iStackedPerlsCount - 1; i >= 0; --i) {
				
				if (iaStackedPerls[i] == Arrays.EMPTY) {
					continue;
				}
				
				
				final int v=val2perlAbs(iaStackedPerls[i]);
					
				bPointer |= (v >= 600 && v < 700);
				bBomb |= (v >= 700 && v < 800);
				bStop |= (v >= 800 && v < 900);
				
				
				iBombRow = iaStackedPerls[i] / iPerlsInLine;
				iBombCol = iaStackedPerls[i] % iPerlsInLine;
			}
			
			if (bBomb) {
				Arrays.resetIntsArray(iaTestedPerls);
				
				explodePerls(iaTestedPerls, iBombRow, iBombCol, 4);
				
				Arrays.addUniqueIntsToArray(iaStackedPerls, iaTestedPerls);
				
				iStackedPerlsCount = Arrays.intsInArray(iaStackedPerls);
			}
			
			if (bPointer) {
				if (iPointerCount < 10) {
					++iPointerCount;
					if (iPointerCount == 10) X.canvas.level.testAchievement(10);
				}
				
				// A pointer in the group adds 10 to the player's playerPointer, and a stop sets
				// iTimeToActionDelay to 15000.
				X.canvas.level.player.playerPointer += 10;
			}
			
			if (bStop) {
				X.canvas.level.iTimeToActionDelay = 15000;
			}
			
			
			// +1000 per explosion animation step
			for (int i = iStackedPerlsCount - 1; i >= 0; --i) {
				if (iaStackedPerls[i] == Arrays.EMPTY) {
					continue;
				}
				
				iaStackedPerls[i] = iaStackedPerls[i] + 1000;
			}
			
			
			// Kept for scoring when the pop animation ends in paintClassicLevel.
			iPerlsToPop = iStackedPerlsCount;
			
			incMultiplier();
			incChainCounter();
			
			// The labels at multiplier 3, 6 and 10 also set the octopus figure state for 100 timer
			// units.
			if (iMultiplierVal == 3) {
				
				X.canvas.createCongratLabel(0, 0, Resources.sprLabelNice);
				
				Level.figState[ X.canvas.level.idx_octopus ] = 1;
				GameDef.figStateTimer[ X.canvas.level.idx_octopus ] = 100;
			}
			
			if (iMultiplierVal == 6) {
				
				X.canvas.createCongratLabel(0, 0, Resources.sprLabelPerfect);
				
				Level.figState[ X.canvas.level.idx_octopus ] = 1;
				GameDef.figStateTimer[ X.canvas.level.idx_octopus ] = 100;
			}
			if (iMultiplierVal == 10) {
				
				X.canvas.createCongratLabel(0, 0, Resources.sprLabelBrilliant);
				
				Level.figState[ X.canvas.level.idx_octopus ] = 1;
				GameDef.figStateTimer[ X.canvas.level.idx_octopus ] = 100;
			}
		}
		
		
		return RetVal;
	}
	
	
	/**
	 * Horizontal display offset by level type. For type 4 it is the fraction iBirdTimer /
	 * iBirdSpeed of one perl width, signed by iBirdDirection. For type 3, tmp is the line's
	 * direction (+1 or -1): the offset starts half a perl back and moves one perl width that way
	 * as iZumaMoveTime runs down.
	 */
	int getDspX(int tmp) {
		
		if (iLevelType == 1 || iLevelType == 5) return 0;
		
		
		if(iLevelType == 4)return GameDef.barValue(iBirdTimer, iBirdSpeed, iPerlWidth) * iBirdDirection;
		
		
		if (iLevelType == 3) return tmp * -1 * iPerlWidth2 + GameDef.barValue(ZUMA_MOVE_TIME - iZumaMoveTime, ZUMA_MOVE_TIME, iPerlWidth) * tmp;
			return 0;
	}
	
	
	/**
	 * Here tmp is a column index, and in types 1 and 5 the column is raised by its remaining
	 * shift.
	 */
	int getDspY(int tmp) {
		if (iLevelType == 1 || iLevelType == 5) {
			return -iaColumnsShifts[tmp];
		}
		
		return 0;
	}
	
	
	/**
	 * Used by cannon shots. It empties the cell and raises the multiplier every time, but raises
	 * the chain counter only for the first cell of the shot, because prepareCannon cleared
	 * bDestroyedPerl. An empty cell does nothing.
	 */
	void destroyPerl(int row, int col,int dspx){
		
		if(iaPerls[ row][ col] == Arrays.EMPTY) return;
		
		if(bDestroyedPerl==false)incChainCounter();
		
		bDestroyedPerl = true;
		
		incMultiplier();
		
		iaPerls[ row][ col]=Arrays.EMPTY;
		
		X.canvas.level.bRefreshStatusPerls=true;
		
		WholeGame.particles.createBubbles(X.canvas.level.player.perlXPx, X.canvas.level.player.perlYPx);
		
	}
	
	
	/**
	 * A hit shows rock or shell pieces by the base value; once the value falls below 100 the cell
	 * is emptied, the rock and arcade counts drop and a shake is requested. Every hit raises the
	 * chain counter.
	 */
	void damageRock(int row, int col,int dspx) {
		
		// each hit removes one hundred of strength
		int val=iaPerls[ row][ col]-100;
		
		iaPerls[ row][ col] = val;
		
		
		WholeGame.particles.createExplosion(((col * iPerlWidth) + (dspx >> 4)), ((row * iPerlWidth) + iTop), ((val % 100) == 8) ? Resources.sprPcsRock : Resources.sprPcsShell);
		
		if (val < 100) {
			iaPerls[ row][ col] = Arrays.EMPTY;
			
			--iRocksInPlay;
			
			bShakePerlsNeeded = true;
			
			X.canvas.level.iArcadePerlsLeft--;
			
			X.canvas.level.bRefreshStatusPerls=true;
		}
		
		incChainCounter();
		
		WholeGame.particles.createBubbles(X.canvas.level.player.perlXPx, X.canvas.level.player.perlYPx);
	}
	
	
		int iLine = 0;

		/**
		 * True when a neighbour holds a perl: the cells left and right in row, the cell above in
		 * column col, or one diagonal above chosen by col % 2. The neighbour columns come from the
		 * iPlayerRow and iPlayerCol fields, which also fill the iAnc and iFol fields.
		 */
		boolean testNeigbrhood(int row, int col) {		
		
		 iAncRow = iPlayerRow - 1;				
		 iFolRow = iPlayerRow + 1;
		 iAncCol = iPlayerCol - 1;
		 iFolCol = iPlayerCol + 1;
		iLine = col % 2;

		
		if (iAncCol >= 0 && iaPerls[ row][ iAncCol] != Arrays.EMPTY) return true;
		if (iFolCol < iPerlsInLine && iaPerls[ row][ iFolCol] != Arrays.EMPTY) return true;
		
		if (iAncRow >= 0) {
			if ( iaPerls[ iAncRow][ col] != Arrays.EMPTY) return true;
			
			if (iLine == 0) {
				if (iFolCol < iPerlsInLine && iaPerls[ iAncRow][ iFolCol] != Arrays.EMPTY) return true;
			} else {
				if (iAncCol >= 0 && iaPerls[ iAncRow][ iAncCol] != Arrays.EMPTY) return true;
			}
		}
		
		return false;
	}
	

	int iPopedDropDown = 1;
	
	int iNextRow2, iNextCol2;
	
	int iSpeedX2 ;
	int iSpeedY2 ;	
	/**
	 * Hit test for one step of the flying shot. Positions and speeds are fixed point with 4
	 * fraction bits, so pixel = value >> 4. Chain and falling-piece levels check for a touch and
	 * return; grid levels turn the current and next positions into cells and decide whether the
	 * shot lands, bounces, breaks a rock or flies on. True means the shot was used up by a hit,
	 * and false lets it keep flying.
	 */
	boolean testPerl(int perlX, int perlY, int perlSpdX, int perlSpdY, int perlType) {
		
		bNextPerlReady = false;
		
		
		iSpeedX2 = 0;
		iSpeedY2= 0; 
		
		
		if ((iLevelType != 1) && (iLevelType != 5) && (iLevelType != 4)) {
			
			
			if (iLevelType == 3) {//meduza
				final int len = iaZumaPerls.length;
				int mark=1;
				
				int ypos = iTop;
				int xpos = iInnerLeft;
				
				int dspy = 0;
				
				
				// Row spacing of the chain follows the screen height and must match
				// paintZumaLevel; for example, 16-pixel perls on a 220-pixel screen give gap 18
				// and gap2 9.
				int gap=iPerlWidth+2;
				if(GameDef._HEIGHT<=130)gap=iPerlWidth-1;
				else
					if(GameDef._HEIGHT<=160)gap=iPerlWidth;
				final int gap2=gap/2;
				int ztime2 = ZUMA_MOVE_TIME / 2;
					
				for (int i = 0; i < len; ++i)//meduza
					
				{
					
					dspy = 0;
					
					
					// At the first and last slot of a line, the perl is raised or lowered by up to
					// gap2 as the move timer runs, mirroring the turn drawn in paintZumaLevel.
					if(i%iPerlsInLine==iPerlsInLine-1&&mark==1)
						dspy=gap2-GameDef.barValue(iZumaMoveTime, ZUMA_MOVE_TIME, gap2);
					
					if(i%iPerlsInLine==0&&mark==1)
						dspy=-GameDef.barValue(iZumaMoveTime, ZUMA_MOVE_TIME, gap2);
					
					if(i%iPerlsInLine==iPerlsInLine-1&&mark==-1)
						dspy=gap2-GameDef.barValue(iZumaMoveTime, ZUMA_MOVE_TIME, gap2);
					
					if(i%iPerlsInLine==0&&mark==-1)
						dspy=-GameDef.barValue(iZumaMoveTime, ZUMA_MOVE_TIME, gap2);
					
					
					// the chain snakes: every line runs in the opposite direction
					if (i > 0 && i%iPerlsInLine == 0)
					{
						ypos +=gap;
						mark *=-1;
						xpos += iPerlWidth*mark;
					}
					
					if( iaZumaPerls[i] == Arrays.EMPTY) {
						xpos += iPerlWidth*mark;continue;
						
					}
					
					int dspx = getDspX(mark);
					
					// On lines running left, the perl's x is measured from its other edge.
					if (mark == -1) dspx += iPerlWidth;
					
					
					// Distance between the slot and the shot's next position, both in 1/16 pixels;
					// a hit needs both distances within one perl width.
					final int dx = Math.abs(((((xpos+dspx) << 4) - ((perlX + perlSpdX)))));
					final int dy = Math.abs(((((ypos+dspy) << 4) - ((perlY + perlSpdY)))));
					
					
					xpos += iPerlWidth*mark;
					
					
					// while a match pops the chain stands still, so the ball flies on
					if (dx <= (((iPerlWidth)) << 4) && dy <= (((iPerlWidth)) << 4) && Arrays.intsInArray(iaStackedPerls) == 0) {
						
						WholeGame.particles.createBubbles(X.canvas.level.player.perlXPx, X.canvas.level.player.perlYPx);
						
						
						// Insertion: the chain from slot i moves back one slot, the shot takes
						// slot i, and makeZumaPopping tests the run through it.
						movePerlsZuma(i);
						iaZumaPerls[i] = perlType;
						
						
						++iZumaPerlsCount;
						--iZumaEnd;
						
						
						makeZumaPopping(i);
						return true;
					}
				}
				
				
			}
			
			
			if (iLevelType == 6) {
				// Falling pieces keep x in row 1 and y times 4 in row 2, and a hit needs both
				// distances within one perl size.
				final int iX = perlX >> 4;
				final int iY = perlY >> 4;
				
				for (int i = iPerlsInLine - 1; i >= 0; --i) {
					if (iaPerls[0][i] != Arrays.EMPTY) {
						final int dx = Math.abs(iaPerls[1][i] - iX);
						
						if (dx <= iPerlWidth) {
							final int dy = Math.abs((iaPerls[2][i] >> 2) - iY);
							
							if (dy <= iPerlHeight) {
								++iPopedDropDown;
								
								updateRocksBonus();
								
								incMultiplier();
								incChainCounter();
								
								
								WholeGame.particles.createBubbles(iaPerls[1][i] + iPerlWidth2, (iaPerls[2][i] >> 2) + iPerlHeight2);
								
								WholeGame.particles.createBubbles(iaPerls[1][i] + iPerlWidth2, (iaPerls[2][i] >> 2) + iPerlHeight2);
								
								
								// Scores 10 points, or 50 when the piece's colour matches the
								// shot, times (bounces + 1) and the multiplier. incMultiplier runs
								// first, so the multiplier is at least 1. Example: a match with
								// one bounce and multiplier 2 gives 50 * 2 * 2 = 200.
								int iBase = 10;
								if (iaPerls[0][i] == perlType) {
									iBase = 50;
									X.canvas.createCongratLabel(0, 0, Resources.sprLabelNice);
								}
								
								iBase *= (X.canvas.level.player.playerBounces > 0) ? X.canvas.level.player.playerBounces + 1 : 1;
								
								final int score = (iMultiplierVal > 1) ? (iMultiplierVal * iBase) : iBase;
								
								
								X.canvas.level.player.incScore(iMultiplierVal * iBase);
								
								
								if (iMultiplierVal > 1) {
									
									X.canvas.createScoreLabel(iaPerls[1][i] + iPerlWidth2, (iaPerls[2][i] >> 2) + iPerlHeight2, iMultiplierVal, iBase);
								} else {
									
									X.canvas.createScoreLabel(iaPerls[1][i] + iPerlWidth2, (iaPerls[2][i] >> 2) + iPerlHeight2, iBase);
								}
								
								iaPerls[0][i] = Arrays.EMPTY;
								
								
								X.canvas.level.incPoppedBubbles(1);
								
								bNextPerlReady = true;
								
								return true;
							}
						}
					}
				}
			}
			
			return false;
		}
		
		
		final int len = iaPerls.length;
		
		boolean bOnAnchor = false;
		
		int dspy = iTop << 4;
		
		
		// The row comes from y by subtracting the board top in 1/16 pixels, dividing by the perl
		// height and shifting out the fraction. Example: with iTop 40, height 16 and perlY 1000,
		// (1000 - 640) / 16 = 22 and 22 >> 4 = 1, so row 1.
		int iPlayerRowNext = (((perlY + perlSpdY) - dspy) / iPerlHeight) >> 4;
		
		iPlayerRow = ((perlY - dspy) / iPerlHeight) >> 4;
		
		
		iNextRow2 = (((perlY + iSpeedY2) - dspy) / iPerlHeight) >> 4;
		
		
		// Below the grid the code only checks whether the next step enters an occupied cell, which
		// fails the level.
		if (iPlayerRow > iTotalLines - 1) {
			
			Debug.trace("  >> iPlayerRow = " + iPlayerRow + " => " + iPlayerRowNext);
			
			if(iPlayerRowNext<iTotalLines){
				Debug.trace(" iPlayerRowNext = " + iPlayerRowNext + " -> " + iTotalLines );
				int dspx = getDspX(iPlayerRowNext);
				
				dspx = (iInnerLeft + dspx) - ((iPlayerRowNext % 2 == 0) ? iPerlWidth2 : 0);
				
				dspx = dspx << 4;
						
				
				final int iPlayerColNext = (((perlX + perlSpdX) - dspx) / iPerlWidth) >> 4;
				
				
				if (iPlayerColNext >= 0 && iPlayerColNext < iPerlsInLine) {
					
					if (iaPerls[iPlayerRowNext][iPlayerColNext] != Arrays.EMPTY) {
						
						
						bFailed = true;
						
						WholeGame.particles.createBubbles(X.canvas.level.player.perlXPx, X.canvas.level.player.perlYPx);
						
					}
				}
				
			}
			
			iPlayerRowLast=iPlayerRow;
			return false;
		}
		
		// Remembers the last empty in-board cell as a fallback landing spot.
		if (iPlayerRow > 0 && iPlayerCol > 0 && iPlayerCol < iPerlsInLine) {
			if (iaPerls[iPlayerRow][iPlayerCol] == Arrays.EMPTY) {
				iLastNotNullRow = iPlayerRow;
				iLastNotNullCol  = iPlayerCol;
			}
		}
		
		if (iPlayerRowNext >= iTotalLines) {
			
			iPlayerRowLast=iPlayerRow;
			return false;
		}
		
		
		// in bublik levels a shot above the top row sticks to the anchor line
		if (iLevelType == 5) {
			if (iPlayerRow < 0) {
				iPlayerRow = 0;
				bOnAnchor = true;
			}
		} else { if ((iPlayerRow < 0) )return false;}
		
	
		
		int dspx = getDspX(iPlayerRow);
		
		// Even rows start half a perl further left, so the column calculation depends on row
		// parity.
		dspx = (iInnerLeft + dspx) - ((iPlayerRow % 2 == 0) ? iPerlWidth2 : 0);
		
		dspx = dspx << 4;
		
		
		iPlayerCol = (((perlX - dspx)) / iPerlWidth) >> 4;
		
		if (iPlayerCol < 0) return false;
		if (iPlayerCol > iPerlsInLine - 1) return false;
		
		iNextCol2 = (((perlX - dspx) + iSpeedX2) / iPerlWidth) >> 4;
		
	
		perlX += perlSpdX;
		perlY += perlSpdY;
		
		

		if (iLevelType == 5) {
			if (iPlayerRowNext < 0) {
				
				iPlayerRowNext = 0;
				bOnAnchor = true;
			}
		} else if (iPlayerRowNext < 0)return false;
		
		
		dspx = getDspX(iPlayerRowNext);
		
		dspx = (iInnerLeft + dspx) - ((iPlayerRowNext % 2 == 0) ? iPerlWidth2 : 0);
		
		dspx = dspx << 4;
		
		int iPlayerColNext = (((perlX - dspx)) / iPerlWidth) >> 4;
		
		if (iPlayerColNext < 0) return false;
		if (iPlayerColNext > iPerlsInLine - 1) return false;
		
		
		final int iNextPerlVal = iaPerls[iPlayerRowNext][iPlayerColNext];
		
		
		// A cannon shot reaching the anchor line shakes loose everything that is not attached.
		if (bOnAnchor && perlType == 901) {
			shakePerls();
			bNextPerlReady = true;
			return true;
		}
		
		
		if(bOnAnchor == false){
			// A cannon shot empties the next cell, scores 2 and flies on.
			if(perlType==901){
				destroyPerl(iPlayerRowNext, iPlayerColNext, dspx);
				X.canvas.level.player.incScore(2);
				return false;
			}
			
			
			// Rocks (100–499) are damaged unless the shot is a bomb. Any shot other than 15 stops
			// there, while 15 goes on to land or pass.
			if ((iNextPerlVal >= 100 && iNextPerlVal < 500) && perlType != 14) {
				damageRock(iPlayerRowNext, iPlayerColNext,dspx);
				if (perlType != 15) {
					bNextPerlReady = true;
					return true;
				}
			}
			
			if (iNextPerlVal != Arrays.EMPTY) {
				
				if (iPlayerRow > iTotalLines - 1) {
					bFailed = true;
					
					WholeGame.particles.createBubbles(X.canvas.level.player.perlXPx, X.canvas.level.player.perlYPx);
					
					return true;
				}
				
				
				// perl type 10 bounces the shot back
				if ((iaPerls[iPlayerRow][iPlayerCol] != Arrays.EMPTY) && perlType != 15 && iaPerls[iPlayerRow][iPlayerCol] == 10) {
					
					iPlayerRowNext = (((perlY + perlSpdY) - dspy) / iPerlHeight) >> 4;
					
					iPlayerColNext = (((perlX + perlSpdX) - dspx) / iPerlWidth) >> 4;
					
					if (iPlayerRow == iPlayerRowNext) {
						X.canvas.level.player.perlSpdY *= -1;
						
						
						WholeGame.particles.createExplosion(X.canvas.level.player.perlXPx, X.canvas.level.player.perlYPx, Resources.sprStars);
					}
					
					return false;
				}
				
				if(perlType==901)return false;
				
				
				// Landing cell: the current cell if it is free, otherwise the previous one,
				// otherwise the remembered empty cell.
				if (iaPerls[iPlayerRow][iPlayerCol] != Arrays.EMPTY) {
					iPlayerRow =iPlayerRowLast;
					iPlayerCol  = iPlayerColLast;
					
					if (iPlayerRow > iTotalLines - 1) {
						bFailed = true;
						
						WholeGame.particles.createBubbles(X.canvas.level.player.perlXPx, X.canvas.level.player.perlYPx);
						
						return false;
					}
				}
				
				if (iaPerls[iPlayerRow][iPlayerCol] != Arrays.EMPTY) {
					iPlayerRow = iLastNotNullRow;
					iPlayerCol  = iLastNotNullCol;
				}
				
				
				return placePerl(iPlayerRow, iPlayerCol,iPlayerRowNext,iPlayerColNext, perlType);
			}
			iPlayerRowLast=iPlayerRow;
			iPlayerColLast  = iPlayerCol;
		}
		else{
			
			if (iaPerls[iPlayerRow][iPlayerCol] == Arrays.EMPTY) {
				return placePerl(iPlayerRow, iPlayerCol,iPlayerRowNext,iPlayerColNext, perlType);
			}
			
			return placePerl(iLastNotNullRow, iLastNotNullCol,iPlayerRowNext,iPlayerColNext, perlType);
		}
		
		return false;
	}
	
	
	/**
	 * Marks the run of equal slots through idx. A 16 shot, read from the player's perlType, also
	 * marks the run after it and pops whatever was marked, itself included; other shots pop only
	 * runs of three or more. Popped entries get 1000 added and are removed as paintZumaLevel
	 * reaches their slots.
	 */
	void makeZumaPopping(int idx) {//meduza
		
		Arrays.resetIntsArray(iaStackedPerls);
		
		
		markPerlsZuma(iaStackedPerls, idx);
		iStackedPerlsCount = Arrays.intsInArray(iaStackedPerls);
		
		for(int ii=0;ii<this.iStackedPerlsCount;ii++)
			System.out.print("["+Arrays.intInArray(iaStackedPerls,ii)+ "|" + iaZumaPerls[Arrays.intInArray(iaStackedPerls,ii)]+"] ");
		
		if(X.canvas.level.player.perlType==16){
				
				markPerlsZuma(iaStackedPerls, idx + 1);
				iStackedPerlsCount = Arrays.intsInArray(iaStackedPerls);
				
				if (iStackedPerlsCount < 1) {
					iStackedPerlsCount = 0;
					Arrays.resetIntsArray(iaStackedPerls);
					bNextPerlReady = true;
				} else {
					incMultiplier();
					for (int ii = iStackedPerlsCount - 1; ii >= 0; --ii) {
						if (iaStackedPerls[ii] == Arrays.EMPTY) {
							continue;
						}
						
						iaStackedPerls[ii] = iaStackedPerls[ii] + 1000;
					}
					iPerlsToPop = iStackedPerlsCount;
					
					bNextPerlReady = true;
				}
			}
		
		if(X.canvas.level.player.perlType!=16){
			if (iStackedPerlsCount < 3) {
				iStackedPerlsCount = 0;
				Arrays.resetIntsArray(iaStackedPerls);
				bNextPerlReady = true;
			} else {
				incMultiplier();
				
				for (int ii = iStackedPerlsCount - 1; ii >= 0; --ii) {
					if (iaStackedPerls[ii] == Arrays.EMPTY) {
						continue;
					}
					
					iaStackedPerls[ii] = iaStackedPerls[ii] + 1000;
				}
				iPerlsToPop = iStackedPerlsCount;
				
				
				bNextPerlReady = true;
			}
		}
		
	}
	
	
	/**
	 * Finds groups that are no longer attached. Every occupied cell goes into iaTestedPerls, each
	 * groupPerls call takes one connected group out of it, and makeFallingPerls moves detached
	 * groups to iaFallingPerls. Those cells are emptied here and drawn falling by
	 * paintClassicLevel; 20 or more at once tests achievement 3.
	 */
	void shakePerls() {
		Arrays.resetIntsArray(iaTestedPerls);
		
		for (int i = 0; i < iTotalLines; ++i) {
			for (int ii = 0; ii < iPerlsInLine; ++ii) {
				if (iaPerls[i][ii] == Arrays.EMPTY) {
					continue;
				}
				
				Arrays.addIntToArray(iaTestedPerls, i * iPerlsInLine + ii);
			}
		}
		
		iFallOffs = 0;
		Arrays.resetIntsArray(iaFallingPerls);
		
		do {
			final int len2 = iaTestedPerls.length;
			
			for (int i = 0; i < len2; ++i) {
				if (iaTestedPerls[i] == Arrays.EMPTY) {
					continue;
				}
				
				Arrays.resetIntsArray(iaGroupedPerls);
				groupPerls(iaTestedPerls[i]);
				
				makeFallingPerls();
			}
		} while (Arrays.intsInArray(iaTestedPerls) > 0);
		
		if (Arrays.intsInArray(iaFallingPerls) > 0) {
			final int len = Arrays.intsInArray(iaFallingPerls);
			
			if (len >= 20) {
				X.canvas.level.testAchievement(3);
			}
			
			for (int i = 0; i < len; ++i) {
				int val = Arrays.intInArray(iaFallingPerls, i);
				int row = val / iPerlsInLine;
				int col = val % iPerlsInLine;
				
				iaPerls[row][col] = Arrays.EMPTY;
			}
			
			updateDangerousState();
		}
		
		bShakePerlsNeeded = false;
		bNextPerlReady = true;
	}
	
	
	/**
	 * Recursive flood fill over iaTestedPerls. It adds val to the group and removes it from the
	 * tested set, so each cell is visited once. Neighbours are left, right, straight above and
	 * below, and the diagonals above and below on the column - 1 side for even rows or the column
	 * + 1 side for odd rows.
	 */
	void groupPerls(int val){

		
		Arrays.addUniqueIntToArray(iaGroupedPerls, val);
		Arrays.removeIntFromArray(iaTestedPerls, val);
		
		final int x = val % iPerlsInLine;
		final int y = val / iPerlsInLine;
		int tx;
		
		if (x > 0) {
			tx = x - 1;

			final int val2 = y * iPerlsInLine + tx;
			
			if (Arrays.arrayContainsInt(iaTestedPerls, val2)) groupPerls(val2);
		}
		
		if (x < iPerlsInLine - 1) {
			tx = x + 1;
			final int val2 = y * iPerlsInLine + tx;
			
			if (Arrays.arrayContainsInt(iaTestedPerls, val2)) {
				groupPerls(val2);
				
			}
		}
		
		
		if (y > 0) {
			final int ty = y - 1;
			
			if (Arrays.arrayContainsInt(iaTestedPerls, ty * iPerlsInLine + x)) groupPerls(ty * iPerlsInLine + x);
			
			if (y % 2 == 0) {
				if (x > 0) {
					
					tx = x - 1;
					
					final int val2 = ty * iPerlsInLine + tx;
					
					if (Arrays.arrayContainsInt(iaTestedPerls, val2)) groupPerls(val2);
						
				}
			} else {
				if (x < iPerlsInLine - 1) {
					
					tx = x + 1;
					final int val2 = ty * iPerlsInLine + tx;
					
					if (Arrays.arrayContainsInt(iaTestedPerls, val2))  groupPerls(val2);
						
				}
			}
		}
		
		if (y < iTotalLines - 1) {
			final int ty = y + 1;
			
			if (y % 2 == 0) {
				if (x > 0) {
					
					tx = x - 1;
					final int val2 = ty * iPerlsInLine + tx;
					
					if (Arrays.arrayContainsInt(iaTestedPerls, val2))groupPerls(val2);
						
				}
			} else {
				if (x < iPerlsInLine - 1) {
					
					tx = x + 1;
					
					final int val2 = ty * iPerlsInLine + tx;
					
					if (Arrays.arrayContainsInt(iaTestedPerls, val2)) groupPerls(val2) ;
						
				}
			}
			
			final int val2 = ty * iPerlsInLine + x;
			
			if (Arrays.arrayContainsInt(iaTestedPerls, val2))  groupPerls(val2);
				
		}
	}
	
	
	/**
	 * Chain variant: the ends of a line link to column 0 of the line above or below, chosen by
	 * parity, and same-line neighbours are grouped through groupPerls.
	 */
	void groupPerlsZuma(int val) {
		
		
		Arrays.addUniqueIntToArray(iaGroupedPerls, val);
		Arrays.removeIntFromArray(iaTestedPerls, val);
		
		final int x = val % iPerlsInLine;
		final int y = val / iPerlsInLine;
		
		if (x == 0) {
			if (y % 2 == 0) {
				if (y > 0) {
					int val2 = (y - 1) * iPerlsInLine + 0;
					
					if (Arrays.arrayContainsInt(iaTestedPerls, val2)) {
						groupPerlsZuma(val2);
					}
				}
			} else {
				if (y < iTotalLines - 1) {
					int val2 = (y + 1) * iPerlsInLine + 0;
					
					if (Arrays.arrayContainsInt(iaTestedPerls, val2)) {
						groupPerlsZuma(val2);
					}
				}
			}
		}
		
		
		if (x == iPerlsInLine - 1) {
			if (y % 2 == 0) {
				if (y < iTotalLines - 1) {
					final int val2 = (y + 1) * iPerlsInLine + 0;
					
					if (Arrays.arrayContainsInt(iaTestedPerls, val2)) {
						groupPerlsZuma(val2);	
					}
				}
			} else {
				if (y > 0) {
					final int val2 = (y - 1) * iPerlsInLine + 0;
					
					if (Arrays.arrayContainsInt(iaTestedPerls, val2)) {
						groupPerlsZuma(val2);
					}
				}
			}
		}
		
		
		if (x > 0) {
			final int tx = x - 1;
			final int val2 = y * iPerlsInLine + tx;
			
			if (Arrays.arrayContainsInt(iaTestedPerls, val2)) groupPerls(val2);
		}
		
		if (x < iPerlsInLine - 1) {
			final int tx = x + 1;
			final int val2 = y * iPerlsInLine + tx;
			
			if (Arrays.arrayContainsInt(iaTestedPerls, val2)) groupPerls(val2);
		}
	}
	
	
	int val2perl(int val) {
		return getPerlVal(val / iPerlsInLine, val % iPerlsInLine);
	}
	
	
	int val2perlAbs(int val) {
		return iaPerls[val / iPerlsInLine][val % iPerlsInLine];
	}
	
	
	/**
	 * With floating stones, true when a cell below (straight down or on the parity diagonal) has a
	 * base value of 7 or above.
	 */
	boolean isOnPlatform(int row, int col) {
		if (!bFloatingStones) {
			return false;
		}
		
		if (row < iTotalLines - 1) {
			if (getPerlVal(row + 1, col) >= 7) {
				return true;
			} else {
				if (row % 2 == 0) {
					if (col > 0 && getPerlVal(row + 1, col - 1) >= 7) {
						return true;
					}
				} else {
					if (col < iPerlsInLine - 1 && getPerlVal(row + 1, col + 1) >= 7) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	
	/**
	 * Decides whether the current group falls. It stays when any member is in row 0 (index below
	 * 11) or rests on a platform, and a group whose first member is a platform value falls unless
	 * it is attached. The group buffer is cleared afterwards.
	 */
	void makeFallingPerls() {
		int len = Arrays.intsInArray(iaGroupedPerls);
		
		boolean bAttached = false;
		boolean bOnPlatform = false;
		
		boolean bIsPlatform = (val2perl(Arrays.intInArray(iaGroupedPerls, 0)) >= 7 && bFloatingStones);
		
		int i = 0, val;
		
		
		while (i < len && !bAttached && !bOnPlatform) {
			val = Arrays.intInArray(iaGroupedPerls, i);
			
			// a group touching the top row stays attached
			if (val < iPerlsInLine) {
				bAttached = true;
			}
			
			if (bIsPlatform && val2perl(Arrays.intInArray(iaGroupedPerls, 0)) < 7) {
				
				bIsPlatform = false;
			}
			
			bOnPlatform = bOnPlatform || isOnPlatform(val / iPerlsInLine, val % iPerlsInLine);
			
			
			++i;
		}
		
		if (!bAttached && !bOnPlatform || (bIsPlatform && !bAttached)) {
			for (int ii = 0; ii < len; ++ii) {
				Arrays.addIntToArray(iaFallingPerls, Arrays.intInArray(iaGroupedPerls, ii));
			}
		}
		
		Arrays.resetIntsArray(iaGroupedPerls);
	}
	
	
	boolean markedPerl(int[] perlBuffer, int row, int col) {
		return Arrays.arrayContainsInt(perlBuffer, row * iPerlsInLine + col);
	}
	
	
	boolean markedPerl(int[] perlBuffer, int idx) {
		return Arrays.arrayContainsInt(perlBuffer, idx);
	}
	
	
	// strips the special kind (hundreds) and the freeze encoding (thousands) off a cell value
	int getPerlVal(int val) {
		int RetVal = val;
		
		// Examples: 308 gives 8, 703 gives 3 and 4300 gives 3. 900 gives 0, while 901–999 are
		// returned unchanged, so shot kinds 901 and 902 keep their value.
		if (RetVal >= 100 && RetVal <= 900) {return RetVal%100;}
		
		if (RetVal >= 1000) {return (RetVal / 1000) - 1;}
		
		return RetVal;
	}
	
	
	int getPerlVal(int row, int col) {
		return getPerlVal(iaPerls[row][col]);
	}
	

	/**
	 * Recursive flood fill of cells with the same base colour over the six offset-row neighbours;
	 * empty cells and base values of 7 and up stop it. Frozen perls match by their colour.
	 */
	void markPerls(int[] perlBuffer, int row, int col) {
		final int perlVal = getPerlVal(row, col);
		
		if (perlVal == Arrays.EMPTY) {
			return;
		}
		
		if (perlVal >= 7) {
			return;
		}
		
		
		Arrays.addUniqueIntToArray(perlBuffer, row * iPerlsInLine + col);
		
		
		if (row > 0) {
			if (getPerlVal(row - 1, col) == perlVal && !markedPerl(perlBuffer, row - 1, col)) {
				markPerls(perlBuffer, row - 1, col);
			}
			
			if (row % 2 == 0) {
				if (col > 0 && getPerlVal(row - 1, col - 1) == perlVal && !markedPerl(perlBuffer, row - 1, col - 1)) {
					markPerls(perlBuffer, row - 1, col - 1);
				}
			} else {
				if (col < iPerlsInLine - 1 && getPerlVal(row - 1, col + 1) == perlVal && !markedPerl(perlBuffer, row - 1, col + 1)) {
					markPerls(perlBuffer, row - 1, col + 1);
				}
				
			}
		}
		
		if (row < iTotalLines - 1) {
			if (getPerlVal(row + 1, col) == perlVal && !markedPerl(perlBuffer, row + 1, col)) {
				markPerls(perlBuffer, row + 1, col);
				
				
			}
			
			if (row % 2 == 0) {
				if (col > 0 && getPerlVal(row + 1, col - 1) == perlVal && !markedPerl(perlBuffer, row + 1, col - 1)) {
					markPerls(perlBuffer, row + 1, col - 1);
				}
			} else {
				if (col < iPerlsInLine - 1 && getPerlVal(row + 1, col + 1) == perlVal && !markedPerl(perlBuffer, row + 1, col + 1)) {
					markPerls(perlBuffer, row + 1, col + 1);
				}
			}
		}
		
		if (col > 0) {
			if (getPerlVal(row, col - 1) == perlVal && !markedPerl(perlBuffer, row, col - 1)) {
				markPerls(perlBuffer, row, col - 1);
			}
		}
		
		if (col < iPerlsInLine - 1) {
			if (getPerlVal(row, col + 1) == perlVal && !markedPerl(perlBuffer, row, col + 1)) {
				markPerls(perlBuffer, row, col + 1);
			}
		}
	}
	

	// the rainbow perl takes each neighbour's colour in turn and collects every group of three or more
	void markPerlsRainbow(int[] perlBuffer, int row, int col) {
		
		Arrays.resetIntsArray(iaTestedPerls);
		
		if (row > 0) {
			// The rainbow cell is overwritten with each neighbour's colour before the fill so that
			// it joins that group; after the last neighbour it keeps that colour.
			iaPerls[row][col] = getPerlVal(row - 1, col);
			if (!markedPerl(iaStackedPerls, row - 1, col)) {
				markPerls(iaTestedPerls, row - 1, col);
				if (Arrays.intsInArray(iaTestedPerls) >= 3) {
					Arrays.addIntsToArray(perlBuffer, iaTestedPerls);
				}
				
				Arrays.resetIntsArray(iaTestedPerls);
			}
			
			if (row % 2 == 0) {
				if (col > 0) {
					iaPerls[row][col] = getPerlVal(row - 1, col - 1);
					if (!markedPerl(perlBuffer, row - 1, col - 1)) {
						markPerls(iaTestedPerls, row - 1, col - 1);
						
						if (Arrays.intsInArray(iaTestedPerls) >= 3) {
							Arrays.addIntsToArray(perlBuffer, iaTestedPerls);
						}
						
						Arrays.resetIntsArray(iaTestedPerls);
					}
				}
			} else {
				if (col < iPerlsInLine - 1) {
					iaPerls[row][col] = getPerlVal(row - 1, col + 1);
					if (!markedPerl(perlBuffer, row - 1, col + 1)) {
						markPerls(iaTestedPerls, row - 1, col + 1);
						if (Arrays.intsInArray(iaTestedPerls) >= 3) {
							Arrays.addIntsToArray(perlBuffer, iaTestedPerls);
						}
						
						Arrays.resetIntsArray(iaTestedPerls);
					}
				}
			}
		}
		
		if (row < iTotalLines - 1) {
			iaPerls[row][col] = getPerlVal(row + 1, col);
			if (!markedPerl(perlBuffer, row + 1, col)) {
				markPerls(iaTestedPerls, row + 1, col);
				if (Arrays.intsInArray(iaTestedPerls) >= 3) {
					Arrays.addIntsToArray(perlBuffer, iaTestedPerls);
				}
				
				Arrays.resetIntsArray(iaTestedPerls);
			}
			
			if (row % 2 == 0) {
				if (col > 0) {
					iaPerls[row][col] = getPerlVal(row + 1, col - 1);
					if (!markedPerl(perlBuffer, row + 1, col - 1)) {
						markPerls(iaTestedPerls, row + 1, col - 1);
						if (Arrays.intsInArray(iaTestedPerls) >= 3) {
							Arrays.addIntsToArray(perlBuffer, iaTestedPerls);
						}
						
						Arrays.resetIntsArray(iaTestedPerls);
					}
				}
			} else {
				if (col < iPerlsInLine - 1) {
					iaPerls[row][col] = getPerlVal(row + 1, col + 1);
					if (!markedPerl(perlBuffer, row + 1, col + 1)) {
						markPerls(iaTestedPerls, row + 1, col + 1);
						if (Arrays.intsInArray(iaTestedPerls) >= 3) {
							Arrays.addIntsToArray(perlBuffer, iaTestedPerls);
						}
						
						Arrays.resetIntsArray(iaTestedPerls);
					}
				}
			}
		}
		
		if (col > 0) {
			iaPerls[row][col] = getPerlVal(row, col - 1);
			if (!markedPerl(perlBuffer, row, col - 1)) {
				markPerls(iaTestedPerls, row, col - 1);
				if (Arrays.intsInArray(iaTestedPerls) >= 3) {
					Arrays.addIntsToArray(perlBuffer, iaTestedPerls);
				}
				
				Arrays.resetIntsArray(iaTestedPerls);
			}
		}
		
		if (col < iPerlsInLine - 1) {
			iaPerls[row][col] = getPerlVal(row, col + 1);
			if (!markedPerl(perlBuffer, row, col + 1)) {
				markPerls(iaTestedPerls, row, col + 1);
				if (Arrays.intsInArray(iaTestedPerls) >= 3) {
					Arrays.addIntsToArray(perlBuffer, iaTestedPerls);
				}
				
				Arrays.resetIntsArray(iaTestedPerls);
			}
		}
	}
	
	
	/**
	 * Only recomputes the danger state.
	 */
	void explodeZuma(int perlXpos,int perlYpos) {
		updateDangerousState();
	}
	
	
	/**
	 * Recursive blast that marks every non-empty cell of any value within lev - 1 steps of (row,
	 * col), so lev 4 reaches three rings. Marked cells are not entered again. A bomb other than
	 * the one just placed (iBombPerl) tests achievement 0.
	 */
	void explodePerls(int[] perlBuffer, int row, int col, int lev) {
		if (lev == 0) {
			return;
		}
		
		if (iaPerls[row][col] == Arrays.EMPTY) {
			return;
		}
		
		final int iVal = row * iPerlsInLine + col;
		
		Debug.trace("explodePerls [" + row + "][" + col + "] = " + iaPerls[row][col]);
		
		Arrays.addUniqueIntToArray(perlBuffer, iVal);
		
		final int iPerlVal = iaPerls[row][col];
		
		// a bomb perl caught in the blast restarts the radius
		if (iPerlVal >= 700 && iPerlVal < 800) {

			
			if (iBombPerl != -1979 && iBombPerl != iVal) {
				X.canvas.level.testAchievement(0);
			}
			
			lev = 4;
		}
		
		if (row > 0) {
			if (!markedPerl(perlBuffer, row - 1, col)) {
				explodePerls(perlBuffer, row - 1, col, lev - 1);
			}
			
			if (row % 2 == 0) {
				if (col > 0 && !markedPerl(perlBuffer, row - 1, col - 1)) {
					explodePerls(perlBuffer, row - 1, col - 1, lev - 1);
				}
			} else {
				if (col < iPerlsInLine - 1 && !markedPerl(perlBuffer, row - 1, col + 1)) {
					explodePerls(perlBuffer, row - 1, col + 1, lev - 1);
				}
				
			}
		}
		
		if (row < iTotalLines - 1) {
			if (!markedPerl(perlBuffer, row + 1, col)) {
				explodePerls(perlBuffer, row + 1, col, lev - 1);
				
			}
			
			if (row % 2 == 0) {
				if (col > 0 && !markedPerl(perlBuffer, row + 1, col - 1)) {
					explodePerls(perlBuffer, row + 1, col - 1, lev - 1);
				}
			} else {
				if (col < iPerlsInLine - 1 && !markedPerl(perlBuffer, row + 1, col + 1)) {
					explodePerls(perlBuffer, row + 1, col + 1, lev - 1);
				}
			}
		}
		
		if (col > 0) {
			if (!markedPerl(perlBuffer, row, col - 1)) {
				explodePerls(perlBuffer, row, col - 1, lev - 1);
			}
		}
		
		if (col < iPerlsInLine - 1) {
			if (!markedPerl(perlBuffer, row, col + 1)) {
				explodePerls(perlBuffer, row, col + 1, lev - 1);
			}
		}
		
		updateDangerousState();
	}
	
	
	/**
	 * Adds every cell whose base colour equals the colour at (row, col); an empty target adds
	 * nothing.
	 */
	void explodeColorMatch(int row, int col) {
		final int colour = getPerlVal(row, col);
		
		if (colour == Arrays.EMPTY){return;}
		
		
		for (int i = 0; i < iTotalLines; ++i) {
			for (int ii = 0; ii < iPerlsInLine; ++ii) {
				if (getPerlVal(i, ii) == colour) {
					Arrays.addIntToArray(iaStackedPerls, i * iPerlsInLine + ii);
				}
				
				
			}
		}
	}
	
	
	/**
	 * Thaws cells within lev - 1 steps of (row, col). A frozen cell's freeze factor drops by 600,
	 * or by 900 when lev is 2 or more, floored at 0 while the colour part is kept, so 3850 at lev
	 * 3 becomes 3000. Type-15 shots also damage rocks in range. Only non-empty cells are marked as
	 * visited.
	 */
	void unfrozePerls(int[] perlBuffer, int row, int col, int perlType, int lev) {
		if(perlType==15&&frozenRowLast==row&&frozenColLast == col )return;
		
		
		if (lev == 0) {
			return;
		}
		
		
		if (iaPerls[row][col] >= 1000) {
			int freezeFact = iaPerls[row][col] % 1000;
			
			int iDec=300;
			
			if(lev>=1)iDec+=300;
			if(lev>=2)iDec+=300;
			
			
			freezeFact-=iDec;
			if(freezeFact<0)freezeFact=0;
			
			iaPerls[row][col] = (iaPerls[row][col] / 1000) * 1000 + freezeFact;
		}else 
			if((iaPerls[row][col] >= 100 && iaPerls[row][col] < 500)&&perlType==15)
			{
				final int dspx = getDspX(col);
				
				damageRock(row,col,dspx);
			}
		
		
		if(iaPerls[row][col]!=Arrays.EMPTY)Arrays.addUniqueIntToArray(perlBuffer, row * iPerlsInLine + col);
		
		
		if (row > 0) {
			if (!markedPerl(perlBuffer, row - 1, col)) {
				unfrozePerls(perlBuffer, row - 1, col, perlType,lev - 1);
			}
			
			if (row % 2 == 0) {
				if (col > 0 && !markedPerl(perlBuffer, row - 1, col - 1)) {
					unfrozePerls(perlBuffer, row - 1, col - 1, perlType,lev - 1);
				}
			} else {
				if (col < iPerlsInLine - 1 && !markedPerl(perlBuffer, row - 1, col + 1)) {
					unfrozePerls(perlBuffer, row - 1, col + 1, perlType,lev - 1);
				}
				
			}
		}
		
		if (row < iTotalLines - 1) {
			if (!markedPerl(perlBuffer, row + 1, col)) {
				unfrozePerls(perlBuffer, row + 1, col, perlType,lev - 1);
				
			}
			
			if (row % 2 == 0) {
				if (col > 0 && !markedPerl(perlBuffer, row + 1, col - 1)) {
					unfrozePerls(perlBuffer, row + 1, col - 1, perlType,lev - 1);
				}
			} else {
				if (col < iPerlsInLine - 1 && !markedPerl(perlBuffer, row + 1, col + 1)) {
					unfrozePerls(perlBuffer, row + 1, col + 1, perlType,lev - 1);
				}
			}
		}
		
		if (col > 0) {
			if (!markedPerl(perlBuffer, row, col - 1)) {
				unfrozePerls(perlBuffer, row, col - 1, perlType, lev - 1);
			}
		}
		
		if (col < iPerlsInLine - 1) {
			if (!markedPerl(perlBuffer, row, col + 1)) {
				unfrozePerls(perlBuffer, row, col + 1, perlType, lev - 1);
			}
		}
		
		
		frozenRowLast = row;
		frozenColLast = col;
		
	}
	

	/**
	 * Marks the run of chain slots equal to slot idx, walking in both directions.
	 */
	void markPerlsZuma(int[] perlBuffer, int idx) {//meduza
		final int perlVal = iaZumaPerls[idx];
		
		if (perlVal == Arrays.EMPTY) {
			return;
		}
		
		Arrays.addUniqueIntToArray(perlBuffer, idx);
		
		
		if (idx > 0) {
			if (iaZumaPerls[idx - 1] == perlVal && !markedPerl(perlBuffer, idx - 1)) {
				markPerlsZuma(perlBuffer, idx - 1);
			}
		}
		
		if (idx  < iaZumaPerls.length - 1) {
			if (iaZumaPerls[idx+1] == perlVal && !markedPerl(perlBuffer, idx +1)) {
				markPerlsZuma(perlBuffer, idx+1);
			}
		}
	}
	
	
	// colour perls become (colour + 1) * 1000 plus a freeze factor that grows up to 900
	void freezePerls() {
		int freezeFact = 0;
		
		for (int i = 0; i < iTotalLines; ++i) {
			for (int ii = 0; ii < iPerlsInLine; ++ii) {
				if (iaPerls[i][ii] != Arrays.EMPTY) {
					if (iaPerls[i][ii] >= 1000) {
						freezeFact = iaPerls[i][ii] % 1000;
						if (freezeFact < 900) {
							int iInc  = iFreezeSpeed;
							// Example: a factor of 899 with speed 3 adds only 1 and stops at 900.
							// A colour starting at 3000 reaches 3900 after 300 ticks.
							if(freezeFact+iFreezeSpeed>900)iInc = 900-freezeFact; 
							
							iaPerls[i][ii] += iInc;
						}
					} else {
						if (iaPerls[i][ii] < 7) {
							iaPerls[i][ii] = (iaPerls[i][ii] + 1) * 1000;
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Perls in column col from row downward.
	 */
	int perlsBelow(int row, int col) {
		int cnt = 0;
		
		for (int i = row; i < iTotalLines; ++i) {
			if (iaPerls[i][col] != Arrays.EMPTY) {
				++cnt;
			}
		}
		
		return cnt;
	}
	
	
	/**
	 * Moves every slot from idx onward one step toward the end, overwriting the final slot's perl.
	 * Does nothing while a pop is pending.
	 */
	void movePerlsZuma(int idx) {//meduza
		
		if (Arrays.intsInArray(iaStackedPerls) > 0) return;
		
		for (int i = iaZumaPerls.length - 2 ; i >= idx; --i) {
			iaZumaPerls[i + 1] = iaZumaPerls[i];
			iaZumaPerls[i] = Arrays.EMPTY;
		}
		
		++iZumaEnd;
	}
	
	
	/**
	 * Closes the slot at idx by moving every later slot one step toward the start; also blocked
	 * while a pop is pending.
	 */
	void movePerlsZumaBack(int idx) {//meduza
		
		if (Arrays.intsInArray(iaStackedPerls) > 0) return;
		
		final int len = iaZumaPerls.length;
		
		for (int i = idx ; i < len - 1; ++i) {
			iaZumaPerls[i] = iaZumaPerls[i + 1];
			iaZumaPerls[i + 1] = Arrays.EMPTY;
		}
	}
	

	/**
	 * Closes one gap per call. It finds the first empty slot after the chain start that still has
	 * perls beyond it, with cnt counting the perls not yet passed, and pulls the rest back.
	 * Returns true while closing, so update does not advance the chain on that tick.
	 */
	boolean removeZumaHoles() {//meduza
		
		if (Arrays.intsInArray(iaStackedPerls) > 0) return false;
		
		int cnt = 0;
		
		for (int i = iaZumaPerls.length - 1; i >= 0; --i) {
			if (iaZumaPerls[i] != Arrays.EMPTY) {
				++cnt;
			}
		}
		
		
		boolean bMoved = false;
		boolean bStart = false;
		
		final int len = iaZumaPerls.length;
		
		
		for (int i = 0; i < len - 1; ++i) {
			if (iaZumaPerls[i] != Arrays.EMPTY) {
				if (!bStart) {
					bStart = true;
				}
				
				--cnt;
			} else {
				if (bStart && cnt > 0) {
					
					movePerlsZumaBack(i);
					iZumaLastMovedIdx = i;
					bMoved = true;
					Debug.trace("removeZumaHoles() - out(true) " + iZumaLastMovedIdx + " -> " + cnt);
					return true;
				}
			}
		}
		
		// chain closed again: check the joint for a new match
		if (!bMoved && iZumaLastMovedIdx != -1) {
			makeZumaPopping(iZumaLastMovedIdx);
			iZumaLastMovedIdx = -1;
		}
		
		return false;
	}
	
	
	int activeDropdownPerls() {
		int cnt = 0;
		
		for (int i = iPerlsInLine - 1; i >= 0; --i) {
			if (iaPerls[0][i] != Arrays.EMPTY) {
				++cnt;
			}
		}
		
		return cnt;
	}
	

	/**
	 * Arcade tuning for falling pieces: base speed, random speed spread and spawn interval, all
	 * changed by updateRocksBonus.
	 */
	int		iDropDownSpeed		= 4;
	int		iDropDownSpeedRand	= 3;
	int		iDropDownTime		= 2000;
	

	/**
	 * In arcade mode, every nine hits (iPopedDropDown counts from 1 up to 10) widen the speed
	 * spread by one and shorten the spawn interval by 25, down to a minimum of 1600.
	 */
	void updateRocksBonus() {
		if (!bArcadeMode) {
			return;
		}
		
		if (iPopedDropDown % 10 == 0) {
			++iDropDownSpeedRand;
			iPopedDropDown = 1;
			
			iDropDownTime -= 25;
			if (iDropDownTime <= 1600) {
				iDropDownTime = 1600;
			}
		}
	}
	
	
	// drop-down levels: row 0 holds the type, row 1 x, row 2 y (x4), row 3 speed
	void createDropdownPerl() {
		// Fills the highest free slot, and does nothing when all 11 slots are in use.
		if (activeDropdownPerls() == iPerlsInLine) {
			return;
		}
		
		for (int i = iPerlsInLine - 1; i >= 0; --i) {
			if (iaPerls[0][i] == Arrays.EMPTY) {
				iaPerls[0][i] = Common.getRandomUInt(7);
				
				if (iLevelNum == 19) {
					iaPerls[0][i] = 8;
				}
				
				
				if (X.canvas.level.bArcadeMode) {
					
					iaPerls[0][i] = 8;
				}
				
				
				iaPerls[1][i] = iInnerLeft + Common.getRandomUInt(GameDef._WIDTH - 2 * iInnerLeft);
				// Starts (1 + random) perl heights above the top, with y kept times 4 so that
				// speeds move it in quarter pixels.
				iaPerls[2][i] = (-(iTop + (1 + Common.getRandomUInt(3)) * iPerlHeight)) << 2;
				iaPerls[3][i] = iDropDownSpeed + Common.getRandomUInt(iDropDownSpeedRand);
				
				return;
			}
		}
	}
	
	
	/**
	 * One game tick. On grid levels it drops everything after a failure once column slides end,
	 * decays the multiplier, shakes after pops finish, and runs the bird and column slide. The
	 * chain decays, then either runs off after failure, closes a gap, retreats into an empty head
	 * slot, or counts down and advances. Falling pieces spawn and move, and frozen levels freeze
	 * one step.
	 */
	void update() {
		if (iLevelType == 1 || iLevelType == 5 || iLevelType == 4 || iLevelType == 6) {
			if (bFailed) {
				
				
				// Waits until no column shift is left.
				boolean bDrop = true;
				
				for (int i = iPerlsInLine - 1; i >= 0 && bDrop; --i) {
					if (iaColumnsShifts[i] != 0) {
						bDrop = false;
					}
				}
				
				if (bDrop) {
					dropAllPerls();
				}
			}
			
			if (iMultiplierTime > 0) {
				iMultiplierTime -= 30;
				if (iMultiplierTime <= 0) {
					iMultiplierTime = 0;
					iMultiplierVal = 0;
				}
			}
			
			
			// While pops are pending the shake is only requested; it runs on the first tick after
			// they are done.
			if (iStackedPerlsCount > 0) {
				bShakePerlsNeeded = true;
			}
			
			if (bShakePerlsNeeded && iStackedPerlsCount == 0) {
				shakePerls();
			}
			
			
			if (bBirdStealing) {
				if (iBirdTimer < iBirdSpeed) {
					++iBirdTimer;
				} else {
					// When fewer than a third of the starting perls remain, the cycle stops and
					// the rest of this tick is skipped.
					if (iPerlsLeft < iPerlsOnStart / 3) {
						return;
					}
					
					initBirdStealing();
				}
			}
			
			
			if (iLevelType == 4) {
				if (iBirdTimer < iBirdSpeed) {
					++iBirdTimer;
				} else {
					iBirdTimer = 0;
					if (iBirdDirection < 0) {
						--iBirdCol;
						
						if (!shiftColsLeft()) {
							
							iBirdDirection = 1;
						}
					} else {
						++iBirdCol;
						
						if (!shiftColsRight()) {
							
							iBirdDirection = -1;
						}
					}
				}
			}
		}
		
		if (iLevelType == 3) {
			if (iMultiplierTime > 0) {
				iMultiplierTime -= 30;
				if (iMultiplierTime <= 0) {
					iMultiplierTime = 0;
					iMultiplierVal = 0;
				}
			}
			
			if (bFailed) {
				if (iZumaMoveTime > 0) {
					--iZumaMoveTime;
					return;
				} else {
					iZumaMoveTime = ZUMA_MOVE_TIME_FAST;
					movePerlsZuma(0);
				}
				return;
			}
			
			if (removeZumaHoles()) {
				return;
			}
			
			
			// When slot iZumaEnd is empty, the chain is pulled back into it instead of advancing.
			if (iaZumaPerls[iZumaEnd] == Arrays.EMPTY) {
				movePerlsZumaBack(iZumaEnd);
			} else {
				if (iZumaMoveTime > 0) {
					--iZumaMoveTime;
					return;
				}
				
				iZumaMoveTime = ZUMA_MOVE_TIME;
				movePerlsZuma(0);
			}
			
			
			updateDangerousState();
		}
		
		
		if (iLevelType == 6) {
			
			
			if (iDropDownTimer > 0) {
				iDropDownTimer -= 30;
			} else {
				
				if (!bArcadeMode) {
					iDropDownTimer = 2000;
				} else {
					iDropDownTimer = iDropDownTime;
				}
				
				createDropdownPerl();
			}
			int iBottom = 0;
			
			
			for (int i = iPerlsInLine - 1; i >= 0; --i) {
				if (iaPerls[0][i] != Arrays.EMPTY) {
					// y is kept times 4, so a speed of 4 moves the piece one pixel per tick.
					iaPerls[2][i] += iaPerls[3][i];
					
					iBottom = iTopInit + iPerlHeight * iTotalLines;
					
					if ((iaPerls[2][i] >> 2) > iBottom) {
						
						iaPerls[0][i] = Arrays.EMPTY;
						
						WholeGame.particles.createBubbles(iaPerls[1][i] + iPerlWidth2, (iaPerls[2][i] >> 2) + iPerlWidth2);
						WholeGame.particles.createBubbles(iaPerls[1][i] + iPerlWidth2, (iaPerls[2][i] >> 2) + iPerlWidth2);
						
						// A missed piece fails level 19 and arcade type 2.
						if (iLevelNum == 19) {
							bFailed = true;
						}
						
						if (bArcadeMode) {
							if (iArcadeType == 2) {
								bFailed = true;
							}
						}
					}
				}
			}
		}
		
		
		if (bFrozenLevel) {
			freezePerls();
		}
		
	}
	

	/**
	 * Points per perl: 5, doubled for falling perls, doubled again for groups over 6, and times
	 * the multiplier while its window is open. Example: 8 falling perls with multiplier 3 give 5 *
	 * 2 * 2 * 3 = 60 each, 480 in total.
	 */
	int getScoreBase(int cnt, boolean bFalling) {
		
		int iRetVal=5;
		
		if (bFalling) {
			iRetVal *= 2;
		}
		
		if (cnt > 6) {
			iRetVal *= 2;
		}
		
		if (iMultiplierTime > 0) iRetVal *= iMultiplierVal;
		
		return iRetVal;
	}
	
	
	int getScoreBase(int cnt) {
		return getScoreBase(cnt, false);
	}
	
	
	/**
	 * Failure animation: each perl leaves as a particle with a random sideways and upward speed
	 * and a frame from its base value, and the board is emptied.
	 */
	void dropAllPerls() {
		final int len = iaPerls.length;
		
		int ypos = iTop;
		
		for (int row = 0; row < len; ++row) {
			int dspx = getDspX(row);
			
			int xpos = iInnerLeft;
			xpos -= (row % 2 == 0) ? iPerlWidth2 : 0;
			
			for (int col = 0; col < iPerlsInLine; ++col) {
				int perlVal = iaPerls[row][col];
				
				if (perlVal == Arrays.EMPTY) {
					continue;
				}
				
				
				int tmpx = Common.getRandomInt(4) * 4;
				
				final int pidx = WholeGame.particles.createParticle(xpos, ypos, tmpx, -(2 + Common.getRandomUInt(4)) * 5, 0, 2 + Common.getRandomUInt(4), 0, 0);
				
				if (pidx != -1) {
					WholeGame.particles.partSprite[ pidx ] = Resources.sprPerls;
					WholeGame.particles.partFrame[ pidx ] = getPerlVal(row, col);
					WholeGame.particles.partLife[ pidx ] = 30 + Common.getRandomUInt(4) * 10;
				}
				
				iaPerls[row][col] = Arrays.EMPTY;
				X.canvas.level.iArcadePerlsLeft--;
				X.canvas.level.bRefreshStatusPerls = true;
				
				xpos += iPerlWidth;
			}
			
			ypos += iPerlHeight;
		}
		
		bDangerousState = false;
	}
	
	
	/**
	 * Draws the grid and also runs animation state: column shifts count down, pops are carried out
	 * and scored, falling perls move and score, and the danger line flashes.
	 */
	void paintClassicLevel(Graphics g) {
		Sprite spr = Resources.sprPerls;
		
		int ypos = iTop;
		
		final int iStatusTop = Resources.sprTopBar.getHeight(); 
			g.setClip(0, iStatusTop,GameDef._WIDTH, GameDef._HEIGHT - iStatusTop);
		
		for (int row = 0; row < iTotalLines; ++row) {
			int dspx = getDspX(row);
			int xpos = iInnerLeft;
			xpos -= (row % 2 == 0) ? iPerlWidth2 : 0;
			
			for (int col = 0; col < iPerlsInLine; ++col) {
				int perlVal = iaPerls[row][col];
				int dspy = getDspY(col);
				
				
				// This runs once per row, so a column's shift falls by up to 10 per frame.
				if (iaColumnsShifts[col] > 0) {
					--iaColumnsShifts[col];
				}
				
				if (perlVal == Arrays.EMPTY) {
					xpos += iPerlWidth;
				} else {
					boolean bKalenie = perlVal >= 1000;
					
					int kalenieFact=0;
					
					if (bKalenie) {
						kalenieFact = perlVal % 1000;
						perlVal = (perlVal / 1000) - 1;
					}
					
					boolean	bRock	= perlVal >= 100 && perlVal < 500;
					boolean	bSwitch	= perlVal >= 500 && perlVal < 600;
					boolean	bPointer	= perlVal >= 600 &&  perlVal < 700;
					boolean bBomb = perlVal >= 700 && perlVal < 800;
					boolean bStop = perlVal >= 800 && perlVal < 900;
					
					// The rock frame is the hits left minus one, so 308 shows frame 2 of the glass
					// sprite and 209 frame 1 of the rock sprite.
					if (bRock) {
						int frm = (perlVal / 100) - 1;
						perlVal = perlVal % 100;
						
						
						spr = (perlVal == 8) ? Resources.sprGlass : Resources.sprRock;
						perlVal = frm;
					}
					
					if (bSwitch) {
						perlVal -= 500;
					}
					
					if (bPointer) {
						perlVal -= 600;
					}
					
					if (bBomb) {
						perlVal -= 700;
					}
					
					if (bStop) {
						perlVal -= 800;
					}
					
					spr.setPosition(xpos+dspx,ypos+dspy);
					spr.setFrame(perlVal);
					spr.paint(g);
					
					// The freeze overlay shows only above factor 300, and the remaining 600 are
					// mapped to its frames through barValue.
					if(bKalenie&&kalenieFact>300){
						Sprite sprF=Resources.sprKalenie;
						sprF.setPosition(xpos+dspx,ypos+dspy);
						sprF.setFrame(GameDef.barValue(kalenieFact-300, 600, 4));
						sprF.paint(g);
					}
					
					
					if (bRock) {
						spr = Resources.sprPerls;
					}
					
					if (bSwitch) {
						Sprite sprS=Resources.sprSwitch;
						sprS.setPosition(xpos+dspx+Resources.iSwitchPosX, ypos+dspy+Resources.iSwitchPosY);
						
						if (this.iElectricFrame == 0) {
							sprS.setFrame(  0);
						}
						
						if (this.iElectricFrame == 13) {
							sprS.setFrame(  1);
						}
						
						if (this.iElectricFrame == 27) {
							sprS.setFrame(  2);
						}						
						sprS.paint(g);
					}
					
					if (bBomb) {
						spr.setFrame(14);
						spr.setPosition(xpos+dspx, ypos+dspy);
						spr.paint(g);
					}
					
					if (bPointer) {
						Sprite sprP=Resources.sprPtr;
	
						sprP.setPosition(xpos+dspx,ypos+dspy);
						sprP.setFrame(0);
						sprP.paint(g);
					}
					
					xpos += iPerlWidth;
				}
			}
			
			ypos += iPerlHeight;
		}
		
		
		// pop up to three stacked perls per frame; v / 500 is the remaining animation frame
		int iLoops=3;
		for (int i = 0; i < iLoops; ++i) {
			if (iStackedPerlsCount > 0) {
				spr = Resources.sprExplosion;
				
				int v = Arrays.intInArray(iaStackedPerls, 0);
				
				// Trace: 1027 has val 27 (row 2, column 5) and frm 2. It draws frame 1 and becomes
				// 527, then draws frame 0 and becomes 27, and at frm 0 the cell is emptied. % 500
				// works because indices stay below 110.
				final int val = v % 500;
				int frm = v / 500;
				final int row = val / iPerlsInLine;
				final int col = val % iPerlsInLine;
				
				final int xpos = col * iPerlWidth + iPerlWidth2;
				ypos = row * iPerlHeight + iTop;
				
				if (frm == 0) {
					
					if (iaPerls[row][col] != Arrays.EMPTY) {
						iaPerls[row][col] = Arrays.EMPTY;
						
						
						X.canvas.level.incPoppedBubbles(1);
						
						
						X.canvas.level.iArcadePerlsLeft--;
						
						X.canvas.level.bRefreshStatusPerls=true;
					}
					
					WholeGame.particles.createPerlExplosion(xpos, ypos);
					
					Arrays.removeIntFromArray(iaStackedPerls, v);
	
						Debug.trace("POP " + iStackedPerlsCount);
						--iStackedPerlsCount;
						
						// The last pop pays for the whole group at once: the score base times
						// bounces + 1, times the group size.
						if (iStackedPerlsCount == 0) {
							
							int scoreBase = getScoreBase(iPerlsToPop);
							
							scoreBase *= (X.canvas.level.player.playerBounces > 0) ? X.canvas.level.player.playerBounces + 1 : 1;
							
							
							X.canvas.level.player.incScore(scoreBase * iPerlsToPop);
							X.canvas.level.incTimeToAction(iPerlsToPop * 200);
							
							
							iLastPerlXPos=xpos;
							iLastPerlYPos = ypos;
							
							updatePerlsInGameArray();
							
							
							X.canvas.createScoreLabel(xpos, ypos, iPerlsToPop, scoreBase);
						
							updateDangerousState();
							updatePreparedPerl();
						}
						
				} else {
					spr.setPosition(xpos - (Resources.sprExplosionWidth / 2), ypos - (Resources.sprExplosionHeight / 2));
					spr.setFrame(frm - 1);
					spr.paint(g);
					
					frm--;
					Arrays.changeIntInArray(iaStackedPerls, 0, frm * 500 + val);
				}
			}
		}
		
		
		final int len = Arrays.intsInArray(iaFallingPerls);
		
		spr = Resources.sprPerls;
		spr.setFrame(16);
		
		if (len > 0) {
			spr.setFrame(16);
			
			for (int i = 0; i < len; ++i) {
				int val = Arrays.intInArray(iaFallingPerls, i);
				int row = val / iPerlsInLine;
				int col = val % iPerlsInLine;
				
				
				ypos = iTop + row * iPerlHeight;
				
				int xpos = iInnerLeft - ((row % 2 == 0) ? iPerlWidth2 : 0) + col * iPerlWidth;
				
				int dspx = getDspX(row);
				
				int dspy = 0;
				
				spr.setPosition((xpos + dspx), (ypos + dspy + iFallOffs));
				spr.paint(g);
				
				// At 15 pixels each falling perl bursts. The score is paid once, on the last perl,
				// unless bNoScoreForShakenPerls is set.
				if (iFallOffs == 15) {
					WholeGame.particles.createPerlExplosion((xpos + dspx), (ypos + dspy));
					
					if (i == len - 1) {
						
						
						if (bNoScoreForShakenPerls) {
							
						} else {
							
							final int scoreBase = getScoreBase(len, true);
							
							
							X.canvas.level.player.incScore(len * scoreBase);
							
							
							X.canvas.createScoreLabel(xpos, ypos, len, scoreBase);
						}
						
						
					}
				}
			}
			
			if (iFallOffs < 15) {
				++iFallOffs;
			} else {
				bNoScoreForShakenPerls = false;
				
				Arrays.resetIntsArray(iaFallingPerls);
				updatePerlsInGameArray();
			}
		}
		
		// Danger line at the board bottom: bubbles on even frames and a white line on every fourth
		// frame.
		if (bDangerousState && bFailed == false) {
			int iLineY = iTopInit + iPerlHeight * iTotalLines;
			
			if (WholeGame.lRunCounter % 2 == 0) {
				for (int i = 0; i < GameDef._WIDTH; i += Resources.sprPerlsWidth) {
					WholeGame.particles.createBubble(i, iLineY);
				}
			}
			
			if (WholeGame.lRunCounter % 4 == 0) {
				g.setColor(0xffffff);
				g.fillRect(0, iLineY, GameDef._WIDTH, 1);
			}
		}
		
	}
	
	
	/**
	 * Draws the chain line by line, reversing direction on each line, and removes pending pops as
	 * their slots are drawn: the first iaStackedPerls entry goes when its slot index comes up. The
	 * head sprite is drawn at iZumaEnd.
	 */
	void paintZumaLevel(Graphics g) {//meduza
		Sprite spr = Resources.sprPerls;
		
		
		final int len = iaZumaPerls.length;
		
		int mark=1;
				
		int ypos = iTop;
		int xpos = iInnerLeft;
		
		int dspy = 0;
		
		
		int gap=iPerlWidth+2;
		if(GameDef._HEIGHT<=130)gap=iPerlWidth-1;
		else
			if(GameDef._HEIGHT<=160)gap=iPerlWidth;
		
		final int gap2=gap/2;
		
		final int iStatusTop = Resources.sprTopBar.getHeight(); 
			g.setClip(0, iStatusTop,GameDef._WIDTH, GameDef._HEIGHT );
		
		int ztime2 = ZUMA_MOVE_TIME/2;
		for (int i = 0; i < len; ++i)//meduza
			
		{
			
			dspy = 0;
			
			
			if(i%iPerlsInLine==iPerlsInLine-1&&mark==1)
				dspy=gap2-GameDef.barValue(iZumaMoveTime, ZUMA_MOVE_TIME, gap2);
			
			if(i%iPerlsInLine==0&&mark==1)
				dspy=-GameDef.barValue(iZumaMoveTime, ZUMA_MOVE_TIME, gap2);
			
			if(i%iPerlsInLine==iPerlsInLine-1&&mark==-1)
				dspy=gap2-GameDef.barValue(iZumaMoveTime, ZUMA_MOVE_TIME, gap2);
			
			if(i%iPerlsInLine==0&&mark==-1)
				dspy=-GameDef.barValue(iZumaMoveTime, ZUMA_MOVE_TIME, gap2);
			
			
			// On a new line the code moves down by gap and turns. x steps once more in the new
			// direction, so the line's first slot sits under the previous line's last slot.
			if (i > 0 && i%iPerlsInLine == 0)
			{
				ypos +=gap;
				mark *=-1;
				xpos += iPerlWidth*mark;
			}
			
			if( iaZumaPerls[i] == Arrays.EMPTY) {
				xpos += iPerlWidth*mark;continue;
				
			}
			
			int dspx = getDspX(mark);
			
			
			spr.setPosition(xpos+dspx,ypos+dspy);
			spr.setFrame(iaZumaPerls[i]);
			spr.paint(g);
					
					
					if(iStackedPerlsCount>0){
						
						int v = Arrays.intInArray(iaStackedPerls, 0);
						
						final int val = v % 500;
						final int frm = v / 500;
						if(val==i){
							WholeGame.particles.createPerlExplosion(xpos+dspx, ypos+dspy);
							Arrays.removeIntFromArray(iaStackedPerls, v);
							--iStackedPerlsCount;
							--iZumaPerlsCount;
							
							iaZumaPerls[i]= Arrays.EMPTY;
							
							
							X.canvas.level.incPoppedBubbles(1);
							
							
							// Scores once the last pop of the group has been drawn, with
							// iChainMultiplier fixed at 1.
							if (iStackedPerlsCount == 0) {
								
								int scoreBase = getScoreBase(iPerlsToPop);
								
								scoreBase *= (X.canvas.level.player.playerBounces > 0) ? X.canvas.level.player.playerBounces + 1 : 1;
								
								int iChainMultiplier = 1;
								
								X.canvas.level.player.incScore(scoreBase * iChainMultiplier * iPerlsToPop);
								
								
								X.canvas.createScoreLabel(xpos+dspx, ypos+dspy, iPerlsToPop, scoreBase * iChainMultiplier);
								
								updatePerlsInGameArray();
								
							}
						}
						
						
						// Labels are shown for multiplier values 2, 3 and 4.
						if (iStackedPerlsCount == 0) {
							
							if (iMultiplierVal == 2) {
								X.canvas.createCongratLabel(xpos+dspx, ypos+dspy, Resources.sprLabelNice);
							}
							
							if (iMultiplierVal == 3) {
								X.canvas.createCongratLabel(xpos+dspx, ypos+dspy, Resources.sprLabelPerfect);
							}
							
							if (iMultiplierVal == 4) {
								X.canvas.createCongratLabel(xpos+dspx, ypos+dspy, Resources.sprLabelBrilliant);
							}
							
							
						}
						
						
					}
					
					// The head sprite faces the line's direction, and its frame cycles with the
					// move timer.
					if(i==iZumaEnd){
						Resources.sprMeduza.setPosition(xpos+dspx+iPerlWidth2-(mark==1?Resources.sprMeduza.getWidth():0),ypos+dspy);
						Resources.sprMeduza.setFrame(iZumaMoveTime%6/2);
						Resources.sprMeduza.setTransform(mark==1?Sprite.TRANS_MIRROR:Sprite.TRANS_NONE);
						Resources.sprMeduza.paint(g);
						if(iZumaMoveTime%6==0)WholeGame.particles.createBubbles(xpos+dspx+Resources.sprMeduza.getWidth()*(mark==1?-1:1), ypos+dspy);
					}
					
		xpos += iPerlWidth*mark;
		}
		
		
		if (bDangerousState && bFailed == false) {
			
			g.setClip(0,0, GameDef._WIDTH, GameDef._HEIGHT);
			
			int H=iPerlWidth + 2;
			
			if (GameDef._HEIGHT <= 130) {
				H=iPerlWidth - 1;
			} else if (GameDef._HEIGHT <= 160) {
				H=iPerlWidth;
			}
			// The danger line sits at the top of the chain's last line.
			int iLineY = iTopInit +H*(iTotalLines-1);
			
			if (WholeGame.lRunCounter % 2 == 0) {
				for (int i = 0; i < GameDef._WIDTH; i += Resources.sprPerlsWidth) {
					WholeGame.particles.createBubble(i, iLineY);
				}
			}
			
			if (WholeGame.lRunCounter % 4 == 0) {
				g.setColor(0xffffff);
				g.fillRect(0, iLineY, GameDef._WIDTH, 1);
			}
		}
		
	}
	
	
	int xpos = 0;
	/**
	 * Draws two wave tiles side by side starting at the field xpos, which moves left one pixel per
	 * call and wraps at one tile width, so the strip scrolls continuously.
	 */
	void paintWave(Graphics g, int ypos) {
		int iStatusTop = Resources.sprTopBar.getHeight(); 
		g.setClip(0,iStatusTop, GameDef._WIDTH, GameDef._HEIGHT);
		
		final int cnt = GameDef._WIDTH / Resources.sprWaveWidth;
		
		final int iInnerLeft = (GameDef._WIDTH - cnt * Resources.sprWaveWidth) / 2;
		
		ypos -= Resources.sprWaveHeight;
		
		Sprite spr = Resources.sprWave;
		spr.setFrame(0);
		spr.setPosition(xpos,ypos);
		spr.paint(g);
		
		g.setClip(0, 0, GameDef._WIDTH, GameDef._HEIGHT);
		spr.setFrame(0);
		spr.setPosition(xpos+Resources.sprWaveWidth,ypos);
		spr.paint(g);
		
		
		--xpos;
		
		if (xpos <= -Resources.sprWaveWidth) {
			xpos = 0;
		}
		
		
	}
	
	
	/**
	 * Draws by level type. On bird levels it also drives the stealing: the light descends to the
	 * chosen cell and rises again, and at the midpoint the cell becomes 308.
	 */
	void paint(Graphics g) {
		
		if (iLevelType==3) {
			paintZumaLevel(g);
		}
		
		
		if (iLevelType== 1) {
			paintClassicLevel(g);
			
			if (bBirdStealing) {
				int dt=iBirdSpeed-iBirdTimer;
				if (dt<BIRD_STEALING_TIME) {
					setPerlToSteal();
					
					if(iBirdCol>0&& iBirdRow>0){
						int h,w2,ypos;
						h=Resources.imgLight.getHeight();
						w2=Resources.imgLight.getWidth() / 2;
						
						// Light y: |dt - 23| on a scale of 23 is mapped to the image height,
						// placed so the image bottom sits at the target cell's centre when that
						// term is zero.
						ypos=-(GameDef.barValue(Math.abs(dt-BIRD_STEALING_TIME2), BIRD_STEALING_TIME2,h)+(Resources.imgLight.getHeight()-(iTop + iBirdRow * iPerlHeight + iPerlHeight2)));
						g.drawImage(Resources.imgLight, iInnerLeft + iBirdCol * iPerlWidth - w2, ypos, Graphics.TOP | Graphics.LEFT);
					
						
						// halfway through the flight the stolen perl turns to stone
						if(dt==BIRD_STEALING_TIME2){
							
							final int tmp = Common.getRandomUInt(100) % 3;
							
							iaPerls[ iBirdRow ][ iBirdCol ] = 308;
							
							
							WholeGame.particles.createBubbles(iInnerLeft + iBirdCol * iPerlWidth - w2, iTop + iBirdRow * iPerlHeight + iPerlHeight2);
							WholeGame.particles.createBubbles(iInnerLeft + iBirdCol * iPerlWidth - w2, iTop + iBirdRow * iPerlHeight + iPerlHeight2);
						}
						
						
					}
				}
			}
		}
		
		if (iLevelType == 4) {
			final int iw=Resources.sprWave2.getWidth();
			final int ih2=Resources.sprWave2.getHeight()/2;
			int iStatusTop = Resources.sprTopBar.getHeight(); 
			g.setClip(0, iStatusTop,GameDef._WIDTH, GameDef._HEIGHT-iStatusTop);
			// Wave tiles are drawn right to left across the screen, offset by the column position
			// and the slide so they move with the board.
			for(int x=GameDef._WIDTH+iw+ ( (iBirdCol * iPerlWidth + getDspX(0)) %iw)   ;x>=-iw;x-=iw)
				g.drawImage(Resources.sprWave2, x, iTop-ih2, Graphics.TOP | Graphics.LEFT);
			
			paintClassicLevel(g);
		}
		
		if (iLevelType == 5) {
			paintClassicLevel(g);
			paintWave(g, iTop);
		}
		
		
		if (iLevelType == 6) {
			
			
			int iStatusTop = Resources.sprTopBar.getHeight()+1; 
			g.setClip(0,iStatusTop, GameDef._WIDTH, GameDef._HEIGHT-iStatusTop);
			
			Sprite spr = Resources.sprPerls;
			
			for (int i = iPerlsInLine - 1; i >= 0; --i) {
				if (iaPerls[ 0 ][   i  ] != Arrays.EMPTY) {
					// y is stored times 4 and shifted back to pixels for drawing.
					spr.setPosition(iaPerls[ 1 ][  i ], iaPerls[ 2 ][   i  ] >> 2);
					spr.setFrame(iaPerls[ 0 ][  i ]);
					spr.paint(g);
				}
			}
		}
	}
	
}
