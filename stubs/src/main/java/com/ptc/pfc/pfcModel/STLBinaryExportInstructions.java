// Stand-in for the CAD system's Java API (not the real one): export to a binary STL file.
package com.ptc.pfc.pfcModel;

public class STLBinaryExportInstructions extends ExportInstructions {

	STLBinaryExportInstructions(String csysName) {
		super("STL");
		set("CsysName", csysName);
	}
}
