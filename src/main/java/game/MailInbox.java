/*
 * Lists mail entries on top of MailCompose, with a single tab. Tab 0 shows
 * GameWorld.instance().items as MailEntry rows with check boxes, and the last tab reuses the
 * compose form through replyTo and composeNew. buildRows sizes checkBoxes and rowViews from items,
 * and the loops that walk items index checkBoxes by the same position, so entry i, check box i and
 * row view i must stay in step. Toolbar ids 1001–1004, row ids 8000 + i and list id 1005 arrive in
 * onAction. Confirmation dialogs reply through that same method with ids 2001–2003, which run the
 * deletion with sure set to false.
 */
package game;

import com.game.text.Texts;

import java.util.Vector;

public final class MailInbox extends MailCompose
{
	private ScrollBar listView;
	private ScrollBar[] rowViews;
	private ToggleButton[] checkBoxes;
	private ToggleButton selectAllBox;
	private boolean replying;

	public MailInbox(GameWorld gravity)
	{
		super(gravity, new String[]{Texts.inbox});
		game = gravity;
		resize(320, 222);
		closing = false;

		// The select-all toggle reports id 1000, handled in onValueChanged.
		selectAllBox = addToggle(5, getHeaderHeight() + 5, Texts.selectAll, 1000);
		addLeftButton(selectAllBox, 0);

		Button2 replyButton = addButton(64 + 4, getHeaderHeight() + 2, Texts.reply, this, 1001, 7);
		replyButton.size(55, 20);
		addLeftButton(replyButton, 0);

		Button2 forwardButton = addButton(124 + 4, getHeaderHeight() + 2, Texts.forward, this, 1002, 7);
		forwardButton.size(55, 20);
		addLeftButton(forwardButton, 0);

		Button2 deleteButton = addButton(184 + 4, getHeaderHeight() + 2, Texts.delete, this, 1003, 7);
		deleteButton.size(55, 20);
		addLeftButton(deleteButton, 0);

		Button2 refreshButton = addButton(244 + 4, getHeaderHeight() + 2, Texts.refresh, this, 1004, 7);
		refreshButton.size(55, 20);
		addLeftButton(refreshButton, 0);

		buildRows();
		showMessage(0);
	}

	public final void buildRows()
	{
		// Row height is 30 and the item count equals the number of mail entries.
		listView = new ScrollBar((byte)1, 4, getHeaderHeight() + 25, width - 8 - 5, 150, 30, GameWorld.instance().items.size());
		checkBoxes = new ToggleButton[GameWorld.instance().items.size()];
		rowViews = new ScrollBar[GameWorld.instance().items.size()];
		for (int i = 0; i < GameWorld.instance().items.size(); i++)
		{
			// Check box y is 7 + i * itemSize; for row 2 with a row height of 30, that gives 67.
			checkBoxes[i] = new ToggleButton(1, 7 + i * listView.itemSize, "", this, 0);
			// Each row view is a hit region the same size as its check box, so a click on it is
			// reported as a row event.
			rowViews[i] = new Cell(0, 0, checkBoxes[i].width, checkBoxes[i].height, checkBoxes[i].height, listView);
		}
	}

	@Override
	public final void onValueChanged(int type, Object data, Listener sender)
	{
		// Only tab 0 reacts to the select-all toggle.
		if (state.mode != 0)
			return;

		switch (type)
		{
		case 1000:
			int checkCount = 0;
			for (int j = 0; j < checkBoxes.length; j++)
			{
				if (checkBoxes[j].checked)
					checkCount++;
			}

			// If every box is already checked, all are cleared; otherwise all are checked. With 3
			// of 5 checked, all five become checked. With no rows, 0 equals 0, so the boxes are
			// cleared.
			boolean selectAll = checkCount != checkBoxes.length;
			for (int j = 0; j < checkBoxes.length; j++)
			{
				checkBoxes[j].checked = selectAll;
			}
			break;
		}
	}

	@Override
	public final void onKey(int k)
	{

	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public final void paint(Graphics d)
	{
		try
		{
			// The current origin is saved so it can be restored after drawing the title at the
			// window's position.
			int px = d.originX;
			int py = d.originY;
			// In reply mode the full tabbed frame is painted; otherwise a bare window with the
			// inbox title is drawn.
			if (replying)
			{
				super.paint(d);
			}
			else
			{
				drawWindow(d, x, y, width, height, "", (byte)2, closing);
				setOrigin(d, x, y);
				TextRenderer.draw(TextRenderer.fontBold, d, Texts.inbox, width / 2, 15, 2, -2560, 0);
				setOrigin(d, px, py);
			}

			if (state.mode == 0)
			{
				drawScrollbar(d, listView);
				for (int i = 0; i < checkBoxes.length; i++)
				{
					// A row that fails to draw, for example an entry that is not a MailEntry, is
					// skipped silently and the loop continues.
					try
					{
						MailEntry item = (MailEntry)GameWorld.instance().items.elementAt(i);
						if (listView.isVisible(i))
						{
							drawClipped(d, 20, i * listView.itemSize, listView.width - 20, listView.itemSize - 1, -13, 84, 5, 1, 1);
							// The hovered row gets a filled highlight. A hit row draws its subject
							// shifted by 1 px.
							if (i == listView.hoveredIndex)
							{
								d.setColor(-3640790);
								d.fillRect(22, 2 + i * listView.itemSize, listView.width - 24, listView.itemSize - 5);
								TextRenderer.draw(TextRenderer.fontMain, d, item.subject, 60, 7 + i * listView.itemSize, 0, -1, -10275328);
							}
							else
							if (i == listView.hitIndex)
							{
								TextRenderer.draw(TextRenderer.fontMain, d, item.subject, 61, 8 + i * listView.itemSize, 0, -1, -10275328);
							}
							else
							{
								TextRenderer.draw(TextRenderer.fontMain, d, item.subject, 60, 7 + i * listView.itemSize, 0, -1, -10275328);
							}
							
							// The icon depends on the entry's unread flag.
							if (item.unread)
								IconRenderer.drawIcon(d, 418, 0, 40, i * listView.itemSize + listView.itemSize / 2 - 1, 3);
							else
								IconRenderer.drawIcon(d, 83, 0, 40, i * listView.itemSize + listView.itemSize / 2 - 1, 3);


							TextRenderer.draw(TextRenderer.fontMain, d, item.sender, 60, 20 + i * listView.itemSize, 0, -22360, -10275328);
							// Only the current time is divided by 1000, so expiresAt is in
							// seconds. For example, expiresAt 1000 with now at 940000 ms leaves 60
							// seconds.
							TextRenderer.draw(TextRenderer.fontSmall, d, Texts.expiresIn + ErrorLogger.formatDuration((int)(item.expiresAt - ErrorLogger.now() / 1000)), listView.width - 6, 20 + i * listView.itemSize, 1, -6488, -10275328);
							if (item.hasAttachment())
								TextRenderer.drawOutlined(TextRenderer.fontMain, d, Texts.claimed, listView.width - 8, 8 + i * listView.itemSize, 1, -2560, -10275328);

							// The origin moves to the check box so its own paint works in local
							// coordinates, then is restored.
							int opx = d.originX;
							int opy = d.originY;
							setOrigin(d, opx + checkBoxes[i].x, opy + checkBoxes[i].y);
							checkBoxes[i].paint(d);
							setOrigin(d, opx, opy);
						}
					}
					catch (Exception e){}
				}

				drawOverlay(d);

				TextRenderer.draw(TextRenderer.fontMain, d, Texts.mailCount + GameWorld.instance().items.size() + " " + Texts.mailSuffix, 12, height - 11, 0, -1);
				listView.drawIndicator(d, -8, -10);
			}
		}
		catch (Exception e)
		{
			ErrorLogger.log(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public final void update()
	{
		try
		{
			super.update();
			if (state.mode == 0)
			{
				listView.update();
				for (int i = 0; i < checkBoxes.length; i++)
				{
					checkBoxes[i].update();
					rowViews[i].update();
					// A check box stays highlighted while its row view reports a hit.
					if (rowViews[i].hitIndex != -1)
						checkBoxes[i].forceHighlight = true;
					else
						checkBoxes[i].forceHighlight = false;
				}
			}
		}
		catch (Exception e)
		{
			ErrorLogger.log(e);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public final Vector getEvents()
	{
		Vector v = super.getEvents();
		try
		{
			// Outside reply mode, the parent's first event is dropped.
			if (!replying)
				v.removeElementAt(0);

			if (state.mode == 0)
			{
				for (int i = 0; i < rowViews.length; i++)
				{
					int rectLeft = listView.x + checkBoxes[i].x;
					// The row's top is shifted by the scroll offset. A row gets an event (id 8000
					// + i) only if both its corners lie inside the list, so partly scrolled-out
					// rows can't be clicked.
					int rectTop = listView.y + checkBoxes[i].y - listView.scrollOffset;
					if (ErrorLogger.containsPoint(listView.x, listView.y, listView.x + listView.width, listView.y + listView.height, rectLeft, rectTop) && ErrorLogger.containsPoint(listView.x, listView.y, listView.x + listView.width, listView.y + listView.height, rectLeft + checkBoxes[i].width, rectTop + checkBoxes[i].height))
					{
						rowViews[i].x = (short)rectLeft;
						rowViews[i].y = (short)rectTop;
						v.addElement(rowViews[i].toEvent(i + 8000, this));
					}
				}

				v.addElement(listView.toEvent(1005, this));
			}
		}
		catch (Exception e)
		{
			ErrorLogger.log(e);
		}


		return v;
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public final void onAction(Event2 g, int param1, int param2)
	{
		super.onAction(g, param1, param2);
		if (state.mode == 0)
		{
			if (g.id >= 8000 && g.id < 9000)
			{
				// Toggles the clicked row, then sets select-all to match whether every box is now
				// checked.
				int c = g.id - 8000;
				checkBoxes[c].checked = !checkBoxes[c].checked;
				int checkCount = 0;
				for (int j = 0; j < checkBoxes.length; j++)
				{
					if (checkBoxes[j].checked)
						checkCount++;
				}

				if (checkCount == checkBoxes.length)
					selectAllBox.checked = true;
				else
				  selectAllBox.checked = false;
			}

			switch (g.id)
			{

				// With sure set to true, these only open a confirmation that replies with 2001 or
				// 2002, which then deletes.
				case 1001:
					deleteChecked(true);
					return;
				case 1002:
					deleteRead(true);
					return;
				case 1003:
					replyTo(null);
					break;

				case 1004:
					// The confirmation replies with 2003, which sends the request.
					game.showDialog(Texts.confirmDeleteAll, 2003, this);
					break;

				case 1005:
					if (g.source.hoveredIndex >= 0)
					{
						int i = g.source.hoveredIndex;
						try
						{
							MailEntry item = (MailEntry)GameWorld.instance().items.elementAt(i);
							Screen f = this;
							ItemDialog d = new ItemDialog(x + 30, y, 0, this, item);
							// The dialog's position is relative to the window, so the screen limit
							// is the screen size minus the window offset. With screen width 480,
							// dialog width 200 and x 100, d.x is capped at 180. Only the bottom
							// edge is clamped vertically.
							if (d.x > Game.instance().screenWidth - d.width - x)
								d.x = (short)(Game.instance().screenWidth - d.width - x);

							if (d.x < -x)
								d.x = (short)(-x);

							if (d.y > Game.instance().screenHeight - d.height - y)
								d.y = (short)(Game.instance().screenHeight - d.height - y);

							// Open item dialogs are removed first. Iterating backwards means each
							// removal doesn't shift the entries still to be visited.
							for (int k = children.size() - 1; k >= 0; k--)
							{
								Component b = (Component)children.get(k);
								if (b instanceof ItemDialog)
									removeDialog(b);
							}

							addDialog(d);
							f.popup = d;
							// The flag is set and packet 96 is sent only the first time an entry
							// is opened.
							if (item.unread == false)
							{
								item.unread = true;
								Packet b = new Packet((byte)96);
								b.writeInt(item.id);
								b.send();
							}
						}
						catch (Exception e){ErrorLogger.log(e);}
					}
				break;

				case 2001:
					deleteChecked(false);
					return;

				case 2002:
					deleteRead(false);
					return;

				case 2003:
					try
					{
						Packet b = Packet.create((byte)-50);
						b.send();
					}
					catch (Exception e){}
					break;
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	public final void replyTo(MailEntry item)
	{
		// replying switches paint and getEvents to the full tabbed layout.
		replying = true;
		showMessage(getTabCount() - 1);
		if (item != null)
		{
			subjectField.setText(item.sender);
			// "Re: " is prepended only when the subject doesn't already contain it.
			if (!item.subject.contains("Re: "))
				toField.setText("Re: " + item.subject);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	private void deleteChecked(boolean sure)
	{
		Vector toDelete = new Vector();
		int num = 0;
		for (int i = 0; i < GameWorld.instance().items.size(); i++)
		{
			MailEntry item = (MailEntry)GameWorld.instance().items.elementAt(i);
			// One checked entry with an attachment blocks the whole deletion, even if other
			// checked entries could be deleted.
			if (checkBoxes[i].checked)
			{
				if (item.hasAttachment()) num++;
				else
					toDelete.add(item);			
			}
		}

		if (num > 0)
		{
			Game.instance().screens.showStatusMessage(Texts.cannotDeleteAttached, 0xFFFF0000);
			return;
		}

		if (toDelete.size() <= 0)
		{
			Game.instance().screens.showStatusMessage(Texts.nothingSelected, 0xFFFF0000);
			return;
		}

		if (sure)
		{
			Game.instance().screens.showDialog(Texts.confirmText, 2001, this);
		}
		else
			sendDeleteRequest(toDelete);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	private void deleteRead(boolean sure)
	{
		Vector toDelete = new Vector();
		for (int i = 0; i < GameWorld.instance().items.size(); i++)
		{
			MailEntry item = (MailEntry)GameWorld.instance().items.elementAt(i);
			// Collects every entry whose unread flag is set and that has no attachment, whether or
			// not it is checked.
			if (item.unread && item.hasAttachment() == false)
				toDelete.add(item);
		}

		if (toDelete.size() <= 0)
		{
			Game.instance().screens.showStatusMessage(Texts.nothingSelected, 0xFFFF0000);
			return;
		}

		if (sure)
		{
			Game.instance().screens.showDialog(Texts.confirmText, 2002, this);
		}
		else
			sendDeleteRequest(toDelete);
	}

	@Override
	public final void onClose()
	{
		super.onClose();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	public static void sendDeleteRequest(Vector items)
	{
		try
		{
			Packet b = new Packet((byte)88);
			// The packet holds the entry count followed by each id.
			b.writeInt(items.size());
			for (int i = 0; i < items.size(); i++)
				b.writeInt(((MailEntry)items.elementAt(i)).id);

			b.send();
		}
		catch (Exception e){ErrorLogger.log(e);}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	public final void composeNew(String playerName)
	{
		// Opens the form without a source entry, then puts the given name into subjectField.
		replyTo(null);
		subjectField.setText(playerName);
	}
}
