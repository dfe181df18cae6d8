// Stand-in for the CAD system's Java API (not the real one): resumes a suppressed feature.
package com.ptc.pfc.pfcFeature;

public class ResumeOperation extends FeatureOperation {

	ResumeOperation(Feature feature) {
		super(feature);
	}

	public void execute() {
		feature.status = FeatureStatus.FEAT_ACTIVE;
	}
}
