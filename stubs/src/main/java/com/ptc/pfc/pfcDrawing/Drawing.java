// Stand-in for the CAD system's Java API (not the real one): TODO.
package com.ptc.pfc.pfcDrawing;

import com.ptc.pfc.pfcModel.Model;

public class Drawing extends Model {
}
