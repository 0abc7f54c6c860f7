/*
 * Keeps the chosen channel in a shared Choice object, stored as an int and read back as a byte.
 */
package game;

/**
 * The chat channel the next message goes out on (0-9; 6 whispers to the name before ": ").
 */
public final class ChannelSelector {

    /** The channel chosen. */
    public static final class Choice {
        public int value;
    }

    public final Choice cursor = new Choice();

    public void select(byte channel) {
        cursor.value = channel;
    }

    public byte current() {
        return (byte) cursor.value;
    }
}
