package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.Stamp;
import com.solneno.util.ProgrammerException;

import java.util.Date;

/**
 * Implements getters and setters for metadataFormCreationDate.
 * Also implements clone
 */
public abstract class AbstractStampImpl implements Stamp, IManStamp {

    /** storage area for form creation date */
    protected Date _metadataFormCreationDate = null;

    /**
     * Starts with no form creation date; the getter returns null until it is set.
     */
    protected AbstractStampImpl() {
    }

    //--implements com.solneno.cadpdm.Stamp-----------------------------------------------------------------------
	/* from Stamp */
    @Override
    public Object clone() {
        Object result = null;
        try {
            // Object.clone makes a shallow copy, so the clone shares the same Date instance as the
            // source.
            result = super.clone();
        } catch (CloneNotSupportedException e) {
            // A subclass that does not implement Cloneable makes super.clone fail; that failure is
            // rethrown unchecked as ProgrammerException.
            throw new ProgrammerException("clone must be implemented",e);
        }
        return result;
    }

    //--implements com.solneno.cadpdm.iman.IManStamp--------------------------------------------------------------
	/* from IManStamp */
    @Override
    public Date getMetadatFormCreationDate() {
        return _metadataFormCreationDate;
    }

    /* from IManStamp*/
    @Override
    public void setMetadataFormCreationDate(Date creationDate) {
        _metadataFormCreationDate = creationDate;
    }
}
