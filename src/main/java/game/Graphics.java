/*
 * Wraps a libGDX SpriteBatch and ShapeRenderer behind a y-down orthographic camera, so callers
 * draw in view units relative to a movable origin. Only one of the two renderers is open at a
 * time. Each draw call asks use for its mode, which ends the other renderer, and flush closes
 * whichever is open, so a frame is begin, the draw calls, then end. Every clip change flushes
 * first and then sets the GL scissor, scaled to the back buffer. save pushes origin, clip, colour,
 * alpha, tint and glow as one int array, and restore pops it, reapplying the scissor only when the
 * clip differs.
 */
package game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import java.util.Vector;

/**
 * Draws in game units with the y axis pointing down, through one SpriteBatch for images and text
 * and one ShapeRenderer for rectangles. It keeps a drawing origin, a clip rectangle, a colour and
 * an alpha, and save/restore push and pop them.
 */
public final class Graphics {

    public final SpriteBatch batch;
    public final ShapeRenderer shape;
    /**
     * resize sets the camera with y pointing down, and the batch and the shape renderer share its
     * combined matrix.
     */
    private final OrthographicCamera camera = new OrthographicCamera();
    /**
     * View size in game units: the full-view clip and the scissor scale factors are measured
     * against it.
     */
    private int viewWidth;
    private int viewHeight;

    // ---- state saved by save()
    /** Drawing origin in screen coordinates (also read as translateX/offsetX). */
    public int originX;
    public int originY;
    /**
     * setOrigin gives these the same values as originX/originY.
     */
    public int translateX;
    public int translateY;
    public int offsetX;
    public int offsetY;
    /**
     * The clip is held in screen coordinates with the origin already added; getClipX and getClipY
     * convert it back to origin-relative values.
     */
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;
    /**
     * ARGB colour used by the shape calls; it starts as opaque white.
     */
    private int color = 0xFFFFFFFF;
    /** Opacity of everything drawn, 0 to 1. */
    public float alpha = 1.0f;
    /**
     * A second opacity factor that applyColor and the glow pass multiply with alpha; save/restore
     * do not keep it, and only resetState puts it back to 1.
     */
    public float alphaFactor = 1.0f;
    /** Size factor of the next images drawn. */
    public float scale = 1.0f;
    /** When set, images are drawn turned by the angle passed with them. */
    public boolean rotated;
    public boolean specialDraw;
    /** Colour multiplied into images, 0 for none. */
    private int tint;
    /** Brightness added to images, 0 for none. */
    private int glow;

    /**
     * Holds int[10] snapshots pushed by save; alpha goes in as its float bits so the whole state
     * fits one int array.
     */
    private final Vector stack = new Vector();
    private int mode; // 0 none, 1 batch, 2 filled shapes, 3 outlines

    /**
     * The batch and the shape renderer must exist before resize, because resize sets their
     * projection matrices.
     */
    public Graphics(int width, int height) {
        batch = new SpriteBatch();
        shape = new ShapeRenderer();
        resize(width, height);
    }

    public void resize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        camera.setToOrtho(true, width, height);
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        shape.setProjectionMatrix(camera.combined);
        // Also puts the clip back to the whole view at the new size.
        resetState();
    }

    // ---- frame

    public void begin() {
        // Snapshots left unmatched by the last frame are dropped, so a missing restore cannot
        // carry state into this frame.
        stack.clear();
        resetState();
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    public void end() {
        // Closing the open pass sends everything still queued; the scissor is then turned off so
        // drawing outside the frame is not clipped.
        flush();
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
    }

    /**
     * Calling this with nothing open does nothing; afterwards mode is 0 and the next draw must
     * open a renderer again.
     */
    private void flush() {
        if (mode == 1) {
            batch.end();
        } else if (mode >= 2) {
            shape.end();
        }
        mode = 0;
    }

    /**
     * Switches renderer only when the mode changes, so draws of the same kind stay in one pass.
     * For example, fillRect followed by drawRect ends the filled pass and begins a line pass.
     */
    private void use(int m) {
        if (mode == m) {
            return;
        }
        flush();
        if (m == 1) {
            batch.begin();
        } else if (m == 2) {
            // ShapeRenderer does not enable blending itself, so without this a colour with alpha
            // below 1 would draw opaque.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            shape.begin(ShapeRenderer.ShapeType.Filled);
        } else if (m == 3) {
            Gdx.gl.glEnable(GL20.GL_BLEND);
            shape.begin(ShapeRenderer.ShapeType.Line);
        }
        mode = m;
    }

    // ---- state

    public void resetState() {
        // applyClip below flushes when a GL context exists, so resetting the state mid-frame also
        // closes the open pass.
        setOrigin(0, 0);
        clipX = 0;
        clipY = 0;
        clipWidth = viewWidth;
        clipHeight = viewHeight;
        applyClip();
        color = 0xFFFFFFFF;
        alpha = 1.0f;
        alphaFactor = 1.0f;
        scale = 1.0f;
        rotated = false;
        specialDraw = false;
        tint = 0;
        glow = 0;
    }

    public void save() {
        // The index order is 0-1 origin, 2-5 clip, 6 colour, 7 alpha bits, 8 tint and 9 glow;
        // restore reads the same positions. Scale, rotated and alphaFactor are not saved.
        stack.addElement(new int[] {originX, originY, clipX, clipY, clipWidth, clipHeight, color, Float.floatToIntBits(alpha), tint, glow});
    }

    public void restore() {
        // A restore with nothing saved leaves the current state as it is.
        if (stack.isEmpty()) {
            return;
        }
        int[] s = (int[]) stack.remove(stack.size() - 1);
        setOrigin(s[0], s[1]);
        // The scissor is reapplied only when the clip actually changed, because applyClip flushes
        // the open pass.
        if (s[2] != clipX || s[3] != clipY || s[4] != clipWidth || s[5] != clipHeight) {
            clipX = s[2];
            clipY = s[3];
            clipWidth = s[4];
            clipHeight = s[5];
            applyClip();
        }
        color = s[6];
        alpha = Float.intBitsToFloat(s[7]);
        tint = s[8];
        glow = s[9];
    }

    public void saveState() {
        save();
    }

    public void restoreState() {
        restore();
    }

    public void setOrigin(int x, int y) {
        originX = translateX = offsetX = x;
        originY = translateY = offsetY = y;
    }

    public void translate(int dx, int dy) {
        setOrigin(originX + dx, originY + dy);
    }

    /** Clips to the rectangle, in coordinates from the origin. */
    public void setClip(int x, int y, int w, int h) {
        // x and y are relative to the origin and are stored in screen coordinates. A negative size
        // becomes 0, which is a clip that hides everything.
        clipX = originX + x;
        clipY = originY + y;
        clipWidth = Math.max(0, w);
        clipHeight = Math.max(0, h);
        applyClip();
    }

    public void clip(int x, int y, int w, int h) {
        setClip(x, y, w, h);
    }

    /** Narrows the clip to its overlap with the rectangle, in coordinates from the origin. */
    public void clipRect(int x, int y, int w, int h) {
        // Worked example with clip (0,0,100,100), origin (10,10) and rect (50,50,80,80): x1 = y1 =
        // 60 and x2 = y2 = min(100, 140) = 100, giving a 40 by 40 clip. Rectangles that do not
        // overlap leave a size of 0.
        int x1 = Math.max(clipX, originX + x), y1 = Math.max(clipY, originY + y);
        int x2 = Math.min(clipX + clipWidth, originX + x + w), y2 = Math.min(clipY + clipHeight, originY + y + h);
        clipX = x1;
        clipY = y1;
        clipWidth = Math.max(0, x2 - x1);
        clipHeight = Math.max(0, y2 - y1);
        applyClip();
    }

    public void resetClip() {
        clipX = 0;
        clipY = 0;
        clipWidth = viewWidth;
        clipHeight = viewHeight;
        applyClip();
    }

    public int getClipX() {
        return clipX - originX;
    }

    public int getClipY() {
        return clipY - originY;
    }

    private void applyClip() {
        // Without a GL context (Gdx.gl null) only the fields change.
        if (Gdx.gl == null) {
            return;
        }
        // The scissor applies to geometry sent after it is set, so drawing already queued is sent
        // first under the old clip.
        flush();
        // A clip covering the whole view turns the scissor off instead of setting it.
        if (clipX <= 0 && clipY <= 0 && clipWidth >= viewWidth && clipHeight >= viewHeight) {
            Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
            return;
        }
        // The window may be larger than the view: the clip is scaled to the back buffer.
        float sx = Gdx.graphics.getBackBufferWidth() / (float) viewWidth;
        float sy = Gdx.graphics.getBackBufferHeight() / (float) viewHeight;
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        // GL measures the scissor from the bottom left, so y is flipped. For example, view height
        // 240, clipY 40 and clipHeight 100 give a bottom edge 100 units up; with a 480-pixel back
        // buffer (sy = 2) that is y 200 and height 200.
        Gdx.gl.glScissor(Math.round(clipX * sx), Math.round((viewHeight - clipY - clipHeight) * sy),
                Math.round(clipWidth * sx), Math.round(clipHeight * sy));
    }

    /** Sets the colour; a value without alpha bits is opaque. */
    public void setColor(int argb) {
        // An alpha byte of 0 counts as opaque, so 0x00FF0000 becomes 0xFFFF0000; a fully
        // transparent colour can only be set through setFill.
        color = (argb >>> 24) == 0 ? argb | 0xFF000000 : argb;
    }

    public void setColor(int r, int g, int b) {
        // Each channel is masked to 8 bits, so 256 wraps to 0.
        setColor(0xFF000000 | (r & 255) << 16 | (g & 255) << 8 | b & 255);
    }

    /** Sets the colour with its alpha bits taken as given. */
    public void setFill(int argb) {
        color = argb;
    }

    public void resetColor() {
        color = 0xFFFFFFFF;
        alpha = 1.0f;
    }

    public int getColor() {
        return color;
    }

    /** Opacity in percent. */
    public void setAlpha(int percent) {
        // The percent is clamped first, so 150 gives 1.0 and -5 gives 0.
        alpha = Math.max(0, Math.min(100, percent)) / 100.0f;
    }

    public void setAlphaPercent(int percent) {
        setAlpha(percent);
    }

    public void setTint(int rgb) {
        // The tint is forced opaque so it can be told apart from 0 (no tint): setTint(0) gives a
        // black tint, not none.
        tint = rgb | 0xFF000000;
    }

    public void resetTint() {
        tint = 0;
    }

    public void clearTint() {
        tint = 0;
    }

    public void setGlow(int amount) {
        glow = amount;
    }

    public void clearGlow() {
        glow = 0;
    }

    public void highlight() {
        // Adds 60 to each channel of images drawn afterwards (see drawRegion).
        glow = 60;
    }

    public void clearHighlight() {
        glow = 0;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void resetScale() {
        scale = 1.0f;
    }

    private void applyColor(Color c, int argb) {
        // Each byte is turned into 0..1, and the colour's own alpha is multiplied by alpha and
        // alphaFactor. For example, 0x80FFFFFF at alpha 0.5 gives about 0.25.
        c.set(((argb >> 16) & 255) / 255f, ((argb >> 8) & 255) / 255f, (argb & 255) / 255f,
                ((argb >>> 24) / 255f) * alpha * alphaFactor);
    }

    /**
     * Reused on every draw call instead of allocating a new Color; its value only lasts for that
     * call.
     */
    private final Color scratch = new Color();

    // ---- shapes

    public void fillRect(int x, int y, int w, int h) {
        // An empty or negative size draws nothing and does not switch renderer.
        if (w <= 0 || h <= 0) {
            return;
        }
        use(2);
        applyColor(scratch, color);
        shape.setColor(scratch);
        shape.rect(originX + x, originY + y, w, h);
    }

    public void drawRect(int x, int y, int w, int h) {
        use(3);
        applyColor(scratch, color);
        shape.setColor(scratch);
        shape.rect(originX + x + 0.5f, originY + y + 0.5f, w, h);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        use(3);
        applyColor(scratch, color);
        shape.setColor(scratch);
        shape.line(originX + x1, originY + y1, originX + x2, originY + y2);
    }

    /** A box of three colours: body, border and an inner line one pixel inside the border. */
    public static void drawBox(Graphics g, int x, int y, int w, int h, int fill, int border, int inner) {
        // The fill goes first, then the inner line, then the border on top. For a box 40 wide, the
        // border covers x to x+39 and the inner outline covers x+1 to x+38.
        g.setColor(fill);
        g.fillRect(x, y, w, h);
        g.setColor(inner);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.setColor(border);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** The colours of the interface styles that draw calls name by a small index. */
    private static final int[] PALETTE = {0xFF1C2836, 0xFF0A1018, 0xFF5A7090, 0xFF2C3E54, 0xFF34465C, 0xFF101820, 0xFF4A5868, 0xFF7890A8};

    /** A colour value as it is, or a small style index (-255..255) as a palette colour. */
    public static int palette(int c) {
        // Any value from -255 to 255 is taken as an index, so a real colour such as 0x0000FF also
        // picks a palette entry. The index wraps: 3 gives PALETTE[3], and -1 masks to 0x7fffffff,
        // which % 8 gives PALETTE[7]. Larger values get the same opaque rule as setColor.
        if (c >= -255 && c <= 255) {
            return PALETTE[(c & 0x7fffffff) % PALETTE.length];
        }
        return (c >>> 24) == 0 ? c | 0xFF000000 : c;
    }

    // ---- images

    /**
     * Draws part of an image: source rectangle, a turn in degrees, the target point and an anchor
     * (1 horizontal centre, 2 vertical centre, 4 left, 8 right, 16 top, 32 bottom).
     */
    public void drawImage(Frame img, int sx, int sy, int sw, int sh, int rotation, int x, int y, int anchor) {
        // The target size is the source size times scale, so sw 32 at scale 1.5 draws 48 wide.
        drawImage(img, sx, sy, sw, sh, rotation, x, y, Math.round(sw * scale), Math.round(sh * scale), anchor);
    }

    public void drawImage(Frame img, int sx, int sy, int sw, int sh, int rotation, int x, int y, int w, int h, int anchor) {
        if (img == null) {
            return;
        }
        // The Frame's region is passed on to the TextureRegion overload, which does the drawing.
        drawRegion(img.getRegion(), sx, sy, sw, sh, rotation, x, y, w, h, anchor);
    }

    public void drawRegion(Frame img, int sx, int sy, int sw, int sh, int rotation, int x, int y, int w, int h, int anchor) {
        drawImage(img, sx, sy, sw, sh, rotation, x, y, w, h, anchor);
    }

    /** Draws a whole image at a point with an anchor. */
    public void drawImage(Frame img, int x, int y, int anchor) {
        if (img != null) {
            drawImage(img, 0, 0, img.width, img.height, 0, x, y, anchor);
        }
    }

    public void draw(Frame img, int x, int y) {
        // Anchor 20 is 4 | 16 (left and top), so x, y is the image's top left corner.
        drawImage(img, x, y, 20);
    }

    public void drawImage(Frame img, int x, int y) {
        drawImage(img, x, y, 20);
    }

    public void drawAction(Frame img, int sx, int sy, int sw, int sh, int rotation, int x, int y, int anchor) {
        drawImage(img, sx, sy, sw, sh, rotation, x, y, anchor);
    }

    /**
     * A single region reused for every draw and set again each time from the source rectangle.
     */
    private final TextureRegion part = new TextureRegion();

    public void drawRegion(TextureRegion region, int sx, int sy, int sw, int sh, int rotation, int x, int y, int w, int h, int anchor) {
        // A zero width or height draws nothing.
        if (region == null || w == 0 || h == 0) {
            return;
        }
        int px = originX + x, py = originY + y;
        // Left (4) and top (16) need no shift, so they act as the default. For example, w 40 with
        // anchor 1 | 32 moves the image 20 left and its full height up.
        if ((anchor & 1) != 0) {
            px -= w / 2;
        } else if ((anchor & 8) != 0) {
            px -= w;
        }
        if ((anchor & 2) != 0) {
            py -= h / 2;
        } else if ((anchor & 32) != 0) {
            py -= h;
        }
        part.setRegion(region, sx, sy, sw, sh);
        // The camera points y down, so regions are flipped back to stand upright.
        part.flip(false, true);
        use(1);
        // The draw colour is the tint, or white when there is none, with glow added to each
        // channel and capped at 255. For example, tint 0xFF804020 with glow 60 gives 0xFFBC7C5C;
        // white plus any glow stays white.
        int c = tint != 0 ? tint : 0xFFFFFFFF;
        if (glow != 0) {
            int r = Math.min(255, ((c >> 16) & 255) + glow), gg = Math.min(255, ((c >> 8) & 255) + glow), b = Math.min(255, (c & 255) + glow);
            c = 0xFF000000 | r << 16 | gg << 8 | b;
        }
        applyColor(scratch, c);
        batch.setColor(scratch);
        // Only the remainder is used, so a turn of 360 draws unrotated; rotated draws turn about
        // the image's centre (w/2, h/2).
        float angle = rotation % 360;
        if (angle == 0) {
            batch.draw(part, px, py, w, h);
        } else {
            batch.draw(part, px, py, w / 2f, h / 2f, w, h, 1, 1, angle);
        }
        if (glow > 0 && tint == 0) {
            // An untinted image cannot be brightened by the batch colour, so the glow is added in a second pass.
            float v = Math.min(255, glow) / 255f;
            scratch.set(v, v, v, alpha * alphaFactor);
            batch.setColor(scratch);
            // Additive blending adds the image's colour scaled by v over the first pass; the next
            // setBlendFunction puts back normal alpha blending for later draws.
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            if (angle == 0) {
                batch.draw(part, px, py, w, h);
            } else {
                batch.draw(part, px, py, w / 2f, h / 2f, w, h, 1, 1, angle);
            }
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
        // Resets the batch colour so this draw's tint, glow or alpha does not carry over to later
        // batch draws.
        batch.setColor(Color.WHITE);
    }

    public void drawRegion(TextureRegion region, int x, int y, int w, int h) {
        if (region != null) {
            drawRegion(region, 0, 0, region.getRegionWidth(), region.getRegionHeight(), 0, x, y, w, h, 20);
        }
    }

    /** Text goes through the same batch. */
    public void drawText(GameFont font, String text, int x, int y, int color) {
        use(1);
        // The text uses its own colour argument, not the current colour, with the same rule that
        // an alpha byte of 0 counts as opaque.
        applyColor(scratch, (color >>> 24) == 0 ? color | 0xFF000000 : color);
        font.draw(batch, text, originX + x, originY + y, scratch);
    }

    // ---- statics

    public static int getWidth() {
        return Game.getInstance().width;
    }

    public static int getHeight() {
        return Game.getInstance().height;
    }

    public static int getViewX() {
        return Game.getInstance().width;
    }

    public static int getViewY() {
        return Game.getInstance().height;
    }

    public static GameFont getFont(int size) {
        // Sizes of 16 and up get the large font, 8 and below the small one, and anything between
        // (e.g. 12) the normal font.
        return size >= 16 ? TextRenderer.fontLarge : size <= 8 ? TextRenderer.fontSmall : TextRenderer.font;
    }

    public static GameFont font(float size) {
        return getFont(Math.round(size));
    }

    /**
     * Always the bold font, whatever the size.
     */
    public static GameFont boldFont(float size) {
        return TextRenderer.boldFont;
    }

    public static GameFont fontOf(int size) {
        return getFont(size);
    }

    // ---- items

    /** The glow strength of the refine effects, given as a float by the item popup. */
    public void setGlow(float amount) {
        // The fraction is dropped, so 2.7 gives a glow of 2.
        setGlow((int) amount);
    }

    // ---- widgets

    /** The layout (width, height) of the text in the font drawn at size, scaled as GameFont does (size / 15). */
    public static GlyphLayout measureText(int size, BitmapFont font, String text) {
        // The shared font's scale is saved and put back after measuring, so other text is not
        // drawn at this size. Size 30, for example, measures at scale 2; the layout is computed
        // when it is built, so restoring the scale afterwards does not change it.
        float scaleX = font.getData().scaleX, scaleY = font.getData().scaleY;
        font.getData().setScale(size / 15f);
        GlyphLayout layout = new GlyphLayout(font, text);
        font.getData().setScale(scaleX, scaleY);
        return layout;
    }
}
