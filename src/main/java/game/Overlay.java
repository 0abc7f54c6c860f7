/*
 * Holds the single static counter activeCount; the private constructor means no instance is ever
 * made.
 */
package game;

/**
 * The world's map-load overlays (LoadingBar) still running: while there is one, the HUD asks the
 * player to wait.
 */
public final class Overlay {

    public static int activeCount;

    private Overlay() {
    }
}
