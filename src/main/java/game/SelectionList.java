/*
 * Shows a centered 200x200 window that lists the model's labels in a scrolling list, and reports
 * the chosen row back to the game after a short delay. A press on a hovered row stores that row's
 * index and starts a countdown of four ticks. update counts it down and, at zero, writes the index
 * into model.selected and sends two notifications through game.safeCall. Event -1000 sends the
 * same two notifications at once without changing the selection.
 */
package game;

import java.util.Vector;

public final class SelectionList extends BaseScreen
{
    private ScrollBar itemList;
    private byte mode;
    private ListModel model;
    /**
     * Ticks left before a stored selection is applied; while this is positive, onAction ignores
     * every event.
     */
    private int countdown;
    private Event2 pendingEvent;
    private int pendingIndex;
    private boolean notifyOnClose;

    public SelectionList(ListModel model, Base game)
    {
        super();
        this.game = game;
        this.model = model;
        this.mode = 0;
        this.notifyOnClose = true;
        // itemList takes its size from the window after resizeAndCenter, so that call has to come
        // first; the list gets one row per label.
        super.resizeAndCenter(200, 200);
        this.itemList = new ScrollBar((byte)1, 3, 29, this.width - 6, this.height - 62, 35, model.labels.length);
    }

    @Override
    public final void paint(Graphics g)
    {
        drawPanel(g, this.x, this.y, this.width, this.height, com.game.text.Strings.listTitle, this.mode, this.closing);
        draw(g, this.itemList);
        for (int index = 0; index < this.model.labels.length; index++)
        {
            // The hovered row gets a highlight, and the pressed row's label is moved one pixel
            // right and one pixel down. Example with a row height of 35: row 2's label sits at y
            // 87, and its two separator lines are at y 105 and 106.
            if (index == this.itemList.hoveredIndex)
            {
                g.setColor(7173754);
                g.fillRect(0, 2 + index * this.itemList.rowHeight, this.itemList.width, this.itemList.rowHeight - 2);
            }
            byte b = this.mode;
            byte b1 = this.mode;
            if (index == this.itemList.pressedIndex)
            {
                TextRenderer.drawText(TextRenderer.standard, g, this.model.labels[index], 21, 1 + index * this.itemList.rowHeight + this.itemList.rowHeight / 2, 0, -1);
            }
            else
            {
                TextRenderer.drawText(TextRenderer.standard, g, this.model.labels[index], 20, index * this.itemList.rowHeight + this.itemList.rowHeight / 2, 0, -1);
            }
            g.setColor(1585983);
            g.fillRect(15, index * this.itemList.rowHeight + this.itemList.rowHeight, this.itemList.width - 30, 1);
            g.setColor(7173754);
            g.fillRect(15, index * this.itemList.rowHeight + this.itemList.rowHeight + 1, this.itemList.width - 30, 1);
        }
        paintOverlay(g);
        drawCloseButton(g);
    }

    @Override
    public final void update()
    {
        this.itemList.update();
        if (this.countdown > 0)
        {
            this.countdown--;
            if (this.countdown == 0)
            {
                // At zero, the stored index becomes the selection; the -7 call is sent before the
                // call with the model's result tag.
                this.model.selected = this.pendingIndex;
                if (this.notifyOnClose)
                {
                    this.game.safeCall(-7, this, this);
                    this.game.safeCall(this.model.resultTag, this.model, this);
                }
                this.pendingEvent = null;
            }
        }
    }

    @Override
    public final void onAction(Event2 event, int x, int y)
    {
        if (this.countdown <= 0)
        {
            try
            {
                switch (event.id)
                {
                    case -1001:
                        // Delays the selection by a few ticks before notifying.
                        if (event.source.hoveredIndex >= 0)
                        {
                            this.countdown = 4;
                            this.pendingEvent = event;
                            this.pendingIndex = event.source.hoveredIndex;
                        }
                        break;
                    case -1000:
                        // Sends the same two notifications as the countdown, but at once and
                        // without setting model.selected.
                        this.game.safeCall(-7, this, this);
                        this.game.safeCall(this.model.resultTag, this.model, this);
                        break;
                    default:
                        super.onAction(event, x, y);
                        break;
                }
            }
            catch (Exception ex) {

            }
        }
    }

    @Override
    public final Vector getEvents()
    {
        Vector vector;
        (vector = super.getEvents()).addElement(new Event2(-1001, this.itemList.x, this.itemList.y, this.itemList.x + this.itemList.width, this.itemList.y + this.itemList.height, this.itemList, this));
        return vector;
    }

    @Override
    public final void onValueChanged(int tag, Object sender, Listener data) {
    }

    @Override
    public final void onKey(int id) {
    }
}
