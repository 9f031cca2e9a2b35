package com.rentafen.mobile.pushclient.socket.threads;

/**
 * A named worker thread that loops while isRunning; shutdown() ends the loop.
 */
public abstract class AbstractWorker extends Thread {

	protected volatile boolean isRunning = true;

	public AbstractWorker(String name) {
		super(name);
	}

	public void shutdown() {
		isRunning = false;
	}
}
