package brisavo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameAppBase extends MIDlet{

    public GameCanvas canvas;

    protected void pauseApp() {
    }

    /**
     * Called when the MIDlet is started.
     * On the first start a new GameCanvas is created and set as the display;
     * otherwise the current displayable is shown again.
     */
    protected void startApp() throws MIDletStateChangeException {
        // On a restart after pause the existing displayable is shown again, so the game canvas and
        // its state are not rebuilt.
        Displayable current = Display.getDisplay(this).getCurrent();
        if (current == null) {
            this.canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(this.canvas);
        }
        else {
            Display.getDisplay(this).setCurrent(current);
        }
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // High scores are written out before the canvas reference is dropped.
        this.canvas.mainMenu.scores.save();
        this.canvas = null;
        this.notifyDestroyed();
    }
}
