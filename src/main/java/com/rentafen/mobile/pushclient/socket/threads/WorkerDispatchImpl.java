/*
 * The constructor registers a local receiver that queues each login, logout or write intent and
 * makes sure the intent worker runs; that worker polls the queue and calls the matching method on
 * the current socket worker. handleWorkers starts a socket worker only when SocketWorkerImpl
 * allows it and no live one exists, recording start counts and thread ids in SocketConsts.
 * stopWorkers unregisters the receiver and signals both threads to stop.
 */
package com.rentafen.mobile.pushclient.socket.threads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.rentafen.mobile.pushclient.socket.LogUtil;
import com.rentafen.mobile.pushclient.socket.SocketConsts;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Keeps one socket worker alive, and hands the service's local broadcasts (login, logout, write)
 * in order to it on a second, intent worker thread.
 */
public class WorkerDispatchImpl implements WorkerDispatch {

	private Context context;
	/**
	 * volatile because the intent worker reads it without taking the dispatcher's lock.
	 */
	private volatile SocketWorkerImpl socketWorker;
	private IntentWorker intentWorker;
	/**
	 * Unbounded, so add in onReceive does not block the broadcast thread.
	 */
	private BlockingQueue<Intent> intentQueue = new LinkedBlockingQueue<Intent>();

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Queued before the worker check, so one thread handles intents in arrival order even
			// when it has to be started here.
			intentQueue.add(intent);
			startIntentWorker();
		}
	};

	public WorkerDispatchImpl(Context context) {
		this.context = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction(SocketConsts.ACTION_LOGIN);
		filter.addAction(SocketConsts.ACTION_LOGOUT);
		filter.addAction(SocketConsts.ACTION_WRITE_TO_SOCKET);
		LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(receiver, filter);
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public synchronized void handleWorkers() {
		// Runs under the lock and checks isAlive, so a second socket worker is never started while
		// the first is alive; a finished thread is replaced.
		if (SocketWorkerImpl.socketWorkerStartable() && (socketWorker == null || !socketWorker.isAlive())) {
			socketWorker = new SocketWorkerImpl(this);
			socketWorker.start();
			SocketConsts.STATUS_SOCKET_WORKER_START_COUNT++;
			SocketConsts.STATUS_SOCKET_WORKER_ID = socketWorker.getId();
		}
	}

	private synchronized void startIntentWorker() {
		// Same rule for the intent worker: it is restarted only when it is missing or has
		// finished.
		if (intentWorker == null || !intentWorker.isAlive()) {
			intentWorker = new IntentWorker();
			intentWorker.start();
			SocketConsts.STATUS_INTENT_WORKER_START_COUNT++;
			SocketConsts.STATUS_INTENT_WORKER_ID = intentWorker.getId();
		}
	}

	@Override
	public synchronized void stopWorkers() {
		LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
		if (intentWorker != null) {
			intentWorker.shutdown();
			// The interrupt wakes the worker from its poll wait at once instead of after the poll
			// timeout.
			intentWorker.interrupt();
		}
		if (socketWorker != null) {
			socketWorker.shutdown();
		}
	}

	private class IntentWorker extends AbstractWorker {

		IntentWorker() {
			super("intentWorker");
		}

		@Override
		public void run() {
			while (isRunning) {
				try {
					// The timed poll lets the loop recheck isRunning even when no intent arrives.
					Intent intent = intentQueue.poll(SocketConsts.WRITE_TO_SOCKET_QUEUE_POLL_TIMEOUT, TimeUnit.MILLISECONDS);
					if (intent != null) {
						deal(intent);
					}
				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop ends at the next isRunning check,
					// which stopWorkers has already cleared.
					LogUtil.logDebug("intentWorker InterruptedException");
				} catch (Exception e) {
					// A failing login, logout or write is logged and the loop goes on to the next
					// intent.
					LogUtil.logError("intentWorker error", e);
				}
			}
		}

		private void deal(Intent intent) throws Exception {
			// Read once into a local so the branches below use the same worker even if
			// handleWorkers replaces the field meanwhile.
			SocketWorkerImpl worker = socketWorker;
			if (worker == null) {
				// With no socket worker the intent is dropped, not put back in the queue.
				LogUtil.logDebug("no socket worker for " + intent.getAction());
			} else if (SocketConsts.ACTION_LOGIN.equals(intent.getAction())) {
				worker.login();
			} else if (SocketConsts.ACTION_LOGOUT.equals(intent.getAction())) {
				worker.logout();
			} else if (SocketConsts.ACTION_WRITE_TO_SOCKET.equals(intent.getAction())) {
				worker.write(intent.getStringExtra(SocketConsts.INTENT_EXT_DATA));
			}
		}
	}
}
