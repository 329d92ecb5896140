package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.BrasaLin.Echos.XtPecosFile;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;

import java.util.ArrayList;

/**
 * The options of an Echos import: the source file, the header channels read from it, the offset
 * range, the refraction (assumed vertical geometry) and moveout corrections.
 */
public class EchoSettings
{
	public XtPecosFile sourceFile;
	public String geometry = "";
	public ArrayList<SegyImportSettings.SegyHeaderField> headerFields = new ArrayList<SegyImportSettings.SegyHeaderField>();
	public boolean echoEnabled;
	public float offset = 2000;
	public float spacing = 4;
	public boolean autoRange;
	public float rangeMin = 0;
	public float rangeMax = 20000;
	public boolean limitEnabled;
	public int limitCount = 2;
	public boolean refractionEnabled;
	public float halfThickness = 100;
	public float velocity = 5000;
	public boolean moveoutEnabled;
	public float moveout = 100;
	public float slope = 10;
}
