// Stand-in for the CAD system's Java API (not the real one): base of every error it reports.
package com.ptc.cipjava;

public class jxthrowable extends Exception {

	public jxthrowable(String message) {
		super(message);
	}
}
