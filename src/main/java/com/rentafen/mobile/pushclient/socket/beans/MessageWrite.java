package com.rentafen.mobile.pushclient.socket.beans;

import com.rentafen.mobile.pushclient.socket.SocketConsts;

/**
 * Outgoing write frame, forwarded by the server from one device or user to another.
 */
public class MessageWrite {
	public String type = SocketConsts.TYPE_WRITE;
	public String mid;
	public Object data;
	public String toDeviceId;
	public Long toUserId;
	public String fromDeviceId;
	public Long fromUserId;
}
