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

public class EchoReportWizard {
	
	WizardDialog wizard;	
	ShotPanelPage shotPage;
	ShotPanelPage receiverPage;
	ParametersPage parametersPage;
	ProcessingPage summaryPage;
	ComboSelectorWidget channelPage;
	ArrayList<WizardDialog.WizardPage> pages;
	EchoRecord settings;
	EnsembleSource dataSource;
	String surveyName;
	private static final String[] STRINGS;
	
	// Decodes the text table: two encoded blocks of length-prefixed chunks, each XOR-ed with its own key and a 7-value mask
	static {
		String[] decoded = new String[29];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0004';
		int pos = -1;
		int key = 37;
		boolean lastBlock = false;
		while (true) {
			if (dataLength == 0) break;
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int mask;
				switch (n % 7) {
					case 0:
						mask = 126;
						break;
					case 1:
						mask = 88;
						break;
					case 2:
						mask = 110;
						break;
					case 3:
						mask = 42;
						break;
					case 4:
						mask = 127;
						break;
					case 5:
						mask = 21;
						break;
					default:
						mask = 74;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			data = "";
			dataLength = "".length();
			chunkLength = '\u0015';
			pos = -1;
			key = 61;
		}
		STRINGS = decoded;
	}
	
	public EchoReportWizard(String surveyName, String path, String label, String name, int count, EnsembleSource source) {
		try {
			this.surveyName = surveyName;
			initialize(false, path, label, name, count, source);		
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
		
	}
	
	public EchoReportWizard(String surveyName, String label, String name, int count, EnsembleSource source) {
		try {
			this.surveyName = surveyName;
			initialize(true, "", label, name, count,source);		
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
		
	}
	
	void initialize(boolean showSource, String path, String label, String name, int count,EnsembleSource source){
		
		try {		
			this.dataSource = source;
			settings = new EchoRecord();
			settings.path = path;
			settings.label = label;
			settings.name = name;
			settings.count = count;
			settings.firstQuery = EchoQuery.getFirstQuery();
			settings.secondQuery = EchoQuery.getSecondQuery();	
			
			
			parametersPage = new ParametersPage(settings);
			summaryPage = new ProcessingPage(settings);
			shotPage = new ShotPanelPage(false,STRINGS[16], STRINGS[6],settings, source,false);
			receiverPage = new ShotPanelPage(false,STRINGS[12], STRINGS[23],settings, source,false);
			channelPage = new ComboSelectorWidget(settings,source);
			
			pages = new ArrayList<WizardDialog.WizardPage>();	
			
			if(showSource) pages.add(new WizardDialog.WizardPage(channelPage ,STRINGS[20],STRINGS[26]));
			pages.add(new WizardDialog.WizardPage(parametersPage,STRINGS[17],STRINGS[2])); 
			pages.add(new WizardDialog.WizardPage(summaryPage,STRINGS[24],STRINGS[0]));
			pages.add(new WizardDialog.WizardPage(shotPage,STRINGS[7],STRINGS[22]));		
			pages.add(new WizardDialog.WizardPage(receiverPage,STRINGS[18],STRINGS[13]));	
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
		
	}
	
	public boolean runWizard(){	
			
		String[] strings = EchoRecord.getStrings();
		try {		
			wizard = new WizardDialog(pages,STRINGS[10], 800,700);	
			wizard.showDialog(); 
			
			if(wizard.accepted) {
				
				EchoResult resultsShot = null;
				EchoResult resultsRec = null;			
				
				EchoQuery shotQuery = shotPage.getQuery();
				EchoQuery recQuery = receiverPage.getQuery();
				
				boolean shotError = false;
				boolean recError = false;
				
				Exception shotException = null;
				Exception recException = null;
				
				Table_Abstract shots = dataSource.getShotTable();
				Table_Abstract recs = dataSource.getRecTable();
				
				int sourceIndex = dataSource.indexOf(settings.path);
				
				Table_Abstract sourceShot = dataSource.getLineShotTable(sourceIndex);
				Table_Abstract sourceRec = dataSource.getLineRecTable(sourceIndex);
				
				if(settings.survey==null){			
					throw new Exception(STRINGS[14]);		
				}	
				
				String cable = EchosLoader.findLineText(settings.count, settings.survey);
			
				try {
					resultsShot = ConfigLookup.computeEchoes(shots,sourceShot, shotQuery, settings.label,cable,settings.name);
				}
				catch(Exception e){
					shotError = true;
					shotException = e;
					ExceptionMonitor.add(e);
				} 
				
				try{	
					if(!shotError) resultsRec = ConfigLookup.computeEchoes(recs,sourceRec, recQuery, settings.label,cable,settings.name);
				}
				catch(Exception e){
					recError=true;
					recException = e;
					ExceptionMonitor.add(e);
				}
				
				if(!shotError && !recError){								
					
					StringBuilder check = new StringBuilder();
					check.append(STRINGS[21]);
					check.append(STRINGS[1] + Integer.toString(resultsShot.processedCount) + "\n");
					check.append(STRINGS[5]+surveyName+STRINGS[28] + Integer.toString(resultsShot.labelCount) + "\n");
					check.append(STRINGS[11] + Integer.toString(resultsShot.flaggedCount) + "\n");
					check.append(STRINGS[27] + Integer.toString(resultsShot.failedCount) + "\n");	
	
					check.append(STRINGS[9] + Integer.toString(resultsRec.processedCount) + "\n");
					check.append(STRINGS[25]+surveyName+STRINGS[4] +  Integer.toString(resultsRec.labelCount) + "\n");
					check.append(STRINGS[19] + Integer.toString(resultsRec.flaggedCount) + "\n");
					check.append(STRINGS[3] + Integer.toString(resultsRec.failedCount) + "\n");		
					
					JOptionPane.showMessageDialog(null, check.toString());	
					return true;
				}
				
				else if(shotError){
					StringBuilder output = new StringBuilder();
					output.append(STRINGS[8]);
					output.append(shotException.getMessage());
					
					JOptionPane.showMessageDialog(null, output.toString());
					
					return true;
				}
				
				else if(recError){
					StringBuilder output = new StringBuilder();
					output.append(STRINGS[15]);
					output.append(recException.getMessage());
					
					JOptionPane.showMessageDialog(null, output.toString());
					return true;
				}
				
				return true;
				
			}
		
			return false;
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
		return false;
	}	

}
