/*
 * A static facade over TextRenderer: every method forwards its arguments unchanged, and the font
 * constants copy TextRenderer's fonts. It holds no state of its own and cannot be instantiated.
 */
package game;

/**
 * The name Unit and FloatingText use for the text drawing: each member is TextRenderer's of the same name.
 */
public final class Fonts {

    private Fonts() {
    }

    /** The regular text font. */
    public static final GameFont regular = TextRenderer.font;

    /**
     * Reads TextRenderer.font on every call, whereas regular and the constants below hold whatever
     * TextRenderer had when Fonts was first loaded; if TextRenderer later swaps a font, only
     * font() follows the change.
     */
    public static GameFont font() {
        return TextRenderer.font;
    }

    public static void drawText(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outline) {
        TextRenderer.drawText(f, g, s, x, y, align, color, outline);
    }

    public static void drawText(GameFont f, Graphics g, String s, int x, int y, int align, int color) {
        TextRenderer.drawText(f, g, s, x, y, align, color);
    }

    public static void drawText(Graphics g, String s, int x, int y, int align, int color) {
        TextRenderer.drawText(g, s, x, y, align, color);
    }

    public static void drawStyled(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outlineStyle, int thickness) {
        TextRenderer.drawStyled(f, g, s, x, y, align, color, outlineStyle, thickness);
    }

    public static int width(GameFont f, String s) {
        return TextRenderer.width(f, s);
    }

    public static void drawStyled(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outlineStyle, int thickness, int shadowOffset, int shadowStyle) {
        TextRenderer.drawStyled(f, g, s, x, y, align, color, outlineStyle, thickness, shadowOffset, shadowStyle);
    }

    public static void drawFloatingText(GameFont f, Graphics g, String s, int x, int y, int color, int outlineStyle) {
        TextRenderer.drawFloatingText(f, g, s, x, y, color, outlineStyle);
    }

    public static final GameFont NAME = TextRenderer.NAME;

    public static final GameFont TITLE = TextRenderer.TITLE;

    public static final GameFont BOLD = TextRenderer.BOLD;

    public static final GameFont LARGE = TextRenderer.LARGE;
}
