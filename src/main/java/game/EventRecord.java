/*
 * Holds one event's name, description, time window and reward items, and turns the window into a
 * display title. Other code fills the item fields: itemNames gives each item's group, and
 * groupNames and groups stay parallel, so entry i of groups holds the items of the group named at
 * entry i of groupNames.
 */
package game;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * One server event shown by MarketPanel's record view: a name and a description, a time window in
 * epoch milliseconds (-1 leaves a bound open) and its reward items grouped by group name.
 */
public final class EventRecord {

    /** [0] the name, [1] the description with "\\n" line marks. */
    public String[] names = new String[2];
    public long startTime;
    public long endTime;
    /** The group name of each item, in packet order. */
    public String[] itemNames;
    /** The distinct group names, in order of first appearance. */
    public Vector groupNames = new Vector();
    /** One Vector of items per entry of groupNames. */
    public Vector groups = new Vector();

    /** The time window as "start - end"; an open bound is left out, and with both open it is "". */
    public String getTitle() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm dd/MM/yyyy");
        String from = startTime != -1L ? format.format(new Date(startTime)) : "";
        String to = endTime != -1L ? format.format(new Date(endTime)) : "";
        // With only one bound set, the other side stays empty, so the title starts or ends with
        // the dash.
        if (from.length() == 0 && to.length() == 0) {
            return "";
        }
        return from + " - " + to;
    }
}
