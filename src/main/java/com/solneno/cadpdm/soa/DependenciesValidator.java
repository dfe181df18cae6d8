package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AbstractValidator;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Validates that all dependencies are in the collection
 */
public class DependenciesValidator extends AbstractValidator {

  /**
   * Column header key passed to ListPrinter, not a resolved string; the printer is left to resolve
   * it.
   */
  protected static final String LBL_COLUMN_MODEL =
    "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
  protected static final String MSG_MISSINGCHILD_ERROR =
    "com.solneno.cadpdm.soa.DependenciesValidator.msgMissingChildErr";
  protected static final String MSG_MISSINGCHILD_DETAIL =
    "com.solneno.cadpdm.soa.DependenciesValidator.msgMissingChildDtl";
  protected static final String MSG_MISSINGCHILD_WARNING =
    "com.solneno.cadpdm.soa.DependenciesValidator.msgMissingChildWrn";
  
  /**
   * Resolved message texts, taken from the resource bundle or from the caller; never re-read after
   * construction.
   */
  private String _msgMissingChildDetail = null;
  private String _msgMissingChildWarning = null;
  private CheckInCollection _collection=null;
  
  /**
   * Constructor takes the CheckInCollection to validate as an argument
   */
  public DependenciesValidator(CheckInCollection c) {
    _collection=c;
    ResourceBundle resourceBundle = ServiceManagerHolder.get().getResourceBundle();
    _msgMissingChildDetail = resourceBundle.getString(MSG_MISSINGCHILD_DETAIL);
    _msgMissingChildWarning = resourceBundle.getString(MSG_MISSINGCHILD_WARNING);
  }

  /**
   * Constructor takes the CheckInCollection to validate and the messages to use as arguments
   */
  public DependenciesValidator(CheckInCollection c, String msgMissingChildWarning, String msgMissingChildDetail) {
    _collection=c;
    _msgMissingChildDetail = msgMissingChildDetail;
    _msgMissingChildWarning = msgMissingChildWarning;
  }

  /**
   * Validates the dependencies of the collection
   */
  @Override
  public boolean validate() {
    boolean result = true;
    try {
      // If ignore always then return success
      Approval ignore = ServiceManagerHolder.get().getConfig().getCheckInIgnoreMissing();
      if (ignore.isAlways()) { return true; }

      result = validateDependencies(_collection);
    } catch(Exception e) {
      LogHolder.log(Log.ERROR,e);
      result = false;
    }
    return result; 
  }


  //***************************************************************************
  /**
   * For all references, if the child is not in the collection then
   * display a dialog and set the result code to false
   */
  public boolean validateDependencies(OperationCollection c) throws Exception {
    boolean result = true;
    ServiceManager sm = ServiceManagerHolder.get();
    AlertHandler ah = sm.getAlertHandler();
    try {
      // If ignore always then return success
      Approval ignore = sm.getConfig().getCheckInIgnoreMissing();
      if (ignore.isAlways()) { return result; }

      // A HashSet, so a child referenced by several parents is listed once, provided CADIdentifier
      // has value equality.
      Set missing = new HashSet();
      if(identifyMissingDependencies(c,missing)) {

        // Create a printer to print the missing elements
        String[] columnHeaders = { LBL_COLUMN_MODEL };
        MessagePrinter mp = new ListPrinter(_msgMissingChildDetail,missing,columnHeaders);

        // Config value 2 makes missing children a hard failure; every other non-always value asks
        // the user or records warnings.
        switch(ignore.getInt()) {
        // A missing child is an error let's report this
          case Approval.NEVER_INT:
            if (!suppressGeneralMessage()) {
              // Error key is passed unresolved, unlike the detail and warning texts, which were
              // resolved up front.
              ah.alert(AlertHandler.ERROR,MSG_MISSINGCHILD_ERROR,mp);
            } else {
              for (Iterator iter = missing.iterator(); iter.hasNext(); ) {
                newError(_msgMissingChildDetail, columnHeaders, new Object[]{iter.next()});
              }
            }
            result = false;
            break;

          default:
            if (!suppressGeneralMessage()) {
              // Otherwise ask the user
              result = ah.confirmOKCancel(AlertHandler.WARNING,_msgMissingChildWarning,mp);
            } else {
              // With no dialog to confirm, warnings alone still fail the validation.
              result = false;
              for (Iterator iter = missing.iterator(); iter.hasNext(); ) {
                newWarning(_msgMissingChildWarning, columnHeaders, new Object[]{iter.next()});
              }
            }
            break;
        }
      }

      return result;
    } catch(Exception e) {
      throw e;
    }
  }

  //***************************************************************************
  /**
   * Find all missing child elements and add them to missingChildren. Return
   * true if some missing children were found.
   */
  public boolean identifyMissingDependencies(OperationCollection c, Collection missing) throws CADPDMException {
    boolean result = false;
    Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
    while(iter.hasNext()) {
      OperationElement elem = (OperationElement)iter.next();
      if(!elem.isRelatedDrawingFromCAD() && !elem.isRelatedDrawingFromPDM()) {
        CADRelation[] relations = elem.getRelations();
        int n = relations.length;
        for(int i=0;i<n;i++) {
          CADIdentifier id = relations[i].getChild();
          // getAny finds the child whether or not it is an operand; null means the child is absent
          // from the collection.
          OperationElement child = c.getAny(id);
          if(child == null) {
            missing.add(id);
            result = true;
          } else if (isNonOperandModelNotInTC(child)) {
            SOAConfig icfg=(SOAConfig)ServiceManagerHolder.get().getConfig();
            // With DIC checkout enabled, JT-sourced models are accepted without a dataset.
            if(icfg.getCheckoutEnableDIC() && child.isModelFromJT()) {
              continue;
            }
            id = getModelCADIdentifier(child);
            missing.add(id);
            result = true;
          }
        }
      }
    }
    return result;
  }
  
  /**
   * test to see if a non-operand model has no existing dataset in Teamcenter.
   * @param child the element to test
   * @return true if the child is a non-operand without an existing dataset
   * @throws CADPDMException 
   */
  protected boolean isNonOperandModelNotInTC(OperationElement child) throws CADPDMException {
	boolean result = false;
	if (!child.isOperand()) {
	  
	  // Test to see if the non-operand is in Teamcenter.
	  // If it is not in Teamcenter return true to indicate a missing model.
	  result = (SOADatasetHelper.getExistingDataset(child) == null);
	}
	return result;

  }
  /**
   * Get the CADIdentifier to report for a missing model
   * @param opElem the missing model
   * @return the identifier to report
   */
  protected CADIdentifier getModelCADIdentifier(OperationElement opElem) {
	return opElem.getCADIdentifier();  
  }

  //***************************************************************************
  /**
   * For all references, if the child is not in the collection then
   * return a message for display in a dialog, otherwise return null
   */
  public MessagePrinter getMessageForValidateDependencies(OperationCollection c) throws Exception {
    MessagePrinter result = null;
    ServiceManager sm = ServiceManagerHolder.get();
    sm.getResourceBundle();
    try {
      // If ignore always then return success
      Approval ignore = sm.getConfig().getCheckInIgnoreMissing();
      if (ignore.isAlways()) { return result; }

      Set missing = new HashSet();
      if(identifyMissingDependencies(c,missing)) {

        // Create a printer to print the missing elements
        String[] columnHeaders = { LBL_COLUMN_MODEL };
        MessagePrinter mp = new ListPrinter(_msgMissingChildDetail,missing,columnHeaders);
        result = mp;
      }
      return result;
    } catch(Exception e) {
      throw e;
    }
  }
}
