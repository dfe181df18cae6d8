// Stand-in for the CAD system's Java API (not the real one): a point (x, y, z).
package com.ptc.pfc.pfcBase;

import com.ptc.cipjava.jxthrowable;

public class Point3D {

	private final double[] xyz;

	public Point3D(double x, double y, double z) {
		xyz = new double[] { x, y, z };
	}

	public double get(int index) throws jxthrowable {
		return xyz[index];
	}
}
