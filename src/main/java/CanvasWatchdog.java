/**
 * Not every handset tells a canvas that it was hidden. Once the game canvas has been shown and is
 * then shown no longer, this calls its hideNotify(), which pauses play and saves the music switch,
 * and ends.
 */
public final class CanvasWatchdog extends Thread {
    private MahjongCanvas canvas;

    public CanvasWatchdog(MahjongCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        try {
            while (!this.canvas.isShown()) {
                Thread.sleep(200L);
            }
            while (this.canvas.isShown()) {
                Thread.sleep(200L);
            }
            this.canvas.hideNotify();
        } catch (InterruptedException ignored) {
        }
    }
}
