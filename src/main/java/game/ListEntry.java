/*
 * A text row with a kind number and an optional vector of children. The second constructor fixes
 * the kind at 1. NAME_ORDER sorts entries by text.
 */
package game;

import java.util.Vector;

public final class ListEntry {
    public String text;
    public int kind;
    public Vector children;

    public static EntryNameComparator NAME_ORDER = new EntryNameComparator();

    public ListEntry(int kind, String text) {
        this.kind = kind;
        this.text = text;
    }

    public ListEntry(String text, Vector children) {
        kind = 1;
        this.text = text;
        this.children = children;
    }

}
