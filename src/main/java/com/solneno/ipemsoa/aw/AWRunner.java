/*
 * Starts and stops the embedded Jetty server that hosts the Active Workspace pages and the
 * WebSocket endpoint, keeping everything in static state. start reads the port range and proxy
 * choice from the configuration and calls runServer to pick a free loopback port and start Jetty.
 * It then builds the AWInstanceManager from URLs on that port and, under Creo, adds a navigator
 * pane that opens the launch URL. AWSocket reads the manager through getAWInstanceManager, so
 * start must complete before sockets can handle messages.
 */
package com.solneno.ipemsoa.aw;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEConfig;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.util.LogHolder;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import javax.websocket.server.ServerContainer;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;

public class AWRunner {
	private static final String _nameOfActiveWorkspaceNavigatorPanel = "txdActiveWorkspace";
    private static Server _server=null;
    /**
     * Set by runServer to the port actually bound; every URL built in start depends on it.
     */
    private static int _hostPort=0;
    private static ServletContextHandler _servletContext=null;
    
    private static AWInstanceManager _awInstanceManager=null;
    
    // Static access only.
    private AWRunner() {}

    public static String getNameOfActiveWorkspaceNavigationPanel() { return _nameOfActiveWorkspaceNavigatorPanel; }

    public static ServletContextHandler getServletContextHandler() { return _servletContext; }
    
    
    public static void start( boolean runWithCreo ) throws CADPDMException {
        ServiceManager sm = ServiceManagerHolder.get();
        try {
            // When this setting is off, nothing is started and the manager stays null, which
            // AWSocket treats as nothing to do.
            if (sm.getConfig().getActiveWorkspaceEnabled()) {
                LogHolder.logActiveWorkspace(99, "Initializing Active Workspace...");
                
                Config cfg = sm.getConfig();
                // The cast requires the configuration to be a PEConfig.
                String hostingPort    = ((PEConfig)cfg).getActiveWorkspacePort();
                String hostingMaxPort = ((PEConfig)cfg).getActiveWorkspaceMaxPort();
                // A non-numeric setting throws NumberFormatException, which the CADPDMException
                // handler below does not catch.
                int port = Integer.parseInt(hostingPort);
                int maxPort = Integer.parseInt(hostingMaxPort);
                runServer(port,maxPort);

                String launchUrl = "http://localhost:" + _hostPort + "/launch.html";
                String startUrl = "http://localhost:" + _hostPort + "/start.html";
                boolean useProxy = ((PEConfig)cfg).useActiveWorkspaceProxy();
                String hostUrl = null;
                // With the proxy the host page is index.html, otherwise wrapper.html; both are
                // served on the same port.
                if (useProxy) {
                	hostUrl = "http://localhost:" + _hostPort + "/index.html";
                } else {
                	hostUrl = "http://localhost:" + _hostPort + "/wrapper.html";
                }
                _awInstanceManager = new AWInstanceManager(hostUrl, _hostPort, launchUrl, startUrl, runWithCreo);
                
               
                // Under Creo the launch URL is registered as a browser pane in the navigator, and
                // Creo's jxthrowable is wrapped in CADException.
                if ( runWithCreo == true ) {
                    Session session = PEServiceManagerHolder.get().getSession();
                    try {
                        session.NavigatorPaneBrowserAdd(getNameOfActiveWorkspaceNavigationPanel(), "txd_ActiveWorkspace.png", _awInstanceManager.getLaunchUrl());
                    } catch (jxthrowable e) {
                        throw new CADException("NavigatorPaneBrowserAdd: ", e);
                    }
                }
            } else {
                LogHolder.logActiveWorkspace(2, "No ipem.properties configuration for activeworkspace.url");
            }
        } catch (CADPDMException e) {
            LogHolder.logActiveWorkspace(0, "Exception for Jetty server for active workspace: ", e);
            // The failure is logged here and rethrown so the caller still sees it.
            throw e;
        }
    }
    
    public static void stop() {
       
        try {
            // Errors during shutdown are only logged, and calling stop before start does nothing.
            if (_server != null)
                _server.stop();
        } catch (Exception e) {
            LogHolder.logActiveWorkspace(1, "NavException: ", e);
        }
    }
    
    public static AWInstanceManager getAWInstanceManager() { return _awInstanceManager; }

    private static void runServer(int port,int maxPort) throws CADPDMException {
        _hostPort = port;
        
        // The loop tries maxPort minus port candidates: for 8080 and 8090 that is 8080 through
        // 8089. If maxPort is not greater than port, no attempt is made and the exception below is
        // thrown.
        int numPortsToTry = maxPort - port;
        boolean establishedPortConnection = false;
        for ( int attempt = 0; attempt < numPortsToTry; attempt++ )
        {
        	ServerSocket socket = null;
            try
            {
               	socket = new ServerSocket();
            	// The probe socket is closed in finally before Jetty binds, and address reuse lets
            	// the just-released port be bound again.
            	socket.setReuseAddress( true );
                socket.bind( new InetSocketAddress( "localhost", _hostPort ) );
                _hostPort = socket.getLocalPort();
                establishedPortConnection = true;
                break;
            }
            catch ( Exception ex )
            {
                // Keep searching for ports
                _hostPort++;
            }
            finally
            {
                try {
                    if ( socket != null )
                        socket.close();
                }
                catch ( Exception ex )
                {
                }
            }
        }
        
        if (!establishedPortConnection) {
        	throw new CADPDMException("Failed to connect to any available port from " + port + " to " + maxPort);
        }
        

        // Jetty listens only on the loopback address, on the port found above.
        _server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), _hostPort));
        
        _servletContext = new ServletContextHandler();
        _servletContext.setContextPath("/");
        
        
        // Add static resource handler for other resources
        _servletContext.setWelcomeFiles(new String[]{ "index.html"});
        // The default servlet serves static files from the class's "resources" folder, with
        // directory listing off and max-age=0 caching.
        final ServletHolder static_servlet = new ServletHolder("default", DefaultServlet.class);
        String baseDir =null;
        try {
        	// getResource resolves relative to this class's package. If the folder is absent it
        	// returns null, and the resulting exception is rethrown as CADException.
        	baseDir = AWRunner.class.getResource("resources").toExternalForm();
        	LogHolder.logActiveWorkspace(99, "baseDir: ",  baseDir);
        	
        	static_servlet.setInitParameter("resourceBase", baseDir);
        }catch( Exception e) {
        	throw new CADException("Exception for finding baseDir: ", e);
        }

        static_servlet.setInitParameter("dirAllowed","false");
        static_servlet.setInitParameter("cacheControl","max-age=0,public");
        static_servlet.setInitParameter("useFileMappedBuffer", "false");

        _servletContext.addServlet(static_servlet, "/");
        
        
        
        // The launch and start handlers serve the same base folder and differ only in the welcome
        // file returned for a directory request.
        ResourceHandler launchHandler = new ResourceHandler();
        launchHandler.setDirectoriesListed(true);
        launchHandler.setWelcomeFiles(new String[]{ "launch.html"});
        launchHandler.setResourceBase(baseDir);
        
        ResourceHandler startHandler = new ResourceHandler();
        startHandler.setDirectoriesListed(true);
        startHandler.setWelcomeFiles(new String[]{ "start.html"});
        startHandler.setResourceBase(baseDir);
        
        
        // The launch and start handlers are placed ahead of _servletContext
        ContextHandlerCollection contexts = new ContextHandlerCollection();
        // Handlers are consulted in this order, and DefaultHandler answers anything the others
        // leave unhandled.
        contexts.setHandlers(new Handler[] { launchHandler, startHandler, _servletContext, new DefaultHandler() });
        
        _server.setHandler(contexts);

        ServerContainer wscontainer;
		try {
			// The WebSocket container is configured on the servlet context before the server
			// starts, so AWSocket is registered at its /ws/main path.
			wscontainer = WebSocketServerContainerInitializer.configureContext(_servletContext);
			wscontainer.addEndpoint(AWSocket.class);
			
			 _server.start();
		} catch (Exception e) {
			throw new CADException("Exception for WebSocket: ", e);
		}
       
    }
}
