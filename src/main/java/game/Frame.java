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
    public Texture texture;
    public TextureRegion region;

    public Frame(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A blank image of the given size that the client can paint into. */
    public static Frame create(int width, int height) {
        Frame f = new Frame(width, height);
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
        if (texture != null && pixmap != null) {
            texture.dispose();
            texture = null;
            region = null;
        }
    }

    public void dispose() {
        if (texture != null) {
            texture.dispose();
        }
        if (pixmap != null) {
            pixmap.dispose();
        }
        texture = null;
        pixmap = null;
        region = null;
    }
}
