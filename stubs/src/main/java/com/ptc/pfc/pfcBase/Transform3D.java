// Stand-in for the CAD system's Java API (not the real one): a placement, given by its matrix.
package com.ptc.pfc.pfcBase;

import com.ptc.cipjava.jxthrowable;

public class Transform3D {

	private final Matrix3D matrix;

	public Transform3D(Matrix3D matrix) {
		this.matrix = matrix;
	}

	public Matrix3D GetMatrix() throws jxthrowable {
		return matrix;
	}
}
