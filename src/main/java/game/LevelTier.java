/*
 * Maps a score to a tier: above 25 gives 2, 21 to 25 gives 1, anything lower gives 0.
 */
package game;

public final class LevelTier {
    public int score;

    public LevelTier() {
        score = 0;
    }

    public final int getTier() {
        if (score > 25) {
            return 2;
        }
        if (score > 20) {
            return 1;
        }
        return 0;
    }
}
