package brisavo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

// Starts the real MIDlet in MicroEmulator's headless host; the record store lives in memory
// for as long as the test JVM, so a second start finds what the first one saved.
class Host
{
    static Common emulator;

    static GameAppBase start() throws Exception
    {
        if (emulator == null)
        {
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            emulator = (Common) field.get(new Headless());
            List params = new ArrayList();
            params.add("--usesystemclassloader");
            params.add("--rms");
            params.add("memory");
            params.add("brisavo.GameAppBase");
            emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        }
        emulator.initMIDlet(true);
        GameAppBase midlet = (GameAppBase) MIDletBridge.getCurrentMIDlet();
        waitFor(midlet.app, new Condition() { boolean met(GameCanvas canvas) { return canvas.graphics != null; } });
        return midlet;
    }

    // A pixel of the frame the game drew last.
    static int pixel(GameCanvas canvas, int x, int y)
    {
        try
        {
            Field field = GameCanvas.class.getDeclaredField("buffer");
            field.setAccessible(true);
            int[] rgb = new int[1];
            ((Image) field.get(canvas)).getRGB(rgb, 0, 1, x, y, 1, 1);
            return rgb[0];
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    static abstract class Condition
    {
        abstract boolean met(GameCanvas canvas);
    }

    // Waits, at most ten seconds, until the running game meets the condition.
    static void waitFor(GameCanvas canvas, Condition condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met(canvas))
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("the game did not reach the awaited state");
            Thread.sleep(5);
        }
    }
}
