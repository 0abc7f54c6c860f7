/*
 * Gives the text field Banner2 a second name, passing every constructor argument straight to it.
 */
package game;

/**
 * The text field (Banner2) under the name some windows give it.
 */
public class Gauge extends Banner2 {

    public Gauge(int x, int y, int width, String text, Listener listener, int mode) {
        super(x, y, width, text, listener, mode);
    }
}
