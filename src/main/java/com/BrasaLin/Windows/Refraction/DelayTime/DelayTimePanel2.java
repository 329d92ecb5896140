package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeDatumChoices;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.CmpEventHandler;
import com.BrasaLin.Windows.ASCII.TableEditorPane;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayChartPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModelListener;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DataSource;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayCalculation;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModelPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayNodeKind;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.EditNameDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.GridPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerModelPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ListChoiceDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelReviewDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelTreeModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.NewModelDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ReviewStep;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.SourceStep;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.TraceData;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.TraceLabel;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog.WizardPage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

public class DelayTimePanel2 extends JSplitPane implements ApplicationPanel, ActionListener, Messenger.Listener, GenericObjectListener.Listener, ItemListener, ChangeListener, MouseListener, DelayModelListener {
	DelayModel delayWizard;
	WizardDialog wizardDialog;

	protected PlotPanel topCanvas;
	protected PlotPanel bottomCanvas;

	protected JTree tree;
	protected DelayChartPanel bottomView = new DelayChartPanel(true, false);
	protected DelayChartPanel tabView = new DelayChartPanel(false, true);
	protected CmpEventHandler selectionHandler = new CmpEventHandler();
	protected GridPanel stepList = new GridPanel(3);
	DataSource currentModel;
	ModelTreeModel treeModel;
		
	protected JButton importButton;
	protected ComboStringListWrapper modelSelector = new ComboStringListWrapper();
	protected boolean updating = true;
	JScrollPane treeScroll;
	JButton asciiButton;
	JButton wizardButton;
	JButton renameButton;
	JButton resetButton;
	protected JButton applyButton;
	protected ButtonGroup modeGroup = new ButtonGroup();
	protected JRadioButton offsetRadio;
	protected JRadioButton scaleRadio;
	protected JRadioButton constantRadio;
	protected JLabel statusLabel;
	protected JTextField nameField;
	protected JTextField scaleField;
	protected JTextField constantField;
	protected JTextField offsetField;
	protected JTextField startTimeField;
	protected JTextField endTimeField;
	protected JCheckBox enableBox;
	protected JCheckBox zeroMeanBox;
	protected JTextField zeroMeanField;
	protected JCheckBox tieBox;
	protected JTextField tieField;

	protected JRadioButton countRadio;
	protected JRadioButton sampleRadio;
	protected ButtonGroup sampleGroup;
	protected JTextField sampleField;
	protected int maxItems;
	protected int currentIndex;
	
	protected JComboBox<String> countCombo;
	protected JCheckBox advanceBox;

	private static final String[] STRINGS;

	// Decodes the encoded string table when the class is loaded.
	static {
		String[] decoded = new String[63];
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char chunkLength = '\b';
		int position = -1;
		outer: while (true) {
			if (sourceLength == 0) break;
			int seed = 93;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				int currentPass = pass;
				int passCopy = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				char[] buffer = chars;
				int currentSeed = seed;
				int index = 0;
				while (true) {
					int remaining = charCount;
					char[] bufferAlias = buffer;
					int seedAlias = currentSeed;
					charCount = remaining;
					if (remaining <= index) {
						String text = new String(buffer).intern();
						int countAlias = charCount;
						switch (currentPass) {
							case 0:
								decoded[count++] = text;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									break;
								}
								break outer;
							default:
								decoded[count++] = text;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\u0005';
								position = -1;
								break;
						}
						seed = 114;
						position++;
						chunk = source.substring(position, position + chunkLength);
						pass = 0;
						break;
					}
					char[] target = buffer;
					int keyBase = currentSeed;
					int charIndex = index;
					char original = target[charIndex];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 92;
							break;
						case 1:
							mask = 42;
							break;
						case 2:
							mask = 115;
							break;
						case 3:
							mask = 66;
							break;
						case 4:
							mask = 97;
							break;
						case 5:
							mask = 24;
							break;
						default:
							mask = 7;
							break;
					}
					target[charIndex] = (char) (original ^ (keyBase ^ mask));
					index++;
				}
			}
		}
		STRINGS = decoded;
	}
	
	@Override
	public String getTitle() {
		return STRINGS[40];
	}

	@Override
	public String getSubtitle() {
		return STRINGS[24];
	}

	@Override
	public String getDescription() {
		return STRINGS[60];
	}
	
	@Override
	public boolean isClosable() {
		return false;
	}

	public DelayTimePanel2() {
		super(HORIZONTAL_SPLIT);
		offsetRadio = new JRadioButton(STRINGS[20]);
		scaleRadio = new JRadioButton(STRINGS[1]);
		constantRadio = new JRadioButton(STRINGS[21]);
		statusLabel = new JLabel(" ");
		nameField = new JTextField(STRINGS[5]);
		scaleField = new JTextField(STRINGS[7]);
		constantField = new JTextField(STRINGS[23]);
		offsetField = new JTextField(STRINGS[50]);
		startTimeField = new JTextField(STRINGS[53]);
		endTimeField = new JTextField(STRINGS[13]);
		enableBox = new JCheckBox(STRINGS[46]);
		zeroMeanBox = new JCheckBox(STRINGS[9]);
		zeroMeanField = new JTextField("");
		tieBox = new JCheckBox(STRINGS[8]);
		tieField = new JTextField(STRINGS[4]);
		countRadio = new JRadioButton(STRINGS[36]);
		sampleRadio = new JRadioButton(STRINGS[32]);
		sampleGroup = new ButtonGroup();
		sampleField = new JTextField(STRINGS[15]);
		maxItems = 4;
		currentIndex = 0;
		countCombo = new JComboBox<String>();
		advanceBox = new JCheckBox(STRINGS[56]);

		try {
			setRightComponent(createUpperTabs());
			setLeftComponent(createTabbedPane());
			Messenger.singleton().addListener(this);
			reloadModelNames();
			loadSelectedModel();
			stepList.setColumnCount(countCombo.getSelectedIndex() + 1);
		}
		catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}
	
	protected void openAsciiComponent() throws Exception {
		try {
			IComponentManager manager;
			manager = SharedApplicationData.singleton().getComponentManager();
			manager.showComponent(TableEditorPane.class.getName(), STRINGS[31], STRINGS[38], false);
		}
		catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}
	
	protected void loadSelectedModel() {
		String path;
		DataSource model;

		try {
			path = modelSelector.getSelectedString();
			if (path == null) {
				return;
			}
			if (path.length() < 1) {
				return;
			}
			model = new DataSource(path);
			setDelayModel(model);
		}
		catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}

	protected void recomputeAll() {
		int count;
		DelayCalculation calc;
		double sampleValue;

		try {
			count = stepList.rowModels.size();
			sampleValue = Tools_Widget.extractDouble(sampleField, 100, 1, 10000);

			for (int i = 0; i < count; i++) {
				calc = stepList.rowModels.get(i);
				calc.compute(currentModel, calc.firstValues, calc.secondValues, calc.shotFlags, calc.receiverFlags, sampleRadio.isSelected(), sampleValue);
				stepList.panels.get(i).getCanvas().refresh();
			}
		}
		catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}

	protected void applyNextStep() {
		DelayCalculation calc;
		double sampleValue;

		try {
			while (currentIndex < 0) {
				currentIndex++;
			}
			if (currentIndex > countCombo.getSelectedIndex()) {
				currentIndex = 0;
			}
			calc = stepList.rowModels.get(currentIndex);
			sampleValue = Tools_Widget.extractDouble(sampleField, 100, 1, 10000);

			calc.compute(currentModel, selectionHandler.x1, selectionHandler.x2, selectionHandler.y1, selectionHandler.y2, sampleRadio.isSelected(), sampleValue);
			stepList.panels.get(currentIndex).getCanvas().refresh();

			updateStepList();

			currentIndex++;
			bottomView.plotArea.getCanvas().repaint();
		}
		catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}

	public void handleGenericObjectListener(Object sender, Object value) {
		try {
			if (sender == modelSelector) {
				if (updating) {
					return;
				}
				loadSelectedModel();
			}

			if (sender == selectionHandler) {
				if (selectionHandler.ignoreEvents) {
					return;
				}
				if (selectionHandler.suspended) {
					return;
				}
				applyNextStep();
			}

		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	void loadCurrentModel() {
		String modelName;
		DataSource model;

		try {
			new ListChoiceDialog(null, STRINGS[6]);
			modelName = SharedApplicationData.singleton().sessionName;
			if (!DataSource.isValidName(modelName)) {
				return;
			}
			model = new DataSource(modelName);
			setDelayModel(model);
		}
		catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}

	protected void setDelayModel(DataSource model) {

		try {
			if (model == currentModel) {
				return;
			}
			if (currentModel != null) {
				currentModel.detach();
			}
			wizardDialog = null;
			delayWizard = null;
			currentModel = model;
			treeModel = new ModelTreeModel(currentModel);
			currentModel.setFlag(0, true);
			currentModel.addListener(this);
			tree.setModel(treeModel);
			bottomView.setDelayModel(model);
			tabView.setDelayModel(model);
		}
		catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}

	protected void importModel() {
		NewModelDialog dialog;
		DataSource model;
		String modelName;

		try {
			dialog = new NewModelDialog();
			dialog.showDialog();
			if (!dialog.isConfirmed()) {
				return;
			}

			modelName = dialog.getEnteredName();
			model = new DataSource(modelName);
			reloadModelNames();
			updating = true;
			modelSelector.setPreferredSelected(model.getName());
			updating = false;
			setDelayModel(model);
		}
		catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
	}
	
	protected void updateStepList() {
		DelayCalculation calc;
		ArrayList<DelayCalculation> calcs;

		try {
			calcs = new ArrayList<DelayCalculation>();
			for (int i = 0; i <= countCombo.getSelectedIndex(); ++i) {
				calc = stepList.rowModels.get(i);
				calcs.add(calc);
			}
			bottomView.setCalculations(calcs);
		}
		catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent arg0) {
		try {
			if (arg0.getSource() != countCombo) {
				return;
			}
			currentIndex = 0;
			stepList.setColumnCount(countCombo.getSelectedIndex() + 1);
			updateStepList();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected DatabaseConnection getRepository() {
		try {
			return RefractionContext.getInstance().getDatabase();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	public void handleMessenger(Messenger.Message message, Object sender, Object value) {
		try {
			if (message == Messenger.Message.ProjectPolygonModified) {
				bottomView.refresh();
				tabView.refresh();
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (importButton == e.getSource()) {
				importModel();
				return;
			}

			if (e.getSource() == asciiButton) {
				openAsciiComponent();
			}

			if (e.getSource() == wizardButton) {
				runWizard();
			}

			if (e.getSource() == resetButton) {
				RefractionContext.getInstance().getPolygon().clear();
				RefractionContext.getInstance().reloadProject();
				Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, null);
			}

			if (e.getSource() == advanceBox) {
				stepList.setHighlighted(advanceBox.isSelected());
			}

			if (e.getSource() == renameButton) {
				EditNameDialog dialog = new EditNameDialog(currentModel);
				dialog.showDialog();
				if (dialog.isConfirmed()) {
					String newName = dialog.getNewName();
					String oldName = dialog.getOldName();
					currentModel.rename(newName, oldName);
				}
			}

		}
		catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}



	protected JComponent createTabbedPane() {

		JTabbedPane tabs;

		try {
			tabs = new JTabbedPane();
			tabs.addTab(STRINGS[29], createTreePanel());
			tabs.addTab(STRINGS[48], createCountPanel());
			return tabs;
		}
		catch (Exception ee) {
			ExceptionMonitor.add(ee);
			return null;
		}
	}

	protected JComponent createUpperTabs() {

		JTabbedPane tabs;
		DelayChartPanel panel;
		
		try {
			tabs = new JTabbedPane();
			
			panel = tabView;
			tabs.addTab(STRINGS[0], panel);
			tabView.plotArea.getCanvas().clearLayers();

			int total = 0;			

			stepList = new GridPanel(4);
			tabs.addTab(STRINGS[28], stepList);
			return tabs;
		}
		catch (Exception ee) {
			ExceptionMonitor.add(ee);
			return null;
		}
	}


	protected JComponent createOffsetPanel() {
		LinearLayoutWidget layout;
		LinearLayoutWidget motionOptions;
		GridLayoutWidget grid;
		String caption;
		int column;

		try {
			layout = LinearLayoutWidget.vert(0, null);
			modeGroup.add(offsetRadio);
			modeGroup.add(scaleRadio);
			modeGroup.add(constantRadio);
			offsetRadio.setSelected(true);
			offsetRadio.addActionListener(this);
			scaleRadio.addActionListener(this);
			constantRadio.addActionListener(this);

			grid = layout.createGridLayoutWidget(3, STRINGS[16], 0);
			column = 0;
			grid.addSimple(column++, offsetRadio, offsetField);
			grid.addSimple(column++, scaleRadio, scaleField);
			grid.addSimple(column++, constantRadio, constantField);
			offsetField.setEnabled(offsetRadio.isSelected());
			scaleField.setEnabled(scaleRadio.isSelected());
			constantField.setEnabled(constantRadio.isSelected());

			grid = layout.createGridLayoutWidget(0, STRINGS[54], 0);
			column = 0;
			grid.addSimple(column++, new JLabel(STRINGS[58]), startTimeField);
			grid.addSimple(column++, new JLabel(STRINGS[43]), endTimeField);

			caption = STRINGS[51];
			motionOptions = layout.createVertical(0, STRINGS[22], 0);
			motionOptions.addComponent(new JLabel(caption, JLabel.CENTER), 0);
			motionOptions.addComponent(zeroMeanBox, 0);
			zeroMeanBox.setSelected(true);
			motionOptions.addHorzPair(new JLabel(STRINGS[52]), 0, zeroMeanField, 10);

			caption = STRINGS[25];
			motionOptions = layout.createVertical(0, STRINGS[45], 0);
			motionOptions.addComponent(new JLabel(caption, JLabel.CENTER), 0);
			motionOptions.addComponent(tieBox, 0);
			tieBox.setSelected(false);
			motionOptions.addHorzPair(new JLabel(STRINGS[26]), 0, tieField, 10);

			layout.addHorzPair(new JLabel(STRINGS[49]), 0, nameField, 10);
			layout.addComponent(enableBox, 0);
			applyButton = layout.createButton(STRINGS[35], this, 0);
			layout.addComponent(statusLabel, 0);
			layout.addStretch(10);
			return layout;
		}
		catch (Exception ee) {
			ExceptionMonitor.add(ee);
			return null;
		}
	}

	protected JComponent createCountPanel() {
		JComponent result;
		LinearLayoutWidget layout;
		GridLayoutWidget grid;
		int column;
		int i;
		String prefix;

		result = null;

		try {
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			for (i = 1; i <= maxItems; ++i) {
				prefix = Integer.toString(i) + STRINGS[57];
				countCombo.addItem(prefix);
			}
			countCombo.setSelectedIndex(2);
			countCombo.addItemListener(this);
			layout.addComponent(countCombo, 0);
			layout.addComponent(advanceBox, 0);
			advanceBox.setSelected(true);
			advanceBox.addActionListener(this);


			grid = layout.createGridLayoutWidget(3, STRINGS[10], 0);
			column = 0;
			grid.addSimple(column++, countRadio, sampleRadio);
			grid.addSimple(column++, new JLabel(STRINGS[30]), sampleField);
			sampleGroup.add(countRadio);
			sampleGroup.add(sampleRadio);
			sampleRadio.setSelected(true);

			Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
			panel.add(layout, STRINGS[61]);
			result = panel;
		}
		catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}

		return result;
	}

	protected JComponent createTreePanel() {
		JSplitPane splitPane;
		LinearLayoutWidget topLayout;
		LinearLayoutWidget row;
		LinearLayoutWidget buttonRow;
		JLabel label;

		try {
			splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			topLayout = LinearLayoutWidget.vert(0, null);

			row = topLayout.createHorizontal(0, STRINGS[11], 0);
			row.addComponent(modelSelector, 10);
			modelSelector.listener().addListener(this);
			importButton = row.createButton(STRINGS[42], this, 0);

			buttonRow = LinearLayoutWidget.horz(0, null);
			asciiButton = buttonRow.createButton(STRINGS[33], this, 1);
			wizardButton = buttonRow.createButton(STRINGS[17], this, 1);
			renameButton = buttonRow.createButton(STRINGS[41], this, 1);
			resetButton = buttonRow.createButton(STRINGS[18], this, 0);
			topLayout.addComponent(buttonRow, 0);

			label = new JLabel(STRINGS[3], JLabel.LEFT);
			label.setForeground(Color.blue);
			label.setBorder(BorderFactory.createRaisedBevelBorder());
			topLayout.addComponent(label, 0);
			label = new JLabel(STRINGS[47], JLabel.LEFT);
			label.setForeground(Color.blue);
			label.setBorder(BorderFactory.createRaisedBevelBorder());
			topLayout.addComponent(label, 0);

			DataSource model = new DataSource();
			ModelTreeModel mtModel = new ModelTreeModel(model);
			tree = new JTree();
			tree.setModel(mtModel);
			tree.addMouseListener(this);

			treeScroll = new JScrollPane(tree);
			topLayout.addComponent(treeScroll, 10);
			splitPane.setTopComponent(topLayout);

			splitPane.setBottomComponent(bottomView);
			splitPane.setOneTouchExpandable(true);
			splitPane.setDividerLocation(0.5);
			bottomView.plotArea.getCanvas().clearLayers();
			bottomView.plotArea.getCanvas().addHandler(selectionHandler);
			selectionHandler.addListener(this);
			return splitPane;
		}
		catch (Exception ee) {
			ExceptionMonitor.add(ee);
			return null;
		}
	}

	protected void reloadModelNames() {
		try {
			updating = true;
			ArrayList<String> modelList;

			modelList = DataSource.getModelNames();
			modelSelector.setStringArray(modelList);
			updating = false;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void runWizard() {

		ArrayList<WizardPage> pageList;
		SourceStep step1;
		LayerModelPanel step1B;
		DelayModelPanel step2;
		ReviewStep step3;
		WizardPage page1;
		WizardPage page2;
		WizardPage page3;
		WizardPage page4;
		History history;

		try {
			if (wizardDialog == null) {
				delayWizard = new DelayModel(currentModel);
				pageList = new ArrayList<WizardPage>();
				step1 = new SourceStep(delayWizard);
				step1B = new LayerModelPanel(delayWizard);
				step2 = new DelayModelPanel(delayWizard);
				step3 = new ReviewStep(delayWizard);

				page1 = new WizardPage(step1, STRINGS[2], STRINGS[12]);
				page2 = new WizardPage(step1B, STRINGS[39], STRINGS[59]);
				page3 = new WizardPage(step2, STRINGS[14], STRINGS[55]);
				page4 = new WizardPage(step3, STRINGS[27], STRINGS[44]);
				pageList.add(page1);
				pageList.add(page2);
				pageList.add(page3);
				pageList.add(page4);
				wizardDialog = new WizardDialog(pageList, STRINGS[19], 600, 550);
			}
			else {
				delayWizard.reset();
				delayWizard.validate();
			}
			wizardDialog.showDialog();
			if (!wizardDialog.accepted) {
				return;
			}

			delayWizard.apply();
			tabView.setDelayModel(currentModel);
			bottomView.setDelayModel(currentModel);
			currentModel.rename(delayWizard.name, delayWizard.name);

			history = RefractionContext.getInstance().getHistory();
			history.addWithTime(STRINGS[34] + delayWizard.name);
			RefractionContext.getInstance().getHistory().add(delayWizard.getSummary());
			RefractionContext.getInstance().getHistory().add(delayWizard.getNotes());
			RefractionContext.getInstance().getHistory().add(delayWizard.getDetails());
			if (delayWizard.mode == DelayTimeDatumChoices.DelayType.ZeroMean) {
				RefractionContext.getInstance().getHistory().add(STRINGS[37]);
			}
			if (delayWizard.mode == DelayTimeDatumChoices.DelayType.TieToAnother) {
				RefractionContext.getInstance().getHistory().add(STRINGS[62] + delayWizard.tieTarget);
			}
			RefractionContext.getInstance().getHistory().save();
		}
		catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {

		try {
			Point point = e.getLocationOnScreen();
			point = e.getPoint();
			TraceData trace = null;
			TreePath path = tree.getClosestPathForLocation(point.x, point.y);
			Object node = path.getLastPathComponent();
			
			if (node == null) {
				return;
			}
			if (node instanceof TraceData) {
				trace = (TraceData)node;
			}
			if (node instanceof TraceLabel) {
				TraceLabel label = (TraceLabel)node;
				trace = label.getOwner();
			}
			if (trace == null) {
				return;
			}
			if (trace.getOwner() != DelayNodeKind.Elevation  &&  trace.getOwner() != DelayNodeKind.Velocity)
			{
				return;
			}
			ModelReviewDialog review = new ModelReviewDialog(trace, currentModel);
			review.showDialog();
			if (review.isConfirmed()) {
				double delay = review.getDelay();
				LayerModel settings = trace.getSettings();
				DelayTimeModel model = review.getModel();
				currentModel.applyDelay(model, settings, trace, delay);
				
				tabView.plotArea.repaint();
				bottomView.plotArea.repaint();
				
				recomputeAll();
				currentModel.refreshModel(currentModel.getName(), true);
			}
		}
		catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void onModelChanged(Object sender, String element) {
		int count;

		try {
			tree.setModel(treeModel);
			count = tree.getRowCount();
			for (int i = 0; i < count; i++) {
				tree.expandRow(i);
			}
		}
		catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}
}
