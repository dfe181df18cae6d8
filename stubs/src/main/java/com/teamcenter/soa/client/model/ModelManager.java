// Stand-in for the PLM server's SOA client API (not the real one): the objects a connection sees and the listeners told of changes.
package com.teamcenter.soa.client.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.teamcenter.soa.internal.store.Store;

public class ModelManager {
	private static final List<ModelEventListener> LISTENERS = new CopyOnWriteArrayList<>();
	private ModelObject userSession;

	/** @throws IllegalArgumentException for a uid the store does not hold */
	public ModelObject getObject(String uid) {
		ModelObject o = Store.get().find(uid);
		if (o == null) {
			throw new IllegalArgumentException("No object with uid " + uid);
		}
		return o;
	}

	/** The stored object with that uid, else an empty object of that type (not stored). */
	public ModelObject constructObject(String type, String uid) {
		ModelObject o = Store.get().find(uid);
		return o != null ? o : Store.newInstance(uid, type);
	}

	/** The client holds the store's own objects, always current: there is no copy to drop. */
	public void removeObjectsFromStore(ModelObject[] objects) {
	}

	public ModelObject getUserSessionObject() {
		return userSession;
	}

	/** Set by SessionService at login and logout. */
	public void setUserSessionObject(ModelObject userSession) {
		this.userSession = userSession;
	}

	public void addModelEventListener(ModelEventListener listener) {
		LISTENERS.add(listener);
	}

	public void removeModelEventListener(ModelEventListener listener) {
		LISTENERS.remove(listener);
	}

	static void created(ModelObject o) {
		for (ModelEventListener l : LISTENERS) {
			l.localObjectCreate(new ModelObject[] { o });
		}
	}

	static void changed(ModelObject o) {
		for (ModelEventListener l : LISTENERS) {
			l.localObjectChange(new ModelObject[] { o });
		}
	}

	static void deleted(String uid) {
		for (ModelEventListener l : LISTENERS) {
			l.localObjectDelete(new String[] { uid });
		}
	}
}
