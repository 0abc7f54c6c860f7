/*
 * Forwards getInstance to Game, so both names give the same state object.
 */
package game;

/**
 * The name the level reader uses for the client's state (the portal table): getInstance() is Game's.
 */
public final class GameCanvas {

    private GameCanvas() {
    }

    public static Game getInstance() {
        return Game.getInstance();
    }
}
