/*
 * Central text routine. drawText handles, in this order, an embedded icon code (split around it,
 * with each half drawn recursively), colour tags (each run drawn in its colour by drawTagged), and
 * finally plain text with an optional four-way outline. plain removes icon codes and known tags so
 * that width measuring and wrapping work on the text as it is seen. carryColour puts the last tag
 * at the start of a split-off piece so it keeps its colour. The many other draw, measure and wrap
 * methods forward to these with fixed defaults, and the alias font fields all point at the same
 * four GameFont objects.
 */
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

    /** The regular text font, as the notice lines name it. */
    public static final GameFont regular = font;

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
        // Icons are handled first. A text with an icon code never reaches the tag or plain paths
        // at this level, only through the recursive calls on its two halves.
        int icon = iconAt(s);
        if (icon >= 0) { // an icon code is drawn as its icon, the blank placeholder a line high
            // after skips the full code that Commands.find matched, so the code's own characters
            // are never drawn.
            String before = s.substring(0, icon), after = s.substring(icon + Commands.find(s.substring(icon)).length());
            // The icon takes a square as wide as the font is high. The total width counts the
            // visible text on both sides so alignment covers the whole line.
            int w = f.width(plain(before)), side = f.height(), all = w + side + f.width(plain(after));
            int left = align == 2 ? x - all / 2 : align == 1 ? x - all : x;
            drawText(f, g, before, left, y, 0, color, outline);
            g.drawImage(Drawing.placeholder(), 0, 0, Drawing.SIZE, Drawing.SIZE, 0, left + w, y, side, side, 2);
            // The text after the icon keeps the colour the text before it ended in. Any further
            // icon code in it is handled by this same recursion.
            drawText(f, g, carryColour(before, after), left + w + side, y, 0, color, outline);
            return;
        }
        // This path is taken only when a known tag actually changes the text. A "c#" followed by
        // an unknown name is drawn as ordinary characters.
        if (s.indexOf("c#") >= 0 && !s.equals(plain(s))) {
            drawTagged(f, g, s, x, y, align, color, outline);
            return;
        }
        int w = f.width(s);
        int left = align == 2 ? x - w / 2 : align == 1 ? x - w : x;
        // y is the line's vertical middle, so the top is half a font height above it.
        int top = y - f.height() / 2;
        // The outline is the text drawn four times, offset one pixel left, right, up and down,
        // before the text itself. It is skipped when the outline is 0 or the same as the text
        // colour.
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

    public static void drawLine(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outline) {
        drawText(f, g, s, x, y, align, color, outline);
    }

    /** Text with an outline of the given palette style and thickness. */
    public static void drawShadowed(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outlineStyle, int thickness) {
        drawText(f, g, s, x, y, align, color, Graphics.palette(outlineStyle));
    }

    public static int measureText(GameFont f, String s) {
        // The width is measured on the plain text, so tags and icon codes add no width.
        return f.width(plain(s));
    }

    public static int measureWidth(GameFont f, String s) {
        return f.width(plain(s));
    }

    public static int lineHeight(GameFont f) {
        return f.height();
    }

    public static void drawWrapped(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outline) {
        drawText(f, g, s, x, y, align, color, outline);
    }

    public static void drawTextOutlined(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outline) {
        drawText(f, g, s, x, y, align, color, outline);
    }

    public static void drawTextShadowed(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outline) {
        drawText(f, g, s, x, y, align, color, outline);
    }

    public static int measure(GameFont f, String s) {
        return f.width(plain(s));
    }

    /** Breaks text into lines no wider than width; explicit newlines are kept. */
    public static Vector wrapLines(GameFont f, String text, int width) {
        Vector lines = new Vector();
        if (text == null) {
            return lines;
        }
        // The -1 limit keeps trailing empty pieces, so "a\n" gives the lines "a" and "".
        String[] paragraphs = text.split("\n", -1);
        for (int p = 0; p < paragraphs.length; ++p) {
            String[] words = paragraphs[p].split(" ");
            String line = "";
            for (int i = 0; i < words.length; ++i) {
                String next = line.length() == 0 ? words[i] : line + " " + words[i];
                // A line that is still empty always takes the next word, so every line gets at
                // least one word before a break is considered.
                if (line.length() > 0 && f.width(plain(next)) > width) {
                    lines.addElement(line);
                    // The word moved to a new line starts with the tag that was in effect, so its
                    // colour continues.
                    line = carryColour(line, words[i]);
                } else {
                    line = next;
                }
                // A single word wider than the line is cut where it no longer fits.
                while (f.width(plain(line)) > width && line.length() > 1) {
                    int cut = line.length() - 1;
                    // The cut moves back from the end until the prefix fits, but never below 1, so
                    // every piece holds at least one character and the loop always moves forward.
                    // For example, with room for 4 characters, "abcdefghij" gives "abcd" and
                    // "efgh" and keeps "ij" as the current line.
                    while (cut > 1 && f.width(plain(line.substring(0, cut))) > width) {
                        --cut;
                    }
                    lines.addElement(line.substring(0, cut));
                    line = carryColour(line.substring(0, cut), line.substring(cut));
                }
            }
            // The last line of each paragraph is always added, even when empty, so empty text
            // gives one empty line. Null text gives no lines.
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

    // ---- menus and settings

    public static String[] wrapText(GameFont f, String text, int width) {
        return wrap(f, text, width);
    }

    public static int textWidth(GameFont f, String s) {
        return measureText(f, s);
    }

    public static void drawTextLine(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outline) {
        drawText(f, g, s, x, y, align, color, outline);
    }

    /** The width of the widest of the lines. */
    public static int measureWidth(GameFont f, String[] lines) {
        int widest = 0;
        for (int i = 0; i < lines.length; ++i) {
            // Each line is measured without its tags and icon codes.
            widest = Math.max(widest, f.width(plain(lines[i])));
        }
        return widest;
    }

    /** Lays the text out once ahead of its first drawing, so the font is made before a frame needs it. */
    public static void prepare(GameFont f, String s) {
        // The result is ignored. The call is made only for the measuring it causes.
        f.width(s);
    }

    // ---- items

    public static int stringWidth(GameFont f, String s) {
        return measureText(f, s);
    }

    public static void drawTextAlt(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outline) {
        drawText(f, g, s, x, y, align, color, outline);
    }

    public static void drawTextCentered(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outline) {
        drawText(f, g, s, x, y, align, color, outline);
    }

    public static void drawTextAnchored(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outline) {
        drawText(f, g, s, x, y, align, color, outline);
    }

    public static void drawStyled(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outlineStyle, int thickness) {
        drawShadowed(f, g, s, x, y, align, color, outlineStyle, thickness);
    }

    // ---- market: the names the market, ranking and timetable screens use

    /** A message centred on x in white. */
    public static void draw(GameFont f, Graphics g, String s, int x, int y) {
        drawText(f, g, s, x, y, 2, -1);
    }

    public static void draw(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outlineStyle, int thickness) {
        drawShadowed(f, g, s, x, y, align, color, outlineStyle, thickness);
    }

    public static void drawString(Graphics g, String s, int x, int y, int align, int color) {
        drawText(font, g, s, x, y, align, color);
    }

    public static void drawLabel(Graphics g, String s, int x, int y, int align, int color) {
        drawText(font, g, s, x, y, align, color);
    }

    /**
     * Text centred on x, painted into the pixmap along its top 16 rows (the world's HUD plate
     * writes the map's name into its 16-row box at the top right).
     */
    public static void drawCentered(GameFont f, com.badlogic.gdx.graphics.Pixmap into, String s, int x) {
        if (s != null) {
            // The y centres the text in a 16-row band: a font 14 high starts at row 1. The raw
            // text is measured here, without plain.
            f.drawInto(into, s, x - f.width(s) / 2, (16 - f.height()) / 2);
        }
    }

    public static void drawCentered(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outline) {
        drawText(f, g, s, x, y, align, color, outline);
    }

    /** Text centred on x, with an outline. */
    public static void drawCentered(GameFont f, Graphics g, String s, int x, int y, int color, int outline) {
        drawText(f, g, s, x, y, 2, color, outline);
    }

    public static void drawAligned(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outline) {
        drawText(f, g, s, x, y, align, color, outline);
    }

    public static Vector wrapToList(GameFont f, String text, int width) {
        return wrapLines(f, text, width);
    }

    // ---- characters: the nameplate fonts and styles

    public static final GameFont NAME = fontSmall, TITLE = fontSmall, BOLD = boldFont, LARGE = fontLarge;

    public static int width(GameFont f, String s) {
        return measureText(f, s);
    }

    /**
     * Outlined text (outline palette style and thickness) over a shadow of palette style
     * shadowStyle moved shadowOffset down and right.
     */
    public static void drawStyled(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outlineStyle, int thickness, int shadowOffset, int shadowStyle) {
        // The shadow is drawn first, without an outline, so the outlined text lands on top of it.
        drawText(f, g, s, x + shadowOffset, y + shadowOffset, align, Graphics.palette(shadowStyle));
        drawShadowed(f, g, s, x, y, align, color, outlineStyle, thickness);
    }

    /** Text centred on x with an outline of the palette style (the rising status texts). */
    public static void drawFloatingText(GameFont f, Graphics g, String s, int x, int y, int color, int outlineStyle) {
        drawShadowed(f, g, s, x, y, 2, color, outlineStyle, 1);
    }

    // ---- widgets

    public static void drawStringInFont(GameFont f, Graphics g, String s, int x, int y, int align, int color) {
        drawText(f, g, s, x, y, align, color);
    }

    public static void drawShadowString(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outline) {
        drawShadowed(f, g, s, x, y, align, color, outline);
    }

    public static void drawPlainText(GameFont f, Graphics g, String s, int x, int y, int align, int color) {
        drawText(f, g, s, x, y, align, color);
    }

    /** The text wrapped to the width, as lines (see wrapLines). */
    public static Vector wrapLinesAt(GameFont f, String text, int width) {
        return wrapLines(f, text, width);
    }

    public static void drawString(GameFont f, Graphics g, String s, int x, int y, int align, int color) {
        drawText(f, g, s, x, y, align, color);
    }

    public static void drawLabel(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outline) {
        drawText(f, g, s, x, y, align, color, outline);
    }

    public static String[] wrapToArray(GameFont f, String text, int width) {
        return wrap(f, text, width);
    }

    public static void drawShadowText(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outline) {
        drawShadowed(f, g, s, x, y, align, color, outline);
    }

    // ---- world screen: the HUD's status lines (waiting, danger, busy, notification)

    public static void drawText(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outlineStyle, int thickness) {
        drawShadowed(f, g, s, x, y, align, color, outlineStyle, thickness);
    }

    // ---- world: colour tags in texts ("c#white", "c#task" ... switch the colour of the
    // text that follows them; the quest tracker and the world's lists write their lines so)

    /** The colour tags the texts use and their colours; "task" is the colour of a quest's target. */
    private static final String[] TAGS = {"white", "yellow", "cyan", "blue", "green", "red", "task"};
    /**
     * Parallel to TAGS: the colour at index t belongs to the tag name at index t.
     */
    private static final int[] TAG_COLOURS = {0xFFFFFFFF, 0xFFFFFF00, 0xFF00FFFF, 0xFF6EA8FF, 0xFF50E050, 0xFFFF4040, 0xFFFFA030};

    /** The tag of the colour starting at i (just past "c#"), or -1 when no known tag starts there. */
    private static int tagAt(String s, int i) {
        // The first matching name wins, so the order of TAGS matters if one name is a prefix of
        // another.
        for (int t = 0; t < TAGS.length; ++t) {
            if (s.startsWith(TAGS[t], i)) {
                return t;
            }
        }
        return -1;
    }

    /** Where the text's first icon code (Commands: ":-!", ":-chat" ...) starts, or -1. */
    private static int iconAt(String s) {
        // Every ":-" is tried in turn, and the first one that Commands.find recognises is
        // returned. An unrecognised ":-" is left in the text.
        for (int i = s.indexOf(":-"); i >= 0; i = s.indexOf(":-", i + 1)) {
            if (Commands.find(s.substring(i)) != null) {
                return i;
            }
        }
        return -1;
    }

    /** The text as it is seen: without its colour tags and icon codes. */
    public static String plain(String s) {
        // Icon codes are removed one at a time, each time searching from the start again, until
        // none are left. Tags are removed after that.
        for (int i; s != null && (i = iconAt(s)) >= 0;) {
            s = s.substring(0, i) + s.substring(i + Commands.find(s.substring(i)).length());
        }
        if (s == null || s.indexOf("c#") < 0) {
            return s;
        }
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); ++i) {
            int t = s.startsWith("c#", i) ? tagAt(s, i + 2) : -1;
            if (t >= 0) {
                // Together with the loop's own ++i this skips the whole tag. For "c#red" at i, i
                // grows by 4 and then by 1, landing just past "red".
                i += 1 + TAGS[t].length();
            } else {
                b.append(s.charAt(i));
            }
        }
        return b.toString();
    }

    /** Draws each run of the text in the colour its tag names (the colour given until the first tag). */
    private static void drawTagged(GameFont f, Graphics g, String s, int x, int y, int align, int color, int outline) {
        // The alignment uses the width of the whole visible line, so every run is placed from one
        // shared left edge.
        int w = f.width(plain(s));
        int left = align == 2 ? x - w / 2 : align == 1 ? x - w : x;
        int start = 0;
        // The loop runs to s.length() inclusive so the last run is drawn even when no tag follows
        // it.
        for (int i = 0; i <= s.length(); ++i) {
            int t = i < s.length() && s.startsWith("c#", i) ? tagAt(s, i + 2) : -1;
            if (t >= 0 || i == s.length()) {
                String run = s.substring(start, i);
                // Each run is drawn left-aligned at the running x with the colour currently in
                // effect, and x then moves on by the run's width.
                drawText(f, g, run, left, y, 0, color, outline);
                left += f.width(run);
                if (t >= 0) {
                    color = TAG_COLOURS[t];
                    i += 1 + TAGS[t].length();
                    // For "ac#redb" the tag is found at i = 1, the run "a" is drawn, i becomes 5
                    // and the next run starts at 6, which is "b".
                    start = i + 1;
                }
            }
        }
    }

    /** A wrapped line goes on in the colour the line before it ended in. */
    private static String carryColour(String before, String rest) {
        int last = before.lastIndexOf("c#");
        // Steps back past any "c#" that starts no known tag. When last reaches 0, the search from
        // -1 returns -1 and the loop ends.
        while (last >= 0 && tagAt(before, last + 2) < 0) {
            last = before.lastIndexOf("c#", last - 1);
        }
        // Nothing is added when the earlier text had no tag or the rest already starts with "c#".
        if (last < 0 || rest.startsWith("c#")) {
            return rest;
        }
        // For example a before of "c#redfoo" and a rest of "bar" give "c#redbar".
        return "c#" + TAGS[tagAt(before, last + 2)] + rest;
    }
}
