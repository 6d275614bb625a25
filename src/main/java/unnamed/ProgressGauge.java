package unnamed;

import javax.microedition.lcdui.Gauge;

/** Continuous gauge that serves as a busy indicator 
 * as long as content isn't ready yet. */
public final class ProgressGauge extends Gauge implements Runnable {

    private volatile boolean finished = false;
    private int startTime;
    private int duration;
    private int position = 0;
    
    /** Creates gauge that runs for at least the given duration. */
    public ProgressGauge(final String label, final int duration) {
        super(label, false, 100, 0);
        this.duration = duration;
        startTime = AppUtil.elapsedMillis();
        (new Thread(this)).start();
    }
    /** Busy loop that moves the indicator forward. */
    public final void run() {
        while (!finished) {
            setValue(position);
            // Wraps within the gauge maximum of 100 passed to the constructor, so the value never
            // leaves the range 0..99.
            position = (position + 1) % 100;
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
        }
    }
    /** Waits until the duration has passed, then stops the busy 
     * process of this gauge. */
    public final void finish() {
        // Blocks the calling thread until at least the duration has passed since construction;
        // with a duration of zero or less it returns at once.
        while (AppUtil.elapsedMillis() < startTime + duration) {
            try {
                Thread.sleep(300);
            } catch (Exception e) {
            }
        }
        // Only this flag ends the loop in run(), so the gauge thread keeps ticking every 300 ms
        // until finish() is called.
        finished = true;
    }
}
