/*
 * Draws a check box with its label and, when the button is in a group, offers one click region
 * tagged with the group's id. A click records this index as the group's selection, clears checked
 * on the other buttons of the same group in the window's layout, and reports through report.
 * report prefers the listener given at construction and falls back to the layout. Painting reads
 * the group's selected index, so the fill follows the group even when a checked flag lags.
 */
package game;

import java.util.Vector;

/**
 * A radio button of a Toggle group: a click checks it, stores its index in the group and reports
 * the group's id to the listener. Push buttons (Button2) build on it.
 */
public class Button extends Component {

    public String label;
    public Toggle group;
    public int index;
    public boolean checked;
    /** Drawn pushed in (a push button held down, or held by the list cell under it). */
    public boolean pressed;

    protected Button(int x, int y, String label, Listener listener) {
        this.label = label == null ? "" : label;
        this.owner = listener;
        setPosition(x, y);
    }

    public Button(int x, int y, String label, Listener listener, Toggle group) {
        this(x, y, label, listener);
        this.group = group;
        // Each new member takes the next index and bumps the group's size by one. It starts
        // checked when the group already selects that index.
        this.index = group.size++;
        this.checked = group.selected == index;
        // The width is the label's text plus 20 for the box and gap, and the height is fixed at
        // 18.
        setSize(20 + TextRenderer.measureText(TextRenderer.font, this.label), 18);
    }

    protected final void report(int id, Object value) {
        // The layout is used only when no listener was given, and it is told only if it is a
        // Listener.
        Object to = owner != null ? owner : layout;
        if (to instanceof Listener) {
            ((Listener) to).handleCommand(id, value, this);
        }
    }

    @Override
    public void paint(Graphics g) {
        g.setColor(disabled ? 0x505050 : 0xD8D8D8);
        g.drawRect(1, 3, 12, 12);
        // A radio shows the group's choice: checking one unchecks the others of its group.
        if (group != null ? group.selected == index : checked) {
            g.fillRect(4, 6, 7, 7);
        }
        TextRenderer.drawText(TextRenderer.font, g, label, 20, height / 2, 0, disabled ? -3089954 : -1, -16777216);
    }

    @Override
    public Vector getEvents() {
        Vector v = new Vector();
        if (!disabled && !hidden) {
            v.addElement(new Event2(group == null ? 0 : group.id, 0, 0, width, height, null, this));
        }
        return v;
    }

    @Override
    public void onAction(Event2 event, int x, int y) {
        // Without a group there is nothing to select, so a click on a groupless button does
        // nothing here.
        if (disabled || hidden || group == null) {
            return;
        }
        group.selected = index;
        // The other buttons of the group on the window are unchecked: one of a group is checked.
        for (int i = 0; layout != null && i < layout.children.size(); ++i) {
            Object other = layout.children.elementAt(i);
            if (other instanceof Button && ((Button) other).group == group) {
                ((Button) other).checked = false;
            }
        }
        checked = true;
        report(group.id, group);
        SoundManager.instance().playClick();
    }

    /** A paused button takes no clicks. */
    public final void setButtonPaused(boolean paused) {
        setDisabled(paused);
    }

    /** Paints the button where the origin is (the paint hook under the name its callers use). */
    public void draw(Graphics g) {
        paint(g);
    }

    /** The text it shows. */
    public void setText(String text) {
        this.label = text == null ? "" : text;
    }

    /** A selected radio button is the checked one. */
    public void setSelected(boolean selected) {
        this.checked = selected;
    }
}
