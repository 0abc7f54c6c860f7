/*
 * Keeps a widget list per tab and shows only the current tab's widgets. It does this by removing
 * every listed widget from the window, then re-adding those of the chosen tab. setTabs sizes the
 * per-tab arrays, and paint and getEvents lay out the strip with the width tabWidth() works out.
 * onAction turns a tap on the strip into selectTab. showTab moves state.mode, state.tab and
 * shownTab together, and restoreView catches up when callers set state.mode directly.
 */
package game;

import java.util.Vector;

/**
 * A window with tabs along its title strip (its callers also call it BaseWindow; Screen2 builds
 * its inventory windows on it). Each tab shows the widgets added to it with addToTab, and
 * selectTab swaps them in; state.mode is the tab shown. The window holds one popup page over its
 * content (popup; BaseScreen makes the pages): it is painted last and clicked first, and any other
 * click on the window closes it.
 */
public abstract class Panel extends BaseScreen {

    /** Id of the tab strip's click region when the window's tabs name none. */
    public static final int TAB_EVENT = -1000;

    /** The window's tabs: their titles and the one shown. */
    public static final class Tabs {
        public String[] labels = new String[0];
        /** The tab shown; tab is the same value as the reward pages read it (set with mode). */
        public int mode;
        public int tab;
    }

    public final Tabs state = new Tabs();
    /** The screen stack the window opens further windows on: its game. */
    public final Base windowManager;
    /** Passed to the frame as its style. */
    public byte frameStyle = 2;
    /**
     * The id the tab strip's region reports. setTabs replaces it with the model's id, and onAction
     * matches taps against it.
     */
    private int tabEvent = TAB_EVENT;
    /**
     * The width asked for one tab. At 0, or when it does not fit, tabWidth() picks one instead.
     */
    private int tabWidth;
    /** The number of tabs (MarketPanel sets it after its tabs, the same value). */
    public int columns;
    /** The widgets of each tab. */
    private Vector[] tabWidgets = new Vector[0];
    /** Per tab: it holds something new, and shows the "new" mark (set by the window). */
    public boolean[] groupFlags = new boolean[0];

    /** An empty window of 300 x 220 in the middle of the screen; setTabs gives it its tabs. */
    public Panel(Base game) {
        this.game = game;
        this.windowManager = game;
        this.closing = true;
        // setSize comes last so the window is centred at its final size. closing being true puts
        // the close mark in both the frame and getEvents.
        setSize(300, 220);
    }

    /** A window with these tabs; style is the frame style. */
    public Panel(Base game, int style, String[] tabs) {
        this(game);
        this.frameStyle = (byte) style;
        // Width 0 shares the window's width out among the tabs; taps report TAB_EVENT.
        setTabs(new ListModel(TAB_EVENT, tabs), 0, tabs.length);
    }

    public Panel(Base game, int style, String tab) {
        this(game, style, new String[] {tab});
    }

    /**
     * The tabs are the model's labels, count of them, each tabWidth wide (0: shared out over the
     * width); a tap on one reports the model's id and shows it.
     */
    public void setTabs(ListModel model, int tabWidth, int count) {
        state.labels = model.labels;
        tabEvent = model.id;
        this.tabWidth = tabWidth;
        columns = count;
        // The array is sized for the larger of count and the label count, so paint's loop over
        // columns stays in range. Making a new array also clears every "new" mark.
        groupFlags = new boolean[Math.max(count, model.labels.length)];
        // The array only grows, so widget lists already kept survive, including those of tabs
        // beyond a smaller count.
        if (tabWidgets.length < count) {
            Vector[] grown = new Vector[count];
            System.arraycopy(tabWidgets, 0, grown, 0, tabWidgets.length);
            tabWidgets = grown;
        }
    }

    /** Keeps the window in the middle of the screen. */
    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // Every resize, the constructor's included, recentres the window using the new size.
        center();
    }

    /** The number of tabs. */
    public int getTabCount() {
        return columns;
    }

    /** The tab shown. */
    public final int getActiveTab() {
        return state.mode;
    }

    private int tabWidth() {
        // With no tabs, n is 1, so the division below is safe.
        int n = Math.max(1, columns);
        // Example: width 300 with 3 tabs leaves 270 to share. A requested 60 fits (180) and is
        // used; a requested 100 needs 300, so each tab gets min(80, 270 / 3 = 90) = 80.
        if (tabWidth > 0 && tabWidth * n <= width - 30) {
            return tabWidth;
        }
        return Math.min(80, (width - 30) / n);
    }

    /** Shows the tab: its widgets join the window and those of the other tabs leave it. */
    public void selectTab(int tab) {
        showTab(tab);
    }

    /** selectTab's work, without the window's own reaction to a new tab (restoreView runs within it). */
    private void showTab(int tab) {
        // All three trackers change together; restoreView compares shownTab with state.mode to
        // tell whether the widgets lag behind.
        shownTab = tab;
        state.mode = tab;
        state.tab = tab;
        // Removing every tab's widgets first and then adding the chosen tab's keeps a widget that
        // several tabs share on screen whenever any of them is chosen.
        for (int i = 0; i < tabWidgets.length; ++i) {
            if (tabWidgets[i] != null) {
                for (int j = 0; j < tabWidgets[i].size(); ++j) {
                    remove((Component) tabWidgets[i].elementAt(j));
                }
            }
        }
        // An out-of-range tab, or one with no list, leaves the window showing no tab widgets at
        // all.
        if (tab >= 0 && tab < tabWidgets.length && tabWidgets[tab] != null) {
            for (int j = 0; j < tabWidgets[tab].size(); ++j) {
                add((Component) tabWidgets[tab].elementAt(j));
            }
        }
    }

    /** The widget is shown while the tab is; a widget may belong to several tabs. */
    public void addToTab(Component widget, int tab) {
        // A larger tab grows the array. A negative tab throws ArrayIndexOutOfBoundsException at
        // the access below.
        if (tab >= tabWidgets.length) {
            Vector[] grown = new Vector[tab + 1];
            System.arraycopy(tabWidgets, 0, grown, 0, tabWidgets.length);
            tabWidgets = grown;
        }
        if (tabWidgets[tab] == null) {
            tabWidgets[tab] = new Vector();
        }
        tabWidgets[tab].addElement(widget);
        // The widget stays on the window only if the shown tab's list holds it, through this tab
        // or another. Adding it to a hidden tab therefore takes it off the window unless the shown
        // tab holds it too.
        if (state.mode < tabWidgets.length && tabWidgets[state.mode] != null && tabWidgets[state.mode].contains(widget)) {
            add(widget);
        } else {
            remove(widget);
        }
    }

    /** The widget is no longer shown with the tab. */
    protected final void removeFromTab(Component widget, int tab) {
        if (tab >= 0 && tab < tabWidgets.length && tabWidgets[tab] != null) {
            tabWidgets[tab].removeElement(widget);
            // Only the shown tab's widgets are on the window, so a hidden tab's widget needs no
            // removal.
            if (tab == state.mode) {
                remove(widget);
            }
        }
    }

    /** The frame with the tab strip along its top (drawn from the window's corner). */
    @Override
    public void paint(Graphics g) {
        // The frame's own title is empty; the tab strip takes its place.
        drawFrame(g, x, y, width, height, "", frameStyle, closing);
        g.save();
        // From here until restore, coordinates are relative to the window's top-left corner.
        g.setOrigin(x, y);
        int w = tabWidth();
        for (int i = 0; i < columns; ++i) {
            boolean shown = i == state.mode;
            // Each tab is w wide with a 2-pixel gap between tabs; the shown tab gets the
            // highlighted frame styles.
            drawFrame(g, 4 + i * w, 3, w - 2, 23, shown ? 4 : 5, 1, shown ? 7 : 6);
            if (i < state.labels.length) {
                // The label is centred in its tab at y 14. Tabs past the end of the labels array
                // draw no text.
                TextRenderer.drawText(TextRenderer.font, g, state.labels[i], 4 + i * w + w / 2 - 1, 14, 2, shown ? -2560 : -1, -16777216);
            }
            if (groupFlags[i]) {
                // The "new" mark sits 16 pixels in from the tab's right edge.
                Drawing.drawIcon(g, 713, 0, 4 + i * w + w - 16, 3, 0);
            }
        }
        g.restore();
    }

    @Override
    public void update() {
    }

    /**
     * The tab strip (always first, so a window without tabs can drop it) and the close mark, which
     * come before anything the window adds (the popup's regions come before all, see Screen).
     */
    @Override
    public Vector getEvents() {
        Vector v = new Vector();
        int w = tabWidth();
        // One region covers the whole strip. Its hoveredIndex tells onAction which tab was tapped.
        v.addElement(new ScrollBar((byte) 0, 4, 2, columns * w, 24, w, columns).newEvent(tabEvent, this));
        if (closing) {
            // The close mark is a 20 by 24 box at the right end of the title strip, reported with
            // id -7.
            v.addElement(new Event2(-7, width - 22, 2, width - 2, 26, null, this));
        }
        return v;
    }

    /** A click on the window closes its popup; a tapped tab is shown, the close mark closes it. */
    @Override
    public void onAction(Event2 event, int x, int y) {
        // Any region of the window itself closes the popup first, so a tab tap both closes the
        // popup and switches tab.
        if (popup != null && event.target == this) {
            removePopup(popup);
        }
        if (event.id == tabEvent && event.source != null) {
            // A tap that hits no tab has a negative index and changes nothing.
            if (event.source.hoveredIndex >= 0) {
                selectTab(event.source.hoveredIndex);
            }
        } else if (event.id == -7 && event.target == this) {
            close();
        }
    }

    // ---- the names the windows use for the members above

    /** X1: MarketPanel's name for setTabs. */
    public final void addButton(ListModel model, int tabWidth, int count) {
        setTabs(model, tabWidth, count);
    }

    public final void setTitle(ListModel model, int tabWidth, int count) {
        setTabs(model, tabWidth, count);
    }

    public final void addCommand(ListModel model, int tabWidth, int count) {
        setTabs(model, tabWidth, count);
    }

    public final void addCenterButton(ListModel model, int tabWidth, int count) {
        setTabs(model, tabWidth, count);
    }

    public final void addWidget(Component widget, int tab) {
        addToTab(widget, tab);
    }

    public final void addToRow(Component widget, int tab) {
        addToTab(widget, tab);
    }

    public final void addComponent(Component widget, int tab) {
        addToTab(widget, tab);
    }

    public final void registerButton(Component widget, int tab) {
        addToTab(widget, tab);
    }

    public final void addLeftButton(Component widget, int tab) {
        addToTab(widget, tab);
    }

    public final void addButton(Component widget, int tab) {
        addToTab(widget, tab);
    }

    public final void setTab(int tab) {
        selectTab(tab);
    }

    public final void onTab(int tab) {
        selectTab(tab);
    }

    public final void onTabChanged(int tab) {
        selectTab(tab);
    }

    public final void evaluate(int tab) {
        selectTab(tab);
    }

    public final int getCurrentTab() {
        return getActiveTab();
    }

    public final int tabCount() {
        return getTabCount();
    }

    public final void resize(int width, int height) {
        setSize(width, height);
    }

    /**
     * The widgets of the tab shown, which a tab bar of the window's own collects its widgets into:
     * they leave the window with that tab (DiplomacyPanel's party tabs while its friends show).
     */
    public final Vector getTabEntries() {
        // Returns the shown tab's live list, creating it when needed. Widgets put into it join or
        // leave the window only at the next showTab.
        if (state.mode >= tabWidgets.length) {
            Vector[] grown = new Vector[state.mode + 1];
            System.arraycopy(tabWidgets, 0, grown, 0, tabWidgets.length);
            tabWidgets = grown;
        }
        if (tabWidgets[state.mode] == null) {
            tabWidgets[state.mode] = new Vector();
        }
        return tabWidgets[state.mode];
    }

    public final Vector getItems() {
        return getTabEntries();
    }

    /**
     * The widgets of the window's first tab: a tab bar of that tab collects its widgets there, so
     * they leave the window with the tab (QueueScreen: the inventory tab does not show them).
     */
    public final Vector getLevelWidgets() {
        // Creates tab 0's list on demand, even before any tabs are set.
        if (tabWidgets.length == 0) {
            tabWidgets = new Vector[1];
        }
        if (tabWidgets[0] == null) {
            tabWidgets[0] = new Vector();
        }
        return tabWidgets[0];
    }

    /** Moves the origin to the list's box, for the column titles drawn above it. */
    public final void drawHeader(Graphics g, ScrollBar list) {
        translateTo(g, list);
    }

    public final int getActiveView() {
        return getActiveTab();
    }

    public final void setPendingSelection(int tab) {
        selectTab(tab);
    }

    public final void refreshScreen() {
        close();
    }

    public final int getTop() {
        return getHeaderHeight();
    }

    public final int getContentY() {
        return getHeaderHeight();
    }

    public final int getLeftEdge() {
        return getHeaderHeight();
    }

    public final int getContentX() {
        return getHeaderHeight();
    }

    public final int getBottom() {
        return getBodyHeight();
    }

    public final int getTopEdge() {
        return getBodyHeight();
    }

    public final DropdownList addDropdown(int x, int y, int width, int rows, ListModel model, Screen parent, int alignment) {
        return newDropdown(x, y, width, rows, model, parent, alignment);
    }

    public final DropdownList addSelector(int x, int y, int width, int rows, ListModel model, Screen parent, int alignment) {
        return newDropdown(x, y, width, rows, model, parent, alignment);
    }

    public final DropdownList createSelector(int x, int y, int width, int rows, ListModel model, Screen parent, int alignment) {
        return newDropdown(x, y, width, rows, model, parent, alignment);
    }

    public final Button addRadioButton(int x, int y, String text, Listener listener, Toggle group) {
        return addButton(x, y, text, listener, group);
    }

    public final Button addToggleButton(int x, int y, String text, Listener listener, Toggle group) {
        return addButton(x, y, text, listener, group);
    }

    /** An empty text field of several lines showing the hint. */
    public final TextField addTextArea(int x, int y, int width, String hint, Listener listener, int mode) {
        // The field is added to the window before its hint and multiline mode are set.
        TextField field = new TextField(x, y, width, "", listener, mode);
        add(field);
        field.setHint(hint);
        field.setMultiline(true);
        return field;
    }

    public final void drawPanelFrame(Graphics g, int x, int y, int w, int h, int fill, int border, int inner) {
        drawFrame(g, x, y, w, h, fill, border, inner);
    }

    // ---- market

    public static ScrollPage showMenu(Screen host, int x, int y, ListModel model) {
        return openMenu(host, x, y, model);
    }

    /** The tab whose widgets are shown. */
    private int shownTab = -1;

    /** Shows the widgets of the tab in state.mode, when the mode was set directly (not by selectTab). */
    public final void restoreView() {
        // shownTab starts at -1, so the first call always shows the tab in state.mode, even when
        // that is tab 0.
        if (state.mode != shownTab) {
            showTab(state.mode);
        }
    }
}
