/*
 * Works out the PDM state of a batch of OperationElements, using the registry and, when asked, one
 * Teamcenter service call. Each element is wrapped in an SOAPDMFindInfo. A registry pass fills in
 * the cached identifiers and stamps. It drops from the working collection any element whose
 * registry entry is incomplete and records it in _modelWithoutRegistryEntry. The remaining
 * elements that have at least one UID go out in a single batch call, either findOutOfDateDatasets
 * or refreshOutOfDateModels as _lookForSupersededModel selects, and the answers are matched back
 * by position. Afterwards every element still not in PDM gets item data and a new PDM stamp, and
 * elements with no registry entry are marked NotInRegistry.
 */
package com.solneno.cadpdm.soa;

import com.pro2.services.strong.core.RefreshService;
import com.pro2.services.strong.core.UpdateService;
import com.pro2.services.strong.core._2015_10.Update;
import com.pro2.services.strong.core._2017_05.Refresh;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.RevisionRule;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.Stamp;
import com.solneno.cadpdm.StampMediator;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.cadpdm.iman.IManPermanentIdentifier;
import com.solneno.cadpdm.iman.IManStamp;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Finds the PDM information associated with an array of OperationElements
 * from the registry and, where needed, from Teamcenter.
 */
public class RegisteredPDMInfoFinder
{
	/**
	 * Constructor
	 * @param elems The OperationElements
	 * @param revRuleToApply revision rule name
	 * 	 */
	public RegisteredPDMInfoFinder(OperationElement[] elems, String revRuleToApply )
	{	_elems = elems;
		// With this constructor _lookForSupersededModel keeps its field default of true, so
		// loadPDMIdFromPermanentIdentifier takes the findOutOfDateDatasets path.
		_revRuleToApply = revRuleToApply;
		// These sets belong to the finder instance and are never cleared, so repeated find calls
		// on the same finder add to the same sets.
		_modelWithoutRegistryEntry = new HashSet();
		_modelFailedtoLoadInTC=new HashSet();
	}
	
	/**
	 * Constructor
	 * @param elems The OperationElements
	 * @param revRuleToApply revision rule name
	 * @param lookForSupersededModel whether to look for superseded models instead of refreshing them
	 * */
	public RegisteredPDMInfoFinder(OperationElement[] elems, String revRuleToApply,boolean lookForSupersededModel )
	{	_elems = elems;
		_revRuleToApply = revRuleToApply;
		_modelWithoutRegistryEntry = new HashSet();
		_modelFailedtoLoadInTC=new HashSet();
		// Passing false makes loadPDMIdFromPermanentIdentifier call refreshOutOfDateModels instead
		// of findOutOfDateDatasets.
		_lookForSupersededModel = lookForSupersededModel;
	}
	
	/**
	 * Builds one SOAPDMFindInfo per element, in array order, with a null first argument. The
	 * collection must be mutable because the registry pass removes entries from it.
	 */
	private Collection populateFindPDMInfoDatasetructure()
	{	Collection c = new ArrayList();
		int n = _elems.length;
		for ( int i = 0; i < n; i ++ )
		{	c.add ( new SOAPDMFindInfo ( null, _elems[i] ) );
		}
		return c;
	}
	
	public boolean findRegisteredPDMInfo() throws CADPDMException
	{	boolean result = true;
		final int n = _elems.length;
		ServiceManagerHolder.get().getOperationMonitor();
		final Collection c = populateFindPDMInfoDatasetructure();
		// The registry pass must come first: it sets pdmIDCached and permIdCached, which the
		// Teamcenter request is built from, and it removes incomplete entries so they are never
		// sent.
		getPermanentIdentifierAndStampFromRegistry ( c );
		loadPDMIdFromPermanentIdentifier ( c );
		// The result becomes false at the first element whose isInPDM is not true, and the loop
		// stops there. Example: with three elements and the second not in PDM, it returns false,
		// yet all three still go through the status step below. The check runs before that step,
		// so the stamps it assigns do not affect the result.
		for ( int i = 0; i < n; i ++ )
		{	final SOAInfo info = (SOAInfo)_elems[i].getPDMInfo();
			if ( ! info.isInPDM().isTrue() )
			{	result = false;
				break;
			}
		}
		// Runs whatever the result, so elements not in PDM always leave this method with item data
		// and a PDM stamp.
		assignStatusForNotInTeamcenterModels ();	
		return result;
	}
	
	/**
	 * Get the Permanent and current PDM Identifier from Registry. Set status for the model and pdm stamp for Current PDM Identifier
	 * **/
	public boolean findPDMInfoFromRegistry() throws CADPDMException
	{	boolean result = true;
		final int n = _elems.length;
		ServiceManagerHolder.get().getOperationMonitor();
		final Collection c = populateFindPDMInfoDatasetructure();
		getPermanentIdentifierAndStampFromRegistry ( c );
		// Status comes from the registry alone here; no Teamcenter service is called in this path.
		assignStatusToTeamcenterModelsFromRegistry ( c );
		for ( int i = 0; i < n; i ++ )
		{	final SOAInfo info = (SOAInfo)_elems[i].getPDMInfo();
			if ( ! info.isInPDM().isTrue() )
			{	result = false;
				break;
			}
		}
		assignStatusForNotInTeamcenterModels ();
		// Runs after assignStatusForNotInTeamcenterModels, so elements not in PDM end up holding
		// the stamp made by this second newPDMStamp call.
		setNewPDMStampForNotInTeamcenterModels();
		return result;
	}
	
	/**
	 * Assign Teamcenter status to Modelfrom Registry Information, i.e. don't call Teamcenter Service
	 * @param c the structure used for input and output purpose
	 */
	private void assignStatusToTeamcenterModelsFromRegistry(Collection c )
	{	Iterator iter = c.iterator();
		while ( iter.hasNext() )
		{	SOAPDMFindInfo fi = (SOAPDMFindInfo)iter.next();
			updateOperandFromRegisty(fi.elem);
		}
	}
	/**
	 * Update operand with last version or last rev based on preference for given OperationElement
	 * @param elem The OperationElement
	 */
	private void updateOperandFromRegisty (OperationElement elem)
	{
		final ServiceManager sm = ServiceManagerHolder.get();
		final Registry r = sm.getRegistry();
		// When the registry has no PDM identifier for the element, nothing changes: it is not
		// marked as in PDM and its operand flag is left as it was.
		final PDMIdentifier pdmIDCached = (IManIdentifier)r.getPDMIdentifier ( elem );
		if ( pdmIDCached != null )
		{	
			LogHolder.debug ( elem, " cached PDM identity is ", pdmIDCached );
			final SOAInfo soaInfo = (SOAInfo)elem.getPDMInfo();
			soaInfo.setModelIsInPDM();
			final Config cfg = ServiceManagerHolder.get().getConfig();
			// The operand is set only when update auto-select is enabled in the config and the
			// registry reports the latest revision or latest version. Example: auto-select on and
			// isLatestVer true gives true; auto-select off gives false whatever the registry says.
			if ( cfg.getUpdateAutoSelectEnable() && 
					( r.isLatestRev(elem) || r.isLatestVer(elem)))
			{	elem.setOperand ( true );
			}
			else
			{	elem.setOperand ( false );
			}
		}

	}
	/**
	 * Update operand with last version or last rev based on preference for given OperationElement
	 */
	public void updateOperandFromRegisty()
	{	
		
		// Does nothing when ObjectUtil.isEmpty reports the array as empty. Every element is passed
		// to the per-element overload, which skips elements that have no cached PDM identifier.
		if ( ! ObjectUtil.isEmpty ( _elems ) )
		{	for ( int i = 0; i < _elems.length; i ++ )
			{	final OperationElement elem = _elems[i];
				updateOperandFromRegisty (elem);
			}
		}
	}

	
	private void assignStatusForNotInTeamcenterModels () throws CADPDMException
	{	if ( !ObjectUtil.isEmpty ( _elems ) )
		{	for ( int i = 0; i < _elems.length; i ++ )
			{	final OperationElement elem = _elems[i];
				final SOAInfo info = (SOAInfo)elem.getPDMInfo();
				// isFalseOrUnknown covers both a definite "not in PDM" and an undetermined status,
				// so elements whose Teamcenter lookup failed or was skipped are treated as new as
				// well. Such an element loses its component item, gets an item ID, has its
				// revisions blanked and receives a fresh PDM stamp.
				if ( info.isInPDM().isFalseOrUnknown() )
				{	info.setIMANComponentItem ( null );
					SOAItemHelper.getNewOrExistingItemID ( elem );
					info.setItemRevision ( "" );
					info.setOldItemRevision ( "" );
					final ServiceManager sm = ServiceManagerHolder.get();
					final StampMediator m = (StampMediator)sm.getMediator ( StampMediator.class );
					final Stamp s = m.newPDMStamp ( elem, info );
					info.setPDMStamp ( s );
				}
			}
		}
		// The NotInRegistry marking is applied after the stamping loop, to every element recorded
		// by getPermanentIdentifierAndStampFromRegistry on this finder, including those from
		// earlier calls.
		Iterator iter = _modelWithoutRegistryEntry.iterator();
		while ( iter.hasNext() )
		{	OperationElement elem = (OperationElement)iter.next();
			SOAInfo info = (SOAInfo)elem.getPDMInfo();
			info.setModeInRegistry ( SOAInfo.ModelInRegistry.NotInRegistry );
		}
	}
	
	private void setNewPDMStampForNotInTeamcenterModels() throws CADPDMException
	{	
		if ( !ObjectUtil.isEmpty ( _elems ) )
		{	
			for ( int i = 0; i < _elems.length; i ++ )
			{	final OperationElement elem = _elems[i];
				final SOAInfo info = (SOAInfo)elem.getPDMInfo();
				if ( info.isInPDM().isFalseOrUnknown() )
				{	final ServiceManager sm = ServiceManagerHolder.get();
					final StampMediator m = (StampMediator)sm.getMediator ( StampMediator.class );
					final Stamp s = m.newPDMStamp ( elem, info );
					info.setPDMStamp ( s );
				}
			}
		}
	}
	/**
	 * An element is kept only if three lookups succeed in turn: a cached PDM identifier, a
	 * permanent identifier, and a PDM identifier resolved from the cached one by SOADatasetHelper.
	 * A failure at any step sends it to notInRegistry and to _modelWithoutRegistryEntry.
	 */
	private void getPermanentIdentifierAndStampFromRegistry (Collection c) throws CADPDMException
	{	final ServiceManager sm = ServiceManagerHolder.get();
		final Registry r = sm.getRegistry();
		final Collection notInRegistry = new ArrayList();
		Iterator iter = c.iterator();
		while ( iter.hasNext() )
		{	final SOAPDMFindInfo fi = (SOAPDMFindInfo)iter.next();
			fi.pdmIDCached = (IManIdentifier)r.getPDMIdentifier ( fi.elem );
			if ( fi.pdmIDCached != null )
			{	LogHolder.debug ( fi.elem, " cached PDM identity is ", fi.pdmIDCached );
				fi.permIdCached = (IManPermanentIdentifier)r.getPermanentIdentifier ( fi.elem );
				if ( fi.permIdCached != null )
				{	final SOAInfo soaInfo = (SOAInfo)fi.elem.getPDMInfo();
					// The single resolved identifier is stored as both the current and the
					// permanent PDM identifier, and the permanent CAD identifier is derived from
					// it.
					IManIdentifier pdmIDPermanent=SOADatasetHelper.getPDMIdentifier ( fi.pdmIDCached );
					if ( pdmIDPermanent != null )
					{	soaInfo.setPDMIdentifier( pdmIDPermanent);
						soaInfo.setPermanentPDMIdentifier ( pdmIDPermanent);
						final CADIdentifier cadIDPermanent = sm.getCADIdentifier ( pdmIDPermanent );
						soaInfo.setPermanentCADIdentifier ( cadIDPermanent );
						soaInfo.setPermanentIdentifier ( fi.permIdCached );
						// The CAD and PDM stamps already on the element are replaced only when the
						// registry holds a reference stamp; otherwise they are left untouched.
						Stamp s = r.getCADReferenceStamp(fi.elem);
						if(s!=null)
						{
							fi.elem.setCADStamp(s);
						}
						Stamp pdmStamp = r.getPDMReferenceStamp ( fi.elem, null, false );
						if ( pdmStamp != null )
						{	fi.elem.getPDMInfo().setPDMStamp(pdmStamp);
						}
					}
					else
					{	notInRegistry.add ( fi );
						_modelWithoutRegistryEntry.add(fi.elem);
					}
				}
				else
				{	notInRegistry.add ( fi );
					_modelWithoutRegistryEntry.add(fi.elem);
				}
			}
			else
			{	notInRegistry.add ( fi );
				_modelWithoutRegistryEntry.add(fi.elem);
			}
		}
		// Removal happens after the loop rather than through the iterator. Later steps therefore
		// see only entries with complete registry data.
		c.removeAll ( notInRegistry );
	}

	protected void loadPDMIdFromPermanentIdentifier ( Collection c ) throws CADPDMException
	{	
		if(_lookForSupersededModel)
			findIdentityOfModelsFromTC ( c );
		else
			refreshModelsFromTC(c);
	}

	private void findIdentityOfModelsFromTC ( Collection c ) throws  CADPDMException
	{	
		final ServiceManager sm = ServiceManagerHolder.get();
		final SOAServiceManager ssm = SOAServiceManagerHolder.get();
		ArrayList<Update.FindOutOfDateDataset> findDatasetsList = new ArrayList<Update.FindOutOfDateDataset>();
		// The list of models and the request list are filled together in the same order, so
		// resp.output[i] answers the i-th entry of toFindModels.
		final ArrayList toFindModels=prepareStructureForServiceCAll ( c, findDatasetsList );
		boolean  usingCustomPolicy=false;
		// The update-dir property policy is switched on only for this service call and restored to
		// the default right after the response arrives.
		if ( sm.getConfig().getUpdatedirUseCustomPolicy() )
		{	ssm.getSOAPropertyPolicyManager().setUpdateDirPropertyPolicy();
			usingCustomPolicy = true;
		}
		final Update.FindOutOfDateDataset[] findDatasets = new Update.FindOutOfDateDataset [findDatasetsList.size()];
		findDatasetsList.toArray(findDatasets);
		final UpdateService updateService = SOAServiceManagerHolder.get().getUpdateService();
		final Update.FindOutOfDateDatasetsResponse resp = updateService.findOutOfDateDatasets(findDatasets);
		SOAServiceManagerHolder.get().getSOARefreshManager().setRefreshed(resp.serviceData);
		if ( usingCustomPolicy )
		{	ssm.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
		}
		Iterator iter = toFindModels.iterator();
		// The counter starts at -1 and is incremented before use, so the first model reads
		// resp.output[0].
		int counter = -1;
		while ( iter.hasNext() )
		{	SOAPDMFindInfo fi = (SOAPDMFindInfo)iter.next();
			counter++;
			// A null output leaves the element untouched. An output with hasError records the
			// element in _modelFailedtoLoadInTC and leaves its status unchanged, so the later
			// status step treats it as not in PDM unless its status was already set.
			if(resp.output[counter]==null)
				continue;
			SOAInfo info = (SOAInfo)fi.elem.getPDMInfo();
			if(resp.output[counter].hasError)
			{
				_modelFailedtoLoadInTC.add(fi.elem);
				continue;
			}
			
			info.setIsRenamedInPDM(resp.output[counter].isRenamed);
			String itemID = info.getItemID();
			String revID = info.getItemRevision();
			LogHolder.debug ( "Finding PDM identity for ", fi.elem, "  initial item/rev is ", itemID, "/", revID );
			if ( fi.pdmIDCached != null && fi.permIdCached!=null)
			{	 
				// An out-of-date answer re-derives the identifier from the returned item, revision
				// and dataset, which carry any rename or supersede; only an up-to-date answer
				// marks the model as in PDM here.
				if(resp.output[counter].outOfDate)
				{	
					SOADatasetHelper.getExistingPDMIdentifier ( resp.output[counter].item, resp.output[counter].itemRevision,
																resp.output[counter].dataset, fi.elem );//Reflect the change for renamed/superseded in teamcenter
				}
				else
					info.setModelIsInPDM();
			}
		}
	}
	
	private void refreshModelsFromTC(Collection c ) throws  CADPDMException
	{
		final ServiceManager sm = ServiceManagerHolder.get();
		final SOAServiceManager ssm = SOAServiceManagerHolder.get();
		ArrayList<Refresh.RefreshInputData> refreshInputDataList = new ArrayList<Refresh.RefreshInputData> ();
		final ArrayList toFindModels=prepareStructureForRefreshServiceCall ( c, refreshInputDataList );
		boolean  usingCustomPolicy=false;
		if ( sm.getConfig().getUpdatedirUseCustomPolicy() )
		{	ssm.getSOAPropertyPolicyManager().setUpdateDirPropertyPolicy();
			usingCustomPolicy = true;
		}
		final Refresh.RefreshInputData[] refreshInputs = new Refresh.RefreshInputData [refreshInputDataList.size()];
		refreshInputDataList.toArray(refreshInputs);
		final RefreshService refreshService = SOAServiceManagerHolder.get().getRefreshService();
		final Refresh.RefreshResponse resp = refreshService.refreshOutOfDateModels(refreshInputs);
		SOAServiceManagerHolder.get().getSOARefreshManager().setRefreshed(resp.serviceData);
		if ( usingCustomPolicy )
		{	ssm.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
		}
		Iterator iter = toFindModels.iterator();
		int counter = -1;
		while ( iter.hasNext() )
		{	SOAPDMFindInfo fi = (SOAPDMFindInfo)iter.next();
			counter++;
			if(resp.output[counter]==null)
				continue;
			SOAInfo info = (SOAInfo)fi.elem.getPDMInfo();
			if(resp.output[counter].hasError)
			{
				_modelFailedtoLoadInTC.add(fi.elem);
				continue;
			}
			
			info.setIsRenamedInPDM(resp.output[counter].isRenamed);
			String itemID = info.getItemID();
			String revID = info.getItemRevision();
			LogHolder.debug ( "Finding PDM identity for ", fi.elem, "  initial item/rev is ", itemID, "/", revID );
			if ( fi.pdmIDCached != null && fi.permIdCached!=null)
			{	 
				if(resp.output[counter].outOfDate)
				{	
					// Unlike the find path, a refresh answer without a dataset clears the
					// component dataset instead of trying to derive an identifier.
					if(resp.output[counter].dataset!=null)
						SOADatasetHelper.getExistingPDMIdentifier ( resp.output[counter].item, resp.output[counter].itemRevision,
																resp.output[counter].dataset, fi.elem );//Reflect the change for renamed/superseded in teamcenter
					else
						info.setIMANComponentDataset(null);
				}
				else
					info.setModelIsInPDM();
			}
		}
	}
	

	private ArrayList prepareStructureForRefreshServiceCall (Collection c, ArrayList<Refresh.RefreshInputData> findDatasetsList ) throws ProgrammerException, CADPDMException
	{	
		final ServiceManager sm = ServiceManagerHolder.get();
		final Registry r = sm.getRegistry();

		// With no rule name, rule stays null and is sent as null on every request.
		RevisionRule rule = null;
		if ( ! ObjectUtil.isEmpty ( _revRuleToApply ) )
		{	rule = SOAServiceManagerHolder.get().getSOARevisionRuleManager().getRevisionRule ( _revRuleToApply );
		}
		
		ArrayList toFindModels=new ArrayList();
//		Check conditions before calling the Teamcenter Service
		final Iterator iter = c.iterator();
		while ( iter.hasNext() )
		{	final SOAPDMFindInfo fi = (SOAPDMFindInfo)iter.next();
			if ( fi.permIdCached != null ){
			
				final String datasetUID = fi.permIdCached.getDatasetUID();
				final String itemUID = fi.permIdCached.getItemUID();
				final String itemRevUID = fi.permIdCached.getItemRevisionUID();
				
				// An entry is skipped only when all three UIDs are null. Example: an entry with
				// only a dataset UID is still sent, with item and itemRevision left unset on its
				// request.
				if ( ! ( (datasetUID == null) &&
					   ( itemUID == null ) && 
					   ( itemRevUID == null ) ) )
				{
					toFindModels.add(fi);
					Refresh.RefreshInputData refreshInputData = new Refresh.RefreshInputData();
					if ( datasetUID != null )
					{	final ModelObject ds = SOAModelManagerHelper.getOrConstructObject ( "Dataset", datasetUID );
						refreshInputData.dataset = (Dataset)ds;
					}
					if ( itemUID != null )
					{	final ModelObject item = SOAModelManagerHelper.getOrConstructObject ( "Item", itemUID );
						refreshInputData.item = (Item)item;
					}
					if ( itemRevUID != null )
					{	final ModelObject itemRev = SOAModelManagerHelper.getOrConstructObject ( "ItemRevision", itemRevUID );
						refreshInputData.itemRevision = (ItemRevision)itemRev;
					}
					// The dataset type is the PDM type that the type map gives for the element's
					// CAD type.
					final String dsType = sm.getTypeMap().pdmType(fi.elem.getCADIdentifier().getCADType()).toString();
					refreshInputData.datasetType=dsType;
					refreshInputData.revisionRule=rule;
					// lastModDate is built in SOAAttributeHelper.locale and set from the dataset
					// modification date of the registry's PDM reference stamp, which is cast to
					// IManStamp.
					refreshInputData.lastModDate=new GregorianCalendar(SOAAttributeHelper.locale);
					final Date date=((IManStamp)r.getPDMReferenceStamp(fi.elem, true)).getIManDatasetModificationDate();
					refreshInputData.lastModDate.setTime(date);
					// The dataset name comes from the permanent PDM identifier set during the
					// registry pass.
					refreshInputData.datasetName = ((IManIdentifier)((SOAInfo)fi.elem.getPDMInfo()).getPermanentPDMIdentifier()).getDatasetName();
					// The released flag and checked-out user come from the registry and are sent
					// along with the dataset reference.
					refreshInputData.isReleased = r.getIsRelease ( fi.elem );
					refreshInputData.checkedOutUser = r.getCheckedOutBy ( fi.elem );
					findDatasetsList.add ( refreshInputData );
				}
			}
		}
		return toFindModels;
	}
	
	
	/**
	 * Mirrors prepareStructureForRefreshServiceCall but builds FindOutOfDateDataset requests. The
	 * same skip rule and the same lockstep ordering between both lists apply.
	 */
	private ArrayList prepareStructureForServiceCAll ( Collection c, ArrayList<Update.FindOutOfDateDataset> findDatasetsList ) throws ProgrammerException, CADPDMException
	{	
		final ServiceManager sm = ServiceManagerHolder.get();
		final Registry r = sm.getRegistry();

		RevisionRule rule = null;
		if ( ! ObjectUtil.isEmpty ( _revRuleToApply ) )
		{	rule = SOAServiceManagerHolder.get().getSOARevisionRuleManager().getRevisionRule ( _revRuleToApply );
		}
		
		ArrayList toFindModels=new ArrayList();
//		Check conditions before calling the Teamcenter Service
		final Iterator iter = c.iterator();
		while ( iter.hasNext() )
		{	final SOAPDMFindInfo fi = (SOAPDMFindInfo)iter.next();
			if ( fi.permIdCached != null ){
			
				final String datasetUID = fi.permIdCached.getDatasetUID();
				final String itemUID = fi.permIdCached.getItemUID();
				final String itemRevUID = fi.permIdCached.getItemRevisionUID();
				
				
				if ( ! ( (datasetUID == null) &&
					   ( itemUID == null ) && 
					   ( itemRevUID == null ) ) )
				{
					toFindModels.add(fi);
					Update.FindOutOfDateDataset findOutofDatasetDs = new Update.FindOutOfDateDataset();

					if ( datasetUID != null )
					{	final ModelObject ds = SOAModelManagerHelper.getOrConstructObject ( "Dataset", datasetUID );
						findOutofDatasetDs.dataset = (Dataset)ds;
					}
					if ( itemUID != null )
					{	final ModelObject item = SOAModelManagerHelper.getOrConstructObject ( "Item", itemUID );
						findOutofDatasetDs.item = (Item)item;
					}
					if ( itemRevUID != null )
					{	final ModelObject itemRev = SOAModelManagerHelper.getOrConstructObject ( "ItemRevision", itemRevUID );
						findOutofDatasetDs.itemRevision = (ItemRevision)itemRev;
					}
					final String dsType = sm.getTypeMap().pdmType(fi.elem.getCADIdentifier().getCADType()).toString();
					findOutofDatasetDs.datasetType=dsType;
					findOutofDatasetDs.revisionRule=rule;
					findOutofDatasetDs.lastModDate=new GregorianCalendar(SOAAttributeHelper.locale);
					final Date date=((IManStamp)r.getPDMReferenceStamp(fi.elem, true)).getIManDatasetModificationDate();
					findOutofDatasetDs.lastModDate.setTime(date);
					findOutofDatasetDs.datasetName = ((IManIdentifier)((SOAInfo)fi.elem.getPDMInfo()).getPermanentPDMIdentifier()).getDatasetName();
					findOutofDatasetDs.isReleased = r.getIsRelease ( fi.elem );
					findOutofDatasetDs.checkedOutUser = r.getCheckedOutBy ( fi.elem );
					findDatasetsList.add ( findOutofDatasetDs );
				}
			}
		}
		return toFindModels;
	}
	
	// FIELDS --------------------------------------------------------------------------------------------------------
	private HashSet _modelWithoutRegistryEntry = null;
	/**
	 * Elements whose Teamcenter answer reported hasError.
	 */
	private HashSet _modelFailedtoLoadInTC = null;
	private OperationElement[] _elems = null;
	/**
	 * Name of the revision rule to look up for the requests; an empty name means no rule.
	 */
	private String _revRuleToApply = null;
	/**
	 * True selects findOutOfDateDatasets, false selects refreshOutOfDateModels; only the
	 * three-argument constructor changes it.
	 */
	private boolean _lookForSupersededModel = true;
}
