// Stand-in for the CAD system's Java API (not the real one): a manufacturing model; its solid is the first
// solid it depends on.
package com.ptc.pfc.pfcMFG;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcSolid.Solid;

public class MFG extends Model {

	public MFG(Session session, ModelDescriptor descr) {
		super(session, descr);
	}

	/** Null if no solid it depends on is in session. */
	public Solid GetSolid() throws jxthrowable {
		for (String d : deps) {
			Model m = session.GetModelFromDescr(ModelDescriptor.ofFile(d));
			if (m instanceof Solid) {
				return (Solid) m;
			}
		}
		return null;
	}
}
