/*
 * Runs configured operating system commands around auxiliary file processing: a pre-command and a
 * post-command once each with no model, and a command once per model. Each command is expanded
 * through the shared AuxFileReplacementString and then run as a process. The instance serves as
 * its own factory, so getCommand returns this and every caller shares its state. Empty command
 * strings are skipped, and the ignore status flag decides what happens on a non-zero exit status.
 */
package com.solneno.cadpdm.auxfile;

import com.solneno.cadpdm.AuxFileCommand;
import com.solneno.cadpdm.AuxFileCommandFactory;
import com.solneno.cadpdm.AuxFileException;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitorProcessMinder;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProcessMinder;
import com.solneno.util.StringUtil;

import java.io.IOException;
import java.util.List;

/**
 * Auxiliary file command that runs OS commands before the models, for each
 * model, and after the models are processed.
 */
public class OSCommand implements AuxFileCommand, AuxFileCommandFactory
{
   private String _preCmd = null;
   private String _cmd = null;
   private String _postCmd = null;
   private AuxFileReplacementString _replacements = null;
   private boolean _ignoreStatus = false;

   public OSCommand(String preCmd, String cmd, String postCmd, AuxFileReplacementString replacements)
   {
      _preCmd = preCmd;
      _cmd = cmd;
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
         // A null element and info overwrite any model and info left on the replacement object by
         // an earlier execute call.
         String cmd = substituteInString(_preCmd, null, null);
         executeStr(cmd);
      }
   }


   public void execute(AuxFileInfo info, OperationElement model)
      throws AuxFileException, InterruptedException
   {
      LogHolder.debug("Looking up command for ", model, " auxiliary files");

      if(!ObjectUtil.isEmpty(_cmd))
      {
         // Unlike the pre- and post-commands, this expansion has the model and info available to
         // the replacement object.
         String cmd = substituteInString(_cmd, model, info);
         executeStr(cmd);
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
      // The replacement object comes from the constructor and can be shared, so both fields are
      // set before every replacement.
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

         // This blocks until the process ends; a non-zero status throws AuxFileException unless
         // isIgnoreStatus is true, in which case it is only logged.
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
         // A failure to start or run the process is raised as AuxFileException, with the
         // IOException as its cause.
         throw new AuxFileException("Error executing " + str, e);
      }
   }

    public String getAuxiliaryFileType() {
        // Always null here, whereas GenerateTypeCommand returns its configured type.
        return null;
    }
}
