package com.solneno.ipemsoa;

import com.solneno.cadpdm.CADCmdLineUtilityHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEConfig;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.util.LogHolder;

/**
 * Command line utilities.
 */
public class IPEMCmdLineUtilityHandler implements CADCmdLineUtilityHandler {

	public void startCAD() throws Exception 
	{
		ServiceManager sm = ServiceManagerHolder.get();
		PEConfig cfg = (PEConfig)sm.getConfig();
		
		String cmd = cfg.getPECommand();
		String textPath = cfg.getPEMessageDirectory();
		String args[] = null;
		
		// With graphics enabled only the RPC input argument is passed; otherwise the no-graphics
		// flag is added to run in batch.
		if(cfg.getPEGraphics())
		{
			// path to the RPC file
			args = new String[] {"-i:rpc_input"};
				
		} else
		{
			// Our standard parameter set - batch and path to the RPC file
			args = new String[] {"-g:no_graphics", "-i:rpc_input"};		
		}
		
		// start Pro/ENGINEER
		PEAsyncHelper.start(cmd, args, textPath);
		// write PE version
		LogHolder.log(sm.getCADOperationHandler().getVersionInfo());
	}

	public void endCAD() 
	{
		// stop Pro/ENGINEER  
		PEAsyncHelper.close();
	}

}
