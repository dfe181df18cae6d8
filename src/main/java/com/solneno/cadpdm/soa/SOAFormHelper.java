/*
 * Finds form objects attached to Teamcenter items and revisions. The master-form methods pick the
 * relation property by whether the object is an Item or an ItemRevision. getForm expands the GRM
 * relations of one object and returns the first form whose type matches a name, ignoring case,
 * together with the relation's type name. getForms expands many objects in one service call and
 * fills a grid indexed by object and form type. Both expansion paths switch the shared property
 * policy for the call and restore the default policy afterwards.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core._2007_09.DataManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Form;
import com.teamcenter.soa.client.model.strong.ImanRelation;
import com.teamcenter.soa.client.model.strong.ImanType;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.PDMException;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;

public class SOAFormHelper
{
	private SOAFormHelper()
	{
	}

	/**
	 * Returns false only when reading the master-form property raises NotLoadedException; an
	 * object that is neither an Item nor an ItemRevision reads nothing and yields true.
	 */
	public static boolean isMasterFormLoaded(ModelObject mo) throws PDMException
	{
		boolean result = false;
		try
		{
			if (mo instanceof Item)
			{
				SOAModelManagerHelper.reflectGetProperty(mo, "IMAN_master_form");
			}
			else if (mo instanceof ItemRevision)
			{
				SOAModelManagerHelper.reflectGetProperty(mo, "IMAN_master_form_rev");
			}
			result = true;
		}
		catch (NotLoadedException e)
		{
			result = false;
		}
		return result;
	}

	/**
	 * Precondition: mo is an Item or ItemRevision with at least one related master form; only the
	 * first related object is returned, cast to Form.
	 */
	public static Form getMasterForm(ModelObject mo) throws PDMException
	{
		Form result = null;
		ModelObject[] itm_forms = null;
		if (mo instanceof Item)
		{
			itm_forms = SOARelationCache.getRelated(mo, "IMAN_master_form");
		}
		else if (mo instanceof ItemRevision)
		{
			itm_forms = SOARelationCache.getRelated(mo, "IMAN_master_form_rev");
		}
		result = (Form) itm_forms[0];
		return result;
	}

	/**
	 * Returns a two-element array: index 0 holds the matching Form and index 1 its relation type
	 * name. Both stay null when mo is null or no form of desiredFormType is found, and only the
	 * first match is kept.
	 */
	public static Object[] getForm(ModelObject mo, String desiredFormType) throws PDMException
	{
		Object[] result = new Object[2];
		Form moForm = null;
		
		LogHolder.log(Log.INFO,"PERF: SOA Call starts - getForm");
		LogHolder.debug("Desired Form Type:  " + desiredFormType);
		
		SOAServiceManager ism = SOAServiceManagerHolder.get();
		SOARefreshManager rm = ism.getSOARefreshManager();
		DataManagementService dm = ism.getDataManagementService();
		
		if (mo != null)
		{
			// The filter names desiredFormType as the only other-side type, and returnRelations
			// asks for the relation objects, which are read below to report the relation type.
			DataManagement.ExpandGRMRelationsPref2 pref = new DataManagement.ExpandGRMRelationsPref2();

			pref.expItemRev = true;
			pref.info = new com.teamcenter.services.strong.core._2007_06.DataManagement.RelationAndTypesFilter[1];
			pref.info[0] = new com.teamcenter.services.strong.core._2007_06.DataManagement.RelationAndTypesFilter();
			pref.returnRelations = true;
			pref.info[0].otherSideObjectTypes = new String[] { desiredFormType};
			SOAPropertyPolicyManager ppm = ism.getSOAPropertyPolicyManager();
			// The expand policy is active only for this call; the default is restored before
			// handleServiceError, so a reported error does not leave the expand policy in place.
			ppm.setExpandGRMPropertyPolicy();
			DataManagement.ExpandGRMRelationsResponse2 resp = dm.expandGRMRelationsForPrimary(new ModelObject[] { mo}, pref);
			rm.markPotentialPartialObjects(resp.serviceData);
			ppm.setDefaultPropertyPolicy();
			SOAExceptionHelper.handleServiceError(resp.serviceData);

			// Output entries are matched to mo by reference identity, not equals. Once a match is
			// stored, the break leaves the secondary loop and this flag ends the relation and
			// output loops.
			boolean foundForm = false;
			
//		  	for each primary
			for (int j = 0; (j < resp.output.length) && foundForm == false; j++)
			{
//				if this is one we asked about
				if (resp.output[j].inputObject == mo)
				{
//					  get relation data
					int nData = resp.output[j].relationshipData.length;
					LogHolder.debug("Number of relationshipData from expandGRMRelationsForPrimary " + nData);
					// for each relation
					for (int ndIdx = 0; (ndIdx < nData) && foundForm == false; ndIdx++)
					{
					//	 get secondary object count on this relation
						int nSecObj = resp.output[j].relationshipData[ndIdx].relationshipObjects.length;
						LogHolder.debug("Number of Secondary Objects with the given Relation is " + nSecObj);

						// Any NotLoadedException not handled by the retries below, including one
						// thrown by a retry itself, becomes a PDMException and ends the search.
						try
						{
							//	 for each secondary
							for (int secObjIndx = 0; secObjIndx < nSecObj; secObjIndx++)
							{
							//	 get the object
								ModelObject obj = resp.output[j].relationshipData[ndIdx].relationshipObjects[secObjIndx].otherSideObject;
								ImanRelation irel = resp.output[j].relationshipData[ndIdx].relationshipObjects[secObjIndx].relation;
							//   if it is a form
								if (SOAModelManagerHelper.reflectGetType(obj).getClassName().equals("Form"))
								{
	//								 get the form type
									ModelObject[] objs = new ModelObject[1];
									objs[0] = obj;
									// object_type is loaded before the type name is read, and the
									// comparison ignores case, so a desired type "ABC" also
									// matches "abc".
									dm.getProperties(objs, new String[] { "object_type"});
									String formType =  SOAModelManagerHelper.getModelTypeName(objs[0]);
									
	//								is desired form type?
									LogHolder.debug("FormType found: " + formType + ".  Desired FormType:  " + desiredFormType);
									if (formType.equalsIgnoreCase(desiredFormType))
									{
										// The object returned by the refresh manager is stored,
										// not the one from the expansion.
										moForm = (Form) rm.refresh(obj);
										// store and then return the relation name too
										result[0] = new Object();
										result[0] = moForm;
										result[1] = new String();
										objs[0] = irel;
										// Each of the two property reads is tried once from the
										// cache; on NotLoadedException the property is fetched
										// with getProperties and read again.
										ImanType iType = null;
										try
										{										
											iType = irel.get_relation_type();
										}
										catch(NotLoadedException nle)
										{
											objs[0] = irel;
											dm.getProperties(objs, new String[]{"relation_type"});
											iType = irel.get_relation_type();
										}
										String relType = null;
										try
										{
											relType = (SOAModelManagerHelper.reflectGetProperty(iType, "type_name")).getStringValue();
										}
										catch(NotLoadedException nle)
										{
											objs[0] = iType;
											dm.getProperties(objs, new String[]{"type_name"});
											relType = (SOAModelManagerHelper.reflectGetProperty(iType, "type_name")).getStringValue();
										}
										result[1] = relType;
										LogHolder.debug("Relation Name :", result[1]);
										foundForm = true;
										break;
									}
								}
							}
						}
						catch (NotLoadedException e)
						{
							throw new PDMException("property not loaded", e);
						}
					}
				}
			}
		}
		LogHolder.log(Log.INFO,"PERF: SOA Call ends - getForm");
		return result;
	}

	/**
	 * Returns one row per input object in mobjs order and one column per desiredFormTypes entry; a
	 * cell holds that object's form of that type, or null. Example: with mobjs {A, B} and types
	 * {T1, T2}, a T2 form related to B lands in result[1][1]. Service errors are logged, not
	 * thrown, and leave unfilled cells null; an empty mobjs skips the call and returns a zero-row
	 * array.
	 */
	public static ModelObject[][] getForms(ModelObject[] mobjs, String[] desiredFormTypes)
	{
		final String THIS_M = "SOAFormHelper.getForms";
		LogHolder.entering(THIS_M);
		Form[][] result = new Form[mobjs.length][desiredFormTypes.length];

		// Temp context objects:
		ArrayList inputObjects = (ArrayList) ObjectUtil.asList(mobjs);
		ArrayList formTypes = (ArrayList) ObjectUtil.asList(desiredFormTypes);

		if (mobjs.length > 0)
		{
			try
			{
				// Expand-relations data structures
				DataManagement.ExpandGRMRelationsPref2 expandPref = new DataManagement.ExpandGRMRelationsPref2();
				expandPref.expItemRev = false;
				expandPref.info = new com.teamcenter.services.strong.core._2007_06.DataManagement.RelationAndTypesFilter[1];
				expandPref.info[0] = new com.teamcenter.services.strong.core._2007_06.DataManagement.RelationAndTypesFilter();
				// All desired types go into one filter, so a single expansion covers every object
				// and type; expItemRev is false here, unlike in getForm.
				expandPref.info[0].otherSideObjectTypes = desiredFormTypes;

				// Do expand-relations:
				final String MSG_EXPAND = "SOARelationCache.expandRelations";
				LogHolder.entering(MSG_EXPAND);
				SOAServiceManager ssm = SOAServiceManagerHolder.get();
				SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
				DataManagementService dms = ssm.getDataManagementService();
				ppm.setEmptyPropertyPolicy();
				DataManagement.ExpandGRMRelationsResponse2 resp = dms.expandGRMRelationsForPrimary(mobjs, expandPref);
				ppm.setDefaultPropertyPolicy();
				SOAExceptionHelper.handleServiceError(resp.serviceData);

				// Insert data from response into the result:
				for (int j = 0; j < resp.output.length; j++)
				{
					// Get index of the input model object:
					int mobjIndex = inputObjects.indexOf(resp.output[j].inputObject);

					// Response entries whose input object is not in mobjs are skipped.
					if (mobjIndex != -1)
					{
						// The row is reset to an all-null array before it is filled.
						result[mobjIndex] = new Form[desiredFormTypes.length];
						int nData = resp.output[j].relationshipData.length;
						LogHolder.debug("Number of relationshipData from expandGRMRelationsForPrimary " + nData);

						for (int ndIdx = 0; ndIdx < nData; ndIdx++)
						{
							// for each relation
							int nSecObj = resp.output[j].relationshipData[ndIdx].relationshipObjects.length;
							LogHolder.debug("Number of Secondary Objects with the given Relation is " + nSecObj);

//							Iterate over the secondary objects:
							for (int secObjIndx = 0; secObjIndx < nSecObj; secObjIndx++)
							{
//								Get the secondary object:
								ModelObject obj = resp.output[j].relationshipData[ndIdx].relationshipObjects[secObjIndx].otherSideObject;

//								Must check for object type:
								if (SOAModelManagerHelper.reflectGetType(obj).getClassName().equals("Form"))
								{
									// Unlike getForm, the type name is read from the object's type
									// without loading object_type, and the match against formTypes
									// is case-sensitive.
									String formType = SOAModelManagerHelper.reflectGetType(obj).getName();

									// Get index of form type from list of form types
									// (desiredFormTypes):
									int index = formTypes.indexOf(formType);
									if (index != -1)
									{
										LogHolder.debug("FormType found: " + formType + " Desired FormType:  " + desiredFormTypes[index]);
										// When an object has several forms of one type, the last
										// one in the response overwrites the earlier ones.
										result[mobjIndex][index] = (Form) obj;
									}
								}
							}
						}
					}
				}
			}
			catch (PDMException e)
			{
				LogHolder.log(Log.ERROR, "Error getting Form components from Teamcenter ", e);
			}
		}
		LogHolder.exiting(THIS_M);
		return result;
	}
}
