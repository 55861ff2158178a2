// Stand-in for the maker's widget library (com.zalnevia.widget): a RecyclerView row holder that
// binds one item; subclasses may handle clicks on the row's views.
package com.zalnevia.widget.refresh;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class DataViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    public DataViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T data, int position);

    @Override
    public void onClick(View v) {
    }
}
