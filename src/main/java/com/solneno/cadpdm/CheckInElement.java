package com.solneno.cadpdm;

/**
 * A model taking part in a check-in, with its display and selection flags.
 */
public interface CheckInElement extends OperationElement
{
    boolean isWorkflow();

    void setWorkflow(boolean bWorkflow);

    /**
     * Sets the save as info
     *
     * @param info the save as info
     */
    void setSaveAsInfo(SaveAsInfo info);

    /**
     * Gets the save as info
     *
     * @return the save as info
     */
    SaveAsInfo getSaveAsInfo();

    /**
     * Returns whether element should be displayed in the check-in dialog.
     */
    boolean isDisplay();

    /**
     * Sets whether the element should be displayed in the check-in dialog.
     */
    void setDisplay(boolean dsply);

    /**
     * Returns the original display name for an element.
     */
    String getOriginalDisplayName();

    /**
     * Sets the original display name for an element.
     */
    void setOriginalDisplayName(String displayName);

    /**
     * @return true if the element is selected in UI
     */
    boolean isSelectedInCAD();

    /**
     * Sets whether the element is selected in UI
     */
    void setSelectedInCAD(boolean selectedInCAD);

    /**
     * Tells whether references to renamed children are updated in the CAD model.
     */
    boolean updateAllRenamedChildRefsInCAD();

    void setUpdateAllRenamedChildRefsInCAD(boolean updateAllRenamedChildRefsInCAD);
}
