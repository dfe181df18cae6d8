/*
 * Runs as a separate client process that attaches to a running Creo session through the pfc
 * asynchronous connection API, then polls a PEAsyncClientManager for action strings and carries
 * them out. main configures the service holders, the process id, logging and the connection, then
 * loops. Actions without the AT_ITI-GLOBAL prefix run verbatim as session macros; prefixed actions
 * go to doATCommands, which splits them at "|" and writes a list of "true"/"false" plus message
 * pairs back through the manager. The multi-step commands (structure sync, feature tree
 * verification, model tree selections, attribute sync) keep their partial state in static fields
 * between actions, so their COMMAND, PARENT, CHILD_OCC and EXECUTE actions must arrive in that
 * order. The static helpers convert between "name,TYPE" cad id strings and pfc models, windows and
 * parameters.
 */
package com.solneno.cadpdm.pe.async;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAsyncConnection.AsyncConnection;
import com.ptc.pfc.pfcAsyncConnection.ConnectionId;
import com.ptc.pfc.pfcAsyncConnection.pfcAsyncConnection;
import com.ptc.pfc.pfcExceptions.XToolkitAmbiguous;
import com.ptc.pfc.pfcFamily.FamilyMember;
import com.ptc.pfc.pfcFamily.FamilyTableColumn;
import com.ptc.pfc.pfcFamily.FamilyTableColumns;
import com.ptc.pfc.pfcFamily.FamilyTableRow;
import com.ptc.pfc.pfcFamily.FamilyTableRows;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModel.ModelType;
import com.ptc.pfc.pfcModel.Models;
import com.ptc.pfc.pfcModel.pfcModel;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcModelItem.Parameter;
import com.ptc.pfc.pfcModelItem.ParameterOwner;
import com.ptc.pfc.pfcModelItem.pfcModelItem;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcWindow.Window;
import com.ptc.pfc.pfcWindow.Windows;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.pe.PEAsyncClientManager;
import com.solneno.cadpdm.pe.PEKeepUndoPossible;
import com.solneno.cadpdm.pe.PEKeepUndoPossibleImpl;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.PEWindowHelper;
import com.solneno.cadpdm.pe.async.at.PEATDLLHelper;
import com.solneno.cadpdm.pe.async.at.PEAttributeSyncCommand;
import com.solneno.cadpdm.pe.async.at.PEAttributeSyncModelData;
import com.solneno.cadpdm.pe.async.at.PEModelTreeSelectionsChildOcc;
import com.solneno.cadpdm.pe.async.at.PEModelTreeSelectionsCommand;
import com.solneno.cadpdm.pe.async.at.PEModelTreeSelectionsParentTree;
import com.solneno.cadpdm.pe.async.at.PEStructureSyncChildOcc;
import com.solneno.cadpdm.pe.async.at.PEStructureSyncCollection;
import com.solneno.cadpdm.pe.async.at.PEStructureSyncCommand;
import com.solneno.cadpdm.pe.async.at.PEStructureSyncParent;
import com.solneno.cadpdm.pe.async.at.PEVerifyFeatureTreeChildOcc;
import com.solneno.cadpdm.pe.async.at.PEVerifyFeatureTreeCollection;
import com.solneno.cadpdm.pe.async.at.PEVerifyFeatureTreeCommand;
import com.solneno.cadpdm.pe.async.at.PEVerifyFeatureTreeParentPath;
import com.solneno.ipemsoa.ServiceManagerImpl;
import com.solneno.util.ArgumentParser;
import com.solneno.util.EchoLog;
import com.solneno.util.ExceptionUtil;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

public class PEAsyncClient {

	/**
	 * Option names registered with the ArgumentParser in parseArguments; the matching values end
	 * up in _processId and _dllId.
	 */
	private static String ARG_PROCESS_ID = "process_id";
	private static String ARG_DLL_ID = "dll_id";
	/**
	 * Live connection used by main's loop; closeConnection sets it to null even when Disconnect
	 * fails.
	 */
	private static AsyncConnection _connection = null;
	/**
	 * Kept after closeConnection, so a later openConnection reconnects with ConnectById instead of
	 * running the 150-attempt search again.
	 */
	private static ConnectionId _connectionId = null;
	/**
	 * Id of the Creo process to serve, taken from the process_id argument or, failing that, from
	 * the tasklist lookup in getXtopProcessRunning.
	 */
	private static String _processId = null;
	/**
	 * Passed unchanged to PEATDLLHelper when the first AT command creates it.
	 */
	private static String _dllId = null;
	/**
	 * Created lazily by the first AT command and reused for every later one; the structure sync,
	 * feature tree and attribute sync commands all receive this same instance.
	 */
	private static PEATDLLHelper _dllHelper = null;
	/**
	 * True only when the IPEM_ASYNC_DEBUG environment variable is "Y" in any case. It selects a
	 * timestamped log file and suppression level 4 instead of 3, and it is passed to the manager.
	 */
	private static boolean _debugMode = false;
	/**
	 * Built in main once a process id is known; every action read, result write and
	 * connection-data call goes through it, so openConnection and doATCommands must not run before
	 * it is set.
	 */
	private static PEAsyncClientManager _asyncClientManager = null;
	private static String _debugEnvironmentVariable = "IPEM_ASYNC_DEBUG";

	/**
	 * main routes any action starting with this prefix to doATCommands. Every branch there is
	 * chosen with startsWith in a fixed order, so a new constant that is a prefix of a longer one
	 * would capture that longer command's actions if it were tested first.
	 */
	private static final String AT_MACRO_PREFIX = "AT_ITI-GLOBAL";
	private static final String AT_MACRO_OPEN_MODEL = "AT_ITI-GLOBAL_OPEN_MODEL";
	private static final String AT_MACRO_NEW_MODEL = "AT_ITI-GLOBAL_NEW_MODEL";
	private static final String AT_MACRO_SAVE_MODEL = "AT_ITI-GLOBAL_SAVE_MODEL";
	private static final String AT_MACRO_MODEL_IN_SESSION = "AT_ITI-GLOBAL_MODEL_IN_SESSION";
	private static final String AT_MACRO_CLOSE_MODEL = "AT_ITI-GLOBAL_CLOSE_MODEL";
	private static final String AT_MACRO_SET_ACTIVE_MODEL = "AT_ITI-GLOBAL_SET_ACTIVE_MODEL";
	private static final String AT_MACRO_VERIFY_ACTIVE_MODEL = "AT_ITI-GLOBAL_VERIFY_ACTIVE_MODEL";
	private static final String AT_MACRO_VERIFY_OPEN_MODELS_LIST = "AT_ITI-GLOBAL_VERIFY_OPEN_MODELS_LIST";
	private static final String AT_MACRO_VERIFY_OPEN_ONLY_MODELS_LIST = "AT_ITI-GLOBAL_VERIFY_OPEN_ONLY_MODELS_LIST";
	private static final String AT_MACRO_SCREEN_CAPTURE = "AT_ITI-GLOBAL_SCREEN_CAPTURE";
	private static final String AT_MACRO_TEAMCENTER_TAB = "AT_ITI-GLOBAL_TEAMCENTER_TAB";
	private static final String AT_MACRO_CREATE_ACTIVEWORKSPACE_TCXML = "AT_ITI-GLOBAL_CREATE_ACTIVEWORKSPACE_TCXML";
	private static final String AT_MACRO_USE_SEND_FROM_PSE = "AT_ITI-GLOBAL_USE_SEND_FROM_PSE";
	private static final String AT_MACRO_STRUCTURE_SYNC_COMMAND = "AT_ITI-GLOBAL_STRUCTURE_SYNC_COMMAND";
	private static final String AT_MACRO_STRUCTURE_SYNC_PARENT = "AT_ITI-GLOBAL_STRUCTURE_SYNC_PARENT";
	private static final String AT_MACRO_STRUCTURE_SYNC_CHILD_OCC = "AT_ITI-GLOBAL_STRUCTURE_SYNC_CHILD_OCC";
	private static final String AT_MACRO_STRUCTURE_SYNC_EXECUTE = "AT_ITI-GLOBAL_STRUCTURE_SYNC_EXECUTE";
	private static final String AT_MACRO_ATTRIBUTE_SYNC_COMMAND = "AT_ITI-GLOBAL_ATTRIBUTE_SYNC_COMMAND";
	private static final String AT_MACRO_ATTRIBUTE_SYNC_PARENT = "AT_ITI-GLOBAL_ATTRIBUTE_SYNC_PARENT";
	private static final String AT_MACRO_ATTRIBUTE_SYNC_EXECUTE = "AT_ITI-GLOBAL_ATTRIBUTE_SYNC_EXECUTE";
	private static final String AT_MACRO_VERIFY_FEATURE_ATTRIBUTE = "AT_ITI-GLOBAL_VERIFY_ATTRIBUTE";
	private static final String AT_MACRO_VERIFY_FT_ENTRY = "AT_ITI-GLOBAL_VERIFY_FT_ENTRY";
	private static final String AT_MACRO_VERIFY_FEATURE_TREE_COMMAND = "AT_ITI-GLOBAL_VERIFY_FEATURE_TREE_COMMAND";
	private static final String AT_MACRO_VERIFY_FEATURE_TREE_PARENT = "AT_ITI-GLOBAL_VERIFY_FEATURE_TREE_PARENT";
	private static final String AT_MACRO_VERIFY_FEATURE_TREE_CHILD_OCC = "AT_ITI-GLOBAL_VERIFY_FEATURE_TREE_CHILD_OCC";
	private static final String AT_MACRO_VERIFY_FEATURE_TREE_EXECUTE = "AT_ITI-GLOBAL_VERIFY_FEATURE_TREE_EXECUTE";
	private static final String AT_MACRO_MODEL_TREE_SELECTIONS_COMMAND = "AT_ITI-GLOBAL_MODEL_TREE_SELECTIONS_COMMAND";
	private static final String AT_MACRO_MODEL_TREE_SELECTIONS_PARENT_TREE = "AT_ITI-GLOBAL_MODEL_TREE_SELECTIONS_PARENT_TREE";
	private static final String AT_MACRO_MODEL_TREE_SELECTIONS_CHILD_OCC = "AT_ITI-GLOBAL_MODEL_TREE_SELECTIONS_CHILD_OCC";
	private static final String AT_MACRO_MODEL_TREE_SELECTIONS_EXECUTE = "AT_ITI-GLOBAL_MODEL_TREE_SELECTIONS_EXECUTE";
	private static final String AT_MACRO_CLOSE_ALL_MODELS = "AT_ITI-GLOBAL_CLOSE_ALL_MODELS";
	/**
	 * Separates the key,value fields inside one argument, as in "STRUCTURE_ONLY,1". Cad ids such
	 * as "A,PRT" also contain it, which is why they are read as a whole argument and split only
	 * later by getName and getType.
	 */
	private static final String AT_SEPARATOR = ",";
	/**
	 * Splits an action into arguments, with index 0 being the command name itself; for example
	 * "AT_ITI-GLOBAL_SET_ATTRIBUTE|A,PRT|MAT|STEEL" gives four arguments.
	 */
	private static final String AT_ARGUMENT_SEPARATOR = "|";
	private static final String AT_MACRO_ADD_FT_INSTANCES = "AT_ITI-GLOBAL_ADD_FT_INSTANCES";
	/**
	 * The ADD_FT_INSTANCES branch joins these three macro fragments: the pre fragment once, the
	 * instance fragment once per requested instance, then the post fragment.
	 */
	private static final String ADD_FT_TABLE_PRE_MACRO = "~ Command  `ProCmdMmFamTab` ";
	private static final String ADD_FT_TABLE_INSTANCE_MACRO = "~ Activate `ftb_edit_table` `TBAddInstance`;";
	private static final String ADD_FT_TABLE_POST_MACRO = "~ Activate `ftb_edit_table` `OK`;~ Select `main_dlg_cur` `appl_casc`;~ Close `main_dlg_cur` `appl_casc`;";
	private static final String AT_MACRO_MIRROR_ACTIVE_MODEL = "AT_ITI-GLOBAL_MIRROR_ACTIVE_MODEL";
	/**
	 * Run as one unchanged macro by the MIRROR_ACTIVE_MODEL branch; it acts on whatever model Creo
	 * currently has active.
	 */
	private static final String MIRROR_ACTIVE_MODEL_MACRO = "~ Command `ProCmdMirrorPart` ;~ Activate `mirror_component_dialog` `CommitOK`;~ Trail `UI Desktop` `UI Desktop` `ActivateOnFocus` `main_dlg_w1`;";
	private static final String AT_MACRO_SET_ATTRIBUTE = "AT_ITI-GLOBAL_SET_ATTRIBUTE";
	/**
	 * Created by the first STRUCTURE_SYNC_COMMAND action and then cleared and reused. The PARENT,
	 * CHILD_OCC and EXECUTE branches use it without a null check, so an earlier call throws
	 * NullPointerException, and that branch's catch turns it into a failed result.
	 */
	private static PEStructureSyncCommand _structureSyncCommand = null;
	/**
	 * Same lifecycle as _structureSyncCommand, driven by the VERIFY_FEATURE_TREE actions.
	 */
	private static PEVerifyFeatureTreeCommand _verifyFeatureTreeCommand = null;
	/**
	 * Same lifecycle, driven by the MODEL_TREE_SELECTIONS actions; unlike the others it is built
	 * without the DLL helper.
	 */
	private static PEModelTreeSelectionsCommand _modelTreeSelectionsCommand = null;
	/**
	 * Same lifecycle, driven by the ATTRIBUTE_SYNC actions.
	 */
	private static PEAttributeSyncCommand _attributeSyncCommand = null;
	/**
	 * Set after each successful AT dispatch. While set, main polls every 5 ms instead of every 850
	 * ms and skips the should-still-be-active check; it clears itself once atCounter passes 50.
	 */
	private static boolean _atMode = false;

	/**
	 * Reads process_id and dll_id into the static fields. With no arguments both stay null and
	 * main falls back to the tasklist lookup. An IllegalArgumentException from parse is only
	 * logged, and because it is thrown before the option loop, neither field is set.
	 */
	protected static void parseArguments(String[] args) {
		if (ObjectUtil.isEmpty(args)) {
			return;
		}
		ArgumentParser parser = new ArgumentParser();
		parser.define(ARG_PROCESS_ID, ARG_PROCESS_ID, 5);
		parser.define(ARG_DLL_ID, ARG_DLL_ID, 5);
		try {
			parser.parse(args);
			LogHolder.log(Log.INFO, "Arguments:" + parser.echo());
			// Options other than the two defined ones are ignored; if an option repeats, the last
			// value wins.
			Iterator optionIter = parser.getOptionIterator();
			while (optionIter.hasNext()) {
				ArgumentParser.OptionValue optionValue = (ArgumentParser.OptionValue) optionIter.next();
				String option = optionValue.getOption();
				if (option.equals(ARG_PROCESS_ID)) {
					_processId = optionValue.getValue();
				} else if (option.equals(ARG_DLL_ID)) {
					_dllId = optionValue.getValue();
				}
			}
		} catch (IllegalArgumentException e) {
			LogHolder.log(Log.ERROR, e);
		}
	}

	/**
	 * Returns true when there was no connection or Disconnect succeeded, and false when Disconnect
	 * threw. In both cases the finally block clears _connection and leaves _connectionId for the
	 * next openConnection.
	 */
	protected static boolean closeConnection() {
		boolean result = false;
		try {
			if (_connection == null) {
				result = true;
				return result;
			}
			_connection.Disconnect(1);
			result = true;
		} catch (jxthrowable e) {
			LogHolder.log(Log.DEBUG, e);
		} finally {
			_connection = null;
		}
		return result;
	}

	/**
	 * Without a stored id, it tries AsyncConnection_Connect up to 150 times, 850 ms apart, which
	 * is about 127.5 s in all. XToolkitAmbiguous falls back to the id string the manager supplies.
	 * With a stored id it reconnects directly by that id. Every failure is logged and reported as
	 * false, so main exits.
	 */
	protected static boolean openConnection() {
		boolean result = false;
		try {
			if (_connectionId == null) {

				try {

					for (int i = 0; i < 150; i++) {
						try {
							// All four arguments are null, so Connect may find more than one
							// candidate session; that case raises XToolkitAmbiguous.
							_connection = pfcAsyncConnection.AsyncConnection_Connect(null, null, null, null);
						} catch (XToolkitAmbiguous e) {
							// Rethrown instead of retried, so the handler below can pick the
							// session by the id string from the manager; any other exception waits
							// 850 ms and tries again.
							throw e;
						} catch (Exception e) {
							try {
								Thread.sleep(850);
							} catch (InterruptedException e1) {
							}
							continue;
						}
						break;
					}

					// If no attempt succeeded, nothing assigned _connection here, so it is null
					// and the method returns false.
					if (_connection == null) {
						return result;
					}
					_connectionId = _connection.GetConnectionId();
					// Gives the id's external string form to the manager; terminateConnection
					// later undoes this with removeConnectionData.
					_asyncClientManager.addConnectionData(_connectionId.GetExternalRep());
					result = true;
				} catch (XToolkitAmbiguous e) {
					// When the manager has no id string, result stays false and main stops with
					// "Cannot open connection".
					String guessIdStr = _asyncClientManager.getConnectionIdStr();
					if (guessIdStr != null) {
						ConnectionId guessId = pfcAsyncConnection.ConnectionId_Create(guessIdStr);
						_connection = pfcAsyncConnection.AsyncConnection_ConnectById(guessId, null, null);
						_connectionId = _connection.GetConnectionId();
						_asyncClientManager.addConnectionData(_connectionId.GetExternalRep());
						result = true;
					}
				}
			} else {
				// Reconnecting by the remembered id skips both the retry loop and the manager
				// lookup.
				_connection = pfcAsyncConnection.AsyncConnection_ConnectById(_connectionId, null, null);
				result = true;
			}
		} catch (XToolkitAmbiguous e) {
			LogHolder.log(Log.ERROR, e);
		} catch (jxthrowable e) {
			LogHolder.log(Log.ERROR, e);
		} catch (CADException e) {
			LogHolder.log(Log.ERROR, e);
		}
		return result;
	}

	/**
	 * Closes the connection first, then removes the manager's connection data. The returned value
	 * reflects only the removal, not the close, and is true when there is no manager.
	 */
	private static boolean terminateConnection() {
		boolean result = true;
		closeConnection();
		if (_asyncClientManager != null) {
			result = _asyncClientManager.removeConnectionData();
		}
		return result;
	}

	/**
	 * Builds the two service managers, reads the arguments and debug flag, resolves the Creo
	 * process id, sets up logging and the connection, and then runs the poll loop until an exit
	 * condition breaks it. Every path, including a missing process id, ends in System.exit(0), so
	 * no caller ever gets control back.
	 */
	public static void main(String[] args) {

		// Both holders are filled before any other call in main.
		PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
		ServiceManagerHolder.set(new ServiceManagerImpl(PEAsyncClient.class, false));
		parseArguments(args);

		// Any value other than "Y" or "y", and an unset variable, leaves debug mode off.
		String environmentStr = System.getenv(_debugEnvironmentVariable);
		if (environmentStr != null && environmentStr.equalsIgnoreCase("Y")) {
			_debugMode = true;
		}

		// With no process_id argument, the first process named xtop.exe in the tasklist output is
		// used, so with several of them running the choice depends on tasklist's order.
		if (ObjectUtil.isEmpty(_processId)) {
			String xtopProcessIdStr = getXtopProcessRunning();
			if (xtopProcessIdStr != null) {
				_processId = xtopProcessIdStr;
			}
		}

		// Everything below needs a process id; without one main only logs "No process id" and goes
		// straight to termination.
		if (!ObjectUtil.isEmpty(_processId)) {
			String dll = "pfcasyncmt";
			// The native pfcasyncmt library has to be loaded before any pfcAsyncConnection call in
			// openConnection.
			System.loadLibrary(dll);
			// A non-numeric process id throws NumberFormatException here; nothing catches it, so
			// main ends without reaching terminateConnection.
			Integer xtopProcessId = new Integer(_processId);
			// The RuntimeMXBean name has the form "pid@host" on common JVMs, so "12345@host" gives
			// 12345 as this client's process id.
			String clientProcessIdStr = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
			Integer clientProcessId = new Integer(clientProcessIdStr);
			_asyncClientManager = new PEAsyncClientManager(xtopProcessId, clientProcessId, _debugMode);
			FileSanitizer fileSanitizer = new FileSanitizerImpl();
			File logFile = null;
			// Outside debug mode the log is a fixed ClientLog.txt in the manager's working
			// directory, deleted first so each run starts a fresh file; debug mode keeps every run
			// by stamping the date and time into the name.
			if (!_debugMode) {
				logFile = fileSanitizer.newFileLogError(_asyncClientManager.getConnectionDataWorkingDir(),
						"ClientLog.txt");
				if (logFile != null && logFile.exists()) {
					logFile.delete();
				}
			} else {
				String logFileStr = "ClientLog";
				logFileStr = StringUtil.appendCurrentDateTime(logFileStr, "_", false) + ".txt";
				logFile = fileSanitizer.newFileLogError(_asyncClientManager.getConnectionDataWorkingDir(), logFileStr);
			}
			// If no log file could be created, logging stays as it was configured before main.
			if (logFile != null) {
				LogHolder.set(new EchoLog(logFile.getAbsolutePath()));
				LogHolder.setLogging(true);
			}
			if (_debugMode) {
				LogHolder.setSuppressionLevel(4);
			} else {
				LogHolder.setSuppressionLevel(3);
			}

			LogHolder.log(Log.INFO, System.getProperties());
			LogHolder.log(Log.INFO, "Client process id: " + clientProcessIdStr);
			// A failed connection exits right away, before terminateConnection, so
			// removeConnectionData does not run on this path.
			if (!openConnection()) {
				LogHolder.log(Log.ERROR, "Cannot open connection to CREO");
				System.exit(0);
			}
			LogHolder.log(Log.INFO, "Connected to CREO");
			// Undo support is enabled once, before the first action runs.
			PEKeepUndoPossible keepUndoPossible = new PEKeepUndoPossibleImpl();
			keepUndoPossible.enable();
			// counter counts every loop; atCounter counts loops spent in AT mode since the last
			// successful AT dispatch.
			int counter = 0;
			int atCounter = 0;
			while (true) {
				counter = counter + 1;
				if (_atMode) {
					atCounter = atCounter + 1;
				}
				// Both counters go back to 0 past 10,000,000 loops so they stay bounded; after the
				// reset the termination check is skipped again for the next ten loops.
				if (counter > 10000000) {
					counter = 0;
					atCounter = 0;
				}

				// AT mode polls every 5 ms. A successful dispatch sets atCounter to 0, the next
				// loop raises it to 1, and the mode ends on the loop where it reaches 51, which is
				// about 255 ms of sleeping without a new AT action.
				try {
					if (_atMode) {
						LogHolder.log(Log.DEBUG, "Sleeping thread for 5");
						Thread.sleep(5);
						if (atCounter > 50) {
							_atMode = false;
							atCounter = 0;
						}
					} else {
						LogHolder.log(Log.DEBUG, "Sleeping thread for 850");
						Thread.sleep(850);
					}
				} catch (Exception e) {
					LogHolder.log(Log.ERROR, e);
				}

				// The manager is asked whether to keep running only after the first ten loops
				// (about 8.5 s at 850 ms) and never in AT mode, so a burst of AT actions cannot
				// end the client in the middle.
				if (counter > 10 && !_atMode && !_asyncClientManager.shouldClientStillBeActive()) {
					LogHolder.log(Log.DEBUG, "Client should terminate");
					break;
				}
				// The action string decides the step: "NO_ACTION" in any case means idle, null
				// means stop, and anything else is executed.
				String action = _asyncClientManager.getAction();
				LogHolder.log(Log.DEBUG, "Current action: " + action);
				if (action != null && action.equalsIgnoreCase("NO_ACTION")) {
					continue;
				}
				// A non-null action that is not "NO_ACTION" needs a live connection; without one
				// the loop ends.
				if (action != null) {
					LogHolder.log(Log.DEBUG, "Menu pick");
					if (_connection == null) {
						LogHolder.log(Log.ERROR, "No connection retrieved");

						break;
					}
					try {
						Session session = _connection.GetSession();
						// Plain macros get no result list written back; only the AT path reports
						// through writeActionResult.
						if (!action.startsWith(AT_MACRO_PREFIX)) {
							LogHolder.log(Log.INFO, "Run macro: " + action);
							session.RunMacro(action);
						} else {
							try {
								// The boolean that doATCommands returns is not used here; only
								// whether it throws changes what happens.
								doATCommands(action, session);
								// Only a successful dispatch enters fast AT mode. A thrown
								// exception records the failure and writes it as an action
								// result.
								atCounter = 0;
								_atMode = true;
							} catch (Exception e) {
								ArrayList<String> resultStrs = new ArrayList<String>();
								failedResultStrs(resultStrs, ExceptionUtil.toString(e));
								_asyncClientManager.writeActionResult(resultStrs);
							}
						}
					} catch (Exception e) {
						LogHolder.log(Log.ERROR, e);
						break;
					}
				}
				// A null action from the manager is the normal stop signal.
				if (action == null) {
					LogHolder.log(Log.DEBUG, "Action null");
					break;
				}
			}
		} else {
			LogHolder.log(Log.ERROR, "No process id");
		}
		// Both the normal end of the loop and the missing-process-id path reach termination and
		// then System.exit(0).
		LogHolder.log(Log.DEBUG, "Start termination of connection");
		terminateConnection();
		LogHolder.log(Log.INFO, "End termination of connection");
		System.exit(0);
	}

	/**
	 * Runs tasklist filtered to image name xtop.exe in LIST format and returns the text after the
	 * first ':' on the first line that contains "PID:", trimmed. For example "PID:      4321"
	 * gives "4321". It returns null when no line matches or when running or reading the command
	 * throws, which is only logged.
	 */
	public static String getXtopProcessRunning() {
		String result = null;
		BufferedReader input = null;
		try {
			// Execute command
			String xtopListCmd = "tasklist.exe /FI \"IMAGENAME eq xtop.exe\" /FO LIST";
			// The full path is built from the windir environment variable, so the system32 copy of
			// tasklist.exe is the one run.
			String run = System.getenv("windir") + "\\system32\\" + xtopListCmd;
			Process process = Runtime.getRuntime().exec(run);

			// Read the results
			input = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			// Stops at the first match, so with several matching processes only the first one
			// listed is returned.
			while ((line = input.readLine()) != null) {
				if (line.contains("PID:")) {
					int location = line.indexOf(":");
					String processId = line.substring(location + 1);
					result = processId.trim();
					break;
				}
			}
		} catch (Exception e) {
			LogHolder.log(Log.ERROR, e);
		} finally {
			if (input != null)
				try {
					input.close();
				} catch (Exception e) {
					LogHolder.log(Log.ERROR, e);
				}
		}

		return result;
	}

	/**
	 * Runs one AT action and always writes one result list through the manager, unless an
	 * exception escapes a branch's try blocks, in which case main writes the failure instead. The
	 * list holds pairs: "true" or "false", then a message; some branches append several pairs, and
	 * some can write an empty list. The returned boolean mirrors success, but main ignores it.
	 */
	private static boolean doATCommands(String action, Session session) throws jxthrowable {
		boolean result = false;
		// The helper is created once, from the session of the first AT action and _dllId, and
		// later sessions do not replace it.
		if (_dllHelper == null) {
			_dllHelper = new PEATDLLHelper(session, _dllId);
		}
		// Each call creates a new sanitizer, and all the file paths in the branches below are
		// built through it.
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		LogHolder.log(Log.INFO, "Run AT command: " + action);
		ArrayList<String> resultStrs = new ArrayList<String>();
		if (action.startsWith(AT_MACRO_OPEN_MODEL)) {
			// Expects "|path|ft1|ft2...", where the elements from index 2 on form the family table
			// path that openModel walks; it is empty when only a path is given.
			String filePath = getArgument(action, 1);
			ArrayList<String> familyTablePath = getFamilyTablePath(action, 2);
			if (filePath != null) {
				File file = fileSanitizer.newFileLogError(filePath);
				if (file != null) {
					String testModelName = file.getName();
					// Removes the first parenthesized part of the file name before the existence
					// check; for example "bracket(inst).prt" becomes "bracket.prt". The check is
					// skipped when '(' is the first character.
					int startParentheses = testModelName.indexOf('(');
					int endParentheses = testModelName.indexOf(')');
					if (startParentheses > 0) {
						String changedModelName = testModelName.substring(0, startParentheses);
						changedModelName = changedModelName + testModelName.substring(endParentheses + 1);
						testModelName = changedModelName;
					}
					final String modelName = testModelName;
					// Accepts any sibling whose name starts with the adjusted name, so
					// "bracket.prt" also matches "bracket.prt.3".
					File[] listOfFilesStartsWithFileName = file.getParentFile().listFiles(new FilenameFilter() {
						public boolean accept(File dir, String name) {
							boolean filterTest = false;
							if (name.startsWith(modelName)) {
								filterTest = true;
							} else {
								filterTest = false;
							}
							return filterTest;
						}
					});
					// listFiles returns null when the parent cannot be listed, which is reported
					// like a missing model.
					if (listOfFilesStartsWithFileName != null && listOfFilesStartsWithFileName.length >= 1) {
						try {
							// openModel receives the original file, not the adjusted name, so the
							// name it retrieves keeps any parentheses.
							if (openModel(file, familyTablePath, session)) {
								successfulResultStrs(resultStrs);
								result = true;
							} else {
								failedResultStrs(resultStrs, "Failed to open model: " + filePath);
							}
						} catch (Exception e) {
							failedResultStrs(resultStrs, ExceptionUtil.toString(e));
						}
					} else {
						failedResultStrs(resultStrs, "Failed to find model: " + filePath);
					}
				}
			} else {
				failedResultStrs(resultStrs, "Did not convert open model arguments to string: " + filePath);
			}
			_asyncClientManager.writeActionResult(resultStrs);
		} else if (action.startsWith(AT_MACRO_NEW_MODEL)) {
			// Expects "|path". When the file name does not split at '.' into two or three parts,
			// newModel returns false, nothing is appended, and an empty list is written.
			String filePath = getArgument(action, 1);
			if (filePath != null) {
				try {
					File file = fileSanitizer.newFile(filePath);
					if (file != null && newModel(file, session)) {
						successfulResultStrs(resultStrs);
						result = true;
					}
				} catch (Exception e) {
					failedResultStrs(resultStrs, ExceptionUtil.toString(e));
				}
			} else {
				failedResultStrs(resultStrs, "Did not get file path: " + filePath);
			}
			_asyncClientManager.writeActionResult(resultStrs);
		} else if (action.startsWith(AT_MACRO_SAVE_MODEL)) {
			// Looks the model up by its "name,TYPE" id with getModel, which throws when the id has
			// no comma; that exception is caught here and reported as a failure.
			String cadId = getArgument(action, 1);
			try {
				Model mdl = getModel(cadId, session);
				if (mdl != null) {
					mdl.Save();
					successfulResultStrs(resultStrs);
					result = true;
				} else {
					failedResultStrs(resultStrs, "Failed to find the Window for the model: " + cadId);
				}
			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);
		} else if (action.startsWith(AT_MACRO_CLOSE_ALL_MODELS)) {
			// Makes up to four attempts, one second apart: close every window, erase undisplayed
			// models, erase once more if any models remain, and succeed when ListModels is empty.
			Exception lastException = null;
			//Try four times to close all windows and erase models
			for (int i=0; i<4; i++) {
				try {
					// Cleared at the start of each attempt, so only an exception from the last
					// attempt is reported; if that attempt ends normally but models are still
					// listed, the written list is empty.
					lastException = null;
					PEWindowHelper.closeAllWindows(session);
					session.EraseUndisplayedModels();
					Models models = session.ListModels();
					if (models.getarraysize()>0) {
						session.EraseUndisplayedModels();
					}
					models = session.ListModels();
					if (models.getarraysize()<1) {
						successfulResultStrs(resultStrs);
						result = true;
						break;
					}
					try {
						Thread.sleep(1000); 
					} catch (Exception e) {						
					}
				} catch (Exception e) {
					lastException = e;
					try {
						Thread.sleep(1000); 
					} catch (Exception e1) {						
					}
				}
			}
			if (lastException!=null) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(lastException));
			}
			_asyncClientManager.writeActionResult(resultStrs);
		} else if (action.startsWith(AT_MACRO_CREATE_ACTIVEWORKSPACE_TCXML)) {
			// Expects "|uid|type". It writes a fixed XML launch file to
			// %LOCALAPPDATA%\ipem\from_aw.xml, replacing any earlier copy, and then registers that
			// path with the manager.
			String uid = getArgument(action, 1);
			String type = getArgument(action, 2);
			String localAppData = System.getenv("LOCALAPPDATA");
			File appDataDir = fileSanitizer.newFileLogError(fileSanitizer.newFileLogError(localAppData), "ipem");
			File fromAwXML = fileSanitizer.newFileLogError(appDataDir, "from_aw.xml");
			if (fromAwXML != null && fromAwXML.exists()) {
				fromAwXML.delete();
			}
			// Only uid and type come from the action, and both pass through escapeXmlAttribute
			// before being placed inside the double-quoted attributes.
			String[] tcXML = { "<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "<!--\";",
					"This is an Active Workspace CAD integration launch file.",
					"It is intended to be opened by a Teamcenter CAD integration which has been",
					"installed and has registered to handle the corresponding MIME type.", " -->",
					"<AWCADXML version=\"1.0\">",
					"<Integration_MIME_Type>application/ipemtcxml</Integration_MIME_Type>",
					"<HostPath>From_AT</HostPath>", "<Server_Version>10</Server_Version>",
					"<Protocol>http</Protocol>",
					"<SelectedObject type=\"" + escapeXmlAttribute(type) + "\" uid=\"" + escapeXmlAttribute(uid)
							+ "\"> </SelectedObject>",
					"</AWCADXML>" };
			BufferedWriter bufferWriter = null;
			// Set only when close succeeds; the path is registered only in that case.
			boolean wroteAwXMLFile = false;
			try {
				bufferWriter = new BufferedWriter(fileSanitizer.newFileWriter(fromAwXML.getAbsolutePath(), true));
				for (int i = 0; i < tcXML.length; i++) {
					bufferWriter.write(tcXML[i]);
					bufferWriter.newLine();
				}
			} catch (IOException e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			} finally {
				try {
					if (bufferWriter != null) {
						bufferWriter.close();
						wroteAwXMLFile = true;
					}
				} catch (IOException e) {
				}
			}
			if (wroteAwXMLFile) {
				try {
					_asyncClientManager.addTcxmlPathData(fromAwXML.getAbsolutePath());
					successfulResultStrs(resultStrs);
				} catch (CADException e) {
					failedResultStrs(resultStrs, ExceptionUtil.toString(e));
				}
			}
			_asyncClientManager.writeActionResult(resultStrs);
		} else if (action.startsWith(AT_MACRO_USE_SEND_FROM_PSE)) {
			// Expects "|txtPath" with an optional "|xmlPath". The files are copied into
			// %LOCALAPPDATA%\ipem as from_portal.txt and from_portal.xml, and the txt copy's path
			// is registered with the manager.
			String sourceFromPortalTxt = getArgument(action, 1);
			File sourcefromPortalTxtFile = fileSanitizer.newFileLogError(sourceFromPortalTxt);
			File sourceFromPortalXmlFile = null;
			String sourceFromPortalXml = getArgument(action, 2);
			if (!ObjectUtil.isEmpty(sourceFromPortalXml)) {
				sourceFromPortalXmlFile = fileSanitizer.newFileLogError(sourceFromPortalXml);
			}
			String localAppData = System.getenv("LOCALAPPDATA");
			File appDataDir = fileSanitizer.newFileLogError(fileSanitizer.newFileLogError(localAppData), "ipem");
			File fromPortalTxtFile = fileSanitizer.newFileLogError(appDataDir, "from_portal.txt");
			if (fromPortalTxtFile != null && fromPortalTxtFile.exists()) {
				fromPortalTxtFile.delete();
			}
			// Any earlier from_portal.xml is deleted even when this action names no XML file, so
			// afterward there is no stale copy.
			File fromPortalXmlFile = fileSanitizer.newFileLogError(appDataDir, "from_portal.xml");
			if (fromPortalXmlFile != null && fromPortalXmlFile.exists()) {
				fromPortalXmlFile.delete();
			}
			try {
				FileUtil.copy(sourcefromPortalTxtFile, fromPortalTxtFile);
				if (sourceFromPortalXmlFile != null) {
					FileUtil.copy(sourceFromPortalXmlFile, fromPortalXmlFile);
				}
			} catch (IOException e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			try {
				// The registration runs even after a copy error, so the list can hold a failed
				// pair followed by a successful one.
				_asyncClientManager.addTcxmlPathData(fromPortalTxtFile.getAbsolutePath());
				successfulResultStrs(resultStrs);
			} catch (CADException e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);
		} else if (action.startsWith(AT_MACRO_CLOSE_MODEL)) {
			// Closes the window whose model id matches exactly and then erases undisplayed models,
			// so the closed model leaves the session unless it is still shown in another window.
			String cadId = getArgument(action, 1);
			try {
				Window window = getModelWindow(cadId, session);
				if (window != null) {
					window.Close();
					session.EraseUndisplayedModels();
					successfulResultStrs(resultStrs);
					result = true;
				} else {
					failedResultStrs(resultStrs, "Failed to find the Window for the model: " + cadId);
				}
			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);
		} else if (action.startsWith(AT_MACRO_MODEL_IN_SESSION)) {
			// Only checks presence: a non-null model from getModel counts as success and nothing
			// in the session changes.
			String cadId = getArgument(action, 1);
			try {
				Model mdl = getModel(cadId, session);
				if (mdl != null) {
					successfulResultStrs(resultStrs);
					result = true;
				} else {
					failedResultStrs(resultStrs, "Did not find model in session: " + cadId);
				}
			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);
		} else if (action.startsWith(AT_MACRO_SET_ACTIVE_MODEL)) {
			// Uses the same exact-id window search as CLOSE_MODEL and makes that window active.
			String cadId = getArgument(action, 1);
			try {
				Window window = getModelWindow(cadId, session);
				if (window != null) {
					window.Activate();
					successfulResultStrs(resultStrs);
					result = true;
				} else {
					failedResultStrs(resultStrs, "Did not find model window");
				}
			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);
		} else if (action.startsWith(AT_MACRO_VERIFY_ACTIVE_MODEL)) {
			// The ids are collected in a HashSet and only the first one the iterator returns is
			// compared, so only a single id is meaningful here. When there is no id or no active
			// model, nothing is appended.
			HashSet<String> processingCadIds = getListOfCadIds(action, 1);
			Iterator<String> iter = processingCadIds.iterator();
			if (iter.hasNext()) {
				String cadId = iter.next();
				// GetActiveModel is outside the try, so a pfc error here escapes to main.
				Model mdl = session.GetActiveModel();
				if (mdl != null) {
					try {
						// The active model goes through PEModelHelper.getSolidForMfgModels before
						// its id is built, the same step getModel applies.
						mdl = PEModelHelper.getSolidForMfgModels(mdl);
						String testCadId = getCadId(mdl);
						if (testCadId.equals(cadId)) {
							successfulResultStrs(resultStrs);
							result = true;
						} else {
							failedResultStrs(resultStrs, "Active model is not the specified one: " + cadId);
						}
					} catch (Exception e) {
						failedResultStrs(resultStrs, ExceptionUtil.toString(e));
					}
				}
			}
			_asyncClientManager.writeActionResult(resultStrs);
		} else if (action.startsWith(AT_MACRO_VERIFY_OPEN_MODELS_LIST)
				|| action.startsWith(AT_MACRO_VERIFY_OPEN_ONLY_MODELS_LIST)) {
			// Collects the ids of models shown in windows and compares them with the listed ids.
			// The plain variant requires every listed id to be shown. The ONLY variant also
			// rejects shown models missing from the list; for example, with list {A,PRT} and
			// windows {A,PRT, B,ASM} the plain check passes and the ONLY check fails with "B,ASM
			// ".
			try {
				HashSet<String> cadIdsInWindowSet = cadIdsInWindow(session);
				String cadIdsNotInWindow = null;
				HashSet<String> processingCadIds = getListOfCadIds(action, 1);
				for (Iterator<String> iter = processingCadIds.iterator(); iter.hasNext();) {
					String cadId = iter.next();
					if (!cadIdsInWindowSet.contains(cadId)) {
						if (cadIdsNotInWindow == null) {
							cadIdsNotInWindow = cadId + " ";
						} else {
							cadIdsNotInWindow = cadIdsNotInWindow + cadId + " ";
						}
					}
				}
				String cadIdsNotInListButInWindow = null;
				if (action.startsWith(AT_MACRO_VERIFY_OPEN_ONLY_MODELS_LIST)) {
					for (Iterator<String> iterInSession = cadIdsInWindowSet.iterator(); iterInSession.hasNext();) {
						String cadId = iterInSession.next();
						if (!processingCadIds.contains(cadId)) {
							if (cadIdsNotInListButInWindow == null) {
								cadIdsNotInListButInWindow = cadId + " ";
							} else {
								cadIdsNotInListButInWindow = cadIdsNotInListButInWindow + cadId + " ";
							}
						}
					}
				}
				if (cadIdsNotInWindow == null && cadIdsNotInListButInWindow == null) {
					successfulResultStrs(resultStrs);
					result = true;
				} else if (cadIdsNotInListButInWindow != null) {
					failedResultStrs(resultStrs, cadIdsNotInListButInWindow);
				} else {
					failedResultStrs(resultStrs, cadIdsNotInWindow);
				}
			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);
		} else if (action.startsWith(AT_MACRO_SCREEN_CAPTURE)) {
			// Expects "|cadId|folder" with an optional 1-based screen number. A screen argument
			// that is not a number is ignored and every screen is captured.
			String cadId = getArgument(action, 1);
			String path = getArgument(action, 2);
			String screenStr = getArgument(action, 3);
			boolean capturingSpecificScreen = false;
			Integer screenNum = 0;
			if (screenStr != null) {
				try {
					screenNum = new Integer(screenStr);
					capturingSpecificScreen = true;
				} catch (Exception e) {
				}
			}
			try {
				GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
				GraphicsDevice[] gDevs = ge.getScreenDevices();
				int numOfScreen = 0;
				// Screens are numbered from 1 in the order getScreenDevices returns them; a screen
				// number above the count captures nothing but still reports success.
				for (GraphicsDevice gDev : gDevs) {

					numOfScreen = numOfScreen + 1;
					if (!capturingSpecificScreen || numOfScreen == screenNum.intValue()) {
						// Each monitor is captured at its own bounds, which can have negative or
						// offset origins in a multi-monitor layout.
						Rectangle bounds = gDev.getDefaultConfiguration().getBounds();
						Robot robot = new Robot();
						BufferedImage image = robot.createScreenCapture(new Rectangle((int) bounds.getMinX(),
								(int) bounds.getMinY(), (int) bounds.getWidth(), (int) bounds.getHeight()));
						File file = null;
						// A specific screen, and the first screen otherwise, are saved as
						// "SCREEN_SHOT_ <cadId>.PNG" (with a space after the underscore). Further
						// screens get "_Screen_N", so two screens and id A,PRT give "SCREEN_SHOT_
						// A,PRT.PNG" and "SCREEN_SHOT_ A,PRT_Screen_2.PNG".
						if (capturingSpecificScreen) {
							file = fileSanitizer.newFileLogError(path + "\\SCREEN_SHOT_ " + cadId + ".PNG");
						} else if (numOfScreen < 2) {
							file = fileSanitizer.newFileLogError(path + "\\SCREEN_SHOT_ " + cadId + ".PNG");
						} else {
							file = fileSanitizer
									.newFileLogError(path + "\\SCREEN_SHOT_ " + cadId + "_Screen_" + numOfScreen
											+ ".PNG");
						}
						// An existing file is deleted before ImageIO writes the new image to the
						// same path.
						if (file != null && file.exists()) {
							file.delete();
						}
						ImageIO.write(image, "png", file);
					}

				}
				successfulResultStrs(resultStrs);
				result = true;
			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);
		} else if (action.startsWith(AT_MACRO_TEAMCENTER_TAB)) {
			// Runs a fixed sequence of button activations, one RunMacro call each; the first call
			// that throws skips the rest and reports the failure.
			try {
				session.RunMacro("~ Activate `main_dlg_cur` `user_custom_page_3_control_btn` 1;");
				session.RunMacro("~ Activate `main_dlg_cur` `user_custom_page_14_control_btn` 1;");
				session.RunMacro("~ Activate `main_dlg_cur` `user_custom_page_79740488_control_btn` 1;");
				session.RunMacro("~ Activate `main_dlg_cur` `user_custom_page_6_control_btn` 1;");
				session.RunMacro("~ Activate `main_dlg_cur` `user_custom_page_9_control_btn` 1;");
				session.RunMacro("~ Activate `main_dlg_cur` `user_custom_page_10_control_btn` 1;");
				session.RunMacro("~ Activate `main_dlg_cur` `user_custom_page_322804608_control_btn` 1;");
				session.RunMacro("~ Activate `main_dlg_cur` `user_custom_page_323294224_control_btn` 1;");
				session.RunMacro("~ Activate `main_dlg_cur` `user_custom_page_4_control_btn` 1;");
				session.RunMacro("~ Activate `main_dlg_cur` `user_custom_page_5_control_btn` 1;");
				session.RunMacro("~ Activate `main_dlg_cur` `user_custom_page_325306976_control_btn` 1;");
				session.RunMacro("~ Activate `main_dlg_cur` `user_custom_page_13_control_btn` 1;");
				session.RunMacro("~ Activate `main_dlg_cur` `user_custom_page_216103424_control_btn` 1;");
				session.RunMacro("~ Activate `main_dlg_cur` `user_custom_page_216394720_control_btn` 1;");
				session.RunMacro("~ Activate `main_dlg_cur` `user_custom_page_79740488_control_btn` 1;");
				session.RunMacro("~ Activate `main_dlg_cur` `user_custom_page_215695056_control_btn` 1;");
				session.RunMacro("~ Activate `main_dlg_cur` `user_custom_page_213355872_control_btn` 1;");
				session.RunMacro("~ Activate `main_dlg_cur` `user_custom_page_15_control_btn` 1;");
				session.RunMacro("~ Activate `main_dlg_cur` `user_custom_page_217096136_control_btn` 1;");
				successfulResultStrs(resultStrs);
				result = true;
			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);
		} else if (action.startsWith(AT_MACRO_STRUCTURE_SYNC_COMMAND)) {
			// Starts a new structure sync. The command object is created once, then cleared. The
			// expected arguments are "|workFolder" and an optional "|flag", where only "1" in any
			// case sets skipRemoveExcludeFromBOM, as in "...|C:\work|1".
			try {
				if (_structureSyncCommand == null) {
					_structureSyncCommand = new PEStructureSyncCommand(_dllHelper);
				}
				_structureSyncCommand.clear();

				String[] arguments = StringUtil.splitToArray(action, AT_ARGUMENT_SEPARATOR);
				int numOfValues = arguments.length;
				if (numOfValues == 2) {
					String workFolder = arguments[1];
					_structureSyncCommand.setWorkingFolder(workFolder);
					successfulResultStrs(resultStrs);
					result = true;
				} else if (numOfValues == 3) {
					String workFolder = arguments[1];
					String skipRemoveExcludeFromBOM = arguments[2];
					_structureSyncCommand.setWorkingFolder(workFolder);
					_structureSyncCommand.setSkipRemoveExcludeFromBOM(skipRemoveExcludeFromBOM.equalsIgnoreCase("1"));
					successfulResultStrs(resultStrs);
					result = true;
				} else {
					failedResultStrs(resultStrs, "Structure Sync command has wrong number of arguments");
				}
			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);

		} else if (action.startsWith(AT_MACRO_STRUCTURE_SYNC_PARENT)) {
			// A PARENT action is refused while getBuildingCommand returns true, and the branch
			// returns after writing that failure.
			try {
				if (_structureSyncCommand.getBuildingCommand()) {
					failedResultStrs(resultStrs, "Structure Sync command has not been populated yet");
					_asyncClientManager.writeActionResult(resultStrs);
					return result;
				}
				// All parents go into one collection, which the first PARENT action after a clear
				// creates.
				PEStructureSyncCollection collection = _structureSyncCommand.getStructureSyncCollection();
				if (collection == null) {
					collection = new PEStructureSyncCollection();
					_structureSyncCommand.addStructureSyncCollection(collection);
				}
				PEStructureSyncParent parent = new PEStructureSyncParent();
				String[] arguments = StringUtil.splitToArray(action, AT_ARGUMENT_SEPARATOR);
				int numOfValues = arguments.length;
				if (numOfValues == 2) {
					String parentCadId = arguments[1];
					parent.setParentCadId(parentCadId);
					collection.addStructureSyncParent(parent);
					_structureSyncCommand.setLastStructureSyncParent(parent);
					successfulResultStrs(resultStrs);
					result = true;
				} else if (numOfValues == 3) {
					String parentCadId = arguments[1];
					parent.setParentCadId(parentCadId);
					String cadValue = arguments[2];
					// The third argument is a flat key,value list read two entries at a time. For
					// example "STRUCTURE_ONLY,1,DELETE_AS_HIDE,1" sets sync action STRUCTURE_ONLY
					// and delete action DELETE_AS_HIDE, and any value other than "1" leaves that
					// setting unset.
					String[] cadValues = StringUtil.splitToArray(cadValue, AT_SEPARATOR);
					int numOfCadValues = cadValues.length;
					// A list with an odd number of entries reads past its end on the last key, and
					// the catch reports that exception as a failure.
					for (int k = 0; k < numOfCadValues; k = k + 2) {
						String keyCadValue = cadValues[k];
						String value;
						switch (keyCadValue) {
						case "STRUCTURE_AND_OCC_ATTRIBUTES":
						case "OCC_ATTRIBUTES_ONLY":
						case "STRUCTURE_ONLY":
							value = cadValues[k + 1];
							if (value.equalsIgnoreCase("1")) {
								parent.setStructureSyncAction(keyCadValue);
							}
							break;
						case "DELETE_AS_SUPPRESS":
						case "DELETE_AS_DELETE":
						case "DELETE_AS_HIDE":
							value = cadValues[k + 1];
							if (value.equalsIgnoreCase("1")) {
								parent.setStructureSyncDeleteAction(keyCadValue);
							}
							break;
						// An unknown key appends a failed pair, but the parent is still added and
						// a successful pair follows it.
						default:
							failedResultStrs(resultStrs, "Structure Sync Parent CadValues is unknown");
						}
					}

					// This parent becomes the last parent, and the following CHILD_OCC actions
					// attach to it.
					collection.addStructureSyncParent(parent);
					_structureSyncCommand.setLastStructureSyncParent(parent);
					successfulResultStrs(resultStrs);
					result = true;
				} else {
					failedResultStrs(resultStrs, "Structure Sync parent has wrong number of arguments");
				}
			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);

		} else if (action.startsWith(AT_MACRO_STRUCTURE_SYNC_CHILD_OCC)) {
			// Builds a child occurrence for the last parent from "|childCadId|featureId" followed
			// by key,value groups; with fewer than three arguments reading the feature id throws,
			// and that is reported as a failure.
			try {
				PEStructureSyncParent parent = _structureSyncCommand.getLastStructureSyncParent();
				if (parent == null) {
					failedResultStrs(resultStrs, "Structure Sync last parent has not been populated yet");
					_asyncClientManager.writeActionResult(resultStrs);
					return result;
				}
				PEStructureSyncChildOcc childOcc = new PEStructureSyncChildOcc();
				String[] arguments = StringUtil.splitToArray(action, AT_ARGUMENT_SEPARATOR);
				int numOfValues = arguments.length;
				if (numOfValues > 1) {
					String childCadId = arguments[1];
					childOcc.setChildCadId(childCadId);
					String featureId = arguments[2];
					childOcc.setFeatureId(featureId);
				}

				if (numOfValues > 2) {
					// counter counts groups, but MATRIX and REPLACE_CADID undo their own step, so
					// the OCC_ATTR groups alternate between name and value. For
					// "|OCC_ATTR,QTY|MATRIX,m|OCC_ATTR,2", QTY is read at counter 0, MATRIX keeps
					// counter at 1, and 2 becomes QTY's value.
					int counter = 0;
					String bomAttributeName = "";
					boolean errorInCadValue = false;

					for (int i = 3; i < numOfValues; i++) {
						String cadValue = arguments[i];
						String[] cadValues = StringUtil.splitToArray(cadValue, AT_SEPARATOR);
						int numOfCadValues = cadValues.length;
						// A group with no comma rejects the whole child; nothing is added to the
						// parent.
						if (numOfCadValues <= 1) {
							errorInCadValue = true;
							failedResultStrs(resultStrs, "Structure Sync Child Occ CadValues are in the incorrect format");
							break;
						}
						String keyCadValue = cadValues[0];
						switch (keyCadValue) {
						case "MATRIX":
							childOcc.setMatrix(cadValues[1]);
							counter = counter - 1;
							break;
						case "OCC_ATTR":
							// Unknown keys fall to default and still advance counter, which shifts
							// the name/value pairing of every later OCC_ATTR group.
							if (counter % 2 == 0) {
								bomAttributeName = cadValues[1];
							} else {
								if (!bomAttributeName.isEmpty()) {
									childOcc.addBOMAttribute(bomAttributeName, cadValues[1]);
								}
							}
							break;
						// The REPLACE_CADID value is read past but not stored.
						case "REPLACE_CADID":

							counter = counter - 1;
							break;
						default:

						}
						counter = counter + 1;
					}
					if (!errorInCadValue) {
						parent.addChildOcc(childOcc);
						successfulResultStrs(resultStrs);
						result = true;
					}
				} else {
					failedResultStrs(resultStrs, "Structure Sync Child Occ argument are not correctly defined");
				}

			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);

		} else if (action.startsWith(AT_MACRO_STRUCTURE_SYNC_EXECUTE)) {
			// Hands the accumulated command to execute together with the manager's working
			// directory and the current session.
			try {
				_structureSyncCommand.execute(_asyncClientManager.getConnectionDataWorkingDir(), session);
				successfulResultStrs(resultStrs);
				result = true;
			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);
		} else if (action.startsWith(AT_MACRO_VERIFY_FEATURE_TREE_COMMAND)) {
			// Starts a new feature tree check; the action must carry no arguments beyond its name.
			try {
				if (_verifyFeatureTreeCommand == null) {
					_verifyFeatureTreeCommand = new PEVerifyFeatureTreeCommand(_dllHelper);
				}
				_verifyFeatureTreeCommand.clear();

				String[] arguments = StringUtil.splitToArray(action, AT_ARGUMENT_SEPARATOR);
				int numOfValues = arguments.length;
				if (numOfValues == 1) {

					successfulResultStrs(resultStrs);
					result = true;
				} else {
					failedResultStrs(resultStrs, "Verify Feature Tree command has wrong number of arguments");
				}
			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);

		} else if (action.startsWith(AT_MACRO_VERIFY_FEATURE_TREE_PARENT)) {
			// Each argument after the name becomes one element of the parent path, keyed from 0,
			// so "|A,ASM|B,ASM" gives {0=A,ASM, 1=B,ASM}. The command's single collection is
			// created the first time it is needed.
			try {
				if (_verifyFeatureTreeCommand.getBuildingCommand()) {
					failedResultStrs(resultStrs, "Verify Feature Tree command has not been populated yet");
					_asyncClientManager.writeActionResult(resultStrs);
					return result;
				}
				PEVerifyFeatureTreeCollection collection = _verifyFeatureTreeCommand.getVerifyFeatureTreeCollection();
				if (collection == null) {
					collection = new PEVerifyFeatureTreeCollection();
					_verifyFeatureTreeCommand.addVerifyFeatureTreeCollection(collection);
				}
				PEVerifyFeatureTreeParentPath parentPath = new PEVerifyFeatureTreeParentPath();
				String[] arguments = StringUtil.splitToArray(action, AT_ARGUMENT_SEPARATOR);
				int numOfValues = arguments.length;
				HashMap<Integer, String> parents = new HashMap<Integer, String>();
				if (numOfValues>1) {
					for (int i=1; i < numOfValues; i++) {
						String parentCadId = arguments[i];
						parents.put(i-1, parentCadId);
					}
					
					parentPath.setParentCadId(parents);
					collection.addVerifyFeatureTreeParent(parentPath);
					_verifyFeatureTreeCommand.setLastVerifyFeatureTreeParent(parentPath);
					successfulResultStrs(resultStrs);
					result = true;
				} else {
					failedResultStrs(resultStrs, "Verify Feature Tree parent has wrong number of arguments");
				}
			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);

		} else if (action.startsWith(AT_MACRO_VERIFY_FEATURE_TREE_CHILD_OCC)) {
			// With exactly "|childCadId|featureId" the child is added as it is; more arguments are
			// parsed as key,value groups, and fewer fail.
			try {
				PEVerifyFeatureTreeParentPath parent = _verifyFeatureTreeCommand.getLastVerifyFeatureTreeParent();
				if (parent == null) {
					failedResultStrs(resultStrs, "Verify Feature Tree last parent has not been populated yet");
					_asyncClientManager.writeActionResult(resultStrs);
					return result;
				}
				PEVerifyFeatureTreeChildOcc childOcc = new PEVerifyFeatureTreeChildOcc();
				String[] arguments = StringUtil.splitToArray(action, AT_ARGUMENT_SEPARATOR);
				int numOfValues = arguments.length;
				int counter = 0;
				String bomAttributeName = "";
				boolean errorInCadValue = false;
				if (numOfValues == 3) {
					String childCadId = arguments[1];
					childOcc.setChildCadId(childCadId);
					String featureId = arguments[2];
					childOcc.setFeatureId(featureId);
					parent.addChildOcc(childOcc);
					successfulResultStrs(resultStrs);
					result = true;
				} else if (numOfValues > 3) {
					
					String childCadId = arguments[1];
					childOcc.setChildCadId(childCadId);
					String featureId = arguments[2];
					childOcc.setFeatureId(featureId);
					
					// STATE and MATRIX undo their own counter step, so OCC_ATTR groups alternate
					// between name and value, as in the structure sync branch. Keyed groups with
					// an unknown name are ignored but still advance counter.
					for (int i = 3; i < numOfValues; i++) {
						String cadValue = arguments[i];
						String[] cadValues = StringUtil.splitToArray(cadValue, AT_SEPARATOR);
						int numOfCadValues = cadValues.length;
						if (numOfCadValues > 1) {
							String keyCadValue = cadValues[0];
							switch (keyCadValue) {
							case "STATE":
								childOcc.setState(cadValues[1]);
								counter = counter - 1;
								break;
							case "MATRIX":
								childOcc.setMatrix(cadValues[1]);
								counter = counter - 1;
								break;
							case "OCC_ATTR":
								if (counter % 2 == 0) {
									bomAttributeName = cadValues[1];
								} else {
									if (!bomAttributeName.isEmpty()) {
										childOcc.addBOMAttribute(bomAttributeName, cadValues[1]);
									}
								}
								break;
							default:
								
							}
						} else if (numOfCadValues == 1) {
							// A bare "OCC_ATTR" gives the pending attribute name an empty value
							// without checking parity; if no name has been read yet, or if a bare
							// group has any other key, the whole child is rejected.
							String keyCadValue = cadValues[0];
							boolean foundOccValue = false;
							switch (keyCadValue) {
							case "OCC_ATTR":
								foundOccValue = true;
								if (!bomAttributeName.isEmpty()) {
									childOcc.addBOMAttribute(bomAttributeName, "");
								} else {
									errorInCadValue = true;
									failedResultStrs(resultStrs, "Verify Feature Tree Child Occ CadValues are in the incorrect format");	
								}
								break;
							default:
								
							}
							if (!foundOccValue) {
								errorInCadValue = true;
								failedResultStrs(resultStrs, "Verify Feature Tree Child Occ CadValues are in the incorrect format");
							}
						} else {
							errorInCadValue = true;
							failedResultStrs(resultStrs, "Verify Feature Tree Child Occ CadValues are in the incorrect format");
						}
						counter = counter + 1;
					}
					if (!errorInCadValue) {
						parent.addChildOcc(childOcc);
						successfulResultStrs(resultStrs);
						result = true;
					}
				} else {
					failedResultStrs(resultStrs, "Verify Feature Tree Child Occ argument are not correctly defined");
				}

			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);

		} else if (action.startsWith(AT_MACRO_VERIFY_FEATURE_TREE_EXECUTE)) {
			// execute receives resultStrs and may add its own pairs before the successful pair. An
			// exception is dropped here, so the written list then holds only what execute had
			// added.
			try {
				_verifyFeatureTreeCommand.execute(session, resultStrs);
				successfulResultStrs(resultStrs);
				result = true;
			} catch (Exception e) {
			}
			_asyncClientManager.writeActionResult(resultStrs);
		} else if (action.startsWith(AT_MACRO_MODEL_TREE_SELECTIONS_COMMAND)) {
			// Starts a new model tree selection; the action must carry no arguments beyond its
			// name.
			try {
				if (_modelTreeSelectionsCommand == null) {
					_modelTreeSelectionsCommand = new PEModelTreeSelectionsCommand();
				}
				_modelTreeSelectionsCommand.clear();

				String[] arguments = StringUtil.splitToArray(action, AT_ARGUMENT_SEPARATOR);
				int numOfValues = arguments.length;
				if (numOfValues == 1) {

					successfulResultStrs(resultStrs);
					result = true;
				} else {
					failedResultStrs(resultStrs, "Model Tree Selections command has wrong number of arguments");
				}
			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);
		} else if (action.startsWith(AT_MACRO_MODEL_TREE_SELECTIONS_PARENT_TREE)) {
			// The arguments form the parent path keyed from 0, and zero elements are allowed. The
			// new tree is passed to setModelTreeSelectionsParentTree, and later CHILD_OCC actions
			// add to whichever tree was set last.
			try {
				if (_modelTreeSelectionsCommand.getBuildingCommand()) {
					failedResultStrs(resultStrs, "Model Tree Selection command has not been populated yet");
					_asyncClientManager.writeActionResult(resultStrs);
					return result;
				}
				PEModelTreeSelectionsParentTree parentTree = new PEModelTreeSelectionsParentTree();
				String[] arguments = StringUtil.splitToArray(action, AT_ARGUMENT_SEPARATOR);
				int numOfValues = arguments.length;
				HashMap<Integer, String> parents = new HashMap<Integer, String>();
				for (int i=1; i < numOfValues; i++) {
						String parentCadId = arguments[i];
						parents.put(i-1, parentCadId);
				}
				parentTree.setParentCadId(parents);
				
				_modelTreeSelectionsCommand.setModelTreeSelectionsParentTree(parentTree);
				successfulResultStrs(resultStrs);
				result = true;
			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);
		} else if (action.startsWith(AT_MACRO_MODEL_TREE_SELECTIONS_CHILD_OCC)) {
			// Needs exactly "|childCadId|featureId". When no parent tree is set, nothing is
			// appended and an empty list is written.
			try
			{
				PEModelTreeSelectionsParentTree parentTree = _modelTreeSelectionsCommand.getModelTreeSelectionsParentTree();
				if (parentTree!=null) {
					PEModelTreeSelectionsChildOcc childOcc = new PEModelTreeSelectionsChildOcc();
					String[] arguments = StringUtil.splitToArray(action, AT_ARGUMENT_SEPARATOR);
					int numOfValues = arguments.length;
					if (numOfValues == 3) {
						String childCadId = arguments[1];
						childOcc.setChildCadId(childCadId);
						String featureId = arguments[2];
						childOcc.setFeatureId(featureId);
						
						parentTree.addChildOcc(childOcc);
						successfulResultStrs(resultStrs);
						result = true;
					} else {
						failedResultStrs(resultStrs, "Verify Feature Tree Child Occ argument are not correctly defined");
					}
				}
				
			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);
		} else if (action.startsWith(AT_MACRO_MODEL_TREE_SELECTIONS_EXECUTE)) {
			// Like the feature tree EXECUTE branch: execute adds its own pairs, and an exception
			// leaves only those.
			try {
				_modelTreeSelectionsCommand.execute(session, resultStrs);
				successfulResultStrs(resultStrs);
				result = true;
			} catch (Exception e) {
			}
			_asyncClientManager.writeActionResult(resultStrs);
		} else if (action.startsWith(AT_MACRO_ATTRIBUTE_SYNC_COMMAND)) {
			// Starts a new attribute sync; the single argument is passed as the designated value
			// without being checked.
			try {
				if (_attributeSyncCommand == null) {
					_attributeSyncCommand = new PEAttributeSyncCommand(_dllHelper);
				}
				_attributeSyncCommand.clear();

				String[] arguments = StringUtil.splitToArray(action, AT_ARGUMENT_SEPARATOR);
				int numOfValues = arguments.length;
				if (numOfValues == 2) {
					String designated = arguments[1];
					_attributeSyncCommand.setDesignated(designated);
					successfulResultStrs(resultStrs);
					result = true;
				} else {
					failedResultStrs(resultStrs, "Attribute Sync command has wrong number of arguments");
				}
			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);
		} else if (action.startsWith(AT_MACRO_ATTRIBUTE_SYNC_PARENT)) {
			// The cad id comes from argument 1 before the length check, so an action with only a
			// name fails through the catch.
			List<PEAttributeSyncModelData> modelDataList = new ArrayList<PEAttributeSyncModelData>();
			try {
				if (_attributeSyncCommand.getBuildingCommand()) {
					failedResultStrs(resultStrs, "Attribute Sync command has not been populated yet");
					_asyncClientManager.writeActionResult(resultStrs);
					return result;
				}
				
				PEAttributeSyncModelData modelData = new PEAttributeSyncModelData();
				String[] arguments = StringUtil.splitToArray(action, AT_ARGUMENT_SEPARATOR);
				String parentCadId = arguments[1];
				modelData.setCadId(parentCadId);
				
				int numOfValues = arguments.length;
				
				if (numOfValues > 2) {
					String name = "";
					String value = "";
					String type = "";
					String ignore = "";
					boolean foundName = false;
					boolean foundValue = false;
					boolean foundType = false;
					boolean foundIgnore = false;
					// Groups may arrive in any order; once ATTR_NAME, ATTR_VALUE, ATTR_TYPE and
					// ATTR_IGNORE have all been seen, the attribute is added, a successful pair is
					// appended, and the four flags start over. An incomplete last set is dropped.
					for (int i = 2; i < numOfValues; i++) {
						String cadValue = arguments[i];
						String[] cadValues = StringUtil.splitToArray(cadValue, AT_SEPARATOR);
						int numOfCadValues = cadValues.length;
						// A bare key stands for an empty value, so
						// "|A,PRT|ATTR_NAME,MAT|ATTR_VALUE|ATTR_TYPE,STRING|ATTR_IGNORE,0" adds
						// MAT with value "". A value that contains a comma splits into three parts
						// and fails its group.
						if (numOfCadValues == 1) {
							// for cadValues that only have name field and no values
							String nameTemp = cadValues[0];
							cadValues = new String[2];
							cadValues[0] = nameTemp;
							cadValues[1] = "";
						}
						numOfCadValues = cadValues.length;
						if (numOfCadValues == 2) {
							String keyCadValue = cadValues[0];
							switch (keyCadValue) {
							case "ATTR_NAME":
								name = cadValues[1];
								foundName = true;
								break;
							case "ATTR_VALUE":
								value = cadValues[1];
								foundValue = true;
								break;
							case "ATTR_TYPE":
								type = cadValues[1];
								foundType = true;
								break;
							case "ATTR_IGNORE":
								ignore = cadValues[1];
								foundIgnore = true;
								break;
							default:
								failedResultStrs(resultStrs, "Attribute Sync unknown CADVALUE");
							}
							if (foundName&&foundValue&&foundType&&foundIgnore) {
								modelData.addAttribute(name, value, type, ignore);
								successfulResultStrs(resultStrs);
								result = true;
								foundName = false;
								foundValue = false;
								foundType = false;
								foundIgnore = false;
							}
						} else {
							failedResultStrs(resultStrs, "Attribute Sync parent has wrong number of arguments");
						}
					}
					
					// The model data is kept only if at least one complete attribute was added,
					// even when unknown keys appended failed pairs.
					if (result) {
						modelDataList.add(modelData);
					}
				} else {
					failedResultStrs(resultStrs, "Attribute Sync parent has wrong number of arguments");
				}
			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			// Passes a new one-element list to setAttributeSyncModelDataList for each successful
			// PARENT action.
			if (result) {
				_attributeSyncCommand.setAttributeSyncModelDataList(modelDataList);
			}
			
			_asyncClientManager.writeActionResult(resultStrs);

		} else if (action.startsWith(AT_MACRO_ATTRIBUTE_SYNC_EXECUTE)) {
			// Runs the attribute sync with the manager's working directory and the current
			// session.
			try {
				_attributeSyncCommand.execute(_asyncClientManager.getConnectionDataWorkingDir(), session);
				successfulResultStrs(resultStrs);
				result = true;
			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);

		} else if (action.startsWith(AT_MACRO_VERIFY_FEATURE_ATTRIBUTE)) {
			// Expects "|cadId|name" plus an optional expected value and an optional designated
			// flag, where only "1" means designated. Leaving out the value compares against "",
			// and a value written as two double quotes also means "".
			try {
				boolean foundGoodArguments = false;
				String[] arguments = StringUtil.splitToArray(action, AT_ARGUMENT_SEPARATOR);
				String cadId = "";
				String attributeName = "";
				String attributeValue = "";
				String designatedValue = "0";
				int numOfValues = arguments.length;
				if (numOfValues == 3) {
					cadId = arguments[1];
					attributeName = arguments[2];
					foundGoodArguments = true;
				} else if (numOfValues==4) {
					cadId = arguments[1];
					attributeName = arguments[2];
					attributeValue = arguments[3];
					foundGoodArguments = true;
				} else if (numOfValues==5) {
					cadId = arguments[1];
					attributeName = arguments[2];
					attributeValue = arguments[3];
					designatedValue = arguments[4];
					foundGoodArguments = true;
				} else {
					failedResultStrs(resultStrs, "Verify feature attribute has wrong number of arguments");
				}
				if (foundGoodArguments) {
					if (attributeValue.matches("\"\"")) {
						attributeValue = "";
					}
					Model mdl = getModel(cadId, session);
					if (mdl != null) {
						boolean isDesignated = false;
						if (designatedValue != null && designatedValue.equalsIgnoreCase("1")) {
							isDesignated = true;
						}
						// Returns null when the parameter is missing or its designation differs
						// from the requested flag; both cases give the same failure message.
						Object obj = getParameterValue(mdl, attributeName, isDesignated);
						if (obj == null) {
							failedResultStrs(resultStrs, "Attribute not found or not match designate");
						} else if (obj instanceof String) {
							// matches uses the model's current string as the regular expression
							// and the expected value as input, so a current value holding '.' or
							// '(' is read as a pattern, not as literal text.
							if (attributeValue.matches((String) obj)) {
								successfulResultStrs(resultStrs);
								result = true;
							} else {
								String currentValue = (String) obj;
								failedResultStrs(resultStrs, "For model: " + cadId + " Attribute not match, current value: " + currentValue);
							}
						} else if (obj instanceof Integer) {
							String currentValue = ((Integer) obj).toString();
							if (attributeValue.matches(currentValue)) {
								successfulResultStrs(resultStrs);
								result = true;
							} else {								
								failedResultStrs(resultStrs, "For model: " + cadId + " Attribute not match, current value: " + currentValue);
							}
						} else if (obj instanceof Double) {
							// The expected value must be written the way Double.toString writes
							// it, for example "2.0"; "2" does not match 2.0.
							String currentValue = ((Double) obj).toString();
							if (attributeValue.matches(currentValue)) {
								successfulResultStrs(resultStrs);
								result = true;
							} else {
								failedResultStrs(resultStrs, "For model: " + cadId + " Attribute not match, current value: " + currentValue);
							}
						} else if (obj instanceof Boolean) {
							// Boolean parameters are expected as "1" for true and "0" for false.
							String currentValue = ((Boolean) obj).toString();
							if (currentValue.matches("true") && attributeValue.matches("1")) {
								successfulResultStrs(resultStrs);
								result = true;
							} else if (currentValue.matches("false") && attributeValue.matches("0")) {
								successfulResultStrs(resultStrs);
								result = true;
							} else {
								failedResultStrs(resultStrs, "For model: " + cadId + " Attribute not match, current value: " + currentValue);
							}
						} else {
							failedResultStrs(resultStrs, "Cannot find attribute with known type: " + attributeName);
						}
					} else {
						failedResultStrs(resultStrs, "Verify attribute cannot find the model in-session: " + cadId);
					}
				}
			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);
		} else if (action.startsWith(AT_MACRO_VERIFY_FT_ENTRY)) {
			// Expects "|genericCadId|instanceCadId|column|value". Only the name part of the
			// instance id is used, and it is compared with row names ignoring case.
			String genericCadId = "";
			String instanceCadId = "";
			String instanceName = "";
			String columnName = "";
			String rowValue = "";
			try {
				boolean foundGoodArguments = false;
				String[] arguments = StringUtil.splitToArray(action, AT_ARGUMENT_SEPARATOR);
				int numOfValues = arguments.length;
				if (numOfValues==5) {
					genericCadId = arguments[1];
					instanceCadId = arguments[2];
					instanceName = getName(instanceCadId);
					columnName = arguments[3];
					rowValue = arguments[4];
					foundGoodArguments = true;
				} else {
					failedResultStrs(resultStrs, "Verify family table entry has wrong number of arguments");
				}
				
				if (foundGoodArguments) {
					boolean foundModel = false;
					boolean foundFamilyTableRows = false;
					// Retries up to 10 times, 500 ms apart, while the generic model or its rows
					// cannot be found, so a missing model fails after about 5 s. Once both are
					// found the loop ends after one pass, whether or not the entry matched.
					for (int counter=0; counter < 10; counter++) {
						Model mdl = getModel(genericCadId, session);
						if (mdl!=null) {
							foundModel = true;
							FamilyTableRow row = null;
							FamilyTableColumn col = null;
							boolean foundColumn = false;
							// The cast throws ClassCastException for a model that is not a family
							// member, and the outer catch reports it.
							FamilyTableRows rows = ((FamilyMember)mdl).ListRows();
							if (rows!=null) {
								foundFamilyTableRows = true;
								for (int i=0; i<rows.getarraysize(); i++) {
									row = rows.get(i);
									String testInstanceName = row.GetInstanceName();
									if (testInstanceName.equalsIgnoreCase(instanceName)) {
										FamilyTableColumns cols = ((FamilyMember)mdl).ListColumns();
										for (int j=0; j<cols.getarraysize(); j++) {
											col = cols.get(j);
											String symbol = col.GetSymbol();
											if (symbol.equalsIgnoreCase(columnName)) {
												foundColumn = true;
												break;
											}
										}
										
										if (foundColumn) {
											ParamValue paramValue = ((FamilyMember)mdl).GetCell(col, row);
											String value = null;
											// Discriminators 0 to 4 become text: string, integer,
											// 1 or 0 for a boolean, Double.toString, and note id.
											// Any other value leaves the text null, and that row
											// counts as no match.
											switch (paramValue.Getdiscr().getValue()) {
											case 0:
												value = paramValue.GetStringValue();
												break;
											case 1:
												Integer tempIntValue = new Integer(paramValue.GetIntValue());
												value = tempIntValue.toString();
												break;
											case 2:
												Boolean tempBoolValue = new Boolean(paramValue.GetBoolValue());
												if (tempBoolValue) {
													value = "1";
												} else {
													value = "0";
												}
												break;
											case 3:
												Double tempDoubleValue = new Double(paramValue.GetDoubleValue());
												value = tempDoubleValue.toString();
												break;
											case 4:
												Integer tempInt2Value = new Integer(paramValue.GetNoteId());
												value = tempInt2Value.toString();
												break;
											}
											if (value != null) {
												// The cell text and the expected value are compared
												// ignoring case.
												if (value.equalsIgnoreCase(rowValue)) {
													successfulResultStrs(resultStrs);
													result = true;
												}
												break;
											}
										}
									}
								}
							} else {
								Thread.sleep(500);
							}
						} else {
							Thread.sleep(500);
						}
						if (result || (foundModel&&foundFamilyTableRows)) {
							break;
						}
					}
					if (!result) {
						failedResultStrs(resultStrs,"Cannot find and verify family table entry generic: " + genericCadId + " with instance: " + instanceCadId
								+ " for entry column name: " + columnName + " row value: " + rowValue);
					}
				}
			
			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);
			
		} else if (action.startsWith(AT_MACRO_ADD_FT_INSTANCES)) {
			String numOfInstanceStr = getArgument(action, 1);
			// parseInt sits outside any try, so a missing or non-numeric count escapes to main's
			// catch, which writes the failure.
			int numOfInstances = Integer.parseInt(numOfInstanceStr);
			// Zero and negative counts are reported as "No number of instances specified".
			if (numOfInstances > 0) {
				try {
					String macro = ADD_FT_TABLE_PRE_MACRO;
					macro = macro + ADD_FT_TABLE_INSTANCE_MACRO;
					// The pre-macro is followed by one instance activation before the loop, and the
					// loop adds the rest, so the macro holds the instance activation numOfInstances
					// times. For example, 2 gives 2 activations.
					for (int i = 1; i < numOfInstances; i++) {
						macro = macro + ADD_FT_TABLE_INSTANCE_MACRO;
					}
					macro = macro + ADD_FT_TABLE_POST_MACRO;
					session.RunMacro(macro);
					successfulResultStrs(resultStrs);
					result = true;
				} catch (Exception e) {
					failedResultStrs(resultStrs, ExceptionUtil.toString(e));
				}
			} else {
				failedResultStrs(resultStrs, "No number of instances specified");
			}
			_asyncClientManager.writeActionResult(resultStrs);
		
		} else if (action.startsWith(AT_MACRO_MIRROR_ACTIVE_MODEL)) {
			
			// The mirror macro is run unchanged and acts on the active model; no model argument is
			// read.
			try {
				session.RunMacro(MIRROR_ACTIVE_MODEL_MACRO);
				successfulResultStrs(resultStrs);
				result = true;
			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);
		
		} else if (action.startsWith(AT_MACRO_SET_ATTRIBUTE)) {
			// Expects "|cadId|name|value". A missing parameter is created as a string parameter;
			// an existing string parameter is updated only when its value differs; a parameter of
			// any other type is left unchanged and reported as a failure.
			try {
				String[] arguments = StringUtil.splitToArray(action, AT_ARGUMENT_SEPARATOR);
				int numOfValues = arguments.length;
				if (numOfValues == 4) {
					String cadId = arguments[1];
					String attributeName = arguments[2];
					String attributeValue = arguments[3];
					Model mdl = getModel(cadId, session);
					if (mdl != null) {
						// GetParam gives null when there is no parameter by that name, and only
						// that case leads to CreateParam below.
						Parameter parameter = mdl.GetParam(attributeName);
						if (parameter == null) {
							ParamValue pValue = pfcModelItem.CreateStringParamValue(attributeValue);
							mdl.CreateParam(attributeName, pValue);
							successfulResultStrs(resultStrs);
							result = true;
						} else {
							String value = null;
							ParamValue pValue = parameter.GetScaledValue();
							switch (pValue.Getdiscr().getValue()) {
							case 0:
								value = pValue.GetStringValue();
								break;
							}
							
							if (value != null) {
								// Here the new value is the regular expression and the current
								// value the input, so a new value with metacharacters may count as
								// equal and skip the update.
								if (!value.matches(attributeValue)) {
									pValue.SetStringValue(attributeValue);
									parameter.SetValue(pValue);
								}
								successfulResultStrs(resultStrs);
								result = true;
							} else {
								failedResultStrs(resultStrs,
										"Could get the string value for the specified paramater");
							}							
						}
					} else {
						failedResultStrs(resultStrs, "Could not find the model");
					}
				} else {
					failedResultStrs(resultStrs, "Wrong number of commands: "+numOfValues);
				}
			} catch (Exception e) {
				failedResultStrs(resultStrs, ExceptionUtil.toString(e));
			}
			_asyncClientManager.writeActionResult(resultStrs);

		} else {
			// Reached when the prefix matched but no branch did; it still writes a result, so the
			// caller is not left without an answer.
			failedResultStrs(resultStrs, "Unknown AT command");
			_asyncClientManager.writeActionResult(resultStrs);
		}
		return result;
	}

	// Escapes characters that may not appear literally inside an XML attribute value
	private static String escapeXmlAttribute(String value) {
		// A null value is returned as it is; the XML line builder then concatenates it as the text
		// "null".
		if (value == null) {
			return null;
		}
		// '&' is replaced first so the entities made by the later replacements are not escaped
		// again; for example a<b&c becomes a&lt;b&amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Appends the two-element pair ("true", fixed message); the caller writes the list later
	 * through writeActionResult.
	 */
	private static void successfulResultStrs(ArrayList<String> resultStrs) {
		resultStrs.add("true");
		resultStrs.add("Action was successful");
		LogHolder.log(Log.INFO, "Action was successful");
	}

	/**
	 * Appends ("false", msg) and logs msg at ERROR level; one branch may call this several times.
	 */
	private static void failedResultStrs(ArrayList<String> resultStrs, String msg) {
		resultStrs.add("false");
		resultStrs.add(msg);
		LogHolder.log(Log.ERROR, msg);
	}

	/**
	 * Returns the arguments from startingLocation on as a set, so duplicate ids collapse and their
	 * order is lost; with no such arguments the set is empty.
	 */
	private static HashSet<String> getListOfCadIds(String action, int startingLocation) {
		String[] arguments = StringUtil.splitToArray(action, AT_ARGUMENT_SEPARATOR);
		int numOfValues = arguments.length;
		HashSet<String> results = new HashSet<String>(numOfValues);
		for (int i = startingLocation; i < numOfValues; i++) {
			String cadId = arguments[i];
			results.add(cadId);
		}
		return results;
	}

	/**
	 * Returns the argument at location, or null when there are too few. An action with no "|"
	 * always gives null, even for location 0; for example "AT_ITI-GLOBAL_SAVE_MODEL|A,PRT" at
	 * location 1 gives "A,PRT".
	 */
	private static String getArgument(String action, int location) {
		String result = null;
		String[] arguments = StringUtil.splitToArray(action, AT_ARGUMENT_SEPARATOR);
		if (arguments.length > 1 && arguments.length > location) {
			result = arguments[location];
		}
		return result;
	}

	/**
	 * Returns the arguments from startingLocation on, keeping their order; the list is empty,
	 * never null, when there are none.
	 */
	private static ArrayList<String> getFamilyTablePath(String action, int startingLocation) {
		ArrayList<String> result = null;
		String[] arguments = StringUtil.splitToArray(action, AT_ARGUMENT_SEPARATOR);
		int numOfValues = arguments.length;
		result = new ArrayList<String>(numOfValues);
		for (int i = startingLocation; i < numOfValues; i++) {
			String ftPath = arguments[i];
			result.add(ftPath);
		}
		return result;
	}

	/**
	 * Splits a "name,type[,container]" id, maps the uppercased type through TypeFactory and
	 * PEModelHelper to a ModelType, and asks the session for the model by name. The result then
	 * goes through getSolidForMfgModels; an id without a comma throws
	 * ArrayIndexOutOfBoundsException in getType.
	 */
	public static Model getModel(String cadId, Session session) throws jxthrowable {
		Model result = null;
		CADType cadType = TypeFactory.getFactory().getCADType(getType(cadId));
		ModelType mdlType = PEModelHelper.getModelType(cadType);
		result = session.GetModel(getName(cadId), mdlType);
		result = PEModelHelper.getSolidForMfgModels(result);
		return result;
	}

	/**
	 * Returns the second comma field, trimmed and uppercased, so " bracket , prt" gives "PRT".
	 */
	public static String getType(String cadId) {
		String result = "";
		String[] values = StringUtil.splitToArray(cadId, ",");
		result = values[1].trim();
		result = result.toUpperCase();
		return result;
	}

	/**
	 * Returns the first comma field, trimmed, with its case kept.
	 */
	public static String getName(String cadId) {
		String result = "";
		String[] values = StringUtil.splitToArray(cadId, ",");
		result = values[0].trim();
		return result;
	}

	/**
	 * Returns the third field only when the id has exactly three comma fields; otherwise it
	 * returns "".
	 */
	public static String getContainer(String cadId) {
		String result = "";
		String[] values = StringUtil.splitToArray(cadId, ",");
		int numOfValues = values.length;
		if (numOfValues == 3) {
			result = values[2].trim();
		}
		return result;
	}

	/**
	 * Joins with a bare comma and no spaces, so comparisons against ids from callers need the
	 * exact "name,TYPE" spelling.
	 */
	public static String getCadId(String name, String type) {
		return name + "," + type;
	}

	/**
	 * Builds the id from the model's instance name and type abbreviation; doATCommands compares
	 * these with String.equals.
	 */
	public static String getCadId(Model mdl) throws jxthrowable {
		String testName = mdl.GetInstanceName();
		String testType = getModelType(mdl);
		return getCadId(testName, testType);
	}

	public static String getCadId(ModelDescriptor modelDescriptor) throws jxthrowable {
		String testName = modelDescriptor.GetInstanceName();
		String testType = getModelType(modelDescriptor);
		return getCadId(testName, testType);
	}

	public static String getModelType(Model mdl) throws jxthrowable {
		ModelType type = mdl.GetType();
		return getModelType(type);
	}

	public static String getModelType(ModelDescriptor modelDescriptor) throws jxthrowable {
		ModelType type = modelDescriptor.GetType();
		return getModelType(type);
	}

	/**
	 * Maps pfc model types to the abbreviations used in cad ids. MDL_MFG maps to "ASM", so the
	 * "MFG" type that getModelType(String) accepts does not come back from this direction.
	 */
	private static String getModelType(ModelType type) {
		String result = null;
		// The types built from FromInt(11) and FromInt(12) both map to "CEM"; any type not listed
		// maps to "PRT".
		ModelType cemSolidModelType = ModelType.FromInt(11);
		ModelType cemDrawingModelType = ModelType.FromInt(12);
		if (type.equals(ModelType.MDL_PART)) {
			result = "PRT";
		} else if (type.equals(ModelType.MDL_ASSEMBLY)) {
			result = "ASM";
		} else if (type.equals(ModelType.MDL_DRAWING)) {
			result = "DRW";
		} else if (type.equals(ModelType.MDL_2D_SECTION)) {
			result = "SEC";
		} else if (type.equals(ModelType.MDL_LAYOUT)) {
			result = "LAY";
		} else if (type.equals(ModelType.MDL_DWG_FORMAT)) {
			result = "FRM";
		} else if (type.equals(ModelType.MDL_MFG)) {
			result = "ASM";// Manufacturing details
		} else if (type.equals(ModelType.MDL_DIAGRAM)) {
			result = "DGM";
		} else if (type.equals(ModelType.MDL_REPORT)) {
			result = "REP";
		} else if (type.equals(ModelType.MDL_MARKUP)) {
			result = "MRK";
		} else if (type.equals(cemSolidModelType)) {
			result = "CEM";
		} else if (type.equals(cemDrawingModelType)) {
			result = "CEM";
		} else {
			result = "PRT";
		}
		return result;
	}

	/**
	 * The reverse of the mapping above, ignoring case and never returning null: an unknown
	 * abbreviation gives MDL_PART, and "CEM" gives only the FromInt(11) type.
	 */
	private static ModelType getModelType(String type) {
		ModelType result = null;
		ModelType cemSolidModelType = ModelType.FromInt(11);
		if (type.equalsIgnoreCase("PRT")) {
			result = ModelType.MDL_PART;
		} else if (type.equalsIgnoreCase("ASM")) {
			result = ModelType.MDL_ASSEMBLY;
		} else if (type.equalsIgnoreCase("DRW")) {
			result = ModelType.MDL_DRAWING;
		} else if (type.equalsIgnoreCase("SEC")) {
			result = ModelType.MDL_2D_SECTION;
		} else if (type.equalsIgnoreCase("LAY")) {
			result = ModelType.MDL_LAYOUT;
		} else if (type.equalsIgnoreCase("FRM")) {
			result = ModelType.MDL_DWG_FORMAT;
		} else if (type.equalsIgnoreCase("MFG")) {
			result = ModelType.MDL_MFG;
		} else if (type.equalsIgnoreCase("DGM")) {
			result = ModelType.MDL_DIAGRAM;
		} else if (type.equalsIgnoreCase("REP")) {
			result = ModelType.MDL_REPORT;
		} else if (type.equalsIgnoreCase("MRK")) {
			result = ModelType.MDL_MARKUP;
		} else if (type.equalsIgnoreCase("CEM")) {
			result = cemSolidModelType;
		} else {
			result = ModelType.MDL_PART;
		}
		return result;
	}

	/**
	 * Builds a macro that drives the New dialog for the given type, with the name inserted between
	 * backticks as it is. For types with no branch, including diagram, report, markup and both
	 * FromInt types, it returns null.
	 */
	private static String getNewModelMacro(ModelType type, String name) {
		String result = null;
		ModelType cemSolidModelType = ModelType.FromInt(11);
		ModelType cemDrawingModelType = ModelType.FromInt(12);
		if (type.equals(ModelType.MDL_PART)) {
			result = "~ Command `ProCmdModelNew` ;~ Select `new` `Type` 1 `Part`;~ Update `new` `InputPanel1` `";
			result = result + name;
			result = result + "`;~ Activate `new` `OK`;";
		} else if (type.equals(ModelType.MDL_ASSEMBLY)) {
			result = "~ Command `ProCmdModelNew` ;~ Select `new` `Type` 1 `Assembly`;~ Update `new` `InputPanel1` `";
			result = result + name;
			result = result + "`;~ Activate `new` `OK`;";
		} else if (type.equals(ModelType.MDL_DRAWING)) {
			// The drawing and format macros enter the name twice, with an Input step and then an
			// Update step, and the drawing macro also picks template entry 0 in the dwg_create
			// dialog.
			result = "~ Command `ProCmdModelNew` ;~ Select `new` `Type` 1 `Drawing`;~ Input `new` `InputPanel1` `";
			result = result + name;
			result = result + "`;~ Update `new` `InputPanel1` `";
			result = result + name;
			result = result + "`;~ Activate `new` `OK`;";
			result = result + "~ Select `dwg_create` `lst_template_names` 0;";
			result = result + "~ Select `dwg_create` `rad_format` 1 `3`;~ Activate `dwg_create` `psh_ok`;";
		} else if (type.equals(ModelType.MDL_2D_SECTION)) {
			result = "~ Command `ProCmdModelNew` ;~ Select `new` `Type` 1 `Sketch`;~ Update `new` `InputPanel1` `";
			result = result + name;
			result = result + "`;~ Activate `new` `OK`;";
		} else if (type.equals(ModelType.MDL_LAYOUT)) {
			result = "~ Command `ProCmdModelNew` ;~ Select `new` `Type` 1 `Layout`;~ Input `new` `InputPanel1` `";
			result = result + name;
			result = result + "`;~ Activate `new` `OK`";
			result = result + ";~ Activate `dwg_create` `psh_ok`;";
		} else if (type.equals(ModelType.MDL_DWG_FORMAT)) {
			result = "~ Command `ProCmdModelNew` ;~ Select `new` `Type` 1 `Format`;~ Input `new` `InputPanel1` `";
			result = result + name;
			result = result + "`;~ Update `new` `InputPanel1` `";
			result = result + name;
			result = result + "`;~ Activate `new` `OK`;";
			result = result + "~ Activate `dwg_create` `psh_ok`;";
		} else if (type.equals(ModelType.MDL_MFG)) {
			result = "~ Command `ProCmdModelNew` ;~ Select `new` `Type` 1 `Manufacturing`;~ Select `new` `RadioGroup10` 1 `Mold`;~ Input `new` `InputPanel1` `";
			result = result + name;
			result = result + "`;~ Update `new` `InputPanel1` `";
			result = result + name;
			result = result + "`;~ Activate `new` `OK`;";
		} else if (type.equals(ModelType.MDL_DIAGRAM)) {
			// no macro for this type
		} else if (type.equals(ModelType.MDL_REPORT)) {
			// no macro for this type
		} else if (type.equals(ModelType.MDL_MARKUP)) {
			// no macro for this type
		} else if (type.equals(cemSolidModelType)) {
			// do nothing
		} else if (type.equals(cemDrawingModelType)) {
			// do nothing
		}

		return result;
	}

	/**
	 * Returns the first window whose model id equals targetCadId exactly; windows without a model
	 * are skipped, and null means no match.
	 */
	private static Window getModelWindow(String targetCadId, Session session) throws jxthrowable {
		Window result = null;
		Windows windows = session.ListWindows();
		if (windows != null) {
			int count = windows.getarraysize();
			for (int i = 0; i < count; i++) {
				Model model = windows.get(i).GetModel();
				if (model != null) {
					String testCadId = getCadId(model);
					if (testCadId.equals(targetCadId)) {
						result = windows.get(i);
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Gives the set of ids of models currently shown in windows; models that are only in memory
	 * are left out.
	 */
	private static HashSet<String> cadIdsInWindow(Session session) throws jxthrowable {
		HashSet<String> result = new HashSet<String>();
		Windows windows = session.ListWindows();
		if (windows != null) {
			int count = windows.getarraysize();
			for (int i = 0; i < count; i++) {
				Model model = windows.get(i).GetModel();
				if (model != null) {
					String testCadId = getCadId(model);
					result.add(testCadId);
				}
			}
		}
		return result;
	}

	/**
	 * Covers every model the session lists, including ones without a window.
	 */
	private static HashSet<String> allCadIdsInSession(Session session) throws jxthrowable {
		HashSet<String> result = new HashSet<String>();
		Models mdls = session.ListModels();
		int numOfModels = mdls.getarraysize();
		for (int i = 0; i < numOfModels; i++) {
			Model mdl = mdls.get(i);
			String cadId = getCadId(mdl);
			result.add(cadId);
		}
		return result;
	}

	/**
	 * Retrieves the model by name from the file's folder and opens it, or opens a family table
	 * instance reached through familyTablePath. It returns true whenever nothing throws.
	 */
	private static boolean openModel(File file, ArrayList<String> familyTablePath, Session session)
			throws jxthrowable {
		boolean result = false;
		String[] nameAndType = nameAndType(file);
		ModelType type = PEAsyncClient.getModelType(nameAndType[1]);
		String name = nameAndType[0];
		if (type != null) {
			// The descriptor holds only type and name; the file location is supplied by the
			// directory change below.
			ModelDescriptor data = pfcModel.ModelDescriptor_Create(type, name, null);
			String curDir = session.GetCurrentDirectory();
			String newDir = file.getAbsoluteFile().getParent();
			try {
				// The session directory is switched to the file's folder for the retrieval and
				// restored in finally, even when retrieval or opening throws.
				session.ChangeDirectory(newDir);
				Model generic = session.RetrieveModel(data);
				if (!familyTablePath.isEmpty()) {
					String instanceName = null;
					for (int i = 0; i < familyTablePath.size(); i++) {
						String targetInstanceName = familyTablePath.get(i);
						// Entries named "generic" in any case are skipped. Each other entry
						// selects a row of the current model and replaces it with the created
						// instance, so ["generic","INST_A"] ends on instance INST_A.
						if (!targetInstanceName.equalsIgnoreCase("generic")) {
							instanceName = targetInstanceName;
							FamilyTableRow row = ((FamilyMember) generic).GetRow(instanceName);
							generic = row.CreateInstance();
						}
					}
					// If every path entry was "generic", instanceName stays null and no window is
					// opened.
					if (instanceName != null) {
						ModelDescriptor instanceData = pfcModel.ModelDescriptor_Create(type, instanceName, null);
						Window window = session.OpenFile(instanceData);
						window.Activate();
						session.SetCurrentWindow(window);
					}
				} else {
					Window window = session.OpenFile(data);
					window.Activate();
					session.SetCurrentWindow(window);
				}
			} finally {
				session.ChangeDirectory(curDir);
			}
		}
		result = true;
		return result;
	}

	/**
	 * Creates a new model by macro in the file's folder and saves it. For the duration it sets
	 * file_open_default_folder to working_directory, then restores the old value and the session
	 * directory.
	 */
	private static boolean newModel(File file, Session session) throws jxthrowable {
		boolean result = false;
		file.toPath();
		// An empty option value is remembered as "default", so restoring writes "default", not an
		// empty string.
		String currentOpenDefault = session.GetConfigOption("file_open_default_folder");
		if (currentOpenDefault.isEmpty()) {
			currentOpenDefault = "default";
		}
		String currentDir = session.GetCurrentDirectory(); // Actually
															// the
															// session
															// folder
		String newDir = file.getAbsoluteFile().getParent(); // Folder
															// that
															// the
															// model
															// file
															// will
															// be
															// in
		boolean setFileOpenDefaultFolder = false;
		if (!currentOpenDefault.equals("working_directory")) {
			session.SetConfigOption("file_open_default_folder", "working_directory");
			setFileOpenDefaultFolder = true;
		}
		String fileName = file.getName();
		// The file name must split at '.' into "name.type" or "name.type.number"; any other shape
		// returns false without running a macro.
		String[] values = StringUtil.splitToArray(fileName, ".");
		int numOfValues = values.length;
		String name = null;
		String type = null;
		String fileNumber = null;
		boolean foundModelNameAndType = false;
		if (numOfValues == 3) {
			name = values[0];
			type = values[1];
			fileNumber = values[2];
			foundModelNameAndType = true;
		} else if (numOfValues == 2) {
			name = values[0];
			type = values[1];
			foundModelNameAndType = true;
		}
		if (foundModelNameAndType) {
			session.ChangeDirectory(newDir);
			ModelType modelType = getModelType(type);
			String macro = getNewModelMacro(modelType, name);
			// The save macro is appended, so the new model is saved right after it is created.
			macro = macro + "~ Command `ProCmdModelSave` ;~ Activate `file_saveas` `OK`";

			session.RunMacro(macro);

			// Restoring the config option and directory waits for a fixed 3000 ms pause after the
			// macro.
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}

			if (setFileOpenDefaultFolder) {
				session.SetConfigOption("file_open_default_folder", currentOpenDefault);
			}
			session.ChangeDirectory(currentDir);
			result = true;
		}

		return result;
	}

	/**
	 * "PTC_COMMON_NAME" in any case is answered from GetCommonName and ignores designate; that
	 * path casts owner to Model. For other names it returns null when the parameter is missing or
	 * its designation flag differs from designate.
	 */
	public static Object getParameterValue(ParameterOwner owner, String name, boolean designate) throws jxthrowable {
		Object result = null;
		String ptcCommonName = null;
		if (name.equalsIgnoreCase("PTC_COMMON_NAME")) {
			ptcCommonName = ((Model) owner).GetCommonName();
			result = ptcCommonName;
		} else {
			LogHolder.log(Log.DEVELOPER_DEBUG, "Looking up parameter: ", name);
			Parameter param = owner.GetParam(name);
			if (param == null) {
				LogHolder.log(Log.DEVELOPER_DEBUG, "No parameter: ", name);
			} else {
				if (designate != param.GetIsDesignated()) {
					LogHolder.log(Log.DEVELOPER_DEBUG, "Designate does not match: ", name);
				} else {
					result = getParameterValue(param);
				}
			}
		}
		return result;
	}

	/**
	 * Converts the scaled value by discriminator: 0 to String, 1 to Integer, 2 to Boolean, 3 to
	 * Double, and 4 to the note id as Integer.
	 */
	public static Object getParameterValue(Parameter param) throws jxthrowable {
		Object result = null;
		ParamValue pValue = param.GetScaledValue();
		String paramName = param.GetName();
		switch (pValue.Getdiscr().getValue()) {
		case 0:
			result = pValue.GetStringValue();
			break;
		case 1:
			result = new Integer(pValue.GetIntValue());
			break;
		case 2:
			result = new Boolean(pValue.GetBoolValue());
			break;
		case 3:
			result = new Double(pValue.GetDoubleValue());
			break;
		case 4:
			result = new Integer(pValue.GetNoteId());
			break;
		// Discriminators 5 and 6 log a warning and return null, as does any value outside 0 to 6,
		// which does not log.
		case 5:
			LogHolder.log(Log.WARNING, "Parameter " + paramName
					+ " is returned as VOID from Creo.  Please check parameter in Creo model.");
			break;
		case 6:
			LogHolder.log(Log.WARNING, "Parameter " + paramName
					+ " is returned as NOT SET from Creo.  Please check parameter in Creo model.");
			break;
		}
		return result;
	}

	/**
	 * Takes the file's name and extension; when the extension parses as an integer, such as a
	 * numeric version suffix, the name part is split again so that its own extension becomes the
	 * type.
	 */
	static String[] nameAndType(File file) {
		String[] result = FileUtil.nameAndExtension(file);
		try {
			Integer.parseInt(result[1]);
			result = FileUtil.nameAndExtension(result[0]);
		} catch (NumberFormatException e) {
			// do nothing
		}
		return result;
	}
}
