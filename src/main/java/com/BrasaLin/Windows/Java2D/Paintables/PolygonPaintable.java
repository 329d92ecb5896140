package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;

/**
 * A filled polygon that can be painted and used to crop traces from an ensemble.
 */
public class PolygonPaintable implements Paintable {


	/** Polygon vertices */
	public double[] xs;
	public double[] ys;

	// These members are for painting
	protected int[] screenX = new int[3];
	protected int[] screenY = new int[3];
	public Color fillColor = new Color(0xc0, 0xff, 0xc0);

	// State shared between contains() and intersectsSegment()
	public double cos, sin;
	public double probeX, probeY;

	// Encoded string table used by this class
	private static final String[] STRINGS;

	static {
		String[] strings = new String[13];
		int count = decodeStrings("", 7, 4, strings, 0);
		decodeStrings("", 8, 35, strings, count);
		STRINGS = strings;
	}

	/** Decodes the length-prefixed chunks of the given data into the table and returns the new count. */
	private static int decodeStrings(String data, int firstLength, int key, String[] strings, int count) {
		int length = data.length();
		int chunkLength = firstLength;
		int pos = -1;
		while (true) {
			if (length == 0) break;
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 33;
						break;
					case 1:
						mask = 36;
						break;
					case 2:
						mask = 97;
						break;
					case 3:
						mask = 8;
						break;
					case 4:
						mask = 99;
						break;
					case 5:
						mask = 79;
						break;
					default:
						mask = 13;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= length) return count;
			chunkLength = data.charAt(pos);
		}
		return count;
	}

	private static String tag;

	public static void setTag(String val) { tag = val; }

	public static String getTag() { return tag; }

	public PolygonPaintable(double[] paramXs, double[] paramYs) {
		try {
			// internal variables
			if (paramXs.length < 3) return;
			xs = new double[paramXs.length];
			ys = new double[paramXs.length];

			// populate points
			for (int i = 0; i < paramXs.length; i++) {
				xs[i] = paramXs[i];
				ys[i] = paramYs[i];
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	public PolygonPaintable(int noCorners) {
		try {
			if (noCorners < 3) return;
			xs = new double[noCorners];
			ys = new double[noCorners];
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public PolygonPaintable() {
	}

	/**
	 * Retains only traces in the given ensemble whose start, end or midpoint lies within the area
	 * of the polygon, as selected by the flags.
	 */
	public void filterTraces(Ensemble ensemble, boolean testStart, boolean testEnd, boolean testMid) {
		try {
			int scrXIdx = ensemble.dictionary().getEntryIndex(STRINGS[10], STRINGS[9]);
			int scrYIdx = ensemble.dictionary().getEntryIndex(STRINGS[6], STRINGS[12]);
			int recXIdx = ensemble.dictionary().getEntryIndex(STRINGS[11], STRINGS[0]);
			int recYIdx = ensemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[2]);
			for (int traceIdx = ensemble.traceCount() - 1; traceIdx >= 0; traceIdx--) {
				boolean remove = false;
				EnsembleTrace trace = ensemble.trace(traceIdx);
				double scrX = trace.header().getDouble(scrXIdx);
				double scrY = trace.header().getDouble(scrYIdx);
				double recX = trace.header().getDouble(recXIdx);
				double recY = trace.header().getDouble(recYIdx);
				double midX = 0.5 * (scrX + recX);
				double midY = 0.5 * (scrY + recY);
				if (testStart && !contains(scrX, scrY)) remove = true;
				if (testEnd && !contains(recX, recY)) remove = true;
				if (testMid && !contains(midX, midY)) remove = true;
				if (remove) ensemble.removeTrace(traceIdx);
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public static void selfTest() {
		try {
			PolygonPaintable pp = new PolygonPaintable(4);
			pp.xs[0] = 0;
			pp.ys[0] = 0;
			pp.xs[1] = 100;
			pp.ys[1] = 0;
			pp.xs[2] = 100;
			pp.ys[2] = 100;
			pp.xs[3] = 0;
			pp.ys[3] = 100;
			if (pp.contains(50, 50)) System.out.println(STRINGS[3]);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	public void clear() {
		xs = null;
		ys = null;
	}

	public boolean isValid() {
		if (xs == null) return false;
		if (ys == null) return false;
		if (xs.length < 3) return false;
		if (ys.length < 3) return false;
		return true;
	}


	public void load(String path) throws Exception {
		try {
			// initialize member variables
			xs = null;
			ys = null;

			// open file for reading
			if (!Tools_FileSystem.exists_file(path)) return;
			RandomAccessFile fIn = new RandomAccessFile(path, STRINGS[5]);

			// read and validate file header
			int fileHeader = fIn.readInt();
			if (fileHeader != 0xe5f1e)
				throw new Exception(STRINGS[4]);

			// read version number
			int versionNo = fIn.readInt();
			switch (versionNo) {
				case 1000:
					int noVertices = fIn.readInt();
					if (noVertices < 3) {
						fIn.close();
						return;
					}
					xs = new double[noVertices];
					ys = new double[noVertices];
					for (int vertexIdx = 0; vertexIdx < noVertices; vertexIdx++) {
						xs[vertexIdx] = fIn.readDouble();
						ys[vertexIdx] = fIn.readDouble();
					}
					break;
			}
			fIn.close();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	public void save(String path) {
		try {
			RandomAccessFile fOut = new RandomAccessFile(path, STRINGS[7]);
			fOut.writeInt(0xe5f1e);
			int versionNo = 1000;
			fOut.writeInt(versionNo);
			switch (versionNo) {
				case 1000:
					if (xs == null) {
						fOut.writeInt(0);
						fOut.close();
						return;
					}
					fOut.writeInt(xs.length);
					for (int vertexIdx = 0; vertexIdx < xs.length; vertexIdx++) {
						fOut.writeDouble(xs[vertexIdx]);
						fOut.writeDouble(ys[vertexIdx]);
					}
					break;
			}
			fOut.close();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	public PolygonPaintable copy() {
		try {
			if (xs != null)
				return new PolygonPaintable(xs, ys);
			else
				return new PolygonPaintable();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return new PolygonPaintable();
		}
	}


	/** Hit test: whether the given point lies inside the polygon */
	public boolean contains(double x, double y) {
		try {
			if (xs == null) return false;
			probeX = x;
			probeY = y;

			// determine min and max of bounding box for optimization
			double minX = Double.MAX_VALUE;
			double maxX = -Double.MAX_VALUE;
			double minY = Double.MAX_VALUE;
			double maxY = -Double.MAX_VALUE;

			// Determine closest polygon vertex for optimization
			int nearestVertex = -9999;
			double nearestDist = Double.MAX_VALUE;
			for (int i = 0; i < xs.length; i++) {
				minX = Math.min(xs[i], minX);
				maxX = Math.max(xs[i], maxX);
				minY = Math.min(ys[i], minY);
				maxY = Math.max(ys[i], maxY);
				double dist = Math.abs(probeX - xs[i]) + Math.abs(probeY - ys[i]);
				if (dist < nearestDist) {
					nearestVertex = i;
					nearestDist = dist;
				}
			}

			double polygonSizeX = maxX - minX;
			double polygonSizeY = maxY - minY;
			double polygonSize = Math.min(polygonSizeX, polygonSizeY);
			polygonSize = Math.max(maxX - minX, maxY - minY);

			// a near-exact hit to one of the vertices is a special case deemed to be a hit
			if (nearestDist < polygonSize * 1.e-5) return true;

			// very rapid test for any 'obvious' non-hits
			if (y >= maxY) return false;
			if (y <= minY) return false;
			if (x >= maxX) return false;
			if (x <= minX) return false;

			// a probe line is projected out from the point to determine whether the line would reach
			// the perimeter or not.  The line is rotated whenever it passes through a vertex so the test stays robust.

			// define angle, cosine and sine as member variables for use in other methods (hackish)
			double dTheta = 0.00031415558973857936;
			double theta = 0.0 - dTheta;
			cos = 1;    // initial direction
			sin = 0;
			boolean hitVertex = true;
			while (hitVertex) {
				hitVertex = false;

				// advance the angle
				theta += dTheta;
				cos = Math.cos(theta);
				sin = Math.sin(theta);

				// Determine whether the ray crosses a vertex - if so, redo the test with a new angle
				for (int i = 0; i < xs.length; i++) {
					if (!hitVertex) {
						double dx = xs[i] - probeX;
						double dy = ys[i] - probeY;
						double gamma = dx * cos + dy * sin;
						if (gamma > 0) {
							double offsetX = x + gamma * cos;
							double offsetY = y + gamma * sin;
							double errorMag = Math.abs(offsetX - xs[i]) + Math.abs(offsetY - ys[i]);
							if (errorMag < polygonSize * 1.e-7) hitVertex = true;
						}
					}
				}
			}

			// investigates whether the line intersects with the perimeter of the polygon an odd number of times
			int noIntersections = 0;
			for (int i = 0; i < xs.length - 1; i++) {
				if (intersectsSegment(xs[i], ys[i], xs[i + 1], ys[i + 1])) noIntersections++;
			}
			if (intersectsSegment(xs[0], ys[0], xs[xs.length - 1], ys[xs.length - 1]))
				noIntersections++;

			if (noIntersections % 2 == 1) return true;
			else return false;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/**
	 * Determines whether the global line defined by probeX, probeY, cos and sin intersects with the border
	 * defined from x1, y1 to x2, y2.
	 */
	protected boolean intersectsSegment(double x1, double y1, double x2, double y2) {
		try {

			// determine whether the segments are parallel
			double product = sin * (x2 - x1) - cos * (y2 - y1);
			if (Math.abs(product) < 1.e-07) return false;

			// determine the parametric value along the segment
			double numerator = (sin * (probeX - x1) - cos * (probeY - y1));
			double lambda = numerator / product;
			if (lambda <= 0) return false;
			if (lambda >= 1) return false;

			// determine the gamma parameter at the point of intersection with the parametric line
			double gamma = 0;
			if (Math.abs(cos) > 0.01) {
				gamma = (x1 - probeX + lambda * (x2 - x1)) / cos;
			} else {
				gamma = (y1 - probeY + lambda * (y2 - y1)) / sin;
			}

			if (gamma > 0) return true; else return false;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}


	@Override
	public boolean isSelectable(int layer) { return false; }


	@Override
	public int getLayerOrder(int layer) { return 0; }

	/** Fills the polygon in screen coordinates */
	@Override
	public void paintCells(PaintContext context, int layer) {
		try {
			if (xs == null) return;
			if (xs.length < 2) return;

			// resize the screen coordinate buffers if needed
			if (screenY.length != xs.length) {
				screenX = new int[xs.length];
				screenY = new int[xs.length];
			}
			// nothing to paint unless the context's pass is zero
			if (context.pass != 0) return;

			// paint the polygon
			Display display = context.display;
			Graphics2D g2 = context.graphics;
			g2.setColor(fillColor);
			double scaleX = display.getScaleX();
			double transX = display.getOffsetX();
			double scaleY = display.getScaleY();
			double transY = display.getOffsetY();
			for (int i = 0; i < xs.length; i++) {
				screenX[i] = (int)(scaleX * xs[i] + transX);
				screenY[i] = (int)(scaleY * ys[i] + transY);
			}
			g2.fillPolygon(screenX, screenY, screenX.length);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	@Override
	public void onRangeChanged(Range_Double rangeX, int rangeY) { }

	@Override
	public void expandRanges(Range_Double xRange, Range_Double yRange, int layer) {
		try {
			if (xs == null) return;
			xRange.expandRange(xs);
			yRange.expandRange(ys);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	public void exportTable() {
		try {
			Table_Memory table = new Table_Memory();
			int xCol = table.column_append("", DataType.Double);
			int yCol = table.column_append("", DataType.Double);
			for (int i = 0; i < xs.length; i++) {
				table.row_increment();
				table.putDouble(i, xCol, xs[i]);
				table.putDouble(i, yCol, ys[i]);
			}
			String path = RefractionContext.getInstance().projectPath() + STRINGS[1];
			table.exportColumn(path);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onUpdated(PaintContext context) { }

}
