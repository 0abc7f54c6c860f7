/*
 * A layer-2 prompt with one text field and OK and Cancel buttons: OK hands non-blank text to
 * GameWorld.submitInput and Cancel dismisses the dialog. It keeps the DiplomacyPanel that opened
 * it so refreshList can rebuild that panel's friend list.
 */
package game;

import java.util.Vector;
import com.game.text.Strings;

public final class TextInputDialog extends BaseScreen {

	private Banner2 input;

	public DiplomacyPanel callback;

	public TextInputDialog(Base base, DiplomacyPanel callback) {
		super();
		layer = 2;
		this.game = base;
		this.closing = false;
		this.callback = callback;
		resize(180, 112);

		input = addTextField(10, 40, 100, "", this, 0);

		addButton(26, boxHeight - 35, Strings.okLabel, this, 1001, -8);
		addButton(boxWidth - 86, boxHeight - 35, Strings.cancelLabel, this, 1002, -8);
	}

	@Override
	public final void onValueChanged(int code, Object data, Listener sender) {
	}

	@Override
	public final void onKey(int index) {
	}

	@Override
	public final void paint(Graphics g) {
		drawPanel(g, 0, 0, boxWidth, boxHeight, 80, 55, 56);
		// prompt text
		TextRenderer.drawOutlined(TextRenderer.textFont, g, Strings.inputPrompt, 10, 25, 0, -1, -16777216);
	}

	@Override
	public final void update() {
	}

	@Override
	public final Vector getEvents() {
		super.getEvents();
		Vector v = new Vector();
		// All input arrives through one event spanning the whole box and carrying tooltip.
		v.addElement(new Event2(0, 0, 0, boxWidth, boxHeight, tooltip, this));
		return v;
	}

	@Override
	public final void onAction(Event2 event, int x, int y) {
		switch (event.id) {
		case 1001:
			try {
				// Whitespace-only text is not submitted, but other text goes out untrimmed, so "
				// bob " is sent with its spaces.
				if (input.getText().trim().length() != 0) {
					GameWorld.getInstance();
					GameWorld.submitInput(input.getText());
				}
			} catch (Exception e) {
				// A failure while submitting is logged rather than passed to the caller.
				Util.logError(e);
			}
			
			break;

		case 1002:
			dismiss();
			break;
		}
	}

	/** Rebuilds the friend list of the window that opened this prompt. */
	public final void refreshList() {
		callback.refreshFriends();
	}

	// ---- the world's call once the friend it asked for was added

	/** Empties the name field for the next name. */
	public final void clearInput() {
		input.setText("");
	}
}
