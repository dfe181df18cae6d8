package com.solneno.cadpdm.gui;

/**
 * The purpose of this class is to give a simple name to the GUI to identify the
 * IsInCADIconColumnModel.
 */
public class IsInCADIconColumn
{
  /**
   * This class holds no state and has no behavior.
   */
  public IsInCADIconColumn()
  {
  }
}
