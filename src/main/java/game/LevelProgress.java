/*
 * Tracks progress toward the goal of one level, found in Context.get().levels by the index given
 * at construction. isComplete is true once progress reaches or passes that goal.
 */
package game;

public final class LevelProgress {

    public boolean unlocked;

    public int progress;
    private int levelIndex;

    public LevelProgress(int tier) {
        levelIndex = tier;
    }

    /**
     * levelIndex must be a valid index into Game levels.
     */
    private LevelDef currentLevel() {
        return Context.get().levels[levelIndex];
    }

    public final boolean isComplete() {
        if (progress >= currentLevel().goal) {
            return true;
        }
        return false;
    }
}
