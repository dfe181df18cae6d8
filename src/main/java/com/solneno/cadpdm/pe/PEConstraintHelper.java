package com.solneno.cadpdm.pe;

import com.ptc.cipjava.intseq;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAssembly.Assembly;
import com.ptc.pfc.pfcAssembly.ComponentPath;
import com.ptc.pfc.pfcComponentFeat.ComponentConstraint;
import com.ptc.pfc.pfcComponentFeat.ComponentConstraintType;
import com.ptc.pfc.pfcComponentFeat.ComponentConstraints;
import com.ptc.pfc.pfcComponentFeat.ComponentFeat;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModelItem.ModelItem;
import com.ptc.pfc.pfcModelItem.ModelItemType;
import com.ptc.pfc.pfcModelItem.ModelItems;
import com.ptc.pfc.pfcSelect.Selection;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.util.Collection;
import java.util.Iterator;

@SuppressWarnings({"rawtypes", "unchecked"})
public class PEConstraintHelper {
	
	private PEConstraintHelper () {
		//no one should create one of these objects
	}
	
	// Returns true and records the constraint's root path in paths as soon as one constraint is
	// found that reaches childPath; the loop stops at the first match, so at most one path is
	// added per call.
	public static boolean addRelatedPathsWithConstraintToRelatedChild(Collection<String []> paths, 
			Collection<PEConstraintAssembly> peConstraintsCollection,
			String [] childPath ) {
		boolean result = false;
		Iterator<PEConstraintAssembly> iter = peConstraintsCollection.iterator();
		while(iter.hasNext()) {
			PEConstraintAssembly peConstraint = iter.next();
			String [] parentElemPath = peConstraint.getPathFromRootToAssemblyWithConstraint();
			String [] testPath = peConstraint.getConstraintPathToChild();
			OperationElement parentElem = peConstraint.getRootOperationElement();
			CADIdentifier testId = peConstraint.getAssemblyWithConstraintCADId();
			
			// An exact match of the whole constraint path against childPath is tried before the
			// looser tail match below.
			if(PESimplifiedRepHelper.pathsMatch(testPath, childPath)) {
				PESimplifiedRepHelper.addUniquePath(paths, parentElemPath);
				result = true;
				break;
			}
			
			//match only the tail between testPath and childPath
			//if the last is a match, we are going to assume it matches the rest
			int n = testPath.length;
			// Both paths must hold at least one entry; an empty testPath or childPath throws
			// ArrayIndexOutOfBoundsException here.
			String testPathString = testPath[n-1];
			String childParentPathString = childPath[childPath.length -1];
			if(!testPathString.equals(childParentPathString)) {
				continue; //the last ones didn't match
			}
			
			//last ones matched
			//get parent path to the childPath
			String [] childParentPath = PESimplifiedRepHelper.getParentPath(childPath);
			// A child path with no parent cannot be matched by its containing assembly, so this
			// constraint is skipped.
			if(childParentPath == null) {
				continue;
			}
			
			//Now get element to the assembly
			OperationElement childParentElem = PESimplifiedRepHelper.getTargetChildElem(parentElem, childParentPath);
			if(childParentElem == null) {
				continue;
			}
			//get CAD id
			CADIdentifier childParentCadId = childParentElem.getCADIdentifier();
			
			// The tail matched and the assembly holding childPath is the same model as the one
			// carrying the constraint, so the constraint is taken to apply here as well.
			if(childParentCadId.equals(testId)) {
				PESimplifiedRepHelper.addUniquePath(paths, parentElemPath);
				result = true;
				break;
			}
			
		}
		return result;
	}
	

	// Fills the two collections with the assembly and component references found on the
	// constraints of every component under rootElem. Returns true only if at least one new entry
	// was added to either collection. CAD errors while listing the features give false; any
	// exception during the walk is logged and the entries added so far are kept.
	public static boolean getConstraintMap(OperationElement rootElem, 
			Collection<PEConstraintAssembly> constraintAssemblyCollection,
			Collection<PEConstraintComponent> constraintComponentCollection ) {
    	boolean result = false; //return true if empty collections should be processed
    	//get the model to get at the component features to get the constraint information
    	Model parentModel = ((PEOperationElement)rootElem).getModel();
    	if(parentModel != null) {
    		ModelItems miList = null;
    		try {
				// A failure to list the features is treated like an empty model, and the method
				// returns false.
				miList = parentModel.ListItems(ModelItemType.ITEM_FEATURE);
			} catch (jxthrowable e2) {
				miList = null;
			}
			
			if(miList != null) {
				try {
					//get component paths to process
					Collection<String[]> parentElemChildPaths = PESimplifiedRepHelper.getAllPaths(rootElem, null, 0 /*recusrionLevel*/);
			    	if(!parentElemChildPaths.isEmpty()) {
			    		//get each component - we need to process each component and it's relation to the parent assembly
			    		//what if the component is contained multiple places?  We need all of them
			    		//Now, find any associativity that might indicate assembly flexibility at this level
			    		Iterator<String []> childPathsIter = parentElemChildPaths.iterator();
			    		while(childPathsIter.hasNext()) {
			    			String [] parentElemPath = childPathsIter.next();
			    			//get the OperationElement for the parentElemPath
			    			OperationElement childElem = PESimplifiedRepHelper.getTargetChildElem(rootElem, parentElemPath);
			    			//get the ModelItem
			    			ModelItem modelItem = PEModelItemHelper.getModelItem(miList, parentElemPath);
			    			
		    				//process it
			    			if(modelItem == null) {
			    				// Paths with no matching feature item carry no constraints to
			    				// read.
			    				continue;
			    			}
			    			
			    			//Now the component constraints
			    			ComponentFeat componentFeature = (ComponentFeat)modelItem;
			    			ComponentConstraints constraints = componentFeature.GetConstraints();
			    			if(constraints == null || constraints.getarraysize() == 0) {
			    				continue;
			    			}
			    			
			    			int numOfConstraints = constraints.getarraysize();
			    			for (int ii = 0; ii < numOfConstraints; ii++) {
			    				ComponentConstraint componentConstraint = constraints.get(ii);
			    				ComponentConstraintType componentConstraintType = componentConstraint.GetType();
			    				//only process constraints that are associated with flexibility
			    				//we should filter by type
			    				
			    				boolean found = false;
			    				// Only type values 0 to 16 are kept; any other value skips the
			    				// constraint. addAssemblyReferences keeps only 0 to 14.
			    				switch(componentConstraintType.getValue()) {
									case 0 :
										found = true;
										break;
									case 1 :
										found = true;
										break;
									case 2 :
										found = true;
										break;
									case 3 :
										found = true;
										break;
									case 4 :
										found = true;
										break;
									case 5 :
										found = true;
										break;
									case 6 :
										found = true;
										break;
									case 7 :
										found = true;
										break;
									case 8 :
										found = true;
										break;
									case 9 :
										found = true;
										break;
									case 10 :
										found = true;
										break;
									case 11 :
										found = true;
										break;
									case 12 :
										found = true;
										break;
									case 13 :
										found = true;
										break;
									case 14 :
										found = true;
										break;
									case 15 :
										found = true;
										break;
									case 16 :
										found = true;
										break;
									default :
										break;
			    				}
			    				
			    				if(!found) {
			    					continue;
			    				}
			    				
			    				//now get the reference
			    				Selection assemblySelection = componentConstraint.GetAssemblyReference();
			    				if(assemblySelection != null) {
			    					ComponentPath componentPath = assemblySelection.GetPath();
			    					if(componentPath != null) {
			    						//get the root assembly model reference
			    						Assembly assembly = componentPath.GetRoot();
			    						// The returned identifier is discarded;
			    						// PEConstraintAssembly is built from the Assembly itself.
			    						PEModelHelper.getCADIdentifier(assembly);

			    						//now get the rest of the path to the item    						
			    						intseq intSeq = componentPath.GetComponentIds();
			    						
			    						String [] testPath = PESimplifiedRepHelper.convertIntSeqStringArray(intSeq);
			    						if(testPath != null && testPath.length > 0) {
			    							//add it to the assembly collection
			    							PEConstraintAssembly constraintAssembly = new PEConstraintAssembly(rootElem, parentElemPath, assembly, testPath);
			    							// Entries are deduplicated by assembly CAD id plus
			    							// root path, so a second constraint to the same place
			    							// adds nothing and does not set result.
			    							if(constraintPathUnique(constraintAssemblyCollection, constraintAssembly)) {
			    								constraintAssemblyCollection.add(constraintAssembly);
				    							result = true;
			    							}
			    						}
			    					}
			    				}

			    				//AND NOW FOR THE COMPONENT REFERENCE
			    				Selection componentSelection = componentConstraint.GetComponentReference();
			    				if(componentSelection != null) {
			    					Model mdl = componentSelection.GetSelModel();
			    					ComponentPath componentPath = componentSelection.GetPath();
				    				CADIdentifier targetCADId = PEModelHelper.getCADIdentifier(mdl);
				    				// childElem comes from getTargetChildElem and is not
				    				// null-checked; a null here throws, and the outer catch logs
				    				// it.
				    				CADIdentifier childCADId = childElem.getCADIdentifier();
			    					if(componentPath != null) {
				    					intseq intSeq = componentPath.GetComponentIds();
				    					String [] testPath = PESimplifiedRepHelper.convertIntSeqStringArray(intSeq);
		    							LogHolder.log(Log.DEVELOPER_DEBUG, "Constraint from OperationElement: <", childElem + 
		    									"> with path: ", testPath, " to <", targetCADId, ">");
				    				}
	    							
			    					//for now, we assume that these can be relative to the parent assembly without a path
			    					if(!childCADId.equals(targetCADId)) {
				    					//add it to the component collection
				    					PEConstraintComponent constraintComponent = new PEConstraintComponent(rootElem, parentElemPath, childElem, mdl);
				    					if(constraintComponentUnique(constraintComponentCollection, constraintComponent)) {
				    						constraintComponentCollection.add(constraintComponent);
					    					result = true;
				    					}
			    					}
			    				}
			    			}
			    		}	
			    	}
				} catch(Exception e) {
					LogHolder.log(Log.ERROR, e);
				}
			}
    	}
		return result;
	}

	// True when any constraint of feat of type 0 to 14 has an assembly reference rooted at
	// parentId whose component id path contains the occurrence's model item id. CAD errors are
	// rethrown as CADException.
	public static boolean addAssemblyReferences(CADIdentifier parentId, ComponentFeat feat,
			PEOccIdentifier occIDPEOcc) throws CADPDMException {
		boolean result = false;
		
		try {
			ComponentConstraints constrs = feat.GetConstraints();
			if(constrs == null || constrs.getarraysize() == 0) {
				return result;
			}
			
			int n = constrs.getarraysize();
			for (int ii = 0; ii < n; ii++ ) {
				
				ComponentConstraint cc = constrs.get(ii);
				ComponentConstraintType cType = cc.GetType();
				
				boolean found = false;
				
				switch(cType.getValue()) {
					case 0 :
						found = true;
						break;
					case 1 :
						found = true;
						break;
					case 2 :
						found = true;
						break;
					case 3 :
						found = true;
						break;
					case 4 :
						found = true;
						break;
					case 5 :
						found = true;
						break;
					case 6 :
						found = true;
						break;
					case 7 :
						found = true;
						break;
					case 8 :
						found = true;
						break;
					case 9 :
						found = true;
						break;
					case 10 :
						found = true;
						break;
					case 11 :
						found = true;
						break;
					case 12 :
						found = true;
						break;
					case 13 :
						found = true;
						break;
					case 14 :
						found = true;
						break;
					default:
						break;
				}
				
				if(found == false) {
					continue;
				}
				
				//Now get any assembly references
				Selection sel = cc.GetAssemblyReference();
				if(sel != null) {
					ComponentPath cp = sel.GetPath();
					if(cp != null) {
						Assembly assembly = cp.GetRoot();
						CADIdentifier testId = PEModelHelper.getCADIdentifier(assembly);
						//only references rooted at the parent assembly are considered
						if(parentId.equals(testId)) {
							//just check to see if we can match any of the component ids
							intseq is = cp.GetComponentIds();
							// Any position in the path counts as a match, not only the last entry.
							for (int jj = 0; jj < is.getarraysize(); jj++) {
								int test = is.get(jj);
								if(test == occIDPEOcc.getModelItemID() ) {
									result = true;
									LogHolder.debug("Found related constraint");
									break;
								}
							}		
						}
					}
				}

			}
		} catch(jxthrowable e) {
			throw new CADException("Error querying for component feature assembly reference", e, CADException.CADExceptionMsgPrefix.CAD_ERROR);
		}
		return result;
		
	}

	//find constraints associated with a particular occurrence id
	//assemblies with this occurrence may or may not already be in the collections
	public static boolean findConstraints(OperationElement pElem, PEOccIdentifier occId, 
			Collection<CADIdentifier> foundParentCadIds, 
			Collection<PEOccIdentifier> foundOccIds,
			Collection<CADIdentifier> foundCompIds) throws CADPDMException {
	LogHolder.entering("PEModelHelper.findConstraints");
		boolean result = false;
		
		//Get the parent id
		CADIdentifier parentId = pElem.getCADIdentifier();;
				
		// A null occId gives no results.
		if(occId != null) {
			//get the models involved in the assemblies in the opCollection
			//loop through each model, getting the ModelItemType.ITEM_FEATURE, and get out the ones that are associated
			OperationCollection c = pElem.getOperationCollection();
			Iterator iter = c.getIteratorRootFirst();
			
			while(iter.hasNext()) {
				OperationElement elem = (OperationElement)iter.next();
				CADType type = elem.getCADIdentifier().getCADType();
				if(type != PEModelHelper.ASM_TYPE) {
					continue;
				}
				
				Model mdl = PEModelHelper.getModel(elem);
				if(mdl != null) {
					//get the component features
					try {
						ModelItems miList = mdl.ListItems(ModelItemType.ITEM_FEATURE);
						
						if(miList != null) {
							int n = miList.getarraysize();
							for (int ii = 0; ii < n; ii++ ) {
								ModelItem mi = miList.get(ii);
								if(mi instanceof ComponentFeat) {
									//check the constraints of the component feature for references to the occurrence
									boolean foundConstraint = addAssemblyReferences(parentId, (ComponentFeat)mi, occId);
										
									if(foundConstraint) {
										//get a CAD Identifier for the component model
										ComponentFeat feat = (ComponentFeat)mi;
										ModelDescriptor data = feat.GetModelDescr();
										CADIdentifier cadId = PEModelHelper.getCADIdentifier(data);
										LogHolder.debug("Constraint related ", cadId);
										
										PEOccIdentifier OccId = new PEOccIdentifier(mi.GetId());
										
										CADIdentifier pCadId = elem.getCADIdentifier();
										
										//add the parent/occurrence/component triple if it isn't already in the collections
										if(!foundCompIds.isEmpty()) { //we are going to have to search through the collections
											//the three collections are walked in parallel
											Iterator<CADIdentifier> iter2 = foundParentCadIds.iterator();
											Iterator<PEOccIdentifier> iter3 = foundOccIds.iterator();
											Iterator<CADIdentifier> iter4 = foundCompIds.iterator();
											
											boolean foundExisting = false;
											while(iter2.hasNext()) {
												CADIdentifier parentCadIdsTest = iter2.next();
												PEOccIdentifier occIdsTest = iter3.next();
												CADIdentifier compIdsTest = iter4.next();
												
												if(pCadId.equals(parentCadIdsTest) && 
														OccId.equals(occIdsTest) &&
														cadId.equals(compIdsTest)	) {
													foundExisting = true;
													break; //found it
												}
										    }
											
											if(foundExisting) {
												// Skipping a triple that is already known, without
												// recursing again, is what ends the recursion when
												// constraints refer to each other in a cycle.
												continue; //we are done here
											} 

											//otherwise, not found
											//now add the unique triple
											foundParentCadIds.add(pCadId);
											foundOccIds.add(OccId);
											foundCompIds.add(cadId);	
											
											//Now we want to perform a recursive dive on the new source of links
											findConstraints(elem, OccId, foundParentCadIds, foundOccIds, foundCompIds);
									
										} else { //these are the first ones
											foundParentCadIds.add(pCadId);
											foundOccIds.add(OccId);
											foundCompIds.add(cadId);
											
											//Now we want to perform a recursive dive on the new source of links
											findConstraints(elem, OccId, foundParentCadIds, foundOccIds, foundCompIds);
										}
									}
								}
							}
						}
					} catch (jxthrowable e) {
						throw new CADException("Error findConstraints", e, CADException.CADExceptionMsgPrefix.CAD_ERROR);
					}
				} 
			}
		}
		LogHolder.exiting("PEModelHelper.findConstraints");
		
		return result;
	}


	//find simply suppressed component features in the assemblies of the collection whose relations
	//are not yet suppressed and are not in the supplied element/relation lists,
	//and add their parent id, occurrence id and child id to the found collections
	public static boolean findNewlySuppressed(Collection pElems, Collection relations, 
			Collection<CADIdentifier> foundParentCadIds, 
			Collection<PEOccIdentifier> foundOccIds,
			Collection<CADIdentifier> foundCompIds) throws CADPDMException {
		LogHolder.entering("PEModelHelper.findNewlySuppressed");
		boolean result = false;
		
		//Pick the first one to get the collection
		OperationCollection c = null;
		if(!pElems.isEmpty()) {
			Iterator iter = pElems.iterator();
			if(iter.hasNext()) {
				OperationElement elem = (OperationElement)iter.next();
				c = elem.getOperationCollection();
			}
				
			// The collection comes from the first element of pElems; all elements are assumed to
			// share it.
			iter = c.getIteratorRootFirst();
			while(iter.hasNext()) {
				OperationElement elem = (OperationElement)iter.next();
					CADType type = elem.getCADIdentifier().getCADType();
					if(type != PEModelHelper.ASM_TYPE) {
						continue;
					}
					Model mdl = PEModelHelper.getModel(elem.getCADIdentifier());
					if(mdl != null) {
						//get the component features
						try {
							ModelItems miList = mdl.ListItems(ModelItemType.ITEM_FEATURE);
							if(miList != null) {
								int n = miList.getarraysize();
								for (int ii = 0; ii < n; ii++ ) {
									ModelItem mi = miList.get(ii);
									if(mi instanceof ComponentFeat) {
										//Now we need to retrieve the component features on the model
										//and then determine if they are simply suppressed.
										ComponentFeat feat = (ComponentFeat)mi;
										boolean isSuppressed = PEModelHelper.isSimplySuppressed(feat);
										
										if(isSuppressed) {
											//If they are, we need to find out if the child component was suppressed from the
											//occurrence
											PEOccIdentifier OccId = new PEOccIdentifier(mi.GetId());
											CADRelation[] crs = elem.getRelations();
											int numRels = crs.length;
											
											for (int jj = 0; jj < numRels; jj++ ) {
												CADRelation cr = crs[jj];
												PEOccIdentifier testOccId = (PEOccIdentifier)cr.getCADOccIdentifier();
												// Relations with no occurrence id cannot match a
												// feature and are skipped.
												if(testOccId == null) {
													continue;
												}
												if(testOccId.equals(OccId)) {
													//make sure that the cr isn't already suppressed
													if(cr.isSuppressed()) {
														continue;
													}
													
													//determine if it is on the supplied list
													Iterator iter2 = pElems.iterator();
													Iterator iter3 = relations.iterator();
													
													boolean found = false;
													while(iter2.hasNext()) {
														OperationElement testElem = (OperationElement)iter2.next();
														CADRelation testCr = (CADRelation)iter3.next();
														if(testElem.equals(elem)) {
															if(testCr.equals(cr)) {
																found = true;
																break;
															}
														}
													}
													
													// Unlike findConstraints, triples are added here
													// without a duplicate check.
													if(!found) {
														//now add the unique triple
														CADIdentifier pCadId = elem.getCADIdentifier();
														CADIdentifier cadId = cr.getChild();
														foundParentCadIds.add(pCadId);
														foundOccIds.add(testOccId);
														foundCompIds.add(cadId);	
													}
												}
											}
										}
									}
								}
							}
						} catch (jxthrowable e) {
							throw new CADException("Error findNewlySuppressed", e, CADException.CADExceptionMsgPrefix.CAD_ERROR);
						}
					} 
			}
		}
				
		LogHolder.exiting("PEModelHelper.findNewlySuppressed");
		return result;
	}

	// False when the collection already holds a constraint on the same assembly CAD id with a
	// matching root path; true otherwise, including for an empty collection.
	public static boolean constraintPathUnique(
			Collection<PEConstraintAssembly> constraintAssemblyCollection,
			PEConstraintAssembly constraint) {
		boolean result = true;
		Iterator<PEConstraintAssembly> iter = constraintAssemblyCollection.iterator();
		while(iter.hasNext()) {
			PEConstraintAssembly testConstraint = iter.next();
			CADIdentifier testCADId = testConstraint.getAssemblyWithConstraintCADId();
			CADIdentifier cadId = constraint.getAssemblyWithConstraintCADId();
			String [] testPath = testConstraint.getPathFromRootToAssemblyWithConstraint();
			String [] path = constraint.getPathFromRootToAssemblyWithConstraint();
			
			if(testCADId.equals(cadId)) { //same assembly 
				if(PESimplifiedRepHelper.pathsMatch(testPath, path)) {
					result = false; //same path
					break;
				}
			}

		}
		return result;
	}

	
	// Two component constraints count as the same when both the constrained element's CAD id and
	// the target model's CAD id are equal.
	public static boolean constraintComponentUnique(
			Collection<PEConstraintComponent> constraintComponentCollection,
			PEConstraintComponent constraint) {
		boolean result = true;
		
		try {
			//the best we can do is compare CAD Ids (not model file names)
			//for the constraint with, we have an operation element
			//so get the the cad id from the operation element
			CADIdentifier modelWIthConstraintCADId = constraint._elementWithConstraint.getCADIdentifier();
			CADIdentifier modelToConstraintCADId = PEModelHelper.getCADIdentifier(constraint.getModelToConstraint());
			
			Iterator<PEConstraintComponent> iter = constraintComponentCollection.iterator();
			while(iter.hasNext()) {
				PEConstraintComponent testConstraint = iter.next();
				CADIdentifier testModelWIthConstraintCADId = testConstraint._elementWithConstraint.getCADIdentifier();
				CADIdentifier testModelToConstraintCADId = PEModelHelper.getCADIdentifier(testConstraint.getModelToConstraint());
				
				if(testModelWIthConstraintCADId.equals(modelWIthConstraintCADId) &&
						testModelToConstraintCADId.equals(modelToConstraintCADId)) { 
					result = false; 
					break;
				}
	
			}
		} catch(Exception e) {
			//failures while looking up the ids leave the constraint treated as unique
		}
		return result;
	}
}
