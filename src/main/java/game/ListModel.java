/*
 * Plain data for list rows. listId, eventId and resultTag are final copies of the id given to the
 * constructor, so later changes to id do not reach them.
 */
package game;

/**
 * The rows of a list or popup menu: labels, optional icons or values, and the selected row. Its
 * id is reported with it when a row is chosen.
 */
public class ListModel {

    public int id;
    public String[] labels;
    public short[] icons;
    public int[] counts;
    /** The chosen row: the first until one is chosen (a tab strip shows it, a dropdown sends it). */
    public int selected;
    /** Second names of id (set with it): listId, eventId, resultTag. */
    public final int listId;
    public final int eventId;
    public final int resultTag;

    public ListModel(int id) {
        this(id, new String[0]);
    }

    public ListModel(int id, String[] labels) {
        this.id = id;
        this.listId = this.eventId = this.resultTag = id;
        // A null label array becomes an empty one, so labels is never null after construction.
        // icons and counts stay null unless they are set.
        this.labels = labels == null ? new String[0] : labels;
    }

    public ListModel(int id, short[] icons, String[] labels) {
        this(id, labels);
        this.icons = icons;
    }
}
