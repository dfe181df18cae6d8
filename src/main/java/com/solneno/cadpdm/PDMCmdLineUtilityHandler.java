package com.solneno.cadpdm;

import com.solneno.util.ReportedException;

/**
 * Specifies an interface for an adaptor between command line utilities and the PDM system.
 */
public interface PDMCmdLineUtilityHandler {

    /**
     * Connects to the PDMSystem.
     * 
     * @param username The user id for the connection.
     * @param password The password for the connection.
     * @param group The group for the connection.
     * @param role The role for the connection.
     * @param databaseID The databaseID for the connection.
     * @return <code>true</code> if the connection is successful.
     * @throws CADPDMException
     * @throws ReportedException
     */
    public boolean connect(String username, String password, String group, String role, String databaseID) throws CADPDMException, ReportedException;
}
