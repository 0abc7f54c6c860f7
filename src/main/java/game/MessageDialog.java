/*
 * Shows a text in a modal box until its OK button closes it. On close it notifies the server,
 * clears the client's pending message and, if the player is dead, queues the respawn window.
 */
package game;

import com.game.text.Strings;

public final class MessageDialog extends BaseScreen
{
   private String[] lines;
   
   public MessageDialog(final String text, final GameWorld manager) {
      this.game = manager;
      this.setSize(240, 150);
      this.closing = false;
      this.addFooterButton(Strings.okLabel, 100);
      this.centerOnScreen();
      // Wrapped to 200 px, leaving 20 px on each side of the 240 px window.
      this.lines = TextRenderer.wrapText(TextRenderer.smallFont, text, this.width - 40);
   }
   
   @Override
   public final void onValueChanged(final int n, final Object o, final Listener listener) {
   }
   
   @Override
   public final void onAction(final Event2 event, final int pointerX, final int pointerY) {
      if (event.id == 100) {
         this.close();
      }
   }
   
   @Override
   public final void onClose() {
      // Packet -89 carries no payload and is sent whenever onClose runs.
      new Packet((byte)-89).send();
      GameClient.getInstance().pendingMessage = "";
      // A fall that landed under the message found the world covered (Unit.die): the respawn
      // window comes once the message is off the stack, on the next frame.
      if (Unit.getPlayer().isDead()) {
         com.badlogic.gdx.Gdx.app.postRunnable(Unit::showRespawn);
      }
   }
   
   @Override
   public final void onKey(final int n) {
   }
   
   @Override
   public final void paint(final Graphics g) {
      this.drawWindow(g, this.x, this.y, this.width, this.height, Strings.messageTitle, (byte)2, this.closing);
      this.drawPanel(g, 6, 33, this.width - 12, this.height - 48, -11, 55, 56);
      for (int i = 0; i < this.lines.length; ++i) {
         // Lines are 12 px apart and centred as a block: with 3 lines the first sits at
         // contentHeight / 2 - 6.
         TextRenderer.drawShadowString(TextRenderer.smallFont, g, this.lines[i], 10, this.getContentHeight() / 2 + 12 + i * 12 - this.lines.length * 6, 0, -1, -16777216);
      }
   }
   
   @Override
   public final void update() {
   }
}
