// Stand-in for the PLM server's SOA client API (not the real one): single-sign-on credentials. There is no SSO service here: the
// credentials are those set on it, and the session service refuses every single sign-on login.
package com.teamcenter.soa.client;

import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidCredentialsException;
import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidUserException;

public class SsoCredentials implements CredentialManager {
	private final String url;
	private final String appId;
	private final String[] credentials = { "", "", "", "", "" };

	public SsoCredentials(String url, String appId) {
		this.url = url;
		this.appId = appId;
	}

	public String getUrl() {
		return url;
	}

	public String getAppId() {
		return appId;
	}

	@Override
	public int getCredentialType() {
		return 1;
	}

	@Override
	public String[] getCredentials(InvalidCredentialsException e) {
		return credentials.clone();
	}

	@Override
	public String[] getCredentials(InvalidUserException e) {
		return credentials.clone();
	}

	@Override
	public void setGroupRole(String group, String role) {
		credentials[2] = group;
		credentials[3] = role;
	}

	@Override
	public void setUserPassword(String user, String password, String discriminator) {
		credentials[0] = user;
		credentials[1] = password;
		credentials[4] = discriminator;
	}
}
