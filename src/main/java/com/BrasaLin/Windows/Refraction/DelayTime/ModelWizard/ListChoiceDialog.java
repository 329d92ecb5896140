/*
 * Shows a modal list of the model names from DataSource.getModelNames() and records the user's
 * choice in the shared session data rather than returning it. The constructor builds the dialog
 * and shows it last; because the dialog is modal, that call blocks until the dialog is disposed.
 * Clicking a row stores that name in SharedApplicationData.singleton().sessionName and closes the
 * dialog. Pressing the button stores null instead. The caller reads sessionName after the
 * constructor returns.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListChoiceDialog extends JDialog implements ActionListener, ListSelectionListener {

    protected	LinearLayoutWidget buttonRow;

    protected JButton okButton;
    
    protected JList list;
    
    /**
     * Holds the names in the same order as the list rows, so a selected row index can be mapped
     * straight back to its name.
     */
    protected ArrayList<String> items;

    /**
     * Per-position values that decode combines with each key; the position cycles every seven
     * characters.
     */
    private static final int[] MASK = {82, 38, 114, 64, 109, 68, 113};
    private static final String[] TEXT;

    static {
        // Fills the slots that the constructor uses for the button label and the two BorderLayout
        // constraints.
        String[] texts = new String[3];
        decode("", 6, 117, texts, 0);
        TEXT = texts;
    }

    // Unpacks length-prefixed chunks, each one XOR-masked with the given key.
    private static int decode(String packed, int length, int key, String[] out, int index) {
        int pos = 0;
        while (true) {
            // An empty packed string leaves out untouched and returns the starting index.
            if (packed.length() == 0) break;
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // Each character is XORed with key ^ MASK[i % 7], and i restarts at 0 for every
                // chunk.
                chars[i] = (char) (chars[i] ^ (key ^ MASK[i % 7]));
            }
            out[index++] = new String(chars).intern();
            pos += length;
            // Returns the index just past the last slot filled, so a following call can continue
            // from there.
            if (pos >= packed.length()) {
                return index;
            }
            // The character after a chunk is read as a number, giving the length of the next
            // chunk; pos++ then skips over it.
            length = packed.charAt(pos);
            pos++;
        }
        return index;
    }
    
    public ListChoiceDialog(Frame owner, String title) {
	    // The third argument makes the dialog modal, so the setVisible(true) at the end of the
	    // constructor blocks until dispose() is called.
	    super(owner, title, true);
            
            buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            
            okButton = new JButton(TEXT[1]);
            list = new JList();
            items = new ArrayList();
        
            try {
                getContentPane().setLayout(new BorderLayout());

                getContentPane().add(new JScrollPane(list), TEXT[0]);

                list.addListSelectionListener(this);

                list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

                // Replaces the empty list created above; it must be the same list passed to
                // setListData so that row indexes match in valueChanged.
                items = DataSource.getModelNames();

                list.setListData(items.toArray());

                buttonRow.addStretch(12);
                buttonRow.addComponent(okButton, 0);
                buttonRow.addStretch(12);
                okButton.addActionListener(this);

                getContentPane().add(buttonRow, TEXT[2]);

                setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                setSize(300, 380);
                setLocationRelativeTo(null);
                // Must stay the last step, because the modal show blocks here until the user
                // decides.
                setVisible(true);
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            } 
    }
    
    public void valueChanged(ListSelectionEvent event) {
        try {
            int index;

            index = list.getSelectedIndex();

            // getSelectedIndex gives -1 when nothing is selected, so events that clear the
            // selection change nothing.
            if (index >= 0) {
                SharedApplicationData.singleton().sessionName = items.get(index);
                
                dispose();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        
    }
    
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() != okButton) {
                return;
            }

            // Pressing the button records no choice. Only a click on a list row sets a name.
            SharedApplicationData.singleton().sessionName = null;

            dispose();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
