package ralbetro.TeemWorld.Display;

	    /**
	     * a cell in the keyQueue
		 */

	public class KeyEntry {
		private int key = 0;
		private short mod = 0;
		private int type = 0;
		/**
		 * data from keypress. 
		 * 
		 * @return the mod value of the keystroke
		 */
		public short getMod() {
			return mod;
		}
		
		/**
		 * @return the key code of the keystroke
		 */
		public int getKey() {
			return key;
		}
		
		public int getType() {
			return type;
		}
		/**
		 * All three fields are overwritten because KeyQueue reuses entries.
		 */
		public void put(int b, short mod, int type) {
			this.key = b;
			this.mod = mod;
			this.type = type;
		}
	}
