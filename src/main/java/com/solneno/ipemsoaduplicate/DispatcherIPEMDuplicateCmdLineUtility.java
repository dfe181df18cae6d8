/*
 * Command-line entry that runs a duplication and then drops a status file for a dispatcher to pick
 * up. main installs the PE, SOA and main service managers into their holders before any work
 * starts. It then decrypts the password argument and runs the inherited duplicate(). The status
 * file is written only after duplicate() returns. Whatever the outcome, the finally block ends the
 * CAD session, logs the resolved and unresolved summary, and sends a notification if enabled. It
 * then shuts down, clears the holders and exits with 0 or 1.
 */
package com.solneno.ipemsoaduplicate;

import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEExceptionPrinter;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.cadpdm.soa.SOAExceptionPrinter;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.ipemsoa.ServiceManagerImpl;
import com.solneno.util.CryptoLibrary;
import com.solneno.util.ExceptionPrinterCollection;
import com.solneno.util.ExceptionUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;


public class DispatcherIPEMDuplicateCmdLineUtility extends IpemDuplicate  {
	
	/**
	 * After parseArguments fills the base fields, the stored password is replaced by its decrypted
	 * form; an empty password is written back unchanged.
	 */
	public void parseDispatcherArguments(String[] args) throws ReportedException, Exception
	{
		parseArguments(args);
		String password = getPassword();
		CryptoLibrary cl = new CryptoLibrary();
		if (!ObjectUtil.isEmpty(password)) { 
			password = cl.decrypt(password);
		}
		setPassword(password);
	}
	
	public void writeDispatcherStatusFile() throws IOException
	{
		// When the export directory is missing or is not a directory, nothing is written and no
		// error is raised.
		String staging_dir = getExportDir();
		File stgDir = new File(staging_dir);
		
		if(stgDir.exists() && stgDir.isDirectory())
		{
			stgDir.listFiles();
			
			String result_dir = "result";
			File resultDir = new File(staging_dir+File.separator +result_dir);
			if(!resultDir.exists()){
				resultDir.mkdir();
			}
			File statusFile = new File(resultDir + File.separator + "duplicatedispatcherstatus.txt");
			FileWriter importOutput=null;
			
			// Deleting first means the append-mode writer starts from an empty file, so the file
			// always holds the single line "Duplication completed" followed by CRLF.
			if (statusFile.exists()) 
			{
				statusFile.delete();
			}
			
			try{
				
					importOutput = new FileWriter(statusFile, true);
					importOutput.write("Duplication completed");
					importOutput.write('\r');
					importOutput.write('\n');
					importOutput.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				if (importOutput != null) {
					importOutput.close();
				}
			}
		}
	}
	
    public static void main(String[] args)
    {
    	int status = 1;
    	PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
    	SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
    	ServiceManager sm = new ServiceManagerImpl(DispatcherIPEMDuplicateCmdLineUtility.class, false);
    	ServiceManagerHolder.set(sm);
    	ExceptionUtil.setExceptionPrinter(new ExceptionPrinterCollection(new SOAExceptionPrinter(), new PEExceptionPrinter()));
    	DispatcherIPEMDuplicateCmdLineUtility dispatcherDuplicateCmdLine = new DispatcherIPEMDuplicateCmdLineUtility();
        

        try{
        	sm.setUtilityCacheWorksapceManager();
        	dispatcherDuplicateCmdLine.parseDispatcherArguments(args);
			dispatcherDuplicateCmdLine.duplicate();
			// Runs only when duplicate() returned normally, so the status file's presence marks a
			// successful run.
			dispatcherDuplicateCmdLine.writeDispatcherStatusFile();
			status = 0;
			LogHolder.log(Log.INFO, "Duplication completed. Exit status is: " + status);
		}
		catch (ReportedException e) {
			LogHolder.log(e);
			status = 1;
		} catch (IOException e) {
			LogHolder.log(e);
			status = 1;
		} catch (Exception e) {
			LogHolder.log(e);
			status = 1;
		}
		finally {
			dispatcherDuplicateCmdLine.endCAD();
			dispatcherDuplicateCmdLine.resolvedDuplicatedModelsSummary();
			// The notification receives the final status, which selects the success or failure
			// message.
			if(sm.getConfig().isIPEMDuplicateNotificationEnabled())
			{				
			dispatcherDuplicateCmdLine.sendEndOfProcessingTeamcenterNotification(status);				
			}
			sm.shutdown();
			PEServiceManagerHolder.set(null);
			SOAServiceManagerHolder.set(null);
			ServiceManagerHolder.set(null);
			// Exiting inside finally ends the process even if an uncaught Error was propagating.
			System.exit(status);
		}
    }
}
