/*
 * Provides a vertical AWT scrollbar that starts hidden and sits in the container's east region. It
 * turns adjustment events into calls on a single ScrollListener, according to the event type. The
 * nine-argument update shows, hides or refreshes the bar, calling setValues only when a value
 * differs from the current one, and re-laying out the container whenever visibility flips.
 * update(boolean) derives those arguments from the DisplayBuffer, and a permanent focus gain sends
 * focus back to the screen.
 */
package ralbetro.TeemWorld.Display;

import java.awt.Container;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import ralbetro.TeemWorld.TeemWorldApp;

	    /**
	     * Vertical scrollbar on side of screen.
		 */
public class ScrollPanel extends Scrollbar implements
        AdjustmentListener, FocusListener {
    protected TeemWorldApp app;
    protected DisplayBuffer dataSource;
    private ScrollListener listener;
    protected boolean shown;
    protected Container container;
    protected int unitIncrement;
    protected int blockIncrement;

    public ScrollPanel(TeemWorldApp app, Container container,
            DisplayBuffer dataSource) {
        super(Scrollbar.VERTICAL);
        this.app = app;
        // Added with the "East" constraint string, so the container lays it out along its right
        // edge.
        container.add("East", this);
        this.container = container;
        setVisible(false);
        shown = false;
        this.dataSource = dataSource;
        addAdjustmentListener(this);
        addFocusListener(this);
    }

    public void setListener(ScrollListener sl) {
        listener = sl;
    }

    public void adjustmentValueChanged(AdjustmentEvent event) {
        ScrollListener sl;

        // Reacts only to events whose adjustable is this scrollbar; with no listener set, the
        // events are dropped.
        if (event.getAdjustable().equals(this)) {
            sl = listener;
            if (sl != null) {
                switch (event.getAdjustmentType()) {
                case AdjustmentEvent.BLOCK_DECREMENT:
                    sl.onBlockDecrement();
                    break;
                case AdjustmentEvent.BLOCK_INCREMENT:
                    sl.onBlockIncrement();
                    break;
                case AdjustmentEvent.TRACK:
                    // Only TRACK passes the new value; the other types leave the step size to the
                    // listener.
                    sl.onTrack(getValue());
                    break;
                case AdjustmentEvent.UNIT_DECREMENT:
                    sl.onUnitDecrement();
                    break;
                case AdjustmentEvent.UNIT_INCREMENT:
                    sl.onUnitIncrement();
                    break;
                }
            }
        }
    }

    public void focusGained(FocusEvent fe) {
        // Temporary focus changes are ignored; a permanent focus gain hands focus straight back to
        // the screen.
        if (!fe.isTemporary())
            app.focusScreen();
    }

    public void focusLost(FocusEvent fe) {
        // deliberately empty
    }
	
	public void update(int value, int extent, int min, int max, int unitIncrement
		,int blockIncrement, boolean reset, boolean visible, boolean enabled) {
		if (visible) {
			if (shown && !reset) {
				if (enabled != isEnabled()) {
					setEnabled(enabled);
				}
				// The increments are compared against cached copies, and all values are pushed
				// together only when one of them has changed.
				if ((value != getValue()) || (extent != getVisibleAmount()) ||
					(min != getMinimum()) || (max != getMaximum()) ||
					(unitIncrement != this.unitIncrement) ||
					(blockIncrement != this.blockIncrement)) {
					setValues(value, extent, min, max);
					setUnitIncrement(unitIncrement);
					setBlockIncrement(blockIncrement);
					this.unitIncrement = unitIncrement;
					this.blockIncrement = blockIncrement;
				}
			} else {
				// First showing, or a forced reset, makes the bar visible and re-lays out the
				// container before loading values, so the layout makes room for it.
				setVisible(true);
				container.doLayout();
				setValues(value, extent, min, max);
				setUnitIncrement(unitIncrement);
				setBlockIncrement(blockIncrement);
				shown = true;
				this.unitIncrement = unitIncrement;
				this.blockIncrement = blockIncrement;
				if (enabled != isEnabled()) {
					setEnabled(enabled);
				}
			}
		} else {
			// Hiding happens only if the bar is shown, or a reset forces it, so repeated calls
			// with visible false do no extra layout.
			if (shown || reset) {
				setVisible(false);
				container.doLayout();
				shown = false;
			}
		}
	}

	/** update constitutes a refresh of the scrollbar.
		 * @param reset forces the scrollbar to be shown or hidden again
		 */
	public void update(boolean reset) {
		// Example: 100 lines per slot, split row 24 and cursorX 50 give value 50, extent 24, range
		// 0 to 100, unit 1 and block 24. With 24 or fewer lines the bar is hidden.
		int cursorX = dataSource.getCursorX();
		int splitRow = dataSource.getSplitRow();
		int slotCount = dataSource.getLinesPerSlot();
		boolean visible, linesFree;
		visible = linesFree = (slotCount > splitRow);
		update(cursorX, splitRow, 0, slotCount, 1, splitRow, reset, visible, linesFree);
	}
}
