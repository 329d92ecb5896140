/*
 * Tests that a DirectoryExport aimed at another project reports failure from perform. The other
 * project is an empty folder holding only a parameter file. Afterwards
 * RefractionContext.getInstance must still return the context that was current before.
 */
package com.BrasaLin.Action.Export;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.SoldeBex.Data.ParameterTree;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The export of another project runs on that project and gives the current one back, also when it fails
public class DirectoryExportTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theCurrentProjectComesBackAfterAFailedExport() throws Exception
	{
		File path = this.folder.newFolder("empty");
		new ParameterTree().save(new File(path, RefractionContext.PARAMETER_FILE).getPath());
		RefractionContext current = RefractionContext.getInstance();

		DirectoryExport export = new DirectoryExport();
		// A second context on the empty folder, so the export works on a project other than the
		// current one.
		export.rc = new RefractionContext(path.getPath(), true);
		export.outputPath = this.folder.newFolder("out").getPath();
		assertFalse(export.perform(new ActionQueue()));
		assertSame(current, RefractionContext.getInstance());
	}
}
