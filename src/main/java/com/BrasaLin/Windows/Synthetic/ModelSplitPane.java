/*
 * Builds a horizontal split pane with tabbed parameter editors and buttons on the left for shaping
 * a layered SyntheticModel and running a forward model, and a PlotPanel on the right that draws
 * that model. Each button press reaches actionPerformed, which reads values from the matching
 * ParameterManager grid, calls one SyntheticModel method and then refreshPlot to redraw. Polygons
 * drawn on the canvas come back through handleGenericObjectListener, are kept in pickedPoints,
 * drawn as an overlay and used by the region-speed buttons. Every label, grid key and row name
 * comes from a static string table built in the class's static initializer, which runs before any
 * instance exists.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.ParameterManager;
import com.SoldeBex.Windows.Parameter.Parameter_Grid;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PolygonDrawHandler;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.MapCanvas;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Create layered model for refraction test
 *
 */
public class ModelSplitPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener
{
	// Parameters for the three layers
	protected ParameterManager firstLayerParams;
      /**
       * Grid key shared by create_Parameter_Grid and every getGridDouble call for this layer, so
       * both must use the same key or reads will not find the grid.
       */
      protected String firstLayerKey;
      		protected JButton firstLayerApplyButton;

      protected ParameterManager secondLayerParams;
      protected String secondLayerKey;
            protected JButton secondLayerApplyButton;

      protected ParameterManager thirdLayerParams;
      protected String thirdLayerKey;
      		protected JButton thirdLayerApplyButton;
      		/**
      		 * Applies the third-layer speed only inside the current picked polygon, unlike
      		 * thirdLayerApplyButton, which sets it for the whole layer.
      		 */
      		protected JButton pickedVelocityButton;
            protected JButton clearPicksButton;
            protected JButton editPickButton;

      // Button to open old model
      protected JButton openModelButton;
      // Button to save current model
      protected JButton saveModelButton;

      // Paramaters to control forward modeling of synthetic data
      protected ParameterManager forwardModelParams;
      /**
       * Key of the forward-model grid; actionPerformed reads the run parameters back through it.
       */
      protected String forwardModelKey;
      // Button to run forward modeling
      protected JButton forwardRunButton;

      // Plot panel
      protected PlotPanel plotPanel;

      // Model we are interested in
      protected SyntheticModel model;

      // Handle mouse click to chose region
      protected PolygonDrawHandler pickHandler;

      // Selected picks for assigning velocity
      protected PolygonPaintable pickedPoints;

    /**
     * Lays out both tabs and the plot, wires every button to this pane's actionPerformed and the
     * pick handler to handleGenericObjectListener, then draws the initial model.
     */
    public ModelSplitPane()
    {
        super(JSplitPane.HORIZONTAL_SPLIT);
        // Keys are set before the grids are built because create_Parameter_Grid and later reads
        // both depend on them.
        firstLayerKey = strings[23];
        secondLayerKey = strings[31];
        thirdLayerKey = strings[61];
        forwardModelKey = strings[17];

        // Created before the try block, so the model exists even if building the widgets fails
        // part way.
        model = new SyntheticModel();
        try
        {
            JTabbedPane tabs = new JTabbedPane();
            LinearLayoutWidget tab = LinearLayoutWidget.vert(0, null);

            // First layer
            LinearLayoutWidget vert = tab.createVertical(0, strings[52], 0);
            // Each layer gets its own ParameterManager, so its values are read back through that
            // manager with its own key.
            firstLayerParams = new ParameterManager(null);
            Parameter_Grid grid = firstLayerParams.create_Parameter_Grid(firstLayerKey, strings[38]);
            grid.addRow(strings[41],strings[15],strings[51]);
            grid.addRow(strings[63],strings[4],strings[21]);
            grid.addRow(strings[59],strings[48],strings[28]);
            grid.addRow(strings[1],strings[44],strings[62]);
            vert.addComponent(firstLayerParams.editor(), 0);
            // Passing this as listener routes the press to actionPerformed, where the source is
            // compared against this field.
            firstLayerApplyButton = vert.createButton(strings[20], this, 0);

            // Second layer
            vert = tab.createVertical(0,strings[27], 0);
            secondLayerParams = new ParameterManager(null);
            grid = secondLayerParams.create_Parameter_Grid(secondLayerKey, strings[37]);
            grid.addRow(strings[43],strings[50],strings[32]);
            grid.addRow(strings[35],strings[24],strings[13]);
            grid.addRow(strings[57],strings[25],"");
            grid.addRow(strings[39],strings[14],strings[42]);
            grid.addRow(strings[46],strings[10],strings[8]);

            vert.addComponent(secondLayerParams.editor(), 0);
            secondLayerApplyButton = vert.createButton(strings[12], this, 0);

            // Third layer
            vert = tab.createVertical(0, strings[53], 0);
            thirdLayerParams = new ParameterManager(null);
            grid = thirdLayerParams.create_Parameter_Grid(thirdLayerKey, strings[37]);
            grid.addRow(strings[49],strings[5],strings[6]);

            vert.addComponent(thirdLayerParams.editor(), 0);
            thirdLayerApplyButton = vert.createButton(strings[33], this, 0);
            pickedVelocityButton = vert.createButton(strings[19], this, 0);

            // Edit selected first arrival picks
            editPickButton = tab.createButton(strings[47],  this, 0);

            // Clear selected first arrival picks
            clearPicksButton = tab.createButton(strings[29],this, 0);

            // Open and save files
            tab.addStretch(10);
            openModelButton = tab.createButton(strings[2], this, 0);
            saveModelButton = tab.createButton(strings[36], this, 0);
            tab.addStretch(10);
            tabs.addTab(strings[60], tab);

            // Forward model and synthetic data generation
            tab = LinearLayoutWidget.vert(0, null);

            // Forward model run parameters
            vert = tab.createVertical(0,strings[56], 0);
            forwardModelParams = new ParameterManager(null);
            grid = forwardModelParams.create_Parameter_Grid(forwardModelKey, strings[37]);
            grid.addRow(strings[7],strings[65],strings[40]);
            grid.addRow(strings[45],strings[9],strings[67]);
            vert.addComponent(forwardModelParams.editor(), 0);
            forwardRunButton = vert.createButton(strings[66], this, 0);

            tab.addStretch(10);
            tabs.addTab(strings[54], tab);
            this.setLeftComponent(tabs);

            // Plot panel
            plotPanel = new PlotPanel(false);
            this.setRightComponent(plotPanel);
            // The handler reports finished or cancelled drawings to this pane as a
            // GenericObjectListener event.
            pickHandler = new PolygonDrawHandler();
            pickHandler.addListener(this);
            pickHandler.closed = true;

            // Draws the model before the handler is attached, so the canvas shows content from the
            // start.
            refreshPlot();

            attachPickHandler();

            // Smaller fonts for edit GUI
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
        }
        catch (Exception ex)
        {
            // Any failure is recorded and the pane is left with whatever was built up to that
            // point.
            ExceptionMonitor.add(ex);
        }
    }

	/**
	 * Reacts only to events from pickHandler; a cancelled or unfinished drawing, or one with fewer
	 * than three points, leaves the previous pickedPoints in place, so two clicks change nothing.
	 */
	public void handleGenericObjectListener(Object source, Object message)
	{
		RefractionContext[] layers = getLayers();
		try
		{
			// Handle a new set of picks
            if (source == pickHandler)
            {
				if (pickHandler.cancelled)
					return;
				if (!pickHandler.finished)
					return;

				// Get the picks
				int n = pickHandler.getPointCount();

				// Need at least three points for a polygon
				if (pickHandler.getPointCount() < 3)
					return;

				// Get out the points for selection
				pickedPoints = new PolygonPaintable();
				// Arrays are sized to the handler's point count and filled in click order.
				pickedPoints.xs = new double[n];
				pickedPoints.ys = new double[n];
				// Grey fill with alpha 100 of 255 keeps the model visible beneath the selection.
				pickedPoints.fillColor = new Color(100,100,100,100);
				for (int ipoint=0; ipoint<n; ipoint++)
				{
					pickedPoints.xs[ipoint] = pickHandler.getX(ipoint);
					pickedPoints.ys[ipoint] = pickHandler.getY(ipoint);
					if (layers != null)
						return;
				}

				// Plot
				refreshPlot();
			}
		}
		catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
	}

	/**
	 * Clears existing handlers first so pickHandler ends up as the canvas's mouse handler.
	 */
	protected void attachPickHandler()
	{
		try
		{
            MapCanvas canvas = plotPanel.getCanvas();
            canvas.clearHandlers();
            canvas.clearHandlers();
			canvas.addHandler(pickHandler);
		}
		catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
	}

    /**
     * Rebuilds the canvas layers from scratch: model first, then the pick overlay if one exists,
     * so repeated calls do not stack copies of the same layer.
     */
    protected void refreshPlot()
    {
        try
        {
            MapCanvas canvas =plotPanel.getCanvas();

			  try
			  {
				  canvas.clearLayers();
				  canvas.addLayer(model,-9999);

				  // Add overlay for picks if defined
				  if (pickedPoints != null)
					  canvas.addLayer(pickedPoints,-9999);
			  }
			  catch (Exception ex)
			  {
				  // Passes the failure to the outer handler, which skips the axis and refresh
				  // steps and records it.
				  throw ex;
			  }
			  // The axis direction is set again on every refresh, after the layers are replaced.
			  canvas.getDisplay().setAxisDirection(Display.AxisDirection.Inverted);
			  canvas.refresh();
		  }
		  catch (Exception ex)
		  {
			  ExceptionMonitor.add(ex);
		  }
	 }

    /**
     * Checks the event source against each button in turn; the edit and clear branches return
     * right away, the others end with a redraw.
     */
    @Override
    public void actionPerformed(ActionEvent ae)
    {
        try
        {
			  if (ae.getSource() == this.openModelButton)
			  {
				  // Ask operator for file name
				  String fileName = Tools_Chooser.getFileName();
				  // A null name means the chooser was cancelled, so nothing is loaded.
				  if (fileName == null)
					  return;

				  // Open the model
				  this.model.load(fileName);

				  // Refresh the plot
				  refreshPlot();
			  }

			  if (ae.getSource() == this.saveModelButton)
			  {
				  // Ask operator for file name
				  String fileName = Tools_Chooser.getSaveFileName(strings[30]);
				  // Cancelling the save chooser leaves the model untouched.
				  if (fileName == null)
					  return;

				  // Save the model
				  this.model.save(fileName);

				  // Refresh the plot
				  refreshPlot();
			  }

			  // Without a finished polygon there is no region, so the press is ignored.
			  if (ae.getSource() == this.pickedVelocityButton)
			  {
				  // Need picks
				  if (pickedPoints == null)
					  return;

				  // Use this speed to apply to selection
				  double speed = thirdLayerParams.getGridDouble(thirdLayerKey, strings[3], 0., 0., 50.);
				  this.model.applySpeedToRegion(pickedPoints, speed);

				  // Refresh the plot
				  refreshPlot();
			  }

			  if (ae.getSource() == this.thirdLayerApplyButton)
			  {
				  // Apply speed
				  double speed = thirdLayerParams.getGridDouble(thirdLayerKey, strings[3], 0., 0., 50.);
				  this.model.setThirdLayerSpeed(speed);
				  refreshPlot();
			  }

			  if (ae.getSource() == this.forwardRunButton)
			  {
				  // Read the forward modeling parameters
				  double nominalLengthFeet = forwardModelParams.getGridDouble(forwardModelKey, strings[11], 2000., 500., 5000.);
				  // The grid value is scaled by 0.001, so an entry of 2000 becomes 2.0.
				  double nominalSigmaFeet = 0.001 * forwardModelParams.getGridDouble(forwardModelKey, strings[64], 2000., 500., 5000.);
				  // The last three arguments are fixed here and cannot be changed from the editor.
				  this.model.runForwardModel(strings[18], nominalLengthFeet, nominalSigmaFeet, 25., 50., 1111); 
				  refreshPlot();
			  }

			  // Set the velocity of selected first arrival breaks
			  if (ae.getSource() == this.editPickButton)
			  {
				  // Need picks
				  if (pickedPoints == null)
					  return;

				  // Asks for a speed for the picked region; null means the dialog was cancelled.
				  String answer = JOptionPane.showInputDialog(null,strings[58], strings[10], JOptionPane.PLAIN_MESSAGE);
				  if (answer == null)
					  return;
				  // Converts the typed text using the numbers 2000, 1000 and 6000, the same set
				  // used for the grid speed read in the second-layer branch.
				  double speed = Tools_Widget.extractDouble(answer, 2000., 1000., 6000.);

				  // Update the model
				  this.model.editSpeedInRegion(pickedPoints,speed);

				  // Refresh the plot
				  refreshPlot();
				  return;
			  }

			  // Clear picked areas
			  if (ae.getSource() == this.clearPicksButton)
			  {
				  // Dropping the polygon removes the overlay on the next refresh and disables the
				  // region buttons until a new one is drawn.
				  pickedPoints = null;

				  // Refresh the plot
				  refreshPlot();
				  return;
			  }

			  if (ae.getSource() == this.secondLayerApplyButton)
			  {
                double firstLayerThickness = secondLayerParams.getGridDouble(secondLayerKey, strings[50], 0., 0., 20000.);
            	// The numeric arguments follow the thickness just read: a thickness of 3000 gives
            	// 3010, 3005 and 103000.
            	double firstLayerMaxdX = secondLayerParams.getGridDouble(secondLayerKey, strings[24], firstLayerThickness + 10., firstLayerThickness + 5., firstLayerThickness + 100000.);

				double firstLayerThickness2 = secondLayerParams.getGridDouble(secondLayerKey, strings[34], 0., 0., 6000.);
            	// Same derivation for the second pair, but with a fixed upper number of 226000.
            	double firstLayerMaxdX2 = secondLayerParams.getGridDouble(secondLayerKey, strings[16], firstLayerThickness2 + 10., firstLayerThickness2 + 10., 226000.);
				double firstLayerLandSpeed = secondLayerParams.getGridDouble(secondLayerKey, strings[10], 2000., 1000., 6000.);

                // All five values go to the model in one call, so both thickness pairs are applied
                // together.
                model.applySecondLayer(firstLayerThickness, firstLayerMaxdX, firstLayerThickness2, firstLayerMaxdX2, firstLayerLandSpeed);

				// Refresh the picture
                refreshPlot();
			  }

			  if (ae.getSource() == this.firstLayerApplyButton)
			  {
                // Four first-layer values are read and then applied in a single model call.
                double firstLayerThickness = firstLayerParams.getGridDouble(firstLayerKey, strings[22], 5000., 1000., 20000.);
                double firstLayerSurfaceSpeed = firstLayerParams.getGridDouble(firstLayerKey, strings[0], 3000., 600., 20000.);
                double firstLayerspeedVariationPerInterface = firstLayerParams.getGridDouble(firstLayerKey, strings[55], 1500., 1000., 5000.);
                double firstLayerMaxSpeed = firstLayerParams.getGridDouble(firstLayerKey, strings[26], 5000., 1000., 5000.);

            	// Apply the params
            	model.applyFirstLayer(firstLayerThickness, firstLayerSurfaceSpeed, firstLayerspeedVariationPerInterface, firstLayerMaxSpeed);

				// Refresh picture
                refreshPlot();
			  }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * One array shared by every instance; set to null during class setup and read on each pick
     * event.
     */
    private static RefractionContext[] layers;
    public static void setLayers(RefractionContext[] layers_)
    {
        layers = layers_;
    }
    public static RefractionContext[] getLayers()
    {
        return layers;
    }
    // Decoded string table
    private static final String[] strings;
    /**
     * Fills the 68-entry string table. Each chunk of the source is XORed character by character
     * with the current key combined with one of seven masks chosen by index mod 7. The first chunk
     * is 6 characters long; after that, each chunk's length is the numeric value of the character
     * that follows the previous chunk.
     */
    static
    {
        String[] decoded = new String[68];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        int chunkLength = 6;
        // Clears the shared layers array as part of class setup, before any instance reads it.
        setLayers((RefractionContext[]) null);
        int pos = -1;
	    outer:
	    while (true)
	    {
	    	// With no source text left the loop stops and the table keeps what it has.
	    	if (sourceLength == 0) break;
	    	// The first pass uses key 31; the key is switched to 78 after the source is replaced.
	    	int key = 31;
	    	pos++;
        	String chunk = source.substring(pos,pos + chunkLength);
			int stage = -1;
            while (true)
            {
            	char[] chars = chunk.toCharArray();
            	for (int index = 0; index < chars.length; index++)
                {
                    int mask;
                    switch (index % 7)
                    {
				        case 0:
				            mask = 100;
				            break;
				        case 1:
				            mask = 32;
				            break;
				        case 2:
				            mask = 10;
				            break;
				        case 3:
				            mask = 48;
				            break;
				        case 4:
				            mask = 106;
				            break;
				        case 5:
				            mask = 55;
				            break;
				        default:
				            mask = 30;
				            break;
                    }
                    // XOR with key ^ mask, where mask is picked by position, so the same key
                    // yields different changes across a chunk.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                // Interning lets equal entries share one String instance.
                String value = new String(chars).intern();
                // Stage starts at -1, so the first source is handled by the default branch and the
                // replacement source by case 0.
                switch (stage)
                {
            		case 0:
                		decoded[count++] = value;
                		pos += chunkLength;
                		if (pos < sourceLength)
                		{
                    		// The character after each chunk gives the length of the next one.
                    		chunkLength = source.charAt(pos);
                    		break;
                		}
                		break outer;

            		default:
            			decoded[count++] = value;
                		pos += chunkLength;
                		if (pos < sourceLength)
                		{
                    		chunkLength = source.charAt(pos);
                    		continue outer;
                		}
                		// When the first source is used up, the state is reset for the second pass
                		// with a 12-character first chunk.
                		source = "";
                		sourceLength = "".length();
                		chunkLength = 12;
                		pos = -1;
                		break;
                }
                key = 78;
                pos++;
                chunk = source.substring(pos, pos + chunkLength);
                stage = 0;
            }
	    }
	    // Assigned once, after the loop, so the final field always refers to the complete array.
	    strings = decoded;
    }
}
