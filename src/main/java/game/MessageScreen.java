/*
 * Asks for an amount to send to a named target. Paint shows the target name, a fixed 1% fee and an
 * amount label beside the gauge. Confirming with action id 100 writes the target name and then the
 * gauge value into packet -98 and sends it. If that throws, a send-failed message is shown
 * instead.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

public final class MessageScreen extends BaseScreen {
   private Gauge valueField;
   private String targetName;

   public MessageScreen(Base manager, String targetName) {
      this.targetName = targetName;
      this.layer = 2;
      this.game = manager;
      this.closing = false;
      this.setSize(220, 125);
      this.center();
      this.valueField = new Gauge(85, 50, 100, "", this, 0);
      // Input is capped at 12 characters.
      this.valueField.maxLength = 12;
      this.add(this.valueField);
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
      TextRenderer.drawOutlined(TextRenderer.defaultFont, graphics, Strings.targetLabel, 80, 20, 1, -1, -16777216);
      TextRenderer.drawOutlined(TextRenderer.defaultFont, graphics, this.targetName, 85, 20, 0, -1, -16777216);
      TextRenderer.drawOutlined(TextRenderer.defaultFont, graphics, Strings.feeLabel, 80, 38, 1, -1, -16777216);
      // The fee is the literal "1%" drawn in its own colour, and a marker is drawn at the same
      // position afterwards.
      TextRenderer.drawOutlined(TextRenderer.defaultFont, graphics, "1%", 85, 38, 0, -3089954, -16777216);
      drawMarker(graphics, 85, 38, "1%", (byte)0);
      TextRenderer.drawOutlined(TextRenderer.defaultFont, graphics, Strings.amountLabel, 80, 56, 1, -1, -16777216);
   }

   @Override
   public final void update() {
   }

   @Override
   public final Vector getEvents() {
      super.getEvents();
      Vector events = new Vector();
      // One event with id 0 spanning the whole window; onAction sends it to the default branch.
      events.addElement(new Event2(0, 0, 0, this.width, this.height, this.hitArea, this));
      return events;
   }

   @Override
   public final void onAction(Event2 event, int pointerX, int pointerY) {
      // The outer catch swallows anything the inner catch lets through, such as a failure while
      // showing the error message.
      try {
         switch(event.id) {
         case 100:
            MessageScreen screen = this;

            try {
               // The packet is sent only after both fields are written; a failure at any step
               // skips the send and shows the message.
               Packet packet;
               (packet = Packet.create((byte)-98)).writeString(screen.targetName);
               packet.writeInt(screen.valueField.getValue());
               packet.send();
            } catch (Exception e) {
               Game.getInstance().dialogs.showMessage(Strings.sendFailedText, -1);
            }
            break;
         default:
            break;
         }
      } catch (Exception e) {
         ;
      }

   }
}
