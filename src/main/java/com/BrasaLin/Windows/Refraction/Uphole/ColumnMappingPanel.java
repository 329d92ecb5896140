package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.EditableTableModel;
import com.BrasaLin.Refraction.Uphole.ConfigData;
import com.BrasaLin.Refraction.Uphole.UpholeTableLoader;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ColumnMappingPanel extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener
{
   protected ConfigData model;

 // column list
   protected ComboStringListWrapper firstColumnCombo = new ComboStringListWrapper();
   protected ComboStringListWrapper secondColumnCombo = new ComboStringListWrapper();
   protected ComboStringListWrapper thirdColumnCombo = new ComboStringListWrapper();

 // data preview
   protected JTable previewTable = new JTable();
   protected EditableTableModel tableModel;

 // encoded user interface texts, decoded once when the class loads
   private static final String[] STRINGS;

   static
   {
      String[] decoded = new String[14];
      int count = 0;
      String source = "";
      int sourceLength = ""
            .length();
      char chunkLength = '\b';
      int offset = -1;
      outer: while (true) {
         if (sourceLength == 0) break;
         int key = 44;
         offset++;
         String chunk = source.substring(offset, offset + chunkLength);
         int stage = -1;
         while (true) {
            int currentStage = stage;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            while (true) {
               if (charCount <= index) {
                  String text = new String(chars).intern();
                  switch (currentStage) {
                     case 0:
                        decoded[count++] = text;
                        if ((offset += chunkLength) < sourceLength) {
                           chunkLength = source.charAt(offset);
                           break;
                        }
                        break outer;
                     default:
                        decoded[count++] = text;
                        if ((offset += chunkLength) < sourceLength) {
                           chunkLength = source.charAt(offset);
                           continue outer;
                        }
                        source = "";
                        sourceLength = "".length();
                        chunkLength = '\u0007';
                        offset = -1;
                        break;
                  }
                  key = 36;
                  offset++;
                  chunk = source.substring(offset, offset + chunkLength);
                  stage = 0;
                  break;
               }
               int mask;
               switch (index % 7) {
                  case 0:
                     mask = 27;
                     break;
                  case 1:
                     mask = 45;
                     break;
                  case 2:
                     mask = 20;
                     break;
                  case 3:
                     mask = 63;
                     break;
                  case 4:
                     mask = 110;
                     break;
                  case 5:
                     mask = 97;
                     break;
                  default:
                     mask = 38;
                     break;
               }
               chars[index] = (char) (chars[index] ^ (key ^ mask));
               index++;
            }
         }
      }
      STRINGS = decoded;
   }

   public ColumnMappingPanel(ConfigData model)
   {
      super(LinearLayoutWidget.Direction.Vertical, 3, null);

      try {
         this.model = model;

       // column list
         GridLayoutWidget grid = createGridLayoutWidget(3, STRINGS[11], 0);
         int row = 0;
         grid.addSimple(row++, new JLabel(STRINGS[9]), firstColumnCombo);
         grid.addSimple(row++, new JLabel(STRINGS[5]), secondColumnCombo);
         grid.addSimple(row++, new JLabel(STRINGS[10]), thirdColumnCombo);
         populateCombos();
         firstColumnCombo.addActionListener(this);
         secondColumnCombo.addActionListener(this);
         thirdColumnCombo.addActionListener(this);

       // data table
         LinearLayoutWidget stretch = createVertical(3, STRINGS[1], 0);
         previewTable.setGridColor(Color.BLACK);
         previewTable.setShowGrid(true);
         stretch.addComponent(new JScrollPane(previewTable), 0);
         rebuildPreviewTable();
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }

 // === Methods to populate column name lists
   protected void populateCombos()
   {
      try {
         firstColumnCombo.setStringArray(model.columnArray);
         secondColumnCombo.setStringArray(model.columnArray);
         thirdColumnCombo.setStringArray(model.columnArray);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }

 // === Methods to populate data table
   protected void rebuildPreviewTable()
   {
      try {
         Table_Memory tempData = new Table_Memory();
         tempData.setName(STRINGS[8]);
         int column1 = tempData.column_append(STRINGS[6], DataType.Double);
         int column2 = tempData.column_append(STRINGS[0], DataType.Double);
         int column3 = tempData.column_append(STRINGS[4], DataType.Double);

         if (model.inputFile.length() < 1)
            return;

         if (firstColumnCombo.getSelectedString().length() < 1)
            return;

         if (secondColumnCombo.getSelectedString().length() < 1)
            return;

         if (thirdColumnCombo.getSelectedString().length() < 1)
            return;

         Table_Abstract table = UpholeTableLoader.loadTable(model);
         int column1Original = table.column_indexOfColumn(firstColumnCombo.getSelectedString());
         int column2Original = table.column_indexOfColumn(secondColumnCombo.getSelectedString());
         int column3Original = table.column_indexOfColumn(thirdColumnCombo.getSelectedString());

      // copy the first five rows using the columns selected in the combos
         for (int timeIter = 0; timeIter < 5; timeIter++) {

         // new row in the preview table
            if (timeIter < table.row_count()) {
               tempData.row_increment();

               if (table.canConvertToDouble(timeIter, column1Original)) {
                  double value = table.getDouble(timeIter, column1Original);
                  tempData.putDouble(timeIter, column1, value);
               }

               if (table.canConvertToDouble(timeIter, column2Original)) {
                  double value = table.getDouble(timeIter, column2Original);
                  tempData.putDouble(timeIter, column2, value);
               }

               if (table.canConvertToDouble(timeIter, column3Original)) {
                  double value = table.getDouble(timeIter, column3Original);
                  tempData.putDouble(timeIter, column3, value);
               }
            }
         }

      // create data model from temporary table
         tableModel = new EditableTableModel(tempData);
         previewTable.setModel(tableModel);

         EditableTableModel.BoldCellRenderer renderer = tableModel.createBoldRenderer();
         for (int i = 0; i < previewTable.getColumnCount(); i++) {
            previewTable.getColumnModel().getColumn(i).setHeaderRenderer(renderer);
         }
         previewTable.repaint();

      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }

   // the names renameMatchingColumns gives the first, second and third chosen column
   protected static String[] assignedNames()
   {
      return new String[] { STRINGS[12], STRINGS[7], STRINGS[3] };
   }

   protected void renameMatchingColumns()
   {
      try {
         for (String column: model.columnArray) {
            if (column.equalsIgnoreCase(firstColumnCombo.getSelectedString()))
               model.columnArray.set(model.columnArray.indexOf(column), STRINGS[12]);
            if (column.equalsIgnoreCase(secondColumnCombo.getSelectedString()))
               model.columnArray.set(model.columnArray.indexOf(column), STRINGS[7]);
            if (column.equalsIgnoreCase(thirdColumnCombo.getSelectedString()))
               model.columnArray.set(model.columnArray.indexOf(column), STRINGS[3]);
         }
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }

 // === WizardPage implementation
   @Override
   public void onLeave()
   {
   }

 // === ActionListener implementation
   @Override
   public void actionPerformed(ActionEvent evt)
   {
      try {
         if (evt.getSource() == firstColumnCombo || evt.getSource() == secondColumnCombo || evt.getSource() == thirdColumnCombo)
            rebuildPreviewTable();
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }

 // === WizardPage interface implementation
   @Override
   public void onEnter()
   {
      populateCombos();
      rebuildPreviewTable();
   }

   @Override
   public void applySettings()
   {
   }

   @Override
   public GenericObjectListener getListener()
   {
      return null;
   }

   @Override
   public boolean isComplete() {
      try {
         if (!firstColumnCombo.getSelectedString().equalsIgnoreCase(secondColumnCombo.getSelectedString()) &&
               !firstColumnCombo.getSelectedString().equalsIgnoreCase(thirdColumnCombo.getSelectedString()) &&
               !thirdColumnCombo.getSelectedString().equalsIgnoreCase(secondColumnCombo.getSelectedString())) {
            return true;
         }

         JOptionPane.showMessageDialog(null, STRINGS[2], STRINGS[13], JOptionPane.ERROR_MESSAGE);
         return false;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         return false;
      }
   }

   public void handleGenericObjectListener(Object notifier, Object message)
   {
   }
}
