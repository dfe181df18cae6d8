// Stand-in for the CAD system's Java API (not the real one): factories of the export and print options.
package com.ptc.pfc.pfcExport;

import com.ptc.cipjava.jxthrowable;

public class pfcExport {

	public static PDFExportInstructions PDFExportInstructions_Create() throws jxthrowable {
		return new PDFExportInstructions();
	}

	public static PDFOption PDFOption_Create() throws jxthrowable {
		return new PDFOption();
	}

	public static GeometryFlags GeometryFlags_Create() throws jxthrowable {
		return new GeometryFlags();
	}

	public static STEP3DExportInstructions STEP3DExportInstructions_Create(AssemblyConfiguration configuration,
			GeometryFlags flags) throws jxthrowable {
		return new STEP3DExportInstructions(configuration, flags);
	}

	public static IGES3DNewExportInstructions IGES3DNewExportInstructions_Create(AssemblyConfiguration configuration,
			GeometryFlags flags) throws jxthrowable {
		return new IGES3DNewExportInstructions(configuration, flags);
	}

	public static PrinterInstructions PrinterInstructions_Create() throws jxthrowable {
		return new PrinterInstructions();
	}

	public static PrintMdlOption PrintMdlOption_Create() throws jxthrowable {
		return new PrintMdlOption();
	}

	public static PrintPrinterOption PrintPrinterOption_Create() throws jxthrowable {
		return new PrintPrinterOption();
	}

	public static PrintPlacementOption PrintPlacementOption_Create() throws jxthrowable {
		return new PrintPlacementOption();
	}

	public static PrintSize PrintSize_Create() throws jxthrowable {
		return new PrintSize();
	}
}
