/*
 * Smooths each trace of an ensemble by averaging it with its neighbours, optionally shifting each
 * neighbour by the lag that best matches the centre trace first. work() splits the input into
 * groups by an integer header and sorts each group by two headers. For every group of at least
 * five traces it runs prepareTraces and then stackNeighbors, which share the per-position
 * traceStates list and the maxLag, maxShift and alignEnabled fields that work() sets from the
 * parameters. The editor widget's controls all feed storeParameters, which writes the parameter
 * tree and broadcasts the change.
 */
package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.QcEnsembleWorker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.ParameterWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Runs as an ensemble worker with one output, and listens to its own editor controls so that every
 * edit is written back to the parameters.
 */
public class AlignedStackWorker
  extends EnsembleWorker_Base
  implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {
	/**
	 * Run on a group before the weight header's index is looked up, but only when header weighting
	 * is enabled.
	 */
	QcEnsembleWorker			qcWorker			= new QcEnsembleWorker();
	protected ArrayRenormalization			renormalizer = new ArrayRenormalization();
	/**
	 * Indexed by trace position within the group being processed. It grows to the largest group
	 * seen and never shrinks, so entries are reused from one group to the next.
	 */
	protected ArrayList<TraceState>				traceStates = new ArrayList<TraceState>();
	/**
	 * Holds the last ensemble given to work(). It is returned by output(0), and outputValid
	 * depends on it being set.
	 */
	protected Ensemble				ensemble = null;
	protected float							[]samples = null;
	protected JTabbedPane			tabs;
	protected JTextField			windowField;
	protected JTextField			lagField;
	protected JCheckBox				normalizeCheckBox;
	protected JComboBox<String>		sizeCombo;
	protected JCheckBox				alignCheckBox;
	protected JTextField			noiseWindowField;
	protected JTextField			noiseFloorField;
	protected JCheckBox				balanceCheckBox;
	/**
	 * Spacing of the regular grid that prepareTraces samples each interpolator onto.
	 */
	protected float					sampleStep = 4.0f;
	/**
	 * Half-length of the correlation window in bestLag and of the interpolated grid. work()
	 * overwrites it from the parameters before each run.
	 */
	protected float					maxLag = 200.0f;
	/**
	 * Largest shift, in either direction, that bestLag tries. work() also sets it from the
	 * parameters.
	 */
	protected float					maxShift = 60.0f;
	protected boolean				alignEnabled = false;
	/**
	 * Scratch copy of one trace's samples. It is enlarged in prepareTraces whenever it is not
	 * longer than the trace.
	 */
	protected float						[]buffer = new float[20];
	private static String tag;
	private static final String[] strings;
	// Decodes the string table: two blocks of length-prefixed chunks, each XOR-masked with its own key.
	static {
		final int MAGIC_A = 0x6a;
		final int MAGIC_B = 0x66;
		final int MAGIC_C = 0x4f;
		final int MAGIC_D = 0x53;
		final int MAGIC_E = 0x1a;
		final int MAGIC_F = 0x02;
		final int MAGIC_CO = 0x55;
		String[] s3 = new String[59];
		int s3p = 0;
		setTag("");
		String s = "";
		int n = s.length();
		char separatorChar = '\t';
		int i = -1;
		int key = 118;
		boolean lastBlock = false;
		while(true) {
			if(n == 0) break;
			++i;
			char[] s2 = s.substring(i, i+separatorChar).toCharArray();
			for(int k = 0; k < s2.length; ++k) {
				int j;
				switch(k % 7) {
				case 0: j = MAGIC_A; break;
				case 1: j = MAGIC_B; break;
				case 2: j = MAGIC_C; break;
				case 3: j = MAGIC_D; break;
				case 4: j = MAGIC_E; break;
				case 5: j = MAGIC_F; break;
				default: j = MAGIC_CO; break;
				}
				s2[k] = (char) (s2[k] ^ (key ^ j));
			}
			s3[s3p++] = new String(s2).intern();
			if((i += separatorChar) < n) {
				separatorChar = s.charAt(i);
				continue;
			}
			if(lastBlock) {
				break;
			}
			s = "";
			n = s.length();
			separatorChar = '\n';
			i = -1;
			key = 111;
			lastBlock = true;
		}
		strings = s3;
	}

	/**
	 * Exceptions here are recorded, not thrown, so the worker is always constructed.
	 */
	public AlignedStackWorker() {
		try {
			enabled = true;
			name = strings[12];
			label = strings[25];
			category = strings[39];
			enableProfiling = true;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public String uniqueID() {
		return strings[31];
	}
	/**
	 * Passes an external object event on as a broadcast from this worker.
	 */
	public void handleGenericObjectListener(Object source,Object userData) {
		try {
			broadcast(this,strings[10]);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	public void handleParameterWidgetChanged(Object widget) {
		try {
			storeParameters(true);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void getParametersFromWidget() {
		try {
			if(tabs == null) {
				return;
			}
			storeParameters(false);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public boolean hasEditorWidget() { return true; }
	@Override
	public JComponent editorWidget() throws Exception {
		try {
			if(tabs == null) {
				tabs = new JTabbedPane();
				RefractionContext context = RefractionContext.getInstance();
				context.prepare();
				LinearLayoutWidget page = LinearLayoutWidget.vert(0, null);
				ParameterWidget firstSelector = new ParameterWidget(strings[43], 0, parameters, this, strings[56], strings[24], strings[50], strings[52]);
				page.addComponent(firstSelector, 0);
				ParameterWidget secondSelector = new ParameterWidget(strings[17], 0, parameters, this, strings[58], strings[16], strings[50], strings[22]);
				page.addComponent(secondSelector, 0);
				LinearLayoutWidget group = page.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[21], 0);
				// The stored stack count is odd and runs from 3 to 21. Dividing by two and
				// subtracting one gives the combo index, so a count of 7 selects index 2, whose
				// item is built with i=3 and shows 1+2*3 = 7. storeParameters applies the reverse
				// mapping.
				int stackCount = parameters.int_get(strings[29], 3);
				int selectedIndex = stackCount/2 - 1;
				sizeCombo = new JComboBox<String>();
				for(int i=1; i<11; ++i) {
					sizeCombo.addItem(String.format(strings[37], 1 + 2*i, i));
				}
				sizeCombo.setSelectedIndex(selectedIndex);
				sizeCombo.addItemListener(this);
				group.addComponent(sizeCombo, 0);
				page.addStretch(10);
				tabs.addTab(strings[54], page);

				page = LinearLayoutWidget.vert(0, null);
				group = page.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[33], 0);
				// The stored values are limited before display, the floor to 0.01..1.0 and the
				// window to 5..500, so the fields never show a value outside those bounds.
				double floor = parameters.double_get(strings[44], 0.03);
				floor = Math.max(0.01, floor);
				floor = Math.min(1.0, floor);
				noiseFloorField = new JTextField(Double.toString(floor));
				noiseFloorField.addActionListener(this);
				int noiseWindow = parameters.int_get(strings[46], 20);
				noiseWindow = Math.max(5, noiseWindow);
				noiseWindow = Math.min(500, noiseWindow);
				noiseWindowField = new JTextField(Integer.toString(noiseWindow));
				noiseWindowField.addActionListener(this);
				alignCheckBox = new JCheckBox(strings[35]);
				alignCheckBox.addActionListener(this);
				alignCheckBox.setSelected(parameters.bool_get(strings[28], false));
				group.addComponent(alignCheckBox, 0);
				group.createGapLabel(10);
				group.addComponent(new JLabel(strings[13]), 0);
				group.addComponent(noiseWindowField, 0);
				group.createGapLabel(10);
				group.addComponent(new JLabel(strings[32]), 0);
				group.addComponent(noiseFloorField, 0);
				group = page.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[36], 0);
				balanceCheckBox = new JCheckBox(strings[5]);
				balanceCheckBox.addActionListener(this);
				balanceCheckBox.setSelected(parameters.bool_get(strings[1], false));
				group.addComponent(balanceCheckBox, 0);
				page.addStretch(10);
				tabs.addTab(strings[28], page);

				double lag = parameters.double_get(strings[41], 60.0);
				double window = parameters.double_get(strings[3], 300.0);
				lagField = new JTextField(Double.toString(lag));
				lagField.addActionListener(this);
				windowField = new JTextField(Double.toString(window));
				windowField.addActionListener(this);
				page = LinearLayoutWidget.vert(0, null);
				JLabel warning = new JLabel(strings[48]);
				warning.setForeground(Color.red);
				warning.setBorder(BorderFactory.createRaisedBevelBorder());
				page.addComponent(warning, 0);
				normalizeCheckBox = new JCheckBox(strings[11]);
				normalizeCheckBox.addActionListener(this);
				normalizeCheckBox.setSelected(parameters.bool_get(strings[45], false));
				page.addComponent(normalizeCheckBox, 0);
				GridLayoutWidget grid = page.createGridLayoutWidget(3, 0);
				grid.addSimple(0, new JLabel(strings[30]), windowField);
				grid.addSimple(1, new JLabel(strings[42]), lagField);
				page.addStretch(10);
				tabs.addTab(strings[51], page);
				Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);
			}
			return tabs;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	/**
	 * Needs the editor widget to exist, because it reads every control. Any failure is recorded
	 * rather than thrown. The combo index i maps back to the count 3+2*i, so index 0 gives 3 and
	 * index 9 gives 21.
	 */
	protected void storeParameters(boolean broadcastChange) {
		try {
			int num = 3 + 2*sizeCombo.getSelectedIndex();
			parameters.int_put(strings[29],num);
			boolean enabled = alignCheckBox.isSelected();
			parameters.bool_put(strings[28],enabled);
			double floor = Tools_Widget.extractDouble(noiseFloorField, 0.03, 0.01, 1.0);
			parameters.double_put(strings[44],floor);
			int window = Tools_Widget.extractInteger(noiseWindowField, 20, 10, 1000);
			parameters.int_put(strings[46],window);
			boolean balance = balanceCheckBox.isSelected();
			parameters.bool_put(strings[1],balance);
			double x = Tools_Widget.extractDouble(windowField, 300.0, 50.0, 500.0);
			parameters.double_put(strings[3],x);
			double x2 = Tools_Widget.extractDouble(lagField, 50.0, 20.0, 500.0);
			try {
				parameters.double_put(strings[41],x2);
				parameters.bool_put(strings[45],normalizeCheckBox.isSelected());
				// Only user edits pass true here, so a plain read of the widgets changes the
				// parameters without notifying listeners.
				if(broadcastChange) {
					broadcast(this,strings[49]);
				}
			}
			catch(Exception ex) {
				throw wrap(ex);
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public String getColumnName() {
		try {
			String variantName = parameters.string_get(strings[19],"");
			return (strings[2] + variantName);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		return "";
	}
	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			storeParameters(true);
		}
		catch(Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			storeParameters(true);
		}
		catch(Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}
	// Cross-correlates two traces over shifts in [-maxShift, maxShift] and returns the shift with the largest sum.
	protected float bestLag(TraceState ts0,TraceState ts1) {
		// Returns no shift when either trace's interpolator has no prepared input.
		try {
			if(!ts0.interpolator.inputValid()) {
				return 0.0f;
			}
			if(!ts1.interpolator.inputValid()) {
				return 0.0f;
			}
			float lag = -maxShift;
			float best = 0.0f;
			// bestSum starts at zero, so if no shift gives a positive correlation the result stays
			// at 0. Because the test is a strict greater-than, a tie keeps the earlier, more
			// negative shift.
			float bestSum = 0.0f;
			while(lag <= maxShift) {
				float sum = 0.0f;
				// Each shift sums products every 4 units from -maxLag up to, but not including,
				// maxLag. With maxLag 300 that is 150 products, and with maxShift 50 there are 101
				// shifts at steps of 1.
				for(float t = -maxLag; t < maxLag; t += 4.0f) {
					float v0 = ts0.interpolator.interpolate(t);
					float v1 = ts1.interpolator.interpolate(t + lag);
					sum += v0 * v1;
				}
				if(sum > bestSum) {
					bestSum = sum;
					best = lag;
				}
				lag += 1.0f;
			}
			return best;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		return 0.0f;
	}
	protected void loadTraces(Ensemble e) {
		try {
			for(int i=0; i<e.traceCount(); ++i) {
				EnsembleTrace et = e.trace(i);
				TraceState ts = traceStates.get(i);
			}
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	/**
	 * Gives every trace in the group fresh per-trace state, including weights, a prepared cubic
	 * interpolator and samples on the lag grid. stackNeighbors relies on all of this, so this
	 * method must run first on the same group.
	 */
	protected void prepareTraces(Ensemble e) {
		try {
			boolean useHeaderWeight = parameters.bool_get(strings[53],false);
			// The index keeps this placeholder value unless header weighting is on, and it is only
			// read in that case.
			int wtIndex = -9999;
			if(useHeaderWeight) {
				qcWorker.performWork(e);
				wtIndex = e.dictionary().getEntryIndex(strings[26],strings[47]);
			}
			boolean noiseScaling = parameters.bool_get(strings[38],false);
			double floor = parameters.double_get(strings[8],0.03);
			floor = Math.max(0.01,floor);
			floor = Math.min(1.0,floor);
			int noiseWindowSamples = parameters.int_get(strings[34],20);
			noiseWindowSamples = Math.max(5,noiseWindowSamples);
			noiseWindowSamples = Math.min(500,noiseWindowSamples);
			// The grid spans -maxLag to +maxLag inclusive. maxLag 300 with step 4 gives 1+2*75 =
			// 151 points.
			int interpolatedSize = 1 + 2*(int)(maxLag/sampleStep);
			while(traceStates.size() < e.traceCount()) {
				try {
					traceStates.add(new TraceState());
				}
				catch(Exception ex) {
					throw wrap(ex);
				}
			}
			for(int i=0; i<e.traceCount(); ++i) {
				EnsembleTrace et = e.trace(i);
				TraceState ts = traceStates.get(i);
				FloatArrayWrapper arr = et.data();
				try {
					// These defaults are written before the length and quality checks, so a trace
					// that fails them keeps valid false and unit weights.
					ts.valid = false;
					ts.sampleInterval = arr.getSampleInterval();
					ts.firstSampleCoord = arr.getFirstSampleCoord_WithShifts();
					ts.noiseLevel = 1.0f;
					ts.scale = 1.0f;
					ts.headerWeight = 1.0f;
					ts.weight = 1.0f;
					try {
						if(ts.interpolated == null) {
							ts.interpolated = new float[interpolatedSize];
						}
					}
					catch(Exception xx) {
						throw wrap(xx);
					}
					if(ts.interpolated.length != interpolatedSize) {
						ts.interpolated = new float[interpolatedSize];
					}
					// Traces with ten samples or fewer, or those that fail traceOkay, are left
					// invalid and get no new interpolator input.
					if(arr.length() > 10) {
						try {
							if(et.traceOkay()) {
								ts.valid = true;
								if(buffer.length <= arr.length()) {
									buffer = new float[100 + arr.length()];
								}
							}
							else {
								continue;
							}
						}
						catch(Exception ex) {
							throw wrap(ex);
						}
						arr.copyToArray(buffer);
						// The noise level is multiplied by 100, and the scale is its reciprocal
						// offset by the floor. For example, floor 0.03 and noise level 2.0 give a
						// scale of 100/2.03 ≈ 49.3.
						ts.noiseLevel = 100.0f * renormalizer.computeNoiseLevel(buffer,noiseWindowSamples);
						ts.scale = 100.0f/((float)floor + ts.noiseLevel);
						if(useHeaderWeight) {
							ts.headerWeight = et.header().getFloat(wtIndex);
							// The weight is the inverse square of the header value, and the small
							// term keeps a zero header finite. A header value of 2 gives about
							// 0.25, while 0 gives 10000.
							ts.headerWeight = 1.0f/(0.0001f + ts.headerWeight*ts.headerWeight);
							ts.weight *= ts.headerWeight;
						}
						try {
							if(noiseScaling) {
								ts.weight *= ts.scale;
							}
						}
						catch(Exception ex) {
							throw wrap(ex);
						}
						// The whole buffer is scaled, not just the samples that belong to the
						// trace.
						for(int j=0; j<buffer.length; ++j) {
							try {
								buffer[j] = buffer[j] * ts.weight;
							}
							catch(Exception ex) {
								throw wrap(ex);
							}
						}
						// The interpolator takes the trace's start coordinate and interval, so
						// later calls pass time coordinates rather than sample indices.
						ts.interpolator.prepareInput(buffer,ts.firstSampleCoord,ts.sampleInterval);
						for(int j=0; j<interpolatedSize; ++j) {
							// For j=0 the coordinate is -maxLag, and for the last j it is +maxLag.
							float coord = -maxLag + j*sampleStep;
							try {
								ts.interpolated[j] = ts.interpolator.interpolate(coord);
							}
							catch(Exception ex) {
								throw wrap(ex);
							}
						}
					}
				}
				catch(Exception ex) {
					throw wrap(ex);
				}
			}
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	/**
	 * Replaces each usable trace with the mean of the valid traces within halfWidth positions of
	 * it, the trace itself included. It reads the interpolators that prepareTraces built for this
	 * group.
	 */
	protected void stackNeighbors(Ensemble e) {
		try {
			int traceCount = parameters.int_get(strings[29],3);
			// The stack count is halved and limited to 1..10. A count of 7 averages positions i-3
			// through i+3.
			int halfWidth = traceCount / 2;
			halfWidth = Math.max(1, halfWidth);
			halfWidth = Math.min(10, halfWidth);
			float []stack = new float[10];
			for(int i=0; i<e.traceCount(); ++i) {
				TraceState ts = traceStates.get(i);

				EnsembleTrace et = e.trace(i);
				FloatArrayWrapper arr = et.data();
				if(ts.interpolator.inputValid() && arr.length() > 10) {
					if(stack.length != arr.length()) {
						stack = new float[arr.length()];
					}
					for(int j=0; j<stack.length; ++j) {
						try {
							stack[j] = 0.0f;
						}
						catch(Exception ex) {
							throw wrap(ex);
						}
					}
					int cnt = 0;
					float coord = arr.getFirstSampleCoord_WithShifts();
					float interval = arr.getSampleInterval();
					// Positions past either end of the group are skipped, so traces near the edges
					// average fewer neighbours.
					for(int j=i-halfWidth; j<=i+halfWidth; ++j) {
						try {
							if(j >= 0 && j < e.traceCount()) {
								TraceState ts2 = traceStates.get(j);
								try {
									if(ts2.valid && ts2.interpolator.inputValid()) {
										++cnt;
										float lag = 0.0f;
										// With alignment on, each neighbour is read at a shift
										// chosen by cross-correlating it against the centre trace.
										if(alignEnabled) {
											lag = bestLag(ts,ts2);
										}
										float smpCoord = coord;
										// Neighbours are sampled at the centre trace's own
										// coordinates, so a neighbour with a different start or
										// interval is resampled onto the centre's grid.
										for(int k=0; k<stack.length; ++k) {
											float sample = ts2.interpolator.interpolate(smpCoord + lag);
											stack[k] += sample;
											smpCoord += interval;
										}
									}
								}
								catch(Exception ex) {
									throw wrap(ex);
								}
							}
						}
						catch(Exception ex) {
							throw wrap(ex);
						}
					}
					// When fewer than two traces contribute, the trace keeps its original samples.
					if(cnt >= 2) {
						float invCnt = 1.0f/cnt;
						for(int j=0; j<stack.length; ++j) {
							try {
								stack[j] *= invCnt;
							}
							catch(Exception ex) {
								throw wrap(ex);
							}
						}
						arr.insertArray(stack, stack.length);
					}
				}
				else {
					continue;
				}
			}
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	/**
	 * The maximum shift and alignment flag are loaded from the parameters into the fields the
	 * helpers read. maxLag comes from the parameter that the editor shows as the window. Failures
	 * are recorded and mark the run unsuccessful instead of propagating.
	 */
	protected void work(Ensemble e) throws Exception {
		try {
			ensemble = e;
			int numToStack = parameters.int_get(strings[29],3);
			alignEnabled = parameters.bool_get(strings[28],false);
			maxLag = (float)parameters.double_get(strings[3],300.0);
			maxShift = (float)parameters.double_get(strings[41],50.0);
			String uHeader = parameters.string_get(strings[15],strings[40]);
			String vHeader = parameters.string_get(strings[55],strings[14]);
			String groupHeader = parameters.string_get(strings[6],strings[50]);
			String groupParameter = parameters.string_get(strings[7],strings[57]);
			EnsembleGroupManager grpMgr = new EnsembleGroupManager();
			grpMgr.setParentEnsemble(ensemble);
			grpMgr.prepareGroupsBasedOnInteger(groupHeader,groupParameter);
			for(int i=0; i<grpMgr.groups.size(); ++i) {
				Ensemble grp = grpMgr.groups.get(i).ensemble;
				try {
					grp.sortInt(0,uHeader,vHeader,strings[50],strings[18]);
					// Groups with fewer than five traces are passed over without any change.
					if(grp.traceCount() >= 5) {
						prepareTraces(grp);
						stackNeighbors(grp);
					}
				}
				catch(Exception ex) {
					throw wrap(ex);
				}
			}
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
			success = false;
			errorMessage = ex.getMessage();
		}
	}
	public int outputCount() { return 1; }
	/**
	 * True only for index 0, and only once work() has stored an ensemble.
	 */
	public boolean outputValid(int outputIndex) throws Exception {
		try {
			if(outputIndex != 0) {
				return false;
			}
			return ensemble != null;
		}
		catch(Exception ex) {
			throw wrap(ex);
		}
	}
	public String outputName(int outputIndex) throws Exception {
		try {
			if(outputIndex == 0) {
				return strings[9];
			}
		}
		catch(Exception ex) {
			throw wrap(ex);
		}
		return strings[27];
	}
	@Override
	public Ensemble output(int ignored) throws Exception {
		try {
			if(ignored == 0) {
				return ensemble;
			}
		}
		catch(Exception ex) {
			throw wrap(ex);
		}
		return null;
	}
	public void reloadEditorWidgetFromParams() {
	}
	/**
	 * Holds the per-position state that prepareTraces fills and that stackNeighbors and bestLag
	 * read. Each instance owns its own interpolator.
	 */
	protected class TraceState {
		protected TraceState() {
			valid = false;
			headerWeight = 1.0f;
			weight = 1.0f;
			interpolator = new CubicTraceInterpolator();
			if(RefractionContext.getCounter() != 0) {
				AlignedStackWorker.setTag("");
			}
		}
		/**
		 * Set true only for traces that passed the length and quality checks in the latest
		 * prepareTraces pass.
		 */
		public boolean						valid;
		public float						sampleInterval;
		public float						firstSampleCoord;
		public float						noiseLevel;
		public float						scale;
		public float						headerWeight;
		/**
		 * The product of the header weight and, when noise scaling is on, the noise scale. Samples
		 * are multiplied by it before interpolation.
		 */
		public float						weight;
		public CubicTraceInterpolator		interpolator;
		public float						[]interpolated;
	}
	public static void setTag(String buf) {
		AlignedStackWorker.tag = buf;
	}
	public static String getTag() {
		return tag;
	}
	/**
	 * Returns the exception it is given, so each throw wrap(...) rethrows it unchanged to the
	 * enclosing handler, which records it.
	 */
	private static Exception wrap(Exception e) {
		return e;
	}
}
