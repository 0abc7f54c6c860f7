package game;

import java.util.Vector;

/**
 * Text drawing and measuring. Every draw takes a font, the graphics, the text, a point, an
 * alignment (0 left, 1 right, 2 centred on x) with y the vertical middle of the line, a colour
 * and optionally the colour of a one-pixel outline.
 */
public final class TextRenderer {

    public static final GameFont fontSmall = new GameFont(12, false);
    public static final GameFont font = new GameFont(14, false);
    public static final GameFont boldFont = new GameFont(14, true);
    public static final GameFont fontLarge = new GameFont(18, true);

    /** Font names used across the screens, each one of the four styles above. */
    public static final GameFont fontMain = font, standard = font, normalFont = font, defaultFont = font,
            textFont = font, bodyFont = font, listFont = font, gridFont = fontSmall, smallFont = fontSmall,
            numberFont = fontSmall, compact = fontSmall, bubbleFont = fontSmall, measureFont = font,
            defaultRenderer = font, fontBold = boldFont, titleFont = boldFont, headerFont = boldFont,
            fontHeading = boldFont, fontBig = fontLarge, large = fontLarge;

    /** Styles of the toast, banner and tooltip overlays. */
    public static final GameFont STYLE_DEFAULT = font, STYLE_NOTICE = boldFont;

    /** The characters that the one-byte string form of the protocol indexes (StreamReader). */
    public static final String charset;

    static {
        StringBuilder b = new StringBuilder(256);
        for (int i = 0; i < 256; ++i) {
            b.append((char) i);
        }
        charset = b.toString();
    }

    private TextRenderer() {
    }

    public static void drawText(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outline) {
        if (s == null || s.length() == 0) {
            return;
        }
        int w = f.width(s);
        int left = align == 2 ? x - w / 2 : align == 1 ? x - w : x;
        int top = y - f.height() / 2;
        if (outline != 0 && outline != color) {
            g.drawText(f, s, left - 1, top, outline);
            g.drawText(f, s, left + 1, top, outline);
            g.drawText(f, s, left, top - 1, outline);
            g.drawText(f, s, left, top + 1, outline);
        }
        g.drawText(f, s, left, top, color);
    }

    public static void drawText(GameFont f, Graphics g, String s, int x, int y, int align, int color) {
        drawText(f, g, s, x, y, align, color, 0);
    }

    public static void drawText(Graphics g, String s, int x, int y, int align, int color) {
        drawText(font, g, s, x, y, align, color, 0);
    }

    public static void draw(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outline) {
        drawText(f, g, s, x, y, align, color, outline);
    }

    public static void draw(GameFont f, Graphics g, String s, int x, int y, int align, int color) {
        drawText(f, g, s, x, y, align, color, 0);
    }

    public static void draw(Graphics g, String s, int x, int y, int align, int color) {
        drawText(font, g, s, x, y, align, color, 0);
    }

    public static void drawString(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outline) {
        drawText(f, g, s, x, y, align, color, outline);
    }

    public static void drawShadowed(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outline) {
        drawText(f, g, s, x, y, align, color, outline);
    }

    public static void drawOutlined(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outline) {
        drawText(f, g, s, x, y, align, color, outline);
    }

    public static int measureText(GameFont f, String s) {
        return f.width(s);
    }

    public static int measureWidth(GameFont f, String s) {
        return f.width(s);
    }

    public static int lineHeight(GameFont f) {
        return f.height();
    }

    /** Breaks text into lines no wider than width; explicit newlines are kept. */
    public static Vector wrapLines(GameFont f, String text, int width) {
        Vector lines = new Vector();
        if (text == null) {
            return lines;
        }
        String[] paragraphs = text.split("\n", -1);
        for (int p = 0; p < paragraphs.length; ++p) {
            String[] words = paragraphs[p].split(" ");
            String line = "";
            for (int i = 0; i < words.length; ++i) {
                String next = line.length() == 0 ? words[i] : line + " " + words[i];
                if (line.length() > 0 && f.width(next) > width) {
                    lines.addElement(line);
                    line = words[i];
                } else {
                    line = next;
                }
                // A single word wider than the line is cut where it no longer fits.
                while (f.width(line) > width && line.length() > 1) {
                    int cut = line.length() - 1;
                    while (cut > 1 && f.width(line.substring(0, cut)) > width) {
                        --cut;
                    }
                    lines.addElement(line.substring(0, cut));
                    line = line.substring(cut);
                }
            }
            lines.addElement(line);
        }
        return lines;
    }

    public static String[] wrap(GameFont f, String text, int width) {
        Vector v = wrapLines(f, text, width);
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }
}
