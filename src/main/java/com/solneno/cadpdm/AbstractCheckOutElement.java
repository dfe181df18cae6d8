/*
 * Keeps the check-out state of one CAD element: display, reserved and select flags,
 * obsolete-relations and new-dependency flags, and a one-way always-structure-sync flag. Display
 * changes are reported to the owning check-out collection, and marking relations obsolete
 * registers the element with that collection. It derives whether BOM structure or attribute sync
 * is needed from its relations, the PDM reservation and the CAD handler. It also builds a
 * name-with-extension string for non-native models.
 */
package com.solneno.cadpdm;

import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

/**
 * Abstract checked out element.
 */
public class AbstractCheckOutElement
    extends AbstractOperationElement
    implements CheckOutElement
{

    /** Het model wordt geopend. */
    private boolean _display = false;
    /** Het model is gereserveerd. */
    private boolean _reserved         = false;
    private boolean _obsoleteRelations = false;
    private boolean _select = false;
    private boolean _isNewDependency = false;
    private boolean _alwaysPerformStructSyncing = false;

    public AbstractCheckOutElement(CADIdentifier id) {
        super(id);
    }

    /**
     * @see com.solneno.cadpdm.OperationElement#clearOperationFlags()
     */
    public void clearOperationFlags() {
        super.clearOperationFlags();
        // setDisplay(false) fires a display-changed event if the element was displayed.
        setDisplay(false);
        setReserved(false);
        setSelect(false);
    }

    // Clears only the base operation flags, leaving display, reserved and select untouched.
    public void clearOperandFlag() {
        super.clearOperationFlags();
    }
    

    /**
     * @see com.solneno.cadpdm.CheckOutElement#addMultiPDMInfo(com.solneno.cadpdm.PDMInfo, com.solneno.cadpdm.PDMInfoComparator, boolean)
     */
    public synchronized int addMultiPDMInfo(PDMInfo info,
            PDMInfoComparator cmp,
            boolean currentIsLocked)
        throws CADPDMException
    {
        PDMInfo infoOld = getPDMInfo();
        int result = super.addMultiPDMInfo(info, cmp, currentIsLocked);
        // Relations are marked obsolete when the comparator reports the same item more
        // specifically, or when the merge replaced the current PDMInfo object. The check compares
        // references, not content.
        if (result == PDMInfoComparator.SAME_MORE_SPECIFIC
                || getPDMInfo() != infoOld)
        {
            setObsoleteRelations(true);
        }
        return result;
    }

    /**
     * @see com.solneno.cadpdm.OperationElement#copyFrom(com.solneno.cadpdm.OperationElement)
     */
    public void copyFrom(OperationElement elem) {
        super.copyFrom(elem);
        if (elem instanceof CheckOutElement) {
            CheckOutElement coElem = (CheckOutElement)elem;
            setReserved(coElem.isReserved());
            setDisplay(coElem.isDisplay());
            setSelect(coElem.isSelect());
            // The always-sync flag can only be turned on, so copying from an element without it
            // leaves this element's flag unchanged.
            if(coElem.isAlwaysPerformStructureSyncing())
    			setAlwaysPerformStructureSyncing();
        }
    }

    public boolean isDisplay() {
        return _display;
    }

    public void setDisplay(boolean display) {
        // The event fires only on a real change and only when the owner is a CheckOutCollection;
        // setting the same value again is silent.
        boolean displayChanged = (display != _display);
        _display = display;
        if (displayChanged) {
            OperationCollection c = getOperationCollection();
            if (c != null
                    && c instanceof CheckOutCollection)
            {
                ((CheckOutCollection)c).fireDisplayChangedEvent(this);
            }
        }
    }

    public boolean isReserved() {
        return _reserved;
    }

    public void setReserved(boolean reserved) {
        _reserved = reserved;
    }

    public boolean isObsoleteRelations() {
        return _obsoleteRelations;
    }

    public void setObsoleteRelations(boolean obsolete) {
        _obsoleteRelations = obsolete;
        // Only setting true calls the collection; clearing the flag does not.
        if (obsolete) {
            CheckOutCollection c =
                (CheckOutCollection)getOperationCollection();
            if (c != null) {
                c.addObsoleteElement(this);
            }
        }
    }

    public boolean isSelect() {
        return _select;
    }

    public void setSelect(boolean select) {
        _select = select;
    }
    /**
     * @see com.solneno.cadpdm.OperationElement#logHead()
     */
    protected void logHead() {
        super.logHead();
        LogHolder.debug("Reserved flag: ", LogHolder.wrap(isReserved()));
        LogHolder.debug("Display flag: ", LogHolder.wrap(isDisplay()));
        LogHolder.debug("Select flag: ", LogHolder.wrap(isSelect()));
        LogHolder.debug("Obsolete relations flag: ", LogHolder.wrap(isObsoleteRelations()));
    }

    /**
     * @see com.solneno.cadpdm.CheckOutElement#isNewDependency()
     */
    public boolean isNewDependency() {
        return _isNewDependency;
    }
    
    /**
     * @see com.solneno.cadpdm.CheckOutElement#setNewDependency(boolean)
     */
    public void setNewDependency(boolean isNew){
         _isNewDependency = isNew;
    }

    /**
     * @see com.solneno.cadpdm.CADElement#isCADBOMStructureSyncRequired()
     */
    public boolean isCADBOMStructureSyncRequired() {
    	boolean structureSyncRequired =false;
    	// always perform structure syncing when requested
        if(_alwaysPerformStructSyncing)
        	structureSyncRequired = true;
    	else if (isOperand() || !wasCheckedOutLocal()) {
    		if(hasForeignModelDependency())
        		structureSyncRequired = true;
        	else
        		structureSyncRequired = isBOMModified();
    	}
    	return structureSyncRequired;
    }

    private boolean wasCheckedOutLocal(){
        boolean result = false;

        // An element with the reserved flag set counts as not checked out locally. For the others,
        // the PDM handler is asked whether the current user holds the reservation, and a failure
        // is logged and counted as false.
        if (!isReserved()){
            try{
                boolean isResulverByCurrUser= ServiceManagerHolder.get().getPDMOperationHandler().isReservedByUser(this);
                if(isResulverByCurrUser){
                    result = true;
                }
            } catch(ProgrammerException | CADPDMException e) {
                LogHolder.log(e);
            }
        }
        return result;
    }
    
    /**
     * check if there is any foreign model dependency
     * @return foreign model dependency
     */
    private boolean hasForeignModelDependency(){
    	boolean result = false;
        CADRelation[] rels = this.getRelations();
        for (CADRelation rel:rels){
        	CADIdentifier chidID =rel.getChild();
        	CADType type = chidID.getCADType();
        	// Stops at the first child whose CAD type is not native; an element without relations
        	// gives false.
        	if(!type.isNativeCAD()){
        		result = true;
        		break;
        	}
        }
        return result;
    }

    /**
     * @see com.solneno.cadpdm.CADElement#isCADBOMAttributeSyncRequired()
     */
    public boolean isCADBOMAttributeSyncRequired()
    {
        boolean attributeSyncRequired = false;
        //No Attribute sync and relation needs to be added for Drawings
        ServiceManager sm = ServiceManagerHolder.get();
        CADOperationHandler cad = sm.getCADOperationHandler();
        // Only elements the CAD handler judges to be assemblies give true.
        if (cad.isAssembly(this)){
            attributeSyncRequired = true;
        }

        return attributeSyncRequired;
    }

    public String getCadIdStringForNonNativeModel(){
        String cadIdStringForNonNative = null;
        String modelName = this.getCADIdentifier().getCADName();
        String modelExtension = null;

        // A master uses its own file's extension. Any other element uses the file of the child in
        // its first master relation. With name "bracket" and extension "prt" the result is
        // "bracket.prt", and when no extension is found it is null.
        if (this.isMaster()) {
            CADFile cadFile = this.getCADFile();
            if (cadFile != null){
                modelExtension = cadFile.getFileExtension();
            }
        } else {
            CADRelation[] cadRelations = getMasterRelations();
            if (cadRelations.length != 0) {
                OperationElement genericElem =
                        this.getOperationCollection().get(cadRelations[0].getChild());
                if (!ObjectUtil.isEmpty(genericElem)) {
                    CADFile genericCadFile = genericElem.getCADFile();
                    if (genericCadFile != null){
                        modelExtension = genericCadFile.getFileExtension();
                    }
                }
            }
        }

        if (modelExtension != null) {
            cadIdStringForNonNative = modelName + "." + modelExtension;
        }

        return cadIdStringForNonNative;
    }

    //To always perform structure syncing
    public void setAlwaysPerformStructureSyncing(){
    	this._alwaysPerformStructSyncing = true;
    }
    
    public boolean isAlwaysPerformStructureSyncing(){
    	return this._alwaysPerformStructSyncing;
    }

}
