// Stand-in for the CAD system's Java API (not the real one): what the user has selected.
package com.ptc.pfc.pfcSelect;

import com.ptc.cipjava.jxthrowable;

public class SelectionBuffer {

	private final Selections contents = Selections.create();

	/** Null when nothing is selected. */
	public Selections GetContents() throws jxthrowable {
		if (contents.getarraysize() == 0) {
			return null;
		}
		Selections result = Selections.create();
		for (int i = 0; i < contents.getarraysize(); i++) {
			result.append(contents.get(i));
		}
		return result;
	}

	public void AddSelection(Selection selection) throws jxthrowable {
		contents.append(selection);
	}

	public void Clear() throws jxthrowable {
		contents.clear();
	}
}
