package com.solneno.cadpdm.soa.ipro;

import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.cadpdm.soa.RevisionRuleHelper;
import com.solneno.cadpdm.soa.SOADependencyMediatorImpl;
import com.solneno.cadpdm.soa.SOAElementCollector;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemCollector;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOARelationHelper;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFactory;
import com.solneno.util.ObjectUtil;

import java.util.Collection;

/**
 * IProDependencyMediator sub-classes SOADependencyMediatorImpl to add iPro harness-specific handling
 * capabilities to dependencies handling.
 * <p>
 * The handling here involves the retrieval of the iPro structure to determine
 * the dependency hierarchy.
 * <p>
 * This class depends on the {@link IProConfig interface}
 * to determine if the iPro interface is activated.
 *
 */
public class IProDependencyMediator extends SOADependencyMediatorImpl
    implements ObjectFactory.SingletonObject
{    
    private boolean _isIProMode = false;
    
    /**
     * No arg constructor.
     */
    public IProDependencyMediator ()
    {
        _isIProMode = ServiceManagerHolder.get().getConfig().
            getIProCompatibility();
    }
    
    
    /**
     * Add the dependencies for the OpertionElement. If the element is of
     * the iPro structure then the demands will be added to the provided
     * ElementCollector. If the item revision does not exist a
     * {@link PDMException} is thrown.
     * @param ec The collection onto which the demands occur.
     * @param elem The element from which to find the dependencies.
     * @param rule The {@link RevisionRuleHelper} to use to look up
     * with.
     * @return True if the elements should be added to the element list.
     */
    public boolean addDependencies (SOAElementCollector ec, OperationElement elem,
        RevisionRuleHelper rule)
        throws CADPDMException
    {
        boolean result = false;

        if (_isIProMode)
        {
            ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);

            if (rev == null)
            {
                // In iPro mode an element without an existing revision is an error, not merely a
                // case without dependencies.
                throw new PDMException("Item revision for " + elem + " does not exist");
            }

            if (IProHelper.isIPro(elem))
            {
                LogHolder.debug(rev, " is an iPro item revision");
                // Only iPro revisions add dependencies; an iPEM revision or iPro mode off returns
                // false.
                result = IProHelper.addDependencies (ec, elem, rule);
            }
            else
            {
                LogHolder.debug(rev, " is an iPEM item revision");
            }
        }

        return result;
    }

    /**
     * Find the PDM information, including item revision, for the operation
     * element. The information is put back into the OperationElement.
     * If no revisions are specified in the OperationElement but only tags then the 
     * correct Item Revision should be specified after this call.
     * @param elem The OperationElement to update.
     * @return An integer describing the state of the found data.
     * @throws CADPDMException An exception trying to get the information.
     */
    public int findPDMInfo (OperationElement elem)
        throws CADPDMException
    {
        int result = 0;
        
        if (_isIProMode)
        {
            result = IProHelper.findPDMInfo(elem);
        }
        else
        {
            // The base collector works on arrays, so the single element is wrapped and the result
            // for it is returned.
            OperationElement [] elems = new OperationElement[1];
            elems[0] = elem;

            result = SOAItemCollector.findPDMInfo(elems);
        }

        return result;
    }

    /**
     * Returns true if the operation element has master parents.
     * @param elem The element to check.
     * @return True if master parents exist.
     * @throws CADPDMException Error looking up the parents.
     */
    public boolean hasMasterParents(OperationElement elem)
        throws CADPDMException
    {
        // When master dependencies are not allowed for the element, no parents are reported
        // whatever the mode.
        if (SOARelationHelper.isMasterDependencyAllowed(elem) == false){
            return false;
        }
        
        boolean [] results = null;
        boolean result = false;
        
        if (_isIProMode)
        {
            result = IProHelper.hasMasterParents(elem);
        }
        else
        {
            OperationElement [] elems = new OperationElement[1];
            elems[0] = elem;

            results = super.hasMasterParents(elems);
            // The base method returns one result per element; index 0 matches the only element
            // passed in.
            result = results[0];
        }

        return result;
    }    
    
    /**
     * In iPro mode the master parent lookup goes to IProHelper; otherwise the base lookup is used.
     */
    public boolean findMasterParentInfo(OperationElement elem, Collection items) throws CADPDMException
    {
        boolean result = true;
        
        if (_isIProMode)
        {
            result = IProHelper.findMasterParentInfo(elem, items);
        }
        else
        {            
            result = super.findMasterParentInfo(elem, items);
        }

        return result;
    }

    /**
     * Get the master PDM identifier. Each IdentifierIntf is asked for it's
     * iPro parent (assembly) if it is an iPro family table instance. If no
     * iPro parent or not an instance then the normal master identifier is
     * sought.
     * @param id The identifier for which we ask.
     * @return The master identifier, if any.
     * @throws CADPDMException Error getting the PDMIdentifier
     */
    public PDMIdentifier getMasterPDMIdentifier(PDMIdentifier id)
        throws CADPDMException
    {
        PDMIdentifier result = null;
        PDMIdentifier [] ids = new PDMIdentifier [1];
        PDMIdentifier [] results = null;
        
        ids[0] = id;
        
        if (_isIProMode)
        {
            // In iPro mode id must be an IManIdentifier, or the cast throws.
            result = IProHelper.getMasterPDMIdentifier((IManIdentifier)id);

            // When there is no iPro parent, or the element is not an instance, the normal master
            // lookup is used instead.
            if (ObjectUtil.isEmpty(result))
            {
                results = super.getMasterPDMIdentifiers(ids);
                result = results[0];
            }
        }
        else
        {
            results = super.getMasterPDMIdentifiers(ids);
            result = results[0];
        }

        return result;
    }

    /**
     * True if this class should be used as a singleton, false for
     * multiple instances.
     * @return true
     */
    public boolean isSingleton()
    {
        return true;
    }

    /**
     * Updates the PDM information of the element when the revision differs.
     * @param elem The operation element.
     * @param revID The revision ID to reconcile to.
     * @throws CADPDMException Error accessing the PDM data.
     */
    protected void reconcileRevision(OperationElement elem, String revID)
        throws CADPDMException
    {
        if (_isIProMode)
        {
            SOAInfo info = (SOAInfo)elem.getPDMInfo();
            // The revision ID is compared without case, so "a" and "A" count as the same revision
            // and nothing is updated.
            if (false == revID.equalsIgnoreCase(info.getItemRevision()))
            {
                String id = info.getItemID();
                boolean isIProRev = false;
    
                Item item = SOAItemHelper.getExistingItem(elem);

                if (item != null)
                {                    
                    ItemRevision rev = SOAItemHelper.getExistingItemRev(item, revID);

                    if (rev != null)
                    {
                        // isIPro is asked of the element, not of the revision found here; the
                        // revision lookup only decides whether the check is made.
                        isIProRev = IProHelper.isIPro(elem);
                    }
                }

                // The revision is set before the dataset name is worked out, and its presence in
                // the PDM is marked unknown for a later lookup.
                info.setItemRevision(revID);
                info.setItemRevisionInPDMUnknown();

                if (isIProRev)
                {
                    String name = IProHelper.reconcileDatasetName(elem, revID);
                    info.setDatasetName(name);
                }
                else
                {
                    // A revision that is not iPro, or not found, takes the CAD model name as its
                    // dataset name.
                    String model = elem.getCADIdentifier().getCADName();
                    info.setDatasetName(model);
                }
            }
        }
        else
        {
            super.reconcileRevision(elem, revID);
        }
    }
}
