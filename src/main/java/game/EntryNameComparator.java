/*
 * Orders ListEntry objects by their text with String.compareTo; both arguments must be ListEntry,
 * or the casts throw ClassCastException.
 */
package game;

import java.util.Comparator;

final class EntryNameComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        ListEntry first = (ListEntry) a;
        ListEntry second = (ListEntry) b;
        return first.text.compareTo(second.text);
    }
}
