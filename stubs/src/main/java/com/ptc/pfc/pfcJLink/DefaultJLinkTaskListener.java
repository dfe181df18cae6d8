// Stand-in for the CAD system's Java API (not the real one): a task a toolkit library can call by name.
package com.ptc.pfc.pfcJLink;

import com.ptc.pfc.pfcArgument.Arguments;
import com.ptc.pfc.pfcBase.ActionListener;

public abstract class DefaultJLinkTaskListener implements ActionListener {

	public abstract Arguments OnExecute(Arguments inputs);
}
