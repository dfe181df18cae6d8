// Stand-in for the CAD system's Java API (not the real one): an operation on a feature, done by
// Assembly.ExecuteFeatureOps.
package com.ptc.pfc.pfcFeature;

public abstract class FeatureOperation {

	protected final Feature feature;

	FeatureOperation(Feature feature) {
		this.feature = feature;
	}

	/** Stand-in only: does the operation. */
	public abstract void execute();
}
