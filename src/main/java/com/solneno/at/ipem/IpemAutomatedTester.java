/*
 * Connects to an external automated tester, runs the test it sends, and stops that test when the
 * operation ends. The static startOperationTest opens the socket connection on port 8188 once and
 * keeps the tester in a static field, so later calls reuse it. Each call then blocks until
 * instructions arrive and starts the test. stopOperationTest later winds the same instance down,
 * and waitForActiveDialog adds a cache-manager-specific wait to the base dialog wait.
 */
package com.solneno.at.ipem;

import com.solneno.at.AutomatedTester;
import com.solneno.at.AutomatedTesterCmdHandler;
import com.solneno.at.InstructionParser;
import com.solneno.at.TestInfo;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.SOARefreshManager;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.gui.DialogComponentModel;
import com.solneno.ipemsoatwm.gui.TCMDialog;
import com.solneno.net.BasicSocketClient;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

public class IpemAutomatedTester extends AutomatedTester
{
	
	/**
	 * Shared by every call for the process lifetime; stays null until the first successful
	 * connect, which makes stopOperationTest a no-op before then.
	 */
	private static AutomatedTester      _at = null;
	/**
	 * Once set, no later startOperationTest call does anything, so one failure disables automated
	 * testing for the rest of the process.
	 */
	private static boolean              _failedConnect = false;
	
	private InstructionParser       _instructionParser  = null;
	private AutomatedTesterCmdHandler _cmdHandler       = null;
	
	public static void startOperationTest()
	{
		if (ServiceManagerHolder.get().getConfig().getAutomatedTesterEnabled() 
			&& !_failedConnect)
		{
			try
			{
				if (_at == null)
				{
					LogHolder.log(Log.INFO, "[AUTOMATED TESTER] Connecting to the Automated Tester...");
					BasicSocketClient client = new BasicSocketClient();
					client.connect(8188);
					LogHolder.log(Log.INFO, "[AUTOMATED TESTER] Connection to the Automated Tester successful");
					AutomatedTesterCmdHandler commandHandler = 
						new AutomatedTesterCmdHandler(client);
					_at = new IpemAutomatedTester(commandHandler);
				}
					// Runs on every call, including those that reuse an existing connection, so
					// each operation waits for its own instructions.
					LogHolder.log(Log.INFO, "[AUTOMATED TESTER] Waiting for instruction from the Automated Tester...");
					TestInfo testInfo = _at.getAutomatedTesterCmdHandler().
											waitForInstructions();
				LogHolder.log(Log.INFO, "[AUTOMATED TESTER] Instructions received from the Automated Tester:");
				LogHolder.log(Log.INFO, testInfo.getInstructions());
				_at.startTest(testInfo);
			}
			catch (Exception e)
			{
				// Any exception in the block sets this, including one from waitForInstructions or
				// startTest, not only a failed connect.
				_failedConnect = true;
				LogHolder.log(Log.ERROR, "[AUTOMATED TESTER] Error getting automated test instructions: ",
					e.getLocalizedMessage());
			}
		}
	}
	
	public static void stopOperationTest()
	{
		if (_at != null)
		{
			// Extra instructions are handled before the test is stopped and listeners are
			// detached, and the end notification is sent last.
			_at.handleExtraInstructions();
			_at.stopTest();
			_at.detachListeners();
			_at.notifyOperationEnded();
		}
	}
		
	public IpemAutomatedTester(AutomatedTesterCmdHandler cmdHandler)
	{
		_cmdHandler = cmdHandler;
		// The tester itself serves as the parser's progress manager.
		_instructionParser = new IpemInstructionParser(this);
	}
	
	/*
	 * Waits for the specified dialog to be the 
	 * active dialog; for the cache manager dialog, 
	 * also waits until no operation or refresh 
	 * is in progress
	 */
	public void waitForActiveDialog
	(
	    DialogComponentModel        dialog
	)
	throws InterruptedException
	{
	    super.waitForActiveDialog(dialog);
	    
	    if (dialog instanceof TCMDialog)
	    {
	        SOAServiceManager ism = 
	            SOAServiceManagerHolder.get();
	        SOARefreshManager rm = ism.getSOARefreshManager();
	        // Polls every 500 ms with no timeout, so a flag that never clears blocks the caller
	        // until it is interrupted.
	        while (TCMDialog.getOperationInProgress() 
	        || rm.getRefreshInProgress())
	        {
	            Thread.sleep(500);
	        }
	    }
	}
	
	public AutomatedTesterCmdHandler getAutomatedTesterCmdHandler()
	{
		return _cmdHandler;
	}
	
	public InstructionParser getInstructionParser()
	{
		return _instructionParser;
	} 
}
