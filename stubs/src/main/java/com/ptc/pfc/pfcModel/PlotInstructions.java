// Stand-in for the CAD system's Java API (not the real one): plot of a model to a plotter's file format.
package com.ptc.pfc.pfcModel;

import com.ptc.cipjava.jxthrowable;

public class PlotInstructions extends ExportInstructions {

	PlotInstructions() {
		super("Plot");
	}

	public void SetPlotterName(String name) throws jxthrowable {
		set("PlotterName", name);
	}

	public PlotPaperSize GetPaperSize() throws jxthrowable {
		return (PlotPaperSize) get("PaperSize");
	}

	public void SetPaperSize(PlotPaperSize size) throws jxthrowable {
		set("PaperSize", size);
	}

	public void SetPaperSizeX(double value) throws jxthrowable {
		set("PaperSizeX", value);
	}

	public void SetPaperSizeY(double value) throws jxthrowable {
		set("PaperSizeY", value);
	}

	public void SetPageRangeChoice(PlotPageRange range) throws jxthrowable {
		set("PageRangeChoice", range);
	}

	public void SetFirstPage(Integer page) throws jxthrowable {
		set("FirstPage", page);
	}

	public void SetLastPage(Integer page) throws jxthrowable {
		set("LastPage", page);
	}

	public void SetOutputQuality(Integer quality) throws jxthrowable {
		set("OutputQuality", quality);
	}

	public void SetLabelPlot(Boolean value) throws jxthrowable {
		set("LabelPlot", value);
	}

	public void SetUserScale(Double value) throws jxthrowable {
		set("UserScale", value);
	}

	public void SetSegmentedOutput(Boolean value) throws jxthrowable {
		set("SegmentedOutput", value);
	}

	public void SetPenSlew(Boolean value) throws jxthrowable {
		set("PenSlew", value);
	}

	public void SetPenVelocityX(Double value) throws jxthrowable {
		set("PenVelocityX", value);
	}

	public void SetPenVelocityY(Double value) throws jxthrowable {
		set("PenVelocityY", value);
	}
}
