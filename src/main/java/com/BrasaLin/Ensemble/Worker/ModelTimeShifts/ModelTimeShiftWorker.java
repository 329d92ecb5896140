package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Eikonal2D.EikonalSectionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ModelTimeShiftWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, GenericObjectListener.Listener, Messenger.Listener {
	protected Ensemble ensemble = null;
	protected float[] shiftValues = null;
	protected LinearLayoutWidget editorLayout;
	protected ComboStringListWrapper folderList;
	protected JButton refreshButton;
	protected EikonalSectionModel model;
	protected boolean ignoreSelection = true;		// flag to ignore automatic signals when selection changed
	protected int shotIndex=-9999;

	public ModelTimeShiftWorker() {

		super();

		try {
			hasEditor = true;
			category = lookupStrings[14];
			description = lookupStrings[23];
			helpText = lookupStrings[24];
			this.enabled = true;
			this.visible = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	//================= HANDLING REFRESH BUTTON PRESS ============================

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object args) {
		// no real action to take here;
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object args) {
		try {
			if (sender != folderList)
				return;
			if (!ignoreSelection) {
				// take current selection and put to parameters
				String selString = folderList.getSelectedString();
				parameters.string_put(lookupStrings[11], selString);
				loadModel();
				broadcast(this, lookupStrings[26]);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() {
		return lookupStrings[7];
	}

	protected void refreshFolders() {

		try {
			ignoreSelection = true;
			// make sure currently selected matches parameters
			String baseFolder = RefractionContext.getInstance().getPath(lookupStrings[21]);
			ArrayList<String> folderNames = Tools_FileSystem.subdirectories(baseFolder, false);
			folderList.setStringArray(folderNames);
			// set initial to what is already in params
			String fromParams = parameters.string_get(lookupStrings[11], "");
			if (fromParams.length() > 1)
				folderList.setPreferredSelected(fromParams);
			if (folderList.getItemCount() >= 1 && model == null) {
				// make parameters match what was selected, in case user hasn't done it
				String selString = folderList.getSelectedString();
				parameters.string_put(lookupStrings[11], selString);
				loadModel();
				broadcast(this, lookupStrings[12]);
			}
			ignoreSelection = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void loadModel() {
		try {
			model = null;
			shotIndex = -9999;
			String modelFolder = parameters.string_get(lookupStrings[5], "");
			if (modelFolder.length() < 1)
				return;
			model = new EikonalSectionModel(modelFolder);
			if (!model.isValid())
				model = null;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			refreshFolders();
		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}


//===================  EDITOR SUPPORT ================================================

	@Override
	public void handleParameterWidgetChanged(Object sender) {
		// i don't think this would ever be triggered on our own widgets
	}

	@Override
	public void getParametersFromWidget() {

		try {
			if (editorLayout == null)
				return;
			if (folderList.getItemCount() < 1)
				return;
			String selString = folderList.getSelectedString();
			parameters.string_put(lookupStrings[11], selString);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception {
		try {
			if (editorLayout == null) {
				// create the box
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				// create the combo box
				folderList = new ComboStringListWrapper();
				folderList.listener().addListener(this);
				// add controls to it
				JLabel label = new JLabel(lookupStrings[16]);
				editorLayout.addComponent(label, 0);
				editorLayout.createGapLabel(15);
				editorLayout.addComponent(folderList, 0);
				refreshButton = editorLayout.createButton(lookupStrings[1], this, 0);
				editorLayout.addStretch(10);
				// set the initial strings on the list
				refreshFolders();
				loadModel();
				Messenger.singleton().addListener(this);
			}
			return editorLayout;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	public void reloadEditorWidgetFromParams() {
		// nothing to reload
	}

	protected void work(Ensemble ens) throws Exception {
		String abort = ModelTimeShiftsApply.getAbort();
		try {
			ensemble = ens;
			if (ensemble.traceCount() < 1)
				return;
			if (!RefractionContext.getInstance().isReady()) {
				return;
			}
			try {
				if (model == null)
					loadModel();
			} catch (Exception err) {
				throw err;
			}
			if (model == null) {
				statusMessage = lookupStrings[4];
				success = false;
				return;
			}
			int shot = Tools_Ensemble.commonShotId(ens);
			if (shot < 0) {
				statusMessage = lookupStrings[8];
				success = false;
				return;
			}
			// get header keys from the dictionary
			int keySx = ensemble.dictionary().getEntryIndex(lookupStrings[6], lookupStrings[25]);
			int keySy = ensemble.dictionary().getEntryIndex(lookupStrings[3], lookupStrings[18]);
			int keySz = ensemble.dictionary().getEntryIndex(lookupStrings[3], lookupStrings[9]);
			int keySzAlt = -9999;
			if (ensemble.dictionary().containsEntry(lookupStrings[3], lookupStrings[13]))
				keySzAlt = ensemble.dictionary().getEntryIndex(lookupStrings[3], lookupStrings[10]);
			int keyRx = ensemble.dictionary().getEntryIndex(lookupStrings[2], lookupStrings[17]);
			int keyRy = ensemble.dictionary().getEntryIndex(lookupStrings[20], lookupStrings[15]);
			int keyRz = ensemble.dictionary().getEntryIndex(lookupStrings[20], lookupStrings[22]);
			// get the source position
			double sx = ensemble.trace(0).header().getDouble(keySx);
			double sy = ensemble.trace(0).header().getDouble(keySy);
			double sz = ensemble.trace(0).header().getDouble(keySz);
			double sElev = 0.0;
			if (keySzAlt >= 0)
				sElev = ensemble.trace(0).header().getDouble(keySzAlt);
			// get the ensemble's max offset
			double maxOffset = Tools_Ensemble.maximumOffset(ensemble);
			// get the model ready for this shot and max offset
			try {
				model.prepare(-9999, sx, sy, sz, sElev, maxOffset);
				if (shot != shotIndex)
					shotIndex = shot;
			} catch (Exception err) {
				throw err;
			}
			double rx, ry, rz;
			EnsembleTrace trace;
			// loop on all traces and apply the statics
			for (int iTrace = 0; iTrace < ensemble.traceCount(); iTrace++) {
				trace = ensemble.trace(iTrace);
				// get receiver x, y z
				rx = trace.header().getDouble(keyRx);
				ry = trace.header().getDouble(keyRy);
				rz = trace.header().getDouble(keyRz);
				float tShift = model.computeShift(-9999, rx, ry, rz);
				if (abort != null)
					break;
				if (tShift < 20000)
					trace.data().addShiftToFirstSampleCoord(-tShift);
			}
		} catch (Exception err) {
			ExceptionMonitor.add(err);
			success = false;
			statusMessage = err.getMessage();
		}
		if (RefractionContext.getCounter() == 0)
			ModelTimeShiftsApply.setAbort("");
	}

	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int outputIndex) throws Exception {
		try {
			if (outputIndex != 0)
				return false;
			return (ensemble == null)?false:true;
		} catch (Exception e) {
			throw e;
		}
	}

	public String outputName(int outputIndex) throws Exception {
		try {
			if (outputIndex == 0)
				return lookupStrings[19];
			return lookupStrings[0];
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public Ensemble output(int outputIndex) throws Exception {
		try {
			if (outputIndex == 0)
				return ensemble;
			return null;
		} catch (Exception e) {
			throw e;
		}
	}

	private static final String[] lookupStrings;

	// decodes two packed sources of length-prefixed, xor-masked chunks
	static {
		String[] decoded = new String[27];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
		int pos = -1;
		int key = 65;
		boolean secondSource = false;
		while (true) {
			if (packedLength == 0) break;
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 122;
						break;
					case 1:
						mask = 38;
						break;
					case 2:
						mask = 117;
						break;
					case 3:
						mask = 37;
						break;
					case 4:
						mask = 33;
						break;
					case 5:
						mask = 7;
						break;
					default:
						mask = 116;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondSource)
				break;
			secondSource = true;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0007';
			pos = -1;
			key = 115;
		}
		lookupStrings = decoded;
	}

}
