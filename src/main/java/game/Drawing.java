package game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import java.util.Hashtable;

/**
 * Images and icons by id. The client ships no art of its own, so every id is drawn as the same
 * blank placeholder square until a file images/&lt;id&gt;.png is found among the assets.
 */
public final class Drawing {

    /** Side of the placeholder square. */
    public static final int SIZE = 16;
    public static final Frame MISSING = new Frame(SIZE, SIZE);
    public static Hashtable imageCache = new Hashtable();
    public static Hashtable iconCache = new Hashtable();

    private Drawing() {
    }

    private static Frame placeholder;

    /** The blank placeholder: a light grey square with a darker border. */
    static Frame placeholder() {
        if (placeholder == null) {
            placeholder = Frame.create(SIZE, SIZE);
            placeholder.pixmap.setColor(0.55f, 0.55f, 0.6f, 0.5f);
            placeholder.pixmap.fill();
            placeholder.pixmap.setColor(0.25f, 0.25f, 0.3f, 0.8f);
            placeholder.pixmap.drawRectangle(0, 0, SIZE, SIZE);
        }
        return placeholder;
    }

    /** The image with this id, or the placeholder. */
    public static Frame getImage(int id) {
        Integer key = Integer.valueOf(id);
        Frame f = (Frame) imageCache.get(key);
        if (f == null) {
            f = load(id);
            imageCache.put(key, f);
        }
        return f;
    }

    public static Frame getIcon(int id) {
        return getImage(id);
    }

    public static Frame load(int id) {
        try {
            if (Gdx.files != null && Gdx.files.internal("images/" + id + ".png").exists()) {
                Frame f = new Frame(0, 0);
                f.pixmap = new Pixmap(Gdx.files.internal("images/" + id + ".png"));
                f.width = f.pixmap.getWidth();
                f.height = f.pixmap.getHeight();
                return f;
            }
        } catch (Exception e) {
            Util.logError(e);
        }
        return placeholder();
    }

    public static int getWidth(Frame f) {
        return f == null ? 0 : f.width;
    }

    public static int getHeight(Frame f) {
        return f == null ? 0 : f.height;
    }

    /** Draws image id turned by rotation degrees at (x, y) with an anchor (see Graphics). */
    public static void drawImage(Graphics g, int id, int rotation, int x, int y, int anchor) {
        Frame f = getImage(id);
        g.drawImage(f, 0, 0, f.width, f.height, g.rotated || rotation % 360 != 0 ? rotation : 0, x, y, anchor);
    }

    public static void draw(Graphics g, int id, int rotation, int x, int y, int anchor) {
        drawImage(g, id, rotation, x, y, anchor);
    }

    public static void drawIcon(Graphics g, int id, int rotation, int x, int y, int anchor) {
        drawImage(g, id, rotation, x, y, anchor);
    }

    /** Draws image id stretched over a box. */
    public static void drawIcon(Graphics g, int id, int rotation, int x, int y, int w, int h) {
        Frame f = getImage(id);
        g.drawImage(f, 0, 0, f.width, f.height, rotation, x, y, w, h, 20);
    }

    public static void drawSprite(Graphics g, int id, int frame, int x, int y, int anchor) {
        drawImage(g, id, 0, x, y, anchor);
    }

    /** A framed box in the colours of a style: body, and a border one shade darker. */
    public static void drawBox(Graphics g, int style, int shade, int x, int y, int w, int h) {
        Graphics.drawBox(g, x, y, w, h, 0xFF2A3440, 0xFF101820, 0xFF4A5868);
    }
}
