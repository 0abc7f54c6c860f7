/*
 * Builds a tabbed panel with a text field, a send button and a scrolled list, and registers itself
 * as the world's chat window until it closes. Choosing a tab sets the send channel from
 * TAB_CHANNEL. It then refills the list from ChatLog with the lines whose channel maps to that
 * tab, scrolled to the latest. Painting recounts the matching lines and refills the list when the
 * count has changed, so new lines appear without the sender calling anything. Both the send button
 * and the field's Enter pass the field to the world and then refresh.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

/**
 * The chat window: a tab per view of the chat (all public and system lines; whispers; and one
 * tab for each of the channels 4, 5 and 3), the lines of the tab shown, and the field a message
 * is typed in. While it is open it is the world's chat window (GameWorld.battle), so the channel
 * of its selector is the one the world sends on (GameWorld.handleChatInput). Made for channel 6
 * it opens on the whisper tab; the world puts "/name: " into its field for the name whispered to.
 */
public final class Chat extends Panel {

    /** The send channel of each tab. */
    private static final byte[] TAB_CHANNEL = { 0, 6, 4, 5, 3 };
    private static final int SEND = 1;
    private static final int ROW = 14;

    /** Shows a tab; the world calls it show, the senders setMode. */
    public final class Views {
        public void show(int tab) {
            selectTab(tab);
        }

        public void setMode(int tab) {
            show(tab);
        }
    }

    public final Views tabs = new Views();
    public final Views layout = tabs;
    public final ChannelSelector selector = new ChannelSelector();
    /** The field a message is typed in. */
    public final Banner2 panel;
    private final ScrollBar list;
    private final Vector lines = new Vector();

    public Chat(GameWorld world, int channel) {
        super(world, 2, Strings.chatTabs);
        panel = newInput(8, height - 30, width - 90, "", this, 0);
        newButton(width - 76, height - 31, Strings.sendLabel, this, SEND, 7);
        list = new ScrollBar((byte) 1, 8, getHeaderHeight() + 4, width - 24, height - getHeaderHeight() - 42, ROW, 0);
        world.battle = this;
        // The tab is shown first and the channel selected after it, because showing the tab sets
        // that tab's own channel. For channel 1 the all tab sets 0, and the next line puts 1 back.
        tabs.show(tabOf(channel));
        selector.select((byte) channel);
    }

    /** The tab that shows a channel's lines. */
    public static int tabOf(int channel) {
        // The loop starts at 1, so channel 0 and every channel without its own tab fall to the all
        // tab: tabOf(5) is 3 and tabOf(2) is 0.
        for (int tab = 1; tab < TAB_CHANNEL.length; ++tab) {
            if (TAB_CHANNEL[tab] == channel) {
                return tab;
            }
        }
        return 0;
    }

    /** Shows the tab; its channel becomes the one sent on. */
    @Override
    public void selectTab(int tab) {
        super.selectTab(tab);
        if (tab >= 0 && tab < TAB_CHANNEL.length) {
            selector.select(TAB_CHANNEL[tab]);
        }
        refresh();
    }

    /** Takes the lines of the tab shown from the chat, the latest at the bottom. */
    public void refresh() {
        // Guards against a call made before the constructor assigns the list.
        if (list == null) {
            return;
        }
        lines.removeAllElements();
        for (int i = 0; i < ChatLog.lines.size(); ++i) {
            ChatLog.Line line = (ChatLog.Line) ChatLog.lines.elementAt(i);
            if (tabOf(line.channel) == state.mode) {
                lines.addElement(line);
            }
        }
        list.setItems(1, ROW, lines.size());
        // Scrolls to the last lines: with 30 lines in a list 140 high and rows 14 high, setPage
        // gets 30 - 10 = 20.
        list.setPage(Math.max(0, lines.size() - list.height / ROW));
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // A changed count of matching lines means new lines came in, so the list is rebuilt before
        // it is drawn.
        if (lines.size() != countShown()) {
            refresh();
        }
        g.save();
        list.drawClipped(g, g.originX, g.originY, list.width, list.height);
        for (int i = 0; i < lines.size(); ++i) {
            if (list.isVisibleIndex(i)) {
                ChatLog.Line line = (ChatLog.Line) lines.elementAt(i);
                // Each line is drawn at the middle of its row from the list's clipped origin, and
                // only rows the list reports as visible are drawn.
                TextRenderer.drawText(TextRenderer.fontSmall, g, line.sender + ": " + line.text, 0, i * ROW + ROW / 2, 0, ChatState.colour(line.channel), -16777216);
            }
        }
        g.restore();
        list.drawScrollbar(g);
    }

    /** The number of lines the chat has for the tab shown. */
    private int countShown() {
        int n = 0;
        for (int i = 0; i < ChatLog.lines.size(); ++i) {
            if (tabOf(((ChatLog.Line) ChatLog.lines.elementAt(i)).channel) == state.mode) {
                ++n;
            }
        }
        return n;
    }

    @Override
    public void update() {
        super.update();
        list.animate();
    }

    @Override
    public Vector getEvents() {
        Vector events = super.getEvents();
        events.addElement(list.newEvent(2, this));
        return events;
    }

    /** Send gives the typed text to the world to send on the selector's channel. */
    @Override
    public void onAction(Event2 event, int x, int y) {
        super.onAction(event, x, y);
        if (event.id == SEND) {
            GameWorld.getInstance().handleChatInput(panel);
            refresh();
        }
    }

    /** The field's Enter sends too. */
    @Override
    public void onValueChanged(int id, Object value, Listener source) {
        if (source == panel) {
            GameWorld.getInstance().handleChatInput(panel);
            refresh();
        }
    }

    @Override
    public void onClose() {
        // The world's reference is cleared only if it still points here, so closing an older
        // window leaves a newer one in place.
        if (GameWorld.getInstance().battle == this) {
            GameWorld.getInstance().battle = null;
        }
    }
}
