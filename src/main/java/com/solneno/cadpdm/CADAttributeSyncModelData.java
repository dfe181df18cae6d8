package com.solneno.cadpdm;

import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.Logable;

import java.util.Iterator;
import java.util.List;

/**
 * This is a holder class to hold the information when we 
 * sync CAD and PDM attributes.
 * 
 * This object holds the 
 * 1. OperationElement : The Model like the AC, Part, CSEC 
 * 2. AttributeValueCollection : The list of attributes associated with the model.
 * 3. List Of CADAttributeSyncResult : The list of objects containing the information on the sync CAD to PDM operation.
 *
 */
@SuppressWarnings("unchecked")
public class CADAttributeSyncModelData implements Logable{
    
    private CADIdentifier _cadId = null;
    private OperationElement _elem = null;
    private AttributeValueCollection _attributeValueCollection = null;
    private List<CADAttributeSyncResult> _attributeSyncOccResultList = null;
    private boolean _attributeModified = false;
    private boolean _attributeFailedModification = false;
    /**
     * Constructor
     * 
     * @param elemParam
     * @param attributeValueCollectionParam
     */
    public CADAttributeSyncModelData(OperationElement elemParam, AttributeValueCollection attributeValueCollectionParam){
        // The model's CAD identifier is read once here, so elemParam must not be null and a later
        // change to the element's identifier is not seen by getCADIdentifier.
        this._elem = elemParam;
        this._cadId = elemParam.getCADIdentifier();
        this._attributeValueCollection = attributeValueCollectionParam;
    }

    /**
     * @return the CAD identifier of the model
     */
    public CADIdentifier getCADIdentifier() {
        return _cadId;
    }
    
    /**
     * @return returns the operation element.
     */
    public OperationElement getOperationElement(){
        return this._elem;
    }
    
    /**
     * Sets the final value of the attributes to be modified on the model 
     * @param attributeValueCollectionParam
     */
    public void setAttributeValueCollection(AttributeValueCollection attributeValueCollectionParam){
        this._attributeValueCollection = attributeValueCollectionParam;
    }
    
    /**
     * @return the attribute value collection associated with the Model.
     */
    public AttributeValueCollection getAttributeValueCollection(){
        return this._attributeValueCollection;
    }
    
    /**
     * 
     * @param attributeSyncResultListParam
     */
    public void setCADAttributeSyncResultList(List<CADAttributeSyncResult> attributeSyncResultListParam){
        this._attributeSyncOccResultList = attributeSyncResultListParam;
    }
    /**
     * @return returns the list of objects which indicate the operation performed on the attributes.
     */
    public List<CADAttributeSyncResult> getCADAttributeSyncResultList(){
        return this._attributeSyncOccResultList;
    }
    
    /**
     * @return true if the attributes have been modified otherwise returns false.
     */
    public boolean attributeModified(){
        return this._attributeModified;
    }
    
    /** 
     * @return true if the attributes have failed modification
     */
    public boolean attributeFailedModification(){
        return this._attributeFailedModification;
    }
    
    /**
     * Despite the name, this replaces the stored list rather than appending to it, and the list
     * must not be null.
     */
    public void addAttributeSyncResult(List<CADAttributeSyncResult> attributeSyncResultListParam){
        this._attributeSyncOccResultList = attributeSyncResultListParam;
        Iterator<CADAttributeSyncResult> iter = this._attributeSyncOccResultList.iterator();
        while(iter.hasNext()){
            CADAttributeSyncResult syncResult = iter.next();
            // A result counts as a modification only for created, updated or possible-change
            // outcomes without the error flag; skipped, no-change and unknown results set neither
            // flag.
            if((syncResult.getResult() == CADAttributeSyncResult.CREATED_OCCURRENCE
                    || syncResult.getResult() == CADAttributeSyncResult.UPDATED_OCCURRENCE
                    || syncResult.getResult() == CADAttributeSyncResult.POSSIBLE_CHANGE_OCCURRENCE)
                    && !syncResult.isErrorFlagSet()){
                // The flags are only ever set to true here, so results from an earlier call are
                // never cleared by a later one.
                this._attributeModified = true;
            }
            else{
                // Any result with the error flag marks a failure, whatever its result code, so
                // both flags can end up true from one list.
                if(syncResult.isErrorFlagSet()){
                    this._attributeFailedModification = true;
                }
            }
        }
        
    }
    
    
    /**
     * Logs the model and its attribute names and values
     */
    @Override
    public void log(){
        LogHolder.log(Log.DEVELOPER_DEBUG,"Model: ",getCADIdentifier());
		LogHolder.indent(true);
		AttributeValueCollection values = this.getAttributeValueCollection();
		// The attribute collection must be set before logging, and each attribute name and value
		// must be non-null or toString throws.
		Iterator iter = values.getIterator();
		while(iter.hasNext()){
		    AttributeValue attributeValue = (AttributeValue)iter.next();
		    LogHolder.log(Log.DEVELOPER_DEBUG,"Attribute Name: "+attributeValue.getCADName().toString());
		    LogHolder.log(Log.DEVELOPER_DEBUG,"Attribute Value: "+attributeValue.getValue().toString());
		}
		LogHolder.indent(false);
		
	}
	
	/**
	 * Override the logMessageLevel
	 */
	@Override
    public int getLogMessageLevel(){
		return 99;
	}
    
}
