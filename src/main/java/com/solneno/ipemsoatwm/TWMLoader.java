/*
 * Starts a desktop tool that parses its command-line options into static fields, registers the
 * service managers, sets up logging, and connects to the CAD session long enough to read the cache
 * workspace path. It then closes that connection and connects to the PDM system, either
 * interactively or with the user, password, group and role from the command line. Once connected,
 * it shows the TCM dialog over a check-out filtered SyncCollection. The static fields are shared
 * by the methods: parseArguments and checkDebug write them, and main, initializeLog and doCleanup
 * read them. The process exits with 0 only after the dialog step, shutdown and cleanup complete;
 * every other path exits with 1.
 */
package com.solneno.ipemsoatwm;

import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.pe.PEDLLHelper;
import com.solneno.cadpdm.pe.PEExceptionPrinter;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.cadpdm.soa.DatabaseInfo;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.cadpdm.soa.SOAExceptionPrinter;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.cadpdm.soa.SOASessionReplacementString;
import com.solneno.gui.GUIUtil;
import com.solneno.ipemsoa.ServiceManagerImpl;
import com.solneno.ipemsoatwm.gui.CacheManagerDialogWorker;
import com.solneno.ipemsoatwm.gui.TCMDialog;
import com.solneno.util.ArgumentParser;
import com.solneno.util.EchoLog;
import com.solneno.util.ExceptionPrinterCollection;
import com.solneno.util.ExceptionUtil;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.UserCancelException;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.UIManager;

/**
 * All state lives in public static fields, so parseArguments must run before anything reads them.
 */
public class TWMLoader
{
	public static final String ARG_AUXFILE_ONLY = "auxiliary_files_only";
	public static final String ARG_GROUP = "g";
	public static final String ARG_LOG = "log";
	public static final String ARG_PASS = "p";
	public static final String ARG_ROLE = "role";
	public static final String ARG_PROJECT = "project";
	public static final String ARG_SERVERHOST = "serverhost";
	public static final String ARG_SERVERNAME = "servername";
	public static final String ARG_USER = "u";
	public static final String ARG_LOGIN = "login";
	public static final String ARG_DLL_ID = "dll_id";
	public static final String ARG_PROCESS_ID = "process_id";
	/**
	 * Resource key, not display text, handed to the operation monitor as the first progress
	 * message.
	 */
	private static final String CONNECTING_PROE_SESSION = 
			"com.solneno.ipemsoatwm.TCMLoader.msgConnectingProE";	
	private static final String MSG_CONNECT = "com.solneno.ipemsoa.Operations.msgConnect";
	/**
	 * Both stay null unless given on the command line; in the non-interactive branch they are
	 * passed as-is to connect.
	 */
	public static String _user = null;
	public static String _passwd = null;
	 //defaults
	 public static String _group = "";
	 public static String _role = "";
	 /**
	  * Inserted into the configured log file name by initializeLog, so this tool writes its own
	  * log rather than the configured one.
	  */
	 public static String _logFileSuffix = "_tcm";	       
	 public static String _serverName = null;
	 /**
	  * Chooses between interactive connect and the credential-based connect in main.
	  */
	 public static boolean _login = false;
	 /**
	  * Set from the command line, or by checkDebug from a temporary file; _processId also names
	  * the pid file removed by doCleanup.
	  */
	 public static String _dllId = null;
	 public static String _processId = null;
   /**
    * Parse the command-line arguments.
    *
    * @param args the command-line arguments
    */
   protected static void parseArguments(
                  String[] args)
   {
       ArgumentParser parser = new ArgumentParser();
       parser.define(ARG_LOGIN, 1);
       parser.define(ARG_USER, "username", 2);
       parser.define(ARG_PASS, "password", 0);
       // Marking the password value hidden before parse means the echo written to the log should
       // not show it.
       parser.hideValue(ARG_PASS);
       parser.define(ARG_GROUP, "groupname", 4);
       parser.define(ARG_ROLE, "rolename", 5);
       parser.define(ARG_PROJECT, "project_id", 5);
       parser.define(ARG_LOG, "logfile", 5);
       parser.define(ARG_SERVERNAME,"servername", 5);
       parser.define(ARG_DLL_ID,"dll_id", 5);
       parser.define(ARG_PROCESS_ID,"process_id", 5);
       try
       {
         parser.parse(args);
         LogHolder.log(Log.INFO, "Arguments:", parser.echo());
         // Each parsed option is copied into its matching static field; an option that appears
         // twice leaves the last value seen.
         Iterator optionIter = parser.getOptionIterator();
         while( optionIter.hasNext() ) 
         {
        			ArgumentParser.OptionValue ov = (ArgumentParser.OptionValue)optionIter.next();
        			String option = ov.getOption();        			
        			if( option.equals(ARG_USER) )
        				_user = ov.getValue();
        			else if( option.equals(ARG_PASS) )
        				_passwd = ov.getValue();
        			else if( option.equals(ARG_GROUP) )
        				_group = ov.getValue();
        			else if( option.equals(ARG_ROLE) )
        				_role = ov.getValue();
        			else if( option.equals(ARG_LOG) )
        				;
        			else if( option.equals(ARG_SERVERNAME))
        				_serverName = ov.getValue();
        			else if ( option.equals(ARG_LOGIN))
        				_login = true;
        			else if (option.equals(ARG_DLL_ID))
        				_dllId = ov.getValue();
        			else if (option.equals(ARG_PROCESS_ID))
        				_processId = ov.getValue();
         }
         // A missing user name only prints a warning and main still runs, because interactive
         // login can supply the name later.
         if(ObjectUtil.isEmpty(_user))
               System.err.println("Teamcenter user name is required");    
      }
      catch(IllegalArgumentException e)
      {
         System.err.println(e.getLocalizedMessage());
      }                          
   }
   /**
    * The standard method to launch a Java application.
    *
    * @param args command-line arguments
    */
   public static void main(String[] args)
   {
	   int status = 0;
	   
      parseArguments(args);
      //check for process id
      if (!ObjectUtil.isEmpty(_processId))
      {
      }
      // The holders must be filled before initializeLog, which reads ServiceManagerHolder and both
      // operation handlers for version info.
      PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
      SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
      ServiceManager sm = new ServiceManagerImpl(TWMLoader.class);
      ServiceManagerHolder.set(sm);
      try
      {
    	 //Set GUI look-and-feel
         setNativeLookAndFeel();
         // Initialize the log
         initializeLog();
         LogHolder.log(Log.INFO, "PERF: Teamcenter -> TCM initilization Begins");
         LogHolder.beginPerfSum();
         //Start op monitor
         OperationMonitor om = sm.getOperationMonitor();
         om.enable(null);
         om.start(CONNECTING_PROE_SESSION, -1);
         //check if in debug mode
         checkDebug();
         // call loadLibrary for pfcasync
         String dll = "pfcasyncmt";
         System.loadLibrary(dll);
         LogHolder.debug("Library ", dll, " loaded");
         // join the CAD session (or start one when none runs)
         PEAsyncHelper.connectOrStart(null);
         // check that the iPEM DLL is available
         if (!ObjectUtil.isEmpty(_dllId))
	     {
	         // A failed DLL check is reported on stderr and in the log but is not fatal; startup
	         // goes on.
	         try
	         {
		         PEDLLHelper h = PEServiceManagerHolder.get().getRemotePEDLLHelper(_dllId);
		         if( h.isDLLAvailable() )
		        	 LogHolder.debug("iPEM DLL for Pro/ENGINEER loaded");
	         }
	         catch (Exception e)
	         {
	        	 LogHolder.log(e);
	        	 String msg = e.getLocalizedMessage();
		    	  if( msg != null )
		    		  System.err.println(msg);
	        	System.err.println("Cannot load iPEM DLL for Pro/ENGINEER");
	        	LogHolder.debug( "Cannot load iPEM DLL for Pro/ENGINEER" );
	         }
         }
         // Stays null if the workspace lookup throws, in which case the checkout target directory
         // is simply never set.
         File proEWorkingDir = null;
         try {
			PEOperationHandler pe = (PEOperationHandler) sm.getCADOperationHandler();
			//Get working dir (not from reg, from cache)
			FileSanitizer fileSanitizer = new FileSanitizerImpl();
			proEWorkingDir = fileSanitizer.newFileLogError(
					ServiceManagerHolder.get().getCacheWorkspaceManager().getCurrentWorkspacePath()
					);
		} catch (Exception e) {
			//log and continue
			LogHolder.log(Log.ERROR, e);
		}
         //Close the connection to the Pro/ENGINEER session
         PEServiceManagerHolder.get().closeConnection();
         // Initialize the Application's resource bundle
         ResourceBundle rb;
         rb = ServiceManagerHolder.get().getResourceBundle();
         // set the TCM dialog window's title to indicate "SOA Session"
         GUIUtil.setTitleResources(rb, new SOASessionReplacementString());
         // connect to the PDM system
         om.start(MSG_CONNECT, -1);
         SOAConnection con = (SOAConnection)sm.getPDMConnection();
         DatabaseInfo databaseInfo = null;
         // With no server name the default database info is used; otherwise it is looked up by
         // name, and a failed lookup ends in exit status 1.
         if (ObjectUtil.isEmpty(_serverName))
     		databaseInfo = DatabaseInfo.getDefaultDatabaseInfo();
         else
         	databaseInfo = DatabaseInfo.getDatabaseInfo(_serverName);        
         if (ObjectUtil.isEmpty(databaseInfo))
         {
        		LogHolder.log(Log.ERROR, "Could not connect to Teamcenter");
        		LogHolder.log(Log.INFO, "Connecting to Teamcenter as user ", _user);
        		LogHolder.log(Log.INFO, "Group is " + _group + 
        		" Role is " + _role);        		
        		LogHolder.log(Log.INFO, "Server name is " + _serverName);
        		status = 1;
        		System.exit(status);
         }
         boolean connected = false;
         // Interactive mode passes databaseInfo only when a server name was given; otherwise the
         // no-argument connect is used.
         if (_login)
         {
        	 LogHolder.log(Log.INFO, "Connecting to Teamcenter interactively");
        	 try
        	 {
        		 if (!ObjectUtil.isEmpty(_serverName))
        			 connected = con.connect(databaseInfo);
        		 else
        			 connected = con.connect();
        	}
        	catch (UserCancelException e)
        	{
        		LogHolder.log(Log.INFO, "Connection canceled by user");
        		throw new ReportedException();
        	}
         }
         else
         {
        		LogHolder.log(Log.INFO, "Connecting to Teamcenter as user ", _user);
        		LogHolder.log(Log.INFO, "Group is " + _group + 
        		" Role is " + _role);
        		LogHolder.log(Log.INFO, "Server name is " + _serverName);
        		connected = con.connect(_user, _passwd, _group, _role, databaseInfo);
         }
         // A false result skips the dialog and falls through to exit status 1.
         if (connected)
         {
             //show UI
	         LogHolder.log(Log.INFO, "Connected to Teamcenter now showing the TWM window");
	         // set the Service Layer to MANAGER operation type
	         sm.setOperationType(OperationType.MANAGER);
	         // create a SyncCollection object
	         SyncCollection c = sm.newSyncCollection();
	         // The check-out filter limits which items the collection handed to the dialog will
	         // hold.
	         c.setFilter( sm.getFilterManager().getCheckOutFilter() );        
	         //set working dir for file checkout
	         if( proEWorkingDir != null )
	         {
	        	 LogHolder.log(Log.INFO, "Setting Working directory");
	        	 c.setTargetDirectory(proEWorkingDir);
	         }
	         // invoke the TCM's GUI
	         LogHolder.printPerfSum("TCM initilization complete");
	         // Rows are refreshed from the registry only, and the refreshed models are passed to
	         // the dialog together with the collection.
	         CacheManagerDialogWorker worker = new CacheManagerDialogWorker(null);
	         worker.refreshTableRowsFromRegistryOnly(c);
	         TCMDialog.display(c, worker.getRefreshedModels());
	        //Re-open the connection to Pro/ENGINEER
	        PEServiceManagerHolder.get().openConnection();
	        ServiceManagerHolder.get().shutdown();
	        doCleanup();
	        // The exit happens only on a successful connection. If the connection fails or is
	        // cancelled, main exits with status 1 below, without the shutdown or pid-file cleanup.
	        System.exit(0);
         }         
      }
      catch( Exception e )
      {
         // Any exception, including a ReportedException from a cancelled login, is logged here
         // before exiting with 1.
         LogHolder.log( e );
      }
      System.exit(1);
   }
   /**
    * Builds the log file name by adding _logFileSuffix. For a split of {"/tmp/app","log"} with no
    * date appending, the result is "/tmp/app_tcm.log". With date appending, the path part is split
    * again, so "/tmp/app.d1.log" becomes "/tmp/app_tcm.d1.log".
    */
   private static void initializeLog()
   {
	   ServiceManager sm = ServiceManagerHolder.get();
	      // Configure the Exception printer
	      ExceptionUtil.setExceptionPrinter(
	                           new ExceptionPrinterCollection(
	                                new SOAExceptionPrinter(),
	                                new PEExceptionPrinter()));
	      Config cfg = sm.getConfig();
	      String logFile = cfg.getLogFile(null);
	      String[] pathExt = FileUtil.pathAndExtension(logFile);
	      if (cfg.getLogAppendDate())
	     {
	         String[] pathDate = FileUtil.pathAndExtension(pathExt[0]);
	         if (pathDate.length == 2)
	        	 logFile = pathDate[0] + _logFileSuffix + "." + pathDate[1];
	         else
	        	 logFile = pathDate[0] + _logFileSuffix;
	         logFile = logFile + ".";
	      }
	      else
	         logFile = pathExt[0] + _logFileSuffix + ".";         
	      if (pathExt.length == 2)
	    	  logFile = logFile + pathExt[1];  
	      // The log object is replaced first, and only then are the enable flag and suppression
	      // level applied, so those settings act on the new log.
	      LogHolder.set(new EchoLog(logFile));	
	      LogHolder.setLogging(cfg.getLogEnable());
	      LogHolder.setSuppressionLevel(cfg.getLogSuppress());
	      LogHolder.log(sm.getVersionInfo());
	      LogHolder.log(sm.getCADOperationHandler().getVersionInfo());
	      LogHolder.log(sm.getPDMOperationHandler().getVersionInfo());
	      LogHolder.log( Log.INFO, System.getProperties());
	      LogHolder.log(cfg);
   }
   
   /**
    * Set the Look and Feel based on the platform found
    */
      public static void setNativeLookAndFeel() {
       try {
           String laf = UIManager.getSystemLookAndFeelClassName();
           UIManager.setLookAndFeel(laf);
      }
       catch (Exception e) {
          LogHolder.debug(e.getStackTrace());
      }
   }
      
      /**
       * Deletes the temporary file named after _processId; when no process id was set, string
       * concatenation gives the name "ipem_null.tmp".
       */
      private static void doCleanup() {
    	//remove the pid file    	  
    	  File processFile = new File(FileUtil.getTemporaryDirectory(),"ipem_"+_processId+".tmp");
    	  if(processFile.exists())
    		  processFile.delete();      	  
      }
      
      /**
       * Returns early only when both ids are already known. Otherwise, if TXD_DEBUG_TCM equals
       * "true" in any letter case, it reads the first line of the temporary file as the process id
       * and the second line as the DLL id. These values overwrite any id already given on the
       * command line. A missing file or read error is logged at INFO level and startup continues.
       */
      private static void checkDebug() {
    	  //If ids were already specified, return
    	  if(!ObjectUtil.isEmpty(_dllId) && !ObjectUtil.isEmpty(_processId))
    		  return;
    	  String debugTCM = System.getenv("TXD_DEBUG_TCM");
    	  if(!ObjectUtil.isEmpty(debugTCM) && debugTCM.equalsIgnoreCase("true"))
    	  {
    		//open file and get process/dll ids
    		  File f = new File(FileUtil.getTemporaryDirectory(),"txd_debug_tcm.tmp");
    		  FileInputStream fstream;
    		  String strLine;
			try {
				fstream = new FileInputStream(f);
				DataInputStream in = new DataInputStream(fstream);
    		  BufferedReader br = new BufferedReader(new InputStreamReader(in));
	    		  //process id is first line
	    		  if ((strLine = br.readLine()) != null)
	    			  _processId = strLine;
	    		//dll id is second
	    		  if ((strLine = br.readLine()) != null)
	    			  _dllId = strLine;
	    		  in.close();
			} catch (Exception e) {
				LogHolder.log(Log.INFO, e.getMessage());
			}
    		
    	  }
      }
}
