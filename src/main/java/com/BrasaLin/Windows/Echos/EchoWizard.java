/*
 * Runs a multi-page wizard that collects echo-processing settings into one shared EchoRecord and
 * then applies them to a shot table and a receiver table. A constructor fills the record and
 * builds the page list through initialize, so it must finish before show() is called. show() opens
 * the dialog and, if the user accepts, runs ConfigLookup.computeEchoes on the shot tables and then
 * on the receiver tables. It then reports either the counts from both runs or the first failure in
 * a message box. Exceptions are passed to ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.ConfigLookup;
import com.BrasaLin.Echos.EchoQuery;
import com.BrasaLin.Echos.EchoResult;
import com.BrasaLin.Echos.EchosLoader;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class EchoWizard
{
	/**
	 * A new dialog is created on every call to show(), so this field holds only the most recent
	 * one.
	 */
	WizardDialog wizard;
	ShotPanelPage shotPage;
	ShotPanelPage recPage;
	ParametersPage setupPage;
	ProcessingPage rangePage;
	ComboSelectorWidget channelPage;
	ArrayList<WizardDialog.WizardPage> pages;
	/**
	 * Every page object gets this same record and edits it in place, and show() reads the edited
	 * values after the dialog closes.
	 */
	EchoRecord params;
	EnsembleSource tables;
	String label;
	/**
	 * Filled once by the static block; entries are used as page titles, page descriptions and
	 * message fragments.
	 */
	private static final String[] STRINGS;
	
	// decodes the packed string table
	static
	{
		// Reads the packed text as chunks whose length comes from the character just before each
		// chunk. Each character is XORed with the current key combined with a mask that cycles
		// through seven values by index mod 7. Each result is interned into the next of the 29
		// slots. The first section uses key 28, and a second section switches to key 46. The loop
		// stops when the position runs past the packed length or the length is zero.
		String[] decoded = new String[29];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0015';
		int position = -1;
		outer:
		while(true)
		{
			if(packedLength == 0) break;
			int key = 28;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while(true)
			{
				int currentStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int currentKey = key;
				int index = 0;
				while(true)
				{
					if(charCount <= index)
					{
						String value = new String(chars).intern();
						switch(currentStage)
						{
							case 0:
								decoded[count++] = value;
								if((position += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(position);
									break;
								}
								break outer;
							default:
								decoded[count++] = value;
								if((position += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(position);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\u0018';
								position = -1;
								break;
						}
						key = 46;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch(index % 7)
					{
						case 0:
							mask = 20;
							break;
						case 1:
							mask = 41;
							break;
						case 2:
							mask = 76;
							break;
						case 3:
							mask = 60;
							break;
						case 4:
							mask = 88;
							break;
						case 5:
							mask = 109;
							break;
						default:
							mask = 43;
							break;
					}
					// For example, at index 0 with key 28 the mask is 20, so the character is
					// XORed with 28^20 = 8.
					chars[index] = (char)(chars[index] ^ (currentKey ^ mask));
					index++;
				}
			}
		}
		STRINGS = decoded;
	}
	
	/**
	 * The parameter names do not match their use: survey becomes params.path, line becomes
	 * params.label and focus becomes params.name. Failures are only logged, so the object can be
	 * left partly built.
	 */
	public EchoWizard(String channel, String survey, String line, String focus, int count, EnsembleSource tables)
	{
		try
		{
			this.label = channel;
			initialize(false, survey, line, focus, count, tables);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Turns on line mode with an empty path, which puts the channel selector in front of the other
	 * pages.
	 */
	public EchoWizard(String channel, String line, String focus, int count, EnsembleSource tables)
	{
		try
		{
			this.label = channel;
			initialize(true, "", line, focus, count, tables);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * The record is built before the pages because each page constructor receives it.
	 */
	void initialize(boolean lineMode, String shotPath, String shotKey, String recPath, int count, EnsembleSource tables)
	{
		try
		{
			this.tables = tables;
			this.params = new EchoRecord();
			this.params.path = shotPath;
			this.params.label = shotKey;
			this.params.name = recPath;
			this.params.count = count;
			this.params.firstQuery = EchoQuery.getFirstQuery();
			this.params.secondQuery = EchoQuery.getSecondQuery();
			this.setupPage = new ParametersPage(this.params);
			this.rangePage = new ProcessingPage(this.params);
			this.shotPage = new ShotPanelPage(false, STRINGS[11], STRINGS[21], this.params, tables, true);
			this.recPage = new ShotPanelPage(false, STRINGS[2], STRINGS[8], this.params, tables, true);
			this.channelPage = new ComboSelectorWidget(this.params, tables);
			
			
			// The order in which pages are added here is the order the wizard shows them.
			this.pages = new ArrayList<WizardDialog.WizardPage>();
			if(lineMode)
				this.pages.add(new WizardDialog.WizardPage(this.channelPage, STRINGS[16], STRINGS[3]));//the channel selector page is only added in line mode
			this.pages.add(new WizardDialog.WizardPage(this.setupPage, STRINGS[9], STRINGS[18]));
			this.pages.add(new WizardDialog.WizardPage(this.rangePage, STRINGS[7], STRINGS[28]));
			this.pages.add(new WizardDialog.WizardPage(this.shotPage, STRINGS[23], STRINGS[26]));
			this.pages.add(new WizardDialog.WizardPage(this.recPage, STRINGS[5], STRINGS[19]));
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Returns true whenever the dialog was accepted, even if a computation failed. Returns false
	 * on cancel or on any exception thrown here.
	 */
	public boolean show()
	{
		String[] s0 = EchoRecord.getStrings();
		try
		{
			wizard = new WizardDialog(pages, STRINGS[12], 800, 700);
			
			wizard.showDialog();
			
			if(wizard.accepted)//the wizard was completed
			{
				EchoResult shotResult = null;
				EchoResult recResult = null;
				EchoQuery shotQuery = shotPage.getQuery();
				EchoQuery recQuery = recPage.getQuery();
				
				boolean shotFailed = false;
				boolean recFailed = false;
				Exception shotFailureColdness = null;
				Exception recFailureColdness = null;
				
				Table_Abstract shotTable = tables.getShotTable();
				Table_Abstract recTable = tables.getRecTable();
				// The position of params.path in the ensemble selects the per-line shot and
				// receiver tables.
				int index = tables.indexOf(this.params.path);
				Table_Abstract selectedShots = tables.getLineShotTable(index);
				Table_Abstract selectedRecs = tables.getLineRecTable(index);
				
				try
				{
					// A null survey throws, and the outer catch logs it and returns false before
					// any computation runs.
					if(this.params.survey == null)
						throw new Exception(STRINGS[24]);
				}
				catch(Exception ex)
				{
					throw wrap(ex);
				}
				
				String line = EchosLoader.findLineText(this.params.count, this.params.survey);
				
				try
				{
					shotResult = ConfigLookup.computeEchoes(shotTable, selectedShots, shotQuery, this.params.label, line, this.params.name);
				}
				catch(Exception e)
				{
					shotFailed = true;
					shotFailureColdness = e;
					ExceptionMonitor.add(e);
				}
				try
				{
					// The receiver run is skipped after a shot failure, so recFailed stays false
					// and only the shot error is reported.
					if(!shotFailed)
						recResult = ConfigLookup.computeEchoes(recTable, selectedRecs, recQuery, this.params.label, line, this.params.name);
				}
				catch(Exception e)
				{
					recFailed = true;
					recFailureColdness = e;
					ExceptionMonitor.add(e);
				}
				
				// The summary is built only when both results exist; each line adds one count from
				// the shot or receiver result.
				if(!shotFailed && !recFailed)
				{
					StringBuilder feedback = new StringBuilder();
					feedback.append(STRINGS[27]);
					feedback.append(STRINGS[0] + Integer.toString(shotResult.processedCount) + "\n");
					feedback.append(STRINGS[22] + this.label + STRINGS[25] + Integer.toString(shotResult.labelCount) + "\n");
					feedback.append(STRINGS[14] + Integer.toString(shotResult.flaggedCount) + "\n");
					feedback.append(STRINGS[20] + Integer.toString(shotResult.failedCount) + "\n");
					feedback.append(STRINGS[1] + Integer.toString(recResult.processedCount) + "\n");
					feedback.append(STRINGS[10] + this.label + STRINGS[4] + Integer.toString(recResult.labelCount) + "\n");
					feedback.append(STRINGS[6] + Integer.toString(recResult.flaggedCount) + "\n");
					feedback.append(STRINGS[17] + Integer.toString(recResult.failedCount) + "\n");
					JOptionPane.showMessageDialog(null, feedback.toString());
				}
				else if(shotFailed)
				{
					StringBuilder feedback = new StringBuilder();
					feedback.append(STRINGS[13]);
					feedback.append(shotFailureColdness.getMessage());
					JOptionPane.showMessageDialog(null, feedback.toString());
				}								
				else if(recFailed)
				{
					StringBuilder feedback = new StringBuilder();
					feedback.append(STRINGS[15]);
					feedback.append(recFailureColdness.getMessage());
					JOptionPane.showMessageDialog(null, feedback.toString());
				}
				return true;
			}
			else
			{
				return false;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/**
	 * Returns its argument unchanged, so the caller rethrows the original exception.
	 */
	private static Exception wrap(Exception e)
	{
		return e;
	}
}
