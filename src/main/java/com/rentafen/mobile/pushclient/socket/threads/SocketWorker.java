/*
 * Contract for the worker that logs in, logs out, writes messages, exposes its channel and shuts
 * down.
 */
package com.rentafen.mobile.pushclient.socket.threads;

import com.rentafen.mobile.pushclient.socket.SocketChannel;

import java.io.IOException;

public interface SocketWorker {

	void login() throws IOException;

	void logout() throws IOException;

	void write(String message);

	SocketChannel getSocketChannel();

	void shutdown();
}
