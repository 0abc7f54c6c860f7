/*
 * Shows a purchase window for one item: the item's first positive price picks the currency, a
 * count field (1 to 9999) sets how many to buy, and update recomputes the total cost and whether
 * the player can afford it. The constructor fixes the currency kind and builds the controls,
 * update runs each tick to refresh the total, the balance and the warning cooldown, and paint
 * draws from those fields. onAction handles the count buttons, the item menu and the buy button. A
 * buy that passes both checks sends packet 121 with the item's type id and count.
 */
package game;

import com.game.text.Strings;

import java.util.Vector;

public final class BuyPage extends BaseScreen {

    private boolean affordable = true;
    private String balanceText = "";
    /**
     * Currency code passed to paintText; it stays 0 when no price is positive.
     */
    private byte kind;
    /**
     * Ticks left for the blinking "not enough" warning; set to 50 by a refused buy and lowered by
     * one per update.
     */
    private int cooldown = 0;
    private Banner2 countInput;
    private Item target;
    private Cursor cursor;
    public byte variant;
    /**
     * Count times unit price, refreshed in every update and read by paint and the buy check.
     */
    private long total;
    /**
     * True only while the item menu opened by event 1000 is up; the icon is drawn highlighted
     * then.
     */
    private boolean selecting;

    public BuyPage(Base manager, Item item, byte page) {
        this.variant = page;
        this.layer = 2;
        this.game = manager;
        this.target = item;
        this.closing = false;
        // Prices are tested in a fixed order (gold, crystal, token, shard, resource) and the first
        // positive one wins; an item with goldPrice 0 and crystalPrice 5 gets kind 3.
        if (item.goldPrice > 0) {
            kind = 2;
        } else if (item.crystalPrice > 0) {
            kind = 3;
        } else if (item.tokenPrice > 0) {
            if (GameWorld.getInstance().autoAttackEnabled) {
                kind = 7;
            } else {
                kind = 0;
            }
        } else if (item.shardPrice > 0) {
            kind = 1;
        } else if (item.resourcePrice > 0) {
            kind = 4;
        }
        this.setSize(220, 155);
        // Four digits fit the 9999 maximum, and the field starts at 1 so the first total equals
        // one unit's price.
        countInput = addInput(54, 43, 60, "", this, 2);
        countInput.maxLength = 4;
        countInput.min = 1;
        countInput.max = 9999;
        countInput.setText("1");
        this.addChild(countInput);
        // The ids 1001 and 1002 given here are the ones onAction uses to lower and raise the
        // count.
        Component prevButton = addComponent(119, 46, "", this, 1001, 58);
        Component nextButton = addComponent(140, 46, "", this, 1002, 57);
        Button2 buyButton = addButton2(Strings.buyText, 1003);
        Button buyAsLabel = buyButton;
        buyButton.setIconOffset(-8);
        // Pushes the buy button 26 pixels left and the close button 40 pixels right so they do not
        // overlap.
        buyAsLabel.setPosition(buyAsLabel.x - 26, buyAsLabel.y);
        Button2 closeButton = addButton2(Strings.closeText, -7);
        Button closeAsLabel = closeButton;
        closeButton.setIconOffset(-8);
        closeAsLabel.setPosition(closeAsLabel.x + 40, closeAsLabel.y);
        cursor = new Cursor((byte) 1, 9, 9, 30, 30, 30, 1, 1);
        // Only page 40 enables the count controls explicitly; other pages leave them in whatever
        // state the add calls produced.
        if (page != 40) {
            return;
        }
        prevButton.setEnabled(true);
        nextButton.setEnabled(true);
        countInput.setEnabled(true);
    }

    public int getType() {
        return 5;
    }

    public void onMessage(int id, Object data) {
    }

    public void onValueChanged(int id, Object data, Listener sender) {
    }

    public void onKey(int id) {
    }

    public void paint(Graphics g) {
        paintFrame(g, 0, 0, this.width, this.height, 80, 55, 56);
        drawItemIcon(g, cursor.x, cursor.y, target, selecting);
        TextRenderer.drawText(TextRenderer.font, g, target.getTemplate().name, 44, 15, 0, -1, -16777216);
        TextRenderer.drawText(TextRenderer.font, g, Strings.priceLabel, 44, 30, 0, -10831436, -16777216);
        TextRenderer.drawText(TextRenderer.font, g, target.getPrice() + "", 64, 30, 0, -1, -16777216);
        paintText(g, 64, 30, target.getPrice() + "", kind);
        TextRenderer.drawText(TextRenderer.font, g, Strings.stockLabel, 9, 55, 0, -10831436, -16777216);
        TextRenderer.drawText(TextRenderer.font, g, Strings.balanceLabel, 9, 75, 0, -10831436, -16777216);
        TextRenderer.drawText(TextRenderer.font, g, total + "", 54, 75, 0, -1, -16777216);
        paintText(g, 54, 75, total + "", kind);
        TextRenderer.drawText(TextRenderer.font, g, Strings.requiredLabel, 9, 95, 0, -10831436, -16777216);
        TextRenderer.drawText(TextRenderer.font, g, balanceText, 54, 95, 0, -2560, -16777216);
        paintText(g, 54, 95, balanceText, kind);
        // the "not enough" warning blinks while the cooldown runs down
        if (!affordable && (cooldown == 0 || cooldown % 10 > 5)) {
            TextRenderer.drawText(TextRenderer.font, g, Strings.selectedPrefix + " " + (GameWorld.getInstance().autoAttackEnabled ?  "Th\u1ebb L\u1ee5c \u0110\u1ea1o" : (target.goldPrice > 0 ? Strings.priceTypeNames[0] : (target.crystalPrice > 0 ? Strings.priceTypeNames[1] : (target.tokenPrice > 0 ? Strings.priceTypeNames[2] : (target.shardPrice > 0 ? Strings.priceTypeNames[3] : (target.resourcePrice > 0 ? Strings.priceTypeNames[4] : "")))))), 9, 113, 0, -65536, -16777216);
        }
    }

    public void update() {
        affordable = true;
        // The count is cast to long before multiplying, so 9999 units at 1,000,000 each give
        // 9,999,000,000 instead of wrapping around the int range.
        total = (long) countInput.getValue() * target.getPrice();
        // The balance is chosen in the same order as kind in the constructor, so the shown balance
        // and the price belong to the same currency.
        if (target.goldPrice > 0) {
            balanceText = Unit.getInstance().coins + "";
            if (Unit.getInstance().coins < total) {
                affordable = false;
            }
        } else if (target.crystalPrice > 0) {
            balanceText = Unit.getInstance().gems + "";
            if (Unit.getInstance().gems < total) {
                affordable = false;
            }
        } else if (target.tokenPrice > 0) {
            balanceText = Unit.getInstance().gold + "";
            if (Unit.getInstance().gold < total) {
                affordable = false;
            }
        } else if (target.shardPrice > 0) {
            balanceText = Unit.getInstance().bonusCoins + "";
            if (Unit.getInstance().bonusCoins < total) {
                affordable = false;
            }
        } else if (target.resourcePrice > 0) {
            balanceText = GameWorld.getInstance().resourceB + "";
            if (GameWorld.getInstance().resourceB < total) {
                affordable = false;
            }
        }
        // With auto attack on, this value replaces whatever balance the branches above picked and
        // becomes the only one that decides affordability.
        if(GameWorld.getInstance().autoAttackEnabled)
        {
            balanceText = GameWorld.getInstance().height + "";
            if (GameWorld.getInstance().height < total) {
                affordable = false;
            }
        }
        if (cooldown > 0) {
            cooldown--;
        }
        // At cursor step (3, 0) the tutorial pointer goes to the buy row once the total is 3 or
        // more, and beside the count buttons before that.
        if (GameWorld.getInstance().cursorX == 3 && GameWorld.getInstance().cursorY == 0) {
            if (total >= 3) {
                int x = this.x + 75;
                Game.getInstance().pointer.setPosition(x, y + 140);
            } else {
                int x = this.x + 150;
                Game.getInstance().pointer.setPosition(x, y + 48);
            }
            Game.getInstance().pointer.visible = true;
        }
    }

    /**
     * The returned list holds just two entries: the icon cursor as event 1000 and one area
     * covering the whole window.
     */
    public Vector getEvents() {
        super.getEvents();
        Vector events = new Vector();
        events.addElement(cursor.newEvent(1000, this));
        events.addElement(new Event2(0, 0, 0, width, height, super.titleBar, this));
        return events;
    }

    public void onAction(Event2 event, int event2, int n2) {
        // Cleared on every action, so the icon highlight lasts only until the next action that is
        // not a menu open.
        selecting = false;
        switch (event.id) {
            case 1000: {
                selecting = true;
                popup = createMenu(this, 39, 10, 30, target);
                break;
            }
            case 1001: {
                // Lowering below min snaps back, so pressing minus at 1 leaves the count at 1.
                countInput.setValue(countInput.getValue() - 1);
                if (countInput.getValue() >= countInput.min) {
                    break;
                }
                countInput.setValue(countInput.min);
                break;
            }
            case 1002: {
                countInput.setValue(countInput.getValue() + 1);
                break;
            }
            case 1003: {
                // affordable and total come from the last update call, not from this press.
                if (total < 1) {
                    break;
                }
                if (!affordable) {
                    // Restarts the 50-tick blink instead of sending anything.
                    cooldown = 50;
                    break;
                }
                BuyPage buyPage = this;
                try {
                    Packet packet = new Packet((byte) 121);
                    packet.writeInt(buyPage.target.typeId);
                    packet.writeInt(buyPage.countInput.getValue());
                    packet.send();
                } catch (Exception ex) {
                    Util.logError(ex);
                }
                break;
            }
        }
    }
}
