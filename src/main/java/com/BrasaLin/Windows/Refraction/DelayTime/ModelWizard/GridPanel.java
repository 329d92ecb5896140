/*
 * Stacks plot panels vertically, one per row model, and shows only the first columnCount of them,
 * each at full width and an equal share of the height. The constructor builds, for each row, a
 * DelayCalculation layer, a marker layer and a colour, then registers the panel as its own resize
 * listener so layoutPanels runs again whenever the size changes. rowModels, panels and markers are
 * filled together, so index i in each refers to the same row, and setHighlighted depends on that
 * pairing. Errors go to ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Tools.ColorTools;
import com.BrasaLin.Windows.Java2D.Paintables.BoundsPaintable;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.PlotLayers;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;

import javax.swing.JPanel;

public class GridPanel
  extends JPanel
  implements ComponentListener
{
  /**
   * Number of panels shown; layoutPanels clamps it to between 1 and panels.size() and writes the
   * clamped value back here.
   */
  public int columnCount = 1;
  
  /**
   * Parallel by index to panels and markers.
   */
  public ArrayList<DelayCalculation> rowModels = new ArrayList();
  
  public ArrayList<PlotPanel> panels = new ArrayList();
  /**
   * One marker layer per panel, drawn on the panel with the same index.
   */
  public ArrayList<BoundsPaintable> markers;
  
  /**
   * Sets the flag on every marker and refreshes the matching canvas, including canvases of hidden
   * panels.
   */
  public void setHighlighted(boolean highlighted)
  {
    try
    {
      for (int i = 0; i < markers.size(); i++)
      {
        markers.get(i).highlighted = highlighted;
        panels.get(i).getCanvas().refresh();
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  public GridPanel(int rowCount)
  {
    this.markers = new ArrayList();
    try
    {
      // With no layout manager, the bounds set in layoutPanels are kept as given.
      setLayout(null);
      for (int i = 0; i < rowCount; i++)
      {
        DelayCalculation rowModel = new DelayCalculation(null);
        rowModel.rowIndex = i;
        
        PlotPanel panel = new PlotPanel(false);
        
        this.markers.add(new BoundsPaintable());
        
        panel.getCanvas().addLayer(rowModel, PlotLayers.Model.LAYER);
        panel.getCanvas().addLayer(this.markers.get(i), -9999);
        
        // Rows 0 to 4 get red, blue, magenta, yellow and cyan; row 5 and later stay black, and the
        // panel fill is derived from that colour.
        Color color = Color.BLACK;
        if (i == 0) {
          color = Color.RED;
        }
        if (i == 1) {
          color = Color.BLUE;
        }
        if (i == 2) {
          color = Color.MAGENTA;
        }
        if (i == 3) {
          color = Color.YELLOW;
        }
        if (i == 4) {
          color = Color.CYAN;
        }
        rowModel.color = color;
        Color fillColor = ColorTools.toFillColor(color);
        
        panel.setFillColor(fillColor);
        
        this.panels.add(panel);
        this.rowModels.add(rowModel);
        
        add(panel);
      }
      // The listener is added only after every panel exists, so a resize never lays out a partly
      // built list.
      addComponentListener(this);
      
      // A newly built JPanel has size 0x0, so this first pass gives zero-height bounds until
      // componentResized runs it again.
      layoutPanels();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  @Override
  public void componentResized(ComponentEvent e)
  {
    try
    {
      layoutPanels();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  @Override
  public void componentHidden(ComponentEvent e) {}
  
  @Override
  public void componentShown(ComponentEvent e) {}
  
  @Override
  public void componentMoved(ComponentEvent e) {}
  
  public void layoutPanels()
  {
    try
    {
      int x = 0;int y = 0;
      int width = getSize().width;int height = getSize().height;
      
      // Clamping example: 0 becomes 1, and 5 with 3 panels becomes 3; with no panels at all the
      // count ends at 0 and the division below throws, which the catch reports.
      this.columnCount = Math.max(1, this.columnCount);
      this.columnCount = Math.min(this.columnCount, this.panels.size());
      
      // Integer division: a height of 500 split across 3 shown panels gives 166 each, leaving 2
      // pixels unused at the bottom.
      int panelHeight = height / this.columnCount;
      
      y = 0;
      for (int r = 0; r < this.panels.size(); r++)
      {
        PlotPanel panel = this.panels.get(r);
        
        // Panels beyond the count are hidden but keep their previous bounds.
        panel.setVisible(r < this.columnCount);
      }
      for (int r = 0; r < this.columnCount; r++)
      {
        PlotPanel panel = this.panels.get(r);
        panel.setBounds(x, y, width, panelHeight);
        y += panelHeight;
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  public void setColumnCount(int columns)
  {
    try
    {
      // The raw value is stored; layoutPanels does the clamping.
      this.columnCount = columns;
      layoutPanels();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
}
