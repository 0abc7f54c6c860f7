/*
 * Dialog with one text field: event 190 takes the field's text, clears the field and sends the
 * text in a packet whose type comes from sendType. paint labels the field with the inherited title
 * and formats this class's own title into the line below it, so nameField must be set before the
 * dialog is drawn.
 */
package game;

import com.game.text.Strings;

public final class ItemPage extends Dialog {

    /**
     * Shadows the inherited title: this one fills nameFormat, while super.title labels the field.
     */
    public String title;
    public byte sendType;
    public Banner2 nameField;

    public ItemPage(String string, Base screenManager) {
        super(string, screenManager, 0);
        this.setSize(240, 160);
    }

    /** The text field whose text is sent. */
    public final Banner2 getInput() {
        return nameField;
    }

    @Override
    public void paint(Graphics g) {
        paintWindow(g, this.x, this.y, this.width, this.height, this.message, (byte) 2, this.closing);
        paintFrame(g, 6, 33, this.width - 12, this.height - 48, -11, 55, 56);
        if (this.frame != null) {
            g.drawAction(this.frame, 0, 0, this.frame.width, this.frame.height, 0, this.width / 2, getHeaderHeight() + 25, 3);
        }
        TextRenderer.drawTextAnchored(TextRenderer.font, g, super.title, this.nameField.x - 10, this.nameField.y - 16, 1, -1, -16777216);
        TextRenderer.drawTextAnchored(TextRenderer.font, g, Util.format(Strings.nameFormat, this.title), this.width / 2 - 5, this.nameField.y + 5, 2, -2560, -16777216);
    }

    @Override
    public void onAction(Event2 event, int event2, int n2) {
        if (event.id == 190) {
            ItemPage itemPage = this;
            try {
                Banner2 input;
                String text = "";
                // With no field the packet still goes out, carrying an empty string.
                if ((input = itemPage.getInput()) != null) {
                    text = input.getText();
                    // The field is cleared before sending, so a failed send still loses the typed
                    // text.
                    input.setText("");
                }
                final Packet packet = Packet.create(itemPage.sendType);
                packet.writeString(text);
                packet.send();
            } catch (Exception ex) {
                Util.logError(ex);
            }
        }
    }
}
