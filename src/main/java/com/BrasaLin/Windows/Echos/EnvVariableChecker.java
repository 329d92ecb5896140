package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JOptionPane;

/**
 * Checks that the environment variable of an installation is set and tells the user when it is not.
 */
public class EnvVariableChecker
{
	public static boolean checkEnvironmentVariable(String name)
	{
		try
		{
			String value = name == null ? null : System.getenv(name);
			if (value != null && value.length() > 0) return true;
			JOptionPane.showMessageDialog(null, "The Echos installation was not found: the environment variable " + name + " is not set.", "Echos", JOptionPane.ERROR_MESSAGE);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}
}
