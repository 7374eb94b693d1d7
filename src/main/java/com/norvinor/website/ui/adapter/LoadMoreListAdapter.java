/*
 * Keeps a list of data items for a RecyclerView and lays them out after an optional header row and
 * before an optional load-more footer row. When the header is present, adapter positions map to
 * data indexes by subtracting one. getItemViewType tags each position with an enum ordinal, and
 * onCreateViewHolder switches on it to build a footer holder, a header holder or a subclass item
 * holder. Subclasses supply item holders and binding through createItemViewHolder and bindItem,
 * while the footer's spinner and message follow the loading flag.
 */
package com.norvinor.website.ui.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.ui.widget.CustomView.ProgressWheel;

import java.util.LinkedList;
import java.util.List;

public abstract class LoadMoreListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {
    /**
     * The add, remove and clear methods only change this list and call no notify method, so
     * refreshing the RecyclerView is left to the caller.
     */
    private final List<T> items = new LinkedList<>();
    private boolean hasFooter;
    private boolean hasHeader = false;
    private boolean isLoading;
    private int footerTextColor = Color.BLUE;
    private View headerView;

    private int getDataCount() {
        return this.items.size();
    }

    public void addItems(List<T> items) {
        if (items == null) {
            return;
        }
        this.items.addAll(items);
    }

    public void removeItems(List<DownloadEntity> items) {
        if (items != null && items.size() > 0) {
            this.items.removeAll(items);
        }
    }

    public void clearItems() {
        this.items.clear();
    }

    /**
     * Returns null past the last item; with a header, adapter position p reads item p - 1, so
     * position 3 gives items.get(2).
     */
    T getItem(int position) {
        if ((!hasHeader && position > items.size() - 1)
                || (hasHeader && position > items.size() - 1 + 1)) {
            return null;
        }
        if (hasHeader) {
            return items.get(position - 1);
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return getDataCount() + (hasFooter ? 1 : 0) + (hasHeader ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer type is returned only at the last position, after the header and items.
        if (position == getDataCount() + (hasHeader ? 1 : 0) && hasFooter) {
            return ItemViewType.FOOTER.ordinal();
        } else if (position == 0 && hasHeader) {
            return ItemViewType.HEADER.ordinal();
        }
        return ItemViewType.ITEM.ordinal();
    }

    public List<T> getItems() {
        return items;
    }

    protected abstract void bindItem(VH viewHolder, int position);

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            // The footer text uses one of two fixed messages, and the wheel is hidden when not
            // loading.
            if (isLoading) {
                ((FooterViewHolder) holder).progressWheel.setVisibility(View.VISIBLE);
                ((FooterViewHolder) holder).messageView.setText("正在加载");
                ((FooterViewHolder) holder).messageView.setTextColor(footerTextColor);
            } else {
                ((FooterViewHolder) holder).progressWheel.setVisibility(View.GONE);
                ((FooterViewHolder) holder).messageView.setText("没有更多数据了");
                ((FooterViewHolder) holder).messageView.setTextColor(footerTextColor);
            }
        } else if (holder instanceof HeaderViewHolder) {
            headerView.setVisibility(View.VISIBLE);
        } else {
            // bindItem receives the raw adapter position, so with a header a subclass reaches its
            // data through getItem rather than indexing the list directly.
            bindItem((VH) holder, position);
        }
    }

    protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The case values are the ItemViewType ordinals, FOOTER 1 and HEADER 2, so reordering the
        // enum changes which holder each case builds; any other type, including ITEM 0, goes to
        // createItemViewHolder.
        switch (i) {
            case 1:
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_view_load_more, viewGroup, false);
                return new FooterViewHolder(view);
            case 2:
                // Every header holder wraps the one stored headerView instead of inflating a new
                // layout.
                return new HeaderViewHolder(headerView);
        }
        return createItemViewHolder(viewGroup, i);
    }

    public void remove(int position) {
        // The index is into the data list, not an adapter position, so no header offset applies;
        // out-of-range indexes are ignored.
        if (position < items.size() && position >= 0) {
            items.remove(position);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        final ProgressWheel progressWheel;
        final TextView messageView;

        FooterViewHolder(View view) {
            super(view);
            progressWheel = view.findViewById(R.id.pb_loading);
            messageView = view.findViewById(R.id.tv_message);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        HeaderViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.tv_message);
        }
    }

    /**
     * The ordinals serve as the view type ids that getItemViewType returns.
     */
    private enum ItemViewType {
        ITEM,
        FOOTER,
        HEADER
    }

}
