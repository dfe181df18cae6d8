/*
 * Classifies Pro/ENGINEER models, files and features into subtypes such as cable, skeleton, bulk,
 * external simplified rep, interchange assembly, shrinkwrap, merge and sheet metal, using three
 * kinds of evidence. Model-level feature checks list a Solid's ITEM_FEATURE items and stop at the
 * first Feature whose per-feature test matches a feature type code, type name or feature name.
 * Header checks go through scanModelType, which finds the model file on disk, saving the model
 * first if the file is absent, and compares the header word it reads. Assembly content checks ask
 * the native PEDLLHelper obtained from PEServiceManagerHolder. The header string is cached on each
 * PEOperationElement, so later element-based header checks skip the file read.
 */
package com.solneno.cadpdm.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAssembly.Assembly;
import com.ptc.pfc.pfcComponentFeat.ComponentFeat;
import com.ptc.pfc.pfcExceptions.XInvalidEnumValue;
import com.ptc.pfc.pfcFeature.Feature;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelType;
import com.ptc.pfc.pfcModelItem.ModelItem;
import com.ptc.pfc.pfcModelItem.ModelItemType;
import com.ptc.pfc.pfcModelItem.ModelItems;
import com.ptc.pfc.pfcSolid.Solid;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADSubType;
import com.solneno.cadpdm.MasterNotFoundException;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.RelationType;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;

/**
 * PESubType will hold all of our sub-type helper methods.  This way,
 * we can categorize the ones involving inspection of the geometry
 * or information from the object itself.
 */
public class PESubType extends CADSubType {
    // Private Messages 
    private static final String MSG_CANNOT_FIND_MASTER_MODEL = "com.solneno.cadpdm.pe.PESubType.msgCannotFindMasterModel";

    /**
     * All members are static, so a private constructor keeps the class from being instantiated.
     */
    private PESubType() {
        // This should never be called
    }

    /**
     * Decides from the integer value of the feature's type enum; only the codes listed in the
     * switch yield true. An XInvalidEnumValue from the type query is logged and treated as not a
     * cable feature, while any other toolkit error is wrapped in CADException.
     */
    public static boolean isCableFeature(Feature f) throws CADPDMException {
        boolean result = false;
        try {
            // feature type codes that denote cable features
            switch (f.GetFeatType().getValue()) {
            case 65:
            case 66:
            case 67:
            case 87:
            case 88:
            case 121:
            case 129:
            case 143:
            case 144:
            case 147:
            case 148:
                result = true;
                break;
            default:
                result = false;
            }
        } catch (jxthrowable e) {
	    // An unrecognised enum value is one feature the check cannot classify, so returning false
	    // lets callers such as hasCableFeature go on to the next feature instead of failing.
	    if (e instanceof XInvalidEnumValue) {
	        LogHolder.log(Log.WARNING, "JLINK problem to ignore");
		LogHolder.debug("Pro/E Toolkit Exception: ", e);
		result = false;
	    }
	    else {
		throw new CADException("Error testing feature type for cable feature", e);
	    }
        }
        return result;
    }

    /**
     * A null or non-Solid model returns false without querying its items; otherwise the loop ends
     * at the first feature for which isCableFeature is true.
     */
    public static boolean hasCableFeature(Model mdl) throws CADPDMException {
        boolean result = false;
        if (mdl != null && mdl instanceof Solid) {
            try {
                ModelItems miList = mdl.ListItems(ModelItemType.ITEM_FEATURE);
                if (miList != null) {
                    int n = miList.getarraysize();
                    for (int i = 0; i < n; i++) {
                        if (isCableFeature((Feature)miList.get(i))) {
                            result = true;
                            break;
                        }
                    }
                }
            }
            catch (jxthrowable e) {
                throw new CADException("Error getting cable features", e);
            }
        }
        return result;
    }

    /**
     * Checks the operation's relations first and falls back to the model. An element counts as a
     * skeleton if some non-master relation in the collection has it as child with code RELATION
     * SKELETON_INT; otherwise the loaded model, or the top generic's model for a family table
     * instance, is asked through Solid.GetIsSkeleton. The element must be a PEOperationElement
     * because of the cast.
     */
    public static boolean isSkeleton(OperationElement elem) throws CADPDMException {
        boolean result = false;
        OperationCollection c = elem.getOperationCollection();
	if (c != null) {
            Iterator iter = c.getIterator();
            readParent: 
	    while (iter.hasNext()) {
                OperationElement testElem = (OperationElement)iter.next();
                CADRelation[] rels = testElem.getRelations();
                int n = rels.length;
                if (n > 0) {
                    // A first relation with code -1 ends the scan of the whole collection, not
                    // just this element, so relations on later elements are never examined and the
                    // model check decides.
                    if (rels[0].getRelationCode() == -1) {
                        break readParent;
                    } else {
                        for (int ii = 0; ii < n; ii++) {
                            CADRelation rel = rels[ii];
                            // All three tests must hold: the relation is not a master relation,
                            // its child identifier equals this element's, and its code is
                            // SKELETON_INT.
                            if (!rel.isMaster() && elem.getCADIdentifier().equals(rel.getChild()) && rel.getRelationCode() == RelationType.SKELETON_INT) {
                                return true;
                            }
                        }
                    }
                }
            }
	}
        Model mdl = PEModelHelper.getModel(elem);
	PEOperationElement peElem = (PEOperationElement)elem;
	// A family table instance that is not loaded has no model of its own, so the generic at the
	// top of its family supplies the model to ask.
	if (mdl == null && peElem.isFamilyTableInstance()) {
	    OperationElement elemMaster = PEModelHelper.getTopGenericElement(elem);
	    Model genericMdl =  PEModelHelper.getModel(elemMaster);
	    mdl = genericMdl;
	}
        // With no model from either source there is nothing left to ask, so the answer is false.
        if (mdl == null) {
            return false;
        }
        try {
            result = isSkeleton(mdl);
        } catch (CADPDMException e) {
            throw new CADException("Error finding isSkeleton: ", e);
        }
        return result;
    }

    /**
     * Reads the file header, so for example a header word of "ASSEMBLY/SKEL_MODEL" gives true
     * while "ASSEMBLY/INTRCH" gives false. A null file gives false, and a missing or unreadable
     * file scans as "" and also gives false.
     */
    public static boolean isSkeleton(File f) throws CADPDMException {
	boolean result = false;
        if (f != null) {
	    result = scanModelType(f).equals("PART/SKEL_MODEL")
		|| scanModelType(f).equals("ASSEMBLY/SKEL_MODEL");
	}
	return result;
    }

    /**
     * instanceof is false for null and for non-Solid models, so both return false without a
     * toolkit call.
     */
    public static boolean isSkeleton(Model mdl) throws CADPDMException {
        boolean result = false;
        try {
            if (mdl instanceof Solid) {
                Solid skel = (Solid)mdl;
		result = skel.GetIsSkeleton();
            }
        } catch (jxthrowable e) {
            throw new CADException("Error finding isSkeleton: ", e);
        }
        return result;
    }

    /**
     * Only component features carry the bulk-item flag; every other feature type returns false.
     */
    public static boolean isBulkFeature(Feature f) throws CADPDMException {
        boolean result = false;
	try { 
	    if (f instanceof ComponentFeat) {
		result = ((ComponentFeat)f).GetIsBulkitem();
	    }
	} catch (jxthrowable e) {
            throw new CADException("Error finding isBulkFeature: ", e);
        }
	return result;
    }
    
    /**
     * Non-parts are rejected before the header is read; the header comes from
     * scanModelType(OperationElement), so a value cached on the element is reused.
     */
    public static boolean isBulk(OperationElement elem) throws CADPDMException {
	boolean result = false;
	if (PEModelHelper.isPart(elem)) {
	    if (scanModelType(elem).equals("PART/BULK")) { result = true; }
	}	
	return result;
    }
    
    /**
     * The model type is derived from the file name through a PEIdentifier, so only files
     * identified as MDL_PART have their header read.
     */
    public static boolean isBulk(File f) throws CADPDMException {
	boolean result = false;
	if (f != null) {
	    CADIdentifier id = new PEIdentifier(f);
	    ModelType type = PEModelHelper.getModelType(id.getCADType());
	    if (type == ModelType.MDL_PART) {
		if (scanModelType(f).equals("PART/BULK")) { result = true; }
	    }
	}
	return result;
    }        
    
    /**
     * Non-native models and non-parts return false before any header read; for a native part the
     * header comes from the model's file on disk.
     */
    public static boolean isBulk(Model mdl) throws CADPDMException {
	if(mdl == null) { return false; }
	boolean result = false;
	if (PEModelHelper.isNativeModel(mdl)) {
	    CADIdentifier id  = PEModelHelper.getCADIdentifier(mdl);
	    if (PEModelHelper.isPart(id)) {
		if (scanModelType(mdl).equals("PART/BULK")) { result = true; }	    
	    }
	}
	return result;
    }
    
    /**
     * Returns false when the element has no loaded model, even though the header check itself goes
     * through the element and its cached header string.
     */
    public static boolean isExternalSimpRep(OperationElement elem) throws CADPDMException {
	Model mdl = PEModelHelper.getModel(elem);
	if (mdl == null) { return false; }
	boolean result = false;
	if (PEModelHelper.isAssembly(elem)) {
	    if (scanModelType(elem).equals("ASSEMBLY/EXT_SIMP_REP")) { result = true; }
	}
	return result;
    }

    /**
     * Only models whose identifier is an assembly have their file header compared against
     * "ASSEMBLY/EXT_SIMP_REP".
     */
    public static boolean isExternalSimpRep(Model mdl) throws CADPDMException {
	if (mdl == null) { return false; }
	boolean result = false;
	CADIdentifier id = PEModelHelper.getCADIdentifier(mdl);
	if (PEModelHelper.isAssembly(id)) {
	    if (scanModelType(mdl).equals("ASSEMBLY/EXT_SIMP_REP")) { result = true; }	
	}
	return result;
    }
    
    /**
     * Like isExternalSimpRep, this needs a loaded model and an assembly before the header is
     * compared, here against "ASSEMBLY/INTRCH".
     */
    public static boolean isInterchangeAssembly(OperationElement elem) throws CADPDMException{
	Model mdl = PEModelHelper.getModel(elem);
	if (mdl == null) { return false; }
	boolean result = false;
	if (PEModelHelper.isAssembly(elem)) {
	    if (scanModelType(elem).equals("ASSEMBLY/INTRCH")) { result = true; }
	}
	return result;
    }

    /**
     * A null model returns false; otherwise only assemblies are checked through the header of the
     * model's file.
     */
    public static boolean isInterchangeAssembly(Model mdl) throws CADPDMException {
	boolean result = false;
	if (mdl != null) {
	    CADIdentifier id = PEModelHelper.getCADIdentifier(mdl);
	    if (PEModelHelper.isAssembly(id)) {
		if (scanModelType(mdl).equals("ASSEMBLY/INTRCH")) { result = true; }	    
	    }	
	}
	return result;
    }

    /**
     * Items that are not Feature instances are skipped, and a null item list gives false.
     */
    public static boolean isShrinkwrap(Model mdl) throws CADException {
        boolean result = false;
        try {
	    ModelItems miList = mdl.ListItems(ModelItemType.ITEM_FEATURE);
	    if (miList != null) {
		int n = miList.getarraysize();
		for (int ii = 0; ii < n; ii++) {
		    ModelItem mi = miList.get(ii);
		    if (mi instanceof Feature) {
		        Feature feat = (Feature)mi;
		        if (isShrinkwrap(feat)) { result = true; break; } 
		    }
		}
	    }
	} catch (jxthrowable e) {
	    throw new CADException("Error finding isShrinkwrap: ", e);
	}
        return result;
    }

    /**
     * Matches the case-sensitive substring "SHRINKWRAP" anywhere in the feature's type name; a
     * null type name gives false.
     */
    public static boolean isShrinkwrap(Feature feat) throws CADException {
	boolean result = false;
	try {
	    String type = feat.GetFeatTypeName();
	    if (type != null && type.indexOf("SHRINKWRAP") > -1) { result = true; }
	} catch (jxthrowable e) {
	    throw new CADException("Error finding isShrinkwrap: ", e);
	}
	return result;
    }
    
    /**
     * Walks the features in list order and stops at the first one whose type name contains
     * "MERGE".
     */
    public static boolean hasMergeFeature(Model mdl) throws CADException {
	boolean result = false;
	try {
	    ModelItems miList = mdl.ListItems(ModelItemType.ITEM_FEATURE);
	    if (miList != null) {
		int n = miList.getarraysize();
		for (int ii = 0; ii < n; ii++) {
		    ModelItem mi = miList.get(ii);
		    if (mi instanceof Feature) {
		        Feature feat = (Feature)mi;
		        if (hasMergeFeature(feat)) { result = true; break; } 
		    }
		}
	    }
	} catch (jxthrowable e) {
	    throw new CADException("Error finding hasMergeFeature: ", e);
	}	
	return result;
    }

    /**
     * Substring match on the type name, so any type name that contains "MERGE" counts.
     */
    public static boolean hasMergeFeature(Feature feat) throws CADException {
	boolean result = false;
	try {
	    String type = feat.GetFeatTypeName();
	    if (type != null && type.indexOf("MERGE") > -1) { result = true; }
	} catch (jxthrowable e) {
	    throw new CADException("Error finding hasMergeFeature: ", e);
	}
	return result;
    }

    /**
     * Also a substring match, so any type name with "FORM" inside it matches, not only a type
     * named exactly FORM.
     */
    public static boolean hasFormFeature(Feature feat) throws CADException {
	boolean result = false;
	try {
	    String type = feat.GetFeatTypeName();
	    if (type != null && type.indexOf("FORM") > -1) { result = true; }
	} catch (jxthrowable e) {
	    throw new CADException("Error finding hasFORMFeature: ", e);
	}
	return result;
    }

    /**
     * The full phrase "CUT OUT", including the space, must appear in the type name.
     */
    public static boolean hasCutOutFeature(Feature feat) throws CADException {
	boolean result = false;
	try {
	    String type = feat.GetFeatTypeName();
	    if (type != null && type.indexOf("CUT OUT") > -1) { result = true; }
	} catch (jxthrowable e) {
	    throw new CADException("Error finding hasCutOutFeature: ", e);
	}
	return result;
    }

    /**
     * Same loop as the other model checks, but the per-feature test looks at feature names rather
     * than type names.
     */
    public static boolean hasMoldFeature(Model mdl) throws CADException {
	boolean result = false;
	try {
	    ModelItems miList = mdl.ListItems(ModelItemType.ITEM_FEATURE);
	    if (miList != null) {
		int n = miList.getarraysize();
		for (int ii = 0; ii < n; ii++) {
		    ModelItem mi = miList.get(ii);
		    if (mi instanceof Feature) {
		        Feature feat = (Feature)mi;
		        if (hasMoldFeature(feat)) { result = true; break; } 
		    }
		}
	    }
	} catch (jxthrowable e) {
	    throw new CADException("Error finding hasMoldFeature: ", e);
	}	
	return result;
    }

    /**
     * Uses GetName, the feature's name, not its type name, so a feature is matched by whatever
     * "MOLD" appears in its name.
     */
    public static boolean hasMoldFeature(Feature feat) throws CADException {
	boolean result = false;
	try {
	    String name = feat.GetName();
	    if (name != null && name.indexOf("MOLD") > -1) { result = true; }
	} catch (jxthrowable e) {
	    throw new CADException("Error finding hasMoldFeature: ", e);
	}
	return result;
    }

    /**
     * Stops at the first feature whose type name contains "COPY GEOMETRY".
     */
    public static boolean hasCopyGeometryFeature(Model mdl) throws CADException {
	boolean result = false;
	try {
	    ModelItems miList = mdl.ListItems(ModelItemType.ITEM_FEATURE);
	    if (miList != null) {
		int n = miList.getarraysize();
		for (int ii = 0; ii < n; ii++) {
		    ModelItem mi = miList.get(ii);
		    if (mi instanceof Feature) {
		        Feature feat = (Feature)mi;
		        if (hasCopyGeometryFeature(feat)) { result = true; break; } 
		    }
		}
	    }
	} catch (jxthrowable e) {
	    throw new CADException("Error finding hasCopyFeature: ", e);
	}	
	return result;
    }

    /**
     * The whole phrase is needed, so a type name such as "EXTERN COPY GEOM" does not match here
     * because it lacks "ETRY"; that form is handled by hasExternalCopyFeature.
     */
    public static boolean hasCopyGeometryFeature(Feature feat) throws CADException {
    	boolean result = false;
	try {
	    String type = feat.GetFeatTypeName();
	    if (type != null && type.indexOf("COPY GEOMETRY") > -1) { result = true; }
	} catch (jxthrowable e) {
	    throw new CADException("Error finding hasCopyFeature: ", e);
	}
	return result;
    }

    /**
     * Returns true at the first feature that hasExternalCopyFeature(Feature) accepts.
     */
    public static boolean hasExternalCopyFeature(Model mdl) throws CADException {
	boolean result = false;
	try {
	    ModelItems miList = mdl.ListItems(ModelItemType.ITEM_FEATURE);
	    if (miList != null) {
		int n = miList.getarraysize();
		for (int ii = 0; ii < n; ii++) {
		    ModelItem mi = miList.get(ii);
		    if (mi instanceof Feature) {
		        Feature feat = (Feature)mi;
		        if (hasExternalCopyFeature(feat)) { result = true; break; } 
		    }
		}
	    }
	} catch (jxthrowable e) {
	    throw new CADException("Error finding hasExternalFeature: ", e);
	}	
	return result;
    }

    /**
     * Either of two substrings in the type name is enough: "EXTERNAL INHERITANCE" or "EXTERN COPY
     * GEOM".
     */
    public static boolean hasExternalCopyFeature(Feature feat) throws CADException {
	boolean result = false;
	try {
	    String type = feat.GetFeatTypeName();
	    if (type != null && (type.indexOf("EXTERNAL INHERITANCE") > -1 ||
		type.indexOf("EXTERN COPY GEOM") > -1)) { result = true; }
	} catch (jxthrowable e) {
	    throw new CADException("Error finding hasExternalFeature: ", e);
	}
	return result;
    }

    /**
     * Scans features for a name containing "SHEET", stopping at the first hit.
     */
    public static boolean hasSheetMetalFeature(Model mdl) throws CADException {
	boolean result = false;
	try {
	    ModelItems miList = mdl.ListItems(ModelItemType.ITEM_FEATURE);
	    if (miList != null) {
		int n = miList.getarraysize();
		for (int ii = 0; ii < n; ii++) {
		    ModelItem mi = miList.get(ii);
		    if (mi instanceof Feature) {
		        Feature feat = (Feature)mi;
		        if (hasSheetMetalFeature(feat)) { result = true; break; } 
		    }
		}
	    }
	} catch (jxthrowable e) {
	    throw new CADException("Error finding hasSheetMetalFeature: ", e);
	}	
	return result;
    }
    
    /**
     * Like hasMoldFeature, this tests the feature's name from GetName rather than its type name.
     */
    public static boolean hasSheetMetalFeature(Feature feat) throws CADException {
	boolean result = false;
	try {
	    String name = feat.GetName();
	    if (name != null && name.indexOf("SHEET") > -1) { result = true; }
	} catch (jxthrowable e) {
	    throw new CADException("Error finding hasSheetMetalFeature: ", e);
	}
	return result;
    }
    
    /**
     * Returns the cached header string when the element has one; null means not yet scanned.
     * Otherwise the file is taken from the top generic element, and if no master is found, from
     * the file name of the element's loaded model. The result is cached only when a file was
     * found, so a missing file returns "" and is looked up again on the next call.
     */
    static public String scanModelType(OperationElement elem) throws CADException {
	PEOperationElement peElem = (PEOperationElement)elem;
	String result = peElem.getHeaderTypeString();
	if (result != null) { return result; }	
	result = "";
     	OperationElement topElem = null;
    	CADFile f = null;
    	try {
    	    topElem = PEModelHelper.getTopGenericElement(elem);
    	    f = topElem.getCADFile();
    	} catch (MasterNotFoundException e) {
    	    try {
    	        Model mdl = PEModelHelper.getModel(elem);
    	        String topGenericFileName = PEModelHelper.getFileName(mdl);
    	        // An empty file name leaves f null, so the method returns "" without caching.
    	        if (!ObjectUtil.isEmpty(topGenericFileName)) {
    		    f = new PECADFile(topGenericFileName);
    	        }
    	    } catch (Exception e1) {
    		// Any failure while building the fallback file becomes a CADException carrying the
    		// message key and the element.
    		throw new CADException(MSG_CANNOT_FIND_MASTER_MODEL, new Object[] {elem});
    	    }
    	}
    	if (f != null && f.hasFile()) {
    	    // A model not yet written to disk has no header to read, so the top generic model is
    	    // saved and its CADFile refreshed first; failures here are only logged and the scan
    	    // still runs.
    	    if (!f.exists()) {
    		try {
    		    Model mdl = PEModelHelper.getModel(topElem);
    		    if (mdl != null) {
    			mdl.Save();
    			PEModelHelper.updateCADFile(topElem);
    		    }
    		} catch (Exception e) {
    		    LogHolder.debug("Cannot save ", topElem, " to ", f, " prior to query: ", e);
    		    LogHolder.log(Log.DEBUG, e);
    		}
    	    }
    	    result = PESubType.scanModelType(f.getFile());
	    // Stores the header string, which may be "" if the file still does not exist or could not
	    // be read, so later calls return it without touching the disk.
	    peElem.setHeaderTypeString(result);
    	}
    	return result;
    }

    /**
     * Returns null rather than "" when the model's file name cannot be obtained, and "" when the
     * file exists but cannot be scanned. As with the element overload, a missing file triggers a
     * save first, and save failures are only logged.
     */
    static public String scanModelType(Model mdl) {
    	String result = null;
    	String filename = null;
    	try {
    	    filename = PEModelHelper.getFileName(mdl);
    	} catch (Exception e) {
    	    LogHolder.debug("Cannot get the filename for model: ", e);
    	    LogHolder.log(Log.DEBUG, e);
    	}
    	if (filename != null) {
    	    File f = new File(filename);
    	    if (!f.exists()) {
    		try {
    		    if (mdl != null) {
    			mdl.Save();
    		    }
    		} catch (Exception e) {
    		    LogHolder.debug("Cannot save ", filename, " prior to query: ", e);
    		    LogHolder.log(Log.DEBUG, e);
    		}
    	    }
    	    result = PESubType.scanModelType(f);
    	}
    	return result;
    }

    /**
     * Returns the word FileUtil.readWord gives for index 1 of the header. A null file, a missing
     * file or an IOException all give "", and the reader is closed in the finally block whether or
     * not the read succeeded.
     */
    static public String scanModelType(File f) {
    	String result = "";
    	if (f != null && f.exists()) {    
    	    Reader r = null;
    	    try {
    		r = new BufferedReader(new FileReader(f));	    
    		result = FileUtil.readWord(r, 1);
    	    } catch (IOException e) {
    		LogHolder.debug("Error scanning file header: ", e);
    		LogHolder.log(Log.DEBUG, e);
    	    } finally {	    
    		try { if (r != null) { r.close(); } } catch (IOException e) {
    		    LogHolder.debug("Error closing ", f, ": ", e);
    		}
    	    }    
    	}
    	return result;
    }

    /**
     * Non-assemblies return false without loading the native helper. Failure to obtain the helper
     * is logged, and an exception from the helper's query is dropped, so both cases also return
     * false; the assembly is identified to the helper by its CAD name.
     */
    public static boolean assemblyHasAlf(OperationElement elem) throws CADPDMException {
	boolean result = false;
	if (!PEModelHelper.isAssembly(elem)) {
	    return result;
	}
	PEDLLHelper h = null;
	try {
	    h = PEServiceManagerHolder.get().getPEDLLHelper();
	} catch (CADPDMException e) {
	    LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
	}
	if (h != null) {
	    try {
		result = h.assemblyHasAlf(elem.getCADIdentifier().getCADName());
	    } catch (CADPDMException e) {}
	}

	return result;
    }
    
    /**
     * The path is a sequence of entries leading to a component under elem, and its last entry is
     * the step from the immediate parent to the child. If getParentPath gives null, elem itself is
     * the parent; otherwise the parent element is found along the parent path.
     */
    public static boolean hasFlexibilityAt(OperationElement elem, String[] path) throws CADPDMException {
        boolean result = false;
	
        if ((path == null || path.length < 1)) {
            return result;
        }

        if (!PEModelHelper.isAssembly(elem)) {
            return result;
        }
        
        String[] parentPath = PESimplifiedRepHelper.getParentPath(path);
        OperationElement parentElem = null;
        if (parentPath == null) {
            parentElem = elem;
            parentPath = path;
        } else {
            parentElem = PESimplifiedRepHelper.getTargetChildElem(elem, parentPath);
        }

        // The parent must exist, be an assembly and have a loaded model before the native helper
        // is asked.
        if (parentElem == null || !PEModelHelper.isAssembly(parentElem) || (Assembly)((PEOperationElement)parentElem).getModel() == null) {
            return result;
        }

        // Only the final path entry goes to the helper, paired with the parent's CAD name; the
        // earlier entries were used only to locate the parent.
        String pathFromParentToChild = path[path.length-1];
        
    	PEDLLHelper h = null;
    	try {
    	    h = PEServiceManagerHolder.get().getPEDLLHelper();
    	} catch (CADPDMException e) {
    	    LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
    	}
    	if (h != null) {
    	    try {
              result = h.hasFlexibilityAt(parentElem.getCADIdentifier().getCADName(),pathFromParentToChild);
    	    } catch (CADPDMException e) {}
    	}
    	return result;
    }
    
    /**
     * Unlike assemblyHasAlf, this passes the whole CAD identifier to the helper. It declares no
     * checked exceptions because every helper failure is logged or dropped and leaves the result
     * false.
     */
    public static boolean assemblyHasHarness(OperationElement elem) {
	boolean result = false;
	if (!PEModelHelper.isAssembly(elem)) {
	    return result;
	}
	PEDLLHelper h = null;
	try {
	    h = PEServiceManagerHolder.get().getPEDLLHelper();
	} catch (CADPDMException e) {
	    LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
	}
	if (h != null) {
	    try {
		result = h.assemblyHasHarness(elem.getCADIdentifier());
	    } catch (CADPDMException e) {}
	}
	return result;
    }
    
    /**
     * Same flow as assemblyHasHarness: non-assemblies and any helper failure give false.
     */
    public static boolean assemblyHasFlex(OperationElement elem) {
	boolean result = false;
	if (!PEModelHelper.isAssembly(elem)) {
	    return result;
	}
	PEDLLHelper h = null;
	try {
	    h = PEServiceManagerHolder.get().getPEDLLHelper();
	} catch (CADPDMException e) {
	    LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
	}
	if (h != null) {
	    try {
		result = h.assemblyHasFlex(elem.getCADIdentifier());
	    } catch (CADPDMException e) {}
	}
	return result;
    }
    
    /**
     * Same pattern again: the helper is asked with the element's CAD identifier, and any failure
     * leaves false.
     */
    public static boolean assemblyHasQuilt(OperationElement elem) {
	boolean result = false;
	if (!PEModelHelper.isAssembly(elem)) {
	    return result;
	}
	PEDLLHelper h = null;
	try {
	    h = PEServiceManagerHolder.get().getPEDLLHelper();
	} catch (CADPDMException e) {
	    LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
	}
	if (h != null) {
	    try {
		result = h.assemblyHasQuilt(elem.getCADIdentifier());
	    } catch (CADPDMException e) {}
	}
	return result;
    }
    
}
