/*
 * A 230 by 150 dialog that shows a message wrapped to 200 px, with one OK button. An action with
 * id 100 closes it, and keys and updates do nothing.
 */
package game;

import com.game.text.Strings;

public final class MessageDialog2 extends BaseScreen {
    private String[] lines;

    public MessageDialog2(String message, Base manager) {
        layer = 1;
        setDialogSize(230, 150);
        this.game = manager;
        lines = TextRenderer.wrapToArray(TextRenderer.bodyFont, message, 200);
        addButton(Strings.buttonOk, -7);
    }

    @Override
    public final void onAction(Event2 event, int x, int y) {
        switch (event.id) {
            case 100:
                close();
        }
    }

    @Override
    public final void onKey(int i) {
    }

    @Override
    public final void paint(Graphics d) {
        drawPanel(d, x, y, width, height, Strings.dialogFrame, (byte) 2, closing);
        drawInner(d, 6, 33, width - 12, height - 48, -11, 55, 56);

        for (int i = 0; i < lines.length; ++i) {
            // Centres the block vertically: with height 150 and two lines, the rows sit at y 83
            // and 95.
            TextRenderer.drawText(TextRenderer.bodyFont, d, lines[i], 14, height / 2 + 20 + i * 12 - lines.length * 6, 0, ~0, 0xff000000);
        }

    }

    @Override
    public final void update() {
    }

    @Override
    public final void onValueChanged(int sel, Object item, Listener listener) {
    }
}
