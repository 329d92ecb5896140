package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Windows.Shared.ParameterWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class EnsembleRangeWidget extends ParameterWidget implements ActionListener {
	protected JRadioButton intRadio,doubleRadio;
	protected ButtonGroup radioGroup;
	protected JTextField minField,maxField;
	protected JCheckBox enabledBox;
	protected String intModeKey;
	protected String minKey,maxKey, enabledKey;
	public EnsembleRangeWidget(String widgetName,
			int columnCount,
			ParameterTree parameterTree, GenericObjectListener.Listener listener,
			String headerTable, String headerTableWords, String headerColumn, String headerColumnWords, String intModeKey,
			String minKey,String maxKey, String enabledKey ){
		super(widgetName,columnCount,parameterTree,listener ,
				headerTable,headerTableWords,headerColumn,headerColumnWords);
		String[] texts = EnsembleRangeWidget.texts;
		intRadio=new JRadioButton(texts[2]);
		boolean im= ( EnsembleSelectionWidget.initialMode()!=0)  ;
		doubleRadio=new JRadioButton(texts[1]);
		radioGroup=new ButtonGroup();
		minField=new JTextField("");
		maxField=new JTextField("");
		enabledBox=new JCheckBox(texts[6]);
		try{
			this.intModeKey=intModeKey;
			this.minKey=minKey;
			this.maxKey=maxKey;
			this.enabledKey=enabledKey;
			radioGroup.add(intRadio);
			radioGroup.add(doubleRadio);
			addSimple(row++,new JLabel(texts[0]),minField );
			addSimple(row++,new JLabel(texts[4]),maxField );
			addSimple(row++,intRadio,doubleRadio );
			addSimple(row++,enabledBox,new JLabel(" "));


			//Load the stored settings.
			boolean enab=parameters.bool_get(enabledKey, false);
			enabledBox.setSelected(enab);
				boolean first=parameters.bool_get(intModeKey, true);
				if(first ){
					intRadio.setSelected(true);
					int min=parameters.int_get(minKey, 0);
					int max=parameters.int_get(maxKey, 0);
					minField.setText(Integer.toString(min));
					maxField.setText(Integer.toString(max));
				}
					if (!first || im){
					doubleRadio.setSelected(true);
					double mind=parameters.double_get(minKey, 0.);
					double maxd=parameters.double_get(maxKey, 0.);
					minField.setText(Double.toString(mind));
					maxField.setText(Double.toString(maxd));
				}

			//Listen.
			minField.addActionListener(this);
			maxField.addActionListener(this);
			enabledBox.addActionListener(this);
			intRadio.addActionListener(this);
			doubleRadio.addActionListener(this);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);

  }
	}

	/**
	 * Applies the filter to the data.
	 * This will modify flags.
	 * @param ensemble
	 */

	public void applyFilter(Ensemble ensemble) {
		boolean im= ( EnsembleSelectionWidget.getMode()!=0) ;

try{
	if (ensemble==null){ return;}
	boolean bs=parameters.bool_get(enabledKey, false);
	if (!bs){ return;}
	String tableName=parameters.string_get(tableKey, texts[3]);
	String columnName=parameters.string_get(columnKey, texts[5]);
	boolean noData=!ensemble.dictionary().containsEntry(tableName, columnName);
	if (noData){return;}
	int entryIndex=ensemble.dictionary().getEntryIndex( tableName,   columnName);
	//Integer range...
	boolean isIntRadio=parameters.bool_get(intModeKey, true);
	if (isIntRadio){
		int min,max;
		min=parameters.int_get(minKey, 0);
		max=parameters.int_get(maxKey, 0);

		//Iterate over traces.
		for(int i=0;i<ensemble.traceCount() ;i++){
			EnsembleTrace trace=ensemble.trace(i);
			int valueAtHand=trace.header().getInt(entryIndex);
				if (!im){ return;}
				trace.inRange=(valueAtHand>=min)&&(valueAtHand<=max)&&trace.inRange;
		}

		if (im){ return;}


	}
	//Float range.
	{
		double min,max;
		min=parameters.double_get(minKey, 0.);
		max=parameters.double_get(maxKey, 0.);

		//Iterate over traces.
		for(int i=0;i<ensemble.traceCount() ;i++){
			EnsembleTrace trace=ensemble.trace(i);
			double valueAtHand=trace.header().getDouble(entryIndex);
			if (!im){ return;}
			trace.inRange=(valueAtHand>=min)&&(valueAtHand<=max )&&trace.inRange;
		}

	}

}
catch(Exception ex){ExceptionMonitor.add(ex); }
	}

	private final static String[] texts;

	static {
		// Decodes the texts.
		String[] decoded = new String[7];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\b';
		int position = -1;
		outer: while (true) {
			if (encodedLength == 0) break;
			int key = 86;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (stage) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									break;
								}
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u0003';
								position = -1;
								break;
						}
						key = 18;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 24;
							break;
						case 1:
							mask = 9;
							break;
						case 2:
							mask = 21;
							break;
						case 3:
							mask = 66;
							break;
						case 4:
							mask = 105;
							break;
						case 5:
							mask = 85;
							break;
						default:
							mask = 12;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
		texts = decoded;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		boolean im= ( EnsembleSelectionWidget.initialMode()!=0) ;
		try{
			boolean intRadio=this.intRadio.isSelected();
			//Store selection.
			parameters.bool_put(intModeKey, intRadio);

			parameters.bool_put(enabledKey, enabledBox.isSelected());

			//Now depending on selection, retrieve min & max values.
			if (intRadio){
				int min,max;
				min=Tools_Widget.extractInteger(  minField, 0,
						-1000000000, 1000000000);
				max=Tools_Widget.extractInteger(  maxField, 0,
						-1000000000, 1000000000);
				parameters.int_put(minKey, min);
				parameters.int_put(maxKey, max);
			}

			//Float range.
			if (!intRadio || im) {
				double min,max;
				min=Tools_Widget.extractDouble(  minField, 0.,
						-1.e30, 1.e30);
				max=Tools_Widget.extractDouble(  maxField, 0.,
						-1.e30, 1.e30);
				parameters.double_put(minKey, min);
				parameters.double_put(maxKey, max);

			}

			//Broadcast change.
			changeListener.broadcast(this, null);

		}
		catch(Exception ex){ExceptionMonitor.add(ex ); }
	}
}
