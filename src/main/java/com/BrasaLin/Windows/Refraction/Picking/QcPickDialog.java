/*
 * Collects two numbers, an on/off switch for the second, and a keep-near option with an offset in
 * a modal dialog, then turns them into a QcAction run through the shared RefractionContext. The
 * constructor builds the layout and wires both check boxes and both buttons to actionPerformed.
 * That method keeps each text field enabled only while its box is ticked, relabels OK when the
 * second-value box changes, and sets accepted only for OK. showDialog clears accepted and blocks
 * until closing; applySettings, never called in this class, then reads the fields and submits the
 * action.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.QcAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This class shows a dialog box that collects the values for a QC action
 * and submits that action.
 */
@SuppressWarnings("serial")
public class QcPickDialog extends JDialog implements ActionListener
{
   // Members
   protected JButton okButton          = new JButton(uiStrings[0]);
   /**
    * The constructor replaces both button fields with the buttons createButton makes, so the
    * identity checks in actionPerformed compare against the buttons on screen.
    */
   protected JButton cancelButton      = new JButton(uiStrings[15]);
   
   protected JTextField firstValueField    = new JTextField(uiStrings[8]);
   /**
    * This field starts disabled because secondEnabledBox starts unticked, but applySettings reads
    * and stores its value either way.
    */
   protected JTextField secondValueField   = new JTextField("");
   protected JCheckBox  secondEnabledBox   = new JCheckBox(uiStrings[14]);
   
   protected JCheckBox  keepNearBox        = new JCheckBox(uiStrings[9]);
   protected JTextField keepWithinField    = new JTextField(uiStrings[17]);
   
   // Properties
   public boolean accepted = false;

   /**
    * Constructor that instantiates the dialog box.
    */
   public QcPickDialog( )
   {
      try
      {
         getContentPane().setLayout( new BorderLayout( ) );
         
         // The parent container for the dialog. We use a mix of boxes 
         // and grid layout widgets to organize things the way we'd like.
         LinearLayoutWidget container = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
         container.createLabel(uiStrings[13],0,0);
         
         // Grid layout used to make the textfield labels appear one on
         // top of the other.
         GridLayoutWidget layout = container.createGridLayoutWidget(3,uiStrings[20],0);
         layout.addSimple(0,new JLabel(uiStrings[3]),firstValueField);
         layout.addSimple(1,new JLabel(""),secondEnabledBox);
         layout.addSimple(2,new JLabel(uiStrings[2]),secondValueField);
         // The box is unticked first and its state then copied into the field, so the field starts
         // disabled and in step with the box.
         secondEnabledBox.setSelected(false);
         // The listener lets actionPerformed re-enable the field and relabel OK whenever this box
         // is toggled.
         secondEnabledBox.addActionListener(this);
         secondValueField.setEnabled(secondEnabledBox.isSelected());
         
         // Another layout, for the keep-near check box and its offset
         layout = container.createGridLayoutWidget(3,uiStrings[11],0);
         layout.addSimple(0,new JLabel(""),keepNearBox);
         layout.addSimple(1,new JLabel(uiStrings[6]),keepWithinField);
         keepNearBox.addActionListener(this);
         // keepNearBox is never set here, so it starts unticked like any new JCheckBox and the
         // offset field starts disabled.
         keepWithinField.setEnabled(keepNearBox.isSelected());
         
         container.addStretch(10);
         
         // Horizontal container for the buttons
         LinearLayoutWidget bottom = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
         cancelButton = bottom.createButton(uiStrings[5],this,0);
         okButton = bottom.createButton(uiStrings[12],this,0);
         bottom.addStretch(10);
         
         getContentPane().add(container, uiStrings[21]);
         getContentPane().add(bottom, uiStrings[16]);
    
         // Application modal, so setVisible(true) in showDialog blocks until OK or Cancel disposes
         // the dialog or the user closes it, which only hides it.
         setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
         setDefaultCloseOperation(HIDE_ON_CLOSE);
         pack();
         // pack computes the fitting size; this widens it by 100 pixels and keeps the packed
         // height, so 300 by 200 becomes 400 by 200.
         setSize(getSize().width + 100, getSize().height);
         setTitle(uiStrings[1]);
         setLocationRelativeTo(null);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   /**
    * Shows the dialog box.
    */
   public void showDialog( )
   {
      try
      {
         // Reset on every showing so Cancel or closing the window leaves it false even after an
         // earlier OK.
         accepted = false;
         
         setVisible(true);
         requestFocus();
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   /**
    * Tells whether the user's input may be accepted.
    * @return always true.
    */
   protected boolean canConfirm() 
   { 
      return true;  
   }
   
   /**
    * Builds a QC action from the entered values and submits it.
    */
   public void applySettings( )
   {
      try
      {
         // Each field is parsed by Tools_Widget.extractDouble with the three numbers given here;
         // the second value is parsed even when its box is unticked.
         double firstValue = Tools_Widget.extractDouble(firstValueField,100,20,1000);
         double secondValue = Tools_Widget.extractDouble(secondValueField,5,1,50);
       
         QcAction action = new QcAction();
         action.keepNear = keepNearBox.isSelected();
         action.keepWithinOffset = Tools_Widget.extractDouble(keepWithinField,150,50,2000);
         // The second value is stored alongside the flag from secondEnabledBox, so the action
         // receives both the number and whether it was switched on.
         action.parameters.double_put(uiStrings[19],firstValue);
         action.parameters.double_put(uiStrings[4],secondValue);
         action.parameters.bool_put(uiStrings[18],secondEnabledBox.isSelected());
         // If any earlier step throws, the catch passes the exception to ExceptionMonitor and the
         // action is not run.
         RefractionContext.getInstance().runAction(action);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   /**
    * Function that executes when a UI item is used.
    */
   @Override
   public void actionPerformed(ActionEvent e)
   {
      try
      {
         // These run for every event, buttons included, so each text field is enabled exactly
         // while its check box is ticked.
         secondValueField.setEnabled(secondEnabledBox.isSelected());
         keepWithinField.setEnabled(keepNearBox.isSelected());
         if (e.getSource() == secondEnabledBox)
         {
            // The OK label follows the second-value box, with one text when it is ticked and
            // another when it is not.
            if (secondEnabledBox.isSelected())
            {
               okButton.setText(uiStrings[7]);
            }
            else
            {
               okButton.setText(uiStrings[10]);
            }
         }
         else if (e.getSource() == okButton)
         {
            // Set before dispose so it is already true when the blocked setVisible call in
            // showDialog returns.
            accepted = true;
            dispose();
         }
         else if (e.getSource() == cancelButton)
         {
            // Cancel leaves accepted as showDialog cleared it, so callers see false.
            dispose();
         }
      }
      catch (Exception ee)
      {
         ExceptionMonitor.add(ee);
      }
   }

   /**
    * UI strings, decoded from two encoded blocks when the class loads.
    */
   private static final String[] uiStrings;
   static {
      // Two encoded blocks fill this array in order. Every chunk is XORed with key ^ mask, the
      // mask picked by position modulo seven. After the fixed first length of a block, each chunk
      // is preceded by one character giving its length. The second block starts with its own key
      // and first length, and decoding ends after it or as soon as a block is empty.
      String[] decoded = new String[22];
      int count = 0;
      String encoded = "";
      int encodedLength = encoded.length();
      char chunkLength = 18;
      int index = -1;
      int key = 11;
      boolean secondBlock = false;
      while (true) {
         if (encodedLength == 0) break;
         index++;
         char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
         for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            switch (pos % 7) {
               case 0:
                  mask = 101;
                  break;
               case 1:
                  mask = 58;
                  break;
               case 2:
                  mask = 105;
                  break;
               case 3:
                  mask = 26;
                  break;
               case 4:
                  mask = 79;
                  break;
               case 5:
                  mask = 48;
                  break;
               default:
                  mask = 58;
                  break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
         }
         // Interning lets equal labels and parameter keys share one instance.
         decoded[count++] = new String(chars).intern();
         if ((index += chunkLength) < encodedLength) {
            // Each following chunk is prefixed by its length
            chunkLength = encoded.charAt(index);
            continue;
         }
         if (secondBlock) {
            break;
         }
         encoded = "";
         encodedLength = encoded.length();
         chunkLength = 30;
         index = -1;
         key = 112;
         secondBlock = true;
      }
      uiStrings = decoded;
   }
}
