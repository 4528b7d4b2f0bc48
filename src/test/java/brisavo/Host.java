package brisavo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
        // The emulator is set up once per JVM; later starts only run initMIDlet again, so the
        // in-memory record store is kept.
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
        // Returns only once the canvas has its graphics, so tests can read its frames.
        waitFor(midlet.canvas, canvas -> canvas.graphics != null);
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
            // Reflection failures become test failures, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    // The pixel of the sprite's frame that the game shows at (x, y) when it draws the sprite at (left, top).
    static boolean shows(GameCanvas canvas, Sprite sprite, int left, int top, int x, int y)
    {
        int[] rgb = new int[1];
        // MIDP's getRGB throws if the probe lies outside the sprite's image, so (x, y) must fall
        // inside the drawn sprite.
        sprite.image.getRGB(rgb, 0, 1, x - left, y - top, 1, 1);
        return pixel(canvas, x, y) == rgb[0];
    }

    static void key(GameCanvas canvas, int code)
    {
        // Pressed then released, as a full key press.
        canvas.keyPressed(code);
        canvas.keyReleased(code);
    }

    // Starts the MIDlet and chooses New game on the title, with the frames stepped by the test.
    static GameCanvas startGame() throws Exception
    {
        GameCanvas canvas = start().canvas;
        key(canvas, -6);
        stopFrames(canvas);
        return canvas;
    }

    // Stops the game's own frames between two of them, so that the test steps them with frames().
    static void stopFrames(GameCanvas canvas) throws InterruptedException
    {
        final Timer timer = canvas.timer;
        final CountDownLatch stopped = new CountDownLatch(1);
        // The cancel runs as a task on the game's own timer, so it cannot cut a frame in half.
        timer.schedule(new TimerTask() {
            public void run() { timer.cancel(); stopped.countDown(); }
        }, 0);
        stopped.await(10, TimeUnit.SECONDS);
        // The canvas holds null for the timer, as it does after hideNotify.
        canvas.timer = null;
    }

    // Steps the game's frames, at most 3000, until the condition is met.
    static void frames(GameCanvas canvas, Condition until)
    {
        for (int i = 0; !until.met(canvas); i++)
        {
            // The bound turns a state that is never reached into a failure instead of a hang.
            if (i == 3000)
                throw new AssertionError("the game did not reach the awaited state");
            canvas.screen.render();
        }
    }

    /**
     * Seven kinds in a cycle, each row three on from the one above.
     */
    static final String[] NO_MOVE = {
        "01234560", "34560123", "60123456", "23456012", "56012345", "12345601", "45601234", "01234560" };
    // One move only: swapping (4,4) and (5,4) makes a run of kind 3 down column 4, rows 2 to 4.
    static final String[] ONE_MOVE = {
        "01234560", "34560123", "60123456", "23453012", "56012345", "12345601", "45601234", "01234560" };

    static int tile(String[] rows, int x, int y)
    {
        // Each row holds only the digits 0 to 6, which are the gem kinds.
        return rows[y].charAt(x) - '0';
    }

    static void place(Board board, String[] rows)
    {
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 8; x++)
                board.setTile(x, y, tile(rows, x, y));
    }

    interface Condition
    {
        boolean met(GameCanvas canvas);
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
