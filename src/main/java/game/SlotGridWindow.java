/*
 * A click on an in-range cell starts a 4-tick countdown and later clicks are ignored. When the
 * countdown reaches zero, tick passes the picked template's typeId with zoneId to the host's
 * onValueChanged and then closes this window. The whole grid is registered as one event with id
 * -1002.
 */
package game;

import java.util.Vector;

/**
 * Picker grid of the first slotCount item templates, in 20-pixel cells. A click reports the
 * chosen entry after a short delay.
 */
public final class SlotGridWindow extends ScrollPage {

    private int zoneId;
    private int cellSize = 20;
    private Cursor grid;
    private int cooldown;
    private int pickedIndex;
    
    /**
     * Laid out 5 per row, so ceilDiv(35, 5) gives 7 rows.
     */
    private int slotCount = 35;
    
    public SlotGridWindow(int x, int y, int zoneIndex, Screen parent) {
        this.zoneId = zoneIndex;
        this.host = parent;
        setPosition(x, y);
        setPreferredSize(100, 80);
        grid = new Cursor((byte) 1, 0, 0, width, height, cellSize, Util.ceilDiv(slotCount, 5), 5);
    }

    @Override
    public final void paint(Graphics g) {
        drawBox(g, -6, -6, width + 12, height + 12, -11, 84, 5, 1, 1);
        drawScrollBar(g, grid);
        
        int i = 0;
        int j = 0;
        // Icons advance 20 px to the right and wrap once x exceeds width minus 20. With a width of
        // 100, x takes 0, 20, 40, 60 and 80, giving 5 per row. Only rows near the view are drawn,
        // and the hovered icon is shifted by 1 px.
        for (int model = 0; model < slotCount; model++) {
            if (grid.isNearView(j)) {
                if (model == grid.hoveredIndex) {
                    Drawing.drawIcon(g, Game.getInstance().itemDefs[model].iconId, 0, i + 2 + 1, j + 2 + 1, 0);
                } else {
                    Drawing.drawIcon(g, Game.getInstance().itemDefs[model].iconId, 0, i + 2, j + 2, 0);
                }
            }
            i += 20;
            if (i > width - 20) {
                i = 0;
                j += 20;
            }
        }
        drawChildren(g);
    }

    @Override
    public final void tick() {
        grid.tick();

        // The report and close happen exactly once, on the tick where the countdown hits 0.
        if (cooldown > 0) {
            cooldown--;
            if (cooldown == 0) {
                host.onValueChanged(zoneId, Game.getInstance().itemDefs[pickedIndex].typeId, this);
                host.close(this);
            }
        }
    }

    @Override
    public final Vector getEvents() {
        Vector v = new Vector();
        v.addElement(new Event2(-1002, grid.x, grid.y, grid.x + grid.width, grid.y + grid.height, grid, this));
        return v;
    }

    @Override
    public final void onAction(Event2 event, int i, int j) {
        // Ignoring clicks during the countdown keeps pickedIndex fixed until it is reported.
        if (cooldown > 0) {
            return;
        }

        if (grid.hoveredIndex >= 0 && grid.hoveredIndex < slotCount) {
            // Only an index inside the slot range starts the countdown, which keeps
            // the template index in bounds in tick.
            pickedIndex = grid.hoveredIndex;
            cooldown = 4;
        }
    }
}
