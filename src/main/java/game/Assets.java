/*
 * Holds the shared fonts and loading-bar images as statics, plus one instance that keeps the bar's
 * height and a queue of work. loadImages fills the bar images, initialize also loads the data
 * tables, reload repeats both, and reset empties Drawing's caches so that later lookups build
 * their images again.
 */
package game;

import java.util.Vector;

/**
 * The shared images and fonts the client loads once at start (DataLoader) and can reload.
 */
public final class Assets {

    private static final Assets INSTANCE = new Assets();
    /**
     * Because it is volatile, a write on one thread, such as the loader, is seen by reads on
     * another, such as the render thread.
     */
    public static volatile boolean loaded;
    public static Icon fontSmall;
    public static Icon fontLarge;
    public static Frame barFill;
    public static Frame barFrame;

    /** Height of the loading bar's frame image. */
    public int height;
    /** Work queued until the loading screen has finished. */
    public Vector pending;

    public static Assets instance() {
        return INSTANCE;
    }

    public static void initialize() {
        loadImages();
        DataTables.load();
    }

    /** The loading bar's images, which the loading screen paints from its first frame. */
    public static void loadImages() {
        barFill = Drawing.getImage(68);
        barFrame = Drawing.getImage(69);
        // Read from the frame image, so loadImages must have run before anything reads height.
        INSTANCE.height = barFrame.height;
    }

    /** Drops the cached images, so they are made again on next use. */
    public static void reset() {
        Drawing.imageCache.clear();
        Drawing.iconCache.clear();
    }

    public static void reload() {
        initialize();
    }

    /** Runs the queued work. */
    public static void processPending() {
        Vector work = INSTANCE.pending;
        // A queue that was never created means there is nothing to run.
        if (work == null) {
            return;
        }
        // The size is read on every pass, so work added during the run is also run. Items stay in
        // the queue afterwards, and anything that is not a Runnable is passed over.
        for (int i = 0; i < work.size(); ++i) {
            Object o = work.elementAt(i);
            if (o instanceof Runnable) {
                ((Runnable) o).run();
            }
        }
    }
}
