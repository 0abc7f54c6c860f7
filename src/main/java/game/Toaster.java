/*
 * A single shared TextOverlay whose text line sits at half the game height.
 */
package game;

/**
 * The toast, a message in the middle of the screen.
 */
public final class Toaster extends TextOverlay {

    private static final Toaster INSTANCE = new Toaster();

    public static Toaster getInstance() {
        return INSTANCE;
    }

    @Override
    protected int lineY() {
        // A height of 320 puts the line at y 160.
        return Game.getInstance().height / 2;
    }
}
