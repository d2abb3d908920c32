/*
 * Keeps eight colour pairs, each a foreground and background index into a sixteen-entry palette in
 * which entries 8 to 15 mostly repeat the hues of 1 to 7 at saturation 50 instead of 100. copyFrom
 * writes the default pair table and palette, and the constructor, reset2, flush and loadColourMap
 * all lead to it. setPairColour clamps the pair number and passes the raw values to the serial
 * link. It then reduces each three-value colour to a palette index, with pairFromHls or
 * pairForLevels depending on rgbMode, and repaints. setActivePair records the active pair and can
 * recolour cells from the cursor to the right.
 */
package ralbetro.TeemWorld.terminal;

import ralbetro.TeemWorld.Display.DisplayCell;
import ralbetro.TeemWorld.Display.DisplayLine;
import ralbetro.TeemWorld.Emulator.ColorPalette;
import ralbetro.TeemWorld.Hp70092.HpEmulator;
import ralbetro.TeemWorld.Hp70092.HpTerminal;

/**
 * contains the forground & background colour of a colour pair
 * 
 */
public class PairColourMap extends ColorPalette {	
	
	public static final int PAIR_COUNT=8;
	public static final int PAIR_0=0,PAIR_1=1,PAIR_2=2,PAIR_3=3,PAIR_4=4,PAIR_5=5,PAIR_6=6,PAIR_7=7,PAIR_8=8;
	private static final String COLOUR_MAP_KEY="HpColourMap";
	private static final String RGB_MODE_KEY="rgbmode"; 
	private static final String active="activepair";
	private static final String FRG_PAIRS_KEY="frgpairs";
	private static final String BCK_PAIRS_KEY="bckpairs";
	/**
	 * Indexed by pair number 0 to 7; each entry holds a palette index from 0 to 15, not another
	 * pair.
	 */
	private int[] foregroundPairs;
	private int[] backgroundPairs;
	private int activeIndex;
	private boolean rgbMode;
	private HpTerminal terminal;
	
	public PairColourMap(HpTerminal terminal)
	{	super(terminal.getApp());	
		this.terminal=terminal;
		foregroundPairs=new int[PAIR_COUNT];
		backgroundPairs=new int[PAIR_COUNT];			
		// The pair arrays must exist before this call, because copyFrom writes into them.
		reset2();
	}
	
	
	public void reset2()
	{
		copyFrom(this);
	}
	
	/**
	 * The pair table goes into this object's arrays, while the palette entries go to copyPalette.
	 * By default pairs 0 to 6 use their own index on background 7, and pair 7 uses 7 on background
	 * 3.
	 */
	public void copyFrom(ColorPalette copyPalette)
	{
		//RGB Mode on by default
		rgbMode=true;
		
		//foreground and background of each pair
		foregroundPairs[0]=PAIR_0;
		backgroundPairs[0]=PAIR_7;
		
		foregroundPairs[1]=PAIR_1;
		backgroundPairs[1]=PAIR_7;
		
		foregroundPairs[2]=PAIR_2;
		backgroundPairs[2]=PAIR_7;
		
		foregroundPairs[3]=PAIR_3;
		backgroundPairs[3]=PAIR_7;
		
		foregroundPairs[4]=PAIR_4;
		backgroundPairs[4]=PAIR_7;
		
		foregroundPairs[5]=PAIR_5;
		backgroundPairs[5]=PAIR_7;
		
		foregroundPairs[6]=PAIR_6;
		backgroundPairs[6]=PAIR_7;
		
		foregroundPairs[7]=PAIR_7;
		backgroundPairs[7]=PAIR_3;
		
		//Format: HLS (H:0-360, L:0-100, S:0-100)
/*pair 0 */copyPalette.setColor(PAIR_0,0,100,100);
/*pair 1 */copyPalette.setColor(PAIR_1,120,50,100);
/*pair 2 */copyPalette.setColor(PAIR_2,240,50,100);
/*pair 3 */copyPalette.setColor(PAIR_3,180,50,100);
/*pair 4 */copyPalette.setColor(PAIR_4,000,50,100);
/*pair 5 */copyPalette.setColor(PAIR_5,60,50,100);
/*pair 6 */copyPalette.setColor(PAIR_6,300,50,100);
/*pair 7 */copyPalette.setColor(PAIR_7,0,0,0);	
/*pair 8 */copyPalette.setColor(PAIR_8,0,75,0);
/*pair 9 */copyPalette.setColor(PAIR_8+PAIR_1,120,50,50);
/*pair 10*/copyPalette.setColor(PAIR_8+PAIR_2,240,50,50);
/*pair 11*/copyPalette.setColor(PAIR_8+PAIR_3,180,30,50);
/*pair 12*/copyPalette.setColor(PAIR_8+PAIR_4,000,50,50);
/*pair 13*/copyPalette.setColor(PAIR_8+PAIR_5,50,50,50);
/*pair 14*/copyPalette.setColor(PAIR_8+PAIR_6,300,30,50);
/*pair 15*/copyPalette.setColor(PAIR_8+PAIR_7,0,50,0);

	}

	/**
	 * hasStoredMap reports false, so this call always rewrites the default table and palette.
	 */
	public void loadColourMap()
	{
		if(!verifyAll(COLOUR_MAP_KEY) || !hasStoredMap()) 
			{ flush();}
	}		
	
	public void flush()
	{
		copyFrom(this);
	}
	
	public void update()
	{
		loadColourMap();
	}
	
	public void setRgbMode(boolean rgbMode)
	{
		this.rgbMode=rgbMode;
	}
	
	public boolean isRgbMode()
	{
		return rgbMode;
	}
	
	/**
	 * 
	 * @param _r - 1st value in range 0 to 100
	 * @param _g - 2nd value in range 0 to 100
	 * @param _b - 3rd value in range 0 to 100
	 * @return colour pair for rgb percent color.
	 */
	public int pairFromHls(int _r,int _g,int _b)
	{
		// A component counts as strong when it is at least 25 and at least half the largest
		// component. The largest one is therefore strong exactly when it reaches 25.
		int _highest=-1;
		if(_r >= _g && _r >= _b) _highest= (_r) / 2;
		else if(_g >= _r && _g >= _b) _highest= (_g) / 2;  
		else _highest= (_b) / 2;
		ColorPalette.encodeArgb(_r, _g, _b,1);
		int _hue= ColorPalette.encodeArgb(_r, _g, _b,2);		
		int _lum= ColorPalette.encodeArgb(_r, _g, _b,3);
		int _h100=_hue*100/360;
		
		// The strong components choose the hue: red only, red with blue, blue only, green with
		// blue, green only, or red with green. Luminance above 50 then selects the entry from 1 to
		// 7, and otherwise the entry from 9 to 15. For example, (80,30,10) gives half-max 40, so
		// only red is strong and the result is pair 1 or 9. All strong picks 0 or 8 by hue, and
		// none strong (every value below 25) picks 7 or 15.
		int _retVal=-1;
		if(_r >= 25 && _r >= _highest					
					&& (_g < 25 || _g < _highest)
					&& (_b < 25 || _b < _highest))
				
					//RED -> Red
					if( _lum> 50 )
							{ _retVal= PAIR_1;}
						else
							{_retVal= PAIR_8+PAIR_1;} 
					
					           
					else if(_r >= 25 && _r >= _highest
							&& (_g < 25 || _g < _highest)
							&& (_b >= 25 && _b >= _highest))
						//PURPLE -> Magenta
						if( _lum> 50 )
								{_retVal= PAIR_5;}
							else
								{_retVal= PAIR_8+PAIR_5;} 
						 
					else if((_r < 25 || _r < _highest)
							&& (_g < 25 || _g < _highest)
							&& _b >= 25 && _b >= _highest)
							if( _lum> 50 )
								{ _retVal= PAIR_4;}
							else
								{_retVal= PAIR_8+PAIR_4;} 
					else  if((_r < 25 || _r < _highest)
							&& _g >= 25 && _g >= _highest
							&& _b >= 25 && _b >= _highest)
							if( _lum> 50 )
								{ _retVal= PAIR_6;}
							else
								{_retVal= PAIR_8+PAIR_6;} 
					else if((_r < 25 || _r < _highest)
							&& _g >= 25 && _g >= _highest
							&& (_b < 25 || _b < _highest))
							
							if( _lum> 50 )
								{ _retVal= PAIR_2;}
							else
								{_retVal= PAIR_8+PAIR_2;} 
					else if(_r >= 25 && _r >= _highest
							&& _g >= 25 && _g >= _highest
							&& (_b < 25 || _b < _highest))		
							//YELLOW -> yellow
							if( _lum> 50 )
								{ _retVal= PAIR_3;}
							else
								{_retVal= PAIR_8+PAIR_3;} 
					else if(_r >= 25 && _r >= _highest
							&& _g >= 25 && _g >= _highest
							&& _b >= 25 && _b >= _highest)		
								if(_h100>75)
									{_retVal=PAIR_0;}
									else
									{_retVal=PAIR_8;}
					else if(_h100 < 25)
									{_retVal=PAIR_7;}
									else
									{_retVal=PAIR_7+PAIR_8;}
								
		return _retVal;	
	}
	
	public void setPairColour(int _pair,int _frCol1,int _frCol2,int _frCol3,int _bkCol1,int _bkCol2,int _bkCol3)
	{
		// Clamps out-of-range pairs; for example, -3 becomes 0 and 12 becomes 7.
		_pair=_pair<PAIR_0?PAIR_0:_pair;
		_pair=_pair>=PAIR_COUNT?PAIR_COUNT-1:_pair;
		
		terminal.getSerialLink().setSoftKey(_pair, _frCol1, _frCol2, _frCol3, _bkCol1, _bkCol2, _bkCol3);
		if(rgbMode)
		{ 
			this.foregroundPairs[_pair]=this.pairFromHls(_frCol1,_frCol2,_frCol3);
			this.backgroundPairs[_pair]=this.pairFromHls(_bkCol1,_bkCol2,_bkCol3);
		}
		else
		{
			this.foregroundPairs[_pair]=this.pairForLevels(_frCol1,_frCol2,_frCol3);
			this.backgroundPairs[_pair]=this.pairForLevels(_bkCol1,_bkCol2,_bkCol3);
		}
		
		// Repaints after both arrays are updated, so the screen shows the new mapping.
		terminal.refreshScreen(false);
		
	}
	
	/**
	 * The red value picks the band, trying thresholds from highest to lowest, and green above 50
	 * picks the first entry of each band over its plus-8 entry. For example, (80,60,30) gives
	 * PAIR_5. Every band needs green and blue of at least 25, so the final branch is reached only
	 * when one of them is lower. Blue alone then decides: (50,10,60) gives PAIR_8.
	 */
	public int pairForLevels(int _r,int _g,int _b)
	{ int _retVal=-1;
					//RGB LEVELS
		if(_r>=92 && _g> 50 && _b>= 25)
				{ _retVal= PAIR_1;}
			else if(_r>=92 && _g>= 25 && _b>= 25)
				{_retVal= PAIR_8+PAIR_1;} 
			else if(_r>=75 && _g> 50 && _b>= 25)
				{ _retVal= PAIR_5;}
			else if(_r>=75 && _g>= 25 && _b>= 25)
				{_retVal= PAIR_8+PAIR_5;} 
			else if(_r>=59 && _g> 50 && _b>= 25)
				{ _retVal= PAIR_4;}
			else if(_r>=59 && _g>= 25 && _b>= 25)
				{_retVal= PAIR_8+PAIR_4;} 
			else if(_r>=42 && _g> 50 && _b>= 25)
				{ _retVal= PAIR_6;}
			else if(_r>=42 && _g>= 25 && _b>= 25)
				{_retVal= PAIR_8+PAIR_6;} 
			else if(_r>=25 && _g> 50 && _b>= 25)
				{ _retVal= PAIR_2;}
			else if(_r>=25 && _g>= 25 && _b>= 25)
				{_retVal= PAIR_8+PAIR_2;} 
			else if(_r>=9 && _g> 50 && _b>= 25)
				{_retVal= PAIR_3;}
				else if(_r>=9 && _g>= 25 && _b>= 25)
					{_retVal= PAIR_8+PAIR_3;} 
			else if(_r<=8 && _g> 50 && _b>= 25)
					{_retVal= PAIR_1;}
					else if(_r<=8 && _g>= 25 && _b>= 25)
						{_retVal= PAIR_8+PAIR_1;} 	
			else
				  if(_b< 25 )				
					{_retVal= PAIR_7;}
					  else if(_b<=50)
						{_retVal= PAIR_7+PAIR_8;}
					  else if(_b<=75)
						  {_retVal= PAIR_8;}
					  else
						{_retVal= PAIR_0;}	  
						  
		return _retVal;	
		
	}
	
	/**
	 * Unlike setPairColour, this does no clamping: pair must be 0 to 7, or the array access
	 * throws.
	 */
	public void setForegroundPair(int value,int pair)
	{	
		this.foregroundPairs[pair]=value;
	} 
	public int getForegroundPair(int pair)
	{		
		return foregroundPairs[pair];
	}	
	
	public void setBackgroundPair(int value,int pair)
	{	
		this.backgroundPairs[pair]=value;
	} 
	public int getBackgroundPair(int pair)
	{		
		return this.backgroundPairs[pair];
	}	
	
	public void setActivePair(int _pair)
	{
		
			HpEmulator screen=terminal.getScreen();
			_pair=_pair<PAIR_0?PAIR_0:_pair;
			_pair=_pair>=PAIR_COUNT?PAIR_COUNT-1:_pair;	  	 		
			activeIndex=_pair;
   			// Recolouring happens only outside soft-key type 3 and on an unprotected screen;
   			// otherwise the pair is only recorded.
   			if(terminal.getSoftKeys().getType()!=3 &&
   					! screen.isProtected()	)
   			{
	   				int bottomRow=screen.getCursorRow(true);
	   				int currentCol=screen.getCursorColumn();	   					
	   				int colMax=terminal.getColumns()-1;
	   				
   				    DisplayLine line=terminal.getLineStore().getLine(bottomRow);
	   				int rowIndex=terminal.getLineStore().toRegionIndex(bottomRow);
	   				
	   				DisplayCell _cell=line.getCell(currentCol);
	   				// Flags the starting cell so that a later call starting further left stops its
	   				// run here.
	   				_cell.addAttributes(0x20000000);
	   				
	   				// colour cells up to the line end or the next cell flagged 0x20000000
	   				do
	   				{
	   					terminal.clearCell(rowIndex,currentCol);
	   					_cell.setForeground(_pair);
	   					if(++currentCol > colMax)
	   						break;
	   					_cell=line.getCell(currentCol);
	   				}
	   				while((_cell.getAttributes() & 0x20000000)==0);
	        			
	       		  screen.markRowsAboveCursor();
	       		  screen.clearBackwardHere();
   			}
   			else
   				screen.noOp();
	}
	public int getActivePair()
	{
		return activeIndex;
	}
	
	private boolean hasStoredMap()
	{
		boolean _retVal=false;
 
		// No stored map is checked; the result is always false.
		return _retVal;
	}
	
	
}
