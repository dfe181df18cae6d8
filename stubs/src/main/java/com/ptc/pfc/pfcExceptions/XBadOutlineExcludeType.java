// Stand-in for the CAD system's Java API (not the real one): an error it reports.
package com.ptc.pfc.pfcExceptions;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModelItem.ModelItemType;

public class XBadOutlineExcludeType extends XPFC {

	private final ModelItemType value;

	public XBadOutlineExcludeType(ModelItemType value, String message) {
		super(message);
		this.value = value;
	}

	public ModelItemType GetType() throws jxthrowable {
		return value;
	}
}
