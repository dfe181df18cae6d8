// Stand-in for the CAD system's Java API (not the real one): the paper size of a print.
package com.ptc.pfc.pfcExport;

import com.ptc.cipjava.Settings;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.PlotPaperSize;

public class PrintSize extends Settings {

	public PlotPaperSize GetPaperSize() throws jxthrowable {
		return (PlotPaperSize) get("PaperSize");
	}

	public void SetPaperSize(PlotPaperSize size) throws jxthrowable {
		set("PaperSize", size);
	}

	public void SetWidth(double value) throws jxthrowable {
		set("Width", value);
	}

	public void SetHeight(double value) throws jxthrowable {
		set("Height", value);
	}
}
