/*
 * Only adds the kind to a HostPanel built with fixed arguments; the labels are passed on to
 * HostPanel.
 */
package game;

/**
 * The accessory window the server opens (UI codes 60 to 63 and 68 to 71, and 78): kind names
 * what it takes, 60/68 necklaces, 61/69 rings, 62/71 earrings, 63/70 bracelets, 78 items with a
 * bonus. Kinds 68 to 71 hold one item in special slot 0; the others fill the first free special
 * slot. The labels are its tabs, before the inventory tab.
 */
public final class PauseMenu extends HostPanel {

    /**
     * One of the UI codes listed above, kept as a byte.
     */
    public final byte kind;

    public PauseMenu(Base game, String[] labels, byte kind) {
        super(game, labels, 3, 0, 1, 0);
        this.kind = kind;
    }
}
