/*
 * Starts TeemWorldApp either as an applet or from main. Both paths call processOptions,
 * openIniFile, setSession(null) and doConstruction, then show a window and busy-wait until it is
 * showing. main then calls AA2 at once, while the applet leaves AA2 to its first start call. The
 * applet also adds a button whose clicks call doFlipFlop, and destroy calls ABB once and drops the
 * app.
 */
package ralbetro.TeemWorld;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public
class TeemWorld
extends Applet
implements ActionListener
{
	public static final boolean DEBUG = false;

	private TeemWorldApp app;
	/**
	 * Makes start run its body, and so AA2, only on the first call.
	 */
	private boolean needsStart = true;
	private Button zoomButton = new Button("Zoom In/Out");


	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource().equals(zoomButton))
		app.doFlipFlop();
	}


	public void destroy()
	{
		if (app != null)
		{
			app.ABB();
			app = null;
		}
	}


	public void init()
	{
		System.out.println("Loading Acme Web Access Applet");
		showStatus("Loading Acme Web Access Applet");

		setLayout(new BorderLayout());
		Panel fChild = new Panel();
		fChild.setLayout(new BorderLayout());
		// fChild is handed to the app and placed in the centre, below the zoom button.
		app = new TeemWorldApp(this, fChild, 0, 0);
		zoomButton.addActionListener(this);
		add("North", zoomButton);
		add("Center", fChild);

		app.processOptions(this);
		app.openIniFile();
		app.setSession(null);
		app.doConstruction();

		// When the app has a frame, that frame is shown. Otherwise the applet keeps its current
		// bounds and is shown itself.
		if (app.hasAFrame())
		{
			Frame f = app.getFrame();
			app.readSizeFromIniFile(800, 600);
			f.setVisible(true);
			while (!f.isShowing()) {}
		}
		else
		{
			setSize(getBounds().width, getBounds().height);
			validate();
			setVisible(true);
			while (!isShowing()) {}
		}
	}


	public static void main(String[] args)
	{
		System.out.println("Loading TeemWorld Application");
		MainFrame f = new MainFrame();
		TeemWorldApp app = new TeemWorldApp(f);
		f.setApp(app);

		app.processOptions(args);
		app.openIniFile();
		app.setSession(null);
		app.doConstruction();

		app.readSizeFromIniFile(800, 600);
		// After readSizeFromIniFile, the frame is still set to 800 by 600 here.
		f.setSize(800, 600);
		f.validate();
		f.setVisible(true);
		while (!f.isShowing()) {}
		app.AA2();
	}


	public void start()
	{
		if (needsStart)
		{
			needsStart = false;
			// Without a separate frame, start polls every 100 ms until the app reports it is
			// showing, then calls AA2.
			if (!app.hasAFrame())
			while (!app.isShowing())
			{		
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e) {}
			}

			app.AA2();
		}
	}


	public void stop()
	{
	}
}
