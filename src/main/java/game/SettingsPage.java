/*
 * Small centered window with on and off buttons that reflect and change feature flag 9. The
 * buttons share one toggle, and choosing either one reaches onValueChanged, which stores the flag.
 */
package game;

import com.game.text.Strings;

public final class SettingsPage extends BaseScreen {

    private Button yesButton;
    private Button noButton;
    private Toggle toggle;

    public SettingsPage(Base manager) {
        this.game = manager;
        setSize(180,100);
        center();
        // Both buttons share this toggle, seeded from setting 9; its id 1000 is the message
        // handled in onValueChanged.
        toggle = new Toggle(1000,Features.getInstance().isEnabled(9) ? 0 : 1);
        yesButton = addButton(15,40,Strings.onLabel,this,toggle);
        noButton = addButton(15,65,Strings.offLabel,this,toggle);
    }

    public void onTick(int id) {
    }

    public void onValueChanged(int id, Object data, Listener sender) {
        if(id==1000) {
            // Writes the flag on every change, including a reselect of the current button.
            Features.getInstance().setEnabled(9,toggle.selected==0);
        }
    }

    public void handleEvent(Event2 event, int event2, int n2) {
    }

    public void paint(Graphics g) {
        // The window has no body; the buttons added as children carry the content.
        paintWindow(g, this.x, this.y, this.width, this.height, Strings.toggleLabels[1], (byte)2, false);
    }

    public void update() {
    }

}
