/*
 * Holds one assembly-level constraint: the root operation element, the name path from that root
 * down to the Pro/E assembly holding the constraint, that Assembly itself, and the constraint's
 * path to the child. Besides the plain accessors, it maps the assembly back into the operation
 * tree by deriving its CAD identifier and looking that up in the root element's operation
 * collection.
 */
package com.solneno.cadpdm.pe;

import com.ptc.pfc.pfcAssembly.Assembly;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;

public class PEConstraintAssembly {

	private OperationElement _rootElem = null;
	private String[] _pathFromRootToAssemblyWithConstraint = null;
	private Assembly _assemblyWithConstraint = null;
	private String[] _constraintPathToChild = null;

	public PEConstraintAssembly (OperationElement rootElem, String[] pathFromRootToAssemblyWithConstraint, Assembly assemblyWithConstraint, String[] constraintPathToChild) {
		_rootElem = rootElem;
		_pathFromRootToAssemblyWithConstraint = pathFromRootToAssemblyWithConstraint;
		_assemblyWithConstraint = assemblyWithConstraint;
		_constraintPathToChild = constraintPathToChild;
	}

	public void setRootOperationElement(OperationElement rootElem) { _rootElem = rootElem;}
	public OperationElement getRootOperationElement() { return _rootElem;}

	public void setPathFromRootToAssemblyWithConstraint(String[] pathFromRootToAssemblyWithConstraint) { _pathFromRootToAssemblyWithConstraint = pathFromRootToAssemblyWithConstraint;}
	public String[] getPathFromRootToAssemblyWithConstraint() { return _pathFromRootToAssemblyWithConstraint;}

	public void setAssemblyWithConstraint(Assembly assemblyWithConstraint) { _assemblyWithConstraint = assemblyWithConstraint;}
	public Assembly getAssemblyWithConstraint() { return _assemblyWithConstraint;}

	public void setConstraintPathToChild(String[] constraintPathToChild) { _constraintPathToChild = constraintPathToChild;}
	public String[] getConstraintPathToChild() { return _constraintPathToChild;}

	/**
	 * Finds the operation element for the constraining assembly by looking up its CAD identifier
	 * in the root element's operation collection. When the identifier cannot be derived, null is
	 * what gets passed to that lookup.
	 */
	public OperationElement getConstraintParentOperationElement() {
		OperationElement result = null;

		OperationCollection c = _rootElem.getOperationCollection();
		result = c.get(getAssemblyWithConstraintCADId());

		return result;

	}

	/**
	 * Any exception from PEModelHelper.getCADIdentifier is swallowed, so callers get null instead
	 * of an error and must handle a null identifier.
	 */
	public CADIdentifier getAssemblyWithConstraintCADId() {
		CADIdentifier result = null;
		try {
			result = PEModelHelper.getCADIdentifier(_assemblyWithConstraint);
		} catch (Exception e) {}
		return result;
	}
}
