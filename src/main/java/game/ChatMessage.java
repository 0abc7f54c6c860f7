/*
 * Plain data holder for two names, a score and an id, with no logic.
 */
package game;

public final class ChatMessage {
    public int score;
    public int id;
    public String leftName;
    public String rightName;

}
