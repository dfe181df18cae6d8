package com.solneno.cadpdm.soa;

import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidCredentialsException;
import com.teamcenter.services.strong.core._2007_01.Session;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.strong.GroupMember;
import com.teamcenter.soa.client.model.strong.User;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.PDMConnection;
import com.solneno.util.ReportedException;
import com.solneno.util.UserCancelException;

/**
 * Connection interface for a SOA session with a Teamcenter server.
 */
public interface SOAConnection extends PDMConnection 
{
    /**
     * Logs in with explicit credentials; the boolean reports whether the connection was made.
     */
    boolean connect(String username, String password, String group, String role, DatabaseInfo info) throws InvalidCredentialsException, CADPDMException, ReportedException ;
    /**
     * Connects using only the database info, so credentials come from elsewhere and the user may
     * cancel, raising UserCancelException.
     */
    boolean connect(DatabaseInfo info) throws CADPDMException, UserCancelException, ReportedException;
    /**
     * Passes a JSON input string to the named class and command and returns the response as a
     * string.
     */
    public String      	invokeJSON(String className, String command, String input);
    Connection 		getConnection();
    void               setConnection(Connection connection);
    /**
     * A second connection, kept apart from the main connection returned by getConnection.
     */
    Connection 		getETSConnection();
    void               setETSConnection(Connection connection);
    void setLoadCADTemplatesOnConnectEnabled(boolean enabled);
    
    /**
     * @return The user for the connection.
     */
    User getUser();

    /**
     * @return the current group member.
     */
    GroupMember getGroupMember();

    /**
     * @return the session info.
     */
    Session.GetTCSessionInfoResponse getTCSessionInfo();

    /**
     * @return the name of the connected user.
     */
    String getUserName();

    /**
     * @return the default property policy string.
     */
    public String getDefaultPropertyPolicy();

    /**
     * When this is set, opening an object should not
     * automatically rename it.
     * 
     * @return whether deferred rename is enabled on open.
     */
	public boolean isDeferredRenameEnabledOnOpen();
	/**
	 * When this is set, save options do not
	 * automatically rename
	 * 
	 * @return whether deferred rename is enabled on save.
	 */
    public boolean isDeferredRenameEnabledOnSave();
    
    
    boolean isGroupRoleLogged();
    /**
     * Login values as a string array; the order of its entries is not fixed by this interface.
     */
    String[] getloginInfo();
	void updateGroupRoleAndProjectInfo(String group, String role,
			String projectInfo);
	
	DatabaseInfo getKnownDatabaseInfo();
	
	boolean isInfodbaUser() ;
	
	String getSyslogLocation() ;
}
