package ralbetro.TeemWorld;

/** 
 * Receives clicks on a toolbar button
 */
interface ButtonActionListener {

    /**
     * Called for a release over the button; each button keeps one listener, and a later add
     * replaces it.
     */
    public void actionPerformed(ToolbarButton b);

}
