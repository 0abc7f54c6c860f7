/*
 * Plain record of a save slot: its number, player name, level, score, time and title.
 */
package game;

public final class SaveSlot {

    public int level;
    public int score;
    public int slot;
    public String playerName;
    public long timestamp;

    public String savedAt;
    public String title;

}
