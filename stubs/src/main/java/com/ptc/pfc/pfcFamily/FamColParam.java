// Stand-in for the CAD system's Java API (not the real one): a family table column of a parameter.
package com.ptc.pfc.pfcFamily;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModelItem.Parameter;

public class FamColParam extends FamilyTableColumn {

	private final Parameter param;

	public FamColParam(FamilyColumnType type, String symbol, Parameter param) {
		super(type, symbol);
		this.param = param;
	}

	public Parameter GetRefParam() throws jxthrowable {
		return param;
	}
}
