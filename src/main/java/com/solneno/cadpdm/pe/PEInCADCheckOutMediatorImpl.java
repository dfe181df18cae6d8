package com.solneno.cadpdm.pe;

import com.ptc.pfc.pfcModel.Model;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.DefaultFromCADCollector;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.ObjectFactory;

import java.util.Iterator;

/**
 * PE specific behavior for checking out data into xcad component.
 * This implementation assumes the presence of PFC, so it must be used only
 * when the presence of PFC has been determined.
 */
public class PEInCADCheckOutMediatorImpl implements DefaultFromCADCollector.InCADCheckOutMediator,
						ObjectFactory.SingletonObject {

    /**
	 * Check out data as it is checked out into CAD context.
	 * @param c A collection of data to be checked out, and an object on which
	 * to execute get data.
     * @throws CADPDMException 
	 */
	public void processInCADCheckOut(OperationCollection c) throws CADPDMException {
		Iterator iter = c.getIterator();
		while (iter.hasNext())
		{
			OperationElement elem = (OperationElement)iter.next();
			// Elements that have no session model are skipped.
			Model m = PEModelHelper.getModel(elem);
			if(m != null)
			PEModelHelper.initOperationElement(m, elem);
		}
	}

	/**
	 * Determine if this object is a singleton
	 *
	 * @return true if this object is a singleton, false if it is destructable
	 * @see com.solneno.util.ObjectFactory.SingletonObject
	 */
	public boolean isSingleton() {
		// One shared instance serves every caller.
		return true;
	}

}
