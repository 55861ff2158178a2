// Stand-in for the maker's widget library (com.zalnevia.widget): one RecyclerView adapter made of
// parts in the order they were added (headers first, footers last): single ItemViews and whole
// sub-adapters, whose changes redraw the list.
package com.zalnevia.widget.multitype;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zalnevia.widget.refresh.DataViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MultiTypeAdapter extends RecyclerView.Adapter<DataViewHolder<Object>> {

    private final List<Object> headers = new ArrayList<>();
    private final List<Object> parts = new ArrayList<>();
    private final List<Object> footers = new ArrayList<>();
    /** Index = this adapter's view type; value = {part, the part's own view type}. */
    private final List<Object[]> viewTypes = new ArrayList<>();

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    public MultiTypeAdapter(RecyclerView.Adapter<DataViewHolder<Object>> adapter) {
        addAdapter(adapter);
    }

    public void addHeader(ItemView<Object, DataViewHolder<Object>> item) {
        addItemViewHeaderOrFooter(item, true);
    }

    public void addItemView(ItemView<Object, DataViewHolder<Object>> item) {
        parts.add(item);
        notifyDataSetChanged();
    }

    public void addAdapter(RecyclerView.Adapter<DataViewHolder<Object>> adapter) {
        adapter.registerAdapterDataObserver(observer);
        parts.add(adapter);
        notifyDataSetChanged();
    }

    public void addItemViewHeaderOrFooter(ItemView<Object, DataViewHolder<Object>> item, boolean isHeader) {
        (isHeader ? headers : footers).add(item);
        notifyDataSetChanged();
    }

    private List<Object> allParts() {
        List<Object> all = new ArrayList<>(headers);
        all.addAll(parts);
        all.addAll(footers);
        return all;
    }

    private static int sizeOf(Object part) {
        return part instanceof ItemView ? 1 : ((RecyclerView.Adapter<?>) part).getItemCount();
    }

    /** The part at position and the position within it. */
    private Object[] locate(int position) {
        int local = position;
        for (Object part : allParts()) {
            int size = sizeOf(part);
            if (local < size) {
                return new Object[]{part, local};
            }
            local -= size;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Object part : allParts()) {
            count += sizeOf(part);
        }
        return count;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getItemViewType(int position) {
        Object[] found = locate(position);
        Object part = found[0];
        int ownType = part instanceof ItemView
                ? ((ItemView<Object, DataViewHolder<Object>>) part).getViewType()
                : ((RecyclerView.Adapter<DataViewHolder<Object>>) part).getItemViewType((Integer) found[1]);
        for (int i = 0; i < viewTypes.size(); i++) {
            Object[] type = viewTypes.get(i);
            if (type[0] == part && (Integer) type[1] == ownType) {
                return i;
            }
        }
        viewTypes.add(new Object[]{part, ownType});
        return viewTypes.size() - 1;
    }

    @SuppressWarnings("unchecked")
    @Override
    public DataViewHolder<Object> onCreateViewHolder(ViewGroup parent, int viewType) {
        Object[] type = viewTypes.get(viewType);
        int ownType = (Integer) type[1];
        if (type[0] instanceof ItemView) {
            return ((ItemView<Object, DataViewHolder<Object>>) type[0]).createViewHolder(parent, ownType);
        }
        return ((RecyclerView.Adapter<DataViewHolder<Object>>) type[0]).onCreateViewHolder(parent, ownType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(DataViewHolder<Object> holder, int position) {
        Object[] found = locate(position);
        if (found[0] instanceof ItemView) {
            holder.bind(((ItemView<Object, DataViewHolder<Object>>) found[0]).getData(), position);
        } else {
            ((RecyclerView.Adapter<DataViewHolder<Object>>) found[0]).onBindViewHolder(holder, (Integer) found[1]);
        }
    }
}
