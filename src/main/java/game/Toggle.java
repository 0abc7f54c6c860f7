/*
 * Holds a radio group's message id and selected index; the index starts at 0 unless the second
 * constructor gives another.
 */
package game;

/**
 * A radio group: its buttons take the indexes 0, 1, 2 in the order they are made, and selected
 * holds the index of the checked one. Its id is the message id its buttons report with.
 */
public final class Toggle {

    public final int id;
    public int selected;
    int size;

    public Toggle(int id) {
        // Starts with the first button checked.
        this(id, 0);
    }

    public Toggle(int id, int initial) {
        this.id = id;
        this.selected = initial;
    }

    public int getIndex() {
        return selected;
    }
}
