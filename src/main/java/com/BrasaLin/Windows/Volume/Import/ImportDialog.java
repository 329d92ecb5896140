package com.BrasaLin.Windows.Volume.Import;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.VolumeSegyImport;
import com.BrasaLin.Tools.DockArea;
import com.BrasaLin.Tools.ResourceLoader;
import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.TextWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ImportDialog
       extends JDialog
       implements ActionListener, GenericObjectListener.Listener
{
  protected JButton      okButton;
  protected JButton      cancelButton;

  protected VolumeNameWidget nameWidget;

  protected FileChooserWidget fileWidget;
  protected TextWidget        stackWidget;
  protected JTextField        filePathField;
  protected JButton           browseButton;
  protected JLabel            statusLabel;
  private static final String[] messages;

  // Decodes the message table
  static
  {
    String[] result = new String[20];
    int count = 0;
    String data = "";
    int dataLength = ""
      .length();
    char chunkLength = '\u0006';
    int position = -1;

    outer:
    while(true)
    {
      if(dataLength == 0) break;
      int key = 50;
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
              mask = 46;
              break;
            case 1:
              mask = 100;
              break;
            case 2:
              mask = 114;
              break;
            case 3:
              mask = 16;
              break;
            case 4:
              mask = 83;
              break;
            case 5:
              mask = 64;
              break;
            default:
              mask = 76;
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
            dataLength = "".length();
            chunkLength = '\u0006';
            position = -1;
            break;
        }

        key = 3;
        position++;
        chunk = data.substring(position, position + chunkLength);
        stage = 0;
      }
    }
    messages = result;
  }

  public ImportDialog()
  {
    okButton    = new JButton(messages[9]);

    cancelButton = new JButton(messages[18]);

    nameWidget = new VolumeNameWidget(3);

    stackWidget = new TextWidget(3, messages[1]);

    statusLabel = new JLabel(" ");

    try
    {
      getContentPane().setLayout(new BorderLayout());

      // Name panel

      LinearLayoutWidget layout1 =
        new LinearLayoutWidget(
          LinearLayoutWidget.Direction.Vertical, 3, null);

      layout1.addComponent(nameWidget, 0);

      // Stack of processing panel

      layout1.addComponent(stackWidget, 0);
      stackWidget.getListener().addListener(this);

      // Input file name

      layout1.addComponent(createInputPanel(), 0);

      // Segy file name panel

      fileWidget = new FileChooserWidget(false, 3, messages[17], this);

      layout1.addComponent(fileWidget, 10);
      nameWidget.getChangeBroadcaster().addListener(this);

      // Ok Cancel panel

      LinearLayoutWidget layout2 =
        new LinearLayoutWidget(
          LinearLayoutWidget.Direction.Horizontal, 3, null);

      layout2.addComponent(okButton, 0);
      layout2.addComponent(cancelButton, 0);
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);

      layout2.addStretch(10);

      // Dialog

      getContentPane().add(layout1, messages[0]);
      getContentPane().add(layout2, messages[5]);

      updateOkButton();

      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
      pack();
      setSize(650, getSize().height);
      setTitle(messages[12]);
      setLocationRelativeTo(null);

      updateOkButton();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  protected JComponent createInputPanel()
  {
    try
    {
      LinearLayoutWidget layout1 =
        new LinearLayoutWidget(
          LinearLayoutWidget.Direction.Vertical, 3, messages[10]);

      // Layout with browse

      LinearLayoutWidget layout2 =
        layout1.createLinearLayoutWidget(
          LinearLayoutWidget.Direction.Horizontal, 3, null, 0);

      // Name

      filePathField = layout2.createTextField("", null, 10);
      filePathField.setEditable(false);

      // Browse

      browseButton = ResourceLoader.createButton(
        layout2,
        DockArea.FileOpen, "", this);

      // Status layout

      layout2 =
        layout1.createLinearLayoutWidget(
          LinearLayoutWidget.Direction.Horizontal, 3, null, 0);

      // Status

      layout2.addComponent(statusLabel, 10);

      return layout1;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }

    return null;
  }

  protected boolean validateInput()
  {
    try
    {
      String filePath = filePathField.getText();

      statusLabel.setText(" ");

      if(filePath.isEmpty())
      {
        statusLabel.setForeground(Color.red);
        statusLabel.setText(messages[4]);
        return false;
      }

      if(Tools_FileSystem.exists_file(filePath) == false)
      {
        statusLabel.setForeground(Color.red);
        statusLabel.setText(messages[6]);
        return false;
      }

      Segy_Dictionary dictionary = new Segy_Dictionary();

      dictionary.setOpenFileName(filePath);

      if(dictionary.isFileNameValid() == false)
      {
        statusLabel.setForeground(Color.red);
        statusLabel.setText(messages[3]);
        return false;
      }

      boolean type = stackWidget.getValue().equalsIgnoreCase(messages[8]);

      if(dictionary.isValidPostStack(type) == false)
      {
        statusLabel.setForeground(Color.red);
        statusLabel.setText(dictionary.errorMessage);
        return false;
      }

      statusLabel.setForeground(Color.blue);
      statusLabel.setText(messages[11]);

      return true;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }

    return false;
  }

  public void showDialog()
  {
    try
    {
      setVisible(true);

      requestFocus();

      updateOkButton();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  protected boolean updateOkButton()
  {
    try
    {
      statusLabel.setText(" ");

      okButton.setEnabled(false);

      boolean enabled = true;

      if(nameWidget.validateName() == false)
      {
        enabled = false;
      }

      if(validateInput() == false)
      {
        enabled = false;
      }

      Segy segy = new Segy();

      String segyFileName = fileWidget.getFileName();

      segy.setFileName(segyFileName);

      if(segy.isFileOK() == false)
      {
        enabled = false;
      }

      okButton.setEnabled(enabled);

      return enabled;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }

    return false;
  }

  @Override
  public void handleGenericObjectListener(Object broadcaster, Object message)
  {
    try
    {
      updateOkButton();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      if(event.getSource() == browseButton)
      {
        FileNameExtensionFilter filter =
          new FileNameExtensionFilter(
            messages[2], Segy_Dictionary.EXTENSIONS);

        String fileName = Tools_Chooser.getFileName(messages[13], filter);

        if(fileName == null) return;

        filePathField.setText(fileName);

        updateOkButton();
      }

      if(event.getSource() == okButton)
      {
         if(updateOkButton() == false) return;

         VolumeSegyImport action = new VolumeSegyImport();

         String tracePath = VolumeProject.getInstance().getTracePath();

         action.parameters.string_put(messages[14],stackWidget.getValue());
         action.parameters.string_put(messages[7], tracePath);
         action.parameters.string_put(messages[15],nameWidget.getNameField());
         action.parameters.string_put(messages[16],filePathField.getText());
         action.parameters.string_put(messages[19],fileWidget.getFileName());

         VolumeProject.getInstance().setAction(action);

         dispose();
      }

      if(event.getSource() == cancelButton)
      {
        dispose();
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
}
