// Stand-in for the maker's widget library (com.zalnevia.widget): a BaseRecyclerAdapter whose row
// holders come from the itemCreater function (inflater, parent, viewType).
package com.zalnevia.widget.refresh

import android.view.LayoutInflater
import android.view.ViewGroup

class DefaultRecyclerAdapter<T>(
    private val itemCreater: (LayoutInflater, ViewGroup, Int) -> DataViewHolder<T>
) : BaseRecyclerAdapter<T, DataViewHolder<T>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder<T> =
        itemCreater(LayoutInflater.from(parent.context), parent, viewType)
}
