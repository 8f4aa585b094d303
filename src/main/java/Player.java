/*
 * Holds the launcher state for one player: aim angle, score, the flying perl and the aiming dots.
 * Each frame update reads key states or touch steering, turns the aim in 2-degree steps and may
 * set PMODE_SHOOTING; paintPerl turns that mode into a launch velocity, and updatePerlMovement
 * moves the perl in 1/16-pixel units. A flight bounces off the playfield sides and ends at the
 * top, the bottom, a figure or a collision reported by the perl grid, after which perlType holds
 * the no-perl value and the level is asked for the next perl.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

class Player {

	static final int HIT_DELAY = 5;

	static final int PMODE_IDLE = 0;
	static final int PMODE_SHOOTING = 1;
	static final int PMODE_HAPPY = 2;

	boolean playerMovingLeft, playerMovingRight, playerMovingUp, playerMovingDown, playerPressingAttack;
	int playerXPx, playerYPx, playerAngle, playerMode, playerFrame, playerPointer, playerPointerDelay, playerBounces;
	/**
	 * playerPointer is the number of aiming dots painted; perlX and perlY are in 1/16 pixel, with
	 * perlXPx and perlYPx the matching whole pixels.
	 */
	int perlBaseXPx, perlBaseYPx, perlX, perlXPx, perlY, perlYPx, perlAngle, perlSpd, perlSpdX, perlSpdY;
	// -1979 means no perl
	static int perlType;
	int iPointerCount = 0;

	int iScore; // score
	int iTargetLeft, iTargetRight;

	/**
	 * Reads the target bounds from the level's perl grid, inset by half a perl width so they bound
	 * the perl center.
	 */
	void reset() {
		Debug.trace( "Player.reset() - in" );
		initPlayerPos();

		playerMode = PMODE_IDLE;
		playerFrame = 0;
		playerAngle = 90;
		playerPointer = 8;
		perlType = -1979;
		iScore = 0;
		shootCounter = 0;
		iTargetLeft = X.canvas.level.perls.iLeft + Resources.sprPerlsWidth/2;
		iTargetRight = X.canvas.level.perls.iRight - Resources.sprPerlsWidth/2;

		playerPointerDelay = 3000;
		Debug.trace( "Player.reset() - out" );
	}

	/**
	 * The second assignment wins, placing the perl base 40 pixels below playerYPx, at 295.
	 */
	void initPlayerPos() {
		playerXPx = 115;
		playerYPx = 255;
		int pdspx = 3;
		int pdspy = 5;

		perlBaseXPx = GameDef._WIDTH/2;
		perlBaseYPx = playerYPx + pdspy;
		perlBaseYPx = playerYPx + pdspy * 8;
	}

	/**
	 * Shifting by 4 converts pixels to 1/16 units: a base of 120 pixels becomes 1920. A zero
	 * perlSpd marks the perl as resting in the launcher until a shot.
	 */
	void initPerl( int nextPerlType ) {
		perlXPx = perlBaseXPx;
		perlX = perlXPx << 4;
		perlYPx = perlBaseYPx;
		perlY = perlYPx << 4;
		perlSpdX = 0;
		perlSpdY = 0;
		perlSpd = 0;
		perlType = nextPerlType;
	}

	/**
	 * Writes 18 ints in the exact order load reads them back; write errors are only traced, so a
	 * failed save can leave a partial record.
	 */
	void save(DataOutputStream data) {
		try {
			data.writeInt(playerXPx);
			data.writeInt(playerYPx);
			data.writeInt(playerAngle);
			data.writeInt(playerMode);
			data.writeInt(playerFrame);
			data.writeInt(playerPointer);
			data.writeInt(playerPointerDelay);
			data.writeInt(playerBounces);
			data.writeInt(perlX);
			data.writeInt(perlXPx);
			data.writeInt(perlY);
			data.writeInt(perlYPx);
			data.writeInt(perlAngle);
			data.writeInt(perlSpd);
			data.writeInt(perlSpdX);
			data.writeInt(perlSpdY);
			data.writeInt(perlType);
			data.writeInt(iScore);
		} catch (Throwable ex) {
			Debug.trace(ex.toString());
		}
	}

	/**
	 * Rethrows after tracing, so a short or broken record reaches the caller rather than silently
	 * leaving mixed state.
	 */
	void load(DataInputStream data) throws IOException {
		try {
			playerXPx = data.readInt();
			playerYPx = data.readInt();
			playerAngle = data.readInt();
			playerMode = data.readInt();
			playerFrame = data.readInt();
			playerPointer = data.readInt();
			playerPointerDelay = data.readInt();
			playerBounces = data.readInt();
			perlX = data.readInt();
			perlXPx = data.readInt();
			perlY = data.readInt();
			perlYPx = data.readInt();
			perlAngle = data.readInt();
			perlSpd = data.readInt();
			perlSpdX = data.readInt();
			perlSpdY = data.readInt();
			perlType = data.readInt();
			iScore = data.readInt();
		} catch (Throwable ex) {
			Debug.trace(ex.toString());
			throw ex; // the caller drops the half-loaded save
		}
	}

	/* Inkrementace skore
	 * Pozitivni i negativni */
	void incScore( int inc ){
		// Negative increments lower the score but never below zero: a score of 3 with an increment
		// of -10 ends at 0.
		iScore += inc;
		if( iScore < 0 ){ iScore = 0; }
		X.canvas.level.bRefreshStatusScore = true;
	}

	void updatePerlMovement() {

		// With no perl in flight, waits until the grid reports the next perl ready; a flight that
		// ended on a grid collision relies on this path to request the next perl.
		if (perlType == -1979) {
			if( X.canvas.level.perls.bNextPerlReady )
				X.canvas.level.nextPerl();
			return;
		}

		if (perlSpd == 0)
			return;

		int h = 1;

		// Each step adds one and a half times the speed in 1/16 pixel, multiplying before
		// dividing: a perlSpdX of -20 moves the perl -30 units, just under 2 pixels left.
		perlX += perlSpdX * 3/2;
		perlY += perlSpdY * 3/2;
		perlXPx = perlX >> 4;
		perlYPx = perlY >> 4;

		final int sprW2 = Resources.sprPerlsWidth / 2;

		//Bouncing from leftside and rightside of main cube
		if( perlType != 901 ){ // ink perl
		
			// Touching a side wall snaps the perl center back inside, flips its horizontal speed
			// and ends this step, so no other test runs in the frame of a bounce. The score label
			// multiplier is the bounce count plus one.
			if (perlXPx - sprW2 <= X.canvas.level.perls.iLeft) {
				if( perlType != 15 )
					playerBounces++;
	
				X.canvas.createScoreLabelMul( perlXPx, perlYPx, playerBounces+1 );
	
				perlSpdX = -perlSpdX;
				perlXPx = X.canvas.level.perls.iLeft + sprW2;
				perlX = perlXPx << 4;
				return;
			}
			if (perlXPx + sprW2 >= X.canvas.level.perls.iRight) {
				if( perlType != 15 )
					playerBounces++;
	
				X.canvas.createScoreLabelMul( perlXPx, perlYPx, playerBounces+1 );
	
				perlSpdX = -perlSpdX;
				perlXPx = X.canvas.level.perls.iRight - sprW2;
				perlX = perlXPx << 4;
				return;
			}
		}

		// ink nema count
		if( perlType != 901 ){
			// When the perl is past either side or fully above the top and the grid reports no
			// perl destroyed, the chain counter is cleared.
			if( !(
				perlXPx - sprW2 >= X.canvas.level.perls.iLeft
				&&
				perlXPx + sprW2 <= X.canvas.level.perls.iRight
				&&
				perlYPx + sprW2 >= 0
			) ){
				if (!X.canvas.level.perls.perlWasDestroyed()){
					X.canvas.level.perls.resetChainCounter();
				}
			}
		}

		// pokud je ink, a ink vypadnul, shakuj perlama
		if( perlType == 901 ){
			// The ink perl skips wall bounces and simply leaves the screen, which requests a shake
			// of the perl grid and ends its flight.
			if( perlXPx + sprW2 < 0 || perlXPx - sprW2 > GameDef._WIDTH || perlYPx + sprW2 < 0 ){
				X.canvas.level.perls.bShakePerlsNeeded = true;
				perlType = -1979;
				X.canvas.level.nextPerl();
				return;
			}
		}

		// Ink start logic
		if( perlType == 901 ){
			if( perlYPx + sprW2 < 0 ){
				X.canvas.level.perls.bShakePerlsNeeded = true;
			}
		}
		
		// A perl fully above the top is lost; except for type 15 and ink it costs
		// Level.LOST_BUBBLE points, clears both chain counters and sets the octopus figure state
		// and timer.
		if( perlYPx + sprW2 < 0 ) {
			if( perlType != 15 && perlType != 901 ){
				incScore( Level.LOST_BUBBLE );
				X.canvas.createScoreLabel( perlXPx, 3 * Resources.sprPerlsWidth, Level.LOST_BUBBLE );
				X.canvas.level.iChainCount = 0;
				X.canvas.level.perls.resetChainCounter();
				Level.figState[ X.canvas.level.idx_octopus ] = 2;
				GameDef.figStateTimer[ X.canvas.level.idx_octopus ] = 300;
			}

			perlType = -1979;
			X.canvas.level.nextPerl();
			return;
		}

		// Only a descending perl ends at the bottom, bursting into bubbles.
		if( perlYPx + sprW2 > X.canvas.level.perls.getBottom() && perlSpdY > 0 ) {
			WholeGame.particles.createBubbles(perlXPx,perlYPx);
			perlType = -1979;
			X.canvas.level.nextPerl();
			return;
		}

		// has it hit a figure?
		if( X.canvas.level.testFigureHit(perlXPx,perlYPx) != -1 ) {
			perlType = -1979;
			X.canvas.level.nextPerl();
		}
	
		// A grid collision stops the perl without requesting the next one; that request comes on a
		// later call through the no-perl branch above.
		if( X.canvas.level.perls.testPerl(perlX, perlY, perlSpd, perlSpdY, perlType) ) {
			perlType = -1979;
			perlSpd = 0;
			return;
		}


	}

	void resetPlayerActions() {
		playerMovingLeft = false;
		playerMovingRight = false;
		playerMovingUp = false;
		playerMovingDown = false;
		playerPressingAttack = false;
		X.canvas.invalidateKeys();
	}

	int shootCounter = 0;
	int getPlayerShootCount(){ return shootCounter; }
	void resetShootCounter(){ shootCounter = 0; }
	
	int iPointerNewAngle = 0;
	boolean bTouched = false;
	/**
	 * Because setPointerAngle already copies the angle into playerAngle, the first call sets both
	 * direction flags in turn, finds a difference below 1 and clears them, ending the touch.
	 */
	void updatePointer(){
		if( !bTouched ){ return; }
		if( iPointerNewAngle >= playerAngle ){ playerMovingRight = true; playerMovingLeft = false; }
		if( iPointerNewAngle <= playerAngle ){ playerMovingRight = false; playerMovingLeft = true; }
		if( Math.abs( iPointerNewAngle - playerAngle ) < 1 ){
			playerAngle = iPointerNewAngle;
			bTouched = false;
			playerMovingRight = false;
			playerMovingLeft = false;
		}
	}
	void resetPointer(){
		bTouched = false;
	}
	/**
	 * Touches aiming at 176 to 360 or 0 to 5 degrees are ignored and leave the aim unchanged.
	 */
	void setPointerAngle( int iAngle ){
		if( iAngle > 175 && iAngle <= 360 ){ return; }
		if( iAngle >= 0 && iAngle <= 5 ){ return; }
		iPointerNewAngle = iAngle;
		playerAngle = iAngle;
		bTouched = true;
	}
	
	void update() {
		playerMovingLeft = (X.canvas.keyStates & GameCanvas.LEFT_PRESSED) != 0;
		playerMovingRight = (X.canvas.keyStates & GameCanvas.RIGHT_PRESSED) != 0;
		playerMovingUp = (X.canvas.keyStates & GameCanvas.UP_PRESSED) != 0;
		playerMovingDown = (X.canvas.keyStates & GameCanvas.DOWN_PRESSED) != 0;
		playerPressingAttack = (X.canvas.keyStates & GameCanvas.FIRE_PRESSED) != 0;
		updatePointer(); 
		
		// Steps of 2 keep the aim near 10 to 170 degrees: from 90 the right key stops at 170 since
		// the test is strict, while an odd angle from touch can reach 171 or 9.
		if (playerMovingRight && playerAngle < 170)
			playerAngle += 2;

		if (playerMovingLeft && playerAngle > 10)
			playerAngle -= 2;

		// A shot is requested only when a perl is loaded and still at rest; the launch itself
		// happens in paintPerl.
		if( playerPressingAttack && perlType != -1979 && perlSpd == 0 )
			playerMode = PMODE_SHOOTING;
		// With the delay starting at 3000 and falling 30 per call, the dot count drops by one
		// every 101 calls while above 10; reset starts it at 8, where this never runs.
		if( playerPointer > 10 ){
			if( playerPointerDelay > 0 )
				playerPointerDelay-=30;
			else{
				playerPointerDelay = 3000;
				playerPointer--;
			}
		}

		updatePerlMovement();

	}

	void drawCircle(Graphics g, int cx, int cy, int size) {
		g.fillArc(cx - size / 2, cy - size / 2, size, size, 0, 360);
	}

	int getMaxPlayerFrames() {
		if (playerMode == PMODE_SHOOTING) 
			return 14;
		return 9;
	}

	/**
	 * Uses the same angle bans as setPointerAngle, except that 175 itself is refused here too.
	 */
	void releasePerl(){

		// Nemlat z down cast obrzovky
		if( playerAngle >= 175 && playerAngle <= 360 )
			return;

		// Nestrilej do horizontalni linie
		if( playerAngle >= 0 && playerAngle <= 5 )
			return;

		if (perlType != -1979 && perlSpd == 0)
			playerMode = PMODE_SHOOTING;
	}

	int getBasePerlPosY() {
		return perlBaseYPx - (Resources.sprPerlsWidth >> 1);
	}

	int getBasePerlPosX() {
		return GameDef._WIDTH >> 1;
	}

	/**
	 * Gives a recoil offset while shooting: playerFrame 6 to 8 and 12 to 14 raise the perl 1
	 * pixel, 9 to 11 raise it 4.
	 */
	int getRealPerlYPos(){
		final int sprW2 = Resources.sprPerlsWidth/2;
		int ypos = perlBaseYPx - Resources.sprPerlsWidth/2;

		if( playerMode == PMODE_SHOOTING ){
			switch( playerFrame/3 ){
				case 2: case 4: ypos-=1; break;
				case 3: ypos-=4; break;
			}
		}
		return ypos;
	}

	/**
	 * Draws frame 0 of the bottom bar flush with the bottom screen edge.
	 */
	void paintPlayerCharacter(Graphics g) {
		Sprite spr = Resources.sprDolnyBar;
		spr.setFrame(0);
		spr.setPosition( 0,  GameDef._HEIGHT-Resources.sprDolnyBar.getHeight() );
		spr.paint(g);
	}

	/**
	 * Draws playerPointer dots 12 pixels apart along the aim from the perl base, stopping once a
	 * dot reaches the top; products with COS and SIN are shifted right by 8. Dots past a target
	 * bound are mirrored back, e.g. with iTargetLeft 20 a dot at 12 moves to 28; two rounds allow
	 * two reflections, and a dot still left of the bound goes to y -100, which also ends the loop.
	 */
	void paintTargeting(Graphics g) {
		final int sprW2 = Resources.sprPerlsWidth/2;
		final int WminW2 = GameDef._WIDTH-sprW2;
		final int dspx = Resources.sprPointerWidth/2;

		Sprite spr = Resources.sprPointer;
		int idx = X.canvas.level.perls.getPerlVal(perlType);
		// Dot frame follows the current perl value; values outside 0 to 6 use frame 8.
		if(idx <0 || idx > 6)
			idx = 8;

		spr.setFrame(idx);
		
		int py = perlBaseYPx;
		for (int i = 0; i < playerPointer && py>0; i++) {
			int px = perlBaseXPx - ((WholeGame.COS(playerAngle) * ((i + 1) * 12)) >> 8);
			py = perlBaseYPx - ((WholeGame.SIN(playerAngle) * ((i + 1) * 12)) >> 8);

			if( px < iTargetLeft ){ px = iTargetLeft - ( px-iTargetLeft ); }
			if( px > iTargetRight ){ px = iTargetRight - ( px-iTargetRight ); }
			if( px < iTargetLeft ){ px = iTargetLeft - ( px-iTargetLeft ); }
			if( px > iTargetRight ){ px = iTargetRight - ( px-iTargetRight ); }
			if( px < iTargetLeft ){ py = -100; }
					
			spr.setPosition(px-dspx, py-dspx);
			spr.paint(g);
		}
	}

	void paintPerl(Graphics g) {
		// A pending shot becomes a flight here: the mode returns to idle, the perl restarts at
		// base height with velocity two fifths of the negated COS and SIN of the aim, and perlSpd
		// 2 marks it as moving for updatePerlMovement.
		if (playerMode == PMODE_SHOOTING) {

			shootCounter++;

			playerMode = PMODE_IDLE;
			perlYPx = perlBaseYPx;
			perlY = perlYPx << 4;
			perlSpd = 2;
			perlAngle = playerAngle;
			perlSpdX = -( 2* WholeGame.COS(perlAngle)/5);
			perlSpdY = -( 2*WholeGame.SIN(perlAngle)/5);

		}

		playerFrame = 0;

		if (perlType != -1979) {
			final int sprW2 = Resources.sprPerlsWidth/2;
			int ypos = perlYPx - sprW2;

			if( playerMode == PMODE_SHOOTING )
				ypos = perlBaseYPx - Resources.sprPerlsWidth/2; // Dej jak z kanonu

			int v = X.canvas.level.perls.getPerlVal(perlType); 
			// Type ranges 600 to 699, 700 to 799 and 800 to 899 each add an overlay on top of the
			// normal perl frame.
			final boolean bPointer = perlType >= 600 && perlType < 700;
			final boolean bBomb = perlType >= 700 && perlType < 800;
			final boolean bStop = perlType >= 800 && perlType < 900;
			
			final Sprite spr = Resources.sprPerls;

			final int xTerc = perlXPx - sprW2 + 1;
			final int yTerc = ypos;
			
			// Values 901, 16 and 902 have their own painters and skip the normal frame and
			// overlays.
			if( v == 901 ){ X.canvas.level.perls.paintInk(g, perlXPx-sprW2-1, ypos); return; }
			if( v == 16 ){ X.canvas.level.perls.paintEmpty(g, perlXPx-sprW2-1, ypos); return; }
			if( v == 902 ){ X.canvas.level.perls.paintElectric(g, perlXPx-sprW2-1, ypos); return; }
				
			spr.setFrame( v );
			spr.setPosition( perlXPx-sprW2, ypos );
			spr.paint( g );
						
			if( bPointer ){
				final Sprite sprP = Resources.sprPtr;
				sprP.setPosition( xTerc, yTerc );
				sprP.setFrame( 0 );
				sprP.paint(g);				
			}
			
			if( bBomb ){
				spr.setPosition( xTerc, yTerc );
				spr.setFrame( 14 );
				spr.paint(g);
			}
			
			if( bStop ){
				spr.setFrame(12);
				spr.paint(g);
			}
			
			
			
			// Type 15 gets an extra overlay and spawns bubbles behind it on every paint call.
			if(perlType == 15){
				Sprite sprClean = Resources.sprClean;
				sprClean.setFrame(0);
				sprClean.setPosition(perlXPx - sprW2 - 1, ypos);
				sprClean.paint(g);
				WholeGame.particles.createBubbles(perlXPx - Resources.sprPerlsWidth/2,perlYPx);
			}
		}
	}

	/**
	 * Dots are drawn before the bottom bar, so the bar covers any that overlap it; the perl itself
	 * is painted by paintPerl.
	 */
	void paint(Graphics g) {
		paintTargeting(g);
		paintPlayerCharacter(g);
	}

}
