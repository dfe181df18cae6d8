/*
 * Reads and writes the iPEM metadata form that hangs off a Teamcenter CAD dataset as a named
 * reference, plus the deferred-rename data stored on GRM relations. Every metadata getter goes
 * through getMetaDataRef, which finds the form in the dataset's ref_list, and then reads one named
 * property from it. getRelMetaData expands each dataset's relations, pairs the stored uid/old-name
 * data with current file names from getCurrentNameFromUids, and sets old names on CADRelations. It
 * then calls getRelMetaDataForFT to attach FamilyTableContainer objects to cloned generics before
 * copying instance old names onto master relations. On save, updateDatasetNamedRefInfo,
 * prepareSaveAsInputForMetaData and prepareRelData build the property maps and create inputs that
 * write the same properties back.
 */
package com.solneno.ipemsoa;

import com.teamcenter.services.strong.core._2007_09.DataManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ImanRelation;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.FamilyTableContainer;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.RelationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PECheckInCollection;
import com.solneno.cadpdm.pe.PEMetadataMediator;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEOperationElement;
import com.solneno.cadpdm.pe.PESubType;
import com.solneno.cadpdm.soa.AbstractMetadataMediatorImpl;
import com.solneno.cadpdm.soa.SOABOMHelper;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAExceptionHelper;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAModelManagerHelper;
import com.solneno.cadpdm.soa.SOAOperationElement;
import com.solneno.cadpdm.soa.SOARefreshManager;
import com.solneno.cadpdm.soa.SOARelationCache;
import com.solneno.cadpdm.soa.SOARelationHelper;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOATypeMap;
import com.solneno.cadpdm.soa.ipro.IProHelper;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.PlmxmlReader;
import com.solneno.util.StringUtil;
import com.solneno.util.ThreeState;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Stateless apart from its two name fields; the shared service objects are always fetched from the
 * ServiceManagerHolder and SOAServiceManagerHolder singletons instead of being stored, and
 * isSingleton reports true.
 */
public class IpemMetadataMediatorImpl extends AbstractMetadataMediatorImpl implements PEMetadataMediator {

	/**
	 * Type name of the metadata form. getMetaDataRef matches it ignoring case, as well as
	 * "ipem_MetaData", when it scans ref_list. updateDatasetNamedRefInfo uses it as the boName to
	 * create, and getMetadataBusinessObjName returns it.
	 */
	protected final String _metadataForm = "ipem_MetaDataForm";
	private static final String TEAMCENTER_NAMED_REFERENCE_PREFERENCE = "IPEM_named_references2";

	/**
	 * Sent as namedReferencePreference only when updateDatasetNamedRefInfo sees an existing
	 * object; the field is protected and non-final, so a subclass can assign a different
	 * preference name.
	 */
	protected String _teamcenterNamedReferencePreference = TEAMCENTER_NAMED_REFERENCE_PREFERENCE;

	// Message Keys
	private static final String MSG_DR_DUPLICATE_DETAILS_PROGRESS = IpemMetadataMediatorImpl.class.getName()
			+ ".msgDrDuplicateDetailsProgress";
	/**
	 * Resource-bundle key resolved by getDuplicateNamedReference through the service manager's
	 * bundle.
	 */
	private static final String DUPLICATE_NAMEDREFERENCE = IpemMetadataMediatorImpl.class.getName()
			+ ".duplicateNamedReference"; //$NON-NLS-1$

	/*
	 * Get simplified rep names from the named metadata reference for the requested
	 * operation element. Returns the empty string array when the metadata reference
	 * not found.
	 */
	@Override
	public String[] getSimplifiedRepNames(final OperationElement op) throws CADPDMException {
		// A disabled mediator answers with an empty array without contacting the server, so
		// callers never need a null check here.
		if (_disabled) {
			return StringUtil.EMPTY_STRING_ARRAY;
		}
		String[] result = null;
		// A missing dataset also yields the empty array. Only a found dataset goes on to read
		// ipem_SR_Names from its metadata form.
		Dataset dataset = SOADatasetHelper.getDatasetOrVersion(op, false);
		if (dataset != null) {
			result = getSimplifiedRepNames(dataset);
		} else {
			result = StringUtil.EMPTY_STRING_ARRAY;
		}
		return result;
	}

	@Override
	public String getPEVersionStamp(final OperationElement op) throws CADPDMException {
		String result = null;
		// Unlike the array getters, this returns null (not an empty value) when disabled or when
		// the CAD type is not native.
		if (_disabled || !op.getCADIdentifier().getCADType().isNativeCAD()) {
			return result;
		}
		Dataset dataset = SOADatasetHelper.getDatasetOrVersion(op, false);
		if (dataset != null) {
			result = getPEVersionStamp(dataset);
		}
		return result;
	}

	/*
	 * Determine if the simplified rep is valid for this operation element.
	 */
	@Override
	public boolean isValidSimplifiedRepName(final OperationElement elem, final String simpliRepName) {
		// Stays false for an empty list, for a null name, since equalsIgnoreCase(null) is false,
		// and when the lookup fails. A CADPDMException is logged, not rethrown, so a read error
		// looks the same as an unknown rep name.
		boolean result = false;
		try {
			String[] simpRepNames = getSimplifiedRepNames(elem);
			// Ignore case
			for (String repName : simpRepNames) {
				// Comparison ignores case: "Default" matches a stored "DEFAULT".
				if (repName.equalsIgnoreCase(simpliRepName)) {
					result = true;
					break;
				}
			}
		} catch (CADPDMException e) {
			LogHolder.log(Log.ERROR, e);
		}
		return result;
	}

	@Override
	public void updateMetadata(final OperationElement[] elems) throws CADPDMException {
		// All relation metadata writing is delegated; this mediator adds nothing before or after
		// the helper call.
		SOARelationHelper.updateRelations(elems);
	}

	/**
	 * Gathers the distinct dataset, item and item-revision type names of every element that
	 * already has a dataset. Elements without one add nothing. The result comes from a HashSet, so
	 * its order is unspecified.
	 */
	public String[] getOtherSideTypesToLoad(final OperationElement[] elems) throws CADPDMException {
		Collection types = new HashSet();
		try {
			for (int i = 0; i < elems.length; i++) {
				Dataset ds1 = SOADatasetHelper.getExistingDataset(elems[i]);
				if (ds1 != null) {
					// Assumes each element's PDM info is an SOAInfo; any other kind fails the cast
					// with a ClassCastException, which is not caught here.
					SOAInfo info = (SOAInfo) elems[i].getPDMInfo();
					String dsType = info.getDatasetType();
					if (dsType != null && !types.contains(dsType)) {
						types.add(dsType);
					}
					String itemType = ((SOAInfo) elems[i].getPDMInfo()).getItemType();
					// When the SOAInfo holds no item type, the object_type of its component item
					// is used instead; if both are null no item type is added.
					if (itemType == null) {
						Item item = info.getIMANComponentItem();
						if (item != null) {
							itemType = item.get_object_type();
						}
					}
					if (itemType != null && !types.contains(itemType)) {
						types.add(itemType);
					}
					ItemRevision itemRevision = info.getIMANComponentItemRevision();
					String itemRevType = null;
					if (itemRevision != null) {
						itemRevType = itemRevision.get_object_type();
					}
					if (itemRevType != null && !types.contains(itemRevType)) {
						types.add(itemRevType);
					}
				}
			}
		} catch (NotLoadedException ex) {
			// Any unloaded object_type property, whether on the item or on the revision, ends the
			// whole call with this one message.
			throw new CADPDMException("Unable to load Item Revision Type");
		}

		String[] result = new String[types.size()];
		result = (String[]) types.toArray(result);
		return result;
	}

	@Override
	public void getRelMetaData(final OperationElement[] elems) throws CADPDMException {
		// Runs in three phases that must stay in order. First, relation user_data gives old names
		// by dataset uid. Second, those uids are resolved to current file names and old names are
		// set on non-family-table child relations. Third, getRelMetaDataForFT builds family-table
		// containers, and their old names go onto the master relations of instances.
		LogHolder.entering("getRelMetaData");
		SOAServiceManagerHolder.get();
		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		// Maps each queried dataset to its own uid-to-old-name map. It is filled only for datasets
		// whose relations carried at least one uid.
		HashMap dsToDrDetailsMap = new HashMap();
		HashMap elemToDs = new HashMap();
		HashMap dsToElemMap = new HashMap();
		// Holds every uid seen on any dataset's relations. Being a set, it passes each uid once to
		// getCurrentNameFromUids even when several relations repeat it.
		Collection uidList = new HashSet();
		Collection dsToQuery = new HashSet();
		SOATypeMap map = SOAServiceManagerHolder.get().getSOATypeMap();

		// Only elements with an existing dataset take part. Two elements sharing a dataset add one
		// query object but both keep their elemToDs entry, so both later receive old names.
		for (int i = 0; i < elems.length; i++) {
			Dataset ds1 = SOADatasetHelper.getExistingDataset(elems[i]);
			if (ds1 != null) {
				dsToQuery.add(ds1);
				elemToDs.put(elems[i], ds1);
				dsToElemMap.put(ds1, elems[i]);
			}
		}
		int totElem = dsToQuery.size();
		// With no datasets the method returns before the progress message, and the family-table
		// and master-relation phases are skipped too.
		if (totElem == 0) {
			return;
		}
		om.update(MSG_DR_DUPLICATE_DETAILS_PROGRESS);

		ModelObject[] inputObj = new ModelObject[totElem];
		inputObj = (ModelObject[]) dsToQuery.toArray(inputObj);
		// Expands every GRM relation type the type map knows, except the non-master, UDF, UDF
		// source and UDF ref types, which are removed by their string names.
		String[] relTypes = map.getGRMRelationTypes();

		ArrayList list = new ArrayList(Arrays.asList(relTypes));
		ArrayList removedRels = new ArrayList();
		removedRels.add(RelationType.NON_MASTER.getString());
		removedRels.add(RelationType.UDF.getString());
		removedRels.add(RelationType.UDF_SOURCE.getString());
		removedRels.add(RelationType.UDF_REF.getString());
		list.removeAll(removedRels);
		relTypes = (String[]) list.toArray(new String[list.size()]);

		DataManagement.ExpandGRMRelationsResponse2 resp = SOARelationCache.expandDatasetRelationsForPrimary(inputObj,
				relTypes);

		// A null response ends the call quietly with no old names set and no family-table
		// processing.
		if (resp == null) {
			return;
		}

		SOAExceptionHelper.handleServiceError(resp.serviceData);

		// One output is required per queried dataset; any other count aborts the whole call with a
		// CADPDMException.
		if (totElem != resp.output.length) {
			LogHolder.log(Log.ERROR, "Number of output objects is not same as input");
			throw new CADPDMException("Number of output objects is not same as input");
		}

		// Collect the otherSideObjects in relations so we can cache the data
		Collection mObjs = new HashSet();
		// First pass over the response: it gathers each distinct non-null other-side object and
		// hands them to cacheRelations. This must finish before the second pass looks up items and
		// datasets of those objects.
		for (int k = 0; k < totElem; k++) {
			int noOfRelTypes = resp.output[k].relationshipData.length;
			for (int l = 0; l < noOfRelTypes; l++) {
				int noOfRelObjsPerType = resp.output[k].relationshipData[l].relationshipObjects.length;
				for (int m = 0; m < noOfRelObjsPerType; m++) {
					ModelObject otherSideObject = resp.output[k].relationshipData[l].relationshipObjects[m].otherSideObject;
					if (otherSideObject != null && !mObjs.contains(otherSideObject)) {
						mObjs.add(otherSideObject);
					}
				}
			}
		}
		SOARelationCache.cacheRelations(mObjs);

		/*
		 * At this point we can get the relations from the relation cache
		 */

		Set newIds = new HashSet();

		LogHolder.log(Log.DEBUG, "Getting the UIDs and Old Names from Relation Meta Data");
		try {

			// Second pass: for each output it builds a uid-to-old-name map from every relation's
			// user_data, keyed later by the output's own inputObject rather than by position.
			for (int k = 0; k < totElem; k++) {
				int noOfRelTypes = resp.output[k].relationshipData.length;
				ModelObject inputDataset = resp.output[k].inputObject;
				// UID to OldName Map
				HashMap uidToOldNameMap = new HashMap();
				boolean hasData = false;

				LogHolder.log(Log.DEVELOPER_DEBUG, "Number of Relationship Types :" + noOfRelTypes);
				for (int l = 0; l < noOfRelTypes; l++) {
					int noOfRelObjsPerType = resp.output[k].relationshipData[l].relationshipObjects.length;
					LogHolder.log(Log.DEVELOPER_DEBUG, "Number of Related Objects with Type: ",
							resp.output[k].relationshipData[l].relationName, "=" + noOfRelObjsPerType);
					for (int m = 0; m < noOfRelObjsPerType; m++) {
						ImanRelation irelObj = resp.output[k].relationshipData[l].relationshipObjects[m].relation;
						ModelObject otherSideObject = resp.output[k].relationshipData[l].relationshipObjects[m].otherSideObject;
						boolean ignore = false;
						// Ignore item revisions whose item or model datasets
						// are no longer accessible.
						if (otherSideObject != null && otherSideObject instanceof ItemRevision) {
							Item item = SOAItemHelper.getExistingItem((ItemRevision) otherSideObject);
							if (item == null) {
								ignore = true;
							} else {
								String[] types = new String[] { "ProPrt", "ProAsm", "ProDrw", "ProFrm", "ProLay",
										"Pro2Cem", "ProDgm", "ProMfg", "ProRep", "ProGph", "DirectModel" };
								ModelObject[] datasets = SOADatasetHelper.getDatasets((ItemRevision) otherSideObject,
										types);
								if (datasets != null && datasets.length == 0) {
									ignore = true;
								}
							}
						}
						// user_data is made loaded before it is read, so a missing value means the
						// relation truly has none.
						SOAModelManagerHelper.assertPropertyLoaded(irelObj, "user_data");
						ModelObject obj = irelObj.get_user_data();
						// A missing user_data object is reported first. Only relations that have
						// one are then checked for a missing or skipped other side.
						if (obj == null) {
							LogHolder.log(Log.WARNING, "No user_data object found");
						} else if (otherSideObject == null || ignore) {
							LogHolder.log(Log.WARNING, "Skipped user_data object for inaccessible model.");
						} else {
							String[] uids = SOAModelManagerHelper.reflectGetProperty(obj, "dsUids")
									.getStringArrayValue();
							String[] names = SOAModelManagerHelper.reflectGetProperty(obj, "oldNames")
									.getStringArrayValue();
							// dsUids and oldNames are parallel arrays; element n of one pairs with
							// element n of the other. A length mismatch is thrown here, but the
							// catch below rewraps it as "Error while loading user data".
							if (uids.length != names.length) {
								LogHolder.log(Log.ERROR, "Inconsistency in Deferred Rename Data");
								throw new CADPDMException("Inconsistency in Deferred Rename Data");
							}
							// A uid repeated on another relation of the same dataset overwrites
							// the earlier old name in the map, so the last relation read wins.
							for (int n = 0; n < uids.length; n++) {
								hasData = true;
								uidList.add(uids[n]);
								uidToOldNameMap.put(uids[n], names[n]);
							}
						}
					}
				}
				if (hasData) {
					dsToDrDetailsMap.put(inputDataset, uidToOldNameMap);
				}
			}
		} catch (Exception ex) {
			LogHolder.log(ex);
			throw new CADPDMException("Error while loading user data", ex);
		}

		LogHolder.log(Log.DEBUG, "Getting current name from the UIDs");
		// Returns a map from current file name to the list of uids having that name, or null when
		// no uids were collected.
		HashMap currNameToUid = getCurrentNameFromUids(uidList);

		LogHolder.log(Log.DEBUG, "Setting Old Name to the CADRelations");
		// When no uid resolves to a name, this old-name phase is skipped, but the family-table
		// phase below still runs.
		if (currNameToUid != null && currNameToUid.size() > 0) {
			for (int i = 0; i < elems.length; i++) {
				if (elemToDs.containsKey(elems[i])) {
					Dataset ds = (Dataset) elemToDs.get(elems[i]);
					if (dsToDrDetailsMap.containsKey(ds)) {
						HashMap uidToOldNameMap = (HashMap) dsToDrDetailsMap.get(ds);
						CADRelation[] rels = elems[i].getRelations();
						for (int r = 0; r < rels.length; r++) {
							// Only native CAD children get old names. The child's key is its CAD
							// name, a dot, then its CAD type's string form. It must equal a file
							// name key returned by getCurrentNameFromUids to find any uids.
							if (rels[r].getChild().getCADType().isNativeCAD()) {
								String childId = rels[r].getChild().getCADName() + "."
										+ rels[r].getChild().getCADType();
								OperationElement childElem = elems[i].getOperationCollection()
										.get(rels[r].getChild());
								if (childElem == null) {
									LogHolder.log(Log.WARNING, "ChildElem is null. So Not applying the old name",
											childElem);
								} else {
									SOAInfo inf = (SOAInfo) childElem.getPDMInfo();
									// A child whose PDM status is FALSE or UNKNOWN, or whose info
									// is null, is skipped, because only children known to be in
									// PDM can have stored uids.
									if (inf == null || inf.isInPDM() != ThreeState.TRUE) {
										LogHolder.log(Log.WARNING,
												"ChildElem's PDM status is Not TRUE. So Not applying the old name",
												childElem);
										continue;
									}
									if (currNameToUid.containsKey(childId)) {
										// Several datasets may share one file name. The first uid
										// in that list for which this parent's dataset stored an
										// old name supplies the old name; if none did, the
										// relation is left alone.
										ArrayList uidListForChildId = (ArrayList) currNameToUid.get(childId);
										Iterator uidListForChildIdIter = uidListForChildId.iterator();
										String oldName = null;
										while (uidListForChildIdIter.hasNext()) {
											String uid = (String) uidListForChildIdIter.next();
											oldName = (String) uidToOldNameMap.get(uid);
											if (oldName != null) {
												break;
											}
										}
										if (oldName == null) {
											continue;
										}
										// Stays null for a master relation, so the equality test
										// below can never skip it. For a non-master relation to a
										// family-table instance the comparison name takes the form
										// instance<generic>.type, built from the collection's
										// master; otherwise it is the child key itself.
										String currChildName = null;
										if (!rels[r].isMaster()) {
											if (!childElem.isMaster()) {
												currChildName = childElem.getCADIdentifier().getCADName() + "<"
														+ childElem.getOperationCollection().getMaster(childElem)
																.getCADIdentifier().getCADName()
														+ ">." + childElem.getCADIdentifier().getCADType();
											} else {
												currChildName = childId;
											}
										}
										// Strip everything from '#' on and
										// append the child's CAD type.
										int index = oldName.indexOf("#");
										if (index > 0) {
											LogHolder.log(Log.DEBUG,
													"Old name on relation before editing is " + oldName);
											String newName = oldName.substring(0, index);
											oldName = newName + "." + childElem.getCADIdentifier().getCADType();
											LogHolder.log(Log.DEBUG,
													"Old name on relation after editing is " + oldName);
										}

										// An old name equal to the child's current name is not a
										// rename, so nothing is recorded for it.
										if (oldName.equals(currChildName)) {
											continue;
										}
										// Setting the old name marks this relation as renamed for
										// later processing of the collection.
										rels[r].setOldName(oldName);
									} else {
										// Master dependency relations have no uids.
										if (!rels[r].isMaster()) {
											LogHolder.log(Log.WARNING,
													"Unable to determine oldName for Parent:", elems[i], " Child:",
													childElem);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		LogHolder.log(Log.DEBUG, "Done Setting Old Name to the CADRelations");

		try {
			LogHolder.log(Log.DEBUG, "Getting Relation Meta data for Family Tables");
			// Must run before the loop below, because that loop reads the FamilyTableContainer
			// that getRelMetaDataForFT attaches to each generic.
			getRelMetaDataForFT(elems);
			LogHolder.log(Log.DEBUG, "Setting Old Name for Master Relations");
			// elems is non-empty here, since the earlier return fires when no element had a
			// dataset. The first element's collection is used to find the master of every element.
			OperationCollection c = elems[0].getOperationCollection();
			for (int el = 0; el < elems.length; el++) {
				if (!elems[el].isMaster()) {
					// For an instance, this fetches its master from the collection and reads the
					// container built for that generic, if one was built.
					OperationElement topGen = c.getMaster(elems[el]);
					FamilyTableContainer ftc = ((SOAOperationElement) topGen).getFamilyTableContainer();
					if (ftc != null) {
						// The container is queried with the instance's name-dot-type key; a null
						// answer leaves the master relation's old name unset.
						String oldName = ftc
								.getOldName(elems[el].getCADIdentifier().getCADName() + "."
										+ elems[el].getCADIdentifier().getCADType());
						if (oldName != null) {
							CADRelation[] r = elems[el].getMasterRelations();
							if (r != null) {
								// Only the first master relation receives the old name, and only
								// when getMasterRelations returns a non-null array.
								r[0].setOldName(oldName);
							}
						}
					}
					continue;
				}
			}
			LogHolder.log(Log.DEBUG, "Done Setting Old Name for Master Relations");
		} catch (CADPDMException ex) {
			LogHolder.log(ex);
			throw new CADPDMException("Error while getting Relation Details for Generic", ex);
		}
		LogHolder.exiting("getRelMetaData");
	}

	/**
	 * Builds one FamilyTableContainer per cloned top generic. It records retain-instance name
	 * pairs, the cloned generic and instances, instance renames, and instance copies, then
	 * attaches the container to the generic element for later master-relation processing.
	 */
	public void getRelMetaDataForFT(final OperationElement[] elems) throws CADPDMException {
		LogHolder.entering("getRelMetaDataForFT");
		ServiceManager sm = ServiceManagerHolder.get();
		sm.getPDMOperationHandler();
		try {
			/*
			 * Will hold Top Generic Elements alone
			 */
			ArrayList possibleGenerics = new ArrayList();
			for (int i = 0; i < elems.length; i++) {
				// A candidate must be a master, allow master dependencies, and have ipem_Cloned_FT
				// true on its dataset's metadata; getIsClonedFT is false for non-native types or
				// when there is no dataset.
				if (elems[i].isMaster() && SOARelationHelper.isMasterDependencyAllowed(elems[i])) {
					boolean isTopGenCloned = getIsClonedFT(elems[i]);
					if (isTopGenCloned) {
						possibleGenerics.add(elems[i]);
					}
				} else {
					continue;
				}
			}
			// Without a cloned top generic there is nothing to build and no container is attached.
			if (possibleGenerics.size() == 0) {
				return;
			}
			OperationElement[] possibleGenericsArr = new OperationElement[possibleGenerics.size()];
			possibleGenericsArr = (OperationElement[]) possibleGenerics.toArray(possibleGenericsArr);
			/*
			 * Get Top Generic Relation Meta Data alone
			 */
			LogHolder.log(Log.DEBUG, "Getting Top Generic GRMs");
			// Maps each generic element to a map keyed by "generic|instance" names, whose values
			// hold the ImanRelation list between that pair.
			HashMap elemGenToInstDsNameToRelListMap = SOARelationHelper.getTopGenericGRMs(possibleGenericsArr);
			Iterator elemIter = elemGenToInstDsNameToRelListMap.keySet().iterator();
			LogHolder.log(Log.DEBUG, "Creating FamilyTableContainer Objects");
			while (elemIter.hasNext()) {
				OperationElement genElem = (OperationElement) elemIter.next();
				SOAInfo info = ((SOAInfo) genElem.getPDMInfo());
				// ipem_Cloned_FT is read again, this time from the SOAInfo's component dataset
				// rather than the dataset used to select the candidate.
				boolean isTopGenCloned = getIsClonedFT(info.getIMANComponentDataset());
				HashMap GenToInstRelListMap = (HashMap) elemGenToInstDsNameToRelListMap.get(genElem);
				// The container is named by the generic's CAD name, a dot, then its CAD type.
				FamilyTableContainer ftc = new FamilyTableContainer(
						genElem.getCADIdentifier().getCADName() + "." + genElem.getCADIdentifier().getCADType());
				ArrayList sourceGenList = new ArrayList();
				ArrayList sourceInstList = new ArrayList();
				ArrayList destInstList = new ArrayList();
				Iterator GenToInstRelListIter = GenToInstRelListMap.keySet().iterator();
				boolean otherNameNewNameAdded = false;
				String[] retainInstances = getIpemRetainInstances(info.getIMANComponentDataset());
				String[] retainInstancesNewNames = getIpemRetainInstancesCurrentNames(info.getIMANComponentDataset());
				// ipem_Retain_Instances and ipem_Retain_Instances_New are parallel lists. Unequal
				// lengths throw, and the catch at the end rewraps the error. Equal lengths,
				// including both empty, always add the pairs and set otherNameNewNameAdded.
				if (retainInstances.length != retainInstancesNewNames.length) {
					LogHolder.log(Log.WARNING,
							"Length mismatch in retainInstances and retainInstancesNewNames arrays for generic :",
							genElem.getCADIdentifier().getCADName());
					throw new CADPDMException(
							"Inconsistent data in ipem_Retain_Instances and ipem_Retain_Instances_NewNames for "
									+ genElem.getCADIdentifier().getCADName());
				} else {
					otherNameNewNameAdded = true;
					ftc.addTocurrNameOtherNameMap(genElem.getCADIdentifier().getCADName(), retainInstancesNewNames,
							retainInstances);
				}
				// A cloned top generic requires the special operation. It is recorded as cloned
				// under its name-dot-type key, along with its retain instances when there are any.
				if (isTopGenCloned) {
					ftc.setSpecialOpNeeded(true);
					String topGenName = genElem.getCADIdentifier().getCADName() + "."
							+ genElem.getCADIdentifier().getCADType();
					ftc.addCloned(topGenName);
					if (retainInstances != null && retainInstances.length > 0) {
						ftc.addRetainInstances(topGenName, retainInstances);
					}
				}
				while (GenToInstRelListIter.hasNext()) {
					String genInstPair = (String) GenToInstRelListIter.next();
					SOARelationHelper.GenInstPairAndImanRelationData GenInstPairRelList = (SOARelationHelper.GenInstPairAndImanRelationData) GenToInstRelListMap
							.get(genInstPair);
					// Splits the key at its first '|': "g1|i1" gives generic "g1" and instance
					// "i1".
					String genName = genInstPair.substring(0, genInstPair.indexOf("|"));
					String instName = genInstPair.substring(genInstPair.indexOf("|") + 1);
					ArrayList relList = GenInstPairRelList.getImanRelList();
					if (relList == null || relList.size() == 0) {
						LogHolder.log(Log.WARNING, "Unable to find GRMs between ", genName, " and ", instName);
						continue;
					}
					// Only the first relation of a pair is read; further relations between the
					// same generic and instance are ignored.
					ImanRelation rel = (ImanRelation) relList.get(0);
					ModelObject ud = rel.get_user_data();
					if (ud == null) {
						LogHolder.log(Log.WARNING, "Unable to get the user_data object in the GRM between ",
								genName, " and ", instName);
					} else {
						String[] oldNames = SOAModelManagerHelper.reflectGetProperty(ud, "oldNames")
								.getStringArrayValue();
						// The relation's primary object is cast to Dataset. Its cloned flag and
						// retain lists describe that side of the pair, and these lists replace the
						// generic's values read above.
						boolean newInstance = getIsClonedFT((Dataset) rel.get_primary_object());
						retainInstances = getIpemRetainInstances((Dataset) rel.get_primary_object());
						retainInstancesNewNames = getIpemRetainInstancesCurrentNames(
								(Dataset) rel.get_primary_object());
						if (retainInstances.length != retainInstancesNewNames.length) {
							LogHolder.log(Log.WARNING,
									"Length mismatch in retainInstances and retainInstancesNewNames arrays for generic :",
									genName);
							throw new CADPDMException(
									"Inconsistent data in ipem_Retain_Instances and ipem_Retain_Instances_NewNames for "
											+ genName);
						} else {
							otherNameNewNameAdded = true;
							ftc.addTocurrNameOtherNameMap(genName, retainInstancesNewNames, retainInstances);
						}

						if (oldNames != null && oldNames.length > 0) {
							String oldName = oldNames[0];
							// Only the first stored old name counts. A rename exists only when it
							// differs from the current instance name.
							if (!oldName.equals(instName)) {
								// Instance Rename operation
								if (!isTopGenCloned && newInstance) {
									sourceGenList.add(genName);
									sourceInstList.add(oldName);
									destInstList.add(instName);
								} else {
									ftc.addRenameInstance(oldName, instName, newInstance);
								}
								// A cloned instance with retain instances is recorded as cloned
								// and gets its own retain list.
								if (newInstance && retainInstances.length != 0) {
									ftc.addRetainInstances(instName, retainInstances);
									ftc.addCloned(instName);
								}
							}
						}
					}
				}
				// The three lists are parallel: entry i says generic sourceGenList[i] held
				// sourceInstList[i], now destInstList[i]. Example: entries (G, A→B) and (B, X→C).
				// For the second, generic B is itself a copy destination at index 0, so the source
				// generic becomes A while the destination generic stays B. Only one level is
				// resolved this way.
				if (sourceGenList.size() > 0) {
					// Source Parent and Destination Parent pair found
					Iterator destInstIter = destInstList.iterator();
					int index = 0;
					while (destInstIter.hasNext()) {
						String destInst = (String) destInstIter.next();
						String sourceInst = (String) sourceInstList.get(index);
						String sourceGenName = (String) sourceGenList.get(index);
						String destGen = sourceGenName;
						// A source generic that is itself a copied instance is
						// resolved to its own source
						if (destInstList.contains(sourceGenName)) {
							int diIndex = destInstList.indexOf(sourceGenName);
							sourceGenName = (String) sourceInstList.get(diIndex);
						}
						ftc.addCopyInstances(sourceGenName, (String) sourceInstList.get(index), destGen,
								(String) destInstList.get(index));
						index++;
					}
				}
				// otherNameNewNameAdded is always true by this point, since the only alternative
				// branch throws, so every generic that reaches here is given its container.
				if (ftc.getSpecialOpNeeded() || otherNameNewNameAdded) {
					((PEOperationElement) genElem).setFamilyTableContainer(ftc);
				}
			}
		} catch (Exception e) {
			LogHolder.log(e);
			throw new CADPDMException("Error while getting Top Generic's Instance details", e);
		}
		LogHolder.exiting("getRelMetaDataForFT");
	}

	/**
	 * Returns null for a null or empty collection. Otherwise the result maps each current file
	 * name to the list of uids carrying it; for example uids u1 and u2 both named "a.prt" give
	 * {"a.prt": [u1, u2]}.
	 */
	private HashMap getCurrentNameFromUids(final Collection<String> uids) throws CADPDMException {
		HashMap result = null;
		if (uids == null || uids.size() == 0) {
			return result;
		}
		try {
			SOAServiceManager ssm = SOAServiceManagerHolder.get();
			result = new HashMap();
			List<ModelObject> loadedObjs = new ArrayList();
			List<String> needLoad = new ArrayList();

			// Find the objects and those that need loading
			for (String uid : uids) {
				// Uids equal to this literal, ignoring case, are neither refreshed nor loaded.
				if (uid.equalsIgnoreCase("AAAAAAAAAAAAAA")) {
					continue;
				}
				ModelObject mo = SOAModelManagerHelper.getObject(uid);
				if (null != mo) {
					loadedObjs.add(mo);
				} else {
					needLoad.add(uid);
				}
			}
			// Refresh the loaded objects
			if (!loadedObjs.isEmpty()) {
				SOARefreshManager srm = ssm.getSOARefreshManager();
				srm.refresh(loadedObjs);
			}

			// Load the unloaded objects
			if (!needLoad.isEmpty()) {
				String[] uidArr = needLoad.toArray(new String[needLoad.size()]);
				ServiceData sd = ssm.getDataManagementService().loadObjects(uidArr);
				int[] codes = { 515024, 74116, 515001, 214000, 2010, 9069, 7007, 525071, 7010 };
				// These error codes are passed to the helper together with the load's service
				// data.
				SOAExceptionHelper.handleServiceError(sd, codes);
			}
			// Add the objects to the result
			for (String uid : uids) {
				ModelObject mo = SOAModelManagerHelper.getObject(uid);
				if (null != mo) {
					String fName = SOADatasetHelper.getFileName((Dataset) mo);
					ArrayList uidList = (ArrayList) result.get(fName);
					if (null == uidList) {
						uidList = new ArrayList();
						result.put(fName, uidList);
					}
					uidList.add(mo.getUid());
				}
			}
		} catch (Exception e) {
			LogHolder.log(e);
			throw new CADPDMException("Error while getting the current name from UIDs", e);
		}
		return result;
	}

	@Override
	public Object prepareRelData(final LinkedHashMap infoMap) throws CADPDMException {

		// Returns null when the deferred-rename create-on-save setting is off, or when infoMap is
		// empty. Otherwise it returns an array of CreateIn objects whose positions follow
		// infoMap's insertion order, so index i belongs to the i-th relation key.
		int nInfos = infoMap.size();
		Object createArgs = null;
		SOAConfig cfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
		if (!cfg.getDeferredRenameUserdataCreateOnSave()) {
			return createArgs;
		}
		String createIn = "com.teamcenter.services.strong.core._2008_06.DataManagement$CreateIn";
		String createInput = "com.teamcenter.services.strong.core._2008_06.DataManagement$CreateInput";
		try {
			// The 2008_06 CreateIn and CreateInput types are reached only by reflection: loaded by
			// name, built with no-argument constructors, and filled through public fields.
			Class createInClass = Class.forName(createIn);
			Class createInputClass = Class.forName(createInput);
			Constructor createInputConst = createInputClass.getConstructor(new Class[0]);
			Constructor createInConst = createInClass.getConstructor(new Class[0]);
			Field createInputStringArrayPropsField = createInputClass.getField("stringArrayProps");
			Field createInputboNameField = createInputClass.getField("boName");
			Field createInDataField = createInClass.getField("data");
			Field createInClientIdField = createInClass.getField("clientId");

			if (nInfos > 0) {
				createArgs = (Object[]) Array.newInstance(createInClass, nInfos);
				Iterator iter = infoMap.entrySet().iterator();
				int idx = 0;
				while (iter.hasNext()) {
					Object createInputConstObj = createInputConst.newInstance(new Object[0]);
					Object createInConstObj = createInConst.newInstance(new Object[0]);
					Map.Entry entry = (Map.Entry) iter.next();
					Object rel = entry.getKey();
					HashMap uidToNameMap = (HashMap) infoMap.get(rel);
					// A relation whose value is null still uses up an index, leaving a null slot
					// in the result so later entries keep their positions.
					if (uidToNameMap == null) {
						idx++;
						continue;
					}
					String[] uids = new String[uidToNameMap.size()];
					String[] oldNames = new String[uidToNameMap.size()];
					Iterator iter1 = uidToNameMap.entrySet().iterator();
					int nameIdx = 0;
					HashMap stringArrayProps = new HashMap();
					boolean hasValue = false;
					// Example: {u1 → "a.prt", u2 → "b.prt"} gives dsUids [u1, u2] and oldNames
					// ["a.prt", "b.prt"], in HashMap iteration order but aligned by index. These
					// are the parallel arrays getRelMetaData later reads from user_data.
					while (iter1.hasNext()) {
						Map.Entry entry1 = (Map.Entry) iter1.next();
						uids[nameIdx] = (String) entry1.getKey();
						oldNames[nameIdx] = ((String) uidToNameMap.get(uids[nameIdx]));
						nameIdx++;
						hasValue = true;
					}
					// An empty map leaves stringArrayProps empty, but the create input is still
					// built and placed in the array.
					if (hasValue) {
						stringArrayProps.put("dsUids", uids);
						stringArrayProps.put("oldNames", oldNames);
					}
					createInputStringArrayPropsField.set(createInputConstObj, stringArrayProps);
					// Every entry creates an ipem_RelData object, the kind whose dsUids and
					// oldNames getRelMetaData reads back.
					createInputboNameField.set(createInputConstObj, "ipem_RelData");

					createInDataField.set(createInConstObj, createInputConstObj);
					Array.set(createArgs, idx, createInConstObj);
					idx++;
				}
			}
			return createArgs;
		} catch (Exception ex) {
			throw new CADPDMException("Error while preparing Relation Meta Data", ex);
		}
	}

	@Override
	public void prepareMetaDataInfo(final OperationElement elem,
			final com.teamcenter.services.strong.cad._2012_09.DataManagement.PartInfo partInfo,
			final com.teamcenter.services.strong.cad._2012_09.DataManagement.DatasetInfo dsInfo)
			throws CADPDMException {
		// Only the dataset's metadata named reference is prepared; partInfo is not used.
		updateDatasetNamedRefInfo(elem, dsInfo);
	}

	@Override
	public void prepareSaveAsInputForMetaData(final OperationElement elem, final Map<String, String[]> propertyValueMap)
			throws CADPDMException {
		// Fills the same metadata properties as updateDatasetNamedRefInfo, but as string arrays in
		// one map for a save-as of the metadata form.
		propertyValueMap.put("object_name", new String[] { "MetaData" });
		propertyValueMap.put("object_desc", new String[] { "iPEM MetaData object" });

		String stamp = ""; 

		// UDFs always get an empty stamp. Other elements use their own version stamp, fall back to
		// their generic's stamp when they are an instance without one, and end with "" if both are
		// null.
		if (!elem.isUDF()) {
			stamp = PEModelHelper.getVersionStamp(elem);
			if (stamp == null && !elem.isMaster()) {
				OperationElement generic = elem.getOperationCollection().get(elem.getMasterDependency());
				stamp = PEModelHelper.getVersionStamp(generic);
			}
			if (stamp == null) {
				stamp = "";
			}
		}

		propertyValueMap.put("pe_ver_stamp2", new String[] { stamp });
		// updatePro2StatusDuplicateValue returns 0. Passing it through Integer and BigInteger
		// keeps the decimal text, so "0" is written.
		int pro2_StatusValue = updatePro2StatusDuplicateValue();			
		BigInteger bigIntValue = BigInteger.valueOf(Integer.valueOf(Integer.toString(pro2_StatusValue)).intValue());
		propertyValueMap.put("pro2_status", new String[] { bigIntValue.toString() });
		String[] names = ((PEOperationElement) elem).getSimpRepNames();
		if (!ObjectUtil.isEmpty(names)) {
			propertyValueMap.put("ipem_SR_Names", names);
		}
		String[] subTypes = getSubTypesfromCAD(elem);
		if (!ObjectUtil.isEmpty(subTypes)) {
			propertyValueMap.put("pe_subtypes", subTypes);
		}
		boolean needToUpdateIpemRetainInstances = false;
		String[] currNames = null;
		String[] otherNames = null;
		// Retain-instance lists are taken only from a family-table generic whose item already
		// exists and that has at least one current name.
		if (((SOAOperationElement) elem).isFamilyTableGeneric()) {
			SOAInfo info = (SOAInfo) elem.getPDMInfo();
			if (info.getIMANComponentItem() != null) {
				currNames = ((PEOperationElement) elem).getIpemRetainInstancesCurrentNames();
				otherNames = ((PEOperationElement) elem).getIpemRetainInstances();
				if (currNames != null && currNames.length > 0) {
					needToUpdateIpemRetainInstances = true;
				}
			}
		}
		if (needToUpdateIpemRetainInstances) {
			if (!ObjectUtil.isEmpty(otherNames)) {
				propertyValueMap.put("ipem_Retain_Instances", otherNames);
			}
			if (!ObjectUtil.isEmpty(otherNames)) {
				propertyValueMap.put("ipem_Retain_Instances_New", currNames);
			}
		}
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	/**
	 * Gets the simplified rep names from the metadata named reference. Returns
	 * an empty array if none are found.
	 */
	protected String[] getSimplifiedRepNames(final Dataset dataset) throws CADPDMException {
		// Any NullPointerException while reading the form is reported as an invalid metadata
		// reference naming the dataset. A missing form or a null property gives an empty array.
		String[] result = null;

		try {
			ModelObject metaData = getMetaDataRef(dataset);

			if (metaData != null) {
				SOAModelManagerHelper.assertPropertyLoaded(metaData, "ipem_SR_Names");
				result = SOAModelManagerHelper.reflectGetProperty(metaData, "ipem_SR_Names").getStringArrayValue();
			}
		} catch (NotLoadedException e) {
			throw new PDMException("Error getting simplified rep names from " + dataset, e);
		} catch (NullPointerException e) {
			throw new CADPDMException(
					"IPEM_MetaData Named Reference is invalid for dataset: " + SOADatasetHelper.getName(dataset));
		}
		// In this case, return empty string array
		if (result == null) {
			result = StringUtil.EMPTY_STRING_ARRAY;
		}

		return result;
	}

	/**
	 * Same lookup as getSimplifiedRepNames but for ipem_Retain_Instances. getRelMetaDataForFT
	 * pairs it by index with getIpemRetainInstancesCurrentNames.
	 */
	protected String[] getIpemRetainInstances(final Dataset dataset) throws CADPDMException {
		String[] result = null;

		try {
			ModelObject metaData = getMetaDataRef(dataset);

			if (metaData != null) {
				SOAModelManagerHelper.assertPropertyLoaded(metaData, "ipem_Retain_Instances");
				result = SOAModelManagerHelper.reflectGetProperty(metaData, "ipem_Retain_Instances")
						.getStringArrayValue();
			}
		} catch (NotLoadedException e) {
			throw new PDMException("Error getting Retain Instances" + dataset, e);
		} catch (NullPointerException e) {
			throw new CADPDMException(
					"IPEM_MetaData Named Reference is invalid for dataset: " + SOADatasetHelper.getName(dataset));
		}
		// In this case, return empty string array
		if (result == null) {
			result = StringUtil.EMPTY_STRING_ARRAY;
		}

		return result;
	}

	/**
	 * Reads ipem_Retain_Instances_New, the current names at the same indexes as
	 * ipem_Retain_Instances; a missing form gives an empty array.
	 */
	protected String[] getIpemRetainInstancesCurrentNames(final Dataset dataset) throws CADPDMException {
		String[] result = null;

		try {
			ModelObject metaData = getMetaDataRef(dataset);

			if (metaData != null) {
				SOAModelManagerHelper.assertPropertyLoaded(metaData, "ipem_Retain_Instances_New");
				result = SOAModelManagerHelper.reflectGetProperty(metaData, "ipem_Retain_Instances_New")
						.getStringArrayValue();
			}

		} catch (NotLoadedException e) {
			throw new PDMException("Error getting Retain Instances Current Names" + dataset, e);
		} catch (NullPointerException e) {
			throw new CADPDMException(
					"IPEM_MetaData Named Reference is invalid for dataset: " + SOADatasetHelper.getName(dataset));
		}
		// In this case, return empty string array
		if (result == null) {
			result = StringUtil.EMPTY_STRING_ARRAY;
		}

		return result;
	}

	@Override
	public String[] getIpemRetainInstances(final OperationElement op) throws CADPDMException {
		// Disabled mediators and non-native CAD types get an empty array without any dataset
		// lookup.
		if (_disabled || !op.getCADIdentifier().getCADType().isNativeCAD()) {
			return StringUtil.EMPTY_STRING_ARRAY;

		}

		String[] result = null;

		Dataset dataset = SOADatasetHelper.getDatasetOrVersion(op, false);
		if (dataset != null) {
			result = getIpemRetainInstances(dataset);
		} else {
			result = StringUtil.EMPTY_STRING_ARRAY;
		}
		return result;
	}

	@Override
	public String[] getIpemRetainInstancesCurrentNames(final OperationElement op) throws CADPDMException {
		// Same guards as getIpemRetainInstances, so the two parallel lists are empty together in
		// these cases.
		if (_disabled || !op.getCADIdentifier().getCADType().isNativeCAD()) {
			return StringUtil.EMPTY_STRING_ARRAY;

		}

		String[] result = null;

		Dataset dataset = SOADatasetHelper.getDatasetOrVersion(op, false);
		if (dataset != null) {
			result = getIpemRetainInstancesCurrentNames(dataset);
		} else {
			result = StringUtil.EMPTY_STRING_ARRAY;
		}
		return result;
	}

	/**
	 * A dataset without a metadata form counts as not cloned. The property is made loaded first,
	 * so a NotLoadedException here means the load itself failed.
	 */
	protected boolean getIsClonedFT(final Dataset dataset) throws CADPDMException {
		boolean result = false;
		try {
			ModelObject metaData = getMetaDataRef(dataset);

			if (metaData != null) {
				SOAModelManagerHelper.assertPropertyLoaded(metaData, "ipem_Cloned_FT");
				result = SOAModelManagerHelper.reflectGetProperty(metaData, "ipem_Cloned_FT").getBoolValue();
			}
		} catch (NotLoadedException e) {
			throw new PDMException("Error getting ipem_Cloned_FT " + dataset, e);
		} catch (NullPointerException e) {
			throw new CADPDMException(
					"IPEM_MetaData Named Reference is invalid for dataset: " + SOADatasetHelper.getName(dataset));
		}
		return result;
	}

	/**
	 * Tells if the part associated with the passed operation element has been cloned
	 * previously.
	 **/
	@Override
	public boolean getIsCloned(final OperationElement elem) throws CADPDMException {
		boolean result = false;
		Dataset dataset = SOADatasetHelper.getDatasetOrVersion(elem, false);

		if (dataset != null) {
			try {
				// Unlike the other readers, this does not force ipem_Cloned to load, and an
				// unloaded value is only logged, leaving the result false. It also has no disabled
				// or native-type guard.
				ModelObject metaData = getMetaDataRef(dataset);
				if (metaData != null) {
					result = SOAModelManagerHelper.reflectGetProperty(metaData, "ipem_Cloned").getBoolValue();
				}
			} catch (NotLoadedException e) {
				LogHolder.log(e);
			} catch (NullPointerException e) {
				throw new CADPDMException(
						"IPEM_MetaData Named Reference is invalid for dataset: " + SOADatasetHelper.getName(dataset));
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Tells if the part associated with the passed operation element has been
	 * cloned as part of a FT Generic
	 **/
	@Override
	public boolean getIsClonedFT(final OperationElement elem) throws CADPDMException {
		boolean result = false;
		// Non-native CAD types and elements without a dataset report false.
		if (!elem.getCADIdentifier().getCADType().isNativeCAD()) {
			return result;
		}
		Dataset dataset = SOADatasetHelper.getDatasetOrVersion(elem, false);

		if (dataset != null) {
			result = getIsClonedFT(dataset);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Not implemented; only logs a debug message.
	 */
	private void setSimplifiedRepNames(final Dataset dataset, final String[] names) throws CADPDMException {
		LogHolder.debug("*** NOT IMPLEMENTED IpemMetadataMediatorImpl.setSimplifiedRepNames ***");
	}

	/**
	 * Gets the version stamp from the pe_ver_stamp2 metadata property for the
	 * given dataset. Returns null if it is empty.
	 */
	private String getPEVersionStamp(final Dataset dataset) throws CADPDMException {
		String result = null;

		try {
			ModelObject metaData = getMetaDataRef(dataset);

			if (metaData != null) {
				SOAModelManagerHelper.assertPropertyLoaded(metaData, "pe_ver_stamp2");
				result = SOAModelManagerHelper.reflectGetProperty(metaData, "pe_ver_stamp2").getStringValue();
			}
		} catch (NotLoadedException e) {
			throw new PDMException("Error getting version stamp from " + dataset, e);
		} catch (NullPointerException e) {
			throw new CADPDMException(
					"IPEM_MetaData Named Reference is invalid for dataset: " + SOADatasetHelper.getName(dataset));
		}

		// A blank stamp is turned into null, so callers see null both for a missing form and for
		// an empty stamp.
		if (ObjectUtil.isEmpty(result)) {
			result = null;
		}

		LogHolder.log(Log.DEVELOPER_DEBUG, "Got metadata version stamp for ", dataset, ": ", result);

		return result;
	}

	/**
	 * Not implemented; only logs a debug message.
	 */
	private void setPEVersionStamp(final Dataset dataset, final String vs) throws CADPDMException {
		LogHolder.debug("*** NOT IMPLEMENTED IpemMetadataMediatorImpl.setPEVersionStamp ***");
	}

	/**
	 * Returns the metadata reference object from the named reference, or null
	 * if none is found.
	 */
	@Override
	protected ModelObject getMetaDataRef(final Dataset dataset) throws CADPDMException {
		// Returns the first non-null ref_list entry whose type name matches either metadata form
		// name, ignoring case. When none matches it logs a warning and returns null instead of
		// throwing, so callers fall back to their defaults.
		ModelObject metaData = null;

		try {
			SOAModelManagerHelper.assertPropertyLoaded(dataset, "ref_list");
			ModelObject[] refObjs = SOAModelManagerHelper.reflectGetProperty(dataset, "ref_list")
					.getModelObjectArrayValue();

			for (int ii = 0; ii < refObjs.length; ii++) {
				// Skip null references
				if (refObjs[ii] != null) {
					String refObjName = refObjs[ii].getTypeObject().getName();

					if (refObjName.equalsIgnoreCase(_metadataForm) || refObjName.equalsIgnoreCase("ipem_MetaData")) {
						metaData = refObjs[ii];
						break;
					}
				}
			}
		} catch (NotLoadedException e) {
			throw new PDMException("Error getting MetaData named reference from " + dataset, e);
		}

		if (metaData == null) {
			LogHolder.log(Log.WARNING, "Unable to find MetaData named reference for dataset: "
					+ SOADatasetHelper.getActualName(dataset));
		}
		return metaData;
	}

	@Override
	public String getModelName(final Dataset dataset) throws CADPDMException {
		return null;
	}

	@Override
	public String getDocumentName(final Dataset dataset) throws CADPDMException {
		return null;
	}

	/**
	 * Collects subtype labels in a fixed order: iPRO subtype, bulk, harness, instance, generic,
	 * skeleton, external simp rep, interchange assembly, UDF type, then multi-rep. For example, a
	 * bulk part that is a family-table instance gives ["PART/BULK", "Instance"], preceded by an
	 * iPRO subtype if it has one. The result is written as pe_subtypes.
	 */
	public static String[] getSubTypesfromCAD(final OperationElement elem) throws CADPDMException {
		LogHolder.entering("IpemMetadataMediatorImpl.iPEM80GetSubType");
		ArrayList resultArr = new ArrayList();
		ServiceManager sm = ServiceManagerHolder.get();

		// The CAD subtype number is fetched only for the debug log; it does not affect the labels.
		int st = sm.getCADOperationHandler().getCADSubType(elem);
		LogHolder.debug("Pro/E subtype: ", LogHolder.wrap(st));

		String iPROsubType = IProHelper.getSubType(elem);
		// An iPRO subtype of "iPEM N", in any case, is left out.
		if ((iPROsubType != null) && !(iPROsubType.equalsIgnoreCase("iPEM N"))) {
			resultArr.add(iPROsubType);
		}

		if (PESubType.isBulk(elem)) {
			resultArr.add("PART/BULK");
			LogHolder.debug("The OperationElement is of type \"", "PART/BULK", "\"");
		}

		if (IProHelper.isCablePart(elem)) {
			resultArr.add("HARNESS");
			LogHolder.debug("The OperationElement is of type \"", "HARNESS", "\"");
		}

		if (((SOAOperationElement) elem).isFamilyTableInstance()) {
			resultArr.add("Instance");
			LogHolder.debug("The OperationElement is of type  \"", "Instance", "\"");
		}

		// A generic that is also an instance, such as a nested generic, is labelled only
		// "Instance".
		if (((SOAOperationElement) elem).isFamilyTableGeneric() && !((SOAOperationElement) elem).isFamilyTableInstance()) {
			resultArr.add("Generic");
			LogHolder.debug("The OperationElement is of type  \"", "Generic", "\"");
		}

		if (PESubType.isSkeleton(elem)) {
			resultArr.add("PART/SKEL_MODEL");
			LogHolder.debug("The OperationElement is of type  \"", "PART/SKEL_MODEL", "\"");
		}

		if (PESubType.isExternalSimpRep(elem)) {
			resultArr.add("External Simp Rep");
			LogHolder.debug("The OperationElement is of type  \"", "External Simp Rep", "\"");
		}

		if (PESubType.isInterchangeAssembly(elem)) {
			resultArr.add("Interchange Assembly");
			LogHolder.debug("The OperationElement is of type  \"", "Interchange Assembly", "\"");
		}

		if (elem.isUDF()) {
			String udfType = elem.getUDFType();
			resultArr.add(udfType);
			LogHolder.debug("The OperationElement is of type  \"", udfType, "\"");
		}

		OperationCollection c = elem.getOperationCollection();
		CheckInCollection cic = null;
		// The multi-rep checks need a check-in collection, so a check-out collection is first
		// converted into a new one. Any other collection type is cast directly.
		if (c instanceof CheckOutCollection) {
			cic = convertCOCtoCIC((CheckOutCollection) c);
		} else {
			cic = (CheckInCollection) c;
		}
		PECheckInCollection pecic = (PECheckInCollection) cic; // at this point a
		// checkin object
		// is expected
		if (pecic.isMultiRepModel(elem) || (SOABOMHelper.isBOMParent(elem) && pecic.hasMultiRepModel(elem))) {
			resultArr.add("MultiRepModel");
			LogHolder.debug("The OperationElement is of type  \"", "MultiRepModel", "\"");
		}

		String[] result = new String[resultArr.size()];
		result = (String[]) resultArr.toArray(result);
		LogHolder.exiting("IpemMetadataMediatorImpl.iPEM80GetSubType");
		return result;
	}

	@Override
	public String[] getSubTypesfromTC(final Dataset dataset) throws CADPDMException {
		String[] result = null;

		try {
			ModelObject metaData = getMetaDataRef(dataset);

			if (metaData != null) {
				// Reads pe_subtypes without first forcing it to load, so an unloaded property
				// surfaces as a PDMException.
				result = SOAModelManagerHelper.reflectGetProperty(metaData, "pe_subtypes").getStringArrayValue();
			}
		} catch (NotLoadedException e) {
			throw new PDMException("Error getting subtypes names from " + dataset, e);
		} catch (NullPointerException e) {
			throw new CADPDMException(
					"IPEM_MetaData Named Reference is invalid for dataset: " + SOADatasetHelper.getName(dataset));
		}

		if (result == null) {
			result = StringUtil.EMPTY_STRING_ARRAY;
		}

		return result;
	}

	@Override
	public String[] getSubTypesfromTC(final OperationElement op) throws CADPDMException {
		// A disabled mediator returns an empty array; so does an element with no dataset.
		if (_disabled) {
			return StringUtil.EMPTY_STRING_ARRAY;
		}

		String[] result = null;

		Dataset dataset = SOADatasetHelper.getDatasetOrVersion(op, false);
		if (dataset != null) {
			result = getSubTypesfromTC(dataset);
		} else {
			result = StringUtil.EMPTY_STRING_ARRAY;
		}
		return result;
	}

	/**
	 * Builds a fresh check-in collection with one new element per check-out element, created from
	 * its CAD identifier alone. Roots are copied only when their identifier is present in the new
	 * collection, and setRoots is skipped if none is.
	 */
	private static CheckInCollection convertCOCtoCIC(final CheckOutCollection coc) throws CADPDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		CheckInCollection cic = sm.newCheckInCollection();

		HashMap hm = new HashMap();
		OperationElement elem;
		CADIdentifier cadID;
		// Fill the cic with sub-components from coc
		Iterator cociter = coc.getIterator();
		while (cociter.hasNext()) {
			elem = (OperationElement) cociter.next();
			OperationElement ciElem = cic.newOperationElement(elem.getCADIdentifier());
			cic.add(ciElem);
		}

		Iterator iterRoot = coc.getIteratorRootOnly();
		OperationElement rootElem = null;
		Collection rtElements = new ArrayList();
		while (iterRoot.hasNext()) {
			rootElem = (OperationElement) iterRoot.next();
			cadID = rootElem.getCADIdentifier();
			if (cic.get(cadID) != null) {
				rtElements.add(cadID);
			}
		}

		if (rtElements.size() > 0) {
			cic.setRoots(rtElements);
		}

		return cic;
	}

	/**
	 * Identifies the assembly feature components from plmxml
	 * 
	 * @param c
	 * @throws CADPDMException
	 * @throws FileNotFoundException
	 **/
	@Override
	public void identifyAssemblyFeaturesFromPlmxml(final CheckInCollection c)
			throws CADPDMException, FileNotFoundException {
		// For each root that is a BOM parent, this flattens the BOM when the JT enabler is on and
		// reads the root's .plmxml file. It then marks as an assembly feature the parent of every
		// non-parent component whose JT file name contains "_ALF", ignoring case.
		LogHolder.entering("IpemMetadataMediatorImpl.identifyAssemblyFeaturesFromPlmxml");

		ServiceManager sm = ServiceManagerHolder.get();
		sm.getConfig();
		ResourceBundle rb = sm.getResourceBundle();

		// The enabler's key in the auxiliary-file map is this resource-bundle label. A missing map
		// or missing entry leaves saveJT false or null, and both skip the flattening.
		String label = rb.getString("com.solneno.cadpdm.eai.EAICommand.lblEnabler");
		Map auxMap = c.getAuxFileEnablingMap();
		Boolean saveJT = Boolean.FALSE;

		if (auxMap != null) {
			saveJT = (Boolean) auxMap.get(label);
		}

		PlmxmlReader reader = new PlmxmlReader();
		Iterator iterRoot = c.getIteratorRootOnly();
		while (iterRoot.hasNext()) {
			OperationElement rootElem = (OperationElement) iterRoot.next();
			if (rootElem != null && SOABOMHelper.isBOMParent(rootElem)) {

				ArrayList allChildinstIDArr = null;
				HashMap instIDJTMap = null;
				HashMap instIDMatrixMap = null;

				SOATypeMap map = SOAServiceManagerHolder.get().getSOATypeMap();
				CADType parentType = rootElem.getCADIdentifier().getCADType();
				String[] views = map.getParentViewTypes(parentType);
				int nViews = views.length;
				String view = "view";
				// A parent type with more than one view type aborts the whole call with a
				// PDMException.
				if (nViews > 1) {
					throw new PDMException(rootElem + " has multiple view types");
				} else if (nViews == 1) {
					view = views[0];
				}

				if (saveJT != null && saveJT.booleanValue()) {
					// flatten Assembly BOM
					LogHolder.log(Log.INFO, "PERF: Processing of Variable Geometry Assembly starts");
					ArrayList flatBOMOperationElementsArr = new ArrayList();
					ArrayList combinationFeatureIDArr = new ArrayList();
					int numOfChildren = 1;
					// The flattened lists are parallel: index 0 is the root with a null instance
					// id, and each later index pairs an element with its combination feature id.
					flatBOMOperationElementsArr.add(rootElem);
					combinationFeatureIDArr.add(null);

					LogHolder.log(Log.INFO, "PERF: createFlatAbsoluteBOMStructure starts");
					SOABOMHelper.createFlatAbsoluteBOMStructure(rootElem, c, flatBOMOperationElementsArr,
							combinationFeatureIDArr, numOfChildren, null);
					LogHolder.log(Log.INFO, "PERF: createFlatAbsoluteBOMStructure ends");

					// Get the plmxml file path
					File defaultDir = sm.getCADOperationHandler().getDefaultTargetDirectory();
					String rootFilePath = defaultDir.getAbsolutePath();
					String baseName = rootElem.getCADFile().getBase();
					String plmxmlFilePath = "";
					// The separator follows the directory path: a path containing a backslash gets
					// "\" before the base name, otherwise "/".
					if (rootFilePath.indexOf("\\") != -1) {
						plmxmlFilePath = rootFilePath.concat("\\").concat(baseName).concat(".plmxml");
					} else {
						plmxmlFilePath = rootFilePath.concat("/").concat(baseName).concat(".plmxml");
					}
					File plmxmlDir = new File(plmxmlFilePath);

					// Fall back to the directory of the root model file
					if (!plmxmlDir.exists()) {
						rootFilePath = rootElem.getCADFile().getParent();
						baseName = rootElem.getCADFile().getBase();
						plmxmlFilePath = "";
						if (rootFilePath.indexOf("\\") != -1) {
							plmxmlFilePath = rootFilePath.concat("\\").concat(baseName).concat(".plmxml");
						} else {
							plmxmlFilePath = rootFilePath.concat("/").concat(baseName).concat(".plmxml");
						}
					}

					plmxmlDir = new File(plmxmlFilePath);
					if (plmxmlDir.exists()) {
						reader.readPlmxml(plmxmlFilePath, null);
					}

					for (int inx = 1; inx < flatBOMOperationElementsArr.size(); inx++) {
						OperationElement element = (OperationElement) flatBOMOperationElementsArr.get(inx);
						String instID = (String) combinationFeatureIDArr.get(inx);
						if (!SOABOMHelper.isBOMParent(element) && reader.getjtFileName(instID) != null) {
							String jtName = reader.getjtFileName(instID).toUpperCase();
							if (jtName.indexOf("_ALF") != -1) {
								// Instance ids nest with '~'. For "a~b~c" the parent id is "a~b",
								// which is looked up in the id list to find the parent element; an
								// id without '~' marks the root itself.
								if (instID.indexOf("~") != -1) {
									String id = instID.substring(0, instID.lastIndexOf("~"));
									OperationElement Parent = (OperationElement) flatBOMOperationElementsArr
											.get(combinationFeatureIDArr.indexOf(id));
									((PEOperationElement) Parent).setAssemblyFeature(true);
								} else {
									((PEOperationElement) rootElem).setAssemblyFeature(true);
								}
							}
						}
					}
				}
			}
		}
		LogHolder.exiting("IpemMetadataMediatorImpl.identifyAssemblyFeaturesFromPlmxml");
	}

	@Override
	public String getMetadataBusinessObjName() {
		return _metadataForm;
	}

	/**
	 * Returns the pro2_status property from the named reference form object.
	 * 
	 * @param dataset
	 * @throws CADPDMException
	 */
	public int getPro2Status(final Dataset dataset) throws CADPDMException {

		// Gives 0 when the dataset has no metadata form. Only a failed load is caught here.
		int result = 0;
		try {
			ModelObject metaData = getMetaDataRef(dataset);
			if (metaData != null) {
				SOAModelManagerHelper.assertPropertyLoaded(metaData, "pro2_status");
				result = SOAModelManagerHelper.reflectGetProperty(metaData, "pro2_status").getIntValue();
			}

		} catch (NotLoadedException e) {
			throw new PDMException("Error getting pro2_status " + dataset, e);
		}

		return result;

	}
	
	private int updatePro2StatusDuplicateValue() {
		// Always 0; both save paths use it as the pro2_status written to the form.
		return 0;
	}

	@Override
	public int getPro2Status(final OperationElement elem) throws CADPDMException {
		// Uses only an existing dataset (not getDatasetOrVersion), and returns 0 when there is
		// none.
		int result = 0;

		Dataset dataset = SOADatasetHelper.getExistingDataset(elem);
		if (dataset != null) {
			result = getPro2Status(dataset);
		}

		return result;

	}

	@Override
	public String getDuplicateNamedReference() {
		return ServiceManagerHolder.get().getResourceBundle().getString(DUPLICATE_NAMEDREFERENCE);
	}

	/**
	 * Applies the same UDF and generic fallback as prepareSaveAsInputForMetaData. It always
	 * returns a one-element array whose entry is never null, ready for a string-property map.
	 */
	protected String[] getModelVersionStamp(OperationElement elem) throws CADPDMException {
		String stamp = "";
		if (!elem.isUDF()) {
			stamp = PEModelHelper.getVersionStamp(elem);
			if (stamp == null && !elem.isMaster()) {
				OperationElement generic = elem.getOperationCollection().get(elem.getMasterDependency());
				stamp = PEModelHelper.getVersionStamp(generic);
			}
		}

		// must be non-null
		String[] strs = new String[1];
		if (stamp != null) {
			strs[0] = stamp;
		} else {
			strs[0] = "";
		}

		return strs;
	}

	@Override
	public String getTeamcenterNamedReferencePreference() {
		return _teamcenterNamedReferencePreference;
	}

	@Override
	public void updateDatasetNamedRefInfo(OperationElement elem,
			com.teamcenter.services.strong.cad._2012_09.DataManagement.DatasetInfo dsInfo) throws CADPDMException {
		// A non-null boReference means the dataset already exists. Only then is the
		// named-reference preference sent; a create call omits it.
		if (dsInfo.createOrUpdateInput.boReference != null) { // an update call
			dsInfo.namedReferencePreference = this.getTeamcenterNamedReferencePreference();
		}

		// Replaces any earlier named-reference list with a single "MetaData" reference of type
		// AE_PART_OF, created as the metadata form type.
		dsInfo.namedReferenceObjectInfos = new com.teamcenter.services.strong.cad._2012_09.DataManagement.NamedReferenceObjectInfo[1];
		dsInfo.namedReferenceObjectInfos[0] = new com.teamcenter.services.strong.cad._2012_09.DataManagement.NamedReferenceObjectInfo();
		dsInfo.namedReferenceObjectInfos[0].namedReferenceType = "AE_PART_OF";
		dsInfo.namedReferenceObjectInfos[0].namedReferenceName = "MetaData";
		dsInfo.namedReferenceObjectInfos[0].createOrUpdateInput.boName = _metadataForm;
		Map<String, String> metadataPropValueMap = new HashMap<String, String>();
		metadataPropValueMap.put("object_name", "MetaData");
		metadataPropValueMap.put("object_desc", "iPEM MetaData object");
		int pro2_StatusValue = updatePro2StatusDuplicateValue();		
		BigInteger bigIntValue = BigInteger.valueOf(Integer.valueOf(Integer.toString(pro2_StatusValue)).intValue());
		Map<String, BigInteger> metadataIntPropValueMap = new HashMap<String, BigInteger>();
		metadataIntPropValueMap.put("pro2_status", bigIntValue);
		// pro2_status goes in as an integer property, 0 from updatePro2StatusDuplicateValue, while
		// the name, description and version stamp go in as string properties.
		dsInfo.namedReferenceObjectInfos[0].createOrUpdateInput.intProps.putAll(metadataIntPropValueMap);
		
		metadataPropValueMap.put("pe_ver_stamp2", getModelVersionStamp(elem)[0]);
		dsInfo.namedReferenceObjectInfos[0].createOrUpdateInput.stringProps.putAll(metadataPropValueMap);

		Map<String, String[]> metadataArrayPropValueMap = new HashMap<String, String[]>();
		String[] names = ((PEOperationElement) elem).getSimpRepNames();
		// Simplified rep names and subtypes are written only when non-empty, so an element without
		// them leaves those properties out of the input.
		if (!ObjectUtil.isEmpty(names)) {
			metadataArrayPropValueMap.put("ipem_SR_Names", names);
		}

		String[] subTypes = getSubTypesfromCAD(elem);
		if (!ObjectUtil.isEmpty(subTypes)) {
			metadataArrayPropValueMap.put("pe_subtypes", subTypes);
		}

		// The ipem_Retain_Instances and _New props are only set for a family
		// table generic that already exists in PDM and has current names.
		boolean needToUpdateIpemRetainInstances = false;
		String[] currNames = null;
		String[] otherNames = null;
		if (((SOAOperationElement) elem).isFamilyTableGeneric()) {
			SOAInfo info = (SOAInfo) elem.getPDMInfo();
			if (info.getIMANComponentItem() != null) { // null indicates
				// checking in new part
				currNames = ((PEOperationElement) elem).getIpemRetainInstancesCurrentNames();
				otherNames = ((PEOperationElement) elem).getIpemRetainInstances();
				if (currNames != null && currNames.length > 0) {
					needToUpdateIpemRetainInstances = true;
				}
			}
		}

		// Both retain-instance properties are written together, keeping the old names and current
		// names aligned by index for getRelMetaDataForFT to read back.
		if (needToUpdateIpemRetainInstances) {
			metadataArrayPropValueMap.put("ipem_Retain_Instances", otherNames);
			metadataArrayPropValueMap.put("ipem_Retain_Instances_New", currNames);
		}
		dsInfo.namedReferenceObjectInfos[0].createOrUpdateInput.stringArrayProps.putAll(metadataArrayPropValueMap);
	}

	@Override
	public boolean canCacheRelationDatasetsWithLongName(Dataset dataset) {
		// Always false, for any dataset.
		return false;
	}
}
