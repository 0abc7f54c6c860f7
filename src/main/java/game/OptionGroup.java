/*
 * Describes one group offer: its title, its items and its button icon, with the icon fixed at
 * construction from the flag.
 */
package game;

/**
 * An offer of AuctionPanel's group tab: a title, the items it holds and the icon its buy button
 * shows. The server flags an offer per group; a flagged offer shows the sale badge (image 757,
 * the badge the sale tab draws under its discount).
 */
public final class OptionGroup {

    public final String title;
    public final Item[] entries;
    /** The button icon: the sale badge for a flagged offer, none (-1) otherwise. */
    public final int icon;

    public OptionGroup(String title, Item[] entries, boolean flagged) {
        this.title = title;
        // The array is kept as passed, so later changes to it show in the offer.
        this.entries = entries;
        // An icon of -1 means the button draws no badge.
        this.icon = flagged ? 757 : -1;
    }
}
