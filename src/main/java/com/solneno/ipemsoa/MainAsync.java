package com.solneno.ipemsoa;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CacheWorkspaceManager;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEAsyncClientManager;
import com.solneno.cadpdm.pe.PEDLLHelper;
import com.solneno.cadpdm.pe.PEExceptionPrinter;
import com.solneno.cadpdm.pe.PEServiceManager;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.PEVersionFileRenameManager;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.cadpdm.soa.SOAExceptionPrinter;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.cadpdm.soa.SOASessionReplacementString;
import com.solneno.gui.GUIUtil;
import com.solneno.ipemsoa.aw.AWRunner;
import com.solneno.ipemsoa.pe.BackgroundActionHelper;
import com.solneno.ipemsoa.pe.MenuHelper;
import com.solneno.ipemsoa.pe.PopupHelper;
import com.solneno.util.ExceptionPrinterCollection;
import com.solneno.util.ExceptionUtil;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.LogImpl;
import com.solneno.util.ReportedException;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.util.ResourceBundle;

/**
 * Class MainAsync implements the entry point for the process for the PTC Creo
 * iPEM Server, specifically using the Creo Asynchronous Toolkit.
 */
public class MainAsync {

    private static final String ICON_MINIMIZED = "com.solneno.ipemsoa.MainAsync.iconMin";
    private static final String LABEL_TITLE = "com.solneno.ipemsoa.MainAsync.lblTitle";

    /** Class constructor. */
    private MainAsync() {
        // intentionally blank
    }

    /**
     * Entry point for the Creo iPEM Server application.
     *
     * @param args (String[]) array of command line arguments.
     */
    public static void main(final String[] args) {

        // Exit code passed to System.exit; it stays 0 unless the event loop returns another value
        // or a fatal exception sets it to 1.
        int status = 0;

        final ServiceManager sm = setUp(PEAsyncHelper.newPEServiceManager(), MainAsync.class);

        // Make sure the dynamic library is available.
        final String dll = "pfcasyncmt";

        try {
            // The asynchronous toolkit cannot work without this native library, so a failure to
            // load it ends the process with status 1.
            System.loadLibrary(dll);
        } catch (final Exception | UnsatisfiedLinkError e) {
            LogHolder.log(e);
            String msg = e.getLocalizedMessage();

            // A link error can have no message, so a fallback text that names the library is
            // printed instead.
            if (msg == null) {
                msg = "Cannot load dynamic library \"" + dll + "\"";
            }

            System.err.println(msg);
            System.exit(1);
        }

        LogHolder.debug("Library ", dll, " loaded");

        // Connect to Creo
        try {
            // A failure to connect ends the process at once; nothing after this point runs without
            // a Creo session.
            PEAsyncHelper.start(args);
        } catch (final Exception e) {
            LogHolder.log(e);
            final String msg = e.getLocalizedMessage();

            if (msg != null) {
                System.err.println(msg);
            }

            System.err.println("Cannot connect to Creo");
            System.exit(1);
        }

        LogHolder.debug("Connected to Creo");

        String dllId = null;

        // Make sure iticreo.dll is loaded.

        try {
            // Unlike a failed connection, a failure here is not fatal: dllId stays null and the
            // client is still started with it.
            final PEDLLHelper h = PEServiceManagerHolder.get().getPEDLLHelper();

            if (h.isDLLAvailable()) {
                LogHolder.debug("iPEM DLL for Creo loaded");
            }

            dllId = h.getDllId();

            LogHolder.log(Log.DEVELOPER_DEBUG, "iticreo.dll Id: ", dllId);
        } catch (final Exception e) {
            LogHolder.log(e);

            final String msg = e.getLocalizedMessage();

            if (msg != null) {
                System.err.println(msg);
            }

            System.err.println("Cannot load iPEM DLL for Creo");
            LogHolder.debug("Cannot load iPEM DLL for Creo");
        }

        // create the asynchronous Creo client
        final PEAsyncClientManager asyncClientManager = PEServiceManagerHolder.get().getPEAsyncClientManager();

        // dllId may be null when the DLL lookup above failed.
        asyncClientManager.startClient(dllId);

        try {
            install(sm, args);

            // Run the event loop.
            status = PEAsyncHelper.processEvents();

            // The finally block below closes the session whether the loop ended normally or with
            // an exception.
            LogHolder.debug("Normal exit from event loop");
        } catch (final Exception e) {
            // Handle exceptions as fatal errors.
            LogHolder.log(e);

            String msg = e.getLocalizedMessage();

            if (msg == null) {
                msg = "Exiting due to error";
            }

            System.err.println(msg);

            status = 1;
        } finally {
            // The service manager is shut down before the Creo connection is closed.
            ServiceManagerHolder.get().shutdown();
            PEAsyncHelper.close();
        }

        try {
            // AWRunner is stopped after the session is closed, and any failure is only logged so
            // the process can still exit with its status.
            AWRunner.stop();
        } catch (final Exception e) {
            LogHolder.log(Log.DEVELOPER_DEBUG, "Exception: ", e);
        }

        // Status is 0 or the value returned by the event loop, or 1 if a fatal exception occurred.
        System.exit(status);
    }

    /**
     * Sets up the holders, settings, log and resources, with pe giving the Creo session; main is the
     * reference class of the version info.
     *
     * @return the service manager
     */
    static ServiceManager setUp(final PEServiceManager pe, final Class<?> main) {
        // Set up various singletons.
        PEServiceManagerHolder.set(pe);
        // The holders must be filled before anything below calls ServiceManagerHolder.get() or
        // PEServiceManagerHolder.get(), because later steps reach every service through them.
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManagerHolder.set(new ServiceManagerImpl(main));
        // PE and SOA errors are formatted by one combined printer, so exception text from either
        // side is logged and reported in the same way.
        ExceptionUtil.setExceptionPrinter(new ExceptionPrinterCollection(new SOAExceptionPrinter(),
                new PEExceptionPrinter()));

        final ServiceManager sm = ServiceManagerHolder.get();

        // Make sure the log file is attached.
        final Config cfg = sm.getConfig();
        // The log is attached right after the config is read, so the startup failures below are
        // recorded before the process exits.
        LogHolder.set(new LogImpl(cfg.getLogFile(null)));
        LogHolder.setLogging(cfg.getLogEnable());
        LogHolder.setSuppressionLevel(cfg.getLogSuppress());

        // Force some initial messages into the log for debugging purposes.
        LogHolder.log(sm.getVersionInfo());
        LogHolder.log(sm.getCADOperationHandler().getVersionInfo());
        LogHolder.log(sm.getPDMOperationHandler().getVersionInfo());
        // Level 2 means the system properties are written only when the suppression level lets
        // verbose messages through.
        LogHolder.log(Log.INFO, System.getProperties());
        LogHolder.log(cfg);

        // Set up logging for Http Client
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
        // These properties must be set before the HTTP client creates its first logger, or
        // commons-logging falls back to its default logger.
        System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
        System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire.header", "debug");

        // rename versioned files back to their original names
        final PEVersionFileRenameManager versionFileRenameManager = PEServiceManagerHolder.get()
                .getPEVersionFileRenameManager();
        try {
            // Files left renamed by an earlier session are restored before Creo connects; a
            // failure is logged and startup carries on.
            versionFileRenameManager.renameVersionsBackToOriginalNameOnStartup();
        } catch (final CADPDMException e) {
            LogHolder.log(Log.ERROR, e);
        }

        // The look and feel is set before any dialog is built, including the cache folder alerts
        // of install.
        GUIUtil.setNativeLookAndFeel();

        final ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

        GUIUtil.setTitleResources(rb, new SOASessionReplacementString());

        return sm;
    }

    /**
     * Starts AWRunner, installs the menus and helpers in the Creo session, checks the cache folder
     * and processes the command line args.
     */
    static void install(final ServiceManager sm, final String[] args) throws Exception {
        // Start the AWRunner thread before installing the menus and helpers.
        try {
            // A failure to start AWRunner is logged but does not stop startup; menus and the event
            // loop still run.
            AWRunner.start(true);
        } catch (final Exception e) {
            LogHolder.log(Log.ERROR, "AWRunner exception: ", e);
        }

        // Install the menu and helpers before the event loop.

        MenuHelper.install();
        LogHolder.debug("Menu installed");
        PopupHelper.install();
        LogHolder.log(Log.DEVELOPER_DEBUG, "Popup helper installed");
        BackgroundActionHelper.install();
        LogHolder.log(Log.DEVELOPER_DEBUG, "Background action helper installed");

        // at startup check if the the cache folder path is correct
        // and the location of the folder is valid.
        try {
            // Cache folder problems only raise an alert or get logged; they never prevent the
            // event loop from starting.
            final CacheWorkspaceManager workspaceManager = sm.getCacheWorkspaceManager();

            // if the location of the folder is valid, then proceed with the update.
            if (workspaceManager.isCacheFolderPathInValid()) {
                workspaceManager.displayIncorrectCacheFolderAlert();
            } else if (!workspaceManager.isCacheFolderNameValid()) {
                workspaceManager.displayIncorrectCacheFolderNameAlert();
            } else {
                final FileSanitizer fileSanitizer = new FileSanitizerImpl();

                // Now that Creo is connected, update the registry with the cache location
                // specified by the user.
                final File registryPath = fileSanitizer.newFileLogError(
                        sm.getConfig().getCacheFolderDirectory() + File.separator
                                + sm.getConfig().getImanDefaultWorkspaceName());

                // The registry is updated only after Creo is connected and the path and name
                // checks have both passed.
                sm.getRegistry().updateRegistry(registryPath, true, true, false);

                // Reset the current directory of session to be the new cache path
                PEServiceManagerHolder.get().getSession()
                        .ChangeDirectory(workspaceManager.getCurrentWorkspacePath());
            }
        } catch (UserCancelException | CADPDMException | ReportedException e) {
            LogHolder.log(e);
        }

        // Process command line args before entering the event loop.
        Operations.processArgs(args);
    }
}
