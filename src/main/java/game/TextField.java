/*
 * Adds no behaviour to Banner2. Its one constructor passes every argument straight to the
 * superclass.
 */
package game;

/**
 * The text field (Banner2) under the name some windows give it.
 */
public class TextField extends Banner2 {

    public TextField(int x, int y, int width, String text, Listener listener, int mode) {
        super(x, y, width, text, listener, mode);
    }
}
