/**
 * A placed weapon: 0 machine gun, 1 mortar, 2 missile launcher, 3 RPG, 4 cannon, 5 fighter jets.
 * GameCanvas2 aims and fires it; update() reloads it, or flies the jets' passes.
 */
public final class Bomb {
    // by type, in the order of the stars that the shop shows
    private static final int[] POWER = {4, 5, 8, 6, 7, 9};
    // the radius of the range ring that paint draws around (x + 5, y + 5)
    private static final int[] RANGE = {30, 32, 50, 38, 46, 100};
    // engine ticks of 50 ms: the 1.6, 1.6, 0.8, 1.6 and 1.1 sec that the shop shows
    private static final int[] RELOAD = {32, 32, 16, 32, 22};
    int x;
    int y;
    int originX;
    int originY;
    int type;
    int direction;
    int power;
    /**
     * -1 means no explosion is running; update counts it up only from 0.
     */
    int explosionFrame = -1;
    int fireFrame;
    int targetIndex;
    int stage;
    boolean firing;
    boolean locked;
    boolean removed;

    public Bomb(int x, int y, int type, int direction) {
        this.x = x;
        this.y = y;
        this.originX = x;
        this.originY = y;
        this.type = type;
        this.direction = direction;
        // type must be 0 to 5; any other value fails on the POWER lookup.
        this.power = POWER[type];
    }

    // whether the point is in range; if so, the weapon turns toward it
    final boolean inRange(int px, int py) {
        int dx = px - (this.x + 5);
        int dy = py - (this.y + 5);
        // Squared lengths avoid a square root: dx 18 and dy 24 give 900, exactly 30², so a machine
        // gun still reaches that point.
        if (dx * dx + dy * dy > RANGE[this.type] * RANGE[this.type]) {
            return false;
        }
        // 0 N, 1 E, 2 S, 3 W, 4 NE, 5 SE, 6 SW, 7 NW
        int absX = Math.abs(dx);
        int absY = Math.abs(dy);
        // Vertical when |dy| is over twice |dx|, horizontal the other way round, otherwise a
        // diagonal; the centre point itself gives 6.
        if (absY > 2 * absX) {
            this.direction = dy < 0 ? 0 : 2;
        } else if (absX > 2 * absY) {
            this.direction = dx > 0 ? 1 : 3;
        } else if (dx > 0) {
            this.direction = dy < 0 ? 4 : 5;
        } else {
            this.direction = dy < 0 ? 7 : 6;
        }
        return true;
    }

    final void update() {
        // RELOAD has five entries, so type 5 must not reach it.
        if (this.type != 5) {
            ++this.fireFrame;
            if (this.fireFrame >= RELOAD[this.type]) {
                this.firing = false;
            }
        } else if (this.explosionFrame >= 0) {
            // seven fire frames, four ticks each
            if (++this.explosionFrame == 28) {
                this.explosionFrame = -1;
                // Only the explosion that ends the third pass takes the jets out.
                this.removed = this.stage == 3;
            }
        } else if (!this.removed) {
            // the plane crosses the 240 px wide screen; then the jets strike again
            this.x += 10;
            if (this.x > 240) {
                ++this.stage;
                this.firing = false;
            }
        }
    }
}
