/*
 * Shows pairs of player names, each with a result, under a countdown naming an opponent, all read
 * from one server packet. The constructor reads the packet in a fixed order into entries, and
 * paint draws one row per entry plus the time remaining. A click over either name column records
 * the pointer x and opens a four-item menu whose ListModel carries the row index. The chosen item
 * returns through onValueChanged, which uses that index and the recorded x to pick the name to act
 * on.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

public final class ChallengeListScreen extends BaseScreen
{
   private Vector entries;
   private ListPanel2 header;
   private ScrollBar entryList;
   /**
    * Seconds left when the packet arrived; paint subtracts the whole seconds elapsed since
    * startTime.
    */
   private int secondsLeft;
   private long startTime;
   private String opponentName;
   /**
    * Pointer x of the click that opened the menu; it decides whether the row's left or right name
    * is used.
    */
   private int selectedX;
   
   public ChallengeListScreen(final GameWorld manager, final Packet packet) {
      this.entries = new Vector();
      // Any exception while reading is swallowed, leaving fields assigned after the failing read
      // unset, header and entryList included.
      try {
         this.game = manager;
         this.setSize(316, 213);
         this.closing = false;
         // Taken before reading, so the countdown starts when the screen is built.
         this.startTime = Util.now();
         this.secondsLeft = packet.reader.stream.readInt();
         this.opponentName = packet.reader.readString();
         // Packet order: int seconds, string opponent name, a signed count byte, then per entry
         // two names and a result byte. A count byte above 127 reads negative, and then no entries
         // are read.
         for (int count = packet.reader.stream.readByte(), i = 0; i < count; ++i) {
            final ItemInfo entry = new ItemInfo();
            entry.leftName = packet.reader.readString();
            entry.rightName = packet.reader.readString();
            entry.result = packet.reader.stream.readByte();
            this.entries.add(entry);
         }
         // The header lists a single option, the opponent name, under id 1001.
         this.header = new ListPanel2(new ListModel(1001, new String[] { this.opponentName }), 4, this.getHeight(), this.width - 8, 76, this);
         // One 18 px row per entry, placed 28 px below the header to leave room for the column
         // titles.
         this.entryList = new ScrollBar((byte)1, 4, this.header.getBottom() + 28, this.width - 8, 108, 18, this.entries.size());
         this.header.select(0);
      }
      catch (Exception ex) {}
   }
   
   @Override
   public final void update() {
      this.header.update();
      this.entryList.update();
   }
   
   @Override
   public final void onValueChanged(final int n, final Object o, final Listener listener) {
      switch (n) {
         case 1002: {
            return;
         }
         case 2002: {
            final ListModel model = (ListModel)o;
            try {
               final ItemInfo entry = (ItemInfo)this.entries.get(model.id);
               String name = "";
               // These are the same two ranges onAction accepts for opening the menu; outside
               // both, the name stays empty.
               if (this.selectedX >= 70 && this.selectedX <= 150) {
                  name = entry.leftName;
               }
               else if (this.selectedX >= 180 && this.selectedX <= 260) {
                  name = entry.rightName;
               }
               GameClient.getInstance();
               GameClient.openProfile(name);
            }
            catch (Exception ex) {}
            break;
         }
         case 2003: {
            final ListModel model = (ListModel)o;
            try {
               final ItemInfo entry = (ItemInfo)this.entries.get(model.id);
               String name = "";
               if (this.selectedX >= 70 && this.selectedX <= 150) {
                  name = entry.leftName;
               }
               else if (this.selectedX >= 180 && this.selectedX <= 260) {
                  name = entry.rightName;
               }
               GameClient.getInstance();
               GameClient.addFriend(name);
            }
            catch (Exception ex2) {}
            break;
         }
         case 2004: {
            final ListModel model = (ListModel)o;
            try {
               final ItemInfo entry = (ItemInfo)this.entries.get(model.id);
               String name = "";
               if (this.selectedX >= 70 && this.selectedX <= 150) {
                  name = entry.leftName;
               }
               else if (this.selectedX >= 180 && this.selectedX <= 260) {
                  name = entry.rightName;
               }
               // The chat target is set before the chat window opens for the same name.
               ChatState.target = name;
               final Chat chat = new Chat(GameClient.getInstance(), 6);
               GameClient.getInstance().openChat(name, chat);
            }
            catch (Exception ex3) {}
            break;
         }
         case 2005: {
            final int tag = ((ListModel)o).id;
            try {
               // The name the menu opened over (see 2002) is the player's own: no challenge.
               final ItemInfo entry = (ItemInfo)this.entries.get(tag);
               // Here 150 alone splits the sides, which agrees with the two ranges the menu opens
               // over.
               if ((this.selectedX <= 150 ? entry.leftName : entry.rightName).equals(Unit.getPlayer().name)) {
                  return;
               }
               GameWorld.busy = true;
               final Packet packet;
               (packet = new Packet((byte)-7)).writeInt(tag);
               packet.send();
            }
            catch (Exception e) {
               Util.logError(e);
            }
            break;
         }
      }
   }
   
   @Override
   public final void onKey(final int n) {
   }
   
   @Override
   public final Vector getEvents() {
      final Vector clickables;
      final Vector vector = clickables = super.getEvents();
      clickables.addElement(this.header.getClickable());
      clickables.addElement(this.entryList.toClickable(1003, this));
      final int selected = this.header.model.selected;
      return vector;
   }
   
   @Override
   public final void paint(final Graphics g) {
      this.drawWindow(g, this.x, this.y, this.width, this.height, Strings.challengeTitle, (byte)2, this.closing);
      this.header.paint(g);
      this.drawListFrame(g, this.entryList);
      // Header strip for the column titles, drawn at negative y above the list rows.
      this.drawPanel(g, 0, -28, this.entryList.width, 28, 4, 55, 56);
      TextRenderer.drawString(TextRenderer.boldFont, g, Strings.rankColumn, 40, -15, 2, -10831436, -16777216);
      TextRenderer.drawString(TextRenderer.boldFont, g, Strings.nameColumn, 110, -15, 2, -10831436, -16777216);
      TextRenderer.drawString(TextRenderer.boldFont, g, Strings.nameColumn, 210, -15, 2, -10831436, -16777216);
      this.beginList(g, this.entryList);
      for (int i = 0; i < this.entryList.itemCount; ++i) {
         if (this.entryList.isRowVisible(i)) {
            final ItemInfo entry = (ItemInfo)this.entries.get(i);
            if (i == this.entryList.hoveredIndex) {
               g.setColor(13136426);
               g.fillRect(0, i * this.entryList.itemSize, this.entryList.width, this.entryList.itemSize);
            }
            // Row text sits 8 px into its row; the rank is the position plus 1.
            TextRenderer.drawString(TextRenderer.smallFont, g, new StringBuilder().append(i + 1).toString(), 40, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
            TextRenderer.drawString(TextRenderer.smallFont, g, entry.leftName, 110, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
            TextRenderer.drawString(TextRenderer.smallFont, g, entry.rightName, 210, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
            // Results 1 and 2 each get a label in the middle column; any other value shows VS.
            if (entry.result == 1) {
               TextRenderer.drawString(TextRenderer.smallFont, g, Strings.firstWinLabel, 160, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
            }
            else if (entry.result == 2) {
               TextRenderer.drawString(TextRenderer.smallFont, g, Strings.secondWinLabel, 160, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
            }
            else {
               TextRenderer.drawString(TextRenderer.smallFont, g, "VS", 160, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
            }
         }
      }
      this.endList(g);
      // Example: 120 seconds sent and 30.5 s elapsed gives 120 - 30 = 90; the value is not
      // clamped, so it goes below zero once the time has passed.
      final int remaining = this.secondsLeft - (int)((Util.now() - this.startTime) / 1000L);
      TextRenderer.drawString(TextRenderer.smallFont, g, Strings.countdownPrefix + this.opponentName + Strings.countdownSeparator + Util.formatDuration(remaining), this.width / 2, this.height - 18, 2, -1, -16777216);
   }
   
   @Override
   public final void onAction(final Event2 event, final int pointerX, final int pointerY) {
      switch (event.id) {
         case 1001: {
            return;
         }
         case 1003: {
            if (event.source.hoveredIndex < 0) {
               return;
            }
            final int popupY = pointerY;
            final int popupX = pointerX;
            final int rowIndex = event.source.hoveredIndex;
            this.selectedX = popupX;
            // the menu only opens over one of the two name columns
            if (popupX < 70 || popupX > 150) {
               if (popupX < 180 || popupX > 260) {
                  return;
               }
            }
            final Vector<ListEntry> elements;
            (elements = new Vector<ListEntry>()).addElement(new ListEntry(2002, Strings.profileLabel));
            elements.addElement(new ListEntry(2003, Strings.friendLabel));
            elements.addElement(new ListEntry(2004, Strings.chatLabel));
            elements.addElement(new ListEntry(2005, Strings.challengeLabel));
            if (elements.size() > 0) {
               final String[] labels = new String[elements.size()];
               final short[] ids = new short[elements.size()];
               for (int i = 0; i < elements.size(); ++i) {
                  final ListEntry entry = elements.elementAt(i);
                  labels[i] = entry.text;
                  ids[i] = (short)entry.kind;
               }
               // The row index becomes the ListModel id so onValueChanged can fetch the entry; the
               // menu opens 25 px right of the pointer.
               this.popup = createPopupMenu(this, popupX + 25, popupY, new ListModel(rowIndex, ids, labels));
            }
            break;
         }
      }
   }
}
