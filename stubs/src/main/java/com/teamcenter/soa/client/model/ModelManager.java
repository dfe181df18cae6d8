// Stand-in for the PLM server's SOA client API (not the real one): the objects a connection sees and the listeners told of changes.
package com.teamcenter.soa.client.model;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.teamcenter.soa.internal.store.Store;

public class ModelManager {
	/**
	 * This is static, so a listener added on any connection's manager hears every connection's
	 * changes; the real manager keeps its own listeners.
	 */
	private static final List<ModelEventListener> LISTENERS = new CopyOnWriteArrayList<>();
	/** Uids the client dropped (removeObjectsFromStore) and no service has returned since. */
	private static final Set<String> DROPPED = ConcurrentHashMap.newKeySet();
	private ModelObject userSession;

	/** @throws IllegalArgumentException for a uid the store does not hold or the client dropped */
	public ModelObject getObject(String uid) {
		ModelObject o = DROPPED.contains(uid) ? null : Store.get().find(uid);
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

	/** Drops the objects from the client: getObject no longer finds them until a service returns them again. */
	public void removeObjectsFromStore(ModelObject[] objects) {
		for (ModelObject o : objects) {
			DROPPED.add(o.getUid());
		}
	}

	/** Called by ServiceData for each object a service returns: the client holds it again. */
	static void returned(ModelObject o) {
		if (o != null) {
			DROPPED.remove(o.getUid());
		}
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
