/*
 * Runs up to three configured command strings for preview files: one before the models, one per
 * model and one after them. Each string is first expanded through the shared replacement provider.
 * A per-model string starting with built_in is handed to the CAD handler to save the model's
 * preview data; any other string runs as an operating system process, whose non-zero exit status
 * fails the step unless status is ignored. The command is its own factory, so getCommand returns
 * this same instance.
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

public
class PreviewCommand implements AuxFileCommand, AuxFileCommandFactory
{
  private
  String _preCmd = null;

  private
  String _cmd = null;

  private
  String _postCmd = null;

  private
  AuxFileReplacementString _replacements = null;

  /**
   * When true, a non-zero exit status is logged instead of thrown.
   */
  private
  boolean _ignoreStatus = false;

  public
  PreviewCommand(
    String preCmd,
    String cmd,
    String postCmd,
    AuxFileReplacementString replacements)
  {
    _preCmd = preCmd;
    _cmd = cmd;
    _postCmd = postCmd;
    _replacements = replacements;
  }

  public
  AuxFileCommand getCommand()
  {
    return this;
  }

  public
  void executePreCommand(
    AuxFileInfo info)
  throws
    AuxFileException,
    InterruptedException
  {
    LogHolder.debug("Looking up pre-command for auxiliary files");

    if (!ObjectUtil.isEmpty(_preCmd))
    {
      // Pre- and post-commands clear the model and info on the provider before substituting.
      String cmd = substituteInString(_preCmd, null, null);

      executeStr(cmd);
    }
  }

  public
  void execute(
    AuxFileInfo info,
    OperationElement model)
  throws
    AuxFileException,
    InterruptedException
  {
    LogHolder.debug("Looking up command for ", model, " auxiliary files");

    if (!ObjectUtil.isEmpty(_cmd))
    {
      String cmd = substituteInString(_cmd, model, info);

      // Only the first eight characters are compared, ignoring case, so "BUILT_IN c:/out/p.png"
      // takes this branch. Strings shorter than eight characters are compared whole and never
      // match.
      String test = cmd.length() >= 8 ? cmd.toLowerCase().substring(0,8) : cmd;

      if (test.equalsIgnoreCase("built_in")) {

        LogHolder.debug("Running built_in");

        ServiceManager sm = ServiceManagerHolder.get();

        CADOperationHandler cad = sm.getCADOperationHandler();

        try {
      
      // Everything after the ninth character is the target, so "built_in c:/out/p.png" yields
      // "c:/out/p.png"; the character at index eight is dropped as a separator.
      String path = cmd.substring(9);

          cad.saveModelPreviewData(model, path);
        } catch (CADPDMException e) {

          // The CAD error is only logged, so the method still returns normally.
          LogHolder.debug("Error executing built_in PNG command: ", cmd);

        }
        LogHolder.debug("Preview run: "+cad.getVersionInfo());
      }
      else {

      executeStr(cmd);

      }
    }
  }

  public
  void executePostCommand(
    AuxFileInfo info,
    List models)
  throws
    AuxFileException,
    InterruptedException
  {
    LogHolder.debug("Looking up post-command for auxiliary files");

    if (!ObjectUtil.isEmpty(_postCmd))
    {
      String cmd = substituteInString(_postCmd, null, null);

      executeStr(cmd);
    }
  }

  public
  String substituteInString(
    String str,
    OperationElement elem,
    AuxFileInfo info)
  {
    // Both setters change the shared provider, so the model and info stay set on it after this
    // call returns.
    _replacements.setOperationElement(elem);
    _replacements.setAuxFileInfo(info);

    return StringUtil.replace(str, _replacements);
  }

  public
  boolean isIgnoreStatus()
  {
    return _ignoreStatus;
  }

  public
  void setIgnoreStatus(
    boolean ignore)
  {
    _ignoreStatus = ignore;
  }

  protected
  void executeStr(
    String str)
  throws
    AuxFileException,
    InterruptedException
  {
    try
    {
      LogHolder.debug("Executing command: ", str);

      ProcessMinder pm =
        new OperationMonitorProcessMinder(LogHolder.getOutputStream(3));

      int status = pm.execAndWait(str);

      // Status 0 counts as success; any other value fails unless status is ignored.
      if (status != 0)
      {
        if (!isIgnoreStatus())
        {
          throw new AuxFileException(str + " failed with status " + status);
        }

        LogHolder.debug(str + " exit status is " + status + " (ignored)");
      }
    }
    catch (IOException e)
    {
      // An IOException from running the command surfaces as an AuxFileException that wraps the
      // cause.
      throw new AuxFileException("Error executing " + str, e);
    }
  }


  public
  String getAuxiliaryFileType()
  {
    return "Preview";
  }

}
