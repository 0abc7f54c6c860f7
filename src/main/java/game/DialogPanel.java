/*
 * Adds nothing to Panel beyond a constructor that passes the game through.
 */
package game;

/**
 * Windows whose tab bar (ListPanel2) shows each tab's count (ListModel.counts) after its title.
 */
public abstract class DialogPanel extends Panel {

    public DialogPanel(Base game) {
        super(game);
    }
}
