/*
 * Scrollable help panel placed at a given point on its host. The message code picks one tip text
 * plus one of three shared endings; the text is wrapped to 160 pixels and a scroll bar is sized to
 * the number of lines. update advances the scroll bar's animation, paint lays the lines out by its
 * item size, and event 2001 asks the host to close the panel.
 */
package game;

import com.game.text.Strings;

import java.util.Vector;

public final class TutorialPage extends ScrollPage {

    private ScrollBar animation;
    private String[] lines;

    public TutorialPage(int page, int event, int n, Screen host, int message) {
        this.host = host;
        // Placed on its host (as the other pages): its list is drawn from the host's corner.
        this.layout = host;
        setPosition(page,event);
        StringBuilder builder = new StringBuilder();
        // The endings rotate A, B, C from 289 onward; any code without a case leaves the builder
        // empty.
        switch (message) {
            case 220:
                builder.append(Strings.tip220Start);
                builder.append(Strings.tip220End);
                break;
            case 289:
                builder.append(Strings.tip289Start);
                builder.append(Strings.hintEndA);
                break;
            case 290:
                builder.append(Strings.tip290Start);
                builder.append(Strings.hintEndB);
                break;
            case 291:
                builder.append(Strings.tip291Start);
                builder.append(Strings.hintEndC);
                break;
            case 292:
                builder.append(Strings.tip292Start);
                builder.append(Strings.hintEndA);
                break;
            case 293:
                builder.append(Strings.tip293Start);
                builder.append(Strings.hintEndB);
                break;
            case 294:
                builder.append(Strings.tip294Start);
                builder.append(Strings.hintEndC);
                break;
            case 295:
                builder.append(Strings.tip295Start);
                builder.append(Strings.hintEndA);
                break;
            case 296:
                builder.append(Strings.tip296Start);
                builder.append(Strings.hintEndB);
                break;
            case 297:
                builder.append(Strings.tip297Start);
                builder.append(Strings.hintEndC);
                break;
            case 298:
                builder.append(Strings.tip298Start);
                builder.append(Strings.hintEndA);
                break;
            case 299:
                builder.append(Strings.tip299Start);
                builder.append(Strings.hintEndB);
                break;
            case 300:
                builder.append(Strings.tip300Start);
                builder.append(Strings.hintEndC);
                break;
        }
        // Wrapping comes before the scroll bar is built because the scroll bar needs the final
        // line count.
        lines = TextRenderer.wrapText(TextRenderer.font, builder.toString(),160);
        resize(180,80);
        animation = new ScrollBar((byte) 1, 0, 5, 180, 65, 13, lines.length);
    }

    public void paint(Graphics g) {
        paintFrame(g, 0, 0, this.width, this.height, -11, 55, 56);
        this.paintChild(g, this.animation);
        for (int i = 0; i < this.lines.length; ++i) {
            // first line is the heading
            if (i == 0) {
                // Line i sits at i times itemSize plus 5, so with an item size of 13 the third
                // line is at 31.
                TextRenderer.drawText(TextRenderer.fontHeading, g, this.lines[i], 8, i * this.animation.itemSize + 5, 0, -1, -16777216);
            } else {
                TextRenderer.drawText(TextRenderer.font, g, this.lines[i], 8, i * this.animation.itemSize + 5, 0, -1, -16777216);
            }
        }
        this.paintOverlay(g);
    }

    public void update() {
        // Called each tick so scrolling keeps moving between paints.
        this.animation.animate();
    }

    public Vector getEvents() {
        Vector events = new Vector();
        events.add(this.animation.newEvent(2000, this));
        // Event 1011 covers the whole panel and is linked to the scroll bar.
        events.addElement(new Event2(1011, 0, 0, this.width, this.height, this.animation, this));
        return events;
    }

    public void onAction(Event2 event, int event2, int n2) {
        switch (event.id) {
            case 2000: {
                // Scroll-bar events need no action here.
                break;
            }
            case 2001: {
                this.host.close(this);
                break;
            }
        }
    }
}
