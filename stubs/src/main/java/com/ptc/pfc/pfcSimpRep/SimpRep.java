// Stand-in for the CAD system's Java API (not the real one): TODO.
package com.ptc.pfc.pfcSimpRep;

import com.ptc.pfc.pfcModelItem.ModelItem;

public class SimpRep extends ModelItem {
}
