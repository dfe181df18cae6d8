// Stand-in for the CAD system's Java API (not the real one): a number above its maximum.
package com.ptc.pfc.pfcExceptions;

import com.ptc.cipjava.jxthrowable;

public class XNumberTooLarge extends XPFC {

	private final double value;
	private final double max;

	public XNumberTooLarge(double value, double max) {
		super("Number " + value + " above " + max);
		this.value = value;
		this.max = max;
	}

	public double GetValue() throws jxthrowable {
		return value;
	}

	public double GetMaxValue() throws jxthrowable {
		return max;
	}
}
