/*
 * Fetches the integration's configuration files, a properties file and an XML map file, from
 * Teamcenter datasets and writes them to a per-integration folder under the user's application
 * data directory. downloadConfigFileFromTeamcenter finds the datasets and logs which expected
 * names are missing. initialize then takes each dataset's named-reference file and requests read
 * tickets for the batch, and export registers those tickets with the file cache proxy and
 * downloads the files. The queued batches live in the instance's _files list, while two static
 * flags record for every caller whether each file arrived, judged by the downloaded file's
 * original name.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.fms.clientcache.proxy.FileCacheProxy;
import com.teamcenter.fms.util.FMSException;
import com.teamcenter.services.strong.core.FileManagementService;
import com.teamcenter.services.strong.core._2006_03.FileManagement;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ImanFile;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class SOAConfigurationDownloadHelper 
{
	/**
	 * Holds one FileData per call to initialize; export walks every entry in it, and nothing shown
	 * here removes entries.
	 */
	private List _files = new ArrayList(1);
	/**
	 * Static, so isMapFileDownloaded and isPropertiesFileDownloaded report the result to any
	 * caller; this class only ever sets these flags to true.
	 */
	private static boolean _isMapFileDownloaded = false;
	private static boolean _isPropertiesFileDownloaded = false;

	
	/**
	 * Revision rule handed to the item search to choose which revision's datasets come back.
	 */
	private static final String revisionRule = "Latest by Creation Date";
	/**
	 * Resource key of the dataset type used by the preference file
	 */
	private static final String CONFIGURATION_DATASET_TYPE = "com.solneno.cadpdm.soa.SOAConfigurationDownloadHelper.datasettype";
	/**
	 * Resource key of the named reference of the preference file
	 */
	private static final String CONFIGURATION_REFERENCE_TYPE = "com.solneno.cadpdm.soa.SOAConfigurationDownloadHelper.referencetype";
	/**
	 * Resource key of the item and dataset name of the properties file
	 */
	private static final String CONFIGURATION_PROPERTIES_FILE = "com.solneno.cadpdm.soa.SOAConfigurationDownloadHelper.properties.datasetname";
	/**
	 * Resource key of the item and dataset name of the map file
	 */
	private static final String CONFIGURATION_MAP_FILE = "com.solneno.cadpdm.soa.SOAConfigurationDownloadHelper.map.datasetname";
	/**
	 * Relation name of the relation between item and dataset
	 */
	private static final String RELATION_NAME = "IMAN_specification";
	
	
	/**
	 * Method for downloading configuration file from teamcenter.
	 */
	public void downloadConfigFileFromTeamcenter()
	{
		// Only CADPDMException is caught, so a failed lookup or download ends in a log entry; any
		// other exception reaches the caller.
		try
		{
		
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		// Index 0 of each parallel array describes the properties file and index 1 the map file;
		// the same resource value serves as both item id and dataset name, and both entries use
		// one dataset type.
		String itemID[] = {rb.getString(CONFIGURATION_PROPERTIES_FILE),rb.getString(CONFIGURATION_MAP_FILE)}; // item ids of the properties and map files in teamcenter.
		String datasetName[] = {rb.getString(CONFIGURATION_PROPERTIES_FILE),rb.getString(CONFIGURATION_MAP_FILE)}; // dataset names of the properties and map files in teamcenter.
		String datasetType[] = {rb.getString(CONFIGURATION_DATASET_TYPE),rb.getString(CONFIGURATION_DATASET_TYPE)}; // dataset types of the properties and map files in teamcenter.
		
		// Expected local file names come from the integration type: a type T gives T.properties
		// and T.xml.
		String namereference[] = {getPropertiesFileName(),getXMLFileName()};
		
		// this method returns the configuration datasets related to the items
		Dataset datasets[] = SOAItemHelper.findItemAndRelatedObject(itemID, datasetName,datasetType, revisionRule, RELATION_NAME, namereference);
		// this method downloads the file from Teamcenter.
		if(datasets.length != 0)
		{
			// Validation only logs missing names, and downloading still goes ahead with whatever
			// datasets were found.
			validateFoundDatasets(datasets);
			downloadFileFromTeamcenter(datasets);
		}
		else 
		{
			// An empty result means neither file was found, so both are reported.
			LogHolder.log(Log.INFO, getPropertiesFileName() + " not found in Teamcenter");
			LogHolder.log(Log.INFO, getXMLFileName() + " not found in Teamcenter");
		}
		}
		catch (CADPDMException e)
		{
			LogHolder.log(Log.ERROR, "Error downloading preference file ", e);		}
		}
	
	/**
	 * @return the default name of the XML file saved on the local filesystem (based on the integration type)
	 */
	private String getXMLFileName() 
	{
		ServiceManager sm = ServiceManagerHolder.get();
		return sm.getConfig().getIntegrationType() + ".xml";
	}

	/**
	 * @return the default name of the properties file saved on the local filesystem (based on the integration type)
	 */
	private String getPropertiesFileName() 
	{
		ServiceManager sm = ServiceManagerHolder.get();
		return sm.getConfig().getIntegrationType() + ".properties";
	}
    
	/**
	 * Checks dataset names that have been found and logs details
	 * @param datasets found using general search
	 */
	private void validateFoundDatasets(Dataset[] datasets) 
	{
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		List<String> listOfDataset = new ArrayList<String>();
		
		// Null entries are skipped, and a dataset whose object_name cannot be loaded is logged and
		// left out, so it is then reported as missing below.
		for(Dataset ds:datasets)
		{
			if (ds!= null)
			{
				try 
				{
					SOAModelManagerHelper.assertPropertyLoaded(ds, "object_name");
					listOfDataset.add(ds.get_object_name());
				} 
				catch (NotLoadedException e) 
				{
					LogHolder.log(e);
				}
			}
		}
		
		// List.contains compares names case-sensitively here, while validateFoundNamReference uses
		// equalsIgnoreCase.
		if(!listOfDataset.contains(rb.getString(CONFIGURATION_PROPERTIES_FILE)))
		{
			LogHolder.log(Log.INFO, getPropertiesFileName() + " not found in Teamcenter because there is no corresponding dataset");
		}
		if(!listOfDataset.contains(rb.getString(CONFIGURATION_MAP_FILE)))
		{
			LogHolder.log(Log.INFO, getXMLFileName() + " not found in Teamcenter because there is no corresponding dataset");
		}
	}
	
	/**
	 * Process the export of the files from Teamcenter, imports it to the local FS
	 * @param dataset
	 */
	private void downloadFileFromTeamcenter(Dataset[] dataset) throws CADPDMException
	{
		ServiceManagerHolder.get();
		// Null datasets are dropped before initialize, which casts each entry to Dataset.
		ArrayList fileDatasets = new ArrayList();
		
		for (int i= 0; i< dataset.length; i++)
		{
			Dataset dsa = dataset[i];
			if(dsa != null) fileDatasets.add(dsa); 
		}
		
		initialize(fileDatasets);
		
		// completed maps each dataset to its downloaded file name. A flag is set when a downloaded
		// name equals the expected local name; for example, T.xml for integration type T sets
		// _isMapFileDownloaded.
		HashMap completed = export();
		if(!completed.isEmpty())
		{
			if(completed.values().contains(getPropertiesFileName()))
			{
				_isPropertiesFileDownloaded = true;
			}
			if(completed.values().contains(getXMLFileName()))
			{
				_isMapFileDownloaded = true;
			}
		}
	}
	
	/**
	 * @return Listing of the datasets that were exported out by name
	 * @throws CADPDMException
	 * @throws PDMException
	 */
	public HashMap export() throws CADPDMException, PDMException 
	{
		// Keys are datasets and values are the original names of files that downloaded; files that
		// failed are left out.
		HashMap completed = new HashMap();
		try 
		{
			FileCacheProxy fcp = SOAServiceManagerHolder.get().getFCCProxy();
			Iterator dataIter = _files.iterator();
			while (dataIter.hasNext()) 
			{
				FileData data = (FileData) dataIter.next();
				// Batches with no files or no tickets are skipped, as happens when initialize
				// found no named references.
				if (!data.isEmpty() && !ObjectUtil.isEmpty(data._tickets)) 
				{
					// Tickets come from toTicketArray in _imanFiles order, the same order as
					// toFileNameArray, so uids[i] and names[i] are meant to describe the same
					// file.
					String[] uids = fcp.RegisterTickets(data.toTicketArray());
					String[] names = data.toFileNameArray();
					String root = data._directory.getAbsolutePath();
					ArrayList exportfailedFiles = new ArrayList();
					try 
					{
						LogHolder.log(Log.INFO, "PERF: FCC Call starts - DownloadFilesToLocation");
						// One bulk download into the batch's directory, saving each file under its
						// original name.
						fcp.DownloadFilesToLocation("IMD", null, null, uids, root, names);
						LogHolder.log(Log.INFO, "PERF: FCC Call ends - DownloadFilesToLocation");
					} 
					catch (FMSException e)
					{
						// When the bulk call fails, each file is retried on its own so one missing
						// file does not stop the rest; names that still fail are collected.
						LogHolder.log(Log.INFO, "An FMS error occurred, probably due to missing files in volume. Attempting download on individual files.");
						LogHolder.log(Log.INFO, "PERF: FCC Call starts - DownloadFileToLocation");
						// This time around, try one by one.
						for (int i = 0; i < names.length; ++i) 
						{
							try 
							{
								fcp.DownloadFileToLocation("IMD", null, null, uids[i], root, names[i]);
							}
							catch(FMSException fe) 
							{
								LogHolder.debug("FMS exception while exporting "+names[i]);
								exportfailedFiles.add(names[i]);
							}
						}
						LogHolder.log(Log.INFO, "PERF: FCC Call ends - DownloadFileToLocation");
					}
					// Generate Dataset and file pair list of documents exported out already.
					Iterator imanFileIter = data._imanFiles.iterator();
					while (imanFileIter.hasNext()) 
					{
						ImanFile obj = (ImanFile) imanFileIter.next();
						try 
						{
							SOAModelManagerHelper.assertPropertyLoaded(obj, "original_file_name");
							String fileName = SOAModelManagerHelper.reflectGetProperty(obj, "original_file_name").getStringValue();
							// A file whose name is in the failure list is left out of the result,
							// and one whose original_file_name cannot be loaded is logged and left
							// out too.
							if (exportfailedFiles.indexOf(fileName) >= 0 ) continue;
							completed.put(data.getDataset(obj), fileName);
						}
						catch (NotLoadedException e1) 
						{
							LogHolder.debug(e1.getLocalizedMessage());
						}
					}
				}
			}
			return completed;
		}
		catch (FMSException e) 
		{
			// Failures outside the per-file fallback, such as ticket registration, abort the whole
			// export as a PDMException.
			throw new PDMException("Error while exporting files", e);
		}
	}
	
	/**
	 * Process the imanFiles updating the cache if necessary
	 * @param fileDatasets List of Dataset datatype
	 */
	public void initialize(ArrayList fileDatasets) throws CADPDMException, SOAException 
	{
		// Files go to the per-integration folder from getConfigurationFileDownloadLocation.
		File root = getConfigurationFileDownloadLocation(ServiceManagerHolder.get().getConfig().getIntegrationType());
		FileData data = new FileData(root);
		Iterator iter = fileDatasets.iterator();
	    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

	    while (iter.hasNext()) 
	    {
			Dataset ds = (Dataset) iter.next();
			// Takes the file stored under the configured named-reference type; a null result means
			// the dataset has no such file, which is only logged.
			ImanFile file = SOADatasetHelperWorker.getImanFile(ds,rb.getString(CONFIGURATION_REFERENCE_TYPE));
			
			validateFoundNamReference(ds, file);
			
			if (file != null) 
			{
				String fileName = "";
				try 
				{
					fileName = file.get_original_file_name();
				} 
				catch (NotLoadedException e) 
				{
				    // logged only, so the remaining datasets are still downloaded
				    LogHolder.log(Log.ERROR, "original_file_name property is not loaded for file",e);
				}
				// If the name failed to load, the file is still queued with an empty name.
				data.add(ds, file, fileName);
			}
		}
		// The batch is added even when empty; export skips empty batches.
		_files.add(data);
		    
		FileManagementService fm = SOAServiceManagerHolder.get().getFileManagementService();
		    
		// Read tickets are requested only for a non-empty batch. The response's service data goes
		// to handleServiceError before the tickets map, keyed by ImanFile, is stored.
		if (!data.isEmpty()) 
		{
		    FileManagement.FileTicketsResponse resp =fm.getFileReadTickets(data.toImanFileArray());
		    SOAExceptionHelper.handleServiceError(resp.serviceData);
		    data._tickets = resp.tickets;
		}
	}
	
	/*
	 * Check if the namereference exist if not log info
	 */
	private void validateFoundNamReference(Dataset ds, ImanFile file)
	{
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		
		try 
		{
			SOAModelManagerHelper.assertPropertyLoaded(ds, "object_name");
			// Logs only for the two configuration datasets that lack a file; names compare
			// case-insensitively.
			if(ds.get_object_name().equalsIgnoreCase(rb.getString(CONFIGURATION_PROPERTIES_FILE)) && file==null)
			{
				LogHolder.log(Log.INFO, getPropertiesFileName()+" dataset found in Teamcenter, but they have empty named references (file did not get downloaded)");
			}
			else if(ds.get_object_name().equalsIgnoreCase(rb.getString(CONFIGURATION_MAP_FILE)) && file==null)
			{
				LogHolder.log(Log.INFO, getXMLFileName()+" dataset found in Teamcenter, but they have empty named references (file did not get downloaded)");
			}
		} 
		catch (NotLoadedException e) 
		{
			LogHolder.log(e);
		}
	}
	
    /**
     * Holds one download batch: the target directory, lists of files and names kept in insertion
     * order, a file-to-dataset map used to map results back, and the tickets map filled by
     * initialize.
     */
    private static class FileData 
    {
        public File       _directory = null;
        public List       _imanFiles = null;
        public List       _names     = null;
        public HashMap    _datasets  = null;
        public Map        _tickets   = null;
        private static final ImanFile[] EMPTY_IMAN_FILE_ARRAY = new ImanFile[0];
        public FileData(File directory) 
        {
            _directory = directory;
        }
        public boolean isEmpty() 
        {
            return ObjectUtil.isEmpty(_imanFiles);
        }
        public void add(Dataset ds, ImanFile file, String name) 
        {
            // The collections are created on the first add, so isEmpty and the array methods must
            // treat them as possibly null.
            if (_imanFiles == null) 
            {
                // using array list as they preserve order
                _imanFiles = new ArrayList();
                _names = new ArrayList();
                _datasets = new HashMap();
            }
            _datasets.put(file, ds);
            _imanFiles.add(file);
            _names.add(name);
        }
        
        public Dataset getDataset(ImanFile file) 
        {
        	Dataset result = null;
            if (_datasets.containsKey(file)) 
            {
                result = (Dataset) _datasets.get(file);
            }
            return result;
        }
        public ImanFile[] toImanFileArray() 
        {
            ImanFile[] result = EMPTY_IMAN_FILE_ARRAY;
            if (!ObjectUtil.isEmpty(_imanFiles)) 
            {
                result = new ImanFile[_imanFiles.size()];
                _imanFiles.toArray(result);
            }
            return result;
        }
        
        public String[] toFileNameArray() 
        {
            String[] result = StringUtil.EMPTY_STRING_ARRAY;
            if (!ObjectUtil.isEmpty(_names)) 
            {
                result = new String[_names.size()];
                _names.toArray(result);
            }
            return result;
        }
        
        public String[] toTicketArray() 
        {
            String[] result = StringUtil.EMPTY_STRING_ARRAY;
            if (!ObjectUtil.isEmpty(_tickets)) 
            {
                // The array is sized and ordered by _imanFiles so tickets line up with
                // toFileNameArray; a file with no ticket in the map gives a null entry.
                result = new String[_imanFiles.size()];
                Iterator iter = _imanFiles.iterator();
                for(int i = 0; iter.hasNext(); ++i) 
                {
                    result[i] = (String) _tickets.get(iter.next());                 	
                }
            }
            return result;
        }
    }
	
    
    /**
     * Uses LOCALAPPDATA when ObjectUtil.isEmpty finds it non-empty, otherwise APPDATA, and appends
     * a folder named after the integration type, creating that last folder if it is missing.
     * Returns null when both variables are empty.
     */
    public File getConfigurationFileDownloadLocation(String integrationType)
    {
    	File _appDataDir = null;
    	if(_appDataDir == null)
		{
			FileSanitizer fileSanitizer = new FileSanitizerImpl();
			String localAppData = System.getenv("LOCALAPPDATA");
			String appData = System.getenv("APPDATA");
			
			if(!ObjectUtil.isEmpty(localAppData)){
				_appDataDir = fileSanitizer.newFileLogError(fileSanitizer.newFileLogError(localAppData), integrationType);
			}
			else if(!ObjectUtil.isEmpty(appData)){
					_appDataDir = fileSanitizer.newFileLogError(fileSanitizer.newFileLogError(appData), integrationType);
			}
			
			if((_appDataDir != null)&&(!_appDataDir.exists()))
			{
				_appDataDir.mkdir();
			}
		}
		return _appDataDir;
    }   
    
    public static boolean isMapFileDownloaded()
    {
    	return _isMapFileDownloaded;
    }
    
    public static boolean isPropertiesFileDownloaded()
    {
    	return _isPropertiesFileDownloaded;
    }

}
