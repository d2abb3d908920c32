/*
 * Builds VT100 reports for the host (identify, device attributes, OK status, cursor position,
 * terminal parameters and answerback) and writes them to the terminal's Telnet link. Every report
 * goes through send(String), which narrows each char to one byte. Nothing is written while the
 * terminal is repainting or when there is no link.
 */
package ralbetro.TeemWorld.VT100;

import ralbetro.TeemWorld.Display.DisplayBuffer;
import ralbetro.TeemWorld.utils.Telnet;

public class TerminalResponder {
	private VT100Terminal2 emulator;
	
	public TerminalResponder(VT100Terminal2 term) {
		emulator = term;
	}
	
	public void sendIdentify() {
		send("\33/Z");
	}
	
	public void sendPrimaryDeviceAttributes() {
        send("\33[?1;2c");
	}
	
	public void sendDeviceOkStatus() {
		send("\33[0n");
	}
	
	public void sendCursorPosition() {
		int x,y;
		VT100Terminal v100 = emulator.getEmulator2();
		DisplayBuffer dcb = v100.getScreen();

        // In origin mode, the scroll top is subtracted from x. For example, window X 4, scroll top
        // 2 and window Y 5 give ESC [ 3 ; 6 R.
        if (!v100.isOriginMode()) {
            x = dcb.getWindowX() + 1;
            y = dcb.getWindowY() + 1;
        } else {
            x = dcb.getWindowX() + 1 - dcb.getScrollTop();
            y = dcb.getWindowY() + 1;
        }

        String s = new StringBuffer("\33[").append(x).append(";")
				.append(y).append("R").toString();
		send(s);
	}
	
	public void sendTerminalParameters() {
		String s;
		
		// The first field is 3 in VT52 mode and 2 otherwise. The remaining fields are fixed.
		s = new StringBuffer("\33[").append(
				emulator.getEmulator2().isVt52Mode() ? 3: 2)
		.append(";")
		.append(1)
		.append(";")
		.append(2)
		.append(";")
		.append(112)
		.append(";")
		.append(112)
		.append(";")
		.append(0)
		.append(";")
        .append("0x")
		.toString();
		
		send(s);
	}
	
	public void sendAnswerback() {
		send(emulator.getEmulator2().getAnswerback());
	}
	
	public void send(String str) {
		// An empty string sends nothing.
		if (str.length() > 0) {
			char[] charstr = str.toCharArray();
			byte[] bytes = new byte[charstr.length];
			
			for (int i = 0; i < charstr.length; i++)
				bytes[i] = (byte)(charstr[i]);
			send(bytes, bytes.length);
		}
	}
	
	private void send(byte[] bytes,int len) {
		if (!emulator.isRepainting()) {
			Telnet tn = emulator.getTelnet();
			if (tn != null)
				tn.write(bytes, 0, len);
		}
	}
}
