/*
 * Gives the world screen's render static access to the Game instance, to the startup images and to
 * a tick that forwards to Chance.
 */
package game;

/**
 * The name the world screen's render uses for the client's state: getInstance() is Game's.
 */
public final class Client {

    private Client() {
    }

    /** The images of the start screens, uploaded again once the world's image cache is ready. */
    public static Frame startupImage;
    public static Frame startupOverlay;

    public static Game getInstance() {
        return Game.getInstance();
    }

    /** The client's own tick (Chance's counter) advances. */
    public static void tick() {
        // Every call advances Chance's counter by one step; nothing here limits how often it is
        // called.
        Chance.tick();
    }
}
