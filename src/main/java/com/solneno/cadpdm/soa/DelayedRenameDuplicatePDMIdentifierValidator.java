/*
 * Checks that elements about to be checked in do not end up sharing one PDM identifier. validate
 * walks the operand elements of the collection, skips those whose item ID is assigned
 * automatically, and records the first CAD identifier seen for each PDM identifier. Every later
 * match marks both that first CAD identifier and the current one as duplicates. Each duplicate
 * still found in the collection is reported through newError with its original and new name and
 * identifier, and any such report makes validate return false.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AbstractValidator;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ObjectUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

public class DelayedRenameDuplicatePDMIdentifierValidator  extends AbstractValidator
{  
  public static final String MSG_DUPLICATE_PDM_ID = 
      "com.transcendate.cadpdm.soa.DelayedRenameDuplicatePDMIdentifierValidator.msgDuplicatePDMId";
  
  private static final String LBL_COLUMN_ORIGINAL_OBJECT = 
      "com.solneno.cadpdm.soa.DelayedRenameDuplicatePDMIdentifierValidator.lblColumnOrgObject";
  private static final String LBL_COLUMN_ORIGINAL_MODEL = 
      "com.solneno.cadpdm.soa.DelayedRenameDuplicatePDMIdentifierValidator.lblColumnOrgModel";
  private static final String LBL_COLUMN_NEW_OBJECT = 
      "com.solneno.cadpdm.soa.DelayedRenameDuplicatePDMIdentifierValidator.lblColumnNewObject";
  private static final String LBL_COLUMN_NEW_MODEL = 
      "com.solneno.cadpdm.soa.DelayedRenameDuplicatePDMIdentifierValidator.lblColumnNewModel";
  
  private OperationCollection _collection = null;
  /**
   * The text given to every error, taken either from the resource bundle or from the caller.
   */
  private String _validationFailureMessage = null;
  
  public DelayedRenameDuplicatePDMIdentifierValidator(OperationCollection c)
  {
    super();
    this._collection = c;
    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    this._validationFailureMessage = rb.getString(MSG_DUPLICATE_PDM_ID);
  }
  
  public DelayedRenameDuplicatePDMIdentifierValidator(OperationCollection c, String failureMessage)
  {
    super();
    _collection = c;
    ServiceManagerHolder.get().getResourceBundle();
    this._validationFailureMessage = failureMessage;
  }
  
  @Override
  public boolean validate()
  {
    boolean result = true;
    ServiceManagerHolder.get().getResourceBundle();
    // maps each PDM identifier to the first CAD identifier that uses it
    Map pdmIDMap = new HashMap(_collection.getSize());

    ServiceManager sm = ServiceManagerHolder.get();
    Collection cadIdsWithDuplicatePdmId = new HashSet();
    String[] columnHeader = new String[]
    { LBL_COLUMN_ORIGINAL_OBJECT, LBL_COLUMN_ORIGINAL_MODEL, LBL_COLUMN_NEW_OBJECT, LBL_COLUMN_NEW_MODEL };
         Iterator iter = IteratorHelper.newOperandIterator(_collection.getIterator());
         while (iter.hasNext()) {
           OperationElement elem = (OperationElement)iter.next();
      // Elements whose item ID is auto-assigned are never entered in the map, so they are never
      // reported.
      if (((SOAInfo)elem.getPDMInfo()).isAutoAssignItemID())
      {
        continue;
      }
      sm.newRenameHelper().getToBeRenamedCadIdentifier(elem);
      PDMIdentifier pdmID = elem.getPDMInfo().getPDMIdentifier();
      // The lookup depends on PDMIdentifier equality and hash code, since the map is a HashMap.
      CADIdentifier cadIDOther = (CADIdentifier) pdmIDMap.get(pdmID);
      // For example, if A, B and C all map to P, A is stored in the map, B adds A and B to the
      // set, and C adds C while A is already there, so three errors are raised.
      if (cadIDOther != null)
      {
        cadIdsWithDuplicatePdmId.add(cadIDOther);
        cadIdsWithDuplicatePdmId.add(elem.getCADIdentifier());
      }
      else
      {
        pdmIDMap.put(pdmID, elem.getCADIdentifier());
      }
    }
    if (!ObjectUtil.isEmpty(cadIdsWithDuplicatePdmId))
    {
      iter = cadIdsWithDuplicatePdmId.iterator();
      while (iter.hasNext())
      {
        CADIdentifier id = (CADIdentifier) iter.next();
        // An identifier no longer found in the collection is passed over, with no error and no
        // change to the result.
        OperationElement elem = _collection.get(id);
        if (elem != null)
        { 
          CADIdentifier newidTo = sm.newRenameHelper().getToBeRenamedCadIdentifier(elem);
          OperationElementDisplayName displayNameFormat = new OperationElementDisplayName(elem, false, true);
          String newName = displayNameFormat.getDisplayName(true);
          CADIdentifier originalId = elem.getCADIdentifier();
          String originalName = ((CheckInElement)elem).getOriginalDisplayName();
          result = false;
          // The column labels are passed as resource keys, with one row of values for each
          // duplicate.
          newError(_validationFailureMessage, columnHeader, new Object[]
          { originalName, originalId, newName, newidTo });
        }

      }
    }
    return result;
  }

}
