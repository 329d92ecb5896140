package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.XtParadigmSeisDataAttributeInfo;
import com.BrasaLin.Refraction.RefractionContext;

public class SeisLineInfo {
	XtParadigmSeisDataAttributeInfo info;
	String lineName;
	String surveyName;
	
	String shotLabel;
	String recLabel;
	
	int firstShot;
	int lastShot;
	int firstRec;
	int lastRec;
	
	int lineType;
	
	private static final String[] STRINGS;
	
	// decodes the packed text table
	static {
		String data = "";
		int[] mask = { 88, 21, 16, 59, 112, 59, 92 };
		String[] decoded = new String[2];
		int count = 0;
		int length = data.length();
		char chunkLength = '\u0007';
		int pos = -1;
		while(true){
			if(length == 0) break;
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for(int idx = 0; idx < chars.length; idx++){
				chars[idx] = (char) (chars[idx] ^ (41 ^ mask[idx % 7]));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if(pos >= length){
				break;
			}
			chunkLength = data.charAt(pos);
		}
		STRINGS = decoded;
	}
	
	public SeisLineInfo(XtParadigmSeisDataAttributeInfo info){
		String[] lookupStrings = EchoRecord.getStrings();
		this.info = info;
		lineName = this.info.getLineName();
		surveyName = this.info.getSurveyName();
		
		firstShot = this.info.getFirstShot();
		lastShot = this.info.getLastShot();
		
		shotLabel = this.info.getShotLabel();
		recLabel = this.info.getRecLabel();
		
		firstRec = this.info.getFirstRec();
		lastRec = this.info.getLastRec();
		
		lineType = this.info.getLineType();
		
		if(shotLabel.equals(STRINGS[1])){
			if(recLabel.equals(STRINGS[0])){
				int count = 0;
				count++;
			}
		}
		
		if(lookupStrings != null){
			int counter = RefractionContext.getCounter();
			counter++;
			RefractionContext.setCounter(counter);
		}
	}
	
	public XtParadigmSeisDataAttributeInfo getInfo(){
		return info;
	}
	
	public String getLineName(){
		return lineName;
	}
	
	public String getSurveyName(){
		return surveyName;
	}
	
	public int getFirstShot(){
		return firstShot;
	}
	
	public int getLastShot(){
		return lastShot;
	}
	
	public String getShotLabel(){
		return shotLabel;
	}
	
	public int getFirstRec(){
		return firstRec;
	}
	
	public String getRecLabel(){
		return recLabel;
	}
	
	public int getLastRec(){
		return lastRec;
	}
	
	public int getLineType(){
		return lineType;
	}
	
	@Override
	public String toString(){
		String shotLabel = info.getShotLabel();
		String recLabel = info.getRecLabel();
		return shotLabel + " " + recLabel;
	}
}
