import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Loads a place's map and its route layer, then starts a new game on them. Mode 0 is the default
 * place, bundled with the game; mode 1 downloads the named place's images from the backend.
 */
public final class LocationFetcher extends Thread {
    RapidAction app;
    int mode;
    String name;
    /**
     * Set only on success; a failure sets the menu's state to 2 instead.
     */
    boolean finished;

    LocationFetcher(RapidAction app, int mode, String name) {
        this.app = app;
        this.mode = mode;
        this.name = name;
    }

    @Override
    public final void run() {
        try {
            // Both layers must be in place before resetGame, which takes the entry points from the
            // route layer.
            this.app.gameScreen.background = this.loadImage("map");
            this.app.gameScreen.routeMap = this.loadImage("routes");
            this.app.gameScreen.loadImages();
            this.app.gameScreen.resetGame();
            this.finished = true;
        }
        catch (Exception exception) {
            this.app.gameCanvas.state = 2;
            exception.printStackTrace();
        }
    }

    private Image loadImage(String image) throws IOException {
        if (this.mode == 0) {
            return Image.createImage("/location/" + image + ".png");
        }
        // The name goes in as passed; LocationForm has already turned its spaces into '+'.
        HttpConnection httpConnection = (HttpConnection)Connector.open("http://www.kestrelstudio.example/backend/location.asp?game=" + this.app.gameId + "&name=" + this.name + "&image=" + image);
        try {
            InputStream inputStream = httpConnection.openInputStream();
            Image result = Image.createImage(inputStream);
            inputStream.close();
            return result;
        }
        finally {
            httpConnection.close();
        }
    }
}
