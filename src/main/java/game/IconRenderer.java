/*
 * Every member forwards its call unchanged to the Drawing member of the same name and keeps no
 * state of its own, so loading, measuring and drawing behave exactly as Drawing's do, and a change
 * to Drawing reaches every caller of this class too.
 */
package game;

/**
 * The name some screens use for the image drawing: each member is Drawing's of the same name.
 */
public final class IconRenderer {

    /**
     * The private constructor keeps the class from being instantiated, since all its members are
     * static.
     */
    private IconRenderer() {
    }

    /**
     * Takes the value Drawing.MISSING holds when this class is initialised.
     */
    public static final Frame MISSING = Drawing.MISSING;

    public static void preload(int id) {
        Drawing.preload(id);
    }

    public static Frame load(int id) {
        return Drawing.load(id);
    }

    public static int getWidth(Frame f) {
        return Drawing.getWidth(f);
    }

    public static int getHeight(Frame f) {
        return Drawing.getHeight(f);
    }

    public static void drawImage(Graphics g, int id, int rotation, int x, int y, int anchor) {
        Drawing.drawImage(g, id, rotation, x, y, anchor);
    }

    public static void draw(Graphics g, int id, int rotation, int x, int y, int anchor) {
        Drawing.draw(g, id, rotation, x, y, anchor);
    }

    public static void drawIcon(Graphics g, int id, int rotation, int x, int y, int anchor) {
        Drawing.drawIcon(g, id, rotation, x, y, anchor);
    }

    /**
     * This overload takes a width and height in place of an anchor and passes both straight
     * through.
     */
    public static void drawIcon(Graphics g, int id, int rotation, int x, int y, int w, int h) {
        Drawing.drawIcon(g, id, rotation, x, y, w, h);
    }

    public static void drawSprite(Graphics g, int id, int frame, int x, int y, int anchor) {
        Drawing.drawSprite(g, id, frame, x, y, anchor);
    }

    public static void drawBox(Graphics g, int style, int shade, int x, int y, int w, int h) {
        Drawing.drawBox(g, style, shade, x, y, w, h);
    }

    public static void drawSprite(Graphics g, int id, int frame, int x, int y, int w, int h) {
        Drawing.drawSprite(g, id, frame, x, y, w, h);
    }

    public static Frame loadImage(int id) {
        return Drawing.loadImage(id);
    }
}
