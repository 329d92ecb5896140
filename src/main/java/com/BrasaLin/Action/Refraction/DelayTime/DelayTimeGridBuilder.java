/*
 * Builds one layer's velocity grid from the trace table. Rows with a zero kill flag, a matching
 * layer, and in-range time and offset become offset/time samples, and only those whose apparent
 * velocity lies inside the unit-dependent bounds are binned into the shared grid. The grid is then
 * interpolated and smoothed, its slowness is turned into velocity, and it may be filtered and
 * clipped. It is installed into the velocity model and velocity display for that layer, and a
 * history entry is saved. Any exception is passed to ExceptionMonitor, and the action reports
 * failure by returning false.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.RefractionContext;

public class DelayTimeGridBuilder extends ProcessAction
	{
	/**
	 * When true (and the status read in execute is null), the grid gets interpolate(7.0) and
	 * smooth(5) after binning; when false it gets interpolate(2.0) and smooth(windowSize).
	 */
	public boolean useNarrowWindow;
	/**
	 * Pass count or width given to smooth on the non-narrow path only.
	 */
	public int windowSize;
	/**
	 * When true, execute calls grid.filter(scaleFactor) after the slowness-to-velocity conversion,
	 * but only if the status read at the start was null.
	 */
	public boolean invertValues;
	public double scaleFactor;
	/**
	 * When true, the finished grid is clipped to [clipMinValue, clipMaxValue], both cast to float.
	 */
	public boolean clipEnabled;
	public double clipMinValue;
	public double clipMaxValue;
	private static final String[] strings;

	public DelayTimeGridBuilder()
		{
		this.useNarrowWindow = true;
		this.windowSize = 1;
		this.invertValues = false;
		this.scaleFactor = 2.0;
		this.clipEnabled = false;
		this.clipMinValue = 30.0;
		this.clipMaxValue = 30000.0;
		this.enabled = true;
		this.title = strings[0];
		this.modal = true;
		this.bufferSize = 512;
		this.showProgress = false;
		this.refreshAfterRun = true;
		}

	@Override
	public boolean execute(final IProgressMonitor progressMonitor)
		{
		// Read once. Every later branch tests this same value for non-null, so it cannot change
		// during the run.
		final String processStatus = ProcessStatus.status();
		try
			{
			final RefractionContext refractionContext = RefractionContext.getInstance();
			// Bounds for apparent velocity. Without feet units both are divided by 3.1, so 29000
			// becomes about 9354.8 and 400 about 129.0.
			double maxVelocity = 29000.0;
			double minVelocity = 400.0;
			if (!refractionContext.units_feet())
				{
				maxVelocity /= 3.1;
				minVelocity /= 3.1;
				}
			final TraceTable_Huge traceTable = refractionContext.getData().traceTable;
			this.parameters.string_get(strings[2], strings[3]);
			// Defaults to 1. Anything outside 1..layerCount fails before the grid is touched.
			final int layer = this.parameters.int_get(strings[4], 1);
			if (layer < 1 || layer > refractionContext.getData().layerCount)
				{
				this.errorMessage = strings[1];
				this.failed = true;
				return false;
				}
			final BinGeometry grid = refractionContext.getData().velocityGrid;
			// Cleared so that samples from an earlier run do not mix with this layer's samples.
			grid.clear();
			int rejected = 0;
			boolean narrow;
			long row = 0L;
			// Scans every row, then prints the rejected count and takes narrow from
			// useNarrowWindow. If the status is non-null, the scan stops at the first row with
			// narrow set to that row's kill flag being non-zero.
			while (true) {
				if (row >= traceTable.rowCount()) {
					System.out.println(DelayTimeGridBuilder.strings[5] + rejected);
					narrow = this.useNarrowWindow;
					break;
				}
				final int traceLayer = traceTable.getInt(row, refractionContext.getData().layerColumn);
				final float time = traceTable.getFloat(row, refractionContext.getData().timeColumn);
				final float offset = traceTable.getFloat(row, refractionContext.getData().offsetColumn);
				final int killFlag = traceTable.getInt(row, refractionContext.getData().killColumn);
				if (processStatus != null) {
					narrow = killFlag != 0;
					break;
				}
				// Rows failing these checks are skipped silently. Only rows that pass them but
				// fall outside the velocity bounds are counted as rejected.
				if (killFlag == 0 && layer == traceLayer && time >= 0.1f && time < 6000.0f && offset >= 10.0f) {
					// Apparent velocity: offset 500 at time 250 gives 1000*500/250 = 2000, which
					// lies inside the feet bounds.
					final double velocity = 1000.0 * offset / time;
					if (velocity >= minVelocity && velocity <= maxVelocity) {
						final int inline = traceTable.getInt(row, refractionContext.getData().inlineColumn);
						final int crossline = traceTable.getInt(row, refractionContext.getData().crosslineColumn);
						grid.addSample(inline, crossline, offset, time, 1.0f);
					} else {
						++rejected;
					}
				}
				++row;
			}

			// With a null status exactly one of the two paths runs. With a non-null status the
			// second path always runs, preceded by the first when narrow is true.
			if (narrow) {
				grid.interpolate(7.0, true);
				grid.smooth(5);
			}
			if (!narrow || processStatus != null) {
				grid.interpolate(2.0, true);
				grid.smooth(this.windowSize);
			}

			final float[][] values = grid.getValues();
			final float[][] slowness = grid.slowness;
			final int numInline = grid.numInline();
			final int numCrossline = grid.numCrossline();
			boolean filter = false;
			// Converts each cell as 1000/slowness, so slowness 0.5 becomes 2000. filter is set
			// from invertValues only after every inline row is done, so it stays false when the
			// status is non-null.
			for (int j = 0; ; ++j) {
				if (j >= numInline) {
					filter = this.invertValues;
					break;
				}
				if (processStatus != null) {
					break;
				}
				for (int k = 0; k < numCrossline; ++k) {
					values[j][k] = 1000.0f / slowness[j][k];
					if (processStatus != null) {
						break;
					}
				}
				if (processStatus != null) {
					filter = this.invertValues;
					break;
				}
			}

			if (filter) {
				grid.filter(this.scaleFactor);
			}

			if (this.clipEnabled) {
				grid.clip((float) this.clipMinValue, (float) this.clipMaxValue, PolygonUsage.NotUsed, null);
			}

			// The same grid object goes to both model and display. Each is updated, then rebuilt,
			// then marked dirty.
			refractionContext.getData().velocityModel.setLayerGrid(grid, layer);
			refractionContext.getData().velocityDisplay.setLayerGrid(grid, layer);
			refractionContext.getData().velocityModel.update();
			refractionContext.getData().velocityDisplay.update();
			refractionContext.getData().velocityModel.rebuild();
			refractionContext.getData().velocityDisplay.rebuild();
			refractionContext.setModified(true);
			refractionContext.getData().velocityModel.dirty = true;
			refractionContext.getData().velocityDisplay.dirty = true;

			// History records the prefix followed by the layer number, then is saved immediately.
			final History history = refractionContext.getHistory();
			final String string = Integer.toString(layer);
			history.addWithTime(DelayTimeGridBuilder.strings[6] + string);
			history.save();
			return true;
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.failed = true;
			return false;
			}
		}

	private static Exception wrapException(final Exception ex) {
		return ex;
	}

	// decodes the string table
	static {
		// Fills the entries used as the title, the error message, the parameter keys, the printed
		// prefix and the history prefix.
		final String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\"';
		int position = -1;
		outer:
		while (true) {
			if (dataLength == 0) break;
			int key = 63;
			++position;
			String chunk = data.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				final char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; ++index) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 55;
							break;
						case 1:
							mask = 125;
							break;
						case 2:
							mask = 33;
							break;
						case 3:
							mask = 56;
							break;
						case 4:
							mask = 61;
							break;
						case 5:
							mask = 101;
							break;
						default:
							mask = 59;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				final String value = new String(chars).intern();
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < dataLength) {
							chunkLength = data.charAt(position);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if ((position += chunkLength) < dataLength) {
							chunkLength = data.charAt(position);
							continue outer;
						}
						data = "";
						dataLength = data.length();
						chunkLength = '\f';
						position = -1;
						break;
				}
				key = 82;
				++position;
				chunk = data.substring(position, position + chunkLength);
				stage = 0;
			}
		}
		strings = decoded;
	}
	}
