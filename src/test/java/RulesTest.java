/*
 * Checks the rules below the menus: entry scanning, vehicle steering, arrival damage, weapon
 * ranges and reloads, jet strikes, prices, the winning wave and the score records. The phone
 * starts in stepped mode, so a tick happens only when a test calls Phone.tick or update. The one
 * game screen keeps its state from test to test, so each test sets routeMap, money or wave itself
 * before acting. Route layers are drawn here as red rectangles on a dark ground.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the game's jobs rest on. */
public class RulesTest {
    static RapidAction app;
    static GameCanvas2 game;

    @BeforeClass
    public static void startPhone() throws InterruptedException {
        // startStepped clears the engine's running flag and joins its thread, so no tick runs
        // between a test's own steps.
        app = Phone.startStepped();
        game = app.gameScreen;
    }

    // a route layer with red rectangles {x, y, width, height}
    private static Image routes(int[]... roads) {
        // Rectangles 1 px wide give single-pixel roads, so scan results and positions can be
        // checked at exact coordinates.
        Image image = Image.createImage(400, 400);
        Graphics g = image.getGraphics();
        g.setColor(0x222222);
        g.fillRect(0, 0, 400, 400);
        g.setColor(0xFF0000);
        for (int[] road : roads) {
            g.fillRect(road[0], road[1], road[2], road[3]);
        }
        return image;
    }

    private static Vehicle vehicle(int x, int y) {
        Vehicle vehicle = new Vehicle(app);
        // Positions are held in hundredths of a pixel, so x=100 becomes posX 10000. With speed
        // 100, each update moves one pixel.
        vehicle.posX = x * 100;
        vehicle.posY = y * 100;
        vehicle.speed = 100;
        // init must run first, because startHeading is read only after it.
        vehicle.init();
        vehicle.heading = vehicle.startHeading;
        vehicle.active = true;
        return vehicle;
    }

    private static void update(Vehicle vehicle, int times) {
        for (int i = 0; i < times; ++i) {
            vehicle.update();
        }
    }

    @Test
    public void entryProbesScanOutFromTheirStartAndSkipMisses() {
        // Four one-pixel roads: x=170 and x=230 on the top row either side of 200, one on the left
        // column and one on the bottom row.
        game.routeMap = routes(new int[] {170, 5, 1, 1}, new int[] {230, 5, 1, 1}, new int[] {5, 60, 1, 1}, new int[] {50, 395, 1, 1});
        game.resetGame();
        // the top probe walks left from x=200 first, so it finds 170 before 230
        assertEquals(170, game.spawnXs[0]);
        // A probe that finds no red records -1.
        assertEquals(-1, game.spawnXs[2]);
        // the top-left corner: along the top row, then down the left column
        assertEquals(5, game.spawnXs[3]);
        assertEquals(60, game.spawnYs[3]);
        // the bottom-left corner: up the left column, then along the bottom row
        assertEquals(50, game.spawnXs[14]);
        assertEquals(395, game.spawnYs[14]);
        // Three entries come from four red pixels: the top probe stops at 170, so 230 never
        // becomes an entry, and misses are not counted.
        assertEquals(3, game.spawnPointCount);
        assertEquals(9, game.units.length);
    }

    @Test
    public void vehiclesKeepToTheRoadAndTurnTowardTheCentre() {
        // an L from the top at x=100 turning east; a T from the top at x=300 onto a road both ways
        game.routeMap = routes(new int[] {100, 0, 1, 101}, new int[] {100, 100, 51, 1}, new int[] {300, 0, 1, 101}, new int[] {250, 100, 101, 1});
        // Starting on the top border gives heading 2, downward. After 95 updates y goes from 5 to
        // 100, so posY is 10000. The next update turns east to heading 1 and moves one pixel, so
        // posX is 10100.
        Vehicle onL = vehicle(100, 5);
        assertEquals(2, onL.startHeading);
        update(onL, 95);
        assertEquals(2, onL.heading);
        assertEquals(10000, onL.posY);
        update(onL, 1);
        assertEquals(1, onL.heading);
        assertEquals(10100, onL.posX);
        Vehicle onT = vehicle(300, 5);
        // 95 updates reach the T, and the 96th turns west toward the centre at x=200, giving
        // heading 3 and posX 29900.
        update(onT, 96);
        assertEquals(3, onT.heading);
        assertEquals(29900, onT.posX);
        // the border a vehicle starts on gives its first heading
        assertEquals(1, vehicle(5, 200).startHeading);
        assertEquals(3, vehicle(395, 200).startHeading);
        assertEquals(0, vehicle(200, 395).startHeading);
    }

    @Test
    public void arrivalsDamageTheTargetUntilGameOverAtEighty() {
        // One road across the middle at y=200.
        game.routeMap = routes(new int[] {0, 200, 400, 1});
        game.resetGame();
        // Damage starts at 76, so two arrivals of 2 each reach 80. The vehicle from x=168 arrives
        // on its second update and not its first, so arrival happens at x=170.
        game.damage = 76;
        Vehicle first = vehicle(168, 200);
        first.heading = 1;
        update(first, 1);
        assertFalse(first.arrived);
        update(first, 1);
        assertTrue(first.arrived);
        assertFalse(first.active);
        assertEquals(78, game.damage);
        assertTrue(game.blinking);
        assertFalse(game.gameOver);
        Vehicle second = vehicle(169, 200);
        second.heading = 1;
        update(second, 1);
        assertEquals(80, game.damage);
        assertTrue(game.gameOver);
        // a destroyed vehicle stays for its explosion, then goes
        Vehicle destroyed = vehicle(5, 200);
        destroyed.destroyed = true;
        // An exploding vehicle stays active for 24 updates and goes on the 25th, and posX stays
        // 500, so it does not move meanwhile.
        update(destroyed, 24);
        assertTrue(destroyed.active);
        update(destroyed, 1);
        assertFalse(destroyed.active);
        assertEquals(500, destroyed.posX);
    }

    @Test
    public void rangesFollowTheRingsAndTurnTheWeapon() {
        // Range is measured from (x+5, y+5): a point at exactly the radius is in range and one
        // pixel further is not. Type 5 has a radius of 100.
        int[] radius = {30, 32, 50, 38, 46, 100};
        for (int type = 0; type < 6; ++type) {
            Bomb weapon = new Bomb(100, 100, type, 0);
            assertTrue(weapon.inRange(105 + radius[type], 105));
            assertFalse(weapon.inRange(106 + radius[type], 105));
        }
        Bomb gun = new Bomb(100, 100, 0, 0);
        // The points around the centre (105,105) go up, right, down, left, up-right, down-right,
        // down-left, up-left. A hit sets direction to that index.
        int[][] points = {{105, 85}, {120, 105}, {105, 125}, {85, 105}, {120, 90}, {120, 120}, {90, 120}, {90, 90}};
        for (int direction = 0; direction < 8; ++direction) {
            assertTrue(gun.inRange(points[direction][0], points[direction][1]));
            assertEquals(direction, gun.direction);
        }
    }

    @Test
    public void weaponsReloadAtTheShopsRate() {
        // firing holds through ticks-1 updates and clears on the ticks-th; for example, type 2
        // clears on its 16th. Type 5 is not covered here.
        int[] ticks = {32, 32, 16, 32, 22};
        for (int type = 0; type < 5; ++type) {
            Bomb weapon = new Bomb(0, 0, type, 0);
            weapon.firing = true;
            for (int i = 1; i < ticks[type]; ++i) {
                weapon.update();
            }
            assertTrue(weapon.firing);
            weapon.update();
            assertFalse(weapon.firing);
        }
    }

    @Test
    public void jetsStrikeFourTimesThenLeave() {
        Phone.newGame();
        Phone.openShop();
        // Placing jets at (190,190) leaves money at 0, so a new game starts with the 1200 that
        // jets cost.
        Phone.place(5, 190, 190);
        assertEquals(0, game.money);
        assertTrue(game.bombersWarning);
        Phone.press(Phone.ZERO);
        Bomb jets = game.projectiles[0];
        Phone.tick(1);
        assertTrue(jets.firing);
        assertEquals(0, jets.explosionFrame);
        // On the wave's first tick the plane appears at x=-50 with explosion frame 0.
        assertEquals(-50, jets.x);
        Phone.tick(28);
        // Placing adds no tick in stepped mode, so 1 + 28 ticks leave the banner up and the 30th
        // takes it down.
        assertEquals(-1, jets.explosionFrame);
        // the banner shows for 30 ticks
        assertTrue(game.bombersWarning);
        Phone.tick(1);
        assertFalse(game.bombersWarning);
        Phone.tickUntil("the plane to leave the screen", () -> !jets.firing);
        assertEquals(1, jets.stage);
        Phone.tickUntil("the last strike", () -> jets.stage == 3 && !jets.firing);
        // the first vehicle is within 100 px of the jets' centre (195, 195) by now
        Vehicle first = game.units[0];
        int dx = first.posX / 100 - 195;
        int dy = first.posY / 100 - 195;
        // The jets' centre is the placement point plus 5. The first vehicle must be within the
        // radius of 100 for the next strike to reach it.
        assertTrue(dx * dx + dy * dy <= 100 * 100);
        int health = first.health;
        Phone.tick(1);
        // The final strike takes 9 health, and the plane's x becomes the placement x, 190.
        assertEquals(health - 9, first.health);
        assertEquals(190, jets.x);
        Phone.tickUntil("the jets to go", () -> jets.removed);
        assertEquals(-1, jets.explosionFrame);
        // jets bought a second time in the game, in the next wave: the banner shows for 30 ticks
        Phone.tickUntil("the wave's end", () -> game.levelClear);
        Phone.press(Phone.FIRE);
        Phone.openShop();
        // Money is set directly to 1200 so that jets can be bought a second time.
        game.money = 1200;
        Phone.place(5, 200, 190);
        assertTrue(game.bombersWarning);
        Phone.tick(29);
        assertTrue(game.bombersWarning);
        Phone.tick(1);
        assertFalse(game.bombersWarning);
    }

    @Test
    public void everyWeaponHasItsPrice() {
        Phone.newGame();
        Phone.openShop();
        // One short of each price leaves placing false. The exact price buys the weapon, adds one
        // to projectileCount and leaves money at 0.
        int[] prices = {120, 200, 800, 300, 420, 1200};
        for (int weapon = 0; weapon < 6; ++weapon) {
            Phone.select(weapon);
            game.money = prices[weapon] - 1;
            Phone.press(Phone.FIRE);
            assertFalse(game.placing);
            game.money = prices[weapon];
            Phone.press(Phone.FIRE);
            Phone.hold(Phone.RIGHT, 1);
            Phone.press(Phone.FIRE);
            assertEquals(weapon + 1, game.projectileCount);
            assertEquals(0, game.money);
        }
    }

    @Test
    public void starOnLevelUpIsTheNextWaveAndWaveSevenWins() {
        Phone.newGame();
        // Clearing wave 6 and pressing STAR moves to wave 7, which ends the game as won. The
        // 0xFFCC00 pixels show the end text was painted.
        game.wave = 6;
        game.levelClear = true;
        Phone.press(Phone.STAR);
        assertEquals(7, game.wave);
        assertEquals(1700, game.money);
        assertTrue(game.gameOver);
        assertTrue("Well Done! in the end-of-game colour", Phone.pixels(game::paint, 0xFFCC00) > 0);
        Phone.press(Phone.FIRE);
        // The final score is money plus wave times 800: 1700 + 7 × 800 = 7300.
        assertEquals(1700 + 7 * 800, game.finalScore);
        Phone.press(Phone.POUND);
        // a game lost in the first wave scores its money, at most 400
        for (int[] moneyAndScore : new int[][] {{300, 300}, {1200, 400}}) {
            Phone.newGame();
            game.money = moneyAndScore[0];
            game.gameOver = true;
            Phone.press(Phone.FIRE);
            assertEquals(moneyAndScore[1], game.finalScore);
            Phone.press(Phone.POUND);
        }
    }

    @Test
    public void recordsKeepTheBestFiveAndTheUserInTheRecordStore() {
        // Six scores go in and the lowest, 100, drops out. The rest are kept best first.
        for (int score : new int[] {500, 900, 100, 700, 300, 800}) {
            game.finalScore = score;
            app.scoreForm.recordScore();
        }
        assertArrayEquals(new int[] {900, 800, 700, 500, 300}, app.records.topScores);
        // The form splits userData on "::" into name and e-mail.
        app.records.userData = "ann::ann@example.com::Chile::";
        app.records.save();
        // A new Records reads the record store again, so equal values show that save stored them.
        Records stored = new Records();
        assertArrayEquals(app.records.topScores, stored.topScores);
        assertEquals(app.records.userData, stored.userData);
        // a score form made at start fills in the stored name and e-mail
        ScoreForm form = new ScoreForm(app);
        assertEquals("ann", form.nameField.getString());
        assertEquals("ann@example.com", form.emailField.getString());
    }
}
