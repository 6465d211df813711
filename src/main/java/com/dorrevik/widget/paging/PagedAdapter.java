/*
 * Adapter for a list filled page by page. Subclasses supply the URI for each page and the view for
 * each item, and loadNextPage fetches the next page through DataRequest with a PageLoadCallback.
 * That callback appends items and updates pageIndex, endReached and loading, which it can reach
 * because they are package-private. Until the end is reached, one extra row at the bottom shows
 * the LoadMoreFooter. Item views are built once per position and cached.
 */
package com.dorrevik.widget.paging;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorrevik.CallbackListener;
import com.dorrevik.net.DataRequest;
import com.dorrevik.to.ResTO;
import com.dorrevik.util.Util;
import com.dorrevik.widget.footer.LoadMoreFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页加载列表的Adapter
 * <p />
 * 当加载下一页失败，通过{@link CallbackListener}回调{@link Error}<br />
 * 当get某项时，数组越界，抛出{@link IndexOutOfBoundsException}
 * 
 */
public abstract class PagedAdapter extends BaseAdapter {

    /** 当前页索引 */
    int pageIndex;

    /** 是否已经到了末尾 */
    boolean endReached;

    /** 是否正在加载 */
    boolean loading;

    /** 上下文 */
    protected Context context;
    /** 回调监听器 */
    protected CallbackListener listener;
    /** 结果项 */
    protected List items;
    /** 列表尾布局 */
    protected LoadMoreFooter footer;

    /** 已创建的view的缓存 */
    private List cachedViews;

    /**
     * 创建一个<code>PagedAdapter</code>
     * 
     * @param context
     *            上下文
     * @param listener
     *            回调监听器
     */
    public PagedAdapter(Context context, CallbackListener listener) {
        super();
        pageIndex = 0;
        endReached = false;
        loading = false;
        this.context = context;
        this.listener = listener;
        items = new ArrayList();
        cachedViews = new ArrayList();
        footer = new LoadMoreFooter(context);
        footer.setOnLoadMoreListener(new LoadMoreListener(this));
        footer.setOnRetryListener(new RetryListener(this));
    }

    /**
     * 获取某一项
     * 
     * @param position
     *            位置
     */
    private ResTO getResultAt(int position) {
        if (items == null || items.size() <= position) {
            return null;
        }

        return (ResTO) items.get(position);
    }

    /**
     * 取得分页的页大小
     * 
     * @return 一页的大小
     */
    static int getPageSize() {
        // PageLoadCallback treats any page whose item count differs from this value as the last
        // one.
        return 10;
    }

    /**
     * 为某一项创建布局
     * 
     * @param item
     *            数组中的一项
     * @return 该项对应的<code>View</code>
     */
    public abstract View createItemView(ResTO item);

    /**
     * 根据当前页的索引建立下一页的<code>Uri</code>
     * 
     * @param pageIndex
     *            页索引
     * @return 对应<code>Uri</code>
     */
    public abstract Uri buildPageUri(int pageIndex);

    /**
     * 是否已经到达了列表的尾
     * 
     * @return <code>true</code>表示已经到达了列表尾
     */
    public final boolean isEndReached() {
        return endReached;
    }

    /**
     * 加载下一页
     */
    public final void loadNextPage() {
        // The loading flag stops a second request from starting while one is in flight;
        // PageLoadCallback clears it.
        if (loading) {
            return;
        }

        // With no network the footer switches to retry and loading stays false, so a later call
        // can try again.
        if (!Util.checkNet(context)) {
            footer.showRetry();
            return;
        }

        loading = true;
        footer.showLoading();

        // pageIndex starts at 0 and counts loaded pages, so the first call asks for page 1.
        Uri uri = buildPageUri(pageIndex + 1);

        new DataRequest(uri, new PageLoadCallback(this)).execute();
    }

    @Override
    public int getCount() {
        int count = items.size();

        // The extra row is the footer. For example, 20 items with the end not reached give a count
        // of 21, and position 20 shows the footer.
        if (!endReached) {
            count++;
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as an Integer, not the ResTO at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!endReached && position == getCount() - 1) {
            return footer;
        } else {
            // convertView is ignored; each position keeps the View first created for it.
            if (cachedViews.size() > position && cachedViews.get(position) != null) {
                return (View) cachedViews.get(position);
            } else {
                View view = createItemView((ResTO) items
                        .get(position));
                // The cache is padded with nulls up to the position. For example, with cache size
                // 1 and position 3, three nulls are added before index 3 is set.
                while (cachedViews.size() <= position) {
                    cachedViews.add(null);
                }
                cachedViews.set(position, view);
                return view;
            }
        }
    }

    /**
     * 加载一页失败时调用
     * 
     * @param errorCode
     *            错误码
     * @param errorMessage
     *            错误消息
     */
    protected void onLoadError(int errorCode, String errorMessage) {
    }
}
