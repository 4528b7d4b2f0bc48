/*
 * Checks the title screen of a freshly started MIDlet: the first entry is lit on the cover
 * picture, up and down move the selection round three entries with wrapping, and the left soft key
 * starts a new game on the first entry and ends the MIDlet on the last.
 */
package brisavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TitleMenuTest
{
    @Test
    public void startShowsTheTitleWithTheFirstEntryLit() throws Exception
    {
        GameAppBase midlet = Host.start();
        GameCanvas canvas = midlet.canvas;
        assertSame(canvas.mainMenu, canvas.screen);
        assertEquals(0, canvas.mainMenu.selected);
        assertNotNull(canvas.timer);
        // the cover fills the top left 128x128 of the screen; the first entry's strip is lit on it
        Host.waitFor(canvas, c -> Host.pixel(c, 5, 5) != Host.pixel(c, 160, 5));
        int cover = Host.pixel(canvas, 5, 5);
        assertTrue(Host.pixel(canvas, 30, 65) != cover);
        assertEquals(cover, Host.pixel(canvas, 30, 78));
    }

    @Test
    public void upAndDownWrapAndTheLeftSoftKeyStartsAGame() throws Exception
    {
        GameCanvas canvas = Host.start().canvas;
        MainMenu menu = canvas.mainMenu;
        int[] keys = { -1, -1, -1, -2, -2 };
        int[] expected = { 2, 1, 0, 1, 2 };
        for (int i = 0; i < keys.length; i++)
        {
            canvas.keyPressed(keys[i]);
            assertEquals(expected[i], menu.selected);
        }
        // Down from the last entry wraps to the first.
        canvas.keyPressed(-2);
        assertEquals(0, menu.selected);
        canvas.keyPressed(-6);
        assertSame(canvas.data, canvas.screen);
        Host.waitFor(canvas, c -> c.data.board.getState() == 0);
        assertEquals(0, canvas.data.board.getScore());
        assertEquals(1, canvas.data.board.getLevel());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        GameAppBase midlet = Host.start();
        // Up from the first entry wraps to the last, and the left soft key there ends the MIDlet,
        // so the bridge holds no context for it.
        midlet.canvas.keyPressed(-1);
        midlet.canvas.keyPressed(-6);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
