/*
 * Compares Teamcenter IMan stamps for the stamp mediator. compareComparables turns the sign of
 * compareTo into OLDER, NEWER or SAME, and gives UNKNOWN when either side is null.
 * comparePDMToRefMetadata first requires both stamps to carry the same item revision UID, then
 * compares metadata form creation dates, or falls back to comparePDMToRef when the reference has
 * no date. setMetaDataCreationDate fills a stamp through the SOA metadata mediator and swallows
 * any error. File-system and version stamp comparisons are not supported.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.Stamp;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.StampMediator;
import com.solneno.cadpdm.iman.IManStamp;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFactory;
import com.solneno.util.ObjectUtil;

import java.util.Date;

@SuppressWarnings({ "unchecked", "rawtypes" })
public abstract class AbstractStampMediatorImpl implements StampMediator, ObjectFactory.SingletonObject {

    // The result describes c1 relative to c2; for example (5L, 9L) gives a negative compareTo and
    // so OLDER.
    protected StampComparison compareComparables(Comparable c1, Comparable c2) {
        StampComparison result = StampComparison.UNKNOWN;

        if ((c1 != null) && (c2 != null)) {
            // The int from compareTo is widened to long; only its sign is used.
            long comparison = c1.compareTo(c2);
            if (comparison < 0) {
                result = StampComparison.OLDER;
            }
            else if (comparison > 0) {
                result = StampComparison.NEWER;
            }
            else {
                result = StampComparison.SAME;
            }
        }
        LogHolder.log(Log.DEVELOPER_DEBUG, "Is ", c1, " newer than ", c2, "? ", result);

        return result;
    }
    
    /**
     * Sets the metadata creation date on the stamp.
     * 
     * @param elem Operational element associated with the stamp.
     * @param imanStamp Stamp to add metadata creation date to.
     */
    protected void setMetaDataCreationDate(OperationElement elem,
                                           IManStamp imanStamp) {
        // The mediator is looked up from the service manager on every call.
        SOAMetadataMediator soaMed = (SOAMetadataMediator) ServiceManagerHolder.get().getMediator(SOAMetadataMediator.class);
        
        try {
            // A null date, returned for a disabled mediator, non-native CAD or no form, is still
            // set on the stamp.
            Date d = soaMed.getMetadataCreationDate(elem);
            imanStamp.setMetadataFormCreationDate(d);
            LogHolder.debug("Got metadata creation date ", d, " for ", elem);
        }
        catch (Exception e) {
            LogHolder.debug("Cannot get metadata creation date: ", e);
            LogHolder.log(Log.ERROR, e);
        }
    }
    
    @Override
    public StampComparison comparePDMToRefMetadata(Stamp pdmStamp,
                                                   Stamp refStamp,
                                                   OperationElement elem) throws CADPDMException {
        StampComparison result = StampComparison.UNKNOWN;
        
        // Both stamps must be IManStamp, or these casts throw ClassCastException.
        IManStamp imanPDMStamp = (IManStamp) pdmStamp;
        IManStamp imanRefStamp = (IManStamp) refStamp;
        
        final String pdmUID = imanPDMStamp.getIManItemRevisionUID();
        final String refUID = imanRefStamp.getIManItemRevisionUID();
     
        // Need to make sure we're comparing against the same revision
        if (!ObjectUtil.isEmpty(pdmUID) && pdmUID.equals(refUID)) {
            // If there is no stamp date from the reference data, it means we need to compare the PDM and reference
            if (imanRefStamp.getMetadatFormCreationDate() == null) {
                // Fall back to the regular PDM to reference comparison
                result = comparePDMToRef(imanPDMStamp, imanRefStamp, elem);
            }
            else if (imanPDMStamp.getMetadatFormCreationDate() != null) {
                // Both dates are present here; for example a PDM time of 2000 against a reference
                // time of 1000 gives NEWER. A reference date with a null PDM date leaves the
                // result UNKNOWN.
                long refTime = imanRefStamp.getMetadatFormCreationDate().getTime();
                long pdmTime = imanPDMStamp.getMetadatFormCreationDate().getTime();
                result = compareComparables(pdmTime, refTime);
            }
        }
        else {
            // An empty PDM UID or differing revisions give INVALID.
            result = StampComparison.INVALID;
        }
        
        return result;
    }

    // A no-op in this base class.
    @Override
    public void ignoreFileSystemStamp() {
    }
    
    /** Not supported; always returns UNKNOWN */
    @Override
    public StampComparison compareFileSysStampToRef(Long cadFileSysStamp, Stamp cadRefStamp) {
        return StampComparison.UNKNOWN;
    }

    /** Not supported; always returns UNKNOWN */
    @Override
    public StampComparison compareVersionStampToRef(Long cadVerStamp, Stamp cadRefStamp) {
        return StampComparison.UNKNOWN;
    }    
}
