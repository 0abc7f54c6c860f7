package game;

/**
 * Plain data holder with no behaviour.
 */
public final class ChatMessage {
    public int count;
    public int code;
    public String label;
    public String hint;

}
