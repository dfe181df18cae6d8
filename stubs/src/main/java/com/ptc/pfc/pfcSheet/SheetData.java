// Stand-in for the CAD system's Java API (not the real one): size, unit and orientation of a drawing sheet (sizes
// in mm).
package com.ptc.pfc.pfcSheet;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcBase.LengthUnitType;
import com.ptc.pfc.pfcBase.LengthUnits;
import com.ptc.pfc.pfcModel.PlotPaperSize;

public class SheetData {

	/** Width and height by paper size number: A, B, C, D, E, A4, A3, A2, A1, A0, F. */
	private static final int[][] SIZES = { { 279, 216 }, { 432, 279 }, { 559, 432 }, { 864, 559 }, { 1118, 864 },
			{ 297, 210 }, { 420, 297 }, { 594, 420 }, { 841, 594 }, { 1189, 841 }, { 1016, 711 } };

	private final PlotPaperSize size;

	public SheetData(PlotPaperSize size) {
		this.size = size;
	}

	public PlotPaperSize GetSheetSize() throws jxthrowable {
		return size;
	}

	public int GetWidth() throws jxthrowable {
		return SIZES[size.getValue()][0];
	}

	public int GetHeight() throws jxthrowable {
		return SIZES[size.getValue()][1];
	}

	public LengthUnits GetUnits() throws jxthrowable {
		return new LengthUnits(LengthUnitType.LENGTHUNIT_MM);
	}

	public SheetOrientation GetOrientation() throws jxthrowable {
		return GetWidth() > GetHeight() ? SheetOrientation.ORIENT_LANDSCAPE : SheetOrientation.ORIENT_PORTRAIT;
	}
}
