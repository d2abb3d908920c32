/*
 * Modal settings dialog with two cards in a CardLayout, picked by two tab buttons. The general
 * card holds choices for emulation, language, a toggle, mode, font and row count; the other card
 * holds the running emulation's own SessionPanel. buildControls fills the choices from the current
 * emulation, and itemStateChanged keeps toggle, language, mode and row count consistent. OK and
 * Apply either apply the choices to the running emulation and commit its panel, or, when the
 * emulation or row count changed, close the session and switch emulation first. Cancel, OK and the
 * close box dispose the dialog, refocus the screen and call clearDialog with 1.
 */
package ralbetro.TeemWorld.Emulator;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.Cjkv.CharacterSets;
import ralbetro.TeemWorld.VT100.VT100Terminal2;
import ralbetro.TeemWorld.utils.Language;
import ralbetro.TeemWorld.utils.TitledPanel;

public class SettingsDialog
	extends Dialog
	implements WindowListener, ActionListener, ItemListener
{

	private static final int TAB_0 = 0;
	private static final int TAB_1 = 1;
	public static final int TAB_3 = 3;
	/**
	 * Language labels are strings 33 to 48 of table 3, one for each language number from 0 to 15.
	 */
	private static final int LANG_BASE = 33;
	public static final int LANG_OFFSET = 33;
	/**
	 * Toggle labels are strings 49 and 50, for choice positions 0 and 1; the LABEL_ ids follow at
	 * 51 to 56.
	 */
	public static final int TOGGLE_BASE = 49;
	public static final int TOGGLE_OFFSET = 49;
	public static final int TOGGLE_ON = TOGGLE_OFFSET + 1;
	private static final int LABEL_SYSTEM = TOGGLE_OFFSET + 2;
	private static final int LABEL_SYSTEM_ALT = TOGGLE_OFFSET + 2;
	private static final int LABEL_LANGUAGE = TOGGLE_OFFSET + 3;
	private static final int LABEL_TOGGLE = TOGGLE_OFFSET + 4;
	private static final int LABEL_MODE = TOGGLE_OFFSET + 5;
	private static final int LABEL_FONT = TOGGLE_OFFSET + 6;
	private static final int LABEL_SIZE = TOGGLE_OFFSET + 7;
	private TeemWorldApp app;
	private Button okButton;
	private Button applyButton;
	private Button cancel;
	private Button generalTab;
	private Button tabSwitch;
	private Choice systemChoice;
	private Choice languageChoice;
	private Choice toggleChoice;
	private Choice modeChoice;
	/**
	 * null when there is at most one font to offer.
	 */
	private Choice fontChoice;
	private Choice sizeChoice;
	/**
	 * Position of the app's default font in fontChoice; stays 0 if it is not listed.
	 */
	private int defaultFontIndex;
	private CardLayout layout;
	private Panel cardPanel;
	private SessionPanel sessionPanel;
	/**
	 * -1 matches no id, so the first setSession call always adds a session card.
	 */
	private int currentSession = -1;
	/**
	 * Emulation ids in systemChoice order, so a selected position indexes straight into this
	 * array.
	 */
	private int[] sessionIds;
	/**
	 * Maps a languageChoice position to the language number passed to setLanguage.
	 */
	private int[] languageIndexes;

	public SettingsDialog(TeemWorldApp tw, Frame frame)
	{
		super(frame, "", true);
		this.app = tw;
		setBackground(Color.lightGray);
		setTitle( getLabel(0,false));
		setLayout(new BorderLayout(5,5));
		// Both arrays must exist before buildControls fills the choices from them.
		sessionIds = tw.listAvailableEmulations();
		languageIndexes = new int[16];
		okButton = new Button( getLabel(0, true));
		okButton.addActionListener(this);
		applyButton = new Button( getLabel(8, true));
		applyButton.addActionListener(this);
		cancel = new Button( getLabel(1, true));
		cancel.addActionListener(this);
		Panel buttonPanel = new Panel();
		buttonPanel.setLayout(new GridLayout(1,3,50,10));
		buttonPanel.add(okButton);
		buttonPanel.add(cancel);
		buttonPanel.add(applyButton);
		add("South", buttonPanel);
		generalTab = new Button( getLabel(1, false));
		generalTab.addActionListener(this);
		tabSwitch = new Button("");
		tabSwitch.addActionListener(this);
		Panel tabPanel = new Panel();
		tabPanel.setLayout(new GridLayout(1,2,10,0));
		tabPanel.add(generalTab);
		tabPanel.add(tabSwitch);
		add("North", tabPanel);
		cardPanel = new Panel();
		layout = new CardLayout();
		cardPanel.setLayout(layout);
		TitledPanel beanPanel = new TitledPanel( getLabel(1,false));
		buildControls(beanPanel);
		cardPanel.add( getLabel(1,false), beanPanel);
		add("Center", cardPanel);
		// Adds the session card and names tabSwitch after it, so showing tabSwitch's label opens
		// the dialog on the session card rather than the general one.
		setSession(tw.getEmulation().getEmulationId());
		layout.show(cardPanel, tabSwitch.getLabel());
		setSize(600,400);
		pack();
		addWindowListener(this);
	}

	private String getLabel(int index, boolean withAccel)
	{
		// true reads table 0, where the button labels come from; false reads table 3.
		if (!withAccel)
			return Language.getString(3,index);
		else
			return Language.getString(0,index);
	}

	public void setSession(int id)
	{
		// A repeated id returns early, so the same panel is not added as a card twice.
		if (currentSession == id)
			return;
		// The panel always comes from the running emulation and id is only handed to it, so
		// callers switch emulation first.
		sessionPanel = app.getEmulation().getSettings();
		String pnam = app.getEmulation().getHostName();
		// The card and tabSwitch share the host name, so a tab click's action command finds this
		// card.
		cardPanel.add( pnam, (Panel)sessionPanel);
		tabSwitch.setLabel(pnam);
		tabSwitch.setEnabled(true);
		sessionPanel.setSessionId(id);
		currentSession = id;
		return;
	}

	private void applySettings()
	{
		@SuppressWarnings("unused")
		int system = systemChoice.getSelectedIndex();
		// get Language
		int lang = languageChoice.getSelectedIndex();
		// Converts the chosen position through languageIndexes; toggle position 1 turns keep-state
		// on.
		app.getEmulation().getCurrentBuffer().setLanguage(languageIndexes[lang]);
		app.getEmulation().getDataSource().setKeepState(toggleChoice.getSelectedIndex() == 1);
		// Only a changed mode is pushed, after the screen is reset.
		CharacterSets charSets = app.getEmulation().getCharacterSets();
		int mode = modeChoice.getSelectedIndex();
		if (mode != charSets.getMode())
		{
			app.getEmulation().refresh();
			charSets.setMode(mode);
		}
		// The fonts are rebuilt only for a font of another name.
		if (fontChoice != null)
		{
			String font = fontChoice.getSelectedItem();
			if (font.compareTo(app.getEmulation().getFontMetrics().getName()) != 0)
			{
				app.getEmulation().createFontCache(font);
				app.getEmulation().recalculateGrid();
			}
		}
		return;
	}

	private void buildControls(Panel controlPanel)
	{
		int curSessionId = app.getEmulation().getEmulationId();
		systemChoice = new Choice();
		languageChoice = new Choice();
		toggleChoice = new Choice();
		modeChoice = new Choice();
		sizeChoice = new Choice();
		systemChoice.addItemListener(this);
		toggleChoice.addItemListener(this);
		languageChoice.addItemListener(this);
		for (int i = 0; i < sessionIds.length; i++)
		{
			systemChoice.add(TeemWorldApp.emulationNames[sessionIds[i]]);
			// Selects the current emulation; with fewer than two ids the choice is shown but
			// disabled.
			if (sessionIds[i] == curSessionId)
			{
				systemChoice.select(i);
			}
		}
		if (sessionIds.length < 2)
			systemChoice.setEnabled(false);
		// Offset into the label ids so that it can be matched against the loop counter below.
		int language = LANG_BASE + app.getEmulation().getCurrentBuffer().getLanguage();
		int i = 0,ci = 0;
		for (i = LANG_BASE; i < LANG_BASE + 16; i++)
		{
			languageChoice.add( getLabel( i, false));
			if (i == language)
				languageChoice.select(ci);
			// ci always equals i - LANG_BASE, so each position maps to itself; language 3 matches
			// i = 36 and selects position 3.
			languageIndexes[ci++] = i - LANG_BASE;
		}
		toggleChoice.add( getLabel(TOGGLE_BASE,false));
		toggleChoice.add( getLabel(TOGGLE_ON,false));
		String[] modes = app.getEmulation().getCharacterSets().getNames();
		for (i = 0; i < modes.length; i++)
			modeChoice.add(modes[i]);
		// While the toggle is on, the mode follows the emulation and cannot be picked by hand.
		if (app.getEmulation().getDataSource().isKeepState())
		{
			toggleChoice.select(1);
			modeChoice.select(app.getEmulation().getTerminalMode());
			modeChoice.setEnabled(false);
		}
		else
			modeChoice.select(app.getEmulation().getCharacterSets().getMode());
		// language and toggle are only usable together
		if (toggleChoice.getSelectedIndex() == 0)
		{
			// A toggle at off resets language to position 0, and a language at 0 in turn forces
			// the toggle off, so both end up disabled together.
			languageChoice.select(0);
			languageChoice.setEnabled(false);
		}
		if (languageChoice.getSelectedIndex() == 0)
		{
			toggleChoice.select(0);
			languageChoice.setEnabled(false);
		}
		String[] fonts = app.fontNames;
		fontChoice = null;
		// With a single font no font choice is built, and applySettings and selectDefaultFont skip
		// font handling.
		if (fonts.length > 1)
		{
			fontChoice = new Choice();
			String currentFont = app.getEmulation().getFontMetrics().getName();
			for (i = 0; i < fonts.length; i++)
			{
				fontChoice.add(fonts[i]);
				if (fonts[i].compareTo(currentFont) == 0)
					fontChoice.select(i);
				if (fonts[i].compareTo(app.fontName) == 0)
					defaultFontIndex = i;
			}
		}
		sizeChoice.add("24");
		sizeChoice.add("25");
		// The first emulation has a fixed size of 24 rows.
		if (systemChoice.getSelectedIndex() == 0)
		{
			sizeChoice.select(0);
			sizeChoice.setEnabled(false);
		}
		else
			sizeChoice.select(VT100Terminal2.ROWS - 24);
		Panel choicePanel = new Panel();
		// Two rows of three cells fit all six sub-panels; without a font choice the last cell
		// stays empty.
		choicePanel.setLayout(new GridLayout(2,3,10,10));
		Panel subPanel;
		subPanel = new TitledPanel( getLabel(LABEL_SYSTEM,false));
		subPanel.add(systemChoice);
		choicePanel.add(subPanel);
		subPanel = new TitledPanel( getLabel(LABEL_LANGUAGE,false));
		subPanel.add(languageChoice);
		choicePanel.add(subPanel);
		subPanel = new TitledPanel( getLabel(LABEL_TOGGLE,false));
		subPanel.add(toggleChoice);
		choicePanel.add(subPanel);
		subPanel = new TitledPanel( getLabel(LABEL_MODE,false));
		subPanel.add(modeChoice);
		choicePanel.add(subPanel);
		if (fontChoice != null)
		{
			subPanel = new TitledPanel( getLabel(LABEL_FONT,false));
			subPanel.add(fontChoice);
			choicePanel.add(subPanel);
		}
		subPanel = new TitledPanel( getLabel(LABEL_SIZE,false));
		subPanel.add(sizeChoice);
		choicePanel.add(subPanel);
		controlPanel.setLayout(new BorderLayout());
		controlPanel.add("North",choicePanel);
	}

	private void selectDefaultFont()
	{
		if (fontChoice != null)
			fontChoice.select(defaultFontIndex);
	}

	public static String getLanguageName(int index)
	{
		return Language.getString(3,LANG_OFFSET+index);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource().equals(cancel))
		{
			dispose();
		    app.focusScreen();
		    app.clearDialog(1);
			return;
		}
		else if (e.getSource().equals(okButton) || e.getSource().equals(applyButton))
		{
			// Switching system closes the current session and opens the new one. If opening fails
			// the dialog stays open and nothing is applied; Apply only swaps in the new session's
			// panel, OK applies the settings to the new session.
			int sessionToOpen = sessionIds[systemChoice.getSelectedIndex()];
			// A new emulation, or a new row count on any but the first, reopens the session.
			if (sessionToOpen != app.getEmulation().getEmulationId()
					|| (systemChoice.getSelectedIndex() > 0
					&& VT100Terminal2.ROWS != sizeChoice.getSelectedIndex() + 24))
			{
				// Reached, for instance, when the emulation at position 1 runs with ROWS 24 and
				// position 1 (25 rows) is chosen. The session is closed before ROWS changes.
				app.doCloseSession();
				// ROWS is never changed here for the first emulation.
				if (systemChoice.getSelectedIndex() > 0)
					VT100Terminal2.ROWS = sizeChoice.getSelectedIndex() + 24;
				// The second argument is true only for OK.
				if (!app.switchEmulationAndReconnect(sessionToOpen,e.getSource().equals(okButton)))
					return;
				if (e.getSource().equals(applyButton))
					setSession(sessionToOpen);
				else
				{
					// The mode and font are suited to the new emulation before they are applied.
					int mode = modeChoice.getSelectedIndex();
					// Mode positions are forced per target: the HP id lifts 0 to 4 to 5, id 0
					// turns 5 into 2, id 2 always takes 0, and id 3 always takes 13. The default
					// font is restored alongside, and for id 3 only when leaving mode 5.
					if (sessionToOpen == TeemWorldApp.HP_EMULATION_ID)
					{
						if (mode <= 4)
						{
							modeChoice.select(5);
							selectDefaultFont();
						}
					}
					else if (sessionToOpen == 0)
					{
						if (mode == 5)
						{
							selectDefaultFont();
							modeChoice.select(2);
						}
					}
					else if (sessionToOpen == 2)
					{
						selectDefaultFont();
						modeChoice.select(0);
					}
					else if (sessionToOpen == 3)
					{
						if (mode == 5)
							selectDefaultFont();
						modeChoice.select(13);
					}
					applySettings();
				}
			}
			else
			{
				// With the same emulation and row count, the settings go to the running session
				// and its panel commits its own values.
				applySettings();
				sessionPanel.commit();
			}
				// Reached after either path unless switching failed; OK closes the dialog, while
				// Apply leaves it open.
				if (e.getSource().equals(okButton))
				{
					dispose();
				    app.focusScreen();
				    app.clearDialog(1);
			}
		}
		if (e.getSource().equals(generalTab) || e.getSource().equals(tabSwitch))
		{
			// A Button's action command defaults to its label, which is also the card name, so
			// each tab shows its own card.
			layout.show(cardPanel, e.getActionCommand());
			return;
		}
	}

	public void itemStateChanged(ItemEvent ie)
	{
		if (ie.getSource().equals(toggleChoice))
		{
			// Toggle off frees mode and locks language at position 0; toggle on frees language and
			// ties mode to the terminal's mode.
			if (toggleChoice.getSelectedIndex() == 0)
			{
				languageChoice.select(0);
				languageChoice.setEnabled(false);
				modeChoice.setEnabled(true);
			}
			else
			{
				languageChoice.setEnabled(true);
				modeChoice.select(app.getEmulation().getTerminalMode());
				modeChoice.setEnabled(false);
			}
		}
		else if (ie.getSource().equals(systemChoice))
		{
			// The first emulation keeps 24 rows; the second defaults to 24, later ones to 25.
			int selected = systemChoice.getSelectedIndex();
			sizeChoice.setEnabled(selected != 0);
			sizeChoice.select(selected < 2 ? 0 : 1);
		}
		else if (ie.getSource().equals(languageChoice))
		{
			// Picking language position 0 turns the toggle off and disables language until the
			// toggle is turned on again.
			if (languageChoice.getSelectedIndex() == 0)
			{
				toggleChoice.select(0);
				languageChoice.setEnabled(false);
			}
		}
	}

	public void setVisible(boolean state)
	{
		super.setVisible(state);
		okButton.requestFocus();
	}

	public void windowActivated(WindowEvent e)
	{
	}

	public void windowClosed(WindowEvent e)
	{
	}

	public void windowClosing(WindowEvent e)
	{
		// Same teardown as Cancel, but clearDialog runs before the screen is refocused.
		if (e.getWindow().equals(this))
		{
			dispose();
		    app.clearDialog(1);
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
