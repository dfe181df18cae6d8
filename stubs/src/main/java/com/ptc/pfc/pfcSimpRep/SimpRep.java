// Stand-in for the CAD system's Java API (not the real one): a simplified rep of a solid.
package com.ptc.pfc.pfcSimpRep;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModelItem.ModelItem;
import com.ptc.pfc.pfcModelItem.ModelItemType;

public class SimpRep extends ModelItem {

	private final SimpRepType repType;

	public SimpRep(Model model, int id, String name, SimpRepType repType) {
		super(model, ModelItemType.ITEM_SIMPREP, id, name);
		this.repType = repType;
	}

	public SimpRepType GetSimpRepType() throws jxthrowable {
		return repType;
	}

	/** The stand-in's reps have only a name: they include every component. */
	public SimpRepInstructions GetInstructions() throws jxthrowable {
		return new RetrieveExistingSimpRepInstructions(name);
	}
}
