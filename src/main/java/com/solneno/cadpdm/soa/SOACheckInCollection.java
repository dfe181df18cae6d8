package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.Folder;
import com.solneno.cadpdm.CheckInCollection;

/**
 * Holds the check-in options for a whole collection. Each element can override them through
 * SOACheckInElement.
 */
public interface SOACheckInCollection extends SOAOperationCollection,
  CheckInCollection
{

    /**
     * Obtains primary setting for check-in process
     *
     * @return true if primary is treated as solid BOM
     */
    boolean isPreciseBOM();

    /**
     * Sets primary setting for check-in process
     *
     * @param preciseBOM
     *            true if primary is treated as solid BOM
     */
    void setPreciseBOM(boolean preciseBOM);

    /**
     * Obtains primary setting for check-in process
     *
     * @return true if secondary preciseBOM will be preserved
     */
    boolean isPreciseBOMPreserve();

    /**
     * Sets primary setting for check-in process
     *
     * @param preciseBOMPreserve
     *            true if secondary preciseBOM will be preserved
     */
    void setPreciseBOMPreserve(boolean preciseBOMPreserve);

    /**
     * Obtains primary setting for check-in process
     *
     * @return true if secondary objects are treated as solid relation
     */
    boolean isPreciseRelation();

    /**
     * Sets primary setting for check-in process
     *
     * @param preciseRelation
     *            true if secondary objects are treated as solid relation
     */
    void setPreciseRelation(boolean preciseRelation);

    /**
     * Obtains primary setting for check-in process
     *
     * @return true if primary secondary preciseRelation will be preserved
     */
    boolean isPreciseRelationPreserve();

    /**
     * Sets primary setting for check-in process
     *
     * @param preciseRelationPreserve
     *            true if primary secondary preciseRelation will be preserved
     */
    void setPreciseRelationPreserve(boolean preciseRelationPreserve);

    /**
     * Obtains primary setting for check-in process
     *
     * @return true if iman masters are treated as solid relation
     */
    boolean isPreciseRelationMaster();

    /**
     * Sets primary setting for check-in process
     *
     * @param preciseRelationMaster
     *            true if iman masters are treated as solid relation
     */
    void setPreciseRelationMaster(boolean preciseRelationMaster);

    /**
     * Obtains primary setting for check-in process
     *
     * @return true if iman master preciseRelation will be preserved
     */
    boolean isPreciseRelationMasterPreserve();

    /**
     * Sets primary setting for check-in process
     *
     * @param preciseRelationMasterPreserve
     *            true if iman master preciseRelation will be preserved
     */
    void setPreciseRelationMasterPreserve(boolean preciseRelationMasterPreserve);

    /**
     * Returns true is new items will get added to new stuff folder.
     */
    boolean getAddNewToNewStuff();

    /**
     * Sets if the new items should be added to the new stuff folder.
     */
    void setAddNewToNewStuff(boolean addNewToNewStuff);

    /**
     * Returns true is new items will get added to selected folder.
     */
    boolean getAddOnlyNewToSelected();

    /**
     * Sets if the new items should be added to the selected folder.
     */
    void setAddOnlyNewToSelected(boolean addOnlyNewToSelected);

    /**
     * Folder that new items go into when getAddOnlyNewToSelected is set. It may be null.
     */
    Folder getSelectedFolder();

    void setSelectedFolder(Folder selectedFolder);
}
