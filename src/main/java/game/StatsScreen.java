/*
 * An exchange dialog of 260 by 200 with an amount field and a rate list. paint shows the amount
 * times the rate, the rate's bonus and the current unit's gold, and action 100 sends a packet of
 * type -89 with the amount and the rate. Row r of the list stands for a rate of (r + 1) * 100, so
 * an amount of 3 on row 1 costs 600 and shows a bonus of 100.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

public final class StatsScreen extends BaseScreen
{
	private DropdownList rateBar;
	private Banner2 slider;
	
	@Override
	public final void onAction(Event2 e, int menuX, int menuY)
	{
		switch (e.id)
		{
			case 100:
			{
				StatsScreen temp = this;
				try
				{
					Packet response = Packet.create((byte)-89);
					response.writeInt(temp.slider.getValue());
					// The rate is sent as the number itself, 100 for the first row and 300 for the
					// third, not as the row index.
					response.writeInt((temp.rateBar.listData.selected + 1) * 100);
					response.send();
				}
				catch(Exception ex) {}
			}
			break;
		}
	}
	
	public StatsScreen(Base g)
	{
		// Layer 2 replaces BaseScreen's 3, and close removes the screens of this layer.
		layer = 2;
		game = g;
		closing = false;
		resizeAndCenter(260, 200);
		String[] items = Strings.rateOptions;
		ListModel lm = new ListModel(0, items);
		slider = new Banner2(90, 25, 100, "", this, 1);
		addChild(slider);
		// The button is added first, so the rate list opens over it and takes the taps there.
		addCenterButton(Strings.confirmButtonLabel, 100);
		rateBar = newDropdown(90, 70, 100, 5, lm, this, 0);
	}
	
	@Override
	public final void onValueChanged(int type, Object item, Listener source) {}
	@Override
	public final void onKey(int tick) {}
	@Override
	public final void update() {}
	
	@Override
	public final void paint(Graphics g)
	{
		drawPanel(g, 0, 0, width, height, 80, 55, 56);
		TextRenderer.drawText(TextRenderer.defaultFont, g, Strings.exchangeHeader, 9, getHeaderHeight() - 15, 0, -1, -16777216);
		TextRenderer.drawText(TextRenderer.defaultFont, g, Strings.amountLabel, 84, getHeaderHeight() + 5, 1, -1, -16777216);
		TextRenderer.drawText(TextRenderer.defaultFont, g, Strings.rateLabel, 84, getHeaderHeight() + 50, 1, -1, -16777216);
		TextRenderer.drawText(TextRenderer.defaultFont, g, Strings.percentLabel, 84, getHeaderHeight() + 70, 1, -1, -16777216);
		TextRenderer.drawText(TextRenderer.defaultFont, g, "50%", 94, getHeaderHeight() + 70, 0, -1, -16777216);
		TextRenderer.drawText(TextRenderer.defaultFont, g, Strings.balanceLabel, 84, getHeaderHeight() + 90, 1, -1, -16777216);
		TextRenderer.drawText(TextRenderer.defaultFont, g, Util.format(Unit.current().gold) + Strings.currencySuffix, 94, getHeaderHeight() + 90, 0, -1, -16777216);
		TextRenderer.drawText(TextRenderer.defaultFont, g, Strings.costLabel, 84, getHeaderHeight() + 110, 1, -1, -16777216);
		TextRenderer.drawText(TextRenderer.defaultFont, g, Strings.costPrefix + Util.format(slider.getValue() * (rateBar.listData.selected + 1) * 100) + Strings.currencySuffix, 94, getHeaderHeight() + 110, 0, -1, -16777216);
		TextRenderer.drawText(TextRenderer.defaultFont, g, Strings.bonusPrefix + Util.format((rateBar.listData.selected + 1) * 50) + Strings.bonusSuffix, 94, getHeaderHeight() + 125, 0, -1, -16777216);
	}
	
	@Override
	public final Vector getEvents()
	{
		// The super call only makes sure titleBar exists; its vector is dropped for a single
		// region with id 0 over the whole window.
		super.getEvents();
		Vector events = new Vector();
		events.addElement(new Event2(0, 0, 0, width, height, titleBar, this));
		return events;
	}
}
