/*
 * Shows a table cell's value as the label of a button and acts on that value when editing ends.
 * Clicking the button stops editing, and the table then reads the result through
 * getCellEditorValue. getTableCellEditorComponent must run first, because it stores the value and
 * text and raises the editing flag that getCellEditorValue checks and clears. A LayerModel value
 * runs a LayerCommand and notifies the layer's listeners. An ElementWrapper value updates the
 * DataSource that owns its layer. If neither branch returns early, a message dialog shows the
 * text.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

//=======================================================================================
/**
 * CheckBoxCellEditor - A cell editor that shows a button and acts on the edited value
 * when editing ends.
 */
public class CheckBoxCellEditor
        extends DefaultCellEditor
{

    /**
     * The table displays this button as the editor, not the JCheckBox passed to the super
     * constructor.
     */
    protected JButton button;
    /**
     * Holds the button label and the value that getCellEditorValue returns; it is set to an empty
     * string when the cell value is null.
     */
    private String text;
    /**
     * Set when an editor component is handed out and cleared on every exit of getCellEditorValue
     * and in stopCellEditing, so the type-specific action runs at most once per edit session.
     */
    private boolean editing;
    /**
     * The raw cell object; its runtime type decides which action getCellEditorValue performs.
     */
    private Object value;

    /**
     * Filled by the static initializer below; slot 0 is the property name passed to
     * notifyListeners and slot 1 is appended to the dialog text.
     */
    private static final String[] messages;
    static
    {
        // Decodes the length-prefixed blob into the message table.
        String[] decoded = new String[2];
        // Index of the next free slot; decoded has two slots, so it can hold at most two chunks.
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        // The first chunk has a fixed length, and each later chunk length is read from the blob
        // itself.
        int chunkLength = 9;
        // Starts at -1 because every pass first increments pos to step over a length character;
        // for the first chunk, which has no length character, this gives 0.
        int pos = -1;
        while (true)
        {
            // Stops before substring is called on a blob with no characters.
            if (blobLength == 0) break;
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++)
            {
                int mask;
                // The mask repeats every 7 characters within a chunk, and each character is XORed
                // with 83 ^ mask.
                switch (j % 7)
                {
                case 0:
                    mask = 65;
                    break;
                case 1:
                    mask = 113;
                    break;
                case 2:
                    mask = 14;
                    break;
                case 3:
                    mask = 125;
                    break;
                case 4:
                    mask = 94;
                    break;
                case 5:
                    mask = 22;
                    break;
                default:
                    mask = 1;
                    break;
                }
                chars[j] = (char) (chars[j] ^ (83 ^ mask));
            }
            // Interning lets equal strings share one instance.
            decoded[count++] = new String(chars).intern();
            // Moves pos onto the character that holds the next chunk's length, or past the end.
            pos += chunkLength;
            if (pos >= blobLength)
            {
                break;
            }
            // The character's numeric value becomes the next chunk length; the pos++ at the top of
            // the loop then steps past it.
            chunkLength = blob.charAt(pos);
        }
        messages = decoded;
    }

    /**
     * Wires the button so that a click calls fireEditingStopped; the table responds by reading
     * getCellEditorValue while the editing flag is still set.
     */
    public CheckBoxCellEditor(JCheckBox checkBox)
    {
        super(checkBox);
        button = new JButton();
        button.setOpaque(true);
        button.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                fireEditingStopped();
            }
        });
    }

    /**
     * A selected cell gets the table's selection colors unless DataSource.getFlowToken returns
     * null, in which case it gets the normal colors. The method records the value and its text and
     * marks an edit as in progress.
     */
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column)
    {

        String pos = DataSource.getFlowToken();
        if (isSelected)
        {
            button.setForeground(table.getSelectionForeground());
            button.setBackground(table.getSelectionBackground());
            if (pos == null)
            {
                button.setForeground(table.getForeground());
                button.setBackground(table.getBackground());
            }
        }
        else
        {
            button.setForeground(table.getForeground());
            button.setBackground(table.getBackground());
        }

        text = (value == null) ? "" : value.toString();

        button.setText(text);

        editing = true;
        this.value = value;

        return button;
    }

    /**
     * Runs the action for the stored value only while editing is set, then clears the flag and
     * returns a new String copy of the label.
     */
    public Object getCellEditorValue()
    {

        String pos = DataSource.getFlowToken();
        if (editing)
        {
            if (value instanceof LayerModel)
            {
                LayerModel aC = (LayerModel) value;

                LayerCommand drpc = new LayerCommand(aC);
                drpc.execute();
                aC.notifyListeners(messages[0]);
                if (pos != null)
                {
                    editing = false;
                    return new String(text);
                }
            }
            if (value instanceof ElementWrapper)
            {
                ElementWrapper info = (ElementWrapper) value;
                LayerModel node = info.getLayer();
                DataSource model = node.getModel();
                model.update();
                if (pos != null)
                {
                    editing = false;
                    return new String(text);
                }
            }

            // Reached only when neither typed branch returned early.
            JOptionPane.showMessageDialog(button, text + messages[1]);
        }
        editing = false;
        return new String(text);
    }

    /**
     * Clearing the flag before super.stopCellEditing matters: super fires editingStopped, the
     * table then reads getCellEditorValue, and that read now skips the layer actions and the
     * dialog.
     */
    public boolean stopCellEditing()
    {

        editing = false;
        return super.stopCellEditing();
    }

    protected void fireEditingStopped()
    {

        super.fireEditingStopped();
	}
} //===========================================================================
