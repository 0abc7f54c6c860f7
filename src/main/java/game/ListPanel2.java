/*
 * A horizontal tab strip with one tab per model label, each tab owning a bucket of components.
 * selectCategory stores the chosen index in the model and swaps the parent's screenItems to that
 * tab's bucket. The ScrollBar grid places tabs by itemSize, and the MoveSequence scroller shifts
 * each label's y. paint draws the frame, then the grid, clipped when the tabs overflow width - 4
 * or the scroller is done, then the labels with the selected and hovered ones styled apart. The
 * members after selectCategory forward to earlier ones.
 */
package game;

import java.util.Vector;

public final class ListPanel2 extends Element {
    public ScrollBar grid;
    public MoveSequence scroller;
    public ListModel model;

    private Screen parent;

    private short itemHeight;

    /**
     * One vector of components per tab, in the same order as model.labels.
     */
    private Vector[] buckets;

    public ListPanel2(ListModel m, int p, int p2, int w, int h, Screen widget) {
        itemHeight = 21;
        // The constructor's h reaches setup as hh, the width of each tab in the grid; setup fixes
        // the panel height at 23.
        setup(m, p, p2, w, 23, h, widget, false);
    }


    public ListPanel2(ListModel m, int p, int p2, int w, int h, Panel panel) {
        itemHeight = 21;
        setup(m, p, p2, w, 23, h, panel, false);
    }


    private void setup(ListModel model, int i, int p2, int w, int h, int hh, Screen panel, boolean p) {
        setPosition(i, p2);
        setSize(w, 23);
        parent = panel;
        this.model = model;
        int scrollW;
        // Worked example: with w 200, hh 50 and 5 labels, 250 exceeds 196, so scrollW is 196 / 50
        // * 50 = 150 and three tabs are visible; otherwise the grid is exactly labels times hh
        // wide.
        if (model.labels.length * hh > w - 4) {
            scrollW = (w - 4) / hh * hh;
        } else {
            scrollW = model.labels.length * hh;
        }

        grid = new ScrollBar((byte) 0, 2, 2, scrollW, 20, hh, model.labels.length);
        scroller = new MoveSequence(0, 2, (byte) 7, model.labels.length);
        // Bucket index matches model.labels, so addItem's index must be below items.length.
        buckets = new Vector[model.labels.length];
        for (int i6 = 0; i6 < buckets.length; i6++) {
            buckets[i6] = new Vector();
        }

    }


    public final void clearItems() {
        for (int i = 0; i < buckets.length; i++) {
            for (int i2 = 0; i2 < buckets[i].size(); i2++) {
                // Takes components off the parent screen only; the buckets keep them for later
                // selectCategory calls.
                parent.screenItems.removeElement(buckets[i].elementAt(i2));
            }
        }
    }

    public final void resetScroll() {
        grid.animate();
        scroller.reset();
    }

    public final Event2 hitRegion() {
        return grid.hitIndex(model.eventId, x, y, parent);
    }

    public final int getBottom() {
        return y + height;
    }

    /** The filtered list's name for paint. */
    public final void drawContent(Graphics d) {
        paint(d);
    }

    public final void paint(Graphics d) {
        int savedX = d.originX;
        int savedY = d.originY;
        // Moves the origin to this panel inside its parent; the saved origin is restored at the
        // end.
        setOrigin(d, parent.x + x, parent.y + y);

        // When every tab fits, icon 24 is drawn at the selected tab's x and icon 60 across the
        // inner width.
        if (model.labels.length * grid.itemSize <= width - 4) {
            Icon.drawIcon(d, 24, 2 + model.selected * grid.itemSize, 2, grid.itemSize);
            Icon.drawIcon(d, 60, 2, 2, width - 4);
        }

        Util.drawFrame(d, width, height);

        // Uses the clipped draw when the tabs overflow or the scroller is done, and the plain
        // drawAt otherwise.
        if (scroller.done || model.labels.length * grid.itemSize > width - 4) {
            grid.drawClipped(d, parent.x + x, parent.y + y, grid.width, grid.height);

            if (model.labels.length * grid.itemSize > width - 4) {
                Icon.drawIcon(d, 24, model.selected * grid.itemSize, 0, grid.itemSize);
                Icon.drawIcon(d, 60, 0, 0, model.labels.length * grid.itemSize);
            }
        } else {
            ScrollBar visibleGrid = grid;
            int originX = parent.x + x;
            int originY = parent.y + y;
            short gridWidth = visibleGrid.width;
            short gridHeight = visibleGrid.height;
            visibleGrid.drawAt(d, originX, originY);
        }


        for (int count = 0; count < grid.itemCount; ++count) {

            if (grid.isVisibleIndex(count)) {
                String itemName = model.labels[count];


                // Counts are appended only for DialogPanel parents and only when positive, for
                // example "Shop (3)".
                if (parent instanceof DialogPanel && model.counts != null && model.counts[count] > 0) {
                    itemName = itemName + " (" + model.counts[count] + ")";
                }

                if (count == model.selected) {
                    // The label centre x is 1 + count * itemSize + itemSize / 2 - 1; with itemSize
                    // 23 and count 2 that gives 57. The selected label uses colour -2560, while
                    // the hovered label sits 1 px right and down.
                    TextRenderer.drawShadowText(TextRenderer.titleFont, d, itemName, 1 + count * grid.itemSize + grid.itemSize / 2 - 1, 11 + scroller.getItemY(count) - 2, 2, -2560, 0xff555555);
                } else if (count == grid.hoveredIndex) {
                    TextRenderer.drawShadowText(TextRenderer.titleFont, d, itemName, 1 + count * grid.itemSize + grid.itemSize / 2, 12 + scroller.getItemY(count) - 2, 2, -1, 0xff555555);
                } else {
                    TextRenderer.drawShadowText(TextRenderer.titleFont, d, itemName, 1 + count * grid.itemSize + grid.itemSize / 2 - 1, 11 + scroller.getItemY(count) - 2, 2, -1, 0xff555555);
                }
            }
        }

        // After a clipped draw, the origin is zeroed and the clip is widened to the full screen
        // before the saved origin returns.
        if (scroller.done || model.labels.length * grid.itemSize > width - 4) {
            setOrigin(d, 0, 0);
            d.clip(0, 0, Context.get().screenWidth, Context.get().screenHeight);
        }
        setOrigin(d, savedX, savedY);
    }

    public final void addItem(Component item, int i) {
        // The controls stand in the window: their places are relative to it.
        item.layout = parent;
        // The item only joins the bucket; it appears on screen at the next selectCategory for that
        // tab.
        buckets[i].addElement(item);
    }

    public final void addItems(Vector items) {
        for (int i = 0; i < items.size(); i++) {
            // Every item goes into bucket 0, whatever tab is selected.
            this.buckets[0].addElement((Component) items.elementAt(i));
        }
    }

    /**
     * Appends the components of all buckets in tab order.
     */
    public final void collectItems(Vector target) {
        for (int cat = 0; cat < buckets.length; ++cat) {
            for (int itemIdx = 0; itemIdx < buckets[cat].size(); ++itemIdx) {
                target.addElement(buckets[cat].elementAt(itemIdx));
            }
        }
    }

    public final void setPaused(boolean paused) {
        for (int catIdx = 0; catIdx < buckets.length; ++catIdx) {
            for (int itemIdx = 0; itemIdx < buckets[catIdx].size(); ++itemIdx) {
                Component itemElem = (Component) buckets[catIdx].elementAt(itemIdx);
                // Only Button and Banner2 items are paused; any other component is left as it is.
                if (itemElem instanceof Button) {
                    ((Button) itemElem).setButtonPaused(paused);
                } else if (itemElem instanceof Banner2) {
                    itemElem.setPaused(paused);
                }
            }
        }
    }

    public final void selectCategory(int selIndex) {
        // selIndex is not checked, so it must be a valid bucket index.
        model.selected = selIndex;
        for (int i = 0; i < buckets.length; i++) {
            for (int i2 = 0; i2 < buckets[i].size(); i2++) {
                // Removes the components of every bucket first, so only the chosen tab's
                // components remain afterward; removeElement drops only the first copy of each.
                parent.screenItems.removeElement(buckets[i].elementAt(i2));
            }
        }
        for (int i = 0; i < buckets[model.selected].size(); i++) {
            parent.screenItems.addElement(buckets[model.selected].elementAt(i));
        }
    }

    // ---- the names the market and duel lists use for the members above

    /** Shows the tab (QueueScreen's pager, ChallengeListScreen's header). */
    public final void setPage(int selIndex) {
        selectCategory(selIndex);
    }

    public final void select(int selIndex) {
        selectCategory(selIndex);
    }

    /** The per-frame step. */
    public final void update() {
        resetScroll();
    }

    public final Event2 getClickable() {
        return hitRegion();
    }

    public final void draw(Graphics d) {
        paint(d);
    }
}
