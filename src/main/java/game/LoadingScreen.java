/*
 * Drives a LoadingBar during startup and hands control to the game once the bar fills. Each update
 * advances the bar. Once Assets.loaded is set, the bar switches to fast mode. When progress
 * reaches max, the loaded flag flips, and later updates push the current profile's game screen and
 * run any pending asset work. lastPercent and lastTime record when the shown percentage last
 * changed.
 */
package game;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;

import java.util.Vector;

public final class LoadingScreen extends BaseScreen
{
	private boolean loaded;

	public LoadingBar bar;
	private long lastTime;
	private int lastPercent;

	/////////////////////////////////////////////////////////////////////////////////////////////
	public LoadingScreen(Base game)
	{
		this.game = game;
		// The same sizing formula as the bar, but placed 30 px above the bottom instead of 35.
		setSize(192 + (Game.instance().screenWidth - 240) / 14 * 14, 26);
		setPosition(Game.instance().screenWidth / 2 - this.width / 2, Game.instance().screenHeight - 30);

		bar = new LoadingBar(game);
		bar.setSize(this.width, this.height);
		// With max 200 the bar advances by itself only to 100; the rest needs fast mode, which is
		// set once Assets.loaded is true.
		bar.max = 200;

		lastPercent = bar.getPercent();
		lastTime = ErrorLogger.now();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void render(Graphics d)
	{
		// The bar is hidden only when a native UI is present on iOS.
		if (Game.hasNativeUi == false || Gdx.app.getType() != ApplicationType.iOS)
			bar.drawBar(d, x, y);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void update()
	{
		bar.update();

		if (loaded)
		{
			Game.started = true;
			Base game = Profile2.current();
			Game.instance().pushScreen(game);
			Features.getInstance().set(17, true);

			if (Features.getInstance().isEnabled(8) == false)
			{
				game.pushScreen(new SettingsScreen(game));
			}

			// skipNext consumes exactly one update, returning before the pending asset work.
			if (skipNext)
			{
				skipNext = false;
				return;
			}

			// run the pending asset work once, then clear it
			if (Assets.instance().pending == null)
			{
				Assets.instance();
				return;
			}

			Assets.instance();
			Assets.processPending();
			Assets.instance().pending = null;
		}
		else
		{
			// The bar runs to the end once the loader has finished.
			if (Assets.loaded)
				bar.fast = true;

			if (bar.progress >= bar.max)
			{
				// The screen switch happens on the following update, because loaded is checked
				// before this line.
				loaded = true;
			}

			// lastTime is reset only when the integer percentage actually changes, not on every
			// tick.
			if (bar.getPercent() != lastPercent)
			{
				lastPercent = bar.getPercent();
				lastTime = ErrorLogger.now();
			}
		}
	}

	@Override
	public Vector getEvents()
	{
		return new Vector();
	}

	@Override
	public void onKey(int k) {}
	@Override
	public void onAction(Event2 sender, int id, int param) {}
	@Override
	public void onValueChanged(int id, Object data, Listener invoker) {}
	public static boolean skipNext;
}
