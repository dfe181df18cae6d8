/*
 * Static helpers that connect the PDM operation model (OperationElement, CADIdentifier,
 * OperationCollection) to models in the running CAD session through the pfc API. They classify
 * elements by CADType, find session models and their files, retrieve, rename, erase and save
 * models, and read parameters, units, transforms, suppression and simplified reps. Opening starts
 * in retrieveModel(OperationElement, boolean, Collection), which either does a plain open through
 * retrieveModel(OperationElement, boolean) or resolves deferred renames: it renames children to
 * their old names, opens the parent, renames the children back, replays pending family table
 * operations and saves. Shared static state includes lazily built type maps, reflective Method
 * lookups, the retrieval error collection, the installed action listeners and the cached insert
 * model; handleRetrievalErrors(Model) fills the collection that handleRetrievalErrors() reports
 * and clears, and setAsmModelForInsert must run before the insert getters.
 */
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
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import com.ptc.cipjava.XNativeException;
import com.ptc.pfc.pfcExceptions.XModelNotInSession;
import com.ptc.pfc.pfcExceptions.XToolkitBadInputs;
import com.ptc.pfc.pfcFamily.FamilyTableRow;
import com.ptc.pfc.pfcFamily.FamilyTableRows;
import com.ptc.pfc.pfcModel.Dependencies;
import com.ptc.pfc.pfcModel.ModelType;
import com.ptc.pfc.pfcModel.Models;
import com.ptc.pfc.pfcModel.pfcModel;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.MasterComparable;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ThreeState;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import com.ptc.pfc.pfcFamily.FamColComp;
import com.ptc.pfc.pfcFamily.FamColCompModel;
import com.ptc.pfc.pfcFamily.FamilyTableColumn;
import com.ptc.pfc.pfcFamily.FamilyTableColumns;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcModelItem.ParamValues;
import com.ptc.pfc.pfcWindow.Window;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADRelationAnalyzer;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.FamilyTableContainer;
import java.util.LinkedHashMap;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMConnection;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.StampHelper;
import com.ptc.cipjava.intseq;
import com.ptc.pfc.pfcAssembly.Assembly;
import com.ptc.pfc.pfcAssembly.ComponentPath;
import com.ptc.pfc.pfcAssembly.pfcAssembly;
import com.ptc.pfc.pfcBase.Matrix3D;
import com.ptc.pfc.pfcComponentFeat.ComponentFeat;
import com.ptc.pfc.pfcModelItem.ModelItemType;
import com.ptc.pfc.pfcModelItem.ModelItems;
import com.ptc.pfc.pfcPart.Part;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.TransformationMatrix;
import com.solneno.cadpdm.printers.ListPrinter;
import com.ptc.pfc.pfcBase.ActionListener;
import com.ptc.pfc.pfcBase.UnitType;
import com.ptc.pfc.pfcFeature.Feature;
import com.ptc.pfc.pfcFeature.FeatureStatus;
import com.ptc.pfc.pfcModelItem.Parameter;
import com.ptc.pfc.pfcModelItem.ParameterOwner;
import com.ptc.pfc.pfcSolid.MassProperty;
import com.ptc.pfc.pfcSolid.RegenInstructions;
import com.ptc.pfc.pfcSolid.pfcSolid;
import com.ptc.pfc.pfcUnits.Unit;
import com.ptc.pfc.pfcUnits.UnitConversionFactor;
import com.ptc.pfc.pfcUnits.UnitSystem;
import com.solneno.cadpdm.CADUnits;
import com.solneno.cadpdm.CADUnitsException;
import java.io.IOException;
import com.ptc.pfc.pfcFeature.FeaturePattern;
import com.ptc.pfc.pfcFeature.FeatureType;
import com.ptc.pfc.pfcFeature.Features;
import com.solneno.cadpdm.AbstractOperationElement;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.DefaultCADRelation;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.util.UserCancelException;
import java.io.BufferedReader;
import java.io.FileReader;
import javax.swing.JFileChooser;
import com.ptc.pfc.pfcModelItem.ModelItem;
import com.ptc.pfc.pfcWindow.Windows;
import com.ptc.pfc.pfcMFG.MFG;
import com.solneno.cadpdm.AttributeCopyException;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMOperationHandler;

/**
 * PEModelHelper provides a a number of static methods that retrieve information
 * about Pro/ENGINEER models.
 * 
 */
public class PEModelHelper {
	
	    /**
	     * Pairs a scale, in inches per unit, with a display label; instances live in _peUnitTable
	     * at the index of their unit code and are read through getPEInchesPerUnit and
	     * getPEUnitLabel.
	     */
	    public static class PEUnitTable {
	        public double inchesPerUnit = 0.0;
	        public String label = null;
	
	        PEUnitTable(double inchesPerUnit, String label) {
	            this.inchesPerUnit = inchesPerUnit;
	            this.label = label;
	        }
	    }
    /**
     * Resolved once in the static initializer by asking TypeFactory for the type string; the isX
     * predicates compare an element's CADType to these with equals, and the map builders use them
     * as keys.
     */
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
	/**
	 * Maps filename extensions to their CADType equivalents
	 */
	private static final Map _templateType;
	    /**
	     * Unit codes used as indexes into _peUnitTable; only slots 1, 2 and 11 to 14 are filled,
	     * so other codes below 16 find a null entry.
	     */
	    public static final int UNIT_INCH = 1;
	    public static final int UNIT_FOOT = 2;
	    public static final int UNIT_MM = 11;
	    public static final int UNIT_CM = 12;
	    public static final int UNIT_M = 13;
	    public static final int UNIT_MCM = 14;
	    /**
	     * Inches per one of the named unit, e.g. MM_IN_INCH is 1/25.4 = 0.03937 and M_IN_INCH is
	     * 1000/25.4 = 39.37; the static initializer repeats the same literals when it fills
	     * _peUnitTable.
	     */
	    public static final double INCH_IN_INCH = 1.0;
	    public static final double FOOT_IN_INCH = 12.0;
	    public static final double MCM_IN_INCH = 3.937007874015748e-05;
	    public static final double MM_IN_INCH = 0.03937007874015748;
	    public static final double CM_IN_INCH = 0.3937007874015748;
	    public static final double M_IN_INCH = 39.37007874015748;
	
	    /**
	     * MIL_IN_INCH gives inches per mil (0.001); INCH_IN_MM goes the other way and gives
	     * millimetres per inch (25.4).
	     */
	    public static final double MIL_IN_INCH = 0.001;
	    public static final double INCH_IN_MM = 25.4;
	    /**
	     * Set by setAsmModelForInsert, read by getAsmModelForInsert and
	     * getActiveModelPathForInsert, cleared by resetAsmModelForInsert; it stays null until the
	     * first set call.
	     */
	    private static Model _asmModelforInsert;
	    /**
	     * Resource-bundle keys resolved by the exception and printer classes; several methods
	     * below pass the same key text as string literals instead of these constants.
	     */
	    private static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
	    /**
	     * Sixteen slots indexed by unit code; lookups do no bounds or null check, so a code of 16
	     * or more raises ArrayIndexOutOfBoundsException and an unfilled slot such as 3 raises
	     * NullPointerException.
	     */
	    private static PEUnitTable[] _peUnitTable;
	    /**
	     * Index is a CADUnits code, value is the matching unit code from the UNIT_ constants;
	     * slots not assigned below hold 0.
	     */
	    private static int[] _peCADUnitTable;
	    /**
	     * Message keys looked up in the resource bundle when the matching CADException or progress
	     * update is raised.
	     */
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
    /**
     * Maps from CADType to ProE ModelTypes
     */
    private static Map _modelTypeMap;
	    /**
	     * Codes stored as values in _massPropMap and switched on in getMassPropertyParameterValue
	     * to pick which mass property figure to read.
	     */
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
	    /**
	     * Maps a parameter name such as PRO_MP_MASS to its MP_ code; the key test is case
	     * sensitive, so "pro_mp_mass" is not recognised by isMassPropertyParameter.
	     */
	    private static final Map _massPropMap;
	    /**
	     * A NeedsInit flag is true until the reflective lookup has been tried; afterwards a null
	     * Method means the loaded API lacks that method. The retrieval-errors pair is reset here,
	     * while hasRetrievalErrors calls Solid.HasRetrievalErrors directly.
	     */
	    private static boolean _hasRetrievalErrorsMethodNeedsInit;
	    private static Method _hasRetrievalErrorsMethod;
    /** Whether the GetCellIsDefault method still has to be looked up */
    private static boolean _getCellIsDefaultMethodNeedsInit;
    /**
     * Method for getting IsDefaultCellValue
     */
    private static Method _getCellIsDefaultMethod;
    /** For erasing a model and all of its dependencies */
    private static boolean _eraseWithDependenciesMethodNeedsInit;
	    /**
	     * Resolved by erase the first time it runs; null after that means the plain Erase call is
	     * used.
	     */
	    private static Method _eraseWithDependenciesMethod;
	    /**
	     * Feature status values and the status sets filled lazily by isSuppressed; the arrays stay
	     * null until the first call for their rep kind.
	     */
	    private static int _featStatusActive;
	    /**
	     * Status set for models outside the master rep; four suppressed states.
	     */
	    private static int[] _featStatus;
	    /**
	     * Status set for the master rep; the same four states plus simplified-rep suppression.
	     */
	    private static int[] _masterFeatStatus;
	    /**
	     * Listeners added to the session; null means none installed, and the synchronized install
	     * and remove methods switch it between null and a list.
	     */
	    private static Collection _actionListeners;
    /**
     * Collection of identifiers that were not retrieved properly into session
     */
    private static Collection _retrievalErrorCollection;

	    static {
        // The CAD types are fetched first because the template map and the later model type map
        // hold them as values or keys.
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
        // Only three template extensions are known; getTemplateType lowercases the file extension
        // before the lookup, so "PRT" and "prt" both give PRT_TYPE.
        _templateType = new HashMap(3);
        _templateType.put("asm", ASM_TYPE);
        _templateType.put("prt", PRT_TYPE);
        _templateType.put("drw", DRW_TYPE);
        _asmModelforInsert = null;
		        // Example entry: index 11 holds 0.03937 inches per unit with label "MM", so
		        // getPEInchesPerUnit(11) returns 0.03937.
		        _peUnitTable = new PEUnitTable[16];
		        _peUnitTable[1] = new PEUnitTable(1.0, "INCH");
		        _peUnitTable[2] = new PEUnitTable(12.0, "FOOT");
		        _peUnitTable[11] = new PEUnitTable(0.03937007874015748, "MM");
		        _peUnitTable[12] = new PEUnitTable(0.3937007874015748, "CM");
		        _peUnitTable[13] = new PEUnitTable(39.37007874015748, "M");
	
		        _peUnitTable[14] = new PEUnitTable(3.937007874015748e-05, "MCM");
	
		        // Each line maps a CADUnits code to a unit code; e.g. _peCADUnitTable[14] = 1, so
		        // getPEUnitCode for a CADUnits whose getCode() is 14 returns UNIT_INCH.
		        _peCADUnitTable = new int[16];
		        _peCADUnitTable[14] = 1;
		        _peCADUnitTable[15] = 2;
		        _peCADUnitTable[5] = 11;
		        _peCADUnitTable[6] = 12;
		        _peCADUnitTable[8] = 13;
		        _peCADUnitTable[4] = 14;
		        // Built on the first getModelType call rather than here.
		        _modelTypeMap = null;
		        // Thirteen names map to codes 1 to 13, matching the MP_ constants one for one.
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
		
		        // The flags start true so that the first call of each reflective helper performs
		        // its getMethod lookup exactly once.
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

	    /**
	     * No instances; every member is static.
	     */
	    private PEModelHelper() {}

	    /**
	     * Each isX pair compares the element's or identifier's CADType with one of the type
	     * constants by equals; a null identifier or type raises NullPointerException.
	     */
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
	    /**
	     * GPH elements are skipped by both retrieveModel variants that take an OperationElement.
	     */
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
	    /**
	     * Layout check; saveAfterResolve uses the CADIdentifier form to force-save layouts during
	     * a utility rename.
	     */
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
	    /**
	     * Reads the model's descriptor and delegates to the descriptor overload; toolkit failures
	     * become CADException.
	     */
	    public static PEIdentifier getCADIdentifier(Model mdl) throws CADPDMException {
        PEIdentifier result = null;
        try {
            result = getCADIdentifier(mdl.GetDescr());
        } catch (jxthrowable e) {
            throw new CADException("Cannot get model descriptor", e);
        }
        return result;
    }
	    /**
	     * Builds the identifier from the instance name and extension; when the instance name
	     * contains '#', the generic name replaces it if there is one, e.g. instance "BOLT#7" with
	     * generic "BOLT" gives identifier BOLT.
	     */
	    public static PEIdentifier getCADIdentifier(ModelDescriptor data) throws CADPDMException {
        PEIdentifier result = null;
        try {
            String name = data.GetInstanceName();
            String type = data.GetExtension();
            if (name != null && name.indexOf('#') != -1) {
                // Without a generic name the name containing '#' is kept as is and only warnings
                // are logged.
                String generic = data.GetGenericName();
                if (!ObjectUtil.isEmpty(generic)) {
                    name = generic;
                } else {
                    LogHolder.log(Log.WARNING, "Mangled name \"", name, "\" in external reference, actual name unknown");
                    // Logs the text from '#' onward followed by "* in session", e.g. "#7* in
                    // session" for "BOLT#7".
                    LogHolder.log(Log.INFO, "The problem might be solved by opening ", name.substring(name.indexOf('#')),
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
	     * For a non-instance this equals getCADIdentifier(data); for an instance it needs the
	     * model in session, asks it for the top generic descriptor, and returns null after logging
	     * when the model is not loaded.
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
                    // Assumes the session model is a FamilyMember, which holds for models that
                    // report a generic name.
                    ModelDescriptor topGenData = ((FamilyMember) mdl).GetTopGenericInfo();
                    result = getCADIdentifier(topGenData);
                } else {
                    LogHolder.log(Log.DEVELOPER_DEBUG, "Cannot get the top generic model identity: ", data.GetGenericName(),
                            " for instance: ", data.GetInstanceName());
                }
            }
        } catch (jxthrowable e) {
            throw new CADException("Cannot get top generic model identity", e);
        }
        return result;
    }
	
	    /**
	     * Same name handling as getCADIdentifier(ModelDescriptor), but the type is forced to "gph"
	     * whatever extension the descriptor reports.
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
                    LogHolder.log(Log.WARNING, "Mangled name \"", name, "\" in external reference, actual name unknown");
                    LogHolder.log(Log.INFO, "The problem might be solved by opening ", name.substring(name.indexOf('#')),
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
	     * Builds the default file name without touching the disk: lowercase name, lowercase type
	     * and version 1, e.g. BRACKET / PRT gives "bracket.prt.1".
	     */
	    public static String getFileName(CADIdentifier id) {
        return id.getCADName().toLowerCase() + "." + id.getCADType().getString().toLowerCase() + ".1";
    }
	    /**
	     * Tries three sources in turn: the element's own session model, the top generic element's
	     * session model, and finally the generic element's CADFile path when it has a file. A
	     * non-native session model gives null.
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

	    /**
	     * Instances share the top generic's file, so the lookup goes through getTopGenericModel
	     * before reading the descriptor.
	     */
	    public static String getFileName(Model mdl) throws CADPDMException {
        String result = null;
        try {
            Model topmdl = getTopGenericModel(mdl);
            if (isNativeModel(topmdl)) {
                ModelDescriptor descr = topmdl.GetDescr();
                result = getFileName(descr);
            }
        } catch (jxthrowable e) {
            // An invalid enum value from the toolkit is logged and yields null; any other toolkit
            // failure is rethrown as CADException.
            if (!(e instanceof XInvalidEnumValue)) {
                throw new CADException("Error while looking up model file", e);
            }
            LogHolder.log(Log.WARNING, "Cannot get current model type: ", e);
            LogHolder.log(Log.WARNING, e);
        }
        return result;
    }
	    /**
	     * Precondition: the model must not be in session, otherwise ProgrammerException. Searches
	     * the parent element's directory first and then the session's working directory, returning
	     * the highest version found.
	     */
	    public static File getFileForModelNotInSession(ModelDescriptor data, OperationElement parentElem)
            throws CADPDMException {
        File result = null;
        Model testMdl = getModel(data);
        if (testMdl != null) {
            // Thrown before the try block, so it reaches the caller unwrapped.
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
                // The working directory is compared with the parent directory ignoring case, so
                // "C:\Work" and "c:\work" count as the same and are searched once.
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

	    /**
	     * Lists the directory and keeps the highest version of the descriptor's file name;
	     * listFiles returns null when dir is not a readable directory, and that null is passed on
	     * to getHighestVersionOfFile.
	     */
	    public static File getFileForModelNotInSession(ModelDescriptor data, File dir) throws CADPDMException {
        File result = null;
        try {
            String targetFilename = data.GetFileName();
            File[] contents = dir.listFiles();
            result = getHighestVersionOfFile(targetFilename, contents);
        } catch (Exception e) {
            throw new CADException("Error while getFileForModelNotInSession(ModelDescriptor data)", e);
        }
        return result;
    }

	    /**
	     * Turns the descriptor's path, host, device, name, extension and version into an absolute
	     * path. Returns null when the descriptor has no path; otherwise a path is returned even if
	     * neither the versioned nor the unversioned file exists.
	     */
	    public static String getFileName(ModelDescriptor data) throws CADPDMException {
        File result = null;
        try {
            String path = data.GetPath();
            if (path != null) {
                // The name is lowercased, e.g. instance "BRACKET" with extension "PRT" gives
                // "bracket.prt", which is also kept as nameNoVersion for the fallback below.
                StringBuffer name = new StringBuffer();
                name.append(data.GetInstanceName().toLowerCase());
                name.append(".");
                name.append(data.GetExtension().toLowerCase());
                String nameNoVersion = name.toString();
                String host = data.GetHost();
                String device = data.GetDevice();
                // A path ending in "||" is resolved under the PDM_LDB_PATH system property with
                // the two bars removed, e.g. "ws1||" under "/ldb" becomes "/ldb/ws1"; the device
                // is dropped because the property supplies the full location.
                if (path.endsWith("||")) {
                    String iPath = System.getProperty("PDM_LDB_PATH");
                    // Without the property the workspace message is raised with the file name as
                    // argument.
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
                    // Host "file" means the path carries a file URL; host is cleared and may be
                    // set again from the path below.
                    if (host.equals("file")) {
                        // path = //host/device/path
                        host = null;
                        if (!ObjectUtil.isEmpty(path) && path.startsWith("//")) { // file URL or UNC path
                            if (windows) {
                                // On Windows a colon at index 3 marks a drive, e.g. "//C:/dir":
                                // the device is the text at index 2 ("C") and the path is the
                                // remainder from index 4.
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
                                // On other systems one leading slash is dropped, so "//dir/x"
                                // becomes "/dir/x".
                                path = path.substring(1);// just get rid of
                                                         // initial slash
                            }
                        }
                    }
                }
                // Windows prefixes are built as UNC (\\host\path), drive (C:\path) or plain path;
                // a host still logs a warning but the UNC path is used anyway.
                File prefix = null;
                if (windows) {
                    if (!ObjectUtil.isEmpty(host)) {
                        prefix = new File("\\\\" + host, path);
                        LogHolder.log(Log.WARNING, "UNC paths not supported.", "  Cannot find file for ", data.GetFullName(),
                                " on host ", host, ".");
                    } else if (!ObjectUtil.isEmpty(device)) {
                        prefix = new File(device + ":", path);
                    } else {
                        prefix = new File(path);
                    }
                } else { // *nix pathing
                    prefix = new File(path);
                }
                // A descriptor version is appended, e.g. "bracket.prt" plus ".3"; if that file is
                // absent but "bracket.prt" exists, the unversioned file is used.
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
        return result == null ? null : result.getAbsolutePath();
    }

	    /**
	     * Tri-state answer: TRUE or FALSE from the session model's modified flag, null when the
	     * element has no model in session.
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
	     * Any nonzero simplified-rep type counts; the enum is read directly here, so an
	     * invalid-enum failure is wrapped as CADException rather than mapped to a fallback as
	     * getSimpRepType does.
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
	    /**
	     * Master means type value 0; because getSimpRepType maps an invalid enum to 7, such a
	     * model is reported as not master. Non-solids give false.
	     */
	    public static boolean isMasterRep(Model mdl) throws CADPDMException {
        boolean result = false;
        try {
            if (mdl instanceof Solid) {
                SimpRep rep = ((Solid) mdl).GetActiveSimpRep();
                int value = getSimpRepType(rep);
                if (value == 0) { // is master
                    result = true;
                }
            }
        } catch (jxthrowable e) {
            throw new CADException("Error querying model for active simprep", e);
        }
        return result;
    }
	    /**
	     * User-defined means type value 1 from getSimpRepType; non-solids give false.
	     */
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
	    /**
	     * Same test on a rep object that the caller already holds.
	     */
	    public static boolean isUserDefinedRep(SimpRep rep) throws CADPDMException {
        boolean result = false;
        int value = getSimpRepType(rep);
        if (value == 1) {
            result = true;
        }
        return result;
    }

	/**
	 * get active rep representation type
	 * 
	 * @see com.ptc.pfc.pfcSimpRep.SimpRepType
	 */
	public static int getSimpRepType(SimpRep rep) throws CADPDMException {
		// Returns the enum's integer value; the existing fallback of 7 applies only to
		// XInvalidEnumValue, other toolkit errors are wrapped.
		int result = 0;
		try {
			SimpRepType srt = null;
			srt = rep.GetSimpRepType();
			result = srt.getValue();
		} catch (jxthrowable e) {
			if (e instanceof XInvalidEnumValue) {
				LogHolder.log(Log.WARNING, "JLINK problem to ignore");
				LogHolder.debug("Pro/E Toolkit Exception: ", e);
				// fallback type when the toolkit reports an invalid enum value
				result = 7;
			} else {
				throw new CADException("Error querying model for active simprep", e);
			}
		}
		return result;
	}

	/**
	 * Returns the active simplified rep's name for solids and null for other model kinds.
	 */
	public static String getActiveSimpRep(Model mdl) throws CADPDMException {
		String result = null;
		try {

			if (mdl instanceof Solid) {
				SimpRep srep = ((Solid) mdl).GetActiveSimpRep();
				result = srep.GetName();
			}

		} catch (jxthrowable e) {
			throw new CADException("Error querying model for active simprep", e);
		}
		return result;
	}

	/**
	 * Determine if an open model in Pro/E is an instance (belongs to a family
	 * table). This method will return true if an instance is inactive as well
	 * as active.
	 */
	public static boolean isInstance(Model mdl) throws CADPDMException {
		// A non-empty generic name marks an instance; a null model, an invalid enum value and a
		// model no longer in session all give false, the last two after logging.
		boolean result = false;
		String genericName = null;
		try {
			if (mdl != null) {
				genericName = mdl.GetGenericName();
				result = !ObjectUtil.isEmpty(genericName);
			}
		} catch (jxthrowable e) {
			if (e instanceof XInvalidEnumValue) {
				LogHolder.log(Log.WARNING,
						"Cannot get current model type: ", e);
				LogHolder.log(Log.WARNING, e);
			} else if (e instanceof XModelNotInSession) {
				LogHolder.log(Log.HIGH_LEVEL_DEBUG, e);
			} else {
				throw new CADException("Error querying model for generic name", e);
			}
		}
		return result;
	}

	/**
	 * Determine whether the generic model has a nested family table
	 * 
	 * Note: This does not open up instances and create a load on the stack by
	 *       loading them all in memory at the same time. This method will try
	 *       to load up only one generic + instance to determine if there is
	 *       a nested table.
	 */
    public static boolean isDeepFamilyTable(OperationElement elem) throws CADPDMException {
        // Two strategies chosen by the performance model-check setting: a name-map lookup that
        // opens nothing, or opening rows of the top generic one at a time until a row has its own
        // family table.
        boolean returnVal = false;
        
        Config cfg = ServiceManagerHolder.get().getConfig();
        boolean mdlChkPerf = cfg.getCheckInFamilyTablePerformanceMdlCheck();
        
        if (mdlChkPerf) {
                String elemName = elem.getCADIdentifier().getCADName();
                        
                // In the name map each key is an instance name and its value the generic name. The
                // element counts as nested when some instance of it is itself a generic, e.g. {A1
                // -> A, X -> A1} makes A nested. containsValue is case sensitive while the inner
                // comparison ignores case.
                if (PEMasterParentsCollector._instGenMap.containsValue(elemName)) {
                        Iterator iter = PEMasterParentsCollector._instGenMap.keySet().iterator();
                        String elemKey = "";
                        boolean elemFound = false;
                        while ((iter.hasNext()) && (!elemFound)) {
                                elemKey = (String) iter.next();
                                if(((String)PEMasterParentsCollector._instGenMap.get(elemKey)).equalsIgnoreCase(elemName) && 
                                                PEMasterParentsCollector._instGenMap.containsValue(elemKey)){
                                        returnVal = true;
                                        elemFound = true;
                                }
                        }
                }
        } else {
                // Session mode: only models that are instances or own a table are checked,
                // starting from their top generic.
                Model mdl = getModel(elem);
                if (isInstance(mdl) || hasFamilyTable(mdl)) {
                        Model genericMdl = getTopGenericModel(mdl);
                        try {
                                if (genericMdl != null && genericMdl instanceof FamilyMember) {
                                        FamilyTableRows rows = ((FamilyMember) genericMdl).ListRows();
                                        int n = 0;
                                        String type = null;
                                        if (rows != null) {
                                                n = rows.getarraysize();
                                                if (n > 0) {
                                                        ModelDescriptor data = genericMdl.GetDescr();
                                                        type = data.GetExtension();
                                                }
                                        }
            
                                        for (int ii = 0; ii < n; ii++) {
                                                FamilyTableRow r = rows.get(ii);
                                                String name = r.GetInstanceName();
            
            
                                                // The row's identifier uses the generic's extension,
                                                // read once above from the generic descriptor.
                                                Model inst = getModel(new PEIdentifier(name, type));
                                                boolean newInSession = false;
                                                if (inst == null) {
                                                        // Rows not already loaded are created and marked so
                                                        // they can be erased again after the check.
                                                        inst = r.CreateInstance();
                                                        newInSession = true;
                                                }
                                                if (inst != null && hasFamilyTable(inst)) {
                                                        returnVal = true;
                                                }
            
                                                // Erasing right away keeps at most one created
                                                // instance in session at a time, as the javadoc
                                                // requires.
                                                if (newInSession) {
                                                        PEModelHelper.erase(inst, false);
                                                }
            
                                                // Stops at the first nested table found.
                                                if (returnVal) {
                                                        break;
                                                }
                                        }
            
                                }
                        } catch (XToolkitBadInputs e) {
                                LogHolder.log(Log.DEVELOPER_DEBUG,
                                                "PEModelHelper.isDeepFamilyTable XToolkitBadInputs", e);
                        } catch (XNativeException e) {
                                LogHolder.log(Log.DEVELOPER_DEBUG,
                                                "PEModelHelper.isDeepFamilyTable XNativeException", e);
                        } catch (jxthrowable e) {
                                throw new CADException("Cannot determine instances in family table",
                                                e);
                        }
                }
        }
        return returnVal;
    }

	/**
	 * Get a collection of MasterComparables for all the generics and instances
	 * and nested instances in a family table.
	 */
	public static Collection getCADFamilyTableComparables(OperationElement elem)
		throws CADPDMException {
		// Produces one MasterComparable for the element itself plus, through
		// getFamilyTableComparables, one per row at every nesting level; the generic-to-instance
		// map built on the way is stored on the element.
		Collection comparables = new ArrayList();
		Hashtable genAndInstMap = new Hashtable();

		Model mdl = getModel(elem);
		List pathList = new ArrayList();
		pathList.add(elem.getCADIdentifier());
		// reverse the tree to build paths going top-down
		if (!elem.isMaster()) {
			PEModelHelper.getMasterDependencies(elem, pathList);
			Collections.reverse(pathList);
		}
		comparables.add(new MasterComparable(pathList, ThreeState.UNKNOWN));

		// A model not in session gives no table, so only the element's own comparable is returned.
		if (PEModelHelper.hasFamilyTable(mdl)) {
			PEModelHelper.getFamilyTableComparables(mdl, pathList, comparables,
				genAndInstMap);

		}

		((PEOperationElement) elem).setGenAndInstMaps(genAndInstMap);
		return comparables;
	}

	/**
	 * For each row: appends a comparable whose path is the parent path plus the row's identifier,
	 * records the row name, may create the row's model, and recurses when that model has its own
	 * table. GenToInstMap ends up with key "GEN.EXT" (uppercase) and the list of "INST.EXT" names.
	 */
	private static void getFamilyTableComparables(Model mdl, List pathList,
		Collection comparables, Hashtable GenToInstMap) throws CADPDMException {
            LogHolder.entering("PEModelHelper.getFamilyTableComparables");
            try {
                if (mdl != null && mdl instanceof FamilyMember) {
                    FamilyTableRows rows = ((FamilyMember) mdl).ListRows();
                    int n = 0;
                    String type = null;
                    if (rows != null) {
                        n = rows.getarraysize();

                        if (n > 0) {
                            ModelDescriptor data = mdl.GetDescr();
                            type = data.GetExtension();
                        }
                    }
                    // With no rows type stays null and the loop below does not run.
                    String genName = mdl.GetInstanceName() + "." + type;
                    Collection instNames = new ArrayList();
                    for (int ii = 0; ii < n; ii++) {
                        FamilyTableRow r = rows.get(ii);
                        String name = r.GetInstanceName();
                        String instName = name + "." + type;
                        // Names are stored uppercase as "NAME.EXT", e.g. "BOLT_M6.PRT".
                        instNames.add(instName.toUpperCase());

                        // Each row gets its own copy of the path so sibling rows do not share one
                        // list.
                        List pathListPlusCurrent = new ArrayList();
                        Iterator pathListIter = pathList.iterator();
                        while (pathListIter.hasNext()) {
                            pathListPlusCurrent.add(pathListIter.next());
                        }
                        PEIdentifier peId = new PEIdentifier(name, type);
                        pathListPlusCurrent.add(peId);
                        comparables.add(new MasterComparable(pathListPlusCurrent,
                            ThreeState.UNKNOWN));

                        Model inst = getModel(peId);
                        boolean newInSession = false;
                        // Open the row with CreateInstance unless a model check error was recorded
                        Config cfg = ServiceManagerHolder.get().getConfig();
                        boolean mdlChkPerf = cfg.getCheckInFamilyTablePerformanceMdlCheck();
                        try {
                            // Performance mode with a filled name map creates a missing row only
                            // when its name appears as a generic in the map; otherwise a missing
                            // row is created unless a model-check error was recorded. Models
                            // created here are not erased afterwards.
                            if (mdlChkPerf && !PEMasterParentsCollector._instGenMap.isEmpty()) {
                                if (inst == null && PEMasterParentsCollector._instGenMap.containsValue(name)) {
                                    LogHolder.debug("Opening family table row (with CreateInstance):  " + type + " " + name);
                                    inst = r.CreateInstance();
                                    newInSession = true;
                                }
                            } else if (inst == null && !PECheckInValidator._mcError) {
                                LogHolder.debug("Opening family table row (with CreateInstance):  " + type + " " + name);
                                inst = r.CreateInstance();
                                newInSession = true;
                            }
                        } catch (jxthrowable e) {
                            LogHolder.log(Log.DEBUG, e);
                            PECheckInValidator._regenError = true;
                            throw new CADException(
                                "com.solneno.cadpdm.pe.PEModelHelper.msgRegenFailed",
                                new Object[]{
                                    r.GetInstanceName(),
                                    name
                                });
                        }

                        // Recursion extends the path with this row so nested rows carry the full
                        // chain.
                        if (inst != null && PEModelHelper.hasFamilyTable(inst)) {
                            PEModelHelper.getFamilyTableComparables(inst,
                                pathListPlusCurrent, comparables, GenToInstMap);
                        }

                        // Checked after the add, so the same list object is stored under the
                        // generic's key on every row and grows as rows are added.
                        if (instNames.size() > 0) {
                            GenToInstMap.put(genName.toUpperCase(), instNames);
                        }
                    }
                }
            } catch (XToolkitBadInputs e) {
                LogHolder.log(Log.DEVELOPER_DEBUG,
                        "PEModelHelper.getFamilyTableComparables XToolkitBadInputs", e);
            } catch (XNativeException e) {
                LogHolder.log(Log.DEVELOPER_DEBUG,
                        "PEModelHelper.getFamilyTableComparables XNativeException", e);
            } catch (jxthrowable e) {
                throw new CADException("Cannot determine instances in family table",
                        e);
            }
    }

	/**
	 * Follows master dependencies upward, appending each generic identifier, until an element has
	 * none.
	 */
	private static void getMasterDependencies(OperationElement elem,
		Collection pathList) {
		CADIdentifier cadid = elem.getMasterDependency();
		if (!ObjectUtil.isEmpty(cadid)) {
			pathList.add(cadid);
			getMasterDependencies(elem.getOperationCollection().get(cadid),
				pathList);
		}

	}

	/**
	 * False when the element has no model in session.
	 */
	public static boolean hasFamilyTable(OperationElement elem)
		throws CADPDMException {
		boolean result = false;
		Model m = getModel(elem);
		if (m != null) {
			result = hasFamilyTable(m);
		}
		return result;
	}

	/**
	 * True for a native FamilyMember with at least one row; bad-input and native toolkit failures
	 * are logged and answer false.
	 */
	public static boolean hasFamilyTable(Model mdl) throws CADPDMException {
		boolean result = false;
		if (mdl != null) {
			if (PEModelHelper.isNativeModel(mdl)) {
				if (mdl instanceof FamilyMember) {
					try {
						FamilyTableRows rows = ((FamilyMember) mdl).ListRows();
						if (rows != null && rows.getarraysize() > 0) {
							result = true;
						}
					} catch (XToolkitBadInputs e) {
						LogHolder.log(Log.DEVELOPER_DEBUG,
							"PEModelHelper.hasFamilyTable XToolkitBadInputs", e);
					} catch (XNativeException e) {
						LogHolder.log(Log.DEVELOPER_DEBUG,
							"PEModelHelper.hasFamilyTable XNativeException", e);
					} catch (jxthrowable e) {
						throw new CADException("Error querying model for family table", e);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Goes one level up: looks the generic up in session by type and generic name. A non-instance,
	 * or a null model, is returned unchanged.
	 */
	public static Model getGenericModel(Model mdl) throws CADPDMException {
		Model result = mdl;
		if (mdl != null) {
			try {
				String generic = mdl.GetGenericName();
				if (!ObjectUtil.isEmpty(generic)) {
					ModelDescriptor data = pfcModel.ModelDescriptor_Create(mdl.GetType(),
						generic,
						null);
					result = PEServiceManagerHolder.get().getSession().GetModelFromDescr(data);
					result = getSolidForMfgModels(result);
				}
			} catch (jxthrowable e) {
				if (e instanceof XInvalidEnumValue) {
					LogHolder.log(Log.WARNING,
						"Cannot get current model type: ", e);
					LogHolder.log(Log.WARNING, e);
				} else {
					throw new CADException("Error querying model for generic", e);
				}
			}
		}
		return result;
	}

	/**
	 * Goes to the top of a nested family: uses the top generic descriptor and getModel, so the
	 * result is null when the top generic is not loaded. Non-instances are returned unchanged.
	 */
	public static Model getTopGenericModel(Model mdl) throws CADPDMException {
		Model result = mdl;
		try {
			if (PEModelHelper.isInstance(mdl)) {
				ModelDescriptor topGenericModelDescriptor = ((FamilyMember) mdl).GetTopGenericInfo();
				result = PEModelHelper.getModel(topGenericModelDescriptor);
				result = getSolidForMfgModels(result);
			}
		} catch (jxthrowable e) {
			// The error message tries to include the model's full name; a second failure there is
			// ignored and "Cannot determine" stays.
			String name = "Cannot determine";
			try {
				name = mdl.GetFullName();
			} catch (jxthrowable f) {
			}

			throw new CADException("Error while looking up top generic for model: "
				+ name,
				e);
		}
		return result;
	}

	/**
	 * The collection decides the master; an element without a collection is a programmer error.
	 */
	public static OperationElement getTopGenericElement(OperationElement elem) {
		OperationCollection c = elem.getOperationCollection();
		if (c == null) {
			throw new ProgrammerException(elem + " has no OperationCollection");
		}
		return c.getMaster(elem);
	}

	/**
	 * Adds the instances to the given collection if one is passed in,
	 * otherwise to a new collection.
	 */
	public static Collection getInstances(Model mdl, Collection instances)
		throws CADPDMException {
		// Adds one PEIdentifier per row using the generic's extension. Returns null when the model
		// is not a FamilyMember or has no rows, even when a collection was passed in; with rows it
		// returns the passed collection or a new list.
		Collection result = null;
		try {
			if (mdl != null && mdl instanceof FamilyMember) {
				FamilyTableRows rows = ((FamilyMember) mdl).ListRows();
				int n = 0;
				String type = null;
				if (rows != null) {
					n = rows.getarraysize();
					if (n > 0) {
						if (instances == null) {
							result = new ArrayList(n);
						} else {
							result = instances;
						}
						ModelDescriptor data = mdl.GetDescr();
						type = data.GetExtension();
					}
				}

				for (int i = 0; i < n; i++) {
					FamilyTableRow r = rows.get(i);
					String name = r.GetInstanceName();
					result.add(new PEIdentifier(name, type));
				}
			}
		} catch (XToolkitBadInputs e) {
			LogHolder.log(Log.DEVELOPER_DEBUG,
				"PEModelHelper.getInstances XToolkitBadInputs", e);
		} catch (XNativeException e) {
			LogHolder.log(Log.DEVELOPER_DEBUG,
				"PEModelHelper.getInstances XNativeException", e);
		} catch (jxthrowable e) {
			throw new CADException("Cannot determine instances in family table", e);
		}
		return result;
	}

	/**
	 * @param instances
	 *            If a collection is passed in, it will be populated with
	 *            instances and never returned as a separate instance. If null
	 *            is passed in, a new instance will be returned, if there are
	 *            instances
	 */
	public static Collection getInstances(OperationElement elem,
		Collection instances) throws CADPDMException {
		// Null when the element's model is not in session.
		Collection result = null;
		Model mdl = getModel(elem);
		if (mdl != null) {
			result = getInstances(mdl, instances);
		}
		return result;
	}

	/**
	 * Formats the name as "NAME<GENERIC>.EXT" for instances and "NAME.EXT" otherwise, e.g.
	 * "BOLT_M6<BOLT>.PRT"; the extension is uppercased, names are kept as given.
	 */
	public static String getOldName(ModelDescriptor data) throws CADPDMException {
            String oldName = null;
            try {
                String name = data.GetInstanceName();
                String type = data.GetExtension().toUpperCase();
                Model mdl = getModel(data);
                // Not in session: the descriptor's own generic name is used; in session: the top
                // generic found through the model is used.
                if (mdl == null) {
                    String genericName = data.GetGenericName();
                    if (!ObjectUtil.isEmpty(genericName)) {
                        oldName = name + "<" + genericName + ">." + type;
                    } else {
                        oldName = name + "." + type;
                    }
                } else if (isInstance(mdl)) {
                    Model topGen = getTopGenericModel(mdl);
                    PEIdentifier topGenId = getCADIdentifier(topGen);
                    oldName = name + "<" + topGenId.getCADName() + ">." + type;
                } else {
                    oldName = name + "." + type;
                }
                
                return oldName;
            } catch (jxthrowable e) {
                throw new CADException("Cannot get the Model Identity to save the current name", e);
            }
    }

	/**
	 * Get a model from the Pro/E session by CADIdentifier. The object will be
	 * shared by the Pro/E session and will be the same reference returned by
	 * getCurrentModel() if it is the current active model Preferentialy will
	 * try to get the solid version of a manufacturing model
	 * 
	 * @see #getSolidForMfgModels
	 */
	public static Model getModel(CADIdentifier id) throws CADPDMException {
            // Looks the model up by name and ModelType; non-native models are hidden as null, a
            // manufacturing model is swapped for its solid, and a CADException raised while doing
            // so is dropped so the caller sees null.
            Model result = null;
            try {
                String name = id.getCADName();
                // Non-native CADTypes get the fixed ModelType from getModelType rather than null,
                // so they still reach the session lookup.
                ModelType type = getModelType(id.getCADType());
                if (type != null) {
                    // PERF
                    LogHolder.logCreoPerfStart("PEModelHelper.getModel(CADIdentifier id)");
                    Session s = PEServiceManagerHolder.get().getSession();
                    result = s.GetModel(name, type);
                    // isNativeModel(null) is true, so a null lookup passes through and
                    // getSolidForMfgModels returns it unchanged.
                    if (!PEModelHelper.isNativeModel(result)) { // Avoid returning
                        // CADCommon
                        // models
                        result = null;
                    }
                    result = getSolidForMfgModels(result);
                    // PERF
                    LogHolder.logCreoPerfEnd("PEModelHelper.getModel(CADIdentifier id)");
                }
            } catch (jxthrowable e) {
                throw new CADException("Error while looking up model in session",
                        e);
            } catch (CADException e) {
                // Convert to null if a model was not found
            }
            return result;
    }

	/**
	 * 
	 * Preferentialy will try to get the solid version of a manufacturing model
	 */
	public static Model getModel(ModelDescriptor data) throws CADPDMException {
		// Instances are looked up by instance name and type through a descriptor without the
		// generic name; non-instances use the descriptor as given, and only the instance path
		// filters out non-native models.
		Model result = null;
		try {
			Session s = PEServiceManagerHolder.get().getSession();
			String genericName = data.GetGenericName();
			if (!ObjectUtil.isEmpty(genericName)) {
				// For instances, look the model up by instance name and type
				// only, without the generic name.
				ModelDescriptor instData = pfcModel.ModelDescriptor_Create(data.GetType(),
					data.GetInstanceName(),
					null);

				result = s.GetModelFromDescr(instData);
				if (!PEModelHelper.isNativeModel(result)) { // Avoid returning
					// CADCommon models
					result = null;
				}
				result = getSolidForMfgModels(result);
			} else {
				result = s.GetModelFromDescr(data);
				result = getSolidForMfgModels(result);
			}
		} catch (jxthrowable e) {
			throw new CADException("Error while looking up model in session", e);
		} catch (CADException e) {
			// Convert to null if a model was not found
		}
		return result;
	}

	/**
	 * Answers from the model cached on the PEOperationElement; with an empty cache it asks the
	 * session when isInCAD is TRUE or UNKNOWN and stores the result back. Callers set isInCAD to
	 * UNKNOWN before calling to force a session query when nothing is cached.
	 */
	public static Model getModel(OperationElement elem) throws CADPDMException {
		PEOperationElement peElem = (PEOperationElement) elem;
		// Pull from element first
		Model result = peElem.getModel();

		if (result == null) {
			// An element marked not in CAD is not looked up, so a FALSE flag keeps the result
			// null.
			if (elem.isInCAD().isTrueOrUnknown()) {
				result = getModel(elem.getCADIdentifier());
			}
		}

		peElem.setModel(result);
		return result;
	}

	/**
	 * Get the current model from the Pro/E session. The object will be shared
	 * by the Pro/E session and will be the same reference returned by
	 * getModel(...) if they refer to the same model.
	 */
	public static Model[] getCurrentModel() throws CADPDMException {
		// Returns an array: the current native model (manufacturing models as their solid), or for
		// a markup the markups whose dependencies match it. Null when there is no current model or
		// it is not native.
		Model[] result = null;
		try {
			Session s = PEServiceManagerHolder.get().getSession();
			Model mdl = s.GetCurrentModel();
			if (PEModelHelper.isNativeModel(mdl)) {
				mdl = getSolidForMfgModels(mdl);
				if (mdl != null) {
					ModelType type = null;
					try {
						type = mdl.GetType();
					} catch (jxthrowable e) {
						if (e instanceof XInvalidEnumValue) {
							LogHolder.log(Log.WARNING,
								"Cannot get current model type: ",
								e);
							LogHolder.log(Log.WARNING, e);
						} else {
							throw new CADException("Error querying for current model type", e);
						}
					}
					// A markup needs the list of session markups; a missing list raises the
					// no-markup message.
					if (type != null && type.equals(ModelType.MDL_MARKUP)) {
						Models markups = getAllMarkups();
						if (markups == null) {
							throw new CADException("com.solneno.cadpdm.pe.PEModelHelper.msgNoMarkup");
							// No markups currently exist
						} else {
							result = getEquivalentMarkups(mdl, markups);
						}
					} else {
						result = new Model[]{ mdl
						};
					}
				}
			}
		} catch (jxthrowable e) {
			throw new CADException("Error while getting current model", e);
		}
		return result;

	}

	/**
	 * Lists all markup models in session through Session.ListModelsByType,
	 * looked up reflectively. Returns null when that method is not available.
	 */
	public static Models getAllMarkups() throws CADPDMException {
		// ListModelsByType is called through reflection so the class still loads where the session
		// API lacks it; then the result stays null and the caller raises the no-markup message.
		Models result = null;
		Method m = null;
		try {
			m = Session.class.getMethod("ListModelsByType",
				new Class[]{ ModelType.class
				});
			Session s = PEServiceManagerHolder.get().getSession();
			result = (Models) m.invoke(s,
				new Object[]{ ModelType.MDL_MARKUP
				});
		} catch (NoSuchMethodException badCall) {
			// Method not available: no markups are listed
		} catch (IllegalAccessException e) {
			throw new ProgrammerException("Illegal method call", e);
		} catch (IllegalArgumentException e) {
			throw new ProgrammerException("Illegal method call", e);
		} catch (InvocationTargetException e) {
			// Failures inside the invoked method are unwrapped so the toolkit error becomes the
			// cause.
			throw new CADException("Error querying for markup models", e.getTargetException());
		}
		return result;
	}

	/**
	 * Zero markups give null; one markup is returned without comparison; with several, a markup
	 * matches when it has as many dependencies as ref and each of its dependency identifiers is
	 * among ref's.
	 */
	public static Model[] getEquivalentMarkups(Model ref, Models markups)
		throws CADPDMException {
		Model[] result = null;
		try {

			int n = markups.getarraysize();
			if (n != 0) {
				if (n == 1) {
					result = new Model[]{ markups.get(0)
					};
				} else {
					// Get reference ids
					Dependencies children = ref.ListDependencies();
					int nc = 0;
					if (children != null) {
						nc = children.getarraysize();
					}
					ArrayList refIDs = new ArrayList(nc);
					for (int c = 0; c < nc; c++) {
						refIDs.add(PEModelHelper.getCADIdentifier(children.get(c).GetDepModel()));
					}
					ArrayList matches = new ArrayList(n);
					// Find matching markup dependencies
					for (int i = 0; i < n; i++) {
						Model mrk = markups.get(i);
						children = mrk.ListDependencies();
						nc = 0;
						if (children != null) {
							nc = children.getarraysize();
						}

						// Must have same number of dependencies as ref
						if (nc == refIDs.size()) {
							boolean match = true;
							for (int c = 0; c < nc; c++) {
								CADIdentifier id = getCADIdentifier(children.get(c).GetDepModel());
								if (!refIDs.contains(id)) {
									match = false;
								}
							}

							// Add the matching markups to results
							if (match) {
								matches.add(mrk);
							}
						}
					}
					result = (Model[]) matches.toArray(new Model[matches.size()]);
				}
			}

		} catch (jxthrowable e) {
			throw new CADException("Error while comparing markups", e);
		}

		return result;

	}

	/**
	 * Convenience entry for the full open; the failure set it creates is not returned.
	 */
	public static Model retrieveModel(OperationElement elem)
		throws CADPDMException {
		Collection failedData = new HashSet();
		return retrieveModel(elem, false, failedData);
	}

	/**
	 * Plain open without deferred-rename handling: JT import first, then the in-session shortcut,
	 * then a master open from its file's directory or an instance created from its generic's row.
	 * The model is cached on the element at the end.
	 */
	public static Model retrieveModel(OperationElement elem, boolean allowDisplay) throws CADPDMException {
		Model result = null;
		if( !isGPH(elem) ) {
			// The JT import can replace the element's CADFile and identifier, so it must run
			// before anything reads them.
			retrieveJTModel(elem);
			// Already in session and no window wanted: the cached or session model is returned and
			// nothing is opened.
			if(elem.isInCAD().isTrue() && !allowDisplay) {
				result = getModel(elem);
				return result;
			}
			try {
				Session s  = PEServiceManagerHolder.get().getSession();
				if(elem.isMaster()) {
					CADFile file = elem.getCADFile();
					if(file == null) {
						throw new ProgrammerException("No CADFile in "+elem);
					}
					// The descriptor carries device, path and file version from the generic's
					// CADFile.
					ModelDescriptor data = newModelDescriptor(elem);
      		// The session directory is saved here and restored in the finally below, so a failed
      		// retrieve still leaves the session where it was.
      		String curDir = s.GetCurrentDirectory();
					try {
						String newDir = file.getParent();
						LogHolder.debug("Retrieve ", elem, " from directory ",newDir);
						s.ChangeDirectory(newDir);
						try {
							// A window is opened only when display is allowed and the element is a
							// CheckOutElement asking for display; sketches go through OpenFile and
							// a window, other types through openModel.
							if(allowDisplay && elem instanceof CheckOutElement && ((CheckOutElement)elem).isDisplay()) {
								if(!isSketch(elem)) {
									LogHolder.debug("Displaying ",elem);
									result = openModel(elem.getCADIdentifier(), file.getFile());
								}
								else {
									LogHolder.debug("Displaying ",elem);
									Window w = s.OpenFile(data);
									w.Activate();
									s.SetCurrentWindow(w);
									result = w.GetModel();
									result = getSolidForMfgModels(result);
								}
							}
							else if(elem.getCADIdentifier().getCADType().isNativeCAD()){
								result = s.RetrieveModel(data);
								result = getSolidForMfgModels(result);
							}
							else {
              	result = retrieveModel(elem.getCADIdentifier(), file.getFile());
              	result = getSolidForMfgModels(result);
              }
							// A model retrieved with errors is added to the retrieval error
							// collection for a later report.
							if(result != null)
								handleRetrievalErrors(result);
							
						} catch (jxthrowable e) {
              LogHolder.log(Log.DEBUG, e);
							// The failure message names the element and the current workspace.
							String currentWorkspaceName = ServiceManagerHolder.get().getCacheWorkspaceManager().getCurrentWorkspaceName();
              throw new CADException("com.solneno.cadpdm.pe.PEModelHelper.msgRetrieveFailed", new Object[] {elem, currentWorkspaceName}, CADException.CADExceptionMsgPrefix.CAD_ERROR);
            }
					} catch (CADPDMException e) {
						LogHolder.log(Log.DEBUG, e);
            throw new CADException("com.solneno.cadpdm.pe.PEModelHelper.msgRetrieveFailed", e, CADException.CADExceptionMsgPrefix.CAD_ERROR);
          } finally {
            s.ChangeDirectory(curDir);
          }
				}
				else {
					// Instances have no file of their own; the generic is found through the master
					// dependency and the collection, and each missing link raises an error.
					CADIdentifier genericID = elem.getMasterDependency();
					if(genericID == null) {
						throw new CADException("No generic for "+ elem, CADException.CADExceptionMsgPrefix.CAD_ERROR);
					}
					OperationCollection c = elem.getOperationCollection();
					if(c == null) {
						throw new ProgrammerException(elem+" has no OperationCollection");
					}
					OperationElement generic = c.get(genericID);
					if(generic == null) {
						throw new CADException("No generic for "+ elem +" in the collection", CADException.CADExceptionMsgPrefix.CAD_ERROR);
					}
					// The generic goes through the full open with no failure collection, so its
					// own deferred renames are resolved first.
					Model g = retrieveModel(generic, allowDisplay, null);
					if(g == null) {
						throw new CADException("Cannot open " + generic, CADException.CADExceptionMsgPrefix.CAD_ERROR);
					}
					if(!(g instanceof FamilyMember)) {
						throw new CADException(elem +" apparent generic " + generic + " is not a family member", CADException.CADExceptionMsgPrefix.CAD_ERROR);
					}
					// Displaying an instance opens a window from a descriptor that names the top
					// generic.
					if(allowDisplay && elem instanceof CheckOutElement && ((CheckOutElement)elem).isDisplay()) {
						ModelDescriptor data = newModelDescriptor(elem);
						LogHolder.debug("Displaying ",elem);
						Window w = s.OpenFile(data);
						w.Activate();
						s.SetCurrentWindow(w);
						result = w.GetModel();
						result = getSolidForMfgModels(result);
					}
					else {
						// Without display the instance is created from its row; a missing row
						// leaves the result null, and that null is still cached on the element.
						String name = elem.getCADIdentifier().getCADName();
						FamilyTableRow row = ((FamilyMember)g).GetRow(name);
						if(row != null) {
							result = row.CreateInstance();
						}
					}
				}
				initOperationElementAfterOpen(result, elem);
			} catch (jxthrowable e) {
				throw new CADException("Error opening "+ elem, e, CADException.CADExceptionMsgPrefix.CAD_ERROR);
			}
		}
		else {
			// GPH elements return null without opening.
			LogHolder.debug("Skipped loading GPH file ",elem);
		}
		return result;
	}

	/**
	 * Replays pending copy, delete and rename operations on a top generic's family table: sets
	 * isInCAD to UNKNOWN so lookups query the session again, walks the tables recursively,
	 * restores renamed models to their expected names, and then clears the pending flag.
	 */
	private static void performDeferredInstanceOp(Model g,OperationElement generic) throws CADPDMException {
		FamilyTableContainer ftc = ((PEOperationElement)generic).getFamilyTableContainer();
		if ((ftc!=null) && ftc.getSpecialOpNeeded()) {
			try {
				Hashtable nameToMdl = new Hashtable();
				Collection colAddedSubGens = new HashSet();
		    		
	    		ModelDescriptor data = g.GetDescr();
	    		String type = data.GetExtension();
	    		type.toUpperCase();
	    		ModelType mType = getModelType(generic.getCADIdentifier().getCADType());
	    		
	    		// A generic without a table returns before the flag is cleared.
	    		if (!hasFamilyTable(g)) {
	    			return;
	    		}
	    		
	    		generic.setInCAD(ThreeState.UNKNOWN);
	    		
	    		// Insertion order matters, because restoring names in the order they were recorded
	    		// avoids name clashes.
	    		LinkedHashMap mdlToExpectedName = new LinkedHashMap();
	    		doRecursiveCopyDeleteRename(g,ftc,type,mType,nameToMdl, colAddedSubGens,generic,mdlToExpectedName);

	    		renameInstanceForResolveAfterOpen(mdlToExpectedName);

	    		ftc.setSpecialOpNeeded(false);
			} 
	    	catch(jxthrowable ex) {
	    		LogHolder.log(ex);
	    		throw new CADPDMException("Error while resolving pending instance operations for " + generic.getCADIdentifier().getCADName());
	    	}
		}
		else
			LogHolder.log(Log.INFO,generic, " is not a Top Generic or copy/rename/delete need not be done");
	}

	/**
	 * Instances of generics being used by Top Gen should renamed if under some different name in the Instance Compare
	 * Add sub generics to mdlExpectedName map so that these can be later on renamed to their "other names" in CAD
	 * @param topGen
	 * @return map of renamed models to their expected identifiers
	 * @throws CADPDMException
	 */
	private static LinkedHashMap renameFirstLevelInstancesForBeforeFTRegen(OperationElement topGen) throws CADPDMException {
		// Renames the non-master operand children referenced by the top generic's instances back
		// to the old names recorded on their relations, and records each model against its current
		// identifier so the names can be restored afterwards.
		LogHolder.entering("renameFirstLevelInstancesForBeforeFTRegen");

		ArrayList     instances = getTopGenericAndListOfInstances(topGen);
		HashMap  childAndOldName = new HashMap();
		LinkedHashMap mdlExpectedName = new LinkedHashMap();
		OperationCollection c = topGen.getOperationCollection();
		
		// Iterate through Top Gen and all its instances to get a
		// Map of Instance Models and its Old Names.
		Iterator iter = instances.iterator();
		while(iter.hasNext()){
			OperationElement topGensInst = (OperationElement)iter.next();
			// Only relations with an old name and a child that is an operand instance are
			// collected.
			CADRelation[] rels = topGensInst.getNonMasterRelations();
			for (int r=0; r<rels.length;r++) {
	          CADRelation rel = rels[r];
	          OperationElement child = c.getAny(rel.getChild());
		      if (child.isOperand() && !child.isMaster() && rel.getOldName() != null) {
		    	String [] mdlAndGenNames = CADRelationAnalyzer.getInstAndGenNameFromOldName(rel.getOldName());
		    	// The first entry of the split old name is taken as the instance name.
		    	PEIdentifier oldMdlId = new PEIdentifier(mdlAndGenNames[0]);
		    	PEIdentifier oldGenId = new PEIdentifier(mdlAndGenNames[1]);
			    	
		    	c.getMaster(child);
		    	
		    		// Keyed by child element in a HashMap, so a child met twice keeps the old name
		    		// of its last relation.
		    		childAndOldName.put(child,oldMdlId);
	          } 
	        }
		}
		
		// If there are models to rename, then call for a rename
		if(childAndOldName.size()>0) { 
			iter = childAndOldName.keySet().iterator();
			while(iter.hasNext()) {
				OperationElement child = (OperationElement)iter.next();
				// UNKNOWN makes getModel ask the session when nothing is cached on the child.
				child.setInCAD(ThreeState.UNKNOWN);
				Model mdl = getModel(child);
				if(mdl==null) {
					String msg = "Unable to find the Used Family Table object in session for rename.  Top Generic that needs this instance:"+topGen.getCADIdentifier().getCADName()+" Instnace:"+child.getCADIdentifier();
					LogHolder.log(Log.ERROR, msg);
					throw new CADPDMException(msg);
				}
				CADIdentifier id = (CADIdentifier)childAndOldName.get(child);
				// A session rename with renameFilesToo false, so files on disk are left alone.
				renameModel(child, id.getCADName());
				mdlExpectedName.put(mdl, child.getCADIdentifier());
			}
		}
		
		LogHolder.exiting("renameFirstLevelInstancesForBeforeFTRegen");
		return mdlExpectedName;
	}

	/**
	 * Recursively copies, deletes and renames the family table instances of a
	 * generic as recorded in the Family Table container.
	 * 
	 * @param g - represents the generic
	 * @param ftc - represents Family Table container as per workspace
	 * @param type
	 * @param mType
	 * @param nameToMdl
	 * @param colAddedSubGens
	 * @param topGen
	 * @param mdlExpectedName
	 * @throws jxthrowable - jxthrowable due to native APIs in recursive function
	 * @throws CADPDMException - CADPDMException indicates a failure
	 */
	private static void doRecursiveCopyDeleteRename(Model g,
			FamilyTableContainer ftc,
			String type,
			ModelType mType,
			Hashtable nameToMdl,
			Collection colAddedSubGens,
			OperationElement topGen,
			// Key is Model and Value is the workspace instance identifier
			LinkedHashMap mdlExpectedName) throws jxthrowable, CADPDMException {

		// Three passes over g's rows: first, for each row, rename children whose other name
		// appears in the row's component cells, open the instance and copy it to destination
		// generics; second, recurse into row instances in session; third, delete rows that are not
		// retained and rename the kept ones. Shared nameToMdl maps uppercase "NAME.EXT" to models
		// across the recursion.
		LogHolder.entering("doRecursiveCopyDeleteRename");
		
		String genName = g.GetInstanceName() + "." + type;
		OperationCollection c = topGen.getOperationCollection();
		Collection renameBeforeRegenInstances = new HashSet();

		genName = genName.toUpperCase();
		// A generic without a table returns before it is registered in nameToMdl.
		if (!hasFamilyTable(g)) {
			return;
		}
		nameToMdl.put(genName,g);
		Session s = PEServiceManagerHolder.get().getSession();

		// Loop through generic's instances and copy instances to other generics
		FamilyTableRows rows = ((FamilyMember) g).ListRows();
		for (int i = 0; i < rows.getarraysize(); i++) {
			FamilyTableRow row = rows.get(i);
			String instName = row.GetInstanceName()+"."+type;
			instName = instName.toUpperCase();

			//Just get the gerneric Table
			FamilyTableColumns srcGenCols = ((FamilyMember) g).ListColumns();
			// Holds this row's values from component columns; values can be String, Integer,
			// Boolean or Double, and the contains check below matches String values.
			Collection possibleMdlNamesinFtCol = new HashSet();
			for (int ii = 0; ii < srcGenCols.getarraysize(); ii++) {
				FamilyTableColumn col = srcGenCols.get(ii);
				//only columns of type FamColComp and FamColCompModel
				if( (col instanceof FamColComp) || (col instanceof FamColCompModel) ){
					ParamValue pValue = ((FamilyMember) g).GetCell(col, row);
					// An unknown discriminator aborts the whole operation with CADPDMException.
					switch (pValue.Getdiscr().getValue()) {
					case 0: // string value
						possibleMdlNamesinFtCol.add(pValue.GetStringValue());
						break;
					case 1: // integer value
						possibleMdlNamesinFtCol.add(pValue.GetIntValue());
						break;
					case 2: // boolean value
						possibleMdlNamesinFtCol.add(pValue.GetBoolValue());
						break;
					case 3: // double value
						possibleMdlNamesinFtCol.add(pValue.GetDoubleValue());
						break;
					case 4: // note id
						possibleMdlNamesinFtCol.add(pValue.GetNoteId());
						break;
					default:
						LogHolder.log(Log.ERROR, "Unknown Family Table Column Value type for instance:"+instName+" Column:"+col.GetSymbol());
						throw new CADPDMException("Unknown Family Table Column Value type");
					}
				}
			}

			// The instance element is looked up under the row's name and, failing that, under the
			// current name the container maps that other name to.
			PEIdentifier instId = new PEIdentifier(row.GetInstanceName(),type);
			OperationElement instElem = c.getAny(instId);
			// If the instance is not found under its name, look it up
			// under the current name that its other name maps to.
			if(instElem==null) {
				String otherNameOfParentInst = ftc.getCurrentNameFromOtherName(row.GetInstanceName().toUpperCase());
				if(otherNameOfParentInst!=null) {
					instId = new PEIdentifier(otherNameOfParentInst,type);
					instElem = c.getAny(instId);
				}
			}

			Collection renameSet = new HashSet();
			if (instElem!=null) {
				// Children of the instance whose other name appears in this row's component cells
				// are renamed to that name in session so the row's references resolve; the
				// element's identifier is recorded to restore later.
				CADRelation [] rels = instElem.getNonMasterRelations();
				for (int rr=0; rr<rels.length;rr++) {
					OperationElement child = c.getAny(rels[rr].getChild());
					if (child.isOperand() && !child.isMaster()) {
						OperationElement topGenOfChild = c.getMaster(child);
						FamilyTableContainer ftcOfChild = ((PEOperationElement)topGenOfChild).getFamilyTableContainer();
						if(ftcOfChild != null) {
							String otherName = ftcOfChild.getOtherNameFromCurrentName(child.getCADIdentifier().getCADName());
							if(otherName!=null) {
								if(possibleMdlNamesinFtCol.contains(otherName)) {
									LogHolder.log(Log.DEBUG, "Other Name ", otherName, " is found in the Family Table of ", topGen, " for Instance ", instName, ". Renaming ", child, " to ", otherName);
									child.setInCAD(ThreeState.UNKNOWN);
									Model mdl = getModel(child);
									if(mdl == null){
										String msg = "Unable to find the child "+child.getCADIdentifier()+" in session. Opening..";
										LogHolder.log(Log.DEBUG, msg);
										// A child not in session is opened first, because the
										// rename needs a model.
										mdl = retrieveModel(child);
									}
									renameModel(child, otherName);
									mdlExpectedName.put(mdl, child.getCADIdentifier());
								}
							}
						}
					}
				}
			}


			LogHolder.log(Log.INFO, "Retrieving Instance=", instName, " from Generic=",
					genName, " Top Generic=", ftc.getTopGenName());
			// The instance is opened from the generic first and created from its row only when
			// that fails; a creation failure is logged and the row is skipped for copying.
			Model inst = retrieveInstFromGen(g, row.GetInstanceName());
			if(inst == null) {
				try {
					inst = row.CreateInstance();
				} catch (Exception e) {
					LogHolder.log(Log.INFO, "Could not retrieving Instance=", instName, " from Generic=",
							genName, " Top Generic=", ftc.getTopGenName());
				}
			}
			if (inst != null) {
				nameToMdl.put(instName,inst);
				ArrayList destGenList = new ArrayList();
				ArrayList destInstList = new ArrayList();
				// The container fills the two lists in parallel, so destGenList.get(j) receives
				// destInstList.get(j); names are uppercase "NAME.EXT".
				if(ftc.getCopyInstance(genName, instName, destGenList, destInstList)) {
					for(int j=0; j<destGenList.size(); j++) {
						String destGen = (String)destGenList.get(j);
						String destInst = (String)destInstList.get(j);
						// A destination generic must already be registered in nameToMdl, i.e.
						// processed earlier in this walk, or the copy fails.
						if (!nameToMdl.containsKey(destGen)) {
							throw new CADPDMException("Unable to find the Model Object for Destination Generic");
						}
						Model destGenMdl = (Model)nameToMdl.get(destGen);
						boolean addColumn = false;
						// colAddedSubGens keeps columns from being added twice to the same
						// destination generic.
						if (colAddedSubGens.contains(destGenMdl)==false) {
							addColumn = true;
						}
						Model destInstMdl = copyInstance(g,inst,destGenMdl,destInst, colAddedSubGens,addColumn);
						nameToMdl.put(destInst,destInstMdl);
					}
				}

			}
		}

		// Iterate through Generic's instances and do this recursively for all the instances
		rows = ((FamilyMember) g).ListRows();
		for (int i = 0; i < rows.getarraysize(); i++) {
			FamilyTableRow row = rows.get(i);
			// Only row instances already in session are recursed into.
			Model inst = s.GetModel(row.GetInstanceName(), mType);
			inst = getSolidForMfgModels(inst);
			if (inst != null) {
				doRecursiveCopyDeleteRename(inst,ftc,type,mType,nameToMdl, colAddedSubGens,topGen,mdlExpectedName);
			}
		}	

		//Delete the Instances that may not be retained, rename the others that have a new name
		rows = ((FamilyMember) g).ListRows();
		for (int i = 0; i < rows.getarraysize(); i++) {
			FamilyTableRow row = rows.get(i);
			Model inst = s.GetModel(row.GetInstanceName(), mType);
			inst = getSolidForMfgModels(inst);
			String instName = row.GetInstanceName()+"."+type;
			instName = instName.toUpperCase();
			// Rows the container does not keep are removed from the table and their session model
			// erased.
			if(!ftc.canRetainInstance(genName, instName)) {
				LogHolder.log(Log.INFO, "Deleting Instance ",instName);
				((FamilyMember) g).RemoveRow(row);
				if (inst != null) {
					inst.Erase();
				}
			}
			else {
				// The container's new name is "NAME.EXT"; the text before the first dot is used,
				// e.g. "NEWBOLT.PRT" gives "NEWBOLT". renameModel raises ProgrammerException when
				// that instance is not in session.
				String newName = ftc.getNewName(instName);
				if(newName!=null) {
					newName = newName.substring(0, newName.indexOf( "."));
					LogHolder.log(Log.INFO, "Renaming Instance ", instName, " New Name ", newName);
					renameModel(inst, newName);
				}
			}
		}

		LogHolder.exiting("doRecursiveCopyDeleteRename");
	}

	/**
	 * Copies an instance row into destGen: adds the source columns to a different destination
	 * generic once, then appends a row with the source row's non-default cell values and creates
	 * the new instance from it. A null destGen means a copy within the same table.
	 */
	private static Model copyInstance(Model srcGen, Model srcInstance, Model destGen, String destInstanceName, Collection colAddedSubGens,boolean addColumn ) throws jxthrowable, CADPDMException {
		Model result = null;
		if (destGen == null)
			destGen = srcGen;
		
		LogHolder.log(Log.INFO, "Copy Instance - Start ");
		LogHolder.log(Log.INFO, "srcGen:"+ srcGen.GetFullName() +" srcInstance:"+srcInstance.GetFullName());
		LogHolder.log(Log.INFO, "destGen:"+destGen.GetFullName() +" destInstanceName:"+destInstanceName);

		// The extension is stripped, e.g. "BOLT_COPY.PRT" gives "BOLT_COPY"; a name without a dot
		// raises StringIndexOutOfBoundsException.
		destInstanceName = destInstanceName.substring(0,destInstanceName.indexOf("."));

		((FamilyMember) srcGen).GetRow(srcGen.GetInstanceName());
		
		FamilyTableColumns srcGenCols = ((FamilyMember) srcGen).ListColumns();
		((FamilyMember) srcGen).ListColumns();
		// Columns are added with a null value list and their source symbols, so the new row's
		// cells line up with the source columns by position.
		if (destGen != srcGen && addColumn && srcGenCols != null) {
			for (int ii = 0; ii < srcGenCols.getarraysize(); ii++) {
				ParamValues pvs = null;
				FamilyTableColumn srcGenCol = srcGenCols.get(ii);
				String symbol = srcGenCol.GetSymbol();
				FamilyTableColumn newCol = ((FamilyMember) destGen).CreateColumn(srcGenCol.GetType(),symbol);
				((FamilyMember) destGen).AddColumn(newCol, pvs);
			}
			colAddedSubGens.add(destGen);
		}

//		GET ROW VALUES FROM SRCGEN AND APPEND IT TO THE DESTGEN
		ParamValues pvs = ParamValues.create();
		if (srcGenCols != null) {
			FamilyTableRow srcInstRow = ((FamilyMember) srcGen).GetRow(srcInstance.GetInstanceName());
			for (int ii = 0; ii < srcGenCols.getarraysize(); ii++) {
				FamilyTableColumn col = srcGenCols.get(ii);
				// Default cells are appended as null so the new row keeps the default for that
				// column.
				boolean isDefault = IsDefaultCellValue((FamilyMember)srcGen,col,srcInstRow);
				ParamValue pv = null;
				if (!isDefault) {
					pv = ((FamilyMember) srcGen).GetCell(col,srcInstRow);
				}
				pvs.append(pv);
			}
		}
		FamilyTableRow createdRow = ((FamilyMember) destGen).AddRow(destInstanceName,pvs);
		result = createdRow.CreateInstance();
		LogHolder.log(Log.INFO, "Copy Instance - End ");

		return result;
	}

    /**
     * Retrieves the model for an element, resolving pending deferred rename
     * conditions and pending instance operations where needed. If the model is
     * already in session and no display is wanted, it is simply taken from
     * the session. GPH generics are skipped.
     *
     * @param elem
     *            The CAD Element for which the model is required.
     * @param allowDisplay
     *            flag to indicate that the model may be displayed in a window
     *            or not.
     * @param failedElems
     *            collects the elements that could not be processed; may be null.
     * @return the model, if it could be found; or <b>null</b>, if not found.
     * @exception CADPDMException
     *                if an error occurs
     */
    public static Model retrieveModel(OperationElement elem, boolean allowDisplay, Collection failedElems)
            throws CADPDMException {
        // Chooses the open mode: plain open when deferred rename on open is off or the toolkit
        // resolves it (except drawings); otherwise it checks for renames and pending family table
        // operations, resolves them, saves the touched models unless the operation is a check out,
        // and stamps them.
        Model result = null;

        // Exclude GPH generics from processing.
        if (!isGPH(elem)) {
            // If the Model exists in session memory and is not to be viewed, get it and
            // do not do anything else
            if (elem.isInCAD().isTrue() && !allowDisplay) {
                result = getModel(elem);
                return result;
            }

            ServiceManager sm = ServiceManagerHolder.get();
            PDMConnection conn = sm.getPDMConnection();

            if (!conn.isDeferredRenameEnabledOnOpen() ||
                // in case DR is supported on open and DR will be resolved by Pro/TOOLKIT,
                // a simple open is done for all models except drawings - whose resolution will be done by us.
                (conn.isDeferredRenameEnabledByToolkit() && !isDrawing(elem))) {
                LogHolder.log(Log.INFO, "Open Mode for ", elem, ": Simple Open as either DR is not enabled on open, or DR resolution will be done by Pro/TOOLKIT");
                result = retrieveModel(elem, allowDisplay);
                return result;
            }

            OperationMonitor om = sm.getOperationMonitor();

            // The analyzer supplies the level list used bottom up, the child-to-old-name map and
            // the flags that pick the strategy.
            CADRelationAnalyzer crAnalyzer = new CADRelationAnalyzer(elem);
            if (LogHolder.getSuppressionLevel() >= 3) {
                crAnalyzer.printAllLevelStructure();
            }
            List AllLevelList = crAnalyzer.getAllLevelList();
            Hashtable childrenElem = crAnalyzer.getElemsAndRequiredNames();
            // LinkedHashMap keeps the insertion order.
            LinkedHashMap defRenDetails = crAnalyzer.getDeferredRenameDetails();

            Collection alreadyProcessedElems = new HashSet();

            childrenElem.keys();
            OperationCollection c = elem.getOperationCollection();

            Collection mdlsToBeSaved = new HashSet();
            Collection failedToSave = new HashSet();

            // Gets all top generics with family table conditions
            Collection topGensWithFTConditions = new HashSet();
            boolean foundRename = crAnalyzer.isRenameConditionPresent();
            // Fills topGensWithFTConditions with every reachable element whose family table has
            // pending operations.
            boolean foundFtConditions = IsFamilyTableRenamePresent(elem, topGensWithFTConditions);

            // Neither renames nor pending table operations below: plain open, then any pending
            // operations on the element itself are replayed and it is saved unless checking out.
            if (!foundRename && !foundFtConditions) { // Simple Open only
                LogHolder.log(Log.INFO, "Open Mode for ", elem, " Simple Open");
                result = retrieveModel(elem, allowDisplay);
                LogHolder.log(Log.INFO, "Looking for Pending Instance operations in ", elem);
                FamilyTableContainer ftc = ((PEOperationElement) elem).getFamilyTableContainer();
                if ((ftc != null) && ftc.getSpecialOpNeeded()) {
                    LogHolder.log(Log.INFO, "Found Pending Instance operations in ", elem);
                    performDeferredInstanceOp(result, elem);
                    mdlsToBeSaved.add(elem);
                    if (!sm.getOperationType().isCheckOut()) {
                        saveAfterResolve(c, mdlsToBeSaved, failedToSave);
                    }
                }
            } else { // Need to perform resolve processing - it might have renames or family table conditions
                // Pending table operations are replayed before renames, because a parent may
                // reference an instance that those operations copy or rename.
                if (foundFtConditions) { // first resolve ft. Someone could have a dependency on an instance
                    LogHolder.log(Log.INFO, "Open Mode for ", elem, " is Retrieval as there are some pending Instance Operations in some of the children");
                    om.update("com.solneno.cadpdm.pe.PEModelHelper.msgOpenDrDuplicateProgress");
                    // the models are collected here and saved later.
                    Iterator topGenIter = topGensWithFTConditions.iterator();
                    while (topGenIter.hasNext()) {
                        OperationElement topGen = (OperationElement) topGenIter.next();
                        // The element itself is opened with the two-argument version so this
                        // method is not re-entered for it.
                        if (topGen.equals(elem)) {
                            result = retrieveModel(topGen, allowDisplay);
                        }
                        else {
                            result = retrieveModel(topGen, allowDisplay, null);
                        }
                        if (result != null) {
                            LogHolder.log(Log.DEBUG, "Start -  Pending Instance Operations (If any) for ", topGen);
                            performDeferredInstanceOp(result, topGen);
                            LogHolder.log(Log.DEBUG, "End -  Pending Instance Operations (If any) for ", topGen);
                        }
                        // A generic that cannot be opened ends the whole open with null, and
                        // nothing is saved.
                        if (result == null) {
                            LogHolder.log(Log.ERROR, "Error while opening ", topGen, " to resolve pending instance operations");
                            return result;
                        }
                        mdlsToBeSaved.add(topGen);
                    }
                } // if(foundFtConditions)
                // Only table conditions: plain open, replay on the element itself, then save.
                if (!foundRename) { // there might have been FT renames only
                    result = retrieveModel(elem, allowDisplay);
                    LogHolder.log(Log.INFO, "Looking for Pending Instance operations in ", elem);
                    FamilyTableContainer ftc = ((PEOperationElement) elem).getFamilyTableContainer();
                    if ((ftc != null) && ftc.getSpecialOpNeeded()) {
                        LogHolder.log(Log.INFO, "Found Pending Instance operations in ", elem);
                        performDeferredInstanceOp(result, elem);
                        mdlsToBeSaved.add(elem);
                    }
                    if (result != null) { // Save all models
                        if (!sm.getOperationType().isCheckOut()) {
                            saveAfterResolve(c, mdlsToBeSaved, failedToSave);
                        }
                    }
                }
                else { // rename conditions are there
                    try {
                        boolean saveResult = true;

                        // For multiple children renames, the children are renamed first, then assembled and saved if required
                        boolean foundMultipleRenames = crAnalyzer.isMultipleNamesConditionPresent();
                        if (foundMultipleRenames) {
                            LogHolder.log(Log.INFO, "Open Mode for ", elem, " Multiple Renames - Bottom Up");
                            result = openAndResolveBottomUp(c, elem, AllLevelList, alreadyProcessedElems, allowDisplay, mdlsToBeSaved);
                            if (!sm.getOperationType().isCheckOut()) {
                                saveAfterResolve(c, mdlsToBeSaved, failedToSave);
                            }
                        }
                        else {
                            boolean isBothGenAndInstRenamed = crAnalyzer.isBothInstanceAndGenericRenamedConditionPresent();
                            if (isBothGenAndInstRenamed) {
                                LogHolder.log(Log.INFO, "Open Mode for ", elem, " Instance and Generic rename - Bottom Up");
                                // Bottom Up here also as instance rename will happen in level-0.
                                // When level-0 is opened, all the instance names are updated and assembled to the generics
                                result = openAndResolveBottomUp(c, elem, AllLevelList, alreadyProcessedElems, allowDisplay, mdlsToBeSaved);
                            }
                            else {
                                // Default resolution for the renames case.
                                LogHolder.log(Log.INFO, "Open Mode for ", elem, " Simple Rename - Top Down - OS Level Rename, Open and Resolve");
                                result = openAndResolveByOSRename(c, elem, defRenDetails, alreadyProcessedElems, allowDisplay,
                                        mdlsToBeSaved);
                            }
                            // After these two strategies the save list is replaced by the
                            // analyzer's parents with rename conditions, dropping what was
                            // collected so far.
                            mdlsToBeSaved = crAnalyzer.getParentsWithDrConditions();

                        }

                        // At the end, perform the ft rename over the top.
                        LogHolder.log(Log.INFO, "Looking for Pending Instance operations in ", elem);
                        // Pending table operations on the element itself run last, over the
                        // already resolved structure.
                        FamilyTableContainer ftc = ((PEOperationElement) elem).getFamilyTableContainer();
                        if ((ftc != null) && ftc.getSpecialOpNeeded()) {
                            LogHolder.log(Log.INFO, "Found Pending Instance operations in ", elem);
                            performDeferredInstanceOp(result, elem);
                            mdlsToBeSaved.add(elem);
                        }

                        if (!sm.getOperationType().isCheckOut()) {
                            saveAfterResolve(c, mdlsToBeSaved, failedToSave);
                        }
                    } // try
                    catch (CADPDMException ex) {
                        if (failedElems != null) {
                            failedElems.add(elem);
                        }
                        LogHolder.log(ex);
                        throw new CADPDMException("Error while Opening and Resolving Deferred Rename Conditions ", ex);
                    }
                }
            }
            // Stamping - so that these models will be excluded from further processing while saving
            Iterator modIter = mdlsToBeSaved.iterator();
            while (modIter.hasNext()) {
                OperationElement modElem = (OperationElement) modIter.next();
                StampHelper.setIntegrationModOther(modElem);
            }
        } // if(!isGPH(elem))
        else { // GPH Generic file
            // GPH elements are reported as failures and return null.
            if (failedElems != null) {
                failedElems.add(elem);
            }
            LogHolder.debug("Skipped loading GPH file ", elem);
        }
        return result;
    }

    /**
     * The answer depends on whether topGen gained entries; the per-relation results are
     * overwritten on each pass of the loop.
     */
    private static boolean IsFamilyTableRenamePresent(OperationElement elem, Collection topGen)
            {
        boolean result = false;

        OperationCollection c = elem.getOperationCollection();

        CADRelation[] rels = elem.getRelations();
        Collection processedElems = new HashSet();
        for (int r = 0; r < rels.length; r++) {
            result = IsFamilyTableRenamePresentInRelation(rels[r], c, topGen, processedElems);
        }

        if (topGen.size() > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Depth-first walk from a relation's child through its relations; adds each reachable operand
     * whose family table has pending operations to topGen and answers true when the child or a
     * descendant has them.
     */
    public static boolean IsFamilyTableRenamePresentInRelation(CADRelation rel, OperationCollection c, Collection topGen,
            Collection processedElems)
    {
        boolean result = false;
        OperationElement cElem = c.getAny(rel.getChild());

        // Check if the child exists in the collection. Any illegal reference could return a null value
        if (cElem == null) {
            return result;
        }

        // The child has to be an operand
        if (!cElem.isOperand()) {
            return result;
        }

        // Avoid processing an element twice (prevents looping)
        if (processedElems.contains(cElem)) {
            return result;
        }
        processedElems.add(cElem);

        // The child could have instances that need pending operations
        FamilyTableContainer ftc = ((PEOperationElement) cElem).getFamilyTableContainer();
        if ((ftc != null) && ftc.getSpecialOpNeeded()) {
            result = true;
            if (!topGen.contains(cElem)) {
                topGen.add(cElem);
            }
        }

        CADRelation[] cRels = cElem.getRelations();

        // Now check each relation from the child being examined.
        for (int r = 0; r < cRels.length; r++) {
            boolean tmpResult = false;
            tmpResult = IsFamilyTableRenamePresentInRelation(cRels[r], c, topGen, processedElems);
            if (!result) {
                result = tmpResult;
            }
        }

        return result;
    }

    /**
     * Gets the instances for a generic.
     */
    private static ArrayList getTopGenericAndListOfInstances(OperationElement topGen) {
        // Scans the whole collection for non-master elements whose master is topGen; topGen itself
        // is a master and is not included.
        ArrayList result = new ArrayList();
        OperationCollection c = topGen.getOperationCollection();
        Iterator iter = c.getIterator();

        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();

            if (!elem.isMaster() && c.getMaster(elem).equals(topGen)) {
                result.add(elem);
            }
        }

        return result;
    }

    /**
     * Renames and saves interchange parts first, then saves the master elements in the list;
     * non-masters are skipped. The return value is the result of the last save tried, true when
     * nothing was saved, and failures are collected and logged.
     */
    public static boolean saveAfterResolve(OperationCollection c, Collection mdsToBeSaved, Collection failedToSave)
            throws CADPDMException {
        // Rename interchange parts
        renameInterchangeParts(c);

        ServiceManager sm = ServiceManagerHolder.get();
        boolean result = true;

        Iterator iter = mdsToBeSaved.iterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            CADIdentifier cadID = elem.getCADIdentifier();

            if (elem.isMaster()) {
                // Layouts are force-saved during a utility rename
                if (sm.getOperationType().isUtilRename() && isLayout(cadID)) {
                    result = save(cadID, true);
                }
                else {
                    result = save(cadID);
                }
                if (!result) {
                    failedToSave.add(elem);
                    LogHolder.log(Log.WARNING, "Models were not saved after resolving deferred rename conditions ");
                }
            }
        }

        if (failedToSave.size() > 0) {
            LogHolder
                    .log(Log.WARNING, "Following models are not saved after resolving Deferred Rename conditions.");
            iter = failedToSave.iterator();
            while (iter.hasNext()) {
                OperationElement fail = (OperationElement) iter.next();
                LogHolder.log(Log.WARNING, "\t", fail);
            }
        }

        return result;
    }

    /**
     * Saves only when the model is modified.
     */
    public static boolean save(CADIdentifier id) {
        return save(id, false);
    }

    /**
     * Saves the session model when it is modified or forceSave is true; a drawing may be made the
     * current window first and the previous window is restored after the save. Errors are logged
     * and give false, as does a model not in session.
     */
    public static boolean save(CADIdentifier id, boolean forceSave) {
        boolean result = false;

        try {
            Model mdl = getModel(id);

            if (mdl != null && (forceSave || mdl.GetIsModified())) {
                Window currentWindow = setUpDrawingForSave(mdl);

                // Save
                mdl.Save();
                if (currentWindow != null) {
                    Session s = PEServiceManagerHolder.get().getSession();
                    s.SetCurrentWindow(currentWindow);
                }
                result = true;
            }
        }
        catch (CADPDMException ex) {
            result = false;
            LogHolder.log(Log.ERROR, "Error while saving model ", id, " ", ex);
        }
        catch (jxthrowable jex) {
            result = false;
            LogHolder.log(Log.ERROR, "Error while saving model ", id, " ", jex);
        }

        return result;
    }

    /**
     * Helper method implementing the Bottom Up algorithm ...
     */
    private static Model openAndResolveBottomUp(OperationCollection c, OperationElement topParent, List AllLevelList,
            Collection alreadyProcessedElems,
            boolean displayInWindow,
            Collection mdlsToBeSaved)
            throws CADPDMException {
        // Walks the level list from the deepest level up to level 1, opening and resolving each
        // element of a level; only level 1 may be displayed and only its result is returned.
        // Example with three levels: indexes 2, 1, 0 run with aIdx 3, 2, 1.
        Model result = null;
        ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = sm.getOperationMonitor();

        LogHolder.log(Log.DEBUG, "Opening ", topParent, " Bottom Up");
        LogHolder.setIndent(0);
        int aSize = AllLevelList.size();
        for (int aIdx = aSize; aIdx > 0; aIdx--) {
            List mList = (ArrayList) AllLevelList.get(aIdx - 1);
            int mSize = mList.size();
            om.update("com.solneno.cadpdm.pe.PEModelHelper.msgOpenDrDuplicateProgress");
            for (int mIdx = 0; mIdx < mSize; mIdx++) {
                Object[] cData = (Object[]) mList.get(mIdx);
                OperationElement oel = (OperationElement) cData[0];
                // The stored parent index is unboxed from an Integer and used only for logging.
                int parentIndex = (Integer) cData[1];
                LogHolder.setIndent(aIdx);
                LogHolder.log(Log.DEBUG, "Opening : " + aIdx + " ParentIndex: " + parentIndex + " :", oel);

                // Models below the top level are only opened in memory, never displayed.
                try {
                    // Open model on the last iteration of the for loop, i.e. aIdx==1. ie. top level element.
                    if (aIdx == 1) {
                        result = openAndResolveLevel(c, oel, alreadyProcessedElems, displayInWindow, mdlsToBeSaved);
                    }
                    else {
                        openAndResolveLevel(c, oel, alreadyProcessedElems, false, mdlsToBeSaved);
                    }
                }
                catch (CADPDMException ex1) {
                    // A failure marks the top parent as not in CAD before rethrowing.
                    topParent.setInCAD(ThreeState.FALSE);
                    result = null;
                    throw new CADException("Error while Opening model using Bottom Up strategy " + topParent, ex1);
                }
            }
        }
        return result;
    }

    /**
     * Helper method to open a parent and resolve its deferred rename conditions.
     */
    private static Model openAndResolveLevel(OperationCollection c, OperationElement parent,
            Collection alreadyProcessedElems,
            boolean displayWindow,
            Collection mdlsToBeSaved)
            throws CADPDMException {
        // Builds the parent's child-to-old-name map and opens the parent through openAndResolve.
        Model result = null;

        try {
            LinkedHashMap defRenDetails = PEModelHelper.getDeferredRenameDetails(c, parent);
            result = openAndResolve(c, parent, defRenDetails, alreadyProcessedElems, displayWindow, mdlsToBeSaved);
        }
        catch (CADPDMException ex) {
            result = null;
            throw new CADException("Error while Opening model " + parent, ex);
        }

        return result;
    }

    /**
     * Maps each child element of a non-master relation that carries an old name to that old name,
     * in relation order; relations without an old name are skipped.
     */
    private static LinkedHashMap getDeferredRenameDetails(OperationCollection c, OperationElement oe) {
        LinkedHashMap defRenDetails = new LinkedHashMap();

        CADRelation[] crs = oe.getNonMasterRelations();
        if (crs == null) {
            return defRenDetails;
        }

        // Maps each renamed child to its old name
        for (int ir = 0; ir < crs.length; ir++) {
            CADRelation dcr = crs[ir];
            if (dcr.getOldName() != null) {
                OperationElement childElem = c.get(dcr.getChild());
                defRenDetails.put(childElem, dcr.getOldName());
            }
        }
        return defRenDetails;
    }

    /**
     * Helper method to check if the instance is a copied instance or not.
     *
     * @param elem the instance element
     * @return true if the instance is a copied instance
     */
    private static boolean isCopiedInstance(OperationElement elem) {
        // Asks the top generic's container whether the instance was copied from another generic;
        // both names are built as "NAME.TYPE" from the identifiers. No container gives false.
        boolean result = false;

        OperationCollection c = elem.getOperationCollection();
        OperationElement topGen = c.getMaster(elem);
        FamilyTableContainer ftc = ((PEOperationElement) topGen).getFamilyTableContainer();
        if (ftc != null) {
            String instName = elem.getCADIdentifier().getCADName() + "." + elem.getCADIdentifier().getCADType(); // name.format
            String gen = elem.getMasterDependency().getCADName() + "." + elem.getMasterDependency().getCADType();
            if (ftc.isCopiedInstance(gen, instName)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Renames each model to its recorded identifier's name in insertion order. Example: a model
     * holding old name A is moved to a temp name T and model B is renamed to A, recorded as {B's
     * model -> B, A's model -> A}; restoring renames A to B first, freeing A, then T to A.
     */
    private static boolean renameInstanceForResolveAfterOpen(LinkedHashMap mdlToExpectedName) throws CADPDMException {
        LogHolder.entering("renameInstanceForResolveAfterOpen");
        boolean result = false;
        try {
            result = false;
            Iterator iter = mdlToExpectedName.keySet().iterator();
            while (iter.hasNext()) {
                Model mdl = (Model) iter.next();
                PEIdentifier expectedName = (PEIdentifier) mdlToExpectedName.get(mdl);
                LogHolder.log(Log.INFO, "Renaming ", mdl.GetInstanceName(), " to ", expectedName);
                renameModel(mdl, expectedName.getCADName());

            }
        }
        catch (jxthrowable e) {
            throw new CADPDMException("Error setting the Instance names after Open", e);
        }

        result = true;
        LogHolder.exiting("renameInstanceForResolveAfterOpen");
        return result;
    }

    /**
     * Opens the child instance and, when its current identifier differs from the old one, renames
     * its model to the old instance name, first moving any model already holding that name to a
     * temp name. Both moves are recorded in mdlToExpectedName for
     * renameInstanceForResolveAfterOpen.
     */
    private static boolean renameInstanceForResolveBeforeOpen(OperationElement childElem, PEIdentifier instId,
            PEIdentifier genId, LinkedHashMap mdlToExpectedName)
            throws CADPDMException {
        LogHolder.entering("renameInstanceForResolveBeforeOpen");
        try {
            boolean result = false;
            OperationCollection c = childElem.getOperationCollection();
            retrieveModel(childElem,false);
            PEIdentifier pid=(PEIdentifier)childElem.getCADIdentifier();
            if (!instId.equals((PEIdentifier) childElem.getCADIdentifier())) {
                // This condition handles the rename instances from FT; but exclude the copied instances.
                if (!isCopiedInstance(childElem)) {
                    Model mdl = getModel(childElem);
                    OperationElement topGen = c.getMaster(childElem);
                    Model topGenMdl = getModel(topGen);
                    Model existingInstMdl = retrieveInstFromGen(topGenMdl, instId.getCADName());
                    // need to set to a temp name if required ...
                    if (existingInstMdl != null) {
                        LogHolder.log(Log.INFO, "Old Instance name is one of the instances in the Generic. So renaming to a temp name:", existingInstMdl.GetInstanceName());
                        // There is an instance with this name. set it to a temp value built from the current time
                        String tempName = null;
                        boolean isExists = true;

                        // The temp name is the decimal millisecond clock value; the loop reads the
                        // clock again until no session model of that type has that name.
                        while (isExists) {
                            tempName = Long.toString(System.currentTimeMillis());

                            // check if this name already exists ...
                            PEIdentifier tempId = new PEIdentifier(tempName, instId.getCADType().getString());
                            Model tmpModel = getModel(tempId);
                            if (tmpModel == null) {
                                isExists = false;
                            }
                        }

                        LogHolder.log(Log.INFO, "Renaming ", existingInstMdl.GetInstanceName(), " to ", tempName);
                        renameModel(existingInstMdl, tempName);
                        LogHolder.log(Log.INFO, "Renaming ", mdl.GetInstanceName(), " to ", instId.getCADName());
                        renameModel(mdl, instId.getCADName());
                        mdlToExpectedName.put(mdl, childElem.getCADIdentifier());
                        mdlToExpectedName.put(existingInstMdl, instId);
                    }
                    else {
                        // No instance exists with the required name.
                        renameModel(mdl, instId.getCADName());
                        // The model is fetched again under its new name so the map key is the
                        // session's model object.
                        Model newMdl = getModel(instId);
                        mdlToExpectedName.put(newMdl, childElem.getCADIdentifier());
                    }
                }
                else { // copied instance
                    Model oMdl = getModel(instId);
                    if (oMdl != null) {// a model with the required name already exists
                        // Rename it to a temp name and then rename the new instance
                        String tempName = null;
                        boolean isExists = true;

                        while (isExists) {
                            tempName = Long.toString(System.currentTimeMillis());

                            // check if this name already exists ...
                            PEIdentifier tempId = new PEIdentifier(tempName, instId.getCADType().getString());
                            Model tmpModel = getModel(tempId);
                            if (tmpModel == null) {
                                isExists = false;
                            }
                        }

                        LogHolder.log(Log.INFO, "Renaming ", oMdl.GetInstanceName(), " to ", tempName);
                        renameModel(oMdl, tempName);
                        Model newMdl = getModel(childElem.getCADIdentifier());
                        LogHolder.log(Log.INFO, "Renaming ", newMdl.GetInstanceName(), " to ", instId.getCADName());
                        renameModel(newMdl, instId.getCADName());
                        mdlToExpectedName.put(newMdl, childElem.getCADIdentifier());
                        mdlToExpectedName.put(oMdl, instId);
                    }
                    else {// no model with the required name exists
                        Model newMdl = getModel(childElem.getCADIdentifier());
                        renameModel(newMdl, instId.getCADName());
                        mdlToExpectedName.put(newMdl, childElem.getCADIdentifier());
                    }
                }
            }
        }
        catch (Exception e) {
            // Any failure is logged and replaced by a CADPDMException without cause.
            LogHolder.log(e);
            throw new CADPDMException("Error while Opening the Instance for Resolving clone/rename conditions for "+childElem);
        }
        boolean result = true;
        LogHolder.exiting("renameInstanceForResolveBeforeOpen");
        return result;
    }

    /**
     * Opens the parent while resolving deferred renames: children are renamed
     * to their old names (in session or at OS level), the parent is retrieved,
     * and the children are then renamed back to their new names.
     * 
     * @return the retrieved parent model
     * @throws CADPDMException in case of problems
     */
    private static Model openAndResolveByOSRename(OperationCollection c, OperationElement parent,
            LinkedHashMap defRenDetails, Collection alreadyProcessedElems, boolean displayWindow,
            Collection mdlsToBeSaved) throws CADPDMException {
        // Four passes: rename children to their old names (instances through the before-open
        // helper, masters in session or, when not loaded, on disk); rename any loaded child or
        // generic to its old name; open the parent, from its old file name when the parent itself
        // was renamed; then restore new names and open masters still missing.
        Model result = null;
        ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = sm.getOperationMonitor();
        LinkedHashMap elemTomdlToExpectedName = new LinkedHashMap();

        try {
            boolean foundRename = false;
            PEIdentifier parentId = (PEIdentifier) parent.getCADIdentifier();
            Hashtable opeEleTofamTabCon = new Hashtable();
            Iterator kIter = defRenDetails.keySet().iterator();
            /*
             * Rename the children to their old names before opening the parent.
             */
            while (kIter.hasNext()) {
                OperationElement childElem = (OperationElement) kIter.next();

                FamilyTableContainer ftc = ((PEOperationElement) childElem).getFamilyTableContainer();
                String[] mdlAndGenNames = CADRelationAnalyzer.getInstAndGenNameFromOldName((String) defRenDetails
                        .get(childElem));
                PEIdentifier oldMdlId = new PEIdentifier(mdlAndGenNames[0]);
                PEIdentifier oldGenId = null;
                /**
                 * Drawing children of an Assembly, Part or Drawing parent are
                 * not renamed here.
                 */
                if (((parentId.getCADType() == ASM_TYPE || parentId.getCADType() == PRT_TYPE || parentId.getCADType() == DRW_TYPE) && (childElem
                        .getCADIdentifier().getCADType() == DRW_TYPE))) {
                    continue;
                }

                if (mdlAndGenNames.length > 1) {
                    oldGenId = new PEIdentifier(mdlAndGenNames[1]);
                }
                if (!childElem.isMaster()) {

                    LogHolder.log(Log.INFO,
                            "Found an Instance Rename while resolving by OS rename, So Opening the instance to resolve ",
                            childElem);
                    LinkedHashMap mdlToExpectedName = new LinkedHashMap();
                    renameInstanceForResolveBeforeOpen(childElem, oldMdlId, oldGenId, mdlToExpectedName);
                    elemTomdlToExpectedName.put(childElem, mdlToExpectedName);

                    // An instance whose recorded generic differs from its current master also gets
                    // its generic renamed to the old name, with files.
                    if (!ObjectUtil.isEmpty(oldGenId)
                            && (!oldGenId.equals(((PEIdentifier) c.getMaster(childElem).getCADIdentifier())))) {
                        renameModel(c.getMaster(childElem), oldGenId.getCADName(), true);
                    }
                    foundRename = true;
                } else {
                    /**
                     * If a special Family Table operation is required, retrieve
                     * the model and rename it to the old name in session.
                     */
                    if (ftc != null && ftc.getSpecialOpNeeded() == true) {
                        LogHolder.log(Log.INFO, "Found a FT Operation request. ",
                                "So Retrieving to Old Name ", childElem);
                        retrieveModel(childElem, false);
                        renameModel(childElem, oldMdlId.getCADName(), true);
                        foundRename = true;
                        continue;
                    }


                    LogHolder.log(Log.INFO, "Found a resolveName in CADRelation. ",
                            "So Renaming to Old Name ", childElem);
                    Model mdl = getModel(childElem);
                    if (mdl != null) {
                        LogHolder.log(Log.INFO, "Current name already in session. ", childElem,
                                "  So renaming to old namein session", oldMdlId);
                        renameModel(childElem, oldMdlId.getCADName(), true);
                    } else {

                        /*
                         * The model is not in session, so just rename the file
                         * at OS level.
                         */
                        File existingFile = childElem.getCADFile().getFile();
                        // Keeps the version suffix on the disk rename, e.g. "bracket.prt.3"
                        // becomes "oldname.prt.3" in the same directory; an unversioned file gets
                        // no suffix. The rename result is only logged.
                        Object[] pv = PEModelHelper.pathAndVersion(existingFile);
                        String ver = null;
                        if (pv != null && pv.length > 1 && pv[1] != null) {
                            ver = "." + pv[1];
                        }
                        if (ver == null) {
                            ver = "";
                        }
                        File oldFile = new File(existingFile.getParent(), oldMdlId.getCADName().toLowerCase() + "."
                                + oldMdlId.getCADType().getString().toLowerCase() + ver);
                        if (oldFile.exists()) {
                        }
                        boolean isDone = existingFile.renameTo(oldFile);
                        LogHolder.log(Log.INFO, "Renamed to OldName at OS level", existingFile, "::", oldFile,
                                "::Result ", isDone);
                    }
                    foundRename = true;
                }
            }
            kIter = defRenDetails.keySet().iterator();
            while (kIter.hasNext()) {
                OperationElement childElem = (OperationElement) kIter.next();
                /** Drawing children of an Assembly, Part or Drawing parent are skipped */
                if ((parentId.getCADType() == ASM_TYPE || parentId.getCADType() == PRT_TYPE || parentId.getCADType() == DRW_TYPE)
                        && (childElem.getCADIdentifier().getCADType() == DRW_TYPE)) {
                    continue;
                }

                FamilyTableContainer ftc = ((PEOperationElement) childElem).getFamilyTableContainer();
                String[] mdlAndGenNames = CADRelationAnalyzer.getInstAndGenNameFromOldName((String) defRenDetails
                        .get(childElem));
                PEIdentifier oldMdlId = new PEIdentifier(mdlAndGenNames[0]);
                PEIdentifier oldGenId = null;
                if (mdlAndGenNames.length > 1) {
                    oldGenId = new PEIdentifier(mdlAndGenNames[1]);
                }
                // A child loaded under its new name is renamed to the old name so the parent's
                // reference finds it.
                Model newMdl = getModel(childElem.getCADIdentifier());
                if (newMdl != null) {
                    renameModel(childElem, oldMdlId.getCADName(), true);
                }
                if (oldGenId == null) {
                    continue;
                }

                OperationElement master = c.getMaster(childElem);
                Model newMasterMdl = getModel(master.getCADIdentifier());

                if (newMasterMdl != null) {
                    renameModel(master, oldGenId.getCADName(), true);
                }
            }
            /** This is to reopen the parent from the old name */
            if (defRenDetails.containsKey(parent)
                    && parent.getCADIdentifier().getCADType() != DRW_TYPE) {

                CADIdentifier oldId = new PEIdentifier(CADRelationAnalyzer
                        .getInstAndGenNameFromOldName((String) defRenDetails.get(parent))[0]);
                File existingFile = parent.getCADFile().getFile();
                Object[] pv = PEModelHelper.pathAndVersion(existingFile);
                String ver = null;
                if (pv != null && pv.length > 1 && pv[1] != null) {
                    ver = "." + pv[1];
                }
                if (ver == null) {
                    ver = "";
                }
                File oldFile = new File(existingFile.getParent(), oldId.getCADName().toLowerCase() + "."
                        + oldId.getCADType().getString().toLowerCase() + ver);

                result = retrieveModel(oldFile, displayWindow);
            } else {
                result = retrieveModel(parent, displayWindow);
            }
            // Without renames the parent is returned without restoring names or scheduling a save.
            if (!foundRename) {
                return result;
            }
            if (!mdlsToBeSaved.contains(parent)) {
                mdlsToBeSaved.add(parent);
            }

            // Masters missing in session under both names are opened from the old-named file so
            // the parent's reference has a model; this pass caches the model on the element.
            kIter = defRenDetails.keySet().iterator();
            while (kIter.hasNext()) {
                OperationElement childElem = (OperationElement) kIter.next();
                /** Drawing children of an Assembly, Part or Drawing parent are skipped */
                if ((parentId.getCADType() == ASM_TYPE || parentId.getCADType() == PRT_TYPE || parentId.getCADType() == DRW_TYPE)
                        && (childElem.getCADIdentifier().getCADType() == DRW_TYPE)) {
                    continue;
                }

                String[] mdlAndGenNames = CADRelationAnalyzer.getInstAndGenNameFromOldName((String) defRenDetails
                        .get(childElem));
                PEIdentifier oldMdlId = new PEIdentifier(mdlAndGenNames[0]);
                PEIdentifier oldGenId = null;
                if (mdlAndGenNames.length > 1) {
                    oldGenId = new PEIdentifier(mdlAndGenNames[1]);
                }
                Model oldMdl = getModel(oldMdlId);
                Model newMdl = getModel(childElem.getCADIdentifier());
                if (newMdl == null) {
                    LogHolder.log(Log.INFO, "New Model not in session yet. So renaming the old Model to new Model:",
                            oldMdlId);
                    if (oldMdl == null) {
                        if (childElem.isMaster()) {
                            LogHolder.log(Log.INFO,
                                    "Old Model is also not in session, though Parent's Meta Data has a relation");
                            LogHolder.setIndent(4);
                            LogHolder.log(Log.INFO, "Parent:", parent);
                            LogHolder.log(Log.INFO, "Child:", childElem);
                            File existingFile = childElem.getCADFile().getFile();
                            // Here the file name is built from the CADName and the CADType's
                            // toString, without lowercasing or a version suffix.
                            File oldFile = new File(existingFile.getParent(), oldMdlId.getCADName() + "."
                                    + oldMdlId.getCADType());
                            oldMdl = retrieveModel(oldFile, false);
                            LogHolder.setIndent(0);
                            initOperationElementAfterOpen(oldMdl, childElem);
                        }
                    }
                }
            }
            om.update("com.solneno.cadpdm.pe.PEModelHelper.msgOpenDrDuplicateProgress");
            // Restore pass: renames models back to the element's current identifier, with files,
            // and records each child as processed.
            kIter = defRenDetails.keySet().iterator();
            kIter = defRenDetails.keySet().iterator();
            while (kIter.hasNext()) {
                OperationElement childElem = (OperationElement) kIter.next();
                /** Drawing children of an Assembly, Part or Drawing parent are skipped */
                if ((parentId.getCADType() == ASM_TYPE || parentId.getCADType() == PRT_TYPE || parentId.getCADType() == DRW_TYPE)
                        && (childElem.getCADIdentifier().getCADType() == DRW_TYPE)) {
                    continue;
                }

                String[] mdlAndGenNames = CADRelationAnalyzer.getInstAndGenNameFromOldName((String) defRenDetails
                        .get(childElem));
                PEIdentifier oldMdlId = new PEIdentifier(mdlAndGenNames[0]);
                PEIdentifier oldGenId = null;
                if (mdlAndGenNames.length > 1) {
                    oldGenId = new PEIdentifier(mdlAndGenNames[1]);
                }
                Model oldMdl = getModel(oldMdlId);
                Model newMdl = getModel(childElem.getCADIdentifier());
                if (newMdl == null) {
                    LogHolder.log(Log.INFO, "New Model not in session yet. So renaming the old Model to new Model:",
                            oldMdlId);
                    if (oldMdl == null) {
                        if (childElem.isMaster()) {
                            LogHolder.log(Log.INFO,
                                    "Old Model is also not in session, though Parent's Meta Data has a relation");
                            LogHolder.setIndent(4);
                            LogHolder.log(Log.INFO, "Parent:", parent);
                            LogHolder.log(Log.INFO, "Child:", childElem);
                            File existingFile = childElem.getCADFile().getFile();
                            File oldFile = new File(existingFile.getParent(), oldMdlId.getCADName() + "."
                                    + oldMdlId.getCADType());
                            oldMdl = retrieveModel(oldFile, false);
                            LogHolder.setIndent(0);
                            // The opened old model is passed in directly, because looking up the
                            // element by its new identifier would not find it.
                            renameModel(childElem, childElem.getCADIdentifier().getCADName(), true, oldMdl);
                            initOperationElementAfterOpen(oldMdl, childElem);
                        }
                    } else {
                        // Instances are restored from the map filled before the open.
                        if (!childElem.isMaster()) {
                            LinkedHashMap mdlToExpectedName = new LinkedHashMap();
                            mdlToExpectedName = (LinkedHashMap) elemTomdlToExpectedName.get(childElem);
                            if (mdlToExpectedName.size() > 0) {
                                renameInstanceForResolveAfterOpen(mdlToExpectedName);
                            }

                        } else {
                            renameModel(childElem, childElem.getCADIdentifier().getCADName(), true, oldMdl);
                            initOperationElementAfterOpen(oldMdl, childElem);
                        }
                    }
                }
                // When the generic's recorded old name differs and no model exists under the new
                // generic name, the master element is renamed back; getModel on the element
                // returns its cached model even when the session knows it under the old name.
                if (oldGenId != null) {
                    if ((!oldGenId.equals(((PEIdentifier) c.getMaster(childElem).getCADIdentifier())))) {
                        OperationElement master = c.getMaster(childElem);
                        CADIdentifier newGenId = master.getCADIdentifier();
                        Model newGenMdl = getModel(newGenId);
                        if (newGenMdl == null) {
                            renameModel(c.getMaster(childElem), c.getMaster(childElem).getCADIdentifier().getCADName(),
                                    true);
                        }
                    }
                }

                LogHolder.log(Log.INFO, "Renamed to NewName ", childElem, "::", childElem.getCADIdentifier());
                if (!alreadyProcessedElems.contains(childElem)) {
                    alreadyProcessedElems.add(childElem);
                }
            }
        } catch (Exception ex) {
            LogHolder.log(Log.ERROR, "Error Opening and resolving in Os Rename Mode", parent, ex);

            LogHolder.log(ex);
            result = null;
            throw new CADException(
                    "Error while Opening and resolving model for Deferred Rename/Clone Conditions: " + parent, ex);
        }
        return result;
    }

    /**
     * Renames the operand elements that have a new interchange name and are in
     * session, then saves the renamed models.
     * 
     * @return true when done
     * @throws CADPDMException
     */
    private static boolean renameInterchangeParts(OperationCollection c) throws CADPDMException {
        // Renames each operand that has a new interchange name and is in session to that name, in
        // session only, then saves the renamed models under their new identifiers.
        LogHolder.entering("renameInterchangeParts");
        boolean result = false;
        Iterator iter = c.getIterator();
        ArrayList mdlToBeSaved = new ArrayList();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            PEOperationElement pElem = (PEOperationElement) elem;
            if (elem.isOperand() && pElem.getNewNameForInterChangeComp() != null) {
                elem.setInCAD(ThreeState.UNKNOWN);
                Model mdl = getModel(elem.getCADIdentifier());
                if (mdl != null) {
                    LogHolder.log(Log.INFO, "Renaming an Interchange member from " + elem.getCADIdentifier()
                            + " to " + pElem.getNewNameForInterChangeComp());
                    // The new identifier takes its type from the CADType's toString.
                    PEIdentifier newId = new PEIdentifier(pElem.getNewNameForInterChangeComp(), elem.getCADIdentifier()
                            .getCADType().toString());
                    renameModel(elem, pElem.getNewNameForInterChangeComp());
                    mdlToBeSaved.add(newId);
                }
            }
        }
        Iterator sIter = mdlToBeSaved.iterator();
        while (sIter.hasNext()) {
            PEModelHelper.save((PEIdentifier) sIter.next());
        }
        result = true;
        LogHolder.exiting("renameInterchangeParts");
        return result;
    }

    /**
     * Opens the parent while resolving deferred renames: children are
     * retrieved and renamed to their old names in session, the parent is
     * retrieved, and the children are then renamed back to their new names.
     * 
     * @return the retrieved parent model
     * @throws CADPDMException in case of problems
     */
    private static Model openAndResolve(OperationCollection c, OperationElement parent, LinkedHashMap defRenDetails,
            Collection alreadyProcessedElems, boolean displayWindow, Collection mdlsToBeSaved) throws CADPDMException {
        // Same idea as openAndResolveByOSRename, but masters are always opened and renamed in
        // session with renameFilesToo true instead of being renamed on disk.
        Model result = null;
        LinkedHashMap elemTomdlToExpectedName = new LinkedHashMap();

        PEIdentifier parentId = (PEIdentifier) parent.getCADIdentifier();
        try {
            boolean foundRename = false;
            Iterator kIter = defRenDetails.keySet().iterator();
            /*
             * Rename the children to their old names before opening the parent.
             */
            while (kIter.hasNext()) {
                OperationElement childElem = (OperationElement) kIter.next();
                /** Drawing children of an Assembly, Part or Drawing parent are skipped */
                if ((parentId.getCADType() == ASM_TYPE || parentId.getCADType() == PRT_TYPE || parentId.getCADType() == DRW_TYPE)
                        && (childElem.getCADIdentifier().getCADType() == DRW_TYPE)) {
                    continue;
                }

                String[] mdlAndGenNames = CADRelationAnalyzer.getInstAndGenNameFromOldName((String) defRenDetails
                        .get(childElem));
                PEIdentifier oldMdlId = new PEIdentifier(mdlAndGenNames[0]);
                PEIdentifier oldGenId = null;
                if (mdlAndGenNames.length > 1) {
                    oldGenId = new PEIdentifier(mdlAndGenNames[1]);
                }
                LogHolder.log(Log.INFO, "Found a resolveName in CADRelation. ",
                        "So Opening and Renaming to Old Name ", childElem);
                foundRename = true;
                if (!childElem.isMaster()) {

                    LogHolder.log(Log.INFO, "Found an Instance Rename ", childElem);
                    LinkedHashMap mdlToExpectedName = new LinkedHashMap();
                    renameInstanceForResolveBeforeOpen(childElem, oldMdlId, oldGenId, mdlToExpectedName);
                    elemTomdlToExpectedName.put(childElem, mdlToExpectedName);

                    if ((!oldGenId.equals(((PEIdentifier) c.getMaster(childElem).getCADIdentifier())))) {
                        renameModel(c.getMaster(childElem), oldGenId.getCADName(), true);
                    }
                } else {
                    // A master is opened first, because the session rename needs a loaded model.
                    retrieveModel(childElem, false);
                    renameModel(childElem, oldMdlId.getCADName(), true);

                }
                LogHolder.log(Log.INFO, "Renamed to OldName ", childElem, "::", oldMdlId);
            }

            // The parent is opened after its children carry their old names, so its references to
            // them resolve.
            result = retrieveModel(parent, displayWindow);

            if (!foundRename) {
                return result;
            }
            if (!mdlsToBeSaved.contains(parent)) {
                mdlsToBeSaved.add(parent);
            }

            kIter = defRenDetails.keySet().iterator();
            while (kIter.hasNext()) {
                OperationElement childElem = (OperationElement) kIter.next();
                /** Drawing children of an Assembly, Part or Drawing parent are skipped */
                if ((parentId.getCADType() == ASM_TYPE || parentId.getCADType() == PRT_TYPE || parentId.getCADType() == DRW_TYPE)
                        && (childElem.getCADIdentifier().getCADType() == DRW_TYPE)) {
                    continue;
                }

                String[] mdlAndGenNames = CADRelationAnalyzer.getInstAndGenNameFromOldName((String) defRenDetails
                        .get(childElem));
                PEIdentifier oldMdlId = new PEIdentifier(mdlAndGenNames[0]);
                PEIdentifier oldGenId = null;
                if (mdlAndGenNames.length > 1) {
                    oldGenId = new PEIdentifier(mdlAndGenNames[1]);
                }
                Model oldMdl = getModel(oldMdlId);
                Model newMdl = getModel(childElem.getCADIdentifier());
                if (newMdl == null) {
                    LogHolder.log(Log.INFO, "New Model not in session yet. So renaming the old Model to new Model:",
                            oldMdlId);
                    if (!childElem.isMaster()) {
                        LinkedHashMap mdlToExpectedName = new LinkedHashMap();
                        mdlToExpectedName = (LinkedHashMap) elemTomdlToExpectedName.get(childElem);
                        if (mdlToExpectedName.size() > 0) {
                            renameInstanceForResolveAfterOpen(mdlToExpectedName);
                        }
                    } else {
                        renameModel(childElem, childElem.getCADIdentifier().getCADName(), true, oldMdl);
                    }
                }
                if (oldGenId != null) {
                    if ((!oldGenId.equals(((PEIdentifier) c.getMaster(childElem).getCADIdentifier())))) {
                        OperationElement master = c.getMaster(childElem);
                        CADIdentifier newGenId = master.getCADIdentifier();
                        Model newGenMdl = getModel(newGenId);
                        if (newGenMdl == null) {
                            renameModel(c.getMaster(childElem), c.getMaster(childElem).getCADIdentifier().getCADName(),
                                    true);
                        }
                    }
                }

                LogHolder.log(Log.INFO, "Renamed to NewName ", childElem, "::", childElem.getCADIdentifier());
                if (!alreadyProcessedElems.contains(childElem)) {
                    alreadyProcessedElems.add(childElem);
                }
            }
        } catch (Exception ex) {
            LogHolder.log(Log.ERROR, "Error Opening and resolving ", parent, ex);
            result = null;
            throw new CADException("Error while Opening and Resolving the Deferred Rename/Clone conditions for "
                    + parent, ex);
        }
        return result;
    }

    /**
     * Retrieves a CAD model from the directory of the given file, restoring the
     * session's current directory afterwards.
     * 
     * @param f The File to retrieve.
     * 
     * @return ProE Model, or null if the file's type has no model type
     * 
     * @throws CADPDMException
     */
    public static Model retrieveModel(File f) throws CADPDMException {
        // Derives the identifier from the file name and retrieves it from the file's directory,
        // restoring the session directory afterwards; a null ModelType gives null.
        Model result = null;
        CADIdentifier id = new PEIdentifier(f);
        try {
            ModelType type = PEModelHelper.getModelType(id.getCADType());
            String name = id.getCADName();
            if (type != null) {
                ModelDescriptor data = pfcModel.ModelDescriptor_Create(type, name, null);
                Session s = PEServiceManagerHolder.get().getSession();
                String curDir = s.GetCurrentDirectory();
                try {
                    String newDir = f.getAbsoluteFile().getParent();
                    LogHolder.debug("Retrieve ", id, " from directory ", newDir);
                    s.ChangeDirectory(newDir);
                    try {
                        // Manufacturing models are swapped for their solid, and retrieval errors
                        // are recorded.
                        result = s.RetrieveModel(data);
                        result = PEModelHelper.getSolidForMfgModels(result);
                        if ((result != null)) {
                            handleRetrievalErrors(result);

                        }
                    } catch (jxthrowable e) {
                        LogHolder.log(Log.DEBUG, e);
                        String currentWorkspaceName = ServiceManagerHolder.get().getCacheWorkspaceManager()
                                .getCurrentWorkspaceName();
                        throw new CADException("com.solneno.cadpdm.pe.PEModelHelper.msgRetrieveFailed",
                                new Object[] {id, currentWorkspaceName},
                                CADException.CADExceptionMsgPrefix.CAD_ERROR);
                    }
                } finally {
                    s.ChangeDirectory(curDir);
                }
            }
        } catch (jxthrowable e) {
            throw new CADException("Error opening " + id, e, CADException.CADExceptionMsgPrefix.CAD_ERROR);
        }
        return result;
    }

    /** 
     * Retrieves the model stored in the given file.
     *  
     * @return The retrieved Model object or null if no model was retreived.
     */
    public static Model retrieveModel(File f, boolean allowDisplay)
            throws CADPDMException {
        // Like retrieveModel(File) but can display: non-sketches open through the native helper,
        // sketches through a window that is activated and made current.
        Model result = null;
        CADIdentifier id = new PEIdentifier(f);
        try {
            ModelType type = getModelType(id.getCADType());
            String name = id.getCADName();
            if (type != null) {
                ModelDescriptor data = pfcModel
                        .ModelDescriptor_Create(type, name, null);
                Session s = PEServiceManagerHolder.get().getSession();
                String curDir = s.GetCurrentDirectory();
                try {
                    String newDir = f.getAbsoluteFile().getParent();
                    LogHolder.debug("Retrieve ", id, " from directory ", newDir);
                    s.ChangeDirectory(newDir);
                    try {
                        if (allowDisplay) { // Retrieve model to displayable and
                            // return model
                            LogHolder.debug("Displaying ", f);
                            PEVersionInfo vi = (PEVersionInfo) PEServiceManagerHolder
                                    .get().getVersionInfo();
                            if (!isSketch(id)) { // sketches cannot be opened to
                                // displayable
                                result = openModel(id, f);
                            } else { // Open sketch to a window, activate the
                                // window, and get its model
                                Window w = s.OpenFile(data);
                                w.Activate();
                                s.SetCurrentWindow(w);
                                result = w.GetModel();
                                result = getSolidForMfgModels(result); //
                                // determine if
                                // MDL_MFG can
                                // be accessed
                            }
                        } else { // Regular retrieve and return model
                            result = s.RetrieveModel(data);
                            result = getSolidForMfgModels(result); //
                            // determine if
                            // MDL_MFG can
                            // be accessed
                        }
                        if (result != null) {
                            handleRetrievalErrors(result);
                        }
                    } catch (jxthrowable e) {
                        LogHolder.log(Log.DEBUG, e);
                        String currentWorkspaceName = ServiceManagerHolder
                                .get().getCacheWorkspaceManager()
                                .getCurrentWorkspaceName();
                        throw new CADException(
                                "com.solneno.cadpdm.pe.PEModelHelper.msgRetrieveFailed",
                                new Object[] { id, currentWorkspaceName },
                                CADException.CADExceptionMsgPrefix.CAD_ERROR);
                    }
                } finally {
                    s.ChangeDirectory(curDir); // Change back to current
                    // directory
                }
            }
            return result;

        } catch (jxthrowable e) {
            throw new CADException("Error opening " + id, e);
        }
    }

    /**
     * Retrieves the instance implied by the given file. If the model
     * pointed to by the file is a generic, it will instantiate the instance from
     * the table.
     * @param f identifies the model to retrieve
     * @param instance instance name, or null to retrieve the instance, if f
     *            points to a specific instance
     * @return The retrieved Model object or null if no model was retreived.
     */
    public static Model retrieveModel(File f, String instance)
            throws CADPDMException {
        // Retrieves the file's model and, when an instance name is given and that model is a
        // FamilyMember, creates the instance from its row; a missing row or a non-family model
        // gives null.
        Model result = null;
        CADIdentifier id = new PEIdentifier(f);
        Model generic = retrieveModel(f); // Retrieve the generic model of this
        // object
        if (ObjectUtil.isEmpty(instance)) { // no instance name given
            result = generic;
        } else {
            if (generic != null && generic instanceof FamilyMember) { // id
                // specified
                // a
                // generic
                try {
                    LogHolder.debug("Regenerate instance ", instance); // Regenerate
                    FamilyTableRow row = ((FamilyMember) generic)
                            .GetRow(instance);
                    if (row != null) {
                        result = row.CreateInstance();
                    }
                } catch (jxthrowable e) {
                    LogHolder.log(Log.DEBUG, e);
                    throw new CADException(
                            "com.solneno.cadpdm.pe.PEModelHelper.msgRegenFailed",
                            new Object[] { instance, id });
                }
            }
        }
        return result;
    }

    /**
     * Retrieves instance from the passed in generic model using the instance
     * name. This method does not rebuild any instances. From the ProE API:
     * <p>
     * "Instances are not automatically saved. A newly created instance
     * disappears from the session and is no longer accessible at any time after
     * it was created, unless it was saved. That instance can be retrieved only
     * by retrieving the instance file from disk, by its file name."
     * </p>
     * @param generic generic model to retrieve instance from
     * @param instance instance name to attempt to retrieve from the generic
     *            model
     * @return The retrieved instance Model object or null if instance not
     *         retrieved.
     */
    public static Model retrieveInstFromGen(Model generic, String instance)
            throws CADPDMException {
        // Retrieves the instance through a descriptor naming both the instance and the generic; a
        // failure is logged at debug level and gives null.
        Model result = null;
        if (generic != null && generic instanceof FamilyMember) {
            try {
                String genName = generic.GetInstanceName();
                LogHolder.debug("Opening instance ", instance
                        + " from generic " + genName);
                ModelDescriptor desc = pfcModel
                        .ModelDescriptor_Create(generic.GetType(), instance,
                                genName);
                Session s = PEServiceManagerHolder.get().getSession();
                result = s.RetrieveModel(desc);
                result = getSolidForMfgModels(result); // determine if MDL_MFG
                // can be accessed
            } catch (jxthrowable e) {
                LogHolder.debug("Instance " + instance
                        + " not found in generic ");
            }
        }
        return result;
    }

    /**
     * Checks whether the given family table cell holds the default value.
     * Returns false where the API has no GetCellIsDefault method.
     * @param gen Family Member from which to check chosen column for default
     *            row
     * @param col column to query whether value is default
     * @param row complement to column (together column and row reference
     *            specific cell)
     */
    public static boolean IsDefaultCellValue(FamilyMember gen,
            FamilyTableColumn col, FamilyTableRow row) throws CADPDMException {
        // GetCellIsDefault is looked up once by reflection; where the API lacks it the answer is
        // false, so copyInstance then copies each cell value.
        boolean result = false;
        if (_getCellIsDefaultMethodNeedsInit) {
            try {
                Class[] params = { FamilyTableColumn.class,
                        FamilyTableRow.class };
                _getCellIsDefaultMethod = FamilyMember.class.getMethod(
                        "GetCellIsDefault", params);
                LogHolder.debug("Wildfire 4.0 M090 or later, "
                        + "Has GetCellIsDefault method");
            } catch (NoSuchMethodException e) {
                LogHolder.debug("Pre-Wildfire 4.0 M090 version, "
                        + "no GetCellIsDefault method");
            }
            _getCellIsDefaultMethodNeedsInit = false;
        }
        if (_getCellIsDefaultMethod != null) {
            try {
                Object[] args = { col, row };
                result = ((Boolean) _getCellIsDefaultMethod.invoke(gen, args))
                        .booleanValue();
            } catch (IllegalAccessException e) {
                throw new ProgrammerException("Illegal method call", e);
            } catch (IllegalArgumentException e) {
                throw new ProgrammerException("Illegal method call", e);
            } catch (InvocationTargetException e) {
                throw new CADException("Error querying for retrieve errors", e
                        .getTargetException());
            }
        }
        return result;
    }

    /**
     * Detects whether or not the given model had retrieval errors.
     */
    public static boolean hasRetrievalErrors(Model mdl) throws CADPDMException {
        // Only solids can report retrieval errors; other models give false.
        boolean result = false;
        if (mdl instanceof Solid) {
            try {
                if (((Solid) mdl).HasRetrievalErrors()) {
                    result = true;
                }
            } catch (jxthrowable e) {
                throw new CADException("Error querying for retrieve errors", e);
            }
        }
        return result;
    }

    /**
     * Detect errors in the given model. If errors are detected and Pro/E
     * does not suppress components automatically, add the CADIdentifier of
     * the model to the retrieval error collection.
     * @return true if errors detected and added to the collection, and false
     *         otherwise or if mdl is null
     * @throws CADException if error occurs detecting errors
     */
    public static boolean handleRetrievalErrors(Model mdl)
            throws CADPDMException {
        // Adds the model's identifier to the retrieval error collection when it was retrieved with
        // errors and automatic suppression is not configured; that case alone returns true.
        boolean result = false;
        if (mdl != null && hasRetrievalErrors(mdl)) {
            CADIdentifier id = getCADIdentifier(mdl);
            LogHolder
                    .log(
                            Log.WARNING,
                            id,
                            " retrieved with errors, some assembly components may be suppressed");
            ServiceManager sm = ServiceManagerHolder.get(); // Get session
            // object
            PEConfig cfg = (PEConfig) sm.getConfig(); // Get configuration
            // object from
            // session
            if (!cfg.getPECheckOutAutoSuppress()) { // Do nothing if Pro/E
                // does auto suppress
                result = true;
                getRetrievalErrorCollection().add(id);
            }
        }
        return result;
    }

    /**
     * Displays the "parts retrieved with errors" dialog for the collected
     * models, unless the current operation is a check out, and clears the
     * collection.
     */
    public static boolean handleRetrievalErrors() {
        // Shows the collected models in a warning list unless the operation is a check out, then
        // clears the collection in either case; true means there were entries.
        boolean result = false;
        if (!ObjectUtil.isEmpty(_retrievalErrorCollection)) {
            // Alert retrieval error message
            if (!ServiceManagerHolder.get().getOperationType().isCheckOut()) {
                ListPrinter p = new ListPrinter(
                        "com.solneno.cadpdm.pe.PEModelHelper.msgRetrieveErrorDtl",
                        _retrievalErrorCollection,
                        new String[] { "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel" });
                AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
                ah
                        .alert(AlertHandler.WARNING,
                                "com.solneno.cadpdm.pe.PEModelHelper.msgRetrieveError",
                                p);
            }
            _retrievalErrorCollection = null;
            result = true;
        }
        return result;
    }

    /**
     * Created on first use with a small initial capacity; handleRetrievalErrors() sets it back to
     * null.
     */
    public static Collection getRetrievalErrorCollection() {
        if (_retrievalErrorCollection == null) {
            _retrievalErrorCollection = new ArrayList(4);
        }
        return _retrievalErrorCollection;
    }

    /**
     * Erases the passed in model, using reflection to call
     * EraseWithDependencies where the API has it and withDependencies is set.
     */
    public static void erase(Model mdl, boolean withDependencies)
            throws CADPDMException {
        // EraseWithDependencies is looked up once by reflection; without it, or with
        // withDependencies false, the plain Erase is used.
        if (_eraseWithDependenciesMethodNeedsInit) {
            try {
                _eraseWithDependenciesMethod = Model.class.getMethod(
                        "EraseWithDependencies", (Class[]) null);
                LogHolder
                        .debug("Wildfire or later, has EraseWithDependencies method");
            } catch (NoSuchMethodException e) {
                LogHolder.debug("Pre-Wildfire version, no EraseWithDependencies method");
            }
            _eraseWithDependenciesMethodNeedsInit = false;
        }
        if (withDependencies && _eraseWithDependenciesMethod != null) {
            try {
                _eraseWithDependenciesMethod.invoke(mdl, (Object[]) null);
            } catch (IllegalAccessException e) {
                throw new ProgrammerException("Illegal method call", e);
            } catch (IllegalArgumentException e) {
                throw new ProgrammerException("Illegal method call", e);
            } catch (InvocationTargetException e) {
                throw new CADException("Error erasing model with dependencies",
                        e.getTargetException());
            }

        } else { // regular erase
            try {
                mdl.Erase();
            } catch (jxthrowable e) {
                throw new CADException("Error erasing model", e);
            }
        }

    }

    /**
     * Sets the instance name of the model
     * @param mdl The model to rename
     * @param newName The new name.
     */
    public static void renameModel(Model mdl, String newName)
            throws CADPDMException {
        // Turns on the let_proe_rename_pdm_objects option so the session allows the rename, then
        // renames with the session directory pointed at a new temp directory, restoring the
        // directory and deleting the temp directory afterwards. File.delete removes a directory
        // only when it is empty.
        Session s = null;
        // Make sure rename_pdm_objects config option is set.
        try {
            s = PEServiceManagerHolder.get().getSession();
            s.SetConfigOption("let_proe_rename_pdm_objects", "yes");
        } catch (Exception e) {
            LogHolder.debug("Cannot set config option to rename PDM objects");
            LogHolder.log(Log.DEBUG, e);
        }

        if (mdl == null) {
            throw new ProgrammerException("Model is null");
        }
        try {
            String curDir = null;

            // Without a session the method returns without renaming.
            if (s == null)
                return;

            curDir = s.GetCurrentDirectory();

            String dummyDir = null;
            File tempFileDir = FileUtil.createTempDirectory();
            if (tempFileDir != null) {
                dummyDir = tempFileDir.getAbsolutePath();
                LogHolder.log(Log.DEVELOPER_DEBUG, "Rename temp directory:", dummyDir);
            }
            // The rename is refused when no temp directory could be made.
            if (dummyDir == null) {
                throw new CADException(
                        "Could not create temp directory for rename",
                        CADException.CADExceptionMsgPrefix.CAD_ERROR);
            }
            String newDir = dummyDir;
            s.ChangeDirectory(newDir);
            try {
                String currName = mdl.GetInstanceName();
                LogHolder.log(Log.INFO, "Current Name:", currName, " New Name:",
                        newName);
                // If new name and current name are the same then there is no
                // action needed
                if (currName.equals(newName)) { // if model's name is already
                    // newName, don't rename it
                    return;
                }
                // Call class method that calls the Pro/E Rename method
                mdl.Rename(newName, Boolean.FALSE);
            } finally {
                // Change back to the current directory
                if (curDir != null) {
                    s.ChangeDirectory(curDir);
                }
                if (tempFileDir != null) {
                    tempFileDir.delete();
                }
            }
        } catch (jxthrowable e) {
            LogHolder.log(e);
            throw new CADException("Error while renaming model", e,
                    CADException.CADExceptionMsgPrefix.CAD_ERROR);
        }
    }

    /**
     * Sets the instance name of the model
     * @param elem OperationElement of model to rename
     * @param newName The new name.
     */
    public static void renameModel(OperationElement elem, String newName)
            throws CADPDMException {
        // Defaults to a session-only rename (renameFilesToo false).
        renameModel(elem, newName, false);
    }

    /**
     * Sets the instance name of the model of the given OperationElement.
     * @param elem OperationElement of model to rename
     * @param newName the new name.
     * @param renameFilesToo if true then rename files on disk too.
     */
    public static void renameModel(OperationElement elem, String newName,
            boolean renameFilesToo) throws CADPDMException {
        // Finds the element's model; in performance mode an instance not in session is created
        // from its family row. Without a model it raises ProgrammerException, otherwise it
        // delegates to the four-argument form.
        Session s = null;
        // Make sure rename_pdm_objects config option is set.
        try {
            s = PEServiceManagerHolder.get().getSession();
            s.SetConfigOption("let_proe_rename_pdm_objects", "yes");
        } catch (Exception e) {
            LogHolder.debug("Cannot set config option to rename PDM objects");
            LogHolder.log(Log.DEBUG, e);
        }
        Model mdl = getModel(elem);
        Config cfg = ServiceManagerHolder.get().getConfig();
        boolean mdlChkPerf = cfg.getCheckInFamilyTablePerformanceMdlCheck();
        // If there is no model in session, then (if config option for
        // MDL_CHECK_PERFORMANCE is turned on) try to make it in session
        PEOperationElement peElem = (PEOperationElement) elem;
        if (mdl == null && peElem.isFamilyTableInstance() && (mdlChkPerf)) {
            // Get the CADIdentifier and see if instance exists in the Family
            // Table of
            // the master
            String cadName = elem.getCADIdentifier().getCADName();
            FamilyTableRow row = PEMasterParentsCollector
                    .getFamilyRow(cadName);
            // If instance exists in Family Table then create the instance
            if (row != null) {
                try {
                    mdl = row.CreateInstance();
                } catch (jxthrowable e) {
                    LogHolder.log(Log.DEBUG, e);
                    throw new CADException(
                            "com.solneno.cadpdm.pe.PEModelHelper.msgRegenFailed",
                            new Object[] { cadName, elem });
                }
            }
        }

        if (mdl == null) {
            throw new ProgrammerException(elem + " not in session");
        }

        renameModel(elem, newName, renameFilesToo, mdl);
    }

    /**
     * Sets the instance name of the passed in Model mdl of the
     * OperationElement elem.
     * @param elem OperationElement of model to rename
     * @param newName the new name.
     * @param renameFilesToo if true then rename files on disk too.
     * @param mdl must not be null.
     */
    public static void renameModel(OperationElement elem, String newName,
            boolean renameFilesToo, Model mdl) throws CADPDMException {
        // With renameFilesToo the session directory is moved to the element's file directory, so
        // the rename affects the files there; without it a temp directory is used and deleted
        // afterwards. A renameFilesToo element without a CADFile leaves the directory unchanged.
        Session s = null;
        // Make sure rename_pdm_objects config option is set.
        try {
            s = PEServiceManagerHolder.get().getSession();
            s.SetConfigOption("let_proe_rename_pdm_objects", "yes");
        } catch (Exception e) {
            LogHolder.debug("Cannot set config option to rename PDM objects");
            LogHolder.log(Log.DEBUG, e);
        }
        if (mdl == null) {
            throw new ProgrammerException(elem + " not in session");
        }
        try {
            String curDir = null;
            File tempFileDir = null;

            if (s != null) {
                curDir = s.GetCurrentDirectory();
                String newDir = null;
                if (renameFilesToo) {
                    // Change to directory where file is located
                    CADFile fCAD = elem.getCADFile();
                    if (fCAD != null) {
                        newDir = fCAD.getParentFile().getAbsolutePath();
                    }
                } else {
                    // Change to temporary directory so that renaming file
                    // does not disrupt files on disk
                    String dummyDir = null;
                    tempFileDir = FileUtil.createTempDirectory();
                    if (tempFileDir != null) {
                        dummyDir = tempFileDir.getAbsolutePath();
                        LogHolder.log(Log.DEVELOPER_DEBUG, "Rename temp directory:", dummyDir);
                    }
                    if (dummyDir == null) {
                        throw new CADException(
                                "Could not create temp directory for rename",
                                CADException.CADExceptionMsgPrefix.CAD_ERROR);
                    }
                    newDir = dummyDir;
                }
                if (newDir != null) {
                    s.ChangeDirectory(newDir);
                }
            }
            try {
                String currName = mdl.GetInstanceName();
                LogHolder.log(Log.INFO, "Current Name:", currName, " New Name:",
                        newName);
                // If new name and current name are the same then there is no
                // action needed
                if (currName.equals(newName)) { // if model's name is already
                    // newName, don't rename it
                    return;
                }
                // Call class method that calls the Pro/E Rename method
                mdl.Rename(newName, Boolean.FALSE);
            } finally {
                // Change back to the current directory
                if (curDir != null) {
                    s.ChangeDirectory(curDir);
                }
                if (tempFileDir != null) {
                    tempFileDir.delete();
                }
            }
        } catch (jxthrowable e) {
            LogHolder.log(e);
            throw new CADException("Error while renaming model " + elem, e);
        }
    }

    /**
     * Returns the ModelType for the given CADType, or null if there is none.
     */
    public static ModelType getModelType(CADType type) {
        // Non-native types get one fixed ModelType; native types use a map built on first call.
        // The CEM entry is added only when the API returns a type for it. Types without an entry
        // log and give null.
        if (!type.isNativeCAD()) {
            return ModelType.FromInt(10); // type used for non-native files
        }
        if (_modelTypeMap == null) {
            _modelTypeMap = new HashMap();
            _modelTypeMap.put(ASM_TYPE, ModelType.MDL_ASSEMBLY);
            _modelTypeMap.put(PRT_TYPE, ModelType.MDL_PART);
            _modelTypeMap.put(DRW_TYPE, ModelType.MDL_DRAWING);
            _modelTypeMap.put(SEC_TYPE, ModelType.MDL_2D_SECTION);
            _modelTypeMap.put(LAY_TYPE, ModelType.MDL_LAYOUT);
            // Only set ModelType for CEM if the ProE API being used
            // actually has this ModelType defined in it.
            try {
                ModelType cemModelType = ModelType.FromInt(11);
                if (cemModelType != null) { // Was found!
                    _modelTypeMap.put(CEM_TYPE, cemModelType);
                }
            } catch (Exception e) {
                // Pro/ENGINEER API was not built with CEM type in mind
                LogHolder.log(Log.WARNING, "Unable to find the CEM ModelType");
            }
            _modelTypeMap.put(FRM_TYPE, ModelType.MDL_DWG_FORMAT);
            _modelTypeMap.put(MFG_TYPE, ModelType.MDL_MFG);
            _modelTypeMap.put(DGM_TYPE, ModelType.MDL_DIAGRAM);
            _modelTypeMap.put(REP_TYPE, ModelType.MDL_REPORT);
            _modelTypeMap.put(MRK_TYPE, ModelType.MDL_MARKUP);
            _modelTypeMap.put(JT_TYPE, ModelType.MDL_PART); // JT
            // files
            // are
            // obtained
            // as
            // ModelType.MDL_PART...
        }
        ModelType result = (ModelType) _modelTypeMap.get(type);
        if (result == null) {
            LogHolder.debug("Cannot find a ModelType for \"", type, "\"");
        }
        return result;
    }

    /**
     * Gets the simplified rep names from the Pro/E model. If none found an
     * empty String array is returned (not null).
     */
    public static String[] getSimpRepNames(Model mdl) throws CADPDMException {
        // Returns simplified rep names for assemblies when the config enables it, with null names
        // as ""; the result is never null, an empty array meaning none or disabled.
        String[] result = null;
        try {
            PEConfig cfg = (PEConfig) ServiceManagerHolder.get().getConfig(); // Get
            // configuration
            // object
            // from
            // session
            if (cfg.getPESimpRepEnable()
                    && mdl.GetType().equals(ModelType.MDL_ASSEMBLY)) {
                ModelItems mi = mdl.ListItems(ModelItemType.ITEM_SIMPREP);
                if (mi != null) {
                    int n = mi.getarraysize();
                    result = new String[n];
                    for (int i = 0; i < n; i++) {
                        String name = mi.get(i).GetName();
                        result[i] = (name == null) ? "" : name;
                    }
                }
            }
        } catch (jxthrowable e) {
            // An invalid enum value is logged and leads to the empty array; other toolkit failures
            // are wrapped.
            if (e instanceof XInvalidEnumValue) {
                // Always return an empty String array to indicate that the
                // assembly has no simplified reps.
                LogHolder.log(Log.WARNING, "Cannot save simplified rep names: ", e);
                LogHolder.log(Log.WARNING, e);
            } else {
                throw new CADException("Error querying for simprep names", e);
            }
        }
        if (result == null) {
            result = StringUtil.EMPTY_STRING_ARRAY;
        }
        return result;
    }

    /**
     * Initialize any fields in the OperationElement elem that have to do with
     * the model mdl.
     * @param mdl the model, as returned by
     *            PEModelHelper.getModel(OperationElement)
     */
    public static void initOperationElement(Model mdl, OperationElement elem)
            throws CADPDMException {
        // Caches the model on the element and fills fields from it: simplified rep names, length
        // units, CADFile and the family table flags. An element not in session that is a
        // performance-mode instance takes its units from its generic element instead.
        LogHolder.log(Log.DEVELOPER_DEBUG, "Initializing OperationElement for ", elem,
                " from session.");
        PEOperationElement peElem = (PEOperationElement) elem;
        peElem.setModel(mdl);
        Config cfg = ServiceManagerHolder.get().getConfig();
        boolean mdlChkPerf = cfg.getCheckInFamilyTablePerformanceMdlCheck();

        // Set simplified rep names
        if (mdl != null) {
            peElem.setSimpRepNames(getSimpRepNames(mdl));
            // Set CADUnits
            elem.setCADUnits(getLengthUnits(elem));

            // Update CADFile if needed since the model may have been saved
            // under a different name than the CADIdentifier indicates
            updateCADFile(elem);
            // Set the family table flags after updateCADFile, which updates
            // the master flag.
            peElem.setFamilyTableGeneric(hasFamilyTable(elem));
            peElem.setFamilyTableInstance(!elem.isMaster());
        } else if (mdl == null && peElem.isFamilyTableInstance()
                && (mdlChkPerf)) {
            // If mdl not in session and if the model is a family table
            // instance and if
            // user has chosen to turn performance check on then get the
            // CADUnits from OperationCollection of
            // the generic...
            OperationCollection c = elem.getOperationCollection();
            CADIdentifier genCADId = elem.getMasterDependency();
            if (c != null && c.getAny(genCADId) != null) {
                OperationElement genElem = c.getAny(genCADId);
                // Set CADUnits by getting them from the generic.
                elem.setCADUnits(getLengthUnits(genElem));
            }
        }

        // Set the pe subtype.
        PEConfig peCfg = (PEConfig) ServiceManagerHolder.get().getConfig();
        // A part with a cable feature gets subtype 2 when the config enables subtypes.
        if (peCfg.getPESubTypeEnable() && mdl != null
                && mdl instanceof Part && PESubType.hasCableFeature(mdl)) {
            peElem.setPESubType(2);
        }
    }

    /**
     * Initialize any fields in the OperationElement elem with the passed in
     * model. CADUnits is not set.
     * @param mdl the model, as returned by
     *            PEModelHelper.getModel(OperationElement)
     */
    public static void initOperationElementAfterOpen(Model mdl,
            OperationElement elem) throws CADPDMException {
        // Only caches the model; units and other fields are left as they are.
        PEOperationElement peElem = (PEOperationElement) elem;
        peElem.setModel(mdl);
    }

    /**
     * Updates the CADFile of the given OperationElement from its model in
     * session or, for an instance, from its generic.
     */
    public static void updateCADFile(OperationElement elem)
            throws CADPDMException {
        // Recomputes the element's CADFile: a native session model uses its top generic's file and
        // updates the master flag; without a model an instance uses its generic's file from
        // session or from the generic element. GPH elements keep their CADFile, others get null
        // when no file was found.
        Model mdl = getModel(elem); // Get the model
        String file = null;
        String extension = null;
        if (mdl != null) { // Model is in Pro/E
            if (isNativeModel(mdl)) {
                elem.setMaster(!isInstance(mdl)); // Update whether or not
                // the master
                // Get the file name of the generic.
                file = getFileName(getTopGenericModel(mdl));
            } // if (!isNativeModel(mdl)) --> Legacy file, just accept what
            // was given
        } else { // Model is not in Pro/E
            // No master dependency: the file stays null and is cleared below for non-GPH types.
            CADIdentifier genID = elem.getMasterDependency();
            if (genID == null) { // mdl not in Pro/E, no master, don't
                // update CADFile (thus it keeps the file
                // name and extension that was assigned
                // when OperationElement was first
                // created).
                // Nothing to do..
            } else { // mdl not in Pro/E, but has a master, assume elem is
                // an instance and attempt to get the generic's file name
                // from Pro/E
                // Get model from session if mdl is an instance otherwise
                // just obtain the file name of model in the local CADFile
                if (getModel(genID) == null) { // Model not in session,
                    // attempt to get the CADFile of the
                    // OperationElement of the master
                    // from the OperationCollection.
                    OperationCollection c = elem.getOperationCollection();
                    OperationElement genElem = c.getMaster(elem);
                    if (genElem.getCADFile() != null) {
                        file = genElem.getCADFile().toString();
                    }
                } else { // Model in session, use its name to ensure that any
                    // rename wins out
                    file = getFileName(getModel(genID));
                }
            }
        }
        extension = elem.getCADIdentifier().getCADType().toString();
        if ((file == null) && !extension.equals("GPH")) { // Set to null in
            // order to skip
            elem.setCADFile(null);
        } else { // Empty CADFile only ok for Pro/Develop graphics files
            if (!extension.equals("GPH")) {
                elem.setCADFile(ServiceManagerHolder.get().newCADFile(file));
            }
        }
    }

    /**
     * Gets the matrix for the passed in ComponentFeat given the Assembly.
     */
    public static TransformationMatrix getMatrix(Assembly parent,
            ComponentFeat child) throws CADPDMException {
        // Temporarily unexplodes an exploded assembly so the transform reflects the assembled
        // position, reads the component's transform and flattens it row by row into 16 values.
        TransformationMatrix result = null;
        try {
            boolean exploded = parent.GetIsExploded(); // is the assembly
            // exploded
            if (exploded) { // put the assembly back to unexploded
                parent.UnExplode();
            }

            // Get component path and then get transformation component path
            // to local coordinates
            intseq id = intseq.create();
            id.set(0, child.GetId());
            ComponentPath path = pfcAssembly
                    .CreateComponentPath(parent, id);
            Matrix3D peMatrix = path.GetTransform(true).GetMatrix();

            // Row-major flattening: index = row * 4 + col, so entry (1, 2) lands at index 6.
            double[] dblMatrix = new double[16];
            int i = 0;
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 4; col++) {
                    dblMatrix[i++] = peMatrix.get(row, col);
                }
            }
            LogHolder.log(Log.DEVELOPER_DEBUG, "Matrix from Creo: ", dblMatrix);

            result = new TransformationMatrix(dblMatrix);

            // The exploded state is restored only after a successful read; a toolkit failure
            // leaves the assembly unexploded.
            if (exploded) { // put the assembly back to what it was before
                // this method
                parent.Explode();
            }
        } catch (jxthrowable e) {
            throw new CADException("Cannot get transformation matrix", e,
                    CADException.CADExceptionMsgPrefix.CAD_ERROR);
        }
        return result;
    }

    /**
     * Same as the ComponentFeat version but the component path is given as a sequence of ids
     * converted to an intseq.
     */
    public static TransformationMatrix getMatrix(Assembly parent,
            String[] path) throws CADPDMException {
        TransformationMatrix result = null;
        try {
            boolean exploded = parent.GetIsExploded();
            if (exploded) {
                parent.UnExplode();
            }
            intseq id = PESimplifiedRepHelper.convertStringArrayIntseq(path);
            ComponentPath componentPath = pfcAssembly.CreateComponentPath(
                    parent, id);
            Matrix3D peMatrix = componentPath.GetTransform(true).GetMatrix();
            double[] dblMatrix = new double[16];
            int i = 0;
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 4; col++) {
                    dblMatrix[i++] = peMatrix.get(row, col);
                }
            }
            LogHolder.log(Log.DEVELOPER_DEBUG, "Matrix with full path from Creo: ",
                    dblMatrix);
            result = new TransformationMatrix(dblMatrix);
            if (exploded) {
                parent.Explode();
            }
        } catch (jxthrowable e) {
            throw new CADException("Cannot get transformation matrix", e,
                    CADException.CADExceptionMsgPrefix.CAD_ERROR);
        }
        return result;
    }

    /**
     * Equal when the lengths match and each position holds the same value; two empty sequences are
     * equal.
     */
    public static boolean compareSeq(intseq seq1, intseq seq2)
            throws jxthrowable {
        int len1 = seq1.getarraysize();
        int len2 = seq2.getarraysize();
        if (len1 != len2) {
            return false;
        }
        for (int ii = 0; ii < len1; ii++) {
            if (seq1.get(ii) != seq2.get(ii)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the raw feature status integer.
     */
    public static int getSuppressionType(Feature feat)
            throws CADPDMException {
        int result = 0;
        try {
            result = feat.GetStatus().getValue();
        } catch (jxthrowable e) {
            throw new CADException("Error determining suppression", e);
        }
        return result;
    }

    /**
     * Active features are never reported suppressed; other statuses are looked up in the status
     * set for the rep kind. Simplified-rep suppression counts as suppressed only when
     * isInMasterRep is true.
     */
    public static boolean isSuppressed(Feature feat, boolean isInMasterRep)
            throws CADPDMException {
        boolean result = false;
        try {
            int status = feat.GetStatus().getValue();
            if (isInMasterRep) {
                if (_masterFeatStatus == null) {
                    _featStatusActive = FeatureStatus.FEAT_ACTIVE.getValue();
                    int[] fs = new int[5];
                    int ii = 0;
                    fs[ii++] = FeatureStatus.FEAT_SUPPRESSED.getValue();
                    fs[ii++] = FeatureStatus.FEAT_FAMILY_TABLE_SUPPRESSED
                            .getValue();
                    fs[ii++] = FeatureStatus.FEAT_PROGRAM_SUPPRESSED.getValue();
                    fs[ii++] = FeatureStatus.FEAT_INACTIVE.getValue();
                    fs[ii++] = FeatureStatus.FEAT_SIMP_REP_SUPPRESSED
                            .getValue();
                    _masterFeatStatus = fs;
                }
                if (status != _featStatusActive) {
                    for (int ii = 0; ii < _masterFeatStatus.length; ii++) {
                        if (status == _masterFeatStatus[ii]) {
                            result = true;
                            break;
                        }
                    }
                }
            } else {
                if (_featStatus == null) {
                    _featStatusActive = FeatureStatus.FEAT_ACTIVE.getValue();
                    int[] fs = new int[4];
                    int ii = 0;
                    fs[ii++] = FeatureStatus.FEAT_SUPPRESSED.getValue();
                    fs[ii++] = FeatureStatus.FEAT_FAMILY_TABLE_SUPPRESSED
                            .getValue();
                    fs[ii++] = FeatureStatus.FEAT_PROGRAM_SUPPRESSED.getValue();
                    fs[ii++] = FeatureStatus.FEAT_INACTIVE.getValue();
                    _featStatus = fs;
                }
                if (status != _featStatusActive) {
                    for (int ii = 0; ii < _featStatus.length; ii++) {
                        if (status == _featStatus[ii]) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        } catch (jxthrowable e) {
            throw new CADException("Error determining suppression", e);
        }
        return result;
    }

    /**
     * True for plain and program suppression; family table, simplified-rep and inactive states
     * give false. The status label is logged for tracing.
     */
    public static boolean isSimplySuppressed(Feature feat)
            throws CADPDMException {
        boolean result = false;
        try {
            int status = feat.GetStatus().getValue();
            result = status == FeatureStatus.FEAT_SUPPRESSED.getValue()
                    || status == FeatureStatus.FEAT_PROGRAM_SUPPRESSED
                            .getValue();
            String statusString = "";
            switch (status) {
            case 0:
                statusString = "FEAT_ACTIVE";
                break;
            case 1:
                statusString = "FEAT_INACTIVE";
                break;
            case 2:
                statusString = "FEAT_FAMILY_TABLE_SUPPRESSED";
                break;
            case 3:
                statusString = "FEAT_SIMP_REP_SUPPRESSED";
                break;
            case 4:
                statusString = "FEAT_PROGRAM_SUPPRESSED";
                break;
            case 5:
                statusString = "FEAT_SUPPRESSED";
                break;
            case 6:
                statusString = "FEAT_UNGENERATED";
                break;
            default:
                statusString = Integer.toString(status);
                break;
            }
            LogHolder.log(10000, "Feature Suppression: "
                    + statusString + "(" + status + ")"
                    + " Feature Type: " + feat.GetFeatTypeName() );
        } catch (jxthrowable e) {
            throw new CADException("Error determining suppression", e);
        }
        return result;
    }

    public static ModelDescriptor newModelDescriptor(OperationElement elem)
            throws CADPDMException {
        // Builds a descriptor for the element: type and name from its identifier, the top
        // generic's name for instances, and device, path and file version from the top generic's
        // CADFile, since instances have no file of their own.
        ModelDescriptor data = null;
        PEIdentifier id = (PEIdentifier)elem.getCADIdentifier();
        try {
            ModelType type = getModelType(id.getCADType());
            String name = id.getCADName();
            OperationElement genericElem = getTopGenericElement(elem);
            CADIdentifier genericID = genericElem.getCADIdentifier();
            String generic = null;
            if (!id.equals(genericID)) {
                generic = genericElem.getCADIdentifier().getCADName();
            }
            data = pfcModel.ModelDescriptor_Create(type,
                    name, generic);
            CADFile f = genericElem.getCADFile();
            if (f != null) {
                String[] dp = FileUtil.deviceAndPath(f.getParent());
                if (!ObjectUtil.isEmpty(dp[0])) {
                    data.SetDevice(dp[0]);
                }
                if (!ObjectUtil.isEmpty(dp[1])) {
                    data.SetPath(dp[1]);
                }
                if (f.hasFile()) {
                    // The second entry of pathAndVersion is the version as Integer, or null when
                    // the file name has none.
                    Object[] nv = pathAndVersion(f.getFile());
                    if (nv[1] != null) {
                        data.SetFileVersion((Integer)nv[1]);
                    }
                }
            }
        } catch (jxthrowable e) {
            throw new CADException("Cannot create ModelDescriptor for "
                    + elem, e);
        }
        return data;
    }

    /**
     * Delegates to FileUtil; callers read entry 0 as the path without version and entry 1 as the
     * Integer version.
     */
    public static Object[] pathAndVersion(File f) {
        return pathAndVersion(f.getPath());
    }

    public static Object[] pathAndVersion(String path) {
        return FileUtil.pathAndVersion(path);
    }

    /**
     * A missing version counts as 1, so (null, 1) gives false and (2, null) gives true.
     */
    public static boolean isVersionGreater(Integer v, Integer vRef) {
        int vInt = (v == null) ? 1 : v.intValue();
        int vRefInt = (vRef == null) ? 1 : vRef.intValue();
        return vInt > vRefInt;
    }

    /**
     * Drops the version suffix before asking FileUtil for the canonical file.
     */
    public static File getCanonicalFile(File f) {
        File withoutVersion = new File((String)pathAndVersion(f)[0]);
        return FileUtil.getCanonicalFile(withoutVersion);
    }

    public static File getCanonicalFile(String path) {
        File withoutVersion = new File((String)pathAndVersion(path)[0]);
        return FileUtil.getCanonicalFile(withoutVersion);
    }

    /**
     * Any type with a ModelType counts; getModelType gives non-native types a fixed type, so files
     * of those types count too.
     */
    public static boolean isModelFile(File f) {
        CADIdentifier id = new PEIdentifier(f);
        return getModelType(id.getCADType()) != null;
    }

    /**
     * Goes two directories above the common directory and returns its "Parametric" child when
     * present, otherwise the common directory itself.
     */
    public static File getPEInstallationDirectory() throws IOException {
        File result = null;
        File commonDir = getPECommonDirectory();
        if (commonDir != null) {
            File d = commonDir.getParentFile();
            if (d != null) {
                d = d.getParentFile();
                File testFile = new File(d, "Parametric");
                if (testFile.exists()) {
                    result = testFile;
                } else {
                    result = commonDir;
                }
            }
        }
        return result;
    }

    /**
     * Two directory levels above where the pfc Model class was loaded from.
     */
    public static File getPECommonDirectory() throws IOException {
        File result = null;
        File d = FileUtil.findClassDirectory(Model.class);
        if (d != null) {
            d = d.getParentFile();
            if (d != null) {
                d = d.getParentFile();
                result = d;
            }
        }
        return result;
    }

    /**
     * Unit code indexes _peUnitTable directly; see the field for invalid codes.
     */
    public static double getPEInchesPerUnit(int unitCode)  {
        return _peUnitTable[unitCode].inchesPerUnit;
    }

    /**
     * Maps a CADUnits code through _peCADUnitTable; null units give -1 and unmapped codes give 0.
     */
    public static int getPEUnitCode(CADUnits cadUnits) {
        int result = -1;
        if (cadUnits != null) {
            result =  _peCADUnitTable[cadUnits.getCode()];
        }
        return result;
    }

    public static String getPEUnitLabel(int unitCode)  {
        return _peUnitTable[unitCode].label;
    }

    /**
     * With designate true, parameters not designated give null; otherwise the scaled value is
     * boxed by its type. VOID and NOT SET values log a warning and give null, other discriminators
     * raise CADException.
     */
    public static Object getParameterValue(Parameter param, boolean designate)
            throws CADPDMException {
        Object result = null;
        try {
            if (!designate || param.GetIsDesignated()) {
                ParamValue pValue = param.GetScaledValue();
                String str = param.GetName();
                switch (pValue.Getdiscr().getValue()) {
                case 0:
                    result = pValue.GetStringValue();
                    break;
                case 1:
                    result =  new Integer(pValue.GetIntValue());
                    break;
                case 2:
                    result =  new Boolean(pValue.GetBoolValue());
                    break;
                case 3:
                    result = new Double(pValue.GetDoubleValue());
                    break;
                case 4:
                    result = new Integer(pValue.GetNoteId());
                    break;
                case 5:
                    LogHolder.log(Log.WARNING, "Parameter "
                            + str + " is returned as VOID from Creo.  " + 
                            "Please check parameter in Creo model.");
                    break;
                case 6:
                    LogHolder.log(Log.WARNING, "Parameter "
                            + str + " is returned as NOT SET from Creo.  " +
                            "Please check parameter in Creo model.");
                    break;
                default:
                    throw new CADException(
                            "Unsupported parameter type");
                }
            } else {
                LogHolder.debug("Ignore parameter "
                        + "because it is not designated");
            }
        } catch (jxthrowable e) {
            throw new CADException("Error getting Pro/ENGINEER parameter", e);
        }
        return result;
    }

    /**
     * Two names bypass the parameter lookup: PTC_COMMON_NAME reads the model's common name (the
     * owner must be a Model) and ECAD_REF_DES reads a component feature's name, null for other
     * owners. Other names go through GetParam, where bad inputs mean no parameter.
     */
    public static Object getParameterValue(ParameterOwner owner, String name,
            boolean designate) throws CADPDMException {
        Object result = null;
        String ptcCommonName = null;
        String ecadRefDes = null;
        if (name.equalsIgnoreCase("PTC_COMMON_NAME")) {
            try {
                ptcCommonName = ((Model)owner).GetCommonName();
                result = ptcCommonName;
            } catch (jxthrowable e) {
                throw new CADException("Error getting Creo parameter "
                        + name, e);
            }
        } else if (name.equalsIgnoreCase("ECAD_REF_DES")) {
            try {
                if (owner instanceof ComponentFeat) {
                    ecadRefDes = ((ComponentFeat)owner).GetName();
                }
            } catch (jxthrowable e) {
                throw new CADException("Error getting Creo parameter "
                        + name, e);
            }
            result = ecadRefDes;
        } else {
            try {
                LogHolder.log(Log.DEVELOPER_DEBUG,
                        "Looking up parameter ", name);
                Parameter param = null;
                try {
                    // A model that rejects attribute access throws
                    // XToolkitBadInputs; treat that as "no parameter".
                    param = owner.GetParam(name);
                } catch (jxthrowable e) {
                    if (e instanceof XToolkitBadInputs) {
                        LogHolder.log(Log.DEVELOPER_DEBUG,
                            "Model does not allow attribute access");
                    } else {
                        throw e;
                    }
                }
                if (param == null) {
                    LogHolder.log(Log.DEVELOPER_DEBUG,
                            "No parameter ", name);
                } else {
                    try {
                        // Regenerate family table instances before reading
                        // MASS or PTC_COMMON_NAME, unless the performance
                        // model check is configured.
                        Config cfg = ServiceManagerHolder.get().getConfig();
                        boolean mdlChkPerf =
                            cfg.getCheckInFamilyTablePerformanceMdlCheck();
                        // Without the performance setting, a solid instance is regenerated before
                        // MASS or PTC_COMMON_NAME is read so the values reflect its row.
                        if (!mdlChkPerf && owner instanceof Solid &&
                            (name.compareToIgnoreCase("MASS") == 0 ||
                             name.compareToIgnoreCase("PTC_COMMON_NAME") == 0) &&
                            isInstance((Model)owner)) {
                            RegenInstructions regin =
                                pfcSolid.RegenInstructions_Create(
                                    new Boolean(false), null, null);
                            ((Solid)owner).Regenerate(regin);
                        }
                        result = getParameterValue(param, designate);
                    } catch (CADException e) {
                        throw e;
                    }
                }
            } catch (jxthrowable e) {
                throw new CADException("Error getting Pro/E parameter "
                        + name, e);
            }
        }
        return result;
    }

    /**
     *  Computes a Creo part/assembly mass property parameter.
     *  Returns <code>null</code> if the owner is not a Solid or the
     *  name is not a known mass property.
     */
    public static Object getMassPropertyParameterValue(ParameterOwner owner,
            String name, boolean designate) throws CADPDMException {
        // Computes the named mass property from the solid's mass properties with no coordinate
        // system argument; inertia names read the coordinate-system inertia matrix, e.g.
        // PRO_MP_IYZ has code 10 and reads entry (1, 2). Non-solids and unknown names give null.
        if (!(owner instanceof Solid)) { return null; }
        Integer code = (Integer)_massPropMap.get(name);
        if (code == null) { return null; }
        Object result = null;
        try {
            LogHolder.debug("Computing mass property parameter ", name);
            MassProperty mp = ((Solid)owner).GetMassProperty(null);
            double value = 0.0;
            switch (code.intValue()) {
                case 1:  value = mp.GetSurfaceArea();   break;
                case 2:  value = mp.GetGravityCenter().get(0); break;
                case 3:  value = mp.GetGravityCenter().get(1); break;
                case 4:  value = mp.GetGravityCenter().get(2); break;
                case 5:  value = mp.GetDensity();       break;
                case 6:  value = mp.GetCoordSysInertia().get(0,0) ; break;
                case 7:  value = mp.GetCoordSysInertia().get(0,1) ; break;
                case 8:  value = mp.GetCoordSysInertia().get(0,2) ; break;
                case 9:  value = mp.GetCoordSysInertia().get(1,1) ; break;
                case 10: value = mp.GetCoordSysInertia().get(1,2) ; break;
                case 11: value = mp.GetCoordSysInertia().get(2,2) ; break;
                case 12: value = mp.GetMass();          break;
                case 13: value = mp.GetVolume();        break;
                default:
                    LogHolder.log(Log.WARNING,
                            "No case for ", name);
                    result = getParameterValue(owner, name, designate);
            }
            // A value found by the fallback lookup is returned as is; otherwise the computed
            // figure is boxed as Double.
            if (result == null) { result = new Double(value); }
        } catch (jxthrowable ex) {
            throw new CADException("Error getting Pro/E mass property parameter "
                + name, ex);
        }
        return result;
    }

    /**
     * True only for solids and an exact-case key of _massPropMap.
     */
    public static boolean isMassPropertyParameter(ParameterOwner owner, String name) {
        if (owner instanceof Solid) {
            if (_massPropMap.containsKey(name)) return true;
        }
        return false;
    }

    /**
     * Returns the version stamp of the element's top generic; when the element is not in session
     * but is known as an instance, its generic is used. With no model the result is null.
     */
    public static String getVersionStamp(OperationElement elem)
            throws CADPDMException {
        String result = null;
        try {
            Model m = getModel(elem);
            if (m == null && PEMasterParentsCollector._instGenMap.containsKey(
                    elem.getCADIdentifier().getCADName())) {
                CADIdentifier genID = elem.getMasterDependency();
                if (genID != null) {
                    m = getModel(genID);
                }
            }
            Model topLevelModel;
            if (isInstance(m)) {
                topLevelModel = getTopGenericModel(m);
            } else {
                topLevelModel = m;
            }
            if (topLevelModel != null) {
                result = topLevelModel.GetVersionStamp();
            }
        } catch (jxthrowable e) {
            throw new CADException("Error getting version stamp from "
                    + elem, e);
        }
        return result;
    }

    /**
     * Reads the stamp of the feature the relation points at; no feature gives null.
     */
    public static String getVersionStamp(OperationElement elem,
            CADRelation rel) throws CADPDMException {
        String result = null;
        try {
            Feature f = getFeature(elem, rel);
            if (f != null) {
                result = f.GetVersionStamp();
            }
        } catch (jxthrowable e) {
            throw new CADException("Error getting version stamp from "
                    + elem, e);
        }
        return result;
    }

    /**
     * Uses the relation's model item id; -1 or a model not in session gives null.
     */
    public static Feature getFeature(OperationElement elem,
            CADRelation rel) throws CADPDMException {
        Feature result = null;
        Model m = getModel(elem);
        int id = ((PECADRelation)rel).getModelItemID();
        if (id != -1) {
            try {
                if (m != null) {
                    result = (Feature)m.GetItemById(ModelItemType.ITEM_FEATURE,
                            id);
                }
            } catch (jxthrowable e) {
                throw new CADException("Error getting feature by id", e);
            }
        }
        return result;
    }

    /**
     * Creates a check-in element for the descriptor, refreshes its CADFile and stamp and stores
     * the reference stamp in the registry; failures are logged and not rethrown.
     */
    public static void updateCADReferenceStamp(ModelDescriptor data) {
        try {
            ServiceManager sm = ServiceManagerHolder.get();
            OperationElement elem =
                sm.newCheckInElement(getCADIdentifier(data));
            updateCADFile(elem);
            sm.getCADOperationHandler().updateStamp(elem, null);
            LogHolder.debug("Updating CAD reference stamp for ",
                    elem);
            sm.getRegistry().setCADReferenceStamp(elem);
        } catch (Exception e) {
            LogHolder.debug("Error while updating CAD reference stamp.");
            LogHolder.log(Log.DEBUG, e);
        }
    }

    /**
     * Installs one listener the first time; the list is created before adding, so a failed add
     * leaves an empty list and later calls do not try again.
     */
    public synchronized static void installActionListeners(Session s)
            throws CADException {
        if (_actionListeners == null) {
            _actionListeners = new ArrayList(1);
            try {
                ActionListener al = new PEModelActionListener();
                s.AddActionListener(al);
                _actionListeners.add(al);
            } catch (jxthrowable e) {
                throw new CADException("Error while installing session "
                        + "action listeners", e);
            }
        }
    }

    /**
     * Removes each installed listener and resets the list to null so a later install adds again.
     */
    public synchronized static void removeActionListeners(Session s)
            throws CADException {
        if (_actionListeners != null) {
            try {
                Iterator iter = _actionListeners.iterator();
                while (iter.hasNext()) {
                    s.RemoveActionListener((ActionListener)iter.next());
                }
            } catch (jxthrowable e) {
                throw new CADException("Error while removing session "
                        + "action listeners", e);
            }
            _actionListeners = null;
        }
    }

    /**
     * Reads the solid's principal length unit name and converts it to a CADUnits code, using 1
     * when the name is not recognised; for code 1 the user reference system comes from config and
     * the scale from the unit's conversion factor. Non-solids give null.
     */
    public static CADUnits getLengthUnits(OperationElement elem)
            throws CADPDMException {
        CADUnits result = null;
        Model mdl = getModel(elem);
        if ((mdl != null) && (mdl instanceof Solid)) {
            try {
                UnitSystem us = ((Solid)mdl).GetPrincipalUnits();
                Unit u = us.GetUnit(UnitType.UNIT_LENGTH);
                u.GetType();
                String value = u.GetName();
                int code = 1;
                try {
                    code = CADUnits.getCode(value);
                } catch (CADUnitsException e) {
                    LogHolder.debug("Unrecognized models units for ",
                            elem, "from Pro/E: ", value);
                }
                result = new CADUnits(code);
                result.setInvertUnitsPerUserReferenceUnit(true);
                if (code == 1) {
                    PEConfig cfg = (PEConfig)ServiceManagerHolder.get()
                            .getConfig();
                    String unitsRef = cfg.getPEUnitsLengthReference();
                    try {
                        CADUnits.setUserReferenceSystem(unitsRef);
                    } catch (CADUnitsException e) {
                        // An invalid configured reference falls back to reference system 14, which
                        // the warning reports as inches.
                        CADUnits.setUserReferenceSystem(14);
                        LogHolder.log(Log.WARNING,
                                unitsRef, " is invalid for ",
                                "pe.units.length.reference",
                                ", assuming inches");
                        LogHolder.log(e);
                    }
                    UnitConversionFactor ucf = u.GetConversionFactor();
                    double scale = ucf.GetScale();
                    result.setUnitsPerUserReferenceUnit(scale);
                }
            } catch (jxthrowable e) {
                throw new CADException("Error while getting units: ", e);
            }
        }
        CADIdentifier id = elem.getCADIdentifier();
        if (result != null) {
            LogHolder.log(Log.DEVELOPER_DEBUG, "Pro/ENGINEER returned ",
                result, " length units for ", id);
        } else {
            LogHolder.log(Log.DEVELOPER_DEBUG, "Pro/ENGINEER no length units for ",
                id);            
        }
        return result;
    }

    /**
     * Find a model item from its ID.
     *
     * @param miList      List of ModelItems with which to check for findID
     * @param findId      ID to find in miList
     * @return            The matching feature; if none matches, the last
     *                    feature checked, or null for an empty list.
     * @throws CADPDMException if the model items cannot be read.
     */
    public static Feature findModelItem(ModelItems miList, int findId) throws CADPDMException
    {
        // Casts each model item to Feature, so a list containing other item kinds raises
        // ClassCastException.
        Feature coreFeature = null;
        try
        {
            int n = miList.getarraysize();
            for (int ii=0; ii<n; ii++)
            {
                // loop over ModelItems
                coreFeature = (Feature) miList.get(ii);
                if (coreFeature.GetId() == findId)
                {
                    // return the found model item
                    return coreFeature;
                }
            }
        }
        catch (jxthrowable ex)
        {
            throw new CADException("Error finding model item", ex);
        }
        return coreFeature;
    }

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
        // Scans the assembly's pattern heads for a component member with compare's id and checks
        // that member's suppression using the assembly's master-rep state.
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
                            if(fttobj == FeatureType.FEATTYPE_COMPONENT && (compare.GetId() == ftobj.GetId())){
                                LogHolder.debug("Found pattern head");
                                boolean ss = isSuppressed(ftobj, isMasterRep(asm));
                                if (ss) {
                                    LogHolder.debug("Pattern suppressed");
                                    results = true;
                                    // The break leaves only the member loop; the scan of other
                                    // pattern heads continues.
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
        // For elements from a JT file: imports the file as a part in its directory through the
        // native helper, points the element's CADFile and identifier at the new part, repoints
        // relations in the collection that named the old identifier, and deletes the JT file.
        boolean result = false;
        LogHolder.entering("PEModelHelper.retrieveJTFile");
        // Process OperationElement only if its model is from a JT file and its CADType is JT
        if (elem.isModelFromJT() && elem.getCADIdentifier().getCADType().getString().equalsIgnoreCase("JT")) {
            PEDLLHelper h = null;
            try {
                h = PEServiceManagerHolder.get().getPEDLLHelper();
            } catch (CADPDMException e) {
                LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
                // A missing native helper returns false and leaves the element unchanged.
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
                        // A missing JT file skips the import, but the identifier switch and delete
                        // below still run.
                        if (f.exists()) {
                        	h.runJtImport(f, "PRT", newName); //JT file opened into Creo and converted into Part (.prt)
                            result = true;
                        }
                    } catch (CADException e) {
                        // An import error shows an error dialog and returns false before the
                        // identifier is switched.
                        ServiceManager sm = ServiceManagerHolder.get();
                        AlertHandler ah = sm.getAlertHandler();
                        ah.confirmOKCancel(AlertHandler.ERROR, "openJTFile exception");
                        LogHolder.log(Log.ERROR, e);
                        return result;
                    }
                } catch (jxthrowable e) {
                    LogHolder.log(Log.DEBUG, e);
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
                LogHolder.log(Log.DEBUG, e);
                LogHolder.log(Log.DEBUG, e);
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
			// Each relation in the whole collection whose child equals the old identifier is
			// pointed at the new one.
			Iterator iter = c.getIterator();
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
            LogHolder.log(Log.DEVELOPER_DEBUG, "Deleted the JT file ", f, " after opening in Creo to convert into part");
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
        // Opens non-master operands not yet in session when their type's attribute map includes
        // PTC_COMMON_NAME, then caches the model; the operation monitor is checked for cancel on
        // each element.
        ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = sm.getOperationMonitor();
        AttributeInfoCollection info = null;
        CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
        Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
        while (iter.hasNext()) {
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

    /** Open an existing model report and bring it up to visibility.
     *
     * @param elem - Model to report on - typically may be the current
     * context.
     * @return boolean value - true if successful otherwise false.
     * @throws CADPDMException if underlying operation failed or is not available.
     */

    public static boolean showMCReport(OperationElement elem) throws CADPDMException {
    // Points the element's window at the model check report and sizes the browser pane to 50; the
    // URL is folder + "\" + name + "." + first letter of the type + ".html", e.g. "BRACKET.P.html"
    // for a PRT. An empty report folder, no model or no window gives false.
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
                    if(mdlchkFolder.equals("")) {
                        LogHolder.exiting("PEModelHelper.showMCReport");
                        return false;
                    }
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
        // Masters only: the loaded model is renamed in session to its name plus "_IPEMNAME" so the
        // original name is free, erased with dependencies, the element's cached model is cleared,
        // and the file is opened again with display allowed. Non-masters give null.
        Model result = null;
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
                    String newName = elem.getCADIdentifier().getCADName() + "_IPEMNAME";

                    renameModel(elem, newName, false);
                    oldmodel.EraseWithDependencies();
                }
                PEOperationElement peelem = (PEOperationElement)elem;
                peelem.setModel(null);
                result = retrieveModel(elem, true);
            }
        catch(jxthrowable ex)
        {
            LogHolder.log(Log.DEBUG, ex);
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
		// Walks down the relations by model item id: at each step finds the relation whose id
		// equals the path entry and moves to its child. Example ["12", "40"]: relation 12 in elem
		// leads to child C, relation 40 in C is returned. An unmatched entry gives null.
		CADRelation results = null;
		OperationCollection c = elem.getOperationCollection();
		int n = paths.length;
		boolean foundFeature = false;
		CADRelation last = null;
		for (int ii=0; ii < n; ii++){
			String str = paths[ii];
			CADRelation[] cr = elem.getRelations();
			foundFeature = false;
            CADIdentifier cadid = null;
			for (int jj=0; jj < cr.length;jj++) {
				last = cr[jj];
				int feature_id = ((PECADRelation)last).getModelItemID();
				String compareStr = new Integer(feature_id).toString();
				if (compareStr.equalsIgnoreCase(str)) {
					foundFeature = true;
					cadid = cr[jj].getChild();
					break;
				}
			}
			if (!foundFeature) break;
			elem = c.get(cadid);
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
		// Walks like getTargetCADRelation but matches relations by their occurrence identifier
		// text (a null identifier compares as ""), and returns the element holding the last
		// matched relation.
		OperationElement results = null;
		OperationCollection c = elem.getOperationCollection();
		int n = paths.length;
		OperationElement parent = null;
		boolean foundFeature = false;
		CADRelation last = null;
		for (int ii=0; ii < n; ii++){
			String str = paths[ii];
			parent = elem;
			CADRelation[] cr = elem.getRelations();
			foundFeature = false;
			CADIdentifier cadid = null;
			for (int jj=0; jj < cr.length;jj++) {
				last = cr[jj];
				CADOccIdentifier featureID = cr[jj].getCADOccIdentifier();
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
        // Same path resolution as getFileName(ModelDescriptor), but location comes from modelData
        // and the file name from data; a missing extension defaults to "gph", and the unversioned
        // fallback uses data's own lowercased file name.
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
                        LogHolder.log(Log.WARNING,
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
        return result == null ? null : result.getAbsolutePath();
    }

    /**
     * Keeps the matching file with the highest version, comparing names without version and
     * ignoring case. Example: "a.prt.2", "a.prt.5" and "a.prt" give "a.prt.5". An unversioned file
     * counts as -1 and is replaced by any versioned match; equal versions keep the first found.
     */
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
                        if (candidateVersion != null && candidateVersion.intValue() > testVersion.intValue()) {
                            result = file;
                        }
                    }
                }
            }
        }
        return result;
    }

	/**
	 * Looks in the UDF file's directory for the highest version of "<name>.prt", then
	 * "<name>.asm"; errors, such as a path without a parent, are logged and give null.
	 */
	public static File getSourceModel(String srcModelName, String udfFilePath) {
		File result = null;
		String partGuess = srcModelName + ".prt";
		String assemblyGuess = srcModelName + ".asm";
		try {
			File udfFile = new File(udfFilePath);
			File contents[] = udfFile.getParentFile().listFiles();
			result = getHighestVersionOfFile(partGuess,contents);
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
        // Looks in the UDF file's directory for names starting with "<udf name
        // lowercased>_gp.prt", sorts them as strings and returns the path of the last; none found
        // gives "".
        String result = "";
        File file = new File(udfFilePath);
        if (file.exists()) {
        	 int fileLen = udfFilePath.length();
             int separatorIdx = udfFilePath.lastIndexOf(File.separatorChar);
             String dirPath = udfFilePath.substring(0, separatorIdx);
             String udfName = udfFilePath.substring(separatorIdx + 1, fileLen);
             int dot=udfName.indexOf(".");
             udfName=udfName.substring(0,dot);
             String refPart = udfName.toLowerCase() + "_gp" + ".prt";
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
    	// An existing path is returned as is; otherwise the last name in string order that starts
    	// with the file's name is used, e.g. "a.prt" finds "a.prt.3". No match raises the
    	// file-not-exist message; a missing directory returns the input.
    	File file = new File(filePath);
    	if(file.exists()==false) {
       	 int fileLen = filePath.length();
       	 int separatorIdx = filePath.lastIndexOf(File.separatorChar);
       	 String dirPath = filePath.substring(0, separatorIdx);
       	 String name = filePath.substring(separatorIdx + 1, fileLen);
    	 File resultDir = new File(dirPath);
    	 String actualFile = null;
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
		// Shows a modal chooser titled with the UDF name in upper case, starting in the default
		// target directory; cancel or an error gives null.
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
		// Scans the UDF file for the line containing "@model_name" and takes the last
		// space-separated token of the following line; a generic form is cut at '<' and "~"
		// appended, e.g. "BOLT_M6<BOLT>" gives "BOLT_M6~". Reaching "#END_OF_P_OBJECT" or the end
		// of file gives null.
		String modelName = null;
		FileReader fr = new FileReader(udfFilePath);
		BufferedReader bfr = new BufferedReader(fr);
		try {
		while (true) {
			String str = bfr.readLine();
			if (str != null) {
				if (str.indexOf("@model_name") != -1) {// Get the line with @model_name
					String mdlNameStr = bfr.readLine();// Get next line for model name
					int len = mdlNameStr.length();
					int lastIndex = mdlNameStr.lastIndexOf(" ");
					modelName = mdlNameStr.substring(lastIndex + 1, len);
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
			bfr.close();
		}
		return modelName;
	}

    /**
     * This method returns a map of family table column/value pairs of the generic
     * for the row of the given instance. The map may be empty but is never null.
     * The result is cached per instance.
     *
     * @param instanceElem Instance of interest
     * @return HashMap Map of column/ParamValue of the instance row in the generic
     */
    public static HashMap<String, ParamValue> getGenericsTableValuesMapping(
            OperationElement instanceElem)
            throws CADPDMException {
        // Looks up the cache keyed by the instance identifier; on a miss it reads the instance's
        // row in the generic table, one entry per column, and stores the map in the cache even
        // when empty, so later calls return it without reading again.
        HashMap instanceAttributeMap = null;
        if (instanceElem != null) {
            // check for the map
            instanceAttributeMap = (HashMap)
                    PEMasterParentsCollector._instAttributeMap.get(
                            instanceElem.getCADIdentifier());
            if (instanceAttributeMap == null) {
                instanceAttributeMap = new HashMap<String, ParamValue>();
            } else {
                return instanceAttributeMap;
            }
            if (((PEOperationElement) instanceElem).isFamilyTableInstance()) {
                CADIdentifier genID = instanceElem.getMasterDependency();
                Model genMdl = getModel(genID);
                if (genMdl != null && genMdl instanceof FamilyMember) {

                    try {
                        FamilyTableColumns columns = (
                                (FamilyMember) genMdl).ListColumns();
                        int numCol = columns.getarraysize();
                        if (numCol > 0) {
                            FamilyTableRow row = null;
                            FamilyTableRows rows = ((FamilyMember) genMdl).ListRows();
                            //get correct row for given instance
                            int nRows = rows.getarraysize();
                            for (int inx = 0; inx < nRows; inx++) {
                                row = rows.get(inx);
                                String rowName = row.GetInstanceName();
                                String instName = instanceElem.
                                        getCADIdentifier().getCADName();
                                if (rowName.equalsIgnoreCase(instName)) {
                                    break;
                                }
                            }
                            for (int inx = 0; inx < numCol; inx++) {
                                FamilyTableColumn col = columns.get(inx);
                                try {
                                    ParamValue attrValue = ((FamilyMember) genMdl).GetCell(col, row);
                                    instanceAttributeMap.put(col, attrValue);
                                } catch (jxthrowable cadlde) {
                                    LogHolder.log(Log.WARNING,
                                            "Error populating value of the " + inx
                                            + "th column for row/instance: " + instanceElem.
                                                    getCADIdentifier().getCADName(), cadlde);
                                }
                            }
                        }
                    } catch (XToolkitBadInputs cadlde) {
                        LogHolder.log(Log.DEVELOPER_DEBUG,
                                "PEModelHelper.getGenericsTableValuesMapping XToolkitBadInputs", cadlde);
                    } catch (XNativeException cadlde) {
                        LogHolder.log(Log.DEVELOPER_DEBUG,
                                "PEModelHelper.getGenericsTableValuesMapping XNativeException", cadlde);
                    } catch (jxthrowable cadlde) {
                        throw new CADException(
                                "Error querying family table of "
                                + genID,
                                cadlde);
                    }
                }
            }
            // update cache
            PEMasterParentsCollector._instAttributeMap.put(
                    instanceElem.getCADIdentifier(),
                    instanceAttributeMap);
        } else {
            instanceAttributeMap = new HashMap<String, ParamValue>();
        }
        return instanceAttributeMap;

    }

    /**
     * Returns the instance param value as a string. Unknown value types
     * are returned as their type number.
     *
     * @param value
     * @return
     */
    public static String getInstanceParameterValue(ParamValue value)
            throws CADPDMException {
        // Converts the value by its discriminator; string values lose a trailing .prt or .asm, and
        // unknown discriminators come back as the number in text.
        String valueString = "";
        try {
            int status = value.Getdiscr().getValue();
            switch (status) {
                case 0:
                    valueString = value.GetStringValue();
                    valueString = stripModelExtensionFromFTName(valueString);
                    break;

                case 1:
                    Integer valueInt = value.GetIntValue();
                    valueString = Integer.toString(valueInt.intValue());
                    break;

                case 2:
                    Boolean valueBool = value.GetBoolValue();
                    valueString = Boolean.toString(valueBool.booleanValue());
                    break;

                case 3:
                    Double valueDbl = value.GetDoubleValue();
                    valueString = Double.toString(valueDbl.doubleValue());
                    break;

                case 4:
                    int valueNote = value.GetNoteId();
                    valueString = Integer.toString(valueNote);
                    break;
                default:
                    valueString = Integer.toString(status);
                    break;
            }
        } catch (jxthrowable dbe) {
            throw new CADException("Error determining value type", dbe);
        }
        return valueString;
    }

    /**
     * PE creates and populates family table with instance name ending with extension.
     */
    public static String stripModelExtensionFromFTName(String value) {
        // Strips a final ".prt" or ".asm" in any case, e.g. "BOLT.PRT" gives "BOLT"; "BOLT.DRW" is
        // unchanged, and ".prt" is unchanged because the dot must follow at least one character.
        String result = value;
        if (!ObjectUtil.isEmpty(value)) {
            int findTheSeparator = value.lastIndexOf('.');
            if (findTheSeparator > 0) {
                String type = (value.substring(findTheSeparator + 1)).trim();
                if (type.compareToIgnoreCase("prt") == 0 || type.compareToIgnoreCase("asm") == 0) {
                    result = (value.substring(0, findTheSeparator)).trim();
                }
            }
        }
        return result;
    }

    /**
     * If save_display is set, finds the window showing the drawing
     * we are checking in and makes it the current window. The purpose is so
     * drawings are updated properly. Return the original window so you can
     * set back the original window before finishing checking in a drawing
     *
     */
    public static Window setUpDrawingForSave(Model mdl)
            throws CADPDMException {
        // For drawings with save_display set to yes, finds the window showing the same identifier,
        // makes it current and displays the drawing; the previous current window is returned so
        // save can restore it. Other cases give null.
        Window result = null;
        try {
            if (mdl.GetType().equals(ModelType.MDL_DRAWING)) {
                Session s = PEServiceManagerHolder.get().getSession();
                String saveDisplay = s.GetConfigOption("save_display");
                if (saveDisplay != null && saveDisplay.length() > 0 &&
                        (saveDisplay.equalsIgnoreCase("yes"))) {
                    CADIdentifier drwId = getCADIdentifier(mdl);
                    Windows windows = s.ListWindows();
                    if (windows != null) {
                        int n = windows.getarraysize();
                        for (int ii = 0; ii < n; ii++) {
                            Window w = windows.get(ii);
                            Model m = (windows.get(ii)).GetModel();
                            if (m != null) {
                                CADIdentifier id = getCADIdentifier(m);
                                if (drwId.equals(id)) {
                                    result = s.GetCurrentWindow();
                                    s.SetCurrentWindow(w);
                                    mdl.Display();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (jxthrowable dbe) {
            throw new CADException("Error determining value type", dbe);
        }
        return result;
    }

    /**
     * Look for part SREPs in occurrences and break them.
     * If a part has SREPS and the same operation
     * collection has a parent assembly that has the part
     * as a component, then break the link in the model.
     */
    public static boolean fixSubPartSREPS(OperationCollection c)
            throws CADPDMException {
        // First collects the parts in the collection that have a simplified rep, then runs
        // doesPartSREPHaveParentFeature twice: the first pass records their parent assemblies and
        // compares parent features with the part itself, the second compares them with the
        // recorded assemblies. The return value is the second pass's result.
        boolean result = false;
        Map prtWithSREP = new HashMap(); // parts that have SREPS
        // is there a part with SREPS at all, otherwise not
        Iterator iter = c.getIterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            if (isPart(elem)) {
                Model mdl = getModel(elem);
                if (mdl != null && mdl instanceof Solid) {
                    try {
                        ModelItems miList = mdl.ListItems(
                                ModelItemType.ITEM_SIMPREP);
                        if (miList != null) {
                            int n = miList.getarraysize();
                            for (int ii = 0; ii < n; ii++) {
                                String srep = (miList.get(ii)).GetName();
                                SimpRep simplifiedRep = ((Solid) mdl).
                                        GetSimpRep(srep);
                                if (simplifiedRep != null) {
                                    prtWithSREP.put(elem.getCADIdentifier(), elem);
                                }
                            }
                        }
                    } catch (jxthrowable dbe) {
                        throw new CADException("Error finding substitute part SREPS", dbe);
                    }
                }
            }
        }
        if (!prtWithSREP.isEmpty()) {
            Map parentAssemblyofPartSREP = new HashMap();
            // This pass collects the parent assemblies of the SREP parts and
            // breaks the links whose component feature has the part itself as parent.
            result = doesPartSREPHaveParentFeature(c, prtWithSREP, parentAssemblyofPartSREP, null);

            // This pass compares the component feature parents against the
            // parent assemblies collected above.
            result = doesPartSREPHaveParentFeature(c, prtWithSREP, null, parentAssemblyofPartSREP);
        }
        return result;
    }

    public static boolean doesPartSREPHaveParentFeature(
            OperationCollection c,
            Map prtWithSREP,
            Map createParentAssemblyofPartSREP,
            Map parentAssemblyofPartSREP) throws CADPDMException {
        // For each assembly, collects its unsuppressed assembly-component relations to the listed
        // parts keyed by feature id; relations whose component feature has a matching parent
        // feature are set to not assembly component and suppressed.
        boolean result = false;
        Iterator iter = c.getIterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            if (isAssembly(elem)) {
                // are there occurrences of a part that has an SREP?
                Map cadRelationsOfInterest = new HashMap();
                CADRelation[] rels = elem.getRelations();

                for (int ii = 0; ii < rels.length; ii++) {
                    CADRelation cadRel = rels[ii];
                    Iterator iterMap = prtWithSREP.keySet().iterator();
                    while (iterMap.hasNext()) {
                        Object key = iterMap.next();
                        CADIdentifier cadId = (CADIdentifier) key;
                        // if the same CADId is in this CADRelation and is a assemblyComponent
                        if (cadRel.getChild().equals(cadId) &&
                                cadRel.isAssemblyComponent() &&
                                !cadRel.isSuppressed()) {
                            CADOccIdentifier occId = cadRel.
                                    getCADOccIdentifier();
                            if (cadRel.getCADOccIdentifier() != null) {
                                int targetFeatureId = ((PEOccIdentifier) occId).
                                        getModelItemID();
                                // remember the relation by its feature id
                                cadRelationsOfInterest.put(targetFeatureId, cadRel);
                                // remember the parent assembly of the SREP part
                                if (createParentAssemblyofPartSREP != null) {
                                    // Fills the caller's map with each assembly that uses a listed
                                    // part, when that map is supplied.
                                    createParentAssemblyofPartSREP.put(elem.getCADIdentifier(), elem);
                                }
                            }
                        }
                    }
                }
                // check the parent features of each relation of interest
                Iterator iterMap = cadRelationsOfInterest.keySet().iterator();
                while (iterMap.hasNext()) {
                    Object key = iterMap.next();
                    CADRelation cadRel = (CADRelation) cadRelationsOfInterest.get(key);
                    if (isParentComponentFeatureSameComponent(elem,
                            cadRel, parentAssemblyofPartSREP)) {
                        CADOccIdentifier occId = cadRel.
                                getCADOccIdentifier();
                        int featureId = ((PEOccIdentifier) occId).getModelItemID();
                        LogHolder.debug(
                                "Changed fixSubPartSREPS(PartSREP):", elem,
                                "for ", cadRel.getChild(),
                                " with feature id ", Integer.valueOf(featureId));
                        result = true;
                        // break the link
                        cadRel.setAssemblyComponent(false);
                        cadRel.setSuppressed(true);
                    }
                }
            }
        } // end of while

        return result;
    }

    /**
     * Checks whether the component feature of the relation in the assembly of the
     * operation element has a parent component feature that is the same component,
     * or, when a parents map is given, one of the components in that map.
     */
    public static boolean isParentComponentFeatureSameComponent(OperationElement elem, CADRelation rel, Map parents)
            throws CADPDMException {
        // Finds the assembly's component feature with the relation's child and feature id, then
        // checks its parent features: with a parents map a parent whose identifier is a map key
        // matches, otherwise a parent with the same identifier as the child matches.
        boolean result = false;
        if (isAssembly(elem)) {
            try {
                Model mdl = getModel(elem);
                CADIdentifier targetCADId = null;
                targetCADId = rel.getChild();

                CADOccIdentifier occId = rel.
                        getCADOccIdentifier();
                int targetFeatureId = ((PEOccIdentifier) occId).
                        getModelItemID();

                if (mdl != null && mdl instanceof Solid) {
                    ModelItems miList = mdl.ListItems(ModelItemType.ITEM_FEATURE);
                    if (miList != null) {
                        boolean foundIt = false;
                        int n = miList.getarraysize();
                        for (int ii = 0; ii < n; ii++) {
                            ModelItem mi = miList.get(ii);
                            if (mi instanceof ComponentFeat) {
                                ComponentFeat feat = (ComponentFeat) mi;
                                ModelDescriptor data = feat.GetModelDescr();
                                CADIdentifier id = null;
                                id = (CADIdentifier) getCADIdentifier(data);
                                int featureId = feat.GetId();
                                if (targetCADId.equals(id) &&
                                        targetFeatureId == featureId) {
                                    Features pfs = feat.ListParents();
                                    for (int jj = 0; jj < pfs.getarraysize(); jj++) {
                                        Feature pf = pfs.get(jj);
                                        pf.GetFeatTypeName();
                                        if (pf instanceof ComponentFeat) {
                                            ModelDescriptor parentData = ((ComponentFeat) pf).GetModelDescr();
                                            CADIdentifier parentCADId = null;
                                            parentCADId = (CADIdentifier) getCADIdentifier(parentData);

                                            // if parents map passed then do the compare for all parent
                                            // components in the OperationElement Collection
                                            if (parents != null) {
                                                Iterator iterMap = parents.keySet().iterator();
                                                while (iterMap.hasNext()) {
                                                    Object key = iterMap.next();
                                                    CADIdentifier cadId = (CADIdentifier) key;
                                                    if (cadId.equals(parentCADId)) {
                                                        LogHolder.debug(
                                                                "isParentComponentFeatureSameComponent of parents: ",
                                                                id, "with ", Integer.valueOf(featureId));
                                                        result = true;
                                                        foundIt = true;
                                                        break;
                                                    }
                                                }
                                            } else {
                                                if (targetCADId.equals(parentCADId)) {
                                                    LogHolder.debug(
                                                            "isParentComponentFeatureSameComponent: ",
                                                            id, "with ", Integer.valueOf(featureId));
                                                    result = true;
                                                    foundIt = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if (foundIt) {
                                break;
                            }
                        }
                    }
                }
            } catch (jxthrowable cad) {
                throw new CADException("Error getModelDescriptorForDependency", cad);
            } catch (CADPDMException cad) {
                throw new CADException("Error getModelDescriptorForDependency", cad);
            }
        }
        return result;
    }

    /**
     * Check model structure to find out if model structure has part SREP
     * Throws CADPDM_EXCEPTION in case of errors
     * <br><notapi/>
     */
    public static boolean hasPartSREPInStructure(Model mdl)
            throws CADPDMException {
        // Recursive: an assembly retrieves each component (instances by instance name only) and
        // recurses, stopping at the first hit; a part answers true when a named simplified rep
        // exists. Retrieve failures are ignored, and retrieved components stay in session.
        boolean result = false;
        if (mdl == null) {
            return result;
        }
        Session s = null;
        try {
            s = PEServiceManagerHolder.get().getSession();
            // get all model items
            if (mdl.GetType().equals(ModelType.MDL_ASSEMBLY)) {
                ModelItems miList = mdl.ListItems(ModelItemType.ITEM_FEATURE);
                // find model items that are components
                int n = miList.getarraysize();
                for (int i = 0; i < n; i++) {
                    ModelItem mi = miList.get(i);
                    if (mi instanceof ComponentFeat) {
                        // get component model descriptor
                        ComponentFeat feat = (ComponentFeat) mi;
                        ModelDescriptor desc = feat.GetModelDescr();
                        if (desc != null) {
                            Model targetMdl = null;
                            String genericName = desc.GetGenericName();
                            if (genericName != null && genericName.trim().length() > 0) {
                                ModelDescriptor instData =
                                        pfcModel.ModelDescriptor_Create(
                                                desc.GetType(),
                                                desc.GetInstanceName(),
                                                null);
                                try {
                                    targetMdl = s.RetrieveModel(instData);
                                    //make sure we get back a solid type for this model
                                    targetMdl = getSolidForMfgModels(targetMdl);
                                } catch (jxthrowable dbe) {
                                    LogHolder.debug("Retrieve model error, ignore");
                                }
                            } else {
                                try {
                                    targetMdl = s.RetrieveModel(desc);
                                    //make sure we get back a solid type for this model
                                    targetMdl = getSolidForMfgModels(targetMdl);
                                } catch (jxthrowable dbe) {
                                    LogHolder.debug("Retrieve model error, ignore");
                                }
                            }
                            if (targetMdl != null) {
                                result = hasPartSREPInStructure(targetMdl);
                                if (result) {
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (mdl.GetType().equals(ModelType.MDL_PART) &&
                    mdl instanceof Solid) {
                ModelItems miList = mdl.ListItems(ModelItemType.ITEM_SIMPREP);
                if (miList != null) {
                    int n = miList.getarraysize();
                    for (int ii = 0; ii < n; ii++) {
                        String srep = (miList.get(ii)).GetName();
                        if (!ObjectUtil.isEmpty(srep)) {
                            SimpRep simplifiedRep = ((Solid) mdl).
                                    GetSimpRep(srep);
                            if (simplifiedRep != null) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (jxthrowable dbe) {
            throw new CADException("Error finding if structure has Part SREPS", dbe);
        }
        return result;
    }

    /**
     * Returns the window for a given model element
     * @param elem
     * @return Window The Window or null if there is no Window
     * @throws CADPDMException
     */
    public static Window getModelWindow(OperationElement elem) throws CADPDMException {
        // Returns the first window whose model has the element's identifier, or null.
        Window result = null;
        Session s = null;
        try {
            s = PEServiceManagerHolder.get().getSession();
            LogHolder.debug("Asking Pro/ENGINEER for its windows.");
            Windows windows = s.ListWindows();
            if (windows != null) {
                int n = windows.getarraysize();
                for (int ii = 0; ii < n; ii++) {
                    Model m = (windows.get(ii)).GetModel();
                    if (m != null) {
                        CADIdentifier id = (CADIdentifier) getCADIdentifier(m);
                        if (id.equals(elem.getCADIdentifier())) {
                            result = windows.get(ii);
                            LogHolder.debug(id, " is displayed in a window.");
                            break;
                        }
                    }
                }
            }
        } catch (jxthrowable cadpdm) {
            throw new CADPDMException("Error creating window for " + elem);
        }
        return result;
    }

    /**
     * Returns the window for a given model
     * @param mdl
     * @return Window The Window or null if there is no Window
     * @throws CADPDMException
     */
    public static Window getModelWindow(Model mdl) throws CADPDMException {
        // Same search keyed on the identifier of mdl; a null model gives null.
        Window result = null;
        if (mdl != null) {
            Session s = null;
            try {
                s = PEServiceManagerHolder.get().getSession();
                LogHolder.debug("Asking Pro/ENGINEER for its windows.");
                boolean foundIt = false;
                Windows windows = s.ListWindows();
                if (windows != null) {
                    int n = windows.getarraysize();
                    for (int ii = 0; ii < n; ii++) {
                        Model m = (windows.get(ii)).GetModel();
                        if (m != null) {
                            CADIdentifier id = (CADIdentifier) getCADIdentifier(m);
                            if (id.equals(getCADIdentifier(mdl))) {
                                result = windows.get(ii);
                                LogHolder.debug(id,
                                        " is displayed in a window.");
                                break;
                            }
                        }
                    }
                }
            } catch (jxthrowable cadpdm) {
                throw new CADPDMException("Error creating window for "
                        + getCADIdentifier(mdl));
            }
        }
        return result;
    }

    /**
     * Checks whether the current model may be saved.
     */
    public static boolean isCurrentModelSaveAllowed() throws CADPDMException {
        // The current model (a manufacturing model as its solid) is asked whether saving is
        // allowed; when neither save_object_in_current nor override_store_back is yes,
        // override_store_back is set to YES for the check and set back to its previous value after
        // it.
        boolean result = true;
        Session s = null;
        try {
            s = PEServiceManagerHolder.get().getSession();
            Model mdl = s.GetCurrentModel();
            //make sure we get back a solid type for this model
            mdl = getSolidForMfgModels(mdl);

            if (mdl != null) {
                String saveObjectInCurrent =
                        s.GetConfigOption("save_object_in_current");
                String overrideStoreBack =
                        s.GetConfigOption("override_store_back");
                //handle options
                //if either option is already set to yes, we don't need to change them
                boolean revertOverrideStoreBack = false;
                if ((!saveObjectInCurrent.equalsIgnoreCase("yes")) && (!overrideStoreBack.equalsIgnoreCase("yes"))) {
                    //if both are in their default state, then override_store_back should
                    //be set to yes so that we don't get prompted.  This is reset
                    //after the check.
                    s.SetConfigOption("override_store_back", "YES");
                    revertOverrideStoreBack = true;
                }
                LogHolder.log(Log.DEVELOPER_DEBUG, "Calling CheckIsSaveAllowed");
                if (!mdl.CheckIsSaveAllowed(false)) {
                    result = false;
                }
                LogHolder.log(Log.DEVELOPER_DEBUG, "Finished CheckIsSaveAllowed");

                //cleanup options - only clean up what we touched.
                if (revertOverrideStoreBack) {
                    s.SetConfigOption("override_store_back", overrideStoreBack);
                }
            }
        } catch (jxthrowable ex) {
            throw new CADPDMException("Error finding isCurrentWindowModelSaveable(): ", ex);
        }
        return result;
    }

	/**
	 * Sets attribute values (CADParameters) for a Pro/ENGINEER generic instance
	 * constructed from a generic family table. Only the following types are
	 * considered for setting: STRING, INTEGER, BOOL and DOUBLE. Other types are
	 * logged and not set into the instance.
	 * 
	 * @param instanceElem
	 *            the instance OperationElement to modify; has a non-null family
	 *            table model.
	 * @param attrValues
	 *            the AttributeValueCollection to set in the family-table
	 *            instance
	 * 
	 * @return true if new values are set for the attrValues; false if all
	 *         attrValues are the same as the original values
	 * @throws CADPDMException
	 */
	public static boolean setGenericsTableValuesMapping(
			OperationElement instanceElem, AttributeValueCollection attrValues)
			throws CADPDMException {

		// For each attribute value of a family table instance, sets the matching column cell of
		// its row in the generic table when the value differs; PTC_COMMON_NAME sets the instance
		// model's common name instead, and attributes without a column go to the PDM handler on
		// the element whose generic table holds them.
		boolean updated = false;
		ServiceManager sm = ServiceManagerHolder.get();

		// check whether it is a generic instance
		if (((PEOperationElement) instanceElem).isFamilyTableInstance()) {

			CADIdentifier genID = instanceElem.getMasterDependency();
			if (genID == null)
				return updated;

			Model genMdl = getModel(genID);
			if (genMdl != null && genMdl instanceof FamilyMember) {
				try {
					FamilyTableColumns columns = ((FamilyMember) genMdl)
							.ListColumns();
					// The row is found by instance name ignoring case.
					int inx;
					int numCol = columns.getarraysize();
					FamilyTableRow row = null;

					if (numCol > 0) {

						// find the row of the instance
						FamilyTableRows rows = ((FamilyMember) genMdl)
								.ListRows();
						int nRows = rows.getarraysize();
						for (inx = 0; inx < nRows; inx++) {
							row = rows.get(inx);
							if (row.GetInstanceName().equalsIgnoreCase(
									instanceElem.getCADIdentifier().getCADName())) {
								break;
							}
						}
					}

					Iterator attrIter = attrValues.getIterator();
					while (attrIter.hasNext()) {
						AttributeValue attrValue = (AttributeValue) attrIter
								.next();
						Object value = attrValue.getValue();
						PEAttributeName cadName = (PEAttributeName) attrValue
								.getCADName();
						AttributeInfo attrInfo = attrValue.getAttributeInfo();
						// Master-constrained attributes are skipped.
						int constraint = attrInfo.getMasterConstraint();

						//do not set the value to master parameter
						if(constraint == AttributeInfo.CONSTRAINT_MASTER) 
							continue;

						attrInfo.getMissingAttributeAction();

						boolean found = false;
						for (inx = 0; inx < numCol; inx++) {

							FamilyTableColumn col = columns.get(inx);
							try {
								if (col.GetSymbol().equalsIgnoreCase(
										cadName.getName())) {

									ParamValue pValue = ((FamilyMember) genMdl)
											.GetCell(col, row);

									if (pValue != null) {
										// set values depending on the type
										switch (pValue.Getdiscr().getValue()) {
										case 0: // string
											String newStr = ObjectUtil
													.convertValueToString(
															value, ",");
											String oldStr = pValue
													.GetStringValue();
											if (cadName.getName()
													.equalsIgnoreCase(
															"PTC_COMMON_NAME")) {
												// Without a model, or during a check in, the common
												// name is set only when a model exists and the value
												// changed; otherwise it is set unconditionally.
												Model mdl = getModel(instanceElem);
												if (mdl == null
														|| sm
																.getOperationType() == OperationType.CHECKIN) {
													if (mdl != null
															&& (oldStr == null || !oldStr
																	.equals(newStr))) {
														mdl
																.SetCommonName(newStr);
													}
												} else {
													mdl.SetCommonName(newStr);
												}
											} else if (oldStr == null
													|| !oldStr.equals(newStr)) {
												pValue.SetStringValue(newStr);
												updated = true;
											}
											break;
										case 1: // integer
											int newInt = ((Number) value)
													.intValue();
											int oldInt = pValue.GetIntValue();
											if (oldInt != newInt) {
												pValue.SetIntValue(newInt);
												updated = true;
											}
											break;
										case 2: // boolean
											boolean newBool = ((Boolean) value)
													.booleanValue();
											boolean oldBool = pValue
													.GetBoolValue();
											if (oldBool != newBool) {
												pValue.SetBoolValue(newBool);
												updated = true;
											}
											break;
										case 3: // double
											double newDbl = ((Number) value)
													.doubleValue();
											double oldDbl = pValue.GetDoubleValue();
											if (oldDbl != newDbl) {
												pValue.SetDoubleValue(newDbl);
												updated = true;
											}
											break;
										// Unsupported types raise AttributeCopyException, which
										// the Exception handler below logs; the column search then
										// continues.
										default:
											// no support for set for other
											// types
											throw new AttributeCopyException(
													"Parameter "
															+ cadName.getName()
															+ " for "
															+ instanceElem
															+ " is an unsupported type; value "
															+ value
															+ " not assigned");
										}
										//set the cell if it has been updated
										if(updated) {
											((FamilyMember) genMdl)
											    .SetCell(col, row, pValue);
										}
									}

									found = true;
									break;
								}
							} catch (jxthrowable e) {
								LogHolder
										.log(Log.WARNING, "Error populating value of the " 
										+ inx	+ "th column for " + "row/instance: " + instanceElem.getCADIdentifier().getCADName(), e);
							} catch (Exception e) {
								LogHolder
										.log(Log.WARNING, "Error finding value for parameter " 
										+ cadName.getName() + " in the table for " + "row/instance: " + instanceElem.getCADIdentifier().getCADName(), e.getCause());								
							}
						}

						// attribute is not in the generic table. It should be
						// in master parts.
						if (!found) {

							PDMOperationHandler pdm = sm
									.getPDMOperationHandler();
							OperationElement genElem = getParentForParamInGenericTable(
									instanceElem, cadName);

							if (genElem != null) {
								pdm.updateCreateDescValueForNonMaster(genElem,
										instanceElem, attrValue);
							}
						}
					}
				} catch (jxthrowable e) {
					LogHolder.log(Log.DEBUG,
							"Error setting parameters in the table for instance " + instanceElem, e);
				}
			}

		}
		return updated;
	}

	/**
	 * Search all family tables for the named parameter backing the indicated
	 * instance, through all parents, until finally reaching a non-instance part.
	 */
	private static OperationElement getParentForParamInGenericTable(
			OperationElement elem, PEAttributeName cadName) {
		// Walks up the generic chain: returns the instance itself when its generic's table has a
		// column with that name, otherwise asks the generic element the same question; a
		// non-instance returns itself. Errors are logged and give null.
		OperationElement parent = null;
		OperationElement genElem = null;
		Model genMdl = null;

		try {

			if (((PEOperationElement) elem).isFamilyTableInstance()) {

				CADIdentifier genID = elem.getMasterDependency();
				OperationCollection c = elem.getOperationCollection();
				genElem = c.get(genID);

				genMdl = getModel(genID);
				if (genMdl != null && genMdl instanceof FamilyMember) {

					int inx;
					FamilyTableColumns columns = ((FamilyMember) genMdl)
							.ListColumns();

					int numCol = columns.getarraysize();
					boolean found = false;
					FamilyTableRow row = null;

					if (numCol > 0) {
						FamilyTableRows rows = ((FamilyMember) genMdl)
								.ListRows();
						int nRows = rows.getarraysize();

						for (inx = 0; inx < nRows; inx++) {
							row = rows.get(inx);
							if (row.GetInstanceName().equalsIgnoreCase(
									elem.getCADIdentifier().getCADName())) {
								break;
							}
						}

						for (inx = 0; inx < numCol; inx++) {

							FamilyTableColumn col = columns.get(inx);
							try {

								if (col.GetSymbol().equalsIgnoreCase(
										cadName.getName())) {

									((FamilyMember) genMdl)
											.GetCell(col, row);
									found = true;
									break;
								}
							} catch (jxthrowable e) {
								LogHolder.log(Log.WARNING, e.getCause());
							}
						}
					}
					if (found) {
						parent = elem;
					} else {
						parent = getParentForParamInGenericTable(genElem,
								cadName);
					}
				}
			} else {
				parent = elem;
			}

		} catch (jxthrowable e) {
			LogHolder.log(Log.WARNING,
					"Error searching all generics table for the parameter " + cadName.getName(), e.getCause());
		} catch (Exception e) {
			LogHolder.log(Log.WARNING, e.getCause());
		}
		return parent;
	}

	/**
	 * Sets the model for use with insertion.
	 * 
	 * You must call this method before using any insert-related method
	 * of this class. The active model is cached; if there is no active
	 * model, the first current model is cached instead.
	 */
	public static void setAsmModelForInsert() {
		// Caches the active model, or the first current model when there is no active model;
		// errors are ignored, so null may be cached.
		Model model = getActiveModel();
		if (model == null) {
			try {
				Model[] models = getCurrentModel();
				if (models != null) {
					model = models[0];
				}
			} catch (CADPDMException ex) {
			}
		}
		_asmModelforInsert = model;
	}

	/**
	 * Returns the Model to use for insert, as cached by
	 * setAsmModelForInsert().
	 * 
	 * You must call setAsmModelForInsert() before this class will operate
	 * properly.
	 * 
	 * @return the cached instance variable _asmModelforInsert
	 */
	public static Model getAsmModelForInsert() {
		return _asmModelforInsert;
	}

	/** Clears the cached model for insert. */
	public static void resetAsmModelForInsert() {
		_asmModelforInsert = null;
	}

	/**
	 * Return the active model. If the active model is an MFG, it returns its
	 * solid model.
	 * 
	 * @return the active model reference
	 */
	public static Model getActiveModel() {
		// Returns the session's active model (a manufacturing model as its solid); failures are
		// logged at debug level and give null.
		Model result = null;
		try {
			Session s = PEServiceManagerHolder.get().getSession();
			result = s.GetActiveModel();
			result = getSolidForMfgModels(result);
		} catch (Exception e) {
			LogHolder.debug("Unable to obtain active model");
		}
		return result;
	}

	/**
	 * Open the model identified by CADIdentifier <tt>targetId</tt>
	 * in a window.
	 * 
	 * The CADIdentifier is converted to a form understood and used
	 * by Pro/ENGINEER.
	 * 
	 * @param targetId -
	 *            target CAD Identifier
	 * @param file -
	 *            the file which corresponds to <tt>targetId</tt>
	 * @return model opened; null if the shared library cannot be loaded
	 * @throws CADPDMException
	 */
	private static Model openModel(CADIdentifier targetId, File file)
			throws CADPDMException {
		// Converts the identifier for the native helper and opens the model in a window through
		// it; when the helper cannot be loaded the failure is logged and null returned.
		Model result = null;
		PEServiceManagerHolder.get().getSession();
		CADIdentifierCreoTypeConvertor idConverter = PEServiceManagerHolder
				.get().getCADIdCreoTypeConvertor();
		CADIdentifier possibleForeignId = idConverter.toCreoType(targetId, file);
		LogHolder.debug("Using DLL to openModel");
		PEDLLHelper h = null;
		try {
			h = PEServiceManagerHolder.get().getPEDLLHelper();
		} catch (CADPDMException e) {
			LogHolder.log(Log.ERROR,
					"Unable to load txdpe shared library");
		}
		if (h != null) {
			LogHolder.debug("OpenModel ", possibleForeignId, " from directory ",
					file.getParent());
			try {
				result = h.openModel(possibleForeignId);
			} catch (CADPDMException e) {
				LogHolder.log(Log.DEBUG, e);
				String currentWorkspaceName = ServiceManagerHolder.get()
						.getCacheWorkspaceManager().getCurrentWorkspaceName();
				throw new CADException(
						"com.solneno.cadpdm.pe.PEModelHelper.msgRetrieveFailed",
						new Object[] { targetId, currentWorkspaceName },
						CADException.CADExceptionMsgPrefix.CAD_ERROR);
			}
		}
		return result;
	}

	/**
	 * Retrieve the model identified by CADIdentifier <tt>targetId</tt>.
	 * 
	 * The CADIdentifier is converted to a form understood and used
	 * by Pro/ENGINEER.
	 * 
	 * @param targetId -
	 *            target CAD Identifier
	 * @param file -
	 *            the file which corresponds to <tt>targetId</tt>
	 * @return model retrieved; null if the shared library cannot be loaded
	 * @throws CADPDMException
	 */
	private static Model retrieveModel(CADIdentifier targetId, File file)
			throws CADPDMException {
		// Same conversion as openModel but retrieves without a window through the native helper; a
		// missing helper gives null.
		Model result = null;
		PEServiceManagerHolder.get().getSession();
		CADIdentifierCreoTypeConvertor idConverter = PEServiceManagerHolder
				.get().getCADIdCreoTypeConvertor();
		CADIdentifier possibleForeignId = idConverter.toCreoType(targetId, file);
		LogHolder.debug("Using DLL to retrieveModel");
		PEDLLHelper h = null;
		try {
			h = PEServiceManagerHolder.get().getPEDLLHelper();
		} catch (CADPDMException e) {
			LogHolder.log(Log.ERROR,
					"Unable to load txdpe shared library");
		}
		if (h != null) {
			LogHolder.debug("RetrieveModel ", possibleForeignId, " from directory ",
					file.getParent());
			try {
				result = h.retrieveModel(possibleForeignId);
			} catch (CADPDMException e) {
				LogHolder.log(Log.DEBUG, e);
				String currentWorkspaceName = ServiceManagerHolder.get()
						.getCacheWorkspaceManager().getCurrentWorkspaceName();
				throw new CADException(
						"com.solneno.cadpdm.pe.PEModelHelper.msgRetrieveFailed",
						new Object[] { targetId, currentWorkspaceName },
						CADException.CADExceptionMsgPrefix.CAD_ERROR);
			}
		}
		return result;
	}

	/**
	 * Returns the template type of the supplied template file; returns null if
	 * the input template file has an unrecognizable type.
	 */
	public static CADType getTemplateType(File templateFile) {
		// Looks up the lowercased extension among asm, prt and drw; other or missing extensions
		// give null.
		CADType result = null;
		String[] path = FileUtil.nameAndExtension(templateFile);
		if (path[1] != null) {
			CADType cadType = (CADType) _templateType.get(path[1].toLowerCase());
			result = cadType;
		}
		return result;
	}

	/**
	 * This method returns the directory of the file of the model cached
	 * for insert.
	 * 
	 * @return a File giving the directory of the model for insert
	 * @throws CADPDMException
	 */
	public static File getActiveModelPathForInsert() throws CADPDMException {
		// Precondition: setAsmModelForInsert cached a native model; the result is the directory of
		// that model's top generic file.
		File activeModelDirPath = null;
		String completeModelPath = getFileName(_asmModelforInsert);
		File fullDirPath = new File(completeModelPath);
		activeModelDirPath = fullDirPath.getParentFile();
		return activeModelDirPath;
	}

	/**
	 * Promotes the children of each root manufacturing element to roots and then removes the
	 * manufacturing elements; children are added before removal. The return value is false in
	 * every case, since result is not changed.
	 */
	public static boolean removeMfgFromOperationCollection(OperationCollection c){ 
		boolean result = false;
		Collection excludeTypes = null;
		Collection mfgParts = new ArrayList();
		Collection mfgChild = new ArrayList();
		Iterator iter = c.getIteratorRootOnly();
		while(iter.hasNext()){
			OperationElement elem = (OperationElement)iter.next();
			if(PEModelHelper.isMfg(elem)){
				//collect mfg models to remove
				mfgParts.add(elem.getCADIdentifier());
				CADRelation[] rels = elem.getRelations();
				for(int ii=0; ii<rels.length; ii++){
					//collect mfg's children to promote to roots
					mfgChild.add(rels[ii].getChild());
				}
			}
		}
		iter = mfgChild.iterator();
		while(iter.hasNext()){
			c.addRoot((CADIdentifier)iter.next());
		}
		iter = mfgParts.iterator();
		while(iter.hasNext()){
			c.remove((CADIdentifier)iter.next());
		}
		return result;
	}

	/**
     * Return a list containing CADIdentifiers of all models displayed in their own window.
     * 
     * @return list of CADIdentifiers
	 */
	public static ArrayList<CADIdentifier> getAllModelsDisplayedInItsOwnWindow() {
		// Lists identifiers of native models shown in windows; a failure is logged and the list
		// found so far is returned.
		ArrayList result = new ArrayList();
		try {
			Session s = PEServiceManagerHolder.get().getSession();
			LogHolder.log(
			         Log.DEVELOPER_DEBUG, "Asking Pro/ENGINEER for its windows.");
		      Windows windows = s.ListWindows();
		      if (windows != null) {
		         int n = windows.getarraysize();
		         for (int ii = 0; ii < n; ii++) {
		            windows.get(ii);
		            Model m = windows.get(ii).GetModel();
		            if (m != null && PEModelHelper.isNativeModel(m)) {
		               CADIdentifier id = PEModelHelper.getCADIdentifier(m);
		               result.add(id);
		               LogHolder.log(Log.DEVELOPER_DEBUG, id,
		                        " is displayed in a window.");
		            }
		         }
		      }
		} catch (Exception e) {
			LogHolder.log(Log.ERROR, e);
		}
		return result;
	}

	/**
     * Returns true if a feature with the input <tt>id</tt> and <tt>featureId</tt> 
     * is in a pattern.
     * @param parentMdl - model reference
     * @param id - CADIdentifier
     * @param featureId - the feature ID of the input <tt>id</tt>
     * @return true if <tt>id</tt> is in a pattern
     * @throws CADPDMException
     */
	public static boolean isFeatureInPattern(Model parentMdl, CADIdentifier id, int featureId) 
		throws CADPDMException{
		
		// Searches the members of each pattern head for a component feature whose identifier
		// compares equal to id and whose feature id matches.
		boolean result = false;
		LogHolder.entering("PEModelHelper.isFeatureInPattern");
		if(parentMdl==null) return result;
		try {
			ModelItems miList = parentMdl.ListItems(ModelItemType.ITEM_FEATURE);
			if(miList!=null){
				int n = miList.getarraysize();
				for(int ii=0; ii<n; ii++) {
					Feature proeFeature = (Feature)miList.get(ii);
					FeatureType featType = proeFeature.GetFeatType();
					if(featType!=FeatureType.FEATTYPE_PATTERN_HEAD) continue;
					FeaturePattern fp = proeFeature.GetPattern();
					if(fp==null)continue;
					Features childf = fp.ListMembers();
					for(int jj=0; jj<childf.getarraysize(); jj++) {
						Feature f = childf.get(jj);
						FeatureType childFeatType = f.GetFeatType();
						if(childFeatType == FeatureType.FEATTYPE_COMPONENT) {
							ComponentFeat componentFeature = (ComponentFeat)f;
							ModelDescriptor data = componentFeature.GetModelDescr();
							CADIdentifier testId = getCADIdentifier(data);
							int testFeatureId = componentFeature.GetId();
							if(testId.compareTo(id)==0 &&
									testFeatureId == featureId) {
								result = true;
								break;
							}
						}
					}
				}
			}
		} catch(jxthrowable e) {
			throw new CADException("Error " +
					"PEModelHelper.isFeatureInPattern", e);
	    }
	    LogHolder.exiting("PEModelHelper.isFeatureInPattern");
		return result;
	}

	/**
     * Return the CADIdentifier given the parent model reference and the integer
     * feature id.
     * 
     * @param parentMdl - the model reference
     * @param featureId - the integer feature ID
     * @return the CADIdentifier of the feature returned
     * @throws CADPDMException
     */
	public static CADIdentifier getCADIdentifierForFeatureId(Model parentMdl, int featureId) 
		throws CADPDMException{
		
		// Returns the identifier of the first component feature with the given id, or null.
		CADIdentifier result = null;
		LogHolder.entering("PEModelHelper.getCADIdentifierForFeatureId");
		if(parentMdl==null) return result;
		try {
			ModelItems miList = parentMdl.ListItems(ModelItemType.ITEM_FEATURE);
			if(miList!=null){
				int n = miList.getarraysize();
				for(int ii=0; ii<n; ii++) {
					Feature proeFeature = (Feature)miList.get(ii);
					FeatureType featType = proeFeature.GetFeatType();
					if(featType!=FeatureType.FEATTYPE_COMPONENT ) continue;
					
					ComponentFeat componentFeature = (ComponentFeat)proeFeature;
					int testFeatureId = componentFeature.GetId();
					if(testFeatureId == featureId ) {
						ModelDescriptor data = componentFeature.GetModelDescr();
						result = getCADIdentifier(data);
						break;
					}
				}
			}
		} catch(jxthrowable e) {
			throw new CADException("Error " +
					"PEModelHelper.getCADIdentifierForFeatureId", e);
	    }
	    LogHolder.exiting("PEModelHelper.getCADIdentifierForFeatureId");
		return result;
	}

	/**
	 * Erase all hidden models to unload from memory and free up resources.
	 * @throws CADPDMException 
	 */
	public static void eraseAllUndisplayedModels() throws CADPDMException {
		// After erasing undisplayed models the remaining count is only logged; models still shown
		// in windows keep the count above zero.
		try {
			Session s = PEServiceManagerHolder.get().getSession();

			s.EraseUndisplayedModels();
			Models list = s.ListModels();
			if (list != null) {
				if (list.getarraysize() == 0) {
					LogHolder
							.debug("Erased all undisplayble models from session");
				} else {
					LogHolder
							.debug("Unable to erase all undisplayble models from session");
				}
			}
		} catch (Exception e) {
			throw new CADPDMException("Error while eralsing all undisplayable models from session", e);
		}
	}

	/**
	 * If input model is an MFG, get its solid model counterpart; else return
	 * self.
	 * 
	 * @param mdl
	 * @return the solid model counterpart for MFG; the same mdl if it is not an
	 *         MFG
	 */
	public static Model getSolidForMfgModels(Model mdl) {
		// A manufacturing model is replaced by its solid when it has one; other models and null
		// are returned unchanged, and a failure returns the input after logging.
		Object o = mdl;
		if (mdl != null) {
			try {
				if (mdl instanceof MFG) {
					Solid solid = ((MFG) mdl).GetSolid();
					if (solid != null) {
						o = solid;
					}
				}
			} catch (Exception e) {
				try {
					LogHolder
							.log(
									Log.DEVELOPER_DEBUG,
									"Unable to get the Solid model from MFG model: ",
									PEModelHelper.getCADIdentifier(mdl));
				} catch (CADPDMException ignore) {
				}
			}
		}
		return (Model) o;
	}

	/**
	 * Returns the file name of the top-level generic model (or the input model
	 * itself if it is itself a top-level).
	 * 
	 * @param data
	 *            - the input model data
	 * @return the file name of the generic model name
	 * @throws CADPDMException
	 */
	public static String getTopGenericFileName(ModelDescriptor data)
			throws CADPDMException {
		// Instances need their model in session and use its top generic's file, giving null when
		// not loaded; non-instances are resolved from the descriptor.
		String topGenericFileName = null;
		try {
			String genericName = data.GetGenericName();
			if (!ObjectUtil.isEmpty(genericName)) {
				Model model = PEModelHelper.getModel(data);
				if (model != null) {
					topGenericFileName = PEModelHelper.getFileName(model);
				}
			} else {
				topGenericFileName = PEModelHelper.getFileName(data);
			}
		} catch (jxthrowable e) {
			throw new CADPDMException("Cannot get model identity", e);
		}
		return topGenericFileName;
	}

	/**
     * Set the modelCache variable of each element in the elements collection 
     * or c collection if elements is null. It retrieves all loaded models in 
     * session and compare the CADIdentifier if it is in the elements collection 
     * for each model. If a model is in elements collection, then it sets its 
     * modelCache, else, it sets the modelCache as null. It returns a true value
     * if the modelCache for any of the elements in elements collection is 
     * modifed(either set or nullified), otherwise, returns a false value.
     * @param c - opearation collection reference
     * @param elements - a non-null collection of the operation elements for which
     * 					 the modelCache is to be set
     * 		or a null if the elements collection is derived from the c
     * @return a boolean value
     */ 
    public static boolean setAllModelsInSession(OperationCollection c,
                                                     Collection elements) {
    	// Builds a map from identifier to session model, then marks each element in elements (or
    	// in c when elements is null) TRUE with its model cached (a manufacturing model as its
    	// solid) or FALSE with the cache cleared. Exceptions are swallowed and the result so far
    	// returned.
    	boolean result = false;
    	Iterator iter = null;
    	if(elements == null) {
    		iter = c.getIterator();
    	} else {
    		iter = elements.iterator();
    	}
    	try {
    		Session s = PEServiceManagerHolder.get().getSession();
    		Models modelList = s.ListModels();
    		int numOfModels = modelList.getarraysize();
    		if (numOfModels > 0 ){
    			Map inSessionModels = new HashMap();
    			for (int ii = 0; ii <numOfModels; ii++){
    				Model mdl = (Model) modelList.get(ii);
    				if (mdl != null) {
    					CADIdentifier CADId = PEModelHelper.getCADIdentifier(mdl);
    					inSessionModels.put(CADId, mdl);
    				}
    			}
    			while (iter.hasNext()) {
    				OperationElement elem = (OperationElement)iter.next();
    				CADIdentifier CADId = elem.getCADIdentifier();
    				if(inSessionModels.containsKey(CADId)){
    					elem.setInCAD(ThreeState.TRUE);
    					Model mdl = (Model) inSessionModels.get(CADId);
    					if (mdl != null) {
    						PEOperationElement peElem = (PEOperationElement)elem;
    						peElem.setModel(PEModelHelper.getSolidForMfgModels(mdl));
    						result = true;
    					}
    				}else{
    					elem.setInCAD(ThreeState.FALSE);
    					((PEOperationElement)elem).setModel(null);
    					result = true;
    				}
    			}
    		}else{
    			while(iter.hasNext()) {
    				OperationElement elem = (OperationElement)iter.next();
    				elem.setInCAD(ThreeState.FALSE);
    				((PEOperationElement)elem).setModel(null);
    				result = true;
    			}
    		}
    	} catch (Exception e) {
    	}
    	return result;
    }

    /**
     * Null models and toolkit failures both count as native, so callers only filter models that
     * the session reports as non-native.
     */
    public static boolean isNativeModel(Model mdl) {
    	boolean result = true;
    	try {
    		if (mdl != null)
    			result = mdl.IsNativeModel();
    	} catch (Exception e) {
    	}
    	return result;
    }

    /**
     * Returns whether the mdl is registered or not
     * @param mdl a non-null model 
     * @return true if the file of the model is already in the registry
     * @throws CADPDMException 
     */
    public static boolean isModelRegistered(Model mdl) throws CADPDMException {
    	// Looks up the top generic's file in the registry; no file name or no registry entry gives
    	// false.
    	boolean result = false;
    	String topGenericFileName = getFileName(mdl);
    	if (!ObjectUtil.isEmpty(topGenericFileName)) {
    		CADFile f = new PECADFile(topGenericFileName);
    		CADIdentifier cadIdFromRegistry = ServiceManagerHolder.get().getRegistry().getCADIdentifierIfExists(f);
    		if(cadIdFromRegistry != null){
    			result = true;
    		}
    	}
    	return result;	
    }
	
} // EOF:PEModelHelper
