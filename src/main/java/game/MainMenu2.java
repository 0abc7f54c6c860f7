/*
 * Builds a main-menu dialog of three buttons stacked at y 70, 100 and 130, each at x = width/2 -
 * 37. Their labels and ids are chosen from the profile status and the registration state. In
 * onAction, 100 closes, 101 closes and requests the store, 102 asks for confirmation that comes
 * back as 2003, and 103 sends a request packet. Every packet send is skipped while the top screen
 * is an ExclusiveScreen.
 */
package game;

import com.game.text.Strings;

public final class MainMenu2 extends BaseScreen {
   public MainMenu2(GameWorld host) {
      this.game = host;
      this.setSize(240, 170);
      this.closing = false;
      // Profile status 4 swaps the first button for the alternate label with id 103, which sends
      // packet -41 instead of closing.
      if(GameWorld.getInstance().getProfile().status == 4) {
         this.add(this.newButton(this.width / 2 - 37, 70, Strings.menuAltLabel, this, 103, 7));
      } else {
         this.add(this.newButton(this.width / 2 - 37, 70, Strings.menuLabels[0], this, 100, 7));
      }

      // Both branches use action id 101; only the label differs, index 2 when registered and index
      // 1 otherwise.
      if(GameWorld.getInstance().isRegistered()) {
         this.add(this.newButton(this.width / 2 - 37, 100, Strings.menuLabels[2], this, 101, 7));
      } else {
         this.add(this.newButton(this.width / 2 - 37, 100, Strings.menuLabels[1], this, 101, 7));
      }

      this.add(this.newButton(this.width / 2 - 37, 130, Strings.menuLabels[3], this, 102, 7));
   }

   @Override
   public final void onValueChanged(int id, Object value, Listener listener) {
   }

   @Override
   public final void onKey(int key) {
   }

   @Override
   public final void paint(Graphics graphics) {
      this.drawFrame(graphics, this.x, this.y, this.width, this.height, Strings.menuTitle, (byte)2, this.closing);
      // An empty account name shows the no-account text in place of the prefix, name and suffix
      // line.
      if(GameWorld.accountName.length() > 0) {
         TextRenderer.drawOutlined(TextRenderer.defaultFont, graphics, Strings.accountPrefix + GameWorld.accountName + Strings.accountSuffix, this.width / 2, 44, 2, -2560, -16777216);
      } else {
         TextRenderer.drawOutlined(TextRenderer.defaultFont, graphics, Strings.noAccountText, this.width / 2, 44, 2, -2560, -16777216);
      }

      TextRenderer.drawOutlined(TextRenderer.defaultFont, graphics, Strings.menuFooter, this.width / 2, 57, 2, -2560, -16777216);
   }

   @Override
   public final void update() {
   }

   @Override
   public final void onAction(Event2 event, int pointerX, int pointerY) {
      switch(event.id) {
      case 100:
         this.close();
         break;
      case 101:
         this.close();
         openStoreDialog();
         Session.getInstance().setActive(false);
         break;
      case 102:
         // The confirm dialog reports back to this screen with id 2003, which is handled below.
         Game.getInstance().dialogs.showConfirm(Strings.menuConfirmText, 2003, this);
         break;
      case 103:
         try {
            if(!(GameWorld.getInstance().topScreen instanceof ExclusiveScreen)) {
               Packet.create((byte)-41).send();
            }
         } catch (Exception e) {
            ;
         }
         break;
      // Closes and deactivates the session first, then sends the support request and quits the
      // load task.
      case 2003:
         this.close();
         Session.getInstance().setActive(false);
         openSupportDialog();
         LoadTask.quit();
         break;
      default:
         break;
      }

   }

   /**
    * Sends packet 48 unless an ExclusiveScreen is on top; it is static, so it can be called
    * without a menu instance.
    */
   public static void openStoreDialog() {
      if(!(GameWorld.getInstance().topScreen instanceof ExclusiveScreen)) {
         (new Packet((byte)48)).send();
      }

   }

   public static void openSupportDialog() {
      if(!(GameWorld.getInstance().topScreen instanceof ExclusiveScreen)) {
         (new Packet((byte)49)).send();
      }

   }
}
