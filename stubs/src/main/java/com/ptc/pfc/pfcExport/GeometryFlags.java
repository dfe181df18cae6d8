// Stand-in for the CAD system's Java API (not the real one): which geometry a 3D export writes.
package com.ptc.pfc.pfcExport;

import com.ptc.cipjava.Settings;
import com.ptc.cipjava.jxthrowable;

public class GeometryFlags extends Settings {

	public void SetAsSolids(boolean value) throws jxthrowable {
		set("AsSolids", value);
	}

	public void SetAsQuilts(boolean value) throws jxthrowable {
		set("AsQuilts", value);
	}

	public void SetAsSurfaces(boolean value) throws jxthrowable {
		set("AsSurfaces", value);
	}

	public void SetAsWireframe(boolean value) throws jxthrowable {
		set("AsWireframe", value);
	}
}
