/*
 * Records the reading position of the current document. As ReaderView reports each page change
 * inside an article, the last (article, page) pair and a map of each article's last page are
 * written through the Persistor singleton, which must already be initialized for this document, or
 * writes are dropped and reads give null. The getters read those entries back, clamp them to the
 * document's current article and page counts, and return 0 when nothing is saved. Each call of
 * getInstance with arguments builds a new instance, which registers itself as a listener on the
 * view.
 */
package com.ralvavan.dp.reader.persistance;

import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.AVEDocument;

import java.util.HashMap;

/**
 * Keeps, in the document's {@link Persistor}, the last page read and the last page read in each article.
 */
public class ReaderPersistance implements ReaderGlobalListener.OnGoToPageInArticleListener {

	/**
	 * Stored as an int array holding {article, pageIndex}.
	 */
	private static final String KEY_LAST_PAGE = "ReaderPersistance.lastPage";
	/**
	 * Stored as a HashMap from article index to that article's last page index.
	 */
	private static final String KEY_ARTICLE_PAGES = "ReaderPersistance.articlePages";

	private static ReaderPersistance _instance;

	private ReaderView _readerView;
	private AVEDocument _aveDocument;

	/**
	 * Replaces any previous instance.
	 */
	public static ReaderPersistance getInstance(ReaderView readerView, AVEDocument aveDocument) {
		_instance = new ReaderPersistance(readerView, aveDocument);
		return _instance;
	}

	/**
	 * @return the last instance made, or null
	 */
	public static ReaderPersistance getInstance() {
		return _instance;
	}

	private ReaderPersistance(ReaderView readerView, AVEDocument aveDocument) {
		_readerView = readerView;
		_aveDocument = aveDocument;
		readerView.getGlobalListener().addOnGoToPageInArticleListener(this);
	}

	private Persistor getPersistor() {
		return Persistor.getInstance(_readerView.getContext());
	}

	@SuppressWarnings("unchecked")
	private HashMap<Integer, Integer> getArticlePages() {
		// getEntry returns the object held in the Persistor's entries, not a copy, so changing
		// this map changes the stored value even before putEntry writes the file.
		HashMap<Integer, Integer> pages = (HashMap<Integer, Integer>) getPersistor().getEntry(KEY_ARTICLE_PAGES);
		return pages == null ? new HashMap<Integer, Integer>() : pages;
	}

	@Override
	public void onGoToPageInArticle(LayoutContainer sender, int article, int pageIndex) {
		// Example: moving to page 3 of article 1 saves {1, 3} as the last page and sets entry 1 →
		// 3 in the article map, each with its own file write.
		getPersistor().putEntry(KEY_LAST_PAGE, new int[] { article, pageIndex });
		HashMap<Integer, Integer> pages = getArticlePages();
		pages.put(article, pageIndex);
		getPersistor().putEntry(KEY_ARTICLE_PAGES, pages);
	}

	public int getArticleIndex() {
		int[] last = (int[]) getPersistor().getEntry(KEY_LAST_PAGE);
		return last == null ? 0 : clampArticle(last[0]);
	}

	public int getPageIndex() {
		int[] last = (int[]) getPersistor().getEntry(KEY_LAST_PAGE);
		// The article is clamped before it is used to count pages, so both indices fall within the
		// current document.
		return last == null ? 0 : clampPage(clampArticle(last[0]), last[1]);
	}

	public int getPageIndexForArticle(int indexArticle) {
		Integer page = getArticlePages().get(indexArticle);
		// An article never read returns page 0.
		return page == null ? 0 : clampPage(clampArticle(indexArticle), page);
	}

	// A newer version of the document may be shorter than the saved position.
	private int clampArticle(int article) {
		// Example: a saved article 7 in a document of 5 articles gives 4, and a negative index
		// gives 0. With no articles, the -1 upper bound is lifted to 0.
		return Math.max(0, Math.min(article, _aveDocument.getArticles().size() - 1));
	}

	/**
	 * Pages are counted in the layout chosen for the view's context, the same one PagerAdapterPage
	 * shows. Example: a saved page 12 in a 10-page article gives 9.
	 */
	private int clampPage(int article, int page) {
		int count = _aveDocument.getArticles().get(article)
				.getLayout(_aveDocument.getBestLayout(_readerView.getContext())).getPages().size();
		return Math.max(0, Math.min(page, count - 1));
	}
}
