/*
 * Generates JT auxiliary files for CAD models by filling text templates into translator scripts
 * and, depending on the configured action, running a create command or the translator itself. The
 * framework calls executePostCommand once with the batch of models; create and translate both
 * start with createScripts. createScripts reads the script, command and config templates and
 * writes into the temp directory one config file per selected element, one command file and a
 * translate script. All templating goes through one shared AuxFileReplacementString whose
 * operation element and info are switched before each fill-in. After translation, translate can
 * report the models whose expected JT file is missing.
 */
package com.solneno.cadpdm.eai;

import com.solneno.cadpdm.AuxFileCommand;
import com.solneno.cadpdm.AuxFileCommandFactory;
import com.solneno.cadpdm.AuxFileCopier;
import com.solneno.cadpdm.AuxFileException;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitorProcessMinder;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProcessMinder;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ReportedException;
import com.solneno.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Acts as its own factory and command. The pre-command and per-element hooks are empty, so all
 * work happens in executePostCommand over the whole list. It is configured through setters.
 * setAuxFileReplacementString must be called first, because every templating step fails with
 * ProgrammerException without it.
 */
public class EAICommand
    implements AuxFileCommand, AuxFileCommandFactory
{

  /**
   * Resource key for the enabler label; like the keys below, it is a property name rather than the
   * value itself.
   */
  public static final String LABEL_ENABLER = "com.solneno.cadpdm.eai.EAICommand.lblEnabler";

  /** Key to get value of the property that stores JT generation enabling flag */
  public static final String DATA_ENABLER_KEY = "com.solneno.cadpdm.eai.EAICommand.dataEnablerKey";

  /** Key to get value of the property that stores file name pattern */
  public static final String DATA_FILE_PATTERN = "com.solneno.cadpdm.eai.EAICommand.dataFilePattern";

  /** Key to get value of the property that stores default JT template file directory */
  public static final String DATA_TEMPLATE_DIR = "com.solneno.cadpdm.eai.EAICommand.dataTemplateDir";

  /** Key to get value of the property that stores default translate config template file name */
  public static final String DATA_CONFIG_FILE_TEMPLATE = "com.solneno.cadpdm.eai.EAICommand.dataConfigFileTemplate";

  /** Key to get value of the property that stores default translate command template file name */
  public static final String DATA_COMMAND_FILE_TEMPLATE = "com.solneno.cadpdm.eai.EAICommand.dataCommandFileTemplate";

  /** Key to get value of the property that stores default translate script template file name for Windows */
  public static final String DATA_TRANSLATE_SCRIPT_TEMPLATE_WINDOWS = "com.solneno.cadpdm.eai.EAICommand.dataTranslateScriptTemplateWindows";

  /** Key to get value of the property that stores default translate script template file name for UNIX/Linux */
  public static final String DATA_TRANSLATE_SCRIPT_TEMPLATE_UNIX = "com.solneno.cadpdm.eai.EAICommand.dataTranslateScriptTemplateUnix";

  /** Do nothing */
  public static final int ACTION_NONE = 0;

  /** Create translator scripts and run the optional create command */
  public static final int ACTION_CREATE_SCRIPTS = 1;

  /** Create translator scripts and execute them */
  public static final int ACTION_TRANSLATE = 2;

  /**
   * Chooses what executePostCommand does; any value other than the two active constants falls to
   * the default branch and nothing runs.
   */
  private int _action = ACTION_NONE;

  /**
   * When false, executePostCommand throws ReportedException after the action has finished, so
   * scripts are still written and commands still run.
   */
  private boolean _save = true;

  /**
   * Stored by setEAIDir; empty input is kept as null.
   */
  private String _eaiDir = null;

  /**
   * Config template path. The getter fills in and caches a default when it is empty, and
   * createScripts overwrites and restores it while building per-element config files.
   */
  private String _configFileTemplate = null;

  /**
   * Optional assembly config template; its getter falls back to the main config template when it
   * is empty.
   */
  private String _configFileTemplateAsm = null;

  /**
   * Config file written for the element currently processed by createScripts; it is replaced for
   * each element.
   */
  private File _configFileCurrent = null;

  private String _cmdFileTemplate = null;

  /**
   * Command file created once per createScripts run; each processed element appends one filled-in
   * copy of the command template.
   */
  private File _cmdFile = null;

  private String _translateScriptTemplate = null;

  private File _translateScript = null;

  /**
   * When set, translate runs this command after templating instead of running the generated
   * translate script.
   */
  private String _translateCmd = null;

  /**
   * Optional. When empty, createScripts produces no create script.
   */
  private String _createScriptTemplate = null;

  private File _createScript = null;

  /**
   * Run by create after templating; when empty, create only writes the files.
   */
  private String _createCmd = null;

  /**
   * Directory that receives every generated file; looked up lazily from FileUtil.
   */
  private String _tmpDir = null;

  private AuxFileReplacementString _afrs = null;
  
  /**
   * Outside SWIM, a nonzero translator exit status is only logged when this is true.
   */
  private boolean _ignoreStatus = false;

  /* This object acts as its own command. */
  @Override
  public AuxFileCommand getCommand()
  {
    return this;
  }
  
  /**
   * No setup is needed before the batch; templates are read later in createScripts.
   */
  @Override
  public void executePreCommand(AuxFileInfo afi)
    throws AuxFileException, InterruptedException, ReportedException
  {
  
  }
  

  /**
   * Elements are not handled one at a time; the whole list is processed in executePostCommand.
   */
  @Override
  public void execute(AuxFileInfo afi, OperationElement oe)
    throws AuxFileException, InterruptedException
  {
  
  }
  

  /**
   * An empty list returns before the save check, so no ReportedException is thrown for it. An
   * exception from create or translate also leaves the save check unreached.
   */
  @Override
  public void executePostCommand(AuxFileInfo info, List list)
    throws AuxFileException, InterruptedException, ReportedException
  {
    if(list.size()==0)
    {
      return;
    }
    
    switch(getAction())
    {
      case ACTION_CREATE_SCRIPTS:
        create(info, list);
        break;
        
      case ACTION_TRANSLATE:
        translate(info, list);
        break;
        
      case ACTION_NONE:
      default:
        // do nothing
        break;
      
    }
    
    if(!isSave())
    {
      LogHolder.debug("Do not save JT files");
      throw new ReportedException();
    }
  }
  

  @Override
  public String getAuxiliaryFileType()
  {
    return "JT";
  }
  

  /**
   * Every path and template fill-in reads the replacement string through here, so a missing setter
   * call shows up at the first toFile, openOutputFile(String) or createScripts call.
   */
  protected AuxFileReplacementString getAuxFileReplacementString()
  {
    if(_afrs==null)
    {
      throw new ProgrammerException("No AuxFileReplacementString");
    }
    return _afrs;
  }
  
  public void setAuxFileReplacementString(AuxFileReplacementString afrs)
  {
    _afrs = afrs;
  }
  
  public int getAction()
  {
    return _action;
  }
  
  public void setAction(int i)
  {
    _action = i;
  }
  
  public boolean isSave()
  {
    return _save;
  }
  
  public void setSave(boolean b)
  {
    _save = b;
  }
  
  public String getEAIDir()
  {
    return _eaiDir;
  }
  
  public void setEAIDir(String s)
  {
    // The sanitizer check only logs an IOException; the value is stored even when the path was
    // rejected.
    FileSanitizer fileSanitizer = new FileSanitizerImpl();
    try
    {
      fileSanitizer.newFileAllowedAnyPath(s, "Translator Path");
    }
    catch(IOException e)
    {
      LogHolder.log(Log.ERROR, e);
    }
    

    _eaiDir = ObjectUtil.isEmpty(s) ? null : s;
  }
  
  public String getConfigFileTemplate()
  {
    // Lazily joins the installation directory, the template directory and the file name from the
    // resource bundle, then caches the result. If IOException is thrown it is logged at debug
    // level and null is returned. readTemplate then fails with 'Null or empty path'.
    if(ObjectUtil.isEmpty(_configFileTemplate))
    {
      try
      {
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        String dir = rb.getString(DATA_TEMPLATE_DIR);
        String name = rb.getString(DATA_CONFIG_FILE_TEMPLATE);
        _configFileTemplate = FileUtil.join(sm.getInstallationDirectory().getAbsolutePath(), dir, name);
      }
      catch(IOException e)
      {
        LogHolder.log(Log.DEBUG, e);
      }
    }
    return _configFileTemplate;
  }
  
  public void setConfigFileTemplate(String s)
  {
    _configFileTemplate = s;
  }
  
  public String getConfigFileTemplateAsm()
  {
    // With no assembly template set, this returns the main template, including its lazily cached
    // default.
    String result = _configFileTemplateAsm;
    if(ObjectUtil.isEmpty(result))
    {
      result = getConfigFileTemplate();
    }
    return result;
  }
  
  public void setConfigFileTemplateAsm(String s)
  {
    _configFileTemplateAsm = s;
  }
  
  public File getConfigFileCurrent()
  {
    return _configFileCurrent;
  }
  
  public void setConfigFileCurrent(File file)
  {
    _configFileCurrent = file;
  }
  
  public String getCommandFileTemplate()
  {
    // Same lazy default as the config template, using the command template name key.
    if(ObjectUtil.isEmpty(_cmdFileTemplate))
    {
      try
      {
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        String dir = rb.getString(DATA_TEMPLATE_DIR);
        String name = rb.getString(DATA_COMMAND_FILE_TEMPLATE);
        _cmdFileTemplate = FileUtil.join(sm.getInstallationDirectory().getAbsolutePath(), dir, name);
      }
      catch(IOException e)
      {
        LogHolder.log(Log.DEBUG, e);
      }
    }
    return _cmdFileTemplate;
  }
  
  public void setCommandFileTemplate(String s)
  {
    _cmdFileTemplate = s;
  }
  
  public File getCommandFile()
  {
    return _cmdFile;
  }
  
  public void setCommandFile(File file)
  {
    _cmdFile = file;
  }
  
  public String getTranslateScriptTemplate()
  {
    // Picks the Windows or UNIX template name by FileUtil.isWindows. The joined path is cached, so
    // the choice is made once per instance unless the setter resets it.
    if(ObjectUtil.isEmpty(_translateScriptTemplate))
    {
      try
      {
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        String dir = rb.getString(DATA_TEMPLATE_DIR);
        String name = null;
        if(FileUtil.isWindows())
        {
          name = rb.getString(DATA_TRANSLATE_SCRIPT_TEMPLATE_WINDOWS);
        }
        else
        {
          name = rb.getString(DATA_TRANSLATE_SCRIPT_TEMPLATE_UNIX);
        }
        _translateScriptTemplate = FileUtil.join(sm.getInstallationDirectory().getAbsolutePath(), dir, name);
      }
      catch(IOException e)
      {
        LogHolder.log(Log.DEBUG, e);
      }
    }
    return _translateScriptTemplate;
  }
  
  public void setTranslateScriptTemplate(String s)
  {
    _translateScriptTemplate = s;
  }
  
  public File getTranslateScript()
  {
    return _translateScript;
  }
  
  public void setTranslateScript(File f)
  {
    _translateScript = f;
  }
  
  public String getTranslateCommand()
  {
    return _translateCmd;
  }
  
  public void setTranslateCommand(String s)
  {
    _translateCmd = s;
  }
  
  public String getCreateScriptTemplate()
  {
    return _createScriptTemplate;
  }
  
  public void setCreateScriptTemplate(String s)
  {
    _createScriptTemplate = s;
  }
  
  public File getCreateScript()
  {
    return _createScript;
  }
  
  public void setCreateScript(File f)
  {
    _createScript = f;
  }
  
  public String getCreateCommand()
  {
    return _createCmd;
  }
  
  public void setCreateCommand(String s)
  {
    _createCmd = s;
  }
  
  public String getTempDir()
  {
    // Cached only once a non-empty path is found; otherwise the field stays null and the next call
    // looks again.
    if(_tmpDir==null)
    {
      String path = FileUtil.getTemporaryDirectory().getAbsolutePath();
      if(!ObjectUtil.isEmpty(path))
      {
        _tmpDir = path;
      }
    }
    return _tmpDir;
  }
  
  public void setTempDir(String s)
  {
    _tmpDir = s;
  }
  
  public boolean isIgnoreStatus()
  {
    return _ignoreStatus;
  }
  
  public void setIgnoreStatus(boolean b)
  {
    _ignoreStatus = b;
  }

  /**
   * Applies the replacement string before building the file, so paths may contain the same
   * placeholders as templates. Null or empty input throws AuxFileException; otherwise the result
   * is whatever newFileLogError returns.
   */
  protected File toFile(String s)
    throws AuxFileException
  {
    File result = null;
    if(ObjectUtil.isEmpty(s))
    {
      throw new AuxFileException("Null or empty path");
    }
    
    FileSanitizer fileSanitizer = new FileSanitizerImpl();
    
    result = fileSanitizer.newFileLogError(StringUtil.replace(s, getAuxFileReplacementString()));
    
    return result;
  }
  

  /**
   * Returns the whole template text, or null for an empty file. Missing files and other I/O errors
   * both become AuxFileException, so a missing template stops script creation.
   */
  protected String readTemplate(String path)
    throws AuxFileException
  {
    String result = null;
    try
    {
      result = FileUtil.readIntoString(toFile(path));
      if(ObjectUtil.isEmpty(result))
      {
        result = null;
      }
    }
    catch(FileNotFoundException e)
    {
      throw new AuxFileException(e.getMessage(), e);
    }
    catch(IOException e)
    {
      throw new AuxFileException(e.getMessage(), e);
    }
    return result;
  }
  
  /**
   * Passes if the directory exists or can be created; a plain file at that path makes mkdirs fail
   * and throws.
   */
  protected void makeDir(String path)
    throws AuxFileException
  {
    File d = toFile(path);
    if(!d.isDirectory() && !d.mkdirs())
    {
      throw new AuxFileException("Cannot create directory for JT creation");
    }
  }
  

  /**
   * Creates a uniquely named empty file in the temp directory, named after the template.
   * File.createTempFile needs a prefix of at least three characters, hence the padding. Example:
   * template 'tr.bat' gives prefix 'treai' and suffix '.bat', so a file such as 'treai123.bat'. An
   * empty extension is passed on unchanged.
   */
  protected File createOutputFile(String template)
    throws AuxFileException
  {
    File t = toFile(template);
    String[] nameExt = FileUtil.nameAndExtension(t);
    
    // prefix needs to be at least three chars
    if(ObjectUtil.isEmpty(nameExt[0]))
    {
      nameExt[0] = "eai";
    }
    else
    if(nameExt[0].length()<3)
    {
      nameExt[0] += "eai";
    }
    
    // add leading dot
    if(!ObjectUtil.isEmpty(nameExt[1]))
    {
      nameExt[1] = "." + nameExt[1];
    }
    
    File result = null;
    try
    {
      // The temp directory is also resolved through toFile, so it may contain placeholders.
      result = File.createTempFile(nameExt[0], nameExt[1], toFile(getTempDir()));
    }
    catch(IOException e)
    {
      if(result!=null)
      {
        result.delete();
      }
      throw new AuxFileException(e.getMessage(), e);
    }
    return result;
  }
  
  /**
   * An empty path becomes '.' before templating. A path the sanitizer refuses yields null instead
   * of an exception.
   */
  protected PrintWriter openOutputFile(String p)
    throws AuxFileException
  {
    PrintWriter result = null;
    String path = p;
    
    if(ObjectUtil.isEmpty(path))
    {
      path = ".";
    }
    
    path = StringUtil.replace(path, getAuxFileReplacementString());
    
    FileSanitizer fileSanitizer = new FileSanitizerImpl();
    File file = fileSanitizer.newFileLogError(path);
    if(file != null)
    {
      result = openOutputFile(file);
    }
    
    return result;

  }
  
  /**
   * Wraps the sanitized output stream in a UTF-8 PrintWriter. A null file throws, but a null
   * stream from the sanitizer makes this return null.
   */
  protected PrintWriter openOutputFile(File f)
    throws AuxFileException
  {
    if(f==null)
    {
      throw new AuxFileException("Missing output file for JT creation");
    }
    PrintWriter result = null;
    try
    {
      FileSanitizer fileSanitizer = new FileSanitizerImpl();
      FileOutputStream fileOutputSteam = fileSanitizer.newFileOutputStream(f);
      if(fileOutputSteam != null)
      {
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputSteam, "UTF-8");
        result = new PrintWriter(outputStreamWriter);
      }
    }
    catch(IOException e)
    {
      if(result!=null)
      {
        result.close();
      }
      throw new AuxFileException(e.getMessage(), e);
    }
    return result;
  }
  

  /**
   * Reads all templates first, so a missing one fails before any output file exists. It then
   * creates the output files, selects the elements to process, and writes one config file per
   * element while appending to the command file. The translate and optional create scripts are
   * written last with no element set, so they are filled only from batch-level values.
   */
  protected void createScripts(AuxFileInfo info, List models)
    throws AuxFileException
  {
    AuxFileReplacementString rs = getAuxFileReplacementString();
    // Batch-level context: no current element, and the info of this batch.
    rs.setOperationElement(null);
    rs.setAuxFileInfo(info);
    
    ServiceManager sm = ServiceManagerHolder.get();
    
    String scriptTemplate = readTemplate(getTranslateScriptTemplate());
    
    String commandTemplate = readTemplate(getCommandFileTemplate());
    
    String configTemplate = readTemplate(getConfigFileTemplate());
    
    String cstPath = getCreateScriptTemplate();
    String createScriptTemplate = null;
    // An unset create script template leaves createScriptTemplate null, which later skips both the
    // create script file and its contents.
    if(!ObjectUtil.isEmpty(cstPath))
    {
      createScriptTemplate = readTemplate(cstPath);
    }
    
    // prepare files
    makeDir(getTempDir());
    setTranslateScript(createOutputFile(getTranslateScriptTemplate()));
    if(createScriptTemplate!=null)
    {
      setCreateScript(createOutputFile(cstPath));
    }
    setCommandFile(createOutputFile(getCommandFileTemplate()));
    
    PrintWriter cfgStream = null;
    PrintWriter cmdStream = null;
    CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
    try
    {
      cmdStream = openOutputFile(getCommandFile());
      CADFile cadFile;
      
      // first model of the operation
      OperationElement firstModel = (OperationElement) models.get(0);
      
      // The list is non-empty here because executePostCommand returns early on empty lists. Root
      // elements are taken from the first model's collection only.
      OperationCollection c = firstModel.getOperationCollection();
      Iterator iter = c.getIteratorRootOnly();
      ArrayList processElems = new ArrayList();

      //Determine which root elems to translate.
      boolean isAsmTranslation = false;
      while(iter.hasNext())
      {
        OperationElement rootElem = (OperationElement)iter.next();
        // Keeps a root only if it is one of the models; in ETS mode it must also be the root of
        // the operation. isAsmTranslation records whether any kept root is an assembly, which
        // later decides whether parts are added.
        if(rootElem != null && models.contains(rootElem)
          && !(sm.getOperationType().ETS() && !rootElem.isRootOfOperation()))
        {
          if(cad.isAssembly(rootElem))
          {
            isAsmTranslation = true;
          }
          if(!processElems.contains(rootElem))
            processElems.add(rootElem);
        }
      }

      Config cfg = sm.getConfig();
      boolean translateParts = EAITranslationHelper.isSubAssemblyandChildParts();
      // SWIM sessions and non-ETS operations add every remaining model. Only ETS outside SWIM
      // takes the else branch.
      if(sm.isSwim() || !sm.getOperationType().ETS())
      {
        CADIdentifier documentCadId = null;

        if(sm.getOperationType().ETS())
        {
          // In ETS under SWIM, this is the master identifier of the first kept element; the loop
          // below skips a model that has it.
          documentCadId = getDocumentCadId(processElems);
        }// if(sm.getOperationType().ETS()) ends here

        boolean translateDocument;
        Iterator iter1 = models.iterator();
        while(iter1.hasNext())
        {
          OperationElement elem = (OperationElement)iter1.next();
          translateDocument = true;
          // Don't duplicate a root elem for document translation
          if(!ObjectUtil.isEmpty(documentCadId) && documentCadId.equals(elem.getCADIdentifier()))
            translateDocument = false;
          // The contains check keeps processElems free of duplicates, so no element gets two
          // config files or two command entries.
          if(!processElems.contains(elem) && translateDocument)
            processElems.add(elem);  // add to the list
        }

      }// SWIM or FDM ends here
      else  //ETS normal translation
      {
        // Adds every part of the whole collection, even parts not in models, but only when a kept
        // root was an assembly and the helper's subassembly-and-child-parts setting is on.
        if(translateParts)
        {
          iter = c.getIterator();
          while(iter.hasNext())
          {
            OperationElement elem = (OperationElement)iter.next();
            if(elem != null && isAsmTranslation && cad.isPart(elem))
            {
              if(!processElems.contains(elem))
              {
                processElems.add(elem);
              }
            }
          }//while loop ends here
        }// translateParts flag is true ends here
      }// ETS Normal translation block ends here

      // check flags for both assembly features and part occurrences
      boolean checkInAsmFea = cfg.getCheckInAuxfilesAssemblyFeature();
      boolean checkInCatReps = cfg.getCheckInAuxfilesAssemblyPartOccurrences();
      iter = processElems.iterator();
      FileSanitizer fileSanitizer = new FileSanitizerImpl();
      // Read from the field after the earlier getter call, which has cached the default by then if
      // nothing was configured.
      String cfgTemplateSetting = _configFileTemplate;

      while(iter.hasNext() )
      {
        OperationElement elem = (OperationElement) iter.next();
        cadFile = elem.getCADFile();
        // Each element has its own try. A CADPDMException only prints its stack trace and skips
        // the rest of that element, and the finally restores the original CAD file.
        try
        {
          // The config template is re-read for every element. Restoring the field afterwards keeps
          // the configured template, or the default when none is set, for the next element.
          String cfgTemplate =  configTemplate;
          String cftPath = getConfigFileTemplate();
          setConfigFileTemplate(cftPath);
          cfgTemplate = readTemplate(getConfigFileTemplate());
          rs.setOperationElement(elem);
          setConfigFileTemplate(cfgTemplateSetting);

          // assemblies use the PLMXML config template and get their old auxiliary files removed
          boolean isAsm = cad.isAssembly(elem);

          // Assemblies change template only when either check-in flag is set. The path is cut at
          // the first '.config' and 'plmxml.config' is appended, so '/t/jt.config' becomes
          // '/t/jtplmxml.config'. cftPath keeps this value, so the config output file below is
          // named after it too.
          if(isAsm && (checkInAsmFea || checkInCatReps))
          {
            cftPath = cftPath.substring(0, cftPath.indexOf(".config")) + "plmxml.config";
            setConfigFileTemplate(cftPath);
            cfgTemplate = readTemplate(getConfigFileTemplate());
            rs.setOperationElement(elem);
            setConfigFileTemplate(cfgTemplateSetting);

            File dir = elem.getCADFile().getParentFile();
            if (!dir.isAbsolute())
            {
              dir = fileSanitizer.newFileLogError(elem.getCADFile().getParentFile(), dir.getPath());
            }
            // Old ALF auxiliary files and any PLMXML folder beside the assembly file are removed
            // before new output is produced.
            if(dir != null)
            {
              AuxFileCopier auxCopier = ServiceManagerHolder.get().getAuxFileCopier();
              auxCopier.deleteALFAuxiliaryFiles(dir);

              // delete PLMXML dir, in case it exists
              File plmxmlDir = fileSanitizer.newFileLogError(dir, "PLMXML");
              if(plmxmlDir != null && plmxmlDir.exists())
                FileUtil.deleteDir(plmxmlDir);
            }
          }


          // translate toolbox parts from the temporary directory
          if(cad.isToolboxPart(elem))
          {
            // A toolbox part is swapped for a same-named file in the temporary directory while its
            // config is filled in, so the config refers to that copy.
            File tbFile = elem.getCADFile().getFile();
            File tempFile = fileSanitizer.newFileLogError(FileUtil.getTemporaryDirectory() + File.separator + tbFile.getName());
            if(tempFile != null)
            {
              elem.setCADFile(sm.newCADFile(tempFile.toString()));
            }
          }

          // The config file name comes from cftPath, the plain or PLMXML template path. The file
          // is stored in the field before its text is written.
          setConfigFileCurrent(createOutputFile(cftPath));
          try
          {
            cfgStream = openOutputFile(getConfigFileCurrent());
            // The stream is closed and cleared in finally, so each element opens a fresh writer
            // even if printing fails.
            cfgStream.print(StringUtil.replace(cfgTemplate, rs));
          }
          finally
          {
            if(cfgStream!=null)
            {
              cfgStream.close();
              cfgStream = null;
            }
          }

          // Puts the real file back before the command template is filled, so the command entry
          // refers to the element's own file.
          elem.setCADFile(cadFile);
          cmdStream.print(StringUtil.replace(commandTemplate, rs));
        }
        catch (CADPDMException e)
        {
          e.printStackTrace();
        }
        finally
        {
          elem.setCADFile(cadFile);
        }
      }
    }
    finally
    {
      // The command file stays open across all elements and is closed once, including when an
      // exception leaves the loop.
      if(cmdStream!=null)
      {
        cmdStream.close();
        cmdStream = null;
      }
    }
    
    // Cleared so the scripts see only batch-level values, after all config and command output is
    // written.
    rs.setOperationElement(null);
    PrintWriter scrStream = null;
    try
    {
      scrStream = openOutputFile(getTranslateScript());
      scrStream.print(StringUtil.replace(scriptTemplate, rs));
    }
    finally
    {
      if(scrStream!=null)
      {
        scrStream.close();
        scrStream = null;
      }
    }
    
    // Made executable so translate can run it by absolute path when no translate command is set.
    FileUtil.setExecutable(getTranslateScript());
    
    if(createScriptTemplate!=null)
    {
      try
      {
        scrStream = openOutputFile(getCreateScript());
        scrStream.print(StringUtil.replace(createScriptTemplate, rs));
      }
      finally
      {
        if(scrStream!=null)
        {
          scrStream.close();
          scrStream = null;
        }
      }
      
      FileUtil.setExecutable(getCreateScript());
    }
  }


  /**
   * The generated script is run by absolute path unless a translate command is configured. That
   * command is templated at batch level, with no element set.
   */
  protected void translate(AuxFileInfo info, List models)
    throws AuxFileException, InterruptedException
  {
    createScripts(info, models);
    
    String cmd = getTranslateCommand();
    if(ObjectUtil.isEmpty(cmd))
    {
      cmd = getTranslateScript().getAbsolutePath();
    }
    else
    {
      AuxFileReplacementString rs = getAuxFileReplacementString();
      rs.setOperationElement(null);
      rs.setAuxFileInfo(info);
      cmd = StringUtil.replace(cmd, rs);
    }
    
    try
    {
      LogHolder.debug("Executing JT command: ", cmd);
      
      // Existing JT files are deleted before the run, so the files found afterwards by
      // detectFailedTranslationElems come from this run.
      ProcessMinder pm = new OperationMonitorProcessMinder(LogHolder.getOutputStream(3));
      
      //Before configure JT, delete the existing JT files
      deleteJTFilesBeforeTranslation(models);
      
      //Before launching the translator session, shut down the SWIM CAD session
      ServiceManager sm = ServiceManagerHolder.get();
      // Under SWIM ETS the CAD session is closed first; a failure to close is only logged and
      // translation still runs.
      if(sm.isSwim() && sm.getOperationType().ETS())
      {
        try
        {
          CADOperationHandler cad = sm.getCADOperationHandler();
          cad.closeCADSystem();
        }
        catch(CADPDMException e)
        {
          LogHolder.debug("Could not stop the CAD session before invoking JT translator. CADPDMException");
          LogHolder.debug(e);
        }
      }
      // Blocks until the process ends; an InterruptedException passes to the caller unchanged.
      int status = pm.execAndWait(cmd);
      if(status!=0)
      {
        // Under SWIM a nonzero status always throws, with the list of models whose JT file is
        // missing. In other modes ignoreStatus chooses between throwing and logging.
        if(sm.isSwim())
        {
          List failedElems = detectFailedTranslationElems(models);
          if (status != 0 || !ObjectUtil.isEmpty(failedElems))
            throw new AuxFileException("Translation exit status is " + status, failedElems);
        }//SWIM logic ends here
        else
        {
          if(!isIgnoreStatus())
          {
            throw new AuxFileException("Translation exit status is "+status);
          }
          else
          {
            LogHolder.debug("Translation exit status is "+status+" (ignored)");
          }
        }//Others logic ends here
      }
    }
    catch(IOException e)
    {
      throw new AuxFileException(e.getMessage(), e);
    }
  }

  /**
   * Writes all scripts, then runs the create command only if one is set; without one it returns
   * after writing files. Unlike translate, a nonzero status here always throws, regardless of
   * ignoreStatus.
   */
  protected void create(AuxFileInfo info, List models)
    throws AuxFileException, InterruptedException
  {
    createScripts(info, models);
    
    String cmd = getCreateCommand();
    if(ObjectUtil.isEmpty(cmd))
    {
      return;
    }
    
    AuxFileReplacementString rs = getAuxFileReplacementString();
    rs.setOperationElement(null);
    rs.setAuxFileInfo(info);
    cmd = StringUtil.replace(cmd, rs);
    
    try
    {
      LogHolder.debug("Executing command: ", cmd);
      
      ProcessMinder pm = new OperationMonitorProcessMinder(LogHolder.getOutputStream(3));
      
      int status = pm.execAndWait(cmd);
      if(status!=0)
      {
        throw new AuxFileException("Command exit status is "+status);
      }
    }
    catch(IOException e)
    {
      throw new AuxFileException(e.getMessage(), e);
    }
  }

  /**
   * Before configure JT, delete the existing JT files
   * @param models
   */
  private void deleteJTFilesBeforeTranslation(List models)
  {
    int extnIndex = 0;
    int fileNameIndex = 0;
    
    OperationElement elem = null;
    String path = null;
    String type = null;
    String extn = null;
    String modelName = null;
    String fileName = null;
    String jtName = null;
    File jtFile = null;
    // Candidate paths are collected first and deleted in a second pass. Any exception, such as a
    // null CAD file or identifier, ends the method with only a debug message, so nothing is
    // deleted if collecting fails.
    List jtFilesToDelete = new ArrayList();
    
    FileSanitizer fileSanitizer = new FileSanitizerImpl();
    

    try
    {
      //For each element, form the JT file name and delete it
      Iterator iter = models.iterator();
      while(iter.hasNext())
      {
        elem = (OperationElement)iter.next();
        path = elem.getCADFile().getPath();
        type = elem.getCADIdentifier().getCADType().toString();
        if(ObjectUtil.isEmpty(path) || ObjectUtil.isEmpty(type))
          continue;
        
        // The extension starts at the first dot in the file name. An element whose extension does
        // not begin with its CAD type, in lower or upper case, is skipped.
        extnIndex = path.indexOf('.', Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar)) + 1);
        if(extnIndex < 0)
          continue;
        extn = path.substring(extnIndex);
        // Example: '/d/a.prt' with type 'prt' passes; a file of another type selected with the
        // models is left alone.
        if(!(extn.startsWith("." + type) || extn.startsWith("." + type.toUpperCase())))
        {
          //Do not delete the JT file of Other files selected along with CADFiles
          continue;
        }// if(!extn.startsWith("."+type)) ends here
          
        //For all Non-Master operation element, the JT file names will be different.
        //New JT names will be <SwimRootFileName>_<Model Name>.jt
        if(!elem.isMaster())
        {
          // Two candidates are added. First the extension is replaced by '_<model>.jt'; then, in
          // that result, the part from the file name onward is replaced by '<model>.jt'. Example:
          // '/d/a.prt' with model 'm' gives '/d/a_m.jt' and then '/d/m.jt'.
          modelName = elem.getCADIdentifier().getCADName();
          fileName = elem.getCADFile().getName();
          fileNameIndex = path.indexOf(fileName);
          //JT files may also be named modelName.jt, so both
          //name conventions are considered when deleting existing JT files
          jtName = modelName + ".jt";
          path = StringUtil.replaceString(path, path.substring(extnIndex), "_"+jtName);
          jtFilesToDelete.add(path);
          path = StringUtil.replaceString(path, path.substring(fileNameIndex), modelName+".jt");
          jtFilesToDelete.add(path);
        }
        else
        {
          //For Master operation element, the JT file name will be <NativeFileName>.jt
          path = StringUtil.replaceString(path, path.substring(extnIndex), ".jt");
          jtFilesToDelete.add(path);
        }
          
      }// while(iter.hasNext()) ends here
        
      for(int i=0;i<jtFilesToDelete.size();i++)
      {
        // Paths the sanitizer refuses or that do not exist are skipped; a failed delete is not
        // reported.
        jtFile = fileSanitizer.newFileLogError(jtFilesToDelete.get(i).toString());
        if(jtFile != null && jtFile.exists())
        {
          jtFile.delete();
        }
      }//for(int i=0;i<jtFilesToDelete.size();i++) ends here
      
    }//try block ends here
    catch(Exception e)
    {
      LogHolder.debug("Existing JT files were not deleted before generating new ones dues to an exception");
    }
  }//deleteJTFilesBeforeTranslation() ends here
  
  /**
   * Detects failed translation elements 
   */
  private List detectFailedTranslationElems(List elems)
  {
    // Collects the elements whose JT path cannot be computed or whose file is absent after
    // translation. On an exception, the elements found so far are returned.
    List result = new ArrayList();
    OperationElement elem = null;
    String path = null;
    File f;

    FileSanitizer fileSanitizer = new FileSanitizerImpl();

    try
    {
      //For each element, form the JT file path and check for existence
      Iterator iter = elems.iterator();
      while(iter.hasNext())
      {
        elem = (OperationElement)iter.next();
        path = getJTOutputFilePath(elem);
        if(ObjectUtil.isEmpty(path))
        {
          result.add(elem);
        }
        else
        {
          // A path the sanitizer refuses gives null here, and that element is not counted as
          // failed.
          f = fileSanitizer.newFile(path);
          if (f != null && !f.exists())
          {
            result.add(elem);
          }
        }
      }//while(iter.hasNext()) ends here
    }//try block ends here
    catch(Exception e)
    {
      LogHolder.debug("Existing JT files were not deleted before generating new ones dues to an exception");
    }

    return result;
  }//detectFailedTranslationElems() ends here
  
  /**
   * Provides JT output file path for the given element
   * @param elem
   * @return
   */
  public String getJTOutputFilePath(OperationElement elem)
  {
    // Returns null for a null CAD file or on any exception, for example a file name without a dot,
    // where substring receives -1. Examples for '/d/a.prt': a master gives '/d/a.jt'; a non-master
    // with model 'm' gives '/d/a_m.jt' under SWIM and '/d/m.jt' otherwise.
    String path = null;
    try
    {
      CADFile cadFile = elem.getCADFile();
      if(cadFile != null)
      {
        path = cadFile.getFile().getParent();
        //Obtain file name without extension
        String fileName = cadFile.getName();
        String fileNameNoExt = fileName.substring(0, fileName.lastIndexOf("."));
        if(!elem.isMaster())
        {
          String modelName = elem.getCADIdentifier().getCADName();
          //A model name with unallowed chars may pose error during creation of JT file
          modelName = FileUtil.replaceInvalidOSFileChars(modelName, "_");
          //For Non-Master operation element, new JT names will be <SwimRootFileName>_<Model Name>.jt
          ServiceManager sm = ServiceManagerHolder.get();
          if(sm.isSwim())
            //Add SwimRootFileName
            path += File.separator + fileNameNoExt + "_" + modelName + ".jt";
          else
            path += File.separator + modelName + ".jt";
        }
        else
        {
          //For Master operation element, JT file name will be <NativeFileName>.jt
          path +=  File.separator + fileNameNoExt + ".jt";
        }
      }//if(cadFile != null) ends here
    }
    catch (Exception e)
    {
      //Log and return null
      LogHolder.log(Log.ERROR, e);
      path = null;
    }
    return path;
  }//getJTOutputFilePath() ends here
  
  /**
   * Returns the CAD identifier of the master of the first element, if that element is not a master
   * @param processElems
   * @return
   */
  private CADIdentifier getDocumentCadId(ArrayList processElems)
  {
    // Only the first element is examined. The result is null when the list is empty, the element
    // is a master, or its master is not in the collection.
    CADIdentifier documentCadId = null;
    if(!ObjectUtil.isEmpty(processElems))
    {
      OperationElement elem = (OperationElement)processElems.get(0);
      OperationCollection c = elem.getOperationCollection();
      if(!elem.isMaster())
      {
        CADIdentifier masterCadId = elem.getMasterDependency();
        OperationElement masterElem = c.get(masterCadId);
        if(masterElem != null)
          documentCadId = masterElem.getCADIdentifier();
      }
    }
    return documentCadId;
      
  }// getDocumentCadId() ends here

}
