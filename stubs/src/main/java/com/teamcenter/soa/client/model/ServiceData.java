// Stand-in for the PLM server's SOA client API (not the real one): what a service call created, updated, deleted or returned, and its partial errors.
package com.teamcenter.soa.client.model;

import java.util.ArrayList;
import java.util.List;

import com.teamcenter.soa.client.ObjectPropertyPolicyManager;

/**
 * Adding created, updated or deleted objects tells the ModelManager's listeners; created, updated and plain objects
 * are held by the client again (ModelManager.getObject) and get the properties of the current property policy loaded.
 */
public class ServiceData extends PartialErrors {
	private final List<ModelObject> created = new ArrayList<>();
	private final List<ModelObject> updated = new ArrayList<>();
	private final List<String> deleted = new ArrayList<>();
	private final List<ModelObject> plain = new ArrayList<>();

	public void addCreatedObject(ModelObject o) {
		created.add(o);
		ModelManager.returned(o);
		ObjectPropertyPolicyManager.apply(o);
		ModelManager.created(o);
	}

	public void addUpdatedObject(ModelObject o) {
		updated.add(o);
		ModelManager.returned(o);
		ObjectPropertyPolicyManager.apply(o);
		ModelManager.changed(o);
	}

	public void addDeletedObject(String uid) {
		deleted.add(uid);
		ModelManager.deleted(uid);
	}

	public void addPlainObject(ModelObject o) {
		plain.add(o);
		ModelManager.returned(o);
		ObjectPropertyPolicyManager.apply(o);
	}

	public int sizeOfCreatedObjects() {
		return created.size();
	}

	public ModelObject getCreatedObject(int index) {
		return created.get(index);
	}

	public int sizeOfUpdatedObjects() {
		return updated.size();
	}

	public ModelObject getUpdatedObject(int index) {
		return updated.get(index);
	}

	public int sizeOfDeletedObjects() {
		return deleted.size();
	}

	public String getDeletedObject(int index) {
		return deleted.get(index);
	}

	public int sizeOfPlainObjects() {
		return plain.size();
	}

	public ModelObject getPlainObject(int index) {
		return plain.get(index);
	}
}
