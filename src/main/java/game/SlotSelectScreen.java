/*
 * Reads four items from a server packet into a row of slots and tags each with a category by
 * position: 8, 12, 14 and 16. Tapping a slot raises event 300 carrying its index, which highlights
 * the slot and opens a tooltip for a copy of that item with category 0. Action 1000 closes the
 * screen and sends a heartbeat. Update and paint walk the same four slots.
 */
package game;

import java.util.Vector;

public final class SlotSelectScreen extends BaseScreen {
   private ScrollBar[] slots = new ScrollBar[4];
   private Item[] items = new Item[4];
   private int selectedSlot = -1;

   public SlotSelectScreen(GameWorld world, Packet packet) {
      this.game = world;
      this.layer = 2;
      this.setSize(269, 170);
      this.center();
      this.getCloseButton().setPosition(this.width - 22, 20);
      this.createButton(this.width / 2 - 33, this.height - 33, "", this, 1000, 672);
      this.titleBar = new TitleBar(this.width, this.height);
      this.titleBar.owner = this;

      int i;
      for(i = 0; i < this.slots.length; ++i) {
         // Slots start at x 20 and step 34 pixels to the right, all at y 100.
         this.slots[i] = new ScrollBar((byte)1, 20 + i * 34, 100, 30, 30, 1, 1);
      }

      // If reading fails partway, the catch stops the loop and the remaining items stay null.
      try {
         for(i = 0; i < this.items.length; ++i) {
            this.items[i] = new Item();
            this.items[i].read(packet);
            switch(i) {
            case 0:
               this.items[i].category = 8;
               break;
            case 1:
               this.items[i].category = 12;
               break;
            case 2:
               this.items[i].category = 14;
               break;
            case 3:
               this.items[i].category = 16;
               break;
            default:
               break;
            }
         }
      } catch (Exception e) {
         ;
      }

   }

   @Override
   public final void onAction(Event2 event, int pointerX, int pointerY) {
      // Cleared on every action, so only the slot of a 300 event stays highlighted.
      this.selectedSlot = -1;
      super.onAction(event, pointerX, pointerY);
      switch(event.id) {
      case 300:
         this.selectedSlot = (Integer)event.data;
         Item tooltipItem;
         (tooltipItem = this.items[this.selectedSlot].copy()).category = 0;
         this.popup = createTooltip(this, this.slots[this.selectedSlot].x + 32, this.slots[this.selectedSlot].y, 30, tooltipItem);
         break;
      case 1000:
         this.close();
         GameWorld.getInstance();
         GameWorld.sendHeartbeat();
         break;
      default:
         break;
      }

   }

   @Override
   public final Vector getEvents() {
      Vector events = new Vector();

      for(int i = 0; i < this.slots.length; ++i) {
         events.addElement(this.slots[i].createEvent(300, this, Integer.valueOf(i)));
      }

      events.addElement(this.titleBar.createEvent(-9999, this));
      return events;
   }

   @Override
   public final void onValueChanged(int id, Object value, Listener listener) {
   }

   @Override
   public final void onKey(int key) {
   }

   @Override
   public final void paint(Graphics graphics) {
      Drawing.drawImage(graphics, 671, 0, 0, 0, 20);

      for(int i = 0; i < this.slots.length; ++i) {
         drawItemSlot(graphics, this.slots[i].x, this.slots[i].y, this.items[i], this.selectedSlot == i);
      }

   }

   @Override
   public final void update() {
      for(int i = 0; i < this.slots.length; ++i) {
         this.slots[i].update();
      }

   }
}
