package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.RelationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This class is a pre processor for the BOM Difference workflow
 *
 */
public class BOMDiffPreprocessor {
	
	private OperationCollection _c = null;
	private Collection _processedElements = new HashSet();
	private Collection _inSessionModels = null;
	private Collection _notInSessionAssemblies = null;
	
	public BOMDiffPreprocessor(OperationCollection c) {
		_c = c;
	}
	
	/**
	 * This method is a recursive operation to identify the parts and assemblies which are OUT OF SESSION that are used or required by the current list of
     * assemblies in processing. A sample tree of this scenario is as follows:
     * 
     * 1. Top level assembly: Present in session.
     * 	1.1. Part1: Present in session.
     *  1.2. Assembly2 (*): Present in session (Out of session when fetching)
     *  	1.2.1. Part 3: Present in session.
     *  	1.2.2. Part 4: Present in session.
     *  1.3. Assembly 3 (##):  Present in session (Out of session when fetching).
     *  	1.3.1. Part 3: Present in session.
     *  	1.3.2. Part 4: Present in session.
     *  	
     *  In the above, if an assembly is added to selection (*) which is out of session, the tree gets expanded and the session for assembly and its part is loaded.
     *  Doing this for (##) as well.
     * 
	 * @param assembliesToProcess
	 */
	private void identifyNotInSessionBOMAssemblies(Collection assembliesToProcess) {

		CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
		Iterator iter = assembliesToProcess.iterator();
		ArrayList childElemsToProcess = new ArrayList();
		
		while (iter.hasNext()) {
			OperationElement opElem = (OperationElement) iter.next();
			// The visited set is keyed by CADIdentifier and lives for the object's lifetime, so an
			// assembly reached from several parents, or again in a later recursive round, is
			// expanded only once; this also stops the recursion on cyclic relations.
			if(opElem != null && !_processedElements.contains(opElem.getCADIdentifier())) {
				_processedElements.add(opElem.getCADIdentifier());
				//iterate over children of the assembly
				CADRelation[] rels = opElem.getRelations();
				for(int i=0; i<rels.length; i++) {

					//check if the relation is required in the BOM
					if(RelationType.isRequiredInBOM(rels[i].getRelationCode())) {
						CADIdentifier id = rels[i].getChild();
						OperationElement elem = _c.get(id);

						//check if the child model exists in the operation collection and if the child
						//is an assembly
						if(elem != null && cad.isAssembly(elem)) {
							// An assembly child that is not in session is only recorded, not
							// descended into, because its relations are read after it has been
							// opened; in-session assemblies are queued so their own children are
							// checked on the next level.
							if(!_inSessionModels.contains(id)) {
								_notInSessionAssemblies.add(id);
							} else {
								//Child is IN session and an assembly. This child assembly's children also needs to be processed
								OperationElement elemToProcess = _c.get(id);
								childElemsToProcess.add(elemToProcess);
							}
						}
					}
				}
			}
		}

		//assemblies of above level to be processed
		if(!ObjectUtil.isEmpty(childElemsToProcess)) {
			// Recursion goes one level deeper per call and ends when a level yields no in-session
			// child assemblies.
			identifyNotInSessionBOMAssemblies(childElemsToProcess);
		}
	}
	
	/**
	 * Identifies the models which are required in the next phase of loading (Fetching).
	 * Opens the same resolving recursively.
	 * @throws UserCancelException 
	 */
	public void identifyAndOpenNotInSessionBOMAssemblies(Collection modelsSelectedForBOMSync, Collection openedModels) throws CADPDMException, UserCancelException {

		ServiceManager sm = ServiceManagerHolder.get();
		CADOperationHandler cad   = sm.getCADOperationHandler();
		// The session snapshot and the result set are reset on every call, including the recursive
		// ones, so each round only opens assemblies found since the previous open.
		_inSessionModels = cad.getAllModelsInSession();
		_notInSessionAssemblies = new HashSet();
		Collection openedAssemblies = new HashSet();
		Collection assembliesToProcess = new HashSet();
		Collection drwReferencedAssm;

		Iterator iter = modelsSelectedForBOMSync.iterator();
		while (iter.hasNext()) {
			CADIdentifier elemCADid = (CADIdentifier) iter.next();
			// Each selected identifier is expected to be present in the collection; a drawing
			// contributes the assemblies it references rather than itself.
			OperationElement elem = _c.get(elemCADid);
			//check if is drawing
			if(cad.isDrawing(elem)) {
				//Can have multiple assemblies referenced within a single drawing
				drwReferencedAssm = getAssembliesReferencedByDrawings(elem);
				assembliesToProcess.addAll(drwReferencedAssm);
			} else if(cad.isAssembly(elem)) {
				assembliesToProcess.add(elem);
			}
		}

		identifyNotInSessionBOMAssemblies(assembliesToProcess);
		// Models flagged as not fetched for UG geometry are dropped before opening, so they are
		// never opened in the background.
		removeUGGeometryNOAssemblies();
		openedAssemblies = cad.openModelsInBackground(_c, _notInSessionAssemblies);
		if (!ObjectUtil.isEmpty(openedAssemblies)) {
			openedModels.addAll(openedAssemblies);
			// Newly opened assemblies can expose further out-of-session children, so the scan
			// repeats with them as the selection until an open returns nothing.
			identifyAndOpenNotInSessionBOMAssemblies(openedAssemblies, openedModels);
		}
	}
	
	/**
	 * This returns all the assemblies referenced within a drawing
	 * @param elem
	 * @return
	 */
	private Collection getAssembliesReferencedByDrawings(OperationElement elem) {
		ServiceManager sm = ServiceManagerHolder.get();
		CADOperationHandler cad = sm.getCADOperationHandler();
		
		Collection assemblies = new HashSet();
		CADRelation[] rels = elem.getRelations();
		for(CADRelation rel : rels) {
			CADIdentifier child = rel.getChild();
			// Children absent from the operation collection are skipped; only direct children of
			// the drawing are checked, with no filter on relation type.
			OperationElement opElem = _c.get(child);
			if(opElem != null) {
				if(cad.isAssembly(opElem)) {
					assemblies.add(opElem);
				}
			}
		}
		return assemblies;
	}
	
	/**
	 * Removes the UG Geometry Models from a collection of identified models
	 */
	private void removeUGGeometryNOAssemblies() {
		Collection UGGeometryNOModels = new HashSet();
		// Removal is done after the iteration, from a separate set, to avoid modifying the set
		// while iterating it.
		if(!ObjectUtil.isEmpty(_notInSessionAssemblies)) {
			Iterator iter = _notInSessionAssemblies.iterator();
			while (iter.hasNext()) {
				CADIdentifier cadId = (CADIdentifier) iter.next();
				OperationElement opElem = _c.get(cadId);
				if(opElem != null && opElem.isNotFetchedForUGGeometry()) {
					UGGeometryNOModels.add(cadId);
				}
			}
			if(!ObjectUtil.isEmpty(UGGeometryNOModels)) {
				_notInSessionAssemblies.removeAll(UGGeometryNOModels);
			}
		}
	}
}
