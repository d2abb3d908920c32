/*
 * Buffers keystrokes in a fixed-capacity ring of reusable KeyEntry cells. fill is the next write
 * index and empty the next read index; because they are equal both when empty and when full, the
 * full and emptyFlag fields tell those cases apart. When the ring is full, put either drops the
 * oldest entry or refuses the new one, depending on overwrite. get returns the stored cell itself,
 * so a later put into that slot changes the object a caller still holds.
 */
package ralbetro.TeemWorld.Display;

	    /**
	     * a queue for keystrokes from the keyboard
	     */

	public class KeyQueue {
		private static final int DEFAULT_CAPACITY = 2048;
		public static final int MODE_ZERO = 0;
		public static final int MODE_ONE = 1;
		private KeyEntry[] key;
		private int fill;
		private int empty;
		private boolean overwrite;
		private boolean full;
		private boolean emptyFlag;
		private int capacity;

		/** KeyQueue implements queue for keyboard input
		 */
		public KeyQueue() {
			doConstruction(DEFAULT_CAPACITY);
			overwrite = true;
		}

		public KeyQueue(int queue) {
			doConstruction(queue);
			overwrite = true;
		}

		public KeyQueue(boolean discardOverrun) {
			doConstruction(DEFAULT_CAPACITY);
			// true drops the oldest key on overrun; false makes put return false instead.
			overwrite = discardOverrun;
		}

		public void clear() {
			fill = 0;
			empty = 0;
			full = false;
			emptyFlag = true;
		}

		private void doConstruction(int queue) {
			capacity = queue;
			key = new KeyEntry[capacity];
			fill = 0;
			empty = 0;
			full = false;
			emptyFlag = true;
		}

		/**
		 * Reads the least (oldest) queue entry and returns it,
		 * or null if the queue is empty
		 */
		public KeyEntry get() {
			KeyEntry ke;
			if (!emptyFlag) {
				ke = key[empty++];
				full = false;
				if (empty >= capacity) {
					empty = 0;
				}
				// Draining the ring resets both indices to 0 through clear.
				if (empty == fill) {
					clear();
				}
			} else
				ke = null;
			return ke;
		}

		public boolean isEmpty() {
			return emptyFlag;
		}

		public boolean put(int b, short c, int t) {
			boolean ret;
			if (full) {
				if (!overwrite)
					ret = false;
				else {
					// Advancing empty drops the oldest entry. Example: capacity 4, full with fill
					// = empty = 2: empty becomes 3, the write goes to slot 2, and fill becomes 3
					// and equals empty, so the queue stays full.
					empty++;
					if (empty >= capacity)
						empty = 0;
					putEntry: {
						KeyEntry ke = key[fill];
						// Cells are created lazily on first use and reused after that.
						if (ke == null) {
							ke = new KeyEntry();
							key[fill] = ke;
						}
						ke.put(b, c, t);
						fill++;
						emptyFlag = false;
						if (fill >= capacity)
							fill = 0;
						if (fill == empty)
							full = true;
					}
					ret = true;
				}
			} else {
				// Same write path as in the overwrite branch: store, advance fill with wraparound,
				// and mark full when it catches up with empty.
				KeyEntry ke = key[fill];
				if (ke == null) {
					ke = new KeyEntry();
					key[fill] = ke;
				}
				ke.put(b, c, t);
				fill++;
				emptyFlag = false;
				if (fill >= capacity)
					fill = 0;
				if (fill == empty)
					full = true;
				ret = true;
			}
			return ret;
		}
	}
