/*
 * Backs a file browser list whose rows come from maps with the keys "FileName", "FileVersion",
 * "FileInfo", "FilePath" and "icon". Tapping a row routes by path: the "SdCardSelect" entry and
 * directories go to the navigate listener, other files go to the file-click listener when one is
 * set. Without that listener, ".apk" files are installed and archives are unpacked after a
 * free-space check, with the action button shown only while an unzip task runs. The host sets the
 * listeners and items; the adapter keeps no other state.
 */
package com.norvinor.website.ui.adapter;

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
import com.norvinor.website.util.dialog.ApkInstallUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.ZipExtractor;
import com.norvinor.website.util.thread.UnzipButtonTask;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.norvinor.website.util.ui.widget.CustomProgressBar;
import com.leto.game.fcm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *  文件浏览适配器
 */
public class FileBrowserAdapter extends BaseAdapter {
    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    private BaseActivity activity;
    /**
     * Optional; when null, folder taps do nothing beyond returning.
     */
    private OnFolderNavigateListener navigateListener;
    /**
     * Optional; when set, it takes over every non-directory tap before any install or unzip logic
     * runs.
     */
    private OnFileClickListener fileClickListener;

    public interface OnFolderNavigateListener {
        /**
         * isParent is true for the "SdCardSelect" entry and for an entry named "..", which tells
         * the host to go up a level rather than into a folder.
         */
        void onFolderNavigate(int index, String path, boolean isParent);
    }

    public interface OnFileClickListener {
        void onFileClicked(int index, String path);
    }

    public void setNavigateListener(OnFolderNavigateListener listener) {
        this.navigateListener = listener;
    }

    public void setFileClickListener(OnFileClickListener listener) {
        this.fileClickListener = listener;
    }
    public FileBrowserAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setItems(List<Map<String, Object>> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so setItems(null) shows no rows instead of throwing here.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new FileViewHolder();
            // Inflates with the parent for correct layout params without attaching, since the
            // ListView attaches the row itself.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aiwu_game_list_item, parent, false);
            holder.hiddenContainer = view.findViewById(R.id.rl_container);
            holder.progressBar = view.findViewById(R.id.progress_bar);
            holder.icon = view.findViewById(R.id.iv_photo);
            holder.title = view.findViewById(R.id.tv_title);
            holder.version = view.findViewById(R.id.tv_version);
            holder.info = view.findViewById(R.id.tv_info);
            holder.status = view.findViewById(R.id.tv_status);
            holder.extraLayout = view.findViewById(R.id.ll_extra);
            holder.container = view.findViewById(R.id.rl_action_container);
            holder.actionButton = view.findViewById(R.id.tv_action);
            holder.closeLayout = view.findViewById(R.id.ll_close);
            view.setTag(holder);
        } else {
            holder = (FileViewHolder) view.getTag();
        }

        // This container is never shown by the file browser, so it is hidden on every bind.
        holder.hiddenContainer.setVisibility(View.GONE);

        Map<String, Object> item = this.items.get(position);

        final String fileName = (String) item.get("FileName");
        final String fileVersion = (String) item.get("FileVersion");
        final String fileInfo = (String) item.get("FileInfo");
        final String filePath = (String) item.get("FilePath");

        Object iconObj = item.get("icon");
        if (iconObj != null) {
            holder.icon.setImageDrawable((Drawable) iconObj);
        } else {
            Drawable drawable = parent.getContext().getResources().getDrawable(R.mipmap.ic_launcher);
            holder.icon.setImageDrawable(drawable);
        }
        holder.title.setText(fileName);
        holder.version.setText(fileVersion);
        holder.info.setText(fileInfo);
        // Every bind resets the row to idle: the install label "安装" is set and both the action
        // button and the close area are hidden, clearing state a recycled row may carry.
        holder.actionButton.setCurrentText("安装");
        holder.actionButton.setClickable(false);
        holder.actionButton.setVisibility(View.GONE);
        holder.closeLayout.setVisibility(View.GONE);
        // A one-element array lets the lambda keep the task it starts so a second tap can cancel
        // it. It is recreated on each bind.
        final UnzipButtonTask[] tasks = new UnzipButtonTask[1];
        final FileViewHolder holderRef = holder;
        final View rowView = view;
        // The whole row is clickable, not just the button. The lambda captures this bind's
        // position, path and parent.
        view.setOnClickListener(v -> {
            // The "SdCardSelect" entry is checked before any File is built from its path and is
            // always reported as a parent navigation.
            if ("SdCardSelect".equals(filePath)){
                if (navigateListener != null){
                    navigateListener.onFolderNavigate(position,filePath,true);
                }
                return;
            }
            File file = new File(filePath);
            if (file.isDirectory()) {
                if (navigateListener != null) {
                    // An entry named ".." is reported with isParent true; any other directory is
                    // reported with false.
                    navigateListener.onFolderNavigate(position, filePath, "..".equals(fileName));
                }
                return;
            }
            if (fileClickListener != null) {
                fileClickListener.onFileClicked(position, filePath);
                return;
            }
            // The extension check is case-insensitive, so both ".APK" and ".apk" go to the
            // installer.
            if (filePath.toLowerCase().endsWith(".apk")) {
                ApkInstallUtils.installApk(parent.getContext(), filePath);
                return;
            }
            final ZipModel model = ZipExtractor.getZipInfo(filePath);
            // A null model means the archive could not be read; the user gets a toast and nothing
            // else happens.
            if (model == null) {
                UiHelper.showToast(parent.getContext(), "该压缩包解压失败，请查看文件是否完整");
                return;
            }
            // 检查解压空间是否足够
            long freeSpace = DeviceUtils3.getCacheAvailableSize(parent.getContext());
            // For example, an archive that unpacks to 500 MB with 300 MB of free cache stops here
            // with a toast.
            if (freeSpace < model.getUnSize()) {
                UiHelper.showToast(parent.getContext(), "您没有可用的解压空间，请清理空间后重试");
                return;
            }
            if (fileClickListener != null) {
                fileClickListener.onFileClicked(position, filePath);
                return;
            }
            String buttonText = holderRef.actionButton.getCurrentText().toString();
            // The install label starts the task and makes the button visible so it can show
            // progress. Any other label means an unzip is running, so that label cancels it.
            if ("安装".contentEquals(buttonText)) {
                holderRef.actionButton.setVisibility(View.VISIBLE);
                tasks[0] = new UnzipButtonTask(activity, rowView, filePath, model.getExportPath(), model.getUnSize(), true, fileInfo);
                tasks[0].execute();
            } else {
                // After cancelling, the row goes back to idle: the status is cleared, the progress
                // bar is reset to 0 and hidden, and the info text and hidden button are restored.
                if (tasks[0] != null) {
                    tasks[0].cancelUnzip();
                    holderRef.status.setText("");
                    holderRef.progressBar.setVisibility(View.GONE);
                    holderRef.progressBar.setProgress(0);
                    holderRef.version.setVisibility(View.VISIBLE);
                    holderRef.actionButton.setCurrentText("安装");
                    holderRef.actionButton.setVisibility(View.GONE);
                    holderRef.info.setText(fileInfo);
                    holderRef.actionButton.setVisibility(View.GONE);
                }
            }
        });

        return view;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    static class FileViewHolder {
        RelativeLayout hiddenContainer;
        CustomProgressBar progressBar;
        ImageView icon;
        TextView title;
        TextView version;
        TextView info;
        TextView status;

        LinearLayout extraLayout;
        RelativeLayout container;
        ProgressButtonColor actionButton;
        LinearLayout closeLayout;
    }
}
