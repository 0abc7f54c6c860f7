/*
 * Splits into static chat data shared by the whole client and an instance that draws a HUD box of
 * recent lines. The static adders route everything into ChatLog, and whispers are filed under the
 * other party's name. The box lays itself out on every paint: going back from the newest line, it
 * takes the ones whose channel is in channels until its rows are full. A tap maps its row to one
 * of those lines, stores the line as selected and passes it to the owner.
 */
package game;

import java.util.Vector;

/**
 * The chat of the world. Statically it is what the chat knows: the lines said (kept in ChatLog,
 * each with its channel), which channels the HUD shows (channels, set in the options), the name
 * a whisper goes to, and the line the player tapped last. An instance is the chat box of the HUD:
 * the latest lines of the shown channels; a tapped line becomes `selected` and is reported to the
 * box's owner under the box's id.
 */
public final class ChatState extends Component {

    /** One line of the chat as the player picked it. */
    public static final class Message {
        public final int channel;
        public final String name;
        public final String text;

        Message(int channel, String name, String text) {
            this.channel = channel;
            this.name = name;
            this.text = text;
        }
    }

    /** The channel of whispers. */
    public static final int PRIVATE = 6;

    /** The channels the HUD box shows, one entry per option: a channel, or -1 when off. */
    public static byte[] channels = { 0, 1, 2, -1, -1, -1, -1, 7, 8 };
    /** The name the chat window whispers to. */
    public static String target = "";
    /** The partner of the private conversation being followed. */
    public static String activeChannel = "";
    public static String lastName = "";
    public static String lastMessage = "";
    /** The line tapped last in the chat box. */
    public static Message selected;

    private final int id;
    private final int rows;
    private final Vector shown = new Vector();

    /** The box at (x, y), width by height, with rows rowHeight high (the small font's 12). */
    public ChatState(int x, int y, int width, int height, Listener owner, byte style, int id, int rowHeight) {
        setPosition(x, y);
        setSize(width, height);
        this.owner = owner;
        this.parent = owner;
        this.id = id;
        // At least one row, so a box lower than a row still shows the newest line; a box 60 high
        // with rows 12 high gets 5.
        this.rows = Math.max(1, height / rowHeight);
    }

    /** A line said on a channel. */
    public static void addMessage(int channel, String name, String text) {
        ChatLog.add(channel, name, text);
    }

    /** A whisper: shown under the other side's name (the receiver's when the player sent it). */
    public static void addPrivateMessage(String sender, String text, String receiver) {
        // A line counts as the player's own when the sender is the player's name and a receiver
        // was given. It is then filed under the receiver, so both sides of a conversation share
        // one name.
        boolean mine = Unit.getPlayer() != null && sender.equals(Unit.getPlayer().name) && receiver.length() > 0;
        ChatLog.add(PRIVATE, mine ? receiver : sender, text);
    }

    /** True when the HUD box shows the channel. */
    public static boolean isShown(int channel) {
        for (int i = 0; i < channels.length; ++i) {
            if (channels[i] == channel) {
                return true;
            }
        }
        return false;
    }

    /** Takes the latest lines of the shown channels, as many as the box has rows. */
    public void layout() {
        shown.removeAllElements();
        // Walks back from the newest line and inserts each match at the front, so the box lists
        // the chosen lines oldest first.
        for (int i = ChatLog.lines.size() - 1; i >= 0 && shown.size() < rows; --i) {
            ChatLog.Line line = (ChatLog.Line) ChatLog.lines.elementAt(i);
            if (isShown(line.channel)) {
                shown.insertElementAt(line, 0);
            }
        }
    }

    private int rowHeight() {
        // Recomputed from the height and the row count, so a box 60 high with 5 rows gets 12
        // whatever row height the constructor was given.
        return Math.max(1, height / Math.max(1, rows));
    }

    @Override
    public void paint(Graphics g) {
        // Laying out on every paint keeps the box current without a call from the adders, and
        // keeps onAction's rows matching what was drawn.
        layout();
        Graphics.drawBox(g, 0, 0, width, height, 0x80101820, 0x80101820, 0x80101820);
        int h = rowHeight();
        for (int i = 0; i < shown.size(); ++i) {
            ChatLog.Line line = (ChatLog.Line) shown.elementAt(i);
            TextRenderer.drawText(TextRenderer.fontSmall, g, line.sender + ": " + line.text, 3, i * h + h / 2, 0, colour(line.channel), -16777216);
        }
    }

    /** The colour of a channel's lines. */
    public static int colour(int channel) {
        switch (channel) {
            case 2:
                return 0xFF80E0FF;
            case 3:
                return 0xFFFFE060;
            case 4:
                return 0xFFFF6060;
            case 5:
                return 0xFF80FF80;
            case PRIVATE:
                return 0xFFFF90E0;
            case 7:
                return 0xFFC0C0C0;
            case 8:
                return 0xFFFFB040;
            default:
                // Channels 0 and 1 and any channel not listed use -1, which as an ARGB value is
                // opaque white.
                return -1;
        }
    }

    @Override
    public Vector getEvents() {
        Vector events = new Vector();
        events.addElement(new Event2(id, 0, 0, width, height, null, this));
        return events;
    }

    /** The tapped line (y is the owner's, like the event's region) becomes the selected one and goes to the owner. */
    @Override
    public void onAction(Event2 event, int x, int y) {
        // Subtracting the region's top gives the row: with rows 12 high, a tap 30 below the top is
        // row 2.
        int row = (y - event.y) / rowHeight();
        // Taps below the last line shown, when the box is not full, are ignored.
        if (row < 0 || row >= shown.size()) {
            return;
        }
        ChatLog.Line line = (ChatLog.Line) shown.elementAt(row);
        selected = new Message(line.channel, line.sender, line.text);
        ((Listener) owner).handleCommand(id, selected, this);
    }
}
