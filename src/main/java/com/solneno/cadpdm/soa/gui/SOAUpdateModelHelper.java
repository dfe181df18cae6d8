package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.DependencyAction;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementFilterList;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class SOAUpdateModelHelper extends SOARevIDHelper
{
	private ArrayList _processedParentForRecursCall = new ArrayList();
	public SOAUpdateModelHelper( )
	{
	}	

    @Override
    public void updateDependencies( CheckOutCollection co ) 
        throws CADPDMException, UserCancelException, UserPauseException
    {
    	ServiceManager sm = ServiceManagerHolder.get();
    	
    	// Cleared on every update so the recursion guard in mergeDependencies starts empty;
    	// without this, roots seen in an earlier call would be skipped.
    	_processedParentForRecursCall.clear(); 
    	
    	// Snapshot of the incoming session, taken before updatePDMDependencies changes co, so the
    	// CAD-side relations can still be read afterwards.
    	CheckOutCollection cadCollection = sm.newCheckOutCollection(); 

        // A HashSet, so a root identifier listed twice is visited once.
        Collection cadSessionRoots = new HashSet();
    	//copying the entities in the session to the new collection 
        
    	cadCollection.add(co, null, true);
        Iterator itr = co.getIteratorRootOnly();        
        
        //adding the entities in the session to a collection to remember it 
        while(itr.hasNext()){
        	OperationElement root = (OperationElement) itr.next();
        	cadSessionRoots.add(root.getCADIdentifier());
        }
        
        //Making all the items in the session_collection as non obsolete
        CheckOutCollection c = co;
        // c is the same object as co, so from here on the session collection itself becomes the
        // PDM collection.
        c.setObsolete(false);

        // After this call c holds the PDM view; roots it no longer contains are added back from
        // the snapshot below.
        updatePDMDependencies(c);
        //
        // Add session roots that are missing from the PDM collection.
        Iterator iter = cadSessionRoots.iterator();
        while( iter.hasNext() )
        {
            CADIdentifier rootID = (CADIdentifier) iter.next();
            // Never null, because cadCollection was copied from co before any change and
            // cadSessionRoots came from co's roots.
            OperationElement rElem = cadCollection.get(rootID);
            OperationElement rElemInPDM = c.get(rootID);
            if(rElemInPDM == null){
            	// A fresh element owned by c is filled by copying, so the snapshot's element is
            	// not shared between the two collections.
            	OperationElement newCElem = c.newOperationElement(rElem.getCADIdentifier());
                newCElem.copyFrom(rElem);
                c.addRoot(newCElem);
            }
        }
    
        // Must run after the missing roots are added, because mergeDependencies reads each parent
        // from cadCollection and links children into c.
        mergeDependencies(cadCollection,c, cadSessionRoots);  // merging dependencies
        // Runs after the merge, since merging can add elements that are both a child and a root.
        removeChildNodeAsRoot(co); //Removing child nodes acting as root 
        updateDefaultOperand(c);
        //
        //After this point there are two families of collections
        //cadCollection has attribute and Relational data from the CAD tool
        //pdmCollection has attribute and Relational data from the PDM system
        //
        
        // thread the operands
        sm.getPDMOperationHandler().updateOperands( c );
     }
 
	/**
	 * Merges the relations of the CAD session collection into the PDM collection.
	 * Children missing from the PDM collection are added directly when they were
	 * never in PDM, otherwise they are retrieved from PDM first. The method then
	 * recurses over the children just visited.
	 */
	private void mergeDependencies( CheckOutCollection cadCheckoutCollection, 
			                        CheckOutCollection pdmCollection, 
			                        Collection cadsessionRoots)
	throws CADPDMException, UserCancelException, UserPauseException{
		 ServiceManager sm = ServiceManagerHolder.get();
	    
	    // Identifiers of every child seen at this level; this set becomes the parent list for the
	    // next recursion level.
	    Collection operationElemList = new HashSet();
	    
	    //Elements in PDM that are missing from the PDM collection
	    CheckOutCollection sessionpdmCheckoutCollection = sm.newCheckOutCollection();
	
	    //Iterate through the new roots
	    Iterator iter = cadsessionRoots.iterator();
	    while( iter.hasNext() )
	    {
	        // Each identifier is expanded at most once per updateDependencies call, which stops
	        // the recursion on shared children and cycles.
	        CADIdentifier parentID = (CADIdentifier) iter.next();
	        
	        //Skip parents that were already processed
	        if(_processedParentForRecursCall.contains(parentID)) 
	        	continue;
	        
	        _processedParentForRecursCall.add(parentID);
	        
	        OperationElement rElem = cadCheckoutCollection.get(parentID);
	        // rElem is assumed non-null: every identifier passed in comes from
	        // cadCheckoutCollection's roots or its children.
	        CADRelation [] rels = rElem.getRelations();    
	        for ( int i = 0 ; i < rels.length ; i++)
	        {
	            //adding object identifier's to a workset. There can be possibly return back again as children
	            CADIdentifier id = rels[i].getChild();
	            OperationElement cElem = cadCheckoutCollection.get(id);
	            // Relations whose child is not in the session snapshot are ignored and not
	            // recursed into.
	            if(cElem != null)
	            {
	                operationElemList.add(cElem.getCADIdentifier());
	                OperationElement cElemPresent = pdmCollection.get(id);
	                
	                //If the elements is not present in collection returned from the PDM
	                if(cElemPresent == null)
	                {                            
	                    //If its a New Part (it never was in PDM)
	                     if(cElem.getPDMInfo().isInPDM() == ThreeState.FALSE)
	                    {
	                        //add it to the collection
	                        OperationElement newCElem = pdmCollection.newOperationElement(cElem.getCADIdentifier());
	                        // Elements never stored in PDM have nothing to fetch, so they go
	                        // straight into the PDM collection.
	                        newCElem.copyFrom(cElem);
	                        pdmCollection.add(newCElem);
	                         
	                    }
	                    //its a part which was in PDM but was not part of the  pdmCollection
	                    else
	                    {
	                        // Elements already in PDM are gathered and fetched together in one
	                        // batch after the loop, not one by one.
	                        CheckOutElement newCElem = (CheckOutElement)pdmCollection.newOperationElement(cElem.getCADIdentifier());                            
	                        newCElem.copyFrom(cElem);
	                        sessionpdmCheckoutCollection.addRoot(newCElem);
	                    }
	                }
	                else
	                {
	                	// Keep the resolved-in-CAD flag in sync with the session element.
	                	cElemPresent.setIsModelResolvedInCAD(cElem.isModelResolvedInCAD());
	                }
	            } 
	        }
	    }
	    
	    
	    /*
	     * Retrieve the elements that are in PDM but not yet in the PDM collection
	     * and merge them into it
	     */
	    
	    if(sessionpdmCheckoutCollection.getSize() > 0)
	    {
	    	// The fetch must finish before the merge, so the added elements carry PDM data, not
	    	// only the copied session data.
	    	updateSessionPDMDependencies(pdmCollection, sessionpdmCheckoutCollection);    	
	    	pdmCollection.add(sessionpdmCheckoutCollection,null, true);
	    }
	
	    //Now go through all the retrieved objects from PDM and relate them to the parent properly 
	    //- Handling Multi Parent case
	    if(operationElemList.size() > 0)
		{
			// Relations are linked before recursing so each child's parents already point to it
			// when the child is expanded.
			updatePDMCollRelations( cadCheckoutCollection, pdmCollection, operationElemList );
	
	        //recurse into the children just visited
			mergeDependencies(cadCheckoutCollection, pdmCollection, operationElemList );
		}
	}
	
	/**
	 * Now go through all the retrieved objects from PDM and relate them to the parent properly 
	 * Handling Multi Parent case.
	 * cadCheckoutCollection is similar to the input session,  
	 * but the pdmCollection is candidate to have new (non-session)entities 
	 * if not present in the pdmCollection.
	 * 
	 * @param cadCheckoutCollection - collection created from the session
	 * @param pdmCollection - collection that needs to be merged with relation and attrbute information 
	 * from the CAD collection.
	 * @param operationElemList - entities
	 */
	private void updatePDMCollRelations( CheckOutCollection cadCheckoutCollection, 
			                             CheckOutCollection pdmCollection, 
			                             Collection operationElemList )
	{
	    // For a child with several parents, every parent in the PDM collection gets its own
	    // relation to the child.
	    Iterator elemIter = operationElemList.iterator();
	    //for all the elements in the list
	    while(elemIter.hasNext())
	    {
	        CADIdentifier id = (CADIdentifier) elemIter.next();
	        //get the parents  from session
	        Collection parentList = cadCheckoutCollection.getParents(id);
	        Iterator parentIter = parentList.iterator();
	        //for all the parents
	        while (parentIter.hasNext())
	        {         
	            OperationElement  elem = (OperationElement)parentIter.next();
	            //check for presence in the pdmCollection. parent should have a relation to the sessin collection item with child as id
	            OperationElement parent = pdmCollection.get(elem.getCADIdentifier());
	            // Skipped when the parent already has a relation to this child, so repeated merges
	            // add no duplicate relations.
	            if(parent != null && !parent.hasRelation(id))
	            {
	                CADRelation [] rels = elem.getRelations();
	                for( int i = 0 ; i < rels.length ; i++)
	                {
	                    if(rels[i].getChild().equals(id))
	                    {
	                        parent.addRelation(rels[i]);
	                    }
	                }
	
	            }
	        }
	    }
	}
	
	 /** 
	  * Takes care of the PDM updates for new entities which are not part of the session,
	  * but has links to the entities in the session loaded 
	  * @param pdmCollection - collection returned from the PDM
	  * @param sessionpdmCheckoutCollection - roots which needs to be merged
	  */
	 private void updateSessionPDMDependencies(CheckOutCollection pdmCollection, 
	                                           CheckOutCollection sessionpdmCheckoutCollection) 
	 	throws CADPDMException, UserCancelException, UserPauseException 
	 	{
	     //Setting the Target Directory
	     sessionpdmCheckoutCollection.setTargetDirectory(pdmCollection.getTargetDirectory());
	     // The fetched elements take the same target directory as the PDM collection, so files
	     // land in one place.
	     sessionpdmCheckoutCollection.setMoveTargetDirectory(pdmCollection.getTargetDirectory());
	     ServiceManager sm = ServiceManagerHolder.get();
	     SynchronizationHandler sh = sm.getSynchronizationHandler(); 
	     ArrayList processroots = new ArrayList();
	     ArrayList collCadIds = new ArrayList();
	     ((SOACheckOutCollection)sessionpdmCheckoutCollection).setSOARevConfiguration(
	     		((SOACheckOutCollection)pdmCollection).getSOARevConfiguration());
	     // Revision rule, reference collection, dependency action and filters are copied so the
	     // extra fetch resolves the same way as the main collection.
	     sessionpdmCheckoutCollection.setReferenceOperationCollection(pdmCollection.getReferenceOperationCollection());   
	
	     DependencyAction da = pdmCollection.getDependencyAction(); 
	
	     sessionpdmCheckoutCollection.setDependencyAction(da);
	     sessionpdmCheckoutCollection.setObsolete(false);
	     
	     OperationElementSimpleFilter simpleFilter = pdmCollection.getOperationFlagFilter();
	
	     sessionpdmCheckoutCollection.setOperationFlagFilter(simpleFilter);
	
	     OperationElementFilterList filter = pdmCollection.getFilter();
	     sessionpdmCheckoutCollection.setFilter(filter);
	 
	     sm.getCADOperationHandler();
	     //collecting the identifiers of the elements

	     Iterator itr = sessionpdmCheckoutCollection.getIterator();
	
	     // collCadIds is filled here but not read again in this method.
	     for(;itr.hasNext();)
	     {
	         OperationElement ope = (OperationElement) itr.next();
	         if(ope != null)
	         {
	             collCadIds.add(ope.getCADIdentifier());
	         }            
	     }
	    
	     //building up the list of roots
	     for(itr=sessionpdmCheckoutCollection.getIterator();itr.hasNext();)
	     {
	         OperationElement elem = (OperationElement)itr.next();
	
	         //identify the Roots from the entities in the session
	         identifyProcessingRoots(sessionpdmCheckoutCollection, processroots, elem);
	     }
	    
	     // Roots are found first, then the rules are applied, then the fetch runs only from those
	     // roots.
	     applyRuleToRoots(sessionpdmCheckoutCollection, processroots );        
	
	     InterruptibleOperation op = sh.addFromPDM(false, simpleFilter, sessionpdmCheckoutCollection);
	     try{
	         // A pause, like a cancel, is passed to the caller, so no merge goes on with part of the
	         // fetch.
	         InterruptibleOperationHelper.executeOperationWithMonitor(op, sessionpdmCheckoutCollection);
	     }catch(UserPauseException e){
	         throw e;
	     }
	 }
}
