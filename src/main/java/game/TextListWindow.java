/*
 * Notice window that reads one int from the packet when it is built and wraps noticeText to 35 px
 * less than the window width. It shows the lines in a scroll list with the int substituted into
 * the first line. The event id 1000 given with its title sends an empty packet -83.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

public final class TextListWindow extends BaseScreen {
    private int value = 0;
    private String[] lines;
    private ScrollBar listBox;

    public TextListWindow(Base manager, Packet packet) {
        try {
            layer = 2;
            this.game = manager;
            setSize(280, 160);
            addTitle(Strings.noticeTitle, 1000);

            value = packet.buffer.stream.readInt();

            int maxWidth = width - 35;
            lines = TextRenderer.wrapText(TextRenderer.font, Strings.noticeText, maxWidth);
            // One 14-px row per wrapped line, matching the 14-px spacing used in paint.
            listBox = new ScrollBar((byte) 1, 15, 14, maxWidth, 112, 14, lines.length);
        } catch (Exception ex) {
        }
    }

    @Override
    public final void onValueChanged(int code, Object data, Listener callback) {}

    @Override
    public final void onKey(int interval) {}

    @Override
    public final void paint(Graphics g) {
        drawBorder(g, 0, 0, width, height, 80, 55, 56);
        drawScrollBar(g, listBox);
        
        for (int level = 0; level < lines.length; level++) {
            if (listBox.isVisibleIndex(level)) {
                if (level == 0) {
                    String line = Util.format(lines[level], Util.toText(value));
                    TextRenderer.drawPlainText(TextRenderer.font, g, line, 0, 5 + level * 14, 0, -1);
                } else {
                    TextRenderer.drawPlainText(TextRenderer.font, g, lines[level], 0, 5 + level * 14, 0, -1);
                }
            }
        }
        drawChildren(g);
    }

    @Override
    public final void tick() {
        listBox.tick();
    }

    @Override
    public final void onAction(Event2 widget, int direction, int buttonId) {
        super.onAction(widget, direction, buttonId);
        switch (widget.id) {            
            case 1000: 
                try {
                    // Packet -83 has no payload, and a send failure is only logged.
                    Packet.create((byte) -83).send();
                } catch (Exception ex) {
                    Util.logError(ex);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final Vector getEvents() {
        Vector elements = new Vector();
        // Only the list's scroll event (id 1010) is registered; the parent's events are not
        // included.
        elements.addElement(listBox.newEvent(1010, this));
        return elements;
    }
}
