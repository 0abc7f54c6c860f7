/*
 * Sizes itself in the constructor from its style and label. It paints a framed box whose fill
 * shows the disabled, pushed and lit states. It offers one click region under its action id while
 * it is enabled, not hidden and visible. A click plays the click sound and reports the action id
 * with no value through the inherited report. The setters other screens call (selected, blinking,
 * checked, refresh) each map onto the lit, enabled or pressed state.
 */
package game;

import java.util.Vector;

/**
 * A push button: a labelled box that reports its id to its listener when clicked. The style
 * picks the size (6 is the small close mark).
 */
public class Button2 extends Button {

    public int actionId;
    public int style;
    public boolean active;
    public boolean selected;
    public boolean highlighted;
    /** A list the button opens, whose choice is reset when the screen changes. */
    public ScrollBar scroll;
    public int rotation;
    public int itemIcon = -1;
    public int itemId;
    /** A note about the button (the reward pages give a bought page's button "Unlocked"). */
    public String tooltip;
    private int textOffset;

    public Button2(int x, int y, String label, Listener listener, int id, int style) {
        super(x, y, label, listener);
        this.actionId = id;
        this.style = style;
        if (style == 6) {
            setSize(16, 16);
        } else if (this.label.isEmpty() || style > 15) {
            // An image button (a style above the text styles -8 to 15 is an art id, labelled or
            // not): the HUD lays its icons out 25 apart (the art is 24 square).
            setSize(24, 24);
        } else {
            // Text buttons are at least 64 wide: a label measuring 80 gives 96 with the 16 of
            // padding, and one measuring 30 gives 64.
            setSize(Math.max(64, TextRenderer.measureText(TextRenderer.font, this.label) + 16), 24);
        }
    }

    public void setIcon(int icon) {
        this.itemIcon = icon;
    }

    public void setTextOffset(int offset) {
        this.textOffset = offset;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * W2: a push button that is checked can be pressed (SettingsScreen2 passes its okEnabled and
     * cancelEnabled here and acts only while the button is not disabled).
     */
    public void setChecked(boolean checked) {
        setEnabled(checked);
    }

    @Override
    public void paint(Graphics g) {
        // Hovering and pressing draw the same way, and both shift the label one pixel down and to
        // the right.
        boolean down = isHovered() || pressed;
        int fill = disabled ? 0xFF3A3A3A : down || selected || highlighted ? 0xFF5A7090 : 0xFF34465C;
        Graphics.drawBox(g, 0, 0, width, height, fill, 0xFF0E1620, 0xFF7890A8);
        if (itemIcon >= 0) {
            // The icon is centred in the box and turned by the button's rotation.
            Drawing.drawImage(g, itemIcon, rotation, width / 2, height / 2, 3);
        }
        // The small close style draws its X only when it has no label.
        if (style == 6 && label.length() == 0) {
            g.setColor(0xFFE0E0E0);
            g.drawLine(4, 4, width - 5, height - 5);
            g.drawLine(width - 5, 4, 4, height - 5);
        }
        if (style <= 15) { // an image style's art carries no text (its label is wider than its box)
            TextRenderer.drawText(TextRenderer.font, g, label, width / 2 + textOffset + (down ? 1 : 0), height / 2 + (down ? 1 : 0), 2,
                    disabled ? -3089954 : -1, -16777216);
        }
    }

    @Override
    public Vector getEvents() {
        Vector v = new Vector();
        if (!disabled && !hidden && visible) {
            // Unlike Button, the visible flag is checked too, so a push button set invisible takes
            // no taps.
            v.addElement(new Event2(actionId, 0, 0, width, height, null, this));
        }
        return v;
    }

    @Override
    public void onAction(Event2 event, int x, int y) {
        if (disabled || hidden) {
            return;
        }
        SoundManager.instance().playClick();
        // A push button sends no value, so listeners tell buttons apart by the id alone.
        report(actionId, null);
    }

    // ---- market

    public void setIconOffset(int offset) {
        setTextOffset(offset);
    }

    // ---- widgets

    /** A selected push button is drawn lit. */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    // ---- world screen

    /** A button that calls for attention is drawn lit (setHighlighted); the world stops it once pressed. */
    public void setBlinking(boolean blinking) {
        setHighlighted(blinking);
    }

    /** The button can be pressed again (or not), after what it asked for was answered. */
    public void refresh(boolean enabled) {
        // Clearing pressed ends the pushed-in look even when the button stays disabled.
        pressed = false;
        setEnabled(enabled);
    }
}
