package ralbetro.TeemWorld.terminal;

/** Interface for soft key action events */
public interface ActionHandler
{

    /** Handle the action of a soft key
    * @param id the key being pressed */
    public void action(int id);

}
