package com.solneno.cadpdm.pe;

import com.ptc.cipjava.XNativeException;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcComponentFeat.ComponentFeat;
import com.ptc.pfc.pfcExceptions.XToolkitBadInputs;
import com.ptc.pfc.pfcFamily.FamilyMember;
import com.ptc.pfc.pfcFamily.FamilyTableColumn;
import com.ptc.pfc.pfcFamily.FamilyTableColumns;
import com.ptc.pfc.pfcFamily.FamilyTableRow;
import com.ptc.pfc.pfcFamily.FamilyTableRows;
import com.ptc.pfc.pfcFeature.Feature;
import com.ptc.pfc.pfcFeature.Features;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModel.ModelType;
import com.ptc.pfc.pfcModel.pfcModel;
import com.ptc.pfc.pfcModelItem.ModelItem;
import com.ptc.pfc.pfcModelItem.ModelItemType;
import com.ptc.pfc.pfcModelItem.ModelItems;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcSimpRep.SimpRep;
import com.ptc.pfc.pfcSolid.Solid;
import com.ptc.pfc.pfcWindow.Window;
import com.ptc.pfc.pfcWindow.Windows;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Static helpers that bridge CADPDM operation elements and Pro/ENGINEER models through the pfc
 * toolkit. Toolkit errors (jxthrowable) are rethrown as CADException or CADPDMException unless a
 * method says otherwise.
 */
public class PEModelHelper {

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
        HashMap instanceAttributeMap = null;
        if (instanceElem != null) {
            // check for the map
            instanceAttributeMap = (HashMap)
                    PEMasterParentsCollector._instAttributeMap.get(
                            instanceElem.getCADIdentifier());
            if (instanceAttributeMap == null) {
                instanceAttributeMap = new HashMap<String, ParamValue>();
            } else {
                // Cache hit. The same map object is returned on every call for this instance, so
                // callers share it and any change a caller makes is seen by all later callers.
                return instanceAttributeMap;
            }
            // Only family table instances are filled in. Any other element is still cached, as an
            // empty map, so the lookup is not repeated.
            if (((PEOperationElement) instanceElem).isFamilyTableInstance()) {
                CADIdentifier genID = instanceElem.getMasterDependency();
                Model genMdl = getModel(genID);
                // The generic has to be a FamilyMember for its family table to be read. Otherwise
                // the instance is cached with an empty map.
                if (genMdl != null && genMdl instanceof FamilyMember) {

                    try {
                        FamilyTableColumns columns = (
                                (FamilyMember) genMdl).ListColumns();
                        int numCol = columns.getarraysize();
                        // With no columns there is nothing to read, so the map stays empty and the
                        // rows are not listed at all.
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
                                // Row names are matched to the instance CAD name without regard to
                                // case. The loop stops with row holding the matching row.
                                if (rowName.equalsIgnoreCase(instName)) {
                                    break;
                                }
                            }
                            for (int inx = 0; inx < numCol; inx++) {
                                FamilyTableColumn col = columns.get(inx);
                                // Each cell is read on its own so that one bad column does not
                                // stop the remaining columns from being collected.
                                try {
                                    ParamValue attrValue = ((FamilyMember) genMdl).GetCell(col, row);
                                    instanceAttributeMap.put(col, attrValue);
                                } catch (jxthrowable cadlde) {
                                    // A failed cell is logged and left out of the map, so a column
                                    // can be missing even when the instance has a row.
                                    LogHolder.log(1,
                                            "Error populating value of the " + inx
                                            + "th column for row/instance: " + instanceElem.
                                                    getCADIdentifier().getCADName(), cadlde);
                                }
                            }
                        }
                    } catch (XToolkitBadInputs cadlde) {
                        // Bad-input and native errors are logged only. The map, empty or partly
                        // filled, is still cached below, so the query is not retried for this
                        // instance.
                        LogHolder.log(99,
                                "PEModelHelper.getGenericsTableValuesMapping XToolkitBadInputs", cadlde);
                    } catch (XNativeException cadlde) {
                        LogHolder.log(99,
                                "PEModelHelper.getGenericsTableValuesMapping XNativeException", cadlde);
                    } catch (jxthrowable cadlde) {
                        // Any other toolkit error is thrown before the cache update, so a later
                        // call will query the family table again.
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
            // A null element gets a fresh empty map that is not cached.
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
        String valueString = "";
        try {
            // The discriminator selects the typed getter: 0 string, 1 integer, 2 boolean, 3
            // double, 4 note id. For example, an integer 7 gives "7" and a double 2.5 gives "2.5".
            int status = value.Getdiscr().getValue();
            switch (status) {
                case 0:
                    valueString = value.GetStringValue();
                    // String values may be family table instance names, which carry a model
                    // extension. The extension is removed so the value matches a plain model name.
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
                    // An unknown discriminator, for example 5, is returned as "5" rather than as a
                    // value.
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
        // Null or empty input is returned unchanged.
        String result = value;
        if (!ObjectUtil.isEmpty(value)) {
            int findTheSeparator = value.lastIndexOf('.');
            // The dot has to come after the first character. For example, ".prt" is kept as it is
            // instead of becoming an empty name.
            if (findTheSeparator > 0) {
                String type = (value.substring(findTheSeparator + 1)).trim();
                // Only prt and asm are stripped, with any case and trailing spaces allowed. For
                // example, "bracket.PRT" gives "bracket", while "sheet.drw" and "v1.2" are left
                // unchanged.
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
        // Returns null when nothing was switched: the model is not a drawing, save_display is not
        // yes, or no window shows the drawing. Callers should restore the window only when the
        // result is non-null.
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
                                    // The current window is captured before SetCurrentWindow so
                                    // that it can be returned and restored later. Swapping these
                                    // two lines would capture the drawing window instead.
                                    result = s.GetCurrentWindow();
                                    s.SetCurrentWindow(w);
                                    // Displaying the drawing in its window, now made current, is
                                    // what lets the drawing refresh before it is saved.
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
        // Returns true when the second pass broke at least one link.
        boolean result = false;
        Map prtWithSREP = new HashMap(); // parts that have SREPS
        // is there a part with SREPS at all, otherwise not
        Iterator iter = c.getIterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement) iter.next();
            // Only parts are scanned here. A part counts once, keyed by its CADIdentifier, no
            // matter how many SREPs it has.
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
                                // A listed name counts only if GetSimpRep resolves it to an SREP
                                // on the solid.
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
        // Nothing is done when no part in the collection has an SREP.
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

    /**
     * Walks every assembly in the collection, finds its unsuppressed component relations to SREP
     * parts, and breaks the links selected by isParentComponentFeatureSameComponent. When
     * createParentAssemblyofPartSREP is non-null, each such assembly is recorded in it.
     * parentAssemblyofPartSREP is passed through as the parents map for that check, and null there
     * means a component is compared only with itself.
     */
    public static boolean doesPartSREPHaveParentFeature(
            OperationCollection c,
            Map prtWithSREP,
            Map createParentAssemblyofPartSREP,
            Map parentAssemblyofPartSREP) throws CADPDMException {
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
                            CADOccIdentifier occId = (CADOccIdentifier) cadRel.
                                    getCADOccIdentifier();
                            if (cadRel.getCADOccIdentifier() != null) {
                                int targetFeatureId = ((PEOccIdentifier) occId).
                                        getModelItemID();
                                // remember the relation by its feature id
                                cadRelationsOfInterest.put(targetFeatureId, cadRel);
                                // remember the parent assembly of the SREP part
                                if (createParentAssemblyofPartSREP != null) {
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
                        CADOccIdentifier occId = (CADOccIdentifier) cadRel.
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
        boolean result = false;
        if (isAssembly(elem)) {
            try {
                Model mdl = getModel(elem);
                CADIdentifier targetCADId = null;
                targetCADId = rel.getChild();

                CADOccIdentifier occId = (CADOccIdentifier) rel.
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
                                // Both the child model and the feature id must match, because the
                                // same part can be placed by several component features.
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
                            // The outer scan ends once a qualifying parent is found. The break at
                            // 403 or 413 only leaves the parent loop.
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
        boolean result = false;
        // A null model reports no SREP and makes no toolkit call.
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
                            // An instance of a family table is retrieved through a descriptor
                            // built from its type and instance name only, with null as the third
                            // argument, instead of the component descriptor itself.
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
                                    // Components that cannot be retrieved are skipped. Only the
                                    // whole structure can fail, and only through the outer catch.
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
                                // The search is depth-first and stops at the first part found with
                                // an SREP.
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
                        // Empty SREP names are skipped before GetSimpRep is called.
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
        // Returns the first window whose model has the same CADIdentifier as the element, or null.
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
                        // Models are compared by CADIdentifier, so a different Model handle for
                        // the same model still matches.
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
        Window result = null;
        // A null model returns null without a session call.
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
                            // The identifier of mdl is computed again for each window that has a
                            // model.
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
        // Defaults to allowed when the session has no current model.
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
                // override_store_back is forced to YES only when neither option is yes, so that
                // the check does not prompt. Options that are already yes are left alone.
                if ((!saveObjectInCurrent.equalsIgnoreCase("yes")) && (!overrideStoreBack.equalsIgnoreCase("yes"))) {
                    //if both are in their default state, then override_store_back should
                    //be set to yes so that we don't get prompted.  This is reset
                    //after the check.
                    s.SetConfigOption("override_store_back", "YES");
                    revertOverrideStoreBack = true;
                }
                LogHolder.log(99, "Calling CheckIsSaveAllowed");
                // CheckIsSaveAllowed is called with false, and any false result denies the save.
                if (!mdl.CheckIsSaveAllowed(false)) {
                    result = false;
                }
                LogHolder.log(99, "Finished CheckIsSaveAllowed");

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

}
