/**
 * The game loop: about every 50 ms it ticks the menu canvas (mode 0) or the game screen (mode 1),
 * until the MIDlet is destroyed.
 */
public final class Engine extends Thread {
    RapidAction app;
    /**
     * Written by other threads and read every pass; volatile makes each change seen without a
     * lock.
     */
    volatile int mode;
    volatile boolean running = true;

    Engine(RapidAction app) {
        this.app = app;
    }

    @Override
    public final void run() {
        while (this.running) {
            this.tick();
            try {
                Thread.sleep(50);
            }
            catch (InterruptedException interruptedException) {
                // An interrupt ends the loop even while running is still true.
                return;
            }
        }
    }

    final void tick() {
        if (this.mode == 0) {
            this.app.gameCanvas.update();
        } else if (this.mode == 1) {
            this.app.gameScreen.update();
        }
    }
}
