// Stand-in for the CAD system's Java API (not the real one): export to a 3D STEP file.
package com.ptc.pfc.pfcExport;

import com.ptc.pfc.pfcModel.ExportInstructions;

public class STEP3DExportInstructions extends ExportInstructions {

	STEP3DExportInstructions(AssemblyConfiguration configuration, GeometryFlags flags) {
		super("STEP");
		set("Configuration", configuration);
		set("Flags", flags);
	}
}
