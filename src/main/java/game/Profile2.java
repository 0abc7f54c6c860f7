/*
 * Builds the login panel and handles its buttons and fields. current() makes the one shared
 * instance. The constructor loads the saved name and password history from Prefs, and remember
 * moves the used name to the end, writes the history back and rebuilds up to three quick-pick
 * buttons. connect checks the name, records it, sets the game's player name and starts LoadTask. A
 * failed connection brings control back through connectionFailed, which makes this screen the root
 * again.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

/**
 * The login screen: a name and a password field, the names used before, and a button that
 * connects to the game server with them. It is also where a failed connection comes back to.
 */
public final class Profile2 extends Base {

    /** The login screen, once made. */
    public static Profile2 current;
    /** Names and passwords used before, oldest first: each a String[] {name, password}. */
    public Vector history = new Vector();
    public Banner2 nameField;
    /** The account's status as the server gives it (4: the menu offers the status request). */
    public int status;
    public Banner2 classField;
    /**
     * The quick-pick buttons for the latest names. Button i has message id 10 + i.
     */
    private Button2[] recent = new Button2[0];
    /**
     * A status line painted under the login button. connect fills it, and connectionFailed clears
     * it.
     */
    String note = "";
    private int panelX;
    private int panelY;

    private Profile2() {
        // Centres the panel that paint draws. A screen 800 wide gives panelX 280, which puts the
        // 240-wide frame at x 280 to 520.
        panelX = width / 2 - 120;
        panelY = height / 2 - 100;
        nameField = newInput(panelX + 90, panelY + 40, 130, "", this, 0);
        nameField.maxLength = 12;
        nameField.setHint(Strings.loginNameHint);
        classField = newInput(panelX + 90, panelY + 70, 130, "", this, 0);
        classField.maxLength = 20;
        classField.alignment = 4;
        newButton(panelX + 80, panelY + 104, Strings.loginButton, this, 1, 7);
        // The stored text is one entry per line, with the name and password split by a tab, as
        // remember writes it. An entry without a tab gets an empty password.
        String saved = Prefs.getString("history");
        if (saved != null && saved.length() > 0) {
            String[] entries = Util.split(saved, "\n");
            for (int i = 0; i < entries.length; ++i) {
                String[] pair = Util.split(entries[i], "\t");
                history.addElement(new String[] {pair[0], pair.length > 1 ? pair[1] : ""});
            }
        }
        showHistory();
    }

    public static Profile2 current() {
        if (current == null) {
            current = new Profile2();
        }
        return current;
    }

    /** The menu background screen that the windows' menu button opens. */
    public static MenuScreen createMenu() {
        return new MenuScreen();
    }

    /** The next packet the connection has read. */
    public Packet readPacket() {
        LoadTask task = LoadTask.current;
        return task == null ? null : task.nextPacket();
    }

    /** One button per name used before, the latest first, up to three. */
    private void showHistory() {
        // The old buttons are removed first, so calling this again does not stack new ones on top
        // of them.
        for (int i = 0; i < recent.length; ++i) {
            remove(recent[i]);
        }
        // Only the last three entries get buttons. With five entries, buttons 10, 11 and 12 show
        // elements 4, 3 and 2.
        int n = Math.min(3, history.size());
        recent = new Button2[n];
        for (int i = 0; i < n; ++i) {
            String[] pair = (String[]) history.elementAt(history.size() - 1 - i);
            recent[i] = newButton(panelX + 10 + i * 76, panelY + 160, pair[0], this, 10 + i, 7);
            recent[i].setSize(72, 22);
        }
    }

    private void remember(String name, String password) {
        // Walks backwards so that removing an entry does not shift any entry not yet checked. A
        // match ignores letter case, so "Bob" replaces an older "bob".
        for (int i = history.size() - 1; i >= 0; --i) {
            if (((String[]) history.elementAt(i))[0].equalsIgnoreCase(name)) {
                history.removeElementAt(i);
            }
        }
        history.addElement(new String[] {name, password});
        // The whole history is rewritten each time, in the same newline and tab format the
        // constructor reads.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < history.size(); ++i) {
            String[] pair = (String[]) history.elementAt(i);
            b.append(i == 0 ? "" : "\n").append(pair[0]).append('\t').append(pair[1]);
        }
        Prefs.putString("history", b.toString());
        showHistory();
    }

    /** Connects with the name typed; an empty name is refused. */
    public void connect() {
        String name = nameField.getText().trim();
        if (name.length() == 0) {
            note = Strings.loginNameEmpty;
            return;
        }
        // The entry is saved before the connection is tried, so it stays in the history even if
        // the connection fails.
        remember(name, classField.getText());
        Game.getInstance().playerName = name;
        note = Strings.loginConnecting;
        LoadTask.start(this);
    }

    /** The connection could not be made or was lost: back here, with the reason. */
    public void connectionFailed() {
        note = "";
        // This screen becomes the root first. The screens are cleared next, and the failure notice
        // is opened last.
        Game.getInstance().setScreen(this);
        clearAllScreens();
        showNotice(Strings.connectionFailed, 0);
    }

    @Override
    public void handleMessage(int id, Object data, Listener source) {
        // Id 1 is the login button. Ids 10 to 9 + recent.length are the quick picks, which use
        // showHistory's index formula so each button fills in the entry it shows.
        if (id == 1) {
            connect();
        } else if (id >= 10 && id < 10 + recent.length) {
            String[] pair = (String[]) history.elementAt(history.size() - 1 - (id - 10));
            nameField.setText(pair[0]);
            classField.setText(pair[1]);
        } else if (id == nameField.id && source == nameField) {
            // Submitting the name field moves the input focus to the second field.
            focus = classField;
        }
    }

    @Override
    public void paint(Graphics g) {
        g.setColor(0xFF101820);
        g.fillRect(0, 0, width, height);
        // drawFrame leaves the origin at the panel's corner.
        drawFrame(g, panelX, panelY, 240, 196, Strings.loginTitle, (byte) 2, false);
        // The label coordinates are relative to the panel's corner, because drawFrame has moved
        // the origin there.
        TextRenderer.drawText(TextRenderer.font, g, Strings.loginNameLabel, 12, 51, 0, -1);
        TextRenderer.drawText(TextRenderer.font, g, Strings.loginPasswordLabel, 12, 81, 0, -1);
        TextRenderer.drawText(TextRenderer.font, g, note, 120, 142, 2, -2560);
    }

    @Override
    public void update() {
        // Whenever nothing has focus, the name field takes it.
        if (focus == null) {
            focus = nameField;
        }
    }

    @Override
    public void release() {
        Game.getInstance().close();
    }

    @Override
    public void initialize() {
    }
}
