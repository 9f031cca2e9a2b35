package com.rentafen.mobile.pushclient.socket.threads;

import com.rentafen.mobile.pushclient.socket.SocketChannel;
import com.rentafen.mobile.pushclient.socket.exceptions.RegisterTimeoutException;

public interface SocketWorker {

	void login() throws RegisterTimeoutException;

	void logout() throws RegisterTimeoutException;

	void write(String message);

	SocketChannel getSocketChannel();

	void shutdown();
}
