/*
 * Builds a scrollable ranking table from a packet: a short count, then for each entry a string,
 * four ints and a second string, stored in SaveSlot objects. Each row gets a small button whose id
 * is 3000 plus the row index, and a Cell kept in rowSlots that getEvents moves into screen
 * coordinates each time events are collected. Clicking a row button sends that row's savedAt
 * string and closes the window. Clicking a row in the list opens a three-item context menu whose
 * choice comes back through onValueChanged. paint draws five header labels above the clipped list,
 * then the visible rows.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

public final class RankWindow extends BaseScreen {

    private Button2[] rows;

    private ScrollBar header;

    private SaveSlot[] entries = new SaveSlot[0];

    private ScrollBar[] rowSlots;

    public RankWindow(GameWorld owner, Packet packet) {
        try {
            this.game = owner;
            setSize(315, 218);
            closing = false;
            // The entry count is read first and sizes every array built below.
            this.entries = new SaveSlot[packet.reader.in.readShort()];
            for (int i = 0; i < this.entries.length; i++) {
                this.entries[i] = new SaveSlot();
                // Slot numbers start at 1, so the first entry is slot 1.
                this.entries[i].slot = i + 1;
                this.entries[i].title = packet.reader.readString();
                this.entries[i].level = packet.reader.in.readInt();
                // The second int is kept as text with a percent sign appended, so 45 becomes
                // "45%"; paint shows it after the level and a plus sign.
                this.entries[i].playerName = packet.reader.in.readInt() + "%";
                this.entries[i].timestamp = packet.reader.in.readInt();
                this.entries[i].score = packet.reader.in.readInt();
                SaveSlot entry = this.entries[i];
                entry.savedAt = packet.reader.readString();
            }
            // The list sits 28 pixels below the content top, which leaves the band where paint
            // draws the column labels; its item count is the entry count.
            this.header = new ScrollBar((byte) 1, 4, contentTop() + 28, width - 8, 154, 22, this.entries.length);
            this.rows = new Button2[this.entries.length];
            this.rowSlots = new ScrollBar[this.rows.length];
            for (int i = 0; i < this.rows.length; i++) {
                // Buttons sit at x 261 in list coordinates, one item height apart, with ids 3000 +
                // i that onAction maps back to entries.
                this.rows[i] = new Button2(261, i * this.header.itemSize, Strings.rowActionLabel, this, i + 3000, 15);
                this.rows[i].resize(37, 18);
                // Each Cell copies its button's bounds; getEvents later overwrites x and y with
                // on-screen values.
                this.rowSlots[i] = new Cell(this.rows[i].x, this.rows[i].y, this.rows[i].width, this.rows[i].height, this.rows[i].height, this.header);
            }
        } catch (Exception exception) {
            // Any read failure ends the constructor at this point, leaving the arrays built so
            // far.
            return;
        }
    }

    @Override
    public final void onClose() {
        try {
            // Step 93 is triggered only when the client's current step has type 44; exceptions are
            // ignored so that super.onClose still runs.
            if (GameClient.getInstance().getCurrentStep() != null && GameClient.getInstance().getCurrentStep().type == 44) {
                GameClient.getInstance();
                GameClient.triggerStep(93);
            }
        } catch (Exception exception) {
        }
        super.onClose();
    }

    @Override
    public final void paint(Graphics d) {
        drawFrame(d, x, y, width, height, Strings.rankTitle, (byte) 2, closing);
        // Drawing from here is relative to the list; the header band is the 28 pixels above it, so
        // the labels sit at y -15.
        translateTo(d, this.header);
        drawPanel(d, 0, -28, this.header.width, 28, -11, 55, 56);
        TextRenderer.drawString(TextRenderer.headerFont, d, Strings.savedAtHeader, 40, -15, 2, -6488, -10275328);
        TextRenderer.drawString(TextRenderer.headerFont, d, Strings.levelHeader, 90, -15, 2, -6488, -10275328);
        TextRenderer.drawString(TextRenderer.headerFont, d, Strings.scoreHeader, 158, -15, 2, -6488, -10275328);
        TextRenderer.drawString(TextRenderer.headerFont, d, Strings.titleHeader, 224, -15, 2, -6488, -10275328);
        TextRenderer.drawString(TextRenderer.headerFont, d, Strings.actionHeader, 279, -15, 2, -6488, -10275328);
        beginClip(d, this.header);
        // The translation is saved so each row button can be drawn at its own origin and the list
        // origin restored afterwards.
        int originX = d.translateX;
        int originY = d.translateY;
        for (int i = 0; i < this.header.itemCount; i++) {
            if (this.header.isVisibleIndex(i)) {
                if (i == this.header.hoveredIndex) {
                    d.setColor(13136426);
                    // With the width of 307 passed in the constructor, the hover fill ends at 257,
                    // left of the buttons at x 261.
                    d.fillRect(0, 0 + i * this.header.itemSize, this.header.width - 50, this.header.itemSize);
                }
                SaveSlot entry = this.entries[i];
                // Row text sits 8 pixels below each row's top, at the same x positions as the
                // header labels above.
                TextRenderer.drawString(TextRenderer.bodyFont, d, entry.savedAt, 40, 8 + i * this.header.itemSize, 2, -3604601, -16777216);
                TextRenderer.drawString(TextRenderer.bodyFont, d, entry.level + "+" + entry.playerName, 90, 8 + i * this.header.itemSize, 2, -3604601, -16777216);
                TextRenderer.drawString(TextRenderer.bodyFont, d, entry.timestamp + "/" + entry.score, 158, 8 + i * this.header.itemSize, 2, -3604601, -16777216);
                TextRenderer.drawString(TextRenderer.bodyFont, d, entry.title, 224, 8 + i * this.header.itemSize, 2, -3604601, -16777216);
                setOrigin(d, originX + this.rows[i].x, originY + this.rows[i].y);
                this.rows[i].draw(d);
                setOrigin(d, originX, originY);
            }
        }
        endClip(d);
        this.header.drawWithOffset(d, -15, -10);
    }

    @Override
    public final void update() {
        this.header.animate();
        for (int i = 0; i < this.rows.length; i++) {
            this.rows[i].update();
            this.rows[i].update();
            // The negated XOR reduces to hitIndex != -1, so a row button shows pressed while its
            // cell reports a hit.
            if (!(this.rowSlots[i].hitIndex != -1 ^ true))
                this.rows[i].pressed = true;
            else
                this.rows[i].pressed = false;
        }
        // When the client cursor is at (14, 0), the pointer is placed 5 pixels in from the
        // window's top-right corner and shown.
        if (GameClient.getInstance().cursorX == 14 && GameClient.getInstance().cursorY == 0) {
            Game.getInstance().pointer.moveTo(x + width - 5, y + 5);
            Game.getInstance().pointer.visible = true;
        }
    }

    @Override
    public final void onAction(Event2 event, int clickX, int clickY) {
        super.onAction(event, clickX, clickY);
        // Row buttons carry ids 3000 + row index.
        if ((event.id >= 3000) & event.id < 4000) {
            try {
                SoundManager.getInstance().playClick();
                Packet packet;
                (packet = Packet.obtain((byte) -92)).writeString(this.entries[event.id - 3000].savedAt);
                packet.send();
                close();
            } catch (Exception exception) {
            }
        } else if (event.id == 1003 && event.list.hoveredIndex >= 0) {
            int menuX = clickX;
            int menuY = clickY;
            // The hovered row index goes into the ListModel so that onValueChanged can find the
            // entry through model.id.
            int index = event.list.hoveredIndex;
            Vector menuEntries;
            (menuEntries = new Vector()).addElement(new ListEntry(2002, Strings.inspectLabel));
            menuEntries.addElement(new ListEntry(2003, Strings.addFriendLabel));
            menuEntries.addElement(new ListEntry(2004, Strings.whisperLabel));
            if (menuEntries.size() > 0) {
                String[] labels = new String[menuEntries.size()];
                short[] ids = new short[menuEntries.size()];
                // Copies each entry's text and kind into parallel arrays in the same order, so
                // labels[n] pairs with ids[n].
                for (int n = 0; n < menuEntries.size(); n++) {
                    ListEntry listEntry = (ListEntry) menuEntries.elementAt(n);
                    labels[n] = listEntry.text;
                    ids[n] = (short) listEntry.kind;
                }
                ListModel model = new ListModel(index, ids, labels);
                // The menu opens 25 pixels to the right of the click.
                popup = openMenu(this, menuX + 25, menuY, model);
            }
        }
    }

    @Override
    public final void onValueChanged(int i, Object object, Listener listener) {
        // Each choice acts on the title of entries[model.id]; any exception is swallowed, so a
        // failing choice does nothing.
        switch (i) {
            case 2002:
                ListModel model = (ListModel) object;
                try {
                    GameClient.getInstance();
                    GameWorld.inspectPlayer(this.entries[model.id].title);
                } catch (Exception exception) {
                }
                break;
            case 2003:
                model = (ListModel) object;
                try {
                    GameClient.getInstance();
                    GameWorld.addFriend(this.entries[model.id].title);
                } catch (Exception exception) {
                }
                break;
            case 2004:
                model = (ListModel) object;
                try {
                    // The chat target is set before the Chat is created and sent.
                    ChatState.target = this.entries[model.id].title;
                    Chat chat = new Chat(GameClient.getInstance(), 6);
                    GameWorld.getInstance().sendMessage(this.entries[model.id].title, chat);
                } catch (Exception exception) {
                }
                break;
        }
    }

    @Override
    public final void onKey(int i) {
    }

    @Override
    public final Vector getEvents() {
        Vector vector;
        vector = super.getEvents();
        for (int i = 0; i < this.rows.length; i++) {
            int slotX = this.header.x + this.rows[i].x;
            int rowY = this.header.y + this.rows[i].y;
            // Row positions are list-relative, so the list origin is added and the scroll offset
            // subtracted: a row at y 44 in a list at y 60 scrolled by 22 lands at 82.
            int slotY = rowY - this.header.offset;
            // A row only gets an event when both its top-left and bottom-right corners lie inside
            // the list, so a button partly scrolled out is not clickable.
            if (!Util.contains(this.header.x, this.header.y, this.header.x + this.header.width, this.header.y + this.header.height, slotX, slotY)
                    || !Util.contains(this.header.x, this.header.y, this.header.x + this.header.width, this.header.y + this.header.height, slotX
                    + this.rows[i].width, slotY + this.rows[i].height))
                continue;
            this.rowSlots[i].x = (short) slotX;
            this.rowSlots[i].y = (short) slotY;
            // The id 3000 + i is what onAction's range check turns back into the row index.
            vector.addElement(new Event2(3000 + i, this.rowSlots[i].x, this.rowSlots[i].y, this.rowSlots[i].x + this.rowSlots[i].width, this.rowSlots[i].y
                    + this.rowSlots[i].height, this.rowSlots[i], this));
        }
        // The list's own event, id 1003, is added after all row events.
        vector.addElement(this.header.newEvent(1003, this));
        return vector;
    }
}
