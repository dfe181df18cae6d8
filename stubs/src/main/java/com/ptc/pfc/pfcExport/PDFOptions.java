// Stand-in for the CAD system's Java API (not the real one): a sequence of PDFOption.
package com.ptc.pfc.pfcExport;

import com.ptc.cipjava.Seq;

public class PDFOptions extends Seq<PDFOption> {

	public static PDFOptions create() {
		return new PDFOptions();
	}
}
