/*
 * Base of timed one-line overlays. show stores the text and restarts a 90-frame countdown, update
 * ticks it down once per call and drops the text at zero, and render draws a dark box with the
 * centred text at the y from lineY, fading over the last frames. Subclasses decide only the line's
 * height on screen.
 */
package game;

/**
 * A line of text shown over every screen for a few seconds: the base of the toast, the status
 * banner and the notification. Each new message replaces the one shown.
 */
public abstract class TextOverlay {

    /** Frames a message stays, at 30 frames a second. */
    public static final int DURATION = 90;
    public String text;
    public GameFont style = TextRenderer.font;
    public int color = -1;
    public int timer;

    public void show(String text, GameFont style, int color) {
        this.text = text;
        // A null style falls back to the regular font, so render always has a font to measure
        // with.
        this.style = style == null ? TextRenderer.font : style;
        this.color = color;
        this.timer = DURATION;
    }

    public boolean isShowing() {
        return text != null && timer > 0;
    }

    public void update() {
        // The text is cleared on the tick that brings the timer to 0. With no timer running,
        // update does nothing.
        if (timer > 0 && --timer == 0) {
            text = null;
        }
    }

    /** The y of the line's middle. */
    protected abstract int lineY();

    public void render(Graphics g) {
        if (!isShowing()) {
            return;
        }
        // The box is 24 pixels wider than the text and at most the screen width minus 20.
        int w = Math.min(Game.getInstance().width - 20, style.width(text) + 24);
        int h = style.height() + 10;
        int cx = Game.getInstance().width / 2, cy = lineY();
        // The origin and alpha are changed only between save and restore, so they do not carry
        // over into the rest of the frame.
        g.save();
        g.setOrigin(0, 0);
        // Alpha stays at 100 until the last ten frames and then falls by 10 per frame. A timer of
        // 5 gives 50.
        g.setAlpha(Math.min(100, timer * 10));
        g.setFill(0xC0000000);
        g.fillRect(cx - w / 2, cy - h / 2, w, h);
        TextRenderer.drawText(style, g, text, cx, cy, 2, color, -16777216);
        g.restore();
    }
}
