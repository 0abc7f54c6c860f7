/*
 * Shows a 150 by 16 progress bar, horizontally centred and 100 pixels above the bottom of the
 * screen, that fills as time passes from construction toward duration. Update measures elapsed
 * time and clamps it to duration. Paint turns elapsed time into a percentage, a filled width and a
 * "label: N%" caption, then draws the frame. Its single event covers the whole screen, so any
 * action sends packet 7.
 */
package game;

import java.util.Vector;

public final class ProgressScreen extends BaseScreen {
   public Screen previousScreen;
   private long startTime;
   private int elapsed;
   private int duration;
   public int seconds;
   private String label;

   public ProgressScreen(GameWorld host, int duration, String label, int seconds) {
      this.game = host;
      this.label = label;
      this.seconds = seconds;
      // Records whatever screen is on top of the host at construction.
      this.previousScreen = this.game.topScreen;
      this.resize(150, 16);
      this.setPosition(Game.getInstance().screenWidth / 2 - 75, Game.getInstance().screenHeight - 100);
      this.closing = false;
      this.duration = duration;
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
      // Elapsed time never exceeds duration, so percent stays within 0 to 100, and duration must
      // not be 0. For example, elapsed 750 of duration 1500 gives 50, and with width 150 the fill
      // is 50 * 148 / 100 = 74 pixels.
      int percent = this.elapsed * 100 / this.duration;
      int barWidth = this.width - 2;
      int barHeight = this.height - 2;
      int fillWidth = percent * barWidth / 100;
      graphics.setColor(-16777216);
      graphics.fillRect(2, 2, barWidth, barHeight);
      Icon.drawStretched(graphics, 93, 0, 2, 2, fillWidth, barHeight);
      TextRenderer.drawString(graphics, this.label + ": " + percent + "%", this.width / 2, this.height / 2, 2, -7079423);
      Drawing.drawImage(graphics, 376, 0, this.width, this.height, 0);
      Drawing.drawImage(graphics, 376, -180, this.width, 0, 0);
      Drawing.drawImage(graphics, 376, -360, 0, this.height, 0);
      Drawing.drawImage(graphics, 376, 180, 0, 0, 0);
      Icon.drawStretched(graphics, 375, 90, 2, this.height, this.width - 2, 2);
      Icon.drawStretched(graphics, 375, -270, 2, 0, this.width - 2, 2);
      Icon.drawStretched(graphics, 375, 0, this.width, 2, 2, this.height - 2);
      Icon.drawStretched(graphics, 375, -360, 0, 2, 2, this.height - 2);
   }

   @Override
   public final void update() {
      this.elapsed = (int)(Util.currentTime() - this.startTime);
      if(this.elapsed > this.duration) {
         this.elapsed = this.duration;
      }

   }

   @Override
   public final Vector getEvents() {
      Vector events = new Vector();
      // Shifting by -x and -y makes the rectangle span the whole screen in this screen's local
      // coordinates; onAction does not check id 1000.
      events.add(new Event2(1000, -this.x, -this.y, Game.getInstance().screenWidth - this.x, Game.getInstance().screenHeight - this.y, null, this));
      return events;
   }

   @Override
   public final void onAction(Event2 event, int pointerX, int pointerY) {
      try {
         (new Packet((byte)7)).send();
      } catch (Exception e) {
         ;
      }
   }
}
