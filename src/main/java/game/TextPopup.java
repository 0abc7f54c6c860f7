/*
 * A one-off message page. The constructor wraps the message once to the given width and sizes the
 * page to fit the wrapped lines and an optional title. paint draws the frame, title and lines, and
 * one region covering the whole page hides it on any tap.
 */
package game;

import java.util.Vector;

/**
 * A popup page with a message, wrapped to its width, under an optional title, at a place of its
 * window; a tap on it closes it.
 */
public final class TextPopup extends ScrollPage {

    private final String title;
    private final String[] lines;

    public TextPopup(String message, Screen host, int x, int y, int width) {
        this(null, message, host, x, y, width);
    }

    public TextPopup(String title, String message, Screen host, int x, int y, int width) {
        this.host = host;
        this.layout = host;
        this.title = title;
        // The wrap width leaves a 6-pixel margin on each side. A null message wraps as empty text.
        lines = TextRenderer.wrap(TextRenderer.font, message == null ? "" : message, width - 12);
        setPosition(x, y);
        // The height is 12 plus 20 for a title plus 16 per line. For example a title and 3 lines
        // give 80.
        setSize(width, 12 + (title == null ? 0 : 20) + lines.length * 16);
    }

    @Override
    public void paint(Graphics g) {
        drawFrame(g, 0, 0, width, height, -11, 55, 56);
        int top = 14;
        if (title != null) {
            TextRenderer.drawText(TextRenderer.boldFont, g, title, width / 2, top, 2, -2560, -16777216);
            top += 20;
        }
        for (int i = 0; i < lines.length; ++i) {
            TextRenderer.drawText(TextRenderer.font, g, lines[i], 6, top + i * 16, 0, -1, -16777216);
        }
    }

    @Override
    public Vector getEvents() {
        Vector v = new Vector();
        // One region covers the whole page, so a tap anywhere calls hide.
        v.addElement(new Event2(0, 0, 0, width, height, null, this));
        return v;
    }

    @Override
    public void onAction(Event2 event, int x, int y) {
        hide();
    }
}
