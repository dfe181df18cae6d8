/*
 * Replaces models in a live pfc CAD session and keeps the assemblies that use them consistent. For
 * each model to replace, it walks the operation collection from every root and pairs each parent
 * element with the relation that references the model. It then suppresses those component
 * features, erases undisplayed models and regenerates, which drops the old model from session. It
 * reloads the model, resumes what it suppressed and regenerates again. Whenever an element has
 * masters (generics), each suppress, resume or regen step is applied to the top master first, then
 * to the intermediate masters, then to the element itself. Also provides matrix conversion,
 * repaint and BOM-attribute delegation.
 */
package com.solneno.ipemsoa.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAssembly.Assembly;
import com.ptc.pfc.pfcBase.Matrix3D;
import com.ptc.pfc.pfcBase.Transform3D;
import com.ptc.pfc.pfcComponentFeat.ComponentFeat;
import com.ptc.pfc.pfcFeature.Feature;
import com.ptc.pfc.pfcFeature.FeatureOperations;
import com.ptc.pfc.pfcFeature.ResumeOperation;
import com.ptc.pfc.pfcFeature.SuppressOperation;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModelItem.ModelItem;
import com.ptc.pfc.pfcModelItem.ModelItemType;
import com.ptc.pfc.pfcModelItem.ModelItems;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcSolid.RegenInstructions;
import com.ptc.pfc.pfcSolid.Solid;
import com.ptc.pfc.pfcSolid.pfcSolid;
import com.ptc.pfc.pfcWindow.Window;
import com.solneno.cadpdm.CADHelper;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.pe.PEConstraintHelper;
import com.solneno.cadpdm.pe.PEFeatureAction;
import com.solneno.cadpdm.pe.PEFeatureActionImpl;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEOccIdentifier;
import com.solneno.cadpdm.pe.PEOperationElement;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PECADHelper
	implements CADHelper {
	/**
	 * Parameter signature (Solid, Transform3D) that allowAssemble looks for on Assembly by
	 * reflection.
	 */
	private static Class[] assembleParms = new Class[]{Solid.class, Transform3D.class};
    private static final String MSG_ADD_SKIPPED = "com.solneno.ipemsoa.pe.PECADHelper.msgModelAddSkipped";
    private static final String MSG_REPLACE_SKIPPED = "com.solneno.ipemsoa.pe.PECADHelper.msgModelReplaceSkipped";
    private static String _currentRegenOption = null;
    /**
     * ASM_TYPE and PRT_TYPE are assigned once in the static block; isPartToPart compares them by
     * reference (==), replaceModels by equals.
     */
    public static final CADType ASM_TYPE;
    public static final CADType PRT_TYPE;
    private static final String MSG_INTERCHANGE_ASM_VALIDATION = "com.solneno.ipemsoa.pe.PECADHelper.msgInterchangeAsmValidation";

    public PECADHelper() {
    }

    /**
     * Probes Assembly by reflection. result is set to true before getMethod, so a
     * SecurityException leaves it true; only a NoSuchMethodException makes the answer false.
     */
    public boolean allowAssemble() {
    	boolean result = false;
    	Class c = Assembly.class;
    	try {
    		result = true;
    		c.getMethod("AssembleComponent", assembleParms);
    	}
    	catch (SecurityException ex) {
    	}
    	catch (NoSuchMethodException ex) {
    		LogHolder.log(Log.INFO,"AssembleComponent method in Pro|E does not exist");
    		result = false;
    	}
    	return result;
    }

	/**
	 * Builds a 4x4 identity matrix: entries where row equals column get 1.0, e.g. (2,2); all
	 * others get 0.0, e.g. (0,3). If creation fails, null is returned after logging. If a later
	 * set fails, the partly filled matrix is returned.
	 */
	protected Matrix3D createIdentityMatrix() {
    	Matrix3D result = null;
    	try {
			result = Matrix3D.create();
	    	for (int x = 0; x < 4; x++) {
	    		for (int y = 0; y < 4; y++) {
	    			if (x == y) {
	    				result.set(x,y,1.0);
	    			}
	    			else {
	    				result.set(x, y, 0.0);
	    			}
	    		}
	    	}
    	}
    	catch (Exception ex) {
    		LogHolder.log(Log.ERROR,ex);
    	}
    	return result;
    }
    
    /**
     * Fills the matrix row by row, so matrix[k] goes to row k/4, column k%4; for example matrix[6]
     * lands at row 1, column 2. The array must hold at least 16 values. A shorter array throws
     * ArrayIndexOutOfBoundsException, which is not a jxthrowable and so is not wrapped.
     */
    protected Matrix3D convertMatrix(double[] matrix) throws CADPDMException {
    	Matrix3D result = null;
    	try {
    		result = Matrix3D.create();
    		int k = 0;
    		for (int i = 0; i < 4; i++) {
    			for (int j = 0; j < 4; j++) {
    				result.set(i,j,matrix[k++]);
    			}
    		}
	    return result;	
    	}
    	catch (jxthrowable e) {
    		throw new CADPDMException("Could not convert the matrix",e);
    	}
    }
    
    /**
     * Same row-major fill as convertMatrix: matrix[4*i + j] goes to row i, column j, and at least
     * 16 values are needed.
     */
    protected Matrix3D convertMatrix2(double[] matrix) throws CADPDMException {
    	Matrix3D result = null;
    	try {
    		result = Matrix3D.create();
    		int k = 0;
    		for (int i = 0; i < 4; i++) {
    			for (int j = 0; j < 4; j++) {
    				result.set(i,j,matrix[k++]);
    			}
    		}
	    return result;	
    	}
    	catch (jxthrowable e) {
    		throw new CADPDMException("Could not convert the matrix",e);
    	}
    }

    /**
     * Activates the current window before repainting, and repaints only when that window shows a
     * model. With no current window, nothing happens.
     */
    public void repaint() throws CADPDMException {
    	try {
    		Session session = PEServiceManagerHolder.get().getSession();
    		Window window = session.GetCurrentWindow();
    		if (window != null) {
    			window.Activate();
        		Model winMdl = window.GetModel(); 
        		if (winMdl != null) {
        			window.Repaint();
        		}
    		}
    	}
    	catch (jxthrowable e) {
    		throw new CADPDMException("Could not repaint the Model",e);
    	}
    }
    
	/**
	 * Depth-first walk over assembly-component relations starting at topElem. When a child's
	 * top-level master is findCadId, topElem is added to pElems and the relation to cRels; its
	 * master is also added when it differs. The two collections therefore grow in step and stay
	 * index-aligned. It recurses into every assembly-component child found in the collection,
	 * matched or not. The for(;;) body runs once and then breaks.
	 */
	public void getAssociatedComponentCollection(OperationElement topElem,
			CADIdentifier findCadId,
			OperationCollection c,Collection pElems, Collection cRels)
			throws CADPDMException {
		for (;;) {
			try {
				CADRelation[] cadRels = null;
				OperationElement genericElem = c.getMaster(topElem);
				try {
					// If the relations cannot be read, topElem is treated as having no children
					// rather than failing the walk.
					cadRels = topElem.getRelations();
				} catch (Exception e1) {
					cadRels = null;
				}
				if (cadRels != null) {
					int n = cadRels.length;
					for (int ii = 0; ii < n; ii++) {
						CADRelation cadRel = cadRels[ii];
						CADIdentifier cadID = cadRel.getChild();
						OperationElement childElem = c.get(cadID);
						if (childElem != null) {
							// The child's top-level master is compared rather than the child
							// itself, so an instance whose top master is findCadId also counts as
							// a match.
							CADIdentifier topGenericId = c
									.getMaster(childElem)
									.getCADIdentifier();
							if (cadRel.isAssemblyComponent()) {
								if (findCadId.equals(topGenericId)) {
									pElems.add(topElem);
									cRels.add(cadRel);
									// A parent that has a distinct master gets the same relation
									// recorded for the master, so the feature is also handled in
									// the master's model.
									if (!genericElem
											.getCADIdentifier()
											.equals(
													topElem
															.getCADIdentifier())) {
										pElems.add(genericElem);
										cRels.add(cadRel);
									}
								}
								getAssociatedComponentCollection(childElem,
										findCadId, c, pElems, cRels);
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure, including a CADPDMException from a recursive call, surfaces as a
				// new CADPDMException that names topElem.
				throw new CADPDMException(
						"Error finding getAssociatedComponentCollection "
								+ topElem);
			}
			break;
		}
	}

	/**
	 * Finds non-component references to findCadId. It scans every element of the collection for an
	 * unsuppressed part-to-part relation whose child is findCadId. For each such element, it
	 * records topElem, plus its master if distinct, with topElem's first direct relation to that
	 * element. The results are appended index-aligned to pElems and cRels, as in the component
	 * walk.
	 */
	private void getAssociatedNonComponentCollection(OperationElement topElem,
			CADIdentifier findCadId, OperationCollection c, Collection pElems,
			Collection cRels) throws CADPDMException {
		for (;;) {
			try {
				CADRelation[] topElemCadRels = null;
				OperationElement genericTopElem = c.getMaster(topElem);
				try {
					topElemCadRels = topElem.getRelations();
				} catch (Exception e1) {
					topElemCadRels = null;
				}
				if (topElemCadRels != null) {
					Iterator collectionIter = c.getIterator();
					while (collectionIter.hasNext()) {
						OperationElement tempElem = (OperationElement) collectionIter
								.next();
						c.getMaster(tempElem).getCADIdentifier();
						// Unlike topElem's relations, these are read unguarded, so an exception
						// here ends the whole search as a CADPDMException.
						CADRelation[] tempCadRels = tempElem.getRelations();
						for (int ii = 0; ii < tempCadRels.length; ii++) {
							CADRelation tempCadRel = tempCadRels[ii];
							if (tempCadRel.getChild().equals(findCadId)) {
								if (isPartToPart(tempElem.getCADIdentifier(),
										tempCadRel)) {
									if (!tempCadRel.isSuppressed()) {
										for (int jj = 0; jj < topElemCadRels.length; jj++) {
											CADRelation topElemCadRel = topElemCadRels[jj];
											if (topElemCadRel
													.getChild()
													.equals(
															tempElem
																	.getCADIdentifier())) {
												pElems.add(topElem);
												cRels.add(topElemCadRel);
												if (!genericTopElem
														.getCADIdentifier()
														.equals(
																topElem
																		.getCADIdentifier())) {
													pElems.add(genericTopElem);
													cRels.add(topElemCadRel);
												}
												// Only the first relation from topElem to that
												// element is recorded.
												break;
											}
										}
									}
								}
							}
						}
					}

				}
			} catch (Exception e) {
				throw new CADPDMException(
						"Error finding getAssociatedNonComponentCollection "
								+ topElem);
			}
			break;
		}
	}

	/**
	 * Returns true only when parent and child are both ASM or PRT typed and the relation is
	 * neither an assembly component nor a master relation. A part referencing another part by a
	 * plain reference gives true; an assembly-component relation gives false.
	 */
	public boolean isPartToPart(CADIdentifier parent, CADRelation relation) {
		CADIdentifier child = relation.getChild();
		if (!((child.getCADType() == ASM_TYPE) || (child.getCADType() == PRT_TYPE)))
			return false;
		if (parent.getCADType() == ASM_TYPE || parent.getCADType() == PRT_TYPE) {
			if (!relation.isAssemblyComponent()) {
				if (!relation.isMaster())
					return true;
			}
		}
		return false;
	}
	
    

    /**
     * Walks pElems and relations in lockstep, so relations must have at least as many entries as
     * pElems; otherwise next() throws and is wrapped. Relations without an occurrence identifier
     * are only logged. featureID is passed on, but suppressHelper locates the feature by the
     * child's name.
     */
    public void suppressFeatures(Collection pElems, Collection relations) throws CADPDMException {
    	try {
			Iterator iter = pElems.iterator();
			Iterator iter2 = relations.iterator();
	    	
			while (iter.hasNext()) {		
				OperationElement pElem = (OperationElement)iter.next();
				CADRelation relation = (CADRelation)iter2.next();
				PEOccIdentifier occID = (PEOccIdentifier)relation.getCADOccIdentifier();
				if (occID != null) {
					int featureID = occID.getModelItemID();
					// suppress the parent part
					OperationCollection c = pElem.getOperationCollection();
					OperationElement genericElem = c.getMaster(pElem);
					// An element that is its own master is suppressed directly; otherwise the
					// master chain is suppressed first.
					if (genericElem.getCADIdentifier().equals(pElem.getCADIdentifier())) {
						suppressHelper(pElem,featureID,relation,occID);						
					}
					else { // first suppress the generic and then the current element which is a part of the generic
						suppressGenericsHelper(pElem,featureID,relation,occID);
						suppressHelper(pElem,featureID,relation,occID);

					}
				}
				else {
					LogHolder.debug("Skipping suppression: ",relation.getChild()," with ", occID);
				}
			}
		}
    	catch (Exception e) {
			throw new CADPDMException("Could not suppress ",e);
    	}
    }

    /**
     * Resumes in two passes: first the recorded parent/relation pairs, then the constraint
     * features found by findNewlySuppressed. The constraint pass pairs constraintParents with
     * constraintOccIds in lockstep. The collection c is taken from the first parent element, and
     * every parent and constraint identifier is looked up in it. constraintComp is not read.
     */
    public void resumeFeatures(Collection pElems, Collection relations, Collection constraintParents, Collection constraintOccIds, Collection constraintComp) throws CADPDMException {
		OperationCollection c = null;
		{ // get the operation collection
			Iterator iter = pElems.iterator();
			if (iter.hasNext()) {		
				OperationElement pElem = (OperationElement)iter.next();
				c = pElem.getOperationCollection();
			}
		}
    	try {			
			Iterator iter = pElems.iterator();
			Iterator iter2 = relations.iterator();
			
			while (iter.hasNext()) {		
				OperationElement pElem = (OperationElement)iter.next();
				OperationElement genericElem = c.getMaster(pElem);
				CADRelation relation = (CADRelation)iter2.next();
				// Relations flagged as suppressed are skipped, so their features remain suppressed
				// after the replace.
				if ((relation != null) && (relation.isSuppressed())) {
					continue;
				}
				PEOccIdentifier occID = (PEOccIdentifier)relation.getCADOccIdentifier();
				if (occID != null) {
					// Resume looks the feature up by this occurrence's model item id, whereas
					// suppression located it by name.
					int featureID = occID.getModelItemID();
					if (genericElem.getCADIdentifier().equals(pElem.getCADIdentifier())) {
						resumeHelper(pElem,featureID);
						LogHolder.debug("Resuming: ",pElem.getCADIdentifier()," for ",occID);
					}
					else { // first resume the generic and then resume the current element which is a part of the generic
						resumeGenericHelper(pElem,featureID);
						resumeHelper(pElem,featureID);
						LogHolder.debug("Resuming with generic: ",pElem.getCADIdentifier()," for ",occID);
					}
				}
				else {
					LogHolder.debug("Skipping resume: ",relation.getChild());
				}			
			}
		}
    	catch (Exception e) {
			throw new CADPDMException("Could not resume feature",e);
    	}
		try {			
			Iterator iter = constraintParents.iterator();
			Iterator iter2 = constraintOccIds.iterator();
			CADIdentifier pCadId = null;
			
			while (iter.hasNext()) {		
				pCadId = (CADIdentifier)iter.next();
				PEOccIdentifier occID = (PEOccIdentifier)iter2.next();
				int featureID = occID.getModelItemID();
				OperationElement pElem = c.get(pCadId);
				OperationElement genericElem = c.getMaster(pElem);
				if (genericElem.getCADIdentifier().equals(pElem.getCADIdentifier())) {
					resumeHelper(pElem,featureID);
					LogHolder.debug("Resuming: ",pCadId," for ",occID);
				}
				else { // first resume the generic and then resume the current element which is a part of the generic
					resumeGenericHelper(pElem,featureID);
					resumeHelper(pElem,featureID);
					LogHolder.debug("Resuming with generic: ",pCadId," for ",occID);
				}			
			}
		}
    	catch (Exception e) {
			throw new CADPDMException("Could not resume constraint feature",e);
    	}
    }

    /**
     * Regenerates each distinct parent once, master chain first, then the element. Already handled
     * elements are tracked in processedParentElems and matched by equals in a linear scan. The
     * constraint parents are then resolved through the first parent's collection and skipped if
     * already regenerated. Failures are logged as warnings, not thrown. A failure ends only the
     * pass it occurs in.
     */
    public void regenFeatures(Collection pElems, Collection pConstraintElems) throws CADPDMException {
      Collection processedParentElems = new ArrayList(pElems.size());
      OperationElement pElem = null;
      try {			
          Iterator iter = pElems.iterator();
          
          while (iter.hasNext()) {		
              pElem = (OperationElement)iter.next();
              boolean foundIt = false;
              Iterator iter2 = processedParentElems.iterator();
              while (iter2.hasNext()) {
                  OperationElement processedParentElem = (OperationElement)iter2.next();
                  if (pElem.equals(processedParentElem)) {
                      foundIt = true;
                      break;
                  }
              }
              if (!foundIt) {
                regenGenericHelper(pElem);
                regenHelper(pElem);
                processedParentElems.add(pElem);
              }
          }
      }
      catch (Exception e) {
          // Ending the first pass here does not stop the constraint pass below.
          LogHolder.log(Log.WARNING,"Regen ", pElem.getCADIdentifier());
      }
    	// now do the constraints
      OperationElement elem = null;
      try {			
          if (pConstraintElems != null && !pConstraintElems.isEmpty()) {
              elem = null;
              OperationCollection c = null;
              {
                  // The collection comes from the first element of pElems, so the constraint pass
                  // expects pElems to be non-empty.
                  Iterator iter = pElems.iterator();
                  if (iter.hasNext()) {		
                      elem = (OperationElement)iter.next();
                      c = elem.getOperationCollection();
                  }
              }
              Iterator iter = pConstraintElems.iterator();
              while (iter.hasNext()) {		
                  CADIdentifier cadId = (CADIdentifier)iter.next();
                  elem = c.get(cadId);
                  boolean foundIt = false;
                  Iterator iter2 = processedParentElems.iterator();
                  while (iter2.hasNext()) {
                      OperationElement processedParentElem = (OperationElement)iter2.next();
                      if (elem.equals(processedParentElem)) {
                          foundIt = true;
                          break;
                      }
                  }
                  if (!foundIt) {
                      regenGenericHelper(elem);
                      regenHelper(elem);
                      processedParentElems.add(elem);
                  }
              }
          }
      }
      catch (Exception e) {
          LogHolder.log(Log.WARNING,"Regen ", elem.getCADIdentifier());
      }
    }

    /**
     * Three passes over needReplace: non-assemblies first, then assemblies, then each found
     * element is marked not in CAD and reloaded. Identifiers with no element in the collection are
     * ignored. failedReplace gathers every failure, while the returned flag is the value from the
     * last helper call made.
     */
    public boolean replaceModels(SyncCollection c, Collection needReplace, Collection failedReplace) throws CADPDMException {
    	boolean result = true;
    	// replace the non-assemblies first, then the assemblies
    	for (Iterator iter = needReplace.iterator(); iter.hasNext();) {
    		CADIdentifier cadId = (CADIdentifier)iter.next();
    		OperationElement elem = c.get(cadId);
    		if (elem != null) {
    			if (!elem.getCADIdentifier().getCADType().equals(PECADHelper.ASM_TYPE)) {
        			result = replaceModelsHelper(c, elem, cadId, failedReplace);
    			}
    		}
		}
    	for (Iterator iter = needReplace.iterator(); iter.hasNext();) {
    		CADIdentifier cadId = (CADIdentifier)iter.next();
    		OperationElement elem = c.get(cadId);
    		if (elem != null) {
    			if (elem.getCADIdentifier().getCADType().equals(PECADHelper.ASM_TYPE)) {
        			result = replaceModelsHelper(c, elem, cadId, failedReplace);
    			}
    		}
		}
    	for (Iterator iter = needReplace.iterator(); iter.hasNext();) {
    		CADIdentifier cadId = (CADIdentifier)iter.next();
    		OperationElement elem = c.get(cadId);
    		if (elem == null) {
    			continue;
    		}
    		// Marking the element FALSE before retrieveModel makes it be loaded again, and the
    		// loaded model is stored on the PE element, which assumes every element here is a
    		// PEOperationElement.
    		elem.setInCAD(ThreeState.FALSE);
    		((PEOperationElement)elem).setModel(PEModelHelper.retrieveModel(elem));
		}
		return result;
    }

	/**
	 * Returns null if asm is null or not in session, which GetDescr reveals by throwing. Otherwise
	 * it scans component features for an instance name equal to name, ignoring case. It returns
	 * the first unsuppressed match at once; if there is none, it returns the last suppressed match
	 * it saw.
	 */
	private Feature getFeatureByName(Assembly asm, String name) throws jxthrowable {
		Feature feature = null;
		if (asm != null) {
			try {
				asm.GetDescr();
			}
			catch (Exception e) {
				// the assembly is not accessible in session
				return feature;
			}
			
			ModelItems children = asm.ListItems(ModelItemType.ITEM_FEATURE);
	        for (int inx = 0; inx < children.getarraysize(); inx++) {
	            ModelItem mi = (ModelItem)children.get(inx);
	            if (mi instanceof ComponentFeat) {
	                ModelDescriptor data = null;
	                // retry up to 10 times, waiting between attempts, until the descriptor is available
	                for(int jj = 0; jj < 10; jj++) {
	                	try {
	                		data = ((ComponentFeat)mi).GetModelDescr();
	                	}
	                	catch (jxthrowable e1) {
	                		LogHolder.debug("Error getting model descriptor");
	                		try {
			                	LogHolder.debug("Waiting a bit to see if waiting resolves...");
			                	Thread.sleep(500);
	                		}
		                	catch (InterruptedException e2) {
		                	}
			                continue;
	                	}
	                	break;
	                }
	                if (data != null) {
		                String featureName = data.GetInstanceName();
		                if ((featureName != null) 
	                  		&& (featureName.equalsIgnoreCase(name))) {
		                    feature = (Feature)mi;
		                    // prefer a component feature that is not suppressed
		                    try {
		                    	if (!PEModelHelper.isSimplySuppressed(feature)) {
		                        	return feature;
		                    	}
		                    }
		                    catch (CADPDMException e) {
		                    	// If the suppression state cannot be read, the match is kept as a
		                    	// fallback and scanning goes on.
		                    	continue;
		                    }
		                }
	                }
	            }
	        }			
		}
		return feature;
	}    

    /**
     * Converts the elements to identifiers and delegates to the session's CADOperationHandler.
     * topElems and assemblies keep the index order of the inputs, so they stay aligned with rels
     * and the property arrays. asmElems maps each parent identifier to the first pElem that
     * carries it; later duplicates are ignored.
     */
    public Collection  setBOMAttributes(OperationElement[] topElem, OperationElement[] pElem, CADRelation[] rels, String[][] propNamesArr, String[][] propValuesArr) throws CADPDMException {
    	LogHolder.entering("PECADHelper.setBOMAttributes");
    	Collection updatedModels = new ArrayList();
    	try {
			ServiceManager sm = ServiceManagerHolder.get();
			CADIdentifier[] topElems = new CADIdentifier[topElem.length];
			for (int ii=0; ii < topElem.length; ii++) {
				topElems[ii] = topElem[ii].getCADIdentifier();
			}
			Map asmElems = new HashMap();
			CADIdentifier[] assemblies = new CADIdentifier[pElem.length];
			for (int ii=0; ii < pElem.length; ii++) {
				assemblies[ii] = pElem[ii].getCADIdentifier();
				if (!asmElems.containsKey(assemblies[ii])) {
					asmElems.put(assemblies[ii], pElem[ii]);
				}
			}
            CADOperationHandler pe = sm.getCADOperationHandler();
            updatedModels = pe.setBOMAttributes(topElems, assemblies, rels, propNamesArr, propValuesArr, asmElems);
    	}
    	catch (Exception e) {
    		throw new CADPDMException("Could not set BOM attributes",e);
    	}
    	LogHolder.exiting("PECADHelper.setBOMAttributes");
    	return updatedModels;
    }
    
    /**
     * Replaces one model. It gathers parents from every root except the model itself. If there are
     * none, it does nothing and returns true. Otherwise it suppresses, finds newly suppressed
     * constraints, and regenerates. If the model can still describe itself afterwards, it is still
     * in session and is recorded as a failure. Unless every relation was already suppressed, it
     * reloads the model, resumes, regenerates the parents and then regenerates every root.
     */
    private boolean replaceModelsHelper(SyncCollection c, OperationElement elem, CADIdentifier cadId, Collection failedReplace) throws CADPDMException {
    	boolean result = true;
    	Session s = PEServiceManagerHolder.get().getSession();
    	ServiceManager sm = ServiceManagerHolder.get();
        // Component search, suppress, resume and regen go through the handler's CADHelper, while
        // the non-component search is called on this instance directly.
        CADHelper ch = sm.getCADOperationHandler().getCADHelper();
		try {
			// a collection of parent CADIdentifiers and corresponding suppress relations
			Collection pElems = new ArrayList();
			Collection suppressRels = new ArrayList();
			// get all of the top level items in the collection
			for (Iterator rootIter = c.getIteratorRootOnly(); rootIter.hasNext();) {
				OperationElement topElem = (OperationElement)rootIter.next();
				CADIdentifier rootCadId = topElem.getCADIdentifier();
					if (rootCadId.equals(cadId)) {
						continue;
					}
					ch.getAssociatedComponentCollection(topElem,cadId,c,pElems,suppressRels);
					getAssociatedNonComponentCollection(topElem,cadId,c,pElems,suppressRels);
			}
			if (!pElems.isEmpty()) {
				// Erasing undisplayed models between steps clears models no longer shown, so after
				// the regen the old model can leave the session.
				s.EraseUndisplayedModels();
				ch.suppressFeatures(pElems,suppressRels);
				Collection constraintParentCadIds = new ArrayList();
				Collection constraintOccIds = new ArrayList();
				Collection constraintChildCadIds = new ArrayList();
				LogHolder.log(Log.INFO,"Start finding newly suppressed");
				PEConstraintHelper.findNewlySuppressed(pElems,suppressRels,constraintParentCadIds,constraintOccIds,constraintChildCadIds);
				LogHolder.log(Log.INFO,"End finding newly suppressed");
				s.EraseUndisplayedModels();
				Model mdl = PEModelHelper.getModel(elem);
				try {
					// If the model is already out of session here, GetDescr throws, and both the
					// regen and the failure check are skipped.
					ModelDescriptor data = mdl.GetDescr();
					ch.regenFeatures(pElems,constraintParentCadIds);
					s.EraseUndisplayedModels();
					// the model still being in session after the regen means it could not be replaced
					try {
						data = mdl.GetDescr();
						failedReplace.add(elem);
						result = false;
					}
					catch (Exception e2) {
					}
				}
				catch (Exception e1) {
				}
				// Skipped when every relation was flagged suppressed beforehand, since resume
				// would then have nothing to restore.
				if (!allSuppressed(suppressRels)) {
					elem.setInCAD(ThreeState.FALSE);
					PEModelHelper.retrieveModel(elem);
					ch.resumeFeatures(pElems,suppressRels,constraintParentCadIds,constraintOccIds,constraintChildCadIds);
					ch.regenFeatures(pElems,constraintParentCadIds);
					{
						Collection topElems = new ArrayList();
						// get all of the top level items in the collection, and added to topElems
						for (Iterator rootIter = c.getIteratorRootOnly(); rootIter.hasNext();) {
							OperationElement topElem = (OperationElement)rootIter.next();
							topElems.add(topElem);
						}
						
						ch.regenFeatures(topElems, null);
					}
				}
			}
		}
    	catch (jxthrowable e) {
    		// Only jxthrowable is wrapped here; a CADPDMException from the helpers propagates
    		// unchanged.
    		throw new CADPDMException("Error while replacing models");
    	}
    	return result;
    }
    
    /**
     * Returns true unless some relation is not suppressed, so an empty collection gives true.
     */
    private boolean allSuppressed(Collection relations) {
    	boolean result = true;
    	for (Iterator iter = relations.iterator(); iter.hasNext();) {
			CADRelation rel = (CADRelation)iter.next();
			if (!rel.isSuppressed()) {
				result = false;
				break;
			}
		}
    	return result;
    }
    
    /**
     * Suppresses the component of the relation's child inside pElem's assembly, locating it by the
     * child's name. It returns silently when there is no model or the model is not in session.
     * Only a feature that is not already suppressed gets a suppress operation, so calling it again
     * for the same feature has no further effect. A non-assembly model fails the cast and is
     * wrapped.
     */
    private void suppressHelper(OperationElement pElem, int featureID, CADRelation relation, PEOccIdentifier occID) throws CADPDMException {
    	try {			
			Assembly assembly = (Assembly)PEModelHelper.getModel(pElem);
			if (assembly == null) return;
			if (!modelInSession(assembly)) return;
			String name = relation.getChild().getCADName();
    		Feature feature = getFeatureByName(assembly,name);
			if (feature == null) {
				LogHolder.log(Log.INFO,"No feature for: ",relation.getChild()," with ", occID);
			}
			else {
		 		if (!PEModelHelper.isSimplySuppressed(feature)) {
		 			SuppressOperation so = feature.CreateSuppressOp();
		 			so.SetClip(true);
		 			FeatureOperations featureOps = FeatureOperations.create();
		 			featureOps.insert(0,so);
		 			RegenInstructions ri = pfcSolid.RegenInstructions_Create(new Boolean(false), null, null);
		 			assembly.ExecuteFeatureOps(featureOps,ri);
		 			LogHolder.log(Log.INFO,"Suppressing ",relation.getChild()," with ", occID);
		 		}
			}
		}
    	catch (Exception e) {
			throw new CADPDMException("Could not suppress ",e);
    	}
    	
    }

	/**
	 * Suppresses in the top master first, then in every intermediate master from getGenerics,
	 * skipping the top master when the chain reaches it. For a chain instance -> A -> B with B on
	 * top, B is suppressed, then A. The caller then suppresses the instance itself.
	 */
	private void suppressGenericsHelper(OperationElement pElem, int featureID, CADRelation relation, PEOccIdentifier occID) throws CADPDMException {
		Collection generics = new ArrayList();
		// get a collection of all of the generics
		getGenerics(pElem,generics);
		OperationCollection c = pElem.getOperationCollection();
		OperationElement topGeneric = c.getMaster(pElem);
		suppressHelper(topGeneric,featureID,relation,occID);
			
		for (Iterator iter = generics.iterator();iter.hasNext();) {
			OperationElement elem = (OperationElement)iter.next();
			if (!topGeneric.getCADIdentifier().equals(elem.getCADIdentifier())) {
				suppressHelper(elem,featureID,relation,occID);
			}
		}
	}

	/**
	 * Resumes the feature with this id only if it is currently suppressed. A missing model, a
	 * model out of session, or an unknown id leaves everything unchanged.
	 */
	private void resumeHelper(OperationElement pElem, int featureID) throws CADPDMException{
    	try {			
			Assembly assembly = (Assembly)PEModelHelper.getModel(pElem);
			if (assembly == null) return;
			if (!modelInSession(assembly)) return;
			Feature feature = assembly.GetFeatureById(featureID);
    		if (feature != null) {
		 		if (PEModelHelper.isSimplySuppressed(feature)) {
		 			ResumeOperation ro = feature.CreateResumeOp();
		 			FeatureOperations featureOps = FeatureOperations.create();
		 			featureOps.insert(0,ro);
		 			RegenInstructions ri = pfcSolid.RegenInstructions_Create(new Boolean(true), null, null);
		 			assembly.ExecuteFeatureOps(featureOps,ri);		 			
		 		}
			}
		}
    	catch (Exception e) {
			throw new CADPDMException("Could not suppress ",e);
    	}		
	}
	
	/**
	 * Same order as suppressGenericsHelper: top master first, then the intermediate masters other
	 * than the top one.
	 */
	private void resumeGenericHelper(OperationElement pElem, int featureID) throws CADPDMException {
		OperationCollection c = pElem.getOperationCollection();
		OperationElement topGeneric = c.getMaster(pElem);
		resumeHelper(topGeneric,featureID);
		Collection generics = new ArrayList();
		getGenerics(pElem,generics);
		for (Iterator iter = generics.iterator();iter.hasNext();) {
			OperationElement elem = (OperationElement)iter.next();
			if (!topGeneric.getCADIdentifier().equals(elem.getCADIdentifier())) {
				resumeHelper(elem,featureID);
			}
		}
	}

	/**
	 * Regenerates pElem's model and refreshes its model tree; a missing model or one not in
	 * session is skipped without error.
	 */
	private void regenHelper(OperationElement pElem) throws CADPDMException {
		Assembly assembly = (Assembly)PEModelHelper.getModel(pElem);
		if (assembly == null) return;
		if (!modelInSession(assembly)) return;
		try {	 			
			RegenInstructions regin = pfcSolid.RegenInstructions_Create(new Boolean(false), new Boolean(false), null);
			regin.SetRefreshModelTree(true);
			((Solid)assembly).Regenerate(regin);
			LogHolder.log(Log.INFO,"Regen ",pElem.getCADIdentifier());
		}
    	catch (Exception e) {
			throw new CADPDMException("Could not regenerate ",e);
		}
	}

	/**
	 * Regenerates the top master, then every intermediate master except the top one, in the same
	 * order as suppress and resume.
	 */
	private void regenGenericHelper(OperationElement pElem) throws CADPDMException {
		OperationCollection c = pElem.getOperationCollection();
		OperationElement topGeneric = c.getMaster(pElem);
		regenHelper(topGeneric);
		Collection generics = new ArrayList();
		getGenerics(pElem,generics);
		for (Iterator iter = generics.iterator();iter.hasNext();) {
			OperationElement elem = (OperationElement)iter.next();
			if (!topGeneric.getCADIdentifier().equals(elem.getCADIdentifier())) {
				regenHelper(elem);
			}
		}
	}

	/**
	 * Follows getMasterDependency upward, adding each master nearest first, until an identifier is
	 * not in the collection. The chain is assumed to contain no cycles.
	 */
	private void getGenerics(OperationElement elem, Collection elems) {
		CADIdentifier id = elem.getMasterDependency();
		OperationCollection c = elem.getOperationCollection();
		OperationElement master = c.get(id);
		if (master != null) {
			elems.add(master);
			getGenerics(master,elems);
		}
	}
	
	/**
	 * GetDescr throws when the model is no longer in session; any exception yields false.
	 */
	private boolean modelInSession(Model mdl) throws CADPDMException {
		boolean result = false;
		try {
			mdl.GetDescr();
			result = true;
		}
		catch (Exception e) {		
		}
		return result;
	}
	
    public String getMasterConfiguration(OperationElement elem) {
    	return null;
    }
    
    /**
     * A new PEFeatureActionImpl is created on each call, so no hide state is kept between calls.
     */
    public boolean hideFeature(OperationElement cParent, String featureID) {
        PEFeatureAction featureAction = new PEFeatureActionImpl();
        return featureAction.Hide(cParent,featureID);
    }
   
	/**
	 * True only for a component feature whose descriptor maps to an identifier with a model that
	 * PEModelHelper can return. Any failure along the way yields false.
	 */
	private boolean shouldDoExecution(Feature feature) {
		boolean result = false;
		//first determine this feature is a component feature, proe can execute feature only on 
		//component feature
		if (feature instanceof ComponentFeat) {
			try {
				ModelDescriptor modelDescriptor = ((ComponentFeat)feature).GetModelDescr();
				if (modelDescriptor != null) {
					CADIdentifier id = PEModelHelper.getCADIdentifier(modelDescriptor);
					if (id != null) {//second determine the model is already in session
						Model mdl = PEModelHelper.getModel(id);
						if (mdl != null) {
							result = true;
						}
					}
				}
			} 
			 catch (jxthrowable e) {
				//means we can not determine the model is in session, then don't execute it
			}
			catch (CADPDMException e) {
				//means we can not determine the model is in session, then don't execute it
			}
		}
		return result;
	}

    public CADType getAssemblyCADType() {
		// Returns PEModelHelper's ASM_TYPE, not this class's ASM_TYPE field.
		return PEModelHelper.ASM_TYPE;
	}

	static {
		// Resolves the two CAD types once from the shared TypeFactory when the class is loaded.
		TypeFactory f = TypeFactory.getFactory();
		ASM_TYPE = f.getCADType("ASM");
		PRT_TYPE = f.getCADType("PRT");
	}
    
}
