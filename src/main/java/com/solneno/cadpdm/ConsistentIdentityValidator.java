package com.solneno.cadpdm;

import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is the class that performs validation if the name of the object is not consistent between PDM and CAD system. 
 * <ol>
 * <li>Only native CAD models are checked unless validation of foreign models is enabled.</li>
 * <li>By default only renamed operands and renamed children of operands (directly or through master dependencies)
 * are required renames; other renames are reported as warnings. {@link #setRequireAll()} makes every rename 
 * required and {@link #setRequireNone()} makes none required.</li>
 * </ol>
 */
public class ConsistentIdentityValidator extends AbstractValidator {
	private static final String MSG_CONFLICT_REQUIRED = "com.solneno.cadpdm.ConsistentIdentityValidator.msgConflictReqd";
	private static final String MSG_CONFLICT_OPTIONAL = "com.solneno.cadpdm.ConsistentIdentityValidator.msgConflictOpt";
	private static final String MSG_ERROR = "com.solneno.cadpdm.ConsistentIdentityValidator.msgErr";
    
	private static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.AbstractValidator.lblColumnHeaderModel";
	private static final String LBL_COLUMN_RENAMED_MODEL= "com.solneno.cadpdm.ConsistentIdentityValidator.lblColumnHeaderRenamedModel";
	private static final String LBL_COLUMN_PARENT_RENAMED_MODEL= "com.solneno.cadpdm.ConsistentIdentityValidator.lblColumnHeaderParentRenamedModel";
    
	private static final int REQUIRE_ALL = 0;
	private static final int REQUIRE_OPERANDS = 1;
	private static final int REQUIRE_NONE = 2;
	
    private int _mode = REQUIRE_OPERANDS;
    protected OperationCollection _collection = null;
    private Iterator _iterator = null;
    private boolean _result = true;
    private Collection _requiredRename = null;
    private Collection _allRename = null;
    private String _customMsgKey = null;
    private boolean _requireParentOfRenamedModel = false;
    private Map _parentMap = null;
    private boolean _performValidationForForeignModel = false;
    
    
    public ConsistentIdentityValidator(OperationCollection collection){
        this(collection,null);
    }
    public ConsistentIdentityValidator(OperationCollection collection, Iterator iter){
        _collection = collection;
        if (iter == null){
            _iterator = collection.getIterator();
        }
        else{
            _iterator = iter;
        }
    }
    
    
    public boolean validate() {
    	List ids = null;
    	Map required = null;
    	try {
    		// The handler is fetched here so that failing to obtain it is caught with the other
    		// errors, before any element is checked.
    		ServiceManagerHolder.get().getPDMOperationHandler();
    		for (Iterator iter= getIterator(); iter.hasNext();) {
    			OperationElement elem = (OperationElement) iter.next();
        		if (validationRequiredForModel(elem) && isModelRenamed(elem)) {
        			CADIdentifier cadID = elem.getCADIdentifier();
    				// The list and map are created lazily, so a null list later means no renamed
    				// model was found.
    				if (ids == null) {
    					ids = new ArrayList();
    					required = new HashMap();
    				}
    				ids.add(cadID);
    				Boolean isRequired = isRenameRequired(elem);
    				required.put(cadID, isRequired);
        		}
            }
    	} catch (CADPDMException e) {
    		_result = false;
			LogHolder.log(e);
			newError(MSG_ERROR, new Object[]{e});
		}
    		
		// Any renamed model makes the whole validation fail, whether its rename is required or
		// only a warning.
		if (ids != null) {
			_result = false;
			// Operand mode promotes renamed children of operands to required; this must run before
			// the messages below read the required map.
			if (_mode == REQUIRE_OPERANDS) {
	    		Iterator iter = IteratorHelper.newOperandIterator(_collection.getIterator());
	    		while (iter.hasNext()) {
	    			OperationElement elem = (OperationElement) iter.next();
	    			CADRelation[] rels = elem.getRelations();
	    			for(int i = 0; i < rels.length; i++) {
	    				testInconsistentChild(rels[i], required);
	    			}
	    		}
			}
			// Sorting gives a stable message order; it relies on CADIdentifier being comparable.
			Collections.sort(ids);
			
			if(_requireParentOfRenamedModel)
			{
				Registry registry = ServiceManagerHolder.get().getRegistry();
				
				// The parent map comes from the registry for the current workspace path, keyed by
				// the renamed identifiers.
				_parentMap = registry.getParentMapfromRegistry (ServiceManagerHolder.get().getCacheWorkspaceManager().getCurrentWorkspacePath(),
						ids); 
			}
			
			int n = ids.size();
			_requiredRename = new ArrayList(n);
			_allRename = new ArrayList(n);
			String[] columnHeaders = null;
			// The three-column layout is used only when parent information was actually found.
			if (_parentMap == null || _parentMap.isEmpty())
			{
				columnHeaders = new String[]{ LBL_COLUMN_MODEL, LBL_COLUMN_RENAMED_MODEL };
			}
			else
			{
				columnHeaders = new String[]{ LBL_COLUMN_PARENT_RENAMED_MODEL,LBL_COLUMN_MODEL, LBL_COLUMN_RENAMED_MODEL };
			}			
			// Each renamed model is looked up with getAny, and its PDM info supplies the permanent
			// identifier shown beside the CAD identifier.
			for (int i = 0; i < n; i++) {
				CADIdentifier cadID = (CADIdentifier) ids.get(i);
				OperationElement elem = _collection.getAny(cadID);
				
				 if (_parentMap == null || _parentMap.isEmpty())
				 {
					 // _parentMap is null or empty means we are not configured for parent information.
					 
					 Object[] args =  new Object[]{cadID, elem.getPDMInfo().getPermanentCADIdentifier()};
					 addErrorMessege(required, columnHeaders, cadID, elem, args);
				 }
				 else
				 { 
					 //parent information is needed for this part
					 ArrayList parents = (ArrayList) _parentMap.get(cadID);
					 if(ObjectUtil.isEmpty(parents))
					 {
						//The part is not present in any assembly
						//so displaying empty string as parentId.
		    			 Object[] args =  new Object[]{"", cadID, elem.getPDMInfo().getPermanentCADIdentifier()};
		    			 addErrorMessege(required, columnHeaders, cadID, elem, args);
					 }
					 else
					 {
						 // the part is present in one or more assemblies
						 for(Iterator iter = parents.iterator(); iter.hasNext();)
						 {
							 CADIdentifier parentId = (CADIdentifier) iter.next();
			    			 Object[] args =  new Object[]{parentId, cadID, elem.getPDMInfo().getPermanentCADIdentifier()};
			    			 addErrorMessege(required, columnHeaders, cadID, elem, args);
						 } 
					 }
				 }				
			}
		}
		return _result;
	}
    
    /**
     * Native models are always checked; foreign models only when validation of foreign models is
     * enabled.
     */
    private boolean validationRequiredForModel(OperationElement elem) {
		boolean result = true;
		if (!elem.isNativeCADModel()) {
			if(_performValidationForForeignModel == false) {
				result = false;
			} 
		}
    	return result;
	}
    
    
	/**
	 * Reports one row as an error or warning and records the element; required elements go in both
	 * collections.
	 */
	private void addErrorMessege(Map required,
			String[] columnHeaders, CADIdentifier cadID,
			OperationElement elem, Object[] args) {
		
		// Unboxes the flag stored in validate; every id passed here was put in the map there, so
		// the value is not null.
		if ((Boolean) required.get(cadID)) {
			// The custom key, once set or defaulted, replaces the required-rename message for
			// every later error from this instance.
			if (_customMsgKey == null) {
				_customMsgKey = MSG_CONFLICT_REQUIRED;
			}
			newError(_customMsgKey, columnHeaders, args);
			_requiredRename.add(elem);
		} else {
			newWarning(MSG_CONFLICT_OPTIONAL, columnHeaders, args);
		}
		
		_allRename.add(elem);
	}
    
    
    protected Iterator getIterator(){ 
        return _iterator;
    }
    
    protected boolean isModelRenamed(OperationElement elem) throws CADPDMException{
    	PDMOperationHandler pdm= ServiceManagerHolder.get().getPDMOperationHandler();
		boolean result = false;
		if (pdm.isRenamed(elem)) {
			result = true;
		}
    	return result;
    }

	/**
	 * Subclasses can override to modify meaning of required rename.
	 * @param elem non-null reference
	 * @return for base class, true if all renames are required or if this is an operand in operand mode.
	 */
	protected Boolean isRenameRequired(OperationElement elem) {
		Boolean result = Boolean.FALSE;
		switch (_mode) {
			case REQUIRE_ALL :
				result = Boolean.TRUE;
				break;
				
			case REQUIRE_OPERANDS :
				if (elem.isOperand()) result = Boolean.TRUE;
				else result = Boolean.FALSE;
				break;
				
			// REQUIRE_NONE falls through to here, so no rename is required.
			default :
				result = Boolean.FALSE;
		}

		return result;
	}
    
    
	public void setRequireAll() {
		_mode = REQUIRE_ALL;
	}

	public void setRequireNone() {
		_mode =  REQUIRE_NONE;
	}
	
	public void setRequireOperands() {
		_mode = REQUIRE_OPERANDS;
	}
	
	/**
	 * Empty until validate has found at least one renamed model.
	 */
	public Collection getAllElements(){
		return (_allRename == null ) ? Collections.EMPTY_LIST : _allRename; 
	}
	
    public Collection getRequiredElements(){
		return (_requiredRename == null ) ? Collections.EMPTY_LIST : _requiredRename; 
    }
    
    /**
     * Marks the child of the relation, or the first renamed model along its master dependencies,
     * as a required rename.
     * @param relation
     * @param required
     */
    private void testInconsistentChild(CADRelation relation, Map required) {
    	CADIdentifier childID = relation.getChild();
    	if (required.containsKey(childID)) {
    		required.put(childID, Boolean.TRUE);  	
    	} else if (relation.isMaster()) {
    		OperationElement child = _collection.get(childID);
    		// A cycle among master dependencies with no renamed model in it would make this loop
    		// endless.
    		while (child != null) {
    			childID = child.getMasterDependency();
    			if (childID != null) {
    				if (required.containsKey(childID)) {
    					required.put(childID, Boolean.TRUE);
    					break;
    				} else {
    					child = _collection.get(childID);
    				}
    			} else {
    				child = null;
    			}
    		}
    	}
    }
    
    /**
     * Sets custom message key to use instead of default key. Otherwise default is used.
     * @param msgKey
     */
    public void setCustomMsgKey(String msgKey) {
    	_customMsgKey = msgKey;
    }
    
    /**
     * Set _requireParentOfRenamedModel to true if we need
     * parent information in check in error dialog
     * during rename.
     */
    public void setRequireParentOfRenamnedModel(boolean requireParentOfRenamnedModel)
    {
    	_requireParentOfRenamedModel = requireParentOfRenamnedModel;
    }
    
    /**
     * 
     * @return map of renamed models and its corresponding parent models
     * from registry.
     */
    public Map getParentMapOfRenamedModels()
    {
    	return _parentMap;
    }
    
    /**
     * Sets value to perform validation even if the model is not native. 
     * @param value
     */
    public void setPerformValidationForForeignModel(boolean value) {
    	_performValidationForForeignModel = value;
    }
    
}
