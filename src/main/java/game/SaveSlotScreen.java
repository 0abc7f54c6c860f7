/*
 * Shows the player's saved characters as a three-column strip, and switches to a creation view for
 * picking a class and typing a name. The field loading selects the view: false is the slot list
 * and true is creation. setLoading swaps buttons, scrollers and the panel between the two views,
 * and refreshLayout rebuilds the panel for the current one. readState fills the shared static
 * slots array and slotList from a packet; paint places and draws those slots, and update animates
 * them and may pick one automatically. selectSlot or saveAndExit then send the choice and push the
 * menu, while touch regions from getEvents return through onAction and button messages through
 * handleMessage.
 */
package game;

import com.game.text.Strings;

import java.io.IOException;
import java.util.Vector;

public final class SaveSlotScreen extends Base {

    // ==================== Fields ====================

    
    private MenuItem[] items;

    /**
     * True while the creation view is shown and false for the slot list; methods branch on it to
     * choose their layout and actions.
     */
    private boolean loading;

    private short rowHeight;

    private int startX;

    private int startY;

    private int gap;

    /**
     * In the list view this is the strip of three 116-pixel columns; in the creation view it is
     * the description box beside the class icons, rebuilt by loadLevel.
     */
    private ScrollBar panel;

    /**
     * Confirm button that sends message 2007; setLoading creates it once and then only moves it
     * between views.
     */
    private Button2 newButton;

    /**
     * Back button that sends message 2008: in the list view it leaves the screen, and in the
     * creation view it returns to the list.
     */
    private Button2 deleteButton;

    private Button2 selectButton;

    /**
     * Name input that exists only in the creation view, limited to 12 characters.
     */
    private Banner2 nameField;

    private int slotMode;

    /**
     * Chosen class index; selecting by touch keeps it below 9.
     */
    private int level;

    private int selectedIndex;

    private int scrollOffset;

    private ListModel levelNames;

    /**
     * Slide animation for the list strip, with one item per slot in the list view and a single
     * item in the creation view.
     */
    private MoveSequence slotScroller;

    /**
     * Slide animation for the five moving rows of class icons in the creation view.
     */
    private MoveSequence levelScroller;

    /**
     * Two columns of sprite ids for the class icons, five in the first and four in the second,
     * nine in all.
     */
    private byte[][] levelImages;

    private String[] levelLabels;

    /**
     * Static, so the slots read by readState outlive this screen instance; readState replaces the
     * array with at least three entries, and null entries are empty slots.
     */
    private static UnitSlot[] slots = new UnitSlot[3];

    private float scale;

    /**
     * Grows by 10 on each creation-view paint to open the description frame, and returns to 0 on
     * every view change or class pick.
     */
    private int slideOffset;

    private Button2 leftArrow;

    private Button2 rightArrow;

    /**
     * Carousel rotation: it is added to each drawn item index, wrapping once past the end of
     * slotList.
     */
    private int slotPosition;

    /**
     * Only the slots actually read, in packet order; unlike slots, it holds no empty entries.
     */
    private Vector slotList;

    private UnitSlot previewSlot;

    /**
     * Extra 15 pixels on mobile that move the exit sprite, its label and its touch region down.
     */
    private int panelPadding;

    /**
     * Time of the last automatic-selection check in update, so that check runs at most once every
     * 5 seconds.
     */
    private long lastSyncTime;

    // ==================== Constructor ====================

    public SaveSlotScreen() {
        this.rowHeight = 22;
        this.levelImages = new byte[][]{{68, 69, 70, 71, 72}, {87, 88, 89, 90}};
        this.levelLabels = null;
        this.scale = 1.0F;
        this.slotList = new Vector();
        this.previewSlot = null;
        this.panelPadding = 0;
        if (Game.isMobile) {
            this.panelPadding = 15;
        }
       
        // Sizes the client to the current state's view, which must be a Viewport, and resets it
        // before the slot list is built.
        GameClient.getInstance().setSize(((Viewport) context.getState().view).getWidth(), ((Viewport) context.getState().view).getHeight());
        GameClient.getInstance().reset();
        ConfirmScreen.active = true;
        this.levelNames = new ListModel(0);
        // Class 0 is left out: the labels take the names of classes 1 onward, so five classes give
        // four labels.
        this.levelNames.labels = new String[Game.getInstance().classes.length - 1];
        for (int i = 0; i < this.levelNames.labels.length; i++) {
            this.levelNames.labels[i] = Game.getInstance().classes[i + 1].name;
        }
        this.levelNames.icons = new short[this.levelNames.labels.length];
        this.items = new MenuItem[5];
        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = new MenuItem(1, 3, 0, 0, i, this.items.length, Game.getInstance().width,
                    Game.getInstance().height / 2);
        }
        try {
            // setLoading(false) builds the buttons and, through refreshLayout, the strip panel;
            // the arrows below are placed from that panel, so this call must come first.
            setLoading(false);
            // The button stored as rightArrow sits at the panel's left edge and sends 2005, which
            // advances slotPosition; leftArrow sits at the right edge and sends 2006.
            this.rightArrow = this.newButton(this.panel.x - 2, this.panel.y - 27, "", this, 2005, 59);
            this.rightArrow.rotation = -360;
            this.leftArrow = this.newButton(this.panel.x - 2 + this.panel.width - 20, this.panel.y - 27, "",
                    this, 2006, 59);
        } catch (Exception e) {
        }
    }

    // ==================== Load Level ====================

    private void loadLevel(int index) {
        this.level = index;
        // Descriptions repeat every five classes: level 7 uses entry 2 and level 3 uses entry 3,
        // each wrapped to 110 pixels wide.
        this.levelLabels = TextRenderer.wrap(TextRenderer.smallFont, (Game.isMobile ? Strings.mobileClassDescriptions : Strings.classDescriptions)[this.level - (this.level >= 5 ? 5 : 0)], 110);
        // One row more than there are wrapped lines, because paint draws the class name in row 0
        // and line i in row i + 1.
        this.panel = new ScrollBar((byte) 1, this.width - 119, 9, 110, 84, 14, this.levelLabels.length + 1);
        // A fresh preview unit of the chosen class, which paint places and loads in the creation
        // view.
        this.previewSlot = new UnitSlot(this, (byte) 0);
        this.previewSlot.unit = new Unit();
        this.previewSlot.unit.characterClass = (byte) this.level;
        Unit unit = this.previewSlot.unit;
      	this.previewSlot.unit.scaleZ = 1;
        unit.scaleX = 1;
        this.previewSlot.unit.state = 0;
    }

    public final void readState(Packet packet) throws IOException {
        // The first byte is the number of saved characters; each one follows as an int for the
        // Unit constructor, then the unit's own fields read by readFrom.
        byte count = packet.reader.input.readByte();
        byte slotCount = count;
        // The array has room for at least three slots, so the strip always has three columns: a
        // count of 1 fills slots[0] and leaves slots[1] and slots[2] null, and these are shown as
        // empty.
        if (count < 3) {
            slotCount = 3;
        }
        this.slotList.clear();
        slots = new UnitSlot[slotCount];
        // A read failure stops the loop; the slots added to slotList before it stay, and later
        // entries of the array stay null.
        try {
            for (int i = 0; i < count; i++) {
                slots[i] = new UnitSlot(this, (byte) 0);
                slots[i].unit = new Unit(packet.reader.input.readInt());
                slots[i].unit.readFrom(packet);
                Unit unit = slots[i].unit;
                slots[i].unit.scaleZ = 1;
                unit.scaleX = 1;
                slots[i].unit.state = 0;
                // Cleared so that paint starts loading this unit the first time it draws it.
                UnitSlot slot;
                (slot = slots[i]).loaded = false;
               this.slotList.add(slots[i]);
            }
        } catch (Exception ex) {
        }
        // Returns to the first slot, then rebuilds the panel and the selection for the new slot
        // count.
        this.scrollOffset = 0;
        this.refreshLayout();
    }

    private void updateSelection() {
        // Copies the variant of the slot at scrollOffset; an empty slot leaves selectedIndex
        // unchanged.
        if (slots[this.scrollOffset] != null) {
            this.selectedIndex = slots[this.scrollOffset].unit.variant;
        }
    }

    private void refreshLayout() {
        if (!this.loading) {
            // 348 pixels is three 116-pixel columns in an 80-pixel band along the bottom; on a
            // 480-pixel-wide screen the next line centres it at x = 66.
            this.panel = new ScrollBar((byte) 0, 0, Game.getInstance().height - 80, 348, 80, 116, slots.length);
            this.panel.setPosition((Game.getInstance().width - this.panel.width) / 2, this.panel.y);
            this.updateSelection();
            // Every filled slot is marked unloaded, so paint loads it again at its new position.
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null) {
                    UnitSlot slot;
                    (slot = slots[i]).loaded = false;
                }
            }
        } else {
            // In the creation view the panel comes from loadLevel, with a class picked by
            // Util.randomInt(9).
            this.loadLevel(Util.randomInt(9));
        }
    }

    // ==================== Set Loading ====================

    private void setLoading(boolean loading) {
        this.loading = loading;
        // Each view change restarts the description frame from closed.
        this.slideOffset = 0;
        // Both buttons are created once and kept; later calls only move them.
        if (this.newButton == null) {
            this.newButton = this.newButton(0, 0, Strings.confirmLabel, this, 2007, 15);
            this.newButton.setSize(48, 20);
        }
        if (this.deleteButton == null) {
            this.deleteButton = this.newButton(this.startY + 17, this.height - 28, Strings.backLabel, this, 2008, 15);
            this.deleteButton.setSize(48, 20);
        }
        if (!loading) {
            this.scrollOffset = 0;
            int startX = context.getState().gold;
            // The margin is 20 pixels, or 5 on screens narrower than 350, and the back button sits
            // 82 pixels to the right of confirm.
            startX = 20;
            if (Game.getInstance().width < 350) {
                startX = 5;
            }
            this.startX = startX;
            startX = 8;
            this.gap = startX;
            this.newButton.setPosition(this.startX, this.height - 23);
            this.deleteButton.setPosition(this.startX + 82, this.height - 23);
            // One strip item per slot, so readState's minimum of three decides how many columns
            // paint walks.
            this.slotScroller = new MoveSequence(0, Game.getInstance().height + 100, 1, (byte) 7, slots.length, 80);
            // The name field exists only in the creation view and is removed from the screen on
            // the way back to the list.
            if (this.nameField != null) {
                remove(this.nameField);
                this.nameField = null;
            }
            this.refreshLayout();
        } else {
            this.rowHeight = 16;
            // A random starting selection; slotMode becomes 0 only when that selection is index 2.
            this.selectedIndex = Util.randomInt(this.levelNames.labels.length);
            this.slotMode = ((this.selectedIndex == 2) ? 0 : 1);
            int startX = 20;
            this.gap = startX;
            startX = context.getState().gold;
            startX = 15;
            this.startX = startX;
            this.startY = this.width - 110;
            // Centred, 100 pixels wide, near the bottom edge; names are capped at 12 characters.
            this.nameField = newInput(Game.getInstance().width / 2 - 50, this.height - 29, 100,
                    Strings.namePrompt, this, 0);
            this.nameField.maxLength = 12;
            this.newButton.setPosition(Game.getInstance().width - 57, this.height - 26);
            Label deleteButton;
            int height = context.getState().gold;
            (deleteButton = this.deleteButton).setPosition(9, this.height - 26);
            // A single strip item here; paint uses only its first element, as the vertical offset
            // of one centred sprite.
            this.slotScroller = new MoveSequence(0, Game.getInstance().height + 100, 1, (byte) 7, 1, 80);
            // Five moving rows, each carrying one icon from the first column and, for the first
            // four rows, one from the second.
            this.levelScroller = new MoveSequence(context.getState().gold, 0, 2, (byte) 1, 5, 34);
            this.refreshLayout();
        }
    }

    // ==================== Initialize ====================

    @Override
    public final void initialize() {
        // Empty
    }

    // ==================== GET Screen List ====================

    @Override
    public final void onKey(int keyCode) {
    }

    @Override
    public final Vector getEvents() {
        Vector regions = new Vector();
        // List view: an exit region near the bottom-left corner, plus, while slotScroller.done is
        // false, the panel as 3000 and one 3001 region for each filled slot.
        if (!this.loading) {
            regions.addElement(new Event2(4000, 5, Game.getInstance().height - (123 - this.panelPadding),
                    60, Game.getInstance().height - (103 - this.panelPadding), null, this, null));
            if (!this.slotScroller.done) {
                regions.addElement(this.panel.newEvent(3000, this));
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] != null) {
                        Unit unit = slots[i].unit;
                        // The region is the unit's bounds shifted by the panel origin, and it
                        // carries the slot itself, which onAction looks up in slotList.
                        regions.addElement(new Event2(3001,
                                this.panel.x + unit.getLeft(), this.panel.y + unit.getTop(),
                                this.panel.x + unit.getRight(), this.panel.y + unit.y, this.panel, this,
                                slots[i]));
                    }
                }
            }
        } else {
            // Creation view: the description panel as 2001, which onAction ignores, then two
            // regions for each icon row.
            regions.addElement(new Event2(2001, this.panel.x, this.panel.y,
                    this.panel.x + this.panel.width, this.panel.y + this.panel.height, this.panel, this));
            if (!this.levelScroller.done) {
                for (int i = 0; i < this.levelScroller.items.size(); i++) {
                    Element element = (Element) this.levelScroller.items.elementAt(i);
                    int n = context.getState().gold;
                    // Ids 1000 to 1004 cover the first icon column and 1005 to 1009 the second,
                    // and onAction uses id minus 1000 as the class index: row 2 of the second
                    // column gives 1007 and class 7.
                    regions.addElement(new Event2(i + 1000, 5 + element.x, 4, 5 + element.width,
                            5 + element.y + element.height, null, this));
                    int n2 = context.getState().gold;
                    regions.addElement(new Event2(i + 1005, 42 + element.x, 4, 42 + element.width,
                            5 + element.y + element.height, null, this));
                }
            }
        }
        return regions;
    }

    @Override
    public final void onAction(Event2 event, int touchX, int touchY) {
        // Exit clears the exit screen's children and starts the 50-frame countdown that paint ends
        // with a return to the menu.
        if (event.id == 4000) {
            this.getScreen(Strings.exitScreenName).children.clear();
            context.getState().timer = 50;
            SoundManager.getInstance().playClick();
            return;
        }
        if (event.id >= 1000 && event.id < 2000) {
            final int level = event.id - 1000;
            // Id 1009 has no icon drawn in the second column, so only indexes below 9 change the
            // class, though any id in this range still plays the click.
            if (level < 9) {
                this.loadLevel(level);
                this.slideOffset = 0;
            }
            SoundManager.getInstance().playClick();
            return;
        }
        switch (event.id) {
            case 3000:
                if (event.source.hoveredIndex >= 0) {
                    int n;
                    // This mirrors paint, which draws item 2 in column 0 and every other item i in
                    // column i + 1, so both branches give the item index plus slotPosition: column
                    // 0 gives slotPosition + 2.
                    if (event.source.hoveredIndex == 0) {
                        n = event.source.hoveredIndex + this.slotPosition + 2;
                    } else {
                        n = event.source.hoveredIndex + this.slotPosition - 1;
                    }
                    // A column drawn with a character (its item below the list's size) wraps as in
                    // draw: 3 slots and n = 3 give 0. A column drawn empty stays past the list.
                    if (n - this.slotPosition < this.slotList.size() && n >= this.slotList.size()) {
                        n -= this.slotList.size();
                    }
                    // A column that maps to a saved slot selects it, and an empty column opens the
                    // creation view. With two slots and slotPosition 0, column 0 gives 2, which is
                    // not wrapped and so starts creation.
                    if (n >= 0 && n < this.slotList.size()) {
                        this.selectSlot(n);
                        return;
                    }
                    setLoading(true);
                    return;
                }
                break;
            case 3001:
                // The slot is found with slotList.indexOf, and that index is what selectSlot
                // sends.
                this.selectSlot(this.slotList.indexOf((UnitSlot) event.data));
                break;
            default:
                break;
        }
    }

    // ==================== Message Handler ====================

    
    @Override
    public final void handleMessage(int messageId, Object data, Listener sender) {
        switch (messageId) {
            case 2005:
                // Advances the carousel, wrapping from the last slot back to 0.
                if (++this.slotPosition >= this.slotList.size()) {
                    this.slotPosition = 0;
                    return;
                }
                break;
            case 2006:
                // Steps the carousel back one, wrapping from 0 to the last slot.
                if (--this.slotPosition < 0) {
                    this.slotPosition = this.slotList.size() - 1;
                    return;
                }
                break;
            case 2007:
                try {
                    if (!this.loading) {
                        // Counts the filled slots: if any slot is empty the creation view opens,
                        // otherwise the full-slots message is shown.
                        int n = 0;
                        for (int i = 0; i < slots.length; i++) {
                            if (slots[i] != null) {
                                ++n;
                            }
                        }
                        if (n != slots.length) {
                            setLoading(true);
                            return;
                        }
                        Game.getInstance().screens.showStatusMessage(Strings.slotsFullMessage, -65536);
                        return;
                    } else {
                        // An empty name opens the text input instead of sending; any other name
                        // goes to saveAndExit.
                        if (this.nameField.getText().length() == 0) {
                            Banner2 nameField = this.nameField;
                            int n2 = this.nameField.maxLength;
                            int n3 = this.nameField.caret;
                            Drawer.openInput(nameField, "", "");
                            return;
                        }
                        this.saveAndExit();
                        return;
                    }
                } catch (Exception ex) {
                    return;
                }
            case 2008:
                // In the list view Back leaves through the same 50-frame countdown as Exit; in the
                // creation view it returns to the list.
                if (!this.loading) {
                    this.getScreen(Strings.backScreenName).children.clear();
                    context.getState().timer = 50;
                    return;
                }
                setLoading(false);
                break;
            default:
                break;
        }
    }

    // ==================== Draw ====================

    @Override
    public final void paint(Graphics g) {
        // Shared with the exit and back actions: once the countdown reaches zero, this frame draws
        // nothing and returns to the menu.
        if (context.getState().timer > 0) {
            context.getState().timer--;
            if (context.getState().timer == 0) {
                Game.getInstance().returnToMenu();
                return;
            }
        }
        g.drawRegion(context.background, 0, 0, context.background.width, context.background.height, 0,
                Game.getInstance().width / 2, Game.getInstance().height / 2, Game.getInstance().viewScaleX, Game.getInstance().viewScaleY, 3);
        for (int i = 0; i < this.items.length; i++) {
            this.items[i].draw(g);
        }
        if (!this.loading) {
            Sprites.draw(g, 29, -360, 32, Game.getInstance().height - (60 - this.panelPadding), 33);
            TextRenderer.drawText(TextRenderer.smallFont, g, "Exit", 36, Game.getInstance().height - (112 - this.panelPadding), 2, -1, -2560);
            // From here on, list drawing is relative to the panel's top-left corner.
            this.setOrigin(g, this.panel.x, this.panel.y);
            // At most three base sprites, one per column, sliding with the strip element's y.
            for (int i = 0; i < this.slotScroller.items.size() && i < 3; i++) {
                Label element = (Element) this.slotScroller.items.elementAt(i);
                Drawing.draw(g, 16, 0, this.panel.itemSize * i + this.panel.itemSize / 2, element.y + this.panel.height, 33);
            }
            for (int i = 0; i < this.slotScroller.items.size(); i++) {
                Label element = (Element) this.slotScroller.items.elementAt(i);
                int x = this.panel.itemSize * (i + 1) + this.panel.itemSize / 2;
                int y = element.y + 8;
                // Item 2 goes to column 0 and items 0 and 1 to columns 1 and 2; onAction case 3000
                // reverses this layout.
                if (i == 2) {
                    x = this.panel.itemSize / 2;
                }
                if (!this.slotScroller.done) {
                    if (i < this.slotList.size()) {
                        int index;
                        // Wraps the rotated index once: with three slots and slotPosition 2, item
                        // 2 shows slot 1.
                        if ((index = i + this.slotPosition) >= this.slotList.size()) {
                            index -= this.slotList.size();
                        }
                        UnitSlot slot;
                        (slot = (UnitSlot) this.slotList.get(index)).unit.setPosition(x, y);
                        // Loading starts the first time a slot is drawn, and until its loader is
                        // done the loader's own progress is drawn in its place.
                        if (!slot.loaded) {
                            slot.loaded = true;
                            slot.startLoading();
                        }
                        if (slot.loader.isDone()) {
                            TextRenderer.drawText(TextRenderer.boldFont, g, slot.unit.name, x, slot.unit.y - 56, 2, -1, -16777216);
                            TextRenderer.drawText(TextRenderer.smallFont, g, Strings.levelPrefix + slot.unit.getLevel(), x, slot.unit.y - 66, 2, -2560, -16777216);
                            Sprites.draw(g, 642, 0, slot.unit.x, slot.unit.y, 3);
                            slot.unit.draw(g);
                        } else {
                            slot.loader.draw(g);
                        }
                    } else {
                        // Columns beyond the saved slots show the empty-slot sprite and label.
                        Sprites.draw(g, 57, 0, x, y + 40, 3);
                        TextRenderer.drawText(TextRenderer.boldFont, g, Strings.emptySlotLabel, x, y + 55, 2, -1, -16777216);
                    }
                }
            }
        } else {
            // Creation view: one sprite centred at the bottom, moved by the strip's single
            // element.
            Label first = (Element) this.slotScroller.items.firstElement();
            Sprites.draw(g, 16, 0, Game.getInstance().width / 2, Game.getInstance().height + first.y, 33);
            for (int i = 0; i < this.levelScroller.items.size(); i++) {
                Label element = (Element) this.levelScroller.items.elementAt(i);
                // Every moving row draws its icon from the first column, and rows 0 to 3 also draw
                // one from the second, nine icons in all.
                Sprites.draw(g, this.levelImages[0][i], 0, 5 + element.x, 6 + element.y, 20);
                if (i < 4) {
                    Sprites.draw(g, this.levelImages[1][i], 0, 45 + element.x, 6 + element.y, 20);
                }
            }
            // The highlight frame marks the chosen class: level 6 marks row 1 of the second
            // column.
            if (this.level < 5) {
                Label element = (Element) this.levelScroller.items.get(this.level);
                Sprites.draw(g, 97, 0, 4 + element.x, 5 + element.y, 20);
            } else {
                Label element = (Element) this.levelScroller.items.get(this.level - 5);
                Sprites.draw(g, 97, 0, 44 + element.x, 5 + element.y, 20);
            }
            // The frame opens 10 pixels per paint until it covers the panel plus 10 on both axes.
            // With a 110 by 84 panel, it stops at 120 after 12 frames, and the height is held at
            // 94 from frame 10 on.
            if (this.slideOffset < this.panel.width + 10 || this.slideOffset < this.panel.height + 10) {
                this.slideOffset += 10;
            }
            int frameWidth = this.slideOffset;
            int frameHeight = this.slideOffset;
            if (frameWidth > this.panel.width + 10) {
                frameWidth = this.panel.width + 10;
            }
            if (frameHeight > this.panel.height + 10) {
                frameHeight = this.panel.height + 10;
            }
            this.drawFrame(g, this.panel.x - 5, this.panel.y - 5, frameWidth, frameHeight, 61, 55, 56);
            // The preview unit and the text appear only once the frame is fully open and neither
            // scroller is done.
            if (!this.slotScroller.done && !this.levelScroller.done && this.slideOffset >= this.panel.width + 10 && this.slideOffset >= this.panel.height + 10) {
                int x = Game.getInstance().width / 2;
                int y = Game.getInstance().height - 72;
                UnitSlot slot;
                (slot = this.previewSlot).unit.setPosition(x, y);
                if (!slot.loaded) {
                    slot.loaded = true;
                    slot.startLoading();
                }
                if (slot.loader.isDone()) {
                    Sprites.draw(g, 642, 0, slot.unit.x, slot.unit.y, 3);
                    slot.unit.draw(g);
                } else {
                    slot.loader.draw(g);
                }
                // Text is clipped to the panel; the class name sits in row 0 and each visible
                // description line in the row after its own index.
                this.clipTo(g, this.panel);
                TextRenderer.drawLine(TextRenderer.boldFont, g, (Game.isMobile ? Strings.mobileClassNames : Strings.classNames)[this.level], 3, this.panel.itemSize / 2, 0, -3407617, 0);
                for (int i = 0; i < this.levelLabels.length; i++) {
                    if (this.panel.isVisibleIndex(i)) {
                        TextRenderer.drawLine(TextRenderer.smallFont, g, this.levelLabels[i], 3, (i + 1) * this.panel.itemSize + this.panel.itemSize / 2, 0, -6488, 0);
                    }
                }
                this.resetClip(g);
            }
        }
        // Shown over either view while GameWorld.busy is set.
        if (GameWorld.busy) {
            TextRenderer.drawShadowed(TextRenderer.smallFont, g, Strings.busyNotice, Game.getInstance().width / 2, Game.getInstance().height - 52, 2, -2560, 2, 1);
        }
        SoundManager.getInstance().update(-1);
    }

    // ==================== Update ====================

    
    @Override
    public final void update() {
        try {
            long now = Util.currentTime();
            // At most once every 5 seconds while Game.syncLevel is positive, this tries to pick a
            // slot automatically and sets syncLevel to 2 when it does.
            if (Game.syncLevel > 0 && now - this.lastSyncTime > 5000L) {
                this.lastSyncTime = now;
                // With a player name, the slot whose unit name matches it, ignoring case, is
                // picked; with no name but saved slots, slot 0 is picked; with no name and no
                // slots, nothing is picked.
                if (Unit.getPlayer().name.length() != 0 || this.slotList.size() <= 0) {
                    for (int i = 0; i < this.slotList.size(); i++) {
                        if (((UnitSlot) this.slotList.get(i)).unit.name.toLowerCase().equals(Unit.getPlayer().name.toLowerCase())) {
                            Game.syncLevel = 2;
                            this.selectSlot(i);
                            break;
                        }
                    }
                } else {
                    Game.syncLevel = 2;
                    this.selectSlot(0);
                }
            }
        } catch (Exception ex) {
        }
        for (int i = 0; i < this.items.length; i++) {
            this.items[i].update();
        }
        if (this.panel != null) {
            this.panel.animate();
        }
        if (this.slotScroller != null) {
            // Both scrollers step at speed 5 every frame.
            this.slotScroller.speed = 5;
            this.slotScroller.step();
        }
        if (this.levelScroller != null) {
            this.levelScroller.speed = 5;
            this.levelScroller.step();
        }
        if (!this.loading && this.slotScroller != null && !this.slotScroller.done) {
            // In the list view the arrows work only with more than three slots, since three fit in
            // the strip; in every other case they stay enabled.
            if (this.slotList.size() <= 3) {
                this.rightArrow.setEnabled(false);
                this.leftArrow.setEnabled(false);
            } else {
                this.rightArrow.setEnabled(true);
                this.leftArrow.setEnabled(true);
            }
        } else {
            this.rightArrow.setEnabled(true);
            this.leftArrow.setEnabled(true);
        }
        // While either scroller is missing or not done, the inputs are enabled; once both are
        // done, the name field is disabled and the buttons work only in the list view.
        if (this.slotScroller == null || !this.slotScroller.done || this.levelScroller == null || !this.levelScroller.done) {
            if (this.nameField != null) {
                this.nameField.setEnabled(true);
            }
            if (this.deleteButton != null) {
                this.deleteButton.setEnabled(true);
            }
            if (this.newButton != null) {
                this.newButton.setEnabled(true);
            }
            Button2 selectButton = this.selectButton;
        } else {
            if (this.nameField != null) {
                this.nameField.setEnabled(false);
            }
            if (this.deleteButton != null) {
                this.deleteButton.setEnabled(!this.loading);
            }
            if (this.newButton != null) {
                this.newButton.setEnabled(!this.loading);
            }
            Button2 selectButton = this.selectButton;
        }
        // Every filled slot is parked at (-100, -100) each frame; paint moves the slots it draws
        // back into place, so a slot it skips stays out of sight.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                slots[i].unit.setPosition(-100, -100);
                slots[i].play(i);
            }
        }
        if (this.previewSlot != null) {
            this.previewSlot.play(3);
            this.previewSlot.unit.phase = 2;
        }
    }

    // ==================== On Pause ====================

    
    @Override
    public final void onPause() {
        // When Inventory.keys[12] is set, each pause toggles between the list and creation views.
        if (Inventory.keys[12]) {
            this.setLoading(!this.loading);
        }
    }

    public final void saveAndExit() {
        Packet packet = null;
        try {
            String text = this.nameField.getText().trim();
            // Collapses repeated spaces until none are left: "a    b" becomes "a  b" and then "a
            // b".
            for (; text.contains("  "); text = text.replaceAll("  ", " ")) {
            }
            // The trimmed name is written back to the field, then sent as an int class index
            // followed by the name; the packet is closed whether or not the send succeeds.
            this.nameField.setText(text);
            (packet = Packet.create()).writeInt(this.level);
            packet.writeString(text);
            packet.send();
            pushMenu();
        } catch (Exception e) {
            Util.logError(e);
        } finally {
            if (packet != null) {
                packet.close();
            }
        }
    }

    private void selectSlot(int slotIndex) {
        Packet packet = null;
        // The loop repeats only while the game is not ready, polling every 100 ms. Every other
        // path returns after one attempt, including an interrupted sleep, which is logged and
        // sends nothing.
        while (true) {
            try {
                Game.getInstance();
                if (!Game.isReady()) {
                    Thread.sleep(100L);
                    continue;
                }
                // Pending preferences are flushed once before the command goes out.
                if (Game.getInstance().pendingSave) {
                    Game.getInstance().pendingSave = false;
                    Prefs.flush();
                }
                (packet = Packet.createCommand((byte) -127)).writeInt(slotIndex);
                // With a pending command in mode 5, its second argument is parsed as a number and
                // appended as a byte; a value that does not parse is logged and nothing is sent.
                if (Game.getInstance().pendingCommand.mode == 5) {
                    String level = Game.getInstance().pendingCommand.args[1].trim();
                    packet.writeByte(Integer.parseInt(level));
                }
                packet.send();
                // pushMenu runs only after a successful send.
                pushMenu();
            } catch (Exception e) {
                Util.logError(e);
            } finally {
                if (packet != null) {
                    packet.close();
                }
            }
            return;
        }
    }

    // ==================== Release ====================

    @Override
    public final void release() {
        // Works like Back: leaves the screen from the list view, and returns to the list from the
        // creation view.
        if (!this.loading) {
            this.getScreen(Strings.backScreenName).children.clear();
            context.getState().timer = 50;
        } else {
            this.setLoading(false);
        }
    }
}
