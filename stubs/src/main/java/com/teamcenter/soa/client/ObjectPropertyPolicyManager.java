// Stand-in for the PLM server's SOA client API (not the real one): the property policies registered on a connection and the one in use.
// The store returns every property it holds whatever the policy: a policy is kept, not applied.
package com.teamcenter.soa.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.teamcenter.soa.common.ObjectPropertyPolicy;
import com.teamcenter.soa.common.PolicyType;

public class ObjectPropertyPolicyManager {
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
