/*
 * Checks that renaming operation elements would not produce the CAD identifier of a model already
 * open in the CAD session. validate walks either the caller's model collection (item-id mode with
 * a non-null collection) or the operands of the operation collection. It skips elements whose item
 * ID is auto-assigned and compares each rename target against getAllModelsInSession. A clash makes
 * validate return false. It is reported either as an error row (original name, original id, new
 * name, new id) or, in item-id mode, by adding the element to the caller's failed collection.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AbstractValidator;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

public class ModelInSessionValidator extends AbstractValidator
{
	/**
	 * Resource bundle key for the default failure message that the first constructor looks up.
	 */
	public final static String MSG_TOBE_MODEL_EXISTS_IN_SESSION = 
		"com.transcendate.cadpdm.soa.ModelInSessionValidator.msgModelExistsInSession";
	
	private final static String LBL_COLUMN_ORIGINAL_OBJECT = 
		"com.solneno.cadpdm.soa.ModelInSessionValidator.lblColumnOrgObject";
	
	private final static String LBL_COLUMN_ORIGINAL_MODEL = 
		"com.solneno.cadpdm.soa.ModelInSessionValidator.lblColumnOrgModel";
	
	private final static String LBL_COLUMN_NEW_OBJECT = 
		"com.solneno.cadpdm.soa.ModelInSessionValidator.lblColumnNewObject";
	
	private final static String LBL_COLUMN_NEW_MODEL = 
		"com.solneno.cadpdm.soa.ModelInSessionValidator.lblColumnNewModel";
	
	private OperationCollection _collection = null;
	private boolean _validateItemIds = false;
	private Collection _validateModelIds = null;
	private Collection _failedModelIds = null;
	private String _validationFailureMessage = null;	
	
	/**
	 * The failure message is read from the service manager's resource bundle.
	 */
	public ModelInSessionValidator (OperationCollection c, boolean validateItemIds,
									Collection validateModelIds, Collection failedModelIds){
		_collection = c;
		_validateItemIds = validateItemIds;
		_validateModelIds = validateModelIds;
		_failedModelIds = failedModelIds;
		
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		
		_validationFailureMessage  = rb.getString(MSG_TOBE_MODEL_EXISTS_IN_SESSION);
	}
	
	/**
	 * Uses the given failure message instead of the resource bundle lookup.
	 */
	public ModelInSessionValidator (OperationCollection c, boolean validateItemIds,
						Collection validateModelIds, Collection failedModelIds,
						String failureMessage){
		
		_collection = c;
		_validateItemIds = validateItemIds;
		_validateModelIds = validateModelIds;
		_failedModelIds = failedModelIds;
		
		_validationFailureMessage  = failureMessage;
	}

    public boolean validate() {
		
		boolean result = true;
		Iterator iter = null;
		
		String[] columnHeader = {
				LBL_COLUMN_ORIGINAL_OBJECT,
				LBL_COLUMN_ORIGINAL_MODEL,
				LBL_COLUMN_NEW_OBJECT,
				LBL_COLUMN_NEW_MODEL
		};
		
		// Elements of _validateModelIds are cast to OperationElement below, so this collection
		// must hold operation elements.
		if(_validateItemIds && _validateModelIds != null){
			iter = _validateModelIds.iterator();
		}else{
			iter = IteratorHelper.newOperandIterator (_collection.getIterator());
		}
		 	
		
		ServiceManager sm = ServiceManagerHolder.get();
		sm.getResourceBundle();
		
		CADOperationHandler cad = sm.getCADOperationHandler();
		try {
			
			// Fetched once, then checked with contains for every element.
			Collection openInSession = cad.getAllModelsInSession();

			while(iter.hasNext()){
			
				OperationElement elem = (OperationElement)iter.next();
				
				// Elements whose item ID is auto-assigned are not checked for clashes.
				if (! ((SOAInfo) elem.getPDMInfo()).isAutoAssignItemID())
				{
					
					CADIdentifier newidTo =  sm.
							newRenameHelper().getToBeRenamedCadIdentifier(elem);
					if (openInSession.contains(newidTo))
					{
						
						result = false;
						
						// Item-id mode collects the failing elements instead of raising error
						// rows.
						if(!_validateItemIds){
						
							OperationElementDisplayName displayNameFormat =
								 new OperationElementDisplayName(elem, false, true);
							
							String newObjectName = displayNameFormat.getDisplayName(true);
							String originalName  = ((CheckInElement)elem).getOriginalDisplayName();	
							
							CADIdentifier originalId = elem.getCADIdentifier();
							
							newError(_validationFailureMessage, columnHeader,
									new Object[]{originalName, originalId, newObjectName, newidTo});
						}else{
							_failedModelIds.add(elem);
						}
					}
				}
				
				
			}
			
		} catch (CADPDMException e) {
			
			// A CAD handler failure is only logged at debug level, and result keeps whatever
			// clashes were found before it. A failure before the first clash therefore returns
			// true.
			LogHolder.log(Log.DEBUG, e);
		}
		
		return result;
	}
}
