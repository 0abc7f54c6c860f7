/*
 * Holds one x, y pair in static fields shared by the whole program.
 */
package game;

/**
 * The place the server last moved a unit to (GameWorld.handleMoveItem keeps it when the server
 * moves the player there).
 */
public final class LastPosition {

    public static short x;
    public static short y;

    private LastPosition() {
    }
}
