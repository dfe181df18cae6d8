/*
 * Supplies the Teamcenter lookups for AbstractRegistryUpdator. It reads release status, latest
 * revision, reservation state, item name, owner and group from the existing PDM objects of an
 * element. Results are written either into inherited fields such as _isCheckedOut, _checkedOutBy
 * and _laterVer, or straight into _registry. Registry search and operand updates are delegated to
 * RegisteredPDMInfoFinder.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.User;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AbstractRegistryUpdator;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.RegistryUpdator;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.StampInfo;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.cadpdm.iman.IManStamp;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;

public class SOARegistryUpdator extends AbstractRegistryUpdator implements RegistryUpdator
{
	
	public SOARegistryUpdator (boolean requireRefresh, boolean canceled)
	{
		super(requireRefresh, canceled);
	}
	
	/**
	 * False when no ItemRevision exists; otherwise it also stores the release status display names
	 * in _releasedStatusDisplayValue, and any non-empty value counts as released.
	 */
	protected boolean isReleased (OperationElement elem) throws CADPDMException
	{
		boolean result = false;
		ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
		if (rev != null)
		{
			_releasedStatusDisplayValue = SOAItemHelper.getReleasedStatusDisplayNames(rev);
			if (!ObjectUtil.isEmpty(_releasedStatusDisplayValue))
			{				
				result = true;
			}
		}
		return result;
	}
	
	protected String getItemRevInRegistry (OperationElement elem)
	{
		PDMIdentifier pdmId = _registry.getPDMIdentifier(elem);
		// Requires the registered PDM identifier to be an IManIdentifier.
		IManIdentifier imanId = (IManIdentifier)pdmId;
		return imanId.getItemRevision();
	}
	
	protected String getLatesttemRev (OperationElement elem) throws CADPDMException
	{
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
        Item itm = SOAItemHelper.getExistingItem(elem);
        SOARefreshManager rm = ssm.getSOARefreshManager();
        String latestRev = null;
        // With _needRefresh set, the Item is refreshed and its latest revision read from the
        // model; otherwise getLatestRevID works from the element itself.
        if (_needRefresh)
        {
            rm.refresh(itm);
            ItemRevision rev = SOAItemHelper.getLatestItemRev(itm);
            latestRev = SOAItemHelper.getExistingRevID(rev);
        }
        else
        {
            latestRev = SOAItemHelper.getLatestRevID(elem);
        }
		return latestRev;
	}
	
	protected void readCheckOutAndLaterVersionState (OperationElement elem) throws CADPDMException
    {
        Dataset ds = SOADatasetHelper.getExistingDataset(elem);
        StampInfo info = elem.getPDMInfo().getStampInfo();
        StampComparison pdmToReg = info.isNewVersionInPDM(elem);
        // Without a dataset no field is changed, although the stamp comparison above is still
        // computed.
        if (ds != null)
        {
            if (SOADatasetHelper.isReservedByAnyone(ds))
            {
                _isCheckedOut = true;
                User user = SOADatasetHelper.getReservationUser(ds);
                try
                {
                    // If user_name is not loaded, the exception is ignored and _checkedOutBy keeps
                    // its earlier value.
                    SOAModelManagerHelper.assertPropertyLoaded(user,"user_name");
                    _checkedOutBy = user.get_user_name();
                }
                catch(NotLoadedException e)
                {
                }
                // Set only when the dataset is reserved and isReservedByUser is false.
                if (!SOADatasetHelper.isReservedByUser(ds))
                {
                    _checkOutByOther = true;
                }
            }
            // _laterVer is TRUE when the PDM stamp compares as newer or fresh, otherwise FALSE.
            if (pdmToReg.isNewer() || pdmToReg.isFresh())
            {
                _laterVer = ThreeState.TRUE;
            }
            else
            {
                _laterVer = ThreeState.FALSE;
            }
            
            _isCheckoutAllowed = elem.canCheckout();
        }
    }
	
	protected void setLatestItemRevisionInPDMReferenceStamp (OperationElement elem, String latestRevID)
	{
		// Passes false to getPDMReferenceStamp; if it returns no stamp, nothing is recorded.
		IManStamp imanStamp = (IManStamp) _registry.getPDMReferenceStamp(elem, false);
		if (imanStamp != null)
		{
			imanStamp.setIManLatestItemRevision(latestRevID);
		}
	}
	
	public void findModelsFromRegistry (OperationElement[] elems) throws CADPDMException, UserCancelException
	{
		if (elems != null)
		{
			// Takes the collection from the first element, so an empty array throws, and the
			// collection must be a SOACheckOutCollection.
			OperationCollection c = (SOACheckOutCollection)elems[0].getOperationCollection();
			String revRule = ((SOACheckOutCollection)c).getSOARevConfiguration().getRevisionRuleName();
			RegisteredPDMInfoFinder finder = new RegisteredPDMInfoFinder(elems,revRule);
			finder.findPDMInfoFromRegistry();
		}		
	}
	
	public void updateOperandFromRegistry (OperationElement [] elems) throws CADPDMException
	{
		if (elems != null)
		{
			// No revision rule is passed here, unlike findModelsFromRegistry.
			RegisteredPDMInfoFinder finder = new RegisteredPDMInfoFinder(elems,null);
			finder.updateOperandFromRegisty();
		}
	}
	
	public void setItemName (OperationElement elem)
	{
		SOAInfo info = (SOAInfo)elem.getPDMInfo();
		_registry.setItemName(elem,info.getItemName());
	}
	
	public void setOwner (OperationElement elem)
	{
		try
		{
			Dataset ds = SOADatasetHelper.getExistingDataset(elem);
			// A CADPDMException is logged at error level and the registry owner is left unchanged;
			// setGroup follows the same path.
			String owner = SOADatasetHelper.getOwningUserDisplayableValue(ds);
			_registry.setOwner(elem,owner);
		}
		catch (CADPDMException e)
		{
			LogHolder.log(Log.ERROR,e);
		}
	}
	
	public void setGroup (OperationElement elem)
	{
		try
		{
			Dataset ds = SOADatasetHelper.getExistingDataset(elem);
			String group = SOADatasetHelper.getOwningGroupDisplayableValue(ds);
			_registry.setGroup(elem,group);
		}
		catch (CADPDMException e)
		{
			LogHolder.log(Log.ERROR,e);
		}
	}
}
