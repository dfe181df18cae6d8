/*
 * Drives a command-line bulk export against a PDM server. setUp must run first: it parses the
 * arguments, loads extra preference files, opens the log and then applies the remaining options.
 * execute runs next: it connects, applies the options that need a live session, and runs the
 * inherited export inside a bracket. It then shuts the service manager down. Both phases share the
 * single _parser, whose parsed options are walked in three separate passes, and each phase returns
 * 0 or 1 as the process status.
 */
package com.solneno.cadpdm.soa.export;

import com.solneno.cadpdm.AbstractConfig;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationMonitorImpl;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.UtilityCacheWorkspaceManager;
import com.solneno.cadpdm.soa.DatabaseInfo;
import com.solneno.cadpdm.soa.SOABracketHelper;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.cadpdm.soa.SOADependencyCollector;
import com.solneno.cadpdm.soa.SOAGroupMemberManager;
import com.solneno.util.ArgumentParser;
import com.solneno.util.EchoLog;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerCancelledException;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ReportedException;
import com.solneno.util.StrictBoolean;
import com.solneno.util.UserCancelException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * The base class for Bulk Export.
 */
public class BulkExport extends DefaultExporter
{
	/**
	 * Option names passed to _parser.define and matched by string equality in the parse loops, so
	 * renaming one changes the command-line flag itself.
	 */
	public static final String ARG_AS_SAVED = "as_saved";
    public static final String ARG_AS_SAVED_RELATION = "as_saved_relation";
    /**
     * A resource bundle key rather than an option name; the actual flag is whatever the bundle
     * maps this key to, looked up in both parse passes.
     */
    public static final String DATA_AS_SAVED_MASTER = "com.solneno.cadpdm.soa.export.BulkExport.dataMasterAsSaved";
    public static final String ARG_CHANGE_ID = "change_id";
    public static final String ARG_CHECKOUT = "checkout";
    public static final String ARG_CHECKOUT_RELATED = "checkout_related";
    public static final String ARG_CONFIG = "config";
    public static final String ARG_DRY_RUN = "dry_run";
    public static final String ARG_DELETE_FILES = "delete_files";
    public static final String ARG_SKIP_FILES = "skip_files";
    public static final String ARG_EXPORT = "export";
    public static final String ARG_EXPORT_DIR = "export_dir";
    public static final String ARG_EXPORT_RELATED = "export_related";
    public static final String ARG_FILTER = "filter";
    public static final String ARG_GROUP = "g";
    public static final String ARG_HELP = "help";
    /**
     * Reuses the inherited item-id key as the flag name, so the command line and the instruction
     * input share the same spelling.
     */
    public static final String ARG_ITEM = KEY_ITEM_ID;
    public static final String ARG_LEVELS = "levels";
    public static final String ARG_LOG = "log";
    public static final String ARG_LOGIN = "login";
    public static final String ARG_MARKER = "marker";
    public static final String ARG_ARRANGEMENT = "arrangement";
    public static final String ARG_NAME = "model_name";
    public static final String ARG_NO_FILTERS = "no_filters";
    public static final String ARG_OUTPUT = "output";
    public static final String ARG_PASS = "p";
    public static final String ARG_PRECISE_IS_IMPRECISE = "precise_is_imprecise";
    public static final String ARG_PRECISE_RELATION_IS_IMPRECISE = "precise_relation_is_imprecise";
    /**
     * Bundle key for the master-imprecise flag, resolved the same way as DATA_AS_SAVED_MASTER.
     */
    public static final String DATA_PRECISE_MASTER_IS_IMPRECISE = "com.solneno.cadpdm.soa.export.BulkExport.dataMasterImprecise";
    public static final String ARG_PREFERENCES = "preferences";
    public static final String ARG_SITE_PREFERENCES = "site_preferences";
    public static final String ARG_USER_PREFERENCES = "user_preferences";
    public static final String ARG_WORK_PREFERENCES = "work_preferences";
    public static final String ARG_COMMENT = "comment";
    public static final String ARG_REASON = "reason";
    public static final String ARG_REV = KEY_ITEM_REV;
    public static final String ARG_ROLE = "role";
    public static final String ARG_PROJECT = "project";
    public static final String ARG_SERVERHOST = "serverhost";
    public static final String ARG_SERVERNAME = "servername";
    public static final String ARG_SUMMARY = "summary";
    public static final String ARG_TYPE = "model_type";
    public static final String ARG_USER = "u";
    public static final String ARG_INCOMPLETE_OPERATION_FATAL = "incomplete_operation_fatal";
    public static final String ARG_INCOMPLETE_OPERATION_OK = "incomplete_operation_ok";
    public static final String ARG_BCKGROUND_EXPORT = "backgroundexport";
    public static final String ARG_PROGRESS_MONITOR = "progressmonitor";
    
	/**
	 * Message keys handed to AlertHandler.alertWithLogPath when execute fails with a
	 * ProgrammerCancelledException or any other Exception.
	 */
	public static final String MSG_EXPORT_EXCEPTION = "com.solneno.cadpdm.soa.export.BulkExport.msgExportException";
	public static final String MSG_EXPORT_EXCEPTION_DETAILS = "com.solneno.cadpdm.soa.export.BulkExport.msgExportExceptionDetails";
	
	

    /**
     * Whether to attempt to log in interactively
     */
    private boolean _login = false;

    /**
     * Username for export connection
     */
    private String _user = null;

    /**
     * Password for export connection
     */
    private String _passwd = null;

    /**
     * Name of group for export connection, or default group if not specified
     */
    private String _group = "";

    /**
     * Name of role for export connection, or default role if not specified
     */
    private String _role = "";

    /**
     * Project id applied after connecting; the empty default means no project is set.
     */
    private String _project = "";

    /**
     * The application name
     */
    private String _appName = "imanexport";

    /**
     * The preferences paths from which preferences will be read
     */
    private ArrayList _prefPaths = new ArrayList();

    /**
     * The log file name
     */
    private String _logName = "imanexport.txt";

    /**
     * Filled from -serverhost in parseArgumentsAfterLog; in this class it is only read back
     * through getServerHost.
     */
    private String _serverHost = null;
    /**
     * Chooses which DatabaseInfo execute connects with; empty or null selects the default
     * database.
     */
    private String _serverName = null;

    private String _marker = null;

    /**
     * Resolved in execute from _serverName before any connection attempt.
     */
    private DatabaseInfo databaseInfo = null;

    /**
     * Parses once in parseArgumentsBeforeLog; later passes only iterate the stored option values,
     * so every option must be defined before parse is called.
     */
    private ArgumentParser _parser = new ArgumentParser();

    /**
     * Add a config (preference file) path
     * @param path the preferences file
     */
    public void addPreferences(String path)
    {
        // Paths keep their insertion order and setUp loads them in that order.
        _prefPaths.add(path);
    }

    /**
     * Get the user name
     * @return the value of field _user
     */
    protected String getUser()
    {
        return _user;
    }

    /**
     * Get the password
     * @return the value of field _passwd
     */
    protected String getPasswd()
    {
        return _passwd;
    }

    /**
     * Get the group name
     * @return the value of field _group
     */
    protected String getGroup()
    {
        return _group;
    }

    /**
     * Get the role name
     * @return the value of field _role
     */
    protected String getRole()
    {
        return _role;
    }

    /**
     * Get the database server host
     * @return the value of field _serverHost
     */
    protected String getServerHost()
    {
        return _serverHost;
    }

    /**
     * Get the database server name
     * @return the value of field _serverName
     */
    protected String getServerName()
    {
        return _serverName;
    }

    /**
     * Get the marker
     * @return the value of field _marker
     */
    protected String getMarker()
    {
        return _marker;
    }

    /**
     * Get the name of this application
     * @return the name
     */
    public String getAppName()
    {
        return _appName;
    }

    /**
     * Get the argument parser
     * @return the parser
     */
    public ArgumentParser getParser()
    {
        return _parser;
    }

    /**
     * Print a usage error message and exit
     * @param status the status with which to exit
     */
    public void usage(int status)
    {
        // Prints the app name, the parser's generated option summary and a trailing file list,
        // then ends the JVM, so code after a usage call never runs.
        System.err.print("Usage: \n");
        System.err.print(_appName);
        System.err.print(_parser.usage());
        System.err.print(" file1 file2 ...");
        System.err.println();
        System.exit(status);
    }

    /**
     * Define all options, parse the arguments and handle those needed before log creation
     * @param args the command line arguments, minus the application name
     */
    protected void parseArgumentsBeforeLog(String[] args)
    {
    	// The two bundle-driven option names must be looked up before defining, because define and
    	// the later equality checks use the resolved strings.
    	ServiceManager sm = ServiceManagerHolder.get();
    	ResourceBundle rb = sm.getResourceBundle();
    	String argPreciseMasterIsImprecise = rb.getString(DATA_PRECISE_MASTER_IS_IMPRECISE);
        String argAsSavedMaster = rb.getString(DATA_AS_SAVED_MASTER);

        // Options given a value placeholder take an argument; those given StrictBoolean or Integer
        // have their values read via getValueObject and cast to that type in the later loops.
        _parser.define(ARG_LOGIN, 1);

        _parser.define(ARG_USER, "username", 2);

        _parser.define(ARG_PASS, "password", 0);
        _parser.hideValue(ARG_PASS);

        _parser.define(ARG_GROUP, "groupname", 4);

        _parser.define(ARG_ROLE, "rolename", 5);

        _parser.define(ARG_PROJECT, "project_id", 5);

        _parser.define(ARG_HELP, 5);

        _parser.define(ARG_SITE_PREFERENCES, "true|false", StrictBoolean.class, 5);
        _parser.hideOption(ARG_SITE_PREFERENCES);

        _parser.define(ARG_USER_PREFERENCES, "true|false", StrictBoolean.class, 5);
        _parser.hideOption(ARG_USER_PREFERENCES);

        _parser.define(ARG_WORK_PREFERENCES, "true|false", StrictBoolean.class, 5);
        _parser.hideOption(ARG_WORK_PREFERENCES);

        _parser.define(ARG_PREFERENCES, "path", 5);
        _parser.hideOption(ARG_PREFERENCES);
        
        _parser.define(ARG_DELETE_FILES, 1);
        _parser.define(ARG_SKIP_FILES, 1);
        _parser.define(ARG_EXPORT_DIR, "path", 5);
        
        _parser.define(ARG_EXPORT, "true|false", StrictBoolean.class, 1);
        _parser.define(ARG_EXPORT_RELATED, "true|false", StrictBoolean.class, 5);
       _parser.define(ARG_BCKGROUND_EXPORT,"true|false",StrictBoolean.class, 5);
       _parser.hideOption(ARG_BCKGROUND_EXPORT);
       
       _parser.define(ARG_PROGRESS_MONITOR,"true|false",StrictBoolean.class, 5);
       _parser.hideOption(ARG_PROGRESS_MONITOR);

        _parser.define(ARG_CHECKOUT, "true|false", StrictBoolean.class, 1);
        _parser.define(ARG_CHECKOUT_RELATED, "true|false", StrictBoolean.class, 5);

        _parser.define(ARG_CHANGE_ID, "string", 1);
        _parser.define(ARG_COMMENT, "string", 5);
        _parser.define(ARG_REASON, "string", 5);
        _parser.hideOption(ARG_REASON);

        _parser.define(ARG_AS_SAVED, 5);
        _parser.hideOption(ARG_AS_SAVED);

        _parser.define(ARG_AS_SAVED_RELATION, "true|false", StrictBoolean.class, 5);
        _parser.hideOption(ARG_AS_SAVED_RELATION);

        // Defined under the bundle-resolved name, so the flag users type is the localized string,
        // not DATA_AS_SAVED_MASTER itself.
        _parser.define(argAsSavedMaster, "true|false", StrictBoolean.class, 5);
        _parser.hideOption(argAsSavedMaster);
        
        _parser.define(ARG_CONFIG, "rule", 1);

        _parser.define(ARG_PRECISE_IS_IMPRECISE, 5);
        _parser.hideOption(ARG_PRECISE_IS_IMPRECISE);

        _parser.define(ARG_PRECISE_RELATION_IS_IMPRECISE, "true|false", StrictBoolean.class, 5);
        _parser.hideOption(ARG_PRECISE_RELATION_IS_IMPRECISE);
 
        _parser.define(argPreciseMasterIsImprecise, "true|false", StrictBoolean.class, 5);
        _parser.hideOption(argPreciseMasterIsImprecise);

        // Filter and BOM level options
        _parser.define(ARG_NO_FILTERS, 1);
        _parser.define(ARG_FILTER, "name", 1);
        _parser.define(ARG_LEVELS, "limit", Integer.class, 5);

        _parser.define(ARG_ITEM, "id", 1);
        _parser.define(ARG_REV, "id", 5);

        _parser.define(ARG_NAME, "name", 1);
        _parser.define(ARG_TYPE, "datasetType", 5);

        _parser.define(ARG_DRY_RUN, 1);
        _parser.define(ARG_OUTPUT, "instructionfile", 1);
        _parser.define(ARG_LOG, "logfile", 1);
        _parser.define(ARG_SUMMARY, 5);

        _parser.define(ARG_INCOMPLETE_OPERATION_FATAL, 8);
        _parser.define(ARG_INCOMPLETE_OPERATION_OK, 7);

        _parser.define(ARG_MARKER, "markername", 1);
        _parser.hideOption(ARG_MARKER);

        _parser.define(ARG_SERVERHOST, "hostname", 0);
        _parser.hideOption(ARG_SERVERHOST);

        _parser.define(ARG_SERVERNAME, "servername", 5);
        
        _parser.define(ARG_ARRANGEMENT, "arrangement", 5);

        try
        {
            // A malformed command line prints the parser's message and exits with status 1 through
            // usage.
            _parser.parse(args);
        }
        catch (IllegalArgumentException ex)
        {
            System.err.println(ex.getLocalizedMessage());
            usage(1);
        }

        // First pass handles only what must exist before the log and config: help, log file name,
        // preference paths, config load flags and the progress monitor; all other options are left
        // for parseArgumentsAfterLog.
        for (Iterator optionIter = _parser.getOptionIterator(); optionIter.hasNext();)
        {
            ArgumentParser.OptionValue ov = (ArgumentParser.OptionValue) optionIter.next();
            String option = ov.getOption();
            if (option.equals(ARG_HELP))
            {
                usage(0);
            }
            else if (option.equals(ARG_LOG))
            {
                _logName = ov.getValue();
            }
            else if (option.equals(ARG_PREFERENCES))
            {
                addPreferences(ov.getValue());
            }
            else if (option.equals(ARG_SITE_PREFERENCES))
            {
                // These static flags are set before setUp first calls sm.getConfig, so they are in
                // place when the configuration is obtained.
                AbstractConfig.setLoadInstall(((StrictBoolean) ov.getValueObject()).booleanValue());
            }
            else if (option.equals(ARG_USER_PREFERENCES))
            {
                AbstractConfig.setLoadHome(((StrictBoolean) ov.getValueObject()).booleanValue());
            }
            else if (option.equals(ARG_WORK_PREFERENCES))
            {
                AbstractConfig.setLoadCurrent(((StrictBoolean) ov.getValueObject()).booleanValue());
            }
            else if (option.equals(ARG_PROGRESS_MONITOR))
            {
            	setProgressMonitor (((StrictBoolean) ov.getValueObject()).booleanValue());
            }
        }
        
        // Runs after the loop so a -progressmonitor value has already been applied.
        startProgressMonitor();
    }

    /**
     * Parse arguments after log creation
     */
    protected void parseArgumentsAfterLog() throws ReportedException, Exception
    {
    	// Logging the parsed arguments here is why this pass must follow log creation in setUp.
    	LogHolder.log(Log.INFO, "Arguments:", _parser.echo());
    	ServiceManager sm= ServiceManagerHolder.get();
    	ResourceBundle rb = sm.getResourceBundle();
    	String argPreciseMasterIsImprecise = rb.getString(DATA_PRECISE_MASTER_IS_IMPRECISE);
        String argAsSavedMaster = rb.getString(DATA_AS_SAVED_MASTER);
        
        // Collect the four parts of a single command-line input across the loop; each may be given
        // only once.
        String item = null;
        String rev = null;
        String name = null;
        String type = null;
        
        for (Iterator optionIter = _parser.getOptionIterator(); optionIter.hasNext();)
        {
            ArgumentParser.OptionValue ov = (ArgumentParser.OptionValue) optionIter.next();
            String option = ov.getOption();

            if (option.equals(ARG_HELP))
            {
                usage(0);
            }
            else if (option.equals(ARG_LOGIN))
            {
                _login = true;
            }
            else if (option.equals(ARG_USER))
            {
                // On Windows a doubled caret is collapsed, e.g. "ab^^c" becomes "ab^c"; other
                // platforms keep the value unchanged.
                boolean isWindows = FileUtil.isWindows();
                if(isWindows){
                	_user = ov.getValue();
                	_user = _user.replace("^^", "^");
                }else{
                    _user = ov.getValue();
                }                
            }
            else if (option.equals(ARG_PASS))
            {
                boolean isWindows = FileUtil.isWindows();
                if(isWindows){
                	 _passwd = ov.getValue();
                     _passwd = _passwd.replace("^^", "^");
                }else{
                    _passwd = ov.getValue();
                }
            }
            else if (option.equals(ARG_GROUP))
            {
                _group = ov.getValue();
            }
            else if (option.equals(ARG_ROLE))
            {
                _role = ov.getValue();
            }
            else if (option.equals(ARG_PREFERENCES))
            {
                // Processed earlier
            }
            else if (option.equals(ARG_PROJECT))
            {
                _project = ov.getValue();
            }
            else if (option.equals(ARG_LOG))
            {
                // Processed earlier
            }
            else if (option.equals(ARG_SERVERHOST))
            {
                _serverHost = ov.getValue();
            }
            else if (option.equals(ARG_SERVERNAME))
            {
                boolean isWindows = FileUtil.isWindows();
                if(isWindows){
                	_serverName = ov.getValue();
	               _serverName = _serverName.replace("^^", "^");
                }else{
                	_serverName = ov.getValue();
	            }
            }	
            else if (option.equals(ARG_MARKER))
            {
                _marker = ov.getValue();
            }
            else if(option.equals(ARG_ARRANGEMENT)) {
                setArrangement( ov.getValue());
            }
            else if (option.equals(ARG_CHANGE_ID))
            {
                setChangeID(ov.getValue());
            }
            else if (option.equals(ARG_COMMENT))
            {
                setComment(ov.getValue());
            }
            else if (option.equals(ARG_REASON))
            {
                setComment(ov.getValue());
            }
            else if (option.equals(ARG_CONFIG))
            {
                // The -config rule value is stored as the revision rule.
                setRevRule(ov.getValue());
            }
            else if (option.equals(ARG_DELETE_FILES))
            {
                setDeleteFiles(true);
            }
            else if (option.equals(ARG_SKIP_FILES))
            {
                setSkipFiles(true);
            }
            else if (option.equals(ARG_EXPORT_DIR))
            {
                // The directory is stored, then checked through FileSanitizer; an IOException
                // prints a message and exits with status 1.
                setExportDir(ov.getValue());
                FileSanitizer fileSanitizer = new FileSanitizerImpl(false);
                try {
					fileSanitizer.newFileAllowedAnyPath(ov.getValue(), "Bulk Export Folder");
				} catch (IOException e) {
					System.err.println("Invalid output file:export_dir");
					usage(1);
				}
            }
            else if (option.equals(ARG_SUMMARY))
            {
                setSummary(true);
            }
            else if (option.equals(ARG_DRY_RUN))
            {
                setDryRun(true);
            }
            else if (option.equals(ARG_OUTPUT))
            {
                // Same check as -export_dir, applied to the instruction output path.
                setOutputPath(ov.getValue());
                FileSanitizer fileSanitizer = new FileSanitizerImpl(false);
                try {
					fileSanitizer.newFileAllowedAnyPath(ov.getValue(), "Bulk Export Folder");
				} catch (IOException e) {
					System.err.println("Invalid output file:output");
					usage(1);
				}
            }
            else if (option.equals(ARG_INCOMPLETE_OPERATION_FATAL))
            {
                // -incomplete_operation_fatal and -incomplete_operation_ok write the same setting,
                // so whichever of the two the iterator reaches last decides it.
                setIncompleteOperationFatal(true);
            }
            else if (option.equals(ARG_INCOMPLETE_OPERATION_OK))
            {
                setIncompleteOperationFatal(false);
            }
            else if (option.equals(ARG_CHECKOUT_RELATED))
            {
                setCheckOutRelated(((StrictBoolean) ov.getValueObject()).booleanValue());
            }
            else if (option.equals(ARG_EXPORT_RELATED))
            {
                setExportRelated(((StrictBoolean) ov.getValueObject()).booleanValue());
            }
            else if (option.equals(ARG_BCKGROUND_EXPORT))
            {
                setBackgroundExport(((StrictBoolean) ov.getValueObject()).booleanValue());
            }
            else if (option.equals(ARG_CHECKOUT))
            {
                setCheckOut(((StrictBoolean) ov.getValueObject()).booleanValue());
            }
            else if (option.equals(ARG_EXPORT))
            {
                setExport(((StrictBoolean) ov.getValueObject()).booleanValue());
            }
            else if (option.equals(ARG_AS_SAVED))
            {
                setAsSaved(true);
            }
            else if (option.equals(ARG_AS_SAVED_RELATION))
            {
                setAsSavedRelation(((StrictBoolean) ov.getValueObject()).booleanValue());
            }
            else if (option.equals(argAsSavedMaster))
            {
                setAsSavedMaster(((StrictBoolean) ov.getValueObject()).booleanValue());
            }
            else if (option.equals(ARG_PRECISE_IS_IMPRECISE))
            {
                setPreciseIsImprecise(true);
            }
            else if (option.equals(ARG_PRECISE_RELATION_IS_IMPRECISE))
            {
                setPreciseIsImpreciseRelation(((StrictBoolean) ov.getValueObject()).booleanValue());
            }
            else if (option.equals(argPreciseMasterIsImprecise))
            {
                setPreciseIsImpreciseMaster(((StrictBoolean) ov.getValueObject()).booleanValue());
            }
            else if (option.equals(ARG_ITEM))
            {
                // Duplicate detection uses isEmpty, so an empty first value does not count as
                // given and a second occurrence is accepted.
                if (!ObjectUtil.isEmpty(item))
                {
                    System.err.println('-' + ARG_ITEM + " specified more than once");
                    usage(1);
                }
                item = ov.getValue();
            }
            else if (option.equals(ARG_REV))
            {
                if (!ObjectUtil.isEmpty(rev))
                {
                    System.err.println('-' + ARG_REV + " specified more than once");
                    usage(1);
                }
                rev = ov.getValue();
            }
            else if (option.equals(ARG_NAME))
            {
                if (!ObjectUtil.isEmpty(name))
                {
                    System.err.println('-' + ARG_NAME + " specified more than once");
                    usage(1);
                }
                name = ov.getValue();
            }
            else if (option.equals(ARG_TYPE))
            {
                if (!ObjectUtil.isEmpty(type))
                {
                    System.err.println('-' + ARG_TYPE + " specified more than once");
                    usage(1);
                }
                type = ov.getValue();
            }
        }
    	
        // One input is built from whichever of item, revision, name and type were given; the
        // missing ones are passed as null.
        if (item != null || rev != null || name != null || type != null)
        {
            addInput(item, rev, name, type);
        }
        
        // Each remaining non-option argument is added as its own input after the command-line
        // item.
        for (Iterator fileIter = _parser.getFileIterator(); fileIter.hasNext();)
        {
            addInput((String) fileIter.next());
        }

        // A user name is mandatory unless -login asks for interactive login; the password is not
        // checked here.
        if (!_login)
        {
            if (ObjectUtil.isEmpty(_user))
            {
                System.err.println("Teamcenter user name is required");
                usage(1);
            }
        }
        
    }

    /**
     * Parse argument after log in
     */

    public void parseArgumentAfterLogin() throws Exception
    {
        // Reset to -1 first, so the level setting is -1 whenever -levels is absent.
        setLevels(-1);

        // Runs only after connecting, from execute, because levels and filters are applied once a
        // session exists.
        for (Iterator optionIter = _parser.getOptionIterator(); optionIter.hasNext();)
        {
            ArgumentParser.OptionValue ov = (ArgumentParser.OptionValue) optionIter.next();
            String option = ov.getOption();

            if (option.equals(ARG_LEVELS))
            {
                setLevels(((Integer) ov.getValueObject()).intValue());
            }
            else if (option.equals(ARG_NO_FILTERS))
            {
                // -no_filters clears the list at the point the iterator reaches it, so a -filter
                // processed earlier is discarded and one processed later survives.
                clearFilters();
            }
            else if (option.equals(ARG_FILTER))
            {
                addFilter(ov.getValue());
            }
        }
    }

    /**
     * Set up for execution, including getting preferences and handling arguments
     * @param appName the application name
     * @param args the command line arguments, minus the application name
     * @return 0 on success, 1 on failure
     */
    public int setUp(String appName, String[] args)
    {
        int status = 0;
        ServiceManager sm = ServiceManagerHolder.get();
        try
        {
            // Stores the caller's app name so usage messages print it.
            _appName = appName;
        
            // Default log name is derived from the app name, e.g. "bulkexport" gives
            // "bulkexport.txt"; a -log value replaces it during the next call.
            _logName = appName + ".txt";
            parseArgumentsBeforeLog(args);

            Config cfg = sm.getConfig();
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            // Each extra preference file is loaded in order; a missing file is reported on stderr
            // and skipped, not treated as failure.
            for (Iterator prefIter = _prefPaths.iterator(); prefIter.hasNext();)
            {
                String path = (String) prefIter.next();
                if (!(cfg instanceof AbstractConfig))
                {
                    // Only thrown when at least one preference path was given; the generic catch
                    // below turns it into status 1.
                    throw new ProgrammerException("Cannot read preferences file, Config object is not AbstractConfig"); // NOI18N
                }
                try {
	                ((AbstractConfig) cfg).loadFile(fileSanitizer.newFile(path));
                } catch (FileNotFoundException e) {
                    System.err.println("No preferences file " + path);
				}
            }
            
            // For ETS and SwToDXF operation types no log is created here and the existing
            // LogHolder setup is kept.
            if ((!sm.getOperationType().ETS()) && (!sm.getOperationType().isSwToDXF())) // SWDXF
            {
                int logLevel = cfg.getLogSuppress();
                // Enforce a minimum suppression level
                if (logLevel < 3) logLevel = 3;

                // The config receives the current name and its result is the file the echo log
                // writes to.
                _logName = cfg.getLogFile(_logName);
                LogHolder.set(new EchoLog(_logName));
                LogHolder.setLogging(true);
                LogHolder.setSuppressionLevel(logLevel);

            }

            // Must come after the log is set up, because it starts by logging the parsed
            // arguments.
            parseArgumentsAfterLog();

            LogHolder.log(sm.getVersionInfo());
            LogHolder.debug(System.getProperties());
            LogHolder.log(cfg);
        }
        catch (ReportedException ex)
        {
            // Only the status is set for a ReportedException; other exceptions are logged first.
            status = 1;
        }
        catch (Exception ex)
        {
            LogHolder.log(ex);
            status = 1;
        }
        finally
        {
            // Shuts down only on failure; on success the service manager stays up for execute,
            // which shuts it down itself.
            if (status != 0)
            {
                sm.shutdown();
            }
        }
        return status;
    }

    /**
     * Perform the actual execution
     * @return a status to return to the operating system
     */
    public int execute()
    {
        ServiceManager sm = ServiceManagerHolder.get();
        // The workspace manager is installed before it is fetched, which is what makes the cast to
        // UtilityCacheWorkspaceManager hold.
        sm.setUtilityCacheWorksapceManager();
        UtilityCacheWorkspaceManager ws = (UtilityCacheWorkspaceManager) sm.getCacheWorkspaceManager();
        // Workspace size validation is turned on only when background export and export-related
        // are both enabled.
        if(_backgroundExport && getExportRelated())
        	ws.setWorkspaceSizeValidationReq(true);
        sm.setOperationType(OperationType.CHECKOUT_WO_GUI);
        int status = 0;
        try
        {
            boolean connected = false;
            SOAConnection c = (SOAConnection) sm.getPDMConnection();            
            // Connecting with CAD template loading disabled.
            c.setLoadCADTemplatesOnConnectEnabled(false);
            
            // An empty server name selects the default database; otherwise it is looked up by
            // name.
            if (ObjectUtil.isEmpty(_serverName))
            {
            	databaseInfo = DatabaseInfo.getDefaultDatabaseInfo();
            }
            else
            {
                databaseInfo = DatabaseInfo.getDatabaseInfo(_serverName);
            }

	        // When no database info is found, the connection details are logged and the process
	        // exits with status 1 before any connect call.
	        if (ObjectUtil.isEmpty(databaseInfo))
	        {
	            LogHolder.log(Log.ERROR, "Could not connect to Teamcenter");
		        LogHolder.log(Log.INFO, "Connecting to Teamcenter as user ", _user);
		        LogHolder.log(Log.INFO, "Group is " + _group + " Role is " + _role);
            	LogHolder.log(Log.INFO, "Server name is " + _serverName);
            	status = 1;
            	System.exit(status);
	        }  
               
	        // Interactive login passes the database info only when a server name was given;
	        // cancelling ends up as status 1 via ReportedException.
	        if (_login)
	        {
	            LogHolder.log(Log.INFO, "Connecting to Teamcenter interactively");
	            try
	            {
		            if (!ObjectUtil.isEmpty(_serverName))
		            	connected = c.connect(databaseInfo);
		            else
		            	connected = c.connect();
	            }
	            catch (UserCancelException ex)
	            {
	                LogHolder.log(Log.INFO, "Connection canceled by user");
	                throw new ReportedException();
	            }
	        }
	        else
	        {            	
		        LogHolder.log(Log.INFO, "Connecting to Teamcenter as user ", _user);
		    	// Non-interactive login uses the parsed credentials; group and role default to
		    	// empty strings.
		    	connected = c.connect(_user, _passwd, _group, _role, databaseInfo);
	        }  	           
            
            if (connected)
            {
                LogHolder.log(Log.INFO, "Connected to Teamcenter");
                // Set the project after connection
                if (!ObjectUtil.isEmpty(_project))
                {
                    LogHolder.log(Log.INFO, "Setting project: ", _project);
                    SOAGroupMemberManager gmm = new SOAGroupMemberManager();
                    gmm.setProject(_project);
                }

                // Finish arguments after connection
                parseArgumentAfterLogin();
                
                // Dataset types in the instructions are checked only now, once the server can be
                // queried.
                postLogInValidateDatasetTypesInInstruction();
                // Export within a bracket
                SOABracketHelper.openBracket();
                export();
                
                Collection exportfailElems = SOADependencyCollector.getExportFailedElems();
                int sizeExportfailElems = exportfailElems.size();
                HashMap exportfailElemsMap = SOADependencyCollector.getExportFailedElemsMap();
                int sizeExportfailElemsMap = exportfailElemsMap.size();
                 
                SOADependencyCollector.alertForAccessRestrictionOnCheckOut(null);
                
                LogHolder.log(Log.INFO, "Disconnecting from Teamcenter");
                status = 0;
                SOABracketHelper.closeBracket();
            }
            else
            {
                LogHolder.log(Log.ERROR, "Could not connect to Teamcenter");
                status = 1;
            }
        }
        catch (ProgrammerCancelledException ex)
        {
            status = 1;            
            AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
            ah.alertWithLogPath(ex, isSummary(), MSG_EXPORT_EXCEPTION, MSG_EXPORT_EXCEPTION_DETAILS);        	
        }
        catch (ReportedException ex)
        {
            status = 1;
        }
        catch (UserCancelException ex)
        {
            status = 1;
        }
        catch (Exception ex)
        {
            // The suppression level read here decides below whether the full exception is logged.
            int logLevel = sm.getConfig().getLogSuppress();
            String msg = ex.getLocalizedMessage();
            // If QRY_search_type_hierarchy or WSOM_find_list_separator occurs in the message,
            // replace it with the dataset export failure message
            if (msg != null && ((msg.indexOf("QRY_search_type_hierarchy") > -1) || (msg.indexOf("WSOM_find_list_separator") > -1))) //$NON-NLS-1$ //$NON-NLS-2$
            {
                msg = sm.getResourceBundle().getString("com.solneno.cadpdm.soa.SOADependencyCollector.msgDatasetExportFailed");
            }
            // A message containing error_214000 is replaced by the item revision export failure
            // text; this check runs after the one above, so it wins when both match.
            if (msg != null && msg.indexOf("error_214000")>-1) //$NON-NLS-1$
            {
            	msg = sm.getResourceBundle().getString("com.solneno.cadpdm.soa.SOADependencyCollector.msgItemRevExportFailed");
            }
            LogHolder.log(Log.ERROR, msg);
            
            // The full exception is logged only above level 10, e.g. 12 logs it while 5 logs just
            // the message.
            if(logLevel > 10 ){
            	LogHolder.log(ex);
            }            
            status = 1;
          
            AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
            ah.alertWithLogPath(ex, isSummary(), MSG_EXPORT_EXCEPTION, MSG_EXPORT_EXCEPTION_DETAILS);    
        }
        finally
        {
            // Close the bracket
            SOABracketHelper.closeBracket();

            // The monitor is disabled if present before the service manager is shut down at the
            // end of execute.
            OperationMonitorImpl om = (OperationMonitorImpl) sm.getOperationMonitor();
            if (om != null)
            {
                om.disable();
            }
            sm.shutdown();
        }
        return status;

    }

}
