/*
 * A static alias with no state of its own: getInstance returns Features' instance.
 */
package game;

/**
 * The name the world uses for the player's options: getInstance() is Features.
 */
public final class Options {

    private Options() {
    }

    public static Features getInstance() {
        return Features.getInstance();
    }
}
