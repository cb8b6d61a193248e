/*
 * Collects a free-text place name. On OK it starts a background LocationFetcher in download mode
 * and puts the menu canvas into its loading state, 62. Both commands then show the menu canvas, so
 * Back leaves the canvas state unchanged.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/** Asks for a place of the player's choice; OK loads its map from the backend, Back returns. */
public final class LocationForm extends Form implements CommandListener {
    RapidAction app;
    TextField placeField;
    Command okCommand = new Command("OK", Command.OK, 1);
    Command backCommand = new Command("Back", Command.BACK, 1);

    LocationForm(RapidAction app) {
        super("Location");
        this.app = app;
        this.placeField = new TextField("Place", "", 40, TextField.ANY);
        this.append(this.placeField);
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            // Turning spaces into '+' lets a multi-word place pass as one query value in the
            // fetcher's URL; other characters are sent as typed.
            this.app.gameCanvas.locationFetcher = new LocationFetcher(this.app, 1, this.placeField.getString().replace(' ', '+'));
            this.app.gameCanvas.locationFetcher.start();
            this.app.gameCanvas.loadTick = 0;
            this.app.gameCanvas.state = 62;
        }
        this.app.display.setCurrent(this.app.gameCanvas);
    }
}
