// Stand-in for the CAD system's Java API (not the real one): a part.
package com.ptc.pfc.pfcPart;

import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcSolid.Solid;

public class Part extends Solid {

	public Part(Session session, ModelDescriptor descr) {
		super(session, descr);
	}
}
