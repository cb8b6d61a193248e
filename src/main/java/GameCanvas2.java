/*
 * Runs the play screen of a map defence game on a MIDP Canvas. The player scrolls a cursor over a
 * map, buys one of six weapons from a shop and places it, then starts an invasion. During the
 * invasion, vehicles spawn at entry points and placed weapons damage the ones in range. resetGame
 * finds the entry points by scanning routeMap for red pixels and sizes the units array, so it must
 * run before update or paint. keyPressed and keyReleased only change state fields. update advances
 * timers, cursor, spawning and combat once per call and then asks for a repaint. paint draws
 * whichever screen the paused, gameOver, levelClear and phase fields select.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends Canvas {
    /**
     * Entry points found on routeMap, one slot per search position 0 to 15. Both coordinates are
     * -1 when that search found no red pixel. spawnUnit reads the slots in index order and skips
     * the -1 ones, so the slot order is also the order in which groups of vehicles appear.
     */
    int[] spawnXs;
    int[] spawnYs;
    /**
     * Owning MIDlet. It supplies screen size, centerX, the text renderer, the display, the engine
     * and the menu canvas that this screen hands control back to on game over or when leaving for
     * the menu.
     */
    RapidAction midlet;
    /**
     * Cursor drawn when not placing. cursorActive marks the placement cursor and the base of every
     * placed ground weapon. cursorActiveAlt takes its place on even fire frames while a weapon is
     * firing.
     */
    Image cursorIdle;
    /**
     * Frames for the 105mm cannon, shop item 4, for directions 0 to 3. The gun, launcher, mortar
     * and RPG sets below work the same way: drawWeapon picks the image by direction. The Alt sets
     * further down cover directions 4 to 7.
     */
    Image canonImage0;
    Image canonImage1;
    Image canonImage2;
    Image canonImage3;
    Image gunImage0;
    Image gunImage1;
    Image gunImage2;
    Image gunImage3;
    Image launcherImage0;
    Image launcherImage1;
    Image launcherImage2;
    Image launcherImage3;
    Image mortarImage0;
    Image mortarImage1;
    Image mortarImage2;
    Image mortarImage3;
    Image rpgImage0;
    Image rpgImage1;
    Image rpgImage2;
    Image rpgImage3;
    /**
     * Fighter jet sprite for type 5. drawWeapon draws it only while invading, and at raw x, y with
     * no scroll subtraction, unlike every ground weapon.
     */
    Image planeImage;
    /**
     * Muzzle flashes for directions 0 to 3. The offsets in drawWeapon put flash 1 above the
     * weapon, 2 to its right, 3 below and 4 to its left; for example, the gun facing direction 0
     * draws its flash at y - 15.
     */
    Image muzzleFlash1;
    Image muzzleFlash2;
    Image muzzleFlash3;
    Image muzzleFlash4;
    /**
     * Diagonal flashes for directions 4 to 7. drawWeapon places Alt1 up and right at (+9, -12),
     * Alt2 down and right at (+9, +8), Alt3 down and left at (-12, +8) and Alt4 up and left at
     * (-12, -12) of the weapon's point.
     */
    Image muzzleFlashAlt1;
    Image muzzleFlashAlt2;
    Image muzzleFlashAlt3;
    Image muzzleFlashAlt4;
    Image canonAltImage0;
    Image canonAltImage1;
    Image canonAltImage2;
    Image canonAltImage3;
    Image gunAltImage0;
    Image gunAltImage1;
    Image gunAltImage2;
    Image gunAltImage3;
    Image launcherAltImage0;
    Image launcherAltImage1;
    Image launcherAltImage2;
    Image launcherAltImage3;
    Image mortarAltImage0;
    Image mortarAltImage1;
    Image mortarAltImage2;
    Image mortarAltImage3;
    Image rpgAltImage0;
    Image rpgAltImage1;
    Image rpgAltImage2;
    Image rpgAltImage3;
    /**
     * Twelve animation frames per vehicle kind, filled from files numbered 1 to 12. This class
     * only loads and clears them; paint never draws them here.
     */
    Image[] jeepFrames = new Image[12];
    Image[] tankerFrames = new Image[12];
    Image[] truckFrames = new Image[12];
    /**
     * Small fire overlays a targeted unit: paint uses index fireFrame / 2 while fireFrame is below
     * 3, so only slots 0 and 1 are drawn by this class. Fire frames are drawn for an exploding
     * weapon entry through drawFire, at index explosionFrame / 4.
     */
    Image[] smallFireFrames = new Image[8];
    Image[] fireFrames = new Image[7];
    /**
     * background and routeMap are drawn in every play phase, but loadImages never loads them and
     * releaseImages never clears them. The caller must assign them, and routeMap must be set
     * before resetGame because the entry point search reads it.
     */
    Image background;
    Image moneyBackground;
    Image borderImage;
    Image panelImage;
    Image moneyIcon;
    Image selectionHighlight;
    Image starImage;
    Image infoImage;
    Image routeMap;
    Image levelUpImage;
    Image levelBackground;
    /**
     * Target marker drawn at map position (170, 170). paint shows eyeClosed on even blinkTick
     * values while blinking is on.
     */
    Image eyeOpen;
    Image eyeClosed;
    Image crosshairImage;
    /**
     * Digit images 0 to 9, one file per index. panelDigits drive the shop money counter;
     * levelDigits drive the wave banner and the four-digit game over score.
     */
    Image[] panelDigits;
    Image[] levelDigits;
    Image cursorActive;
    Image cursorActiveAlt;
    /**
     * One-pixel scratch buffer that Image.getRGB fills during the entry point search. resetGame
     * allocates it before the search runs.
     */
    int[] pixelBuffer;
    /**
     * Placed weapons, appended in purchase order up to projectileCount and never compacted. type
     * equals selectedWeapon at purchase: 0 machine gun, 1 mortar, 2 launcher, 3 RPG, 4 cannon, 5
     * fighter jets. An entry is hidden by its removed flag rather than deleted, so indices stay
     * stable.
     */
    Bomb[] projectiles;

    /**
     * Map offset subtracted from map coordinates to get screen positions. Cursor moves change it
     * only inside middle bands, so scrollX stays between -10 and 170 and scrollY between -10 and
     * 90.
     */
    int scrollX;
    int scrollY;
    /**
     * Shop item 0 to 5, laid out in two columns: 0 to 2 on the left and 3 to 5 on the right. That
     * layout is why the up and down keys change it by 1 and the left and right keys change it by
     * 3.
     */
    int selectedWeapon;
    /**
     * Values are -1 idle, 0 up, 1 down, 2 right and 3 left. keyPressed sets it, keyReleased clears
     * it, and update moves the cursor one 10-pixel step per call while it holds.
     */
    int moveDirection; // cursor movement direction
    /**
     * Number of used entries in projectiles. It only grows during a game; removed entries still
     * count.
     */
    int projectileCount;
    /**
     * Cursor position in map pixels, always a multiple of 10 from 0 to 380 on each axis. A placed
     * weapon takes exactly this position, which is how keyPressed spots an occupied spot.
     */
    int cursorX;
    int cursorY;
    int money;
    /**
     * View phase: 0 plain background, 1 route map, 2 wipe from the map back to the background, 3
     * scan view that wipes the map in. update and keyPressed move between them.
     */
    int phase;
    /**
     * Number of red entry points found. The units array holds this many groups of 3 + wave units,
     * one group per usable entry point.
     */
    int spawnPointCount;
    /**
     * gameOver is set after wave 7 or by the # path on a cleared level. invading runs from the 0
     * key in the shop until the level clears. shopOpen and placing are the two steps of a
     * purchase, and keyPressed never leaves both true.
     */
    boolean gameOver;
    boolean invading;
    boolean shopOpen;
    boolean placing;
    /**
     * Completed waves, 0 to 7. Each wave adds one unit per group, and reaching 7 ends the game
     * with the win text.
     */
    int wave;
    /**
     * Counts up to 30 while not invading. paint shows the wave banner until it reaches 30.
     */
    int idleTicks;
    /**
     * Index into spawnXs for the group now spawning. At 16, no entry points remain and spawnUnit
     * does nothing.
     */
    int nextSpawnSlot;
    /**
     * Ticks since the last spawn. A unit spawns each time it reaches 40.
     */
    int spawnTick;
    /**
     * Next units slot to fill. It also bounds the combat scans, since slots at or beyond it were
     * never created this wave.
     */
    int spawnIndex;
    /**
     * Vehicles of the current wave, indexed by spawn order. Slots stay null until spawned, and
     * stay null if the entry points ran out.
     */
    Vehicle[] units;
    boolean levelClear;
    /**
     * Drawn as the red bar over the target: its width is 40 - damage / 2, so damage 30 leaves 25
     * pixels and 80 leaves none. In this class only resetGame writes it.
     */
    int damage;
    /**
     * While blinking is on, blinkTick counts 0 to 9 and its parity picks the eye image.
     */
    boolean blinking;
    int blinkTick;
    /**
     * Ticks spent in the scan view. At 175 the shop opens, and its value mod 50 steps the scan
     * lights.
     */
    int scanTimer;
    Random random;
    /**
     * Money plus 800 per wave, computed when FIRE is pressed on the game over screen.
     */
    int finalScore;
    boolean paused;
    /**
     * Set when the player leaves for the menu mid-game and cleared on game over. This class only
     * writes it.
     */
    boolean canContinue;
    /**
     * bombersWarning starts when a jet strike is placed; warningTicks counts to 30, and paint
     * flashes the text inside that span.
     */
    boolean bombersWarning;
    int warningTicks;
    /**
     * Pixel distance a wipe has advanced, grown by 10 per tick in phases 2 and 3 and reset to 0
     * whenever a phase begins.
     */
    int wipeOffset;

    /**
     * Allocates the fixed arrays: 16 entry point slots, 10 digit images per set and room for 256
     * weapon entries. Images, units and the spawn search wait for loadImages and resetGame.
     */
    public GameCanvas2(RapidAction midlet) {
        this.spawnXs = new int[16];
        this.spawnYs = new int[16];
        this.panelDigits = new Image[10];
        this.levelDigits = new Image[10];
        this.projectiles = new Bomb[256];
        this.midlet = midlet;
        this.random = new Random();
    }

    /**
     * Loads every image the play screen draws except background and routeMap. All loads share one
     * try block whose catch is empty, so a failed load silently stops the remaining loads and
     * leaves those fields null.
     */
    final void loadImages() {
        try {
            this.cursorIdle = Image.createImage("/bnt.png");
            this.cursorActive = Image.createImage("/bnt0.png");
            this.cursorActiveAlt = Image.createImage("/bnt1.png");
            this.borderImage = Image.createImage("/panel/brdr.png");
            this.moneyBackground = Image.createImage("/panel/moneybg.png");
            this.panelImage = Image.createImage("/panel/panel1.png");
            this.moneyIcon = Image.createImage("/panel/mo.png");
            this.selectionHighlight = Image.createImage("/panel/select.png");
            this.starImage = Image.createImage("/panel/star.png");
            this.infoImage = Image.createImage("/panel/info.png");
            this.canonImage0 = Image.createImage("/weapons/canon0.png");
            this.canonImage1 = Image.createImage("/weapons/canon1.png");
            this.canonImage2 = Image.createImage("/weapons/canon2.png");
            this.canonImage3 = Image.createImage("/weapons/canon3.png");
            this.gunImage0 = Image.createImage("/weapons/gun0.png");
            this.gunImage1 = Image.createImage("/weapons/gun1.png");
            this.gunImage2 = Image.createImage("/weapons/gun2.png");
            this.gunImage3 = Image.createImage("/weapons/gun3.png");
            this.launcherImage0 = Image.createImage("/weapons/launcher0.png");
            this.launcherImage1 = Image.createImage("/weapons/launcher1.png");
            this.launcherImage2 = Image.createImage("/weapons/launcher2.png");
            this.launcherImage3 = Image.createImage("/weapons/launcher3.png");
            this.mortarImage0 = Image.createImage("/weapons/mortar0.png");
            this.mortarImage1 = Image.createImage("/weapons/mortar1.png");
            this.mortarImage2 = Image.createImage("/weapons/mortar2.png");
            this.mortarImage3 = Image.createImage("/weapons/mortar3.png");
            this.rpgImage0 = Image.createImage("/weapons/rpg0.png");
            this.rpgImage1 = Image.createImage("/weapons/rpg1.png");
            this.rpgImage2 = Image.createImage("/weapons/rpg2.png");
            this.rpgImage3 = Image.createImage("/weapons/rpg3.png");
            this.planeImage = Image.createImage("/weapons/plane1.png");
            this.muzzleFlash1 = Image.createImage("/shoot1.png");
            this.muzzleFlash2 = Image.createImage("/shoot2.png");
            this.muzzleFlash3 = Image.createImage("/shoot3.png");
            this.muzzleFlash4 = Image.createImage("/shoot4.png");
            this.muzzleFlashAlt1 = Image.createImage("/shoot1a.png");
            this.muzzleFlashAlt2 = Image.createImage("/shoot2a.png");
            this.muzzleFlashAlt3 = Image.createImage("/shoot3a.png");
            this.muzzleFlashAlt4 = Image.createImage("/shoot4a.png");
            this.canonAltImage0 = Image.createImage("/weapons/canon0a.png");
            this.canonAltImage1 = Image.createImage("/weapons/canon1a.png");
            this.canonAltImage2 = Image.createImage("/weapons/canon2a.png");
            this.canonAltImage3 = Image.createImage("/weapons/canon3a.png");
            this.gunAltImage0 = Image.createImage("/weapons/gun0a.png");
            this.gunAltImage1 = Image.createImage("/weapons/gun1a.png");
            this.gunAltImage2 = Image.createImage("/weapons/gun2a.png");
            this.gunAltImage3 = Image.createImage("/weapons/gun3a.png");
            this.launcherAltImage0 = Image.createImage("/weapons/launcher0a.png");
            this.launcherAltImage1 = Image.createImage("/weapons/launcher1a.png");
            this.launcherAltImage2 = Image.createImage("/weapons/launcher2a.png");
            this.launcherAltImage3 = Image.createImage("/weapons/launcher3a.png");
            this.mortarAltImage0 = Image.createImage("/weapons/mortar0a.png");
            this.mortarAltImage1 = Image.createImage("/weapons/mortar1a.png");
            this.mortarAltImage2 = Image.createImage("/weapons/mortar2a.png");
            this.mortarAltImage3 = Image.createImage("/weapons/mortar3a.png");
            this.rpgAltImage0 = Image.createImage("/weapons/rpg0a.png");
            this.rpgAltImage1 = Image.createImage("/weapons/rpg1a.png");
            this.rpgAltImage2 = Image.createImage("/weapons/rpg2a.png");
            this.rpgAltImage3 = Image.createImage("/weapons/rpg3a.png");
            this.crosshairImage = Image.createImage("/point.png");
            this.eyeOpen = Image.createImage("/eye0.png");
            this.eyeClosed = Image.createImage("/eye1.png");
            this.levelBackground = Image.createImage("/level/bg.png");
            this.levelUpImage = Image.createImage("/levelUp.png");

            // panelDigits and levelDigits have the same length, so one loop fills both by index.
            for (int i = 0; i < this.panelDigits.length; ++i) {
                this.panelDigits[i] = Image.createImage("/panel/" + i + ".png");
                this.levelDigits[i] = Image.createImage("/level/" + i + ".png");
            }

            // Vehicle and fire frames are numbered from 1 in their files, hence the i + 1 in the
            // paths.
            for (int i = 0; i < 12; ++i) {
                this.jeepFrames[i] = Image.createImage("/jeep/" + (i + 1) + ".png");
                this.tankerFrames[i] = Image.createImage("/tanker/" + (i + 1) + ".png");
                this.truckFrames[i] = Image.createImage("/truck/" + (i + 1) + ".png");
            }

            for (int i = 0; i < 7; ++i) {
                this.smallFireFrames[i] = Image.createImage("/smallFire/" + (i + 1) + ".png");
                this.fireFrames[i] = Image.createImage("/fire/" + (i + 1) + ".png");
            }
        } catch (Exception e) {
        }

    }

    /**
     * Drops the images loadImages set, and is called just before the menu canvas loads its own.
     * The eye images, levelBackground, levelUpImage, cursorActive, cursorActiveAlt and levelDigits
     * stay. paint draws several of the dropped images, such as cursorIdle and borderImage, so
     * loadImages must run again before this canvas paints.
     */
    private void releaseImages() {
        this.cursorIdle = null;
        this.borderImage = null;
        this.moneyBackground = null;
        this.panelImage = null;
        this.moneyIcon = null;
        this.selectionHighlight = null;
        this.starImage = null;
        this.infoImage = null;

        // Resetting blinkTick here means a blink cut short by leaving the screen restarts its
        // 10-tick count when play resumes, because blinking itself stays on.
        this.blinkTick = 0;

        this.canonImage0 = null;
        this.canonImage1 = null;
        this.canonImage2 = null;
        this.canonImage3 = null;
        this.gunImage0 = null;
        this.gunImage1 = null;
        this.gunImage2 = null;
        this.gunImage3 = null;
        this.launcherImage0 = null;
        this.launcherImage1 = null;
        this.launcherImage2 = null;
        this.launcherImage3 = null;
        this.mortarImage0 = null;
        this.mortarImage1 = null;
        this.mortarImage2 = null;
        this.mortarImage3 = null;
        this.rpgImage0 = null;
        this.rpgImage1 = null;
        this.rpgImage2 = null;
        this.rpgImage3 = null;
        this.planeImage = null;
        this.muzzleFlash1 = null;
        this.muzzleFlash2 = null;
        this.muzzleFlash3 = null;
        this.muzzleFlash4 = null;
        this.muzzleFlashAlt1 = null;
        this.muzzleFlashAlt2 = null;
        this.muzzleFlashAlt3 = null;
        this.muzzleFlashAlt4 = null;
        this.canonAltImage0 = null;
        this.canonAltImage1 = null;
        this.canonAltImage2 = null;
        this.canonAltImage3 = null;
        this.gunAltImage0 = null;
        this.gunAltImage1 = null;
        this.gunAltImage2 = null;
        this.gunAltImage3 = null;
        this.launcherAltImage0 = null;
        this.launcherAltImage1 = null;
        this.launcherAltImage2 = null;
        this.launcherAltImage3 = null;
        this.mortarAltImage0 = null;
        this.mortarAltImage1 = null;
        this.mortarAltImage2 = null;
        this.mortarAltImage3 = null;
        this.rpgAltImage0 = null;
        this.rpgAltImage1 = null;
        this.rpgAltImage2 = null;
        this.rpgAltImage3 = null;
        this.crosshairImage = null;

        int i;
        for (i = 0; i < this.panelDigits.length; ++i) {
            this.panelDigits[i] = null;
        }

        for (i = 0; i < 12; ++i) {
            this.jeepFrames[i] = null;
            this.tankerFrames[i] = null;
            this.truckFrames[i] = null;
        }

        for (i = 0; i < 7; ++i) {
            this.smallFireFrames[i] = null;
            this.fireFrames[i] = null;
        }

    }

    /**
     * Starts a new game with 1200 money, which is exactly enough for one fighter jet strike.
     * routeMap must already be set, because the spawn search reads it.
     */
    public final void resetGame() {
        // The cursor starts at the map origin with scroll -10 on both axes, so the cursor image
        // appears at screen (10, 10).
        this.moveDirection = -1;
        this.paused = false;
        this.finalScore = 0;
        this.bombersWarning = false;
        this.idleTicks = 0;
        this.invading = false;
        this.warningTicks = 0;
        this.shopOpen = false;
        this.levelClear = false;
        this.placing = false;
        this.gameOver = false;
        this.spawnIndex = 0;
        this.wave = 0;
        this.spawnTick = 0;
        this.money = 1200;
        this.blinking = false;
        this.nextSpawnSlot = 0;
        this.damage = 0;
        this.selectedWeapon = 0;
        this.scrollX = -10;
        this.phase = 0;
        this.wipeOffset = 0;
        this.scrollY = -10;
        this.cursorX = 0;
        this.spawnPointCount = 0;
        this.cursorY = 0;
        // A single int is enough: every getRGB call in the search reads a 1 by 1 region into index
        // 0.
        this.pixelBuffer = new int[1];
        // computeSpawnPoints reads routeMap through pixelBuffer. Both must exist before
        // this call, and spawnPointCount must already be 0 because the search only adds to it.
        this.computeSpawnPoints();
        // Sized for wave 0: for example, 4 entry points give 4 * 3 = 12 unit slots. It must follow
        // the search, because spawnPointCount is only known afterwards.
        this.units = new Vehicle[this.spawnPointCount * (3 + this.wave)];
        this.projectileCount = 0;
        this.scanTimer = 0;
    }

    // Searches the level map near each of 16 border positions for a pure red pixel that marks an entry point.
    private void computeSpawnPoints() {
        // These locals shadow the cursor fields of the same name, so the search never moves the
        // player's cursor.
        int cursorX = 0;
        int cursorY = 0;

        // Each i has its own start and path. Slots 0 to 2 lie on the top edge, 4 to 6 on the left
        // edge, 8 to 10 on the right edge and 11 to 13 on the bottom edge; 3, 7, 14 and 15 are
        // corners. Coordinates run between 5 and 395. Every path ends either on a red pixel or
        // with both coordinates set to -1.
        for (int i = 0; i < 16; ++i) {
            boolean located = false;

            switch (i) {
                // Top edge around x 200 at y 5: reads x 200 down to 160, then jumps to 201 and
                // reads up to 241, where the else branch gives up. A red pixel at x 163 would be
                // found on the 38th read.
                case 0:
                    cursorX = 200;
                    cursorY = 5;

                    while (!located) {
                        this.routeMap.getRGB(this.pixelBuffer, 0, 1, cursorX, cursorY, 1, 1);
                        // -65536 is 0xFFFF0000, an opaque pure red ARGB value. Any other colour,
                        // including a partly transparent red, does not match.
                        if (this.pixelBuffer[0] == -65536) {
                            this.spawnXs[i] = cursorX;
                            this.spawnYs[i] = cursorY;
                            ++this.spawnPointCount;
                            located = true;
                        } else if (cursorX > 160 && cursorX <= 200) {
                            --cursorX;
                        } else if (cursorX == 160) {
                            cursorX = 201;
                        } else if (cursorX > 200 && cursorX <= 240) {
                            ++cursorX;
                        } else {
                            // Outside the scan window on both sides: the slot is marked unusable
                            // with -1 so spawnUnit skips it, and spawnPointCount is not
                            // incremented.
                            cursorX = cursorY = -1;
                            this.spawnXs[i] = -1;
                            this.spawnYs[i] = -1;
                            located = true;
                        }
                    }
                    break;
                // Top edge around x 120: reads x 120 down to 80, then 121 up to 161.
                case 1:
                    cursorX = 120;
                    cursorY = 5;

                    while (!located) {
                        this.routeMap.getRGB(this.pixelBuffer, 0, 1, cursorX, cursorY, 1, 1);
                        if (this.pixelBuffer[0] == -65536) {
                            this.spawnXs[i] = cursorX;
                            this.spawnYs[i] = cursorY;
                            ++this.spawnPointCount;
                            located = true;
                        } else if (cursorX > 80 && cursorX <= 120) {
                            --cursorX;
                        } else if (cursorX == 80) {
                            cursorX = 121;
                        } else if (cursorX > 120 && cursorX <= 160) {
                            ++cursorX;
                        } else {
                            cursorX = cursorY = -1;
                            this.spawnXs[i] = -1;
                            this.spawnYs[i] = -1;
                            located = true;
                        }
                    }
                    break;
                // Top edge around x 280: reads x 280 down to 240, then 281 up to 321.
                case 2:
                    cursorX = 280;
                    cursorY = 5;

                    while (!located) {
                        this.routeMap.getRGB(this.pixelBuffer, 0, 1, cursorX, cursorY, 1, 1);
                        if (this.pixelBuffer[0] == -65536) {
                            this.spawnXs[i] = cursorX;
                            this.spawnYs[i] = cursorY;
                            ++this.spawnPointCount;
                            located = true;
                        } else if (cursorX > 240 && cursorX <= 280) {
                            --cursorX;
                        } else if (cursorX == 240) {
                            cursorX = 281;
                        } else if (cursorX > 280 && cursorX <= 320) {
                            ++cursorX;
                        } else {
                            cursorX = cursorY = -1;
                            this.spawnXs[i] = -1;
                            this.spawnYs[i] = -1;
                            located = true;
                        }
                    }
                    break;
                // Top-left corner: walks right along y 5 from x 5 to 80, then restarts at (5, 31)
                // and walks down the left edge to y 81. Left edge rows 6 to 30 are never read by
                // this search.
                case 3:
                    cursorX = 5;
                    cursorY = 5;

                    while (!located) {
                        this.routeMap.getRGB(this.pixelBuffer, 0, 1, cursorX, cursorY, 1, 1);
                        if (this.pixelBuffer[0] == -65536) {
                            this.spawnXs[i] = cursorX;
                            this.spawnYs[i] = cursorY;
                            ++this.spawnPointCount;
                            located = true;
                        } else if (cursorX >= 5 && cursorX < 80 && cursorY == 5) {
                            ++cursorX;
                        } else if (cursorX == 80) {
                            cursorX = 5;
                            cursorY = 31;
                        } else if (cursorY > 5 && cursorY <= 80) {
                            ++cursorY;
                        } else {
                            cursorX = cursorY = -1;
                            this.spawnXs[i] = -1;
                            this.spawnYs[i] = -1;
                            located = true;
                        }
                    }
                    break;
                // Left edge around y 200 at x 5: reads y 200 down to 160, then 201 up to 241.
                case 4:
                    cursorX = 5;
                    cursorY = 200;

                    while (!located) {
                        this.routeMap.getRGB(this.pixelBuffer, 0, 1, cursorX, cursorY, 1, 1);
                        if (this.pixelBuffer[0] == -65536) {
                            this.spawnXs[i] = cursorX;
                            this.spawnYs[i] = cursorY;
                            ++this.spawnPointCount;
                            located = true;
                        } else if (cursorY > 160 && cursorY <= 200) {
                            --cursorY;
                        } else if (cursorY == 160) {
                            cursorY = 201;
                        } else if (cursorY > 200 && cursorY <= 240) {
                            ++cursorY;
                        } else {
                            cursorX = cursorY = -1;
                            this.spawnXs[i] = -1;
                            this.spawnYs[i] = -1;
                            located = true;
                        }
                    }
                    break;
                // Left edge around y 280: reads y 280 down to 240, then 281 up to 321.
                case 5:
                    cursorX = 5;
                    cursorY = 280;

                    while (!located) {
                        this.routeMap.getRGB(this.pixelBuffer, 0, 1, cursorX, cursorY, 1, 1);
                        if (this.pixelBuffer[0] == -65536) {
                            this.spawnXs[i] = cursorX;
                            this.spawnYs[i] = cursorY;
                            ++this.spawnPointCount;
                            located = true;
                        } else if (cursorY > 240 && cursorY <= 280) {
                            --cursorY;
                        } else if (cursorY == 240) {
                            cursorY = 281;
                        } else if (cursorY > 280 && cursorY <= 320) {
                            ++cursorY;
                        } else {
                            cursorX = cursorY = -1;
                            this.spawnXs[i] = -1;
                            this.spawnYs[i] = -1;
                            located = true;
                        }
                    }
                    break;
                // Left edge around y 120: reads y 120 down to 80, then 121 up to 161.
                case 6:
                    cursorX = 5;
                    cursorY = 120;

                    while (!located) {
                        this.routeMap.getRGB(this.pixelBuffer, 0, 1, cursorX, cursorY, 1, 1);
                        if (this.pixelBuffer[0] == -65536) {
                            this.spawnXs[i] = cursorX;
                            this.spawnYs[i] = cursorY;
                            ++this.spawnPointCount;
                            located = true;
                        } else if (cursorY > 80 && cursorY <= 120) {
                            --cursorY;
                        } else if (cursorY == 80) {
                            cursorY = 121;
                        } else if (cursorY > 120 && cursorY <= 160) {
                            ++cursorY;
                        } else {
                            cursorX = cursorY = -1;
                            this.spawnXs[i] = -1;
                            this.spawnYs[i] = -1;
                            located = true;
                        }
                    }
                    break;
                // Top-right corner: walks left along y 5 from x 395 to 320, then restarts at (395,
                // 31) and walks down the right edge to y 81.
                case 7:
                    cursorX = 395;
                    cursorY = 5;

                    while (!located) {
                        this.routeMap.getRGB(this.pixelBuffer, 0, 1, cursorX, cursorY, 1, 1);
                        if (this.pixelBuffer[0] == -65536) {
                            this.spawnXs[i] = cursorX;
                            this.spawnYs[i] = cursorY;
                            ++this.spawnPointCount;
                            located = true;
                        } else if (cursorX > 320 && cursorX <= 395 && cursorY == 5) {
                            --cursorX;
                        } else if (cursorX == 320) {
                            cursorX = 395;
                            cursorY = 31;
                        } else if (cursorY > 5 && cursorY <= 80) {
                            ++cursorY;
                        } else {
                            cursorX = cursorY = -1;
                            this.spawnXs[i] = -1;
                            this.spawnYs[i] = -1;
                            located = true;
                        }
                    }
                    break;
                // Right edge around y 120 at x 395: reads y 120 down to 80, then 121 up to 161.
                case 8:
                    cursorX = 395;
                    cursorY = 120;

                    while (!located) {
                        this.routeMap.getRGB(this.pixelBuffer, 0, 1, cursorX, cursorY, 1, 1);
                        if (this.pixelBuffer[0] == -65536) {
                            this.spawnXs[i] = cursorX;
                            this.spawnYs[i] = cursorY;
                            ++this.spawnPointCount;
                            located = true;
                        } else if (cursorY > 80 && cursorY <= 120) {
                            --cursorY;
                        } else if (cursorY == 80) {
                            cursorY = 121;
                        } else if (cursorY > 120 && cursorY <= 160) {
                            ++cursorY;
                        } else {
                            cursorX = cursorY = -1;
                            this.spawnXs[i] = -1;
                            this.spawnYs[i] = -1;
                            located = true;
                        }
                    }
                    break;
                // Right edge around y 280: reads y 280 down to 240, then 281 up to 321.
                case 9:
                    cursorX = 395;
                    cursorY = 280;

                    while (!located) {
                        this.routeMap.getRGB(this.pixelBuffer, 0, 1, cursorX, cursorY, 1, 1);
                        if (this.pixelBuffer[0] == -65536) {
                            this.spawnXs[i] = cursorX;
                            this.spawnYs[i] = cursorY;
                            ++this.spawnPointCount;
                            located = true;
                        } else if (cursorY > 240 && cursorY <= 280) {
                            --cursorY;
                        } else if (cursorY == 240) {
                            cursorY = 281;
                        } else if (cursorY > 280 && cursorY <= 320) {
                            ++cursorY;
                        } else {
                            cursorX = cursorY = -1;
                            this.spawnXs[i] = -1;
                            this.spawnYs[i] = -1;
                            located = true;
                        }
                    }
                    break;
                // Right edge around y 200: reads y 200 down to 160, then 201 up to 241.
                case 10:
                    cursorX = 395;
                    cursorY = 200;

                    while (!located) {
                        this.routeMap.getRGB(this.pixelBuffer, 0, 1, cursorX, cursorY, 1, 1);
                        if (this.pixelBuffer[0] == -65536) {
                            this.spawnXs[i] = cursorX;
                            this.spawnYs[i] = cursorY;
                            ++this.spawnPointCount;
                            located = true;
                        } else if (cursorY > 160 && cursorY <= 200) {
                            --cursorY;
                        } else if (cursorY == 160) {
                            cursorY = 201;
                        } else if (cursorY > 200 && cursorY <= 240) {
                            ++cursorY;
                        } else {
                            cursorX = cursorY = -1;
                            this.spawnXs[i] = -1;
                            this.spawnYs[i] = -1;
                            located = true;
                        }
                    }
                    break;
                // Bottom edge around x 280 at y 395: reads x 280 down to 240, then 281 up to 321.
                case 11:
                    cursorX = 280;
                    cursorY = 395;

                    while (!located) {
                        this.routeMap.getRGB(this.pixelBuffer, 0, 1, cursorX, cursorY, 1, 1);
                        if (this.pixelBuffer[0] == -65536) {
                            this.spawnXs[i] = cursorX;
                            this.spawnYs[i] = cursorY;
                            ++this.spawnPointCount;
                            located = true;
                        } else if (cursorX > 240 && cursorX <= 280) {
                            --cursorX;
                        } else if (cursorX == 240) {
                            cursorX = 281;
                        } else if (cursorX > 280 && cursorX <= 320) {
                            ++cursorX;
                        } else {
                            cursorX = cursorY = -1;
                            this.spawnXs[i] = -1;
                            this.spawnYs[i] = -1;
                            located = true;
                        }
                    }
                    break;
                // Bottom edge around x 200: reads x 200 down to 160, then 201 up to 241.
                case 12:
                    cursorX = 200;
                    cursorY = 395;

                    while (!located) {
                        this.routeMap.getRGB(this.pixelBuffer, 0, 1, cursorX, cursorY, 1, 1);
                        if (this.pixelBuffer[0] == -65536) {
                            this.spawnXs[i] = cursorX;
                            this.spawnYs[i] = cursorY;
                            ++this.spawnPointCount;
                            located = true;
                        } else if (cursorX > 160 && cursorX <= 200) {
                            --cursorX;
                        } else if (cursorX == 160) {
                            cursorX = 201;
                        } else if (cursorX > 200 && cursorX <= 240) {
                            ++cursorX;
                        } else {
                            cursorX = cursorY = -1;
                            this.spawnXs[i] = -1;
                            this.spawnYs[i] = -1;
                            located = true;
                        }
                    }
                    break;
                // Bottom edge around x 120: reads x 120 down to 80, then 121 up to 161.
                case 13:
                    cursorX = 120;
                    cursorY = 395;

                    while (!located) {
                        this.routeMap.getRGB(this.pixelBuffer, 0, 1, cursorX, cursorY, 1, 1);
                        if (this.pixelBuffer[0] == -65536) {
                            this.spawnXs[i] = cursorX;
                            this.spawnYs[i] = cursorY;
                            ++this.spawnPointCount;
                            located = true;
                        } else if (cursorX > 80 && cursorX <= 120) {
                            --cursorX;
                        } else if (cursorX == 80) {
                            cursorX = 121;
                        } else if (cursorX > 120 && cursorX <= 160) {
                            ++cursorX;
                        } else {
                            cursorX = cursorY = -1;
                            this.spawnXs[i] = -1;
                            this.spawnYs[i] = -1;
                            located = true;
                        }
                    }
                    break;
                // Bottom-left corner: walks up the left edge from y 395 to 320 at x 5, then
                // restarts at (31, 395) and walks right along the bottom to x 81.
                case 14:
                    cursorX = 5;
                    cursorY = 395;

                    while (!located) {
                        this.routeMap.getRGB(this.pixelBuffer, 0, 1, cursorX, cursorY, 1, 1);
                        if (this.pixelBuffer[0] == -65536) {
                            this.spawnXs[i] = cursorX;
                            this.spawnYs[i] = cursorY;
                            ++this.spawnPointCount;
                            located = true;
                        } else if (cursorY > 320 && cursorY <= 395 && cursorX == 5) {
                            --cursorY;
                        } else if (cursorY == 320) {
                            cursorY = 395;
                            cursorX = 31;
                        } else if (cursorX > 5 && cursorX <= 80) {
                            ++cursorX;
                        } else {
                            cursorX = cursorY = -1;
                            this.spawnXs[i] = -1;
                            this.spawnYs[i] = -1;
                            located = true;
                        }
                    }
                    break;
                // Bottom-right corner: walks left along y 395 from x 395 to 320, then restarts at
                // (395, 369) and walks up the right edge to y 319.
                case 15:
                    cursorX = 395;
                    cursorY = 395;

                    while (!located) {
                        this.routeMap.getRGB(this.pixelBuffer, 0, 1, cursorX, cursorY, 1, 1);
                        if (this.pixelBuffer[0] == -65536) {
                            this.spawnXs[i] = cursorX;
                            this.spawnYs[i] = cursorY;
                            ++this.spawnPointCount;
                            located = true;
                        } else if (cursorX > 320 && cursorX <= 395 && cursorY == 395) {
                            --cursorX;
                        } else if (cursorX == 320) {
                            cursorX = 395;
                            cursorY = 369;
                        } else if (cursorY >= 320 && cursorY < 395) {
                            --cursorY;
                        } else {
                            cursorX = cursorY = -1;
                            this.spawnXs[i] = -1;
                            this.spawnYs[i] = -1;
                            located = true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
        // Only one screen is drawn per call, chosen in the order paused, gameOver, levelClear,
        // then play. The paused branch paints just the grey bar and PAUSE, nothing else.
        if (this.paused) {
            g.setColor(158, 158, 158);
            g.fillRect(5, 150, 230, 20);
            this.midlet.textRenderer.setStyle(2);
            this.midlet.textRenderer.drawText(g, "PAUSE", this.midlet.centerX, 156, 1 | 0x10, 1);
        } else if (this.gameOver) {
            this.midlet.textRenderer.setStyle(1);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
            // wave 7 selects the win text. A game over at any other wave, including one chosen
            // with the # path on a cleared level, shows the loss text.
            if (this.wave == 7) {
                this.midlet.textRenderer.drawText(g, "Well Done!", this.midlet.centerX, 90, 1 | 0x10, 2);
                this.midlet.textRenderer.drawText(g, "Invasion Averted!", this.midlet.centerX, 104, 1 | 0x10, 2);
            } else {
                this.midlet.textRenderer.drawText(g, "Game Over!", this.midlet.centerX, 80, 1 | 0x10, 2);
                this.midlet.textRenderer.drawText(g, "Target Seized", this.midlet.centerX, 94, 1 | 0x10, 2);
                this.midlet.textRenderer.drawText(g, "by enemy!", this.midlet.centerX, 108, 1 | 0x10, 2);
            }

            this.midlet.textRenderer.drawText(g, "Score:", this.midlet.centerX, 150, 1 | 0x10, 2);
            // The score row shows money, not finalScore, as four digit images with leading zeros:
            // 57 becomes 0, 0, 5, 7. Money of 10000 or more, or below 0, shows 9999.
            if (this.money >= 0 && this.money < 10) {
                g.drawImage(this.levelDigits[0], 52, 170, 0x14);
                g.drawImage(this.levelDigits[0], 86, 170, 0x14);
                g.drawImage(this.levelDigits[0], 120, 170, 0x14);
                g.drawImage(this.levelDigits[this.money], 154, 170, 0x14);
            } else if (this.money >= 10 && this.money < 100) {
                String scoreStr = "" + this.money;
                g.drawImage(this.levelDigits[0], 52, 170, 0x14);
                g.drawImage(this.levelDigits[0], 86, 170, 0x14);
                g.drawImage(this.levelDigits[Integer.parseInt(scoreStr.substring(0, 1))], 120, 170, 0x14);
                g.drawImage(this.levelDigits[Integer.parseInt(scoreStr.substring(1))], 154, 170, 0x14);
            } else if (this.money >= 100 && this.money < 1000) {
                String scoreStr = "" + this.money;
                g.drawImage(this.levelDigits[0], 52, 170, 0x14);
                g.drawImage(this.levelDigits[Integer.parseInt(scoreStr.substring(0, 1))], 86, 170, 0x14);
                g.drawImage(this.levelDigits[Integer.parseInt(scoreStr.substring(1, 2))], 120, 170, 0x14);
                g.drawImage(this.levelDigits[Integer.parseInt(scoreStr.substring(2))], 154, 170, 0x14);
            } else if (this.money >= 1000 && this.money < 10000) {
                String scoreStr = "" + this.money;
                g.drawImage(this.levelDigits[Integer.parseInt(scoreStr.substring(0, 1))], 52, 170, 0x14);
                g.drawImage(this.levelDigits[Integer.parseInt(scoreStr.substring(1, 2))], 86, 170, 0x14);
                g.drawImage(this.levelDigits[Integer.parseInt(scoreStr.substring(2, 3))], 120, 170, 0x14);
                g.drawImage(this.levelDigits[Integer.parseInt(scoreStr.substring(3))], 154, 170, 0x14);
            } else {
                g.drawImage(this.levelDigits[9], 52, 170, 0x14);
                g.drawImage(this.levelDigits[9], 86, 170, 0x14);
                g.drawImage(this.levelDigits[9], 120, 170, 0x14);
                g.drawImage(this.levelDigits[9], 154, 170, 0x14);
            }
        } else if (this.levelClear) {
            // The bottom bar labels Continue on the left and Submit Score on the right. keyPressed
            // maps FIRE and * (or -6) to continuing, and # (or -7) to the game over screen.
            this.midlet.textRenderer.setStyle(2);
            g.drawImage(this.levelUpImage, this.midlet.centerX, 100, 1 | 0x10);
            g.setColor(0, 0, 0);
            g.fillRect(0, 300, this.midlet.screenWidth, 14);
            this.midlet.textRenderer.drawText(g, "Submit Score", 190, 303, 1 | 0x10, 1);
            this.midlet.textRenderer.drawText(g, "Continue", 36, 303, 1 | 0x10, 1);
            g.drawImage(this.borderImage, 0, 0, 0x14);
        } else {
            this.midlet.textRenderer.setStyle(2);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
            // Phase 2 clips the map to a strip shrinking from the bottom as wipeOffset rises.
            // Phase 3 clips the plain background to start lower each tick. Either way it is a wipe
            // between the two images.
            switch (this.phase) {
                case 0:
                    g.drawImage(this.background, 0 - this.scrollX, 0 - this.scrollY, 0x14);
                    break;
                case 1:
                    g.drawImage(this.routeMap, 0 - this.scrollX, 0 - this.scrollY, 0x14);
                    break;
                case 2:
                    g.drawImage(this.background, 0 - this.scrollX, 0 - this.scrollY, 0x14);
                    g.setClip(0, 0, this.midlet.screenWidth, this.midlet.screenHeight - this.wipeOffset);
                    g.drawImage(this.routeMap, 0 - this.scrollX, 0 - this.scrollY, 0x14);
                    g.setClip(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
                    break;
                case 3:
                    g.drawImage(this.routeMap, 0 - this.scrollX, 0 - this.scrollY, 0x14);
                    g.setClip(0, this.wipeOffset, this.midlet.screenWidth, this.midlet.screenHeight);
                    g.drawImage(this.background, 0 - this.scrollX, 0 - this.scrollY, 0x14);
                    g.setClip(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
                    break;
                default:
                    break;
            }

            // First weapon pass, drawn under the units. It draws placed weapons that are neither
            // removed nor exploding. A jet entry (type 5) is drawn only while firing, so a bought
            // strike stays invisible until it fires.
            if (this.projectileCount != 0) {
                for (int i = 0; i < this.projectileCount; ++i) {
                    if (!this.projectiles[i].removed && this.projectiles[i].explosionFrame < 0 && (this.projectiles[i].type != 5 || this.projectiles[i].type == 5 && this.projectiles[i].firing)) {
                        this.drawWeapon(g, this.projectiles[i].x, this.projectiles[i].y, this.projectiles[i].type, this.projectiles[i].direction, this.projectiles[i].firing, this.projectiles[i].fireFrame);
                    }
                }
            }

            int i;
            // Units draw over the weapon bases so vehicles are not hidden by them. Null and
            // inactive slots are skipped.
            for (i = 0; i < this.units.length; ++i) {
                if (this.units[i] != null && this.units[i].active) {
                    this.units[i].draw(g, this.scrollX, this.scrollY);
                }
            }

            // Second weapon pass paints effects over the units. An exploding entry draws its fire
            // frame. A ground weapon in its first three fire frames draws small fire on its target
            // unit at posX / 100 and posY / 100, since unit positions are stored times 100.
            if (this.projectileCount != 0) {
                for (i = 0; i < this.projectileCount; ++i) {
                    if (!this.projectiles[i].removed) {
                        if (this.projectiles[i].explosionFrame >= 0) {
                            this.drawFire(g, this.projectiles[i].x, this.projectiles[i].y, this.projectiles[i].explosionFrame);
                        } else if (this.projectiles[i].firing && this.projectiles[i].fireFrame < 3 && this.projectiles[i].type != 5 && this.projectiles[i].fireFrame < 4) {
                            g.drawImage(this.smallFireFrames[this.projectiles[i].fireFrame / 2], this.units[this.projectiles[i].targetIndex].posX / 100 - this.scrollX, this.units[this.projectiles[i].targetIndex].posY / 100 - this.scrollY, 0x14);
                        }
                    }
                }
            }

            // Destroyed units keep playing their explosion while explosionFrame is below 25. After
            // that, this loop no longer draws the slot.
            for (i = 0; i < this.units.length; ++i) {
                if (this.units[i] != null && this.units[i].explosionFrame < 25 && this.units[i].destroyed) {
                    this.units[i].drawExplosion(g, this.scrollX, this.scrollY);
                }
            }

            // The eye follows blinkTick parity: with blinking on, ticks 0, 2, 4, 6 and 8 show
            // eyeClosed and odd ticks show eyeOpen.
            if (!this.blinking || this.blinkTick % 2 != 0) {
                g.drawImage(this.eyeOpen, 170 - this.scrollX, 170 - this.scrollY, 0x14);
            } else {
                g.drawImage(this.eyeClosed, 170 - this.scrollX, 170 - this.scrollY, 0x14);
            }

            // The bar sits at map (180, 158) and is 40 by 6: a white background, a red fill of 40
            // - damage / 2 pixels, then a black outline drawn last so it stays visible over the
            // fill.
            g.drawImage(this.crosshairImage, 186 - this.scrollX, 163 - this.scrollY, 0x14);
            g.setColor(255, 255, 255);
            g.fillRect(180 - this.scrollX, 158 - this.scrollY, 40, 6);
            g.setColor(255, 0, 0);
            g.fillRect(180 - this.scrollX, 158 - this.scrollY, 40 - this.damage / 2, 6);
            g.setColor(0, 0, 0);
            g.drawRect(180 - this.scrollX, 158 - this.scrollY, 40, 6);
            // While placing, the chosen weapon is previewed at the cursor with the same image and
            // range rings that drawWeapon uses for direction 0, so the reach is visible before the
            // spot is confirmed. Fighter jets show only the rings.
            if (this.placing) {
                switch (this.selectedWeapon) {
                    // Each drawArc here is a full circle. (x - 25, y - 25) with size 60 has its
                    // centre at (x + 5, y + 5) and radius 30, and the next two calls widen it to
                    // 31 and 32, giving a 3-pixel ring.
                    case 0:
                        g.drawImage(this.gunImage0, this.cursorX - this.scrollX + 3, this.cursorY - this.scrollY + 1, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(this.cursorX - 25 - this.scrollX, this.cursorY - 25 - this.scrollY, 60, 60, 0, 360);
                        g.drawArc(this.cursorX - 26 - this.scrollX, this.cursorY - 26 - this.scrollY, 62, 62, 0, 360);
                        g.drawArc(this.cursorX - 27 - this.scrollX, this.cursorY - 27 - this.scrollY, 64, 64, 0, 360);
                        break;
                    case 1:
                        g.drawImage(this.mortarImage0, this.cursorX - this.scrollX + 3, this.cursorY - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(this.cursorX - 27 - this.scrollX, this.cursorY - 27 - this.scrollY, 64, 64, 0, 360);
                        g.drawArc(this.cursorX - 28 - this.scrollX, this.cursorY - 28 - this.scrollY, 66, 66, 0, 360);
                        g.drawArc(this.cursorX - 29 - this.scrollX, this.cursorY - 29 - this.scrollY, 68, 68, 0, 360);
                        break;
                    case 2:
                        g.drawImage(this.launcherImage0, this.cursorX - this.scrollX + 3, this.cursorY - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(this.cursorX - 45 - this.scrollX, this.cursorY - 45 - this.scrollY, 100, 100, 0, 360);
                        g.drawArc(this.cursorX - 46 - this.scrollX, this.cursorY - 46 - this.scrollY, 102, 102, 0, 360);
                        g.drawArc(this.cursorX - 47 - this.scrollX, this.cursorY - 47 - this.scrollY, 104, 104, 0, 360);
                        break;
                    case 3:
                        g.drawImage(this.rpgImage0, this.cursorX - this.scrollX + 1, this.cursorY - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(this.cursorX - 33 - this.scrollX, this.cursorY - 33 - this.scrollY, 76, 76, 0, 360);
                        g.drawArc(this.cursorX - 34 - this.scrollX, this.cursorY - 34 - this.scrollY, 78, 78, 0, 360);
                        g.drawArc(this.cursorX - 35 - this.scrollX, this.cursorY - 35 - this.scrollY, 80, 80, 0, 360);
                        break;
                    case 4:
                        g.drawImage(this.canonImage0, this.cursorX - this.scrollX + 3, this.cursorY - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(this.cursorX - 41 - this.scrollX, this.cursorY - 41 - this.scrollY, 92, 92, 0, 360);
                        g.drawArc(this.cursorX - 42 - this.scrollX, this.cursorY - 42 - this.scrollY, 94, 94, 0, 360);
                        g.drawArc(this.cursorX - 43 - this.scrollX, this.cursorY - 43 - this.scrollY, 96, 96, 0, 360);
                        break;
                    case 5:
                        // The jet rings centre on (cursorX + 4, cursorY + 4) with radius 100 to
                        // 102, far wider than the ground weapons' radius 30 to 52.
                        g.setColor(0, 153, 0);
                        g.drawArc(this.cursorX - 96 - this.scrollX, this.cursorY - 96 - this.scrollY, 200, 200, 0, 360);
                        g.drawArc(this.cursorX - 97 - this.scrollX, this.cursorY - 97 - this.scrollY, 202, 202, 0, 360);
                        g.drawArc(this.cursorX - 98 - this.scrollX, this.cursorY - 98 - this.scrollY, 204, 204, 0, 360);
                        break;
                    default:
                        break;
                }

                // Drawn after the preview so the placement cursor stays on top of the weapon
                // image.
                g.drawImage(this.cursorActive, this.cursorX - this.scrollX, this.cursorY - this.scrollY, 0x14);
            } else {
                g.drawImage(this.cursorIdle, this.cursorX - this.scrollX, this.cursorY - this.scrollY, 0x14);
            }

            // While bombersWarning holds, a black 20-pixel strip covers the top. The text shows
            // only for warningTicks 0-3, 7-9, 13-15, 19-21 and 25-27, so it flashes five times
            // before update clears the flag at 30.
            if (this.bombersWarning) {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, this.midlet.screenWidth, 20);
                if (this.warningTicks < 4 || this.warningTicks > 6 && this.warningTicks < 10 || this.warningTicks > 12 && this.warningTicks < 16 || this.warningTicks > 18 && this.warningTicks < 22 || this.warningTicks > 24 && this.warningTicks < 28) {
                    this.midlet.textRenderer.setStyle(1);
                    this.midlet.textRenderer.drawText(g, "Bombers on the way!", 30, 9, 20, 1);
                }
            }

            this.midlet.textRenderer.setStyle(2);
            if (this.shopOpen) {
                // The start prompt is hidden during an invasion or the scan, because key 0 does
                // nothing in those states.
                if (!this.invading && this.phase != 3) {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 300, this.midlet.screenWidth, 14);
                    this.midlet.textRenderer.drawText(g, "Press 0 to start the invasion", this.midlet.centerX, 303, 1 | 0x10, 1);
                }

                g.drawImage(this.borderImage, 0, 0, 0x14);
                g.drawImage(this.moneyBackground, 162, 0, 0x14);
                g.drawImage(this.moneyIcon, 177, 18, 0x14);
                // Money is shown as five digit images with leading zeros, and each branch decides
                // how many zeros to pad. For example, 1250 becomes 0, 1, 2, 5, 0. Values from
                // 100000 up, and negative values, show 99999.
                if (this.money >= 0 && this.money < 10) {
                    g.drawImage(this.panelDigits[0], 186, 19, 0x14);
                    g.drawImage(this.panelDigits[0], 194, 19, 0x14);
                    g.drawImage(this.panelDigits[0], 202, 19, 0x14);
                    g.drawImage(this.panelDigits[0], 210, 19, 0x14);
                    g.drawImage(this.panelDigits[this.money], 218, 19, 0x14);
                } else if (this.money >= 10 && this.money < 100) {
                    String moneyStr = "" + this.money;
                    g.drawImage(this.panelDigits[0], 186, 19, 0x14);
                    g.drawImage(this.panelDigits[0], 194, 19, 0x14);
                    g.drawImage(this.panelDigits[0], 202, 19, 0x14);
                    g.drawImage(this.panelDigits[Integer.parseInt(moneyStr.substring(0, 1))], 210, 19, 0x14);
                    g.drawImage(this.panelDigits[Integer.parseInt(moneyStr.substring(1))], 218, 19, 0x14);
                } else if (this.money >= 100 && this.money < 1000) {
                    String moneyStr = "" + this.money;
                    g.drawImage(this.panelDigits[0], 186, 19, 0x14);
                    g.drawImage(this.panelDigits[0], 194, 19, 0x14);
                    g.drawImage(this.panelDigits[Integer.parseInt(moneyStr.substring(0, 1))], 202, 19, 0x14);
                    g.drawImage(this.panelDigits[Integer.parseInt(moneyStr.substring(1, 2))], 210, 19, 0x14);
                    g.drawImage(this.panelDigits[Integer.parseInt(moneyStr.substring(2))], 218, 19, 0x14);
                } else if (this.money >= 1000 && this.money < 10000) {
                    String moneyStr = "" + this.money;
                    g.drawImage(this.panelDigits[0], 186, 19, 0x14);
                    g.drawImage(this.panelDigits[Integer.parseInt(moneyStr.substring(0, 1))], 194, 19, 0x14);
                    g.drawImage(this.panelDigits[Integer.parseInt(moneyStr.substring(1, 2))], 202, 19, 0x14);
                    g.drawImage(this.panelDigits[Integer.parseInt(moneyStr.substring(2, 3))], 210, 19, 0x14);
                    g.drawImage(this.panelDigits[Integer.parseInt(moneyStr.substring(3))], 218, 19, 0x14);
                } else if (this.money >= 10000 && this.money < 100000) {
                    String moneyStr = "" + this.money;
                    g.drawImage(this.panelDigits[Integer.parseInt(moneyStr.substring(0, 1))], 186, 19, 0x14);
                    g.drawImage(this.panelDigits[Integer.parseInt(moneyStr.substring(1, 2))], 194, 19, 0x14);
                    g.drawImage(this.panelDigits[Integer.parseInt(moneyStr.substring(2, 3))], 202, 19, 0x14);
                    g.drawImage(this.panelDigits[Integer.parseInt(moneyStr.substring(3, 4))], 210, 19, 0x14);
                    g.drawImage(this.panelDigits[Integer.parseInt(moneyStr.substring(4))], 218, 19, 0x14);
                } else {
                    g.drawImage(this.panelDigits[9], 186, 19, 0x14);
                    g.drawImage(this.panelDigits[9], 194, 19, 0x14);
                    g.drawImage(this.panelDigits[9], 202, 19, 0x14);
                    g.drawImage(this.panelDigits[9], 210, 19, 0x14);
                    g.drawImage(this.panelDigits[9], 218, 19, 0x14);
                }

                g.drawImage(this.panelImage, 162, 41, 0x14);
                g.drawImage(this.infoImage, 40, 43, 0x14);
                // Info panel for the highlighted item. The prices shown match the checks and
                // deductions in keyPressed: 120, 200, 800, 300, 420 and 1200. Stars are one image
                // every 8 pixels starting at x 89.
                switch (this.selectedWeapon) {
                    case 0:
                        g.drawImage(this.selectionHighlight, 171, 50, 0x14);
                        this.midlet.textRenderer.drawText(g, "MACHINE GUN", 50, 47, 20, 1);
                        this.midlet.textRenderer.drawText(g, "$ 120", 89, 62, 20, 1);
                        g.drawImage(this.starImage, 89, 82, 0x14);
                        g.drawImage(this.starImage, 97, 82, 0x14);
                        g.drawImage(this.starImage, 105, 82, 0x14);
                        g.drawImage(this.starImage, 113, 82, 0x14);
                        this.midlet.textRenderer.drawText(g, "350 m", 89, 99, 20, 1);
                        this.midlet.textRenderer.drawText(g, "1.6 sec", 89, 118, 20, 1);
                        break;
                    case 1:
                        g.drawImage(this.selectionHighlight, 171, 76, 0x14);
                        this.midlet.textRenderer.drawText(g, "MORTAR", 50, 47, 20, 1);
                        this.midlet.textRenderer.drawText(g, "$ 200", 89, 62, 20, 1);
                        g.drawImage(this.starImage, 89, 82, 0x14);
                        g.drawImage(this.starImage, 97, 82, 0x14);
                        g.drawImage(this.starImage, 105, 82, 0x14);
                        g.drawImage(this.starImage, 113, 82, 0x14);
                        g.drawImage(this.starImage, 121, 82, 0x14);
                        this.midlet.textRenderer.drawText(g, "380 m", 89, 99, 20, 1);
                        this.midlet.textRenderer.drawText(g, "1.6 sec", 89, 118, 20, 1);
                        break;
                    case 2:
                        g.drawImage(this.selectionHighlight, 171, 102, 0x14);
                        this.midlet.textRenderer.drawText(g, "MISSILE LAUNCHER", 50, 47, 20, 1);
                        this.midlet.textRenderer.drawText(g, "$ 800", 89, 62, 20, 1);
                        g.drawImage(this.starImage, 89, 82, 0x14);
                        g.drawImage(this.starImage, 97, 82, 0x14);
                        g.drawImage(this.starImage, 105, 82, 0x14);
                        g.drawImage(this.starImage, 113, 82, 0x14);
                        g.drawImage(this.starImage, 121, 82, 0x14);
                        g.drawImage(this.starImage, 129, 82, 0x14);
                        g.drawImage(this.starImage, 137, 82, 0x14);
                        g.drawImage(this.starImage, 145, 82, 0x14);
                        this.midlet.textRenderer.drawText(g, "700 m", 89, 99, 20, 1);
                        this.midlet.textRenderer.drawText(g, "0.8 sec", 89, 118, 20, 1);
                        break;
                    case 3:
                        g.drawImage(this.selectionHighlight, 200, 50, 0x14);
                        this.midlet.textRenderer.drawText(g, "RPG ROCKET", 50, 47, 20, 1);
                        this.midlet.textRenderer.drawText(g, "$ 300", 89, 62, 20, 1);
                        g.drawImage(this.starImage, 89, 82, 0x14);
                        g.drawImage(this.starImage, 97, 82, 0x14);
                        g.drawImage(this.starImage, 105, 82, 0x14);
                        g.drawImage(this.starImage, 113, 82, 0x14);
                        g.drawImage(this.starImage, 121, 82, 0x14);
                        g.drawImage(this.starImage, 129, 82, 0x14);
                        this.midlet.textRenderer.drawText(g, "480 m", 89, 99, 20, 1);
                        this.midlet.textRenderer.drawText(g, "1.6 sec", 89, 118, 20, 1);
                        break;
                    case 4:
                        g.drawImage(this.selectionHighlight, 200, 76, 0x14);
                        this.midlet.textRenderer.drawText(g, "105MM CANON", 50, 47, 20, 1);
                        this.midlet.textRenderer.drawText(g, "$ 420", 89, 62, 20, 1);
                        g.drawImage(this.starImage, 89, 82, 0x14);
                        g.drawImage(this.starImage, 97, 82, 0x14);
                        g.drawImage(this.starImage, 105, 82, 0x14);
                        g.drawImage(this.starImage, 113, 82, 0x14);
                        g.drawImage(this.starImage, 121, 82, 0x14);
                        g.drawImage(this.starImage, 129, 82, 0x14);
                        g.drawImage(this.starImage, 137, 82, 0x14);
                        this.midlet.textRenderer.drawText(g, "620 m", 89, 99, 20, 1);
                        this.midlet.textRenderer.drawText(g, "1.1 sec", 89, 118, 20, 1);
                        break;
                    case 5:
                        g.drawImage(this.selectionHighlight, 200, 102, 0x14);
                        this.midlet.textRenderer.drawText(g, "FIGHTER JETS", 50, 47, 20, 1);
                        this.midlet.textRenderer.drawText(g, "$ 1200", 89, 62, 20, 1);
                        g.drawImage(this.starImage, 89, 82, 0x14);
                        g.drawImage(this.starImage, 97, 82, 0x14);
                        g.drawImage(this.starImage, 105, 82, 0x14);
                        g.drawImage(this.starImage, 113, 82, 0x14);
                        g.drawImage(this.starImage, 121, 82, 0x14);
                        g.drawImage(this.starImage, 129, 82, 0x14);
                        g.drawImage(this.starImage, 137, 82, 0x14);
                        g.drawImage(this.starImage, 145, 82, 0x14);
                        g.drawImage(this.starImage, 153, 82, 0x14);
                        this.midlet.textRenderer.drawText(g, "-", 89, 99, 20, 1);
                        this.midlet.textRenderer.drawText(g, "0.5 sec", 89, 118, 20, 1);
                        break;
                    default:
                        break;
                }
            } else {
                // Outside the shop, the bottom bar offers the menu. For the first 30 idle ticks of
                // a wave, and not while placing, the banner shows levelDigits[wave + 1], so wave 0
                // reads as level 1.
                if (!this.invading && this.phase != 3) {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 300, this.midlet.screenWidth, 14);
                    this.midlet.textRenderer.drawText(g, "Press 0 to activate menu", this.midlet.centerX, 303, 1 | 0x10, 1);
                    if (!this.placing && this.idleTicks < 30) {
                        g.drawImage(this.levelBackground, this.midlet.centerX, 100, 1 | 0x10);
                        g.drawImage(this.levelDigits[this.wave + 1], this.midlet.centerX, 145, 1 | 0x10);
                    }
                }

                g.drawImage(this.borderImage, 0, 0, 0x14);
            }

            // Scan overlay for phase 3: a black box with ten white outlined cells and a moving run
            // of lit green cells above the two text lines.
            if (this.phase == 3) {
                g.setColor(0, 0, 0);
                g.fillRect(60, 140, 120, 50);
                g.setColor(0x66FF00);
                // scanTimer % 50 moves a run of lit cells across the ten outlines, one cell per 4
                // ticks. For example, scanTimer 13 gives 13, which lights cells 1 to 3 at x 78, 89
                // and 100. The run leaves on the right at 40 to 47, and 48 and 49 light nothing.
                if (this.scanTimer % 50 < 4) {
                    g.fillRect(67, 145, 7, 9);
                } else if (this.scanTimer % 50 >= 4 && this.scanTimer % 50 < 8) {
                    g.fillRect(67, 145, 7, 9);
                    g.fillRect(78, 145, 7, 9);
                } else if (this.scanTimer % 50 >= 8 && this.scanTimer % 50 < 12) {
                    g.fillRect(67, 145, 7, 9);
                    g.fillRect(78, 145, 7, 9);
                    g.fillRect(89, 145, 7, 9);
                } else if (this.scanTimer % 50 >= 12 && this.scanTimer % 50 < 16) {
                    g.fillRect(78, 145, 7, 9);
                    g.fillRect(89, 145, 7, 9);
                    g.fillRect(100, 145, 7, 9);
                } else if (this.scanTimer % 50 >= 16 && this.scanTimer % 50 < 20) {
                    g.fillRect(89, 145, 7, 9);
                    g.fillRect(100, 145, 7, 9);
                    g.fillRect(111, 145, 7, 9);
                } else if (this.scanTimer % 50 >= 20 && this.scanTimer % 50 < 24) {
                    g.fillRect(100, 145, 7, 9);
                    g.fillRect(111, 145, 7, 9);
                    g.fillRect(122, 145, 7, 9);
                } else if (this.scanTimer % 50 >= 24 && this.scanTimer % 50 < 28) {
                    g.fillRect(111, 145, 7, 9);
                    g.fillRect(122, 145, 7, 9);
                    g.fillRect(133, 145, 7, 9);
                } else if (this.scanTimer % 50 >= 28 && this.scanTimer % 50 < 32) {
                    g.fillRect(122, 145, 7, 9);
                    g.fillRect(133, 145, 7, 9);
                    g.fillRect(144, 145, 7, 9);
                } else if (this.scanTimer % 50 >= 32 && this.scanTimer % 50 < 36) {
                    g.fillRect(133, 145, 7, 9);
                    g.fillRect(144, 145, 7, 9);
                    g.fillRect(155, 145, 7, 9);
                } else if (this.scanTimer % 50 >= 36 && this.scanTimer % 50 < 40) {
                    g.fillRect(144, 145, 7, 9);
                    g.fillRect(155, 145, 7, 9);
                    g.fillRect(166, 145, 7, 9);
                } else if (this.scanTimer % 50 >= 40 && this.scanTimer % 50 < 44) {
                    g.fillRect(155, 145, 7, 9);
                    g.fillRect(166, 145, 7, 9);
                } else if (this.scanTimer % 50 >= 44 && this.scanTimer % 50 < 48) {
                    g.fillRect(166, 145, 7, 9);
                }

                g.setColor(255, 255, 255);

                // Outlines are drawn after the fills so every cell keeps a white border. Cell b
                // sits at x 67 + 11b.
                for (int box = 0; box < 10; ++box) {
                    g.drawRect(67 + 11 * box, 145, 7, 9);
                }

                this.midlet.textRenderer.setStyle(1);
                this.midlet.textRenderer.drawText(g, "Scanning possible", this.midlet.centerX, 160, 1 | 0x10, 1);
                this.midlet.textRenderer.drawText(g, "attack routes....", this.midlet.centerX, 173, 1 | 0x10, 1);
            }

        }
    }

    /**
     * Draws an exploding weapon entry. explosionFrame / 4 selects one of seven fire images, so
     * counter values 0 to 3 show the first image and each image lasts four counts. The -9 offsets
     * shift the image up and left of the entry's point.
     */
    private void drawFire(Graphics g, int x, int y, int frame) {
        g.drawImage(this.fireFrames[frame / 4], x - 9 - this.scrollX, y - 9 - this.scrollY, 0x14);
    }

    /**
     * Draws one placed weapon. type picks the weapon family, and direction picks one of eight
     * images: 0 to 3 from the main set and 4 to 7 from the Alt set. Ground weapons also draw their
     * range rings and, during fire frames 0 to 2, a muzzle flash on the facing side. All positions
     * except the jet's are converted from map coordinates with scroll.
     */
    private void drawWeapon(Graphics g, int x, int y, int type, int direction, boolean firing, int frame) {
        switch (type) {
            case 0:
                switch (direction) {
                    case 0:
                        g.drawImage(this.gunImage0, x - this.scrollX + 3, y - this.scrollY + 1, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 25 - this.scrollX, y - 25 - this.scrollY, 60, 60, 0, 360);
                        g.drawArc(x - 26 - this.scrollX, y - 26 - this.scrollY, 62, 62, 0, 360);
                        g.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
                        // frame < 3 limits the flash to the first three fire frames after the
                        // weapon starts shooting, the same window in which paint draws small fire
                        // on the target.
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlash1, x - this.scrollX + 3, y - this.scrollY - 15, 0x14);
                            }
                        }
                        break;
                    case 1:
                        g.drawImage(this.gunImage1, x - this.scrollX + 1, y - this.scrollY + 3, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 25 - this.scrollX, y - 25 - this.scrollY, 60, 60, 0, 360);
                        g.drawArc(x - 26 - this.scrollX, y - 26 - this.scrollY, 62, 62, 0, 360);
                        g.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlash2, x - this.scrollX + 11, y - this.scrollY + 3, 0x14);
                            }
                        }
                        break;
                    case 2:
                        g.drawImage(this.gunImage2, x - this.scrollX + 3, y - this.scrollY + 1, 0x14);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlash3, x - this.scrollX + 3, y - this.scrollY + 11, 0x14);
                            }
                        }
                        break;
                    case 3:
                        g.drawImage(this.gunImage3, x - this.scrollX + 1, y - this.scrollY + 3, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 25 - this.scrollX, y - 25 - this.scrollY, 60, 60, 0, 360);
                        g.drawArc(x - 26 - this.scrollX, y - 26 - this.scrollY, 62, 62, 0, 360);
                        g.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlash4, x - this.scrollX - 15, y - this.scrollY + 3, 0x14);
                            }
                        }
                        break;
                    case 4:
                        g.drawImage(this.gunAltImage0, x + 2 - this.scrollX, y - this.scrollY + 2, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 25 - this.scrollX, y - 25 - this.scrollY, 60, 60, 0, 360);
                        g.drawArc(x - 26 - this.scrollX, y - 26 - this.scrollY, 62, 62, 0, 360);
                        g.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlashAlt1, x - this.scrollX + 9, y - this.scrollY - 12, 0x14);
                            }
                        }
                        break;
                    case 5:
                        g.drawImage(this.gunAltImage1, x + 2 - this.scrollX, y + 2 - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 25 - this.scrollX, y - 25 - this.scrollY, 60, 60, 0, 360);
                        g.drawArc(x - 26 - this.scrollX, y - 26 - this.scrollY, 62, 62, 0, 360);
                        g.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlashAlt2, x - this.scrollX + 9, y - this.scrollY + 8, 0x14);
                            }
                        }
                        break;
                    case 6:
                        g.drawImage(this.gunAltImage2, x + 2 - this.scrollX, y + 2 - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 25 - this.scrollX, y - 25 - this.scrollY, 60, 60, 0, 360);
                        g.drawArc(x - 26 - this.scrollX, y - 26 - this.scrollY, 62, 62, 0, 360);
                        g.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlashAlt3, x - this.scrollX - 12, y - this.scrollY + 8, 0x14);
                            }
                        }
                        break;
                    case 7:
                        g.drawImage(this.gunAltImage3, x + 2 - this.scrollX, y + 2 - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 25 - this.scrollX, y - 25 - this.scrollY, 60, 60, 0, 360);
                        g.drawArc(x - 26 - this.scrollX, y - 26 - this.scrollY, 62, 62, 0, 360);
                        g.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlashAlt4, x - this.scrollX - 12, y - this.scrollY - 12, 0x14);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (direction) {
                    case 0:
                        g.drawImage(this.mortarImage0, x - this.scrollX + 3, y - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
                        g.drawArc(x - 28 - this.scrollX, y - 28 - this.scrollY, 66, 66, 0, 360);
                        g.drawArc(x - 29 - this.scrollX, y - 29 - this.scrollY, 68, 68, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlash1, x - this.scrollX + 3, y - this.scrollY - 16, 0x14);
                            }
                        }
                        break;
                    case 1:
                        g.drawImage(this.mortarImage1, x - this.scrollX, y - this.scrollY + 3, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
                        g.drawArc(x - 28 - this.scrollX, y - 28 - this.scrollY, 66, 66, 0, 360);
                        g.drawArc(x - 29 - this.scrollX, y - 29 - this.scrollY, 68, 68, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlash2, x - this.scrollX + 10, y - this.scrollY + 3, 0x14);
                            }
                        }
                        break;
                    case 2:
                        g.drawImage(this.mortarImage2, x - this.scrollX + 3, y - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
                        g.drawArc(x - 28 - this.scrollX, y - 28 - this.scrollY, 66, 66, 0, 360);
                        g.drawArc(x - 29 - this.scrollX, y - 29 - this.scrollY, 68, 68, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlash3, x - this.scrollX + 3, y - this.scrollY + 10, 0x14);
                            }
                        }
                        break;
                    case 3:
                        g.drawImage(this.mortarImage3, x - this.scrollX, y - this.scrollY + 3, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
                        g.drawArc(x - 28 - this.scrollX, y - 28 - this.scrollY, 66, 66, 0, 360);
                        g.drawArc(x - 29 - this.scrollX, y - 29 - this.scrollY, 68, 68, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlash4, x - this.scrollX - 16, y - this.scrollY + 3, 0x14);
                            }
                        }
                        break;
                    case 4:
                        g.drawImage(this.mortarAltImage0, x + 1 - this.scrollX, y - this.scrollY + 1, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
                        g.drawArc(x - 28 - this.scrollX, y - 28 - this.scrollY, 66, 66, 0, 360);
                        g.drawArc(x - 29 - this.scrollX, y - 29 - this.scrollY, 68, 68, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlashAlt1, x - this.scrollX + 9, y - this.scrollY - 12, 0x14);
                            }
                        }
                        break;
                    case 5:
                        g.drawImage(this.mortarAltImage1, x + 1 - this.scrollX, y - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
                        g.drawArc(x - 28 - this.scrollX, y - 28 - this.scrollY, 66, 66, 0, 360);
                        g.drawArc(x - 29 - this.scrollX, y - 29 - this.scrollY, 68, 68, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlashAlt2, x - this.scrollX + 9, y - this.scrollY + 8, 0x14);
                            }
                        }
                        break;
                    case 6:
                        g.drawImage(this.mortarAltImage2, x + 1 - this.scrollX, y + 1 - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
                        g.drawArc(x - 28 - this.scrollX, y - 28 - this.scrollY, 66, 66, 0, 360);
                        g.drawArc(x - 29 - this.scrollX, y - 29 - this.scrollY, 68, 68, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlashAlt3, x - this.scrollX - 12, y - this.scrollY + 8, 0x14);
                            }
                        }
                        break;
                    case 7:
                        g.drawImage(this.mortarAltImage3, x + 1 - this.scrollX, y - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
                        g.drawArc(x - 28 - this.scrollX, y - 28 - this.scrollY, 66, 66, 0, 360);
                        g.drawArc(x - 29 - this.scrollX, y - 29 - this.scrollY, 68, 68, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlashAlt4, x - this.scrollX - 12, y - this.scrollY - 12, 0x14);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (direction) {
                    case 0:
                        g.drawImage(this.launcherImage0, x - this.scrollX + 3, y - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 45 - this.scrollX, y - 45 - this.scrollY, 100, 100, 0, 360);
                        g.drawArc(x - 46 - this.scrollX, y - 46 - this.scrollY, 102, 102, 0, 360);
                        g.drawArc(x - 47 - this.scrollX, y - 47 - this.scrollY, 104, 104, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlash1, x - this.scrollX + 3, y - this.scrollY - 16, 0x14);
                            }
                        }
                        break;
                    case 1:
                        g.drawImage(this.launcherImage1, x - this.scrollX, y - this.scrollY + 3, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 45 - this.scrollX, y - 45 - this.scrollY, 100, 100, 0, 360);
                        g.drawArc(x - 46 - this.scrollX, y - 46 - this.scrollY, 102, 102, 0, 360);
                        g.drawArc(x - 47 - this.scrollX, y - 47 - this.scrollY, 104, 104, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlash2, x - this.scrollX + 10, y - this.scrollY + 3, 0x14);
                            }
                        }
                        break;
                    case 2:
                        g.drawImage(this.launcherImage2, x - this.scrollX + 3, y - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 45 - this.scrollX, y - 45 - this.scrollY, 100, 100, 0, 360);
                        g.drawArc(x - 46 - this.scrollX, y - 46 - this.scrollY, 102, 102, 0, 360);
                        g.drawArc(x - 47 - this.scrollX, y - 47 - this.scrollY, 104, 104, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlash3, x - this.scrollX + 3, y - this.scrollY + 10, 0x14);
                            }
                        }
                        break;
                    case 3:
                        g.drawImage(this.launcherImage3, x - this.scrollX, y - this.scrollY + 3, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 45 - this.scrollX, y - 45 - this.scrollY, 100, 100, 0, 360);
                        g.drawArc(x - 46 - this.scrollX, y - 46 - this.scrollY, 102, 102, 0, 360);
                        g.drawArc(x - 47 - this.scrollX, y - 47 - this.scrollY, 104, 104, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlash4, x - this.scrollX - 16, y - this.scrollY + 3, 0x14);
                            }
                        }
                        break;
                    case 4:
                        g.drawImage(this.launcherAltImage0, x - this.scrollX, y - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 45 - this.scrollX, y - 45 - this.scrollY, 100, 100, 0, 360);
                        g.drawArc(x - 46 - this.scrollX, y - 46 - this.scrollY, 102, 102, 0, 360);
                        g.drawArc(x - 47 - this.scrollX, y - 47 - this.scrollY, 104, 104, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlashAlt1, x - this.scrollX + 9, y - this.scrollY - 12, 0x14);
                            }
                        }
                        break;
                    case 5:
                        g.drawImage(this.launcherAltImage1, x - this.scrollX, y - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 45 - this.scrollX, y - 45 - this.scrollY, 100, 100, 0, 360);
                        g.drawArc(x - 46 - this.scrollX, y - 46 - this.scrollY, 102, 102, 0, 360);
                        g.drawArc(x - 47 - this.scrollX, y - 47 - this.scrollY, 104, 104, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlashAlt2, x - this.scrollX + 9, y - this.scrollY + 8, 0x14);
                            }
                        }
                        break;
                    case 6:
                        g.drawImage(this.launcherAltImage2, x - this.scrollX, y - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 45 - this.scrollX, y - 45 - this.scrollY, 100, 100, 0, 360);
                        g.drawArc(x - 46 - this.scrollX, y - 46 - this.scrollY, 102, 102, 0, 360);
                        g.drawArc(x - 47 - this.scrollX, y - 47 - this.scrollY, 104, 104, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlashAlt3, x - this.scrollX - 12, y - this.scrollY + 8, 0x14);
                            }
                        }
                        break;
                    case 7:
                        g.drawImage(this.launcherAltImage3, x - this.scrollX, y - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 45 - this.scrollX, y - 45 - this.scrollY, 100, 100, 0, 360);
                        g.drawArc(x - 46 - this.scrollX, y - 46 - this.scrollY, 102, 102, 0, 360);
                        g.drawArc(x - 47 - this.scrollX, y - 47 - this.scrollY, 104, 104, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlashAlt4, x - this.scrollX - 12, y - this.scrollY - 12, 0x14);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (direction) {
                    case 0:
                        g.drawImage(this.rpgImage0, x - this.scrollX + 1, y - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 33 - this.scrollX, y - 33 - this.scrollY, 76, 76, 0, 360);
                        g.drawArc(x - 34 - this.scrollX, y - 34 - this.scrollY, 78, 78, 0, 360);
                        g.drawArc(x - 35 - this.scrollX, y - 35 - this.scrollY, 80, 80, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlash1, x - this.scrollX + 1, y - this.scrollY - 16, 0x14);
                            }
                        }
                        break;
                    case 1:
                        g.drawImage(this.rpgImage1, x - this.scrollX, y - this.scrollY + 1, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 33 - this.scrollX, y - 33 - this.scrollY, 76, 76, 0, 360);
                        g.drawArc(x - 34 - this.scrollX, y - 34 - this.scrollY, 78, 78, 0, 360);
                        g.drawArc(x - 35 - this.scrollX, y - 35 - this.scrollY, 80, 80, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlash2, x - this.scrollX + 10, y - this.scrollY + 1, 0x14);
                            }
                        }
                        break;
                    case 2:
                        g.drawImage(this.rpgImage2, x - this.scrollX + 1, y - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 33 - this.scrollX, y - 33 - this.scrollY, 76, 76, 0, 360);
                        g.drawArc(x - 34 - this.scrollX, y - 34 - this.scrollY, 78, 78, 0, 360);
                        g.drawArc(x - 35 - this.scrollX, y - 35 - this.scrollY, 80, 80, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlash3, x - this.scrollX + 1, y - this.scrollY + 10, 0x14);
                            }
                        }
                        break;
                    case 3:
                        g.drawImage(this.rpgImage3, x - this.scrollX, y - this.scrollY + 1, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 33 - this.scrollX, y - 33 - this.scrollY, 76, 76, 0, 360);
                        g.drawArc(x - 34 - this.scrollX, y - 34 - this.scrollY, 78, 78, 0, 360);
                        g.drawArc(x - 35 - this.scrollX, y - 35 - this.scrollY, 80, 80, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlash4, x - this.scrollX - 16, y - this.scrollY + 1, 0x14);
                            }
                        }
                        break;
                    case 4:
                        g.drawImage(this.rpgAltImage0, x - this.scrollX, y - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 33 - this.scrollX, y - 33 - this.scrollY, 76, 76, 0, 360);
                        g.drawArc(x - 34 - this.scrollX, y - 34 - this.scrollY, 78, 78, 0, 360);
                        g.drawArc(x - 35 - this.scrollX, y - 35 - this.scrollY, 80, 80, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlashAlt1, x - this.scrollX + 9, y - this.scrollY - 12, 0x14);
                            }
                        }
                        break;
                    case 5:
                        g.drawImage(this.rpgAltImage1, x - this.scrollX + 1, y - this.scrollY + 1, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 33 - this.scrollX, y - 33 - this.scrollY, 76, 76, 0, 360);
                        g.drawArc(x - 34 - this.scrollX, y - 34 - this.scrollY, 78, 78, 0, 360);
                        g.drawArc(x - 35 - this.scrollX, y - 35 - this.scrollY, 80, 80, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlashAlt2, x - this.scrollX + 9, y - this.scrollY + 8, 0x14);
                            }
                        }
                        break;
                    case 6:
                        g.drawImage(this.rpgAltImage2, x - this.scrollX, y - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 33 - this.scrollX, y - 33 - this.scrollY, 76, 76, 0, 360);
                        g.drawArc(x - 34 - this.scrollX, y - 34 - this.scrollY, 78, 78, 0, 360);
                        g.drawArc(x - 35 - this.scrollX, y - 35 - this.scrollY, 80, 80, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlashAlt3, x - this.scrollX - 12, y - this.scrollY + 8, 0x14);
                            }
                        }
                        break;
                    case 7:
                        g.drawImage(this.rpgAltImage3, x - this.scrollX + 1, y - this.scrollY + 1, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 33 - this.scrollX, y - 33 - this.scrollY, 76, 76, 0, 360);
                        g.drawArc(x - 34 - this.scrollX, y - 34 - this.scrollY, 78, 78, 0, 360);
                        g.drawArc(x - 35 - this.scrollX, y - 35 - this.scrollY, 80, 80, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlashAlt4, x - this.scrollX - 12, y - this.scrollY - 12, 0x14);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (direction) {
                    case 0:
                        g.drawImage(this.canonImage0, x - this.scrollX + 3, y - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 41 - this.scrollX, y - 41 - this.scrollY, 92, 92, 0, 360);
                        g.drawArc(x - 42 - this.scrollX, y - 42 - this.scrollY, 94, 94, 0, 360);
                        g.drawArc(x - 43 - this.scrollX, y - 43 - this.scrollY, 96, 96, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlash1, x - this.scrollX + 3, y - this.scrollY - 16, 0x14);
                            }
                        }
                        break;
                    case 1:
                        g.drawImage(this.canonImage1, x - this.scrollX, y - this.scrollY + 3, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 41 - this.scrollX, y - 41 - this.scrollY, 92, 92, 0, 360);
                        g.drawArc(x - 42 - this.scrollX, y - 42 - this.scrollY, 94, 94, 0, 360);
                        g.drawArc(x - 43 - this.scrollX, y - 43 - this.scrollY, 96, 96, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlash2, x - this.scrollX + 10, y - this.scrollY + 3, 0x14);
                            }
                        }
                        break;
                    case 2:
                        g.drawImage(this.canonImage2, x - this.scrollX + 3, y - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 41 - this.scrollX, y - 41 - this.scrollY, 92, 92, 0, 360);
                        g.drawArc(x - 42 - this.scrollX, y - 42 - this.scrollY, 94, 94, 0, 360);
                        g.drawArc(x - 43 - this.scrollX, y - 43 - this.scrollY, 96, 96, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlash3, x - this.scrollX + 2, y - this.scrollY + 10, 0x14);
                            }
                        }
                        break;
                    case 3:
                        g.drawImage(this.canonImage3, x - this.scrollX, y - this.scrollY + 3, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 41 - this.scrollX, y - 41 - this.scrollY, 92, 92, 0, 360);
                        g.drawArc(x - 42 - this.scrollX, y - 42 - this.scrollY, 94, 94, 0, 360);
                        g.drawArc(x - 43 - this.scrollX, y - 43 - this.scrollY, 96, 96, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlash4, x - this.scrollX - 16, y - this.scrollY + 1, 0x14);
                            }
                        }
                        break;
                    case 4:
                        g.drawImage(this.canonAltImage0, x - this.scrollX, y - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 41 - this.scrollX, y - 41 - this.scrollY, 92, 92, 0, 360);
                        g.drawArc(x - 42 - this.scrollX, y - 42 - this.scrollY, 94, 94, 0, 360);
                        g.drawArc(x - 43 - this.scrollX, y - 43 - this.scrollY, 96, 96, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlashAlt1, x - this.scrollX + 9, y - this.scrollY - 12, 0x14);
                            }
                        }
                        break;
                    case 5:
                        g.drawImage(this.canonAltImage1, x - this.scrollX, y - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 41 - this.scrollX, y - 41 - this.scrollY, 92, 92, 0, 360);
                        g.drawArc(x - 42 - this.scrollX, y - 42 - this.scrollY, 94, 94, 0, 360);
                        g.drawArc(x - 43 - this.scrollX, y - 43 - this.scrollY, 96, 96, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlashAlt2, x - this.scrollX + 9, y - this.scrollY + 8, 0x14);
                            }
                        }
                        break;
                    case 6:
                        g.drawImage(this.canonAltImage2, x - this.scrollX, y - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 41 - this.scrollX, y - 41 - this.scrollY, 92, 92, 0, 360);
                        g.drawArc(x - 42 - this.scrollX, y - 42 - this.scrollY, 94, 94, 0, 360);
                        g.drawArc(x - 43 - this.scrollX, y - 43 - this.scrollY, 96, 96, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlashAlt3, x - this.scrollX - 12, y - this.scrollY + 8, 0x14);
                            }
                        }
                        break;
                    case 7:
                        g.drawImage(this.canonAltImage3, x - this.scrollX, y - this.scrollY, 0x14);
                        g.setColor(0, 153, 0);
                        g.drawArc(x - 41 - this.scrollX, y - 41 - this.scrollY, 92, 92, 0, 360);
                        g.drawArc(x - 42 - this.scrollX, y - 42 - this.scrollY, 94, 94, 0, 360);
                        g.drawArc(x - 43 - this.scrollX, y - 43 - this.scrollY, 96, 96, 0, 360);
                        if (firing) {
                            if (frame < 3) {
                                g.drawImage(this.muzzleFlashAlt4, x - this.scrollX - 12, y - this.scrollY - 12, 0x14);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            // The jet is drawn at raw x, y with no scroll offset, and only while invading. paint
            // reaches this only for firing jet entries.
            case 5:
                if (this.invading) {
                    g.drawImage(this.planeImage, x, y, 0x14);
                }
                break;
            default:
                break;
        }

        // Ground weapons get a base marker. While firing it alternates to cursorActiveAlt on even
        // frames 0, 2, 4 and so on, which makes the base flicker as it shoots.
        if (type != 5) {
            if (firing && frame % 2 == 0) {
                g.drawImage(this.cursorActiveAlt, x - this.scrollX, y - this.scrollY, 0x14);
            } else {
                g.drawImage(this.cursorActive, x - this.scrollX, y - this.scrollY, 0x14);
            }
        }

    }

    // Units come in groups of (3 + wave); the first unit of each group moves on to the next usable entry point.
    private void spawnUnit(int slot) {
        // Once nextSpawnSlot reaches 16, every later call does nothing and leaves that units slot
        // null. update skips null slots, so they count as gone.
        if (this.nextSpawnSlot < 16) {
            // Group leader. With wave 0, slots 0, 3, 6 and so on lead groups of three, and slots
            // 2, 5, 8 and so on close them.
            if (slot % (3 + this.wave) == 0) {
                // Skips entry slots marked -1. The inner check returns as soon as the index
                // reaches 16, so spawnXs is never read at index 16.
                while (this.spawnXs[this.nextSpawnSlot] == -1) {
                    if (this.nextSpawnSlot < 16) {
                        ++this.nextSpawnSlot;
                        if (this.nextSpawnSlot == 16) {
                            return;
                        }
                    }
                }

                if (this.nextSpawnSlot < 16) {
                    this.units[slot] = new Vehicle(this.midlet);
                    // Positions are stored in hundredths of a pixel: an entry point at (200, 5)
                    // becomes (20000, 500), and every reader in this class divides by 100.
                    this.units[slot].posX = this.spawnXs[this.nextSpawnSlot] * 100;
                    this.units[slot].posY = this.spawnYs[this.nextSpawnSlot] * 100;
                    this.units[slot].speed = 100;
                    this.units[slot].init();
                    // heading is copied from startHeading after init() runs.
                    this.units[slot].heading = this.units[slot].startHeading;
                    this.units[slot].active = true;
                }
            } else {
                // Followers reuse the current entry slot without checking it for -1. They rely on
                // their group leader having already moved nextSpawnSlot to a usable slot.
                this.units[slot] = new Vehicle(this.midlet);
                this.units[slot].posX = this.spawnXs[this.nextSpawnSlot] * 100;
                this.units[slot].posY = this.spawnYs[this.nextSpawnSlot] * 100;
                this.units[slot].speed = 100;
                this.units[slot].init();
                this.units[slot].heading = this.units[slot].startHeading;
                this.units[slot].active = true;
                // The last member of a group (index 2 + wave within it, for example 2 at wave 0 or
                // 4 at wave 2) advances to the next entry slot. That slot may be -1; the next
                // leader resolves it.
                if (slot % (3 + this.wave) == 2 + this.wave) {
                    ++this.nextSpawnSlot;
                }
            }
        }

    }

    /**
     * Turns keys into state changes only; movement and combat happen in update. getGameAction maps
     * the key to UP, LEFT, RIGHT, DOWN or FIRE. Anything else falls to the raw keyCode switch,
     * which handles *, #, 0 and the codes -6 and -7.
     */
    public final void keyPressed(int keyCode) {
        switch (this.getGameAction(keyCode)) {
            case UP:
            case KEY_NUM2:
                // In the shop, this key moves within a column and stops at the top items 0 and 3.
                // Outside the shop, it starts cursor movement that lasts until release.
                if (this.shopOpen) {
                    if (this.selectedWeapon == 0 || this.selectedWeapon == 3) {
                        return;
                    }

                    --this.selectedWeapon;
                } else {
                    this.moveDirection = 0;
                }

                return;
            case LEFT:
            case KEY_NUM4:
                // Left switches from the right column (3 to 5) to the same row on the left. It is
                // ignored for items already on the left.
                if (this.shopOpen) {
                    if (this.selectedWeapon < 3) {
                        return;
                    }

                    this.selectedWeapon -= 3;
                } else {
                    this.moveDirection = 3;
                }

                return;
            case RIGHT:
            case KEY_NUM6:
                if (this.shopOpen) {
                    if (this.selectedWeapon >= 3) {
                        return;
                    }

                    this.selectedWeapon += 3;
                } else {
                    this.moveDirection = 2;
                }

                return;
            case DOWN:
            case KEY_NUM8:
                // Down stops at the bottom items 2 and 5, mirroring the up key's stop at 0 and 3.
                if (this.shopOpen) {
                    if (this.selectedWeapon == 2 || this.selectedWeapon == 5) {
                        return;
                    }

                    ++this.selectedWeapon;
                } else {
                    this.moveDirection = 1;
                }

                return;
            case FIRE:
            case KEY_NUM5:
                // FIRE is checked in a fixed order: game over, then level clear, then placing,
                // then shop. Only the first matching state acts on a press.
                if (this.gameOver) {
                    // On game over with nothing survived (wave 0), money is first capped at 400.
                    // The score is then money plus 800 per wave. For example, 900 money at
                    // wave 3 gives finalScore 3300.
                    if (this.wave == 0 && this.money > 400) {
                        this.money = 400;
                    }

                    this.finalScore = this.money + this.wave * 800;

                    // Hands control to the menu canvas: its state is set to 29, this screen's
                    // images are dropped and the menu's images reloaded. The main menu's first
                    // item reverts to Start Game because canContinue is now false.
                    this.midlet.gameCanvas.state = 29;
                    this.releaseImages();
                    this.midlet.gameCanvas.loadImages();
                    this.canContinue = false;
                    this.midlet.gameCanvas.menuIndex = 0;
                    GameCanvas.mainMenuItems[0] = "Start Game";
                    this.midlet.engine.mode = 0;
                    this.midlet.display.setCurrent(this.midlet.gameCanvas);
                    return;
                }

                // Continue after a cleared level. wave advances, 500 money is granted, and the
                // units array is rebuilt for groups of 3 + wave; for example, 4 entry points at
                // wave 1 give 16 slots. The spawn counters restart so the next invasion begins
                // again from entry slot 0.
                if (this.levelClear) {
                    ++this.wave;
                    if (this.wave == 7) {
                        this.gameOver = true;
                    }

                    this.wipeOffset = 0;
                    this.money += 500;
                    this.units = new Vehicle[this.spawnPointCount * (3 + this.wave)];
                    this.spawnIndex = 0;
                    this.spawnTick = 0;
                    this.nextSpawnSlot = 0;
                    // Clearing locked makes each weapon search afresh, because its targetIndex
                    // points into the array just replaced.
                    for (int i = 0; i < this.projectileCount; ++i) {
                        this.projectiles[i].locked = false;
                    }

                    this.invading = false;
                    this.levelClear = false;
                    this.shopOpen = false;
                    this.placing = false;
                    // phase 0 and idleTicks 0 bring back the background view and the wave banner
                    // for the new wave. scanTimer 0 lets the scan run its full 175 ticks again.
                    this.phase = 0;
                    this.idleTicks = 0;
                    this.scanTimer = 0;
                    return;
                }

                if (this.placing) {
                    // nothing but the fighter jets can be placed on the target area
                    if (this.cursorX >= 170 && this.cursorX < 230 && this.cursorY >= 170 && this.cursorY < 230 && this.selectedWeapon != 5) {
                        return;
                    }

                    // A spot already holding a weapon is refused, and the player stays in placing
                    // mode. Both branches then append the same new entry at projectileCount.
                    if (this.projectileCount != 0) {
                        for (int i = 0; i < this.projectileCount; ++i) {
                            if (this.projectiles[i].x == this.cursorX && this.projectiles[i].y == this.cursorY) {
                                return;
                            }
                        }

                        this.placing = false;
                        this.projectiles[this.projectileCount] = new Bomb(this.cursorX, this.cursorY, this.selectedWeapon, 0);
                        ++this.projectileCount;
                    } else {
                        this.placing = false;
                        this.projectiles[this.projectileCount] = new Bomb(this.cursorX, this.cursorY, this.selectedWeapon, 0);
                        ++this.projectileCount;
                    }

                    // After placing, the view switches to the map (phase 1) and the shop reopens
                    // with the price deducted. A jet strike also starts the 30-tick bombers
                    // warning.
                    this.phase = 1;
                    this.wipeOffset = 0;
                    switch (this.selectedWeapon) {
                        case 0:
                            this.money -= 120;
                            break;
                        case 1:
                            this.money -= 200;
                            break;
                        case 2:
                            this.money -= 800;
                            break;
                        case 3:
                            this.money -= 300;
                            break;
                        case 4:
                            this.money -= 420;
                            break;
                        case 5:
                            this.money -= 1200;
                            this.bombersWarning = true;
                            this.warningTicks = 0;
                            break;
                        default:
                            break;
                    }

                    this.shopOpen = true;
                    return;
                }

                // Buying only checks funds and switches to placing. Money is taken when the item
                // is placed, so cancelling with key 0 while placing costs nothing.
                if (this.shopOpen) {
                    switch (this.selectedWeapon) {
                        case 0:
                            if (this.money >= 120) {
                                this.placing = true;
                                this.shopOpen = false;
                            }
                            break;
                        case 1:
                            if (this.money >= 200) {
                                this.placing = true;
                                this.shopOpen = false;
                            }
                            break;
                        case 2:
                            if (this.money >= 800) {
                                this.placing = true;
                                this.shopOpen = false;
                            }
                            break;
                        case 3:
                            if (this.money >= 300) {
                                this.placing = true;
                                this.shopOpen = false;
                            }
                            break;
                        case 4:
                            if (this.money >= 420) {
                                this.placing = true;
                                this.shopOpen = false;
                            }
                            break;
                        case 5:
                            if (this.money >= 1200) {
                                this.placing = true;
                                this.shopOpen = false;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return;
            default:
                // Keys without a game action are matched by raw code; -6 and -7 share branches
                // with * and #.
                switch (keyCode) {
                    case -7:
                    // # or -7 on a cleared level ends the run and leads to the score screen.
                    // Otherwise it toggles pause, during which update changes nothing but still
                    // repaints.
                    case KEY_POUND:
                        if (this.levelClear) {
                            this.gameOver = true;
                            return;
                        }

                        this.paused = !this.paused;
                        break;
                    case -6:
                    case KEY_STAR:
                        // * or -6 on a cleared level repeats the FIRE continue steps exactly.
                        // Otherwise it leaves for the menu.
                        if (this.levelClear) {
                            ++this.wave;
                            if (this.wave == 7) {
                                this.gameOver = true;
                            }

                            this.wipeOffset = 0;
                            this.money += 500;
                            this.units = new Vehicle[this.spawnPointCount * (3 + this.wave)];
                            this.spawnIndex = 0;
                            this.spawnTick = 0;
                            this.nextSpawnSlot = 0;
                            for (int i = 0; i < this.projectileCount; ++i) {
                                this.projectiles[i].locked = false;
                            }

                            this.invading = false;
                            this.levelClear = false;
                            this.shopOpen = false;
                            this.placing = false;
                            this.phase = 0;
                            this.idleTicks = 0;
                            this.scanTimer = 0;
                            return;
                        }

                        // Leaving mid-game: paused and canContinue stay set, so the game resumes
                        // paused and the menu offers Continue Game. Images are swapped with the
                        // menu canvas before it is shown.
                        this.canContinue = true;
                        this.paused = true;
                        this.releaseImages();
                        this.midlet.gameCanvas.loadImages();
                        GameCanvas.mainMenuItems[0] = "Continue Game";
                        this.midlet.gameCanvas.menuIndex = 0;
                        this.midlet.gameCanvas.state = 3;
                        this.midlet.engine.mode = 0;
                        this.midlet.display.setCurrent(this.midlet.gameCanvas);
                        break;
                    case KEY_NUM0:
                        // Key 0 is ignored during an invasion or the scan. With neither shop nor
                        // placing active, a press from the background view starts the scan (phase
                        // 3), and a press from any other view shows the map. While placing it
                        // cancels back to the shop. In the shop it starts the invasion and the
                        // map-to-background wipe.
                        if (!this.invading && this.phase != 3) {
                            if (!this.shopOpen) {
                                if (!this.placing) {
                                    if (this.phase == 0) {
                                        this.phase = 3;
                                        this.wipeOffset = 0;
                                    } else {
                                        this.phase = 1;
                                    }

                                    this.placing = false;
                                } else {
                                    this.placing = false;
                                    this.shopOpen = true;
                                }
                            } else {
                                this.invading = true;
                                this.shopOpen = false;
                                this.placing = false;
                                this.phase = 2;
                                this.wipeOffset = 0;
                            }
                        }
                        break;
                    default:
                        break;
                }
        }

    }

    public final void keyReleased(int keyCode) {
        // Releasing any direction key stops cursor movement, even if another direction is still
        // held, since only one direction is tracked.
        switch (this.getGameAction(keyCode)) {
            case UP:
            case KEY_NUM2:
                this.moveDirection = -1;
                return;
            case LEFT:
            case KEY_NUM4:
                this.moveDirection = -1;
            default:
                return;
            case RIGHT:
            case KEY_NUM6:
                this.moveDirection = -1;
                return;
            case DOWN:
            case KEY_NUM8:
                this.moveDirection = -1;
        }
    }

    /**
     * Advances one tick of game state and always ends in repaint. While paused, after a level
     * clear or after game over, nothing else changes, so those screens stay frozen until a key
     * changes the flags.
     */
    public final void update() {
        if (!this.paused && !this.levelClear && !this.gameOver) {
            // The bombers warning lasts 30 ticks from the jet placement. paint reads warningTicks
            // to flash the text.
            if (this.bombersWarning) {
                ++this.warningTicks;
                if (this.warningTicks == 30) {
                    this.bombersWarning = false;
                }
            }

            // A blink lasts 10 ticks, then blinkTick resets so the next blink starts from 0.
            if (this.blinking) {
                ++this.blinkTick;
                if (this.blinkTick == 10) {
                    this.blinkTick = 0;
                    this.blinking = false;
                }
            }

            // The scan view grows wipeOffset by 10 up to 360 (36 ticks) to wipe the map in. After
            // 175 ticks it opens the shop on the map view.
            if (this.phase == 3) {
                if (this.wipeOffset < 360) {
                    this.wipeOffset += 10;
                }

                ++this.scanTimer;
                if (this.scanTimer >= 175) {
                    this.phase = 1;
                    this.shopOpen = true;
                }
            } else if (this.phase == 2) {
                this.wipeOffset += 10;
                if (this.wipeOffset >= 360) {
                    this.phase = 0;
                }
            }

            // The cursor moves 10 pixels per tick within 0 to 380. The view scrolls only while the
            // cursor is in a middle band, so it stops at the map edges. For example, moving right
            // from x 100 to 110 scrolls, but moving from 280 to 290 does not.
            switch (this.moveDirection) {
                case 0:
                    if (this.cursorY > 0) {
                        this.cursorY -= 10;
                        // Up tests the band [140, 240) after the step, while down tests (140,
                        // 240]. The same steps therefore scroll both ways, and scrollY returns to
                        // -10 when the cursor comes back to the top.
                        if (this.cursorY >= 140 && this.cursorY < 240) {
                            this.scrollY -= 10;
                        }
                    }
                    break;
                case 1:
                    if (this.cursorY < 380) {
                        this.cursorY += 10;
                        if (this.cursorY > 140 && this.cursorY <= 240) {
                            this.scrollY += 10;
                        }
                    }
                    break;
                case 2:
                    if (this.cursorX < 380) {
                        this.cursorX += 10;
                        if (this.cursorX > 100 && this.cursorX <= 280) {
                            this.scrollX += 10;
                        }
                    }
                    break;
                case 3:
                    if (this.cursorX > 0) {
                        this.cursorX -= 10;
                        if (this.cursorX >= 100 && this.cursorX < 280) {
                            this.scrollX -= 10;
                        }
                    }
                    break;
                default:
                    break;
            }

            // During an invasion, this block spawns units, resolves weapon fire, updates the units
            // and detects the level clear, in that order each tick.
            if (this.invading) {
                // One unit spawns every 40 ticks until spawnIndex fills the array: 12 slots take
                // 480 ticks.
                if (this.spawnIndex < this.units.length) {
                    ++this.spawnTick;
                    if (this.spawnTick == 40) {
                        this.spawnUnit(this.spawnIndex);
                        this.spawnTick = 0;
                        ++this.spawnIndex;
                    }
                }

                // For each weapon not yet firing, the branch depends on its kind. Jets strike
                // every unit in range at once. Locked weapons keep shooting their target while it
                // stays valid and in range, and the rest pick the first unit in range. Weapons
                // already firing, or removed, run their own update instead.
                if (this.projectileCount != 0) {
                    for (int i = 0; i < this.projectileCount; ++i) {
                        if (!this.projectiles[i].firing && !this.projectiles[i].removed) {
                            // A jet strike first returns to its origin and damages every live unit
                            // in range. Then, unless stage is 3, it moves x to -50, and it starts
                            // its explosion count at 0.
                            if (this.projectiles[i].type == 5) {
                                this.projectiles[i].x = this.projectiles[i].originX;
                                this.projectiles[i].y = this.projectiles[i].originY;

                                for (int k = 0; k < this.spawnIndex; ++k) {
                                    // Only slots below spawnIndex can hold units this wave, so
                                    // every scan stops there.
                                    if (this.units[k] != null && this.units[k].active && !this.units[k].destroyed && !this.units[k].arrived && this.projectiles[i].inRange(this.units[k].posX / 100, this.units[k].posY / 100)) {
                                        this.units[k].health -= this.projectiles[i].power;
                                        if (this.units[k].health <= 0) {
                                            this.units[k].destroyed = true;
                                        }
                                    }
                                }

                                if (this.projectiles[i].stage != 3) {
                                    this.projectiles[i].x = -50;
                                }

                                this.projectiles[i].firing = true;
                                this.projectiles[i].explosionFrame = 0;
                            } else if (this.projectiles[i].locked) {
                                // The locked target is hit again only while it exists, is active,
                                // has not arrived, is not destroyed and is still in range. Each
                                // hit subtracts power from health and restarts fireFrame at 0.
                                if (this.units[this.projectiles[i].targetIndex] != null && this.units[this.projectiles[i].targetIndex].active && !this.units[this.projectiles[i].targetIndex].arrived && !this.units[this.projectiles[i].targetIndex].destroyed && this.projectiles[i].inRange(this.units[this.projectiles[i].targetIndex].posX / 100, this.units[this.projectiles[i].targetIndex].posY / 100)) {
                                    this.projectiles[i].firing = true;
                                    this.projectiles[i].fireFrame = 0;
                                    this.units[this.projectiles[i].targetIndex].health -= this.projectiles[i].power;
                                    if (this.units[this.projectiles[i].targetIndex].health <= 0) {
                                        this.units[this.projectiles[i].targetIndex].destroyed = true;
                                    }
                                } else {
                                    // Target lost: spawned units are scanned in slot order. The
                                    // !firing test in the condition stops the scan at the first
                                    // hit, and locked stays true with the new targetIndex.
                                    for (int k = 0; k < this.spawnIndex; ++k) {
                                        if (this.units[k] != null && this.units[k].active && !this.projectiles[i].firing && !this.units[k].destroyed && !this.units[k].arrived && this.projectiles[i].inRange(this.units[k].posX / 100, this.units[k].posY / 100)) {
                                            this.projectiles[i].targetIndex = k;
                                            this.projectiles[i].firing = true;
                                            this.projectiles[i].fireFrame = 0;
                                            this.units[k].health -= this.projectiles[i].power;
                                            if (this.units[k].health <= 0) {
                                                this.units[k].destroyed = true;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // First engagement: the first unit in range, in slot order,
                                // becomes the locked target and takes one hit of power right away.
                                for (int k = 0; k < this.spawnIndex; ++k) {
                                    if (this.units[k] != null && this.units[k].active && !this.projectiles[i].firing && !this.units[k].destroyed && !this.units[k].arrived && this.projectiles[i].inRange(this.units[k].posX / 100, this.units[k].posY / 100)) {
                                        this.projectiles[i].targetIndex = k;
                                        this.projectiles[i].locked = true;
                                        this.projectiles[i].firing = true;
                                        this.projectiles[i].fireFrame = 0;
                                        this.units[k].health -= this.projectiles[i].power;
                                        if (this.units[k].health <= 0) {
                                            this.units[k].destroyed = true;
                                        }
                                    }
                                }
                            }
                        } else {
                            this.projectiles[i].update();
                        }
                    }
                }

                // Counts units still active. A unit that becomes inactive during its own update is
                // still counted this tick, so the level clears one tick later.
                int activeCount = 0;

                for (int i = 0; i < this.units.length; ++i) {
                    if (this.units[i] != null && this.units[i].active) {
                        if (!this.units[i].active) {
                            this.units[i] = null;
                        } else {
                            this.units[i].update();
                            ++activeCount;
                        }
                    }
                }

                // A level clears only when every slot has been spawned and none is active. Null
                // slots left by exhausted entry points count as inactive.
                if (this.spawnIndex == this.units.length && activeCount == 0) {
                    this.levelClear = true;
                }
            } else if (this.idleTicks < 30) {
                ++this.idleTicks;
            }
        }

        // repaint runs on every call, including while paused and on the end screens.
        this.repaint();
    }
}
