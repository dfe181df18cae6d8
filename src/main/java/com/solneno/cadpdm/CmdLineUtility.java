package com.solneno.cadpdm;

import com.solneno.util.ArgumentParser;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;

import java.util.Iterator;

/**
 * Base class for a command line utility doing Teamcenter and CAD integration. Establishes a
 * standard way of starting the integration (startCAD,...) and cleaning it up (endCAD).
 */
public class CmdLineUtility
{
    public static final String ARG_USER = "u";
    public static final String ARG_PASS = "p";
    public static final String ARG_GROUP = "g";
    public static final String ARG_ROLE = "role";

    private String _serverName = null;
    private boolean _connectedtoPDM = false;
    private String _passwd = null;
    private String _user = null;
    private String _group = "";
    private String _role = "";
    
    private ArgumentParser _parser = null;

    private PDMCmdLineUtilityHandler _pdmCmdLineUtilityHandler = null;
    private CADCmdLineUtilityHandler _cadCmdLineUtilityHandler = null;

    /**
     * Get the group used to connect to PDM.
     */
    public String getGroup()
    {
        return _group;
    }

    /**
     * Set the group to use in connecting to PDM.
     * 
     * @param group
     *            group name
     */
    public void setGroup(String group)
    {
        _group = group;
    }

    /**
     * Get the role used to connect to PDM.
     */
    public String getRole()
    {
        return _role;
    }

    /**
     * Set the role to use in connecting to PDM.
     * 
     * @param role
     *            role name
     */
    public void setRole(String role)
    {
        _role = role;
    }

    /**
     * Set the name of the user used in connecting to PDM.
     * 
     * @param user
     *            user name
     */
    public void setUserName(String user)
    {
        _user = user;
    }

    /**
     * Get the name of the user logged into PDM.
     */
    public String getUserName()
    {
        return _user;
    }

    /**
     * Set the password to use in connecting to PDM.
     * 
     * @param passwd
     *            password
     */
    public void setPassword(String passwd)
    {
        _passwd = passwd;
    }

    /**
     * Get the password to use in connecting to PDM.
     */
    public String getPassword()
    {
        return _passwd;
    }

    /**
     * Set whether the utility has connected to PDM or not.
     * 
     * @param connected
     *            connected to PDM value
     */
    public void setConnectedToPDM(boolean connected)
    {
        _connectedtoPDM = connected;
    }

    /**
     * Get whether we are logged in to PDM.
     */
    public boolean isConnectedToPDM()
    {
        return _connectedtoPDM;
    }

    /**
     * Get the name of the Teamcenter server.
     */
    public String getServerName()
    {
        return _serverName;
    }

    /**
     * Set the PDM Server name.
     * 
     * @param serverName
     *            server name
     */
    public void setServerName(String serverName)
    {
        _serverName = serverName;
    }

    /**
     * Get the command line utility handler.
     */
    public PDMCmdLineUtilityHandler getPDMUtilityHandler()
    {
        return _pdmCmdLineUtilityHandler;
    }

    /**
     * Set the command line utility handler used in the sub classes.
     * 
     * @param pdmUtilityHandler
     *            the PDM Utility handler
     */
    public void setPDMUtilityHandler(PDMCmdLineUtilityHandler pdmUtilityHandler)
    {
        _pdmCmdLineUtilityHandler = pdmUtilityHandler;
    }

    /**
     * Get the CAD utility handler.
     */
    public CADCmdLineUtilityHandler getCADUtilityHandler()
    {
        return _cadCmdLineUtilityHandler;
    }

    /**
     * Set the command line utility handler used in the sub classes.
     * 
     * @param CADUtilityHandler
     *            the CAD utility handler
     */
    public void setCADUtilityHandler(CADCmdLineUtilityHandler CADUtilityHandler)
    {
        _cadCmdLineUtilityHandler = CADUtilityHandler;
    }

    /**
     * Pulls values such as username, password, group and role from the command line arguments and sets
     * them to the correct fields. If required arguments not passed, call parser.usage() and exit.
     */
    public void parsePDMConnectionArguments(ArgumentParser parser) throws ReportedException
    {
        // Every option the parser returns is walked; options other than user, password, group and
        // role are ignored here so subclasses can read their own from the same parser. A repeated
        // option overwrites the earlier value, so the last one wins.
        for (Iterator optionIter = parser.getOptionIterator(); optionIter.hasNext();)
        {
            ArgumentParser.OptionValue ov = (ArgumentParser.OptionValue) optionIter.next();
            String option = ov.getOption();
            if (option.equals(ARG_USER))
            {
                setUserName(ov.getValue());
            }
            else if (option.equals(ARG_PASS))
            {
                String passwd = ov.getValue();
                setPassword(passwd);
            }
            else if (option.equals(ARG_GROUP))
            {
                setGroup(ov.getValue());
            }
            else if (option.equals(ARG_ROLE))
            {
                setRole(ov.getValue());
            }
        }

        // Only the user name is required. Password, group and role may stay at their defaults:
        // null for the password, empty strings for group and role.
        if (ObjectUtil.isEmpty(_user))
        {
            System.err.println("Teamcenter user name is required");
            parser.usage();
            // Exits with status 1 after printing usage. The throw below is never reached at run
            // time; it only gives the compiler a path that leaves the method.
            System.exit(1);

            // the above should always exit, so to aid compiliers
            // that don't understand that we will throw a
            // ReportedException to force this function to exit.
            throw new ReportedException();
        }
    }

    /**
     * Get the argument parser.
     */
    public ArgumentParser getArgumentParser()
    {
        // Built lazily on the first call and cached, so subclasses that define extra options on
        // the returned parser add them to this same instance.
        if (_parser == null)
        {
            _parser = new ArgumentParser();
            _parser.define(ARG_USER, "username", 5);
            _parser.define(ARG_PASS, "password", 5);
            // The password option is marked hidden, so the parser does not show its value.
            _parser.hideValue(ARG_PASS);
            _parser.define(ARG_GROUP, "groupname", 5);
            _parser.define(ARG_ROLE, "rolename", 5);
        }

        return _parser;
    }

    /**
     * Connect to PDM with the given user credentials.
     */
    public void connect() throws ReportedException, CADPDMException
    {
        // Requires a PDM handler to have been set beforehand; there is no null check here, unlike
        // the CAD handler. The connected flag takes whatever the handler returns, so a failed
        // login leaves it false rather than throwing.
        boolean isConnected = _pdmCmdLineUtilityHandler.connect(getUserName(), getPassword(), getGroup(), getRole(), getServerName());
        setConnectedToPDM(isConnected);
    }

    /**
     * Start any CAD systems applicable to running this utility.
     */
    public void startCAD() throws Exception
    {   
        // A CAD handler is optional; utilities that need no CAD session leave it null, and start
        // and end then do nothing.
        if (_cadCmdLineUtilityHandler != null)
        {
            _cadCmdLineUtilityHandler.startCAD();
        }
    }
    
    /**
     * Handles any cleanup of CAD systems since the utility is complete. 
     */
    public void endCAD()
    {
        if (_cadCmdLineUtilityHandler != null)
        {
            _cadCmdLineUtilityHandler.endCAD();
        }
    }
}
