/*
 * A modal message box built in one pass. The constructor wraps the message, sizes and centres the
 * window from the line count and adds a single centred button. Painting dims the whole game area,
 * then draws the titled frame, an optional image and the centred lines. A button press closes the
 * box first and then, unless the id is 10003, forwards the id to the listener as a new Event2
 * targeted at this dialog.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

/**
 * The stock message box of Base: a titled window with a wrapped message, an optional image and
 * buttons along the bottom. A button closes it and passes the button's id on to the listener
 * (10003 is "no", which only closes).
 */
public class Dialog extends BaseScreen {

    public String message;
    public String title = Strings.defaultTitle;
    public Frame frame;
    public Listener listener;
    public int value;
    /** 0 message, 3 notice. */
    public int style;
    private String[] lines;

    public Dialog(String message, Base game, int style) {
        this.game = game;
        // A null message becomes the empty string, so the wrap here and the rewrap in setSize
        // never receive null.
        this.message = message == null ? "" : message;
        this.style = style;
        // Above windows (layer 3): a dialog covers the window that asked and goes when answered.
        this.layer = 5;
        this.lines = TextRenderer.wrap(TextRenderer.font, this.message, 220);
        // The height grows 16 per wrapped line over a base of 70, with a floor of 110: three lines
        // give 118, one line gives 86, which is raised to 110.
        resizeAndCenter(240, Math.max(110, 70 + lines.length * 16));
        addCenterButton(Strings.okLabel, 10010);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // Until the constructor has wrapped the message, lines is null and a resize skips the
        // rewrap. After that, every resize rewraps to width minus 20, so a 240 wide window wraps
        // at 220, the constructor's width.
        if (lines != null) {
            lines = TextRenderer.wrap(TextRenderer.font, message, width - 20);
        }
    }

    @Override
    public void paint(Graphics g) {
        // The dim layer is black at alpha 60. It is filled from (-x, -y), the screen corner
        // relative to the dialog's origin, over the full game size, and alpha goes back to 100 for
        // the window itself.
        g.setAlpha(60);
        g.setColor(0);
        g.fillRect(-x, -y, Game.getInstance().width, Game.getInstance().height);
        g.setAlpha(100);
        // drawFrame leaves the origin at the window's top left, so every coordinate below is
        // relative to the window.
        drawFrame(g, x, y, width, height, title, (byte) 2, false);
        int top = 36;
        // Text starts under the title strip, and an image pushes it down by its own height plus 4.
        if (frame != null) {
            g.drawImage(frame, width / 2, top, 17);
            top += frame.height + 4;
        }
        for (int i = 0; i < lines.length; ++i) {
            // Lines are 16 px apart, the same step the constructor used to size the window.
            TextRenderer.drawText(TextRenderer.font, g, lines[i], width / 2, top + 8 + i * 16, 2, -1);
        }
    }

    @Override
    public void update() {
    }

    @Override
    public Vector getEvents() {
        return new Vector();
    }

    /** A button of the dialog was pressed. */
    @Override
    public void onAction(Event2 event, int x, int y) {
        // close runs before the listener hears the answer, so the dialog is already gone when the
        // answer is handled.
        close();
        if (event.id != 10003 && listener != null) {
            // The screen that asked hears the answer as a click of the button's id.
            listener.dispatch(new Event2(event.id, 0, 0, 0, 0, null, this), 0, 0);
        }
    }

    // ---- world screen

    /** The dialog shows no message lines (the world's "clear the log" answer does this). */
    public void clearLines() {
        // An empty array, not null, so paint simply draws nothing. A later setSize rewraps the
        // message and brings the lines back.
        lines = new String[0];
    }
}
