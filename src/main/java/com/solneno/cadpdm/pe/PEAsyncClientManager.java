package com.solneno.cadpdm.pe;

import com.teamcenter.utility.Sanitizer;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.SystemUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * The PEAsyncClientManager class handles and manages the connection and communication between
 * the MS Excel task pane and the CREO asynchronous client.
 * 
 * This manager works with two CREO sessions;
 * 1) the CREO session from which the CREO asynchronous client was spawned, and
 * 2) the CREO session currently running in synchronous mode.
 * 
 * Mentions of CREO client or client refer to the CREO asynchronous client.
 * The MS Excel task pane instantiates and uses this manager to;
 * 1) check if a CREO session is already running asynchronous client communication and connect
 *    to that running CREO,
 * 2) start up a new CREO asynchronous client session to support communication, and
 * 3) handle communication with the CREO asynchronous client by setting actions and getting action
 *    results.
 * 
 * The communication is handled via shared files in the [APPDATA]/iPEM folder;
 *  - TxdConnections.properties - this file holds the list of active CREO sessions in synchronous
 *    mode. The purpose of this file is for CREO sessions starting up to determine if there is
 *    an instance of CREO running in asynchronous mode to connect to. This file co-ordinates
 *    connection communication between the CREO session from which the CREO asynchronous client
 *    was spawned and the CREO session currently running in synchronous mode.
 *  - TxdClients.properties - this file hold the list of active client sessions
 *  - TxdTcxmlFile.properties - this file holds the tcxml file path per xtop process id
 *  - TxdAWLocalServerUrl.properties - this file holds the Active Workspace local server URL
 *    per xtop process id
 * A CREO session running in synchronous mode will check the connection and client files for an
 * active CREO asynchronous client. If found, it updates the connection file to indicate that
 * is wanting to connect to the CREO asynchronous client.
 * The CREO asynchronous client will check the connection file for new CREO sessions running in
 * synchronous mode and get the correct connection string to use for the connection.
 * 
 * There is also an action file named after the xtop process id with the highest version
 * number as extension. It represents an action for the CREO asynchronous client. This
 * file is set by the MS Excel task pane to hold an action for the CREO asynchronous client to
 * process. Reading the action deletes all of the action files up to that version number.
 * 
 * The action results are written to a temp file and a results file. The action results are
 * written to the temp file, which is then copied to the results file and deleted.
 */
public class PEAsyncClientManager {
	
	//shared data between MS Excel task pane process and CREO
	private SharedConnectionData _sharedConnectionData = null;
	
	//manage the CREO client that handles the processing for the asynchronous connection
	private AsyncClient _asyncClient = null;
	
	//constants
	public static final String NO_ACTION = "NO_ACTION";
	private static final String BINARY_NAME = "ipemtcmasync.bat";
	
	/**
	 * Constructor - CREO session started asynchronous connection.
	 * Set up communication between the MS Excel task pane and the CREO session that started the 
	 * asynchronous connection.
	 * 
	 */
	public PEAsyncClientManager() {
		// The xtop id comes from the loaded shared library, so this constructor is used only
		// inside the CREO session itself.
		_asyncClient = new AsyncClient();
		Integer xtopProcessId = _asyncClient.getXtopProcessId();
		_sharedConnectionData = new SharedConnectionData(xtopProcessId);
	}
	
	/**
	 * Constructor - CREO session using the asynchronous connection is different from the
	 * CREO sessions that started the asynchronous connection.
	 * Set up connection to an already running CREO asynchronous connection.
	 * Set up communication between the MS Excel task pane and the CREO session with the
	 * already running asynchronous connection.
	 * @param xtopProcessId
	 * @param clientProcessId
	 * @param debugMode
	 */
	public PEAsyncClientManager(Integer xtopProcessId, Integer clientProcessId, boolean debugMode) {
		// Used when connecting to a client already running for the given xtop id. The client id is
		// registered in the client file at once.
		_sharedConnectionData = new SharedConnectionData(xtopProcessId, clientProcessId, debugMode);
	}
	
	/**
	 * Does not touch the client file. The async client is not created, so startClient and
	 * endClient cannot be used with this instance.
	 */
	public PEAsyncClientManager(Integer xtopProcessId, boolean debugMode) {
		_sharedConnectionData = new SharedConnectionData(xtopProcessId, debugMode);
	}
	
	/**
	 * Start a new iPEM CREO client.
	 * 
	 * @param dllId
	 * @return boolean
	 */
	public boolean startClient(String dllId) {
		return _asyncClient.startClient(dllId);
	}
	
	/**
	 * Is client connected. 
	 * @return boolean
	 */
	public boolean isClientConnected() {
		return _sharedConnectionData.isClientProcessIdConnected();
	}
	
	/**
	 * Set the action from the MS Excel task pane to the iPEM CREO client.
	 * @param menuName
	 * @return boolean
	 */
	public boolean invokeMenuPick(String menuName) {
		return setAction(menuName);
	}
	
	/**
	 * End the CREO iPEM client.
	 * 
	 * @return boolean
	 */
	public boolean endClient() {
		return _asyncClient.endClient();
	}
	
	/**
	 * Get the action from the iPEM CREO client.
	 * 
	 * @return String
	 */
	public String getAction() {
		return _sharedConnectionData.getAction();
	}
	
	/**
	 * Write the action results from the iPEM CREO client.
	 * @param strs
	 * @return boolean
	 */
	public boolean writeActionResult(ArrayList<String> strs) {
		return _sharedConnectionData.writeActionResultData(strs);
	}
	
	/**
	 * Set the action from the MS Excel task pane to the iPEM CREO client.
	 * 
	 * @param action
	 * @return boolean
	 */
	public boolean setAction(String action) {
		return _sharedConnectionData.setAction(action);
	}
	
	/**
	 * Is the CREO still active.
	 * @return boolean
	 */
	public boolean shouldClientStillBeActive() {
		return _sharedConnectionData.shouldClientStillBeActive();
	}
	
	public boolean addConnectionData(String connectionIdStr) throws CADException {
		return _sharedConnectionData.addConnectionData(connectionIdStr);
	}
	
	public boolean addTcxmlPathData(String path) throws CADException {
		return _sharedConnectionData.addTcxmlPathData(path);
	}
	
	public String getTcxmlPathData() throws CADException {
		return _sharedConnectionData.getTcxmlPathData();
	}
	
	public boolean addActiveWorkspaceLocalServerUrlData(String url) throws CADException {
		return _sharedConnectionData.addActiveWorkspaceLocalServerUrlData(url);
	}
	
	public boolean isActiveWorkspaceLocalServerRunning(String url) throws CADException {
		return _sharedConnectionData.isActiveWorkspaceLocalServerRunning(url);
	}
	
	public boolean removeConnectionData() {
		return _sharedConnectionData.removeConnectionData();
	}
	
	public String getConnectionIdStr() throws CADException {
		return _sharedConnectionData.getConnectionIdStr();
	}
	
	public File getConnectionDataWorkingDir() {
		return _sharedConnectionData.getConnectionDataWorkingDir();
	}
	
	/**
	 * Private inner class to handle the sharing of data between the MS Excel task pane and the CREO process.
	 * This class provides access to the MS Excel task pane and CREO shared files that are used to coordinate
	 * communication between the CREO session without an active CREO client connection and the CREO session
	 * with the CREO client connection.
	 * This class makes it possible for the MS Excel task pane to start a new CREO asynch client if a client
	 * is not already running. In turn, this allows the MS Excel task pane to connect to that running CREO
	 * asynch client. 
	 *
	 */
	private class SharedConnectionData {

		//the folder location for the shared files between MS Excel and CREO
		private File _connectionDir = new File(System.getenv("APPDATA"), "iPEM");
		
		//shared state files
		private File _connectionFile = new File(_connectionDir, "TxdConnections.properties");
		private File _clientFile = new File(_connectionDir, "TxdClients.properties");
		private File _tcxmlFile = new File(_connectionDir, "TxdTcxmlFile.properties");
		private File _activeWorkspaceLocalServerUrlFile = new File(_connectionDir, "TxdAWLocalServerUrl.properties");
		
		//the CREO connection id, the CREO process id hosting the asynchronous client and the client process id
		private String _creoConnectionIdStr = null;
		private String _xtopProcessIdStr = null;
		private String _clientProcessIdStr = null;

		//list of client and CREO process ids
		private HashMap<String, String> _activeXtopProcessIdsToConnectionIds = new HashMap<String, String>();
		private HashMap<String, String> _activeXtopProcessIdsToClientProcessIds = new HashMap<String, String>();
		private HashMap<String, String> _activeXtopProcessIdsToTcxmlPath = new HashMap<String, String>();
		private HashMap<String, String> _activeXtopProcessIdsToAWLocalUrl = new HashMap<String, String>();
		/**
		 * Filled by getPossibleConnectionStrs as xtop process id to connection string. It is
		 * cleared on each query.
		 */
		private HashMap<String, String> _possibleXtopProcessIds = new HashMap<String, String>();
		private ArrayList<String>  _possibleCreoConnectionIdStrs = new ArrayList<String>();

		private boolean _debugMode = false;	
		
		/**
		 * Set by readActionData and used by writeActionResultData, so results match the last
		 * action read by this instance.
		 */
		private Integer _currentActionHighestVersionNumber = 0;
		
		/**
		 * Constructor setting a xtop process id and a client process id.
		 * @param xTopProcessId
		 * @param clientProcessId
		 */
		public SharedConnectionData(Integer xTopProcessId, Integer clientProcessId, boolean debugMode) {
			_xtopProcessIdStr = xTopProcessId.toString();
			_clientProcessIdStr = clientProcessId.toString();
			_debugMode = debugMode;
			// The client mapping is recorded only when the client file could be read. The rewrite
			// also prunes dead sessions.
			if (readClientData(null)) {
				// Registers this client process under its xtop id so other processes can find the
				// running client.
				_activeXtopProcessIdsToClientProcessIds.put(_xtopProcessIdStr, _clientProcessIdStr);
				writeClientData();
			}
		}
		
		/**
		 * Constructor setting a xtop process id.
		 * @param xTopProcessId
		 */
		public SharedConnectionData(Integer xTopProcessId, boolean debugMode) {
			_xtopProcessIdStr = xTopProcessId.toString();
			// A fixed client id is set and is never written to the client file by this
			// constructor.
			_clientProcessIdStr = "999999";
			_debugMode = debugMode;
		}
		
		/**
		 * Constructor setting a xtop process id.
		 * @param xTopProcessId
		 */
		public SharedConnectionData(Integer xTopProcessId) {
			// Debug mode stays off and no client id is set. The client file is only read when
			// needed.
			_xtopProcessIdStr = xTopProcessId.toString();
		}
		
		public File getConnectionDataWorkingDir() {
			return _connectionDir;
		}
		
		/**
		 * Get the action from the asynch client.
		 * @return
		 */
		public String getAction() {
			return readActionData();
		}

         /*
         * Write the action results from the iPEM CREO client.
         * @param strs
         * @return boolean
         */
        public boolean setActionResult(ArrayList<String> strs) {
            return writeActionResultData(strs);
        }
		
		/**
		 * Set the action from the MS Excel task pane.
		 * @param action
		 * @return
		 */
		public boolean setAction(String action) {
			return writeActionData(action);
		}
		
		/**
		 * Find in the list of running processes a xtop.exe process id that correlates to the
		 * iPEM client process id.
		 *  
		 * @return boolean
		 */
		public boolean isClientProcessIdRunning() {
			boolean result = false;
			
			if (readClientData(null) == true) {
				String clientProcessId = _activeXtopProcessIdsToClientProcessIds.get(_xtopProcessIdStr);
				if (clientProcessId != null) {
					result = isProcessRunning(clientProcessId);
				}
			}

			return result;
		}
		
		/**
		 * Is the client process id connected to
		 * @return boolean
		 */
		public boolean isClientProcessIdConnected() {
			boolean result = false;
			
			if (readConnectionData(null)) {
				String testStr = _activeXtopProcessIdsToConnectionIds.get(_xtopProcessIdStr);
				// A connection counts as active only when a non-empty connection string is stored
				// for this xtop id.
				if (!ObjectUtil.isEmpty(testStr))
					result = true;
			}
			
			return result;
		}
		
		/**
		 * Is the CREO hosting the asynchronous client
		 * still running
		 * @return boolean
		 */
		public boolean shouldClientStillBeActive() {
			// The client should stay up only while the CREO session that spawned it is still
			// listed by tasklist.
			return isXtopProcessRunning(_xtopProcessIdStr);
		}

		/**
		 * Find in the list of running processes a process id that correlates to the
		 * passed in process id.
		 * 
		 * @param processId
		 * @return boolean
		 */
		private boolean isProcessRunning(String processId) {
			boolean result = false;
			
			int lineCount = 0;
			BufferedReader input = null;
			try
			{
				// The process id is placed inside the tasklist filter. The command is passed
				// through Sanitizer before exec.
				String run = System.getenv("windir") + "\\system32\\" + "tasklist.exe" + " /FI \"PID eq " + processId + "\"";
				LogHolder.log(Log.DEVELOPER_DEBUG, "Run: ", run);
				Process p = Runtime.getRuntime().exec(new Sanitizer().sanitizeCommand(run));
				input = new BufferedReader(new InputStreamReader(p.getInputStream()));
				if (input != null)
				{
					String line = null;
					while ((line = input.readLine()) != null)
					{
						LogHolder.log(Log.DEVELOPER_DEBUG, line);
						lineCount++;
					}
				}
			}
			catch (Exception e)
			{
				LogHolder.log(Log.ERROR, e);
			}
			finally
			{
				if (input != null) {
					try {
						input.close();
					} catch (Exception e) {
						LogHolder.log(Log.ERROR, e);
					}
				}
			}
			
			// tasklist prints header lines even when the filter matches nothing, so only a count
			// above two is taken to mean a row for the process id was listed. A read failure
			// leaves the count at zero and reports not running.
			if (lineCount > 2) {
				result = true;
			}
			else {
				LogHolder.log(Log.DEVELOPER_DEBUG, "Did not find the process id");
			}
			
			return result;
		}
		
		/**
		 * Log the list of running xtop.exe processes.
		 * 
		 * @return boolean
		 */
		private boolean isProcessRunningDebug() {
			boolean result = false;
			
			BufferedReader input = null;
			try {
				String run = System.getenv("windir") + "\\system32\\" + "tasklist.exe" + " /FI \"ImageName eq xtop.exe" + "\"";
				LogHolder.log(Log.DEVELOPER_DEBUG, "Run: ", run);
				Process p = Runtime.getRuntime().exec(run);
				input = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line = null;
				while ((line = input.readLine()) != null) {
					LogHolder.log(Log.DEVELOPER_DEBUG, line);
				}
			} catch (Exception e) {
				LogHolder.log(Log.ERROR, e);
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (Exception e) {
						LogHolder.log(Log.ERROR, e);
					}
				}
			}

			return result;
		}
		
		/**
		 * Is the xTop process running on the passed process id.
		 * @param processId
		 * @return
		 */
		private boolean isXtopProcessRunning(String processId) {
			boolean result = false;
			try {
				LogHolder.log(Log.DEVELOPER_DEBUG, "Look for xtop: ", processId);
				// In debug mode every running xtop.exe is logged, to help match process ids.
				if (_debugMode) 
					isProcessRunningDebug();
				result = isProcessRunning(processId);
			} catch (Exception e) {
				LogHolder.log(Log.ERROR, e);
			}
			
			// The dialog appears only in debug mode and only when the process was not found.
			// Outside debug mode a miss just returns false.
			if (!_debugMode || (_debugMode && result == true)) {
				//ran command with the correct xtop pid
			}
			else {
				int selectedButton = JOptionPane.showConfirmDialog(null,
						"Cannot find the xtop process for iPEM asynch client\n Would you like to try again?",
						"iPEM Asynch Client",
						JOptionPane.YES_NO_OPTION);
				if (selectedButton == JOptionPane.YES_OPTION) {
					// After the user answers yes in debug mode, the check is retried up to 200
					// times with a 1850 ms pause between tries, about six minutes in all, stopping
					// at the first success.
					for (int jj = 0; jj < 200; jj++) {
						try {
							LogHolder.log(Log.DEVELOPER_DEBUG, "Look for xtop: ", processId);
							if (_debugMode) 
								isProcessRunningDebug();
							result = isProcessRunning(processId);
						} catch (Exception e) {
							LogHolder.log(Log.ERROR, e);
						}
						if (result == true) {
							break;
						}
						try {
							Thread.sleep(1850);
						} catch (Exception e) {}
					}
				}
			}
			return result;
		}
		
		/**
		 * Add the connection data from the client to the connection data file on the 
		 * file system.
		 * 
		 * @param connectionIdStr
		 * @return
		 */
		public boolean addConnectionData(String connectionIdStr) throws CADException {
			boolean result = false;
			
			// The possible connections must be loaded before getXtopProcessIdFromConnectionIdStr,
			// which only searches that list. An unlisted connection string maps to a null xtop id.
			getPossibleConnectionStrs(); //get the current possible connections to the CREO processes
			
			if (readConnectionData(null)) {
				// An existing entry for this xtop id is left as it is. A new one is added only
				// when none is recorded.
				if (_xtopProcessIdStr == null || _activeXtopProcessIdsToConnectionIds.get(_xtopProcessIdStr) == null) {
					//need to add the connection id to the current process id or different process id
					_creoConnectionIdStr = connectionIdStr;
					_xtopProcessIdStr = getXtopProcessIdFromConnectionIdStr(_creoConnectionIdStr);
					_activeXtopProcessIdsToConnectionIds.put(_xtopProcessIdStr, _creoConnectionIdStr);
				}
			}
			else {	//add connection in case the process id changes when reading connections
				// When the connection file could not be read, it is rebuilt holding only this
				// connection.
				_activeXtopProcessIdsToConnectionIds.clear();
				_creoConnectionIdStr = connectionIdStr;
				_xtopProcessIdStr = getXtopProcessIdFromConnectionIdStr(_creoConnectionIdStr);
				_activeXtopProcessIdsToConnectionIds.put(_xtopProcessIdStr, _creoConnectionIdStr);
			}
			
			// Nothing is written if the map is empty, so the file on disk is left as it was.
			if (!_activeXtopProcessIdsToConnectionIds.isEmpty())
				result = writeConnectionData(); //synchronizing changes between processes
			
			return result;
		}
		
		/**
		 * Add the tcxml file path to the connection data file on the 
		 * file system.
		 * @param path
		 * @return boolean
		 */
		public boolean addTcxmlPathData(String path) throws CADException {
			boolean result = false;
			
			if (readTcxmlData(null)) {
				_activeXtopProcessIdsToTcxmlPath.put(_xtopProcessIdStr, path);
				result = writeTcxmlData();
			}
			
			return result;
		}
		
		/**
		 * Get the tcxml file path from the file system based on the xtop process id.
		 * @return
		 */
		public String getTcxmlPathData() throws CADException {
			String result = null;
			
			if (readTcxmlData(null)) {
				//get the path that correlates to the current process id
				result = _activeXtopProcessIdsToTcxmlPath.get(_xtopProcessIdStr);
				
				//remove the data associated with the current process id from the file,
				//the txd tcxml file is only needed once
				readTcxmlData(_xtopProcessIdStr);
				writeTcxmlData();
			}
			
			return result;
		}
		
        /*
         * Add the Active Workspace local server URL to the connection data file on the file system.
         * @param url
         * @return boolean
         */
        public boolean addActiveWorkspaceLocalServerUrlData(String url) throws CADException {
                boolean result = false;

                if (readActiveWorkspaceLocalServerUrlData(null)) {
                        _activeXtopProcessIdsToAWLocalUrl.put(_xtopProcessIdStr, url);
                        result = writeActiveWorkspaceLocalServerUrlData();
                }

                return result;
        }		

		/**
		 * Is the URL for an Active Workspace local server running.
		 * @param url
		 * @return
		 */
		public boolean isActiveWorkspaceLocalServerRunning(String url) throws CADException {
            boolean result = false;
			
			if (readActiveWorkspaceLocalServerUrlData(null)) {	
				Set<String> xtopProcesses = _activeXtopProcessIdsToAWLocalUrl.keySet();	
				//iterate over a copy since entries are removed from the map
				Iterator<String> iter = new ArrayList<String>(xtopProcesses).iterator();
				while (iter.hasNext()) {
					String xtopProcessIdStr = iter.next();
					if (!isXtopProcessRunning(xtopProcessIdStr)) {
						_activeXtopProcessIdsToAWLocalUrl.remove(xtopProcessIdStr);
					}
					// Entries keyed "0" are always removed, whether or not a process with that id
					// is found.
					if (xtopProcessIdStr.equalsIgnoreCase("0")) {
						_activeXtopProcessIdsToAWLocalUrl.remove(xtopProcessIdStr);
					}
				}
				// The pruned list is written back before checking, so dead sessions are cleared
				// for every process.
				writeActiveWorkspaceLocalServerUrlData();
				
				// True when any live session has this exact URL, not only the current one.
				result = _activeXtopProcessIdsToAWLocalUrl.containsValue(url);
			}
			return result;
		}	
		
		/**
		 * Remove the connection data from the connection data file on the 
		 * file system. Remove all of the connections associated with the current xtop process id.
		 * This will include the current connect that was established between the MS Excel Task Pane
		 * and the CREO session.
		 * 
		 * @return boolean
		 */
		public boolean removeConnectionData() {
			
			// The xtop id's entries are dropped from every shared file, which ends this session's
			// registration for all processes.
			readConnectionData(_xtopProcessIdStr);
			boolean wroteConnectionData = writeConnectionData();
			
			readTcxmlData(_xtopProcessIdStr);
			boolean wroteTcxmlData = writeTcxmlData();
			
			readActiveWorkspaceLocalServerUrlData(_xtopProcessIdStr);
			boolean wroteActiveWorkspaceLocalServerUrlData = writeActiveWorkspaceLocalServerUrlData();
			
			boolean wroteClientData = false;
			// The client file is rewritten only if it could be read. The overall result is true
			// only when all four files were rewritten successfully.
			if (readClientData(_xtopProcessIdStr)) {
				wroteClientData = writeClientData();
			}
			
			return wroteConnectionData && wroteClientData && wroteTcxmlData && wroteActiveWorkspaceLocalServerUrlData;
		}
		
		/**
		 * Get the connection identifier string associated to the current xtop process id, unless
		 * that process id already has an active connection.
		 * 
		 * If the above does not work, take a list of active connection identifier strings, and
		 * a list of possible connection identifier strings, and find the subset that does not have
		 * an active connection. If there is at least one, then return the last entry in
		 * that subset.
		 *   
		 * @return
		 */
		public String getConnectionIdStr() throws CADException {
			String result = null;
			boolean existingConnectionToProcessId = false;
					
			readConnectionData(null);
			
			// If this xtop id already has an active connection, null is returned so a second
			// connection is not set up for the same session.
			if (_xtopProcessIdStr != null) {
				result = _activeXtopProcessIdsToConnectionIds.get(_xtopProcessIdStr);
				if (result != null) {
					existingConnectionToProcessId = true;
					result = null;
				}
			}
			
			if (!existingConnectionToProcessId) {
				
				getPossibleConnectionStrs();
				
				if (_xtopProcessIdStr != null)
					result = _possibleXtopProcessIds.get(_xtopProcessIdStr);
			
				// No connection is known for this xtop id, so fall back to counting. Example: four
				// possible connections and two active ones leave two open ones. The last possible
				// connection whose xtop id has no active entry is returned. With no active entries
				// at all, the last possible connection is returned.
				if (result == null) {
					//could not find the correct connection 
					int numOfPossibleConnections = _possibleCreoConnectionIdStrs.size();
					int numOfCurrentConnections = _activeXtopProcessIdsToConnectionIds.size();
					int openConnections = numOfPossibleConnections - numOfCurrentConnections;
					// When possible and active counts are equal, result stays null and the caller
					// gets no connection string.
					switch (openConnections) {
						case 0:
							break;
						default:
							if (numOfCurrentConnections > 0) {
								ArrayList<String> unusedConnectionStrs = new ArrayList<String>();
								Iterator<String> iter = _possibleCreoConnectionIdStrs.iterator();
								while (iter.hasNext()) {
									String testConnectionId = iter.next();
									String testProcessIdStr = getXtopProcessIdFromConnectionIdStr(testConnectionId);
									if (_activeXtopProcessIdsToConnectionIds.get(testProcessIdStr) == null)
										unusedConnectionStrs.add(testConnectionId);
								}
								
								int numOfUnusedConnectionStrs = unusedConnectionStrs.size();
								switch (numOfUnusedConnectionStrs) {
									case 0:
										break;
									case 1:
										result = unusedConnectionStrs.get(0);
										break;
									default:
										result = unusedConnectionStrs.get(numOfUnusedConnectionStrs-1);
										break;
								}
							}
							else {
								//take the last connection for the list of possible connections
								result = _possibleCreoConnectionIdStrs.get(numOfPossibleConnections-1);
							}
							break;
					}
				}
			}
			
			return result;
		}

		/**
		 * Write the connection data to the file system.
		 * 
		 * @return boolean
		 */
		private boolean writeConnectionData() {
			boolean result = false;
			RandomAccessFile ra = openFile(_connectionFile, true);
			if (ra != null) {
				try {
					ArrayList<String> keys = new ArrayList<String>(_activeXtopProcessIdsToConnectionIds.keySet());
					if (keys.size() < 1) {
						// The file is truncated before rewriting. An empty map leaves an empty
						// file and counts as success.
						ra.setLength(0);
						result = true;
					}
					else {
						ra.setLength(0);
						ra.seek(0);
						Iterator<String> iter = keys.iterator();
						while (iter.hasNext()) {
							String xtopProcessIdStr = iter.next();
							// Entries whose xtop process is no longer listed are dropped from the
							// rewritten file, and their action files are deleted. The file
							// therefore holds only live sessions after each write.
							if (isXtopProcessRunning(xtopProcessIdStr)) {
								String connectStr = _activeXtopProcessIdsToConnectionIds.get(xtopProcessIdStr);
								ra.writeBytes(xtopProcessIdStr + ":" + connectStr + "\n");
								// With a non-empty map, true means at least one live entry was
								// written. If every process has gone, the file ends up empty and
								// false is returned.
								result = true;
							}
							else {
								deleteAllActionFiles(xtopProcessIdStr);
							}
						}
									
					}
				} catch (Exception e) {
					LogHolder.log(Log.ERROR, e);
				} finally {
					FileChannel fc = ra.getChannel();
					try {
						fc.close();
					} catch (Exception e) {
						LogHolder.log(Log.ERROR, e);
					}
				}
			}
			return result;
		}
		
		private boolean writeClientData() {
			boolean result = false;
			RandomAccessFile ra = openFile(_clientFile, true);
			if (ra != null) {
				try {
					ArrayList<String> keys = new ArrayList<String>(_activeXtopProcessIdsToClientProcessIds.keySet());
					if (keys.size() < 1) {
						ra.setLength(0);
						// An empty client list also clears the action files whose base name is
						// "0".
						deleteAllActionFiles("0");
						result = true;
					}
					else {
						ra.setLength(0);
						ra.seek(0);
						Iterator<String> iter = keys.iterator();
						while (iter.hasNext()) {
							String xtopProcessIdStr = iter.next();
							if (isXtopProcessRunning(xtopProcessIdStr)) {
								String clientProcessIdStr = _activeXtopProcessIdsToClientProcessIds.get(xtopProcessIdStr);
								ra.writeBytes(xtopProcessIdStr + ":" + clientProcessIdStr + "\n");
								result = true;
							}
							else {
								deleteAllActionFiles(xtopProcessIdStr);
							}
						}
									
					}
				} catch (Exception e) {
					LogHolder.log(Log.ERROR, e);
				} finally {
					FileChannel fc = ra.getChannel();
					try {
						fc.close();
					} catch (Exception e) {
						LogHolder.log(Log.ERROR, e);
					}
				}
			}
			return result;
		}
		
		/**
		 * Write the tcxml data to the file system.
		 * 
		 * @return boolean
		 */
		private boolean writeTcxmlData() {
			boolean result = false;
			RandomAccessFile ra = openFile(_tcxmlFile, true);
			if (ra != null) {
				try {
					ArrayList<String> keys = new ArrayList<String>(_activeXtopProcessIdsToTcxmlPath.keySet());
					if (keys.size() < 1) {
						ra.setLength(0);
						result = true;
					}
					else {
						ra.setLength(0);
						ra.seek(0);
						Iterator<String> iter = keys.iterator();
						while (iter.hasNext()) {
							String xtopProcessIdStr = iter.next();
							// Tcxml entries for dead processes are dropped silently. Unlike
							// connection and client entries, their action files are kept.
							if (isXtopProcessRunning(xtopProcessIdStr)) {
								String path = _activeXtopProcessIdsToTcxmlPath.get(xtopProcessIdStr);
								ra.writeBytes(xtopProcessIdStr + ":" + path + "\n");
								result = true;
							}
						}
									
					}
				} catch (Exception e) {
					LogHolder.log(Log.ERROR, e);
				} finally {
					FileChannel fc = ra.getChannel();
					try {
						fc.close();
					} catch (Exception e) {
						LogHolder.log(Log.ERROR, e);
					}
				}
			}
			return result;
		}
		
		/**
		 * Write the Active Workspace local server URL data to the file system.
		 * 
		 * @return boolean
		 */
		private boolean writeActiveWorkspaceLocalServerUrlData() {
			boolean result = false;
			RandomAccessFile ra = openFile(_activeWorkspaceLocalServerUrlFile, true);
			if (ra != null) {
				try {
					ArrayList<String> keys = new ArrayList<String>(_activeXtopProcessIdsToAWLocalUrl.keySet());
					if (keys.size() < 1) {
						ra.setLength(0);
						result = true;
					}
					else {
						ra.setLength(0);
						ra.seek(0);
						Iterator<String> iter = keys.iterator();
						while (iter.hasNext()) {
							String xtopProcessIdStr = iter.next();
							// Same pruning as the tcxml file: dead processes are dropped and no
							// action files are deleted.
							if (isXtopProcessRunning(xtopProcessIdStr)) {
								String url = _activeXtopProcessIdsToAWLocalUrl.get(xtopProcessIdStr);
								ra.writeBytes(xtopProcessIdStr + ":" + url + "\n");
								result = true;
							}
						}
									
					}
				} catch (Exception e) {
					LogHolder.log(Log.ERROR, e);
				} finally {
					FileChannel fc = ra.getChannel();
					try {
						fc.close();
					} catch (Exception e) {
						LogHolder.log(Log.ERROR, e);
					}
				}
			}
			return result;
		}
		
		/**
		 * Write the action data to the file system.
		 * 
		 * @param action
		 * @return boolean
		 */
        private boolean writeActionData(String action) {
            boolean result = false;
            
            File actionFile = null;
            
            int highestVersionNumber = getHighestActionFileVersion();
            
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            // Each action goes into a new file whose extension is one past the highest existing
            // version for this xtop id. For example, with 3 as the highest the new file is
            // "<pid>.4". With no versioned file the name is "<pid>.0".
            if (highestVersionNumber != 0) {
                Integer extension = highestVersionNumber + 1;
                actionFile = fileSanitizer.newFileLogError(_connectionDir, _xtopProcessIdStr + "." + extension.toString());
            }
            else
                actionFile = fileSanitizer.newFileLogError(_connectionDir, _xtopProcessIdStr + ".0");
            
            LogHolder.log(Log.DEVELOPER_DEBUG, "Action file: " + actionFile + " with action: " + action);
            
            RandomAccessFile ra = openFile(actionFile, true);
            if (ra != null) {
                try {
                    ra.setLength(0);
                    ra.seek(0);
                    ra.writeBytes(action + "\n");
                    result = true;
                } catch (Exception e) {
                    LogHolder.log(Log.ERROR, e);
                } finally {
                    FileChannel fc = ra.getChannel();
                    try {
                        fc.close();
                    } catch (Exception e) {
                        LogHolder.log(Log.ERROR, e);
                    }
                }
            }
            return result;
        }
		
		/**
		 * Reads the connection data from the file system. The xtopProcessIdStr is removed from
		 * the connection data read, if specified.
		 * 
		 * @return boolean
		 */
		private boolean readConnectionData(String excludeXtopProcessIdStr) {
			boolean result = false;
			RandomAccessFile ra = null;
			try {
				// The map is cleared first. After a failed read it is empty, not stale.
				_activeXtopProcessIdsToConnectionIds.clear();
				
				LogHolder.log(Log.DEBUG, "Read connection file");
				ra = openFile(_connectionFile, false);
				if (ra != null) {
					ra.seek(0);
					String a_line_of_text = ra.readLine();
					result = true;
					// Reading stops at the first empty line, so anything after a blank line is
					// ignored. Lines with no ':' or a leading ':' are skipped. The value is
					// everything after the first ':', so connection strings that contain ':' are
					// kept whole.
					while ((a_line_of_text != null) && (a_line_of_text.length() > 0)) {
						int location = a_line_of_text.indexOf(":");
						if (location > 0) {
							String xtopProcessIdStr = a_line_of_text.substring(0, location);
							String connectionDataStr = a_line_of_text.substring(location + 1);
							// Passing an xtop id drops its entry while reading. The next write
							// then removes it from the file.
							if (excludeXtopProcessIdStr == null || !xtopProcessIdStr.equals(excludeXtopProcessIdStr))
								_activeXtopProcessIdsToConnectionIds.put(xtopProcessIdStr, connectionDataStr);
						}
						a_line_of_text = ra.readLine();
					}
					
				}
				else {
					// A missing file is treated as a successful read of no entries.
					result = true;
					LogHolder.log(Log.DEBUG, "No connection file to read");
				}
			}
			catch (Exception e) {
				LogHolder.log(Log.ERROR, e);
			} finally {
				if (ra != null) {
					FileChannel fc = ra.getChannel();
					try {
						fc.close();
						LogHolder.log(Log.DEBUG, "Closing connection file");
					} catch (Exception e) {
						LogHolder.log(Log.ERROR, e);
					}
				}
			}
			return result;
		}

		/**
		 * Reads the client data from the file system. The xtopProcessIdStr is removed from
		 * the client data read, if specified.
		 * 
		 * @return boolean
		 */
		private boolean readClientData(String excludeXtopProcessIdStr) {
			boolean result = false;
			RandomAccessFile ra = null;
			try {
				_activeXtopProcessIdsToClientProcessIds.clear();
				
				LogHolder.log(Log.DEBUG, "Read client file");
				ra = openFile(_clientFile, false);
				if (ra != null) {
					ra.seek(0);
					String a_line_of_text = ra.readLine();
					result = true;
					while ((a_line_of_text != null) && (a_line_of_text.length() > 0)) {
						int location = a_line_of_text.indexOf(":");
						if (location > 0) {
							String xtopProcessIdStr = a_line_of_text.substring(0, location);
							String clientProcessId = a_line_of_text.substring(location + 1);
							if (excludeXtopProcessIdStr == null || !xtopProcessIdStr.equals(excludeXtopProcessIdStr))
								_activeXtopProcessIdsToClientProcessIds.put(xtopProcessIdStr, clientProcessId);
						}
						a_line_of_text = ra.readLine();
					}
				}
				else {
					result = true;
					LogHolder.log(Log.DEBUG, "No client file to read");
				}
			}
			catch (Exception e) {
				LogHolder.log(Log.ERROR, e);
			} finally {
				if (ra != null) {
					FileChannel fc = ra.getChannel();
					try {
						fc.close();
						LogHolder.log(Log.DEBUG, "Closing client file");
					} catch (Exception e) {
						LogHolder.log(Log.ERROR, e);
					}
				}
			}
			return result;
		}

		/**
		 * Reads the tcxml data from the file system. The xtopProcessIdStr is removed from
		 * the tcxml data read, if specified.
		 * 
		 * @return boolean
		 */
		private boolean readTcxmlData(String excludeXtopProcessIdStr) {
			boolean result = false;
			RandomAccessFile ra = null;
			try {
				_activeXtopProcessIdsToTcxmlPath.clear();
				
				LogHolder.log(Log.DEBUG, "Read txd tcxml file");
				ra = openFile(_tcxmlFile, false);
				if (ra != null) {
					ra.seek(0);
					String a_line_of_text = ra.readLine();
					result = true;
					while ((a_line_of_text != null) && (a_line_of_text.length() > 0)) {
						int location = a_line_of_text.indexOf(":");
						if (location > 0) {
							String xtopProcessIdStr = a_line_of_text.substring(0, location);
							String path = a_line_of_text.substring(location + 1);
							if (excludeXtopProcessIdStr == null || !xtopProcessIdStr.equals(excludeXtopProcessIdStr))
								_activeXtopProcessIdsToTcxmlPath.put(xtopProcessIdStr, path);
						}
						a_line_of_text = ra.readLine();
					}
				}
				else {
					result = true;
					LogHolder.log(Log.DEBUG, "No client file to read");
				}
			}
			catch (Exception e) {
				LogHolder.log(Log.ERROR, e);
			} finally {
				if (ra != null) {
					FileChannel fc = ra.getChannel();
					try {
						fc.close();
						LogHolder.log(Log.DEBUG, "Closing client file");
					} catch (Exception e) {
						LogHolder.log(Log.ERROR, e);
					}
				}
			}
			return result;
		}
		
		/**
		 * Reads the Active Workspace local server URL data from the file system. The xtopProcessIdStr is removed from
		 * the Active Workspace local server URL data read, if specified.
		 * 
		 * @return boolean
		 */
		private boolean readActiveWorkspaceLocalServerUrlData(String excludeXtopProcessIdStr) {
			boolean result = false;
			RandomAccessFile ra = null;
			try {
				_activeXtopProcessIdsToAWLocalUrl.clear();
				
				LogHolder.log(Log.DEBUG, "Read Active Workspace local server URL file");
				ra = openFile(_activeWorkspaceLocalServerUrlFile, false);
				if (ra != null) {
					ra.seek(0);
					String a_line_of_text = ra.readLine();
					result = true;
					while ((a_line_of_text != null) && (a_line_of_text.length() > 0)) {
						int location = a_line_of_text.indexOf(":");
						if (location > 0) {
							String xtopProcessIdStr = a_line_of_text.substring(0, location);
							String url = a_line_of_text.substring(location + 1);
							if (excludeXtopProcessIdStr == null || !xtopProcessIdStr.equals(excludeXtopProcessIdStr))
								_activeXtopProcessIdsToAWLocalUrl.put(xtopProcessIdStr, url);
						}
						a_line_of_text = ra.readLine();
					}
				}
				else {
					result = true;
					LogHolder.log(Log.DEBUG, "No Active Workspace local URL file to read");
				}
			}
			catch (Exception e) {
				LogHolder.log(Log.ERROR, e);
			} finally {
				if (ra != null) {
					FileChannel fc = ra.getChannel();
					try {
						fc.close();
						LogHolder.log(Log.DEBUG, "Closing Active Workspace local URL file");
					} catch (Exception e) {
						LogHolder.log(Log.ERROR, e);
					}
				}
			}
			return result;
		}
		
        /**
         * Read the action from the action file with the highest version number and delete
         * all action files up to that version.
         * 
         * @return String
         */
        private String readActionData() {
            // NO_ACTION is returned when there is no action file. readLine can still return null
            // for an empty file.
            String result = NO_ACTION;
            
            RandomAccessFile ra = null;
            
            // The version read here is kept so writeActionResultData names its result files after
            // the same action.
            _currentActionHighestVersionNumber = getHighestActionFileVersion();
            
            File actionFile = new File(_connectionDir, _xtopProcessIdStr + "." + _currentActionHighestVersionNumber.toString());
            LogHolder.log(Log.DEBUG, "Reading action file: " + actionFile);
            if (actionFile.exists()) {
                try {
                    ra = openFile(actionFile, true);
                    if (ra != null) {
                        ra.seek(0);
                        result = ra.readLine();
                    }
                    else
                        LogHolder.log(Log.DEBUG, "No client file to read");
                } catch (Exception e1) {
                    System.out.println(e1);
                } finally {
                    if (ra != null) {
                        FileChannel fc = ra.getChannel();
                        try {
                            fc.close();
                            LogHolder.log(Log.DEBUG, "Closing client file");
                        } catch (Exception e1) {
                            LogHolder.log(Log.ERROR, e1);
                        }
                    }
                }
                
                // After reading, every versioned file for this xtop id up to the one just read is
                // deleted. A new action written meanwhile with a higher version survives for the
                // next read.
                deleteAllLowerActionFiles(_currentActionHighestVersionNumber);
            }
            
            return result;
        }
        
        /**
         * Write the action results to a temp file, then copy it to the results file.
         * 
         * @param strs
         * @return boolean
         */
        private boolean writeActionResultData(ArrayList<String> strs) {
            boolean result = false;
            
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            // Results go to "<pid>.<version>.temp" first and are then copied to
            // "<pid>.<version>.results". The results file only appears once the write has
            // finished, so a reader never sees it half written.
            File actionFileTempFile = fileSanitizer.newFileLogError(_connectionDir, _xtopProcessIdStr + "." + _currentActionHighestVersionNumber + ".temp");
            File actionFile = fileSanitizer.newFileLogError(_connectionDir, _xtopProcessIdStr + "." + _currentActionHighestVersionNumber + ".results");
            
            LogHolder.log(Log.DEBUG, "Write action result file: " + actionFile);
            
            RandomAccessFile ra = openFile(actionFileTempFile, true);
            if (ra != null) {
                try {
                    ra.setLength(0);
                    ra.seek(0);
                    Iterator iter = strs.iterator();
                    while (iter.hasNext()) {
                        ra.writeBytes(iter.next() + "\n");
                    }
                } catch (Exception e) {
                    LogHolder.log(Log.ERROR, e);
                } finally {
                    FileChannel fc = ra.getChannel();
                    try {
                        fc.close();
                        // The copy and delete happen only after the channel is closed, which also
                        // releases the lock. They run even if writing the lines failed, and then
                        // the partial output is copied.
                        FileUtil.copy(actionFileTempFile, actionFile);
                        actionFileTempFile.delete();
                        result = true;
                    } catch (Exception e) {
                        LogHolder.log(Log.ERROR, e);
                    }
                }
            }
            return result;
        }
        
        private boolean deleteAllLowerActionFiles(Integer readActionVersion) {
            boolean result = false;
            try {
                File[] currentDirFiles = _connectionDir.listFiles();

                // listFiles returns null when the folder does not exist. The resulting exception
                // is caught and logged, so nothing is deleted.
                int n = currentDirFiles.length;
                for (int ii = 0; ii < n; ii++) {
                    File f = currentDirFiles[ii];
                    if (f.isFile()) {
                        String noExt = (String) PEModelHelper.pathAndVersion(f.getName())[0];
                        Integer version = (Integer) PEModelHelper.pathAndVersion(f.getName())[1];
                        if (version != null) {
                            if (noExt.equalsIgnoreCase(_xtopProcessIdStr)) {
                                // Only files whose base name equals this xtop id, ignoring case,
                                // and whose parsed version is at or below the one read are
                                // deleted.
                                if (version <= readActionVersion) {
                                    f.delete();
                                    result = true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogHolder.log(Log.ERROR, e);
            }
            
            return result;
        }
        
        private boolean deleteAllActionFiles(String xtopProcessIdStr) {
            boolean result = false;
            try {
                File[] currentDirFiles = _connectionDir.listFiles();

                int n = currentDirFiles.length;
                for (int ii = 0; ii < n; ii++) {
                    File f = currentDirFiles[ii];
                    if (f.isFile()) {
                        String noExt = (String) PEModelHelper.pathAndVersion(f.getName())[0];
                        // Files with base name "0" are deleted along with the named process's
                        // files on every call.
                        if (noExt.equalsIgnoreCase(xtopProcessIdStr) || noExt.equals("0")) {
                            f.delete();
                            result = true;
                        }
                    }
                }
            } catch (Exception e) {
                LogHolder.log(Log.ERROR, e);
            }
            
            return result;
        }
        
        private Integer getHighestActionFileVersion() {
            Integer result = 0;
            try {
                File[] currentDirFiles = _connectionDir.listFiles();

                int n = currentDirFiles.length;
                for (int ii = 0; ii < n; ii++) {
                    File f = currentDirFiles[ii];
                    if (f.isFile()) {
                        String noExt = (String) PEModelHelper.pathAndVersion(f.getName())[0];
                        Integer version = (Integer) PEModelHelper.pathAndVersion(f.getName())[1];
                        if (version != null) {
                            if (noExt.equalsIgnoreCase(_xtopProcessIdStr)) {
                                // The result starts at 0, so it is 0 both when no file exists and
                                // when only "<pid>.0" exists.
                                if (version > result) {
                                    result = version;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogHolder.log(Log.ERROR, e);
            }
            
            return result;
        }
        
        public File returnActionFile() {
            File result = null;
            try {
                File[] currentDirFiles = _connectionDir.listFiles();

                int n = currentDirFiles.length;
                for (int ii = 0; ii < n; ii++) {
                    File f = currentDirFiles[ii];
                    if (f.isFile()) {
                        String noExt = (String) PEModelHelper.pathAndVersion(f.getName())[0];
                        // Returns the first matching file in directory-listing order, which is not
                        // necessarily the highest version.
                        if (noExt.equalsIgnoreCase(_xtopProcessIdStr)) {
                            result = f;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                LogHolder.log(Log.ERROR, e);
            }
            
            return result;
        }
		
		/**
		 * Open a shared iPEM file. When opened for modification, wait until a lock
		 * on the file is returned.
		 * 
		 * @param f
		 * @param modify
		 */
		private synchronized RandomAccessFile openFile(File f, boolean modify) {
			RandomAccessFile result = null;
			RandomAccessFile ra = null;
			String mode = "r";
			if (modify)
				mode = "rw";
			
			try {
				// The iPEM folder under APPDATA is created on first use, so the first process to
				// touch a shared file does not fail on a missing directory.
				if(!_connectionDir.exists()){
					_connectionDir.mkdir();
				}
				
				// Mode "rw" creates the file if it is missing. Mode "r" throws instead, so a
				// missing file on a read comes back as null.
				ra = new RandomAccessFile(f,mode);
			}
			catch (Exception e) {
				System.out.println(e);
			}
			// Only writers take the lock; readers open in "r" mode and read whatever is on disk at
			// that moment.
			if (modify) {
				FileChannel fc = ra.getChannel();
				try {
					// FileChannel.lock blocks until this process holds an exclusive lock on the
					// whole file. The lock lasts until the caller closes the channel in its
					// finally block, so every read-modify-write of a shared file is serialized
					// against the other processes.
					while (fc.lock() == null) {
						Thread.sleep(1000);
					}
					result = ra;
				} catch (Exception e2) {
					result = ra;
				}
			}
			else {
				result = ra;
			}
			return result;
		}
		
		/**
		 * Find the xtop process Id string associate to the connectionIdStr. The list of 
		 * possibleXtopProcessIds has been previously created.
		 * @param connectionIdStr
		 * @return String
		 */
		private String getXtopProcessIdFromConnectionIdStr(String connectionIdStr) {
			String result = null;
			
			ArrayList<String> keys = new ArrayList<String>(_possibleXtopProcessIds.keySet());
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				String processIdStr = iter.next();
				String testConnectionIdStr = _possibleXtopProcessIds.get(processIdStr);
				// Exact match on the whole connection string. The first matching xtop id in map
				// order wins.
				if (testConnectionIdStr.equals(connectionIdStr)) {
					result = processIdStr;
					break;
				}
			}
			
			return result;
		}
		
		/**
		 * Get the CREO connection identifier strings for connections to the host using the RPC number.
		 * 
		 * >nmsq -quiet -query
		 * 
		 * _Display: Host Name_Port_Number
		 * _Attach connection identifier: host:<host>:address_version:5:address_type:5:rpcnum:536877320:rpcversion:2:netaddr:734160:netaddr_length:4
		 * _Connection identifier: host:<host>:address_version:5:address_type:5:rpcnum:536877320:rpcversion:2:netaddr:734160:netaddr_length:4
		 * _ProcessID: 2340
		 * _RPC_Peer_address_version: 5
		 * _RPC_Peer_channel_address_type: 5
		 * _RPC_number: 536877320
		 * _RPC_version: 2
		 * _RPC_inetaddr: 734160
		 * _RPC_inetaddrlen: 4
		 * 
		 * @return boolean
		 */
		private boolean getPossibleConnectionStrs() throws CADException {
			boolean result = false;
			
			_possibleCreoConnectionIdStrs.clear();
			_possibleXtopProcessIds.clear();
			
			String commonPath = System.getenv("PROE_COMMON_DIR");
			String machineType = System.getenv("IPEM_MACHINE_TYPE");
			String runCommand = "\""+commonPath + "\\" + machineType + "\\nms\\nmsq" + "\"" + " " + "-quiet -query";
			LogHolder.log(Log.DEVELOPER_DEBUG, "CREO nmsq command: ", runCommand);
			
			//String for filtering
			String separator = ":";
			
			String hostStr = "_Display: ";
			String hostValueStr = null;
			String hostForConnectStr = "host";
			
			String processIdStr = "_ProcessID: ";
			String processIdValueStr = null;
			
			String addressVerStr = "_RPC_Peer_address_version: ";
			String addressVerValueStr = null;
			String addressVerForConnectStr = "address_version";
			
			String addressTypeStr = "_RPC_Peer_channel_address_type: ";
			String addressTypeValueStr = null;
			String addressTypeForConnectStr = "address_type";
			
			String rpcNumberStr = "_RPC_number: ";
			String rpcNumberValueStr = null;
			String rpcNumberForConnectStr = "rpcnum";
			
			String rpcVersionStr = "_RPC_version: ";
			String rpcVersionValueStr = null;
			String rpcVersionForConnectStr = "rpcversion";
			
			String inetAddessStr = "_RPC_inetaddr: ";
			String inetAddessValueStr = null;
			String inetAddessForConnectStr = "netaddr";
			
			String inetAddressLenStr = "_RPC_inetaddrlen: ";
			String inetAddressLenValueStr = null;
			String inetAddressLenForConnectStr = "netaddr_length";
			
			try {	
				boolean newEntry = false;
				boolean allValuesComplete = false;
				
				LogHolder.log(Log.DEVELOPER_DEBUG, "Before run command");
				LogHolder.log(Log.DEVELOPER_DEBUG, "Run: ", runCommand);
				// The command runs nmsq under PROE_COMMON_DIR and IPEM_MACHINE_TYPE. If either
				// variable is unset, the path contains "null" and the run fails into a
				// CADException.
				Process pr = Runtime.getRuntime().exec(runCommand);
				LogHolder.log(Log.DEVELOPER_DEBUG, "Ran command");

				BufferedReader br = new BufferedReader(new InputStreamReader(pr.getInputStream()));

				for (String a_line_of_text = br.readLine(); a_line_of_text != null; a_line_of_text = br.readLine()) {
					
					LogHolder.log(Log.DEVELOPER_DEBUG, "CREO nmsq output: ", a_line_of_text);
					
					// Each label is searched anywhere in the line, so a line holding several
					// labels fills several fields.
					int location = a_line_of_text.indexOf(hostStr);
					if (location >= 0)
						hostValueStr = getValue(a_line_of_text.substring(location));

					location = a_line_of_text.indexOf(processIdStr);
					if (location >= 0)
						processIdValueStr = getValue(a_line_of_text.substring(location));
					
					location = a_line_of_text.indexOf(addressVerStr);
					if (location >= 0)
						addressVerValueStr = getValue(a_line_of_text.substring(location));
					
					location = a_line_of_text.indexOf(addressTypeStr);
					if (location >= 0)
						addressTypeValueStr = getValue(a_line_of_text.substring(location));
					
					location = a_line_of_text.indexOf(rpcNumberStr);
					if (location >= 0)
						rpcNumberValueStr = getValue(a_line_of_text.substring(location));
					
					location = a_line_of_text.indexOf(rpcVersionStr);
					if (location >= 0)
						rpcVersionValueStr = getValue(a_line_of_text.substring(location));
					
					location = a_line_of_text.indexOf(inetAddessStr);
					if (location >= 0)
						inetAddessValueStr = getValue(a_line_of_text.substring(location));
					
					location = a_line_of_text.indexOf(inetAddressLenStr);
					if (location >= 0)
						inetAddressLenValueStr = getValue(a_line_of_text.substring(location));
					
					location = a_line_of_text.indexOf("Associated process");
					if (location >= 0) {
						newEntry = true;
					}
					
					if (hostValueStr != null && addressVerValueStr != null && addressTypeValueStr != null && rpcNumberValueStr != null 
							&& rpcVersionValueStr != null && inetAddessValueStr != null && inetAddressLenValueStr != null)
						allValuesComplete = true;
					
					// An entry is emitted only after an "Associated process" line has been seen
					// and all seven connection fields have been collected. Field lines that arrive
					// before the marker are kept and used for that entry.
					if (newEntry && allValuesComplete) {
						// The pieces are joined in the same "key:value" order nmsq prints for its
						// connection identifier, for example
						// "host:<host>:address_version:5:...:netaddr_length:4".
						String aPossibleConnectStr = hostForConnectStr + separator + hostValueStr + separator +
						addressVerForConnectStr + separator + addressVerValueStr + separator +
						addressTypeForConnectStr + separator + addressTypeValueStr + separator +
						rpcNumberForConnectStr + separator + rpcNumberValueStr + separator +
						rpcVersionForConnectStr + separator + rpcVersionValueStr + separator +
						inetAddessForConnectStr + separator + inetAddessValueStr + separator +
						inetAddressLenForConnectStr + separator + inetAddressLenValueStr;
						_possibleCreoConnectionIdStrs.add(aPossibleConnectStr);
						// The process id is not part of the completeness check and is not reset
						// after an entry. An entry with no _ProcessID line of its own keeps the
						// previous entry's id, or null if none was seen yet.
						_possibleXtopProcessIds.put(processIdValueStr, aPossibleConnectStr);
						//reset
						newEntry = false;
						allValuesComplete = false;
						hostValueStr = null;
						addressVerValueStr = null;
						addressTypeValueStr = null;
						rpcNumberValueStr = null;
						rpcVersionValueStr = null;
						inetAddessValueStr = null;
						inetAddressLenValueStr = null;
					}
				}
			} catch (Exception e) {
				// Any failure running or reading nmsq becomes a CADException, so callers cannot
				// tell it apart from an empty listing only by the return value, which is always
				// false.
				throw new CADException(e.toString());
			}
			
			return result;
		}
		
		private String getValue(String name) {
			String result = null;
			// Returns the text after the first space. For example "_RPC_number: 536877320" gives
			// "536877320", and text with no space gives null.
			int whereIsTheSpace = name.indexOf(" ");
			if (whereIsTheSpace > 0)
				result = name.substring(whereIsTheSpace+1);
			
			return result;
		}
	}
	
	/**
	 * Private inner class to handle the management of the CREO asynchronous client.
	 * This class makes it possible for the MS Excel task pane to start a new CREO asynch client if a client
	 * is not already running. In turn, this allows the MS Excel task pane to connect to that running CREO
	 * asynch client. 
	 *
	 */
	private class AsyncClient {
		
		private Integer _xtopProcessId = 0;
		
		public AsyncClient() {
			getXtopProcessIdFromDLL();
		}
		
		public Integer getXtopProcessId() {
			return _xtopProcessId;
		}

		/**
		 * Start up a CREO client
		 * @param dllId
		 * @return boolean
		 */
		public boolean startClient(String dllId) {
			boolean result = false;
			
			//is a client running
			result = isClientRunning();
			// A client already registered and running for this xtop id is reused instead of
			// starting another.
			if (result == false) {
				
	  			ServiceManager sm = ServiceManagerHolder.get();
	  			
	  			File runasyncclient = null;
	  			File installDir = null;
				try {
					installDir = sm.getInstallationDirectory();
				} catch (Exception e) {
					LogHolder.log(Log.ERROR, "Did not find the iPEM installation directory", e);
				}
				if (installDir != null) {
		  			runasyncclient = new File(installDir, BINARY_NAME);
		  			LogHolder.log(Log.INFO, "Location: ", runasyncclient);
		  			
		  			if (!runasyncclient.exists()) {
		  				LogHolder.log(Log.ERROR, "Unable to find async client bat file: ", runasyncclient);
		  				// Returns false without trying to launch when the batch file is absent.
		  				return result;
		  			}
					// The batch path is quoted in case of spaces. Example:
					// "\"<install>\\ipemtcmasync.bat\" -process_id=2340 -dll_id=<id>". The -dll_id
					// part is left out when dllId is null.
					String cmd = runasyncclient.getAbsolutePath();
					String quotedCommand = "\"" + cmd + "\"";
					//xtop process id
					
					quotedCommand = quotedCommand + " " + "-process_id=";
					quotedCommand = quotedCommand + getXtopProcessId();
					
					//dll function
					if (dllId != null) {
						quotedCommand = quotedCommand + " " + "-dll_id=";
						quotedCommand = quotedCommand + dllId;
					}
					
					//start up the asychronous client
					try {
						LogHolder.log(Log.DEBUG, "Starting asycn client: ", quotedCommand);
						SystemUtil.executeCommand(quotedCommand);
					} catch (Exception e) {
						LogHolder.log(Log.ERROR, "Could not invoke the async client bat call", e);
					}
					// Running is checked again after the launch. If the client has not registered
					// itself in the client file by then, false is returned even though the command
					// ran.
					result = isClientRunning();
				}
			}
			return result;
		}

		/**
		 * End the CREO iPEM client.
		 * 
		 * @return boolean
		 */
		public boolean endClient() {
			return _sharedConnectionData.removeConnectionData();
		}
		
		/**
		 * Check if the iPEM CREO client is running.
		 * 
		 * @return
		 */
		private boolean isClientRunning() {
			return _sharedConnectionData.isClientProcessIdRunning();
		}
		
		private void getXtopProcessIdFromDLL() {
			PEDLLHelper h = null;
			try {
				h = PEServiceManagerHolder.get().getPEDLLHelper();
			} catch (CADPDMException e) {
				LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
			}
			try {
				// If loading the helper failed, h is null and this call throws. The exception is
				// logged and the xtop id stays 0.
				_xtopProcessId = h.getProProcessId();
			} catch (Exception e) {
				LogHolder.log(Log.ERROR, "Unable to get xtop process id from txdpe.dll");
			}

		}
	}
}
