package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.iman.IManStampInfo;
import com.solneno.cadpdm.soa.SOAInfo;

import java.util.ResourceBundle;

/**
 *  This is the model for the cache manager extension of NewRevisionOrNewVersionInPDM column in the table.
 *  It retrieves, in case of standard default information is not available, the value
 *  from the Registry for each component.
 */
public class NewRevisionOrNewVersionInPDMColumnModelCacheManager extends NewRevisionOrNewVersionInPDMColumnModel {
	private static final String TOOLTIP_MODEL_NOT_IN_REGISTRY = "com.solneno.cadpdm.soa.gui.NewRevisionOrNewVersionInPDMColumnModelCacheManager.tooltipMdlNotInRegistry";
	private static final String TOOLTIP_MODEL_INREG_BUT_NOT_IN_TEAMCENTER = "com.solneno.cadpdm.soa.gui.NewRevisionOrNewVersionInPDMColumnModelCacheManager.tooltipMdlInRegButNotInTC";

    public String getToolTipText(final Object node) 
    {
		String result = null;
		final ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		if (node != null) 
		{
			final OperationElement elem = getOperationElement(node);
			if (elem != null) 
			{
                // The cast assumes the PDM info is always an SOAInfo in this column.
                final SOAInfo info = (SOAInfo)elem.getPDMInfo();
                // A model listed in the Registry but reported absent from PDM gets its own tooltip
                // instead of a stamp comparison text; the same test in getValueByElement keeps the
                // cell value UNKNOWN to match.
                if (info.getModeInRegistry() == SOAInfo.ModelInRegistry.InRegistry && info.isInPDM().isFalse()) 
                {
                    result = formatToolTipText(rb.getString(TOOLTIP_MODEL_INREG_BUT_NOT_IN_TEAMCENTER));
                }
                else
                {
    				result = super.getToolTipText(node);
                }
			}
		}
		return result;
	}

	/**  
	 * Returns UNKNOWN for a model that is in the Registry but not in Teamcenter,
	 * otherwise the value from the base class.
	 */
	protected Object getValueByElement (final OperationElement elem)
	{
	    final SOAInfo info = (SOAInfo)elem.getPDMInfo();
	    if (info.getModeInRegistry() == SOAInfo.ModelInRegistry.InRegistry && info.isInPDM().isFalse()) 
	    {   // Model in Registry but not present in TC 
	        // UNKNOWN here stops the base class from comparing stamps for an object that does not
	        // exist in PDM.
	        return StampComparison.UNKNOWN;
	    }
	    else 
	    {
	    	return super.getValueByElement(elem);
	    }
	}

	
    /** 
     * In case of IMan Teamcenter SOA, here we retrieve the state of 
     * new Revision or New Version in PDM from IManStampInfo in SOAInfo.
     */
    protected StampComparison getStampComparison(final OperationElement elem)
        throws CADPDMException 
    {
        StampComparison stampValue = null;
        final IManStampInfo info = (IManStampInfo)elem.getPDMInfo().getStampInfo();
        // The extra true argument selects the cache manager variant of the comparison.
        stampValue = info.isNewRevisionOrNewVersionInPDM(elem, true);
        // The Registry fallback is used only when PDM objects were never loaded; once they are
        // loaded an UNKNOWN result is kept as it stands.
        if (stampValue.isUnknown() && !elem.getPDMInfo().isPDMObjectsLoaded())
        {   // Comparison is unknown and PDM objects are not loaded, so try to decide it based on Registry.
            // This result is never UNKNOWN, so the fallback always gives a definite state.
            stampValue = getSatmpComparisonFromRegistry(elem);
        }
        return stampValue;
    }

    /**
     * Decides the stamp comparison from the active Registry.
     * @param elem the element to compare
     * @return either SAME or UPDATE_VERSION or UPDATE_REVISION.
     */
    private StampComparison getSatmpComparisonFromRegistry (final OperationElement elem)
    {
        // SAME is the result when the Registry reports neither the latest revision nor the latest
        // version.
        StampComparison stampValue = StampComparison.SAME;
        final Registry r = ServiceManagerHolder.get().getRegistry();
        // The revision test comes first, so an element that passes both tests reports
        // UPDATE_REVISION.
        if (r.isLatestRev(elem))
        {
            stampValue = StampComparison.UPDATE_REVISION;
        }
        else
        if (r.isLatestVer(elem))
        {
            stampValue = StampComparison.UPDATE_VERSION;
        }
        return stampValue;
    }
}
