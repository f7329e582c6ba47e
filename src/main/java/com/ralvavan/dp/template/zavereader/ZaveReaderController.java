/*
 * Drives an Android screen that gets one free issue's data onto external storage and hands its
 * folder to an AVEDataListener. Starting from the constructor, it checks network and storage and
 * reattaches to a download or unzip task still running in ZaveDLManager. Otherwise it connects
 * through ConnectionHelper, adds the free issue to the account and asks for the issue's source URL
 * and hash. The hash is compared with the one kept in ZaveReaderPreferences to decide whether to
 * offer a new version. checkIssue then uses, in order, unzipped data, a downloaded archive, a
 * fresh download or an error. Progress events and dialog answers flow back through the event
 * fields and dialog callbacks, which share the hash, URL and error message fields.
 */
package com.ralvavan.dp.template.zavereader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.issue.OnIssueAddedListener;
import com.ralvavan.dp.connection.listener.issue.SourceIssueListener;
import com.ralvavan.dp.template.zavereader.widget.ProgressionTaskView;
import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.tasks.GlobalProgress;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.FileUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.web.DownloadUrlTask;
import com.ralvavan.zip.UnzipTask;
import com.uclahealthcareers.uclahealth.R;

import java.io.File;

public class ZaveReaderController implements OnConnectionEstablishedListener, OnIssueAddedListener, SourceIssueListener,
        DialogUtils.SimpleQuestionListener, View.OnClickListener, OnConnectionHelperInitializedListener
{

    /**
     * Tags given to the three dialogs; dialogResponse and dialogCancelled use them to tell which
     * question was answered.
     */
    private static final String ACTION_CANCEL_DOWNLOAD = "ActionCancelDownload";
    private static final String ACTION_DOWNLOAD_NEW_VERSION = "ActionDownloadNewVersion";
    private static final String ACTION_ERROR = "ActionError";
    private ZaveDLManager _downloadManager;
    private Context _context;
    private ConnectionHelper _connectionHelper;
    /**
     * _hashIssueAdded starts as the stored hash and becomes the server's hash once a source
     * arrives; an empty value means no version is known. _urlIssueAdded stays empty until a source
     * arrives, and _msgError keeps the last error for checkIssue to show when nothing else can be
     * done.
     */
    private String _issueID, _hashIssueAdded, _urlIssueAdded, _msgError;
    private AVEDataListener _aveDataListener;
    private ZaveReaderPreferences _zaveReaderPreference;
    private UnzipTask _unzipTask;
    /**
     * Set only when a running download task is reported back; the cancel dialog uses it to stop
     * the download.
     */
    private DownloadUrlTask _downloadTask;

    private ProgressionTaskView _progressionLayout;

    private GenericEvent<GlobalProgress> globalProgressEvent = new GenericEvent<GlobalProgress>()
    {

        @Override
        public void performed(Object sender, EventArgs<GlobalProgress> progress)
        {

            // A global progress of 0 is treated as the download step, which can be cancelled; any
            // other value is treated as the install step, where the cancel button is removed.
            _progressionLayout.showDownloadLayout();
            // if download
            if (progress.getValue1().getGlobalProgress() == 0)
            {
                _progressionLayout.showDownloadLabel();
                _progressionLayout.addCancelButton();
            }
            // if install
            else
            {
                _progressionLayout.showInstallLabel();
                _progressionLayout.removeCancelButton();
            }
            double numTask = progress.getValue1().getGlobalProgress();
            int totalTask = progress.getValue1().size();
            // Each task gets an equal share of 100: the global progress counts whole shares, and
            // the current step's progress adds its part, divided by the task count with integer
            // division. With 2 tasks, a global progress of 1 and a step progress of 51, this gives
            // 50 × 1 + 51 / 2 = 50 + 25 = 75.
            _progressionLayout.setProgress((int) (((float) 100 / totalTask) * numTask
                    + ((SimpleProgress) progress.getValue1().getProgress()).getProgress().intValue() / totalTask));
        }
    };

    private GenericEvent<SimpleProgress> unzipProgressEvent = new GenericEvent<SimpleProgress>()
    {

        @Override
        public void performed(Object sender, EventArgs<SimpleProgress> progress)
        {
            _progressionLayout.setUnzipProgress(progress.getValue1().getProgress());
        }
    };

    /**
     * Both completion events report the fixed PATH_AVE folder with whatever hash _hashIssueAdded
     * holds at the moment they fire.
     */
    private SimpleEvent completeGlobalEvent = new SimpleEvent()
    {

        @Override
        public void performed(Object sender)
        {
            performCompletedAVEData(ZaveReaderConstants.PATH_AVE, _hashIssueAdded);
        }
    };

    private GenericEvent<String> completeUnzipEvent = new GenericEvent<String>()
    {

        @Override
        public void performed(Object sender, EventArgs<String> event)
        {
            performCompletedAVEData(ZaveReaderConstants.PATH_AVE, _hashIssueAdded);
        }

    };

    private GenericEvent<Exception> exceptionEvent = new GenericEvent<Exception>()
    {

        @Override
        public void performed(Object sender, final EventArgs<Exception> event)
        {
            // Removes the partial archive so that a later checkIssue does not try to unzip it.
            new File(ZaveReaderConstants.PATH_ZIP_AVE).delete();
            // The dialog is posted through the view, so it is shown on the UI thread even when the
            // exception is reported from a worker thread.
            _progressionLayout.post(new Runnable()
            {
                @Override
                public void run()
                {
                    showErrorDialog(event.getValue1().getMessage());
                }
            });
        }

    };

    /**
     * A cancelled download or unzip ends the flow as a failure for the listener.
     */
    private SimpleEvent cancelEvent = new SimpleEvent()
    {

        @Override
        public void performed(Object sender)
        {
            performFinishedWithError();
        }
    };

    /**
     * Last step of the start-up search: an unzip task found running gets the unzip listeners; with
     * none, the account connection starts and onConnectionEstablished follows.
     */
    private TasksManagerProxy.SearchTaskRequestListener unzipListenerFirstConnection = new TasksManagerProxy.SearchTaskRequestListener()
    {

        @Override
        public void onTaskRequestReturned(Task<?, ?, ?> res)
        {
            if (res != null)
            {
                _unzipTask = (UnzipTask) res;
                _unzipTask.addWeakProgressListener(unzipProgressEvent);
                _unzipTask.addWeakCancelListener(cancelEvent);
                _unzipTask.addWeakCompleteListener(completeUnzipEvent);
                _unzipTask.addWeakExceptionListener(exceptionEvent);
            }
            else
            {
                _connectionHelper.connect(ZaveReaderController.this);
            }
        }
    };

    /**
     * First step of the start-up search and also the callback for a new download: a found task
     * gets the progress, cancel, error and completion listeners.
     */
    private TasksManagerProxy.SearchTaskRequestListener downloadListenerFirstConnection = new TasksManagerProxy.SearchTaskRequestListener()
    {

        @Override
        public void onTaskRequestReturned(Task<?, ?, ?> res)
        {
            if (res != null)
            {
                _downloadTask = (DownloadUrlTask) res;
                _downloadTask.addWeakGlobalProgressListener(globalProgressEvent);
                _downloadTask.addWeakCancelListener(cancelEvent);
                _downloadTask.addWeakExceptionListener(exceptionEvent);
                _downloadTask.addWeakAllTasksCompleteListener(completeGlobalEvent);
            }
            else
            {
                // No download runs: an unzip may still run, otherwise the connection starts.
                _downloadManager.isUnzipping(unzipListenerFirstConnection);
            }
        }
    };

    /**
     * Receives the single outcome of the flow: either the data folder, the issue ID as product ID
     * and the hash, or a plain failure.
     */
    public interface AVEDataListener
    {

        public void onCompletedAVEData(String path, String productId, String hash);

        public void onFinishedWithError();
    }

    public ZaveReaderController(ProgressionTaskView progressionLayout, AVEDataListener aveDataListener)
    {
        _aveDataListener = aveDataListener;

        _progressionLayout = progressionLayout;
        _progressionLayout.setController(this);

        _context = _progressionLayout.getContext();
        _zaveReaderPreference = new ZaveReaderPreferences(_context.getApplicationContext());
        // Starting from the stored hash lets showErrorDialogOrResumeCheck fall back to local data
        // even before the server answers.
        _hashIssueAdded = _zaveReaderPreference.getHash();
        _urlIssueAdded = "";
        _msgError = "";
        _downloadManager = new ZaveDLManager(_context);
        // The free issue that is added to the account and later passed to the listener as product
        // ID.
        _issueID = _context.getString(R.string.afdptzr_public_issue_id);

        ZaveReaderApplication.initializeConstants(_context);

        _connectionHelper = ConnectionHelper.getInstance(_context);
        // When the helper is already initialized, the callback runs at once, so the whole check
        // can start from inside this constructor; the listener and layout must be ready before the
        // controller is built.
        if (!_connectionHelper.isInitialized())
        {
            _connectionHelper.setOnConnectionHelperInitializedListener(this);
        }
        else
        {
            onConnectionHelperInitialized(true);
        }
    }

    public void bindAllResources()
    {
        _progressionLayout.bindAllResources();
    }

    public void unbindAllResources()
    {
        _progressionLayout.unbindAllResources();
    }

    public void registerBroadcasts()
    {
    }

    public void unregisterBroadcasts()
    {
    }

    @Override
    public void onConnectionHelperInitialized(boolean isInitialized)
    {
        // A failed initialization shows the error directly, without trying local data.
        if (isInitialized)
        {
            sendConnectRequest();
        }
        else
        {
            showErrorDialog(_context.getString(R.string.afdptzr_error_internet));
        }
    }

    /**
     * Checks the internet connection and the external storage, then looks for a
     * running download before connecting to the account.
     */
    protected void sendConnectRequest()
    {
        // Missing internet or unmounted storage does not end the screen when a version is known:
        // showErrorDialogOrResumeCheck then checks local data instead.
        if (Internet.checkInternetConnection(_context))
        {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state))
            {
                _downloadManager.isDownloading(downloadListenerFirstConnection);
            }
            else
            {
                showErrorDialogOrResumeCheck(_context.getString(R.string.afdptzr_error_sdcard));
            }
        }
        else
        {
            showErrorDialogOrResumeCheck(_context.getString(R.string.afdptzr_error_internet));
        }
    }

    @Override
    public void onConnectionEstablished(ConnectionError error)
    {
        // An existing session counts as connected, so the issue is still added.
        if (error.getType() == ConnectionError.ConnectionErrorType.NoError
                || error.getType() == ConnectionError.ConnectionErrorType.SessionExistError) // Connexion ok.
        {
            _connectionHelper.addFreeIssueToCurrentAccount(_issueID, this);
        }
        else
        {
            showErrorDialogOrResumeCheck(error.getMessage());
        }
    }

    @Override
    public void onIssueAdded(String issueId, ConnectionError error, String requestId)
    {
        if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
        {
            // The result arrives in onIssueSourceFinished.
            _connectionHelper.getSourceForIssue(issueId, null, this);
        }
        else
        {
            showErrorDialogOrResumeCheck(error.getMessage());
        }
    }

    @Override
    public void onIssueSourceFinished(String issueId, String source, String hash, ConnectionError error)
    {
        if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
        {
            _hashIssueAdded = hash;
            _urlIssueAdded = source;
            // If is connected
            String lastHash = _zaveReaderPreference.getHash();
            // A stored hash that differs from the server's means a new version, so the user is
            // asked before old data is replaced. With no stored hash, the first hash received is
            // saved and used directly.
            if (lastHash.length() > 0)
            {
                if (lastHash.equals(_hashIssueAdded))
                {
                    checkIssue(_hashIssueAdded, _urlIssueAdded);
                }
                else
                {
                    showDownloadAVEVersionDialog();
                }
            }
            else
            {
                _zaveReaderPreference.commitHash(_hashIssueAdded);
                checkIssue(_hashIssueAdded, _urlIssueAdded);
            }
        }
        else
        {
            showErrorDialogOrResumeCheck(error.getMessage());
        }
    }

    /**
     * With a known hash the error is only remembered and local data is checked instead; checkIssue
     * shows the error later only when there is no data, archive or URL to use.
     */
    public void showErrorDialogOrResumeCheck(String error)
    {
        _msgError = error;
        if (_hashIssueAdded.length() > 0)
        {
            checkIssue(_hashIssueAdded, _urlIssueAdded);
        }
        else
        {
            showErrorDialog(error);
        }
    }

    // ///////////////////////
    // DOWNLOAD TASK
    // ///////////////////////

    public void checkIssue(String hash, String aveUrl)
    {
        // A new listener per call carries the URL, since the result of the search arrives
        // asynchronously.
        DownloadTaskRequestListener downloadListenerCheckIssue = new DownloadTaskRequestListener();
        downloadListenerCheckIssue.setAveUrl(aveUrl);
        _downloadManager.isDownloading(downloadListenerCheckIssue);
    }

    private class DownloadTaskRequestListener implements TasksManagerProxy.SearchTaskRequestListener
    {
        private String _aveUrl;

        public void setAveUrl(String aveUrl)
        {
            _aveUrl = aveUrl;
        }

        @Override
        public void onTaskRequestReturned(Task<?, ?, ?> res)
        {
            // When a download is already running, nothing is done here. Otherwise the first usable
            // source wins: the unzipped folder, then the archive on disk, then a download from the
            // URL, then the remembered error, then a plain failure.
            if (res == null)
            {
                // Check if ave data exists
                if (checkAVEData())
                {
                    performCompletedAVEData(ZaveReaderConstants.PATH_AVE, _hashIssueAdded);
                }

                // Check if downloaded ave data exists
                else if (checkDownloadedAVE())
                {
                    unzipAVEData(ZaveReaderConstants.PATH_ZIP_AVE);
                }
                else if (_aveUrl.length() > 0)
                {
                    downloadAVEData(_aveUrl);
                }
                else if (_msgError.length() > 0)
                {
                    showErrorDialog(_msgError);
                }
                else
                {
                    performFinishedWithError();
                }
            }
        }
    };

    private boolean checkAVEData()
    {
        final File unzippedAVEFile = new File(ZaveReaderConstants.PATH_AVE);
        // The folder counts as installed only if it is a directory with at least one entry;
        // isDirectory is tested first, so listFiles is called only on a directory.
        return unzippedAVEFile.exists() && unzippedAVEFile.isDirectory() && unzippedAVEFile.listFiles().length >= 1;
    }

    private boolean checkDownloadedAVE()
    {
        File zippedAVEFile = new File(ZaveReaderConstants.PATH_ZIP_AVE);
        return zippedAVEFile.exists();
    }

    private void downloadAVEData(String path)
    {
        // Passing downloadListenerFirstConnection lets a reported task get the same listeners as a
        // download found at start.
        _downloadManager.getZave(path, _hashIssueAdded, _issueID, downloadListenerFirstConnection);
    }

    private void unzipAVEData(String path)
    {
        // Unzips by hash and issue ID; the unzip listener attaches progress, cancel, completion
        // and error handlers to the reported task.
        _downloadManager.unzipZave(_hashIssueAdded, _issueID, unzipListenerFirstConnection);
    }

    // Asks whether the new version should be downloaded
    public void showDownloadAVEVersionDialog()
    {
        // The answer comes back through dialogResponse or dialogCancelled with the new-version
        // tag.
        DialogUtils.showSimpleQuestionDial(_context, android.R.drawable.ic_dialog_info,
                _context.getString(R.string.afdptzr_dialog_title_warning),
                _context.getString(R.string.afdptzr_dialog_newversion),
                _context.getString(R.string.afdptzr_dialog_btn_yes), _context.getString(R.string.afdptzr_dialog_btn_no),
                this, ACTION_DOWNLOAD_NEW_VERSION);
    }

    // Shows the given error message
    public void showErrorDialog(final String error)
    {
        // With no second button, the OK answer ends the flow through performFinishedWithError.
        DialogUtils.showSimpleQuestionDial(_context, android.R.drawable.ic_dialog_alert,
                _context.getString(R.string.afdptzr_dialog_title_warning), error,
                _context.getString(R.string.afdptzr_dialog_btn_ok), null, this, ACTION_ERROR);
    }

    // Asks whether the running download should be cancelled
    public void showCancelDialog()
    {
        DialogUtils.showSimpleQuestionDial(_context, android.R.drawable.ic_dialog_info,
                _context.getString(R.string.afdptzr_dialog_title_warning),
                _context.getString(R.string.afdptzr_dialog_title_cancel),
                _context.getString(R.string.afdptzr_dialog_btn_yes), _context.getString(R.string.afdptzr_dialog_btn_no),
                this, ACTION_CANCEL_DOWNLOAD);
    }

    @Override
    public void dialogCancelled(Object tag)
    {
        // Dismissing the new-version question keeps the old version by restoring the stored hash;
        // for any tag the check then resumes with the current hash and URL.
        if (ACTION_DOWNLOAD_NEW_VERSION.equals(tag))
        {
            _hashIssueAdded = _zaveReaderPreference.getHash();
        }
        checkIssue(_hashIssueAdded, _urlIssueAdded);
    }

    @Override
    public void dialogResponse(boolean positive, Object tag)
    {
        // tag must not be null, since equals is called on it.
        if (tag.equals(ACTION_DOWNLOAD_NEW_VERSION))
        {
            if (positive)
            {
                // Keep the new hash and remove the data of the previous version
                _zaveReaderPreference.commitHash(_hashIssueAdded);
                Toast.makeText(_context, _context.getString(R.string.afdptzr_info_deleting_zave), Toast.LENGTH_SHORT).show();
                // Deletion runs off the UI thread; its onPostExecute re-runs checkIssue, which,
                // with no local data left, downloads from the new URL.
                new DeleteZaveAsyncTask().execute();
            }
            else
            {
                // Declining restores the stored hash so that the old local data is used.
                _hashIssueAdded = _zaveReaderPreference.getHash();
                checkIssue(_hashIssueAdded, _urlIssueAdded);
            }
        }
        else if (tag.equals(ACTION_ERROR))
        {
            // Acknowledging an error ends the flow.
            performFinishedWithError();

        }
        else if (tag.equals(ACTION_CANCEL_DOWNLOAD))
        {
            if (positive)
            {
                // With a known download task, cancelling it leaves the failure to cancelEvent;
                // with none, the failure is reported directly. A negative answer changes nothing.
                if (_downloadTask != null)
                {
                    _downloadTask.cancel(false);
                }
                else
                {
                    performFinishedWithError();
                }
            }
        }
    }

    private class DeleteZaveAsyncTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... params)
        {
            // Delete the previous zave data
            new File(ZaveReaderConstants.PATH_ZIP_AVE).delete();
            // Removes the unzipped folder so that checkAVEData no longer finds the old version.
            FileUtils.deleteDirectory(ZaveReaderConstants.PATH_AVE);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // Runs on the UI thread after both deletions, so the check sees neither the old folder
            // nor the old archive.
            checkIssue(_hashIssueAdded, _urlIssueAdded);
        }
    };

    /**
     * The androidHash argument is passed on as the hash and the issue ID as product ID; with no
     * listener nothing happens.
     */
    public void performCompletedAVEData(String path, String androidHash)
    {
        if (_aveDataListener != null)
        {
            _aveDataListener.onCompletedAVEData(path, _issueID, androidHash);
        }
    }

    public void performFinishedWithError()
    {
        if (_aveDataListener != null)
        {
            _aveDataListener.onFinishedWithError();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only a view tagged with this literal opens the cancel question; other clicks are
        // ignored.
        if ("ActionDownloadCancel".equals(v.getTag()))
        {
            showCancelDialog();
        }
    }
}
