package com.solneno.cadpdm.pe;

import com.solneno.util.ProgrammerException;

/**
 * A singleton retrieval for PEServiceManager. 
 * <br>
 * This class is part of the CAD system plug-in framework.
 * Its functions should not be used in portable client code.
 */
public class PEServiceManagerHolder {
	private PEServiceManagerHolder() {
	}

	/**
	 * Returns an instance of PEServiceManager.
	 * @return PEServiceManager object
	 */
	public static PEServiceManager get() throws ProgrammerException {
		// Callers get an exception, not null, when no manager is set; use isInitialized to check
		// first.
		if(_sm == null) {
			throw new ProgrammerException("No PEServiceManager object.");			
		}
		return(_sm);
	}

	/**
	 * Sets the PEServiceManager object. A non-null object may be set only once.
	 * @param sm PEServiceManager to set 
	 */
	public static void set(PEServiceManager  sm) throws ProgrammerException {
		// Setting null is always allowed and clears the holder, after which a new manager may be
		// set.
		if( (sm != null) && (_sm != null) ) {
			throw new ProgrammerException("PEServiceManager already exists.");
		}
		_sm = sm;
	}
	
	public static boolean isInitialized() {
		return(_sm != null);
	}
	
	private static PEServiceManager _sm = null;
}
