/*
 * Drives the main menu of the running MIDlet with key presses and checks the canvas state, the
 * focused index, the sound label and player, and what each sub-screen paints. The phone starts
 * once for the class. Before each test the state is brought back to 2, the value the main-menu
 * waits look for, so the tests can run in any order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {
    /**
     * Shared by every test in the class, because the emulator host is started only once.
     */
    static RapidAction app;

    @BeforeClass
    public static void startPhone() {
        app = Phone.startAtMainMenu();
    }

    @Before
    public void backToMainMenu() {
        // POUND is pressed only when another screen is showing. waitFor then polls every 10 ms,
        // for up to 60 s, until the state reads 2.
        if (app.gameCanvas.state != 2) {
            Phone.press(Phone.POUND);
        }
        Phone.waitFor("the main menu", () -> app.gameCanvas.state == 2);
    }

    @Test
    public void focusMovesAndWrapsRound() {
        // Focus is first walked to item 0 so the wrap starts from a known place. UP from 0 lands
        // on 6 and DOWN from 6 returns to 0, so the menu has seven positions.
        while (app.gameCanvas.menuIndex != 0) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.UP);
        assertEquals(6, app.gameCanvas.menuIndex);
        Phone.press(Phone.DOWN);
        assertEquals(0, app.gameCanvas.menuIndex);
        Phone.press(Phone.DOWN);
        assertEquals(1, app.gameCanvas.menuIndex);
    }

    @Test
    public void soundTogglesTheLabelAndThePlayer() {
        // startAtMainMenu answers the sound question with POUND, so the class begins with sound
        // off. The items array is static, so the label is read from the class.
        assertEquals("Sound OFF", GameCanvas.mainMenuItems[2]);
        Phone.openMenuItem(2);
        Phone.waitFor("sound on", () -> app.gameCanvas.state == 2 && app.gameCanvas.soundOff == 0);
        assertEquals("Sound ON", GameCanvas.mainMenuItems[2]);
        Phone.waitFor("the intro music to play", () -> app.gameCanvas.player.getState() == Player.STARTED);
        Phone.openMenuItem(2);
        Phone.waitFor("sound off", () -> app.gameCanvas.state == 2 && app.gameCanvas.soundOff == 1);
        assertEquals("Sound OFF", GameCanvas.mainMenuItems[2]);
        assertEquals(Player.PREFETCHED, app.gameCanvas.player.getState());
    }

    @Test
    public void instructionsShowUntilFire() {
        Phone.openMenuItem(1);
        assertEquals(11, app.gameCanvas.state);
        // pixels paints into a 240x320 image and counts white pixels; more than 10 is taken as
        // text drawn. The state is checked again afterwards to show that painting alone does not
        // leave the screen.
        assertTrue("the instruction lines are drawn", Phone.pixels(app.gameCanvas::paint, 0xFFFFFF) > 10);
        assertEquals(11, app.gameCanvas.state);
        Phone.press(Phone.FIRE);
        assertEquals(2, app.gameCanvas.state);
    }

    @Test
    public void topScoreShowsTheStoredFive() {
        Phone.openMenuItem(3);
        assertEquals(13, app.gameCanvas.state);
        // Expects five zero scores, as an empty record store gives.
        assertArrayEquals(new int[5], app.records.topScores);
        assertTrue("the scores are drawn", Phone.pixels(app.gameCanvas::paint, 0xFFFFFF) > 10);
    }

    @Test
    public void aboutShowsDidYouKnowUntilFire() {
        Phone.openMenuItem(5);
        assertEquals(15, app.gameCanvas.state);
        assertTrue("the lines are drawn", Phone.pixels(app.gameCanvas::paint, 0xFFFFFF) > 10);
        Phone.press(Phone.FIRE);
        assertEquals(2, app.gameCanvas.state);
    }

    @Test
    public void startGameReachesTheNewsScreen() {
        Phone.openMenuItem(0);
        // This class does not stop the engine thread, so the news screen arrives on its own ticks
        // and is polled for.
        Phone.waitFor("the news screen", () -> app.gameCanvas.state == 24);
    }
}
