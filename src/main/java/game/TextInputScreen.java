/*
 * Asks for up to 30 characters of text and, when the submit button (action 1001) is pressed, sends
 * it as a string in packet -110; other actions do nothing.
 */
package game;

import com.game.text.Strings;

public final class TextInputScreen extends BaseScreen {
   private Banner2 input;
   private int textX;
   private int textY;

   public TextInputScreen(Base manager) {
      this.game = manager;
      this.setSize(210, 120);
      this.input = this.createInput(88, 44, 100, "", (Screen)this, 0);
      this.input.maxLength = 30;
      this.input.setText("");
      this.createButton(this.width / 2 - 35, this.height - 28, Strings.submitLabel, this, 1001, 15);
   }

   @Override
   public final void onKey(int key) {
   }

   @Override
   public final void onValueChanged(int id, Object value, Listener listener) {
   }

   @Override
   public final void onAction(Event2 event, int pointerX, int pointerY) {
      switch(event.id) {
      case 1001:
         TextInputScreen screen = this;

         // A failure building or sending the packet falls through to the default branch, which
         // just breaks, so no message is shown.
         try {
            Packet packet;
            (packet = Packet.create((byte)-110)).writeString(screen.input.getText());
            packet.send();
            break;
         } catch (Exception e) {
            ;
         }
      default:
         break;
      }

   }

   @Override
   public final void paint(Graphics graphics) {
      this.drawFrame(graphics, this.x, this.y, this.width, this.height, Strings.inputTitle, (byte)2, false);
      // textX and textY are reset on every paint, and the prompt is drawn at y textY + 20 = 55.
      this.textX = 68;
      this.textY = 35;
      TextRenderer.drawStringInFont(TextRenderer.defaultFont, graphics, Strings.inputPrompt, 15, this.textY + 20, 0, -1);
   }

   @Override
   public final void update() {
   }
}
