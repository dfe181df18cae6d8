/*
 * Represents one Active Workspace client window on the host side. Each instance owns a random
 * token embedded in its URL, a window id and, once a socket is attached, the AWSocket that carries
 * all outgoing messages. The public senders build maps of object references (uid plus type name)
 * from ModelObjects or uid strings and hand them to sendMessage. sendMessage requires setSocket to
 * have been called first and throws otherwise. Sending an "initComplete" message is what sets the
 * initialized flag.
 */
package com.solneno.ipemsoa.aw;

import com.teamcenter.soa.client.model.ModelObject;
import com.solneno.util.ObjectUtil;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AWInstance {
	/**
	 * Shared by every instance, so all tokens come from one SecureRandom.
	 */
	private static final SecureRandom _random = new SecureRandom();
	
	private String _token;
	private Integer _windowId;
	private String _url;
	private String _baseUrl;
	private AWSocket _socket;
	
	private boolean _instanceInitialized = false;
	
	public AWInstance(String baseUrl, Integer windowId) {
		
		// A 130-bit random number printed in radix 32 gives at most 26 characters (5 bits per
		// digit); it becomes the token query parameter of the URL.
		_token = new BigInteger(130, _random).toString(32);
		_baseUrl = baseUrl;
		_url = baseUrl + "?token=" + _token;
		_windowId = windowId;
	}
	
	public boolean isInstanceInitialized() {
		return _instanceInitialized;
	}
	
	public String getUrl() {
		return _url;
	}
	
	public String getBaseUrl() {
		return _baseUrl;
	}
	
	public String getToken() {
		return _token;
	}
	
	public void setBaseUrl(String baseUrl) {
		_baseUrl = baseUrl;
		// The URL is rebuilt with the existing token, so a client that already holds the token
		// still matches after the base changes.
		_url = baseUrl + "?token=" + _token; 
	}
	
	public boolean isCurrentBaseUrl(String baseUrl) {
		return _baseUrl.equalsIgnoreCase(baseUrl); 
	}
	
	public Integer getWindowId() {
		return _windowId;
	}
	
	public void setWindowsId(Integer id) {
		_windowId = id;
	}
	
	public boolean isConnected() {
		// Being connected here only means a socket has been attached; the socket's session state
		// is not consulted.
		return null != _socket;
	}
	
	public void setSocket(AWSocket socket) {
		_socket = socket;
	}

	// Messaging
	
	private Map<String, String> makeObjectRef(String uid, String type) {
		Map<String,String> ref = new HashMap<String,String>();
		ref.put("uid", uid);
		ref.put("type", type);
		
		return ref;
	}
	
	private Map<String, String> makeObjectRef(ModelObject obj) {
		return makeObjectRef(obj.getUid(),obj.getTypeObject().getName());
	}
	
	private Map<String, String> makeObjectRef(String obj) {
		// A bare uid gets an empty type string in its reference.
		return makeObjectRef(obj,"");
	}
	
	private List<Map<String, String>> makeObjectRefs(ModelObject... objs) {
		List<Map<String, String>>refs = null;
		// A null array yields null rather than an empty list, so the message map carries a null
		// value for that key.
		if (null != objs) {
			refs = new ArrayList<Map<String,String>>(objs.length);
			for (ModelObject obj : objs) {
				refs.add(makeObjectRef(obj));
			}
		}
		
		return refs;
	}
	
	private List<Map<String, String>> makeObjectRefs(String... objs) {
		List<Map<String, String>>refs = null;
		if (null != objs) {
			refs = new ArrayList<Map<String,String>>(objs.length);
			for (String obj : objs) {
				refs.add(makeObjectRef(obj));
			}
		}
		
		return refs;
	}
	
	public void setSelection(ModelObject... objs) {
		Map<String, Object> data = new HashMap<String, Object>();
		
		data.put("selections", makeObjectRefs(objs));
		
		sendMessage("selection", data);
	}
	
	public void setClipboard(boolean clearExisting, ModelObject[] add, ModelObject[] remove) {
		Map<String, Object> data = new HashMap<String, Object>();
		
		data.put("clear", clearExisting);
		data.put("add", makeObjectRefs(add));
		data.put("remove", makeObjectRefs(remove));
		
		sendMessage("clipboard", data);
	}
	
	public void sendSession(ModelObject... objs) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("sessionObjects", makeObjectRefs(objs));
		
		sendMessage("session", data);
	}
	
	public void showObject(ModelObject obj) {
		showObject(obj.getUid(), obj.getTypeObject().getName());
	}
	
	public void showObject(String uid, String type) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("location", "com.siemens.splm.clientfx.tcui.xrt.showObject");
		// Unlike the other messages, "objects" holds a single reference map rather than a list.
		data.put("objects", makeObjectRef(uid, type));
		
		sendMessage("openLocation", data);
	}
	
	private void verifySocket() {
		if (null == _socket) {
			throw new RuntimeException("Not connected to Active Workspace instance.");
		}
	}
	
	public void sendMessage(String op, Object data) {
		// Throws RuntimeException when no socket is attached, so callers must connect before
		// sending anything.
		verifySocket();
		
		_socket.sendMessage(op, data);
		// The flag is set only after the socket call returns, so a send that throws leaves the
		// instance uninitialized.
		if (op.equals("initComplete") ) {
			_instanceInitialized = true;
		}
	}
	
	public void sendFailure(String originalOp, Throwable t) {
		verifySocket();
		
		_socket.sendFailure(originalOp, t);
	}	
	
	public void sendFailure(String originalOp, String error) {
		verifySocket();
		
		_socket.sendFailure(originalOp, error);
	}	
	
	public void sendRefresh(ModelObject[] updatedObjects, ModelObject[] createdObjects, String[] deletedUids) {
		// A refresh is sent only when at least one input is non-empty, and keys for empty inputs
		// are left out of the map. Example: one updated object with null created and deleted
		// arrays sends data holding only "updatedObjects".
		boolean sendData=false;
		Map<String, Object> data = new HashMap<String, Object>();

		if (!ObjectUtil.isEmpty(updatedObjects)) {
			data.put("updatedObjects", makeObjectRefs(updatedObjects));
			sendData = true;
		}
		if (!ObjectUtil.isEmpty(createdObjects)) {
			data.put("createdObjects", makeObjectRefs(createdObjects));
			sendData = true;
		}
		if (!ObjectUtil.isEmpty(deletedUids)) {
			// Deleted objects are referenced by uid alone, with an empty type.
			data.put("deletedObjects", makeObjectRefs(deletedUids));
			sendData = true;
		}
		
		if (sendData) {
			sendMessage("refresh", data);
		}
	}
}
