package com.solneno.ipemsoatwm.gui;

import com.ptc.pfc.pfcModel.Model;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.CheckOutResult;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.gui.FilterPanel;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.SelectionIterator;
import com.solneno.cadpdm.pe.PECADFile;
import com.solneno.cadpdm.pe.PECheckOutCollection;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.PEVersionFileRenameManager;
import com.solneno.cadpdm.pe.gui.PEFileVersionDialog;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.gui.GUIUtil;
import com.solneno.ipemsoa.GetDrawingCommand;
import com.solneno.ipemsoatwm.TCMActionHandler;
import com.solneno.util.LogHolder;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserInterruptException;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;

public class TCMDialog extends OperationCollectionDialog
{
   private FilterPanel _filters = null;

    private static TCMDialog _dialog = null;

    private CheckOutCollection _co = null;

    TCMActionHandler _actionHandler = null;

    private boolean _performUpdateForForeignMdl = true;


    @Override
    public void doOpenVersion()
    {
        ServiceManager sm = ServiceManagerHolder.get ();
        OperationMonitor om = sm.getOperationMonitor ();

        final PEVersionFileRenameManager versionFileRenameManager = PEServiceManagerHolder.get ()
               .getPEVersionFileRenameManager ();
        // copy the collection's items into a separate check-out collection
        _co = null;
        startOperation (true, true);
        try
        {
            TCMDialog dialog = _dialog;
            SyncCollection c = getOperationCollection ();
            _co = sm.newCheckOutCollection ();
            _co.setTargetDirectory (c
                                        .getTargetDirectory ());
            SynchronizationHandler sh = sm.getSynchronizationHandler ();
            sh.copy (c.getIterator (), _co,
                      null, false, false, false);
        }
        catch (CADPDMException e)
        {
            LogHolder.log (99, e);
        }
        CheckOutElement versionElement = null;
        final Collection<CheckOutElement> selectedElems = new ArrayList<CheckOutElement> ();

        Iterator iter = new SelectionIterator (getTable ());
        while (iter.hasNext ())
        {
            OperationElement elem = (OperationElement) iter.next ();
            if (elem.isMaster ())
            {
                //For open_version we need only the version which is right-clicked.
                versionElement = (CheckOutElement) elem;
                selectedElems.add (versionElement);
                break;
            }
        }
        if (versionElement != null)
        {
          if(_actionHandler==null)
          _actionHandler = new TCMActionHandler (_dialog, isInSessionForeignMdlUpdtEnabled());
          om.disable ();
          boolean cancel = true;
          PEFileVersionDialog fileVersionDialog = new PEFileVersionDialog (versionElement);
          GUIUtil.center (fileVersionDialog);
          try
          {
             cancel = fileVersionDialog.activate ();
          }
          catch (InvocationTargetException |InterruptedException e)
          {
             LogHolder.log (0, e);
          }
          // Looked up by CAD identifier in the copy made above; null when the copy failed or did
          // not include this element, and then no in-session check is done before opening.
          final CheckOutElement operandElement = (CheckOutElement) _co.get (versionElement
                 .getCADIdentifier ());
          // The flag returned by the version dialog's activate() is stored as cancel, and the open
          // path runs only when it is true. It stays true if activate() throws, so an interrupted
          // dialog still proceeds to open.
          if(cancel){
             try
             {
                if (operandElement != null)
                {
                   Model mdl = PEModelHelper.getModel (operandElement.getCADIdentifier ());

                   // When another version of the same model is already in session, the alert is
                   // shown and the operation finishes without opening anything.
                   if(mdl != null && showVersionInSessionAlert (versionElement, mdl, false))
                   {
                      PEServiceManagerHolder.get().resetInSessionFiles();
                      checkInSessionStatus (getOperationCollection ());

                      om.disable ();
                      completeTCMOperation ();
                      return;
                   }
                }
             }
             catch (CADPDMException e1)
             {
                LogHolder.log (0, e1);
             }
             // The monitor is disabled before the version dialog is shown and enabled again here,
             // so progress is reported only for the actual open.
             om.enable (_dialog);
             om.start ("com.solneno.ipemsoa.gui.SyncDialog.msgOpen", -1);
             final CheckOutElement finalVersionElement = versionElement;
             // Runs on the worker thread passed to invokeOnSeparateThread; swingr below runs
             // afterwards to refresh the window and finish the operation.
             Runnable r = new Runnable () // open model in instance
             {
                @Override
                public void run ()
                {
                   try
                   {
                      Collection elements = new ArrayList ();
                      elements.add (operandElement);
                      if(_actionHandler==null)
                      _actionHandler = new TCMActionHandler (_dialog, isInSessionForeignMdlUpdtEnabled());

                        // The version to open is renamed through the rename manager before the
                        // open, and the finally block below restores the names even when the open
                        // throws a logged exception.
                        final PECADFile peCADFile = (PECADFile) finalVersionElement.getCADFile();
                        versionFileRenameManager.enableVersionRename( finalVersionElement, peCADFile );  
                        versionFileRenameManager.renameOtherVersionsToCreoUnknownValue();
						// the other versions of the operand now carry the Creo unknown value
                      _actionHandler.openModelInSession (elements);

                      PEServiceManagerHolder.get().resetInSessionFiles();
                      checkInSessionStatus (getOperationCollection ());
                   }
                   catch (CADPDMException |UserInterruptException e)
                   {
                      LogHolder.log (0, e);
                   }
                   finally
                   {
                      // restore the original version file names whether or not the open succeeded
                      versionFileRenameManager.renameVersionsBackToOriginalName();
                   }
                }
             };

             Runnable swingr = new Runnable()
             {
                @Override
                public void run ()
                {
                   LogHolder.log (2, "TCM Thread: Starting RMB Open Version GUI update thread");
                   om.disable ();
                   updateWindow ();
                   // Selects only the one right-clicked version again after the table is rebuilt.
                   addToSelectionLater (selectedElems);
                   completeTCMOperation ();
                }
             };

             // Starting the RMB thread for Open Version
             try
             {
                invokeOnSeparateThread (r, swingr);
             }
             catch (Exception e)
             {
                LogHolder.debug ("Error opening file, ", e);
                LogHolder.log (3, e);
             }
          }
          else
          {
             PEServiceManagerHolder.get().resetInSessionFiles();
             checkInSessionStatus (getOperationCollection ());

             om.disable ();
             completeTCMOperation ();
          }   
       }
      else
      {
         // No master element is selected, so nothing is opened; the in-session status is still
         // refreshed and the operation completed, so the dialog leaves the in-progress state.
         PEServiceManagerHolder.get().resetInSessionFiles();
         checkInSessionStatus (getOperationCollection ());

         om.disable ();
         completeTCMOperation ();
      }
    }
   
   /**
    * Returns true only when an alert was shown because the session holds a different file than the
    * expected one. With showHighestVersion the expected file is the highest associated version,
    * otherwise the operand's own file. Returns false when sessionMdl is null or the files match.
    */
   private boolean showVersionInSessionAlert(CheckOutElement operandElement, Model sessionMdl, boolean showHighestVersion ) 
		   throws CADPDMException{
      boolean result = false;
     if(sessionMdl != null){
      ServiceManager sm = ServiceManagerHolder.get ();
      AlertHandler ah = sm.getAlertHandler ();
      PECADFile operandPECADFile = (PECADFile) operandElement.getCADFile ();
      
      String path = PEModelHelper.getFileName (sessionMdl);
      File sessionFile = new File (path);
      
      // Wrapped as a PECADFile so it can be compared with equals against the operand's file.
      PECADFile sessionPECADFile = new PECADFile (sessionFile);
      //Check if the highest version is actually opened

      String currentFileName = sessionPECADFile.getName();
      String versionFileName = operandPECADFile.getName();
      
      if(showHighestVersion){
         File highestVersion = operandPECADFile.getHighestAssociatedFileVersion ();
         versionFileName = highestVersion.getName();
         PECADFile highestVersionPECADFile = new PECADFile (highestVersion);
         if (highestVersionPECADFile.equals (sessionPECADFile))
         {
            // The version is the same as highest so nothing to confirm
            return result;
         }  
      }else{
         if (sessionPECADFile.equals (operandPECADFile))
         {
            // The version is the same so nothing to confirm
            return result;
         }  
      }
      // Set before the alert is shown, so the caller stops even though the alert offers only an OK
      // button.
      result = true;
      String[] buttons = new String[] { "com.solneno.cadpdm.AbstractAlertHandler.lblOK" };
      String alertDetailsMsg = StringUtil.replace (sm.getResourceBundle (),
               "com.solneno.ipemsoa.gui.TCMDialog.msgConfirmVersionInSession",
               new String[] { currentFileName, versionFileName });
      ah.confirm (2, alertDetailsMsg, buttons);
     }
      return result;
   
   }
   


    @Override
    public void doLoad()
    {
        // The result is discarded; the call is kept only for its side effects.
        SOAServiceManagerHolder.get ();
        final ServiceManager sm = ServiceManagerHolder.get ();
        OperationMonitor om = sm.getOperationMonitor ();
        om.enable (_dialog);
        om.start ("com.solneno.ipemsoa.gui.SyncDialog.msgLoad", -1);

        startOperation (true, true);

        final Collection elements = new ArrayList ();
        Runnable r = new Runnable () // open model in instance
        {
            @Override
            public void run ()
            {
                // The table selection is read inside the worker runnable, so elements is filled
                // only when r runs. swingr runs after r and re-selects the same elements.
                Iterator iter = new SelectionIterator (getTable ());
                while (iter.hasNext ())
                {
                    OperationElement elem = (OperationElement) iter.next ();
                    if (elem.isMaster ())
                    {
                        elements.add (elem);
                    }
                }

                try
                {
                	// The handler is created lazily here and in the other actions, so whichever
                	// action runs first builds it with the current foreign-model setting.
                	if(_actionHandler==null)
                	_actionHandler = new TCMActionHandler(_dialog,isInSessionForeignMdlUpdtEnabled());
                    _actionHandler.loadModelInSession (elements);
                    PEServiceManagerHolder.get().resetInSessionFiles();
                    checkInSessionStatus (getOperationCollection ());
                }
                catch (CADPDMException |UserInterruptException e)
                {
                    LogHolder.log (0, e);
                }
            }
        };

        Runnable swingr = new Runnable()
        {
            @Override
            public void run ()
            {
                LogHolder.log (2, "TCM Thread: Starting RMB load GUI update thread");

                om.disable ();

                updateWindow ();

                addToSelectionLater (elements);

                completeTCMOperation ();
            }
        };

        // Starting the RMB thread for Load
        try
        {
            invokeOnSeparateThread (r, swingr);
        }
        catch (Exception dummy)
        {
            LogHolder.debug ("Error loading files, ", dummy);

            LogHolder.log (3, dummy);
        }
    }
    
    
    /**
     * Gets the drawings of the selected master elements from Teamcenter
     * through the cache manager and refreshes the table afterwards.
     */
    @Override
    public void getDrawings()
    {
    	ServiceManager sm = ServiceManagerHolder.get ();
        final ResourceBundle rb = sm.getResourceBundle ();
    	OperationMonitor om = sm.getOperationMonitor ();
        
        om.enable (_dialog);
        om.start ("com.solneno.ipemsoa.gui.SyncDialog.msgLoad", -1);
                
        final Collection elements = new ArrayList ();
       
        Runnable r = new Runnable() // get Drawings
        {
            @Override
            public void run ()
            {
                try
                {
                	// Runs inside the try, so a failure here or in the command is logged, and the
                	// table refresh and in-session check below still run.
                	doPreprocessForRMBMenu();
                	
                    Iterator iter = new SelectionIterator(getTable());
                    while (iter.hasNext()) {
                        OperationElement elem = (OperationElement) iter.next();
                        if (elem.isMaster()) {
                            elements.add(elem);
                        }
                    }
                    // Only master elements are collected, and the drawings are fetched through the
                    // cache manager.
                    GetDrawingCommand drwCommd = new GetDrawingCommand(rb.getString("com.solneno.cadpdm.soa.GetDrawingCommandHelper.lblGetDrawing"), elements,  GetDrawingCommand.GetDrawing.FROMCACHEMANAGER, false);
                    drwCommd.execute();
                }
                catch (Exception e)
                {
                    LogHolder.log (0, e);
                }
                // Runs on the worker thread after the command, whether it succeeded or failed; the
                // operation monitor is disabled again in swingr.
                refreshTableRowsFromRegistryOnly ();
               ServiceManagerHolder.get ().getOperationMonitor ().disable ();
                
                // Call in-session status check.
               PEServiceManagerHolder.get().resetInSessionFiles();
                checkInSessionStatus (getOperationCollection ());
            }
        };

        Runnable swingr = new Runnable()
        {
            @Override
            public void run ()
            {
                LogHolder.log (2, "TCM Thread: Starting RMB Get Drawings GUI update thread");

                om.disable ();
                
                updateWindow ();

                addToSelectionLater (elements);

                completeTCMOperation ();    

            }
        };

        // Starting the RMB thread for Get Drawing
        try
        {
            invokeOnSeparateThread (r, swingr);
        }
        catch (Exception dummy)
        {
            LogHolder.debug ("Error while getting the drawings from TC, ", dummy);

            LogHolder.log (3, dummy);
        }
        
    }

  @Override
  public boolean isManagerDialog ()
   {
      return true;
   }

   @Override
   public void getPurged(Collection selectedmodels) {
      doPurge (selectedmodels);
   }


    /**
     * Builds a new check-out collection from c's settings, for the update of in-session generics
     * and instances. Returns the handler's result, or false when any exception other than a cancel
     * occurred; that case is alerted and the operation is completed here.
     */
    private boolean populateInSessionInstances (SyncCollection c)
                                        throws UserCancelException
    {  
       boolean result = false;
       LogHolder.log (2, "PERF: Update Button Clicked");
       LogHolder.entering ("SyncDialog.populateInSessionInstances");
       LogHolder.beginPerfSum ();
       ServiceManager sm = ServiceManagerHolder.get();
       AlertHandler ah = sm.getAlertHandler();
       // The operation type is forced to MANAGER before the update, and then the operation is
       // marked in progress.
       if (ServiceManagerHolder.get ().getOperationType () != OperationType.MANAGER)
       {
          ServiceManagerHolder.get ().setOperationType (OperationType.MANAGER);
       }
       setOperationInProgress(true);
       CheckOutResult cor = new CheckOutResult();
       // The result wraps the previous check-out collection; _co is replaced further down, so cor
       // keeps the old one.
       cor.c = _co;
       cor.completedCheckOut = new HashSet();
       cor.completedOpen = new HashSet();
       cor.skippedCheckOut = new HashSet();
       cor.skippedOpen = new HashSet();
       try
       {
      
          CADOperationHandler cad = sm.getCADOperationHandler ();
          // Status is assigned and the isInCAD flags refreshed before the new collection is built.
          cad.assignStatus(c);

          //Update the isInCAD flag in OperationCollectionModel for all the Models
          getOperationCollectionModel ().updateIsInCADFlagForAllModels ();            
                                        
          _co = sm.newCheckOutCollection();
          //Setting Target directory for the collection which has elements for the update.
          if(c.getRootSource() == 0)
             _co.setTargetDirectory(c.getTargetDirectory());
          else{
             PEOperationHandler pe = (PEOperationHandler)sm.getCADOperationHandler();
             _co.setTargetDirectory(pe.getDefaultTargetDirectory());
          }   
          
          ((PECheckOutCollection)_co).setOpenAll(((PECheckOutCollection)c).isOpenAll());
          _co.setShowDependencies(c.isShowDependencies());
          _co.setFilter(_filters.getFilterList());
          ((SOACheckOutCollection)_co).setSOARevConfiguration(((SOACheckOutCollection)c).getSOARevConfiguration());
          
          if (_actionHandler == null)
          {
              _actionHandler = new TCMActionHandler(_dialog,isInSessionForeignMdlUpdtEnabled());
          }
         
          // The flag is inverted, so foreign-model updates are disabled when
          // _performUpdateForForeignMdl is false.
          _actionHandler.disableForenModelUpdate (!_performUpdateForForeignMdl); 
          result =_actionHandler.addGenricsAndInstances();
       }
       catch (UserCancelException e)
         {
            // A cancel is rethrown to the caller without an alert and without completing the
            // operation.
            throw e;
         }
       catch (Exception e)
       {
          sm.setOperationSubType(OperationSubType.UNKNOWN);
          ah.alert(e, "com.solneno.ipemsoa.gui.SyncDialog.msgUpdateFail");
          completeTCMOperation();
       }
       LogHolder.exiting ("TCMDialog.populateInSessionInstances");
       return result;    
    }
    
   
}
