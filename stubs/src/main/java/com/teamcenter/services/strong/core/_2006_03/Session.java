// Stand-in for the PLM server's SOA client API (not the real one): SessionService operations and structures of 2006-03.
package com.teamcenter.services.strong.core._2006_03;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.GroupMember;

public interface Session {
	GetAvailableServicesResponse getAvailableServices() throws ServiceException;

	GetGroupMembershipResponse getGroupMembership() throws ServiceException;

	GetSessionGroupMemberResponse getSessionGroupMember() throws ServiceException;

	ServiceData setSessionGroupMember(GroupMember groupMember);

	PreferencesResponse getPreferences(String scope, String[] names) throws ServiceException;

	PreferencesResponse setPreferences(PrefSetting[] settings) throws ServiceException;

	ServiceData logout() throws ServiceException;

	class GetAvailableServicesResponse {
		public String[] serviceNames;
		public ServiceData serviceData;
	}

	class GetGroupMembershipResponse {
		public GroupMember[] groupMembers;
		public ServiceData serviceData;
	}

	class GetSessionGroupMemberResponse {
		public GroupMember groupMember;
		public ServiceData serviceData;
	}

	class PrefSetting {
		public String prefName;
		public String prefScope;
		public String[] prefValues;
	}

	class PreferencesResponse {
		public Preferences preferences = new Preferences();
		public ServiceData serviceData;
	}

	/** Preference values by name. */
	class Preferences {
		private final Map<String, List<String>> values = new HashMap<>();

		public void put(String name, List<String> value) {
			values.put(name, value);
		}

		public boolean doesExist(String name) {
			return values.containsKey(name);
		}

		public List<String> getPreference(String name) {
			return values.get(name);
		}
	}
}
