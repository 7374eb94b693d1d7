/*
 * Shows AppEntity items as rows with an icon and a title. Clicking a row opens
 * AppDetailXuanTingActivity with the clicked entity passed as the "extra_app" extra. setItems
 * replaces the list and refreshes the rows.
 */
package com.norvinor.website.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.leto.game.fcm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏列表适配器
 */
public class AppListAdapter extends BaseAdapter {
    private final BaseActivity activity;

    private List<AppEntity> items = new ArrayList<>();
    private final LayoutInflater inflater;

    public AppListAdapter(BaseActivity activity) {
        super();

        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        // Always returns null and id 0, so the data is reachable only through the list given to
        // setItems.
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        AppViewHolder holder;
        // Inflates the views only for a new row; a recycled row reuses the holder stored in its
        // tag.
        if (convertView == null) {
            holder = new AppViewHolder();
            vi = this.inflater.inflate(R.layout.app_video_list_item, null);
            holder.icon = vi.findViewById(R.id.image);
            holder.titleView = vi.findViewById(R.id.text);
            vi.setTag(holder);
        } else {
            holder =  (AppViewHolder) vi.getTag();
        }

        final AppEntity app = this.items.get(position);

        // Loads the icon with a corner radius of 5 into the reused ImageView.
        ImageLoader.loadImageWithRadius(activity, app.getIcon(), holder.icon, 5);

        holder.titleView.setText(app.getTitle());
        // The click listener is replaced on every bind, so a recycled row always opens the entity
        // it currently shows.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent e = new Intent(activity, AppDetailXuanTingActivity.class);
                e.putExtra("extra_app", app);
                activity.startActivity(e);
            }
        });
        return vi;
    }

    /**
     * Keeps the given list by reference and redraws all rows.
     */
    public void setItems(List<AppEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    static class AppViewHolder {
        ImageView icon;
        TextView titleView;
    }
}
