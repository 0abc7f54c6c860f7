package game;

import java.util.Random;
import java.util.Vector;

/**
 * Small shared helpers: time, logging, text formatting, geometry and random numbers.
 */
public final class Util {

    private static final Random RANDOM = new Random();

    private Util() {
    }

    // ---- time

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static int nowSeconds() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /** Day of the week, 0 for Monday to 6 for Sunday. */
    public static int currentDay() {
        int d = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK);
        return (d + 5) % 7;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void pause(long ms) {
        sleep(ms);
    }

    // ---- logging

    public static void log(Object o) {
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
        if (template == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < template.length(); ++i) {
            char c = template.charAt(i);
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
            if (i > 0 && (s.length() - i) % 3 == 0) {
                out.append('.');
            }
            out.append(s.charAt(i));
        }
        return (value < 0 ? "-" : "") + out;
    }

    /** A duration in seconds as "1h 02m", "3m 04s" or "5s". */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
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
        return two(seconds / 3600) + ":" + two(seconds / 60 % 60) + ":" + two(seconds % 60);
    }

    private static String two(long v) {
        return v < 10 ? "0" + v : Long.toString(v);
    }

    /** Splits at every occurrence of the separator (not a pattern). */
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        if (text == null) {
            return new String[0];
        }
        int start = 0, at;
        while ((at = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, at));
            start = at + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }

    public static String randomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder(length);
        for (int i = 0; i < length; ++i) {
            b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return b.toString();
    }

    // ---- numbers and geometry

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }

    /** Rounds a division up: 7 items in pages of 3 fill 3 pages. */
    public static int ceilDiv(int a, int b) {
        return b == 0 ? 0 : (a + b - 1) / b;
    }

    public static int pageCount(int items, int perPage) {
        return Math.max(1, ceilDiv(items, perPage));
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        return (int) Math.sqrt((double) (x2 - x1) * (x2 - x1) + (double) (y2 - y1) * (y2 - y1));
    }

    /** True when (px, py) lies in the rectangle from (x1, y1) to (x2, y2). */
    public static boolean contains(int x1, int y1, int x2, int y2, int px, int py) {
        return px >= x1 && px <= x2 && py >= y1 && py <= y2;
    }

    public static boolean inRect(int px, int py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /** True when two rectangles, each given as x, y, width and height, overlap. */
    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /** A random number from 0 to bound - 1. */
    public static int random(int bound) {
        return bound <= 0 ? 0 : RANDOM.nextInt(bound);
    }

    public static int randomInt(int bound) {
        return random(bound);
    }

    /** A random number from min to max, both included. */
    public static int randomRange(int min, int max) {
        return max <= min ? min : min + RANDOM.nextInt(max - min + 1);
    }
}
