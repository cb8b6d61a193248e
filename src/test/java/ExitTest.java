/*
 * Chooses main menu item 6 and checks that the engine thread ends within a minute and that the
 * host then leaves this MIDlet.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws InterruptedException {
        RapidAction app = Phone.startAtMainMenu();
        Phone.openMenuItem(6);
        app.engine.join(60000);
        assertFalse("the engine has stopped", app.engine.isAlive());
        Phone.waitFor("the host to leave the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != app);
    }
}
