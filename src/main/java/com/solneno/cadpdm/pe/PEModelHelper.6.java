package com.solneno.cadpdm.pe;
import com.ptc.cipjava.intseq;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAssembly.Assembly;
import com.ptc.pfc.pfcAssembly.ComponentPath;
import com.ptc.pfc.pfcAssembly.pfcAssembly;
import com.ptc.pfc.pfcBase.Matrix3D;
import com.ptc.pfc.pfcComponentFeat.ComponentFeat;
import com.ptc.pfc.pfcExceptions.XInvalidEnumValue;
import com.ptc.pfc.pfcFamily.FamilyMember;
import com.ptc.pfc.pfcFamily.FamilyTableColumn;
import com.ptc.pfc.pfcFamily.FamilyTableRow;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModel.ModelType;
import com.ptc.pfc.pfcModel.pfcModel;
import com.ptc.pfc.pfcModelItem.ModelItemType;
import com.ptc.pfc.pfcModelItem.ModelItems;
import com.ptc.pfc.pfcPart.Part;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcSolid.Solid;
import com.ptc.pfc.pfcWindow.Window;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TransformationMatrix;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.util.FileUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PEModelHelper {

    public static final CADType ASM_TYPE;
    public static final CADType DGM_TYPE;
    public static final CADType FRM_TYPE;
    public static final CADType LAY_TYPE;
    public static final CADType MRK_TYPE;
    public static final CADType REP_TYPE;
    public static final CADType MFG_TYPE;
    public static final CADType PRT_TYPE;
    public static final CADType DRW_TYPE;
    public static final CADType SEC_TYPE;
    public static final CADType CEM_TYPE;
    public static final CADType JT_TYPE;

    /**
     * Maps from CADType to ProE ModelTypes
     */
    private static Map _modelTypeMap;

    /** Whether the GetCellIsDefault method still has to be looked up */
    private static boolean _getCellIsDefaultMethodNeedsInit;

    /**
     * Method for getting IsDefaultCellValue
     */
    private static Method _getCellIsDefaultMethod;

    /** For erasing a model and all of its dependencies */
    private static boolean _eraseWithDependenciesMethodNeedsInit;
    private static Method _eraseWithDependenciesMethod;

    /**
     * Collection of identifiers that were not retrieved properly into session
     */
    private static Collection _retrievalErrorCollection;

    /** 
     * Retrieves the model stored in the given file.
     *  
     * @return The retrieved Model object or null if no model was retreived.
     */
    public static Model retrieveModel(File f, boolean allowDisplay)
            throws CADPDMException {
        Model result = null;
        CADIdentifier id = new PEIdentifier(f);
        try {
            // A null ModelType means the CAD type has no mapping, and the method then returns null
            // without touching the session.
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
                    // The session resolves the model name against its current directory, so it
                    // must point at the file's parent before the descriptor is retrieved.
                    s.ChangeDirectory(newDir);
                    try {
                        if (allowDisplay) { // Retrieve model to displayable and
                            // return model
                            LogHolder.debug("Displaying ", f);
                            PEVersionInfo vi = (PEVersionInfo) PEServiceManagerHolder
                                    .get().getVersionInfo();
                            // A sketch cannot be opened to a displayable model, so it is opened in
                            // a window and the model is taken from that window instead.
                            if (!isSketch(id)) { // sketches cannot be opened to
                                // displayable
                                result = openModel(id, f);
                            } else { // Open sketch to a window, activate the
                                // window, and get its model
                                Window w = s.OpenFile(data);
                                // The window is activated and made current before GetModel so that
                                // the returned model belongs to the window the user sees.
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
                        // A null result skips error tracking. A retrieved model is checked so that
                        // files with retrieval errors can be reported later in one dialog.
                        if (result != null) {
                            handleRetrievalErrors(result);
                        }
                    } catch (jxthrowable e) {
                        LogHolder.log(3, e);
                        String currentWorkspaceName = ServiceManagerHolder
                                .get().getCacheWorkspaceManager()
                                .getCurrentWorkspaceName();
                        throw new CADException(
                                "com.solneno.cadpdm.pe.PEModelHelper.msgRetrieveFailed",
                                new Object[] { id, currentWorkspaceName },
                                CADException.CADExceptionMsgPrefix.CAD_ERROR);
                    }
                } finally {
                    // Restoring the directory in finally keeps the session's working directory
                    // unchanged even when retrieval throws, since every later relative file lookup
                    // depends on it.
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
        Model result = null;
        CADIdentifier id = new PEIdentifier(f);
        // The generic is always retrieved first, because an instance can only be created from the
        // family table of its generic.
        Model generic = retrieveModel(f); // Retrieve the generic model of this
        // object
        if (ObjectUtil.isEmpty(instance)) { // no instance name given
            result = generic;
        } else {
            // If the retrieved model is not a FamilyMember, a requested instance cannot be made
            // and null is returned, not the generic.
            if (generic != null && generic instanceof FamilyMember) { // id
                // specified
                // a
                // generic
                try {
                    LogHolder.debug("Regenerate instance ", instance); // Regenerate
                    FamilyTableRow row = ((FamilyMember) generic)
                            .GetRow(instance);
                    // GetRow returns null for a name absent from the table, and that case also
                    // yields a null result without an exception.
                    if (row != null) {
                        result = row.CreateInstance();
                    }
                } catch (jxthrowable e) {
                    LogHolder.log(3, e);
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
        Model result = null;
        // Only a FamilyMember generic can own instances, so any other model gives null without
        // asking the session.
        if (generic != null && generic instanceof FamilyMember) {
            try {
                String genName = generic.GetInstanceName();
                LogHolder.debug("Opening instance ", instance
                        + " from generic " + genName);
                // The generic's name is passed as the descriptor's generic so the session looks
                // for the instance within that family.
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
        boolean result = false;
        // The reflective lookup runs once per class load, and a missing method leaves the field
        // null so later calls skip straight to returning false.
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
            // The flag is cleared whether or not the lookup succeeded, so an absent method is not
            // searched for on every call.
            _getCellIsDefaultMethodNeedsInit = false;
        }
        if (_getCellIsDefaultMethod != null) {
            try {
                Object[] args = { col, row };
                // The call goes through reflection so this class still loads against API builds
                // that lack GetCellIsDefault.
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
        boolean result = false;
        // Only solids can report retrieval errors; every other model type is treated as error
        // free.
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
        boolean result = false;
        // The null check comes first because hasRetrievalErrors would treat null as a non-solid
        // and getCADIdentifier would then run on null.
        if (mdl != null && hasRetrievalErrors(mdl)) {
            CADIdentifier id = getCADIdentifier(mdl);
            LogHolder
                    .log(
                            1,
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
        boolean result = false;
        // An empty or null collection means nothing was collected, and the method returns false
        // without alerting.
        if (!ObjectUtil.isEmpty(_retrievalErrorCollection)) {
            // Alert retrieval error message
            if (!ServiceManagerHolder.get().getOperationType().isCheckOut()) {
                ListPrinter p = new ListPrinter(
                        "com.solneno.cadpdm.pe.PEModelHelper.msgRetrieveErrorDtl",
                        _retrievalErrorCollection,
                        new String[] { "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel" });
                AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
                ah
                        .alert(1,
                                "com.solneno.cadpdm.pe.PEModelHelper.msgRetrieveError",
                                p);
            }
            // Setting the collection to null and not clearing it lets getRetrievalErrorCollection
            // build a fresh list on the next error.
            _retrievalErrorCollection = null;
            result = true;
        }
        return result;
    }

    public static Collection getRetrievalErrorCollection() {
        // The list is created lazily, so a null field means no errors are pending since the last
        // report.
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
        // As with GetCellIsDefault, the method is looked up once, and a missing method leaves the
        // field null for every later call.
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
        // Without the reflective method, or when withDependencies is false, the call falls back to
        // a plain Erase, and dependencies stay in session.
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
        Session s = null;
        // Make sure rename_pdm_objects config option is set.
        try {
            s = PEServiceManagerHolder.get().getSession();
            // The rename option is set on every call. A failure is only logged, and the rename is
            // still attempted.
            s.SetConfigOption("let_proe_rename_pdm_objects", "yes");
        } catch (Exception e) {
            LogHolder.debug("Cannot set config option to rename PDM objects");
            LogHolder.log(3, e);
        }

        // The null check comes after the config option attempt, so that option may already be set
        // when this exception is thrown.
        if (mdl == null) {
            throw new ProgrammerException("Model is null");
        }
        try {
            String curDir = null;

            // Without a session nothing is renamed, and the method returns silently.
            if (s == null)
                return;

            curDir = s.GetCurrentDirectory();

            String dummyDir = null;
            // Renaming from an empty temp directory keeps Pro/E from renaming the model's files in
            // the real working directory.
            File tempFileDir = FileUtil.createTempDirectory();
            if (tempFileDir != null) {
                dummyDir = tempFileDir.getAbsolutePath();
                LogHolder.log(99, "Rename temp directory:", dummyDir);
            }
            if (dummyDir == null) {
                throw new CADException(
                        "Could not create temp directory for rename",
                        CADException.CADExceptionMsgPrefix.CAD_ERROR);
            }
            String newDir = dummyDir;
            s.ChangeDirectory(newDir);
            try {
                String currName = mdl.GetInstanceName();
                LogHolder.log(2, "Current Name:", currName, " New Name:",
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
                    // File.delete only removes an empty directory, so this relies on the rename
                    // leaving no files in the temp directory.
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
        Session s = null;
        // Make sure rename_pdm_objects config option is set.
        try {
            s = PEServiceManagerHolder.get().getSession();
            s.SetConfigOption("let_proe_rename_pdm_objects", "yes");
        } catch (Exception e) {
            LogHolder.debug("Cannot set config option to rename PDM objects");
            LogHolder.log(3, e);
        }
        Model mdl = getModel(elem);
        Config cfg = ServiceManagerHolder.get().getConfig();
        boolean mdlChkPerf = cfg.getCheckInFamilyTablePerformanceMdlCheck();
        // If there is no model in session, then (if config option for
        // MDL_CHECK_PERFORMANCE is turned on) try to make it in session
        PEOperationElement peElem = (PEOperationElement) elem;
        // An instance not yet in session is regenerated from its generic's table only when the
        // family table performance check option is on.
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
                    LogHolder.log(3, e);
                    throw new CADException(
                            "com.solneno.cadpdm.pe.PEModelHelper.msgRegenFailed",
                            new Object[] { cadName, elem });
                }
            }
        }

        // Every path that still has no model ends here, so the four-argument overload always
        // receives a non-null model.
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
        Session s = null;
        // Make sure rename_pdm_objects config option is set.
        try {
            s = PEServiceManagerHolder.get().getSession();
            s.SetConfigOption("let_proe_rename_pdm_objects", "yes");
        } catch (Exception e) {
            LogHolder.debug("Cannot set config option to rename PDM objects");
            LogHolder.log(3, e);
        }
        if (mdl == null) {
            throw new ProgrammerException(elem + " not in session");
        }
        try {
            String curDir = null;
            File tempFileDir = null;

            // Without a session the rename still runs, but in whatever directory is already
            // current.
            if (s != null) {
                curDir = s.GetCurrentDirectory();
                String newDir = null;
                // With renameFilesToo the directory is the file's own, so Pro/E renames the files
                // on disk along with the model.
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
                        LogHolder.log(99, "Rename temp directory:", dummyDir);
                    }
                    if (dummyDir == null) {
                        throw new CADException(
                                "Could not create temp directory for rename",
                                CADException.CADExceptionMsgPrefix.CAD_ERROR);
                    }
                    newDir = dummyDir;
                }
                // A null CADFile leaves newDir null, and the current directory is kept for the
                // rename.
                if (newDir != null) {
                    s.ChangeDirectory(newDir);
                }
            }
            try {
                String currName = mdl.GetInstanceName();
                LogHolder.log(2, "Current Name:", currName, " New Name:",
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
                    // curDir is non-null only when s was non-null, so s is safe to use here.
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
        // Every non-native type maps to the same ModelType whatever the map holds, and the map is
        // never consulted for it.
        if (!type.isNativeCAD()) {
            return ModelType.FromInt(10); // type used for non-native files
        }
        // The map is filled lazily on first use and then reused, so later changes to the type
        // constants are not seen.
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
                // FromInt may throw or return null on API builds without this value, and in either
                // case CEM_TYPE stays unmapped and lookups for it return null.
                ModelType cemModelType = ModelType.FromInt(11);
                if (cemModelType != null) { // Was found!
                    _modelTypeMap.put(CEM_TYPE, cemModelType);
                }
            } catch (Exception e) {
                // Pro/ENGINEER API was not built with CEM type in mind
                LogHolder.log(1, "Unable to find the CEM ModelType");
            }
            _modelTypeMap.put(FRM_TYPE, ModelType.MDL_DWG_FORMAT);
            _modelTypeMap.put(MFG_TYPE, ModelType.MDL_MFG);
            _modelTypeMap.put(DGM_TYPE, ModelType.MDL_DIAGRAM);
            _modelTypeMap.put(REP_TYPE, ModelType.MDL_REPORT);
            _modelTypeMap.put(MRK_TYPE, ModelType.MDL_MARKUP);
            // JT files share the part ModelType, so a reverse lookup from ModelType to CADType
            // would be ambiguous.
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
                        // A null rep name is stored as an empty string, so the array never holds
                        // null entries.
                        result[i] = (name == null) ? "" : name;
                    }
                }
            }
        } catch (jxthrowable e) {
            // An invalid enum value is logged and treated as "no reps", while every other CAD
            // error is raised.
            if (e instanceof XInvalidEnumValue) {
                // Always return an empty String array to indicate that the
                // assembly has no simplified reps.
                LogHolder.log(1, "Cannot save simplified rep names: ", e);
                LogHolder.log(1, e);
            } else {
                throw new CADException("Error querying for simprep names", e);
            }
        }
        // Callers always receive an array, never null, even when the item list itself was null.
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
        LogHolder.log(99, "Initializing OperationElement for ", elem,
                " from session.");
        PEOperationElement peElem = (PEOperationElement) elem;
        // The model is stored even when null, so a later getModel on this element sees the same
        // value.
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
        // Subtype 2 is set only for parts with a cable feature, and an existing subtype is never
        // cleared here.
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
        PEOperationElement peElem = (PEOperationElement) elem;
        peElem.setModel(mdl);
    }

    /**
     * Updates the CADFile of the given OperationElement from its model in
     * session or, for an instance, from its generic.
     */
    public static void updateCADFile(OperationElement elem)
            throws CADPDMException {
        Model mdl = getModel(elem); // Get the model
        String file = null;
        String extension = null;
        if (mdl != null) { // Model is in Pro/E
            // Only native models update the master flag and file name. Legacy files keep the
            // CADFile they were created with.
            if (isNativeModel(mdl)) {
                elem.setMaster(!isInstance(mdl)); // Update whether or not
                // the master
                // Get the file name of the generic.
                file = getFileName(getTopGenericModel(mdl));
            } // if (!isNativeModel(mdl)) --> Legacy file, just accept what
            // was given
        } else { // Model is not in Pro/E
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
                    // This assumes the collection holds the master's element; a null genElem would
                    // throw here.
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
        // A null file clears the CADFile, except for GPH files, whose CADFile is left as is in
        // either branch.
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
            // A one-element path gives the child's transform relative to the direct parent
            // assembly only.
            id.set(0, child.GetId());
            ComponentPath path = pfcAssembly
                    .CreateComponentPath(parent, id);
            Matrix3D peMatrix = path.GetTransform(true).GetMatrix();

            double[] dblMatrix = new double[16];
            int i = 0;
            // The matrix is flattened row by row, so element (r, c) lands at index 4*r + c; for
            // example, row 3 col 0 goes to index 12.
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 4; col++) {
                    dblMatrix[i++] = peMatrix.get(row, col);
                }
            }
            LogHolder.log(99, "Matrix from Creo: ", dblMatrix);

            result = new TransformationMatrix(dblMatrix);

            // The exploded state is restored only on success. If an exception is thrown, the
            // assembly stays unexploded.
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

} // EOF:PEModelHelper
