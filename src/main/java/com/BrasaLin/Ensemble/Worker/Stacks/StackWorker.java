package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.StackEngine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class StackWorker
	extends EnsembleWorker_Base
	implements IParameterWidgetListener, ActionListener, ItemListener
	{

	//	protected

	protected StackEngine	engine				= new StackEngine();
	protected Ensemble		ensemble			= null;
	protected float[]		values				= null;
	protected LinearLayoutWidget	layout;
	protected JTextField	sizeField;
	protected JTextField	spacingField;
	protected JTextField	countField;

	//	constants

	private static final String[]	TEXT;

	//	decodes the string table
	static
		{
		String[] decoded = new String[19];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u000f';
		int offset = -1;
		outer: while (true)
			{
			if (dataLength == 0) break;
			int key = 29;
			offset++;
			String chunk = data.substring(offset, offset + chunkLength);
			int mode = -1;
			while (true)
				{
				int currentMode = mode;
				int modeCopy = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				char[] buffer = chars;
				int chunkKey = key;
				int charIndex = 0;
				while (true)
					{
					int remaining = charCount;
					char[] bufferCopy = buffer;
					int keyCopy = chunkKey;
					charCount = remaining;
					if (remaining <= charIndex)
						{
						String text = new String(buffer).intern();
						int countCopy = charCount;
						switch (currentMode)
							{
							case 0:
								decoded[count++] = text;
								if ((offset += chunkLength) < dataLength)
									{
									chunkLength = data.charAt(offset);
									break;
									}
								break outer;
							default:
								decoded[count++] = text;
								if ((offset += chunkLength) < dataLength)
									{
									chunkLength = data.charAt(offset);
									continue outer;
									}
								data = "";
								dataLength = "".length();
								chunkLength = '\u0004';
								offset = -1;
								break;
							}
						key = 17;
						offset++;
						chunk = data.substring(offset, offset + chunkLength);
						mode = 0;
						break;
						}
					char[] target = buffer;
					int keyValue = chunkKey;
					int targetIndex = charIndex;
					char original = target[targetIndex];
					int mask;
					switch (charIndex % 7)
						{
						case 0:
							mask = 89;
							break;
						case 1:
							mask = 19;
							break;
						case 2:
							mask = 35;
							break;
						case 3:
							mask = 81;
							break;
						case 4:
							mask = 95;
							break;
						case 5:
							mask = 25;
							break;
						default:
							mask = 94;
							break;
						}
					target[targetIndex] = (char) (original ^ (keyValue ^ mask));
					charIndex++;
					}
				}
			}
			TEXT = decoded;
		}

	//	construct

	public				StackWorker()
		{
		try
			{
			parameterName0			= TEXT[13];
			parameterName1			= TEXT[9];
			parameterName2			= TEXT[10];
			widgetAlwaysAvailable	= true;
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	//	override

	@Override
	public String		uniqueID ()
		{
		return TEXT[18];
		}
		
	@Override
	public void handleParameterWidgetChanged(Object source)
		{
		try
			{
			saveParameters();
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}


	@Override
	public void			getParametersFromWidget ()
		{
		try
			{
			if (layout == null)
				return;
			saveParameters();
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	@Override
	public boolean		hasEditorWidget ()
		{
		return true;
		}

	@Override
	public JComponent	editorWidget () 					throws Exception
		{
		try
			{
			if (layout == null)
				{
				RefractionContext refraction = RefractionContext.getInstance();
				refraction.prepare();

				layout	= new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				int		count_1 = parameters.int_get	(TEXT[14], 2);
				double	size_	= parameters.double_get	(TEXT[7], 48);
				double	spacing	= parameters.double_get	(TEXT[16], 16);

				sizeField	= new JTextField(Double.toString(size_));
				spacingField= new JTextField(Double.toString(spacing));

				countField	= new JTextField(Integer.toString(count_1));
				countField.addActionListener(this);

				sizeField.addActionListener(this);
				spacingField.addActionListener(this);

				int row	= 0;
				GridLayoutWidget grid	= layout.createGridLayoutWidget(3, 0);
				grid.addSimple(row++, new JLabel(TEXT[12]), sizeField);
				grid.addSimple(row++, new JLabel(TEXT[1]), spacingField);
				grid.addSimple(row++, new JLabel(TEXT[4]), countField);

				layout.addStretch(10);

				Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
				}

			return layout;
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			throw ex;
			}
		}

	protected void		saveParameters ()
		{
		try
			{
			int	count_	= Tools_Widget.extractInteger(	countField,		1,		1,	10	);
			parameters.int_put(TEXT[14], count_);
		
			double	size_	= Tools_Widget.extractDouble(	sizeField,		100,	32,		500	);
			parameters.double_put(TEXT[7], size_);
		
			double	spac_	= Tools_Widget.extractDouble(	spacingField,	8,		4,		64	);
			parameters.double_put(TEXT[16], spac_);

			broadcast(this, TEXT[5]);
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	@Override
	public void			reloadEditorWidgetFromParams ()
		{
		}
		
	@Override
	public String getColumnName() {
		try	{
			String target =  parameters.string_get(TEXT[6], "");
			return TEXT[17] + target;
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return "";
	}

	//	implement ItemListener

	@Override
	public void			itemStateChanged (ItemEvent e)
		{
		try
			{
			saveParameters();
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	// ActionListener
	@Override
	public void			actionPerformed (ActionEvent e)
		{
		try
			{
			saveParameters();
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	//	EnsembleWorker_Base interface

	@Override
	protected void		work (Ensemble e)
		throws Exception
		{
		try
			{
			ensemble = e;

			int	stack_count	= parameters.int_get(TEXT[15], 2);
			double	size_		= parameters.double_get(TEXT[11], 48);
			double	spacing		= parameters.double_get(TEXT[8], 16);
			double	shift_0		= parameters.double_get(TEXT[0], 0);

			spacing		= Math.min(spacing, size_ / 2);

			engine.build(e, stack_count, (float)size_, (float)spacing);
			engine.applyShift(shift_0);
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			success		= false;
			errorMessage		= ex.getMessage();
			}
		}

	//	outputs

	@Override
	public int			outputCount ()
		{
		return 1;
		}

	@Override
	public boolean		outputValid (int output_id)
		throws Exception
		{
		try
			{
			if (output_id != 0)
				return false;
			return (ensemble != null);
			}
		catch (Exception ex)
			{
			throw wrapException(ex);
			}
		}

	@Override
	public String	outputName (int output_id)
		throws Exception
		{
		try
			{
			if (output_id == 0)
				return TEXT[3];
			}
		catch (Exception ex)
			{
			throw wrapException(ex);
			}
		return TEXT[2];
		}

	@Override
	public Ensemble		output (int output_id)
		throws Exception
		{
		try
			{
			if (output_id == 0)
				return ensemble;
			}
		catch (Exception ex)
			{
			throw wrapException(ex);
			}
		return null;
		}

	//	private

	private static Exception	wrapException (Exception e)
		{
		return e;
		}
	}
