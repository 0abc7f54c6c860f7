/*
 * One text size drawn with libGDX's default bitmap font, scaled from its 15-pixel base. The font
 * is made on first use once a GL context exists; before that, width and height fall back to
 * estimates and drawing does nothing. draw writes through a SpriteBatch, while drawInto copies
 * glyphs straight into a pixmap.
 */
package game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * One text style: libGDX's built-in bitmap font at a size. Fonts are made when the graphics exist;
 * until then (and in tests without graphics) text is measured at a fixed width per character.
 */
public final class GameFont {

    public final int size;
    public final boolean bold;
    private BitmapFont font;
    private final GlyphLayout layout = new GlyphLayout();

    public GameFont(int size, boolean bold) {
        this.size = size;
        this.bold = bold;
    }

    private BitmapFont font() {
        if (font == null && com.badlogic.gdx.Gdx.gl != null) {
            // Flipped (true) so y grows downward; a size of 30 scales the base font by 2.
            font = new BitmapFont(true);
            font.getData().setScale(size / 15f);
            font.setUseIntegerPositions(true);
        }
        return font;
    }

    public int width(String text) {
        BitmapFont f = font();
        if (f == null || text == null) {
            // The estimate is half the size per character: "abc" at size 12 gives 18, and null
            // text gives 0.
            return text == null ? 0 : Math.round(text.length() * size * 0.5f);
        }
        // The one GlyphLayout is reused by every call, so measuring is serialized on it.
        synchronized (layout) {
            layout.setText(f, text);
            return Math.round(layout.width);
        }
    }

    public int height() {
        BitmapFont f = font();
        // Without a font the height is the size itself.
        return f == null ? Math.round(size) : Math.round(f.getCapHeight() - f.getDescent()) + 2;
    }

    /** Draws text with its top left corner at (x, y). */
    public void draw(SpriteBatch batch, String text, float x, float y, Color color) {
        BitmapFont f = font();
        if (f == null || text == null) {
            return;
        }
        f.setColor(color);
        f.draw(batch, text, x, y);
        if (bold) {
            // Bold is made by drawing the text a second time, one pixel to the right.
            f.draw(batch, text, x + 1, y);
        }
    }

    private static com.badlogic.gdx.graphics.Pixmap glyphPage;

    /**
     * Draws text into a pixmap (for images the client paints itself) with its top left corner at
     * (x, y), copying each glyph from the font's page in white.
     */
    public void drawInto(com.badlogic.gdx.graphics.Pixmap into, String text, int x, int y) {
        BitmapFont f = font();
        if (f == null || text == null) {
            return;
        }
        if (glyphPage == null) {
            // Loaded once and shared by all GameFont instances.
            glyphPage = new com.badlogic.gdx.graphics.Pixmap(com.badlogic.gdx.Gdx.files.classpath("com/badlogic/gdx/utils/lsans-15.png"));
        }
        float scale = size / 15f;
        into.setBlending(com.badlogic.gdx.graphics.Pixmap.Blending.SourceOver);
        int pen = x;
        for (int i = 0; i < text.length(); ++i) {
            BitmapFont.Glyph g = f.getData().getGlyph(text.charAt(i));
            if (g == null) {
                continue;
            }
            int w = Math.round(g.width * scale), h = Math.round(g.height * scale);
            // The font is flipped for the y-down camera; the page's rows are read as stored.
            int top = y + Math.round((g.yoffset + f.getData().capHeight) * scale);
            // Each glyph's source rectangle is scaled to w by h at the pen position plus its
            // scaled x offset.
            into.drawPixmap(glyphPage, g.srcX, g.srcY, g.width, g.height, pen + Math.round(g.xoffset * scale), top, w, h);
            // The pen advances by the scaled advance; a character the font lacks is skipped
            // without moving the pen.
            pen += Math.round(g.xadvance * scale);
        }
    }
}
