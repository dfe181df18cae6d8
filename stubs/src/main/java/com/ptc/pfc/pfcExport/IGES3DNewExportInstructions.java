// Stand-in for the CAD system's Java API (not the real one): export to a 3D IGES file.
package com.ptc.pfc.pfcExport;

import com.ptc.pfc.pfcModel.ExportInstructions;

public class IGES3DNewExportInstructions extends ExportInstructions {

	IGES3DNewExportInstructions(AssemblyConfiguration configuration, GeometryFlags flags) {
		super("IGES");
		set("Configuration", configuration);
		set("Flags", flags);
	}
}
