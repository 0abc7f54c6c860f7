/*
 * A popup page showing a message wrapped to 200 pixels in a scrolling view, with a close button at
 * the top right and, when closeEnabled, revert and apply buttons along the bottom. getEvents lists
 * the regions of the buttons still present, the scroll view and the whole page. onAction runs
 * Game's revert or apply for an enabled button and closes the page through its layout.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

public final class SettingsScreen2 extends ScrollPage
{
	private ScrollBar scrollBar;
	private ScrollBar[] itemBars;
	private Button2[] buttons;
	private String[] lines;
	
	public SettingsScreen2(int x, int y, int width, Screen layout, String message, boolean okEnabled, boolean cancelEnabled, boolean closeEnabled)
	{
		buttons = new Button2[3];
		this.layout = layout;
		setPosition(x, y);
		lines = TextRenderer.wrap(TextRenderer.defaultFont, message, 200);
		// At most ten lines set the height: 3 lines give 49, raised to 100, and twelve give 140.
		int lineCount = (lines.length > 10 ? 10 : lines.length);
		int height = lineCount * 13 + 10;
		if (height < 100)
		{
			height = 100;
		}
		setSize(220, height);
		
		buttons[0] = new Button2(203, 3, "", layout, 2001, 52);
		buttons[1] = new Button2(175, this.height - 26, Strings.revertLabel, layout, 3001, 7);
		buttons[1].setSize(40, 20);
		buttons[1].setChecked(cancelEnabled);
		buttons[2] = new Button2(130, this.height - 26, Strings.applyLabel, layout, 3000, 7);
		buttons[2].setSize(40, 20);
		buttons[2].setChecked(okEnabled);
		itemBars = createItemBars(buttons);
		
		// The view shows 13-pixel lines down to 10 pixels above the buttons' row. The item count
		// is the full line count, so the extra lines scroll.
		scrollBar = new ScrollBar((byte)1, 0, 5, 220, this.height - 36, 13, lines.length);
		// Without closeEnabled the bottom buttons are removed and the page loses their 26-pixel
		// row, while the scroll view keeps the height it was given.
		if (!closeEnabled)
		{
			buttons[1] = null;
			buttons[2] = null;
			setSize(220, this.height - 26);
		}
	}
	
	@Override
	public final void update()
	{
		scrollBar.animate();
		placeButtons(buttons, itemBars);
	}
	
	@Override
	public final void paint(Graphics g)
	{
		drawPanel(g, 0, 0, width, height, -11, 55, 56);
		
		int rx = g.offsetX;
		int ry = g.offsetY;
		
		drawScroll(g, scrollBar);
		for(int i = 0;i<lines.length;i++)
		{
			TextRenderer.drawText(TextRenderer.defaultFont, g, lines[i], 8, i * scrollBar.itemSize + 5, 0, -1, -16777216);
		}
		drawContent(g);
		
		// The saved origin is put back after the lines, so the indicator and the buttons are
		// placed in page coordinates.
		setOrigin(g, rx, ry);
		
		// The -21 pulls the indicator inside the page: 0 + 220 + 10 - 21 puts it at x 209.
		scrollBar.drawWithOffset(g, -21, 0);
		drawButtons(g, buttons, rx, ry);
	}
	
	@Override
	public final Vector getEvents()
	{
		Vector events = new Vector();
		for(int i = 0;i<buttons.length;i++)
		{
			if (buttons[i] != null && !buttons[i].hidden && !buttons[i].disabled)
			{
				events.addElement(itemBars[i].newEvent(buttons[i].actionId, this));
			}
		}
		events.add(scrollBar.newEvent(2000, this));
		events.addElement(new Event2(1011, 0, 0, width, height, scrollBar, this));
		return events;
	}
	
	@Override
	public final void onAction(Event2 e, int menuX, int menuY)
	{
		switch (e.id)
		{
			case 3001:
			{
				if (!buttons[1].disabled)
				{
					Game.instance().revert();
					layout.close(this);
				}
			}
			break;
			case 3000:
			{
				if (!buttons[2].disabled)
				{
					Game.instance().apply();
					layout.close(this);
				}
			}
			break;
			case 2001:
				layout.close(this);
			break;
			case 2000:
			break;
		}
	}
}
