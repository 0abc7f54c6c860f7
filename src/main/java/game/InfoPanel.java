/*
 * Draws a titled window with a header, a footer and a middle line chosen by the stats list's
 * selection; action 1002 is the only event it reacts to.
 */
package game;

import com.game.text.Strings;

public final class InfoPanel extends BaseScreen {

	private DropdownList stats;

	private int[] values;

	private int color;

	@Override
	public final void onKey(int index) {
	}

	@Override
	public final void onValueChanged(int code, Object data, Listener l) {
	}

	@Override
	public final void onAction(Event2 event, int x, int y) {
		switch (event.id) {
		case 1002:
			// always ends in an exception that is ignored
			try {
				Packet.create((byte) -111);
				int[] current = values;
				int selected = stats.listData.selected;
				throw new NullPointerException();
			} catch (Exception e) {
			}

			break;
		}
	}

	@Override
	public final void paint(Graphics g) {
		drawWindow(g, left, top, boxWidth, boxHeight, Strings.infoTitle, (byte) 2, true);
		TextRenderer.drawString(TextRenderer.textFont, g, Strings.infoHeader, 15, 10, 0, -1);
		TextRenderer.drawString(TextRenderer.textFont, g, Strings.infoFooter, 15, 55, 0, -1);
		// Selection 0 shows the empty-state text; any other index shows the third status text.
		if (stats.listData.selected == 0) {
			TextRenderer.drawString(TextRenderer.textFont, g, Strings.infoEmptyText, 15, 35, 0, -1);
		} else {
			TextRenderer.drawString(TextRenderer.textFont, g, Strings.statusTexts[2], 15, 35, 0, -1);
		}
	}

	@Override
	public final void update() {
	}
}
