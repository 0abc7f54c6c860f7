/*
 * Shows ranking rows read from one packet, each an id, two player names and a score, in a
 * scrolling list. Clicking a row opens a one-item menu whose ListModel carries the row index.
 * Choosing that item makes onValueChanged send the row's id back in packet -40.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

public final class RankingScreen extends BaseScreen
{
   private ChatMessage[] rows;
   private ScrollBar rowList;
   
   public RankingScreen(final GameWorld manager, final Packet packet) {
      // Any exception while reading is swallowed, and rowList then stays null.
      try {
         this.game = manager;
         this.setSize(310, 218);
         this.closing = false;
         // Packet order: a short row count, then per row a short id, two names and an int score;
         // ChatMessage serves as the holder for these fields.
         this.rows = new ChatMessage[packet.reader.stream.readShort()];
         for (int i = 0; i < this.rows.length; ++i) {
            this.rows[i] = new ChatMessage();
            this.rows[i].id = packet.reader.stream.readShort();
            this.rows[i].leftName = packet.reader.readString();
            this.rows[i].rightName = packet.reader.readString();
            this.rows[i].score = packet.reader.stream.readInt();
         }
         // 22 px rows, 28 px below the top to leave room for the header strip.
         this.rowList = new ScrollBar((byte)1, 4, this.getHeight() + 28, this.width - 8, 154, 22, this.rows.length);
      }
      catch (Exception ex) {}
   }
   
   @Override
   public final void update() {
      this.rowList.update();
   }
   
   @Override
   public final void onValueChanged(final int n, final Object o, final Listener listener) {
      switch (n) {
         case 2002: {
            final ListModel model = (ListModel)o;
            try {
               // model.id is the row index set in onAction; the packet sends the row's own id, not
               // that index.
               final ChatMessage row = this.rows[model.id];
               final Packet packet;
               (packet = Packet.create((byte)-40)).writeShort(row.id);
               packet.send();
            }
            catch (Exception ex) {}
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
      clickables.addElement(this.rowList.toClickable(1003, this));
      return vector;
   }
   
   @Override
   public final void paint(final Graphics g) {
      this.drawWindow(g, this.x, this.y, this.width, this.height, Strings.rankingTitle, (byte)2, this.closing);
      this.drawListFrame(g, this.rowList);
      this.drawPanel(g, 0, -28, this.rowList.width, 28, -11, 55, 56);
      // Name columns sit at 110 and width - 110, number columns at 44 and width - 44, so the
      // layout mirrors around the centre.
      TextRenderer.drawString(TextRenderer.boldFont, g, Strings.columnTitles[0], 44, -15, 2, -6488, -10275328);
      TextRenderer.drawString(TextRenderer.boldFont, g, Strings.playerColumn, 110, -15, 2, -6488, -10275328);
      TextRenderer.drawString(TextRenderer.boldFont, g, Strings.playerColumn, this.width - 110, -15, 2, -6488, -10275328);
      TextRenderer.drawString(TextRenderer.boldFont, g, Strings.scoreColumn, this.width - 44, -15, 2, -6488, -10275328);
      this.beginList(g, this.rowList);
      for (int i = 0; i < this.rowList.itemCount; ++i) {
         if (this.rowList.isRowVisible(i)) {
            if (i == this.rowList.hoveredIndex) {
               g.setColor(13136426);
               // The hover fill is inset 5 px on each side.
               g.fillRect(5, i * this.rowList.itemSize, this.rowList.width - 10, this.rowList.itemSize);
            }
            final ChatMessage row = this.rows[i];
            // The row id is drawn in the first column, formatted as a number.
            TextRenderer.drawString(TextRenderer.smallFont, g, Util.formatNumber(row.id), 44, 8 + i * this.rowList.itemSize, 2, -3604601, -16777216);
            TextRenderer.drawString(TextRenderer.smallFont, g, row.leftName, 110, 8 + i * this.rowList.itemSize, 2, -3604601, -16777216);
            TextRenderer.drawString(TextRenderer.smallFont, g, "vs", 150, 8 + i * this.rowList.itemSize, 2, -3604601, -16777216);
            TextRenderer.drawString(TextRenderer.smallFont, g, row.rightName, this.width - 110, 8 + i * this.rowList.itemSize, 2, -3604601, -16777216);
            TextRenderer.drawString(TextRenderer.smallFont, g, Util.formatNumber(row.score), this.width - 44, 8 + i * this.rowList.itemSize, 2, -3604601, -16777216);
         }
      }
      this.endList(g);
      this.rowList.drawScrollBar(g, -15, -10);
   }
   
   @Override
   public final void onAction(final Event2 event, final int pointerX, final int pointerY) {
      // The base class handles each action before the switch below.
      super.onAction(event, pointerX, pointerY);
      switch (event.id) {
         case 1001: {
            return;
         }
         case 1003: {
            if (event.source.hoveredIndex < 0) {
               return;
            }
            final int popupX = pointerX;
            final int popupY = pointerY;
            // Only a hovered row opens the menu; its index becomes the ListModel id read back in
            // onValueChanged.
            final int rowIndex = event.source.hoveredIndex;
            final Vector<ListEntry> elements;
            (elements = new Vector<ListEntry>()).addElement(new ListEntry(2002, Strings.rankingMenuLabel));
            if (elements.size() > 0) {
               final String[] labels = new String[elements.size()];
               final short[] ids = new short[elements.size()];
               for (int i = 0; i < elements.size(); ++i) {
                  final ListEntry entry = elements.elementAt(i);
                  labels[i] = entry.text;
                  ids[i] = (short)entry.kind;
               }
               this.popup = createPopupMenu(this, popupX + 25, popupY, new ListModel(rowIndex, ids, labels));
            }
            break;
         }
      }
   }
}
