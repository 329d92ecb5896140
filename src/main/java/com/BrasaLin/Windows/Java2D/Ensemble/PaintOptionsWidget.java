/*
 * Builds a compact Swing panel of check boxes, radio buttons, size fields and color buttons whose
 * state applyPaintSettings copies into a ShapePaintable. The constructor lays out the controls,
 * registers this widget as action listener on the check boxes, radios and text fields, and binds
 * the check boxes and text fields to a ParameterBinder so loadSettings and saveSettings can
 * restore and store them. A handled action event re-syncs the count field's enabled state to the
 * secondary radio and broadcasts through changeListener, unless a color dialog was cancelled.
 * Labels and keys all come from a static table filled when the class is initialized.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.DockArea;
import com.BrasaLin.Tools.ResourceLoader;
import com.BrasaLin.Windows.Java2D.Paintables.ShapePaintable;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * a general widget to control various graphics related paint options.
 */
public class PaintOptionsWidget extends LinearLayoutWidget implements ActionListener,
      GenericObjectListener.Listener
   {
   /**
    * returns the listener triggered when settings are changed.
    */
   public GenericObjectListener getChangeListener()
      {
      return changeListener;
      }

   /**
    * sets the value of the size ranges.
    * @param min the minimum size in the size range.
    * @param max the maximum size in the size range.
    */
   public void setSizeRange(double min, double max)
      {
      try
         {
         // Values are written with Double.toString, so 1 becomes "1.0"; nothing is broadcast, and
         // the new range reaches a paint only at the next applyPaintSettings call.
         minSizeField.setText(Double.toString(min));
         maxSizeField.setText(Double.toString(max));
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }

   /**
    * constructs the widget.
    * @param title if null, a trailing stretch is added to the widget
    */
   public PaintOptionsWidget(String title)
      {
      // The heading comes from the static lookup table, which class initialization fills before
      // this super call; the title argument is only tested for null further down.
      super(Direction.Vertical, 0, lookupStrings[9]);

      try
         {
         LinearLayoutWidget row = createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
         row.addComponent(outlineCheckBox, 0);
         outlineCheckBox.setSelected(true);
         outlineCheckBox.addActionListener(this);
         outlineColorButton = ResourceLoader.createButton(row, DockArea.Color, lookupStrings[14], this);
         row.addStretch(10);
         row.addComponent(fillCheckBox, 0);
         fillCheckBox.setSelected(false);
         fillCheckBox.addActionListener(this);
         fillColorButton = ResourceLoader.createButton(row, DockArea.Color, lookupStrings[2], this);
         row = createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
         row.addComponent(new JLabel(lookupStrings[18]), 0);
         row.addComponent(minSizeField, 10);
         row.addComponent(new JLabel(lookupStrings[16]), 0);
         row.addComponent(maxSizeField, 10);
         row.addComponent(smoothCheckBox, 0);
         maxSizeField.addActionListener(this);
         minSizeField.addActionListener(this);
         smoothCheckBox.addActionListener(this);
         smoothCheckBox.setSelected(true);
         addComponent(lineCheckBox, 0);
         lineCheckBox.addActionListener(this);
         lineCheckBox.setSelected(true);
         addComponent(extraCheckBox, 0);
         extraCheckBox.addActionListener(this);
         extraCheckBox.setSelected(false);
         // The ButtonGroup lets only one of the two radios be selected, and the count field starts
         // disabled because primary is selected first, so secondaryRadio.isSelected() is false at
         // that point.
         LinearLayoutWidget extra = createVertical(0, lookupStrings[11], 0);
            {
            extra.addComponent(primaryRadio, 0);
            extra.addComponent(secondaryRadio, 0);
            primaryRadio.addActionListener(this);
            radioGroup.add(primaryRadio);
            secondaryRadio.addActionListener(this);
            radioGroup.add(secondaryRadio);
            primaryRadio.setSelected(true);
            extra.addHorzPair(new JLabel(lookupStrings[12]), 0, countField, 10);
            countField.addActionListener(this);
            countField.setEnabled(secondaryRadio.isSelected());
            }
         // With a null title a stretch of weight 10 takes up the trailing space; any non-null
         // title, even an empty one, adds none.
         if (title == null)
            {
            addStretch(10);
            }
         Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
         // Only the five check boxes and three text fields are registered with the binder; the two
         // colors and the radio choice are not.
         ParameterBinder binder = settingsBinder;
         // set defaults
         binder.addCheckBox(lookupStrings[1], lineCheckBox, true);
         binder.addCheckBox(lookupStrings[24], fillCheckBox, false);
         binder.addCheckBox(lookupStrings[3], outlineCheckBox, true);
         binder.addCheckBox(lookupStrings[17], smoothCheckBox, true);
         binder.addCheckBox(lookupStrings[7], extraCheckBox, false);
         binder.addTextField(lookupStrings[6], countField, "");
         binder.addTextField(lookupStrings[5], minSizeField, lookupStrings[0]);
         binder.addTextField(lookupStrings[4], maxSizeField, lookupStrings[15]);
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }

   /**
    * does nothing.
    */
   public void handleGenericObjectListener(Object source, Object message)
      {
      }

   /**
    * sets selected state of line.
    * @param state the new selected state
    */
   public void setLineSelected(boolean state)
      {
      try
         {
         // Setting the selection from code fires no action event, so no change is broadcast here.
         lineCheckBox.setSelected(state);
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }

   /**
    * loads settings from the tree.
    * @param tree the tree to load settings from
    */
   public void loadSettings(ParameterTree tree)
      {
      try
         {
         // The binder receives the subtree stored under one fixed key, not the whole tree; any
         // exception is handed to ExceptionMonitor.
         settingsBinder.setParameters(tree.ParameterTree_get(lookupStrings[8]));
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }

   /**
    * saves all bound settings.
    */
   public void saveSettings()
      {
      try
         {
         settingsBinder.saveAll();
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }

   /**
    * selects the secondary radio button and enables the count field.
    */
   public void selectSecondaryRadio()
      {
      try
         {
         // Selecting from code fires no action event, so the count field is enabled here directly
         // instead of through actionPerformed, and no change is broadcast.
         secondaryRadio.setSelected(true);
         countField.setEnabled(true);
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }

   /**
    * sets the selected state of fill and outline.
    * @param fill true to fill
    * @param outline true to outline
    */
   public void setFillAndOutlineSelected(boolean fill, boolean outline)
      {
      // Unlike the other setters this runs without a try block, and like them it broadcasts
      // nothing.
      fillCheckBox.setSelected(fill);
      outlineCheckBox.setSelected(outline);
      }

   /**
    * sets the state that the smooth check box has.
    * @param state the new state to set
    */
   public void setSmoothSelected(boolean state)
      {
      try
         {
         smoothCheckBox.setSelected(state);
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }

   /**
    * applies the settings to the paint.
    * @param paint the paint to apply settings to
    */
   public void applyPaintSettings(ShapePaintable paint)
      {
      try
         {
         // Every control is read at call time, so a paint reflects only edits made before this
         // call; the colors copied are whatever the chooser dialogs or setColors last stored.
         paint.smooth = smoothCheckBox.isSelected();
         // Both size fields are parsed by Tools_Widget with their own fixed numeric arguments, and
         // the results are narrowed to float.
         paint.maxSize = (float)Tools_Widget.extractDouble(maxSizeField, 1.2, 1.0, 20.0);
         paint.minSize = (float)Tools_Widget.extractDouble(minSizeField, 1.2, 0.5, 20.0);
         paint.drawLine = lineCheckBox.isSelected();
         paint.outline = outlineCheckBox.isSelected();
         paint.outlineColor = outlineColor;
         paint.fill = fillCheckBox.isSelected();
         paint.fillColor = fillColor;
         paint.extra = extraCheckBox.isSelected();
         // Because the ButtonGroup keeps the radios exclusive and primary starts selected,
         // primaryMode is false exactly when the secondary radio is chosen.
         paint.primaryMode = primaryRadio.isSelected();
         paint.count = Tools_Widget.extractInteger(countField, 5, 2, 20);
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }

   /**
    * sets the colors of the widget.
    * @param outline the outline color
    * @param fill the fill color
    */
   public void setColors(Color outline, Color fill)
      {
      try
         {
         // The colors are only stored; no event is broadcast and no paint changes until
         // applyPaintSettings copies them.
         fillColor = fill;
         outlineColor = outline;
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }

   /**
    * Instance initializers run before the constructor body, so every control exists when it is
    * laid out; outline starts black and fill starts red.
    */
   protected JCheckBox outlineCheckBox = new JCheckBox(lookupStrings[26]);
   protected JButton outlineColorButton;
   protected Color outlineColor = Color.BLACK;
   protected JCheckBox fillCheckBox = new JCheckBox(lookupStrings[22]);
   protected JButton fillColorButton;
   protected Color fillColor = Color.RED;
   protected JCheckBox lineCheckBox = new JCheckBox(lookupStrings[13]);
   protected JCheckBox smoothCheckBox = new JCheckBox(lookupStrings[10]);
   protected JTextField minSizeField = new JTextField("");
   protected JTextField maxSizeField = new JTextField("");
   /**
    * Broadcasts this widget as source with a null message after each handled action; callers reach
    * it through getChangeListener.
    */
   protected GenericObjectListener changeListener = new GenericObjectListener();
   protected JCheckBox extraCheckBox = new JCheckBox(lookupStrings[19]);
   protected JRadioButton primaryRadio = new JRadioButton(lookupStrings[25]);
   protected JRadioButton secondaryRadio = new JRadioButton(lookupStrings[20]);
   protected ButtonGroup radioGroup = new ButtonGroup();
   protected JTextField countField = new JTextField("");
   protected ParameterBinder settingsBinder = new ParameterBinder();

   @Override
   public void actionPerformed(ActionEvent e)
      {
      try
         {
         // JColorChooser.showDialog returns null when cancelled, so the method returns early: the
         // old color is kept, the count field is not re-synced and no change is broadcast.
         if (e.getSource() == fillColorButton)
            {
            Color result = JColorChooser.showDialog(this, lookupStrings[21], fillColor);
            if (result == null)
               {
               return;
               }
            fillColor = result;
            }
         if (e.getSource() == outlineColorButton)
            {
            Color result = JColorChooser.showDialog(this, lookupStrings[23], outlineColor);
            if (result == null)
               {
               return;
               }
            outlineColor = result;
            }
         // This runs for every other source too, keeping the count field enabled only while the
         // secondary radio is selected; clicking primary, for example, disables it.
         countField.setEnabled(secondaryRadio.isSelected());
         changeListener.broadcast(this, null);
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }

   /**
    * Filled once by the static initializer; each index is a fixed position in the decoded table.
    */
   private static String[] lookupStrings;

   // decodes the lookup strings from two length-prefixed tables, each with its own key
   static
      {
      // Room for 27 entries; count advances by one for each decoded chunk.
      final String[] decoded = new String[27];
      int count = 0;
      String encoded = "";
      // position starts at -1 because each read pre-increments it; the first table's first chunk
      // has length 3 and is decoded with key 68.
      int position = -1, encodedLength = encoded
         .length(),
       chunkLength = 3,
       key = 68,
       phase = -1;
      while (true)
         {
         // A table with no characters ends decoding at once.
         if (encodedLength == 0) break;
         char[] chars = encoded.substring(++position, position + chunkLength).toCharArray();
         for (int index = 0; index < chars.length; index++)
            {
            int mask;
            // Each character is XORed with key ^ mask, the mask cycling with the character's index
            // modulo 7, so the same position in every chunk uses the same mask.
            switch (index % 7)
               {
               case 0:
                  {
                  mask = 88;
                  break;
                  }
               case 1:
                  {
                  mask = 92;
                  break;
                  }
               case 2:
                  {
                  mask = 66;
                  break;
                  }
               case 3:
                  {
                  mask = 10;
                  break;
                  }
               case 4:
                  {
                  mask = 114;
                  break;
                  }
               case 5:
                  {
                  mask = 32;
                  break;
                  }
               default:
                  {
                  mask = 83;
                  break;
                  }
               }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            }
         // Interning makes equal decoded strings share one instance.
         decoded[count++] = new String(chars).intern();
         // After a chunk, position points at the character just past it, whose code gives the next
         // chunk's length; for example position -1 with length 3 reads indices 0 to 2, then takes
         // the next length from index 3.
         if ((position += chunkLength) < encodedLength)
            {
            chunkLength = encoded.charAt(position);
            continue;
            }
         // phase is -1 while the first table is read and 0 for the second, so reaching the end of
         // the second table stops the loop.
         if (phase == 0)
            {
            break;
            }
         // Switching to the second table resets position to -1, sets its first chunk length to 15
         // and uses key 119.
         encoded = "";
         encodedLength = encoded.length();
         chunkLength = 15;
         position = -1;
         key = 119;
         phase = 0;
         }
      lookupStrings = decoded;
      }
   }
