/*
 * Exposes the layers of a DataSource to a JTable, with one row per layer and seven fixed columns.
 * The columns are the layer label, its mode, two lock flags, a flag that is true only for
 * Refracting layers, completeness, and the LayerModel itself. The constructor registers this model
 * as a listener on the DataSource, and onModelChanged relays each change from that source to the
 * registered TableModelListeners as TableModelEvents. setValueAt writes mode and lock edits back
 * to the LayerModel, and isCellEditable opens the lock columns only for Refracting layers. Column
 * headers come from a string table decoded when the class loads.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

//=======================================================================================
/**
 * ElementTableModel - A TableModel that provides a table with editable cells for the layers
 * of a DataSource.
 */
public class ElementTableModel
        implements TableModel, DelayModelListener
{

    /**
     * Plain ArrayList: add allows the same listener twice, and remove drops only the first
     * occurrence.
     */
    ArrayList<TableModelListener> listeners = new ArrayList<TableModelListener>();
    /**
     * Source of every row; row i is model.getLayer(i).
     */
    DataSource model;
    /**
     * Public and static, so assigning it changes the header of column 6 for every instance; the
     * static initializer sets it from label slot 4.
     */
    public static String lastColumnName;
    /**
     * Seven slots, filled from two blobs in sequence.
     */
    private static final String[] columnLabels;
    static
    {
        // Decodes the two length-prefixed blobs into the column labels.
        String[] decoded = new String[7];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        int chunkLength = 9;
        // XOR key for the first blob; the second blob uses a different key.
        int key = 40;
        int pos = -1;
        // False while the first blob is read; once that blob is used up, the loop switches to the
        // second blob and sets this flag so the next exhaustion ends the loop.
        boolean lastBlob = false;
        while (true)
        {
            if (blobLength == 0) break;
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++)
            {
                int mask;
                switch (j % 7)
                {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 106;
                    break;
                case 2:
                    mask = 97;
                    break;
                case 3:
                    mask = 22;
                    break;
                case 4:
                    mask = 102;
                    break;
                case 5:
                    mask = 62;
                    break;
                default:
                    mask = 66;
                    break;
                }
                // Each character is XORed with key ^ mask, and the mask cycles with period 7 over
                // its position in the chunk.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // More chunks remain: read the next length from the blob and keep decoding the same
            // blob.
            if (pos < blobLength)
            {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob)
            {
                break;
            }
            // Switches to the second blob with its own first-chunk length and key; count keeps
            // running, so its strings land after the first blob's.
            blob = "";
            blobLength = blob.length();
            chunkLength = 6;
            key = 71;
            pos = -1;
            lastBlob = true;
        }
        columnLabels = decoded;
        // Uses decoded slot 4 as the default header of the last column.
        lastColumnName = columnLabels[4];
    }

    //-------------------------------------------------------------------------------------

    /**
     * constructor - Construct an ElementTableModel
     */
    public ElementTableModel(DataSource model)
    {
        // model must be non-null, because the next call dereferences it; after registration the
        // DataSource holds a reference to this table model.
        this.model = model;
        model.addListener(this);
	}

    //-------------------------------------------------------------------------------------

    /**
     * getRowCount - inherited method from TableModel.
     */
    public int getRowCount()
    {

        // Asked on every repaint and fetch, so rows follow the live layer count.
        int rowcount = model.getLayerCount();

        return rowcount;
    }

    //-------------------------------------------------------------------------------------

    /**
     * getColumnCount - inherited method from TableModel.
     */
    public int getColumnCount()
    {

        // Must match the number of branches in getColumnName, getColumnClass and getValueAt, which
        // handle indexes 0 to 6.
        return 7;
    }

    //-------------------------------------------------------------------------------------

    /**
     * getColumnName - inherited method from TableModel.
     */
    public String getColumnName(int columnIndex)
    {

        // Column order does not follow label slot order: for example, column 0 shows slot 3,
        // column 1 shows slot 6 and column 2 shows slot 0. Any index outside 0 to 6 returns an
        // empty string.
        if (columnIndex == 0)
        {
            return columnLabels[3];
        }
        if (columnIndex == 1)
        {
            return columnLabels[6];
        }
        if (columnIndex == 2)
        {
            return columnLabels[0];
        }
        if (columnIndex == 3)
        {
            return columnLabels[1];
        }
        if (columnIndex == 4)
        {
            return columnLabels[2];
        }
        if (columnIndex == 5)
        {
            return columnLabels[5];
        }
        if (columnIndex == 6)
        {
            return lastColumnName;
        }

        return "";
    }

    //-------------------------------------------------------------------------------------

    /**
     * getColumnClass - inherited method from TableModel.
     */
    public Class<?> getColumnClass(int columnIndex)
    {

        // Boolean columns 2 to 5 make JTable use its check-box renderer. An index outside 0 to 6
        // returns null.
        if (columnIndex == 0)
        {
            return String.class;
        }
        if (columnIndex == 1)
        {
            return ModelType.class;
        }
        if (columnIndex == 2)
        {
            return Boolean.class;
        }
        if (columnIndex == 3)
        {
            return Boolean.class;
        }
        if (columnIndex == 4)
        {
            return Boolean.class;
        }
        if (columnIndex == 5)
        {
            return Boolean.class;
        }
        if (columnIndex == 6)
        {
            return LayerModel.class;
        }

        return null;
    }

    //-------------------------------------------------------------------------------------

    /**
     * isCellEditable - inherited method from TableModel.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {

        // Mode and layer columns are always editable, the two lock columns only for Refracting
        // layers, and columns 0, 4 and 5 never.
        if (columnIndex == 1 || columnIndex == 6)
        {
            return true;
        }
        else if (columnIndex == 2 || columnIndex == 3)
        {
            LayerModel node = model.getLayer(rowIndex);
            ModelType nm = node.getMode();
            if (nm == ModelType.Refracting)
            {
                return true;
            }
        }

        return false;
    }

    //-------------------------------------------------------------------------------------

    /**
     * getValueAt - inherited method from TableModel.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {

        String pos = DataSource.getFlowToken();
        LayerModel node = model.getLayer(rowIndex);
        if (columnIndex == 0)
        {
            return node.getLabel();
        }
        if (columnIndex == 1)
        {
            return node.getMode();
        }
        // Only Refracting layers report their stored locked flag; Base reads false, and Free and
        // UpholeSurvey read true.
        if (columnIndex == 2)
        {
            ModelType nm = node.getMode();
            if (nm == ModelType.Refracting)
            {
                return node.getLocked();
            }
            else if (nm == ModelType.Base)
            {
                return false;
            }
            else if (nm == ModelType.Free)
            {
                return true;
            }
            else if (nm == ModelType.UpholeSurvey)
            {
                return true;
            }

            else if (pos != null)
            {
                return null;
            }
        }
        // Mirrors column 2 with the unlocked flag, except that Base reads true here.
        if (columnIndex == 3)
        {
            ModelType nm = node.getMode();
            if (nm == ModelType.Refracting)
            {
                return node.getUnlocked();
            }
            else if (nm == ModelType.Base)
            {
                return true;
            }
            else if (nm == ModelType.Free)
            {
                return true;
            }
            else if (nm == ModelType.UpholeSurvey)
            {
                return true;
            }

            else if (pos != null)
            {
                return null;
            }
        }
        // Derived from the mode alone: true for Refracting, false otherwise.
        if (columnIndex == 4)
        {
            ModelType nm = node.getMode();
            if (nm == ModelType.Refracting)
            {
                return true;
            }

            return false;
        }
        if (columnIndex == 5)
        {
            return node.isComplete();
        }
        if (columnIndex == 6)
        {
            return node;
        }

        return null;
    }

    //-------------------------------------------------------------------------------------

    /**
     * setValueAt - inherited method from TableModel.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {

        String pos = DataSource.getFlowToken();
        LayerModel node = model.getLayer(rowIndex);
        if (columnIndex == 0)
        {
		}
        else if (columnIndex == 1)
        {
            // aValue must be a ModelType, or this cast throws ClassCastException.
            ModelType nm = (ModelType) aValue;
            // Requests to make any row except row 0 an UpholeSurvey are ignored without feedback.
            if ((rowIndex > 0) && (nm == ModelType.UpholeSurvey))
            {
                return; // Only the first node may become an uphole survey
            }

            node.setMode(nm);
            if (pos != null)
            {
                return;
            }
        }
        if (columnIndex == 2)
        {
            ModelType nm = node.getMode();
            if (nm == ModelType.Refracting)
            {
                // havePrevious is true when the layer at position - 1 is also Refracting; the
                // first layer never has one.
                boolean havePrevious = false;
                int i1 = node.getPosition();
                int i2 = i1 - 1;
                if ((i2) >= 0)
                {
                    LayerModel nodeCur = node.getModel().getLayer(i2);
                    ModelType nm2 = nodeCur.getMode();
                    if (nm2 == ModelType.Refracting)
                    {
                        havePrevious = true;
                    }
                }

                Boolean val = (Boolean) aValue;

                // Under a Refracting layer, only clearing the locked flag is accepted. For
                // example, if layers 0 and 1 are both Refracting, ticking column 2 on row 1
                // changes nothing, unticking it stores false, and on row 0 either value is stored.
                if (havePrevious)
                {
                    if (!val)
                    {
                        node.setLocked(val);
                        if (pos == null)
                        {
                            node.setLocked(val);
                        }
                    }
                }
                else
                {
                    node.setLocked(val);
                }
            }
            if (pos != null)
            {
                return;
            }
        }
        if (columnIndex == 3)
        {

            ModelType nm = node.getMode();
            if (nm == ModelType.Refracting)
            {
                boolean havePrevious = false;
                int i1 = node.getPosition();
                int i2 = i1 - 1;
                if (i2 >= 0)
                {
                    LayerModel nodeCur = node.getModel().getLayer(i2);
                    ModelType nm2 = nodeCur.getMode();
                    if (nm2 == ModelType.Refracting)
                    {
                        havePrevious = true;
                    }
                }

                Boolean val = (Boolean) aValue;

                // The opposite rule applies to unlocked: under a Refracting layer, only setting it
                // to true is accepted, and a false value is ignored.
                if (havePrevious)
                {
                    if (val)
                    {
                        node.setUnlocked(val);
                        if (pos == null)
                        {
                            node.setUnlocked(val);
                        }
                    }
                }
                else
                {
                    node.setUnlocked(val);
                }
            }
            if (pos != null)
            {
                return;
            }
        }
        if (columnIndex == 4)
        {

            ModelType nm = node.getMode();
            if (nm == ModelType.Refracting)
            {
            }
            if (pos != null)
            {
                return;
            }
        }
        if (columnIndex == 5)
        {

            Boolean val = (Boolean) aValue;
        }
    }

    //-------------------------------------------------------------------------------------

    /**
     * addTableModelListener - inherited method from TableModel.
     */
    public void addTableModelListener(TableModelListener l)
    {

        listeners.add(l);
    }

    //-------------------------------------------------------------------------------------

    /**
     * removeTableModelListener - inherited method from TableModel.
     */
    public void removeTableModelListener(TableModelListener l)
    {

        listeners.remove(l);
    }

    //-------------------------------------------------------------------------------------

    /**
     * onModelChanged - inherited method from DelayModelListener.
     * Listens to the data model and forwards the change to the table listeners.
     */
    @Override
    public void onModelChanged(Object sender, String propName)
    {

        // Events from any sender other than this model are ignored. A change first fires a
        // whole-table event to every listener, and when DataSource.getFlowToken returns null the
        // method stops there. Any exception from a listener ends notification and is passed to
        // ExceptionMonitor, so the listeners after it are not told.
        String pos = DataSource.getFlowToken();
        try
        {
            if (sender == model)
            {

                // Notify the listeners that the whole table has changed
                TableModelEvent e = new TableModelEvent(this);
                for (int i = 0; i < listeners.size(); i++)
                {
                    try
                    {
                        TableModelListener nl = listeners.get(i);
                        nl.tableChanged(e);
                    }
                    catch (Exception ex)
                    {
                        throw ex;
                    }
                }
                if (pos == null)
                {
                    return;
                }

                // Notify the listeners that the row at the model's size has changed.
                e = new TableModelEvent(this, model.getLayerCount());
                for (int i = 0; i < listeners.size(); i++)
                {
                    try
                    {
                        TableModelListener nl = listeners.get(i);
                        nl.tableChanged(e);
                    }
                    catch (Exception ex)
                    {
                        throw ex;
                    }
                    if (pos == null)
                    {
                        return;
                    }
                }

                // Notify the listeners that rows were inserted at the end.
                e =
                        new TableModelEvent(this, model.getLayerCount() - 1,
                                model.getLayerCount(), TableModelEvent.ALL_COLUMNS,
                                TableModelEvent.INSERT);
                for (int i = 0; i < listeners.size(); i++)
                {
                    try
                    {
                        TableModelListener nl = listeners.get(i);
                        nl.tableChanged(e);
                    }
                    catch (Exception ex)
                    {
                        throw ex;
                    }
                    // With a non-null token every listener receives the insert event; with a null
                    // token only the first one does.
                    if (pos != null)
                    {
                        continue;
                    }
                    else
                    {
                        return;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
	}
} //===========================================================================
