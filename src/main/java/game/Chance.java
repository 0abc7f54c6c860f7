/*
 * Holds static helpers: a switch table filled once from the system property when the class loads,
 * a percent roll, and a builder for the menu background frame. The switch readers index the table
 * directly, so callers must pass 0 to 31.
 */
package game;

import com.badlogic.gdx.graphics.Pixmap;
import java.util.Random;

/**
 * The client's extras: its version, chance rolls, a background for the menu screens, and the
 * extra switches of the auto-play (leader/elite notices 1 and 2, debug lines 3 to 5, moving onto
 * drops 8, self-target skills as buffs 9, straight walking 12). The switches are read from the
 * setting game.mod (a comma list of numbers, -Dgame.mod=1,2), none by default.
 */
public final class Chance {

    public static final String version = "1.0";
    /** The reward pages kept while another screen covers them. */
    public static InventoryScreen inventory;
    private static final Random RANDOM = new Random();
    private static final boolean[] switches = new boolean[32];
    private static int mode;
    private static long ticks;

    static {
        String list = System.getProperty("game.mod", "");
        String[] parts = Util.split(list, ",");
        // Entries that are not numbers, or that fall outside 0 to 31, are skipped, so a bad
        // setting enables nothing instead of failing the class load.
        for (int i = 0; i < parts.length; ++i) {
            try {
                int n = Integer.parseInt(parts[i].trim());
                if (n >= 0 && n < switches.length) {
                    switches[n] = true;
                }
            } catch (NumberFormatException e) {
            }
        }
    }

    private Chance() {
    }

    public static boolean isEnabled(int n) {
        return switches[n];
    }

    public static boolean isActive(int n) {
        return switches[n];
    }

    public static boolean check(int n) {
        return switches[n];
    }

    /** True with the given chance in percent. */
    public static boolean roll(int percent) {
        // nextInt(100) gives 0 to 99, so 30 is true for 30 of the 100 values; 0 is never true and
        // 100 always is.
        return RANDOM.nextInt(100) < percent;
    }

    public static void setMode(int m) {
        mode = m;
    }

    public static void tick() {
        ++ticks;
    }

    /** The menu screens' background: a dark vertical gradient the size of the display. */
    public static Frame create() {
        // At least 1 by 1, so a display size that is still zero gives a valid frame.
        int w = Math.max(1, Game.getInstance().width), h = Math.max(1, Game.getInstance().height);
        Frame f = Frame.create(w, h);
        for (int y = 0; y < h; ++y) {
            // t runs from 0 at the top toward 1 at the bottom, so the blue goes from 0.14 to
            // nearly 0.26.
            float t = y / (float) h;
            f.pixmap.setColor(0.05f + 0.05f * t, 0.08f + 0.08f * t, 0.14f + 0.12f * t, 1f);
            f.pixmap.drawLine(0, y, w - 1, y);
        }
        f.pixmap.setBlending(Pixmap.Blending.SourceOver);
        return f;
    }
}
