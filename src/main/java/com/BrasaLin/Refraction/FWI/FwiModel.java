package com.BrasaLin.Refraction.FWI;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.LayerFactory;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyPicks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.util.ArrayList;

/**
 * A full-waveform inversion of a line of the project: a 2-D velocity section (distance along the line by depth,
 * square cells) fitted to the recorded shots by the acoustic wave equation (finite differences, second order,
 * free surface on top, absorbing sides and bottom). The inversion runs from the lowest frequency up: at each
 * frequency the source and the recorded traces are low-passed alike and the velocities take steepest-descent
 * steps along the adjoint-state gradient, each step checked by a line search. Kept in its folder of the
 * project's FWI directory with the model, the gradient and residual of each frequency, and a history.
 */
public class FwiModel
{
	/** The data residual (rms) of a shot or receiver station after the inversion. */
	public static class FwiTrace
	{
		public double value;
	}

	/** A recorded shot: its grid column, the grid columns of its receivers and their traces. */
	protected static class Shot
	{
		int id, column;
		int[] receiverIds, receiverColumns;
		float[][] observed;
	}

	public HashMap_Integers<FwiTrace> shots = new HashMap_Integers<FwiTrace>();
	public HashMap_Integers<FwiTrace> receivers = new HashMap_Integers<FwiTrace>();
	public double result;

	protected String name;
	protected String folder;
	protected History history;
	protected int nx, nz, nt;
	protected double spacing = 1.0, dt = 0.001;
	protected double originX, originY, azimuth, top;
	protected double startFrequency = 5.0, frequencyStep = 5.0, minOffset;
	protected int frequencyCount = 1;
	protected float[][] velocity = new float[0][0];
	protected float[][] startModel;
	protected ArrayList<float[][]> stageModels = new ArrayList<float[][]>();
	protected ArrayList<float[][]> gradients = new ArrayList<float[][]>();
	protected ArrayList<float[][]> residuals = new ArrayList<float[][]>();
	protected ArrayList<Shot> shotList = new ArrayList<Shot>();

	public FwiModel(String name)
	{
		this.name = name;
		try
		{
			folder = new File(RefractionContext.getInstance().fwiDirectory(), name).getPath();
			history = new History(new File(folder, "history.txt").getPath());
			if (new File(folder, "model.bin").exists())
				read();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public String name() { return name; }

	public int countX() { return nx; }

	public int countZ() { return nz; }

	public double minOffset() { return minOffset; }

	public double startFrequency() { return startFrequency; }

	public double frequencyStep() { return frequencyStep; }

	public int frequencyCount() { return frequencyCount; }

	public History history() { return history; }

	/** Sets the section (cells across, cells down, cell size in m) and the time axis of the traces (s, samples). */
	public void setGrid(int countX, int countZ, double cellSize, double sampleInterval, int sampleCount)
	{
		nx = countX;
		nz = countZ;
		spacing = cellSize;
		dt = sampleInterval;
		nt = sampleCount;
		velocity = new float[nx][nz];
	}

	/** Sets the frequencies (Hz) of the inversion: the first, the step and their count. */
	public void setFrequencies(double start, double step, int count)
	{
		startFrequency = start;
		frequencyStep = step;
		frequencyCount = Math.max(1, count);
	}

	/** Adds a recorded shot: receiver traces of nt samples, nearer than the minimum offset left out of the fit. */
	public void addShot(int id, int column, int[] receiverIds, int[] receiverColumns, float[][] observed)
	{
		Shot shot = new Shot();
		shot.id = id;
		shot.column = column;
		shot.receiverIds = receiverIds;
		shot.receiverColumns = receiverColumns;
		shot.observed = observed;
		shotList.add(shot);
	}

	/**
	 * Takes the line of the project's stations, a section of that cell size down to the depth, and the traces of
	 * every shot resampled to the interval (s) up to the time (s).
	 */
	public void loadProject(double cellSize, double depth, double sampleInterval, double maxTime, double minimumOffset)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			Table_Abstract shotTable = context.shotTable(), receiverTable = context.receiverTable();
			azimuth = LayerFactory.computeInlineAngle(shotTable, receiverTable);
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (Table_Abstract table : new Table_Abstract[] { shotTable, receiverTable })
			{
				int x = table.column_indexOfColumn(Tools_Ensemble.X), y = table.column_indexOfColumn(Tools_Ensemble.Y);
				for (int row = 0; row < table.row_count(); row++)
				{
					double d = table.getDouble(row, x) * Math.cos(azimuth) + table.getDouble(row, y) * Math.sin(azimuth);
					if (d < min)
					{
						min = d;
						originX = table.getDouble(row, x);
						originY = table.getDouble(row, y);
					}
					max = Math.max(max, d);
				}
			}
			setGrid(2 + (int) ((max - min) / cellSize), 1 + (int) (depth / cellSize), cellSize, sampleInterval, 1 + (int) (maxTime / sampleInterval));
			minOffset = minimumOffset;
			shotList.clear();
			int idColumn = shotTable.column_indexOfColumn(Tools_Ensemble.ID);
			Ensemble ensemble = new Ensemble();
			for (int row = 0; row < shotTable.row_count(); row++)
			{
				int id = shotTable.getInt(row, idColumn);
				context.ensemble_Shot(ensemble, id, true);
				context.updateEnsemble(ensemble, true, true);
				int sx = ensemble.dictionary().getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.X);
				int sy = ensemble.dictionary().getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.Y);
				int rx = ensemble.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.X);
				int ry = ensemble.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y);
				int rid = ensemble.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, RefractionContext.RECEIVER_COLUMN);
				int count = ensemble.traceCount();
				if (count < 1 || sx < 0 || rx < 0)
					continue;
				int[] ids = new int[count], columns = new int[count];
				float[][] traces = new float[count][];
				for (int i = 0; i < count; i++)
				{
					ids[i] = rid < 0 ? i : (int) ensemble.trace(i).header().getDouble(rid);
					columns[i] = column(ensemble.trace(i).header().getDouble(rx), ensemble.trace(i).header().getDouble(ry));
					float[] samples = new float[ensemble.trace(i).data().length()];
					ensemble.trace(i).data().copyToArray(samples);
					traces[i] = resample(samples, ensemble.trace(i).data().getSampleInterval() / 1000.0);
				}
				addShot(id, column(ensemble.trace(0).header().getDouble(sx), ensemble.trace(0).header().getDouble(sy)), ids, columns, traces);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected int column(double x, double y)
	{
		double d = (x - originX) * Math.cos(azimuth) + (y - originY) * Math.sin(azimuth);
		return Math.max(0, Math.min(nx - 1, (int) Math.round(d / spacing)));
	}

	protected float[] resample(float[] samples, double interval)
	{
		float[] out = new float[nt];
		for (int t = 0; t < nt; t++)
		{
			double s = t * dt / interval;
			int i = (int) s;
			if (i + 1 < samples.length)
				out[t] = (float) (samples[i] + (s - i) * (samples[i + 1] - samples[i]));
		}
		return out;
	}

	/**
	 * Sets the start model: the mean velocity of the first segments of the GLI session's picks at the surface,
	 * increasing by the gradient (m/s per 100 m) with depth. Applied, it replaces the model at once; else the next
	 * inversion starts from it.
	 */
	public void createStartModel(float gradient, boolean autoApply)
	{
		try
		{
			double sum = 0;
			int count = 0;
			for (TomographyPicks.Pick pick : RefractionContext.session().picks().picks)
			{
				pick.model.build();
				if (pick.model.velocities.length > 0 && pick.model.velocities[0] > 0 && !Double.isInfinite(pick.model.velocities[0]))
				{
					sum += pick.model.velocities[0];
					count++;
				}
			}
			double v0 = sum / count;
			if (!(v0 > 0))
				throw new Exception("The picks of the GLI session give no velocity");
			float[][] start = new float[nx][nz];
			for (int i = 0; i < nx; i++)
				for (int k = 0; k < nz; k++)
					start[i][k] = (float) clip(v0 + gradient * k * spacing / 100.0);
			if (autoApply)
			{
				velocity = start;
				startModel = null;
			}
			else
				startModel = start;
			history.addWithTime("Start model: " + v0 + " m/s at the surface, " + gradient + " m/s per 100 m");
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected double maxVelocity()
	{
		return 0.6 * spacing / dt;
	}

	protected double clip(double v)
	{
		return Math.max(100.0, Math.min(maxVelocity(), v));
	}

	/** The Ricker wavelet of the highest frequency, low-passed to the frequency (none at zero). */
	protected float[] wavelet(double frequency)
	{
		double peak = startFrequency + (frequencyCount - 1) * frequencyStep;
		float[] w = new float[nt];
		double delay = 1.2 / peak;
		for (int t = 0; t < nt; t++)
		{
			double a = Math.PI * peak * (t * dt - delay);
			w[t] = (float) ((1 - 2 * a * a) * Math.exp(-a * a));
		}
		return lowPass(w, frequency);
	}

	/** The trace smoothed by a Gaussian passing frequencies up to about the given one (Hz); a copy at zero. */
	protected float[] lowPass(float[] trace, double frequency)
	{
		if (frequency <= 0)
			return trace.clone();
		double sigma = 1.0 / (2 * Math.PI * frequency * dt);
		int half = (int) Math.ceil(3 * sigma);
		double[] kernel = new double[2 * half + 1];
		double sum = 0;
		for (int j = -half; j <= half; j++)
			sum += kernel[j + half] = Math.exp(-0.5 * j * j / (sigma * sigma));
		float[] out = new float[trace.length];
		for (int t = 0; t < trace.length; t++)
		{
			double s = 0;
			for (int j = -half; j <= half; j++)
				if (t - j >= 0 && t - j < trace.length)
					s += kernel[j + half] * trace[t - j];
			out[t] = (float) (s / sum);
		}
		return out;
	}

	protected float[] damping()
	{
		int width = Math.max(2, Math.min(10, Math.min(nx, nz) / 4));
		float[] w = new float[nx * nz];
		for (int i = 0; i < nx; i++)
			for (int k = 0; k < nz; k++)
			{
				int d = Math.min(Math.min(i, nx - 1 - i), nz - 1 - k);
				double a = d < width ? 0.08 * (width - d) : 0;
				w[i * nz + k] = (float) Math.exp(-a * a);
			}
		return w;
	}

	/**
	 * Runs the wave equation through the model from sources of the given time functions at the given cells of
	 * row one, returning the field at every time step when kept (else null); records row one at the receivers.
	 */
	protected float[][] propagate(float[][] model, int[] sourceColumns, float[][] sources, int[] receiverColumns, float[][] record, boolean keep)
	{
		float[] w = damping(), c = new float[nx * nz];
		for (int i = 0; i < nx; i++)
			for (int k = 0; k < nz; k++)
				c[i * nz + k] = (float) (model[i][k] * model[i][k] * dt * dt);
		float h2 = (float) (1.0 / (spacing * spacing));
		float[] prev = new float[nx * nz], cur = new float[nx * nz], next = new float[nx * nz];
		float[][] fields = keep ? new float[nt][] : null;
		for (int t = 0; t < nt; t++)
		{
			for (int i = 0; i < nx; i++)
				for (int k = 1; k < nz; k++)
				{
					int n = i * nz + k;
					float lap = -4 * cur[n] + cur[n - 1] + (k + 1 < nz ? cur[n + 1] : 0) + (i > 0 ? cur[n - nz] : 0) + (i + 1 < nx ? cur[n + nz] : 0);
					next[n] = (2 * cur[n] - prev[n] + c[n] * lap * h2) * w[n];
				}
			for (int s = 0; s < sourceColumns.length; s++)
				next[sourceColumns[s] * nz + 1] += c[sourceColumns[s] * nz + 1] * sources[s][t];
			if (keep)
				fields[t] = cur.clone();
			if (record != null)
				for (int r = 0; r < receiverColumns.length; r++)
					record[r][t] = cur[receiverColumns[r] * nz + 1];
			float[] old = prev;
			prev = cur;
			cur = next;
			next = old;
		}
		return fields;
	}

	/** The traces of the shot (index in the order added) through the model, low-passed to the frequency. */
	public float[][] simulate(float[][] model, int shot, double frequency)
	{
		Shot s = shotList.get(shot);
		float[][] record = new float[s.receiverColumns.length][nt];
		propagate(model, new int[] { s.column }, new float[][] { wavelet(frequency) }, s.receiverColumns, record, false);
		return record;
	}

	protected boolean used(Shot shot, int receiver)
	{
		return Math.abs(shot.receiverColumns[receiver] - shot.column) * spacing >= minOffset;
	}

	protected float[][] residual(Shot shot, float[][] synthetic, double frequency)
	{
		float[][] r = new float[synthetic.length][];
		for (int j = 0; j < synthetic.length; j++)
		{
			float[] observed = lowPass(shot.observed[j], frequency);
			r[j] = new float[nt];
			if (used(shot, j))
				for (int t = 0; t < nt; t++)
					r[j][t] = synthetic[j][t] - observed[t];
		}
		return r;
	}

	protected double misfit(float[][] model, double frequency)
	{
		double sum = 0;
		for (int s = 0; s < shotList.size(); s++)
			for (float[] trace : residual(shotList.get(s), simulate(model, s, frequency), frequency))
				for (float value : trace)
					sum += 0.5 * value * value;
		return sum;
	}

	/** Half the sum of the squared differences of the modelled and recorded traces at the frequency. */
	public double misfit(double frequency)
	{
		return misfit(velocity, frequency);
	}

	/** The gradient of the misfit at the frequency by the velocities: forward fields met by the back-propagated residuals. */
	protected float[][] gradient(double frequency, float[][] firstResidual)
	{
		float[][] g = new float[nx][nz];
		for (int s = 0; s < shotList.size(); s++)
		{
			Shot shot = shotList.get(s);
			float[][] synthetic = new float[shot.receiverColumns.length][nt];
			float[][] forward = propagate(velocity, new int[] { shot.column }, new float[][] { wavelet(frequency) }, shot.receiverColumns, synthetic, true);
			float[][] r = residual(shot, synthetic, frequency);
			if (s == 0)
				for (int j = 0; j < r.length; j++)
					firstResidual[j] = r[j];
			float[][] reversed = new float[r.length][nt];
			for (int j = 0; j < r.length; j++)
				for (int t = 0; t < nt; t++)
					reversed[j][t] = r[j][nt - 1 - t];
			float[][] adjoint = propagate(velocity, shot.receiverColumns, reversed, new int[0], null, true);
			for (int t = 1; t < nt - 1; t++)
			{
				float[] a = adjoint[nt - 1 - t];
				for (int i = 0; i < nx; i++)
					for (int k = 0; k < nz; k++)
					{
						int n = i * nz + k;
						double utt = (forward[t + 1][n] - 2 * forward[t][n] + forward[t - 1][n]) / (dt * dt);
						double v = velocity[i][k];
						g[i][k] += (float) (2.0 / (v * v * v) * utt * a[n]);
					}
			}
		}
		return g;
	}

	/** Runs the inversion: the given number of steps at each frequency, from the start model when one waits. */
	public void invert(int iterations)
	{
		try
		{
			if (startModel != null)
				velocity = startModel;
			startModel = null;
			stageModels.clear();
			gradients.clear();
			residuals.clear();
			history.addWithTime("Inversion of " + shotList.size() + " shots, " + nx + " x " + nz + " cells of " + spacing + " m");
			for (int stage = 0; stage < frequencyCount; stage++)
			{
				double frequency = startFrequency + stage * frequencyStep;
				float[][] g = new float[nx][nz];
				float[][] firstResidual = new float[shotList.isEmpty() ? 0 : shotList.get(0).receiverColumns.length][];
				for (int iteration = 0; iteration < iterations; iteration++)
				{
					g = gradient(frequency, firstResidual);
					step(g, frequency);
				}
				stageModels.add(copy(velocity));
				gradients.add(g);
				float[][] byColumn = new float[nx][nt];
				for (int j = 0; j < firstResidual.length; j++)
					if (firstResidual[j] != null)
						byColumn[shotList.get(0).receiverColumns[j]] = firstResidual[j];
				residuals.add(byColumn);
				history.add(frequency + " Hz: misfit " + misfit(frequency));
			}
			updateStations();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Moves the velocities against the gradient, at most 5 % of the mean velocity, halving the step until the misfit falls. */
	protected void step(float[][] g, double frequency)
	{
		double max = 0, mean = 0;
		for (int i = 0; i < nx; i++)
			for (int k = 0; k < nz; k++)
			{
				max = Math.max(max, Math.abs(g[i][k]));
				mean += velocity[i][k] / ((double) nx * nz);
			}
		if (max == 0)
			return;
		double before = misfit(velocity, frequency), length = 0.05 * mean;
		for (int trial = 0; trial < 6; trial++, length /= 2)
		{
			float[][] trialModel = new float[nx][nz];
			for (int i = 0; i < nx; i++)
				for (int k = 0; k < nz; k++)
					trialModel[i][k] = (float) clip(velocity[i][k] - length * g[i][k] / max);
			if (misfit(trialModel, frequency) < before)
			{
				velocity = trialModel;
				return;
			}
		}
	}

	protected static float[][] copy(float[][] values)
	{
		float[][] out = new float[values.length][];
		for (int i = 0; i < values.length; i++)
			out[i] = values[i].clone();
		return out;
	}

	/** The rms residual of each shot and each receiver at the highest frequency. */
	protected void updateStations()
	{
		shots.clear();
		receivers.clear();
		HashMap_Integers<double[]> sums = new HashMap_Integers<double[]>();
		double frequency = startFrequency + (frequencyCount - 1) * frequencyStep;
		for (int s = 0; s < shotList.size(); s++)
		{
			Shot shot = shotList.get(s);
			float[][] r = residual(shot, simulate(velocity, s, frequency), frequency);
			double shotSum = 0;
			for (int j = 0; j < r.length; j++)
			{
				double sum = 0;
				for (float value : r[j])
					sum += value * value;
				shotSum += sum;
				if (!sums.containsKey(shot.receiverIds[j]))
					sums.put(new double[2], shot.receiverIds[j]);
				sums.get(shot.receiverIds[j])[0] += sum;
				sums.get(shot.receiverIds[j])[1] += nt;
				FwiTrace trace = new FwiTrace();
				receivers.put(trace, shot.receiverIds[j]);
			}
			FwiTrace trace = new FwiTrace();
			trace.value = Math.sqrt(shotSum / Math.max(1, r.length * nt));
			shots.put(trace, shot.id);
		}
		for (Shot shot : shotList)
			for (int id : shot.receiverIds)
				receivers.get(id).value = Math.sqrt(sums.get(id)[0] / sums.get(id)[1]);
	}

	/**
	 * Sets result to the vertical time (ms) through the model below the station, from elevation z down to the
	 * elevation z0, within lower..upper.
	 */
	public void evaluate(double x, double y, double z, double z0, double lower, double upper)
	{
		int i = column(x, y);
		double from = (top - z) / spacing, to = (top - z0) / spacing, sign = 1;
		if (to < from)
		{
			double swap = from;
			from = to;
			to = swap;
			sign = -1;
		}
		double time = 0;
		for (double k = from; k < to; k += 0.25)
		{
			int cell = Math.max(0, Math.min(nz - 1, (int) k));
			time += Math.min(0.25, to - k) * spacing * 1000.0 / velocity[i][cell];
		}
		result = Math.max(lower, Math.min(upper, sign * time));
	}

	protected BinGeometry grid(float[][] values, double cellX, double cellY)
	{
		Grid3D_Conversion conversion = new Grid3D_Conversion();
		conversion.setOrigin(0, 0);
		conversion.setInlineAngle(0);
		conversion.setBinSize(cellX, cellY);
		BinGeometry geometry = new BinGeometry(conversion);
		for (int i = 0; i < values.length; i++)
			for (int k = 0; k < values[i].length; k++)
				geometry.addSample(i * cellX, -k * cellY, values[i][k], 1f);
		geometry.normalize();
		return geometry;
	}

	public BinGeometry velocityGrid()
	{
		return grid(velocity, spacing, spacing);
	}

	public BinGeometry gradientGrid(int index)
	{
		return index >= 0 && index < gradients.size() ? grid(gradients.get(index), spacing, spacing) : null;
	}

	/** The residual traces of the first shot at the frequency of that index, by receiver column and time (ms). */
	public BinGeometry residualGrid(int index)
	{
		return index >= 0 && index < residuals.size() ? grid(residuals.get(index), spacing, dt * 1000.0) : null;
	}

	/** The model after the frequency nearest the given one. */
	public BinGeometry gridAt(float frequency)
	{
		if (stageModels.isEmpty())
			return velocityGrid();
		int index = (int) Math.round((frequency - startFrequency) / frequencyStep);
		return grid(stageModels.get(Math.max(0, Math.min(stageModels.size() - 1, index))), spacing, spacing);
	}

	protected static void write(DataOutputStream out, ArrayList<float[][]> list) throws Exception
	{
		out.writeInt(list.size());
		for (float[][] values : list)
		{
			out.writeInt(values.length);
			for (float[] row : values)
			{
				out.writeInt(row == null ? 0 : row.length);
				if (row != null)
					for (float v : row)
						out.writeFloat(v);
			}
		}
	}

	protected static ArrayList<float[][]> readList(DataInputStream in) throws Exception
	{
		ArrayList<float[][]> list = new ArrayList<float[][]>();
		for (int n = in.readInt(); n > 0; n--)
		{
			float[][] values = new float[in.readInt()][];
			for (int i = 0; i < values.length; i++)
			{
				values[i] = new float[in.readInt()];
				for (int k = 0; k < values[i].length; k++)
					values[i][k] = in.readFloat();
			}
			list.add(values);
		}
		return list;
	}

	/** Writes the model, the frequencies' models, gradients and residuals, and the history to the model's folder. */
	public void save()
	{
		try
		{
			new File(folder).mkdirs();
			try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(folder, "model.bin")))))
			{
				out.writeInt(nx);
				out.writeInt(nz);
				out.writeInt(nt);
				for (double v : new double[] { spacing, dt, originX, originY, azimuth, top, startFrequency, frequencyStep, minOffset })
					out.writeDouble(v);
				out.writeInt(frequencyCount);
				ArrayList<float[][]> model = new ArrayList<float[][]>();
				model.add(velocity);
				write(out, model);
				write(out, stageModels);
				write(out, gradients);
				write(out, residuals);
			}
			history.save();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void read() throws Exception
	{
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(new File(folder, "model.bin")))))
		{
			nx = in.readInt();
			nz = in.readInt();
			nt = in.readInt();
			spacing = in.readDouble();
			dt = in.readDouble();
			originX = in.readDouble();
			originY = in.readDouble();
			azimuth = in.readDouble();
			top = in.readDouble();
			startFrequency = in.readDouble();
			frequencyStep = in.readDouble();
			minOffset = in.readDouble();
			frequencyCount = in.readInt();
			velocity = readList(in).get(0);
			stageModels = readList(in);
			gradients = readList(in);
			residuals = readList(in);
		}
	}
}
