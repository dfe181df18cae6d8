/*
 * Plain command-line entry for a duplication run. It sets up the same service-manager holders as
 * the dispatcher variant but passes the arguments to parseArguments as given, with no password
 * decryption, and writes no status file. Exit status is 0 only when parsing and duplicate() both
 * finish without an exception. Cleanup, the summary and the optional notification run in finally.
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
import com.solneno.util.ExceptionPrinterCollection;
import com.solneno.util.ExceptionUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ReportedException;

import java.io.IOException;

public class IPEMDuplicateCmdLineUtility extends IpemDuplicate  
{
    public static void main(String[] args)
    {
    	int status = 1;
    	// The holders are set before the utility does any work and are cleared again just before
    	// exit.
    	PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
    	SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
    	ServiceManager sm = new ServiceManagerImpl(IPEMDuplicateCmdLineUtility.class, false);
    	ServiceManagerHolder.set(sm);
    	ExceptionUtil.setExceptionPrinter(new ExceptionPrinterCollection(new SOAExceptionPrinter(), new PEExceptionPrinter()));
    	IPEMDuplicateCmdLineUtility duplicateCmdLine = new IPEMDuplicateCmdLineUtility();

        try{
        	sm.setUtilityCacheWorksapceManager();
	        duplicateCmdLine.parseArguments(args);
	        duplicateCmdLine.duplicate();
            // Reaching this line means no exception was thrown; a failed connection throws a
            // ReportedException from duplicate().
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
        	// The summary runs before the CAD session ends; after an early failure the instruction
        	// list may be empty or null, and then nothing is logged.
        	duplicateCmdLine.resolvedDuplicatedModelsSummary();
            duplicateCmdLine.endCAD();
            if(sm.getConfig().isIPEMDuplicateNotificationEnabled())
            {
            	// The status chosen above decides whether the success or failure texts are sent.
            	duplicateCmdLine.sendEndOfProcessingTeamcenterNotification(status);				
            }			
			sm.shutdown();
			PEServiceManagerHolder.set(null);
			SOAServiceManagerHolder.set(null);
			ServiceManagerHolder.set(null);
			System.exit(status);
        }
    }


}
