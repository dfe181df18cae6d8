/*
 * Runs a blocking socket server that handles one translation request at a time: main binds the
 * port given as its first argument, accepts a single client, reads a String array of options from
 * it, and closes the listener until that request is done. Each request is parsed in three stages:
 * before logging starts, before connecting, and after logging. BulkExport then exports the model
 * into the staging directory, validate rejects context dependent subtypes, and
 * writeImportInstrFile and BulkLoader import the auxiliary files, which moveTo gathers into a
 * result folder. Parsed options live in static fields shared by all these methods, so
 * parseArgumentsBeforeLog must run first, and values from an earlier request stay in place when a
 * later request omits them. An int exit status is written back to the client before the socket is
 * closed and the CAD session ended.
 */
package com.solneno.ipemsoaaux;

import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidCredentialsException;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AbstractConfig;
import com.solneno.cadpdm.AuxFileCopier;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.InstructionFileReader;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.ModelPropertiesCollection;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.eai.EAITranslationHelper;
import com.solneno.cadpdm.pe.PEConfig;
import com.solneno.cadpdm.pe.PEDLLHelper;
import com.solneno.cadpdm.pe.PEExceptionPrinter;
import com.solneno.cadpdm.pe.PEMetadataMediator;
import com.solneno.cadpdm.pe.PEModelPropertiesCollection;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.cadpdm.soa.DatabaseInfo;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOADependencyMediator;
import com.solneno.cadpdm.soa.SOAExceptionPrinter;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAModelManagerHelper;
import com.solneno.cadpdm.soa.SOAPreferenceManager;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.cadpdm.soa.export.BulkExport;
import com.solneno.ipemsoa.ServiceManagerImpl;
import com.solneno.ipemsoaimport.BulkLoader;
import com.solneno.util.ArgumentParser;
import com.solneno.util.CryptoLibrary;
import com.solneno.util.EchoLog;
import com.solneno.util.ExceptionPrinterCollection;
import com.solneno.util.ExceptionUtil;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ReportedException;
import com.solneno.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Server that exports, translates and imports auxiliary files for
 * requests received over a socket
*/
public class IpemAux 
{
    /**
     * Attribute names written as key="value" pairs into instruction lines; the item id and
     * revision keys take their text from SOAAttributeName so that the lines use the same names as
     * the Teamcenter attributes.
     */
    public static final String KEY_ITEM_ID = SOAAttributeName.ITEM_ID.getString();
    public static final String KEY_ITEM_REV = SOAAttributeName.ITEM_REVISION_ID.getString();
    public static final String KEY_ITEM_UID = "item_uid";
    public static final String KEY_MODEL_NAME = "model_name";
    public static final String KEY_MODEL_TYPE = "model_type";
    public static final String KEY_CHECKOUT = "checkout";
    public static final String KEY_PATH = "path";
    
    /**
     * Option names registered in parseArgumentsBeforeLog; getExportArguments and
     * getImportArguments also match raw arguments by literal prefixes such as "-u=" and "-item",
     * so renaming an option here means changing those prefixes too.
     */
    public static final String ARG_USER = "u";
    public static final String ARG_PASS = "p";
    public static final String ARG_GROUP = "g";
    public static final String ARG_ROLE = "role";
    public static final String ARG_AUXFILE_ONLY = "auxiliary_files_only";
    public static final String ARG_DELETE_FILES = "delete_files";
    public static final String ARG_STG_DIR = "stg_dir";
    public static final String ARG_LOG = "log";
    public static final String ARG_HELP = "help";
    public static final String ARG_SERVERNAME = "servername";
    public static final String ARG_OUTPUT = "output";
    /**
     * These options reuse the instruction key names, so the value of an option and the key it is
     * written under in an instruction line share one spelling.
     */
    public static final String ARG_ITEM = KEY_ITEM_ID;
    public static final String ARG_REV = KEY_ITEM_REV;
    public static final String ARG_UID = KEY_ITEM_UID;
    public static final String ARG_NAME = KEY_MODEL_NAME;
    public static final String ARG_TYPE = KEY_MODEL_TYPE;
    public static final String ARG_EXPORT_DIR = "export_dir";
    public static final String ARG_CHANGE_OWNER = "changeOwnership";
    public static final String ARG_SOURCE_VOLUME = "volume";
    
    private static List instances = null;
    /**
     * Set only by a successful connect call; nothing resets it, so once true it stays true for
     * later requests, while a rejected login leaves it false and sends the request to the "Could
     * not connect" branch.
     */
    private static boolean connected = false;

    /**
     * Per-request values filled by the parse methods; they are static and not cleared between
     * requests, so an option missing from a request keeps the value from the previous one.
     */
    private static String _user = null;
    private static String _passwd = null;
    private static String _group = "";
    private static String _role = "";
    /**
     * _stgDir and _fileName both receive the -stg_dir value: _stgDir is used for instruction
     * files, the task id and the result paths, and _fileName is the directory moveTo and
     * movePlmxmlTo scan.
     */
    private static String _stgDir = null;
    private static String _fileName = null;
    private static String _modelName = null;
    private static String _modelType = null;

    private static String _appName = "ipemaux";

    /**
     * main loads each path in this list into the AbstractConfig before serving; a missing file is
     * reported and skipped.
     */
    private static ArrayList _prefPaths = new ArrayList();

    private static String _logName = "ipemaux";
    private static String _serverName = null;
    
    private static DatabaseInfo database = null;
    
    
    /**
     * Raw -changeOwnership and -volume strings; buildAuxFileCopier turns them into booleans, and
     * null leaves the copier setting untouched.
     */
    public static String _owner = null;
    public static String _volume = null;
    

    /**
     * Recreated, together with _inputs, by flushInputs at the end of every request.
     */
    private static ModelPropertiesCollection inputs =
        new PEModelPropertiesCollection("model_name", "model_type");
    private static List _inputs = new ArrayList();
    private static ArgumentParser _parser = null;
    /**
     * False until the first startPro call, which sets it; later calls see true and reset the DLL
     * helper before querying it.
     */
    private static boolean _clearItiCreoDllInfo = false;

    /**
     * Filled by writeImportInstrFile with the item revision and dataset of the request; main's
     * finally block removes them from the client model store and clears the list, so the store
     * does not grow across requests.
     */
    private static Collection<ModelObject> _mosToRemoveFromClientModel =
    		new ArrayList<ModelObject>();

    /**
     * Instruction keys this class recognises: the file path plus the four key names written by
     * toInstructionString.
     */
    protected static Collection _keys = null;
    static{
	_keys = new HashSet();
	_keys.add(KEY_PATH);
	_keys.add(KEY_ITEM_ID);
	_keys.add(KEY_ITEM_REV);
	_keys.add(KEY_MODEL_NAME);
	_keys.add(KEY_MODEL_TYPE);
    }

    private SOADependencyMediator _mediator = null;

    /**
     * Looks up the dependency mediator
     */
    public IpemAux()
    {
	// Needs ServiceManagerHolder to hold a service manager already, as main arranges before
	// anything else; the result is cast to SOADependencyMediator.
	_mediator = (SOADependencyMediator)ServiceManagerHolder.get().getMediator(SOADependencyMediator.class);
    }

    public static void setStgDir(String path)
    {
          _stgDir = path;
    }

    /**
     * The extension is the text after the last dot, lowercased, so the entries of auxFileList must
     * be lowercase to match: "part.STP" gives "stp", and a name with no dot gives the whole name
     * lowercased (for example "result" gives "result").
     */
    public static void moveTo(Collection auxFileList)
    {
         String jt_dir = _fileName;
         File stgDir = new File(jt_dir);

         // Without a staging directory there is nothing to scan here; movePlmxmlTo still runs and
         // does its own existence check.
         if (! stgDir.exists() || ! stgDir.isDirectory()) {
             movePlmxmlTo();
             return;
         }

         // The listing is taken before the result folder is created, so a folder made on this call
         // is not part of it.
         File[] files = stgDir.listFiles();
         String result_dir = "result";
         File resultDir = new File(jt_dir + File.separator + result_dir);

         // The mkdir result is not checked; if it fails, each move below fails and is logged.
         if (! resultDir.exists())
        	 resultDir.mkdir();

         Collection<String> completed = new ArrayList<String>();
         for (int i = 0; i < files.length; i++) {
             String fileName = files[i].getName();

             // Files matching one of the aux suffixes, and the bom,
             // are moved to the result folder.
             int locationOfDot = fileName.lastIndexOf('.');
             String ext = fileName.substring(locationOfDot + 1).toLowerCase();
             // Files matching an aux suffix, or with a .bom extension in any case, are moved;
             // every other file stays in the staging directory.
             if ((auxFileList != null && auxFileList.contains(ext)) || ext.equalsIgnoreCase("bom")) {
        	 File resultFile = new File(resultDir, fileName);
        	 // A failed move is logged with the file's path and the loop goes on, so one bad file
        	 // does not stop the rest; it is left out of the completed list.
        	 try {
        	     FileUtil.move(files[i], resultFile);
        	     completed.add(fileName);
        	 }
        	 catch (IOException e) {
        	     try {
        		 throw new IOException("Error moving file: " + files[i]);
        	     } catch (IOException e1) {
        		LogHolder.log(e1);
        	    }
        	 }
	     }
        }
        
        LogHolder.debug("The following " + completed.size()
    		+ " files were moved  from working directory to the results folder: ");

        for (Iterator iter = completed.iterator(); iter.hasNext(); ) {
            LogHolder.debug(" " + (String)iter.next());
        }
        
        // PLMXML output is gathered after the aux files, into the same result folder.
        movePlmxmlTo();
    }
    
    // moves the .jt and .plmxml files from the PLMXML\<model name> folder to the result folder

    private static void movePlmxmlTo()
    {
         // Looks in <staging dir>/PLMXML/<model name>, so _modelName must already be set from
         // -model_name; the method returns quietly when that folder does not exist.
         File plmxmlDir = new File(_fileName + File.separator + "PLMXML" + File.separator + _modelName);
         if (! plmxmlDir.exists() || ! plmxmlDir.isDirectory()) 
        	 return;
         
         File[] files = plmxmlDir.listFiles();
         String result_dir = "result";
         File resultDir = new File(_fileName + File.separator + result_dir);

         if (! resultDir.exists())
             resultDir.mkdir();

         Collection<String> completed = new ArrayList<String>();
         for (int i = 0; i < files.length; i++) 
         {
             String fileName = files[i].getName();
             // Unlike moveTo, this match is case-sensitive: "A.JT" stays where it is.
             if (fileName.endsWith(".jt") || fileName.endsWith(".plmxml"))
             {
	             File resultFile = new File(resultDir, fileName);
	             try {
	                 FileUtil.move(files[i], resultFile);
	                 completed.add(fileName);
	             } catch (IOException e) {
			         try {
			             throw new IOException("Error moving file: " + files[i]);
			         } catch (IOException e1) {
				         LogHolder.log(e1);
			         }
		         }
             }
          }
       
         LogHolder.debug("The following " + completed.size()
        		 + " files were moved  from the PLMXML directory to the results folder: ");

         for (Iterator iter = completed.iterator(); iter.hasNext(); ) {
        	 LogHolder.debug(" " + (String)iter.next());
         }
    }
    
    
    /**
     * Builds one instruction line: for a master element, the quoted file path, then model_name,
     * model_type, item id and revision id as key="value" pairs separated by spaces, for example
     * "<path>" model_name="bracket" model_type="ASM" <item key>="100" <rev key>="A".
     */
    protected String toInstructionString(OperationElement elem)
	throws Exception
    {
        StringBuffer buf = new StringBuffer();
        String op = "=";
        String quote = "\"";

        // Only master elements carry the leading path, so the line of a non-master element starts
        // with the space before model_name.
        if (elem.isMaster())
        {
            buf.append(quote)
                .append(elem.getCADFile().getPath())
                .append(quote);
        }
        
        CADIdentifier cadID = elem.getCADIdentifier();

        // Every value goes through replaceTokenDelimiter before it is quoted, so the reader of the
        // line can split it back into tokens.
        String modelName = InstructionFileReader.replaceTokenDelimiter(cadID.getCADName());
        buf.append(" ").append(KEY_MODEL_NAME).append(op)
            .append(quote).append(modelName).append(quote);
        
        String modelType = InstructionFileReader.replaceTokenDelimiter(cadID.getCADType().getString());
        buf.append(" ").append(KEY_MODEL_TYPE).append(op)
            .append(quote).append(modelType).append(quote);

        String itemId = InstructionFileReader.replaceTokenDelimiter(SOAItemHelper.getNewOrExistingItemID(elem));
        buf.append(" ").append(KEY_ITEM_ID).append(op)
            .append(quote).append(itemId).append(quote);

	    String revId = InstructionFileReader.replaceTokenDelimiter(SOAItemHelper.getExistingRevID(elem));
        buf.append(" ").append(KEY_ITEM_REV).append(op)
            .append(quote).append(revId).append(quote);

        return buf.toString();
    }

    /**
     * Wraps the collection's iterator so that callers walk operands rather than the raw elements.
     */
    protected Iterator getOperandIterator(OperationCollection c)
    {
	return IteratorHelper.newOperandIterator(c.getIterator());
    }

    /**
     * Starts the CAD process through PEAsyncHelper with the command and message directory from
     * PEConfig, then checks the DLL; main calls it once per request and endPro closes it in the
     * finally block.
     */
    protected static void startPro()
	throws Exception
    {
	ServiceManager sm = ServiceManagerHolder.get();
	PEConfig cfg = (PEConfig)sm.getConfig();

	String cmd = cfg.getPECommand();
	String textPath = cfg.getPEMessageDirectory();

	String[] args = null;
	// With graphics on, only the RPC input flag is passed; with graphics off, "-g:no_graphics"
	// comes before it.
	if (cfg.getPEGraphics())
	{
	    args = new String[] {"-i:rpc_input"};
	}
	else
	{
	    args = new String[] {"-g:no_graphics", "-i:rpc_input"};
	}

	PEAsyncHelper.start(cmd, args, textPath);

	// Now check to see if can get the DLL ID string
	try
	{
	    // Failures from here on are logged and printed but not rethrown, so the request goes on
	    // without the DLL; a failure in PEAsyncHelper.start above does propagate to main.
	    PEDLLHelper h = PEServiceManagerHolder.get().getPEDLLHelper();

	    // The first time Pro is started, _clearItiCreoDllInfo
	    // is false, and we do not clear the DLL information.
	    // On every later start we clear the DLL information
	    // by calling resetDll().
	    if (_clearItiCreoDllInfo)
	    {
		h.resetDll();
	    }
	    // Set after the first check, so only the second and later sessions reset the DLL
	    // information.
	    _clearItiCreoDllInfo = true;

	    String dllId = null;
	    if (h.isDLLAvailable())
	    {
		LogHolder.debug("iPEM DLL for Creo loaded");
	    }
	    // The id is queried and logged whether or not isDLLAvailable returned true.
	    dllId = h.getDllId();
	    LogHolder.log(Log.DEVELOPER_DEBUG, "iticreo.dll Id: ", dllId);
	}
	catch (Exception e)
	{
	    // The error goes to the log and, when it has a message, to standard error as well.
	    LogHolder.log(Log.ERROR, e);
	    String msg = e.getLocalizedMessage();
	    if (msg != null)
	    {
		System.err.println(msg);
	    }
	    System.err.println("Cannot load iPEM DLL for Creo");
	    LogHolder.debug("Cannot load iPEM DLL for Creo");
	}
    }

    /**
     * Called from main's finally block for each request, so every request starts a new session
     * through startPro.
     */
    protected static void endPro()
    {
	PEAsyncHelper.close();
    }

    /**
     * Print usage
     * @param status exit value
     * @param parser ArgumentParser
     */
    public static void usage(int status, ArgumentParser parser) {
	// The usage text comes from the static _parser, which main replaces with a new one before each
	// request.
	System.err.print("Usage: ");
	System.err.print(_appName);
	System.err.print(_parser.usage());
	System.err.print(" file1 file2 ...");
	System.err.println();
	// System.exit ends the whole server, not just the request, and starts the shutdown hook that
	// shuts the service manager down.
	System.exit(status);
    }


    /**
     * parse the command line arguments
     * @param args command line arguments
     * @return the parser
     */
    protected static ArgumentParser parseArgumentsBeforeLog(String[] args)
    {

	// define options
	_parser.define(ARG_USER, "username", 5);
	_parser.define(ARG_PASS, "password", 5);
	// Keeps the password out of the echo() text that parseArgumentsAfterLog writes to the log.
	_parser.hideValue(ARG_PASS);
	_parser.define(ARG_GROUP, "groupname", 5);
	_parser.define(ARG_ROLE, "rolename", 5);
	_parser.define(ARG_AUXFILE_ONLY, 5);
	_parser.define(ARG_DELETE_FILES, 5);
	_parser.define(ARG_STG_DIR, "path", 5);
	_parser.define(ARG_EXPORT_DIR, "path", 5);
	_parser.define(ARG_HELP, 5);
	_parser.define(ARG_ITEM, "id", 5);
	_parser.define(ARG_UID, "uid", 5);
	_parser.define(ARG_REV, "rev", 5);
	_parser.define(ARG_NAME, "datasetname", 5);
	_parser.define(ARG_TYPE, "type", 5);

	_parser.define(ARG_OUTPUT, "instructionfile", 5);
	_parser.define(ARG_LOG, "logfile", 5);
	_parser.define(ARG_SERVERNAME, "servername", 5);
	_parser.define(ARG_CHANGE_OWNER, "changeOwnership", 5);
	_parser.define(ARG_SOURCE_VOLUME, "volume", 5);
	

	try
	{
	    // A malformed argument prints the parser message and exits the server with status 1.
	    _parser.parse(args);
	}
	catch (IllegalArgumentException e)
	{
	    System.err.println(e.getLocalizedMessage());
	    usage(1, _parser);
	}

	// Only the options needed before the log exists are handled here: help, log, model type and
	// staging directory.
	for (Iterator optionIter = _parser.getOptionIterator();
	     optionIter.hasNext(); )
	{
	    ArgumentParser.OptionValue ov =
		(ArgumentParser.OptionValue)optionIter.next();
	    String option = ov.getOption();
	    if (option.equals(ARG_HELP))
	    {
		usage(0, _parser);
	    }
	    else if (option.equals(ARG_LOG))
	    {
		// main overwrites _logName right after this method returns, so the log file is named from
		// the staging directory instead.
		_logName = ov.getValue();
        }
	    else if (option.equals(ARG_TYPE))
	    {
		_modelType = ov.getValue();
	    }
	    else if (option.equals(ARG_STG_DIR))
	    {
		setStgDir(ov.getValue());

		// The field is set before validation; a rejected path exits the server, so the value is
		// never used.
		_fileName = ov.getValue();

		// Path validation for -stg_dir
		FileSanitizer fileSanitizer = new FileSanitizerImpl(false);
	      	 // Validation builds a File through FileSanitizerImpl(false); an IOException prints
	      	 // its message and exits with status 1.
	      	 try {
	 		    fileSanitizer.newFileAllowedAnyPath(_fileName, "Staging Dir");
	   	    } catch (IOException e) {
	   	 		System.err.println(e.getLocalizedMessage());
	   	        usage(1, _parser);
	   		}
	    }
	}

	return _parser;

    }
    
    /**
     * Reads the login values and model name from the options parsed in parseArgumentsBeforeLog; it
     * must run before the connect in main, which uses these fields.
     */
    protected static void parseArgumentsBeforeConnect(ArgumentParser parser)
	throws ReportedException
    {
	for (Iterator optionIter = parser.getOptionIterator();
	     optionIter.hasNext(); )
	{
	    ArgumentParser.OptionValue ov =
		(ArgumentParser.OptionValue)optionIter.next();
	    String option = ov.getOption();
	    if (option.equals(ARG_USER))
	    {
		_user = ov.getValue();
	    }
	    else if (option.equals(ARG_PASS))
	    {
		_passwd = ov.getValue();
	    }
	    else if (option.equals(ARG_GROUP))
	    {
		_group = ov.getValue();
	    }
	    else if (option.equals(ARG_ROLE))
	    {
		_role = ov.getValue();
	    }
	    else if (option.equals(ARG_NAME))
	    {
		_modelName = ov.getValue();
	    }
	}
        // A non-empty -p value is taken as encrypted text and replaced by its decrypted form; an
        // empty or absent password is left as it is.
        CryptoLibrary cl = new CryptoLibrary();
        if (!ObjectUtil.isEmpty(_passwd)) { 
            _passwd = cl.decrypt(_passwd);
        }
    }

    /**
     * Logs the echoed arguments, with the password hidden, and reads the server name and the two
     * copier switches; main calls it after the import setup and just before buildAuxFileCopier
     * reads _owner and _volume.
     */
    protected static void parseArgumentsAfterLog(ArgumentParser _parser)
	throws ReportedException, Exception
    {
	LogHolder.log(Log.INFO, "Arguments:", _parser.echo());

	for (Iterator optionIter = _parser.getOptionIterator();
	     optionIter.hasNext(); )
	{
	    ArgumentParser.OptionValue ov =
		(ArgumentParser.OptionValue)optionIter.next();
	    String option = ov.getOption();

        // The parameter shadows the static _parser, but main passes the same parser object built
        // in parseArgumentsBeforeLog.
        if (option.equals(ARG_SERVERNAME)) {
            _serverName = ov.getValue();
        }
        else if (option.equals(ARG_CHANGE_OWNER))
        {
        	setChangedOwnership(ov.getValue());
        }
        else if (option.equals(ARG_SOURCE_VOLUME))
        {
        	setSourceVolume(ov.getValue());
        }
    	
	}
    }
    
    
/**
 * Splits the raw request arguments in two: login, -delete* and -export* options go to BulkExport
 * as they are, and -item* and -model* options go into an instruction file whose path becomes the
 * last argument. For example {"-u=user","-p=x","-item_id=100","-model_name=a","-stg_dir=D"} gives
 * {"-u=user","-p=x","D/export.txt"}, with -stg_dir dropped.
 */
private static String[] getExportArguments(String[] args)
{
	Collection<String> argsExp = new ArrayList<String>();
	Collection<String> argsInstr = new ArrayList<String>();
	String instrFile;
	// The -p value is passed in the form the client sent it, not the decrypted _passwd.
	for (int i=0; i<args.length; i++)
		if (args[i].startsWith("-u=") ||
			args[i].startsWith("-p=") ||
			args[i].startsWith("-g=") ||
			args[i].startsWith("-delete") ||
			args[i].startsWith("-export"))
			argsExp.add(args[i]);
		else if (args[i].startsWith("-item") || args[i].startsWith("-model"))
			argsInstr.add(args[i]);

	 // Needs _stgDir already set by parseArgumentsBeforeLog, since the file is written there.
	 instrFile = writeExportInstrFile(argsInstr);

	// One slot more than the passed options, for the instruction file path.
	String[] expInput = new String[argsExp.size()+1];

	Iterator iter = argsExp.iterator();
	int i = 0;
	while(iter.hasNext()) {
		expInput[i] = iter.next().toString();
		i++;
	}
	expInput[expInput.length-1] = instrFile;

	return expInput;

}


/**
 * Writes a single unquoted line such as item_id=100 item_revision_id=A model_name=a model_type=ASM
 * to <staging dir>/export.txt, ending with CR LF, and returns that path.
 */
private static String writeExportInstrFile(Collection<String> args)
{
	StringBuffer exportBuf = new StringBuffer();
	String op = "=";
	Iterator iter = args.iterator();
	String arg;

	while(iter.hasNext())
	{
		// Pairs are appended in argument order, and every pair except item_id starts with a space,
		// so the line is well formed when -item_id comes first.
		arg = iter.next().toString();

		if (arg.startsWith("-item_id"))
			exportBuf.append("item_id").append(op).append(arg.split(op)[1]);
		else if (arg.startsWith("-item_uid"))
		{
			// The split with limit -1 keeps a trailing empty value: "-item_uid=" splits into
			// {"-item_uid", ""}, so an empty uid is skipped instead of written; the other keys use
			// a plain split, and a value containing "=" is cut at the second "=".
			if(!ObjectUtil.isEmpty(arg.split(op, -1)[1]))
				exportBuf.append(" ").append("item_uid").append(op).append(arg.split(op, -1)[1]);
		}
		else if (arg.startsWith("-item_rev"))
			exportBuf.append(" ").append("item_revision_id").append(op).append(arg.split(op)[1]);
		else if (arg.startsWith("-model_name"))
			exportBuf.append(" ").append("model_name").append(op).append(arg.split(op)[1]);
		else if (arg.startsWith("-model_type"))
			exportBuf.append(" ").append("model_type").append(op).append(arg.split(op)[1]);
	}

	//temporarily store the file in the staging directory
	File exportFile = new File(_stgDir + File.separator + "export.txt");
	FileWriter exportOutput = null;
	//Delete the file if it already exists
	if (exportFile.exists()){
	 exportFile.delete();
	}

	try {
		// FileWriter uses the platform default charset, while the import file below is written as
		// UTF-8.
		exportOutput = new FileWriter(exportFile, true);
		exportOutput.write(exportBuf.toString());
		// 13 and 10 end the line with CR LF; on an IOException the trace is printed and the path
		// is still returned.
		exportOutput.write(13);
		exportOutput.write(10);
		exportOutput.close();
		
	} catch (IOException e) {
		e.printStackTrace();
	}
		return exportFile.getPath();

}

/**
 * Writes <staging dir>/import.txt for BulkLoader from the first root member of the export: a
 * quoted CAD file path, or the staging directory when there is none, then model name, type, item
 * id and revision in the same key="value" form as toInstructionString.
 */
private static void writeImportInstrFile(BulkExport exp) throws CADPDMException, NotLoadedException, IOException
{
	CheckOutCollection c = exp.getCheckOutCollection();
	exp.getExported();
	// The same root-only member iteration as validate, so both look at the same first element.
	Iterator iter = c.getIteratorRootOnly();
	iter = IteratorHelper.newMemberIterator(iter, exp.getExplicitOnly());
	OperationElement elem = null;
	// Only the first element is taken; the loop exits on its first pass.
	while (iter.hasNext())
	    {
	    elem = (OperationElement) iter.next();
	    break;
	    }

	String type = InstructionFileReader.replaceTokenDelimiter(elem.getCADIdentifier().getCADType().toString());
	CADFile cadfile = null;

	// Only a master element supplies a CAD file; otherwise the staging directory path takes its
	// place at the start of the line.
	if (elem.isMaster())
	cadfile = elem.getCADFile();

	StringBuffer importBuf = new StringBuffer();
	String quote = "\"";
	String op = "=";
	// The model name, item id and revision id come from the existing dataset and item revision
	// rather than from the request options.
	Dataset dataSet = SOADatasetHelper.getExistingDataset(elem);
	String modelName = InstructionFileReader.replaceTokenDelimiter(dataSet.get_object_name());
	ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
	String itemID = InstructionFileReader.replaceTokenDelimiter(rev.get_item_id());
	String revID = InstructionFileReader.replaceTokenDelimiter(rev.get_item_revision_id());
	
	// Recorded so that main's finally block can remove both objects from the client model store.
	_mosToRemoveFromClientModel.add(rev);
    	_mosToRemoveFromClientModel.add(dataSet);

	if (cadfile != null) importBuf.append(quote).append(cadfile).append(quote);

	else
	importBuf.append(quote).append(_stgDir).append(quote);

	importBuf.append(" ").append(KEY_MODEL_NAME).append(op).append(quote).append(modelName).append(quote);
	importBuf.append(" ").append(KEY_MODEL_TYPE).append(op).append(quote).append(type).append(quote);
	importBuf.append(" ").append(ARG_ITEM).append(op).append(quote).append(itemID).append(quote);
	importBuf.append(" ").append(ARG_REV).append(op).append(quote).append(revID).append(quote);

	// As with export.txt, the old file is deleted and a new one written each time.
	File importFile = new File(_stgDir+ File.separator + "import.txt");
	Writer importOutput = null;
	//Delete the file if it already exists
	if (importFile.exists()){
	 importFile.delete();
	}

	try {
		// UTF-8 keeps non-ASCII dataset and item names intact; the line ends with CR LF like the
		// export file.
		importOutput = new OutputStreamWriter(new FileOutputStream(importFile, true), "UTF-8");
		importOutput.write(importBuf.toString());
		importOutput.write(13);
		importOutput.write(10);
	} catch (IOException e) {
		e.printStackTrace();
	}
	finally
	{
		// The writer is closed even after a write failure; an IOException from close propagates to
		// main.
		if (importOutput != null)
			importOutput.close();
	}

}
    
    /**
     * Clears the per-request input collections; called in main's finally block so the next request
     * starts empty.
     */
    private static void flushInputs()
    {
	_inputs.clear();
	inputs = new PEModelPropertiesCollection("model_name", "model_type");
    }
    
    //Checks whether one of the element's subtypes is listed in the Teamcenter
    //context dependent types preference.  Returns false if it is.
    private static boolean validateContextDependentTypes(OperationElement nElem) throws Exception {
	// Compares every entry of the context dependent types preference with every subtype of the
	// element, ignoring case; for example preference {"Harness"} and subtypes {"harness","Part"}
	// give false.
	String tcPrefValue[] = null;
	String subtypes[] = null;
	boolean isValid = true;
	ServiceManager sm = ServiceManagerHolder.get();
	PEMetadataMediator m = (PEMetadataMediator)
	    sm.getMediator(PEMetadataMediator.class);
	
	SOAServiceManager ssm = SOAServiceManagerHolder.get();
	
	// A null preference becomes an empty array, so with no preference the result is true.
	tcPrefValue = ssm.getSOAPreferenceManager().getTCContextDependentTypes();
	
	if (tcPrefValue == null) {
		tcPrefValue = StringUtil.EMPTY_STRING_ARRAY;
	}
	


	    // A failed subtype lookup is logged at debug level and treated as no subtypes, which also
	    // gives true.
	    try {
		subtypes = m.getSubTypesfromTC(nElem);
	    } catch (Exception e) {
		LogHolder.debug(e);
		}

	if (subtypes == null) {
		subtypes = StringUtil.EMPTY_STRING_ARRAY;
	}
	
	// isValid only goes from true to false, so one match anywhere is enough.
	for (int i = 0; i < tcPrefValue.length; i++)
	{
		for(int j=0; j < subtypes.length; j++ )
		{
			if( tcPrefValue[i].equalsIgnoreCase(subtypes[j]))
			isValid = false;
		
		}
	}   
	return isValid;
}
    
    
  /**
   * Checks only the first root member of the export: if it or its master is missing from the
   * exported set, the element is set to null before the subtype check. An exception from that
   * check is logged and the result stays true, so false comes only from a matching subtype.
   */
  private static boolean validate(BulkExport exp) {
      boolean isValid = true;
      CheckOutCollection c = exp.getCheckOutCollection();
      Collection completed = exp.getExported();
      Iterator iter = c.getIteratorRootOnly();
      iter = IteratorHelper.newMemberIterator(iter, exp.getExplicitOnly());
      OperationElement elem = null;
      OperationElement master = null;
      
      // Every path through the loop body ends in break, so at most one element is examined.
      while (iter.hasNext())
      {
          elem = (OperationElement)iter.next();
          master = c.getMaster(elem);
          if (!completed.contains(elem.getCADIdentifier()))
          {
		      elem = null;
		      break;
          }
          if (!completed.contains(master.getCADIdentifier()))
          {
		      elem = null;
		      break;
          }	
          break;
      }
      
      // The null set above is passed on as it is; whatever validateContextDependentTypes throws
      // for it is caught here.
      try {
      isValid = validateContextDependentTypes(elem);
      }  catch (Exception e) {
      LogHolder.debug(e);
      }
      
      return isValid;
  }
	
/**
 * Serve translation requests received on the port given as first argument
 * Add shutdown hook for disconnecting session
 * @param args input arguments
 */
public static void main(String[] args)
{	
	
	// The port comes from the process arguments; args is reassigned below with each request's
	// options.
	int port = new Integer(args[0]).intValue();
	instances = new ArrayList();
	BulkExport be = null;
	boolean isProcessValid = true;
	
	// The three holders are filled before anything in this program reads them through their get
	// methods.
	PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
	SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
	
	/*
     * Service manager for this program
     */
    ServiceManager sm = new ServiceManagerImpl(IpemAux.class, false);
    ServiceManagerHolder.set(sm);
    
    SOAServiceManager soasm = SOAServiceManagerHolder.get();
    SOAPreferenceManager spm = soasm.getSOAPreferenceManager();
    Config cfg = sm.getConfig();
    
    // Preference files can be loaded only when the config is an AbstractConfig; any other config
    // type stops startup with a ProgrammerException.
    for (Iterator prefIter = _prefPaths.iterator(); prefIter.hasNext(); ) {
    	String path = (String)prefIter.next();
    	if (! (cfg instanceof AbstractConfig)) {
    	    throw new ProgrammerException("Cannot read preferences file, Config object is not AbstractConfig");
    	}
    	try {
    	    ((AbstractConfig)cfg).loadFile(new File(path));
    	} catch (FileNotFoundException e) {
    	    System.err.println("No preferences file " + path);
    	} catch (ConfigurationException e) {
    	    LogHolder.log(e);
    	}
    }

    ServerSocket listener = null;
    Socket socket = null;
    ArgumentParser parser = new ArgumentParser();
    // Loaded with System.loadLibrary on each request; the JVM treats a repeat load of a library
    // already loaded by the same class loader as a no-op.
    String dll = "pfcasyncmt";
    
   
    
    // Runs on any JVM exit, including the System.exit calls in usage and the database lookup, and
    // shuts the service manager down before clearing the holders.
    Runtime.getRuntime().addShutdownHook(new Thread()
	{
	    @Override
	    public void run()
	    {
		LogHolder.log(Log.INFO, "Disconnecting from Teamcenter");

		ServiceManager sm = ServiceManagerHolder.get();
		sm.shutdown();

		PEServiceManagerHolder.set(null);
		SOAServiceManagerHolder.set(null);
		ServiceManagerHolder.set(null);
	    }
	});
    
    // Exceptions are printed through both the SOA and the PE printers.
    ExceptionUtil.setExceptionPrinter(new ExceptionPrinterCollection(new SOAExceptionPrinter(), new PEExceptionPrinter()));


	// One connection object serves all requests; main connects only while it reports not
	// connected.
	SOAConnection c = (SOAConnection)sm.getPDMConnection();
	ObjectInputStream ois = null;
	// Each pass binds the port, accepts exactly one client and closes the listener, so requests
	// are handled one at a time; the finally block replies and cleans up whatever happened.
	while (true)
	{
		// Stays 1 unless the bulk load runs; any exception, abort or truncation check leaves it at
		// 1 for the reply.
		int status=1;
		try
		{
			listener = new ServerSocket(port);
			// A new parser and BulkExport per request, so option definitions and export state do
			// not carry over.
			_parser = new ArgumentParser();
			be  = new BulkExport();

			System.out.println("IpemAux server is waiting for tasks..");

			socket = listener.accept();
			// Closing the listener right after accept means no second client can connect until the
			// next pass binds the port again.
			listener.close();
			System.out.println("Establishing connection...");
			// Only String and String[] may be deserialized from the client; any other class name
			// makes resolveClass throw InvalidClassException, which the IOException handler logs
			// before the reply sends status 1.
			ois = new ObjectInputStream(socket.getInputStream()) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException
				{
					String name = desc.getName();
					if (!String[].class.getName().equals(name)
						&& !String.class.getName().equals(name))
					{
						throw new InvalidClassException(name, "Unexpected class in argument stream");
					}
					return super.resolveClass(desc);
				}
			};
			// The client sends the whole option list as one serialized String array.
			args = (String[]) ois.readObject();
			System.out.println("Connected to IpemAux client at port: " + port);
			sm.setOperationType(OperationType.ETS);

			// Must come first: it sets _stgDir, _fileName and _modelType, which the log name and
			// the operation subtype below depend on.
			parser = parseArgumentsBeforeLog(args);
			
			//Log file naming option
			_logName = "ipemaux";
			// The log file is named from the last element of the staging path, for example staging
			// directory C:\work\task42 gives ipemaux_task42.txt.
			_logName = _logName + "_" + getTaskID(_stgDir) + ".txt";

			// The suppression level is raised to at least 3: a configured 1 becomes 3, while 5
			// stays 5.
			int logLevel = cfg.getLogSuppress();
			if (logLevel < 3) logLevel = 3;
			LogHolder.set(new EchoLog(_logName));
			LogHolder.setLogging(true);
			LogHolder.setSuppressionLevel(logLevel);
			LogHolder.log(sm.getVersionInfo());
			LogHolder.debug(System.getProperties());
			LogHolder.log(cfg);

			// Drawings and layouts use PROETODXF, every other model type UNKNOWN

			if (_modelType.equalsIgnoreCase("DRW") || _modelType.equalsIgnoreCase("LAY"))
			{sm.setOperationSubType(OperationSubType.PROETODXF);}
		else
			{sm.setOperationSubType(OperationSubType.UNKNOWN);}

			// Runs before the connect below, which uses the login values and decrypted password it
			// sets.
			parseArgumentsBeforeConnect(parser);
			
			// For assemblies the last request argument is handed to the translator; the finally
			// block resets it to an empty string so the next request does not inherit it.
			if (_modelType.equalsIgnoreCase("ASM"))
				EAITranslationHelper.setTranslatorArgument(args[args.length-1]);

			// Builds export.txt in the staging directory and sets up BulkExport with the login and
			// export options.
			String[] expArgs = getExportArguments(args);
			be.setUp("ipemaux", expArgs);


			// The database comes from -servername when a name is present, otherwise the default;
			// when none is found the server exits with status 1.
			if (!c.isConnected())
			{
				if (ObjectUtil.isEmpty(_serverName))
				database = DatabaseInfo.getDefaultDatabaseInfo();
				else database = DatabaseInfo.getDatabaseInfo(_serverName);
				if (ObjectUtil.isEmpty(database)) {
					LogHolder.log(Log.ERROR, "Could not connect to Teamcenter");
					LogHolder.log(Log.INFO, "Connecting to Teamcenter as user ", _user);
					LogHolder.log(Log.INFO, "Group is " + _group + " Role is " + _role);
					LogHolder.log(Log.INFO, "Server name is " + _serverName);
					System.exit(status);
				}
				LogHolder.log(Log.INFO, "Connecting to Teamcenter as user ", _user);
				LogHolder.log(Log.INFO, "Group is " + _group + " Role is " + _role);
				LogHolder.log(Log.INFO, "Server name is " + _serverName);
				// Bad credentials are logged and leave connected false, so the request ends in the
				// "Could not connect" branch after the session starts.
				try { 
					connected = c.connect(_user, _passwd, _group, _role, database); 
					}
				 catch (InvalidCredentialsException e)
				 	{LogHolder.log(Log.ERROR,"Could not connect to Teamcenter.Invalid Credentials");}
			 }

			// The library is loaded and the CAD session started even when the connection failed;
			// endPro in the finally block closes it either way.
			System.loadLibrary(dll);
			LogHolder.debug("Library ", dll, " loaded");
			// start the pro
			 LogHolder.log(Log.INFO, "Starting Pro/ENGINEER");
			 startPro();
			 if (connected)
			{
				
				LogHolder.log(Log.INFO, "Connected to Teamcenter");
				LogHolder.log(Log.INFO, "Teamcenter log:" + c.getSyslogLocation());

				// Export runs before validation, so a rejected model has already been exported
				// into the staging directory.
				be.export();
				// A context dependent model is not translated on its own; the branch writes two
				// placeholder files into the result folder instead.
				isProcessValid = validate(be);
					if(!isProcessValid)  {
						System.out.println("Context Dependent model cannot be directly sent for translation." +
		                "Translate the assembly that the harness is contained in.");
				System.out.println("Translation request aborted!");
				LogHolder.log(Log.INFO, "Context Dependent model cannot be directly sent for translation. Translate" +
						" the assembly that the harness is contained in.");
				LogHolder.log(Log.INFO, "Translation request aborted!");
				// The result folder is not created here, so the placeholder files are written only
				// if it already exists; otherwise the FileWriter IOException is logged.
				String resultDir = _stgDir + File.separator + "result" + File.separator;
				
				File harness = new File(resultDir + "harness.log");
				File model = new File(resultDir + _modelName + ".jt");
				FileWriter fw = new FileWriter(harness);
				fw.write("This is a harness model");
				fw.close();
				fw = new FileWriter(model);
				fw.write("This is a harness model");
				fw.close();
				// continue still runs the finally block, so the client receives status 1 and the
				// session is closed.
				continue;
					}
				// Must follow the export, since it reads the exported element, its dataset and its
				// item revision.
				writeImportInstrFile(be);

				BulkLoader bl = new BulkLoader();
				// Built from the raw request arguments; which trailing argument is included
				// depends on the subtype set earlier in this request.
				String[] importArgs = getImportArguments(args);

				// A non-zero setup status is turned into an exception, which is logged and leaves
				// status at 1.
				int impStatus = bl.setUp(importArgs);
				if (impStatus != 0)
					throw new Exception ("Error while importing auxfiles!");

				// Reads -changeOwnership and -volume just before the copier is built from them.
				parseArgumentsAfterLog(parser);
				AuxFileCopier auxCopier = buildAuxFileCopier();
				bl.setAuxFileCopier(auxCopier);
				//Truncation check
				
				if (spm.getTruncateFileName())
					{
					// With file name truncation on, nothing is loaded and status stays 1.
					LogHolder.log(Log.ERROR, "File name truncation is on.  Please ask your administrator to turn it off.");
					LogHolder.log(Log.ERROR, "The IMAN_truncate_file_name preference must be FALSE.");
					}
				else
					{
					// Loads the aux files, moves the results into the result folder using the
					// copier's file types, and only then reports success.
					bl.load();
					// getAuxFileTypes gives the extension list matched in moveTo, which compares
					// lowercase extensions.
					moveTo(auxCopier.getAuxFileTypes());
					status=0;
					}
			}
			else
			{
				LogHolder.log(Log.ERROR, "Could not connect to Teamcenter");
			}
		}
		catch (SocketException e)
		{
		// BindException from a busy port and read failures on the socket both land here.
		System.out.println("An error occurred while establishing socket connection. Either the port is busy or no input was received.");
		}
		catch(ReportedException e)
		{
		    LogHolder.log(e);
		}
		catch(IOException e)
		{
		    LogHolder.log(e);
		}
		catch(Exception e)
		{
		    LogHolder.log(e);
		}
		finally
		{
			// Cleanup runs on every path, including the harness abort and all caught errors.
			EAITranslationHelper.setTranslatorArgument("");
			
			try
			{
			// transmit the exit status to the client
			if (socket != null)
			{
			// The status is sent as an int on an ObjectOutputStream, so the client must read it
			// with an ObjectInputStream, header included.
			ObjectOutputStream outToClient = new ObjectOutputStream(socket.getOutputStream());
			outToClient.writeInt(status);
		
			outToClient.close();
			}
			if (ois != null)
				ois.close();
			if (socket != null)
				socket.close();
			}
			catch (IOException e)
			{
			LogHolder.log(Log.ERROR, "Could not cleanup the listening port, IOException.");
			}
			// Clears per-request inputs and ends the CAD session before the next pass binds the
			// port.
			flushInputs();
			endPro();
			if (status == 0)
				{
				System.out.println("Translation completed Successfully! IpemAux exit status is: " + status + "\n\n");
				LogHolder.log(Log.INFO, "Translation completed Successfully! IpemAux exit status is: " + status);
				}
			else
		    {
				System.out.println("IpemAux exit status is: " + status + "\n\n");
				LogHolder.log(Log.INFO, "IpemAux exit status is: " + status);
			}
			// Drops the dataset and item revision recorded by writeImportInstrFile from the client
			// model store, then empties the list for the next request.
			SOAModelManagerHelper.removeObjectsFromStore(_mosToRemoveFromClientModel);
			_mosToRemoveFromClientModel.clear();
		}
		
	}
}

/**
 * Keeps login, -auxiliary_files_only and -output= options, adds -overwrite, and appends one
 * trailing request argument. For arguments ending in ..., "X", "Y", a drawing or layout
 * (PROETODXF) gets "Y" and any other type gets "X"; for assemblies "Y" is the argument already
 * given to the translator.
 */
private static String[] getImportArguments(String[] args)
	{
		Collection<String> argsImp = new ArrayList<String>();

		// Matching is by prefix on the raw arguments, so values pass through as sent, with the
		// password still in its encrypted form.
		for (int i=0; i<args.length; i++)
			if (args[i].startsWith("-u=") ||
				args[i].startsWith("-p=") ||
				args[i].startsWith("-g=") ||
				args[i].startsWith("-auxiliary_files_only") ||
				args[i].startsWith("-output=")
				
				)
				argsImp.add(args[i]);


		// -overwrite is always added, so the import replaces existing files.
		argsImp.add("-overwrite");

		// Reads the subtype that main set from the model type in this request, so this must run
		// after that call.
		if (ServiceManagerHolder.get().getOperationSubType().isProeToDXF())
			argsImp.add(args[args.length-1]);
		else
			argsImp.add(args[args.length-2]);

		return argsImp.toArray(new String[0]);
	}

/**
 * Holds the raw option text; setAuxFileOwnership interprets it.
 */
private static void setChangedOwnership(String value)
{
	_owner = value;
}

private static String getChangedOwnership()
{
	return _owner;
}

private static void setSourceVolume(String value)
{
	_volume = value;
}

private static String getSourceVolume()
{
	return _volume;
}

/** Builds the aux file copier with the changeOwnership and volume settings */

private static AuxFileCopier buildAuxFileCopier() {
			// The copier comes from the service manager; since _owner and _volume are static and
			// not cleared, a request without these options applies the values left by an earlier
			// one.
			AuxFileCopier auxCopier = ServiceManagerHolder.get().getAuxFileCopier();
			setAuxFileOwnership(auxCopier);
			setAuxFileSourceVolume(auxCopier);
			return auxCopier;
}

/**
 * "true" in any case sets ownership on, and any other non-null value sets it off: "TRUE" gives
 * true, "yes" gives false.
 */
private static void setAuxFileOwnership(AuxFileCopier auxCopier) {
	String owner = getChangedOwnership();
	// With no -changeOwnership option so far, the copier keeps its current setting.
	if (owner != null) {
			if (owner.equalsIgnoreCase("true")){
				auxCopier.setOwnership(true);}
			else {
				auxCopier.setOwnership(false);
			}
	} 
	
	
}

/**
 * Same rule as for ownership: "true" in any case turns it on, any other value turns it off, and
 * null leaves it unchanged.
 */
private static void setAuxFileSourceVolume(AuxFileCopier auxCopier) {
	String volume = getSourceVolume();
	if (volume != null) {
			if (volume.equalsIgnoreCase("true")) {
				auxCopier.setSourceVolume(true);
					}
			else {
				auxCopier.setSourceVolume(false);
				}
		}
}

// the task id is the last path element of the staging directory

private static String getTaskID(String stgDir)
	{
		// Both separator kinds are handled: "C:\stg/task7" gives "stg/task7" after the backslash
		// and then "task7" after the slash, and "/tmp/42" with no backslash gives "42". A trailing
		// separator gives an empty id, which yields the log name "ipemaux_.txt".
		String result=stgDir.substring(stgDir.lastIndexOf('\\') + 1);
		if (result.indexOf('/') != -1)
			result = result.substring(result.lastIndexOf('/') + 1);
		return result;
	}




}
