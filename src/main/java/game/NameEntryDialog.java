/*
 * Fixed 220 by 125 dialog with one text field of up to 200 characters. The event id 100 given with
 * its title sends the field's text in packet -93, and a failure while building or sending shows
 * sendFailedMessage. Any other event is ignored.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

public final class NameEntryDialog extends BaseScreen {

    private TextField nameField;
    
    public NameEntryDialog(Base g) {
        layer = 2;
        game = g;
        closing = false;
        setSize(220, 125);
        center();
        
        nameField = addTextField(10, 40, 170, "", this, 3);
        nameField.maxLength = 200;
        addTitle(Strings.submitTitle, 100);
    }

    @Override
    public final void onValueChanged(int code, Object data, Listener callback) {}

    @Override
    public final void onKey(int interval) {}

    @Override
    public final void paint(Graphics g) {
        drawBorder(g, 0, 0, width, height, 80, 55, 56);
        TextRenderer.drawText(TextRenderer.font, g, Strings.inputPrompt, 10, 28, 0, -1, -16777216);
    }

    @Override
    public final void tick() {}

    @Override
    public final Vector getEvents() {
        super.getEvents();
        
        Vector elements = new Vector();
        // The parent's events are discarded. The only registered event is one with id 0 spanning
        // the whole dialog.
        elements.addElement(new Event2(0, 0, 0, width, height, close, this));
        return elements;
    }

    @Override
    public final void onAction(Event2 widget, int direction, int buttonId) {
        try {
            switch (widget.id) {
                case 100: 
                    try {
                        Packet packet = Packet.create((byte) -93);
                        packet.writeString(nameField.getText());
                        packet.send();
                    } catch (Exception ex) {
                        // Only packet failures show a message; any other exception in onAction is
                        // swallowed.
                        Game.getInstance().screens.showStatusMessage(Strings.sendFailedMessage, -1);
                        return;
                    }
                    break;
                default:
                    return;
            }
        } catch (Exception ex) {
        }
    }
}
