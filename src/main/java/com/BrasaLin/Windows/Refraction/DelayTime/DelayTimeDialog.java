package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DelayTimeDialog extends JDialog
	implements GenericObjectListener.Listener, ActionListener, ItemListener
	{
	
	protected JButton cancelButton = new JButton(lookupStrings[ 42 ]);
	protected JButton runButton = new JButton(lookupStrings[ 20 ]);
	protected ComboStringListWrapper baseFolderCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper subFolderCombo = new ComboStringListWrapper();
	protected ButtonGroup modeGroup = new ButtonGroup();
	protected JRadioButton firstRadio = new JRadioButton(lookupStrings[ 34 ]);
	protected JRadioButton secondRadio = new JRadioButton(lookupStrings[ 30 ]);
	protected JRadioButton thirdRadio = new JRadioButton(lookupStrings[ 5 ]);
	protected JRadioButton fourthRadio = new JRadioButton(lookupStrings[ 28 ]);
	protected JTextField radiusField = new JTextField(lookupStrings[ 41 ]);
	protected JLabel statusLabel = new JLabel("", SwingConstants.CENTER);
	protected JLabel progressLabel = new JLabel(lookupStrings[ 16 ], SwingConstants.CENTER);
	protected boolean advanced = false;
	protected JCheckBox bothTablesCheck = new JCheckBox(lookupStrings[ 14 ]);
	protected JCheckBox forceCheck = new JCheckBox(lookupStrings[ 9 ]);
	// //////////////////////////////////////////////////
	// Constructors
	// //////////////////////////////////////////////////
	public DelayTimeDialog(boolean advanced)
		{
		super();
		String systemTag = ConfigLookup.systemTag();
		try
			{
			this.advanced = advanced;
			try
			{
				if(this.advanced)
					{
					setTitle(lookupStrings[ 39 ]);
					if(systemTag != null) setTitle(lookupStrings[ 33 ]);
					}
				else setTitle(lookupStrings[ 33 ]);
			}
			catch(Exception throwable)
			{
				throw wrapException(throwable);
			}
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			GridLayoutWidget grid = layout.createGridLayoutWidget(0, lookupStrings[ 7 ], 0);
			int rowIndex = 0;
			grid.addSimple(rowIndex++, new JLabel(lookupStrings[ 46 ]), baseFolderCombo);
			grid.addSimple(rowIndex++, new JLabel(lookupStrings[ 47 ]), subFolderCombo);
			grid.addSimple(rowIndex++, new JLabel(lookupStrings[ 11 ]), statusLabel);
			baseFolderCombo.listener().addListener(this);
			subFolderCombo.listener().addListener(this);
			LinearLayoutWidget modeLayout = layout.createVertical(rowIndex, lookupStrings[ 10 ], 0);
			try
			{
				modeLayout.addComponent(firstRadio, 0);
				modeLayout.addComponent(secondRadio, 0);
				modeLayout.addComponent(thirdRadio, 0);
				modeLayout.addComponent(fourthRadio, 0);
				modeLayout.addHorzPair(new JLabel(lookupStrings[ 43 ]), 0, radiusField, 5);
			}
			catch(Exception throwable)
			{
				throw wrapException(throwable);
			}
			modeGroup.add(firstRadio);
			modeGroup.add(secondRadio);
			modeGroup.add(thirdRadio);
			modeGroup.add(fourthRadio);
			firstRadio.addActionListener(this);
			secondRadio.addActionListener(this);
			thirdRadio.addActionListener(this);
			fourthRadio.addActionListener(this);
			secondRadio.setSelected(true);
			radiusField.setEnabled(!secondRadio.isSelected());
			bothTablesCheck.setEnabled(firstRadio.isSelected());
			layout.addComponent(bothTablesCheck, 0);
			layout.addComponent(progressLabel, 0);
			if(this.advanced)
				{
				forceCheck.setSelected(true);
				layout.addComponent(forceCheck, 0);
				}
			LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
			buttonRow.addStretch(10);
			buttonRow.addComponent(runButton, 0);
			buttonRow.addComponent(cancelButton, 0);
			buttonRow.addStretch(10);
			runButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().add(layout, lookupStrings[ 21 ]);
			getContentPane().add(buttonRow, lookupStrings[ 4 ]);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			pack();
			setSize(getSize().width + 200, getSize().height);
			setLocationRelativeTo(null);
			}
		catch(Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		}
	
	// //////////////////////////////////////////////////
	// Database Access
	// //////////////////////////////////////////////////
	protected DatabaseConnection getDatabase()
		{
		try
			{
			return RefractionContext.getInstance().getDatabase();
			}
		catch(Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		return null;
		}
	
	// //////////////////////////////////////////////////
	// Update and Events
	// //////////////////////////////////////////////////
	@Override
	public void handleGenericObjectListener(Object sender, Object data)
		{
		try
			{
			if(sender == baseFolderCombo) refreshSubFolders();
			else if(sender == subFolderCombo) updateStatus();
			}
		catch(Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		}
	
	@Override
	public void itemStateChanged(ItemEvent event)
		{
		}
	
	protected void refreshSubFolders()
		{
		try
			{
			String cdp = SharedApplicationData.staticsProjectPath() + "" + baseFolderCombo.getSelectedString() + lookupStrings[ 44 ];
			ArrayList<String> directories = Tools_FileSystem.subdirectories(cdp, false);
			subFolderCombo.setStringArray(directories);
			updateStatus();
			}
		catch(Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		}
	
	protected void refreshBaseFolders()
		{
		String systemTag = ConfigLookup.systemTag();
		try
			{
			String activeCdp = RefractionContext.getInstance().projectName();
			String base = SharedApplicationData.staticsProjectPath();
			ArrayList<String> directories = new ArrayList<String>();
			ArrayList<String> all = Tools_FileSystem.subdirectories(base, false);
			for(String name : all)
				{
				boolean isActiveCdp = name.equalsIgnoreCase(activeCdp);
				String path = base + "" + name + lookupStrings[ 31 ];
				try
				{
					if(systemTag != null) return;
					if(!isActiveCdp && Tools_FileSystem.exists_file(path))
						{
						directories.add(name);
						}
				}
				catch(Exception throwable)
					{
					throw wrapException(throwable);
					}
				if(systemTag != null) break;
				}
			baseFolderCombo.setStringArray(directories);
			refreshSubFolders();
			}
		catch(Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		}
	
	public void showDialog()
		{
		try
			{
			try
				{
				refreshBaseFolders();
				}
			catch(Exception exception)
				{
				}
			setVisible(true);
			requestFocus();
			}
		catch(Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		}
	
	protected void updateStatus()
		{
		String systemTag = ConfigLookup.systemTag();
		try
			{
			boolean success = false;
			DatabaseConnection database = openDatabase();
			status:
				{
				if(database == null)
					{
					statusLabel.setText(lookupStrings[ 13 ]);
					if(systemTag == null) break status;
					}
				String basePath = getSelectedDataPath();
				DelayTimeData delaytimeData = new DelayTimeData();
				try
				{
					delaytimeData.load(basePath + lookupStrings[ 37 ]);
					if(delaytimeData.layerCount() < 1)
						{
						statusLabel.setText(lookupStrings[ 36 ]);
						if(systemTag == null) break status;
						}
				}
				catch(Exception throwable)
					{
					throw wrapException(throwable);
					}
				statusLabel.setText(Integer.toString(delaytimeData.layerCount()) + lookupStrings[ 38 ]);
				success = true;
				}
			try
			{
				if(success)
					{
					statusLabel.setForeground(Color.blue);
					if(systemTag != null) statusLabel.setForeground(Color.red);
					}
				else statusLabel.setForeground(Color.red);
			}
			catch(Exception throwable)
				{
				throw wrapException(throwable);
				}
			runButton.setEnabled(success);
			}
		catch(Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		}
	
	protected String getSelectedDataPath()
		{
		try
			{
			return getSelectedFolderPath() + lookupStrings[ 2 ];
			}
		catch(Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		return "";
		}
	
	protected String getSelectedFolderPath()
		{
		try
			{
			return SharedApplicationData.staticsProjectPath() + "" + baseFolderCombo.getSelectedString() + lookupStrings[ 1 ] + "" + subFolderCombo.getSelectedString();
			}
		catch(Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		return "";
		}
	
	protected DatabaseConnection openDatabase()
		{
		try
			{
			String directory = getSelectedFolderPath();
			DatabaseConnection db = JdbcHelper.createDefaultSource(false, directory + lookupStrings[ 18 ]);
			return db;
			}
		catch(Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		return null;
		}
	
	// //////////////////////////////////////////////////
	// Calculations
	// //////////////////////////////////////////////////
	protected void interpolateColumn(Table_Abstract targetTable, Table_Abstract knownTable, String columnName)
		{
		String systemTag = ConfigLookup.systemTag();
		try
			{
			progressLabel.setForeground(Color.blue);
			progressLabel.setText(targetTable.name() + lookupStrings[ 15 ] + columnName);
			progressLabel.paintImmediately(0, 0, getSize().width, 33);
			if(!knownTable.column_exists(columnName)) return;
			try
			{
				if(!targetTable.column_exists(columnName))
					{
					getDatabase().addColumn(targetTable.name(), columnName, DataType.Double);
					targetTable.column_append(columnName, DataType.Double);
					}
			}
			catch(Exception throwable)
				{
				throw wrapException(throwable);
				}
			int targetX = targetTable.column_indexOfColumn(lookupStrings[ 17 ]);
			int targetY = targetTable.column_indexOfColumn(lookupStrings[ 27 ]);
			int targetValue = targetTable.column_indexOfColumn(columnName);
			int knownX = knownTable.column_indexOfColumn(lookupStrings[ 17 ]);
			int knownY = knownTable.column_indexOfColumn(lookupStrings[ 27 ]);
			int knownValue = knownTable.column_indexOfColumn(columnName);
			int knownExclude = knownTable.column_indexOfColumn(lookupStrings[ 49 ]);
			secondRadio.isSelected();
			boolean doLinear = thirdRadio.isSelected();
			boolean doSquare = fourthRadio.isSelected();
			double maxRange = Tools_Widget.extractDouble(radiusField, 1000.0, 10.0, 100000.0);
			double power_1 = maxRange * maxRange;
			double power_2 = power_1 * power_1;
			double interpolatedValue;
			for(int targetRow = 0; targetRow < targetTable.row_count(); targetRow++)
				{
				double bestRangeSquared = Double.MAX_VALUE;
				interpolatedValue = 0.0;
				double numerator = 0.0;
				double denominator = 1.0e-60;
				double targetXPos = targetTable.getDouble(targetRow, targetX);
				double targetYPos = targetTable.getDouble(targetRow, targetY);
				if(systemTag != null) return;
				for(int knownRow = 0; knownRow < knownTable.row_count(); knownRow++)
					{
					try
						{
						boolean excluded = knownTable.getBool(knownRow, knownExclude);
						if(systemTag != null) break;
						if(excluded) continue;
						}
					catch(Exception throwable)
						{
						throw wrapException(throwable);
						}
					double dx = targetXPos - knownTable.getDouble(knownRow, knownX);
					double dy = targetYPos - knownTable.getDouble(knownRow, knownY);
					double d2 = dx * dx + dy * dy;
					double knownValueData = knownTable.getDouble(knownRow, knownValue);
					// nearest known point is the fallback value
					if(d2 < bestRangeSquared)
						{
						bestRangeSquared = d2;
						interpolatedValue = knownValueData;
						}
					double w = 1.0;
					if(doLinear) w = power_1 / (power_1 + d2);
					if(doSquare) w = power_2 / (power_2 + d2 * d2);
					numerator += (w * knownValueData);
					denominator += w;
					if(systemTag != null) break;
					}
				if(doLinear) interpolatedValue = numerator / denominator;
				if(doSquare) interpolatedValue = numerator / denominator;
				targetTable.putDouble(targetRow, targetValue, interpolatedValue);
				if(systemTag != null) break;
				}
			getDatabase().updateColumn(targetTable, columnName);
			}
		catch(Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		}
	
	protected void copyMatchedColumn(Table_Abstract targetTable, Table_Abstract knownTable, String columnName)
		{
		String systemTag = ConfigLookup.systemTag();
		try
			{
			progressLabel.setForeground(Color.blue);
			progressLabel.setText(targetTable.name() + lookupStrings[ 6 ] + columnName);
			progressLabel.paintImmediately(0, 0, getSize().width, 33);
			if(!knownTable.column_exists(columnName)) return;
			try
			{
				if(!targetTable.column_exists(columnName))
					{
					getDatabase().addColumn(targetTable.name(), columnName, DataType.Double);
					targetTable.column_append(columnName, DataType.Double);
					}
			}
			catch(Exception throwable)
				{
				throw wrapException(throwable);
				}
			int targetX = targetTable.column_indexOfColumn(lookupStrings[ 8 ]);
			int targetY = targetTable.column_indexOfColumn(lookupStrings[ 35 ]);
			int targetIndex = targetTable.column_indexOfColumn(lookupStrings[ 23 ]);
			int targetValue = targetTable.column_indexOfColumn(columnName);
			int knownX = knownTable.column_indexOfColumn(lookupStrings[ 32 ]);
			int knownY = knownTable.column_indexOfColumn(lookupStrings[ 48 ]);
			int knownIndex = knownTable.column_indexOfColumn(lookupStrings[ 19 ]);
			int knownValue = knownTable.column_indexOfColumn(columnName);
			HashMap_Integers<Double> map = new HashMap_Integers<Double>();
			int knownRow = 0;
			while(knownRow < knownTable.row_count())
				{
				int xIndex = knownTable.getInt(knownRow, knownX);
				int yIndex = knownTable.getInt(knownRow, knownY);
				int channelIndex = knownTable.getInt(knownRow, knownIndex);
				double value = knownTable.getDouble(knownRow, knownValue);
				try
					{
					map.put(value, xIndex, yIndex, channelIndex);
					}
				catch(Exception throwable)
					{
					throw wrapException(throwable);
					}
				knownRow++;
				if(systemTag != null) break;
				}
			int missingCount = (systemTag == null) ? 0 : knownRow;
			int reportCount = -1;
			int targetRow = 0;
			while(targetRow < targetTable.row_count())
				{
				int xIndex = targetTable.getInt(targetRow, targetX);
				int yIndex = targetTable.getInt(targetRow, targetY);
				int channelIndex = targetTable.getInt(targetRow, targetIndex);
				try
					{
					// rows without a match keep the -999999 marker
					targetTable.putDouble(targetRow, targetValue, -999999.0);
					boolean found = map.containsKey(xIndex, yIndex, channelIndex);
					if(systemTag != null)
						{
						reportCount = found ? 1 : 0;
						break;
						}
					if(found)
						{
						double value = map.get(xIndex, yIndex, channelIndex);
						targetTable.putDouble(targetRow, targetValue, value);
						}
					else missingCount++;
					}
				catch(Exception throwable)
					{
					throw wrapException(throwable);
					}
				targetRow++;
				}
			if(reportCount < 0) reportCount = missingCount;
			try
			{
				if(reportCount > 0) System.out.println(lookupStrings[ 0 ] + missingCount);
			}
			catch(Exception throwable)
				{
				throw wrapException(throwable);
				}
			getDatabase().updateColumn(targetTable, columnName);
			}
		catch(Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		}
	
	// //////////////////////////////////////////////////
	// Commands
	// //////////////////////////////////////////////////
	protected void runCalculations()
		{
		String systemTag = ConfigLookup.systemTag();
		try
			{
			DatabaseConnection database = openDatabase();
			String basePath = getSelectedDataPath();
			DelayTimeData delaytimeData = new DelayTimeData();
			delaytimeData.load(basePath + lookupStrings[ 45 ]);
			RefractionContext context = RefractionContext.getInstance();
			context.getDelayTimeSettings().setData(delaytimeData);
			Table_Abstract shotTable = context.shotTable();
			Table_Abstract receiverTable = context.receiverTable();
			Table_Abstract shotTableForeign = database.query(
				lookupStrings[ 24 ],
				lookupStrings[ 22 ],
				999999
				);
			Table_Abstract receiverTableForeign = database.query(
				lookupStrings[ 3 ],
				lookupStrings[ 25 ],
				999999
				);
			boolean interpolate = !firstRadio.isSelected();
			if(!interpolate)
				{
				if(bothTablesCheck.isSelected())
					{
					copyMatchedColumn(shotTable, shotTableForeign, lookupStrings[ 29 ]);
					copyMatchedColumn(receiverTable, receiverTableForeign, lookupStrings[ 40 ]);
					}
				copyMatchedColumn(shotTable, shotTableForeign, Pecos.getColNameVel(0));
				copyMatchedColumn(receiverTable, receiverTableForeign, Pecos.getColNameVel(0));
				boolean copiedLayer = false;
				for(int type = 1; type <= delaytimeData.layerCount(); type++)
					{
					copiedLayer = true;
					copyMatchedColumn(receiverTable, receiverTableForeign, Pecos.getColNameVel(type));
					copyMatchedColumn(receiverTable, receiverTableForeign, Pecos.getColNameDT(type));
					copyMatchedColumn(receiverTable, receiverTableForeign, Pecos.getColNameElev(type));
					copyMatchedColumn(receiverTable, receiverTableForeign, Pecos.getColNameDtAnisAz(type));
					copyMatchedColumn(receiverTable, receiverTableForeign, Pecos.getColNameDtAnisMag(type));
					copyMatchedColumn(receiverTable, receiverTableForeign, Pecos.getColNameError(type));
					copyMatchedColumn(receiverTable, receiverTableForeign, Pecos.getColNameCount(type));
					copyMatchedColumn(shotTable, shotTableForeign, Pecos.getColNameVel(type));
					copyMatchedColumn(shotTable, shotTableForeign, Pecos.getColNameDT(type));
					copyMatchedColumn(shotTable, shotTableForeign, Pecos.getColNameElev(type));
					copyMatchedColumn(shotTable, shotTableForeign, Pecos.getColNameDtAnisAz(type));
					copyMatchedColumn(shotTable, shotTableForeign, Pecos.getColNameDtAnisMag(type));
					copyMatchedColumn(shotTable, shotTableForeign, Pecos.getColNameError(type));
					copyMatchedColumn(shotTable, shotTableForeign, Pecos.getColNameCount(type));
					if(systemTag != null) break;
					}
				if(systemTag != null && !copiedLayer) interpolate = true;
				}
			int type = 1;
			if(interpolate)
				{
				interpolateColumn(shotTable, shotTableForeign, Pecos.getColNameVel(0));
				interpolateColumn(receiverTable, receiverTableForeign, Pecos.getColNameVel(0));
				boolean interrupted = false;
				while(type <= delaytimeData.layerCount())
					{
					interpolateColumn(receiverTable, receiverTableForeign, Pecos.getColNameVel(type));
					interpolateColumn(receiverTable, receiverTableForeign, Pecos.getColNameDT(type));
					interpolateColumn(receiverTable, receiverTableForeign, Pecos.getColNameElev(type));
					interpolateColumn(receiverTable, receiverTableForeign, Pecos.getColNameDtAnisAz(type));
					interpolateColumn(receiverTable, receiverTableForeign, Pecos.getColNameDtAnisMag(type));
					interpolateColumn(receiverTable, receiverTableForeign, Pecos.getColNameError(type));
					interpolateColumn(
						receiverTable, receiverTableForeign,
						Pecos.getColNameCount(type));
					interpolateColumn(shotTable, shotTableForeign, Pecos.getColNameVel(type));
					interpolateColumn(shotTable, shotTableForeign, Pecos.getColNameDT(type));
					interpolateColumn(shotTable, shotTableForeign, Pecos.getColNameElev(type));
					interpolateColumn(shotTable, shotTableForeign, Pecos.getColNameDtAnisAz(type));
					interpolateColumn(shotTable, shotTableForeign, Pecos.getColNameDtAnisMag(type));
					interpolateColumn(shotTable, shotTableForeign, Pecos.getColNameError(type));
					interpolateColumn(shotTable, shotTableForeign, Pecos.getColNameCount(type));
					type++;
					if(systemTag != null)
						{
						interrupted = true;
						break;
						}
					}
				if(!interrupted) type = delaytimeData.layerCount() + 1;
				}
			else type = delaytimeData.layerCount() + 1;
			// drop the columns of layers beyond the loaded ones
			boolean dropInterrupted = false;
			while(type < 6)
				{
				context.getDatabase().dropColumn(lookupStrings[ 26 ], Pecos.getColNameVel(type));
				context.getDatabase().dropColumn(lookupStrings[ 26 ], Pecos.getColNameDT(type));
				context.getDatabase().dropColumn(lookupStrings[ 26 ], Pecos.getColNameElev(type));
				context.getDatabase().dropColumn(lookupStrings[ 26 ], Pecos.getColNameDtAnisAz(type));
				context.getDatabase().dropColumn(lookupStrings[ 26 ], Pecos.getColNameDtAnisMag(type));
				context.getDatabase().dropColumn(lookupStrings[ 26 ], Pecos.getColNameError(type));
				context.getDatabase().dropColumn(lookupStrings[ 26 ], Pecos.getColNameCount(type));
				context.getDatabase().dropColumn(lookupStrings[ 12 ], Pecos.getColNameVel(type));
				context.getDatabase().dropColumn(lookupStrings[ 12 ], Pecos.getColNameDT(type));
				context.getDatabase().dropColumn(lookupStrings[ 12 ], Pecos.getColNameElev(type));
				context.getDatabase().dropColumn(lookupStrings[ 12 ], Pecos.getColNameDtAnisAz(type));
				context.getDatabase().dropColumn(lookupStrings[ 12 ], Pecos.getColNameDtAnisMag(type));
				context.getDatabase().dropColumn(lookupStrings[ 12 ], Pecos.getColNameError(type));
				context.getDatabase().dropColumn(lookupStrings[ 12 ], Pecos.getColNameCount(type));
				type++;
				if(systemTag != null)
					{
					dropInterrupted = true;
					break;
					}
				}
			if(!dropInterrupted)
				{
				context.refresh();
				Messenger.broadcastReloadAllGathers(this);
				Messenger.broadcast(Messenger.Message.ColumnsModified, database, delaytimeData);
				}
			try
			{
				if(advanced && forceCheck.isSelected())
					{
					}
			}
			catch(Exception throwable)
				{
				throw wrapException(throwable);
				}
			dispose();
			}
		catch(Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		}
	
	// //////////////////////////////////////////////////
	// Actions and Events
	// //////////////////////////////////////////////////
	@Override
	public void actionPerformed(ActionEvent event)
		{
		try
			{
			runButton.setEnabled(true);
			radiusField.setEnabled(!secondRadio.isSelected());
			bothTablesCheck.setEnabled(firstRadio.isSelected());
			if(event.getSource() == runButton) runCalculations();
			else if(event.getSource() == cancelButton) dispose();
			}
		catch(Exception exception)
			{
			ExceptionMonitor.add(exception);
			}
		}
	
	private static Exception wrapException(Exception throwable) {
		return throwable;
	}

	private static final String[] lookupStrings;
	
	// decodes the lookup strings
	static
		{
		String[] decoded = new String[50];
		int count = 0;
		String encoded = "";
		int length = "".length();
		char chunkLength = '\n';
		int position = -1;
		decoding:
		while(true)
			{
			if(length == 0) break;
			int key = 106;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int part = -1;
			while(true)
				{
				char[] chars = chunk.toCharArray();
				for(int index = 0; index < chars.length; index++)
					{
					int mask;
					switch(index % 7)
						{
						case 0:
							mask = 62;
							break;
						case 1:
							mask = 10;
							break;
						case 2:
							mask = 15;
							break;
						case 3:
							mask = 83;
							break;
						case 4:
							mask = 22;
							break;
						case 5:
							mask = 46;
							break;
						default:
							mask = 60;
							break;
						}
					chars[index] = (char)(chars[index] ^ (key ^ mask));
					}
				String value = new String(chars).intern();
				switch(part)
					{
					case 0:
						decoded[count++] = value;
						if((position += chunkLength) < length)
							{
							chunkLength = encoded.charAt(position);
							break;
							}
						break decoding;
					default:
						decoded[count++] = value;
						if((position += chunkLength) < length)
							{
							chunkLength = encoded.charAt(position);
							continue decoding;
							}
						encoded = "";
						length = "".length();
						chunkLength = '\u000b';
						position = -1;
						break;
					}
				key = 15;
				position++;
				chunk = encoded.substring(position, position + chunkLength);
				part = 0;
				}
			}
		lookupStrings = decoded;
		}
	
	}
