// Stand-in for the PLM server's SOA client API (not the real one): SessionService operations and structures of 2011-06.
package com.teamcenter.services.strong.core._2011_06;

import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidCredentialsException;
import com.teamcenter.soa.client.model.PartialErrors;
import com.teamcenter.soa.client.model.ServiceData;

public interface Session {
	LoginResponse login(Credentials credentials) throws InvalidCredentialsException;

	LoginResponse loginSSO(Credentials credentials) throws InvalidCredentialsException;

	class Credentials {
		public String user;
		public String password;
		public String group;
		public String role;
		public String locale;
		public String descrimator;
	}

	class LoginResponse {
		public PartialErrors partialErrors = new PartialErrors();
		public ServiceData serviceData;
	}
}
