/*
 * Writes a SEG-Y velocity volume for the refraction grid, with one ensemble per inline and one
 * trace per crossline. It loads a surface elevation grid plus per-layer elevation and velocity
 * grids through LayerFactory, all on a cloned grid conversion. From these it picks a top elevation
 * and a sample count spaced gridInterval apart. Each trace sample holds the velocity of the layer
 * band containing that sample's elevation, and the header carries the surface elevation, inline,
 * crossline and X/Y. The header dictionary and text header must be set before prepareFile, and
 * ensembles are appended in inline order.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.LayerFactory;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;
import java.util.List;

public class SegyDelayTimeExporter extends ProcessAction
	{
	protected double minOffset = 100.0;
	protected double maxOffset = 100.0;
	/**
	 * Number of samples per trace. It is recomputed in execute from the elevation range and sizes
	 * delayRow and velocityRow.
	 */
	protected int nodeCount = 100;
	/**
	 * Sample spacing in elevation units. execute resets it to 10 for feet and 2.5 otherwise.
	 */
	protected float gridInterval = 10.0f;
	protected double maxDistance = 10000.0;
	protected double maxLimit = Double.MAX_VALUE;
	protected double minLimit = Double.MIN_VALUE;
	protected double delayLimit = 200.0;
	protected boolean enabled = true;
	protected int sampleStep = 1;
	/**
	 * Reused for every trace: it is filled with one velocity per sample, then passed to
	 * insertArray.
	 */
	protected float[] delayRow;
	protected float[] velocityRow;
	protected BinGeometry timeGrid;
	protected float[][] timeValues;
	protected BinGeometry layerGrid;
	protected float[][] layerValues;
	protected BinGeometry velocityGrid;
	protected float[][] velocityValues;
	protected BinGeometry offsetGrid;
	protected float[][] offsetValues;
	protected BinGeometry depthGrid;
	protected float[][] depthValues;
	private static final String[] strings;

	// decodes the string table
	static
		{
		// Fills the entries used as the title, the output file suffix, the surface column name,
		// and the header and text-header labels.
		final String[] decoded = new String[16];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\t';
		int position = -1;
		outer:
		while (true)
			{
			if (dataLength == 0) break;
			int key = 98;
			++position;
			String chunk = data.substring(position, position + chunkLength);
			int stage = -1;
			while (true)
				{
				final char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; ++index)
					{
					int mask;
					switch (index % 7)
						{
						case 0:
							mask = 11;
							break;
						case 1:
							mask = 1;
							break;
						case 2:
							mask = 1;
							break;
						case 3:
							mask = 126;
							break;
						case 4:
							mask = 6;
							break;
						case 5:
							mask = 29;
							break;
						default:
							mask = 127;
							break;
						}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					}
				final String value = new String(chars).intern();
				switch (stage)
					{
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < dataLength)
							{
							chunkLength = data.charAt(position);
							break;
							}
						break outer;
					default:
						decoded[count++] = value;
						if ((position += chunkLength) < dataLength)
							{
							chunkLength = data.charAt(position);
							continue outer;
							}
						data = "";
						dataLength = data.length();
						chunkLength = '\t';
						position = -1;
						break;
					}
				key = 39;
				++position;
				chunk = data.substring(position, position + chunkLength);
				stage = 0;
				}
			}
		strings = decoded;
		}

	public SegyDelayTimeExporter()
		{
		enabled = true;
		title = strings[2];
		modal = false;
		bufferSize = 512;
		}

	/**
	 * Empty override, so a reset on this action does nothing.
	 */
	@Override
	protected void reset()
		{
		}

	@Override
	public boolean execute(final IProgressMonitor progressMonitor)
		{
		// Read once. When non-null, the loops below stop early or return.
		final String processStatus = ProcessStatus.status();
		try
			{
			final RefractionContext refractionContext = RefractionContext.getInstance();
			// prepareConversion and every grid below work on this clone rather than on the
			// context's own conversion object.
			final Grid3D_Conversion gridConversion = refractionContext.gridConversion().clone();
			try
				{
				LayerFactory.prepareConversion(gridConversion);
				this.gridInterval = 10.0f;
				if (refractionContext.units_feet())
					{
					this.gridInterval = 10.0f;
					}
				else
					{
					// Spacing follows units: 10 in feet, 2.5 otherwise.
					this.gridInterval = (float) 2.5;
					}
				}
			catch (Exception e)
				{
				throw wrapException(e);
				}
			// With N layers, elevations ends up holding N+1 grids (surface plus layers 1..N) and
			// velocities holds N+1 grids (layers 0..N), aligned by index.
			final int layerCount = refractionContext.getDelayTimes().layerCount();
			final List<float[][]> elevations = new ArrayList<float[][]>();
			final List<float[][]> velocities = new ArrayList<float[][]>();
			// This grid holds the surface column, stored as elevations[0], and later supplies X/Y
			// for each bin.
			final BinGeometry velocityGrid = new BinGeometry(gridConversion);
			LayerFactory.loadColumn(velocityGrid, strings[14], 2);
			elevations.add(velocityGrid.getValues());
			int i = 1;
			while (true)
				{
				if (i > layerCount)
					{
					// i is reset to 0 so that the velocity loop starts at layer 0.
					i = 0;
					break;
					}
				final BinGeometry grid = new BinGeometry(gridConversion);
				try
					{
					LayerFactory.loadColumn(grid, Pecos.getColNameElev(i), 2);
					elevations.add(grid.getValues());
					++i;
					if (processStatus != null)
						{
						break;
						}
					}
				catch (Exception ex)
					{
					throw wrapException(ex);
					}
				}
			Object firstRows;
			while (true)
				{
				if (i > layerCount)
					{
					firstRows = elevations.get(0);
					break;
					}
				final BinGeometry grid = new BinGeometry(gridConversion);
				try
					{
					LayerFactory.loadColumn(grid, Pecos.getColNameVel(i), 2);
					firstRows = velocities;
					if (processStatus != null)
						{
						break;
						}
					velocities.add(grid.getValues());
					++i;
					}
				catch (Exception ex)
					{
					throw wrapException(ex);
					}
				}
			// After a complete velocity loop this is the surface grid, elevations[0]; the bottom
			// is the deepest layer's elevation grid.
			final float[][] topElevation = (float[][]) firstRows;
			final float[][] bottomElevation = elevations.get(layerCount);
			final int inlineCount = topElevation.length;
			final int crosslineCount = topElevation[0].length;
			// Sentinels so that the first cell always replaces both the maximum and the minimum.
			float maxElevation = -1.0E20f;
			float minElevation = 1.0E20f;
			int topIndex = 0;
			int bottomIndex;
			bounds:
				{
				while (topIndex < inlineCount)
					{
					if (processStatus != null)
						{
						bottomIndex = 0;
						break bounds;
						}
					for (int l = 0; l < crosslineCount; ++l)
						{
						if (topElevation[topIndex][l] > maxElevation)
							{
							maxElevation = topElevation[topIndex][l];
							}
						if (bottomElevation[topIndex][l] < minElevation)
							{
							minElevation = bottomElevation[topIndex][l];
							}
						}
					++topIndex;
					}
				// Pads 10 intervals above and 100 below, truncating toward zero. With spacing 10,
				// top 523 and bottom 87: 623 gives index 62 and top 620; -913 gives index -91 and
				// bottom -910; nodeCount is 62+91+1 = 154.
				maxElevation += 10.0f * this.gridInterval;
				topIndex = (int) (maxElevation / this.gridInterval);
				maxElevation = topIndex * this.gridInterval;
				minElevation -= (100.0f * this.gridInterval);
				bottomIndex = (int) (minElevation / this.gridInterval);
				}
			minElevation = bottomIndex * this.gridInterval;
			this.nodeCount = topIndex - bottomIndex + 1;
			this.delayRow = new float[this.nodeCount];
			this.velocityRow = new float[this.nodeCount];
			// Samples run from maxElevation downward at gridInterval, nodeCount of them per trace.
			final Segy_Exporter exporter = new Segy_Exporter();
			exporter.fileName = String.valueOf(refractionContext.projectPath()) + strings[4];
			exporter.sampleInterval = this.gridInterval;
			exporter.numSamples = this.nodeCount;
			exporter.headerDictionary = new Segy_Dictionary();
			// Five integer header entries at byte positions 200, 204, 208, 212 and 216.
			exporter.headerDictionary.addEntry(strings[15], strings[6], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
			exporter.headerDictionary.addEntry(strings[3], strings[7], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
			exporter.headerDictionary.addEntry(strings[3], strings[9], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
			exporter.headerDictionary.addEntry(strings[3], strings[0], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
			exporter.headerDictionary.addEntry(strings[3], strings[8], DataType.Int, DataType.Int, 216, Segy_Dictionary.Modification.None, 1);
			// Text header records the top elevation and the spacing, which a reader needs to map
			// sample index back to elevation.
			exporter.textHeaderLines.add(String.valueOf(strings[13]) + maxElevation);
			exporter.textHeaderLines.add(String.valueOf(strings[1]) + this.gridInterval);
			// Must run after the dictionary, text header, sample count and interval are set and
			// before any ensemble is appended.
			exporter.prepareFile();
			int inline = 0;
			ensembles:
			while (inline < inlineCount)
				{
				// Progress is by inline: inline 25 of 100 reports 25%.
				this.setPercentDone(100.0 * inline / inlineCount);
				final Ensemble ensemble = new Ensemble();
				final EnsembleHeaderDictionary dictionary = ensemble.dictionary();
				// A fresh dictionary is built for every ensemble. The returned indices address the
				// X, Y, inline, crossline and elevation header words.
				final int xEntry = dictionary.addEntry(strings[3], strings[12], DataType.Int);
				final int yEntry = ensemble.dictionary().addEntry(strings[3], strings[5], DataType.Int);
				final int inlineEntry = ensemble.dictionary().addEntry(strings[3], strings[10], DataType.Int);
				final int crosslineEntry = ensemble.dictionary().addEntry(strings[3], strings[11], DataType.Int);
				final int elevationEntry = ensemble.dictionary().addEntry(strings[3], strings[8], DataType.Int);
				if (processStatus != null)
					{
					return false;
					}
				int crossline = 0;
				traces:
				while (crossline < crosslineCount)
					{
					final double x = velocityGrid.getX(inline, crossline);
					final double y = velocityGrid.getY(inline, crossline);
					final double topVelocity = velocities.get(0)[inline][crossline];
					final double surfaceElevation = elevations.get(0)[inline][crossline];
					final double firstElevation = elevations.get(1)[inline][crossline];
					final double deepestElevation = elevations.get(layerCount)[inline][crossline];
					final double deepestVelocity = velocities.get(layerCount)[inline][crossline];
					if (processStatus != null)
						{
						continue ensembles;
						}
					int sample = 0;
					samples:
					while (sample < this.nodeCount)
						{
						// Elevation of this sample: top 620, sample 3 and spacing 10 give 590.
						final double depth = maxElevation - sample * this.gridInterval;
						// Samples above every band, such as those above the surface, keep the
						// layer-0 velocity.
						double velocity = topVelocity;
						if (processStatus != null)
							{
							continue traces;
							}
						// At or below the deepest layer elevation, the deepest velocity is used
						// unless a band match below overrides it.
						if (depth <= deepestElevation)
							{
							velocity = deepestVelocity;
							}
						int layer = 1;
						// Each band spans elevations[layer-1] down to elevations[layer] and takes
						// velocities[layer-1]. Later matches override earlier ones, so a sample
						// exactly on a shared boundary takes the deeper band's velocity. For
						// example, with surface 500 and layer-1 bottom 400, elevation 400 gets
						// velocities[1].
						while (layer <= layerCount)
							{
							final double upper = elevations.get(layer - 1)[inline][crossline];
							final double lower = elevations.get(layer)[inline][crossline];
							if (processStatus != null)
								{
								continue samples;
								}
							if (depth <= upper && depth >= lower)
								{
								final double upperVelocity = velocities.get(layer - 1)[inline][crossline];
								final double lowerVelocity = velocities.get(layer)[inline][crossline];
								velocity = upperVelocity;
								}
							++layer;
							if (processStatus != null)
								{
								break;
								}
							}
						this.delayRow[sample] = (float) velocity;
						++sample;
						if (processStatus != null)
							{
							break;
							}
						}
					// Surface elevation is stored with putDouble into an entry declared as Int,
					// alongside the inline, crossline and X/Y.
					final EnsembleTrace trace = ensemble.addTrace();
					trace.header().putDouble(elevationEntry, surfaceElevation);
					trace.header().putInt(inlineEntry, inline);
					trace.header().putInt(crosslineEntry, crossline);
					trace.header().putDouble(xEntry, x);
					trace.header().putDouble(yEntry, y);
					trace.data().insertArray(this.delayRow, this.nodeCount);
					++crossline;
					if (processStatus != null)
						{
						break;
						}
					}
				// One ensemble per inline, appended in inline order.
				exporter.appendEnsemble(ensemble, false);
				++inline;
				if (processStatus != null)
					{
					return true;
					}
				}
			return true;
			}
		catch (Exception ex)
			{
			// Any exception is logged and its message kept, and the action is flagged failed.
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.failed = true;
			return false;
			}
		}

	private static Exception wrapException(final Exception ex)
		{
		return ex;
		}
	}
