package com.BrasaLin.Math;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

// a grid of float values over the inline/crossline bins of a Grid3D_Conversion, covering the bins that samples
// were added to, and a set of scattered points with a surface through them.
// layer 0 holds the values (weighted sums until normalised), layer 1 the weights.
// painted as the filled bins coloured from blue (lowest value) to red (highest) and the outline of the grid.
public class BinGeometry implements Paintable {

	protected Grid3D_Conversion conversion;
	protected int inlineMin = 0, inlineMax = -1, crosslineMin = 0, crosslineMax = -1;
	protected float[][] values = new float[0][0];
	protected float[][] weights = new float[0][0];
	protected boolean[][] filled = new boolean[0][0];
	protected double[][] sumTimeOffset = new double[0][0], sumOffsetSquared = new double[0][0];
	protected ArrayList<double[]> pending = new ArrayList<double[]>();

	protected ArrayList<double[]> points = new ArrayList<double[]>();
	protected int method = 2;
	protected int fitOrder = -1;
	protected double[] fitCoefficients;

	// array indices of the bin found by setWorldLocation.
	public int inlineIndex, crosslineIndex;
	// per bin slope of time over offset, from the samples of addSample(inline, crossline, offset, time, weight).
	public float[][] slowness = new float[0][0];
	// spread of the values about getOrigin().
	public float interval = 1f;
	public boolean visible, showValues = true, showOutline;

	public BinGeometry(Grid3D_Conversion conversion) {
		this.conversion = conversion.clone();
	}

	// reads the grid definition from a file written by Grid3D_Conversion.save.
	public BinGeometry(String fileName) {
		conversion = new Grid3D_Conversion();
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
			double[] v = new double[7];
			String line;
			for (int i = 0; i < 7 && (line = reader.readLine()) != null; i++)
				v[i] = Double.parseDouble(line.trim().split("\\s+")[1]);
			conversion.setOrigin(v[0], v[1]);
			conversion.setInlineAngle(v[2]);
			conversion.setBinSize(v[3], v[4]);
			conversion.setInlineAtOrigin((int) v[5]);
			conversion.setCrosslineAtOrigin((int) v[6]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public double originX() { return conversion.originX(); }
	public double originY() { return conversion.originY(); }
	public double inlineAngle() { return conversion.inlineAngle(); }
	public double inlineBinSize() { return conversion.inlineBinSize(); }
	public double crosslineBinSize() { return conversion.crosslineBinSize(); }
	public int inlineMin() { flush(); return inlineMin; }
	public int inlineMax() { flush(); return inlineMax; }
	public int crosslineMin() { flush(); return crosslineMin; }
	public int crosslineMax() { flush(); return crosslineMax; }
	public int numInline() { flush(); return inlineMax - inlineMin + 1; }
	public int numCrossline() { flush(); return crosslineMax - crosslineMin + 1; }

	public float[][] getValues() {
		flush();
		return values;
	}

	public void getRanges(Range_Double inlineRange, Range_Double crosslineRange, int margin) {
		flush();
		inlineRange.expandRange(inlineMin - margin);
		inlineRange.expandRange(inlineMax + margin);
		crosslineRange.expandRange(crosslineMin - margin);
		crosslineRange.expandRange(crosslineMax + margin);
	}

	public int getInline(double x, double y) {
		conversion.setWorldLocation(x, y);
		return conversion.inlineIndex;
	}

	public int getCrossline(double x, double y) {
		conversion.setWorldLocation(x, y);
		return conversion.crosslineIndex;
	}

	// sets inlineIndex and crosslineIndex to the array indices of the bin holding the point.
	public void setWorldLocation(double x, double y) {
		flush();
		conversion.setWorldLocation(x, y);
		inlineIndex = conversion.inlineIndex - inlineMin;
		crosslineIndex = conversion.crosslineIndex - crosslineMin;
	}

	public double getWorldX(int inline, int crossline) {
		conversion.setInlineCrossline(inline, crossline);
		return conversion.worldX;
	}

	public double getWorldY(int inline, int crossline) {
		conversion.setInlineCrossline(inline, crossline);
		return conversion.worldY;
	}

	// world position of the bin at the given array indices.
	public double getX(int i, int j) {
		flush();
		return getWorldX(inlineMin + i, crosslineMin + j);
	}

	public double getY(int i, int j) {
		flush();
		return getWorldY(inlineMin + i, crosslineMin + j);
	}

	// widens the grid to cover the bin of the point.
	public void extend(double x, double y) {
		conversion.setWorldLocation(x, y);
		pending.add(new double[] { conversion.inlineIndex, conversion.crosslineIndex, 0, 0, 0, 0 });
	}

	public void addSample(double x, double y, float value, float weight) {
		conversion.setWorldLocation(x, y);
		pending.add(new double[] { conversion.inlineIndex, conversion.crosslineIndex, value, weight, 1, 0 });
	}

	public void addSample(int inline, int crossline, float offset, float time, float weight) {
		pending.add(new double[] { inline, crossline, offset, time, 2, weight });
	}

	// brings the pending samples into the grid, widening it where they fall outside.
	protected void flush() {
		if (pending.isEmpty())
			return;
		int i0 = inlineMin, i1 = inlineMax, j0 = crosslineMin, j1 = crosslineMax;
		for (double[] p : pending) {
			boolean empty = i1 < i0;
			i0 = empty ? (int) p[0] : Math.min(i0, (int) p[0]);
			i1 = empty ? (int) p[0] : Math.max(i1, (int) p[0]);
			j0 = empty ? (int) p[1] : Math.min(j0, (int) p[1]);
			j1 = empty ? (int) p[1] : Math.max(j1, (int) p[1]);
		}
		if (i0 != inlineMin || i1 != inlineMax || j0 != crosslineMin || j1 != crosslineMax) {
			int ni = i1 - i0 + 1, nj = j1 - j0 + 1;
			float[][] v = new float[ni][nj], w = new float[ni][nj], s = new float[ni][nj];
			boolean[][] f = new boolean[ni][nj];
			double[][] tx = new double[ni][nj], xx = new double[ni][nj];
			for (int i = inlineMin; i <= inlineMax; i++)
				for (int j = crosslineMin; j <= crosslineMax; j++) {
					int a = i - inlineMin, b = j - crosslineMin, c = i - i0, d = j - j0;
					v[c][d] = values[a][b];
					w[c][d] = weights[a][b];
					f[c][d] = filled[a][b];
					s[c][d] = slowness[a][b];
					tx[c][d] = sumTimeOffset[a][b];
					xx[c][d] = sumOffsetSquared[a][b];
				}
			values = v;
			weights = w;
			filled = f;
			slowness = s;
			sumTimeOffset = tx;
			sumOffsetSquared = xx;
			inlineMin = i0;
			inlineMax = i1;
			crosslineMin = j0;
			crosslineMax = j1;
		}
		for (double[] p : pending) {
			int i = (int) p[0] - inlineMin, j = (int) p[1] - crosslineMin;
			if (p[4] == 1) {
				values[i][j] += (float) (p[2] * p[3]);
				weights[i][j] += (float) p[3];
				filled[i][j] = weights[i][j] > 0;
			} else if (p[4] == 2) {
				sumTimeOffset[i][j] += p[5] * p[3] * p[2];
				sumOffsetSquared[i][j] += p[5] * p[2] * p[2];
				weights[i][j] += (float) p[5];
				slowness[i][j] = (float) (sumTimeOffset[i][j] / sumOffsetSquared[i][j]);
				filled[i][j] = true;
			}
		}
		pending.clear();
	}

	// empties every bin, keeping the extent.
	public void clear() {
		flush();
		for (int i = 0; i < values.length; i++)
			for (int j = 0; j < values[i].length; j++) {
				values[i][j] = weights[i][j] = slowness[i][j] = 0f;
				sumTimeOffset[i][j] = sumOffsetSquared[i][j] = 0.0;
				filled[i][j] = false;
			}
	}

	public void fill(float value) {
		flush();
		for (float[] row : values)
			java.util.Arrays.fill(row, value);
	}

	protected float[][] layer(int layer) {
		flush();
		return layer == 0 ? values : weights;
	}

	public void clearLayer(int layer) {
		for (float[] row : layer(layer))
			java.util.Arrays.fill(row, 0f);
	}

	// divides the values by the weights of the layer; resetWeights sets the weights of filled bins to one.
	public void normalizeLayer(int layer, boolean resetWeights) {
		float[][] w = layer(layer);
		for (int i = 0; i < values.length; i++)
			for (int j = 0; j < values[i].length; j++)
				if (w[i][j] > 0) {
					values[i][j] /= w[i][j];
					if (resetWeights)
						w[i][j] = 1f;
				}
	}

	public void normalize() {
		normalizeLayer(1, true);
	}

	// fills the bins whose weight in the layer is zero with the mean of their filled neighbours, outwards until all are filled.
	public void fillLayer(int layer) {
		float[][] w = layer(layer);
		boolean[][] known = new boolean[values.length][];
		for (int i = 0; i < values.length; i++) {
			known[i] = new boolean[values[i].length];
			for (int j = 0; j < values[i].length; j++)
				known[i][j] = w[i][j] > 0;
		}
		boolean changed = true;
		while (changed) {
			changed = false;
			boolean[][] next = new boolean[values.length][];
			for (int i = 0; i < values.length; i++) {
				next[i] = known[i].clone();
				for (int j = 0; j < values[i].length; j++) {
					if (known[i][j])
						continue;
					double sum = 0;
					int count = 0;
					for (int a = Math.max(0, i - 1); a <= Math.min(values.length - 1, i + 1); a++)
						for (int b = Math.max(0, j - 1); b <= Math.min(values[i].length - 1, j + 1); b++)
							if (known[a][b]) {
								sum += values[a][b];
								count++;
							}
					if (count > 0) {
						values[i][j] = (float) (sum / count);
						next[i][j] = changed = true;
					}
				}
			}
			known = next;
		}
	}

	// estimates bins from the filled bins within radius (in bins) by inverse distance weighting; onlyEmpty keeps filled bins.
	public void interpolate(double radius, boolean onlyEmpty) {
		flush();
		int r = (int) Math.ceil(radius);
		float[][] v = new float[values.length][], s = new float[values.length][];
		boolean[][] f = new boolean[values.length][];
		for (int i = 0; i < values.length; i++) {
			v[i] = values[i].clone();
			s[i] = slowness[i].clone();
			f[i] = filled[i].clone();
			for (int j = 0; j < values[i].length; j++) {
				if (onlyEmpty && filled[i][j])
					continue;
				double sumW = 0, sumV = 0, sumS = 0;
				for (int a = Math.max(0, i - r); a <= Math.min(values.length - 1, i + r); a++)
					for (int b = Math.max(0, j - r); b <= Math.min(values[i].length - 1, j + r); b++) {
						double d2 = (a - i) * (a - i) + (b - j) * (b - j);
						if (!filled[a][b] || d2 > radius * radius)
							continue;
						double w = 1.0 / (1.0 + d2);
						sumW += w;
						sumV += w * values[a][b];
						sumS += w * slowness[a][b];
					}
				if (sumW > 0) {
					v[i][j] = (float) (sumV / sumW);
					s[i][j] = (float) (sumS / sumW);
					f[i][j] = true;
				}
			}
		}
		values = v;
		slowness = s;
		filled = f;
	}

	// moving average over a window of the given width, of the filled bins only.
	public void smooth(int window) {
		flush();
		int h = window / 2;
		float[][] v = new float[values.length][], w = new float[values.length][], s = new float[values.length][];
		for (int i = 0; i < values.length; i++) {
			v[i] = values[i].clone();
			w[i] = weights[i].clone();
			s[i] = slowness[i].clone();
			for (int j = 0; j < values[i].length; j++) {
				if (!filled[i][j])
					continue;
				double sumV = 0, sumW = 0, sumS = 0;
				int count = 0;
				for (int a = Math.max(0, i - h); a <= Math.min(values.length - 1, i + h); a++)
					for (int b = Math.max(0, j - h); b <= Math.min(values[i].length - 1, j + h); b++)
						if (filled[a][b]) {
							sumV += values[a][b];
							sumW += weights[a][b];
							sumS += slowness[a][b];
							count++;
						}
				v[i][j] = (float) (sumV / count);
				w[i][j] = (float) (sumW / count);
				s[i][j] = (float) (sumS / count);
			}
		}
		values = v;
		weights = w;
		slowness = s;
	}

	// replaces each non-zero value by scale divided by it.
	public void filter(double scale) {
		flush();
		for (float[] row : values)
			for (int j = 0; j < row.length; j++)
				if (row[j] != 0f)
					row[j] = (float) (scale / row[j]);
	}

	// limits the values to min..max in the bins that the polygon usage selects.
	public void clip(float min, float max, PolygonUsage usage, Shape polygon) {
		flush();
		for (int i = 0; i < values.length; i++)
			for (int j = 0; j < values[i].length; j++) {
				if (usage != PolygonUsage.NotUsed && polygon != null && polygon.contains(getX(i, j), getY(i, j)) != (usage == PolygonUsage.Inside))
					continue;
				values[i][j] = Math.max(min, Math.min(max, values[i][j]));
			}
	}

	// the value of the bin holding the point, 0 outside the grid.
	public double sampleAt(double x, double y) {
		setWorldLocation(x, y);
		if (inlineIndex < 0 || crosslineIndex < 0 || inlineIndex >= values.length || crosslineIndex >= values[0].length)
			return 0.0;
		return values[inlineIndex][crosslineIndex];
	}

	// mean of the filled bins; sets interval to their standard deviation.
	public float getOrigin() {
		flush();
		double sum = 0, sum2 = 0;
		int count = 0;
		for (int i = 0; i < values.length; i++)
			for (int j = 0; j < values[i].length; j++)
				if (filled[i][j]) {
					sum += values[i][j];
					sum2 += values[i][j] * values[i][j];
					count++;
				}
		if (count == 0)
			return 0f;
		double mean = sum / count;
		interval = (float) Math.sqrt(Math.max(sum2 / count - mean * mean, 0.0));
		if (interval == 0f)
			interval = 1f;
		return (float) mean;
	}

	// forgets the scattered points and the surface through them.
	public void reset() {
		points.clear();
		fitOrder = -1;
	}

	public void addPoint(double x, double y, float value, int weight) {
		points.add(new double[] { x, y, value, weight });
	}

	// the power of the inverse distance weighting of the points.
	public void setMethod(int power) {
		method = power;
	}

	// fits a polynomial surface of the given order to the points by least squares.
	public void fit(int order) {
		try {
			int terms = (order + 1) * (order + 2) / 2;
			double[][] a = new double[terms][terms];
			double[] b = new double[terms];
			for (double[] p : points) {
				double[] t = terms(p[0], p[1], order);
				for (int r = 0; r < terms; r++) {
					b[r] += p[3] * t[r] * p[2];
					for (int c = 0; c < terms; c++)
						a[r][c] += p[3] * t[r] * t[c];
				}
			}
			fitCoefficients = MathTools.solve(a, b);
			fitOrder = order;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// the monomials x^i y^j, i + j <= order, of a point taken relative to the grid origin.
	protected double[] terms(double x, double y, int order) {
		double u = x - originX(), v = y - originY();
		double[] t = new double[(order + 1) * (order + 2) / 2];
		int k = 0;
		for (int n = 0; n <= order; n++)
			for (int j = 0; j <= n; j++)
				t[k++] = Math.pow(u, n - j) * Math.pow(v, j);
		return t;
	}

	// the surface through the points at (x, y): the fitted polynomial, or else inverse distance weighting.
	public float valueAt(double x, double y) {
		if (fitOrder >= 0) {
			double[] t = terms(x, y, fitOrder);
			double z = 0;
			for (int k = 0; k < t.length; k++)
				z += fitCoefficients[k] * t[k];
			return (float) z;
		}
		double sumW = 0, sumV = 0;
		for (double[] p : points) {
			double d = Math.hypot(p[0] - x, p[1] - y);
			if (d < 1e-9)
				return (float) p[2];
			double w = p[3] / Math.pow(d, method);
			sumW += w;
			sumV += w * p[2];
		}
		return sumW > 0 ? (float) (sumV / sumW) : 0f;
	}

	// the world x and y of the four corners of the cells spanning array indices i0..i1, j0..j1.
	protected double[][] corners(int i0, int j0, int i1, int j1) {
		double x = getWorldX(inlineMin, crosslineMin), y = getWorldY(inlineMin, crosslineMin);
		double ix = getWorldX(inlineMin + 1, crosslineMin) - x, iy = getWorldY(inlineMin + 1, crosslineMin) - y;
		double jx = getWorldX(inlineMin, crosslineMin + 1) - x, jy = getWorldY(inlineMin, crosslineMin + 1) - y;
		double[] a = { i0 - 0.5, i1 + 0.5, i1 + 0.5, i0 - 0.5 }, b = { j0 - 0.5, j0 - 0.5, j1 + 0.5, j1 + 0.5 };
		double[][] c = new double[2][4];
		for (int k = 0; k < 4; k++) {
			c[0][k] = x + a[k] * ix + b[k] * jx;
			c[1][k] = y + a[k] * iy + b[k] * jy;
		}
		return c;
	}

	protected Polygon cell(PaintContext context, int i0, int j0, int i1, int j1) {
		double[][] c = corners(i0, j0, i1, j1);
		Polygon polygon = new Polygon();
		for (int k = 0; k < 4; k++)
			polygon.addPoint(context.display.toPixelX(c[0][k]), context.display.toPixelY(c[1][k]));
		return polygon;
	}

	public boolean isSelectable(int layer) { return false; }

	public int getLayerOrder(int layer) { return layer; }

	public void paintCells(PaintContext context, int layer) {
		try {
			flush();
			if (context.pass != 0 || inlineMax < inlineMin || crosslineMax < crosslineMin)
				return;
			Graphics2D g = context.graphics;
			if (showValues) {
				float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
				for (int i = 0; i < values.length; i++)
					for (int j = 0; j < values[i].length; j++)
						if (filled[i][j]) {
							min = Math.min(min, values[i][j]);
							max = Math.max(max, values[i][j]);
						}
				double range = Math.max(1.0e-20, max - min);
				for (int i = 0; i < values.length; i++)
					for (int j = 0; j < values[i].length; j++) {
						if (!filled[i][j])
							continue;
						g.setColor(Color.getHSBColor((float) (0.66 * (1.0 - (values[i][j] - min) / range)), 0.8f, 1.0f));
						Polygon polygon = cell(context, i, j, i, j);
						g.fillPolygon(polygon);
						g.drawPolygon(polygon);
					}
			}
			if (showOutline) {
				g.setColor(Color.black);
				g.drawPolygon(cell(context, 0, 0, inlineMax - inlineMin, crosslineMax - crosslineMin));
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void expandRanges(Range_Double xRange, Range_Double yRange, int layer) {
		flush();
		if (inlineMax < inlineMin || crosslineMax < crosslineMin)
			return;
		double[][] c = corners(0, 0, inlineMax - inlineMin, crosslineMax - crosslineMin);
		for (int k = 0; k < 4; k++) {
			xRange.expandRange(c[0][k]);
			yRange.expandRange(c[1][k]);
		}
	}

	public void onRangeChanged(Range_Double range, int layer) { }

	public void onUpdated(PaintContext context) { }
}
