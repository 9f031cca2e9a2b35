/*
 * A JSON bean for a send frame: type defaults to TYPE_SEND, and data holds a msgType plus a body
 * with action, target and a list of message maps.
 */
package com.rentafen.mobile.pushclient.socket.beans;

import com.rentafen.mobile.pushclient.socket.SocketConsts;

import java.util.List;
import java.util.Map;

public class MessageSend {
	public String type = SocketConsts.TYPE_SEND;
	public String mid;
	public Data data;
	
	public static class Data {
		public String msgType;
		public Body body;
	}
	
	public static class Body {
		
		public String action;
		public String target;
		
		public List<Map<String, Object>> messages;	
	}
}
