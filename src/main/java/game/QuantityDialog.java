/*
 * Asks how many of an item to use, with minus and plus buttons beside a number field that starts
 * at 1. On OK, a value from 0 up to the item's count closes the dialog and calls
 * GameClient.useItem once per unit of the quantity. Any other value shows a message and leaves the
 * dialog open.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

public final class QuantityDialog extends BaseScreen
{
   private Banner2 quantitySpinner;
   private Item unit;
   
   public QuantityDialog(final Base manager, final Item unit) {
      this.layer = 2;
      this.game = manager;
      this.unit = unit;
      this.closing = false;
      this.setSize(180, 120);
      this.quantitySpinner = this.addNumberField(54, 43, 60, "", this, 2);
      this.quantitySpinner.inputMode = 1;
      this.quantitySpinner.setText("1");
      this.addField(this.quantitySpinner);
      // Ids 1001 and 1002 step the field down and up in onAction.
      this.addButton(119, 46, "", this, 1001, 58);
      this.addButton(140, 46, "", this, 1002, 57);
      final Button2 okButton = this.addFooterButton(Strings.okLabel, 1003);
      final Component okWidget = okButton;
      // OK moves 27 px left and Cancel 40 px right of where the footer placed them.
      okButton.setTextOffset(-8);
      okWidget.setPosition(okWidget.x - 27, okWidget.y);
      final Button2 cancelButton = this.addFooterButton(Strings.cancelLabel, -7);
      final Component cancelWidget = cancelButton;
      cancelButton.setTextOffset(-8);
      cancelWidget.setPosition(cancelWidget.x + 40, cancelWidget.y);
   }
   
   @Override
   public final void onMessage(final int n, final Object o) {
   }
   
   @Override
   public final void onValueChanged(final int n, final Object o, final Listener listener) {
   }
   
   @Override
   public final void onKey(final int n) {
   }
   
   @Override
   public final int getHeight() {
      return 5;
   }
   
   @Override
   public final void paint(final Graphics g) {
      this.drawPanel(g, 0, 0, this.width, this.height, 80, 55, 56);
      TextRenderer.drawString(TextRenderer.titleFont, g, Strings.quantityTitle, 9, 20, 0, -1, -16777216);
      TextRenderer.drawString(TextRenderer.smallFont, g, Strings.quantityPrompt, 9, 55, 0, -10831436, -16777216);
   }
   
   @Override
   public final void update() {
   }
   
   @Override
   public final Vector getEvents() {
      super.getEvents();
      Vector<Event2> elements;
      (elements = new Vector<Event2>()).addElement(new Event2(0, 0, 0, this.width, this.height, this.clickId, this));
      return elements;
   }
   
   @Override
   public final void onAction(final Event2 event, final int pointerX, final int pointerY) {
      switch (event.id) {
         case 1001: {
            int quantity = this.quantitySpinner.getValue() - 1;
            // The decrement floors at 1: from 1 it would reach 0 and is reset to 1.
            if (quantity <= 0) {
               quantity = 1;
            }
            this.quantitySpinner.setValue(quantity);
            break;
         }
         case 1002: {
            // No upper limit here; OK rejects values above the item count.
            this.quantitySpinner.setValue(this.quantitySpinner.getValue() + 1);
            break;
         }
         case 1003: {
            try {
               if (this.quantitySpinner.getValue() >= 0 && this.quantitySpinner.getValue() <= this.unit.getCount()) {
                  // The dialog closes before the uses; a quantity of 0 closes it without any use.
                  this.close();
                  for (int i = 0; i < this.quantitySpinner.getValue(); ++i) {
                     GameClient.getInstance();
                     GameClient.useItem(this.unit);
                  }
               }
               else {
                  GameClient.getInstance().showMessage(Strings.invalidQuantityMessage, -65536);
               }
            }
            catch (Exception e) {
               Util.logError(e);
            }
            break;
         }
      }
   }
}
