/*
 * Creo command bracket listener bound to one command name. Before the command runs, it adds the
 * command to the wait list and sets the ignore-register-new flag when the configured lists contain
 * it, then may run a checkout reminder for the model in use. After the command, it reverses those
 * two steps. The static _activeId is shared by every instance and skips before-processing while a
 * reminder is running. Both list methods rebuild their lists from PEConfig on each call by
 * splitting on ":".
 */
package com.solneno.cadpdm.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcCommand.DefaultUICommandBracketListener;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.ipemsoa.Operations;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.util.List;

public class PEUIModelCommandBracketListener
    extends DefaultUICommandBracketListener {
  private String _cmdName = null;
  /**
   * Static, so shared by all listeners; it is non-null only while
   * doCheckOutFromCREOSessionInteractions runs, so a command fired from inside that call skips its
   * before-processing.
   */
  private static CADIdentifier _activeId = null;

  public PEUIModelCommandBracketListener(String cmdName) {
    this._cmdName = cmdName;
  }


  /**
   * There is no _activeId check here, so the wait-list removal and flag reset run even when
   * OnBeforeCommand skipped its own steps.
   */
  public void OnAfterCommand()
    throws jxthrowable {
    List commands = listModelCommandsForWaiting();
    if ((commands != null) && (commands.contains(_cmdName))) {
      Operations.removeProCmdToCompleteFirstBeforeAskingCreateNew(this._cmdName);
    }

    commands = listModelCommandsForIgnoringRegisterNew();
    if ((commands != null) && (commands.contains(_cmdName))) {
      Operations.setIgnoreProComRegisterNew(false);
    }
  }


  public void OnBeforeCommand()
    throws jxthrowable {
    if (_activeId == null) {      // Check above returns false if another command has thrown before
// this one finished.

      LogHolder.log(Log.DEVELOPER_DEBUG, getClass().getName(), ": Before command for: ", _cmdName);

      List commands = listModelCommandsForWaiting();
      if ((commands != null) && (commands.contains(_cmdName))) {
        Operations.addProCmdToCompleteFirstBeforeAskingCreateNew(this._cmdName);
      }

      commands = listModelCommandsForIgnoringRegisterNew();
      if ((commands != null) && (commands.contains(_cmdName))) {
        Operations.setIgnoreProComRegisterNew(true);
      }

      ServiceManager sm = ServiceManagerHolder.get();
      PEConfig peCfg = (PEConfig) sm.getConfig();
      // The cast assumes the configured Config is a PEConfig; the reminder runs only when that
      // setting enables it.
      if (peCfg.areCommandsEnabledForCheckoutReminder()) {
// Get Session object to get Models
        Session s = null;

        try {
          s = PEServiceManagerHolder.get().getSession();
          if (s != null) {
            Model activeModel;
            CADIdentifier activeId = null;
            CADIdentifier currentId = null;

            // The active model and the current model are both looked up, because either may be
            // missing and they can differ.
            activeModel = s.GetActiveModel();
            if (activeModel != null) {
              activeId = PEModelHelper.getCADIdentifier(activeModel);
              LogHolder.log(Log.DEVELOPER_DEBUG, getClass().getName(), ": Active Model: ", activeId);
            } else {
              LogHolder.log(Log.DEVELOPER_DEBUG, getClass().getName(), ": No Active Model");
            }

            Model currentModel;
            Model mdls[] = null;
            currentModel = null;

            mdls = PEModelHelper.getCurrentModel();
            if (mdls != null) {
              // Only the first element of the returned array is used as the current model.
              currentModel = mdls[0];
              currentId = PEModelHelper.getCADIdentifier(currentModel);
              LogHolder.log(Log.DEVELOPER_DEBUG, getClass().getName(), ": Current Model: ", currentId);
            } else {
              LogHolder.log(Log.DEVELOPER_DEBUG, getClass().getName(), ": No Current Model");
            }

            CADIdentifier processingId = null;

            // With no active model, the current id is used. When both ids exist and are equal, the
            // current id is used. Otherwise the active id is used, even if its id came back null.
            // For example, active A with current B processes A.
            if (activeModel == null) {
              processingId = currentId;
            } else if ((activeId == null) || (currentId == null) | !activeId.equals(currentId)) {
              processingId = activeId;
            } else {
              processingId = currentId;
            }


            if (isCheckoutReminderType(processingId)) {
              try {
                // Set before the call and cleared in finally, so the guard above resets even when
                // the checkout throws.
                _activeId = processingId;
                Operations.doCheckOutFromCREOSessionInteractions(processingId, false);
              } finally {
                _activeId = null;
              }
            }
          }
        } catch (CADPDMException e) {
          // Only CADPDMException is caught and logged; a jxthrowable propagates out of
          // OnBeforeCommand.
          LogHolder.log(Log.DEVELOPER_DEBUG, getClass().getName(), ": Error: ", e);
        }
      }
    } else {
      LogHolder.log(Log.DEVELOPER_DEBUG, getClass().getName(), ": Another command thrown before current one finished: ", _cmdName);
    }
  }

/**
   * List of commands that must complete before asking to create new models.
   * @return the configured wait commands plus any additional ones
   */
		public static List<String> listModelCommandsForWaiting() {
		    List result = null;

		    ServiceManager sm = ServiceManagerHolder.get();
		    Config cfg = sm.getConfig();
		    PEConfig peCfg = (PEConfig) cfg;

		    // Example: a wait list of "a:b" and additional commands "c" give [a, b, c]. The
		    // additional commands are appended to the list that splitToList returns.
		    result = StringUtil.splitToList(peCfg.getListOfWaitCommands(), ":");

		    String addCommands[] = StringUtil.splitToArray(peCfg.getAddCommandsForWaiting(), ":");

		    if (addCommands != null) {
		      int n = addCommands.length;
		      for (int ii = 0; ii < n; ii++) {
		        result.add(addCommands[ii]);
		      }
		    }

		    return result;
		  }

		  /**
		   * These are commands during which register new is ignored.
		   * @return the configured ignore commands plus any additional ones
		   */
		  public static List<String> listModelCommandsForIgnoringRegisterNew() {
		    List result = null;

		    ServiceManager sm = ServiceManagerHolder.get();
		    Config cfg = sm.getConfig();
		    PEConfig peCfg = (PEConfig) cfg;

		    // Same construction as listModelCommandsForWaiting, using the register-new ignore
		    // settings instead.
		    result = StringUtil.splitToList(peCfg.getListOfRegisterNewCommandsIgnore(), ":");

		    String addCommands[] = StringUtil.splitToArray(peCfg.getAddCommandsRegisterNewIgnore(), ":");

		    if (addCommands != null) {
		      int n = addCommands.length;
		      for (int ii = 0; ii < n; ii++) {
		        result.add(addCommands[ii]);
		      }
		    }

		    return result;
		  }


/**
 * Not all models require checkout before.
 * @param cadId
 * @return true if the model type gets a checkout reminder
 */
private boolean isCheckoutReminderType(CADIdentifier cadId) {
    boolean result = false;

    // An empty id yields false. Otherwise the result is true when any of the twelve model-type
    // checks matches.
    if (!ObjectUtil.isEmpty(cadId)) {
      if (PEModelHelper.isPart(cadId) || PEModelHelper.isAssembly(cadId) || PEModelHelper.isDrawing(cadId) || PEModelHelper.isFormat(cadId) ||
          PEModelHelper.isSketch(cadId) || PEModelHelper.isLayout(cadId) || PEModelHelper.isMfg(cadId) || PEModelHelper.isMarkup(cadId) ||
          PEModelHelper.isDiagram(cadId) || PEModelHelper.isGPH(cadId) || PEModelHelper.isReport(cadId) || PEModelHelper.isCEM(cadId)) {
        result = true;
      }
    }

    return result;
  }
}
