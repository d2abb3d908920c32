package ralbetro.TeemWorld.utils;

import COM.rsa.jsafe.JSAFE_IVException;
import COM.rsa.jsafe.JSAFE_InvalidKeyException;
import COM.rsa.jsafe.JSAFE_InvalidParameterException;
import COM.rsa.jsafe.JSAFE_InvalidUseException;
import COM.rsa.jsafe.JSAFE_MAC;
import COM.rsa.jsafe.JSAFE_SecretKey;
import COM.rsa.jsafe.JSAFE_SymmetricCipher;
import COM.rsa.jsafe.JSAFE_UnimplementedException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;

import ralbetro.TeemWorld.TeemWorldApp;

public class Telnet implements Runnable {
	private static final boolean VERBOSE = false;

	private TelnetClient client;
	private Thread inputThread;
	public TeemWorldApp app = null;

	public boolean debug = false;	// debugging flag
	private boolean paused = false;

	/**
	Negotiation state of each option, for the local and the remote side.
	Unsupported options are always STATE_NONE.
	**/

	private boolean[] supportedOptions;
	protected boolean[] localEnabled;
	private boolean[] localPending;
	private boolean[] remotePending;
	private int[] localState;
	private int[] remoteState;

	private int state = STATE_NONE;
	private String termTypeSent = null;
	private int rows = 0;
	private int cols = 0;
	private byte[] lineBuffer = null;	// buffer for flushing line mode
	private int lineLength = 0;	// actual length of lineBuffer
	private int pendingLineCount = 0;

	private long lastBreakTime;	// last BREAK sent, in milliseconds
	private boolean breakAllowed = true;
	private boolean sendCrOnBreak = false;

	private byte[] inputBuffer = null;	// buffer for reading data from server
	private int inputCount = 0;	// actual length of inputBuffer
	private int inputPos = 0;	// pointer to current position in buffer
	private static final int INPUT_BUFFER_SIZE = 4096;

	private boolean atInputStart = true;	// true when the next byte starts a new block of input
	private boolean inSubnegotiationMode = false;
	private byte[] subnegBuffer = null;	// buffer for data in subnegotiation
	private int subnegLength = 0;	// actual length of subnegBuffer
	private static final int LINE_GROW_SIZE = 128;
	private static final int CARRIAGE_RETURN = 13;
	private static final int RESERVED_OPTION = 30;

	protected static final int IAC = 255;	// Interpret As Command
	protected static final int DONT = 254;
	protected static final int DO = 253;
	protected static final int WONT = 252;
	protected static final int WILL = 251;
	protected static final int SB = 250;	// Begin sub-negotiation
	protected static final int GA = 249;	// Go Ahead
	protected static final int EL = 248;	// Erase Line
	protected static final int EC = 247;	// Erase Character
	protected static final int AYT = 246;	// Are You There
	protected static final int AO = 245;	// Abort Output
	protected static final int IP = 244;	// Interrupt Process
	protected static final int BREAK = 243;
	protected static final int DM = 242;	// Data Mark
	protected static final int NOP = 241;	// No-op
	protected static final int SE = 240;	// End sub-negotiation
	protected static final int EOR = 239;	// End Of Record
	protected static final int ABORT = 238;	// Abort
	protected static final int SUSP = 237;	// Suspend process (job control)
	protected static final int XEOF = 236;	// End Of File
	protected static final int XEOF_ALT = 236;
	private static final String[] COMMAND_NAMES = {
		"XEOF", "SUSP", "ABORT", "EOR", "SE", "NOP", "DM", "BREAK", "IP",
		"AO", "AYT", "EC", "EL", "GA", "SB", "WILL", "WONT", "DO", "DONT", "IAC"
	};

	/* These values represent the possible states for each option. */
	private static final int STATE_NONE = 0;	// off
	private static final int STATE_A = 1;	// asked to turn off
	private static final int STATE_B = 2;	// asked to turn on
	private static final int STATE_C = 3;	// on
	private static final boolean FLAG_OFF = false;
	private static final boolean FLAG_ON = true;

	/* These values represent the RFC-defined values for each option. */
	public static final int OPT_BINARY = 0;       //  binary transmission
	public static final int OPT_ECHO = 1;         //  echo
	public static final int OPT_RCP = 2;          //  reconnection
	public static final int OPT_SUPPRESS_GO_AHEAD = 3;  //  suppress go ahead
	public static final int OPT_NAME = 4;         //  approximate message size negotiation
	public static final int OPT_STATUS = 5;       //  status
	public static final int OPT_TIMING_MARK = 6;  //  timing mark
	public static final int OPT_RCTE = 7;         //  remote controlled transmission and echo
	public static final int OPT_NAOL = 8;         //  negotiate about output line width
	public static final int OPT_NAOP = 9;         //  negotiate about output page size
	public static final int OPT_NAOCRD = 10;      //  negotiate about CR disposition
	public static final int OPT_NAOHTS = 11;      //  negotiate about horizontal tabstops
	public static final int OPT_NAOHTD = 12;      //  negotiate about horizontal tab disposition
	public static final int OPT_NAOFFD = 13;      //  negotiate about formfeed disposition
	public static final int OPT_NAOVTS = 14;      //  negotiate about vertical tab stops
	public static final int OPT_NAOVTD = 15;      //  negotiate about vertical tab disposition
	public static final int OPT_NAOLFD = 16;      //  negotiate about output LF disposition
	public static final int OPT_EXTEND_ASCII = 17;      //  extended ascic character set
	public static final int OPT_LOGOUT = 18;      //  force logout
	public static final int OPT_BYTE_MACRO = 19;  //  byte macro
	public static final int OPT_DATA_ENTRY_TERMINAL = 20;  //  data entry terminal
	public static final int OPT_SUPDUP = 21;      //  supdup protocol
	public static final int OPT_SUPDUP_OUTPUT = 22;  //  supdup output
	public static final int OPT_SEND_LOCATION = 23;  //  send location
	public static final int OPT_TERMINAL_TYPE = 24;  //  terminal type
	public static final int OPT_END_OF_RECORD = 25;  //  end of record
	public static final int OPT_TACACS_UID = 26;  //  TACACS user identification
	public static final int OPT_OUTPUT_MARKING = 27;  //  output marking
	public static final int OPT_TTYLOC = 28;      //  terminal location number
	public static final int OPT_3270_REGIME = 29; //  3270 regime
	public static final int OPT_X3_PAD = 30;      //  X.3 PAD
	public static final int OPT_NAWS = 31;        //  window size
	public static final int OPT_TSPEED = 32;      //  terminal speed
	public static final int OPT_LFLOW = 33;       //  remote flow control
	public static final int OPT_LINEMODE = 34;    //  linemode option
	public static final int OPT_XDISPLOC = 35;    //  x display location
	public static final int OPT_OLD_ENVIRON = 36; //  old - environment variables option
	public static final int OPT_AUTHENTICATION = 37;  //  authenticate
	public static final int OPT_ENCRYPT = 38;     //  encryption option
	public static final int OPT_NEW_ENVIRON = 39; //  new - environment option
	public static final int OPT_TN3270E = 40;     //  TN3270E
	public static final int OPT_SESSION_ID = 41;  //	session ID
	public static final int OPT_SEND_ID = 42;     //	send session ID
	public static final int OPT_VERIFY_ID = 43;   //  verify ID
	public static final int OPT_APP_MSG = 44;     //  application messages
	public static final int OPT_APP_ERR = 45;     //  application errors
	public static final int OPT_ACCEPT_ID = 46;   //  accept ID
	public static final int OPT_START_ENCRYPT = 47;  //	start encryption
	public static final int OPT_48 = 48;          //  number of options handled

	public static final int OPTION_IAC = 255;	// IAC value for options

	/* These values represent the various qualifiers for the options. */
	public static final int QUAL_0 = 0;
	public static final int QUAL_1 = 1;
	public static final int QUAL_2 = 2;
	public static final int QUAL_3 = 3;

	/* These values represent the various qualifiers for NEW-ENVIRON. */
	public static final int QUAL_A0 = 0;	// IS
	public static final int QUAL_A1 = 1;	// SEND
	public static final int QUAL_A2 = 2;	// INFO

	/* These values represent the various terminal-type sub commands. */
	private static final String[] TERMTYPE_SUBCOMMANDS = {
		"IS", "SEND"
	};

	/* These values represent the various sub options used in sub negs. */
	public static final int SUBOP_0 = 0;
	public static final int SUBOP_1 = 1;
	public static final int SUBOP_2 = 2;
	public static final int SUBOP_3 = 3;
	public static final int SUBOP_4 = 4;
	public static final int SUBOP_5 = 5;
	public static final int SUBOP_6 = 6;
	public static final int SUBOP_7 = 7;
	public static final int SUBOP_8 = 8;
	public static final int SUBOP_9 = 9;

	/* These values represent the various 3270E commands. */
	private static final String[] TN3270E_COMMANDS = {
		"ASSOCIATE", "CONNECT", "DEVICE TYPE", "FUNCTIONS", "IS",
		"REASON", "REJECT", "REQUEST", "SEND"
	};

	public static final int TN3270E_ASSOCIATE = 0;
	public static final int TN3270E_CONNECT = 1;
	public static final int TN3270E_DEVICE_TYPE = 2;
	public static final int TN3270E_FUNCTIONS = 3;
	public static final int TN3270E_IS = 4;
	public static final int TN3270E_REASON = 5;
	public static final int TN3270E_REJECT = 6;
	public static final int TN3270E_REQUEST = 7;
	public static final int TN3270E_SEND = 8;

	/* Meanings of the various 3270E reasons. */
	private static final String[] CONNECT_ERROR_MESSAGES = {
		"Connect invalid",
		"Device in use",
		"Associate invalid",
		"Device Name not known",
		"Device Type not supported",
		"Device Name incompatible",
		"Unknown error",
		"Unsupported request"
	};

	/* These values represent the english names of the various options. */
	public static final String OPTION_NAMES [] = {
		"BINARY",                       // 0
		"ECHO",                         // 1
		"RCP",                          // 2
		"SUPPRESS GO AHEAD",            // 3
		"NAME",                         // 4
		"STATUS",                       // 5
		"TIMING MARK",                  // 6
		"RCTE",                         // 7
		"NAOL",                         // 8
		"NAOP",                         // 9
		"NAOCRD",                       // 10
		"NAOHTS",                       // 11
		"NAOHTD",                       // 12
		"NAOFFD",                       // 13
		"NAOVTS",                       // 14
		"NAOVTD",                       // 15
		"NAOLFD",                       // 16
		"EXTEND ASCII",                 // 17
		"LOGOUT",                       // 18
		"BYTE MACRO",                   // 19
		"DATA ENTRY TERMINAL",          // 20
		"SUPDUP",                       // 21
		"SUPDUP OUTPUT",                // 22
		"SEND LOCATION",                // 23
		"TERMINAL TYPE",                // 24
		"END OF RECORD",                // 25
		"TACACS UID",                   // 26
		"OUTPUT MARKING",               // 27
		"TTYLOC",                       // 28
		"3270 REGIME",                  // 29
		"X.3 PAD",                      // 30
		"NAWS",                         // 31
		"TSPEED",                       // 32
		"LFLOW",                        // 33
		"LINEMODE",                     // 34
		"XDISPLOC",                     // 35
		"OLD-ENVIRON",                  // 36
		"AUTHENTICATION",               // 37
		"ENCRYPT",                      // 38
		"NEW-ENVIRON",                  // 39
		"TN3270E",						// 40
		"SESSION_ID",					// 41
		"SEND_ID",						// 42
		"VERIFY_ID",					// 43
		"APP_MSG",						// 44
		"APP_ERR",						// 45
		"ACCEPT_ID",					// 46
		" START_ENCRYPT"				// 47
	};

	private Socket socket;
	private InputStream in;
	private OutputStream out;
	private String proxyHost;	// proxy host
	private int proxyPort;
	private String proxyUser;	// user on server
	private String proxyPassword;
	private String proxyError;
	private boolean socketOpen = false;
	private boolean firstCharPending = false;
	private boolean inSubnegotiation = false;
	private String remoteHost;	// host to connect to
	private int port = 23;	// port to connect to
	private String termType = "";
	private boolean writing = false;

	// SOCKS errors
	private static final String[] SOCKS_ERRORS = {
		"Connect failed",
		"Open failed on SOCKS Server ",
		"Connect failed on SOCKS Server ",
		"Connect to SOCKS server timed out",
		"Wrong server version or User/Password required",
		"User/Password rejected",
		"General SOCKS server error",
		"Connection not allowed by ruleset",
		"Network unreachable",
		"Host unreachable",
		"Connection refused",
		"TTL expired",
		"Command not supported",
		"Address type not supported",
		"Unknown proxy error"
	};

	private static final int SOCKS_CONNECT_FAILED = 0;
	private static final int SOCKS_OPEN_FAILED = 1;
	private static final int SOCKS_SERVER_CONNECT_FAILED = 2;
	private static final int SOCKS_TIMEOUT = 3;
	private static final int SOCKS_BAD_VERSION = 4;
	private static final int SOCKS_AUTH_REJECTED = 5;
	private static final int SOCKS_GENERAL_ERROR = 6;
	private static final int SOCKS_NOT_ALLOWED = 7;
	private static final int SOCKS_NETWORK_UNREACHABLE = 8;
	private static final int SOCKS_HOST_UNREACHABLE = 9;
	private static final int SOCKS_REFUSED = 10;
	private static final int SOCKS_TTL_EXPIRED = 11;
	private static final int SOCKS_COMMAND_UNSUPPORTED = 12;
	private static final int SOCKS_ADDRESS_UNSUPPORTED = 13;
	private static final int SOCKS_UNKNOWN_ERROR = 14;

	// Application and encryption errors
	private static final int ERR_ENCRYPTION_PROTOCOL = 1001;
	private static final int ERR_SESSION_ID_MISMATCH = 1002;
	private static final int ERR_SESSION_ID_VERIFY = 1003;
	private static final String ENCRYPTION_PROTOCOL_ERROR_MSG = "Encryption protocol error";
	private static final String SESSION_ID_MISMATCH_MSG = "Session ID mismatch";
	private static final String SESSION_ID_VERIFY_MSG = "Error in session ID verification";
	private String sessionId;

	private byte[] spareKey = null;
	private byte[] inboundMacKeyBytes = null;
	private byte[] inboundCipherKeyBytes = null;
	private byte[] outboundMacKeyBytes = null;
	private byte[] outboundCipherKeyBytes = null;
	private int inboundMacSize;
	private int outboundMacSize;

	JSAFE_SymmetricCipher encryptor = null;
	JSAFE_SymmetricCipher decryptor = null;
	JSAFE_MAC inboundMac = null;
	JSAFE_MAC outboundMac = null;
	JSAFE_SecretKey unusedKey = null;
	JSAFE_SecretKey inboundMacKey = null;
	JSAFE_SecretKey outboundMacKey = null;
	JSAFE_SecretKey inboundCipherKey = null;
	JSAFE_SecretKey outboundCipherKey = null;
	private int lengthBytesRead = 0;
	private int macBytesRead = 0;
	private int payloadBytesRead = 0;
	private int payloadLength = 0;
	private byte[] receivedMac = null;
	private byte[] payloadBuffer = null;
	boolean encryptionReady = false;
	boolean encryptionRequested = true;
	boolean outboundEncrypted = false;
	boolean inboundEncrypted = false;

	/**
	Create a telnet connection handler.
	@param client client to notify; may be null
	*/

	public Telnet(TelnetClient client) {

		/* Options this implementation can negotiate. */

		supportedOptions = new boolean[OPT_48];
		supportedOptions[OPT_BINARY] = true;
		supportedOptions[OPT_ECHO] = true;
		supportedOptions[OPT_SUPPRESS_GO_AHEAD] = true;
		supportedOptions[OPT_TERMINAL_TYPE] = true;
		supportedOptions[OPT_END_OF_RECORD] = true;
		supportedOptions[OPT_3270_REGIME] = true;
		supportedOptions[OPT_NAWS] = true;
		supportedOptions[OPT_ENCRYPT] = true;
		supportedOptions[OPT_TN3270E] = true;
		supportedOptions[OPT_SESSION_ID] = true;
		supportedOptions[OPT_SEND_ID] = true;
		supportedOptions[OPT_VERIFY_ID] = true;
		supportedOptions[OPT_APP_MSG] = true;
		supportedOptions[OPT_APP_ERR] = true;
		supportedOptions[OPT_ACCEPT_ID] = true;
		supportedOptions[OPT_START_ENCRYPT] = true;

		/* Options the local side is willing to do. */

		localEnabled = new boolean[OPT_48];
		localEnabled[OPT_BINARY] = true;
		localEnabled[OPT_SUPPRESS_GO_AHEAD] = true;
		localEnabled[OPT_TERMINAL_TYPE] = true;
		localEnabled[OPT_NAWS] = true;
		localEnabled[OPT_ENCRYPT] = true;
		localEnabled[OPT_SESSION_ID] = true;
		localEnabled[OPT_SEND_ID] = true;
		localEnabled[OPT_VERIFY_ID] = true;
		localEnabled[OPT_APP_MSG] = true;
		localEnabled[OPT_APP_ERR] = true;
		localEnabled[OPT_ACCEPT_ID] = true;
		localEnabled[OPT_START_ENCRYPT] = true;

		localPending = new boolean[OPT_48];
		remotePending = new boolean[OPT_48];
		localState = new int[OPT_48];
		remoteState = new int[OPT_48];

		this.client = client;
		// Room for a frame held over from the last read as well as the frames a new read decrypts.
		inputBuffer = new byte[2 * INPUT_BUFFER_SIZE];

		if (client != null) {

			client.setTelnet(this);
		}
	}

	/**
	Retrieve an appropriate error message.
	*/

	private static String getMessage(int value, boolean language) {

		if (language == false)
			return SOCKS_ERRORS[value];

		return Language.getString(0, value);
	}

	/**
	 * Set the applet reference
	 */

	public void setApp(TeemWorldApp app) {

		this.app = app;
	}

	/**
	Send an interrupt via an <IAC><IP> sequence.
	@see sendAbort
	*/

	public void sendInterrupt() {

		if (!socketOpen) {

			return;
		}

		sendCommand(IP);
	}

	/**
	Send an abort via an <IAC><ABORT> sequence
	@see sendInterrupt
	*/

	public void sendAbort() {

		if (!socketOpen) {

			return;
		}

		sendCommand(ABORT);
	}

	/**
	Public method to send an end-of-record (EOR).
	*/

	public void sendEndOfRecord() {

		if (!socketOpen) {

			return;
		}

		sendCommand(EOR);
	}

	/**
	Set flag to determine whether to send a CR with a BREAK
	@param flag to set
	*/

	public void setSendCrOnBreak(boolean flag) {

		sendCrOnBreak = flag;
	}

	/**
	Set flag to determine whether a BREAK starts a timing mark
	@param flag to set
	*/

	public void setBreakAllowed(boolean flag) {

		breakAllowed = flag;
	}

	/**
	Flush the line-mode buffer.
	*/

	private void flushLineBuffer() {

			pendingLineCount--;

			if (pendingLineCount <= 0) {

				for (int i = 0; i < lineLength; i++) {

					if (i == (lineLength - 1)) {

						atInputStart = true;
					}

					processByte(lineBuffer[i]);
				}

				lineLength = 0;
			}
	}

/**
	Append a character to the line-mode buffer.
*/

private void appendLineByte(byte b) {

	if (b == CARRIAGE_RETURN) {

		lineLength = 0;

		return;
	}

	if (lineLength == lineBuffer.length) {
		byte [] tmpBuffer = new byte[lineBuffer.length + LINE_GROW_SIZE];
		for (int i = 0; i < lineBuffer.length; i++) {
			tmpBuffer[i] = lineBuffer[i];
		}
		lineBuffer = tmpBuffer;
		}

	lineBuffer[lineLength++] = b;
}

	/**
	Set the window size for this telnet session.
	@param x number of rows
	@param y number of columns
	*/

	public void setWindowSize(int x, int y) {

		/* Save window width and height; send them if appropriate. */

		rows = x;
		cols = y;

		if (isOptionEnabled(OPT_NAWS, true)) {

			sendWindowSize();
		}
	}

	/**
	 * Handle a command from the remote host.
	 */

	private void handleCommand() {

		/* Read the command. */

		int command = readByte();

		switch (command) {

			case IAC:

				processByte((byte)IAC);
				break;

			case WILL:
			case WONT:
			case DO:
			case DONT:

				handleOption(command);
				break;

			case SB:

				handleSubOption();
				break;

			case AO:

				sendCommand(DM);
				break;

			case EOR:

				handleEndOfRecord();
				break;

			default:

				if (command != -1)	{	/* Ignore EOF */

					String	msg = "ERROR received <IAC><" +
							command + ">. Ignored";
					System.out.println(msg);
				}

				break;
		}
	}

	/**
	Handle an option and its qualifier.
	*/

	private void handleOption(int command) {

		int option = readByte();	// option
		boolean skip = false;

		if (debug) {

			debugPrint(formatOption("Rcv", command, option));
		}

		if ((option >= OPT_48) || (option < 0)) {

			/* Invalid option. */

			return;
		}

		switch (command) {

			case WILL:

				/* We got the WILL command. */

				if (option == OPT_TIMING_MARK) {

					/* Flush the output. */

					flushLineBuffer();
					skip = true;
					break;
				}

				switch (remoteState[option]) {
					case STATE_NONE:

						/* Unknown state. See if local is willing to do it. */

						if (supportedOptions[option]) {
							remoteState[option] = STATE_C;
							sendOption(DO, option, FLAG_OFF);
						}
						else {
							sendOption(DONT, option, FLAG_OFF);
							skip = true;
						}

						break;

					case STATE_A:

						/* We have asked to turn the option off. */

						if (remotePending[option]) {
							remotePending[option] = FLAG_OFF;
							remoteState[option] = STATE_C;
						}
						else {
							remoteState[option] = STATE_NONE;
						}

						break;

					case STATE_B:

						/* We have asked to turn the option on. */

						if (remotePending[option]) {
							remotePending[option] = FLAG_OFF;
							remoteState[option] = STATE_A;
							sendOption(DONT, option, FLAG_OFF);
							skip = true;
						}
						else {
							remoteState[option] = STATE_C;
						}

						break;

					case STATE_C:
						skip = true;
						break;
				}

				break;

			case WONT:
				if (option == OPT_TIMING_MARK) {

					/* Flush the output. */

					flushLineBuffer();
					skip = true;
					break;
				}

				switch (remoteState[option]) {
					case STATE_NONE:
						skip = true;
						break;

					case STATE_A:
						if (remotePending[option]) {
							remotePending[option] = FLAG_OFF;
							remoteState[option] = STATE_B;
							sendOption(DO, option, FLAG_OFF);
						}
						else {
							remoteState[option] = STATE_NONE;
						}

						skip = true;
						break;

					case STATE_B:

						if (remotePending[option]) {
							remotePending[option] = FLAG_OFF;
							remoteState[option] = STATE_NONE;
						}
						else {
							remoteState[option] = STATE_NONE;
						}

						client.telnetNotify(1,
								option, 0, new ByteBuffer());
						skip = true;
						break;

					case STATE_C:
						remoteState[option] = STATE_NONE;
						sendOption(DONT, option, FLAG_OFF);
						break;
				}

				break;

			case DO:

				switch (localState[option]) {
					case STATE_NONE:
						if (supportedOptions[option]) {

							/* We have received a DO for an unknown state. */

							if (localEnabled[option]) {

								/* Set to ON. */

								localState[option] = STATE_C;
								sendOption(WILL, option, FLAG_OFF);
							}
							else {
								sendOption(WONT, option, FLAG_OFF);
								skip = true;
							}
						}
						else {

							/* Local is NOT willing to do it. */

							sendOption(WONT, option, FLAG_OFF);
							skip = true;
						}

						break;

					case STATE_A:

						/* We have asked to turn the option off. */

						if (localPending[option]) {
							localPending[option] = FLAG_OFF;
							localState[option] = STATE_C;
						}
						else {
							localState[option] = STATE_NONE;
							skip = true;
						}

						break;

					case STATE_B:

						/* We have asked to turn the option on. */

						if (localPending[option]) {
							localPending[option] = FLAG_OFF;
							localState[option] = STATE_A;
							sendOption(WONT, option, FLAG_OFF);
						}
						else {
							localState[option] = STATE_C;
						}

						break;

					case STATE_C:
						skip = true;
						break;
				}

				break;

			case DONT:

				switch (localState[option]) {
					case STATE_NONE:
						if (option == OPT_TIMING_MARK) {
							sendOption(WONT, option, FLAG_OFF);
						}

						skip = true;
						break;

					case STATE_A:

						/* We have asked to turn the option off. */

						if (localPending[option]) {
							localPending[option] = FLAG_OFF;
							localState[option] = STATE_B;
							sendOption(WILL, option, FLAG_OFF);
						}
						else {
							localState[option] = STATE_NONE;
						}

						skip = true;
						break;

					case STATE_B:

						/* We have asked to turn the option on. */

						if (localPending[option]) {
							localPending[option] = FLAG_OFF;
							localState[option] = STATE_NONE;
						}
						else {
							localState[option] = STATE_NONE;
						}

						client.telnetNotify(1,
								option, 0, new ByteBuffer());
						skip = true;
						break;

					case STATE_C:

						/*
						We're turning option off on client's behalf, so client
						should be updated.
						*/

						localState[option] = STATE_NONE;
						sendOption(WONT, option, FLAG_OFF);
						break;
				}

				break;
		}

		if (skip == false) {

			switch (option) {
				case OPT_END_OF_RECORD:

					if (isOptionEnabled(option, true) &&
							( isOptionEnabled(option, false))) {

						startSubnegotiation();
					}
					else {

						clearSubnegBuffer();
					}

					break;
			}

			client.telnetNotify(0,
					option, 0, new ByteBuffer());
		}
	}

	/**
	Notify client of end-of-data.
	@see run
	@see processByte
	*/

	public void notifyEndOfData() {

		client.telnetEod();
	}

	/**
	Set the client object.
	@param a TelnetClient to notify
	*/

	public void setClient(TelnetClient a) {

		client = a;
	}

	/**
	Reset this connection.
	*/

	public void reset() {

		if (socketOpen == true) disconnect();

		/* Perform various initializations. */

		for (int i = 0; i < OPT_48; i++) {

			/* By default, enable all supported options. */

			localEnabled[i] = supportedOptions[i];
			remotePending[i] = FLAG_OFF;
			localPending[i] = FLAG_OFF;
			remoteState[i] = STATE_NONE;
			localState[i] = STATE_NONE;
		}

		/* Turn off some options that are on by default. */

		localEnabled[OPT_ECHO] = FLAG_OFF;
		localEnabled[OPT_END_OF_RECORD] = FLAG_OFF;
		localEnabled[OPT_3270_REGIME] = FLAG_OFF;
		localEnabled[OPT_TN3270E] = FLAG_OFF;

		state = STATE_NONE;
		termTypeSent = null;
		rows = 0;
		cols = 0;
		lineBuffer = null;
		lineLength = 0;
		pendingLineCount = 0;
		breakAllowed = true;
		sendCrOnBreak = false;
		inputPos = 0;
		inputCount = 0;
		clearSubnegBuffer();

		encryptionReady = false;
		outboundEncrypted = false;
		inboundEncrypted = false;

		initialOptions();
	}

	/**
	Send a sub-option to the connected host.
	@param option option number
	@param subcommand subcommand number
	@param buffer string to send
	@see debugPrint
	@see send
	*/

	public void sendSubOption(int option, int subcommand, String buffer) {

		ByteBuffer bb = new ByteBuffer(buffer);
		sendSubOption(option, subcommand, bb);
	}

	/**
	  Send a sub-option to the connected host.
	   @param option option number
	   @param subcommand subcommand number
	   @param bb ByteBuffer object
	   @see debugPrint
	   @see send
	 */

	public void sendSubOption(int option, int subcommand, ByteBuffer bb) {

		/* Write the subnegotiation command. */

		int length = bb.length();
		byte request[] = new byte[length + 6];

		if (debug) {

			debugPrint(formatSubOption("Snd", option, subcommand, bb));
		}

		request[0] = (byte)IAC;
		request[1] = (byte)SB;
		request[2] = (byte)option;
		request[3] = (byte)subcommand;

		try {

			if (length > 0) bb.getBytes(0, length, request, 4);
		}
		catch (ByteIndexOutOfBoundsException e) {

			System.out.println(e.getMessage());
		}

		request[length + 4] = (byte)IAC;
		request[length + 5] = (byte)SE;

		/* Send the subnegotiation command. */

		send(request, 0, length + 6);
	}

	/**
	Send a sub-option to the connected host.
	@param option option number
	@param subcommand subcommand number
	@param buffer binary data to send
	@param bufferSize size of buffer
	@see debugPrint
	@see send
	*/

	public void sendSubOption(int option, int subcommand,
			byte [] buffer, int bufferSize) {

		ByteBuffer bb = new ByteBuffer(buffer, bufferSize);
		sendSubOption(option, subcommand, bb);
	}

/**
	Send a sub-option without a subcommand to the connected host.
	@param option option number
	@param bb ByteBuffer object
	@see send
*/

public void sendSubOption(int option, ByteBuffer bb) {

	// Write the subnegotiation command
	int i = 0;
	int length = bb.length();
	byte request[] = new byte[length + 5];

	request[i++] = (byte)IAC;
	request[i++] = (byte)SB;
	request[i++] = (byte)option;

	try
	{
		if (length > 0) bb.getBytes(0, length, request, i);
	}
	catch(ByteIndexOutOfBoundsException e)
	{
		System.out.println( e.getMessage() );
	}

	i += length;

	request[i++] = (byte)IAC;
	request[i++] = (byte)SE;

	// Send the subnegotiation command
	send(request, 0, length + 5);
}

	/**
	Convert a string from 2-digit hexadecimal digits to a collection of
	bytes.
	@param input String to convert
	@param length conversion length
	*/

	private byte[] hexToBytes(String input, int length) {

		byte[] out = new byte[length];
		char a[] = input.toCharArray();
		String tl;
		char tc[] = new char[2];
		Integer tmpint;

		for (int i = 0; i < length; i++)
		{
			int l = i * 2;

			tc[0] = a[l];
			tc[1] = a[l + 1];
			String ts = new String(tc);
			tl = ts;
			tmpint = Integer.parseInt(tl, 16);
			Integer tml = tmpint;
			Integer tm = new Integer(tml.intValue());
			out[i] = tm.byteValue();
		}

		return out;
	}

	/**
	Connect to a SOCKS proxy Server
	@param phost name of proxy host
	@param pport proxy port to use
	@param puser username for this proxy
	@param ppassword for this proxy
	@param dhost remote host
	@param dport remote host port
	*/

	private Socket connectViaProxy(String phost, int pport, String puser,
			String ppassword, String dhost, int dport)
			throws UnknownHostException, IOException {

		openSocket(phost, pport);

		proxyHost = phost;
		proxyPort = pport;
		proxyUser = puser;
		proxyPassword = ppassword;
		remoteHost = dhost;
		port = dport;
		firstCharPending = true;
		proxyError = "";
		inputThread = new Thread(this, "Proxy negotiation thread");
		inputThread.start();

		// We don't return until we're connected or there's a problem!

		long startTime = new Date().getTime();
		long howLong = 30000;	// 30 seconds

		while (socketOpen == false && firstCharPending) {

			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {}

			// check if we've exceeded given time to connect

			if ((new Date().getTime()) > startTime + howLong) {

				break;
			}
		}

		if (! socketOpen) {

			inputThread.stop();
			out.close();
			in.close();
			socket.close();

			if ((new Date().getTime()) > startTime + howLong) {

				throw new IOException(getMessage(
						SOCKS_TIMEOUT, false));
			}
			else {

				throw new IOException(getMessage(
						SOCKS_SERVER_CONNECT_FAILED, false) + "\n" + proxyError);
			}
		}

		return socket;
	}

	/**
	Open a socket to the specified host.
	Either a connected socket with open streams is left in place, or
	an exception is thrown.
	@param phost name of proxy host
	@param pport proxy port to use
	@throws UnknownHostException if the host can't be resolved
	@throws IOException if the connection or its streams can't be opened
	*/

	private void openSocket(String phost, int pport)
			throws UnknownHostException, IOException {

		try {

			socket = new Socket(phost, pport);

		} catch (UnknownHostException e) {

			throw new UnknownHostException(getMessage(
					SOCKS_OPEN_FAILED, false) + e.getMessage());
		}
		catch (IOException e) {

			throw new IOException(getMessage(
				SOCKS_SERVER_CONNECT_FAILED, false) + e.getMessage());
		}

		/* Open buffered I/O with the remote host. */

		try {

			in = new BufferedInputStream(socket.getInputStream(),
					INPUT_BUFFER_SIZE + 1);
			out = socket.getOutputStream();

		} catch (IOException e) {

			if (in != null)	 {

				in.close();
			}

			socket.close();
			throw e;
		}
	}

	/**
	try to connect to a SOCKS4 host
	@throws IOException if the server isn't a SOCKS4 server
	*/

	private void socks4Connect()
			throws IOException {

		byte request[] = new byte[100 + proxyUser.length() +
				proxyPassword.length()];

		// This method uses the ident server and *must not* be
		// called on the thread which calls connect() !

		inSubnegotiation = true;
		Thread anidentd = new Thread(this, "Auth Server thread");
		anidentd.start();

		// usual SOCKS4 initialization
		request[0] = 0x04;
		request[1] = 0x01;
		int l = 2;
		request[l++] = (byte)((port >> 8) & 0xff);
		request[l++] = (byte)((port) & 0xff);

		byte bb[];
		try {
			InetAddress inetAddr = InetAddress.getByName(remoteHost);
			bb = inetAddr.getAddress();
		} catch (UnknownHostException e) {

			proxyError = getMessage(
					SOCKS_SERVER_CONNECT_FAILED, false) +
					"\nCant resolve host" + remoteHost + "\n" + e.getMessage();
			anidentd.stop();
			return;
		} catch (IOException e) {

			proxyError = getMessage(
					SOCKS_SERVER_CONNECT_FAILED, false) +
					"\nCant resolve host" + remoteHost + "\n" + e.getMessage();
			anidentd.stop();
			return;
		}

		System.arraycopy(bb, 0, request, l, bb.length);
		l += bb.length;
		proxyUser.getBytes(0, proxyUser.length(), request, l);
		l += proxyUser.length();
		request[l++] = 0;
		// and wait for other thread to start

		while (inSubnegotiation) {

			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {}
		}

		// now continue
		try {
			out.write(request, 0, l);
			int count = 0;
			int got;
			int maxsize = 8;

			while (count < maxsize)
			{
				got = in.read(request, count, maxsize - count);

				if (got == -1) {
					throw new IOException("Connection closed by proxy");
				}

				if (got != -1) {
					count += got;
				}
			}
		}
		catch (IOException e) {

			proxyError = getMessage(SOCKS_SERVER_CONNECT_FAILED,
					false) + " " + e.getMessage();
			anidentd.stop();
			return;
		}

		anidentd.stop();

		if (request[0] == 0x00 && request[1] == 0x5a) {

			socketOpen = true;
		}
		else {

			if (request[1] == 0x5b) {

				throw new IOException("Not v 4 SOCKS");
			}
			else {

				proxyError = "Proxy error " + request[1];
			}
		}

		return;
	}

	/**
	try to connect to a SOCKS5 host
	*/

	private void socks5Connect() {

		boolean twoRequests = true;

		if (proxyUser.equals("")) twoRequests = false;

		byte request[] = new byte[100 + proxyUser.length() +
				proxyPassword.length()];
		int l;

		request[0] = 0x05;

		if (proxyUser.equals("")) {

			// We only send 1 request
			request[1] = 0x01;
			request[2] = 0x00;
			l = 3;
		}
		else {

			request[1] = 0x02;
			request[2] = 0x00;
			request[3] = 0x02;
			l = 4;
		}

		try {
			out.write(request, 0, l);
			int count = 0;
			int got;

			while (count < 2) {

				got = in.read(request, count, 2 - count);

				if (got == -1) {
					throw new IOException("Connection closed by proxy");
				}

				if (got != -1) {

					count += got;
				}
			}
		}
		catch (IOException e) {

			proxyError = getMessage(
					SOCKS_SERVER_CONNECT_FAILED, false) + " " + e.getMessage();
			return;
		}

		if (request[0] != 0x05 || request[1] == (byte)0xff) {

			proxyError = getMessage(SOCKS_BAD_VERSION, false);
			return;
		}

		switch (request[1]) {
			case 0:	// success

				break;

			case 1:	// GSSAPI

				break;

			case 2:	// password
				l = 0;
				int len = proxyUser.length();
				request[l++] = 0x01;
				request[l++] = (byte)len;
				proxyUser.getBytes(0, len, request, l);
				l += len;
				len = proxyPassword.length();
				request[l++] = (byte)len;
				proxyPassword.getBytes(0, len, request, l);
				l += len;

				try {
					out.write(request, 0, l);
					int count = 0;
					int got;

					while (count < 2)
					{
						got = in.read(request, count, 2 - count);

						if (got == -1) {
							throw new IOException("Connection closed by proxy");
						}

						if (got != -1) {

							count += got;
						}
					}
				}
				catch (IOException e) {

					proxyError = getMessage(
							SOCKS_SERVER_CONNECT_FAILED, false) +
							" " + e.getMessage();
					return;
				}

				if (request[0] != 0x01 || request[1] != 0x00) {

					proxyError = getMessage(SOCKS_AUTH_REJECTED, false);
					return;
				}

				break;

			default:	// unknown method

				break;
		}

		// send actual connect request

		request[0] = 0x05;
		request[1] = 0x01;	// Connect
		request[2] = 0x00;	// reserved
		request[3] = 0x03;	// fully qualified name
		l = 4;
		int len = remoteHost.length();
		request[l++] = (byte)len;
		remoteHost.getBytes(0, len, request, l);
		l += len;
		request[l++] = (byte)((port >> 8) & 0xff);
		request[l++] = (byte)(port & 0xFF);

		try {
			out.write(request, 0, l);
			int count = 0;
			int expected = 5;
			int got;

			while (count < expected)
			{
				got = in.read(request, count, expected - count);

				if (got == -1) {
					throw new IOException("Connection closed by proxy");
				}

				if (got != -1) {

					count += got;
				}
			}

			// now we know what we expect next:

			expected = 2 + 8;

			if (request[3] == 0x03) expected += (request[4]) - 3;
			else if (request[3] == 0x04) expected += 12; // IPV6

			while (count < expected) {

				got = in.read(request, count, expected - count);

				if (got == -1) {
					throw new IOException("Connection closed by proxy");
				}

				if (got != -1) {

					count += got;
				}
			}
		}
		catch (IOException e) {

			proxyError = getMessage(
					SOCKS_SERVER_CONNECT_FAILED, false) + " " + e.getMessage();
			return;
		}

		if (request[1] != 0x00) {

			proxyError = getMessage(SOCKS_GENERAL_ERROR +
					request[1] - 1, false);
		}
		else socketOpen = true;

		return;
	}

	/**
	run an identd server and provide proxyUser
	*/

	private void runIdentServer() {

		InputStream in2 = null;
		OutputStream out2 = null;
		byte request[] = new byte[100 + proxyUser.length() +
				proxyPassword.length()];
		ServerSocket serversock;
		Socket socket2;

		// connection to auth port

		try {

			serversock = new ServerSocket(113, 5);
			inSubnegotiation = false;
			socket2 = serversock.accept();
		}
		catch (IOException e) {

			System.out.println("Auth server can't start " + e.getMessage());
			return;
		}

		try {

			in2 = new BufferedInputStream(
					socket2.getInputStream(), INPUT_BUFFER_SIZE + 1);
			out2 = socket2.getOutputStream();
		}
		catch (IOException e) {

			try {

				if (in2 != null) {

					in2.close();
				}

				socket2.close();
				serversock.close();
			}
			catch (IOException f) {}

			System.out.println("Auth server can't open streams " + e.getMessage());
			return;
		}

		int length = 0;
		int got;

		try {

			while (true) {

				got = in2.read(request, length, 1);

				if (got == -1) {
					throw new IOException("Connection closed by ident client");
				}

				if (got != -1) {

					length += got;

					if (request[length - 1] == 0x0a)
						break;
				}
			}
		}
		catch (IOException e) {

			System.out.println("Auth server can't read " + e.getMessage());

			try {
				out2.close();
				in2.close();
				socket2.close();
				serversock.close();
			}
			catch (IOException f) {}

			return;
		}

		// strip trailing control characters from the query
		for (; length > 0; length--) {

			if (request[length] >= 32)
				break;
		}

		length++;

		String res;
		res = ": USERID : UNKNOWN : " + proxyUser;
		res.getBytes(0, res.length(), request, length);
		length += res.length();
		request[length++] = 0x0d;
		request[length++] = 0x0a;

		try {

			out2.write(request, 0, length);
			out2.close();
			in2.close();
			socket2.close();
			serversock.close();
		}
		catch (IOException e) {

			System.out.println("Auth server can't write " + e.getMessage());
			return;
		}
	}

	/**
	Set whether the local side is willing to do a supported option.
	@param option option number to enable/disable
	@param flag true if option is enabled, false otherwise
	@return false if the option isn't supported
	*/

	public boolean setLocalOption(int option, boolean flag) {

		if (! supportedOptions[option]) return false;

		localEnabled[option] = flag;
		return true;
	}

	/**
	Determine whether an option is on.
	@param option option to query
	@param local true to query the local side, false for the remote side
	@return true if negotiated state is ON.
	*/

	public boolean isOptionEnabled (int option, boolean local) {

		if (! supportedOptions[option]) return false;

		if (local) {

			if (localState[option] == STATE_C) return true;
		}
		else {

			if (remoteState[option] == STATE_C) return true;
		}

		return false;
	}

	/**
	Send an abort-output via an <IAC><AO> sequence
	@see sendInterrupt
	*/

	public void sendAbortOutput() {

		if (! socketOpen) {
			return;
		}

		sendCommand(AO);
	}

	/**
	Handle a suboption received from the remote host. Upon entry, all
	bytes through <IAC><SB> have been received; the only stuff left to
	read are the option number, qualifier, and data.
	*/

	private void handleSubOption() {

		ByteBuffer tmpInBuffer = null;
		int option = readByte();
		int qualifier = readByte();
		tmpInBuffer = readSubOptionData();

		if (debug) {
			debugPrint(formatSubOption("Rcv", option, qualifier, tmpInBuffer));
		}

		if ((option >= OPT_48) || (option < 0)) {

			/* Invalid option. */

			return;
		}

		boolean canRespond = false;

		if (localState[option] == STATE_C) {
			canRespond = true;
		}

		if (canRespond == false) {

			debugPrint(formatOption("Rcv option not agreed", SB, option));
		}
		else {
			switch (option) {

				case OPT_TERMINAL_TYPE:
					if (qualifier != QUAL_A1) {
						return;
					}

					String tmpTerm = termType;
					sendSubOption(option, SUBOP_0, tmpTerm);
					termTypeSent = tmpTerm;
					client.telnetNotify(3, option, qualifier,
							new ByteBuffer (tmpTerm));

					break;	// We've finished our negotiation

				case OPT_3270_REGIME:
					client.telnetNotify(3, option, qualifier, tmpInBuffer);
					break;

				case OPT_NAWS:

					if (qualifier != QUAL_A1) {
						return;
					}

					sendWindowSize();

					break;

				case OPT_ENCRYPT :

					if (qualifier == OPT_START_ENCRYPT) {

						/* Encrypt everything sent from now on. */

						if (encryptionReady == true) {

							outboundEncrypted = true;
						}

						sendSubOption(OPT_VERIFY_ID, new ByteBuffer(sessionId));
						requestOption(OPT_SUPPRESS_GO_AHEAD, true, true);
					}
					else if (qualifier == OPT_ACCEPT_ID) {

						/*
						Everything received from now on is encrypted,
						including what is still left in the input buffer.
						*/

						if (inputCount > inputPos) {

							decryptBuffer(inputBuffer, inputPos,
									inputCount - inputPos);

							inputPos = 0;
						}

						inboundEncrypted = true;
					}

					break;

					/* Notify of the send request. */
				case OPT_TN3270E:
					client.telnetNotify(3, option, qualifier, tmpInBuffer);
					break;

				case OPT_APP_MSG:

					if (qualifier == OPT_APP_ERR) {
						 handleEncryptionError(tmpInBuffer);
					}

					break;

				default:

					return;
			}
		}
	}

	/**
	Handle encryption errors
	@param sBuffer buffer whose first four bytes hold the decimal error code
	*/

	private void handleEncryptionError(ByteBuffer sBuffer) {

		char[] errCode = new char[4];
		int errNumber = 0;
		byte[] msg = null;

		try {

			for (int i = 0; i < 4; i++) {

				errCode[i] = (char) sBuffer.byteAt(i);
			}
		}
		catch (ByteIndexOutOfBoundsException e) {

			app.displayError("Error code size is incorrect");
			return;
		}

		String ts = new String(errCode);

		try {
			errNumber = Integer.parseInt(ts);
		}
		catch (NumberFormatException e) {
			errNumber = 0;
		}

		switch (errNumber) {

			case ERR_ENCRYPTION_PROTOCOL:

				msg = ENCRYPTION_PROTOCOL_ERROR_MSG.getBytes();
				app.displayError(ENCRYPTION_PROTOCOL_ERROR_MSG);
				break;

			case ERR_SESSION_ID_MISMATCH:

				msg = SESSION_ID_MISMATCH_MSG.getBytes();
				app.displayError(SESSION_ID_MISMATCH_MSG);
				break;

			case ERR_SESSION_ID_VERIFY:

				msg = SESSION_ID_VERIFY_MSG.getBytes();
				app.displayError(SESSION_ID_VERIFY_MSG);
				break;

			default :

				app.displayError("Unknown Host Error Message");
				break;
		}

		if (msg != null) {

			for (int i = 0; i < msg.length; i++) {

				processByte(msg[i]);
			}

			notifyEndOfData();
		}
	}

	/**
	Send window size.
	*/

	private void sendWindowSize() {

		byte[] sendBuffer = new byte[8];
		int i = 0;

		i = appendIacEscaped(sendBuffer, i, (byte) ((cols >> 8) & 0xff));
		i = appendIacEscaped(sendBuffer, i, (byte) ((cols) & 0xff));
		i = appendIacEscaped(sendBuffer, i, (byte) ((rows >> 8) & 0xff));
		i = appendIacEscaped(sendBuffer, i, (byte) ((rows) & 0xff));
		sendSubOption(OPT_NAWS, QUAL_0, sendBuffer, i);
	}

	/**
	Handle an <IAC><EOR> sequence from the remote host.
	*/

	private void handleEndOfRecord() {

		if (debug) {

			debugPrint(formatCommand("Rcv", EOR));
		}

		if (subnegLength > 0) {

			client.telnetBlock(subnegBuffer, subnegLength);
			subnegLength = 0;
		}
	}

	/**
	Send a 2-byte command to the connected host.
	@param command command number
	*/

	private void sendCommand(int command) {

		byte[] request = new byte[2];

		if (debug) {
			debugPrint(formatCommand("Snd", command));
		}

		request[0] = (byte)IAC;
		request[1] = (byte)command;
		send(request, 0, 2);
	}

	/**
	Read the data of a subnegotiation. Upon entry, the <IAC><SB> sequence
	has been read, along with the qualifier.
	*/

	private ByteBuffer readSubOptionData() {

		ByteBuffer sOutputBuffer = new ByteBuffer();
		int quit = 0;

		while (quit == 0) {

			int next = readByte();

			if (next == -1) {

				/* -1 with the socket open: no whole encrypted frame yet, or a dropped one. */

				if (! socketOpen) {

					return sOutputBuffer;
				}

				continue;
			}

			if (next == IAC) {

				do {
					next = readByte();
				} while ((next == -1) && socketOpen);

				if (next == SE || next == -1) {

					return sOutputBuffer;
				}

				if (next != IAC) {
					sOutputBuffer.append(IAC);
				}
			}

			sOutputBuffer.append(next);
		}

		return sOutputBuffer;
	}

	/**
	Process a regular character received on the connection. If
	the terminal is in line mode, the decoded byte may actually be
	buffered instead of processed.
	@param b byte to process
	@see notifyEndOfData
	@see appendLineByte
	@see appendSubnegByte
	*/

	private void processByte(byte b) {

		if ((socketOpen) && (localState[OPT_ECHO] == STATE_C)) {

			write(b);	// local echo
		}

		if (pendingLineCount > 0) {

			appendLineByte(b);
		}
		else if (inSubnegotiationMode) {

			appendSubnegByte(b);
		}
		else {

			/* Forward the byte to the client. */

			client.telnetChar(b, atInputStart);
			atInputStart = false;
		}
	}

	/**
	Clear the subnegotiation buffer.
	*/

	public void clearSubnegBuffer() {

		inSubnegotiationMode = false;
		subnegBuffer = null;
		subnegLength = 0;
	}

	/**
	Enter subnegotiation mode.
	*/

	public void startSubnegotiation() {

		inSubnegotiationMode = true;
		subnegLength = 0;
	}

	/**
	Append a character to the subnegotiation buffer.
	*/

	private void appendSubnegByte(byte b) {

		if (subnegBuffer == null) {

			subnegBuffer = new byte[LINE_GROW_SIZE];
			subnegLength = 0;
		}

		if (subnegLength == subnegBuffer.length) {

			byte [] tmpBuffer = new byte[subnegLength + LINE_GROW_SIZE];

			for (int i = 0; i < subnegLength; i++)	{

				tmpBuffer[i] = subnegBuffer[i];
			}

			subnegBuffer = tmpBuffer;
		}

		subnegBuffer[subnegLength++] = b;
	}

	/**
	Initialize the crypto functions
	*/

	private void initializeCrypto() {

		encryptionReady = true;

		if ((inboundMacKeyBytes == null) || (inboundCipherKeyBytes == null) ||
				(outboundMacKeyBytes == null) || (outboundCipherKeyBytes == null)) {

			app.displayError("Encryption keys unavailable");
			encryptionReady = false;
			return;
		}

		try {

			encryptor = JSAFE_SymmetricCipher.getInstance("RC4", "Java");
			decryptor = JSAFE_SymmetricCipher.getInstance("RC4", "Java");
			inboundMac = JSAFE_MAC.getInstance("HMAC/MD5", "Java");
			outboundMac = JSAFE_MAC.getInstance("HMAC/MD5", "Java");
		}
		catch(JSAFE_UnimplementedException e) {

			app.displayError("initializeCryptoFunctions: " + e.getMessage());
			encryptionReady = false;
		}
		catch(JSAFE_InvalidParameterException e) {

			app.displayError("initializeCryptoFunctions: " + e.getMessage());
			encryptionReady = false;
		}

		if ((encryptor == null) || (decryptor == null) ||
				(inboundMac == null) || (outboundMac == null)) {

			app.displayError("Encryptors not initialized");
			encryptionReady = false;
			return;
		}

		inboundMacKey = inboundMac.getBlankKey();
		outboundMacKey = outboundMac.getBlankKey();
		inboundCipherKey = decryptor.getBlankKey();
		outboundCipherKey = encryptor.getBlankKey();

		try {

			inboundMacKey.setSecretKeyData(inboundMacKeyBytes,
					0, inboundMacKeyBytes.length);
			outboundMacKey.setSecretKeyData(outboundMacKeyBytes,
					0, outboundMacKeyBytes.length);
			inboundCipherKey.setSecretKeyData(inboundCipherKeyBytes,
					0, inboundCipherKeyBytes.length);
			outboundCipherKey.setSecretKeyData(outboundCipherKeyBytes,
					0, outboundCipherKeyBytes.length);
		}
		catch(JSAFE_InvalidKeyException e) {

			app.displayError("initializeCryptoFunctions 1: " + e.getMessage());
			encryptionReady = false;
		}

		try {

			// Init for standard encrypt/decrypt operations only:

			outboundMac.macInit(outboundMacKey, null);
			inboundMac.macInit(inboundMacKey, null);
			decryptor.decryptInit(inboundCipherKey, null);
			encryptor.encryptInit(outboundCipherKey, null);
		}
		catch(JSAFE_InvalidUseException e) {

			app.displayError("initializeCryptoFunctions: " + e.getMessage());
			encryptionReady = false;
		}
		catch(JSAFE_InvalidKeyException e) {

			app.displayError("initializeCryptoFunctions 2: " + e.getMessage());
			encryptionReady = false;
		}
		catch(JSAFE_IVException e) {

			app.displayError("initializeCryptoFunctions: " + e.getMessage());
			encryptionReady = false;
		}

		outboundMacSize = outboundMac.getMACSize();
		inboundMacSize = inboundMac.getMACSize();
		receivedMac = new byte[inboundMacSize];
		payloadBuffer = new byte[INPUT_BUFFER_SIZE];
	}

	/**
	Read a single byte from the remote connection.
	@returns byte from connection.
	@see processByte
	@see handleSubOption
	@see handleCommand
	*/

	private int readByte() {

		if (inputCount <= inputPos) {

			/* We need to read more data. */

			try {

				inputCount = in.available();

				if (inputCount > INPUT_BUFFER_SIZE) {

					/* Read the entire buffer. */

					inputCount = INPUT_BUFFER_SIZE;
				}
				else if (inputCount <= 0) {

					/* Block waiting for data. */

					inputCount = 1;

					if (atInputStart) {

						/* Notify of end-of-data. */

						client.telnetEod();
					}
				}

				if (inboundEncrypted == true) {

					byte[] tmpbuf = new byte[INPUT_BUFFER_SIZE];

					inputCount = in.read(tmpbuf, 0, inputCount);

					if (inputCount >= 0) {

						decryptBuffer(tmpbuf, 0, inputCount);
					}
				}
				else {

					inputCount = in.read(inputBuffer, 0, inputCount);

					if (debug) {

						debugPrint("not decrypting");
					}
				}
			}
			catch (IOException e) {

				inputCount = -1;

				if (inputThread == Thread.currentThread()) {

					app.displayError(e.getMessage());
				}
			}

			if (inputCount == -1) {

				socketOpen = false;

				if (encryptionReady == true) {

					// All done, release memory associated with key objects.
					inboundMacKey.clearSensitiveData();
					outboundMacKey.clearSensitiveData();
					inboundCipherKey.clearSensitiveData();
					outboundCipherKey.clearSensitiveData();
					inboundMac.clearSensitiveData();
					outboundMac.clearSensitiveData();
					decryptor.clearSensitiveData();
					encryptor.clearSensitiveData();
				}

				return -1;
			}

			atInputStart = false;
			inputPos = 0;

			if (inputCount == 0) {

				return -1;
			}
		}

		byte value = inputBuffer[inputPos++];

		if (inputPos == inputCount) {

			atInputStart = true;
		}

		return value & 0xff;	// make signed byte 'unsigned'
	}

	/**
	Decrypts incoming data made of frames, each holding a 4-byte length
	(least significant byte first), a message authentication code and
	the payload. The payloads of frames whose MAC matches are copied into
	inputBuffer; frames may span several calls.
	@param encBuffer buffer containing the incoming data
	@param position offset of the data in encBuffer
	@param length length of the data
	*/

	private void decryptBuffer(byte[] encBuffer, int position, int length) {

			try {

				byte[] decBuf = new byte[decryptor.getOutputBufferSize(length)];
				int decBufLen = decryptor.decryptUpdate(encBuffer, position,
						length, decBuf, 0);
				int i = 0;
				int j = 0;

				while (i < decBufLen) {

					while ((lengthBytesRead < 4) && (i < decBufLen)) {
						// Frame length, least significant byte first.

						payloadLength |= (decBuf[i++] <<
								(lengthBytesRead << 3)) & (255 << (lengthBytesRead << 3));
						lengthBytesRead++;
					}

					if ((lengthBytesRead == 4) &&
							((payloadLength < 0) || (payloadLength > payloadBuffer.length))) {
						// Frame does not fit the payload buffer; framing is lost.

						lengthBytesRead = 0;
						macBytesRead = 0;
						payloadBytesRead = 0;
						payloadLength = 0;
						inputCount = -1;
						socketOpen = false;
						app.displayError("decryptBuf: invalid frame length");
						return;
					}

					while ((macBytesRead < outboundMacSize) && (i < decBufLen)) {
						// Then the MAC of the frame.
						receivedMac[macBytesRead++] = decBuf[i++];
					}

					if (lengthBytesRead == 4) {
						// Then the payload.

						while ((payloadBytesRead < payloadLength) && (i < decBufLen)) {
							payloadBuffer[payloadBytesRead++] = decBuf[i++];
						}
					}

					// if we've read all the payload, process it
					// and set up for next frame if any.
					if ((lengthBytesRead == 4) && (payloadBytesRead == payloadLength)) {

						// Does buffer pass message authentication?
						boolean messageAuthentic = true;
						byte[] mac = new byte[inboundMacSize];

						inboundMac.macInit(inboundMacKey, null);
						inboundMac.macUpdate(payloadBuffer, 0, payloadLength);
						inboundMac.macFinal(mac, 0);

						for (int k = 0; k < inboundMacSize; k++) {

							if(mac[k] != receivedMac[k]) {

								messageAuthentic = false;
								break;
							}
						}

						if (messageAuthentic == true) {

							for (int k = 0; k < payloadLength; k++) {

								inputBuffer[j++] = payloadBuffer[k];
							}
						}

						// set up for next packet

						lengthBytesRead = 0;
						macBytesRead = 0;
						payloadBytesRead = 0;
						payloadLength = 0;
					}
				}

				inputCount = j;
				return;
			}
			catch(JSAFE_InvalidUseException e) {

				app.displayError("decryptBuf: " + e.getMessage());
			}
			catch(JSAFE_InvalidKeyException e) {

				app.displayError("decryptBuf: " + e.getMessage());
			}
			catch(JSAFE_IVException e) {

				app.displayError("decryptBuf: " + e.getMessage());
			}
	}

	/**
	Send an option via an <IAC><command><option> sequence.
	@param command command to send
	@param option option to send
	@param switchToOutbound not used
	@see sendCommand
	*/

	private void sendOption(int command, int option, boolean switchToOutbound) {

		byte[] sendBuf = new byte[3];
		int i = 0;

		if (debug) {

			debugPrint(formatOption("Snd", command, option));
		}

		sendBuf[i++] = (byte)IAC;
		sendBuf[i++] = (byte)command;	// IAC-escaping of options not implemented
		sendBuf[i++] = (byte)option;

		send(sendBuf, 0, i);
	}

	/**
	Append a byte to a buffer that must be IAC-escaped
	@param buffer buffer to append to; should be long enough for data to be
	escaped
	@param offset offset in buffer to append escaped byte
	@param b byte to append
	*/

	private int appendIacEscaped(byte[] buffer, int offset, byte b) {

		if (b == (byte) IAC) {

			buffer[offset++] = b;
		}

		buffer[offset++] = b;
		return (offset);
	}

	public void setWriting(boolean b) {

		writing = b;
	}

	public boolean isWriting() {

		return writing;
	}

	/**
	Given an error code, obtain a String explaining the error.
	@param code error code
	@return String explaining error
	*/

	public String getConnectError(int code) {

		if (code < 0 || code >= 8) {

			code = 6;
		}

		return CONNECT_ERROR_MESSAGES[code];
	}

	/**
	* Format a command. Like DO, DONT, etc, and command as a string.
	* @param direction is the direction of the command.
	* @param command is the command itself.
	* @returns string represtation of the command
	* @see formatOption
	* @see formatSubOption
	*/

	private String formatCommand(String direction, int command) {

		String response = direction + " <";

		if (command > 255 || command < XEOF) response += command;
		else response += COMMAND_NAMES[command - XEOF];

		return response + ">";
	}

	/**
	Create a string description of an option.
	@param direction is the direction of the command.
	@param command is the command itself.
	@param option option to format
	@return String containing formatted option
	@see formatOption
	@see formatSubOption
	*/

	private String formatOption(String direction, int command, int option) {

		String response = formatCommand(direction, command) + "<";

		if (option < 0 || option >= OPT_48) response += option;
		else response += OPTION_NAMES[option];

		return response + ">";
	}

	/**
	Create a string description of a suboption.
	@param direction is the direction of the command.
	@param option suboption to format as integer (to access suboption
	subcommand).
	@param subcommand subcommand to format as integer
	@return String containing formatted suboption
	@see formatOption
	@see formatSubOption
	*/

	private String formatSubOption(String direction, int option,
			int subcommand, ByteBuffer sbbuf) {

		String response = formatOption(direction, SB, option);

		int number = 0;
		String subcommands[] = null;

		switch (option) {


			case OPT_TERMINAL_TYPE:
			case OPT_3270_REGIME:
			case OPT_NAWS:

				number = TERMTYPE_SUBCOMMANDS.length;
				subcommands = TERMTYPE_SUBCOMMANDS;
				break;

			case OPT_TN3270E:
				number = TN3270E_COMMANDS.length;
				subcommands = TN3270E_COMMANDS;
				break;

			default:
				number = OPT_48;
				subcommands = OPTION_NAMES;
				break;
		}

		if (subcommand < 0 || subcommand >= number) {

			response += "<" + subcommand + ">";
		}
		else {

			response += "<" + subcommands[subcommand] + ">";
		}


		switch (option) {
			case OPT_NAWS:
				number = 0;
				subcommands = null;
				break;

		}

		if (sbbuf != null) {

			int ch;
			boolean in_string = false;

			for (int i = 0; i < sbbuf.length(); i++) {

				try	{

					ch = sbbuf.byteAt(i) & 0xff;
				}
				catch (ByteIndexOutOfBoundsException e)	{

					ch = -1;
				}

				if (ch < 32 || (ch >= 128 && ch <= 159) || ch == 255) {

					if (in_string) {

						response += "\"";
					}

					in_string = false;

					if (ch >= 0 && ch < number) {

						response += "<" + subcommands[ch] + ">";
					}
					else {

						response += "<" + subcommand + ">";
					}
				}
				else {

					if (! in_string) {

						response += "\"";
					}

					in_string = true;
					response = response + (char) ch;
				}
			}

			if (in_string) {

				response += "\"";
				in_string = false;
			}
		}

		return response + "<IAC><SE>";
	}

	/**
	Send a response to the system output.
	@param line line to print
	@see debug
	*/

	private void debugPrint(String line) {

		System.out.println(line);
	}

	/**
	Connect to the remote host and start the read thread.
	@param host hostname
	@param port port number
	@param terminalType terminal type
	@param session session ID string
	@param inboundMacKey hex MAC key for inbound packets
	@param outboundMacKey hex MAC key for outbound packets
	@param inboundCipherKey hex cipher key for inbound packets
	@param outboundCipherKey hex cipher key for outbound packets
	@returns true if successfully connected.
	@see processByte
	@see notifyEndOfData
	@see debugPrint
	@throws UnknownHostException if the host can't be resolved
	@throws IOException if the connection can't be opened
	*/

	public boolean connect(String host, int port, String terminalType,
			String session, String inboundMacKey,
			String outboundMacKey, String inboundCipherKey,
			String outboundCipherKey)
			throws UnknownHostException, IOException {

		return connect(host, port, terminalType, false, "", 23, "", "",
				session, inboundMacKey, outboundMacKey,
				inboundCipherKey, outboundCipherKey);
	}

	/**
	Connect to the remote host, optionally through a SOCKS proxy, and
	start the read thread.
	@param host hostname
	@param port port number
	@param termType terminal type
	@param useProxy whether to use a proxy
	@param phost name of proxy host
	@param pport proxy port to use
	@param puser username for the proxy
	@param ppassword password for the proxy
	@param session session ID string
	@param inboundMacKey hex MAC key for inbound packets
	@param outboundMacKey hex MAC key for outbound packets
	@param inboundCipherKey hex cipher key for inbound packets
	@param outboundCipherKey hex cipher key for outbound packets
	@returns true if successfully connected.
	@see processByte
	@see notifyEndOfData
	@see debugPrint
	@throws UnknownHostException if the host can't be resolved
	@throws IOException if the connection can't be opened
	*/

	public boolean connect(String host, int port, String termType,
			boolean useProxy, String phost, int pport, String puser,
			String ppassword, String session, String inboundMacKey,
			String outboundMacKey, String inboundCipherKey,
			String outboundCipherKey)
			throws UnknownHostException, IOException {

		/* Create connection and input streams. */

		if (debug) {

			System.out.println("Opening connection to " + host +
					" on port " + port);

			if (useProxy) {

				System.out.println("Using proxy"+phost +
						" on port " + port);
			}
		}

		reset();	// reset with closing the socket etc

		remoteHost = host;
		this.port = port;
		this.termType = termType;
		sessionId = session;

		// A plain connection gives no keys: encryption then stays off, without an error.
		encryptionRequested = (inboundMacKey != null) || (outboundMacKey != null)
				|| (inboundCipherKey != null) || (outboundCipherKey != null);

		this.inboundMacKeyBytes = (inboundMacKey == null) ? null : hexToBytes(inboundMacKey,
				inboundMacKey.length() >> 1);
		this.outboundMacKeyBytes = (outboundMacKey == null) ? null : hexToBytes(outboundMacKey,
				outboundMacKey.length() >> 1);
		this.inboundCipherKeyBytes = (inboundCipherKey == null) ? null : hexToBytes(inboundCipherKey,
				inboundCipherKey.length() >> 1);
		this.outboundCipherKeyBytes = (outboundCipherKey == null) ? null : hexToBytes(outboundCipherKey,
				outboundCipherKey.length() >> 1);

		/* Open the connection. */

		try {

			if (useProxy) {

				socket = connectViaProxy(phost, pport, puser,
						ppassword, host, port);
			}
			else {

				socket = new Socket(host, port);

				try {

					// Open buffered I/O with the remote host.

					in = new BufferedInputStream(socket.getInputStream(),
							INPUT_BUFFER_SIZE + 1);
					out = socket.getOutputStream();

				} catch (IOException e) {

					if (in != null)	{

						in.close();
					}

					socket.close();
					throw e;
				}
			}
		} catch (UnknownHostException e) {

			throw e;	// needs its own message
		}
		catch (IOException e) {

			throw new IOException(getMessage(
				SOCKS_CONNECT_FAILED, false) + "\n" + e.getMessage());
		}

		if (sessionId != null) {

			sendSubOption(OPT_SEND_ID, new ByteBuffer(sessionId));
		}

		if (encryptionRequested)  {

			initializeCrypto();
		}

		if (encryptionReady) {

			localState[OPT_ENCRYPT] = STATE_C;
			localState[OPT_APP_MSG] = STATE_C;
		}

		socketOpen = true;
		inputThread = new Thread(this, "Telnet Input Thread");
		inputThread.start();

		if (debug) {
			System.out.println("Connected");
		}

		return true;
	}

	/**
	Public method to check socket connection.
	@returns true if connected.
	@see run
	*/

	public boolean connected() {

		return socketOpen;
	}

	/**
	Disconnect from the remote host and halt the read thread.
	This method has no effect if already disconnected.
	@see connect
	@see run
	*/

	public void disconnect() {

		if (! socketOpen) return;

		inputThread.stop();
		inputThread = null;
		socketOpen = false;

		if (encryptionReady == true) {

			// All done, release memory associated with key objects.
			inboundMacKey.clearSensitiveData();
			outboundMacKey.clearSensitiveData();
			inboundCipherKey.clearSensitiveData();
			outboundCipherKey.clearSensitiveData();
			inboundMac.clearSensitiveData();
			outboundMac.clearSensitiveData();
			decryptor.clearSensitiveData();
			encryptor.clearSensitiveData();
		}

		encryptionReady = false;
		outboundEncrypted = false;
		inboundEncrypted = false;

		try {

			if (in != null) in.close();
			if (out != null) out.close();
			if (socket != null) socket.close();
		}
		catch (IOException e) {

			System.out.println("IOException caught on disconnect. " +
					e.getMessage());
		}

		return;
	}

	/**
	Return the local port of the connection.
	@return local port, or 0 if there is no socket.
	*/

	public int getLocalPort() {

		if (socket != null) return socket.getLocalPort();
		else return 0;
	}

	/**
	Return the status indicator of the connection thread.
	@return true if thread is paused.
	@see setPaused
	*/

	public boolean getPaused() {

		return paused;
	}

	/**
	Called at the end of reset to set the initial options.
	Does nothing by default.
	*/

	public void initialOptions() {
	}

	/**
	Negotiate to turn an option on or off.
	@param option option number
	@param local TRUE if the request is for the local side.
	@param turnOn TRUE if turning the option on.
	@return false if the option isn't supported
	*/

	public boolean requestOption (int option, boolean local, boolean turnOn) {

		int param_state = 0;
		boolean param_pending = false;
		boolean needToSend = false;

		if (! supportedOptions[option]) return false;

		if (local) {

			param_state = localState[option];
			param_pending = localPending[option];
		}
		else {

			param_state = remoteState[option];
			param_pending = remotePending[option];
		}

		switch (param_state) {

			/* State: NONE */

			case STATE_NONE:

				if (!turnOn) {

					/*
					The state machine is being asked to turn off an option
					that is already disabled, so leave the state alone.
					*/

					return true;
				}

				needToSend = true;
				param_state = STATE_B;	// asked to turn on

				break;

				/* State: A (asked to turn off) */

			case STATE_A:
				if (! turnOn) {
					if (param_pending) {
						param_pending = FLAG_OFF;
					}
				}
				else {
					if (! param_pending) {
						param_pending = FLAG_ON;
					}
				}
				break;

				/* State: B (asked to turn on) */

			case STATE_B:

				if (turnOn) {

					if (param_pending) {

						param_pending = FLAG_OFF;
					}
				}
				else {

					if (! param_pending) {

						param_pending = FLAG_ON;
					}
				}

				break;

				/* State: C (YES or ON) */

			case STATE_C:

				if (turnOn) {

					return true;
				}

				needToSend = true;
				param_state = STATE_A;	// asked to turn off
				break;

		}

		if (local) {

			localState[option] = param_state;
			localPending[option] = param_pending;

			if (needToSend) {

				if (param_state == STATE_B) {

					sendOption(WILL, option, false);
				}
				else {

					sendOption(WONT, option, false);
				}
			}
		}
		else {

			remoteState[option] = param_state;
			remotePending[option] = param_pending;

			if (needToSend) {

				if (param_state == STATE_B) {

					sendOption(DO, option, false);
				}
				else {

					sendOption(DONT, option, false);
				}
			}
		}

		return true;
	}

	/**
	The thread entry point. Depending on the flags set it runs the ident
	server, the SOCKS negotiation, or the main read loop, which keeps
	the protocol responsive to remote host commands.
	@see connect
	@see disconnect
	@see readByte
	@see debugPrint
	*/

	public void run() {

		if (inSubnegotiation) {

			runIdentServer();
			inSubnegotiation = false;
			return;
		}

		int priority = Thread.currentThread().getPriority();

		if (priority > Thread.MIN_PRIORITY) {

			Thread.currentThread().setPriority(priority - 1);
		}

		if (firstCharPending) {

			try {

				socks4Connect();
			} catch (IOException e) {

				// not a SOCKS4 server, reconnect and try SOCKS5
				try {

					in.close();
					out.close();
					socket.close();
					openSocket(proxyHost, proxyPort);
				}
				catch (IOException f) {}

				socks5Connect();
			}

			firstCharPending = false;
			return;
		}

		while (true) {

			if (! socketOpen) {

				if (inputThread != Thread.currentThread()) {

					// Ended by disconnect(); Thread.stop does not end a thread blocked in a read.
					return;
				}

				if (debug) {

					System.out.println("Read thread terminated");
				}

				try {

					if (in != null) {

						in.close();
					}

					if (out != null) {

						out.close();
					}

					if (socket != null) {

						socket.close();
					}
				}
				catch (IOException e) {}

				inputThread = null;
				app.displayError("Connection is dropped. Press Refresh/Reload to restart");
				client.telnetDisconnect();

				return;
			}

			while (paused) {

				try {

					Thread.sleep(100);
				}
				catch (InterruptedException e) {}
			}

			int komm;
			komm = readByte();

			switch (komm) {

				case -1:

					continue;

				case IAC:

					handleCommand();
					break;

				default:

					processByte((byte) komm);
					break;
			}
		}
	}

	/**
	Send to remote host, encrypted once outbound encryption is on.
	Synchronized because of threading.
	@param buf buffer of data to send
	@param off offset in buffer
	@param len# of bytes
	*/

	protected synchronized void send(byte buf[], int off, int len) {

		try	{
			if (outboundEncrypted == true) { // Encrypt the buffer and send it.

				try {

					byte[] outBufWithMAC = new byte[4
							+ outboundMacSize
							+ len];

					outBufWithMAC[0] = (byte) (len & 255);
					outBufWithMAC[1] = (byte)((len >> 8) & 255);
					outBufWithMAC[2] = (byte)((len >> 16) & 255);
					outBufWithMAC[3] = (byte)((len >> 24) & 255);

					outboundMac.macInit(outboundMacKey, null);
					outboundMac.macUpdate(buf, off, len);
					outboundMac.macFinal(outBufWithMAC, 4);

					for (int k = 0; k < len; k++) {

						outBufWithMAC[4
								+ outboundMacSize + k]
							=
							buf[off + k];
					}

					byte[] outBufWithMACEnc = new byte[encryptor.
						getOutputBufferSize(outBufWithMAC.length)];
					int encbuflen = 0;

					encbuflen = encryptor.encryptUpdate(outBufWithMAC,
							0, outBufWithMAC.length, outBufWithMACEnc, 0);

					if (encbuflen != 0) {
						out.write(outBufWithMACEnc, 0, encbuflen);
					}
				}
				catch(JSAFE_InvalidUseException e) {

					app.displayError("send: " + e.getMessage());
				}
				catch(JSAFE_InvalidKeyException e) {

					app.displayError("send: " + e.getMessage());
				}
				catch(JSAFE_IVException e) {

					app.displayError("send: " + e.getMessage());
				}
			}
			else {

				out.write(buf, off, len);
			}

		}
		catch (IOException e) {

			System.out.println("IOException Caught " + e.getMessage());

		}
	}

	/**
	Public method to send a BREAK command to the remote host.
	*/

	public void sendBreak() {

		if (! socketOpen) {

			return;
		}

		sendCommand(BREAK);

		if (! client.isEmBlockMode())	{

			if (breakAllowed) {

				long whenOccurred = System.currentTimeMillis();
				sendOption(DO, OPT_TIMING_MARK, true);

				if ((pendingLineCount != 0)	&&
						((whenOccurred - lastBreakTime) > 5000))  {

					pendingLineCount = 0;
				}

				if (pendingLineCount != 0) {

					lineLength = 0;
				}

				if (lineBuffer == null) {

					lineBuffer = new byte[LINE_GROW_SIZE];
				}

				pendingLineCount++;

				lastBreakTime = whenOccurred;
			}

			if (sendCrOnBreak) {

				byte[] sendBuf = new byte[1];
				sendBuf[0] = CARRIAGE_RETURN;
				send(sendBuf, 0, 1);
			}

			if (inSubnegotiationMode) {

				/* Drop the block collected so far. */

				subnegLength = 0;
			}
		}
	}

	/**
	Set the paused status of the main thread.
	@param state of thread
	@see getPaused
	*/

	public void setPaused(boolean state) {

		paused = state;
	}

	/**
	Clean up this instance.
	@see reset
	*/

	public void shutdown() {

		reset();
	}

	/**
	Write a single byte to the remote host.
	This will escape the IAC character, in case the recipient is
	expecting a command.
	@param b byte to write
	*/

	public void write(byte b) {

		write(b, false);
	}

	/**
	Write a single byte to the remote host.
	This will escape the IAC character, in case the recipient is
	expecting a command.
	@param b byte to write
	@param eorEscape TRUE to append IAC-EOR
	*/

	public void write(byte b, boolean eorEscape) {

		if (! socketOpen) {
			return;
		}

		byte[] buf = new byte[1];
		buf[0] = b;
		write(buf, 0, 1, eorEscape);
	}

	/**
	Write a collection of bytes to the remote host, escaping IAC.
	@param buf buffer of bytes to write
	@param off offset in buffer of first byte to write
	@param len index in buffer after the last byte to write
	*/

	public void write(byte buf[], int off, int len) {

		write(buf, off, len, false);
	}

	/**
	Write a collection of bytes to the remote host, escaping IAC.
	@param buf buffer of bytes to write
	@param off offset in buffer of first byte to write
	@param len index in buffer after the last byte to write
	@param eorEscape TRUE to append IAC-EOR
	*/

	public void write(byte buf[], int off, int len, boolean eorEscape) {

		if (! socketOpen) {

			return;
		}

		writing = true;

		byte[] iacEscapedBuffer = new byte[((len - off) * 2) + 2];
		int iecePosition = 0;

		for (int i = off; i < len; i++)	{

			if (buf[i] == (byte)IAC) {

				iacEscapedBuffer[iecePosition] = (byte)IAC;
				iecePosition++;
			}

			iacEscapedBuffer[iecePosition] = buf[i];
			iecePosition++;
		}

		if (eorEscape) {
			/*
			The number of bytes we've added here is why the output buffer
			was made slightly larger that twice the input argument.
			*/
				iacEscapedBuffer[iecePosition] = (byte) IAC;
				iecePosition++;
				iacEscapedBuffer[iecePosition] = (byte) EOR;
				iecePosition++;
		}

		send(iacEscapedBuffer, 0, iecePosition);
		writing = false;
	}
}
