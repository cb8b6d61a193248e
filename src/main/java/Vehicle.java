/*
 * Moves an invading vehicle one step per tick along exact road pixels of the game screen's route
 * layer. At a dead end it turns to the side leading toward the map centre. On entering the 60 px
 * square around the centre it stops and adds damage to the game screen. init must run after posX
 * and posY are set, because it chooses the kind, health and start heading from that point. A
 * destroyed vehicle only advances its explosion frames until it turns inactive.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An invading vehicle. It drives along the red roads of the route layer to the target in the
 * centre of the map. Positions are pixels multiplied by 100.
 */
public final class Vehicle {
    // one pixel step for each heading: 0 N, 1 E, 2 S, 3 W
    private static final int[] STEP_X = {0, 1, 0, -1};
    /**
     * Headings index both arrays; left and right of heading h are (h+3)%4 and (h+1)%4.
     */
    private static final int[] STEP_Y = {-1, 0, 1, 0};
    // the health of a jeep, a tanker and a truck
    private static final int[] KIND_HEALTH = {12, 24, 18};
    RapidAction midlet;
    int kind;
    int posX;
    int posY;
    int speed;
    int heading;
    int startHeading;
    int health;
    int explosionFrame;
    int distance;
    boolean active;
    boolean destroyed;
    boolean arrived;
    /**
     * A single reused buffer, so the per-tick road checks allocate nothing.
     */
    private int[] pixel = new int[1];

    public Vehicle(RapidAction midlet) {
        this.midlet = midlet;
    }

    final void init() {
        this.kind = this.midlet.gameScreen.random.nextInt(3);
        this.health = KIND_HEALTH[this.kind];
        // it drives away from the border it starts on
        int x = this.posX / 100;
        int y = this.posY / 100;
        // A start point within 5 px of the top heads south, of the bottom north, and of the left
        // east; any other point is taken to be on the right edge and heads west.
        if (y <= 5) {
            this.startHeading = 2;
        } else if (y >= 395) {
            this.startHeading = 0;
        } else if (x <= 5) {
            this.startHeading = 1;
        } else {
            this.startHeading = 3;
        }
    }

    final void update() {
        if (this.destroyed) {
            if (++this.explosionFrame >= 25) {
                this.active = false;
            }
            return;
        }
        int x = this.posX / 100;
        int y = this.posY / 100;
        // It turns only when the pixel straight ahead is not road, and it never reverses. If
        // exactly one side is road it takes that side; otherwise it takes the side whose step
        // points more toward (200, 200). At x=120, y=200, heading south, east gains 80 and west
        // -80, so it turns east; a tie picks right.
        if (!this.isRoad(x + STEP_X[this.heading], y + STEP_Y[this.heading])) {
            int left = (this.heading + 3) % 4;
            int right = (this.heading + 1) % 4;
            boolean leftRoad = this.isRoad(x + STEP_X[left], y + STEP_Y[left]);
            boolean rightRoad = this.isRoad(x + STEP_X[right], y + STEP_Y[right]);
            if (leftRoad != rightRoad) {
                this.heading = leftRoad ? left : right;
            } else {
                // toward the centre of the map
                int leftGain = STEP_X[left] * (200 - x) + STEP_Y[left] * (200 - y);
                int rightGain = STEP_X[right] * (200 - x) + STEP_Y[right] * (200 - y);
                this.heading = leftGain > rightGain ? left : right;
            }
        }
        this.posX += STEP_X[this.heading] * this.speed;
        this.posY += STEP_Y[this.heading] * this.speed;
        ++this.distance;
        x = this.posX / 100;
        y = this.posY / 100;
        // Each arrival adds 2 damage, so 40 arrivals reach the 80 that ends the game.
        if (x >= 170 && x < 230 && y >= 170 && y < 230) {
            GameCanvas2 gameScreen = this.midlet.gameScreen;
            this.arrived = true;
            this.active = false;
            gameScreen.damage += 2;
            gameScreen.blinking = true;
            if (gameScreen.damage >= 80) {
                gameScreen.gameOver = true;
            }
        }
    }

    private boolean isRoad(int x, int y) {
        Image routes = this.midlet.gameScreen.routeMap;
        // Pixels off the image are never road, so a vehicle cannot steer off the map.
        if (x < 0 || y < 0 || x >= routes.getWidth() || y >= routes.getHeight()) {
            return false;
        }
        routes.getRGB(this.pixel, 0, 1, x, y, 1, 1);
        // Only an exact match with this value counts as road; any other shade is ground.
        return this.pixel[0] == -65536;
    }

    final void draw(Graphics g, int scrollX, int scrollY) {
        Image[] frames = this.kind == 0 ? this.midlet.gameScreen.jeepFrames : this.kind == 1 ? this.midlet.gameScreen.tankerFrames : this.midlet.gameScreen.truckFrames;
        // three frames for each heading, changing every 4 px
        g.drawImage(frames[this.heading * 3 + this.distance / 4 % 3], this.posX / 100 - scrollX, this.posY / 100 - scrollY, Graphics.HCENTER | Graphics.VCENTER);
    }

    final void drawExplosion(Graphics g, int scrollX, int scrollY) {
        // update retires the vehicle when explosionFrame reaches 25, so explosionFrame / 4 runs
        // from 0 to 6, over seven fire images.
        g.drawImage(this.midlet.gameScreen.fireFrames[this.explosionFrame / 4], this.posX / 100 - scrollX, this.posY / 100 - scrollY, Graphics.HCENTER | Graphics.VCENTER);
    }
}
