/*
 * ListView adapter that shows each LabelItem's label in its own row, reading from the list it was
 * given. It reuses a recycled row view when the framework passes one.
 */
package com.norvinor.website.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvinor.website.ui.LabelItem;
import com.leto.game.fcm.R;

import java.util.List;

public class TextItemAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<LabelItem> items;

    public TextItemAdapter(Context context, List<LabelItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, not the LabelItem; callers that want the item must
        // index the list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View convertView = view;
        if (view == null) {
            // Inflated with a null parent, so the row root's layout params are not resolved
            // against the list.
            convertView = inflater.inflate(R.layout.item_search, null);
        }
        TextView textView = convertView.findViewById(R.id.list_item);
        textView.setText(items.get(i).getLabel());
        return convertView;
    }
}
