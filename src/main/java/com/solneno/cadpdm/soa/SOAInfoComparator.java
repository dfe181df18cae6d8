package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PDMInfo;
import com.solneno.cadpdm.PDMInfoComparator;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Comparator for SOAInfo objects.  This class assumes
 * that the compared SOAInfo objects are all of the same referential type.
 * This means that they all have the same item, item revision, or dataset
 * as one another, depending on the level of matching that the two infos wish
 * to indicate.
 */
public class SOAInfoComparator
implements PDMInfoComparator
{

    private boolean _disabled = false;

    // log level used for comparison tracing
    private static final int DEBUG = 5;

    /**
     * Constructor
     */
    public SOAInfoComparator()
    {
        // Comparison is active only when conflict debugging is configured; otherwise every pair
        // compares as SAME.
        _disabled = !ServiceManagerHolder.get().getConfig().getDebugConflicts();
    }

    /**
     * Compares the two info objects to determine which
     * is more relevant.
     * @param info1 First instance to compare
     * @param info2 Second instance to compare
     * @return 
     * <ul>
     * <li>-2 = info2 preferred (info1 DEPRECATED)</li>
     * <li>-1 = info2 same but more specific (info1 SAME_LESS_SPECIFIC)</li>
     * <li>0 = info1 and info 2 exactly the same (info1 SAME)</li>
     * <li>1 = info1 same but more specific (info1 SAME_MORE_SPECIFIC)</li>
     * <li>2 = info1 preferred (info1 PREFERRED)</li>
     * </ul>
     */
    public int comparePDMInfo(PDMInfo info1, PDMInfo info2) throws CADPDMException
    {
        // While disabled, callers can never tell infos apart, since every comparison returns 0.
        if ( _disabled )  return 0;

        LogHolder.log(DEBUG, "SOAInfoComparator: comparing ", info1, " to ", info2);
        SOAInfo i1 = (SOAInfo)info1;
        SOAInfo i2 = (SOAInfo)info2;

        // see if one is reserved
        Dataset ds1 = i1.getIMANComponentDataset();
        Dataset ds2 = i2.getIMANComponentDataset();

        // A dataset reserved by the current user wins before any item or revision comparison; this
        // applies only when both infos have a dataset.
        if (ds1!=null && ds2!=null)
        {
            boolean res1 = SOADatasetHelper.isReservedByUser(ds1);
            boolean res2 = SOADatasetHelper.isReservedByUser(ds2);

            if (res1 && !res2)
            {
                LogHolder.log(DEBUG, "SOAInfoComparator: " +
                              "PREFERRED because info1 reserved");
                return compareFlags(info1, info2, PDMInfoComparator.PREFERRED);
            }
            else
            if (!res1 && res2)
            {
                LogHolder.log(DEBUG, "SOAInfoComparator: " +
                              "DEPRECATED because info2 reserved");
                return compareFlags(info1, info2, PDMInfoComparator.DEPRECATED);
            }
        }
        
        Item item1 = i1.getIMANComponentItem();
        Item item2 = i2.getIMANComponentItem();
        // Items are compared by reference, so two proxies for the same server object would count
        // as different items.
        if (item1!=null && item2!=null)
        {
            // if not the same item, compare them
            if (item1!=item2)
            {
                // Different items are ranked by item type validity first, then by creation date.
                return compareFlags(info1, info2, compareItems(i1, i2));
            }

            // may be level ==LEVEL_ITEM
            ItemRevision rev1 = i1.getIMANComponentItemRevision();
            ItemRevision rev2 = i2.getIMANComponentItemRevision();
            if (rev1!=null && rev2!=null)
            {
                // if not the same rev, compare them
                if (rev1!=rev2)
                {
                    // Different revisions of the same item are ranked by creation date, then by
                    // sequence ID.
                    return compareFlags(info1, info2, compareRevisions(i1, i2));
                }

                // may be level ==LEVEL_ITEM_REV
                Dataset v1 = i1.getIMANComponentDatasetVersion();
                Dataset v2 = i2.getIMANComponentDatasetVersion();
                if (v1!=null && v2!=null)
                {
                    // With identical item and revision, the newer dataset version is preferred.
                    return compareFlags(info1, info2, compareCreationDates(v1, v2));
                }
                else if (v1!=null)
                {
                    LogHolder.log(DEBUG, "SOAInfoComparator: " +
                        "SAME_MORE_SPECIFIC because info1 has a dataset version");
                    // A result reached here bypasses compareFlags, so the preferred flags do not
                    // affect it.
                    return PDMInfoComparator.SAME_MORE_SPECIFIC;
                }
                else if (v2!=null)
                {
                    LogHolder.log(DEBUG, "SOAInfoComparator: " +
                        "SAME_LESS_SPECIFIC because info2 has a dataset version");
                    return PDMInfoComparator.SAME_LESS_SPECIFIC;
                }
                else
                {
                    LogHolder.log(DEBUG, "SOAInfoComparator: SAME");
                    return PDMInfoComparator.SAME;
                }
            }
            else if (rev1==null && rev2==null)
            {
                // weird.  both same but have no revision?
                throw new ProgrammerException("Revisions are both null in " + i1 + " and " + i2);
            }
            else if (rev1== null)
            {
                throw new ProgrammerException("First revision null in " + i1 + ", non-null in " + i2);
            }
            else
            {
                throw new ProgrammerException("Second revision null in " + i2 + ", non-null in " + i1);
            }
        }
        else if (item1==null && item2==null)
        {
            // Each info must carry an item, otherwise there is nothing to compare.
            throw new ProgrammerException("Items are both null in " + i1 + " and " + i2);
        }
        else if (item1==null)
        {
            throw new ProgrammerException("First item null in " + i1 + ", non-null in " + i2);
        }
        else
        {
            throw new ProgrammerException("Second item null in " + i2 + ", non-null in " + i1);
        }
    }

    /**
     * Compares the preferred and deprecated flags of the infos.  If they
     * differ, they will be treated as bonuses on top of a base compare
     * value that is passed in.  If they are the same, then the base compare
     * value is simply returned.
     * @param srcInfo the op that holds the original preferred data
     * @param destInfo the result set entry in another op
     * @param compare the comparison result to be passed in
     * @return int indicating relevance of the object:
     *     <ul>
     *     <li>-2 = destInfo preferred (destInfo PREFERRED, srcInfo DEPRECATED)</li>
     *     <li>-1 = destInfo same but more specific (destInfo SAME_MORE_SPECIFIC, 
     *          srcInfo SAME_LESS_SPECIFIC)</li>
     *     <li>0 = destInfo and srcInfo exactly the same (SAME)</li>
     *     <li>1 = srcInfo same but more specific (srcInfo SAME_MORE_SPECIFIC, 
     *          destInfo SAME_LESS_SPECIFIC)</li>
     *     <li>2 = srcInfo preferred (srcInfo PREFERRED, destInfo DEPRECATED)</li>
     *    </ul>
     */
    protected int compareFlags(PDMInfo srcInfo, PDMInfo destInfo, int compare)
    {
        // if they are flagged, then it affects everything
        if (compare == PDMInfoComparator.DEPRECATED || compare == PDMInfoComparator.PREFERRED)
        {
            // The preferred flag overrides only a strict PREFERRED or DEPRECATED result; SAME and
            // the specificity results pass through unchanged.
            if (srcInfo.isPreferred() != destInfo.isPreferred())
            {
                if (srcInfo.isPreferred())
                {
                    LogHolder.log(DEBUG, "SOAInfoComparator: " +
                                  "PREFERRED because info1 preferred flag set");
                    return PDMInfoComparator.PREFERRED;
                }
                else
                {
                    LogHolder.log(DEBUG, "SOAInfoComparator: " +
                                  "DEPRECATED because info2 preferred flag set");
                    return PDMInfoComparator.DEPRECATED;
                }
            }
        }
        return compare;
    }

    /**
     * Compares the two infos on the basis of their items.
     * @param info1 First info
     * @param info2 Second info
     * @return integer result comparison of the two items
     * @throws CADPDMException
     */
    protected int compareItems(SOAInfo info1, SOAInfo info2) throws CADPDMException
    {
        Item item1 = info1.getIMANComponentItem();
        Item item2 = info2.getIMANComponentItem();

        // itemtype check
        int result = compareItemTypes(item1, item2);

        // if same, check creation date
        if (result == 0)
        {
            result = compareCreationDates(item1, item2);
        }
        return result;
    }


    /**
     * Compares the two infos on the basis of their revisions.
     * @param info1 First info
     * @param info2 Second info
     * @return integer result comparison of the two infos
     * @throws CADPDMException
     */
    protected int compareRevisions(SOAInfo info1, SOAInfo info2) throws CADPDMException
    {
        ItemRevision rev1 = info1.getIMANComponentItemRevision();
        ItemRevision rev2 = info2.getIMANComponentItemRevision();

        // creation date check
        int result = compareCreationDates(rev1, rev2);

        // if creation dates are the same, use sequence ids
        if (result == 0)
        {
            result = compareSequenceIds(rev1, rev2);
        }
        return result;
    }

    /**
     * Compares creation timestamps of the two components.
     * @param comp1 first component to compare
     * @param comp2 second component to compare
     * @return integer indicating the relative level of possible candidacy of
     * comp1:
     * <ul>
     * <li><0 = info1 less than info2</li>
     * <li>0 = info1 same as info2</li>
     * <li>>0 = info1 greater than info2</li>
     * </ul>
     * @throws CADPDMException
     */
    protected int compareCreationDates(ModelObject comp1, ModelObject comp2) throws CADPDMException
    {
        int result = 0;
        Property p1;
        Date d1;
        Date d2;
        try
        {
            p1 = SOAModelManagerHelper.reflectGetProperty(comp1, "creation_date");
            // Both dates must be loaded; a missing creation_date surfaces as a PDMException rather
            // than a NotLoadedException.
            d1 = SOAModelManagerHelper.reflectGetCalendarValue(p1).getTime();

            p1 = SOAModelManagerHelper.reflectGetProperty(comp2, "creation_date");
            d2 = SOAModelManagerHelper.reflectGetCalendarValue(p1).getTime();
        }
        catch (NotLoadedException e)
        {
            throw new PDMException("creation_date not loaded", e);
        }

        // Only the sign matters: the later creation date wins with ±2, and equal dates give SAME.
        result = d1.compareTo(d2);
        if (result < 0)
        {
            LogHolder.log(DEBUG, "SOAInfoComparator: " +
                "DEPRECATED because info2 component ", comp2, " created later than ", comp1);
            return PDMInfoComparator.DEPRECATED;
        }
        else if (result > 0)
        {
            LogHolder.log(DEBUG, "SOAInfoComparator: " +
                "PREFERRED because info1 component ", comp1, " created later than ", comp2);
            return PDMInfoComparator.PREFERRED;
        }
        else
        {
            LogHolder.log(DEBUG, "SOAInfoComparator: " +
                "SAME because components ", comp1, " and ", comp2, " have same creation date");
            return PDMInfoComparator.SAME;
        }
    }

    /**
     * Compares sequence IDs of the two components.
     * @param comp1 first component to compare
     * @param comp2 second component to compare
     * @return integer indicating the relative level of possible candidacy of
     * comp1:
     * <ul>
     * <li><0 = info1 less than info2</li>
     * <li>0 = info1 same as info2</li>
     * <li>>0 = info1 greater than info2</li>
     * </ul>
     * @throws CADPDMException
     */
    protected int compareSequenceIds(ModelObject comp1, ModelObject comp2) throws CADPDMException
    {
        int result = 0;
        int seq1;
        int seq2;
        try
        {
            // Only comp1 is asserted loaded; comp2's sequence_id is read without a prior
            // assertion.
            SOAModelManagerHelper.assertPropertyLoaded(comp1, "sequence_id");
            seq1 = SOAModelManagerHelper.reflectGetProperty(comp1, "sequence_id").getIntValue();
            seq2 = SOAModelManagerHelper.reflectGetProperty(comp2, "sequence_id").getIntValue();
        }
        catch (NotLoadedException e)
        {
            throw new PDMException("sequence_id not loaded", e);
        }

        // Sequence IDs are small non-negative counters, so the subtraction cannot overflow in
        // practice; for example 3 - 5 = -2 gives DEPRECATED.
        result = seq1 - seq2;
        if (result < 0)
        {
            LogHolder.log(DEBUG, "SOAInfoComparator: " +
                "DEPRECATED because info2 component ", comp2,
                " has higher sequence id than ", comp1);
            return PDMInfoComparator.DEPRECATED;
        }
        else if (result > 0)
        {
            LogHolder.log(DEBUG, "SOAInfoComparator: " +
                "PREFERRED because info1 component ", comp1,
                " has higher sequence id than ", comp2);
            return PDMInfoComparator.PREFERRED;
        }
        else
        {
            LogHolder.log(DEBUG, "SOAInfoComparator: " +
                "SAME because components ", comp1, " and ", comp2,
                " have same sequence id");
            return PDMInfoComparator.SAME;
        }
    }
    
    private int compareItemTypes(Item item1, Item item2)throws CADPDMException{
    	
    	SOAServiceManager ssm = SOAServiceManagerHolder.get();
    	int result = 0;
    	String itemType1 = SOAItemHelper.getItemTypeString(item1);
    	String itemType2 = SOAItemHelper.getItemTypeString(item2);
    	// Validity is membership in the type map's list of allowed item types, matched by exact
    	// string.
    	String[] allowedItemTypes = ssm.getSOATypeMap().getAllValidItemTypes();
    	List itemTypes = Arrays.asList(allowedItemTypes);
    	if(itemTypes.contains(itemType1) && itemTypes.contains(itemType2))
    	{
    		result = 0;
    	}else if(itemTypes.contains(itemType1))
    	{
    		// only the first item has a valid item type
    		result = PDMInfoComparator.PREFERRED ;
    	}else if(itemTypes.contains(itemType2))
    	{
    		// only the second item has a valid item type
    		result = PDMInfoComparator.DEPRECATED;
    	}else
    	{
    		// When neither type is valid the types cannot separate the items, so 0 lets creation
    		// dates decide.
    		result=0;
    	}
    	return result;
    }

}
