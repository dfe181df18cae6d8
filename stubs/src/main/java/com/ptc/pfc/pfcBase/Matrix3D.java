// Stand-in for the CAD system's Java API (not the real one): a 4x4 matrix.
package com.ptc.pfc.pfcBase;

import com.ptc.cipjava.jxthrowable;

public class Matrix3D {

	private final double[][] cells = new double[4][4];

	public static Matrix3D create() {
		return new Matrix3D();
	}

	public double get(int row, int col) throws jxthrowable {
		return cells[row][col];
	}

	public void set(int row, int col, double value) throws jxthrowable {
		cells[row][col] = value;
	}
}
