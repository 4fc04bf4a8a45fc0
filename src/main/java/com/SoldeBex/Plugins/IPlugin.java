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

/*
 * This is the interface that a plugin must follow.
 */
public interface IPlugin {
	public void openProject(String name);
	public String pluginName();			//should return the name of the plugin
	public boolean importFBP();			//tells the project whether or not we are using importFBP
	
	//This returns true if all the traces have been read from this dataset
	public boolean allTracesRead();
	
	//Populates the dictionary
	public boolean populateDictionary(boolean full);
	
	//Does whatever has been set up in addAdditionalHeader
	public void addAdditionalHeadersToDictionary();
	
	//Opens the dataset at the given path
	public void openDataset(String importPath);
	
	//Closes the dataset at the given path
	public void closeDataset(String importPath);

	public long readEnsemble(Ensemble ens);
	
	//Should do all the setting up that needs to be done before import. 
	public void prepareForImport(ArrayList<String> datasets);	
	
		//Checks if this file is one that the plugin can read.
	public boolean checkFile(String fname);
	
	public boolean quickCheckFile(String fname);
	
		//Returns the number of traces in the dataset
	public long getFileTraceCount(String fname);

	//Should return the extension used by the plugin import files
	public String getImportFileType();

	//Should return a label to give to the filetype
	public String getImportFileLabel();
	
	public String getFileParentPath(String import_file_fname);
	//Returns the header dictionary
	public EnsembleHeaderDictionary getDictionary();
	
	//Return the file refered to by fname
	public ISeismicFile getSeismicFile(String fname);
	
	//Gets the SeismicProject associated with this plugin
	public ISeismicProject getSeismicProject();
	
	//Returns the ensemble worker list
	public ArrayList<EnsembleWorker_Base> getEnsembleWorkerList();
	
	//This allows you to set whatever header values you have paired with ensembles directly in the ensemble
	public void addFBPTraceHeaderValues(Ensemble ens);
	
	public int getIndexShotLine() throws Exception;
	public int getIndexReceiverLine() throws Exception;
	
	public Table_Memory getHeaderTable() throws Exception;
	
	//Sets the configuration service
	public void setConfigService(IPluginConfigService configSrv);
	
	public void printTest();
	
	//Returns the associated configuration service
	public IPluginConfigService getConfigService();
	
	public void resetTrackers();
	
	//Whether this plugin intends to set the data type itself
	public boolean overrideDataFormat();
	
	public void addAdditionalHeader(String name, String dataType, String coordinateType);
	public DataType getDataType(String dataTypeStr);
	
	//A header name paired with its value
	public class TempHeaderEntry {
		public TempHeaderEntry(String name, String value) {
			this.name = name;
			ExceptionMonitor[] exs = PluginManager.getExceptionMonitors();
			this.value = value;
			if (ExceptionMonitor.getCurrent() != null) {
				PluginManager.setExceptionMonitors(new ExceptionMonitor[3]);
			}
		}
		public String name;
		public String value; 
	}
		
}
