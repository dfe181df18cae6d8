/*
 * Runs the TCM dialog for one sync collection as a Runnable that a thread can execute. Failures
 * are either logged or passed to the alert handler, and the automated tester's operation test is
 * stopped whatever the outcome.
 */
package com.solneno.ipemsoa;

import com.solneno.at.ipem.IpemAutomatedTester;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.ipemsoatwm.gui.TCMDialog;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

/**
 * A thread to run the TCMDialog window.
 */
public class TCMRunner implements Runnable {
	
	SyncCollection _syncCollection = null;
	
	protected TCMRunner(SyncCollection c) {
		_syncCollection = c;
	}
	
	@Override
	public void run(){
        try
        {
        	LogHolder.log(Log.INFO, "TCM Thread: Starting main thread");
    		TCMDialog.display(_syncCollection, null);
        }
        catch (CADPDMException e)
        {
            // Only this fixed debug message is written; the caught exception is not logged or
            // shown to the user.
            LogHolder.debug("An error occurred in the CAD system, in the PDM system, or in the CAD-to-PDM bridge.");
        }
        catch (Exception e)
        {
            ServiceManagerHolder.get().getAlertHandler().alert(e, null);
        }
        finally
        {
        	LogHolder.log(Log.INFO, "TCM Thread: Terminating main thread");
        	// Stop the operation test of the automated tester
        	IpemAutomatedTester.stopOperationTest();
        }    	
   
	}

}
