package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.Seed;

/**
 * SOA-only subclass of Seed that exposes internals.
 */

public class SOASeed extends Seed {

	/**
	 * May be null if the caller passes null. The constructor does not check.
	 */
	private Dataset _dataset = null;

	/**
	 * Constructor
	 */
	
	public SOASeed(PDMIdentifier id, Dataset dataset) {
		super(id);
		
		_dataset = dataset;
	}
	
	/**
	 * Getter method for _dataset
	 * 
	 * @return dataset The dataset
	 */
	
	public Dataset getDataset() {
		return _dataset;
	}
}
