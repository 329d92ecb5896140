package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.ConfigLookup;
import com.BrasaLin.Echos.ConfigRecord;
import com.BrasaLin.Echos.ConfigSelection;
import com.BrasaLin.Echos.ImportResult;
import com.BrasaLin.Echos.LineTypeNames;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class SurveyWizardLauncher {

	WizardDialog wizard;
	
	ShotPanelPage shotPage;
	ShotPanelPage recPage;
	ParametersPage summaryPage;
	ProcessingPage processingPage;
	ReceiverPanelPage receiverPage;
	
	ArrayList<WizardDialog.WizardPage> pages;
	
	EchoRecord settings;
	
	EnsembleSource tableSource;
	
	String title;
	
	private static final String[] STRINGS;
	
	// decodes the packed text table in two passes with different keys
	static {
		String[] data = { "", "" };
		char[] firstLengths = { '\u0005', '\u0010' };
		int[] keys = { 53, 37 };
		int[] mask = { 100, 17, 118, 79, 100, 38, 11 };
		String[] decoded = new String[30];
		int count = 0;
		for(int pass = 0; pass < data.length; pass++){
			String text = data[pass];
			int length = text.length();
			char chunkLength = firstLengths[pass];
			int pos = -1;
			while(true){
				if(length == 0) break;
				pos++;
				char[] chars = text.substring(pos, pos + chunkLength).toCharArray();
				for(int idx = 0; idx < chars.length; idx++){
					chars[idx] = (char) (chars[idx] ^ (keys[pass] ^ mask[idx % 7]));
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if(pos >= length){
					break;
				}
				chunkLength = text.charAt(pos);
			}
		}
		STRINGS = decoded;
	}
	
	public SurveyWizardLauncher(String title, String mycsvpath, String path, String lineType, int bitsPerSample, EnsembleSource tableSource){
		try{
			this.title = title;
			initPages(false, mycsvpath, path, lineType, bitsPerSample, tableSource);
		} catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	public SurveyWizardLauncher(String title, String path, String lineType, int bitsPerSample, EnsembleSource tableSource){
		try{
			this.title = title;
			initPages(true, "", path, lineType, bitsPerSample, tableSource);
		} catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	void initPages(boolean isXtra, String mycsvpath, String path, String lineType, int bitsPerSample, EnsembleSource tableSource){
		try{
			this.tableSource = tableSource;
			settings = new EchoRecord();
			settings.filePath = mycsvpath;
			settings.path = path;
			settings.lineType = lineType;
			settings.bitsPerSample = bitsPerSample;
			settings.shotDefaults = ConfigSelection.shotDefaults();
			settings.receiverDefaults = ConfigSelection.receiverDefaults();
			
			try{
				summaryPage = new ParametersPage(settings);
			} catch(Exception e){
				throw e;
			}
			
			try{
				processingPage = new ProcessingPage(settings);
			} catch(Exception e){
				throw e;
			}
			
			try{
				shotPage = new ShotPanelPage(true, STRINGS[18], STRINGS[6],
					settings, tableSource, false);
			} catch(Exception e){
				throw e;
			}
			
			try{
				recPage = new ShotPanelPage(true, STRINGS[10], STRINGS[19],
					settings, tableSource, false);
			} catch(Exception e){
				throw e;
			}
			
			try{
				receiverPage = new ReceiverPanelPage(STRINGS[0], settings, tableSource, STRINGS[15]);
				pages = new ArrayList();
				if(isXtra){
					pages.add(new WizardDialog.WizardPage(receiverPage, STRINGS[16], STRINGS[2]));
				}
			} catch(Exception e){
				throw e;
			}
			
			pages.add(new WizardDialog.WizardPage(summaryPage, STRINGS[20], STRINGS[17]));
			pages.add(new WizardDialog.WizardPage(processingPage, STRINGS[9], STRINGS[14]));
			pages.add(new WizardDialog.WizardPage(shotPage, STRINGS[27], STRINGS[3]));
			pages.add(new WizardDialog.WizardPage(recPage, STRINGS[1], STRINGS[13]));
			
		} catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public boolean runWizard(){
		String[] lookupStrings = EchoRecord.getStrings();
		try{
		wizard = new WizardDialog(pages, STRINGS[4],
				800, 700);
		wizard.showDialog();
		
		if(wizard.accepted == false){
			return false;
		}
		
		//load shots/receivers
		ImportResult shotInfo = null;
		ImportResult recInfo = null;
		
		//get the configs
		ConfigSelection shotsel = shotPage.getSelection();
		ConfigSelection recsel = recPage.getSelection();
		
		boolean shotErrors = false;
		boolean recErrors = false;
		
		Exception shotException = null;
		Exception recException = null;
		
		
		Table_Abstract shotTable = tableSource.getShotTable();
		Table_Abstract recTable = tableSource.getRecTable();
		
		/*
		 *  the input line is by name, so we'll always have to look in / add to 
		 *  the item source table
		 */
		int lineID = this.tableSource.indexOf(settings.filePath);
		if(lineID < 0){
			//it's possible that the name is the table name
			lineID = this.tableSource.findLineIdByTable(settings.filePath);
		}
		
		Table_Abstract lineShotTable = this.tableSource.getLineShotTable(lineID);
		Table_Abstract lineRecTable = this.tableSource.getLineRecTable(lineID);
		
		String lineType = LineTypeNames.findLineText(this.settings.bitsPerSample, this.settings.dataFormat);
		
		try{
			shotInfo = ConfigLookup.importConfigs(shotTable, lineShotTable, shotsel, this.settings.path, 
					lineType, this.settings.lineType);
			/*
			 *  add the shots to the line table.
			 */
			List<ConfigRecord> shots = shotsel.getRecords();
			ArrayList<String> shotCodes = new ArrayList();
			for(ConfigRecord rec: shots){
				String code;
				try{
					code = rec.getCode();
				} catch(Exception e){
					throw e;
				}
				shotCodes.add(code);
				if(lookupStrings != null){
					break;
				}
			}
			
			//now just copy the new shots to the table; an early stop skips the copy
			
			
			if(lookupStrings == null || shots.isEmpty()){
				this.tableSource.copyToTable(lineShotTable, settings.filePath, shotCodes);
			}
		
		} catch(Exception e){
			shotErrors = true;
			shotException = e;
			ExceptionMonitor.add(e);
		}
		
		try{
			if(!shotErrors){
				recInfo = ConfigLookup.importConfigs(recTable, lineRecTable, recsel, this.settings.path, lineType,
						settings.lineType);
				
				List<ConfigRecord> recs = recsel.getRecords();
				ArrayList<String> localIDs = new ArrayList();
				for(ConfigRecord rec: recs){
					String localID;
					try{
						localID = rec.getCode();
					} catch(Exception e){
						throw e;
					}
					localIDs.add(localID);
					if(lookupStrings != null){
						break;
					}
				}
	
				//an early stop skips the copy
				if(lookupStrings == null || recs.isEmpty()){
					this.tableSource.copyToTable(lineRecTable, settings.filePath, localIDs);
				}
	
			}
		} catch(Exception e){
			recErrors = true;
			recException = e;
			ExceptionMonitor.add(e);
		}

		if(!shotErrors && !recErrors){
			StringBuilder dlgText = new StringBuilder();
			try{
				dlgText.append(STRINGS[25]);

				dlgText.append(STRINGS[24] + Integer.toString(shotInfo.readCount) + "\n");
				dlgText.append(STRINGS[23] + this.title + STRINGS[21] + Integer.toString(shotInfo.addedCount)
						+ "\n");
				dlgText.append(STRINGS[8] + Integer.toString(shotInfo.updatedCount) + "\n");
				dlgText.append(STRINGS[12] + Integer.toString(shotInfo.skippedCount) + "\n");
				
				dlgText.append(STRINGS[7] + Integer.toString(recInfo.readCount) + "\n");
				dlgText.append(STRINGS[28] + this.title + STRINGS[11] + Integer.toString(recInfo.addedCount)
						+ "\n");
				dlgText.append(STRINGS[26] + Integer.toString(recInfo.updatedCount) + "\n");
				dlgText.append(STRINGS[22] + Integer.toString(recInfo.skippedCount) + "\n");
				
				JOptionPane.showMessageDialog(null, dlgText.toString());
			} catch(Exception e){
				throw e;
			}
			return true;
		} else if(shotErrors){
			StringBuilder errorText = new StringBuilder();
			errorText.append(STRINGS[5]);
			errorText.append(shotException.getMessage());
			JOptionPane.showMessageDialog(null, errorText.toString());
			return false;
		} else if(recErrors){
			StringBuilder errorText = new StringBuilder();
			errorText.append(STRINGS[29]);
			errorText.append(recException.getMessage());
			JOptionPane.showMessageDialog(null, errorText.toString());
			return false;
		}
		
		return true;
		} catch(Exception e){
			ExceptionMonitor.add(e);
		}
		return false;
	}
}
