// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcModel;

import com.ptc.cipjava.EnumValue;

public final class PlotPaperSize extends EnumValue {

	public static final PlotPaperSize ASIZEPLOT = new PlotPaperSize(0);
	public static final PlotPaperSize BSIZEPLOT = new PlotPaperSize(1);
	public static final PlotPaperSize CSIZEPLOT = new PlotPaperSize(2);
	public static final PlotPaperSize DSIZEPLOT = new PlotPaperSize(3);
	public static final PlotPaperSize ESIZEPLOT = new PlotPaperSize(4);
	public static final PlotPaperSize A4SIZEPLOT = new PlotPaperSize(5);
	public static final PlotPaperSize A3SIZEPLOT = new PlotPaperSize(6);
	public static final PlotPaperSize A2SIZEPLOT = new PlotPaperSize(7);
	public static final PlotPaperSize A1SIZEPLOT = new PlotPaperSize(8);
	public static final PlotPaperSize A0SIZEPLOT = new PlotPaperSize(9);
	public static final PlotPaperSize FSIZEPLOT = new PlotPaperSize(10);
	public static final PlotPaperSize VARIABLESIZEPLOT = new PlotPaperSize(11);
	public static final PlotPaperSize VARIABLESIZE_IN_MM_PLOT = new PlotPaperSize(12);

	private PlotPaperSize(int value) {
		super(value);
	}
}
