/*
 * Holds one menu entry's display strings, item list and flags. The constructor fills defaults from
 * Util.textFor and Strings, draws two random seeds and copies the given entries into items.
 */
package game;

import com.game.text.Strings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public final class MenuEntry {
   public Button2 owner;
   public String label;
   public String hint;
   public String name;
   public String description;
   public ArrayList items;
   public int priority;
   public int index;
   public boolean selected;
   public int slot;
   public boolean enabled;
   public boolean visible;
   public boolean expanded;
   public String subtitle;
   private int seedA;
   private int seedB;
   String defaultTag;
   /** The page can be bought (read after its entries); its purchase button is then enabled. */
   public boolean unlocked;
   /** The page's help text (shown by the help button 1204). */
   public String helpText;

   private MenuEntry(String name, Entry... entries) {
      this.items = new ArrayList();
      this.index = -1;
      this.description = Util.textFor(15);
      this.slot = -1;
      this.label = "";
      this.visible = false;
      this.hint = Util.textFor(105);
      this.enabled = true;
      this.subtitle = "";
      this.expanded = false;
      this.seedA = (new Random()).nextInt();
      this.seedB = (new Random()).nextInt();
      this.defaultTag = Strings.defaultTagText;
      this.name = name;
      // A varargs call with one null argument arrives as a one-element array holding null; that
      // case and a null array both leave items empty.
      if(entries != null && (entries.length != 1 || entries[0] != null)) {
         this.items.addAll(Arrays.asList(entries));
      }

   }

   /**
    * The byte argument is not used; it gives this package-visible constructor a signature distinct
    * from the private varargs one.
    */
   MenuEntry(String name, Entry[] entries, byte ignored) {
      this(name, entries);
   }
}
