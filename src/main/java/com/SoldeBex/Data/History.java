/*
 * Collects history lines in memory and appends them to the history file on save; the methods are
 * synchronized, so lines added during a save wait for it to finish.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Processing history of a project: lines collected and appended to the history file on save.
 */
public class History
{
	protected String fileName;
	protected ArrayList<String> lines = new ArrayList<String>();

	public History(String as_fileName)
	{
		fileName = as_fileName;
	}

	public synchronized void add(String as_line)
	{
		lines.add(as_line);
	}

	public synchronized void addWithTime(String as_line)
	{
		// Each entry starts with the local time, then two spaces.
		lines.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "  " + as_line);
	}

	public synchronized void save()
	{
		BufferedWriter bw = null;
		try
		{
			bw = new BufferedWriter(new FileWriter(fileName, true));
			for(String ls_line : lines)
			{
				bw.write(ls_line);
				bw.newLine();
			}
			bw.close();
			// Lines are cleared only after a full write, so after a failure they stay queued and
			// the next save writes them again.
			lines.clear();
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
		finally
		{
			if (bw != null)
			{
				try { bw.close(); } catch (Exception ignored) {}
			}
		}
	}
}
