package edu.garsatec.faeconnect.util;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list is scrolled near its end. Pages count from 1, the page the
 * list shows first; a list that shrinks (a reload) starts counting again: to 0 items it waits for
 * page 1, to more it has page 1 loaded.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	private int visibleThreshold = 5;
	private int currentPage = 0;
	private int previousTotalItemCount = 0;
	private boolean loading = true;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount < previousTotalItemCount) {
			currentPage = totalItemCount == 0 ? 0 : 1;
			previousTotalItemCount = totalItemCount;
			loading = totalItemCount == 0;
		}
		if (loading && totalItemCount > previousTotalItemCount) {
			loading = false;
			previousTotalItemCount = totalItemCount;
			currentPage++;
		}
		if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
			loading = true;
			onLoadMore(currentPage + 1, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public abstract void onLoadMore(int page, int totalItemsCount);
}
