package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.BinIndexer;
import com.BrasaLin.Refraction.LayerFactory;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.AxisWidget;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleArrangement;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;
import com.BrasaLin.Windows.Java2D.Ensemble.PaintOptionsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyPressHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ModelEventHandler;
import com.BrasaLin.Windows.Shared.DockPanel;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class RefractionPanel3 extends JSplitPane implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener {

	// data
	protected Ensemble ensemble = new Ensemble();
	protected Ensemble ensembleCopy = new Ensemble();
	protected Ensemble processedEnsemble = new Ensemble();

	// tabbed panes
	protected JTabbedPane tabbedPane = new JTabbedPane();
	protected JComboBox<String> binSizeCombo = new JComboBox<String>();

	// widget for viewing ensembles
	protected EnsembleDisplay headerView;
	protected PaintOptionsWidget wiggleView;
	protected SequenceWidget sequenceWidget;
	protected EnsembleWorker_Sequence sequenceWorker;

	// ranges
	protected AxisWidget rangeX;
	protected AxisWidget rangeY;

	// model editor
	protected ModelEventHandler pickHandler = new ModelEventHandler();
	protected RefractionModel model = new RefractionModel();
	protected double cursorX;
	protected double cursorY;

	// for drawing the plot
	protected PlotPanel plotPanel = new PlotPanel(false);
	protected JButton resetButton;
	protected PointLayer referenceLayer = null;
	protected PointLayer secondaryLayer = null;
	protected ClickHandler dragHandler;
	protected KeyPressHandler clickHandler;

	// plot panels
	protected boolean fullLayout;
	protected LinearLayoutWidget layoutWidget;
	protected TableWidget detailsPanel;
	protected TableWidget statsPanel;
	protected PlotPanel headerPanel = new PlotPanel(false);
	protected JRadioButton cmpRadio = new JRadioButton(STRINGS[38]);
	protected JRadioButton binRadio = new JRadioButton(STRINGS[17]);
	protected JRadioButton shotRadio = new JRadioButton(STRINGS[23]);
	protected ButtonGroup radioGroup = new ButtonGroup();
	protected JTextField shotField = new JTextField(STRINGS[47]);
	protected JTextField receiverField = new JTextField(STRINGS[24]);
	protected JTextField lineField = new JTextField(STRINGS[29]);
	protected JButton applyButton;

	// mode slider
	protected SliderWidget velocitySlider;
	protected ModeSelectorWidget modeSelector;

	// constructor
	public RefractionPanel3(boolean fullLayout_a) {
		// swing init
		super(JSplitPane.HORIZONTAL_SPLIT);

		try {
			// save the layout
			this.fullLayout = fullLayout_a;

			// load data
			com.BrasaLin.Refraction.RefractionContext context = com.BrasaLin.Refraction.RefractionContext.getInstance();
			this.model.loadModel(context.projectPath());
			this.pickHandler.model = this.model;

			// create left/right panel
			this.setLeftComponent(this.createLeftComponent());
			this.setRightComponent(this.createTabs());

			// draw the model
			this.loadLayers();
			this.refreshPlot();
		} catch (Exception e) {
			// handle exception
			ExceptionMonitor.add(e);
		}
	}

	// load speed file
	public void loadSpeedFile(java.lang.String fileName_a) {
		try {
			this.model.loadVelocityFile(fileName_a);
		} catch (Exception e) {
			// handle exception
			ExceptionMonitor.add(e);
		}
	}

	// load time file
	public void loadTimeFile(java.lang.String fileName_a) {
		try {
			// load time file
			this.model.loadTimeFile(fileName_a);

		} catch (Exception e) {
			// handle exception
			ExceptionMonitor.add(e);
		}
	}

	// reload the data
	public void reloadData() {
		try {
			// get the context
			RefractionContext context = RefractionContext.getInstance();

			// load model file
			this.model.loadModel(context.projectPath());

			// visualization
			context.reloadProject();
		} catch (Exception e) {
			// handle exception
			ExceptionMonitor.add(e);
		}
	}

	// create the control panel
	protected javax.swing.JComponent createControlPanel() {
		// return component
		javax.swing.JComponent retVal_a = null;

		try {
			// data
			SparseCmpGatherManager cmpTable = com.BrasaLin.Refraction.RefractionContext.getInstance().getGatherManager();

			// update the layout
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			LinearLayoutWidget radioBox = layout.createVertical(3, STRINGS[21], 0);

			// add cmp, bin and shot buttons
			radioBox.addComponent(this.cmpRadio, 0);
			radioBox.addComponent(this.binRadio, 0);
			radioBox.addComponent(this.shotRadio, 0);

			// cmp selection needs valid 3D cmp data
			boolean cmpEnabled = cmpTable.valid() && com.BrasaLin.Refraction.RefractionContext.getInstance().is3D();
			this.cmpRadio.setEnabled(cmpEnabled);
			if (cmpEnabled) {
				this.cmpRadio.setSelected(true);
			} else {
				this.shotRadio.setSelected(true);
			}

			// listen to the radio buttons
			this.cmpRadio.addActionListener(this);
			this.binRadio.addActionListener(this);
			this.shotRadio.addActionListener(this);

			// put cmp/bin/shot in a radio group
			this.radioGroup.add(this.cmpRadio);
			this.radioGroup.add(this.binRadio);
			this.radioGroup.add(this.shotRadio);

			// bin size combo
			LinearLayoutWidget binPanel = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, STRINGS[35], 0);
			this.binSizeCombo.addItem(STRINGS[20]);

			if (com.BrasaLin.Refraction.RefractionContext.getInstance().is3D()) {
				for (int i = 1; i < 11; i++) {
					int binSizeInLines = 2 * i + 1;
					String comboText = String.format(STRINGS[28], binSizeInLines, binSizeInLines);
					this.binSizeCombo.addItem(comboText);
				}
			} else {
				for (int i = 1; i < 11; i++) {
					int binSizeInLines = 2 * i + 1;
					String comboText = String.format(STRINGS[16], binSizeInLines);
					this.binSizeCombo.addItem(comboText);
				}
			}
			this.binSizeCombo.setSelectedIndex(1);
			binPanel.addComponent(this.binSizeCombo, 10);

			// update the labels
			layout.createLabel(STRINGS[33], 2, 0);
			layout.createLabel(STRINGS[3], 2, 0);

			// set the plot component
			this.plotPanel.setZoomOptions(false, false);
			this.plotPanel.setToolbarVisible(false);
			layout.addComponent(this.plotPanel, 10);

			// update buttons
			LinearLayoutWidget buttonRow = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			this.resetButton = buttonRow.createButton(STRINGS[41], this, 0);
			buttonRow.addStretch(10);

			// listen to the plot
			this.dragHandler = new ClickHandler(1);
			this.dragHandler.addListener(this);
			this.clickHandler = new KeyPressHandler();
			this.clickHandler.addListener(this);

			// return component
			retVal_a = layout;
		} catch (Exception e) {
			// handle exception
			ExceptionMonitor.add(e);
		}

		// return now
		return retVal_a;
	}

	// create the left component
	protected javax.swing.JComponent createLeftComponent() {
		// create retval
		javax.swing.JComponent retVal_a = null;

		try {
			// create the sequence widget
			this.sequenceWidget = new SequenceWidget(STRINGS[22], EnsembleWorker_Sequence.SequenceType.Interactive);
			this.sequenceWorker = this.sequenceWidget.getWorker();
			this.sequenceWorker.addListener(this);

			// update components
			this.wiggleView = new PaintOptionsWidget(null);
			this.wiggleView.setFillAndOutlineSelected(false, true);
			this.wiggleView.setLineSelected(true);
			this.wiggleView.refresh();

			// create the docking widget
			DockPanel dockPanel = new DockPanel();
			dockPanel.addPanel(com.BrasaLin.Tools.DockArea.Basemap, this.createControlPanel(), STRINGS[48]);
			dockPanel.addPanel(com.BrasaLin.Tools.DockArea.Sequence, this.sequenceWidget, STRINGS[43]);
			dockPanel.addPanel(com.BrasaLin.Tools.DockArea.Wiggle, this.wiggleView, STRINGS[37]);

			// return dock panel
			retVal_a = dockPanel;
		} catch (Exception e) {
			// handle exception
			ExceptionMonitor.add(e);
		}

		// return now
		return retVal_a;
	}

	// create the tabs
	protected javax.swing.JComponent createTabs() {
		// create retval
		javax.swing.JComponent retVal_a = null;

		try {
			// split pane with ranges on right
			JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			if (this.fullLayout) {
				splitPane.setLeftComponent(this.createTraceEditor());
			} else {
				splitPane.setLeftComponent(this.createWiggleArea());
			}
			splitPane.setRightComponent(this.createRangePanel());
			splitPane.setOneTouchExpandable(true);
			splitPane.setResizeWeight(1.0);

			// add the data and profile tabs
			this.tabbedPane.addTab(STRINGS[5], splitPane);
			this.tabbedPane.addTab(STRINGS[18], new ProfilePanel(this.model, ProfilePanel.ProfileType.Velocity));
			this.tabbedPane.addTab(STRINGS[0], new ProfilePanel(this.model, ProfilePanel.ProfileType.Time));

			// return the tabbed pane
			retVal_a = this.tabbedPane;
		} catch (Exception e) {
			// handle exception
			ExceptionMonitor.add(e);
		}

		// return now
		return retVal_a;
	}

	// creation the trace editor
	protected javax.swing.JComponent createTraceEditor() {
		// set return value
		JComponent retVal_a = null;

		try {
			// create split panel
			JSplitPane traceEditor = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			traceEditor.setLeftComponent(this.createWiggleArea());

			// shot and receiver panel
			LinearLayoutWidget verticalPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			LinearLayoutWidget dataPanel = verticalPanel.createHorizontal(0, null, 0);
			GridLayoutWidget fieldPanel = dataPanel.createGridLayoutWidget(0, 5);

			// add
			int rowIndex = 0;
			fieldPanel.addSimple(rowIndex++, new JLabel(STRINGS[19]), this.lineField);
			fieldPanel.addSimple(rowIndex++, new JLabel(STRINGS[11]), this.shotField);
			fieldPanel.addSimple(rowIndex++, new JLabel(STRINGS[45]), this.receiverField);

			// buttons
			LinearLayoutWidget buttonPanel = dataPanel.createVertical(0, null, 5);
			this.applyButton = buttonPanel.createButton(STRINGS[36], this, 0);
			buttonPanel.addStretch(10);

			// splitter
			JTabbedPane tabbedPane = new JTabbedPane();

			// create panels
			this.detailsPanel = new TableWidget();
			this.statsPanel = new TableWidget();

			// add tabs
			tabbedPane.addTab(STRINGS[10], this.headerPanel);
			tabbedPane.addTab(STRINGS[34], this.detailsPanel);
			tabbedPane.addTab(STRINGS[25], this.statsPanel);

			// update tables
			verticalPanel.addComponent(tabbedPane, 10);

			// update the widget
			traceEditor.setRightComponent(verticalPanel);

			// return component
			retVal_a = traceEditor;
		} catch (Exception e) {
			// handle exception
			ExceptionMonitor.add(e);
		}

		// return now
		return retVal_a;
	}

	// display the ensemble
	protected javax.swing.JComponent createWiggleArea() {
		// return object
		JComponent retVal_a = null;

		try {
			// create a panel
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			// add the mode slider panel
			layout.addComponent(this.createModeSliderPanel(), 0);

			// add the header view
			this.headerView = new EnsembleDisplay(1);
			this.headerView.setArrangement(EnsembleArrangement.TraceHeader);
			this.headerView.setLabels(STRINGS[7], STRINGS[15]);
			this.headerView.setPaintOptions(this.wiggleView);
			layout.addComponent(this.headerView, 10);

			// initialize
			this.headerView.initDisplay();

			// pick line
			this.headerView.addHandler(0, this.pickHandler);
			this.pickHandler.enabled = true;
			this.pickHandler.addListener(this);

			// return the component
			retVal_a = layout;
		} catch (Exception e) {
			// handle exception
			ExceptionMonitor.add(e);
		}

		// return now
		return retVal_a;
	}

	// mode slider panel
	protected javax.swing.JComponent createModeSliderPanel() {
		// return object
		JComponent retVal_a = null;

		try {
			// layout
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);

			// combo
			this.modeSelector = new ModeSelectorWidget(LinearLayoutWidget.Direction.Vertical, STRINGS[44], STRINGS[31], STRINGS[8], STRINGS[26]);
			this.modeSelector.getListener().addListener(this);
			layout.addComponent(this.modeSelector, 2);

			// velocity slider
			this.velocitySlider = new SliderWidget(this, null, STRINGS[2], 0, 3000.0, 1000.0, 22000.0);
			layout.addComponent(this.velocitySlider, 3);

			// add stretch
			if (!this.fullLayout) {
				layout.addStretch(4);
			}

			// update the model
			this.syncModelFromControls();

			// return component
			retVal_a = layout;
		} catch (Exception e) {
			// handle exception
			ExceptionMonitor.add(e);
		}

		// return now
		return retVal_a;
	}

	// display the axes
	protected javax.swing.JComponent createRangePanel() {
		// create retval
		javax.swing.JComponent retVal_a = null;

		try {
			// create panel
			LinearLayoutWidget rangePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			// create axes
			this.rangeX = new AxisWidget(STRINGS[42], STRINGS[13]);
			this.rangeX.getChangeListener().addListener(this);
			this.rangeY = new AxisWidget(STRINGS[40], STRINGS[9]);
			this.rangeY.getChangeListener().addListener(this);

			// add axes
			rangePanel.addComponent(this.rangeX, 0);
			rangePanel.addComponent(this.rangeY, 0);

			// add stretch
			rangePanel.addStretch(10);

			// change font
			Tools_FontChanger.changeSizeOfFont(rangePanel, -1, null, true);

			// create retval
			retVal_a = rangePanel;
		} catch (Exception e) {
			// handle exception
			ExceptionMonitor.add(e);
		}

		// return now
		return retVal_a;
	}

	// update the model to match controls
	protected void syncModelFromControls() {
		try {
			this.model.velocityMode = this.modeSelector.getSelectedIndex() == 1;
			this.model.rayTracingMode = this.modeSelector.getSelectedIndex() == 2;
			this.model.refractorVelocity = this.velocitySlider.getDoubleValue();
		} catch (Exception e) {
			// handle exception
			ExceptionMonitor.add(e);
		}
	}

	// parameter widget changed
	public void handleParameterWidgetChanged(java.lang.Object sender_a) {
		try {
			if (sender_a == this.velocitySlider) {
				this.syncModelFromControls();
				this.reprocess(false);
			}
		} catch (Exception e) {
			// handle exception
			ExceptionMonitor.add(e);
		}
	}

	// load layers
	protected void loadLayers() {
		try {
			// load the reference layer
			this.referenceLayer = LayerFactory.createLayer(STRINGS[39]);
			this.secondaryLayer = LayerFactory.createLayer(STRINGS[46]);
		} catch (Exception e) {
			// handle exception
			ExceptionMonitor.add(e);
		}
	}

	// refresh the plot
	protected void refreshPlot() {
		try {
			// get the canvas
			MapCanvas canvas = this.plotPanel.getCanvas();

			// clear
			canvas.clearLayers();
			canvas.clearHandlers();

			// add the reference layer
			if (this.referenceLayer != null) {
				canvas.addLayer(this.referenceLayer, -9999);
			}

			// add the secondary layer
			if (this.secondaryLayer != null) {
				canvas.addLayer(this.secondaryLayer, -9999);
			}

			// add the model
			canvas.addLayer(this.model, RefractionModel.ModelLayer.Map.ordinal());

			// add cmp gathers
			if ((this.cmpRadio != null) && (this.cmpRadio.isSelected())) {
				// get cmp data table
				SparseCmpGatherManager cmpTable = com.BrasaLin.Refraction.RefractionContext.getInstance().getGatherManager();
				if (cmpTable.size() > 0) {
					GatherPaintable gatherLayer = new GatherPaintable(cmpTable);
					canvas.addLayer(gatherLayer, -9999);
				}
			}

			// update the canvas
			canvas.getDisplay().setAxisDirection(Display.AxisDirection.Basemap);
			canvas.resetView();
			canvas.clearHandlers();
			canvas.resetView();
			canvas.addHandler(this.dragHandler);
			canvas.addHandler(this.clickHandler);
		} catch (Exception e) {
			// handle exception
			ExceptionMonitor.add(e);
		}
	}

	// button pressed
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == this.applyButton) {
				// apply editor changes
				this.onApply();
			} else if (e.getSource() == this.resetButton) {
				// reset model
				this.model.reset();

				// clear the ensemble
				this.ensemble.clearTraces(true);

				// recalculate
				this.reprocess(true);

				// refresh the plot
				this.refreshPlot();
			} else if ((e.getSource() == this.cmpRadio) || (e.getSource() == this.shotRadio) || (e.getSource() == this.binRadio)) {
				// refresh the plot
				this.refreshPlot();
			}
		} catch (Exception ex) {
			// handle exception
			ExceptionMonitor.add(ex);
		}
	}

	// update header view
	public void updateHeaderView() {
		try {
			// modify the header widget
			this.headerView.setEnsemble(0, this.processedEnsemble);
			this.headerView.setRanges(0, true, 0.0, 0.0, true, 0.0, 0.0);
			this.headerView.updateScaling();

			// modify the paint options
			this.headerView.addLayer(0, this.model, RefractionModel.ModelLayer.Branch.ordinal());
			this.headerView.refreshDisplay();
		} catch (Exception e) {
			// handle exception
			ExceptionMonitor.add(e);
		}
	}

	// process traces that are currently displayed
	protected void reprocess(boolean redraw_a) {
		try {
			// copy traces to process
			if (this.ensemble == null) {
				this.processedEnsemble = null;
			} else {
				// copy traces
				this.ensemble.copyToOtherEnsemble(this.ensembleCopy);

				// process traces
				this.processedEnsemble = this.sequenceWorker.work(this.ensembleCopy);
			}

			// update the display
			this.applyStaticCorrection();
			if (redraw_a) {
				this.updateHeaderView();
			} else {
				this.headerView.refreshDisplay();
			}
		} catch (Exception e) {
			// handle exception
			ExceptionMonitor.add(e);
		}
	}

	// apply static correction
	protected void applyStaticCorrection() {
		try {
			// handle invalid parameters
			if (this.modeSelector.getSelectedIndex() == 0) {
				return;
			} else if (this.processedEnsemble == null) {
				return;
			}

			// get the header
			int offsetIndex = this.processedEnsemble.dictionary().getEntryIndex(STRINGS[27], STRINGS[1]);
			int sourceXIndex = this.processedEnsemble.dictionary().getEntryIndex(STRINGS[14], STRINGS[30]);
			int sourceYIndex = this.processedEnsemble.dictionary().getEntryIndex(STRINGS[14], STRINGS[4]);
			int receiverXIndex = this.processedEnsemble.dictionary().getEntryIndex(STRINGS[6], STRINGS[12]);
			int receiverYIndex = this.processedEnsemble.dictionary().getEntryIndex(STRINGS[6], STRINGS[32]);

			// velocity or raytracing
			if (this.modeSelector.getSelectedIndex() == 1) {
				// refractor velocity
				double refractorVelocity = this.velocitySlider.getDoubleValue();

				// calculate yInt
				for (int traceIndex = 0; traceIndex < this.processedEnsemble.traceCount(); traceIndex++) {
					// get the samples and offset
					FloatArrayWrapper samples = this.processedEnsemble.trace(traceIndex).data();
					double offset = this.processedEnsemble.trace(traceIndex).header().getDouble(offsetIndex);

					// refractor increments (in ms)
					double refractorTime = 1000.0 * offset / refractorVelocity;

					// shift sampling
					samples.addShiftToFirstSampleCoord(0 - (float) refractorTime);
				}
			} else if (this.modeSelector.getSelectedIndex() == 2) {
				// for each trace
				for (int traceIndex = 0; traceIndex < this.processedEnsemble.traceCount(); traceIndex++) {
					// get this trace
					EnsembleTrace trace = this.processedEnsemble.trace(traceIndex);
					float refractorTime = 0;

					// get the samples, offset and midpoint
					FloatArrayWrapper samples = trace.data();
					double offset = trace.header().getDouble(offsetIndex);
					double sourceX = 0.5 * (trace.header().getDouble(sourceXIndex) + trace.header().getDouble(receiverXIndex));
					double sourceY = 0.5 * (trace.header().getDouble(sourceYIndex) + trace.header().getDouble(receiverYIndex));

					// get time
					refractorTime = this.model.getTime(sourceX, sourceY, (float) offset, true);

					// shift sampling
					samples.addShiftToFirstSampleCoord(0 - refractorTime);
				}
			}
		} catch (Exception e) {
			// handle exception
			ExceptionMonitor.add(e);
		}
	}

	// called on apply and after picks change
	public void onApply() {
		// nothing to do by default
	}

	// generic object listener
	public void handleGenericObjectListener(java.lang.Object sender, Object data) {
		try {
			if (sender == this.modeSelector) {
				// update velocity or raytracing
				this.syncModelFromControls();
				this.reprocess(true);
			} else if (sender == this.pickHandler) {
				this.model.setPoints(this.pickHandler.pointCount, this.pickHandler.pointOffsets, this.pickHandler.pointTimes);
				this.model.rebuild();

				// only reprocess based on the type of interpolation
				this.reprocess(false);

				// call apply
				this.onApply();
			} else if (sender == this.rangeY) {
				this.headerView.setYRange(this.rangeY.isFixed(), this.rangeY.getMin(), this.rangeY.getMax());
			} else if (sender == this.rangeX) {
				this.headerView.setXRange(this.rangeX.isFixed(), this.rangeX.getMin(), this.rangeX.getMax());
			} else if (sender == this.sequenceWorker) {
				// sequence worker modified
				if (this.sequenceWorker.modified) {
					// recalculate everything
					this.reprocess(false);
				}
			} else if (sender == this.clickHandler) {
				if (this.clickHandler.keyCode == java.awt.event.KeyEvent.VK_R) {
					// add a ray at the point
					this.model.addRay(clickHandler.worldX, clickHandler.worldY);

					// update model and header view
					this.refreshPlot();
					plotPanel.getCanvas().repaint();
					if (this.model.currentPoint == null) {
						this.ensemble.clearTraces(false);
						this.reprocess(true);
					}
				}
			} else if (sender == this.dragHandler) {
				this.updatePick();
			}
		} catch (Exception e) {
			// handle exception
			ExceptionMonitor.add(e);
		}
	}

	// load the ensemble at the selected point
	public void updatePick() {
		try {
			// project the point
			this.cursorX = this.dragHandler.worldX;
			this.cursorY = this.dragHandler.worldY;

			// check binRadio
			if (this.binRadio.isSelected()) {
				this.model.setPosition(this.dragHandler.screenX, this.dragHandler.screenY, this.cursorX, this.cursorY);
				this.model.rebuild();
				this.cursorX = this.model.currentPoint.x;
				this.cursorY = this.model.currentPoint.y;

				// 3D survey
				if (com.BrasaLin.Refraction.RefractionContext.getInstance().is3D()) {
					// set ensemble to bin
					Grid3D_Conversion conversion = com.BrasaLin.Refraction.RefractionContext.getInstance().gridConversion();
					conversion.setWorldLocation(this.cursorX, this.cursorY);
					int binSizeInLines = this.binSizeCombo.getSelectedIndex();
					this.ensemble.clearTraces(false);
					com.BrasaLin.Refraction.RefractionContext.getInstance().ensemble_Bin3D(this.ensemble, conversion.inlineIndex, conversion.crosslineIndex, binSizeInLines, true);
				} else {
					// get 2D bin and size
					BinIndexer binIndexer = com.BrasaLin.Refraction.RefractionContext.getInstance().getBinIndexer();
					int binIndex = binIndexer.getBinIndex(this.cursorX, this.cursorY);
					int binSizeInLines = this.binSizeCombo.getSelectedIndex();

					// set ensemble to bin
					this.ensemble.clearTraces(false);
					com.BrasaLin.Refraction.RefractionContext.getInstance().ensemble_Bin2D(this.ensemble, binIndex, binSizeInLines, true);
				}
			}

			// if cmpRadio
			if (this.cmpRadio.isSelected()) {
				// get load cmp data
				SparseCmpGatherManager cmpTable = com.BrasaLin.Refraction.RefractionContext.getInstance().getGatherManager();

				// get cmp index
				cmpTable.selectNearestCMP(this.dragHandler.worldX, this.dragHandler.worldY, this.ensemble);

				// display it
				com.BrasaLin.Refraction.RefractionContext.getInstance().updateEnsemble(this.ensemble, true, true);
				com.BrasaLin.Refraction.RefractionContext.getInstance().finishEnsemble(this.ensemble);

				// set
				this.model.setCmpPosition(cmpTable.currentX, cmpTable.currentY, 100.0);
			}

			// if shotRadio
			if (this.shotRadio.isSelected()) {
				// project the point onto the model
				this.model.setPosition(this.dragHandler.screenX, this.dragHandler.screenY, this.cursorX, this.cursorY);
				this.model.rebuild();
				this.cursorX = this.model.currentPoint.x;
				this.cursorY = this.model.currentPoint.y;

				this.ensemble.clearTraces(true);
				com.BrasaLin.Refraction.RefractionContext.getInstance().shotTable().selectNearestSpatialPoint(this.cursorX, this.cursorY);
				int shotIndex = com.BrasaLin.Refraction.RefractionContext.getInstance().shotTable().nearestValue;
				com.BrasaLin.Refraction.RefractionContext.getInstance().ensemble_Shot(this.ensemble, shotIndex, true);
				com.BrasaLin.Refraction.RefractionContext.getInstance().finishEnsemble(this.ensemble);
			}

			// reprocess this ensemble
			this.reprocess(true);

			// update basemap
			MapCanvas canvas = this.plotPanel.getCanvas();
			canvas.refresh();
			canvas.repaint();
		} catch (Exception e) {
			// handle exception
			ExceptionMonitor.add(e);
		}
	}

	// refresh velocity model
	protected void refreshVelocityModel() {
		try {
			// get the point
			if (this.model.active == false) {
				return;
			}

			// create station
			if (this.model.currentPoint.stations == null) {
				this.model.setPoints(this.model.pointOffsets.length, this.model.pointOffsets, this.model.pointTimes);
				this.model.rebuild();
			}
		} catch (Exception e) {
			// handle exception
			ExceptionMonitor.add(e);
		}
	}

	private static final char[] KEY = new char[]{101, 80, 22, 64, 29, 28, 40};

	private static final String[] STRINGS;

	static {
		String[] strings = new String[49];
		int stringsIndex = 0;
		String encoded = "";
		int encodedLength = "".length();
		int length = 14;
		int offset = -1;

		outer:
		while (true) {
			if (encodedLength == 0) break;

			int xor = 82;
			offset++;
			String chunk = encoded.substring(offset, offset + length);
			int stage = -1;

			while (true) {

				char[] toCharArray = chunk.toCharArray();
				for (int charIndex = 0; charIndex < toCharArray.length; charIndex++) {
					toCharArray[charIndex] ^= xor ^ KEY[charIndex % KEY.length];
				}
				strings[stringsIndex++] = new String(toCharArray).intern();
				offset += length;

				if (stage == 0) {
					if (offset >= encodedLength) {
						break outer;
					}
					length = encoded.charAt(offset);
				} else {
					if (offset < encodedLength) {
						length = encoded.charAt(offset);
						continue outer;
					}

					// switch to the second table
					encoded = "";
					encodedLength = "".length();
					length = 3;
					offset = -1;
				}

				xor = 19;
				offset++;
				chunk = encoded.substring(offset, offset + length);
				stage = 0;
			}
		}
		STRINGS = strings;
	}

}
