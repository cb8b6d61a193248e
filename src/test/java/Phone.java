import static org.junit.Assert.assertEquals;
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
    /**
     * The arrows and FIRE use negative game-key codes; STAR, POUND and ZERO are the character
     * codes of '*', '#' and '0'.
     */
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
        // The host runs on a daemon thread so that it never keeps the JVM alive once the tests
        // end.
        Thread host = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--device", "org/microemu/device/large/device.xml", "RapidAction"}));
        host.setDaemon(true);
        host.start();
        // Until the MIDlet has a display with a current screen, its gameCanvas and display cannot
        // be relied on.
        waitFor("the MIDlet shows its menu canvas", () -> MIDletBridge.getCurrentMIDlet() instanceof RapidAction && ((RapidAction)MIDletBridge.getCurrentMIDlet()).display != null && ((RapidAction)MIDletBridge.getCurrentMIDlet()).display.getCurrent() != null);
        app = (RapidAction)MIDletBridge.getCurrentMIDlet();
        return app;
    }

    // starts the MIDlet and answers the start screens as a player does: no sound, then FIRE
    static RapidAction startAtMainMenu() {
        start();
        // State -1 is the sound question: POUND answers no sound and FIRE passes the intro.
        waitFor("the sound question", () -> app.gameCanvas.state == -1);
        press(POUND);
        press(FIRE);
        waitFor("the main menu", () -> app.gameCanvas.state == 2);
        return app;
    }

    // a key held down for some engine ticks
    static void hold(int keyCode, int ticks) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        // Settling before the ticks makes sure the key is already down when the engine runs.
        settle();
        tick(ticks);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        settle();
    }

    // as startAtMainMenu, with the engine's own thread stopped: the test runs the ticks
    static RapidAction startStepped() throws InterruptedException {
        startAtMainMenu();
        // Joining waits for the engine loop to end after seeing running false; after that, the
        // game moves only when a test calls tick.
        app.engine.running = false;
        app.engine.join();
        return app;
    }

    static void press(int keyCode) {
        // Both events are queued before settling, so the canvas sees one short press, unlike hold.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        settle();
    }

    // waits until the display has handled every key and repaint asked for so far, and what they
    // asked for in turn (a new current screen is shown through one more event)
    static void settle() {
        // One round waits for the events queued so far; the second waits for the ones they queued,
        // such as showing a new current screen.
        for (int round = 0; round < 2; ++round) {
            CountDownLatch done = new CountDownLatch(1);
            app.display.callSerially(done::countDown);
            try {
                assertTrue("the display handles its events", done.await(20, TimeUnit.SECONDS));
            } catch (InterruptedException interruptedException) {
                throw new AssertionError(interruptedException);
            }
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // This waits in real time: up to 60 s, polling every 10 ms. fail throws, which ends the
        // loop.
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

    static void tick(int count) {
        for (int i = 0; i < count; ++i) {
            app.engine.tick();
            // Each tick is settled so the repaints and screen changes it causes are handled before
            // the next tick.
            settle();
        }
    }

    static void tickUntil(String what, BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); ++i) {
            // The condition is checked before the first tick, so a condition that is already true
            // costs no ticks; the limit is 20000 ticks.
            if (i == 20000) {
                fail("no " + what + " after 20000 ticks");
            }
            tick(1);
        }
    }

    // from the main menu or a game, as a player starts a new one: Start Game (or the pause menu's
    // New Game), the news, the countdown, and Sears Towers, Chicago
    static void newGame() {
        toLocationScreen();
        press(FIRE);
        loadGame();
    }

    static void toLocationScreen() {
        startGame();
        tickUntil("news screen", () -> app.gameCanvas.state == 24);
        press(FIRE);
        tickUntil("location screen", () -> app.gameCanvas.state == 30);
    }

    static void startGame() {
        if (app.gameScreen.canContinue) {
            // the main menu's first item is Continue Game: back to that game first
            openMenuItem(0);
            tickUntil("the game", () -> app.display.getCurrent() == app.gameScreen);
        }
        if (app.display.getCurrent() == app.gameScreen) {
            // In a game, STAR opens the pause menu, where New Game is one step down.
            press(STAR);
            press(DOWN);
            press(FIRE);
        } else {
            openMenuItem(0);
        }
    }

    // from a game (through the pause menu's Main menu) or another menu screen
    static void toMainMenu() {
        if (app.display.getCurrent() == app.gameScreen) {
            press(STAR);
            // The pause menu's Main menu item is two steps down.
            press(DOWN);
            press(DOWN);
            press(FIRE);
        } else if (app.gameCanvas.state != 2) {
            press(POUND);
        }
        tickUntil("main menu", () -> app.gameCanvas.state == 2);
    }

    static void openMenuItem(int item) {
        assertEquals("on the main menu", 2, app.gameCanvas.state);
        // Only DOWN is pressed: items above the focus are reached through the wrap from the last
        // item to the first.
        while (app.gameCanvas.menuIndex != item) {
            press(DOWN);
        }
        press(FIRE);
    }

    // the loading screen, until the game screen shows
    static void loadGame() {
        // A null fetcher means no map is being fetched; the fetch is waited on in real time, not
        // by ticks.
        waitFor("the map to load", () -> app.gameCanvas.locationFetcher == null || app.gameCanvas.locationFetcher.finished);
        tickUntil("game screen", () -> app.display.getCurrent() == app.gameScreen);
    }

    // '0' and the route scan, until the shop opens
    static void openShop() {
        press(ZERO);
        tickUntil("shop", () -> app.gameScreen.shopOpen);
    }

    // from the open shop: pick a weapon, move the cursor and place it there
    static void place(int weapon, int x, int y) {
        select(weapon);
        press(FIRE);
        while (app.gameScreen.cursorX != x) {
            // The cursor moves one tick at a time and is checked after each step, so the loop
            // never needs the step size.
            hold(app.gameScreen.cursorX < x ? RIGHT : LEFT, 1);
        }
        while (app.gameScreen.cursorY != y) {
            hold(app.gameScreen.cursorY < y ? DOWN : UP, 1);
        }
        press(FIRE);
    }

    // from a new game: the invasions, with no weapons bought, until the target is seized
    static void loseGame() {
        while (!app.gameScreen.gameOver) {
            if (app.gameScreen.levelClear) {
                // FIRE dismisses the level-clear screen. The second ZERO, after the shop opens,
                // starts the wave with nothing placed.
                press(FIRE);
            }
            openShop();
            press(ZERO);
            tickUntil("the wave's end", () -> app.gameScreen.levelClear || app.gameScreen.gameOver);
        }
    }

    // picks a weapon in the open shop: 0-2 in the left column, 3-5 in the right
    static void select(int weapon) {
        // weapon % 3 is the row and the column is chosen by LEFT or RIGHT; for example, weapon 4
        // is row 1 in the right column.
        while (app.gameScreen.selectedWeapon % 3 != weapon % 3) {
            press(app.gameScreen.selectedWeapon % 3 < weapon % 3 ? DOWN : UP);
        }
        press(weapon < 3 ? LEFT : RIGHT);
    }

    // how many pixels of the canvas as it paints now are of the given colour
    static int pixels(Consumer<Graphics> painter, int rgb) {
        Image image = Image.createImage(240, 320);
        painter.accept(image.getGraphics());
        int[] argb = new int[240 * 320];
        // getRGB gives ARGB, so the alpha byte is masked off before comparing. Only the 240x320
        // image area is counted.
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
