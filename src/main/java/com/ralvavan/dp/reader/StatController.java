/*
 * Forwards reader events to the statistics service. Page changes, sub-layout page changes, web
 * links, media playback, full-screen images, guided reading and actions each become one
 * StatsController call tagged with the element's stat tag. getInstance creates the single
 * instance, which registers the document's stat settings for the issue and subscribes to the
 * reader view's global listener and to the shared dispatch manager. release unsubscribes it from
 * the dispatch manager and clears it, so the next getInstance builds a fresh one. Media play time
 * is measured by recording a start position on start and subtracting it on pause or stop.
 */
package com.ralvavan.dp.reader;

import android.annotation.SuppressLint;
import android.view.View;

import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.image.OnLEImageFullScreenListener;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollection;
import com.ralvavan.dp.reader.layoutelements.imagescollection.OnLEImagesCollectionFullScreenListener;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.video.LEVideo;
import com.ralvavan.dp.reader.layoutelements.visitor.LESoundVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LEVideoVisitor;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.stats.StatEventType;
import com.ralvavan.stats.StatsController;
import com.ralvavan.utils.media.MediaControllerView;

import java.util.HashMap;
import java.util.List;

public class StatController implements ReaderGlobalListener.OnGoToPageInArticleListener,
		ReaderGlobalListener.OnGoToWebListener, LayoutElementMedia.MediaEventListener,
		LESubLayout.SubLayoutEventListener, OnLEImageFullScreenListener,
		OnLEImagesCollectionFullScreenListener, OnStartGuidedReadingListener, AveActionListener {

	/**
	 * Singleton instance
	 */
	private static StatController _instance;
	
	/**
	 * Set once in the constructor and kept for the instance's whole life.
	 */
	private ReaderView _readerView;
	private AVEDocument _aveDocument;
    private String _issueId = null;
	private StatsController _statsController;
	private ReaderGlobalListener _globalListener = null;

	/**
	 * Singleton method to retrieve the main instance of the StatController
	 * 
	 * @return The singleton instance of the StatController
	 */
	public static StatController getInstance(ReaderView readerView, AVEDocument aveDocument, String issueId) {
		// Arguments are used only when no instance exists; later calls return the existing
		// controller and ignore them, so release must run before another document or issue is
		// tracked.
		if (_instance == null) {
			_instance = new StatController(readerView, aveDocument, issueId);
		}
		return _instance;
	}
	
	public static void release(){
		// The old instance leaves the process-wide dispatch manager, so it reports nothing alongside
		// the next one. Its global listener goes with its reader view.
		if (_instance != null) {
			DispatchListenersManager.getInstance().removeListener(OnLEImageFullScreenListener.class, _instance);
			DispatchListenersManager.getInstance().removeListener(OnLEImagesCollectionFullScreenListener.class, _instance);
			DispatchListenersManager.getInstance().removeListener(OnStartGuidedReadingListener.class, _instance);
			DispatchListenersManager.getInstance().removeListener(AveActionListener.class, _instance);
		}
		// Cleared even when nothing was registered, so the next getInstance call always constructs
		// a new controller.
		_instance = null;
	}
	
	private StatController(ReaderView readerView, AVEDocument aveDocument, String issueId) {
		
		_readerView = readerView;
		_aveDocument = aveDocument;
         _issueId = issueId;
		_statsController = StatsController.getInstance(_readerView.getContext());

		// Null entries in the document's settings list are skipped, and every other entry is
		// registered under this issue id.
		List<StatSettings> settings = aveDocument.getStatsSettings();
		for (StatSettings statSettings : settings) 
		{
			if (statSettings != null) {
                _statsController.register(_issueId, statSettings);
            }
		}
		
		
		if (_statsController != null) {
			
			// Only when the view provides a global listener does it subscribe here. Without one,
			// page, sub-layout, web and media events are never reported, while the four
			// dispatch-manager events still are.
			_globalListener = _readerView.getGlobalListener();
			if (_globalListener != null) {
				_globalListener.addOnGoToPageInArticleListener(this);
				_globalListener.addSubLayoutListener(this);
				_globalListener.addOnGoToWebListener(this);
				_globalListener.addMediaListener(this);
			}
			
			// These four registrations are the ones release undoes, so adding another here needs a
			// matching removal there.
			DispatchListenersManager.getInstance().addListener(OnLEImageFullScreenListener.class, this);
			DispatchListenersManager.getInstance().addListener(OnLEImagesCollectionFullScreenListener.class, this);
			DispatchListenersManager.getInstance().addListener(OnStartGuidedReadingListener.class, this);
			DispatchListenersManager.getInstance().addListener(AveActionListener.class, this);

		}
	}

	/**
	 * Registers additional stat settings for the current issue
	 * 
	 * @param settings
	 */
	public void register(StatSettings settings) {
        // Uses the issue id captured at construction.
        _statsController.register(_issueId, settings);
	}

	/**
	 * Combines both visitor interfaces so that sound and video elements can each accept a single
	 * visitor object.
	 */
	public interface LEMediaVisitor extends LEVideoVisitor, LESoundVisitor {}

    // Media start positions, keyed by layout element id
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Integer> _mapStartPosition = new HashMap<>();
    
    /**
     * On start, stores the element's current playback position under its id, replacing any earlier
     * entry for that id.
     */
    private LEMediaVisitor startVisitor = new LEMediaVisitor() {
    	
    	protected <T extends LayoutElementMedia<?> & MediaControllerView.MediaPlayerViewListener> void setStartPosition(T media) {
			_mapStartPosition.put(media.getId(), media.getMediaCurrentPosition());
		}
    	
		@Override
		public void visit(LESound le) {
			setStartPosition(le);
		}
		
		@Override
		public void visit(LEVideo le) {
			setStartPosition(le);
		}
    };
    
    private LEMediaVisitor stopPauseVisitor = new LEMediaVisitor() {
    	
    	// Elapsed time is the current position minus the stored start; for example, a start at
    	// 12000 and a pause at 45000 gives 33000. An element that was never started gives 0. The
    	// stored start stays until the next start replaces it.
    	protected <T extends LayoutElementMedia<?> & MediaControllerView.MediaPlayerViewListener> int getDuration(T media) {
    		int id = media.getId();
    		if (_mapStartPosition.containsKey(id)) {
	    		return media.getMediaCurrentPosition() - _mapStartPosition.get(id);
    		}
    		return 0;
    	}
    	
    	
		@Override
		public void visit(LESound le) {
			int duration = getDuration(le);
			// Only positive durations are reported, so pausing at the start position or after
			// seeking backwards sends nothing. The ratio is the element's width over its height.
			if (duration > 0)
				_statsController.listenPodcast(String.valueOf(le.getId()), duration, (double) le.getWidth() / le.getHeight(), le.getLayoutElementDescription().getStatTag());
		}
		
		@Override
		public void visit(LEVideo le) {
			int duration = getDuration(le);
			if (duration > 0) {
				// The aspect ratio comes from the real video size and is 0 while the height is
				// unknown; for example, 1920 by 1080 gives about 1.78.
				double ratio = le.getRealVideoHeight() > 0 ? (double) le.getRealVideoWidth() / le.getRealVideoHeight() : 0d;
				_statsController.watchVideo(String.valueOf(le.getId()), duration, ratio, le.getLayoutElementDescription().getStatTag());				
			}
		}
    };
	
	@Override
	public void onCompletion(LayoutElementMedia<?> sender, LESoundDescription description) { }

	@Override
	public void onStart(LayoutElementMedia<?> sender, LESoundDescription description) {
		// Visitor dispatch selects the sound or video overload by the sender's concrete type.
		sender.accept(startVisitor);
	}
	
	@Override
	public void onPause(LayoutElementMedia<?> sender, LESoundDescription description) {
		sender.accept(stopPauseVisitor);
	}

	@Override
	public void onStop(LayoutElementMedia<?> sender, LESoundDescription description) {
		sender.accept(stopPauseVisitor);
	}

	@Override
	public void onGoToWeb(LayoutElement<?> sender, String url) {
		_statsController.selectLink(url, sender.getLayoutElementDescription().getStatTag());
	}

	@Override
	public void onGoToPageInArticle(LayoutContainer sender, int article, int pageIndex) {
		// In two-dimensional documents the page label is article, a dash, then page, so article 2
		// page 5 gives "2-5"; otherwise it is just the page index, "5".
		String page = _aveDocument.hasTwoDimension() ? String.valueOf(article) + "-" + String.valueOf(pageIndex) :
				String.valueOf(pageIndex);
		
		// article must be a valid index into the document's articles.
		_statsController.isAtPage(page, sender.getPageModel().getStatTag(), _aveDocument.getArticles().get(article).getTitle());
	}

	@Override
	public void onLEImageFullScreen(LEImage leImage) {
		_statsController.triggerAction(StatEventType.IMAGEFULLSCREEN, leImage.getLayoutElementDescription().getStatTag());
	}

	@Override
	public void onLEImagesCollectionFullScreen(LEImagesCollection leImagesCollection) {
		_statsController.triggerAction(StatEventType.SLIDESHOWFULLSCREEN, leImagesCollection.getLayoutElementDescription().getStatTag());
	}

	@Override
	public void onStartGuidedReading(ReadingMotion readingMotion) {
        // A guided reading with no motion or no description is ignored.
        if(readingMotion != null && readingMotion.getReadingMotionDescription() != null ){
            _statsController.triggerAction(StatEventType.GUIDEDREADING, readingMotion.getReadingMotionDescription().getStatTag());
        }
	}
	
	@Override
	public void onAveActionHappened(View sender, AveActionDescription aveAction) {
        _statsController.triggerAction(StatEventType.ACTION, aveAction.getStatTag());
	}

	@Override
	public void onPageSelected(LESubLayout sender, int index) {
		// Reports the stat tag of the sub-layout page now shown; the index argument itself is not
		// sent.
		_statsController.isAtSubPage(sender.getCurrentLayoutContainer().getPageModel().getStatTag());
	}
	
}
