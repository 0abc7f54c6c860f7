/*
 * Shows a small centred dialog with a numeric gauge and a confirm button. Paint draws a title, a
 * value label and a balance label, plus the gold held by the Unit singleton, formatted by
 * Util.formatNumber with the currency suffix. Confirming with action id 100 sends the gauge value
 * to the server in one packet, and every other action id is ignored.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

public final class InfoScreen extends BaseScreen {
   private Gauge valueField;

   public InfoScreen(Base manager) {
      this.layer = 2;
      this.game = manager;
      this.closing = false;
      this.setSize(220, 140);
      this.center();
      this.valueField = new Gauge(110, 45, 100, "", this, 2);
      this.add(this.valueField);
      // The confirm button gets action id 100, the only id onAction handles.
      this.addConfirmButton(Strings.confirmLabel, 100);
   }

   @Override
   public final void onValueChanged(int id, Object value, Listener listener) {
   }

   @Override
   public final void onKey(int key) {
   }

   @Override
   public final void paint(Graphics graphics) {
      this.drawPanel(graphics, 0, 0, this.width, this.height, 80, 55, 56);
      TextRenderer.drawShadowed(TextRenderer.defaultFont, graphics, Strings.infoTitle, 9, this.getContentTop() + 3, 0, -1, -16777216);
      TextRenderer.drawShadowed(TextRenderer.defaultFont, graphics, Strings.infoValueLabel, 104, this.getContentTop() + 25, 1, -1, -16777216);
      TextRenderer.drawShadowed(TextRenderer.defaultFont, graphics, Strings.infoBalanceLabel, 104, this.getContentTop() + 65, 1, -1, -16777216);
      TextRenderer.drawShadowed(TextRenderer.defaultFont, graphics, Util.formatNumber(Unit.getInstance().gold) + Strings.currencySuffix, 109, this.getContentTop() + 65, 0, -1, -16777216);
   }

   @Override
   public final void update() {
   }

   @Override
   public final Vector getEvents() {
      super.getEvents();
      Vector events = new Vector();
      // The returned list holds one event with id 0 spanning the whole window, and onAction sends
      // id 0 to its default branch, which does nothing.
      events.addElement(new Event2(0, 0, 0, this.width, this.height, this.hitArea, this));
      return events;
   }

   @Override
   public final void onAction(Event2 event, int pointerX, int pointerY) {
      switch(event.id) {
      case 100:
         InfoScreen screen = this;

         // Packet type -88 carries the gauge value as a single int. If creating or sending throws,
         // the catch falls through to the default branch, which just breaks, so no message is
         // shown.
         try {
            Packet packet;
            (packet = Packet.create((byte)-88)).writeInt(screen.valueField.getValue());
            packet.send();
            break;
         } catch (Exception e) {
            ;
         }
      default:
         break;
      }

   }
}
