/*
 * Holds one component-level constraint found under a root operation element: the name path from
 * the root to the constrained model, the operation element that carries the constraint, and the
 * Pro/E model it is constrained to.
 */
package com.solneno.cadpdm.pe;

import com.ptc.pfc.pfcModel.Model;
import com.solneno.cadpdm.OperationElement;

public class PEConstraintComponent {
	private OperationElement _rootElem = null;
	private String[] _pathFromRootToModelWithConstraint = null;
	/**
	 * Unlike the two fields above, this field and the next are package-private, so code in this
	 * package can read or replace them without going through the getters.
	 */
	OperationElement _elementWithConstraint = null;
	Model _modelToConstraint = null;
	
	public PEConstraintComponent (OperationElement rootElem, String[] pathFromRootToModelWithConstraint, OperationElement elementWithConstraint, Model modelToConstraint) {
		_rootElem = rootElem;
		_pathFromRootToModelWithConstraint = pathFromRootToModelWithConstraint;
		_elementWithConstraint = elementWithConstraint;
		_modelToConstraint = modelToConstraint;      
	}

	public OperationElement getElementWithConstraint() { 
	return _elementWithConstraint; 
	}
	
	public Model getModelToConstraint() { 
	return _modelToConstraint; 
	}
	
	public OperationElement getRootElement() { 
	return _rootElem; 
	}
	
	public String[] getPathToModelWithConstraint() {return _pathFromRootToModelWithConstraint;}
}
