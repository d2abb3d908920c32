/*
 * Holds per-cell display state and 34 integer attribute slots, and turns a packed attribute word
 * into a final foreground or background color. Bits 24 to 27 of the attribute select a field type.
 * Each nonzero type maps to a foreground slot (2 to 16) and a background slot 17 higher (19 to
 * 33), and these replace the caller's default colors when either has BIT15 set. resolveColors then
 * applies bold toggles, foreground/background swaps and a forced-background bit. hasFlag25 and
 * hasReverseFlag test whether both slots of a type enable the matching attribute bit. Slots must
 * be filled through the setters before resolving, and setSelectedPage also forwards the page to
 * the application's emulation.
 */
package ralbetro.TeemWorld.Display;

import ralbetro.TeemWorld.TeemWorldApp;

/**
 * This class holds the field attribute color slots and the current colors of
 * a screen cell, and resolves the final foreground and background colors for
 * any character position passed to this class.
 */
public class CellAttributes
{
    /** Field slot bit */
    public static final int BIT27 = 0x08000000;

    /** Field slot bit */
    public static final int BIT26 = 0x04000000;

    /** Field slot bit */
    public static final int BIT25 = 0x02000000;

    /** Field slot bit */
    public static final int BIT24 = 0x01000000;

    /** Field slot bit */
    public static final int BIT23 = 0x00800000;

    /** Field slot bit */
    public static final int BIT22 = 0x00400000;

    /** Field slot bit */
    public static final int BIT21 = 0x00200000;

    /** Field slot bit */
    public static final int BIT20 = 0x00100000;

    /** Field slot bit */
    public static final int BIT19 = 0x00080000;

    /** Field slot bit */
    public static final int BIT18 = 0x00040000;

    /** Field slot bit */
    public static final int BIT17 = 0x00020000;

    /** Field slot bit */
    public static final int BIT16 = 0x00010000;
    
    /** Field slot bit */
    public static final int BIT15 = 0x00008000;
    
    /** Field slot bit */
    public static final int BIT14 = 0x00004000;
    
    /** Field slot bit */
    public static final int BIT13 = 0x00002000;

    /** Field slot bit */
    public static final int BIT13_ALT = 0x00002000;
    
    /** Field slot bit */
    public static final int BIT12 = 0x00001000;

    /** Field slot bit */
    public static final int BIT12_ALT = 0x00001000;
    
    /** Field slot bit */
    public static final int BIT11 = 0x00000800;

  /** Value for none */
  public static final int NONE           = 0x00000000; 

  /** Default foreground color */
  public static final int DEFAULT_COLOR  = 0x00000007;

  /** Intensity bit of a color */
  public static final int BOLD           = 0x00000008;

  /** Value for white color */
  public static final int WHITE          = 0x0000000f; 

  /** Value for white color, alteranate value */
  public static final int WHITE_ALT      = 0x0000000f; 

    /**
     * Read only by resolveColors, for field types that include BIT27 and only when the background
     * is requested: the background's BOLD bit is then toggled if that type's foreground slot also
     * has BIT27.
     */
    private boolean reverseVideo = false;
    /**
     * Stored and reported through isUnderlineEnabled; no color resolution in this class reads it.
     */
    private boolean underlineEnabled = false;

  // character data
    public char character = ' ';
    public int row = 0;
    public int column = 0;

    // current cell foreground and background colors
    public int foreground = 7;
    /**
     * These current colors are kept for callers; resolveColors takes its default colors as
     * arguments, so changing these fields does not change what it returns.
     */
    public int background = NONE;   

  // current fill mode
    public int fillMode = 0;

  // field attribute color slots
    private int attrSlot0;
    /**
     * Any nonzero value toggles the BOLD bit of every resolved foreground, whatever the field
     * type, including an attribute with no field type at all.
     */
    private int attrSlot1;
    /**
     * Slots 2 to 16 are the foreground slots of the fifteen nonzero field types; the low four bits
     * hold a color, BIT15 makes the pair's colors take effect, and BIT24, BIT26, BIT25 and BIT27
     * decide whether the attribute's own bits of that name are honored.
     */
    private int attrSlot2;
    private int attrSlot3;
    private int attrSlot4;
    private int attrSlot5;
    private int attrSlot6;
    private int attrSlot7;
    private int attrSlot8;
    private int attrSlot9; 
    private int attrSlot10;
    private int attrSlot11;
    private int attrSlot12;
    private int attrSlot13;
    private int attrSlot14;
    private int attrSlot15;
    private int attrSlot16;
    /**
     * Slot 17 is not read by resolveColors or by the flag checks; it is only stored and returned.
     */
    private int attrSlot17;
    /**
     * Any nonzero value toggles the BOLD bit of every resolved background color.
     */
    private int attrSlot18;
    /**
     * Slots 19 to 33 are the background slots, each paired with the foreground slot numbered 17
     * lower; their low four bits give the background when the pair is active, and their BIT25 and
     * BIT27 are tested by hasFlag25 and hasReverseFlag.
     */
    private int attrSlot19;
    private int attrSlot20;
    private int attrSlot21; 
    private int attrSlot22;
    private int attrSlot23;
    private int attrSlot24;
    private int attrSlot25; 
    private int attrSlot26;
    private int attrSlot27;
    private int attrSlot28;
    private int attrSlot29;
    private int attrSlot30;
    private int attrSlot31;
    private int attrSlot32;
    private int attrSlot33;

    /**
     * Change this through setSelectedPage, which also notifies the emulation; writing the field
     * directly skips that notification.
     */
    public int selectedPage = 0;

    /**
     * Used only by setSelectedPage to reach the emulation.
     */
    private TeemWorldApp app; 

    /**
     * All slots start at zero, so until they are set no field type replaces the caller's colors,
     * and the missing BIT24 and BIT26 slot flags also keep those attribute bits from bolding or
     * swapping.
     */
    public CellAttributes(TeemWorldApp a)
    {
        // get reference to main terminal application object
        app   = a;
    
    }

  public int getAttrSlot7()
  {
     return attrSlot7;
  }

  public int getAttrSlot8()
  {
     return attrSlot8;
  }

  public int getAttrSlot9()
  {
     return attrSlot9;
  }

  public int getAttrSlot10()
  {
     return attrSlot10;
  }

  public int getAttrSlot11()
  {
     return attrSlot11;
  }

  public int getAttrSlot12()
  {
     return attrSlot12;
  }

  public int getAttrSlot13()
  {
     return attrSlot13;
  }

  public int getAttrSlot14()
  {
     return attrSlot14;
  }

  public int getAttrSlot15()
  {
     return attrSlot15;
  }

  public int getAttrSlot16()
  {
     return attrSlot16;
  }

  /**
   * Return the attribute associated with the selected row and column
   * (always 0).
   *
   * @param   row     row of attribute desired
   * @param   column  column of attribute desired
   */
  public int attrAt(int row, int column)
  {
    // Both arguments are ignored and the result is NONE, which matches no case in resolveColors,
    // so only the slot 1 and slot 18 bold toggles would apply to it.
    return 0;
  }

  /**
   * Slot 0 is stored and returned but is not consulted by resolveColors or by the flag checks.
   */
  public void setAttrSlot0(int i)
  {
     attrSlot0 = i;
  }

  /** Set the current foreground color */
  public void setForeground(int i)
  {
     foreground = i;
  }

  /** Set the current background color */
  public void setBackground(int i)
  {
     background = i;
  }

  /** Set the current fill mode  */
  public void setFillMode(int i)
  {
     fillMode = i;
  }

  /** Return the current forground color */
  public int getForeground()
  {
      return foreground;
  }

  /** Return the current background color */
  public int getBackground()
  {
     return background;
  }

  /** Return the current fill mode */
  public int getFillMode()
  {
     return fillMode;
  }


  public void setAttrSlot1(int i)
  {
     attrSlot1 = i;
  }

  public void setAttrSlot2(int i)
  {
     attrSlot2 = i;
  }

  public void setAttrSlot3(int i)
  {
     attrSlot3 = i;
  }

  public void setAttrSlot4(int i)
  {
     attrSlot4 = i;
  }

  public void setAttrSlot5(int i)
  {
     attrSlot5 = i;
  }

  public void setAttrSlot6(int i)
  {
     attrSlot6 = i;
  }

  public void setAttrSlot7(int i)
  {
     attrSlot7 = i;
  }

  public void setAttrSlot8(int i)
  {
     attrSlot8 = i;
  }

  public void setAttrSlot9(int i)
  {
     attrSlot9 = i;
  }

  public void setAttrSlot10(int i)
  {
     attrSlot10 = i;
  }

  public void setAttrSlot11(int i)
  {
     attrSlot11 = i;
  }

  public void setAttrSlot12(int i)
  {
     attrSlot12 = i;
  }

  public void setAttrSlot13(int i)
  {
     attrSlot13 = i;
  }

  public void setAttrSlot14(int i)
  {
     attrSlot14 = i;}

  public void setAttrSlot15(int i)
  {
     attrSlot15 = i;}

  public void setAttrSlot16(int i)
  {
     attrSlot16 = i;
  }

  public void setAttrSlot17(int i)
  {
    attrSlot17 = i;
  }

  public void setAttrSlot18(int i)
  {
  attrSlot18 = i;
  }

  public void setAttrSlot19(int i)
  {
  attrSlot19 = i;
  } 

  public void setAttrSlot20(int i)
  {
  attrSlot20 = i;
  } 

  public void setAttrSlot21(int i)
  { 
  attrSlot21 = i;
  } 

  public void setAttrSlot22(int i)
  {
       attrSlot22 =  i;
  }

  public void setAttrSlot23(int i)
  {
    attrSlot23 = i;
  } 

  public void setAttrSlot24(int i)
  {
  attrSlot24 = i;
  } 

  public void setAttrSlot25(int i)
  {
  attrSlot25 = i;
  } 


  public void setAttrSlot26(int i)
  {
  attrSlot26 = i;      
  } 

  public void setAttrSlot27(int i)
  { 
  attrSlot27 = i;
  } 

  public void setAttrSlot28(int i)
  {
  attrSlot28 = i;
  } 

  public void setAttrSlot29(int i)
  {
  attrSlot29 = i;
  } 

  public void setAttrSlot30(int i)
  {
  attrSlot30 = i;
  } 

  public void setAttrSlot31(int i)
  {
    attrSlot31 = i;
  } 


  public void setAttrSlot32(int i)
  {
       attrSlot32 =  i;
  }

  public void setAttrSlot33(int i)
  {
    attrSlot33 = i;
  } 

  public void setSelectedPage(int s)
  {
	// The field is stored before the emulation is told, so if getEmulation() returns null the call
	// throws a NullPointerException with selectedPage already changed.
	selectedPage = s;

	// tell the emulation which page is selected
	app.getEmulation().selectPage(s); 

  } 

  /**
   * Turn reverse video on or off
   *
   * @param   b       new reverse video state
   */
  public void setReverseVideo(boolean b)
  {
    reverseVideo = b;
  }
  /**
   * Turn underline on or off
   *
   * @param   b       new underline state
   */
  public void setUnderlineEnabled(boolean b)
  {
    underlineEnabled = b;  
  }

  public int getAttrSlot0()
  {
     return attrSlot0;
  }

  public int getAttrSlot1()
  {
     return attrSlot1;
  }

  public int getAttrSlot2()
  {
     return attrSlot2;
  }

  public int getAttrSlot3()
  {
     return attrSlot3;
  }

  public int getAttrSlot4()
  {
     return attrSlot4;
  }

  public int getAttrSlot5()
  {
     return attrSlot5;
  }

  public int getAttrSlot6()
  {
     return attrSlot6;
  }

  public int getAttrSlot17()
  {
     return attrSlot17;
  }

  public int getAttrSlot18()
  {
     return attrSlot18;
  }

  public int getAttrSlot19()
  {
     return attrSlot19;
  }

  public int getAttrSlot20()
  {
     return attrSlot20;
  }

  public int getAttrSlot21()
  {
     return attrSlot21;                      
  }

  public int getAttrSlot22()
  {
     return attrSlot22;
  }

  public int getAttrSlot23()
  {
     return attrSlot23;
  }

  public int getAttrSlot24()
  {
     return attrSlot24;
  }

  public int getAttrSlot25()
  {
     return attrSlot25;
  }

  public int getAttrSlot26()
  {
     return attrSlot26;
  }

  public int getAttrSlot27()
  {
     return attrSlot27;
  }

  public int getAttrSlot28()
  {
     return attrSlot28;
  }

  public int getAttrSlot29()
  {
     return attrSlot29;
  }

  public int getAttrSlot30()
  {
     return attrSlot30;
  }

  public int getAttrSlot31()
  {
     return attrSlot31;
  }

  public int getAttrSlot32()
  {
     return attrSlot32;
  }

  public int getAttrSlot33()
  {
     return attrSlot33;

  }
 /**
   * Return the current page index associated with this cell.
   *
   */
  public int getSelectedPage()
  {
    return selectedPage;
  }
    
  /**
   * Return the current state of reverse video for this cell.
   *
   */
  public boolean isReverseVideo()
  {
    return reverseVideo;
  }
  /**
   * Return the current state of underline for this cell.
   *
   */
  public boolean isUnderlineEnabled()
  {
    return underlineEnabled;
  }

    /**
     * Return the resolved foreground or background color for this cell position.
     * The color slots of the field type selected by the attribute may override
     * the given colors.
     *
     * @param   c       character we are resolving color for
     * @param   a       attribute word
     * @param   af      default foreground color
     * @param   ab      default background color
     * @param   fG      return forground (true) or background color
     * @return  color to use when display character <b>c</b> with attribute <b>a</b>
     */
public int resolveColors(char c, int a, int af, int ab, boolean fG)

    {
        // Working copies of the default colors; below they may be replaced by slot colors,
        // bold-toggled and swapped, while a itself is edited to drop bits the field type does not
        // allow.
        int af2 = af, ab2 = ab;

        // the field type selects the pair of color slots to use
        switch (a & BIT27 + BIT26 + BIT25 + BIT24)
            {
              // Field type BIT24 alone uses slots 2 and 19. If either slot has BIT15, both colors
              // come from the slots' low four bits; then, if slot 2 lacks BIT24, that bit is
              // cleared from a so the later BIT24 bold toggle is skipped.
              case NONE + NONE + NONE + BIT24:
				if(    (attrSlot2 & BIT15) != 0
					|| (attrSlot19 & BIT15) != 0)
				{
					af2 = attrSlot2 & WHITE; 
					ab2 = attrSlot19 & WHITE;
				}
				if((attrSlot2 & BIT24) == 0)
					a &= ~BIT24;
				break;

              case NONE + NONE + BIT25 + NONE:
				if(    (attrSlot3 & BIT15) != 0
					|| (attrSlot20 & BIT15) != 0)
				{
					af2 = attrSlot3 & WHITE; 
					ab2 = attrSlot20 & WHITE;
				}
				break;

              // Example: a = BIT25|BIT24, slot 4 = BIT15|2, slot 21 = 1, slots 1 and 18 zero, fG
              // true gives af2 = 2 and ab2 = 1; slot 4 lacks BIT24, so the bit is cleared and 2 is
              // returned. If slot 4 also had BIT24, the result would be 2 ^ 8 = 10.
              case NONE + NONE + BIT25 + BIT24:
				if(    (attrSlot4 & BIT15) != 0
					|| (attrSlot21 & BIT15) != 0)
				{
					af2 = attrSlot4 & WHITE; 
					ab2 = attrSlot21 & WHITE;
				}
				if((attrSlot4 & BIT24) == 0)
					a &= ~BIT24;
				break;

              // For types with BIT26, a foreground slot without BIT26 clears that bit from a,
              // which prevents the foreground/background swap further down.
              case NONE + BIT26 + NONE + NONE:
				if(    (attrSlot9 & BIT15) != 0
					|| (attrSlot26 & BIT15) != 0)
				{
					af2 = attrSlot9 & WHITE; 
					ab2 = attrSlot26 & WHITE;
				}
				if((attrSlot9 & BIT26) == 0)
					a &= ~BIT26;
				break;

              case NONE + BIT26 + NONE + BIT24:
				if(    (attrSlot10 & BIT15) != 0
					|| (attrSlot27 & BIT15) != 0)
				{
					af2 = attrSlot10 & WHITE; 
					ab2 = attrSlot27 & WHITE;
				}
				if((attrSlot10 & BIT26) == 0)
					a &= ~BIT26;
				if((attrSlot10 & BIT24) == 0)
					a &= ~BIT24;
				break;

              case NONE + BIT26 + BIT25 + NONE:
				if(    (attrSlot11 & BIT15) != 0
					|| (attrSlot28 & BIT15) != 0)
				{
					af2 = attrSlot11 & WHITE; 
					ab2 = attrSlot28 & WHITE;
				}
				if((attrSlot11 & BIT26) == 0)
					a &= ~BIT26;
				break;

              case NONE + BIT26 + BIT25 + BIT24:
				if(    (attrSlot12 & BIT15) != 0
					|| (attrSlot29 & BIT15) != 0)
				{
					af2 = attrSlot12 & WHITE; 
					ab2 = attrSlot29 & WHITE;
				}
				if((attrSlot12 & BIT26) == 0)
					a &= ~BIT26;
				if((attrSlot12 & BIT24) == 0)
					a &= ~BIT24;
				break;

              // BIT27 is never cleared from a. Instead, with reverse video on and BIT27 in the
              // foreground slot, a background request has its BOLD bit toggled, so a background of
              // 1 becomes 9.
              case BIT27 + NONE + NONE + NONE:
				if(    (attrSlot5 & BIT15) != 0
					|| (attrSlot22 & BIT15) != 0)
				{
					af2 = attrSlot5 & WHITE; 
					ab2 = attrSlot22 & WHITE;
				}
				if(reverseVideo && (attrSlot5 & BIT27) != 0 && !fG)
					ab2 ^= BOLD;
				break;

              case BIT27 + NONE + NONE + BIT24:
				if(    (attrSlot6 & BIT15) != 0
					|| (attrSlot23 & BIT15) != 0)
				{
					af2 = attrSlot6 & WHITE; 
					ab2 = attrSlot23 & WHITE;
				}
				if((attrSlot6 & BIT24) == 0)
					a &= ~BIT24;
				if(reverseVideo && (attrSlot6 & BIT27) != 0 && !fG)
					ab2 ^= BOLD;
				break;

              case BIT27 + NONE + BIT25 + NONE:
				if(    (attrSlot7 & BIT15) != 0
					|| (attrSlot24 & BIT15) != 0)
				{
					af2 = attrSlot7 & WHITE; 
					ab2 = attrSlot24 & WHITE;
				}
				if(reverseVideo && (attrSlot7 & BIT27) != 0 && !fG)
					ab2 ^= BOLD;
				break;

              case BIT27 + NONE + BIT25 + BIT24:
				if(    (attrSlot8 & BIT15) != 0
					|| (attrSlot25 & BIT15) != 0)
				{
					af2 = attrSlot8 & WHITE; 
					ab2 = attrSlot25 & WHITE;
				}
				if((attrSlot8 & BIT24) == 0)
					a &= ~BIT24;
				if(reverseVideo && (attrSlot8 & BIT27) != 0 && !fG)
					ab2 ^= BOLD;
				break;

              case BIT27 + BIT26 + NONE + NONE:
				if(    (attrSlot13 & BIT15) != 0
					|| (attrSlot30 & BIT15) != 0)
				{
					af2 = attrSlot13 & WHITE; 
					ab2 = attrSlot30 & WHITE;
				}
				if((attrSlot13 & BIT26) == 0)
					a &= ~BIT26;
				if(reverseVideo && (attrSlot13 & BIT27) != 0 && !fG)
					ab2 ^= BOLD;
				break;

              case BIT27 + BIT26 + NONE + BIT24:
				if(    (attrSlot14 & BIT15) != 0
					|| (attrSlot31 & BIT15) != 0)
				{
					af2 = attrSlot14 & WHITE; 
					ab2 = attrSlot31 & WHITE;
				}
				if((attrSlot14 & BIT26) == 0)
					a &= ~BIT26;
				if(reverseVideo && (attrSlot14 & BIT27) != 0 && !fG)
					ab2 ^= BOLD;
				if((attrSlot14 & BIT24) == 0)
					a &= ~BIT24;
				break;

              case BIT27 + BIT26 + BIT25 + NONE:
				if(    (attrSlot15 & BIT15) != 0
					|| (attrSlot32 & BIT15) != 0)
				{
					af2 = attrSlot15 & WHITE; 
					ab2 = attrSlot32 & WHITE;
				}
				if((attrSlot15 & BIT26) == 0)
					a &= ~BIT26;
				if(reverseVideo && (attrSlot15 & BIT27) != 0 && !fG)
					ab2 ^= BOLD;
				break;

              case BIT27 + BIT26 + BIT25 + BIT24:
				if(    (attrSlot16 & BIT15) != 0
					|| (attrSlot33 & BIT15) != 0)
				{
					af2 = attrSlot16 & WHITE; 
					ab2 = attrSlot33 & WHITE;
				}
				if((attrSlot16 & BIT26) == 0)
					a &= ~BIT26;
				if((attrSlot16 & BIT24) == 0)
					a &= ~BIT24;
				if(reverseVideo && (attrSlot16 & BIT27) != 0 && !fG)
					ab2 ^= BOLD;
				break;
            }

        // The global toggles run after the field-type colors, so they act on slot colors too; XOR
        // with BOLD (0x08) turns 2 into 10 and 10 back into 2.
        if(attrSlot1 != NONE)      af2 ^= BOLD;

        if(attrSlot18 !=  NONE)	   ab2 ^= BOLD;

        // BIT24 reaches this point only when its field type's foreground slot carries BIT24; if
        // slot 1 is also nonzero, the two toggles cancel.
        if((a & BIT24) !=  NONE)   af2 ^= BOLD;

        // swap foreground and background
                if((a & BIT26) != NONE)
                {           	
                // The swap follows the bold toggles, so a bolded foreground ends up as the
                // background color.
                int temp = af2;
	
                af2 = ab2; ab2= temp;
                }

				// BIT16 swaps a second time, so with both BIT26 and BIT16 set the colors return to
				// their original sides.
				if((a & BIT16) != NONE) 	   
				{
	               int temp = af2;
	
	               af2 = ab2; ab2 = temp;
				}
       
        // always use the background color
        if((a & BIT23) != NONE)
        {
              // This return comes before fG is checked, so with BIT23 set both foreground and
              // background requests receive the background as it stands after the swaps.
              return ab2;
        }

        af2 = (fG ? af2:ab2);

        return af2;
 
     }

    /**
     * Check whether BIT25 of the attribute is enabled by both color slots of
     * its field type.
     *
     * @param   a       attribute word
     */
  public boolean hasFlag25(int a)
  {
    // Only field types containing BIT25 can reach the switch, and all eight are listed; each needs
    // BIT25 in both its foreground slot and the background slot 17 higher, for example slots 3 and
    // 20 for BIT25 alone. Unlike resolveColors, BIT15 is not consulted here.
    if((a & BIT25) != 0)
        {
                switch(a & BIT27 + BIT26 + BIT25 + BIT24)
                    {
                       case NONE + NONE + BIT25 + NONE:
                                if((attrSlot3 & BIT25) != 0 && (attrSlot20 & BIT25) != 0)
                                    return true;
                                break;
                       case NONE + NONE + BIT25 + BIT24:
                                if((attrSlot4 & BIT25) != 0 && (attrSlot21 & BIT25) != 0)
                                    return true;
                                break;
                       case NONE + BIT26 + BIT25 + NONE:
                                if((attrSlot11 & BIT25) != 0 && (attrSlot28 & BIT25) != 0)
                                    return true;
                                break;
                       case NONE + BIT26 + BIT25 + BIT24:
                                if((attrSlot12 & BIT25) != 0 && (attrSlot29 & BIT25) != 0)
                                    return true;
                                break;
                       case BIT27 + NONE + BIT25 + NONE:
                                if((attrSlot7 & BIT25) != 0 && (attrSlot24 & BIT25) != 0)
                                    return true;
                                break;
                       case BIT27 + NONE + BIT25 + BIT24:
                                if((attrSlot8 & BIT25) != 0 && (attrSlot25 & BIT25) != 0)
                                    return true;
                                break;
                       case BIT27 + BIT26 + BIT25 + NONE:
                                if((attrSlot15 & BIT25) != 0 && (attrSlot32 & BIT25) != 0)
                                    return true;
                                break;
                       case BIT27 + BIT26 + BIT25 + BIT24:
                                if((attrSlot16 & BIT25) != 0 && (attrSlot33 & BIT25) != 0)
                                    return true;
                                break;
                }
     }
     return false;
  }

    /**
     * Check whether BIT27 of the attribute is enabled by both color slots of
     * its field type.
     *
     * @param   a       attribute word
     */
  public boolean hasReverseFlag(int a)
  {
    // Same rule as hasFlag25 applied to BIT27: the eight types with BIT27 use slots 5 to 8 and 13
    // to 16 with partners 22 to 25 and 30 to 33, and both slots must carry BIT27. This is stricter
    // than the reverse-video toggle in resolveColors, which checks only the foreground slot.
    if((a & BIT27) != 0)
        {
                switch(a & BIT27 + BIT26 + BIT25 + BIT24)
                    {
                       case BIT27 + NONE + NONE + NONE:
                                if((attrSlot5 & BIT27) != 0 && (attrSlot22 & BIT27) != 0)
                                    return true;
                                break;
                       case BIT27 + NONE + NONE + BIT24:
                                if((attrSlot6 & BIT27) != 0 && (attrSlot23 & BIT27) != 0)
                                    return true;
                                break;
                       case BIT27 + NONE + BIT25 + NONE:
                                if((attrSlot7 & BIT27) != 0 && (attrSlot24 & BIT27) != 0)
                                    return true;
                                break;
                       case BIT27 + NONE + BIT25 + BIT24:
                                if((attrSlot8 & BIT27) != 0 && (attrSlot25 & BIT27) != 0)
                                    return true;
                                break;
                       case BIT27 + BIT26 + NONE + NONE:
                                if((attrSlot13 & BIT27) != 0 && (attrSlot30 & BIT27) != 0)
                                    return true;
                                break;
                       case BIT27 + BIT26 + NONE + BIT24:
                                if((attrSlot14 & BIT27) != 0 && (attrSlot31 & BIT27) != 0)
                                    return true;
                                break;
                       case BIT27 + BIT26 + BIT25 + NONE:
                                if((attrSlot15 & BIT27) != 0 && (attrSlot32 & BIT27) != 0)
                                    return true;
                                break;
                       case BIT27 + BIT26 + BIT25 + BIT24:
                                if((attrSlot16 & BIT27) != 0 && (attrSlot33 & BIT27) != 0)
                                    return true;
                                break;
                }
     }

    return false;
  }

  /**
   * No work is done; the class holds no derived values that would need rebuilding.
   */
  public void refresh()
    {

    }

    public void clearCache()
    {

    }

    /**
     * Reports true whatever the fields hold, since no state is checked.
     */
    public boolean isValid()
    {
        return true;
    }

    /**
     * No field is reset; slots, colors and flags keep their current values.
     */
    public void reset()
    {

    }

}
