package game;

/**
 * Sines of the whole degrees 0 to 90 in thousandths (table[k] = 1000 sin k); the cosine of k is
 * table[90 - k].
 */
public final class Trig {

    public static final int[] table = new int[91];

    static {
        for (int k = 0; k <= 90; ++k) {
            table[k] = (int) Math.round(Math.sin(Math.toRadians(k)) * 1000);
        }
    }

    private Trig() {
    }
}
