/*
 * STAND-IN, not the real thing: a small local replacement for the game's backend at
 * http://www.kestrelstudio.example/backend/, which can't be had. It keeps submitted scores in
 * memory, lists the ten best of a game, and draws a plain map and route layer for a named place.
 * Start it with: java stubs/BackendStub.java PORT   (the game reaches it as its HTTP proxy)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

public final class BackendStub {
    private final HttpServer server;
    // game id -> submitted entries: name, score, country
    final Map<String, List<String[]>> scores = new HashMap<>();

    private BackendStub(int port) throws IOException {
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/backend/scoresubmission.asp", exchange -> {
            Map<String, String> query = query(exchange);
            synchronized (this.scores) {
                this.scores.computeIfAbsent(query.get("game"), game -> new ArrayList<>()).add(new String[] {query.get("name"), query.get("score"), query.get("country")});
            }
            reply(exchange, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
        });
        this.server.createContext("/backend/globalhighscore1.asp", exchange -> {
            List<String[]> entries;
            synchronized (this.scores) {
                entries = new ArrayList<>(this.scores.getOrDefault(query(exchange).get("game"), new ArrayList<>()));
            }
            entries.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
            StringBuilder body = new StringBuilder();
            for (int rank = 1; rank <= 10; ++rank) {
                body.append(rank).append(". ");
                if (rank <= entries.size()) {
                    String[] entry = entries.get(rank - 1);
                    body.append(entry[0]).append(' ').append(entry[1]).append(' ').append(entry[2]);
                } else {
                    body.append('-');
                }
                body.append("~~");
            }
            body.append("{10");
            reply(exchange, "text/plain", body.toString().getBytes(StandardCharsets.UTF_8));
        });
        this.server.createContext("/backend/location.asp", exchange -> {
            Map<String, String> query = query(exchange);
            BufferedImage image = "routes".equals(query.get("image")) ? routes(query.get("name")) : map(query.get("name"));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            reply(exchange, "image/png", png.toByteArray());
        });
        this.server.start();
    }

    public static BackendStub start(int port) throws IOException {
        return new BackendStub(port);
    }

    public int port() {
        return this.server.getAddress().getPort();
    }

    public void stop() {
        this.server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("backend stand-in on port " + start(Integer.parseInt(args[0])).port());
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // the place's plain 400x400 map, in a colour taken from its name
    private static BufferedImage map(String name) {
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(new Random(name.hashCode()).nextInt(0x808080)));
        g.fillRect(0, 0, 400, 400);
        g.dispose();
        return image;
    }

    /*
     * The route layer: pure red roads, one from each border to the target (170..229 both ways).
     * Each road enters straight where the game's entry probes look (x or y about 120, 200 or 280),
     * then turns once toward the centre: roads from the top and the left turn before the centre
     * line, those from the bottom and the right after it, so no two roads join head-on.
     */
    private static BufferedImage routes(String name) {
        Random random = new Random(name.hashCode());
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x222222));
        g.fillRect(0, 0, 400, 400);
        g.setColor(new Color(0xFF0000));
        for (int side = 0; side < 4; ++side) {
            int entry = 120 + 80 * random.nextInt(3) + random.nextInt(61) - 30;
            int turn = side < 2 ? 175 + random.nextInt(21) : 205 + random.nextInt(21);
            int border = side < 2 ? 0 : 399;
            if (side == 0 || side == 3) {
                // from the top (side 0) or the bottom (side 3): down or up, then across
                road(g, entry, border, entry, turn);
                road(g, entry, turn, 200, turn);
            } else {
                // from the left (side 1) or the right (side 2): across, then down or up
                road(g, border, entry, turn, entry);
                road(g, turn, entry, turn, 200);
            }
        }
        g.dispose();
        return image;
    }

    // a 3 px wide road between two points on one line
    private static void road(Graphics2D g, int x1, int y1, int x2, int y2) {
        g.fillRect(Math.min(x1, x2) - 1, Math.min(y1, y2) - 1, Math.abs(x2 - x1) + 3, Math.abs(y2 - y1) + 3);
    }
}
