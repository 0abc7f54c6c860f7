/*
 * Shows a tabbed mail window whose last tab is a compose form, with receiver, subject, body and
 * amount fields, a dropdown of saved receivers, a fee readout and an attachment slot. The
 * constructor reads the saved receiver names for the current player from preferences, and
 * saveReceivers writes them back, each string passed through ErrorLogger encoding. Send checks the
 * player's gold and the fields, then writes a packet with subject, receiver, body, amount and
 * attachment slot. onClose puts a held attachment back into the unit's inventory. Subclasses reuse
 * the form as their last tab.
 */
package game;

import com.game.text.Texts;

import java.util.Vector;

public class MailCompose extends Screen2
{
	public Banner2 bodyField;
	public Banner2 toField;
	public Banner2 subjectField;
	public Banner2 amountField;
	private ScrollBar scroller;
	public Item attachment;
	private boolean showAttachment;
	public Vector receivers;
	public Button2 addButton;

	public MailCompose(Base game, String[] tabs)
	{
		super(game, tabs);
		
		closing = false;
		resize(235 + 64, 212);

		ListModel header = new ListModel(-1000);
		header.labels = new String[3];
		// Only tabs[0] is copied; the other two header labels are fixed texts, so the label array
		// always has three entries.
		for (int i = 0; i <= 0; i++)
			header.labels[i] = tabs[i];

		header.labels[1] = Texts.addLabel;
		header.labels[2] = Texts.cancelLabel;
		addCenterButton(header, 88, 3);

		toField = addInput(65, getHeaderHeight() + 5, 175, "", this, 0);
		toField.maxLength = 26;
		toField.setHint(Texts.toText);
		toField.size(175, 21);
		// Form widgets go to the last tab (getTabCount() - 1), while the close and back buttons
		// are registered one index past it.
		addLeftButton(toField, getTabCount() - 1);

		subjectField = addInput(65, getHeaderHeight() + 30, 175, "", this, 0);
		subjectField.maxLength = 26;
		subjectField.setText("");
		subjectField.setHint(Texts.subject);
		subjectField.size(175, 21);
		addLeftButton(subjectField, getTabCount() - 1);

		// Sits 5 px right of the subject field; its id 1003 opens the ReceiverList dropdown in
		// onAction.
		addButton = addButton(subjectField.x + subjectField.width + 5, subjectField.y + 3, "", this, 1003, 12);
		addLeftButton(addButton, getTabCount() - 1);

		bodyField = addTextArea(65, getHeaderHeight() + 55, 174, Texts.bodyHint, this, 3);
		addLeftButton(bodyField, getTabCount() - 1);

		addLeftButton(closeButton, getTabCount());
		addLeftButton(backButton, getTabCount());

		amountField = new Banner2(65, height - 77, 92, "", this, 0);
		amountField.setText("");
		addLeftButton(amountField, getTabCount() - 1);

		addLeftButton(addButton(width - 70, height - 33, Texts.closeLabel, this, 0, -8), getTabCount() - 1);
		addLeftButton(addButton(width - 136, height - 33, Texts.sendLabel, this, 1, -8), getTabCount() - 1);

		// The scroller marks the attachment slot's position and is the source of event 2000.
		scroller = new ScrollBar((byte)1, 210, height - 77, 28, 28, 28, 1);

		receivers = new Vector();

		StreamReader reader = null;
		try
		{
			// The key includes playerId, so each player keeps a separate list. The stored layout
			// is a short count followed by that many strings.
			reader = Prefs.openStream("arr_mail_receiver" + World.get().playerId);
			if (reader != null)
			{
				// If reading fails partway, the exception is logged and the list keeps the names
				// read so far.
				int count = reader.input.readShort();
				for (int i = 0; i < count; i++)
					receivers.add(ErrorLogger.decode(reader.readString()));
			}
		}
		catch (Exception e) {ErrorLogger.log(e);}
		finally
		{
			if (reader != null)
				reader.closeInput();
		}

		// The dropdown button stays disabled while no receiver has been saved.
		addButton.setDisabled(receivers.isEmpty());
	}

	public final void saveReceivers()
	{
		BufferStream b = null;
		try
		{
			b = new BufferStream();
			// Writes the same layout the constructor reads: a short count, then each name encoded.
			b.writeShort(receivers.size());
			for (int i = 0; i < receivers.size(); i++)
				b.writeString(ErrorLogger.encode((String)receivers.elementAt(i)));

			b.saveAs("arr_mail_receiver" + World.get().playerId);
		}
		catch (Exception e){ErrorLogger.log(e);}
		finally
		{
			if (b != null)
				b.close();
		}
	}

	/** Shows the tab (0 the inbox, getTabCount() - 1 the form). */
	public final void showMessage(int tab)
	{
		selectTab(tab);
	}

	/** Opens the page (a mail, the receivers) as the window's popup. */
	public final void addDialog(ScrollPage page)
	{
		page.host = this;
		popup = page;
	}

	/** Closes the page if it is the window's popup. */
	public final void removeDialog(Component page)
	{
		if (page instanceof ScrollPage)
			removePopup((ScrollPage)page);
	}

	@Override
	public void onKey(int k)
	{
		
	}

	@Override
	public void update()
	{
		super.update();
		// The attachment scroller is updated only while the form tab is shown.
		if (state.mode == getTabCount() - 1)
			scroller.update();
	}

	@Override
	public void paint(Graphics d)
	{
		// With no tabs, a plain titled window replaces the tabbed frame.
		if (getTabCount() <= 0)
			drawWindow(d, x, y, width, height, Texts.cancelLabel, (byte)2, closing);
		else
			super.paint(d);

		if (state.mode == getTabCount() - 1)
		{
			TextRenderer.drawOutlined(TextRenderer.fontMain, d, Texts.toLabel, 60, getHeaderHeight() + 14, 1, -6488, -10275328);
			TextRenderer.drawOutlined(TextRenderer.fontMain, d, Texts.subjectLabel, 60, getHeaderHeight() + 39, 1, -6488, -10275328);
			TextRenderer.drawOutlined(TextRenderer.fontMain, d, Texts.bodyLabel, 60, getHeaderHeight() + 63, 1, -6488, -10275328);
			TextRenderer.drawOutlined(TextRenderer.fontMain, d, Texts.amountLabel, 60, height - 68, 1, -6488, -10275328);
			TextRenderer.drawOutlined(TextRenderer.fontMain, d, Texts.attachmentLabel, 60 + 144, height - 68, 1, -6488, -10275328);
			TextRenderer.drawOutlined(TextRenderer.fontMain, d, Texts.feeLabel, 60, height - 28, 1, -6488, -10275328);
			// The fee is a fixed 10. The 1% line appears only when the amount field holds a
			// positive value.
			TextRenderer.drawOutlined(TextRenderer.fontMain, d, "10", 65, height - 28, 0, -3089954, -16777216);
			drawAmount(d, 65, height - 28, "1.000", (byte)0);
			if (amountField.getValue() > 0)
			{
				TextRenderer.drawOutlined(TextRenderer.fontMain, d, "1%", 65, height - 11, 0, -3089954, -16777216);
				drawAmount(d, 65, height - 11, "1%", (byte)0);
			}

			drawSlot(d, scroller.x, scroller.y, attachment, showAttachment);
		}
	}

	@Override
	public Vector getEvents()
	{
		Vector vector = super.getEvents();
		if (getTabCount() <= 0)
			vector.removeElementAt(0);

		if (state.mode == getTabCount() - 1)
		{
			vector.add(scroller.toEvent(2000, this));
			// Event 2001's rectangle starts at -x, -y relative to the window, reaching the
			// screen's origin, and spans twice the screen width.
			vector.add(new Event2(2001, -x, -y, Game.instance().screenWidth << 1, Game.instance().screenHeight + (y << 1), null, this));
		}

		return vector;
	}

	@Override
	public void onAction(Event2 g, int param1, int param2)
	{
		// Cleared on every action; only event 2000 sets it again.
		showAttachment = false;
		// On the tab one past the form, id 0 closes the window before the parent handles the
		// event.
		if (state.mode == getTabCount() && g.id == 0)
			onClose();

		super.onAction(g, param1, param2);

		if (state.mode == getTabCount() - 1)
		{
			ErrorLogger.log(g.id + "");
			switch (g.id)
			{
			case 0:
				close();
				break;
				case 1003:
					// The dropdown opens 22 px below the add button, offset by the event
					// parameters.
					int ox = param1 + addButton.x;
					int oy = param2 + addButton.y + 22;

					ReceiverList d = new ReceiverList(ox, oy, 120, this, receivers);
					addDialog(d);
					popup = d;
					break;

			case 1:
				try
				{
					int q = amountField.getValue();
					// Sending costs 10 plus the amount. With amount 50, gold must be at least 60,
					// and the message shows gold minus 10.
					if (World.get().gold < 10 + q)
					{
						Game.instance().screens.showStatusMessage(ErrorLogger.format(Texts.insufficientFunds, ErrorLogger.formatNumber(World.get().gold - 10L)), 0xFFFF0000);
						break;
					}

					String to = toField.getText().trim();
					// An empty receiver field is replaced by Texts.defaultTo.
					if (to == null || to.equals(""))
					{
						to = Texts.defaultTo;
					}

					String subject = subjectField.getText().trim();
					String body = bodyField.getText().trim();
					if (to.length() <= 0)
					{
						Game.instance().screens.showStatusMessage(Texts.missingTo, 0xFFFF0000);
						break;
					}
					else
					if (subject.length() <= 0)
					{
						Game.instance().screens.showStatusMessage(Texts.missingSubject, 0xFFFF0000);
						break;
					}

					// Field order in the packet: subject, receiver, body, amount as a long, then
					// the attachment slot.
					Packet b = new Packet((byte)87);
					b.writeString(subject);
					b.writeString(to);
					b.writeString(body);
					b.writeLong(q);
					// -1 is written when no item is attached.
					if (attachment == null)
						b.writeInt(-1);
					else
						b.writeInt(attachment.slot);

					b.send();
				}
				catch (Exception e){ErrorLogger.log(e);}
				break;
				case 2000:
					showAttachment = true;
					if (attachment == null)
					{
						// With no attachment, a picker popup opens next to the slot. With one, the
						// attached item's popup opens beside the event source.
						popup = addPopup(Texts.attachTitle, this, scroller.x + 30, scroller.y, 30);
					}
					else
						popup = addPopup(this, g.source.x + 32, g.source.y, 28, attachment);
			break;

			}
		}
	}

	@Override
	public void onClose()
	{
		super.onClose();
		if (attachment != null)
		{
			// The held item goes back into its original inventory slot before the reference is
			// cleared.
			Unit.get().inventory[attachment.slot] = attachment;
			attachment = null;
		}
	}
}
