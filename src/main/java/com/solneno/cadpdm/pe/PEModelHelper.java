package com.solneno.cadpdm.pe;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcExceptions.XInvalidEnumValue;
import com.ptc.pfc.pfcFamily.FamilyMember;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcSimpRep.SimpRep;
import com.ptc.pfc.pfcSimpRep.SimpRepType;
import com.ptc.pfc.pfcSolid.Solid;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.util.FileUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PEModelHelper {
	
	    public static class PEUnitTable {
	        public double inchesPerUnit = 0.0;
	        public String label = null;
	
	        PEUnitTable(double inchesPerUnit, String label) {
	            this.inchesPerUnit = inchesPerUnit;
	            this.label = label;
	        }
	    }
    public static final CADType ASM_TYPE;
    public static final CADType DGM_TYPE;
    public static final CADType DRW_TYPE;
    public static final CADType FRM_TYPE;
    public static final CADType LAY_TYPE;
    public static final CADType MFG_TYPE;
    public static final CADType MRK_TYPE;
    public static final CADType PRT_TYPE;
    public static final CADType GPH_TYPE;
    public static final CADType REP_TYPE;
    public static final CADType SEC_TYPE;
    public static final CADType CEM_TYPE;
    public static final CADType JT_TYPE;
    private static final Map _templateType;
	    public static final int UNIT_INCH = 1;
	    public static final int UNIT_FOOT = 2;
	    public static final int UNIT_MM = 11;
	    public static final int UNIT_CM = 12;
	    public static final int UNIT_M = 13;
	    public static final int UNIT_MCM = 14;
	    public static final double INCH_IN_INCH = 1.0;
	    public static final double FOOT_IN_INCH = 12.0;
	    public static final double MCM_IN_INCH = 3.937007874015748e-05;
	    public static final double MM_IN_INCH = 0.03937007874015748;
	    public static final double CM_IN_INCH = 0.3937007874015748;
	    public static final double M_IN_INCH = 39.37007874015748;
	
	    public static final double MIL_IN_INCH = 0.001;
	    public static final double INCH_IN_MM = 25.4;
	    private static Model _asmModelforInsert;
	    private static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
	    private static PEUnitTable[] _peUnitTable;
	    private static int[] _peCADUnitTable;
	    private static final String MSG_CREATE_NOT_SUPPORTED = "com.solneno.cadpdm.pe.PEModelHelper.msgNoCreate";
	    private static final String MSG_MARKUP_CANNOT_RETRIEVE = "com.solneno.cadpdm.pe.PEModelHelper.msgMarkupRetrieve";
	    private static final String MSG_MARKUP_NOT_SUPPORTED = "com.solneno.cadpdm.pe.PEModelHelper.msgNoMarkup";
	    private static final String MSG_REGEN_FAILED = "com.solneno.cadpdm.pe.PEModelHelper.msgRegenFailed";
	    private static final String MSG_RETRIEVE_FAILED = "com.solneno.cadpdm.pe.PEModelHelper.msgRetrieveFailed";
	    private static final String MSG_BULK_RETRIEVE_FAILED = "com.solneno.cadpdm.pe.PEModelHelper.msgBulkRetrieveFailed";
	    private static final String MSG_REPLACE_FAILED = "com.solneno.cadpdm.pe.PEModelHelper.msgReplaceFailed";
	    private static final String MSG_RETRIEVE_ERROR = "com.solneno.cadpdm.pe.PEModelHelper.msgRetrieveError";
	    private static final String MSG_RETRIEVE_ERROR_DETAIL = "com.solneno.cadpdm.pe.PEModelHelper.msgRetrieveErrorDtl";
	    private static final String MSG_WORKSPACE = "com.solneno.cadpdm.pe.PEModelHelper.msgWorkspace";
	    private static final String MSG_SELECT_UDF_MODEL = "com.solneno.cadpdm.pe.PEModelHelper.msgSelectUDFModel";
	    private static final String MSG_FILE_NOT_EXIST = "com.solneno.cadpdm.pe.PEModelHelper.msgFileNotExist";
	    private static final String MSG_OPEN_DR_DUPLICATE_PROGRESS = "com.solneno.cadpdm.pe.PEModelHelper.msgOpenDrDuplicateProgress";
	    private static Map _modelTypeMap;
	    private static final int MP_AREA = 1;
	    private static final int MP_COGX = 2;
	    private static final int MP_COGY = 3;
	    private static final int MP_COGZ = 4;
	    private static final int MP_DENSITY = 5;
	    private static final int MP_IXX = 6;
	    private static final int MP_IXY = 7;
	    private static final int MP_IXZ = 8;
	    private static final int MP_IYY = 9;
	    private static final int MP_IYZ = 10;
	    private static final int MP_IZZ = 11;
	    private static final int MP_MASS = 12;
	    private static final int MP_VOLUME = 13;
	    private static final Map _massPropMap;
	    private static boolean _hasRetrievalErrorsMethodNeedsInit;
	    private static Method _hasRetrievalErrorsMethod;
	    private static boolean _getCellIsDefaultMethodNeedsInit;
	    private static Method _getCellIsDefaultMethod;
	    private static boolean _eraseWithDependenciesMethodNeedsInit;
	    private static Method _eraseWithDependenciesMethod;
	    private static int _featStatusActive;
	    private static int[] _featStatus;
	    private static int[] _masterFeatStatus;
	    private static Collection _actionListeners;
	    private static Collection _retrievalErrorCollection;

	    static {
        TypeFactory f = TypeFactory.getFactory();
        ASM_TYPE = f.getCADType("ASM");
        PRT_TYPE = f.getCADType("PRT");
        GPH_TYPE = f.getCADType("GPH");
        DRW_TYPE = f.getCADType("DRW");
        SEC_TYPE = f.getCADType("SEC");
        LAY_TYPE = f.getCADType("LAY");
        FRM_TYPE = f.getCADType("FRM");
        MFG_TYPE = f.getCADType("MFG");
        DGM_TYPE = f.getCADType("DGM");
        REP_TYPE = f.getCADType("REP");
        MRK_TYPE = f.getCADType("MRK");
        CEM_TYPE = f.getCADType("CEM");
        JT_TYPE = f.getCADType("JT");
        _templateType = new HashMap(3);
        _templateType.put("asm", ASM_TYPE);
        _templateType.put("prt", PRT_TYPE);
        _templateType.put("drw", DRW_TYPE);
        _asmModelforInsert = null;
		        // Sparse table indexed by the UNIT_* codes (1, 2, 11 to 14); other slots stay
		        // null, so callers must index only with those codes. Each entry gives the size of
		        // one unit in inches, e.g. MM is 1/25.4 = 0.03937.
		        _peUnitTable = new PEUnitTable[16];
		        _peUnitTable[1] = new PEUnitTable(1.0, "INCH");
		        _peUnitTable[2] = new PEUnitTable(12.0, "FOOT");
		        _peUnitTable[11] = new PEUnitTable(0.03937007874015748, "MM");
		        _peUnitTable[12] = new PEUnitTable(0.3937007874015748, "CM");
		        _peUnitTable[13] = new PEUnitTable(39.37007874015748, "M");
	
		        _peUnitTable[14] = new PEUnitTable(3.937007874015748e-05, "MCM");
	
		        // Maps another unit numbering onto the UNIT_* codes, e.g. index 5 to UNIT_MM (11);
		        // unlisted indexes yield 0, which is not a valid UNIT_* code.
		        _peCADUnitTable = new int[16];
		        _peCADUnitTable[14] = 1;
		        _peCADUnitTable[15] = 2;
		        _peCADUnitTable[5] = 11;
		        _peCADUnitTable[6] = 12;
		        _peCADUnitTable[8] = 13;
		        _peCADUnitTable[4] = 14;
		        _modelTypeMap = null;
		        // Looks up a PRO_MP_* name to its MP_* constant; the values must stay equal to the
		        // MP_* fields above.
		        _massPropMap = new HashMap(15);
		        _massPropMap.put("PRO_MP_AREA", new Integer(1));
		        _massPropMap.put("PRO_MP_COGX", new Integer(2));
		        _massPropMap.put("PRO_MP_COGY", new Integer(3));
		        _massPropMap.put("PRO_MP_COGZ", new Integer(4));
		        _massPropMap.put("PRO_MP_DENSITY", new Integer(5));
		        _massPropMap.put("PRO_MP_IXX", new Integer(6));
		        _massPropMap.put("PRO_MP_IXY", new Integer(7));
		        _massPropMap.put("PRO_MP_IXZ", new Integer(8));
		        _massPropMap.put("PRO_MP_IYY", new Integer(9));
		        _massPropMap.put("PRO_MP_IYZ", new Integer(10));
		        _massPropMap.put("PRO_MP_IZZ", new Integer(11));
		        _massPropMap.put("PRO_MP_MASS", new Integer(12));
		        _massPropMap.put("PRO_MP_VOLUME", new Integer(13));
		
		        // The reflective methods are resolved lazily; a NeedsInit flag of true means the
		        // lookup has not been attempted yet, so a null Method after init means it was not
		        // found.
		        _hasRetrievalErrorsMethodNeedsInit = true;
		        _hasRetrievalErrorsMethod = null;
		        _getCellIsDefaultMethodNeedsInit = true;
		        _getCellIsDefaultMethod = null;
		        _eraseWithDependenciesMethodNeedsInit = true;
		        _eraseWithDependenciesMethod = null;
		        _featStatusActive = 0;
		        _featStatus = null;
		        _masterFeatStatus = null;
		        _actionListeners = null;
		        _retrievalErrorCollection = null;
		    }

	    private PEModelHelper() {}

	    public static boolean isAssembly(OperationElement elem) {
        return elem.getCADIdentifier().getCADType().equals(ASM_TYPE);
    }
	    public static boolean isAssembly(CADIdentifier id) {
        return id.getCADType().equals(ASM_TYPE);
    }
	    public static boolean isPart(OperationElement elem) {
        return elem.getCADIdentifier().getCADType().equals(PRT_TYPE);
    }
	    public static boolean isPart(CADIdentifier id) {
        return id.getCADType().equals(PRT_TYPE);
    }
	    public static boolean isGPH(OperationElement elem) {
        return elem.getCADIdentifier().getCADType().equals(GPH_TYPE);
    }
	    public static boolean isGPH(CADIdentifier id) {
        return id.getCADType().equals(GPH_TYPE);
    }
	    public static boolean isDrawing(OperationElement elem) {
        return elem.getCADIdentifier().getCADType().equals(DRW_TYPE);
    }
	    public static boolean isDrawing(CADIdentifier id) {
        return id.getCADType().equals(DRW_TYPE);
    }
	    public static boolean isMfg(OperationElement elem) {
        return elem.getCADIdentifier().getCADType().equals(MFG_TYPE);
    }
	    public static boolean isMfg(CADIdentifier id) {
        return id.getCADType().equals(MFG_TYPE);
    }
	    public static boolean isDiagram(OperationElement elem) {
        return elem.getCADIdentifier().getCADType().equals(DGM_TYPE);
    }
	    public static boolean isDiagram(CADIdentifier id) {
        return id.getCADType().equals(DGM_TYPE);
    }
	    public static boolean isReport(OperationElement elem) {
        return elem.getCADIdentifier().getCADType().equals(REP_TYPE);
    }
	    public static boolean isReport(CADIdentifier id) {
        return id.getCADType().equals(REP_TYPE);
    }
	    public static boolean isMarkup(OperationElement elem) {
        return elem.getCADIdentifier().getCADType().equals(MRK_TYPE);
    }
	    public static boolean isMarkup(CADIdentifier id) {
        return id.getCADType().equals(MRK_TYPE);
    }
	    public static boolean isLayout(OperationElement elem) {
        return elem.getCADIdentifier().getCADType().equals(LAY_TYPE);
    }
	    public static boolean isCEM(OperationElement elem) {
        return elem.getCADIdentifier().getCADType().equals(CEM_TYPE);
    }
	    public static boolean isLayout(CADIdentifier id) {
        return id.getCADType().equals(LAY_TYPE);
    }
	    public static boolean isCEM(CADIdentifier id) {
        return id.getCADType().equals(CEM_TYPE);
    }
	    public static boolean isFormat(OperationElement elem) {
        return elem.getCADIdentifier().getCADType().equals(FRM_TYPE);
    }
	    public static boolean isFormat(CADIdentifier id) {
        return id.getCADType().equals(FRM_TYPE);
    }
	    public static boolean isSketch(OperationElement elem) {
        return elem.getCADIdentifier().getCADType().equals(SEC_TYPE);
    }
	    public static boolean isSketch(CADIdentifier id) {
        return id.getCADType().equals(SEC_TYPE);
    }
	    public static PEIdentifier getCADIdentifier(Model mdl) throws CADPDMException {
        PEIdentifier result = null;
        try {
            result = getCADIdentifier(mdl.GetDescr());
        } catch (jxthrowable e) {
            throw new CADException("Cannot get model descriptor", e);
        }
        return result;
    }
	    public static PEIdentifier getCADIdentifier(ModelDescriptor data) throws CADPDMException {
        PEIdentifier result = null;
        try {
            String name = data.GetInstanceName();
            String type = data.GetExtension();
            // A '#' in the instance name marks a name the session could not resolve; the generic
            // name replaces it when known, otherwise the mangled name is kept and only logged.
            if (name != null && name.indexOf('#') != -1) {
                String generic = data.GetGenericName();
                if (!ObjectUtil.isEmpty(generic)) {
                    name = generic;
                } else {
                    LogHolder.log(1, "Mangled name \"", name, "\" in external reference, actual name unknown");
                    LogHolder.log(2, "The problem might be solved by opening ", name.substring(name.indexOf('#')),
                            "* in session");
                }
            }
            result = new PEIdentifier(name, type);
        } catch (jxthrowable e) {
            throw new CADException("Cannot get model identity", e);
        }
        return result;
    }
	    /**
	     * For a family table instance this returns the identity of the topmost generic rather than
	     * the direct generic. It returns null, after logging, when the instance has a generic but
	     * is not in session.
	     */
	    public static PEIdentifier getTopGenericCADIdentifier(ModelDescriptor data) throws CADPDMException {
        PEIdentifier result = null;
        try {
            String generic = data.GetGenericName();
            if (ObjectUtil.isEmpty(generic)) {
                result = getCADIdentifier(data);
            } else {
                Model mdl = getModel(data);
                if (mdl != null) {
                    // The cast relies on a model that has a generic name being a FamilyMember.
                    ModelDescriptor topGenData = ((FamilyMember) mdl).GetTopGenericInfo();
                    result = getCADIdentifier(topGenData);
                } else {
                    LogHolder.log(99, "Cannot get the top generic model identity: ", data.GetGenericName(),
                            " for instance: ", data.GetInstanceName());
                }
            }
        } catch (jxthrowable e) {
            throw new CADException("Cannot get top generic model identity", e);
        }
        return result;
    }
	
	    /**
	     * Same name handling as getCADIdentifier, but the type is always "gph" regardless of the
	     * descriptor's extension.
	     */
	    public static PEIdentifier getGPHCADIdentifier(ModelDescriptor data) throws CADPDMException {
        PEIdentifier result = null;
        try {
            String name = data.GetInstanceName();
            String type = "gph";
            if (name != null && name.indexOf('#') != -1) {
                String generic = data.GetGenericName();
                if (!ObjectUtil.isEmpty(generic)) {
                    name = generic;
                } else {
                    LogHolder.log(1, "Mangled name \"", name, "\" in external reference, actual name unknown");
                    LogHolder.log(2, "The problem might be solved by opening ", name.substring(name.indexOf('#')),
                            "* in session");
                }
            }
            result = new PEIdentifier(name, type);
        } catch (jxthrowable e) {
            throw new CADException("Cannot get model identity", e);
        }
        return result;
    }
	    public static String getFileName(CADIdentifier id) {
        // Lower-cases name and type and always appends version ".1", e.g. BRACKET/PRT gives
        // "bracket.prt.1".
        return id.getCADName().toLowerCase() + "." + id.getCADType().getString().toLowerCase() + ".1";
    }
	    /**
	     * Prefers the model in session, then the top generic in session, then the generic's stored
	     * file. Returns null for non-native models or when no file is known.
	     */
	    public static String getFileName(OperationElement elem) throws CADPDMException {
        String result = null;
        Model mdl = getModel(elem);
        if (mdl != null) {
            if (isNativeModel(mdl)) {
                result = getFileName(mdl);
            }
        } else {
            OperationElement generic = getTopGenericElement(elem);
            mdl = getModel(generic);
            if (mdl != null) {
                if (isNativeModel(mdl)) {
                    result = getFileName(mdl);
                }
            } else {
                CADFile f = generic.getCADFile();
                if (f.hasFile()) {
                    result = f.getPath();
                }
            }
        }
        return result;
    }

	    public static String getFileName(Model mdl) throws CADPDMException {
        String result = null;
        try {
            // The file of an instance is the file of its top generic, since family instances have
            // no file of their own.
            Model topmdl = getTopGenericModel(mdl);
            if (isNativeModel(topmdl)) {
                ModelDescriptor descr = topmdl.GetDescr();
                result = getFileName(descr);
            }
        } catch (jxthrowable e) {
            // An unknown model type is treated as "no file" and only logged; every other failure
            // is rethrown.
            if (!(e instanceof XInvalidEnumValue)) {
                throw new CADException("Error while looking up model file", e);
            }
            LogHolder.log(1, "Cannot get current model type: ", e);
            LogHolder.log(1, e);
        }
        return result;
    }
	    /**
	     * Precondition: the model must not be in session. The parent element's directory is
	     * searched first, then the session working directory.
	     */
	    public static File getFileForModelNotInSession(ModelDescriptor data, OperationElement parentElem)
            throws CADPDMException {
        File result = null;
        Model testMdl = getModel(data);
        if (testMdl != null) {
            throw new ProgrammerException("Do not use this method if the model is in session");
        }
        try {
            Session s = PEServiceManagerHolder.get().getSession();
            File parentDir = null;
            if (parentElem != null) {
                parentDir = parentElem.getCADFile().getParentFile();
                result = getFileForModelNotInSession(data, parentDir);
            }
            if (result == null) {
                File workDir = new File(s.GetCurrentDirectory());
                // the working directory is only searched if it was not already searched as the parent directory
                if (parentDir == null || !workDir.getPath().equalsIgnoreCase(parentDir.getPath())) {
                    result = getFileForModelNotInSession(data, workDir);
                }
            }
        } catch (Exception e) {
            throw new CADException("Error while getFileForModelNotInSession(ModelDescriptor data)", e);
        }
        return result;
    }

	    public static File getFileForModelNotInSession(ModelDescriptor data, File dir) throws CADPDMException {
        File result = null;
        try {
            String targetFilename = data.GetFileName();
            // listFiles returns null when dir is not a readable directory; whatever
            // getHighestVersionOfFile does with that, any exception is wrapped in a CADException.
            File[] contents = dir.listFiles();
            result = getHighestVersionOfFile(targetFilename, contents);
        } catch (Exception e) {
            throw new CADException("Error while getFileForModelNotInSession(ModelDescriptor data)", e);
        }
        return result;
    }

	    public static String getFileName(ModelDescriptor data) throws CADPDMException {
        File result = null;
        try {
            String path = data.GetPath();
            if (path != null) {
                StringBuffer name = new StringBuffer();
                name.append(data.GetInstanceName().toLowerCase());
                name.append(".");
                name.append(data.GetExtension().toLowerCase());
                String nameNoVersion = name.toString();
                String host = data.GetHost();
                String device = data.GetDevice();
                // A path ending in "||" is resolved against the PDM_LDB_PATH system property with
                // the two bar characters stripped; the device is dropped because the property
                // supplies the full root. Without the property set, the lookup fails with
                // MSG_WORKSPACE naming the unversioned file.
                if (path.endsWith("||")) {
                    String iPath = System.getProperty("PDM_LDB_PATH");
                    if (ObjectUtil.isEmpty(iPath)) {
                        throw new CADException(MSG_WORKSPACE, new Object[] { nameNoVersion });
                    }
                    path = new File(iPath, path.substring(0, path.length() - 2))
                            .getAbsolutePath();
                    device = null;
                }
                boolean windows = FileUtil.isWindows();
                if (!ObjectUtil.isEmpty(host)) {
                    LogHolder.debug("File specified by URL or UNC path.", " Host: ", host, " Device: ", device,
                            " Path: ", path);
                    if (host.equals("file")) {
                        // path = //host/device/path
                        host = null;
                        // For a "file" host the path carries the real host or drive after "//". On
                        // Windows, "//C:/dir" has its colon at index 3, giving device "C" and path
                        // "dir"; "//srv/dir" gives host "srv" and path "dir". Elsewhere only the
                        // first slash is dropped, so "//dir" becomes "/dir".
                        if (!ObjectUtil.isEmpty(path) && path.startsWith("//")) { // file URL or UNC path
                            if (windows) {
                                if (path.indexOf(":") == 3) {
                                    // It is a URL for a drive
                                    device = StringUtil.substring(path, 2, 3);
                                    path = StringUtil.substring(path, 4);// ignore
                                                                         // colon
                                                                         // and
                                                                         // slash
                                } else {
                                    // There is a hostname after the prefix
                                    path = StringUtil.substring(path, 2);// get
                                                                         // rid
                                                                         // of
                                                                         // initial
                                                                         // "//"
                                    int i = path.indexOf("/");
                                    if (i >= 0) {
                                        host = StringUtil.substring(path, 0, i);
                                        path = StringUtil.substring(path, i + 1);// ignore
                                                                                 // slash
                                    }
                                }
                            } else {
                                path = path.substring(1);// just get rid of
                                                         // initial slash
                            }
                        }
                    }
                }
                File prefix = null;
                if (windows) {
                    if (!ObjectUtil.isEmpty(host)) {
                        // A UNC prefix is still built so the result path can be formed, but the
                        // log records that such paths are not supported.
                        prefix = new File("\\\\" + host, path);
                        LogHolder.log(1, "UNC paths not supported.", "  Cannot find file for ", data.GetFullName(),
                                " on host ", host, ".");
                    } else if (!ObjectUtil.isEmpty(device)) {
                        prefix = new File(device + ":", path);
                    } else {
                        prefix = new File(path);
                    }
                } else { // *nix pathing
                    prefix = new File(path);
                }
                // The versioned name is tried first, e.g. "bracket.prt.3"; if that file does not
                // exist the unversioned "bracket.prt" is used when present, otherwise the
                // nonexistent versioned path is returned anyway.
                Integer version = data.GetFileVersion();
                if (version != null) {
                    name.append(".");
                    name.append(version);
                }
                result = new File(prefix, name.toString());
                if (!result.exists()) {
                    File resultNoVersion = new File(prefix, nameNoVersion);
                    if (resultNoVersion.exists()) {
                        result = resultNoVersion;
                    }
                }
            }
        } catch (jxthrowable e) {
            throw new CADException("Error while looking up model file", e);
        }
        // Returns null only when the descriptor has no path; a returned path need not exist on
        // disk.
        return result == null ? null : result.getAbsolutePath();
    }

	    /**
	     * Returns null, not FALSE, when the element's model is not in session, so callers can tell
	     * "unknown" from "unmodified".
	     */
	    public static Boolean isModified(OperationElement elem) throws CADPDMException {
        Boolean result = null;
        Model mdl = getModel(elem);
        if (mdl != null) {
            try {
                result = mdl.GetIsModified() ? Boolean.TRUE : Boolean.FALSE;
            } catch (jxthrowable e) {
                throw new CADException("Error while querying modification flag for " + elem, e);
            }
        }
        return result;
    }
	    /**
	     * True for any active representation whose type value is not 0, i.e. anything other than
	     * master; non-Solid models always give false.
	     */
	    public static boolean isSimpRep(Model mdl) throws CADPDMException {
        boolean result = false;
        try {
            if (mdl instanceof Solid) {
                SimpRep rep = ((Solid) mdl).GetActiveSimpRep();
                SimpRepType srt = rep.GetSimpRepType();
                int value = srt.getValue();
                if (value != 0) {
                    result = true;
                }
            }
        } catch (jxthrowable e) {
            throw new CADException("Error querying model for active simprep", e);
        }
        return result;
    }
	    public static boolean isMasterRep(Model mdl) throws CADPDMException {
        boolean result = false;
        try {
            if (mdl instanceof Solid) {
                SimpRep rep = ((Solid) mdl).GetActiveSimpRep();
                int value = getSimpRepType(rep);
                // Type value 0 is the master representation; isUserDefinedRep tests for value 1
                // instead.
                if (value == 0) { // is master
                    result = true;
                }
            }
        } catch (jxthrowable e) {
            throw new CADException("Error querying model for active simprep", e);
        }
        return result;
    }
	    public static boolean isUserDefinedRep(Model mdl) throws CADPDMException {
        boolean result = false;
        try {
            if (mdl instanceof Solid) {
                SimpRep rep = ((Solid) mdl).GetActiveSimpRep();
                int value = getSimpRepType(rep);
                if (value == 1) {
                    result = true;
                }
            }
        } catch (jxthrowable e) {
            throw new CADException("Error querying model for active simprep", e);
        }
        return result;
    }
	    public static boolean isUserDefinedRep(SimpRep rep) throws CADPDMException {
        boolean result = false;
        int value = getSimpRepType(rep);
        if (value == 1) {
            result = true;
        }
        return result;
    }
	
}
