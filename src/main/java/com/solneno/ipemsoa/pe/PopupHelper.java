/*
 * Adds right-click popup commands for PDM work on a Creo session: BOM exclusion and inclusion,
 * getting drawings, save-as, save-as-below, check-out, cancel check-out and check-out history. It
 * also supplies the checks and actions behind those commands. install registers each command with
 * an action listener and a second listener. The can...DisplayPopupMenu methods read the session's
 * current selection buffer and return ACCESS_AVAILABLE or ACCESS_UNAVAILABLE. The do... methods
 * read the same buffer, collect the selected models and pass them to Operations. The class keeps
 * no state of its own, and most failures are logged rather than thrown.
 */
package com.solneno.ipemsoa.pe;

import com.ptc.cipjava.XInvalidSeqIndex;
import com.ptc.cipjava.intseq;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAssembly.Assembly;
import com.ptc.pfc.pfcAssembly.ComponentPath;
import com.ptc.pfc.pfcCommand.CommandAccess;
import com.ptc.pfc.pfcCommand.UICommand;
import com.ptc.pfc.pfcComponentFeat.ComponentFeat;
import com.ptc.pfc.pfcExceptions.XToolkitCantAccess;
import com.ptc.pfc.pfcFeature.Feature;
import com.ptc.pfc.pfcFeature.FeatureStatus;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSelect.SelectionBuffer;
import com.ptc.pfc.pfcSelect.Selections;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcWindow.Window;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.Stamp;
import com.solneno.cadpdm.pe.PEConfig;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEModelTreeSelectionHelper;
import com.solneno.cadpdm.pe.PEParameterHelper;
import com.solneno.cadpdm.pe.PEServiceManager;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.ipemsoa.Operations;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A static-only holder; every method takes its input from the Session passed in or from the
 * service-manager holders.
 */
public class PopupHelper {
   /**
    * Each NAME constant is used both as the command name in UICreateCommand and as the label key
    * in Designate, and each HELP constant is the help key; both are looked up in the message file
    * passed to Designate.
    */
   private static final String CMD_RMB_TEAMCENTER_EXCLUDE_NAME = "txd_RMBTeamcenterExcludeCreo4";
   private static final String CMD_RMB_TEAMCENTER_EXCLUDE_HELP = "txd_RMBTeamcenterExcludeHelp";

   private static final String CMD_RMB_TEAMCENTER_INCLUDE_NAME = "txd_RMBTeamcenterIncludeCreo4";
   private static final String CMD_RMB_TEAMCENTER_INCLUDE_HELP = "txd_RMBTeamcenterIncludeHelp";

   /**
    * The ICON constants are passed to SetIcon; the exclude and include commands get no icon.
    */
   private static final String CMD_RMB_TEAMCENTER_GET_DRAWINGS_NAME = "txd_RMBTeamcenterGetDrawings";
   private static final String CMD_RMB_TEAMCENTER_GET_DRAWINGS_HELP = "txd_RMBTeamcenterGetDrawingsHelp";
   private static final String CMD_RMB_TEAMCENTER_GET_DRAWINGS_ICON = "txd_GetDrawing.png";

   private static final String CMD_RMB_TEAMCENTER_SAVE_AS_NAME = "txd_RMBTeamcenterSaveAs";
   private static final String CMD_RMB_TEAMCENTER_SAVE_AS_HELP = "txd_RMBTeamcenterSaveAsHelp";
   private static final String CMD_RMB_TEAMCENTER_SAVE_AS_ICON = "txd_SaveAs.png";

   private static final String CMD_RMB_TEAMCENTER_SAVE_AS_BELOW_NAME = "txd_RMBTeamcenterSaveAsBelow";
   private static final String CMD_RMB_TEAMCENTER_SAVE_AS_BELOW_HELP = "txd_RMBTeamcenterSaveAsBelowHelp";
   private static final String CMD_RMB_TEAMCENTER_SAVE_AS_BELOW_ICON = "txd_SaveAs.png";

   private static final String CMD_RMB_TEAMCENTER_CHECK_OUT_NAME = "txd_RMBTeamcenterCO";
   private static final String CMD_RMB_TEAMCENTER_CHECK_OUT_HELP = "txd_RMBTeamcenterCOHelp";
   private static final String CMD_RMB_TEAMCENTER_CHECK_OUT_ICON = "txd_Checkout.png";

   private static final String CMD_RMB_TEAMCENTER_CANCEL_CHECK_OUT_NAME = "txd_RMBTeamcenterCancelCO";
   private static final String CMD_RMB_TEAMCENTER_CANCEL_CHECK_OUT_HELP = "txd_RMBTeamcenterCancelCOHelp";
   private static final String CMD_RMB_TEAMCENTER_CANCEL_CHECK_OUT_ICON = "txd_CancelCheckout.png";
   
   private static final String CMD_RMB_TEAMCENTER_CHECK_OUT_HISTORY_NAME = "txd_RMBTeamcenterCOHistory";
   private static final String CMD_RMB_TEAMCENTER_CHECK_OUT_HISTORY_HELP = "txd_RMBTeamcenterCOHistoryHelp";
   private static final String CMD_RMB_TEAMCENTER_CHECK_OUT_HISTORY_ICON = "txd_CheckoutHistory.png";
   
   /**
    * Selects which rule selectionsValid applies to each element that passes its checks: Checkout
    * needs an element not checked out by the user, CancelCheckout needs one checked out by the
    * user, and CheckoutHistory accepts any such element.
    */
   public enum RMBType {
	   Checkout,
	   CheckoutHistory,
	   CancelCheckout
   }

   private PopupHelper() {
      // Prevent instantiation.
      super();
   }

   /**
    * Registers every popup command with the session in four steps: create it with its action
    * listener, set the icon where there is one, designate its label and help from the message
    * file, then add the second listener. It must run before getExcludeBOMPopupCommandName or
    * getIncludeBOMPopupCommandName can find their commands. Toolkit failures propagate to the
    * caller as jxthrowable, and a failure partway through leaves the earlier commands registered.
    */
   public static void install() throws CADException, jxthrowable {
      final PEServiceManager pesm = PEServiceManagerHolder.get();
      final ServiceManager sm = ServiceManagerHolder.get();
      final Session s = pesm.getSession();
      final Config cfg = sm.getConfig();
      // The exclude and include commands are created only when the configuration enables BOM
      // exclusion. The cast assumes the service manager's config is a PEConfig; any other config
      // type throws ClassCastException here.
      if (((PEConfig) cfg).getExcludeFromBOMEnable()) {
         // Each listener receives the same Session instance so that it can later call back into
         // the static checks and actions of this class.
         final UICommand rmbTeamcenterExcludeCommand =
               s.UICreateCommand(CMD_RMB_TEAMCENTER_EXCLUDE_NAME, new ExcludeBOMCommandActionListener(s));
         // Designate takes the message file, the label key, the help key and a description, and
         // the description is left null for every command.
         rmbTeamcenterExcludeCommand.Designate("txd_imanmsg.txt", CMD_RMB_TEAMCENTER_EXCLUDE_NAME,
               CMD_RMB_TEAMCENTER_EXCLUDE_HELP, null);
         rmbTeamcenterExcludeCommand.AddActionListener(new ExcludeBOMCommandAccessListener(s));
         LogHolder.log(Log.DEVELOPER_DEBUG, "Created Teamcenter exclude popup");

         final UICommand rmbTeamcenterIncludeCommand =
               s.UICreateCommand(CMD_RMB_TEAMCENTER_INCLUDE_NAME, new IncludeBOMCommandActionListener(s));
         rmbTeamcenterIncludeCommand.Designate("txd_imanmsg.txt", CMD_RMB_TEAMCENTER_INCLUDE_NAME,
               CMD_RMB_TEAMCENTER_INCLUDE_HELP, null);
         rmbTeamcenterIncludeCommand.AddActionListener(new IncludeBOMCommandAccessListener(s));
         LogHolder.log(Log.DEVELOPER_DEBUG, "Created Teamcenter include popup");
      }

      // The remaining commands are registered whatever the configuration, in the same order of
      // calls as above.
      final UICommand rmbTeamcenterGetDrawingsCommand =
            s.UICreateCommand(CMD_RMB_TEAMCENTER_GET_DRAWINGS_NAME, new GetDrawingsCommandActionListener(s));
      rmbTeamcenterGetDrawingsCommand.SetIcon(CMD_RMB_TEAMCENTER_GET_DRAWINGS_ICON);
      rmbTeamcenterGetDrawingsCommand.Designate("txd_imanmsg.txt", CMD_RMB_TEAMCENTER_GET_DRAWINGS_NAME,
            CMD_RMB_TEAMCENTER_GET_DRAWINGS_HELP, null);
      rmbTeamcenterGetDrawingsCommand.AddActionListener(new GetDrawingsCommandAccessListener(s));
      LogHolder.log(Log.DEVELOPER_DEBUG, "Created Teamcenter get drawings popup");

      final UICommand rmbTeamcenterSaveAsCommand =
            s.UICreateCommand(CMD_RMB_TEAMCENTER_SAVE_AS_NAME, new SaveAsCommandActionListener(s));
      rmbTeamcenterSaveAsCommand.SetIcon(CMD_RMB_TEAMCENTER_SAVE_AS_ICON);
      rmbTeamcenterSaveAsCommand.Designate("txd_imanmsg.txt", CMD_RMB_TEAMCENTER_SAVE_AS_NAME,
            CMD_RMB_TEAMCENTER_SAVE_AS_HELP, null);
      rmbTeamcenterSaveAsCommand.AddActionListener(new SaveAsCommandAccessListener(s));
      LogHolder.log(Log.DEVELOPER_DEBUG, "Created Teamcenter save as popup");

      final UICommand rmbTeamcenterSaveAsBelowCommand =
            s.UICreateCommand(CMD_RMB_TEAMCENTER_SAVE_AS_BELOW_NAME, new SaveAsBelowCommandActionListener(s));
      rmbTeamcenterSaveAsBelowCommand.SetIcon(CMD_RMB_TEAMCENTER_SAVE_AS_BELOW_ICON);
      rmbTeamcenterSaveAsBelowCommand.Designate("txd_imanmsg.txt", CMD_RMB_TEAMCENTER_SAVE_AS_BELOW_NAME,
            CMD_RMB_TEAMCENTER_SAVE_AS_BELOW_HELP, null);
      rmbTeamcenterSaveAsBelowCommand.AddActionListener(new SaveAsBelowCommandAccessListener(s));
      LogHolder.log(Log.DEVELOPER_DEBUG, "Created Teamcenter save as below popup");

      final UICommand rmbTeamcenterCheckoutCommand =
            s.UICreateCommand(CMD_RMB_TEAMCENTER_CHECK_OUT_NAME, new RMBCheckoutCommandActionListener(s));
      rmbTeamcenterCheckoutCommand.SetIcon(CMD_RMB_TEAMCENTER_CHECK_OUT_ICON);
      rmbTeamcenterCheckoutCommand.Designate("txd_imanmsg.txt", CMD_RMB_TEAMCENTER_CHECK_OUT_NAME,
            CMD_RMB_TEAMCENTER_CHECK_OUT_HELP, null);
      rmbTeamcenterCheckoutCommand.AddActionListener(new RMBCheckoutCommandAccessListener(s));
      LogHolder.log(Log.DEVELOPER_DEBUG, "Created Teamcenter RMB Checkout popup");

      final UICommand rmbTeamcenterCheckoutHistoryCommand =
    		  s.UICreateCommand(CMD_RMB_TEAMCENTER_CHECK_OUT_HISTORY_NAME, new RMBCheckoutHistoryCommandActionListener(s));
      rmbTeamcenterCheckoutHistoryCommand.SetIcon(CMD_RMB_TEAMCENTER_CHECK_OUT_HISTORY_ICON);
      rmbTeamcenterCheckoutHistoryCommand.Designate("txd_imanmsg.txt", CMD_RMB_TEAMCENTER_CHECK_OUT_HISTORY_NAME,
            CMD_RMB_TEAMCENTER_CHECK_OUT_HISTORY_HELP, null);
      rmbTeamcenterCheckoutHistoryCommand.AddActionListener(new RMBCheckoutHistoryCommandAccessListener(s));
      LogHolder.log(Log.DEVELOPER_DEBUG, "Created Teamcenter RMB Checkout History popup");
      
      final UICommand rmbTeamcenterCancelCheckoutCommand =
            s.UICreateCommand(CMD_RMB_TEAMCENTER_CANCEL_CHECK_OUT_NAME, new RMBCancelCheckoutCommandActionListener(s));
      rmbTeamcenterCancelCheckoutCommand.SetIcon(CMD_RMB_TEAMCENTER_CANCEL_CHECK_OUT_ICON);
      rmbTeamcenterCancelCheckoutCommand.Designate("txd_imanmsg.txt", CMD_RMB_TEAMCENTER_CANCEL_CHECK_OUT_NAME,
            CMD_RMB_TEAMCENTER_CANCEL_CHECK_OUT_HELP, null);
      rmbTeamcenterCancelCheckoutCommand.AddActionListener(new RMBCancelCheckoutCommandAccessListener(s));
      LogHolder.log(Log.DEVELOPER_DEBUG, "Created Teamcenter RMB Cancel Checkout popup");
   }

   /**
    * Looks up the registered exclude command and returns its toString form. It returns null when
    * the lookup throws jxthrowable, with a warning logged. The command exists only after install
    * has run with BOM exclusion enabled.
    */
   public static String getExcludeBOMPopupCommandName(final Session s) {
      String result = null;
      try {
         result = s.UIGetCommand(CMD_RMB_TEAMCENTER_EXCLUDE_NAME).toString();
      }
      catch (jxthrowable e) {
         LogHolder.log(Log.WARNING, "Can not get ", CMD_RMB_TEAMCENTER_EXCLUDE_NAME);
      }
      return result;
   }

   /**
    * Same lookup as getExcludeBOMPopupCommandName, for the include command, with the same null
    * result when the lookup throws jxthrowable.
    */
   public static String getIncludeBOMPopupCommandName(final Session s) {
      String result = null;
      try {
         result = s.UIGetCommand(CMD_RMB_TEAMCENTER_INCLUDE_NAME).toString();
      }
      catch (jxthrowable e) {
         LogHolder.log(Log.WARNING, "Can not get ", CMD_RMB_TEAMCENTER_INCLUDE_NAME);
      }
      return result;
   }

   /**
    * Decides whether the exclude or include popup is offered. The current model must be an
    * assembly, and every selection must be a native model. A selected assembly or part is judged
    * by whether its BOM parameter paramName needs setting to expectedParamValue.
    * XToolkitCantAccess leaves the result unavailable without logging, and any other exception is
    * logged and also yields unavailable.
    */
   public static CommandAccess canIncludeOrExcludeDisplayPopupMenu(final Session session,
         final String paramName, final String expectedParamValue) {
      CommandAccess result = CommandAccess.ACCESS_UNAVAILABLE;
      try {
         final Model currentMdl = session.GetCurrentModel();
         if (currentMdl != null) {
            final CADIdentifier currentId = PEModelHelper.getCADIdentifier(currentMdl);
            // Only an open assembly can carry the component-level BOM parameters; for a current
            // part or any other type the popup stays unavailable.
            if (PEModelHelper.isAssembly(currentId)) {
               final SelectionBuffer selectionBuffer = session.GetCurrentSelectionBuffer();
               if (selectionBuffer != null) {
                  final Selections selections = selectionBuffer.GetContents();
                  if (selections != null) {
                     final int numOfSelections = selections.getarraysize();
                     if (selections != null && numOfSelections >= 1) {
                        // result is overwritten only by a selection that reaches a decision, so
                        // the last such selection wins. For example, suppose a first direct
                        // component needs an update and yields available, and a second needs none:
                        // result stays available.
                        for (int ii = 0; ii < numOfSelections; ii++) {
                           final Model mdl = PEModelTreeSelectionHelper.getModelFromSelection(selections, ii);
                           // A null or non-native model anywhere in the selection makes the whole
                           // popup unavailable and stops the loop.
                           if (mdl != null && PEModelHelper.isNativeModel(mdl)) {
                              if (mdl != null) {
                                 final CADIdentifier id = PEModelHelper.getCADIdentifier(mdl);
                                 // Selecting the open assembly itself stops the loop without
                                 // changing result. If it is the first selection, the answer is
                                 // unavailable; otherwise the earlier decision stands.
                                 if (id.equals(currentId)) {
                                    LogHolder.log(Log.DEVELOPER_DEBUG,
                                       "Popup command unavailable because models match");
                                    break;
                                 }
                                 else if (PEModelHelper.isAssembly(id) || PEModelHelper.isPart(id)) {
                                    final ComponentPath cp = selections.get(ii).GetPath();
                                    if (cp != null) {
                                       final intseq intSeq = cp.GetComponentIds();
                                       // A path with two or more component ids means the component
                                       // sits below a sub-assembly rather than directly in the
                                       // root. Such a selection makes the popup unavailable and
                                       // ends the loop.
                                       if (intSeq.getarraysize() >= 2) {
                                          result = CommandAccess.ACCESS_UNAVAILABLE;
                                          break;
                                       }
                                       final Assembly assembly = cp.GetRoot();
                                       // The parameter is checked on the root assembly along the
                                       // selected component path. When no change is needed, result
                                       // is left as it was.
                                       if (PEParameterHelper.addOrUpdateBOMParamNeeded(assembly, session, intSeq,
                                             paramName, expectedParamValue)) {
                                          // When expectedParamValue equals the exclusion "false"
                                          // value, ignoring case, the parameter must already exist
                                          // for the popup to be offered. For any other expected
                                          // value, needing an update is enough.
                                          if (PEParameterHelper.doesBOMParamExist(assembly, session, intSeq, paramName)
                                                || !expectedParamValue
                                                      .equalsIgnoreCase(PEParameterHelper.getExclusionParameterValueFalse())) {
                                             result = CommandAccess.ACCESS_AVAILABLE;
                                          }
                                          else {
                                             result = CommandAccess.ACCESS_UNAVAILABLE;
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                           else {
                              // Reached for a null or non-native model.
                              result = CommandAccess.ACCESS_UNAVAILABLE;
                              break;
                           }
                        }
                     }
                     else {
                        result = CommandAccess.ACCESS_UNAVAILABLE;
                     }
                  }
                  else {
                     result = CommandAccess.ACCESS_UNAVAILABLE;
                  }
               }
               else {
                  result = CommandAccess.ACCESS_UNAVAILABLE;
               }
            }
            else {
               result = CommandAccess.ACCESS_UNAVAILABLE;
            }
         }
         else {
            result = CommandAccess.ACCESS_UNAVAILABLE;
         }
      }
      catch (XToolkitCantAccess e) {
         // Nothing be done, this can indicate we are just not in the correct RMB.
      }
      catch (Exception e) {
         LogHolder.log(Log.WARNING, e);
      }
      return result;
   }

   /**
    * Offers get-drawings only when every selection resolves to a native model and at least one
    * selection is a registered assembly or part. For example, take a registered part plus an
    * unregistered assembly: the result is available. Any non-native selection gives unavailable.
    */
   public static CommandAccess canGetDrawingsDisplayPopupMenu(final Session session) {
      CommandAccess result = CommandAccess.ACCESS_UNAVAILABLE;
      try {
         final SelectionBuffer selectionBuffer = session.GetCurrentSelectionBuffer();
         if (selectionBuffer == null) {
            return result;
         }

         final Selections selections = selectionBuffer.GetContents();
         if (selections == null) {
            return result;
         }

         final int numOfSelections = selections.getarraysize();
         if (selections == null || numOfSelections < 1) {
            return result;
         }

         // allModelsFound is cleared by the first unusable selection.
         // foundAssemblyOrPartRegistered is set by any registered assembly or part and is never
         // cleared.
         boolean allModelsFound = true;
         boolean foundAssemblyOrPartRegistered = false;
         for (int ii = 0; ii < numOfSelections; ii++) {
            final Model mdl = PEModelTreeSelectionHelper.getModelFromSelection(selections, ii);
            // The loop stops at the first null or non-native model, so later selections are not
            // inspected.
            if (mdl == null || !PEModelHelper.isNativeModel(mdl)) {
               allModelsFound = false;
               break;
            }
            final CADIdentifier id = PEModelHelper.getCADIdentifier(mdl);
            if (PEModelHelper.isAssembly(id) || PEModelHelper.isPart(id)) {
               // Unregistered assemblies and parts, and models of other types, neither enable nor
               // block the command as long as they are native.
               if (PEModelHelper.isModelRegistered(mdl)) {
                  foundAssemblyOrPartRegistered = true;
               }
            }
         }

         if (allModelsFound && foundAssemblyOrPartRegistered) {
            result = CommandAccess.ACCESS_AVAILABLE;
         }
      }
      catch (XToolkitCantAccess e) {
         // Nothing be done, this can indicate we are just not in the correct RMB.
      }
      catch (Exception e) {
         LogHolder.log(Log.WARNING, e);
      }
      return result;
   }

   /**
    * Save-as and save-as-below share one rule: exactly one native selection whose component, if it
    * is a direct child of the root, has an acceptable feature status.
    */
   public static CommandAccess canSaveAsDisplayPopupMenu(final Session session) {
      return isAsmOrPrtSelectionValid(session);
   }

   public static CommandAccess canSaveAsBelowDisplayPopupMenu(final Session session) {
      return isAsmOrPrtSelectionValid(session);
   }

   /**
    * Check-out uses the multi-selection rule of selectionsValid with RMBType.Checkout: any number
    * of selections of at least one.
    */
   public static CommandAccess canCheckoutDisplayPopupMenu(final Session session) {
      return areSelectionsValid(session, RMBType.Checkout);
   }

   // Suppress warnings
   @SuppressWarnings("unchecked")
   public static boolean doCheckouts(final Session session) {
	      // doCheckouts gathers the non-null models from the current selection and hands them to
	      // Operations.performCheckouts. Selections that yield no model are skipped silently. The
	      // method returns true only if at least one model was passed on and the call did not
	      // throw. Any exception is logged and gives false.
	      boolean result = false;
	      try {
	         final SelectionBuffer selectionBuffer = session.GetCurrentSelectionBuffer();
	         if (selectionBuffer != null) {
	            final Selections selections = selectionBuffer.GetContents();
	            if (selections != null) {
	               final int numOfSelections = selections.getarraysize();
	               final Collection<Model> selectedModels = new ArrayList<Model>();
	               if (numOfSelections > 0) {
	                  for (int ii = 0; ii < numOfSelections; ii++) {
	                     final Model mdl = PEModelTreeSelectionHelper.getModelFromSelection(selections, ii);
	                     if (mdl != null) {
	                        selectedModels.add(mdl);
	                     }
	                  }
	                  if (ObjectUtil.isEmpty(selectedModels) == false) {
						 Operations.performCheckouts(selectedModels);
	                     result = true;
	                  }
	               }
	            }
	         }
	      }
	      catch (Exception e) {
	         LogHolder.log(Log.WARNING, e);
	      }
	      return result;
   }
     
   /**
    * History uses isSelectionValid, which rejects anything but exactly one selection.
    */
   public static CommandAccess canCheckoutHistoryDisplayPopupMenu(final Session session) {
      return isSelectionValid(session, RMBType.CheckoutHistory);
    }

   // Suppress warnings
   @SuppressWarnings("unchecked")
   public static boolean doCheckoutHistory(final Session session) {
	      // doCheckoutHistory collects the models the same way as doCheckouts and passes them to
	      // Operations.performCheckoutHistory. It returns true only when a non-empty collection
	      // was handed over without an exception.
	      boolean result = false;
	      try {
	         final SelectionBuffer selectionBuffer = session.GetCurrentSelectionBuffer();
	         if (selectionBuffer != null) {
	            final Selections selections = selectionBuffer.GetContents();
	            if (selections != null) {
	               final int numOfSelections = selections.getarraysize();
	               final Collection<Model> selectedModels = new ArrayList<Model>();
	               if (numOfSelections > 0) {
	                  for (int ii = 0; ii < numOfSelections; ii++) {
	                     final Model mdl = PEModelTreeSelectionHelper.getModelFromSelection(selections, ii);
	                     if (mdl != null) {
	                        selectedModels.add(mdl);
	                     }
	                  }
	                  if (ObjectUtil.isEmpty(selectedModels) == false) {
					     Operations.performCheckoutHistory(selectedModels);
	                     result = true;
	                  }
	               }
	            }
	         }
	      }
	      catch (Exception e) {
	         LogHolder.log(Log.WARNING, e);
	      }
	      return result;
   }
	   
   /**
    * Cancel check-out uses the multi-selection rule with RMBType.CancelCheckout, so it is offered
    * when a selected element is checked out by the logged-in user.
    */
   public static CommandAccess canCancelCheckoutDisplayPopupMenu(final Session session) {
      return areSelectionsValid(session, RMBType.CancelCheckout);
   }

   // Suppress warnings
   @SuppressWarnings("unchecked")
   public static boolean doCancelCheckouts(final Session session) {
      // doCancelCheckouts collects the non-null selected models and passes them to
      // Operations.performCancelCheckouts. An empty selection, or one where no selection yields a
      // model, returns false without calling Operations.
      boolean result = false;
      try {
         final SelectionBuffer selectionBuffer = session.GetCurrentSelectionBuffer();	      
         if (selectionBuffer != null) {
            final Selections selections = selectionBuffer.GetContents();
            if (selections != null) {
               final int numOfSelections = selections.getarraysize();
               final Collection<Model> selectedModels = new ArrayList<Model>();
               if (numOfSelections > 0) {
                  for (int ii = 0; ii < numOfSelections; ii++) {
                     final Model mdl = PEModelTreeSelectionHelper.getModelFromSelection(selections, ii);
                     if (mdl != null) {
                        selectedModels.add(mdl);
                     }
                  }
                  if (ObjectUtil.isEmpty(selectedModels) == false) {
					 Operations.performCancelCheckouts(selectedModels);
                     result = true;
                  }
               }
            }
         }
      }
      catch (Exception e) {
         LogHolder.log(Log.WARNING, e);
      }
      return result;	   
	}
	 

   /**
    * Acts on the session's current model rather than the selection. It does nothing unless the
    * PEConfig enables commands for the checkout reminder. It returns true once
    * Operations.doCheckOutFromCREOSessionInteractions has run for that model's CAD identifier with
    * false as its second argument.
    */
   @SuppressWarnings("unused")
   public static boolean doCheckoutReminder(final Session session) {
      boolean result = false;
      try {
         final ServiceManager sm = ServiceManagerHolder.get();
         final Config cfg = sm.getConfig();
         final PEConfig peCfg = (PEConfig) cfg;
         if (peCfg.areCommandsEnabledForCheckoutReminder()) {
            final Model mdl = session.GetCurrentModel();
            try {
               // A CADPDMException from the identifier lookup or the check-out call is logged here
               // and leaves result false, while the outer catch still handles other exceptions.
               final CADIdentifier cadId = PEModelHelper.getCADIdentifier(mdl);
               Operations.doCheckOutFromCREOSessionInteractions(cadId, false);
               result = true;
            }
            catch (CADPDMException e) {
               LogHolder.log(Log.WARNING, e);
            }
         }
      }
      catch (Exception e) {
         LogHolder.log(Log.WARNING, e);
      }
      return result;
   }

   /**
    * Writes the exclusion parameter with the true value when setExclusion is set, and with the
    * false value otherwise. The parameter is written on the root assembly for each selected
    * component that has a component path. Selections without a path are only logged.
    */
   @SuppressWarnings("unused")
   public static boolean changeBOMExclusion(final boolean setExclusion, final Session session) {
      boolean result = false;
      try {
         final SelectionBuffer selectionBuffer = session.GetCurrentSelectionBuffer();
         if (selectionBuffer != null) {
            final Selections selections = selectionBuffer.GetContents();
            if (selections != null) {
               final int numOfSelections = selections.getarraysize();
               if (numOfSelections > 0) {
                  for (int ii = 0; ii < numOfSelections; ii++) {
                     final Model mdl = PEModelTreeSelectionHelper.getModelFromSelection(selections, ii);
                     // A selection that yields no CAD identifier is skipped for the parameter
                     // write, but the window refresh below still runs for it.
                     final CADIdentifier id = PEModelHelper.getCADIdentifier(mdl);
                     if (id != null) {
                        LogHolder.log(Log.DEVELOPER_DEBUG, "Selected Model: ", id);
                        // Only works for a component selected within an assembly.
                        final ComponentPath cp = selections.get(ii).GetPath();
                        if (cp != null) {
                           final intseq intSeq = cp.GetComponentIds();
                           final Assembly assembly = cp.GetRoot();
                           if (setExclusion) {
                              PEParameterHelper.addOrUpdateBOMParam(assembly, session, intSeq,
                                    PEParameterHelper.getExclusionParameterName(),
                                    PEParameterHelper.getExclusionParameterValueTrue());
                           }
                           else {
                              PEParameterHelper.addOrUpdateBOMParam(assembly, session, intSeq,
                                    PEParameterHelper.getExclusionParameterName(),
                                    PEParameterHelper.getExclusionParameterValueFalse());
                           }
                        }
                     }
                     // Runs once per selection, inside the loop: the current window is activated
                     // and, when it shows a model, repainted so that the changed parameter is
                     // reflected.
                     final Window window = session.GetCurrentWindow();
                     if (window != null) {
                        window.Activate();
                        final Model winMdl = window.GetModel();
                        if (winMdl != null) {
                           window.Repaint();
                        }
                     }
                  }
               }
            }
         }
      }
      catch (Exception e) {
         LogHolder.log(Log.WARNING, e);
      }
      return result;
   }

   // Suppress warnings
   @SuppressWarnings("unchecked")
   public static boolean doGetDrawings(final Session session) {
      // doGetDrawings gathers the non-null selected models and passes them to
      // Operations.performGetDrawings. It returns true only when at least one model was handed
      // over and no exception occurred.
      boolean result = false;
      try {
         final SelectionBuffer selectionBuffer = session.GetCurrentSelectionBuffer();
         if (selectionBuffer != null) {
            final Selections selections = session.GetCurrentSelectionBuffer().GetContents();
            if (selections != null) {
               final int numOfSelections = selections.getarraysize();
               final Collection<Model> selectedModels = new ArrayList<Model>();
               if (numOfSelections > 0) {
                  for (int ii = 0; ii < numOfSelections; ii++) {
                     final Model mdl = PEModelTreeSelectionHelper.getModelFromSelection(selections, ii);
                     if (mdl != null) {
                        selectedModels.add(mdl);
                     }
                  }
                  if (ObjectUtil.isEmpty(selectedModels) == false) {
					 Operations.performGetDrawings(selectedModels);
                     result = true;
                  }
               }
            }
         }
      }
      catch (Exception e) {
         LogHolder.log(Log.WARNING, e);
      }
      return result;
   }

   /**
    * The selection only gates the call: Operations.checkInAs receives no model, just the three
    * flags, which here are true, true, false. Save-as-below passes true, false, true instead.
    */
   public static boolean doSaveAs(final Session session) {
      boolean result = false;
      try {
         if (areSelections(session)) {
			Operations.checkInAs(true, true, false);
         }
      }
      catch (Exception e) {
         LogHolder.log(Log.WARNING, e);
      }
      return result;
   }

   public static boolean doSaveAsBelow(final Session session) {
      boolean result = false;
      try {
         if (areSelections(session)) {
			Operations.checkInAs(true, false, true);
         }
      }
      catch (Exception e) {
         LogHolder.log(Log.WARNING, e);
      }
      return result;
   }

   // Suppress warnings
   @SuppressWarnings("unused")
   private static CommandAccess isAsmOrPrtSelectionValid(final Session session) {
      // Returns unavailable unless there is exactly one selection. Since the buffer or contents
      // may be null, numOfSelections stays 0 in that case and the method falls through to
      // unavailable.
      CommandAccess result = CommandAccess.ACCESS_UNAVAILABLE;
      try {
         Selections selections = null;
         int numOfSelections = 0;
         final SelectionBuffer selectionBuffer = session.GetCurrentSelectionBuffer();
         if (selectionBuffer != null) {
            selections = selectionBuffer.GetContents();
            if (selections != null) {
               numOfSelections = selections.getarraysize();
               if (selections == null || numOfSelections < 1) {
                  return result;
               }

               // A multiple selection is refused outright, so the loop below sees exactly one
               // entry.
               if (numOfSelections > 1) {
                  return result;
               }
            }
         }

         if (numOfSelections > 0) {
            boolean allModelsFound = true;
            boolean foundNonAssemblyOrPart = false;
            for (int ii = 0; ii < numOfSelections; ii++) {
               final Model mdl = PEModelTreeSelectionHelper.getModelFromSelection(selections, ii);
               // A null or non-native model blocks the command.
               if (mdl == null || !PEModelHelper.isNativeModel(mdl)) {
                  allModelsFound = false;
                  break;
               }
               final CADIdentifier id = PEModelHelper.getCADIdentifier(mdl);
               // Native models that are neither assembly nor part pass through without a status
               // check and leave the result available.
               if (PEModelHelper.isAssembly(id) || PEModelHelper.isPart(id)) {
                  // A valid model selection for a save as; refine it by the component status.
                  final ComponentPath cp = selections.get(ii).GetPath();
                  if (cp != null) {
                     final intseq intSeq = cp.GetComponentIds();
                     // Paths with two or more component ids skip the status check entirely, so
                     // only a direct child of the root assembly, or an empty path, is examined
                     // here.
                     if (intSeq.getarraysize() < 2) {
                        // Have a top level assembly selection path.
                        final Assembly assembly = cp.GetRoot();
                        // An empty id sequence makes get(0) throw XInvalidSeqIndex, which the
                        // catch below turns into ACCESS_AVAILABLE.
                        final Feature feature = assembly.GetFeatureById(intSeq.get(0));
                        if (feature instanceof ComponentFeat) {
                           final ComponentFeat componentFeat = (ComponentFeat) feature;
                           final FeatureStatus featureStatus = componentFeat.GetStatus();
                           // Active, program-suppressed, simplified-rep-suppressed and
                           // unregenerated components are accepted. Any other status, for example
                           // a plain suppressed component, clears allModelsFound and makes the
                           // command unavailable.
                           if (featureStatus == FeatureStatus.FEAT_ACTIVE
                                 || featureStatus == FeatureStatus.FEAT_PROGRAM_SUPPRESSED
                                 || featureStatus == FeatureStatus.FEAT_SIMP_REP_SUPPRESSED
                                 || featureStatus == FeatureStatus.FEAT_UNREGENERATED) {
                              // It is OK to do the operation on this.
                           }
                           else {
                              // It's not OK to do the operation on this.
                              allModelsFound = false;
                           }
                        }
                     }
                  }
                  else {
                     // No component path available for this selection.
                     if (numOfSelections != 1) {
                        foundNonAssemblyOrPart = true;
                        break;
                     }
                  }
               }
            }

            // Both flags must agree for the single selection to be offered save-as.
            if (allModelsFound && !foundNonAssemblyOrPart) {
               result = CommandAccess.ACCESS_AVAILABLE;
            }
         }
      }
      catch (XToolkitCantAccess e) {
         // Nothing be done, this can indicate we are just not in the correct RMB.
      }
      catch (XInvalidSeqIndex e) {
         // Thrown for a top level assembly selection without component ids; treated as safe to Save As.
         result = CommandAccess.ACCESS_AVAILABLE;
      }
      catch (Exception e) {
         LogHolder.log(Log.WARNING, e);
      }
      return result;
   }

   /**
    * True when the current selection buffer holds at least one entry of any kind. The entries are
    * not resolved to models, and errors are logged and give false.
    */
   private static boolean areSelections(final Session session) {
      boolean result = false;
      try {
         final SelectionBuffer selectionBuffer = session.GetCurrentSelectionBuffer();
         if (selectionBuffer != null) {
            final Selections selections = selectionBuffer.GetContents();
            if (selections != null) {
               final int numOfSelections = selections.getarraysize();
               if (numOfSelections > 0) {
                  result = true; // Just any selection.
               }
            }
         }
      }
      catch (Exception e) {
         LogHolder.log(Log.WARNING, e);
      }
      return result;
   }

   /**
    * Passes moreThanOne as true, which in selectionsValid means exactly one selection is required.
    */
   private static CommandAccess isSelectionValid(final Session session, final RMBType rmbType) {
      return selectionsValid(session, true, rmbType);
   }
   
   /**
    * Passes moreThanOne as false, so any number of selections of one or more is accepted.
    */
   private static CommandAccess areSelectionsValid(final Session session, final RMBType rmbType) {
      return selectionsValid(session, false, rmbType);
   }

   // Suppress warnings
   @SuppressWarnings("unused")
   private static CommandAccess selectionsValid(final Session session, final boolean moreThanOne, final RMBType rmbType) {
      // Decides availability of the check-out family of popups from the selection, the PDM
      // connection and the registry. First, every selection must resolve to a model with a CAD
      // identifier. When connected, registered native models are collected into a
      // CheckOutCollection and the elements are tested against rmbType. When not connected,
      // availability only requires that not every selection is unregistered.
      CommandAccess result = CommandAccess.ACCESS_UNAVAILABLE;
      // The service manager is fetched outside the try, so a failure here propagates to the caller
      // instead of being logged.
      final ServiceManager sm = ServiceManagerHolder.get();
      try {
         int numOfSelections = 0;
         Selections selections = null;
         final SelectionBuffer selectionBuffer = session.GetCurrentSelectionBuffer();
         if (selectionBuffer != null) {
            selections = selectionBuffer.GetContents();
            if (selections != null) {
               numOfSelections = selections.getarraysize();
               // With moreThanOne true, both zero and several selections return unavailable; with
               // false, only zero does.
               if (moreThanOne) {
                  if (selections == null || numOfSelections < 1) {
                     return result; // No selection.
                  }

                  if (numOfSelections > 1) {
                     return result; // More than 1 selection.
                  }
               }
               else {
                  if (selections == null || numOfSelections < 1) {
                     return result; // No selection.
                  }
               }
            }
         }

         // numOfSelections stays 0 when the buffer or its contents are null, which leaves result
         // unavailable.
         if (numOfSelections > 0) {
            boolean allModelsFound = true;
            for (int ii = 0; ii < numOfSelections; ii++) {
               final Model mdl = PEModelTreeSelectionHelper.getModelFromSelection(selections, ii);
               if (mdl == null) {
                  allModelsFound = false;
                  break;
               }
               final CADIdentifier id = PEModelHelper.getCADIdentifier(mdl);
               if (id == null) {
                  allModelsFound = false;
                  break;
               }
            }

            // Prepare and test the entries.
            // But only in registered Mode.
            final SOAConnection connection = (SOAConnection) sm.getPDMConnection();
            // The collection is created lazily on the first registered model while connected, and
            // it uses the check-in filter. If no selection qualifies, c stays null and the
            // connected branch below cannot make the command available.
            CheckOutCollection c = null;
            if (allModelsFound) {
               for (int ii = 0; ii < numOfSelections; ii++) {
                  final Model mdl = PEModelTreeSelectionHelper.getModelFromSelection(selections, ii);
                  final CADIdentifier id = PEModelHelper.getCADIdentifier(mdl);
                  // The model is re-read from the selection and its identifier recomputed, because
                  // the first loop kept no per-selection state.
                  if (PEModelHelper.isModelRegistered(mdl) && connection.isConnected()) {
                     if (c == null) {
                        c = sm.newCheckOutCollection();
                        c.setFilter(sm.getFilterManager().getCheckInFilter());
                     }
                     final CheckOutCollection checkInCollection = c;
                     sm.getFilterManager().getCheckInOperandFilter();
                     // Only native registered models become elements. Master elements go in as
                     // roots and all others as ordinary members, which is why two separate
                     // iterators are walked later.
                     if (PEModelHelper.isNativeModel(mdl) && PEModelHelper.isModelRegistered(mdl)) {
                        final OperationElement elem = checkInCollection.newOperationElement(id);
                        PEModelHelper.initOperationElement(mdl, elem);
                        if (!elem.isMaster()) {
                           checkInCollection.add(elem);
                        }
                        else {
                           checkInCollection.addRoot(elem);
                        }
                     }
                  }
               }
            }

            // The connection state is read again here, so it decides between the connected and
            // disconnected branches independently of the collection loop above.
            if (allModelsFound && connection.isConnected()) {
               boolean foundOneNotCheckedOutByUser = false;
               if (c != null && c.getSize() > 0) {
                  // The login user's name is compared against the registry's check-out owner. An
                  // empty name leaves foundOneNotCheckedOutByUser false and the command
                  // unavailable.
                  final String loginUser = connection.getUser().get_user_name();
                  if (ObjectUtil.isEmpty(loginUser) == false) {
                     Iterator iter = c.getIterator();
                     while (iter.hasNext()) {
                        final OperationElement elem = (OperationElement) iter.next();
                        final Model mdl = PEModelHelper.getModel(elem);
                        // Only elements for which Operations.isGenericFromTC returns a Stamp are
                        // tested against rmbType; elements with a null stamp are ignored.
                        final Stamp testStamp = Operations.isGenericFromTC(c, elem, mdl, false);
                        if (testStamp != null) {
                        	// Despite its name, foundOneNotCheckedOutByUser simply records that
                        	// one element matched the rule of rmbType. For CancelCheckout it is
                        	// set when an element is checked out by the user.
                        	if (rmbType == RMBType.Checkout) {
		                        if ( !sm.getRegistry().isCheckedOutByUser(elem, loginUser) ) {
		                           foundOneNotCheckedOutByUser = true;
		                           break;
		                        }
                           } else if (rmbType == RMBType.CancelCheckout) {
		                        if ( sm.getRegistry().isCheckedOutByUser(elem, loginUser) ) {
			                           foundOneNotCheckedOutByUser = true;
			                           break;
			                    }
                           } else if (rmbType == RMBType.CheckoutHistory) {
	                           // For CheckoutHistory, any element with a stamp is enough to offer
	                           // the command.
	                           foundOneNotCheckedOutByUser = true;
	                           break;
                           }
                        }
                     }
                     // The root-only iterator is walked only when the first pass found no match,
                     // applying the same per-type rules to the master elements.
                     if (!foundOneNotCheckedOutByUser) {
                        iter = c.getIteratorRootOnly();
                        while (iter.hasNext()) {
                           final OperationElement elem = (OperationElement) iter.next();
                           final Model mdl = PEModelHelper.getModel(elem);
                           final Stamp testStamp = Operations.isGenericFromTC(c, elem, mdl, false);
                           if (testStamp != null) {
    	                        if (rmbType == RMBType.Checkout) {
                                    if ( !sm.getRegistry().isCheckedOutByUser(elem, loginUser) ) {
                                       foundOneNotCheckedOutByUser = true;
                                       break;
                                    }
    	                        }
                                else if (rmbType == RMBType.CancelCheckout) {
				                     if ( sm.getRegistry().isCheckedOutByUser(elem, loginUser) ) {
		                                 foundOneNotCheckedOutByUser = true;
		                                 break;
		                             }
	                            }
                                else if (rmbType == RMBType.CheckoutHistory) {
	                                    foundOneNotCheckedOutByUser = true;
	                                    break;
	                            }
                            }
                        }
                     }
                  }

                  // One matching element anywhere in either pass makes the popup available.
                  if (foundOneNotCheckedOutByUser) {
                     result = CommandAccess.ACCESS_AVAILABLE;
                  }
               }
            }
            else if (allModelsFound && connection.isConnected() == false) {
	              // Not connected: available unless every selection is unregistered.
               int countOfUnregistered = 0;
               // For example, take three selections of which one is unregistered: the count is 1,
               // which differs from 3, so the result is available. With all three unregistered,
               // the count equals 3 and the result stays unavailable.
               for (int ii = 0; ii < numOfSelections; ii++) {
                  final Model mdl = PEModelTreeSelectionHelper.getModelFromSelection(selections, ii);
                  if (mdl != null) {
                     if (PEModelHelper.isModelRegistered(mdl) == false) {
                        countOfUnregistered = countOfUnregistered + 1;
                     }
                  }
               }
               if (countOfUnregistered != numOfSelections) {
                  result = CommandAccess.ACCESS_AVAILABLE;
               }
            }
            else if (allModelsFound) {
              result = CommandAccess.ACCESS_AVAILABLE;
            }
         }
      }
      catch (XToolkitCantAccess e) {
         // Nothing be done, this can indicate we are just not in the correct RMB.
      }
      catch (XInvalidSeqIndex e) {
         // Thrown from the Creo API for a top level assembly selection.
         result = CommandAccess.ACCESS_AVAILABLE;
      }
      catch (Exception e) {
         LogHolder.log(Log.WARNING, e);
      }
      return result;
   }
}
