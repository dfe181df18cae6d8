package com.solneno.cadpdm;

import com.solneno.util.ReportedException;
import com.solneno.util.UserCancelException;

/**
 * Specifies an interface for an adaptor between a PDM system console and an application.
 */
public interface PDMConnection {

	/**
	 * Connects to the PDMSystem.
	 * 
	 * @return <code>true</code> if the connection is successful.
	 * @throws CADPDMException
	 * @throws ReportedException 
	 */
	public boolean connect() throws CADPDMException, UserCancelException, ReportedException;
	
	/**
	 * Disconnects from the PDMSystem.
	 */
	public void disconnect();
	
	/**
	 * Checks to see if currently connected to the PDMSystem.
	 * 
	 * @return <code>true</code> if currently connected.
	 */
	public boolean isConnected();
	
	/**
	 * Changes the user credential.
	 *  
	 * @return If the user credential changes successfully.
	 * @throws CADPDMException
	 * @throws UserCancelException 
	 */
	public boolean changeUser() throws CADPDMException, UserCancelException;	
	
    /**
     * @return true if File/Rename is deferred to save.
     */
    public boolean isDeferredRenameEnabledByToolkit();
    
    /**
     * @return true if File/Rename is deferred to save.
     */
    public boolean isDeferredRenameEnabledOnOpen();
    
    /**
     * @return true if File/Rename is deferred to save.
     */
    public boolean isDeferredRenameEnabledOnSave();
}
