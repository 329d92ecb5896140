package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.TomographySetup;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeBase;

public class DelayTimeUpdater extends DelayTimeBase implements ApplicationPanel{	
	
	
    @Override
    public String getTitle(){  return labels[6]; }
            
    @Override
    public String getDescription(){  return labels[8]; }
            
    @Override
    public String getSubtitle(){  return labels[2]; }

    @Override
    public boolean isClosable(){ return true; }
	
    public DelayTimeUpdater()
    {
        super(2000);
    }
			

    @Override
    public void applyShotDelay(){
    	TomographySetup IS;
    	
        try{ 
            //exit if no traces in ensemble
            if(ensemble.traceCount()<1) return; 
            //get back to the application context
            RefractionContext context= RefractionContext.getInstance();  

            //get tomography setup
            IS = context.tomographySetup(); 
            if(IS==null) return;

            //get shot delays
            HashMap_Integers<TomographySetup.DelayEntry> ShotDelays=IS.shotDelays;
            EnsembleHeaderDictionary hdx=ensemble.dictionary();
            int shotDelayIndex=hdx.getEntryIndex(labels[4], labels[10]);
            //map trace keys to shot table rows
            HashMap_Integer SITs= context.shotIndexMap();

            //get shot delay column from shot table
            Table_Abstract st = context.shotTable();
            int deloffColumnIndex=st.column_indexOfColumn(labels[3]);

            //loop over all traces in ensemble
            for(int i=0; i<ensemble.traceCount(); i++){
               EnsembleTrace t = ensemble.trace(i); 

                    //get current record in table
                    int ti = SITs.get(t.key);

                    //get shot delay from trace header
                    double sdi = t.header().getDouble(shotDelayIndex); 

                    //sanity check reasonable value
                    if(sdi>-3000.0 && sdi<3000.0){


                        //access value and update
                        st.putDouble(ti,deloffColumnIndex, sdi); 

                        //record the change		    	
                        getResults().record(labels[0], labels[3],t.key, sdi);

                    }  


            }
            IS.shotDelaysChanged(); 
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void applyReceiverDelay() { 
    	TomographySetup IS;
    	
        try{ 
            //exit if no traces in ensemble
            if(ensemble.traceCount()<1) return; 
            //get back to the application context
            RefractionContext context= RefractionContext.getInstance();  

            //get tomography setup
            IS = context.tomographySetup(); 
            if(IS==null) return;

            //get receiver delays
            HashMap_Integers<TomographySetup.DelayEntry> ReceiverDelays=IS.receiverDelays;
            EnsembleHeaderDictionary hdx=ensemble.dictionary();
            int receiverDelayIndex=hdx.getEntryIndex(labels[1], labels[7]);

            //map trace keys to receiver table rows
            HashMap_Integer RITs= context.receiverIndexMap();

            //get receiver delay column from receiver table
            Table_Abstract rt = context.receiverTable();
            int deloffColumnIndex=rt.column_indexOfColumn(labels[9]);

            for(int i=0; i<ensemble.traceCount(); i++){
                EnsembleTrace t = ensemble.trace(i); 

                    //get table row to update
                    int ti = RITs.get(t.key);

                    //get receiver delay from trace header
                    double sdi = t.header().getDouble(receiverDelayIndex); 

                    //sanity check reasonable value
                    if(sdi>-3000.0 && sdi<3000.0){

                        //access value and update 
                        rt.putDouble(ti,deloffColumnIndex, sdi); 

                        //record the change		    	
                        getResults().record(labels[5], labels[3], t.key,sdi);

                    }  
            } 
            IS.receiverDelaysChanged(); 
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }



    }

    private static final String[] labels;

    // decodes the packed string table: two passes, each made of length-prefixed chunks
    static {
        String[] decoded = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0004';
        int position = -1;
        int key = 92;
        boolean lastPass = false;
        while (true) {
            if (packedLength == 0) break;
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 107;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 17;
                        break;
                    case 3:
                        mask = 35;
                        break;
                    case 4:
                        mask = 31;
                        break;
                    case 5:
                        mask = 106;
                        break;
                    default:
                        mask = 33;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPass) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0014';
            position = -1;
            key = 100;
            lastPass = true;
        }
        labels = decoded;
    }
}
