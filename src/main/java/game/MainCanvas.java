/*
 * A static alias with no state of its own: getInstance returns Game's single instance.
 */
package game;

/**
 * The name the reward pages use for the client's state: getInstance() is Game of.
 */
public final class MainCanvas {

    private MainCanvas() {
    }

    public static Game getInstance() {
        return Game.getInstance();
    }
}
