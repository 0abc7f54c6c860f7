/*
 * Gives some screens static access to the Game: each of the five accessors forwards to the Game
 * method of the same name. Two static flags carry resume and pending-request state between
 * screens.
 */
package game;

/**
 * The name some screens use for the client's state: each accessor returns the Game instance.
 */
public final class Context {

    private Context() {
    }

    /** How the client came back from the background: 2 when the world must be resumed. */
    public static int resumeState;
    /** Set while a request waits for its answer, which holds the world's timed sends. */
    public static boolean pendingFlag;

    public static Game getInstance() {
        return Game.getInstance();
    }

    public static Game current() {
        return Game.current();
    }

    public static Game get() {
        return Game.get();
    }

    public static Game getWorld() {
        return Game.getWorld();
    }

    public static Game getGame() {
        return Game.getGame();
    }
}
