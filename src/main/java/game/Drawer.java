/*
 * Static helpers that forward drawing calls to Graphics, Drawing and Icon, plus two routines that
 * copy a libGDX Texture's pixels into a Pixmap. Both copies prepare the texture data when needed,
 * take its pixmap, draw with the requested blending, and dispose the taken pixmap only when the
 * data says the caller owns it. Text entry opens no input box: it sets a hint and hands the
 * layout's focus to the field.
 */
package game;

/**
 * Draws images stretched over a box, and opens text entry for a field.
 */
public final class Drawer {

    private Drawer() {
    }

    /** Draws part of an image (source rectangle, turn) stretched to w by h at (x, y). */
    public static void drawSegment(Graphics g, Frame img, int sx, int sy, int sw, int sh, int rotation, int x, int y, int w, int h, int anchor) {
        g.drawImage(img, sx, sy, sw, sh, rotation, x, y, w, h, anchor);
    }

    /** Paints a texture's pixels into a pixmap at (x, y). */
    public static void draw(com.badlogic.gdx.graphics.Pixmap into, com.badlogic.gdx.graphics.Texture texture, int x, int y, com.badlogic.gdx.graphics.Pixmap.Blending blending) {
        // A null texture draws nothing.
        if (texture == null) {
            return;
        }
        com.badlogic.gdx.graphics.TextureData data = texture.getTextureData();
        // consumePixmap needs prepared TextureData, so unprepared data is loaded first.
        if (!data.isPrepared()) {
            data.prepare();
        }
        com.badlogic.gdx.graphics.Pixmap pixels = data.consumePixmap();
        // The blending mode stays set on the target pixmap after the call returns.
        into.setBlending(blending);
        into.drawPixmap(pixels, x, y);
        // When disposePixmap is true, the pixmap was made for this call and must be freed here.
        // When it is false, the data keeps the pixmap, and disposing it would break the texture.
        if (data.disposePixmap()) {
            pixels.dispose();
        }
    }

    public static void showInput(Banner2 field, String title, String text) {
        openInput(field, title, text);
    }

    /** Asks for text for a field: on the desktop the field takes the keyboard. */
    public static void openInput(Banner2 field, String title, String text) {
        // The hint is set only when text is given and the field is still empty, so typed text is
        // never overwritten.
        if (text != null && field.getText().length() == 0) {
            field.setHint(text);
        }
        // A field outside any layout gets no focus, and the call then does nothing more.
        if (field.layout != null) {
            field.layout.focus = field;
        }
    }

    // ---- market: images drawn by id (the timetable's item strips)

    /** Image id stretched over the box w x h at x, y. */
    public static void draw(Graphics g, int id, int rotation, int x, int y, int w, int h) {
        Drawing.drawIcon(g, id, rotation, x, y, w, h);
    }

    /** Image id at x, y (top left) at the given opacity in percent. */
    public static void draw(Graphics g, int id, int rotation, int x, int y, int alpha) {
        // Anchor 20 is the top-left anchor this overload's description names.
        draw(g, id, rotation, x, y, alpha, (byte) 20);
    }

    /** Image id at x, y with the anchor, at the given opacity in percent. */
    public static void draw(Graphics g, int id, int rotation, int x, int y, int alpha, byte anchor) {
        // The caller's alpha is saved and written back directly, so drawing at another opacity
        // leaves it unchanged.
        float before = g.alpha;
        g.setAlpha(alpha);
        Drawing.drawImage(g, id, rotation, x, y, anchor);
        g.alpha = before;
    }

    // ---- widgets

    /** Image id with its top left corner at x, y, stretched to w wide at its own height (Icon.drawIcon). */
    public static void drawPanel(Graphics g, int id, int x, int y, int w) {
        Icon.drawIcon(g, id, x, y, w);
    }

    // ---- world screen: the HUD frame's edges

    /**
     * Paints a texture's pixels into a pixmap stretched to w by h at (x, y); a size of 0 keeps
     * the texture's own width or height (an edge stretched along one side).
     */
    public static void draw(com.badlogic.gdx.graphics.Pixmap into, com.badlogic.gdx.graphics.Texture texture, int x, int y, int w, int h, com.badlogic.gdx.graphics.Pixmap.Blending blending) {
        if (texture == null) {
            return;
        }
        com.badlogic.gdx.graphics.TextureData data = texture.getTextureData();
        if (!data.isPrepared()) {
            data.prepare();
        }
        com.badlogic.gdx.graphics.Pixmap pixels = data.consumePixmap();
        into.setBlending(blending);
        // A size of 0 keeps the source dimension. For example, w 0 and h 40 on an 8 by 16 texture
        // draw it 8 wide and 40 tall.
        into.drawPixmap(pixels, 0, 0, pixels.getWidth(), pixels.getHeight(), x, y,
                w == 0 ? pixels.getWidth() : w, h == 0 ? pixels.getHeight() : h);
        if (data.disposePixmap()) {
            pixels.dispose();
        }
    }
}
