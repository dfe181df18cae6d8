// Stand-in for the CAD system's Java API (not the real one): a layer of a model and its display status.
package com.ptc.pfc.pfcLayer;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModelItem.ModelItem;
import com.ptc.pfc.pfcModelItem.ModelItemType;

public class Layer extends ModelItem {

	private DisplayStatus status = DisplayStatus.LAYER_NORMAL;

	public Layer(Model model, int id, String name) {
		super(model, ModelItemType.ITEM_LAYER, id, name);
	}

	public DisplayStatus GetStatus() throws jxthrowable {
		return status;
	}

	public void SetStatus(DisplayStatus status) throws jxthrowable {
		this.status = status;
	}
}
