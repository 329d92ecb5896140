package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeAgc;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinIndexer;
import com.BrasaLin.Refraction.LayerFactory;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.ModelParameters;
import com.BrasaLin.Stack.StackCatalog;
import com.BrasaLin.Stack.StackParameters;
import com.BrasaLin.Tools.DockArea;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.AxisWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.PaintOptionsWidget;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragHandler;
import com.BrasaLin.Windows.Shared.DockPanel;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class RefractionStackPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, StackCatalog.StackListener, com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel {

	private static final String[] STRINGS;

	// Decodes the packed string table.
	static {
		String[] decoded = new String[63];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\t';
		int position = -1;
		decode: while (true) {
			if (packedLength == 0) break;
			int key = 117;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int part = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 8;
							break;
						case 1:
							mask = 9;
							break;
						case 2:
							mask = 79;
							break;
						case 3:
							mask = 84;
							break;
						case 4:
							mask = 31;
							break;
						case 5:
							mask = 14;
							break;
						default:
							mask = 75;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String text = new String(chars).intern();
				switch (part) {
					case 0:
						decoded[count++] = text;
						if ((position += chunkLength) < packedLength) {
							chunkLength = packed.charAt(position);
							break;
						}
						break decode;
					default:
						decoded[count++] = text;
						if ((position += chunkLength) < packedLength) {
							chunkLength = packed.charAt(position);
							continue decode;
						}
						packed = "";
						packedLength = "".length();
						chunkLength = '\u0002';
						position = -1;
						break;
				}
				key = 106;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				part = 0;
			}
		}
		STRINGS = decoded;
	}

	@Override
	public String getSubtitle() {
		return STRINGS[16];
	}

	// display
	protected DockPanel dockPanel = new DockPanel();
	protected SequenceWidget sequenceChooser;

	protected JButton computeButton;
	protected PaintOptionsWidget gatherSelector;

	protected EnsembleWorker_Sequence sequenceWorker;

	protected JCheckBox showPicksCheckBox;
	protected JCheckBox showModelCheckBox;

	protected ParameterTree parameters = new ParameterTree();
	protected String parameterFilePath;
	protected ParameterBinder chooserHelper = new ParameterBinder();

	// panel parts
	protected GridLayoutWidget gridWidget;
	protected JTextField minOffsetField = new JTextField(STRINGS[19]);
	protected JTextField maxOffsetField = new JTextField(STRINGS[40]);

	protected JTextField traceCountField = new JTextField(STRINGS[47]);
	protected JTextField minVelocityField = new JTextField("");
	protected JTextField maxVelocityField = new JTextField(STRINGS[23]);

	protected JTextField gainField = new JTextField("");
	protected JTextField minDistanceField = new JTextField(STRINGS[50]);
	protected JTextField maxDistanceField = new JTextField(STRINGS[41]);
	protected JTextField windowField = new JTextField(STRINGS[15]);

	protected JCheckBox filterCheckBox = new JCheckBox(STRINGS[2]);
	protected SemblanceDisplayPanel displayPanel;
	protected PlotPanel plotWidget = new PlotPanel(false);

	protected JButton resetButton;
	protected JButton redrawButton;

	protected JComboBox<String> windowSizeCombo = new JComboBox<String>();


	protected JCheckBox showGatherCheckBox = new JCheckBox(STRINGS[44]);
	protected JButton chooseFileButton;

	protected StackSelectorPanel fileSelector;

	protected AxisWidget xAxisWidget;
	protected AxisWidget yAxisWidget;

	protected Ensemble traces = new Ensemble();
	protected Ensemble workingTraces = new Ensemble();

	protected Ensemble resultTraces;

	protected String selectedFile;
	protected StackCatalog stackEngine;

	protected ClickHandler clickHandler = new ClickHandler(1);
	protected DragHandler dragHandler = new DragHandler();

	protected boolean gatherVisible = false;

	public EnsembleWorker_Sequence getSequenceWorker() {return sequenceWorker;}

	@Override
	public String getTitle() {return STRINGS[7];}

	@Override
	public boolean isClosable() { return true;}

	@Override
	public String getDescription() {return STRINGS[25];}

	@Override
	public void onStackEvent(String fileName, StackCatalog.StackEvent event) {

	}

	/**
	 * Constructor.
	 */
	public RefractionStackPanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {

			// Data manager is used to get data.
			RefractionContext manager = RefractionContext.getInstance();

			stackEngine = RefractionContext.getInstance().getStackCatalog();
			stackEngine.addStackListener(this);

			setLeftComponent(createLeftPanel());

			setRightComponent(createDisplayPanel());

			parameterFilePath = manager.projectPath() + STRINGS[34];
			parameters.read(parameterFilePath);

			chooserHelper.addTextField(STRINGS[62], minOffsetField, STRINGS[32]);
			chooserHelper.addTextField(STRINGS[46], maxOffsetField, STRINGS[56]);
			chooserHelper.addTextField(STRINGS[24], traceCountField, STRINGS[6]);

			chooserHelper.addTextField(STRINGS[26], minVelocityField, "");
			chooserHelper.addTextField(STRINGS[38], maxVelocityField, STRINGS[33]);
			chooserHelper.addTextField(STRINGS[20], gainField, "");
			chooserHelper.addTextField(STRINGS[36], minDistanceField, STRINGS[14]);
			chooserHelper.addTextField(STRINGS[31], maxDistanceField, STRINGS[37]);
			chooserHelper.addTextField(STRINGS[43], windowField, STRINGS[61]);
			chooserHelper.setParameters(parameters.ParameterTree_get(STRINGS[0]));

			gatherSelector.loadSettings(parameters);
			Messenger.singleton().addListener(this);
			refreshDisplay();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Save the settings.
	 */
	public void saveAndClose() {
		try {
			// save settings
			chooserHelper.saveAll();
			gatherSelector.saveSettings();
			parameters.save(parameterFilePath);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Create the stack display panel.
	 */
	protected JComponent createDisplayPanel() {
		try {
			displayPanel = new SemblanceDisplayPanel(this);
			displayPanel.setStack(fileSelector.getSelectedStack());

			System.out.println(STRINGS[54] + fileSelector.getSelectedStack());
			displayPanel.setPaintOptions(gatherSelector);
			return displayPanel;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}


	/**
	 * Create the field panel.
	 */
	protected JComponent createFieldPanel() {
		try {

			GridLayoutWidget box = new GridLayoutWidget(0, STRINGS[1]);
			int row = 0;

			box.addSimple(row++, new JLabel(STRINGS[17]), minOffsetField);
			box.addSimple(row++, new JLabel(STRINGS[60]), maxOffsetField);

			box.addSimple(row++, new JLabel(STRINGS[12]), traceCountField);
			box.addSimple(row++, new JLabel(STRINGS[4]), minVelocityField);
			box.addSimple(row++, new JLabel(STRINGS[39]), maxVelocityField);

			box.addSimple(row++, new JLabel(STRINGS[58]), gainField);
			box.addSimple(row++, new JLabel(STRINGS[28]), windowField);
			box.addSimple(row++, new JLabel(STRINGS[8]), minDistanceField);
			box.addSimple(row++, new JLabel(STRINGS[5]), maxDistanceField);

			filterCheckBox.addActionListener(this);
			minOffsetField.addActionListener(this);
			maxOffsetField.addActionListener(this);
			traceCountField.addActionListener(this);
			minVelocityField.addActionListener(this);
			maxVelocityField.addActionListener(this);
			gainField.addActionListener(this);
			minDistanceField.addActionListener(this);
			maxDistanceField.addActionListener(this);
			windowField.addActionListener(this);

			return box;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;

	}

	/**
	 * Create the control panel.
	 */
	protected JComponent createControlPanel() {
		try {
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			// file selector
			fileSelector = new StackSelectorPanel(this);
			panel.addComponent(fileSelector, 0);
			selectedFile = fileSelector.getSelectedStack();

			panel.addComponent(createFieldPanel(), 0);

			chooseFileButton = panel.createButton(STRINGS[21], this, 0);
			panel.addComponent(showGatherCheckBox, 0);
			showGatherCheckBox.addActionListener(this);

			// combo selector box.
			LinearLayoutWidget selectPanel = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, STRINGS[22], 0);

			// window sizes box

			windowSizeCombo.addItem(STRINGS[55]);
			if(RefractionContext.getInstance().is3D())
				for(int i=1; i<=3; i++){
					int ii=2*i+1;
					String item = String.format(STRINGS[59], ii, ii);
					windowSizeCombo.addItem(item);
				}
			else
				for(int i=1; i<=3; i++){
					int ii=2*i+1;
					String item = String.format(STRINGS[10], ii);
					windowSizeCombo.addItem(item);
				}


			windowSizeCombo.setSelectedIndex(0);
			selectPanel.addComponent(windowSizeCombo, 10);


			JLabel selectLabel2 = new JLabel(STRINGS[29]);
			panel.addComponent(selectLabel2, 0);

			// create plot
			plotWidget.setAxesVisible(false, false);
			plotWidget.setMarkersVisible(false);
			panel.addComponent(plotWidget, 10);

			// interactivity.
			clickHandler.addListener(this);
			dragHandler.addListener(this);

			LinearLayoutWidget panel1 = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);

			resetButton = panel1.createButton(STRINGS[27], this, 0);
			redrawButton = panel1.createButton(STRINGS[48], this, 0);
			panel1.addStretch(10);

			Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);
			return panel;




		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Create the side panel.
	 */
	protected JComponent createSidePanel() {
		try {
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			// create layer option box.
			showPicksCheckBox = new JCheckBox(STRINGS[49]);
			showModelCheckBox = new JCheckBox(STRINGS[42]);

			// initial selection.
			showPicksCheckBox.setSelected(true);
			showModelCheckBox.setSelected(false);

			// add action listener.
			showPicksCheckBox.addActionListener(this);
			showModelCheckBox.addActionListener(this);

			// add components to panel.
			panel.addComponent(showPicksCheckBox, 0);
			panel.addComponent(showModelCheckBox, 0);

			panel.createGapLabel(20);
			gatherSelector = new PaintOptionsWidget(STRINGS[13]);
			panel.addComponent(gatherSelector, 0);
			panel.addStretch(10);

			return panel;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Create the left side panel.
	 */
	protected JComponent createLeftPanel() {
		try {
			RefractionContext manager = RefractionContext.getInstance();
			String sequenceModelPath = manager.projectPath() + STRINGS[11];

			// create top panel with button over sequence widget.
			LinearLayoutWidget topPanel = LinearLayoutWidget.vert(3, null);

			computeButton = topPanel.createButton(STRINGS[9], this, 0);
			sequenceChooser=new SequenceWidget(STRINGS[51], EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceChooser.setPath(sequenceModelPath);
			topPanel.addComponent(sequenceChooser, 10);

			sequenceWorker = sequenceChooser.getWorker();
			sequenceWorker.addListener(this);

			if(sequenceWorker.size()<1) {
				sequenceWorker.add(new AgcWorker());
				sequenceWorker.add(new AmplitudeAgc());
			}


			// add docks.
			dockPanel.addPanel(DockArea.Basemap, createControlPanel(), STRINGS[52]);
			dockPanel.addPanel(DockArea.Sequence, topPanel, STRINGS[35]);
			dockPanel.addPanel(DockArea.Wiggle, createSidePanel(), STRINGS[53]);

			dockPanel.setPreferredSize(new Dimension(300, 500));
			Tools_FontChanger.changeSizeOfFont(computeButton, 2);
			return dockPanel;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return null;
	}

	/**
	 * Get interactive parameters from panel and apply them
	 * to the plot.
	 */
	protected void applyParameters() {
		try {


			// Get job.
			StackParameters parameters = this.displayPanel.getStackParameters();

			parameters.filterEnabled=filterCheckBox.isSelected();

			double minDistance=Tools_Widget.extractDouble(minDistanceField, 0.0, 0, 25000);
			double maxDistance=Tools_Widget.extractDouble(maxDistanceField, 0.0, minDistance+100, 30000);
			parameters.setOffsetRange(minDistance, maxDistance);
			displayPanel.setDisplayRange(minDistance, maxDistance);

			double minOffset=Tools_Widget.extractDouble(minOffsetField, 1000.0, 10, 25000);
			double maxOffset=Tools_Widget.extractDouble(maxOffsetField, 7000.0, minOffset+100, 30000);
			int traceCount=Tools_Widget.extractInteger(traceCountField, 50, 20, 200);
			parameters.setVelocityRange(minOffset, maxOffset);
			parameters.setTraceCount(traceCount);

			double minVelocity=Tools_Widget.extractDouble(minVelocityField, 100.0, 0, 3000);
			double maxVelocity=Tools_Widget.extractDouble(maxVelocityField, 2000.0, minVelocity+100, 100000.0);
			double gain=Tools_Widget.extractDouble(gainField, 8, 1, 32);
			parameters.setDistanceRange(minVelocity, maxVelocity);
			parameters.setGain(gain);

			double windowSize=Tools_Widget.extractDouble(windowField, 25, 5, 200);
			parameters.setWindowSize(windowSize);

			saveAndClose();
		}

		catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	/**
	 * Drop the overlay, add paintables and redraw.
	 */
	protected void refreshDisplay() {
		try {
			RefractionContext manager = RefractionContext.getInstance();

			MapCanvas canvas = plotWidget.getCanvas();
			canvas.clearLayers();
			canvas.refresh();

			// create layers.
			canvas.addLayer(LayerFactory.createLayer(STRINGS[45]), -9999);
			canvas.addLayer(LayerFactory.createLayer(STRINGS[3]), -9999);

			// stack model paintable.
			ModelParameters model = stackEngine.getModel(selectedFile);

			gatherVisible=false;
			if(showGatherCheckBox.isSelected()){
				SparseCmpGatherManager gatherManager = RefractionContext.getInstance().getGatherManager();
				if(gatherManager.size() > 0 ) {
					GatherPaintable paintable = new GatherPaintable(gatherManager);
					canvas.addLayer(paintable, -9999);
					gatherVisible=true;
				}
			}
			canvas.addLayer(model, -9999);


			canvas.getDisplay().setAxisDirection(Display.AxisDirection.Basemap);
			canvas.resetView();

			canvas.refresh();
			canvas.refresh();

			canvas.addHandler(clickHandler);
			canvas.addHandler(dragHandler);


		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	/**
	 * Not currently active.
	 */
	public void handleMessenger(Messenger.Message message,
			Object arg1, Object arg2) {
		try {
			int k=0;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Return database connection to calling
	 * interface.
	 */
	protected DatabaseConnection getDatabase() {
		try {
			RefractionContext manager = RefractionContext.getInstance();
			return manager.getDatabase();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Not currently used.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {

	}

	/**
	 * Choose a model file and load it.
	 */
	protected void loadFromChooser() {
		try {
			// Call up the chooser to choose a file.
			String selectedFile = Tools_Chooser.getFileName();
			if(selectedFile.length() < 3) return;

			ModelParameters model = stackEngine.getModel(this.selectedFile);
			model.setFileName(selectedFile);
			stackEngine.commit(this.selectedFile);

			refreshDisplay();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	/**
	 * Handle all gui actions.
	 *
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		try {
			if(e.getSource() == chooseFileButton) {
				loadFromChooser();
			}
			else if(e.getSource() == showGatherCheckBox){
				refreshDisplay();

			}

			else if(e.getSource() == computeButton){
				computeButton.setForeground(Color.BLACK);
				computeStack(false);
			}
			else if (e.getSource() == showPicksCheckBox){
				this.displayPanel.showPicks(showPicksCheckBox.isSelected());
			}
			else if (e.getSource() == showModelCheckBox){
				this.displayPanel.showModel(showModelCheckBox.isSelected());
			}
			else if (e.getSource() == minOffsetField || e.getSource() == maxOffsetField
					|| e.getSource() == traceCountField
					|| e.getSource() == minVelocityField || e.getSource() == maxVelocityField
					|| e.getSource() == minDistanceField || e.getSource() == maxDistanceField
					|| e.getSource() == gainField || e.getSource() == windowField
					) {
				applyParameters();
				displayPanel.render();
				displayPanel.updateOverlay();
				displayPanel.updateAxes();
			} else if(e.getSource() == filterCheckBox) {
			} else if(e.getSource() == redrawButton)  {
				refreshDisplay();
			}

		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}



	}

	/**
	 * Select the nearest model point to a
	 * mouse click.
	 */
	public void selectNearestTrace() {
		try {
			ModelParameters model = stackEngine.getModel(selectedFile);
			if(gatherVisible){

				RefractionContext manager = RefractionContext.getInstance();
				SparseCmpGatherManager gatherManager = manager.getGatherManager();
				gatherManager.selectNearestCMP(clickHandler.worldX, clickHandler.worldY, traces);

				// Read the headers into the created traces.
				manager.getTraceData().traceTable().fillEnsembleHeaders(traces);

				// process the ensemble
				manager.updateEnsemble(traces, true, true);
				manager.finishEnsemble(traces);

				int binX = plotWidget.toPixelX(gatherManager.currentX);
				int binY = plotWidget.toPixelY(gatherManager.currentY);
				model.setGatherLocation(binX, binY);

				computeStack(true);

			}
			else {
				boolean modelTouched=model.selectNearestPoint(clickHandler.screenX, clickHandler.screenY);

				// model has changed.
				if(modelTouched) updateStack();

			}

			MapCanvas canvas = plotWidget.getCanvas();
			canvas.refresh();
			canvas.repaint();

		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Takes selected proc chain, computes the stack and displays it in the gather panel.
	 */
	protected void computeStack(boolean txBased){
		try {
			if(traces == null){
				resultTraces=null;
			}
			else {
				traces.copyToOtherEnsemble(workingTraces);
				resultTraces = sequenceWorker.work(workingTraces);
			}

			// Adjust plotting parameters.
			applyParameters();

			// pass ensemble to stack displayer.
			displayPanel.setEnsemble(resultTraces);

			// create initial image
			long elapsed = System.currentTimeMillis();
			displayPanel.render();
			elapsed = System.currentTimeMillis() - elapsed;
			System.out.println(STRINGS[57] + elapsed + STRINGS[18] + resultTraces.traceCount());

			this.displayPanel.updateOverlay();
			this.displayPanel.updateAxes();

			computeButton.setForeground(Color.BLACK);
			computeButton.repaint();

		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	/**
	 * Collect the traces around the selected gather location
	 * and compute the stack.
	 */
	public void updateStack(){
		try {
			prepare();
			ModelParameters model = stackEngine.getModel(selectedFile);

			if(RefractionContext.getInstance().is3D()) {
				Grid3D_Conversion grid = RefractionContext.getInstance().gridConversion();

				int QQ=windowSizeCombo.getSelectedIndex();

				grid.setWorldLocation(model.gather.worldX, model.gather.worldY);
				traces.clearTraces(false);

				RefractionContext.getInstance().ensemble_Bin3D(traces, grid.inlineIndex, grid.crosslineIndex, QQ, true);
			}
			else {
				BinIndexer binIndexerX = RefractionContext.getInstance().getBinIndexer();
				int QQ=windowSizeCombo.getSelectedIndex();
				int byx=binIndexerX.getBinIndex(model.gather.worldX, model.gather.worldY);

				traces.clearTraces(false);

				RefractionContext.getInstance().ensemble_Bin2D(traces, byx, QQ, true);
			}


			computeStack(true);

		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	public void prepare(){

	}
	@Override
	public void handleGenericObjectListener(Object sender, Object info) {
		try {
			if(sender == this.displayPanel){
			}
			if(sender == this.fileSelector) {
				System.out.println(STRINGS[30]);
				selectedFile = fileSelector.getSelectedStack();
				displayPanel.setStack(selectedFile);
				displayPanel.setEnsemble((Ensemble)null);
				refreshDisplay();
			}

			else if(sender == this.dragHandler){
				if(dragHandler.keyCode==82) {
					ModelParameters model = stackEngine.getModel(selectedFile);
					model.setLocation(dragHandler.dragX, dragHandler.dragY);
					if(model.gather==null) prepare();

					stackEngine.updateModel(selectedFile);
					plotWidget.getCanvas().repaint();
				}

			}
			else if(sender==sequenceWorker) {
				computeButton.setForeground(Color.red);

			}
			else if(sender == this.clickHandler){
				selectNearestTrace();
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

}
