/*
 * Supplies an exporter whose constructor makes sure the process-wide service holders are populated
 * before any export runs. Under a class-level lock it either builds the full stack (PE, SOA and
 * general service managers, combined exception printers, logging driven by the configuration, and
 * the hierarchical traversal limit) or, if a general service manager is already installed, only
 * fills in a missing PE service manager. The export work itself is inherited from DefaultExporter.
 */
package com.solneno.ipemsoa.ets;

import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEExceptionPrinter;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.cadpdm.soa.SOAExceptionPrinter;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.cadpdm.soa.export.DefaultExporter;
import com.solneno.ipemsoa.ServiceManagerImpl;
import com.solneno.util.ExceptionPrinterCollection;
import com.solneno.util.ExceptionUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.LogImpl;

public class PEExporter extends DefaultExporter {
    /**
     * Default constructor for exporter.
     * This public constructor allows the exporter to easily be created.
     * The ServiceManager instance will be created and logging set up
     * if it has not yet been set. If there is a ServiceManager instance 
     * already set, only a missing PE service manager is created.
     */
    public PEExporter() {
        // Locking on the class object stops two exporters built at the same time from both seeing
        // an uninitialized holder and installing two sets of managers.
        synchronized (PEExporter.class) {
            if (!ServiceManagerHolder.isInitialized()) {
                PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
                SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
                ServiceManagerHolder.set(new ServiceManagerImpl(ServiceManagerImpl.class, false));
                ExceptionUtil.setExceptionPrinter(new ExceptionPrinterCollection(new SOAExceptionPrinter(), new PEExceptionPrinter()));
                
                // The configuration is read from the manager just installed, so the log settings
                // below come from that instance.
                ServiceManager sm = ServiceManagerHolder.get();
                Config cfg = sm.getConfig();
                // The log is installed before the first LogHolder.log call, so the version info,
                // system properties and configuration written below go to the configured log file.
                LogHolder.set(new LogImpl(cfg.getLogFile(null)));
                LogHolder.setLogging(cfg.getLogEnable());
                LogHolder.setSuppressionLevel(cfg.getLogSuppress());
                LogHolder.log(sm.getVersionInfo());
                LogHolder.log(sm.getCADOperationHandler().getVersionInfo());
                LogHolder.log(sm.getPDMOperationHandler().getVersionInfo());
                LogHolder.debug(System.getProperties());
                LogHolder.log(cfg);
                
                // Hierarchical traversal operations are capped at the configured number of levels.
                InterruptibleOperationHelper.setLimit(InterruptibleOperationHelper.HierarchicalTraversalOperation.class,
                                                      cfg.getLimitLevels());
            }
            else {
                // When another caller already set up the general service manager, its logging,
                // printers and limits are left untouched and only a missing PE manager is
                // supplied.
                if (!PEServiceManagerHolder.isInitialized()) {
                    PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
                }
            }
        }
    }
}
