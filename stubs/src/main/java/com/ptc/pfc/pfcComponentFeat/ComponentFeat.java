// Stand-in for the CAD system's Java API (not the real one): TODO.
package com.ptc.pfc.pfcComponentFeat;

import com.ptc.pfc.pfcFeature.Feature;

public class ComponentFeat extends Feature {
}
