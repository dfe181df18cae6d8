package com.solneno.cadpdm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Validates that a model's name does not start or end with a space.
 */
public class ModelNameTrailingSpaceValidator extends AbstractValidator {

	/**
	 * Resource key for the model column header in each reported error.
	 */
	protected static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
	protected static final String MSG_VALIDATION_SPACES_DETAIL = "com.solneno.cadpdm.ModelNameTrailingSpaceValidator.msgValidationSpacesDtl";

	private String _msgValidationSpacesDetail = null;
	
	protected CheckInCollection _collection = null;
	
	/**
	 * Create a validator for checking a particular set of models.
	 */
	public ModelNameTrailingSpaceValidator(CheckInCollection c){
		_collection = c;
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		// The constructor fails early if the bundle lacks the detail message key.
		_msgValidationSpacesDetail = rb.getString(MSG_VALIDATION_SPACES_DETAIL);
	}
	
	public ModelNameTrailingSpaceValidator(CheckInCollection c, String msgValidationSpacesDetail){
		_collection = c;
		_msgValidationSpacesDetail = msgValidationSpacesDetail;	
	}
	

	/**
	 * <p>
	 * Performs validation to ensure models do not have spaces at start and at end of name.
	 * <p>
	 * @return true if valid, false if errors were reported
	 */
	public boolean validate() {
		boolean result = true;
		Collection ambiguousModels = new ArrayList();
		// Offending elements are collected first so one error per model can be reported afterward.
		result = validateNoSpacesAtStartAndEndModelName(ambiguousModels);
		if (result == false) {
			String[] columnHeaders = new String[]{
					LBL_COLUMN_MODEL,
			};
			Iterator iter = ambiguousModels.iterator();
			while (iter.hasNext()){
				newError(_msgValidationSpacesDetail, columnHeaders, new Object[]{iter.next()});
			}
		}
		return result;
	}

	/**
	 * <p>
	 * Validates that no operand model has a space at the start or at the end of its name.
	 * @param ambiguousModels Collection to which the offending elements are added
	 * @return true if no name starts or ends with a space, false otherwise
	 */
	public boolean validateNoSpacesAtStartAndEndModelName(Collection ambiguousModels) {

		boolean result = true;
		final ServiceManager sm = ServiceManagerHolder.get();
		CheckInCollection c = _collection;
		Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
		while (iter.hasNext()) {
			CADIdentifier id;
			String name;
			boolean name_test1;  // space at the start of name 
			boolean name_test2;  // space at the end of name
			OperationElement elem = (OperationElement)iter.next();

			// The operand iterator is rechecked here, so non-operands are skipped even if
			// returned.
			if (elem.isOperand()==false){
				continue;
			}
			
			id = sm.newRenameHelper().getToBeRenamedCadIdentifier(elem);
			name = id.getCADName();
			// An empty name makes charAt(0) throw StringIndexOutOfBoundsException; names are
			// assumed non-empty.
			name_test1 = name.charAt(0)==' ' ? true : false;
			name_test2 = name.charAt(name.length()-1)==' ' ? true : false;
	
			if (name_test1 || name_test2) {
				result = false;
				// All offending models are gathered rather than stopping at the first.
				ambiguousModels.add(elem);
			}
		}
		return result;
	}

}
