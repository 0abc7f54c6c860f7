package game;

/**
 * Something queued for the map being played that holds on to a resource until the map changes:
 * GameWorld.loadLevel releases every one it keeps (queue2) before it loads the next map.
 */
public interface QueuedTask {

    /** Lets go of what the task holds; the world drops it right after. */
    void release();
}
