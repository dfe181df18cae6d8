// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcWindow;

import com.ptc.cipjava.EnumValue;

public final class RasterDepth extends EnumValue {

	public static final RasterDepth RASTERDEPTH_24 = new RasterDepth(0);

	private RasterDepth(int value) {
		super(value);
	}
}
