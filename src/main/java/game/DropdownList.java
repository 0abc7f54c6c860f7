/*
 * Shows a closed one-row box with the chosen label and, when opened, a scrolling list of all
 * labels drawn through a ScrollBar. getEvents exposes hit areas that depend on whether the list is
 * open, and onAction opens the list, closes it or records a click on a row. tick then commits the
 * hovered row a few ticks after a click, folds the list and, with autoSelect, reports to the
 * parent screen. The ListModel holds the selection and id, while labels holds display copies cut
 * to fit the box. setItems may be called again to swap models, and it rebuilds the list panel if
 * one already exists.
 */
package game;

import java.util.Vector;

/**
 * Dropdown List
 */
public class DropdownList extends Component {

  public int itemHeight = 20;
  private short arrowSize = 12;
  /**
   * Display copies of the model labels for the closed box; a label wider than maxWidth - 30 is cut
   * to its first wrapped line plus "...".
   */
  public String[] labels;
  public int lastSelected = -1;
  /**
   * Width needed by the widest label plus 30, raised to maxWidth by setItems; it is kept across
   * setItems calls, so it only grows.
   */
  public int contentWidth;
  /**
   * Full height when open: a 20-pixel header row, plus itemsPerView rows, plus 1; for example, 5
   * rows of 20 give 121.
   */
  public int contentHeight;
  public ScrollBar listPanel;
  public ListModel listData;
  public boolean expanded;
  /**
   * Ticks left before a clicked row is committed; while this is above zero, onAction ignores all
   * input.
   */
  public int pendingTicks;
  private boolean autoSelect;
  private int maxWidth;
  public int alignment;
  public int itemsPerView;

  public DropdownList(int x, int y, int maxWidth, int itemsPerView, ListModel labels, Screen parent,
      int alignment, boolean autoSelect) {
    setLocation(x, y);
    this.parent = parent;
    this.maxWidth = maxWidth;
    this.autoSelect = autoSelect;
    this.alignment = alignment;
    setItems(labels, itemsPerView);
  }

  public final void setItems(ListModel model, int itemsPerView) {
    this.itemsPerView = itemsPerView;
    this.contentHeight = itemsPerView * this.itemHeight + this.itemHeight + 1;
    // New rows keep the row chosen before them: the fusion window fills its list once an item is
    // placed, and sends the row chosen while the slot was empty.
    if (this.listData != null && model.selected < 0 && this.listData.selected < model.labels.length) {
      model.selected = this.listData.selected;
    }
    this.listData = model;
    this.labels = new String[model.labels.length];
    for (int i = 0; i < model.labels.length; i++) {
      int textWidth = TextRenderer.measureText(TextRenderer.font, model.labels[i]);
      if (textWidth + 30 > this.contentWidth) {
        this.contentWidth = textWidth + 30;
      }
      if (textWidth > this.maxWidth - 30) {
        this.labels[i] = TextRenderer
            .wrapLinesAt(TextRenderer.font, model.labels[i], this.maxWidth - 30).firstElement()
            .toString() + "...";
      } else {
        this.labels[i] = model.labels[i];
      }
    }
    if (this.contentWidth < this.maxWidth) {
      this.contentWidth = this.maxWidth;
    }
    // Closing first leaves the new list folded; the panel is rebuilt only when one already exists,
    // and otherwise the first open creates it.
    collapse();
    if (this.listPanel != null) {
      // The old panel's hovered row becomes the new selection, replacing any row carried over
      // above; setSize comes first so the new panel gets the full open dimensions.
      int i = this.listPanel.hoveredIndex;
      setSize(this.contentWidth, this.contentHeight);
      // Alignment 0 puts the list below the header at y 21, and alignment 1 puts it above; for
      // example, height 121 gives y -100, so the 100-pixel list ends at the header's top.
      if (this.alignment == 0) {
        this.listPanel = new ScrollBar((byte) 1, 0, 21, this.width, this.height - this.itemHeight - 1,
            this.itemHeight, model.labels.length);
      } else if (this.alignment == 1) {
        this.listPanel = new ScrollBar((byte) 1, 0, 21 - this.height, this.width,
            this.height - this.itemHeight - 1, this.itemHeight, model.labels.length);
      }
      model.selected = i;
      this.listPanel.setPage(model.selected);
      this.listPanel.hoveredIndex = model.selected;
    }
  }

  /** I (items): the row kept in the options (a long value there, a row index here). */
  public final void setSelected(long selected) {
    // The cast keeps only the low 32 bits and makes no range check; paint skips an index outside
    // the labels.
    setSelected((int) selected);
  }

  public final void setSelected(int selected) {
    this.listData.selected = selected;
  }

  @Override
  public void paint(Graphics g) {
    if (!hidden) {
      short s = this.arrowSize;
      IconRenderer.drawBox(g, 14, 67, 0, 0, visibleWidth() - 18, 20);
      if (isHovered()) {
        g.save();
      }
      if (this.alignment == 0) {
        IconRenderer.draw(g, s, 0, visibleWidth(), 2, 24);
      } else if (this.alignment == 1) {
        IconRenderer.draw(g, s, 180, visibleWidth(), 2, 24);
      }
      if (isHovered()) {
        g.restore();
      }
      // The closed box shows the cut display label; a selection of -1 or past the end draws no
      // text.
      if (this.listData.selected >= 0 && this.listData.selected < this.listData.labels.length) {
        if (this.disabled) {
          TextRenderer.drawText(TextRenderer.font, g, this.labels[this.listData.selected], 5, 9, 0,
              -3089954, 0);
        } else {
          TextRenderer.drawText(TextRenderer.font, g, this.labels[this.listData.selected], 5, 9, 0,
              -1, -16777216);
        }
      }
      if (this.expanded) {
        Icon.drawRegion(g, -16, 0, this.listPanel.x, this.listPanel.y, this.listPanel.width,
            this.listPanel.height);
        drawScrollbar(g, this.listPanel);
        for (int i = 0; i < this.listData.labels.length; i++) {
          if (this.listPanel.isVisibleIndex(i)) {
            // Each row sits at its index times the row size, centred half a row down, so row 3
            // with size 20 is centred at 70; the hitIndex row is drawn one pixel right and down.
            if (i == this.listPanel.hoveredIndex) {
              Icon.drawRegion(g, -7, 0, 0, i * this.listPanel.itemSize, this.listPanel.width,
                  this.listPanel.itemSize);
            }
            if (i == this.listPanel.hitIndex) {
              TextRenderer.drawText(TextRenderer.font, g, this.listData.labels[i], 6,
                  1 + i * this.listPanel.itemSize + this.listPanel.itemSize / 2, 0, -1, -11184811);
            } else {
              TextRenderer.drawText(TextRenderer.font, g, this.listData.labels[i], 5,
                  i * this.listPanel.itemSize + this.listPanel.itemSize / 2, 0, -1, -11184811);
            }
          }
        }
        if (this.alignment == 0) {
          this.listPanel.drawWithOffset(g, -15, this.listPanel.offset - 30);
        }
        paintOverlay(g);
      }
    }
  }

  @Override
  public final void tick() {
    // Nothing runs while disabled, so a pending countdown pauses too. When the count reaches zero,
    // the hovered row becomes the selection; with no hovered row, the count stops at zero and
    // nothing is chosen.
    if (!this.disabled) {
      if (this.expanded) {
        this.listPanel.animate();
      }
      if (this.pendingTicks > 0) {
        this.pendingTicks--;
        if (this.pendingTicks == 0 && this.listPanel.hoveredIndex >= 0) {
          this.listData.selected = this.listPanel.hoveredIndex;
          collapse();
          if (this.autoSelect) {
            this.parent.handleCommand(this.listData.id, this.listData, this);
          }
        }
      }
    }
  }

  /**
   * Shrinks the component to the 20-pixel header row at the visible width.
   */
  public final void collapse() {
    this.expanded = false;
    setSize(visibleWidth(), 20);
  }

  /** Folds the open list up (false leaves it as it is). */
  public final void setCollapsed(boolean collapsed) {
    if (collapsed) {
      collapse();
    }
  }

  /**
   * After setItems, contentWidth is at least maxWidth, so this then returns maxWidth.
   */
  public final int visibleWidth() {
    if (this.contentWidth > this.maxWidth) {
      return this.maxWidth;
    }
    return this.contentWidth;
  }


  @Override
  public void onAction(Event2 we, int x, int y) {
    if (!this.disabled && !this.hidden && this.pendingTicks <= 0) {
      // Any exception during handling is swallowed, leaving whatever state was set before it.
      try {
        switch (we.id) {
          case -1002:
            // A list click starts the 4-tick delay only when a row is hovered; the click sound
            // plays either way.
            if (we.source.hoveredIndex >= 0) {
              this.pendingTicks = 4;
            }
            SoundManager.instance().playClick();
            return;
          case -1001:
            collapse();
            return;
          case -1000:
            this.expanded = true;
            setSize(this.contentWidth, this.contentHeight);
            // The panel is created on the first open, after setSize, so its height is
            // contentHeight - itemHeight - 1.
            if (this.listPanel == null) {
              if (this.alignment == 0) {
                this.listPanel = new ScrollBar((byte) 1, 0, 21, this.width, this.height - this.itemHeight - 1,
                    this.itemHeight, this.listData.labels.length);
              } else if (this.alignment == 1) {
                this.listPanel = new ScrollBar((byte) 1, 0, 21 - this.height, this.width,
                    this.height - this.itemHeight - 1, this.itemHeight, this.listData.labels.length);
              }
            }
            // The saved page is kept unless it lies outside the labels or more than itemsPerView /
            // 2 + 1 rows from the selection; for example, with 5 rows per view and row 10
            // selected, pages 7 to 13 are kept and page 14 jumps back to 10.
            if (this.listPanel.page < 0 || this.listPanel.page >= this.listData.labels.length
                || this.listPanel.page > this.listData.selected + this.itemsPerView / 2 + 1
                || this.listPanel.page < this.listData.selected - (this.itemsPerView / 2 + 1)) {
              this.listPanel.setPage(this.listData.selected);
            }
            this.listPanel.hoveredIndex = this.listData.selected;
            SoundManager.instance().playClick();
          default:
            return;
        }
      } catch (Exception localException) {
      }
    }
  }

  @Override
  public final Vector getEvents() {
    // When closed, only the header area (id -1000) is live. When open, the header closes the list
    // (-1001) and the list area (-1002) carries listPanel as its source, so onAction reads its
    // hovered row. Disabled or hidden returns null rather than an empty vector.
    if (!this.disabled && !this.hidden) {
      Vector vector = new Vector();
      if (!this.expanded) {
        vector.addElement(new Event2(-1000, 0, 0, visibleWidth(), 20, null, this));
      } else {
        vector.addElement(new Event2(-1001, 0, 0, visibleWidth(), 20, null, this));
        vector.addElement(new Event2(-1002, this.listPanel.x, this.listPanel.y,
            this.listPanel.x + this.listPanel.width, this.listPanel.y + this.listPanel.height,
            this.listPanel, this));
      }
      return vector;
    }
    return null;
  }
}
