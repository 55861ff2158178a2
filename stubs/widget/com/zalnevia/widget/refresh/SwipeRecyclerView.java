// Stand-in for the maker's widget library (com.zalnevia.widget): pull-to-refresh around a
// RecyclerView (one-column GridLayoutManager), with a load-more footer row at the end of the list
// and an overlay for the state of the first load. The footer and the overlay are views of
// LoadingStateDelegates; state codes: 0 loading, 1 failed, 2 nothing more (empty), 4 done.
package com.zalnevia.widget.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class SwipeRecyclerView extends FrameLayout {

    private static final int FOOTER_TYPE = Integer.MIN_VALUE;

    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private final FooterAdapter footerAdapter = new FooterAdapter();

    private RecyclerView.Adapter adapter;
    private LoadingStateDelegate initDelegate;
    private LoadingStateDelegate loadingDelegate;
    private Function0<Unit> onRefreshingListener;
    private Function0<Unit> onLoadingListener;
    private boolean loadEnable = true;
    private int loadSate = 4;
    private int initState = 4;

    /** Every change of the caller's adapter is passed on to the list, whose rows share its positions. */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            footerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            footerAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            footerAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            footerAdapter.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            footerAdapter.notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            footerAdapter.notifyDataSetChanged();
        }
    };

    /** Starts loading more when the footer is in view and the last load is done. */
    private final Runnable loadMore = new Runnable() {
        @Override
        public void run() {
            if (!hasFooter() || onLoadingListener == null || loadSate != 4 || getRefreshing()) {
                return;
            }
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (!(manager instanceof LinearLayoutManager)) {
                return;
            }
            int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
            if (last != footerAdapter.getItemCount() - 1) {
                return;
            }
            setLoadSate(0);
            onLoadingListener.invoke();
        }
    };

    public SwipeRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        recyclerView.setAdapter(footerAdapter);
        refreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (onRefreshingListener != null) {
                    onRefreshingListener.invoke();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Also called after a layout that changed the rows in view; the check runs after it.
                if (hasFooter()) {
                    removeCallbacks(loadMore);
                    post(loadMore);
                }
            }
        });
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        footerAdapter.notifyDataSetChanged();
    }

    /** The overlay above the list for the first load; its root fills this view. */
    public void setInitDelegate(LoadingStateDelegate delegate) {
        if (initDelegate != null) {
            removeView(initDelegate.root());
        }
        initDelegate = delegate;
        if (delegate != null) {
            View root = delegate.root();
            if (root.getParent() != null) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
            addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** The footer row shown after the last item while loading more is enabled. */
    public void setLoadingDelegate(LoadingStateDelegate delegate) {
        loadingDelegate = delegate;
        footerAdapter.notifyDataSetChanged();
    }

    public void setOnRefreshingListener(Function0<Unit> listener) {
        onRefreshingListener = listener;
    }

    public Function0<Unit> getOnLoadingListener() {
        return onLoadingListener;
    }

    public void setOnLoadingListener(Function0<Unit> listener) {
        onLoadingListener = listener;
    }

    /** Shows or removes the footer; enabling it again starts the footer afresh (state 4). */
    public void setLoadEnable(boolean enable) {
        if (enable == loadEnable) {
            return;
        }
        loadEnable = enable;
        if (enable) {
            setLoadSate(4);
        }
        footerAdapter.notifyDataSetChanged();
    }

    public boolean getRefreshing() {
        return refreshLayout.isRefreshing();
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    public int getLoadSate() {
        return loadSate;
    }

    /** The load-more state, passed to the footer delegate. */
    public void setLoadSate(int state) {
        loadSate = state;
        if (loadingDelegate == null) {
            return;
        }
        switch (state) {
            case 0:
                loadingDelegate.onLoading();
                break;
            case 1:
                loadingDelegate.onLoadError(null);
                break;
            case 2:
                loadingDelegate.onLoadEmpty(null);
                break;
            case 4:
                loadingDelegate.onLoadComplete();
                break;
            default:
                break;
        }
    }

    public int getInitState() {
        return initState;
    }

    /** The state of the first load, passed to the init delegate with its message. */
    public void setInitState(int status, String msg) {
        initState = status;
        if (initDelegate == null) {
            return;
        }
        switch (status) {
            case 0:
                initDelegate.onLoading();
                break;
            case 1:
                initDelegate.onLoadError(msg);
                break;
            case 2:
                initDelegate.onLoadEmpty(msg);
                break;
            case 4:
                initDelegate.onLoaded();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(loadMore);
        super.onDetachedFromWindow();
    }

    private boolean hasFooter() {
        return loadEnable && loadingDelegate != null && adapter != null;
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {
        final FrameLayout container;

        FooterHolder(FrameLayout container) {
            super(container);
            this.container = container;
        }
    }

    /** The caller's rows at their own positions, then the footer row when there is one. */
    private class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private boolean isFooter(int position) {
            return hasFooter() && position == adapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            if (adapter == null) {
                return 0;
            }
            return adapter.getItemCount() + (hasFooter() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return isFooter(position) ? FOOTER_TYPE : adapter.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == FOOTER_TYPE) {
                FrameLayout container = new FrameLayout(parent.getContext());
                container.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FooterHolder(container);
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FooterHolder) {
                bindFooter((FooterHolder) holder);
            } else {
                adapter.onBindViewHolder(holder, position);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            if (holder instanceof FooterHolder) {
                bindFooter((FooterHolder) holder);
            } else {
                adapter.onBindViewHolder(holder, position, payloads);
            }
        }

        /** The delegate has one root view: it moves into whichever holder shows the footer. */
        private void bindFooter(FooterHolder holder) {
            View root = loadingDelegate.root();
            if (root.getParent() == holder.container) {
                return;
            }
            if (root.getParent() != null) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
            holder.container.removeAllViews();
            holder.container.addView(root, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
