package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.BackgroundExportHelper;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.CheckOutSelectionValidator;
import com.solneno.cadpdm.DependencyAction;
import com.solneno.cadpdm.DirectoryValidator;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.Validator;
import com.solneno.cadpdm.gui.DirectoryChooserModel;
import com.solneno.cadpdm.gui.DirectoryChooserView;
import com.solneno.cadpdm.gui.FilterModel;
import com.solneno.cadpdm.gui.FilterView;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.SOAInstructionFileHelper;
import com.solneno.cadpdm.soa.SOAOperationElement;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.export.SOABackgroundExportHelper;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserInterruptException;
import com.solneno.util.UserPauseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;

import javax.swing.JFileChooser;

/**
 * A data model for SOA CheckOutCollections.
 *
 */
public class SOACheckOutCollectionModel
  extends SOAOperationCollectionModel
  implements DirectoryChooserModel, FilterModel
{
  private SOAConfigurationView  _soaConfigurationView = null;
  private FilterView            _filterView = null;
  private DirectoryChooserView  _directoryChooserView = null;
  private boolean _disableChangeToBOMDiff  = false;
  private String  _instructionFile         = null;
  private boolean _sendFromPSEOrActiveWorkspace = false;
  

  /**
   * Constructor.
   */
  public SOACheckOutCollectionModel(OperationCollection c
                                    , OperationCollectionColumnModel[] cols
                                    , boolean treeVisible
                                    , boolean disableChangeToBOMDiff)
  {
    super(c, cols, treeVisible);
    _disableChangeToBOMDiff = disableChangeToBOMDiff;
  }
  
  /**
   * Get the constructor argument flag from the current instance that indicates whether setting the 
   * BOM Diff Rule should be disabled.
   * @return the constructor argument flag from the current instance that indicates whether setting the 
   * BOM Diff Rule should be disabled.
   */
  public boolean getDisableChangeToBOMDiff()
  {
    return _disableChangeToBOMDiff;
  }

  /**
   * Casts without checking, so the collection handed to the constructor or to
   * setCollectionToCurrentState must be a CheckOutCollection.
   */
  public CheckOutCollection getCheckOutCollection()
  {
    return (CheckOutCollection)getOperationCollection();
  }

  protected Iterator getOperandIterator()
  {
    // Walks the operands of the current collection, so a collection replaced later through
    // setOperationCollection is the one iterated.
    return IteratorHelper.newOperandIterator(getOperationCollection().getIterator());
  }
  
  /** 
   * Validate the list, display the errors, and return true if valid.
   * @return true if valid.
   */
  public boolean validateSelections()
  {
    boolean result = true;
    
    // When debug validators are off in the config, validation is skipped entirely and the
    // selection counts as valid.
    ServiceManager sm = ServiceManagerHolder.get();
    if (!sm.getConfig().getDebugValidators())
      return result;

    AlertHandler ah = sm.getAlertHandler();
        
    try {
      Validator validator = createSelectionValidator(getCheckOutCollection());
      if (!validator.validate())
        result = false;
    }
    catch (Exception e) {
      // Any exception from building or running the validator is shown to the user and treated as a
      // failed validation, never rethrown.
      ah.alert(e, null);
      result = false;
    }
    
    return result;
  }
  
  /** 
   * Create a validator for the check out selections.
   * @param c the CheckOutCollection to validate.
   * @return a selection Validator.
   */
  protected Validator createSelectionValidator(CheckOutCollection c)
  {
    return new CheckOutSelectionValidator(c);
  }
  
  /** 
   * Set the collection's DependencyAction based upon the state of the collection's
   * "add GRM" flag.  This method will only change the GRM which 
   * means it will change ADD_GRM to BOM_PLUS_GRM or vice versa.
   */
  public void setCollectionDependencyAction()
  {
    // Only the GRM part is decided here: an "add GRM" action stays ADD_GRM and every other action
    // becomes BOM_PLUS_GRM.
    DependencyAction action = DependencyAction.BOM_PLUS_GRM;
    
    if (getCheckOutCollection().getDependencyAction().isAddGRM())
      action = DependencyAction.ADD_GRM;
      
    getCheckOutCollection().setDependencyAction(action);
  }


  /**
   * Set the collection's file names.
   *
   * @throws  UserCancelException if the user canceled the transfer.
   * @throws  CADPDMException if a PDM error occurs.
   */
  public void setCollectionFileNames() throws UserCancelException, CADPDMException
  {
    ServiceManager sm = ServiceManagerHolder.get();
    File d = getCheckOutCollection().getTargetDirectory();
    // The handler is cast to SOAOperationHandler, so this model works only where the configured
    // PDM operation handler is an SOA one.
    SOAOperationHandler iman = (SOAOperationHandler)sm.getPDMOperationHandler();
    iman.updateFileNames(getCheckOutCollection(), iman.newObjectFilterForDirectory(d));
  }
  
  /**
   * Set the current collection to the specified collection
   * and refresh all views and models.
   */
  public void setCollectionToCurrentState(CheckOutCollection collection)
  {
    // The collection is swapped first so the filter, configuration view and directory below all
    // apply to the new collection.
    setOperationCollection(collection);
    
    if (getFilterView() != null)
      getOperationCollection().setFilter(getFilterView().getFilterList());
    
    if (getSOAConfigurationView() != null)
    {
      // The collection is cast to SOACheckOutCollection here, a narrower type than the parameter.
      getSOAConfigurationView().setOperationCollection((SOACheckOutCollection)getOperationCollection(), false);
    }
    
    if (getDirectoryChooserView() != null)
    {
      File dir = getDirectoryChooserView().getSelectedDirectory();
      if (dir != null)
      {
        // Reusing the chooser's current directory as if the user approved it sets the target
        // directory, validates it and fires a data change.
        onDirectoryChooserClosed(JFileChooser.APPROVE_OPTION, dir);
      }
    }
  }
  
  /**
   * Update the OperationCollection by updating filenames to match the selected directory, and
   * updating the DependencyAction based on the "Add GRM" setting.
   *   
   * @throws UserCancelException if the user cancels 
   * @throws CADPDMException if there is a problem
   */
  public void updateOperationCollection() throws UserCancelException, CADPDMException
  {    
    // The dependency action is settled before file names are updated, and the project hook runs
    // last on the updated collection.
    setCollectionDependencyAction();
    setCollectionFileNames();  
    setSyncBomToCad();
  }  
  
  /**
   * Remove all non-display elements, except roots whose CAD type
   * is not a native CAD type.
   */
  protected void removeUnselected()
  {
    getCheckOutCollection().removeAll(
      new ObjectFilter()
      {        
        public Object filter(Object obj)
        {
          CheckOutElement elem = (CheckOutElement)obj;
          // Returning null keeps the element; returning the element marks it for removal.
          if (elem.isDisplay())
            return null;

          // Roots whose CAD type is not native are kept even when not displayed.
          if (elem.isRootOfOperation() && !elem.getCADIdentifier().getCADType().isNativeCAD())
            return null;

          return elem;
        }
      });
  }
  
  /**
   * Implementation of this method is project specific. The default implementation 
   * does nothing.
   */
  protected void setSyncBomToCad() 
  {    
  }
  
  // implement DirectoryChooserModel interface
  public void onDirectoryChooserClosed(int option, File selectedDirectory)
  {
    // Any option other than APPROVE_OPTION, such as a cancel, leaves the collection unchanged and
    // fires nothing.
    if (option == JFileChooser.APPROVE_OPTION)
    {
      getCheckOutCollection().setTargetDirectory(selectedDirectory);
      validateDirectory();
      fireOperationCollectionDataChanged();
    }
  }
  
  public boolean isDirectoryChooserEnabled()
  {
    return true;
  }  

  public File getDefaultDirectory()
  {
    return getCheckOutCollection().getTargetDirectory();
  }

  protected boolean validateDirectory()
  {    
    Validator validator = new DirectoryValidator(getCheckOutCollection().getTargetDirectory());
    // The result only reports validity; the target directory is set even when it fails.
    return validator.validate();
  }
  
  public SOAConfigurationView getSOAConfigurationView()
  {
    return _soaConfigurationView;
  }
  
  public void setSOAConfigurationView(SOAConfigurationView view)
  {
    _soaConfigurationView = view;
  }  
  
  public void initSOAConfigurationView()
  {
    // This assumes the configuration view has been set; with the flag on and no view, this throws
    // NullPointerException.
    if (getDisableChangeToBOMDiff())
    {
      getSOAConfigurationView().setRuleMenuEnabled(false);      
      getSOAConfigurationView().setPreciseIsImpreciseEnabled(false);
      getSOAConfigurationView().setPreciseIsImpreciseMasterEnabled(false);
    }
  }
  
  public void initFilter()
  {
    
  }
  
  public FilterView getFilterView()
  {
    return _filterView;
  }
  
  public void setFilterView(FilterView view)
  {
    _filterView = view;
  }
  
  public void initDirectoryChooser()
  {
    
  }
  
  public DirectoryChooserView getDirectoryChooserView()
  {
    return _directoryChooserView;
  }
  
  public void setDirectoryChooserView(DirectoryChooserView view)
  {
    _directoryChooserView = view;
  }
  
  /** 
   * Copy the left CheckOutCollection models to this one.
   * @param co the CheckOutCollection to copy.
   * @return true if successful.
   */
  public boolean copyModels(CheckOutCollection co)
  {
    // Stays false unless every step completes, including when the user interrupts.
    boolean result = false;
    
    OperationCollection c = getOperationCollection();
    ServiceManager sm = ServiceManagerHolder.get();
    
    try {
      SynchronizationHandler sh = sm.getSynchronizationHandler();
      
      // if the left is AddGRM, add the relations
      // from the left to any common items in the right
      if (c.getDependencyAction().isAddGRM())
      {
        // Relations are copied onto common items before the general copy below, which overrides
        // matching entries in this collection.
        Iterator iter = co.getIterator();
        while(iter.hasNext())
        {
          OperationElement elem = (OperationElement)iter.next();
          CADIdentifier id = PDMIdentifierAdapter.unwrap(elem.getCADIdentifier());
          if(c.contains(id))
          {
            OperationElement targetElem = c.get(id);
            if(((CheckOutElement)elem).isAlwaysPerformStructureSyncing())
              ((CheckOutElement)targetElem).setAlwaysPerformStructureSyncing();
            sh.copyRelations(true, elem, targetElem);
          }
        }
      }
      
      // copy left to right, overriding same entries already in the right, getting families too
      sh.copy(co.getIterator(), c, null, true, true, c.getDependencyAction().isAddGRM());

      // put all operands into a single operation      
      c.setRoots((ObjectFilter)null);      

      // The hasMasterParents result is read by index, so it must line up with this array's order.
      OperationElement[] elems = c.toArray();
      
      // flag elements with master parents as family table generics
      boolean[] hasMP = sm.getPDMOperationHandler().hasMasterParents(elems);       
      for (int ii = 0; ii < hasMP.length; ii++)
      {
        if (hasMP[ii])
          ((SOAOperationElement)elems[ii]).setFamilyTableGeneric(true);
      }

      // update file names
      File d = ((CheckOutCollection)c).getTargetDirectory();
      // File names are refreshed after the copy so the newly added elements are named for the
      // target directory.
      SOAOperationHandler tceng = (SOAOperationHandler)sm.getPDMOperationHandler();      
      tceng.updateFileNames(c, tceng.newObjectFilterForDirectory(d));

      setSyncBomToCad();

      result = true;
    }
    catch (UserInterruptException e) {
      // do nothing
    }
    catch (Exception e) {
      sm.getAlertHandler().alert(e, null);
    }
    
    return result;
  }
  
  public boolean validateSelection()
  {
    // This always returns true; a failed reserve check is only reported through the alert handler.
    boolean result = true;
    
    ServiceManager sm = ServiceManagerHolder.get();
    if (!sm.getConfig().getDebugValidators())
      return result;

    AlertHandler ah = sm.getAlertHandler();
        
    try {
      validateReserve(getOperandIterator());
    }
    catch (Exception e) {
      ah.alert(e, null);
    }
    
    return result;
  }
    
  public void setInstructionFile(String instructionFile)
  {
    _instructionFile = instructionFile;
  }
  public void setIsSendFromPSEOrActiveWorkspace(boolean isFromPSEOrActiveWorkspace)
  {
    _sendFromPSEOrActiveWorkspace = isFromPSEOrActiveWorkspace;
  }
  
  public CheckOutCollection getInstructionFileModels()
      throws UserCancelException
      , UserPauseException
      , FileNotFoundException
      , CADPDMException
  {   
    CheckOutCollection co = null;

    // With no instruction file set, this returns null and the collection is left unchanged.
    if (!ObjectUtil.isEmpty(_instructionFile))
    {
      CheckOutCollection c = (CheckOutCollection)getOperationCollection();     
      co = ServiceManagerHolder.get().newCheckOutCollection();

      co.setBackgroundExportSelection(c.isBackgroundExportSelected());
      co.setDependencyAction(c.getDependencyAction());
      
      // When BOM content is added, the current collection switches to ADD_GRM while the new
      // collection keeps the action copied from it above.
      if (co.getDependencyAction() == DependencyAction.BOM_PLUS_GRM || _sendFromPSEOrActiveWorkspace)
      {
        // here we are adding the BOM content to the new collection since the user selected BOM+GRM
        // plus we need to grab the BOM relations since we cannot just send the instruction file by itself
        boolean bomAddedTo = SOAInstructionFileHelper.addInstructionFileBOMContentsToCollection(co, _instructionFile);
        
        // if we added content, then we want to make sure we sync the CAD with those bom relations after we do the transfer
        if (bomAddedTo)
          c.setDependencyAction(DependencyAction.ADD_GRM);
      }
    }

    return co;
  }
  
  /**
   * If background export has been selected, ensure the display (export) flag
   * is unchecked.
   */
  public void uncheckDisplayFlagForBackgroundExport()
  {
    // Only operands that are CheckOutElements are changed; other operation elements are skipped.
    Iterator iter = getOperandIterator();
    if(getCheckOutCollection().isBackgroundExportSelected()){
    
      while(iter.hasNext())
      {
        OperationElement elemFrom = (OperationElement)iter.next();
        if(elemFrom instanceof CheckOutElement)
        {
          ((CheckOutElement)elemFrom).setDisplay(false);
        }
      }
    }
  }
  
  /**
   * Background export should only be resolved at check in time.
   * Otherwise user cannot chnage the files after reviewing the structure. 
   */
  public void validateBackgroundExport()
  {
    CheckOutCollection collection = getCheckOutCollection();
    if(collection != null 
        && collection.hasBackgroundExportModels(collection.getIterator())
        && !collection.isShowDependencies())
    {
      BackgroundExportHelper bh = new SOABackgroundExportHelper();
      // This second null check always passes, because the outer condition already required a
      // collection.
      if( collection != null)
      {
        // A failed resolve clears any helper set by an earlier call, so a stale helper is not
        // kept.
        if( bh.resolve(collection))
          collection.setBackgroundExportHelper( bh );
        else
          collection.setBackgroundExportHelper( null );
      }
    }
  }
  
  /**
   * Set the current checkout collection's target directory.
   * @param directory the directory to perform the checkout to.
   */
  public void setTargetDirectory(File directory)
  {
    getCheckOutCollection().setTargetDirectory(directory);
  }
} // class
