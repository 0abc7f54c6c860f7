/*
 * Shows a fixed info panel with its title and the first line of Strings.infoLines, and on action
 * 1003 opens a message box as the popup; the key, value and per-frame callbacks do nothing.
 */
package game;

import com.game.text.Strings;

public final class InfoDialog extends BaseScreen {

  public static InfoDialog getInstance() {
    return null;
  }

  @Override
  public final void onKey(int key) {
  }

  @Override
  public final void onValueChanged(int event, Object source, Listener originator) {
  }

  /**
   * Code 1003 opens the info message box as the popup. It sits 100 pixels left of and
   * 75 above the dialog's centre.
   */
  @Override
  public final void onAction(Event2 event, int x, int y) {
    switch (event.id) {
      case 1002: {
        throw null;
      }
      case 1003: {
        this.popup = this.addMessageBox(Strings.infoMessageTitle, Strings.infoMessageText, this, this.width / 2 - 100, this.height / 2 - 75);
        return;
      }
      default: {
        return;
      }
    }
  }

  @Override
  public final void paint(Graphics g) {
    this.drawPanel(g, this.x, this.y, this.width, this.height, Strings.infoTitle, (byte) 2, true);
    GameFont font = TextRenderer.font;
    String line = Strings.infoLines[0];
    // Only index 0 of infoLines is drawn, 10 pixels in from the left and 10 below the header.
    TextRenderer.drawText(font, g, line, 10, this.getHeaderHeight() + 10, 0, -1);
  }

  @Override
  public final void update() {
  }
}
