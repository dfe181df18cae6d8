package com.solneno.cadpdm;

/**
 * Defines the results that can occur while 
 * Flushing CAD Attributes to PDM
 */
public class CADAttributeSyncResult {
    
    /**
     * These keys name message resources for the outcome of a sync, not the message text itself.
     */
    public final static String MSG_CREATED = "com.solneno.cadpdm.CADAttributeSyncResult.msgCreate";
    
    public final static String MSG_UPDATED = "com.solneno.cadpdm.CADAttributeSyncResult.msgUpdated";
    
    public final static String MSG_SKIPPED = "com.solneno.cadpdm.CADAttributeSyncResult.msgSkipped";
       
    /**
     * Result codes are compared by value, so the numbers must stay distinct and stable for callers
     * that test them.
     */
    public static final int UNKNOWN = 0;
    public static final int NO_CHANGE = 1;
    public static final int CREATED_OCCURRENCE = 2;
    public static final int UPDATED_OCCURRENCE = 3;
    public static final int SKIPPED_OCCURRENCE = 4;
    public static final int POSSIBLE_CHANGE_OCCURRENCE = 5;
       
    private int _result = UNKNOWN;
    private boolean _errorFlag = false;
    private String _errorDetail = null;
    private String _errorCode = "";
    private AttributeValue _attributeValue = null;
    
    /**
     * Constructor
     * @param attributeValue an AttributeValue Object
     */
    public CADAttributeSyncResult(AttributeValue attributeValue){
        this._attributeValue = attributeValue;
    }
    
    /**
     * @return returns the result of the attribute sync occurrance 
     */
    public int getResult(){
        return this._result;
    }
    
    /**
     * Set the result.
     * @param resultParam is the result of the operation 
     */
    public void setResult(int resultParam){
        this._result = resultParam;
    }
    
    /**
     * @return boolean if error flag was set 
     */
    public boolean isErrorFlagSet(){
        return this._errorFlag;
    }
    
    /**
     * Set Error Flag 
     * @param isErrorParam
     */
    public void setErrorFlag(boolean isErrorParam){
        this._errorFlag = isErrorParam;
    }
    
    /**
     * @return the error code
     */
    public String getErrorCode(){
        // A null error code set through setErrorCode is reported as an empty string.
        return (this._errorCode != null)?this._errorCode:"";
    }
    
    /**
     * Set the error code.
     * @param errorCodeParam
     */
    public void setErrorCode(String errorCodeParam){
        this._errorCode = errorCodeParam;
    }
    
    /**
     * <code>getAttributeValue</code> returns the AttributeValue Object
     * @return the AttributeValue Object
     */
    public AttributeValue getAttributeValue(){
        return this._attributeValue;
    }
    
    /**
     * sets the attributeValue object.
     * @param attributeValue an AttributeValue Object
     */
    public void setAttributeValue(AttributeValue attributeValue){
        this._attributeValue = attributeValue;
    }
    
}
