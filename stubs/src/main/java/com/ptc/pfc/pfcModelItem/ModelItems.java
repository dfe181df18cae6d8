// Stand-in for the CAD system's Java API (not the real one): a sequence of ModelItem.
package com.ptc.pfc.pfcModelItem;

import com.ptc.cipjava.Seq;

public class ModelItems extends Seq<ModelItem> {

	public static ModelItems create() {
		return new ModelItems();
	}
}
