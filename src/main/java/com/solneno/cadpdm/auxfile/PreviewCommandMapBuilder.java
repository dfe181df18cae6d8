/*
 * Turns a preview_command configuration element into a PreviewCommand and registers it on an
 * AuxFileInfo as the command factory for the chosen phase. walkNode does all the work;
 * newMapMember returns null and addToMap is empty, so the map argument must be the AuxFileInfo
 * itself. Empty attributes count as absent.
 */
package com.solneno.cadpdm.auxfile;

import com.solneno.cadpdm.AuxFileCommandPhase;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Element;

public
class PreviewCommandMapBuilder implements MapBuilder
{
  /**
   * Replacement provider passed to every PreviewCommand built here, so they all share it.
   */
  private
  AuxFileReplacementString _rs = null;

  public
  PreviewCommandMapBuilder(AuxFileReplacementString rs)
  {
    _rs = rs;
  }

  public
  String getNodeName()
  {
    return "preview_command";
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
    // Elements with any other name are ignored without error.
    if (!element.getNodeName().equals(getNodeName()))
    {
      return;
    }

    AuxFileInfo info = (AuxFileInfo)map;

    String cmd = element.getAttribute("cmd");

    if (ObjectUtil.isEmpty(cmd))
    {
      cmd = null;
    }

    String preCmd = element.getAttribute("pre_cmd");

    if (ObjectUtil.isEmpty(preCmd))
    {
      preCmd = null;
    }

    String postCmd = element.getAttribute("post_cmd");

    if (ObjectUtil.isEmpty(postCmd))
    {
      postCmd = null;
    }

    String phaseStr = element.getAttribute("phase");

    if (ObjectUtil.isEmpty(phaseStr))
    {
      phaseStr = null;
    }

    // No phase means in_directory. Names match ignoring case, and an unknown value such as "later"
    // throws ConfigurationException before any command is checked.
    AuxFileCommandPhase phase = AuxFileCommandPhase.IN_DIRECTORY;

    if (phaseStr == null ||
      phaseStr.equalsIgnoreCase("in_directory"))
    {
      phase = AuxFileCommandPhase.IN_DIRECTORY;
    }
    else if (phaseStr.equalsIgnoreCase("in_cad"))
    {
      phase = AuxFileCommandPhase.IN_CAD;
    }
    else if (phaseStr.equalsIgnoreCase("in_pdm"))
    {
      phase = AuxFileCommandPhase.IN_PDM;
    }
    else
    {
      throw new ConfigurationException("Unrecognized phase for " +
        getNodeName() + ": " + phaseStr);
    }

    // Nothing is registered when all three commands are absent.
    if (preCmd != null || cmd != null || postCmd != null)
    {
      PreviewCommand psc = new PreviewCommand(preCmd, cmd, postCmd, _rs);

      info.setCommandFactory(phase, psc);

      String ignore = element.getAttribute("ignore_status");

      if (ObjectUtil.isEmpty(ignore))
      {
        ignore = "false";
      }

      // Only lowercase "true" turns status checking off; a missing or different value keeps it on.
      psc.setIgnoreStatus(ignore.equals("true"));
    }
  }

  public
  void addToMap(
    Element element,
    Object map,
    Object mapMember)
  {
  }
}
