/*
 * Forwards getInstance to Game.getInstance and returns that same Game object.
 */
package game;

/**
 * The name the HUD builder uses for the display metrics: getInstance() is Game's.
 */
public final class ScreenInfo {

    private ScreenInfo() {
    }

    public static Game getInstance() {
        return Game.getInstance();
    }
}
