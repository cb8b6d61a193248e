/*
 * Acts as the MIDlet entry point. startApp builds every shared screen and helper once, takes the
 * screen size and centre from the full-screen menu canvas, starts the Engine's tick thread and
 * shows the menu canvas. The other classes reach each other through this object's fields.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class RapidAction extends MIDlet {
    Display display;
    GameCanvas gameCanvas;
    GameCanvas2 gameScreen;
    TextRenderer textRenderer;
    ScoreForm scoreForm;
    LocationForm locationForm;
    Records records;
    Engine engine;
    int screenWidth;
    int screenHeight;
    int centerX;
    int centerY;
    // sent with every backend call
    String gameId = "rapidaction";
    String series = "1";

    @Override
    public final void startApp() {
        // startApp can run again after the MIDlet is paused; a set display means everything
        // already exists, so nothing is built twice.
        if (this.display != null) {
            return;
        }
        this.display = Display.getDisplay(this);
        this.textRenderer = new TextRenderer();
        this.records = new Records();
        this.gameCanvas = new GameCanvas(this);
        this.gameCanvas.setFullScreenMode(true);
        this.gameScreen = new GameCanvas2(this);
        this.gameScreen.setFullScreenMode(true);
        this.screenWidth = this.gameCanvas.getWidth();
        this.screenHeight = this.gameCanvas.getHeight();
        this.centerX = this.screenWidth / 2;
        this.centerY = this.screenHeight / 2;
        // ScoreForm's constructor reads records.userData, so Records must be created first.
        this.scoreForm = new ScoreForm(this);
        this.locationForm = new LocationForm(this);
        this.engine = new Engine(this);
        this.engine.start();
        this.display.setCurrent(this.gameCanvas);
    }

    @Override
    public final void pauseApp() {
    }

    @Override
    public final void destroyApp(boolean unconditional) {
        // The Engine's loop checks this flag before each tick, so it stops after its current
        // sleep.
        this.engine.running = false;
    }
}
