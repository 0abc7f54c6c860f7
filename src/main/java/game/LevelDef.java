package game;

/**
 * One level of the progress track (Game.levels, indexed by LevelProgress): the progress it takes.
 */
public final class LevelDef {

    /** The progress at which the level is complete. */
    public int goal;
}
