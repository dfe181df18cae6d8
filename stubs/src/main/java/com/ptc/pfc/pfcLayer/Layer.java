// Stand-in for the CAD system's Java API (not the real one): TODO.
package com.ptc.pfc.pfcLayer;

import com.ptc.pfc.pfcModelItem.ModelItem;

public class Layer extends ModelItem {
}
