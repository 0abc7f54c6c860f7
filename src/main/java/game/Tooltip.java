/*
 * A single shared TextOverlay whose text line sits 50 pixels above the bottom of the game area.
 */
package game;

/**
 * The notification, a message near the bottom of the screen.
 */
public final class Tooltip extends TextOverlay {

    private static final Tooltip INSTANCE = new Tooltip();

    public static Tooltip getInstance() {
        return INSTANCE;
    }

    @Override
    protected int lineY() {
        return Game.getInstance().height - 50;
    }
}
