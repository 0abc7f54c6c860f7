package game;

/**
 * A window that shows where units stand: the world calls refresh on the one on top when the
 * server puts a unit somewhere (GameWorld.onPositionUpdate).
 */
public interface Listener2 {

    /** Shows the units' places again. */
    void refresh();
}
