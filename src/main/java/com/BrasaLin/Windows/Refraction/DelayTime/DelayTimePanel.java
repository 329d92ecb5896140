package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionData;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;
import com.BrasaLin.Windows.Refraction.Picking.PickOptionsDialog;
import com.BrasaLin.Windows.Shared.MenuButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class DelayTimePanel extends LinearLayoutWidget implements ActionListener, Messenger.Listener, MenuButton.MenuItemListener, GenericObjectListener.Listener, ItemListener, ApplicationPanel {
   // VARIABLES ////////////////////////////////////////////////////////////////
   // buttons
   protected JButton addButton;
   protected JButton refreshButton;

   // delay time rows list
   protected ArrayList<SelectionRow> rows;
   
   // picking options dialog
   protected PickOptionsDialog pickingOptions;

   // STRING TABLE /////////////////////////////////////////////////////////////
   private static final String[] lookupStrings;

   // decodes the packed string table
   static {
      String[] decoded = new String[7];
      int count = 0;
      String packed = "";
      int packedLength = ""
            .length();
      char chunkLength = '\u000e';
      int pos = -1;
      outer:
      while (true) {
         if (packedLength == 0) break;
         int key = 44;
         pos++;
         String chunk = packed.substring(pos, pos + chunkLength);
         int part = -1;
         while (true) {
            char[] chars = chunk.toCharArray();
            for (int n = 0; n < chars.length; n++) {
               int mask;
               switch (n % 7) {
                  case 0:
                     mask = 117;
                     break;
                  case 1:
                     mask = 9;
                     break;
                  case 2:
                     mask = 117;
                     break;
                  case 3:
                     mask = 39;
                     break;
                  case 4:
                     mask = 45;
                     break;
                  case 5:
                     mask = 40;
                     break;
                  default:
                     mask = 13;
                     break;
               }
               chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            String value = new String(chars).intern();
            switch (part) {
               case 0:
                  decoded[count++] = value;
                  if ((pos += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(pos);
                     break;
                  }
                  break outer;
               default:
                  decoded[count++] = value;
                  if ((pos += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(pos);
                     continue outer;
                  }
                  packed = "";
                  packedLength = ""
                        .length();
                  chunkLength = '\u0014';
                  pos = -1;
                  break;
            }
            key = 126;
            pos++;
            chunk = packed.substring(pos, pos + chunkLength);
            part = 0;
         }
      }
      lookupStrings = decoded;
   }

   // CONSTRUCTOR //////////////////////////////////////////////////////////////
   public DelayTimePanel() {
      super(LinearLayoutWidget.Direction.Vertical, 0, null); // vertical layout
      this.rows = new ArrayList<SelectionRow>();

      try {
         // CREATE REFRACTION BAR
         LinearLayoutWidget bar = this.createHorizontal(3, null, 0);

         // buttons
         this.addButton     = bar.createButton(lookupStrings[4], this, 0);
         this.refreshButton = bar.createButton(lookupStrings[6], this, 0);
         bar.addStretch(10);

         // CREATE DELAY TIME ROWS
         LinearLayoutWidget rowsLayout = this.createVertical(3, null, 10);

         for (int i = 0; i < 2; i++) {
            SelectionRow  row = new SelectionRow((i % 2 == 0) ? new Color(245, 255, 255) : new Color(255, 255, 245), this);
            rowsLayout.addComponent(row, 10);

            row.sourceCombo.setPreferredSelected(lookupStrings[1]);
            for (int x = 1; x < 10; x++)
               row.countCombo.addItem(lookupStrings[3] + Integer.toString(x));
            row.countCombo.setSelectedIndex(0);

            // add to list
            this.rows.add(row);

            // register listener
            row.countCombo .addItemListener(this);
            row.sourceCombo.listener().addListener(this);
            row.histogram.changeNotifier.addListener(this);
         }

         // resize fonts and register messenger
         Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
         Messenger.singleton().addListener(this);

         // finish setup
         this.refreshRows();
      }
      catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   // refreshRows
   protected void refreshRows() {
      try {
         RefractionData    draw       = RefractionContext.getInstance().getData();
         ArrayList<String> names      = draw.getSourceNames();

         // refresh rows
         for (SelectionRow row : this.rows) {
            row.sourceCombo.setStringArray(names);
         }

         // update result
         this.updateResult();
      }
      catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   // updateResult
   protected void updateResult() {
      try {
         RefractionData draw = RefractionContext.getInstance().getData();
         for (SelectionRow row : this.rows) {
            String  selected   = row.sourceCombo.getSelectedString();
            int     skip       = row.countCombo.getSelectedIndex() + 1;
            boolean forward    = row.firstRadio.isSelected();

            // set histogram result
            row.histogram.result = draw.computeHistogram(selected, skip, forward);
            row.histogram.repaint();
            row.clearSummary();
         }
      }
      catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   // GenericObjectListener Listener
   @Override
   public void handleGenericObjectListener(Object sender, Object data) {
      try {
         // check for histogram mouse move
         int selectedIndex = -9999;
         for (SelectionRow row : this.rows) {
            if (sender == row.histogram)
               selectedIndex = row.histogram.selectedIndex;
         }

         // no histogram selection: refresh results
         if (selectedIndex < 0) {
            this.updateResult();
            return;
         }

         // update summaries for the selected index
         for (SelectionRow row : this.rows) {
            row.updateSummary(selectedIndex);
         }
      }
      catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   // MenuButton Listener
   @Override
   public void onItemSelected(MenuButton button, String item) {
   }

   // ACTION PERFORMED /////////////////////////////////////////////////////////
   public void actionPerformed(ActionEvent e) {
      try {
         RefractionData draw = RefractionContext.getInstance().getData();

         // check for refraction add button
         if (e.getSource() == this.addButton) {
            DelayTimeAction  dialog = new DelayTimeAction();
            RefractionContext.getInstance().addAction(dialog);

            return;
         }

         // check for refresh butotn
         if (e.getSource() == this.refreshButton) {
            this.refreshRows();
            return;
         }

         // check for select buttons
         for (SelectionRow row : this.rows) {
            if (e.getSource() == row.selectButton) {
               String  selected   = row.sourceCombo.getSelectedString();
               int     skip       = row.countCombo.getSelectedIndex() + 1;
               boolean forward    = row.firstRadio.isSelected();
               RefractionData.Histogram result    = draw.computeHistogram(selected, skip, forward);
               if (result == null) return;
               float   pathX      = (float) Tools_Widget.extractDouble(row.pathField, 20.0, 5.0, 1000.0);

               // create delay time action
               DelayTimeAction dialog = new DelayTimeAction();
               dialog.useFirst = forward;
               dialog.count = skip;
               dialog.source = selected;
               dialog.pathValue  = pathX;

               // picking
               if (RefractionContext.getInstance().getPicking() != null) {
                  dialog.picking             = RefractionContext.getInstance().getPicking();
                  try {
                     if (this.pickingOptions == null)
                        this.pickingOptions = new PickOptionsDialog(true);
                     this.pickingOptions.showDialog();
                     dialog.primary     = this.pickingOptions.primaryRadio.isSelected();
                     dialog.optionOne   = this.pickingOptions.optionOneBox.isSelected();
                     dialog.optionTwo   = this.pickingOptions.optionTwoBox.isSelected();
                     dialog.optionThree = this.pickingOptions.optionThreeBox.isSelected();
                  }
                  catch (Exception ex) {
                     ExceptionMonitor.add(ex);
                  }
               }

               // add action to context
               RefractionContext.getInstance().addAction(dialog);
               this.updateResult();

               return;
            }
         }

         // any other source (mode radio buttons): update results
         this.updateResult();
      }
      catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   // ItemStateListener
   public void itemStateChanged(ItemEvent e) {
      try {
         this.updateResult();
      }
      catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   // Messenger.Listener Implementation
   public void handleMessenger(Messenger.Message message, Object source, Object object) {
   }

   // CLASS: SelectionRow //////////////////////////////////////////////////////
   protected class SelectionRow extends LinearLayoutWidget {
      // Variables
      public HistogramPanel        histogram    = new HistogramPanel();   // histogram of output
      public ComboStringListWrapper         sourceCombo  = new ComboStringListWrapper();
      public JComboBox<String>              countCombo   = new JComboBox<String>();
      public ButtonGroup           modeGroup    = new ButtonGroup();
      public JRadioButton          firstRadio   = new JRadioButton(rowStrings[7]);
      public JRadioButton          secondRadio  = new JRadioButton(rowStrings[5]);
      public JButton               selectButton;
      public JTextField            pathField    = new JTextField(rowStrings[4]);
      public JLabel                selectedLabel = new JLabel   (" ");
      public JLabel                countLabel    = new JLabel   (" ");
      public JLabel                totalLabel    = new JLabel   (" ");
      public JLabel                percentLabel  = new JLabel   (" ");

      // STRING TABLE
      private static final String[] rowStrings;

      // decodes the packed string table
      static {
         String[] decoded = new String[15];
         int count = 0;
         String packed = "";
         int packedLength = ""
               .length();
         char chunkLength = '\u000e';
         int pos = -1;
         outer:
         while (true) {
            if (packedLength == 0) break;
            int key = 1;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int part = -1;
            while (true) {
               char[] chars = chunk.toCharArray();
               for (int n = 0; n < chars.length; n++) {
                  int mask;
                  switch (n % 7) {
                     case 0:
                        mask = 42;
                        break;
                     case 1:
                        mask = 58;
                        break;
                     case 2:
                        mask = 65;
                        break;
                     case 3:
                        mask = 12;
                        break;
                     case 4:
                        mask = 101;
                        break;
                     case 5:
                        mask = 74;
                        break;
                     default:
                        mask = 113;
                        break;
                  }
                  chars[n] = (char) (chars[n] ^ (key ^ mask));
               }
               String value = new String(chars).intern();
               switch (part) {
                  case 0:
                     decoded[count++] = value;
                     if ((pos += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(pos);
                        break;
                     }
                     break outer;
                  default:
                     decoded[count++] = value;
                     if ((pos += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(pos);
                        continue outer;
                     }
                     packed = "";
                     packedLength = "".length();
                     chunkLength = '\u0014';
                     pos = -1;
                     break;
               }
               key = 90;
               pos++;
               chunk = packed.substring(pos, pos + chunkLength);
               part = 0;
            }
         }
         rowStrings = decoded;
      }

      // CONSTRUCTOR
      public SelectionRow(Color histColor, ActionListener listener) {
         super(LinearLayoutWidget.Direction.Horizontal, 0, null); // horizontal layout

         // complex widget
         try {
            LinearLayoutWidget root = this.createVertical(0, null, 0);
            LinearLayoutWidget temp;

            // source and result
            temp = root.createVertical(0, rowStrings[3], 0);            temp.addComponent(this.sourceCombo, 0);
            temp.addComponent(this.countCombo, 0);

            // mode select
            temp = root.createVertical(0, rowStrings[13], 0);
            temp.addComponent(this.firstRadio, 0);   this.firstRadio .addActionListener(listener);
            temp.addComponent(this.secondRadio, 0);   this.secondRadio.addActionListener(listener);
            this.modeGroup.add(this.firstRadio );
            this.modeGroup.add(this.secondRadio);
            this.secondRadio.setSelected(true);

            // info
            temp = root.createVertical(0, rowStrings[9], 0);
            temp.addComponent(this.selectedLabel, 0);
            temp.addComponent(this.countLabel, 0);
            temp.addComponent(this.totalLabel, 0);
            temp.addComponent(this.percentLabel, 0);

            // select and path
            temp = root.createVertical(0, rowStrings[1], 0);
            this.selectButton = temp.createButton(rowStrings[0], listener, 0);
            temp.addComponent(new JLabel(rowStrings[2]), 0);
            temp.addComponent(this.pathField, 0);

            // stretch
            root.addStretch(10);

            // right side
            this.addComponent(this.histogram, 10);
            this.histogram.background = histColor;
         }
         catch (Exception e) { ExceptionMonitor.add(e); }
      }

      // Updating Summary
      public void updateSummary(int selectedIndex) {
         try {
            this.clearSummary();
            if (this.histogram.result == null) return;

            // clamp index to the histogram range
            selectedIndex = Math.max(selectedIndex, 0);
            selectedIndex = Math.min(selectedIndex, this.histogram.result.counts.length - 1);
            int beforeTotal = 0;
            int afterTotal  = 0;

            // find beforeTotal and afterTotal
            int i;
            for (i = 0; i <= selectedIndex; i++)
               beforeTotal += this.histogram.result.counts[i];
            for (i = selectedIndex + 1; i < this.histogram.result.counts.length; i++)
               afterTotal += this.histogram.result.counts[i];
            i = afterTotal + beforeTotal;                                              // total by adding before and after

            // percentages
            double  percentOfAll       = 100.0 * beforeTotal / (0.001 + i);
            double  percentOfAfter     = 100.0 * afterTotal  / (0.001 + i);
            String  percentOfAllStr    = Tools_Strings.getString(percentOfAll, 3);

            // SET COUNTS
            this.selectedLabel.setText(rowStrings[10] + Integer.toString( selectedIndex + 1));
            this.countLabel   .setText(rowStrings[8] + Integer.toString(beforeTotal));
            this.totalLabel   .setText(rowStrings[12] + Integer.toString(afterTotal));
            this.percentLabel .setText(rowStrings[6] + percentOfAllStr);
         }
         catch (Exception e) { ExceptionMonitor.add(e); }
      }

      // clearSummary
      public void clearSummary() {
         // set label captions
         this.selectedLabel.setText(rowStrings[11]);
         this.countLabel   .setText(rowStrings[14]);
         this.totalLabel   .setText(rowStrings[14]);
         this.percentLabel .setText(rowStrings[14]);
      }
   }

   // CLASS: HistogramPanel ////////////////////////////////////////////////////
   protected class HistogramPanel extends JPanel implements MouseMotionListener {
      // VARIABLES /////////////////////////////////////////////////////////////
      public RefractionData.Histogram         result          = null;
      public boolean                dirty           = false;

      public int[]          barX = new int[100];
      public Color                  background;
      public GenericObjectListener  changeNotifier  = new GenericObjectListener();
      public int                    selectedIndex  = 0;

      // TITLE
      private static final   String            title;

      // decodes the title string
      static {
         char[] chars = "".toCharArray();
         for (int n = 0; n < chars.length; n++) {
            int mask;
            switch (n % 7) {
               case 0:
                  mask = 96;
                  break;
               case 1:
                  mask = 97;
                  break;
               case 2:
                  mask = 41;
                  break;
               case 3:
                  mask = 23;
                  break;
               case 4:
                  mask = 51;
                  break;
               case 5:
                  mask = 59;
                  break;
               default:
                  mask = 123;
                  break;
            }
            chars[n] = (char) (chars[n] ^ (92 ^ mask));
         }
         title = new String(chars).intern();
      }

      // CONSTRUCTOR
      public HistogramPanel() {
         this.addMouseMotionListener(this);
      }

      // dragged
      public void mouseDragged(MouseEvent e) {
      }
      // moved
      public void mouseMoved(MouseEvent e) {
         try {
            if (!this.dirty) return;

            // find closest bar index
            this.selectedIndex = 0;
            int bestOffset   = 100000;

            for (int i = 0; i < this.barX.length; i++) {
               if (Math.abs(e.getX() - this.barX[i]) < bestOffset) {
                  bestOffset     = Math.abs(e.getX() - this.barX[i]);
                  this.selectedIndex    = i;
               }
            }

            // broadcast current position
            this.changeNotifier.broadcast(this, null);
         }
         catch (Exception ex) {
            ExceptionMonitor.add(ex);
         }
      }

      // PAINT COMPONENT ------------------------------------------------------
      public void paintComponent(Graphics g) {
         try {
            this.dirty = false;
            Dimension size = getSize();
            Graphics2D g2 = (Graphics2D) g;

            // draw background
            g2.setColor(this.background);
            g2.fillRect(0, 0, size.width, size.height);

            // nothing to plot
            if (this.result == null) return;

            // margins and bar spacing
            int  leftMargin   = 90;
            int bottomMargin  = 40;
            int barSpacingX = (size.width - leftMargin) / this.result.counts.length;
            barSpacingX = Math.max(barSpacingX, 5);

            // bar width in pixels
            int barWidth = barSpacingX - 3;
            if (barWidth % 2 == 0)           // make odd width
               barWidth += 1;
            int barHalf = barWidth / 2;
            int barMargin = barSpacingX - barWidth;

            // POWER OF 10 Y scale
            int largest = this.result.getMaxCount();
            int base = 10;
            while (largest > base) base *= 10;

            // ORIGIN
            int  originY      = size.height - bottomMargin;
            int  positiveZ     = originY - 7;

            // log scale from positiveZ (value 1) up to the top
            int     positiveZuv  = 7;
            double  linear        = (positiveZuv - positiveZ) / Math.log10(base);
            double  zeroZ         = positiveZ;

            // DRAW AXIS
            FontMetrics fm = g2.getFontMetrics();
            int lineHeight = fm.getHeight();

            // log scale grid lines
            for (int i = 1; i <= base; i *= 10) {
               // draw y grid line
               int    fullScaleY   = (int) (Math.log10((double) i) * linear + zeroZ);
               g2.setColor(Color.LIGHT_GRAY);
               g2.drawLine(leftMargin, fullScaleY, size.width, fullScaleY);

               // margin label
               String  label        = Integer.toString(i);
               int     stringWidth  = g2.getFontMetrics().stringWidth(label);
               g2.setColor(Color.black);
               g2.drawString(label, leftMargin - stringWidth - 3, fullScaleY + 4);
            }
            g2.setColor(Color.LIGHT_GRAY);
            g2.drawLine(leftMargin, 0, leftMargin, originY);            // Y AXIS
            g2.drawLine(leftMargin, originY, size.width, originY);      // X AXIS

            // draw bar counts
            if (this.barX.length != this.result.counts.length)
               this.barX = new int[this.result.counts.length];
            int offsetX = leftMargin + 1 + barSpacingX / 2;
            int lastLabelEnd = -9999;
            for (int ray = 0; ray < this.result.counts.length; ray++, offsetX += barSpacingX) {
               // save offset X
               this.barX[ray] = offsetX;

               // bar
               if (this.result.counts[ray] >= 1) {
                  double amplitudeZ = Math.log10(this.result.counts[ray]) * linear + zeroZ;
                  g2.setColor(Color.BLUE);
                  for (int i = -barHalf; i <= barHalf; i++) {
                     g2.drawLine(offsetX + i, originY, offsetX + i, (int) amplitudeZ);
                  }
               }

               // bar label
               String label = Integer.toString(ray + 1);
               int    width = g2.getFontMetrics().stringWidth(label);
               int    centerXadjust = offsetX - width / 2;
               if (centerXadjust > lastLabelEnd) { // enough room for text
                  g2.setColor(Color.black);
                  g2.drawString(label, centerXadjust, (int) ((double) originY + 2 + lineHeight));
                  lastLabelEnd = centerXadjust + width + 12;
               }
            }

            // TITLE
            g2.setColor(Color.black);
            g2.drawString(title, size.width / 2, size.height - 3);
            this.dirty = true;
         }
         catch (Exception e) { ExceptionMonitor.add(e); }
      }
   }

   // ApplicationPanel
   @Override
   public String getTitle() { return lookupStrings[2]; }
   @Override
   public String getSubtitle() { return lookupStrings[0]; }
   @Override
   public String getDescription() { return lookupStrings[5]; }
   @Override
   public boolean isClosable() { return true; }
}
