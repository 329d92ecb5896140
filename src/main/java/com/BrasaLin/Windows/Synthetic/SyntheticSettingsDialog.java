package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticSettingsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected JButton okButton;
	protected JButton cancelButton;
	protected JButton browseButton;
	
	protected JLabel bufferLabel;
	protected JLabel limitLabel;
	protected JLabel countLabel;
	protected JLabel rateLabel;
	protected JLabel windowLabel;
	protected JLabel sampleLabel;
	protected JLabel durationLabel;
	protected JLabel sizeLabel;
	protected JLabel thresholdLabel;
	protected JLabel minimumLabel;
	protected JLabel maximumLabel;
	protected JLabel stepLabel;
	protected JLabel offsetLabel;
	protected JLabel scaleLabel;
	protected JLabel gainLabel;
	protected JLabel delayLabel;
	protected JLabel spacerLabel;
	
	protected JTextField bufferField;
	protected JTextField limitField;
	protected JTextField countField;
	protected JTextField rateField;
	protected JTextField windowField;
	protected JTextField sampleField;
	protected JTextField durationField;
	protected JTextField sizeField;
	protected JTextField thresholdField;
	protected JTextField minimumField;
	protected JTextField maximumField;
	protected JTextField stepField;
	protected JTextField offsetField;
	protected JTextField scaleField;
	protected JTextField gainField;
	protected JTextField delayField;
	protected JTextField timeoutField;
	
	protected JLabel pathLabel;
	
	protected String directory;
	protected ParameterTree parameters;
	
	public boolean confirmed;
	
	private static final String[] strings;
	
	// Decodes the texts and parameter keys used by this dialog
	static
	{
		String[] decoded = new String[58];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char partLength = '\u0011';
		int position = -1;
		int key = 54;
		boolean secondSource = false;
		
		while (true)
		{
			if (sourceLength == 0) break;
			position++;
			String part = source.substring(position, position + partLength);
			char[] chars = part.toCharArray();
			
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 18;
						break;
					case 1:
						mask = 33;
						break;
					case 2:
						mask = 107;
						break;
					case 3:
						mask = 5;
						break;
					case 4:
						mask = 100;
						break;
					case 5:
						mask = 61;
						break;
					default:
						mask = 45;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			
			decoded[count++] = new String(chars).intern();
			
			position += partLength;
			if (position < sourceLength)
			{
				partLength = source.charAt(position);
				continue;
			}
			
			if (secondSource) break;
			
			source = "";
			sourceLength = "".length();
			partLength = '\u000b';
			position = -1;
			key = 4;
			secondSource = true;
		}
		
		strings = decoded;
	}
	
	public SyntheticSettingsDialog()
	{	
		super();
	
		okButton = new JButton(strings[47]);
		cancelButton = new JButton(strings[6]);
		browseButton = new JButton(strings[9]);
		
		bufferLabel = new JLabel(strings[41]);
		limitLabel = new JLabel(strings[21]);
		countLabel = new JLabel(strings[1]);
		rateLabel = new JLabel(strings[29]);
		windowLabel = new JLabel(strings[37]);
		sampleLabel = new JLabel(strings[27]);
		durationLabel = new JLabel(strings[52]);
		sizeLabel = new JLabel(strings[11]);
		thresholdLabel = new JLabel(strings[15]);
		minimumLabel = new JLabel(strings[33]);
		maximumLabel = new JLabel(strings[0]);
		stepLabel = new JLabel(strings[51]);
		offsetLabel = new JLabel(strings[22]);
		scaleLabel = new JLabel(strings[43]);
		gainLabel = new JLabel(strings[46]);
		delayLabel = new JLabel(strings[24]);
		spacerLabel = new JLabel(" ");
		
		bufferField = new JTextField(1000);
		limitField = new JTextField(2000);
		countField = new JTextField(500);
		rateField = new JTextField(Double.toString(100.0));
		windowField = new JTextField(Double.toString(800.0));
		sampleField = new JTextField(Double.toString(100.0));
		durationField = new JTextField(Double.toString(800.0));
		sizeField = new JTextField(Double.toString(100000.0));
		thresholdField = new JTextField(Double.toString(100000.0));
		minimumField = new JTextField(Double.toString(300.0));
		maximumField = new JTextField(Double.toString(300.0));
		stepField = new JTextField(Double.toString(300.0));
		offsetField = new JTextField(Double.toString(3000.0));
		scaleField = new JTextField(Double.toString(5000.0));
		gainField = new JTextField(Double.toString(7000.0));
		delayField = new JTextField(Double.toString(9000.0));
		timeoutField = new JTextField(Double.toString(2000.0));
		
		pathLabel = new JLabel("");
		
		directory = "";
		parameters = new ParameterTree();
		
		confirmed = false;	
		
		try
		{
			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget path = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			path.addComponent(pathLabel, 30);
			pathLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			pathLabel.setText(directory);
			browseButton = path.createButton(strings[4], this, 0);

			parameters.int_get(bufferField, strings[55], 1000);
			parameters.int_get(limitField, strings[13], 2000);
			parameters.int_get(countField, strings[54], 500);
			parameters.double_get(rateField, strings[56], 100.0);
			parameters.double_get(windowField, strings[19], 800.0);
			parameters.double_get(sampleField, strings[10], 100.0);
			parameters.double_get(durationField, strings[5], 800.0);
			parameters.double_get(sizeField, strings[16], 100000.0);
			parameters.double_get(thresholdField, strings[28], 100000.0);
			parameters.double_get(minimumField, strings[23], 300.0);
			parameters.double_get(maximumField, strings[20], 300.0);
			parameters.double_get(stepField, strings[49], 300.0);
			parameters.double_get(offsetField, strings[36], 3000.0);
			parameters.double_get(scaleField, strings[57], 5000.0);
			parameters.double_get(gainField, strings[38], 7000.0);
			parameters.double_get(delayField, strings[25], 9000.0);
			
			GridLayoutWidget panel = new GridLayoutWidget(3, null);
			
			int index;
			index = 0;
			panel.addSimple(index++, bufferLabel, bufferField);
			panel.addSimple(index++, limitLabel, limitField);
			panel.addSimple(index++, countLabel, countField);
			panel.addSimple(index++, rateLabel, rateField);
			panel.addSimple(index++, windowLabel, windowField);
			panel.addSimple(index++, sampleLabel, sampleField);
			panel.addSimple(index++, durationLabel, durationField);
			panel.addSimple(index++, spacerLabel, spacerLabel);
			panel.addSimple(index++, sizeLabel, sizeField);
			panel.addSimple(index++, thresholdLabel, thresholdField);
			panel.addSimple(index++, spacerLabel, spacerLabel);
			panel.addSimple(index++, minimumLabel, minimumField);
			panel.addSimple(index++, maximumLabel, maximumField);
			panel.addSimple(index++, stepLabel, stepField);
			panel.addSimple(index++, spacerLabel, spacerLabel);
			panel.addSimple(index++, offsetLabel, offsetField);
			panel.addSimple(index++, scaleLabel, scaleField);
			panel.addSimple(index++, gainLabel, gainField);
			panel.addSimple(index++, delayLabel, delayField);

			LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonPanel.addComponent(okButton, 0);
			buttonPanel.addComponent(cancelButton, 0);
			buttonPanel.addStretch(10);
			
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
							
			getContentPane().add(path, strings[39]);
			getContentPane().add(panel, strings[2]);
			getContentPane().add(buttonPanel, strings[14]);
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			pack();
			setSize(new Dimension(350, 600));
			setTitle(strings[44]);
			setLocationRelativeTo(null);
			
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	public void showDialog()
	{
		try
		{
			confirmed = false;
			setVisible(true);
			requestFocus();
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	public void saveParameters()
	{
		try
		{
			int buffer = Tools_Widget.extractInteger(bufferField, 1000, 1, 1000000);
			int limit = Tools_Widget.extractInteger(limitField, 2000, 1, 3000000);
			int count = Tools_Widget.extractInteger(countField, 500, 1, 10000000);
			double rate = Tools_Widget.extractDouble(rateField, 100.0, 1.0, 1000.0);
			double window = Tools_Widget.extractDouble(windowField, 800.0, 1.0, 10000.0);
			double sample = Tools_Widget.extractDouble(sampleField, 100.0, 1.0, 1000.0);
			double duration = Tools_Widget.extractDouble(durationField, 800.0, 1.0, 10000.0);
			double size = Tools_Widget.extractDouble(sizeField, 100000.0, 0.0, Double.MAX_VALUE);
			double threshold = Tools_Widget.extractDouble(thresholdField, 100000.0, 0.0, Double.MAX_VALUE);
			double minimum = Tools_Widget.extractDouble(minimumField, 300.0, 1.0, 100000000.0);
			double maximum = Tools_Widget.extractDouble(maximumField, 300.0, 1.0, 100000000.0);
			double step = Tools_Widget.extractDouble(stepField, 300.0, 1.0, 100000000.0);
			double offset = Tools_Widget.extractDouble(offsetField, 3000.0, 50.0, 1000000.0);
			double scale = Tools_Widget.extractDouble(scaleField, 5000.0, offset + 1.0, 1000000.0);
			double gain = Tools_Widget.extractDouble(gainField, 7000.0, scale + 1.0, 1000000.0);
			double delay = Tools_Widget.extractDouble(delayField, 9000.0, gain + 1.0, 1000000.0);
			
			parameters.int_put(strings[50], buffer);
			parameters.int_put(strings[3], limit);
			parameters.int_put(strings[17], count);
			parameters.double_put(strings[30], rate);
			parameters.double_put(strings[18], window);
			parameters.double_put(strings[34], sample);
			parameters.double_put(strings[35], duration);
			parameters.double_put(strings[12], size);
			parameters.double_put(strings[32], threshold);
			parameters.double_put(strings[26], minimum);
			parameters.double_put(strings[53], maximum);
			parameters.double_put(strings[31], step);
			parameters.double_put(strings[48], offset);
			parameters.double_put(strings[7], scale);
			parameters.double_put(strings[40], gain);
			parameters.double_put(strings[8], delay);
			
			double timeout = Tools_Widget.extractDouble(timeoutField, 2000.0, 0.0, 20000.0);
			parameters.double_put(strings[42], timeout);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}	
			
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == okButton)
			{
				saveParameters();
			
				if (directory == null || directory.isEmpty())
				{
					confirmed = false;
					return;
				}
				
				confirmed = true;
				dispose();
			}
			else if (event.getSource() == cancelButton)
			{
				dispose();
			}
			else if (event.getSource() == browseButton)
			{
				directory = Tools_Chooser.getDirectory(strings[45]);
				if (Tools_FileSystem.exists_path(directory)) pathLabel.setText(directory);
			}
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object action)
	{
		try
		{
			saveParameters();
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	public String getDirectory()
	{
		return(directory);
	}
	
	public ParameterTree getParameters()
	{
		return(parameters);
	}
}
