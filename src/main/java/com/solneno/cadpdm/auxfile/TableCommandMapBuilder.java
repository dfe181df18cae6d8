/*
 * Turns a table_command element into a TableCommand and registers it on the AuxFileInfo passed as
 * the map, always for the IN_CAD phase and always with output type "EXCEL". Empty table or
 * file_name attributes become null, yet the command is still registered; it then skips every model
 * when it runs.
 */
package com.solneno.cadpdm.auxfile;

import com.solneno.cadpdm.AuxFileCommandPhase;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Element;

public
class TableCommandMapBuilder implements MapBuilder
{
  private
  AuxFileReplacementString _rs = null;

  public
  TableCommandMapBuilder(AuxFileReplacementString rs)
  {
    _rs = rs;
  }

  public
  String getNodeName()
  {
    return "table_command";
  }

  public
  Object newMapMember()
  {
    return null;
  }

  public
  void walkNode(
    Element element,
    Object map)
  throws
    CADPDMException
  {
    // Elements with any other name are ignored.
    if (!element.getNodeName().equals(getNodeName()))
    {
      return;
    }

    AuxFileInfo info = (AuxFileInfo)map;

    String tableTypeName = element.getAttribute("table");

    if (ObjectUtil.isEmpty(tableTypeName))
    {
      tableTypeName = null;
    }

    String outputFilenamePattern = element.getAttribute("file_name");

    if (ObjectUtil.isEmpty(outputFilenamePattern))
    {
      outputFilenamePattern = null;
    }

    TableCommand tableCommand = new TableCommand(tableTypeName,
      "EXCEL", outputFilenamePattern, _rs);

    info.setCommandFactory(AuxFileCommandPhase.IN_CAD, tableCommand);
  }

  public
  void addToMap(
    Element element,
    Object map,
    Object mapMember)
  {
  }
}
