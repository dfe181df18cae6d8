// Stand-in for the CAD system's Java API (not the real one): adapter told of feature events; the program
// overrides the ones it wants, the others do nothing.
package com.ptc.pfc.pfcFeature;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcBase.ActionListener;

public class DefaultFeatureActionListener implements ActionListener {

	public void OnRegenFailure(Feature feature) throws jxthrowable {
	}
}
