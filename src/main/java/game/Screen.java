/*
 * Base class of every stacked screen. It owns a list of root widgets and renders itself, then the
 * widgets it parents. Each tick it rebuilds its inputMap from the clickable regions of its popup,
 * its shown widgets and itself, all moved into screen-relative coordinates. Pointer releases and
 * drags go to whichever listener captured the press, and typed and pressed keys go to the focused
 * text field. Commands chain handleCommand, onMessage, handleMessage and onValueChanged, while
 * dispatch goes straight to onValueChanged, so subclasses override the step they need.
 */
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
    /** W1: second names of children (the same Vector), as the tab lists name it. */
    public final Vector components = children, screenItems = children;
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
        // Adding a widget twice keeps a single entry.
        if (!children.contains(component)) {
            children.addElement(component);
        }
        // The layout is set only for a widget with no parent or with this screen as its parent; a
        // widget held by another parent keeps its own layout.
        if (component.parent == null || component.parent == this) {
            component.layout = this;
        }
    }

    public final void remove(Component component) {
        children.removeElement(component);
        // Removing the focused field also clears focus, so later keys are not sent to a widget
        // that is no longer on the screen.
        if (focus == component) {
            focus = null;
        }
    }

    public final void center() {
        // Uses integer halves of the game's size: a 220-wide box on an 800-wide game gets x = 400
        // - 110 = 290.
        setPosition(Game.getInstance().width / 2 - width / 2, Game.getInstance().height / 2 - height / 2);
    }

    public final Button2 newButton(int x, int y, String text, Listener listener, int id, int style) {
        Button2 button = new Button2(x, y, text, listener, id, style);
        add(button);
        return button;
    }

    public final Button2 createButton(int x, int y, String text, Listener listener, int id, int style) {
        return newButton(x, y, text, listener, id, style);
    }

    public final Banner2 newInput(int x, int y, int width, String text, Listener listener, int mode) {
        Banner2 input = new Banner2(x, y, width, text, listener, mode);
        add(input);
        return input;
    }

    public final ToggleButton newToggle(int x, int y, String text, Listener listener, int id) {
        // The toggle's listener is this screen, and the listener passed in becomes its owner.
        ToggleButton toggle = new ToggleButton(x, y, text, this, id);
        toggle.owner = listener;
        add(toggle);
        return toggle;
    }

    /** Draws the close mark at the top right corner of the screen's box. */
    public final void drawCloseButton(Graphics g) {
        Drawing.drawImage(g, 6, 0, x + width - 7, y + 7, 3);
    }

    /**
     * Paints the screen with the drawing origin at its top left corner, then the widgets it holds
     * as their parent; its popup page is painted over all, after the root widgets (renderPopup).
     */
    @Override
    public void render(Graphics g) {
        // The origin is moved to the screen's corner before paint, so subclasses draw in local
        // coordinates.
        g.setOrigin(getX(), getY());
        paint(g);
        for (int i = 0; i < children.size(); ++i) {
            Object child = children.elementAt(i);
            // Only widgets whose parent is this screen are rendered here; others are skipped in
            // this loop.
            if (child instanceof Component && ((Component) child).parent == this) {
                ((Component) child).render(g);
            }
        }
    }

    /** The popup page open over this screen, painted after the screen and all its widgets. */
    public void renderPopup(Graphics g) {
        if (popup != null) {
            g.save();
            // The popup's position is relative to the screen, so the two are added together for
            // its origin.
            g.setOrigin(getX() + popup.x, getY() + popup.y);
            popup.paint(g);
            g.restore();
        }
    }

    /**
     * Runs the popup page, then takes the clickable regions, relative to the screen, in the order
     * they are tried: the popup's, the root widgets' (the one painted last first), the screen's own.
     */
    @Override
    public void postUpdate() {
        // A new list every tick: the inputMap is rebuilt from scratch, never patched.
        Vector all = new Vector();
        if (popup != null) {
            // The popup page is ticked here, before its regions are collected, so the regions
            // reflect this tick's state.
            popup.update();
            Vector page = popup.getEvents();
            for (int i = 0; page != null && i < page.size(); ++i) {
                Event2 e = (Event2) page.elementAt(i);
                // Shifted by the popup's offset: a region at (3, 3) in a popup at (40, 60) becomes
                // (43, 63).
                all.addElement(new Event2(e.id, e.x + popup.x, e.y + popup.y, e.x2 + popup.x, e.y2 + popup.y, e.source, e.target, e.data));
            }
        }
        // The screen's own regions are fetched first but added last, so the popup's and widgets'
        // regions come before them.
        Vector own = getEvents();
        // Walking backwards puts the widget added last, which is painted on top, ahead of those
        // under it.
        for (int i = children.size() - 1; i >= 0; --i) {
            Object child = children.elementAt(i);
            if (!(child instanceof Component)) {
                continue;
            }
            Component c = (Component) child;
            if (!isShown(c)) {
                continue;
            }
            Vector list = c.getEvents();
            if (list == null) {
                continue;
            }
            // The shift is the difference of absolute positions, which turns the widget's local
            // regions into screen-relative ones.
            int dx = c.getX() - getX(), dy = c.getY() - getY();
            for (int j = 0; j < list.size(); ++j) {
                Event2 e = (Event2) list.elementAt(j);
                all.addElement(new Event2(e.id, e.x + dx, e.y + dy, e.x2 + dx, e.y2 + dy, e.source, e.target, e.data));
            }
        }
        if (own != null) {
            all.addAll(own);
        }
        inputMap.rebuild(all);
    }

    /** A widget is clickable while it and every group holding it are shown (a closed group shows only its top child). */
    private boolean isShown(Component c) {
        // Walks from the widget up through its parents until it reaches this screen or runs out of
        // parents.
        for (Listener l = c; l != null && l != this; l = l.parent) {
            if (l instanceof Component && (((Component) l).hidden || !((Component) l).visible)) {
                return false;
            }
            // A child of a closed Animation stays clickable only if it is that group's top child.
            if (l.parent instanceof Animation && !((Animation) l.parent).isVisible() && l != ((Animation) l.parent).getTopChild()) {
                return false;
            }
            // A listener that is its own parent ends the walk, so it cannot loop forever.
            if (l.parent == l) {
                break;
            }
        }
        return true;
    }

    /** The pointer was released at (x, y): the captured press is delivered. */
    public void onPointer(int x, int y) {
        Listener captured = capturedComponent;
        Object part = capturedPart;
        // The capture is cleared before delivery, so a second release delivers nothing and a
        // capture the handler starts is not wiped.
        capturedComponent = null;
        capturedPart = null;
        if (captured != null) {
            // The position is passed relative to the captured listener's x and y.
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
        // Without a focused field the key is reported as not taken, so the caller can route it
        // elsewhere.
        return focus != null && focus.typeKey(c);
    }

    public boolean onKeyPressed(int key) {
        return focus != null && focus.pressKey(key);
    }

    public boolean onKeyReleased(int key) {
        // Releases are never taken by a screen unless a subclass overrides this.
        return false;
    }

    /** A key the screen's widgets did not take. */
    public void handleInput(int code, Object param) {
        // param is dropped; the key then passes through handleKey to onKey, which does nothing
        // unless overridden.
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
        // Final, so subclasses change command handling by overriding onMessage, handleMessage or
        // onValueChanged instead.
        onMessage(id, data, source);
    }

    @Override
    public final void dispatch(int id, Object data, Listener source) {
        // Skips onMessage and handleMessage and goes straight to onValueChanged.
        onValueChanged(id, data, source);
    }

    /** The stack below changed; whatever this screen held under the pointer is let go. */
    public void setScreens(Vector stack) {
        // After the stack changes, a release delivers nothing and a drag moves nothing, because no
        // capture is left.
        capturedComponent = null;
        capturedPart = null;
    }

    public void goBack() {
    }

    public void onOpen() {
    }

    /** The application was put in the background. */
    public void onPause() {
    }

    public void onCancel() {
    }

    public void handleTimeout() {
    }

    public final void removePopup(ScrollPage page) {
        // Cleared only when the page is this screen's current popup, so removing a stale page
        // leaves a newer popup in place.
        if (page != null && popup == page) {
            popup = null;
        }
    }

    /** Closes a popup page of this screen (W2: the pages call their holder's close(this)). */
    public final void close(ScrollPage page) {
        removePopup(page);
        // hide runs even when the page was not this screen's popup; page must not be null here,
        // unlike in removePopup.
        page.hide();
    }

    // ---- items: the item popups' names for closing a popup page of this screen

    public final void removeChild(ScrollPage page) {
        removePopup(page);
    }

    public final void closeChild(ScrollPage page) {
        close(page);
    }
}
