/*
 * Contract for a socket connection: its status, opening, closing, writing and marking it
 * registered.
 */
package com.rentafen.mobile.pushclient.socket;

import java.io.IOException;

/**
 * 管理socket的open close write
 */
public interface SocketChannel {

	int status();

	SocketClient open() throws IOException;

	void close();

	void write(String msg) throws IOException;

	void setRegistered();
}
