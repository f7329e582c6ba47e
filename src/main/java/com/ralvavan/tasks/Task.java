package com.ralvavan.tasks;

import android.os.Handler;
import android.os.Looper;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Background job run by {@link TasksManagerProxy}. Tasks can be linked into a serial chain, posted
 * through its head; each runs after the previous one succeeded. Listeners are held weakly and called on
 * the main thread with the task concerned as sender. The head's global listeners follow the whole
 * chain, and its exception and cancel listeners also hear of its linked tasks.
 * 
 * @param <I>
 *            input type
 * @param <P>
 *            progress type
 * @param <R>
 *            result type
 */
public abstract class Task<I, P, R> {

	static final int DONE = 0, FAILED = 1, CANCELLED = 2;

	private static final Handler sMain = new Handler(Looper.getMainLooper());
	// Time based, so that an id stored by a previous process never matches a new task.
	private static final AtomicLong sIds = new AtomicLong(System.currentTimeMillis() * 1000);

	private final long _id = sIds.incrementAndGet();
	private Object _tag;
	private volatile boolean _cancelled;
	// Chain: the head, the next task, and (on the head) the running task and the end of the chain.
	private Task<?, ?, ?> _head = this;
	private Task<?, ?, ?> _next;
	private Task<?, ?, ?> _running;
	private boolean _ended;
	private volatile int _index;

	private final WeakList<GenericEvent<P>> _progressListeners = new WeakList<GenericEvent<P>>();
	private final WeakList<GenericEvent<R>> _completeListeners = new WeakList<GenericEvent<R>>();
	private final WeakList<SimpleEvent> _cancelListeners = new WeakList<SimpleEvent>();
	private final WeakList<GenericEvent<Exception>> _exceptionListeners = new WeakList<GenericEvent<Exception>>();
	private final WeakList<GenericEvent<GlobalProgress>> _globalProgressListeners = new WeakList<GenericEvent<GlobalProgress>>();
	private final WeakList<SimpleEvent> _globalCompleteListeners = new WeakList<SimpleEvent>();
	private final WeakList<SimpleEvent> _allTasksCompleteListeners = new WeakList<SimpleEvent>();

	/**
	 * The work, on the manager's thread. It should poll {@link #isCancelled()} and report progress with
	 * {@link #publishProgress(Object)}. A thrown exception's message is shown to the user.
	 */
	protected abstract R doInBackground() throws Exception;

	protected void publishProgress(final P progress) {
		final Task<?, ?, ?> head = _head;
		final GlobalProgress global = new GlobalProgress(_index, head.chainSize(), progress);
		sMain.post(new Runnable() {

			@Override
			public void run() {
				if (!isCancelled()) {
					fire(_progressListeners, Task.this, progress);
					fire(head._globalProgressListeners, Task.this, global);
				}
			}
		});
	}

	public long getId() {
		return _id;
	}

	public Object getTag() {
		return _tag;
	}

	public void setTag(Object tag) {
		_tag = tag;
	}

	public float getProgressWeight() {
		return 1f;
	}

	/** Appends next (and its own linked tasks) to the end of this chain. */
	public void linkedTo(Task<?, ?, ?> next) {
		synchronized (_head) {
			Task<?, ?, ?> last = this;
			while (last._next != null) {
				last = last._next;
			}
			last._next = next;
			for (Task<?, ?, ?> t = next; t != null; t = t._next) {
				t._head = _head;
			}
		}
	}

	public Task<?, ?, ?> getLinkedTask() {
		synchronized (_head) {
			return _next;
		}
	}

	/** On a chain head: moves the pending task t so that it runs right after the current one. */
	public void setPlayBackHead(Task<?, ?, ?> t) {
		synchronized (this) {
			Task<?, ?, ?> cur = _running != null ? _running : this;
			for (Task<?, ?, ?> prev = cur; prev._next != null; prev = prev._next) {
				if (prev._next == t) {
					prev._next = t._next;
					t._next = cur._next;
					cur._next = t;
					return;
				}
			}
		}
	}

	/**
	 * Stops this task and its linked tasks (the work loops poll isCancelled, so mayInterrupt is not
	 * needed), then fires the cancel listeners of this task and of its head.
	 * 
	 * @return false when already cancelled or when the chain has ended
	 */
	public boolean cancel(boolean mayInterrupt) {
		final Task<?, ?, ?> head = _head;
		synchronized (head) {
			if (_cancelled || head._ended) {
				return false;
			}
			for (Task<?, ?, ?> t = this; t != null; t = t._next) {
				t._cancelled = true;
			}
		}
		sMain.post(new Runnable() {

			@Override
			public void run() {
				fire(_cancelListeners, Task.this);
				if (head != Task.this) {
					fire(head._cancelListeners, Task.this);
				}
			}
		});
		return true;
	}

	public boolean isCancelled() {
		return _cancelled;
	}

	public void addWeakProgressListener(GenericEvent<P> l) {
		_progressListeners.add(l);
	}

	public void addWeakCompleteListener(GenericEvent<R> l) {
		_completeListeners.add(l);
	}

	public void addWeakCancelListener(SimpleEvent l) {
		_cancelListeners.add(l);
	}

	public void addWeakExceptionListener(GenericEvent<Exception> l) {
		_exceptionListeners.add(l);
	}

	/** Progress of the whole chain; the sender is the running task. */
	public void addWeakGlobalProgressListener(GenericEvent<GlobalProgress> l) {
		_globalProgressListeners.add(l);
	}

	public void removeWeakGlobalProgressListener(GenericEvent<GlobalProgress> l) {
		_globalProgressListeners.remove(l);
	}

	/** Fired each time a task of the chain completes; the sender is that task. */
	public void addWeakGlobalCompleteListener(SimpleEvent l) {
		_globalCompleteListeners.add(l);
	}

	public void removeWeakGlobalCompleteListener(SimpleEvent l) {
		_globalCompleteListeners.remove(l);
	}

	/** Fired once, when the whole chain has succeeded. */
	public void addWeakAllTasksCompleteListener(SimpleEvent l) {
		_allTasksCompleteListeners.add(l);
	}

	/** Runs the chain of this head on the caller's thread; returns DONE, FAILED or CANCELLED. */
	int runChain() {
		try {
			Task<?, ?, ?> t = this;
			for (int i = 0; t != null; i++) {
				synchronized (this) {
					_running = t;
				}
				t._index = i;
				if (t.isCancelled()) {
					return CANCELLED;
				}
				try {
					t.runOne();
				} catch (Exception e) {
					if (t.isCancelled()) {
						return CANCELLED;
					}
					t.postException(e);
					return FAILED;
				}
				if (t.isCancelled()) {
					return CANCELLED;
				}
				synchronized (this) {
					t = t._next;
				}
			}
			sMain.post(new Runnable() {

				@Override
				public void run() {
					fire(_allTasksCompleteListeners, Task.this);
				}
			});
			return DONE;
		} finally {
			synchronized (this) {
				_ended = true;
			}
		}
	}

	private void runOne() throws Exception {
		final R result = doInBackground();
		if (!isCancelled()) {
			final Task<?, ?, ?> head = _head;
			sMain.post(new Runnable() {

				@Override
				public void run() {
					fire(_completeListeners, Task.this, result);
					fire(head._globalCompleteListeners, Task.this);
				}
			});
		}
	}

	private void postException(final Exception e) {
		final Task<?, ?, ?> head = _head;
		sMain.post(new Runnable() {

			@Override
			public void run() {
				fire(_exceptionListeners, Task.this, e);
				if (head != Task.this) {
					fire(head._exceptionListeners, Task.this, e);
				}
			}
		});
	}

	/** On a head: the live (not cancelled) task of the chain with this id, or null once the chain ended. */
	synchronized Task<?, ?, ?> findInChain(long id) {
		for (Task<?, ?, ?> t = this; t != null && !_ended; t = t._next) {
			if (t._id == id && !t.isCancelled()) {
				return t;
			}
		}
		return null;
	}

	private synchronized int chainSize() {
		int n = 0;
		for (Task<?, ?, ?> t = this; t != null; t = t._next) {
			n++;
		}
		return n;
	}

	private static <T> void fire(WeakList<GenericEvent<T>> list, Object sender, T value) {
		EventArgs<T> args = new EventArgs<T>(value);
		for (GenericEvent<T> l : list.snapshot()) {
			l.performed(sender, args);
		}
	}

	private static void fire(WeakList<SimpleEvent> list, Object sender) {
		for (SimpleEvent l : list.snapshot()) {
			l.performed(sender);
		}
	}

	/** Listeners held through weak references, without duplicates. */
	private static class WeakList<T> {

		private final List<WeakReference<T>> _refs = new ArrayList<WeakReference<T>>();

		synchronized void add(T l) {
			if (indexOf(l) < 0) {
				_refs.add(new WeakReference<T>(l));
			}
		}

		synchronized void remove(T l) {
			int i = indexOf(l);
			if (i >= 0) {
				_refs.remove(i);
			}
		}

		synchronized List<T> snapshot() {
			List<T> res = new ArrayList<T>();
			for (WeakReference<T> ref : _refs) {
				if (ref.get() != null) {
					res.add(ref.get());
				}
			}
			return res;
		}

		private int indexOf(T l) {
			for (int i = 0; i < _refs.size(); i++) {
				if (_refs.get(i).get() == l) {
					return i;
				}
			}
			return -1;
		}
	}
}
