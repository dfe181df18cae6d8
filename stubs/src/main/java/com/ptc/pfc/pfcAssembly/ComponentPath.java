// Stand-in for the CAD system's Java API (not the real one): a component of an assembly, by the feature ids from
// the top assembly down.
package com.ptc.pfc.pfcAssembly;

import com.ptc.cipjava.intseq;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcBase.Matrix3D;
import com.ptc.pfc.pfcBase.Transform3D;
import com.ptc.pfc.pfcComponentFeat.ComponentFeat;
import com.ptc.pfc.pfcExceptions.XToolkitBadInputs;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSolid.Solid;

public class ComponentPath {

	private final Assembly root;
	private final intseq ids;

	ComponentPath(Assembly root, intseq ids) {
		this.root = root;
		this.ids = ids;
	}

	public Assembly GetRoot() throws jxthrowable {
		return root;
	}

	public intseq GetComponentIds() throws jxthrowable {
		return ids;
	}

	/** The component's model, which must be in session. */
	public Solid GetLeaf() throws jxthrowable {
		Model m = root;
		for (int i = 0; i < ids.getarraysize(); i++) {
			ComponentFeat f = m instanceof Solid ? (ComponentFeat) ((Solid) m).GetFeatureById(ids.get(i)) : null;
			m = f == null ? null : root.session().GetModelFromDescr(f.GetModelDescr());
			if (m == null) {
				throw new XToolkitBadInputs("GetLeaf", "No component " + ids.get(i) + " in session");
			}
		}
		return (Solid) m;
	}

	/** The stand-in has no placements: every component sits at its assembly's origin. */
	public Transform3D GetTransform(boolean bottomUp) throws jxthrowable {
		Matrix3D m = Matrix3D.create();
		for (int i = 0; i < 4; i++) {
			m.set(i, i, 1.0);
		}
		return new Transform3D(m);
	}
}
