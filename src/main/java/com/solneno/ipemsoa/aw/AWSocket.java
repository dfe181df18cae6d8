/*
 * WebSocket endpoint at /ws/main through which an Active Workspace page talks to the host. Every
 * incoming text is parsed as a JSON map carrying token, op and data. The first message with a
 * valid token is passed, with this socket, to AWInstanceManager, which returns the AWInstance
 * bound to it; later messages are dispatched against that instance. Outgoing messages are JSON
 * objects with op and data, sent asynchronously, and closing the socket removes its instance from
 * the manager.
 */
package com.solneno.ipemsoa.aw;

import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.HashMap;
import java.util.Map;

import javax.websocket.CloseReason;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.eclipse.jetty.util.ajax.JSON;

@ServerEndpoint("/ws/main")
public class AWSocket {
	
	private Session _session;
	private AWInstance _instance;
	/**
	 * Read when the container creates the endpoint, so it holds whatever manager AWRunner had at
	 * that moment.
	 */
	private final AWInstanceManager _awInstanceManager = AWRunner.getAWInstanceManager();
	
	@OnOpen
	public void onWebSocketConnect(Session session)
	{
	    _session = session;
	    LogHolder.logActiveWorkspace(99, "Socket Connected: " + _session.getId());
	    // In javax.websocket an idle timeout of zero means the session never expires from
	    // inactivity.
	    _session.setMaxIdleTimeout(0L);
	}
	
	@OnMessage
    public String onWebSocketText(String message)
    {	
        // This string is returned on every path, and the container sends a returned String back to
        // the client as a text reply.
        String result = "Received Message";
        LogHolder.logActiveWorkspace(99, "Received TEXT message: " + message);
        
    	try {
    		Object msg = JSON.parse(message);
   		   	if (msg instanceof Map<?,?>) {
    	    		Map<?, ?> cmd = (Map<?, ?>)msg;
    	    		    	    		
    	    		// Make sure the token is valid.  Otherwise just tell AW that we failed.
    	    		String msgToken = (String)cmd.get("token");
    	    		// A missing or empty token fails with origOp "?" because the op has not been
    	    		// read yet.
    	    		if (ObjectUtil.isEmpty(msgToken)) {
    	    			sendFailure("?", "Invalid token");
    	    			return result;
    	    		}
    	    		
    	    		AWInstanceManager instanceManager = AWRunner.getAWInstanceManager(); 
    	    		if (instanceManager == null) {
    	    			return result;
    	    		}
    	    		       	    		
    	    		// Without an instance yet, this is the first transaction and the instance manager assigns one.
    	    		// The instance is removed when the socket is closed.
   	    			if (_instance == null) {
   	    				// An invalid token on the first message leaves _instance null, so a later
   	    				// message can still bind an instance.
   	    				if (!instanceManager.isValidToken(msgToken)) {
   	    	    			sendFailure("?", "Invalid token");
   	    	    			return result;   	    					
   	    				}
   	    				
    	    			 LogHolder.logActiveWorkspace(99, "Call from socket has no assigned AWInstance.  Calling  AWInstanceManager.handleMessage");
    	    			_instance = _awInstanceManager.handleMessage(this, null, cmd.get("op").toString(), cmd.get("data"));
   	    				return result;
   	    			}
   	    			
    	    		if (instanceManager.isValidToken(msgToken)) {
  	    			    LogHolder.logActiveWorkspace(99, "Call from socket has assigned AWInstance. Calling  AWInstanceManager.handleMessage");
    	    			_awInstanceManager.handleMessage(_instance, cmd.get("op").toString(), cmd.get("data"));
  	    				return result;
 	    			}
   	    			
   	    			// The token was not valid, so return an error.
	    			sendFailure("?", "Invalid token");
    	    } else {
    	    		// Non-object JSON such as an array or a number ends up here. Like cast errors
    	    		// or a missing op, it is only logged by the catch below.
    	    		throw new RuntimeException("Received unexpected message object.");
    	    }
    	} catch (Exception e) {
    		LogHolder.logActiveWorkspace(99, "Exception from AWSocket: ", e);
    	}
    	
        return result;
    }
	
	@OnClose
	public void onWebSocketClose(CloseReason reason)
	{
        LogHolder.logActiveWorkspace(99, "Socket Closed: " + reason);
        if (_instance != null) {
        	// Only a socket that obtained an instance has one to remove.
        	_awInstanceManager.removeInstance(_instance, true);
        }
	}

	@OnError
	public void onWebSocketError(Throwable cause)
	{
        LogHolder.logActiveWorkspace(99, "onWebSocketError: ", cause);
	}
	
	public void sendMessage(String operation, Object data) {
		// Messages are dropped when no session has been opened.
		if (null != _session) {
			LogHolder.logActiveWorkspace(99, "Sending " + operation + " message");
			Map<String, Object> msg = new HashMap<String, Object>();
			msg.put("op", operation);
			msg.put("data",data);
			
			// Produces, for example, {"op":"refresh","data":{...}}; sendText is asynchronous, so
			// this returns before delivery.
			String output = JSON.toString(msg);
			_session.getAsyncRemote().sendText(output);
		}
	}

	public void sendFailure(String originalOperation, Throwable t) {
		sendFailure(originalOperation, t.getLocalizedMessage());
	}

	public void sendFailure(String originalOperation, String error) {
		if (null != _session) {
			LogHolder.logActiveWorkspace(99, "Sending failure message for " + originalOperation);
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("origOp", originalOperation);
			data.put("error",error);
			// A failure travels as an ordinary "opFailed" message whose data names the failed op
			// and the error text.
			sendMessage("opFailed", data);
		}
	}
}
