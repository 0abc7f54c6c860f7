/*
 * Settings dialog with two tabs: tab 0 holds music, sound and language toggles and graphics-level
 * buttons, tab 1 five window-size buttons. Changes arrive through onValueChanged, which writes
 * them to Features, SoundManager or, for a size, to the window, the saved "arr_screen" record and
 * Game's screen size. A size change opens a keep-size panel; update notices when it closes and, if
 * the window did not keep the new width, puts the selection back. On desktop the dialog is 20
 * pixels taller, offers a high graphics level, and paints and takes taps on its tab bar; elsewhere
 * this paint draws only the window frame.
 */
package game;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;

import java.util.Arrays;
import java.util.Vector;

public final class SettingsScreen3 extends BaseScreen {
	private ToggleButton musicButton;
	private ToggleButton soundButton;
	private ToggleButton languageButton;
	private Toggle graphicsOption;
	private Toggle resolutionOption;
	/**
	 * Index of the size in use; the constructor replaces the starting 2 with the index matched
	 * from the saved size.
	 */
	private int currentResolution = 2;
	/** While the keep-size panel is open: the option before the change and the width chosen. */
	private int revertTo = -1, chosenWidth;
	private ListPanel2 tabBar;

	public SettingsScreen3(Base uiManager) {
		this.game = uiManager;
		int heightOffset = 0;
		// On desktop the dialog is 20 pixels taller and every control moves down by 15.
		if(Gdx.app.getType() == ApplicationType.Desktop) {
			this.setSize(240, 186);
			heightOffset = 15;
		} else {
			this.setSize(240, 166);
		}
		this.center();

		this.tabBar = new ListPanel2(new ListModel(2000, com.game.text.Strings.settingsTabLabels), 4, this.getHeight(), this.width - 8, 60, this);
		this.musicButton = this.addToggle(15, heightOffset + 45, com.game.text.Strings.musicLabel, 1001);
		this.musicButton.checked = Features.getInstance().getOption(1);
		this.soundButton = this.addToggle(15, heightOffset + 65, com.game.text.Strings.soundLabel, 1002);
		this.soundButton.checked = Features.getInstance().getOption(0);
		this.languageButton = this.addToggle(130, heightOffset + 45, com.game.text.Strings.languageLabel, 1004);
		this.languageButton.checked = Features.getInstance().getOption(11);
		this.graphicsOption = new Toggle(1000, Features.getInstance().getInt(9));

		this.resolutionOption = new Toggle(1005, 1);
		short[] resolution;
		// Maps the saved size to a button index 0..4. A size not in this list leaves the toggle's
		// starting value 1 (800x480).
		if((resolution = Prefs.getResolution())[0] == 400 && resolution[1] == 240) {
			this.resolutionOption.selected = 0;
		} else if(resolution[0] == 800 && resolution[1] == 480) {
			this.resolutionOption.selected = 1;
		} else if(resolution[0] == 960 && resolution[1] == 640) {
			this.resolutionOption.selected = 2;
		} else if(resolution[0] == 1024 && resolution[1] == 600) {
			this.resolutionOption.selected = 3;
		} else if(resolution[0] == 1200 && resolution[1] == 720) {
			this.resolutionOption.selected = 4;
		}

		System.out.println(Arrays.toString(resolution));
		Button gfxLow = this.addButton(15, heightOffset + 90, com.game.text.Strings.graphicsLowLabel, this, this.graphicsOption);
		Button gfxMed = this.addButton(15, heightOffset + 115, com.game.text.Strings.graphicsMediumLabel, this, this.graphicsOption);
		Button gfxHigh = null;
		if(Gdx.app.getType() == ApplicationType.Desktop) {
			gfxHigh = this.addButton(15, heightOffset + 140, com.game.text.Strings.graphicsHighLabel, this, this.graphicsOption);
		}

		Button res1 = this.addButton(15, heightOffset + 60, com.game.text.Strings.resolutionLabels[0], this, this.resolutionOption);
		Button res2 = this.addButton(15, heightOffset + 82, com.game.text.Strings.resolutionLabels[1], this, this.resolutionOption);
		Button res3 = this.addButton(15, heightOffset + 104, com.game.text.Strings.resolutionLabels[2], this, this.resolutionOption);
		Button res4 = this.addButton(15, heightOffset + 126, com.game.text.Strings.resolutionLabels[3], this, this.resolutionOption);
		Button res5 = this.addButton(15, heightOffset + 148, com.game.text.Strings.resolutionLabels[4], this, this.resolutionOption);
		this.currentResolution = this.resolutionOption.selected;
		if(this.tabBar != null) {
			// Sound and graphics settings (tab 0)
			this.tabBar.addItem(this.musicButton, 0);
			this.tabBar.addItem(this.soundButton, 0);
			this.tabBar.addItem(this.languageButton, 0);
			
			this.tabBar.addItem(gfxLow, 0);
			this.tabBar.addItem(gfxMed, 0);
			if(gfxHigh != null) {
				this.tabBar.addItem(gfxHigh, 0);
			}

			// Resolution settings (tab 1)
			this.tabBar.addItem(res1, 1);
			this.tabBar.addItem(res2, 1);
			this.tabBar.addItem(res3, 1);
			this.tabBar.addItem(res4, 1);
			this.tabBar.addItem(res5, 1);
			this.tabBar.selectCategory(0);
		}
	}

	@Override
	public final void onKey(int response) {
	}

	@Override
	public final void onAction(Event2 event, int pointerX, int pointerY) {
		switch(event.id) {
		case 2000:
			if(event.source.hoveredIndex >= 0) {
				this.tabBar.selectCategory(event.source.hoveredIndex);
			}
		default:
		}
	}

	@Override
	public final void onValueChanged(int id, Object data, Listener sender) {
		switch(id) {
		case 1000:
			Features.getInstance().setValue(9, this.graphicsOption.selected);
			return;
		case 1001:
			SoundManager.getInstance().setMusicEnabled(this.musicButton.checked);
			return;
		case 1002:
			SoundManager.getInstance().setSoundEnabled(this.soundButton.checked);
			return;
		case 1004:
			Features.getInstance().setOption(11, this.languageButton.checked);
			return;
		case 1005:
			if(this.currentResolution != this.resolutionOption.selected) {
				// The old index is kept so that update can restore it if the new size is not kept.
				this.revertTo = this.currentResolution;
				this.currentResolution = this.resolutionOption.selected;
				short width = 1024;
				short height = 600;
				// getIndex() from 0 to 4 gives cases -1 to 3, from 400x240 up to 1200x720.
				// Example: getIndex() 1 gives case 0, 800x480. Any other value keeps 1024x600
				// without resizing the window.
				switch(this.resolutionOption.getIndex() - 1) {
				case -1:
					Gdx.graphics.setWindowedMode(400, 240);
					width = 400;
					height = 240;
					break;
				case 0:
					Gdx.graphics.setWindowedMode(800, 480);
					width = 800;
					height = 480;
					break;
				case 1:
					Gdx.graphics.setWindowedMode(960, 640);
					width = 960;
					height = 640;
					break;
				case 2:
					Gdx.graphics.setWindowedMode(1024, 600);
					width = 1024;
					height = 600;
					break;
				case 3:
					Gdx.graphics.setWindowedMode(1200, 720);
					width = 1200;
					height = 720;
					break;
				}

				Request request = null;
				boolean opened = false;

				try {
					opened = true;
					(request = new Request()).writeShort(width);
					request.writeShort(height);
					Prefs.save("arr_screen", request.buffer.toByteArray());
					Game.getInstance();
				} catch (Exception e) {
					// A failed save leaves the stored resolution unchanged
				} finally {
					if(opened && request != null) {
						request.close();
					}

				}

				// Game's screen size follows the new window size, and GameWorld's cached screen is
				// dropped if a world exists.
				Game config = Game.getInstance();
				config.screenWidth = width;
				config.screenHeight = height;
				Game.getInstance().apply();
				if(GameWorld.getInstanceOrNull() != null) {
					GameWorld.getInstance().screenCache = null;
				}
				// The new size is kept once confirmed: the panel's Apply keeps it, its Revert goes back (Game.revert).
				this.chosenWidth = width;
				this.center();
				this.popup = new SettingsScreen2(10, 40, 220, this, com.game.text.Strings.keepSizeText, true, true, true);
				this.popup.host = this;
			}
		default:
		}
	}

	@Override
	public final void paint(Graphics graphics) {
		this.drawWindow(graphics, this.x, this.y, this.width, this.height, com.game.text.Strings.dialogTitles[3], (byte) 2, false);
		if(Gdx.app.getType() == ApplicationType.Desktop) {
			this.tabBar.drawContent(graphics);
			// Tab 1 also shows the label of the size currently selected.
			if(this.tabBar.model.selected == 1) {
				TextRenderer.drawText(TextRenderer.normalFont, graphics, com.game.text.Strings.resolutionLabels[this.resolutionOption.getIndex()], 14, 65, 0, -1, -16777216);
			}
		}

	}

	@Override
	public final void update() {
		if(this.tabBar != null) {
			this.tabBar.resetScroll();
		}
		// The keep-size panel closed: after its Revert the size before is checked again, the window centred at it.
		if(this.popup == null && this.revertTo >= 0) {
			// Example: going from 800x480 (option 1) to 1200x720 sets revertTo 1 and chosenWidth
			// 1200. If Revert brings the width back to 800, option 1 is selected again.
			if(Game.getInstance().width != this.chosenWidth) {
				this.resolutionOption.selected = this.currentResolution = this.revertTo;
				this.center();
			}
			// Cleared so that the check runs only once per change.
			this.revertTo = -1;
		}

	}

	@Override
	public final Vector getEvents() {
		Vector widgets = super.getEvents();
		if(Gdx.app.getType() == ApplicationType.Desktop) {
			widgets.addElement(this.tabBar.hitRegion());
		}

		return widgets;
	}


	// ---- menus

	/**
	 * At launch on desktop the window takes the size chosen here before (the "arr_screen" record,
	 * saved by 1005); the game takes the window's size when it is resized. Without a record the
	 * window keeps its size.
	 */
	public static void applySavedSize() {
		if(Gdx.app.getType() == ApplicationType.Desktop && Prefs.load("arr_screen") != null) {
			short[] size = Prefs.getResolution();
			Gdx.graphics.setWindowedMode(size[0], size[1]);
		}
	}
}
