/*
 * Wraps a walk command as an event whose listener makes the player walk when the queue delivers
 * the event.
 */
package game;

/**
 * The travel step's walk command (GameWorld.sendCommand): posted to the world's event queue, it
 * makes the player walk to (x, y), a point of the map, when the queue delivers it, as long as the
 * world is ready; id is the command's id (the travel step sends 0).
 */
public final class MoveEvent extends Event2 {

    public MoveEvent(final GameWorld world, int x, int y, int id) {
        super(id, x, y, x, y, null, new Listener() {
            @Override
            public void onAction(Event2 event, int pointX, int pointY) {
                // Readiness is checked when the event is delivered, not when it is posted. A
                // command delivered while the world is not ready is dropped, not retried.
                if (world.isReady()) {
                    Unit.getPlayer().moveTo(pointX, pointY);
                }
            }
        });
    }
}
