/*
 * Small window that shows the player's balance in one currency, chosen by mode, and a 12-character
 * input. The submit button sends packet -46 with the mode and the input value, then closes the
 * window. Modes 0 to 3 map to the same currencies as BuyPage's kind codes 0 to 3 (gold, bonus
 * coins, coins and gems, labelled by priceTypeNames 2, 3, 0 and 1).
 */
package game;

import com.game.text.Strings;

import java.util.Vector;

public final class ScorePage extends BaseScreen {

    public byte mode;
    private Banner2 gauge;

    public ScorePage(Base manager, byte kind) {
        this.mode = kind;
        this.layer = 2;
        this.game = manager;
        this.closing = false;
        this.setSize(220, 125);
        // The input's listener id is the mode byte itself.
        gauge = new Banner2(85, 40, 100, "", this, kind);
        gauge.maxLength = 12;
        this.addChild(gauge);
        addButton2(Strings.titleText, 100);
    }

    public void onValueChanged(int id, Object data, Listener sender) {
    }

    public void onKey(int id) {
    }

    public void paint(Graphics g) {
        paintFrame(g, 0, 0, this.width, this.height, 80, 55, 56);
        // Modes other than 0 to 3 draw only the frame.
        switch(mode) {
            case 0:
                TextRenderer.drawText(TextRenderer.font, g, Strings.resourcePrefix + Util.formatNumber(Unit.getInstance().gold) + " " + Strings.priceTypeNames[2], 10, 28, 0, -1, -16777216);
                TextRenderer.drawText(TextRenderer.font, g, Util.format(Strings.infoFormat, Strings.priceTypeNames[2]), 10, 50, 0, -1, -16777216);
                return;
            case 1:
                TextRenderer.drawText(TextRenderer.font, g, Strings.resourcePrefix + Util.formatNumber(Unit.getInstance().bonusCoins) + " " + Strings.priceTypeNames[3], 10, 28, 0, -1, -16777216);
                TextRenderer.drawText(TextRenderer.font, g, Util.format(Strings.infoFormat, Strings.priceTypeNames[3]), 10, 50, 0, -1, -16777216);
                break;
            case 2:
                TextRenderer.drawText(TextRenderer.font, g, Strings.resourcePrefix + Util.formatNumber(Unit.getInstance().coins) + " " + Strings.priceTypeNames[0], 10, 28, 0, -1, -16777216);
                TextRenderer.drawText(TextRenderer.font, g, Util.format(Strings.infoFormat, Strings.priceTypeNames[0]), 10, 50, 0, -1, -16777216);
                return;
            case 3:
                TextRenderer.drawText(TextRenderer.font, g, Strings.resourcePrefix + Util.formatNumber(Unit.getInstance().gems) + " " + Strings.priceTypeNames[1], 10, 28, 0, -1, -16777216);
                TextRenderer.drawText(TextRenderer.font, g, Util.format(Strings.infoFormat, Strings.priceTypeNames[1]), 10, 50, 0, -1, -16777216);
                return;
        }
    }

    public void update() {
    }

    public Vector getEvents() {
        super.getEvents();
        Vector events = new Vector();
        events.addElement(new Event2(0, 0, 0, width, height, super.titleBar, this));
        return events;
    }

    public void onAction(Event2 event, int event2, int n2) {
        try {
            switch (event.id) {
                case 100: {
                    ScorePage scoreDialog = this;
                    try {
                        // close comes after send, so if building or sending the packet throws, the
                        // window stays open and shows the error message.
                        final Packet packet = Packet.create((byte) -46);
                        packet.writeByte((int) scoreDialog.mode);
                        // Whatever number the gauge holds is written as a short.
                        packet.writeShort(scoreDialog.gauge.getValue());
                        packet.send();
                        scoreDialog.close();
                    } catch (Exception ex) {
                        Game.getInstance().inventory.showStatusMessage(Strings.errorMessage, -1);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception ex2) {
        }
    }
}
