// Stand-in for the CAD system's Java API (not the real one): TODO.
package com.ptc.pfc.pfcExport;

import com.ptc.pfc.pfcModel.ExportInstructions;

public class PDFExportInstructions extends ExportInstructions {
}
