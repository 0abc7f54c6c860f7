/*
 * A small dialog where the player types an amount of silver and bets it on the target id given at
 * construction. The constructor builds the amount field and two buttons. onAction checks the
 * amount against zero and the world's gold. A valid amount is sent as a packet of type 122,
 * subtype 101, with the target byte and the amount. Either button closes the dialog.
 */
package game.ui;

import com.game.text.Strings;
import game.Banner2;
import game.BaseScreen;
import game.Event2;
import game.Game;
import game.Graphics;
import game.Listener;
import game.Packet;
import game.Screen;
import game.Base;
import game.TextRenderer;
import game.World;

import java.util.Vector;

public final class PlaceBetDialog extends BaseScreen
{
    private Banner2 amountField;
    private int targetId;
    
    public PlaceBetDialog(final Base manager, final int c) {
        this.targetId = 0;
        this.targetId = c;
        this.layer = 2;
        this.game = manager;
        this.closing = false;
        this.setSize(180, 112);
        // For the 180-wide, 112-high dialog the field starts at x 25 (90 minus 130/2) and y 32;
        // the next line widens it by 30.
        this.amountField = this.addTextField(this.width / 2 - (this.width / 2 + 40) / 2, this.height / 2 - 24, 100, "", (Screen)this, 2);
        this.amountField.resize(this.amountField.width + 30, this.amountField.height);
        // Nine characters at most; nine digits stay within int range.
        this.amountField.maxLength = 9;
        this.addButton(26, this.height - 35, "\u0110\u1eb7t C\u01b0\u1ee3c", this, 2907, -8);
        this.addButton(this.width - 86, this.height - 35, Strings.cancelLabel, this, 2908, -8);
    }
    
    @Override
    public final void onValueChanged(final int n, final Object loot, final Listener listener) {
    }
    
    @Override
    public final void onKey(final int n) {
    }
    
    @Override
    public final void paint(final Graphics graphics) {
        paintFrame(graphics, 0, 0, this.width, this.height, 80, 55, 56);
        TextRenderer.drawString(TextRenderer.normalFont, graphics, "Nh\u1eadp s\u1ed1 b\u1ea1c mu\u1ed1n \u0111\u1eb7t c\u01b0\u1ee3c:", this.width / 2, this.height / 2 - 30, 2, -1, -16777216);
    }
    
    public final void onShow() {
    }
    
    @Override
    public final Vector getEvents() {
        super.getEvents();
        // The only event returned covers the whole dialog and carries its title bar.
        final Vector<Event2> vector = new Vector<Event2>();
        vector.addElement(new Event2(0, 0, 0, this.width, this.height, this.titleBar, this));
        return vector;
    }
    
    @Override
    public final void onAction(final Event2 event2, final int n, final int n2) {
        switch (event2.id) {
            case 2907:
                if (this.amountField.getNumber() <= 0) {
                    Game.getInstance().notifier.showMessage(Strings.invalidAmount, -65536);
                }
                else if (this.amountField.getNumber() > World.getInstance().gold) {
                    Game.getInstance().notifier.showMessage("B\u1ea1n kh\u00f4ng \u0111\u1ee7 b\u1ea1c \u0111\u1ec3 \u0111\u1eb7t c\u01b0\u1ee3c", -65536);
                }
                else {
                    // Any exception while building or sending the packet is swallowed, so a failed
                    // send shows no message.
                    try {
                        final Packet packet;
                        (packet = new Packet((byte)122)).writeByte(101);
                        packet.writeByte(this.targetId);
                        packet.writeInt(this.amountField.getValue());
                        packet.send();
                    }
                    catch (Exception ex) {}
                }
                // Reached after a rejected amount as well, so the player must reopen the dialog to
                // retry.
                this.close();
                return;
            case 2908: {
                this.close();
                break;
            }
            default:
                break;
        }
    }
}
