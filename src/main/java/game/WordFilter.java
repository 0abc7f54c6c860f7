/*
 * Stores each word lower-cased once, when it is built, so matching it against a lower-cased
 * message needs no further case handling. The shared words array starts empty until a list is
 * assigned.
 */
package game;

/**
 * A filtered word. SpeechBubble counts the words of this list found in a message and, past four,
 * cuts them from it one by one. The list comes with the client's data; until it is given, nothing
 * is filtered.
 */
public final class WordFilter {

    /** The filtered words, in the order they are searched. */
    public static WordFilter[] words = new WordFilter[0];

    /** The word in lower case, as the lower-cased message is searched for it. */
    public final String text;

    public WordFilter(String text) {
        // A null text throws here, because toLowerCase is called on it directly.
        this.text = text.toLowerCase();
    }
}
