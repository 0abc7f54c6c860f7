/*
 * Gives the single shared TextOverlay banner a fixed text line at y 40.
 */
package game;

/**
 * The status banner, a message near the top of the screen.
 */
public final class Banner extends TextOverlay {

    private static final Banner INSTANCE = new Banner();

    public static Banner getInstance() {
        return INSTANCE;
    }

    @Override
    protected int lineY() {
        return 40;
    }
}
