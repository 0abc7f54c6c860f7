package game;

import java.util.ArrayList;

public final class MenuGroup {
   public String title;
   public ArrayList<MenuEntry> entries;

   private MenuGroup(String title) {
      this.entries = new ArrayList();
      this.title = title;
   }

   MenuGroup(String title, byte ignored) {
      this(title);
   }

   // Collects the names of all entries of the group.
   static String[] getEntryNames(MenuGroup group) {
      // Names come out in list order. Every element of entries must be a MenuEntry.
      String[] names = new String[group.entries.size()];
      for(int i = 0; i < names.length; ++i) {
         names[i] = ((MenuEntry)group.entries.get(i)).name;
      }

      return names;
   }

   /** The names of this group's entries (the caller's instance form of the above). */
   String[] getEntryNames() {
      return getEntryNames(this);
   }
}
