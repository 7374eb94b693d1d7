/*
 * Shows a device-compatibility table in a RecyclerView: a themed header row followed by one
 * striped row per input string. Each string is split on "_" into model and system version, and a
 * trailing "√" chooses a tinted check icon instead of a close icon. The stripe colour is computed
 * when a holder is created and then read during binding. Row heights are set through each item
 * view's layout params on every bind.
 */
package com.norvinor.website.ui.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.util.ColorUtils;
import com.norvinor.website.util.ImageLoader;

public class DeviceTestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each entry is split on "_" as "model_version…". A final "√" marks a passed test. Row n (n ≥
     * 1) shows items[n-1].
     */
    private String[] items;
    /**
     * A blend of the current skin colour and white from ColorUtils.interpolateColor with factor
     * 0.95. It is set in onCreateViewHolder, which always runs before any bind can read it.
     */
    private int backgroundColor;
    public DeviceTestAdapter(String[] items){
        this.items=items;
    }
    @Override
    public int getItemCount() {
        // One extra row for the header. A null array yields zero rows, so no header is shown
        // either. An empty array yields just the header.
        return items==null?0:items.length+1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TestViewHolder testViewHolder=(TestViewHolder)holder;
        ViewGroup.LayoutParams layoutParams=testViewHolder.itemView.getLayoutParams();
        // Holders are shared between header and data rows, so each branch must set every text,
        // colour, visibility and height it relies on. Otherwise a recycled view keeps the other
        // branch's state.
        if(position==0){
            int textColor=testViewHolder.itemView.getContext().getResources().getColor(R.color.colorWhite);
            testViewHolder.itemView.setBackgroundColor(testViewHolder.itemView.getContext().getResources().getColor(R.color.colorTheme));
            layoutParams.height=testViewHolder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.dp_42);
            testViewHolder.modelText.setText("手机型号");
            testViewHolder.modelText.setTextColor(textColor);
            testViewHolder.versionText.setText("系统版本");
            testViewHolder.versionText.setTextColor(textColor);
            testViewHolder.resultText.setText("测试结果");
            testViewHolder.resultText.setTextColor(textColor);
            testViewHolder.resultText.setVisibility(View.VISIBLE);
            testViewHolder.iconView.setVisibility(View.GONE);
        }else {

            int textColor=testViewHolder.itemView.getContext().getResources().getColor(R.color.colorTextBlack41);
            // Texts are cleared first because a recycled holder may still show an earlier row, and
            // the split below may fill only some columns.
            testViewHolder.modelText.setText("");
            testViewHolder.modelText.setTextColor(textColor);
            testViewHolder.versionText.setText("");
            testViewHolder.versionText.setTextColor(textColor);
            testViewHolder.resultText.setText("");
            testViewHolder.resultText.setTextColor(textColor);

            // Data rows alternate: odd positions are plain white and even positions get the skin
            // tint. For example, positions 1, 3 and 5 are white and 2 and 4 are tinted.
            if(position%2==1){
                testViewHolder.itemView.setBackgroundColor(0xFFFFFFFF);
            }else {
                testViewHolder.itemView.setBackgroundColor(backgroundColor);
            }
            layoutParams.height=testViewHolder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.dp_58);

            String item=items[position-1];
            // For example, "ModelA_8.0_√" gives model "ModelA" and version "8.0", and its ending
            // selects the check icon. "ModelB" alone gives only a model and a close icon.
            String[] subItems=item.split("_");
            if(subItems.length>0){
                testViewHolder.modelText.setText(subItems[0]);
                if(subItems.length>1) {
                    testViewHolder.versionText.setText(subItems[1]);
                }
            }
            // INVISIBLE keeps the result column's width so the icon stays aligned, while the
            // header uses GONE for the icon.
            testViewHolder.resultText.setVisibility(View.INVISIBLE);
            testViewHolder.iconView.setVisibility(View.VISIBLE);
            if(item.endsWith("√")){
                Drawable d=ContextCompat.getDrawable(testViewHolder.itemView.getContext(), R.drawable.ic_check_24dp_solid);
                if(d!=null) {
                    // The drawable is wrapped so the tint is applied through the compat wrapper to
                    // this drawable instance.
                    d = DrawableCompat.wrap(d);
                    DrawableCompat.setTint(d, AppPreferences.getSkinColorValue());
                    testViewHolder.iconView.setImageDrawable(d);
                }else{
                    ImageLoader.loadResourceImage(testViewHolder.itemView.getContext(),R.drawable.ic_check_24dp_solid,testViewHolder.iconView);
                }
            }else{
                ImageLoader.loadResourceImage(testViewHolder.itemView.getContext(),R.drawable.ic_close_24dp_solid,testViewHolder.iconView);
            }
        }

        // Reassigning the params makes the changed height take effect for this row.
        testViewHolder.itemView.setLayoutParams(layoutParams);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_device_test,viewGroup,false);
        // Recomputed on every holder creation, so rows created after a skin change pick up the new
        // colour.
        backgroundColor= ColorUtils.interpolateColor(AppPreferences.getSkinColorValue(),0xFFFFFFFF,0.95f);
        return new TestViewHolder(view);
    }

    class TestViewHolder extends RecyclerView.ViewHolder{

        private TextView modelText,versionText,resultText;
        private ImageView iconView;
        public TestViewHolder(@NonNull View itemView) {
            super(itemView);
            modelText=itemView.findViewById(R.id.id_dt_item_model);
            versionText=itemView.findViewById(R.id.id_dt_item_version);
            resultText=itemView.findViewById(R.id.id_dt_item_result);
            iconView=itemView.findViewById(R.id.id_dt_item_icon);
        }
    }
}
