// Stand-in for the CAD system's Java API (not the real one): where a print is placed on the paper.
package com.ptc.pfc.pfcExport;

import com.ptc.cipjava.Settings;
import com.ptc.cipjava.jxthrowable;

public class PrintPlacementOption extends Settings {

	public void SetScale(double value) throws jxthrowable {
		set("Scale", value);
	}

	public void SetPlaceLabel(Boolean value) throws jxthrowable {
		set("PlaceLabel", value);
	}
}
