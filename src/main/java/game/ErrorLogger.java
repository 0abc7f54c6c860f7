/*
 * Holds no state. Every static method passes its arguments unchanged to the Util method noted in
 * its body and returns the result, so the ranges, rounding and null handling are Util's. The
 * private constructor keeps it from being instantiated.
 */
package game;

/**
 * The name some screens use for the shared helpers: each member is Util's of the same name.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static String encode(String text) {
        return Util.encode(text);
    }

    public static String decode(String text) {
        return Util.decode(text);
    }

    public static long now() {
        return Util.now();
    }

    public static int currentDay() {
        return Util.currentDay();
    }

    public static void log(Object o) {
        Util.log(o);
    }

    public static void logError(Throwable t) {
        Util.logError(t);
    }

    public static String format(String template, Object... values) {
        // The varargs arrive as an array, and that same array is passed on to Util.
        return Util.format(template, values);
    }

    public static String format(long value) {
        return Util.format(value);
    }

    public static String formatNumber(long value) {
        return Util.formatNumber(value);
    }

    public static String formatDuration(long seconds) {
        return Util.formatDuration(seconds);
    }

    public static String formatTime(long seconds) {
        return Util.formatTime(seconds);
    }

    public static String[] split(String text, String separator) {
        return Util.split(text, separator);
    }

    public static int pageCount(int items, int perPage) {
        return Util.pageCount(items, perPage);
    }

    /**
     * Four coordinates here, two values in the overload further down; each goes to the Util method
     * with the matching arguments.
     */
    public static int distance(int x1, int y1, int x2, int y2) {
        return Util.distance(x1, y1, x2, y2);
    }

    public static boolean containsPoint(int x1, int y1, int x2, int y2, int px, int py) {
        return Util.containsPoint(x1, y1, x2, y2, px, py);
    }

    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return Util.overlaps(x1, y1, w1, h1, x2, y2, w2, h2);
    }

    public static String formatPrice(long value) {
        return Util.formatPrice(value);
    }

    public static String formatGold(long value) {
        return Util.formatGold(value);
    }

    public static int distance(int a, int b) {
        return Util.distance(a, b);
    }

    public static int distanceBetween(Label a, Label b) {
        return Util.distanceBetween(a, b);
    }

    // ---- the world's auto-play measures distances under these names

    public static int distance(Label a, Label b) {
        // The names cross over: distance on two Labels calls Util.distanceBetween, and
        // distanceBetween on four ints below calls Util.distance, so both naming schemes reach the
        // same two routines.
        return Util.distanceBetween(a, b);
    }

    public static int distanceBetween(int x1, int y1, int x2, int y2) {
        return Util.distance(x1, y1, x2, y2);
    }
}
