package com.solneno.cadpdm.pe;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcSimpRep.RetrieveExistingSimpRepInstructions;
import com.ptc.pfc.pfcSimpRep.pfcSimpRep;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PEOperationHandlerImpl implements PEOperationHandler {

	// element and exception of an open that failed, examined once all opens are done
	private class OpenFailureData {
		public OperationElement elem = null;
		public Exception exc = null;

		public OpenFailureData(OperationElement elem, Exception e) {
			this.elem = elem;
			this.exc = e;
		}
	}

	public boolean findUniqueNamesInDirectory(
			OperationCollection c,
			Collection names,			//Set of String's - file names (no version)
			Collection inDir)			//Collection to populate with those existing in the target directory.
		throws CADPDMException, UserCancelException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.findUniqueNamesInDirectory");
		boolean result = false;
		OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
		Collection fileMapDataCol = new HashSet();
		//Get target directory.
		File workDir = ((CheckOutCollection)c).getTargetDirectory();
		
		om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgFindInDirectoryProgress");

		// Names are lowercased before lookup, and directory entries are matched against this set
		// as pathAndVersion returns them. The names reported in inDir are uppercased.
		@SuppressWarnings("unchecked")
		Iterator iter = names.iterator();
		while (iter.hasNext()) {
			om.handleCancel();
			String name = (String)iter.next();
			name = name.toLowerCase();
			fileMapDataCol.add(name);
		}
		
		// listFiles returns null when the target is not a readable directory. That case, and an
		// empty directory, both leave result false.
		File[] contents = workDir.listFiles();
		if (!ObjectUtil.isEmpty(contents)) {
			int n = contents.length;
			for (int i = 0; i < n; i++) {
				om.handleCancel();
				File file = contents[i];
				String name = file.getName();
				Object[] pv = PEModelHelper.pathAndVersion(name);
				if (fileMapDataCol.contains(pv[0])) {
					inDir.add(((String)pv[0]).toUpperCase());
					result = true;
				}
			}
		}
			
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.findUniqueNamesInDirectory");
		return result;
	}

	public boolean deleteInDirectory(OperationCollection c, Collection elements, Collection completed, boolean ignoreVersions)
		throws CADPDMException, UserCancelException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.deleteInDirectory");
		LogHolder.entering("PEOperationHandlerImpl.deleteInDirectory");
		boolean result = false;
		int n = 0;
		Iterator opIter = null;
		
		// A null elements collection means every operand of the collection is handled.
		if (elements == null) {
			opIter = IteratorHelper.newOperandIterator(c.getIterator());
			n = c.getSizeOperands();
		} else {
			opIter = elements.iterator();
			n = elements.size();
		}
		
		OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
		om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgDeleteInDirectoryProgress");
		
		//delete ONLY master file.
		while (opIter.hasNext()) {
			om.handleCancel();
			OperationElement elem = (OperationElement)opIter.next();
			if (elem.isMaster()) {
				CADFile cadFile = elem.getCADFile();
				if (cadFile != null) {
					boolean fileDeleted = false;
					if (cadFile.exists()) {
						if (cadFile.delete()) {					
							fileDeleted = true;
						}
					} else {
						fileDeleted = true;
					}
					if (fileDeleted) {
						LogHolder.debug("Deleted file ", cadFile, " for ", elem);
						addCompleted(elem, completed);
						result = true;
					}
				}
			}
		}
		
		if (ignoreVersions) {
			// we want to delete any and all versions
			Set files = new HashSet();
			// This searches with ignoreVersions, so it returns every version on disk and not just
			// the one the element refers to.
			findInDirectory(c, elements, null, files, ignoreVersions);
			om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgDeleteInDirectoryProgress");
			Iterator fileIter = files.iterator();
			while (fileIter.hasNext()) {
				om.handleCancel();
				File f = (File)fileIter.next();
				if (f.exists() && f.delete()) {
					LogHolder.debug("Deleted extra file version ", f);
				}
			}
		}
		
		LogHolder.exiting("PEOperationHandlerImpl.deleteInDirectory");
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.deleteInDirectory");
		return result;
	}

	public boolean purgeInDirectory(OperationCollection c, Collection elements, int nKeep)
		throws CADPDMException, UserCancelException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.purgeInDirectory1");
		// A keep count of zero or less means no version survives, so every version is deleted,
		// master files included.
		if (nKeep < 1) {
			LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.purgeInDirectory1");
			return deleteInDirectory(c, elements, null, true);
		}
		
		LogHolder.entering("PEOperationHandlerImpl.purgeInDirectory");
		boolean result = false;
		Iterator opIter = null;
				
		if (elements == null) {
			opIter = IteratorHelper.newOperandIterator(c.getIterator());
		} else {
			opIter = elements.iterator();
		}
		Set files = new HashSet();
		findInDirectory(c, elements, null, files, true);
		OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
		om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgDeleteInDirectoryProgress");
		
		// versionless filename -> the nKeep newest Object[] [ file, version ], newest first
		Map fileMap = new HashMap(files.size());

		Iterator fileIter = files.iterator();
		while (fileIter.hasNext()) {
			om.handleCancel();
			// delete all other files
			File f = (File)fileIter.next();
			if (f.exists()) {
				// Files that vanished since findInDirectory ran are skipped and never take a keep
				// slot.
				Object[] nv = PEModelHelper.pathAndVersion(f);
				String key = (String)nv[0];
				nv[0] = f;
				Object[] keep = (Object[])fileMap.get(key);
				if (keep == null) {
					keep = new Object[nKeep];
					Arrays.fill(keep, null);
					fileMap.put(key, keep);
				}
				// add this file to the top nKeep files
				for (int i = 0; i < nKeep; i++) {
					if (keep[i] == null) {
						// fill an empty slot
						keep[i] = nv;
						f = null;
						break;
					}
					Object[] ref = (Object[])keep[i];
					// Inserting at slot i shifts slots i..nKeep-2 down by one. The entry that was
					// in the last slot is saved beforehand because the copy overwrites it.
					if (PEModelHelper.isVersionGreater((Integer)nv[1], (Integer)ref[1])) {
						Object[] last = (Object[])keep[nKeep - 1];
						int n = nKeep - i - 1;
						if (n > 0) {
							System.arraycopy(
								keep, i, // src
								keep, i + 1, // dst
								n); // len
						}
						keep[i] = nv;
						f = null;
						// When the last slot was still empty, nothing is pushed out and no file is
						// deleted.
						if (last != null) {
							// the oldest kept version is pushed out and gets deleted
							f = (File)last[0];
						}
						break;
					}
				}
				// if we didn't find a place, ditch it
				if (f != null && f.delete()) {
					result = true;
					LogHolder.debug("Deleted file version ", f);
				}
			}
		}
		
		LogHolder.exiting("PEOperationHandlerImpl.purgeInDirectory");
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.purgeInDirectory1");
		return result;
	}

	/**
	 * Unlike the counted purge, this keeps exactly the file each master element points to,
	 * whatever its version, and deletes every other version of that name.
	 */
	public boolean purgeInDirectory(OperationCollection c, Collection elements)
		throws CADPDMException, UserCancelException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.purgeInDirectory2");
		LogHolder.entering("PEOperationHandlerImpl.purgeInDirectory (OperationCollection, Collection)");
		boolean result = false;
		
		
		Set files = new HashSet();
		findInDirectory(c, elements, null, files, true);
		OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
		om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgDeleteInDirectoryProgress");
		
		Map fileMap = new HashMap(files.size());

		Iterator fileIter = files.iterator();
		while (fileIter.hasNext()) {
			om.handleCancel();
			// delete all other files
			File f = (File)fileIter.next();
			if (f.exists()) {
				// The operand iterator is rebuilt for each file because it can be walked only
				// once.
				Iterator opIter = null;
				
				if (elements == null) {
					opIter = IteratorHelper.newOperandIterator(c.getIterator());
				} else {
					opIter = elements.iterator();
				}
				
				while(opIter.hasNext()){
					OperationElement elem = (OperationElement)opIter.next();
					if(elem.isMaster()){
						String cadFileName=elem.getCADFile().getName();
						Object[] nvFile = PEModelHelper.pathAndVersion(f);
						Object[] nvForElem = PEModelHelper.pathAndVersion(elem.getCADFile().getFile());
						String cadFilrInFolderNoVer = (String)nvFile[0];
						String elemFilrNoVer = (String)nvForElem[0];
						// Versionless names are compared ignoring case. The exact file name then
						// tells the master file apart from its other versions.
						if(cadFilrInFolderNoVer.equalsIgnoreCase(elemFilrNoVer)){
							//We want to leave the master file and delete only its other versions
							if(!cadFileName.equalsIgnoreCase(f.getName())){
								if (f.delete()) {
									result = true;
									// Once the file is deleted, no other element needs to look at
									// it. If the delete fails, the remaining elements are still
									// tried.
									break;
								}
							}
						}
					}
				} // end of while opIter

			}
		}
		
		LogHolder.exiting("PEOperationHandlerImpl.purgeInDirectory (OperationCollection, Collection)");
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.purgeInDirectory2");
		return result;
	}

	public boolean openMasterRep(
			OperationCollection c,
			Collection completed,				// list to put 'CADIdentifier's into
			boolean excludeModelAttrMapping		// do not attempt assigning attribute values to open model
		)
		throws CADPDMException, UserCancelException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.openMasterRep");
		boolean result = false;
		Collection inSession = new HashSet();

		// Models already in session are recorded before any open, so the status assignment
		// afterwards can tell them apart from models that this call opened.
		if (!excludeModelAttrMapping) {
			findInSession(c, inSession);
		}

		createModels(c);

		boolean displayInWindow = true;
		boolean openAll = true;
		if (c instanceof CheckOutCollection) {
			openAll = ((PECheckOutCollection)c).isOpenAll();
			displayInWindow = ((PECheckOutCollection)c).isDisplayInWindow();
		}

		Iterator iter = null;
		if (openAll) {
			// Drawings come last, so the models they reference are retrieved before them.
			iter = IteratorHelper.newOperandOrDisplayIterator(c.getIteratorDrawingsLast());
		} else {
			iter = IteratorHelper.newDisplayIterator(c.getIteratorDrawingsLast());
		}

		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgOpenProgress");

		OperationElement elem = null;
		Collection failed = new ArrayList();
		Collection failedDueToDr = new ArrayList();
		while (iter.hasNext()) {
			om.handleCancel();
			elem = (OperationElement)iter.next();
			try {
				Model openedMdl = PEModelHelper.retrieveModel(elem, displayInWindow,failedDueToDr);
				if (openedMdl != null) {
					addCompleted(elem, completed);
					LogHolder.debug("Opened ", elem);
					result = true;
				} else {
					LogHolder.debug("Failed to open ", elem);
				}
			} catch (Exception e) {
				LogHolder.debug("Failed to open ", elem);
				failed.add(new OpenFailureData(elem, e));
			}
		}

		Collection<OperationElement> elemsToUpdateCadAttribute = 
			assignStatusAndFindElemsToUpdateAttrMapping(c, inSession);

		if (!excludeModelAttrMapping) {
			setCADAttributes(elemsToUpdateCadAttribute);
		}

		if (failed.size() > 0) {
			om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgOpenProgress");
		}
		Iterator failedIter = failed.iterator();
		while (failedIter.hasNext()) {
			om.handleCancel();

			OpenFailureData ofd = (OpenFailureData)failedIter.next();
			elem = ofd.elem;

			// check whether model is in session, if the failure is NOT related to a drawing
			if (elem.isInCAD().isTrue() 
					&& !failedDueToDr.contains(elem)) {
				addCompleted(elem, completed);
				LogHolder.debug(elem, " not explicitly opened, but now in session");
				result = true;
			} else {
				LogHolder.debug(elem, " not explicitly opened, not in session");
				CADPDMException exc = null;
				if (ofd.exc instanceof CADPDMException) {
					exc = (CADPDMException)ofd.exc;
				} else {
					exc = new CADException(
									"Cannot open " + elem, ofd.exc);
				}
				// The first failure that cannot be recovered ends the method. Failures after it
				// are not examined, and earlier completions stay in completed.
				throw exc;
			}
		}
		
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.openMasterRep");
		return result;
	}

	public boolean openSimpRep(
			CheckOutCollection c,
			Collection completed,
			boolean excludeModelAttrMapping
		)
		throws CADPDMException, UserCancelException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.openSimpRep");
		boolean result = false;
		int sr = ((PECheckOutCollection)c).getSimpRepType();
		// 0: no simplified rep, open the master rep
		if (sr == 0) {
			LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.openSimpRep");
			return openMasterRep(c, completed, excludeModelAttrMapping);
		}

		boolean displayInWindow = ((PECheckOutCollection)c).isDisplayInWindow();
		Collection inSession = new HashSet();

		if (!excludeModelAttrMapping) {
			findInSession(c, inSession);
		}

		createModels(c);

		Session s = PEServiceManagerHolder.get().getSession();
		Iterator iter = IteratorHelper.newDisplayIterator(c.getIterator());
		OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
		om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgOpenProgress");
		
		OperationElement elem = null;
		try {
			boolean makeCurrent = true;
			while (iter.hasNext()) {
				om.handleCancel();
				elem = (OperationElement)iter.next();
				CADIdentifier id = elem.getCADIdentifier();
				// Only assemblies can have a simplified rep here. Other models are skipped and
				// never reported as completed.
				if (id.getCADType() != PEModelHelper.ASM_TYPE) {
					continue;
				}
				
				if (!elem.isMaster()) {
					LogHolder.debug("Cannot retrieve simplified rep of instance " + elem);
				} else {
					String name = id.getCADName();
					PEModelHelper.newModelDescriptor(elem);
					Model mdl = null;
					// Retrieval is by name in the file's own directory, so the session directory
					// is switched there. The finally block restores it even when retrieval throws.
					String curDir = s.GetCurrentDirectory();
					PEDLLHelper h = null;
					try {
						CADFile file = elem.getCADFile();
						s.ChangeDirectory(file.getParent());
						switch (sr) {
							case 1:
								mdl = s.RetrieveGraphicsSimpRep(name);
								PEModelHelper.handleRetrievalErrors(mdl);
								break;
							case 2:
								mdl = s.RetrieveGeomSimpRep(name);
								PEModelHelper.handleRetrievalErrors(mdl);
								break;
							case 3:
								mdl = s.RetrieveSymbolicSimpRep(name);
								PEModelHelper.handleRetrievalErrors(mdl);
								break;
							case 4:
								LogHolder.debug("Using DLL to retrieveDefaultEnvelopeSimpRep");
								try {
									h = PEServiceManagerHolder.get().getPEDLLHelper();
								} catch (CADPDMException e) {
									LogHolder.log(0, "Unable to load txdpe shared library");
								}

								if (h != null) {
									mdl = h.retrieveDefaultEnvelopeSimpRep(name);
									PEModelHelper.handleRetrievalErrors(mdl);
								}

								break;
							case 5:
								LogHolder.debug("Using DLL to retrieveLightGraphicsSimpRep");
								try {
									h = PEServiceManagerHolder.get().getPEDLLHelper();
								} catch (CADPDMException e) {
									LogHolder.log(0, "Unable to load txdpe shared library");
								}

								if (h != null) {
									mdl = h.retrieveLightGraphicsSimpRep(name);
									PEModelHelper.handleRetrievalErrors(mdl);
								}

								break;
							case 6:
								String simpRepName = ((PECheckOutCollection)c).getSimpRepName();
								if(ObjectUtil.isEmpty(simpRepName)){
									throw new ProgrammerException("No simprep name for " + id);
								}
								
								if(!PEModelHelper.isAssembly(id)){
									throw new ProgrammerException(id + " not an assembly, cannot open simprep");
								}

								RetrieveExistingSimpRepInstructions instr = pfcSimpRep.RetrieveExistingSimpRepInstructions_Create(simpRepName);
								mdl = s.RetrieveAssemSimpRep(name, instr);
								PEModelHelper.handleRetrievalErrors(mdl);
								
								break;
							default:
								throw new ProgrammerException("Unknown simprep type: " + sr);
						}

					} finally {
						s.ChangeDirectory(curDir);
					}
					PEModelHelper.initOperationElementAfterOpen(mdl, elem);
					if (displayInWindow && ((CheckOutElement)elem).isDisplay()) {
						displayModel(elem, makeCurrent);
					}
					addCompleted(elem, completed);
					// Only the first displayed model becomes the current window. Later ones are
					// displayed without taking focus.
					makeCurrent = false; // only the first time around
					result = true;
					LogHolder.debug("Opened simplified rep ", elem);
				}
			}
		} catch (jxthrowable e) {
			throw new CADException("Error opening model " + elem, e);
		}
		Collection<OperationElement> elemsToUpdateCadAttribute = 
			assignStatusAndFindElemsToUpdateAttrMapping(c, inSession);
		if (!excludeModelAttrMapping) {
			setCADAttributes(elemsToUpdateCadAttribute);
		}
		
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.openSimpRep");
		return result;
	}
	
	public File getWorkingDirectory()
	throws CADPDMException {
	File result = null;
	LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getWorkingDirectory");
	try {
		Session s = PEServiceManagerHolder.get().getSession();
		result = new File(s.GetCurrentDirectory()).getAbsoluteFile();
	} catch (jxthrowable e) {
		throw new CADException("Error querying current directory", e);
	}
	LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getWorkingDirectory");
	return result;
	}
	
	public void setWorkingDirectory(File f)
		throws CADPDMException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.setWorkingDirectory");
		// Without an active CAD session the call does nothing and throws nothing.
		if (isCADSessionActive()) {
			Session s = PEServiceManagerHolder.get().getSession();
			try {
				s.ChangeDirectory(f.getAbsolutePath());
			} catch (jxthrowable e) {
				throw new CADException("Error setting working directory to " + f);
			}
		}
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.setWorkingDirectory");
	}
	
	public void setWorkingDirectory(CheckOutCollection c)
		throws CADPDMException 
	{
		PEConfig cfg = (PEConfig)ServiceManagerHolder.get().getConfig();
		// The session directory follows the checkout target only when the configuration enables
		// it.
		if (cfg.getPEChangeWorkDir()) {
			File f = c.getTargetDirectory();
			setWorkingDirectory(f);
		}
		
	}
	

	public boolean saveModelPreviewData(
			OperationCollection c,
			Collection completed,
			String [] filename)
			throws CADPDMException, UserCancelException {

		LogHolder.entering("PEOperationHandlerImpl.saveModelPreviewData(OperationCollection)");
		boolean result = false;
		OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
		om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgSaveModelPreviewDataProgress");


		Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
		int ii=0;
		while (iter.hasNext()) {
			om.handleCancel();
			
			OperationElement elem = (OperationElement)iter.next();
			// filename is indexed in operand iteration order, so it needs at least one entry per
			// operand. The value returned is the one for the last element.
			result = saveModelPreviewData(elem, filename[ii]);
			
			if (result) {
				addCompleted(elem, completed);
			}
			ii++;
		}

		LogHolder.exiting("PEOperationHandlerImpl.saveModelPreviewData(OperationCollection)");

		return result;
	}
	
	
	public boolean saveModelPreviewData(OperationElement elem,String filename)
		throws CADPDMException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.saveModelPreviewData");
		boolean result = false;

		// The image file name is always lowercased before it is generated.
		filename = filename.toLowerCase();
		result = PEImageGenerationHelper.generateJPEGImage(elem,filename);


		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.saveModelPreviewData");

		return result;

	}
	
	private InterruptibleOperation addDependencies(
			Collection parents,
			OperationCollection c,
			Collection unmapped) {
		return new PEDependencyCollector(
			parents,
			c,
			unmapped,
			"com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgAddModelsProgress");
	}
	
	protected void addCompleted(OperationElement elem, Collection completed) {
		// A null completed collection lets callers skip tracking. Identifiers are stored, not the
		// elements.
		if (completed != null) {
			completed.add(elem.getCADIdentifier());
		}
	}

}
