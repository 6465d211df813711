package com.dorrevik.widget.paging;

/** The footer's retry click: loads the page that failed again. */
public final class RetryListener {
    private final PagedAdapter owner;

    RetryListener(PagedAdapter owner) {
        this.owner = owner;
    }

    public void onRetry() {
        owner.loadNextPage();
    }
}
