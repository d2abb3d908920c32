package ralbetro.TeemWorld.terminal;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import ralbetro.TeemWorld.Emulator.SessionPanel;
import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.utils.EncodedTextField;
import ralbetro.TeemWorld.utils.Language;
import ralbetro.TeemWorld.utils.TitledPanel;
import ralbetro.TeemWorld.utils.ProportionalGridLayout;
import ralbetro.TeemWorld.Hp70092.HpTerminal;

/** Class for displaying the Settings screen. */
public class SettingsPanel extends TitledPanel implements SessionPanel,
        ItemListener
{
    /** The main application object */
    private TeemWorldApp app;

	/** Prefix for the terminal model names */
	public static final String MODEL_PREFIX = "Hp";

    /** Answerback concealment identifier */
    public static final String ANSWERBACK_CONCEALED = "AnswerbackConcealed";

    /** Index of the first checkbox */
    private static final int CHECKBOX_FIRST = 0;

    /** Indices of the checkboxes */
	private static final int CHECKBOX_0 = 0;
	private static final int CHECKBOX_1 = 1;
	private static final int CHECKBOX_2 = 2;
	private static final int CHECKBOX_3 = 3;
	private static final int CHECKBOX_4 = 4;
	private static final int CHECKBOX_5 = 5;
	private static final int CHECKBOX_6 = 6;
	private static final int CHECKBOX_7 = 7;
	private static final int CHECKBOX_8 = 8;
	private static final int CHECKBOX_9 = 9;
	private static final int CHECKBOX_10 = 10;
	private static final int CHECKBOX_11 = 11;
	private static final int CHECKBOX_12 = 12;
	private static final int CHECKBOX_13 = 13;
	private static final int CHECKBOX_14 = 14;
	
    /** Last checkbox */
	private static final int CHECKBOX_LAST = 14;

    /** Array of checkboxes in the panel */
    private Checkbox[] checkboxes;

    /** Choice list of the available models */
    private Choice fontChoice;

    /** Text field holding the current model */
    private TextField modelField;

    /** Panel for representing the model  */
    private TitledPanel modelPanel;

    /** Name of the current model */
    private String modelName;

    /** Choice list used by the user to indicate the number of columns supported */
    private Choice sizeChoice;

    /** Panel for displaying size feature */
    private TitledPanel sizePanel;

    /** String editing field */
    private EncodedTextField stringField;

    /** Column number editing field */
    private TextField columnField;

    /** 1st break character field */
    private EncodedTextField firstCharField;

    /** 2nd break character field */
    private EncodedTextField secondCharField;

    /** Third character field */
    private EncodedTextField thirdCharField;

    /** Index of the currently selected model */
    private int selectedFontIndex;

    /** Constructs a settings panel object.
    * @param app the owning application object */
    public SettingsPanel(TeemWorldApp app)
    {
        this.app = app;
        this.setTitle("hpterm");
        // Left column holds the checkboxes and right column the fields, in the order they are
        // added below.
        this.setLayout(new GridLayout(1, 2));

        // -------
        // CHECK BOXES
        // -------

        // Create a panel for the checkboxes.
        Panel panel = new Panel();
        addCheckboxes( panel);

        this.add(panel);

        // -------
        // FIELDS
        // -------

        // Create a panel for the fields.
        panel = new Panel();
        panel.setLayout(new GridLayout(2, 1));

        // Add the character and column fields.
        addFields(panel);
        // Add the model and size selections.
        addModelAndSize(panel);

        // Both columns must exist before updateModelOptions below, which reads checkboxes,
        // modelField and thirdCharField.
        this.add(panel);

        // Enable the options that depend on the model.
        updateModelOptions();
    }


    /** Returns the label associated with this field
    * @param fieldId index of the required field
    * @param isButton selects the string table used
    * @return the label required, Appropriate to the current language */
    private String getFieldLabel(int fieldId, boolean isButton)
    {
        // isButton true reads string table 0, otherwise table 6; every call in this class passes
        // false.
        return (isButton)
                ? Language.getString(0, fieldId)
                : Language.getString(6, fieldId);
    }


    /** Apply the settings shown in the panel */
    public void commit()
    {
        // Nothing is applied beyond what saveSettings writes.
        saveSettings();
    }

    /** Handle action selection from the soft key (null operation)
     * @param id soft key identifier */
    public void setSessionId(int id)
    {
    }

    /** Provide the soft key identifier selected
     * @return soft key identifier */
    public int getState2()
    {
        // No soft key selection is tracked, so this is always 0.
        return 0;
    }

    /** Enable or disable the options that are only available
     * for the 70092 model */
    public void updateModelOptions()
    {
        // Match is exact and case sensitive; any other model text disables the options below.
        boolean enable = modelField.getText().equals("70092");

        // Checkbox 13 is not model dependent and stays enabled whatever the model.
        checkboxes[CHECKBOX_10].setEnabled(enable);
        checkboxes[CHECKBOX_11].setEnabled(enable);
        checkboxes[CHECKBOX_12].setEnabled(enable);
        checkboxes[CHECKBOX_14].setEnabled(enable);

        thirdCharField.setEnabled(enable);
    }

    /** Transfer the panel contents to the terminal */
    private void saveSettings()
    {
        // The emulation must be an HpTerminal, otherwise the cast throws ClassCastException.
        HpTerminal session = (HpTerminal) app.getEmulation();

        // General settings from the first five checkboxes
        session.getKeyboard().setLocalEcho(checkboxes[CHECKBOX_0].getState());
        session.getKeyboard().setCapsLock(checkboxes[CHECKBOX_1].getState());
        session.getKeyboard().setCursorKeyMode(checkboxes[CHECKBOX_2].getState());
        session.getScreen().setWrapEnabled(
                checkboxes[CHECKBOX_3].getState());
        session.getScreen().setScrollAtEdge(
                checkboxes[CHECKBOX_4].getState());


        // Set the serial link options from the next 4 checkboxes
        session.getSerialLink().setFieldMode(checkboxes[CHECKBOX_5].getState());
        session.getSerialLink().setBlockMode(checkboxes[CHECKBOX_6].getState());

        session.getSerialLink().setPendingSubmit(checkboxes[CHECKBOX_7].getState());

        session.getSerialLink().setKeyboardLocked(checkboxes[CHECKBOX_8].getState());

        // Set the emulator options from the following checkboxes
        session.getModeSettings().setAttributes(checkboxes[CHECKBOX_9].getState());
        session.getModeSettings().setFormFeedAllowed(checkboxes[CHECKBOX_10].getState());
        // Checkboxes disabled by updateModelOptions are still read and saved; disabling only stops
        // the user changing them.
        session.getScreen().setFormFeed(checkboxes[CHECKBOX_11].getState());
        session.getScreen().setSendReceive(checkboxes[CHECKBOX_12].getState());
        session.getKeyboard().setAutoLineFeed(checkboxes[CHECKBOX_13].getState());
        session.getKeyboard().setIgnoreInput(checkboxes[CHECKBOX_14].getState());


        // An empty return string leaves the current sequence unchanged rather than clearing it.
        String returnSequence = stringField.getText(true);
        if (returnSequence != null && returnSequence.length() > 0)
            session.getKeyboard().setReturnSequence(returnSequence);

        // Retrieve the three character fields
        char[] chars = firstCharField.getText(true).toCharArray();
        // Only the first character of each field is used; an empty field keeps the existing value.
        if (chars != null && chars.length > 0)
            session.getSerialLink().setPadChar(chars[0]);

        chars = secondCharField.getText(true).toCharArray();
        if (chars != null && chars.length > 0)
            session.getSerialLink().setEndChar(chars[0]);

        // Unlike the two break characters, the third character goes to the keyboard, not the
        // serial link.
        chars = thirdCharField.getText(true).toCharArray();
        if (chars != null && chars.length > 0)
            session.getKeyboard().setPendingChar(chars[0]);

        // Retrieve the column number field
        String cursorColumnStr = columnField.getText();
        // -1 marks "no valid column"; non-numeric text falls back to it and is then ignored.
        int cursorColumn = -1;
        if (cursorColumnStr != null && cursorColumnStr.length() > 0)
        {
            try
            {
                cursorColumn = Integer.parseInt(cursorColumnStr);
            }
            catch (NumberFormatException nfe)
            {
                cursorColumn = -1;
            }
        }

        // The field is 1-based and the keyboard 0-based: entering 80 on an 80-column screen saves
        // 79; 0, negatives and values past getColumns() are ignored.
        if (cursorColumn > 0 && cursorColumn <= session.getColumns())
            session.getKeyboard().saveCursorColumn(cursorColumn - 1);

        // Retrieve the model name; it is only kept if it differs
        // from the selected model
        String name = modelField.getText();
        // Choice.select(String) changes the selection only if the name is one of the items.
        fontChoice.select(name);
        // A name equal to a built-in model is stored as an empty custom model, so addModelAndSize
        // later falls back to the built-in name.
        if (name.equals(fontChoice.getSelectedItem()))
            name = "";
        app.getEmulation().getInputHandler().setText(new StringBuffer(name));

        // Read after the select above, so the index follows a typed name that matched a built-in
        // model.
        session.getSerialLink().setCode(fontChoice.getSelectedIndex());

        // Construct the number of columns per line
        int cols = Integer.parseInt(sizeChoice.getSelectedItem());
        // sizeChoice only holds "2", "4", "6" and "8", so parseInt cannot fail; the mode is
        // written only when it changes.
        if (session.getScreen().getColumnMode() != cols)
            session.getScreen().setColumnMode(cols);
    }
	
    /** Add all the checkboxes to their panel
    * @param panel the required panel */
    private void addCheckboxes(Panel panel)
    {
        // The emulation must be an HpTerminal for this cast to succeed.
        HpTerminal session = (HpTerminal) app.getEmulation();

        // Construct the checkboxes
        checkboxes = new Checkbox[15];
        // A null group makes these independent checkboxes, not radio buttons; array index equals
        // the label id in table 6.
        checkboxes[0] = new Checkbox(getFieldLabel(0,
                false), null, session.getKeyboard().isLocalEcho());
        checkboxes[1] = new Checkbox(getFieldLabel(1,
                false), null, session.getKeyboard().getCapsLock());
        checkboxes[2] = new Checkbox(getFieldLabel(2,
        		false ), null, session.getKeyboard().isCursorKeyMode());
        checkboxes[3] = new Checkbox(getFieldLabel(3,
                false), null, session.getScreen().isWrapEnabled());
       	checkboxes[4] = new Checkbox(getFieldLabel(4,
                false), null, session.getScreen().isScrollAtEdge());
        checkboxes[5] = new Checkbox(getFieldLabel(5,
                false), null, session.getSerialLink().isFieldMode());
        checkboxes[6] = new Checkbox(getFieldLabel(6,
                false), null, session.getSerialLink().isBlockMode());
       	checkboxes[7] = new Checkbox(getFieldLabel(7,
                false), null, session.getSerialLink().isPendingSubmit());
        checkboxes[8] = new Checkbox(getFieldLabel(8,
                false), null, session.getSerialLink().isKeyboardLocked());
        checkboxes[9] = new Checkbox(getFieldLabel(9,
                false), null, session.getModeSettings().getAttributes());
        checkboxes[10] = new Checkbox(getFieldLabel(10,
                false), null, session.getModeSettings().isFormFeedAllowed());
        checkboxes[11] = new Checkbox(getFieldLabel(11,
                false), null, session.getScreen().isFormFeed());
        checkboxes[12] = new Checkbox(getFieldLabel(12,
                false), null, session.getScreen().isSendReceive());
        checkboxes[13] = new Checkbox(getFieldLabel(13,
                false), null, session.getKeyboard().isAutoLineFeed());
        checkboxes[14] = new Checkbox(getFieldLabel(14,
                false), null, session.getKeyboard().isIgnoreInput());

        // Place the checkboxes into a group
        TitledPanel boxes = new TitledPanel(getFieldLabel(25, false));
        // Fifteen rows, one per checkbox; must stay in step with the array size and CHECKBOX_LAST.
        boxes.setLayout(new GridLayout(15, 1));
        for (int cb = CHECKBOX_FIRST; cb <= CHECKBOX_LAST; cb++)
            boxes.add(checkboxes[cb]);
        panel.add(boxes);

    }

    /** Add the character and column fields to their panels
     * @param panel the required panel */
    private void addFields(Panel panel)
    {
        HpTerminal session = (HpTerminal) app.getEmulation();

        // Configure the 5 fields group
        TitledPanel fields = new TitledPanel(Language.getString(
            6, 24));
        // Five rows: return string, first, second and third character, then cursor column (label
        // ids 17, 19, 20, 21, 18).
        fields.setLayout(new GridLayout(5, 1));

        // Add a field for the return string
        Container container = new Panel();
        container.setLayout(new BorderLayout());
        // The label fills the remaining width and is right aligned against the field pinned to the
        // east edge.
        container.add("Center",
                new Label(getFieldLabel(17,
                        false) + " ", Label.RIGHT));
        stringField = new EncodedTextField(
                new String(session.getKeyboard().getReturnSequence()),
                4, true);
        container.add("East", stringField);
        fields.add(container);

        // Add a field for the first character
        container = new Panel();
        container.setLayout(new BorderLayout());
        container.add("Center",
                new Label(getFieldLabel(19,
                        false) + " ", Label.RIGHT));
        firstCharField = new EncodedTextField("" +
                session.getSerialLink().getPadChar(), 2, true);
        container.add("East", firstCharField);
        fields.add(container);

        // Add a field for the second break character
        container = new Panel();
        container.setLayout(new BorderLayout());
        container.add("Center",
                new Label(getFieldLabel(20,
                        false) + " ", Label.RIGHT));
        secondCharField = new EncodedTextField("" +
                session.getSerialLink().getEndChar(), 2, true);
        container.add("East", secondCharField);
        fields.add(container);

        // Add a field for the third character
        container = new Panel();
        container.setLayout(new BorderLayout());
        container.add("Center",
                new Label(getFieldLabel(21,
                        false) + " ", Label.RIGHT));
        thirdCharField = new EncodedTextField("" +
                session.getKeyboard().getPendingChar(), 2, true);
        container.add("East", thirdCharField);
        fields.add(container);

        // Add a field for the cursor column position
        container = new Panel();
        container.setLayout(new BorderLayout());
        container.add("Center",
                new Label(getFieldLabel(18,
                        false) + " ", Label.RIGHT));
        // Stored column is 0-based but shown 1-based: a saved 0 appears as "1", undone by
        // saveSettings.
        columnField = new TextField("" +
                (session.getKeyboard().getSavedCursorColumn() + 1), 3);
        container.add("East", columnField);
        fields.add(container);

        // Add the group to the panel
        panel.add(fields);
    }

    /** Add the model selection and size settings to their panels
     * @param panel the required panel */
    private void addModelAndSize(Panel panel)
    {
        HpTerminal session = (HpTerminal) app.getEmulation();

        // Select model group
        Container container = new Panel();
        container.setLayout(new GridLayout(1, 2));
        TitledPanel models = new TitledPanel(Language.getString(
            6, 15));
        models.setLayout(new GridLayout(2, 1));

        modelField = new TextField(7);
        fontChoice = new Choice();
        int currentModel = session.getSerialLink().getCode();
        // Only the first three model names are listed; a current index outside 0..2 selects
        // nothing here, leaving the Choice on its first item and selectedFontIndex unchanged.
        for (int i = 0; i < 3; i++)
        {
            fontChoice.add(session.getSerialLink().getModelName(i));

            if (i == currentModel)
            {
                selectedFontIndex = currentModel;
                fontChoice.select(currentModel);
            }
        }
        // Fall back to the selected model name if no custom one is set
        modelName = app.getEmulation().getInputHandler().getText();
        // An empty custom model means the built-in name for the current index is shown.
        if (modelName.equals(""))
            modelName = session.getSerialLink().getModelName(currentModel);
        modelField.setText(modelName);
        models.add(modelField);
        models.add(fontChoice);
        // Both controls are disabled, so the user cannot edit the model from this panel.
        modelField.setEnabled(false);
        fontChoice.setEnabled(false);

        // Add the models group to the panel
        Container modelContainer = new Panel();
        modelContainer.add(models);
        container.add(modelContainer);
        modelPanel = models;

        // Select size group
        TitledPanel sizes = new TitledPanel(getFieldLabel(16, false));
        sizeChoice = new Choice();
        int columnMode = session.getScreen().getColumnMode();
        // Items are 2, 4, 6 and 8 ((i + 1) * 2); any other column mode leaves "2" selected, which
        // saveSettings then applies.
        for (int i = 0; i < 4; i++)
        {
            sizeChoice.add("" + ((i + 1) * 2));
            if (columnMode == (i + 1) * 2)
                sizeChoice.select(i);
        }

        // Add the size group to the panel
        sizes.add(sizeChoice);

        // Add the size panel to the settings/size panel
        Container sizeContainer = new Panel();
        sizeContainer.add(sizes);
        container.add(sizeContainer);
        sizePanel = sizes;

        // Add the group to the panel
        panel.add(container);


    }

    /** Method to add a component to a container with the given
     * grid bag constraints.
     * @param grid the layout used by the container
     * @param constraints the constraints to be applied to the component
     * @param component the component to be added
     * @param parent the container receiving the component
     * @param gridX the grid column of the component
     * @param gridY the grid row of the component
     * @param gridWidth the width of the component in grid cells
     * @param gridHeight the height of the component in grid cells
     * @param weightX the weighting that this compent is
     * given within its container in the x direction.
     * @param weightY the weighting that this compent is
     * given within its container in the y direction.
     * @param fillBox the fill direction of this component
     * within its container.
     * @param anchor the anchor of this component within its cell */

    public void add(ProportionalGridLayout grid, GridBagConstraints constraints,
            Component component, Container parent, int gridX, int gridY,
            int gridWidth, int gridHeight,
                double weightX, double weightY, int fillBox, int anchor)
    {
        // Every field set here is overwritten on each call, so only fields not set (insets,
        // padding) carry over from earlier use of the same constraints.
        constraints.fill   = fillBox;
        constraints.anchor = anchor;
        constraints.gridx = gridX;
        constraints.gridy = gridY;
        constraints.gridwidth = gridWidth;
        constraints.gridheight = gridHeight;
        constraints.weightx = weightX;
        constraints.weighty = weightY;
        constraints.fill = fillBox;
        grid.setConstraints(component, constraints);
        parent.add(component);

    }

    /** Handle selection events for the model choice */
    public void itemStateChanged(ItemEvent aie)
    {
        if (aie.getItem().equals(fontChoice))
        {
            // Show the selected model in the text field
            selectedFontIndex = fontChoice.getSelectedIndex();
            // updateModelOptions below reads this text, so it must be set first.
            modelField.setText(fontChoice.getSelectedItem());

            // Enable or disable the model dependent options
            updateModelOptions();
        }

    }

}
