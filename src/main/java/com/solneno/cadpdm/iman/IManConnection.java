package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.PDMConnection;
import com.solneno.util.UserCancelException;

/**
 * Connection that signs in with Teamcenter user, group and role. A user cancel is reported as
 * UserCancelException, not as a false result.
 */
public interface IManConnection extends PDMConnection
{
    /**
     *
     * @param user user identifier
     * @param pass password
     * @param db database
     * @param grp user group
     * @param role user role
     * @return true if connection is successful
     * @exception CADPDMException
     */
    boolean connect(String user, String pass, String db, String grp,
        String role) throws CADPDMException, UserCancelException;
}
