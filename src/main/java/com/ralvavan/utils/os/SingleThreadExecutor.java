/*
 * Wraps a single-thread ExecutorService whose thread factory remembers the worker it creates. This
 * lets callers ask whether they are already on that worker, so they can run inline instead of
 * queueing and waiting.
 */
package com.ralvavan.utils.os;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One worker thread running tasks one at a time, in submission order.
 */
public class SingleThreadExecutor implements IExecutor {

	private volatile Thread _thread;

	private final ExecutorService _service = Executors.newSingleThreadExecutor(new ThreadFactory() {

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "SingleThreadExecutor");
			t.setDaemon(true);
			// Recorded so isExecutorThread can compare against it. If the service replaces a dead
			// worker, the new thread overwrites this one. Daemon threads do not keep the process
			// alive.
			_thread = t;
			return t;
		}
	});

	@Override
	public void execute(Runnable r) {
		_service.execute(r);
	}

	@Override
	public boolean isExecutorThread() {
		return Thread.currentThread() == _thread;
	}
}
