/*
 * Turns character events into effect ids and hands them to the SoundManager singleton, which does
 * all loading, muting and playing. This class keeps nothing but its lazily created single
 * instance.
 */
package game;

/**
 * The sounds of characters: footsteps, jumps, landings and skills. They play through SoundManager
 * as the effects sounds/&lt;id&gt;.wav: 1 step, 2 jump, 3 landing, 100 + kind for a skill
 * (200 + kind for the player's own).
 */
public final class Sound {

    private static Sound instance;

    public static Sound getInstance() {
        if (instance == null) {
            instance = new Sound();
        }
        return instance;
    }

    public void playStep() {
        SoundManager.getInstance().play(1);
    }

    public void playJump() {
        SoundManager.getInstance().play(2);
    }

    public void playLand() {
        SoundManager.getInstance().play(3);
    }

    /**
     * A skill's sound. The player's own skills have their own set (200 + kind), so they stand out
     * from those of the characters around.
     */
    public void playSkill(int kind, boolean own) {
        // For example kind 5 plays effect 105 for another character and effect 205 for the player.
        SoundManager.getInstance().play((own ? 200 : 100) + kind);
    }
}
