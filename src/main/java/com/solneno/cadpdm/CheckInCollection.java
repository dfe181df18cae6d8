package com.solneno.cadpdm;

import com.solneno.util.ObjectFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * A model collection for check-in, carrying the after-check-in action, the auxiliary file and
 * validator enablers, and the models that are taken along although they are not modified.
 */
public interface CheckInCollection extends OperationCollection
{
    /**
     * Returns the code of the action done after the check-in (see AfterCheckInMenu).
     */
    int getAfterCheckIn();

    /**
     * Takes a code of the same kind getAfterCheckIn returns, see AfterCheckInMenu.
     */
    void setAfterCheckIn(int afterCheckIn);

    boolean isCADCheckInEnabled();

    void setCADCheckInEnabled(boolean enabled);

    Map getAuxFileEnablingMap();

    void setAuxFileEnablingMap(Map m);

    Map getValidatorEnablingMap();

    void setValidatorEnablingMap(Map m);

    AuxFileInfoMemoCollection getAuxFileInfoMemoCollection();

    void setAuxFileInfoMemoCollection(AuxFileInfoMemoCollection memos);

    /**
     * Holds the models passed to addFailedModelForPreviewInCollection.
     */
    Collection getFailedModelsForPreviewCollection();

    void addFailedModelForPreviewInCollection(OperationElement failedModel);

    /**
     * Iterates the elements that are saved as a copy.
     */
    Iterator<CheckInElement> getIteratorSaveAs();

    /**
     * Adds an element that takes part without being modified; returns false when it replaced one
     * with the same CAD identifier.
     */
    boolean addNonModified(OperationElement element);

    /**
     * Looks up by the CAD identifier that addNonModified replaces on, so there is at most one
     * non-modified element per identifier.
     */
    OperationElement getNonModified(CADIdentifier id);

    boolean containsNonModified(CADIdentifier id);

    Iterator getIteratorNonModified();

    int getSizeNonModified();

    boolean removeNonModified(ObjectFilter filter);

    File getWorkDirectory();

    void setWorkDirectory(File workDir);

    /**
     * Read back through canRenameUnresolvedModelInCAD.
     */
    void setCanRenameUnresolvedModelInCAD(boolean canRenameUnresolvedModelInCAD);

    boolean canRenameUnresolvedModelInCAD();

    /**
     * Returns the elements that are neither new in PDM nor changed in CAD.
     */
    ArrayList<OperationElement> getNonModifiedModels();

    boolean getRebuildRelatedDrawings();

    void setRebuildRelatedDrawings(boolean rebuild);
}
