/*
 * Key command whose match calls reloadSession on the application; the node never arms, as activate
 * is replaced.
 */
package ralbetro.TeemWorld.Display;

import ralbetro.TeemWorld.TeemWorldApp;

class KeyCommandReload extends KeyCommand {

	public KeyCommandReload(TeemWorldApp app, char chr, int modifiers, KeyCommand[] children) {
		super(app, chr , modifiers, children);
	}

	public void activate() {
	    app.reloadSession();
	}
}
