// Stand-in for the CAD system's Java API (not the real one): suppresses a feature.
package com.ptc.pfc.pfcFeature;

import com.ptc.cipjava.jxthrowable;

public class SuppressOperation extends FeatureOperation {

	private boolean clip;

	SuppressOperation(Feature feature) {
		super(feature);
	}

	/** Whether the features after it are suppressed too; the stand-in's features do not depend on each other. */
	public void SetClip(boolean clip) throws jxthrowable {
		this.clip = clip;
	}

	public void execute() {
		feature.status = FeatureStatus.FEAT_SUPPRESSED;
	}
}
