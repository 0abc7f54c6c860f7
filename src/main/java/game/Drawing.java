/*
 * An id-keyed image store. getImage and getIcon look the id up under a Short key in their
 * Hashtable, load it on a miss and record the id in the matching in-use set. load reads
 * images/<id>.png from the internal assets and otherwise returns a new Frame that shares the
 * placeholder's pixmap, texture and region. cleanup disposes and clears only frameCache and resets
 * the in-use sets, leaving the image and icon caches filled. Every draw helper fetches through
 * getImage and forwards to Graphics.
 */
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
    /** Images and icons loaded, by id (a Short); frameCache holds the world's painted frames. */
    public static Hashtable imageCache = new Hashtable();
    public static Hashtable iconCache = new Hashtable();
    public static Hashtable frameCache = new Hashtable();
    /** The ids drawn since the last cleanup: these stay when the caches are trimmed. */
    public static java.util.HashSet imagesInUse = new java.util.HashSet();
    public static java.util.HashSet iconsInUse = new java.util.HashSet();

    private Drawing() {
    }

    private static Frame placeholder;

    /** The blank placeholder: a light grey square with a darker border. */
    static Frame placeholder() {
        if (placeholder == null) {
            // The placeholder is built once, on the first call: the pixmap is filled and then
            // given its border.
            placeholder = Frame.create(SIZE, SIZE);
            placeholder.pixmap.setColor(0.55f, 0.55f, 0.6f, 0.5f);
            placeholder.pixmap.fill();
            placeholder.pixmap.setColor(0.25f, 0.25f, 0.3f, 0.8f);
            placeholder.pixmap.drawRectangle(0, 0, SIZE, SIZE);
        }
        return placeholder;
    }

    /** Uploads the placeholder; called on the render thread before any image is asked for. */
    public static void prepare() {
        // load copies the placeholder's texture and region fields as they stand, so this must run
        // first for fallback frames to carry them.
        placeholder().getRegion();
    }

    /** The image with this id, or the placeholder. */
    public static Frame getImage(int id) {
        return cached(imageCache, imagesInUse, id);
    }

    private static Frame cached(Hashtable cache, java.util.HashSet inUse, int id) {
        // The id is cast to short, so ids beyond its range wrap: 32768 and -32768 share one entry.
        Short key = Short.valueOf((short) id);
        Frame f = (Frame) cache.get(key);
        if (f == null) {
            // A miss caches whatever load returns, placeholders included, so the asset is looked
            // up only once per id.
            f = load(id);
            cache.put(key, f);
        }
        // The id is recorded as in use on hits and misses alike.
        inUse.add(key);
        return f;
    }

    public static Frame getIcon(int id) {
        return cached(iconCache, iconsInUse, id);
    }

    /** The icon of item template id. */
    public static Frame getItemIcon(int id) {
        ItemTemplate[] t = Game.getInstance().itemTemplates;
        // A valid index with a template maps to that template's iconId. Otherwise the raw id is
        // used as the icon id.
        return getIcon(id >= 0 && id < t.length && t[id] != null ? t[id].iconId : id);
    }

    /** Drops the world's painted frames and starts counting the ids in use afresh. */
    public static void cleanup() {
        for (Object f : frameCache.values()) {
            ((Frame) f).dispose();
        }
        frameCache.clear();
        imagesInUse.clear();
        iconsInUse.clear();
    }

    public static Frame load(int id) {
        try {
            // Gdx.files is null when no libGDX backend is running, and the placeholder is used
            // then.
            if (Gdx.files != null && Gdx.files.internal("images/" + id + ".png").exists()) {
                Frame f = new Frame(0, 0);
                f.pixmap = new Pixmap(Gdx.files.internal("images/" + id + ".png"));
                f.width = f.pixmap.getWidth();
                f.height = f.pixmap.getHeight();
                return f;
            }
        } catch (Exception e) {
            // A failed read is logged, and the code falls through to the placeholder.
            Util.logError(e);
        }
        // Each id gets its own image over the placeholder's pixels, so it can be disposed alone.
        Frame p = placeholder();
        Frame f = new Frame(SIZE, SIZE);
        f.pixmap = p.pixmap;
        f.texture = p.texture;
        f.region = p.region;
        // Marks the pixels as the placeholder's, shared by every fallback frame.
        f.sharedPixmap = true;
        return f;
    }

    /** Loads an image ahead of its first use. */
    public static void preload(int id) {
        getImage(id);
    }

    /**
     * Draws part of image id: the source rectangle (sx, sy, sw, sh, in the image's pixels) turned
     * by rotation, stretched to w by h at (x, y) with an anchor.
     */
    public static void drawIconPart(Graphics g, int id, int rotation, int sx, int sy, int sw, int sh, int x, int y, int w, int h, int anchor) {
        Frame f = getImage(id);
        // The source rectangle is clamped to the image. On the 16 px placeholder, sx 20 with sw 8
        // becomes sx 16 with width min(8, 0) = 0.
        sx = Math.min(sx, f.width);
        sy = Math.min(sy, f.height);
        g.drawImage(f, sx, sy, Math.min(sw, f.width - sx), Math.min(sh, f.height - sy), rotation, x, y, w, h, anchor);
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
        // The rotation is passed on only when the graphics are already rotated or the angle is not
        // a multiple of 360. 720 and -360 both become 0.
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
        // Anchor 20, the top-left anchor, so (x, y) is the box's top left corner.
        g.drawImage(f, 0, 0, f.width, f.height, rotation, x, y, w, h, 20);
    }

    public static void drawSprite(Graphics g, int id, int frame, int x, int y, int anchor) {
        drawImage(g, id, 0, x, y, anchor);
    }

    /** A framed box in the colours of a style: body, and a border one shade darker. */
    public static void drawBox(Graphics g, int style, int shade, int x, int y, int w, int h) {
        Graphics.drawBox(g, x, y, w, h, 0xFF2A3440, 0xFF101820, 0xFF4A5868);
    }

    // ---- characters

    public static void drawSpriteAnchored(Graphics g, int id, int frame, int x, int y, int anchor) {
        drawSprite(g, id, frame, x, y, anchor);
    }

    /** Draws image id over a w by h box whose bottom centre is (x, y), as map objects stand. */
    public static void drawSprite(Graphics g, int id, int frame, int x, int y, int w, int h) {
        // For x 100, y 200, w 32 and h 48, the box is drawn at (84, 152), so (100, 200) is its
        // bottom centre.
        drawIcon(g, id, 0, x - w / 2, y - h, w, h);
    }

    /** The image with this id, loaded now (the placeholder when there is no such file). */
    public static Frame loadImage(int id) {
        return getImage(id);
    }
}
