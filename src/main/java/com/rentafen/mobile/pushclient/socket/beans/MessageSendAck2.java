/*
 * A JSON bean for a send-ack2 frame that presets type, toUserId and the action, so callers fill in
 * only mid and msgIds.
 */
package com.rentafen.mobile.pushclient.socket.beans;

import com.rentafen.mobile.pushclient.socket.SocketConsts;

import java.util.List;

public class MessageSendAck2 {
	public String type = SocketConsts.TYPE_SEND;
	public String mid;
	public String toUserId = SocketConsts.UID_WECHAT;
	public Data data = new Data();
	
	public static class Data {
		public String action = SocketConsts.BROADCAST_COLUMN_BODY_ACTION_SEND_ACK2;
		public List<String> msgIds;
	}
}
