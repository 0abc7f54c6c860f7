package game;

import java.util.Vector;

/**
 * The client's state: one instance that holds the root screen, the display metrics, the frame
 * counters, the session values and the data tables. Screens reach it as getInstance() and under
 * the other accessor names below, which all return the same instance.
 */
public final class Game {

    private static Game instance;

    // ---- start-up flags
    /** Set by the launcher once the window and graphics exist; DataLoader waits for it. */
    public static volatile boolean ready;
    /** Set when the loading screen has finished. */
    public static boolean started;
    public static boolean hasNativeUi;
    public static boolean isMobile;
    public static boolean compactMode;
    public static boolean limitedMode;
    public static boolean autoMode;
    public static boolean showManaWarning;
    public static boolean autoBuyPending;
    public static boolean autoEquipPending;
    public static boolean pendingFlag;
    public static int resumeState;
    public static int phase;
    public static int syncLevel;
    public static int targetMapId = -1;
    public static int targetX;
    public static int targetY;

    // ---- the root screen: the Base at the bottom of the stack that gets the input. Screens
    // reach it under several names; setScreen keeps them all on the same screen.
    public Base screenManager;
    public Base screens;
    public Base dialogs;
    public Base dialog;
    public Base messageBox;
    public Base inventory;
    public Base screen;
    public Base notifier;
    public Base notices;
    public Base messageLog;
    public Base chatBox;
    public Base currentScreen;
    /** The tutorial's hint arrow, under the names the screens use for it. */
    public final Tutorial pointer = Tutorial.getInstance();
    public final Tutorial hintArrow = pointer;
    public final Tutorial cursor = pointer;
    public final Tutorial cursorHint = pointer;
    public final Tutorial cursorIndicator = pointer;
    public boolean showingMenu;
    public int closeCountdown;

    // ---- display, in game units (one unit is scale pixels)
    public int width;
    public int height;
    public int screenWidth;
    public int screenHeight;
    public int scale = 1;
    public int scaleMode;
    public int charWidth = 6;
    public int viewX;
    public int viewY;
    public int viewLeft;
    public int viewTop;
    public int viewRight;
    public int viewBottom;
    public int viewWidth;
    public int cameraX;
    public int cameraY;
    public Label viewOffset = new Label();
    public boolean needsRedraw;
    public boolean frameDrawn;

    // ---- frame counters: both advance once per frame
    public int tick;
    public int frameCount;

    // ---- session values sent in the opening packet and shown on screen
    public String playerName = "";
    public int playerId;
    public boolean debugMode;
    public boolean debug;
    public boolean devMode;
    public int mapIndex;
    public int mapId;
    public int difficulty;
    public int gold;
    public int xp;
    public int tickCount;
    public int hp;
    public int maxHp;
    public int mana;
    public int maxMana;
    public boolean waiting;

    public static Game getInstance() {
        if (instance == null) {
            instance = new Game();
        }
        return instance;
    }

    public static Game current() {
        return getInstance();
    }

    public static Game instance() {
        return getInstance();
    }

    public static Game get() {
        return getInstance();
    }

    public static Game getLayout() {
        return getInstance();
    }

    public static Game getWorld() {
        return getInstance();
    }

    public static Game getGame() {
        return getInstance();
    }

    public static boolean isReady() {
        return ready;
    }

    /** Sets the size of the display, in game units. */
    public void setSize(int width, int height) {
        this.width = this.screenWidth = width;
        this.height = this.screenHeight = height;
        viewWidth = width;
        viewRight = viewLeft + width;
        viewBottom = viewTop + height;
    }

    /** One frame has passed. */
    public void advanceFrame() {
        ++tick;
        ++frameCount;
        ++tickCount;
    }

    /** Makes screen the root screen: the one painted at the bottom and given the input. */
    public void setScreen(Base screen) {
        screenManager = screens = dialogs = dialog = messageBox = inventory = this.screen = notifier = notices = messageLog = chatBox = currentScreen = screen;
        showingMenu = false;
    }

    public void pushScreen(Base screen) {
        setScreen(screen);
    }

    /** Leaves whatever runs and shows the login screen again. */
    public void returnToMenu() {
        setScreen(Profile2.current());
    }

    /** Ends the program. */
    public void close() {
        com.badlogic.gdx.Gdx.app.exit();
    }
}
