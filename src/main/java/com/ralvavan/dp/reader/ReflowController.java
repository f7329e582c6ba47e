package com.ralvavan.dp.reader;

import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.readingmotion.OnReadingMotionNavigationListener;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Controller of the reflow snippets replacement
 */
public class ReflowController implements OnReadingMotionNavigationListener {

    // debug local
    private static final String LOG_TAG = "ReflowController";

    private ReaderView _readerView;
    private List<Reader> _readers;
    private List<Reader> _reflowReaders;
    private Reader _currentReader;

    // The navigator to check for reflows
    private ReadingMotionNavigator _readingMotionNavigator;

    /**
     * Constructor
     *
     * @param readerView
     *             The ReaderView
     * @param readers
     *             The readers
     */
    public ReflowController(ReaderView readerView, List<Reader> readers) {
        _readerView = readerView;
        // A single PDF file has no readers (null)
        _readers = readers != null ? readers : new ArrayList<Reader>();

        _reflowReaders = getReflowReaders();
        // Resolved once at construction. This is the start reader and is not updated as reading
        // moves on.
        _currentReader = getCurrentReader();

        // The navigator is fetched and this object registered only when the document has both a
        // reflow reader and a start reader. Otherwise no reading motion events reach this object,
        // and detectReflow and getReflowTarget, which rely on both, should not be called.
        if (_reflowReaders.size() > 0 && _currentReader != null) {
            _readingMotionNavigator = _readerView.getReadingMotionNavigator();

            // Register as a listener for RM events
            _readerView.setOnReadingMotionNavigationListener(this);
        }
    }

    /**
     * Returns all the reflow modules
     *
     * @return array of reflow modules
     */
    private List<Reader> getReflowReaders() {
        List<Reader> reflowReaders = new ArrayList<Reader>();
        for (Reader reader : _readers) {
            // The type must equal "reflow" exactly, case included; readers without a type are
            // skipped.
            if (reader.getType() != null && reader.getType().equals("reflow")) {
                reflowReaders.add(reader);
            }
        }
        return reflowReaders;
    }

    /**
     * Returns the reader to start reading with
     *
     * @return The start reader of the document
     */
    private Reader getCurrentReader() {
        Reader currentReader = null;

        int readersSize = _readers.size();
        // The loop stops at the first start reader and returns null when none is marked.
        for (int indexReader = 0; indexReader < readersSize && currentReader == null; indexReader++) {
            Reader reader = _readers.get(indexReader);
            if (reader.isStartReader()) {
                currentReader = reader;
            }
        }
        return currentReader;
    }

    @Override
    public void onRMNavigationEnded() {
        // nothing to do here
    }

    @Override
    public void onMoveToReadingMotion() {
        // Detect if the reflow content must be displayed
        detectReflow();
    }

    /**
     * Checks whether a reflow content is displayable
     */
    public void detectReflow() {

        // Get the current Reading Motion
        List<ReadingZone> zones = _readingMotionNavigator.getCurrentReadingMotion().getReadingZones();

        String sceneID = "";
        // Only the first zone's scene is used; with no zones the scene id stays empty.
        if (zones.size() > 0) {
            ReadingZone zone = zones.get(0);
            sceneID = zone.getSceneId();
        }

        String reflowTarget = getReflowTarget(sceneID);

        if (reflowTarget != null) {
            Log.e(LOG_TAG, reflowTarget);
        }
    }

    /**
     * Returns the target reflow associated with the provided scene id
     *
     * @param sceneID
     * @return
     */
    public String getReflowTarget(String sceneID) {
        String reflowTarget = null;

        // get the first reflow module of the list
        Reader reflowReader = _reflowReaders.get(0);

        // Find the links between the current module and the reflow modules
        Map<String, String> links = _currentReader.getLinks(reflowReader.getId());

        // get the reflow file name associated with the scene ID provided
        if (links != null && links.containsKey(sceneID)) {
            reflowTarget = links.get(sceneID);
        }
        return reflowTarget;
    }
}
