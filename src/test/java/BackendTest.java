/*
 * Plays the game's backend jobs end to end through the phone harness: place downloads, score
 * submission and the global scorecard. The JVM's HTTP proxy properties send the game's requests
 * for the backend host to BackendStub on a local port. One MIDlet, started in stepped mode, is
 * shared by every test, so each test first navigates to a known screen. Tests that change the
 * proxy port restore it in finally, so later tests reach the backend again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/** The jobs that talk to the game's backend, here its stand-in on a free local port. */
public class BackendTest {
    static final String BACKEND = "http://www.kestrelstudio.example/backend/";
    static BackendStub backend;
    static RapidAction app;
    static GameCanvas2 game;

    @BeforeClass
    public static void startBackendAndPhone() throws IOException, InterruptedException {
        // Port 0 lets the system choose a free port, which backend.port() then reports.
        backend = BackendStub.start(0);
        // as the README's start command does: the game's HTTP goes through the stand-in
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + backend.port());
        app = Phone.startStepped();
        game = app.gameScreen;
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Fetches a backend path through the same proxy properties, to seed or read the backend the
     * way the game sees it.
     */
    private static byte[] get(String path) throws IOException {
        try (InputStream in = new URL(BACKEND + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void command(Command command, Displayable form) {
        // Fires a form's command as a soft-key press would, then lets the UI settle before the
        // caller asserts anything.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, form);
        Phone.settle();
    }

    // the game's route layer, compared pixel by pixel with the one the backend draws for the name
    private static void assertRoutesOf(String name) throws IOException {
        // The game's layer and the backend's PNG are compared as ARGB ints over the whole 400x400
        // area; the first differing pixel fails the test.
        BufferedImage expected = ImageIO.read(new ByteArrayInputStream(get("location.asp?game=rapidaction&name=" + name + "&image=routes")));
        int[] row = new int[400];
        for (int y = 0; y < 400; ++y) {
            game.routeMap.getRGB(row, 0, 400, 0, y, 400, 1);
            for (int x = 0; x < 400; ++x) {
                assertEquals(expected.getRGB(x, y), row[x]);
            }
        }
    }

    @Test
    public void presetPlaceIsDownloadedAndPlayed() throws IOException {
        Phone.toLocationScreen();
        for (int i = 0; i < 3; ++i) {
            Phone.press(Phone.RIGHT);
        }
        // One tick lets the canvas update the landmark name after the key presses.
        Phone.tick(1);
        assertEquals("Trafalgar Square", app.gameCanvas.landmarkName);
        Phone.press(Phone.FIRE);
        assertEquals(62, app.gameCanvas.state);
        Phone.loadGame();
        assertRoutesOf("Trafalgar+Square");
        // Loads a preset place from the backend with FIRE (state 62) and checks its route layer
        // and four entry points; closing the shop with '0' then starts an invasion that must reach
        // the target.
        assertEquals(4, game.spawnPointCount);
        Phone.openShop();
        Phone.press(Phone.ZERO);
        Phone.tickUntil("a vehicle at the target", () -> game.damage > 0);
    }

    @Test
    public void placeOfChoice() throws IOException {
        Phone.toLocationScreen();
        // '0' opens the place form. Back must return to the location screen (state 30) without
        // loading anything.
        Phone.press(Phone.ZERO);
        assertSame(app.locationForm, app.display.getCurrent());
        command(app.locationForm.backCommand, app.locationForm);
        assertSame(app.gameCanvas, app.display.getCurrent());
        assertEquals(30, app.gameCanvas.state);
        Phone.press(Phone.ZERO);
        app.locationForm.placeField.setString("Eiffel Tower");
        // OK with a two-word name must reach state 62 and load the route layer that the backend
        // draws for the '+'-joined name.
        command(app.locationForm.okCommand, app.locationForm);
        assertEquals(62, app.gameCanvas.state);
        Phone.loadGame();
        assertRoutesOf("Eiffel+Tower");
        assertTrue(game.spawnPointCount > 0);
    }

    @Test
    public void withoutTheBackendBackToTheMainMenu() throws IOException {
        String port = System.getProperty("http.proxyPort");
        // The port was bound and is closed again when the try ends, so connections to it are
        // refused and every backend request fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        }
        try {
            Phone.toLocationScreen();
            Phone.press(Phone.RIGHT);
            Phone.tick(1);
            Phone.press(Phone.FIRE);
            // A failed place download falls back to the main menu, state 2.
            Phone.waitFor("the download to fail", () -> app.gameCanvas.state == 2);
            // Global Scorecard, then '*'
            Phone.openMenuItem(4);
            assertEquals(14, app.gameCanvas.state);
            Phone.press(Phone.STAR);
            // A failed scorecard request also ends at the main menu.
            Phone.waitFor("the request to fail", () -> app.gameCanvas.state == 2);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void submitScore() throws IOException {
        // a game lost in the third wave: 2200 money and 800 a wave
        Phone.newGame();
        Phone.loseGame();
        Phone.press(Phone.FIRE);
        // After defeat, FIRE leaves the end screen for state 29, where '*' opens the score form.
        assertEquals(29, app.gameCanvas.state);
        Phone.press(Phone.STAR);
        assertSame(app.scoreForm, app.display.getCurrent());
        app.scoreForm.nameField.setString("Ann Lee");
        app.scoreForm.emailField.setString("ann@example.com");
        command(app.scoreForm.okCommand, app.scoreForm);
        assertSame(app.gameCanvas, app.display.getCurrent());
        assertEquals(60, app.gameCanvas.state);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        // The poll below takes this same monitor, so it cannot check the backend's scores while
        // the checks inside this block run.
        synchronized (backend.scores) {
            // the main menu shows while the submission waits for the backend
            Phone.press(Phone.FIRE);
            assertEquals(2, app.gameCanvas.state);
        }
        // The local top score and the stored user data, with the chosen country added in the same
        // "::" layout, are already updated when the menu shows.
        assertEquals(3800, app.records.topScores[0]);
        assertEquals("Ann Lee::ann@example.com::Czech Republic::", app.records.userData);
        Phone.waitFor("the submission", () -> {
            synchronized (backend.scores) {
                // The scores sent to the backend are read back with the name's space turned into
                // '_'; the scorecard text separates entries with "~~".
                return backend.scores.getOrDefault("rapidaction", List.of()).stream().anyMatch(entry -> "Ann_Lee".equals(entry[0]));
            }
        });
        String scores = new String(get("globalhighscore1.asp?game=rapidaction"), StandardCharsets.UTF_8);
        assertTrue(scores, scores.contains("Ann_Lee 3800 Czech Republic~~"));
    }

    @Test
    public void globalScorecardShowsTheTenBest() throws IOException {
        get("scoresubmission.asp?game=rapidaction&name=Bob&score=9000&series=1&email=bob@example.com&country=Peru");
        Phone.toMainMenu();
        Phone.openMenuItem(4);
        assertEquals(14, app.gameCanvas.state);
        synchronized (backend.scores) {
            // the keys are handled while the request waits for the backend
            Phone.press(Phone.STAR);
            assertEquals(14, app.gameCanvas.state);
        }
        Phone.waitFor("the scores", () -> app.gameCanvas.state == 28);
        // The list has ten lines, and "-" fills ranks that have no score.
        assertEquals(10, app.gameCanvas.scores.length);
        assertEquals("1. Bob 9000 Peru", app.gameCanvas.scores[0]);
        assertEquals("10. -", app.gameCanvas.scores[9]);
        for (int i = 0; i < 6; ++i) {
            Phone.press(Phone.DOWN);
        }
        // Six DOWN presses stop at offset 5 with ten lines; one UP steps back one.
        assertEquals(5, app.gameCanvas.scoreOffset);
        Phone.press(Phone.UP);
        assertEquals(4, app.gameCanvas.scoreOffset);
        assertNotEquals(0, Phone.pixels(app.gameCanvas::paint, 0xFFFFFF));
        // '#' leaves the scorecard for the main menu.
        Phone.press(Phone.POUND);
        assertEquals(2, app.gameCanvas.state);
    }

    @Test
    public void globalScorecardWithFewerThanTenScores() throws IOException {
        // a backend that lists three scores, the first under the name that the request gives
        HttpServer three = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        three.createContext("/", exchange -> {
            // The reply echoes the name query parameter, so the first entry keeps its '&' only if
            // the game's request carries it as part of the name.
            String name = BackendStub.query(exchange).get("name");
            BackendStub.reply(exchange, "text/plain", ("1. " + name + " 900 Peru~~2. Bob 800 Chile~~3. Cy 700 Oman~~{3").getBytes(StandardCharsets.UTF_8));
        });
        three.start();
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "" + three.getAddress().getPort());
        try {
            app.scoreForm.userName = "Ann & Lee";
            Phone.toMainMenu();
            Phone.openMenuItem(4);
            Phone.press(Phone.STAR);
            Phone.waitFor("the scores", () -> app.gameCanvas.state == 28);
            assertEquals("1. Ann & Lee 900 Peru", app.gameCanvas.scores[0]);
            assertEquals("3. Cy 700 Oman", app.gameCanvas.scores[2]);
            Phone.press(Phone.DOWN);
            // With three entries there is nothing to scroll, so DOWN leaves the offset at 0.
            assertEquals(0, app.gameCanvas.scoreOffset);
            // The list must still paint with fewer than ten entries.
            assertNotEquals(0, Phone.pixels(app.gameCanvas::paint, 0xFFFFFF));
        } finally {
            System.setProperty("http.proxyPort", port);
            // Restoring the port and stopping this server returns later tests to the shared
            // backend.
            three.stop(0);
        }
    }
}
