/*
 * Holds one character class read from the data tables: its name, its title and its icon id, each
 * kept as a public field that can be changed.
 */
package game;

/**
 * One character class of the data tables: its name, its title and its icon.
 */
public final class ClassInfo {

    public String name;
    public String title;
    public int iconId;

    public ClassInfo(String name, String title, int iconId) {
        this.name = name;
        this.title = title;
        this.iconId = iconId;
    }
}
