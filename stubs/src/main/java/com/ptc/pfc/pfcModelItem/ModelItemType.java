// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcModelItem;

import com.ptc.cipjava.EnumValue;

public final class ModelItemType extends EnumValue {

	public static final ModelItemType ITEM_FEATURE = new ModelItemType(0);
	public static final ModelItemType ITEM_LAYER = new ModelItemType(1);
	public static final ModelItemType ITEM_SIMPREP = new ModelItemType(2);

	private ModelItemType(int value) {
		super(value);
	}
}
