/*
 * Sets up the service managers for a Pro/ENGINEER and Teamcenter SOA bulk export, then hands
 * argument parsing and the run to the cadpdm SOA BulkExport. The process exits with that helper's
 * status. The three holders and the exception printer are installed before the helper is created,
 * so that code run afterwards can reach them.
 */
package com.solneno.ipemsoaexport;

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

public class BulkExport
{
    public static void main(String[] args)
    {
        PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManagerHolder.set(new ServiceManagerImpl(BulkExport.class, false));

        LogHolder.log(Log.INFO, "Initialization of service manager");

        ExceptionUtil.setExceptionPrinter(new ExceptionPrinterCollection(
            new SOAExceptionPrinter(), new PEExceptionPrinter()));

        com.solneno.cadpdm.soa.export.BulkExport be =
            new com.solneno.cadpdm.soa.export.BulkExport();
        int status = be.setUp("ipemexport", args);
        LogHolder.log(Log.INFO, "PERF: BulkExport begins");
        LogHolder.beginPerfSum();
        // A nonzero status from setUp skips execute but still produces the PERF end line and the
        // perf summary, then becomes the exit code.
        if (status == 0)
        {
            status = be.execute();
        }
        LogHolder.log(Log.INFO, "PERF: BulkExport ends");
        LogHolder.printPerfSum("BulkExport");

        System.exit(status);
    }
}
