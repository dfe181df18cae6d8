package com.solneno.cadpdm.soa;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.AbsOccDataInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.AbsOccInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.AssemblyArrangementInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.AttributesInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.RelationAndTypesFilter;
import com.teamcenter.services.strong.cad._2008_06.StructureManagement.AbsOccAttachment2;
import com.teamcenter.services.strong.cad._2008_06.StructureManagement.AbsOccDataInfo2;
import com.teamcenter.services.strong.cad._2008_06.StructureManagement.AbsOccInfo2;
import com.teamcenter.services.strong.cad._2008_06.StructureManagement.CreateOrUpdateAbsoluteStructureInfo3;
import com.teamcenter.services.strong.cad._2008_06.StructureManagement.CreateOrUpdateAbsoluteStructurePref3;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.AssemblyArrangement;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.PSBOMViewRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AbsoluteTransformationMatrixHolder;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SOABOMHelper {
	
	public static void createAbsoluteBOMStructure(
	        ArrayList rootRevs,
	        String viewType,
	        HashMap revToOverRideInfoMap,
	        HashMap revToArrangementsInfoMap
	        )
	        throws PDMException {
	    	
	    	LogHolder.log(2, "PERF: SOA Call starts - createAbsoluteBOMStructure2"); 
	    	ServiceManager sm = ServiceManagerHolder.get();
	    	SOAServiceManager ssm = SOAServiceManagerHolder.get();
	    	Config cfg = ServiceManagerHolder.get().getConfig();
	    	
	    	Iterator rootRevIter = rootRevs.iterator();
	    	ModelObject[] mo = null;
	    	HashMap operationElementClientIDMap = new HashMap();
	    	CreateOrUpdateAbsoluteStructureInfo3[] absStructInfos = null;
	    	boolean foundDataToSave = false;
	    	boolean jtDisabled = false;
	    	boolean foundArrangementsToDelete = false;
	    	HashMap<ItemRevision, String[]> parentRevsToCADArrangementNamesMap = new HashMap<ItemRevision, String[]>();
	    	HashMap<ItemRevision, Boolean> irToArrangementActiveFlagMap = new HashMap<ItemRevision, Boolean>();
	    	
	    	while(rootRevIter.hasNext())
	    	{
	    		//jt variables
	    		HashMap combinationFeatureIDElementMap = null;
	    		HashMap JTCompsMap = null;
	    		HashMap matrixMap = null;
	    		
	    		//arrangement variables
	    		String[] arrangementNames = null;
	    		ArrayList arrangementExclusions = null;
	    		boolean arrangementActive = false;
	    		
	    		//override properties variables
	    		HashMap contextRevisionCombinationFeatureIDArrMap = null;
	    		HashMap suppressionFeatureIDArrMap = null;
	    		
	    		
	    		String[] allArrangementNamesFromCAD = null;
	    		HashMap itemRevToAbsTransMatrixHolders = null;

	    		ItemRevision ParentRev = (ItemRevision) rootRevIter.next();
	    		int absStructInfoParentIndex = 0;
	    		
	    		SOAOverrideJTInfoBuilder overrideInfo = (SOAOverrideJTInfoBuilder) revToOverRideInfoMap.get(ParentRev);
	    		SOAArrangementsInfoBuilder arrangementsInfo = (SOAArrangementsInfoBuilder) revToArrangementsInfoMap.get(ParentRev);
	    		
				// overrideInfo is dereferenced here before the isEmpty check further down, so
				// every root revision needs an entry in revToOverRideInfoMap.
				if(overrideInfo.isALFSaveEnabled()) {
					foundDataToSave = true;
				} else {
					jtDisabled = true;
				}

				//initialization
				absStructInfos = new CreateOrUpdateAbsoluteStructureInfo3[1];
				absStructInfos[absStructInfoParentIndex] = new CreateOrUpdateAbsoluteStructureInfo3();
				absStructInfos[absStructInfoParentIndex].contextItemRev = ParentRev;
				
				AssemblyArrangementInfo[] aai = new AssemblyArrangementInfo[0];
				absStructInfos[absStructInfoParentIndex].arrAbsOccInfo = aai;
				
				AbsOccInfo2[] aci = new AbsOccInfo2[0];
				absStructInfos[absStructInfoParentIndex].bvrAbsOccInfo = aci;

	    		  if(!ObjectUtil.isEmpty(overrideInfo)) {
	    			  //get override and suppression info
	    			  combinationFeatureIDElementMap = overrideInfo.getCombinationFeatureIDElementMap();
	    			  JTCompsMap = overrideInfo.getContextRevisioninstIDJTMap();
	    			  matrixMap = overrideInfo.getInstIDMatrixMap();
	    			  contextRevisionCombinationFeatureIDArrMap = overrideInfo.getContextRevisionCombinationFeatureIDArrMap();
	    			  suppressionFeatureIDArrMap = overrideInfo.getSuppressionFeatureIDArrMap();
	    			  itemRevToAbsTransMatrixHolders = overrideInfo.getItemRevToAbsTransMatrixHolders();
	    			  
	    			  int contextRevsLen = contextRevisionCombinationFeatureIDArrMap.size();
	    			  
	    			  HashMap revBvrMap = new HashMap();
	    			  ItemRevision[] revs = new ItemRevision[contextRevsLen];
	    			  revs = (ItemRevision[]) contextRevisionCombinationFeatureIDArrMap.keySet().toArray(revs);
	    			  
		                for(int ii = 0; ii < contextRevsLen; ii++) {
		                	PSBOMViewRevision bvr = null;
		                	try {
		                		// A revision without a view of this type, or whose view is not
		                		// modifiable, is logged and skipped. It gets no absolute structure
		                		// entry.
		                		bvr = getBOMViewRevision(revs[ii], viewType);
		                	} catch(CADPDMException e) {
		                		LogHolder.debug(e.getLocalizedMessage());
		                	}
		                	
	                		try {
								if(bvr != null && bvr.get_is_modifiable()) {
									revBvrMap.put(revs[ii], bvr);
								}
							} catch (NotLoadedException e) {
								LogHolder.debug(e.getMessage());
							}
		                }
		                int totalStructs = revBvrMap.size();
		                if(totalStructs > 0) {
			                // This replaces the single parent-only entry built above, so the
			                // entries' arrAbsOccInfo and bvrAbsOccInfo stay null until set below.
			                absStructInfos = new CreateOrUpdateAbsoluteStructureInfo3[totalStructs];

	                		for(int jj = 0; jj < totalStructs; jj++) {
					        	absStructInfos[jj] = new CreateOrUpdateAbsoluteStructureInfo3();
					        	absStructInfos[jj].contextItemRev = revs[jj]; 
					        	
					        	// The parent index defaults to 0, so arrangement data is attached
					        	// to entry 0 unless ParentRev falls within the first totalStructs
					        	// revisions.
					        	if(ParentRev == revs[jj]) {
					        		absStructInfoParentIndex = jj;
					        	}
					        	ArrayList absOccInfoArr = new ArrayList();
					        	
					    		ArrayList suppressionFeatureId = (ArrayList) suppressionFeatureIDArrMap.get(revs[jj]);
					    		ArrayList combinationFeatureID = (ArrayList) contextRevisionCombinationFeatureIDArrMap.get(revs[jj]);
					    		
					    		AbsoluteTransformationMatrixHolder absTransMatrixHolder = (AbsoluteTransformationMatrixHolder) itemRevToAbsTransMatrixHolders.get(revs[jj]);
					    		HashMap localJTCompsMap = (HashMap) JTCompsMap.get(revs[jj]);
					    		
	    					    // An occurrence entry is built only when the revision has feature
	    					    // IDs and at least one kind of override, JT, suppression or
	    					    // transform.
	    					    if(combinationFeatureID != null && (localJTCompsMap != null || (suppressionFeatureId != null) || absTransMatrixHolder != null)) {	
					    		    	int childListSize = combinationFeatureID.size();
					    		    	
					    		    	for(int iny = 0; iny < childListSize; iny++) {
					    		    		String instID = (String) combinationFeatureID.get(iny);
					    		    		AbsOccInfo2 aciChild = new AbsOccInfo2();
					    		    		AbsOccDataInfo2 childabsoccdataInfo = new AbsOccDataInfo2();
					    		    		// An empty transform is the default. It is replaced
					    		    		// only for flexible components whose holder returns a
					    		    		// matrix.
					    		    		childabsoccdataInfo.occTransform = new double[0];
					    		    		
					    		    		// A combination feature ID is a "~"-joined occurrence
					    		    		// path. For example, "12~40~7" becomes
					    		    		// {"12","40","7"}.
					    		    		String[] occIDObjStrArr = (String[])instID.split("~");
					    		    			
					    		    		aciChild.absOccData = childabsoccdataInfo;
					    		    		aciChild.cadOccIdPath = occIDObjStrArr;
					    		    		
					    		    		//JT override info
							    			if(localJTCompsMap != null && (Dataset) localJTCompsMap.get(instID) != null) {
							    				AbsOccAttachment2[] attachs = new AbsOccAttachment2[1];
							    				attachs[0] = new AbsOccAttachment2();
							    				attachs[0].overrideObject = (ModelObject) localJTCompsMap.get(instID);
							    				attachs[0].relationTypeName = "IMAN_Rendering";
							    				childabsoccdataInfo.attachments = attachs;
							    			}

					    		    		
							    			//suppresion info
							    			if(suppressionFeatureId != null && suppressionFeatureId.contains(instID)) {
							    				childabsoccdataInfo.overridesToSet = new AttributesInfo[1];
							    				childabsoccdataInfo.overridesToSet[0] = new AttributesInfo();
							    				childabsoccdataInfo.overridesToSet[0].name = "bl_is_occ_suppressed";
							    				childabsoccdataInfo.overridesToSet[0].value = "true";
							    			}
							    			
							    			//absolute transformation matrix info
							    			if(!ObjectUtil.isEmpty(absTransMatrixHolder)) {
							    				ArrayList flexibleCompPaths = absTransMatrixHolder.getAllFlexCompFeatureIdPathList();
							    				if(flexibleCompPaths != null && flexibleCompPaths.contains(instID)) {
							    					double[] absTransMatrix = absTransMatrixHolder.getTransformationMatrix(occIDObjStrArr);
							    					if(absTransMatrix != null) {
							    						childabsoccdataInfo.occTransform = absTransMatrix;
							    						LogHolder.log(2, "Updating absolute transformation matrix");
							    					}
							    				}
							    			}
							    			
							    			absOccInfoArr.add(aciChild);
					    		    	}
					    	        }
					    		    if(!ObjectUtil.isEmpty(absOccInfoArr)) {
					    		    	aci = new AbsOccInfo2[absOccInfoArr.size()];
										aci = (AbsOccInfo2[]) absOccInfoArr.toArray(aci);
										absStructInfos[jj].bvrAbsOccInfo = aci;
					    		    }
	                		}
		                }

	    		  }
	    		
		    	//arrangements
		          if(!ObjectUtil.isEmpty(arrangementsInfo)) {
			    		//get arrangement info
			    		arrangementNames = arrangementsInfo.getArrangementNames();
			    		arrangementExclusions =  (ArrayList) arrangementsInfo.getArrangementExclusions();
			    		arrangementActive = arrangementsInfo.getIsArrangementsActive();
		    			allArrangementNamesFromCAD = arrangementsInfo.getAllArrangementNamesFromCAD();
			    		
			            // Arrangements are written only when names and exclusions exist.
			            // Otherwise, inactive arrangements are queued for deletion only.
			            if(!(arrangementNames == null || arrangementNames.length <= 0 || arrangementExclusions == null)) {
				    		int n = arrangementNames.length;
				    		int saveNum = SOABOMArrangementHelper.getNumberArrangements(arrangementNames);
				    		if(saveNum > 0) {
				    			String default_name = SOABOMArrangementHelper.getDefaultArrangementName();
					    		int jj = 0;

					    		boolean perfImp = cfg.getPr6910690EnableArrangementPerformance();

					    		
					    		HashMap<String, ModelObject> arrangementNameObjectMap = null;
					    		if(perfImp) {
						    		ArrayList<ModelObject> allArrangement = SOABOMArrangementHelper.getAllAssemblyArrangements(ParentRev, viewType);
						    		ArrayList<String> deleteArrangements = new ArrayList<String>();
						            // matchArrangements fills deleteArrangements with existing
						            // arrangements that have no counterpart among the CAD names.
						            // Only those are queued for deletion here, instead of every
						            // name.
						            arrangementNameObjectMap = SOABOMArrangementHelper.matchArrangements(allArrangement, allArrangementNamesFromCAD, deleteArrangements);
						            String[] cadArrangementNames = new String[deleteArrangements.size()];
						            cadArrangementNames = deleteArrangements.toArray(cadArrangementNames);
						            
						            if(!ObjectUtil.isEmpty(cadArrangementNames)) { //delete arrangements
						                foundArrangementsToDelete = true;
						        		parentRevsToCADArrangementNamesMap.put(ParentRev, cadArrangementNames);
						        		irToArrangementActiveFlagMap.put(ParentRev, Boolean.TRUE);
						            }
					    		}
					    		
			            		if(arrangementActive) {
			        				// Without the performance path, all arrangement names are
			        				// queued for deletion and then recreated. The flag records
			        				// whether arrangements were active.
			        				if(!perfImp) {
						                foundArrangementsToDelete = true;
						        		parentRevsToCADArrangementNamesMap.put(ParentRev, arrangementNames);
						        		irToArrangementActiveFlagMap.put(ParentRev, Boolean.TRUE);
			        				}
			        				
			        	    		if(SOABOMArrangementHelper.doesDefaultArrangementExist(ParentRev, viewType)) {
			        	    			foundDataToSave = true;
			        	    			// The default already exists, so exactly saveNum slots are
			        	    			// allocated and named arrangements start at index 0.
			        	    			absStructInfos[absStructInfoParentIndex].arrAbsOccInfo = new AssemblyArrangementInfo[saveNum];
			        	    		} else {
						        		foundDataToSave = true;
					                	absStructInfos[absStructInfoParentIndex].arrAbsOccInfo = new AssemblyArrangementInfo[saveNum+1];
							        	absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[0] = new AssemblyArrangementInfo();
							        	absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[0].clientId = Integer.toString(0);
							        	absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[0].name = default_name;
							        	absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[0].isDefault = true;
							        	// Slot 0 holds the new default arrangement, so named
							        	// arrangements start at index 1.
							        	jj=1;
			        	    		}
			            		} else {
			        				if(!perfImp) {
						                foundArrangementsToDelete = true;
						        		parentRevsToCADArrangementNamesMap.put(ParentRev, arrangementNames);
						        		irToArrangementActiveFlagMap.put(ParentRev, Boolean.FALSE);
			        				}

					        		foundDataToSave = true;

			            			absStructInfos[absStructInfoParentIndex].arrAbsOccInfo = new AssemblyArrangementInfo[saveNum+1];
						        	absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[0] = new AssemblyArrangementInfo();
						        	absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[0].clientId = Integer.toString(0);
						        	absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[0].name = default_name;
						        	absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[0].isDefault = true;
					        		if(perfImp) {
					                	absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[0].arrangement = (AssemblyArrangement) arrangementNameObjectMap.get(default_name);
					        		}
						        	jj=1;
			            		}
			    				
					       		// Exclusion client IDs start at 500 and rise for each exclusion
					       		// across all arrangements. They are recorded in
					       		// operationElementClientIDMap, which maps returned IDs back to
					       		// their OperationElement. Arrangement client IDs count from 0.
					       		int absOccInfoclientID = 500;

					    		for(int ii = 0; ii < n; ii++) {
					    			// Only names accepted by saveArrangement fill a slot. This
					    			// count is assumed to equal saveNum from
					    			// getNumberArrangements, otherwise jj overruns the array or
					    			// trailing slots stay null.
					    			if(sm.getIntegrationCharacteristics().saveArrangement(arrangementNames[ii])) {
					    				absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj] = new AssemblyArrangementInfo();
					    				absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].clientId = Integer.toString(jj);
					    				absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].name = arrangementNames[ii];
					            		if(perfImp) {
					                    	absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].arrangement = (AssemblyArrangement) arrangementNameObjectMap.get(arrangementNames[ii]);
					            		}
					            		
					    				// arrangementExclusions is indexed in parallel with
					    				// arrangementNames, so it must have at least n entries.
					    				ArrayList exclusions = (ArrayList) arrangementExclusions.get(ii);
					    				if(exclusions != null) {
					    					int num_exclusions = exclusions.size();
					    					if(num_exclusions > 0) {
					    						absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].absOccInfo = new AbsOccInfo[num_exclusions];
					    						Iterator iter = exclusions.iterator();
					    						int kk = 0;

					    						while(iter.hasNext()) {
					    							String[] path = (String[]) iter.next();
					    			    			// Only the first element of the path is looked up.
					    			    			// combinationFeatureIDElementMap comes from
					    			    			// overrideInfo and stays null when no override info
					    			    			// exists.
					    			    			OperationElement element = (OperationElement) combinationFeatureIDElementMap.get(path[0]);

					    			    			operationElementClientIDMap.put(Integer.toString(absOccInfoclientID), element);

					    			    			absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].absOccInfo[kk] = new AbsOccInfo();
					    			    			absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].absOccInfo[kk].clientId = Integer.toString(absOccInfoclientID);
					    			    			absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].absOccInfo[kk].cadOccIdPath = path;
					    			    			absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].absOccInfo[kk].absOccData = new AbsOccDataInfo();
					    			    			absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].absOccInfo[kk].absOccData.overridesToSet = new AttributesInfo[1];
					    			    			absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].absOccInfo[kk].absOccData.overridesToSet[0] = new AttributesInfo();
					    			    			absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].absOccInfo[kk].absOccData.overridesToSet[0].name = "bl_is_occ_suppressed";
					    			    			absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].absOccInfo[kk].absOccData.overridesToSet[0].value = "true";
					    			    			kk++;
					    			    			absOccInfoclientID++;                				
					    						}
					    					}
					    				}
					    				jj++;
					    			}
					    		}

				    		} else if(!arrangementActive) {
				    			foundArrangementsToDelete = true;
				                parentRevsToCADArrangementNamesMap.put(ParentRev, arrangementNames);
				        		irToArrangementActiveFlagMap.put(ParentRev, Boolean.FALSE);	    			
				    		}
			            } else if(!arrangementActive) {
			                foundArrangementsToDelete = true;
			                parentRevsToCADArrangementNamesMap.put(ParentRev, arrangementNames);
			        		irToArrangementActiveFlagMap.put(ParentRev, Boolean.FALSE);
			            }
		        }

	    	}

    		
    		//update structure when feature found or delete arrangements when found;
    		if(foundDataToSave || foundArrangementsToDelete) {    			
    			// Revisions are checked out before any deletion or update. The returned objects
    			// are checked in at the end, even when the update failed.
    			mo = processCheckoutsForOverridesAndArrangements(rootRevs, revToOverRideInfoMap, viewType);
    			
    			if(foundArrangementsToDelete) {
    				// Deletion runs before creation so that recreated arrangements with the same
    				// names do not clash.
    				SOABOMArrangementHelper.deleteAbsoluteBOMStructure(parentRevsToCADArrangementNamesMap, viewType, irToArrangementActiveFlagMap);
    			}
    			
    			if(foundDataToSave) {
			    	ssm.getStructureManagementService();
			    	// Find the CAD occurrence ID attribute name
			    	String cadOccIdAttrName = "ProFeatureID";
			    	// SolidWorks dataset types in the type cache switch the occurrence ID
			    	// attribute from the default ProFeatureID.
			    	if (ssm.getSOADatasetTypeManager()._typeCache.containsKey("SWPrt") || ssm.getSOADatasetTypeManager()._typeCache.containsKey("SWAsm")) {
			    		cadOccIdAttrName = "SWInstanceID";
			    	}
			    	CreateOrUpdateAbsoluteStructurePref3 absStructPref = new CreateOrUpdateAbsoluteStructurePref3();
			    	absStructPref.cadOccIdAttrName = cadOccIdAttrName;
			    	absStructPref.overwriteForLastModDate = true;
			    	// jtDisabled is set if any root had ALF save turned off. That selects the
			    	// ProRep dependency filter and feature ID sync for the whole call.
			    	if(jtDisabled) {
				    	RelationAndTypesFilter[] relFilter = new RelationAndTypesFilter[1];
				    	relFilter[0] = new RelationAndTypesFilter();
				    	relFilter[0].relationName = "IPEM_mandatory_dependency";
				    	relFilter[0].relationTypeNames = new String[1];
				    	relFilter[0].relationTypeNames[0] = "ProRep";
				    	absStructPref.relationFilters = relFilter;  
				    	absStructPref.overridesToSynchronize = new String[]{"BOMLine.ProFeatureID"};
			    	} else {
			    	  absStructPref.overridesToSynchronize = new String[]{"bl_plmxml_abs_xform"};
			    	}
			
			    	try {
			    		// Failures are logged and swallowed so that check-in still follows.
			    		createOrUpdateAbsoluteStructure(absStructInfos, viewType, true, absStructPref, operationElementClientIDMap);//reviseIfNeeded = true 
			    	} catch (PDMException e) {
			    		LogHolder.log(1, e.getLocalizedMessage());
			    	}
    			}
    			
		    	if(mo != null && mo.length > 0) {
		    		processCheckIn(mo);
		    	}
    		}
		

		LogHolder.log(2, "PERF: SOA Call ends - createAbsoluteBOMStructure2");
	}

}
