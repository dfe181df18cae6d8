package com.solneno.cadpdm.soa;

import com.teamcenter.fms.clientcache.proxy.FileCacheProxy;
import com.teamcenter.fms.util.FMSException;
import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core.FileManagementService;
import com.teamcenter.services.strong.core._2006_03.FileManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ImanFile;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.PSBOMViewRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileMap;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.RenameHelper;
import com.solneno.cadpdm.Seed;
import com.solneno.cadpdm.SeedManager;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.StampHelper;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerCancelledException;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringMatch;
import com.solneno.util.StringUtil;
import com.solneno.util.SystemUtil;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Purpose: Uses the <B>Teamcenter Services</B> for file export.<BR>
 * <P>
 * Exports files from FMS volume using the Services calls. <BR>
 * There is one file export call for preview file <BR>
 * </P>
 */
public class SOAFileExporter {
	private static final String EXCEPTION_NAMED_REFERENCES_NOT_AVAILABLE = "com.solneno.cadpdm.soa.SOADatasetHelper.ExceptionNamedReferencesNotAvailable";

	private OperationCollection _collection = null;

	private Collection _elements = null;

	private boolean _readOnly = true;

	private List _files = new ArrayList(1);

	private Map _fileMap = null;

	private Map _datasetElemMap = new HashMap();

	private Map _fileNameElemMap = new HashMap();

	private Collection _pendingReadOnly = null;

	private Collection _fileRetrievalFailedElems = new ArrayList();

	private Collection _fileRetrievalFailedRootElems = new ArrayList();

	private Collection _pendingSeeds = null;

	private boolean _disabled = false;

	private boolean _enabledAuxFile = false;

	/**
	 * Flag to indicate if the file exporter should continue processing the
	 * downloads if there are any FMS exceptions. <br>
	 * If it is true, the exporter would download the individual files one by
	 * one in case of FMS exceptions. <br>
	 * If it is false, the exporter would just propagate the error and stop the
	 * operation
	 */
	private boolean _continueFileExport = true;

	private ArrayList<String> _exportfailedFiles = new ArrayList<String>();
	/**
	 * Constructs an instance that does not read ticket. No files added.
	 */
	public SOAFileExporter() {
	}

	/**
	 * Constructs an instance for a set of files. Marks those files can be
	 * marked as read-only at the end of a Check Out operation.
	 * 
	 * @param c
	 *            operation collection
	 */
	public SOAFileExporter(OperationCollection c) {
		this(c, null, true);
	}

	/**
	 * Constructs an instance for a set of files. Marks those files can be
	 * marked as read-only at the end of a Check Out operation.
	 * 
	 * @param c
	 *            operation collection
	 * @param elements
	 *            collection of files, e.g. results of "Where Used"
	 */
	public SOAFileExporter(OperationCollection c, Collection elements) {
		this(c, elements, true);
	}

	/**
	 * Constructs an instance for a set of files.
	 * 
	 * @param c
	 *            operation collection
	 * @param elements
	 *            collection of files, e.g. results of "Where Used"
	 * @param readOnly
	 *            true to mark those read-only
	 */
	public SOAFileExporter(OperationCollection c, Collection elements,
			boolean readOnly) {
		_collection = c;
		_elements = elements;
		_readOnly = readOnly;

		Config cfg = ServiceManagerHolder.get().getConfig();
		_disabled = !cfg.getDebugCheckOut();
		_enabledAuxFile = cfg.getDebugAuxFiles();
	}

	/**
	 * Prepares to export file from dataset or seed. Marks the element can be
	 * make read-only at the end of operation.
	 * 
	 * @param elem
	 * @throws CADPDMException
	 */
	protected void add(OperationElement elem) throws CADPDMException {
		ServiceManager sm = ServiceManagerHolder.get();

		// A non-master element has no file of its own
		if(!elem.isMaster()){
			LogHolder.debug(elem, " is not a master, file not exported");
			return;
		}

		// Without a dataset, export is still allowed for a DIC (BOM view revision present)
		Dataset ds = SOADatasetHelper.getDatasetOrVersion(elem, false);
		boolean dicEnabled = false;
		if (ds == null) {
			SOAConfig icfg = (SOAConfig)ServiceManagerHolder.get().getConfig();
			ItemRevision revision = SOAItemHelper.getExistingItemRev(elem);
			if(icfg.getCheckoutEnableDIC() && revision != null){
				SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
				CADType cadType = sm.getCADOperationHandler().getCADHelper().getAssemblyCADType();
				String view = tm.getDefaultBOMViewType(cadType);
				PSBOMViewRevision bvr = SOABOMHelper.getBOMViewRevision(revision, view);
				if(bvr != null){
					dicEnabled = true;
				}
			}

			if(!dicEnabled){
				throw new ProgrammerException(
					elem + " has no dataset in Teamcenter, cannot export file");
			}
		}
		addReadOnly(elem);

		

		// For ETS operations the dataset is refreshed from the server, and the last modified date
		// is logged before and after the refresh.
		if(ServiceManagerHolder.get().getOperationType().ETS() && ds != null)
		{try{
			SOAModelManagerHelper.assertPropertyLoaded(ds, "last_mod_date");
			LogHolder.debug("SOAFileExporter.add Last Mod date"+ ds.get_last_mod_date().getTime().toString());
		}catch(NotLoadedException e){
			LogHolder.debug(e.getLocalizedMessage());
		}
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		DataManagementService dms = ssm.getDataManagementService();
		ModelObject[] mo = new ModelObject[1];
		mo[0] = ds;
		dms.refreshObjects(mo);
		try{
			SOAModelManagerHelper.assertPropertyLoaded(ds, "last_mod_date");
			LogHolder.debug("SOAFileExporter.add Last Mod date"+ ds.get_last_mod_date().getTime().toString());
		}catch(NotLoadedException e){
			LogHolder.debug(e.getLocalizedMessage());
		}
		}
		String nr = "";
		ImanFile file = null;
		if(!dicEnabled){
			nr = SOADatasetHelper.getNamedRef(elem);
			file = SOADatasetHelper.getImanFile(ds, nr);

			// For NX JT datasets, prefer the JT file named after the configured default JT name
			if (SOADependencyCollector.getNXJTDatasets().contains(ds)) {
				SOAConfig icfg = (SOAConfig) ServiceManagerHolder.get()
				.getConfig();
				String JTpattern=icfg.getNXDefaultJTName();
				ImanFile[] files = SOADatasetHelper.getImanFiles(ds, nr);
				int n = files.length;

				try {
					for (int i = 0; i < n; i++) {
						file = files[i];
						if (nr.equalsIgnoreCase("JTPART") && JTpattern!=null) {
							String fileName=JTpattern.concat(".jt");
							if(files[i].get_original_file_name().equals(fileName))
							{
							LogHolder.debug("The ", nr, " exported for ", elem, " will be ", fileName);
							break;
							}
						}
					} // for
				} catch (NotLoadedException e) {
					LogHolder.debug(e.getLocalizedMessage());
				}
			}//If NX-JT ends
		}

		// A native model with no file of its own falls back to a seed, taken either from a seed
		// dataset in Teamcenter or from a seed file that is copied later by copySeeds.
		if (file == null && elem.getCADIdentifier().getCADType().isNativeCAD()) {
			LogHolder
				.debug("No ", nr, " in ", elem, " dataset, copy seed model");
			SeedManager seedMgr = ServiceManagerHolder.get().getSeedManager();
			// Called for its effect on the element; the returned file is not used here.
			seedMgr.getCADFile(elem);
			Seed s = seedMgr.getSeed(elem);
			if (s != null) {
				if (s.getPDMIdentifier() != null) {
					Dataset dataset = null;
					if (s instanceof SOASeed) {
						dataset = ((SOASeed)s).getDataset();
					}
					if (dataset != null) {
						file = SOADatasetHelper.getImanFile(dataset, nr);
						if (file == null) {
							LogHolder.debug(elem, " seed dataset has no ", nr,
								" named reference");
							s = null;
						} else {
							LogHolder.debug("Using seed model from Teamcenter for ", elem);
						}
					} else {
						LogHolder.debug(elem, " seed has no Dataset object");
						s = null;
					}
				} else if (s.getFile() != null) {
					addSeed(elem);
				} else {
					LogHolder.debug(elem,
						" seed has no PDM identity nor CAD file");
					s = null;
				}
			}
			if (s == null) {
				addFailedToExport(elem);
			}
		} else if (file == null) {
			addFailedToExport(elem);
		}

		if (file != null) {
			CADFile cf = elem.getCADFile();
			if (cf != null) {
				String fileName = cf.getName();
				if (fileName == null) {
					try {
						fileName = file.get_original_file_name();
						if (fileName != null) {
							// The model name is joined to everything from the first dot of the
							// stored name. For example, model "bracket" and stored name
							// "abc.prt.1" give "bracket.prt.1".
							fileName = elem.getCADIdentifier().getCADName()
								.concat(
									fileName
										.substring(fileName.indexOf(".")));
						}
					} catch (NotLoadedException e) {
						LogHolder.debug(e.getLocalizedMessage());
					}
				}

				Collection JTCollection = SOADependencyCollector
					.getNXJTDatasets();

				if (JTCollection.contains(ds)) {
					// NX JT files are renamed to the model name plus the last extension of the
					// file name, such as "bracket.jt".
					fileName = elem.getCADIdentifier().getCADName().concat(
						fileName.substring(fileName.lastIndexOf(".")));
					elem.setCADFile(sm.newCADFile(cf.getParent(), fileName));
					LogHolder.debug("Exporting ", nr, " for ", elem
							.getCADIdentifier().getCADName(), "("
							+ cf.getName() + ")", " to ", elem.getCADFile());
				} else if (elem.getCADIdentifier().getCADType().getString()
					.equalsIgnoreCase("JT")) {
					String cfName = elem.getCADFile().getName();
					// The name must contain a dot; substring throws if lastIndexOf returns -1.
					cfName = cfName.substring(0, cfName.lastIndexOf("."));
					String sanitizedName = ServiceManagerHolder.get()
						.getSanitizedFilename(cfName);
					if (!sanitizedName.equalsIgnoreCase(cfName)) {
						fileName = sanitizedName + ".jt";
						elem.setCADFile(sm.newCADFile(cf.getParent(), fileName));
						LogHolder.debug("Exporting ", nr, " for ", elem
								.getCADIdentifier().getCADName(), "("
								+ cf.getName() + ")", " to ", elem.getCADFile());
					}
				}

				else {
					LogHolder.debug("Exporting ", nr, " for ", elem, " to ",
						cf);
				}
				// For SWIM non-native models the version suffix is removed from the target name.
				if (sm.isSwim() && !elem.getCADIdentifier().getCADType().isNativeCAD())//create file name without version
				{
					CADFile cadFile = ServiceManagerHolder.get().newCADFile(fileName);
					fileName = cadFile.getNameNoVersion();
				}
				add(file, cf.getParentFile(), fileName, elem.getCADIdentifier());
			}
		}
	}

	private void addFailedToExport(OperationElement elem) {
		// Root and non-root failures are kept apart because handleExportInitError treats them
		// differently. Root failures can cancel the operation, while child failures are excluded
		// from it.
		if (elem.isRootOfOperation()) {
			_fileRetrievalFailedRootElems.add(elem);
		} else {
			_fileRetrievalFailedElems.add(elem);
		}
	}

	/**
	 * Prepares to export auxiliary file of element.
	 * 
	 * @param elem
	 *            element
	 * @param info
	 *            auxiliary file info
	 * @throws CADPDMException
	 */
	protected void add(OperationElement elem, AuxFileInfo info)
		throws CADPDMException {
		LogHolder.debug("Looking up auxiliary files to export for ", elem);
		ServiceManager sm = ServiceManagerHolder.get();
		String pattern = sm.getAuxFileCopier().getPattern(elem, info);
		if (ObjectUtil.isEmpty(pattern)) {
			return;
		}

		String nr = ((SOAAuxFileInfo)info).getNamedRef();
		if (ObjectUtil.isEmpty(nr)) {
			return;
		}

		CADFile f = elem.getCADFile();
		if (f == null) {
			LogHolder.debug("No CADFile in ", elem,
				", skipping auxiliary file export");
			return;
		}
		File path = f.getParentFile();

		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		File patternFile = fileSanitizer.newFileLogError(pattern);

		// extract sub folder from pattern
		File patternPath = patternFile.getParentFile();
		// A folder in the pattern redirects the export: an absolute folder replaces the model's
		// directory, and a relative one is resolved beneath it.
		if (patternPath != null) {
			if (patternPath.isAbsolute()) {
				path = patternPath;
			} else {
				path = fileSanitizer.newFileLogError(path, patternPath
					.getPath());
			}
		}

		// match file names against the pattern's file name part
		StringMatch matcher = new StringMatch(patternFile.getName(), SystemUtil
			.isWindows(), "*", "");

		String dsType = ((SOAAuxFileInfo)info).getDatasetType();
		// If no dataset type is given, or it matches the element's own type, the element's dataset
		// is used; otherwise a sibling dataset is looked up by name and type under the same
		// revision.
		if (ObjectUtil.isEmpty(dsType)
			|| dsType.equals(SOADatasetHelper.getDatasetTypeString(elem))) {
			Dataset ds = SOADatasetHelper.getDatasetOrVersion(elem, false);
			boolean dicEnabled = false;
			if (ds == null) {
				// auxiliary files may also be attached to a DIC
				SOAConfig icfg = (SOAConfig)sm.getConfig();
				ItemRevision revision = SOAItemHelper.getExistingItemRev(elem);
				if(icfg.getCheckoutEnableDIC() && revision != null){
					SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
					CADType cadType = sm.getCADOperationHandler().getCADHelper().getAssemblyCADType();
					String view = tm.getDefaultBOMViewType(cadType);
					PSBOMViewRevision bvr = SOABOMHelper.getBOMViewRevision(revision, view);
					if(bvr != null){
						dicEnabled = true;
					}
				}
		
				if(!dicEnabled){
					throw new PDMException(elem + " dataset does not exist");
				}
			}
			// With a DIC there is no dataset, so there are no auxiliary files to add.
			if (ds != null) {
				add(ds, nr, matcher, path);
			}
		}
		else {
			ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
			if (rev == null) {
				throw new PDMException(elem + " item revision does not exist");
			}

			String dsName = SOADatasetHelper.getName(elem);
			if (((SOAConfig)sm.getConfig()).getIManLongNames()) {
				dsName = SOADatasetHelper.truncateName(dsName);
			}

			ModelObject[] datasets = SOADatasetHelper.getDatasets(rev);
			Dataset ds = SOADatasetHelper.getDatasetByActualName(datasets,
				dsName, dsType);
			if (ds != null) {
				add(ds, nr, matcher, path);
			}
		}
	}

	/**
	 * Add files of given named reference type to the instance of file exporter.
	 * 
	 * @param ds
	 *            dataset
	 * @param nr
	 *            named reference type
	 * @param pattern
	 *            pattern of file to find, null to find all
	 * @param root
	 *            directory
	 * @throws CADPDMException
	 */
	protected void add(Dataset ds, String nr, StringMatch pattern, File root)
		throws CADPDMException {
		LogHolder.debug("Export ", nr, " files matching \"",
			(pattern == null) ? "*" : pattern.toString(), "\" to ", root);
		String[] refNames = SOADatasetHelper.getRefNames(ds);
		ModelObject[] refObjs = SOADatasetHelper.getRefList(ds);

		// Names and objects are paired by index; a length mismatch means the dataset's named
		// references did not load fully, so the method fails instead of pairing the wrong file.
		if (refObjs.length != refNames.length) {
			String msg = StringUtil.replace(ServiceManagerHolder.get()
				.getResourceBundle(),
				EXCEPTION_NAMED_REFERENCES_NOT_AVAILABLE,
				new String[] { SOADatasetHelper.getActualName(ds) });
			throw new CADPDMException(msg);
		}

		if (!ObjectUtil.isEmpty(refNames)) {
			for (int i = 0; i < refNames.length; ++i) {
				if (nr.equals(refNames[i])) {
					if (refObjs[i] instanceof ImanFile) {
						ImanFile file = (ImanFile)refObjs[i];
						String name = SOADatasetHelper.getImanFileName(file);
						if (pattern == null || pattern.match(name)) {
							// For Preview Files
							if (_datasetElemMap.size() > 0
								&& _datasetElemMap.containsKey(ds)) {
								OperationElement elem = (OperationElement)_datasetElemMap
									.get(ds);
								_fileNameElemMap.put(name, elem);
							}
							LogHolder.debug("Exporting ", name);
							add(file, root, name, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Add a file to the instance of file exporter
	 * 
	 * @param file
	 *            file
	 * @param root
	 *            directory
	 * @param name
	 *            file name
	 * @param id
	 *            owner model
	 */
	protected void add(ImanFile file, File root, String name, CADIdentifier id) {
		FileData data = null;
		int n = _files.size();
		// At most one FileData per target directory. Files are grouped so that one ticket request
		// and one bulk download cover a whole directory.
		for (int i = 0; i < n; ++i) {
			data = (FileData)_files.get(i);
			if (data.directory.equals(root)) {
				break;
			} else {
				data = null;
			}
		}

		if (data == null) {
			data = new FileData(root);
			_files.add(data);
		}
		data.add(file, name);

		if (id != null) {
			if (_fileMap == null) {
				_fileMap = new HashMap();
			}
			// Only files registered with an owning model are tracked; auxiliary and preview files
			// pass null and never reach completed.
			_fileMap.put(file, id);
		}
	}

	/**
	 * Adds a model to list of seeds to copy from user-defined location.
	 * 
	 * @param elem
	 *            model
	 */
	protected void addSeed(OperationElement elem) {
		if (_pendingSeeds == null) {
			_pendingSeeds = new ArrayList();
		}
		_pendingSeeds.add(elem);
	}

	/**
	 * Adds a model to list of models to set read-only after export.
	 * 
	 * @param elem
	 *            model
	 */
	protected void addReadOnly(OperationElement elem) throws CADPDMException {
		if (!_readOnly) {
			return;
		}

		if (elem.isNativeCADModel() && elem.isMaster()) {
			Dataset ds = SOADatasetHelper.getExistingDataset(elem);
			// Datasets reserved by the user are meant to be edited, so only unreserved native
			// master models are made read-only.
			if (ds != null && !SOADatasetHelper.isReservedByUser(elem)) {
				LogHolder.debug(elem, " will be set to read-only after export");
				if (_pendingReadOnly == null) {
					_pendingReadOnly = new ArrayList();
				}
				_pendingReadOnly.add(elem);
			}
		}
	}

	/**
	 * Gets iterator to files data.
	 * 
	 * @return iterator
	 */
	protected Iterator getFileDataIterator() {
		return _files.iterator();
	}

	/**
	 * Gets iterator to models that will be exported.
	 * 
	 * @return iterator
	 */
	protected Iterator getOperationElementIterator() {
		Iterator result = null;
		if (_elements == null) {
			result = IteratorHelper.newOperandIterator(_collection
				.getIterator());
		} else {
			result = _elements.iterator();
		}
		return result;
	}

	/**
	 * Copies seed models from user-defined location.
	 * 
	 * @param completed
	 *            to receive all models successfully retrieved
	 * @return true if copied any seed
	 * @throws CADPDMException
	 */
	protected boolean copySeeds(Collection completed) throws CADPDMException {
		if (ObjectUtil.isEmpty(_pendingSeeds)) {
			return false;
		}

		boolean result = false;
		SeedManager seedMgr = ServiceManagerHolder.get().getSeedManager();
		Iterator iter = _pendingSeeds.iterator();
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement)iter.next();
			if (seedMgr.copySeed(elem)) {
				LogHolder.debug("Copied seed model for ", elem);
				result = true;
				if (completed != null) {
					completed.add(elem.getCADIdentifier());
				}
			}
		}
		return result;
	}

	/**
	 * Sets files can be marked read-only to read-only.
	 * 
	 * @param completed
	 *            models that can be marked read-only
	 * @throws CADPDMException
	 */
	protected void changeToReadOnly(Collection completed)
		throws CADPDMException {
		if (ObjectUtil.isEmpty(_pendingReadOnly)
			|| ObjectUtil.isEmpty(completed)) {
			return;
		}

		// Only pending elements whose identifiers are in completed are visited, so models that
		// failed to download stay writable.
		Iterator iter = IteratorHelper.newMemberIterator(_pendingReadOnly
			.iterator(), completed);
		while (iter.hasNext()) {
			CADFile f = ((OperationElement)iter.next()).getCADFile();
			if (f != null) {
				LogHolder.debug("Set to read-only ", f);
				f.setReadOnly();
			}
		}
	}

	/**
	 * Sets last modification date of the exported non-native models and
	 * renames those whose file name differs from the model name.
	 * 
	 * @param completed
	 *            to receive all models successfully retrieved
	 */
	protected void changeLastModeDate(Collection completed) {
		if (ObjectUtil.isEmpty(_collection) || ObjectUtil.isEmpty(completed)) {
			return;
		}

		ServiceManager sm = ServiceManagerHolder.get();

		// Renaming the non-native models that has user renamed file and directory names.
		RenameHelper renHelper = sm.newRenameHelper();
		Date date = new Date();
		Iterator iter = completed.iterator();
		HashMap nonnativeRenameModelMap = new HashMap();
		while (iter.hasNext()) {
			CADIdentifier id = (CADIdentifier)iter.next();
			if(!id.getCADType().isNativeCAD()){
				OperationElement elem = _collection.get(id);
				if (elem != null) {
					CADFile f = elem.getCADFile();
					if (f != null) {
						// Non-native files get the current time so that all exported models share
						// one timestamp.
						f.getFile().setLastModified(date.getTime());
						
						String fileName = f.getNameNoVersion();
						String[] nameExt = FileUtil.nameAndExtension(fileName);
						// When the file name on disk, without its version or extension, differs
						// from the model name, the model is renamed to match the file.
						if (nameExt[0]!= null && !(id.getCADName().equalsIgnoreCase(nameExt[0]))) {
							CADIdentifier newID = renHelper.newCADIdentifier(elem, nameExt[0]);
							nonnativeRenameModelMap.put(id, newID);
						}
					}
				}
			}
		}
		if(!ObjectUtil.isEmpty(nonnativeRenameModelMap)){
			Registry r = sm.getRegistry();
			// Renaming happens after the loop so completed is not changed while it is being
			// iterated. completed is then updated to carry the new identifiers, which later steps
			// look up.
			_collection.rename(nonnativeRenameModelMap, false);
			Iterator cadIDIter = nonnativeRenameModelMap.keySet().iterator();

			while(cadIDIter.hasNext()){
				CADIdentifier changeCADId = (CADIdentifier)cadIDIter.next();
				CADIdentifier newID = (CADIdentifier)nonnativeRenameModelMap.get(changeCADId);
				completed.remove(changeCADId);
				completed.add(newID);
				OperationElement elem = _collection.get(newID);
				if (elem != null) {
					r.changeCADIdentifierforRegistryFile(elem);
				}
			}
		}
	}

	/**
	 * Sets files can be marked read-only to read-only.
	 */
	public static void changeToReadOnly(OperationCollection c, Collection ids)
		throws CADPDMException {
		SOAFileExporter fe = new SOAFileExporter(c, null, true);
		Iterator iter = fe.getOperationElementIterator();
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement)iter.next();
			fe.addReadOnly(elem);
		}
		fe.changeToReadOnly(ids);
	}

	/**
	 * Initialize the CheckOut Files
	 * Instantiates FileData class for every iterator of the collection
	 * Also reads the tickets downloaded using explicit SOA call() of getFileReadTickets 
	 * @throws CADPDMException
	 */
	public void initialize() throws CADPDMException {
		LogHolder.entering("SOAFileExporter.initialize");
		if (_disabled) {
			LogHolder.debug("All file export disabled");
			LogHolder.exiting("SOAFileExporter.initialize");
			return;
		}
		AuxFileMap afm = null;
		if (_enabledAuxFile) {
			ServiceManager sm = ServiceManagerHolder.get();
			afm = sm.getAuxFileMap();
		}
		else
			LogHolder.debug("Auxiliary file export disabled");
		
		Iterator iter = getOperationElementIterator();
		
		
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement)iter.next();
			// Models of type "sldtbx" are never exported.
			if(elem.getCADIdentifier().getCADType().getString().equalsIgnoreCase("sldtbx"))
				continue;
			
			add(elem);
			
			if (_enabledAuxFile) {
				CADType t = elem.getCADIdentifier().getCADType();
				Collection aic = afm.getAuxFileInfoCollection(t);
				if (aic != null) {
					Iterator infoIter = aic.iterator();
					while (infoIter.hasNext()) {
						AuxFileInfo info = (AuxFileInfo)infoIter.next();
						if (info.isCheckOut()) {
							add(elem, info);
						}
					}
				}
			}
		}
		
		// Tickets must be read after every file has been added, because each FileData gets a
		// single ticket request.
		readTickets();
		LogHolder.exiting("SOAFileExporter.initialize");
	}

	private void readTickets() throws SOAException {
		try {
			FileManagementService fm = SOAServiceManagerHolder.get()
				.getFileManagementService();
			Iterator dataIter = getFileDataIterator();
			while (dataIter.hasNext()) {
				FileData data = (FileData)dataIter.next();
				if (!data.isEmpty()) {
					// One ticket request is made per target directory; the response maps each
					// ImanFile to its ticket.
					FileManagement.FileTicketsResponse resp = fm.getFileReadTickets(data
						.toImanFileArray());
					SOAExceptionHelper.handleServiceError(resp.serviceData);
					data.tickets = resp.tickets;
				}
			}
		} catch (SOAException e) {
			LogHolder.debug(e.getMessage());
			throw e;
		}
	}

	/**
	 * Exports files using file management utility. Call this method after
	 * calling initialize.
	 * 
	 * @param completed
	 *            receives models that can be marked read-only
	 * @return true if exported one or more file
	 * @throws CADPDMException
	 */
	public boolean export(Collection completed) throws CADPDMException {
		LogHolder.entering("SOAFileExporter.export");

		boolean result = false;
		if (completed == null) {
			completed = new HashSet();
		}
		_exportfailedFiles.clear();

		Iterator dataIter = getFileDataIterator();
		while (dataIter.hasNext()) {
			FileData data = (FileData)dataIter.next();
			// A directory with no tickets is skipped; a failed ticket request has already ended
			// initialize with its SOAException.
			if (!data.isEmpty() && !ObjectUtil.isEmpty(data.tickets)) {
				result = downloadFiles(data);
				// The value from downloadFiles is overwritten, so export() returns true for any
				// directory that had files and tickets, even if some downloads failed one by one.
				result = true;
				Iterator imanFileIter = data.imanFiles.iterator();
				while (imanFileIter.hasNext()) {
					ImanFile obj = (ImanFile)imanFileIter.next();

					if (_fileMap != null) {
						try{
						// skip files that failed to download
						SOAModelManagerHelper.assertPropertyLoaded(obj, "original_file_name");
                                                String fileName = (String)data.names.get(data.imanFiles.indexOf(obj));
                                                // A file whose download failed is left out of
                                                // completed, so it is not stamped, renamed or set
                                                // read-only. The match is by target file name, so
                                                // two files that share that name are skipped
                                                // together.
                                                if(_exportfailedFiles.indexOf(fileName)>=0)
                                                  continue;
						}catch(NotLoadedException e1){LogHolder.debug(e1.getLocalizedMessage());}
						CADIdentifier id = (CADIdentifier)_fileMap.get(obj);
						if (id != null && _collection != null) {
							completed.add(id);
							OperationElement elem = _collection.get(id);
							StampHelper.setIntegrationModNone(elem);
						}
					}
				}
			}
		}
		if (copySeeds(completed)) {
			result = true;
		}

		// Dates and renames run before the read-only step, so changeToReadOnly looks up the
		// renamed identifiers in completed.
		changeLastModeDate(completed);
		if (ServiceManagerHolder.get().getConfig()
			.getDefaultModelPermissionReadOnly()) {
			changeToReadOnly(completed);
		}
		if(!ServiceManagerHolder.get().isSwim()){
			deleteDotCreoFiles(completed);
		}

		LogHolder.exiting("SOAFileExporter.export");
		return result;
	}

	protected void deleteDotCreoFiles(final Collection completed){
		if(ObjectUtil.isEmpty(completed)){
			return;
		}
		final Iterator iter =IteratorHelper.newMemberIterator(getOperationElementIterator(),completed);
		while (iter.hasNext()) {
			final OperationElement elem = (OperationElement)iter.next();
			if(!elem.getCADIdentifier().getCADType().isNativeCAD()){
				final CADFile f = elem.getCADFile();
				final String pathWithoutVersion =f.getPathAndNameNoVersion();
				// A ".creo" file next to the unversioned path of an exported non-native model is
				// removed.
				final File dotCreoFile = new File(pathWithoutVersion+"."+"creo");
				if(dotCreoFile.exists()){
					dotCreoFile.delete();
				}
			}
		}
	}
	/**
	 * Handles exception thrown by export(). For those caused by missing files
	 * initially, it is necessary to allow user to continue or not to continue
	 * such operation as check-out and import.
	 * 
	 * @param isIncompleteOperationFatal
	 *            true if incomplete operation is always fatal, i.e. user not
	 *            allowed to continue
	 * @throws UserCancelException
	 */
	public void handleExportInitError(OperationCollection c,
		boolean isIncompleteOperationFatal) throws UserCancelException {
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		String[] columnHeadersName = {
			rb.getString(LBL_COLUMN_OBJECT),
			rb.getString(LBL_COLUMN_DSNAME), rb.getString(LBL_COLUMN_DSTYPE) };

		if (_fileRetrievalFailedRootElems.size() > 0) {
			DetailMessageData detailMessageData = new DetailMessageData(
				MSG_SOME_ROOT_MODELS_CANNOT_EXPORT_DETAILS,
				columnHeadersName);
			addDetailedMessageTableData(detailMessageData,
					_fileRetrievalFailedRootElems);

			sm
				.getAlertHandler()
				.alert(
					AlertHandler.ERROR,
					MSG_SOME_ROOT_MODELS_CANNOT_EXPORT,
					detailMessageData);

			if (isIncompleteOperationFatal
				|| _fileRetrievalFailedRootElems.size() == c.getSize()) {
				String msg = ServiceManagerHolder.get().getResourceBundle()
					.getString(MSG_SOME_ROOT_MODELS_CANNOT_EXPORT);
				throw new ProgrammerCancelledException(msg);
			}
		}

		if (_fileRetrievalFailedElems.size() > 0) {
			DetailMessageData detailMessageData = new DetailMessageData(
				MSG_SOME_MODELS_CANNOT_EXPORT_DETAILS, columnHeadersName);
			addDetailedMessageTableData(detailMessageData,
					_fileRetrievalFailedElems);

			sm.getAlertHandler().alert(AlertHandler.ERROR,
				MSG_SOME_MODELS_CANNOT_EXPORT, detailMessageData);

			// exclude failed child elements from the operation
			Iterator itr = _fileRetrievalFailedElems.iterator();

			while (itr.hasNext()) {
				CheckOutElement depElem = (CheckOutElement)itr.next();
				// The failed element is looked up in c by identifier and hidden there. A failed
				// element that is missing from c would cause a NullPointerException.
				CheckOutElement elem = (CheckOutElement)c.get(depElem
					.getCADIdentifier());
				elem.setOperand(false);
				elem.setDisplay(false);
			}
		}
	}

	/**
	 * Populate the metadata in the detailed table data info
	 * 
	 * @param detailMessageData
	 *            details of the message
	 * @param modelsToAddInTable
	 *            list of elements
	 */
	private void addDetailedMessageTableData(
		DetailMessageData detailMessageData, Collection modelsToAddInTable) {
		Iterator iter = modelsToAddInTable.iterator();

		while (iter.hasNext()) {
			OperationElement elem = (OperationElement)iter.next();
			if (elem != null) {
				String object = elem.toPDMDisplayString();
				SOAInfo info = (SOAInfo)elem.getPDMInfo();
				String datasetName = info.getDatasetName();
				String datasetType = info.getDatasetType();

				String[] rowValues = { object, datasetName, datasetType };
				detailMessageData.addRowDataInDetailTable(rowValues);
			}
		}
	}

	private static final String MSG_SOME_MODELS_CANNOT_EXPORT = "com.solneno.cadpdm.soa.SOAFileExporter.msgCannotExportModels";

	private static final String MSG_SOME_MODELS_CANNOT_EXPORT_DETAILS = "com.solneno.cadpdm.soa.SOAFileExporter.msgCannotExportModelsDtl";

	private static final String MSG_SOME_ROOT_MODELS_CANNOT_EXPORT = "com.solneno.cadpdm.soa.SOAFileExporter.msgCannotExportRootModels";

	private static final String MSG_SOME_ROOT_MODELS_CANNOT_EXPORT_DETAILS = "com.solneno.cadpdm.soa.SOAFileExporter.msgCannotExportRootModelsDtl";

	private static final String LBL_COLUMN_OBJECT = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderObject";

	private static final String LBL_COLUMN_DSNAME = "com.solneno.cadpdm.soa.SOAFileExporter.lblColumnHeaderDsName";

	private static final String LBL_COLUMN_DSTYPE = "com.solneno.cadpdm.soa.SOAFileExporter.lblColumnHeaderDsType";

	/**
	 * The FileData class aggregates all the files downloaded for a given
	 * directory
	 */
	private static class FileData {
		public File directory = null;

		public List imanFiles = null;

		public List names = null;

		public Map tickets = null;

		private static final ImanFile[] EMPTY_IMAN_FILE_ARRAY = new ImanFile[0];

		public FileData(File directory) {
			this.directory = directory;
		}

		public boolean isEmpty() {
			return ObjectUtil.isEmpty(imanFiles);
		}

		public void add(ImanFile file, String name) {
			if (imanFiles == null) {
				imanFiles = new ArrayList();
				names = new ArrayList();
			}

			imanFiles.add(file);
			names.add(name);
		}

		public ImanFile[] toImanFileArray() {
			ImanFile[] result = EMPTY_IMAN_FILE_ARRAY;
			if (!ObjectUtil.isEmpty(imanFiles)) {
				result = new ImanFile[imanFiles.size()];
				imanFiles.toArray(result);
			}
			return result;
		}

		public String[] toFileNameArray() {
			String[] result = StringUtil.EMPTY_STRING_ARRAY;
			if (!ObjectUtil.isEmpty(names)) {
				result = new String[names.size()];
				names.toArray(result);
			}
			return result;
		}

		public String[] toTicketArray() {
			String[] result = StringUtil.EMPTY_STRING_ARRAY;
			if (!ObjectUtil.isEmpty(tickets)) {
				// Ticket lookup is keyed by ImanFile. A file with no ticket in the response leaves
				// a null entry at its index rather than shortening the array.
				result = new String[imanFiles.size()];
				Iterator iter = imanFiles.iterator();
				int i = 0;
				while (iter.hasNext()) {
					result[i] = (String)tickets.get(iter.next());
					i++;
				}
			}
			return result;
		}
	} // FileData

	/**
	 * Downloads the files using the FMS download method
	 * 
	 * @param data
	 * @return boolean is the files have exported successfully
	 * @throws CADPDMException
	 */
	private boolean downloadFiles(FileData data) throws CADPDMException {
		boolean result = false;
		FileCacheProxy fcp = null;
		String[] uids = null;
		String[] names = null;
		String root = null;

		try {
			fcp = SOAServiceManagerHolder.get().getFCCProxy();

			// Each ticket is registered with the file client cache; the returned ids line up by
			// index with the names from toFileNameArray, since both lists follow the same order of
			// imanFiles.
			uids = fcp.RegisterTickets(data.toTicketArray());
			names = data.toFileNameArray();
			root = data.directory.getAbsolutePath();
			try {
				LogHolder.log(Log.INFO,
					"PERF: FCC Call starts - DownloadFilesToLocation");
				// This is one bulk download for the whole directory. Any FMS error switches to
				// per-file downloads when _continueFileExport is set.
				fcp.DownloadFilesToLocation("IMD", null, null, uids, root,
					names);
				result = true;
				LogHolder.log(Log.INFO,
					"PERF: FCC Call ends - DownloadFilesToLocation");
			} catch (com.teamcenter.fms.util.FMSException e) {

				/*
				 * Based on the flag _continueFileExport, FMS exporter would
				 * either download individual files or cancel the operation
				 */
				if (!_continueFileExport) {
					result = false;
					throw e;

				} else {
					LogHolder
						.log(Log.INFO,
							"An FMS error occurred, probably due to missing files in volume. Attempting download on individual files.");
					// Download each file inside a loop using
					// DownloadFileToLocation
					LogHolder.log(Log.INFO,
						"PERF: FCC Call starts - DownloadFileToLocation");
					// The fallback loop relies on uids and names having the same length and order,
					// which holds because both come from the same FileData in insertion order.
					for (int i = 0; i < names.length; i++) {
						try {
							fcp.DownloadFileToLocation("IMD", null, null,
								uids[i], root, names[i]);
						} catch (com.teamcenter.fms.util.FMSException fe) {
							// remember the failed file so export() skips it
							LogHolder.debug("FMS exception while exporting "+names[i]);
							// Failed names go into this exporter's list, which export() clears
							// when it starts.
							_exportfailedFiles.add(names[i]);
						}
					}
					LogHolder
						.log(Log.INFO,
							"PERF: FCC Call ends - DownloadFileToLocation");
				}
			}
			return result;
		} catch (FMSException e) {
			throw new PDMException("Error while exporting files", e);
		}
	}
	
	public Map exportPreviewFiles() throws CADPDMException {
		LogHolder.entering("SOAFileExporter.exportPreviewFiles");
		ServiceManager sm = ServiceManagerHolder.get();
		PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
		File dir = new File(FileUtil.getTemporaryDirectory(), "preview");
		Iterator iter = getOperationElementIterator();

		while (iter.hasNext()) {
			OperationElement elem = (OperationElement) iter.next();

			Dataset ds = SOADatasetHelper.getExistingDataset(elem);
			if (ds != null) {
				// The preview directory is deleted and created again for every element that has a
				// dataset, so the files queued for an earlier element are lost from disk. Only the
				// last dataset's files survive to be downloaded.
				if (dir.exists()) {
					FileUtil.deleteDir(dir);
				}
				if (dir.mkdir()) {
					_datasetElemMap.put(ds, elem);

					String namedRefType = pdmOH.getNamedRefTypeForPreviewFiles(elem);
					add(ds, namedRefType, null, dir);
				}
			}
		}

		Map result = new HashMap();
		readTickets();

		Iterator dataIter = getFileDataIterator();
		while (dataIter.hasNext()) {
			FileData data = (FileData) dataIter.next();
			if (!data.isEmpty() && !ObjectUtil.isEmpty(data.tickets)) {
				downloadFiles(data);

				Iterator imanFileIter = data.imanFiles.iterator();
				while (imanFileIter.hasNext()) {
					ImanFile obj = (ImanFile) imanFileIter.next();
					String name = SOADatasetHelper.getImanFileName(obj);
					if (_fileNameElemMap.size() > 0
						&& _fileNameElemMap.containsKey(name)) {
						OperationElement oElem = (OperationElement)_fileNameElemMap.get(name);
						// Each preview file is matched back to its element by file name, so two
						// datasets with the same preview file name map to the element recorded
						// last.
						File previewFile = new File(dir + File.separator + name);
						result.put(oElem, previewFile);
					}
				}
				// The maps are cleared after the first directory that has tickets. Preview files
				// all go into one directory, so in practice there is only one such directory.
				_datasetElemMap.clear();
				_fileNameElemMap.clear();
			}
		}
		LogHolder.exiting("SOAFileExporter.exportPreviewFiles");
		return result;
	}
	
	public String exportDuplicateInstructionFile(Dataset ds, String downloadDir) throws CADPDMException{
		LogHolder.entering("SOAFileExporter.exportDuplicateInstructionFile");
		String fileName = null;
		File dir = new File(downloadDir);
		fileName = SOADatasetHelper.getDuplicateInstructionFileName(ds);
		if(fileName != null){
			LogHolder.debug("Duplicate Named reference instruction file name: " + fileName);
			StringMatch matcher = new StringMatch(fileName, com.solneno.util.SystemUtil
				.isWindows(), "*", "");
			SOAMetadataMediator mediator = (SOAMetadataMediator)ServiceManagerHolder
			.get().getMediator(SOAMetadataMediator.class);
			String duplicateNamedReferenceType = mediator.getDuplicateNamedReference();
			// The instruction file is queued together with anything already added to this
			// exporter, so earlier queued files are downloaded again as well.
			add(ds, duplicateNamedReferenceType,  matcher, dir);
			readTickets();

			Iterator dataIter = getFileDataIterator();
			while (dataIter.hasNext()) {
				FileData data = (FileData) dataIter.next();
				if (!data.isEmpty() && !ObjectUtil.isEmpty(data.tickets)) {
					downloadFiles(data);
				}
			}		
		}
		else{
			LogHolder.log(Log.WARNING, "No named reference found to export");
		}
		LogHolder.exiting("SOAFileExporter.exportDuplicateInstructionFile");
		return fileName;
		
	}

	/**
	 * Flag to indicate if the file exporter should continue processing the
	 * downloads if there are any FMS exceptions. <br>
	 * If it is true, the exporter would download the individual files one by
	 * one in case of FMS exceptions. <br>
	 * If it is false, the exporter would just propagate the error and stop the
	 * operation
	 * 
	 * @param continuous
	 */
	public void setFileExport(boolean continuous) {
		_continueFileExport = continuous;
	}

}
