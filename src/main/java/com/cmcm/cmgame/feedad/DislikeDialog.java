/*
 * A custom dislike dialog for the ad SDK's abstract dialog. The constructor flattens the given
 * filter words into a list of leaf options, and onCreate binds that list to the dialog's list view
 * through the inner adapter. A tap dismisses the dialog and then passes the chosen word to the
 * listener from setListener. If no listener is set, a tap only dismisses.
 */
package com.cmcm.cmgame.feedad;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.cmcm.cmgame.R;

import java.util.ArrayList;
import java.util.List;

public class DislikeDialog extends TTDislikeDialogAbstract {
    private OnFilterWordSelectedListener listener;

    public interface OnFilterWordSelectedListener {
        void onFilterWordSelected(FilterWord filterWord);
    }

    /**
     * Holds leaf filter words only; it is built once in the constructor and never reassigned.
     */
    final List<FilterWord> filterWords;

    public DislikeDialog(@NonNull Context context, List<FilterWord> words) {
        super(context);

        filterWords = flattenWords(words);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmgame_sdk_dialog_dislike_custom;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        // Its one id is the same list view that onCreate looks up and fills.
        return new int[]{
                R.id.cmgame_sdk_lv_dislike_custom
        };
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    protected void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        TTDislikeListView listView = findViewById(R.id.cmgame_sdk_lv_dislike_custom);
        listView.setAdapter(new DislikeAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Dismissing comes first, so the dialog closes even when no listener is set or the
                // item lookup fails; a failed lookup still reaches the listener, with null.
                dismiss();
                if (listener != null) {
                    FilterWord item = null;
                    try {
                        item = (FilterWord) parent.getAdapter().getItem(position);
                    } catch (Throwable ignored) {
                    }
                    listener.onFilterWordSelected(item);
                }
            }
        });
    }

    public void setListener(OnFilterWordSelectedListener l) {
        listener = l;
    }

    class DislikeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int i) {
            return filterWords == null ? null : filterWords.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh TextView is built for every row and the recycled view argument is not
            // reused; padding is 40 pixels on each side.
            TextView tv = new TextView(getContext());
            tv.setPadding(40, 40, 40, 40);
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.CENTER);
            final FilterWord item = (FilterWord) getItem(i);
            // A null item shows a fixed fallback label instead of a name.
            String name = item != null ? item.getName() : "不喜欢";
            tv.setText(name);
            return tv;
        }
    }

    /**
     * Recursively replaces each word that has second-level options by the leaves of those options,
     * keeping order; e.g. [A, B{C, D{E}}] gives [A, C, E], and a null list gives an empty one.
     */
    private List<FilterWord> flattenWords(List<FilterWord> words) {
        List<FilterWord> result = new ArrayList<>();
        if (words != null) {
            for (FilterWord word : words) {
                if (word.hasSecondOptions()) {
                    result.addAll(flattenWords(word.getOptions()));
                } else {
                    result.add(word);
                }
            }
        }

        return result;
    }
}
