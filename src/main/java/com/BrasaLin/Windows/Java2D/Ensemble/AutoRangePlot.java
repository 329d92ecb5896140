package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.Display.AxisDirection;
import com.BrasaLin.Windows.Java2D.Plot;
import com.BrasaLin.Windows.Java2D.SampleBuffer;

/**
 * this class implements the common concept of an auto ranging plot.
 */
public class AutoRangePlot
   {
   /**
    * the canvas used by the plot.
    */
   public Display canvas = new Display();
   /**
    * the plot used by the auto ranging plot.
    */
   public Plot plot;
   /**
    * the transform used by the auto ranging plot.
    */
   public Display transform = new Display();
   /**
    * the sample buffer used by the plot.
    */
   public SampleBuffer sampleBuffer = new SampleBuffer(30);

   /**
    * constructs a plot with a new sample buffer.
    * both sizes are clamped to the range 300 to 2000.
    * @param width the width of the visible area
    * @param height the height of the visible area
    */
   public AutoRangePlot(int width, int height)
      {
      try
         {
         {
         width = Math.max(300, Math.min(width, 2000));
         height = Math.max(300, Math.min(height, 2000));
         canvas.setCanvasSize(width, height);
         plot = new Plot(canvas, sampleBuffer);
         }
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }

   /**
    * auto scales the plot to its data ranges.
    */
   public void refresh()
      {
      try
         {
         plot.autoRange = true;
         plot.computeRanges();
         Range_Double xr = plot.getXRange();
         Range_Double yr = plot.getYRange();
         xr.addPercentBuffer(1);
         yr.addPercentBuffer(2);
         canvas.setAxisDirection(AxisDirection.Inverted);
         canvas.setXRange(xr.rangeMin(), xr.rangeMax());
         canvas.setYRange(yr.rangeMin(), yr.rangeMax());
         canvas.updateScale();
         plot.redraw();
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }
   }
