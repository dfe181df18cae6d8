// Stand-in for the CAD system's Java API (not the real one): a feature of a solid.
package com.ptc.pfc.pfcFeature;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModelItem.ModelItem;
import com.ptc.pfc.pfcModelItem.ModelItemType;

public class Feature extends ModelItem {

	private final FeatureType featType;
	FeatureStatus status = FeatureStatus.FEAT_ACTIVE;

	public Feature(Model model, int id, String name, FeatureType featType) {
		super(model, ModelItemType.ITEM_FEATURE, id, name);
		this.featType = featType;
	}

	public FeatureType GetFeatType() throws jxthrowable {
		return featType;
	}

	public String GetFeatTypeName() throws jxthrowable {
		return featType == FeatureType.FEATTYPE_COMPONENT ? "COMPONENT" : "PATTERN";
	}

	public FeatureStatus GetStatus() throws jxthrowable {
		return status;
	}

	public String GetVersionStamp() throws jxthrowable {
		return model.GetVersionStamp() + "-" + id;
	}

	/** Null: the stand-in has no patterns. */
	public FeaturePattern GetPattern() throws jxthrowable {
		return null;
	}

	/** None: no feature here refers to another. */
	public Features ListChildren() throws jxthrowable {
		return Features.create();
	}

	public SuppressOperation CreateSuppressOp() throws jxthrowable {
		return new SuppressOperation(this);
	}

	public ResumeOperation CreateResumeOp() throws jxthrowable {
		return new ResumeOperation(this);
	}
}
