package com.solneno.util;

import com.solneno.cadpdm.CADPDMException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * This connector tries forever until/if the connection succeeds
 */
public class PersistentClientConnector implements ClientConnection
{
	/**
	 * The connection being wrapped. Every call is delegated to it.
	 */
	private ClientConnection _clientConnection = null;

	public PersistentClientConnector(ClientConnection clientConnection)
	{
		_clientConnection = clientConnection;
	}

	@Override
	public void connect()
		throws CADPDMException
	{
		// Loops until isConnected is true or the thread is interrupted, with no limit on attempts.
		// The caller blocks until then.
		while (true) // Keep trying until the connection is established.
		{
			// try/catch to make sure we keep trying
			try
			{
				_clientConnection.connect();
				if (_clientConnection.isConnected())
				{
					break;
				}
			}
			catch (Exception e)
			{
				// Ignore, make sure we retry
			}
			try
			{
				// Waits one second between attempts. An interrupt restores the flag and stops the
				// loop.
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				// Keep the interrupt status and stop retrying
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	@Override
	public boolean isConnected()
	{
		return _clientConnection.isConnected();
	}

	@Override
	public void close()
	{
		_clientConnection.close();
	}

	@Override
	public InputStream getInputStream()
		throws CADPDMException
	{
		return _clientConnection.getInputStream();
	}

	@Override
	public OutputStream getOutputStream()
		throws CADPDMException
	{
		return _clientConnection.getOutputStream();
	}
}
