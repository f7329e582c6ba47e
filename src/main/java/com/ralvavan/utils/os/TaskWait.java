package com.ralvavan.utils.os;

import java.util.concurrent.CountDownLatch;

/**
 * Task whose result is awaited by the caller instead of being posted.
 */
public abstract class TaskWait<D, R> extends Task<D, R> {

	private R _result;

	public TaskWait(D data) {
		super(data);
	}

	@Override
	public void postExecute(R result) {
	}

	/** Runs doInBackground on the executor and blocks until it returns (inline on its own thread). */
	public R executeOnExecutorWait(IExecutor executor) {
		if (executor.isExecutorThread()) {
			return doInBackground();
		}
		final CountDownLatch done = new CountDownLatch(1);
		executor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					_result = doInBackground();
				} finally {
					done.countDown();
				}
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return _result;
	}
}
