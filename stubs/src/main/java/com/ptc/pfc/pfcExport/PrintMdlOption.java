// Stand-in for the CAD system's Java API (not the real one): what of the model a print covers.
package com.ptc.pfc.pfcExport;

import com.ptc.cipjava.Settings;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.cipjava.jxthrowable;

public class PrintMdlOption extends Settings {

	public void SetMdl(Model value) throws jxthrowable {
		set("Mdl", value);
	}

	public void SetQuality(Integer value) throws jxthrowable {
		set("Quality", value);
	}

	public void SetDrawFormat(boolean value) throws jxthrowable {
		set("DrawFormat", value);
	}

	public void SetUseDrawingSize(boolean value) throws jxthrowable {
		set("UseDrawingSize", value);
	}

	public void SetSheets(PrintSheets value) throws jxthrowable {
		set("Sheets", value);
	}

	public void SetFirstPage(Integer value) throws jxthrowable {
		set("FirstPage", value);
	}

	public void SetLastPage(Integer value) throws jxthrowable {
		set("LastPage", value);
	}

	public void SetSegmented(Boolean value) throws jxthrowable {
		set("Segmented", value);
	}
}
