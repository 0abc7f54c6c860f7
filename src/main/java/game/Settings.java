/*
 * Forwards option lookups to the Features singleton and to the sound mute flag; an instance
 * carries only the autoWalk switch.
 */
package game;

/**
 * The name some screens use for the player's options (Features); an instance holds the world's
 * walking setting.
 */
public final class Settings {

    /** Whether the player walks on by himself after a tap. */
    public boolean autoWalk;

    /**
     * get and instance return the same Features singleton.
     */
    public static Features get() {
        return Features.getInstance();
    }

    public static Features instance() {
        return Features.getInstance();
    }

    /** Option 9, the low-memory mode: the world then loads no extra images. */
    public static boolean isEnabled() {
        return Features.getInstance().isEnabled(9);
    }

    /** Voice messages are dropped while sound is muted. */
    public static boolean isBlocked() {
        return SoundManager.getInstance().muted;
    }
}
