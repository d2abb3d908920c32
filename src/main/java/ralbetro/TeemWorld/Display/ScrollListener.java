package ralbetro.TeemWorld.Display;

/**
 * A Display.ScrollPanel notifies its listener through this interface.
 */

public interface ScrollListener {
    /**
     * Fired on a unit increment of the scrollbar.
     */
    public void onUnitIncrement();

    /**
     * Fired on a unit decrement of the scrollbar.
     */
    public void onUnitDecrement();

    /**
     * Fired when the user moves downward in the scrollbar track.
     */
    public void onBlockIncrement();

    /**
     * Fired when the user moves upward in the scrollbar track.
     */
    public void onBlockDecrement();

    /**
     * Fired when the user moves within the scrollbar track.
     * @param value The new scroll value.
     */
    public void onTrack(int value);
}
