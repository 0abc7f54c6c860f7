package game;

import java.util.Vector;

/**
 * A screen: a layer of the stack that Base holds. It paints in screen coordinates, holds its
 * widgets in children, and takes the pointer and keys while it is on top.
 */
public abstract class Screen extends Listener {

    /** Stack layer: a screen of a non-zero layer replaces the stacked screen of the same layer. */
    public int layer;
    public Vector children = new Vector();
    /** The popup page open over this screen, if any. */
    public ScrollPage popup;
    public Transition transition;
    public Listener capturedComponent;
    public Object capturedPart;
    /** The text field that takes typed keys. */
    public Banner2 focus;
    /** A packet kept to be read again once the screen is rebuilt. */
    public Packet savedPacket;
    /** While set, the stacked screens paint without their root widgets. */
    public static boolean hideChildren;

    public final void add(Component component) {
        if (!children.contains(component)) {
            children.addElement(component);
        }
        if (component.parent == null || component.parent == this) {
            component.layout = this;
        }
    }

    public final void remove(Component component) {
        children.removeElement(component);
        if (focus == component) {
            focus = null;
        }
    }

    public final void center() {
        setPosition(Game.getInstance().width / 2 - width / 2, Game.getInstance().height / 2 - height / 2);
    }

    public final Button2 newButton(int x, int y, String text, Listener listener, int id, int style) {
        Button2 button = new Button2(x, y, text, listener, id, style);
        add(button);
        return button;
    }

    public final Banner2 newInput(int x, int y, int width, String text, Listener listener, int mode) {
        Banner2 input = new Banner2(x, y, width, text, listener, mode);
        add(input);
        return input;
    }

    public final ToggleButton newToggle(int x, int y, String text, Listener listener, int id) {
        ToggleButton toggle = new ToggleButton(x, y, text, this, id);
        toggle.owner = listener;
        add(toggle);
        return toggle;
    }

    /** Draws the close mark at the top right corner of the screen's box. */
    public final void drawCloseButton(Graphics g) {
        Drawing.drawImage(g, 6, 0, x + width - 7, y + 7, 3);
    }

    /** The regions of the screen itself and of its root widgets, relative to the screen. */
    @Override
    public void postUpdate() {
        Vector all = new Vector();
        Vector own = getEvents();
        if (own != null) {
            all.addAll(own);
        }
        for (int i = 0; i < children.size(); ++i) {
            Object child = children.elementAt(i);
            if (!(child instanceof Component)) {
                continue;
            }
            Component c = (Component) child;
            if (c.hidden || !c.visible || c.parent != null && c.parent != this) {
                continue;
            }
            Vector list = c.getEvents();
            if (list == null) {
                continue;
            }
            int dx = c.getX() - getX(), dy = c.getY() - getY();
            for (int j = 0; j < list.size(); ++j) {
                Event2 e = (Event2) list.elementAt(j);
                all.addElement(new Event2(e.id, e.x + dx, e.y + dy, e.x2 + dx, e.y2 + dy, e.source, e.target, e.data));
            }
        }
        inputMap.rebuild(all);
    }

    /** The pointer was released at (x, y): the captured press is delivered. */
    public void onPointer(int x, int y) {
        Listener captured = capturedComponent;
        Object part = capturedPart;
        capturedComponent = null;
        capturedPart = null;
        if (captured != null) {
            captured.inputMap.handle(part, x - captured.x, y - captured.y);
        }
    }

    /** The pointer moved while held down: lists under the press scroll with it. */
    public void onPointerMove(int x, int y) {
        if (capturedComponent != null) {
            capturedComponent.inputMap.drag(x - capturedComponent.x, y - capturedComponent.y);
        }
    }

    public boolean onKeyTyped(char c) {
        return focus != null && focus.typeKey(c);
    }

    public boolean onKeyPressed(int key) {
        return focus != null && focus.pressKey(key);
    }

    public boolean onKeyReleased(int key) {
        return false;
    }

    /** A key the screen's widgets did not take. */
    public void handleInput(int code, Object param) {
        handleKey(code);
    }

    public void handleKey(int key) {
        onKey(key);
    }

    public void onKey(int key) {
    }

    /** A command from one of this screen's widgets. */
    public void onMessage(int id, Object data, Listener source) {
        handleMessage(id, data, source);
    }

    public void onMessage(int id, Object data) {
    }

    public void handleMessage(int id, Object data, Listener source) {
        onValueChanged(id, data, source);
    }

    /** The value of a widget changed, or a screen reported back to this one. */
    public void onValueChanged(int id, Object value, Listener source) {
    }

    @Override
    public final void handleCommand(int id, Object data, Listener source) {
        onMessage(id, data, source);
    }

    @Override
    public final void dispatch(int id, Object data, Listener source) {
        onValueChanged(id, data, source);
    }

    /** The stack below changed; whatever this screen held under the pointer is let go. */
    public void setScreens(Vector stack) {
        capturedComponent = null;
        capturedPart = null;
    }

    public void goBack() {
    }

    public void onOpen() {
    }

    public void onCancel() {
    }

    public void handleTimeout() {
    }

    public final void removePopup(ScrollPage page) {
        if (page != null && popup == page) {
            popup = null;
        }
    }
}
