/*
 * Builds a settings dialog whose scale radio buttons depend on Game's scaleMode, with an optional
 * high-resolution checkbox and an option checkbox. All three are backed by Features: int 2 holds
 * the chosen scale index, flag 15 holds high resolution and flag 8 holds the option. A scale
 * change is not applied at once: onValueChanged holds it in selectedScale, redraws the stored
 * choice and asks for confirmation, and onAction then commits it on 2002 or drops it on 2003. The
 * high-resolution checkbox likewise asks first, and on 2004 it flips the flag, saves and resizes
 * the game screen.
 */
package game;

import com.game.text.Strings;

public final class SettingsScreen extends BaseScreen {
   private Button[] scaleButtons;
   private Toggle scaleGroup;
   private ToggleButton optionToggle;
   private ToggleButton highResToggle;
   private int selectedScale;

   public SettingsScreen(Base manager) {
      this.game = manager;
      int extraHeight = 0;
      // The high-resolution checkbox exists only when flag 15 is on or the app screen is at least
      // 1120 by 840. Otherwise highResToggle stays null and the dialog is 12 pixels shorter.
      if(Features.getInstance().isEnabled(15) || ((Sprite)com.app.App.getInstance().screen).getWidth() >= 1120 && ((Sprite)com.app.App.getInstance().screen).getHeight() >= 840) {
         extraHeight = 12;
         this.highResToggle = this.createCheckBox(25, 68, Strings.highResTexts[0], 102);
         this.highResToggle.checked = Features.getInstance().isEnabled(15);
      }

      // Mode 3 has four radio buttons, so its dialog is 14 pixels taller than in the other modes.
      if(Game.getInstance().scaleMode == 3) {
         this.setSize(230, 224 + extraHeight);
      } else {
         this.setSize(230, 210 + extraHeight);
      }
      // The window is centred on the screen (the dialogs' setSize places it there).
      this.center();

      this.scaleGroup = new Toggle(100);
      this.selectedScale = Features.getInstance().getInt(2);
      Toggle group = this.scaleGroup;
      group.selected = this.selectedScale;
      // The array index is the stored scale value, not the order on screen: in mode 2 index 2
      // (large) sits at the top, and in mode 3 index 3 does. scaleButtons is only assigned for
      // modes 1 to 6.
      switch(Game.getInstance().scaleMode) {
      case 1:
         this.scaleButtons = new Button[1];
         this.scaleButtons[0] = this.createRadioButton(25, 75 + extraHeight, Strings.scaleSmallLabel, this, this.scaleGroup);
         break;
      case 2:
         this.scaleButtons = new Button[3];
         this.scaleButtons[0] = this.createRadioButton(25, 110 + extraHeight, Strings.scaleMediumLabel, this, this.scaleGroup);
         this.scaleButtons[1] = this.createRadioButton(25, 145 + extraHeight, Strings.scaleSmallLabel, this, this.scaleGroup);
         this.scaleButtons[2] = this.createRadioButton(25, 75 + extraHeight, Strings.scaleLargeLabel, this, this.scaleGroup);
         break;
      case 3:
         this.scaleButtons = new Button[4];
         this.scaleButtons[0] = this.createRadioButton(25, 105 + extraHeight, Strings.scaleLargeLabel, this, this.scaleGroup);
         this.scaleButtons[1] = this.createRadioButton(25, 135 + extraHeight, Strings.scaleMediumLabel, this, this.scaleGroup);
         this.scaleButtons[2] = this.createRadioButton(25, 165 + extraHeight, Strings.scaleSmallLabel, this, this.scaleGroup);
         this.scaleButtons[3] = this.createRadioButton(25, 75 + extraHeight, Strings.scaleHugeLabel, this, this.scaleGroup);
         break;
      case 4:
      case 5:
      case 6:
         this.scaleButtons = new Button[3];
         this.scaleButtons[0] = this.createRadioButton(25, 75 + extraHeight, Strings.scaleLargeLabel, this, this.scaleGroup);
         this.scaleButtons[1] = this.createRadioButton(25, 110 + extraHeight, Strings.scaleMediumLabel, this, this.scaleGroup);
         this.scaleButtons[2] = this.createRadioButton(25, 145 + extraHeight, Strings.scaleSmallLabel, this, this.scaleGroup);
         break;
      default:
         break;
      }

      Button button;
      // A stored value of 0, or one outside the button range, resets to 0, is written back and
      // checks the first button; a value from 1 to length - 1 is left to the group. For example,
      // mode 1 has one button, so any stored value ends as 0.
      if(this.scaleGroup.selected <= 0 || this.scaleGroup.selected >= this.scaleButtons.length) {
         this.scaleGroup.selected = 0;
         this.selectedScale = 0;
         Features.getInstance().setInt(2, this.selectedScale);

         for(int i = 0; i < this.scaleButtons.length; ++i) {
            (button = this.scaleButtons[i]).checked = false;
         }

         (button = this.scaleButtons[this.scaleGroup.selected]).checked = true;
      }

      // The checkbox is placed 30 pixels above the bottom, so it follows the height chosen by
      // setSize above.
      this.optionToggle = this.createCheckBox(25, this.height - 30, Strings.optionLabel, 101);
      this.optionToggle.checked = Features.getInstance().isEnabled(8);
   }

   @Override
   public final void onAction(Event2 event, int pointerX, int pointerY) {
      try {
         switch(event.id) {
         case 2002:
            // On confirming a scale change, every radio is cleared, the pending selectedScale is
            // stored, and the button at the stored index is checked before Prefs.save persists it.
            for(int i = 0; i < this.scaleButtons.length; ++i) {
               Button button;
               (button = this.scaleButtons[i]).checked = false;
            }

            Features.getInstance().setInt(2, this.selectedScale);
            // The radios draw the group's choice: it follows the committed button.
            this.scaleGroup.selected = this.selectedScale;
            Button selectedButton;
            (selectedButton = this.scaleButtons[Features.getInstance().getInt(2)]).checked = true;
            Prefs.save();
            break;
         case 2003:
            // Cancel: onValueChanged put scaleGroup.selected back to the previous value, so
            // copying it here drops the pending choice.
            this.selectedScale = this.scaleGroup.selected;
            break;
         case 2004:
            // Accepting flips the checkbox, because onValueChanged 102 had reset it to the stored
            // flag. The new flag is then stored and saved, and the screen is resized to the app
            // screen's target size.
            boolean enabled = !this.highResToggle.checked;
            this.highResToggle.checked = enabled;
            Features.getInstance().setEnabled(15, this.highResToggle.checked);
            Prefs.save();
            GameWorld.getInstance().resizeScreen(((Sprite)com.app.App.getInstance().screen).getTargetWidth(), ((Sprite)com.app.App.getInstance().screen).getTargetHeight());
            break;
         case 2005:
            this.highResToggle.checked = Features.getInstance().isEnabled(15);
            break;
         default:
            break;
         }
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   @Override
   public final void onValueChanged(int id, Object value, Listener listener) {
      switch(id) {
      case 100:
         // Example: the stored scale is 1 and the user picks 2. selectedScale becomes 2 as the
         // pending choice, button 1 is checked again, and the group reverts to 1. It stays that
         // way until the dialog answers 2002, which stores 2, or 2003, which sets selectedScale
         // back to 1.
         if(this.scaleGroup.selected != this.selectedScale) {
            int previousScale = this.selectedScale;
            this.selectedScale = this.scaleGroup.selected;

            for(int i = 0; i < this.scaleButtons.length; ++i) {
               Button button;
               (button = this.scaleButtons[i]).checked = false;
            }

            Button storedButton;
            (storedButton = this.scaleButtons[Features.getInstance().getInt(2)]).checked = true;
            this.scaleGroup.selected = previousScale;
            Game.getInstance().dialogs.showChoice(Strings.scaleChangeConfirm, 2002, 2003, this);
         }
         break;
      case 101:
         // The option flag follows the checkbox directly, with no confirmation.
         Features.getInstance().setEnabled(8, this.optionToggle.checked);
         break;
      case 102:
         // The checkbox is first put back to the stored flag. The prompt uses text index 1 when
         // high resolution is on and index 2 when it is off.
         this.highResToggle.checked = Features.getInstance().isEnabled(15);
         if(this.highResToggle.checked) {
            Game.getInstance().dialogs.showChoice(Strings.highResTexts[1], 2004, 2005, this);
         } else {
            Game.getInstance().dialogs.showChoice(Strings.highResTexts[2], 2004, 2005, this);
         }
         break;
      default:
         break;
      }

   }

   @Override
   public final void onKey(int key) {
   }

   @Override
   public final void paint(Graphics graphics) {
      this.drawTitledPanel(graphics, this.x, this.y, this.width, this.height, Strings.settingsTitle);
      // Headings align with the first radio's x. Each description below is drawn 18 pixels right
      // of and 21 pixels below its radio, using the same index order as the constructor.
      TextRenderer.drawOutlined(TextRenderer.defaultFont, graphics, Strings.settingsHeader, this.scaleButtons[0].x, 47, 0, -2560, -16777216);
      TextRenderer.drawOutlined(TextRenderer.defaultFont, graphics, Strings.settingsSubheader, this.scaleButtons[0].x, 60, 0, -2560, -16777216);
      switch(Game.getInstance().scaleMode) {
      case 1:
         TextRenderer.drawOutlined(TextRenderer.defaultFont, graphics, Strings.scaleDescriptions[0], this.scaleButtons[0].x + 18, this.scaleButtons[0].y + 21, 0, -6488, -10275328);
         break;
      case 2:
         TextRenderer.drawOutlined(TextRenderer.defaultFont, graphics, Strings.scaleDescriptions[2], this.scaleButtons[0].x + 18, this.scaleButtons[0].y + 21, 0, -6488, -10275328);
         TextRenderer.drawOutlined(TextRenderer.defaultFont, graphics, Strings.scaleDescriptions[3], this.scaleButtons[1].x + 18, this.scaleButtons[1].y + 21, 0, -6488, -10275328);
         TextRenderer.drawOutlined(TextRenderer.defaultFont, graphics, Strings.scaleDescriptions[1], this.scaleButtons[2].x + 18, this.scaleButtons[2].y + 21, 0, -6488, -10275328);
         break;
      case 3:
         TextRenderer.drawOutlined(TextRenderer.defaultFont, graphics, Strings.scaleDescriptions[3], this.scaleButtons[0].x + 18, this.scaleButtons[0].y + 21, 0, -6488, -10275328);
         TextRenderer.drawOutlined(TextRenderer.defaultFont, graphics, Strings.scaleDescriptions[4], this.scaleButtons[1].x + 18, this.scaleButtons[1].y + 21, 0, -6488, -10275328);
         TextRenderer.drawOutlined(TextRenderer.defaultFont, graphics, Strings.scaleDescriptions[5], this.scaleButtons[2].x + 18, this.scaleButtons[2].y + 21, 0, -6488, -10275328);
         TextRenderer.drawOutlined(TextRenderer.defaultFont, graphics, Strings.scaleDescriptions[1], this.scaleButtons[3].x + 18, this.scaleButtons[3].y + 21, 0, -6488, -10275328);
         break;
      case 4:
      case 5:
      case 6:
         TextRenderer.drawOutlined(TextRenderer.defaultFont, graphics, Strings.scaleDescriptions[5], this.scaleButtons[0].x + 18, this.scaleButtons[0].y + 21, 0, -6488, -10275328);
         TextRenderer.drawOutlined(TextRenderer.defaultFont, graphics, Strings.scaleDescriptions[6], this.scaleButtons[1].x + 18, this.scaleButtons[1].y + 21, 0, -6488, -10275328);
         TextRenderer.drawOutlined(TextRenderer.defaultFont, graphics, Strings.scaleDescriptions[7], this.scaleButtons[2].x + 18, this.scaleButtons[2].y + 21, 0, -6488, -10275328);
         break;
      default:
         break;
      }

   }

   @Override
   public final void update() {
   }
}
