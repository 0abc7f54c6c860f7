/*
 * A plain data record: a level, a subtype and a text that starts empty.
 */
package game;

/**
 * A word an item stat puts in its text at a level (Game.levelTexts): for stats of one subtype,
 * the text of each level (ItemStat.formatValue).
 */
public final class LevelText {

    public int level;
    public int subType;
    public String text = "";
}
