package ralbetro.TeemWorld.Display;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import ralbetro.TeemWorld.TeemWorldApp;
import ralbetro.TeemWorld.TeemWorldAppTest;

/** The canvas base's preparation of a line of double-byte characters for drawing. */
public class TerminalCanvasTest
{
    private TeemWorldApp app;

    @After
    public void tearDown()
    {
        if (app != null)
            app.shutdown();
    }

    @Test
    public void aBig5PairKeepsBothBytesAndMarksItsHalves() throws Exception
    {
        app = TeemWorldAppTest.start("-Ehpterm");
        TerminalCanvas canvas = app.getEmulation();
        canvas.getScrollState().AA4(8);    // Chinese Big5
        DisplayLine line = new DisplayLine(4, new DisplayCell(' ', 0, 0, 0, 0));
        line.getCell(0).setCharacter((char) 0xA4);
        line.getCell(1).setCharacter((char) 0x40);
        canvas.getRunBounds(line, 0, 0, 3);
        assertEquals(0xA4, canvas.screenLine.getCell(0).getCharacter());
        assertEquals(0x40, canvas.screenLine.getCell(1).getCharacter());
        assertEquals(0x30000000, canvas.screenLine.getCell(0).getAttributes() & 0x70000000);
        assertEquals(0x50000000, canvas.screenLine.getCell(1).getAttributes() & 0x70000000);
    }
}
