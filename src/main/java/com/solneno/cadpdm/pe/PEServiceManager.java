package com.solneno.cadpdm.pe;

import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.VersionInfo;

/**
 * Pro/E Session wrapper upon a CAD system session.
 */
public interface PEServiceManager {
	/**
	 * Methods throwing CADException or CADPDMException signal that the CAD session or a helper
	 * cannot be obtained.
	 */
	boolean isAsync();
	Session getSession() throws CADException;
    VersionInfo getVersionInfo();
    void processEvent();
    void shutdown();
    PEDLLHelper getPEDLLHelper() throws CADPDMException;
    PEDLLHelper getRemotePEDLLHelper(String pDocPath) throws CADPDMException;
    boolean openConnection() throws CADPDMException;  
    boolean closeConnection() throws CADPDMException;
    PESheetHelper newPESheetHelper(OperationElement operationelement) throws CADPDMException;
    PESheetHelper newPESheetHelper(Model model);
    
    /**
     * Returns the asynchronous client managing instance.
     *   
     * @return Returns the asynchronous client managing instance.
     */
    PEAsyncClientManager getPEAsyncClientManager();
    
    /**
     * Returns files stored in the current Creo session only.
     * @return Session files in the current Creo session.
     */
    InSessionFiles getInSessionFiles();
    
    /**
     * Resets all in-session files.
     */
    void resetInSessionFiles();
    
    /**
     * @return Returns the utility object to rename PE version files. 
     */
    PEVersionFileRenameManager getPEVersionFileRenameManager();
    
    /**
     * @return Returns the utility object to convert CAD identifier between Creo and Windchill 
     */
    CADIdentifierCreoTypeConvertor getCADIdCreoTypeConvertor();
    
    /**
     * @return Creo Toolkit identifier converter. 
     */
    PEToolkitIdentifierConverter getPEToolkitIdentifierConverter();
}
