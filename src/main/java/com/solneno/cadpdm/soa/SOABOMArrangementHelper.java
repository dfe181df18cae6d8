package com.solneno.cadpdm.soa;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.strong.cad.StructureManagementService;
import com.teamcenter.services.strong.cad._2007_12.StructureManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.AssemblyArrangement;
import com.teamcenter.soa.client.model.strong.BOMView_Revision;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.PSBOMViewRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.DependencyAction;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;

public class SOABOMArrangementHelper
{
	// Builds a check-out collection holding the BOM parents of the given collection and their dependencies.
    public static OperationCollection getBOMOperationCollection(OperationCollection c, String progressMeterLabel)
    	throws CADPDMException, UserCancelException
    {
		// The input collection is only read; every element placed in the result is a fresh copy,
		// so the caller's elements are never modified.
		LogHolder.entering("SOABOMArrangementHelper.getBOMOperationCollection");

		ServiceManager sm = ServiceManagerHolder.get();
    	OperationCollection	result = null;
		// Stays -1 and is passed unchanged to the dependency collector below.
		int limit = -1;

        result = sm.newCheckOutCollection();
    	result.setDependencyAction(DependencyAction.BOM_PLUS_GRM);

        // Both debug lines cast the configuration to SOAConfig, so any other config type makes
        // this method throw ClassCastException before any collecting is done.
        LogHolder.debug("Using RevisionRule: " + ((SOAConfig)sm.getConfig()).getIManBOMRevisionRuleDefault());
        LogHolder.debug("Treat precise As Imprecise " + ((SOAConfig)sm.getConfig()).getIManPreciseIsImprecise());
    	
        ///////////////////
        //
        // Pre-Process - Collect Element Information.
        //
        ///////////////////
        SOAElementCollector ec = new SOAElementCollector(result);
        // Filled with the copied BOM parents in the first loop, then cleared and refilled with
        // every element the element collector holds before it is handed to the dependency
        // collector.
        Collection parents = new ArrayList(16);
	
        Iterator iter = c.getIterator();
	    while (iter.hasNext())
    	{
    	    OperationElement elem = (OperationElement) iter.next();
            // Elements that are not BOM parents are dropped entirely; they reach the result only
            // if the dependency collection pulls them back in.
            if (SOABOMHelper.isBOMParent(elem))
            {
        	    // The copy shares the CAD identifier and gets the same PDM info, so the item and
        	    // revision lookups that follow see the same values the original element carried.
        	    OperationElement nElem = result.newOperationElement(elem.getCADIdentifier());
    	        nElem.getPDMInfo().copyFrom(elem.getPDMInfo());
        	    result.addRoot(nElem);
        	    parents.add(nElem);
            	Item item = SOAItemHelper.getExistingItem(nElem);
                ItemRevision rev = SOAItemHelper.getExistingItemRev(nElem);
                LogHolder.debug(nElem, " is a BOM parent, item is ", item, ", revision is ", rev);

                // The item exists but the revision does not: fall back to the old revision
                if (item != null && rev == null)
                {
                    // The old revision is looked up from the original element, not from the copy,
                    // and its revision id is then written onto the copy and the copy is reset. If
                    // no old revision exists, the copy keeps a known item with no revision.
                    rev = SOAItemHelper.getOldItemRev(elem);
                    if (rev != null)
                    {
                        String revID = SOAItemHelper.getExistingRevID(rev);
                        SOAItemHelper.setItemRevisionAndReset(nElem, revID);
                        LogHolder.debug("Changed ", nElem, " revision to ", revID);
                    }
                }            
            }
    	}

        // These two flags are set on the collector after the parents are added but before the
        // dependency collector runs, so they govern only what the dependency pass adds.
        ec.setRedundantRelationAllowed(false);
        ec.setAssemblyComponent(false);

        parents.clear();

		// First, add all the parents
		iter = ec.getOperationCollection().getIterator();
	    while (iter.hasNext())
    	{
    	    OperationElement elem = (OperationElement) iter.next();
				// All relations are switched off on each parent before the dependency pass.
				elem.setAllRelations(false);
				parents.add(elem);

                SOAItemHelper.getExistingItemRev(elem);
        }
            
  	    // Dependency collection runs through the interruptible helper, so a user cancel surfaces
  	    // as UserCancelException from this method.
  	    SOADependencyCollector dc = new SOADependencyCollector(parents, ec, progressMeterLabel);

		dc.setLimit(limit);
		
		InterruptibleOperationHelper.executeOperationNoPause(dc, result, true, false);
		// The reference returned is whatever the element collector holds after the dependency
		// pass, not the check-out collection reference created above.
		result = ec.getOperationCollection();

		LogHolder.exiting("SOABOMArrangementHelper.getBOMOperationCollection");
		return result;
	}

	/**
	 * Works in three passes over the same list, which must hold ItemRevision objects. It checks
	 * out every BOM view revision of the given view type that reports itself modifiable, deletes
	 * all of each parent's arrangements (default and others, none kept), and then re-reads the BOM
	 * view revisions and checks the modifiable ones back in. When the configuration disables
	 * arrangement check-in, only the two PERF log lines run.
	 */
	public static void deleteAbsoluteBOMStructure(ArrayList ParentList, String viewType) 
									throws PDMException
	{
	    LogHolder.log(Log.INFO, "PERF: SOA Call starts - deleteAbsoluteBOMStructure for arrangements");
	    Config cfg = ServiceManagerHolder.get().getConfig();

        if (cfg.getCheckInArrangements())
        {
		
			SOAServiceManager ssm = SOAServiceManagerHolder.get();
			StructureManagementService sms = ssm.getStructureManagementService();
		
			int parentListSize = ParentList.size();

			String cadOccIdAttrName = "ProFeatureID";
			if (ssm.getSOADatasetTypeManager()._typeCache.containsKey("SWPrt") ||
					ssm.getSOADatasetTypeManager()._typeCache.containsKey("SWAsm"))
				cadOccIdAttrName = "SWInstanceID";

			// Collect the BOMViewRevisions and check them out
			ArrayList coArr = new ArrayList();
			ArrayList moArr = new ArrayList();
		
			for (int inx=0; inx<parentListSize; inx++)
			{	
				PSBOMViewRevision bvr = null;
				try
				{
					// A lookup failure is only logged and leaves bvr null, so that parent is left
					// out of the check-out.
					bvr = SOABOMHelper.getBOMViewRevision((ItemRevision)ParentList.get(inx),
									viewType);
				}
				catch (com.solneno.cadpdm.CADPDMException e1)
				{
					LogHolder.debug(e1.getLocalizedMessage());
				}
				
				try
				{
					// If the modifiable flag is not loaded, NotLoadedException aborts the whole
					// method as a PDMException before anything is sent to the server.
					if ((bvr != null) && bvr.get_is_modifiable())
					{
						coArr.add(bvr);
					}
					moArr.add(bvr);
				}
				
				catch (NotLoadedException e)
				{
					LogHolder.debug(e.getMessage());
					throw new PDMException(e.getMessage());
				}
			}

			// Only if necessary, go to the server and process the checkout
			int coArrSize = coArr.size();
			// The server call is made only when at least one BOM view revision is modifiable; for
			// an empty parent list nothing is checked out.
			if (coArrSize > 0)
			{
				ModelObject [] mo = new ModelObject[coArrSize];
				mo = (ModelObject[]) coArr.toArray(mo);
				
				SOABOMHelper.processCheckouts(mo, "", "");
			}
			coArr.clear();


			for (int inx=0; inx<parentListSize; inx++)
			{
				ItemRevision rev = (ItemRevision)ParentList.get(inx);
				BOMView_Revision bvr = null;
				
				try
				{
				                // Unlike the check-out pass, a lookup failure here aborts with
				                // PDMException, possibly after arrangements of earlier parents in
				                // the list have already been deleted.
				                PSBOMViewRevision abvr = SOABOMHelper.getBOMViewRevision(rev, viewType);
						// The cast goes through Object because the two types are unrelated at
						// compile time; it succeeds at runtime only when the returned object is
						// also a BOMView_Revision.
						bvr = (BOMView_Revision) (Object) abvr;
				}
				catch (Exception e)
				{
					LogHolder.debug(e.getLocalizedMessage());
					throw new PDMException(e.getMessage());
				}
				
				if (bvr != null)
				{
					//Get all the assembly arrangements
					ModelObject [] props = new ModelObject[1];
					props[0] = bvr;		
					// Both arrangement properties are loaded in one call so the two getters below
					// can read them.
					SOABOMHelper.loadObject (props, new String [] {"TC_DefaultArrangement","TC_Arrangement"});
			        ArrayList allArrangements = new ArrayList();
					try
					{
						ModelObject [] defaultArrangement = bvr.get_TC_DefaultArrangement();
						
						//add all the default arrangement into list
						allArrangements.addAll(Arrays.asList(defaultArrangement));
						
						ModelObject [] arrangements = bvr.get_TC_Arrangement();
						
						//add all the arrangements into list
						allArrangements.addAll(Arrays.asList(arrangements));

                        
						// Preload the names as well, no point in N server calls when one will do the trick.
					       String [] prop_str = new String[1];
					       prop_str[0] = "object_name";
				        	
						// Loads object_name for all arrangements in one server call; the names are
						// then only written to the debug log.
						SOABOMHelper.loadObject ((ModelObject[])allArrangements.toArray(new ModelObject[allArrangements.size()]), prop_str);
						AssemblyArrangement arrangement = null;

						boolean found_it = false;
	 					for (int ii=0;ii<allArrangements.size();ii++)
						{
							arrangement = (AssemblyArrangement)allArrangements.get(ii);
			                        			        ModelObject obj = (ModelObject) allArrangements.get(ii);
			        				Property prop = SOAModelManagerHelper.reflectGetProperty(obj, prop_str[0]);

                     			        	String arrangement_name = prop.getStringValue();
						LogHolder.debug("Delete arrangement name: ", arrangement_name);
                                		}
					}
					catch (NotLoadedException e)
					{
						// If reading fails after the default arrangements were added, the list
						// keeps those entries and they are still deleted below.
						LogHolder.debug(e.getLocalizedMessage());
					}
					// Delete the arrangements
					if (allArrangements.size() > 0)
					{
						// Each parent gets its own one-element request, so a parent with N
						// arrangements causes one server call carrying all N, and parents are
						// processed one call at a time.
						StructureManagement.DeleteAssemblyArrangementsInfo2 [] deleteAbsStructInfos =
							new StructureManagement.DeleteAssemblyArrangementsInfo2[1];
						StructureManagement.DeleteAssemblyArrangementsPref deleteAsmArrgmtPref =
							new StructureManagement.DeleteAssemblyArrangementsPref();
						
						deleteAbsStructInfos[0] = new StructureManagement.DeleteAssemblyArrangementsInfo2();
						deleteAbsStructInfos[0].itemRev = (ItemRevision)ParentList.get(inx);
						deleteAbsStructInfos[0].arrangements = new AssemblyArrangement[allArrangements.size()];
						for (int ii=0;ii<allArrangements.size();ii++)
						{
							deleteAbsStructInfos[0].arrangements[ii] = (AssemblyArrangement)allArrangements.get(ii);
						}
						com.teamcenter.services.strong.cad._2007_01.StructureManagement.DeleteAssemblyArrangementsResponse deleteStructResp = null;
                        try
                        {
                    		// A service exception stops the loop, so parents later in the list
                    		// keep their arrangements and the check-in pass is skipped.
                    		deleteStructResp = sms.deleteAssemblyArrangements(
							deleteAbsStructInfos, "",deleteAsmArrgmtPref);
                        }
                        catch (ServiceException e)
                        {
                            LogHolder.debug(e.getMessage());
                            throw new PDMException(e.getMessage());
                        }

						if (deleteStructResp != null)
						{
							ServiceData sd = deleteStructResp.serviceData;

							try
					        {
					            // Partial errors reported inside the service data are turned into
					            // a PDMException as well.
					            SOAExceptionHelper.handleServiceError(sd);
					        }
					        catch (SOAException e)
					        {
					            LogHolder.debug(e.getMessage());
					            throw new PDMException(e.getMessage());
					        }
						}
					}
				}
			}
			
			// The check-in pass reads the BOM view revision and its modifiable flag again rather
			// than reusing the check-out list, which was cleared above.
			coArr = new ArrayList();
			
			for (int inx=0; inx<parentListSize; inx++)
			{	
				PSBOMViewRevision bvr = null;
				try
				{
					bvr = SOABOMHelper.getBOMViewRevision((ItemRevision)ParentList.get(inx),
									 viewType);
				}
				catch (com.solneno.cadpdm.CADPDMException e1)
				{
					LogHolder.debug(e1.getLocalizedMessage());
				}
				
				try
				{
					if ((bvr != null) && bvr.get_is_modifiable())
					{
						coArr.add(bvr);
					}
				}
				catch (NotLoadedException e)
				{
					LogHolder.debug(e.getMessage());
					throw new PDMException(e.getMessage());
				}
			}
			// Only if necessary, go to the server and process the check-in
			coArrSize = coArr.size();
			if (coArrSize > 0)
			{
				ModelObject [] mo = new ModelObject[coArrSize];
				mo = (ModelObject[]) coArr.toArray(mo);
				// Only reached when at least one BOM view revision is modifiable at this point.
				SOABOMHelper.processCheckIn(mo);
			}
			coArr.clear();
		}
		LogHolder.log(Log.INFO, "PERF: SOA Call ends - deleteAbsoluteBOMStructure for arrangements");
	}

    /**
	 * Delete the arrangements on all the parent
	 * in the HashMap
	 * @param parentRevsToCADArrangementNamesMap
	 * @param viewType
	 * @param irToArrangementActiveFlagMap
	 * @throws PDMException
	 */
	public static void deleteAbsoluteBOMStructure(
			HashMap<ItemRevision, String[]> parentRevsToCADArrangementNamesMap,
			String viewType, HashMap<ItemRevision, Boolean> irToArrangementActiveFlagMap) throws PDMException 
	{

	    // Unlike the list overload, this one does no check-out or check-in and sends every
	    // parent's delete request in a single batched call after all parents are examined.
	    LogHolder.log(Log.INFO, "PERF: SOA Call starts - deleteAbsoluteBOMStructure for arrangements");
	    Config cfg = ServiceManagerHolder.get().getConfig();

        if (cfg.getCheckInArrangements())
        {

		    SOAServiceManager ssm = SOAServiceManagerHolder.get();
    		StructureManagementService sms = ssm.getStructureManagementService();
		    // The array has one slot per parent. Only the slots filled for parents with something
		    // to delete are sent.
		    StructureManagement.DeleteAssemblyArrangementsInfo2 [] deleteAbsStructInfos =
		    	new StructureManagement.DeleteAssemblyArrangementsInfo2[parentRevsToCADArrangementNamesMap.keySet().size()];
		    StructureManagement.DeleteAssemblyArrangementsPref deleteAsmArrgmtPref =
			    new StructureManagement.DeleteAssemblyArrangementsPref();

		    
		    int index = 0;
		    boolean anyToDelete = false;
		    
		    ArrayList<ModelObject> allArrangements = new ArrayList<ModelObject>();

		    Iterator<ItemRevision> iter = parentRevsToCADArrangementNamesMap.keySet().iterator();	 
	
		    while (iter.hasNext())
		    {
		    	ItemRevision ParentRev = iter.next();
			
		    	// Null when the service manager reports isSwim; equalsIgnoreCase then returns
		    	// false for the first arrangement, so it is always kept in the delete list.
		    	String defaultNameFromCfg = getDefaultArrangementName();
		    	
		    	try
		    	{
		    	    String [] props = new String[1];
		            props[0] = "object_name";
	
		            // Replaced for each parent; an empty list comes back when the BOM view
		            // revision cannot be found, and such a parent adds nothing to the request.
		            allArrangements = getAllAssemblyArrangements(ParentRev,viewType);
		            
		            // Every key of the names map must also be a key here, because a missing entry
		            // unboxes null and throws NullPointerException. When the flag is false, no
		            // filtering is done and every arrangement of the parent is deleted.
		            boolean specificArrangementSave = irToArrangementActiveFlagMap.get(ParentRev);
		            
		            if(specificArrangementSave) // only remove the ones with active flag = true...
		            {
		            	// Loop through each assembly arrangement of this parent revision and
		            	// drop from the delete list every arrangement that matches no CAD arrangement name.
		            	// A first arrangement whose name differs from the default name is always deleted.
		            	HashSet<ModelObject> listToRemove = new HashSet<ModelObject>();
	    			
				 		// Example with default name "Master", CAD names {"Exploded"} and
				 		// arrangements [Master, Exploded, Side]: Master is first but equals the
				 		// default, and matches no CAD name, so it is removed; Exploded matches and
				 		// stays; Side is removed. Only Exploded is sent for deletion.
				 		for (int ii=0;ii<allArrangements.size();ii++)
						{
				 			boolean found_it = false;
	
				 			ModelObject obj = allArrangements.get(ii);
							
							Property prop = SOAModelManagerHelper.reflectGetProperty(obj, props[0]);
	
							String arrangementNameInTeamcenter = prop.getStringValue();
							
							if(ii==0)
							{
								if(!arrangementNameInTeamcenter.equalsIgnoreCase(defaultNameFromCfg))
									found_it = true;
							}

							// The names array for the parent must not be null, since its length is
							// read for every arrangement.
							String[] cadArrangementNames = parentRevsToCADArrangementNamesMap.get(ParentRev);
				            for (int jj=0; jj < cadArrangementNames.length; ++jj)
							{
				                String arrangementName = cadArrangementNames[jj];                            
				                if (arrangementNameInTeamcenter.equalsIgnoreCase(arrangementName))
								{
				                	// we found it, quit and *keep* the arrangement, dont listToRemove.
									found_it = true;
				                    break;
								}
							}
	
							if(found_it)
							{
								LogHolder.debug("Remove arrangement name: ", arrangementNameInTeamcenter);
							}
							else
							{
								listToRemove.add(obj);
								LogHolder.debug("Keep arrangement name: ", arrangementNameInTeamcenter);
							}				 			
						}
				 		
				 		// Removal happens after the scan so the indexed loop above never sees the
				 		// list shrink under it.
				 		Iterator<ModelObject> iterRemove = listToRemove.iterator();
				 		
				 		while(iterRemove.hasNext())
				 		{
				 			ModelObject obj = iterRemove.next();
				 			
				 			allArrangements.remove(obj);
				 		}
				 		
		            } // end of specificArrangementSave
	
		        }
		    	catch (NotLoadedException e)
		        {
		            // A name that cannot be read ends filtering early, leaving this parent's list
		            // unfiltered, so every arrangement read for it is put in the request.
		            LogHolder.debug(e.getLocalizedMessage());
		        }  
		              
		        if(allArrangements.size()>0)
		        {		    	
				    deleteAbsStructInfos[index] = new StructureManagement.DeleteAssemblyArrangementsInfo2();
				    anyToDelete = true;
	                deleteAbsStructInfos[index].itemRev = ParentRev;
	                deleteAbsStructInfos[index].arrangements = new AssemblyArrangement[allArrangements.size()];
	                
	                for (int ii=0;ii<allArrangements.size();ii++)
	                {
	        				deleteAbsStructInfos[index].arrangements[ii] = (AssemblyArrangement)allArrangements.get(ii);
	                }
	                // The index advances only for parents with arrangements to delete, so the
	                // first index slots are the filled ones.
	                index++;
		        }
		    }
	            	
		    // True exactly when at least one slot was filled, that is when index is greater than
		    // zero.
		    if(anyToDelete)
		    {
		        com.teamcenter.services.strong.cad._2007_01.StructureManagement.DeleteAssemblyArrangementsResponse deleteStructResp = null;
		        try
		        {
		            // Only the first index slots are sent; for three parents where only the first
		            // and third have arrangements, slots 0 and 1 are filled and copyOf trims the
		            // array to length 2, dropping the trailing null.
		            deleteStructResp = sms.deleteAssemblyArrangements(
				            Arrays.copyOf(deleteAbsStructInfos, index), "",deleteAsmArrgmtPref);
		        }
		        catch (ServiceException e)
		        {
		            LogHolder.debug(e.getMessage());
		            throw new PDMException(e.getMessage());
		        }

			    if (deleteStructResp != null)
	    		{
				    ServiceData sd = deleteStructResp.serviceData;
    					
				    try
	    		    {
				    	// Errors reported inside the service data also become PDMException, after
				    	// the server has processed the whole batch.
				    	SOAExceptionHelper.handleServiceError(sd);
					}
				    catch (SOAException e)
				    {
			                LogHolder.debug(e.getMessage());
				            throw new PDMException(e.getMessage());
					}
		        }
		    }
        }
		LogHolder.log(Log.INFO, "PERF: SOA Call ends - deleteAbsoluteBOMStructure for arrangements");	    
	}
	
	
	/**
	 * Checks only the default arrangements of the BOM view revision, not the others, and returns
	 * true when any of them has a name equal, ignoring case, to the configured default name. A
	 * lookup failure of the BOM view revision is rethrown as PDMException; a property that still
	 * cannot be read yields false.
	 */
	public static boolean doesDefaultArrangementExist(ItemRevision ParentRev, String viewType)
							throws PDMException
	{
	    LogHolder.log(Log.INFO, "PERF: SOA Call starts - doesDefaultArrangementExist for arrangements");
	    
	    boolean result = false;
		BOMView_Revision bvr = null;
		ModelObject [] mo = new ModelObject[1];
		
		try
		{
			PSBOMViewRevision abvr=SOABOMHelper.getBOMViewRevision(ParentRev, viewType);
			bvr = (BOMView_Revision) (Object) abvr;
		}
		catch (CADPDMException e1)
		{
			e1.printStackTrace();
			throw new PDMException(e1.getMessage());
		}
		
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		ssm.getStructureManagementService();
	
		String cadOccIdAttrName = "ProFeatureID";
		if (ssm.getSOADatasetTypeManager()._typeCache.containsKey("SWPrt") ||
				ssm.getSOADatasetTypeManager()._typeCache.containsKey("SWAsm"))
			cadOccIdAttrName = "SWInstanceID";
		
		
		// Reading the property once tells whether it is already loaded; it is fetched from the
		// server only on NotLoadedException.
		try
		{
			bvr.get_TC_DefaultArrangement();
		}
		catch (NotLoadedException e1)
		{
			SOABOMHelper.loadObject(new ModelObject[] {bvr}, new String [] {"TC_DefaultArrangement"});
		}
		    
		String defaultNameFromCfg = getDefaultArrangementName();
		
		ArrayList allArrangements = new ArrayList();
		
		try
		{
		    ModelObject [] defaultArrangementInTeamcenter = bvr.get_TC_DefaultArrangement();
		    
			//add all the default arrangement into list
			allArrangements.addAll(Arrays.asList(defaultArrangementInTeamcenter));
			
			String [] props = new String[1];
	        props[0] = "object_name";
	        
		    // Names are requested only for arrangements whose object_name is not yet loaded, and
		    // only when there is at least one such arrangement.
		    ArrayList<ModelObject> toLoadList = new ArrayList<ModelObject>();
		    
			for(int i=0;i<allArrangements.size();i++)
			{
			    ModelObject obj = (ModelObject) (allArrangements.get(i));
			    
		        try
		        {
		            SOAModelManagerHelper.reflectGetProperty(obj, props[0]);
		        }
		        catch(NotLoadedException e1)
		        {
		            toLoadList.add(obj);
		        }
			}
	        
	        if(!ObjectUtil.isEmpty(toLoadList))
	        {
	            ModelObject [] toLoad = new ModelObject[toLoadList.size()];
	            toLoad = toLoadList.toArray(toLoad);
	            
	            SOABOMHelper.loadObject(toLoad, props);
	        }
						
			boolean found_it = false;
				for (int ii=0;ii<allArrangements.size();ii++)
				{
							ModelObject obj = (ModelObject) allArrangements.get(ii);
					
	    				Property prop = SOAModelManagerHelper.reflectGetProperty(obj, props[0]);
	 			        							
		   			String arrangementNameInTeamcenter = prop.getStringValue();
		   			
		                // When the default name is null, equalsIgnoreCase returns false for every
		                // arrangement, so the result is false.
		                if (arrangementNameInTeamcenter.equalsIgnoreCase(defaultNameFromCfg))
		                {
		                    found_it = true;
		                    break;
		                }
		                  
			 	}

				if(found_it)
				{
					result = true;
					LogHolder.debug("Found default arrangement in Teamcenter");					
				}
				else
				{
					result = false;
					LogHolder.debug("No default arrangement in Teamcenter");
				}
		  	}
		catch (NotLoadedException e)
	    {
	            LogHolder.debug(e.getLocalizedMessage());
	    }

		LogHolder.log(Log.INFO, "PERF: SOA Call ends - doesDefaultArrangementExist for arrangements");
		return result;	
	}
	
	
	/**
	 * Walks the path one feature id per step. At each step it picks the first relation of the
	 * current element whose occurrence identifier, as a string (empty when null), equals the step
	 * ignoring case, then moves to that relation's child in the same collection. For paths
	 * {"12","7"}, a relation "12" leads to A and A's relation "7" leads to B, so B is returned. An
	 * empty path, an unmatched step or a child missing from the collection gives null.
	 */
	public static OperationElement getTargetChildElem(OperationElement elem, String [] paths)
	{
		OperationElement results = null;
		OperationCollection c = elem.getOperationCollection();
	
		int n = paths.length;
        boolean foundFeature = false;
		
        CADIdentifier cadid = null;

		for (int ii=0; ii<n; ii++)
		{
			String str = paths[ii];
			CADRelation [] cr = elem.getRelations();
			
			foundFeature = false;
			for (int jj=0; jj<cr.length; jj++)
			{
				CADOccIdentifier featureID = cr[jj].getCADOccIdentifier();
				String featureIDStr = "";
				if (featureID != null)
					featureIDStr = featureID.toString();
		
				if (featureIDStr.equalsIgnoreCase(str))
				{
					foundFeature = true;
					cadid = cr[jj].getChild();
					break;
				}
			}
			if (!foundFeature)
				break;

			// A null here stops the walk with foundFeature still true, and the method then returns
			// this null.
			elem = c.get(cadid);
			if (elem == null)
				break;
		}

		if (foundFeature)
		{
			results = elem;
		}
		return results;
	}
	
	/**
	 * Returns null when the service manager reports isSwim; otherwise reads the name from the
	 * service manager's resource bundle, where a missing key makes getString throw
	 * MissingResourceException.
	 */
	public static String getDefaultArrangementName()
	{
		String result = null;
	    ServiceManager sm = ServiceManagerHolder.get();
	    
	    if(!sm.isSwim())
	    {
		    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();	
		
			result = rb.getString("com.solneno.cadpdm.pe.gui.PESimpRepDialog.lblMaster");
	    }
	    
	    return result;
	}
	
	// Follow the path of feature ids and return the parent of the last element reached
	public static OperationElement getTargetParentElem(OperationElement  elem, String [] paths)
	{
		// Same walk as getTargetChildElem, but it returns the element that owned the last matched
		// relation; for paths {"12","7"} that is A. A child missing from the collection ends the
		// walk with foundFeature still true, so the current owner is returned even if steps
		// remain.
		OperationElement results = null;
		OperationCollection c = elem.getOperationCollection();
	
		int n = paths.length;
		OperationElement parent = null;
		boolean foundFeature = false;
		
		CADRelation last = null;

		for (int ii=0; ii<n; ii++)
		{
			String str = paths[ii];
			parent = elem;

			CADRelation [] cr = elem.getRelations();
			
			foundFeature = false;
			CADIdentifier cadid = null;
			
			for (int jj=0; jj<cr.length; jj++)
			{
				// Overwritten for every relation examined; it is read only when a match ended the
				// inner loop, so it then holds the matched relation.
				last = cr[jj];
				CADOccIdentifier featureID = cr[jj].getCADOccIdentifier();
				String featureIDStr = "";
				if (featureID != null)
					featureIDStr = featureID.toString();
		
				if (featureIDStr.equalsIgnoreCase(str))
				{
					foundFeature = true;
					cadid = cr[jj].getChild(); // Follow the child
					break;
				}
			}
			if (!foundFeature)
				break;

			elem = c.get(cadid);
			if (elem == null)
				break;
		}

		if (foundFeature)
		{
			results = parent;
		}
		return results;
	}
	
	// Get the end of the CAD Relation
	public static CADRelation getTargetCADRelation(OperationElement  elem, String [] paths)
	{
		// Same walk again, returning the relation matched at the last step reached, for example
		// A's relation "7" for paths {"12","7"}. It has the same early stop as getTargetParentElem
		// when a child is not in the collection.
		CADRelation results = null;
		OperationCollection c = elem.getOperationCollection();
	
		int n = paths.length;
		boolean foundFeature = false;
		
		CADRelation last = null;

		for (int ii=0; ii<n; ii++)
		{
			String str = paths[ii];

			CADRelation [] cr = elem.getRelations();
			
			foundFeature = false;
			CADIdentifier cadid = null;
			
			for (int jj=0; jj<cr.length; jj++)
			{
				last = cr[jj];
				CADOccIdentifier featureID = cr[jj].getCADOccIdentifier();
				String featureIDStr = "";
				if (featureID != null)
					featureIDStr = featureID.toString();
		
				if (featureIDStr.equalsIgnoreCase(str))
				{
					foundFeature = true;
					cadid = cr[jj].getChild(); // Follow the child
					break;
				}
			}
			if (!foundFeature)
				break;

			elem = c.get(cadid);
			if (elem == null)
				break;
		}

		if (foundFeature)
		{
			results = last;
		}
		return results;
	}
	
	/**
	 * Removes from each arrangement's exclusion list the paths that cannot be resolved
	 * or cannot be added to the BOM.
	 * */
	
	public static Collection removeNonBOMExclusion(String view, OperationElement parent, String [] arrangeNames, Collection arrangeExclusions)
		throws CADPDMException
	{
        // The mediator registered for SOABOMMediator must be of that type, or the cast throws
        // ClassCastException.
        ServiceManager sm = ServiceManagerHolder.get();
        SOABOMMediator m = (SOABOMMediator)sm.getMediator(SOABOMMediator.class);
    
        // arrangeExclusions is read in step with arrangeNames by position, so arrangeNames needs
        // at least as many entries. Each entry is a list of String[] paths, and the same
        // collection is returned, changed in place.
        if ((arrangeNames != null) && (arrangeExclusions != null))
        {
            ArrayList removeList = new ArrayList();
			Iterator iter = arrangeExclusions.iterator();
			int ii = 0;
			while (iter.hasNext())
			{
				String arrangementName = arrangeNames[ii];
				ArrayList al = (ArrayList) iter.next();
				// A null list is skipped, but ii still advances below so later names stay aligned
				// with their exclusion lists.
				if (al != null)
				{
					int n = al.size();
					boolean remove_data = false;
	
					for (int jj=0; jj<n; jj++)
					{
						String [] paths = (String []) al.get(jj);
						// All three lookups must succeed for a path to be tested against the BOM;
						// if any one is null, the path is dropped.
						CADRelation cRel = getTargetCADRelation(parent, paths);
						OperationElement cElem = getTargetChildElem(parent, paths);
						OperationElement pElem = getTargetParentElem(parent, paths);
						if ((cRel != null) && (cElem != null) && (pElem != null))
						{
							// Drop paths that cannot be added to the BOM
							if (!m.canAddToBOM(view, pElem, cRel, cElem, true))
							{
								remove_data = true;
								removeList.add(paths);
							}
						}
						else
						{
							if ((cRel == null) || (cElem == null) || (pElem == null))
							{
								remove_data = true;
								removeList.add(paths);
							}
						}
					}
					// Paths are collected first and removed afterwards so the indexed loop over al
					// never sees the list shrink; removeList is cleared after each arrangement so
					// removals do not carry over.
					if (remove_data)
					{
						n = removeList.size();
						LogHolder.debug("removeNonBOMExclusion removing from arrangement: ", parent, " -> ", arrangementName);
						for (int jj=0; jj<n; jj++)
						{
							String [] paths = (String []) removeList.get(jj);
							LogHolder.debug("PATH: ", paths);
							StringUtil.removePath(al, paths);
						}
						removeList.clear();
					}
				}
				ii++;
			}
        }
        return arrangeExclusions;	
    }
	
	/**
	 * @param arrangementNames the arrangement names to test.
	 * @return the number of those names the integration includes.
	 * */
	public static int getNumberArrangements(String [] arrangementNames)
	{
		int	result = 0;
		
	    ServiceManager sm = ServiceManagerHolder.get();
	    // Counts the names that the integration characteristics return for the given names; a null
	    // answer counts as zero.
	    String [] testResult = (sm.getIntegrationCharacteristics().getIncludedArrangementsNames(arrangementNames));
	    
	    if(testResult!=null)
	    	result = testResult.length;
	    
		return result;
	}
	/**
	 * Get the specific assembly arrangement
	 * @param parentRev
	 * @param arrangementName
	 * @param viewType
	 * @return the matching arrangement, or null
	 */
	public static AssemblyArrangement getAssemblyArrangement(ItemRevision parentRev,String arrangementName,String viewType)
	{
		// Returns the first arrangement whose name matches ignoring case, or null. An arrangement
		// whose name cannot be read is logged and skipped rather than stopping the search.
		AssemblyArrangement arrangement = null;
		ArrayList<ModelObject> allArrangements = getAllAssemblyArrangements(parentRev,viewType);
		for(int ii=0;ii<allArrangements.size();ii++)
		{
			try
			{
				ModelObject obj = allArrangements.get(ii);
				Property prop = SOAModelManagerHelper.reflectGetProperty(obj, "object_name");
				String arrangementNameInTeamcenter = prop.getStringValue();
				
				if(arrangementNameInTeamcenter.equalsIgnoreCase(arrangementName))
				{
					arrangement = (AssemblyArrangement)obj;
					break;
				}
			}
			catch (NotLoadedException e)
			{
				LogHolder.debug(e);
			}
		}
		return arrangement;
	}

	/**
	 * Get all the assembly arrangements
	 * @param parentRev
	 * @param viewType
	 * @return a list of all assembly arrangements
	 */
	public static ArrayList<ModelObject> getAllAssemblyArrangements(ItemRevision parentRev,String viewType)
	{
		// When the BOM view revision cannot be found, the failure is only logged and null is
		// passed on, which yields an empty list.
		ArrayList<ModelObject> allArrangements = new ArrayList<ModelObject>();
		PSBOMViewRevision psBOMViewRev = null;
		try 
		{
			psBOMViewRev = SOABOMHelper.getBOMViewRevision(parentRev, viewType);
		}
		catch (CADPDMException e) 
		{
			LogHolder.debug(e);
		}
		return getAllAssemblyArrangements(psBOMViewRev);
	}
	
	/**
	 * @param psBOMViewRev
	 * @return a list of all assembly arrangements
	 */
	public static ArrayList<ModelObject> getAllAssemblyArrangements(PSBOMViewRevision psBOMViewRev)
	{
		// Returns the default arrangements followed by the others. A null BOM view revision gives
		// an empty list, and a read failure returns whatever was gathered so far.
		ArrayList<ModelObject> allArrangementsList = new ArrayList<ModelObject>();
		BOMView_Revision bvr = (BOMView_Revision) (Object) psBOMViewRev;
		if(bvr!=null)
		{
			try 
			{
				// Called for both properties before either getter reads them.
				SOAModelManagerHelper.assertPropertyLoaded(bvr, "TC_DefaultArrangement");
				SOAModelManagerHelper.assertPropertyLoaded(bvr, "TC_Arrangement");
			    
			    ModelObject [] defaultArrangementInTeamcenter = bvr.get_TC_DefaultArrangement();
			    
				//add all the default arrangement into list
				allArrangementsList.addAll(Arrays.asList(defaultArrangementInTeamcenter));
				
				ModelObject [] arrangementsInTeamcenter = bvr.get_TC_Arrangement();
				
				//add all the arrangements into list
				allArrangementsList.addAll(Arrays.asList(arrangementsInTeamcenter));
				
			    ArrayList<ModelObject> toLoadList = new ArrayList<ModelObject>();
				String [] prop = new String[]{"object_name"};
			    
				// Collects only the arrangements whose object_name is not yet loaded, so the
				// server is asked once and only when needed, and callers can then read names
				// without further loads.
				for(int i=0; i<allArrangementsList.size(); i++)
				{
				    ModelObject obj = allArrangementsList.get(i);
				    
			        try
			        {
			            SOAModelManagerHelper.reflectGetProperty(obj, prop[0]);
			        }
			        catch(NotLoadedException e1)
			        {
			            toLoadList.add(obj);
			        }
				}
				
				if(!ObjectUtil.isEmpty(toLoadList))
				{
		            ModelObject [] toLoad = new ModelObject[toLoadList.size()];
		            toLoad = toLoadList.toArray(toLoad);
		            
		            SOABOMHelper.loadObject(toLoad, prop,true);
				}
			} catch (NotLoadedException e) {
				LogHolder.debug(e);
			}  
		}
		return allArrangementsList;

	}

	/**
	 * @param psBOMViewRev
	 * @return a list of strings with all the assembly arrangement names
	 */
	public static ArrayList<String> getAllAssemblyArrangementsName(PSBOMViewRevision psBOMViewRev)
	{
		// Names come out in the same order as getAllAssemblyArrangements returns the arrangements,
		// so default names come first.
		ArrayList<String> result = new ArrayList<String>();

		// Get all the arrangements
		ArrayList<ModelObject> allArrangements = getAllAssemblyArrangements(psBOMViewRev);
	    Iterator<ModelObject> iter = allArrangements.iterator();
	    while(iter.hasNext())
	    {
	    	ModelObject object = iter.next();
	    	
			try {
				Property prop = (Property) object.getPropertyObject("object_name");
				// A property that ObjectUtil reports as empty is skipped without adding an entry.
				if(!ObjectUtil.isEmpty(prop))
				{
					String arrangementName = prop.getStringValue();
					result.add(arrangementName);
				}
			} catch (NotLoadedException e) {
				LogHolder.log(e);
			}
	    }

	    return result;
	}

	/**
	 * From the list of all the arrangements get only the ones
	 * whose names are among the given arrangement names or are
	 * the master arrangement.
	 * IMPORTANT!! - Make sure the arrangement name is loaded
	 * on all AssemblyArrangement.  i.e. <br>
	 * String prop = "object_name";<br>
	 * SOABOMHelper.loadObject(toLoad, prop, true);
	 * 
	 * @param arrangements
	 * @param arrangementNames
	 * @param deleteArrangements - receives the names that matched nothing, if not null
	 * @return the matched arrangements keyed by name
	 */
	public static HashMap<String, ModelObject> matchArrangements(ArrayList<ModelObject> arrangements,String[] arrangementNames,ArrayList<String> deleteArrangements) 
	{
		// Result
	    HashMap<String,ModelObject> nameArrangementMap = new HashMap<String, ModelObject>();
		// The list returned by ObjectUtil.asList must accept additions, because the default name
		// is appended next.
		ArrayList<String> arrangementNamesList = (ArrayList<String>)ObjectUtil.asList(arrangementNames);
		
		// Add the default master arrangement
		String default_name = getDefaultArrangementName();
    	// Appended after the caller's names; when it is null (isSwim), equalsIgnoreCase never
    	// matches it, so only the caller's names count.
    	arrangementNamesList.add(default_name);
    	
		String[] props = new String [] {"object_name"};
		
		// For every arrangement
		for(int i=0; i < arrangements.size(); ++i)
		{
			AssemblyArrangement arrangement = (AssemblyArrangement) arrangements.get(i);
			
			// Get the name
			Property prop = null;
	        String arrangementNameInTeamcenter = null;
            
			try 
            {
                prop = SOAModelManagerHelper.reflectGetProperty(arrangement, props[0]);
                arrangementNameInTeamcenter = prop.getStringValue();
            }
            catch(NotLoadedException e1)
            {
                // Ignore
				LogHolder.debug(e1);
            }
            
            // An arrangement whose name is unreadable or empty is neither matched nor listed for
            // deletion.
            if(!ObjectUtil.isEmpty(arrangementNameInTeamcenter))
            {            
                boolean foundMatch = false;
                
                // Must match one of the arrangements
                for(int j=0; j < arrangementNamesList.size(); ++j)
                {
                    String arrangementName = arrangementNamesList.get(j);

                    if (arrangementNameInTeamcenter.equalsIgnoreCase(arrangementName))	                
                    {
                        // Keys keep the server's spelling of the name. With names {"Exploded"},
                        // default "Master" and arrangements EXPLODED, Master and Side, the map
                        // holds EXPLODED and Master, and Side is added to deleteArrangements. Two
                        // arrangements with the same name leave only the later one in the map.
                        nameArrangementMap.put(arrangementNameInTeamcenter, arrangement);
                        foundMatch = true;
                        break;
                    }
                }
                
                // Delete the one we don't find
		        if(!foundMatch && deleteArrangements != null)
		        {
		        	// Filled only when the caller passes a list; with null, unmatched arrangements
		        	// are ignored.
		        	deleteArrangements.add(arrangementNameInTeamcenter);
		        }
            }

		}
		return nameArrangementMap;
	}
}
