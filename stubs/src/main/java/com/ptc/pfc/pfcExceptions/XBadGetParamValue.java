// Stand-in for the CAD system's Java API (not the real one): an error it reports.
package com.ptc.pfc.pfcExceptions;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModelItem.ParamValueType;

public class XBadGetParamValue extends XPFC {

	private final ParamValueType value;

	public XBadGetParamValue(ParamValueType value, String message) {
		super(message);
		this.value = value;
	}

	public ParamValueType GetValueType() throws jxthrowable {
		return value;
	}
}
