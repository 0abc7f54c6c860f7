/*
 * Holds per-client state as a lazily created singleton. refresh drops the singleton, and the next
 * getInstance creates a new one, which sets cooldown back to zero.
 */
package game;

/**
 * The client's own state, kept apart from the map's: the world sets a cooldown of 50 ticks when
 * the player clears the log window, and the settings menu's confirmed refresh (code 902, answer
 * 2991) starts the state over.
 */
public final class ClientState {

    private static ClientState instance;

    /** Ticks of quiet the client keeps after the log was cleared. */
    public int cooldown;

    public static ClientState getInstance() {
        // The instance is created on first use. Nothing here synchronises the check and the
        // assignment.
        if (instance == null) {
            instance = new ClientState();
        }
        return instance;
    }

    /** Starts the state over: the next getInstance gives a fresh one. */
    public static void refresh() {
        // Callers that kept the old instance keep the old state; only later getInstance calls see
        // the new one.
        instance = null;
    }
}
