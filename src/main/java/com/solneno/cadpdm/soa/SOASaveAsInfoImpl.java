package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.SaveAsInfo;
import com.solneno.cadpdm.iman.IManIdentifier;

/**
 * Contains information about the PDM item to save as or copy.
 */
public class SOASaveAsInfoImpl implements SOASaveAsInfo {
    /**
     * All three fields stay null until set or copied.
     */
    private SaveActionState _saveAction = null;
    private PDMIdentifier _saveAsPDMId = null;
    private ItemRevision _saveAsItemRev = null;
    

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.SaveAsInfo#setActionState(com.solneno.cadpdm.SaveActionState)
     */
    @Override
    public void setActionState(SaveActionState action) {
        _saveAction = action;
       

    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.SaveAsInfo#getActionState()
     */
    @Override
    public SaveActionState getActionState() {
        return _saveAction;
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.SaveAsInfo#setSaveAsPDMIdentifier(com.solneno.cadpdm.PDMIdentifier)
     */
    @Override
    public void setSaveAsPDMIdentifier(PDMIdentifier pdmId) {
        _saveAsPDMId = pdmId;        
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.SaveAsInfo#getSaveAsPDMIdentifier()
     */
    @Override
    public PDMIdentifier getSaveAsPDMIdentifier() {
        return (_saveAsPDMId);
    }

    /**
     * Set the oldItemRev for this info object.
     * 
     * @param oldItemRev the old item revision.
     */
    @Override
    public void setSaveAsItemRevision(ItemRevision oldItemRev) {
        _saveAsItemRev = oldItemRev;
    }
    
    /**
     * Returns the old item revision.
     * 
     * @return ItemRevision or null if not set.
     */
    @Override
    public ItemRevision getSaveAsItemRevision() {
        return _saveAsItemRev;
    }
    /**
     * Returns the PDMIdentifier that this element will be revised from.
     * NOTE: A new identifier is created here, so the PDMInfo for the
     * Element passed in is not modified.
     * 
     * @param elem the element
     * 
     * @return PDMIdentifier of the old revision, or the element's own
     *         identifier if no old revision is set.
     */
    @Override
    public PDMIdentifier getRevisePDMIdentifier(OperationElement elem) {
        // When no old revision is recorded, the element's own identifier object is returned, not a
        // copy.
        PDMIdentifier pdmId = elem.getPDMInfo().getPDMIdentifier();
        
        // NOTE: Don't modify the PDMInfo here.
        String revId = ((SOAInfo)elem.getPDMInfo()).getOldItemRevision();
        if (revId != null) {
            // Assumes the PDM identifier is an IManIdentifier; only the revision is replaced and
            // the other key fields are kept.
            IManIdentifier imanId = (IManIdentifier)pdmId;
            pdmId = new IManIdentifier(imanId.getItemID(), revId, imanId.getPDMType(),
                    imanId.getDatasetName(), imanId.getMultiFieldKeyID());
        }
        
        return pdmId;
    }
    
    /**
     * Copy information from another SaveAsInfo object.
     * 
     * @param infoFrom the SaveAsInfo containing new values.
     */
    @Override
    public void copyFrom(SaveAsInfo infoFrom) {
        _saveAction = infoFrom.getActionState();
        _saveAsPDMId = infoFrom.getSaveAsPDMIdentifier();
        // Requires infoFrom to be a SOASaveAsInfoImpl, since the item revision is not part of
        // SaveAsInfo; any other implementation throws ClassCastException after the first two
        // fields are already copied.
        _saveAsItemRev = ((SOASaveAsInfoImpl)infoFrom).getSaveAsItemRevision();
    }
    
}
