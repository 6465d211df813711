/*
 * Drives one button through three states: loading, load more and retry. Each state sets the
 * button's text, its enabled state and its click handler together. The footer starts in the
 * load-more state. A click reads the listener field only when it happens, so listeners may be set
 * after construction, and a click does nothing while its listener is still null.
 */
package com.dorrevik.widget.footer;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dorrevik.util.R;
import com.dorrevik.widget.paging.LoadMoreListener;
import com.dorrevik.widget.paging.RetryListener;

/** The last row of a paged list: loading, load more, or retry. */
public class LoadMoreFooter extends FrameLayout {
    private final Button button;
    private LoadMoreListener loadMoreListener;
    private RetryListener retryListener;

    public LoadMoreFooter(Context context) {
        super(context);
        button = new Button(context);
        addView(button);
        showLoadMore();
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnRetryListener(RetryListener listener) {
        retryListener = listener;
    }

    public void showLoading() {
        show(R.string.dcn_loading, null);
    }

    public void showLoadMore() {
        show(R.string.dcn_load_more, new OnClickListener() {
            public void onClick(View v) {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void showRetry() {
        show(R.string.dcn_retry, new OnClickListener() {
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
    }

    private void show(int text, OnClickListener click) {
        button.setText(text);
        // Loading passes a null handler, so the button is disabled and its click cleared. Both
        // other states pass a handler and so enable the button.
        button.setEnabled(click != null);
        button.setOnClickListener(click);
    }
}
