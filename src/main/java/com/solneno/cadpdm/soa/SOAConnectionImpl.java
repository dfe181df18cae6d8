/*
 * Manages one Teamcenter SOA session for the integration: it logs in through a login dialog,
 * through single sign-on or with given credentials, runs the post-login setup, and later logs out
 * and releases the integration license. The public connect() picks SSO or a retrying dialog loop.
 * Both paths build a Connection in newConnection, log in through SessionService with one en_US
 * retry on a language error, and finish in processLoginResponse, which stores the Connection and
 * then runs configuration, license, policy and preference setup in a fixed order. A non-null
 * _connection is what isConnected reports; disconnect and doCleanUp set it back to null. Static
 * fields hold the login info, the chosen database and a request listener, and all instances share
 * them.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidCredentialsException;
import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidUserException;
import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.internal.strong.integration.IntegrationManagementService;
import com.teamcenter.services.internal.strong.integration._2007_06.IntegrationManagement;
import com.teamcenter.services.strong.core.SessionService;
import com.teamcenter.services.strong.core._2011_06.Session;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.CredentialManager;
import com.teamcenter.soa.client.RequestListener;
import com.teamcenter.soa.client.SsoCredentials;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.StrongObjectFactoryActiveworkspacebom;
import com.teamcenter.soa.client.model.strong.GroupMember;
import com.teamcenter.soa.client.model.strong.RevisionRule;
import com.teamcenter.soa.client.model.strong.User;
import com.teamcenter.soa.client.model.strong.UserSession;
import com.teamcenter.soa.common.ObjectPropertyPolicy;
import com.teamcenter.soa.common.PolicyProperty;
import com.teamcenter.soa.common.PolicyType;
import com.teamcenter.soa.exceptions.CanceledOperationException;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.teamcenter.soa.internal.client.Sender;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CacheWorkspaceManager;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeIconManager;
import com.solneno.cadpdm.gui.OperationCollectionColumnHelper;
import com.solneno.cadpdm.soa.gui.LoginPanel;
import com.solneno.cadpdm.soa.gui.LoginWindow;
import com.solneno.cadpdm.soa.gui.SSODatabasePanel;
import com.solneno.cadpdm.soa.gui.SSODatabaseWindow;
import com.solneno.cadpdm.soa.license.IPEMLicenseUtil;
import com.solneno.cadpdm.soa.license.SWIMEnterpriseLicenseUtil;
import com.solneno.cadpdm.soa.license.SWIMLicenseUtil;
import com.solneno.cadpdm.soa.license.SWIMLicenseUtil2;
import com.solneno.util.CryptoLibrary;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FlatFileLogHolder;
import com.solneno.util.FlatFileLogImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ReportedException;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.dgc.VMID;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * <code>SOAConnectionImpl</code> is a class, which satisfies the
 * SOAConnection interface.
 */
public class SOAConnectionImpl implements SOAConnection
{

          
    /**
     * Set by processLoginResponse after a login, or directly by setConnection; null means not
     * connected. Each connect path tests it first, so calling connect on a live session does not
     * log in again.
     */
    private Connection _connection = null;
    /**
     * Static, so every instance sees the same ETS connection; this class only stores and returns
     * it and never creates or closes it.
     */
    private static Connection _etsconnection = null;
    
    /**
     * A single listener for the whole class, so requests from every Connection in the process are
     * logged and counted in one place.
     */
    private static IC_RequestListener _requestListener = null;
    static {
        _requestListener = new IC_RequestListener();
        // Registered once when the class is loaded, before any instance exists, so the listener
        // also sees the first login request.
        Connection.addRequestListener( _requestListener );
    }
    /**
     * Read from the UserSession object in processLoginResponse and reset to null on disconnect or
     * cleanup; stays null if the server did not load the property.
     */
    private User _user = null;
    /**
     * Read from the same UserSession as _user and cleared with it.
     */
    private GroupMember _groupMember = null;
    
    /**
     * A VMID is unique to this JVM; its string is passed as the discriminator in every credential
     * manager and Session.Credentials built here, so all logins from this instance use one
     * discriminator.
     */
    private final Object vmid = new VMID();

    /**
     * The three deferred-rename flags are set to true only by findIsDeferredRenameEnabled, and
     * nothing in this class sets them back to false.
     */
    private boolean _isDrEnabledOnOpen = false;
    private boolean _isDrEnabledOnSave = false;
    private boolean _isDrEnabledByToolkit = false;
  
	//Flag set when both group and role were given in the login dialog
	private boolean _isGroupRoleUsed = false;
	
    //Flag to Load CAD templates on Connect
    private boolean _loadCADTemplatesOnConnectEnabled = true;

	//Login information shared by all connections
    private static String[] _loginInfo = new String[6];
    
    // Database information of the current connection
    private static DatabaseInfo _knownDatabaseInfo = null;

    // Resource
    private static final String DATA_PROPERTY_POLICY = "com.solneno.cadpdm.soa.SOAConnectionImpl.dataPropertyPolicy";

    /**
     * The MSG_ and BUTTON_ constants are resource bundle keys; they are passed to the operation
     * monitor or the alert handler, or resolved with getString.
     */
    private static final String MSG_DIALOG = "com.solneno.cadpdm.soa.SOAConnectionImpl.msgDialog";
    private static final String MSG_LOGIN = "com.solneno.cadpdm.soa.SOAConnectionImpl.msgLogin";
    private static final String MSG_RULES = "com.solneno.cadpdm.soa.SOAConnectionImpl.msgRules";
    private static final String MSG_POLICY = "com.solneno.cadpdm.soa.SOAConnectionImpl.msgPolicy";
    private static final String MSG_REFRESH = "com.solneno.cadpdm.soa.SOAConnectionImpl.msgRefresh";
    private static final String MSG_ATTRIBUTE_MAPPING = "com.solneno.cadpdm.soa.SOAConnectionImpl.msgAttributeMapping";
    private static final String MSG_INITIALIZING_TEAMCENTER = "com.solneno.cadpdm.soa.SOAConnectionImpl.msgInitializing";
    private static final String MSG_REVISIONRULE_VALIDATION_ERROR = "com.solneno.cadpdm.soa.SOAConnectionImpl.msgRevRuleValidationError";
    private static final String MSG_REVISIONRULE_VALIDATION_ERROR_DETAILS = "com.solneno.cadpdm.soa.SOAConnectionImpl.msgRevRuleValidationErrorDetails";
    private static final String MSG_LICENSE_FAIL = "com.solneno.cadpdm.soa.SOAConnectionImpl.msgLicenseFail";
    private static final String MSG_LICENSE_FAIL_DETAILS = "com.solneno.cadpdm.soa.SOAConnectionImpl.msgLicenseFailDetails";
    private static final String MSG_ENTERPRISE_LICENSE_FAIL = "com.solneno.cadpdm.soa.SOAConnectionImpl.msgEnterpriseLicenseFail";
    private static final String MSG_ENTERPRISE_LICENSE_FAIL_DETAILS = "com.solneno.cadpdm.soa.SOAConnectionImpl.msgEnterpriseLicenseFailDetails";
    private static final String MSG_START_UP_PROPERTIES_MODIFIED ="com.solneno.cadpdm.soa.SOAConnectionImpl.msgStartUpPropertiesModified";
    private static final String BUTTON_FOR_START_UP_ALERT_MESSAGE = "com.solneno.cadpdm.soa.SOAConnectionImpl.buttonStartUpPropertiesModified";
    /**
     * Unlike the other keys this one carries no class prefix; its resolved text becomes the
     * message of the PDMException thrown when the license check fails.
     */
    private static final String MSG_LICENSE_INIT = "msg.license.init";
    
    // License numbers of the IPEM and SWIM integrations
    private static final int IPEM_LICENSE_NUMBER = 574;
    private static final int SWIM_LICENSE_NUMBER = 677;
    /**
     * Set once by the constructor to one of the two license numbers; performLicenceCheck and
     * disconnect compare against it to choose which license utility to use.
     */
    private int LICENSE_NUMBER = -1;
	
	/**
	 * Created on the first invokeJSON call from the current connection and set back to null by
	 * disconnect.
	 */
	private Sender _jsonSender = null;

    /**
     * Filled from the "syslogFile" entry of the session info during login; stays an empty string
     * until then.
     */
    private String _sysloglocation = "";
     
    /*
     * Log the SOA requests and responses and count the server calls.
     */
     private static class IC_RequestListener implements RequestListener {
        /**
         * Counts requests only, not responses; connect resets it when no session is open and
         * disconnect logs it, so the logged total covers one session.
         */
        private int totalCalls = 0;
 
        /**
         * Each request adds one to the performance sum and to the call counter, then logs id,
         * service and operation at INFO and the call stack and XML at developer-debug level.
         */
        public void serviceRequest( RequestListener.Info request) {
            LogHolder.incSOAPerfSum();
            totalCalls++;
            LogHolder.log( Log.INFO, request.id, " - Service Request: ", request.service, ":",
                request.operation);
            LogHolder.log( Log.DEVELOPER_DEBUG, request.callStack);
            LogHolder.log( Log.DEVELOPER_DEBUG, request.xmlDocument);
        }
 
        /**
         * Responses are logged but not counted, so the total equals the number of requests sent.
         */
        public void serviceResponse( RequestListener.Info response) {
            LogHolder.log( Log.INFO, response.id, " - Service Response: ", response.service, ":",
                response.operation);
            LogHolder.log( Log.DEVELOPER_DEBUG, response.xmlDocument);          
        }
 
        private void resetCallCount() {
            totalCalls = 0;
        }
 
        private void logCallCount() {
            LogHolder.log( Log.INFO, "Total SOA Server Call Count: ", Integer.toString( totalCalls));
        }
    }

    /**
     * The license type is decided once per instance from whether the service manager reports SWIM.
     */
    public SOAConnectionImpl(){
        if(ServiceManagerHolder.get().isSwim()){
            LICENSE_NUMBER = SWIM_LICENSE_NUMBER;
        }
        else{
            LICENSE_NUMBER = IPEM_LICENSE_NUMBER;
        }
    }
    /**
     * Changing the currently connected user is not supported.
     * @return - always <code>false</code>.
     */
	public boolean changeUser() throws CADPDMException, UserCancelException
	{
		return false;
	}
	
	/**
	 * Remember the given database information and connect.
	 * 
	 * @param databaseInfo - the database information.
	 * @return - <code>false</code> if the connection fails; <code>true</code>
	 * otherwise.
	 * @throws CADPDMException - The login failed.
	 * @throws UserCancelException - The login was canceled.
	 * @throws ReportedException - the login failed and
     * a message was already reported to the user.
	 */
	public synchronized boolean connect(DatabaseInfo databaseInfo)
		throws CADPDMException, UserCancelException,
            ReportedException		
	{
		boolean result = false;
        // The static database info is stored before connecting so that connectSSO reuses it
        // instead of showing the database chooser.
        _knownDatabaseInfo = databaseInfo;
        result = connect();
		return result;
	}

	/**
	 * Prompt the user for login credentials if not already 
     * logged into a database.
	 * 
	 * @return - <code>false</code> if the connection fails; true
	 * otherwise.
	 */
	public synchronized boolean connect() throws CADPDMException,
        UserCancelException, ReportedException
	{
		// Resetting only when no session is open keeps an active session's count intact when
		// connect is called again.
		if (!isConnected())
        	_requestListener.resetCallCount();
		// SSO is used when TCCS is SSO-only or the properties file gives a login URL; an SSO
		// failure is only logged, no login dialog follows, and the method goes on to validate the
		// revision rule and returns isConnected().
		if (isSSOEnabled())
		{
			try
			{
				if (connectSSO())
					return true;				
			}
			catch(CADPDMException e)
			{
				LogHolder.debug("SSO login failed: ", e);
                LogHolder.log(Log.DEBUG, e);
			}
		}
		else
		{
			String msg = null;
			// The dialog is shown again until a login succeeds; msg carries the previous error
			// text into the next dialog and is null on the first pass.
			while (!isConnected())
			{
				try
                {
                    ServiceManager sm = ServiceManagerHolder.get();
    				// Don't display login dialog in the background.
    				OperationMonitor om = sm.getOperationMonitor();
    				om.update(MSG_DIALOG);
    				// Pausing the performance sum keeps time spent in the dialog out of it; both
    				// branches below resume it.
    				LogHolder.pausePerfSum();
    				om.disable();
    				// display returns false when the user cancels, which ends the loop with a
    				// UserCancelException.
    				if (LoginWindow.display(false, msg))
    				{
                        LogHolder.resumePerfSum();
    					LoginPanel p = LoginWindow.getLoginWindow().getLoginPanel();
    					om.enable(null);
    					om.start(MSG_LOGIN, -1);
    					// This call rethrows InvalidCredentialsException, so a wrong password is
    					// caught below and the loop shows the dialog again with the server's
    					// message.
    					connect(p.getUser(), p.getPassword(), p.getGroup(),
                            p.getRole(), p.getDatabaseInfo());
                        
                        //Check if both group and role are entered in the login dialog
                        if(isConnected() && 
                        	com.solneno.util.ObjectUtil.isEmpty(p.getGroup()) != true &&
                                 com.solneno.util.ObjectUtil.isEmpty(p.getRole()) != true){
                        	// True only when the login succeeded and both group and role were
                        	// non-empty; for example group "dba" with an empty role gives false.
                        	_isGroupRoleUsed = true;
                        }
                        else{
                        	_isGroupRoleUsed = false;
                        }
                        
                        // Called after each successful dialog login, as connectSSO does after an
                        // SSO login.
                        StrongObjectFactoryActiveworkspacebom.init();
					    msg = null;
    				}
    				else
    				{
                        LogHolder.resumePerfSum();
                        throw new UserCancelException();
    				}                    
                }
                catch (InvalidCredentialsException e)
                {
                    // No cleanup is needed here because the login failed before
                    // processLoginResponse, so _connection is still null and the loop continues.
                    msg = e.getLocalizedMessage();
                }
                catch(LinkageError e)
                {
                    // disconnect only acts when a connection was stored; the error is then wrapped
                    // with the TEAMCENTER_ERROR prefix.
                    disconnect();
                    throw new PDMException("Failed to connect", e,
                            PDMException.PDMExceptionMsgPrefix.TEAMCENTER_ERROR);
                }
                catch(PDMException e)
				{
					// doCleanUp logs out, drops loaded policies, refreshes preferences and shuts
					// down the SOA service manager before the error is wrapped.
					doCleanUp();
					throw new PDMException("Failed to connect", e,
                        PDMException.PDMExceptionMsgPrefix.TEAMCENTER_ERROR);
				}
				catch (ReportedException e)
				{
					// The user has already seen a message for a ReportedException, so after
					// cleanup it is rethrown unchanged rather than wrapped.
					doCleanUp();
					throw e;
				}
                
			}
          
      	}

		// Validate the default revision rule.
		try
		{
            ServiceManager sm = ServiceManagerHolder.get();
			OperationMonitor om = sm.getOperationMonitor();
			om.update(MSG_RULES);
			// This check runs on every call, including when the session already existed or the SSO
			// attempt failed; a null default rule name passes, while a name with no matching rule
			// fails.
			String rulename=SOAServiceManagerHolder.get().getSOARevisionRuleManager().getDefaultRevisionRuleName();
			RevisionRule rule = SOAServiceManagerHolder.get().getSOARevisionRuleManager().getRevisionRule(rulename);
			if (rulename != null && rule == null) {
				throw new ConfigurationException("Revision Rule name "+rulename+" is incorrect");
			}
		}
		catch (ConfigurationException e) {
			// The user is alerted here and the failure then surfaces as a cancel, so callers
			// handle it like a dismissed dialog.
			ServiceManagerHolder.get().getAlertHandler().alert(AlertHandler.ERROR,MSG_REVISIONRULE_VALIDATION_ERROR,MSG_REVISIONRULE_VALIDATION_ERROR_DETAILS);
			throw new UserCancelException();		
		}
		finally
		{
            ServiceManager sm = ServiceManagerHolder.get();
            // Only for the ACTIVE_WORKSPACE operation type is the monitor disabled after the
            // attempt, whether it succeeded or threw.
            if (sm.getOperationType() == OperationType.ACTIVE_WORKSPACE)
            {
    			OperationMonitor om = sm.getOperationMonitor();
    			om.disable();
            }
		}
		// Returns the connection state rather than a flag, so a failed SSO attempt that was only
		// logged yields false.
		return isConnected();
	}

	/*
	 * Clean up in the event of a failed login.
	 */	
	private void doCleanUp()
	{
		// Steps run in order: logout, policy cleanup, preference refresh, shutdown; a
		// ServiceException stops the remaining steps, but the finally block still clears the
		// session state.
		SOAServiceManager ism = SOAServiceManagerHolder.get();
		SessionService ss;
		try
		{
			ss = ism.getSessionService();
			if (ss != null)
			{
				ss.logout();
			}
			ism.getSOAPropertyPolicyManager().cleanUpPolicyLoaded();
			ism.getSOAPreferenceManager().refresh();
			ism.shutdown();
		} 
		catch (ServiceException e1)
		{
			LogHolder.log(Log.ERROR,e1);
		}
		finally
		{
            // Resuming here balances the pause taken before the login dialog in the connect loop.
            LogHolder.resumePerfSum();
			_connection = null;
			_user = null;
			_groupMember = null;
            SOAServiceManagerHolder.get().setSessionService(null);
		}
	}

	/**
	 * Disconnect from the current database if there is one.
	 */
	public synchronized void disconnect()
	{
	    // Nothing is released or logged out unless a connection is stored; otherwise only a debug
	    // line is written.
	    if (isConnected())
	    {
    		SOAServiceManager ism = SOAServiceManagerHolder.get();
    		ism.getSOARefreshManager();
    		IntegrationManagementService im = ism.getIntegrationManagementService();
    		IntegrationManagement.ConnectResponse cr = null;
    		SessionService ss;
    		try
    		{
    			ss = ism.getSessionService();
    			if (ss != null) 
    			{
					try 
					{
                        // The license released matches the type chosen in the constructor; for
                        // SWIM, any exception from SWIMLicenseUtil makes it retry the release with
                        // SWIMLicenseUtil2.
                        if(LICENSE_NUMBER == IPEM_LICENSE_NUMBER){
    						IPEMLicenseUtil license_IPEM = new IPEMLicenseUtil(ss, im);
    						license_IPEM.release();
                        }
                        
                        if (LICENSE_NUMBER == SWIM_LICENSE_NUMBER)
                        {
                            try{
                                SWIMLicenseUtil license_SWIM = new SWIMLicenseUtil(ss, im);
                                license_SWIM.release();
                            } 
                            catch (Exception e)
                            {
                                SWIMLicenseUtil2 license_SWIM2 = new SWIMLicenseUtil2(ss, im);
                                license_SWIM2.release();
                            }
                        }
                    }catch (SOAException e)
					{
						// A failed license release is logged and the logout below still runs.
						LogHolder.log(0, e);
					}
					ss.logout();
    
			    }
    		}
    		catch (SOAException e)
    		{
    			LogHolder.log(0,e);
    		}
    		catch (ServiceException e)
    		{
    			LogHolder.log(0,e);
    		}
            catch(Exception e)
			{
				LogHolder.log(0,e);
			}
    		finally
			{
				// Clears per-session state even when logout failed; the static login info and
				// known database survive for the next connect.
				_connection = null;
				_jsonSender = null;
				_user = null;
				_groupMember = null;
                SOAServiceManagerHolder.get().setSessionService(null);
			}
    		
    		// log the total number of calls to the TC Server
    		_requestListener.logCallCount();
	     }
         else
         {
            LogHolder.debug("Not connected to Teamcenter, no need to disconnect");
         }
	}
    
	/**
	 * Are we connected to a database.
	 */  
	public synchronized boolean isConnected()
	{
		return _connection != null;
	}
   
	/*
	 * Login the User to the database.
	 */
	public synchronized boolean connect(String user,
			String password, String group, String role, DatabaseInfo db)
	throws InvalidCredentialsException, CADPDMException, ReportedException
	{
		// Returns true straight away when already connected, without checking the given
		// credentials against the session.
		boolean result = true;
		if (!isConnected())
		{
			try 
			{
                ServiceManager sm = ServiceManagerHolder.get();
				CacheWorkspaceManager workspaceManager = sm.getCacheWorkspaceManager();
				// The three cache-folder checks only show alerts; none of them stops the login.
				if(workspaceManager.isCacheFolderPathInValid())
				{
					workspaceManager.displayIncorrectCacheFolderAlert();
				}	
				if(!workspaceManager.isCacheFolderNameValid())
				{
					workspaceManager.displayIncorrectCacheFolderNameAlert();
				}
				if(workspaceManager.isCacheFolderNameSystemWorkspace())
				{
					workspaceManager.displayAlertForWorkspaceNameSameAsSystemWorkspaceName();
				}
		
				// Under SWIM nothing is stored. Otherwise the shared array holds user, encrypted
				// password, group, role, database name and, at index 5, a project id that starts
				// empty and is filled later by processLoginResponse or
				// updateGroupRoleAndProjectInfo.
				if(ServiceManagerHolder.get().isSwim() != true){
					CryptoLibrary cl = new CryptoLibrary();
					String encyptedPassword = cl.encrypt(password);
					//Store the login information with the encrypted password
					_loginInfo[0] = user;
					_loginInfo[1] = encyptedPassword;
					_loginInfo[2] = group;
					_loginInfo[3] = role;
					_loginInfo[4] = db.name;
					_loginInfo[5] = "";				
				}
				
				Connection conn = null;
				// Under TCCS an SSO environment logs in with SsoCredentials and the database's app
				// ID, ignoring the given user and password; any other environment uses those
				// values through SOACredentialManager.
				if (SOATccsHelper.isTccsConnection())
				{
					boolean isSSO = SOATccsHelper.isSSOEnvironment(db.name);
					CredentialManager cm = null;
					
					if (isSSO)
					{
						cm = new SsoCredentials(SOATccsHelper.getSSOUrl(db.name), db.ssoAppID);
						// User, password, group and role are blank so the identity comes from the
						// SSO service; the VMID string is the discriminator.
						cm.setUserPassword("", "", vmid.toString());
						cm.setGroupRole("", "");	
					}
					else
					{
						cm = new SOACredentialManager(user, password, group, role, vmid.toString());
					}
					conn = newConnection(db, cm);
					SessionService ss = SessionService.getService(conn);
					
					Locale locale = Locale.getDefault(Locale.Category.FORMAT);
					// For a default format locale of German in Germany this gives "de_DE"; a
					// locale with no country, such as plain "fr", gives "fr_".
					String localeStr = locale.getLanguage() + "_" + locale.getCountry();
					Session.LoginResponse response = null;

					if (isSSO)
					{
						// The credential manager returns five strings, used in order as user,
						// password, group, role and discriminator.
						String[] creds = cm.getCredentials((InvalidUserException) null);
						Session.Credentials credentials = getCredentials(creds[0],
								 creds[1], creds[2], creds[3], creds[4], localeStr);

						try
			            {
							response = ss.loginSSO(credentials);
			            }
			            catch (InvalidCredentialsException e)
			            {
			                // Only the unsupported-language error is retried, once, with en_US; a
			                // second failure propagates from this catch block.
			                if (isNotSupportedLanguageError(e, localeStr))
			                {	                
			                	credentials.locale = "en_US";
			                	response = ss.loginSSO(credentials);
			                }
			                else
			                {
			                	throw e;
			                }
			            }
					}
					else
					{
						Session.Credentials credentials = getCredentials(user,
								password, group, role, vmid.toString(), localeStr);
						try
			            {
							response = ss.login(credentials);
			            }
			            catch (InvalidCredentialsException e)
			            {
			                if (isNotSupportedLanguageError(e, localeStr))
			                {	                
			                	credentials.locale = "en_US";
			                	response = ss.login(credentials);
			                }
			                else
			                {
			                	throw e;
			                }
			            }	
					}
					// processLoginResponse stores the connection and runs all post-login setup
					// before the revision rule check below.
					processLoginResponse(conn, ss, response);
				}
				else
				{
					// Without TCCS this method always uses a password login; SSO without TCCS is
					// handled only by connectSSO.
					CredentialManager cm = new SOACredentialManager(user, password, group, role, vmid.toString());			
					conn = newConnection(db, cm);
					SessionService ss = SessionService.getService(conn);
					
					Locale locale = Locale.getDefault(Locale.Category.FORMAT);
					String localeStr = locale.getLanguage() + "_" + locale.getCountry();
					Session.LoginResponse response = null;

					Session.Credentials credentials = getCredentials(user,
							password, group, role, vmid.toString(), localeStr);
					try
		            {
						response = ss.login(credentials);
		            }
		            catch (InvalidCredentialsException e)
		            {
		                if (isNotSupportedLanguageError(e, localeStr))
		                {		                
		                	credentials.locale = "en_US";
		                	response = ss.login(credentials);
		                }
		                else
		                {
		                	throw e;
		                }
		            }
					processLoginResponse(conn, ss, response);	
				}
				// Validate the default revision rule.
	        	OperationMonitor om = sm.getOperationMonitor();
				om.update(MSG_RULES);
				// The same rule check as in connect(), but here a bad rule is logged and reported
				// as a false result instead of an alert; the connection stored during login stays
				// in place.
				String rulename=SOAServiceManagerHolder.get().getSOARevisionRuleManager().getDefaultRevisionRuleName();
				RevisionRule rule = SOAServiceManagerHolder.get().getSOARevisionRuleManager().getRevisionRule(rulename);
				if (rulename != null && rule == null) {
					throw new ConfigurationException("Revision Rule name "+rulename+" is incorrect");
				}
			}
			catch(LinkageError e)
			{
				// A LinkageError is wrapped in PDMException; connect() then disconnects before
				// throwing it again.
				throw new PDMException("Failed to connect", e,
                        PDMException.PDMExceptionMsgPrefix.TEAMCENTER_ERROR);
			}
			catch (ConfigurationException e) {
				// Both messages are resolved from the resource bundle so the log shows the same
				// text the alert in connect() shows.
				String error = ServiceManagerHolder.get().getResourceBundle().getString(MSG_REVISIONRULE_VALIDATION_ERROR);
				String errorDetails = ServiceManagerHolder.get().getResourceBundle().getString(MSG_REVISIONRULE_VALIDATION_ERROR_DETAILS);
				LogHolder.log(Log.ERROR,error);				
				LogHolder.log(Log.ERROR,errorDetails);
				result = false;				
			}
			catch (InvalidCredentialsException e)
            {
                // Logged at debug level and rethrown so the dialog loop can redisplay the dialog
                // with the server's message.
                LogHolder.debug("Login failed: ", e.getLocalizedMessage());
                LogHolder.log(Log.DEBUG, e.getLocalizedMessage());
                result = false;
                throw e;
            }
			catch (ReportedException e)
			{
				// Rethrown before the generic handler below can wrap it, so its already-reported
				// status is kept.
				throw e;
			}
			catch(Exception e)
			{
				// Any other failure, including a PDMException from newConnection or
				// processLoginResponse, becomes a PDMException with the TEAMCENTER_ERROR prefix.
				LogHolder.debug("Login failed: ", e.getLocalizedMessage());
                LogHolder.log( Log.DEBUG, e.getLocalizedMessage());
				result = false;
				throw new PDMException("Failed to connect", e,
                        PDMException.PDMExceptionMsgPrefix.TEAMCENTER_ERROR);
			}
		} 
		return result;
	} 
	
    /**
     * Get the Connection
     */
    public synchronized Connection getConnection()
    {
    	return _connection;
    }

    /**
     * Set the Connection
     */
    public void setConnection(Connection connection)
    {
    	// Assigning here makes isConnected true without any of the login setup that
    	// processLoginResponse performs.
    	_connection = connection;
    }
    
	/**
	 * Get the current User.
	 * @return - A User object representing the User, which will be null if not logged in.
	 */
	public synchronized User getUser()
	{
		return _user;
	}
    
    /**
	 * Get the current Group Member Role.
	 * @return - A GroupMember object representing the Group Member Role, 
	 * which will be null if not logged in.
	 */    
    public synchronized GroupMember getGroupMember()
    {
    	return _groupMember;
    }

    /**
     * Get the Teamcenter Session info
     *
     * @return GetTCSessionInfoResponse object, or null on error.
     */
    public com.teamcenter.services.strong.core._2007_01.Session.GetTCSessionInfoResponse
        getTCSessionInfo()
    {
        com.teamcenter.services.strong.core._2007_01.Session.GetTCSessionInfoResponse result = null;
        // Returns null when no session service is set, that is before login or after disconnect,
        // and also when the server call throws ServiceException.
        SessionService session = SOAServiceManagerHolder.get().getSessionService();
        if (session != null)
        {            
            try
            {
                result = session.getTCSessionInfo();
            }
            catch (ServiceException e)
            {
                result = null;
            }
        }
        return result;
    }

    /**
     * Get the user name of the current user.
     * @return The user name.
     */
    public String getUserName()
	{
		// Null when no user is stored or when the user name property was not loaded on the User
		// object.
		String result = null;
		User user = getUser();
		if (user != null)
		{
			try
            {
				result = user.get_user_name();
            }
            catch (NotLoadedException e)
            {
                result = null;
            }
		}
		return result;
	}

	/*
	 * Get the default property policy.
	 */
	public String getDefaultPropertyPolicy()
	{
        // The policy name is read from the resource bundle on each call; a missing key makes
        // ResourceBundle.getString throw MissingResourceException.
        return ServiceManagerHolder.get().getResourceBundle().getString(DATA_PROPERTY_POLICY);
	}
					
	/*
	 * If this is an SSO enabled environment then try to connect using SSO.
	 */
	private boolean isSSOEnabled()
	{
		boolean result = false;
		// A TCCS SSO-only setup is enough; otherwise the properties file is read and a non-empty
		// TC_SSO_LOGIN_URL turns SSO on.
		if (SOATccsHelper.isTccsSSOOnlyConnection())
			result = true;
		if (!result)
		{
			String url = getSSOLoginURL();
			if (url != null)
				result = true;
		}
		return result;
	}
	
	/*
	 * Connect through SSO.
	 */
	private synchronized boolean connectSSO() throws CADPDMException,
        UserCancelException			
	{
		// Already connected counts as success, so the method returns true without doing anything.
		boolean result = true;
        if (!isConnected())
		{
			String url = null;
			boolean useTccs = SOATccsHelper.isTccsConnection();
			// Without TCCS the login URL must come from the properties file; if it is absent the
			// method returns false and connect() reports not connected.
			if (!useTccs)
			{
				url = getSSOLoginURL();
				if (url == null)
					return false;
			}

			// A default database must exist even when a known database is stored; the known one
			// then replaces it for this attempt.
			DatabaseInfo db = DatabaseInfo.getDefaultDatabaseInfo();
			if (db == null)
				/*
				 * No default database available.
				 */
				return false;
				
			// Don't display login dialog in the background.
			ServiceManager sm = ServiceManagerHolder.get();
			OperationMonitor om = sm.getOperationMonitor();
			om.disable();
			
			// Stored database info from an earlier call or from connect(DatabaseInfo) is reused,
			// so the chooser below appears only on the first SSO login.
			if (_knownDatabaseInfo != null)
			{
				db = getKnownDatabaseInfo();
			}
			else
			{
				DatabaseInfo[] dbArray = DatabaseInfo.loadDatabaseInfo();
				// With more than one configured database the user picks one in the SSO chooser,
				// and the choice is remembered in the static field.
				if (dbArray.length > 1)
				{
					/*
					 * Several SSO databases are available.
					 * Display the single sign-on login dialog.
					 */
					if (SSODatabaseWindow.display(false, null))
					{
						SSODatabasePanel p = 
							SSODatabaseWindow.getSSODatabaseWindow().getSSODatabasePanel();
						db = p.getDatabaseInfo();
						_knownDatabaseInfo = db;												
					}
					else	
				    {
				        LogHolder.resumePerfSum();
						throw new UserCancelException();
					}
				}
				else
				{
					// With a single entry, that entry is remembered for later calls, while db for
					// this attempt stays the default database chosen above.
					_knownDatabaseInfo = dbArray[0];
				}
			}

			try 
			{
				CredentialManager cm = null;
				// Under TCCS an environment that is not SSO fails the SSO connect.
				if (useTccs)
				{
					boolean isSSO = SOATccsHelper.isSSOEnvironment(db.name);
					if (isSSO)
					{
						cm = new SsoCredentials(SOATccsHelper.getSSOUrl(db.name),
								SOATccsHelper.tccsEnvironmentSSOAppIds(db.name));						
					}
					else
					{
						result = false;
						throw new PDMException("Not an SSO environment: " + db.name,
								PDMException.PDMExceptionMsgPrefix.TEAMCENTER_ERROR);
					}
				}
				else
				{
					// Without TCCS an app ID set on the database wins; otherwise TC_SSO_APP_ID is
					// read from the properties file, and its absence fails the login.
					if (db.ssoAppID == null)
					{	
						String appId = null;
						appId = getSSOAppId();
						if (appId == null)
						{
							result = false;
							throw new PDMException("No SSO Application ID found",
									PDMException.PDMExceptionMsgPrefix.TEAMCENTER_ERROR);
						}
                        try
                        {
                            cm = new SsoCredentials(url, appId);
                        }
                        catch (Exception e)
                        {
                            throw new PDMException("SSO Credentials Failure", e,
                                PDMException.PDMExceptionMsgPrefix.TEAMCENTER_ERROR);
                        }
					}
					else
					{
                        try
                        {
                            cm = new SsoCredentials(url, db.ssoAppID);
                        }
                        catch (Exception e)
                        {
                            throw new PDMException("SSO Credentials Failure", e,
                                PDMException.PDMExceptionMsgPrefix.TEAMCENTER_ERROR);                           
                        }
					}
				}
				// Blank user, password, group and role let the SSO service supply the identity;
				// the VMID string again serves as the discriminator.
				cm.setUserPassword("", "", vmid.toString());
				cm.setGroupRole("", "");
				
				Connection conn = newConnection(db, cm);
				SessionService ss = SessionService.getService(conn);
				String[] creds = cm.getCredentials((InvalidUserException) null);
				Locale locale = Locale.getDefault(Locale.Category.FORMAT);
				String localeStr = locale.getLanguage() + "_" + locale.getCountry();
				Session.Credentials credentials = getCredentials(creds[0],
						 creds[1], creds[2], creds[3], creds[4], localeStr);
				Session.LoginResponse response = null;
				
				// As in the password login, only the unsupported-language error is retried, once,
				// with en_US.
				try
	            {
					response = ss.loginSSO(credentials);
	            }
	            catch (InvalidCredentialsException e)
	            {
	                if (isNotSupportedLanguageError(e, localeStr))
	                {
	                	credentials.locale = "en_US";
	                	response = ss.loginSSO(credentials);
	                }
	                else
	                {
	                	throw e;
	                }
	            }				
				processLoginResponse(conn, ss, response);
				
				// Called after a successful SSO login, matching the dialog path in connect().
				StrongObjectFactoryActiveworkspacebom.init();
			}
			catch (CanceledOperationException e) 
			{
                LogHolder.debug("Operation canceled by server: ", e);
                LogHolder.log(Log.DEBUG, e);
                result = false;
			}
			catch (InvalidCredentialsException e)
			{
				LogHolder.log( Log.WARNING, "Invalid SSO login credentials: ", e);
                LogHolder.log(Log.DEBUG, e);
				result = false;
			}
			catch (ReportedException e)
			{
			    result = false;
			}
			catch(PDMException e)
			{
				// Validation failures, such as a non-SSO environment or a missing app ID, leave
				// this method wrapped a second time as "Failed to connect".
				throw new PDMException("Failed to connect", e,
                        PDMException.PDMExceptionMsgPrefix.TEAMCENTER_ERROR);
			}
			catch(LinkageError e)
			{
				throw new PDMException("Failed to connect", e,
                        PDMException.PDMExceptionMsgPrefix.TEAMCENTER_ERROR);
			}
		}
		return result;
	}

	/*
	 * Find the sign-on url from the pdm?.properties file.
	 */
	private String getSSOLoginURL()
	{
		// Loads the properties resource named by whichPropertiesFile from the classpath. A missing
		// resource makes Properties.load throw on a null stream; that is caught and logged, and
		// the empty Properties then yields null.
		String result = null;
		
		Properties p = new Properties();
		String resourceName = DatabaseInfo.whichPropertiesFile();
		InputStream resource = null;

		try
		{
			resource = SOAConnectionImpl.class.getResourceAsStream(resourceName);
			p.load(resource);
		}
		catch (Exception e)
		{
			// Ignore the error.
            LogHolder.log(Log.WARNING, "Cannot load ", resourceName);
		}
		finally
		{
			if (resource != null) 
			{
				try
				{
					resource.close();
				}
				catch (Exception e)
				{
				    LogHolder.debug(e);
				}
			}
			resource = null;
		}		
	
		result = p.getProperty("TC_SSO_LOGIN_URL");
		// An empty TC_SSO_LOGIN_URL is turned into null, so isSSOEnabled and connectSSO treat it
		// as not configured.
		if (ObjectUtil.isEmpty(result))
		{
			result = null;
		}			
		return result;
	}

	/*
	 * Find the sign-on application id from the pdm?.properties file.
	 */
	private String getSSOAppId()
	{
		// Reads the same properties resource again, here for TC_SSO_APP_ID; a failed load is
		// logged and gives null.
		String result = null;

		Properties p = new Properties();
		String resourceName = DatabaseInfo.whichPropertiesFile();
		InputStream resource = null;

		try
		{
			resource = SOAConnectionImpl.class.getResourceAsStream(resourceName);
			p.load(resource);
		}
		catch (Exception e)
		{
			// Ignore the error.
		    LogHolder.log(Log.WARNING, "Cannot load ", resourceName);
		}
		finally
		{
			if (resource != null) 
			{
				try
				{
					resource.close();
				}
				catch (Exception e)
				{
				    LogHolder.debug(e);
				}
			}
			resource = null;
		}		
	
		result = p.getProperty("TC_SSO_APP_ID");
		// An empty app ID counts as missing, which makes connectSSO throw "No SSO Application ID
		// found".
		if (ObjectUtil.isEmpty(result))
		{
			result = null;
		}			
		return result;
	}

	/*
	 * Create a new database connection.
	 */
	private Connection newConnection(DatabaseInfo db,
            CredentialManager cm) throws CADPDMException
	{
        LogHolder.entering("SOAConnectionImpl.newConnection");

        String protocol = null;
		String url = null;
		// The binding is always REST; only the protocol and URL depend on the database entry.
		String binding = "REST";

		if (db.protocol == null)
		{
			throw new PDMException("No protocol defined for " + db.name);
		}
		else if (db.protocol.equalsIgnoreCase("iiop"))
		{
			protocol = "IIOP";
			// For example, host "srv1", port 1572 and marker "tc" give "iiop:srv1:1572/tc".
			url = "iiop:" + db.host + ":" + db.port + "/" + db.marker;
		}
		else if (db.protocol.equalsIgnoreCase("http"))
		{
			protocol = "HTTP";
			// For HTTP the marker is taken as the complete server URL.
			url = db.marker;
		}
		else if (db.protocol.equalsIgnoreCase("tccs"))
		{
			protocol = "TCCS";
			// For TCCS the environment name stands in as the URL and is also passed below as the
			// TCCS_ENV_NAME option.
			url = db.name;
		}
		else
		{
			// A null or unrecognized protocol fails before any Connection is created, and the
			// caller wraps this as "Failed to connect".
			throw new PDMException("Unknown protocol " + db.protocol +
					" for " + db.name);
		}
		Connection result = new Connection(url, cm, binding, protocol);
        // The metacache option and the exception handler are set before the connection is
        // returned, so they apply from the very first login request.
        setMetacacheEnabled(result);
		result.setExceptionHandler(new SOAExceptionHandler());
		
		if (db.protocol.equalsIgnoreCase("tccs"))
		{
			result.setOption("TCCS_ENV_NAME", db.name);
		}
		
		// Compression is turned off only at suppression level 9999 or higher.
		if (LogHolder.getSuppressionLevel() >= 9999)
		{
			result.setOption("OPT_USE_COMPRESSION", "false");
		}
		
		LogHolder.exiting("SOAConnectionImpl.newConnection");
		return result;
	}
    private void loadDynamicCurrentID(){
        List<String> configuredColumns = OperationCollectionColumnHelper.getAllConfiguredColumns();
        // The policy is added only when the "alternateid" column is configured; it asks the server
        // to load current_id on every Item under the policy name "ipem_policy".
        if(configuredColumns.contains("alternateid")){
            String dynamicPropertyToLoad = "current_id";
            String objectType = "Item";
            String policyFileName = "ipem_policy";

            ObjectPropertyPolicy objectPropertyPolicy = new ObjectPropertyPolicy();
            PolicyProperty property = new PolicyProperty(dynamicPropertyToLoad);
            PolicyType policyType = new PolicyType(objectType);
            policyType.addProperty(property);
            objectPropertyPolicy.addType(policyType);
            try {
                SOAServiceManagerHolder.get().getSOAPropertyPolicyManager().addDynamicPolicy(policyFileName, policyFileName, objectPropertyPolicy, null);
            } catch (ProgrammerException | ParserConfigurationException | SAXException | IOException | PDMException e) {
                // A failure to add the policy is logged at INFO and does not stop the login.
                LogHolder.log(Log.INFO, "Failed to load dynamic policy: ", e); 
            }
        }
    }
    
    /**
     * Currently the only dynamic policy; processLoginResponse calls this after the default policy
     * has been set.
     */
    private void loadDynamicPolicies() {
        loadDynamicCurrentID();
    }
	/**
	 * Process a LoginResponse from the Teamcenter Session Service.
	 * @param connection - The Teamcenter Connection.
	 * @param ss - The SessionService
	 * @param response - A LoginResponse.
	 * @throws CADPDMException - An error occurred.
	 * @throws ReportedException - An error was already reported.
	 */
	private void processLoginResponse(Connection connection, 
			SessionService ss, Session.LoginResponse response) throws CADPDMException,
            ReportedException  
	{
        LogHolder.entering("SOAConnectionImpl.processLoginResponse");
        
		// Partial errors are handled before the connection is stored, so a failure here leaves the
		// session not connected.
		SOAExceptionHelper.handlePartialErrors(response.partialErrors);

		ServiceManager sm = ServiceManagerHolder.get();
		SOAConfig icfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
		SOAServiceManager ism = SOAServiceManagerHolder.get();
		SOARefreshManager rm = ism.getSOARefreshManager();

		// Update the operations monitor.
		OperationMonitor om = sm.getOperationMonitor();
		om.update(MSG_INITIALIZING_TEAMCENTER);
		
		// Set the connection.
		_connection = connection;
		
		/*
		 * Set these session state values locally:
		 * - maxOperationBracketTime
		 * - maxOperationBracketInactiveTime
		 * - usePolicyOnly (1)
		 */
		
		// If the session service session is not null
		if(ss != null)
		{
			int maxOperationTime = icfg.getMaxOperationBracketTime();
			int maxInactiveTime = icfg.getMaxOperationBracketInactiveTime();
			// Three session state values are sent in one call, for example a configured bracket
			// time of 600 becomes "600", and usePolicyOnly is always "1".
			com.teamcenter.services.strong.core._2007_12.Session.StateNameValue snv[] = new com.teamcenter.services.strong.core._2007_12.Session.StateNameValue[3];

			snv[0] = new com.teamcenter.services.strong.core._2007_12.Session.StateNameValue();
			snv[0].name = "maxOperationBracketTime";
			snv[0].value = Integer.toString(maxOperationTime);
			LogHolder.log(Log.DEBUG, "Value of preference maxOperationBracketTime is:"
					+ snv[0].value);
			
			snv[1] = new com.teamcenter.services.strong.core._2007_12.Session.StateNameValue();
			snv[1].name = "maxOperationBracketInactiveTime";
			snv[1].value = Integer.toString(maxInactiveTime);
			LogHolder.log(Log.DEBUG,"Value of preference maxOperationBracketInactiveTime is:" + snv[1].value);
			

			snv[2] = new com.teamcenter.services.strong.core._2007_12.Session.StateNameValue();
			snv[2].name = "usePolicyOnly";
			snv[2].value = Integer.toString(1);
			LogHolder.log(Log.DEBUG,"Value of preference usePolicyOnly is:" + snv[2].value);

			ServiceData sd = ss.setUserSessionState(snv);
			try {
				// Error 214180 in the returned service data is tolerated; any other error becomes
				// a PDMException carrying its message.
				int[] allowedErrorCodes = {214180};
				SOAExceptionHelper.handleServiceError(sd, allowedErrorCodes);
			} catch (SOAException e) {
				throw new PDMException(e.getLocalizedMessage());
			}
		}
		

		// Set the service Manager's SessionService.
		ism.setSessionService(ss);
		
		// If the user or group member property is not loaded, the failure is only logged and the
		// fields keep their current values.
		UserSession userSession = (UserSession) _connection.getModelManager().getUserSessionObject();
        if (userSession != null) {
            try {
                _user = (User) userSession.get_user();
                _groupMember = (GroupMember) userSession.get_fnd0groupmember();
            } catch (NotLoadedException e) {
                LogHolder.log(Log.DEBUG,
                        "User and/or GroupMember property not loaded on the UserSession Object : ", userSession);
            }
        }
        
        //Get the session group, role, project and syslog file information
        if(ss != null){
            try{
                com.teamcenter.services.strong.core._2007_01.Session.GetTCSessionInfoResponse infoResp = ss.getTCSessionInfo();
                if (infoResp != null)
                {
                    // Group, role and project are filled only where the stored value is empty, so
                    // values from the dialog or from updateGroupRoleAndProjectInfo are never
                    // overwritten.
                    if(ObjectUtil.isEmpty(_loginInfo[2]) && infoResp.group != null){
                        String groupName = infoResp.group.get_object_full_name();
                        if(!com.solneno.util.ObjectUtil.isEmpty(groupName))
                            _loginInfo[2] = groupName;
                    }
                    if(ObjectUtil.isEmpty(_loginInfo[3]) && infoResp.role != null){
                        String roleName = infoResp.role.get_role_name();
                        if(!com.solneno.util.ObjectUtil.isEmpty(roleName))
                            _loginInfo[3] = roleName;
                    }
                
                    if(ObjectUtil.isEmpty(_loginInfo[5]) && infoResp.project != null){
                        String projectId = infoResp.project.get_project_id();
                        if(!com.solneno.util.ObjectUtil.isEmpty(projectId))
                            _loginInfo[5] = projectId;
                    }
                    
                    HashMap extras = (HashMap)infoResp.extraInfo;
                    // The value is null when the server's extra info has no "syslogFile" entry.
                    _sysloglocation = (String)extras.get("syslogFile");
                    LogHolder.log(Log.INFO, "Teamcenter log:" + _sysloglocation);
                }
            }
            catch (ServiceException e){
                LogHolder.debug(e.getLocalizedMessage());
            }
            catch(NotLoadedException e){
                LogHolder.debug("Current session group or role information is not loaded");
            }
        }

        // Log the Plugin Version.
        LogHolder.log( Log.INFO, sm.getPDMOperationHandler().getVersionInfo());

		// Set the Property policy.
		ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();

		/*
		 * Download the configuration file from Teamcenter and load it.
		 */
		SOAConfigurationDownloadHelper spm = new SOAConfigurationDownloadHelper();
		// The file is downloaded first because loadAndValidateProperitesFile decides, from whether
		// that download succeeded, which configuration to load.
		spm.downloadConfigFileFromTeamcenter();		
		loadAndValidateProperitesFile(spm);	

		
		// The deferred-rename check runs only outside SWIM, so under SWIM the flags keep their
		// initial false values.
		if(!sm.isSwim()){
			/* Find whether the Deferred Rename feature is available
            * on the server and enabled in the configuration.
            */
			findIsDeferredRenameEnabled();
		}		
        
        /* Check out the integration license.
         */
        performLicenceCheck( ss);

		
		// Load the Attribute Mappings if the attribute synchronization is enabled.
		om.update(MSG_ATTRIBUTE_MAPPING);
		boolean tcAttrSync = sm.getConfig().isTCAttrubuteSyncEnabled();
		// With attribute sync enabled, the attribute policy is set before the mappings load, and
		// any failure while loading becomes a CADPDMException that aborts the rest of the login
		// setup.
		if (tcAttrSync) {			
			ism.getSOAPropertyPolicyManager().setTCAttributePropertyPolicy();
			try {
				SOAAttributeHelper.loadAttributeMappingsIntoSession();
			} catch (Exception e1) {
				throw new CADPDMException(e1.getLocalizedMessage());
			}
		}
		ism.getSOAPreferenceManager().loadPreDefinedPreferences();
		
        SOACreateDescriptor creatDesc = (SOACreateDescriptor) ism.getSOAPropertyDescriptorManager().getCreateDescriptor();
        // Create descriptors are loaded after preferences and policies are in place.
        creatDesc.loadDescriptors();


		/*
		 * Load all type icon images
		 */
        TypeIconManager tim = sm.getTypeIconManager();
		tim.downLoadIconForAllTypes();
        
        // Set the Default Property Policy.
		om.update(MSG_POLICY);
		
		// The default policy is set again after the attribute-sync policy, so it is the active
		// policy when the dynamic policies are added next.
		ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
		
		//Load dynamic policies for once since Teamcenter Session initialized
		loadDynamicPolicies();
		
		/*
		 * Set the POM cache refresh mode.
		 */ 
		om.update(MSG_REFRESH);
		// The POM cache refresh mode mirrors the refresh manager's auto-refresh setting.
		rm.setPOMCacheRefresh(rm.isAutoRefresh());
		
		loadTemplateModelsFromTC();
		// Runs last, so the BOM log, limits and stamps use the configuration loaded above.
		setPreferenceAfterLogin();
		
		 LogHolder.exiting("SOAConnectionImpl.processLoginResponse");
	}
        
	public void loadAndValidateProperitesFile(SOAConfigurationDownloadHelper spm) throws ConfigurationException
	{
        LogHolder.entering("SOAConnectionIMpl.loadAndValidateProperitesFile");
        ServiceManager sm = ServiceManagerHolder.get();
        sm.getResourceBundle();
        Config cfg = sm.getConfig();  

		FileSanitizer fileSanitizer  = new FileSanitizerImpl();  
		// The path is the download location, a backslash, the integration type and ".properties";
		// for example "C:\cache" and type "ipem" give "C:\cache\ipem.properties".
		File cachePropertiesFile = fileSanitizer.newFileLogError(spm.getConfigurationFileDownloadLocation(cfg.getIntegrationType())+"\\"+ cfg.getIntegrationType()+ ".properties");
		// When the download failed, a stale cached copy is deleted and the local configuration
		// files are loaded instead; with no cached copy nothing is reloaded or validated.
		if(SOAConfigurationDownloadHelper.isPropertiesFileDownloaded() == false)
		{
			if(cachePropertiesFile.exists())
			{
				cachePropertiesFile.delete();
				cfg.loadLocalConfigurationFiles(sm.getClass());
	            validateProperties();
			}
		}
		else
		{
            // After a successful download the whole directory is loaded, validated and the
            // resulting configuration is logged.
            cfg.loadFromDirectory(spm.getConfigurationFileDownloadLocation(cfg.getIntegrationType()));    
            validateProperties(); 
            LogHolder.log(cfg);
		}
        LogHolder.exiting("SOAConnectionIMpl.loadAndValidateProperitesFile");
	}
	
	public void validateProperties()
	{
        ServiceManager sm = ServiceManagerHolder.get();   
        Config cfg = sm.getConfig();
        ResourceBundle rb = sm.getResourceBundle();
		// The warning is shown only when the loaded configuration reports changed start-up
		// properties, with a single button taken from the bundle.
		if (cfg.isStartUpProperitesModified())
        {
			ServiceManagerHolder.get().getAlertHandler().confirm(AlertHandler.WARNING, rb.getString(MSG_START_UP_PROPERTIES_MODIFIED), new String[]{rb.getString(BUTTON_FOR_START_UP_ALERT_MESSAGE)});	
		}		
	}
	
	public void setPreferenceAfterLogin()
	{
        ServiceManager sm = ServiceManagerHolder.get();
        Config cfg = sm.getConfig();		
		setBomFile();		
		initializeLimit();		
		// Stamps are disabled exactly when debug stamps are off in the configuration.
		sm.getCADOperationHandler().setDisableStamps(!cfg.getDebugStamps());		
	}
	
	public void initializeLimit() 
	{
        Config cfg = ServiceManagerHolder.get().getConfig();
		// Two separate limits: one for levels in hierarchical traversals, one for search
		// operations.
		InterruptibleOperationHelper.setLimit(InterruptibleOperationHelper.HierarchicalTraversalOperation.class,cfg.getLimitLevels());
		InterruptibleOperationHelper.setLimit(InterruptibleOperationHelper.SearchOperation.class,cfg.getLimitSearch());
	}
	
	public void setBomFile()
	{
        Config cfg = ServiceManagerHolder.get().getConfig();
		// Log slot 1 gets a new BOM flat-file log each time this runs, built from the file,
		// separator and enable flag in the configuration.
		FlatFileLogHolder.set(1,new FlatFileLogImpl(cfg.getBomLogFile(null),cfg.getBomLogSeparator(),cfg.getBomLogEnable()));
	}
	
    /*
    * Get the integration license from the TC server.
    */
    private void performLicenceCheck( SessionService ss) 
	    throws PDMException, ReportedException         
    {
        SOAServiceManager ism = SOAServiceManagerHolder.get();
        IntegrationManagementService im = ism.getIntegrationManagementService();        
        ServiceManager sm = ServiceManagerHolder.get();
        int numLicPurchased = 0;
        IntegrationManagement.ConnectResponse cr = null;
        String error = null;
        try 
        {
            // For IPEM, init_get gives the number of purchased licenses, which is logged at level
            // 3.
            if(LICENSE_NUMBER == IPEM_LICENSE_NUMBER){
                IPEMLicenseUtil license_IPEM = new IPEMLicenseUtil(ss, im);
                error = sm.getResourceBundle().getString(MSG_LICENSE_INIT);                
                numLicPurchased = license_IPEM.init_get();
                LogHolder.log( 3, "Licenses: " + numLicPurchased);
            }

            // For SWIM the returned text becomes the failure message; on the enterprise path it is
            // null.
            if(LICENSE_NUMBER == SWIM_LICENSE_NUMBER){
               error = checkSwimLicense(ss, im);
            }
        } catch (SOAException e) {
            LogHolder.log(0,e);
            throw new PDMException(error, e);
        } catch (ReportedException ex) {
            throw ex;
        }
        catch (Exception e)
        {
            LogHolder.log(0,e);
            throw new PDMException(error, e);
        }
        
    }

    private String checkSwimLicense(SessionService ss, IntegrationManagementService im) throws Exception, ReportedException{
        ServiceManager sm = ServiceManagerHolder.get();    
        String licenseError = null;    
        int numLicRemaining = -1;
        // The enterprise check also turns on enterprise features; its failure alerts the user and
        // ends the login with ReportedException.
        if (sm.getConfig().getImanEnterprise())
        {
            try{
                numLicRemaining = checkSWIMEnterpriseLicense(ss, im);
                sm.getIntegrationCharacteristics().setEnterpriseFeaturesEnabled(true);
            } catch (Exception e){
                LogHolder.log(0, "Error Occurred During Swim Enterprise License Check", e.getStackTrace());
                ServiceManagerHolder.get().getAlertHandler().alert( 0, MSG_ENTERPRISE_LICENSE_FAIL, MSG_ENTERPRISE_LICENSE_FAIL_DETAILS);				
                throw new ReportedException();
            }
        }
        else
        {
            SWIMLicenseUtil license_SWIM = new SWIMLicenseUtil(ss, im);
            licenseError = sm.getResourceBundle().getString(MSG_LICENSE_INIT);
            // If SWIMLicenseUtil fails, SWIMLicenseUtil2 is tried; only when both fail is the user
            // alerted and ReportedException thrown.
            try{
                numLicRemaining = license_SWIM.init_get();
            } catch (Exception e){
                SWIMLicenseUtil2 license_SWIM2 = new SWIMLicenseUtil2(ss, im);
                try{
                    numLicRemaining = license_SWIM2.init_get();
                } catch (Exception ex){
                    LogHolder.log(0, "Error Occurred During Swim Basic License Check", e.getStackTrace());
                    ServiceManagerHolder.get().getAlertHandler().alert( 0, MSG_LICENSE_FAIL, MSG_LICENSE_FAIL_DETAILS);				
                    throw new ReportedException();
                } 
            }
        }
        // Logs the count from whichever check succeeded; licenseError is non-null only on the
        // basic path.
        LogHolder.log( 3, "License: " + numLicRemaining);
        return licenseError;
    }
    
    private int checkSWIMEnterpriseLicense(SessionService ss, IntegrationManagementService im) throws Exception{
        SWIMEnterpriseLicenseUtil license_SWIM = new SWIMEnterpriseLicenseUtil(ss, im);        
        return license_SWIM.init_get();
    }

    /*
     * Get ETS connection 
     */
    public Connection getETSConnection()
    {
        // Static, so the value returned is the one most recently set through any instance.
        return _etsconnection;
    }

    /**
     * Set the ETS connection
     */
    public void setETSConnection(Connection conn)
    {
        _etsconnection = conn;
    }
	@Override
	public String invokeJSON(String service, String operation, String message) {
		if (_jsonSender == null) {
			// The JSON sender is created once from the current connection and cached; it is
			// reset on disconnect, so the next login gets a new sender.
			_jsonSender = _connection.getAlternateSender("JsonTunnel");
		} 
		// Requires a stored connection on the first call, since the sender is taken from it; the
		// result is cast to String.
		return (String) _jsonSender.invoke(service,operation,message, null, null);
		
	}
    /*
	 * Find out if the server offers the Deferred Rename feature and
	 * whether it is enabled in the configuration.
	 */
    private void findIsDeferredRenameEnabled()
    {
    	SOAConfig icfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
    	// The server is queried only when deferred rename is enabled for open or save in the
    	// configuration.
    	if(icfg.getDeferredRenameEnableOnOpen() || icfg.getDeferredRenameEnableOnSave())
    	{
	    	try {
                SOAServiceManager ism = SOAServiceManagerHolder.get();
	    		com.teamcenter.services.strong.core._2006_03.Session.GetAvailableServicesResponse resp = ism.getSessionService().getAvailableServices();
	    		if ((resp != null) && (resp.serviceNames != null)) {
	    			for (int i = 0; i < resp.serviceNames.length; i++) {
	    				// The feature counts as available when the server lists this createObjects
	    				// operation; the toolkit flag is set only together with the on-open flag.
	    				if ("Core-2008-06-DataManagement.createObjects".equals(resp.serviceNames[i])) {
	    					if(icfg.getDeferredRenameEnableOnOpen()){
				    			_isDrEnabledOnOpen = true;
				    			if(icfg.getDeferredRenameEnabledByToolkit()){
				    				_isDrEnabledByToolkit = true;
				    			}
		    				}
		    				if(icfg.getDeferredRenameEnableOnSave()){
				    			_isDrEnabledOnSave = true;		    		
		    				}
	    					break; 
	    				}     
	    			}
	    		}
	    	} catch (Exception ex) {	
	    		// A failed query is logged and leaves the flags unchanged; the debug lines below
	    		// always run.
	    		LogHolder.log( Log.ERROR, ex);
	    	}    	
    	}
		LogHolder.debug( "Deferred Rename Enabled on Open: " + _isDrEnabledOnOpen);
		LogHolder.debug( "Deferred Rename Enabled on Save: " + _isDrEnabledOnSave);
		LogHolder.debug( "Deferred Rename Enabled by Pro/TOOLKIT: " + _isDrEnabledByToolkit);
    }
    
    public boolean isDeferredRenameEnabledOnOpen() 
    {
    	return _isDrEnabledOnOpen;
    }
    
    /*
     * This function implies if the Deferred Rename feature
     * is enabled on save. 
     */
    public boolean isDeferredRenameEnabledOnSave() 
    {
    	return _isDrEnabledOnSave;
    }
    
    /*
     * This function implies if the deferred rename feature is enabled
     * by Pro/E TOOLKIT. 
     */
    public boolean isDeferredRenameEnabledByToolkit() 
    {
    	return _isDrEnabledByToolkit;
    }
	/* Whether both group and role were given in the login dialog.
	 */
	public boolean isGroupRoleLogged()
	{
		// Set only by the dialog path in connect(); SSO logins leave it at its previous value.
		return _isGroupRoleUsed;
	}
	
	/* Get the stored login information.
	 */
	public String[] getloginInfo()
	{
		// Returns the shared static array itself, so changes made by a caller alter the stored
		// login info for every instance.
		return _loginInfo;
	}
	
	public void updateGroupRoleAndProjectInfo(String group, String role, String projectId){
		// A null argument leaves the entry unchanged, while an empty string overwrites it.
		if(group != null)
			_loginInfo[2] = group;
		if(role != null)
			_loginInfo[3] = role;	
		if(projectId != null)
			_loginInfo[5] = projectId;	
	}
	
	
	/*
	 * Enables or disables the metadata-cache. It can be enabled/disabled by the preference.
     */
    private void setMetacacheEnabled(Connection conn)
    {
        SOAConfig cfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
        // The option is always set explicitly, to "true" or "false", so the library default never
        // applies.
        if (cfg.getMetacacheEnabled())
        {
            conn.setOption("OPT_USE_CLIENT_META_MODEL_CACHE", "true");
            LogHolder.debug("Teamcenter client Meta-cache enabled");
        }
        else
        {
            conn.setOption("OPT_USE_CLIENT_META_MODEL_CACHE", "false");
            LogHolder.debug("Teamcenter client Meta-cache disabled");
        }
    }	
    
        /* Checks whether the error returned from the server is the
         * "Not supported language" error, so the login can be retried
         * with language en_US.
         */
        private boolean isNotSupportedLanguageError(InvalidCredentialsException e, 
                String localeStr)
        {
            boolean result = false;
            com.teamcenter.schemas.soa._2006_03.exceptions.Error errorCode = e.getError();
            // Exactly these two level and code pairs are treated as the unsupported-language error
            // that triggers the en_US retry.
            if ((errorCode.level == 2 && errorCode.code == 128002) ||
                    (errorCode.level == 3 && errorCode.code == 128001))
            {
                LogHolder.debug("Not supported language ", localeStr, 
                    " error thrown; will attempt to login using en_US");
                result = true;
            }
            return result;
        }
        
        /**
         * Get the last used database information
         * @return DatabaseInfo - the last connected database.
         */
        public DatabaseInfo getKnownDatabaseInfo() 
        {
            // Static, so this is the database most recently stored by any instance, or null before
            // any connect.
            return _knownDatabaseInfo;
        }
        /**
        * Loading the Pro/E CAD templates in to SWIM if CAD template is enabled.
        */
        public void loadTemplateModelsFromTC()
        {
            // Templates are exported only under SWIM and only while loading on connect is enabled.
            if (ServiceManagerHolder.get().isSwim() && _loadCADTemplatesOnConnectEnabled)
            {
                TemplateModelExporter templateModelExporter = new TemplateModelExporter();
                templateModelExporter.exportTemplateModels();
            }
        }
        
        /**
         * Find out if the logged in user is infodba.
         * @return true or false;
         */
        public boolean isInfodbaUser()
        {   
            boolean result = false;
            String connectionUser = getUserName();
            // A null or empty user name gives false; otherwise the match ignores case.
            if(!ObjectUtil.isEmpty(connectionUser) && connectionUser.equalsIgnoreCase("infodba")){
                result = true;        
            }  
            return result;
        }
        
        /**
        * Enable or disable loading the CAD templates on connect.
        */
        public void setLoadCADTemplatesOnConnectEnabled(boolean enable)
        {
            // Affects only logins that finish after this call, since processLoginResponse checks
            // the flag through loadTemplateModelsFromTC.
            _loadCADTemplatesOnConnectEnabled = enable;        
        }
        public Session.Credentials getCredentials(String user, String password,
				String group, String role, String discriminator, String locale) {
			Session.Credentials credentials = new Session.Credentials();
			credentials.user = user;
			credentials.password = password;
			// Null group or role becomes an empty string; user, password, discriminator and locale
			// are passed through as given.
			credentials.group = group == null ? "" : group;
			credentials.role = role == null ? "" : role;

			credentials.descrimator = discriminator;
			credentials.locale = locale;
			return credentials;
		}

        public String getSyslogLocation(){
            // Empty before the first login, and null after a login whose session info lacked a
            // syslog entry.
            return _sysloglocation;
        }
        

}
