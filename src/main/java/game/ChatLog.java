/*
 * Keeps one shared, bounded list of lines that the chat window and the HUD box both read. add
 * appends and trims from the front, and addMessage makes the same call under another name.
 */
package game;

import java.util.Vector;

/**
 * The chat history: every line the chat window can show, oldest first, with its channel (7 is
 * the system channel of gains and losses) and who said it. The oldest lines go once MAX are kept.
 */
public final class ChatLog {

    public static final int MAX = 100;

    /** One line of the history. */
    public static final class Line {
        public final int channel;
        public final String sender;
        public final String text;

        Line(int channel, String sender, String text) {
            this.channel = channel;
            this.sender = sender;
            this.text = text;
        }
    }

    public static final Vector lines = new Vector();

    private ChatLog() {
    }

    public static void add(int channel, String sender, String text) {
        lines.addElement(new Line(channel, sender, text));
        // A loop rather than a single removal, so the list ends at MAX even if it was over; adding
        // the 101st line drops the first.
        while (lines.size() > MAX) {
            lines.removeElementAt(0);
        }
    }

    public static void addMessage(int channel, String sender, String text) {
        add(channel, sender, text);
    }
}
