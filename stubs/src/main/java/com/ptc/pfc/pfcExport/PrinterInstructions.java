// Stand-in for the CAD system's Java API (not the real one): a print of a model to a printer or file.
package com.ptc.pfc.pfcExport;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.ExportInstructions;

public class PrinterInstructions extends ExportInstructions {

	PrinterInstructions() {
		super("Print");
	}

	public void SetModelOption(PrintMdlOption value) throws jxthrowable {
		set("ModelOption", value);
	}

	public void SetPlacementOption(PrintPlacementOption value) throws jxthrowable {
		set("PlacementOption", value);
	}

	public void SetPrinterOption(PrintPrinterOption value) throws jxthrowable {
		set("PrinterOption", value);
	}

	public void SetWindowId(int value) throws jxthrowable {
		set("WindowId", value);
	}
}
