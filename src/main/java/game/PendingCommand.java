/*
 * A plain holder; args starts empty, never null.
 */
package game;

/**
 * What the client was asked to do on its own once it is in (mode 0: nothing), with its
 * arguments; mode 5 enters the world at the level in args[1].
 */
public final class PendingCommand {

    public int mode;
    public String[] args = new String[0];
}
