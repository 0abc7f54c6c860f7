/*
 * Base of the game's drawing surface. Subclasses supply input handling, updating and painting.
 * Static state here is shared by the whole game: the start point and pressed flag of the pointer
 * gesture, the images still loading, and frame-rate and heartbeat timing. pingSent has to come
 * before pingAnswered for a round trip to be measured. The size methods read the libgdx window and
 * divide it by the game's scale.
 */
package game;

/**
 * The drawing surface the launcher feeds: each frame it calls updateGame and then paintGame, and
 * it passes keys and pointer gestures on. A gesture starts with dragAt and pressAt at the point
 * where the pointer went down, moves through moveAt and ends with releaseAt.
 */
public abstract class Sprite {

    /** Where the current or last gesture started, in game units. */
    public static int x;
    public static int y;
    /** True while the pointer is held down. */
    public static boolean pressed;
    /** The images asked for and not yet loaded (see Drawing.loadImage). */
    public static final java.util.Vector loading = new java.util.Vector();
    /**
     * These fields count frames within the current one-second window. fps holds the count of the
     * last window that was completed.
     */
    private static int framesCounted;
    private static long fpsStart;
    private static int fps;
    /**
     * Send time of the heartbeat in flight, or 0 when none is outstanding.
     */
    private static long pingSent;
    private static int ping;

    public Graphics renderer;

    public static void setPosition(int x, int y) {
        Sprite.x = x;
        Sprite.y = y;
    }

    /** Frames painted in the last full second. */
    public static int fps() {
        return fps;
    }

    /** Round trip of the last answered heartbeat, in milliseconds. */
    public static int ping() {
        return ping;
    }

    public static void pingSent() {
        pingSent = System.currentTimeMillis();
    }

    public static void pingAnswered() {
        // An answer with no recorded send is ignored. Resetting to 0 makes a second answer to the
        // same heartbeat ignored as well.
        if (pingSent != 0) {
            ping = (int) (System.currentTimeMillis() - pingSent);
            pingSent = 0;
        }
    }

    /** Counts a painted frame. */
    public static void frameDone() {
        long now = System.currentTimeMillis();
        ++framesCounted;
        // fpsStart starts at 0, so the very first call closes a window at once and reports fps 1.
        // After that the count is published about once a second.
        if (now - fpsStart >= 1000) {
            fps = framesCounted;
            framesCounted = 0;
            fpsStart = now;
        }
    }

    public abstract void keyTyped(char c);

    public abstract void keyPressed(int key);

    public abstract void keyReleased(int key);

    public abstract void updateGame();

    public abstract void paintGame(Graphics g);

    public abstract void pressAt(int x, int y);

    public abstract void dragAt(int x, int y);

    public abstract void releaseAt(int x, int y);

    /** The pointer moved while held down: the top screen follows it. */
    public void moveAt(int x, int y) {
        Base root = Game.getInstance().screenManager;
        // The screen manager or its top screen may not exist yet, for example before the first
        // screen is set. The move is then dropped.
        if (root != null && root.topScreen != null) {
            root.topScreen.onPointerMove(x, y);
        }
    }

    // ---- menus and settings: the surface's size, which the display settings read

    /** The width of the surface in pixels. */
    public int getWidth() {
        return com.badlogic.gdx.Gdx.graphics.getWidth();
    }

    public int getHeight() {
        return com.badlogic.gdx.Gdx.graphics.getHeight();
    }

    /** The game width that fills the surface at the display's scale. */
    public int getTargetWidth() {
        // This uses integer division. For example a surface 1280 pixels wide at scale 2 gives a
        // game width of 640.
        return getWidth() / Game.getInstance().scale;
    }

    public int getTargetHeight() {
        return getHeight() / Game.getInstance().scale;
    }
}
