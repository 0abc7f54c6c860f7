/*
 * Labelled check box sized to the label width plus 20 by 16 pixels; a click flips checked and
 * passes the new value, as a Boolean with the event id, to the parent screen.
 */
package game;

import java.util.Vector;

/**
 * Labelled check box that toggles its state on click.
 */
public final class ToggleButton extends Component {
  private String label;
  private short fillColor;
  public boolean checked;
  private int eventId;
  public boolean forceHighlight;

  public ToggleButton(int x, int y, String label, Screen screen, int eventId) {
    this.fillColor = 8;
    this.label = label;
    this.parent = screen;
    this.eventId = eventId;
    setLocation(x, y);
    setSize(20 + TextRenderer.measureText(TextRenderer.font, label), 16);
  }

  @Override
  public final void setDisabled(boolean z) {
    this.disabled = z;
  }

  @Override
  public final void setHidden(boolean z) {
    this.hidden = z;
  }

  @Override
  public final void tick() {
  }

  @Override
  public final void paint(Graphics g) {
    if (!hidden) {
      short s = this.fillColor;
      if (isHighlighted()) {
        g.save();
      }
      IconRenderer.draw(g, s, 0, 0, 0, 20);
      if (isHighlighted()) {
        g.restore();
      }
      // A highlighted label is drawn one pixel right and down; highlight is never on while
      // disabled, so a disabled box always reaches the disabled colour.
      if (isHighlighted()) {
        TextRenderer.drawText(TextRenderer.font, g, this.label, 21, 8, 0, -1, -16777216);
      } else if (this.disabled) {
        TextRenderer.drawText(TextRenderer.font, g, this.label, 20, 7, 0, -3089954, -16777216);
      } else {
        TextRenderer.drawText(TextRenderer.font, g, this.label, 20, 7, 0, -1, -16777216);
      }
      if (this.checked) {
        IconRenderer.draw(g, 9, 0, 2, 3, 20);
      }
    }
  }

  @Override
  public final void onAction(Event2 widgetEvent, int x, int y) {
    if (!this.disabled && !this.hidden) {
      this.checked = !this.checked;
      // widgetEvent.id is the eventId handed out by getEvents.
      parent.handleCommand(widgetEvent.id, Boolean.valueOf(this.checked), this);
      SoundManager.instance().playClick();
    }
  }

  @Override
  public final Vector getEvents() {
    Vector components = new Vector();
    // Disabled or hidden yields an empty vector, so no clicks reach onAction.
    if (!this.disabled && !this.hidden) {
      components.addElement(new Event2(this.eventId, 0, 0, this.width, this.height, null, this));
    }
    return components;
  }

  /**
   * forceHighlight lights the box without hover, but never while disabled or hidden.
   */
  private boolean isHighlighted() {
    if (this.disabled || this.hidden) {
      return false;
    }
    if (this.forceHighlight) {
      return true;
    }
    return isHovered();
  }
}
