package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleHelper;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PickerWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
	{
	protected Ensemble						currentEnsemble = null;
	protected float							values []  = null;

	protected LinearLayoutWidget			layout;
	protected SliderWidget					slider;
	protected JTextField					startField;
	protected JTextField					endField;
	protected JTextField					nameField;
	protected JButton						actionButton;

	private static final String[]			STRINGS;

	// Decodes the encoded string table: segments are XOR-ed with a per-block key and a 7-step mask
	static
		{
		String[] decoded = new String[24];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char segmentLength = '\u0002';
		int position = -1;
		outer: while (true)
			{
			if (encodedLength == 0) break;
			int key = 106;
			position++;
			String segment = encoded.substring(position, position + segmentLength);
			int mode = -1;
			while (true)
				{
				char[] chars = segment.toCharArray();
				for (int index = 0; index < chars.length; index++)
					{
					int mask;
					switch (index % 7)
						{
						case 0:
							mask = 25;
							break;
						case 1:
							mask = 68;
							break;
						case 2:
							mask = 93;
							break;
						case 3:
							mask = 13;
							break;
						case 4:
							mask = 45;
							break;
						case 5:
							mask = 103;
							break;
						default:
							mask = 2;
							break;
						}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					}
				String value = new String(chars).intern();
				switch (mode)
					{
					case 0:
						decoded[count++] = value;
						if ((position += segmentLength) < encodedLength)
							{
							segmentLength = encoded.charAt(position);
							break;
							}
						break outer;
					default:
						decoded[count++] = value;
						if ((position += segmentLength) < encodedLength)
							{
							segmentLength = encoded.charAt(position);
							continue outer;
							}
						encoded = "";
						encodedLength = encoded.length();
						segmentLength = '\u0007';
						position = -1;
						break;
					}
				key = 123;
				position++;
				segment = encoded.substring(position, position + segmentLength);
				mode = 0;
				}
			}
			STRINGS = decoded;
		}

	protected String						label = STRINGS[21];

	public PickerWorker2()
		{
		try
			{
			helpText       = STRINGS[ 1];
			description     = STRINGS[ 2];
			label    = STRINGS[11];
			enabled  = true;
			}
		catch (Exception e)
			{ ExceptionMonitor.add(e); }
		}

	@Override
	public String uniqueID()
		{ return STRINGS[23]; }

	public void handleParameterWidgetChanged(Object sender)
		{
		try
			{ saveParameters(true); }
		catch(Exception e)
			{ ExceptionMonitor.add(e); }
		}

	@Override
	public void getParametersFromWidget()
		{
		try
			{
			if (layout==null)
				return;
			saveParameters(false);
			}
		catch(Exception e)
			{ ExceptionMonitor.add(e); }
		}

	@Override
	public boolean hasEditorWidget()
		{ return true; }


	@Override
	public JComponent editorWidget() throws Exception
		{
		try
			{
			if (layout == null)
				{
				RefractionContext context = RefractionContext.getInstance();
				context.prepare();

				layout = new LinearLayoutWidget (LinearLayoutWidget.Direction.Vertical, 0, null);

				GridLayoutWidget grid = layout.createGridLayoutWidget (3, 0);
				int i = 0;
				
				startField   = new JTextField ("");
				
				endField     = new JTextField (STRINGS[ 8]);
				nameField    = new JTextField (STRINGS[12]);

				grid.addSimple (i++, new JLabel (STRINGS[20]), startField);
				grid.addSimple (i++, new JLabel (STRINGS[16]), endField);
				grid.addSimple (i++, new JLabel (STRINGS[13]), nameField);

				startField.setText(parameters.string_get(STRINGS[22], ""));
				endField.setText(parameters.string_get(STRINGS[ 9], STRINGS[ 0]));
				nameField.setText(parameters.string_get(STRINGS[ 5], STRINGS[18]));

				startField.addActionListener(this);
				endField.addActionListener(this);

				layout.createGapLabel (20);
				actionButton = layout.createButton (STRINGS[ 7], this, 0);

				layout.addStretch (10);

				Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
				}
			return layout;
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			throw e;
			}
		}

	protected void saveParameters(boolean broadcastChanges)
		{
		try
			{
			if (layout == null)
				return;
			parameters.double_put(STRINGS[22], Tools_Widget.extractDouble(startField, 0.0, 0.0, 5000.0));
			parameters.double_put(STRINGS[ 9], Tools_Widget.extractDouble(endField, 0.0, 0.0, 5000.0));
			parameters.string_put(STRINGS[ 5], nameField.getText());

			if (broadcastChanges)
				broadcast(this, STRINGS[17]);
			}
		catch (Exception e)
			{ ExceptionMonitor.add(e); }
		}

	public void reloadEditorWidgetFromParams()
		{
		}

	public void itemStateChanged(ItemEvent e)
		{
		try
			{ saveParameters(true); }
		catch (Exception ex)
			{ ExceptionMonitor.add(ex); }
		}

	public void actionPerformed(ActionEvent e)
		{
		try
			{
			if (actionButton == e.getSource())				// from the Action Button
				broadcast(this, STRINGS[10]);
			else
				saveParameters(true);
			}
		catch(Exception ex)
			{ ExceptionMonitor.add(ex); }
		}

	@Override
	public String getColumnName()
		{
		try
			{ return parameters.string_get(STRINGS[ 5], STRINGS[18]); }
		catch (Exception e)
			{ ExceptionMonitor.add(e); }

		return STRINGS[18];
		}

	protected void work(Ensemble ensemble) throws Exception
		{
		try
			{
			RefractionContext context = RefractionContext.getInstance();
			context.prepare();

			currentEnsemble = ensemble;

			double start = parameters.double_get(STRINGS[22], 0.0);
			double end   = parameters.double_get(STRINGS[ 9], 50.0);
			String name  = parameters.string_get(STRINGS[ 5], STRINGS[18]);

			if (name.length() < 2)
				{
				success = false;
				errorMessage = STRINGS[ 3];
				return;
				}

			if (!Tools_Strings.isAlphaNumeric(name, true, false))
				{
				success = false;
				errorMessage = STRINGS[ 4];
				return;
				}

			EnsembleHelper.pickRange(ensemble, name, (float)start, (float)end);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);

			success = false;
			errorMessage = e.getMessage();
			return;
			}
		}



	public int outputCount()
		{ return 1; }

	public boolean outputValid(int index) throws Exception
		{
		try
			{
			if (index != 0)
				return false;

			return currentEnsemble != null;
			}
		catch(Exception e)
			{ throw(e); }
		}

	public String outputName(int index) throws Exception
		{
		try
			{
			if (index == 0)
				return STRINGS[ 6];
			}
		catch(Exception e)
			{ throw(e); }

		return STRINGS[14];
		}

	@Override
	public Ensemble output(int index) throws Exception
		{
		try
			{
			if (index == 0)
				return currentEnsemble;

			return null;
			}
		catch(Exception e)
			{ throw(e); }
		}



	}
