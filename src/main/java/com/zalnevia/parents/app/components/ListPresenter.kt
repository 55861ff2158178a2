/*
 * Connects a paged data source to a SwipeRecyclerView and its adapter, turning the source's
 * success and failure callbacks into numeric states. Until the first success every state goes to
 * the init delegate, a full-page view; after that, states go to the load-more delegate at the
 * bottom. Refresh and load-more gestures call manager.refresh and manager.load, and a refresh
 * result replaces the adapter's data instead of appending. Builder fills in default delegates.
 */
package com.zalnevia.parents.app.components

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.v7.widget.GridLayoutManager
import com.zalnevia.parents.R
import com.zalnevia.parents.network.IListManager
import com.zalnevia.widget.refresh.BaseRecyclerAdapter
import com.zalnevia.widget.refresh.LoadingStateDelegate
import com.zalnevia.widget.refresh.SwipeRecyclerView

class ListPresenter<T>(
    private val manager: IListManager<T>,
    private val layout: SwipeRecyclerView,
    private val adapter: BaseRecyclerAdapter<T, *>,
    delegate: LoadingStateDelegate,
    initDelegate: LoadingStateDelegate,
    private val loadEnable: Boolean = true
) {
    /**
     * True until a status 4 arrives, and set again by refresh(); decides whether setLoadingStatus
     * writes initState or loadSate.
     */
    private var isInitLoading = true

    init {
        layout.setInitDelegate(initDelegate)
        layout.setAdapter(adapter)
        if (loadEnable) {
            layout.setLoadingDelegate(delegate)
            layout.setOnLoadingListener { manager.load() }
            delegate.root().setOnClickListener {
                // 1: loading more failed
                if (layout.loadSate == 1)
                    manager.load()
            }
        }
        layout.setOnRefreshingListener { manager.refresh() }
        // Load-more stays off until a success during a refresh turns it back on according to
        // loadEnable.
        layout.setLoadEnable(false)
        initDelegate.setOnReloadClickListener {
            // 1: init error, 2: init empty
            if (layout.initState == 1
                || layout.initState == 2
            )
                refresh()
        }
        // On a refresh result the old data is cleared first: with 10 items shown and a refresh
        // returning 5, the adapter ends with 5, scrolled back to position 0.
        manager.success {
            if (layout.refreshing) {
                adapter.clear()
                layout.setLoadEnable(loadEnable)
            }
            adapter.addAll(it)
            if (layout.refreshing) {
                layout.recyclerView.layoutManager.scrollToPosition(0)
                loadMoreIfLastVisible()
            }
            setLoadingStatus(4)
        }
        manager.failure { code, msg ->
            if (code == 110110 || code == 7) {
                setLoadingStatus(2, msg)
            } else {
                setLoadingStatus(1, msg)
            }
        }
    }

    /**
     * Requests another page when the last visible position equals the data size, one past the last
     * data index: with 10 items and position 10 visible, load() runs through the layout's loading
     * listener. Requires a GridLayoutManager, or the cast throws ClassCastException.
     */
    private fun loadMoreIfLastVisible() {
        val layoutManager = layout.recyclerView.layoutManager as GridLayoutManager
        val lastItemPosition = layoutManager.findLastVisibleItemPosition()
        if (adapter.data.size == lastItemPosition && loadEnable) {
            layout.onLoadingListener?.invoke()
        }
    }

    /**
     * Status 1 or 2 during the init phase also empties the adapter, so no stale rows sit under the
     * error or empty page; any status except 0 ends the refresh indicator.
     */
    private fun setLoadingStatus(status: Int, msg: String? = null) {
        if (isInitLoading) {
            layout.setInitState(status, msg)
            if (status == 4) {
                isInitLoading = false
            } else if (status == 1 || status == 2) {
                adapter.clear()
            }
        } else {
            layout.loadSate = status
        }
        if (status != 0) {
            layout.refreshing = false
        }
    }


    /**
     * Re-enters the init phase so results go to the init delegate again, and reports status 0,
     * which leaves refreshing set until the result arrives.
     */
    fun refresh() {
        layout.refreshing = true
        isInitLoading = true
        layout.setLoadEnable(false)
        manager.refresh()
        setLoadingStatus(0)
    }

    class Builder<T>(private val context: Context) {

        private var manager: IListManager<T>? = null
        private var layout: SwipeRecyclerView? = null
        private var initDelegate: LoadingStateDelegate? = null
        private var delegate: LoadingStateDelegate? = null
        private var adapter: BaseRecyclerAdapter<T, *>? = null
        private var loadEnable: Boolean = true
        private var errorImgRes: Int = R.mipmap.common_illustration_06
        private var loadingPage: LoadingPage? = null
        private var defaultEmpty = ""

        fun manager(manager: IListManager<T>): Builder<T> {
            this.manager = manager
            return this
        }

        fun layout(swipeRefreshLayout: SwipeRecyclerView): Builder<T> {
            layout = swipeRefreshLayout
            return this
        }

        fun initDelegate(delegate: LoadingStateDelegate): Builder<T> {
            initDelegate = delegate
            return this
        }

        fun delegate(delegate: LoadingStateDelegate): Builder<T> {
            this.delegate = delegate
            return this
        }

        fun isLoadEnable(enable: Boolean): Builder<T> {
            loadEnable = enable
            return this
        }

        fun adapter(adapter: BaseRecyclerAdapter<T, *>): Builder<T> {
            this.adapter = adapter
            return this
        }


        fun errorImageRes(@DrawableRes resId: Int): Builder<T> {
            errorImgRes = resId
            return this
        }


        fun loadingPage(page: LoadingPage): Builder<T> {
            loadingPage = page
            return this
        }


        fun emptyHint(empty: String): Builder<T> {
            defaultEmpty = empty
            return this
        }

        /**
         * Returns null if manager, layout or adapter is unset. Defaults are written back into the
         * builder's fields, so building twice shares the same delegate instances. errorImageRes,
         * loadingPage and emptyHint matter only when no initDelegate was given.
         */
        fun build(): ListPresenter<T>? {

            val manager = manager ?: return null

            val layout = layout ?: return null

            val adapter = adapter ?: return null

            if (delegate == null) {
                delegate = BottomLoadingLayout(context)
            }

            if (initDelegate == null) {
                if (loadingPage == null) {
                    loadingPage = LoadingPage(context, R.mipmap.common_loding_inform_bg)
                }
                val page = ErrorPage(context, errorImgRes, defaultEmpty)
                initDelegate = InitStatusLayout(context, page, loadingPage!!)
            }


            return ListPresenter(
                manager,
                layout,
                adapter,
                delegate!!,
                initDelegate!!,
                loadEnable
            )
        }
    }
}
