/*
 * Expands one node of a PDM folder tree through the Teamcenter SOA CAD data management service and
 * passes the children to an SOAElementCollector. execute runs once per collector. It picks the
 * source model object: the home folder when no folder element was given, otherwise the element's
 * own object. It then dispatches by type: a real Folder goes through expandFoldersForCAD, an Item
 * or ItemRevision through relation lookups driven by pseudo-folder preferences, and a pseudo
 * folder through the relation mapped to its name. The folder expansion preference, the
 * pseudo-folder relation lists and the CAD type name list are static, so every instance shares
 * them. Each expand method returns true when at least one collector add call it checks returns
 * true.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.cad._2007_01.DataManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Folder;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.PSBOMViewRevision;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collects subfolders for folders from the SOAServiceLayer.
 */
public class SOAFolderCollector implements InterruptibleOperation, InterruptibleOperationHelper.SearchOperation
{

	private static final String MSG_PROGRESS = "com.solneno.cadpdm.soa.SOAFolderCollector.msgProgress";
	/**
	 * Message key sent to the alert handler as an INFO alert when the folder expansion's first
	 * partial error carries code 214000.
	 */
	private static final String MSG_ITEMREV_EXPANSION_FAILED = "com.solneno.cadpdm.soa.SOAFolderCollector.msgItemRevExpansionFailed";

	// The element collector
	private SOAElementCollector _ec = null;

	// The folder
	private SOAFolderElement _folder = null;

	/**
	 * Cleared at the start of the first execute call, so a collector expands its node only once;
	 * hasMore reports this flag.
	 */
	private boolean _more = true;

	// Indicates whether or not we preempted the preference for the pseudo
	// folder action, and flattened the children of o folder
	private boolean _flattenFolders = true;

	// Search limit
	private int _limit = -1;

	/**
	 * Shared by all instances; getFolderPref rebuilds it whenever its expItemRev flag differs from
	 * the calling collector's _flattenFolders.
	 */
	private static DataManagement.ExpandFolderForCADPref _prefFolder = null;
	/**
	 * Read by getPseudoFolderPreference on first need and then shared by every instance;
	 * _prefRelation is the combination of the item and revision lists when an item list exists,
	 * otherwise the revision list alone.
	 */
	private static String[] _prefItemRelation = null, _prefItemRevisionRelation = null, _prefRelation = null;
	/**
	 * PDM type names taken from the type map by addPseudoFolder while the list is empty; a related
	 * dataset whose type name is not listed does not produce a pseudo folder.
	 */
	private static List _cadTypeList = new ArrayList();

	/**
	 * Construct a folder collector to be used to find the home folder contents
	 */
	public SOAFolderCollector(SOAFolderCollection collection)
	{
		// _folder stays null here, and execute takes that as the signal to expand the home folder
		// and make the results root entries.
		_ec = new SOAElementCollector(collection);
		// With flattening on, the folder preference also asks for item revisions and their
		// IMAN_specification datasets, which become dataset entries rather than folder children.
		_flattenFolders = true;
	}

	/**
	 * Construct a folder collector to be used to expand a folder or set of
	 * folders
	 */
	public SOAFolderCollector(SOAFolderCollection collection, SOAFolderElement folder)
	{
		_ec = new SOAElementCollector(collection);
		_folder = folder;
		// With flattening off, the items and revisions inside the folder are added as child
		// folders, and their datasets are not listed.
		_flattenFolders = false;
	}

	public boolean hasMore()
	{
		return _more;
	}

	/**
	 * _more is cleared before any server call, so hasMore is false afterwards even if expansion
	 * throws or is cancelled. Returns the result of the chosen expand method, or false on a repeat
	 * call.
	 */
	public boolean execute() throws CADPDMException, UserCancelException, UserPauseException
	{
		if (!_more)
			return false;
		_more = false;

		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		// Gives a pending user cancel a chance to end the operation before the server is
		// contacted.
		om.handleCancel();

		ModelObject folderObject = null;
		if (_folder == null)
		{
			// Expand the home folder contents
			SOAFolderCollection collection = (SOAFolderCollection) _ec.getOperationCollection();
			// The home folder is fetched once and stored on the collection, so later collectors on
			// the same collection reuse it instead of asking the server again.
			folderObject = collection.getFolderObject();
			if (folderObject == null)
			{
				Folder home = SOAFolderHelper.getHomeFolderWithoutContents();
				collection.setFolderObject(home);
				folderObject = home;
			}
			// Set only in home mode, where the found children are added as roots of the
			// collection.
			_ec.setAddAsRoot(true);
			_ec.setBecomeRoot(true);
		}
		else
			folderObject = _folder.getFolderObject();

		// A null model object is accepted only for a pseudo folder, which is expanded from its PDM
		// info and relation name instead of from a model object.
		if ((folderObject == null)
				&& (_folder.getCADIdentifier().getCADType() != IManFolderIdentifier.PSEUDO_FOLDER_TYPE))
			throw new ProgrammerException("Folder object null in " + _folder);

		boolean result = false;
		// instanceof is false for null, so a pseudo folder with no model object passes all three
		// type checks and reaches the pseudo folder branch.
		if (folderObject instanceof Folder)
			result = expandFolder((Folder) folderObject);
		else if (folderObject instanceof Item)
			// expand the item
			result = expandItemWithLoad((Item) folderObject);
		else if (folderObject instanceof ItemRevision)
			// expand the item revision
			result = expandItemRevisionWithLoad((ItemRevision) folderObject);
		else if (_folder.getCADIdentifier().getCADType() == IManFolderIdentifier.PSEUDO_FOLDER_TYPE)
			result = expandPseudoFolder(_folder);
		else
			throw new ProgrammerException("Unrecognized folder object type in " + _folder);

		// Flags the expanded element through setAllRelations(true); home mode has no element, so
		// nothing is flagged there.
		if (_folder != null)
			_folder.setAllRelations(true);

		return result;
	}

	
	/**
	 * No monitoring beyond what execute already does; this simply delegates.
	 */
	public boolean executeWithMonitor() throws CADPDMException, UserCancelException, UserPauseException
	{
		return execute();
	}

	/**
	 * Returns the search limit
	 */
	public int getLimit()
	{
		return _limit;
	}

	/**
	 * Sets the search limit
	 */
	public void setLimit(int limit)
	{
		_limit = limit;
	}

	/**
	 * The preference is cached in a static and rebuilt whenever a collector of the other mode,
	 * flattening or not, asks for it.
	 */
	private DataManagement.ExpandFolderForCADPref getFolderPref() throws CADPDMException
	{
		// Because the cache is static, collectors of both modes used alternately rebuild the
		// preference on every call.
		if ((_prefFolder == null) || (_prefFolder.expItemRev != _flattenFolders))
		{
			DataManagement.ExpandFolderForCADPref p = new DataManagement.ExpandFolderForCADPref();
			p.expItemRev = _flattenFolders;
			// Flattening asks with latestNRevs -1 and a single filter for the IMAN_specification
			// relation limited to every PDM type name in the type map; without flattening
			// latestNRevs is 0 and no filter is set.
			if (_flattenFolders)
			{
				p.latestNRevs = -1;
				p.info = new DataManagement.RelationAndTypesFilter2[] { new DataManagement.RelationAndTypesFilter2() };
				p.info[0].relationName = "IMAN_specification";
				p.info[0].objectTypeNames = ServiceManagerHolder.get().getTypeMap().toPDMStringArray();
			}
			else
				p.latestNRevs = 0;
			_prefFolder = p;
		}
		return _prefFolder;
	}

	private boolean expandFolder(Folder folder) throws CADPDMException, UserCancelException
	{
		boolean result = false;

		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		om.handleCancel();

		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		DataManagement dm = ssm.getCadDataManagementService();
		SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();

		// The expand call runs under an empty property policy; the finally block restores the
		// default even when the call throws, so later calls through the shared policy manager do
		// not inherit the empty one.
		ppm.setEmptyPropertyPolicy();

		DataManagement.ExpandFoldersForCADResponse resp;
		try
		{
			resp = dm.expandFoldersForCAD(new Folder[] { folder }, getFolderPref());
		}
		finally
		{
			ppm.setDefaultPropertyPolicy();
		}

		// Service errors are reported rather than thrown, so any partial output in the response is
		// still processed below. Only the first code of the first partial error is inspected.
		try
		{
			SOAExceptionHelper.handleServiceError(resp.serviceData);
		}
		catch (Exception e)
		{
			int[] errorCode = resp.serviceData.getPartialError(0).getCodes();

			// 214000 means the item revision could not be expanded
			if (errorCode[0] == 214000)
				sm.getAlertHandler().alert(AlertHandler.INFO, MSG_ITEMREV_EXPANSION_FAILED);
			else
				sm.getAlertHandler().alert(e, null);
		}

		SOARefreshManager rm = ssm.getSOARefreshManager();

		// One folder was sent, so only output[0] is read. Each refreshed subfolder is added as a
		// child folder; these adds do not change the returned result.
		Folder[] folders = (Folder[]) rm.refresh(resp.output[0].fstlvlFolders);

		rm.refresh(folders);

		for (int i = 0; i < folders.length; i++)
			_ec.addFolder(_folder, folders[i]);

		if (_flattenFolders)
		{
			// Counted over revisions owned by listed items and over loose revisions, in the same
			// order the fill loops below use.
			int nTuples = 0;
			DataManagement.ExpandFoldersForCADItemOutput[] itemData = resp.output[0].itemsOutput;
			for (int i = 0; i < itemData.length; i++)
			{
				DataManagement.ExpandFoldersForCADItemRevOutput[] revData = itemData[i].itemRevsOutput;
				for (int r = 0; r < revData.length; r++)
					nTuples += revData[r].outputDatasets.length + 1;
			}
			DataManagement.ExpandFoldersForCADItemRevOutput[] itemRevData = resp.output[0].itemRevsOutput;
			for (int r = 0; r < itemRevData.length; r++)
				nTuples += itemRevData[r].outputDatasets.length + 1;

			// Each item revision and each loose revision gets one slot per dataset plus one spare.
			// For example, two revisions with 3 and 0 datasets give 4 + 1 = 5 rows. A revision with
			// no datasets has its item and revision in its spare row; other spare rows stay null.
			// The null check in the add loop skips both as dataset entries.
			ModelObject[][] tuples = new ModelObject[nTuples][3];
			// t carries over from the item-owned revisions into the loose-revision loop, so loose
			// revisions fill the rows that follow.
			int t = 0;
			for (int i = 0; i < itemData.length; i++)
			{
				DataManagement.ExpandFoldersForCADItemRevOutput[] revData = itemData[i].itemRevsOutput;
				for (int r = 0; r < revData.length; r++)
				{
					Dataset[] datasets = revData[r].outputDatasets;
					for (int d = 0; d < datasets.length; d++, t++)
					{
						tuples[t][0] = itemData[i].outputItem;
						tuples[t][1] = revData[r].outputItemRevs;
						tuples[t][2] = datasets[d];
					}
					if (datasets.length == 0)
					{
						tuples[t][0] = itemData[i].outputItem;
						tuples[t][1] = revData[r].outputItemRevs;
					}
					// Steps past the spare row. For a revision with 2 datasets starting at row 5,
					// rows 5 and 6 get the datasets, the loop leaves t at 7, row 7 stays null, and
					// this makes t 8.
					t++;
				}
			}
			// Loose revisions arrive without their item, so they are refreshed and loaded before
			// getExistingItem is asked for each owning item.
			ModelObject[] revisions = new ModelObject[itemRevData.length];
			for (int r = 0; r < itemRevData.length; r++)
				revisions[r] = itemRevData[r].outputItemRevs;
			rm.refresh(revisions, false);

			SOAItemHelper.loadItems(revisions);
			for (int r = 0; r < itemRevData.length; r++)
			{
				Dataset[] datasets = itemRevData[r].outputDatasets;
				for (int d = 0; d < datasets.length; d++, t++)
				{
					tuples[t][0] = SOAItemHelper.getExistingItem(itemRevData[r].outputItemRevs);
					tuples[t][1] = itemRevData[r].outputItemRevs;
					tuples[t][2] = datasets[d];
				}
				if (datasets.length == 0)
				{
					tuples[t][0] = SOAItemHelper.getExistingItem(itemRevData[r].outputItemRevs);
					tuples[t][1] = itemRevData[r].outputItemRevs;
				}
				t++;
			}
			// All collected rows are refreshed in one call before any of them is added to the
			// collection.
			rm.refresh(tuples, false);

			// Update the shared model collections
			om.handleCancel();
			// Rows with no item, revision or dataset are never added as dataset entries. Only the
			// spare row of a revision with no datasets reaches the assembly check below.
			for (t = 0; t < nTuples; t++)
			{
				// Casts accept the null entries of spare rows; those rows fall through to the null
				// check below.
				Item item = (Item) tuples[t][0];
				ItemRevision rev = (ItemRevision) tuples[t][1];
				Dataset dataset = (Dataset) tuples[t][2];
				if ((item != null) && (rev != null) && (dataset != null))
				{
					if (_ec.add(_folder, item, rev, dataset))
						result = true;
				}
                /**************************************************************************
                 ******   Check to see if dataset is empty and Assem DIC is on  ***********
                 *************************************************************************/
                SOAConfig icfg = (SOAConfig) sm.getConfig();
                // When checkout of assemblies is enabled and the revision has a BOM view revision
                // of the default assembly view type, the revision is added with a null dataset.
                // This runs only for the spare row of a revision with no datasets, so each such
                // revision is offered once.
                if (icfg.getCheckoutEnableDIC() && rev!=null && dataset == null) {
                    
                    SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
                    CADType cadType = sm.getCADOperationHandler().getCADHelper().getAssemblyCADType();
                    String view = tm.getDefaultBOMViewType(cadType);
                    PSBOMViewRevision bvr = SOABOMHelper.getBOMViewRevision(rev, view);
                    
                    if (bvr != null){
                        Dataset ds = null;
                        // The null goes through a Dataset-typed local, so the call binds to the
                        // add overload that takes a Dataset.
                        if (_ec.add(_folder, item, rev, ds))
                            result = true;
                    }
                }
			}
		}
		else
		{
			// Only items and revisions are read in this mode; the dataset parts of the response
			// are ignored.
			DataManagement.ExpandFoldersForCADItemOutput[] itemData = resp.output[0].itemsOutput;
			ModelObject[] items = new ModelObject[itemData.length];
			for (int i = 0; i < itemData.length; i++)
				items[i] = itemData[i].outputItem;
			rm.refresh(items, false);

			DataManagement.ExpandFoldersForCADItemRevOutput[] revData = resp.output[0].itemRevsOutput;
			ModelObject[] revisions = new ModelObject[revData.length];
			for (int r = 0; r < revData.length; r++)
				revisions[r] = revData[r].outputItemRevs;
			rm.refresh(revisions, false);

			// Load the properties of the expand item revisions
			SOAItemHelper.loadItems(revisions);

			// Update the shared model collections
			om.handleCancel();
			for (int i = 0; i < items.length; i++)
			{
				// Null entries are skipped; result turns true as soon as any addFolder call
				// returns true.
				if (items[i] != null && _ec.addFolder(_folder, items[i]))
					result = true;
			}
			for (int r = 0; r < revisions.length; r++)
			{
				if (revisions[r] != null && _ec.addFolder(_folder, revisions[r]))
					result = true;
			}
		}
		return result;
	}

	/**
	 * The related objects come from the component item recorded in the folder's PDM info, or from
	 * its component revision when the item is empty. The relation name is looked up in the
	 * relation types map using the folder's string form.
	 */
	private boolean expandPseudoFolder(SOAFolderElement folder) throws CADPDMException, UserCancelException
	{
		boolean result = false;

		SOAServiceManager ssm = SOAServiceManagerHolder.get();

		OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
		om.handleCancel();

		ModelObject[][] otherSideObjects = null;

		SOAInfo info = (SOAInfo) folder.getPDMInfo();
		Item item = info.getIMANComponentItem();
		ItemRevision itemRev = info.getIMANComponentItemRevision();

		String[] prefResult = { (ssm.getSOATypeManager()).getRelationTypesMap().get(folder.toString()) };

		if (!ObjectUtil.isEmpty(item))
			otherSideObjects = SOARelationHelper.getRelationObjects(new Item[] { item }, prefResult);
		else
			otherSideObjects = SOARelationHelper.getRelationObjects(new ItemRevision[] { itemRev }, prefResult);

		SOARefreshManager rm = ssm.getSOARefreshManager();

		// Each related object is refreshed and handled on its own by type: items and folders
		// become child folders, revisions are loaded first and then become child folders, and
		// datasets are added as dataset entries. Objects of any other type are ignored.
		if (!(ObjectUtil.isEmpty(otherSideObjects)))
		{
			for (int i = 0; i < otherSideObjects.length; i++)
			{
				if (!ObjectUtil.isEmpty(otherSideObjects[i]))
				{
					for (int j = 0; j < otherSideObjects[i].length; j++)
					{
						if (otherSideObjects[i][j] instanceof Item)
						{
							ModelObject[] items = { otherSideObjects[i][j] };
							rm.refresh(items, false);
							for (int n = 0; n < items.length; n++)
							{
								if ((items[n] != null) && (_ec.addFolder(_folder, items[n])))
									result = true;
							}
						}
						else if (otherSideObjects[i][j] instanceof ItemRevision)
						{
							ModelObject[] itemRevs = { otherSideObjects[i][j] };
							rm.refresh(itemRevs, false);

							SOAItemHelper.loadItems(itemRevs);
							for (int n = 0; n < itemRevs.length; n++)
							{
								if ((itemRevs[n] != null) && (_ec.addFolder(_folder, itemRevs[n])))
									result = true;
							}
						}
						else if (otherSideObjects[i][j] instanceof Folder)
						{
							ModelObject[] folders = { otherSideObjects[i][j] };
							rm.refresh(folders);
							for (int n = 0; n < folders.length; n++)
							{
								if (((folders[n] != null) && (_ec.addFolder(_folder, folders[n]))))
									result = true;
							}
						}
						else if (otherSideObjects[i][j] instanceof Dataset)
						{
							ModelObject[] datasets = { otherSideObjects[i][j] };
							// A dataset is passed to the collector in a one-element array.
							if (_ec.add(_folder, datasets))
								result = true;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Retries once, after loading the item's revisions, only when the failure carries a
	 * NotLoadedException; any other CADPDMException propagates, and so does a failure of the
	 * second attempt.
	 */
	private boolean expandItemWithLoad(Item item) throws CADPDMException, UserCancelException
	{
		boolean result = false;

		try
		{
			result = expandItem(item);
		}
		catch (CADPDMException e)
		{
			if (!SOAExceptionHelper.hasNotLoadedException(e))
				throw e;
			LogHolder.debug("NotLoadedException while expanding item, trying to load and expand again");
			SOAItemHelper.loadItemRevisions(new Item[] { item });
			result = expandItem(item);
		}

		return result;
	}

	/**
	 * Same single retry as for items, but it loads the revision's CAD datasets before trying
	 * again.
	 */
	private boolean expandItemRevisionWithLoad(ItemRevision rev) throws CADPDMException, UserCancelException
	{
		boolean result = false;

		try
		{
			result = expandItemRevision(rev);
		}
		catch (CADPDMException e)
		{
			if (!SOAExceptionHelper.hasNotLoadedException(e))
				throw e;
			LogHolder.debug("NotLoadedException while expanding item revision, trying to load and expand again");
			SOADatasetHelper.findCADDatasets(new ItemRevision[] { rev });
			result = expandItemRevision(rev);
		}

		return result;
	}

	private boolean expandItem(Item item) throws CADPDMException, UserCancelException
	{
		boolean result = false;
		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();

		// The preferences are read on first use; if the item list is still null afterwards, it is
		// read again on every later call.
		if ((_prefItemRelation == null))
			getPseudoFolderPreference();

		if (_prefItemRelation != null)
		{
			ModelObject[][] otherSideObjects = SOARelationHelper.getRelationObjects(new Item[] { item },
					_prefItemRelation);
			String[] prefResult = (SOAServiceManagerHolder.get().getSOATypeManager()).getActualRelationType(
					_prefItemRelation, _prefRelation);
			// Pseudo folders for the preferred item relations are added first, then every loaded
			// revision is added as a child folder.
			result = addPseudoFolder(prefResult, otherSideObjects, item);
		}
		// Add children that are possibly added outside link
		ModelObject[] revisions = SOAItemHelper.loadItemRevisions(new Item[] { item })[0];

		for (int i = 0; i < revisions.length; i++)
		{
			om.handleCancel();
			if ((revisions[i] != null) && (_ec.addFolder(_folder, revisions[i])))
				result = true;
		}
		return result;
	}

	private boolean expandItemRevision(ItemRevision rev) throws CADPDMException, UserCancelException
	{
		boolean result = false;

		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		if (_prefItemRevisionRelation == null)
			getPseudoFolderPreference();
		ModelObject[][] otherSideObjects = null;
		if (_prefItemRevisionRelation != null)
		{
			otherSideObjects = SOARelationHelper.getRelationObjects(new ItemRevision[] { rev },
					_prefItemRevisionRelation);
			String[] prefResult = (SOAServiceManagerHolder.get().getSOATypeManager()).getActualRelationType(
					_prefItemRevisionRelation, _prefRelation);
			result = addPseudoFolder(prefResult, otherSideObjects, rev);
		}

		// Index 0 holds the CAD datasets of the single revision passed.
		ModelObject[] datasets = SOADatasetHelper.findCADDatasets(new ItemRevision[] { rev })[0];
		Object[] obj = {};
		boolean next = false;

		List<ModelObject> datasetsToProcess = new ArrayList<ModelObject>(datasets.length);
		// Datasets are listed only when the revision preference produced relation results. A
		// dataset found in any relation row is left out, because its pseudo folder already shows
		// it. For example, with datasets A, B and C, and B in a relation row, only A and C are
		// added.
		if (otherSideObjects != null)
		{
			if (!ObjectUtil.isEmpty(datasets))
			{
				for (int x = 0; x < datasets.length; x++)
				{
					// Skip datasets already shown in a pseudo folder
					next = false;
					for (int y = 0; y < otherSideObjects.length; y++)
					{
						if (otherSideObjects[y] != null)
						{
							for (int i = 0; i < otherSideObjects[y].length; i++)
							{
								if ((datasets[x] != null) && (otherSideObjects[y][i].equals(datasets[x])))
								{
									next = true;
									break;
								}
							}
						}
					}
					if (!next)
						datasetsToProcess.add(datasets[x]);
				}
				obj = datasetsToProcess.toArray();
			}
		}
		// Each remaining dataset is added under the revision's existing item, with a cancel check
		// before each add.
		if (!ObjectUtil.isEmpty(obj))
		{
			Item item = SOAItemHelper.getExistingItem(rev);
			for (int i = 0; i < obj.length; i++)
			{
				om.handleCancel();
				if (_ec.add(_folder, item, rev, (Dataset) obj[i]))
					result = true;
			}
		}
           /**************************************************************************
            ******   Check to see if dataset is empty and Assem DIC is on  ***********
            *************************************************************************/
			SOAConfig icfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
            // An assembly revision is added with a null dataset only when no datasets are listed.
            if (icfg.getCheckoutEnableDIC() && rev!=null && obj.length == 0) {
            
                SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
                CADType cadType = sm.getCADOperationHandler().getCADHelper().getAssemblyCADType();
                String view = tm.getDefaultBOMViewType(cadType);
                PSBOMViewRevision bvr = SOABOMHelper.getBOMViewRevision(rev, view);
                
                if (bvr != null){
                    Dataset ds = null;
                    if (_ec.add(_folder, SOAItemHelper.getExistingItem(rev), rev, ds))
                        result = true;
                }
            }
		// obj is still empty when no datasets remained, which is the case the assembly check above
		// acts on.
		return result;
	}

	/**
	 * Fills the static relation lists shared by every collector; expandItem and expandItemRevision
	 * call it while their list is still null.
	 */
	private void getPseudoFolderPreference()
	{
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		SOAPreferenceManager pm = ssm.getSOAPreferenceManager();
		_prefItemRelation = pm.getItemPseudoFolderPreference();
		_prefItemRevisionRelation = pm.getItemRevisionPseudoFolderPreference();
		if (_prefItemRelation != null)
		{
			// This branch reads the revision list's length, so the revision preference must be
			// non-null whenever the item preference is.
			int size = _prefItemRelation.length + _prefItemRevisionRelation.length;
			_prefRelation = new String[size];
			_prefRelation = ObjectUtil.addArray(_prefItemRelation, _prefItemRevisionRelation);
		}
		else
		{
			int size = (_prefItemRevisionRelation == null) ? 0 : _prefItemRevisionRelation.length;
			_prefRelation = new String[size];
			_prefRelation = _prefItemRevisionRelation;
		}
	}

	/**
	 * prefResult[j] names the relation whose related objects are in otherSideObjects[j], so both
	 * arrays must match in order, and otherSideObjects must have at least as many rows as
	 * prefResult has names. For each relation, the first qualifying object whose pseudo folder the
	 * collector accepts ends the scan of that row, so each relation adds at most one pseudo
	 * folder.
	 */
	private boolean addPseudoFolder(String[] prefResult, ModelObject[][] otherSideObjects, Object obj)
			throws CADPDMException, UserCancelException
	{
		boolean result = false;
		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		String cadType = null;
		// Filled once from the type map; later calls reuse the same list.
		if (ObjectUtil.isEmpty(_cadTypeList))
		{
			String[] cadType1 = new String[0];
			cadType1 = sm.getTypeMap().toPDMStringArray();
			_cadTypeList = Arrays.asList(cadType1);
		}
		for (int j = 0; j < prefResult.length; j++)
		{
			om.handleCancel();
			if (!ObjectUtil.isEmpty(otherSideObjects[j]))
			{
				for (int k = 0; k < otherSideObjects[j].length; k++)
				{
					cadType = otherSideObjects[j][k].getTypeObject().getName();

					// An item, revision or folder always qualifies, while a dataset qualifies only
					// when its type name is a PDM type from the type map.
					if ((otherSideObjects[j][k] instanceof Item)
							|| (otherSideObjects[j][k] instanceof ItemRevision)
							|| ((otherSideObjects[j][k] instanceof Dataset) && (_cadTypeList.contains(cadType)))
							|| (otherSideObjects[j][k] instanceof Folder))
					{
						CADIdentifier id = getCADIdForPseudoFolder(obj, prefResult[j]);
						if (_ec.addFolder(_folder, id))
						{
							result = true;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	 /**
	  * The identifier's UID is the item's or revision's UID with the relation name appended. The
	  * same object and relation always give the same identifier, and different relations on one
	  * object give different ones.
	  */
	 public CADIdentifier getCADIdForPseudoFolder(Object obj, String relation)
	{
		String uid = "";

		if (obj instanceof Item)
		{
			Item item = (Item) obj;
			uid = item.getUid().concat(relation);
		}
		else if (obj instanceof ItemRevision)
		{
			ItemRevision irev = (ItemRevision) obj;
			uid = irev.getUid().concat(relation);
		}
		CADIdentifier id = new IManFolderIdentifier(relation, uid, IManFolderIdentifier.PSEUDO_FOLDER_TYPE);
		return id;

	}
}
