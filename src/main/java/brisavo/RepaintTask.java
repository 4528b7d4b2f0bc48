package brisavo;

import java.util.TimerTask;

class RepaintTask extends TimerTask {

    private GameCanvas canvas = null;

    /**
     * The constructor saves the canvas which task should be repeated.
     * 
     * @param canvas
     */
    public RepaintTask(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        if (canvas != null) {
            canvas.refresh();
        }
    }
}
