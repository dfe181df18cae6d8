// Stand-in for the CAD system's Java API (not the real one): the kind of a model (getValue gives its number;
// 10 is a non-native model, 11 and 12 have no named constant here).
package com.ptc.pfc.pfcModel;

import com.ptc.cipjava.EnumValue;

public final class ModelType extends EnumValue {

	public static final ModelType MDL_ASSEMBLY = new ModelType(0);
	public static final ModelType MDL_PART = new ModelType(1);
	public static final ModelType MDL_DRAWING = new ModelType(2);
	public static final ModelType MDL_2D_SECTION = new ModelType(3);
	public static final ModelType MDL_LAYOUT = new ModelType(4);
	public static final ModelType MDL_DWG_FORMAT = new ModelType(5);
	public static final ModelType MDL_MFG = new ModelType(6);
	public static final ModelType MDL_REPORT = new ModelType(7);
	public static final ModelType MDL_MARKUP = new ModelType(8);
	public static final ModelType MDL_DIAGRAM = new ModelType(9);

	private static final ModelType[] ALL = { MDL_ASSEMBLY, MDL_PART, MDL_DRAWING, MDL_2D_SECTION, MDL_LAYOUT,
			MDL_DWG_FORMAT, MDL_MFG, MDL_REPORT, MDL_MARKUP, MDL_DIAGRAM, new ModelType(10), new ModelType(11),
			new ModelType(12) };

	/** File extensions, by value. */
	static final String[] EXTENSIONS = { "ASM", "PRT", "DRW", "SEC", "LAY", "FRM", "MFG", "REP", "MRK", "DGM",
			"", "CEM", "CEM" };

	private ModelType(int value) {
		super(value);
	}

	/** Null for a number that is no model type. */
	public static ModelType FromInt(int value) {
		return value >= 0 && value < ALL.length ? ALL[value] : null;
	}
}
