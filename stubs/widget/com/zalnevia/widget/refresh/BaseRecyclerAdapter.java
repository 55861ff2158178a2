// Stand-in for the maker's widget library (com.zalnevia.widget): a RecyclerView adapter over a
// list of items; each row's holder binds its item, and every change to the list redraws.
package com.zalnevia.widget.refresh;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class BaseRecyclerAdapter<T, VH extends DataViewHolder<T>> extends RecyclerView.Adapter<VH> {

    private final ArrayList<T> data = new ArrayList<>();

    /** The live list; a caller that changes it directly notifies the adapter itself. */
    public ArrayList<T> getData() {
        return data;
    }

    public void add(T item) {
        data.add(item);
        notifyItemInserted(data.size() - 1);
    }

    public void addAll(Collection<? extends T> items) {
        int start = data.size();
        data.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /** Rows after the removed one move up, so every row is bound again with its new position. */
    public void removeAt(int index) {
        data.remove(index);
        notifyDataSetChanged();
    }

    public void replace(T item, int index) {
        data.set(index, item);
        notifyItemChanged(index);
    }

    /** Lets change alter the item at index in place, then redraws its row. */
    public void observeItem(int index, Function1<? super T, Unit> change) {
        change.invoke(data.get(index));
        notifyItemChanged(index);
    }

    @Override
    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
