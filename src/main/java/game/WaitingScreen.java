package game;

/**
 * A root screen that waits under the world's progress screen (ProgressScreen.previousScreen): when
 * the progress reaches its end the world finishes the wait (finish) and shows this screen again
 * (GameWorld.onRoomClosed).
 */
public abstract class WaitingScreen extends Base {

    /** The wait is over: the screen goes on with what it waited for. */
    public abstract void finish();
}
