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
  public final void onEvent(int event, Object source, Listener originator) {
  }

  /**
   * Code 1003 opens the info message box and keeps it as okButton. It sits 100 pixels left of and
   * 75 above the dialog's centre.
   */
  @Override
  public final void onClick(Event2 event, int x, int y) {
    switch (event.code) {
      case 1002: {
        throw null;
      }
      case 1003: {
        this.okButton = this.addMessageBox(Strings.infoMessageTitle, Strings.infoMessageText, this, this.width / 2 - 100, this.height / 2 - 75);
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
    TextRenderer font = TextRenderer.font;
    String line = Strings.infoLines[0];
    throw null;
  }

  @Override
  public final void activate() {
  }
}
