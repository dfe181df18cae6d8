// Stand-in for the CAD system's Java API (not the real one): told when the session ends.
package com.ptc.pfc.pfcAsyncConnection;

import com.ptc.pfc.pfcBase.ActionListener;

public interface AsyncActionListener_u extends ActionListener {

	void OnTerminate(TerminationStatus status);
}
