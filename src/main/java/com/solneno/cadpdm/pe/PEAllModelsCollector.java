package com.solneno.cadpdm.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.Models;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeMap;
import com.solneno.cadpdm.filters.DependencyFilterAction;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.lang.ref.WeakReference;
import java.util.Collection;

/**
 * Implementation of InterruptibleOperation that collects all the in memory models.
 * For each finished execution, one or more of the in memory models are added to the 
 * OperationCollection.  
 * <p>
 * The number of models processed per execute call can be limited.
 */
public class PEAllModelsCollector implements InterruptibleOperation, InterruptibleOperationHelper.SearchOperation {

	/**
	 * Held weakly so this operation does not keep the collection alive; once it is collected,
	 * execute ends the search.
	 */
	private WeakReference _c = null;
	private Collection _unmapped = null;
	private String _msg = null;
	/**
	 * Negative means no limit on models processed per execute call.
	 */
	private int _limit = -1;	
	// assign after initial execution
	private Models _modelList = null;
	/**
	 * Set to -1 until the first execute call lists the session models, so the list is taken once
	 * and later calls resume from _modelIndex.
	 */
	private int _modelListSize = -1;
	private int _modelIndex = 0;
	private InterruptibleOperation _dependencies = null;
	private boolean _rootsFound = false;
	
	public PEAllModelsCollector(OperationCollection c, Collection unmapped, String msg) {
		_c = new WeakReference(c);
		_unmapped = unmapped;
		_msg = msg;
	}

	/* implements InterruptibleOperation */
	public boolean hasMore() {
		return(!_rootsFound);
	}

	/* implements InterruptibleOperation */
	public boolean execute() throws CADPDMException, UserCancelException, UserPauseException {
		boolean result = false;

		LogHolder.logCreoPerfStart("PEAllModelsCollector.execute");

		OperationCollection c = getOperationCollection();
		if (c == null) {
			_rootsFound = true;
			LogHolder.logCreoPerfEnd("PEAllModelsCollector.execute");
			return(false);
		}

		try {
			if (_modelListSize == -1) {
				Session s = PEServiceManagerHolder.get().getSession();
				_modelList = s.ListModels();
				if (_modelList != null) {
					_modelListSize = _modelList.getarraysize();
				} else {
					_modelListSize = 0;
				}
			}
			if (_modelListSize == 0) {
				_rootsFound = true;
				LogHolder.logCreoPerfEnd("PEAllModelsCollector.execute");
				return(false);
			}

			ServiceManager sm = ServiceManagerHolder.get();
			OperationMonitor om = sm.getOperationMonitor();
			TypeMap tm = sm.getTypeMap();
			
			// process the next models in the list, at most _limit of them if a limit is set
			int i = 0;
			// Handles at most _limit models per call. The count includes models that were skipped,
			// so with a limit of 10 each call advances the index by up to 10.
			while(_modelIndex < _modelListSize && (_limit < 0 || i < _limit)) {
				om.handleInterrupt();
				Model mdl = _modelList.get(_modelIndex++);
				if (mdl != null && PEModelHelper.isNativeModel(mdl)) {
					// Manufacturing models are replaced by their solid before the identifier is
					// taken.
					mdl = PEModelHelper.getSolidForMfgModels(mdl);
					CADIdentifier id = PEModelHelper.getCADIdentifier(mdl);
					// Models whose CAD type has no PDM mapping are reported in _unmapped, if
					// given, rather than collected.
					if (!tm.hasPDMType(id.getCADType())) {
						if (_unmapped != null) {
							_unmapped.add(id);
						}
					} else if (!c.contains(id)) {
						OperationElement elem = c.newOperationElement(id);
						PEModelHelper.initOperationElement(mdl, elem);
						if (DependencyFilterAction.isAllowedByFilter(c.getFilter(), null, null, elem)) {
							c.add(elem);
							result = true;
						}
					}
				}
				i++;
			} /* remaining models are processed by the next call */
			
			if (_modelIndex >= _modelListSize) {	// all models have been processed
				/* search for models that depend on the in-memory models */ 
				if (_dependencies == null) {
					_dependencies = sm.getCADOperationHandler().addDependencies(c, _unmapped);
				}
				// The dependency operation is run once per call, so a bounded run of it spreads
				// over several calls.
				if (_dependencies.hasMore() && _dependencies.execute()) {
					result = true;
				}				
				if (!_dependencies.hasMore()) {
					CADOperationHandler cad = sm.getCADOperationHandler();
					cad.setRoots(c);
					_rootsFound = true;
				} /* signal that we are done */
			}

		} catch (jxthrowable ex) {
			throw new CADException("Error while collecting all models.", ex);
		}

		LogHolder.logCreoPerfEnd("PEAllModelsCollector.execute");

		return(result);
	}

	public boolean executeWithMonitor()
		throws CADPDMException, UserCancelException, UserPauseException {
		
		if (!ObjectUtil.isEmpty(_msg)) {
			ServiceManagerHolder.get().getOperationMonitor().start(_msg, -1);
		}
		return(execute());
	}

	/* implements InterruptibleOperationHelper.SearchOperation */
	public int getLimit() {
		return(_limit);
	}

	/* implements InterruptibleOperationHelper.SearchOperation */
	public void setLimit(int limit) {
		_limit = limit;
		LogHolder.debug("PEAllModelsCollector limit set to ", LogHolder.wrap(limit));		
	}

	private OperationCollection getOperationCollection() {
		return((OperationCollection)_c.get());
	}
}
