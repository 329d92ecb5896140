package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Uphole.ConfigData;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Refraction.Uphole.UpholeStation;
import com.BrasaLin.Refraction.Uphole.UpholeTableLoader;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.ChartPanel;
import com.BrasaLin.Windows.Java2D.Paintables.BoundsPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.UpholeSectionLayer;
import com.BrasaLin.Windows.Java2D.Paintables.PickRegionLayer;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BoxSelector;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.CmpEventHandler;
import com.BrasaLin.Windows.Shared.MenuButton;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UpholeWindow extends JSplitPane implements ActionListener,
		GenericObjectListener.Listener, ItemListener, Messenger.Listener,
		MenuButton.MenuItemListener, ApplicationPanel, ChangeListener {
	protected JButton openButton = new JButton(stringTable[34]);
	protected JButton saveButton = new JButton(stringTable[26]);
	protected JButton importButton = new JButton(stringTable[43]);
	protected JCheckBox firstLayerCheckBox = new JCheckBox(stringTable[16]);
	protected JCheckBox secondLayerCheckBox = new JCheckBox(stringTable[27]);
	protected JButton refreshButton = new JButton(stringTable[8]);
	protected JComboBox methodCombo = new JComboBox();
	protected UpholeModel model;
	protected PlotPanel upholePanel;
	protected ClickHandler pointPicker;
	protected BoxSelector boxPicker;
	protected CmpEventHandler rangeSelector;
	protected JTextField depthField = new JTextField(stringTable[17]);
	protected PlotPanel gridPanel;
	protected JTextField maxOffsetField = new JTextField(stringTable[6]);
	protected JTextField gridSpacingField = new JTextField(stringTable[37]);
	protected JComboBox interpolationCombo = new JComboBox();
	protected JButton computeButton = new JButton(stringTable[5]);
	protected PlotPanel rightMapPanel;
	protected PlotPanel leftMapPanel;
	protected ChartPanel multiPanel;
	public PickRegionLayer selectionLayer = new PickRegionLayer();

	private static final String[] stringTable;

	// Decodes the string table
	static {
		String[] decoded = new String[44];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0007';
		int position = -1;
		outer: while (true) {
			if (encodedLength == 0) break;
			int key = 77;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String plain = new String(chars).intern();
						switch (mode) {
						case 0:
							decoded[count++] = plain;
							if ((position += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(position);
								break;
							}
							break outer;
						default:
							decoded[count++] = plain;
							if ((position += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(position);
								continue outer;
							}
							encoded = "";
							encodedLength = "".length();
							chunkLength = '\u0002';
							position = -1;
							break;
						}
						key = 54;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						mode = 0;
						break;
					}
					int mask;
					switch (index % 7) {
					case 0:
						mask = 6;
						break;
					case 1:
						mask = 61;
						break;
					case 2:
						mask = 109;
						break;
					case 3:
						mask = 120;
						break;
					case 4:
						mask = 64;
						break;
					case 5:
						mask = 41;
						break;
					default:
						mask = 93;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
		stringTable = decoded;
	}

	@Override
	public String getTitle() {
		return stringTable[40];
	}

	@Override
	public String getSubtitle() {
		return stringTable[31];
	}

	@Override
	public String getDescription() {
		return stringTable[32];
	}

	@Override
	public boolean isClosable() {
		return true;
	}

	public UpholeWindow() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {
			this.model = RefractionContext.getInstance().getUpholeModel();
			this.pointPicker = new ClickHandler(1);
			this.pointPicker.addListener(this);
			this.boxPicker = new BoxSelector();
			this.boxPicker.addListener(this);
			this.rangeSelector = new CmpEventHandler();
			this.rangeSelector.addListener(this);
			this.setLeftComponent(this.createMainSplit());
			this.setRightComponent(this.createTabs());
			String string = RefractionContext.getInstance().parameters()
					.ParameterTree_get(stringTable[33]).double_get(stringTable[39], 20.0)
					+ "";
			this.depthField.setText(string);
			string = this.depthField.getText();
			this.applyDepthSettings();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	protected JComponent createControlPanel() {
		try {
			LinearLayoutWidget linearLayoutWidget = LinearLayoutWidget.vert(0,
					null);
			linearLayoutWidget.addComponent(this.openButton, 0);
			linearLayoutWidget.addComponent(this.saveButton, 0);
			linearLayoutWidget.addComponent(this.importButton, 0);
			this.importButton.addActionListener(this);
			this.openButton.addActionListener(this);
			this.saveButton.addActionListener(this);
			linearLayoutWidget.addHorzPair(new JLabel(stringTable[12]), 1,
					this.depthField, 8);
			this.depthField.addActionListener(this);
			linearLayoutWidget.addStretch(10);
			LinearLayoutWidget linearLayoutWidget2 = LinearLayoutWidget.horz(0,
					null);
			linearLayoutWidget2.addComponent(this.firstLayerCheckBox, 0);
			linearLayoutWidget2.addComponent(this.secondLayerCheckBox, 0);
			linearLayoutWidget2.addComponent(this.refreshButton, 0);
			linearLayoutWidget2.addStretch(10);
			linearLayoutWidget.addComponent(linearLayoutWidget2, 0);
			this.firstLayerCheckBox.addActionListener(this);
			this.secondLayerCheckBox.addActionListener(this);
			this.refreshButton.addActionListener(this);
			linearLayoutWidget2 = LinearLayoutWidget.horz(0, null);
			linearLayoutWidget2.addComponent(new JLabel(stringTable[41]), 0);
			linearLayoutWidget2.addComponent(this.methodCombo, 0);
			this.methodCombo.addItem(stringTable[18]);
			this.methodCombo.addItem(stringTable[15]);
			this.methodCombo.addActionListener(this);
			linearLayoutWidget2.addStretch(10);
			linearLayoutWidget.addComponent(linearLayoutWidget2, 0);
			return linearLayoutWidget;
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	protected JComponent createUpholePanel() {
		try {
			this.upholePanel = new PlotPanel(true);
			this.upholePanel.setAxesVisible(true, true);
			this.upholePanel.setGridVisible(true, true);
			this.upholePanel.getCanvas().resetView();
			return this.upholePanel;
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	protected void rebuildModel() {
		try {
			MapCanvas mapCanvas = this.upholePanel.getCanvas();
			mapCanvas.clearHandlers();
			mapCanvas = this.gridPanel.getCanvas();
			mapCanvas.clearHandlers();
			if (this.model.stations.size() < 1) {
				return;
			}
			if (this.methodCombo.getSelectedIndex() == 0) {
				this.upholePanel.getCanvas().addHandler(
						this.pointPicker);
				this.upholePanel.getCanvas().addHandler(this.boxPicker);
				this.gridPanel.getCanvas().addHandler(
						this.pointPicker);
				this.gridPanel.getCanvas().addHandler(this.boxPicker);
			} else {
				this.upholePanel.getCanvas().addHandler(
						this.rangeSelector);
				this.gridPanel.getCanvas().addHandler(this.rangeSelector);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	protected void redrawMap() {
		try {
			MapCanvas mapCanvas = this.upholePanel.getCanvas();
			mapCanvas.clearLayers();
			mapCanvas.clearHandlers();
			if (this.firstLayerCheckBox.isSelected()) {
				mapCanvas.addLayer(this.createPointLayer(stringTable[4]),
						0);
			}
			if (this.secondLayerCheckBox.isSelected()) {
				mapCanvas.addLayer(this.createPointLayer(stringTable[30]),
						0);
			}
			mapCanvas.addLayer(this.model, 0);
			mapCanvas.addLayer(this.selectionLayer, 1000);
			mapCanvas.getDisplay()
					.setAxisDirection(Display.AxisDirection.Basemap);
			mapCanvas.refresh();
			this.rebuildModel();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	protected PointLayer createPointLayer(String string) {
		try {
			PointLayer pointLayer = new PointLayer();
			String label = string + stringTable[42];
			pointLayer.initialize();
			pointLayer.drawLabels = false;
			RefractionContext refractionContext = RefractionContext.getInstance();
			if (string == stringTable[36]) {
				pointLayer.setTable(refractionContext.receiverTable());
				pointLayer.symbol = Java2D_PointSymbol.Plus;
			}
			if (string == stringTable[35]) {
				pointLayer.setTable(refractionContext.shotTable());
				pointLayer.symbol = Java2D_PointSymbol.HollowSquare;
			}
			pointLayer.drawOutline = false;
			pointLayer.color = Color.LIGHT_GRAY;
			pointLayer.drawLegend = false;
			pointLayer.setXColumn(stringTable[13]);
			pointLayer.setYColumn(stringTable[14]);
			return pointLayer;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return null;
		}
	}

	protected JComponent createMainSplit() {
		try {
			JSplitPane jSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			jSplitPane.setTopComponent(this.createControlPanel());
			jSplitPane.setBottomComponent(this.createUpholePanel());
			return jSplitPane;
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	protected void computeGrid() {
		try {
			MapCanvas mapCanvas = this.gridPanel.getCanvas();
			mapCanvas.clearLayers();
			mapCanvas.clearHandlers();
			if (this.model.stations.size() >= 1) {
				double maxOffset = Tools_Widget.extractDouble(this.maxOffsetField, 0.0,
						0.0, 2000.0);
				double gridSpacing = Tools_Widget.extractDouble(this.gridSpacingField,
						100.0, 5.0, 1000.0);
				boolean firstMethod = this.interpolationCombo.getSelectedIndex() == 0;
				GridInterpolator gridInterpolator = new GridInterpolator(
						this.model, gridSpacing, firstMethod,
						maxOffset);
				mapCanvas.addLayer(gridInterpolator, 0);
				mapCanvas.addLayer(this.selectionLayer, 1000);
			}
			mapCanvas.addLayer(this.model, 2000);
			mapCanvas.getDisplay()
					.setAxisDirection(Display.AxisDirection.Basemap);
			mapCanvas.refresh();
			this.rebuildModel();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	protected void refreshLayers() {
		try {
			MapCanvas mapCanvas = this.rightMapPanel.getCanvas();
			mapCanvas.clearLayers();
			mapCanvas.clearHandlers();
			MapCanvas mapCanvas2 = this.leftMapPanel.getCanvas();
			mapCanvas2.clearLayers();
			mapCanvas2.clearHandlers();
			if (this.model.selection == null) {
				return;
			}
			mapCanvas2.addLayer(this.model, 4001);
			mapCanvas.addLayer(this.model, 4000);
			mapCanvas2.addLayer(this.model.selection, 1000);
			mapCanvas.addLayer(this.model.selection, 2000);
			BoundsPaintable boundsPaintable = new BoundsPaintable();
			boundsPaintable.showBorder = true;
			boundsPaintable.showGrid = true;
			mapCanvas2.addLayer(boundsPaintable, 1000);
			mapCanvas2.addLayer(this.model.selection, 1000);
			boundsPaintable = new BoundsPaintable();
			boundsPaintable.showBorder = true;
			boundsPaintable.showGrid = true;
			mapCanvas.addLayer(boundsPaintable, 1000);
			mapCanvas.addLayer(this.model.selection, 2000);
			mapCanvas2.getDisplay()
					.setAxisDirection(Display.AxisDirection.Inverted);
			mapCanvas.getDisplay()
					.setAxisDirection(Display.AxisDirection.Inverted);
			this.leftMapPanel.setTitle(stringTable[7]);
			this.leftMapPanel.setSubtitle(stringTable[19]);
			this.rightMapPanel.setTitle(stringTable[23]);
			this.rightMapPanel.setSubtitle(stringTable[2]);
			mapCanvas2.refresh();
			mapCanvas.refresh();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	protected JComponent createMultiPanel() {
		try {
			LinearLayoutWidget linearLayoutWidget = LinearLayoutWidget.vert(0,
					null);
			LinearLayoutWidget linearLayoutWidget2 = LinearLayoutWidget.horz(0,
					null);
			this.multiPanel = new ChartPanel(2);
			linearLayoutWidget2.addStretch(10);
			linearLayoutWidget.addComponent(linearLayoutWidget2, 0);
			linearLayoutWidget.addComponent(this.multiPanel, 10);
			return linearLayoutWidget;
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	protected JComponent createGridPanel() {
		try {
			LinearLayoutWidget linearLayoutWidget = LinearLayoutWidget.vert(0,
					null);
			this.gridPanel = new PlotPanel(false);
			this.gridPanel.setAxesVisible(true, true);
			this.gridPanel.setGridVisible(true, true);
			this.gridPanel.getCanvas().resetView();
			LinearLayoutWidget linearLayoutWidget2 = LinearLayoutWidget.horz(0,
					null);
			this.interpolationCombo.addItem(stringTable[21]);
			this.interpolationCombo.addItem(stringTable[3]);
			linearLayoutWidget2.addComponent(this.interpolationCombo, 1);
			linearLayoutWidget2.addComponent(new JLabel(stringTable[25]), 0);
			linearLayoutWidget2.addComponent(this.maxOffsetField, 1);
			this.interpolationCombo.addActionListener(this);
			this.maxOffsetField.addActionListener(this);
			linearLayoutWidget2.addComponent(new JLabel(stringTable[10]), 0);
			linearLayoutWidget2.addComponent(this.gridSpacingField, 1);
			this.gridSpacingField.addActionListener(this);
			linearLayoutWidget2.addComponent(this.computeButton, 1);
			this.computeButton.addActionListener(this);
			linearLayoutWidget2.addStretch(10);
			linearLayoutWidget.addComponent(linearLayoutWidget2, 0);
			linearLayoutWidget.addComponent(this.gridPanel, 10);
			return linearLayoutWidget;
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	protected JComponent createTabs() {
		try {
			JTabbedPane jTabbedPane = new JTabbedPane();
			JSplitPane jSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			this.rightMapPanel = new PlotPanel(false);
			this.rightMapPanel.setAxesVisible(true, true);
			this.rightMapPanel.setLegendVisible(false);
			this.rightMapPanel.setGridVisible(true, true);
			this.rightMapPanel.getCanvas().resetView();
			this.leftMapPanel = new PlotPanel(false);
			this.leftMapPanel.setAxesVisible(true, true);
			this.leftMapPanel.setLegendVisible(false);
			this.leftMapPanel.setGridVisible(true, true);
			this.leftMapPanel.getCanvas().resetView();
			this.rightMapPanel.setMinimumSize(new Dimension(300, 300));
			this.leftMapPanel.setMinimumSize(new Dimension(300, 300));
			jSplitPane.setLeftComponent(this.leftMapPanel);
			jSplitPane.setRightComponent(this.rightMapPanel);
			jTabbedPane.add(stringTable[28], jSplitPane);
			jTabbedPane.add(stringTable[38], this.createGridPanel());
			jTabbedPane.add(stringTable[11], this.createMultiPanel());
			return jTabbedPane;
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	@Override
	public void stateChanged(ChangeEvent changeEvent) {
	}

	@Override
	public void onItemSelected(MenuButton menuButton, String string) {
	}

	public void handleMessenger(Messenger.Message message, Object sender,
			Object data) {
	}

	@Override
	public void itemStateChanged(ItemEvent itemEvent) {
	}

	protected void refreshMultiView() {
		try {
			this.multiPanel.clear();
			if (this.selectionLayer.x1 < -9999.0) {
				return;
			}
			this.selectionLayer.filled = false;
			this.selectionLayer.outlined = true;
			this.selectionLayer.lineStyle = 0;
			this.selectionLayer.lineColor = Color.BLACK;
			RefractionContext refractionContext = RefractionContext.getInstance();
			if (this.model.stations.size() < 1) {
				return;
			}
			UpholeSectionLayer contourLayer = new UpholeSectionLayer(
					stringTable[22],
					this.selectionLayer.x1, this.selectionLayer.y1,
					this.selectionLayer.x2, this.selectionLayer.y2, 200);
			contourLayer.setModel(this.model);
			this.multiPanel.getCanvas(0).addLayer(contourLayer, 2000);
			this.multiPanel.getCanvas(1).addLayer(contourLayer, 2001);
			BoundsPaintable boundsPaintable = new BoundsPaintable();
			boundsPaintable.showBorder = true;
			boundsPaintable.showGrid = false;
			this.multiPanel.getCanvas(0).addLayer(boundsPaintable, 1000);
			this.multiPanel.getCanvas(1).addLayer(boundsPaintable, 1000);
			this.multiPanel.setAxisDirection(Display.AxisDirection.Normal);
			this.multiPanel.refresh();
			this.upholePanel.getCanvas().refresh();
			this.gridPanel.getCanvas().refresh();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	public void handleGenericObjectListener(Object source, Object value) {
		try {
			if (source == this.rangeSelector) {
				if (this.rangeSelector.dragging) {
					return;
				}
				if (this.model.stations.size() >= 1) {
					this.selectionLayer.x1 = this.rangeSelector.x1;
					this.selectionLayer.y1 = this.rangeSelector.y1;
					this.selectionLayer.x2 = this.rangeSelector.x2;
					this.selectionLayer.y2 = this.rangeSelector.y2;
					this.refreshMultiView();
				}
				return;
			}
			if (source == this.boxPicker) {
				if (this.model.stations.size() >= 1) {
					this.model.selectRange(this.boxPicker.startValue,
							this.boxPicker.endValue);
					this.rightMapPanel.getCanvas().refresh();
					this.leftMapPanel.getCanvas().refresh();
				}
				return;
			}
			if (source == this.pointPicker) {
				this.model.selectPoint(this.pointPicker.screenX,
						this.pointPicker.screenY);
				this.gridPanel.getCanvas().refresh();
				this.upholePanel.getCanvas().refresh();
				this.refreshLayers();
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		try {
			if (actionEvent.getSource() == this.computeButton
					|| actionEvent.getSource() == this.gridSpacingField
					|| actionEvent.getSource() == this.maxOffsetField
					|| actionEvent.getSource() == this.interpolationCombo) {
				this.computeGrid();
			}
			if (actionEvent.getSource() == this.methodCombo) {
				this.rebuildModel();
			}
			if (actionEvent.getSource() == this.depthField) {
				this.applyDepthSettings();
				this.refreshMultiView();
			}
			if (actionEvent.getSource() == this.refreshButton
					|| actionEvent.getSource() == this.secondLayerCheckBox
					|| actionEvent.getSource() == this.firstLayerCheckBox) {
				this.redrawMap();
			}
			if (actionEvent.getSource() == this.importButton) {
				this.importFile();
			}
			if (actionEvent.getSource() == this.openButton) {
				this.loadFile();
			}
			if (actionEvent.getSource() == this.saveButton) {
				this.saveFile();
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	protected void loadFile() {
		try {
			String string = Tools_Chooser.getFileName();
			RefractionContext refractionContext = RefractionContext.getInstance();
			refractionContext.getUpholeModel().load(string);
			this.smoothStations();
			refractionContext.notifyChanged();
			this.applyDepthSettings();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	protected void saveFile() {
		try {
			String string = Tools_Chooser.getFileName();
			RefractionContext refractionContext = RefractionContext.getInstance();
			refractionContext.getUpholeModel().save(string);
			refractionContext.notifyChanged();
			this.applyDepthSettings();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	protected void importFile() {
		try {
			String string = Tools_Chooser.getFileName();
			RefractionContext refractionContext = RefractionContext.getInstance();
			ConfigData configData = new ConfigData();
			configData.inputFile = string;
			UpholeTableLoader.loadTable(configData);
			ColumnMappingPanel columnMappingPanel = new ColumnMappingPanel(configData);
			UpholeRowEditor upholeRowEditor = new UpholeRowEditor(configData);
			ArrayList<WizardDialog.WizardPage> pages = new ArrayList<WizardDialog.WizardPage>();
			pages.add(new WizardDialog.WizardPage(columnMappingPanel, "Station columns", "The columns of the position and the name of the stations"));
			pages.add(new WizardDialog.WizardPage(upholeRowEditor, "Measurement columns", "The depth and time columns of each measurement"));
			WizardDialog wizardDialog = new WizardDialog(pages, "Uphole import", 800, 700);
			wizardDialog.showDialog();
			if (!wizardDialog.accepted) {
				return;
			}
			columnMappingPanel.renameMatchingColumns();
			ArrayList<String> names = new ArrayList<String>(Arrays.asList(ColumnMappingPanel.assignedNames()));
			for (int row = 0; row < 10; row++) {
				names.add(upholeRowEditor.findFirstEntry(row));
				names.add(upholeRowEditor.findSecondEntry(row));
			}
			refractionContext.getUpholeModel().importFile(configData, names);
			this.smoothStations();
			refractionContext.notifyChanged();
			this.applyDepthSettings();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	// Weighted average over the shot and receiver tables for each station;
	// the weight falls off with the fourth power of the distance.
	public void smoothStations() {
		try {
			RefractionContext refractionContext = RefractionContext.getInstance();
			UpholeModel upholeModel = refractionContext.getUpholeModel();
			for (UpholeStation upholeStation : upholeModel.stations) {
				double weightedSum = 0.0;
				double weightTotal = 1.0E-20;
				for (int tableIndex = 0; tableIndex <= 1; tableIndex++) {
					Table_Abstract table = refractionContext.shotTable();
					if (tableIndex == 1) {
						table = refractionContext.receiverTable();
					}
					int xColumn = table.column_indexOfColumn(stringTable[0]);
					int yColumn = table.column_indexOfColumn(stringTable[29]);
					int valueColumn = table.column_indexOfColumn(stringTable[1]);
					int skipColumn = table.column_indexOfColumn(stringTable[20]);
					for (int row = 0; row < table.row_count(); row++) {
						if (!table.getBool(row, skipColumn)) {
							double x = table.getDouble(row, xColumn);
							double y = table.getDouble(row, yColumn);
							double value = table.getDouble(row, valueColumn);
							double dx = x - upholeStation.x;
							double dy = y - upholeStation.y;
							double distanceSquared = dx * dx + dy * dy;
							double weight = 1000000.0
									/ (1000000.0 + distanceSquared * distanceSquared);
							weightedSum += value * weight;
							weightTotal += weight;
						}
					}
				}
				upholeStation.value = weightedSum / weightTotal;
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	protected void applyDepthSettings() {
		try {
			String string = this.depthField.getText() + "";
			double depth = Tools_Widget.extractDouble(this.depthField, 10.0, 3.0,
					100.0);
			this.model.clear();
			this.model.compute(150, depth);
			this.redrawMap();
			this.refreshLayers();
			RefractionContext refractionContext = RefractionContext.getInstance();
			ParameterTree parameterTree = refractionContext.parameters();
			parameterTree = parameterTree.ParameterTree_get(stringTable[9]);
			parameterTree.double_put(stringTable[24], depth);
			refractionContext.saveParameters();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
}
