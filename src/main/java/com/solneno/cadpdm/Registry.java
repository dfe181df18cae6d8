package com.solneno.cadpdm;

import com.solneno.cadpdm.registry.RegistryDirectory;
import com.solneno.cadpdm.registry.RegistryRelation;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/** This identifies a file in PDM and refers back to the file in the CAD system.
 */

public interface Registry
{
	/** Call this after anything drastic happens such as lengthy processing in the background.
	 */
	void refresh();
	
	/** Register PDM identifier with existing PermanentIdentifier and default PDM Identifier
	 * @param elem
	 */
	void register(OperationElement elem);
	
	/**
	 * Registers the element with explicit CAD and PDM stamps rather than the defaults.
	 */
	void register(OperationElement elem, Stamp cadStamp , Stamp pdmStamp );

	void registerCADStamp(CADFile cadFile, CADIdentifier cadIdent , Stamp pdmStamp );
	/** Get Stamp representing last time it was marked as "in sync" via setCADReferenceStamp.
	 * null implies never set.
	 * 
	 * @param f
	 * @param id
	 * @param purgeMemo - to tell whether the file is in the Directory
	 * 
	 * @return stamp - or null if the PDMIdentifier not found.
	 */
	Stamp getCADReferenceStamp(CADFile f, CADIdentifier id, PurgeMemo purgeMemo);

	
	/** Get PDMIdentifier previously registered for OperationElement.
	 * If non-null, the PDMIdentifier may contain Item/Rev/Dataset information.
	 * 
	 * @param e - OperationElement to look up.
	 * 
	 * @return registered PDMIdentifier for element or null if not registered.
	 */
	PDMIdentifier getPDMIdentifier(OperationElement e);
	
	/** Get PDMIdentifier for element, taking the purge memo into account.
	 * @param opElem
	 * @param purgeMemo
	 * @return PDMIdentifier for element.
	 */
	public PDMIdentifier getPDMIdentifier(OperationElement opElem, PurgeMemo purgeMemo);
	
	
	/** Get PDMIdentifier for element in the given context or null if not registered.
	 *
	 * @param op
	 * @param context
	 * @return registered or null PDMIdentifier.
	 */
	PDMIdentifier getPDMIdentifier(OperationElement op, OperationElement context);
	
	/**
	 * Combines the container lookup with the purge memo check.
	 */
	public PDMIdentifier getPDMIdentifier(OperationElement elem, OperationElement container, PurgeMemo pm);
	
	
	/** Get PermanentIdentifier for element.
	 * 
	 * @param elem
	 * @return either registered or generated PermanentIdentifier but never null.
	 */
	PermanentIdentifier getPermanentIdentifier(OperationElement elem);
	
	/** Return PermanentIdentifier (even one generated from the element) but
	 * guaranteeing the the given container maps the returned id to the argument.
	 * 
	 * @param elem
	 * @param container
	 */
	PermanentIdentifier getPermanentIdentifier(OperationElement elem, OperationElement container);

	/**
	 * True only when a relation between the two elements already exists in the registry.
	 */
	public boolean isRelationInRegistry(OperationElement parent, OperationElement child);
	/**
	 * Returns the registry Relation between parent and child element passed. It returns only if a relation is
	 * already existing. If not, null is returned 
	 * @param parent
	 * @param child
	 * @return	RegistryRelation
	 */
	public RegistryRelation getRegistryRelation(OperationElement parent, OperationElement child);
	
	
	/** Backdoor method to access occ-specific extensions
	 * @param elem
	 * @param container
	 * @return corresponding occ map or null if not registered
	 */
	MutableOccMap getOccMap(OperationElement elem, OperationElement container);
	
	/** Backdoor method to register occ extensions.
	 * @param elem - descendent of container
	 * @param container - top-level operation element in current session.
	 * @param extension
	 */
	void setOccMap(OperationElement elem, OperationElement container, MutableOccMap extension);
	
	/** Get Stamp representing last time it was marked as "in sync" via setCADReferenceStamp.
	 * null implies never set.
	 * <br><br>
	 * 
	 * This overload returns the stamp only for the given element.
	 * For CAD purging see getCADReferenceStamp(OpElem, PurgeMemo)
	 * 
	 * @param elem
	 * @return stamp - or null if the PDMIdentifier not found.
	 */
	Stamp getCADReferenceStamp(OperationElement elem);
	
	/** Get the CAD reference Stamp for the element, taking the purge memo into account.
	 *
	 * @param elem
	 * @param pm - PurgeMemo - whether files were purged already
	 */
	Stamp getCADReferenceStamp(OperationElement elem, PurgeMemo pm);

	/**
	 * Looks up by identifier and file directly when no OperationElement is at hand.
	 */
	Stamp getCADReferenceStamp(CADIdentifier cad,CADFile cadFile,PurgeMemo pm);
	
	/** Mark all the CAD files under here as being in sync, 
	 * e.g. after they've been saved to PDM.
	 * 
	 * @param root
	 */
	void setCADReferenceStamp(OperationElement root);
	
	/** Allows marking a specific Stamp
	 * @param elem
	 * @param stamp
	 * 
	 * @see #setCADReferenceStamp(OperationElement)
	 */
	void setCADReferenceStamp(OperationElement elem, Stamp stamp);

	/** A null PDM_REFERENCE Stamp indicates not yet saved
	 * 
	 * @param elem
	 */
	Stamp getPDMReferenceStamp(OperationElement elem);

	/**
	 * Purge-memo form of getPDMReferenceStamp; a null stamp still means not yet saved.
	 */
	public Stamp getPDMReferenceStamp(OperationElement elem, PurgeMemo purgeMemo);
	
	/***
	 * Returns the InSync property for the File that is lastly saved/opened by CAD
	 * @param elem operation Element 
	 * @return true if INSYNC is set to TRUE in registry and false if NOT_FOUND..
	 */
	public boolean isInSync(OperationElement elem);
	
	/***
	 * Returns the INSESSION property for the File that is lastly saved/opened by CAD
	 * @param elem operation Element 
	 * @return true if INSESSION is set to TRUE in registry and false if NOT_FOUND..
	 */
	public boolean isInSession(OperationElement elem);
	
	/**
	 * Purge-memo forms of isInSync and isInSession, for files whose directory has already been
	 * purged.
	 */
	public boolean isInSync(OperationElement elem  , PurgeMemo purgeMemo);
	
	public boolean isInSession(OperationElement elem  , PurgeMemo purgeMemo);
	
	/***
	 * Sets the INSYNC property for the File that is lastly saved/opened by CAD
	 * @param elem operation Element 
	 * @param isInSync value to set
	 */
	public void setInSync(OperationElement elem , boolean isInSync);
	
	/***
	 * Sets the INSESSION property for the File that is lastly saved/opened by CAD
	 * @param elem operation Element 
	 * @param isInSession value to set
	 */
	public void setInSession(OperationElement elem , boolean isInSession);
	
	/***
	 * Sets the Revision Property for the File that is lastly saved/opened by CAD
	 * @param elem operation Element 
	 * @param rev revision
	 */
	public void setRev(OperationElement elem , String rev);
	
	/***
	 * Sets the Later Revision Property for the File that is lastly saved/opened by CAD
	 * @param elem operation Element 
	 * @param laterRev later revision state
	 */
	public void setLaterRev(OperationElement elem , ThreeState laterRev);
	
	/***
	 * Sets the Later Version Property for the File that is lastly saved/opened by CAD
	 * @param elem operation Element 
	 * @param laterVer later version state
	 */
	public void setLaterVer(OperationElement elem, ThreeState laterVer);

	
	/***
	 * Sets the ModelDisplayName Property for a particular file in the registry.
	 * @param elem operation Element 
	 * @param ModelDisplayName display name
	 */
	public void setModelDisplayName(OperationElement elem , String ModelDisplayName);

	/***
	 * Returns the ModelDisplayName Property for a particular file in registry.
	 * @param elem operation Element 
	 * @return modelDisplayName	Display Name property
	 */
	public String getModelDisplayName(OperationElement elem);
	
	/*
	 * @param cad instance
	 * @param cadFile
	 * @return the displayname for the particular instance
	 */
	String getModelDisplayName(CADIdentifier cad,CADFile cadFile);

	/***
	 * Sets the Released Property for the File that is lastly saved/opened by CAD
	 * @param elem operation Element 
	 * @param isReleased released state
	 */
	public void setReleased(OperationElement elem , boolean isReleased);

	/***
	 * Sets the CheckedOut Property for the File that is lastly saved/opened by CAD
	 * @param elem operation Element 
	 * @param isCheckedOut checked out state
	 */
	public void setCheckedOut(OperationElement elem , boolean isCheckedOut);

	/***
	 * Sets the CheckedOutBy Property for the File that is lastly saved/opened by CAD
	 * @param elem operation Element 
	 * @param checkedoutBy user who checked out the file
	 */
	public void setCheckedOutBy(OperationElement elem , String checkedoutBy);

	/***
	 * Returns the Directory location validity for a particular file based on purgememo.
	 * @param elem operation Element 
	 * @return Confirms if the file's property is present in registry based on purgememo specifications.
	 */
	public ThreeState isInDirectory(OperationElement elem,PurgeMemo purgeMemo);

	/***
	 * Returns the Dir_Loc Property for a particular file based on purgememo.
	 * @param elem operation Element 
	 * @return Returns the path of the file location from the registry.
	 */
	public Object getFileDataInDirectory(OperationElement elem,PurgeMemo purgeMemo);

	/**
	 * Saves in-memory registry changes; setters alone do not persist.
	 */
	public void saveRegistry();
	
	public void saveRegistryDirectory(RegistryDirectory registryDirectory );

	/**
	 * Purges and returns a memo recording what was found, for the PurgeMemo overloads.
	 */
	public PurgeMemo purgeRegistry();
	
	public PurgeMemo purgeRegistry(File dir);
	
	/**
	 * Creates a memo without purging.
	 */
	public PurgeMemo newPurgeMemo();

	/**
	 * Removes an old Identifier and clears the Model Cache.
	 * @param elem
	 */
	public void clearPDMIdentifier(OperationElement elem);

	/**
	 * @return internal directory map
	 */
	public Map getDirectories();
	
	/*To get the Dir_Loc info from Registry for each instance.
	 * @param nodeId
	 * @return returns a Hash Map which stores the CADFile and the Dir_Loc information/
	 */

	public Map getDRMapfromRegistry(String nodeId);
	
	/**
	 * To get the Relation and the CADFiles from Registry for each instance
	 * @param modelTag
	 * @param itemCollection
	 * @return returns a Hash Map which stores relation and Files information.
	 */ 
	
	public Map getParentMapfromRegistry(String modelTag,Collection itemCollection);

	/**
	 * Updates the registry to reflect changes between the current model and its associated registry file.
	 * @param movefile
	 * @throws UserCancelException 
	 * @throws CADPDMException 
	 */
	public void updateRegistry(boolean movefile) throws UserCancelException, CADPDMException;
	
	/**
	 * Used when a single instance file was created, moved or had its file tag changed.
	 */
	public void updateRegistry(File instFile , boolean instCreated, boolean movefileInSameDir , boolean changeFileTag ) throws UserCancelException, CADPDMException;

	/**
	 * Finds a relation under the child's identifier from before a rename.
	 */
	public RegistryRelation  getRegistryRelationByOldName( OperationElement elem , CADIdentifier oldChildCadId , CADRelation cadRelation ) ;
	
	/**
	 * Purges and saves the registry for the given directory.
	 * @param directory2Purge directory to purge
	 * @throws CADPDMException General model error.
	 */
	public void purgeAndSaveRegistry(File directory2Purge) throws CADPDMException;
	
	/**
	 * This is to get the FT Information from the Registry for each File.
	 * @param elem Operation Element.
	 * @return ft , rel and instView values for each File in Registry.
	 */
	public Map getFTInformation(OperationElement elem);
	
	/**
	 * Sets whether the Registry Instance is CheckedOut by another User
	 * @param elem
	 * @param checkedOutByOther
	 */
	public void setIsCheckedOutByOther(OperationElement elem , boolean checkedOutByOther);
	
	/**
	 * The parameter name says collaborator, yet it sets whether checkout is allowed.
	 */
	public void setIsCheckoutAllowed(OperationElement elem , boolean isCollaborator );
	
	
	public boolean isCheckoutAllowed(OperationElement elem);
	
	public void removeRegistryFile(OperationElement elem);

	
	public void setIsModelHookupComplete(OperationElement elem, boolean modelHookupComplete);
	
	public boolean isModelHookupComplete(OperationElement elem);
	
	/**
	 * Removes models whose hookup is not complete from the given collection's registry entries.
	 */
	public void removeTcHookupIncompleteModels(OperationCollection opCol);
	
	/**
	 * The result array lines up with the input array: one flag per element at the same index.
	 */
	public  boolean[] areModelExistsInRegistry(OperationElement[] opElements);
	
	public boolean isModelFromJT(OperationElement elem);
	
	public CADIdentifier getFirstRelationFromRegistry(CADIdentifier cad , CADFile cadFile);
	
	/**
	 * With updateFromTc true, the stamp is refreshed from PDM before it is returned.
	 */
	public Stamp getPDMReferenceStamp(OperationElement elem ,  boolean updateFromTc);
	
	public Stamp getPDMReferenceStamp(OperationElement elem, PurgeMemo purgeMemo , boolean updateFromTc);
	
	/**
	 * Checks registration under the given revision rule.
	 */
	public boolean isRevisionRegistered(OperationElement  elem , String revisionRule);

	public boolean isModelPresentInRegistry(CADFile cad, CADIdentifier cadIdentifier);
	
	public String getCheckedOutBy(OperationElement elem);
	
	public boolean getIsRelease(OperationElement elem);
	
	public boolean isCheckedOut(OperationElement elem);
	
	public boolean isCheckedOutByUser(CADIdentifier cadIdentifier, CADFile cadFile, String user);
	
	public void setReleasedStatusDisplayValue(OperationElement elem, String releasedStatus);
	
	public String getReleasedStatusDisplayValue(OperationElement elem);
	
	public  boolean changeCADIdentifierforRegistryFile(OperationElement elem);
	
	public boolean isLatestRev(OperationElement elem);
	
	public boolean isLatestVer(OperationElement elem);
	
	/**
	 * Returns the last-modified time of the given registry file.
	 */
	public long getRegistrtyFileLastModeTime(File tempRegFile );
	
	public boolean isCheckedOutByUser(OperationElement elem, String name);

		

	/**
	 * Snapshot of purged directory contents, keyed by location and file name.
	 */
	public interface PurgeMemo
	{
		boolean contains(String location, String fileName);
		
		Object getFileData(String location, String fileName);
	}
	
	/**
	 * Returns null when the file has no registered identifier.
	 */
	public   CADIdentifier getCADIdentifierIfExists(CADFile cadFile);
	
	/**
	 * Copies the files into the registry home directory, overwriting existing ones, and returns
	 * the resulting directory.
	 */
	public RegistryDirectory addAndOverwriteCADFilesToDestinationDirectory(ArrayList<CADFile> files ,File registryHomeDir, boolean flag);
	
	/**
	 * Directories are keyed by the root CAD name.
	 */
	public void addRegistryDirectory(String rootCADName, RegistryDirectory regDir);
	
	public RegistryDirectory getRegistryDirectory(String rootCADName);
	
	public void setItemName(OperationElement opElement , String iName);
	
	public String getItemName(OperationElement opElement);
	
	public void setOwner( OperationElement opElement , String owner );

	public String getOwner( OperationElement opElement );
	
	public void setGroup( OperationElement opElement , String group );

	public String getGroup( OperationElement opElement );
	
	
	public String getFileFromCurrentWorkspace(CADIdentifier identifier);
	

	
}
