// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcExport;

import com.ptc.cipjava.EnumValue;

public final class PDFOptionType extends EnumValue {

	public static final PDFOptionType PDFOPT_ADD_VIEWS = new PDFOptionType(0);
	public static final PDFOptionType PDFOPT_BACKGROUND_COLOR_BLUE = new PDFOptionType(1);
	public static final PDFOptionType PDFOPT_BACKGROUND_COLOR_GREEN = new PDFOptionType(2);
	public static final PDFOptionType PDFOPT_BACKGROUND_COLOR_RED = new PDFOptionType(3);
	public static final PDFOptionType PDFOPT_EXPORT_MODE = new PDFOptionType(4);
	public static final PDFOptionType PDFOPT_LAUNCH_VIEWER = new PDFOptionType(5);
	public static final PDFOptionType PDFOPT_LEFT_MARGIN = new PDFOptionType(6);
	public static final PDFOptionType PDFOPT_LIGHT_DEFAULT = new PDFOptionType(7);
	public static final PDFOptionType PDFOPT_ORIENTATION = new PDFOptionType(8);
	public static final PDFOptionType PDFOPT_SHEETS = new PDFOptionType(9);
	public static final PDFOptionType PDFOPT_SIZE = new PDFOptionType(10);
	public static final PDFOptionType PDFOPT_TOP_MARGIN = new PDFOptionType(11);

	private PDFOptionType(int value) {
		super(value);
	}
}
