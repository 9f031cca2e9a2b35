package com.rentafen.mobile.pushclient.socket.threads;

import android.content.Context;

/**
 * Starts and stops the service's workers.
 */
public interface WorkerDispatch {

	Context getContext();

	void handleWorkers();

	void stopWorkers();
}
