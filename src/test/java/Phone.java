import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the real MIDlet in MicroEmulator's headless host, and presses its keys. */
final class Phone {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int STAR = 42;
    static final int POUND = 35;
    static final int ZERO = 48;
    static RapidAction app;

    private Phone() {
    }

    static RapidAction start() {
        Thread host = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--device", "org/microemu/device/large/device.xml", "RapidAction"}));
        host.setDaemon(true);
        host.start();
        waitFor("the MIDlet shows its menu canvas", () -> MIDletBridge.getCurrentMIDlet() instanceof RapidAction && ((RapidAction)MIDletBridge.getCurrentMIDlet()).display != null && ((RapidAction)MIDletBridge.getCurrentMIDlet()).display.getCurrent() != null);
        app = (RapidAction)MIDletBridge.getCurrentMIDlet();
        return app;
    }

    // starts the MIDlet and answers the start screens as a player does: no sound, then FIRE
    static RapidAction startAtMainMenu() {
        start();
        waitFor("the sound question", () -> app.gameCanvas.state == -1);
        press(POUND);
        press(FIRE);
        waitFor("the main menu", () -> app.gameCanvas.state == 2);
        return app;
    }

    static void press(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        settle();
    }

    // waits until the display has handled every key and repaint asked for so far
    static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        app.display.callSerially(done::countDown);
        try {
            assertTrue("the display handles its events", done.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException interruptedException) {
            throw new AssertionError(interruptedException);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException interruptedException) {
                throw new AssertionError(interruptedException);
            }
        }
    }

    // stops the engine's own thread; the test then runs its ticks with tick()
    static void stopEngine() throws InterruptedException {
        app.engine.running = false;
        app.engine.join();
    }

    static void tick(int count) {
        for (int i = 0; i < count; ++i) {
            app.engine.tick();
            settle();
        }
    }

    // how many pixels of the canvas as it paints now are of the given colour
    static int pixels(Consumer<Graphics> painter, int rgb) {
        Image image = Image.createImage(240, 320);
        painter.accept(image.getGraphics());
        int[] argb = new int[240 * 320];
        image.getRGB(argb, 0, 240, 0, 0, 240, 320);
        int count = 0;
        for (int pixel : argb) {
            if ((pixel & 0xFFFFFF) == rgb) {
                ++count;
            }
        }
        return count;
    }
}
