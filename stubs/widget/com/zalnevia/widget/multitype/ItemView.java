// Stand-in for the maker's widget library (com.zalnevia.widget): one single row of a
// MultiTypeAdapter: its item, its view type and how to make its holder.
package com.zalnevia.widget.multitype;

import android.view.ViewGroup;

import com.zalnevia.widget.refresh.DataViewHolder;

public interface ItemView<T, VH extends DataViewHolder<T>> {
    T getData();

    int getViewType();

    VH createViewHolder(ViewGroup parent, int viewType);
}
