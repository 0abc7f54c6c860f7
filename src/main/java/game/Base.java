/*
 * Keeps a root screen that stacks overlay screens (dialogs, prompts, a spinner, selection lists)
 * above itself in screenStack, with the last element drawn on top. Screens are kept apart by
 * layer: pushScreen resets the root's child widgets, drops any screen that shares the new screen's
 * nonzero layer, and closes an open layer-5 screen before appending. Every change to the stack
 * ends in refreshTop, which hands the stack to setScreens and resets topScreen and currentScreen.
 * onMessage turns negative codes into back and removal commands, and the remaining public methods
 * mostly forward to a few dialog builders. Subclasses supply release and initialize.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

public abstract class Base extends Screen {

    public static Vector screenHistory = new Vector();
    /**
     * Holds screens ordered bottom to top; the constructor puts this root at index 0 with layer 0,
     * which no shown removal by layer touches, so lastElement normally has something to return.
     */
    public Vector screenStack = new Vector();
    public Screen topScreen;
    /** X1: the same screen (Unit's name for it), set with topScreen in refreshTop. */
    public Screen currentScreen;

    public Base() {
        // The layer must be set before pushScreen(this), because pushScreen reads it and skips the
        // removal by layer for layer 0.
        layer = 0;
        setPosition(0, 0);
        setSize(Game.getInstance().width, Game.getInstance().height);
        pushScreen(this);
    }

    public final Screen getTopScreen() {
        return topScreen;
    }

    public final void pushScreen(Screen screen) {
        int i;
        // Clear selection and scroll state of the child widgets
        for (i = 0; i < children.size(); ++i) {
            if (children.get(i) instanceof Button2) {
                ((Button2)children.get(i)).selected = false;
                if (((Button2)children.get(i)).scroll != null)
                    ((Button2)children.get(i)).scroll.hoveredIndex = -1;
                if (children.get(i) instanceof ScrollWidget)
                    ((ScrollWidget)children.get(i)).resetScroll();
            }
        }
        // A screen already on the stack is ignored and is not raised to the top, though the widget
        // reset above has still run.
        if (!screenStack.contains(screen)) {
            if (topScreen != null) {
                // A layer-5 top screen gets its onClose call before removal; the cast needs that
                // screen to be a BaseScreen.
                if (topScreen.layer == 5) {
                    ((BaseScreen)topScreen).onClose();
                    removeScreensOfType(5);
                }
            }
            // Keeps at most one screen per nonzero layer: with [root(0), list(2)], pushing a
            // layer-2 screen gives [root, new screen].
            if (screen.layer != 0)
                removeScreensOfType(screen.layer);
            screenStack.addElement(screen);
            refreshTop();
        }
    }

    private void removeScreen(Screen screen) {
        screenStack.removeElement(screen);
        refreshTop();
    }

    public final void showAlert(Frame frame) {
        Dialog dialog = new Dialog(Strings.defaultTitle, this, 0);

        dialog.frame = frame;
        // Drops only the last child that the Dialog constructor added, so OK and Cancel replace it
        // while any earlier children stay.
        dialog.children.removeElementAt(dialog.children.size() - 1);
        dialog.addLeftButton(Strings.okLabel, 10004);
        dialog.addRightButton(Strings.cancelLabel, 10005);

        Banner2 pw = dialog.addButton(74, "");
        pw.alignment = 4;

        pushScreen(dialog);
    }

    public final void showPrompt(String title, Frame frame, byte symbolType) {
        // Clears every child, then adds a single OK button and a centred name field; with width
        // 240 the field is placed at 240/2 - 25 = 95.
        ItemPage screen = new ItemPage(Strings.defaultTitle, this);
        screen.frame = frame;
        screen.title = title;
        screen.sendType = symbolType;
        screen.children.clear();
        screen.addCenterButton(Strings.okLabel, 190);
        screen.nameField = screen.addButton(screen.width / 2 - 25, "");
        screen.nameField.alignment = 4;
        pushScreen(screen);
    }

    public final void showDialog(String message, int leftAction, Listener listener) {
        Dialog dialog = new Dialog(message, this, 0);
        dialog.listener = listener;
        // Unlike showDialogAt, which clears all children, this removes just the last one before
        // adding Yes and No.
        dialog.children.removeElementAt(dialog.children.size() - 1);
        dialog.addLeftButton(Strings.yesLabel, leftAction);
        dialog.addRightButton(Strings.noLabel, 10003);
        pushScreen(dialog);
    }

    public final void showDialogAt(String message, int leftAction, int rightAction, Listener listener) {
        Dialog dialog = new Dialog(message, this, 0);
        dialog.listener = listener;
        dialog.children.clear();
        dialog.addLeftButton(Strings.yesLabel, leftAction);
        dialog.addRightButton(Strings.noLabel, rightAction);
        pushScreen(dialog);
    }

    public final void showTitledDialog(String message, String title, int leftAction, int rightAction, Listener listener) {
        Dialog dialog = new Dialog(message, this, 0);
        dialog.title = title;
        dialog.listener = listener;
        dialog.children.removeElementAt(dialog.children.size() - 1);
        dialog.addLeftButton(Strings.yesLabel, leftAction);
        dialog.addRightButton(Strings.noLabel, rightAction);
        pushScreen(dialog);
    }

    public final Dialog createDialog(String text) {
        Dialog dialog = new Dialog(text, this, 0);

        pushScreen(dialog);
        return dialog;
    }

    public final void showNotice(String message, int value) {
        // Built with 3 where the other dialogs pass 0; all children are cleared and only a Close
        // button is added.
        Dialog dialog = new Dialog(message, this, 3);
        dialog.value = value;
        dialog.children.clear();
        dialog.addCenterButton(Strings.closeLabel, 10010);
        pushScreen(dialog);
    }

    public final void clearAllScreens() {
        // Goes from the highest layer down to 1, and each call runs refreshTop, so layer-0
        // screens, the root among them, survive.
        removeScreensOfType(5);
        removeScreensOfType(4);
        removeScreensOfType(3);
        removeScreensOfType(2);
        removeScreensOfType(1);
    }

    public final void removeScreensOfType(int type) {
        // Any exception is swallowed; if the stack were emptied, lastElement would throw and
        // topScreen would keep its old value.
        try {
            int i;
            // Walks backwards so that removeElementAt does not shift indices that are still to be
            // visited.
            for (i = screenStack.size() - 1; i >= 0; --i) {
                if (((Screen)screenStack.elementAt(i)).layer == type)
                    screenStack.removeElementAt(i);
            }
            refreshTop();
        }
        catch (Exception e) {
        }
    }

    public final void refreshTop() {
        setScreens(screenStack);
        // Throws NoSuchElementException on an empty stack; callers inside try blocks absorb it.
        topScreen = (Screen)screenStack.lastElement();
        currentScreen = topScreen;
    }

    public final void forwardPointer(int x, int y) {
        // Only the top screen receives pointer events; screens below never see them.
        topScreen.onPointer(x, y);
    }

    @Override
    public final void onMessage(int type, Object val, Listener listener) {

        // A code of -(n+1) removes layer n for n from 1 to 5, -7 removes the given screen, -8
        // pushes a list for the model, and -11 goes back. Other codes go to handleMessage, and any
        // exception, a bad cast included, is dropped.
        try {
            switch (type) {
            case -11:
                goBack();
                break;

            case -8:
                pushScreen(new SelectionList((ListModel)val, this));
                break;

            case -7:
                removeScreen((Screen)val);
                break;

            case -6:
                removeScreensOfType(1);
                break;

            case -5:
                removeScreensOfType(2);
                break;

            case -4:
                removeScreensOfType(3);
                break;

            case -3:
                removeScreensOfType(4);
                break;

            case -2:
                removeScreensOfType(5);
                break;

            case -1:
                clearAllScreens();
                break;

            default:
                handleMessage(type, val, listener);
            }
        }
        catch (Exception e) {
        }
    }

    @Override
    public final void handleInput(int code, Object param) {
        // The param argument is not passed on; only the code reaches handleKey.
        handleKey(code);
    }

    @Override
    public Vector getEvents() {
        return null;
    }

    public final void showMessage(String message) {
        // Takes down a spinner on top first, so that a failure notice replaces the waiting
        // indicator.
        removeTopMenu();
        Toaster.getInstance().show(message, TextRenderer.STYLE_NOTICE, -2560);
    }

    public final void showStatusMessage(String message, int color) {
        removeTopMenu();
        Banner.getInstance().show(message, TextRenderer.STYLE_DEFAULT, color);
    }

    public static void showNotification(String message) {
        Tooltip.getInstance().show(message, TextRenderer.STYLE_DEFAULT, -7812062);
    }

    /** The spinner (pushMenu) had no answer in 10 s: it goes, with the notice (showMessage takes it down). */
    @Override
    public void handleTimeout() {
        showMessage(Strings.connectionFailed);
    }

    public final void removeTopMenu() {
        Screen topScreen;
        // Removes the top screen only when it is a SplashScreen; any other top screen is left
        // alone.
        if ((topScreen = this.topScreen) instanceof SplashScreen)
            removeScreen(topScreen);
    }

    public final void pushMenu() {
        pushScreen(new SplashScreen(this));
    }

    /** The client's state, which the menu screens read as their context. */
    public final Game context = Game.getInstance();

    /** Makes this the root screen. */
    public void open() {
        Game.getInstance().setScreen(this);
    }

    /** The screen of that name on the stack; the stack's screens are this one's parts. */
    public Screen getScreen(String name) {
        // Ignores name and always returns this root.
        return this;
    }

    public final void showConfirm(String message, int leftAction, Listener listener) {
        showDialog(message, leftAction, listener);
    }

    /**
     * Unlike the one-argument showMessage, which shows a toast, this goes to the status banner.
     */
    public final void showMessage(String message, int color) {
        showStatusMessage(message, color);
    }

    public final void showChoice(String message, int leftAction, int rightAction, Listener listener) {
        showDialogAt(message, leftAction, rightAction, listener);
    }

    // ---- items: the item popup's names for the dialogs above

    public final void confirm(String message, int leftAction, Listener listener) {
        showDialog(message, leftAction, listener);
    }

    public final void choose(String message, int leftAction, int rightAction, Listener listener) {
        showDialogAt(message, leftAction, rightAction, listener);
    }

    /** Closes a popup page of this screen (the monster info panel closes itself so). */
    public final void removeScreen(ScrollPage page) {
        close(page);
    }

    /** Puts a window on the stack (the item windows' window manager opens them so). */
    public final void open(Screen screen) {
        pushScreen(screen);
    }

    public final void chooseWithTitle(String message, String title, int leftAction, int rightAction, Listener listener) {
        showTitledDialog(message, title, leftAction, rightAction, listener);
    }

    // ---- GameWorld's handlers write a line to Game's notices/messageLog/chatBox/notifier
    // (all this root screen) under these names; each is the status line.

    public final void show(String message, int color) {
        showStatusMessage(message, color);
    }

    public final void addLine(String message, int color) {
        showStatusMessage(message, color);
    }

    public final void addMessage(String message, int color) {
        showStatusMessage(message, color);
    }

    /** The titled yes/no dialog (showTitledDialog) under the name GameWorld's invites use. */
    public final void showConfirm(String message, String title, int leftAction, int rightAction, Listener listener) {
        showTitledDialog(message, title, leftAction, rightAction, listener);
    }

    /** Clears every stacked screen above type 0; see clearAllScreens. */
    public final void closeAll() {
        clearAllScreens();
    }

    public abstract void release();

    /** The back key on a root screen with no window over it is its release (the world's opens its menu). */
    @Override
    public void goBack() {
        // Acts only when no overlay is above the root; with any screen on top the back key does
        // nothing here.
        if (topScreen == this) {
            release();
        }
    }

    public abstract void initialize();

    // ---- widgets

    public final void safeCall(int id, Object data, Listener source) {
        // Forwards straight to handleCommand with no exception handling of its own.
        handleCommand(id, data, source);
    }

    // ---- world screen: the log-clear confirm (GameWorld command 1103) passes the title
    // first; the same titled yes/no dialog as showTitledDialog.
    public final void confirm(String title, String message, int leftAction, int rightAction, Listener listener) {
        // Takes the title before the message, the reverse of showTitledDialog and the
        // five-argument showConfirm, and swaps them back when forwarding.
        showTitledDialog(message, title, leftAction, rightAction, listener);
    }
}
