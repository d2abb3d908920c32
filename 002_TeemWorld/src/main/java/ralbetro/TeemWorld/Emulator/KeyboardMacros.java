package ralbetro.TeemWorld.Emulator;

import ralbetro.TeemWorld.TeemWorldApp;

/**
 * Stores macros in 2056 numbered slots. An empty slot holds null.
 */
public class KeyboardMacros
{
	public static final int MODIFIER_0 = 0 ;
	public static final int MODIFIER_1 = 1 ;
	public static final int CONTROL = 2 ;
	public static final int MODIFIER_4 = 4 ;
	public static final int MODIFIER_8 = 8 ;
	public static final int MODIFIER_257 = 257 ;

	private TeemWorldApp app ;
	private String macroFile = "KeyboardMacros" ;
	private AACJ[] macros = new AACJ[2056] ;

	public KeyboardMacros(final TeemWorldApp someApp)
	{
		super() ;
		this.app = someApp ;
		// The file name gets "," and the value of app.ABE().AJI() appended to it.
		this.macroFile += ("," + this.app.ABE().AJI()) ;
		this.isEnabled() ;
	}

	public boolean isEnabled()
	{
		return false ;
	}

/**********************************************************************************************************************
*
*     CLEAR
*
*     Remove all macros.
*
**********************************************************************************************************************/
public void clear()
{
	int i ;
	for (i = 0 ; i < macros.length ; i += 1)
	{
		macros[i] = null ;
	}
}

/**********************************************************************************************************************
*
*     PLAY
*
*     Play the macro with the specified index, if one is defined.
*
**********************************************************************************************************************/
public void play(final int index) throws MacroException
{
	if (isDefined(index))
	{
		macros[index].AL3() ;
	}
}

/**********************************************************************************************************************
*
*     PLAY
*
*     Play the macro with the specified index, if one is defined, passing
*     the flag on to the macro.
*
**********************************************************************************************************************/
public void play(int index, final boolean forceClick) throws MacroException
{
	if (this.isDefined(index))
	{
		macros[index].AL3(forceClick) ;
	}
}

/**********************************************************************************************************************
*
*     TRY MACRO
*
*     Build a macro from script and play it in place of the macro stored at index.  The stored macro is put back
*     afterwards, also when playing throws a MacroException.  Nothing is played for an index of -1 or out of range.
*
**********************************************************************************************************************/
public void tryMacro(int index, final String script, final boolean show) throws MacroException
{
	AACJ savedMacro ;
	// The macro is built before the index checks, so any failure in building the script is raised
	// even when the index is -1 or out of range.
	final AACJ m = new AACJ(this.app, script, show) ;
	if (index == - 1)
	{
		return ;
	}
	if (index < 0 || index >= macros.length)
	{
		return ;
	}
	savedMacro = macros[index] ;
	macros[index] = m ;
	try
	{
		m.AL3(false) ;
	}
	catch (MacroException e)
	{
		macros[index] = savedMacro ;
		throw e ;
	}
	// The stored macro is restored after a normal run as well.
	macros[index] = savedMacro ;
}

/**********************************************************************************************************************
*
*     IS PLAYING
*
*     Is the macro stored at index playing?  Returns false if no macro is
*     stored there.
*
**********************************************************************************************************************/
public boolean isPlaying(final int index)
{
	if (index < 0 || index >= macros.length)
	{
		return false ;
	}
	final AACJ m = macros[index] ;
	if (m == null)
	{
		return false ;
	}
	return m.AL5() ;
}

/**********************************************************************************************************************
*
*     SET
*
*     Store a macro built from script in index.
*
**********************************************************************************************************************/
public void set(final int index, final String script, final boolean show) throws MacroException
{
	// An out-of-range index is ignored. An existing macro at index is replaced.
	if (index < 0 || index >= macros.length)
	{
		return ;
	}
	macros[index] = new AACJ(this.app, script, show) ;
}

/**********************************************************************************************************************
*
*     GET
*
*     Return the macro at index or null if undefined.
*
**********************************************************************************************************************/
public AACJ get(final int index)
{
	if (isDefined(index))
	{
		return macros[index] ;
	}
	return null ;
}

public String getName(int index)
{
	AACJ m ;
	if (this.isDefined(index) == false)
	{
		return null ;
	}
	m = macros[index] ;
	return m.AMR() ;
}

/**********************************************************************************************************************
*
*     REMOVE
*
*     Remove the macro at the specified index.
*
**********************************************************************************************************************/
public void remove(final int index)
{
	if (index < 0 || index >= macros.length)
	{
		return ;
	}
	if (macros[index] == null)
	{
		return ;
	}
	macros[index] = null ;
}

/**********************************************************************************************************************
*
*     IS DEFINED
*
*     Is there a macro at index?
*
**********************************************************************************************************************/
public boolean isDefined(final int index)
{
	if (index < 0 || index >= macros.length)
	{
		return false ;
	}
	if (macros[index] != null)
	{
		return true ;
	}
	return false ;
}

/**********************************************************************************************************************
*
*     ENCODE
*
*     Encode the modifiers field into a form for storage.
*
**********************************************************************************************************************/
private String encode(final int modifiers)
{
	// Writes modifiers/8 as the hundreds and above, and modifiers%8 as the units, zero-padded to
	// six characters. For example, 10 gives 102, stored as "000102", and 257 gives "003201".
	// Values of 80000 and above need more than six digits, which makes setLength throw.
	final StringBuffer encoded = new StringBuffer("000000") ;
	final String modifiersStr = Integer.toString((modifiers / 8) * 100 + (modifiers % 8)) ;
	encoded.setLength(6 - modifiersStr.length()) ;
	encoded.append(modifiersStr) ;
	return encoded.toString() ;
}

/**********************************************************************************************************************
*
*     DECODE
*
*     Decode the modifiers field from encoded.
*
**********************************************************************************************************************/
private int decode(final String encoded)
{
	// This is the reverse of encode: 3201 gives 32 * 8 + 1 = 257.
	final int mod = Integer.parseInt(encoded) ;
	return (mod / 100) * 8 + mod % 100 ;
}
}
