/*
 * Holds one mail as read from the list packet and answers whether it still carries anything.
 * readFrom fills every field in wire order. hasAttachment, and its alias hasStats, decide from the
 * item and the five amounts.
 */
package game;

/**
 * One mail of the inbox (an element of GameWorld.items): who sent it, its subject and text,
 * whether it was opened, when it expires, and what it carries: an item and five amounts. The
 * inbox refuses to delete a mail while it still carries something; claiming it (packet 95)
 * clears the attachment.
 */
public final class MailEntry {

    public int id;
    public String sender = "";
    public String subject = "";
    public String description = "";
    /** Set once the mail has been opened (the inbox sends 96 the first time). */
    public boolean unread;
    /** Expiry time in seconds, on the same clock as Util.now() / 1000. */
    public long expiresAt;
    /** The attached item, or null. */
    public Item icon;
    /** Attached amounts: four currencies and gold. */
    public int stat1;
    public int stat2;
    public int stat3;
    public int stat4;
    public long stat5;

    /**
     * Reads one mail of the list (GameWorld.updateItemList): int id, string sender, string
     * subject, string text, boolean opened, long expiry, int x 4 and long amounts, then a boolean
     * and, when it is true, the attached item.
     */
    public void readFrom(Packet packet) {
        id = packet.readInt();
        sender = packet.readString();
        subject = packet.readString();
        description = packet.readString();
        unread = packet.readBoolean();
        expiresAt = packet.readLong();
        stat1 = packet.readInt();
        stat2 = packet.readInt();
        stat3 = packet.readInt();
        stat4 = packet.readInt();
        stat5 = packet.readLong();
        // Cleared first so that an entry read again without an item does not keep the item from
        // its earlier read.
        icon = null;
        // The flag says whether item data follows; only then is an Item read, so the next mail's
        // data starts right after this one.
        if (packet.readBoolean()) {
            icon = new Item();
            icon.read(packet);
        }
    }

    /** True while the mail still carries an item or an amount. */
    public boolean hasAttachment() {
        // Only positive amounts count: a mail with no item and all amounts at 0 or below carries
        // nothing, while a stat5 of 250 alone is enough to count.
        return icon != null || stat1 > 0 || stat2 > 0 || stat3 > 0 || stat4 > 0 || stat5 > 0;
    }

    public boolean hasStats() {
        return hasAttachment();
    }
}
