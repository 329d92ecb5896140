/*
 * Runnable that turns the models of the interactive picks into a VNS model file and then reloads
 * it. run keeps the picks for which EikonalSolver.layering returns a result, then finds their x
 * and y extent and their deepest interface. It writes a header, the layer depths, a row of zeros
 * and one velocity line per grid node, then asks RefractionContext for the VNS model. getResult
 * returns that model, or null before a run that succeeded.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.EikonalSolver;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyPicks;
import com.BrasaLin.Refraction.Tomography.VNS.VnsModel;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Builds the VNS model of the project from the two-layer models of the interactive picks: a grid of 5 by 5
 * nodes over the picks with 11 layer depths down to twice the deepest refractor, the velocities of each node
 * weighted by inverse squared distance from the picks; written to the project's model file.
 */
public class VnsSolver implements Runnable
{
	public enum Mode { InteractivePicks }

	public static final String MODEL_FILE = "vns.model";

	/**
	 * False while run works, after any exception and when no pick is usable; true only when the
	 * model read back is non-null.
	 */
	public boolean ready;
	protected Mode mode;
	protected VnsModel result;

	public VnsSolver(Mode mode)
	{
		this.mode = mode;
	}

	@Override
	public void run()
	{
		try
		{
			ready = false;
			RefractionContext context = RefractionContext.getInstance();
			TomographyPicks model = context.getTomographyPicks();
			ArrayList<EikonalSolver.Layering> layerings = new ArrayList<EikonalSolver.Layering>();
			for (TomographyPicks.Pick pick : model.picks)
			{
				EikonalSolver.Layering layering = EikonalSolver.layering(pick.model);
				if (layering == null)
					continue;
				// The pick's position replaces the layering's, because the weighting below uses
				// these coordinates.
				layering.x = pick.x;
				layering.y = pick.y;
				layerings.add(layering);
			}
			// With no usable pick nothing is written, and result keeps its previous value.
			if (layerings.isEmpty())
				return;
			// maxDepth starts at 1, so the written layer depths are not all zero even when every
			// interface depth is 0 or less.
			double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxDepth = 1;
			for (EikonalSolver.Layering l : layerings)
			{
				minX = Math.min(minX, l.x);
				maxX = Math.max(maxX, l.x);
				minY = Math.min(minY, l.y);
				maxY = Math.max(maxY, l.y);
				maxDepth = Math.max(maxDepth, l.depth);
			}
			// A quarter of the extent lets 5 nodes span it; the floor of 1 keeps nodes apart when
			// all picks share an x or a y. For example, x from 100 to 300 gives dx 50 and nodes at
			// 100, 150, 200, 250, 300.
			double dx = Math.max(1, (maxX - minX) / 4), dy = Math.max(1, (maxY - minY) / 4);
			try (PrintWriter writer = new PrintWriter(context.getPath(MODEL_FILE)))
			{
				writer.println("5 5 11");
				writer.println(minX + " " + minY + " " + dx + " " + dy);
				for (int k = 0; k <= 10; k++)
					writer.print((k * maxDepth / 5) + " ");
				writer.println();
				for (int n = 0; n < 25; n++)
					writer.print("0 ");
				writer.println();
				// Nodes are written row by row: e steps y and t steps x, so x varies fastest.
				for (int e = 0; e < 5; e++)
					for (int t = 0; t < 5; t++)
					{
						double x = minX + t * dx, y = minY + e * dy;
						double w = 0, v1 = 0, v2 = 0, depth = 0;
						for (EikonalSolver.Layering l : layerings)
						{
							// Adding 1 to the squared distance gives a node on a pick weight 1
							// instead of a division by zero.
							double weight = 1 / (1 + (x - l.x) * (x - l.x) + (y - l.y) * (y - l.y));
							w += weight;
							v1 += weight * l.v1;
							v2 += weight * l.v2;
							depth += weight * l.depth;
						}
						for (int k = 0; k <= 10; k++)
							writer.print(((k * maxDepth / 5) < depth / w ? v1 / w : v2 / w) + " ");
						writer.println();
					}
			}
			// The model is read back after try-with-resources has closed the writer, so the file
			// is complete.
			result = context.getVnsModel();
			ready = result != null;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public VnsModel getResult()
	{
		return result;
	}
}
