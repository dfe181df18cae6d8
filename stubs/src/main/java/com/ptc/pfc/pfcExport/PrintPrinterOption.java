// Stand-in for the CAD system's Java API (not the real one): the printer of a print.
package com.ptc.pfc.pfcExport;

import com.ptc.cipjava.Settings;
import com.ptc.cipjava.jxthrowable;

public class PrintPrinterOption extends Settings {

	public void SetPrinterType(String value) throws jxthrowable {
		set("PrinterType", value);
	}

	public void SetSaveToFile(boolean value) throws jxthrowable {
		set("SaveToFile", value);
	}

	public void SetSaveMethod(PrintSaveMethod value) throws jxthrowable {
		set("SaveMethod", value);
	}

	public void SetDeleteAfter(boolean value) throws jxthrowable {
		set("DeleteAfter", value);
	}

	public void SetSendToPrinter(boolean value) throws jxthrowable {
		set("SendToPrinter", value);
	}

	public void SetPaperSize(PrintSize value) throws jxthrowable {
		set("PaperSize", value);
	}

	public void SetFileName(String value) throws jxthrowable {
		set("FileName", value);
	}

	public void SetPenTable(String value) throws jxthrowable {
		set("PenTable", value);
	}

	public void SetUseTtf(boolean value) throws jxthrowable {
		set("UseTtf", value);
	}

	public void SetSlew(Double value) throws jxthrowable {
		set("Slew", value);
	}
}
