package com.solneno.cadpdm.pe;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAssembly.Assembly;
import com.ptc.pfc.pfcFeature.Feature;
import com.ptc.pfc.pfcFeature.FeaturePattern;
import com.ptc.pfc.pfcFeature.FeatureType;
import com.ptc.pfc.pfcFeature.Features;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModelItem.ModelItemType;
import com.ptc.pfc.pfcModelItem.ModelItems;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcWindow.Window;
import com.solneno.cadpdm.AbstractOperationElement;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.DefaultCADRelation;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FileUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JFileChooser;

public class PEModelHelper {

    /**
     * This method takes a feature and checks if it is the pattern head feature
     * of a pattern. It then checks the pattern members to check if a particular
     * feature is suppressed.
     *
     * @param asm The model
     * @param compare The feature that needs to be checked for suppression
     * @return boolean True if the feature is suppressed
     */
	public static boolean isPatternSuppressed(Assembly asm, Feature compare) throws CADPDMException {
        boolean results = false;
        // Pro/E feature within a model
        Feature prffeature = null;
        // Features in pro/e
        FeatureType prffeattype = null;
        LogHolder.entering("PEModelHelper.isPatternSuppressed");
        try {
            LogHolder.debug("Pattern search for child feature id: ",
            LogHolder.wrap(compare.GetId()));
            ModelItems mitems = asm.ListItems(ModelItemType.ITEM_FEATURE);
            int featsize = mitems.getarraysize();
            for (int count = 0; count < featsize; count++) {
                prffeature = (Feature) mitems.get(count);
                prffeattype = prffeature.GetFeatType();
                if (prffeattype == FeatureType.FEATTYPE_PATTERN_HEAD) {
                    FeaturePattern fp = prffeature.GetPattern();
                    if (null != fp) {
                        Features f = fp.ListMembers();

                        for (int j = 0; j < f.getarraysize(); j++) {
                            Feature ftobj = f.get(j);
                            FeatureType fttobj = ftobj.GetFeatType();
                            // Only component features are compared, and only by feature id; the
                            // break leaves the member loop alone, so later pattern heads are still
                            // scanned.
                            if(fttobj == FeatureType.FEATTYPE_COMPONENT && (compare.GetId() == ftobj.GetId())){
                                LogHolder.debug("Found pattern head");
                                // Whether the master representation is active is looked up again
                                // for every matching member.
                                boolean ss = isSuppressed(ftobj, isMasterRep(asm));
                                if (ss) {
                                    LogHolder.debug("Pattern suppressed");
                                    results = true;
                                    break;
                                }
                            }

                        }
                    }
                }
            }
        } catch (jxthrowable ex) {
            throw new CADException("Error isPatternSuppressed", ex);
        }
        LogHolder.exiting("PEModelHelper.isPatternSuppressed");
        return results;
    }

    /**
     * This method retrieves (opens in session) the JT file into Creo Parametric and converts into PRT Part
     * There can be following possible reasons to open a JT file into Creo Parametric
     * (1) Create Part File using JT File(s)
     * (2) Retrieve JT File (and its children) from JT Viewer in session
     * At the end of the method entire process, the JT file is deleted.
     * @param elem The OperationElement representing the JT file
     * @return boolean true if the JT file has been imported successfully
     * @throws CADPDMException
     */
    public static boolean retrieveJTModel(OperationElement elem) throws CADPDMException {
        boolean result = false;
        LogHolder.entering("PEModelHelper.retrieveJTFile");
        // Process OperationElement only if its model is from a JT file and its CADType is JT
        if (elem.isModelFromJT() && elem.getCADIdentifier().getCADType().getString().equalsIgnoreCase("JT")) {
            PEDLLHelper h = null;
            try {
                h = PEServiceManagerHolder.get().getPEDLLHelper();
            } catch (CADPDMException e) {
                LogHolder.log(0, "Unable to load txdpe shared library");
                return result;
            }
            PEIdentifier newId = null;
        	File f = elem.getCADFile().getFile();
        	CADIdentifier oldId = elem.getCADIdentifier();
            String name = f.getName();
            //Remove the extension; the lower-cased base name becomes the name of the imported part
            int index = name.indexOf(".");
            String newName = name.substring(0, index);
            newName = newName.toLowerCase();
            Session s = PEServiceManagerHolder.get().getSession();
            try {
                // Save the session folder
                String curDir = s.GetCurrentDirectory();
                try {
                    // Change to the model folder
                	String newDir = f.getAbsoluteFile().getParent();
                    LogHolder.debug("Creo Retrieve (Open into session) ", oldId, " from directory ", newDir);
                    s.ChangeDirectory(newDir);
                    try {
                        if (f.exists()) {
                        	// A missing file skips the import and leaves result false, but the
                        	// code below still retargets the element to the expected .prt file and
                        	// deletes the JT file.
                        	h.runJtImport(f, "PRT", newName); //JT file opened into Creo and converted into Part (.prt)
                            result = true;
                        }
                    } catch (CADException e) {
                        ServiceManager sm = ServiceManagerHolder.get();
                        AlertHandler ah = sm.getAlertHandler();
                        ah.confirmOKCancel(0, "openJTFile exception");
                        LogHolder.log(0, e);
                    }
                } catch (jxthrowable e) {
                    LogHolder.log(3, e);
                    String currentWorkspaceName =
                            ServiceManagerHolder.get().getCacheWorkspaceManager().getCurrentWorkspaceName();
                    throw new CADException(
                        "com.solneno.cadpdm.pe.PEModelHelper.msgRetrieveFailed",
                        new Object[] { oldId, currentWorkspaceName },
                        CADException.CADExceptionMsgPrefix.CAD_ERROR);
                } finally {
                    // Change to original folder
                    s.ChangeDirectory(curDir);
                }
            } catch (jxthrowable e) {
                LogHolder.log(3, e);
                LogHolder.log(3, e);
                String currentWorkspaceName =
                        ServiceManagerHolder.get().getCacheWorkspaceManager().getCurrentWorkspaceName();
                throw new CADException("com.solneno.cadpdm.pe.PEModelHelper.msgRetrieveFailed",
                    new Object[] { oldId, currentWorkspaceName },
                    CADException.CADExceptionMsgPrefix.CAD_ERROR);
            }
            // Get reference of the imported part
            File newFile = new File(f.getAbsoluteFile().getParent()+File.separator+ newName + ".prt");
            CADFile cf = new PECADFile(newFile);
            elem.setCADFile(cf);
            newId = new PEIdentifier(newFile);
            //change cad identifier in the main assembly-operation element
			((AbstractOperationElement) elem).setCADIdentifier(newId);
			// change occIdentifier
			OperationCollection c = elem.getOperationCollection();
			Iterator iter = c.getIterator();
			// Every relation in the whole collection that points at the old JT identifier is
			// redirected to the new part identifier, so parents reference the converted part.
			while (iter.hasNext()){
				OperationElement fe = (OperationElement)iter.next();
				CADRelation[] crs = fe.getRelations();
				for (int ii = 0; ii < crs.length; ii++) {
					CADRelation cr = crs[ii];
					CADIdentifier ci = cr.getChild();
					if (ci.equals(oldId))	//replace old cad identifier with new
						((DefaultCADRelation)cr).setCADIdentifier(newId);
				}
			}
            f.delete(); // Delete the JT file
            LogHolder.log(99, "Deleted the JT file ", f, " after opening in Creo to convert into part");
        }
        LogHolder.exiting("PEModelHelper.retrieveJTFile");
        return result;
    }

    /**
     * This method opens in session the non-master operands that are not yet in session,
     * when the attribute map maps PTC_COMMON_NAME for their CAD type.
     *
     * @param c The OperationCollection
     */
    public static void loadNotSessionModels(OperationCollection c)
            throws UserCancelException, Exception {
        ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = sm.getOperationMonitor();
        AttributeInfoCollection info = null;
        CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
        Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
        while (iter.hasNext()) {
            // Polled once per operand so a user cancel stops the loop between model opens.
            om.handleCancel();
            OperationElement elem = (OperationElement) iter.next();
            // If it not already in session then open in session
            if (!(elem.isMaster())) {
                if (elem.isOperand()) {
                    CADType ctype = elem.getCADIdentifier().getCADType();
                    info = sm.getAttributeMap().cadToPDM(ctype);
                    if (null != info) {
                        HashMap cadtopdm = info.getCADToPDMAttrListMapForAll();
                        // CADNAME should be mapped to PTC_COMMON_NAME for reports
                        if (cadtopdm.containsKey("PTC_COMMON_NAME")) {
                            Model mdl = getModel(elem);
                            if (mdl == null) {
                                // The model is reread by identifier only after a successful open;
                                // a failed open leaves the element without a model, yet the debug
                                // message is still written.
                                if (cad.open(elem)) {
                                    mdl = getModel(elem.getCADIdentifier());
                                    ((PEOperationElement)elem).setModel(mdl);
                                }
                                LogHolder.debug("Model", elem, "is brought into session");
                            }
                        }
                    }
                }
            }
        }
    }

    public static class PEUnitTable {
        public double inchesPerUnit = 0.0;
        public String label = null;
        PEUnitTable(double i_per_u, String l) {
            inchesPerUnit = i_per_u;
            label = l;
        }
    }

    /** Open an existing model report and bring it up to visibility.
     *
     * @param elem - Model to report on - typically may be the current
     * context.
     * @return boolean value - true if successful otherwise false.
     * @throws CADPDMException if underlying operation failed or is not available.
     */

    public static boolean showMCReport(OperationElement elem) throws CADPDMException {
    LogHolder.entering("PEModelHelper.showMCReport");
    Model mdl = null;
    double browserWndSize = 50.0;
    String url ="";
    try {
        Session s = PEServiceManagerHolder.get().getSession();
        if (elem.isInCAD().isTrue()) {
            mdl = getModel(elem);
            if (mdl != null) {
                Window w = s.GetModelWindow (mdl);
                if (w != null) {
                    char type = elem.getCADIdentifier().getCADType().getString().charAt(0);
                    PEConfig cfg = (PEConfig)ServiceManagerHolder.get().getConfig();
                    String mdlchkFolder = cfg.getPEModelCheckOutput();
                    // An empty model check output folder means no report location is configured,
                    // so the method returns false without touching the window.
                    if(mdlchkFolder.equals("")) {
                        LogHolder.exiting("PEModelHelper.showMCReport");
                        return false;
                    }
                    // The report name is the CAD name plus the first letter of the CAD type, so
                    // "bracket" of type "PRT" maps to "bracket.P.html", joined with a backslash.
                    url = mdlchkFolder + "\\"+elem.getCADIdentifier().getCADName() + "." + type + ".html";
                    w.SetURL(url);
                    w.SetBrowserSize(browserWndSize);
                    LogHolder.exiting("PEModelHelper.showMCReport");
                    return true;
                }
            }
        }
    } catch (jxthrowable ex) {
        throw new CADException("Error ShowMODELCHECKReport", ex);
    }
    LogHolder.exiting("PEModelHelper.showMCReport");
    return false;
    }

    /** Replace the model with a new version.
     * Typically used immediately after a new version has been
     * retrieved into the file system given by elem.getCADFile().
     *
     * @param elem - Model to replace.
     * @return Model - new model - generally will be the same as the old.
     * @throws CADPDMException
     */

    public static Model replaceModel(OperationElement elem) throws CADPDMException {
        Model result = null;
        // Only master elements are replaced; any other element returns null without changes.
        if(elem.isMaster() == true) {
            CADFile file = elem.getCADFile();
            if(file == null) {
                throw new ProgrammerException("No CADFile in "+elem);
            }
            try {
                String newDir = file.getParent();
                LogHolder.debug("Replace ", elem, " from directory ", newDir);
                Model oldmodel = null;
                oldmodel = getModel(elem);
                if (oldmodel != null) {
                    // The in-session model is renamed before it is erased so the retrieve that
                    // follows does not collide with the old name still held by the session.
                    String newName = elem.getCADIdentifier().getCADName() + "_IPEMNAME";

                    renameModel(elem, newName, false);
                    oldmodel.EraseWithDependencies();
                }
                PEOperationElement peelem = (PEOperationElement)elem;
                // The cached model is cleared so retrieveModel loads the new file instead of
                // returning the erased model.
                peelem.setModel(null);
                result = retrieveModel(elem, true);
            }
        catch(jxthrowable ex)
        {
            LogHolder.log(3, ex);
            throw new CADException("com.solneno.cadpdm.pe.PEModelHelper.msgReplaceFailed",
                                   new Object[] {elem, file.getPath()});
        }
        }
        return result;
    }

	/*
	 * Given the cad-component feature refid and its parent, get the corresponding relation and its
	 * cadid
	 */
	public static CADRelation getTargetCADRelation(OperationElement elem, String[] paths)
	throws CADPDMException{
		CADRelation results = null;
		OperationCollection c = elem.getOperationCollection();
		int n = paths.length;
		boolean foundFeature = false;
		CADRelation last = null;
		// An empty path never enters the loop, so foundFeature stays false and null is returned.
		for (int ii=0; ii < n; ii++){
			String str = paths[ii];
			CADRelation[] cr = elem.getRelations();
			foundFeature = false;
            CADIdentifier cadid = null;
			for (int jj=0; jj < cr.length;jj++) {
				// last is set before the match test, so after a full pass with no match it holds
				// the final relation; it is only returned when foundFeature is true, so the value
				// handed back is always the matched relation of the last path entry.
				last = cr[jj];
				int feature_id = ((PECADRelation)last).getModelItemID();
				String compareStr = new Integer(feature_id).toString();
				if (compareStr.equalsIgnoreCase(str)) {
					foundFeature = true;
					cadid = cr[jj].getChild();
					break;
				}
			}
			// Each path entry is matched against the relations of the element reached so far; a
			// miss ends the walk and the method returns null.
			if (!foundFeature) break;
			elem = c.get(cadid);
			// A missing child element ends the walk early while foundFeature is still true, so the
			// relation matched so far is returned even if path entries remain.
			if (elem == null) break;
		}
		if (foundFeature) {
			results = last;
		}
		return results;
	}

	/*
	* Given the path of cad-component occurrence ids, get the element that holds the
	* relation matching the last path entry
	*/
	public static OperationElement getTargetParentElem(OperationElement elem, String[] paths){
		OperationElement results = null;
		OperationCollection c = elem.getOperationCollection();
		int n = paths.length;
		OperationElement parent = null;
		boolean foundFeature = false;
		CADRelation last = null;
		for (int ii=0; ii < n; ii++){
			String str = paths[ii];
			// parent is recorded before descending, so on success it is the element owning the
			// relation that matched the last path entry, not that relation's child.
			parent = elem;
			CADRelation[] cr = elem.getRelations();
			foundFeature = false;
			CADIdentifier cadid = null;
			for (int jj=0; jj < cr.length;jj++) {
				last = cr[jj];
				CADOccIdentifier featureID = cr[jj].getCADOccIdentifier();
				// A relation without an occurrence identifier compares as an empty string, so it
				// only matches an empty path entry.
				String featureIDStr = "";
				if(featureID != null){
					featureIDStr = featureID.toString();
				}
				if (featureIDStr.equalsIgnoreCase(str)) {
					foundFeature = true;
					cadid = cr[jj].getChild();
					break;
				}
			}
			if (!foundFeature){
				break;
			}
			else
			{
				elem = c.get(cadid);
				if (elem == null) break;
			}
		}
		if(foundFeature){
			results = parent;
		}
		return results;
	}

	/**
	 * For a given UDF ModelDescriptor look up the onDisk file associated with it.
	 * @param modelData the ModelDescriptor giving the location of the file
	 * @param data the ModelDescriptor for the UDF definition file .gph
	 * @return String name of the file - null if not found.
	 * @throws CADPDMException
	 */

    public static String getUDFFileName(ModelDescriptor modelData, ModelDescriptor data) throws CADPDMException {
        File result = null;
        try {
            String path = modelData.GetPath();
            String extension = data.GetExtension();
            if (extension == null) {
                extension = "gph";
            }
            if (path != null) {
                StringBuffer name = new StringBuffer();
                name.append(data.GetInstanceName().toLowerCase());
                name.append(".");
                name.append(extension.toLowerCase());
                String nameNoVersion = data.GetFileName().toLowerCase();
                String host = modelData.GetHost();
                String device = modelData.GetDevice();
                // try the workspace
                if (path.endsWith("||")) {
                    String iPath = System.getProperty("PDM_LDB_PATH");
                    if (ObjectUtil.isEmpty(iPath)) {
                        throw new CADException("com.solneno.cadpdm.pe.PEModelHelper.msgWorkspace",
                                               new Object[] {nameNoVersion});
                    }
                    // A null or empty PDM_LDB_PATH is an error here, because the workspace path
                    // cannot be resolved without it.
                    path = new File(iPath, path.substring(0, path.length() - 2)).getAbsolutePath();
                    device = null;
                }
                // general try
                boolean windows = FileUtil.isWindows();
                if (!ObjectUtil.isEmpty(host)) {
                    LogHolder.debug("File specified by URL or UNC path.",
                                    " Host: ", host,
                                    " Device: ", device,
                                    " Path: ", path);
                    if (host.equals("file")) {
                        host = null;
                        if (!ObjectUtil.isEmpty(path) && path.startsWith("//")) {
                            if (windows) {
                                // URL or UNC
                                if (path.indexOf(":") == 3) {
                                    // URL
                                    device = StringUtil.substring(path, 2, 3);
                                    path = StringUtil.substring(path, 4);
                                } else {
                                    // UNC
                                    path = StringUtil.substring(path, 2);
                                    int i = path.indexOf("/");
                                    if (i >= 0) {
                                        host = StringUtil.substring(path, 0, i);
                                        path = StringUtil.substring(path, i + 1);
                                    }
                                }
                            } else {
                                // Off Windows, one of the two leading slashes is removed so
                                // "//dir" becomes "/dir".
                                path = path.substring(1);
                            }
                        }
                    }
                }
                File prefix = null;
                if (windows) {
                    if (!ObjectUtil.isEmpty(host)) {
                        // UNC
                        prefix = new File("\\\\" + host, path);
                        LogHolder.log(1,
                                      "UNC paths not supported.", "  Cannot find file for ",
                                      modelData.GetFullName(), " on host ", host, ".");
                    } else if (!ObjectUtil.isEmpty(device)) {
                        prefix = new File(device + ":", path);
                    } else {
                        prefix = new File(path);
                    }
                } else {
                    prefix = new File(path);
                }
                // With instance "box", extension "gph" and version 3, the first candidate is
                // "box.gph.3"; if that does not exist, the descriptor's own file name is tried in
                // the same folder.
                Integer version = data.GetFileVersion();
                if (version != null) {
                    name.append(".");
                    name.append(version);
                }
                result = new File(prefix,name.toString());
                if (!result.exists()) {
                    File resultNoVersion =  new File(prefix,nameNoVersion);
                    if (resultNoVersion.exists()) {
                        result = resultNoVersion;
                    }
                }
            }
        } catch (jxthrowable ex) {
            throw new CADException("Error while looking up model file", ex);
        }
        // A null path from the model descriptor leaves result null, so null is returned; otherwise
        // the first candidate is returned even when neither file exists.
        return result == null ? null : result.getAbsolutePath();
    }

    public static File getHighestVersionOfFile(String nameAndExtension, File[] contents) {
        File result = null;
        if (! ObjectUtil.isEmpty(contents)) {
            int n = contents.length;
            for (int ii = 0; ii < n; ii++) {
                File file = contents[ii];
                String name = file.getName();
                Object[] pv = pathAndVersion(name);
                if (nameAndExtension.equalsIgnoreCase((String)pv[0])) {
                    if (result == null) {
                        result = file;
                    } else {
                        String currentHighestVersionName = result.getName();
                        Object[] currentHighestVersionPv = pathAndVersion(currentHighestVersionName);
                        Integer testVersion = (Integer)currentHighestVersionPv[1];
                        if (testVersion == null) {
                            testVersion = -1;
                        }
                        // a file without version number counts as the lowest version
                        Integer candidateVersion = (Integer)pv[1];
                        // A candidate without a version never replaces a current pick, and a null
                        // current version counts as -1, so "a.prt.1" beats "a.prt" while two
                        // unversioned files keep the first one seen.
                        if (candidateVersion != null && candidateVersion.intValue() > testVersion.intValue()) {
                            result = file;
                        }
                    }
                }
            }
        }
        return result;
    }

	public static File getSourceModel(String srcModelName, String udfFilePath) {
		File result = null;
		String partGuess = srcModelName + ".prt";
		String assemblyGuess = srcModelName + ".asm";
		try {
			File udfFile = new File(udfFilePath);
			// Any failure, such as a path with no parent folder, is logged and yields null.
			File contents[] = udfFile.getParentFile().listFiles();
			result = getHighestVersionOfFile(partGuess,contents);
			// A part file is preferred; an assembly of the same name is tried only when no part is
			// found.
			if (result == null) {
				result = getHighestVersionOfFile(assemblyGuess,contents);
			}
		} catch (Exception exc) {
			LogHolder.debug("Error while getSourceModel", exc);
		}
		return result;
	}

	/*
	 * Checks in the same directory as the UDF file for files whose names start with
	 * <udfname>_gp.prt and returns the path of the last one in sorted order,
	 * or an empty string if there is none.
	 */
    public static String getReferenceModel(String udfFilePath) {
        String result = "";
        File file = new File(udfFilePath);
        if (file.exists()) {
        	 int fileLen = udfFilePath.length();
             int separatorIdx = udfFilePath.lastIndexOf(File.separatorChar);
             String dirPath = udfFilePath.substring(0, separatorIdx);
             String udfName = udfFilePath.substring(separatorIdx + 1, fileLen);
             // The UDF name is cut at the first dot and lower-cased, so "Hole.gph.2" looks for
             // names starting with "hole_gp.prt".
             int dot=udfName.indexOf(".");
             udfName=udfName.substring(0,dot);
             String refPart = udfName.toLowerCase() + "_gp" + ".prt";
             // The last name in sorted order is returned, so "x_gp.prt.10" sorts before
             // "x_gp.prt.9" and version 9 wins; the comparison is by string, not by number.
             String refMdlFileName = null;
             File resultDir = new File(dirPath);
             if (resultDir.exists() && resultDir.isDirectory()) {
                ArrayList fileList = new ArrayList();
                File [] files = resultDir.listFiles();
                for (int r=0; r<files.length; r++) {
                   String fileName = files[r].getName();
                   if (fileName.startsWith(refPart)) {
                      fileList.add(fileName);
                   }
                }
                if (fileList.size() > 0) {
                   Collections.sort(fileList);
                   refMdlFileName = (String)fileList.get(fileList.size() - 1);
                }
             }
             if (! ObjectUtil.isEmpty(refMdlFileName)) {
                 result = dirPath + File.separator + refMdlFileName;
             }
        }
        return result;
    }

    /*
     *  Given the path/file.Type, the file might exist with or without version number.
     */
    public static String getActualFile(String filePath) throws CADPDMException {
    	File file = new File(filePath);
    	// An existing path is returned unchanged; otherwise the path is treated as a prefix and
    	// the last matching name in sorted order is used.
    	if(file.exists()==false) {
       	 int fileLen = filePath.length();
       	 int separatorIdx = filePath.lastIndexOf(File.separatorChar);
       	 String dirPath = filePath.substring(0, separatorIdx);
       	 String name = filePath.substring(separatorIdx + 1, fileLen);
    	 File resultDir = new File(dirPath);
    	 String actualFile = null;
         // If the parent folder does not exist, the original path is returned unchanged and no
         // error is raised.
         if (resultDir.exists() && resultDir.isDirectory()) {
            File [] allFiles = resultDir.listFiles();
            ArrayList fileList = new ArrayList();
            for(int i=0;i<allFiles.length;i++) {
            	String fileName = allFiles[i].getName();
            	if (fileName.startsWith(name)) {
                    fileList.add(fileName);
                }
            }
            if (fileList.size() > 0) {
                // Sorting is by string, so among "a.prt.2" and "a.prt.10" the name "a.prt.2" is
                // picked; a prefix match can also pick up longer names such as "a.prt_old".
                Collections.sort(fileList);
                actualFile = (String)fileList.get(fileList.size() - 1);
            }
            if(actualFile==null) {
                throw new CADException("com.solneno.cadpdm.pe.PEModelHelper.msgFileNotExist",
                        new Object[] { name, resultDir });
            }
            filePath = dirPath + File.separator + actualFile;
         }
    	}
        return filePath;
    }

   /**
    * To get the Creo model corresponding to selected UDF file, starting from the
    * default target directory.
    * @param udfFilePath
    * @return File corresponding to selected model file
    */
	public static File getModelsForUDF(String udfFilePath) {
		ServiceManager sm = ServiceManagerHolder.get();
            JFileChooser chooser = new JFileChooser();
            int fileLen = udfFilePath.length();
            int separatorIdx = udfFilePath.lastIndexOf(File.separatorChar);
            String udfName = udfFilePath.substring(separatorIdx + 1, fileLen);
            int dotIndex=udfName.indexOf(".");
            udfName=udfName.substring(0,dotIndex);
            udfName = udfName.toUpperCase();
            String title = StringUtil.replace(sm.getResourceBundle(),
                    "com.solneno.cadpdm.pe.PEModelHelper.msgSelectUDFModel",
                    new String[] {udfName});
            chooser.setDialogTitle(title);
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            chooser.setMultiSelectionEnabled(false);
        File selectedFile=null;
        File dir = null;
        try {
          PEOperationHandler pe = (PEOperationHandler)sm.getCADOperationHandler();
          dir = pe.getDefaultTargetDirectory();
          chooser.setCurrentDirectory(dir);
          // A cancelled dialog or any exception leaves the result null.
          if (chooser.showOpenDialog(chooser) == JFileChooser.APPROVE_OPTION) {
              selectedFile=chooser.getSelectedFile();
          }
        } catch (Exception e) {
            LogHolder.debug(e.getLocalizedMessage());
    	}
        return selectedFile;
	}

	/**
	 * Retrieve the model name from the UDF file, we can call this method,
	 * if the actual model doesn't exists and while allocating the JT file,
	 * so that we can attach the JT file with original Creo model's references.
	 * @param udfFilePath
	 * @return the model name, or null if none is found
	 * @throws IOException
	 */
	public static String getModelNameFromUDFFile(String udfFilePath) throws IOException {
		String modelName = null;
		FileReader fr = new FileReader(udfFilePath);
		BufferedReader bfr = new BufferedReader(fr);
		try {
		while (true) {
			String str = bfr.readLine();
			if (str != null) {
				if (str.indexOf("@model_name") != -1) {// Get the line with @model_name
					// The model name is the last space-separated word on the line after the
					// @model_name marker; reading past the end of the file here fails on a null
					// line.
					String mdlNameStr = bfr.readLine();// Get next line for model name
					int len = mdlNameStr.length();
					int lastIndex = mdlNameStr.lastIndexOf(" ");
					modelName = mdlNameStr.substring(lastIndex + 1, len);
					// A family table name such as "bolt<generic>" becomes "bolt~".
					if (modelName.indexOf("<") != -1) {
						String [] familyTableSource=modelName.split("<");
						modelName=familyTableSource[0]+"~";
					}
					break;
				} else if (str.indexOf("#END_OF_P_OBJECT") != -1) {
					break;
				}
			} else {
				break;
			}
		}
		} finally {
			// The reader is closed even if parsing throws.
			bfr.close();
		}
		return modelName;
	}
}
