package com.ralvavan.tasks;

/**
 * Progress of a chain: the running task's index (= tasks already finished), the chain size and the
 * running task's own progress.
 */
public class GlobalProgress {

	private final int _globalProgress;
	private final int _size;
	private final Object _progress;

	public GlobalProgress(int globalProgress, int size, Object progress) {
		_globalProgress = globalProgress;
		_size = size;
		_progress = progress;
	}

	public int getGlobalProgress() {
		return _globalProgress;
	}

	public int size() {
		return _size;
	}

	public Object getProgress() {
		return _progress;
	}
}
