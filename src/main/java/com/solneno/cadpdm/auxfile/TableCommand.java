/*
 * Saves one table of each model as a file through the CAD handler; the pre- and post-commands do
 * nothing. The output file name comes from expanding the pattern with the shared replacement
 * provider for the current model and info. If the table type, output type or pattern is empty, the
 * model is skipped. A failure from the CAD handler is logged, and it is rethrown only when the
 * service manager reports isSwim; otherwise the run continues.
 */
package com.solneno.cadpdm.auxfile;

import com.solneno.cadpdm.AuxFileCommand;
import com.solneno.cadpdm.AuxFileCommandFactory;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.StringUtil;

import java.util.List;

public
class TableCommand implements AuxFileCommand, AuxFileCommandFactory
{
  private
  String _tableTypeName = null;

  private
  String _outputFilenamePattern = null;

  private
  String _outputType = null;

  private
  AuxFileReplacementString _replacements = null;

  public
  TableCommand(
    String tableTypeName,
    String outputType,
    String outputFilenamePattern,
    AuxFileReplacementString replacements)
  {
    _tableTypeName = tableTypeName;
    _outputType = outputType;
    _outputFilenamePattern  = outputFilenamePattern;
    _replacements = replacements;
  }

  public
  AuxFileCommand getCommand()
  {
    return this;
  }

  public
  String getTableTypeName()
  {
    return _tableTypeName;
  }

  public
  void executePreCommand(
    AuxFileInfo info)
  throws
    CADPDMException,
    InterruptedException,
    ReportedException
  {
  }

  public
  void execute(
    AuxFileInfo info,
    OperationElement model)
  throws
    CADPDMException,
    InterruptedException,
    ReportedException
  {
    // Any missing setting skips the model silently, with no log entry.
    if (ObjectUtil.isEmpty(_tableTypeName) ||
      ObjectUtil.isEmpty(_outputType) ||
      ObjectUtil.isEmpty(_outputFilenamePattern))
    {
      return;
    }

    ServiceManager sm = ServiceManagerHolder.get();

    CADOperationHandler cad = sm.getCADOperationHandler();

    try
    {
      String outputFilename =
        substituteInString(_outputFilenamePattern, model, info);

      // The CAD handler receives the model's CAD identifier rather than the element itself.
      cad.saveTableData(model.getCADIdentifier(), _tableTypeName,
        outputFilename, _outputType);
    }
    catch (CADPDMException e)
    {
      LogHolder.debug("Error saving table of type " + _tableTypeName +
        " to " + _outputType + " format");

      if (sm.isSwim())
      {
        throw e;
      }
    }
  }

  public
  void executePostCommand(
    AuxFileInfo info,
    List models)
  throws
    CADPDMException,
    InterruptedException,
    ReportedException
  {
  }

  public
  String getAuxiliaryFileType()
  {
    // Label for this auxiliary file: table "parts" with type "EXCEL" gives "parts (EXCEL)".
    return _tableTypeName + " (" + _outputType + ")";
  }

  public
  String substituteInString(
    String str,
    OperationElement elem,
    AuxFileInfo info)
  {
    // Sets the model and info on the shared provider; they stay set after the call.
    _replacements.setOperationElement(elem);
    _replacements.setAuxFileInfo(info);

    return StringUtil.replace(str, _replacements);
  }
}
