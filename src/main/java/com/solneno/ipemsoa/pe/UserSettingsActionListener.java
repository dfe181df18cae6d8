package com.solneno.ipemsoa.pe;

import com.solneno.cadpdm.pe.PEAbstractCommandActionListener;
import com.solneno.ipemsoa.Operations;

/**
 * Action command to update the user settings on the server.
 */
public class UserSettingsActionListener extends PEAbstractCommandActionListener
{
	public UserSettingsActionListener()
	{}
	
	@Override
	protected void executePECommand()
	{
		// Delegates entirely to Operations; this listener holds no state.
		Operations.userSettings();
	}
	
}
