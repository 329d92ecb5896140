/*
 * Declares what an import plugin provides: opening a project and datasets, checking files and
 * counting their traces, reading ensembles, and exposing a header dictionary, a header table and
 * its ensemble workers. A config service is handed in through setConfigService and read back
 * through getConfigService. Extra headers go in through prepareForImport and addAdditionalHeader,
 * and addAdditionalHeadersToDictionary is a separate call. TempHeaderEntry is a plain name and
 * value pair whose constructor can also install a string table in PluginManager.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Project.ISeismicProject;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public interface IPlugin
{
    /**
     * Holds one header name and its text value; both public fields are set only in the
     * constructor.
     */
    class TempHeaderEntry
    {
        public String name;
        public String value;

        public TempHeaderEntry(String name, String value)
        {
        	String[] stringTable = PluginManager.getStringTable();
        	
        	this.name = name;
            this.value = value;
        	// The test reads ExceptionMonitor's table but the write goes to PluginManager, so each
        	// entry built while ExceptionMonitor has no table gives PluginManager a new table of
        	// five null slots.
        	if(ExceptionMonitor.getStringTable() == null)
        		PluginManager.setStringTable(new String[5]);
        }
    }

    public void openProject(String projectPath);
    public String pluginName();

    public boolean importFBP();
    public boolean allTracesRead();
    public boolean populateDictionary(boolean override);

    public void openDataset(String filename);
    public void closeDataset(String filename);
    public long readEnsemble(Ensemble selectedEnsemble);

    public void prepareForImport(ArrayList<String> additionalHeaders);
    public boolean checkFile(String filename);
    public boolean quickCheckFile(String filename);
    public long getFileTraceCount(String filename);
    public String getImportFileType();
    public String getImportFileLabel();
    public String getFileParentPath(String filename);
    public EnsembleHeaderDictionary getDictionary();
    public void printTest();
    public ISeismicFile getSeismicFile(String path);
    public ISeismicProject getSeismicProject();
    public ArrayList<EnsembleWorker_Base> getEnsembleWorkerList();

    public void addFBPTraceHeaderValues(Ensemble selectedEnsemble);
    /**
     * The two index getters and getHeaderTable declare Exception, so every caller has to catch or
     * pass it on.
     */
    public int getIndexShotLine() throws Exception;
    public int getIndexReceiverLine() throws Exception;

    public Table_Memory getHeaderTable() throws Exception;

    public void setConfigService(IPluginConfigService configService);
    public IPluginConfigService getConfigService();

    public void resetTrackers();

    public boolean overrideDataFormat();
    public DataType getDataType(String dataLabel);

    public void addAdditionalHeadersToDictionary();
    public void addAdditionalHeader(String key, String name, String value);
}
