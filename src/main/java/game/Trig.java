/*
 * Fills a quarter-circle cosine table once when the class loads.
 */
package game;

/**
 * Cosines of the whole degrees 0 to 90 in thousandths (table[k] = 1000 cos k); the sine of k is
 * table[90 - k] (layoutCircle: angle 0 to the right, 90 up, 180 left, 270 down).
 */
public final class Trig {

    public static final int[] table = new int[91];

    static {
        for (int k = 0; k <= 90; ++k) {
            // Rounded to thousandths: 60 degrees gives 500, and 90 gives 0 as the tiny floating
            // cosine rounds away.
            table[k] = (int) Math.round(Math.cos(Math.toRadians(k)) * 1000);
        }
    }

    private Trig() {
    }
}
