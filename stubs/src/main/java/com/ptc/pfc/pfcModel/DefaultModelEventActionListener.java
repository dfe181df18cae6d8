// Stand-in for the CAD system's Java API (not the real one): adapter for the session's copy and rename
// events; the program overrides the ones it wants, the others do nothing.
package com.ptc.pfc.pfcModel;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcBase.ActionListener;

public class DefaultModelEventActionListener implements ActionListener {

	public void OnAfterModelCopyAll(ModelDescriptor original, ModelDescriptor copy) throws jxthrowable {
	}

	public void OnAfterModelRename(ModelDescriptor oldDescr, ModelDescriptor newDescr) throws jxthrowable {
	}
}
