package com.misaro.hardnews;

import android.widget.AbsListView;

/**
 * Asks for the next page once the last rows of a list come into view, and not again until the
 * list has grown. startPage is the page already shown when the list first fills.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private int visibleThreshold = 5;
    private int startPage = 1;
    private int currentPage = 1;
    private int previousTotalItemCount = 0;
    private boolean loading = false;

    public EndlessScrollListener() {
    }

    public EndlessScrollListener(int visibleThreshold, int startPage) {
        this.visibleThreshold = visibleThreshold;
        this.startPage = startPage;
        this.currentPage = startPage;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A list that shrank (cleared on refresh or search) starts over at the start page.
        if (totalItemCount < this.previousTotalItemCount) {
            this.currentPage = this.startPage;
            this.previousTotalItemCount = totalItemCount;
            this.loading = false;
        }
        // The list grew, so the page asked for has arrived.
        if (this.loading && totalItemCount > this.previousTotalItemCount) {
            this.loading = false;
            this.previousTotalItemCount = totalItemCount;
            this.currentPage++;
        }
        if (!this.loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount + this.visibleThreshold >= totalItemCount) {
            this.previousTotalItemCount = totalItemCount;
            this.loading = onLoadMore(this.currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Loads the given page; returns true when more rows are on their way.
     */
    public abstract boolean onLoadMore(int page, int totalItemsCount);
}
