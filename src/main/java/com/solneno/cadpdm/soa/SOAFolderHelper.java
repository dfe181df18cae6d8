/*
 * Wraps Teamcenter SOA service calls for folders, with Items and ItemRevisions also treated as
 * folders: it finds a user's folder by name, creates and renames folders, expands a folder to its
 * child folders, links objects into a folder through "contents" relations, and builds an
 * IManFolderIdentifier from a folder object. Most methods get services from
 * SOAServiceManagerHolder, make one service call, pass the returned serviceData to
 * SOAExceptionHelper, and send the results through the SOARefreshManager so that their properties
 * are loaded. The only shared state is the expansion preference, built on first use and kept in a
 * static field. deleteFolder works on an OperationCollection rather than on the server.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.cad._2007_01.DataManagement;
import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core._2006_03.DataManagement.CreateFolderInput;
import com.teamcenter.services.strong.core._2006_03.DataManagement.CreateFoldersResponse;
import com.teamcenter.services.strong.core._2006_03.DataManagement.CreateRelationsResponse;
import com.teamcenter.services.strong.core._2006_03.DataManagement.Relationship;
import com.teamcenter.services.strong.core._2007_01.DataManagement.VecStruct;
import com.teamcenter.services.strong.query.FinderService;
import com.teamcenter.services.strong.query._2007_06.Finder.FindWorkspaceObjectsOutput;
import com.teamcenter.services.strong.query._2007_06.Finder.FindWorkspaceObjectsResponse;
import com.teamcenter.services.strong.query._2007_06.Finder.WSOFindCriteria;
import com.teamcenter.services.strong.query._2007_06.Finder.WSOFindSet;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Folder;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMConnection;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
  * A helper class that provides IManFolderIdentifier specific methods.
  */
public class SOAFolderHelper {

	/**
	 * Values compared with the configured check-in folder prompt mode in isFolderPromptNeeded;
	 * NEVER, like any other unlisted value, reaches the default branch and means no prompt.
	 */
	public static final int NEVER = 0;
	public static final int NEW = 1;
	public static final int ALWAYS = 2;

	/**
	 * Expansion preference shared by every getChildFolderList call; getFolderPref builds it once.
	 */
	private static DataManagement.ExpandFolderForCADPref _prefFolder = null;
	/**
	 * Message key that getChildFolderList sends to the alert handler when expansion fails with
	 * error code 214000.
	 */
	private static final String MSG_ITEMREV_EXPANSION_FAILED =
		"com.solneno.cadpdm.soa.SOAFolderCollector.msgItemRevExpansionFailed";

	public static final boolean SHOW_DISPLAYNAME = true;
	
	/** Private to prevent instantiation. */
	private SOAFolderHelper() {}

	/**
	  * Gets the folderPref object.
	  * @return DataManagement.ExpandFolderForCADPref returns a default folderPref object for various uses.
	  * @exception CADPDMException if any exception occurs.
	  */
	private static DataManagement.ExpandFolderForCADPref getFolderPref() throws CADPDMException
	{
		// Built only on the first call; later calls return the same instance, so changing its
		// fields would affect every later expansion.
		if (_prefFolder == null)
		{
			DataManagement.ExpandFolderForCADPref pref = new DataManagement.ExpandFolderForCADPref();
			// The request turns item revision expansion off and sets the revision count to 0.
			pref.expItemRev = false;
			pref.latestNRevs = 0;
			_prefFolder = pref;
		}
		return _prefFolder;
	}

	/**
	 *	Determines whether the folder prompt needs to be shown.
	 *
	 *	@param c	Collection of objects being checked in
	 *
	 *	@return Whether the folder prompt needs to be shown.
	 *
	 *	@exception CADPDMException
	 */
	public static boolean isFolderPromptNeeded(SOACheckInCollection c)
		throws CADPDMException
	{
		// A folder already selected on the collection means no prompt, whatever mode is
		// configured.
		if (c.getSelectedFolder() != null)
			return false;

		boolean result = false;

		SOAConfig scfg = (SOAConfig)ServiceManagerHolder.get().getConfig();
		switch (scfg.getIManCheckInFolderPrompt())
		{
		// NEW prompts only if at least one operand has no existing item; the loop stops at the
		// first one found. With three operands where only the second has no item, the result is
		// true after two lookups.
		case NEW:
			Iterator iter =
				IteratorHelper.newOperandIterator(c.getIterator());
			while (iter.hasNext())
			{
				OperationElement elem = (OperationElement)iter.next();
				if (SOAItemHelper.getExistingItem(elem) == null)
				{
					result = true;
					break;
				}
			}
			break;

		// ALWAYS prompts without looking at the operands.
		case ALWAYS:
			result = true;
			break;

		default:
			result = false;
		}

		return result;
	}

	/**
	 * Add the given objects to the given Folder.
	 */
	public static void addToFolder(Folder folder, Collection components) throws CADPDMException
	{
		// Nothing is sent to the server when the collection is empty.
		if (!ObjectUtil.isEmpty(components))
		{
			int n = components.size();
			// One relationship per component, with the folder as primary and the component as
			// secondary, so every element must be a ModelObject or the cast fails.
			Relationship[] rels = new Relationship[n];
			Iterator iter = components.iterator();
			int i = 0;
			while (iter.hasNext())
			{
				rels[i] = new Relationship();
				rels[i].primaryObject = folder;
				rels[i].secondaryObject = (ModelObject)iter.next();
				rels[i].relationType = "contents";			
				i++;
			}
			DataManagementService dmService = SOAServiceManagerHolder.get().getDataManagementService();
			CreateRelationsResponse resp = dmService.createRelations(rels);
			// The already-in-target-folder code is passed to the error handler on its own, so
			// adding an object that the folder already holds is handled apart from other errors.
			SOAExceptionHelper.handleServiceError(resp.serviceData, new int[]{SOAExceptionHelper.CODE_OBJECT_ALREADY_IN_TARGET_FOLDER}, true);
		}
	}

	/**
	 * Is given ModelObject a Folder, Item or ItemRevision?
	 */
	public static boolean isFolder(ModelObject object)
	{
		// These are the same three types that newIManFolderIdentifier accepts; any other
		// ModelObject makes it throw.
		return (object instanceof Folder || object instanceof Item
			|| object instanceof ItemRevision);
	}

	/**
	 *	Finds a Folder (waypoint) belonging to the active user (by name).
	 *	@return folder the folder.
	 *
	 *	@exception throws a CADPDMException.
	 */
	public static Folder getExistingFolderForUser(String name) throws CADPDMException
	{
		Folder result = null;

		LogHolder.log(Log.INFO, "Inside SOAFolderHelper.getExistingFolderForUser");

		try
		{
			// This method is to find the IManFolder with given folder name
			// and given user. The method returns only one found object.
			SOAServiceManager ssm = SOAServiceManagerHolder.get();
			FinderService finder = ssm.getFinderService();
			WSOFindSet[] findSet = new WSOFindSet[1];
			
			PDMConnection connection = ServiceManagerHolder.get().getPDMConnection();
			DataManagementService dm = ssm.getDataManagementService();
			// The group member's "the_group" property is loaded here because the find criteria
			// read it below.
			ModelObject[] toLoad = {((SOAConnection)connection).getGroupMember()};

			ServiceData sd = dm.getProperties(toLoad, new String[] {"the_group"});

			// A null ServiceData ends the method with null, and no search is made.
			if (sd == null)
			{
				LogHolder.log(Log.WARNING, "Error while getting group properties during folder find");
				return result;
			}

			// One find set with one criterion: objects of type Folder that have the given name,
			// are owned by the session user and belong to the group member's group, in
			// WSO_scope_All.
			findSet[0] = new WSOFindSet();
			findSet[0].criterias = new WSOFindCriteria[1];
			findSet[0].criterias[0] = new WSOFindCriteria();
			findSet[0].criterias[0].objectType = "Folder";
			findSet[0].criterias[0].objectName = name; //name of the folder
			findSet[0].criterias[0].owner = ((SOAConnection)connection).getUser();
			findSet[0].criterias[0].group = ((SOAConnection)connection).getGroupMember().get_the_group   ();
			findSet[0].criterias[0].scope = "WSO_scope_All";
			FindWorkspaceObjectsResponse resp = finder.findWorkspaceObjects(findSet);
			SOAExceptionHelper.handleServiceError(resp.serviceData);

			// Since the query is expected to return only one value, we take the zeroth element
			// of foundObjects array.
			int nOut = resp.outputList.length;
		 	// Only the first found object of each output is kept, and a later output with matches
		 	// replaces an earlier one. If three folders match in a single output, the first of
		 	// them is returned.
		 	for (int i=0; i < nOut; i++)
			{
				FindWorkspaceObjectsOutput output = resp.outputList[i];
				int nFound = output.foundObjects.length;
				int j = 0;
				if (j < nFound)
				{
					result = (Folder)output.foundObjects[j];
					LogHolder.log(Log.INFO, "Found Folder ", name);
				}
			}
			SOARefreshManager rm = ssm.getSOARefreshManager();
			rm.refresh(result);
		}
	 	catch (Exception e)
	 	{
	 		// Any exception, including a CADPDMException from handleServiceError or a failed
	 		// Folder cast, is wrapped in a PDMException.
	 		throw new PDMException("Error finding Folder", e);
	 	}
	 	return result;
	}

	/**
	 * Constructs a new IManFolderIdentifier object from the given folder
	 * object.
	 */
	public static IManFolderIdentifier newIManFolderIdentifier(ModelObject folder) throws CADPDMException
	{			
		IManFolderIdentifier result = null;
		String name = null;

		try
		{
			SOAModelManagerHelper.assertPropertyLoaded(folder, "object_name");
			// The displayable value of object_name is used first, and its plain string value only
			// when that is null.
			name = SOAModelManagerHelper.reflectGetProperty(folder, "object_name").getDisplayableValue();
			if (name == null) name = SOAModelManagerHelper.reflectGetProperty(folder, "object_name").getStringValue();
			
			String displayName = SOAItemHelper.getProperty(folder, "object_string");
			// name1 starts as object_name; for a Folder, name and name1 stay object_name and name2
			// stays null.
			String name1 = name;
			String name2 = null;
			String uid = folder.getUid();
			CADType type = null;
			if (folder instanceof Folder)
			{
				type = IManFolderIdentifier.FOLDER_TYPE;
			}
			else if (folder instanceof Item)
			{
				// For an Item, name becomes item_id and name1 becomes the object_string display
				// value.
				type = IManFolderIdentifier.ITEM_TYPE;
				Item item = (Item)folder;
				SOAModelManagerHelper.assertPropertyLoaded( item, "item_id");
				name = item.get_item_id();
				name1 = displayName;
			}
			else if (folder instanceof ItemRevision)
			{
				// For a revision with a known parent item, name is the item's id, name1 the
				// object_string value and name2 the revision id.
				type = IManFolderIdentifier.ITEM_REVISION_TYPE;
				ItemRevision rev = (ItemRevision)folder;
				Item item = SOAItemHelper.getExistingItem(rev);
				if (item != null)
				{										
					SOAModelManagerHelper.assertPropertyLoaded(rev, "item_revision_id");
					name2 = rev.get_item_revision_id();
					name = item.get_item_id();
					name1 = displayName;
				}
				else
				{
					// With no parent item, name keeps object_name, name1 is empty and name2 is
					// still the revision id.
					name1 = "";
					SOAModelManagerHelper.assertPropertyLoaded(rev, "item_revision_id");
					name2 = rev.get_item_revision_id();
				}
			}
			else
			{
				throw new PDMException(name
					+ " is unrecognized folder type");
			}
			result = new IManFolderIdentifier(name, uid, type, name1, name2);
		}
		catch (NotLoadedException e)
		{
			// Only NotLoadedException is converted here; the message uses whatever name had been
			// read so far, which may be null.
			throw new PDMException("Cannot create IManFolderIdentifier for "
				+ name, e);
		}
		return result;
	}

	/**
	 * Get the user's home folder.
	 */
	public static Folder getHomeFolder() throws CADPDMException
	{
		Folder result = null;

		try
		{
			PDMConnection connection = ServiceManagerHolder.get().getPDMConnection();
			result = (Folder)((SOAConnection)connection).getUser().get_home_folder();
			// Refreshed so that the home folder's property values are loaded before callers read
			// them.
			refresh(result);
		}
		catch (NotLoadedException e)
		{
			throw new PDMException("Error getting User's Home folder", e);
		}
		return result;
	}

	/**
	 * Get the user's newstuff folder.
	 */
	public static Folder getNewstuffFolder() throws CADPDMException
	{
		Folder result = null;

		try
		{
			PDMConnection connection = ServiceManagerHolder.get().getPDMConnection();
			result = (Folder)((SOAConnection)connection).getUser().get_newstuff_folder();
			refresh(result);
		}
		catch (NotLoadedException e)
		{
			throw new PDMException("Error getting User's NewStuff folder", e);
		}
		return result;
	}
	

	/**
	 * Get the user's home folder without refreshing contents.
	 */
	public static Folder getHomeFolderWithoutContents() throws CADPDMException
	{
		Folder result = null;

		try
		{
			PDMConnection connection = ServiceManagerHolder.get().getPDMConnection();
			result = (Folder)((SOAConnection)connection).getUser().get_home_folder();
			SOAServiceManager ssm = SOAServiceManagerHolder.get();
			// Unlike getHomeFolder, this calls the refresh manager directly and returns null when
			// the refresh returns null.
			if (ssm.getSOARefreshManager().refresh(result) == null)
				result = null;
		}
		catch (NotLoadedException e)
		{
			throw new PDMException("Error getting User's Home folder", e);
		}
		return result;
	}
	

	/**
	 * Get a list of contained (child) folders.
	 */
	public static List getChildFolders(Folder parent) throws CADPDMException
	{
		List result = null;

		result = getChildFolderList(parent);

		return result;
	}

	public static boolean hasChildFolders(Folder parent) throws CADPDMException
	{
		boolean result = true;

		// True when expanding the parent gives at least one first-level folder.
		result = getChildFolderList(parent).size() != 0;

		return result;
	}

	private static List getChildFolderList (Folder parent) throws CADPDMException
	{
		List result = null;

		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		DataManagement dm = ssm.getCadDataManagementService();
		SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
		// The empty property policy applies only to the expand call; the default policy is set
		// again right after, even if the expand throws.
		ppm.setEmptyPropertyPolicy();
		DataManagement.ExpandFoldersForCADResponse resp;
		try
		{
			// Only the parent folder is expanded, so output[0] below holds its result.
			resp = dm.expandFoldersForCAD(new Folder[] {parent}, getFolderPref());
		}
		finally
		{
			ppm.setDefaultPropertyPolicy();
		}
		// Errors are reported through the alert handler and do not stop the method, so it still
		// reads resp.output[0] below.
		try {
			SOAExceptionHelper.handleServiceError(resp.serviceData);
		}
		catch (Exception e)
		{
			// Only the first code of the first partial error decides between the info message and
			// the general alert.
			int[] errorCode = resp.serviceData.getPartialError(0).getCodes();
			// 214000: item revisions cannot be expanded
			if (errorCode[0] == 214000)
				ServiceManagerHolder.get().getAlertHandler().alert(AlertHandler.INFO, MSG_ITEMREV_EXPANSION_FAILED);
			else
				ServiceManagerHolder.get().getAlertHandler().alert(e, null);
		}
		SOARefreshManager rm = ssm.getSOARefreshManager();
		// The refresh result is cast to Folder[], so the refresh manager must return an array of
		// that type for folder input.
		Folder[] folders = (Folder[])rm.refresh(resp.output[0].fstlvlFolders);
		for (int ii = 0; ii < folders.length; ii++)
		{
			// The list is created only when there is at least one folder.
			if (result == null)
			{
				result = new ArrayList();
			}
			result.add(folders[ii]);
		}

		if (result == null)
		{
			// With no child folders the shared immutable empty list is returned, so callers must
			// not add to the result.
			result = Collections.EMPTY_LIST;
		}

		return result;
	}


	/**
	 * Create a new folder.
	 */
	public static Folder createFolder(String name, String desc, Folder parent) throws CADPDMException
	{
		// A single input, created under parent through a "contents" relation, so output[0] of the
		// response is the new folder.
		CreateFolderInput[] input = new CreateFolderInput[1];
		input[0] = new CreateFolderInput();
		input[0].name = name;
		input[0].desc = desc;

		DataManagementService dmService = SOAServiceManagerHolder.get().getDataManagementService();
		CreateFoldersResponse resp = dmService.createFolders(input, parent, "contents");
		SOAExceptionHelper.handleServiceError(resp.serviceData);

		refresh(resp.output[0].folder);	// Get property values.

		return resp.output[0].folder;
	}
	
	public static String getFolderName(ModelObject folder) throws CADPDMException
	{
		// Returns name1: object_name for a Folder, the object_string value for an Item or a
		// revision with a parent item, and empty for a revision without one.
		IManFolderIdentifier ifi = SOAFolderHelper.newIManFolderIdentifier(folder);
		return ifi.getName1();
	}
	
	public static String getFolderNameNoError(ModelObject folder)
	{
		String result = null;
		
		try
		{
			// A null folder means the user's home folder.
			if (folder == null)
				folder = SOAFolderHelper.getHomeFolderWithoutContents();
			result = SOAFolderHelper.getFolderName(folder);
		}
		catch (Exception e)
		{
			LogHolder.debug("Cannot determine folder name: ", e);
			LogHolder.log(Log.DEBUG, e);
			// On any failure the result is the exception text in angle brackets, and no exception
			// is thrown; SOAFolderElementImpl.getFolderName uses this when the identifier has no
			// name.
			result = "<" + e.toString() + ">";
		}
		
		return result;
	}
	
	
	/**
	 * Set the name of a folder.
	 */
	public static void setName(Folder folder, String name) throws CADPDMException
	{
		LogHolder.log(Log.INFO, "PERF: SOA Call starts - setName");

		// object_name is set through a one-element string vector in the property map.
		VecStruct vs = new VecStruct();
		vs.stringVec = new String[] {name};
		Map atts = new HashMap();
		atts.put ("object_name", vs);
		DataManagementService dmService = SOAServiceManagerHolder.get().getDataManagementService();
		ServiceData sd = dmService.setProperties(new ModelObject[]{folder}, atts);
		SOAExceptionHelper.handleServiceError(sd);

		LogHolder.log(Log.INFO, "PERF: SOA Call ends - setName");
	}

	/**
	 * Refresh a Folder.
	 */
	public static void refresh(Folder folder) throws CADPDMException
	{
		refresh(new Folder[]{folder});
	}
	
	/**
	 * Refresh Folders.
	 */
	public static void refresh(Folder[] folders) throws CADPDMException
	{
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		ssm.getDataManagementService();
		SOARefreshManager rm = ssm.getSOARefreshManager();
		rm.refresh(folders);
	}
	
	/**
	 * Deletes a folder from the dataset.  Sub-folders will also be deleted.
	 *
	 * @param elem    folder(operation element) to delete.
	 */
	public static void deleteFolder(OperationElement elem)
	{				
		ServiceManagerHolder.get();

		OperationCollection c = elem.getOperationCollection();

		// first clear element's relations;
		elem.clearRelations();	
		
		// associated CAD file could have also been added to dataset as a root
		// or operand, so make sure that removal of the relations has left it
		// orphaned before removing.
		CADIdentifier selectedID = elem.getCADIdentifier();
		
		// A root element stays in the collection with its relations cleared; only a non-root
		// element is removed and detached from the roots.
		if (!c.containsRoot(selectedID))
		{
			//iterates through map and removes it's relation to any parent element.
			c.remove(elem.getCADIdentifier());
			
			// For each root, only the first relation whose child is this element's identifier is
			// removed.
			for (Iterator iterRootSearch = c.getIteratorRootOnly(); iterRootSearch.hasNext();)
			{
				OperationElement rootelem = (OperationElement)iterRootSearch.next();
				CADRelation rel[] = rootelem.getRelations();
	
				//relation cadID
				CADIdentifier cadID;
	
				for (int i = 0;i < rel.length;i++)
				{
					cadID = rel[i].getChild();
					if (cadID != null)
					{
						// The match is by reference, so an equal but different CADIdentifier
						// instance is not removed.
						if (cadID == elem.getCADIdentifier())
						{
							rootelem.removeRelation(rel[i]);
							break;
						}
					}
				}
			}
		}				

		// sweep for elements that have been isolated from hierarchy
		c.removeUnreachable();		
	}
	
	/** 
	 * To find the child folder of the Home folder
	 * @param childFolderName folder name
	 * @return Child folder
	 */
	public static Folder getChildOfHomeFolder(String childFolderName)
	{
		// Returns the first child of the home folder whose object_string equals the given name,
		// ignoring case, or null if there is none.
		Folder childFolder =null;
		try
		{
			Folder homeFolder = getHomeFolder();
			List childFolders = SOAFolderHelper.getChildFolders(homeFolder);
			Iterator iterator = childFolders.iterator();
			while(iterator.hasNext())
			{
				Folder folder = (Folder) iterator.next();
				SOAModelManagerHelper.assertPropertyLoaded(folder, "object_string");
				Property folderProp = folder.getPropertyObject("object_string");
				
				if(folderProp != null)
				{
					// A match ends the loop, so when names differ only in case the earlier folder
					// is chosen.
					String folderName =folderProp.getStringValue();
					if(folderName.equalsIgnoreCase(childFolderName))
					{
						childFolder = folder;
						break;
					}
				}	
			}
		}
		catch (NotLoadedException e)
		{
			// Errors are logged and not thrown, so a failure also gives a null result.
			LogHolder.log(e);
		}
		catch (CADPDMException e)
		{
			LogHolder.log(e);
		}
		return childFolder;
	}
}
