import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

class WholeGame extends GameCanvas implements Runnable, ScorePostingRendererInterface, CommandListener
{
    static Level            level  = null;
    static final StringBuffer stringBuffer = new StringBuffer();

    int menuAnimOffs       = 0;
    int menuState          = 1;

	final int[] iarrElasticMovement = new int[]
	{
		-20, -10, 0,  10, 20, 30, 40, 50, 60, 70, 80, 90, 100
	};

    static int iSelectedArcade = 0;

    int oldNormalScore;
    int oldZumaScore;
    int oldFallingScore;
    
    /*
     * Draws the arcade game-over screen: compares the player's score with the stored
     * top score for the selected arcade mode, records a new top score, and paints the
     * score tables.
     */
    final void paintArcadeOver( Graphics g )
	{
		int dsp = 0;

		int iWidth = GameDef._WIDTH - 20;
		int iLeft  = (GameDef._WIDTH - iWidth) / 2;

		int iHeight = Resources.sprFailWindow.getHeight()*3;
		int iTop = (GameDef._HEIGHT - iHeight) >> 1;

		stringBuffer.setLength(0);
	    
        if( menuState != 0 )
			{
				dsp = -(iTop + iHeight)
					+ GameDef.barValue(iarrElasticMovement[ menuAnimOffs ], 100, (iTop + iHeight));
			}
		paintMenuBackground(g);
        
    	if( iSelectedArcade == 0 && level.iArcadeNormalTopScore < level.player.iScore )
    	{
			oldNormalScore = level.iArcadeNormalTopScore;
			level.iArcadeNormalTopScore = level.player.iScore;
    		return;
    	}
    	if( iSelectedArcade == 0 && level.iArcadeNormalTopScore > level.player.iScore )
    	{
    		
    		stringBuffer.setLength(0);
    		stringBuffer.append( level.player.iScore );
    		paintFailTable( g, iLeft, iTop + dsp, iWidth, iHeight, 0);
    		String label = X.texts.getHashedString("YOUR_SCORE ").toUpperCase();
    		Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    				iTop + Resources.imgScoreFontBig.getHeight() +dsp, g, 0 );
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				iTop + Resources.imgScoreFontBig.getHeight()+Resources.iYellowFontH*2 + dsp);
    		
    		stringBuffer.setLength(0);
    		stringBuffer.append( level.iArcadeNormalTopScore ); 		
			label = X.texts.getHashedString("HIGHSCORE").toUpperCase();
			g.setClip(GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2, GameDef._HEIGHT / 2 + dsp, iWidth, iHeight );
    		Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    			    GameDef._HEIGHT / 2 + dsp, g, 0 );   		
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				GameDef._HEIGHT / 2 + dsp + Resources.iYellowFontH*2);
    		return;
    	}
        if(  iSelectedArcade == 0 && level.iArcadeNormalTopScore == level.player.iScore )
    	{
    		stringBuffer.setLength(0);
    		stringBuffer.append( level.player.iScore );
    		paintArcadeOverTable( g, iLeft, iTop + dsp, iWidth, iHeight, 0);
    		String label = X.texts.getHashedString("NEW").toUpperCase() + " " + X.texts.getHashedString("HIGHSCORE").toUpperCase();
    		Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    				iTop + Resources.imgScoreFontBig.getHeight() + dsp, g, 0 );
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				iTop + Resources.imgScoreFontBig.getHeight()+Resources.iYellowFontH*2 + dsp);
    		
    		label = X.texts.getHashedString("OLD").toUpperCase() + " " + X.texts.getHashedString("HIGHSCORE").toUpperCase();
    		g.setClip(GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2, GameDef._HEIGHT / 2 + dsp, iWidth, iHeight );
    		stringBuffer.setLength(0);
    		stringBuffer.append( oldNormalScore);    		
    		Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    				GameDef._HEIGHT / 2 + dsp, g, 0 );
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				GameDef._HEIGHT / 2 + dsp + Resources.iYellowFontH*2);
    		return;
    	}
        if( iSelectedArcade == 1 && level.iArcadeZumaTopScore < level.player.iScore )
    	{
			oldZumaScore = level.iArcadeZumaTopScore;
			level.iArcadeZumaTopScore = level.player.iScore;
    		return;
    	}
    	if( iSelectedArcade == 1 && level.iArcadeZumaTopScore > level.player.iScore )
    	{
    		
    		stringBuffer.setLength(0);
    		stringBuffer.append( level.player.iScore );
    		paintFailTable( g, iLeft, iTop + dsp, iWidth, iHeight, 0);
    		String label = X.texts.getHashedString("YOUR_SCORE ").toUpperCase();
    		Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    				iTop + Resources.imgScoreFontBig.getHeight() +dsp, g, 0 );
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				iTop + Resources.imgScoreFontBig.getHeight()+Resources.iYellowFontH*2 + dsp);
    		
    		label = X.texts.getHashedString("HIGHSCORE").toUpperCase();
			g.setClip(GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2, GameDef._HEIGHT / 2 + dsp, iWidth, iHeight );	
			stringBuffer.setLength(0);
    		stringBuffer.append( level.iArcadeZumaTopScore );
			Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    			    GameDef._HEIGHT / 2 + dsp, g, 0 );   		
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				GameDef._HEIGHT / 2 + dsp + Resources.iYellowFontH*2);
    		return;
    	}
    	if(  iSelectedArcade == 1 && level.iArcadeZumaTopScore == level.player.iScore )
    	{
    		stringBuffer.setLength(0);
    		stringBuffer.append( level.player.iScore );
    		paintArcadeOverTable( g, iLeft, iTop + dsp, iWidth, iHeight, 0);
    		String label = X.texts.getHashedString("NEW").toUpperCase() + " " + X.texts.getHashedString("HIGHSCORE").toUpperCase();
    		Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    				iTop + Resources.imgScoreFontBig.getHeight() + dsp, g, 0 );
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				iTop + Resources.imgScoreFontBig.getHeight()+Resources.iYellowFontH*2 + dsp);
    		
    		label = X.texts.getHashedString("OLD").toUpperCase() + " " + X.texts.getHashedString("HIGHSCORE").toUpperCase();
    		g.setClip(GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2, GameDef._HEIGHT / 2 + dsp, iWidth, iHeight );
    		stringBuffer.setLength(0);
    		stringBuffer.append( oldZumaScore);
    		Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    				GameDef._HEIGHT / 2 + dsp, g, 0 );
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				GameDef._HEIGHT / 2 + dsp + Resources.iYellowFontH*2);
    		return;
    	}
        if( iSelectedArcade == 2 && level.iArcadeFallingTopScore < level.player.iScore )
    	{
			oldFallingScore = level.iArcadeFallingTopScore;
			level.iArcadeFallingTopScore = level.player.iScore;
    		return;
    	}
    	if( iSelectedArcade == 2 && level.iArcadeFallingTopScore > level.player.iScore )
    	{
    		
    		stringBuffer.setLength(0);
    		stringBuffer.append( level.player.iScore );
    		paintFailTable( g, iLeft, iTop + dsp, iWidth, iHeight, 0);
    		String label = X.texts.getHashedString("YOUR_SCORE ").toUpperCase();
    		Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    				iTop + Resources.imgScoreFontBig.getHeight() +dsp, g, 0 );
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				iTop + Resources.imgScoreFontBig.getHeight()+Resources.iYellowFontH*2 + dsp);
    		
    		label = X.texts.getHashedString("HIGHSCORE").toUpperCase();
    		g.setClip(GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2, GameDef._HEIGHT / 2 + dsp, iWidth, iHeight );
    		stringBuffer.setLength(0);
    		stringBuffer.append( level.iArcadeFallingTopScore);
    		Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    				GameDef._HEIGHT / 2 + dsp, g, 0 );
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				GameDef._HEIGHT / 2 + dsp + Resources.iYellowFontH*2);
    		return;
    	}
    	if(  iSelectedArcade == 2 && level.iArcadeFallingTopScore == level.player.iScore )
    	{
    		stringBuffer.setLength(0);
    		stringBuffer.append( level.player.iScore );
    		paintArcadeOverTable( g, iLeft, iTop + dsp, iWidth, iHeight, 0);
    		String label = X.texts.getHashedString("NEW").toUpperCase() + " " + X.texts.getHashedString("HIGHSCORE").toUpperCase();
    		Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    				iTop + Resources.imgScoreFontBig.getHeight() + dsp, g, 0 );
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				iTop + Resources.imgScoreFontBig.getHeight()+Resources.iYellowFontH*2 + dsp);
    		
    		label = X.texts.getHashedString("OLD").toUpperCase() + " " + X.texts.getHashedString("HIGHSCORE").toUpperCase();
    		g.setClip(GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2, GameDef._HEIGHT / 2 + dsp, iWidth, iHeight );
    		stringBuffer.setLength(0);
    		stringBuffer.append( oldFallingScore);
    		Texts.drawStr( label,
    				GameDef._WIDTH /2 - Texts.strWidth(label, 0)/2,
    				GameDef._HEIGHT / 2 + dsp, g, 0 );
    		Texts.drawChain(g, stringBuffer.toString(), (GameDef._WIDTH /2 - (stringBuffer.toString().length()*Resources.iYellowFontW/11)/2),
    				GameDef._HEIGHT / 2 + dsp + Resources.iYellowFontH*2);
    		return;
    	}

	}

    private boolean napocitane=false;
    private boolean vykreslene=false;
    
    private int pocitadlo2=0;
    int pomdsp = 0;
    
}
