// Stand-in for the PLM server's SOA client API (not the real one): the property policies registered on a connection and the one in use.
// The objects a service returns (ServiceData) get the properties the current policy names for their type loaded.
package com.teamcenter.soa.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.common.ObjectPropertyPolicy;
import com.teamcenter.soa.common.PolicyProperty;
import com.teamcenter.soa.common.PolicyType;
import com.teamcenter.soa.internal.store.Store;

public class ObjectPropertyPolicyManager {
	/** The manager whose policy was set last: the connections share the store's objects, so one policy applies to all. */
	private static ObjectPropertyPolicyManager inUse;
	private final Map<String, ObjectPropertyPolicy> policies = new HashMap<>();
	private String current = "Default";

	/** Registers the policy and returns its id. */
	public String addPolicy(ObjectPropertyPolicy policy, boolean permanent) {
		String id = "policy" + (policies.size() + 1);
		policies.put(id, policy);
		return id;
	}

	public void setPolicy(String id) {
		current = id;
		inUse = this;
	}

	/** Loads the properties the policy in use names for the object's type or a parent type; one never set is loaded empty. */
	public static void apply(ModelObject o) {
		ObjectPropertyPolicyManager m = inUse;
		ObjectPropertyPolicy policy = m == null || o == null ? null : m.policies.get(m.current);
		if (policy == null) {
			return;
		}
		for (PolicyType t : policy.getTypes()) {
			if (Store.isA(o.getTypeObject().getName(), t.getName())) {
				for (PolicyProperty p : t.getProperties()) {
					if (!o.isLoaded(p.getName())) {
						o.set(p.getName(), null);
					}
				}
			}
		}
	}

	public String getCurrentPolicy() {
		return current;
	}

	public void updatePolicy(String id, boolean permanent, List<PolicyType> add, List<PolicyType> remove) {
		ObjectPropertyPolicy policy = policies.get(id);
		for (PolicyType t : add) {
			policy.addType(t);
		}
		policy.getTypes().removeAll(remove);
	}
}
