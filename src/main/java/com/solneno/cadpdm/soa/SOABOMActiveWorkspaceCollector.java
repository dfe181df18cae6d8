/*
 * Fills an OperationCollection from an Active Workspace selection in three stages, all inside
 * execute. A FromActiveWorkspaceReader first yields one map per selected item, and a
 * SOASimpleItemCollector, run in a loop, adds the item revisions and their allowed dataset types
 * through the shared SOAElementCollector. Next, each map whose item matches a BOM-parent element
 * already in the collection is handed to a SOABOMActiveWorkspaceHelper, which adds that parent's
 * BOM relations. Finally roots are set and the operand flag is cleared on elements outside any
 * geometry-bearing path. The revision rule and the ItemMap are static, so a new instance replaces
 * them for every instance.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.Item;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMInfo;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Collects the assembly structure selected in Active Workspace into the
 * OperationCollection.
 */
public class SOABOMActiveWorkspaceCollector 
	implements InterruptibleOperation ,InterruptibleOperationHelper.HierarchicalTraversalOperation
	{

	private SOASimpleItemCollector _delegate = null;
	private int _limit = -1;
	private SOAElementCollector _ec = null;
	private SOABOMMediator _mediator = null;
	/**
	 * Static, so it is shared by all instances; it is written on the first execute of an instance
	 * and stays empty until then.
	 */
	private static String _revisionRule = "";
    private static final String MSG_PROGRESS =
        "com.solneno.cadpdm.soa.SOADOMCollector.msgProgress";
    /**
     * Static and replaced by each constructor, so the map of the most recently built collector
     * serves every instance.
     */
    private static ItemMap _itemMap = null;		
	
    /**
     * Create an assembly collector using the specified collection.
     * 
     * @param c
     *            the <code>OperationCollection</code> to be populated.
     */
    public SOABOMActiveWorkspaceCollector(OperationCollection c) 
    {
        super();
        // Collected elements are assembly components, duplicate relations are accepted, and none
        // is added as a root here; roots come from setRoots at the end of execute.
        _ec = new SOAElementCollector(c);
        _ec.setAssemblyComponent(true);
        _ec.setRedundantRelationAllowed(true);
        _ec.setAddAsRoot(false);
        _itemMap = new ItemMap(_ec);
        _mediator = (SOABOMMediator) ServiceManagerHolder.get().getMediator(SOABOMMediator.class);
    }	
    
    public boolean executeWithMonitor() throws CADPDMException ,UserCancelException, UserPauseException {        
        ServiceManager sm = ServiceManagerHolder.get();
        String msg = sm.getResourceBundle().getString(MSG_PROGRESS);
        sm.getOperationMonitor().start(msg, -1);
        return execute();
    }
    
    public int getLimit() {
        return _limit;
    }
    
    public boolean hasMore() {
        // True before the first execute, because the delegate is only created there; after that it
        // follows the delegate.
        return _delegate == null || _delegate.hasMore();
    }

    public void setLimit(int limit) {
        _limit = limit;
    }	
    
    public static String getRevisonRule()
    {
        return _revisionRule;
    }     
    
    public boolean execute() throws CADPDMException, UserCancelException, UserPauseException 
    {
    	boolean result = false;
    	LogHolder.entering("SOAActiveWorkspaceBOMCollector.execute");
    	
    	FromActiveWorkspaceReader awr = new FromActiveWorkspaceReader();
    
    	Collection maps = new ArrayList();
    	// Only the first call reads the selection; on later calls maps stays empty, so the
    	// structure stage below is skipped.
    	if (_delegate == null)
    	{
    		//Get the set of Item replicas from Active workspace and it's relations
    		awr.buildMapList(maps, true);
    		_revisionRule = awr.getRevisionRule();
    		_delegate = new SOASimpleItemCollector(maps, _ec, null);
    		_delegate.setAllowedTypes(_itemMap.getDatasetTypes());
    	}
      	
		//collect Item Rev and it's Dataset as assembly scope element.
        ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = sm.getOperationMonitor();
        // Each pass checks for cancellation and exposes all ItemMap identifiers as the matched set
        // while the delegate runs. The finally block clears that set even when the pass fails, and
        // a pause from the delegate is swallowed, so the loop continues while the delegate has
        // more.
        while (_delegate.hasMore()) {
            om.handleCancel();
            _ec.setMatchedIdentifierCollection(this, _itemMap.getAllIdentifiers());
            try {
            	if (_delegate.execute())
            	{
            		result = true;
            	}
            }
            catch (UserPauseException e) {}
            finally {
                _ec.setMatchedIdentifierCollection(this, null);
            }            
        }
        
    	//populate structure for top item revision
        if (!ObjectUtil.isEmpty(maps))
        {
        	_ec.setAddAsRoot(false);
        	// Several maps may carry the same item UID; this set makes sure each parent gets its
        	// BOM relations only once.
        	HashSet alreadyProcessedParents = new HashSet();
        	Iterator iterMaps = maps.iterator();
        	while (iterMaps.hasNext())
        	{
                Map targetMap = (Map) iterMaps.next();
        		String itemUID = (String) targetMap.get("item_uid");
                OperationElement parent = getRelatedParent((CheckOutCollection) _ec.getOperationCollection(), itemUID);
               
                if (parent != null && !alreadyProcessedParents.contains(parent)){
                	alreadyProcessedParents.add(parent);
            		LogHolder.log(Log.DEVELOPER_DEBUG, "Start getting relationships for parent: ", parent);
                	SOABOMActiveWorkspaceHelper awcBOMHelper = new SOABOMActiveWorkspaceHelper(_mediator,_ec,awr);
                	awcBOMHelper.addDataRelatedToBOMLines(parent,targetMap,maps,_itemMap);   
            		LogHolder.log(Log.DEVELOPER_DEBUG, "Finished getting relationships for parent: ", parent);
                }
        	}
        }

        OperationCollection c = _ec.getOperationCollection();
        // Roots must be set before setOperandForUGGeometry, which walks the structure starting
        // from them.
        c.setRoots();
        setOperandForUGGeometry(c);
        
        LogHolder.exiting("SOAActiveWorkspaceBOMCollector.execute");
        return result;
     }
    
    /**
     * Every element starts with the flag false, and the walk from the roots only ever writes true,
     * so one qualifying path is enough for a shared child. Elements still false, including roots
     * that no relation points to, get setOperand(false). Elements marked true are left as they are
     * rather than being set.
     */
    private void setOperandForUGGeometry(OperationCollection c) {
		HashMap<CADIdentifier, Boolean> cadIDUGGeomFlag = new HashMap<CADIdentifier, Boolean>();
		Iterator iter = c.getIterator();
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement) iter.next();			
			cadIDUGGeomFlag.put(elem.getCADIdentifier(), false);
		}
		// Now compute the cadIDUGGeomFlag for each
		iter = c.getIteratorRootOnly();
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement) iter.next();
			processForUGGeometry(c, elem, true, cadIDUGGeomFlag, CADRelation.SelectionType.NO_SELECTION);
		}
		iter = c.getIterator();
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement) iter.next();
			CADIdentifier cadID = elem.getCADIdentifier();
			boolean operandToSet = cadIDUGGeomFlag.get(cadID).booleanValue();
			if (operandToSet == false) {
				elem.setOperand(operandToSet);
			}
		}
	}    
    
	/**
	 * Each child inherits the parent's flag. The flag becomes true when the relation into the
	 * parent was selected, and otherwise it is ANDed with the relation's own flag. Example: a root
	 * R passes true with NO_SELECTION. A relation R->A whose UG geometry is false gives A false,
	 * and A->B then stays false. If R->A had CURRENT_NODE_SELECTED instead, every relation out of
	 * A would give true. The walk only descends into children that are present in the collection.
	 */
	private void processForUGGeometry(OperationCollection c,
			OperationElement parentElem, boolean isUGGeometry,
			HashMap<CADIdentifier, Boolean> cadIDUGGeomFlag,CADRelation.SelectionType parentSelectionType) {
		CADRelation[] rels = parentElem.getRelations();

		for (int ii = 0; ii < rels.length; ii++) {
			boolean childUGGeom = isUGGeometry;
			CADIdentifier childID = rels[ii].getChild();
			
			if (isSelectedOrInPathOfSelectedModel(rels[ii],parentSelectionType)){
				childUGGeom = true;
			}
			else if (childUGGeom) {
				// if it is already false, then keep it false, else use this arc's IG property
				childUGGeom = rels[ii].isUGGeometry();
			}

			if (childUGGeom) {
				cadIDUGGeomFlag.put(childID, childUGGeom);
			}
			OperationElement childElement = c.get(childID);
			if (childElement != null) {
				processForUGGeometry(c, childElement, childUGGeom,
						cadIDUGGeomFlag,rels[ii].getSelectionType());
			}
		}
	}

	//if current or parent node is selected then return true
	private boolean isSelectedOrInPathOfSelectedModel(CADRelation rel,CADRelation.SelectionType parentSelectionType) {
		// The result depends only on the selection type passed in from the relation above:
		// PARENT_NODE_SELECTED or CURRENT_NODE_SELECTED gives true, anything else gives false.
		boolean result = false;
		if (parentSelectionType == CADRelation.SelectionType.PARENT_NODE_SELECTED 
				|| parentSelectionType == CADRelation.SelectionType.CURRENT_NODE_SELECTED){
			result = true;
		}
		return result;
	}	
	
	/**
     * Method to get related BOM parent from OperationCollection.
     */    
    private static OperationElement getRelatedParent(CheckOutCollection c, String itemUID) throws CADPDMException
    {
        // Linear scan over the collection. Elements whose CAD type is not a BOM parent are
        // skipped, and the rest must carry SOAInfo. The first element whose component item UID
        // equals itemUID is returned; if none matches, the result is null.
        OperationElement result = null;
        Iterator iter = c.getIterator();
        while (iter.hasNext()) {
            OperationElement testElem = (OperationElement) iter.next();
            if (!SOABOMHelper.isBOMParent(testElem.getCADIdentifier().getCADType()))
            	continue;
            PDMInfo info = testElem.getPDMInfo();
            SOAInfo soaInfo = (SOAInfo)info;
            Item item = soaInfo.getIMANComponentItem();
            String testUID = item.getUid();
            if (testUID.equals(itemUID))
            {
                result = testElem;
                break;
            }
        }
        return result;
    }    

}
