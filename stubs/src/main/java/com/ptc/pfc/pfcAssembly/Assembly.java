// Stand-in for the CAD system's Java API (not the real one): an assembly; its components are the models it
// depends on, one component feature each (feature id N for the file's dep.N).
package com.ptc.pfc.pfcAssembly;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcComponentFeat.ComponentFeat;
import com.ptc.pfc.pfcFeature.Feature;
import com.ptc.pfc.pfcFeature.FeatureOperations;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcSolid.RegenInstructions;
import com.ptc.pfc.pfcSolid.Solid;

import java.util.ArrayList;
import java.util.List;

public class Assembly extends Solid {

	private final List<Feature> components = new ArrayList<Feature>();
	private boolean exploded;

	public Assembly(Session session, ModelDescriptor descr) {
		super(session, descr);
	}

	protected List<Feature> features() throws jxthrowable {
		while (components.size() < deps.size()) {
			components.add(new ComponentFeat(this, components.size() + 1));
		}
		return components;
	}

	/** Suppresses or resumes the features the operations name. */
	public void ExecuteFeatureOps(FeatureOperations ops, RegenInstructions instructions) throws jxthrowable {
		// This stub ignores the instructions; the real call regenerates the model by them.
		for (int i = 0; i < ops.getarraysize(); i++) {
			ops.get(i).execute();
		}
		modified = true;
	}

	public boolean GetIsExploded() throws jxthrowable {
		return exploded;
	}

	public void Explode() throws jxthrowable {
		exploded = true;
	}

	public void UnExplode() throws jxthrowable {
		exploded = false;
	}
}
