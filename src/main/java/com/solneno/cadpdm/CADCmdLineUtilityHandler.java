package com.solneno.cadpdm;

/**
 * This class contains methods which may be needed to implement for
 * CAD Command Line Utility operations
 */
public interface CADCmdLineUtilityHandler {
	
    /**    
     * This method will be called when the Command Line Utility is started.     
     * This will then start any CAD application sessions that may be needed as part of the Command Line Utility operation.
     * 
     * @throws Exception indicates that the CAD application was unsuccessful in starting.
     */
     void startCAD() throws Exception;
	
	
    /**     
     * This method will be called when the Command Line Utility is completed.     
     * This will then end any CAD application sessions that may have been started when the Command Line Utility operation began.    
     */
     void endCAD();
}
