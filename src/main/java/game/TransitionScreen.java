package game;

/**
 * A root screen shown while the player passes from one map to the next: while one is shown,
 * units hold still.
 */
public abstract class TransitionScreen extends Base {
}
