package com.BrasaLin.Action.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.HybridGLI.HybridGliModel;

import java.io.File;

/**
 * Makes the folder of a hybrid GLI/delay-time refraction in the project (the named one, else the current one of
 * the hybrid model) and makes it the model's current refraction.
 */
public class NewProjectAction extends ProcessAction
{
	public static final String NAME = "name";

	public NewProjectAction()
	{
		title = "Hybrid GLI/DT refraction";
		enabled = true;
	}

	@Override
	public boolean execute(IProgressMonitor pm)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			HybridGliModel model = context.hybridGliModel();
			String name = parameters.string_get(NAME, model.getCurrentName());
			if (name == null || name.length() < 1)
			{
				errorMessage = "No refraction name";
				return false;
			}
			File folder = new File(context.projectPath(), name);
			if (!folder.isDirectory() && !folder.mkdirs())
			{
				errorMessage = "Cannot make the folder " + folder.getPath();
				return false;
			}
			model.addRefraction(name, -9999.0);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}
}
