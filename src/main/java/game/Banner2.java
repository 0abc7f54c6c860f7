/*
 * Keeps the text with a caret index into it. typeKey inserts at the caret, pressKey deletes or
 * moves the caret, and Enter sends handleCommand to the owner, or to the layout screen when there
 * is no owner. Focus is held by the screen: a tap through onAction, or setActive, makes this field
 * the screen's focus, and paint shows the caret only while the field is focused. getNumber reads
 * the text as a long and limits it to max.
 */
package game;

import com.badlogic.gdx.Input;
import java.util.Vector;

/**
 * A one-line text field. A click gives it the keys of its screen; typed characters are added at
 * the caret up to maxLength (digits only in number mode, 1), Backspace deletes, and Enter reports
 * the field's id with its text to the listener. An empty field shows its hint.
 */
public class Banner2 extends Component {

    public int id;
    public String text = "";
    public String hint = "";
    /** 0 text, 1 number. */
    public int inputMode;
    public int maxLength = 30;
    public int caret;
    /** 0 left, 2 centred; 4 hides the text behind stars. */
    public int alignment;
    public long min;
    public long max = Long.MAX_VALUE;
    public boolean editable = true;
    public boolean multiline;

    public Banner2(int x, int y, int width, String text, Listener listener, int mode) {
        setPosition(x, y);
        setSize(width, 22);
        this.owner = listener;
        this.inputMode = mode;
        setText(text);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Cuts the text down to maxLength and moves the caret to the end; for example, maxLength 5
        // with "abcdefg" gives "abcde" and caret 5. Lowering maxLength later does not shorten text
        // that is already set.
        this.text = text == null ? "" : text.length() > maxLength ? text.substring(0, maxLength) : text;
        caret = this.text.length();
    }

    public void setHint(String hint) {
        this.hint = hint == null ? "" : hint;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setMultiline(boolean multiline) {
        this.multiline = multiline;
    }

    /** The number typed, at most max (a form checks it against min); 0 for an empty field. */
    public int getNumber() {
        try {
            long v = text.length() == 0 ? 0 : Long.parseLong(text.trim());
            // Limited only from above, to max and to the int range; for example, "99999999999"
            // with the default max gives Integer.MAX_VALUE.
            return (int) Math.min(Math.min(max, Integer.MAX_VALUE), v);
        } catch (NumberFormatException e) {
            // Text that is not a number, such as "12a" or "-", gives min cast to int.
            return (int) min;
        }
    }

    public int getValue() {
        return getNumber();
    }

    public void setValue(long value) {
        setText(Long.toString(value));
    }

    private Screen screen() {
        return layout;
    }

    public boolean isFocused() {
        Screen s = screen();
        return s != null && s.focus == this;
    }

    /** A typed character; true when the field took it. */
    public boolean typeKey(char c) {
        // Control characters and DEL are refused so that pressKey handles them; a field that is
        // disabled or not editable refuses everything.
        if (!editable || disabled || c < ' ' || c == 127) {
            return false;
        }
        // A non-digit in number mode is taken and dropped, returning true so that nothing else
        // acts on it.
        if (inputMode == 1 && (c < '0' || c > '9')) {
            return true;
        }
        // At full length the character is also taken but not added.
        if (text.length() >= maxLength) {
            return true;
        }
        // Inserts at the caret; for example, "ab" with caret 1 and 'x' typed gives "axb" with
        // caret 2.
        text = text.substring(0, caret) + c + text.substring(caret);
        ++caret;
        return true;
    }

    /** A pressed key; true when the field took it. */
    public boolean pressKey(int key) {
        if (!editable || disabled) {
            return false;
        }
        switch (key) {
        case Input.Keys.BACKSPACE:
            if (caret > 0) {
                // Removes the character before the caret and moves the caret back one.
                text = text.substring(0, caret - 1) + text.substring(caret);
                --caret;
            }
            return true;
        case Input.Keys.FORWARD_DEL:
            if (caret < text.length()) {
                // Removes the character after the caret, and the caret stays where it is.
                text = text.substring(0, caret) + text.substring(caret + 1);
            }
            return true;
        case Input.Keys.LEFT:
            caret = Math.max(0, caret - 1);
            return true;
        case Input.Keys.RIGHT:
            caret = Math.min(text.length(), caret + 1);
            return true;
        case Input.Keys.ENTER:
        case Input.Keys.NUMPAD_ENTER:
            // The owner takes priority; with no owner, Enter goes to the screen the field is laid
            // out on, if that screen is a Listener.
            Object to = owner != null ? owner : layout;
            if (to instanceof Listener) {
                ((Listener) to).handleCommand(id, text, this);
            }
            return true;
        default:
            // Other keys return false so that the caller can pass them on.
            return false;
        }
    }

    @Override
    public void paint(Graphics g) {
        Graphics.drawBox(g, 0, 0, width, height, disabled ? 0xFF303030 : 0xFF101418, 0xFF5A6A7A, 0xFF202830);
        String shown = text;
        // One star per character, so the caret offset below is measured on the starred text.
        if (alignment == 4) {
            shown = "";
            for (int i = 0; i < text.length(); ++i) {
                shown += "*";
            }
        }
        int tx = alignment == 2 ? width / 2 : 4;
        // The hint, in grey, shows only when the field is empty and not focused; once focused, the
        // empty text and the caret show instead.
        if (shown.length() == 0 && !isFocused()) {
            TextRenderer.drawText(TextRenderer.font, g, hint, tx, height / 2, alignment == 2 ? 2 : 0, 0xFF808890);
        } else {
            TextRenderer.drawText(TextRenderer.font, g, shown, tx, height / 2, alignment == 2 ? 2 : 0, -1);
        }
        // Blinks on the game tick: shown for 8 ticks, then hidden for 8.
        if (isFocused() && Game.getInstance().tick / 8 % 2 == 0) {
            // The caret's x is the width of the text before it. For centred text, half the full
            // width is subtracted, because the text is drawn centred on tx.
            int cx = tx + TextRenderer.measureText(TextRenderer.font, shown.substring(0, Math.min(caret, shown.length())))
                    - (alignment == 2 ? TextRenderer.measureText(TextRenderer.font, shown) / 2 : 0);
            g.setColor(0xFFFFFFFF);
            g.fillRect(cx + 1, 4, 1, height - 8);
        }
    }

    @Override
    public Vector getEvents() {
        Vector v = new Vector();
        if (!disabled && !hidden) {
            // One region covers the whole box, only while the field is enabled and shown; a tap on
            // it reaches onAction.
            v.addElement(new Event2(id, 0, 0, width, height, null, this));
        }
        return v;
    }

    @Override
    public void onAction(Event2 event, int x, int y) {
        Screen s = screen();
        if (s != null && editable && !disabled) {
            s.focus = this;
        }
    }

    // ---- the chat window's input field
    /** The scroll of the text, which the chat window hands back when it gives the field the keys. */
    public int scrollOffset;

    /** Adds more at the end of the text. */
    public void appendText(String more) {
        // Goes through setText, so the result is cut to maxLength and the caret moves to the end.
        setText(text + more);
    }

    public void handleEvent(Event2 event, int x, int y) {
        onAction(event, x, y);
    }

    // ---- widgets

    /** An active field takes the typed keys of its screen; deactivating it lets them go. */
    public void setActive(boolean active) {
        Screen s = screen();
        if (s == null) {
            return;
        }
        // Deactivating clears focus only if this field holds it, so another field's focus is left
        // alone.
        if (active) {
            s.focus = this;
        } else if (s.focus == this) {
            s.focus = null;
        }
    }

    // ---- the world's chat line (GameWorld.arena)

    /** Set by the world on its chat line: the line stays where it was placed (it was pushed as a screen). */
    public boolean pinned;
    /** Set by the world on its chat line when it is made; nothing reads it. */
    public boolean passive;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
