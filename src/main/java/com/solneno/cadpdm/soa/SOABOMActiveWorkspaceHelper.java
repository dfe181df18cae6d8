/*
 * Adds the BOM children of one Active Workspace parent to the shared SOAElementCollector as
 * relations, then marks the parent and its descendants as operands. The public
 * addDataRelatedToBOMLines has the reader expand the parent's top BOM line and matches each child
 * line against the selection maps by occurrence UID to get its selection type. It then builds
 * either a normal relation to an existing element or a filtered relation to an unreadable
 * identifier, and gives each relation occurrence ids, a matrix and flags taken from the BOM line.
 * After the loop the parent is marked as having all relations, and operand flags are propagated
 * down.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.cad.StructureManagementService;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.BOMLine;
import com.teamcenter.soa.client.model.strong.BOMWindow;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AccessRestrictedModelsInfo;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOccIdentifier;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TransformationMatrix;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helper that builds the BOM structure of an Active Workspace selection into
 * the OperationCollection.
 */
public class SOABOMActiveWorkspaceHelper {

	private SOABOMMediator _mediator = null;
	private SOAElementCollector _ec = null;
	/**
	 * Holds the parents whose subtrees must get the operand flag; each parent is added once, after
	 * its relations are built.
	 */
	private ArrayList<OperationElement> _toProcessForFetch = new ArrayList<OperationElement>();
	private FromActiveWorkspaceReader _awr = null;
	
    /**
     * Create a helper using the specified mediator, element collector and
     * Active Workspace reader.
     * 
     * @param mediator
     *            the <code>SOABOMMediator</code> used for BOM line data.
     * @param ec
     *            the <code>SOAElementCollector</code> to be populated.
     * @param awr
     *            the <code>FromActiveWorkspaceReader</code> for the selection.
     */
    public SOABOMActiveWorkspaceHelper(SOABOMMediator mediator, SOAElementCollector ec, FromActiveWorkspaceReader awr) 
    {
        super();
        _ec = ec;
        _mediator = mediator;
        _awr = awr;
    }
        
    /**
     * Method to get BOM lines info for Top model.
     */        
    public boolean addDataRelatedToBOMLines(OperationElement parent, Map targetMap, Collection maps, ItemMap itemMap)
    {
    	LogHolder.log(Log.INFO, "PERF: SOA Call starts - get associated BOM window Item revisions");
    	
    	boolean result = false;
    	try{
        	//Get related parent info into item map.
    		MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(parent);
    		String revID = SOAItemHelper.getExistingRevID(parent);
        	itemMap.getOperationElementList1(mfkID,revID);

        	//Get window and top line from the map and fetch bomlines for top line
        	BOMWindow bmWin = (BOMWindow)targetMap.get("bom_window");
        	BOMLine topLine = (BOMLine)targetMap.get("top_bom_line");
        	boolean isUgGeometry = SOABOMHelper.isUGGeometry(topLine);
        	
        	// Without both a window and a top line the parent gets no relations here, but its
        	// flags are still set below.
        	if(bmWin!=null && topLine!=null){
            	addDataRelatedToBOMLines(bmWin,topLine,parent,itemMap,maps,isUgGeometry);
            }

        	// Reservation is asked for only when the parent can be checked out.
        	boolean checkOut = parent.canCheckout();
        	//make the parent an operand and reserve it if needed
        	setFlags(parent, isUgGeometry, checkOut);
    	}catch (Exception e) {
    		// Any failure, including one from setFlags, is only logged, so the caller goes on to
    		// its next parent.
    		LogHolder.log(Log.ERROR,e.getMessage());
    	}    	
    	
    	return result;
    }
    
    /**
     * Method to get all children and build relations
     */
    private boolean addDataRelatedToBOMLines(BOMWindow bmWin, BOMLine topLine,
    		OperationElement parent, ItemMap itemMap,Collection maps,
    		boolean isUgGeometry) 
    {
    	boolean result = false;
    	
    	ServiceManager sm = ServiceManagerHolder.get();
    	try{
        	sm.getTypeMap();     
        	// A null list skips the loop, but the parent is still marked below as having all
        	// relations.
        	ArrayList bomLines = _awr.getChilBOMLines(topLine);
        	
        	if (bomLines != null){
                for (int ii = 0; ii < bomLines.size(); ii++) {
                    BOMLine bomLine = (BOMLine)bomLines.get(ii);
                    
            		CADRelation.SelectionType selectionType = CADRelation.SelectionType.NO_SELECTION;
                    String bomUID = SOABOMHelper.getPDMOccID(bomLine);
                    
                	// Linear search of the selection maps for one whose top BOM line has the same
                	// PDM occurrence id. On a match, the selection type stored with that map
                	// replaces NO_SELECTION.
                	boolean foundIt = false;
                	Iterator iterMaps = maps.iterator();
                	while (iterMaps.hasNext())
        			{
        				Map targetMap = (Map) iterMaps.next();
        				
        				//get bom line uid from map
        				BOMLine testBOMLine = (BOMLine)targetMap.get("top_bom_line");	
        				String testBomUID = SOABOMHelper.getPDMOccID(testBOMLine);


        				if (bomUID.equals(testBomUID)){
        					foundIt = true;
            				selectionType = (CADRelation.SelectionType) targetMap.get("selection_type");        					
        					break;
        				}
                	}
                	
                	if (foundIt){
                		//get item rev of bomline
                		ItemRevision itr = (ItemRevision)bomLine.get_bl_revision();
                		
                		//get item 
                		Item item = (Item)bomLine.get_bl_item();                		
                		
                		//get MFKID of item to check in map if exists
                		MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(item);
                		String revID = SOAItemHelper.getExistingRevID(itr);
                		
                		// Elements already collected for this item and revision; an empty list
                		// means the child has no element yet.
                		List children = itemMap.getOperationElementList2(mfkID,revID);
		                // A relation to an unreadable identifier is built only when the revision
		                // is known, no element exists and the partial selection does not reject
		                // the line.
		                if (itr != null && children.size() == 0 && !_awr.isBOMLineRejectdByPartialSelection(bomLine)) {
		                	boolean isValidBomLine = true;
		                	CADOccIdentifier occID = _mediator.getOccID(bomLine);
		                	// A line without a usable occurrence id (null, empty or "0") gets a
		                	// relation only if it is itself the selected node. Example: an
		                	// occurrence id of "0" with NO_SELECTION makes the line invalid, so no
		                	// relation is built, but the access-restriction record below is still
		                	// attempted.
		                	if (occID == null || ObjectUtil.isEmpty(occID.toString()) ||
		                			occID.toString().equals("0")) {
		                		if (selectionType != CADRelation.SelectionType.CURRENT_NODE_SELECTED)
		                			isValidBomLine = false;
		                	}
		                	if (isValidBomLine)
		                		buildMissingRelation(parent, bomLine,selectionType);
		        			populateAccessRestrictedElem(parent,bomLine);
		                }
                		
                		// Builds one relation per existing element, passing the whole list so that
                		// buildRelation can judge ambiguity.
                		Iterator iter = children.iterator();
                		while (iter.hasNext()) {
                			OperationElement child = (OperationElement) iter.next();
		                	buildRelation(parent, children, child, bomLine,selectionType);                			
                		}
                	}
                	else
                	{
        				// The line was not found in the selection maps: the same checks apply as
        				// above, except that the revision need not be known.
        				if (!_awr.isBOMLineRejectdByPartialSelection(bomLine))	{                		
		                	boolean isValidBomLine = true;
		                	CADOccIdentifier occID = _mediator.getOccID(bomLine);
		                	if (occID == null || ObjectUtil.isEmpty(occID.toString()) ||
		                			occID.toString().equals("0")) {
		                		if (selectionType != CADRelation.SelectionType.CURRENT_NODE_SELECTED)
		                			isValidBomLine = false;
		                	}
		                	if (isValidBomLine)
		                		buildMissingRelation(parent, bomLine, selectionType);
		        			populateAccessRestrictedElem(parent,bomLine);                		
                		}
	                }
                }        	
        	}

        	// Set all the relations in the parent, so we don't need to do another search
        	parent.setAllRelations(true);
        	// The parent is marked only after the loop. Both relation builders return early for a
        	// parent that has all relations, so a later pass over this parent adds nothing.
        	if (!_toProcessForFetch.contains(parent))
        		_toProcessForFetch.add(parent);
        	
        } catch (Exception e) {
    		LogHolder.log(Log.ERROR,e.getMessage());
    	}       	
        
        // Runs even after a failure above. It walks every parent collected so far and sets the
        // operand flag on all descendants reachable through relations.
        postProcessOperandForChildren();
        
		return result;
	}

	/**
	 * Records only lines carrying UG geometry. The model is identified by its revision, else by
	 * its item, else by the occurrence UID string, and each property is asserted loaded before it
	 * is read.
	 */
	private void populateAccessRestrictedElem(OperationElement parent,
			BOMLine bomLine) throws NotLoadedException {
		AccessRestrictedModelsInfo accessRestrictedModelsInfo = StructureInformationHelper.getAccessRestrictedModelsInfo();
		if ( bomLine != null && SOABOMHelper.isUGGeometry(bomLine) ){
			Object tcChildObject = null;
			SOAModelManagerHelper.assertPropertyLoaded(bomLine, "bl_revision");
			ItemRevision itemRev = (ItemRevision) bomLine.get_bl_revision();
			if ( itemRev != null ){
				tcChildObject = itemRev;
			}
			else{
				SOAModelManagerHelper.assertPropertyLoaded(bomLine, "bl_item");
				Item item = (Item) bomLine.get_bl_item();
				if (item != null)
					tcChildObject = item;
				else{
					String bomlineOccUid = SOABOMHelper.getPDMOccID(bomLine);
					tcChildObject = bomlineOccUid;		
				}				
			}

			accessRestrictedModelsInfo.addAccessRestrictedModelInfo(parent,tcChildObject);
			
		}		
	}	
	
	/**
	 * Method to get Child BOMLine information given top BOMLine object
	 */	
	public static ArrayList getChildBOMLines (BOMLine topLine)
	{
		// Stays null when topLine is null, when the service gives no response or when no child
		// survives the filter.
		ArrayList result = null;

		if (topLine == null){
			return result;
		}
		BOMLine [] parentLines = new BOMLine[1];
		parentLines[0] = topLine;

        // Requests a single-level expansion of the one parent line.
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
	    StructureManagementService sms = ssm.getStructureManagementService();
	    StructureManagement.ExpandPSOneLevelInfo pslevels =
	    	new StructureManagement.ExpandPSOneLevelInfo();
	    StructureManagement.ExpandPSOneLevelPref pslevelsPref =
	    	new StructureManagement.ExpandPSOneLevelPref();	    
	    pslevels.parentBomLines = parentLines;
	    pslevels.excludeFilter = "None";
	    pslevelsPref.expItemRev = false;
	    
	    StructureManagement.ExpandPSOneLevelResponse response = null;
	    
	    
	    try 
	    {
	    	// An exception from the call propagates after the finally block runs with a null
	    	// response; errors reported in ServiceData are only logged.
	    	response = sms.expandPSOneLevel(pslevels, pslevelsPref);  	
	    }
	    finally
	    {
	        if (response!= null)
	        {
	            ServiceData sd = response.serviceData;
	    		try 
	    		{
	    		   SOAExceptionHelper.handleServiceError(sd);
	    		}
	    		catch (SOAException e) 
	    		{
	    			LogHolder.log(Log.ERROR,e.getMessage());
	    		}
	        }
	    }

	    if (response != null)
	    {
	        StructureManagement.ExpandPSOneLevelOutput[] output = response.output;
	        StructureManagement.ExpandPSData[] childrenPSdata = null;

	        // One parent line is sent, so one output is expected. If several come back, each
	        // non-empty list replaces result, so the last non-empty list wins.
	        int len = output.length;
	    	  
	    	  for (int ii = 0; output != null && ii < len ; ii++)
	    	  {
	    		childrenPSdata = output[ii].children;
	    		
	    		ArrayList childBomLines = new  ArrayList();
	            
	            final int childrenPSdataLength = childrenPSdata.length;
	           	for (int jj=0; jj<childrenPSdataLength; jj++)
	           	{
	           		String blAlternate = null;
	           		try
	           		{
	           			// Children whose bl_substitute reads Alternate or Substitute, ignoring
	           			// case, are dropped. Any other value, a null value or a property that
	           			// failed to load keeps the line.
	           			blAlternate = SOAModelManagerHelper.reflectGetProperty(childrenPSdata[jj].bomLine, "bl_substitute").getStringValue();	
	           		}
	           		catch (NotLoadedException e) {
	    				LogHolder.log(Log.ERROR,e.getMessage());
	    			}
	           		if (   (blAlternate != null && !blAlternate.equalsIgnoreCase("Alternate") && !blAlternate.equalsIgnoreCase("Substitute")) 
	                     || (blAlternate == null)){
	           			childBomLines.add(childrenPSdata[jj].bomLine);
	           		}
	           	}

	           	if (!ObjectUtil.isEmpty(childBomLines)){
	           		result = childBomLines;
	           	}
	    	  }
	    }
		
		return result;
	}
	
	// Set operand for children if any relations need fetching
	private void postProcessOperandForChildren() {
		if (!_toProcessForFetch.isEmpty()) {
			Iterator iter = _toProcessForFetch.iterator();
			while (iter.hasNext()) {
				OperationElement parentElem = (OperationElement) iter.next();
				setOperandOnChildren(parentElem);				
			}
		}
	}
	
	// set operand on children
	private void setOperandOnChildren(OperationElement parentElem) {
        // Depth-first walk over relations that sets the operand flag on each child present in the
        // collection and then on that child's children; a relation whose child has no element ends
        // the descent there.
        OperationCollection c = _ec.getOperationCollection();		
        CADRelation[] rels = parentElem.getRelations();
        final int n = rels.length;
        for (int i = 0; i < n; i++) {
            CADIdentifier childID = rels[i].getChild();
            OperationElement childElem = c.get(childID);
            if (childElem != null) {
                LogHolder.debug("Set Operand flag for ", childElem);
                childElem.setOperand(true);
                setOperandOnChildren(childElem);
            }
        }		
	}
	
	//make parent an operand and mark it reserved if it can be reserved
    private void setFlags(OperationElement parentElem, boolean isUgGeometry, boolean checkOut) throws CADPDMException {
    	// Both branches leave the parent as an operand; the first branch logs only when it changes
    	// the flag. The parent is reserved only when checkOut is true, it is a CheckOutElement and
    	// the PDM handler allows the reservation.
    	ServiceManager sm = ServiceManagerHolder.get();
    	PDMOperationHandler pdm = sm.getPDMOperationHandler(); 
    		if (parentElem.hasAllRelations()) {
    			if (!parentElem.isOperand()) {
    	            LogHolder.debug("Set Operand flag for ", parentElem);
    				parentElem.setOperand(true);
    			}
    		}
    		else {
    			parentElem.setOperand(true);
    		}
            if (checkOut && (parentElem instanceof CheckOutElement)
            		&& pdm.canReserve(parentElem)) {
                LogHolder.debug("Set reserved flag for ", parentElem);
            	((CheckOutElement)parentElem).setReserved(true);
            }
    }
	
	/**
	 * Method to built relation between two elements and update BOMWindow properties
	 */	
    private boolean buildRelation(OperationElement parentElem, List children, 
    		OperationElement childElem, BOMLine bomLine,CADRelation.SelectionType selectionType) throws CADPDMException 
    {
        LogHolder.entering("SOABOMActiveWorkspaceHelper.buildRelation");
        
        boolean result = false;
        // Nothing is added once the parent has all relations or when the BOM line is not
        // configured; in those cases result stays false.
        if (!parentElem.hasAllRelations()) 
        {
            boolean configured = SOABOMHelper.isConfigured(bomLine);
            //if not configured , do not create the bom line
        	if (!configured) return result;		              	
            _mediator.getOccID(bomLine);
            // Ambiguity is judged from all the elements matching this line's item and revision,
            // not just from childElem.
            boolean ambiguous = FromPortalReader.isAmbiguousRelation(children);            
            // addRelation may return null; in that case no properties are set and false is
            // returned.
            CADRelation rel = _ec.addRelation(parentElem, childElem.getCADIdentifier());
            
            if (rel != null){
            	result = true;	
            	setBOMLinePropertiesOnRel(rel, bomLine, configured, ambiguous, true);
            	
				try
				{
					// A failure to load attributes is only logged, so the relation is kept.
					_ec.getBOMAttributesCollection(parentElem, childElem.getCADIdentifier(), bomLine, rel);
				}
				catch (CADPDMException e)
				{
					LogHolder.debug("Error while getting CAD PDM property names");
					LogHolder.log(e);
				}  
			
				rel.setSelectionType(selectionType);
					
            }
        }     
        LogHolder.exiting("SOABOMActiveWorkspaceHelper.buildRelation");
        return result;
    }


	/**
	 * Method to built relation between two elements and update BOMWindow properties
	 */	    
	private boolean buildMissingRelation(OperationElement parentElem, BOMLine bomLine,CADRelation.SelectionType selectionType) 
	throws CADPDMException {
        LogHolder.entering("SOABOMActiveWorkspaceHelper.buildMissingRelation");
        boolean result = false;
        ServiceManager sm = ServiceManagerHolder.get();
        if (!parentElem.hasAllRelations()) 
        {
            boolean configured = SOABOMHelper.isConfigured(bomLine);
        	if (!configured) return result;
            SOAIDMediator idMed = (SOAIDMediator) sm.getMediator(SOAIDMediator.class);
            // The child is referenced by an unreadable identifier derived from the BOM line,
            // because no collected element stands for it.
            CADIdentifier cadID = idMed.getUnReadableCADIdentifier(bomLine);
            CADRelation rel = _ec.addRelation(parentElem, cadID);
            if (rel != null)
            {
                // keep the relation as a filtered one
                parentElem.removeRelation(rel);
                parentElem.addFilteredRelation(rel);
                result = true;
            	
            	// Missing relations are never marked ambiguous and are marked as not for export.
            	setBOMLinePropertiesOnRel(rel, bomLine, configured, false, false);
            	
            	rel.setSelectionType(selectionType);
        
            }
        }     
        LogHolder.exiting("SOABOMActiveWorkspaceHelper.buildMissingRelation");
        return result;
    }
    
    /**
     * Method to get set all bom lines properties in relation
     */        
    private void setBOMLinePropertiesOnRel(CADRelation rel,BOMLine bomLine,boolean configured,boolean ambiguous,boolean isExport ) 
    throws CADPDMException 
    {
        LogHolder.entering("SOABOMActiveWorkspaceHelper.setBOMLinePropertiesOnRel");

        ServiceManager sm = ServiceManagerHolder.get();
        boolean hasAlternates = _mediator.getHasAlternates(bomLine);
        boolean isUGGeometry = SOABOMHelper.isUGGeometry(bomLine);
        // A line that is not UG geometry itself still counts as such when the reader places it on
        // the selected path.
        if ( !isUGGeometry ){
        	if ( _awr.isBolLineInSelectedPath(bomLine) ){
        		isUGGeometry = true;
        	}
        }
        
   		CADOccIdentifier occID = _mediator.getOccID(bomLine);
   		PDMOccIdentifier pdmOcc = sm.generatePDMOccIdentifier(SOABOMHelper.getPDMOccID(bomLine));
   		TransformationMatrix matrix = SOABOMHelper.getTransformationMatrix(bomLine);
		boolean variant = _mediator.getIsVariant(bomLine);

        rel.setCADOccIdentifier(occID);
        rel.setPDMOccIdentifier(pdmOcc);
      	rel.setMatrix(matrix);
		rel.setUGGeometry(isUGGeometry);
        // Ambiguity is only ever set here, never cleared. The casts that follow require
        // addRelation to have returned a SOARelation; any other type throws ClassCastException.
        if (ambiguous) 
        {
            rel.setAmbiguous(true);
        }
        
		//set the boolean attributes in soa relation
		((SOARelation)rel).setConfigured(configured);
		((SOARelation)rel).setIsVariant(variant);
		((SOARelation)rel).setHasAlternates(hasAlternates);
		((SOARelation)rel).setIsExport(isExport);

		LogHolder.exiting("SOABOMActiveWorkspaceHelper.setBOMLinePropertiesOnRel");		 
    }		

}
