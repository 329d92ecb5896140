package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.ConfigSelection;
import com.BrasaLin.Echos.EchoQuery;
import com.BrasaLin.Echos.XtParadigmSurvey;

/**
 * The settings an Echos wizard collects over its pages.
 */
public class EchoRecord
{
	public String path = "";
	public String label = "";
	public String name = "";
	public int count;
	public String owner = "";
	public String surveyName = "";
	public XtParadigmSurvey survey;
	public EchoQuery firstQuery;
	public EchoQuery secondQuery;
	public String filePath = "";
	public String lineType = "";
	public int bitsPerSample;
	public int dataFormat = 1;
	public ConfigSelection shotDefaults;
	public ConfigSelection receiverDefaults;

	protected static String[] strings;

	/** the test entries of the wizards; when set, their loops stop after the first entry. */
	public static String[] getStrings()
	{
		return strings;
	}
}
