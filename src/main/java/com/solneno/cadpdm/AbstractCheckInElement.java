/*
 * Holds the check-in state of one CAD element on top of the shared operation element. That state
 * is a workflow flag, save-as and revise details, display and CAD-selection flags, a flag for
 * updating renamed child references, and the original display name. Only getOriginalPDMIdentifier
 * derives a value: it picks an identifier according to the save-as action state.
 */
package com.solneno.cadpdm;

public class AbstractCheckInElement
    extends AbstractOperationElement
    implements CheckInElement 
{

    private boolean _workflow = false;
    private SaveAsInfo _saveAsInfo = null;
    private boolean _isDisplay = true;
    private boolean _isSelectedInCAD = false;
    private boolean _updateAllRenamedChildRefsInCAD = false;
    private String _originalDisplayName = null;

    public AbstractCheckInElement(CADIdentifier id) {
        super(id);
        // Each element starts with its own SaveAsInfo from the service manager, so
        // getOriginalPDMIdentifier can read its action state right after construction.
        _saveAsInfo = ServiceManagerHolder.get().newSaveAsInfo();
    }

    @Override
    public boolean isWorkflow() {
        return _workflow;
    }

    @Override
    public void setWorkflow(boolean workflow) {
        _workflow = workflow;
    }

    @Override
    public void clearOperationFlags() {
        super.clearOperationFlags();
        // The workflow flag is reset together with the inherited operation flags.
        setWorkflow(false);
    }

    @Override
    public void setSaveAsInfo(SaveAsInfo saveAsInfo) {
        _saveAsInfo = saveAsInfo;
    }

    @Override
    public SaveAsInfo getSaveAsInfo() {
        return _saveAsInfo;
    }

    @Override
    public PDMIdentifier getOriginalPDMIdentifier(){
        // Starts from the current PDM identifier. A save-as state replaces it with the save-as
        // target, and a revise state with the revise identifier computed for this element. Any
        // other state keeps the current one.
        PDMIdentifier pdmId = this.getPDMInfo().getPDMIdentifier();
        SaveAsInfo saveAsInfo= this.getSaveAsInfo();

        if(saveAsInfo.getActionState().isSaveAsState()){
            pdmId = saveAsInfo.getSaveAsPDMIdentifier();
        }else if(saveAsInfo.getActionState().isReviseState()){
            pdmId = saveAsInfo.getRevisePDMIdentifier(this);
        }

        return pdmId;
    }

    @Override
    public boolean isDisplay() {
        return _isDisplay;
    }

    @Override
    public void setDisplay(boolean value) {
        _isDisplay = value;

    }

    @Override
    public boolean isSelectedInCAD() {
        return _isSelectedInCAD;
    }

    @Override
    public void setSelectedInCAD(boolean selectedInCAD) {
        _isSelectedInCAD = selectedInCAD;
        
    }

    @Override
    public boolean updateAllRenamedChildRefsInCAD() {
        return _updateAllRenamedChildRefsInCAD;
    }

    @Override
    public void setUpdateAllRenamedChildRefsInCAD(boolean updateChildren) {
        _updateAllRenamedChildRefsInCAD = updateChildren;
    
    }

    @Override
    public String getOriginalDisplayName() {
        return _originalDisplayName;
    }

    @Override
    public void setOriginalDisplayName(String originalDisplayName) {
        _originalDisplayName = originalDisplayName;
    }

}
