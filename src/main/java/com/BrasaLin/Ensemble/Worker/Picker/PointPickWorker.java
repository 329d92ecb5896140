package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleHelper;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PointPickWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {
	
	// data
	protected Ensemble ensemble = null;
	protected float [] samples = null;
	
	// widgets
	protected JTabbedPane tabs;
	protected SliderWidget sizeSlider;
	protected JTextField labelField;
	protected JComboBox<String> primaryChoiceBox;
	protected JComboBox<String> secondaryChoiceBox;
	protected JButton runButton;
	
	// checking
	protected JCheckBox enableCheck;
	protected JTextField minField;
	protected JTextField maxField;
	
    // range settings
    public boolean enableFlag = false;
    public double minValue = 0.0;
    public double maxValue = 0.0;
	
	protected String name;
	
	// encoded string table, decoded once at class load
	private static final String[] STRINGS;
	
	static {
		String[] strings = new String[49];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u000e';
		int pos = -1;
		outer: while (true) {
			if(dataLength == 0) break;
			int key = 104;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String decoded = new String(chars).intern();
						switch (stage) {
							case 0:
								strings[count++] = decoded;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									break;
								}
								break outer;
							default:
								strings[count++] = decoded;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								chunkLength = '\u0010';
								pos = -1;
								break;
						}
						key = 72;
						pos++;
						chunk = data.substring(pos, pos + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 96;
							break;
						case 1:
							mask = 124;
							break;
						case 2:
							mask = 8;
							break;
						case 3:
							mask = 60;
							break;
						case 4:
							mask = 100;
							break;
						case 5:
							mask = 87;
							break;
						default:
							mask = 95;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
		STRINGS = strings;
	}
	
	/***************************************************************************/
	public PointPickWorker() {
		
		super();
		name = STRINGS[11];
		
		try {
			active = true;
			label = STRINGS[33];
			category = STRINGS[43];
			description = STRINGS[24];
			interactive = true;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	
	
	@Override
	public String uniqueID() {
		
		return STRINGS[20];
	}
	
	
	
	public void handleParameterWidgetChanged(Object caller) {
		
		try { saveWidgetValues(true); }
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	
	
	@Override
	public void getParametersFromWidget() {
		
		try {
			
			if(tabs == null) return;
			saveWidgetValues(false);
		}
		
		catch(Exception e) { ExceptionMonitor.add(e); }		
	}
	
	
	
	@Override
	public boolean hasEditorWidget() {
		
		return true;
	}
	
	
	
	@Override
	public JComponent editorWidget() throws Exception {
		String key = PickerWorker4.getEditorKey();
		try {
			
			// create
			if(tabs == null) {
				RefractionContext context = RefractionContext.getInstance();
				boolean isEditing = context.isEditing();
				
				// main tab
				tabs = new JTabbedPane();
				LinearLayoutWidget vert1 = LinearLayoutWidget.vert(3, null);
				tabs.addTab(STRINGS[39], vert1);
				
				// label
				JLabel label = new JLabel(STRINGS[13]);
				label.setBorder(BorderFactory.createRaisedBevelBorder());
				vert1.addComponent(label, 0);
								
				// size slider
				double size = parameters.double_get(STRINGS[14], 20.0);
				sizeSlider = new SliderWidget(this, null, STRINGS[15], 0, size, 0.1, 100.0);
				sizeSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(sizeSlider, -1, null, true);
				vert1.addComponent(sizeSlider, 0);


				// combo boxes
				primaryChoiceBox = new JComboBox<String>();
				secondaryChoiceBox = new JComboBox<String>();
				
				primaryChoiceBox.addItem(STRINGS[38]);
				primaryChoiceBox.addItem(STRINGS[3]);
				primaryChoiceBox.addItem(STRINGS[5]);
				primaryChoiceBox.addItem(STRINGS[32]);
				primaryChoiceBox.addItem(STRINGS[34]);
				primaryChoiceBox.addItem(STRINGS[26]);
				
				secondaryChoiceBox.addItem(STRINGS[7]);
				secondaryChoiceBox.addItem(STRINGS[27]);
				secondaryChoiceBox.addItem(STRINGS[44]);
				secondaryChoiceBox.addItem(STRINGS[9]);
				secondaryChoiceBox.addItem(STRINGS[40]);
				secondaryChoiceBox.addItem(STRINGS[45]);
				
				// read stored choices
				String primary = parameters.string_get(STRINGS[28], 	STRINGS[44]);
				String secondary = parameters.string_get(STRINGS[41], 	STRINGS[7]);
				
				primaryChoiceBox.setSelectedItem(primary);
				secondaryChoiceBox.setSelectedItem(secondary);
				
				primaryChoiceBox.addActionListener(this);
				secondaryChoiceBox.addActionListener(this);
				
				LinearLayoutWidget group = vert1.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, STRINGS[35], 0);
				LinearLayoutWidget horz = group.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
				horz.addComponent(new JLabel(STRINGS[46]), 0);				
				horz.addComponent(primaryChoiceBox, 10);

				horz = group.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
				horz.addComponent(new JLabel(STRINGS[47]), 0);				
				horz.addComponent(secondaryChoiceBox, 10);
				
				// run button label
				String runLabel = "";
				if(isEditing == true) {
					
					runLabel = STRINGS[18];
					
					if(key != null) runLabel = STRINGS[22];					
				}
				
				else  runLabel = STRINGS[22];

				

				runButton = vert1.createButton(runLabel, this, 0);

				// second tab
				vert1 = LinearLayoutWidget.vert(3, null);
				tabs.addTab(STRINGS[2], vert1);
				
				// group
				GridLayoutWidget vert = vert1.createGridLayoutWidget(0, STRINGS[25], 0);
				
				int i = 0;
				enableCheck = new JCheckBox(STRINGS[17]);
				enableCheck.setSelected(parameters.bool_get(STRINGS[4], false));
				vert.addComponent(enableCheck, i, 1, 1.0, 10.0);
				i ++;
				
				minField = new JTextField(parameters.string_get(STRINGS[16], ""));
				maxField = new JTextField(parameters.string_get(STRINGS[42], STRINGS[6]));
				
				vert.addSimple(i++, new JLabel(STRINGS[37]), minField);
				vert.addSimple(i++, new JLabel(STRINGS[8]), maxField);
				
				vert1.addStretch(10);

				// scale fonts
				Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);
			}
		
			return(tabs);
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}
	
	
	
	public void reloadEditorWidgetFromParams() {
		
		// nop
	}
	
	
	
	public void resetEnabled() {
		
		try {
			
			parameters.bool_put(STRINGS[1], true);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
		
	
	
	protected void saveWidgetValues(boolean broadcast) {
		
		try {
			if(tabs == null) return;

			// store values
			parameters.double_put(STRINGS[10], sizeSlider.getDoubleValue());

			parameters.string_put(STRINGS[23], primaryChoiceBox.getSelectedItem().toString());
			parameters.string_put(STRINGS[48], secondaryChoiceBox.getSelectedItem().toString());

			parameters.bool_put(STRINGS[12], enableCheck.isSelected());

			parameters.double_put(STRINGS[0], Tools_Widget.extractDouble(minField,	0.0f,		0.0, 1000000.0));
			parameters.double_put(STRINGS[29], Tools_Widget.extractDouble(maxField,	0.0f,	0.0, 1000000.0));

			// update globals
			enableFlag = parameters.bool_get(STRINGS[12], false);
			minValue = parameters.double_get(STRINGS[0], 0.0f);
			maxValue = parameters.double_get(STRINGS[29], 1000000.0f);

			// notify
			if(broadcast) broadcast(this, STRINGS[31]);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	
	@Override
	public String getColumnName() {
		
		try {
		
			return parameters.string_get(STRINGS[48], STRINGS[7]);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
		return "";
	}
	
	
	
	@Override
	public void itemStateChanged(ItemEvent arg0) {
		
		try { saveWidgetValues(true); } 
		catch(Exception e) { ExceptionMonitor.add(e); }		
	}



	@Override
	public void actionPerformed(ActionEvent arg0) {
		
		try {
			
			if(runButton == arg0.getSource()) {
				
				broadcast(this, STRINGS[19]);
				return;
			}
			
			saveWidgetValues(true);	
		}
		catch(Exception e) { ExceptionMonitor.add(e); }									
	}



	protected void work(Ensemble in) throws Exception {
		
		try {
			RefractionContext context = RefractionContext.getInstance();
			boolean isEditing = context.isEditing();
						
			// store input
			ensemble = in;			
			
			// read parameters
			double size = parameters.double_get(STRINGS[10], 20.0); // default size
			size = Math.max(size, 0.1);
			size = Math.min(size, 100.0);
			
			String primary = parameters.string_get(STRINGS[23], STRINGS[27]);
			String secondary = parameters.string_get(STRINGS[48], STRINGS[7]);
			boolean highlight = parameters.bool_get(STRINGS[21], false);

			// size of points
			size = size * 0.01f;

			try {

				// add to plotter
				EnsembleHelper.pickPoints(in, primary, secondary, (float)size);
				
				in.pickPlotData().addRequiredPick(secondary);

				if (isEditing == false) {
					in.pickPlotData().add(secondary, Color.red, 9, Java2D_PointSymbol.FilledOval);
				}
			}
			catch(Exception e) { throw wrapException(e); }

			producesPick = true;
			producedPickName = secondary;
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
	}
	
	
	
	public int outputCount() { 
		
		return 1;
	}


	
	public boolean outputValid(int i) throws Exception { 

		try {
			if(i == 0) return ensemble != null;
		}
		catch(Exception e) { throw wrapException(e); }
		return false;
	}


	
	public String outputName(int i) throws Exception { 
		try {
			if(i == 0) return STRINGS[36];
		} catch (Exception e) {
			throw wrapException(e);
		}
		return STRINGS[30];
	}


	
	@Override
	public Ensemble output(int i) throws Exception { 
		try {
			if(i == 0) return ensemble;
		} catch (Exception e) {
			throw wrapException(e);
		}
		return null;
	}
	
	
	
	private static Exception wrapException(Exception e) {
		
		return e;
	}
				
}
