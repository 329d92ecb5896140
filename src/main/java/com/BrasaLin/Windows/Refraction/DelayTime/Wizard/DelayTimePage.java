package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeRunChoices;
import com.BrasaLin.Refraction.LayerFactory;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DelayTimePage extends LinearLayoutWidget implements WizardPage, ListSelectionListener, ActionListener {
	protected DelayTimeRunChoices settings;
	protected JList<String> pageList = new JList<String>();
	protected JPanel cardPanel = new JPanel();
	protected CardLayout cardLayout = new CardLayout();
	protected LinearLayoutWidget sourcePanel;
	protected JTextField offsetField = new JTextField(strings[15]);
	protected JComboBox<String> lowerUsageCombo = new JComboBox<String>();
	protected LinearLayoutWidget filterPanel;
	protected JTextField gainField = new JTextField(strings[0]);
	protected JTextField phaseField = new JTextField(strings[0]);
	protected JComboBox<String> upperUsageCombo = new JComboBox<String>();
	protected LinearLayoutWidget mixPanel;
	protected JTextField lowCutField = new JTextField(strings[0]);
	protected JTextField highCutField = new JTextField(strings[6]);
	protected LinearLayoutWidget delayPanel;
	protected JTextField delayField = new JTextField(strings[0]);
	protected JComboBox<String> delayUsageCombo = new JComboBox<String>();
	protected ComboStringListWrapper delayUnitList = new ComboStringListWrapper();
	protected JButton delayAddButton;
	protected ComboStringListWrapper sourceNameList = new ComboStringListWrapper();
	protected LinearLayoutWidget listPanel;
	protected JButton sourceRefreshButton;
	protected LinearLayoutWidget modePanel;
	protected JComboBox<String> directionCombo = new JComboBox<String>();
	public DelayTimePage(DelayTimeRunChoices applySettings)
	{
		super(LinearLayoutWidget.Direction.Horizontal,3,null);
		updatingFlag = false;
		
		try
		{
			settings = applySettings;
			
			//---- Source Panel
			sourcePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
			
			//---- Filter Panel
			filterPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

			//---- Delay Panel
			delayPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

			//---- Mode Panel
			modePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

			//---- List Panel
			listPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

			//---- Mix PAnel
			mixPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

			///////////////////////////////
			//    List Page
			//////////////////////////////
			listPanel.addComponent(new JLabel(strings[13]), 0);
			listPanel.addComponent(sourceNameList, 0);
			sourceRefreshButton = listPanel.createButton(strings[9], this, 0);
			listPanel.addStretch(100);
			sourceNameList.setStringArray(LayerFactory.allChoices());

			///////////////////////////////
			//    Mode Page
			//////////////////////////////
			directionCombo.addItem(strings[4]);
			directionCombo.addItem(strings[18]);
			directionCombo.setSelectedIndex(0);
			modePanel.addComponent(new JLabel(strings[14]), 0);
			modePanel.addComponent(directionCombo, 0);
			modePanel.addStretch(100);

			///////////////////////////////
			//    Delay Page
			//////////////////////////////
			delayPanel.addComponent(new JLabel(strings[12]), 0);
			delayPanel.addComponent(delayField, 0);
			delayPanel.createGapLabel(10);
			delayPanel.addComponent(delayUsageCombo, 0);
			delayPanel.createGapLabel(10);
			delayPanel.addComponent(new JLabel(strings[1]), 0);
			delayPanel.addComponent(delayUnitList, 0);
			delayAddButton = delayPanel.createButton(strings[19], this, 0);
			delayPanel.addStretch(100);
			{
				ArrayList<String> layers = LayerFactory.allChoices();
				layers.add(0, strings[20]);
				delayUnitList.setStringArray(layers);
			}

			populatePolygonCombo(delayUsageCombo);

			////////////////////////////////////
			//   Mix Page
			////////////////////////////////////
			mixPanel.addComponent(new JLabel(strings[2]), 0);
			mixPanel.addComponent(lowCutField, 0);
			mixPanel.addComponent(new JLabel(strings[3]), 0);
			mixPanel.addComponent(highCutField, 0);
			mixPanel.addStretch(100);

			////////////////////////////////////
			//   Gain Page
			////////////////////////////////////
			filterPanel.addComponent(new JLabel(strings[21]), 0);
			filterPanel.addComponent(gainField, 0);
			filterPanel.addComponent(new JLabel(strings[11]), 0);
			filterPanel.addComponent(phaseField, 0);
			filterPanel.createGapLabel(10);
			filterPanel.addComponent(upperUsageCombo, 0);
			filterPanel.addStretch(100);

			populatePolygonCombo(upperUsageCombo);

			////////////////////////////////////
			//   Source Page
			////////////////////////////////////
			sourcePanel.addComponent(new JLabel(strings[5]), 0);
			sourcePanel.addComponent(offsetField, 0);
			sourcePanel.createGapLabel(10);
			sourcePanel.addComponent(lowerUsageCombo, 0);
			sourcePanel.addStretch(100);

			populatePolygonCombo(lowerUsageCombo);

			cardPanel.setLayout(cardLayout);

			DefaultListModel<String> model = new DefaultListModel<String>();
			model.addElement(settings.offsetPage);
			model.addElement(settings.gainPage);
			model.addElement(settings.delayPage);
			model.addElement(settings.modePage);
			model.addElement(settings.listPage);
			model.addElement(settings.cutPage);

			cardPanel.add(sourcePanel, settings.offsetPage);
			cardPanel.add(filterPanel, settings.gainPage);
			cardPanel.add(delayPanel, settings.delayPage);
			cardPanel.add(modePanel, settings.modePage);
			cardPanel.add(listPanel, settings.listPage);
			cardPanel.add(mixPanel, settings.cutPage);

			pageList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			pageList.getSelectionModel().addListSelectionListener(this);
			pageList.setModel(model);

			LinearLayoutWidget pages = createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null,0);
			pages.addComponent(new JLabel(strings[8]), 0);
			pages.addComponent(new JScrollPane(pageList), 10);
			createGapLabel(30);
			addComponent(cardPanel, 10);
			pageList.setSelectedIndex(0);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	/*
	 * Adds the three usage choices to 'p' and shows it only while the source settings are enabled
	 */
	protected void populatePolygonCombo(JComboBox<String> p)
	{
		try
		{
			p.addItem(strings[16]);
			p.addItem(strings[17]);
			p.addItem(strings[7]);
			p.setSelectedIndex(0);
			p.setVisible(settings.sourceSettings.isEnabled());
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	@Override public void actionPerformed(ActionEvent event) {
		try
		{
			RefractionContext.getInstance();

			if (event.getSource() == delayAddButton)
			{
				ArrayList<String> layers = LayerFactory.allChoices();
				layers.add(0, strings[10]);
				delayUnitList.setStringArray(layers);
			}
			else if (event.getSource() == sourceRefreshButton)
			{
				sourceNameList.setStringArray(LayerFactory.allChoices());
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	@Override public void onEnter()
	{
		try
		{
			settings.sourceSettings = RefractionContext.getInstance();
			lowerUsageCombo.setVisible(settings.sourceSettings.isEnabled());
			delayUsageCombo.setVisible(settings.sourceSettings.isEnabled());
			upperUsageCombo.setVisible(settings.sourceSettings.isEnabled());

			if (!settings.sourceSettings.isEnabled())
			{
				lowerUsageCombo.setSelectedIndex(0);
				delayUsageCombo.setSelectedIndex(0);
				upperUsageCombo.setSelectedIndex(0);
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	@Override public GenericObjectListener getListener() { return null; }
	@Override public void valueChanged(ListSelectionEvent evt)
	{
		try
		{
			if (updatingFlag) return;

			settings.selectedPage = pageList.getSelectedValue();
			cardLayout.show(cardPanel, settings.selectedPage);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	protected PolygonUsage getPolygonUsage(JComboBox<String> p)
	{
		try
		{
			if (p.getSelectedIndex() == 1)
				return PolygonUsage.Inside;
			else if (p.getSelectedIndex() == 2)
				return PolygonUsage.Outside;

			return PolygonUsage.NotUsed;
		}
		catch (Exception e) { ExceptionMonitor.add(e); return PolygonUsage.NotUsed; }
	}
	@Override public void applySettings() {
		try
		{
			settings.sourceName = sourceNameList.getSelectedString();
			settings.absolute = directionCombo.getSelectedIndex() == 0;
			settings.delay = Tools_Widget.extractDouble(delayField, 1000.0, 1.0, 10000000.0);
			settings.delayUsage = getPolygonUsage(delayUsageCombo);

			settings.hasFilter = (delayUnitList.getSelectedIndex() >= 1);
			settings.filterName = delayUnitList.getSelectedString();

			settings.gain = Tools_Widget.extractDouble(gainField, 0.0, -100000000000000000000.0, 100000000000000000000.0);
			settings.phase = Tools_Widget.extractDouble(phaseField, 0.0, -100000000000000000000.0, 100000000000000000000.0);
			settings.upperUsage = getPolygonUsage(upperUsageCombo);

			settings.offset = Tools_Widget.extractDouble(offsetField, 0.0, -100000000000000000000.0, 100000000000000000000.0);
			settings.lowerUsage = getPolygonUsage(lowerUsageCombo);

			settings.lowCut = Tools_Widget.extractDouble(lowCutField, 1000.0,100.0, 20000.0);
			settings.highCut = Tools_Widget.extractDouble(highCutField, 1000.0, 100.0, 20000.0);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	@Override public boolean isComplete() {
		return true;
	}
	public void onLeave()
	{
		RefractionContext[] savedCachedItem = cachedItems;

		try
		{
			updatingFlag = true;
			int index = pageList.getSelectedIndex();
			DefaultListModel<String> model = new DefaultListModel<String>();
			model.addElement(settings.offsetPage); //0
			model.addElement(settings.gainPage); //1
			model.addElement(settings.delayPage); //2
			model.addElement(settings.modePage); //3
			model.addElement(settings.listPage); //4

			boolean useFilter = settings.hasSource == true && settings.sourceKind == 0;
			if (useFilter)
			{
				model.addElement(settings.cutPage); //5

				if (savedCachedItem != null)
					index = Math.min(index, 4);
			}
			else
				index = Math.min(index, 4);

			pageList.setModel(model);
			pageList.setSelectedIndex(index);
			settings.selectedPage = pageList.getSelectedValue();
			cardLayout.show(cardPanel, settings.selectedPage);

			updatingFlag = false;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }

		updatingFlag = false;
		if (RefractionContext.getCounter() == 0)
			DelayTimePage.setCachedItems(new RefractionContext[5]);
	}
	public static void setCachedItems(RefractionContext[] items)
	{
		cachedItems = items;
	}
	public static RefractionContext[] getCachedItems() { return cachedItems; }
	protected boolean updatingFlag;
	static private RefractionContext[] cachedItems = null;
	private static final String[] strings;

	// Decodes the packed label strings
	static
	{
		String[] decoded = new String[22];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0004';
		setCachedItems(null);
		int position = -1;
		outer: while (true)
		{
			if (packedLength == 0) break;
			int key = 111;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int mode = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 90;
							break;
						case 1:
							mask = 111;
							break;
						case 2:
							mask = 103;
							break;
						case 3:
							mask = 63;
							break;
						case 4:
							mask = 104;
							break;
						case 5:
							mask = 93;
							break;
						default:
							mask = 66;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (mode)
				{
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < packedLength)
						{
							chunkLength = packed.charAt(position);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if ((position += chunkLength) < packedLength)
						{
							chunkLength = packed.charAt(position);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						chunkLength = '\'';
						position = -1;
						break;
				}
				key = 34;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				mode = 0;
			}
		}
		strings = decoded;
	}
	protected class PolygonUsageCombo extends JComboBox<String>
	{
		public PolygonUsageCombo()
		{
			RefractionContext[] savedCachedItem = DelayTimePage.getCachedItems();
			addItem(labels[0]);
			addItem(labels[2]);
			addItem(labels[1]);

			if (savedCachedItem != null)
			{
				int count = RefractionContext.getCounter();
				count++;
				RefractionContext.setCounter(count);
			}
		}
		public PolygonUsage getUsage()
		{
			return PolygonUsage.values()[getSelectedIndex()];
		}
		private static final String[] labels;

		// Decodes the packed label strings
		static
		{
			String[] decoded = new String[3];
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			char chunkLength = '\u0012';
			int position = -1;
			while (true)
			{
				if (packedLength == 0) break;
				position++;
				char[] chars = packed.substring(position, position + chunkLength).toCharArray();
				int key = 88;
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 59;
							break;
						case 1:
							mask = 4;
							break;
						case 2:
							mask = 8;
							break;
						case 3:
							mask = 59;
							break;
						case 4:
							mask = 61;
							break;
						case 5:
							mask = 47;
							break;
						default:
							mask = 67;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				decoded[count++] = value;
				if ((position += chunkLength) < packedLength)
				{
					chunkLength = packed.charAt(position);
					continue;
				}
				break;
			}
			labels = decoded;
		}
	}
}
