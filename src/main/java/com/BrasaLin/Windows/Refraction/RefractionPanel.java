/*
 * Swing panel that plots shot and receiver positions, lets the user rotate the bin grid with the
 * mouse, and reassigns every trace to a bin. The constructor clones the context's grid conversion
 * and zone model and installs the grid clone back into the context. Mouse rotations and
 * calibration edit that clone through dialogs, and rebin copies its parameters onto the reloaded
 * project grid. Rebin then walks the trace table to set bin and zone columns, count fold, store
 * the offset range and write a per-fold coverage file. A timer can start that rebin by itself, and
 * a weakly held callback hears when it finishes or is cancelled.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Math.PolygonZoneModel;
import com.BrasaLin.Math.ZoneModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.RotateHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.lang.ref.WeakReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * The panel listens to its own buttons and timer through actionPerformed and to the rotation
 * handler through handleGenericObjectListener; each entry point catches exceptions and passes them
 * to ExceptionMonitor instead of throwing.
 */
public class RefractionPanel extends JPanel implements ActionListener, GenericObjectListener.Listener {
	// Child components
	protected PlotPanel plot = new PlotPanel(false);
	/**
	 * Installed as the canvas's only handler; after each event its rotationIndex, angle in
	 * radians, centre, cancelled and previewOnly fields are read.
	 */
	protected RotateHandler mouseHandler = new RotateHandler();
	/**
	 * Shot and receiver layers are styled once in the constructor and re-added to the canvas on
	 * every refreshLayers call.
	 */
	protected PointLayer shotLayer = new PointLayer();
	protected PointLayer receiverLayer = new PointLayer();
	/**
	 * cancelButton exists only when standalone, and calibrateButton and statsButton only when the
	 * grid is editable, so the others stay null; actionPerformed matches sources by identity, and
	 * a null field never equals an event source.
	 */
	protected JButton rebinButton, cancelButton, calibrateButton, statsButton;
	/**
	 * During rebin the maximum is the trace count divided by 1000, and the value is set in the
	 * same units.
	 */
	protected JProgressBar progressBar = new JProgressBar();
	
	// State
	protected boolean standalone, hasVelocityModel;
	/**
	 * The panel's own clone of the grid conversion, edited in place by the dialogs and the
	 * calibrator and republished to the context after each edit.
	 */
	protected Grid3D_Conversion gridConversion;
	/**
	 * Clone of the context's zone model; rebin pushes it back only when the reloaded project
	 * reports a zone model.
	 */
	protected ZoneModel model;
	
	// Timer for the delayed automatic rebin
	protected Timer timer = new Timer(300, this);
	protected int clickCount = 0;

	// Listener callbacks
	public interface Callback {
		void onRebinDone(RefractionPanel panel);
		void onCancel(RefractionPanel panel);
	}
	/**
	 * Held weakly so the panel does not keep its owner alive; rebin clears it after notifying, so
	 * onRebinDone fires at most once per panel.
	 */
	protected WeakReference<Callback> listenerRef;

	/**
	 * Filled once by the static initialiser when the class loads; the indices supply labels,
	 * layout positions, column names, messages and formats.
	 */
	private static final String[] strings;
	
	// Constructor
	public RefractionPanel(boolean standalone, Callback callback, boolean startTimer) {
		try {
			// Set fields
			if (callback != null) {
				this.listenerRef = new WeakReference<>(callback);
			}
			this.hasVelocityModel = RefractionContext.getInstance().isGridEditable();
			this.standalone = standalone;
			
			// ---
			//
			//  Make plot
			//
			// ---
			plot.setToolbarVisible(false);

			// Make grid translator
			Grid3D_Conversion baseConversion = RefractionContext.getInstance().gridConversion();
			gridConversion = baseConversion.clone();
			// The clone itself is installed, so later in-place edits to gridConversion are seen
			// through the context too.
			RefractionContext.getInstance().setGridConversion(gridConversion);

			model = RefractionContext.getInstance().zoneModel().clone();

			// Make panel
			var buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			if (this.standalone) {
				// createButton registers this panel as the listener, so every click returns to
				// actionPerformed.
				cancelButton = buttonPanel.createButton(strings[13], this, 0);
			}
			if (RefractionContext.getInstance().isGridEditable()) {
				calibrateButton = buttonPanel.createButton(strings[37], this, 0);
				statsButton = buttonPanel.createButton(strings[5], this, 0);
			}
			rebinButton = buttonPanel.createButton(strings[18], this, 0);
			buttonPanel.addComponent(progressBar, 10);

			// Lay out panel
			String title = strings[0];
			JLabel titleLabel = new JLabel(title, JLabel.CENTER);
			titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			this.setLayout(new BorderLayout());
			// The BorderLayout positions for title, plot and buttons are taken from the string
			// table.
			this.add(titleLabel, strings[14]);
			this.add(this.plot, strings[40]);
			this.add(buttonPanel, strings[9]);
			// The variable named mousehandler holds the context, not the rotate handler.
			RefractionContext mousehandler = RefractionContext.getInstance();

			// Set shot layer
			shotLayer.setTable(mousehandler.shotTable());
			shotLayer.drawLabels = false;
			shotLayer.symbolSize = 3;
			shotLayer.color = Color.RED;
			shotLayer.symbol = Java2D_PointSymbol.X;
			shotLayer.setXColumn(strings[17]);
			shotLayer.setYColumn(strings[34]);

			// Set receiver layer
			receiverLayer.setTable(mousehandler.receiverTable());
			receiverLayer.drawLabels = false;
			receiverLayer.symbolSize = 3;
			receiverLayer.color = Color.BLUE;
			receiverLayer.symbol = Java2D_PointSymbol.Plus;
			receiverLayer.setXColumn(strings[28]);
			receiverLayer.setYColumn(strings[16]);

			// Set mouse listener
			plot.getCanvas().clearHandlers();
			plot.getCanvas().addHandler(mouseHandler);
			mouseHandler.addListener(this);

			// Make plot
			refreshLayers();

			// Start the timer that triggers an automatic rebin
			if (startTimer) {
				timer.start();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Rebuilds the layer list from scratch: a fresh BinGeometry made from the current
	 * gridConversion when hasVelocityModel is set, then receivers and shots, so grid edits appear
	 * only after this runs.
	 */
	protected void refreshLayers() {
		try {
			MapCanvas canvas = plot.getCanvas();
			canvas.clearLayers();
			if (hasVelocityModel) {
				BinGeometry modelLayer = new BinGeometry(gridConversion);
				modelLayer.showValues = false;
				modelLayer.showOutline = true;
				canvas.addLayer(modelLayer, -9999);
			}
			canvas.addLayer(receiverLayer, -9999);
			canvas.addLayer(shotLayer, -9999);
			canvas.getDisplay().setAxisDirection(Display.AxisDirection.Basemap);
			canvas.refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object args) {
		try {
			if (sender != mouseHandler) {
				return;
			}
			
			// Apply the rotation from the mouse handler
			int index = mouseHandler.rotationIndex;
			double angleDegrees = mouseHandler.angle * 180.0 / Math.PI;
			if (mouseHandler.cancelled) {
				return;
			}
			plot.getCanvas().repaint();
			if (!mouseHandler.previewOnly) {
				if (RefractionContext.getInstance().isGridEditable()) {
					new BinSizeDialog(gridConversion, angleDegrees, mouseHandler.centerX, mouseHandler.centerY);
					// Republishes the clone after the dialog may have changed it.
					RefractionContext.getInstance().setGridConversion(gridConversion);
				} else if (model instanceof PolygonZoneModel) {
					new InlineAngleDialog(gridConversion, (PolygonZoneModel) model, angleDegrees, mouseHandler.centerX,
							mouseHandler.centerY);
				}
				refreshLayers();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Builds a GridCalibrator on the grid clone, then republishes and redraws; on failure it logs
	 * and shows an error dialog, and a failure of that dialog is logged too.
	 */
	public void runCalibration() {
		try {
			new GridCalibrator(gridConversion, true);
			RefractionContext.getInstance().setGridConversion(gridConversion);
			refreshLayers();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			try {
				JOptionPane.showMessageDialog(null, strings[29], strings[1], JOptionPane.ERROR_MESSAGE);
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}
	}
	
	public void rebin(boolean showResult) {
		try {
			// Load project
			RefractionContext proj = RefractionContext.getInstance();
			// Reload comes first so the shot, receiver, trace and grid objects read below reflect
			// the saved project; gridTmp is the reloaded project grid.
			proj.reload();
			boolean hasModel = proj.hasZoneModel();
			ZoneModel idx = proj.zoneModel();
			Grid3D_Conversion gridTmp = proj.gridConversion();

			// Get new model
			if (hasModel) {
				// idx is read again after the swap so zoneAt runs on the model the context now
				// holds.
				proj.setZoneModel(this.model);
				idx = proj.zoneModel();
			}
			// Bin size, origin, angle and origin line numbers are copied from the clone into the
			// project's grid object, which is then installed in place of the clone.
			gridTmp.setBinSize(gridConversion.inlineBinSize(), gridConversion.crosslineBinSize());
			gridTmp.setOrigin(gridConversion.originX(), gridConversion.originY());
			gridTmp.setInlineAngle(gridConversion.inlineAngle());
			gridTmp.setCrosslineAtOrigin(gridConversion.crosslineAtOrigin());
			gridTmp.setInlineAtOrigin(gridConversion.inlineAtOrigin());
			RefractionContext.getInstance().setGridConversion(gridTmp);
			// The fold grid is rebuilt after the new grid is installed, then zeroed; binContents
			// is its value array, and the loop increments it directly.
			proj.rebuildFoldGrid();
			BinGeometry foldMap = proj.foldGrid();
			foldMap.fill(0f);
			float[][] binContents = foldMap.getValues();

			// Rebin traces
			int errCount = 0;
			ITraceTable traces = proj.getTraceData().traceTable();
			// Example: 2,500,000 traces give a maximum of 2500.
			progressBar.setMaximum((int) (traces.rowCount() / 1000));

			// Get geometry column indices
			int colBinX = traces.column_indexOfColumn(strings[12]);
			int colBinY = traces.column_indexOfColumn(strings[32]);
			int colShot = traces.column_indexOfColumn(strings[8]);
			int colRec = traces.column_indexOfColumn(strings[33]);
			int colIndex = -9999;
			if (hasModel) {
				// The zone column is appended only when a model exists; otherwise colIndex keeps
				// its placeholder and is never read.
				colIndex = traces.column_append(strings[15], DataType.Int);
			}

			// Get geometry table
			Table_Abstract shots = proj.shotTable();
			HashMap_Integer shotsKey = proj.shotIndexMap();
			int shotX = shots.column_indexOfColumn(strings[28]);
			int shotY = shots.column_indexOfColumn(strings[16]);
			int shotActive = shots.column_indexOfColumn(strings[10]);
			Table_Abstract receivers = proj.receiverTable();
			HashMap_Integer recKey = proj.receiverIndexMap();
			int recX = receivers.column_indexOfColumn(strings[28]);
			int recY = receivers.column_indexOfColumn(strings[16]);
			int recActive = receivers.column_indexOfColumn(strings[11]);

			// Bin traces
			int maxOffset = 0;
			// If no trace has geometry, the stored range is 0 for the maximum and
			// Integer.MAX_VALUE for the minimum.
			int minOffset = Integer.MAX_VALUE;
			boolean inactive;
			for (long iTrace = 0; iTrace < traces.rowCount(); iTrace++) {
				// Make sure we have geometry
				int shotID = traces.getInt(iTrace, colShot);
				int recID = traces.getInt(iTrace, colRec);
				// Traces whose shot or receiver ID has no geometry row keep their old bin values
				// and count toward neither the fold nor the offsets.
				if (!shotsKey.containsKey(shotID) || !recKey.containsKey(recID))
					continue;
				
				// Get midpoint
				int shotRow = shotsKey.get(shotID);
				int recRow = recKey.get(recID);
				double xShot = shots.getDouble(shotRow, shotX);
				double yShot = shots.getDouble(shotRow, shotY);
				inactive = shots.getBool(shotRow, shotActive);
				double xRec = receivers.getDouble(recRow, recX);
				double yRec = receivers.getDouble(recRow, recY);
				// A trace is left out of the fold when either the shot's or the receiver's flag
				// read here is true.
				inactive = receivers.getBool(recRow, recActive) || inactive;
				double midX = 0.5 * (xShot + xRec);
				double midY = 0.5 * (yShot + yRec); // Midpoint
				double dX = xRec - xShot;
				double dY = yRec - yShot;
				// Euclidean offset truncated to an int; example: dX 3 and dY 4 give sqrt(25.001),
				// about 5.0001, which becomes 5.
				int offset = (int) Math.sqrt(0.001 + dX * dX + dY * dY);
				maxOffset = Math.max(maxOffset, offset);
				minOffset = Math.min(minOffset, offset);

				// Transform midpoint
				gridTmp.setWorldLocation(midX, midY);
				traces.putInt(iTrace, colBinX, gridTmp.inlineIndex);
				traces.putInt(iTrace, colBinY, gridTmp.crosslineIndex);

				// Update fold
				try {
					if (!inactive) {
						// The fold uses foldMap's own conversion; a midpoint outside its array
						// throws, and the handler below prints only the first nine such traces.
						foldMap.setWorldLocation(midX, midY);
						++binContents[foldMap.inlineIndex][foldMap.crosslineIndex];
					}
				} catch (Exception ex) {
					if (++errCount < 10) {
						ex.printStackTrace();
					}
				}

				// Update layer index
				if (hasModel) {
					int index = idx.zoneAt(midX, midY);
					traces.putInt(iTrace, colIndex, index);
				}

				// Animate
				if (iTrace % 100000 == 0) {
					progressBar.setValue((int) (iTrace / 1000));
					progressBar.paintImmediately(0, 0, 1200, 25);
				}
			}
			progressBar.setValue(0);
			traces.saveCurrentSection();

			// Store offset range
			proj.parameters().string_put(strings[22], Integer.toString(maxOffset));
			proj.parameters().string_put(strings[19], Integer.toString(minOffset));
			proj.saveParameters();

			// Write stats file
			double area = (gridTmp.inlineBinSize() / 1000.0) * (gridTmp.crosslineBinSize() / 1000.0);
			if (proj.units_feet()) {
				area = (gridTmp.inlineBinSize() / 5280.0) * (gridTmp.crosslineBinSize() / 5280.0);
			}
			BufferedWriter writer = null;
			String outPath = proj.projectPath() + strings[42];
			try {
				writer = new BufferedWriter(new FileWriter(outPath));
				writer.write(strings[6]);
				writer.write(Integer.toString(shots.row_count()));
				writer.newLine();
				writer.write(strings[39]);
				writer.write(Integer.toString(receivers.row_count()));
				writer.newLine();
				writer.write(strings[35]);
				writer.newLine();
				boolean more = true;
				// Each pass counts bins whose fold exceeds fold - 0.5, meaning at least that fold,
				// and writes one line; the first level with no bins is also written and ends the
				// loop. Example: bin counts 0, 1 and 3 give 2, 1 and 1 bins for folds 1 to 3, and
				// 0 bins for fold 4 ends it.
				for (int fold = 1; more; fold++) {
					float mark = fold - 0.5f;
					int numBins = 0;
					for (int i = 0; i < binContents.length; i++) {
						for (int j = 0; j < binContents[i].length; j++) {
							if (binContents[i][j] > mark) {
								numBins++;
							}
						}
					}
					double areaCovered = numBins * area;
					String contents = String.format(strings[21], fold, numBins, (float) areaCovered);
					writer.write(contents);
					writer.newLine();
					if (fold == 1) {
						// The fold-1 area is truncated to three decimals, so 12.34567 is stored as
						// 12.345.
						areaCovered = 1.0 * (int) (1000 * areaCovered);
						areaCovered = areaCovered / 1000.0;
						proj.parameters().string_put(strings[2], Double.toString(areaCovered));
						proj.saveParameters();
					}
					more = numBins >= 1;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The writer is closed here, after the write block, so a partial file is still flushed
			// when writing fails partway.
			if (writer != null) {
				try {
					writer.flush();
					writer.close();
				} catch (Exception ex) {
					ExceptionMonitor.add(ex);
				}
			}
			if (showResult) {
				JOptionPane.showMessageDialog(null, strings[23], " ", JOptionPane.INFORMATION_MESSAGE);
			}
			// The listener is notified once and then dropped.
			if (listenerRef != null) {
				listenerRef.get().onRebinDone(this);
			}
			listenerRef = null;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Runs a database query and prints two estimates of the mean position change per unit of depth
	 * to standard output. A pair uses row i and any of the next ten rows with the same data value
	 * and a depth 1 to 9 larger. Example: x 100 at depth 5 and x 130 at depth 8 give vX 10.
	 */
	protected void printStatistics() {
		try {
			// Query rows
			var proj = RefractionContext.getInstance();
			DatabaseConnection db = proj.getDatabase();
			String query = strings[30];
			Table_Abstract rows = db.query(strings[7], query, Pecos.EMPTY_CELL_TEXT);
			System.out.println(strings[3] + rows.row_count());
			int colData = rows.column_indexOfColumn(strings[41]);
			int colDepth = rows.column_indexOfColumn(strings[38]);
			int colXpos = rows.column_indexOfColumn(strings[28]);
			int colYpos = rows.column_indexOfColumn(strings[16]);

			// First pass: average step between nearby rows of the same group
			double avgVX = 0.0, avgVY = 0.0, nFirstArrivals = 1.0e-20;
			for (int i = 0; i < rows.row_count(); i++) {
				double x0 = rows.getDouble(i, colXpos);
				double y0 = rows.getDouble(i, colYpos);
				int t0 = rows.getInt(i, colData);
				int depth0 = rows.getInt(i, colDepth);
				// Clamped so j never passes the last row.
				int last = Math.min(i + 10, rows.row_count() - 1);
				for (int j = i + 1; j <= last; j++) {
					if (rows.getInt(j, colData) != t0) {
						continue;
					}
					int depth1 = rows.getInt(j, colDepth);
					if (depth1 - depth0 < 1 || depth1 - depth0 >= 10) {
						continue;
					}
					double vX = (rows.getDouble(j, colXpos) - x0) / (depth1 - depth0);
					double vY = (rows.getDouble(j, colYpos) - y0) / (depth1 - depth0);
					avgVX += vX;
					avgVY += vY;
					nFirstArrivals += 1.0;
				}
			}
			double meanVX = avgVX / nFirstArrivals;
			double meanVY = avgVY / nFirstArrivals;
			System.out.println(strings[27] + meanVX);
			System.out.println(strings[4] + meanVY);
			double speed = Math.sqrt(meanVX * meanVX + meanVY * meanVY);
			System.out.println(strings[20] + speed);

			// Second pass: only steps close to the first average
			double tolerance = 0.2;
			// The second pass keeps only steps within 20% of the first mean on both axes; a zero
			// mean component gives zero tolerance, and the strict comparison then rejects every
			// pair.
			double tolX = tolerance * Math.abs(meanVX);
			double tolY = tolerance * Math.abs(meanVY);
			avgVX = 0.0;
			avgVY = 0.0;
			nFirstArrivals = 1.0e-20;
			for (int i = 0; i < rows.row_count(); i++) {
				double x0 = rows.getDouble(i, colXpos);
				double y0 = rows.getDouble(i, colYpos);
				int t0 = rows.getInt(i, colData);
				int depth0 = rows.getInt(i, colDepth);
				int last = Math.min(i + 10, rows.row_count() - 1);
				for (int j = i + 1; j <= last; j++) {
					if (rows.getInt(j, colData) != t0) {
						continue;
					}
					int depth1 = rows.getInt(j, colDepth);
					if (depth1 - depth0 < 1 || depth1 - depth0 >= 10) {
						continue;
					}
					double vX = (rows.getDouble(j, colXpos) - x0) / (depth1 - depth0);
					double vY = (rows.getDouble(j, colYpos) - y0) / (depth1 - depth0);
					double dvX = Math.abs(vX - meanVX);
					double dvY = Math.abs(vY - meanVY);
					if (dvX < tolX && dvY < tolY) {
						avgVX += vX;
						avgVY += vY;
						nFirstArrivals += 1.0;
					}
				}
			}
			meanVX = avgVX / nFirstArrivals;
			meanVY = avgVY / nFirstArrivals;
			System.out.println(strings[31] + meanVX);
			System.out.println(strings[25] + meanVY);
			speed = Math.sqrt(meanVX * meanVX + meanVY * meanVY);
			System.out.println(strings[36] + speed);
			Math.atan2(meanVY, meanVX);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		try {
			if (evt.getSource() == timer) {
				System.out.println(strings[24]);
				++clickCount;
				if (clickCount == 2) {
					timer.stop();
					System.out.println(strings[26]);
					rebin(false);
				}
				return;
			}
			
			if (evt.getSource() == statsButton) {
				printStatistics();
				return;
			}
			if (evt.getSource() == calibrateButton) {
				runCalibration();
				return;
			}
			if (evt.getSource() == rebinButton) {
				rebin(true);
				if (standalone)
					Messenger.broadcast(Messenger.Message.Rebinned, null, null);
				return;
			}
			if (evt.getSource() == cancelButton) {
				if (listenerRef != null) {
					listenerRef.get().onCancel(this);
				}
				return;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// Decodes the string table
	static {
		// Each string is read as a chunk of the current data and every character is XORed with key
		// ^ mask, where the mask cycles through seven characters by position modulo 7. The
		// character after each chunk gives the next chunk's length. When the first block runs out,
		// the loop switches to a second block with its own key and first length, and it ends after
		// that block. Results are interned into the 43 slots in order.
		String[] decoded = new String[43];
		int stringIndex = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = '\u0084';
		int position = -1;
		int key = 40;
		boolean secondBlock = false;

		while (true) {
			if (dataLength == 0) break;
			position++;
			String s = data.substring(position, position + chunkLength);
			char[] chars = s.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				char c = chars[i];
				char mask;
				switch (i % 7) {
				case 0:
					mask = '8';
					break;
				case 1:
					mask = 'K';
					break;
				case 2:
					mask = 'b';
					break;
				case 3:
					mask = 'O';
					break;
				case 4:
					mask = 'q';
					break;
				case 5:
					mask = 'H';
					break;
				default:
					mask = '@';
				}
				chars[i] = (char) (c ^ (key ^ mask));
			}
			decoded[stringIndex++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
			} else if (secondBlock) {
				break;
			} else {
				data = "";
				dataLength = "".length();
				chunkLength = '\n';
				position = -1;
				key = 4;
				secondBlock = true;
			}
		}
		strings = decoded;
	}
}
