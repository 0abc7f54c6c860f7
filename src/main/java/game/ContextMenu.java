/*
 * Shows a compact popup for an item menu with its default action, a More button and one optional
 * extra action. It falls back to drawing and routing everything through the full item menu when no
 * default action exists or More is pressed. The constructor picks buttons by the host's labels,
 * sizes the popup to the item's title and keeps it on screen. Opening the same item again within
 * 1000 ms fires the default action at once, and the next paint closes the popup. Each update also
 * places the shared hint arrow for the current cursor stage.
 */
package game;

import java.util.Vector;
import com.game.text.Strings;

public final class ContextMenu extends ScrollPage {

	private ItemMenu host;

	private int posX, posY, width = 157, height = 50;

	private boolean noTarget;

	private Button2[] buttons = new Button2[5];

	private ScrollBar[] renderers = new ScrollBar[3];

	private static Item lastTarget;

	private static long lastOpenTime, openTime;

	private boolean reopened;

	/** The screen the menus are over: the item menu's host. */
	private Screen parent;

	public ContextMenu(int x, int y, ItemMenu host) {
		this.host = host;
		this.host.handler = this;

		setSize(host.width, host.height);
		parent = host.host;
		posX = x;
		posY = y;
		Button2 actionButton = null;
		// find default action button
		for (int i = 0; i < host.buttons.length; i++) {
			// Because && binds tighter than ||, the multi-action label only counts when the host
			// has more than two buttons; the first matching button wins.
			if (host.buttons[i].label.equals(Strings.defaultActionLabel) || host.buttons[i].label.equals(Strings.multiActionLabel) && host.buttons.length > 2 || host.buttons[i].label.equals(Strings.singleActionLabel)) {
				actionButton = host.buttons[i];
				break;
			}
		}
		// Stored before the no-target return, so the 100 ms paint delay holds in both modes; the
		// field is static and shared by every menu.
		openTime = Util.now();
		if (actionButton == null) {
			noTarget = true;
			return;
		}
		Item target = host.target;
		int w2 = TextRenderer.stringWidth(TextRenderer.titleFont, target.info().name + " (+" + target.refineLevel + ")");
		// The title needs 16 px padding on each side; e.g. a 140 px title makes width 172, while a
		// 100 px title keeps the default 157.
		if (width < 16 + w2 + 16) {
			width = 16 + w2 + 16;
		}
		// Moves left in 32 px steps until the right edge fits the parent; e.g. posX 200, width
		// 157, parent 320 goes to 168, then 136.
		while (posX + width > parent.width) {
			posX -= 32;
		}
		if (posY + height + 8 > Game.getInstance().screenHeight) {
			posY = Game.getInstance().screenHeight - height - 8;
		}
		// close button
		buttons[0] = new Button2(width - 17, 3, "", parent, 100, 52);
		// default button
		buttons[1] = new Button2(8, 23, actionButton.label, parent, actionButton.actionId, 15);
		// more button
		buttons[2] = new Button2(58, 23, Strings.moreLabel, parent, 101, 15);
		Button2 labelButton = null;
		// find label button
		for (int i = 0; i < host.buttons.length; i++) {
			if (host.buttons[i].label.equals(Strings.secondaryLabel) || host.buttons[i].label.equals(Strings.alternateLabel) || host.buttons[i].label.equals(Strings.extraLabel) || host.buttons[i].label.equals(Strings.optionalLabel)) {
				labelButton = host.buttons[i];
				break;
			}
		}
		if (labelButton != null) {
			buttons[3] = new Button2(108, 23, labelButton.label, parent, labelButton.actionId, 15);
		}
		// The close button at index 0 keeps its own size; the action buttons are all 45 by 20.
		for (int i = 1; i < buttons.length; i++) {
			if (buttons[i] != null) {
				buttons[i].setSize(45, 20);
			}
		}
		renderers = createHandlers(buttons);
		// opening the same item again within a second runs the default action at once
		if (target.equals(lastTarget) && openTime - lastOpenTime < 1000) {
			reopened = true;
			parent.popup = null;
			onEvent(renderers[2].newEvent(buttons[1].actionId, this), 0, 0);
			return;
		}
		lastTarget = target;
		lastOpenTime = openTime;
	}

	@Override
	public final void paint(Graphics g) {
		// A popup that already fired its default action in the constructor removes itself on its
		// first paint.
		if (reopened) {
			close();
			parent.popup = null;
			return;
		}
		if (Util.now() - openTime < 100) {
			return;
		}
		int ax = g.translateX;
		int ay = g.translateY;
		if (noTarget) {
			host.paint(g);
			return;
		}
		drawFrame(g, 0, 0, width, height, -11, 55, 56, 1, 1);
		host.drawInfo(g, 8, 10);
		drawButtons(g, buttons, ax, ay);
	}

	@Override
	public final void update() {
		if (noTarget) {
			setPosition(host.x, host.y);
			host.update();
		} else {
			setPosition(posX, posY);
			updateButtons(buttons, renderers);
		}
		int stage = GameWorld.getInstance().cursorX;
		Game.getInstance();
		if (stage > 12 || !parent.popup.equals(this)) {
			return;
		}
		Action step = GameWorld.getInstance().getCurrentStep();
		// super.width and super.height are the size set by setSize from the host, not the private
		// width and height fields, so x and y are that area's bottom-right corner on screen.
		int x = parent.x + this.x + super.width, y = parent.y + this.y + super.height;
		switch (GameWorld.getInstance().cursorX) {
		case 0:
			if (GameWorld.getInstance().cursorY == 0 && host.target.typeId == 28) {
				openAt(x, y);
			}
			break;

		case 1:
			if (GameWorld.getInstance().cursorY == 1 && host.target.typeId == 378) {
				openAt(x, y);
			}

			break;

		case 2:
			if (GameWorld.getInstance().cursorY == 1 && host.target.typeId == 194) {
				openAt(x, y);
			}

			break;

		case 3:
			if (GameWorld.getInstance().cursorY == 1) {
				openAt(x, y);
				break;
			}
			if (GameWorld.getInstance().cursorY == 4 && host.target.typeId == 379) {
				openAt(x, y);
			}

			break;

		case 6:
			if (GameWorld.getInstance().cursorY >= 0 && host.target.typeId == 380 && step != null && Unit.getInstance().x == step.tileX && Unit.getInstance().y == step.tileY) {
				openAt(x, y);
			}

			break;

		case 8:
			Item i = Unit.getInstance().getSelectedItem();
			if (GameWorld.getInstance().cursorY == 9 && i != null && host.target.typeId == i.typeId) {
				openAt(x, y);
			}

			break;

		case 9:
			int fx = parent.x + this.x, fy = parent.y + this.y;
			// Unlike the other cases this one aims from the top-left corner, and it shows the
			// arrow even when openAt is not called.
			if (GameWorld.getInstance().cursorY == 10 && parent instanceof ForgePanel) {
				if (((ForgePanel) parent).getActiveTab() != ((ForgePanel) parent).lastTabIndex() || host.target.info().category == 1 || host.target.info().category == 21) {
					openAt(fx, fy);
				}
				Game.getInstance().hintArrow.visible = true;
			}

			break;

		case 10:
			if (GameWorld.getInstance().cursorY == 5 && parent instanceof InventoryPanel) {
				Game.getInstance().hintArrow.moveTo(x - 70, y - 12);
				Game.getInstance().hintArrow.visible = true;
			}

			break;

		case 11:
			if (parent instanceof Layout && host.target.typeId == 383 && step != null && Unit.getInstance().x == step.tileX && Unit.getInstance().y == step.tileY) {
				Game.getInstance().hintArrow.moveTo(x - 35, y - 12);
				Game.getInstance().hintArrow.visible = true;
			}

			break;
		}
	}

	private void openAt(int xx, int yy) {
		if (!noTarget) {
			Game.getInstance().hintArrow.moveTo(xx + 28, yy + 35);
		} else {
			int x = parent.x + this.x + super.width, y = parent.y + this.y + super.height;
			// In full-menu mode the passed point is ignored; the arrow sits 70 px left of the
			// corner for stacks of two or more, else 35 px.
			if (host.target.getCount() >= 2) {
				Game.getInstance().hintArrow.moveTo(x - 70, y - 12);
			} else {
				Game.getInstance().hintArrow.moveTo(x - 35, y - 12);
			}
		}
		Game.getInstance().hintArrow.visible = true;
	}

	@Override
	public final Vector getEvents() {
		Vector v = new Vector();
		if (noTarget) {
			return host.getComponents();
		}
		for (int i = 0; i < renderers.length; i++) {
			if (buttons[i] != null) {
				v.addElement(renderers[i].newEvent(buttons[i].actionId, this));
			}
		}
		// A catch-all event over the whole popup with action 1011, which onAction ignores.
		v.addElement(new Event2(1011, 0, 0, width, height, null, this));
		return v;
	}

	@Override
	public final void onAction(Event2 event, int x, int y) {
		if (noTarget) {
			host.onEvent(event, x, y);
			return;
		}
		switch (event.actionId) {
		case 100:
			close();
			break;

		case 101:
			// More turns the popup into the full item menu: paint, update, getEvents and onAction
			// then all go to the host.
			noTarget = true;
			break;

		case 1011:
			break;

		// Any other action comes from a host button copied in the constructor, so the popup closes
		// before the host runs it.
		default:
			close();
			host.onEvent(event, x, y);
			break;
		}
	}

	/** The compact menu's own name for onAction. */
	public final void onEvent(Event2 event, int x, int y) {
		onAction(event, x, y);
	}

	private void close() {
		parent.closeChild(this);
	}
}
