/*
 * Reads a tier table from a packet into a new LevelTier array and draws it as a grid of framed
 * cells, each showing its number and score. update fills the whole table before it replaces tiers,
 * then refresh derives a grid shape wherever the packet gave 0 rows or columns. paint sizes the
 * cells from the window and the grid shape and draws at most rowCount times colCount cells.
 */
package game;

import com.game.text.Strings;

/**
 * The roster table the server opens (UI 54): a grid of rowCount by colCount tiers, each with its
 * score. The world keeps one open and refreshes it with a new table (update, or
 * GameWorld.handleTableUpdate while it is on top).
 */
public class RosterScreen extends Panel {

    public int rowCount;
    public int colCount;
    public LevelTier[] tiers = new LevelTier[0];

    public RosterScreen(Base game, Packet packet) {
        super(game, 2, Strings.rosterTitle);
        setSize(280, 210);
        update(packet);
    }

    /**
     * Reads a table: unsigned bytes count, rows and columns, then a count of (tier index, score)
     * pairs. Tiers not named keep a score of 0.
     */
    public void update(Packet packet) {
        LevelTier[] table = new LevelTier[packet.reader.readUByte()];
        rowCount = packet.reader.readUByte();
        colCount = packet.reader.readUByte();
        for (int i = 0; i < table.length; ++i) {
            // Every slot gets a tier before the pairs are read, so a tier the packet does not name
            // is still there to draw.
            table[i] = new LevelTier();
        }
        for (int n = packet.reader.readUByte(), i = 0; i < n; ++i) {
            int index = packet.reader.readUByte();
            int score = packet.reader.readUByte();
            // An index past the table is skipped, but its score byte has already been read, so the
            // following pairs stay aligned.
            if (index < table.length) {
                table[index].score = score;
            }
        }
        // tiers is replaced only once the new table is complete.
        tiers = table;
        refresh();
    }

    /** Fits the grid to the table the screen holds now. */
    public void refresh() {
        if (colCount <= 0) {
            // The tier count capped at 6, and never below 1: 14 tiers give 6 columns, and 0 tiers
            // give 1.
            colCount = Math.max(1, Math.min(tiers.length, 6));
        }
        if (rowCount <= 0) {
            // A zero row count is derived from the tier and column counts through Util.ceilDiv.
            rowCount = Util.ceilDiv(tiers.length, colCount);
        }
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (tiers.length == 0) {
            TextRenderer.drawText(TextRenderer.font, g, Strings.emptyListText, width / 2, height / 2, 2, -1, -16777216);
            return;
        }
        int top = getHeaderHeight() + 4;
        // The cells share the width less 8 px on each side; a 280-wide window with 6 columns gives
        // (280 - 16) / 6 = 44 px each.
        int cellW = (width - 16) / Math.max(1, colCount);
        // The cell height is capped at the cell width, so cells are never taller than they are
        // wide.
        int cellH = Math.min(cellW, (height - top - 8) / Math.max(1, rowCount));
        // Tiers beyond the grid are not drawn: 20 tiers in a 3 by 6 grid show 18.
        for (int i = 0; i < tiers.length && i < rowCount * colCount; ++i) {
            // Cells fill row by row: index 7 in 6 columns lands in row 1, column 1.
            int cx = 8 + i % colCount * cellW, cy = top + i / colCount * cellH;
            // The tier (0 low, 1 mid, 2 high) picks the cell's colour.
            int fill = tiers[i].getTier() == 2 ? 0xFF6A5A20 : tiers[i].getTier() == 1 ? 0xFF34465C : 0xFF2A3440;
            // Each frame is 2 px smaller than its cell, leaving a gap between neighbouring cells.
            drawFrame(g, cx, cy, cellW - 2, cellH - 2, fill, 0xFF101820, 0xFF4A5868);
            TextRenderer.drawText(TextRenderer.fontSmall, g, String.valueOf(i + 1), cx + 3, cy + 7, 0, -3089954);
            TextRenderer.drawText(TextRenderer.font, g, String.valueOf(tiers[i].score), cx + (cellW - 2) / 2, cy + (cellH - 2) / 2 + 3, 2, -1, -16777216);
        }
    }
}
