/*
 * Holds the name, e-mail and country that go with a score, and updates the top-five table. The
 * constructor pre-fills both fields from the stored user data. Any command copies the fields back
 * and sets the menu canvas to state 60. recordScore keeps records.topScores in descending order by
 * inserting in place.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/** Asks for the name and e-mail that go with a submitted score; OK leads to the country screen. */
public final class ScoreForm extends Form implements CommandListener {
    RapidAction app;
    TextField nameField;
    TextField emailField;
    Command okCommand = new Command("OK", Command.OK, 1);
    String userName = "";
    String email = "";
    String country = "";
    boolean submit;
    int score;

    ScoreForm(RapidAction app) {
        super("Submit Score");
        this.app = app;
        // the stored user data is "name::email::country::"
        String userData = app.records.userData;
        // For "A::b@c::X::" the name is "A" and the e-mail "b@c", the text up to the next "::"; an
        // empty string leaves both blank.
        int end = userData.indexOf("::");
        if (end != -1) {
            this.userName = userData.substring(0, end);
            this.email = userData.substring(end + 2, userData.indexOf("::", end + 2));
        }
        this.nameField = new TextField("Name", this.userName, 20, TextField.ANY);
        this.emailField = new TextField("E-mail", this.email, 40, TextField.EMAILADDR);
        this.append(this.nameField);
        this.append(this.emailField);
        this.addCommand(this.okCommand);
        this.setCommandListener(this);
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        // The form has only one command, so any command is handled as OK.
        this.userName = this.nameField.getString();
        this.email = this.emailField.getString();
        this.app.gameCanvas.state = 60;
        this.app.display.setCurrent(this.app.gameCanvas);
    }

    // puts the last game's score into the five best, if it beats one of them
    final void recordScore() {
        this.score = this.app.gameScreen.finalScore;
        int[] topScores = this.app.records.topScores;
        int n = topScores.length - 1;
        // The last entry is the lowest, so a score that doesn't beat it, ties included, changes
        // nothing.
        if (this.score <= topScores[n]) {
            return;
        }
        // Lower entries shift down one place until an equal or larger one is found. With
        // {900,700,500,300,100} and 600: 300 moves to index 4, 500 to index 3, 600 lands at index
        // 2, and 100 drops out.
        while (n > 0 && topScores[n - 1] < this.score) {
            topScores[n] = topScores[n - 1];
            --n;
        }
        topScores[n] = this.score;
    }
}
