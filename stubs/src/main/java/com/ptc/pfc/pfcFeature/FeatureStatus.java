// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcFeature;

import com.ptc.cipjava.EnumValue;

public final class FeatureStatus extends EnumValue {

	public static final FeatureStatus FEAT_ACTIVE = new FeatureStatus(0);
	public static final FeatureStatus FEAT_INACTIVE = new FeatureStatus(1);
	public static final FeatureStatus FEAT_FAMILY_TABLE_SUPPRESSED = new FeatureStatus(2);
	public static final FeatureStatus FEAT_SIMP_REP_SUPPRESSED = new FeatureStatus(3);
	public static final FeatureStatus FEAT_PROGRAM_SUPPRESSED = new FeatureStatus(4);
	public static final FeatureStatus FEAT_SUPPRESSED = new FeatureStatus(5);
	public static final FeatureStatus FEAT_UNREGENERATED = new FeatureStatus(6);

	private FeatureStatus(int value) {
		super(value);
	}
}
