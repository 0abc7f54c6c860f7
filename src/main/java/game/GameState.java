package game;

public final class GameState
{
    /**
     * One static comparator instance, shared by every user of GameState.
     */
    public static EntryComparator shared = new EntryComparator();
    /** The same comparator, under FriendListPanel's name. */
    public static final EntryComparator ORDER = shared;
    
    public byte mode;
    public String label;
    public boolean enabled;
}
