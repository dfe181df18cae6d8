// Stand-in for the CAD system's Java API (not the real one): something that has parameters (a model or a model item).
package com.ptc.pfc.pfcModelItem;

import com.ptc.cipjava.jxthrowable;

public interface ParameterOwner {

	/** Null if there is no parameter of that name. */
	Parameter GetParam(String name) throws jxthrowable;

	Parameter CreateParam(String name, ParamValue value) throws jxthrowable;
}
