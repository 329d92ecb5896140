/*
 * Modal dialog that computes a static time correction column for both the receiver and shot tables
 * of the shared RefractionContext. The constructor loads saved settings, builds the form and shows
 * itself. Each edit of the name field revalidates it and enables or disables the OK button. OK
 * runs saveAndApply, which stores the settings, runs applyCorrection on the receiver table and
 * then on the shot table while adding to shared shift totals, and can subtract their mean with
 * applyAverageShift. It then writes the column through the database connection and logs the run to
 * the history.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

//....................................................................................................................................................................................................................................

public class StaticCorrectionDialog extends JDialog  implements GenericObjectListener.Listener,  ActionListener, DocumentListener
{
   /**
    * Text table filled by the static block below; every use site picks an entry by index for a
    * label, settings key, column name or message, so reordering entries changes what each site
    * gets.
    */
   private static final String[]       TEXTS;

   // Decodes the packed text table once, when the class is loaded
   static
   {
      // Room for 41 entries; count is the next free slot.
      String[] decoded      = new String[41];
      int      count        = 0;
      String   packed       = "";
      int      packedLength = "".length();
      char     chunkLength  = '\u001d';
      int      pos          = -1;
      int      key          = 110;
      boolean  secondPart   = false;

      // Each pass takes chunkLength characters starting at pos, XORs each one with key combined
      // with a position mask, and stores the result; the character just after a chunk gives the
      // next chunk's length.
      while (true)
      {
         if (packedLength == 0) break;
         // pos starts at -1, so this step moves past the length character; for the first chunk it
         // lands on index 0.
         pos++;

         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();

         for (int index = 0; index < chars.length; index++)
         {
            int mask;

            // The mask depends only on the position within the chunk and repeats every seven
            // characters.
            switch (index % 7)
            {
               case 0:  mask = 125; break;
               case 1:  mask = 75;  break;
               case 2:  mask = 114; break;
               case 3:  mask = 17;  break;
               case 4:  mask = 105; break;
               case 5:  mask = 25;  break;
               default: mask = 75;  break;
            }

            chars[index] = (char) (chars[index] ^ (key ^ mask));
         }

         // Interning makes equal decoded texts share one instance.
         decoded[count++] = new String(chars).intern();

         pos += chunkLength;

         // More data remains, so the character at pos becomes the next chunk length, and the next
         // pass starts one past it.
         if (pos < packedLength)
         {
            chunkLength = packed.charAt(pos);
            continue;
         }

         // Both parts have been decoded, so decoding ends.
         if (secondPart)
         {
            break;
         }

         // Switches to the second packed part, which has its own initial chunk length and key.
         packed       = "";
         packedLength = "".length();
         chunkLength  = '\n';
         pos          = -1;
         key          = 98;
         secondPart   = true;
      }

      TEXTS = decoded;
   }

   /**
    * Shared refraction context that supplies the settings folder, both tables, the database and
    * the history.
    */
   protected RefractionContext         model;

   protected JButton                   cancelButton  = new JButton(TEXTS[1]);
   protected JButton                   okButton      = new JButton(TEXTS[13]);
   
   protected JTextField                nameField     = new JTextField(TEXTS[21]);   
   protected JLabel                    messageLabel  = new JLabel(" ");
   
   protected JTextField                velocityField                 = new JTextField(TEXTS[17]);
   protected JTextField                weatheringVelocityField       = new JTextField(TEXTS[35]);
   protected JCheckBox                 applyToBothCheckBox           = new JCheckBox(TEXTS[0]);


   /**
    * Settings file in the context's settings folder; read by the constructor and written back by
    * saveAndApply.
    */
   protected String                    settingsPath;
   protected ParameterTree             settings        = new ParameterTree();
   /**
    * Index 0 enables the receiver-column term and index 1 the shot-depth term in applyCorrection;
    * any other index enables neither.
    */
   protected ModeSelectorWidget        modeSelector;
   
   /**
    * Sum of every correction written by applyCorrection across both tables during one save.
    */
   protected double                    shiftSum        = 0;
   /**
    * Starts just above zero, so with no rows the mean is 0/1e-40 = 0 instead of a division by
    * zero; with 10 rows the extra 1e-40 does not matter.
    */
   protected double                    shiftCount      = 1e-40;
   /**
    * Mean shift, set as shiftSum/shiftCount in saveAndApply before applyAverageShift reads it.
    */
   protected double                    averageShift    = 0;
   
//..........................................................................................................................................................................................................................

public StaticCorrectionDialog()
{
   try
   {
      // logic
   
      model = RefractionContext.getInstance();
      
      settingsPath = model.getSettingsFolder() + TEXTS[30];
      settings.read(settingsPath);
      
      // layout
      
      getContentPane().setLayout(new BorderLayout());
   
      LinearLayoutWidget l1 =  new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      
      GridLayoutWidget g1 = l1.createGridLayoutWidget(3, 0);
 
      int y = 0; 
               
      g1.addSimple(y++, new JLabel(TEXTS[22]), nameField);
       
      g1.addSimple(y++, new JLabel(TEXTS[24]), messageLabel);
      
      g1.addSimple(y++, new JLabel(TEXTS[40]), velocityField);

      g1.addSimple(y++, new JLabel(TEXTS[38]), weatheringVelocityField);

      g1.addSimple(y++, new JLabel(" "), applyToBothCheckBox);

      // Fields start from the stored settings, with defaults such as 1000 for both velocities; the
      // checkbox always starts cleared.
      nameField                     .setText(settings.string_get(TEXTS[25], TEXTS[8]));
      velocityField                 .setText(Double.toString(settings.double_get(TEXTS[10], 1000)));
      weatheringVelocityField       .setText(Double.toString(settings.double_get(TEXTS[18], 1000)));
      applyToBothCheckBox           .setSelected(false);
      
      // Only the name field is watched, because only the name drives validation.
      nameField.getDocument().addDocumentListener(this);

      modeSelector  = new ModeSelectorWidget(LinearLayoutWidget.Direction.Horizontal, TEXTS[36],  TEXTS[32], TEXTS[15], TEXTS[7]);
      // Starts on index 1, the shot-depth mode.
      modeSelector.setSelectedIndex(1);
      l1.addComponent(modeSelector, 0);

      LinearLayoutWidget buttonPanel =  new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

      buttonPanel.addStretch(10);
      buttonPanel.addComponent(okButton, 0);
      buttonPanel.addComponent(cancelButton, 0);
      buttonPanel.addStretch(10);

      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      
      getContentPane().add(l1,          TEXTS[37]);
      getContentPane().add(buttonPanel, TEXTS[19]);

      // Application-modal, so setVisible below blocks until the dialog is disposed, and
      // requestFocus runs only after it closes.
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      pack();
       // Widens the packed size by 200 pixels and keeps the height.
       setSize(getSize().width + 200, getSize().height);
      setTitle(TEXTS[28]);
      setLocationRelativeTo(null);
      
      // Runs once before showing so the OK button and the message match the initial name.
      validateName();
      
      setVisible(true);
      requestFocus();
   }
   
   catch (Exception e)
   {
      // Errors during construction are reported, not thrown.
      ExceptionMonitor.add(e);
   }
}

//..........................................................................................................................................................................................................................

protected void validateName()
{
   try
   {
      // Disabled first so that every early return leaves OK off; only a name that passes all three
      // checks turns it back on.
      okButton.setEnabled(false);
      
      String name = nameField.getText();
      
      messageLabel.setText("");
      
      // For example, ab fails here, while 2ab passes this check and the character check but fails
      // the leading-digit check below.
      if (name.length() < 3)
      {
         messageLabel.setForeground(Color.red);
         messageLabel.setText(TEXTS[2]);
         return;
      }
      
      if (!Tools_Strings.isAlphaNumeric(name, true, false))
      {
         messageLabel.setForeground(Color.red);
         messageLabel.setText(TEXTS[29]);
         return;
      }

      if (Tools_Strings.startsWithNumber(name))
      {
         messageLabel.setForeground(Color.red);
         messageLabel.setText(TEXTS[9]);
         return;
      }
      
      // A valid name shows a blue confirmation made of a prefix text plus the name.
      String message = TEXTS[11] + name;
      
      okButton.setEnabled(true);
      messageLabel.setForeground(Color.blue);
      messageLabel.setText(message);
   }

   catch (Exception e)
   {
      ExceptionMonitor.add(e);
   }
}
   
//..........................................................................................................................................................................................................................

@Override
public void insertUpdate(DocumentEvent e)
{
   try
   {
      // Every document change revalidates the whole text.
      validateName();
   }

   catch (Exception e2)
   {
      ExceptionMonitor.add(e2);
   }
}

//..................................................................................................................................................................................................................

@Override
public void removeUpdate(DocumentEvent e) 
{
   try
   {
      validateName();
   }

   catch (Exception e2)
   {
      ExceptionMonitor.add(e2);
   }
}

//..................................................................................................................................................................................................................

@Override
public void changedUpdate(DocumentEvent e) 
{
   try
   {
      validateName();
   }

   catch (Exception e2)
   {
      ExceptionMonitor.add(e2);
   }
}

//..........................................................................................................................................................................................................................

protected DatabaseConnection getConnection()
{
   try
   {
      // On failure this reports the error and returns null; saveAndApply then fails on the null
      // and returns false.
      return RefractionContext.getInstance().getDatabase();
   }

   catch (Exception e)
   {
      ExceptionMonitor.add(e);
      return null;
   }
}

//..........................................................................................................................................................................................................................

public void handleGenericObjectListener(Object source, Object object)
{
}

//..........................................................................................................................................................................................................................

protected boolean applyCorrection(String fieldName,  double velocity, double weatheringVelocity,  Table_Abstract table)
{
   try 
   {
      // Each term is used only when its mode is selected and the table has the matching column.
      boolean receiver     = (modeSelector.getSelectedIndex() == 0) && table.column_exists(TEXTS[4]);
      boolean shot         = (modeSelector.getSelectedIndex() == 1) && table.column_exists(TEXTS[39]);
      
      int ft_col   = table.column_indexOfColumn(TEXTS[5]);
      // The output column is appended under fieldName to the table passed in.
      int outcol   = table.column_append(fieldName, DataType.Double);

      // -9999 marks a column that was not found.
      int rcv_col  = -9999;
      
      if (table.column_exists(TEXTS[23]))
      {
         rcv_col  = table.column_indexOfColumn(TEXTS[23]);
      }      

      int shot_col = -9999;
 
      if (table.column_exists(TEXTS[3]))
      {
         shot_col = table.column_indexOfColumn(TEXTS[3]);
      }      
 
        
      // Per row, t = 1000*(velocity - v)/weatheringVelocity. For example, velocity 1000, v 400,
      // depth 50 and weatheringVelocity 3000 give v 350 in shot mode and t = 1000*650/3000 ≈
      // 216.67.
      for (int i=0; i<table.row_count(); ++i)
      {
         double v = table.getDouble(i, ft_col);
         
         if (shot)
         {
            double depth = table.getDouble(i, shot_col); 
            // Zero or negative depths leave v unchanged.
            if (depth > 0)
            {
               v = v - depth;
            }
         }
         
         double t =  1000*(velocity - v)/weatheringVelocity;
         
         if (receiver) 
         {
            t += table.getDouble(i, rcv_col);
         }
         
         table.putDouble(i, outcol, t);

         // Adds to the shared totals so that the average covers the rows of both tables.
         shiftCount++;
         shiftSum += t;
      }

      return true;
   }
   
   catch (Exception e)
   {
      ExceptionMonitor.add(e);
      return false;
   }

}

//..........................................................................................................................................................................................................................

protected boolean applyAverageShift(String fieldName,  Table_Abstract table)
{
   try
   {
      int outcol   = table.column_append(fieldName, DataType.Double);
       
      // Subtracts the shared averageShift from each row; for example, corrections 200 and 400 with
      // mean 300 become -100 and 100.
      for (int i=0; i<table.row_count(); ++i)
      {
         double v = table.getDouble(i, outcol);
         table.putDouble(i, outcol, v - averageShift);
      }

      return true;
   }

   catch (Exception e)
   {
      ExceptionMonitor.add(e);
      return false;
   }
}

//..........................................................................................................................................................................................................................

protected boolean saveAndApply()
{
   try
   {
      String name          = nameField.getText();
      String fieldName     = TEXTS[33] + name;
      double velocity      = Tools_Widget.extractDouble(velocityField, 5000, -20000, 20000);
      double weatheringV   = Tools_Widget.extractDouble(weatheringVelocityField, 3000, 10, 20000);
      
      try
      {
         // Settings are saved before any table is touched.
         settings.string_put(TEXTS[20],             nameField.getText());
         settings.double_put(TEXTS[26],             velocity);
         settings.double_put(TEXTS[27],             weatheringV);
         settings.bool_put(TEXTS[6],                applyToBothCheckBox.isSelected());
         settings.save(settingsPath);
         
         // Totals are reset so each save averages only the rows of this run.
         shiftSum          = 0;
         shiftCount        = 1e-40;
         
         {
            // Receiver table first, then shot table; both feed the same totals.
            Table_Abstract table = model.receiverTable();
            applyCorrection(fieldName, velocity, weatheringV, table);
         }

         {
            Table_Abstract table = model.shotTable();
            applyCorrection(fieldName, velocity, weatheringV, table);
         }
         
         // Mean over all rows of both tables.
         averageShift   = shiftSum/shiftCount;
         
         // Both tables are shifted by that common mean only when the checkbox is ticked.
         if (applyToBothCheckBox.isSelected())
         {
            {
               Table_Abstract table = model.receiverTable();
               applyAverageShift(fieldName, table);
            }

            {
               Table_Abstract table = model.shotTable();
               applyAverageShift(fieldName, table);
            }
         }
      }
      
      catch (Exception e)
      {
         // Rethrown to the outer catch, which reports it and returns false so the dialog stays
         // open.
         throw e;
      }
       
      {
         // Sends the new column of each table to the database once all in-memory changes are done.
         getConnection().updateColumn(model.receiverTable(), fieldName);
         getConnection().updateColumn(model.shotTable(), fieldName);
      }

      {
         History history    = RefractionContext.getInstance().getHistory();
         
         try 
         {
            // The history gets a timed header, the column name in upper case, both velocities
            // formatted as floats, and a note when the average shift was applied.
            history.addWithTime(TEXTS[34]);
            history.add(TEXTS[12] + fieldName.toUpperCase());
            history.add(String.format(TEXTS[16], (float)velocity));
            history.add(String.format(TEXTS[14], (float)weatheringV));
   
            if (applyToBothCheckBox.isSelected())
            {
               history.add(TEXTS[31]);
            }
         }
         
         catch (Exception e)
         {
            throw e;
         }
        
         // Reached only if every history entry was added without an exception.
         history.save();
      }
      
      return true;
   }
   
   catch (Exception e)
   {
      ExceptionMonitor.add(e);
      return false;
   }
}

    
//..........................................................................................................................................................................................................................

@Override
public void actionPerformed(ActionEvent e)
{
   try
   {
      if (e.getSource() == okButton)
      {
         // A failed save keeps the dialog open so the input can be corrected; Cancel closes it
         // without saving.
         if (!saveAndApply())
         {
            return;
         }
         
         dispose();
      }
      
      else if (e.getSource() == cancelButton)
      {
         dispose();
      }
   }

   catch (Exception e2)
   {
      ExceptionMonitor.add(e2);
   }
}

//..........................................................................................................................................................................................................................

} // end class

//....................................................................................................................................................................................................................................
//                                                                                       eof
//....................................................................................................................................................................................................................................
