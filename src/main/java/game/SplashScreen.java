/*
 * Shows an overlay at layer 4 after removing the manager's popup and the top screen's popup. Paint
 * counts frames: it draws nothing for 10 frames, then a dimmed backdrop with a still image for 5,
 * then the image rotated by angle. Update advances angle by 45 per call and hands off to the
 * manager's handleTimeout once more than 10000 time units have passed since construction.
 */
package game;

public final class SplashScreen extends BaseScreen {
   private int frameCount;
   private int angle;
   private long startTime;

   public SplashScreen(Base manager) {
      manager.removePopup(manager.popup);
      if(manager.topScreen != null) {
         manager.topScreen.removePopup(manager.topScreen.popup);
      }

      this.layer = 4;
      this.game = manager;
      this.setSize(100, 100);
      this.center();
      this.angle = 0;
      this.startTime = Util.currentTime();
   }

   @Override
   public final void onValueChanged(int id, Object value, Listener listener) {
   }

   @Override
   public final void onKey(int key) {
   }

   @Override
   public final void paint(Graphics graphics) {
      // frameCount is counted in paint, so this delay follows drawn frames, not update calls.
      if(this.frameCount < 10) {
         ++this.frameCount;
      } else if(this.frameCount < 15) {
         ++this.frameCount;
         graphics.resetState();
         graphics.setAlpha(65);
         graphics.setColor(0);
         graphics.fillRect(0, 0, Game.getInstance().screenWidth, Game.getInstance().screenHeight);
         Drawing.drawImage(graphics, 459, 0, Game.getInstance().screenWidth / 2, Game.getInstance().screenHeight / 2, 3);
         graphics.scale = 1.0F;
      } else {
         graphics.resetState();
         graphics.setAlpha(65);
         graphics.setColor(0);
         graphics.fillRect(0, 0, Game.getInstance().screenWidth, Game.getInstance().screenHeight);
         graphics.scale = 1.0F;
         graphics.rotated = true;
         Drawing.drawImage(graphics, 459, this.angle, Game.getInstance().screenWidth / 2, Game.getInstance().screenHeight / 2, 3);
         graphics.rotated = false;
      }
   }

   @Override
   public final void update() {
      if(Util.currentTime() - this.startTime > 10000L) {
         this.game.handleTimeout();
      } else {
         this.angle += 45;
         // Eight steps of 45 bring the angle back to 0.
         if(this.angle >= 360) {
            this.angle = 0;
         }

      }
   }
}
