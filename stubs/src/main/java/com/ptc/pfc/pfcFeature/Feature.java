// Stand-in for the CAD system's Java API (not the real one): TODO.
package com.ptc.pfc.pfcFeature;

import com.ptc.pfc.pfcModelItem.ModelItem;

public class Feature extends ModelItem {
}
