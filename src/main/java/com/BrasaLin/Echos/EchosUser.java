package com.BrasaLin.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import javax.swing.JOptionPane;

/**
 * The Echos user the program works as.
 */
public class EchosUser
{
	/** asks for the Echos user name and keeps it in the settings. */
	public static void requestUser()
	{
		try
		{
			String name = JOptionPane.showInputDialog(null, "Echos user name", "Echos", JOptionPane.QUESTION_MESSAGE);
			if (name != null) SharedApplicationData.singleton().setEchosUser(name.trim());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
