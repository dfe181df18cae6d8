// Stand-in for the CAD system's Java API (not the real one): an instance row of a family table with its cells.
package com.ptc.pfc.pfcFamily;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcSolid.Solid;

import java.util.LinkedHashMap;
import java.util.Map;

public class FamilyTableRow {

	private final Solid generic;
	private final String name;
	private final Map<String, ParamValue> cells = new LinkedHashMap<String, ParamValue>();
	private boolean verified;

	/** Stand-in only: a row of the generic's table; a row read from its file was verified when saved. */
	public FamilyTableRow(Solid generic, String name, boolean verified) {
		this.generic = generic;
		this.name = name.toUpperCase();
		this.verified = verified;
	}

	/** Stand-in only. */
	public String name() {
		return name;
	}

	/** Stand-in only: the row's values by column symbol (upper case). */
	public Map<String, ParamValue> cells() {
		return cells;
	}

	/** The generic whose table holds this row. */
	public Solid GetDBParent() throws jxthrowable {
		return generic;
	}

	public String GetInstanceName() throws jxthrowable {
		return name;
	}

	/** The instance, in session. */
	public Model CreateInstance() throws jxthrowable {
		Model m = generic.instance(this);
		verified = true;
		return m;
	}

	/** Verified once its instance has been made (or when it was saved). */
	public FaminstanceVerifyStatus GetIsVerified() throws jxthrowable {
		return verified ? FaminstanceVerifyStatus.FAMINST_VERIFIED : FaminstanceVerifyStatus.FAMINST_NOT_VERIFIED;
	}
}
