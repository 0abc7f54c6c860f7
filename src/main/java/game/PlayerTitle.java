/*
 * Plain data for one title, which the reader fills field by field.
 */
package game;

/**
 * One of a character's titles, shown over its name (Unit.readTitles): a text with its colour, or
 * an animated picture (shape). The text of a title starting with a space comes with its own
 * colour; a positive colour is drawn bold.
 */
public final class PlayerTitle {

    public String text = "";
    public int id;
    public boolean animated;
    public Shape shape;
    public int color;

    /** Called once the title is read: the default colour of a title until one is read. */
    public void init() {
        // Overwrites color unconditionally, so a colour set before the call is lost.
        color = -6487297;
    }
}
