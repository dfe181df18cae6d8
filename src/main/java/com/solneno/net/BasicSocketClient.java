package com.solneno.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * The BasicSocketClient class is a blocking TCP/IP socket class.
 * 
 */
public class BasicSocketClient {
	private Socket _clientSocket = null;
	private InputStream _input = null;
	private OutputStream _output = null;

	/**
	 * Helpful getter methods.
	 */
	public Socket getClientSocket() throws Exception {
		// Every getter checks only the socket, not the streams. After disconnect() the socket is
		// null, so all three throw until connect() runs again.
		if (_clientSocket == null) {
			throw new Exception("No connection to server");
		}
		return _clientSocket;
	}

	public InputStream getInputStream() throws Exception {
		if (_clientSocket == null) {
			throw new Exception("No connection to server");
		}
		return _input;
	}

	public OutputStream getOutputStream() throws Exception {
		if (_clientSocket == null) {
			throw new Exception("No connection to server");
		}
		return _output;
	}

	/**
	 * Connect to the TCP/IP socket server on localhost.
	 * 
	 * @param port
	 *            - TCP/IP Port
	 * @throws Exception
	 */
	public synchronized void connect(int port) throws Exception {
		// Calling connect twice is a no-op; the existing connection is kept even if a different
		// port is passed.
		if (_clientSocket != null) {
			return;
		}

		// Create the new socket and attach to port.
		_clientSocket = new Socket();
		SocketAddress endpoint = new InetSocketAddress("localhost", port);
		// If connect fails, the socket is closed and cleared so connect can be called again.
		try {
			_clientSocket.connect(endpoint);

			// Get the input/output streams for this socket connection.
			_input = _clientSocket.getInputStream();
			_output = _clientSocket.getOutputStream();
		} catch (IOException e) {
			try {
				_clientSocket.close();
			} catch (IOException ignored) {
			}
			_clientSocket = null;
			_input = null;
			_output = null;
			throw e;
		}
	}

	/**
	 * Disconnect from the server.
	 */
	public synchronized void disconnect() {
		if (_clientSocket != null) {
			try {
				_clientSocket.close();
			} catch (IOException e) {
			}
			// The stream fields are left holding the closed socket's streams; only close() clears
			// them.
			_clientSocket = null;
		}
	}

	/**
	 * Closes the input/output streams and TCP/IP socket connection.
	 */
	public synchronized void close() {
		// Any exception skips the nulling below, so the fields stay set after a failed close.
		if (_clientSocket != null) {
			try {
				if (_output != null)
					_output.close();
				if (_input != null)
					_input.close();
				_clientSocket.close();
				_output = null;
				_input = null;
				_clientSocket = null;
			} catch (Exception e) {
				System.err.println("Error closing socket connection.");
			}
		}
	}
}
