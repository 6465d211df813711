package com.dorrevik.widget.paging;

/** The footer's load-more click: loads the adapter's next page. */
public final class LoadMoreListener {
    private final PagedAdapter owner;

    LoadMoreListener(PagedAdapter owner) {
        this.owner = owner;
    }

    public void onLoadMore() {
        owner.loadNextPage();
    }
}
