// Stand-in for the PLM server's SOA client API (not the real one): SessionService operations and structures of 2007-01.
package com.teamcenter.services.strong.core._2007_01;

import java.util.Map;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Group;
import com.teamcenter.soa.client.model.strong.ImanVolume;
import com.teamcenter.soa.client.model.strong.Role;
import com.teamcenter.soa.client.model.strong.Site;
import com.teamcenter.soa.client.model.strong.TC_Project;
import com.teamcenter.soa.client.model.strong.User;

public interface Session {
	GetTCSessionInfoResponse getTCSessionInfo() throws ServiceException;

	boolean refreshPOMCachePerRequest(boolean refresh);

	class GetTCSessionInfoResponse {
		public String serverVersion;
		public User user;
		public Group group;
		public Role role;
		public TC_Project project;
		public Site site;
		public ImanVolume tcVolume;
		public Map<String, Object> extraInfo;
		public ServiceData serviceData;
	}

	class ScopedPreferenceNames {
		public String scope;
		public String[] names;
	}
}
