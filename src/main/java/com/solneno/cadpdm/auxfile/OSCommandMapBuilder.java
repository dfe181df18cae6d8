/*
 * Turns an os_command configuration element into an OSCommand and registers it on an AuxFileInfo
 * as the command factory for one phase. All the work happens in walkNode: newMapMember yields null
 * and addToMap does nothing, so the map passed in must itself be the AuxFileInfo being configured.
 * An empty attribute is treated the same as an absent one, since DOM getAttribute returns an empty
 * string for both.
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
class OSCommandMapBuilder implements MapBuilder
{
  /**
   * Replacement provider handed unchanged to every OSCommand built here, so they all share one
   * instance.
   */
  private
  AuxFileReplacementString _rs = null;

  public
  OSCommandMapBuilder(AuxFileReplacementString rs)
  {
    _rs = rs;
  }

  public
  String getNodeName()
  {
    return "os_command";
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
    // Elements with any other name are skipped silently, so this builder can be offered every
    // child node.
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

    // A missing phase means in_directory. Matching ignores case, so "IN_CAD" selects IN_CAD, and
    // any other value throws ConfigurationException even when no command is given.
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

    // With all three commands absent nothing is registered and ignore_status is never read.
    if (preCmd != null || cmd != null || postCmd != null)
    {
      OSCommand osc = new OSCommand(preCmd, cmd, postCmd, _rs);

      info.setCommandFactory(phase, osc);

      String ignore = element.getAttribute("ignore_status");

      if (ObjectUtil.isEmpty(ignore))
      {
        ignore = "false";
      }

      // Only the exact lowercase value "true" sets the flag, so "True" or "yes" leave it false.
      // The flag is set after registration on the same object, so the registered factory carries
      // it.
      osc.setIgnoreStatus(ignore.equals("true"));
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
