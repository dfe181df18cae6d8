/*
 * Drops elements whose models are loaded in the CAD session from the same directory and passes all
 * others. The first call asks the CAD handler for the in-session set and for the subset loaded
 * from another directory, then keeps both for the life of the filter, so later session changes are
 * not seen. Any exception is logged and the element is passed through.
 */
package com.solneno.cadpdm;

import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;

import java.util.Collection;
import java.util.HashSet;

/**
 * Filters In Session Same Directory Model so it can not be checked from PDM.
 */
public class InSessionModelFromSameDirectoryFilter implements ObjectFilter {

	private OperationCollection _collection = null;
	private Collection _inSession = null;
	private Collection _inSessionDiffDirectoryModels = null;

	public InSessionModelFromSameDirectoryFilter(OperationCollection c) {
		_collection = c;
	}

	public Object filter(Object obj) {
		Object result = obj;
		OperationElement elem = (OperationElement)obj;
	    CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();

	    try {
			// Each set is assigned before the CAD call fills it, so if that call throws, the set
			// stays non-null and possibly partly filled and is not rebuilt on later calls.
			if (_inSession == null) {
		    	_inSession = new HashSet();
		    	cad.findInSession(_collection, _inSession);
		    }
			
			if (_inSessionDiffDirectoryModels == null) {
		    	_inSessionDiffDirectoryModels = new HashSet();
		    	cad.identifyInSessionModelsFromDifferentDirectory(_collection, _inSession, _inSessionDiffDirectoryModels);
		    }
			
			if (!ObjectUtil.isEmpty(_inSession)) {
				CADIdentifier id = elem.getCADIdentifier();
				// Example: an identifier in the session set and absent from the other-directory
				// set is dropped; one in both sets is kept.
				if (_inSession.contains(id) && !_inSessionDiffDirectoryModels.contains(id)) {
					result = null;
				}
			}
		}
		catch (Exception e) {
            // result still holds obj here, so a failure keeps the element.
            LogHolder.log(Log.HIGH_LEVEL_DEBUG, e);
		}

		return result;
	}	
}
