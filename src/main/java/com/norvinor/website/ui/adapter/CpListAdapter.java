/*
 * Shows vendor entries in a ListView. The list starts empty and is replaced whole by setCpList,
 * which triggers a rebind. getView reuses cached child views, then loads the rounded logo, the
 * name and a stats line of game and follower counts. Tapping a row opens CpDetailActivity with the
 * vendor id under "EXTRA_CPID".
 */
package com.norvinor.website.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.CpInfoEntity;
import com.norvinor.website.ui.activity.CpDetailActivity;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：厂商列表适配器
 */

public class CpListAdapter extends BaseAdapter {

    /**
     * Starts as an empty list, so getCount returns 0 until setCpList is called.
     */
    private List<CpInfoEntity> cpList;;
    private final BaseActivity activity;
    private final LayoutInflater inflater;
    public CpListAdapter(BaseActivity activity) {
        this.activity = activity;
        this.cpList = new ArrayList<>();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return cpList.size();
    }

    @Override
    public Object getItem(int position) {
        return cpList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CpViewHolder holder;
        // Inflates a row only when no recycled view is passed in; a recycled row's holder comes
        // from its tag.
        if (convertView == null) {
            holder = new CpViewHolder();
            convertView = inflater.inflate(R.layout.item_cp, null);
            holder.logoView = convertView.findViewById(R.id.cp_logo);
            holder.titleView = convertView.findViewById(com.leto.game.fcm.R.id.tv_title);
            holder.rootLayout = convertView.findViewById(R.id.root_layout);
            holder.firstLabelView = convertView.findViewById(R.id.first_label);
            holder.statsView = convertView.findViewById(R.id.cp_stats);
            holder.secondLabelView = convertView.findViewById(R.id.second_label);
            holder.clickLayout = convertView.findViewById(R.id.click_layout);
            convertView.setTag(holder);
        } else {
            holder = (CpViewHolder) convertView.getTag();
        }
        // Casting is safe because getItem returns elements of cpList directly.
        final CpInfoEntity cpInfo = (CpInfoEntity) getItem(position);
        ImageLoader.loadCornerImage(activity, cpInfo.getCpLogo(), holder.logoView, R.mipmap.app_default_icon, 5);
        holder.titleView.setText(cpInfo.getCpName());
        // Example: 12 apps and 340 follows give "游戏：12 关注：340".
        holder.statsView.setText("游戏："+cpInfo.getAppCount()+" 关注："+cpInfo.getFollowCount());
        // Set on every bind so the listener captures the entity now shown, not one left from a
        // recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CpDetailActivity.class);
                intent.putExtra("EXTRA_CPID", cpInfo.getCpId());
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Keeps the caller's list reference rather than copying it. It must not be null, because
     * getCount calls size() on it.
     */
    public void setCpList(List<CpInfoEntity> cpList) {
        this.cpList = cpList;
        notifyDataSetChanged();
    }


    /**
     * Cached through the row's tag so that findViewById runs only when a row is first inflated.
     */
    static class CpViewHolder {
        ImageView logoView;
        TextView titleView;
        LinearLayout rootLayout;
        TextView firstLabelView;
        TextView statsView;
        TextView secondLabelView;
        RelativeLayout clickLayout;
    }
}
