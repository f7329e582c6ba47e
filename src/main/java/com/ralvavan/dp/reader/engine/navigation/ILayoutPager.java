package com.ralvavan.dp.reader.engine.navigation;

/**
 * A cell of a Pager. Life cycle: updateModel, preload, load, start, unload, destroy.
 */
public interface ILayoutPager extends OnPagerScrollListener {

	enum ComponentStateType {
		WaitingModel, ModelAdded, Preloaded, Loaded, Unloaded, Destroyed
	}

	int getPagerIndex();

	void setPagerIndex(int pagerIndex);

	ComponentStateType getComponentStateType();

	void refresh();

	void start();

	void onPause();

	void onResume();

	LayoutContainer getLayoutContainer();

	/** The inner page pager, or null. */
	Pager getPager();

	void preload(SnapDirectionType direction);

	void load();

	void onPageTransitionStart();

	void unload(SnapDirectionType direction);

	void destroy();

	void setLayoutPagerLoadListener(LayoutPagerLoadListener layoutPagerLoadListener);

	void setFactorScale(double factorScale);

	/** Moves inside the current page (spread); false at its end. */
	boolean next(boolean withAnimation);

	boolean previous(boolean withAnimation);
}
