/*
 * Acts as its own command factory, so getCommand hands out this one instance, which holds up to
 * three command strings and an auxiliary file type. Each command string is expanded through the
 * shared AuxFileReplacementString before use. The pre- and post-commands run once with no model or
 * info, while execute runs once per model. A per-model command that begins with built_in is not
 * run as a process; the text after it becomes a path passed with the type to the CAD operation
 * handler's saveModelTypeData, and every other command goes through executeStr.
 */
package com.solneno.cadpdm.auxfile;

import com.solneno.cadpdm.AuxFileCommand;
import com.solneno.cadpdm.AuxFileCommandFactory;
import com.solneno.cadpdm.AuxFileException;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitorProcessMinder;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProcessMinder;
import com.solneno.util.StringUtil;

import java.io.IOException;
import java.util.List;

/**
 * Auxiliary file command that runs OS commands, or, for commands starting
 * with built_in, saves model type data through the CAD operation handler.
 */
public class GenerateTypeCommand implements AuxFileCommand, AuxFileCommandFactory
{
   private String _preCmd = null;
   private String _cmd = null;
   private String _type = null;
   private String _postCmd = null;
   private AuxFileReplacementString _replacements = null;
   private boolean _ignoreStatus = false;

   public GenerateTypeCommand(String preCmd, String cmd, String type, String postCmd, AuxFileReplacementString replacements)
   {
      _preCmd = preCmd;
      _cmd = cmd;
      _type = type;
      _postCmd = postCmd;
      _replacements = replacements;
   }

   public AuxFileCommand getCommand()
   {
      return this;
   }

   public void executePreCommand(AuxFileInfo info)
      throws AuxFileException, InterruptedException
   {
      LogHolder.debug("Looking up pre-command for auxiliary files");

      if(!ObjectUtil.isEmpty(_preCmd))
      {
         // Passing a null element and info overwrites whatever an earlier execute call left on the
         // shared replacement object.
         String cmd = substituteInString(_preCmd, null, null);
         executeStr(cmd);
      }
   }


   /**
    * Runs only when cmd is set; a type without a cmd produces nothing to execute.
    */
   public void execute(AuxFileInfo info, OperationElement model)
      throws AuxFileException, InterruptedException, CADPDMException
   {
      LogHolder.debug("Looking up command for ", model, " auxiliary files");

      if(!ObjectUtil.isEmpty(_cmd))
      {
         String cmd = substituteInString(_cmd, model, info);

         //get first 8 characters and lowercase
         String test = cmd.length() >= 8 ? cmd.toLowerCase().substring(0,8) : cmd;
         // The check runs on the substituted string, so the prefix is tested after replacements
         // are applied.
         if (test.equalsIgnoreCase("built_in")) {
             //execute
             LogHolder.debug("Running built_in");
             ServiceManager sm = ServiceManagerHolder.get();
             CADOperationHandler cad = sm.getCADOperationHandler();
             try {
                 //everything after "built_in" and one separator character is the save path
                 String path = cmd.substring(9);
                 cad.saveModelTypeData(model, path, _type);
                 LogHolder.debug("Preview run: " + path);
             } catch (CADPDMException e) {
                 LogHolder.debug("Error executing built_in command: ", cmd, " with type: ", _type);
                 //rethrow only in swim mode
                 if (sm.isSwim()) {
                     throw e;
                 }
             }
         } else {
             executeStr(cmd);
         }
      }
   }


   public void executePostCommand(AuxFileInfo info, List models)
      throws AuxFileException, InterruptedException
   {
      LogHolder.debug("Looking up post-command for auxiliary files");

      if(!ObjectUtil.isEmpty(_postCmd))
      {
         String cmd = substituteInString(_postCmd, null, null);
         executeStr(cmd);
      }
   }

   public String substituteInString(String str, OperationElement elem, AuxFileInfo info)
   {
      // Both fields are set on every call because the replacement object is shared across pre,
      // per-model and post calls and with other commands built by the same map builder.
      _replacements.setOperationElement(elem);
      _replacements.setAuxFileInfo(info);
      return StringUtil.replace(str, _replacements);
   }

   public boolean isIgnoreStatus()
   {
      return _ignoreStatus;
   }

   public void setIgnoreStatus(boolean ignore)
   {
      _ignoreStatus = ignore;
   }

   protected void executeStr(String str)
      throws AuxFileException, InterruptedException
   {
      try
      {
         LogHolder.debug("Executing command: ", str);

         ProcessMinder pm =
            new OperationMonitorProcessMinder(LogHolder.getOutputStream(3));

         // execAndWait blocks until the process ends; a non-zero status throws AuxFileException
         // unless ignore status is set, in which case it is only logged.
         int status = pm.execAndWait(str);

         if(status != 0)
         {
            if(!isIgnoreStatus())
            {
               throw new AuxFileException(str + " failed with status " + status);
            }
            else
            {
               LogHolder.debug(str + " exit status is " + status + " (ignored)");
            }
         }
      }
      catch(IOException e)
      {
         throw new AuxFileException("Error executing " + str, e);
      }
   }

   /**
    * Get the type of auxiliary file produced by this command
    * NOTE: Taking the cmdtype name from command..
    *
    */
   public String getCmdType() {
       // Returns the cad_type value given to the constructor, which may be null;
       // getAuxiliaryFileType returns the same field.
       return _type;
   }


    /**
     * Get the type of auxiliary file produced by this command
     *
     */
    public String getAuxiliaryFileType() {
        return _type;
    }
}
