/*
 * Shows a storage tab: a nine-column grid of Unit storage items with a used-slot count, back and
 * claim buttons, and, when expanded is set, four resource boxes with the public iron, gold, wood
 * and food totals. Drawing, grid animation, event registration and click handling of this content
 * happen only while state.mode is 0. getEvents registers the grid as event 5001 and, only when
 * expanded, the boxes as 5004 to 5007. Clicking a box opens a one-item menu whose id, 11000 to
 * 11003, returns through onValueChanged and starts a ClaimAction with that box's resource kind and
 * all four totals. The claim button asks for confirmation under id 2000, which onAction answers by
 * sending a packet.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

public final class StatsWindow extends Screen2 {

    /**
     * Four resource boxes in paint order: 0 iron and 1 gold in the column at x 7, 2 wood and 3
     * food in the column at x 103.
     */
    private ScrollBar[] slots = new ScrollBar[4];

    private Cursor grid;

    /**
     * Field initializers run right after the Screen2 constructor and before the body below, so
     * this button is placed with the size the window has at that point.
     */
    private Button2 backButton = this.createButton(this.width - 52, this.height - 30, Strings.backLabel, this, 0, -8);

    private Button2 claimButton;

    /**
     * These totals are shown in the boxes and passed together to every ClaimAction, whichever box
     * was chosen.
     */
    public long gold;
    public long food;
    public long iron;
    public long wood;

    /**
     * Gates both the drawing and the event registration of the four resource boxes.
     */
    public boolean expanded;

    /** The world that opened the window; the claim actions run for it. */
    private final GameWorld owner;

    public StatsWindow(GameWorld owner) {
        super(owner, new String[] { Strings.storageTitle });
        this.owner = owner;
        this.backButton.resize(45, this.backButton.height);
        this.addToTab(this.backButton, 0);
        this.claimButton = this.createButton(this.width - 100, this.height - 30, Strings.claimLabel, this, 5003, -8);
        this.claimButton.resize(45, this.claimButton.height);
        this.addToTab(this.claimButton, 0);
        this.slots[0] = new ScrollBar((byte) 0, 7, this.contentTop() + 131, 93, 21, 93, 1);
        this.slots[1] = new ScrollBar((byte) 0, 7, this.contentTop() + 155, 93, 21, 93, 1);
        this.slots[2] = new ScrollBar((byte) 0, 103, this.contentTop() + 131, 93, 21, 93, 1);
        this.slots[3] = new ScrollBar((byte) 0, 103, this.contentTop() + 155, 93, 21, 93, 1);
        // The grid has 9 columns, and its row count comes from Util.ceilDiv of the storage length
        // and 9.
        this.grid = new Cursor((byte) 1, 7, this.contentTop() + 3, 288, 128,  32, Util.ceilDiv(Unit.getInstance().storage.length, 9), 9);
    }

    @Override
    public final void onKey(int i) {
    }

    @Override
    public final void paint(Graphics d) {
        super.paint(d);
        if (!(this.state.mode != 0)) {
            this.beginClip(d, this.grid);
            int rowCount = this.grid.itemCount;
            for (int row = 0; row < rowCount; row++) {
                int columnCount = this.grid.columns;
                for (int column = 0; column < columnCount; column++) {
                    // Rows scrolled out are skipped, and cells past the end of storage are not
                    // drawn: with 20 items the third row draws only columns 0 and 1.
                    if (this.grid.isVisibleIndex(row) && row * this.grid.columns + column < Unit.getInstance().storage.length) {
                        int slotX = column * this.grid.itemSize;
                        int slotY = row * this.grid.itemSize;
                        int rowStart = row * this.grid.columns;
                        // The grid's hoveredIndex is a flat index, row * 9 + column, so the cell
                        // in row 1, column 2 is highlighted when it equals 11.
                        this.drawItemSlot(d, slotX, slotY, Unit.getInstance().storage[rowStart + column], !(rowStart + column != this.grid.hoveredIndex));
                    }
                }
            }
            this.endClip(d);
            this.setOrigin(d, this.x + 4, this.y + this.contentTop());
            // Counts the non-null storage entries, so 5 filled of 20 shows "5/20" after the slots
            // label.
            int occupied = 0;
            for (int n = 0; n < Unit.getInstance().storage.length; n++) {
                if (Unit.getInstance().storage[n] != null)
                    occupied++;
            }
            TextRenderer.drawString(TextRenderer.bodyFont, d, Strings.slotsLabel + " " + occupied + "/" + Unit.getInstance().storage.length, 288, 140, 1, -1, -16777216);
            if (this.expanded) {
                for (int slot = 0; slot < this.slots.length; slot++) {
                    // Each box draws at its own origin, and the icon kind byte used for it matches
                    // the ClaimAction kind its menu starts.
                    this.setOrigin(d, this.x + this.slots[slot].x, this.y + this.slots[slot].y);
                    IconRenderer.drawIcon(d, 26, 27, 0, 0, this.slots[slot].width, this.slots[slot].height);
                    switch (slot) {
                        case 0:
                            this.drawResourceIcon(d, 0, 12, "", (byte) 0);
                            TextRenderer.drawString(TextRenderer.bodyFont, d, Util.formatNumber(this.iron), 30, 11, 20, -3089954, -16777216);
                            break;
                        case 1:
                            this.drawResourceIcon(d, 0, 8, "", (byte) 2);
                            TextRenderer.drawString(TextRenderer.bodyFont, d, Util.formatNumber(this.gold), 30, 11, 20, -2560, -16777216);
                            break;
                        case 2:
                            this.drawResourceIcon(d, 0, 10, "", (byte) 1);
                            TextRenderer.drawString(TextRenderer.bodyFont, d, Util.formatNumber(this.wood), 30, 11, 20, -3089954, -16777216);
                            break;
                        case 3:
                            this.drawResourceIcon(d, 0, 8, "", (byte) 3);
                            TextRenderer.drawString(TextRenderer.bodyFont, d, Util.formatNumber(this.food), 30, 11, 20, -2560, -16777216);
                            break;
                    }
                }
            }
        }
    }

    @Override
    public final void update() {
        super.update();
        // super.update always runs; the grid only animates while the tab mode is 0.
        if (!(this.state.mode != 0))
            this.grid.animate();
    }

    @Override
    public final void onValueChanged(int i, Object object, Listener listener) {
        try {
            // The base handler runs first; the four claim ids arrive from menus opened by
            // openItemMenu.
            super.onValueChanged(i, object, listener);
            switch (i) {
                // Ids 11000 to 11003 map to kinds 0, 2, 1 and 3, the same bytes paint uses for the
                // iron, gold, wood and food icons.
                case 11000:
                    GameClient.getInstance().runAction(new ClaimAction(this.owner, (byte) 0, this.gold, this.food, this.iron, this.wood));
                    break;
                case 11001:
                    GameClient.getInstance().runAction(new ClaimAction(this.owner, (byte) 2, this.gold, this.food, this.iron, this.wood));
                    break;
                case 11002:
                    GameClient.getInstance().runAction(new ClaimAction(this.owner, (byte) 1, this.gold, this.food, this.iron, this.wood));
                    break;
                case 11003:
                    GameClient.getInstance().runAction(new ClaimAction(this.owner, (byte) 3, this.gold, this.food, this.iron, this.wood));
                    break;
            }
        } catch (Exception exception) {
            // Exceptions from the base handler or from runAction are logged, not rethrown.
            Util.log(exception);
        }
    }

    public final int getState() {
        return this.state.mode;
    }

    /**
     * Clears the grid highlight and marks index i on the given box, so only one of them looks
     * selected.
     */
    private void selectSlot(ScrollBar z, int i) {
        this.grid.hoveredIndex = -1;
        z.hoveredIndex = i;
    }

    @Override
    public final void onAction(Event2 event, int clickX, int clickY) {
        super.onAction(event, clickX, clickY);
        if (!(this.state.mode != 0)) {
            switch (event.id) {
                case 0:
                    GameClient.getInstance();
                    // Id 0 comes from the back button and switches the client to screen 1.
                    GameClient.showScreen(1);
                    break;
                case 2000:
                    try {
                        // Sends a packet with no payload and ignores any failure.
                        Packet.obtain((byte) -82).send();
                    } catch (Exception exception) {
                    }
                    break;
                case 5001:
                    // The index is checked at both ends before storage is read; an empty cell
                    // passes null to the popup.
                    if (!(event.list.hoveredIndex < 0) && event.list.hoveredIndex < Unit.getInstance().storage.length)
                        this.popup = this.openItemPopup(event, this, Unit.getInstance().storage[event.list.hoveredIndex]);
                    break;
                case 5002:
                    this.popup = this.openItemPopup(event, this, null);
                    break;
                case 5003:
                    // Passes 2000 as the id and this window as the listener.
                    Game.getInstance().inventory.showConfirm(Strings.claimConfirm, 2000, this);
                    break;
                case 5004:
                    // Each box opens a one-item menu: 5004 offers materialNames[0] with id 11000,
                    // 5005 currencyNames[0] with 11001, 5006 materialNames[1] with 11002 and 5007
                    // currencyNames[1] with 11003.
                    this.selectSlot(event.list, event.list.hoveredIndex);
                    if (!(event.list.hoveredIndex < 0))
                        this.openItemMenu(11000, Strings.usePrefix + " " + Strings.materialNames[0], event.list);
                    break;
                case 5005:
                    this.selectSlot(event.list, event.list.hoveredIndex);
                    if (!(event.list.hoveredIndex < 0))
                        this.openItemMenu(11001,  Strings.usePrefix + " " + Strings.currencyNames[0], event.list);
                    break;
                case 5006:
                    this.selectSlot(event.list, event.list.hoveredIndex);
                    if (!(event.list.hoveredIndex < 0))
                        this.openItemMenu(11002,  Strings.usePrefix + " " + Strings.materialNames[1], event.list);
                    break;
                case 5007:
                    this.selectSlot(event.list, event.list.hoveredIndex);
                    if (!(event.list.hoveredIndex < 0))
                        this.openItemMenu(11003, Strings.usePrefix + " " + Strings.currencyNames[1], event.list);
                    break;
            }
        }
    }

    @Override
    public final Vector getEvents() {
        Vector vector = super.getEvents();
        if (!(this.state.mode != 0)) {
            // The grid event is always added on tab 0, while box events are added only when
            // expanded, with id 5004 + n for box n.
            vector.addElement(this.grid.newEvent(5001, this));
            if (!this.expanded)
                return vector;
            for (int n = 0; n < this.slots.length; n++)
                vector.addElement(this.slots[n].newEvent(5004 + n, this));
        }
        return vector;
    }

    /**
     * Builds a one-entry ListModel holding the given id and label, opens it 30 pixels right of the
     * box, shows it and keeps it as the popup.
     */
    public final void openItemMenu(int i, String string, ScrollBar slot) {
        String[] strings = new String[] {string};
        short[] shorts = new short[] {(short) i};
        ScrollPage listMenu = this.openMenu(this, slot.x + 30, slot.y, new ListModel(0, shorts, strings));
        listMenu.show();
        this.popup = listMenu;
    }
}
