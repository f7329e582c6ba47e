package com.ralvavan.utils.os;

import android.os.Handler;
import android.os.Looper;

/**
 * AsyncTask-like job: doInBackground runs on an executor (or the caller of run()), then postExecute
 * runs on the main thread, unless the task was cancelled.
 */
public abstract class Task<D, R> implements Runnable {

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	protected D _data;
	private volatile boolean _cancelled;

	public Task(D data) {
		_data = data;
	}

	public abstract R doInBackground();

	public abstract void postExecute(R result);

	public void executeOnExecutor(IExecutor executor) {
		executor.execute(this);
	}

	@Override
	public void run() {
		if (isCancelled()) {
			return;
		}
		final R result = doInBackground();
		sMainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (!isCancelled()) {
					postExecute(result);
				}
			}
		});
	}

	public void cancel() {
		_cancelled = true;
	}

	public boolean isCancelled() {
		return _cancelled;
	}
}
