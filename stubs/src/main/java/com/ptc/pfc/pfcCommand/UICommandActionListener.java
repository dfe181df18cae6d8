// Stand-in for the CAD system's Java API (not the real one): what a command does when the user runs it.
package com.ptc.pfc.pfcCommand;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcBase.ActionListener;

public interface UICommandActionListener extends ActionListener {

	void OnCommand() throws jxthrowable;
}
