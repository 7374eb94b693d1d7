/*
 * Binds a list of AppEntity items to rows of item_am_installed, showing icon, title, version,
 * formatted size and a checkbox, and reports row taps to a caller-supplied AppListListener.
 * Callers pass the list with setApps and the listener with setListener. Selection and expansion
 * are stored on each AppEntity, so they survive view recycling. One AppActionPopup is built up
 * front and pointed at whichever row's more icon is tapped. The uninstall button picks between a
 * plain uninstall, a confirmation dialog and a prompt to open SettingActivity, based on the rooted
 * check and two AppPreferences flags.
 */
package com.norvinor.website.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.activity.SettingActivity;
import com.norvinor.website.ui.widget.AppActionPopup;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.ui.widget.smooth.SmoothCheckBox;
import com.norvinor.website.util.AppLauncher;
import com.norvinor.website.util.dialog.UiHelper;
import com.vallavan.lib.minigame.R;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter2 extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Read once in the constructor, so a skin color change made later only shows in an adapter
     * built after it.
     */
    private final int textColor;
    /**
     * Starts empty, so getCount returns 0 until setApps is called.
     */
    private List<AppEntity> apps = new ArrayList<>();
    private AppListListener listener;
    /**
     * A single popup shared by every row; each more-icon tap sets its app and listener before
     * showing it.
     */
    private AppActionPopup actionPopup;

    public interface AppListListener {
        void onSelectionChanged();
        void onItemAction(AppEntity app);
    }

    public AppListAdapter2(Context context){
        this.context = context;
        this.textColor = AppPreferences.getSkinColorValue();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.actionPopup = new AppActionPopup(context);
    }

    @Override
    public int getCount(){
        return apps.size();
    }

    @Override
    public Object getItem(int position){
        return null;
    }

    @Override
    public long getItemId(int position){
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // Only new rows inflate the layout and look up their child views; the holder kept as the
        // tag lets recycled rows skip findViewById.
        if(convertView == null){
            AppViewHolder holder = new AppViewHolder();
            convertView = inflater.inflate(R.layout.item_am_installed, null);
            holder.checkBox = convertView.findViewById(R.id.iv_delete);
            holder.icon = convertView.findViewById(com.leto.game.fcm.R.id.iv_photo);
            holder.title = convertView.findViewById(com.leto.game.fcm.R.id.tv_title);
            holder.oldVersion = convertView.findViewById(R.id.tv_version);
            holder.sizeText = convertView.findViewById(R.id.tv_statue);
            holder.subtitle = convertView.findViewById(R.id.tv_size);
            holder.uninstallContainer = convertView.findViewById(R.id.ll_operation);
            holder.moreIcon = convertView.findViewById(R.id.iv_more);
            holder.expandArea = convertView.findViewById(R.id.rl_center);
            holder.itemRoot = convertView.findViewById(R.id.rl_delete);
            holder.progressButton = convertView.findViewById(R.id.tv_operation);
            convertView.setTag(holder);
        }

        // Every listener below is set again on each bind because a recycled view still holds
        // closures over the AppEntity of the row it showed before.
        AppViewHolder holder = (AppViewHolder) convertView.getTag();
        AppEntity app = apps.get(position);

        // 设置基本信息
        holder.icon.setImageDrawable(app.getIconDrawable());
        holder.title.setText(app.getTitle());
        holder.oldVersion.setText(app.getOldVersion());
        holder.oldVersion.setTextColor(textColor);
        holder.sizeText.setText(DensityUtils.formatFileSize(app.getSize()));

        // 设置更多图标
        holder.moreIcon.setVisibility(View.VISIBLE);
        holder.moreIcon.setColorFilter(context.getResources().getColor(R.color.text_color_gray));
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These calls run at tap time, so the popup gets the listener current then, even
                // if setListener was called after this row was bound.
                actionPopup.setApp(app);
                actionPopup.setListener(listener);
                actionPopup.showAtAnchor(v);
            }
        });
        // 复选框状态
        holder.checkBox.setChecked(app.isChecked());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entity is toggled first and the checkbox is then set from it, so the two
                // stay in step, and the listener runs last and sees the new state. For example, an
                // unchecked app becomes checked, the box shows checked, then onSelectionChanged
                // fires.
                app.setChecked(!app.isChecked());
                holder.checkBox.setChecked(app.isChecked());
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });
        // 复选框状态
        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row root does the same toggle as the checkbox itself.
                app.setChecked(!app.isChecked());
                holder.checkBox.setChecked(app.isChecked());
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });


        holder.progressButton.setCurrentText("卸载");
        holder.progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the container's click handler, so the button and the container share
                // one uninstall flow.
                holder.uninstallContainer.performClick();
            }
        });

        holder.uninstallContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not rooted: uninstall at once with no dialog. Rooted with the Jingmo flag set:
                // confirm first. Rooted without it: offer SettingActivity, unless the never-open
                // flag is set, in which case confirm.
                if (DensityUtils.isDeviceRooted()){
                    if (AppPreferences.isJingmoInstalled()){

                        UiHelper.showDialog(context,
                                "温馨提示", "确定要删除吗", "确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppLauncher.uninstallApp(context,app.getPackageName());
                                    }
                                }, "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                    }else {
                        //没有静默插件
                        if (!AppPreferences.isJingmoInstalled()&&!AppPreferences.isNeverOpenJingMo()){
                            // Inside this else the Jingmo check is always false, so only the
                            // never-open flag decides between this prompt and the plain
                            // confirmation below.
                            UiHelper.showDialog(context, "温馨提示", "开启静默安装可以快速删除游戏(需要root)", "马上开启",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opens settings without uninstalling; the user has to
                                            // tap uninstall again afterwards.
                                            Intent intent = new Intent(context, SettingActivity.class);
                                            context.startActivity(intent);
                                        }
                                    }, "以后提醒", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The later button saves the never-open flag and still
                                            // uninstalls, so from then on a rooted device without
                                            // Jingmo skips this prompt and gets the confirmation
                                            // dialog.
                                            AppPreferences.setNeverOpenJingMo(true);
                                            AppLauncher.uninstallApp(context,app.getPackageName());
                                        }
                                    });
                        }else {

                            UiHelper.showDialog(context, "温馨提示", "确定要删除吗", "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppLauncher.uninstallApp(context,app.getPackageName());
                                }
                            }, "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        }
                    }
                }else {
                    //普通删除
                    AppLauncher.uninstallApp(context,app.getPackageName());
                }
            }
        });

        holder.expandArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag lives on the entity; notifyDataSetChanged rebinds every visible row.
                app.setExpand(!app.isExpand());
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Caches one row's child views so a rebind does not search the layout again.
     */
    static class AppViewHolder {
        SmoothCheckBox checkBox;
        ImageView icon;
        TextView title;
        TextView oldVersion;
        TextView sizeText;
        TextView subtitle;
        LinearLayout uninstallContainer;
        ImageView moreIcon;
        RelativeLayout expandArea;
        RelativeLayout itemRoot;
        ProgressButtonColor progressButton;

    }

    /**
     * Keeps the given list itself, not a copy, so later changes to it show after the next
     * notifyDataSetChanged.
     */
    public void setApps(List<AppEntity> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    /**
     * May stay null; the selection handlers check for that before calling it.
     */
    public void setListener(AppListListener listener) {
        this.listener = listener;
    }

}
