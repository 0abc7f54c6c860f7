/*
 * A chat bubble for a message: it trims filtered words, wraps the text to fit 80 pixels and sizes
 * itself to the lines. isExpiredAt places it above a point and reports when ten seconds have
 * passed; draw paints the frame, a tail below it and the lines about its middle.
 */
package game;

import java.util.Vector;

public final class SpeechBubble extends Element
{
	private Vector items;
	private String[] lines;
	private long createdAt;
	private int lineHeight;
	
	public SpeechBubble(String messageString)
	{
		lineHeight = 8;
		items = new Vector();
		setSize(80, 20);
		// Once more than four filtered words are found, one is cut from the message and the scan restarts
		boolean aborted = true;
		while (aborted)
		{
			aborted = false;
			try
			{
				String text = messageString.toLowerCase();
				int jumpBack = -1;
				int removedCount = 0;
				for(int i = 0;i<WordFilter.words.length;i++)
				{
					if ((jumpBack = text.indexOf(WordFilter.words[i].text)) >= 0)
					{
						removedCount++;
						if (removedCount > 4)
						{
							int pos = messageString.toLowerCase().indexOf(WordFilter.words[i].text);
							messageString = messageString.substring(0, pos) + messageString.substring(pos + WordFilter.words[i].text.length(), messageString.length());
							aborted = true;
							break;
						}
						// Matches are cut from the lowercase copy only and the scan restarts, so
						// each repeat of a word counts; six matches lead to two cuts from the
						// message.
						text = text.substring(0, jumpBack) + text.substring(jumpBack + WordFilter.words[i].text.length(), text.length());
						i = -1;
					}
				}
			}
			catch(Exception ex)
			{
				break;
			}
		}
		int itemCount = items.size();
		int min = itemCount * 20;
		createdAt = Util.now();
		// The text wraps at 70, the starting width less 10; the bubble then shrinks to the widest
		// line plus 10, but not below 40.
		lines = TextRenderer.wrap(TextRenderer.bubbleFont, messageString, width - 10);
		int ww = TextRenderer.measureWidth(TextRenderer.bubbleFont, lines);
		if (ww + 10 < width)
		{
			width = (short)(ww + 10);
		}
		if (width < min)
		{
			width = (short)min;
		}
		// Height allows eight pixels per line plus one line more: two lines give 24, and one line
		// gives 16, which is raised to 20 below.
		height = (short)(lines.length * lineHeight + lineHeight);
		if (lines.length * lineHeight + lineHeight > 20)
		{
			height = (short)(lines.length * lineHeight + lineHeight);
		}
		if (items.size() > 0)
		{
			height += 16;
		}
		if (width < 40)
		{
			width = 40;
		}
		if (height < 20)
		{
			height = 20;
		}
	}
	
	public final boolean isExpiredAt(int centerX, int bottomY)
	{
		x = (short)(centerX - width / 2);
		// The tail icon is drawn at y + height + 7, which puts its point at bottomY.
		y = (short)(bottomY - height - 7);
		if (Util.now() - createdAt > 10000L)
		{
			return true;
		}
		return false;
	}
	
	public final boolean update(int centerX, int bottomY)
	{
		return isExpiredAt(centerX, bottomY);
	}
	
	public final void draw(Graphics g)
	{
		g.setColor(-7056866);
		drawPanel(g, x, y, width, height, -12, 380, -12);
		Drawing.drawIcon(g, 381, 0, x + width / 2 + 3, y + height + 7, 33);
		g.resetColor();
		for(int i = 0;i<lines.length;i++)
		{
			TextRenderer.drawText(TextRenderer.bubbleFont, g, lines[i], x + width / 2, y + lineHeight + i * lineHeight, 2, -1, 0);
		}
	}
}
