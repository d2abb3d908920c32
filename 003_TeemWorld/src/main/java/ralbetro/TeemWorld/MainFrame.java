/*
 * Top-level window that passes window events to TeemWorldApp. On closing it calls doFlipFlop when
 * AAw returns true and doExit otherwise. On deiconifying it calls focusScreen. The app must be
 * set, by the constructor or setApp, before these events arrive.
 */
package ralbetro.TeemWorld;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class MainFrame
extends Frame
implements WindowListener
{
	private TeemWorldApp app;


	public MainFrame()
	{
		addWindowListener(this);
	}


	public MainFrame(TeemWorldApp app)
	{
		this.app = app;
		addWindowListener(this);
	}


	public void setApp(TeemWorldApp app)
	{
		this.app = app;
	}


	public void windowActivated(WindowEvent e)
	{
	}


	public void windowClosed(WindowEvent e)
	{
	}


	public void windowClosing(WindowEvent e)
	{
		if (app.AAw())
			app.doFlipFlop();
		else
			app.doExit();
	}


	public void windowDeactivated(WindowEvent e)
	{
	}


	public void windowDeiconified(WindowEvent e)
	{
		app.focusScreen();
	}


	public void windowIconified(WindowEvent e)
	{
	}


	public void windowOpened(WindowEvent e)
	{
	}
}
