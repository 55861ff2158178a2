// Stand-in for the maker's widget library (com.zalnevia.widget): an ItemView holding its item and
// view type; subclasses make the holder.
package com.zalnevia.widget.multitype;

import com.zalnevia.widget.refresh.DataViewHolder;

public abstract class DefaultItemView<T, VH extends DataViewHolder<T>> implements ItemView<T, VH> {

    private T data;
    private final int viewType;

    public DefaultItemView(T data, int viewType) {
        this.data = data;
        this.viewType = viewType;
    }

    @Override
    public T getData() {
        return data;
    }

    /** The row shows the new item when the adapter is next redrawn. */
    public void setData(T data) {
        this.data = data;
    }

    @Override
    public int getViewType() {
        return viewType;
    }
}
