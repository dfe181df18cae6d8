package com.solneno.cadpdm;

/**
 * A model taking part in a checkout, with its reserve, display and obsolete flags.
 */
public interface CheckOutElement extends OperationElement
{

    /**
     * Returns whether element should be displayed in the checkout dialog.
     */
    boolean isDisplay();

    /**
     * Sets whether the element should be displayed in the checkout dialog.
     */
    void setDisplay(boolean dsply);

    /**
     * Returns whether modeler is to reserve the model on checkout.
     */
    boolean isReserved();

    /**
     * Sets whether modeler is to reserve the model on checkout.
     */
    void setReserved(boolean reserved);

    /**
     * Return indicator for marking obsolete relations between the model and its dependants
     */
    boolean isObsoleteRelations();
    
    /**
     * Sets indicator for marking obsolete relations between the model and its dependants
     */    
    void setObsoleteRelations(boolean value);
    
    /**
     * Gets user selection flag
     */
    public boolean isSelect();
    
    /**
     * Sets user selection flag
     */
    public void setSelect(boolean selected);

    /**
     * Clears the flag that makes this element an operand.
     */
    public void clearOperandFlag();
    
    /**
     * Returns true if you are creating a new dependency
     */
    public boolean isNewDependency();
    
    /**
     * Sets whether element is a new depdency
     */
    public void setNewDependency(boolean newDependency);
    
    /**
     * These two checks are separate, so structure and attributes can be synced independently.
     */
    boolean isCADBOMStructureSyncRequired();
    
    boolean isCADBOMAttributeSyncRequired();
    
    String getCadIdStringForNonNativeModel();

    /**
     * Forces structure syncing on this element.
     */
    void setAlwaysPerformStructureSyncing();
    
    /**
     * Returns whether structure syncing is always performed on this element.
     */
    boolean isAlwaysPerformStructureSyncing();
   
}
