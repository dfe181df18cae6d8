// Stand-in for the PLM server's SOA client API (not the real one): a business object of the in-process store.
package com.teamcenter.soa.client.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.teamcenter.soa.exceptions.NotLoadedException;

/**
 * An object with uid, type name and properties. A property is loaded when it has been set (a null value
 * counts); reading one that is not raises NotLoadedException.
 */
public class ModelObject {
	private String uid;
	private String type;
	private final Map<String, Object> props = new LinkedHashMap<>();

	/** Used by the store only. */
	public void init(String uid, String type) {
		this.uid = uid;
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public Type getTypeObject() {
		return Type.of(type);
	}

	/** Raw value, null when absent. */
	public Object get(String name) {
		return props.get(name);
	}

	public void set(String name, Object value) {
		props.put(name, value);
	}

	public boolean isLoaded(String name) {
		return props.containsKey(name);
	}

	public String[] getPropertyNames() {
		return props.keySet().toArray(new String[0]);
	}

	public Property getPropertyObject(String name) throws NotLoadedException {
		if (!isLoaded(name)) {
			throw new NotLoadedException("Property " + name + " of " + uid + " is not loaded");
		}
		return new Property(this, name, props.get(name));
	}

	public String getPropertyDisplayableValue(String name) throws NotLoadedException {
		return getPropertyObject(name).getDisplayableValue();
	}

	public List<String> getPropertyDisplayableValues(String name) throws NotLoadedException {
		return getPropertyObject(name).getDisplayableValues();
	}

	/** For the strong getters: the value of a loaded property. */
	protected String str(String name) throws NotLoadedException {
		return getPropertyObject(name).getStringValue();
	}

	protected ModelObject ref(String name) throws NotLoadedException {
		return getPropertyObject(name).getModelObjectValue();
	}

	protected int intv(String name) throws NotLoadedException {
		return getPropertyObject(name).getIntValue();
	}

	protected boolean bool(String name) throws NotLoadedException {
		return getPropertyObject(name).getBoolValue();
	}

	protected Calendar date(String name) throws NotLoadedException {
		return getPropertyObject(name).getCalendarValue();
	}

	protected String[] strs(String name) throws NotLoadedException {
		return getPropertyObject(name).getStringArrayValue();
	}

	protected int[] ints(String name) throws NotLoadedException {
		return getPropertyObject(name).getIntArrayValue();
	}

	@SuppressWarnings("unchecked")
	protected <T> T[] refs(String name, T[] empty) throws NotLoadedException {
		List<T> l = new ArrayList<>();
		for (ModelObject o : getPropertyObject(name).getModelObjectArrayValue()) {
			l.add((T) o);
		}
		return l.toArray(empty);
	}

	@Override
	public String toString() {
		Object s = props.get("object_string");
		return s != null ? s.toString() : uid;
	}
}
