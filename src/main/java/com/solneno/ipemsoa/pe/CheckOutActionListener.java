/*
 * Command listener that builds a new CheckOutCommand on each OnCommand call and runs it straight
 * away, so no state carries over between invocations.
 */
package com.solneno.ipemsoa.pe;

import com.ptc.pfc.pfcCommand.DefaultUICommandActionListener;
import com.solneno.ipemsoa.CheckOutCommand;

/**
 * Instantiates and executes CheckOutCommand.
 */
public class CheckOutActionListener extends DefaultUICommandActionListener
{
  public void OnCommand()
  {
    CheckOutCommand cmd = new CheckOutCommand( null, null, true );
    cmd.execute();
  }  
}
