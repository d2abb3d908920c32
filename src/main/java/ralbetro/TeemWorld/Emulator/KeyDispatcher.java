/*
 * Forwards key events to up to seven listeners in slot order 0 to 6, stopping at the first
 * listener that consumes the event. When typing is deferred, a keyTyped event that arrives before
 * a qualifying keyPressed is held. It is replayed after the next press that is not a modifier or
 * lock key, or on release. keyConsumed is set when a press is consumed and cleared on release.
 * While it is set, press and typed dispatch halt at any KeyboardHandler that is not ready.
 */
package ralbetro.TeemWorld.Emulator;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import ralbetro.TeemWorld.Display.KeyboardHandler;

public class KeyDispatcher
extends KeyAdapter {
    public static final int LISTENER_0 = 0;
    public static final int LISTENER_1 = 1;
    public static final int LISTENER_2 = 2;
    public static final int LISTENER_3 = 3;
    public static final int LISTENER_4 = 4;
    public static final int LISTENER_5 = 5;
    public static final int LISTENER_6 = 6;
    private boolean keyConsumed = false;
    private boolean deferTyping = false;
    /**
     * Holds only the latest deferred typed event; a newer one overwrites it.
     */
    private KeyEvent pendingTyped = null;
    private boolean typingAllowed = false;
    private KeyListener[] listeners = new KeyListener[7];

    public boolean acceptsKeys() {
        return true;
    }

    public void reset() {
    }

    public void resetIfAccepting() {
        if (this.acceptsKeys()) {
            this.reset();
        }
    }

    public void onFocus() {
    }

    public void setDeferTyping(boolean defer) {
        this.deferTyping = defer;
    }

    /**
     * Positions outside 0 to 6 are ignored; a listener already in the slot is replaced.
     */
    public void addKeyListener(KeyListener k, int position) {
        if (position < 0 || position > 6) {
            return;
        }
        this.listeners[position] = k;
    }

    public void keyPressed(KeyEvent e) {
        if (!this.deferTyping) {
            this.typingAllowed = true;
        } else {
            // modifier and lock keys alone do not release a deferred typed event
            int code = e.getKeyCode();
            boolean special = code == KeyEvent.VK_NUM_LOCK || code == KeyEvent.VK_CAPS_LOCK
                    || code == KeyEvent.VK_SHIFT || code == KeyEvent.VK_CONTROL
                    || code == KeyEvent.VK_ALT || code == KeyEvent.VK_META;
            if (!special) {
                this.typingAllowed = true;
            }
        }
        for (int i = 0; i < this.listeners.length; ++i) {
            if (this.listeners[i] == null) continue;
            // Halting here also skips every later slot, not only this handler.
            if (this.keyConsumed && this.listeners[i] instanceof KeyboardHandler && !((KeyboardHandler)this.listeners[i]).isReady()) {
                return;
            }
            this.listeners[i].keyPressed(e);
            if (!e.isConsumed()) continue;
            this.keyConsumed = true;
            // Drops any held typed event so text from a consumed press is not replayed later.
            this.pendingTyped = null;
            return;
        }
        // Replays a typed event that arrived before this press, after the listeners have seen the
        // press.
        if (this.deferTyping && this.typingAllowed && this.pendingTyped != null) {
            this.keyTyped(this.pendingTyped);
            this.pendingTyped = null;
        }
    }

    public void keyReleased(KeyEvent e) {
        // Forces typingAllowed first so keyTyped dispatches the held event instead of holding it
        // again.
        if (this.deferTyping && this.pendingTyped != null) {
            this.typingAllowed = true;
            this.keyTyped(this.pendingTyped);
            this.pendingTyped = null;
        }
        // Both flags are per keystroke, so the next press starts fresh.
        this.keyConsumed = false;
        this.typingAllowed = false;
        for (int i = 0; i < this.listeners.length; ++i) {
            if (this.listeners[i] == null) continue;
            this.listeners[i].keyReleased(e);
            if (!e.isConsumed()) continue;
            return;
        }
    }

    public void keyTyped(KeyEvent e) {
        if (this.deferTyping && !this.typingAllowed) {
            this.pendingTyped = e;
            return;
        }
        for (int i = 0; i < this.listeners.length; ++i) {
            if (this.listeners[i] == null) continue;
            if (this.keyConsumed && this.listeners[i] instanceof KeyboardHandler && !((KeyboardHandler)this.listeners[i]).isReady()) {
                return;
            }
            this.listeners[i].keyTyped(e);
            if (!e.isConsumed()) continue;
            return;
        }
    }

    public void removeKeyListener(int position) {
        if (position < 0 || position > 6) {
            return;
        }
        this.listeners[position] = null;
    }

    public void removeKeyListener(KeyListener k) {
        // Matches by reference and clears every slot that holds k.
        for (int i = 0; i <= 6; ++i) {
            if (this.listeners[i] != k) continue;
            this.listeners[i] = null;
        }
    }
}
