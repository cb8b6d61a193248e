import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The game's jobs, played with the keys; the test runs the engine's ticks itself. */
public class GameTest {
    static RapidAction app;
    static GameCanvas2 game;

    @BeforeClass
    public static void startPhone() throws InterruptedException {
        // Stepped: the engine's ticks run only when the test calls them.
        app = Phone.startStepped();
        game = app.gameScreen;
    }

    // a new game with a launcher beside the target, which stops the vehicles from the right and
    // the bottom; the three from the top and the three from the left get through
    private static void clearFirstWave() {
        Phone.newGame();
        Phone.openShop();
        Phone.place(2, 230, 230);
        Phone.press(Phone.ZERO);
        Phone.tickUntil("level clear", () -> game.levelClear);
        // Fewer than 40 arrivals at 2 damage each.
        assertTrue(game.damage < 80);
    }

    @Test
    public void newGameOnTheBundledMap() {
        Phone.startGame();
        Phone.tickUntil("news screen", () -> app.gameCanvas.state == 24);
        // Taken before the ticks, to compare after.
        int alertX = app.gameCanvas.alertScrollX;
        Phone.tick(5);
        assertTrue("the alert scrolls", app.gameCanvas.alertScrollX < alertX);
        Phone.press(Phone.FIRE);
        assertEquals(26, app.gameCanvas.state);
        Phone.tickUntil("location screen", () -> app.gameCanvas.state == 30);
        Phone.press(Phone.RIGHT);
        // A tick lets the canvas show the new place before its name is read.
        Phone.tick(1);
        assertEquals("Lincoln Memorial", app.gameCanvas.landmarkName);
        for (int i = 0; i < 6; ++i) {
            Phone.press(Phone.LEFT);
        }
        Phone.tick(1);
        assertEquals(9, app.gameCanvas.cityIndex);
        assertEquals("Cairo Tower", app.gameCanvas.landmarkName);
        for (int i = 0; i < 5; ++i) {
            Phone.press(Phone.RIGHT);
        }
        Phone.tick(1);
        assertEquals("Sears Towers", app.gameCanvas.landmarkName);
        Phone.press(Phone.FIRE);
        assertEquals(62, app.gameCanvas.state);
        Phone.loadGame();
        // Mode 1: the engine ticks the game screen.
        assertEquals(1, app.engine.mode);
        assertNotNull(game.background);
        // the game's images load in one go, which stops at the first missing one
        assertNotNull(game.fireFrames[6]);
        // the bundled route layer's roads enter at the top, the left, the right and the bottom
        assertEquals(4, game.spawnPointCount);
        assertEquals(120, game.spawnXs[1]);
        assertEquals(5, game.spawnYs[1]);
        assertEquals(280, game.spawnYs[5]);
        assertEquals(200, game.spawnYs[10]);
        assertEquals(280, game.spawnXs[11]);
        // -1 marks a slot with no entry point.
        assertEquals(-1, game.spawnXs[0]);
        // Three vehicles for each of the four entry points.
        assertEquals(12, game.units.length);
        assertEquals(1200, game.money);
    }

    @Test
    public void shopAndPlacing() {
        Phone.newGame();
        Phone.press(Phone.ZERO);
        assertEquals(3, game.phase);
        // The shop opens on the 175th tick after '0'.
        Phone.tick(174);
        assertFalse(game.shopOpen);
        Phone.tick(1);
        assertTrue(game.shopOpen);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        assertEquals(4, game.selectedWeapon);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals(3, game.selectedWeapon);
        Phone.press(Phone.LEFT);
        assertEquals(0, game.selectedWeapon);
        Phone.place(2, 130, 150);
        assertEquals(20, game.scrollX);
        assertEquals(1, game.projectileCount);
        assertEquals(2, game.projectiles[0].type);
        assertEquals(130, game.projectiles[0].x);
        // 1200 - 400: the launcher costs 800.
        assertEquals(400, game.money);
        assertTrue(game.shopOpen);
        // the launcher again: the money doesn't cover it
        Phone.press(Phone.FIRE);
        assertFalse(game.placing);
        // a gun: not on the launcher's cell, not in the target area
        Phone.place(0, 130, 150);
        assertTrue(game.placing);
        assertEquals(1, game.projectileCount);
        // One tick of holding per step, until the cursor is at (180, 190), inside the target area.
        while (game.cursorX != 180) {
            Phone.hold(Phone.RIGHT, 1);
        }
        while (game.cursorY != 190) {
            Phone.hold(Phone.DOWN, 1);
        }
        Phone.press(Phone.FIRE);
        assertTrue(game.placing);
        assertEquals(1, game.projectileCount);
        // '0' cancels placing; no money goes.
        Phone.press(Phone.ZERO);
        assertFalse(game.placing);
        assertTrue(game.shopOpen);
        assertEquals(400, game.money);
    }

    @Test
    public void invasion() {
        Phone.newGame();
        Phone.openShop();
        // a launcher beside the road from the top
        Phone.place(2, 130, 60);
        Phone.press(Phone.ZERO);
        assertTrue(game.invading);
        // A vehicle comes every 40 ticks: at 40, 80, 120 and 160.
        Phone.tick(39);
        assertEquals(0, game.spawnIndex);
        Phone.tick(1);
        Vehicle first = game.units[0];
        // it starts at the top entry and has driven its first pixel south
        assertEquals(12000, first.posX);
        assertEquals(600, first.posY);
        assertEquals(2, first.heading);
        Phone.tick(120);
        assertEquals(4, game.spawnIndex);
        // the fourth comes from the next entry point, on the left
        assertEquals(600, game.units[3].posX);
        assertEquals(28000, game.units[3].posY);
        Bomb launcher = game.projectiles[0];
        assertTrue(launcher.locked);
        Phone.tickUntil("the first vehicle destroyed", () -> first.destroyed);
        Phone.tickUntil("its explosion to end", () -> !first.active);
        assertFalse(first.arrived);
        Phone.tickUntil("a vehicle at the target", () -> game.damage > 0);
        // One arrival, 2 damage.
        assertEquals(2, game.damage);
        assertTrue(game.blinking);
        Vehicle fourth = game.units[3];
        assertTrue(fourth.arrived);
        assertFalse(fourth.active);
    }

    @Test
    public void wavesGoOnWithMoreVehiclesAndMoney() {
        clearFirstWave();
        assertFalse(game.gameOver);
        // The level-up screen paints in 0x226622.
        assertTrue("the level-up screen", Phone.pixels(game::paint, 0x226622) > 0);
        Phone.press(Phone.FIRE);
        assertEquals(1, game.wave);
        assertEquals(900, game.money);
        // Four entry points with four vehicles each.
        assertEquals(16, game.units.length);
        assertFalse(game.invading);
        Phone.openShop();
        Phone.press(Phone.ZERO);
        // Five vehicles at 40 ticks each.
        Phone.tick(40 * 5);
        // four vehicles now come from each entry point
        assertEquals(12000, game.units[3].posX);
        // units[3] is still the top entry's and units[4] the first from the left, so each entry
        // point gets a run of four.
        assertEquals(600, game.units[4].posX);
    }

    @Test
    public void defeatThenTheScoreIntoTheTopFive() {
        // no weapons: every vehicle reaches the target, 2 damage each; the third wave ends it
        Phone.newGame();
        Phone.loseGame();
        // 40 arrivals at 2 each.
        assertEquals(80, game.damage);
        assertEquals(2, game.wave);
        assertTrue("Game Over! in the end-of-game colour", Phone.pixels(game::paint, 0xFFCC00) > 0);
        Phone.press(Phone.FIRE);
        assertEquals(2200 + 2 * 800, game.finalScore);
        assertSame(app.gameCanvas, app.display.getCurrent());
        // Mode 0: the menu canvas ticks again.
        assertEquals(0, app.engine.mode);
        assertEquals(29, app.gameCanvas.state);
        // '#' leads back to the main menu without submitting.
        Phone.press(Phone.POUND);
        assertEquals(2, app.gameCanvas.state);
        assertEquals(3800, app.records.topScores[0]);
        Phone.openMenuItem(3);
        assertEquals(13, app.gameCanvas.state);
        Phone.press(Phone.POUND);
    }

    @Test
    public void pauseLeaveAndContinue() {
        Phone.newGame();
        Phone.openShop();
        Phone.place(0, 50, 50);
        Phone.press(Phone.POUND);
        assertTrue(game.paused);
        // idleTicks stays put while paused.
        int idle = game.idleTicks;
        Phone.tick(5);
        assertEquals(idle, game.idleTicks);
        Phone.press(Phone.POUND);
        assertFalse(game.paused);
        // '*': the pause menu; Continue Game
        Phone.press(Phone.STAR);
        assertSame(app.gameCanvas, app.display.getCurrent());
        assertEquals(3, app.gameCanvas.state);
        assertEquals(0, app.engine.mode);
        Phone.press(Phone.FIRE);
        Phone.tickUntil("the game again", () -> app.display.getCurrent() == game);
        assertEquals(1, app.engine.mode);
        assertNotNull("its images are back", game.cursorIdle);
        // 1200 - 120: the gun costs 120.
        assertEquals(1080, game.money);
        assertEquals(1, game.projectileCount);
        Phone.press(Phone.POUND);
        // '*', Main menu, and the main menu's Continue Game
        Phone.press(Phone.STAR);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.tickUntil("main menu", () -> app.gameCanvas.state == 2);
        // Once a game is under way the first item reads Continue Game.
        assertEquals("Continue Game", GameCanvas.mainMenuItems[0]);
        Phone.press(Phone.FIRE);
        Phone.tickUntil("the game again", () -> app.display.getCurrent() == game);
        assertEquals(1080, game.money);
        assertEquals(1, game.projectileCount);
        // '*', New Game: it starts over
        Phone.newGame();
        assertEquals(1200, game.money);
        assertEquals(0, game.projectileCount);
    }

    @Test
    public void entryOnTheRightEdgeNearTheTopCorner() {
        Phone.newGame();
        // a route layer with one road: in from the right edge at y=50, then down to the target
        Image routes = Image.createImage(400, 400);
        Graphics g = routes.getGraphics();
        g.setColor(0x222222);
        g.fillRect(0, 0, 400, 400);
        g.setColor(0xFF0000);
        g.fillRect(200, 50, 200, 1);
        g.fillRect(200, 50, 1, 150);
        game.routeMap = routes;
        // resetGame scans the new layer for entry points.
        game.resetGame();
        assertEquals(1, game.spawnPointCount);
        // Slot 7 holds the right edge entry, at x 395.
        assertEquals(395, game.spawnXs[7]);
        assertEquals(50, game.spawnYs[7]);
        Phone.openShop();
        Phone.press(Phone.ZERO);
        Phone.tick(40);
        // 3 is west, away from the right edge.
        assertEquals(3, game.units[0].heading);
        Phone.tickUntil("a vehicle at the target", () -> game.damage > 0);
        // 20000 is x 200: it turned south on the vertical road.
        assertEquals(20000, game.units[0].posX);
    }
}
