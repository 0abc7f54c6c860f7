/*
 * Reads width and height live from the Game singleton on every call, keeping no copy.
 */
package game;

/**
 * The visible area of the display, in game units.
 */
public final class Viewport {

    public int getWidth() {
        return Game.getInstance().width;
    }

    public int getHeight() {
        return Game.getInstance().height;
    }
}
