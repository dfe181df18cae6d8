package com.solneno.ipemsoa;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Folder;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AbstractCheckInCollection;
import com.solneno.cadpdm.BOMOption;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PECADRelation;
import com.solneno.cadpdm.pe.PECheckInCollection;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEOperationElement;
import com.solneno.cadpdm.soa.SOACheckInCollection;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAIDMediator;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAModelManagerHelper;
import com.solneno.cadpdm.soa.SOARelationCache;
import com.solneno.util.LogHolder;

import java.util.Iterator;

/**
 * Check-in options for one operation, seeded from the SOA configuration and changeable through the
 * setters afterwards.
 */
class CheckInCollectionImpl extends AbstractCheckInCollection implements
		PECheckInCollection, SOACheckInCollection {

	private boolean _preciseBOM = false;
	private boolean _preciseBOMPreserve = true;
	private boolean _preciseRelation = false;
	private boolean _preciseRelationPreserve = true;
	private boolean _preciseRelationMaster = false;
	private boolean _preciseRelationMasterPreserve = true;
	private boolean _addNewToNewStuff;
	private boolean _addOnlyNewItemsToSelected; 
	private Folder _selectedFolder = null;
	private BOMOption _bomSuppressed = null;

	CheckInCollectionImpl() throws CADPDMException {
		// get user attributes from the configuration file
		final SOAConfig cfg = (SOAConfig) ServiceManagerHolder.get()
				.getConfig();

		// Field initializers are overwritten here, so the configuration decides the defaults, not
		// the declared values. The cast to SOAConfig fails if the service manager holds another
		// Config type.
		_preciseBOM = cfg.getIManPreciseBOM();
		_preciseBOMPreserve = cfg.getIManPreciseBOMPreserve();
		_preciseRelation = cfg.getIManPreciseRelation();
		_preciseRelationPreserve = cfg.getIManPreciseRelationPreserve();
		_preciseRelationMaster = cfg.getIManPreciseRelationMaster();
		_preciseRelationMasterPreserve = cfg
				.getIManPreciseRelationMasterPreserve();
		_addNewToNewStuff = cfg.getIManAddToNewStuff();
		_addOnlyNewItemsToSelected = cfg.getIManAddOnlyNewToSelected();
		_bomSuppressed = cfg.getIManBOMSuppressed();
	}
	@Override
	public OperationElement newOperationElement(CADIdentifier id) {
		return ServiceManagerHolder.get().newCheckInElement(id);
	}

	@Override
	protected void logHead() {
		super.logHead();

		LogHolder.debug("Precise BOMs? ", LogHolder.wrap(_preciseBOM));
		LogHolder.debug("Precise relations? ", LogHolder.wrap(_preciseRelation));
		LogHolder.debug("Precise master relations? ", LogHolder
				.wrap(_preciseRelationMaster));

		LogHolder
				.debug("Preserve BOM precision? ", LogHolder.wrap(_preciseBOMPreserve));
		LogHolder.debug("Preserve relation precision? ", LogHolder
				.wrap(_preciseRelationPreserve));
		LogHolder.debug("Preserve master relation precision? ", LogHolder
				.wrap(_preciseRelationMasterPreserve));
		LogHolder.debug("Add new items to NewStuff? ", LogHolder
				.wrap(_addNewToNewStuff));
	}

	@Override
	public OperationElement newOperationElement(PDMIdentifier id, 
			Item item, ItemRevision rev, com.teamcenter.soa.client.model.strong.Dataset ds) throws CADPDMException {
		SOAIDMediator m = (SOAIDMediator) ServiceManagerHolder.get()
				.getMediator(SOAIDMediator.class);
		CADIdentifier cadID = m.getCADIdentifier(item, rev, ds);
		OperationElement elem = newOperationElement(cadID);
		SOAInfo info = (SOAInfo) elem.getPDMInfo();
		info.setPDMIdentifier(id);
		info.setIMANComponentItem(item);
		info.setIMANComponentItemRevision(rev);
		info.setIMANComponentDataset(ds);
		return elem;
	}
	
	
	/**
	 * Retrieve the precise BOM flag.
	 * @return true is precision is to be maintained; false if not.
	 */
	@Override
	public boolean isPreciseBOM() {
		return _preciseBOM;
	}

	/**
	 * Set the precise BOM flag.
	 * @param precise true is precision is to be maintained; false, if not.
	 */
	@Override
	public void setPreciseBOM(boolean precise) {
		_preciseBOM = precise;
	}

	/**
	 * Retrieve the preserve existing precise BOM flag.
	 * @return true if precision is to be maintained from existing information; false if not.
	 */
	@Override
	public boolean isPreciseBOMPreserve() {
		return _preciseBOMPreserve;
	}

	/**
	 * Set the preserve existing precise BOM flag.
	 * @param preserve true if precision is to be maintained from existing information; false if not.
	 */
	@Override
	public void setPreciseBOMPreserve(boolean preserve) {
		_preciseBOMPreserve = preserve;
	}

	/**
	 * Retrieve the precise relation flag.
	 * @return true if create non-occurrence relations; false otherwise.
	 */
	@Override
	public boolean isPreciseRelation() {
		return _preciseRelation;
	}

	/**
	 * Sets the precise relation flag.
	 * @param precise true if create non-occurrence relations; false otherwise.
	 */
	@Override
	public void setPreciseRelation(boolean precise) {
		_preciseRelation = precise;
	}

	/**
	 * Retrieves the preserve precise relation flag.
	 * @return true if preserve non-occurrence relations in an existing relation; false otherwise.
	 */
	@Override
	public boolean isPreciseRelationPreserve() {
		return _preciseRelationPreserve;
	}

	/**
	 * Sets the preserve precise relation flag.
	 * @param preserve true if preserve non-occurrence relations in an existing relation; false otherwise.
	 */
	@Override
	public void setPreciseRelationPreserve(boolean preserve) {
		_preciseRelationPreserve = preserve;
	}

	/**
	 * Retrieves the precise master relation flag.
	 * @return true if handle master overrides of existing master relation; false otherwise.
	 */
	@Override
	public boolean isPreciseRelationMaster() {
		return _preciseRelationMaster;
	}

	/**
	 * Sets the precise master relation flag.
	 * @param precise true if handle master overrides of existing master relation; false otherwise.
	 */
	@Override
	public void setPreciseRelationMaster(boolean precise) {
		_preciseRelationMaster = precise;
	}

	/**
	 * Retrieves the preserve precise master relation flag.
	 * @return true if preserve existing master overrides; false otherwise.
	 */
	@Override
	public boolean isPreciseRelationMasterPreserve() {
		return _preciseRelationMasterPreserve;
	}

	/**
	 * Sets the preserve precise master relation flag.
	 * @param preserve true if preserve existing master overrides; false otherwise.
	 */
	@Override
	public void setPreciseRelationMasterPreserve(boolean preserve) {
		_preciseRelationMasterPreserve = preserve;
	}

	/**
	 * Retrieves the flag that indicates whether the items and assemblies
	 * are added to the NewStuff folder in Teamcenter when uploaded to Teamcenter.
	 * @return true if adding items and assemblies to the NewStuff folder; false otherwise.
	 */
	@Override
	public boolean getAddNewToNewStuff() {
		return _addNewToNewStuff;
	}

	/**
	 * Sets the flag that indicates whether the items and assemblies 
	 * are added to the NewStuff folder in Teamcenter when uploaded to Teamcenter.
	 * @param addNew true to add items and assemblies to the NewStuff folder; false otherwise.
	 */
	@Override
	public void setAddNewToNewStuff(boolean addNew) {
		_addNewToNewStuff = addNew;
	}
	
	@Override
	public boolean getAddOnlyNewToSelected()
	{
		return _addOnlyNewItemsToSelected;
	}

	@Override
	public void setAddOnlyNewToSelected(boolean addOnlyNew)
	{
		_addOnlyNewItemsToSelected = addOnlyNew;
	}
	
	@Override
	public Folder getSelectedFolder()
	{
		return _selectedFolder;
	}
	@Override
	public void setSelectedFolder(Folder folder)
	{
		_selectedFolder = folder;
	}
	
	public BOMOption getSOABOMSuppressed()
	{
		return _bomSuppressed;
	}
	public void setSOABOMSuppressed(BOMOption option)
	{
		_bomSuppressed = option;
	}

	/**
	 * Always false unless the assembly part occurrence option for auxiliary files is on in the
	 * configuration.
	 */
	@Override
	public boolean isMultiRepModel(final OperationElement elem) throws CADPDMException {
		
		boolean results = false;
		
		final Config cfg = ServiceManagerHolder.get().getConfig();
		
		if(cfg.getCheckInAuxfilesAssemblyPartOccurrences()) 
		{
			com.teamcenter.soa.client.model.strong.ItemRevision ir = SOAItemHelper.getExistingItemRev(elem);
			if(ir != null)
			{
				com.teamcenter.soa.client.model.ModelObject[] specs = null;
				specs = SOARelationCache.getRelated(ir, "IMAN_specification");
				
				int cnt = 0;
				for(int inx=0; inx < specs.length; inx++)
				{
					// If the type cannot be loaded it stays empty and that specification is not
					// counted.
					String type = "";
					try {
						SOAModelManagerHelper.assertPropertyLoaded(specs[inx], "object_type");
						type = SOAModelManagerHelper.getModelTypeName(specs[inx]);
					} catch (NotLoadedException e) {
						e.printStackTrace();
					}
					if (type != null && type.equalsIgnoreCase("ProPrt"))
					{
						cnt++;
						// Stopping at the second ProPrt is enough, because the caller only needs
						// to know whether there are two or more.
						if (cnt > 1) break;//to cover the scenario of 2 or more reps
					}
				}
				// A multi-rep model needs more than one ProPrt specification, plus at least one
				// specification whose name differs from the item id, ignoring case. The name test
				// covers every specification, not only the ProPrt ones.
				if (cnt > 1)
				{
					for(int inx=0; inx < specs.length; inx++)
					{
						String itemID = "";
						String dsName = "";
						try {
							SOAModelManagerHelper.assertPropertyLoaded(specs[inx], "object_name");
							dsName = SOAModelManagerHelper.reflectGetProperty(specs[inx], "object_name").getStringValue();
							SOAModelManagerHelper.assertPropertyLoaded(ir, "item_id");
							itemID = ir.get_item_id();
						} catch (NotLoadedException e) {
							e.printStackTrace();
						}
						if(dsName != null && itemID != null && dsName.equalsIgnoreCase(itemID) == false)
						{
							return true;
						}
					}
				} 
			}
			else
			{
				//no item revision exists yet in Teamcenter
				Iterator iter = getIterator();
				
				String dsType = SOADatasetHelper.getDatasetTypeString(elem);
				while (iter.hasNext()) 
				{
					final OperationElement localelem = (OperationElement) iter
					.next();
					// This compares references, so an element with an equal but distinct
					// identifier object still counts as another element.
					if (elem.getCADIdentifier() != localelem
							.getCADIdentifier()) 
					{
						String localdsType = SOADatasetHelper.getDatasetTypeString(localelem);
						if(localelem.hasSameItem(elem) && localdsType.equalsIgnoreCase(dsType) && dsType.equalsIgnoreCase("ProPrt"))	
						{
							return true;
						}
					}
				}
			}
		}
		
		return results;
	}

	/**
	 * True if any element in the collection is a multi-rep model. An element whose check throws is
	 * logged and skipped instead of stopping the scan.
	 */
	@Override
	public boolean hasMultiRepModel() 
	{
		boolean results = false;
		final Config cfg = ServiceManagerHolder.get().getConfig();
		
		if(cfg.getCheckInAuxfilesAssemblyPartOccurrences())
		{
			final Iterator iter = getIterator();
			while (iter.hasNext()) 
			{
				final OperationElement elem = (OperationElement) iter
				.next();
				try {
					if(isMultiRepModel(elem)) return true;
				} catch (CADPDMException e) {
					LogHolder.debug(e.getLocalizedMessage());
				}
			}
		}
		return results;
	}
	
	/**
	 * This checks only the direct children of elem, not elem itself. Children missing from the
	 * collection are skipped.
	 */
	@Override
	public boolean hasMultiRepModel(final OperationElement elem) {
	
		boolean results = false;
		final Config cfg = ServiceManagerHolder.get().getConfig();
		
		if(cfg.getCheckInAuxfilesAssemblyPartOccurrences())
		{
			OperationCollection c = elem.getOperationCollection();
			CADRelation[] cr = elem.getRelations();
			for(int inx=0; inx < cr.length; inx++)
			{
				CADIdentifier cadID = cr[inx].getChild();
				OperationElement cElem = c.get(cadID);
				try {
					// The null check sits inside the try only for grouping; it never throws.
					if(cElem == null) continue;
					
					if(isMultiRepModel(cElem)) return true;
				} catch (CADPDMException e) {
					LogHolder.debug(e.getLocalizedMessage());
				}
			}	
			
		}
		
		return results;
	}
	
	@Override
	public boolean hasAssemblyFeature() throws CADPDMException {
		boolean results = false;
		final Config cfg = ServiceManagerHolder.get().getConfig();
		if (cfg.getCheckInAuxfilesAssemblyFeature()) {
			final Iterator iter = getIterator();
			while (iter.hasNext()) {
				final PEOperationElement elem = (PEOperationElement) iter.next();
				if (elem.hasAssemblyFeature()){
					results = true;
					break;
				}
			}
		}
		return results;
	}

	/**
	 * featureIDPath is a chain of occurrence ids separated by "~", walked downward from each root
	 * element. For example, "a~b" matches occurrence a under a root, then occurrence b under that
	 * child. The result is true only when the last occurrence's relation has an assembly feature
	 * greater than 0.
	 */
	@Override
	public boolean isVariable(String featureIDPath) throws CADPDMException {
		boolean results = false;
		final Config cfg = ServiceManagerHolder.get().getConfig();
		String[] childModelItemIDArr = featureIDPath.split("~");
		int childModelItemIDArrLen = childModelItemIDArr.length;
		OperationElement elem = null;
		final Iterator iter = getIteratorRootOnly();
		if (cfg.getCheckInAuxfilesAssemblyFeature()) {
		
			while (iter.hasNext()) {
				
				elem = (OperationElement)iter.next();
				for(int iny=0; iny < childModelItemIDArrLen; iny++) {
					CADRelation[] cRels = elem.getRelations();
					for(int inx=0; inx < cRels.length; inx++) {
				
						CADOccIdentifier cadOccID = cRels[inx].getCADOccIdentifier();
						if (cadOccID!= null) 
						{
							String cadOccIDStr = cadOccID.toString();
							if(cadOccIDStr.equalsIgnoreCase(childModelItemIDArr[iny])) {
								// The walk moves down to the matched child, so the next path
								// segment is matched against that child's relations. If no
								// relation matches, elem stays where it is and the next segment is
								// tried at the same level.
								elem = get(cRels[inx].getChild());
								if (iny == childModelItemIDArrLen-1) {
									PECADRelation cr = (PECADRelation)cRels[inx];
								
									if( cr.getAssemblyFeature() > 0) {
										return true;
									}
								}
								break;
							}
						}	
					}
				}
			}
		}
	
		return results;
	}

	/**
	 * Returns the file of the UDF source recorded on the existing dataset through its
	 * IPEM_dependency relation. It returns null when there is no revision, no dataset or no
	 * dependency.
	 */
	@Override
	public String udfSourceInTeamcenter(OperationElement udfElem)
			throws CADPDMException {

		String udfFile = null;
		com.teamcenter.soa.client.model.strong.ItemRevision ir = SOAItemHelper.getExistingItemRev(udfElem);
		if(ir != null)
		{
			com.teamcenter.soa.client.model.strong.Dataset ds = SOADatasetHelper.getExistingDataset(udfElem);
			if(ds != null)
			{
				com.teamcenter.soa.client.model.ModelObject[] mo = null;
				mo = SOARelationCache.getRelated(ds, "IPEM_dependency");
				if(mo != null && mo.length > 0)
				{
					//Only the first source reference is used
					if(mo[0] instanceof Item)
					{
						final Item srcRef = (Item)mo[0];
						try {
							// If item_id is not loaded, udfFile stays null and that null is still
							// passed to getActualFile.
							udfFile = srcRef.get_item_id();
						} catch (NotLoadedException e) {
							LogHolder.debug(e.getLocalizedMessage());
						}
						udfFile = PEModelHelper.getActualFile(udfFile);
						
					}
					// Both instanceof checks run, but at most one can match a given object.
					if(mo[0] instanceof ItemRevision)
					{
						final ItemRevision srcRef = (ItemRevision)mo[0];
						try {
							udfFile = srcRef.get_item_id();
						} catch (NotLoadedException e) {
							LogHolder.debug(e.getLocalizedMessage());
						}
						udfFile = PEModelHelper.getActualFile(udfFile);
					}
				}
			}
		}
		return udfFile;
	}



	/**
	 * Returns an Iterator that iterates over the series of OperationElement objects. 
	 * @return an Iterator that iterates over the series of OperationElement objects.
	 */
	@Override
	public Iterator getIterator() {
		// The display check-in iterator wraps the base iterator. getIterator, hasMultiRepModel and
		// the no-revision branch of isMultiRepModel all see that filtered view.
		return IteratorHelper.newDisplayCheckInElemsIterator(super.getIterator());
	}

	@Override
	public boolean canRenameUnresolvedModelInCAD() {
		return true;
	}
	
}
