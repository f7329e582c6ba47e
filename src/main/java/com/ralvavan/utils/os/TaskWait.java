package com.ralvavan.utils.os;

import com.ralvavan.utils.SafeHandler;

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
		if (executor.isExecutorThread())
			return doInBackground();
		SafeHandler.runAndWait(executor::execute, () -> _result = doInBackground());
		return _result;
	}
}
