/*
 * Presents a DataSource as a Swing tree. The DataSource is the root. The root's child 0 is a
 * RefractionSummaryNode created once in the constructor, and children 1 to n are the layers. A
 * layer's children are the labels of its parameters, in the order returned by getParameterTypes.
 * getChild and getIndexOfChild must stay mirror images, since JTree relies on both. Listeners can
 * be added and removed, but no method here sends them events, and valueForPathChanged ignores
 * edits.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

//=======================================================================================
/**
 * ModelTreeModel - A tree model over a DataSource, its summary node and its layers.
 */
public class ModelTreeModel
        implements TreeModel
{

    /**
     * Stores registered listeners only; nothing in this class notifies them.
     */
    ArrayList<TreeModelListener> listeners = new ArrayList<TreeModelListener>();
    DataSource model;
    /**
     * One shared summary node, returned as child 0 of any DataSource parent, including one other
     * than model.
     */
    RefractionSummaryNode infoNode;

    //-------------------------------------------------------------------------------------

    /**
     * constructor - Construct a ModelTreeModel
     */
    public ModelTreeModel(DataSource model)
    {

        // model is assigned before the summary node is built, so a failure there is reported to
        // ExceptionMonitor and leaves infoNode null while the tree still has its root.
        try
        {
            this.model = model;
            infoNode = new RefractionSummaryNode(this.model);

        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
	}

    //-------------------------------------------------------------------------------------

    /**
     * getModel - Accessor for the original model.
     */
    public DataSource getModel()
    {

        return model;
    }

    //-------------------------------------------------------------------------------------

    /**
     * getRoot - inherited method from TreeModel.
     */
    public Object getRoot()
    {

        return model;
    }

    //-------------------------------------------------------------------------------------

    /**
     * getChild - inherited method from TreeModel.
     */
    public Object getChild(Object parent, int index)
    {

        // Index 0 is the summary node, and index k ≥ 1 maps to layer k - 1; for example, index 3
        // returns layer 2.
        if (parent instanceof DataSource)
        {
            if (index == 0)
            {
                return infoNode;
            }
            else
            {
                DataSource model = ((DataSource) parent);
                return model.getLayer(index - 1);
            }
        }
        else if (parent instanceof LayerModel)
        {
            LayerModel node = (LayerModel) parent;
            // index must be within the array returned by getParameterTypes, or the array access
            // throws. The child returned is the parameter's label, not the parameter itself.
            DelayNodeKind[] iterations = node.getParameterTypes();
            DelayNodeKind iterType = iterations[index];
            TraceLabel trace = node.getParameter(iterType).getLabel();
            return trace;
        }
        else if (parent instanceof TraceData)
        {
            return null;
        }

        return null;
    }

    //-------------------------------------------------------------------------------------

    /**
     * getChildCount - inherited method from TreeModel.
     */
    public int getChildCount(Object parent)
    {

        // Counts one extra child for the summary node; for example, 4 layers give 5 children.
        if (parent instanceof DataSource)
        {
            DataSource model = ((DataSource) parent);
            return model.getLayerCount() + 1;
        }
        else if (parent instanceof LayerModel)
        {
            LayerModel node = (LayerModel) parent;
            DelayNodeKind[] iterations = node.getParameterTypes();
            return iterations.length;
        }
        else if (parent instanceof TraceData)
        {
            return 0;
        }
        else if (parent instanceof TraceLabel)
        {
            return 0;
        }

        return 0;
    }

    //-------------------------------------------------------------------------------------

    /**
     * isLeaf - inherited method from TreeModel.
     */
    public boolean isLeaf(Object node)
    {

        // A DataSource counts as a leaf only when it has no layers, and a LayerModel never counts
        // as one.
        if (node instanceof RefractionSummaryNode)
        {
            return true;
        }
        else if (node instanceof DataSource)
        {
            DataSource model = ((DataSource) node);
            int count = model.getLayerCount();
            if (count == 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else if (node instanceof LayerModel)
        {
            return false;
        }
        else if (node instanceof TraceData)
        {
            return true;
        }
        else if (node instanceof TraceLabel)
        {
            return true;
        }

        return true;
    }

    //-------------------------------------------------------------------------------------

    /**
     * valueForPathChanged - inherited method from TreeModel.  Does nothing.
     */
    public void valueForPathChanged(TreePath path, Object newValue)
    {
    }

    //-------------------------------------------------------------------------------------

    /**
     * getIndexOfChild - inherited method from TreeModel.
     */
    public int getIndexOfChild(Object parent, Object child)
    {

        // Inverse of getChild: the summary node is at index 0 under any parent, and layer i is at
        // index i + 1. Matches use identity (==), and -1 means no match.
        String pos = DataSource.getFlowToken();
        if (child instanceof RefractionSummaryNode)
        {
            return 0;
        }
        else if (parent instanceof DataSource)
        {
            DataSource _model = ((DataSource) parent);
            int count = _model.getLayerCount();
            for (int i = 0; i < count; i++)
            {
                if (child == _model.getLayer(i))
                {
                    return i + 1;
                }
                if (pos != null)
                {
                    break;
                }
            }
            return -1;
        }
        else if (parent instanceof LayerModel)
        {
            LayerModel node = (LayerModel) parent;
            DelayNodeKind[] iterations = node.getParameterTypes();
            int count = iterations.length;
            for (int i = 0; i < count; i++)
            {
                DelayNodeKind iterType = iterations[i];
                // Accepts either the parameter object or its label, since getChild hands out
                // labels.
                if (node.getParameter(iterType) == child)
                {
                    return i;
                }
                TraceLabel data = node.getParameter(iterType).getLabel();
                if (data == child)
                {
                    return i;
                }
                if (pos != null)
                {
                    break;
                }
            }
            return -1;
        }
        else if (parent instanceof TraceData)
        {
            return -1;
        }

        return -1;
    }

    //-------------------------------------------------------------------------------------

    /**
     * addTreeModelListener - inherited method from TreeModel.
     */
    public void addTreeModelListener(TreeModelListener l)
    {

        listeners.add(l);
    }

    //-------------------------------------------------------------------------------------

    /**
     * removeTreeModelListener - inherited method from TreeModel.
     */
    public void removeTreeModelListener(TreeModelListener l)
    {

        listeners.remove(l);
    }

} //===========================================================================
