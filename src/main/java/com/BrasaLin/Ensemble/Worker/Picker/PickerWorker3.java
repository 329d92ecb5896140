package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

//
//	Refraction Picker
//


public class PickerWorker3 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

	private final static String[] STRINGS;

	// Decodes the worker's string table: two encoded blocks of length-prefixed chunks
	static {
		String[] decoded = new String[27];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u0013';
		int pos = -1;
		int key = 23;
		boolean lastPart = false;
		while (true) {
			if (dataLength == 0) break;
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 113;
						break;
					case 1:
						mask = 97;
						break;
					case 2:
						mask = 14;
						break;
					case 3:
						mask = 43;
						break;
					case 4:
						mask = 108;
						break;
					case 5:
						mask = 109;
						break;
					default:
						mask = 1;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart)
				break;
			// continue with the second encoded block
			data = "";
			dataLength = ""
					.length();
			chunkLength = '\u000f';
			pos = -1;
			key = 63;
			lastPart = true;
		}
		STRINGS = decoded;
	}

	@Override public String uniqueID() { return STRINGS[26]; }

	protected Ensemble ensemble = null;
	protected float[] values = null;

	@Override public void actionPerformed(ActionEvent e) {
		try {
			getParametersFromWidget();	broadcast(this, STRINGS[18]);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
	@Override public void handleParameterWidgetChanged(Object value) {
	}

	protected LinearLayoutWidget editorWidget = null;
	protected JCheckBox firstCheckBox = null;
	protected JCheckBox secondCheckBox = null;
	protected JCheckBox thirdCheckBox = null;
	protected JCheckBox fourthCheckBox = null;
	protected JCheckBox fifthCheckBox = null;



	@Override public void getParametersFromWidget() {
		try {
			if (this.editorWidget == null)
				return;
			ParameterTree tree = parameters;
			tree.bool_put(STRINGS[9], firstCheckBox.isSelected());
			parameters.bool_put(STRINGS[13], thirdCheckBox.isSelected());
			parameters.bool_put(STRINGS[24], secondCheckBox.isSelected());
			parameters.bool_put(STRINGS[22], fourthCheckBox.isSelected());
			parameters.bool_put(STRINGS[4], fifthCheckBox.isSelected());
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
	@Override public boolean hasEditorWidget() { return true; };
	@Override public JComponent editorWidget() throws Exception {
		try {
			if (editorWidget == null) {
				editorWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				JLabel label1 = new JLabel(STRINGS[1]);
				editorWidget.addComponent(label1, 0);
				editorWidget.createGapLabel(15);
				JLabel label = new JLabel(STRINGS[5]);
				editorWidget.addComponent(label, 0);
				editorWidget.createGapLabel(15);
				boolean doFlat = parameters.bool_get(STRINGS[24], true);
				boolean doBowtie = parameters.bool_get(STRINGS[13], true);
				boolean doHelper = parameters.bool_get(STRINGS[9], true);
				boolean doAddition = parameters.bool_get(STRINGS[22], true);
				boolean doTau = parameters.bool_get(STRINGS[4], true);

				firstCheckBox = new JCheckBox(STRINGS[2]);
				secondCheckBox = new JCheckBox(STRINGS[14]);
				thirdCheckBox = new JCheckBox(STRINGS[16]);
				fourthCheckBox = new JCheckBox(STRINGS[19]);
				fifthCheckBox = new JCheckBox(STRINGS[10]);
				firstCheckBox.setSelected(doHelper);
				secondCheckBox.setSelected(doFlat);
				fourthCheckBox.setSelected(doAddition);
				thirdCheckBox.setSelected(doBowtie);
				fifthCheckBox.setSelected(doTau);
				editorWidget.addComponent(firstCheckBox, 0);
				editorWidget.addComponent(secondCheckBox, 0);
				editorWidget.addComponent(thirdCheckBox, 0);
				editorWidget.addComponent(fourthCheckBox, 0);
				editorWidget.addComponent(fifthCheckBox, 0);

				firstCheckBox.addActionListener(this);
				secondCheckBox.addActionListener(this);
				fourthCheckBox.addActionListener(this);
				thirdCheckBox.addActionListener(this);
				fifthCheckBox.addActionListener(this);
				editorWidget.addStretch(10);

			}
			return editorWidget;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);throw ex;}
	}
	@Override public void reloadEditorWidgetFromParams() {}

	public PickerWorker3() {
		try {
			this.name = STRINGS[17];
			this.description = STRINGS[6];
			this.version = STRINGS[0];
			this.updateInPlace = true;
			this.autoUpdate = true;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/**
	 *  The worker
	 */
	@Override protected void work(Ensemble ensemble) throws Exception {
		try {
			this.ensemble = ensemble;
			if (!RefractionContext.getInstance().isValid()) {
				return;
			}
			DelayTimeSettings delayTimeSettings = RefractionContext.getDelayTimeSettings();
			if (delayTimeSettings.getDelayTimeData().size() < 1) { // if no delays have been computed, invalidate this worker's output
				success = false;
				errorMessage = STRINGS[3]; // error message
				return;
			}

			// Run the picker!
			ParameterTree tree = parameters;
			boolean doFlat = tree.bool_get(STRINGS[24], true);
			boolean doBowtie = parameters.bool_get(STRINGS[13], true);
			boolean doHelper = parameters.bool_get(STRINGS[9], true);
			boolean doAddition = parameters.bool_get(STRINGS[22], true);
			boolean doTau = parameters.bool_get(STRINGS[4], true);
			delayTimeSettings.runPicker(ensemble, doFlat, doBowtie, doHelper, doAddition, doTau);

			ensemble.pickPlotData().addRequiredPick(STRINGS[23]);
			ensemble.pickPlotData().add(STRINGS[21], Color.blue, 9, Java2D_PointSymbol.X);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			success = false;
			errorMessage = ex.getMessage();
		}
	}

	// This worker has a single output
	public int outputCount() { return 1; }

	// returns true if the corresponding output has been set
	public boolean outputValid(int outputNumber)throws Exception
	{
		try {
			if (outputNumber != 0)
				return false;
			return ensemble != null;
		}
		catch (Exception ex) {throw asException(ex);}
	}

	// gets names for each output
	public String outputName(int i)throws Exception {
		try {
			return i == 0 ? STRINGS[15] : STRINGS[8];
		}
		catch (Exception e) {throw asException(e);}
	}

	// gets an output by index
	@Override public Ensemble output(int i) throws Exception {
		try {
			return i == 0 ? ensemble : null;
		}
			catch (Exception e) {throw asException(e);}
	}

	private static Exception asException(Exception e) {
		return e;
	}

}
