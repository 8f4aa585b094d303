/*
 * Keeps a fixed pool of up to 350 short-lived particles as parallel arrays, where a slot is free
 * exactly when its partX entry equals Arrays.EMPTY. The create methods claim slots through
 * createParticle and then set lifetime and an optional sprite. paintParticles both advances every
 * live particle one step and draws it, so particles move only as often as painting is called.
 * Particles without a sprite are drawn as solid colored squares.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class Particles {

	static final int MAX_PARTICLES = 350;
	int[] partX    = new int[MAX_PARTICLES];
	int[] partY    = new int[MAX_PARTICLES];
	int[] partY2   = new int[MAX_PARTICLES];
	int[] partVelX = new int[MAX_PARTICLES];
	int[] partVelY = new int[MAX_PARTICLES];
	int[] partAccX = new int[MAX_PARTICLES];
	int[] partAccY = new int[MAX_PARTICLES];
	int[] partCol  = new int[MAX_PARTICLES];
	int[] partSize = new int[MAX_PARTICLES];
	int[] partLife = new int[MAX_PARTICLES];
	int[] partFrame = new int[MAX_PARTICLES];

	Sprite[] partSprite = new Sprite[MAX_PARTICLES];


	/**
	 * Clearing partX alone frees every slot, since partX is the free marker; the other arrays keep
	 * stale values that createParticle or its callers overwrite. Sprite references are dropped so
	 * they can be collected.
	 */
	final void resetParticles(){
		Arrays.resetIntsArray(partX);
		Arrays.resetObjectsArray(partSprite);
		Common.garbageCollect();
	}

	final int createParticle(int X, int Y, int VelX, int VelY, int AccX, int AccY, int Size, int Col) {
		// Searches from the highest index down, takes the first free slot and returns its index,
		// or -1 when all 350 are busy. It does not set partLife, so each caller here sets it right
		// after; a slot is freed only when a later paint finds its life at zero or below.
		for (int i = partX.length - 1; i >= 0; i--) {
			if (partX[i] == Arrays.EMPTY) {
				partSprite[i] = null;
				partFrame[i] = 0;
				partX[i] = X;
				partY[i] = Y;
				partVelX[i] = VelX;
				partVelY[i] = VelY;
				partAccX[i] = AccX;
				partAccY[i] = AccY;
				partSize[i] = Size;
				partCol[i] = Col;
				return i;
			}
		}

		return -1;
	}

	final void paintParticles(Graphics g, boolean onlyAbs) {

		for (int i = partX.length - 1; i >= 0; i--) {
			if (partX[i] != Arrays.EMPTY) {

				// A particle with no life left is freed here and is not drawn this frame.
				if (partLife[i] <= 0)
					partX[i] = Arrays.EMPTY;
				else {
					partLife[i]--;
					// Velocity is in tenths of a pixel and truncated on each move: a velocity of
					// 25 moves 2 pixels, and any velocity from -9 to 9 moves nothing. Acceleration
					// is added after the move, so it first counts on the next frame.
					partX[i] += partVelX[i] / 10;
					partY[i] += partVelY[i] / 10;
					partVelX[i] += partAccX[i];
					partVelY[i] += partAccY[i];

					// Sprites are placed half a size right and down of the particle point, while
					// plain squares are centered on it.
					final int tmp = partSize[i] / 2;
					final int px = partX[i], py = partY[i];
					if (partSprite[i] != null) {
						if( partSprite[i] == Resources.sprBubbles ){
							// Bubble frames come from remaining life through GameDef.barValue,
							// using the same 14 that the bubble creators set as starting life.
							partFrame[i] = GameDef.barValue(partLife[i], 14, 3);
						}

						partSprite[i].setPosition(px + tmp, py + tmp);

						// On level 19 outside canvas mode 21, and below in arcade type 2, every
						// non-bubble sprite particle is forced to frame 8, overriding the random
						// frame picked in createExplosion.
						if( X.canvas.level.iLevelNum == 19 && X.canvas.mode != 21 && partSprite[i] != Resources.sprBubbles )
							partFrame[i] = 8;
						
						// Arcade helper clear
						if( X.canvas.level.bArcadeMode && X.canvas.level.iArcadeType == 2 && partSprite[i] != Resources.sprBubbles )
							partFrame[i] = 8;						
						
						partSprite[i].setFrame(partFrame[i]);
						partSprite[i].paint(g);
					}
					else {
						g.setColor(partCol[i]);
						g.fillRect(px - tmp, py - tmp, partSize[i], partSize[i]);
					}
				}
			}
		}
	}

	final void paintParticles(Graphics g) {
		paintParticles(g,false);
	}

	final int activeParticles(){
		return Arrays.intsInArray(partX);
	}

	/**
	 * Spawns 10 white bubble particles scattered around the point; when the vertical speed is zero
	 * or negative the vertical acceleration is -1, pushing the bubble further upward. A full pool
	 * skips single bubbles without stopping the loop.
	 */
	void createPerlExplosion(int xpos, int ypos) {
		final int particlesCount = 10;
		final int perlWidth2 = Resources.sprPerlsWidth / 2;

		for (int i = 0; i < particlesCount; i++) {
			int tmpX = Common.getRandomInt(1);
			int tmpY = -Common.getRandomUInt(4)*2;
			int pidx = createParticle(
					xpos + Common.getRandomInt(perlWidth2),
					ypos + Common.getRandomInt(perlWidth2), 
					tmpX, tmpY, 
					0, tmpY <= 0 ? -1 : 1, 
					2 + Common.getRandomUInt(4), 0xFFFFFF
			);

			if (pidx != -1) {
				partSprite[pidx] = Resources.sprBubbles;
				partLife[pidx] = 14;
			}
		}
	}

	/**
	 * Unlike the bubble spawners, stops at the first failed allocation. Each acceleration takes
	 * the sign of its velocity, with zero counted as negative, so fragments speed up away from the
	 * point; a sprite fragment starts on a random frame of that sprite.
	 */
	final void createExplosion(int xpos, int ypos, Sprite spr) {
		final int particlesCount = 10;
		for (int i = particlesCount - 1; i >= 0; i--) {
			
			final int tmpX = Common.getRandomInt(4)*5;
			final int tmpY = Common.getRandomInt(4)*5;
			
			final int idx = createParticle(
					xpos,
					ypos,
					tmpX,
					tmpY,
					tmpX <= 0 ? -1 : 1,
					tmpY <= 0 ? -1 : 1,
					2 + Common.getRandomUInt(4),
					0
			);

			if (idx == -1)
				break;

			partLife[idx] = 10;
			if (spr != null) {
				partSprite[idx] = spr;
				partFrame[idx] = Common.getRandomUInt(partSprite[idx].getRawFrameCount());
			}
		}
	}
	
	/**
	 * Single-bubble form of createPerlExplosion, scattered by Resources.sprPerlsWidth2 rather than
	 * half of sprPerlsWidth.
	 */
	void createBubble( int xpos, int ypos ){
		final int tmpX = Common.getRandomInt(1);
		final int tmpY = -Common.getRandomUInt(4)*2;

		final int pidx = createParticle(
				xpos + Common.getRandomInt(Resources.sprPerlsWidth2),
				ypos + Common.getRandomInt(Resources.sprPerlsWidth2),
				tmpX, tmpY,
				0, tmpY <= 0 ? -1 : 1,
				2 + Common.getRandomUInt(4),
				0xFFFFFF
				);

		if (pidx != -1) {
			partSprite[pidx] = Resources.sprBubbles;
			partLife[pidx] = 14;
		}
	}
	
	/**
	 * Scatter is fixed at 8 pixels; a cnt of zero or less spawns nothing.
	 */
	void createBubbles( int xpos, int ypos, int cnt ){
		for( int i=0; i<cnt; i++ ){
			int tmpX = Common.getRandomInt(1);
			int tmpY = -Common.getRandomUInt(4)*2;
			int pidx = createParticle( xpos + Common.getRandomInt(8), ypos + Common.getRandomInt(8), tmpX, tmpY, 0, tmpY <= 0 ? -1 : 1, 2+Common.getRandomUInt(4), 0xFFFFFF );
			if( pidx != -1 ){ partSprite[pidx] = Resources.sprBubbles; partLife[pidx] = 14; }
		}		
	}
	
	void createBubbles( int xpos, int ypos ){
		createBubbles( xpos, ypos, 10 );
	}
		
}
