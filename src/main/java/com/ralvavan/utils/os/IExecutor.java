package com.ralvavan.utils.os;

/**
 * Runs submitted tasks on its own thread(s).
 */
public interface IExecutor {

	void execute(Runnable r);

	/** True when called from a thread of this executor. */
	boolean isExecutorThread();
}
