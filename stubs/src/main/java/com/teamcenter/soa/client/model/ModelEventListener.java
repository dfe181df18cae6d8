// Stand-in for the PLM server's SOA client API (not the real one): told when service calls create, change or delete objects.
package com.teamcenter.soa.client.model;

public class ModelEventListener {
	public void localObjectChange(ModelObject[] changedObjs) {
	}

	public void localObjectCreate(ModelObject[] createdObjs) {
	}

	public void localObjectDelete(String[] deletedUids) {
	}

	public void sharedObjectChange(ModelObject[] changedObjs) {
	}

	public void sharedObjectCreate(ModelObject[] createdObjs) {
	}

	public void sharedObjectDelete(String[] deletedUids) {
	}
}
