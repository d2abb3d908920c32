/*
 * Forms a tree of key handlers. In the base class a node arms itself when its own key and
 * modifiers arrive, and the next key is then offered to its children in order.
 */
package ralbetro.TeemWorld.Display;

import ralbetro.TeemWorld.TeemWorldApp;

class KeyCommand {
	protected TeemWorldApp  app;
	protected char 			key;
	protected int 			modifiers;
	protected KeyCommand[] 	children;
	protected boolean 		state;
	
	public KeyCommand(TeemWorldApp app, char ch, int modifiers, KeyCommand[] children) {
		this.app = app;
		this.key = Character.toLowerCase(ch);
		this.modifiers = modifiers;
		this.children = children;
	}
	
	// arbre de dispatch des commandes claviers
	public boolean handleKey(char chr, int modifiers) {
		
		// Lower-casing here and in the constructor makes matching case-insensitive.
		chr = Character.toLowerCase(chr);
		if(!this.state)
		{
			if(chr == this.key && modifiers == this.modifiers)
			{
				this.activate(); 

				return true;
			}
		}
		else
		{
			// Any key disarms an armed node, whether or not a child takes it; the first child
			// returning true stops the search.
			this.state = false;
			
			if(this.children != null)
			{ for(int I = 0; I < this.children.length; I++)
				{
				if(this.children[I].handleKey(chr, modifiers))
					return true;
				}
			}
			else
			{
			 return false;
			}
		}
		
		return false;
	}

	protected void activate() {
		this.state = true;
	}

}
