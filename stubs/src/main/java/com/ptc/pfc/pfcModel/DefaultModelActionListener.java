// Stand-in for the CAD system's Java API (not the real one): adapter for the session's model events; the
// program overrides the ones it wants, the others do nothing.
package com.ptc.pfc.pfcModel;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcBase.ActionListener;

public class DefaultModelActionListener implements ActionListener {

	public void OnAfterModelCreate(Model model) throws jxthrowable {
	}

	public void OnAfterModelRetrieveAll(ModelDescriptor descr) throws jxthrowable {
	}

	public void OnAfterModelEraseAll(ModelDescriptor descr) throws jxthrowable {
	}

	public void OnAfterModelSave(ModelDescriptor descr) throws jxthrowable {
	}
}
