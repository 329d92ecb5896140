/*
 * Runs two exports in turn, writing headers.txt and shots.txt into outputPath, each with the same
 * region and on/off flag. It stops at the first export that fails and copies that export's error
 * message. When rc is set, it becomes the global RefractionContext for the run. The previous
 * context is restored in the finally block, even after a failure or exception.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.io.File;

// Exports a project's trace headers and shot traces into one folder, optionally only inside a region
public class DirectoryExport extends ProcessAction
{
	public String outputPath;
	public PolygonPaintable region = null;
	public boolean regionEnabled = false;
	public RefractionContext rc = null;

	public DirectoryExport()
	{
		enabled = true;
		title = "Export project to folder";
		modal = false;
		bufferSize = 512;
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		RefractionContext previous = RefractionContext.getInstance();
		try
		{
			if (this.rc != null)
				RefractionContext.setInstance(this.rc);

			TraceHeaderExporter headers = new TraceHeaderExporter();
			headers.outputPath = this.outputPath + File.separator + "headers.txt";
			headers.regionEnabled = this.regionEnabled;
			headers.region = this.region;

			ShotTraceExport shots = new ShotTraceExport();
			shots.outputPath = this.outputPath + File.separator + "shots.txt";
			shots.filterEnabled = this.regionEnabled;
			shots.sampleFilter = this.region;

			// A cancel noticed between the two steps returns false without setting failed, so the
			// export ends as cancelled rather than failed.
			for (ProcessAction action : new ProcessAction[] { headers, shots })
			{
				if (this.cancelled)
					return false;
				if (!action.perform(monitor))
				{
					this.errorMessage = action.errorMessage;
					this.failed = true;
					return false;
				}
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			this.failed = true;
			return false;
		}
		finally
		{
			// The context is restored only when rc was set, so runs that never replaced it leave
			// the global context as it was.
			if (this.rc != null)
				RefractionContext.setInstance(previous);
		}
	}
}
