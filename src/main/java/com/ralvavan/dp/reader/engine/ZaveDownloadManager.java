package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.tasks.GlobalProgress;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.web.DownloadUrlTask;
import com.ralvavan.zip.UnzipTask;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Manager for the unzip and downloading task of ZAVE parts.
 */
public class ZaveDownloadManager {

	private AVEDocument _document;
	private Context _context;
	private String _issueId;
	private Task<?, ?, ?> _currentTask;

	private HashMap<String, Task<?, ?, ?>> _parts = new HashMap<String, Task<?, ?, ?>>();
	int _availablePartsCount = 0;

	/**
	 * Default constructor
	 * 
	 * @param context
	 *            Context of the application
	 * @param document
	 *            The document
	 * @param issueId
	 *            Id of the issue whose task is followed
	 */
	public ZaveDownloadManager(Context context, AVEDocument document, String issueId) {
		_document = document;
		_context = context;
		_issueId = issueId;

		// Initialize the currentTask and an event to watch task changes
		TasksManagerProxy.getInstance(context).getTasks(new TasksManagerProxy.AllTasksRequestListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onAllTasksRequestReturned(Iterator<Task<?, ?, ?>> iter) {
				boolean found = false;
				Task<?, ?, ?> task = null;

				// Get the task with the same id
				while (iter.hasNext() && !found) {
					task = iter.next();

					HashMap<String, String> infos = (HashMap<String, String>) task.getTag();
					String keyIssueID = infos.get("KeyIssueID");

					if (keyIssueID.equals(_issueId)) {
						_currentTask = task;

						// Put it in first in task queue
						TasksManagerProxy.getInstance(_context).putFirst(_currentTask);
						found = true;
					}
				}

				if (_currentTask != null) {
					// Listeners are removed before being added so that a task reported again is
					// never registered twice.
					_currentTask.removeWeakGlobalCompleteListener(_globalCompleteListener);
					_currentTask.removeWeakGlobalProgressListener(_globalProgressListener);

					_currentTask.addWeakGlobalCompleteListener(_globalCompleteListener);
					_currentTask.addWeakGlobalProgressListener(_globalProgressListener);

					// Only reached on a match, and the loop stops at the match, so task is the
					// matching task.
					mapPartsWithTasks(task);
				}
			}
		});

		// Initialize the manager with downloaded resources
		restoreState();
	}

	/**
	 * Update the progress resource of pages in the specified partID
	 * 
	 * @param partId
	 *            Id of the part to update
	 * @param progress
	 *            The current progress
	 */
	public void updateProgress(String partId, double progress) {
		// A null or empty part id changes nothing.
		if (!(TextUtils.isEmpty(partId))) {
			List<Page> part = _document.getPart(partId);

			if (part != null) {
				for (Page page : part) {
					// The fraction is truncated, so 66.7 becomes 66.
					page.getStatus().setResourcesProgress((int) progress);
				}
			}
		}
	}

	/**
	 * return the current global progress for all task linked to current task
	 * 
	 * @param task
	 *            Current task
	 * @param globalProgress
	 *            Global progression of current task
	 * @return the current global progress
	 */
	public int getGlobalProgress(Task<?, ?, ?> task, GlobalProgress globalProgress) {
		int result = -1;

		if (!task.isCancelled()) {
			if (globalProgress.getProgress() instanceof SimpleProgress) {
				SimpleProgress downloadProgress = (SimpleProgress) globalProgress.getProgress();
				// Blends the current task's share with the finished ones, capped at 100 and
				// rounded by the added 0.5. Example: weight 1, size 4, global 2, progress 50 gives
				// 50/4 + 2*25 + 0.5 = 63. The result stays -1 when the task is cancelled or its
				// progress is not a SimpleProgress.
				result = (int) Math.min(100.0, downloadProgress.getProgress().intValue() * task.getProgressWeight() / globalProgress.size()
						+ globalProgress.getGlobalProgress() * (100 / globalProgress.size()) + 0.5);
			}
		}

		return result;
	}

	public void changeCurrentPage(Page currentPage) {
		String partId = currentPage.getResourceName();

		// Download the part (if not downloaded)
		if (currentPage.getStatus().isResourcesAvailable() == false && _currentTask != null && !StringUtils.isNullOrEmpty(partId)) {
			Task<?, ?, ?> downLoadTask = _parts.get(partId);

			if (downLoadTask != null) {
				_currentTask.setPlayBackHead(downLoadTask);
			}
		}
	}

	/**
	 * Map the Part Id of the current Page and the downloadTask associated to the page
	 * 
	 * @param task
	 *            task to map
	 */
	private void mapPartsWithTasks(Task<?, ?, ?> task) {
		if (task != null) {
			Task<?, ?, ?> linkedTask = task.getLinkedTask();

			// Recursive add
			mapPartsWithTasks(linkedTask);

			HashMap<?, ?> tag = (HashMap<?, ?>) task.getTag();

			if (tag != null) {
				String partId = (String) tag.get("partId");

				if (!StringUtils.isNullOrEmpty(partId) && task instanceof DownloadUrlTask) {
					_parts.put(partId, task);
				}
			}
		}
	}

	// Update the progress of the part's pages and of the document
	GenericEvent<GlobalProgress> _globalProgressListener = new GenericEvent<GlobalProgress>() {

		@SuppressWarnings("unchecked")
		@Override
		public void performed(Object sender, EventArgs<GlobalProgress> e) {

			GlobalProgress globalProgress = e.getValue1();
			Task<?, ?, ?> task = (Task<?, ?, ?>) sender;

			if (globalProgress.getProgress() instanceof SimpleProgress) {
				SimpleProgress downloadProgress = (SimpleProgress) globalProgress.getProgress();

				double progress;
				if (task instanceof DownloadUrlTask)
					progress = downloadProgress.getProgress().intValue() / 1.5f;
				else
					// UnzipTask
					progress = 50f * 4f / 3f + downloadProgress.getProgress().intValue() / 3f;

				HashMap<String, Object> infos = (HashMap<String, Object>) task.getTag();
				if (infos != null) {
					String partId = (String) infos.get("partId");

					updateProgress(partId, progress);

					_document.getDocumentStatus().setResourcesProgress(getGlobalProgress(task, globalProgress));
				}
			}
		}
	};

	// Remove the partId from the list
	SimpleEvent _globalCompleteListener = new SimpleEvent() {

		@SuppressWarnings("unchecked")
		@Override
		public void performed(Object sender) {
			Task<?, ?, ?> task = (Task<?, ?, ?>) sender;

			if (task instanceof UnzipTask) {
				HashMap<String, Object> infos = (HashMap<String, Object>) task.getTag();

				if (infos != null) {
					String partId = (String) infos.get("partId");
					_parts.remove(partId);
					// Counts finished parts. Once the count equals the document's part count, the
					// document is marked available and the map is no longer needed.
					_availablePartsCount = _availablePartsCount + 1;

					if (_document.getParts().size() == _availablePartsCount) {
						_document.getDocumentStatus().setResourcesAvailable(true);
						// to clean the _parts
						_parts.clear();
					}

					List<Page> part = _document.getPart(partId);
					if (part != null) {
						for (Page page : part) {
							File file = new File(page.getResourcesPath());

							if (file.exists()) {
								page.getStatus().setResourcesAvailable(true);
							}
						}
					}

				}
			}
		}
	};

	/**
	 * On initialization : Update the resourcesAvailable of the document and the pages
	 */
	private void restoreState() {
		File partsFolder = new File(_document.getDocumentPath() + File.separator + ReaderEngineConstants.ZAVE_PART_FOLDER + File.separator);
		// The document is reset to not available when the part folders found (none when the part
		// folder is missing) fall short of the part count.
		_document.getDocumentStatus().setResourcesAvailable(true);

		if (partsFolder.exists()) {
			File[] partFolders = partsFolder.listFiles(dirFilter);

			for (File partFolder : partFolders) {
				String name = partFolder.getName();
				List<Page> part = _document.getPart(name);

				if (part != null) {
					for (Page page : part) {
						File partDirectory = new File(page.getResourcesPath());

						if (partDirectory.exists()) {
							page.getStatus().setResourcesAvailable(true);
							_parts.remove(name);
						}
					}
					// Counts every folder named after a known part, even if some of its pages'
					// resources are missing.
					_availablePartsCount = _availablePartsCount + 1;
				}
			}
		}

		if (_document.getParts().size() != _availablePartsCount) {
			_document.getDocumentStatus().setResourcesAvailable(false);
		}
	}

	FileFilter dirFilter = new FileFilter() {

		@Override
		public boolean accept(File pathname) {
			// Only subdirectories are counted. Their names are matched against part ids.
			return pathname.isDirectory();
		}
	};
}
