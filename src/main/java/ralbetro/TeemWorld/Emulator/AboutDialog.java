package ralbetro.TeemWorld.Emulator;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStreamReader;

import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.ResourceLocator;
import ralbetro.TeemWorld.utils.Language;
import ralbetro.TeemWorld.utils.TitledPanel;
import ralbetro.TeemWorld.version;

public class AboutDialog
	extends Dialog
	implements WindowListener, ActionListener
{
	private TitledPanel labelPanel;
	private Button okButton;
	private TeemWorldApp app;
	public static final int STATE_0 = 0;
	public static final int STATE_1 = 1;
	public static final int STATE_2 = 2;
	public static final int STATE_3 = 3;
	public static final int STATE_4 = 4;

	public AboutDialog(TeemWorldApp tw, Frame frame, boolean bModal)
	{
		// The dialog is always created modal and starts untitled; bModal is not read, and the
		// title is set from the language table below.
		super(frame, "", true);
		this.app = tw;
		// Zero rows with one column makes each added component a new full-width row, so the
		// optional labels below simply add rows.
		setLayout(new GridLayout(0,1));
		setTitle(Language.getString(2,0)+" "+Language.getString(0,11));
		String instName = Language.getString(2,1)+" "+Language.getString(0,9);
		add(new Label(Language.getString(0,11)+"      "+instName, Label.CENTER));
		add(new Label(" "+Language.getString(2,2)+" ", Label.CENTER));
		add(new Label(Language.getString(2,3), Label.CENTER));
		if (version.productName != null)
			add(new Label(version.productName, Label.CENTER));
		if (version.copyright != null)
			add(new Label(version.copyright, Label.CENTER));
		if (version.copyrightYears != null)
			add(new Label(version.copyrightYears, Label.CENTER));
	    this.okButton = new Button( Language.getString(0,0));
		okButton.addActionListener(this);
		Panel buttonPanel = new Panel();
		buttonPanel.add(okButton);
		setBackground(Color.lightGray);
		add(buttonPanel);
		// The empty label leaves a blank row under the button, and pack then sizes the window to
		// fit all rows.
		add(new Label(""));
		pack();
		addWindowListener(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource().equals(okButton))
		{
			dispose();
		    app.focusScreen();
		    app.clearDialog(14);
		}
	}

	public String[] read(String resourceFile)
	{
		String editLine = null;
		// The array has one slot more than the 20-line limit, so the null terminator always fits;
		// a 3-line resource fills slots 0 to 2 and sets slot 3 to null.
		String[] lineList = new String[21];
		int i = 0;
		InputStreamReader filReader = null;

		try
		{
			filReader = ResourceLocator.openReader(app, resourceFile);
			BufferedReader dataIn = new BufferedReader(filReader);
			while (i < 20 && (editLine = dataIn.readLine()) != null)
			{
				lineList[i++] = editLine;
			}
			dataIn.close();
			filReader.close();
		}
		catch (EOFException eof)
		{
			lineList[i] = null;
			return lineList;
		}
		catch (Exception e)
		{
			// Any other failure, including a resource that cannot be opened, returns null rather
			// than a partial list.
			return null;
		}
		finally
		{
			if (filReader != null)
				try { filReader.close(); } catch (Exception e) { }
		}
		lineList[i] = null;
		return lineList;
	}

	public void windowActivated(WindowEvent e)
	{
	}

	public void windowClosed(WindowEvent e)
	{
	}

	public void windowClosing(WindowEvent e)
	{
		if (e.getWindow().equals(this))
		{
			dispose();
		    app.clearDialog(14);
			app.focusScreen();
		}
	}

	public void windowDeactivated(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{
	}

	public void windowIconified(WindowEvent e)
	{
	}

	public void windowOpened(WindowEvent e)
	{
	}



}
