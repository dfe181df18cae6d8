/*
 * Supplies login credentials to the Teamcenter SOA client and caches the last values entered. Both
 * getCredentials overloads show the login window and copy user, password, group and role from its
 * panel. The InvalidUserException overload first returns the cached values when user and password
 * are both non-empty. A cancelled or failed dialog becomes CanceledOperationException, and each
 * returned array holds user, password, group, role and discriminator in that order.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidCredentialsException;
import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidUserException;
import com.teamcenter.soa.client.CredentialManager;
import com.teamcenter.soa.exceptions.CanceledOperationException;
import com.solneno.cadpdm.soa.gui.LoginPanel;
import com.solneno.cadpdm.soa.gui.LoginWindow;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

public class SOACredentialManager implements CredentialManager 
{
	private String _user = "";
	private String _password = "";
	private String _group = "";
	private String _role = "";
    private String _discriminator = "";

	public SOACredentialManager() {}
	
	public SOACredentialManager(String user, String password, String group, String role, String discriminator) 
	{
		setUser(user);
		setPassword(password);
		setGroup(group);
		setRole(role);
		setDiscriminator(discriminator);
	}

	/**
	 * @return the credential type code
	 */
	public int getCredentialType() 
	{
		return 2;
	}
	
	public String[] getCredentials(InvalidCredentialsException e) throws CanceledOperationException
	{
		String msg = null;
		if (e != null) 
		{
			msg = e.getLocalizedMessage();
		}
		boolean ok = false;
		try
		{
			// Any exception from the window is logged and leaves ok false, so it is reported to
			// the client as a cancellation.
			ok = LoginWindow.display(true, msg);
		}
		catch (java.lang.Throwable exc)
		{
			LogHolder.log(Log.ERROR, "Unexpected exception during login: ", exc);
			LogHolder.log(exc);
		}
		
		if (ok){
		LoginPanel p = LoginWindow.getLoginWindow().getLoginPanel();

		setUser(p.getUser());
		setPassword(p.getPassword());
		setGroup(p.getGroup());
		setRole(p.getRole());
		
		// The discriminator is not read from the panel; the value set earlier is returned
		// unchanged.
		return new String[]{ _user, _password, _group, _role, _discriminator };
		}
		else
		{
			throw new CanceledOperationException();
		}
	}

	public String[] getCredentials(InvalidUserException e) throws CanceledOperationException 
	{
		// Cached values are reused only when both user and password are non-empty; group and role
		// may still be empty.
		if (_user.length() > 0 && _password.length() > 0) 
		{
			// return cached values
            return new String[] { _user, _password, _group, _role , _discriminator };
		}

		String msg = null;
		if (e != null) {
			msg = e.getLocalizedMessage();
		}
		boolean ok = false;
		try 
		{
			ok = LoginWindow.display(true, msg);
		}
		catch (java.lang.Throwable exc)
		{
			LogHolder.log(Log.ERROR, "Unexpected exception during login: ", exc);
			LogHolder.log(exc);
		}
		
		if (!ok){
			throw new CanceledOperationException();
		}
		LoginPanel p = LoginWindow.getLoginWindow().getLoginPanel();

		setUser(p.getUser());
		setPassword(p.getPassword());
		setGroup(p.getGroup());
		setRole(p.getRole());
		
		return new String[]{ _user, _password, _group, _role, _discriminator };
	}

	@Override
	public void setGroupRole(String group, String role) 
	{
		this.setGroup(group);
		this.setRole(role);
	}

	@Override
	public void setUserPassword(String user, String password, String discriminator)
	 {
		this.setUser(user);
		this.setPassword(password);
        this.setDiscriminator(discriminator);
	}
    protected final void setUser(String user)
    {
        // Input that ObjectUtil.isEmpty reports as empty is stored as an empty string, so the
        // cached fields hold strings and the length checks in getCredentials can call length() on
        // them.
        if (ObjectUtil.isEmpty(user))
        {
            user = "";
        }
        this._user = user;
    }
    protected final void setPassword(String password)
    {
        if (ObjectUtil.isEmpty(password))
        {
            password = "";
        }
        this._password = password;
    }
    protected final void setGroup(String group)
    {
        if (ObjectUtil.isEmpty(group))
        {
            group = "";
        }
        this._group = group;
    }
    protected final void setRole(String role)
    {
        if (ObjectUtil.isEmpty(role))
        {
            role = "";
        }
        this._role = role;
    }
    protected final void setDiscriminator(String discriminator)
    {
        if (ObjectUtil.isEmpty(discriminator))
        {
            discriminator = "";
        }
        this._discriminator = discriminator;
    }

}
