package com.BrasaLin.Windows.Refraction.FWI;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.LayerFactory;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.FWI.FwiModel;
import com.BrasaLin.Refraction.Tomography.EikonalSolver;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.CmpEventHandler;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.ChartPanel;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Refraction.Tomography.InversionDialog;
import com.BrasaLin.Windows.Shared.MenuButton;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class FwiPanel extends JSplitPane 
	implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, MenuButton.MenuItemListener, ApplicationPanel {
	
	@Override 
	public String getTitle() { return strings[64]; }

	@Override 
	public String getSubtitle() { return strings[51]; }

	@Override 
	public String getDescription() { return strings[87]; }

	@Override 
	public boolean isClosable() { return true; }

	protected ModelViewPanel sourcePanel = new ModelViewPanel(true);
	protected ModelViewPanel receiverPanel = new ModelViewPanel(false);
	
	protected ChartPanel tomoView;
	
	protected CmpEventHandler mapEvents = new CmpEventHandler();
	protected JButton runButton;
	
	protected ComboStringListWrapper modelList = new ComboStringListWrapper();
	protected boolean suppressEvents = true;
	
	protected JLabel minOffsetLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel maxOffsetLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel dxLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel dzLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel sizeLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel memoryLabel = new JLabel("", JLabel.RIGHT);

	protected JTextField titleField = new JTextField(strings[65]);
	protected JTextField nameField = new JTextField(strings[34]);
	protected JTextField pathField = new JTextField(strings[82]);
	protected JTextField fileField = new JTextField(strings[2]);
	
	protected JButton addButton;
	
	protected JTextField statusField = new JTextField("");
	protected JButton removeButton;
	protected ComboStringListWrapper subdirList;
	
	protected JTextField offsetField = new JTextField(strings[63]);
	protected JTextField spacingField = new JTextField(strings[88]);
	protected JCheckBox gridCheck = new JCheckBox(strings[61]);
	
	protected DefaultListModel<String> listModel = new DefaultListModel<>();
	protected JList<String> pickList = new JList<>();
	protected JButton pickButton;

	protected JTextField startModelField = new JTextField(strings[0]);	
	protected JButton loadModelButton;
	protected JCheckBox useStartCheck = new JCheckBox(strings[41]);
	protected JButton exportButton;
	
	protected ButtonGroup sourceGroup = new ButtonGroup();
	protected JRadioButton linearRadio = new JRadioButton(strings[79]);
	protected JRadioButton logRadio = new JRadioButton(strings[52]);
	
	protected JLabel infoLabel = new JLabel(" ");
	
	protected JTextField limitField = new JTextField(strings[24]);
	protected JTextField maxValueField = new JTextField(strings[10]);
	protected JTextField minValueField = new JTextField(strings[11]);
	protected JTextField lowerBoundField = new JTextField(strings[70]);
	protected JTextField upperBoundField = new JTextField(strings[30]);
	protected JCheckBox exportMapCheck = new JCheckBox(strings[15]);
	protected JCheckBox useNoiseCheck = new JCheckBox(strings[44]);
	protected JTextField noiseField = new JTextField("");
	protected JCheckBox useWeightCheck = new JCheckBox(strings[29]);
	protected JTextField weightField = new JTextField(strings[78]);
	
	protected InversionDialog tomography;
	
	protected String columnName;
	
	public FwiPanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {
			setLeftComponent(createLeftPanel());
			setRightComponent(createRightPanel());
			
			Messenger.singleton().addListener(this);
			loadModelList();
			loadSelectedModel();
		} catch(Exception error) { ExceptionMonitor.add(error); }
	}
	
	protected ComboStringListWrapper createTraceColumnCombo() {
		try {
			ComboStringListWrapper combo = new ComboStringListWrapper(strings[55]);
			ITraceTable table = RefractionContext.getInstance().getTraceData().traceTable();
			ArrayList<String> names = table.columns(strings[8]);
			combo.setStringArray(names);
			combo.listener().addListener(this);
			return combo;
		} catch(Exception error) { ExceptionMonitor.add(error); }
		return null;
	}
	
	protected JComponent createRightPanel() {
		try {
			JTabbedPane tabs = new JTabbedPane();

			tabs.addTab(strings[84], receiverPanel);
			
			tomoView = new ChartPanel(2);
			tabs.addTab(strings[73], tomoView);
			
			return tabs;
		} catch(Exception error) { ExceptionMonitor.add(error); }
		return null;
	}
	
	protected JComponent createLeftPanel() {
		try {
			JTabbedPane tabs = new JTabbedPane();

			tabs.addTab(strings[36], createModelPanel());
			tabs.addTab(strings[91], createReceiverPanel());
			tabs.addTab(strings[53], createSourcePanel());
			tabs.addTab(strings[48], createSettingsPanel());
			tabs.addTab(strings[85], createPickPanel());
			
			return tabs;
		} catch(Exception error) { ExceptionMonitor.add(error); }
		return null;
	}

	protected JComponent createPickPanel() {
		try {
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
			pickButton = panel.createButton(strings[42], this, 0);
			panel.addComponent(new JScrollPane(pickList), 10);
			return panel;
		} catch(Exception error) { ExceptionMonitor.add(error); }
		return null;
	}
	
	protected void clearPickList() {
		try {
			listModel.clear();
		} catch(Exception error) { ExceptionMonitor.add(error); }
	}
	
	protected JComponent createSourcePanel() {
		try {
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
			
			sourceGroup.add(linearRadio);
			sourceGroup.add(logRadio);
			linearRadio.setSelected(true);
			linearRadio.addActionListener(this);
			logRadio.addActionListener(this);

			GridLayoutWidget grid = panel.createGridLayoutWidget(3, strings[94], 0);
			
			int row = 0;
			grid.addSimple(row++, linearRadio, minValueField);
			grid.addSimple(row++, logRadio, maxValueField);
			minValueField.setEnabled(linearRadio.isSelected());
			maxValueField.setEnabled(logRadio.isSelected());
			
			grid = panel.createGridLayoutWidget(0, strings[16], 0);
			row = 0;
			grid.addSimple(row++, new JLabel(strings[90]), lowerBoundField);
			grid.addSimple(row++, new JLabel(strings[76]), upperBoundField);

			String label = strings[12];
			LinearLayoutWidget noisePanel = panel.createVertical(0, strings[4], 0);
			noisePanel.addComponent(new JLabel(label, JLabel.CENTER), 0);
			noisePanel.addComponent(useNoiseCheck, 0);
			useNoiseCheck.setSelected(true);
			noisePanel.addHorzPair(new JLabel(strings[57]), 0, noiseField, 10);

			label = strings[47];
			LinearLayoutWidget weightPanel = panel.createVertical(0, strings[59], 0);
			weightPanel.addComponent(new JLabel(label, JLabel.CENTER), 0);
			weightPanel.addComponent(useWeightCheck, 0);
			useWeightCheck.setSelected(false);
			weightPanel.addHorzPair(new JLabel(strings[27]), 0, weightField, 10);

			panel.addHorzPair(new JLabel(strings[60]), 0, limitField, 10);
			panel.addComponent(exportMapCheck, 0);
			exportButton = panel.createButton(strings[40], this, 0);
			panel.addComponent(infoLabel, 0);
			panel.addStretch(10);
			
			return panel;
		} catch(Exception error) { ExceptionMonitor.add(error); }
		return null;
	}
	
	protected JComponent createReceiverPanel() {
		try {
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
			
			addButton = new JButton(strings[92]);
			addButton.addActionListener(this);
			removeButton = new JButton(strings[32]);
			removeButton.addActionListener(this);

			subdirList = createTraceColumnCombo();
			GridLayoutWidget grid = panel.createGridLayoutWidget(3, strings[66], 0);
			int row = 0;
			grid.addSimple(row++, new JLabel(" "), gridCheck);
			grid.addSimple(row++, new JLabel(strings[20]), offsetField);
			grid.addSimple(row++, new JLabel(strings[45]), spacingField);

			grid = panel.createGridLayoutWidget(3, strings[77], 0);
			row = 0;
			grid.addSimple(row++, new JLabel(strings[54]), titleField);
			grid.addSimple(row++, new JLabel(strings[6]), nameField);
			grid.addSimple(row++, new JLabel(strings[39]), pathField);
			grid.addSimple(row++, new JLabel(strings[80]), fileField);
			grid.addSimple(row++, new JLabel(strings[72]), subdirList);
			grid.addSimple(row++, new JLabel(" "), addButton);
			grid.addSimple(row++, new JLabel(strings[26]), statusField);
			grid.addSimple(row++, new JLabel(" "), removeButton);
			
			int cpus = Runtime.getRuntime().availableProcessors();
			if(cpus <= 2) {
				removeButton.setEnabled(false);
				statusField.setEnabled(false);
				JLabel warning = new JLabel(strings[13]);
				warning.setForeground(Color.red);
				grid.addComponent(warning, row++, 0, 1.0, 1.0, 1, 2);
			}
			
			panel.addStretch(10);
			
			return panel;
		} catch(Exception error) { ExceptionMonitor.add(error); }
		return null;
	}
	
	protected JComponent createSettingsPanel() {
		try {
			LinearLayoutWidget panel = LinearLayoutWidget.vert(3, null);
			LinearLayoutWidget group = panel.createVertical(0, strings[68], 0);
			JLabel warning = new JLabel(strings[23], JLabel.CENTER);
			warning.setForeground(Color.red);
			group.addComponent(warning, 0);
			group.addHorzPair(new JLabel(strings[71]), 0, startModelField, 10);
			group.addComponent(useStartCheck, 0);
			useStartCheck.setSelected(true);
			loadModelButton = group.createButton(strings[35], this, 0);
			Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);
			panel.addStretch(10);
			return panel;
		} catch(Exception error) { ExceptionMonitor.add(error); }
		return null;
	}
	
	protected JComponent createModelPanel() {
		try {
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
			
			LinearLayoutWidget row = panel.createHorizontal(0, strings[74], 0);
			row.addComponent(modelList, 10);
			modelList.listener().addListener(this);
			runButton = row.createButton(strings[58], this, 0);

			GridLayoutWidget grid = panel.createGridLayoutWidget(0, strings[25], 0);
			
			int index = 0;
			grid.addSimple(index++, new JLabel(strings[46]), minOffsetLabel);
			grid.addSimple(index++, new JLabel(strings[75]), maxOffsetLabel);
			grid.addSimple(index++, new JLabel(strings[67]), dxLabel);
			grid.addSimple(index++, new JLabel(strings[31]), dzLabel);
			grid.addSimple(index++, new JLabel(strings[33]), sizeLabel);
			grid.addSimple(index++, new JLabel(strings[3]), memoryLabel);
			
			JLabel info = new JLabel(strings[18], JLabel.CENTER);
			info.setForeground(Color.blue);
			info.setBorder(BorderFactory.createRaisedBevelBorder());
			panel.addComponent(info, 0);
			
			panel.addComponent(sourcePanel, 11);
			
			sourcePanel.mapView.getCanvas().enableSelection();
			sourcePanel.mapView.getCanvas().addHandler(mapEvents);
			mapEvents.addListener(this);
			
			return panel;
		} catch(Exception error) { ExceptionMonitor.add(error); }
		return null;
	}
	
	protected void loadModelList() {
		boolean safeMode = isSafeMode();
		try {
			suppressEvents = true;
			RefractionContext context = RefractionContext.getInstance();
			String path = context.fwiDirectory();
			ArrayList<String> list = Tools_FileSystem.subdirectories(path, false);
			ArrayList<String> clean = new ArrayList<>();
			for(String directory : list) {
				if(safeMode) return;
				if(!directory.equalsIgnoreCase(strings[95])) clean.add(directory);
			}
			modelList.setStringArray(clean);
			suppressEvents = false;
		} catch(Exception error) { ExceptionMonitor.add(error); }
	}
	
	protected void refreshDisplay() {
		try {
			RefractionContext context = RefractionContext.getInstance();
			FwiModel model = context.fwiModel();
			sourcePanel.refreshFrequencies();
			receiverPanel.refreshFrequencies();
			clearPickList();
			if(model == null) {
				minOffsetLabel.setText("");
				maxOffsetLabel.setText("");
				dxLabel.setText("");
				dzLabel.setText("");
				sizeLabel.setText("");
				memoryLabel.setText("");
				return;
			}
			minOffsetLabel.setText(Double.toString(model.minOffset()));
			maxOffsetLabel.setText(Double.toString(model.frequencyStep()));
			dxLabel.setText(Integer.toString(model.countX()));
			dzLabel.setText(Integer.toString(model.countZ()));
			sizeLabel.setText(Integer.toString(model.frequencyCount()));
			double bytes = model.countX() * (double)model.countZ() * model.frequencyCount() * 8.0;
			bytes *= 1.0E-6;
			int megaBytes = 1 + (int)bytes;
			memoryLabel.setText(Integer.toString(megaBytes));
			sourcePanel.redrawMap();
			receiverPanel.redrawMap();
		} catch(Exception error) { ExceptionMonitor.add(error); }
	}
	
	protected void loadSelectedModel() {
		try {
			String selectedString = modelList.getSelectedString();
			if(selectedString == null) return;
			if(selectedString.length() < 1) return;
			FwiModel model = new FwiModel(selectedString);
			RefractionContext.getInstance().setFwiModel(model);
			refreshDisplay();
		} catch(Exception error) { ExceptionMonitor.add(error); }
	}
	
	protected void runInversion() {
		try {
			try {
				if(tomography == null) tomography = 
						new InversionDialog(InversionDialog.Kind.FWI3D, InversionDialog.Mode.Linear);
			} catch(Exception error) { throw error; }
			tomography.showDialog();
			if(tomography.accepted) {
				loadModelList();
				FwiModel model = RefractionContext.getInstance().fwiModel();
				try {
					if(model != null) {
						suppressEvents = true;
						modelList.setPreferredSelected(model.name());
						suppressEvents = false;
					}
				} catch(Exception error) { throw error; }
				refreshDisplay();
			}
		} catch(Exception error) { ExceptionMonitor.add(error); }
	}
	
	protected void applyStartModel() {
		try {
			RefractionContext context = RefractionContext.getInstance();
			FwiModel model = context.fwiModel();
			if(model == null) {
				JOptionPane.showMessageDialog(null, strings[38], strings[1], JOptionPane.ERROR_MESSAGE);
				return;
			}
			int count = RefractionContext.session().picks().pickCount();
			if(count < 1) {
				JOptionPane.showMessageDialog(null, strings[56], strings[22], JOptionPane.ERROR_MESSAGE);
				return;
			}
			double startValue = Tools_Widget.extractDouble(startModelField, 100, 1, 1000);
			boolean autoApply = useStartCheck.isSelected();
			model.createStartModel((float)startValue, autoApply);
			clearPickList();
		} catch(Exception error) { ExceptionMonitor.add(error); }
	}

	protected void saveResults() {
		try {
			RefractionContext context = RefractionContext.getInstance();
			FwiModel model = context.fwiModel();
			if(model == null) return;
			try {
				exportTable(model.shots, context.shotTable(), strings[19], false);
				exportTable(model.receivers, context.receiverTable(), strings[28], true);
				if(exportMapCheck.isSelected()) LayerFactory.createMapLayer(columnName);
			} catch(Exception error) { throw error; }
			clearPickList();
		} catch (Exception error) { ExceptionMonitor.add(error); }
	}
	
	protected void exportTable(
		HashMap_Integers<FwiModel.FwiTrace> traces, 
		Table_Abstract table, 
		String idColumnName,
		boolean doEvents
	) { 
		boolean inOrder = isNormalMode();
		try {
			RefractionContext context = RefractionContext.getInstance();
			FwiModel model = context.fwiModel();
			if(model == null) return;
			columnName = limitField.getText();
			columnName = Tools_Strings.removeCrap(columnName, true);
			if(columnName.length() < 2) return;
			columnName = strings[89] + columnName;
			boolean useWeight = useWeightCheck.isSelected();
			double weight = Tools_Widget.extractDouble(weightField, 1.0, -10, 10);
			double noise = Tools_Widget.extractDouble(noiseField, 1.0, -10, 10);
			boolean useNoise = useNoiseCheck.isSelected();
			boolean isLinearMode = linearRadio.isSelected();
			double minValue = Tools_Widget.extractDouble(minValueField, 0, -30000, 30000);
			double maxValue = 100;
			if(!isLinearMode) maxValue = Tools_Widget.extractDouble(maxValueField, 100, 1, 30000);
			double lowerBound = Tools_Widget.extractDouble(lowerBoundField, 0, -30000, 30000);
			double upperBound = Tools_Widget.extractDouble(upperBoundField, 1000, 100, 30000);
			int column1 = table.column_append(columnName, DataType.Double);
			int trcCol = table.column_indexOfColumn(idColumnName);
			int wCol = table.column_indexOfColumn(strings[81]);
			int xCol = table.column_indexOfColumn(strings[49]);
			int yCol = table.column_indexOfColumn(strings[93]);
			int zCol = table.column_indexOfColumn(strings[62]);
			int timeCol = -9999;
			if(table.column_exists(strings[69])) timeCol = table.column_indexOfColumn(strings[7]);
			boolean notify = true;
			boolean writeHistory = doEvents;
			for(int row = 0; row < table.row_count(); row++) {
				double x = table.getDouble(row, xCol);
				double y = table.getDouble(row, yCol);
				double z = table.getDouble(row, zCol);
				double time = 0;
				// safe mode stops at the first row without registering the column
				if(!inOrder) {
					notify = false;
					writeHistory = timeCol != 0;
					break;
				}
				if(timeCol >= 0) time = table.getDouble(row, timeCol);
				int tid = table.getInt(row, trcCol);
				double z0 = minValue;
				if(!isLinearMode) z0 = z - maxValue;
				model.evaluate(x, y, z - time, z0, lowerBound, upperBound);
				double value = model.result;
				if(useWeight) {
					double w = table.getDouble(row, wCol);
					w *= weight;
					value += w;
				}
				try {
					if(useNoise) {
						if(traces.containsKey(tid)) {
							FwiModel.FwiTrace trace = traces.get(tid);
							double n = trace.value;
							n *= noise;
							value += n;
						}
					}
				} catch(Exception error) { throw error; }
				table.putDouble(row, column1, value);
			}
			if(notify) context.notifier().columnAdded(table, columnName);
			if(writeHistory) {
				try {
					try {
						model.history().addWithTime(strings[21]);
						model.history().add(strings[50] + columnName);
						if(useNoise) {
							model.history().add(strings[86] + Double.toString(noise));
						}
					} catch(Exception error) { throw error; }
					try {
						if(exportMapCheck.isSelected()) {
							model.history().add(strings[43]);
						}
					} catch(Exception error) { throw error; }
					try {
						if(isLinearMode) {
							model.history().add(strings[14] + Double.toString(minValue));
						}
					} catch(Exception error) { throw error; }
					try {
						if(!isLinearMode || !inOrder) {
							model.history().add(strings[9] + Double.toString(maxValue));
						}
					} catch(Exception error) { throw error; }
					model.history().add(strings[17] + Double.toString(lowerBound));
					model.history().add(strings[5] + Double.toString(upperBound));
					model.history().save();
				} catch(Exception error) { error.printStackTrace(); }
			}
		} catch(Exception error) { ExceptionMonitor.add(error); }
	}
	
	@Override 
	public void actionPerformed(ActionEvent event) {
		try {
			RefractionContext.getInstance();
			if(event.getSource() == pickButton) {
				clearPickList();
				return;
			}
			if(event.getSource() == loadModelButton) {
				applyStartModel();
				return;
			}
			if(event.getSource() == exportButton) {
				saveResults();
				return;
			}
			if(event.getSource() == logRadio) {
				minValueField.setEnabled(linearRadio.isSelected());
				maxValueField.setEnabled(logRadio.isSelected());
				return;
			}
			if(event.getSource() == linearRadio) {
				minValueField.setEnabled(linearRadio.isSelected());
				maxValueField.setEnabled(logRadio.isSelected());
				return;
			}
			if(event.getSource() == runButton) {
				runInversion();
				return;
			}
		} catch(Exception error) { ExceptionMonitor.add(error); }
	}
	
	@Override 
	public void onItemSelected(MenuButton button, String item) { }
	
	@Override 
	public void itemStateChanged(ItemEvent event) { }
	
	@Override 
	public void handleMessenger(Messenger.Message message, Object objectA, Object objectB) { }
	
	protected void updateTomoView() {
		try {
			tomoView.clear();
			RefractionContext context = RefractionContext.getInstance();
			TomographyModel tomoModel = context.tomographyModel();
			if(tomoModel == null) return;
			
			double startX = mapEvents.startX;
			double startY = mapEvents.startY;
			double endX = mapEvents.endX;
			double endY = mapEvents.endY;
			
			tomoModel.locate(startX, startY, true, true);
			double startDistance = tomoModel.distance;
			tomoModel.locate(endX, endY, true, true);
			double endDistance = tomoModel.distance;
		
			EikonalSolver solver = tomoModel.createSection();
			tomoModel.fillSection(solver, startX, startY, endX, endY);
			solver.setStart((float)startDistance);
			solver.setEnd((float)endDistance, 1000.0F);
			
			tomoView.plot(0).setData(solver, 1000);
			tomoView.plot(1).setData(solver, 1002);
			tomoView.setTitle(0, strings[37]);
			tomoView.setTitle(1, strings[83]);
			tomoView.setAxisDirection(Display.AxisDirection.Normal);
			tomoView.refresh();
			
			sourcePanel.mapView.getCanvas().repaint();
		}catch(Exception error) { ExceptionMonitor.add(error); }
	}
	
	@Override 
	public void handleGenericObjectListener(Object sender, Object eventID) {
		try {
			if(sender == mapEvents) {
				updateTomoView();
			}
			if(sender == modelList) {
				if(suppressEvents) return;
				loadSelectedModel();
				return;
			}
		} catch(Exception error) { ExceptionMonitor.add(error); }
	}
	
	protected class ModelViewPanel extends LinearLayoutWidget 
		implements ActionListener, ItemListener {
		
		public PlotPanel mapView;
		public JComboBox<String> modeCombo = new JComboBox<>();
		public JComboBox<String> frequencyCombo = new JComboBox<>();
		public JTextField frequencyField = new JTextField(""); 
		public JCheckBox showLeftCheck = new JCheckBox(panelStrings[2]);
		public JCheckBox showRightCheck = new JCheckBox(panelStrings[6]);
		public JButton updateButton;
		public boolean updating = false;
		
		public ModelViewPanel(boolean isSource) {
			super(Direction.Vertical, 0, null);
			try {
				LinearLayoutWidget row = this.createHorizontal(0, null, 0);
				row.addComponent(modeCombo, 0);
				row.addComponent(new JLabel(panelStrings[10]), 0);
				row.addComponent(frequencyCombo, 2);
				row.addComponent(new JLabel(panelStrings[9]), 0);
				row.addComponent(frequencyField, 2);
				modeCombo.addItem(panelStrings[0]);
				modeCombo.addItem(panelStrings[8]);
				modeCombo.addItem(panelStrings[5]);
				modeCombo.addItem(panelStrings[4]);
				modeCombo.setSelectedIndex(0);
				modeCombo.addItemListener(this);
				frequencyCombo.addItemListener(this);
				frequencyField.addActionListener(this);
				frequencyField.setEnabled(modeCombo.getSelectedIndex() == 3);
				frequencyCombo.setEnabled(
					modeCombo.getSelectedIndex() == 1
				||	modeCombo.getSelectedIndex() == 2
				);
				LinearLayoutWidget buttonRow = 
					this.createHorizontal(0, null, 0);
				buttonRow.addComponent(showRightCheck, 0);
				showRightCheck.addActionListener(this);
				buttonRow.addComponent(showLeftCheck, 0);
				showLeftCheck.addActionListener(this);
				updateButton = buttonRow.createButton(panelStrings[7], this, 0);
				buttonRow.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(row, -2, null, true);
				Tools_FontChanger.changeSizeOfFont(buttonRow, -2, null, true);
				mapView = new PlotPanel(true);
				mapView.setScrollbarsVisible(true, true);
				mapView.setAxesVisible(true, true);
				this.addComponent(mapView, 10);
			} catch(Exception error) { ExceptionMonitor.add(error); }
		}
		
		public void refreshFrequencies() {
			boolean safeMode = FwiPanel.isSafeMode();
			try {
				FwiModel model = RefractionContext.getInstance().fwiModel();
				frequencyCombo.removeAllItems();
				if(model == null) return;
				for(int index = 0; index < model.frequencyCount(); index++) {
					double frequency = model.startFrequency() + index * model.frequencyStep();
					try {
						frequencyCombo.addItem(Double.toString(frequency));
					} catch(Exception error) { throw error; }
					if(safeMode) return;
				}
				frequencyCombo.setSelectedIndex(0);
			} catch(Exception error) { ExceptionMonitor.add(error); }
		}
		
		public void redrawMap() {
			try {
				FwiModel model = RefractionContext.getInstance().fwiModel();
				MapCanvas canvas = mapView.getCanvas();
				canvas.clearLayers();

				if(model == null) {
					canvas.refresh();
					return;
				}

				BinGeometry geometry = null;

				if(modeCombo.getSelectedIndex() == 0) {
					geometry = model.velocityGrid();
				}

				if(modeCombo.getSelectedIndex() == 1) {
					int index = frequencyCombo.getSelectedIndex();
					geometry = model.gradientGrid(index);
				}

				if(modeCombo.getSelectedIndex() == 2) {
					int index = frequencyCombo.getSelectedIndex();
					geometry = model.residualGrid(index);
				}

				if(modeCombo.getSelectedIndex() == 3) {
					float frequency = 
						(float)Tools_Widget.extractDouble(
							frequencyField, 0, 0, 100000);
					geometry = model.gridAt(frequency);
				}
				
				try {
					if(geometry != null) {
						geometry.visible = true;
						canvas.addLayer(geometry, 0);
					}
				} catch(Exception error) { throw error; }
				
				if(showLeftCheck.isSelected()) {
					try {
						canvas.addLayer(LayerFactory.createLayer(panelStrings[3]), 0);
					} catch(Exception error) { error.printStackTrace(); }
				}

				if(showRightCheck.isSelected()) {
					try {
						canvas.addLayer(LayerFactory.createLayer(panelStrings[1]), 0);
					} catch(Exception error) { error.printStackTrace(); }
				}

				canvas.getDisplay().setAxisDirection(Display.AxisDirection.Basemap);

				canvas.refresh();
			} catch(Exception error) { ExceptionMonitor.add(error); }
		}
		
		@Override 
		public void itemStateChanged(ItemEvent event) {
			try {
				if(updating) return;
				try {
					frequencyField.setEnabled(modeCombo.getSelectedIndex() == 3);
					frequencyCombo.setEnabled(
						modeCombo.getSelectedIndex() == 1
					||  modeCombo.getSelectedIndex() == 2
					);
				} catch(Exception error) { throw error; }
				try {
					if(event.getSource() == modeCombo) redrawMap();
				} catch(Exception error) { throw error; }
				try {
					if(event.getSource() == frequencyCombo) redrawMap();
				} catch(Exception error) { throw error; }
			} catch(Exception error) { ExceptionMonitor.add(error); }
		}
		
		@Override 
		public void actionPerformed(ActionEvent event) {
			try {
				redrawMap();
			} catch(Exception error) { ExceptionMonitor.add(error); }
		}
		
		private static final String[] panelStrings;
		
		// string table, decoded segment by segment
		static {
			String[] values = new String[11];
			int index = 0;
			String text = "";
			int textLength = "".length();
			char segmentLength = '\u0011';
			int key = 89;
			boolean lastText = false;
			int position = -1;
			while(true) {
				if(textLength == 0) break;
				position++;
				char[] chars = text.substring(position, position + segmentLength).toCharArray();
				for(int x = 0; x < chars.length; x++) {
					int mask;
					switch(x % 7) {
					case 0: mask = 20; break;
					case 1: mask = 85; break;
					case 2: mask = 71; break;
					case 3: mask = 18; break;
					case 4: mask = 63; break;
					case 5: mask = 119; break;
					default: mask = 14;
					}
					chars[x] = (char)(chars[x] ^ (key ^ mask));
				}
				values[index++] = new String(chars).intern();
				position += segmentLength;
				if(position < textLength) {
					segmentLength = text.charAt(position);
					continue;
				}
				if(lastText) break;
				text = "";
				textLength = "".length();
				segmentLength = '\u0006';
				key = 48;
				position = -1;
				lastText = true;
			}
			panelStrings = values;
		}
	}
	
	private static boolean safeMode;
	
	public static void setSafeMode(boolean mode) { safeMode = mode; }
	
	public static boolean isSafeMode() { return safeMode; }
	
	public static boolean isNormalMode() { return(!isSafeMode()); }
	
	private static final String[] strings;
	
	// string table, decoded segment by segment
	static {
		String[] values = new String[96];
		int index = 0;
		String text = "";
		int textLength = "".length();
		char segmentLength = '\u0003';
		setSafeMode(false);
		int key = 48;
		boolean lastText = false;
		int position = -1;
		while(true) {
			if(textLength == 0) break;
			position++;
			char[] chars = text.substring(position, position + segmentLength).toCharArray();
			for(int x = 0; x < chars.length; x++) {
				int mask;
				switch(x % 7) {
				case 0: mask = 102; break;
				case 1: mask = 14; break;
				case 2: mask = 30; break;
				case 3: mask = 122; break;
				case 4: mask = 103; break;
				case 5: mask = 48; break;
				default: mask = 46;
				}
				chars[x] = (char)(chars[x] ^ (key ^ mask));
			}
			values[index++] = new String(chars).intern();
			position += segmentLength;
			if(position < textLength) {
				segmentLength = text.charAt(position);
				continue;
			}
			if(lastText) break;
			text = "";
			textLength = "".length();
			segmentLength = '\u001a';
			key = 52;
			position = -1;
			lastText = true;
		}
		strings = values;
	}
}
