/*
 * Walks a fresh start from the splash to the main menu. It waits for state -1, answers the sound
 * question with STAR, which sets soundOff to 0, state to 1 and the label to "Sound ON", and then
 * presses FIRE.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashThenSoundQuestionThenIntroThenMainMenu() {
        RapidAction app = Phone.start();
        assertSame(app.gameCanvas, app.display.getCurrent());
        // the menu canvas's images load in one go, which stops at the first missing one
        assertNotNull(app.gameCanvas.logo);
        assertNotNull(app.gameCanvas.tvPanel);
        Phone.waitFor("the loading bar to fill", () -> app.gameCanvas.state == -1);
        Phone.press(Phone.STAR);
        assertEquals(1, app.gameCanvas.state);
        assertEquals(0, app.gameCanvas.soundOff);
        assertEquals("Sound ON", GameCanvas.mainMenuItems[2]);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the main menu", () -> app.gameCanvas.state == 2);
    }
}
