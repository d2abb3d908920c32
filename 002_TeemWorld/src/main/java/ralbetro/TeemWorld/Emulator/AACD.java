/*
 * Modal AWT configuration dialog with two card pages, switched by the two top buttons: a global
 * options page built by buildOptions and a page for the current system that ALQ obtains from
 * app.ABE().AJJ(). OK and Apply either reconfigure the session, when the system or font size has
 * changed, or push the choice values to the app through applySettings and tell the system page to
 * commit through ALU. Cancel and closing the window dispose the dialog without applying anything.
 * itemStateChanged keeps the auto, language, mode and size choices consistent while the user edits
 * them.
 */
package ralbetro.TeemWorld.Emulator;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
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
import ralbetro.TeemWorld.VT100.AAEV;
import ralbetro.TeemWorld.utils.AADW;
import ralbetro.TeemWorld.utils.AADX;

/**
 * Class used for Configuration Dialog
 *
 */
public class AACD extends Dialog
   implements WindowListener, ActionListener, ItemListener {
   private TeemWorldApp app;
	private Button okButton;
	private Button applyButton;
	private Button cancel;
   private Button firstTabButton;
   private Button secondTabButton;
   
   private Choice systemChoice;
   private Choice languageChoice;
   private Choice autoChoice;
   private Choice modeChoice;
   private Choice fontChoice;
   private Choice sizeChoice;

   private CardLayout layout;
   private Panel cardPanel;
   /**
    * The system-specific page now in cardPanel; set by ALQ and committed with ALU when OK or Apply
    * applies settings without reconfiguring.
    */
   private AACE currentPage;
   /**
    * Starts at -1 so the first ALQ call from the constructor always installs a page.
    */
   private int currentSystem = -1;
   /**
    * Position of app.AAD in the font list; stays 0 when there is no match or only one font.
    */
   private int defaultFontIndex;
   
	/**
	 * Also serves as a string table number: getText with buttonText true reads table 0, otherwise
	 * table ALK (3).
	 */
	private static final int OK_LABEL = 0;
	private static final int CANCEL_LABEL = 1;
	public static final int ALK = 3;
	/**
	 * Language names sit at indices 33 to 48 of table ALK, so ALN - LANGUAGE_OFFSET = 49 - 33 = 16
	 * entries, matching the length of languageIndices.
	 */
	private static final int LANGUAGE_OFFSET = 33;
   public static final int ALL = LANGUAGE_OFFSET;
	public static final int ALN = 49;
   public static final int ALO = ALN;
	public static final int ALP = 50;

	private static final int SYSTEM_GROUP = 51;
   private static final int SYSTEM_GROUP_ALT = SYSTEM_GROUP;
	private static final int LANGUAGE_GROUP = 52;
	private static final int AUTO_GROUP = 53;
	private static final int MODE_GROUP = 54;
	private static final int FONT_GROUP = 55;
	private static final int SIZE_GROUP = 56;

   /**
    * systemChoice position i stands for system systemIds[i]; both buildOptions and actionPerformed
    * rely on this order.
    */
   private int[] systemIds;
   /**
    * Maps a languageChoice position to the language number passed to AIH.
    */
   private int[] languageIndices;

   public AACD(TeemWorldApp app, Frame frame) {
		super(frame, "", true);
      this.app = app;

		setBackground(Color.lightGray);
      setTitle(getText(OK_LABEL, false));
      setLayout(new BorderLayout(5, 5));

      systemIds = app.ABB();
      languageIndices = new int[16];

      okButton = new Button(getText(OK_LABEL, true));
      okButton.addActionListener(this);
      
      applyButton = new Button(getText(8, true));
      applyButton.addActionListener(this);

      cancel = new Button(getText(CANCEL_LABEL, true));
      cancel.addActionListener(this);
      
      Container bottomPanel = new Panel();
      bottomPanel.setLayout(new GridLayout(1, 3, 50, 10));
		bottomPanel.add(okButton);
		bottomPanel.add(applyButton);
		bottomPanel.add(cancel);
		add("South", bottomPanel);
      
      // This label is also the card name used for the global page, because a Button's action
      // command defaults to its label and actionPerformed shows the card with that name.
      firstTabButton = new Button(getText(CANCEL_LABEL, false));
      firstTabButton.addActionListener(this);
      
      secondTabButton = new Button("");
      secondTabButton.addActionListener(this);
      
      Container topPanel = new Panel();
      topPanel.setLayout(new GridLayout(1, 2, 10, 0));
      topPanel.add(firstTabButton);
      topPanel.add(secondTabButton);
		add("North", topPanel);
      
      cardPanel = new Panel();
      layout = new CardLayout();
      cardPanel.setLayout(layout);
      
      AADX globalOptions = new AADX(getText(CANCEL_LABEL, false));
      buildOptions(globalOptions);
      cardPanel.add(getText(CANCEL_LABEL, false), globalOptions);
		add("Center", cardPanel);
		// Installs the current system's page and labels the second tab with its title, so the show
		// call below opens that page first.
		ALQ(app.ABE().AJF());
      layout.show(cardPanel, secondTabButton.getLabel());

      // System 0 gets a shorter dialog than the other systems.
      if (app.ABE().AJF() == 0) {
         setSize(750, 400);
      } else {
         setSize(750, 550);
      }
		setResizable(false);
      addWindowListener(this);
   }

   private String getText(int index, boolean buttonText) {
      if (!buttonText) {
			return AADW.getString(ALK, index);
      }
      return AADW.getString(OK_LABEL, index);
   }

   /**
    * Returns early when id is already shown, so the same page is not added twice. The page title
    * is both its card name and the second tab's label, which is how a tab click finds it; ALV(id)
    * runs before currentSystem is updated.
    */
   public void ALQ(int id) {
      if (currentSystem == id) return;
		currentPage = app.ABE().AJJ();
      String title = app.ABE().AJG();
		cardPanel.add(title, (Panel)currentPage);
      secondTabButton.setLabel(title);
      secondTabButton.setEnabled(true);
      currentPage.ALV(id);
      currentSystem = id;
   }

   private void applySettings() {
      int language = languageChoice.getSelectedIndex();
		app.ABE().ABF().AIH(
                     languageIndices[language]);
      // Auto selection position 1 turns the setting on and position 0 turns it off.
      app.ABE().AJd().AE5(autoChoice.getSelectedIndex() == 1);
      CharacterSets cjkvObject = app.ABE().AJR();
      int mode = modeChoice.getSelectedIndex();
      // AGH is called only when the mode changes, and before the new mode is set.
      if (mode != cjkvObject.getMode()) {
         app.ABE().AGH();
         cjkvObject.setMode(mode);
      }
      // fontChoice exists only when more than one font is offered; a different font name is stored
      // with AJM, then AJ1 is called.
      if (fontChoice != null) {
         String font = fontChoice.getSelectedItem();
         if (font.compareTo(app.ABE().AJN()) != 0) {
            app.ABE().AJM(font);
            app.ABE().AJ1();
         }
      }
   }

   private void buildOptions(Panel optionsPanel) {
      // SystemChoice, LanguageChoice, AutoChoice, ModeChoice, FontChoice,
      // sizeChoice
      int index;
      int value;
      // Local copy of the app's current system id; it shadows the field of the same name.
      int currentSystem = app.ABE().AJF();

      systemChoice = new Choice();
		systemChoice.addItemListener(this);
      languageChoice = new Choice();
		languageChoice.addItemListener(this);
      autoChoice = new Choice();
		autoChoice.addItemListener(this);
      modeChoice = new Choice();
      sizeChoice = new Choice();
      
      for (index = 0; index < systemIds.length; index++) {
         systemChoice.add(TeemWorldApp.AAV[(systemIds[index])]);
         if (systemIds[index] == currentSystem) {
            systemChoice.select(index);
         }
      }
      // With fewer than two systems there is nothing to pick, so the choice is locked.
      if (systemIds.length < 2) {
         systemChoice.setEnabled(false);
      }
      
      // Create language strings
      int currentLanguage = app.ABE().ABF().getLanguage() + LANGUAGE_OFFSET;
      value = 0;
      // For language 2, currentLanguage is 35, and index 35 is reached with value 2, so position 2
      // is selected; languageIndices[k] ends up as k for k from 0 to 15.
      for (index = LANGUAGE_OFFSET; index < ALN; index++) {
         languageChoice.add(getText(index, false));
         if (index == currentLanguage) {
            languageChoice.select(value);
         }
			languageIndices[value++] = index - LANGUAGE_OFFSET;
      }
		autoChoice.add(getText(ALN, false));
		autoChoice.add(getText(ALP, false));

      CharacterSets cjkvObject = app.ABE().AJR();
      String[] modes = cjkvObject.getNames();
      for (index = 0; index < modes.length; index++) {
         modeChoice.add(modes[index]);
      }

      // When ABN reports auto mode, the mode comes from AJO and the user cannot change it.
      if (app.ABE().AJd().ABN() == true) {
         autoChoice.select(1);
         modeChoice.select(app.ABE().AJO());
         modeChoice.setEnabled(false);
      } else {
         modeChoice.select(cjkvObject.getMode());
      }

      // Auto off forces language position 0, and language position 0 forces auto off, and in both
      // cases the language choice is disabled.
      if (autoChoice.getSelectedIndex() == 0) {
         languageChoice.select(0);
         languageChoice.setEnabled(false);
      }
      if (languageChoice.getSelectedIndex() == 0){
         autoChoice.select(0);
         languageChoice.setEnabled(false);
      }
   
      // pick a font
      String[] fonts = app.ABE().getFontList();
      fontChoice = null;
      if (fonts.length > 1) {
         fontChoice = new Choice();
         int current = 0;
         String currentFont = app.ABE().AJN();

         for (index = 0; index < fonts.length; index++) {
            if (fonts[index].compareTo(currentFont) == 0) {
               current = index;
            }
            fontChoice.add(fonts[index]);
            if (fonts[index].compareTo(app.AAD) == 0) {
               defaultFontIndex = index;
            }
         }
         fontChoice.select(current);
      }

      // Pick a font size
      sizeChoice.add("24");
      sizeChoice.add("25");
		
      // System position 0 always uses size 24 with the choice locked.
      if (systemChoice.getSelectedIndex() == 0) {
         sizeChoice.select(0);
         sizeChoice.setEnabled(false);
      } else {
         sizeChoice.setEnabled(true);
         sizeChoice.select(AAEV.AbL - 24);
      }
      
      Container mainPanel = new Panel();
      // Two rows of three groups; the font group is left out when fontChoice is null.
      mainPanel.setLayout(new GridLayout(2, 3, 10, 10));

      AADX systemPanel = new AADX(getText(SYSTEM_GROUP, false));
      systemPanel.add(systemChoice);
      mainPanel.add(systemPanel);

      AADX languagePanel = new AADX(getText(LANGUAGE_GROUP, false));
      languagePanel.add(languageChoice);
      mainPanel.add(languagePanel);

      AADX autoPanel = new AADX(getText(AUTO_GROUP, false));
      autoPanel.add(autoChoice);
      mainPanel.add(autoPanel);

      AADX modePanel = new AADX(getText(MODE_GROUP, false));
      modePanel.add(modeChoice);
      mainPanel.add(modePanel);

      if (fontChoice != null) {
			AADX fontPanel = new AADX(getText(FONT_GROUP, false));
      	fontPanel.add(fontChoice);
      	mainPanel.add(fontPanel);
      }

      AADX sizePanel = new AADX(getText(SIZE_GROUP, false));
      sizePanel.add(sizeChoice);
      mainPanel.add(sizePanel);
      optionsPanel.setLayout(new BorderLayout());
		optionsPanel.add("North", mainPanel);
   }

   /**
    * Returns the label of language number index from the same ALK table range as languageChoice.
    */
   public static String ALT(int index) {
      return AADW.getString(ALK, index +
                                                      LANGUAGE_OFFSET);
   }

	public void actionPerformed(ActionEvent event) {
      if (event.getSource().equals(cancel)) {
         dispose();
         app.focusScreen();
			// Cancel only disposes the dialog and returns focus to the screen; nothing is applied.
			app.ABZ(1);
         return;
      }
      if (event.getSource().equals(okButton) ||
          event.getSource().equals(applyButton)) {
         int system = systemIds[systemChoice.getSelectedIndex()];
         // Reconfiguring is needed when the system changed, or when a system other than position 0
         // has a new size, e.g. size position 1 means 25, which differs from AbL 24.
         if (system != app.ABE().AJF() ||
                (systemChoice.getSelectedIndex() > 0 &&
                  AAEV.AbL != sizeChoice.getSelectedIndex() + 24)) {
            // The session is closed before AbL changes and before AA9 switches the system.
            app.doCloseSession();
	        if (systemChoice.getSelectedIndex() > 0) {
                AAEV.AbL = sizeChoice.getSelectedIndex() + 24;
            }
			// If AA9 returns false, the handler stops here and the dialog stays open, even for OK.
			if (!app.AA9(system, 
                              event.getSource().equals(okButton))) {
               return;
            }
            // Apply only swaps in the new system's page; it skips the per-system mode and font
            // adjustment and applySettings.
            if (event.getSource().equals(applyButton)) {
               ALQ(system);
            } else {
               // Mode is read before any reselection. Mode 5 on system 0 becomes mode 2; modes 0
               // to 4 on system 1 become 5; system 2 always gets mode 0; system 3 always gets mode
               // 13. Whenever a font is chosen below, it is the default font.
               int mode = modeChoice.getSelectedIndex();
               switch (system) {
                  case 0:
                     if (mode >= 5 &&
                         mode <= 5) {
                        if (fontChoice != null) {
                           fontChoice.select(defaultFontIndex);
                        }
                        modeChoice.select(2);
                     }
                     break;
                  case 1:
                     if (mode <= 4) {
                        modeChoice.select(5);
                        if (fontChoice != null) {
                           fontChoice.select(defaultFontIndex);
                        }
                     }
                     break;
                  case 2:
                     if (fontChoice != null) {
                        fontChoice.select(defaultFontIndex);
                     }
                     modeChoice.select(0);
                     break;
                  case 3:
                     if (mode >= 5 &&
                         mode <= 5) {
                        if (fontChoice != null) {
                           fontChoice.select(defaultFontIndex);
                        }
                     }
                     modeChoice.select(13);
                     break;
					default:
						break;
				}
				applySettings();
            }
         } else {
            // No reconfiguration needed: apply the global choices and let the system page commit
            // its own.
            applySettings();
            currentPage.ALU();
         }
         if (event.getSource().equals(okButton)) {
            dispose();
            app.focusScreen();
				app.ABZ(1);
         }
      }
      if (event.getSource().equals(firstTabButton) ||
          event.getSource().equals(secondTabButton)) {
         // The action command is the button label, which is the card name registered for each
         // page.
         layout.show(cardPanel, event.getActionCommand());
      }
   }

	public void itemStateChanged(ItemEvent event) {
      if (event.getSource().equals(autoChoice)) {
         // Auto off re-enables manual mode choice; auto on takes the mode from AJO and locks it.
         if (autoChoice.getSelectedIndex() == 0) {
            languageChoice.select(0);
            languageChoice.setEnabled(false);
            modeChoice.setEnabled(true);
         } else {
            languageChoice.setEnabled(true);
            modeChoice.select(app.ABE().AJO());
            modeChoice.setEnabled(false);
         }
      } else if (event.getSource().equals(languageChoice)) {
         // Choosing language position 0 turns auto off; only the language choice is disabled here,
         // and the mode choice keeps its state.
         if (languageChoice.getSelectedIndex() == 0) {
            autoChoice.select(0);
            languageChoice.setEnabled(false);
         }
      } else if (event.getSource().equals(systemChoice)) {
         int selected = systemChoice.getSelectedIndex();
         // Position 0 locks the size at 24, position 1 selects 24 and any later position selects
         // 25.
         if (selected == 0) {
            sizeChoice.select(0);
            sizeChoice.setEnabled(false);
         } else {
            sizeChoice.setEnabled(true);
            if (selected == 1) {
               sizeChoice.select(0);
            } else {
               sizeChoice.select(1);
            }
         }
      }
   }

   public void setVisible(boolean visible) {
      super.setVisible(visible);
      // Focus goes to the OK button whenever visibility is set.
      okButton.requestFocus();
   }

   /**
    * The remaining WindowListener callbacks need no action; only windowClosing is handled.
    */
   public void windowActivated(WindowEvent event) {
   }

   public void windowClosed(WindowEvent event) {
   }

   /**
    * Closing the window acts like Cancel and applies nothing.
    */
   public void windowClosing(WindowEvent event) {
      if (event.getWindow().equals(this)) {
         dispose();
			app.ABZ(1);
         app.focusScreen();
      }
   }

   public void windowDeactivated(WindowEvent event) {
   }

   public void windowDeiconified(WindowEvent event) {
   }

   public void windowIconified(WindowEvent event) {
   }

   public void windowOpened(WindowEvent event) {
   }
}
