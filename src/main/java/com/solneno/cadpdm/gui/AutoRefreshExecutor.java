package com.solneno.cadpdm.gui;

/**
 * Refresh executor that performs no refresh.
 */
public class AutoRefreshExecutor
{
  /**
   * Does nothing.
   */
  public void doRefresh()
  {
  }
}
