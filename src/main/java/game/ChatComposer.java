/*
 * A small window on layer 2 with two input fields, a name of up to 12 characters and a multiline
 * message of up to 3, whose footer button sends both texts in one packet.
 */
package game;

import java.util.Vector;
import com.game.text.Strings;

public final class ChatComposer extends BaseScreen {

	private Banner2 nameField;
	private Banner2 messageField;

	public ChatComposer(GameWorld world) {
		super();
		layer = 2;
		game = world;
		closing = false;
		resize(200, 120);

		nameField = addInputField(60, 40, 100, "", this, 0, 0);
		nameField.maxLength = 12;
		messageField = addInputField(60, 65, 100, "", this, 0, 0);
		messageField.maxLength = 3;
		messageField.setMultiline(true);

		addFooterButton(Strings.acceptLabel, 100);
	}

	@Override
	public final void onValueChanged(int code, Object data, Listener sender) {
	}

	@Override
	public final void onKey(int index) {
	}

	@Override
	public final void paint(Graphics g) {
		drawWindow(g, x, y, width, height, Strings.composerTitle, (byte) 2, true);
		TextRenderer.drawWrapped(TextRenderer.textFont, g, Strings.composerHint, 10, getHeaderHeight() + 20, 0, -1, -16777216);
	}

	@Override
	public final void update() {
	}

	@Override
	public final Vector getEvents() {
		super.getEvents();
		Vector v = new Vector();
		v.addElement(new Event2(0, 0, 0, width, height, titleBar, this));
		return v;
	}

	@Override
	public final void onAction(Event2 event, int x, int y) {
		try {
			switch (event.id) {
			// Id 100 is the footer button added in the constructor; the packet carries the name
			// string first, then the message string, and any exception while building or sending
			// it is dropped.
			case 100:
				Packet p = Packet.create((byte) -106);
				p.writeString(nameField.getText());
				p.writeString(messageField.getText());
				p.send();
				break;
			}
		} catch (Exception e) {
		}
	}
}
