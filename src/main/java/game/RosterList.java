package game;

import java.util.Vector;

public final class RosterList {
    public int rank;
    public boolean ready;
    public RosterList() {
        entries = new Vector();
        members = entries;
    }

    public Vector entries;

    /**
     * Case-sensitive match against the local unit's name. An empty list gives false.
     */
    public final boolean isLocalPlayerFirst() {
        if (entries.size() > 0 && ((Member) entries.firstElement()).name.equals(Unit.get().name)) {
            return true;
        }
        return false;
    }

    /**
     * Exact, case-sensitive match. An empty list gives false.
     */
    public final boolean containsName(String name) {
        if (entries.size() > 0) {
            for (int i = 0; i < entries.size(); ++i) {
                if (((Member) entries.elementAt(i)).name.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean containsEntry(String name) {
        for (int i = 0; i < entries.size(); ++i) {
            if (((Member) entries.elementAt(i)).name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isEmpty() {
        if (entries.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Depends only on rank (6 or more), not on how many entries there are.
     */
    public final boolean isFull() {
        if (rank >= 6) {
            return true;
        }
        return false;
    }

    // ---- the world's names (GameWorld.party is this roster)

    /** The entries under the name the world's auto-play reads (the same Vector, set once). */
    public Vector members;

    /** Whether a member has this name (containsName); units test their owner's party with it. */
    public final boolean contains(String name) {
        return containsName(name);
    }

    // ---- social: FriendListPanel's names for the three tests above

    public final boolean isIdle() {
        return isEmpty();
    }

    public final boolean isBusy() {
        return isLocalPlayerFirst();
    }

    public final boolean isTarget(String name) {
        return containsName(name);
    }

}
