/*
 * Runs the game's front-end screens on one MIDP canvas: splash with progress bar, sound prompt,
 * main and pause menus, instructions, top scores, an animated TV-style briefing, a spinning globe
 * where the player picks a city, a country picker, a loading bar and an online scorecard. The int
 * field state selects what paint draws and what keyPressed and activate do. Many states are
 * transitional: paint only rewrites state and returns, so the real screen appears on the following
 * repaint. Each call to update advances the counters of the current screen, starts the music
 * unless sound is off, and asks for a repaint. Two HTTP requests run on their own threads, one
 * filling the global scorecard and one submitting a score.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Every screen shares this one instance's fields, and counters such as state, menuIndex and tick
 * are reused across several screens, so each transition resets what the next screen reads.
 */
public final class GameCanvas extends Canvas {
    /**
     * Supplies the screen size and centre, the text renderer, the display, the game screen, the
     * stored records and the score form used throughout.
     */
    RapidAction app;
    /**
     * The three splash images are loaded in the constructor and set to null by the paint branch
     * for state -2, once the main menu is about to appear.
     */
    Image introImage;
    Image soundIcon;
    Image logo;
    /**
     * Background of every menu and text screen; like the images below it, it is set to null by
     * releaseImages before the game screen takes over.
     */
    Image menuBackground;
    Image pressButton;
    /**
     * Selected row background in drawButtonMenu; buttonIdle is the unselected row and
     * buttonFocusRim is drawn 1 px higher over the selected row's text.
     */
    Image buttonFocus;
    Image buttonIdle;
    Image buttonFocusRim;
    Image cursor;
    /**
     * Eight globe frames indexed by animFrame 0 to 7 on the spinning screen (state 26) and reused
     * as still backdrops for the cities on the picking screen (state 30).
     */
    Image globeFrame1;
    Image globeFrame2;
    Image globeFrame3;
    Image globeFrame4;
    Image globeFrame5;
    Image globeFrame6;
    Image globeFrame7;
    Image globeFrame8;
    /**
     * Images of the TV-style briefing screen (state 24): tvFrame0 to tvFrame3 are picked by tick,
     * tvDigit0 to tvDigit3 by skylineFrame.
     */
    Image tvBackground;
    Image tvFrame0;
    Image tvFrame1;
    Image tvFrame2;
    Image tvFrame3;
    Image tvDigit0;
    Image tvDigit1;
    Image tvDigit2;
    Image tvDigit3;
    Image tvDigit4;
    Image tvStart;
    Image tvPanel;
    /**
     * An item's index is its offset from state 10 in activate, so the order here fixes which
     * screen each item opens; entry 2 is rewritten when sound is toggled, and being static the new
     * text stays for the whole run.
     */
    static String[] mainMenuItems = {"Start Game", "Instructions", "Sound ON", "Top Score", "Global Scorecard", "About Kestrel Studio", "Exit"};
    /**
     * An item's index is its offset from state 20 in activate: continue, new game, main menu,
     * exit.
     */
    static String[] pauseMenuItems = {"Continue Game", "New Game", "Main menu", "Exit"};
    static String[] globalInfoLines = {"Retrieval of Global", "Scorecard will depend", "on carrier networks", "and handset compatibility"};
    static String[] submitInfoLines = {"Submit your score to", "compete with gamers", "all round the globe.", "(This feature will", "depend on carrier ", "networks and handset", "compatibility.)"};
    static String[] didYouKnowLines = {"Did you know that Fugu", "is a fatal delicacy?", "Now experience the same", "heart pounding but yet", "deliciously prepared", "menu of games @", "www.kestrelstudio.example.", "What r u waiting for?", "Get Hooked!"};
    private static String[] buttonLabels = {"Submit Score", "Play again"};
    private static String[] instructionLines = {"Use 4&6 to control your car.", "Acceleration is automatic", "and you need to complete", "3 laps in the shortest", "time to set a high score"};
    /**
     * Filled by parseGlobalScores with one display line per entry and read by the scorecard screen
     * (state 28); it stays null until a fetch has been parsed.
     */
    String[] scores;
    /**
     * Stays null if the player could not be created in the constructor; every later call on it
     * sits in a try block that swallows the error.
     */
    Player player;
    /**
     * Both names are overwritten by the paint branch for state 30 with the highlighted city, and
     * activate sends landmarkName to the location lookup, so they follow the last painted city.
     */
    String landmarkName = "Sears Towers";
    String cityName = "Chicago";
    /**
     * Scrolled across the TV panel by update through alertScrollX.
     */
    String alertText = "Terrorists strike targets across the globe. Rapid Action Force to be deployed to quell terrorists.";
    /**
     * Raw reply of the scorecard request, grown one byte at a time and then cut apart entry by
     * entry in parseGlobalScores.
     */
    private String response;
    /**
     * Selected row in whichever menu is shown; activate turns it into the next state number.
     */
    int menuIndex;
    /**
     * Screen selector: 0 splash, -1 sound prompt, 1 intro image, 2 main menu, 3 pause menu, 10 to
     * 16 main menu actions, 20 to 23 pause actions, 24 TV briefing, 26 globe spin, 28 scorecard,
     * 29 submit prompt, 30 city pick, 60 country pick, 61 start game, 62 loading.
     */
    int state;
    /**
     * 0 means sound on and 1 means off; update starts the player only while it is 0.
     */
    int soundOff;
    /**
     * Globe frame 0 to 7 for state 26, advanced by update every third call.
     */
    int animFrame;
    /**
     * Highlighted city 0 to 9 on the city pick screen; left and right keys wrap it at both ends.
     */
    int cityIndex;
    /**
     * Cycles 0 to 3, stepping once each time tick completes a 75-step round on the TV screen.
     */
    int skylineFrame;
    /**
     * Counts 0 to 19 on the city pick screen; from 5 one red ring is drawn round the cursor and
     * from 10 a second, wider ring, giving a blinking pulse.
     */
    int pulse;
    /**
     * Shared counter: the splash adds 5 per paint up to 100, while the TV screen adds 1 per update
     * up to 75; each use resets it to 0 when it finishes.
     */
    int tick;
    /**
     * Counts how often the globe spin has come back to frame 4; at 2 the spin ends.
     */
    int roundCount;
    int animTick;
    int alertScrollX;
    int hintScrollX;
    /**
     * Index in scores of the top row shown on the scorecard, kept between 0 and scores.length - 5
     * by the up and down keys.
     */
    int scoreOffset;
    /**
     * Entry count read from the reply; it sizes the scores array.
     */
    int scoreCount;
    static String locationHint = "Press 0 to Enter Location of your choice. Press 5/Joystick to select current location.";
    /**
     * Background lookup started from the city pick screen; the loading screen polls its finished
     * flag and drops it once set.
     */
    LocationFetcher locationFetcher;
    /**
     * Loading bar phase 0 to 49, advanced by update while the lookup runs.
     */
    int loadTick;
    /**
     * One letter per row of countries, so an index into either array means the same letter.
     */
    String[] countryLetters = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    /**
     * Each row ends with "other" and none is empty, so item 0 of any row is always valid after
     * countryItem is reset on a letter change.
     */
    String[][] countries;
    int countryIndex;
    int countryItem;

    public GameCanvas(RapidAction app) {
        this.app = app;
        // The splash images load in their own try so that a failure here leaves only these three
        // null and still lets loadImages run.
        try {
            this.introImage = Image.createImage("/intro.png");
            this.soundIcon = Image.createImage("/sound.png");
            this.logo = Image.createImage("/fuguLogo.png");
        }
        catch (Exception exception) {
        }
        this.loadImages();
        this.countries = new String[][]{{"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"}, {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"}, {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"}, {"Denmark", "other"}, {"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"}, {"Finland", "France", "other"}, {"Germany", "Ghana", "Greece", "other"}, {"Hong Kong", "Hungary", "other"}, {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"}, {"Jamaica", "Japan", "Jordan", "other"}, {"Kazakhstan", "Kenya", "Kuwait", "other"}, {"Latvia", "Lebanon", "Libya", "Lithuania", "other"}, {"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"}, {"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"}, {"Oman", "other"}, {"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"}, {"Qatar", "other"}, {"Romania", "Russia", "other"}, {"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"}, {"Taiwan", "Tanzania", "Thailand", "Turkey", "other"}, {"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"}, {"Venezuela", "Vietnam", "other"}, {"other"}, {"other"}, {"Yemen", "other"}, {"Zambia", "Zimbabwe", "other"}};
        try {
            // The intro MIDI is read from the application's resources; prefetch and realize
            // prepare it so that the first start in update can begin playing.
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/intro.mid"), "audio/midi");
            this.player.prefetch();
            this.player.realize();
        }
        catch (IOException iOException) {
            // A failure only prints; player may then be null or not prepared, and later calls on
            // it fall into their empty catch blocks.
            System.out.println(iOException);
        }
        catch (MediaException mediaException) {
            mediaException.printStackTrace();
        }
    }

    /**
     * All images load in one try, so the first missing resource stops the rest and leaves them
     * null; drawImage on a null image then throws inside paint.
     */
    final void loadImages() {
        try {
            this.menuBackground = Image.createImage("/menubg.png");
            this.pressButton = Image.createImage("/pess.png");
            this.buttonFocus = Image.createImage("/btn0.png");
            this.buttonIdle = Image.createImage("/btn1.png");
            this.buttonFocusRim = Image.createImage("/btn2.png");
            this.cursor = Image.createImage("/cursor.png");
            this.globeFrame1 = Image.createImage("/1.png");
            this.globeFrame2 = Image.createImage("/2.png");
            this.globeFrame3 = Image.createImage("/3.png");
            this.globeFrame4 = Image.createImage("/4.png");
            this.globeFrame5 = Image.createImage("/5.png");
            this.globeFrame6 = Image.createImage("/6.png");
            this.globeFrame7 = Image.createImage("/7.png");
            this.globeFrame8 = Image.createImage("/8.png");
            this.tvBackground = Image.createImage("/tv/tbg.png");
            this.tvFrame0 = Image.createImage("/tv/f0.png");
            this.tvFrame1 = Image.createImage("/tv/f1.png");
            this.tvFrame2 = Image.createImage("/tv/f2.png");
            this.tvFrame3 = Image.createImage("/tv/f3.png");
            this.tvDigit0 = Image.createImage("/tv/0.png");
            this.tvDigit1 = Image.createImage("/tv/1.png");
            this.tvDigit2 = Image.createImage("/tv/2.png");
            this.tvDigit3 = Image.createImage("/tv/3.png");
            this.tvDigit4 = Image.createImage("/tv/4.png");
            this.tvStart = Image.createImage("/tv/start.png");
            this.tvPanel = Image.createImage("/tv/tbg1.png");
        }
        catch (Exception exception) {
        }
    }

    /**
     * Drops the references to the menu, globe and TV images so their memory can be reclaimed
     * before the game screen loads its own images (state 61); the splash images are not touched
     * here.
     */
    final void releaseImages() {
        this.menuBackground = null;
        this.pressButton = null;
        this.buttonFocus = null;
        this.buttonIdle = null;
        this.buttonFocusRim = null;
        this.cursor = null;
        this.globeFrame1 = null;
        this.globeFrame2 = null;
        this.globeFrame3 = null;
        this.globeFrame4 = null;
        this.globeFrame5 = null;
        this.globeFrame6 = null;
        this.globeFrame7 = null;
        this.globeFrame8 = null;
        this.tvBackground = null;
        this.tvFrame0 = null;
        this.tvFrame1 = null;
        this.tvFrame2 = null;
        this.tvFrame3 = null;
        this.tvDigit0 = null;
        this.tvDigit1 = null;
        this.tvDigit2 = null;
        this.tvDigit3 = null;
        this.tvDigit4 = null;
        this.tvStart = null;
        this.tvPanel = null;
    }

    /**
     * Draws the lines one under another, spacing pixels apart, each centred on x, the first at y.
     */
    private void drawTextLines(Graphics graphics, String[] lines, int x, int y, int spacing) {
        this.app.textRenderer.setStyle(2);
        int n = 0;
        while (n < lines.length) {
            this.app.textRenderer.drawText(graphics, lines[n], x, y + n * spacing, 17, 1);
            ++n;
        }
    }

    /**
     * Rows are 25 px apart from y and centred on the screen; the selected row gets the focus
     * image, its label, and then the rim drawn 1 px higher so it lies over the label.
     */
    private void drawButtonMenu(Graphics graphics, String[] items, int selected, int y) {
        this.app.textRenderer.setStyle(2);
        int n = 0;
        while (n < items.length) {
            if (n == selected) {
                graphics.drawImage(this.buttonFocus, this.app.centerX, y + n * 25, 17);
                this.app.textRenderer.drawText(graphics, items[n], this.app.centerX, y + n * 25 + 4, 17, 1);
                graphics.drawImage(this.buttonFocusRim, this.app.centerX, y - 1 + n * 25, 17);
            } else {
                graphics.drawImage(this.buttonIdle, this.app.centerX, y + n * 25, 17);
                this.app.textRenderer.drawText(graphics, items[n], this.app.centerX, y + n * 25 + 4, 17, 1);
            }
            ++n;
        }
    }

    /**
     * Every branch returns straight away, so exactly one screen is drawn per call; states with no
     * branch here draw nothing.
     */
    @Override
    public final void paint(Graphics graphics) {
        switch (this.state) {
            // Reached after the intro image; frees the splash images and switches to the main
            // menu, which appears on the next repaint.
            case -2: {
                this.introImage = null;
                this.soundIcon = null;
                this.logo = null;
                this.state = 2;
                return;
            }
            case -1: {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, this.app.screenWidth, this.app.screenHeight);
                // Anchor 3 centres the sound icon both ways on the screen centre.
                graphics.drawImage(this.soundIcon, this.app.centerX, this.app.centerY, 3);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, this.app.screenHeight - 20, this.app.screenWidth, 20);
                this.app.textRenderer.setStyle(2);
                // The soft key labels sit in a 20 px black strip along the bottom edge.
                this.app.textRenderer.drawText(graphics, "(#)No", 220, this.app.screenHeight - 13, 17, 1);
                this.app.textRenderer.drawText(graphics, "Yes(*)", 20, this.app.screenHeight - 13, 17, 1);
                return;
            }
            case 0: {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, this.app.screenWidth, this.app.screenHeight);
                // The bar is 100 px wide and tick starts at 0 in steps of 5, so after 20 paints
                // the black fill covers the red one and tick equals exactly 100, which moves on to
                // the sound prompt.
                this.tick += 5;
                graphics.drawImage(this.logo, this.app.centerX, this.app.centerY, 3);
                graphics.setColor(255, 0, 0);
                graphics.fillRect(70, 250, 100, 8);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(70, 250, this.tick, 8);
                if (this.tick != 100) return;
                this.state = -1;
                this.tick = 0;
                return;
            }
            case 1: {
                // Anchor 20 puts the image's top-left corner at the origin.
                graphics.drawImage(this.introImage, 0, 0, 20);
                return;
            }
            case 2: {
                graphics.drawImage(this.menuBackground, 0, 0, 20);
                this.drawButtonMenu(graphics, mainMenuItems, this.menuIndex, 100);
                return;
            }
            case 3: {
                graphics.drawImage(this.menuBackground, 0, 0, 20);
                this.drawButtonMenu(graphics, pauseMenuItems, this.menuIndex, 100);
                return;
            }
            // States 20 to 23 are the pause menu items: continue goes to the start logic of state
            // 10 with the game left resumable.
            case 20: {
                this.state = 10;
                return;
            }
            case 21: {
                // A new game first marks the paused game as not resumable, so state 10 opens the
                // briefing instead of resuming.
                this.app.gameScreen.canContinue = false;
                this.state = 10;
                this.menuIndex = 0;
                return;
            }
            case 22: {
                this.menuIndex = 0;
                this.state = 2;
                return;
            }
            // Exit from the pause menu reuses the exit state of the main menu.
            case 23: {
                this.state = 16;
                return;
            }
            case 11: {
                graphics.drawImage(this.menuBackground, 0, 0, 20);
                this.drawTextLines(graphics, instructionLines, this.app.centerX, 120, 14);
                return;
            }
            case 12: {
                // The sound item works as a toggle: it stops or starts the player, swaps the menu
                // label and goes back to the main menu without drawing anything itself.
                if (this.soundOff == 0) {
                    try {
                        this.player.stop();
                    }
                    catch (Exception exception) {
                    }
                    this.soundOff = 1;
                    mainMenuItems[2] = "Sound OFF";
                    this.state = 2;
                    // The repaint makes the main menu appear with its new label without waiting
                    // for the next update.
                    this.repaint();
                    return;
                }
                try {
                    this.player.start();
                }
                catch (Exception exception) {
                }
                this.soundOff = 0;
                mainMenuItems[2] = "Sound ON";
                this.state = 2;
                this.repaint();
                return;
            }
            case 10: {
                // A paused game resumes directly through state 61; otherwise the TV briefing
                // (state 24) comes first.
                if (this.app.gameScreen.canContinue) {
                    this.state = 61;
                    return;
                }
                this.state = 24;
                return;
            }
            case 24: {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, this.app.screenWidth, this.app.screenHeight);
                // The panel is drawn before the TV background, so the scrolling alert text is seen
                // only where the background leaves it visible.
                graphics.drawImage(this.tvPanel, 71, 221, 20);
                this.app.textRenderer.drawText(graphics, this.alertText, this.alertScrollX, 229, 17, 1);
                graphics.drawImage(this.tvBackground, 0, 54, 20);
                graphics.drawImage(this.tvStart, this.app.centerX, 278, 17);
                // The skyline image follows skylineFrame; tvDigit1 sits 1 px further left than the
                // others.
                switch (this.skylineFrame) {
                    case 0: {
                        graphics.drawImage(this.tvDigit0, 110, 71, 20);
                        break;
                    }
                    case 1: {
                        graphics.drawImage(this.tvDigit1, 109, 71, 20);
                        break;
                    }
                    case 2: {
                        graphics.drawImage(this.tvDigit2, 110, 71, 20);
                        break;
                    }
                    case 3: {
                        graphics.drawImage(this.tvDigit3, 110, 71, 20);
                    }
                }
                // Drawn on every paint after the skyline image chosen above.
                graphics.drawImage(this.tvDigit4, 110, 71, 20);
                // The tick ranges pick the frame within a 75-step round: tvFrame0 up to 39, then
                // 1, 2, 3, 0, 1, 2, 3 for five steps each, for example tick 52 shows tvFrame3.
                if (this.tick < 40) {
                    graphics.drawImage(this.tvFrame0, 47, 103, 20);
                    return;
                }
                if (this.tick >= 40 && this.tick < 45) {
                    graphics.drawImage(this.tvFrame1, 46, 103, 20);
                    return;
                }
                if (this.tick >= 45 && this.tick < 50) {
                    graphics.drawImage(this.tvFrame2, 47, 103, 20);
                    return;
                }
                if (this.tick >= 50 && this.tick < 55) {
                    graphics.drawImage(this.tvFrame3, 47, 103, 20);
                    return;
                }
                if (this.tick >= 55 && this.tick < 60) {
                    graphics.drawImage(this.tvFrame0, 47, 103, 20);
                    return;
                }
                if (this.tick >= 60 && this.tick < 65) {
                    graphics.drawImage(this.tvFrame1, 46, 103, 20);
                    return;
                }
                if (this.tick >= 65 && this.tick < 70) {
                    graphics.drawImage(this.tvFrame2, 47, 103, 20);
                    return;
                }
                // Only tick 70 to 74 reach the last frame; update resets tick at 75, so nothing
                // above that is painted.
                if (this.tick < 70) return;
                if (this.tick >= 75) return;
                graphics.drawImage(this.tvFrame3, 47, 103, 20);
                return;
            }
            case 13: {
                this.app.textRenderer.setStyle(2);
                graphics.drawImage(this.menuBackground, 0, 0, 20);
                // A header row plus the five stored top scores, 25 px apart, each with a red rule
                // under it.
                String[] labels = new String[]{"Top5", "1", "2", "3", "4", "5"};
                String[] values = new String[]{"Score", "" + this.app.records.topScores[0], "" + this.app.records.topScores[1], "" + this.app.records.topScores[2], "" + this.app.records.topScores[3], "" + this.app.records.topScores[4]};
                int n = 0;
                while (n < labels.length) {
                    this.app.textRenderer.drawText(graphics, labels[n], 80, 117 + n * 25, 17, 1);
                    this.app.textRenderer.drawText(graphics, values[n], 160, 117 + n * 25, 17, 1);
                    graphics.setColor(255, 0, 0);
                    graphics.drawLine(23, 130 + n * 25, 210, 130 + n * 25);
                    ++n;
                }
                return;
            }
            case 14: {
                graphics.drawImage(this.menuBackground, 0, 0, 20);
                this.drawTextLines(graphics, globalInfoLines, this.app.centerX, 140, 14);
                this.app.textRenderer.drawText(graphics, "(#)Back", 190, 260, 17, 1);
                this.app.textRenderer.drawText(graphics, "Continue(*)", 60, 260, 17, 1);
                return;
            }
            case 15: {
                graphics.drawImage(this.menuBackground, 0, 0, 20);
                this.drawTextLines(graphics, didYouKnowLines, this.app.centerX, 120, 14);
                return;
            }
            case 28: {
                graphics.drawImage(this.menuBackground, 0, 0, 20);
                this.app.textRenderer.drawText(graphics, "GLOBAL SCORECARD", this.app.centerX, 117, 17, 1);
                int n = 0;
                // Shows at most five entries from scoreOffset and stops early near the end of the
                // list.
                while (n < 5 && n + this.scoreOffset < this.scores.length) {
                    graphics.setColor(255, 0, 0);
                    graphics.drawLine(23, 160 + n * 25, 210, 160 + n * 25);
                    this.app.textRenderer.drawText(graphics, this.scores[n + this.scoreOffset], this.app.centerX, 142 + n * 25, 17, 1);
                    ++n;
                }
                // scroll markers
                if (this.scoreOffset > 0) {
                    this.app.textRenderer.drawText(graphics, "{", this.app.centerX, 270, 17, 1);
                }
                // The lower marker shows while entries remain below; with 8 entries it is shown at
                // offsets 0 to 2 and hidden at 3.
                if (this.scoreOffset < this.scores.length - 5) {
                    this.app.textRenderer.drawText(graphics, "}", this.app.centerX, 274, 17, 1);
                }
                return;
            }
            case 29: {
                graphics.drawImage(this.menuBackground, 0, 0, 20);
                this.drawTextLines(graphics, submitInfoLines, this.app.centerX, 120, 14);
                this.app.textRenderer.drawText(graphics, "(#)No", 190, 260, 17, 1);
                this.app.textRenderer.drawText(graphics, "Yes(*)", 50, 260, 17, 1);
                return;
            }
            case 16: {
                // Exit ends the MIDlet from inside paint: the app cleans up and then tells the
                // platform it is destroyed.
                this.app.destroyApp(false);
                this.app.notifyDestroyed();
                return;
            }
            case 26: {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, this.app.screenWidth, this.app.screenHeight);
                // animFrame 0 to 7 picks one of the eight globe images, centred at 40 px from the
                // top.
                switch (this.animFrame) {
                    case 0: {
                        graphics.drawImage(this.globeFrame1, this.app.centerX, 40, 17);
                        return;
                    }
                    case 1: {
                        graphics.drawImage(this.globeFrame2, this.app.centerX, 40, 17);
                        return;
                    }
                    case 2: {
                        graphics.drawImage(this.globeFrame3, this.app.centerX, 40, 17);
                        return;
                    }
                    case 3: {
                        graphics.drawImage(this.globeFrame4, this.app.centerX, 40, 17);
                        return;
                    }
                    case 4: {
                        graphics.drawImage(this.globeFrame5, this.app.centerX, 40, 17);
                        return;
                    }
                    case 5: {
                        graphics.drawImage(this.globeFrame6, this.app.centerX, 40, 17);
                        return;
                    }
                    case 6: {
                        graphics.drawImage(this.globeFrame7, this.app.centerX, 40, 17);
                        return;
                    }
                    case 7: {
                        graphics.drawImage(this.globeFrame8, this.app.centerX, 40, 17);
                        return;
                    }
                }
                return;
            }
            case 30: {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, this.app.screenWidth, this.app.screenHeight);
                // Each city draws its globe frame, places the cursor at fixed coordinates, and
                // stores its city and landmark names, which the caption below and activate then
                // use.
                switch (this.cityIndex) {
                    case 0: {
                        graphics.drawImage(this.globeFrame1, this.app.centerX, 40, 17);
                        graphics.drawImage(this.cursor, 41, 109, 20);
                        this.landmarkName = "Burj";
                        this.cityName = "Dubai";
                        // With pulse 0 to 4 no ring is drawn, 5 to 9 one ring, 10 to 19 both
                        // rings, for example pulse 12 shows both.
                        if (this.pulse >= 5) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(39, 107, 16, 16, 0, 360);
                        }
                        if (this.pulse >= 10) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(36, 104, 22, 22, 0, 360);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        graphics.drawImage(this.globeFrame2, this.app.centerX, 40, 17);
                        graphics.drawImage(this.cursor, 71, 99, 20);
                        this.landmarkName = "Taipei 101";
                        this.cityName = "Taipei";
                        if (this.pulse >= 5) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(69, 97, 16, 16, 0, 360);
                        }
                        if (this.pulse >= 10) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(66, 94, 22, 22, 0, 360);
                            break;
                        }
                        break;
                    }
                    case 2: {
                        graphics.drawImage(this.globeFrame2, this.app.centerX, 40, 17);
                        graphics.drawImage(this.cursor, 131, 203, 20);
                        this.landmarkName = "Melbourne Tennis Park";
                        this.cityName = "Melbourne";
                        if (this.pulse >= 5) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(129, 201, 16, 16, 0, 360);
                        }
                        if (this.pulse >= 10) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(126, 198, 22, 22, 0, 360);
                            break;
                        }
                        break;
                    }
                    case 3: {
                        graphics.drawImage(this.globeFrame4, this.app.centerX, 40, 17);
                        graphics.drawImage(this.cursor, 142, 77, 20);
                        this.landmarkName = "Chinatown";
                        this.cityName = "San Fransisco";
                        if (this.pulse >= 5) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(140, 75, 16, 16, 0, 360);
                        }
                        if (this.pulse >= 10) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(137, 72, 22, 22, 0, 360);
                            break;
                        }
                        break;
                    }
                    case 4: {
                        graphics.drawImage(this.globeFrame5, this.app.centerX, 40, 17);
                        graphics.drawImage(this.cursor, 105, 68, 20);
                        this.landmarkName = "Sears Towers";
                        this.cityName = "Chicago";
                        if (this.pulse >= 5) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(102, 66, 16, 16, 0, 360);
                        }
                        if (this.pulse >= 10) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(99, 63, 22, 22, 0, 360);
                            break;
                        }
                        break;
                    }
                    case 5: {
                        graphics.drawImage(this.globeFrame5, this.app.centerX, 40, 17);
                        graphics.drawImage(this.cursor, 120, 67, 20);
                        this.landmarkName = "Lincoln Memorial";
                        this.cityName = "Washington D.C.";
                        if (this.pulse >= 5) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(118, 65, 16, 16, 0, 360);
                        }
                        if (this.pulse >= 10) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(115, 62, 22, 22, 0, 360);
                            break;
                        }
                        break;
                    }
                    case 6: {
                        graphics.drawImage(this.globeFrame5, this.app.centerX, 40, 17);
                        graphics.drawImage(this.cursor, 126, 76, 20);
                        this.landmarkName = "Stock Exchange";
                        this.cityName = "New York";
                        if (this.pulse >= 5) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(124, 74, 16, 16, 0, 360);
                        }
                        if (this.pulse >= 10) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(121, 71, 22, 22, 0, 360);
                            break;
                        }
                        break;
                    }
                    case 7: {
                        graphics.drawImage(this.globeFrame7, this.app.centerX, 40, 17);
                        graphics.drawImage(this.cursor, 107, 57, 20);
                        this.landmarkName = "Trafalgar Square";
                        this.cityName = "London";
                        if (this.pulse >= 5) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(105, 55, 16, 16, 0, 360);
                        }
                        if (this.pulse >= 10) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(102, 52, 22, 22, 0, 360);
                            break;
                        }
                        break;
                    }
                    case 8: {
                        graphics.drawImage(this.globeFrame8, this.app.centerX, 40, 17);
                        graphics.drawImage(this.cursor, 64, 64, 20);
                        this.landmarkName = "Kremlin";
                        this.cityName = "Russia";
                        if (this.pulse >= 5) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(62, 62, 16, 16, 0, 360);
                        }
                        if (this.pulse >= 10) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(59, 59, 22, 22, 0, 360);
                            break;
                        }
                        break;
                    }
                    case 9: {
                        graphics.drawImage(this.globeFrame8, this.app.centerX, 40, 17);
                        graphics.drawImage(this.cursor, 57, 109, 20);
                        this.landmarkName = "Cairo Tower";
                        this.cityName = "Cairo";
                        if (this.pulse >= 5) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(55, 107, 16, 16, 0, 360);
                        }
                        if (this.pulse >= 10) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(52, 104, 22, 22, 0, 360);
                            break;
                        }
                    }
                }
                // The caption uses the names just stored by the switch above.
                String label = this.cityName + ", " + this.landmarkName;
                this.app.textRenderer.setStyle(1);
                this.app.textRenderer.drawText(graphics, label, this.app.centerX, 250, 17, 1);
                this.app.textRenderer.setStyle(2);
                this.app.textRenderer.drawText(graphics, locationHint, this.hintScrollX, 308, 20, 1);
                return;
            }
            case 60: {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, this.app.screenWidth, this.app.screenHeight);
                this.app.textRenderer.setStyle(2);
                this.app.textRenderer.drawText(graphics, "select your country", this.app.centerX, 10, 17, 1);
                this.app.textRenderer.drawText(graphics, "<", 42, 30, 17, 1);
                this.app.textRenderer.drawText(graphics, ">", 199, 30, 17, 1);
                // Draws a strip of 15 letters 10 px apart; while countryIndex is below 15 the
                // strip shows the first 15 letters and highlights the selected one.
                int n = 0;
                while (n < 15) {
                    if (this.countryIndex < 15) {
                        if (n == this.countryIndex) {
                            this.app.textRenderer.setStyle(1);
                            this.app.textRenderer.drawText(graphics, this.countryLetters[n], 50 + n * 10, 30, 17, 1);
                        } else {
                            this.app.textRenderer.setStyle(2);
                            this.app.textRenderer.drawText(graphics, this.countryLetters[n], 50 + n * 10, 30, 17, 1);
                        }
                    } else if (n == 14) {
                        this.app.textRenderer.setStyle(1);
                        this.app.textRenderer.drawText(graphics, this.countryLetters[n + (this.countryIndex - 14)], 50 + n * 10, 30, 17, 1);
                    } else {
                        this.app.textRenderer.setStyle(2);
                        this.app.textRenderer.drawText(graphics, this.countryLetters[n + (this.countryIndex - 14)], 50 + n * 10, 30, 17, 1);
                    }
                    ++n;
                }
                n = 0;
                // Lists the countries of the selected letter 10 px apart and highlights
                // countryItem.
                while (n < this.countries[this.countryIndex].length) {
                    if (n == this.countryItem) {
                        this.app.textRenderer.setStyle(1);
                        this.app.textRenderer.drawText(graphics, this.countries[this.countryIndex][n], this.app.centerX, 50 + n * 10, 17, 1);
                    } else {
                        this.app.textRenderer.setStyle(2);
                        this.app.textRenderer.drawText(graphics, this.countries[this.countryIndex][n], this.app.centerX, 50 + n * 10, 17, 1);
                    }
                    ++n;
                }
                graphics.drawImage(this.pressButton, this.app.centerX, 280, 17);
                return;
            }
            case 61: {
                // Starting play frees the menu images, has the game screen load its own, clears
                // its continue and game over flags, sets the engine's mode to 1 and hands the
                // display to the game screen.
                this.releaseImages();
                this.app.gameScreen.loadImages();
                this.app.gameScreen.canContinue = false;
                this.app.gameScreen.gameOver = false;
                this.app.engine.mode = 1;
                this.app.display.setCurrent(this.app.gameScreen);
                return;
            }
            case 62: {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, this.app.screenWidth, this.app.screenHeight);
                // Once the location lookup is done, the game screen takes over and the fetcher
                // reference is dropped.
                if (this.locationFetcher.finished) {
                    this.app.engine.mode = 1;
                    this.app.gameScreen.canContinue = false;
                    this.app.display.setCurrent(this.app.gameScreen);
                    this.locationFetcher = null;
                    return;
                }
                graphics.setColor(255, 255, 255);
                graphics.drawRect(60, 140, 120, 30);
                graphics.setColor(0x66FF00);
                // Ten boxes lie 11 px apart from x 67; every 4 steps of loadTick a lit group of up
                // to three boxes moves one box right, for example loadTick 13 lights boxes 2 to 4,
                // and from 48 to 49 none is lit.
                if (this.loadTick < 4) {
                    graphics.fillRect(67, 145, 7, 9);
                } else if (this.loadTick >= 4 && this.loadTick < 8) {
                    graphics.fillRect(67, 145, 7, 9);
                    graphics.fillRect(78, 145, 7, 9);
                } else if (this.loadTick >= 8 && this.loadTick < 12) {
                    graphics.fillRect(67, 145, 7, 9);
                    graphics.fillRect(78, 145, 7, 9);
                    graphics.fillRect(89, 145, 7, 9);
                } else if (this.loadTick >= 12 && this.loadTick < 16) {
                    graphics.fillRect(78, 145, 7, 9);
                    graphics.fillRect(89, 145, 7, 9);
                    graphics.fillRect(100, 145, 7, 9);
                } else if (this.loadTick >= 16 && this.loadTick < 20) {
                    graphics.fillRect(89, 145, 7, 9);
                    graphics.fillRect(100, 145, 7, 9);
                    graphics.fillRect(111, 145, 7, 9);
                } else if (this.loadTick >= 20 && this.loadTick < 24) {
                    graphics.fillRect(100, 145, 7, 9);
                    graphics.fillRect(111, 145, 7, 9);
                    graphics.fillRect(122, 145, 7, 9);
                } else if (this.loadTick >= 24 && this.loadTick < 28) {
                    graphics.fillRect(111, 145, 7, 9);
                    graphics.fillRect(122, 145, 7, 9);
                    graphics.fillRect(133, 145, 7, 9);
                } else if (this.loadTick >= 28 && this.loadTick < 32) {
                    graphics.fillRect(122, 145, 7, 9);
                    graphics.fillRect(133, 145, 7, 9);
                    graphics.fillRect(144, 145, 7, 9);
                } else if (this.loadTick >= 32 && this.loadTick < 36) {
                    graphics.fillRect(133, 145, 7, 9);
                    graphics.fillRect(144, 145, 7, 9);
                    graphics.fillRect(155, 145, 7, 9);
                } else if (this.loadTick >= 36 && this.loadTick < 40) {
                    graphics.fillRect(144, 145, 7, 9);
                    graphics.fillRect(155, 145, 7, 9);
                    graphics.fillRect(166, 145, 7, 9);
                } else if (this.loadTick >= 40 && this.loadTick < 44) {
                    graphics.fillRect(155, 145, 7, 9);
                    graphics.fillRect(166, 145, 7, 9);
                } else if (this.loadTick >= 44 && this.loadTick < 48) {
                    graphics.fillRect(166, 145, 7, 9);
                }
                // The white outlines are drawn last so every box keeps a frame whether lit or not.
                graphics.setColor(255, 255, 255);
                int n = 0;
                while (n < 10) {
                    graphics.drawRect(67 + n * 11, 145, 7, 9);
                    ++n;
                }
                this.app.textRenderer.setStyle(1);
                this.app.textRenderer.drawText(graphics, "Loading...", this.app.centerX, 160, 17, 1);
                return;
            }
        }
    }

    @Override
    public final void keyPressed(int keyCode) {
        // Any exception thrown while handling a key is swallowed, so a bad press is ignored.
        try {
            switch (this.getGameAction(keyCode)) {
                case UP:
                case KEY_NUM2: {
                    if (this.state == 2) {
                        // Moving up from row 0 wraps to the last row: in the seven-item main menu
                        // 0 becomes 6.
                        this.menuIndex = this.menuIndex > 0 ? this.menuIndex - 1 : this.menuIndex + (mainMenuItems.length - 1);
                        return;
                    }
                    if (this.state == 3) {
                        this.menuIndex = this.menuIndex > 0 ? this.menuIndex - 1 : this.menuIndex + (pauseMenuItems.length - 1);
                        return;
                    }
                    // State 25 uses a two-row choice where up only moves from row 1 to row 0.
                    if (this.state == 25 && this.menuIndex == 1) {
                        --this.menuIndex;
                        return;
                    }
                    // At the top of the list the press falls through to the end of the switch with
                    // no change.
                    if (this.state == 28) {
                        if (this.scoreOffset > 0) {
                            --this.scoreOffset;
                            return;
                        }
                        break;
                    }
                    if (this.state == 60) {
                        // Moves up in the current letter's country list and wraps from the first
                        // to the last entry.
                        this.countryItem = this.countryItem > 0 ? this.countryItem - 1 : this.countryItem + (this.countries[this.countryIndex].length - 1);
                        return;
                    }
                    break;
                }
                case LEFT:
                case KEY_NUM4: {
                    if (this.state == 60) {
                        // Changing letter wraps 0 to 25 and resets the country choice, since the
                        // new row may be shorter.
                        this.countryIndex = this.countryIndex > 0 ? this.countryIndex - 1 : this.countryIndex + 25;
                        this.countryItem = 0;
                        return;
                    }
                    if (this.state == 30) {
                        // The city index wraps below 0 to 9.
                        if (--this.cityIndex == -1) {
                            this.cityIndex = 9;
                            return;
                        }
                    }
                    break;
                }
                case RIGHT:
                case KEY_NUM6: {
                    if (this.state == 60) {
                        // Wraps 25 back to 0 and resets the country choice for the same reason as
                        // left.
                        this.countryIndex = this.countryIndex < 25 ? this.countryIndex + 1 : 0;
                        this.countryItem = 0;
                        return;
                    }
                    if (this.state == 30) {
                        // The city index wraps from 10 back to 0.
                        if (++this.cityIndex == 10) {
                            this.cityIndex = 0;
                            return;
                        }
                    }
                    break;
                }
                case DOWN:
                case KEY_NUM8: {
                    if (this.state == 2) {
                        // Moving down from the last row wraps to row 0.
                        this.menuIndex = this.menuIndex < mainMenuItems.length - 1 ? this.menuIndex + 1 : 0;
                        return;
                    }
                    if (this.state == 3) {
                        this.menuIndex = this.menuIndex < pauseMenuItems.length - 1 ? this.menuIndex + 1 : 0;
                        return;
                    }
                    if (this.state == 25 && this.menuIndex == 0) {
                        ++this.menuIndex;
                        return;
                    }
                    if (this.state == 28) {
                        // Stops scrolling once the last five entries are on screen.
                        if (this.scoreOffset < this.scores.length - 5) {
                            ++this.scoreOffset;
                            return;
                        }
                        break;
                    }
                    if (this.state == 60) {
                        // Wraps from the last country of the row back to the first.
                        this.countryItem = this.countryItem < this.countries[this.countryIndex].length - 1 ? this.countryItem + 1 : 0;
                        return;
                    }
                    break;
                }
                case FIRE:
                case KEY_NUM5: {
                    // Select and the centre key both go to activate, which acts on the current
                    // state.
                    this.activate();
                    return;
                }
                default: {
                    // soft keys (-6 left, -7 right) and '*' / '#'
                    if (keyCode == -6 && this.state == 14 || keyCode == KEY_STAR && this.state == 14) {
                        // the request waits on the network, so it runs beside the key events
                        new Thread() {
                            public void run() {
                                GameCanvas.this.fetchGlobalScores();
                            }
                        }.start();
                        return;
                    }
                    // Back from the global scorecard info returns to the main menu without a
                    // request.
                    if (keyCode == -7 && this.state == 14 || keyCode == KEY_POUND && this.state == 14) {
                        this.state = 2;
                        return;
                    }
                    // The sound prompt answer sets the flag and label together, then shows the
                    // intro image.
                    if (keyCode == -6 && this.state == -1 || keyCode == KEY_STAR && this.state == -1) {
                        this.soundOff = 0;
                        mainMenuItems[2] = "Sound ON";
                        this.state = 1;
                        return;
                    }
                    if (keyCode == -7 && this.state == -1 || keyCode == KEY_POUND && this.state == -1) {
                        this.soundOff = 1;
                        mainMenuItems[2] = "Sound OFF";
                        this.state = 1;
                        return;
                    }
                    // Yes on the submit prompt marks the form for online submission and shows it.
                    if (keyCode == -6 && this.state == 29 || keyCode == KEY_STAR && this.state == 29) {
                        this.app.scoreForm.submit = true;
                        this.app.display.setCurrent(this.app.scoreForm);
                        return;
                    }
                    if (keyCode == -7 && this.state == 29 || keyCode == KEY_POUND && this.state == 29) {
                        // The score is kept only if it beats at least one of the five stored top
                        // scores; for stored 500, 400, 300, 200, 100 a final score of 150 beats
                        // 100, so it is recorded and saved, while 100 beats none and returns to
                        // the menu.
                        if (this.app.records.topScores[0] >= this.app.gameScreen.finalScore && this.app.records.topScores[1] >= this.app.gameScreen.finalScore && this.app.records.topScores[2] >= this.app.gameScreen.finalScore && this.app.records.topScores[3] >= this.app.gameScreen.finalScore && this.app.records.topScores[4] >= this.app.gameScreen.finalScore) {
                            this.state = 2;
                            return;
                        }
                        this.app.scoreForm.recordScore();
                        this.app.records.save();
                        this.state = 2;
                        return;
                    }
                    // 0 on the city pick screen opens the form where the player types a location.
                    if (keyCode == KEY_NUM0 && this.state == 30) {
                        this.app.display.setCurrent(this.app.locationForm);
                        return;
                    }
                    // Any other press of the left soft key or star acts like select; the right
                    // soft key or pound returns to the main menu from any state not handled above.
                    if (keyCode != -6 && keyCode != KEY_STAR) {
                        if (keyCode != -7 && keyCode != KEY_POUND) {
                            break;
                        }
                        this.state = 2;
                        break;
                    }
                    this.activate();
                    return;
                }
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Synchronized on the canvas, so a second request started by another press waits until the
     * first has finished.
     */
    private synchronized void fetchGlobalScores() {
        try {
            this.response = "";
            this.scoreOffset = 0;
            // The player's name and e-mail from the score form go into the query string through
            // encode.
            String url = "http://www.kestrelstudio.example/backend/globalhighscore1.asp?game=" + this.app.gameId + "&name=" + encode(this.app.scoreForm.userName) + "&email=" + encode(this.app.scoreForm.email);
            HttpConnection httpConnection = (HttpConnection)Connector.open(url);
            InputStream inputStream = httpConnection.openInputStream();
            httpConnection.getLength();
            httpConnection.getResponseCode();
            int n = 0;
            // Each byte read is appended as one char, so the reply is treated as single-byte text.
            while ((n = inputStream.read()) != -1) {
                this.response += (char)n;
            }
            inputStream.close();
            httpConnection.close();
            this.parseGlobalScores();
        }
        catch (Exception exception) {
            // A failed request sends the player back to the main menu.
            this.state = 2;
            exception.printStackTrace();
        }
    }

    /**
     * Worked example: for "A~~B~~C~~{3" the count is 3; the loop stores "A", then "B", and when n
     * reaches 2 with the info screen still shown the state becomes 28 and the canvas is shown
     * again; "C" is then stored in slot 2 and the loop ends when no "~~" is left.
     */
    private void parseGlobalScores() {
        try {
            // the entry count follows the '{' character
            this.scoreCount = Integer.parseInt(this.response.substring(this.response.indexOf('{') + 1, this.response.length()));
            this.scores = new String[this.scoreCount];
            int n = 0;
            while (this.response.indexOf("~~") != -1) {
                // Each pass stores the text before the first "~~" and then drops it with its
                // separator from response.
                this.scores[n] = this.response.substring(0, this.response.indexOf("~~"));
                this.response = this.response.substring(this.response.indexOf("~~") + 2);
                // Once n reaches the last slot it stays there, so later entries are written into
                // that same slot.
                if (n >= this.scoreCount - 1) continue;
                ++n;
                // the scorecard shows only if the player still waits for it on the info screen
                if (n != this.scoreCount - 1 || this.state != 14) continue;
                this.state = 28;
                this.app.display.setCurrent(this.app.gameCanvas);
            }
        }
        catch (Exception exception) {
            // A reply without a number after '{' throws here and returns to the main menu.
            this.state = 2;
            exception.printStackTrace();
        }
    }

    // a value for a request address: letters, digits and "-._~" stay, every other byte of its
    // UTF-8 form is written as %XX
    private static String encode(String value) throws IOException {
        // Worked example: a space is byte 0x20, 0x100 | 0x20 gives "120" in hex, and dropping the
        // first digit leaves "%20"; the 0x100 bit keeps two digits for small bytes, so 0x0A
        // becomes "%0A".
        StringBuffer encoded = new StringBuffer();
        byte[] bytes = value.getBytes("UTF-8");
        for (int n = 0; n < bytes.length; ++n) {
            int b = bytes[n] & 0xFF;
            if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || "-._~".indexOf(b) != -1) {
                encoded.append((char)b);
            } else {
                encoded.append('%').append(Integer.toHexString(0x100 | b).substring(1).toUpperCase());
            }
        }
        return encoded.toString();
    }

    /**
     * States not listed here ignore select.
     */
    private void activate() {
        switch (this.state) {
            case 1: {
                this.state = -2;
                return;
            }
            case 2: {
                // Main menu row n goes to state 10 + n; only Start Game also resets the row and
                // places the alert text at its starting x of 260.
                this.state = 10 + this.menuIndex;
                if (this.state != 10) return;
                this.menuIndex = 0;
                this.alertScrollX = 260;
                return;
            }
            case 3: {
                // Pause menu row n goes to state 20 + n.
                this.state = 20 + this.menuIndex;
                return;
            }
            case 11: {
                this.state = 2;
                return;
            }
            case 15: {
                this.state = 2;
                return;
            }
            case 13: {
                this.state = 2;
                return;
            }
            // Leaving the briefing starts the globe spin at frame 4 with Chicago (city 4)
            // preselected and the hint text at its starting x.
            case 24: {
                this.state = 26;
                this.animFrame = 4;
                this.hintScrollX = 240;
                this.cityIndex = 4;
                return;
            }
            case 28: {
                this.state = 2;
                return;
            }
            case 30: {
                // City 4 uses lookup mode 0 with no place text; any other city uses mode 1 with
                // its landmark name.
                if (this.cityIndex == 4) {
                    this.locationFetcher = new LocationFetcher(this.app, 0, "");
                } else {
                    // Two cities send different text than their caption shows: Melbourne drops the
                    // word Park and Dubai sends the city and landmark together.
                    if (this.cityIndex == 2) {
                        this.landmarkName = "Melbourne Tennis";
                    } else if (this.cityIndex == 0) {
                        this.landmarkName = "Dubai, Burj";
                    }
                    // Spaces become '+' in the text for the lookup, as in "Dubai,+Burj".
                    this.landmarkName = this.landmarkName.replace(' ', '+');
                    this.locationFetcher = new LocationFetcher(this.app, 1, this.landmarkName);
                }
                // The lookup runs on its own thread; loadTick restarts so the loading bar begins
                // from its first frame.
                this.locationFetcher.start();
                this.loadTick = 0;
                this.state = 62;
                return;
            }
            case 60: {
                // The chosen country completes the score form, the score is recorded, and the
                // name, e-mail and country are stored joined by "::" before saving.
                this.app.scoreForm.country = this.countries[this.countryIndex][this.countryItem];
                this.app.scoreForm.recordScore();
                this.app.records.userData = this.app.scoreForm.userName + "::" + this.app.scoreForm.email + "::" + this.app.scoreForm.country + "::";
                this.app.records.save();
                if (this.app.scoreForm.submit) {
                    try {
                        // Spaces in the name become '_' before encoding, while the score and
                        // series values are appended without encoding.
                        String url = "http://www.kestrelstudio.example/backend/scoresubmission.asp?game=" + this.app.gameId + "&name=" + encode(this.app.scoreForm.userName.replace(' ', '_')) + "&score=" + this.app.scoreForm.score + "&series=" + this.app.series + "&email=" + encode(this.app.scoreForm.email) + "&country=" + encode(this.app.scoreForm.country);
                        // as with the Global Scorecard, the request runs beside the key events
                        new Thread() {
                            public void run() {
                                try {
                                    HttpConnection httpConnection = (HttpConnection)Connector.open(url);
                                    httpConnection.getResponseCode();
                                    httpConnection.close();
                                }
                                catch (Exception exception) {
                                }
                            }
                        }.start();
                    }
                    catch (Exception exception) {
                    }
                    // The menu is shown again right away, whether or not the submission thread has
                    // finished.
                    this.app.gameCanvas.state = 2;
                    return;
                }
                this.state = 2;
                return;
            }
        }
    }

    /**
     * Only the counters of the current screen move, so a screen that is left keeps its values
     * until its entry code resets them.
     */
    public final void update() {
        if (this.state == 24) {
            ++this.tick;
            // One round is 75 calls; the skyline then steps through 0 to 3 and wraps.
            if (this.tick == 75) {
                ++this.skylineFrame;
                if (this.skylineFrame == 4) {
                    this.skylineFrame = 0;
                }
                this.tick = 0;
            }
            // The alert text moves 2 px left per call and starts again at x 260 once it is past
            // -460.
            this.alertScrollX -= 2;
            if (this.alertScrollX < -460) {
                this.alertScrollX = 260;
            }
        } else if (this.state == 26) {
            ++this.animTick;
            // A frame lasts three calls; frames wrap 7 to 0.
            if (this.animTick == 3) {
                ++this.animFrame;
                this.animTick = 0;
                if (this.animFrame == 8) {
                    this.animFrame = 0;
                } else if (this.animFrame == 4) {
                    // Counting each return to frame 4 from the start at 4 takes two full turns, 16
                    // frames or 48 calls, before the city pick screen appears.
                    ++this.roundCount;
                    if (this.roundCount == 2) {
                        this.state = 30;
                        this.animTick = 0;
                        this.roundCount = 0;
                    }
                }
            }
        } else if (this.state == 30) {
            // The hint moves 3 px left per call and restarts at 240 once it reaches -490.
            this.hintScrollX -= 3;
            if (this.hintScrollX <= -490) {
                this.hintScrollX = 240;
            }
            ++this.pulse;
            if (this.pulse == 20) {
                this.pulse = 0;
            }
        } else if (this.state == 62 && !this.locationFetcher.finished) {
            // loadTick wraps at 50, so the bar's sweep repeats until the lookup finishes.
            ++this.loadTick;
            if (this.loadTick >= 50) {
                this.loadTick = 0;
            }
        }
        // The music is started on every call except on the splash, sound prompt and country pick
        // screens, or while sound is off.
        if (!(this.state == -1 || this.state == 0 || this.state == 60 || this.soundOff != 0)) {
            try {
                this.player.start();
            }
            catch (Exception exception) {
            }
        }
        // Every call ends with a repaint, which also carries out the state changes of the
        // transitional paint branches.
        this.repaint();
    }
}
