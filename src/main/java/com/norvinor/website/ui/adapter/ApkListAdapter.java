/*
 * Displays local package files as list rows, each built from a map with the keys "FileName",
 * "FileVersion", "FileInfo", "FilePath" and "icon". Tapping a row's action button installs an
 * ".apk" file directly. For an archive, the tap first checks free cache space against the
 * uncompressed size, then starts or cancels an UnzipButtonTask that works on that row's view. The
 * close area opens a confirmation dialog that deletes the file and removes its map from the list.
 * setItems swaps the list and the delete-mode flag; that flag decides whether the action and close
 * areas are shown and whether a delete listener is attached.
 */
package com.norvinor.website.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.website.data.entity.ZipModel;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.ui.widget.smooth.SmoothCheckBox;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.ApkInstallUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.ZipExtractor;
import com.norvinor.website.util.thread.UnzipButtonTask;
import com.norvinor.website.util.ui.widget.CustomProgressBar;
import com.vallavan.lib.minigame.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApkListAdapter extends BaseAdapter {
    private final Context context;

    /**
     * Holds the caller's list object itself, so a delete from the dialog removes the entry from
     * the caller's list too.
     */
    private List<Map<String, Object>> items = new ArrayList<>();
    /**
     * When true, rows with a path hide both the action button and the close area, and no delete
     * listener is attached during binding.
     */
    private boolean deleteMode = false;
    private final LayoutInflater inflater;

    public ApkListAdapter(Context context) {
        super();

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        // Returns the position as a boxed Integer, not the row's map; callers read the data
        // through setItems' list instead.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ApkViewHolder holder;
        View vi = convertView;
        // Inflates and caches the child views only for a new row; a recycled row reuses the holder
        // stored in its tag, so every field below must be reset on each bind.
        if (convertView == null) {
            holder = new ApkViewHolder();
            vi = this.inflater.inflate(R.layout.aiwu_game_list_item, null);
            holder.progressBar = vi.findViewById(R.id.progress_bar);
            holder.container = vi.findViewById(R.id.rl_container);
            holder.checkBox = vi.findViewById(R.id.iv_delete);
            holder.icon = vi.findViewById(com.leto.game.fcm.R.id.iv_photo);
            holder.title = vi.findViewById(com.leto.game.fcm.R.id.tv_title);
            holder.version = vi.findViewById(R.id.tv_version);
            holder.status = vi.findViewById(R.id.tv_status);
            holder.extraLayout = vi.findViewById(R.id.ll_extra);
            holder.info = vi.findViewById(R.id.tv_info);
            holder.actionContainer = vi.findViewById(R.id.rl_action_container);
            holder.actionButton = vi.findViewById(R.id.tv_action);
            holder.closeLayout = vi.findViewById(com.leto.game.fcm.R.id.ll_close);
            vi.setTag(holder);
        } else {
            holder = (ApkViewHolder) vi.getTag();
        }

        Map<String, Object> item = this.items.get(position);

        String fileName = (String) item.get("FileName");
        String fileVersion = (String) item.get("FileVersion");
        String fileInfo = (String) item.get("FileInfo");
        String filePath = (String) item.get("FilePath");

        // The container and checkbox are never shown by this adapter, so they are hidden on every
        // bind.
        holder.container.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);

        Object iconObj = item.get("icon");
        if (iconObj != null) {
            holder.icon.setImageDrawable((Drawable) iconObj);
        } else {
            Drawable drawable = this.context.getResources().getDrawable(R.mipmap.ic_launcher);
            holder.icon.setImageDrawable(drawable);
        }
        holder.title.setText(fileName);
        holder.version.setText(fileVersion);
        holder.info.setText(fileInfo);
        holder.actionButton.setCurrentText("安装");
        holder.actionButton.setClickable(false);
        holder.closeLayout.setVisibility(View.VISIBLE);
        // Visibility is adjusted only when there is a path; for an empty path the close area stays
        // visible from the line above and the action button keeps its previous visibility.
        if (!StringUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (this.deleteMode) {
                holder.actionButton.setVisibility(View.GONE);
                holder.closeLayout.setVisibility(View.GONE);
            } else {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.closeLayout.setVisibility(View.VISIBLE);
            }
        }
        // A one-element array lets the anonymous listener store the task it starts and cancel it
        // on a later tap. The array is created per bind, so rebinding the row starts with an empty
        // slot.
        final UnzipButtonTask[] tasks = new UnzipButtonTask[1];
        final ApkViewHolder holderRef = holder;
        final View rowRef = vi;
        holder.actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                File file = new File(filePath);
                // Directories are ignored; only plain files can be installed or unpacked.
                if (file.isDirectory()) {
                    return;
                }
                if (filePath.toLowerCase().endsWith(".apk")) {
                    ApkInstallUtils.installApk(context, filePath);
                    return;
                }
                // A null model means the archive could not be read, which leads to the toast in
                // the else branch.
                ZipModel model = ZipExtractor.getZipInfo(filePath);
                if (model != null) {
                    // 检查解压空间是否足够
                    long freeSpace = DeviceUtils3.getCacheAvailableSize(context);
                    // For example, an archive that unpacks to 500 MB with 300 MB of free cache
                    // gets a toast and stops before any task is created.
                    if (freeSpace < model.getUnSize()) {
                        UiHelper.showToast(context, "您没有可用的解压空间，请清理空间后重试");
                        return;
                    }
                    String buttonText = holderRef.actionButton.getCurrentText().toString();
                    if (StringUtils.isEmpty(buttonText)) {
                        return;
                    }
                    // The install label starts a new unzip task. Any other non-empty label is
                    // treated as a running unzip, so the task is cancelled and the row is put back
                    // to its idle state with the original info text.
                    if (buttonText.equals("安装")) {
                        tasks[0] = new UnzipButtonTask(context, rowRef, filePath, model.getExportPath(), model.getUnSize(), false, fileInfo);
                        tasks[0].execute();
                    } else {
                        if (tasks != null && tasks.length > 0 && tasks[0] != null) {
                            tasks[0].cancelUnzip();
                            holderRef.status.setText("");
                            holderRef.progressBar.setVisibility(View.GONE);
                            holderRef.progressBar.setProgress(0);
                            holderRef.version.setVisibility(View.VISIBLE);
                            holderRef.actionButton.setCurrentText("安装");
                            holderRef.info.setText(fileInfo);
                            holderRef.closeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    UiHelper.showToast(context, "该压缩包解压失败，请查看文件是否完整");
                }
            }
        });

        // In delete mode no delete listener is added; the close area is also hidden there for rows
        // with a path.
        if (!this.deleteMode) {
            holder.closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiHelper.showDialog(context, "确定删除?", "该安装包一旦删除将无法恢复，确定删除该安装包吗?\n" + filePath,
                            "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes the file, removes this exact map from the list, and
                                    // then asks the list to redraw without that row.
                                    if (!StringUtils.isEmpty(filePath)) {
                                        File file = new File(filePath);
                                        file.delete();
                                        items.remove(item);
                                        ApkListAdapter.this.notifyDataSetChanged();
                                    }
                                }
                            }, "取消", null);
                }
            });
        }

        return vi;
    }

    /**
     * Plain setter that always leaves delete mode off.
     */
    public void setItems(List<Map<String, Object>> items) {
        this.setItems(items, false);
    }

    /**
     * Both values take effect for every row on the redraw triggered here.
     */
    public void setItems(List<Map<String, Object>> items, boolean deleteMode) {
        this.items = items;
        this.deleteMode = deleteMode;
        this.notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    static class ApkViewHolder {
        CustomProgressBar progressBar;
        RelativeLayout container;
        SmoothCheckBox checkBox;
        ImageView icon;
        TextView title;
        TextView version;
        TextView info;
        TextView status;

        LinearLayout extraLayout;
        RelativeLayout actionContainer;
        ProgressButtonColor actionButton;
        LinearLayout closeLayout;
    }
}
