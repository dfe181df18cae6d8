/*
 * Supplies the named values that are substituted into EAI configuration, command and script
 * templates. The constructor registers one ReplacementString per key, and each one computes its
 * value only when asked. It reads the current state of the bound EAICommand, or of the element
 * from getOperationElement(), so files created after construction are still reported. File-valued
 * keys resolve to absolute paths, or to null when the command has no such file yet.
 */
package com.solneno.cadpdm.eai;

import com.solneno.cadpdm.AuxFileException;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReplacementString;
import com.solneno.util.StringUtil;

import java.io.File;

public class EAIReplacementString extends AuxFileReplacementString
{
    /** Resource key of the replacement key used for the model name **/
    public static final String DATA_MODEL_NAME_KEY = "com.solneno.cadpdm.eai.EAIReplacementString.dataModelNameKey";
    // the replacement text in create scripts depends on whether we're dealing with the master model
    public static
        final String DATA_MODEL_NAME_MASTER = "com.solneno.cadpdm.eai.EAIReplacementString.dataModelNameMaster";
    // String keys for accessing the replacement strings
    public static final String KEY_EAI_CONFIG_FILE = "eai_config_file";
    public static final String KEY_EAI_COMMAND_FILE = "eai_command_file";
    public static final String KEY_EAI_TRANSLATE_SCRIPT = "eai_translate_script";
    public static final String KEY_EAI_CREATE_SCRIPT = "eai_create_script";
    public static final String KEY_EAI_DIR = "eai_dir";
    public static final String KEY_EAI_TEMP_DIR = "eai_temp_dir";
    public static final String KEY_EAI_TRANSLATOR_OPTION = "eai_translator_option";
    public static final String KEY_EAI_STRUCTURE_OPTION = "eai_structure_option";
    public static final String KEY_EAI_WRITEWHICHFILES = "eai_writeWhichFiles";
    /**
     * This key is read from the resource bundle when the class initializes. ServiceManagerHolder
     * must therefore already hold a service manager with that resource before the class is first
     * used.
     */
    public static
        final String KEY_EAI_MODEL_NAME = ServiceManagerHolder.get().getResourceBundle().getString(DATA_MODEL_NAME_KEY);
    public static final String KEY_EAI_PLMXML_DIR = "eai_plmxml_dir";
    
    // The EAI Command associated with this object
    private EAICommand _eaiCommand = null;
    
    /**
     * Constructs and initializes an EAIReplacementString for the EAI Command provided as input.
     * @param eaicmd
     */
    public EAIReplacementString(EAICommand eaicmd)
    {
        _eaiCommand = eaicmd;
        initialize();
    }

    private void initialize()
    {
        // Replacement string for creating config file
        add(KEY_EAI_CONFIG_FILE, new ReplacementString()
        {
            public Object getReplacement(String key)
            {
                File f = _eaiCommand.getConfigFileCurrent();
                return (f == null) ? null : f.getAbsolutePath();
            }
        });
        
        // Replacement string for creating the command file
        add(KEY_EAI_COMMAND_FILE, new ReplacementString()
        {
            public Object getReplacement(String key)
            {
                File f = _eaiCommand.getCommandFile();
                return (f == null) ? null : f.getAbsolutePath();
            }
        });
            
        // Replacement string for creating the translate script file
        add(KEY_EAI_TRANSLATE_SCRIPT, new ReplacementString() 
        {
            public Object getReplacement(String key)
            {
                File f = _eaiCommand.getTranslateScript();
                return (f == null) ? null : f.getAbsolutePath();
            }            
        });
        
        // Replacement string for creating the create script file
        add(KEY_EAI_CREATE_SCRIPT, new ReplacementString()
        {
            public Object getReplacement(String key)
            {
                File f = _eaiCommand.getCreateScript();
                return (f == null) ? null : f.getAbsolutePath();
            }            
        });
        
        // Replacement string for EAI directory
        add(KEY_EAI_DIR, new ReplacementString()
        {
            // A null or empty directory gives null. Otherwise the path goes through
            // FileSanitizerImpl.newFileLogError, and its absolute form is the value.
            public Object getReplacement(String key)
            {
                Object result = null;
                String path = _eaiCommand.getEAIDir();
                if (!ObjectUtil.isEmpty(path))
                {
                    FileSanitizer fileSanitizer = new FileSanitizerImpl();
                    result = fileSanitizer.newFileLogError(path).getAbsolutePath();
                }
                return result;
            }
        });
        
        // Replacement string for Temp directory
        add(KEY_EAI_TEMP_DIR, new ReplacementString()
        {
            // A failure to resolve the temp directory is logged at DEBUG level and yields null, so
            // the substitution is not aborted.
            public Object getReplacement(String key)
            {
                Object result = null;
                try
                {
                    File f = _eaiCommand.toFile(_eaiCommand.getTempDir());
                    if (f != null)
                        result = f.getAbsolutePath();
                }
                catch(AuxFileException e)
                {
                    LogHolder.log(Log.DEBUG, e);               
                }
                return result;
            }                
        });
        
        // Replacement string for model name
        add(KEY_EAI_MODEL_NAME, new ReplacementString()
        {
            // A master element gets the bundle's master text, or the CAD helper's master
            // configuration when isSwim is set, and that configuration is also cached with the aux
            // file copier. Any other element uses its CAD name. An empty result is replaced by
            // StringUtil.getEmptyReplacementString().
            public Object getReplacement(String key)
            {
                Object result = null;
                OperationElement elem = getOperationElement();
                ServiceManager sm = ServiceManagerHolder.get();
                if (elem.isMaster()) 
                {
                    result = sm.getResourceBundle().getString(DATA_MODEL_NAME_MASTER);
                    if (sm.isSwim())
                    {
                        CADHelper ch = sm.getCADOperationHandler().getCADHelper();
                        result = ch.getMasterConfiguration(elem);
                        // stuff special info about the master's N# into a map, for next time.
                        sm.getAuxFileCopier().cacheMasterConfiguration(elem, result);
                    }
                }
                else result = elem.getCADIdentifier().getCADName();    
                if (ObjectUtil.isEmpty((String)result))
                    result = StringUtil.getEmptyReplacementString();
                return result;                
            }
        });
        
        // Replacement string for PLMXML directory
        add(KEY_EAI_PLMXML_DIR, new ReplacementString()     
        {
            // The base directory is the parent of the collection's master CAD file when the
            // element belongs to a collection, and the parent of the element's own CAD file
            // otherwise. For example, a master in /work/asm and a CAD name bolt give PLMXML and
            // bolt joined under /work/asm. With no CAD file, rootDir is still null when passed to
            // FileUtil.join.
            public Object getReplacement(String key)
            {
                Object result = null;
                String rootDir = null;
                String baseName = null;
                OperationElement elem = getOperationElement();
                OperationCollection c = elem.getOperationCollection();
                CADFile f = null;
                if (c != null) f = c.getMaster(elem).getCADFile();
                else f = elem.getCADFile();
                if (f != null) rootDir = f.getParent();              
                baseName = elem.getCADIdentifier().getCADName();  
                String path = FileUtil.join(rootDir, "PLMXML", baseName);
                result = path;
                return result;                    
            }  
        });
        
        // Replacement strings for translator command line options
        add(KEY_EAI_TRANSLATOR_OPTION, new ReplacementString()
        {
            // The three option keys defer to EAITranslationHelper, so their values do not depend
            // on this object's command or element.
            public Object getReplacement(String key)
            {
                return EAITranslationHelper.getTranslatorCmdLineOption();
            }
        });
        add(KEY_EAI_STRUCTURE_OPTION, new ReplacementString()
        {
            public Object getReplacement(String key)
            {
                return EAITranslationHelper.getStructureoption();
            }
        });
        add(KEY_EAI_WRITEWHICHFILES, new ReplacementString()
        {
            public Object getReplacement(String key)
            {
                return EAITranslationHelper.getWriteWhichFilesOption();
            }
        });
    }
}
