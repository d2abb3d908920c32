package ralbetro.TeemWorld.Hp70092;

import ralbetro.TeemWorld.Display.DisplayCell;
import ralbetro.TeemWorld.Display.DisplayLine;
import ralbetro.TeemWorld.Display.StatusHolder;
import ralbetro.TeemWorld.utils.ByteBuffer;
import ralbetro.TeemWorld.utils.Language;
import ralbetro.TeemWorld.utils.Telnet;
import ralbetro.TeemWorld.terminal.ColourLine;
import ralbetro.TeemWorld.terminal.PrintEngine;
import ralbetro.TeemWorld.terminal.ScreenRenderer;
import ralbetro.TeemWorld.terminal.SoftKey;
import ralbetro.TeemWorld.terminal.SoftKeyController;
import ralbetro.TeemWorld.terminal.SoftkeyBar;
import ralbetro.TeemWorld.terminal.TerminalKeyHandler;
import ralbetro.TeemWorld.terminal.UserSoftKeys;

public class Transfer extends StatusHolder {
   private static final int PENDING_STATUS_A = 1;
   private static final int PENDING_STATUS_B = 2;
   private static final int PENDING_PRINT_MODE = 4;
   private static final int PENDING_CURSOR_REPORT = 8;
   private static final int PENDING_CURSOR_HIDE = 16;
   private static final int PENDING_KEY = 32;
   private static final int PENDING_ENTER = 64;
   private static final int PENDING_TAB = 128;
   private static final int PENDING_ERASE = 256;
   private static final int PENDING_RESET = 512;
   private static final int PENDING_CHAR = 1024;
   private static final int PENDING_BREAK = 2048;
   private static final int PENDING_HOME = 4096;
   private static final int PENDING_FIELD = 8192;
   private static final int PENDING_LINE = 16384;
   private static final int PENDING_CLEAR = 32768;
   private static final int PENDING_ATTN = 65536;
   private static final int PENDING_FUNCTION = 2097152;
   private static final int PENDING_IDENTIFY = 67108864;
   private int pendingFlags;
   private boolean fieldMode;
   private boolean blockMode;
   private boolean pendingSubmit;
   private boolean sendReady;
   private boolean insertOn;
   private boolean autoSkip;
   private char padChar;
   private char endChar;
   private boolean acceptingInput;
   private boolean deferredDispatch;
   private boolean keyboardLocked;
   private int attrFlags;
   private int lastAttrA;
   private int lastAttrB;
   private int lastAttrC;
   private boolean charReady;
   private int functionKeyCode;
   private int key;
   private char pendingChar;
   private int extraA;
   private int extraB;
   private int modelIndex;
   private static final String[] MODEL_NAMES = new String[]{"70092", "HP2392A", "2622A"};
   private String terminalId;
   private ByteBuffer outBuffer;
   private boolean awaitingResponse;
   private int[] softKeyA;
   private int[] softKeyB;
   private int[] softKeyC;
   private int[] softKeyX;
   private int[] softKeyY;
   private int[] softKeyZ;
   private int pendingKeyIndex;
   private HpTerminal session;
   private TerminalKeyHandler settings;
   private HpEmulator cursor;
   private PrintEngine printer;
   private ColourLine rowBuffer;
   private SoftKeyController display;
   private UserSoftKeys keyMap;
   private ScreenRenderer charset;
   private SoftkeyBar statusLine;

   public Transfer(HpTerminal terminal) {
      super(terminal.getApp());
      this.pendingKeyIndex = -1;
      this.session = terminal;
      this.outBuffer = new ByteBuffer();
      this.softKeyA = new int[8];
      this.softKeyB = new int[8];
      this.softKeyC = new int[8];
      this.softKeyX = new int[8];
      this.softKeyY = new int[8];
      this.softKeyZ = new int[8];
      this.pendingFlags = 0;
      this.setAcceptingInput(true);
   }

   public void attachComponents() {
      this.settings = this.session.getKeyboard();
      this.cursor = this.session.getScreen();
      this.printer = this.session.getModeSettings();
      this.rowBuffer = this.session.getLineStore();
      this.display = this.session.getSoftKeys();
      this.keyMap = this.display.getForwardHandler();
      this.charset = this.session.getTextStyler();
      this.statusLine = this.session.getPageStore();
   }

   public void setAwaiting(boolean value) {
      this.awaitingResponse = value;
      this.display.refreshLockStatus();
   }

   public boolean isAwaiting() {
      return this.awaitingResponse;
   }

   public void setCode(int code) {
      this.modelIndex = code;
   }

   public void setTerminalId(String id) {
      if (id == null) {
         this.terminalId = "";
      } else {
         this.terminalId = id;
      }

   }

   public int getCode() {
      return this.modelIndex;
   }

   public String getModelName(int index) {
      return MODEL_NAMES[index];
   }

   public String getText() {
      return this.terminalId == null ? "" : this.terminalId;
   }

   public void setSoftKey(int index, int a, int b, int c, int x, int y, int z) {
      if (index < 0) {
         index = 0;
      }

      if (index >= 8) {
         index = 7;
      }

      this.softKeyA[index] = a;
      this.softKeyB[index] = b;
      this.softKeyC[index] = c;
      this.softKeyX[index] = x;
      this.softKeyY[index] = y;
      this.softKeyZ[index] = z;
   }

   public void setAcceptingInput(boolean ready) {
      this.acceptingInput = ready;
   }

   public boolean isAcceptingInput() {
      return this.acceptingInput;
   }

   private void clearAndDispatch() {
      this.acceptingInput = false;
      this.dispatchIfReady();
   }

   private void sendToEnd() {
      if (!this.checkProtected()) {
         int currentRow = this.cursor.getCursorRow(true);
         int currentCol = this.cursor.getCursorColumn();
         int maxCol = this.session.getColumns();

         while(true) {
            DisplayLine line = this.rowBuffer.getLine(currentRow, true);

            for(; currentCol < maxCol; ++currentCol) {
               this.cursor.moveCursor(currentRow, currentCol, true);
               DisplayCell cell = line.getCell(currentCol);
               if ((cell.getAttributes() & 1879834624) != 0) {
                  this.emitAttributes(cell.getAttributes());
               }

               char ch = cell.getCharacter();
               if (ch == 0) {
                  break;
               }

               ch = this.toHostChar(ch);
               this.emitChar(ch);
               if (this.endChar == (byte)ch) {
                  this.cursor.cursorRight();
                  this.send();
                  return;
               }
            }

            this.cursor.moveCursor(currentRow, 0, true);
            this.emitCrLf();
            this.resetAttrState();
            if (this.atLastLine()) {
               this.cursor.moveCursor(this.cursor.getCursorRow(true), 0, true);
               if (this.rowBuffer.getCursorX() != this.rowBuffer.getScrollLimit()) {
                  this.cursor.homeCursor();
               }

               this.emitChar(this.endChar);
               break;
            }

            currentRow = this.cursor.getCursorRow(true);
            currentCol = 0;
         }
      }

      this.send();
   }

   private void sendInput(boolean autoSend) {
      if (this.display.getType() == 3) {
         this.emitStatusFields();
      } else if (autoSend) {
         if (!this.checkProtected()) {
            if (this.cursor.isProtected() && this.cursor.moveToNextUnprotected()) {
               this.cursor.applyScrollRegion();
               this.emitChar(this.endChar);
               this.send();
               return;
            }

            int currentRow = this.cursor.getCursorRow(true);
            int currentCol = this.cursor.getCursorColumn();
            int maxCol = this.session.getColumns();
            DisplayLine line = this.rowBuffer.getLine(currentRow, true);

            while(true) {
               char ch = this.toHostChar(line.getCell(currentCol).getCharacter());
               this.emitChar(ch);
               if (++currentCol < maxCol) {
                  this.cursor.moveCursor(currentRow, currentCol, true);
               } else {
                  this.cursor.moveCursor(currentRow, 0, true);
                  this.cursor.linefeedScroll();
                  currentRow = this.cursor.getCursorRow(true);
                  currentCol = this.cursor.getCursorColumn();
                  line = this.rowBuffer.getLine(currentRow, true);
               }

               if (this.endChar == (byte)ch) {
                  this.send();
                  return;
               }

               if (this.cursor.isProtected()) {
                  if (this.cursor.isBeforeProtected()) {
                     this.emitChar(this.endChar);
                     break;
                  }

                  this.emitChar(this.padChar);
                  this.cursor.moveToNextUnprotected();
                  currentRow = this.cursor.getCursorRow(true);
                  currentCol = this.cursor.getCursorColumn();
                  line = this.rowBuffer.getLine(currentRow, true);
               } else if (this.cursor.isBoundary(currentRow, currentCol)) {
                  this.emitChar(this.padChar);
               }
            }
         }

         this.send();
      } else {
         this.sendToEnd();
      }

   }

   private void sendToEndCr() {
      if (!this.checkProtected()) {
         int currentRow = this.cursor.getCursorRow(true);
         int currentCol = this.cursor.getCursorColumn();
         int maxCol = this.session.getColumns();

         for(DisplayLine line = this.rowBuffer.getLine(currentRow, true); currentCol < maxCol; this.cursor.moveCursor(currentRow, ++currentCol, true)) {
            DisplayCell cell = line.getCell(currentCol);
            if ((cell.getAttributes() & 1879834624) != 0) {
               this.emitAttributes(cell.getAttributes());
            }

            char ch = cell.getCharacter();
            if (ch == 0) {
               break;
            }

            ch = this.toHostChar(ch);
            this.emitChar(ch);
            if (this.endChar == (byte)ch) {
               this.emitNewline();
               this.cursor.cursorRight();
               this.send();
               return;
            }
         }
      }

      this.moveToNextField();
      this.emitNewline();
      this.send();
   }

   private void sendInputCr(boolean autoSend) {
      if (this.display.getType() == 3) {
         this.sendFieldAck(this.statusLine.getWindowX());
      } else if (autoSend) {
         if (!this.checkProtected()) {
            if (this.cursor.isProtected() && this.cursor.moveToNextUnprotected()) {
               this.cursor.applyScrollRegion();
               this.emitChar(this.endChar);
               this.emitNewline();
               this.send();
               return;
            }

            int currentRow = this.cursor.getCursorRow(true);
            int x = this.cursor.getCursorColumn();
            int columnMax = this.session.getColumns();
            DisplayLine line = this.rowBuffer.getLine(currentRow, true);

            while(!this.cursor.isProtected()) {
               char ch = this.toHostChar(line.getCell(x).getCharacter());
               this.emitChar(ch);
               if (x == columnMax - 1) {
                  break;
               }

               this.cursor.moveCursor(currentRow, ++x, true);
               if (this.endChar == (byte)ch || this.cursor.isBoundary(currentRow, x)) {
                  break;
               }
            }
         } else {
            this.cursor.moveCursor(this.cursor.getCursorRow(true), 0, true);
         }

         this.emitNewline();
         this.send();
      } else {
         this.sendToEndCr();
      }

   }

   private void sendToEndCrWrap() {
      if (!this.checkProtected()) {
         int currentRow = this.cursor.getCursorRow(true);
         int currentCol = this.cursor.getCursorColumn();
         int maxCol = this.session.getColumns();
         DisplayLine line = this.rowBuffer.getLine(currentRow, true);

         while(currentCol < maxCol) {
            DisplayCell cell = line.getCell(currentCol);
            if ((cell.getAttributes() & 1879834624) != 0) {
               this.emitAttributes(cell.getAttributes());
            }

            char ch = cell.getCharacter();
            if (ch == 0) {
               break;
            }

            ch = this.toHostChar(ch);
            this.emitChar(ch);
            if (this.endChar == (byte)ch) {
               this.emitNewline();
               this.cursor.cursorRight();
               this.send();
               return;
            }

            this.cursor.moveCursor(currentRow, ++currentCol, true);
         }
      }

      this.moveToNextField();
      this.emitNewline();
      this.send();
   }

   private void sendInputCrWrap(boolean autoSend) {
      if (this.display.getType() == 3) {
         this.sendFieldAck(this.statusLine.getWindowX());
      } else if (autoSend) {
         if (!this.checkProtected()) {
            if (this.cursor.isProtected() && this.cursor.moveToNextUnprotected()) {
               this.cursor.applyScrollRegion();
               this.emitChar(this.endChar);
               this.emitNewline();
               this.send();
               return;
            }

            int currentRow = this.cursor.getCursorRow(true);
            int x = this.cursor.getCursorColumn();
            int columnMax = this.session.getColumns();
            DisplayLine line = this.rowBuffer.getLine(currentRow, true);

            while(!this.cursor.isProtected()) {
               char ch = this.toHostChar(line.getCell(x).getCharacter());
               this.emitChar(ch);
               if (x == columnMax - 1) {
                  break;
               }

               this.cursor.moveCursor(currentRow, ++x, true);
               if (this.endChar == (byte)ch || this.cursor.isBoundary(currentRow, x)) {
                  break;
               }
            }
         } else {
            this.cursor.moveCursor(this.cursor.getCursorRow(true), 0, true);
         }

         this.emitNewline();
         this.send();
      } else {
         this.sendToEndCrWrap();
      }

   }

   private void sendTabField() {
      if (this.display.getType() == 3) {
         this.sendFieldAck(this.statusLine.getWindowX());
      } else {
         int savedCol = this.settings.getSavedCursorColumn();
         if (!this.checkProtected()) {
            int currentRow = this.cursor.getCursorRow(true);
            int maxCol = this.session.getColumns();
            DisplayLine line = this.rowBuffer.getLine(currentRow, true);
            if (this.rowBuffer.hasColourPair(line)) {
               this.cursor.moveCursor(currentRow, this.rowBuffer.getColourPair(line), true);
            } else {
               this.cursor.moveCursor(currentRow, savedCol, true);
            }

            savedCol = this.cursor.getCursorColumn();
            int currentCol = savedCol;

            while(currentCol < maxCol) {
               char ch = line.getCell(currentCol).getCharacter();
               if (ch == 0) {
                  break;
               }

               ch = this.toHostChar(ch);
               this.emitChar(ch);
               if (this.endChar == ch) {
                  this.emitNewline();
                  this.cursor.cursorRight();
                  this.send();
                  return;
               }

               ++currentCol;
               this.cursor.moveCursor(currentRow, currentCol, true);
            }
         }

         this.emitNewline();
         if (this.settings.isLocalEcho()) {
            this.moveToNextField();
         } else {
            this.cursor.moveCursor(this.cursor.getCursorRow(true), savedCol, true);
         }

         if (this.cursor.isOriginMode()) {
            this.cursor.setOriginMode(false);
         }

         this.send();
      }

   }

   public void setCharReady(boolean ready) {
      this.charReady = ready;
   }

   public boolean isCharReady() {
      return this.charReady;
   }

   public void setFieldMode(boolean enabled) {
      this.fieldMode = enabled;
   }

   public boolean isFieldMode() {
      return this.fieldMode;
   }

   public void setBlockMode(boolean enabled) {
      this.blockMode = enabled;
   }

   public boolean isBlockMode() {
      return this.blockMode;
   }

   private void dispatchIfReady() {
      if (!this.blockMode) {
         if (this.acceptingInput) {
            this.dispatchNextPending();
         }
      } else if (!this.pendingSubmit) {
         this.dispatchDeferred();
      } else {
         this.dispatchNextPending();
      }

   }

   private void dispatchIfNotPending() {
      if (!this.pendingSubmit) {
         this.dispatchDeferred();
      } else {
         this.dispatchNextPending();
      }

   }

   private void dispatchIfLocal() {
      if (this.blockMode && !this.pendingSubmit) {
         this.dispatchDeferred();
      } else {
         this.dispatchNextPending();
      }

   }

   private void dispatchDeferred() {
      if (this.acceptingInput) {
         this.sendInterrupt();
      } else {
         this.deferredDispatch = true;
      }

   }

   public void onInputAvailable() {
      if (!this.cursor.isNoEcho()) {
         this.acceptingInput = true;
         if (this.pendingFlags != 0) {
            if (this.deferredDispatch) {
               this.sendInterrupt();
               this.deferredDispatch = false;
               this.acceptingInput = false;
            } else {
               this.dispatchNextPending();
            }
         }

      }
   }

   public void addPendingFlag(int flag) {
      this.pendingFlags |= flag;
      if (this.settings.isIgnoreInput()) {
         this.settings.setQueueing(true);
      }

   }

   public void clearPendingFlag(int flag) {
      this.pendingFlags &= ~flag;
   }

   public int getPendingFlags() {
      return this.pendingFlags;
   }

   // Handles only the lowest pending request per call.
   private void dispatchNextPending() {
      if ((this.pendingFlags & 1) != 0) {
         this.sendStatusA();
         this.pendingFlags &= -2;
      } else if ((this.pendingFlags & 2) != 0) {
         this.sendStatusB();
         this.pendingFlags &= -3;
      } else if ((this.pendingFlags & 4) != 0) {
         this.sendPrintMode();
         this.pendingFlags &= -5;
      } else if ((this.pendingFlags & 8) != 0) {
         this.sendCursorReport();
         this.pendingFlags &= -9;
      } else if ((this.pendingFlags & 16) != 0) {
         this.sendCursorHide();
         this.pendingFlags &= -17;
      } else if ((this.pendingFlags & 32) != 0) {
         this.sendKeyLabel();
         this.pendingFlags &= -33;
      } else if ((this.pendingFlags & 64) != 0) {
         this.sendPrintTrigger();
         this.pendingFlags &= -65;
      } else if ((this.pendingFlags & 128) != 0) {
         this.sendEnterKey();
         this.pendingFlags &= -129;
      } else if ((this.pendingFlags & 256) != 0) {
         this.sendTabKey();
         this.pendingFlags &= -257;
      } else if ((this.pendingFlags & 512) != 0) {
         this.sendHomeKey();
         this.pendingFlags &= -513;
      } else if ((this.pendingFlags & 1024) != 0) {
         this.sendCharKey();
         this.pendingFlags &= -1025;
      } else if ((this.pendingFlags & 2048) != 0) {
         this.sendTerminalId();
         this.pendingFlags &= -2049;
      } else if ((this.pendingFlags & 4096) != 0) {
         this.sendIdentifyA();
         this.pendingFlags &= -4097;
      } else if ((this.pendingFlags & 8192) != 0) {
         this.sendIdentifyB();
         this.pendingFlags &= -8193;
      } else if ((this.pendingFlags & 16384) != 0) {
         this.sendIdentifyC();
         this.pendingFlags &= -16385;
      } else if ((this.pendingFlags & 32768) != 0) {
         this.sendIdentifyD();
         this.pendingFlags &= -32769;
      } else if ((this.pendingFlags & 65536) != 0) {
         this.sendIdentifyE();
         this.pendingFlags &= -65537;
      } else if ((this.pendingFlags & 2097152) != 0) {
         this.sendAttributes();
         this.pendingFlags &= -2097153;
      } else if ((this.pendingFlags & 67108864) != 0) {
         this.sendModelId();
         this.pendingFlags &= -67108865;
      }

      this.acceptingInput = false;
      this.deferredDispatch = false;
   }

   public void queueStatusA() {
      if ((this.pendingFlags & 1) == 0) {
         this.addPendingFlag(1);
         this.clearAndDispatch();
      }

   }

   public void queueStatusB() {
      if ((this.pendingFlags & 2) == 0) {
         this.addPendingFlag(2);
         this.clearAndDispatch();
      }

   }

   public void queuePrintMode(int mode) {
      if ((this.pendingFlags & 4) == 0) {
         if (mode == 4 || mode == 6) {
            this.functionKeyCode = mode;
            this.addPendingFlag(4);
            this.clearAndDispatch();
         }
      }

   }

   public void queueCursorReport() {
      if ((this.pendingFlags & 8) == 0) {
         this.addPendingFlag(8);
         this.clearAndDispatch();
      }

   }

   public void queueCursorHide() {
      if ((this.pendingFlags & 16) == 0) {
         this.addPendingFlag(16);
         this.clearAndDispatch();
      }

   }

   public void queueKey(int key) {
      if ((this.pendingFlags & 32) == 0) {
         this.addPendingFlag(32);
         this.key = key;
         if (this.settings.isKeyLocked()) {
            this.settings.setEnabled(true);
         }

         SoftKey softKey = this.keyMap.getKey(key);
         if (softKey.getMode() == 'T') {
            if (this.cursor.isLineFeedMode() && this.fieldMode) {
               this.dispatchIfNotPending();
            } else {
               this.dispatchIfReady();
            }
         } else {
            this.dispatchNextPending();
         }

      }
   }

   public void queueEnter() {
      if ((this.pendingFlags & 64) == 0) {
         if (this.display.getType() != 3) {
            this.addPendingFlag(64);
            if (this.settings.isKeyLocked()) {
               this.settings.setEnabled(true);
            }

            if (this.cursor.isLineFeedMode() && this.fieldMode) {
               this.dispatchIfNotPending();
            } else {
               this.dispatchIfReady();
            }
         }
      }
   }

   public void queueTab() {
      this.resetAttrState();
      if ((this.pendingFlags & 128) == 0) {
         this.addPendingFlag(128);
         if (this.settings.isKeyLocked()) {
            this.settings.setEnabled(true);
         }

         if (this.cursor.isLineFeedMode() && this.fieldMode) {
            this.dispatchIfNotPending();
         } else {
            this.dispatchIfLocal();
         }
      }
   }

   public void queueErase() {
      if ((this.pendingFlags & 256) == 0) {
         this.addPendingFlag(256);
         this.dispatchIfLocal();
      }
   }

   public void queueReset() {
      this.resetAttrState();
      if ((this.pendingFlags & 640) == 0) {
         this.addPendingFlag(512);
         this.setAwaiting(true);
         this.clearAndDispatch();
      }

   }

   public void queueChar(char ch) {
      if ((this.pendingFlags & 1024) == 0 && !this.cursor.isNoEcho() && this.charReady) {
         this.pendingChar = ch;
         this.addPendingFlag(1024);
         this.clearAndDispatch();
      }

   }

   public void queueBreak() {
      if ((this.pendingFlags & 2048) == 0) {
         this.addPendingFlag(2048);
         this.clearAndDispatch();
      }

   }

   public void queueHome() {
      if ((this.pendingFlags & 4096) == 0) {
         this.addPendingFlag(4096);
         this.clearAndDispatch();
      }
   }

   public void queueField() {
      if ((this.pendingFlags & 8192) == 0) {
         this.addPendingFlag(8192);
         this.clearAndDispatch();
      }

   }

   public void queueLine() {
      if ((this.pendingFlags & 16384) == 0) {
         this.addPendingFlag(16384);
         this.clearAndDispatch();
      }

   }

   public void queueClear() {
      if ((this.pendingFlags & 32768) == 0) {
         this.addPendingFlag(32768);
         this.clearAndDispatch();
      }

   }

   public void queueAttention() {
      if ((this.pendingFlags & 65536) == 0) {
         this.addPendingFlag(65536);
         this.clearAndDispatch();
      }
   }

   public void queueFunction(int index) {
      if ((this.pendingFlags & 2097152) == 0) {
         this.pendingKeyIndex = index;
         this.addPendingFlag(2097152);
         this.clearAndDispatch();
      }
   }

   public void queueIdentify() {
      if ((this.pendingFlags & 67108864) == 0) {
         this.addPendingFlag(67108864);
         this.clearAndDispatch();
      }
   }

   private void sendStatusA() {
      this.emitEscape('\\');
      this.outBuffer.append(this.statusBytesA());
      this.emitTerminator();
      this.send();
   }

   private void sendStatusB() {
      this.emitEscape('|');
      this.outBuffer.append(this.statusBytesB());
      this.emitTerminator();
      this.send();
   }

   private void sendPrintMode() {
      if (this.functionKeyCode == 4 || this.functionKeyCode == 6) {
         this.emitEscape('\\');
         this.emitChar('p');
         this.emitChar((char)(this.functionKeyCode | 48));
         this.emitChar('0');
         if (!this.printer.isPrinting() && !this.printer.isDoubleWidth() && !this.printer.isDoubleHeight()) {
            this.emitChar('8');
         } else {
            this.emitChar('9');
         }

         if (this.functionKeyCode == 6) {
            this.emitChar('0');
         } else {
            this.emitChar('1');
         }

         this.emitTerminator();
      }

      this.send();
   }

   private void sendCursorReport() {
      this.emitCursorAddressMode(true);
      this.emitTerminator();
      this.send();
   }

   private void sendCursorHide() {
      this.emitCursorAddressMode(false);
      this.emitTerminator();
      this.send();
   }

   private void sendKeyLabel() {
      SoftKey keyButton = this.keyMap.getKey(this.key);
      char mode = keyButton.getMode();
      char[] string = keyButton.getString();
      if (mode == 'T') {
         this.emitCursorAddress();
      }

      for(int index = 0; index < string.length; ++index) {
         this.outBuffer.append(this.toHostChar(string[index]));
      }

      if (mode == 'T') {
         this.emitTerminator();
      }

      this.send();
   }

   private void sendFieldAck(int index) {
      if (!this.emitFieldLabel(index)) {
         this.emitCrLf();
      } else {
         this.emitChar(this.endChar);
      }

      this.send();
   }

   private void sendPrintTrigger() {
      if (this.display.getType() != 3) {
         this.emitCursorAddress();
         this.emitEscape('&');
         this.emitChar('P');
         this.emitTerminator();
         this.send();
      }
   }

   private void sendEnterKey() {
      boolean lineFed = this.cursor.isLineFeedMode();
      boolean protect = this.cursor.isProtectMode();
      if (lineFed) {
         this.emitCursorAddress();
         if (protect) {
            if (this.fieldMode) {
               if (this.pendingSubmit) {
                  this.cursor.applyScrollRegion();
               }

               this.sendInput(true);
            } else {
               this.sendInputCr(true);
            }
         } else if (this.fieldMode) {
            if (this.pendingSubmit) {
               this.cursor.applyScrollRegion();
            }

            this.sendInput(false);
         } else {
            if (this.pendingSubmit) {
               this.cursor.moveCursor(this.cursor.getCursorRow(true), 0, true);
            }

            this.sendInputCr(false);
         }
      } else if (protect) {
         this.emitCursorAddress();
         this.sendInputCrWrap(true);
      } else if (!this.cursor.isOriginMode() && !this.cursor.isInsertMode()) {
         this.emitCursorAddress();
         this.cursor.moveCursor(this.cursor.getCursorRow(true), 0, true);
         this.sendInputCrWrap(false);
      } else {
         this.sendTabField();
      }

   }

   private void sendTabKey() {
      this.sendTabField();
   }

   private void sendHomeKey() {
      if (this.cursor.isLineFeedMode()) {
         if (this.cursor.isProtectMode()) {
            if (this.fieldMode) {
               this.sendInput(true);
            } else {
               this.sendInputCr(true);
            }
         } else if (this.fieldMode) {
            this.sendInput(false);
         } else {
            this.sendInputCr(false);
         }
      } else if (this.cursor.isProtectMode()) {
         this.sendInputCrWrap(true);
      } else {
         this.sendInputCrWrap(false);
      }

      this.setAwaiting(false);
   }

   private void sendCharKey() {
      if (!this.cursor.isNoEcho() && this.charReady) {
         this.emitChar(this.pendingChar);
         this.emitTerminator();
         this.send();
      }

      this.charReady = false;
   }

   private void sendTerminalId() {
      if (this.terminalId != null && this.terminalId.length() > 0) {
         this.outBuffer.append(this.terminalId);
      } else {
         this.outBuffer.append(MODEL_NAMES[this.modelIndex]);
      }

      this.emitTerminator();
      this.send();
   }

   private void sendIdentifyA() {
      if (this.modelIndex == 0) {
         this.outBuffer.append("C !#");
         this.emitTerminator();
         this.send();
      } else {
         this.sendTerminalId();
      }

   }

   private void sendIdentifyB() {
      if (this.modelIndex == 0) {
         this.outBuffer.append("A ");
         this.emitTerminator();
         this.send();
      } else {
         this.sendTerminalId();
      }

   }

   private void sendIdentifyC() {
      if (this.modelIndex == 0) {
         this.outBuffer.append("B  ");
         this.emitTerminator();
         this.send();
      } else {
         this.sendTerminalId();
      }

   }

   private void sendIdentifyD() {
      if (this.modelIndex == 0) {
         this.outBuffer.append("B\" ");
         this.emitTerminator();
         this.send();
      } else {
         this.sendTerminalId();
      }

   }

   private void sendIdentifyE() {
      this.sendTerminalId();
   }

   private void sendAttributes() {
      this.emitEscape('&');
      this.emitChar('v');
      this.outBuffer.append(this.session.getPalette().isRgbMode() ? (byte)49 : (byte)48);
      this.emitChar('m');
      int index;
      if (this.pendingKeyIndex == -1) {
         for(index = 0; index < 7; ++index) {
            this.emitSoftKey(index);
            this.emitChar('i');
         }
      } else {
         index = this.pendingKeyIndex;
      }

      this.emitSoftKey(index);
      this.emitChar('I');
      this.emitTerminator();
      this.send();
   }

   public void sendModelId() {
      if (this.modelIndex == 0) {
         this.outBuffer.append(Language.getString(0, 11));
         this.emitTerminator();
         this.send();
      } else {
         this.sendTerminalId();
      }

   }

   public void sendAck() {
      this.send('\u0006');
   }

   public byte[] statusBytesA() {
      byte[] status = new byte[7];
      switch(this.cursor.getColumnMode()) {
      case 2:
         status[0] = 52;
         break;
      case 3:
      case 5:
      case 7:
      default:
         status[0] = 56;
         break;
      case 4:
         status[0] = 56;
         break;
      case 6:
         status[0] = 58;
         break;
      case 8:
         status[0] = 63;
      }

      status[1] = 48;
      status[1] |= this.settings.isCursorKeyMode() ? 1 : 0;
      status[1] |= this.cursor.isWrapEnabled() ? 2 : 0;
      status[1] |= this.cursor.isScrollAtEdge() ? 4 : 0;
      status[1] |= this.fieldMode ? 8 : 0;
      status[2] = 48;
      status[2] |= this.blockMode ? 4 : 0;
      status[2] |= this.pendingSubmit ? 8 : 0;
      status[3] = 48;
      status[3] |= this.settings.getCapsLock() ? 1 : 0;
      status[3] |= this.cursor.isLineFeedMode() ? 2 : 0;
      status[3] |= this.cursor.isDisplayControl() ? 4 : 0;
      status[3] |= 8;
      status[4] = 48;
      status[4] |= (this.pendingFlags & 24) != 0 ? 1 : 0;
      status[4] |= (this.pendingFlags & 32) != 0 ? 2 : 0;
      status[4] |= (this.pendingFlags & 128) != 0 ? 4 : 0;
      status[4] |= (this.pendingFlags & 2) != 0 ? 8 : 0;
      status[5] = (byte)(this.cursor.isTestRunning() ? 50 : 48);
      status[6] = 48;
      status[6] |= (this.pendingFlags & 4) != 0 ? 1 : 0;
      status[6] |= (this.pendingFlags & 1024) != 0 ? 1 : 0;
      return status;
   }

   public byte[] statusBytesB() {
      byte[] status = new byte[7];
      status[0] = 48;
      status[1] = 53;
      status[2] = 48;
      status[3] = 48;
      status[3] |= this.printer.getAttributes() ? 1 : 0;
      status[4] = 48;
      status[5] = 48;
      status[5] |= this.insertOn ? 8 : 0;
      status[6] = 48;
      if (this.cursor.isMemoryLock()) {
         status[6] |= 2;
         status[6] |= this.cursor.getMemoryLockEnd() != -1 ? 1 : 0;
         status[6] |= this.rowBuffer.getCursorX() == this.rowBuffer.getScrollLimit() ? 4 : 0;
      }

      return status;
   }

   public void sendBreak() {
      Telnet telnet = this.session.getTelnet();
      if (telnet != null) {
         telnet.sendBreak();
      }

   }

   public void noOp() {
   }

   public void setPendingSubmit(boolean enabled) {
      this.pendingSubmit = enabled;
   }

   public boolean isPendingSubmit() {
      return this.pendingSubmit;
   }

   public void setAutoSkip(boolean enabled) {
      this.autoSkip = enabled;
   }

   public boolean isAutoSkip() {
      return this.autoSkip;
   }

   public void setSendReady(boolean ready) {
      this.sendReady = ready;
   }

   public boolean isSendReady() {
      return this.sendReady;
   }

   public void setInsertOn(boolean insertOn) {
      this.insertOn = insertOn;
   }

   public boolean isInsertOn() {
      return this.insertOn;
   }

   public void setKeyboardLocked(boolean locked) {
      this.keyboardLocked = locked;
   }

   public boolean isKeyboardLocked() {
      return this.keyboardLocked;
   }

   public void setPadChar(char pad) {
      this.padChar = pad;
   }

   public char getPadChar() {
      return this.padChar;
   }

   public void setEndChar(char end) {
      this.endChar = end;
   }

   public char getEndChar() {
      return this.endChar;
   }

   private void emitChar(char ch) {
      if (ch != 0) {
         this.outBuffer.append((byte)ch);
         if (ch == '\r' && this.settings.isAutoLineFeed()) {
            this.outBuffer.append((byte)0);
         }
      }

   }

   private void emitNewline() {
      this.emitChar('\r');
      if (this.cursor.isDisplayControl()) {
         this.emitChar('\n');
      }

   }

   private void emitCrLf() {
      this.emitChar('\r');
      this.emitChar('\n');
   }

   // Ends a reply with the end character in field mode, otherwise with a newline.
   private void emitTerminator() {
      if (this.cursor.isLineFeedMode() && this.fieldMode) {
         this.emitChar(this.endChar);
      } else {
         this.emitNewline();
      }

   }

   private void emitEscape(char code) {
      this.emitChar('\u001b');
      this.emitChar(code);
   }

   private void emitCursorAddress() {
      if (this.autoSkip) {
         this.emitCursorAddressMode(true);
      }

   }

   private void emitCursorAddressMode(boolean relative) {
      this.emitEscape('&');
      this.outBuffer.append('a');
      StringBuffer buffer = new StringBuffer(Integer.toString(this.cursor.getCursorColumn()));

      while(buffer.length() < 3) {
         buffer.insert(0, '0');
      }

      buffer.append('c');
      this.outBuffer.append(buffer.toString());
      buffer = new StringBuffer(Integer.toString(this.cursor.getCursorRow(relative)));

      while(buffer.length() < 3) {
         buffer.insert(0, '0');
      }

      if (relative) {
         buffer.append('R');
         this.outBuffer.append(buffer.toString());
      } else {
         buffer.append('Y');
         this.outBuffer.append(buffer.toString());
      }

   }

   private void emitSoftKey(int index) {
      this.emitKeyParam(this.softKeyA[index], 'a');
      this.emitKeyParam(this.softKeyB[index], 'b');
      this.emitKeyParam(this.softKeyC[index], 'c');
      this.emitKeyParam(this.softKeyX[index], 'x');
      this.emitKeyParam(this.softKeyY[index], 'y');
      this.emitKeyParam(this.softKeyZ[index], 'z');
      this.emitChar('0');
      this.emitChar((char)(index + 48));
   }

   private void emitKeyParam(int value, char code) {
      if (value != 0) {
         if (value == 100) {
            this.outBuffer.append(new StringBuffer("1.00").append(code).toString());
         } else {
            StringBuffer buffer = new StringBuffer(Integer.toString(value));

            while(buffer.length() < 2) {
               buffer.insert(0, '0');
            }

            this.outBuffer.append(new StringBuffer("0.").append(buffer.toString()).append(code).toString());
         }
      }

   }

   private void emitAttributes(int word) {
      if ((word & 1073741824) != 0 && ((word & 1048576) != this.lastAttrA)) {
         if ((word & 1048576) != 0) {
            this.emitEscape(')');
            this.emitChar('B');
            this.emitChar('\u000e');
         } else {
            this.emitChar('\u000f');
         }

         this.lastAttrA = word & 1048576;
      }

      if ((word & 262144) != 0) {
         if ((word & 2097152) != 0) {
            if ((word & 2097152) == this.lastAttrB) {
               this.emitEscape(']');
            }

            this.emitEscape('[');
         } else {
            this.emitEscape(']');
         }

         this.lastAttrB = word & 2097152;
      }

      if ((word & 524288) != 0) {
         int mask = 251658240;
         if ((word & 268435456) != this.lastAttrC || (word & mask) != this.attrFlags) {
            this.emitEscape('&');
            this.emitChar('d');
            if ((word & 268435456) != 0) {
               this.emitChar('s');
               this.lastAttrC = word & 268435456;
            }

            this.attrFlags = word & mask;
            int bits = 0;
            if ((this.attrFlags & 134217728) != 0) {
               bits |= 1;
            }

            if ((this.attrFlags & 67108864) != 0) {
               bits |= 2;
            }

            if ((this.attrFlags & 33554432) != 0) {
               bits |= 4;
            }

            if ((this.attrFlags & 16777216) != 0) {
               bits |= 8;
            }

            this.emitChar((char)(bits | 64));
         }
      }

   }

   private void emitStatusFields() {
      int field;
      if (this.statusLine.getWindowX() < 16) {
         for(field = 0; field < 15; field += 2) {
            if (!this.emitFieldLabel(field)) {
               this.emitCrLf();
            }
         }
      }

      this.emitChar(this.endChar);
      this.send();
   }

   private boolean emitFieldLabel(int field) {
      if (field >= 16) {
         return true;
      } else {
         if ((field & 1) != 0) {
            --field;
         }

         field >>= 1;
         SoftKey[] keys = this.keyMap.getKeys();
         char mode = keys[field].getMode();
         char[] label = keys[field].getLabel();
         char[] string = keys[field].getString();
         this.emitEscape('&');
         this.outBuffer.append('f');
         switch(mode) {
         case 'L':
            this.emitChar('1');
            break;
         case 'M':
         case 'U':
         default:
            this.emitChar('0');
            break;
         case 'T':
            this.emitChar('2');
         }

         this.outBuffer.append(new StringBuffer("a").append((char)(field + 1 | 48)).append("k16d").toString());
         StringBuffer buffer = new StringBuffer(Integer.toString(string.length));

         while(buffer.length() < 3) {
            buffer.insert(0, '0');
         }

         this.outBuffer.append(new StringBuffer(String.valueOf(buffer.toString())).append("L").toString());

         int index;
         for(index = 0; index < label.length; ++index) {
            this.outBuffer.append(this.toHostChar(label[index]));
         }

         for(index = 0; index < string.length; ++index) {
            this.outBuffer.append(this.toHostChar(string[index]));
         }

         return false;
      }
   }

   private char toHostChar(char ch) {
      char hostChar = (char)(ch & 255);
      if (this.charset.isKeepState() && hostChar > 127) {
         hostChar = this.session.getCharacterSets().getConverter().mapChar(hostChar, this.settings.getLanguage());
      }

      return hostChar;
   }

   private void resetAttrState() {
      this.attrFlags = 0;
      this.lastAttrA = 0;
      this.lastAttrB = 0;
      this.lastAttrC = 0;
   }

   private void moveToNextField() {
      this.cursor.moveCursor(this.cursor.getCursorRow(true), 0, true);
      if (this.cursor.isDisplayControl()) {
         this.atLastLine();
      }

   }

   private boolean atLastLine() {
      int lastMarked = this.cursor.markedRowIndex();
      int currentRow = this.cursor.getCursorRow(true);
      if (currentRow < lastMarked) {
         this.cursor.linefeedScroll();
         return false;
      } else {
         if (currentRow == lastMarked && this.rowBuffer.getCursorX() != this.rowBuffer.getScrollLimit()) {
            this.cursor.homeCursor();
         }

         return true;
      }
   }

   private boolean checkProtected() {
      int lastMarked = this.cursor.markedRowIndex();
      int currentRow = this.cursor.getCursorRow(true);
      if (lastMarked != -1 && currentRow <= lastMarked) {
         if (this.cursor.isProtectMode() && this.cursor.isBeforeProtected()) {
            this.emitChar(this.endChar);
            return true;
         } else {
            return false;
         }
      } else {
         this.rowBuffer.clearColourPair(this.rowBuffer.getLine(currentRow, true));
         this.emitChar(this.endChar);
         return true;
      }
   }

   private void sendInterrupt() {
      this.send('\u0012');
   }

   private void send() {
      if (this.outBuffer != null && this.outBuffer.getBytes().length > 0) {
         this.send(this.outBuffer.getBytes(), this.outBuffer.getBytes().length);
      }

      this.outBuffer = new ByteBuffer();
   }

   public void send(char ch) {
      byte[] bytes = new byte[]{(byte)ch};
      this.send(bytes, 1);
   }

   public void send(String data) {
      this.send(data.toCharArray());
   }

   private void send(ByteBuffer bytes) {
      if (bytes != null && bytes.length() > 0) {
         this.send(bytes.getBytes(), bytes.length());
      }

   }

   private void send(byte[] data, int len) {
      if (!this.session.isRepainting()) {
         Telnet telnet = this.session.getTelnet();
         if (telnet != null) {
            telnet.write(data, 0, len);
         }

      }
   }

   public void send(char[] data) {
      byte[] bytes = new byte[data.length + 1];

      for(int index = 0; index < data.length; ++index) {
         bytes[index] = (byte)data[index];
      }

      this.send(bytes, data.length);
   }
}
