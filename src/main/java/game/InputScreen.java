/*
 * A 210 by 120 dialog with one text field of up to 30 characters and a submit button; action 1001
 * sends a packet of type -110 carrying the field's text.
 */
package game;

import com.game.text.Strings;

public final class InputScreen extends BaseScreen
{
	private Banner2 nameField;
	private int headerY, headerX;
	
	@Override
	public final void onAction(Event2 e, int menuX, int menuY)
	{
		switch (e.id)
		{
			case 1001:
			{
				InputScreen temp = this;
				// A failure while building or sending is dropped silently, and the dialog is not
				// closed here either way.
				try
				{
					Packet response = Packet.create((byte)-110);
					response.writeString(temp.nameField.getText());
					response.send();
				}
				catch(Exception ex) {}
			}
			break;
		}
	}
	
	public InputScreen(Base g)
	{
		game = g;
		resizeAndCenter(210, 120);
		nameField = newInput(88, 44, 100, "", this, 0);
		nameField.maxLength = 30;
		nameField.setText("");
		newButton(width / 2 - 35, height - 28, Strings.submitLabel, this, 1001, 15);
	}
	
	@Override
	public final void onKey(int tick) {}
	@Override
	public final void onValueChanged(int type, Object item, Listener source) {}
	@Override
	public final void update() {}
	
	@Override
	public final void paint(Graphics g)
	{
		drawPanel(g, x, y, width, height, Strings.inputDialogTitle, (byte)2, false);
		
		headerX = 68;
		headerY = 35;
		// The prompt sits at y 55 (headerY 35 plus 20), left of the field placed at 88, 44 in the
		// constructor.
		TextRenderer.draw(TextRenderer.defaultFont, g, Strings.inputDialogPrompt, 15, headerY + 20, 0, -1);
	}
}
