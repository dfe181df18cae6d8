/*
 * Attaches Creo listeners to the session once per graphical run and detaches them later, keeping
 * every attached listener in one static collection so that removal can find them. Installation
 * follows either the configured checkout reminder commands or, when register-new is enabled, the
 * waiting and ignoring command lists. It then adds a model save listener only if the DLL save
 * notifier can be turned on. Both entry points are synchronized on the class, and removal resets
 * the collection to null so a later install can run again.
 */
package com.solneno.cadpdm.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcBase.ActionListener;
import com.ptc.pfc.pfcCommand.UICommand;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class to install both the Creo Parametric session ActionListeners
 * and the Creo Parametric model ActionListeners.
 */
public class PEActionListenerHelper {

	/**
	 * Null means nothing is installed; once the collection exists, it blocks any further install
	 * until removeActionListeners clears it.
	 */
	private static Collection _actionListeners = null;

	private PEActionListenerHelper() { }

	public static synchronized void installActionListeners(Session s)
		throws CADException {
		
		ServiceManager sm = ServiceManagerHolder.get();
		if (sm.isGraphical() && _actionListeners == null) {
			// The collection is created before any listener is added, so even a failure part way
			// through marks the listeners as installed for later calls.
			_actionListeners = new ArrayList();
			try {
				Config cfg = sm.getConfig();
		        PEConfig peCfg = (PEConfig)cfg;
				Approval approval = cfg.getRegisterNewEnable();
				// The checkout reminder commands take precedence; the register-new command lists
				// are used only when the reminder is off and approval is not never.
				if (peCfg.areCommandsEnabledForCheckoutReminder()) {
					/* listen to the configured commands for the checkout reminder */
					List commands = listModelCommandsForCheckoutReminder();
					if (commands != null) {
						int n = commands.size();
						for (int ii = 0; ii < n; ii++) {
							String commandStr = (String)commands.get(ii);
							// A false result means the session has no command by that name, and
							// that case is only logged.
							boolean didCreate = createUIModelCommandBracketListener(s, commandStr);
							if (didCreate) {
								LogHolder.log(Log.HIGH_LEVEL_DEBUG, "Adding model command listener for: ", commandStr, " number: ",
									Integer.valueOf(ii + 1), " of ", Integer.valueOf(n));
							} else {
								LogHolder.log(Log.HIGH_LEVEL_DEBUG, "Failed to add model command listener for: ", commandStr, " number: ",
									Integer.valueOf(ii + 1), " of ", Integer.valueOf(n));
							}								
						}
					}

				} else if (!approval.isNever()) {
					LogHolder.log(Log.DEVELOPER_DEBUG, "Register New: ", approval.toString());
					/* listen to the commands for waiting and for ignoring register new */
					List<String> commands = PEUIModelCommandBracketListener.listModelCommandsForWaiting();
					if (commands != null) {
						for (Iterator<String> iter = commands.iterator(); iter.hasNext(); ) {
							String proCmd = iter.next();
							boolean didCreate = createUIModelCommandBracketListener(s, proCmd);
							if (didCreate) {
								LogHolder.log(Log.HIGH_LEVEL_DEBUG, "Adding model command listener for: ", proCmd);
							} else {
								LogHolder.log(Log.WARNING, "Failed to add model command listener for: ", proCmd);
							}
						}
					}

					commands = PEUIModelCommandBracketListener.listModelCommandsForIgnoringRegisterNew();
					if (commands != null) {
						for (Iterator<String> iter = commands.iterator(); iter.hasNext(); ) {
							String proCmd = iter.next();
							boolean didCreate = createUIModelCommandBracketListener(s, proCmd);
							if (didCreate) {
								LogHolder.log(Log.HIGH_LEVEL_DEBUG, "Adding model command listener for: ", proCmd);
							} else {
								LogHolder.log(Log.WARNING, "Failed to add model command listener for: ", proCmd);
							}
						}
					}
				}				
				
				LogHolder.log(Log.DEVELOPER_DEBUG, "Register New: ", approval.toString());

				/* the PEModelActionListener is only installed if the DLL save notifier is on */
				if (!approval.isNever()) {
					PEDLLHelper h = null;
					try {
						h = PEServiceManagerHolder.get().getPEDLLHelper();
						if (h.isDLLAvailable()) {
							LogHolder.debug("iPEM DLL for Creo loaded");
						}
					} catch (CADPDMException ex) {
						LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
					}
					boolean notifierInDLLAfterModelSavedAllTurnedOn = false;
					try {
						notifierInDLLAfterModelSavedAllTurnedOn = h.turnOnNotifier(PEListenerType.PRO_MDL_SAVE_POST_ALL);
					} catch (Exception ex) {
						LogHolder.log(Log.ERROR, "Unable to set txdpe.dll notifier");
					}
					if (notifierInDLLAfterModelSavedAllTurnedOn) {
						ActionListener al = new PEModelActionListener();
						s.AddActionListener(al);
						_actionListeners.add(al);
					} else {
						LogHolder.log(Log.ERROR, "Not loading PEModelActionListener as txdpe.dll PRO_MDL_SAVE_POST_ALL notifier not set");
					}
				}
			} catch (jxthrowable ex) {
				throw new CADException("Error while installing session action listeners", ex);
			}
		}
	}

	/**
	 * Starts from the configured colon-separated list, appends the add list, then removes each
	 * name in the remove list; List.remove drops only the first match, so list a:b with add a and
	 * remove a gives b, a.
	 */
	private static List listModelCommandsForCheckoutReminder() {
		List result = null;
		ServiceManager sm = ServiceManagerHolder.get();
		Config cfg = sm.getConfig();
		PEConfig peCfg = (PEConfig)cfg;
		String commandList = peCfg.getListCommandsForCheckoutReminder();
		result = StringUtil.splitToList(commandList, ":");
		String addList = peCfg.getAddCommandsForCheckoutReminder();
		String[] addCommands = StringUtil.splitToArray(addList, ":");
		if (addCommands != null) {
			int n = addCommands.length;
			for (int ii = 0; ii < n; ii++) {
				result.add(addCommands[ii]);
			}
		}
		String removeList = peCfg.getRemoveCommandsForCheckoutReminder();
		String[] removeCommands = StringUtil.splitToArray(removeList, ":");
		if (removeCommands != null) {
			int n = removeCommands.length;
			for (int ii = 0; ii < n; ii++) {
				result.remove(removeCommands[ii]);
			}
		}
		return(result);
	}

	private static boolean createUIModelCommandBracketListener(Session s, String commandStr) throws jxthrowable {
		boolean result = false;
		// The same listener is attached to the command and to the session but is stored only once
		// in the collection.
		PEUIModelCommandBracketListener listener = new PEUIModelCommandBracketListener(commandStr);
		UICommand command = s.UIGetCommand(commandStr);
		if (command != null) {
			command.AddActionListener(listener);
			s.AddActionListener(listener);
			_actionListeners.add(listener);
			result = true;
		}
		return(result);
	}

	public static synchronized void removeActionListeners(Session s) throws CADException {
		Config cfg = ServiceManagerHolder.get().getConfig();
		Approval approval = cfg.getRegisterNewEnable();
		// Nothing is removed when register-new approval is never; after a full pass the collection
		// is set to null, but an exception from Creo leaves it in place.
		if (!approval.isNever() && _actionListeners != null) {
			try {
				for (Iterator iter = _actionListeners.iterator(); iter.hasNext(); ) {
					ActionListener al = (ActionListener)iter.next();
					s.RemoveActionListener(al);
				}
			} catch (jxthrowable ex) {
				throw new CADException("Error while removing session action listeners", ex);
			}
			_actionListeners = null;
		}
	}
}
