package com.ralvavan.tasks;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Process-wide task runner: posted chains run one at a time on a worker thread. While the queue runs,
 * the notification view is shown; when a chain ends, a result notification is posted from the
 * TaskInfo in its head's tag. Request answers come on the main thread.
 */
public class TasksManagerProxy {

	public interface SearchTaskRequestListener {

		void onTaskRequestReturned(Task<?, ?, ?> res);
	}

	public interface AllTasksRequestListener {

		void onAllTasksRequestReturned(Iterator<Task<?, ?, ?>> iter);
	}

	private static TasksManagerProxy sInstance;

	private final Context _context;
	private final Handler _main = new Handler(Looper.getMainLooper());
	private final LinkedList<Task<?, ?, ?>> _queue = new LinkedList<Task<?, ?, ?>>();
	private Task<?, ?, ?> _running;
	private Thread _worker;
	private TasksManagerNotifView _notifView;

	// Held here, since task listeners are weak.
	private final GenericEvent<GlobalProgress> _progressListener = new GenericEvent<GlobalProgress>() {

		@Override
		public void performed(Object sender, EventArgs<GlobalProgress> args) {
			updateNotif(args.getValue1());
		}
	};

	private final Runnable _loop = new Runnable() {

		@Override
		public void run() {
			while (true) {
				final Task<?, ?, ?> head;
				synchronized (TasksManagerProxy.this) {
					while (_queue.isEmpty()) {
						try {
							TasksManagerProxy.this.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					head = _queue.removeFirst();
					_running = head;
				}
				final int result = head.runChain();
				synchronized (TasksManagerProxy.this) {
					_running = null;
				}
				// Posted after the chain's own events, so the notification is not shown again by a late one.
				_main.post(new Runnable() {

					@Override
					public void run() {
						postResultNotif(head, result);
						updateNotif(null);
					}
				});
			}
		}
	};

	private TasksManagerProxy(Context context) {
		_context = context.getApplicationContext();
	}

	public static synchronized TasksManagerProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TasksManagerProxy(context);
		}
		return sInstance;
	}

	public void setNotifView(TasksManagerNotifView notifView) {
		_notifView = notifView;
	}

	/** Queues a task (with its linked tasks) after the ones already posted. */
	public void postSerial(Task<?, ?, ?> head) {
		head.addWeakGlobalProgressListener(_progressListener);
		synchronized (this) {
			_queue.add(head);
			if (_worker == null) {
				_worker = new Thread(_loop, "TasksManager");
				_worker.setDaemon(true);
				_worker.start();
			}
			notifyAll();
		}
		updateNotif(null);
	}

	/** Moves a queued chain to the front of the queue. */
	public synchronized void putFirst(Task<?, ?, ?> head) {
		if (_queue.remove(head)) {
			_queue.addFirst(head);
		}
	}

	/** Answers the live task (or linked task) with this id, null when there is none. */
	public void find(long id, final SearchTaskRequestListener l) {
		Task<?, ?, ?> found = null;
		for (Task<?, ?, ?> head : liveHeads()) {
			found = head.findInChain(id);
			if (found != null) {
				break;
			}
		}
		final Task<?, ?, ?> res = found;
		runOnMain(new Runnable() {

			@Override
			public void run() {
				l.onTaskRequestReturned(res);
			}
		});
	}

	/** Answers the heads of the live chains, the running one first. */
	public void getTasks(final AllTasksRequestListener l) {
		final List<Task<?, ?, ?>> heads = liveHeads();
		runOnMain(new Runnable() {

			@Override
			public void run() {
				l.onAllTasksRequestReturned(heads.iterator());
			}
		});
	}

	private synchronized List<Task<?, ?, ?>> liveHeads() {
		List<Task<?, ?, ?>> res = new ArrayList<Task<?, ?, ?>>();
		if (_running != null && !_running.isCancelled()) {
			res.add(_running);
		}
		for (Task<?, ?, ?> t : _queue) {
			if (!t.isCancelled()) {
				res.add(t);
			}
		}
		return res;
	}

	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			_main.post(r);
		}
	}

	private static TaskInfo taskInfo(Task<?, ?, ?> head) {
		Object tag = head.getTag();
		Object info = tag instanceof Map ? ((Map<?, ?>) tag).get(TaskInfo.class.getName()) : null;
		return info instanceof TaskInfo ? (TaskInfo) info : null;
	}

	/** Shows the ongoing notification for the first live chain, or removes it when there is none. */
	private void updateNotif(GlobalProgress progress) {
		List<Task<?, ?, ?>> heads = liveHeads();
		if (_notifView == null) {
			return;
		}
		if (heads.isEmpty()) {
			_notifView.remove();
			return;
		}
		int percent = -1;
		if (progress != null && progress.getProgress() instanceof SimpleProgress) {
			int p = ((SimpleProgress) progress.getProgress()).getProgress();
			percent = (100 * progress.getGlobalProgress() + p) / progress.size();
		}
		_notifView.show(taskInfo(heads.get(0)), percent);
	}

	private void postResultNotif(Task<?, ?, ?> head, int result) {
		TaskInfo info = taskInfo(head);
		if (info == null) {
			return;
		}
		Notification.Builder b = TasksManagerNotifView.builder(_context).setSmallIcon(info._smallIconRes).setAutoCancel(true);
		Intent intent = info._errorIntent;
		if (result == Task.DONE) {
			b.setContentTitle(info._successTitle).setContentText(info._successText);
			intent = info._successIntent;
		} else if (result == Task.FAILED) {
			b.setContentTitle(info._errorTitle).setContentText(info._errorText);
		} else {
			b.setContentTitle(info._cancelTitle).setContentText(info._cancelText);
		}
		if (info._largeIcon != null) {
			b.setLargeIcon(info._largeIcon);
		} else if (info._largeIconPath != null) {
			b.setLargeIcon(BitmapFactory.decodeFile(info._largeIconPath));
		}
		int id = (int) head.getId();
		if (intent != null) {
			b.setContentIntent(TasksManagerNotifView.pending(_context, intent, id));
		}
		TasksManagerNotifView.manager(_context).notify(id, b.build());
	}
}
