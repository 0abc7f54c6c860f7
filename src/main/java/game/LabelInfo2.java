/*
 * Holds a label or a count together with its drawing width in pixels: the measured text plus one
 * character width, or (units + 2) character widths, so 3 units give 5.
 */
package game;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

public final class LabelInfo2 {

    public String label;
    public int value;
    public int count;
    public float width;

    public LabelInfo2(int fontSize, BitmapFont bitmapFont, String label, int value) {
        this.label = label;
        this.value = value;
        this.width = Graphics.measureText(fontSize, bitmapFont, label).width + Game.getInstance().charWidth;
    }

    public LabelInfo2(int count, int units) {
        this.count = count;
        this.width = (units + 2) * Game.getInstance().charWidth;
    }
}
