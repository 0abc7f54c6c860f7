/*
 * A 250 by 200 options dialog with fourteen toggles: indexes 0 to 7 mirror ChatState.channels and
 * 8 to 13 mirror Features options, with 11 and 13 also switching music and sound. The toggles and
 * default channels are static, so load and refreshToggles can run before any screen exists, and
 * each new screen replaces the toggles. Every change writes through to ChatState or Features,
 * refreshes all toggles from that state and stores the channel bytes under the "chanels"
 * preference key. load reads those bytes back only when their length matches.
 */
package game;

import java.util.Vector;

public final class OptionsScreen extends BaseScreen {
	/**
	 * Channel value restored when a channel toggle is switched back on; rebuilt by resetDefaults.
	 */
	private static byte[] defaultChannels;
	private static ToggleButton[] toggles;

	public final void onSlotChanged(final int n) {
	}

	public OptionsScreen(final Base screenManager) {
		this.layer = 2;
		this.closing = false;
		this.setSize(250, 200);
		this.center();
		this.game = screenManager;
		final Button2 resetButton = this.addCenterButton(com.game.text.Strings.resetLabel, 2001);
		resetButton.setPosition(resetButton.x, resetButton.y - 5);
		toggles = new ToggleButton[14];
		// Seven passes place two toggles each; rows 0 to 2 put toggle i at x 20 and toggle i+4 at
		// x 135, both at y 25 + 18i.
		for (int i = 0; i < OptionsScreen.toggles.length / 2; ++i) {
			switch (i) {
			case 3: {
				// this row swaps the two columns
				OptionsScreen.toggles[i + 4] = this.addToggle(20, 25 + i * 18,
						com.game.text.Strings.optionLabels[i + 4], i + 4);
				OptionsScreen.toggles[i] = this.addToggle(135, 25 + i * 18,
						com.game.text.Strings.optionLabels[i], i);
				break;
			}
			case 4: {
				// From row 4 the left toggle sits one row lower than the right: for row 4, toggle
				// 8 is at y 118 and toggle 9 at y 100.
				OptionsScreen.toggles[i << 1] = this.addToggle(20, 28 + (i + 1)
						* 18, com.game.text.Strings.optionLabels[i << 1], i << 1);
				OptionsScreen.toggles[(i << 1) + 1] = this.addToggle(135, 28 + i
						* 18, com.game.text.Strings.optionLabels[(i << 1) + 1], (i << 1) + 1);
				break;
			}
			case 5: {
				OptionsScreen.toggles[i << 1] = this.addToggle(20, 28 + (i + 1)
						* 18, com.game.text.Strings.optionLabels[i << 1], i << 1);
				OptionsScreen.toggles[(i << 1) + 1] = this.addToggle(135, 28 + i
						* 18, com.game.text.Strings.optionLabels[(i << 1) + 1], (i << 1) + 1);
				break;
			}
			case 6: {
				OptionsScreen.toggles[i << 1] = this.addToggle(20, 28 + (i + 1)
						* 18, com.game.text.Strings.optionLabels[i << 1], i << 1);
				OptionsScreen.toggles[i << 1].locked = true;
				OptionsScreen.toggles[(i << 1) + 1] = this.addToggle(135, 28 + i
						* 18, com.game.text.Strings.optionLabels[(i << 1) + 1], (i << 1) + 1);
				break;
			}
			default: {
				OptionsScreen.toggles[i] = this.addToggle(20, 25 + i * 18,
						com.game.text.Strings.optionLabels[i], i);
				OptionsScreen.toggles[i + 4] = this.addToggle(135, 25 + i * 18,
						com.game.text.Strings.optionLabels[i + 4], i + 4);
				break;
			}
			}
		}
		OptionsScreen.toggles[9].locked = true;
		// Loading after the toggles exist makes them show the stored state at once.
		load();
	}

	public final void paint(final Graphics g) {
		drawPanel(g, 0, 0, this.width, this.height, 80, 55, 56);
		TextRenderer.drawText(TextRenderer.font, g, com.game.text.Strings.channelsCaption,
				15, 15, 0, -1);
		TextRenderer.drawText(TextRenderer.font, g,
				com.game.text.Strings.featuresCaption, 15, 105, 0, -1);
	}

	public final void update() {
	}

	public final Vector getEvents() {
		super.getEvents();
		final Vector newButtons = new Vector();
		// A single event spanning the dialog, tied to the title bar, is returned.
		newButtons.addElement(new Event2(0, 0, 0, this.width, this.height,
				this.titleBar, this));
		return newButtons;
	}

	public final void onAction(final Event2 ev, final int pointerX,
			final int pointerY) {
		switch (ev.id) {
		case 2001: {
			// Reset restores feature options 16, 20, 21 and 22 plus the channel defaults; options
			// 0 and 1 keep their values.
			Features.getInstance().setOption(16, false);
			Features.getInstance().setOption(20, true);
			Features.getInstance().setOption(21, false);
			Features.getInstance().setOption(22, false);
			resetDefaults();
			save();
			break;
		}
		}
	}

	// toggles 0-7 are chat channels, 8-13 map to feature options
	public final void onValueChanged(final int i, final Object o,
			final Listener l) {
		switch (i) {
		case 8: {
			Features.getInstance().setOption(20,
					OptionsScreen.toggles[i].checked);
			break;
		}
		case 9: {
			Features.getInstance().setOption(16,
					OptionsScreen.toggles[i].checked);
			break;
		}
		case 10: {
			Features.getInstance().setOption(21,
					OptionsScreen.toggles[i].checked);
			break;
		}
		case 11: {
			Features.getInstance().setOption(1,
					OptionsScreen.toggles[i].checked);
			Session.current().refresh();
			SoundManager.getInstance().setMusicEnabled(
					OptionsScreen.toggles[i].checked);
			break;
		}
		case 12: {
			Features.getInstance().setOption(22,
					OptionsScreen.toggles[i].checked);
			break;
		}
		case 13: {
			Features.getInstance().setOption(0,
					OptionsScreen.toggles[i].checked);
			Session.current().refresh();
			SoundManager.getInstance().setSoundEnabled(
					OptionsScreen.toggles[i].checked);
			break;
		}
		default: {
			// Since defaultChannels holds 0 to 8, a checked toggle i restores channel value i, and
			// an unchecked one stores -1.
			ChatState.channels[i] = (byte) (OptionsScreen.toggles[i].checked ? OptionsScreen.defaultChannels[i]
					: -1);
			break;
		}
		}
		// Toggles are re-read from state after every write, then only the channel bytes are
		// persisted.
		refreshToggles();
		save();
	}

	public static void load() {
		try {
			// Defaults are set first, so a missing or wrong-length stored array leaves them in
			// place; for example, 9 stored bytes are copied and 8 are ignored.
			resetDefaults();
			byte[] bytes;
			if ((bytes = Prefs.getBytes("chanels")) != null
					&& bytes.length == ChatState.channels.length) {
				for (int i = 0; i < bytes.length; ++i) {
					ChatState.channels[i] = bytes[i];
				}
			}
		} catch (Exception ex) {
			Util.log(ex);
		}
		refreshToggles();
	}

	private static void resetDefaults() {
		OptionsScreen.defaultChannels = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
		// Channels 3 to 6 start switched off (-1).
		ChatState.channels = new byte[] { 0, 1, 2, -1, -1, -1, -1, 7, 8 };
		refreshToggles();
	}

	private static void refreshToggles() {
		try {
			// When no screen has been built yet there are no toggles to update.
			if (OptionsScreen.toggles == null) {
				return;
			}
			for (int i = 0; i < OptionsScreen.toggles.length; ++i) {
				if (OptionsScreen.toggles[i] != null) {
					switch (i) {
					case 8: {
						OptionsScreen.toggles[i].checked = Features
								.getInstance().getOption(20);
						continue;
					}
					case 9: {
						OptionsScreen.toggles[i].checked = Features
								.getInstance().getOption(16);
						continue;
					}
					case 10: {
						OptionsScreen.toggles[i].checked = Features
								.getInstance().getOption(21);
						continue;
					}
					case 11: {
						OptionsScreen.toggles[i].checked = Features
								.getInstance().getOption(1);
						continue;
					}
					case 12: {
						OptionsScreen.toggles[i].checked = Features
								.getInstance().getOption(22);
						continue;
					}
					case 13: {
						OptionsScreen.toggles[i].checked = Features
								.getInstance().getOption(0);
						continue;
					}
					default: {
						// A channel counts as on when its value is 0 or above; -1 means off.
						OptionsScreen.toggles[i].checked = (ChatState.channels[i] >= 0);
						continue;
					}
					}
				}
			}
		} catch (Exception ex) {
			Util.log(ex);
		}
	}

	private static void save() {
		// Feature options are not written here; only the channel array is stored.
		Prefs.putBytes("chanels", ChatState.channels);
	}
}
