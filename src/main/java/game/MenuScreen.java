/*
 * Draws a backdrop with five animated menu items. Through the shared state's timer, it returns to
 * the main menu once a countdown started elsewhere reaches zero. The constructor builds the items
 * and clamps feature 18 to at most 1. update and paint then drive each item every frame, and an
 * action with id 2002 closes the current state.
 */
package game;

import java.util.Vector;

public class MenuScreen extends Base {

    // ==================== Fields ====================

    
    private MenuItem[] items;

    // ==================== Constructor ====================

    
    public MenuScreen() {
        this.items = new MenuItem[5];

        // Create the five menu items
        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = new MenuItem(2, 1, 0, 1, i, this.items.length, Game.getInstance().width, Game.getInstance().height);
        }

        // Clamp feature 18 to at most 1
        if (Features.getInstance().getValue(18) > 1) {
            Features.getInstance().setValue(18, 1);
        }
    }

    public void onEnter() {

    }

    // ==================== Initialize ====================

    
    @Override
    public void initialize() {
        // Empty
    }

    // ==================== Update ====================

    
    @Override
    public void update() {
        try {
            // An item that throws is logged, and the items after it are not updated this frame.
            for (int i = 0; i < this.items.length; i++) {
                this.items[i].update();
            }
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    // ==================== On Pause ====================

    
    @Override
    public void onPause() {
        // Empty
    }

    // ==================== Draw ====================

    
    @Override
    public void paint(Graphics g) {
        try {
            // The countdown takes one step per paint, so a timer of 50 ends after 50 frames; at
            // zero nothing is drawn and control returns to the menu.
            if (context.getState().timer > 0) {
            	context.getState().timer--;
                if (context.getState().timer == 0) {
                    Game.getInstance().returnToMenu();
                    return;
                }
            }
            // The background is created on the first paint and kept on the shared context, where
            // SaveSlotScreen.paint draws it without creating it.
            if (context.background == null) {
            	context.background = Chance.create();
            }
            // Drawn at the screen centre with the view scale taken from Graphics.
            g.drawRegion(context.background, 0, 0, context.background.width, context.background.height, 0,
                    Game.getInstance().width / 2, Game.getInstance().height / 2, Graphics.getViewX(), Graphics.getViewY(), 3);

            // ConfirmScreen instances skip the menu items
            if (!(this instanceof ConfirmScreen)) {
                for (int i = 0; i < this.items.length; i++) {
                    this.items[i].draw(g);
                }
            }
        } catch (Exception e) {
        }
    }

    // ==================== Get Screen List ====================

    
    @Override
    public Vector getEvents() {
        // Returns a fresh empty list, so this screen adds no touch regions of its own.
        return new Vector();
    }

    @Override
    public void onKey(int n) {

    }

    // ==================== On Touch ====================

    
    @Override
    public void onAction(Event2 event, int touchX, int touchY) {
        // Id 2002 closes the current state; every other id is ignored.
        if (event.id == 2002) {
            context.getState();
            context.closeState();
        }
    }

    // ==================== On Message ====================

    
    @Override
    public void handleMessage(int messageId, Object data, Listener sender) {

    }

    // ==================== Release ====================

    @Override
    public void release() {
    }
}
