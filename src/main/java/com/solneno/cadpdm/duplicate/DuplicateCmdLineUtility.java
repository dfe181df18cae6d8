package com.solneno.cadpdm.duplicate;

import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CmdLineUtility;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.InstructionFileReader;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PermanentIdentifier;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManPermanentIdentifier;
import com.solneno.util.ArgumentParser;
import com.solneno.util.EchoLog;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.NameValueReaderException;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public abstract class DuplicateCmdLineUtility extends CmdLineUtility
{
	public static final String KEY_ITEM_ID = "item_id";
	public static final String KEY_ITEM_REV = "item_revision_id";
	public static final String KEY_ITEM_UID = "item_uid";
	public static final String KEY_ITEM_REV_UID = "item_revision_uid";
	public static final String KEY_MODEL_UID = "model_uid";
	public static final String KEY_MODEL_NAME = "model_name";
	public static final String KEY_OLD_MODEL_NAME = "old_model_name";
	public static final String KEY_MODEL_TYPE = "model_type";
	public static final String KEY_OLD_ITEM_ID = "old_item_id";
	public static final String KEY_OLD_ITEM_REV_ID = "old_item_revision_id";
	public static final String KEY_EXPORT_DIR = "export_dir";
    public static final String ARG_LOG = "log";
    public static final String ARG_HELP = "help";
    public static final String ARG_MODEL_UID = "model_uid";
    public static final String ARG_EXPORT_DIR = "export_dir";
    protected static Collection _validkeys = null;
    private String _appName = "duplicate";
    private String _logName = "duplicate.txt";
    private String _duplicateWorkingDirectoryName = "WorkingDirectory";
    private String _duplicateImportDirectoryName = "ImportDirectory";
    private String _duplicateDirectoryName = "Duplicate";
    private String _exportDir = null;
    private String _duplicateExportDir = null;
    private String _duplicateWorkDir = null;
    private String _duplicateImportDir = null;
	private List _utilityInputs = new ArrayList();
	private List _duplicateModelInputs = new ArrayList();
	private List _duplicateModelInstructions = new ArrayList();
	private HashMap _duplicateModelsDetails = new HashMap();

    /**
     * KEY_MODEL_TYPE is added twice, which a set ignores; KEY_EXPORT_DIR is not a valid
     * instruction-file key.
     */
    static 
    {
        _validkeys = new HashSet();
    	_validkeys.add(KEY_ITEM_ID);
    	_validkeys.add(KEY_ITEM_REV);
    	_validkeys.add(KEY_MODEL_NAME);
		_validkeys.add(KEY_MODEL_TYPE);
		_validkeys.add(KEY_MODEL_TYPE);
		_validkeys.add(KEY_OLD_ITEM_ID);
		_validkeys.add(KEY_OLD_ITEM_REV_ID);
		_validkeys.add(KEY_OLD_MODEL_NAME);
		_validkeys.add(KEY_ITEM_UID);
		_validkeys.add(KEY_ITEM_REV_UID);
		_validkeys.add(KEY_MODEL_UID);
    }

    /**
	*Deletes the duplicate instruction file named reference attached to given dataset.
	*@throws CADPDMException
	*/
	public void deleteDuplicateInstructionFileNamedReference() throws CADPDMException
	{
		String datasetUID;
		datasetUID = getDatasetUID();
		if (datasetUID != null)
		{
			LogHolder.log(Log.INFO, "Deleting duplicate instruction file from dataset " + datasetUID);
			((PDMDuplicateCmdLineUtilityHandler)getPDMUtilityHandler()).deleteDuplicateInstructionFileNamedReference(datasetUID);
			LogHolder.log(Log.INFO, "Successfully deleted duplicate instruction file attached to dataset " + datasetUID);
		}
	}
    
	/**
	  *	Returns the collection of exported duplicate models.
	  */
	public CheckOutCollection getExportedModelsCollection()
	{
		return ((PDMDuplicateCmdLineUtilityHandler)getPDMUtilityHandler()).getExportedDuplicatedModelsCollection();
	}
	
	/**
	  * Returns path of the duplicate export directory
	  * @return String
	  */
	public String getDuplicateExportDir()
    {
		// The directory is created once and cached; a name like "Duplicate_20240101_12_30_05"
		// under the export dir keeps each run apart. If the sanitizer rejects the path, nothing is
		// cached and null is returned.
		if (ObjectUtil.isEmpty(_duplicateExportDir))
        {
            String exportDir = getExportDir();
            Date now = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HH_mm_ss");
            String time = (dateFormat.format(now));
            String dupExportDir =  exportDir + File.separator + _duplicateDirectoryName + "_"+ time ;
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            File dir = fileSanitizer.newFileLogError(dupExportDir);
            if (dir != null) 
            {
            	dir.mkdir();
            	_duplicateExportDir = dupExportDir;
            }
        }
        return _duplicateExportDir;
    }
	/**
	  * Returns path of the export directory
	  * @return String
	  */
	public String getExportDir()
    {
		// Falls back to the process working directory only while no export dir has been set.
		if (ObjectUtil.isEmpty(_exportDir))
        {
            String path = System.getProperty("user.dir");
            if(!ObjectUtil.isEmpty(path))
            {
                _exportDir = path;
            }
        }
        return _exportDir;
    }
	
	/**
	  * Returns path of the duplicate working directory
	  * @return String
	  */
	public String getDuplicateWorkingDir()
    {
		// Depends on getDuplicateExportDir having already run; until then this logs and returns
		// null.
		if (ObjectUtil.isEmpty(_duplicateWorkDir))
        {
            if(!ObjectUtil.isEmpty(_duplicateExportDir))
            {
            	String duplicateWorkDir = _duplicateExportDir + File.separator + _duplicateWorkingDirectoryName + File.separator ;
                FileSanitizer fileSanitizer = new FileSanitizerImpl();
                File dir = fileSanitizer.newFileLogError(duplicateWorkDir); 
                if (dir != null) 
                {
                	dir.mkdir();
                	_duplicateWorkDir = duplicateWorkDir;
                }
            }
            else
            {
            	LogHolder.debug("Duplicate export directory is not set, please set the export directory. ");
            }
        }
        return _duplicateWorkDir;
    }
	
	/**
	  * Returns path of the duplicate import directory
	  * @return String
	  */
	public String getDuplicateImportDir()
    {
		// Same precondition as the working directory: the export dir must already be set,
		// otherwise null is returned.
		if (ObjectUtil.isEmpty(_duplicateImportDir))
        {
            if(!ObjectUtil.isEmpty(_duplicateExportDir))
            {
            	String duplicateImportDir = _duplicateExportDir + File.separator + _duplicateImportDirectoryName + File.separator ;
                FileSanitizer fileSanitizer = new FileSanitizerImpl();
                File dir = fileSanitizer.newFileLogError(duplicateImportDir); 
                if (dir != null) 
                {
                	dir.mkdir();
                	_duplicateImportDir = duplicateImportDir;
                }
            }
            else
            {
            	LogHolder.debug("Duplicate export directory is not set, please set the export directory. ");
            }
        }
        return _duplicateImportDir;
    }
	
    public void setExportDir(String path)
    {
    	_exportDir = path;
    }
    
    /**
     * This method does the duplicate processing on all the models specified in duplicate instruction file.
     * @throws Exception
     */
    public abstract void resolveAndImportDuplicatedModels() throws Exception;

	/**
	  * Arguments that must be parsed before the log is opened.
	  */
	private void parseArgumentsBeforeLog(String[] args) throws ReportedException
	{
		ArgumentParser parser = getArgumentParser();

		parser.define(ARG_EXPORT_DIR, "exportdir", 5);
		parser.define(ARG_MODEL_UID, "datasetuid", 5);
		parser.define(ARG_HELP, 5);
		parser.define(ARG_LOG, "logfile", 5);
		
		try
		{
			parser.parse(args);
		}
		catch (IllegalArgumentException e)
		{
			System.err.println(e.getLocalizedMessage());
			usage(1);
		}

		for (Iterator i = parser.getOptionIterator(); i.hasNext();)
		{
			ArgumentParser.OptionValue ov = (ArgumentParser.OptionValue) i.next();
			String option = ov.getOption();

			if (option.equals(ARG_HELP))
			{
				usage(0);
			}
			else if (option.equals(ARG_LOG))
			{
				_logName = ov.getValue();
			}
			else if (option.equals(ARG_EXPORT_DIR))
            {
                // The export dir is stored before the path is checked; a rejected path is only
                // logged, not undone.
                setExportDir(ov.getValue());
                FileSanitizer fileSanitizer = new FileSanitizerImpl();
                try
                {
                    fileSanitizer.newFileAllowedAnyPath(ov.getValue(), "Duplicate Export Folder");
                }
                catch (IOException e)
                {
                    LogHolder.log(Log.ERROR, e);
                }
            }
		}
	}

	/**
	 * Parse and verify the arguments.
	 * @param args command line arguments.
	 * @exception ReportedException if anything goes wrong.
	 */
	public void parseArguments(String args[])
		throws ReportedException, Exception
	{
		// Parse the arguments that must be parsed before the log is opened.
		parseArgumentsBeforeLog(args);

		// Open the log.
		ServiceManager sm = ServiceManagerHolder.get();
		Config cfg = sm.getConfig();
		int logLevel = cfg.getLogSuppress();
		// The suppression level is raised to at least 3, whatever the configuration gives.
		if (logLevel < 3)
		{
			logLevel = 3;
		}

		_logName = cfg.getLogFile(_logName);
		LogHolder.set(new EchoLog(_logName));
		LogHolder.setLogging(true);
		LogHolder.setSuppressionLevel(logLevel);		
		LogHolder.log(sm.getVersionInfo());
		LogHolder.debug(System.getProperties());
		LogHolder.log(cfg);

		// Parse the arguments that must be parsed after the log is opened.
		parseArgumentsAfterLog(getArgumentParser());
	}

	/**
	  * Displays the usage message and forces the program to exit with
	  * the given status code.
	  *
	  * @param status the status code for the exit.
	  */
	private void usage(int status) throws ReportedException
	{
		System.err.print("Usage: ");
		System.err.print(_appName);
		System.err.print(getArgumentParser().usage());
		System.err.println();
		System.exit(status);
		throw new ReportedException();
	}

	/**
	 * Arguments that must be parsed after the log is opened.
	 */
	private void parseArgumentsAfterLog(ArgumentParser parser)
		throws ReportedException, Exception
	{
		// Log the arguments.
		LogHolder.log(Log.INFO, "Duplicate Arguments:", parser.echo());

		//Extract out the datasetUId to check whether user has provided it in the argument.
		Iterator optionIter = parser.getOptionIterator();
		String modelUID = null;
		while (optionIter.hasNext())
		{
			ArgumentParser.OptionValue	ov = (ArgumentParser.OptionValue) optionIter.next();

			String option = ov.getOption();

			if (option.equals(ARG_MODEL_UID))
			{
				modelUID = ov.getValue();
			}
		}
		//If user try to run duplicate command line without providing dataset UID.
		if (modelUID != null)
		{
			// Parse the PDM connection arguments.
			addUtilityInput(modelUID);
			parsePDMConnectionArguments(parser);
			// Process all of the input files.
			for (Iterator i = parser.getFileIterator(); i.hasNext();)
			{
				// Extra file arguments are read as instruction files and appended after the
				// model_uid entry.
				addInstructionFile((String) i.next(), _utilityInputs);
			}
		}
		else
		{
			System.err.println("Please provide model_uid to which duplicate instruction file is attached.");
			parser.usage();
			System.exit(1);
			throw new ReportedException();
		}
	}
	
	/**
     * Adds the driver properties to the list.
     */
    private void addUtilityInput(String modelUID)
    {
        Properties props = new Properties();

        if(! ObjectUtil.isEmpty(modelUID)) 
        {
            props.put(KEY_MODEL_UID, modelUID);
        }
        _utilityInputs.add(props);
    }

	/**
	 * Reads an instruction file.
	 * @param path The path to the file.
	 * @exception Exception
	 */
	private void addInstructionFile(String path, Collection models)
		throws ReportedException, Exception
	{
		LogHolder.log(Log.INFO, "Reading instruction file ", path);
		
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		FileReader fileReader = fileSanitizer.newFileReader(path); 
		// A path the sanitizer rejects is skipped silently and adds no entries.
		if (fileReader != null)
		{
			InstructionFileReader r = new InstructionFileReader(fileReader, path);
			
			try
			{				
				Properties props = r.readProperties();
				// Every record is checked for unknown keys before it is kept; one bad key stops
				// the whole file.
				while (props != null)
				{
					handleInvalidProperties(props);
					models.add(props);
					props = r.readProperties();
				}
			}
			catch (NameValueReaderException e)
			{
				// The reader is expected to have reported the error, so only a bare
				// ReportedException is thrown.
				throw new ReportedException();
			}
		}
	}
	
	/**
	  *	Retrieves the duplicate model instruction object. This object will contain the identifier
	  * and the dataset name.
	  * @param pid The permanent identifier of the dataset
	  * @return The duplicate model instruction
	  * @see DuplicateModelInstruction
	  */
	public DuplicateModelInstruction getDuplicateModelInstruction(PermanentIdentifier pid)
	{
		DuplicateModelInstruction modelInstruction = null;
		if(! ObjectUtil.isEmpty(_duplicateModelInstructions))
		{
			for(Iterator iter = _duplicateModelInstructions.iterator();iter.hasNext();)
			{
				DuplicateModelInstruction duplcatedModelInfo = (DuplicateModelInstruction)iter.next();
				// Every instruction has an identifier: a record without its UIDs is refused when
				// the file is read.
				if (duplcatedModelInfo.getIdentifier().equals(pid))
				{
					modelInstruction = duplcatedModelInfo;
					break;
				}
			}
		}
		return modelInstruction;
	}

	/**
	  * Download the duplicate intruction file attached to dataset and parses it
	  * to get the duplicate models information.
	  * @throws ReportedException
	  * @throws Exception
	  */
	public void parseDuplicatedModelsInstructionFile() throws ReportedException, Exception
	{
		LogHolder.entering("DuplicateCmdLineUtility.parseDuplicatedModelsInstructionFile");
		String datasetUID = getDatasetUID();
		// The download goes into the duplicate export dir, so the parsed path is built from the
		// same directory.
		String instructionFileName = ((PDMDuplicateCmdLineUtilityHandler)getPDMUtilityHandler()).downloadDuplicatedInstructionFile(datasetUID ,getDuplicateExportDir());
		if (instructionFileName != null)
		{
			parseDuplicatedInstructionFile(getDuplicateExportDir()   + File.separator + instructionFileName);
			LogHolder.exiting("DuplicateCmdLineUtility.parseDuplicatedModelsInstructionFile");
		}
		else // No instruction file found associated to the dataset.
		{
			LogHolder.log(Log.ERROR, "No duplicate named reference attached to dataset.");
			throw new ReportedException();
		}   
	}

    /**
	  * Reports errors due to invalid keywords in the given properties.
	  * @param props The given properties.
	  */
	private void handleInvalidProperties(Properties props)
		throws ReportedException, Exception
	{
		boolean fail = false;
		
		Enumeration iter = props.propertyNames();
		while (iter.hasMoreElements())
		{
			String key = (String) iter.nextElement();
			if (!_validkeys.contains(key))
			{
				fail = true;
				LogHolder.log(Log.ERROR, "Unrecognized keyword in utility instruction file: ", key);
			}
		}

		if (fail)
		{
			throw new ReportedException();
		}
	}
	
	/**
	  * Parses the duplicated model instruction file to get the duplicate models information
	  * @param instructionFile Name of the file containing duplicated models information.
	  * @throws ReportedException
	  * @throws Exception
	  */
	private void parseDuplicatedInstructionFile(String instructionFile) throws ReportedException, Exception
	{
		addInstructionFile(instructionFile, _duplicateModelInputs);
		if (!ObjectUtil.isEmpty(_duplicateModelInputs))
		{
			for(Iterator iter = _duplicateModelInputs.iterator();iter.hasNext();)
			{
				Properties p = (Properties)iter.next();
				DuplicateModelInstruction duplicateModelInstruction = new DuplicateModelInstruction();

				String dsuid	= p.getProperty(KEY_MODEL_UID);
				String itemuid	= p.getProperty(KEY_ITEM_UID);
				String itemrevuid	= p.getProperty(KEY_ITEM_REV_UID);
				// A record lacking any of the three UIDs stops the whole file, as an unknown key
				// does.
				if (dsuid != null && itemuid != null && itemrevuid != null)
				{
					PermanentIdentifier id = new IManPermanentIdentifier(itemuid, itemrevuid, dsuid);
					duplicateModelInstruction.setIdentifier(id);
					duplicateModelInstruction.setOldModelName(p.getProperty(KEY_OLD_MODEL_NAME));
					duplicateModelInstruction.setOldItemID(p.getProperty(KEY_OLD_ITEM_ID));
					duplicateModelInstruction.setOldItemRevID(p.getProperty(KEY_OLD_ITEM_REV_ID));
					duplicateModelInstruction.setModelType(p.getProperty(KEY_MODEL_TYPE));
					duplicateModelInstruction.setDuplicatedItemID(p.getProperty(KEY_ITEM_ID));
					duplicateModelInstruction.setDuplicatedItemRevID(p.getProperty(KEY_ITEM_REV));
					duplicateModelInstruction.setDuplicatedModelName(p.getProperty(KEY_MODEL_NAME));
				}
				else
				{
					LogHolder.log(Log.ERROR, "Missing model, item or item revision UID in utility instruction file: ", p);
					throw new ReportedException();
				}
				_duplicateModelInstructions.add(duplicateModelInstruction);
			}
		}	
	}

	/**
	  * Returns the dataset UID given in the utility inputs.
	  * @return The Dataset UID.
	  */
	public String getDatasetUID()
	{
		// If several inputs exist, the last one's model_uid wins; a later input without one yields
		// null.
		String datasetUID = null;
		if (!ObjectUtil.isEmpty(_utilityInputs))
		{
			for(Iterator iter = _utilityInputs.iterator();iter.hasNext();)
			{
				Properties p = (Properties)iter.next();
				datasetUID = p.getProperty(KEY_MODEL_UID);
			}
		}
        return datasetUID;
	}

   	/**
	  * Traverses through all of the duplicate models in the instruction file and exports all the duplicate
	  * models to the local directory
	  * @throws ReportedException
	  * @throws Exception
	  */
	public void exportDuplicatedModels() throws ReportedException, Exception
	{
		LogHolder.log(Log.INFO,"Start exporting duplicated models to the directory");
		System.out.println("\n Start exporting duplicated models to the directory\n");		
		List revUids = new ArrayList();
		List datasetUids = new ArrayList();
		List itemUids = new ArrayList();
		collectUIDsFromDuplicateInstructionFile(revUids,datasetUids, itemUids);
		((PDMDuplicateCmdLineUtilityHandler)getPDMUtilityHandler()).exportDuplicatedModels(revUids,datasetUids,itemUids,getDuplicateExportDir());
		//Now after exporting the duplicate models to the export directory, verify whether exported duplicate models exists on disk.
		boolean duplicateModelsExistsOnDisk = verifyExportedDuplicatedModelsExistsOnDisk();
		if (!duplicateModelsExistsOnDisk)
		{
			LogHolder.log(Log.ERROR,"All duplicated models mentioned in duplicate instruction file are not exported into directory");
			throw new ReportedException();
		}
		else
		{
			System.out.println("\n All duplicated models exported successfully\n");
			LogHolder.log(Log.INFO,"All Duplicated models exported successfully");	
		}
	}
	
	/**
	  * This method traverses through the exported command line elements collection
	  * and checks whether all the duplicated models defined in the duplicate instruction
	  * are exported into export directory.
	  * @return true, if all the master and generic duplicated models exists on disk else false.
	  */
	public boolean verifyExportedDuplicatedModelsExistsOnDisk()
	{
		boolean duplicatedModelsExists = true;
		CheckOutCollection exportedModelsCollection = getExportedModelsCollection();
		if (exportedModelsCollection != null)
		{
			//A master can be exported more than once when duplicate instruction file defines the same master
			//but different generic. All these generics belong to same master.When such cases comes up, only 
			//one entry of master get exported but it is attached with 'n' no. of different generics.
			//that's why we cannot start from instruction file, instead start from the exported model collection
			//which will have both master and respective generics.
			Iterator iter = exportedModelsCollection.getIterator();
			while (iter.hasNext())
			{
				OperationElement opElem = (OperationElement)iter.next();
				DuplicateModelInstruction modelInstruction =
									getDuplicateModelInstruction(opElem.getPDMInfo().getPermanentIdentifier());
				if (modelInstruction != null)
				{
					// Instructions are used as map keys, so lookups depend on their equals and
					// hashCode.
					_duplicateModelsDetails.put( modelInstruction, opElem);
				}
			}
		}
		else
		{
			duplicatedModelsExists = false;
			LogHolder.log(Log.INFO,"No models are exported in export directory");
		}
		if (duplicatedModelsExists && (! ObjectUtil.isEmpty(_duplicateModelInstructions)))
		{
			for(Iterator iter = _duplicateModelInstructions.iterator();iter.hasNext();)
			{
				DuplicateModelInstruction modelInstruction = (DuplicateModelInstruction)iter.next();
				OperationElement dupElement = (OperationElement)_duplicateModelsDetails.get(modelInstruction);
				if (dupElement != null)
				{
					// Masters are checked on disk directly; for a generic, its master's file is
					// what must exist.
					if (dupElement.isMaster())
					{
					if (!isDuplicateModelFileExistsOnDisk(dupElement))
					{
						duplicatedModelsExists = false;
						LogHolder.log(Log.ERROR,"Duplicated model " + modelInstruction.getDuplicatedModelName() + " is not exported in export directory");
						break;
					}
				}
					else //Generic is found in the instruction file.
					{
						// A generic whose master is not found in the collection is treated as
						// present.
						OperationElement master = exportedModelsCollection.getMaster(dupElement);
						if (master != null)
						{
							if (!isDuplicateModelFileExistsOnDisk(master))
							{
								duplicatedModelsExists = false;
								LogHolder.log(Log.ERROR,"Duplicated model " + modelInstruction.getDuplicatedModelName() + " generic is not exported in export directory");
								break;
							}
						}
					}
				}
				else
				{
					// No break here, so every missing model is logged, unlike the disk checks
					// which stop at the first failure.
					duplicatedModelsExists = false;
					LogHolder.log(Log.ERROR,"Duplicated model " + modelInstruction.getDuplicatedModelName() + " is not exported in export directory");
				}
			}
		}
		
		// Also true when no instructions were parsed, as long as an exported collection exists.
		return duplicatedModelsExists;
	}
	
	/**
	  * This method checks whether the exported model is exists on disk or not, also checks whether
	  * CADFile object associated to OperationElement is initialized properly or not.
	  * @param opElem OperationElement for which we need to check the existence of model exists on disk or not.
	  * @return true, if model is exists on the disk
	  */
	private boolean isDuplicateModelFileExistsOnDisk(OperationElement opElem)
	{
		// A missing CADFile counts the same as a file absent from disk.
		boolean duplicatedModelExistsOnDisk = true;
		CADFile file = opElem.getCADFile();
		if (file != null)
		{
			if(!file.exists())
			{
				duplicatedModelExistsOnDisk = false;
			}
		}
		else
		{
			duplicatedModelExistsOnDisk = false;
		}
		return duplicatedModelExistsOnDisk;
	}
	
	/**
	  * This method collects RevisionUIDs and collects all DatasetUIDs and ItemUIDs  from 
	  * duplicate instruction file
	  * @param revUids Receives the ItemRevisionUIDs
	  * @param datasetUids Receives the DatasetUIDs
	  * @param itemUids Receives the ItemUIDs
	  */
	private void collectUIDsFromDuplicateInstructionFile(List revUids,List datasetUids, List itemUids)
	{
		Properties props=null;
		String keyItemRevUID;
		String keyModelUID;
		String keyItemUID;
		if (! ObjectUtil.isEmpty(_duplicateModelInputs))
		{
			Iterator propIter = _duplicateModelInputs.iterator();
			while(propIter.hasNext())
			{
				props = (Properties)propIter.next();
				keyItemRevUID = (String)props.get(KEY_ITEM_REV_UID);
				keyModelUID = (String)props.get(KEY_MODEL_UID);
				keyItemUID = (String)props.get(KEY_ITEM_UID);	
				// Values are added even when null, so the three lists stay the same length and
				// index-aligned per record.
				revUids.add(keyItemRevUID);
				datasetUids.add(keyModelUID);
				itemUids.add(keyItemUID);
			}
		}
	}

	/**
	  * Returns the duplicated model instructions from the duplicate instruction file
	  * @return List
	  */
	public List getDuplicateModelInstructions()
	{
		// Returns the live list, not a copy; callers' changes affect lookups here.
		return _duplicateModelInstructions;
	}

	/**
	  * Returns the collection of all duplicated models
	  * @return HashMap
	  */
	public HashMap getDuplicateModelsDetails()
	{
		// The live map filled by verifyExportedDuplicatedModelsExistsOnDisk; empty before that
		// runs.
		return _duplicateModelsDetails;
	}
}
