/*
 * Describes one weekly timetable entry and tells whether it is running now. The constructor fixes
 * every field, filling the paired names and the length in ms. ORDER sorts slots by start, and
 * isActive checks today's weekday from Util.currentDay and the clock's seconds against the window.
 */
package game;

import java.util.Calendar;
import java.util.Comparator;

/**
 * One slot of the weekly timetable: a day of the week (0 Monday to 6 Sunday), a name, and a
 * window of the local day given in seconds since midnight. kind selects what booking does (57
 * opens the choice menu, other values >= 0 start a scene of that kind); action is the level or
 * code booked (-2 marks a slot that cannot be booked). The two timetable screens name these two
 * differently, so each is kept under both names.
 */
public final class TimeSlot {

    /** Orders slots by start time; equal starts keep their order when sorted. */
    public static final Comparator<Object> ORDER = new Comparator<Object>() {
        @Override
        public int compare(Object a, Object b) {
            // Subtraction yields the sign the comparator needs: starts 3600 and 7200 give -3600,
            // so the earlier slot comes first.
            return ((TimeSlot) a).start - ((TimeSlot) b).start;
        }
    };
    public static final Comparator<Object> BY_START = ORDER;

    public final int day;
    public final String name;
    public final int start;
    public final int end;
    public final int kind;
    public final int subtype;
    public final int action;
    public final int itemId;
    /** X1: the HUD's names (Animation) for name and for the slot's length in ms (set in the ctor). */
    public final String label;
    public final long duration;
    /** The name wrapped to the width of a day column, set by the screen that shows it. */
    public String[] lines;

    public TimeSlot(int day, String name, int start, int end, int kind, int action) {
        this.day = day;
        this.name = name;
        this.label = name;
        // Multiplying by 1000L makes the product long: a window of 3600 to 7200 gives 3600000 ms.
        this.duration = (end - start) * 1000L;
        this.start = start;
        this.end = end;
        this.kind = this.subtype = kind;
        this.action = this.itemId = action;
    }

    /** True on the slot's own day of the week while the local time lies inside its window. */
    public boolean isActive() {
        Calendar now = Calendar.getInstance();
        // Seconds since local midnight: 14:05:30 gives 50730.
        int seconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        // The end is exclusive, so a slot ending at 50730 is already over at that second.
        return day == Util.currentDay() && seconds >= start && seconds < end;
    }

    public boolean isAvailable() {
        return isActive();
    }
}
