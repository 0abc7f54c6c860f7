/*
 * Forwards the per-frame update to FloatingText.ageAll, which ages every floating text once.
 */
package game;

/**
 * The name the world's frame update uses for the floating texts: update() ages them once per
 * frame (FloatingText.ageAll).
 */
public final class ScreenFx {

    private ScreenFx() {
    }

    public static void update() {
        FloatingText.ageAll();
    }
}
