/*
 * Shows a monster's name, level, rank and every nonzero stat as wrapped text rows with a scroll
 * bar. The constructor builds the rows first and then sends a packet with the monster id.
 * statValues is still all zero at that point, so only the three header rows appear; a later
 * buildInfoLines call, made after statValues is filled, adds the stat rows. update closes the
 * panel once 5000 units of Util.now() pass after construction or after the last action.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

public final class ItemDetailPanel extends ScrollPage {
    /**
     * Twenty-six stat slots read by index in buildInfoLines; a zero value hides its row.
     */
    public int[] statValues;
    private ScrollBar scrollBar;
    /**
     * Set at construction and on each action; update measures the inactivity timeout from it.
     */
    private long lastActivity;
    /**
     * Wrapped display rows: kind 0 is drawn with the title font, kind 1 with the body font.
     */
    private ListEntry[] lines;
    /** The world the panel is shown over. */
    private GameWorld client;

    public ItemDetailPanel(int x, int y, GameWorld c, Monster monster) {
        statValues = new int[26];
        client = c;

        setPosition(122, 45);

        lastActivity = Util.now();
        buildInfoLines(monster);
        // If the send fails, the error is logged and the panel still stays open.
        try {
            Packet packet = new Packet((byte) 13);
            packet.writeInt(monster.id);
            packet.send();
        } catch (Exception e) {
            Util.logError(e);
        }

    }

    public final void buildInfoLines(Monster monster) {

        Vector lines = new Vector();
        // Element 0 becomes the title row in the wrapping loop below, and every later element
        // becomes a body row.
        lines.addElement("c#yellow" + monster.getEntry().name);

        lines.addElement("c#white" + Strings.labelLevel + " : " + monster.power);

        // tierNames is indexed with getTier() - 1, so the tier must be at least 1; for example,
        // tier 3 reads tierNames[2].
        lines.addElement("c#white" + Strings.labelRank + " : " + Util.formatTier(monster.getTier()) + Strings.tierNames[(monster.getTier() - 1)]);


        // Entries of type 9 or 10 show only the three header rows.
        if (monster.getEntry().type != 10 && monster.getEntry().type != 9) {

            if (statValues[0] != 0) {
                // Slot 0 is shown as a range from 90% up to the full value with integer division;
                // for example, 250 gives "225 - 250".
                lines.addElement("c#white" + Strings.statNames[0] + ": " + statValues[0] * 90 / 100 + " - " + statValues[0]);
            }
            if (statValues[1] != 0) {
                // From here the label index is one above the value index: statValues[1] uses
                // statNames[2], and so on up to statValues[14] with statNames[15].
                lines.addElement("c#white" + Strings.statNames[2] + ": " + statValues[1]);
            }
            if (statValues[2] != 0) {
                lines.addElement("c#white" + Strings.statNames[3] + ": " + statValues[2]);
            }
            if (statValues[3] != 0) {
                lines.addElement("c#white" + Strings.statNames[4] + ": " + statValues[3]);
            }
            if (statValues[4] != 0) {
                // This row and the rows for slots 22 and 23 end with a percent sign.
                lines.addElement("c#white" + Strings.statNames[5] + ": " + statValues[4] + "%");
            }
            if (statValues[5] != 0) {
                lines.addElement("c#white" + Strings.statNames[6] + ": " + statValues[5]);
            }
            if (statValues[6] != 0) {
                lines.addElement("c#white" + Strings.statNames[7] + ": " + statValues[6]);
            }
            if (statValues[7] != 0) {
                lines.addElement("c#white" + Strings.statNames[8] + ": " + statValues[7]);
            }
            if (statValues[8] != 0) {
                lines.addElement("c#white" + Strings.statNames[9] + ": " + statValues[8]);
            }
            if (statValues[9] != 0) {
                lines.addElement("c#white" + Strings.statNames[10] + ": " + statValues[9]);
            }
            if (statValues[10] != 0) {
                lines.addElement("c#white" + Strings.statNames[11] + ": " + statValues[10]);
            }
            if (statValues[11] != 0) {
                lines.addElement("c#white" + Strings.statNames[12] + ": " + statValues[11]);
            }
            if (statValues[12] != 0) {
                lines.addElement("c#white" + Strings.statNames[13] + ": " + statValues[12]);
            }
            if (statValues[13] != 0) {
                lines.addElement("c#white" + Strings.statNames[14] + ": " + statValues[13]);
            }
            if (statValues[14] != 0) {
                lines.addElement("c#white" + Strings.statNames[15] + ": " + statValues[14]);
            }
            if (statValues[15] != 0) {
                // Slots 15 to 20 take labels statNames2[0] to statNames2[5].
                lines.addElement("c#white" + Strings.statNames2[0] + ": " + statValues[15]);
            }
            if (statValues[16] != 0) {
                lines.addElement("c#white" + Strings.statNames2[1] + ": " + statValues[16]);
            }
            if (statValues[17] != 0) {
                lines.addElement("c#white" + Strings.statNames2[2] + ": " + statValues[17]);
            }
            if (statValues[18] != 0) {
                lines.addElement("c#white" + Strings.statNames2[3] + ": " + statValues[18]);
            }
            if (statValues[19] != 0) {
                lines.addElement("c#white" + Strings.statNames2[4] + ": " + statValues[19]);
            }
            if (statValues[20] != 0) {
                lines.addElement("c#white" + Strings.statNames2[5] + ": " + statValues[20]);
            }
            if (statValues[21] != 0) {
                // Slots 21 to 23 skip statNames2[6] and take labels 7 to 9.
                lines.addElement("c#white" + Strings.statNames2[7] + ": " + statValues[21]);
            }
            if (statValues[22] != 0) {
                lines.addElement("c#white" + Strings.statNames2[8] + ": " + statValues[22] + "%");
            }
            if (statValues[23] != 0) {
                lines.addElement("c#white" + Strings.statNames2[9] + ": " + statValues[23] + "%");
            }
            if (statValues[24] != 0) {

                // The label joins statNames2[10] with the tier name for getSlotA(), which must be
                // at least 1; slot 25 does the same with getSlotB().
                lines.addElement("c#white" + Strings.statNames2[10] + Strings.tierNames[(monster.getSlotA() - 1)] + ": " + statValues[24]);
            }
            if (statValues[25] != 0) {

                lines.addElement("c#white" + Strings.statNames2[11] + Strings.tierNames[(monster.getSlotB() - 1)] + ": " + statValues[25]);
            }
        }

        // The size must be set before wrapping, because wrap width is width - 10, which is 150
        // here.
        setSize(160, 75);


        Vector entries = new Vector();
        for (int i = 0; i < lines.size(); ++i) {
            String line = String.valueOf(lines.elementAt(i));
            if (i == 0) {
                // A single logical line can wrap into several rows, each stored as its own entry.
                Vector wrapped = TextRenderer.wrapLines(TextRenderer.titleFont, line, width - 10);
                for (int j = 0; j < wrapped.size(); ++j) {
                    entries.add(new ListEntry(0, (String) wrapped.elementAt(j)));
                }
            } else {
                Vector wrapped = TextRenderer.wrapLines(TextRenderer.bodyFont, line, width - 10);
                for (int j = 0; j < wrapped.size(); ++j) {
                    entries.add(new ListEntry(1, (String) wrapped.elementAt(j)));
                }
            }
        }
        this.lines = new ListEntry[entries.size()];
        for (int i = 0; i < entries.size(); ++i) {
            this.lines[i] = (ListEntry) entries.elementAt(i);
        }
        // Built after the rows so that its item count matches lines.length; paint uses its
        // itemSize as the row pitch.
        scrollBar = new ScrollBar((byte) 1, 0, 5, width, height - 10, 13, this.lines.length);
    }

    @Override
    public final void paint(Graphics d) {
        drawBackground(d, width, height);
        Drawing.drawIcon(d, 366, 0, 19, 0, 36);

        drawScrollbar(d, scrollBar);
        for (int i = 0; i < lines.length; ++i) {
            if (lines[i].kind == 0) {
                // Row i is drawn at x 6 and y 5 + i * scrollBar.itemSize.
                TextRenderer.drawText(TextRenderer.titleFont, d, lines[i].text, 6, 5 + i * scrollBar.itemSize, 0, ~0, 0xff000000);
            } else {
                TextRenderer.drawText(TextRenderer.bodyFont, d, lines[i].text, 6, 5 + i * scrollBar.itemSize, 0, ~0, 0xff000000);
            }
        }

        paintChildren(d);
    }

    @Override
    public final void update() {
        scrollBar.animate();
        // Close by itself after five seconds without interaction
        if (Util.now() - lastActivity >= 5000) {
            client.removeScreen(this);
        }
    }

    @Override
    public final Vector getEvents() {
        Vector components = new Vector();
        // Two regions over the scroll bar: id 1001 covers it exactly, and id 1002 reaches 5 px
        // above and below it.
        components.addElement(new Event2(1001, scrollBar.x, scrollBar.y, scrollBar.x + scrollBar.width, scrollBar.y + scrollBar.height, scrollBar, this));
        components.addElement(new Event2(1002, scrollBar.x, scrollBar.y - 5, scrollBar.x + scrollBar.width, scrollBar.y + scrollBar.height + 5, scrollBar, this));
        return components;
    }

    @Override
    public final void onAction(Event2 event, int x, int y) {
        // Any action restarts the inactivity timer, so the panel stays open while it is used.
        lastActivity = Util.now();
    }
}
