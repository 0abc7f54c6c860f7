/*
 * Collects static helpers the client shares: clock and weekday readers, logging to the standard
 * streams, text formatting and splitting, URL encoding, zlib unpacking, rectangle and distance
 * tests, random numbers and colour conversion. Many methods are plain aliases that forward to one
 * implementation, so the behaviour for a task lives in one place, as formatNumber does for every
 * money and amount format. Nothing holds state except the shared Random.
 */
package game;

import java.util.Random;
import java.util.Vector;

/**
 * Small shared helpers: time, logging, text formatting, geometry and random numbers.
 */
public final class Util {

    /**
     * One generator shared by random, randomRange, sway and randomString.
     */
    private static final Random RANDOM = new Random();

    private Util() {
    }

    // ---- time

    public static long now() {
        // Wall-clock milliseconds; now, currentTime and currentTimeMillis all return the same
        // value.
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static int nowSeconds() {
        // Seconds since the epoch, cast to int.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /** Day of the week, 0 for Monday to 6 for Sunday. */
    public static int currentDay() {
        int d = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1 to Saturday as 7, so adding 5 mod 7 maps Monday 2 to 0,
        // Saturday 7 to 5 and Sunday 1 to 6.
        return (d + 5) % 7;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag cleared by the exception, so code further up can still
            // see it; the sleep simply ends early.
            Thread.currentThread().interrupt();
        }
    }

    public static void pause(long ms) {
        sleep(ms);
    }

    // ---- logging

    public static void log(Object o) {
        // Throwables go to the error stream with their trace; anything else, null included, prints
        // to standard output.
        if (o instanceof Throwable) {
            logError((Throwable) o);
        } else {
            System.out.println(o);
        }
    }

    public static void logError(Throwable t) {
        System.err.println("error: " + t);
        t.printStackTrace();
    }

    public static void logException(Throwable t) {
        logError(t);
    }

    // ---- text

    /** Fills the %s, %d and {0}-style places of a template with the values in order. */
    public static String format(String template, Object... values) {
        // A null template gives an empty string rather than failing.
        if (template == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < template.length(); ++i) {
            char c = template.charAt(i);
            // %s and %d both take the next value in turn whatever its type, and a missing value
            // becomes empty: format("%s has %d", "a", 3) gives "a has 3". Any other % stays as
            // text.
            if (c == '%' && i + 1 < template.length() && "sd".indexOf(template.charAt(i + 1)) >= 0) {
                out.append(next < values.length ? String.valueOf(values[next++]) : "");
                ++i;
            } else if (c == '{' && i + 2 < template.length() && Character.isDigit(template.charAt(i + 1)) && template.charAt(i + 2) == '}') {
                int k = template.charAt(i + 1) - '0';
                out.append(k < values.length ? String.valueOf(values[k]) : "");
                i += 2;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    public static String format(long value) {
        return formatNumber(value);
    }

    /** Groups thousands with dots: 1234567 gives "1.234.567". */
    public static String formatNumber(long value) {
        String s = Long.toString(Math.abs(value));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); ++i) {
            // A dot goes before digit i when the digits left are a multiple of 3: for "1234567"
            // that is before i 1 (6 left) and i 4 (3 left).
            if (i > 0 && (s.length() - i) % 3 == 0) {
                out.append('.');
            }
            out.append(s.charAt(i));
        }
        // The sign is added after grouping, so -1234 gives "-1.234".
        return (value < 0 ? "-" : "") + out;
    }

    /** A duration in seconds as "1h 02m", "3m 04s" or "5s". */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // Only the two largest units are shown: 3725 gives h 1, m 2, s 5 and so "1h 02m", dropping
        // the seconds.
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        if (h > 0) {
            return h + "h " + (m < 10 ? "0" : "") + m + "m";
        }
        if (m > 0) {
            return m + "m " + (s < 10 ? "0" : "") + s + "s";
        }
        return s + "s";
    }

    /** A duration in seconds as "hh:mm:ss". */
    public static String formatTime(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // Hours do not wrap at a day: 90000 gives "25:00:00".
        return two(seconds / 3600) + ":" + two(seconds / 60 % 60) + ":" + two(seconds % 60);
    }

    private static String two(long v) {
        return v < 10 ? "0" + v : Long.toString(v);
    }

    /** Splits at every occurrence of the separator (not a pattern). */
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        // Null gives an empty array; any other text gives at least one part.
        if (text == null) {
            return new String[0];
        }
        int start = 0, at;
        // Empty parts are kept: "a,,b," split on "," gives "a", "", "b", "".
        while ((at = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, at));
            start = at + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }

    /** Makes text safe to keep in a record of separated values; decode gives it back. */
    public static String encode(String text) {
        try {
            // Uses form encoding, so a space becomes '+' and reserved characters become %-escapes,
            // which decode reverses.
            return java.net.URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String decode(String text) {
        try {
            // Malformed %-sequences make URLDecoder throw, in which case the text is returned
            // unchanged.
            return java.net.URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** Text number n of the numbered texts. */
    public static String textFor(int n) {
        return com.game.text.Texts.numbered[n];
    }

    public static String randomString(int length) {
        // Each character is drawn uniformly from these 36.
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder(length);
        for (int i = 0; i < length; ++i) {
            b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return b.toString();
    }

    /** Inflates zlib-compressed bytes; null when they are not valid. */
    public static byte[] unpack(byte[] packed) {
        try {
            java.util.zip.Inflater inflater = new java.util.zip.Inflater();
            inflater.setInput(packed);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // No output while the inflater wants more input or a preset dictionary means the
                // data is truncated or cannot be read alone, so the result is null instead of
                // looping.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return null;
                }
                out.write(buf, 0, n);
            }
            inflater.end();
            return out.toByteArray();
        } catch (java.util.zip.DataFormatException e) {
            return null;
        }
    }

    /** True when two rectangles, each given by its left, top, right and bottom, overlap. */
    public static boolean overlaps2(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2) {
        // Strict comparisons, so rectangles that only share an edge, r1 equal to l2, do not
        // overlap.
        return l1 < r2 && l2 < r1 && t1 < b2 && t2 < b1;
    }

    /** A shake: a random offset from -amount to amount. */
    public static int sway(int amount) {
        // nextInt gives 0 to 2 * amount, and subtracting amount centres it: amount 3 gives -3 to
        // 3; zero or less gives 0.
        return amount <= 0 ? 0 : RANDOM.nextInt(amount * 2 + 1) - amount;
    }

    /** A value made safe for a request parameter. */
    public static String normalize(String text) {
        // Null becomes empty, surrounding spaces are trimmed, then the text is URL-encoded.
        return encode(text == null ? "" : text.trim());
    }

    /** An ARGB value as a libGDX colour. */
    public static com.badlogic.gdx.graphics.Color toColor(long argb) {
        int c = (int) argb;
        // Alpha is taken from the top byte as is, so a zero top byte gives a fully transparent
        // colour, unlike getColor.
        return new com.badlogic.gdx.graphics.Color(((c >> 16) & 255) / 255f, ((c >> 8) & 255) / 255f, (c & 255) / 255f, ((c >>> 24) & 255) / 255f);
    }

    /** A copy of the points, each a new Label, so moving the copy leaves the original. */
    public static Label[] copyNodes(Label[] nodes) {
        Label[] out = new Label[nodes.length];
        for (int i = 0; i < nodes.length; ++i) {
            // Null entries stay null; only x and y are carried into the new Label.
            out[i] = nodes[i] == null ? null : new Label(nodes[i].x, nodes[i].y);
        }
        return out;
    }

    /** True on devices played by touch (not the desktop). */
    public static boolean isTouch() {
        // Before the libGDX application exists, Gdx.app is null and the answer is false.
        return com.badlogic.gdx.Gdx.app != null && com.badlogic.gdx.Gdx.app.getType() != com.badlogic.gdx.Application.ApplicationType.Desktop;
    }

    /** The low-memory mode (option 9): decorative effects are left out. */
    public static boolean isLowQuality() {
        return Features.getInstance().isEnabled(9);
    }

    public static String formatMoney(long value) {
        return formatNumber(value);
    }

    // ---- numbers and geometry

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }

    /** Rounds a division up: 7 items in pages of 3 fill 3 pages. */
    public static int ceilDiv(int a, int b) {
        // A zero divisor gives 0 instead of throwing.
        return b == 0 ? 0 : (a + b - 1) / b;
    }

    public static int pageCount(int items, int perPage) {
        // An empty list still has one page: 0 items in pages of 10 give 1.
        return Math.max(1, ceilDiv(items, perPage));
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        // Squares are taken in double to avoid int overflow, and the root is truncated: (0, 0) to
        // (1, 1) gives 1.
        return (int) Math.sqrt((double) (x2 - x1) * (x2 - x1) + (double) (y2 - y1) * (y2 - y1));
    }

    /** True when (px, py) lies in the rectangle from (x1, y1) to (x2, y2). */
    public static boolean contains(int x1, int y1, int x2, int y2, int px, int py) {
        // Both edges are included, unlike the strict tests in overlaps and overlaps2.
        return px >= x1 && px <= x2 && py >= y1 && py <= y2;
    }

    public static boolean containsPoint(int x1, int y1, int x2, int y2, int px, int py) {
        return contains(x1, y1, x2, y2, px, py);
    }

    /** True when (px, py) lies in the rectangle from (x1, y1) to (x2, y2) (as contains). */
    public static boolean inRect(int x1, int y1, int x2, int y2, int px, int py) {
        return contains(x1, y1, x2, y2, px, py);
    }

    /** True when two rectangles, each given as x, y, width and height, overlap. */
    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Converts each box to edges and tests strictly: (0, 0, 10, 10) and (10, 0, 5, 5) touch
        // but do not overlap.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /** A random number from 0 to bound - 1. */
    public static int random(int bound) {
        // A bound of zero or less gives 0 instead of the exception Random would throw.
        return bound <= 0 ? 0 : RANDOM.nextInt(bound);
    }

    public static int randomInt(int bound) {
        return random(bound);
    }

    /** A random number from min to max, both included. */
    public static int randomRange(int min, int max) {
        // max - min + 1 choices starting at min: (2, 4) gives 2, 3 or 4; max at or below min gives
        // min.
        return max <= min ? min : min + RANDOM.nextInt(max - min + 1);
    }

    /** A length in game units as pixels: times the display's scale. */
    public static int scale(int length) {
        return length * Game.getInstance().scale;
    }

    // ---- items: amounts of money as the item screens show them

    /** The colour tag a tier name is shown in: 1 white, 2 green, 3 blue, 4 yellow, 5 red. */
    public static String formatTier(int tier) {
        // Every value outside 2 to 5, including 0 and 6, falls back to white.
        switch (tier) {
            case 2:
                return "c#green";
            case 3:
                return "c#blue";
            case 4:
                return "c#yellow";
            case 5:
                return "c#red";
            default:
                return "c#white";
        }
    }

    /** The rows a grid of n cells in columns columns takes (= ceilDiv). */
    public static int getIdent(int n, int columns) {
        return ceilDiv(n, columns);
    }

    public static String formatPrice(long value) {
        return formatNumber(value);
    }

    public static String formatGold(long value) {
        return formatNumber(value);
    }

    public static String formatValue(long value) {
        return formatNumber(value);
    }

    // ---- market: the names the shop and ranking screens use

    public static String formatAmount(long value) {
        return formatNumber(value);
    }

    /** The text cut to at most the given number of characters. */
    public static String truncate(String text, int length) {
        // Null comes back as null, and shorter text comes back unchanged.
        return text == null || text.length() <= length ? text : text.substring(0, length);
    }

    public static String formatTemplate(String template, Object... values) {
        return format(template, values);
    }

    // ---- characters

    /** True when the client runs without a display (the stand-in tests): nothing is drawn. */
    public static boolean isHeadless() {
        return com.badlogic.gdx.Gdx.graphics == null;
    }

    /** The frame of an animation that shows each frame ticksPerFrame ticks; 0 when it has none. */
    public static int frameFor(int ticksPerFrame) {
        // Whole frames counted from frameCount: frameCount 25 at 4 ticks per frame gives frame 6.
        return ticksPerFrame <= 0 ? 0 : Game.getInstance().frameCount / ticksPerFrame;
    }

    /** A value kept in tenths, with one decimal: 25 gives "2.5". */
    public static String formatSpecialValue(int value) {
        // Whole and tenth digits come from the absolute value so the sign appears once: -25 gives
        // "-2.5" and 7 gives "0.7".
        return (value < 0 ? "-" : "") + Math.abs(value) / 10 + "." + Math.abs(value) % 10;
    }

    /** A stat text with its value put where the template has '#' ('@' marks the maximum, filled by the caller). */
    public static String fillTemplate(String template, String value) {
        // Every '#' is replaced, literally and not as a pattern; '@' is left alone.
        return template == null ? "" : template.replace("#", value);
    }

    /** A layer's turn, in degrees, when drawn as it is. */
    public static int rotation(int degrees) {
        // Java's % keeps the sign: 450 gives 90 and -30 stays -30.
        return degrees % 360;
    }

    /** A layer's turn when drawn mirrored: the mirrored image turns the other way (-360 alone stands for mirrored, unturned). */
    public static int flipRotation(int degrees) {
        // 90 gives -450 and 0 gives -360, so turns of 0 to 359 land in -719 to -360.
        return -(degrees % 360) - 360;
    }

    public static int difference(int a, int b) {
        return Math.abs(a - b);
    }

    /** True when the rectangles from (x1, y1) to (x2, y2) and from (x3, y3) to (x4, y4) overlap. */
    public static boolean intersects(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        // The same strict test as overlaps2, with the corners given in a different order.
        return x1 < x4 && x3 < x2 && y1 < y4 && y3 < y2;
    }

    // ---- helpers GameWorld's per-tick travel and HUD frame call

    /** The distance along one axis. */
    public static int distance(int a, int b) {
        return Math.abs(a - b);
    }

    /** The distance between the positions of two map entities. */
    public static int distanceBetween(Label a, Label b) {
        return distance(a.x, a.y, b.x, b.y);
    }

    /** Splits at every match of the pattern (a regular expression, as String.split takes it). */
    public static String[] splitLines(String text, String pattern) {
        // Unlike split, the pattern is a regular expression and trailing empty parts are dropped,
        // as String.split does.
        return text.split(pattern);
    }

    /** The colour of an ARGB value; a zero alpha counts as opaque, as in Graphics.setColor. */
    public static com.badlogic.gdx.graphics.Color getColor(long argb) {
        int c = (int) argb;
        // A zero alpha byte is forced to 255: 0x00FF0000 comes out as opaque red, and 0 as opaque
        // black.
        if ((c >>> 24) == 0) {
            c |= 0xFF000000;
        }
        return new com.badlogic.gdx.graphics.Color(((c >> 16) & 255) / 255f, ((c >> 8) & 255) / 255f, (c & 255) / 255f, (c >>> 24) / 255f);
    }

    // ---- widgets

    /** The number as plain decimal text. */
    public static String toText(int value) {
        return String.valueOf(value);
    }

    /** The inner box (style 4, 55, 56) of w x h at the origin. */
    public static void drawFrame(Graphics g, int w, int h) {
        Graphics.drawBox(g, 0, 0, w, h, Graphics.palette(4), Graphics.palette(55), Graphics.palette(56));
    }

    // ---- world screen: auto-play measures the player's distance to a drop or a place
    public static int distance(Label a, Label b) {
        // Same result as distanceBetween; this overload is chosen by the Label argument types.
        return distanceBetween(a, b);
    }

    // ---- GameWorld's names

    /** The distance along one axis (distance(a, b)). */
    public static int absDiff(int a, int b) {
        return distance(a, b);
    }

    /** A random number from min to max, both included (randomRange). */
    public static int randomBetween(int min, int max) {
        return randomRange(min, max);
    }

    /**
     * True when the box from (left, top) to (right, bottom) overlaps the view whose top left is
     * (viewX, viewY) and whose size is width x height.
     */
    public static boolean isInView(int left, int top, int right, int bottom, int viewX, int viewY, int width, int height) {
        // The view's size is turned into right and bottom edges, then overlaps2 tests strictly.
        return overlaps2(left, top, right, bottom, viewX, viewY, viewX + width, viewY + height);
    }

    /** The number with its sign: "+25" for 25, "-25" for -25, "0" for 0. */
    public static String formatSigned(int value) {
        // Only positive numbers get a '+'; negatives already carry their '-'.
        return value > 0 ? "+" + value : String.valueOf(value);
    }

    // ---- X1

    /** The colour a level is shown in (the HUD's target levels): the item menu's colour bands. */
    public static int levelColor(int level) {
        return ItemMenu.levelColor(level);
    }

    /** The distance between two map entities (the render order's name: distanceBetween). */
    public static int distanceTo(Label a, Label b) {
        return distanceBetween(a, b);
    }

    /** Whole seconds of a time in milliseconds. */
    public static long toSeconds(long millis) {
        // Truncates toward zero: 1999 gives 1.
        return millis / 1000L;
    }
}
