// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcFeature;

import com.ptc.cipjava.EnumValue;

public final class FeatureType extends EnumValue {

	public static final FeatureType FEATTYPE_COMPONENT = new FeatureType(0);
	public static final FeatureType FEATTYPE_PATTERN_HEAD = new FeatureType(1);

	private FeatureType(int value) {
		super(value);
	}
}
