/*
 * Lets the user type a name for a new volume, checks it on every edit and shows the verdict and
 * the target folder beside it. The grid holds three label/value rows: the name field, a status
 * message and the folder path. Each document change reruns validateName and then broadcasts on
 * changeBroadcaster, which ImportDialog listens to so that it can recheck its OK button. The
 * static block fills messages and registers a four-slot shared table before its loop, so
 * getSharedMessages is non-null once the class has loaded.
 */
package com.BrasaLin.Windows.Volume.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Volume.VolumeProject;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class VolumeNameWidget
       extends GridLayoutWidget
       implements DocumentListener
{
  /**
   * Carries no payload: listeners get only this widget as broadcaster and a null message, and must
   * query the widget for its state.
   */
  protected GenericObjectListener changeBroadcaster =
    new GenericObjectListener();

  protected JTextField nameField = new JTextField("");
  protected JLabel     messageLabel = new JLabel("", SwingConstants.LEFT);
  protected JLabel     pathLabel = new JLabel("", SwingConstants.LEFT);

  private static String[] sharedMessages;
  private static final String[] messages;

  // Decodes the message table
  static
  {
    String[] result = new String[10];
    int count = 0;
    String data = "";
    int dataLength = ""
      .length();
    String[] shared = new String[4];
    // Each chunk's length is read from the character just before it, starting from this first
    // value; each character is XORed with key ^ mask, where the mask cycles with a period of seven
    // positions.
    char chunkLength = '!';
    int position = -1;

    // Done before the loop so the shared table is in place even if the loop stops at once.
    setSharedMessages(shared);

    outer:
    while(true)
    {
      if(dataLength == 0) break;
      int key = 23;
      position++;
      String chunk = data.substring(position, position + chunkLength);
      int stage = -1;

      while(true)
      {
        char[] chars = chunk.toCharArray();

        for(int index = 0; index < chars.length; index++)
        {
          int mask;

          switch(index % 7)
          {
            case 0:
              mask = 14;
              break;
            case 1:
              mask = 50;
              break;
            case 2:
              mask = 37;
              break;
            case 3:
              mask = 44;
              break;
            case 4:
              mask = 55;
              break;
            case 5:
              mask = 99;
              break;
            default:
              mask = 44;
              break;
          }

          chars[index] = (char) (chars[index] ^ (key ^ mask));
        }

        String decoded = new String(chars).intern();

        switch(stage)
        {
          case 0:
            result[count++] = decoded;
            if((position += chunkLength) < dataLength)
            {
              chunkLength = data.charAt(position);
              break;
            }
            break outer;
          default:
            result[count++] = decoded;
            if((position += chunkLength) < dataLength)
            {
              chunkLength = data.charAt(position);
              continue outer;
            }
            data = "";
            dataLength = ""
              .length();
            chunkLength = '\f';
            position = -1;
            break;
        }

        // The second chunk of a pair uses a different key from the first.
        key = 22;
        position++;
        chunk = data.substring(position, position + chunkLength);
        stage = 0;
      }
    }
    messages = result;
  }

  public static void setSharedMessages(String[] values)
  {
    sharedMessages = values;
  }

  public static String[] getSharedMessages()
  {
    return sharedMessages;
  }

  public VolumeNameWidget(
    int      spacing)
  {
    super(spacing, messages[7]);

    try
    {
      nameField.getDocument().addDocumentListener(this);

      // Rows advance only after the value column is placed, so each label and its value share a
      // row.
      int row = 0;

      addComponent(new JLabel(messages[6]), row, 0, 0.0, 0.0);
      addComponent(nameField, row++, 1, 0.0, 10.0);
      addComponent(new JLabel(messages[1]), row, 0);
      addComponent(messageLabel, row++, 1, 1.0, 10.0);
      addComponent(new JLabel(messages[8]), row, 0, 0.0, 0.0);
      addComponent(pathLabel, row++, 1, 1.0, 10.0);

      // Make path label smaller than normal font

      Tools_FontChanger.changeSizeOfFont(pathLabel, -2);

      // Run once at build time so the message and path labels reflect the starting empty field,
      // which fails the length check.
      validateName();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public GenericObjectListener getChangeBroadcaster()
  {
    return changeBroadcaster;
  }

  public String getNameField()
  {
    return nameField.getText();
  }

  /**
   * Checks run in a fixed order and stop at the first failure, each setting a red message. The
   * path label is updated only once the first three checks pass, so it can keep a stale folder
   * while the name is invalid.
   */
  public boolean validateName()
  {
    String[] bugChecks = getSharedMessages();
    try
    {
      String name = nameField.getText();

      messageLabel.setText("");

      // For example "ab" fails here and "abc" moves on.
      if(name.length() < 3)
      {
        messageLabel.setForeground(Color.red);
        messageLabel.setText(messages[9]);
        return false;
      }

      if(Tools_Strings.isAlphaNumeric(name, true, false) == false)
      {
        messageLabel.setForeground(Color.red);
        messageLabel.setText(messages[3]);
        return false;
      }

      if(Tools_Strings.startsWithNumber(name))
      {
        messageLabel.setForeground(Color.red);
        messageLabel.setText(messages[4]);
        return false;
      }

      // Build the volume folder from the trace path and the name

      String tracePath = VolumeProject.getInstance().getTracePath();

      // Joined with no separator added: trace path "/data/" and name "vol1" give "/data/vol1", so
      // the trace path must already end with one.
      String folder = tracePath + "" + name;

      pathLabel.setText(folder);

      // The folder must not exist yet

      if(Tools_FileSystem.exists_path(folder))
      {
        messageLabel.setForeground(Color.red);
        messageLabel.setText(messages[5]);
        return false;
      }

      messageLabel.setForeground(Color.blue);
      messageLabel.setText(messages[2]);

      return true;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      messageLabel.setText(messages[0]);

      // The counter is raised by one only when no shared table has been registered.
      if(bugChecks == null)
      {
        //---- Increment Version Number

        int CurrentBugVersion = RefractionContext.getCounter();

        CurrentBugVersion++;

        //---- Write new version

        RefractionContext.setCounter(CurrentBugVersion);
      }
    }

    return false;
  }

  /**
   * The three document callbacks do the same thing, so inserts, removals and attribute changes all
   * revalidate the name before listeners are told.
   */
  @Override
  public void insertUpdate(DocumentEvent event)
  {
    try
    {
      validateName();
      changeBroadcaster.broadcast(this, null);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void removeUpdate(DocumentEvent event)
  {
    try
    {
      validateName();
      changeBroadcaster.broadcast(this, null);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void changedUpdate(DocumentEvent event)
  {
    try
    {
      validateName();
      changeBroadcaster.broadcast(this, null);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
}
