package com.rentafen.mobile.pushclient.socket.beans;

/**
 * One frame: the header's version and compression byte, its option byte, and the body.
 */
public class Frame {
	public int versionAndcompress;
	public int option;
	public byte[] data;
}
