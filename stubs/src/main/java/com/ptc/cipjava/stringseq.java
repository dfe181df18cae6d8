// Stand-in for the CAD system's Java API (not the real one): a sequence of strings.
package com.ptc.cipjava;

public class stringseq extends Seq<String> {

	public static stringseq create() {
		return new stringseq();
	}
}
