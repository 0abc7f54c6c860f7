/*
 * Shows a progress bar that counts ticks from 0 up to max and draws a filled strip with a
 * percentage label. Each update adds one step until progress reaches half of max. After that,
 * progress only moves when fast is set, by a tenth of max per call. When progress reaches max, the
 * bar removes itself as the world's overlay. advance lets callers step it too, but it stops at 99%
 * of max, so only update can finish the bar. Building one for a GameWorld increments
 * Overlay.activeCount, and update decrements it when the bar removes itself.
 */
package game;

import com.game.text.Texts;

import java.util.Vector;

public final class LoadingBar extends BaseScreen
{
	public int progress;
	public int max;
	public boolean fast;

	/////////////////////////////////////////////////////////////////////////////////////////////
	public LoadingBar(Base game)
	{
		this.game = game;
		// The width is 192 plus the screen width beyond 240, rounded down to a multiple of 14. For
		// a screen width of 480: 240 / 14 = 17, 17 * 14 = 238, so the width is 430.
		setSize(192 + (Game.instance().screenWidth - 240) / 14 * 14, 26);
		setPosition(Game.instance().screenWidth / 2 - this.width / 2, Game.instance().screenHeight - 35);
		progress = 0;
		max = 120;
		// This increment is undone in update only if the bar is still the world's overlay when it
		// completes.
		if (game instanceof GameWorld)
			Overlay.activeCount++;
	}

	public final void advance()
	{
		progress++;

		// With max 120 the cap is 11880 / 100 = 118, so advance alone never reaches the max that
		// update treats as completion.
		if (progress > max * 99 / 100)
			progress = max * 99 / 100;
	}

	private int fillWidth(int width)
	{
		int w = 0;
		// max may be zero
		try
		{
			// Integer math: progress 60, width 354, max 120 gives 21240 / 120 = 177. The clamp
			// handles progress above max.
			w = (progress * width / max);
			if (w > width)
				w = width;
		}
		catch (Exception e){}
	
		// Negative progress would give a negative width; this keeps it at 0.
		if (w < 0)
			w = 0;
		return w;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void render(Graphics d)
	{
		d.save();

		// The shared world background is drawn behind the bar when set, sized to the screen
		// dimensions multiplied by scale.
		if (GameWorld.background != null)
			d.drawImage(GameWorld.background, 0, 0, GameWorld.background.width, GameWorld.background.height, 0, Game.instance().screenWidth / 2, Game.instance().screenHeight / 2, Game.instance().screenWidth * Game.instance().scale, Game.instance().screenHeight * Game.instance().scale, 3);

		// save and restore keep drawBar's origin and colour changes from leaking to later drawing.
		drawBar(d, x, y);
		d.restore();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	public final void drawBar(Graphics d, int x, int y)
	{
		d.save();
		setOrigin(d, x, y - Assets.instance().height / 2);

		d.setColor(-16777216);
		// The backing rectangle spans the whole track, inset 38 px on each side, so the part not
		// yet filled shows this colour.
		d.fillRect(38, 13, this.width - 76, IconRenderer.getHeight(Assets.barFill));
		// The fill image is stretched to fillWidth of the track (width minus 76), times the scale.
		Drawer.drawSegment(d, Assets.barFill, 0, 0, IconRenderer.getWidth(Assets.barFill), IconRenderer.getHeight(Assets.barFill), 0, 38, 13, fillWidth(this.width - 76) * Game.instance().scale, Assets.barFill.height, 20);

		Frame e = Assets.barFrame;
		// The frame's last pixel column is stretched across the gap between the two end caps.
		Drawer.drawSegment(d, e, IconRenderer.getWidth(e) - 1, 0, 1, IconRenderer.getHeight(Assets.barFrame), 0, IconRenderer.getWidth(Assets.barFrame), 0, (this.width - 2 * IconRenderer.getWidth(Assets.barFrame)) * Game.instance().scale, Assets.barFrame.height, 20);

		d.drawImage(Assets.barFrame, 0, 0, Assets.barFrame.width, Assets.barFrame.height, 0, 0, 0, 20);
		// The right cap is the same frame image, placed at the bar's right edge with different
		// transform arguments.
		d.drawImage(Assets.barFrame, 0, 0, Assets.barFrame.width, Assets.barFrame.height, -360, this.width, 0, 24);

		TextRenderer.draw(TextRenderer.fontMain, d, Texts.loadingPrefix + getPercent() + "%", this.width / 2, 19, 2, -16711681);
		d.restore();
	}


	/////////////////////////////////////////////////////////////////////////////////////////////
	public final int getPercent()
	{
		// Example: progress 60, max 120 gives 50. update never lets progress pass max, so the
		// value stays at or below 100.
		return progress * 100 / max;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void update()
	{
		// The bar moves by itself only through the first half. With max 120 it climbs one per tick
		// to 60 and then waits for fast.
		if (progress < max / 2)
			progress++;

		if (progress >= max)
		{
			// This undoes the constructor's increment only if the bar is still the active overlay,
			// so the counter is not decremented for a bar that was already replaced.
			if (game instanceof GameWorld && ((GameWorld)game).overlay == this)
				Overlay.activeCount--;
			if (game instanceof GameWorld)
			((GameWorld)game).overlay =  null;
			return;
		}
		else
		{
			// In fast mode each tick adds a tenth of max: with max 200, that is 20 per update.
			if (fast)
				progress += max / 10;
			// Clamping to exactly max lets the next update see completion.
			if (progress > max)
				progress = max;
		}
	}

	@Override
	public Vector getEvents()
	{
		// A fresh empty vector each call means the bar has no clickable areas.
		return new Vector();
	}

	@Override
	public void onKey(int k) {}
	@Override
	public void onAction(Event2 sender, int id, int param) {}
	@Override
	public void onValueChanged(int id, Object data, Listener invoker) {}
}
