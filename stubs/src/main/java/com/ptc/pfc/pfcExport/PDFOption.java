// Stand-in for the CAD system's Java API (not the real one): one option of a PDF export.
package com.ptc.pfc.pfcExport;

import com.ptc.cipjava.Settings;
import com.ptc.pfc.pfcArgument.ArgValue;
import com.ptc.cipjava.jxthrowable;

public class PDFOption extends Settings {

	public void SetOptionType(PDFOptionType value) throws jxthrowable {
		set("OptionType", value);
	}

	public void SetOptionValue(ArgValue value) throws jxthrowable {
		set("OptionValue", value);
	}
}
