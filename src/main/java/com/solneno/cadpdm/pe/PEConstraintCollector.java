/*
 * Gathers the assembly-level and component-level constraints found under one root operation
 * element, and does so lazily. The first call to either getter asks
 * PEConstraintHelper.getConstraintMap to fill both lists, logs each entry for developer debugging,
 * and marks the work as done so that later calls reuse the same lists.
 */
package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class PEConstraintCollector {

	private OperationElement _rootElement = null;
	/**
	 * Set only after getConstraintMap returns, so a successful map is built at most once per
	 * collector, and both getters share this one step.
	 */
	private boolean _processedRootConstraints = false;
	private Collection<PEConstraintAssembly> _constraintAssemblyCollection = new ArrayList<PEConstraintAssembly>();
	private Collection<PEConstraintComponent> _constraintComponentCollection = new ArrayList<PEConstraintComponent>();
	
	public PEConstraintCollector (OperationElement rootElement) {
		_rootElement = rootElement;
	}

	private void populateConstraints() {
		if (!_processedRootConstraints) {
			PEConstraintHelper.getConstraintMap(_rootElement, _constraintAssemblyCollection, _constraintComponentCollection);
			_processedRootConstraints = true;

			Iterator<PEConstraintAssembly> assemblyIter = _constraintAssemblyCollection.iterator();
			while(assemblyIter.hasNext()) {
				PEConstraintAssembly testConstraint = assemblyIter.next();
				CADIdentifier testCADId = testConstraint.getAssemblyWithConstraintCADId();
				String[] path = testConstraint.getPathFromRootToAssemblyWithConstraint();
				LogHolder.log(Log.DEVELOPER_DEBUG,"Constraint from Assembly: <", testCADId + "> with path: ", path);
			}

			Iterator<PEConstraintComponent> componentIter = _constraintComponentCollection.iterator();
			while(componentIter.hasNext()) {
				PEConstraintComponent testConstraint = componentIter.next();
				CADIdentifier withConstraintCADId;
				// The CAD identifiers are derived here only for logging. An exception is
				// swallowed, so one unreadable entry skips just its own log line and does not stop
				// the loop.
				try {
					withConstraintCADId = testConstraint.getElementWithConstraint().getCADIdentifier();

					CADIdentifier toConstraintCADId = PEModelHelper.getCADIdentifier(testConstraint.getModelToConstraint());
					LogHolder.log(Log.DEVELOPER_DEBUG, "Constraint from model: <", withConstraintCADId, "> to <", toConstraintCADId + ">");
				} catch (Exception e) {}
			}
		}
		// This line sits outside the guard, so the message is logged on every getter call,
		// including calls that reuse the cached lists.
		LogHolder.log(Log.DEVELOPER_DEBUG, "Processed Root Constraints");
	}
	
	/**
	 * Returns the internal list itself, so any change a caller makes is seen by later calls.
	 */
	public Collection<PEConstraintAssembly> getConstraintAssembly() {
		populateConstraints();
		return _constraintAssemblyCollection;
	}
	
	public Collection<PEConstraintComponent> getConstraintComponent() {
		populateConstraints();
		return _constraintComponentCollection;
	}
	
}
