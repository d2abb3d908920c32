/*
 * Tracks the current softkey menu and routes key presses and label requests to the handler for
 * that menu. It also draws the cursor position, lock and insert indicators on status rows 24 and
 * 25, as well as a two-line host message. The constructor builds the handlers and the message
 * lines, but init must run before any drawing, because it fetches the terminal's components and
 * labels. setMode switches menus and redraws. The refresh methods redraw an indicator only when
 * its cached value differs from the current state.
 */
package ralbetro.TeemWorld.terminal;

import ralbetro.TeemWorld.Display.DisplayCell;
import ralbetro.TeemWorld.Display.DisplayLine;
import ralbetro.TeemWorld.Display.ScrollPanel;
import ralbetro.TeemWorld.utils.Language;
import ralbetro.TeemWorld.Hp70092.HpEmulator;
import ralbetro.TeemWorld.Hp70092.HpTerminal;
import ralbetro.TeemWorld.Hp70092.Transfer;

/**
 * Controls the softkey menus and the status indicators.
 */
public class SoftKeyController {

	/**
	 * With MAX_SPAN at 8, HALF_SPAN is 16 and FULL_SPAN is 80.
	 */
	public static final int MAX_SPAN = 8;
	public static final int HALF_SPAN = 2 * MAX_SPAN;
	public static final int FULL_SPAN = 10 * MAX_SPAN;

	public static final int TYPE_SINGLE = 0;
	public static final int TYPE_PAGE = 1;
	public static final int TYPE_FORWARD = 2;
	public static final int TYPE_REVERSE = 3;
	public static final int TYPE_LINE = 4;
	/**
	 * getMenuItems has no case for TYPE_MENU_A, TYPE_MENU_B, TYPE_STATUS or NONE and returns null
	 * for them; dispatchAction sends TYPE_STATUS and NONE to the user key handler.
	 */
	public static final int TYPE_MENU_A = 5;
	public static final int TYPE_MENU_B = 6;
	public static final int TYPE_STATUS = 7;
	public static final int NONE = 8;

	public static final char MARK_CHAR = '*';
	public static final char BLANK_CHAR = ' ';
	/**
	 * Equal to TYPE_STATUS, so refreshDisplay shows the message rows whenever type is TYPE_STATUS.
	 */
	public static final int TYPE_STATUS_ALT = TYPE_STATUS;

	private int type;
	/**
	 * The last type set through setMode, other than NONE and TYPE_STATUS.
	 */
	private int lastType;

	/**
	 * Last drawn indicator values; resetStatusCache sets them to differ from the current state, so
	 * the next refresh always draws.
	 */
	private int cachedRow;
	private int cachedCol;
	private boolean cachedLockState;
	private boolean cachedInsertActive;
	private boolean cachedWrapActive;

	// Defined handlers
	private UserSoftKeys forwardHandler;
	private LineEditKeys reverseHandler;
	private ModeSoftKeys pageHandler;
	private ModeLabelMenu singleHandler;
	private TabScrollKeys lineHandler;
	
	/**
	 * Two message rows drawn at screen rows 24 and 25. lineIndex and columnIndex give the write
	 * position, and messageLength counts the characters still expected.
	 */
	private DisplayLine[] lineBuffers;
	private int lineIndex;
	private int columnIndex;
	private boolean messageActive;
	private int messageLength;
	private String lockLabel;
	private String insert;
	private String wrapLabel;
	
	private HpTerminal terminal;
	private SoftkeyBar printCursor;
	private HpEmulator cursor;
	private TerminalKeyHandler status;
	private ScreenRenderer charMapper;
	private PairColourMap attributeSource;
	private Transfer output;
	
	/**
	 * Creates a new softkey controller.
	 */
	public SoftKeyController(HpTerminal terminal) {
		this.terminal = terminal;
		this.type = TYPE_SINGLE;
		this.lastType = TYPE_SINGLE;
		forwardHandler = new UserSoftKeys(terminal);
		reverseHandler = new LineEditKeys(terminal);
		pageHandler = new ModeSoftKeys(terminal);
		singleHandler = new ModeLabelMenu(terminal);
		lineHandler = new TabScrollKeys(terminal);
		lineBuffers = new DisplayLine[2];
		lineBuffers[0] = new DisplayLine(terminal.getBlankCell());
		lineBuffers[1] = new DisplayLine(terminal.getBlankCell());
	}
	
	/**
	 * Returns the user key's string for TYPE_FORWARD, TYPE_STATUS and NONE, and an empty buffer
	 * for other types; action decides whether the chosen handler also runs the key.
	 */
	public StringBuffer dispatchAction(int key, boolean action) {
		StringBuffer s = new StringBuffer();
		switch (type) {
			case TYPE_SINGLE:
				if (action) singleHandler.action(key);
				break;

			case TYPE_PAGE:
				if (action) pageHandler.action(key);
				break;

			case TYPE_FORWARD:
			case TYPE_STATUS:
			case NONE:
				s.append(((forwardHandler.getKey(key)).getString()));
				if (action) forwardHandler.action(key);
				break;

			case TYPE_REVERSE:
				if (action) reverseHandler.action(key);
				break;

			case TYPE_LINE:
				if (action) lineHandler.action(key);
				break;
		}
		return(s);
	}
	
	/**
	 * Must run after the terminal's components exist and before any refresh, since every refresh
	 * reads the fields set here.
	 */
	public void init() {
		printCursor = terminal.getPageStore();
		cursor = terminal.getScreen();
		status = terminal.getKeyboard();
		charMapper = terminal.getTextStyler();
		attributeSource = terminal.getPalette();
		output = terminal.getSerialLink();
		forwardHandler.init();
		reverseHandler.init();
		pageHandler.loadMenuReference();
		singleHandler.bindComponents();
		lineHandler.bindComponents();

		insert = Language.getString(5, 33);
		lockLabel = Language.getString(5, 34);
		wrapLabel = Language.getString(5, 35);

		resetStatusCache();
	}

	public SoftKey[] getMenuItems() {
		SoftKey keys[] = null;
		switch (type) {
			case TYPE_SINGLE:
				keys = singleHandler.getKeys();
				break;

			case TYPE_PAGE:
				keys = pageHandler.getKeys();
				break;

			case TYPE_FORWARD:
				keys = forwardHandler.getKeys();
				break;

			case TYPE_REVERSE:
				keys = reverseHandler.getKeys();
				break;

			case TYPE_LINE:
				keys = lineHandler.getKeys();
				break;

		}
		return(keys);
	}
	
	/**
	 * In status mode the message rows are drawn across the full width. Otherwise the cache is
	 * reset first, so all three indicators are redrawn.
	 */
	public void refreshDisplay() {
		terminal.drawSoftKeys(getMenuItems());
		if (type == TYPE_STATUS_ALT) {
			terminal.drawRow(lineBuffers[0], 0, 24, 0, terminal.getColumns() - 1, null, false);
			terminal.drawRow(lineBuffers[1], 0, 25, 0, terminal.getColumns() - 1, null, false);
		}
		else {
			resetStatusCache();
			refreshCursorStatus();
			refreshLockStatus();
			refreshInsertStatus();
		}
	}

	/**
	 * Negating the current state makes each cached flag differ from it, and -1 matches no cursor
	 * position.
	 */
	private void resetStatusCache() {
		cachedLockState = !(status.isEnabled() || output.isAwaiting());
		cachedInsertActive = !cursor.isMarked();
		cachedWrapActive = !cursor.isMarkedBoth();
		cachedRow = -1;
		cachedCol = -1;
	}
	
	/**
	 * Nothing happens when the type is unchanged. Labels are reworked and the screen refreshed
	 * only when the old or new type is TYPE_REVERSE; entering it also moves the page store window
	 * to origin 0,3.
	 */
	public void setMode(int newType) {
		if (type != newType) {
			boolean labels = (!((newType != TYPE_REVERSE) && (type != TYPE_REVERSE)));
			type = newType;
			
			if (newType == TYPE_REVERSE) {
				printCursor.setWindowOrigin(0, 3);
			}

			if ((newType != NONE) && (newType != TYPE_STATUS))
				lastType = newType;

			if (labels) {
				if (cursor.isNoEcho()) {
					if (newType == TYPE_REVERSE) printCursor.renderLabels();
					else printCursor.commitLabels();
				}
				terminal.refreshScreen();
			
				ScrollPanel scroller = terminal.getApp().getEmulation().getScrollbar();
				if (scroller != null) scroller.update(false);
			}
			
			refreshDisplay();
		}
	}
	
	public int getLastType() {return(lastType);}
	
	public UserSoftKeys getForwardHandler() {return(forwardHandler);}
	
	public LineEditKeys getReverseHandler() {return(reverseHandler);}
	
	public ModeSoftKeys getPageHandler() {return(pageHandler);}
	
	public ModeLabelMenu getSingleHandler() {return(singleHandler);}
	
	public TabScrollKeys getLineHandler() {return(lineHandler);}

	/**
	 * Always clears both rows and the write position. A size of 0 or less leaves messageActive and
	 * messageLength as they were, and sizes above 160 are capped.
	 */
	public void startMessage(int size) {
		lineIndex = 0;
		columnIndex = 0;
		lineBuffers[0].clear();
		lineBuffers[1].clear();
		if (size > 0) {
			messageActive = true;
			if (size > 160) size = 160;
			messageLength = size;
		}
	}
	
	public boolean isMessageActive() {return(messageActive);}

	/**
	 * The high bit is stripped, and each character, CR and LF included, uses up one of
	 * messageLength. LF moves from row 0 to row 1 and keeps the column; on row 1 it is drawn. For
	 * startMessage(3) followed by A, LF, B: A lands at 0,0, LF moves the position to row 1 column
	 * 1, B lands there, and the count reaching 0 ends the message and redraws.
	 */
	public void receiveMessageChar(char c) {
		c &= 127;
		if (c == '\r')
			columnIndex = 0;
		else if ((c == '\n') && (lineIndex == 0))
			lineIndex = 1;
		else {
			DisplayCell target = lineBuffers[lineIndex].getCell(columnIndex);
			charMapper.drawCharacter(c, target, false);
			target.setForeground(attributeSource.getActivePair());
			// Row 0 wraps to row 1 at the last column, while row 1 keeps overwriting its last
			// cell.
			if (columnIndex == terminal.getColumns() - 1) {
				if (lineIndex == 0) {
					lineIndex = 1;
					columnIndex = 0;
				}
			}
			else columnIndex++;
		}
		messageLength--;
		if (messageLength == 0) {
			messageActive = false;
			refreshDisplay();
		}
	}

	public void refreshAll() {
		refreshCursorStatus();
		refreshLockStatus();
		refreshInsertStatus();
		singleHandler.refreshLabels();
		reverseHandler.updateInsertLabel();
	}
	
	/**
	 * TYPE_REVERSE shows the page store window position, and other types show the screen cursor.
	 * Both print one-based at row 24 column 36, with the row padded to three characters and the
	 * column to four; row 4, column 11 gives "  5" then "  12". NONE blanks the field, and
	 * TYPE_STATUS leaves it alone.
	 */
	public void refreshCursorStatus() {
		if ((type != TYPE_STATUS) && (type != NONE)) {
			int x, y;
			if (type == TYPE_REVERSE) {
				x = printCursor.getWindowX();
				y = printCursor.getWindowY();
			}
			else {
				x = cursor.getCursorRow(true);
				y = cursor.getCursorColumn();
			}

			if ((x != cachedRow) || (y != cachedCol)) {
				cachedRow = x;
				cachedCol = y;
				
				String row;
				if (x < 9) {
					row = (new StringBuffer("  "))
						.append(Integer.toString(cachedRow + 1, 10)).toString();
				}
				else if (x < 99) {
					row = (new StringBuffer(" "))
						.append(Integer.toString(cachedRow + 1, 10)).toString();
				}
				else
					row = Integer.toString(cachedRow + 1, 10);
	
				String col;
				if (y < 9) {
					col = (new StringBuffer("   "))
						.append(Integer.toString(cachedCol + 1, 10)).toString();
				}
				else if (y < 99) {
					col = (new StringBuffer("  "))
						.append(Integer.toString(cachedCol + 1, 10)).toString();
				}
				else
					col = (new StringBuffer(" "))
						.append(Integer.toString(cachedCol + 1, 10)).toString();
	
				String text = row + col;
				terminal.drawStatusText(text, 24, 36);
			}
		}
		else if (type == NONE)
			terminal.drawStatusText("        ", 24, 36);
	}

	/**
	 * The label shows when the keyboard handler reports enabled or the serial link is awaiting,
	 * and is drawn at row 25 column 36 only when that changes.
	 */
	public void refreshLockStatus() {
		if ((type != TYPE_STATUS) && (type != NONE)) {
			boolean locked = (status.isEnabled() || output.isAwaiting());
			if (cachedLockState != locked) {
				cachedLockState = locked;
				terminal.drawStatusText((cachedLockState) ? lockLabel : "   ", 25,
					36);
			}
		}
		else if (type == NONE)
			terminal.drawStatusText("   ", 25, 36);
	}

	/**
	 * Blank when the cursor is not marked, the wrap label when marked on both, and otherwise the
	 * insert label, at row 25 column 40.
	 */
	public void refreshInsertStatus() {
		if ((type != TYPE_STATUS) && (type != NONE)) {
			if ((cachedInsertActive != cursor.isMarked()) ||
				(cachedWrapActive != cursor.isMarkedBoth())) {

				cachedInsertActive = cursor.isMarked();
				cachedWrapActive = cursor.isMarkedBoth();
				terminal.drawStatusText(
					(cachedInsertActive == false) ? "   " : ((cachedWrapActive) ?
					wrapLabel : insert), 25, 40);
			}
		}
		else if (type == NONE)
			terminal.drawStatusText("   ", 25, 40);
	}

	/**
	 * Redraws key i highlighted. Nothing is drawn for types whose menu is null, and i must index
	 * the returned array.
	 */
	public void activateItem(int i, char c) {
		SoftKey[] keys = getMenuItems();
		if (keys != null) {
			terminal.drawSoftKey(i, keys[i].getLabel(),
				keys[i].isActive(), true);
		}
	}

	public int getType() {return(type);}

	/**
	 * Sets the menu type without redrawing or recording it as the last menu; the reset defaults
	 * use it before the display is drawn.
	 */
	public void setType(int newType) {type = newType;}
}
