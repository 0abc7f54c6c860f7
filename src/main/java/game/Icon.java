/*
 * Loads a named pack's bytes from the internal data folder when the file exists. It also collects
 * static drawing helpers that pass on to Drawing and Graphics, and Pixmap helpers that copy,
 * stretch or tile one pixmap into another with a given blending. trimCache keeps an image cache
 * within 350 entries, disposing the Frames it drops.
 */
package game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * A named resource pack ("b" and "c" are the fonts, "f" the world's extra images): the bytes of
 * data/&lt;name&gt; when the client ships one, else an empty pack. Also holds the shared popup.
 */
public final class Icon {

    /** The popup shared by the screens that keep the HUD; closed when another screen is on top. */
    public static ScrollPage popup;

    public final String name;
    /**
     * Stays an empty array when there is no file or no file system, so callers never get null
     * data.
     */
    public byte[] data = new byte[0];

    private Icon(String name) {
        this.name = name;
    }

    public static Icon load(String name) {
        Icon icon = new Icon(name);
        // Gdx.files is null when no libGDX application is running; the pack is then left empty.
        if (Gdx.files != null) {
            FileHandle file = Gdx.files.internal("data/" + name);
            if (file.exists()) {
                icon.data = file.readBytes();
            }
        }
        return icon;
    }

    // ---- menus and settings: a UI image stretched over a box (list backgrounds, row
    // highlights)

    public static void drawRegion(Graphics g, int id, int rotation, int x, int y, int w, int h) {
        Drawing.drawIcon(g, id, rotation, x, y, w, h);
    }

    public static void draw(Graphics g, int id, int rotation, int x, int y, int w, int h) {
        drawRegion(g, id, rotation, x, y, w, h);
    }

    public static void drawHighlight(Graphics g, int id, int rotation, int x, int y, int w, int h) {
        drawRegion(g, id, rotation, x, y, w, h);
    }

    // ---- social: a list row's icon at a share of its size (the party and friend rows)

    /** Draws image id with its top left corner at x, y, scaled to percent of its size. */
    public static void draw(Graphics g, int id, int rotation, int x, int y, int percent) {
        Frame f = Drawing.getImage(id);
        // Integer percent of the image's own size: 50 on a 64 by 32 image draws 32 by 16. Anchor
        // 20 puts x, y at the top left.
        g.drawImage(f, 0, 0, f.width, f.height, rotation, x, y, f.width * percent / 100, f.height * percent / 100, 20);
    }

    // ---- characters: a faded icon (loot on the ground)

    /** Draws image id at alpha percent, anchored at (x, y) (see Graphics.drawImage). */
    public static void drawFaded(Graphics g, int id, int rotation, int x, int y, int alpha, int anchor) {
        // setAlpha takes a percent, so the old float is saved and written back directly to restore
        // it exactly.
        float kept = g.alpha;
        g.setAlpha(alpha);
        Drawing.drawImage(g, id, rotation, x, y, anchor);
        g.alpha = kept;
    }

    // ---- widgets

    public static void drawStretched(Graphics g, int id, int rotation, int x, int y, int w, int h) {
        drawRegion(g, id, rotation, x, y, w, h);
    }

    /** Image id with its top left corner at x, y, stretched to w wide at its own height. */
    public static void drawIcon(Graphics g, int id, int x, int y, int w) {
        Drawing.drawIcon(g, id, 0, x, y, w, Drawing.getHeight(Drawing.getImage(id)));
    }

    /** Copies src into dst at x, y with the given blending. */
    public static void drawOnto(com.badlogic.gdx.graphics.Pixmap dst, com.badlogic.gdx.graphics.Pixmap src, int x, int y, com.badlogic.gdx.graphics.Pixmap.Blending blending) {
        dst.setBlending(blending);
        dst.drawPixmap(src, x, y);
    }

    /** Image id at x, y scaled to percent of its size (draw(g, id, rotation, x, y, percent)). */
    public static void drawRegion(Graphics g, int id, int rotation, int x, int y, int percent) {
        draw(g, id, rotation, x, y, percent);
    }

    // ---- lead (the world's prerendered HUD)

    public static void drawPixmap(com.badlogic.gdx.graphics.Pixmap dst, com.badlogic.gdx.graphics.Pixmap src, int x, int y, com.badlogic.gdx.graphics.Pixmap.Blending blending) {
        drawOnto(dst, src, x, y, blending);
    }

    /**
     * Stretches src over w by h at x, y in dst; a size of 0 keeps src's own size on that side (an
     * edge piece stretched along one side only).
     */
    public static void drawStretched(com.badlogic.gdx.graphics.Pixmap dst, com.badlogic.gdx.graphics.Pixmap src, int x, int y, int w, int h, com.badlogic.gdx.graphics.Pixmap.Blending blending) {
        dst.setBlending(blending);
        // For example, an 8 by 16 src with w 100 and h 0 draws 100 by 16.
        dst.drawPixmap(src, 0, 0, src.getWidth(), src.getHeight(), x, y, w == 0 ? src.getWidth() : w, h == 0 ? src.getHeight() : h);
    }

    /** Fills the w by h box at x, y in dst with copies of src laid tileW by tileH apart. */
    public static void drawTiled(com.badlogic.gdx.graphics.Pixmap dst, com.badlogic.gdx.graphics.Pixmap src, int tileW, int tileH, int x, int y, int w, int h, com.badlogic.gdx.graphics.Pixmap.Blending blending) {
        dst.setBlending(blending);
        // The last tile in a row or column is cropped, not scaled. With w 50 and tileW 16, tiles
        // start at 0, 16, 32 and 48, and the last one is 2 wide.
        for (int ty = 0; ty < h; ty += tileH) {
            for (int tx = 0; tx < w; tx += tileW) {
                dst.drawPixmap(src, 0, 0, Math.min(tileW, w - tx), Math.min(tileH, h - ty), x + tx, y + ty, Math.min(tileW, w - tx), Math.min(tileH, h - ty));
            }
        }
    }

    /** Image id over a w by h box at x, y, turned by rotation. */
    public static void drawSprite(Graphics g, int id, int rotation, int x, int y, int w, int h) {
        drawRegion(g, id, rotation, x, y, w, h);
    }

    /** Keeps a cache of images at most 350 entries: the ones over are dropped and disposed. */
    public static void trimCache(java.util.Hashtable cache) {
        java.util.Iterator it = cache.keySet().iterator();
        // Stops once the cache is at 350 or fewer entries or the keys run out. Entries go in the
        // table's iteration order, not by age.
        while (cache.size() > 350 && it.hasNext()) {
            Object v = cache.get(it.next());
            // Removing through the iterator keeps the iteration valid while the table shrinks;
            // only Frame values are disposed after they are dropped.
            it.remove();
            if (v instanceof Frame) {
                ((Frame) v).dispose();
            }
        }
    }
}
