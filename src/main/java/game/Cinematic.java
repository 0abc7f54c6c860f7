/*
 * Answers whether a cutscene is playing by reading the world's cutscene flag afresh on every call.
 */
package game;

/**
 * The name the world's frame update uses for the cutscene state: isPlaying() is
 * GameWorld.cutscene (while it is set the player may not act).
 */
public final class Cinematic {

    private Cinematic() {
    }

    public static boolean isPlaying() {
        return GameWorld.getInstance().cutscene;
    }
}
