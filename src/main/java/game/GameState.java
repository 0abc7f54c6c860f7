package game;

public final class GameState
{
    /**
     * One static comparator instance, shared by every user of GameState.
     */
    public static EntryComparator shared = new EntryComparator();
    
    public byte mode;
    public String label;
    public boolean enabled;
}
