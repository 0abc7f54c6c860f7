/*
 * Shows a centered 180 by 130 prompt with a wrapped message, a text field, a numeric amount field
 * that starts at 1 and one OK button whose action id the caller chooses. When an action arrives,
 * onAction reads the text field and sends it in a Packet, as text or as a number depending on the
 * id. The 300 id also sends the public state value and the amount. The caller sets state, and
 * update locks the amount field for two of its values, after which paint shows a hint beneath it.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

public final class InputDialog extends BaseScreen {

    private Banner2 nameField;
    private Banner2 amountField;
    private String[] lines;
    public int state;

    public InputDialog(Base screenManager, String title, int maxLen, int actionId) {
        this.layer = 2;
        this.game = screenManager;
        this.closing = false;
        this.setSize(180, 130);
        this.center();
        // The amount field is added before the name field and starts editable with the text "1",
        // so a number can always be read from it.
        this.amountField = this.createNumberField(70, 76, 70, "", this, 2);
        this.amountField.inputMode = 1;
        this.amountField.setText("1");
        this.amountField.setEditable(true);
        this.addField(this.amountField);
        this.nameField = this.createTextField(20, 52, 120, "", this, 0, maxLen);
        this.addField(this.nameField);
        // Wraps the title to the dialog width minus 20, which is 160 pixels here; paint stacks the
        // resulting lines.
        this.lines = TextRenderer.wrap(TextRenderer.bodyFont, title, this.width - 20);
        this.addButton(Strings.okLabel, actionId);
    }

    @Override
    public final void onKey(int i) {
    }

    @Override
    public final void paint(Graphics d) {
        this.drawPanel(d, 0, 0, this.width, this.height, 80, 55, 56);
        // Lines are 12 pixels apart and the block is centered on half the content height: with 3
        // lines the offsets are -18, -6 and 6.
        for (int i = 0; i < this.lines.length; i++)
            TextRenderer.drawLabel(TextRenderer.bodyFont, d, this.lines[i], (this.width - 8) / 2, this.contentHeight() / 2 + i * 12 - this.lines.length * 6, 2, -1, -16777216);
        // The hint only appears once update has locked the amount field.
        if (!this.amountField.editable)
            TextRenderer.drawLabel(TextRenderer.bodyFont, d, Strings.fieldHint, this.nameField.x, this.amountField.y + 10, 0, -1, -16777216);
    }

    @Override
    public final void update() {
        if (this.state == 828 || this.state == 835)
            this.amountField.setEditable(false);
    }

    @Override
    public final Vector getEvents() {
        Vector vector;
        vector = super.getEvents();
        vector.addElement(new Event2(0, 0, 0, this.width, this.height, this.contentList, this));
        return vector;
    }

    @Override
    public final void handleMessage(int i, Object object, Listener listener) {
    }

    @Override
    public final void onAction(Event2 event, int clickX, int clickY) {
        // Each closing branch calls close only after send returns, so an exception is swallowed
        // and leaves the dialog open; the 300 branch never closes it.
        switch (event.id) {
            case 100:
                try {
                    Packet packet;
                    (packet = new Packet((byte) -93)).writeString(this.nameField.getText());
                    packet.send();
                    this.close();
                } catch (Exception exception) {
                }
                break;
            case 101:
                try {
                    Packet packet;
                    (packet = new Packet((byte) -92)).writeInt(this.nameField.getNumber());
                    packet.send();
                    this.close();
                } catch (Exception exception) {
                }
                break;
            case 102:
                try {
                    Packet packet;
                    (packet = Packet.obtain((byte) -92)).writeString(this.nameField.getText());
                    packet.send();
                    this.close();
                } catch (Exception exception) {
                }
                break;
            case 300:
                try {
                    Packet packet;
                    (packet = new Packet((byte) -33)).writeString(this.nameField.getText());
                    packet.writeShort(this.state);
                    packet.writeInt(this.amountField.getNumber());
                    packet.send();
                } catch (Exception exception) {
                }
                break;
        }
    }
}
