/*
 * Shows a horizontal row with a combo box of stack names taken from the shared stack catalog,
 * followed by refresh and new-stack icon buttons. The constructor registers one outside listener,
 * subscribes to the catalog, builds the widgets and then fills the combo. Catalog VersionAdded
 * events and the refresh button reload the names. A changed combo selection or a newly created
 * stack is passed to the listener as a broadcast with this panel as source and a null value, so
 * the listener must call getSelectedStack to learn the choice. Exceptions in every handler go to
 * ExceptionMonitor instead of propagating.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.StackCatalog;
import com.BrasaLin.Tools.DockArea;
import com.BrasaLin.Tools.ResourceLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class StackSelectorPanel extends LinearLayoutWidget
   implements ActionListener, ItemListener, GenericObjectListener.Listener, StackCatalog.StackListener
{
   /*Private Static Constants
   ==================================================================================================================*/
   private static final String[] strings;

   // Decodes the XOR-obfuscated string table
   static
   {
      String[] decodedStrings = new String[7];
      int count = 0;
      String data = "";
      int dataLength = ""
            .length();
      // The first chunk has this fixed length; each later chunk's length is read from the
      // character just after the previous chunk.
      char chunkLength = '\u0013';
      int position = -1;
      outer: while (true)
      {
         if (dataLength == 0) break;
         int key = 51;
         // Position starts at -1 so this increment makes the first chunk begin at index 0.
         position++;
         String chunk = data.substring(position, position + chunkLength);
         int mode = -1;
         while (true)
         {
            char[] chars = chunk.toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
               int mask;
               // Each character is XORed with key ^ mask, where the mask cycles through seven
               // values by index % 7; the first chunk uses key 51 and every later chunk key 63.
               switch (index % 7)
               {
                  case 0:
                     mask = 107;
                     break;
                  case 1:
                     mask = 124;
                     break;
                  case 2:
                     mask = 86;
                     break;
                  case 3:
                     mask = 23;
                     break;
                  case 4:
                     mask = 60;
                     break;
                  case 5:
                     mask = 57;
                     break;
                  default:
                     mask = 58;
                     break;
               }
               chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            String decoded = new String(chars).intern();
            switch (mode)
            {
               case 0:
                  decodedStrings[count++] = decoded;
                  // Advancing by the chunk length lands on the next length character, and the
                  // following increment steps past it to the next chunk's start.
                  if ((position += chunkLength) < dataLength)
                  {
                     chunkLength = data.charAt(position);
                     break;
                  }
                  break outer;
               default:
                  decodedStrings[count++] = decoded;
                  if ((position += chunkLength) < dataLength)
                  {
                     chunkLength = data.charAt(position);
                     continue outer;
                  }
                  data = "";
                  dataLength = ""
                        .length();
                  chunkLength = '1';
                  position = -1;
                  break;
            }
            key = 63;
            position++;
            chunk = data.substring(position, position + chunkLength);
            mode = 0;
         }
      }
      strings = decodedStrings;
   }

   /*Fields
   ==================================================================================================================*/
   protected StackCatalog stack;
   /**
    * Wraps the combo box; its listener feeds handleGenericObjectListener, which relays selection
    * changes outward.
    */
   protected ComboStringListWrapper stackCombo = new ComboStringListWrapper();
   protected JButton refreshButton, newButton;
   /**
    * Holds the outside listener that receives every notification this panel sends.
    */
   protected GenericObjectListener broadcaster = new GenericObjectListener();

   /*Constructor
   ==================================================================================================================*/
   public StackSelectorPanel(GenericObjectListener.Listener listener)
   {
      super(Direction.Horizontal, 3, strings[6]);
      try
      {
         broadcaster.addListener(listener);
         stack = RefractionContext.getInstance().getStackCatalog();
         stack.addStackListener(this);

         addComponent(stackCombo, 100);
         stackCombo.listener().addListener(this);
         refreshButton = ResourceLoader.addIconButton(this, DockArea.Refresh, this);
         newButton = ResourceLoader.addIconButton(this, DockArea.FileNew, this);

         // Runs last, after the combo and its listener are wired, so the first list of names is
         // loaded into a ready widget.
         refresh();
      }
      catch (Exception e) {ExceptionMonitor.add(e);}

   }

   /*Event Listener
   ==================================================================================================================*/
   @Override public void onStackEvent(String stackName, StackCatalog.StackEvent event)
   {
      try
      {
         // Only new versions trigger a reload; every other catalog event is ignored.
         if (event == StackCatalog.StackEvent.VersionAdded)
            refresh();
      }
      catch (Exception e) {ExceptionMonitor.add(e);}
   }

   /*Public Methods
   ==================================================================================================================*/
   public String getSelectedStack()
   {
      try
      {
         // Returns null when reading the selection throws, so callers must handle a missing name.
         return stackCombo.getSelectedString();
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         return null;
      }
   }

   public void refresh()
   {
      try
      {
         // Replaces the whole combo list with the catalog's current names instead of merging them.
         ArrayList<String> stacks = stack.getStackNames();
         stackCombo.setStringArray(stacks);
      }
      catch (Exception e) {ExceptionMonitor.add(e);}
   }

   @Override public void handleGenericObjectListener(Object source, Object value)
   {
      try
      {
         // Events from other sources are dropped, and the received value is discarded because
         // listeners read the selection themselves.
         if (source == stackCombo)
            broadcaster.broadcast(this, null);
      }
      catch (Exception e) {ExceptionMonitor.add(e);}
   }

   /*Event Listeners
   ==================================================================================================================*/
   @Override public void itemStateChanged(ItemEvent e)
   {

   }

   @Override public void actionPerformed(ActionEvent e)
   {
      try
      {
         // The refresh button only reloads names and sends no broadcast.
         if (e.getSource() == refreshButton)
         {
            refresh();
            return;
         }

         if (e.getSource() != newButton) return;

         // The dialog returns null on cancel, which ends the action silently.
         String stackName = JOptionPane.showInputDialog(null, strings[3], strings[1], JOptionPane.PLAIN_MESSAGE);

         if (stackName == null) return;
         // An empty name is rejected with an error dialog and nothing is created.
         if (stackName.length() < 1)
         {
            JOptionPane.showMessageDialog(null, strings[0], strings[4], JOptionPane.ERROR_MESSAGE);
            return;
         }

         // Names that fail the alphanumeric check with both flags set are rejected before reaching
         // the catalog.
         if (!Tools_Strings.isAlphaNumeric(stackName, true, true))
         {
            JOptionPane.showMessageDialog(null, strings[5], strings[2], JOptionPane.ERROR_MESSAGE);
            return;
         }

         // The name returned by createStack, not the typed text, is what gets preselected.
         stackName = stack.createStack(stackName);
         stackCombo.setPreferredSelected(stackName);
         // The broadcast follows the preselection so a listener calling getSelectedStack sees the
         // intended stack.
         broadcaster.broadcast(this, null);
      }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
   }
}

/*end class*/
