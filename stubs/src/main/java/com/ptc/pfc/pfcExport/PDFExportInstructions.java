// Stand-in for the CAD system's Java API (not the real one): export to a PDF file.
package com.ptc.pfc.pfcExport;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.ExportInstructions;

public class PDFExportInstructions extends ExportInstructions {

	PDFExportInstructions() {
		super("PDF");
	}

	public void SetOptions(PDFOptions value) throws jxthrowable {
		set("Options", value);
	}
}
