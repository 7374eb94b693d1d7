/*
 * Shows label and value pairs from a fixed list as two-column table rows of item_table_list. The
 * first row has black text and the rest use the table text color, on alternating background
 * colors. The list is taken once in the constructor and never replaced.
 */
package com.norvinor.website.ui.adapter;

import com.norvinor.website.R;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import com.norvinor.website.ui.LabelItem;

import java.util.List;

public class VipPriceAdapter extends BaseAdapter {

    /**
     * Read from resources once and used for every row except position 0.
     */
    private int textColor;
    private final List<LabelItem> items;
    private final Context context;
    private final LayoutInflater inflater;

    public VipPriceAdapter(Context context, List<LabelItem> items){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        textColor = context.getResources().getColor(R.color.table_text_color);
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view==null){
            view = inflater.inflate(R.layout.item_table_list,null);

        }
        TableRow layoutCompat = view.findViewById(R.id.tr_vipRow);
        // The cast needs the row's params to be margin params. On each bind every margin is reset
        // to 0 except a 1-pixel top gap, since these values are in pixels.
        ViewGroup.MarginLayoutParams  lp = (ViewGroup.MarginLayoutParams) layoutCompat.getLayoutParams();
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        lp.topMargin = 1;
        lp.bottomMargin = 0;
        layoutCompat.setLayoutParams(lp);
        TextView label = view.findViewById(R.id.tv_vipLevel);
        label.setText(items.get(i).getLabel());
        TextView tvValue= view.findViewById(R.id.tv_vipPrice);
        tvValue.setText(items.get(i).getValue());
        // Position 0 gets black text and every later row gets textColor.
        if (i==0){
            label.setTextColor(Color.BLACK);
            tvValue.setTextColor(Color.BLACK);
        }else {
            label.setTextColor(textColor);
            tvValue.setTextColor(textColor);
        }
        // Even positions get gray_divider and odd ones refresh_arrow_color; for example, position
        // 3 has textColor on refresh_arrow_color.
        if (i%2==0){
            label.setBackgroundColor(context.getResources().getColor(R.color.gray_divider));
            tvValue.setBackgroundColor(context.getResources().getColor(R.color.gray_divider));
        }else {
            label.setBackgroundColor(context.getResources().getColor(R.color.refresh_arrow_color));
            tvValue.setBackgroundColor(context.getResources().getColor(R.color.refresh_arrow_color));
        }
        return view;
    }
}
