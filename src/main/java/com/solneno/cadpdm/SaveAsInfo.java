/*
 * Declares the save-as state an element carries: an action state, a save-as PDM identifier, a
 * per-element revise identifier, and a way to copy all of it from another instance.
 */
package com.solneno.cadpdm;

public interface SaveAsInfo
{
    
    public void setActionState(SaveActionState actionState);
    public SaveActionState getActionState();
    
    public void setSaveAsPDMIdentifier(PDMIdentifier saveAsPDMIdentifier);
    public PDMIdentifier getSaveAsPDMIdentifier();
    public PDMIdentifier getRevisePDMIdentifier(OperationElement elem);
    
    public void copyFrom(SaveAsInfo info);

}
