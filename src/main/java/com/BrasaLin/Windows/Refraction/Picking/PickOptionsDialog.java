/*
 * Builds a modal options dialog with three check boxes and, when asked, two mutually exclusive
 * radio buttons above them, and reports through the public accepted flag whether the user
 * confirmed. The constructor lays everything out once. showDialog clears accepted and blocks while
 * the dialog is open. actionPerformed sets accepted only for the OK button and then disposes the
 * dialog. Callers read the public boxes and radio buttons after showDialog returns, and every
 * label and layout position comes from uiStrings, which the static initializer fills at class load
 * before any instance field reads it.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * This class displays a dialog box that lets the user set various options for
 * picking.
 */
@SuppressWarnings("serial")
public class PickOptionsDialog extends JDialog implements ActionListener
{
   // Members
   protected JButton okButton = new JButton(uiStrings[11]);

   /**
    * These are public so callers can read the choices after the dialog closes; when showButtons is
    * true the constructor replaces all three with boxes carrying other labels, so read them only
    * after construction.
    */
   public JCheckBox optionOneBox = new JCheckBox(uiStrings[0]);
   public JCheckBox optionTwoBox = new JCheckBox(uiStrings[3]);
   public JCheckBox optionThreeBox = new JCheckBox(uiStrings[5]);
   /**
    * These are shown only when the constructor gets showButtons true, where they are joined into
    * radioGroup so that selecting one clears the other.
    */
   public JRadioButton primaryRadio = new JRadioButton(uiStrings[10]);
   public JRadioButton secondaryRadio = new JRadioButton(uiStrings[12]);
   protected ButtonGroup radioGroup = new ButtonGroup();
   
   // Properties
   public boolean accepted = false;
   
   /**
    * Constructor that instantiates the dialog box.
    * @param showButtons is true if the dialog shall display the radio
    * buttons; this also changes the labels of the check boxes.
    */
   public PickOptionsDialog(boolean showButtons)
   {
      try
      {
         getContentPane().setLayout( new BorderLayout( ) );
         LinearLayoutWidget group = null;
         if (showButtons)
         {
            group = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            group.addComponent(primaryRadio,0);
            group.addComponent(secondaryRadio,0);
            group.addComponent(new JLabel(" "),0);
            radioGroup.add( primaryRadio );
            radioGroup.add( secondaryRadio );
            primaryRadio.setSelected( true );
            // The boxes are replaced before the check-box group below is built, so the new boxes,
            // not the ones from the field initializers, are the ones shown and read.
            optionOneBox = new JCheckBox(uiStrings[2]);
            optionTwoBox = new JCheckBox(uiStrings[9]);
            optionThreeBox = new JCheckBox(uiStrings[1]);
            // The radio group goes under its own layout constraint, separate from the check-box
            // group added later.
            getContentPane().add( group, uiStrings[4] );
         } 
         
         // Reusing the variable does not remove the radio group, which is already in the content
         // pane.
         group = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
         group.addComponent(optionOneBox,0);
         group.addComponent(optionTwoBox,0);
         group.addComponent(optionThreeBox,0);
         
         LinearLayoutWidget bottomLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
         // createButton registers this dialog as listener and its result replaces okButton, so the
         // identity check in actionPerformed matches the button on screen.
         okButton = bottomLayout.createButton(uiStrings[7], this, 0);
         bottomLayout.addStretch(10);
         
         getContentPane().add( group, uiStrings[6] );
         getContentPane().add(bottomLayout,uiStrings[13]);
         // Because the dialog is application modal, setVisible(true) in showDialog blocks until OK
         // disposes the dialog or the user closes it; closing only hides it and leaves accepted
         // false.
         setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
         setDefaultCloseOperation(HIDE_ON_CLOSE);
         pack();
         setTitle(uiStrings[8]);
         setLocationRelativeTo(null);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   /**
    * Shows the dialog box to the user.
    */
   public void showDialog( )
   {
      try
      {
         // Cleared on every showing so an earlier acceptance does not carry over when the same
         // dialog is reused.
         accepted = false;
         
         setVisible(true);
         // This runs only after the modal dialog has closed.
         requestFocus();
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   /**
    * Function that executes when the user clicks a UI item.
    */
   @Override
   public void actionPerformed(ActionEvent e)
   {
      try
      {
         if (e.getSource() == okButton)
         {
            // Set before dispose so it is already true when the blocked setVisible call in
            // showDialog returns.
            accepted = true;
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
      // Each chunk is XORed character by character with key ^ mask, the mask cycling through seven
      // values by position in the chunk. A block's first chunk length is fixed, and each later
      // chunk's length is the character just before it, which index++ then skips. When the first
      // block is used up the loop restarts on the second block with its own key and first length
      // and stops after it; an empty block ends decoding at once, leaving the slots not yet filled
      // null.
      String[] decoded = new String[14];
      int count = 0;
      String encoded = "";
      int encodedLength = encoded.length();
      char chunkLength = 33;
      int index = -1;
      int key = 114;
      boolean secondBlock = false;
      while (true) {
         if (encodedLength == 0) break;
         index++;
         char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
         for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            switch (pos % 7) {
               case 0:
                  mask = 23;
                  break;
               case 1:
                  mask = 109;
                  break;
               case 2:
                  mask = 39;
                  break;
               case 3:
                  mask = 122;
                  break;
               case 4:
                  mask = 36;
                  break;
               case 5:
                  mask = 83;
                  break;
               default:
                  mask = 6;
                  break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
         }
         // Interning lets identical labels share one instance.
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
         chunkLength = 26;
         index = -1;
         key = 26;
         secondBlock = true;
      }
      uiStrings = decoded;
   }
}
