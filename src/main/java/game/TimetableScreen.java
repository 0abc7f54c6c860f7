/*
 * Shows a week timetable, a server-supplied description page, and two option lists whose entries
 * open a detail view. The constructor reads the description and the options from a packet, then
 * builds the scroll areas for four modes, selected by state.mode. The static slots vector is built
 * once for all seven days and sorted, and slotsForDay filters it. In a frame, getEvents registers
 * hit areas with event codes for the current mode, paint draws that mode, and tick animates the
 * areas. onAction and onValueChanged then react to those codes by opening details, showing prompts
 * and menus, or sending a code or changing the world's scene.
 */
package game;

import com.game.text.Strings;
import java.util.Collections;
import java.util.Vector;

// Timetable screen: day tabs with the selected day's slots, a description page
// and two option lists that open a detail view.
public final class TimetableScreen extends Panel {

    /**
     * Day index 0–6, compared with TimeSlot.day; it starts at the current day, and onAction
     * changes it when a day tab is hit.
     */
    private int selectedDay;
    /**
     * Width of one day column; the day tabs, the slot grid cells and the text centring all step by
     * it.
     */
    private int columnWidth;
    private int footerY;
    /**
     * Height used with 5 added for each slot box drawn in the grid.
     */
    private int rowHeight;
    private int startX;
    private int startY;
    /**
     * Left edge of the day tab being drawn, recomputed for each tab in paint.
     */
    private int columnX;

    // Tab areas: [0] = day tabs, [1] = description text,
    // [2] = option list / detail text / detail header, [3] = built-in list / detail text / detail header
    private ScrollBar[][] areas;

    // Main scroll list for timetable entries (on mode 0)
    private Cursor scrollList;    // entries of the selected day

    // Option list received from the server
    private String[][] names;       // [0] = option titles, [1] = long descriptions (newline separated)

    // Built-in option list
    private String[][] labels;      // [0] = option titles, [1] = long texts (newline separated)

    // Items listed per option in mode 2
    private Item[][] items;
    /**
     * One 28×28 hit area per item of each option row, placed at 75 + j * 35 to line up with the
     * item icons drawn in the detail view; rows without items stay null.
     */
    private ScrollBar[][] itemAreas;
    /**
     * Item last clicked through a 3000 event; paint outlines the matching item in the detail view.
     */
    private Item selectedItem;

    /**
     * Option row chosen in the mode 2 list; it indexes names, items and itemAreas, and it selects
     * what the back button books in onAction.
     */
    private int selectedIndex;

    // All timetable slots of the week
    private static Vector slots = new Vector();

    /**
     * True while mode 2 shows one option's detail instead of the list; it switches both getEvents
     * and paint.
     */
    private boolean detailOpen;
    /**
     * Row of labels chosen in the mode 3 list, used for its detail title and text.
     */
    private int altSelectedIndex;
    /**
     * Button that fires code 1011; tick enables or disables it each update.
     */
    private Button backButton;
    /**
     * Wrapped lines of the selected option's description, rebuilt on each 9980 event together with
     * areas[2][1].
     */
    private Vector detailLines;
    /**
     * The static initializer reassigns this on each day pass, so it ends as the last day's copy;
     * callers pass it through today() to get the current day's slot with the same name and start.
     */
    private static TimeSlot weekLesson;
    /**
     * Like weekLesson, these three hold the last day's copies of three stored times; chooseItem
     * maps each one to today before checking availability.
     */
    private static TimeSlot secondarySlot;
    private static TimeSlot tertiarySlot;
    private static TimeSlot quaternarySlot;


    /**
     * Wrapped description lines from the packet, drawn in mode 1.
     */
    private Vector descriptionLines;
    /**
     * Wrapped lines of the chosen built-in option, rebuilt on each 8980 event together with
     * areas[3][1].
     */
    private Vector secondDetailLines;
    /**
     * Mode 3 counterpart of detailOpen.
     */
    private boolean altDetailOpen;


    /**
     * Reads the packet in a fixed order: a description string, then a byte count, then that many
     * title/description string pairs. Any exception thrown outside the inner try is logged and
     * ends the setup early, leaving later fields unset.
     */
    public TimetableScreen(GameWorld client, Packet packet) {
        super(client);
        descriptionLines = new Vector();
        detailLines = new Vector();
        secondDetailLines = new Vector();
        try {
            // Command list entry that carries Strings.commandLabel.
            ListModel cmd = new ListModel(5000);
            cmd.labels = Strings.commandLabel;
            addCommand(cmd, 74, 4);
            closing = false;
            setSize(348, 216);
            // Starts on the current day, so the tab and grid for today show first.
            selectedDay = ErrorLogger.currentDay();
            // For a width of 348, columnWidth is 338 / 7 = 48, and tabWidth is 338 / 6 = 56, so
            // slot names wrap at 44 pixels.
            columnWidth = (width - 10) / 7;
            int tabWidth = (width - 10) / 6;
            footerY = getBottom() - 30;
            rowHeight = 35;
            startX = 6;
            startY = getTop() + 2;
            areas = new ScrollBar[4][];
            areas[0] = new ScrollBar[1];
            // The day tab strip spans all seven columns and is 18 pixels high, which matches the
            // tab boxes drawn in paint.
            areas[0][0] = new ScrollBar((byte) 0, startX, startY, columnWidth * 7, 18, columnWidth, 7);
            // Slot names are wrapped once here and kept in entry.lines; paint reads that array for
            // every slot, so it has to be filled before the first paint.
            for (int d = 0; d < 7; d++) {
                Vector dayEntries = slotsForDay(d);
                for (int i = 0; i < dayEntries.size(); i++) {
                    TimeSlot entry = (TimeSlot) dayEntries.get(i);
                    entry.lines = TextRenderer.wrap(TextRenderer.smallFont, entry.name, tabWidth - 12);
                }
            }
            // The static initializer already sorted slots, and Collections.sort is stable, so
            // repeating it keeps the same start order that the grid and currentSlot rely on.
            Collections.sort(slots, TimeSlot.BY_START);
            // Builds the grid for selectedDay; it has to run after selectedDay is set.
            rebuildScroll();
            try {
                // A read or parse failure here is swallowed. It leaves descriptionLines filled
                // only as far as it got, with areas[1] sized to match, and reading then continues
                // with the option count.
                String[] parts = ErrorLogger.split(packet.reader.readString(), "\\n");
                descriptionLines.clear();
                for (int i = 0; i < parts.length; i++) {
                    Vector wrapped = TextRenderer.wrapToList(TextRenderer.font, parts[i], width - 8 - 46);
                    descriptionLines.addAll(wrapped);
                }
            } catch (Exception ex) {
            }
            areas[1] = new ScrollBar[1];
            // Paint reads descriptionLines for every index below this area's item count, so the
            // area is made only after the lines are final.
            areas[1][0] = new ScrollBar((byte) 1, 14, getTop() + 14, width - 8 - 20, 154, 14, descriptionLines.size());
            // The count is a signed byte, so a negative value throws here; the outer catch logs
            // it, and the rest of the setup is skipped.
            names = new String[2][packet.reader.input.readByte()];
            for (int i = 0; i < names[0].length; i++) {
                names[0][i] = packet.reader.readString();
                names[1][i] = packet.reader.readString();
            }
            // There is one row per received option, indexed like names, and at least the 18 rows
            // the fixed assignments reach.
            int[][] itemRows = new int[Math.max(18, names[0].length)][];
            // Rows 0–2 stay null, so those options show no item icons, and any option past 17 has
            // none either.
            itemRows[3] = new int[] { 164, 174, 5 };
            itemRows[4] = new int[] { 164, 175, 4 };
            itemRows[5] = new int[] { 164, 248, 6 };
            itemRows[6] = new int[] { 564, 428, 218 };
            itemRows[7] = new int[] { 164, 562, 5 };
            itemRows[8] = new int[] { 163, 5 };
            itemRows[9] = new int[] { 7, 163 };
            itemRows[10] = new int[] { 164, 310, 6 };
            itemRows[11] = new int[] { 216, 4, 163 };
            itemRows[12] = new int[] { 191, 599, 218 };
            itemRows[13] = new int[] { 163, 192 };
            itemRows[14] = new int[] { 163, 476 };
            itemRows[15] = new int[] { 6, 163 };
            itemRows[16] = new int[] { 8, 163, 354 };
            itemRows[17] = new int[] { 6, 163 };
            // items and itemAreas have the same shape as itemRows; null rows stay null in both.
            items = new Item[itemRows.length][];
            itemAreas = new ScrollBar[itemRows.length][];
            for (int i = 0; i < itemRows.length; i++) {
                if (itemRows[i] != null) {
                    items[i] = new Item[itemRows[i].length];
                    itemAreas[i] = new ScrollBar[itemRows[i].length];
                    for (int j = 0; j < itemRows[i].length; j++) {
                        items[i][j] = new Item(itemRows[i][j], true);
                        // Items in rows 3 and 6 with j below 4 (all three of theirs), every item
                        // in row 8, and items whose typeId is 685, 164 or 698 are marked not
                        // selectable; paint draws the selectable overlay only on the others.
                        if (((i == 3 || i == 6) && j < 4) || i == 8 || items[i][j].typeId == 685
                                || items[i][j].typeId == 164 || items[i][j].typeId == 698) {
                            items[i][j].selectable = false;
                        }
                        // The x step of 35 matches the drawItem positions in paint, so a hit on
                        // slot j maps to items[selectedIndex][j].
                        itemAreas[i][j] = new ScrollBar((byte) 1, 75 + j * 35,
                                getTop() + height - 63, 28, 28, 1, 1);
                    }
                }
            }
            areas[2] = new ScrollBar[3];
            // Mode 2 uses three areas: [0] the option list with one 27-pixel row per received
            // option, [1] the detail text, whose count is set later in onAction, and [2] the
            // single header row that closes the detail.
            areas[2][0] = new ScrollBar((byte) 1, 13, getTop() + 11, width - 8 - 18, 162, 27, names[0].length);
            areas[2][1] = new ScrollBar((byte) 1, 13, getTop() + 45, width - 8 - 18, 105, 15, 0);
            areas[2][2] = new ScrollBar((byte) 1, 13, getTop() + 11, width - 8 - 18, 27, 27, 1);
            // Mode 3 mirrors mode 2 but uses the built-in labels from Strings.altNames.
            labels = Strings.altNames;
            areas[3] = new ScrollBar[3];
            areas[3][0] = new ScrollBar((byte) 1, 13, getTop() + 11, width - 8 - 18, 162, 27, labels[0].length);
            areas[3][1] = new ScrollBar((byte) 1, 13, getTop() + 45, width - 8 - 18, 120, 15, 0);
            areas[3][2] = new ScrollBar((byte) 1, 13, getTop() + 11, width - 8 - 18, 27, 27, 1);
            // The world is enabled only when no slot of today is currently available.
            GameClient.getWorld().enabled = currentSlot() == null;
            // The button fires code 1011, which onAction handles as a booking for selectedIndex.
            backButton = createButton(width - 75, height - 37, Strings.closeLabel, this, 1011, -8);
            addComponent(backButton, 2);
            selectTab(0);
        } catch (Exception ex) {
            ErrorLogger.logError(ex);
        }
    }

    /**
     * The grid is a Cursor seven columns wide and three column-widths high. Its item size is
     * columnWidth, and it is sized from the selected day's slot count through
     * ErrorLogger.pageCount with 7 per row. It must be rebuilt whenever selectedDay changes,
     * because paint walks that day's slots across its rows and columns.
     */
    private void rebuildScroll() {
        scrollList = new Cursor((byte) 1, 6, getTop() + 25,
                columnWidth * 7, columnWidth * 3, columnWidth,
                ErrorLogger.pageCount(slotsForDay(selectedDay).size(), 7), 7);
    }

    /** Today's slot with the same name and start as the given one (the given one if none). */
    private static TimeSlot today(TimeSlot slot) {
        // Example: weekLesson is the day-6 slot starting at 64800 s. If the current day is 3, this
        // finds day 3's slot with the same name and start and returns it.
        Vector todaySlots = slotsForDay(ErrorLogger.currentDay());
        for (int i = 0; i < todaySlots.size(); i++) {
            TimeSlot s = (TimeSlot) todaySlots.get(i);
            if (s.start == slot.start && s.name.equals(slot.name)) {
                return s;
            }
        }
        // With no match, the given slot is returned unchanged, so callers always get a non-null
        // slot when they pass one.
        return slot;
    }

    /**
     * Same result as currentSlot; both return the first available slot of today.
     */
    public static TimeSlot findCurrentSlot() {
        return currentSlot();
    }

    // First slot of today that is currently available, or null
    public static TimeSlot currentSlot() {
        // slotsForDay keeps the order of slots, so this returns the earliest available entry by
        // that order.
        Vector todaySlots = slotsForDay(Util.currentDay());
        for (int i = 0; i < todaySlots.size(); i++) {
            TimeSlot slot = (TimeSlot) todaySlots.get(i);
            if (slot.isAvailable()) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Filters the shared slots vector into a new Vector on each call and keeps its order; a day
     * with no slots gives an empty vector.
     */
    private static Vector slotsForDay(int day) {
        Vector result = new Vector();
        for (int i = 0; i < slots.size(); i++) {
            if (((TimeSlot) slots.get(i)).day == day) {
                result.add(slots.get(i));
            }
        }
        return result;
    }

    @Override
    public final Vector getEvents() {
        // Each mode adds its own hit areas, tagged with codes that onAction switches on.
        Vector result = super.getEvents();

        switch (state.mode) {
            case 0:
                // Day tab areas get 1020 + i; onAction treats the whole 1020–1029 range of
                // event.id as a day tab hit.
                for (int i = 0; i < areas[state.mode].length; i++) {
                    result.addElement(areas[state.mode][i].newEvent(1020 + i, this));
                }
                // The grid is added only once it exists; it is created in the constructor before
                // this is first needed.
                if (scrollList != null) {
                    result.addElement(scrollList.newEvent(1010, this));
                }
                break;

            case 1:
                for (int i = 0; i < areas[state.mode].length; i++) {
                    result.addElement(areas[state.mode][i].newEvent(1030, this));
                }
                break;

            case 2:
                // With the list showing, only the list is active. With a detail open, the header
                // (9981 closes it), the text area and each item slot of the chosen option are
                // active instead.
                if (!detailOpen) {
                    result.addElement(areas[state.mode][0].newEvent(9980, this));
                    break;
                }
                result.addElement(areas[state.mode][2].newEvent(9981, this));
                result.addElement(areas[state.mode][1].newEvent(1030, this));
                if (itemAreas[selectedIndex] != null) {
                    for (int i = 0; i < itemAreas[selectedIndex].length; i++) {
                        if (itemAreas[selectedIndex][i] != null) {
                            // Each item slot carries its Item as event data, which case 3000 in
                            // onAction reads.
                            result.addElement(itemAreas[selectedIndex][i].newEvent(3000, this, items[selectedIndex][i]));
                        }
                    }
                    break;
                }
                break;

            case 3:
                // Mode 3 follows the same pattern as mode 2 with codes 8980 and 8981, but it has
                // no item slots.
                if (!altDetailOpen) {
                    result.addElement(areas[state.mode][0].newEvent(8980, this));
                } else {
                    result.addElement(areas[state.mode][2].newEvent(8981, this));
                    result.addElement(areas[state.mode][1].newEvent(2030, this));
                }
                break;

            default:
                break;
        }

        return result;
    }

    @Override
    public final void paint(Graphics g) {
        super.paint(g);
        switch (state.mode) {
            case 0:
                // Draws the seven day tabs; the selected one gets a different box style and text
                // colour.
                drawScrollbar(g, areas[state.mode][0]);
                for (int i = 0; i < areas[state.mode][0].itemCount; i++) {
                    int dayHeaderTextColor = selectedDay == i ? -1 : -6488;
                    columnX = i * columnWidth + 2;
                    drawBox(g, columnX, 0, columnWidth - 4, 18, i == selectedDay ? -20 : -19, 84, 5, 1, 1);
                    TextRenderer.drawCentered(TextRenderer.font, g, Strings.dayNames[i], columnX + columnWidth / 2 - 2,
                            2 + TextRenderer.lineHeight(TextRenderer.font) / 2, 2, dayHeaderTextColor, -10275328);
                }
                // finishDraw closes the tab area before the grid is drawn in its own area.
                finishDraw(g);
                Vector daySlots = slotsForDay(selectedDay);
                int slotIndex = 0;
                if (daySlots.size() > 0) {
                    drawScrollbar(g, scrollList);
                    // Cells are filled row-major, so slotIndex counts one per visited cell. Hidden
                    // rows still advance it, so a visible row shows the same entries it would
                    // without scrolling. Example: with 7 columns and row 0 hidden, row 1 starts at
                    // entry 7.
                    for (int i = 0; i < scrollList.rows; i++) {
                        for (int j = 0; j < scrollList.columns; j++) {
                            if (slotIndex < daySlots.size()) {
                                TimeSlot entry = (TimeSlot) daySlots.get(slotIndex);
                                if (!scrollList.isRowVisible(i)) {
                                    ++slotIndex;
                                } else {
                                    try {
                                        int slotTextColor = -6488;
                                        // Slots that are available now get a highlighted box and
                                        // text colour; the day check keeps this to the day on
                                        // screen.
                                        if (entry.isAvailable() && entry.day == selectedDay) {
                                            slotTextColor = -2560;
                                            drawBox(g, 2 + j * scrollList.itemSize, 7 + i * scrollList.itemSize, columnWidth - 6, rowHeight + 5, -21, 84, 5, 1, 1);
                                        } else {
                                            drawBox(g, 2 + j * scrollList.itemSize, 7 + i * scrollList.itemSize, columnWidth - 6, rowHeight + 5, -14, 84, 5, 1, 1);
                                        }
                                        int lineCount = entry.lines.length;
                                        for (int line = 0; line < lineCount; line++) {
                                            TextRenderer.drawCentered(TextRenderer.smallFont, g, entry.lines[line], j * scrollList.itemSize + columnWidth / 2 - 1,
                                                    15 + i * scrollList.itemSize + line * TextRenderer.lineHeight(TextRenderer.smallFont),
                                                    slotTextColor, -10275328);
                                        }
                                        // The start–end time line goes under the last wrapped name
                                        // line, offset by lineCount font lines.
                                        TextRenderer.drawCentered(TextRenderer.smallFont, g,
                                                Util.formatTime(entry.start) + " - " + Util.formatTime(entry.end), j * scrollList.itemSize + columnWidth / 2 - 1,
                                                15 + i * scrollList.itemSize + lineCount * TextRenderer.lineHeight(TextRenderer.smallFont),
                                                slotTextColor, -10275328);
                                        // hoveredIndex is compared with the running entry index,
                                        // the same index onAction uses into the day's slots.
                                        if (slotIndex == scrollList.hoveredIndex) {
                                            g.setColor(-1);
                                            g.drawRect(2 + j * scrollList.itemSize - 1, 7 + i * scrollList.itemSize - 1,
                                                    columnWidth - 6 + 1, rowHeight + 5 + 1);
                                        }
                                    } catch (Exception ex) {
                                    }
                                    ++slotIndex;
                                }
                            }
                        }
                    }
                    finishDraw(g);
                }
                return;

            case 1:
                drawBox(g, 9, getTop() + 5, width - 8 - 10, getBottom() - 10, 4, 55, 56);
                drawScrollbar(g, areas[state.mode][0]);
                // Only lines inside the visible scroll window are drawn, each at its row offset
                // within the area.
                for (int i = 0; i < areas[state.mode][0].itemCount; i++) {
                    if (areas[state.mode][0].isVisibleIndex(i)) {
                        String line = (String) descriptionLines.get(i);
                        TextRenderer.drawText(g, line, 5, i * areas[state.mode][0].itemSize + 6, 0, -1);
                    }
                }
                finishDraw(g);
                return;

            case 2:
                drawBox(g, 7, getTop() + 5, width - 8 - 6, getBottom() - 10, 4, 55, 56);
                if (!detailOpen) {
                    drawScrollbar(g, areas[state.mode][0]);
                    for (int i = 0; i < areas[state.mode][0].itemCount; i++) {
                        if (areas[state.mode][0].isVisibleIndex(i)) {
                            int rowY = i * areas[state.mode][0].itemSize;
                            drawBox(g, 0, rowY, areas[state.mode][0].width, 26, -17, 84, 5, 1, 1);
                            // The row text moves down one pixel while its row is hit, giving a
                            // pressed look.
                            IconRenderer.draw(g, 395, 0, 6, i * areas[state.mode][0].itemSize + 8, 20);
                            if (areas[state.mode][0].hitIndex == i) {
                                TextRenderer.drawText(g, names[0][i], 22, 13 + i * areas[state.mode][0].itemSize, 0, -1);
                            } else {
                                TextRenderer.drawText(g, names[0][i], 22, 12 + i * areas[state.mode][0].itemSize, 0, -1);
                            }
                            if (items != null && items[i] != null) {
                                for (int j = 0; j < items[i].length; j++) {
                                    if (items[i][j] != null) {
                                        // Item icons are right-aligned in the row. For n items,
                                        // icon j sits at width − n·25 + j·25; for 3 items that is
                                        // width − 75, − 50 and − 25.
                                        Drawer.draw(g, 53, 0, areas[state.mode][0].width - items[i].length * 25 + j * 25,
                                                2 + i * areas[state.mode][0].itemSize, 22, 22);
                                        Drawer.draw(g, items[i][j].getData().iconId, 0, areas[state.mode][0].width
                                                        - items[i].length * 25 + j * 25 + 12,
                                                1 + i * areas[state.mode][0].itemSize + 12, 95, (byte) 3);
                                        if (items[i][j].selectable) {
                                            Drawer.draw(g, 44, 0, areas[state.mode][0].width - items[i].length * 25 + j * 25 + 2,
                                                    2 + i * areas[state.mode][0].itemSize + 2, 80);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    finishDraw(g);
                    areas[state.mode][0].drawWithOffset(g, -4, -10);
                    return;
                }
                // Detail view: the chosen option's title goes in a one-row header, then the
                // wrapped description, then the option's items along the bottom.
                drawScrollbar(g, areas[state.mode][2]);
                int headerY = 0 * areas[state.mode][2].itemSize;
                drawBox(g, 0, headerY, areas[state.mode][2].width, 26, -17, 84, 5, 1, 1);
                if (areas[state.mode][2].hitIndex == 0) {
                    TextRenderer.drawText(g, names[0][selectedIndex], 22, 13, 0, -1);
                    g.save();
                    IconRenderer.draw(g, 398, 0, areas[state.mode][2].width - 21, 5, 20);
                    g.restore();
                } else {
                    TextRenderer.drawText(g, names[0][selectedIndex], 22, 12, 0, -1);
                    IconRenderer.draw(g, 398, 0, areas[state.mode][2].width - 22, 4, 20);
                }
                IconRenderer.draw(g, 396, 0, 6, 0 * areas[state.mode][2].itemSize + 8, 20);
                finishDraw(g);
                drawScrollbar(g, areas[state.mode][1]);
                // Every detail line is drawn; this relies on areas[2][1] having been rebuilt with
                // detailLines.size() when the option was opened.
                for (int i = 0; i < areas[state.mode][1].itemCount; i++) {
                    TextRenderer.drawAligned(TextRenderer.font, g, (String) detailLines.get(i), 2,
                            6 + i * areas[state.mode][1].itemSize, 0, -1, 0);
                }
                finishDraw(g);
                areas[state.mode][1].drawWithOffset(g, -12, -10);
                // The items run starts at x = 75 and steps 35 pixels, matching itemAreas, and
                // outlines the item equal to selectedItem.
                if (items != null && items.length > 0 && items[selectedIndex] != null) {
                    TextRenderer.drawText(g, Strings.itemsTitle, 16, getTop() + height - 52, 0, -1);
                    for (int i = 0; i < items[selectedIndex].length; i++) {
                        if (items[selectedIndex][i] != null) {
                            drawItem(g, 75 + i * 35, getTop() + height - 72, items[selectedIndex][i],
                                    selectedItem != null && selectedItem.equals(items[selectedIndex][i]));
                        }
                    }
                }
                return;

            case 3:
                // Same layout as mode 2, with labels instead of names and no items.
                drawBox(g, 7, getTop() + 5, width - 8 - 6, getBottom() - 10, 4, 55, 56);
                if (!altDetailOpen) {
                    drawScrollbar(g, areas[state.mode][0]);
                    for (int i = 0; i < areas[state.mode][0].itemCount; i++) {
                        if (areas[state.mode][0].isVisibleIndex(i)) {
                            int focusY = i * areas[state.mode][0].itemSize;
                            drawBox(g, 0, focusY, areas[state.mode][0].width, 26, -17, 84, 5, 1, 1);
                            IconRenderer.draw(g, 395, 0, 6, i * areas[state.mode][0].itemSize + 8, 20);
                            if (areas[state.mode][0].hitIndex == i) {
                                TextRenderer.drawText(g, labels[0][i], 22, 13 + i * areas[state.mode][0].itemSize, 0, -1);
                            } else {
                                TextRenderer.drawText(g, labels[0][i], 22, 12 + i * areas[state.mode][0].itemSize, 0, -1);
                            }
                        }
                    }
                    finishDraw(g);
                    return;
                }
                drawScrollbar(g, areas[state.mode][2]);
                int settingsHeaderY = 0 * areas[state.mode][2].itemSize;
                drawBox(g, 0, settingsHeaderY, areas[state.mode][2].width, 26, -17, 84, 5, 1, 1);
                if (areas[state.mode][2].hitIndex == 0) {
                    TextRenderer.drawText(g, labels[0][altSelectedIndex], 22, 13, 0, -1);
                    g.save();
                    IconRenderer.draw(g, 398, 0, areas[state.mode][2].width - 21, 5, 20);
                    g.restore();
                } else {
                    TextRenderer.drawText(g, labels[0][altSelectedIndex], 22, 12, 0, -1);
                    IconRenderer.draw(g, 398, 0, areas[state.mode][2].width - 22, 4, 20);
                }
                IconRenderer.draw(g, 396, 0, 6, 0 * areas[state.mode][2].itemSize + 8, 20);
                finishDraw(g);
                drawScrollbar(g, areas[state.mode][1]);
                for (int i = 0; i < areas[state.mode][1].itemCount; i++) {
                    TextRenderer.drawAligned(TextRenderer.font, g, (String) secondDetailLines.get(i), 2,
                            6 + i * areas[state.mode][1].itemSize, 0, -1, 0);
                }
                finishDraw(g);
                areas[state.mode][1].drawWithOffset(g, -12, -10);
                return;

            default:
                return;
        }
    }

    @Override
    public final void tick() {
        // Every area of every mode is animated each update, not only the current mode's, so scroll
        // positions keep moving while hidden.
        for (int i = 0; i < areas.length; i++) {
            for (int j = 0; j < areas[i].length; j++) {
                if (areas[i][j] != null) {
                    areas[i][j].animate();
                }
            }
        }
        // The grid is replaced by rebuildScroll, so it is read afresh here each time.
        if (scrollList != null) {
            scrollList.animate();
        }
        // The back button is enabled only while an option detail is open for options 2 through
        // 11, the options its action books. In every other state it is disabled on each update.
        if (detailOpen && selectedIndex > 1 && selectedIndex < 12) {
            backButton.setEnabled(true);
        } else {
            backButton.setEnabled(false);
        }
    }

    @Override
    public final void onAction(Event2 event, int x, int y) {
        // The day tab check runs before the switch, so the switch below already sees the new day's
        // slots.
        super.onAction(event, x, y);
        if (event.id >= 1020 && event.id < 1030 && event.source.hoveredIndex >= 0) {
            selectedDay = event.source.hoveredIndex;
            rebuildScroll();
        }
        Vector daySlots = slotsForDay(selectedDay);
        switch (event.code) {

            // A hit on a grid cell inside the day's slot range, where hoveredIndex indexes the
            // same vector paint walks.
            case 1010:
                if (scrollList.hoveredIndex >= 0 && scrollList.hoveredIndex < daySlots.size()) {
                    // Checks run in order: no gold, then a slot whose itemId is −2, then any
                    // subtype other than 57, which asks for confirmation with code 2001. Only
                    // subtype 57 slots reach the five-entry menu.
                    if (Unit.getInstance().gold <= 0) {
                        popup = showPrompt(Strings.noMoneyPrompt, this, x, y, 180);
                        return;
                    }
                    TimeSlot slot = (TimeSlot) daySlots.get(scrollList.hoveredIndex);
                    if (slot.itemId == -2) {
                        popup = showPrompt(Strings.unavailablePrompt, this, x, y, 180);
                        return;
                    }
                    if (slot.subtype != 57) {
                        Context.getGame().screens.showDialog(
                                ErrorLogger.format(Strings.confirmFormat, slot.name), 2001, this);
                        return;
                    }
                    // The menu carries entry codes 2001–2005, the same codes onValueChanged
                    // switches on. The local labels array shadows the labels field inside this
                    // block.
                    Vector options = new Vector();
                    options.addElement(new ListEntry(2001, Strings.options[0]));
                    options.addElement(new ListEntry(2002, Strings.options[1]));
                    options.addElement(new ListEntry(2003, Strings.options[2]));
                    options.addElement(new ListEntry(2004, Strings.options[3]));
                    options.addElement(new ListEntry(2005, Strings.options[4]));
                    if (options.size() > 0) {
                        String[] labels = new String[options.size()];
                        short[] choices = new short[options.size()];
                        for (int i = 0; i < options.size(); i++) {
                            ListEntry entry = (ListEntry) options.elementAt(i);
                            labels[i] = entry.text;
                            choices[i] = (short) entry.kind;
                        }
                        popup = showMenu(this, x, y, new ListModel(3000, choices, labels));
                    }
                    return;
                }
                return;

            // Back button action. It returns early on zero gold; otherwise it acts on
            // selectedIndex, and refreshScreen runs unless case 11 returns first.
            case 1011:
                if (Unit.getInstance().gold == 0) {
                    GameClient.getWorld().showStatusMessage(Strings.noFundsMessage, -1);
                    return;
                }
                switch (selectedIndex) {
                    // Options 2, 6, 7, 8 and 9 all send the same code.
                    case 2:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        GameClient.getWorld();
                        GameClient.sendCode(32);
                        break;
                    case 3:
                        GameClient.getWorld(); GameClient.sendCode(102); break;
                    case 4:
                        GameClient.getWorld(); GameClient.sendCode(98); break;
                    case 5:
                        GameClient.getWorld(); GameClient.sendCode(59); break;
                    case 10:
                        GameClient.getWorld(); GameClient.sendCode(99); break;
                    // Option 11 needs today's copy of weekLesson to be available, and the world's
                    // levelId must not already be 86, before it switches the scene.
                    case 11:
                        if (!today(weekLesson).isAvailable()) {
                            GameClient.getWorld().showStatusMessage(Strings.notAvailableMessage, -1);
                            return;
                        }
                        if (GameClient.getWorld().levelId == 86) {
                            GameClient.getWorld().showStatusMessage(Strings.alreadyBookedMessage, -2560);
                            break;
                        }
                        GameWorld.getWorld().currentScene = new Input(86, 0, 0);
                        break;
                    default:
                        break;
                }
                refreshScreen();
                return;

            // Acts on the slot under the grid cursor. A non-negative subtype opens an Input scene
            // built from itemId and subtype. Otherwise itemId 30 takes the same path as option 11,
            // another non-negative itemId is sent as a code, and a negative one does nothing
            // before the refresh.
            case 2001:
                TimeSlot entry = (TimeSlot) daySlots.get(scrollList.hoveredIndex);
                if (entry.subtype >= 0) {
                    GameWorld.getWorld().currentScene = new Input(entry.itemId, -1, -1, entry.subtype, 0, 0);
                } else if (entry.itemId >= 0) {
                    if (entry.itemId == 30) {
                        if (!today(weekLesson).isAvailable()) {
                            GameClient.getWorld().showStatusMessage(Strings.notAvailableMessage, -1);
                            return;
                        } else if (GameClient.getWorld().levelId == 86) {
                            GameClient.getWorld().showStatusMessage(Strings.alreadyBookedMessage, -2560);
                        } else {
                            GameWorld.getWorld().currentScene = new Input(86, 0, 0);
                        }
                    } else {
                        GameClient.getWorld(); GameClient.sendCode(entry.itemId);
                    }
                }
                refreshScreen();
                return;

            // The clicked item becomes selectedItem, so paint can outline it, and its menu opens
            // just right of the click.
            case 3000:
                selectedItem = (Item) event.data;
                Item item = selectedItem;
                popup = openItemMenu(this, event.x + 2, event.y, 32, item);
                SoundManager.getInstance().playClick();
                return;

            // Opens a built-in option. It splits its long text on newlines, wraps each part to
            // width − 48, and rebuilds areas[3][1] with the new line count before setting the flag
            // that paint reads.
            case 8980:
                if (event.source.hoveredIndex >= 0) {
                    altSelectedIndex = event.source.hoveredIndex;
                    String[] parts = ErrorLogger.split(labels[1][altSelectedIndex], "\\n");
                    secondDetailLines.clear();
                    for (int i = 0; i < parts.length; i++) {
                        Vector wrapped = TextRenderer.wrapToList(TextRenderer.font, parts[i], width - 8 - 40);
                        secondDetailLines.addAll(wrapped);
                    }
                    areas[3][1] = new ScrollBar((byte) 1, 13, getTop() + 45, width - 8 - 18, 120, 15, secondDetailLines.size());
                    altDetailOpen = true;
                    return;
                }
                return;

            case 8981:
                altDetailOpen = false;
                return;

            // Same as 8980 for a received option, except the text area is 105 pixels high instead
            // of 120, which leaves room for the items row.
            case 9980:
                if (event.source.hoveredIndex >= 0) {
                    selectedIndex = event.source.hoveredIndex;
                    String[] parts = ErrorLogger.split(names[1][selectedIndex], "\\n");
                    detailLines.clear();
                    for (int i = 0; i < parts.length; i++) {
                        Vector wrapped = TextRenderer.wrapToList(TextRenderer.font, parts[i], width - 8 - 40);
                        detailLines.addAll(wrapped);
                    }
                    areas[2][1] = new ScrollBar((byte) 1, 13, getTop() + 45, width - 8 - 18, 105, 15, detailLines.size());
                    detailOpen = true;
                    return;
                }
                return;

            case 9981:
                detailOpen = false;
                return;

            default:
        }
    }

    @Override
    public final void onValueChanged(int eventCode, Object source, Listener listener) {
        // Each menu code maps to one chooseItem call with its own three arguments, followed by a
        // screen refresh.
        switch (eventCode) {
            case 2001:
                chooseItem(57, 958, 443);
                refreshScreen();
                return;

            case 2002:
                chooseItem(65, 906, 137);
                refreshScreen();
                return;

            case 2003:
                chooseItem(87, 969, 150);
                refreshScreen();
                return;

            case 2004:
                chooseItem(79, 1036, 141);
                refreshScreen();
                return;

            case 2005:
                chooseItem(73, 751, 178);
                refreshScreen();
                return;

            default:
        }
    }

    @Override
    public final void onKey(int eventCode) { }


    /**
     * Shared by the five menu choices. It checks availability, then whether the world's levelId
     * already equals the first argument, and only then replaces the scene with an Input built from
     * the three arguments.
     */
    private static void chooseItem(int student, int lessonId, int labId) {
        // This proceeds only if today's slot of one of the three stored times is available.
        if (!today(secondarySlot).isAvailable() && !today(tertiarySlot).isAvailable() && !today(quaternarySlot).isAvailable()) {
            GameClient.getWorld().showStatusMessage(Strings.unavailableMessage, -1);
            return;
        }
        if (GameClient.getWorld().levelId == student) {
            GameClient.getWorld().showStatusMessage(Strings.alreadyMessage, -2560);
            return;
        }
        GameWorld.getWorld().currentScene = new Input(student, lessonId, labId);
    }

    static {
        // Builds each day's slots. Times are seconds since midnight, for example 18 * 3600 + 45 *
        // 60 = 67500 for 18:45. Days 0–5 share the first nine slots and then alternate by parity,
        // and day 6 gets its own two extra slots.
        for (int day = 0; day < 7; day++) {

            // 18:00–18:45
            slots.add(weekLesson = new TimeSlot(day, Strings.slotNames[0],
                    18 * 3600, 18 * 3600 + 45 * 60, -1, 30));

            // 09:00–10:00
            slots.add(secondarySlot = new TimeSlot(day, Strings.slotNames[1],
                    9 * 3600, 10 * 3600, 57, -1));

            // 14:00–15:00
            slots.add(tertiarySlot = new TimeSlot(day, Strings.slotNames[1],
                    14 * 3600, 15 * 3600, 57, -1));

            // 19:00–20:00
            slots.add(quaternarySlot = new TimeSlot(day, Strings.slotNames[1],
                    19 * 3600, 20 * 3600, 57, -1));

            // 06:50–07:00
            slots.add(new TimeSlot(day, Strings.slotNames[2],
                    6 * 3600 + 50 * 60, 7 * 3600, -1, 99));

            // 09:50–10:00
            slots.add(new TimeSlot(day, Strings.slotNames[2],
                    9 * 3600 + 50 * 60, 10 * 3600, -1, 99));

            // 12:50–13:00
            slots.add(new TimeSlot(day, Strings.slotNames[2],
                    12 * 3600 + 50 * 60, 13 * 3600, -1, 99));

            // 15:50–16:00
            slots.add(new TimeSlot(day, Strings.slotNames[2],
                    15 * 3600 + 50 * 60, 16 * 3600, -1, 99));

            // 18:50–19:00
            slots.add(new TimeSlot(day, Strings.slotNames[2],
                    18 * 3600 + 50 * 60, 19 * 3600, -1, 99));

            // Even days are 0, 2 and 4, and odd days are 1, 3 and 5; day 6 fails this check and is
            // handled below.
            if (day < 6) {
                if (day % 2 == 0) {
                    // Even days: 20:20–20:30
                    slots.add(new TimeSlot(day, Strings.slotNames[3],
                            20 * 3600 + 20 * 60, 20 * 3600 + 30 * 60, -1, 32));

                    // Even days: 21:30–21:40
                    slots.add(new TimeSlot(day, Strings.slotNames[7],
                            21 * 3600 + 30 * 60, 21 * 3600 + 40 * 60, -1, 105));

                    // Day 2 only: 17:00–17:30
                    if (day == 2) {
                        // Day 2 gets this extra evening slot, which is also built for day 6 below.
                        slots.add(new TimeSlot(day, Strings.slotNames[5],
                                17 * 3600, 17 * 3600 + 30 * 60, -1, -2));
                    }
                } else {
                    // Odd days: 20:00–20:10
                    slots.add(new TimeSlot(day, Strings.slotNames[4],
                            20 * 3600, 20 * 3600 + 10 * 60, -1, 32));

                    // Odd days: 21:00–21:10
                    slots.add(new TimeSlot(day, Strings.slotNames[8],
                            21 * 3600, 21 * 3600 + 10 * 60, -1, 93));
                }
            }

            // Day 6 is the only day whose extra slots are added outside the parity branch.
            if (day == 6) {
                // Day 6: 11:00–11:30 and 17:00–17:30
                slots.add(new TimeSlot(day, Strings.slotNames[6],
                        11 * 3600, 11 * 3600 + 30 * 60, 85, 57));
                slots.add(new TimeSlot(day, Strings.slotNames[5],
                        17 * 3600, 17 * 3600 + 30 * 60, -1, -2));
            }
        }

        // Slots were added day by day, so sorting here interleaves the days by start; each day's
        // filtered list is then in start order.
        Collections.sort(slots, TimeSlot.BY_START);
    }
}
