// Stand-in for the CAD system's Java API (not the real one): mass properties of a solid. The stand-in has no
// geometry: they are the solid's parameters PRO_MP_MASS, PRO_MP_VOLUME, ..., 0 where one is not set.
package com.ptc.pfc.pfcSolid;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcBase.Matrix3D;
import com.ptc.pfc.pfcBase.Point3D;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcModelItem.Parameter;

public class MassProperty {

	private final Solid solid;

	MassProperty(Solid solid) {
		this.solid = solid;
	}

	/**
	 * This stub reads parameters, unlike Creo, which computes mass properties from the solid's
	 * geometry.
	 */
	private double value(String name) throws jxthrowable {
		Parameter p = solid.GetParam("PRO_MP_" + name);
		ParamValue v = p == null ? null : p.GetValue();
		if (v == null) {
			return 0;
		}
		return v.Getdiscr().getValue() == 1 ? v.GetIntValue() : v.GetDoubleValue();
	}

	public double GetMass() throws jxthrowable {
		return value("MASS");
	}

	public double GetVolume() throws jxthrowable {
		return value("VOLUME");
	}

	public double GetDensity() throws jxthrowable {
		return value("DENSITY");
	}

	public double GetSurfaceArea() throws jxthrowable {
		return value("AREA");
	}

	public Point3D GetGravityCenter() throws jxthrowable {
		return new Point3D(value("COGX"), value("COGY"), value("COGZ"));
	}

	public Matrix3D GetCoordSysInertia() throws jxthrowable {
		String[] axes = { "X", "Y", "Z" };
		Matrix3D m = Matrix3D.create();
		for (int r = 0; r < 3; r++) {
			for (int c = r; c < 3; c++) {
				double v = value("I" + axes[r] + axes[c]);
				m.set(r, c, v);
				m.set(c, r, v);
			}
		}
		return m;
	}
}
