// Stand-in for the CAD system's Java API (not the real one): factories of the model package.
package com.ptc.pfc.pfcModel;

import com.ptc.cipjava.jxthrowable;

public class pfcModel {

	public static ModelDescriptor ModelDescriptor_Create(ModelType type, String instanceName, String genericName)
			throws jxthrowable {
		return new ModelDescriptor(type, instanceName, genericName);
	}

	public static PlotInstructions PlotInstructions_Create(String plotterName) throws jxthrowable {
		PlotInstructions p = new PlotInstructions();
		p.SetPlotterName(plotterName);
		return p;
	}

	public static GeomExportFlags GeomExportFlags_Create() throws jxthrowable {
		return new GeomExportFlags();
	}

	public static ExportInstructions DXFExportInstructions_Create() throws jxthrowable {
		return new ExportInstructions("DXF");
	}

	public static ExportInstructions IGESFileExportInstructions_Create() throws jxthrowable {
		return new ExportInstructions("IGES");
	}

	public static ExportInstructions STEPExportInstructions_Create(GeomExportFlags flags) throws jxthrowable {
		ExportInstructions e = new ExportInstructions("STEP");
		e.set("Flags", flags);
		return e;
	}

	public static ExportInstructions CGMFILEExportInstructions_Create(CGMExportType exportType, CGMScaleType scaleType)
			throws jxthrowable {
		ExportInstructions e = new ExportInstructions("CGM");
		e.set("ExportType", exportType);
		e.set("ScaleType", scaleType);
		return e;
	}

	/** The coordinate system (by name) may be null: the model's default. */
	public static STLBinaryExportInstructions STLBinaryExportInstructions_Create(String csysName) throws jxthrowable {
		return new STLBinaryExportInstructions(csysName);
	}
}
