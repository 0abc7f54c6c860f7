package game;

/**
 * Draws images stretched over a box, and opens text entry for a field.
 */
public final class Drawer {

    private Drawer() {
    }

    /** Draws part of an image (source rectangle, turn) stretched to w by h at (x, y). */
    public static void drawSegment(Graphics g, Frame img, int sx, int sy, int sw, int sh, int rotation, int x, int y, int w, int h, int anchor) {
        g.drawImage(img, sx, sy, sw, sh, rotation, x, y, w, h, anchor);
    }

    /** Asks for text for a field: on the desktop the field takes the keyboard. */
    public static void openInput(Banner2 field, String title, String text) {
        if (text != null && field.getText().length() == 0) {
            field.setHint(text);
        }
        if (field.layout != null) {
            field.layout.focus = field;
        }
    }
}
