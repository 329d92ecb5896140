package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class SubdirectoryChooserDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

    public SubdirectoryChooserDialog()
    {
        this.closeButton = new JButton(strings[0]);
        directoryList = new JList<>();
        currentLabel = new JLabel();

        try {
            String name;

            session = RefractionContext.getInstance();
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget topLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3,null);
            name = strings[8];
            JLabel topLabel = new JLabel(name);
            topLayout.addComponent(topLabel,0);

            session = RefractionContext.getInstance();
            this.currentLabel.setText(strings[10] + session.getDatabaseName());
            this.currentLabel.setForeground(Color.BLUE);
            Tools_FontChanger.changeSizeOfFont(this.currentLabel,1);
            this.currentLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            topLayout.addComponent(this.currentLabel,0);
            topLayout.addComponent(new JScrollPane(directoryList),10);
            this.copyButton = topLayout.createButton(strings[7],this,0);
            this.selectButton = topLayout.createButton(strings[13],this,0);
            loadSubdirectories();

            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3,null);
            buttonLayout.addStretch(10);
            buttonLayout.addComponent(this.closeButton,0);
            buttonLayout.addStretch(10);
            this.closeButton.addActionListener(this);

            getContentPane().add(topLayout, strings[3]);
            getContentPane().add(buttonLayout, strings[17]);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            setTitle(strings[15]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        }

            catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void loadSubdirectories()
    {
        try {
            String directory = session.getDatabaseRootFolder();
            subdirectoryNames = Tools_FileSystem.subdirectories(directory,false);
            directoryList.setListData(subdirectoryNames.toArray());
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object args) {

    }

    protected void copyToNewSubdirectory()
    {
        try {
            JOptionPane.showMessageDialog(null, strings[2], "", JOptionPane.INFORMATION_MESSAGE);
            String newName = JOptionPane.showInputDialog(null,strings[16],strings[4],JOptionPane.PLAIN_MESSAGE);
            if (newName==null) return;
            if (newName.length() < 1) return;

            String parentFolder = session.getDatabaseRootFolder();
            String newFolder = Tools_FileSystem.confirmSubDirectoryExists(parentFolder,newName);
            if (newFolder==null)
            {
                JOptionPane.showMessageDialog(null, strings[12], strings[9], JOptionPane.ERROR_MESSAGE);
                return;
            }

            String oldFolder = session.getDatabaseFolder();
            String oldName = session.getDatabaseName();

            session.closeDatabase();

            String newFile = newFolder  + strings[11];
            com.BrasaLin.JDBC.DatabaseConnection temp =
                com.BrasaLin.JDBC.JdbcHelper.createDefaultSource(false, newFile);
            temp.createTable(session.shotTable());
            temp.insertRows(session.shotTable(),0);
            temp.createTable(session.receiverTable());
            temp.insertRows(session.receiverTable(),0);
            temp=null;
            System.gc();

            Tools_FileSystem.copySubdirectory(oldFolder, newFolder, strings[5]);
            session.switchDatabase(newName);
            History history = RefractionContext.getInstance().getHistory();
            history.addWithTime(strings[1]);
            history.add(strings[6] + oldName);
            history.add(strings[14] + newName);
            history.save();

            dispose();
        }

        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {

        try{

            if (actionEvent.getSource()==selectButton) {
                int index = directoryList.getSelectedIndex();
                String newDir = subdirectoryNames.get(index);
                if (newDir.equalsIgnoreCase(session.getDatabaseName())) return;
                session.switchDatabase(newDir);
                dispose();
                return;
            }

            if (actionEvent.getSource()==copyButton) {
                copyToNewSubdirectory();
                return;
            }

            if (actionEvent.getSource() != closeButton) return;
            dispose();
        }

        catch (Exception e){
            ExceptionMonitor.add(e);
        }
    }

    protected RefractionContext session;
    protected JButton closeButton;
    protected JList directoryList;
    protected JLabel currentLabel;
    protected JButton copyButton;
    protected JButton selectButton;
    protected ArrayList<String>subdirectoryNames;

    private static final String[] strings;

    // Decodes the string table when the class is loaded.
    static {
        String[] decoded = new String[18];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0006';
        int position = -1;
        outer:
        while (true) {
            if (packedLength == 0) break;
            int key = 30;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 88;
                            break;
                        case 1:
                            mask = 96;
                            break;
                        case 2:
                            mask = 65;
                            break;
                        case 3:
                            mask = 64;
                            break;
                        case 4:
                            mask = 44;
                            break;
                        case 5:
                            mask = 102;
                            break;
                        default:
                            mask = 79;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            continue outer;
                        }
                        packed = "";
                        packedLength = ""
                                .length();
                        chunkLength = '9';
                        position = -1;
                        break;
                }
                key = 91;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                mode = 0;
            }
        }
        strings = decoded;
    }
}
