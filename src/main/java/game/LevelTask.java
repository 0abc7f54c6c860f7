/*
 * Holds only a finished flag, which starts false.
 */
package game;

/**
 * The event task of the map the world loaded (the nest entry of the task menu, 1102, is offered
 * while there is none or it is not finished). The world makes one for itself on each map load and
 * marks it finished there.
 */
public final class LevelTask {

    public boolean finished;

    public LevelTask(GameWorld world) {
    }
}
