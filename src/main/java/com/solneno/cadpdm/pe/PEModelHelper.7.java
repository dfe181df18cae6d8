package com.solneno.cadpdm.pe;
import com.ptc.cipjava.intseq;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAssembly.Assembly;
import com.ptc.pfc.pfcAssembly.ComponentPath;
import com.ptc.pfc.pfcAssembly.pfcAssembly;
import com.ptc.pfc.pfcBase.ActionListener;
import com.ptc.pfc.pfcBase.Matrix3D;
import com.ptc.pfc.pfcBase.UnitType;
import com.ptc.pfc.pfcComponentFeat.ComponentFeat;
import com.ptc.pfc.pfcExceptions.XToolkitBadInputs;
import com.ptc.pfc.pfcFeature.Feature;
import com.ptc.pfc.pfcFeature.FeatureStatus;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModel.ModelType;
import com.ptc.pfc.pfcModel.pfcModel;
import com.ptc.pfc.pfcModelItem.ModelItemType;
import com.ptc.pfc.pfcModelItem.ModelItems;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcModelItem.Parameter;
import com.ptc.pfc.pfcModelItem.ParameterOwner;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcSolid.MassProperty;
import com.ptc.pfc.pfcSolid.RegenInstructions;
import com.ptc.pfc.pfcSolid.Solid;
import com.ptc.pfc.pfcSolid.pfcSolid;
import com.ptc.pfc.pfcUnits.Unit;
import com.ptc.pfc.pfcUnits.UnitConversionFactor;
import com.ptc.pfc.pfcUnits.UnitSystem;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADUnits;
import com.solneno.cadpdm.CADUnitsException;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TransformationMatrix;
import com.solneno.util.FileUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class PEModelHelper {
    private static PEUnitTable[] _peUnitTable;
    private static int[] _peCADUnitTable;
    private static final Map _massPropMap;
    private static int _featStatusActive;
    private static int[] _featStatus;
    private static int[] _masterFeatStatus;
    private static Collection _actionListeners;
    
    /**
     * Reads the transform of the component reached by path inside parent and returns it as a flat
     * 16-element matrix.
     */
    public static TransformationMatrix getMatrix(Assembly parent,
            String[] path) throws CADPDMException {
        TransformationMatrix result = null;
        // An exploded assembly is un-exploded first so the transform reflects the assembled
        // position, then exploded again once the matrix has been read.
        try {
            boolean exploded = parent.GetIsExploded();
            if (exploded) {
                parent.UnExplode();
            }
            intseq id = PESimplifiedRepHelper.convertStringArrayIntseq(path);
            ComponentPath componentPath = pfcAssembly.CreateComponentPath(
                    parent, id);
            Matrix3D peMatrix = componentPath.GetTransform(true).GetMatrix();
            // Flattened row by row: element (row, col) goes to index row * 4 + col, so row 1, col
            // 2 lands at index 6.
            double[] dblMatrix = new double[16];
            int i = 0;
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 4; col++) {
                    dblMatrix[i++] = peMatrix.get(row, col);
                }
            }
            LogHolder.log(99, "Matrix with full path from Creo: ",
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
     * Two sequences are equal only when they have the same length and the same value at every
     * index; two empty sequences compare equal.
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
     * Returns the raw FeatureStatus value, not a yes/no answer; callers compare it against
     * FeatureStatus constants.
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
     * Decides whether a feature counts as suppressed. In the master representation, simplified-rep
     * suppression also counts; elsewhere it does not.
     */
    public static boolean isSuppressed(Feature feat, boolean isInMasterRep)
            throws CADPDMException {
        boolean result = false;
        try {
            int status = feat.GetStatus().getValue();
            if (isInMasterRep) {
                // The status tables are filled lazily on first use and reused afterwards; both
                // branches store the same active value.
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
                // An active feature is never suppressed, so the table scan runs only for other
                // statuses.
                if (status != _featStatusActive) {
                    for (int ii = 0; ii < _masterFeatStatus.length; ii++) {
                        if (status == _masterFeatStatus[ii]) {
                            result = true;
                            break;
                        }
                    }
                }
            } else {
                // This table has four entries because it leaves out FEAT_SIMP_REP_SUPPRESSED.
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
     * Only plain suppression and program suppression count here; inactive, family-table,
     * simplified-rep and ungenerated features return false.
     */
    public static boolean isSimplySuppressed(Feature feat)
            throws CADPDMException {
        boolean result = false;
        try {
            int status = feat.GetStatus().getValue();
            result = status == FeatureStatus.FEAT_SUPPRESSED.getValue()
                    || status == FeatureStatus.FEAT_PROGRAM_SUPPRESSED
                            .getValue();
            // The label is used only for the log line below and does not affect the result;
            // unknown codes are logged as their number.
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
    
    /**
     * Builds a descriptor that Creo can use to locate the model, based on the top generic's
     * identity and file location.
     */
    public static ModelDescriptor newModelDescriptor(OperationElement elem)
            throws CADPDMException {
        ModelDescriptor data = null;
        PEIdentifier id = (PEIdentifier)elem.getCADIdentifier();
        try {
            ModelType type = getModelType(id.getCADType());
            String name = id.getCADName();
            OperationElement genericElem = getTopGenericElement(elem);
            CADIdentifier genericID = genericElem.getCADIdentifier();
            String generic = null;
            // A generic name is set only when this element is an instance, meaning it differs from
            // its top generic; for a generic itself it stays null.
            if (!id.equals(genericID)) {
                generic = genericElem.getCADIdentifier().getCADName();
            }
            data = pfcModel.ModelDescriptor_Create(type,
                    name, generic);
            // Device, path and file version come from the generic's file, because an instance is
            // stored inside its generic's file.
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
    
    public static Object[] pathAndVersion(File f) {
        return pathAndVersion(f.getPath());
    }
    
    public static Object[] pathAndVersion(String path) {
        return FileUtil.pathAndVersion(path);
    }
    
    /**
     * A missing version counts as 1: isVersionGreater(null, 1) is false and isVersionGreater(2,
     * null) is true.
     */
    public static boolean isVersionGreater(Integer v, Integer vRef) {
        int vInt = (v == null) ? 1 : v.intValue();
        int vRefInt = (vRef == null) ? 1 : vRef.intValue();
        return vInt > vRefInt;
    }
    
    /**
     * Removes any version suffix before canonicalising, so different versions of the same file map
     * to the same File.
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
     * A file is a model file exactly when its type maps to a Creo ModelType.
     */
    public static boolean isModelFile(File f) {
        CADIdentifier id = new PEIdentifier(f);
        return getModelType(id.getCADType()) != null;
    }

    /**
     * The installation directory is the sibling "Parametric" of the common directory's parent,
     * when it exists. Otherwise the common directory is used. The result is null when the common
     * directory, or its parent, cannot be found.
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
     * Two levels above the directory that holds the Creo Model class; null if that directory
     * cannot be found or has no grandparent.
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
     * unitCode must be a valid index into the unit table; the -1 returned by getPEUnitCode for
     * null units is not accepted here.
     */
    public static double getPEInchesPerUnit(int unitCode)  {
        return _peUnitTable[unitCode].inchesPerUnit;
    }
    
    /**
     * Returns -1 when no units are given.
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
     * When designate is true, only designated parameters are read; others yield null. VOID and NOT
     * SET values are logged and also yield null, while an unknown value type throws.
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
                    LogHolder.log(1, "Parameter "
                            + str + " is returned as VOID from Creo.  " + 
                            "Please check parameter in Creo model.");
                    break;
                case 6:
                    LogHolder.log(1, "Parameter "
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
    
    public static Object getParameterValue(ParameterOwner owner, String name,
            boolean designate) throws CADPDMException {
        Object result = null;
        String ptcCommonName = null;
        String ecadRefDes = null;
        // PTC_COMMON_NAME and ECAD_REF_DES are answered from the model or component itself, not
        // from a stored parameter. ECAD_REF_DES is null unless the owner is a component feature.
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
                LogHolder.log(99,
                        "Looking up parameter ", name);
                Parameter param = null;
                try {
                    // A model that rejects attribute access throws
                    // XToolkitBadInputs; treat that as "no parameter".
                    param = owner.GetParam(name);
                } catch (jxthrowable e) {
                    if (e instanceof XToolkitBadInputs) {
                        LogHolder.log(99,
                            "Model does not allow attribute access");
                    } else {
                        throw e;
                    }
                }
                // A missing parameter is not an error and yields null.
                if (param == null) {
                    LogHolder.log(99,
                            "No parameter ", name);
                } else {
                    try {
                        // Regenerate family table instances before reading
                        // MASS or PTC_COMMON_NAME, unless the performance
                        // model check is configured.
                        Config cfg = ServiceManagerHolder.get().getConfig();
                        boolean mdlChkPerf =
                            cfg.getCheckInFamilyTablePerformanceMdlCheck();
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
                    LogHolder.log(1,
                            "No case for ", name);
                    // This is reached only for a map entry without a case; it falls back to an
                    // ordinary parameter lookup.
                    result = getParameterValue(owner, name, designate);
            }
            // When the fallback finds nothing, the result becomes 0.0, not null.
            if (result == null) { result = new Double(value); }
        } catch (jxthrowable ex) {
            throw new CADException("Error getting Pro/E mass property parameter "
                + name, ex);
        }
        return result;
    }

    /**
     * True only for solids whose parameter name is a key in the mass property map.
     */
    public static boolean isMassPropertyParameter(ParameterOwner owner, String name) {
        if (owner instanceof Solid) {
            if (_massPropMap.containsKey(name)) return true;
        }
        return false;
    }

    /**
     * Instances report the version stamp of their top generic, so every instance of one generic
     * shares its stamp.
     */
    public static String getVersionStamp(OperationElement elem)
            throws CADPDMException {
        String result = null;
        try {
            Model m = getModel(elem);
            // When the model is not in session but its name is a known instance, the master
            // dependency's model is used.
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
     * A relation model item ID of -1 means there is no feature, and null is returned. A null model
     * also yields null.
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
     * Failures are logged and not propagated, so callers never see an exception from this method.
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
            LogHolder.log(3, e);
        }
    }
    
    /**
     * Installs the listener only once per session; later calls do nothing while the list exists.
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
     * Clearing the list lets installActionListeners add the listener again. If removal throws, the
     * list stays set.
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
     * Returns null for models that are not solids. Unrecognised unit names are treated as code 1.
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
                // For code 1, the model's conversion factor scale is stored relative to the user
                // reference system set from configuration.
                if (code == 1) {
                    PEConfig cfg = (PEConfig)ServiceManagerHolder.get()
                            .getConfig();
                    String unitsRef = cfg.getPEUnitsLengthReference();
                    try {
                        CADUnits.setUserReferenceSystem(unitsRef);
                    } catch (CADUnitsException e) {
                        // An invalid configured reference falls back to code 14, which the log
                        // reports as inches.
                        CADUnits.setUserReferenceSystem(14);
                        LogHolder.log(1,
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
            LogHolder.log(99, "Pro/ENGINEER returned ",
                result, " length units for ", id);
        } else {
            LogHolder.log(99, "Pro/ENGINEER no length units for ",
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
}
