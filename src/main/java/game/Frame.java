/*
 * An image that may be backed by a pixmap the client edits. getRegion makes the texture from the
 * pixmap on demand, invalidate drops it after edits so the next draw uploads again, and dispose
 * frees both. sharedPixmap marks an image whose pixmap and texture belong to another image, so
 * neither invalidate nor dispose frees them.
 */
package game;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * An image: a texture region of a known size, and, for images the client paints into, the pixmap
 * it was made from.
 */
public class Frame {

    public int width;
    public int height;
    public Pixmap pixmap;
    /** Set when the pixels and texture are another image's: disposing this one leaves them. */
    public boolean sharedPixmap;
    public Texture texture;
    public TextureRegion region;

    public Frame(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A blank image of the given size that the client can paint into. */
    public static Frame create(int width, int height) {
        Frame f = new Frame(width, height);
        // Pixmap sizes are at least 1, so a 0 by 0 image still gets a 1 by 1 pixmap while width
        // and height keep 0.
        f.pixmap = new Pixmap(Math.max(1, width), Math.max(1, height), Pixmap.Format.RGBA8888);
        return f;
    }

    /** The region to draw; a pixmap image is uploaded on first use and after changes. */
    public TextureRegion getRegion() {
        if (region == null && pixmap != null) {
            texture = new Texture(pixmap);
            region = new TextureRegion(texture);
        }
        return region;
    }

    /** Marks the pixmap as changed, so the next draw uploads it again. */
    public void invalidate() {
        // Without a texture nothing has been uploaded yet, so there is nothing to drop.
        if (texture != null && pixmap != null && !sharedPixmap) {
            texture.dispose();
            texture = null;
            region = null;
        }
    }

    /**
     * A copy of the w by h top left part of an image, turned by degrees (a multiple of 90; a
     * negative turn goes the other way, and -360 leaves it as it is).
     */
    public static Frame rotate(Frame src, int w, int h, int degrees) {
        // For -90: -90 % 360 is -90, adding 360 gives 270, and dividing by 90 gives turn 3; 450
        // gives turn 1.
        int turn = ((degrees % 360) + 360) % 360 / 90;
        // Odd quarter turns swap width and height.
        Frame out = create(turn % 2 == 0 ? w : h, turn % 2 == 0 ? h : w);
        // A source without pixels gives a blank image of the turned size.
        if (src.pixmap == null) {
            return out;
        }
        for (int y = 0; y < h; ++y) {
            for (int x = 0; x < w; ++x) {
                int c = src.pixmap.getPixel(x, y);
                // For turn 1 with w 4 and h 2, the pixel at (0, 0) lands at (1, 0) in the 2 by 4
                // result.
                int tx = turn == 0 ? x : turn == 1 ? h - 1 - y : turn == 2 ? w - 1 - x : y;
                int ty = turn == 0 ? y : turn == 1 ? x : turn == 2 ? h - 1 - y : w - 1 - x;
                out.pixmap.drawPixel(tx, ty, c);
            }
        }
        return out;
    }

    public void dispose() {
        if (texture != null && !sharedPixmap) {
            texture.dispose();
        }
        if (pixmap != null && !sharedPixmap) {
            pixmap.dispose();
        }
        // The references are cleared even when shared, so this Frame draws nothing afterwards.
        texture = null;
        pixmap = null;
        region = null;
    }

    /** The texture of the image, uploaded first if needed. */
    public Texture getTexture() {
        getRegion();
        return region == null ? null : region.getTexture();
    }
}
