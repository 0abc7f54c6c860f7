/*
 * Shows a dialogue's lines one at a time in a box near the bottom of the screen. When the last
 * line is passed, it closes itself and pushes the next unread Task in the world's active list.
 * That shared list sets the order across dialogues: start shows this box only if no earlier unread
 * Task is ahead of it, and showNext hands over to the next unread one. done is set once and never
 * cleared, so a finished dialogue is not shown again.
 */
package game;

import java.util.Vector;

/**
 * An NPC's dialogue, queued on the world (GameWorld.queueTask, its active list): its lines
 * (TextLine: an NPC's name and what it says, or a narrator line in its colour) are shown one after
 * another in a box at the bottom of the screen, the next one on a tap or a key. After the last one
 * the dialogue is read (done), the box closes and the next dialogue queued on the world is shown.
 */
public final class Task extends BaseScreen {

    /** The id of the box's tap region. */
    private static final int NEXT = 1;

    /** Set once every line has been read. */
    public boolean done;

    private final GameWorld world;
    private final Vector lines;
    /** The line shown, and its text wrapped to the box. */
    private int index;
    private String[] wrapped = new String[0];

    /**
     * The lines (TextLine) of a dialogue of the world, in a box whose bottom edge sits bottom
     * pixels below the screen's bottom edge (negative: above it).
     */
    public Task(GameWorld world, Vector lines, int bottom) {
        this.world = world;
        this.game = world;
        this.lines = lines;
        // The box width is the screen width minus 20, capped at 400.
        int w = Math.min(Game.getInstance().width - 20, 400);
        setSize(w, 72);
        // The box is centred horizontally. Its top is the screen height plus bottom minus the box
        // height. For example a screen 480 high with bottom -10 puts the top at 398.
        setPosition(Game.getInstance().width / 2 - w / 2, Game.getInstance().height + bottom - height);
        // With an empty line list this marks the dialogue done right away and tries showNext
        // before it was ever pushed. start then returns without showing it.
        showLine(0);
    }

    /**
     * Shows the dialogue now, unless a dialogue queued on the world before it is still being read:
     * that one shows this one when it is done.
     */
    public void start() {
        // Only entries before this one are checked. If this Task is not in the list, the whole
        // list is scanned.
        for (int i = 0; i < world.active.size() && world.active.elementAt(i) != this; ++i) {
            Object other = world.active.elementAt(i);
            if (other instanceof Task && !((Task) other).done) {
                return;
            }
        }
        // A dialogue already read through is never pushed again.
        if (done) {
            return;
        }
        world.pushScreen(this);
    }

    /** Shows line i; past the last line the dialogue is done, closes and the next one queued is shown. */
    private void showLine(int i) {
        index = i;
        if (index >= lines.size()) {
            if (!done) {
                done = true;
                // This is closed only if it was actually pushed, because showLine(0) from the
                // constructor can finish a dialogue that never reached the screen stack.
                if (world.screenStack.contains(this)) {
                    close();
                }
                showNext();
            }
            return;
        }
        TextLine line = (TextLine) lines.elementAt(index);
        wrapped = TextRenderer.wrap(TextRenderer.fontSmall, line.text == null ? "" : line.text, width - 20);
    }

    /** The first dialogue queued on the world after this one that is not read yet is shown. */
    private void showNext() {
        // indexOf gives -1 when this Task is not queued, which makes i start at 0. The i > 0
        // condition then stops the loop before it starts.
        for (int i = world.active.indexOf(this) + 1; i > 0 && i < world.active.size(); ++i) {
            Object other = world.active.elementAt(i);
            if (other instanceof Task && !((Task) other).done) {
                world.pushScreen((Task) other);
                return;
            }
        }
    }

    @Override
    public Vector getEvents() {
        Vector events = new Vector();
        // One region covers the whole box, so a tap anywhere on it advances.
        events.addElement(new Event2(NEXT, 0, 0, width, height, null, this));
        return events;
    }

    @Override
    public void onAction(Event2 event, int x, int y) {
        if (event.id == NEXT) {
            showLine(index + 1);
        }
    }

    @Override
    public void onKey(int key) {
        // Every key advances, whatever its code.
        showLine(index + 1);
    }

    @Override
    public void paint(Graphics g) {
        // Once every line is read, nothing is painted.
        if (index >= lines.size()) {
            return;
        }
        Graphics.drawBox(g, 0, 0, width, height, 0xE0101820, 0xFF0E1620, 0xFF7890A8);
        TextLine line = (TextLine) lines.elementAt(index);
        int top = 12;
        if (line.speaker != null) {
            TextRenderer.drawText(TextRenderer.boldFont, g, line.speaker, 10, top, 0, -2560, -16777216);
            top += 16;
        }
        // Lines with a speaker are always white (-1). Narrator lines use their own colour.
        int color = line.speaker != null ? -1 : line.color;
        // A wrapped row is drawn only if it starts above the box's bottom edge.
        for (int i = 0; i < wrapped.length && top + i * 14 < height; ++i) {
            TextRenderer.drawText(TextRenderer.fontSmall, g, wrapped[i], 10, top + i * 14, 0, color, -16777216);
        }
    }

    /** The dialogue's lines as text, for the notice log. */
    public final Vector texts() {
        Vector out = new Vector();
        for (int i = 0; i < lines.size(); ++i) {
            Object line = lines.elementAt(i);
            // An entry that is not a TextLine is turned into text with String.valueOf.
            out.addElement(line instanceof TextLine ? ((TextLine) line).text : String.valueOf(line));
        }
        return out;
    }
}
