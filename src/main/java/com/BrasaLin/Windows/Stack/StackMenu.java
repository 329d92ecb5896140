package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Sort.SparseGatherSortAction;
import com.BrasaLin.Action.Stack.SegyStackWriter;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.XtGeo.XtGeoExporter;
import com.BrasaLin.Stack.HorizonReader;
import com.BrasaLin.Windows.ApplicationFrames.HelpTabbedPane;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePanel;
import com.BrasaLin.Windows.LWRS.ProfileSequencePane;
import com.BrasaLin.Windows.Segy.SegyBatchDialog;
import com.BrasaLin.Windows.Synthetic.ModelSplitPane;
import com.BrasaLin.Windows.Volume.VolumePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Application menu whose items open the application components (panels).
 * 
 */


public class StackMenu implements ActionListener {

	protected JMenu menu;

	protected JMenuItem propertiesItem;

	protected JMenuItem helpItem;

	protected JMenuItem aboutItem;

	protected JMenuItem syntheticItem;

	protected JMenuItem lwrsItem;

	protected JMenuItem volumeItem;

	protected JMenuItem ensembleItem;

	protected JMenuItem exportItem;

	protected JMenuItem runItem;
	protected JMenuItem stackPanelItem;
	protected JMenuItem batchItem;
	protected JMenuItem horizonItem;
	protected JMenuItem stackWriterItem;
	protected JMenuItem gatherSortItem;

	public StackMenu(JMenuBar menuBar) {
		menu = new JMenu(StackMenu.this.labels[20]);

		try {

			menuBar.add(menu);

			propertiesItem = addItem(menu, labels[18]);

			helpItem = addItem(menu, labels[9]);

			menu.addSeparator();

			ensembleItem = addItem(menu, labels[8]);

			syntheticItem = addItem(menu, "Synthetic model");
			lwrsItem = addItem(menu, "LWRS profiles");
			volumeItem = addItem(menu, "Volume");
			exportItem = addItem(menu, "Export shots");
			runItem = addItem(menu, "Run");
			stackPanelItem = addItem(menu, "Refraction stack");
			batchItem = addItem(menu, "SEG-Y batch conversion...");
			horizonItem = addItem(menu, "Open horizon...");
			stackWriterItem = addItem(menu, "Write stacks to SEG-Y...");
			gatherSortItem = addItem(menu, "Sort traces into sparse CMP gathers");

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected JMenuItem addItem(JMenu parent, String name) {

		try {
			JMenuItem item = new JMenuItem(name);

			parent.add(item);

			item.addActionListener(this);

			return item;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected void raiseError() throws Exception {
		try {
		throw new Exception(StackMenu.this.labels[0]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	protected void exportShotsToFile() {

		String status = SeismicLineSelector.getStatus();

		try {

			String fileName = Tools_Chooser.getFileName();

			Table_Abstract table = RefractionContext.getInstance()
					.shotTable();

			String shtNr = StackMenu.this.labels[2];
			int shtIndex = table.column_indexOfColumn(shtNr);
			int shtNumber = table.getInt(0, shtIndex);

			Ensemble testEnsemble = new Ensemble();

			RefractionContext.getInstance().ensemble_Shot(
					testEnsemble, shtNumber,
					true);

			EnsembleTrace firstTrace = testEnsemble.trace(0);

			int samples = firstTrace.data().length();

			int maxTraces = Math.min(100, table.row_count());

			XtGeoExporter segyExport = new XtGeoExporter(
					fileName,
					samples);

			String name1 = StackMenu.this.labels[10];
			segyExport.writeHeader(name1, StackMenu.this.labels[17], maxTraces);

			for (int i = 0; i < maxTraces; i++) {
				try {
				shtNumber = table.getInt(i, shtIndex);

				RefractionContext.getInstance().ensemble_Shot(
						testEnsemble, shtNumber,
						true);

				segyExport.writeEnsemble(testEnsemble, shtNumber, XtGeoExporter.NOT_SET,
						XtGeoExporter.NOT_SET);

				System.out.println(String.format(StackMenu.this.labels[6], i, table.row_count()));

				if (status != null)
					return;
				} catch (Exception ex) {
					throw ex;
				}
				if (status == null)
					continue;
			}

			segyExport.close();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void onRun() {
		String answer = JOptionPane.showInputDialog(null, "Start x, start y, end x, end y of the line:", "Run", JOptionPane.PLAIN_MESSAGE);
		if (answer == null) return;
		String[] values = answer.trim().split("[\\s,;]+");
		new SeismicRunDialog(Double.parseDouble(values[0]), Double.parseDouble(values[1]), Double.parseDouble(values[2]), Double.parseDouble(values[3]), false, 0.0, 1);
	}

	public void actionPerformed(ActionEvent e) {

		try {

			IComponentManager manager = SharedApplicationData.singleton()
			.getComponentManager();

			if (runItem == e.getSource()) {

				onRun();
				return;

			} else if (stackPanelItem == e.getSource()) {
				manager.showComponent(RefractionStackPanel.class.getName(), "Refraction stack", null, true);
				return;
			} else if (batchItem == e.getSource()) {
				new SegyBatchDialog();
				return;
			} else if (horizonItem == e.getSource()) {
				HorizonReader horizon = new HorizonReader();
				horizon.open(Tools_Chooser.getFileName());
				JOptionPane.showMessageDialog(null, horizon.isLoaded() ? "Inlines " + horizon.firstInline() + " to " + horizon.lastInline() : "The horizon could not be read.");
				return;
			} else if (stackWriterItem == e.getSource()) {
				SegyStackWriter writer = new SegyStackWriter();
				writer.outputDirectory = Tools_Chooser.getDirectory("Write stacks to");
				if (writer.outputDirectory == null) return;
				writer.worker = RefractionContext.getInstance().getSequence();
				RefractionContext.getInstance().runAction(writer);
				return;
			} else if (gatherSortItem == e.getSource()) {
				RefractionContext.getInstance().runAction(new SparseGatherSortAction());
				return;
			} else if (exportItem == e.getSource()) {

				exportShotsToFile();
				return;

			} else if (e.getSource() == volumeItem) {

				String className = VolumePanel.class
						.getName();
				String methodName = StackMenu.this.labels[14];
				String title = StackMenu.this.labels[5];
				boolean fixedTitle = true;

				manager.showComponent(className, methodName, title,
						fixedTitle);

				return;

			} else if (e.getSource() == lwrsItem) {

				String className = ProfileSequencePane.class
						.getName();
				String methodName = StackMenu.this.labels[15];
				String title = StackMenu.this.labels[19];
				boolean fixedTitle = true;

				manager.showComponent(className, methodName, title,
						fixedTitle);

				return;

			} else if (e.getSource() == ensembleItem) {

				String className = EnsemblePanel.class
						.getName();
				String methodName = StackMenu.this.labels[1];
				String title = StackMenu.this.labels[16];
				boolean fixedTitle = true;

				manager.showComponent(className, methodName, title,
						fixedTitle);

				return;

			} else if (e.getSource() == helpItem) {

				String className = HelpTabbedPane.class
						.getName();
				String methodName = StackMenu.this.labels[7];
				String title = StackMenu.this.labels[3];
				boolean fixedTitle = true;

				manager.showComponent(className, methodName, title,
						fixedTitle);

				return;

			} else if (e.getSource() == propertiesItem) {

				String className = PropertiesPane.class.getName();
				String methodName = StackMenu.this.labels[4];
				String title = StackMenu.this.labels[12];
				boolean fixedTitle = true;

				manager.showComponent(className, methodName, title,
						fixedTitle);

				return;

			} else if (e.getSource() == syntheticItem) {

				String className = ModelSplitPane.class
						.getName();
				String methodName = StackMenu.this.labels[11];
				String title = StackMenu.this.labels[13];
				boolean fixedTitle = true;

				manager.showComponent(className, methodName, title,
						fixedTitle);

				return;
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	
	private static final String[] labels;

	// Decodes the label table when the class is loaded.
	static {
		String[] decoded = new String[21];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0010';
		int position = -1;
		int key = 98;
		boolean lastBlock = false;
		while (true) {
			if (encodedLength == 0) break;
			position++;
			char[] chars = encoded.substring(position, position + chunkLength)
					.toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 28;
					break;
				case 1:
					mask = 85;
					break;
				case 2:
					mask = 71;
					break;
				case 3:
					mask = 123;
					break;
				case 4:
					mask = 32;
					break;
				case 5:
					mask = 60;
					break;
				default:
					mask = 47;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock)
				break;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0004';
			position = -1;
			key = 79;
			lastBlock = true;
		}
		labels = decoded;
	}

}
