/*
 * Sends key events from one AWT source on to up to seven listener slots, in slot order, and stops
 * at the first listener that consumes the event. When typed-buffering is on, a keyTyped event that
 * arrives before a non-modifier press is held in pendingTyped. That held event is delivered later,
 * from keyPressed or keyReleased. A consumed press sets the consumed flag until the next release.
 * While it is set, a slot holding an AABJ whose AIG() returns false ends dispatch for press and
 * typed events.
 */
package ralbetro.TeemWorld.Emulator;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import ralbetro.TeemWorld.Display.AABJ;

public class KeyDispatcher extends KeyAdapter
{
	/**
	 * Slot numbers 0 to 6; they match the array size of 7 and the bounds checked in addKeyListener
	 * and removeKeyListener.
	 */
	public static final int LISTENER_0 = 0 ;
	public static final int LISTENER_1 = 1 ;
	public static final int LISTENER_2 = 2 ;
	public static final int LISTENER_3 = 3 ;
	public static final int LISTENER_4 = 4 ;
	public static final int LISTENER_5 = 5 ;
	public static final int LISTENER_6 = 6 ;

	/**
	 * Index is dispatch order, lowest first; null slots are skipped by every dispatch loop.
	 */
	private KeyListener[] listeners ;

	/**
	 * Set when a listener consumes a press and cleared at the start of every keyReleased, so it
	 * covers auto-repeated presses of the same key.
	 */
	private boolean consumed = false ;
	private boolean bufferTyped = false ;
	/**
	 * Only one typed event is held; a later one replaces it.
	 */
	private KeyEvent pendingTyped = null ;
	/**
	 * Permits typed delivery while buffering; set by a press and cleared by every release.
	 */
	private boolean typeAllowed = false ;

	public KeyDispatcher()
	{
		super() ;
		this.listeners = new KeyListener[7] ;
	}

	public boolean isEnabled()
	{
		return true ;
	}

	/**
	 * Empty hook; clear() runs it only while isEnabled() is true, which this class always reports.
	 */
	public void onClear()
	{
	}
	public void clear()
	{
		if (this.isEnabled())
		{
			this.onClear() ;
		}
	}
	public void prepare()
	{
	}

	public void setBufferTyped(final boolean value)
	{
		this.bufferTyped = value ;
	}

/**********************************************************************************************************************
*
*     ADD KEY LISTENER
*
*     Add a listener for key events in the given slot.  Listeners are
*     dispatched to in slot order.  A listener is dispatched to only if no
*     earlier listener consumed the event.
*
**********************************************************************************************************************/
public void addKeyListener(final KeyListener listener, final int index)
{
	// Out-of-range slots are ignored without error; a valid slot is overwritten, not shifted.
	if (index < 0 || index > 6)
	{
		return ;
	}
	this.listeners[index] = listener ;
}
public void keyPressed(final KeyEvent e)
{
	KeyListener listener ;
	if (! this.bufferTyped)
	{
		this.typeAllowed = true ;
	}
	else
	{
		final int keyCode = e.getKeyCode() ;
		// Lock and modifier presses do not permit typed delivery, so a held typed event keeps
		// waiting for a real key. Example: with buffering on, 'a' typed before the press of A is
		// held; the press of A sets typeAllowed, listeners see the press, then 'a' is delivered.
		if (keyCode == KeyEvent.VK_NUM_LOCK
			|| keyCode == KeyEvent.VK_CAPS_LOCK
			|| keyCode == KeyEvent.VK_SHIFT
			|| keyCode == KeyEvent.VK_CONTROL
			|| keyCode == KeyEvent.VK_ALT
			|| keyCode == KeyEvent.VK_META)
		{
		}
		else
		{
			this.typeAllowed = true ;
		}
	}
	for (int i = 0 ; i < this.listeners.length ; i += 1)
	{
		if ((listener = this.listeners[i]) != null)
		{
			// After a consumed press, an AABJ slot whose AIG() is false ends dispatch before that
			// slot and every later slot see the event.
			if (this.consumed && listener instanceof AABJ)
			{
				if (! ((AABJ) listener).AIG())
				{
					return ;
				}
			}
			listener.keyPressed(e) ;
			if (e.isConsumed())
			{
				this.consumed = true ;
				// A consumed press also drops any held typed event, so it is never delivered.
				this.pendingTyped = null ;
				return ;
			}
		}
	}
	// Reached only if no listener consumed the press; typeAllowed is now true, so keyTyped runs
	// its full loop instead of holding the event again.
	if (this.bufferTyped && this.typeAllowed && this.pendingTyped != null)
	{
		this.keyTyped(this.pendingTyped) ;
		this.pendingTyped = null ;
	}
}

/**********************************************************************************************************************
*
*     KEY RELEASED
*
**********************************************************************************************************************/
public void keyReleased(final KeyEvent e)
{
	KeyListener listener ;
	// A release flushes the held typed event first, forcing typeAllowed so it is delivered rather
	// than held again before the flags are reset.
	if (this.bufferTyped && this.pendingTyped != null)
	{
		this.typeAllowed = true ;
		this.keyTyped(this.pendingTyped) ;
		this.pendingTyped = null ;
	}
	this.consumed = false ;
	this.typeAllowed = false ;
	for (int i = 0 ; i < this.listeners.length ; i += 1)
	{
		if ((listener = this.listeners[i]) == null)
		{
			continue ;
		}
		listener.keyReleased(e) ;
		if (e.isConsumed())
		{
			return ;
		}
	}
}

/**********************************************************************************************************************
*
*     KEY TYPED
*
**********************************************************************************************************************/
public void keyTyped(final KeyEvent e)
{
	KeyListener listener ;
	// While buffering with no permitting press, the event is stored and no listener sees it yet.
	if (this.bufferTyped && ! this.typeAllowed)
	{
		this.pendingTyped = e ;
		return ;
	}
	for (int i = 0 ; i < this.listeners.length ; i += 1)
	{
		if ((listener = this.listeners[i]) != null)
		{
			if (this.consumed && listener instanceof AABJ)
			{
				if (! ((AABJ) listener).AIG())
				{
					return ;
				}
			}
			(listener).keyTyped(e) ;
			if (e.isConsumed())
			{
				return ;
			}
		}
	}
}

/**********************************************************************************************************************
*
*     REMOVE KEY LISTENER
*
***********************************************************************************************************************/
public void removeKeyListener(final int index)
{
	if (index < 0 || index > 6)
	{
		return ;
	}
	this.listeners[index] = null ;
}
/**
 * Compares by reference and clears every slot holding that instance, so a listener added to
 * several slots leaves all of them.
 */
public void removeKeyListener(final KeyListener listener)
{
	int i ;
	for (i = 0 ; i <= 6 ; i += 1)
	{
		if (this.listeners[i] == listener)
		{
			this.listeners[i] = null ;
		}
	}
}
}
