/*
 * Receives one page of a PagedAdapter's data and writes the outcome straight into the adapter's
 * package-private state: items, pageIndex, endReached, loading and the footer mode. Every path
 * clears loading at the end, which lets loadNextPage issue the next request.
 */
package com.dorrevik.widget.paging;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;

final class PageLoadCallback implements DataCallback {

    /** 拥有者 */
    final PagedAdapter owner;

    /**
     * 创建一个<code>PageLoadCallback</code>
     * 
     * @param owner
     *            所属<code>PagedAdapter</code>
     */
    PageLoadCallback(PagedAdapter owner) {
        super();
        this.owner = owner;
    }

    private void handleResult(ResTO result) {
        if (result.errorMsg == null && result.errorCode <= 0) {
            owner.items.addAll(result.getItems());
            // pageIndex advances only after a good page, so a failed page is requested again with
            // the same index on retry.
            owner.pageIndex++;

            // 不足一页(10项)表示已到末尾
            if (result.getItems().size() != PagedAdapter.getPageSize()) {
                owner.endReached = true;
            } else {
                owner.footer.showLoadMore();
            }

            owner.notifyDataSetChanged();
        } else {
            owner.footer.showRetry();
            // Server-reported errors go to the adapter's onLoadError hook, while transport
            // failures in onFailure go to its listener instead.
            owner.onLoadError(result.errorCode, result.errorMsg);
        }
        owner.loading = false;
    }

    @Override
    public final void onFailure(Throwable error) {
        owner.footer.showRetry();
        if (owner.listener != null) {
            String errorMessage = "";
            if (error != null) {
                errorMessage = error.getMessage();
            }
            owner.listener.onError(new Error(errorMessage));

        }
        owner.loading = false;
    }

    @Override
    public final void onSuccess(Object result) {
        handleResult((ResTO) result);
    }
}
