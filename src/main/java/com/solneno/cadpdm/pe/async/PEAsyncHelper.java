package com.solneno.cadpdm.pe.async;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAsyncConnection.AsyncActionListener_u;
import com.ptc.pfc.pfcAsyncConnection.AsyncConnection;
import com.ptc.pfc.pfcAsyncConnection.TerminationStatus;
import com.ptc.pfc.pfcAsyncConnection.pfcAsyncConnection;
import com.ptc.pfc.pfcSession.BaseSession;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcSheet.SheetOwner;
import com.ptc.pfc.pfcWindow.Window;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEAbstractServiceManager;
import com.solneno.cadpdm.pe.PEActionListenerHelper;
import com.solneno.cadpdm.pe.PEConfig;
import com.solneno.cadpdm.pe.PEServiceManager;
import com.solneno.cadpdm.pe.PEVersionInfo;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.VersionInfo;

/**
 * Encapsulates connecting to, starting and disconnecting from Creo.
 * 
 */

public class PEAsyncHelper {

    /**
     * Current status of the connection.
     * 0 - no problems
     * 1 - problem connection terminated
     */
    private static int _status = 0;

    /**
     * Whether the connection still has events to process.
     */
    private static boolean _moreEvents = true;

    /**
     * Connection to the currently running Creo.
     */
    protected static AsyncConnection _connection = null;

    /**
     * Whether the current session was started.
     */
    private static boolean _sessionIsNew = false;

    /**
     * Current session.
     */
    private static Session _session = null;

    /**
     * No instances
     */
    protected PEAsyncHelper() {
        //
    }

    /**
     * @return new asynch PEServiceManager
     *
     */
    public static PEServiceManager newPEServiceManager() {
        // Returns a manager whose members all read the static _connection, so it only works
        // between a successful connect() or start() and close().
        return new PEAbstractServiceManager() {

            @Override
            public boolean isAsync() {
                return true;
            }

            @Override
            public Session getSession() throws CADException {
                try {
                    // Unlike PEAsyncHelper.getSession(), this asks the connection on every call
                    // and caches nothing.
                    return PEAsyncHelper._connection.GetSession();
                } catch (jxthrowable e) {
                    throw new CADException("Cannot get Pro/E session object", e);
                }
            }

            @Override
            public VersionInfo getVersionInfo() {
                // The first source that gives a non-null result wins: install log, then XML, then
                // probing the loaded API classes.
                VersionInfo result = getVersionInfoFromInstallLog();
                if (result == null) {
                    result = getVersionInfoFromXML();
                }
                if (result == null) {
                    result = PEAsyncHelper.getVersionInfo();
                }
                return result;
            }

            @Override
            public void processEvent() {
                try {
                    // Every exception is swallowed so that a caller polling in a loop keeps
                    // running after a failed event pass.
                    PEAsyncHelper._connection.EventProcess();
                } catch (Exception ignore) {
                    // ignore
                }
            }

            @Override
            public void shutdown() {
                // Only the action listeners are removed here; the connection itself stays open
                // until close() is called.
                if (PEAsyncHelper._connection != null) {
                    try {
                        PEActionListenerHelper.removeActionListeners(getSession());
                    } catch (Exception e) {
                        LogHolder.log(e);
                    }
                }
            }

            @Override
            public boolean openConnection() {
                // Opening and closing go through the static connect(), start() and close()
                // instead, so both of these report false.
                return false;
            }

            @Override
            public boolean closeConnection() {
                return false;
            }
        };
    }

    /**
     * @return current session
     * @throws CADException if there is a problem getting the current session
     */
    public static Session getSession() throws CADException {
        LogHolder.logCreoPerfStart("PEAsyncHelper.getSession");
        // Double-checked lazy fetch; the cached session is kept until close() or a termination in
        // processEvents() clears it.
        if (_session == null) {
            synchronized (PEAsyncHelper.class) {
                if (_session == null) {
                    try {
                        _session = _connection.GetSession();
                    } catch (jxthrowable e) {
                        throw new CADException("Cannot get Pro/E session object", e);
                    }
                }
            }
        }
        LogHolder.logCreoPerfEnd("PEAsyncHelper.getSession");
        return _session;
    }

    /**
     * @return current connection
     * @throws ProgrammerException if there is no connection
     */
    public static AsyncConnection getConnection() throws ProgrammerException {
        if (_connection == null) {
            throw new ProgrammerException("No connection to Pro/E");
        }
        return _connection;
    }

    /**
     * Connect to already running Creo.
     * @throws CADException if there is a problem connecting
     * @throws ConfigurationException if there is a problem reading the configuration
     * @throws ProgrammerException if already connected to Creo
     */
    public synchronized static void connect() throws CADException,
            ConfigurationException, ProgrammerException {
        LogHolder.logCreoPerfStart("PEAsyncHelper.connect");

        // Only one connection at a time; close() must run before connecting again.
        if (_connection != null) {
            throw new ProgrammerException("Already connected to Pro/E");
        }

        PEConfig cfg =
                (PEConfig) ServiceManagerHolder.get().getConfig();
        // The connection is made with an empty user and a null display; only the text directory
        // and the timeout come from configuration.
        String user = "";
        String display = null;
        String textPath = cfg.getPEMessageDirectory();
        Integer timeout = cfg.getPETimeOut();

        LogHolder.debug("Connecting to Pro/E with user: ", user, " display: ",
                display, " text dir: ", textPath, " timeout: ", timeout);

        try {
            // _connection must be set before getSession() below, because getSession() reads it.
            _connection =
                pfcAsyncConnection.AsyncConnection_Connect(display, user, textPath,
                        timeout);

            // A session we only connected to is not ours, so close() will disconnect from it
            // rather than end it.
            _sessionIsNew = false;

            PEActionListenerHelper.installActionListeners(getSession());
            _status = 0;
            _moreEvents = true;
        } catch (jxthrowable e) {
            throw new CADException("Cannot connect to Pro/E", e);
        }

        LogHolder.logCreoPerfEnd("PEAsyncHelper.connect");
    }

    /**
     * Start new Creo.
     * @param args additional command-line arguments
     * @throws CADException if there is a problem connecting
     * @throws ConfigurationException if there is a problem getting configuration
     * @throws ProgrammerException if already connected to Creo
     */
    public synchronized static void start(String[] args) throws CADException,
            ConfigurationException, ProgrammerException {

        PEConfig cfg =
                (PEConfig) ServiceManagerHolder.get().getConfig();
        String cmdLine = cfg.getPECommand();
        String textPath = cfg.getPEMessageDirectory();

        start(cmdLine, args, textPath);
    }

    /**
     * Start new Creo.
     * @param cmdLine Creo command line string
     * @param args additional command-line arguments
     * @param textPath Creo text file directory
     * @throws CADException if there is a problem connecting
     * @throws ConfigurationException if config parameter is not found
     * @throws ProgrammerException if already connected to Creo
     */
    public synchronized static void start(String    cmdLine,
                                          String[]  args,
                                          String    textPath)
    throws CADException, ConfigurationException, ProgrammerException {

        LogHolder.logCreoPerfStart("PEAsyncHelper.start");

        if (_connection != null) {
            throw new ProgrammerException("Already connected to Pro/E");
        }

        LogHolder.debug("Starting Pro/E with command: ", cmdLine, " text dir: ",
                textPath);

        // Extra arguments are joined with single spaces and are not quoted, e.g. "creo.exe" plus
        // {"-g:no_graphics"} gives "creo.exe -g:no_graphics".
        if (!ObjectUtil.isEmpty(args)) {
            StringBuffer buf = new StringBuffer(cmdLine);
            for (int i = 0; i < args.length; i++) {
                LogHolder.debug("Additional command line argument: ", args[i]);
                buf.append(" ").append(args[i]);
            }
            cmdLine = buf.toString();
        }

        try {
            _connection =
                pfcAsyncConnection.AsyncConnection_Start(cmdLine, textPath);

            // A session we started is ours, so close() will end it.
            _sessionIsNew = true;

            PEActionListenerHelper.installActionListeners(getSession());
            _status = 0;
            _moreEvents = true;
        } catch (jxthrowable e) {
            throw new CADException("Cannot start Pro/ENGINEER", e);
        }

        LogHolder.logCreoPerfEnd("PEAsyncHelper.start");
    }

    /**
     * <P>Try to connect to already running creo, otherwise
     * start new creo.</P>
     *
     * @param  args additional command line arguments.
     * @throws CADException if there is a problem connecting or starting Creo
     * @throws ConfigurationException if config parameter is not found
     */
    public static void connectOrStart(String[] args)
    throws CADException, ConfigurationException {
        try {
            // Only a CADException from connect() leads to starting a new Creo; configuration
            // errors and an existing connection are passed on to the caller.
            connect();
        } catch (CADException e) {
            start(args);
        }
    }

    /**
     * Closes current session and disconnects from Creo.
     * A session that was started is ended, a session that was
     * connected to is only disconnected from.
    */
    public synchronized static void close() {
        LogHolder.logCreoPerfStart("PEAsyncHelper.close");
        if (_connection != null) {
            try {
                // the session was started by us, so end it
                if (_sessionIsNew) {
                    LogHolder.log(Log.INFO, "Ending Creo session");
                    // Up to 50 tries, 500 ms apart, which is about 25 seconds. If every try fails,
                    // _connection stays set, but the session fields below are still reset.
                    for (int attempt = 0; attempt < 50; attempt++) {
                        try {
                            _connection.End();
                            _connection = null;
                        } catch (Exception e) {
                            LogHolder.log(Log.HIGH_LEVEL_DEBUG, "Unable to disconnect, try again");
                        }
                        if (_connection == null) {
                            break;
                        } else {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e1) {
                                // ignore
                            }
                        }
                    }
                } else {

                    // connected to an existing session,
                    // so just disconnect
                    LogHolder.log(Log.INFO, "Disconnecting from Creo session");
                    _connection.Disconnect(null);
                    _connection = null;
                }

                // Resetting these lets a later connect() or start() make a new connection and
                // fetch a fresh session.
                _sessionIsNew = false;
                _session = null;

                LogHolder.debug("Disconnected from Creo");

            } catch (Exception e) {
                // A failure is only logged, so the fields set after the failing call keep their
                // old values.
                LogHolder.log(Log.ERROR, e);
            }
        } else {
            LogHolder.debug("No Creo session, no need to disconnect");
        }
        LogHolder.logCreoPerfEnd("PEAsyncHelper.close");
    }

    /**
     * Set flag to break out of while loop
     * in processEvents, thus releasing
     * control back to the event queue.
     */
    public static void setTerminationFlag(){
        // processEvents() reads this flag to decide when to stop. connect() and start() set it
        // back to true for each new connection.
        _moreEvents = false;
    }

    /**
     * Set status of the Pro/E process
     * 0 - no problems
     * 1 - problem connection terminated
     * @param status the exit status
     */
    public static void setExitStatus(int status){
        _status = status;
    }

    /**
     * Process events being sent by the appliation.
     * This needs to be called in a loop to keep
     * control of the JVM so that other threads have
     * time to do work.<BR>
     * Also, we need this call to take down the application.<BR>
     * It returns control to the calling loop when
     * a termination event happens.
     * @return exit status of the Pro/E process
     * 0 - no problems
     * 1 - problem connection terminated
     * @throws Exception if something goes wrong
     */
    public static int processEvents() throws Exception {

        boolean normalExitFromLoop = false;

        AsyncActionListener_u listener = new AsyncActionListener_u() {
            public void OnTerminate(TerminationStatus status) {
                // Any termination other than a normal exit is reported as status 1.
                if (status != TerminationStatus.TERM_EXIT){
                    setExitStatus(1);
                }
                setTerminationFlag();
            }
        };

        try {
            // add the termination listener
            _connection.AddActionListener(listener);

            // process events until terminated
            while(_moreEvents){
                // This blocks the calling thread until the listener's OnTerminate clears
                // _moreEvents.
                _connection.EventProcess();
            }

        } finally {
            // remove the termination listener
            try {
                if(listener != null) {
                    _connection.RemoveActionListener(listener);
                }
            } catch (Exception ignored) {
                // ignore
            }

            // if we get here,
            // then the connection is ended.
            if (!_moreEvents){
                // Uses the same lock as the synchronized static methods, so the connection state
                // is never cleared while close(), connect() or start() is running.
                synchronized (PEAsyncHelper.class) {
                    _connection = null;
                    _sessionIsNew = false;
                    _session = null;
                }

                LogHolder.debug("Pro/ENGINEER session has ended");

            }
        }
        // The result is 0 unless a termination event called setExitStatus().
        return _status;
    }

    /**
     * @return version info
     */
    public static VersionInfo getVersionInfo() {
        LogHolder.debug("Running Asynch getting version by checking available APIs in JLINK");
        String version = null;
        String dateCode = "(asynchronous)";

        // version is always null at this point; each probe below runs only if the ones before it
        // matched nothing.
        if (version == null) {
            try {
                // if the following method exists, then the release is Creo 2.0
                SheetOwner.class.getMethod("GetSheetInfo", new Class[] { int.class });
                version = "2.0";
            } catch (NoSuchMethodException nsme) {
                // not Creo 2.0
            } catch (Throwable t) {
                LogHolder.debug("Cannot get Pro/E version data", t);
                LogHolder.log(Log.DEBUG, t);
            }
        }

        if (version == null) {
            try {
                // if the following method exists, then the release is Creo 1.0
                BaseSession.class.getMethod("FlushCurrentWindow", (Class<?>[])null);
                version = "1.0";
            } catch (NoSuchMethodException nsme) {
                // not Creo 1.0
            } catch (Throwable t) {
                LogHolder.debug("Cannot get Pro/E version data", t);
                LogHolder.log(Log.DEBUG, t);
            }
        }

        if (version == null) {
            try {
                // if the following method exists, then the release is wildfire 5.0
                Window.class.getMethod("GetId", (Class<?>[])null);
                version = "Wildfire 5.0";
            } catch (NoSuchMethodException nsme) {
                // it isn't
            } catch (Throwable t) {
                LogHolder.debug("Cannot get Pro/E version data", t);
                LogHolder.log(Log.DEBUG, t);
            }
        }

        if (version == null) {
            try {
                // if the following method exists, then the release is wildfire 4.0
                BaseSession.class.getMethod("GetConnectionId", (Class<?>[])null);
                version = "Wildfire 4.0";
            } catch (NoSuchMethodException nsme) {
                // not Wildfire 4.0
            } catch (Throwable t) {
                LogHolder.debug("Cannot get Pro/E version data", t);
                LogHolder.log(Log.DEBUG, t);
            }
        }

        if (version == null) {
            try {
                // if the following class exists, then the release is wildfire 3.0
                Class.forName("com.ptc.pfc.pfcGeneralMergeFeat.GeneralMergeFeat");
                version = "Wildfire 3.0";
            } catch (ClassNotFoundException cnfe) {
                // not Wildfire 3.0
            } catch (Throwable t) {
                LogHolder.debug("Cannot get Pro/E version data", t);
                LogHolder.log(Log.DEBUG, t);
            }
        }

        if (version == null) {
            version = "Earlier than Wildfire 3.0";
        }

        // The date code is always "(asynchronous)", because no install data is read on this path.
        return new PEVersionInfo(version, dateCode, null);
    }
}
