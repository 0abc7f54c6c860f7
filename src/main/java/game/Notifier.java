/*
 * A static alias with no state of its own: getInstance returns Toaster's single instance.
 */
package game;

/**
 * The name the world screen uses for the notice line at the top (the supply hints):
 * getInstance() is Toaster's.
 */
public final class Notifier {

    private Notifier() {
    }

    public static Toaster getInstance() {
        return Toaster.getInstance();
    }
}
