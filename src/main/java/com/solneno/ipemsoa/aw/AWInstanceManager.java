/*
 * Tracks the Active Workspace browser instances shown in Creo's navigator pane and routes their
 * socket messages. Each instance is keyed in one shared map by its Creo window id, or by a
 * negative placeholder id until a window claims it, and each instance's token is recorded so
 * incoming requests can be checked. Socket messages go through handleMessage, which performs the
 * init handshake, runs SOA requests on a single background thread, answers localization and auth
 * requests, and turns "open" requests into a launch file for Creo. The pane URL moves between
 * launch, start and local-host base URLs, and some steps defer a Creo menu pick until the client
 * reports a request complete.
 */
package com.solneno.ipemsoa.aw;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcSession.Session;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.GroupMember;
import com.teamcenter.soa.client.model.strong.TC_Project;
import com.teamcenter.soa.client.model.strong.User;
import com.teamcenter.soa.internal.client.Sender;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMConnection;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEAsyncClientManager;
import com.solneno.cadpdm.pe.PEConfig;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAActiveWorkspaceModelEventHelper;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.cadpdm.soa.SOAGroupMemberHelper;
import com.solneno.cadpdm.soa.SOAInstructionFileHelper;
import com.solneno.cadpdm.soa.SOAPreferenceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ReportedException;
import com.solneno.util.UserCancelException;
import com.solneno.util.VersionInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Almost all state is static, so every manager object shares it; only the SOA executor belongs to
 * one object.
 */
public class AWInstanceManager {
    /**
     * Source of the random bits for the manager's own token.
     */
    private static final SecureRandom _random = new SecureRandom();
    private static String _instanceManagerToken;
    private static String _hostUrl;
    private static int _hostPort = 0;
    private static String _startBaseUrl;
    private static String _startUrl;
    private static String _launchBaseUrl;
    private static String _launchUrl;
    private static String _lastSetCreoBaseUrl;
    private static final String MSG_CONNECT = "com.solneno.ipemsoa.Operations.msgConnect";
    
    private static ServletHolder _awProxyServlet = null;

    /**
     * Keys above zero are Creo window ids and negative keys are placeholders from
     * getNextUnassignedWindowId; insertion order is kept, so the first unassigned instance found
     * is the oldest.
     */
    private static final Map<Integer, AWInstance> _awInstances = new LinkedHashMap<Integer, AWInstance>();
    /**
     * Maps each accepted token to the base URL last set for it, or to "instanceManager" for the
     * manager's own token, which token pruning never removes.
     */
    private static final Map<String, String> _validTokens = new HashMap<String, String>();

    /**
     * Next placeholder id to hand out; it counts down from -1.
     */
    private static int _unknownWindowsAssignmentCounter = -1;
    /**
     * Set when a menu pick is wanted; doFiringOfActiveWorkspaceMenuPick runs the pick and clears
     * it.
     */
    private static boolean _fireActiveWorkspaceMenuPick = false;
    /**
     * A single thread runs queued SOA and auth work one task at a time, in submission order, off
     * the socket thread.
     */
    private final ExecutorService _soaExecutor = Executors.newSingleThreadExecutor();
    
	public static final String START_ACTIVE_WORKSPACE =  "com.solneno.ipemsoa.aw.msgStartActiveWorkspace";
	public static final String LAUNCH_ACTIVE_WORKSPACE =  "com.solneno.ipemsoa.aw.msgLaunchActiveWorkspace";
   
    protected AWInstanceManager(final String hostUrl, final int hostPort, final String launchUrl, final String startUrl, final boolean runWithCreo) {
        // 130 random bits printed in base 32 give a token of up to 26 characters, registered as
        // the manager's token.
        _instanceManagerToken = new BigInteger(130, _random).toString(32);
		_validTokens.put(_instanceManagerToken, "instanceManager");
		_hostUrl = hostUrl;
		_hostPort = hostPort;
        _launchBaseUrl = launchUrl;
        // The launch and start URLs carry the manager token, while the base URLs are kept bare for
        // comparison with an instance's current base URL.
        _launchUrl = launchUrl + "?token=" + _instanceManagerToken;
    	_startBaseUrl = startUrl;
        _startUrl = startUrl + "?token=" + _instanceManagerToken;
    	// Starts from the launch base URL, as if the pane had already been pointed at the launch
    	// page.
    	_lastSetCreoBaseUrl = _launchBaseUrl;
    }
    
    /**
     * A token counts as valid only if it is in the map with a non-empty value; unknown or null
     * tokens give false.
     */
    protected boolean isValidToken(final String token) {
    	boolean result = false;
		if (!ObjectUtil.isEmpty(_validTokens.get(token))) {
			result = true;
		}
		return result;
    }
    protected String getLaunchUrl() {
    	return _launchUrl;
    }
    protected String getStartUrl() {
    	return _startUrl;
    }
    protected String getLocalHostBaseUrl() {
    	return _hostUrl;
    }
    
    /**
     * Acts only on a non-null instance not already on the local-host URL, records the token under
     * that URL and points the pane there; otherwise it returns false without changing anything.
     */
    public boolean setCreoBrowserToLocalHostUrl(final AWInstance instance) {
    	boolean result = true;
    	if (instance != null && !instance.isCurrentBaseUrl(_hostUrl)) {
    		instance.setBaseUrl(_hostUrl);
    		_validTokens.put(instance.getToken(), _hostUrl);
    		result = setCreoBrowserToUrl(instance);
    	} else {
    		result = false;
    	}
    	return result;
    }

    /**
     * Acts only when the instance's current base URL already equals the start base URL; it then
     * re-registers the token and points the pane at the start URL, and returns false otherwise.
     */
    public boolean setCreoBrowserToStartUrl(final AWInstance instance) {
    	boolean result = true;
    	if (instance != null && instance.isCurrentBaseUrl(_startBaseUrl)) {
    		instance.setBaseUrl(_startBaseUrl);
    		_validTokens.put(instance.getToken(), _startBaseUrl);
    		result = setCreoBrowserToUrl(instance);
    	} else {
    		result = false;
    	}
    	return result;
    }
    
    /**
     * Acts only when the URL last set in the Creo pane was the start base URL, compared ignoring
     * case; the instance is assumed non-null.
     */
    public boolean setCreoBrowserToLaunchUrl(final AWInstance instance) {
    	boolean result = false;
    	if (_lastSetCreoBaseUrl.equalsIgnoreCase(_startBaseUrl)) {
    		instance.setBaseUrl(_launchBaseUrl);
    		_validTokens.put(instance.getToken(), _launchBaseUrl);
    		result = setCreoBrowserToUrl(instance);
    	}
    	return result;
    }

    /**
     * Sets the navigator pane to the instance's full URL and records its base URL as the last one
     * set only after that call returns, so a failed call leaves the record unchanged.
     */
    private boolean setCreoBrowserToUrl(final AWInstance instance) {
    	boolean result = false;
        try {
        	Session session;
			session = PEServiceManagerHolder.get().getSession();
	        try {
	        	session.NavigatorPaneBrowserURLSet(AWRunner.getNameOfActiveWorkspaceNavigationPanel(),
	        			instance.getUrl());
	        	_lastSetCreoBaseUrl = instance.getBaseUrl();
	        	result = true;
	    	} catch (jxthrowable e) {
				throw new CADException("NavigatorPaneBrowserAdd: ", e);
			}
		} catch (CADPDMException e) {
			LogHolder.logActiveWorkspace(0, "Error getting service manager: ", e);
		}
    	return result;
    }

    private void fireActiveWorkspaceMenuPick() {
    	_fireActiveWorkspaceMenuPick = true;
    }

    /**
     * Running the pick clears the flag, so one request causes at most one menu command.
     */
    private void doFiringOfActiveWorkspaceMenuPick() {
    	if (_fireActiveWorkspaceMenuPick) {
			final PEAsyncClientManager asyncClientManager = PEServiceManagerHolder.get().getPEAsyncClientManager();
			asyncClientManager.invokeMenuPick("~ Command `txd_ActiveWorkspace`;");
			LogHolder.logActiveWorkspace(99, "Do Active Workspace menu pick");
			_fireActiveWorkspaceMenuPick = false;
    	}
    }

    /**
     * Hands out -1, -2 and so on down to -9999; the call after -9999 finds the counter at -10000,
     * resets it and returns -1 again.
     */
    private Integer getNextUnassignedWindowId() {
		if (_unknownWindowsAssignmentCounter < -9999) {
			_unknownWindowsAssignmentCounter = -1;
		}
		return _unknownWindowsAssignmentCounter--;
	}
    
    /**
     * The new instance takes the URL last set in the pane as its base URL and is filed under a
     * fresh negative id until a Creo window claims it.
     */
    private AWInstance createNewInstance() {
		AWInstance instance = null;
		final Integer nextUnsignedWindowId = getNextUnassignedWindowId();
		instance = new AWInstance(_lastSetCreoBaseUrl, nextUnsignedWindowId);
		_validTokens.put(instance.getToken(), _lastSetCreoBaseUrl);
		_awInstances.put(nextUnsignedWindowId, instance);
		return instance;
    }

    /**
     * Finds the instance already filed under the window id, or else the oldest unassigned one, and
     * re-keys it to the window id. When no instance is found and no window has one yet, the pane
     * is pointed at the launch URL with the manager token, and null is returned.
     */
    public AWInstance getExistingOrCreateNewInstanceAndSetBrowser(final Integer windowId) {
		AWInstance instance = null;
		instance = getInstanceAssociatedToCreoWindowOrNextUnsignedInstance(windowId);
		updateInstanceId(windowId, instance);
		if (instance == null && !isAnyInstanceAssigned()) {
			Session session;
			try {
				session = PEServiceManagerHolder.get().getSession();
		        try {
		        	session.NavigatorPaneBrowserURLSet(AWRunner.getNameOfActiveWorkspaceNavigationPanel(),
		        			_launchUrl);
		        	// The last-set record changes only if the pane call succeeds.
		        	_lastSetCreoBaseUrl = _launchBaseUrl;
		    	} catch (jxthrowable e) {
					throw new CADException("NavigatorPaneBrowserAdd: ", e);
				}
			} catch (CADPDMException e) {
				LogHolder.logActiveWorkspace(0, "Error getting service manager: ", e);
			}
		}
    	return instance;
    }

    /**
     * True when any key is positive, that is, when at least one instance is bound to a Creo
     * window.
     */
    private boolean isAnyInstanceAssigned() {
    	boolean result = false;
    	final Object [] keys = _awInstances.keySet().toArray();
		final int numOfKeys = keys.length;
		if (numOfKeys < 1) {
			return result;
		}
		for (int ii=0; ii < numOfKeys; ii++) {
			final int theKeyOfInterest = ((Integer) keys[ii]).intValue();
			if (theKeyOfInterest > 0) {
				result = true;
				break;
			}
		}
    	return result;
    }
    
	/**
	 * Returns null on an empty map; otherwise an exact window id match wins over the first
	 * unassigned instance.
	 */
	private AWInstance getInstanceAssociatedToCreoWindowOrNextUnsignedInstance(final Integer windowId) {
		AWInstance result = null;
		final Object [] keys = _awInstances.keySet().toArray();
		final int numOfKeys = keys.length;
		if (numOfKeys < 1) {
			return null;
		}
		result = _awInstances.get(windowId);
		if (result == null) {
			result = getFirstUnassignedInstance();
		}
		return result;
	}
    
	/**
	 * Judges by the instance's own window id rather than its key; returns null when every instance
	 * is assigned.
	 */
	private AWInstance getFirstUnassignedInstance() {
		AWInstance result = null;
		final Object [] keys = _awInstances.keySet().toArray();
		final int numOfKeys = keys.length;
		for (int ii=0; ii < numOfKeys; ii++) {
			final int theKeyOfInterest = ((Integer) keys[ii]).intValue();
			final AWInstance instance = _awInstances.get(Integer.valueOf(theKeyOfInterest));
			final Integer possibleWindowId = instance.getWindowId();
			if (possibleWindowId.intValue() < 0) {
				result = instance;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Always drops the instance's map entry. With setSocketNull it also detaches the socket, and
	 * when more than two tokens and more than one instance remain it prunes every token not held
	 * by a remaining instance, keeping the manager's token.
	 */
	protected void removeInstance(final AWInstance instance, final boolean setSocketNull) {
		final Integer removeId = instance.getWindowId();
		_awInstances.remove(removeId);
		if (setSocketNull) {
			final int numValidTokens = _validTokens.size();
			final int numInstances = _awInstances.size();
			if (numValidTokens > 2 &&
					numInstances > 1) {
				final ArrayList<String> keepTokens = new ArrayList<String>();
				final Object [] keys = _awInstances.keySet().toArray();
				for (int ii=0; ii < keys.length; ii++) {
					final int theKeyOfInterest = ((Integer) keys[ii]).intValue();
					final AWInstance targetInstance = _awInstances.get(Integer.valueOf(theKeyOfInterest));
					keepTokens.add(targetInstance.getToken());
				}

				final Set<String> tokens = _validTokens.keySet();
				final Iterator<String> iter = tokens.iterator();
				while (iter.hasNext()) {
					final String token = iter.next();
					if (!keepTokens.contains(token)) {
						final String typeOfToken = _validTokens.get(token);
						if (!typeOfToken.equalsIgnoreCase("instanceManager")) {
							iter.remove();
						}
					}
				}
			}
			instance.setSocket(null);
			// Gives back the most recent placeholder id: if -3 was the last id issued, the counter
			// is -4, and removing -3 raises it to -3 so -3 is issued next.
			if (_unknownWindowsAssignmentCounter < 0 && removeId.intValue() == _unknownWindowsAssignmentCounter + 1) {
				_unknownWindowsAssignmentCounter++;
			}
		}
	}

	/**
	 * Throws if the map is empty or the target id is taken, so an existing instance is never
	 * overwritten.
	 */
	private void changeInstanceId(final Integer fromId, final Integer toId, final AWInstance instance) {
		if (_awInstances.size() < 1) {
			throw new ProgrammerException("No values available to change");
		}
		if (_awInstances.get(toId) != null) {
			throw new ProgrammerException("Cannot change the to instance window id if it already exists");
		}
		_awInstances.put(toId, instance);
		// The instance still carries its old window id at this point, so this removes the old key;
		// setting the new id first would remove the entry just added.
		this.removeInstance(instance, false);
		instance.setWindowsId(toId);
	}
	
	/**
	 * Does nothing for a null instance or when the id already matches.
	 */
	private void updateInstanceId(final Integer toId, final AWInstance instance) {
		if (instance != null) {
			final Integer currentInstanceWindowId = instance.getWindowId();
			if (currentInstanceWindowId.intValue() != toId.intValue()) {
				this.changeInstanceId(currentInstanceWindowId, toId, instance);
			}
		}
	}

	/**
	 * Handles messages from a socket not yet tied to an instance; only an init without a token or
	 * a localization request creates and binds a new instance, and any other op is logged and null
	 * is returned.
	 */
	protected AWInstance handleMessage(final AWSocket socket, final String token, final String op, final Object dataIn) {
		AWInstance result = null;
		if ("init".equals(op) && token == null) {
			result = this.createNewInstance();
			result.setSocket(socket);
			this.handleMessage(result, op, dataIn);
		} else if ("getLocalizationStrings".equals(op)) {
			result = this.createNewInstance();
			result.setSocket(socket);
			this.handleMessage(result, op, dataIn);
		} else {
			LogHolder.logActiveWorkspace(0, "Not valid socket request for socket not assigned to instance: ", op);
		}
		return result;
	}

	/**
	 * Runs one client operation for a known instance and answers through the instance's socket;
	 * unknown ops get a failure reply. The returned flag is never set to true.
	 */
	protected boolean handleMessage(final AWInstance instance, final String op, final Object dataIn) {
		boolean result = false;
		if ("init".equals(op)) {
			// A repeated init on an instance that is already initialized is ignored.
			if (!instance.isInstanceInitialized()) {
				try {
					final Map<String, Object> data = this.initForClient(instance);
					final Map<String,Boolean> services = new HashMap<String,Boolean>();
					services.put("selection", true);
					services.put("clipboard", true);
					services.put("refresh", true);
					services.put("log", true);					
					services.put("open", true);					

					data.put("services", services);
					Map<String,String> configSettings = new HashMap<String,String>();
		            ServiceManager sm = ServiceManagerHolder.get();
		            VersionInfo vi = sm.getVersionInfo();
		            String appVersion = vi.getVersion();
		            String appBuildDate = vi.getBuildDate();
					configSettings.put("HostVersionInfo", appVersion +" "+appBuildDate);
					configSettings.put("HostType", "IPEM");
					Connection connection = this.getSoaConnection();
					// initComplete is sent only when an SOA connection exists; without one the
					// client gets no reply to init.
					if (connection!=null) {
						configSettings.put("HOST_DISCRIMINATOR", connection.getDiscriminator());
						SOAConnection soaConnection = (SOAConnection)sm.getPDMConnection();
						String userName = "";
						if (soaConnection != null) {
							User user = soaConnection.getUser();
							if (user!=null) {
								userName = user.get_user_id();
							}
						}
						if (ObjectUtil.isEmpty(userName)) {
							LogHolder.logActiveWorkspace(1, "Active Workspace User Name not set");
						}
						final Map<String,Object> sessionInfo = new HashMap<String,Object>();
						sessionInfo.put("userName", userName);
						sessionInfo.put("isSessionActive", true);
						data.put("sessionInfo", sessionInfo);
						data.put("configSettings", configSettings);
						instance.sendMessage("initComplete", data);
						// After a successful init the instance moves to the local-host base URL,
						// and the menu pick is only flagged here; it runs when the client sends
						// clientRequestComplete.
						instance.setBaseUrl(_hostUrl);
						_validTokens.put(instance.getToken(), _hostUrl);
						fireActiveWorkspaceMenuPick();
					}
				} catch (Exception e) {
					LogHolder.logActiveWorkspace(99, "Exception: ", e);
					instance.sendFailure("init", e);
				}
			}

		} else if ("soaRequest".equals(op)) {
			@SuppressWarnings("unchecked")
			final
			Map<String, String> data = (Map<String,String>)dataIn;
			final String service = data.get("ServiceName");
			final String operation = data.get("OperationName");
			// The request body is taken out of the map, so the reply reuses the map with the
			// service and operation names but without the request text.
			final String soaRequest = data.remove("Message");
			try {
				// The final locals are captured by the task, which sends the reply later from the
				// executor thread.
				_soaExecutor.submit(new Runnable() {
								        public void run() {
								            try {
								    			LogHolder.logActiveWorkspace(99, "Getting connection");
								    			Connection connection = getSoaConnection();
								    			LogHolder.logActiveWorkspace(99, "Connection retrieved");
								    			Sender sender = connection.getAlternateSender("JsonTunnel");
								    			LogHolder.logActiveWorkspace(99, "Sender: ", sender.toString());

								    			// The JSON text goes through the connection's
								    			// "JsonTunnel" sender as one string and the reply
								    			// comes back as a string.
								    			String soaResponse = (String)sender.invoke(service, operation, soaRequest, null, null);
								    			LogHolder.logActiveWorkspace(99, "Connection retrieved");
								    			data.put("SoaResponse", soaResponse);
								    			instance.sendMessage("soaResponse", data);

								            } catch (Exception e) {
								            	LogHolder.logActiveWorkspace(99, "soaExecutor.submit run: ", e);
												// On failure the client still gets a soaResponse
												// message, carrying ExceptionText in place of
												// SoaResponse.
												data.put("ExceptionText", e.getLocalizedMessage());
								                instance.sendMessage("soaResponse", data);
								            }
								        }
								    });
			} catch (Exception e) {
				LogHolder.logActiveWorkspace(99, "soaExecutor.submit: ", e);
				data.put("ExceptionText", e.getLocalizedMessage());
				instance.sendMessage("soaResponse", data);
			}
		} else if ("clientRequestComplete".equals(op)) {
	    	if (_fireActiveWorkspaceMenuPick) {
	    		LogHolder.logActiveWorkspace(99, "Creo Active Workspace menu pick called");
	    		doFiringOfActiveWorkspaceMenuPick();
	    	}
		} else if ("authRequest".equals(op)) {
			@SuppressWarnings("unchecked")
			final Map<String,String> data = (Map<String,String>) dataIn;
			final Map<String,Object> response = new HashMap<String,Object>();
			// The client's state value is echoed back so it can match the reply to its request.
			response.put("state", data.get("state"));
			try {
				_soaExecutor.submit(new Runnable() {
								        public void run() {
								            try {
								    			LogHolder.logActiveWorkspace(99, "Getting connection");
								    			// The reply always reports isAuth true; nothing is
								    			// checked before it.
								    			response.put("isAuth", true);
								    			instance.sendMessage("authRequest", response);
								    		} catch (Exception e) {
								    			LogHolder.logActiveWorkspace(99, "soaExecutor.submit run: ", e);
												data.put("ExceptionText", e.getLocalizedMessage());
								    			instance.sendMessage("authRequest", data);
								            }
								        }
								    });
			} catch (Exception e) {
				LogHolder.logActiveWorkspace(99, "soaExecutor.submit run: ", e);
				data.put("ExceptionText", e.getLocalizedMessage());
				instance.sendMessage("soaResponse", data);
			}
		} else if ("log".equals(op)) {
			LogHolder.logActiveWorkspace(9999, "WS Log: " + dataIn);
		} else if ("selection".equals(op)) {
			LogHolder.logActiveWorkspace(9999, "WS Selection: " + Arrays.toString((Object [])dataIn));
		} else if ("clipboard".equals(op)) {
			LogHolder.logActiveWorkspace(9999, "WS Clipboard: " + String.valueOf(dataIn));
		} else if ("refresh".equals(op)) {
			LogHolder.logActiveWorkspace(9999, "WS Refresh: " + String.valueOf(dataIn));
		} else if ("getLocalizationStrings".equals(op)) {
			LogHolder.logActiveWorkspace(99, String.valueOf(dataIn));

            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

			@SuppressWarnings("unchecked")
			final
			Map<String, String> data = (Map<String,String>)dataIn;
			// Fills in the labels for the launch and start ids from the host's resource bundle and
			// a start link on the local-host URL with the manager token, then echoes the map back.
			data.put("launchId", rb.getString(LAUNCH_ACTIVE_WORKSPACE));
			data.put("startId", rb.getString(START_ACTIVE_WORKSPACE));
			data.put("startHref", _hostUrl + "?token=" +  _instanceManagerToken);
			instance.sendMessage(op, data);
			// An instance still on the launch page gets its menu pick at once rather than waiting
			// for clientRequestComplete.
			if (instance.isCurrentBaseUrl(_launchBaseUrl)) {
				fireActiveWorkspaceMenuPick();
				doFiringOfActiveWorkspaceMenuPick();
			}
		} else if ("open".equals(op)) {
			LogHolder.logActiveWorkspace(99, String.valueOf(dataIn));
			@SuppressWarnings("unchecked")
			final
			Map<?, ?> theData = (Map)dataIn;
			Object testObj = theData.get("OpenTargets");
			Object[] objects = (Object[])testObj;
			// The array has one slot per target; slots for targets that are not hash maps stay
			// null and are skipped when the file is written.
			HashMap<?, ?>[] testMaps = new HashMap[(objects != null) ? objects.length : 0];
			if ((objects == null) || (objects.length <= 0)) {
			}
			else {
				int n = objects.length;

				for (int ii = 0; ii < n; ++ii) {
					Object object = objects[ii];
					if (object instanceof HashMap<?, ?>) {
						testMaps[ii] = (HashMap<?, ?>) object;
					}
				}
			}
			if (testMaps != null) {
				try {
					ServiceManagerHolder.get();
					File f = SOAInstructionFileHelper.getActiveWorkspaceXMLFile();
					// The old file is deleted first, so the append-mode writer below starts an
					// empty file.
					if (f.exists()) {
						f.delete();
					}
					// add in the URL line and server version line...
					int sizeOFHashMap = testMaps.length;
					// Eleven fixed header lines (0 to 10), up to one line per target, and a
					// closing tag: with two map targets the lines run 0 to 13, so 14 lines are
					// written.
					int numberOfLinesInTcXML = 12 + testMaps.length;
					String [] tcXML = new String[numberOfLinesInTcXML];
					tcXML[0] = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
					tcXML[1] = "<!--\";";
					tcXML[2] = "This is an Active Workspace CAD integration launch file.";
					tcXML[3] = "It is intended to be opened by a Teamcenter CAD integration which has been";
					tcXML[4] = "installed and has registered to handle the corresponding MIME type.";
					tcXML[5] = " -->";
					tcXML[6] = "<AWCADXML version=\"1.0\">";
					tcXML[7] = "<Integration_MIME_Type>application/ipemtcxml</Integration_MIME_Type>";
					tcXML[8] = "<HostPath>" + getAwUrl().toString()  + "</HostPath>";
					tcXML[9] = "<Server_Version>10</Server_Version>";
					tcXML[10] = "<Protocol>http</Protocol>";
					int counter = 10;
					for (int ii = 0; ii < sizeOFHashMap; ++ii) {
						if (testMaps[ii] != null) {
							++counter;
							// Each selected object becomes one element from its ObjType and ObjId
							// values.
							tcXML[counter] =
									"<SelectedObject type=\"" + 
											(String)testMaps[ii].get("ObjType")
									+ "\" uid=\"" +
											(String)testMaps[ii].get("ObjId")
									+ "\"></SelectedObject>";
						}

					}
					// The closing tag follows the last written object line, so the loop below
					// writes counter + 1 lines and never reaches null slots.
					++counter;
					tcXML[counter] = "</AWCADXML>";
					BufferedWriter bufferWriter = null;
					try {
						bufferWriter = new BufferedWriter(new FileWriter(f.getAbsolutePath(), true));  
						for (int ii = 0; ii < counter + 1; ++ii) {
							bufferWriter.write( tcXML[ii] );
							bufferWriter.newLine();
						}
					} catch (IOException e) {
						LogHolder.logActiveWorkspace(0, "Error writing from_aw.xml", e);
					} finally {
						try {
							if (bufferWriter != null) bufferWriter.close();
						} catch (IOException xe) {
						}
						// This sits in the finally block, so the file path is handed to Creo and
						// the checkout command is picked whether or not the write succeeded.
						final PEAsyncClientManager asyncClientManager = PEServiceManagerHolder.get().getPEAsyncClientManager();
						asyncClientManager.addTcxmlPathData(f.getAbsolutePath());
						asyncClientManager.invokeMenuPick("~ Command `txd_iManCO`;");
					}
				}
				catch (Exception e) {
					LogHolder.logActiveWorkspace(0, "Error buffer writing from_aw.xml", e);
				}
			}
		} else {
			instance.sendFailure(op.toString(), "Unrecognized operation");
		}
		return result;
	}

	// expects the PEConfig and OperationMonitor will be defined
	private Map<String, Object> initForClient(final AWInstance instance) throws CADPDMException, UserCancelException {
		// Connects to Teamcenter, then builds the settings that tell the client where to load
		// Active Workspace from. A user cancel moves the instance to the start URL, runs the menu
		// pick at once and is rethrown; any other failure, including a missing URL, is wrapped in
		// a CADException.
		final Map<String, Object> response = new HashMap<String, Object>();
		try {
			initSoaSession();
			instance.setBaseUrl(_launchBaseUrl);
			_validTokens.put(instance.getToken(), _hostUrl);

			// get AW URL and start proxy if necessary
			URL awUrl = getAwUrl();
			// getAwUrl gives null when no Active Workspace URL preference is set.
			if (awUrl == null) { 
				throw new CADPDMException("No Active Workspace URL defined in Teamcenter"); 
			}
			ServiceManager sm = ServiceManagerHolder.get();
			Config cfg = sm.getConfig(); 
			boolean useProxy = ((PEConfig) cfg).useActiveWorkspaceProxy();
			if (useProxy) {
				// Through the proxy, the client loads Active Workspace from the local server's
				// /awc/ path, so no origin or path entry is returned.
				initAWProxy();
				String debugValueFromEnvironment = System.getenv("TXD_ACTIVE_WORKSPACE_DEBUG");
				if (debugValueFromEnvironment == null) {
					debugValueFromEnvironment = "";
				}
                // The TXD_ACTIVE_WORKSPACE_DEBUG environment value, or nothing when unset, is
                // appended directly after ah=true.
                response.put("awpath", "/awc/?ah=true"+debugValueFromEnvironment);
 			} else {
				final StringBuilder origin = new StringBuilder();
				origin.append(awUrl.getProtocol()).append("://").append(awUrl.getHost());
				if (awUrl.getPort() != -1) {
					origin.append(':').append(awUrl.getPort());
				}
				final StringBuilder hostPath = new StringBuilder();
				// The path is the configured WAR path with direct=false and this host's port added
				// as query parameters.
				hostPath.append(((PEConfig) cfg).getActiveWorkspaceWarPath()).append("?direct=false&port=").append(Integer.toString(_hostPort));
				response.put("origin", origin.toString());
				response.put("path", hostPath.toString());
				String debugValueFromEnvironment = System.getenv("TXD_ACTIVE_WORKSPACE_DEBUG");
				if (debugValueFromEnvironment == null) {
					debugValueFromEnvironment = "";
				}
				response.put("awpath", awUrl.getPath()+"?ah=true"+debugValueFromEnvironment);
			}
			return response;
		} catch (UserCancelException e) {
			// User cancelled login
			LogHolder.logActiveWorkspace(2, "User cancelled the login dialog.", e);
			instance.setBaseUrl(_startBaseUrl);
			_validTokens.put(instance.getToken(), _hostUrl);
			fireActiveWorkspaceMenuPick();
			doFiringOfActiveWorkspaceMenuPick();
			// A fresh UserCancelException is thrown so the caller sees the cancel; the earlier
			// catch order keeps it from being wrapped below.
			throw new UserCancelException();
		} catch (Exception e) {
			throw new CADException("Error initForClient: ", e);
		}
	}

	private void initAWProxy() throws CADPDMException {
		try {
			// The proxy servlet is registered once and reused on every later init.
			if (_awProxyServlet == null) {
				final URL awUrl = getAwUrl();
				final ServletHolder awproxy_servlet = new ServletHolder("awproxy", AWProxy.class);
				awproxy_servlet.setInitParameter("proxyTo", awUrl.toExternalForm());
				awproxy_servlet.setInitParameter("proxyToPath", awUrl.getPath());
				awproxy_servlet.setInitParameter("prefix", "/awc");
				AWRunner.getServletContextHandler().addServlet(awproxy_servlet, "/awc/*");
				_awProxyServlet = awproxy_servlet;
			}
		} catch (Exception e) {
			throw new CADException("Error initAWProxy: ", e);
		}
	}

	private URL getAwUrl() throws MalformedURLException {
		URL result = null;
		SOAPreferenceManager pm = SOAServiceManagerHolder.get().getSOAPreferenceManager();
		String url = pm.getActiveWorkspaceURL();
		// An empty or missing preference gives null instead of a malformed URL, which also keeps
		// ensureTrailingSlash from seeing an empty string.
		if (!ObjectUtil.isEmpty(url)) {
			result = new URL(ensureTrailingSlash(url));
		}
		return result;
	}

	// making sure the URL has a trailing slash so that it resolves to /path/
	private String ensureTrailingSlash(final String url) {
		// For example "…/awc" becomes "…/awc/", while a URL already ending in "/" is returned
		// unchanged.
		String result = url;
		if (result.charAt(result.length()-1) != '/') result = result + '/';
		return result;
	}

	private void initSoaSession() throws CADPDMException, UserCancelException, ReportedException {
		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		// Shows the connect message on the operation monitor before connecting.
		om.update(MSG_CONNECT);
		PDMConnection c = sm.getPDMConnection();
		// A false result from connect is treated as the user cancelling the login.
		if (!c.connect()) {
			throw new UserCancelException();
		}
	}

	private Connection getSoaConnection() {
		return SOAServiceManagerHolder.get().getConnection();
	}
	
	/**
	 * Sends the current group member, and the project when one is set, to every instance bound to
	 * a Creo window; failures are only logged, and the method returns false in every case.
	 */
	public boolean updateUserSettings() {
		boolean result = false;
		try {
			final GroupMember gm = SOAGroupMemberHelper.getGroupMember();
			final TC_Project project = SOAGroupMemberHelper.getProject();
			if (gm != null) {
				final Object [] keys = _awInstances.keySet().toArray();
				for (int ii=0; ii < keys.length; ii++) {
					final int theKeyOfInterest = ((Integer) keys[ii]).intValue();
					if (theKeyOfInterest > 0) {
						if (project == null) {
							_awInstances.get(Integer.valueOf(theKeyOfInterest)).sendSession(gm);
						} else {
							_awInstances.get(Integer.valueOf(theKeyOfInterest)).sendSession(gm, project);
						}
					}
				}
			} else {
				LogHolder.logActiveWorkspace(99, "Could not find matching group and role");
			}
		} catch (Exception e) {
			// Failures while reading the group and project are only logged.
			LogHolder.logActiveWorkspace(99,"updateUserSettings() exception", e);
		}
		return result;
	}
	
	/**
	 * Registers the model event listener so later Teamcenter changes are gathered for the refresh
	 * sent by endTrackingModelObjects.
	 */
	public void beginTrackingModelObjects() {
    	SOAActiveWorkspaceModelEventHelper.loadModelEventListener();
	}

	public void endTrackingModelObjects() {
		// The refresh is sent before the listener is removed, so the gathered changes are read
		// while it is still registered.
		refreshModelObjects();
    	SOAActiveWorkspaceModelEventHelper.removeModelEventListener();
	}
	
	public void endUserSettingsTrackingModelObjects() {
		// Sends the changed group member before removing the listener, as endTrackingModelObjects
		// does with its refresh.
		sendUserSettingsModelObject();
		SOAActiveWorkspaceModelEventHelper.removeModelEventListener();
	}
	
    /**
     * Sends the updated objects, created objects and deleted UIDs gathered by the listener to
     * every instance bound to a Creo window; placeholder instances get nothing.
     */
    private void refreshModelObjects() {
		final Object [] instKeys = _awInstances.keySet().toArray();
		for (int ii=0; ii < instKeys.length; ii++) {
			final int theKeyOfInterest = ((Integer) instKeys[ii]).intValue();
			if (theKeyOfInterest > 0) {
				_awInstances.get(Integer.valueOf(theKeyOfInterest)).sendRefresh(
						SOAActiveWorkspaceModelEventHelper.getUpdatedModelObjects(),
						SOAActiveWorkspaceModelEventHelper.getCreatedModelObjects(),
						SOAActiveWorkspaceModelEventHelper.getDeletedUids());
			}
		}
    }

    /**
     * Unlike refreshModelObjects, this sends to every instance, including unassigned ones with
     * negative keys, and does nothing when no group member change was gathered.
     */
    private void sendUserSettingsModelObject() {
    	final ModelObject groupMemberModelObject = SOAActiveWorkspaceModelEventHelper.getUpdatedGroupModelObject();
    	if (groupMemberModelObject != null) {
    		final Object [] instKeys = _awInstances.keySet().toArray();
    		for (int ii=0; ii < instKeys.length; ii++) {
    			final int theKeyOfInterest = ((Integer) instKeys[ii]).intValue();
    			_awInstances.get(Integer.valueOf(theKeyOfInterest)).sendSession(groupMemberModelObject);
    		}
    	}
	}
	
	/**
	 * Unassigned placeholder instances count here too.
	 */
	public boolean anyActiveWorkspaceInstances() {
		boolean result = false;
		if (!_awInstances.isEmpty()) {
			result = true;
		}
		return result;
	}

}
