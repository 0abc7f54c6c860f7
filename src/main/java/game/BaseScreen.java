package game;

import java.util.Vector;

/**
 * Screens start on layer 3, and close() removes every screen that shares the layer.
 */
public abstract class BaseScreen extends Screen
{
    public Base game;
    public TitleBar titleBar;
    /** W1: second names of titleBar (set with it), as the dialogs name their whole-window region's source. */
    public TitleBar hitArea, close, tooltip, clickId, contentList;
    private Button2 closeButton;
    public boolean closing;

    public BaseScreen()
    {
        this.closing = false;
        this.layer = 3;
    }

    public int getHeaderHeight()
    {
        return 29;
    }

    public final int getBodyHeight()
    {
        return this.height - 33;
    }

    public final int contentTop()
    {
        return getHeaderHeight();
    }

    public final int getContentTop()
    {
        return getHeaderHeight();
    }

    public final int getContentHeight()
    {
        return getBodyHeight();
    }

    /**
     * setSize runs first so the close button is placed from the new width. It is created on the
     * first call and only moved on later calls.
     */
    public final void resizeAndCenter(final int width, final int height)
    {
        this.setSize(width, height);
        this.setPosition(Game.getInstance().width / 2 - width / 2, Game.getInstance().height / 2 - height / 2);
        if (this.closeButton == null)
        {
            this.closeButton = this.createCloseButton();
        }
        else
        {
            this.closeButton.setPosition(this.width - 14, -7);
        }
    }

    public final void addCloseButton()
    {
        // Adds the button made by resizeAndCenter, so that must be called first.
        this.add(this.closeButton);
    }

    public final Button2 createCloseButton()
    {
        // Id -7 is routed to close() by onMessage.
        return this.newButton(this.width - 14, -7, "", this, -7, 6);
    }

    public final Button2 addCenterButton(final String text, final int id)
    {
        return this.newButton(this.width / 2 - 37, this.height - 29, text, this, id, 7);
    }

    public final Button2 addLeftButton(final String text, final int id)
    {
        return this.newButton(this.width / 2 - 65, this.height - 29, text, this, id, -8);
    }

    public final Button2 addRightButton(final String text, final int id)
    {
        return this.newButton(this.width / 2 + 5, this.height - 29, text, this, id, -8);
    }

    public final Banner2 addButton(final int id, final String defaultText)
    {
        return this.newInput(id, 75, 50, defaultText, this, 0);
    }

    public final ToggleButton addButton(final int x, final int y, final String text, final int id)
    {
        return this.newToggle(x, y, text, this, id);
    }

    @Override
    public final void onOpen()
    {
    }

    @Override
    public void onAction(final Event2 e, final int menuX, final int menuY)
    {
    }

    @Override
    public Vector getEvents()
    {
        // The title bar is created on the first call, sized to the width at that moment and 28
        // pixels high. Later resizes leave it unchanged.
        if (this.titleBar == null)
        {
            this.titleBar = new TitleBar(this.width, 28);
            this.titleBar.owner = this;
            this.hitArea = this.close = this.tooltip = this.clickId = this.contentList = this.titleBar;
        }
        final Vector<Event2> vector;
        (vector = new Vector<Event2>()).addElement(new Event2(-9999, 0, 0, this.titleBar.width, this.titleBar.height, this.titleBar, this));
        return vector;
    }

    @Override
    public final void onMessage(final int id, final Object item, final Listener listener)
    {
        // Only Component listeners are handled. Other sources are ignored.
        if (listener instanceof Component)
        {
            final Component comp = (Component)listener;
            switch (id)
            {
                case -7:
                {
                    this.close();
                    break;
                }
                case -11:
                {
                    this.onCancel();
                    break;
                }
                case -10:
                {
                    Assets.reset();
                    Assets.reload();
                    break;
                }
                case -9:
                {
                    // Id -9 acts as a toggle: it closes when a Profile2 is showing and otherwise
                    // opens the profile menu.
                    if (Game.getInstance().currentScreen instanceof Profile2)
                    {
                        this.close();
                        break;
                    }
                    final MenuScreen menuScreen;
                    (menuScreen = Profile2.createMenu()).open();
                    Game.getInstance().setScreen(menuScreen);
                    break;
                }
                case -8:
                case -6:
                case -5:
                case -4:
                case -3:
                case -1:
                {
                    this.game.handleCommand(id, item, listener);
                    break;
                }
                default:
                {
                    // Without an item, a bare event with an empty area is dispatched instead.
                    if (item == null)
                    {
                        comp.layout.dispatch(new Event2(id, 0, 0, 0, 0, null, listener), 0, 0);
                        break;
                    }
                    comp.layout.dispatch(id, item, listener);
                    break;
                }
            }
        }
    }

    @Override
    public void onMessage(final int id, final Object item)
    {
    }

    /**
     * A tap that lands outside the window and on none of its parts closes it: a stacked window
     * takes all the input, and some (the display settings at the start) have no close button.
     */
    @Override
    public void onPointer(final int x, final int y)
    {
        // The release of a press that began before the window opened (a hold on the dial when
        // the respawn window comes) is no tap on it.
        if (this.pressedBefore)
        {
            this.pressedBefore = false;
            super.onPointer(x, y);
            return;
        }
        if (this.capturedComponent == null && (x < this.x || y < this.y || x >= this.x + this.width || y >= this.y + this.height))
        {
            this.close();
            return;
        }
        super.onPointer(x, y);
    }

    /** The pointer was held down when the window was made; see onPointer. */
    private boolean pressedBefore = Sprite.pressed;

    public final void close()
    {
        // The onClose hook runs before the layer is removed. The menu flag is cleared only when
        // the remaining top screen is on layer 0.
        this.onClose();
        this.game.removeScreensOfType(this.layer);
        if (Game.getInstance().currentScreen.topScreen.layer == 0)
        {
            Game.getInstance().showingMenu = false;
        }
    }

    public void onClose()
    {
    }

    // ---- menus and settings

    /** A radio button of the group, added to this window; it reports the group's id when checked. */
    public final Button addButton(final int x, final int y, final String text, final Listener listener, final Toggle group)
    {
        final Button button = new Button(x, y, text, listener, group);
        this.add(button);
        return button;
    }

    public final Button createRadioButton(final int x, final int y, final String text, final Listener listener, final Toggle group)
    {
        return this.addButton(x, y, text, listener, group);
    }

    public final ToggleButton addToggle(final int x, final int y, final String text, final int id)
    {
        return this.addButton(x, y, text, id);
    }

    public final ToggleButton createCheckBox(final int x, final int y, final String text, final int id)
    {
        return this.addButton(x, y, text, id);
    }

    public final Button2 addDialogButton(final int x, final int y, final String text, final Listener listener, final int id, final int style)
    {
        return this.newButton(x, y, text, listener, id, style);
    }

    public final void addChild(final Component component)
    {
        this.add(component);
    }

    /** A dropdown list added to this window; parent receives the chosen row's id. */
    public final DropdownList newDropdown(final int x, final int y, final int width, final int rows, final ListModel model, final Screen parent, final int alignment)
    {
        final DropdownList list = new DropdownList(x, y, width, rows, model, parent, alignment, true);
        this.add(list);
        return list;
    }

    /** The close button, made (as resizeAndCenter makes it) when the window has none yet. */
    public final Button2 getCloseButton()
    {
        if (this.closeButton == null)
        {
            this.closeButton = this.createCloseButton();
        }
        return this.closeButton;
    }

    /** The top of the window's content: the height of its title strip. */
    public int getHeight()
    {
        return this.getHeaderHeight();
    }

    public final void drawList(final Graphics g, final ScrollBar list)
    {
        this.drawScrollbar(g, list);
    }

    // ---- social: the names the social windows use for the helpers above

    public void resize(final int width, final int height)
    {
        this.resizeAndCenter(width, height);
    }

    public final Button2 addFooterButton(final String text, final int id)
    {
        return this.addCenterButton(text, id);
    }

    /** A text field added to this window that takes at most maxLength characters. */
    public final Banner2 addInputField(final int x, final int y, final int width, final String text, final Listener listener, final int mode, final int maxLength)
    {
        final Banner2 input = this.newInput(x, y, width, text, listener, mode);
        // 0 sets no limit of its own (the text dialogs and the two-field form pass 0).
        if (maxLength > 0)
            input.maxLength = maxLength;
        return input;
    }

    // ---- social: more of the social windows' names

    public final int getTitleHeight()
    {
        return this.getHeaderHeight();
    }

    public final int bodyHeight()
    {
        return this.getBodyHeight();
    }

    public final Button2 addButton(final int x, final int y, final String text, final Listener listener, final int id, final int style)
    {
        return this.newButton(x, y, text, listener, id, style);
    }

    public final ToggleButton addToggle(final int x, final int y, final String text, final Listener listener, final int id)
    {
        return this.newToggle(x, y, text, listener, id);
    }

    // ---- widgets: item cells and the popup page of a window (Screen.popup; Panel paints it
    // last, lists its regions first and closes it on any other click)

    /** The popup page showing the item (opened by a tap on its cell of size cell at x, y). */
    public ScrollPage openItemMenu(Screen host, int x, int y, int cell, Item item)
    {
        return new ItemMenu(x, y, host, item);
    }

    /** The popup page of the item whose region was tapped: beside the region. */
    public ScrollPage openItemMenu(Event2 event, Screen host, Item item)
    {
        return openItemMenu(host, event.x2 + 2, event.y, event.x2 - event.x, item);
    }

    /** A popup page with the message, width wide, at x, y; a tap on it closes it. */
    public ScrollPage openDialog(String message, Screen host, int x, int y, int width)
    {
        return new TextPopup(message, host, x, y, width);
    }

    /** A popup menu of the model's rows at x, y (see PopupMenu). */
    public static ScrollPage openMenu(Screen host, int x, int y, ListModel model)
    {
        return new PopupMenu(host, x, y, model);
    }

    /**
     * An item cell of 30 x 30 at x, y: its frame (lit when selected), the item's icon with its count
     * and refine level, or the label when the cell is empty.
     */
    public static void drawSlot(Graphics g, int x, int y, Item item, boolean selected, String label)
    {
        Graphics.drawBox(g, x, y, 30, 30, Graphics.palette(selected ? 4 : 5), Graphics.palette(1), Graphics.palette(selected ? 7 : 6));
        if (item == null)
        {
            if (label != null && label.length() > 0)
            {
                TextRenderer.drawText(TextRenderer.fontSmall, g, label, x + 15, y + 15, 2, -6488, -16777216);
            }
            return;
        }
        Drawing.drawIcon(g, item.getIconId(), 0, x + 15, y + 15, 3);
        if (item.getCount() > 1)
        {
            TextRenderer.drawText(TextRenderer.fontSmall, g, String.valueOf(item.getCount()), x + 28, y + 24, 1, -1, -16777216);
        }
        if (item.refineLevel > 0)
        {
            TextRenderer.drawText(TextRenderer.fontSmall, g, "+" + item.refineLevel, x + 3, y + 7, 0, -2560, -16777216);
        }
    }

    public static void drawSlot(Graphics g, int x, int y, Item item, boolean selected)
    {
        drawSlot(g, x, y, item, selected, null);
    }

    /** After the text drawn at x, y (its line's middle): the mark of the currency, 0 to 3. */
    public static void drawCost(Graphics g, int x, int y, String text, byte currency)
    {
        int w = TextRenderer.measureText(TextRenderer.font, text);
        Graphics.drawBox(g, x + w + 3, y - 4, 9, 9, CURRENCY_MARKS[currency & 3], Graphics.palette(1), Graphics.palette(7));
    }

    /** The colours of the currency marks. */
    private static final int[] CURRENCY_MARKS = {0xFFE8C030, 0xFF70C8F0, 0xFFC070E0, 0xFFA0A0A0};

    public final ScrollPage showPrompt(String message, Screen host, int x, int y, int width)
    {
        return openDialog(message, host, x, y, width);
    }

    public final ScrollPage showHint(String message, Screen host, int x, int y, int width)
    {
        return openDialog(message, host, x, y, width);
    }

    public final ScrollPage addPopup(String message, Screen host, int x, int y, int width)
    {
        return openDialog(message, host, x, y, width);
    }

    public static ScrollPage showPopup(Screen host, int x, int y, ListModel model)
    {
        return openMenu(host, x, y, model);
    }

    public static ScrollPage addPopupMenu(Screen host, int x, int y, ListModel model)
    {
        return openMenu(host, x, y, model);
    }

    public static ScrollPage createPopup(Screen host, int x, int y, ListModel model)
    {
        return openMenu(host, x, y, model);
    }

    public final ScrollPage showPopup(Screen host, int x, int y, int cell, Item item)
    {
        return openItemMenu(host, x, y, cell, item);
    }

    public final ScrollPage addPopup(Screen host, int x, int y, int cell, Item item)
    {
        return openItemMenu(host, x, y, cell, item);
    }

    public final ScrollPage createPopup(Screen host, int x, int y, int cell, Item item)
    {
        return openItemMenu(host, x, y, cell, item);
    }

    public final ScrollPage createItemMenu(Event2 event, Screen host, Item item)
    {
        return openItemMenu(event, host, item);
    }

    public final ScrollPage openPicker(Event2 event, Screen host, Item item)
    {
        return openItemMenu(event, host, item);
    }

    public final ScrollPage showItemInfo(Event2 event, Screen host, Item item)
    {
        return openItemMenu(event, host, item);
    }

    public final ScrollPage makeElement(Event2 event, Screen host, Item item)
    {
        return openItemMenu(event, host, item);
    }

    public final ScrollPage openItemPopup(Event2 event, Screen host, Item item)
    {
        return openItemMenu(event, host, item);
    }

    public final ScrollPage createItemDialog(Event2 event, Screen host, Item item)
    {
        return openItemMenu(event, host, item);
    }

    public final void drawItemSlot(Graphics g, int x, int y, Item item, boolean selected, String label)
    {
        drawSlot(g, x, y, item, selected, label);
    }

    public final void drawItemSlot(Graphics g, int x, int y, Item item, boolean selected)
    {
        drawSlot(g, x, y, item, selected);
    }

    public final void drawCell(Graphics g, int x, int y, Item item, boolean selected, String label)
    {
        drawSlot(g, x, y, item, selected, label);
    }

    public final void drawSlotThumb(Graphics g, int x, int y, Item item, boolean selected)
    {
        drawSlot(g, x, y, item, selected);
    }

    public final void drawItemIcon(Graphics g, int x, int y, Item item, boolean selected)
    {
        drawSlot(g, x, y, item, selected);
    }

    public final void drawAmount(Graphics g, int x, int y, String text, byte currency)
    {
        drawCost(g, x, y, text, currency);
    }

    public final void drawResourceIcon(Graphics g, int x, int y, String text, byte currency)
    {
        drawCost(g, x, y, text, currency);
    }

    public final void drawItemCell(Graphics g, int x, int y, Item item, boolean selected)
    {
        drawSlot(g, x, y, item, selected);
    }

    public final ScrollPage showItemInfo(Screen host, int x, int y, int cell, Item item)
    {
        return openItemMenu(host, x, y, cell, item);
    }

    public final ScrollPage showTitledDialog(String message, Screen host, int x, int y, int width)
    {
        return openDialog(message, host, x, y, width);
    }

    /** Closes the window's popup, if it has one. */
    public final void closePopup()
    {
        if (popup != null)
        {
            removePopup(popup);
        }
    }

    public final void hideMenu()
    {
        closePopup();
    }

    public final void resetState()
    {
        closePopup();
    }

    public final void drawItem(Graphics g, int x, int y, Item item, boolean selected)
    {
        drawSlot(g, x, y, item, selected);
    }

    public final Banner2 addInput(int x, int y, int width, String text, Listener listener, int mode)
    {
        return newInput(x, y, width, text, listener, mode);
    }

    public final Banner2 createInput(int x, int y, int width, String text, Listener listener, int mode)
    {
        return newInput(x, y, width, text, listener, mode);
    }

    public final TextField addTextField(int x, int y, int width, String text, Listener listener, int mode)
    {
        TextField field = new TextField(x, y, width, text, listener, mode);
        add(field);
        return field;
    }

    public final Banner2 addNumberField(int x, int y, int width, String text, Listener listener, int mode)
    {
        return newInput(x, y, width, text, listener, mode);
    }

    public final Banner2 createNumberField(int x, int y, int width, String text, Listener listener, int mode)
    {
        return newInput(x, y, width, text, listener, mode);
    }

    public final Banner2 createTextField(int x, int y, int width, String text, Listener listener, int mode, int maxLength)
    {
        return addInputField(x, y, width, text, listener, mode, maxLength);
    }

    // ---- items

    public final void closeScreen()
    {
        close();
    }

    public final DropdownList createDropdown(final int x, final int y, final int width, final int rows, final ListModel model, final Screen parent, final int alignment)
    {
        return newDropdown(x, y, width, rows, model, parent, alignment);
    }

    /** A popup menu of the model's rows at x, y (the ranking list's name for openMenu). */
    public static ScrollPage showMenu(final Screen host, final int x, final int y, final ListModel model)
    {
        return openMenu(host, x, y, model);
    }

    public final void drawListBox(final Graphics g, final ScrollBar list)
    {
        drawListFrame(g, list);
    }

    public final ScrollPage createTextDialog(String message, Screen host, int x, int y, int width)
    {
        return openDialog(message, host, x, y, width);
    }

    /** The item's details popup at x, y (SlotSelectScreen's name for openItemMenu). */
    public final ScrollPage createTooltip(Screen host, int x, int y, int cell, Item item)
    {
        return openItemMenu(host, x, y, cell, item);
    }

    // ---- market: the names the shop, market and ranking windows use

    /**
     * Moves the origin to the list's box (the window's corner plus the list's place), where a list
     * draws the strip of column titles above itself (at y -28) before it begins its clip.
     */
    public final void translateTo(final Graphics g, final ScrollBar list)
    {
        this.setOrigin(g, this.getX() + list.x, this.getY() + list.y);
    }

    public final void drawListFrame(final Graphics g, final ScrollBar list)
    {
        this.translateTo(g, list);
    }

    public final void drawFrame(final Graphics g, final ScrollBar list)
    {
        this.translateTo(g, list);
    }

    public final Button2 addComponent(final int x, final int y, final String text, final Listener listener, final int id, final int style)
    {
        return this.newButton(x, y, text, listener, id, style);
    }

    public final Button2 addButton2(final String text, final int id)
    {
        return this.addCenterButton(text, id);
    }

    public final void paintText(final Graphics g, final int x, final int y, final String text, final byte currency)
    {
        this.drawCost(g, x, y, text, currency);
    }

    public final ScrollPage createMenu(final Screen host, final int x, final int y, final int cell, final Item item)
    {
        return this.openItemMenu(host, x, y, cell, item);
    }

    public static ScrollPage createPopupMenu(final Screen host, final int x, final int y, final ListModel model)
    {
        return openMenu(host, x, y, model);
    }

    public final void drawCard(final Graphics g, final int x, final int y, final int w, final int h, final int fill, final int border, final int inner)
    {
        this.drawFrame(g, x, y, w, h, fill, border, inner);
    }

    /** Moves the origin to (x, y), given in screen coordinates. */
    public final void drawAt(final Graphics g, final int x, final int y)
    {
        this.setOrigin(g, x, y);
    }

    public final void centerOnScreen()
    {
        center();
    }

    public final Button2 addConfirmButton(final String text, final int id)
    {
        return this.addCenterButton(text, id);
    }

    public final Button2 addTitle(final String text, final int id)
    {
        return this.addCenterButton(text, id);
    }

    public final void drawMarker(Graphics g, int x, int y, String text, byte currency)
    {
        drawCost(g, x, y, text, currency);
    }

    public final void addField(final Component component)
    {
        this.add(component);
    }

    /** A popup page 200 wide at x, y with the title over the message. */
    public final ScrollPage addMessageBox(String title, String message, Screen host, int x, int y)
    {
        return new TextPopup(title, message, host, x, y, 200);
    }

    public final Button2 addButton(final String text, final int id)
    {
        return this.addCenterButton(text, id);
    }

    public final int contentHeight()
    {
        return this.getBodyHeight();
    }

    public final void dismiss()
    {
        this.close();
    }

    public final void setDialogSize(final int width, final int height)
    {
        this.resizeAndCenter(width, height);
    }

    public final void draw(final Graphics g, final ScrollBar list)
    {
        this.drawScrollbar(g, list);
    }

    // ---- market

    /**
     * A window stands in the middle of the screen once it is sized (the windows that only size
     * themselves); one shown elsewhere sets its place after its size.
     */
    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        center();
    }
}
