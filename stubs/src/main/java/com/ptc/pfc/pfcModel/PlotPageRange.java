// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcModel;

import com.ptc.cipjava.EnumValue;

public final class PlotPageRange extends EnumValue {

	public static final PlotPageRange PLOT_RANGE_ALL = new PlotPageRange(0);
	public static final PlotPageRange PLOT_RANGE_CURRENT = new PlotPageRange(1);

	private PlotPageRange(int value) {
		super(value);
	}
}
