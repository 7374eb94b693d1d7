/*
 * A popup menu of actions for one installed app: open its details, launch it, ignore an update,
 * show an info dialog, or export the APK alone or zipped with its OBB data folder. Callers build
 * it with one of two constructors, call setApp (and setPosition for the adapter form), then
 * showAtAnchor; onClick reads those fields, so they must be set before a row is tapped. The
 * detailMode flag is fixed at construction and decides whether the ignore row exists and where the
 * detail row leads. Export work runs on TaskExecutor and reports back through runOnUiThread, so it
 * only runs when the context is a BaseActivity.
 */
package com.norvinor.website.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvinor.website.data.database.AppDataBase;
import com.norvinor.website.data.database.SuggestDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.settings.TaskExecutor;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.activity.AppManagerActivity;
import com.norvinor.website.ui.activity.LoginActivity;
import com.norvinor.website.ui.adapter.AmUpdateAdapter;
import com.norvinor.website.ui.adapter.AppListAdapter2;
import com.norvinor.website.ui.widget.CustomView.BorderDrawer;
import com.norvinor.website.util.AppCacheUtils;
import com.norvinor.website.util.dialog.DeviceUtils2;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.FileUtils2;
import com.norvinor.website.util.file.FileUtils3;
import com.norvinor.website.util.screen.ScreenUtil;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.leto.game.fcm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppActionPopup extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View contentView;
    private TextView detailButton;
    private TextView launchButton;
    private TextView ignoreButton;
    private TextView infoButton;
    private TextView exportButton;
    private AmUpdateAdapter adapter;
    /**
     * Row index of the app in the adapter's list, handed to AppManagerActivity.ignoreItem; only
     * used in the adapter form.
     */
    private int position;
    private AppEntity app;
    /**
     * True only when built without an adapter; initView and onClick both read it, and nothing
     * changes it after construction.
     */
    private boolean detailMode;
    private AppListAdapter2.AppListListener listener;

    /**
     * Adapter form: detailMode must be set before initView, because initView reads it to show and
     * wire the ignore row.
     */
    public AppActionPopup(Context context, AmUpdateAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        this.detailMode = false;
        initView();
    }

    /**
     * Detail form: adapter stays null and initView hides the ignore row, so ignoring is never
     * offered here.
     */
    public AppActionPopup(Context context) {
        this.context = context;
        this.detailMode = true;
        initView();
    }

    public void setListener(AppListAdapter2.AppListListener listener) {
        this.listener = listener;
    }

    // Right-aligned to the screen; placed above the anchor when there is not enough room below it
    private static int[] calculatePosition(View anchor, View pop) {
        int[] position = new int[2];
        int[] anchorXy = new int[2];
        anchor.getLocationOnScreen(anchorXy);
        int anchorHeight = anchor.getHeight();
        // Despite its name this holds the anchor's top y; the anchor's height is added separately
        // below.
        int anchorBottom = anchorXy[1];
        int displayHeight = ScreenUtil.getScreenHeight(anchor.getContext());
        int displayWidth = ScreenUtil.getScreenWidth(anchor.getContext());
        // Zero measure specs are UNSPECIFIED, so the content view reports its natural size before
        // it is ever shown; without this the measured width and height read below could be 0.
        pop.measure(0, 0);
        int popHeight = pop.getMeasuredHeight();
        int popWidth = pop.getMeasuredWidth();
        // Example: screen 1920 high, anchor top 1500 and 100 high, popup 400 high: 1920 - 1500 -
        // 100 = 320 < 400, so y = 1500 - 400 = 1100 (above). With screen width 1080 and popup
        // width 600, x = 480 in both branches.
        boolean belowNotEnough = displayHeight - anchorBottom - anchorHeight < popHeight;
        if (belowNotEnough) {
            position[0] = displayWidth - popWidth;
            position[1] = anchorXy[1] - popHeight;
        } else {
            position[0] = displayWidth - popWidth;
            position[1] = anchorXy[1] + anchorHeight;
        }
        return position;
    }

    private void initView() {
        contentView = View.inflate(context, R.layout.pop_app_action, null);
        BorderDrawer.apply(contentView, 10, Color.parseColor("#30000000"), 10, 0, 0);
        setContentView(contentView);
        setWidth(DensityUtils.dpToPx(context, 200f));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // A non-null background lets the outside-touchable setting dismiss the popup on older
        // platform versions.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        detailButton = contentView.findViewById(R.id.tv_detail);
        detailButton.setOnClickListener(this);

        launchButton = contentView.findViewById(R.id.tv_launch);
        launchButton.setOnClickListener(this);

        ignoreButton = contentView.findViewById(R.id.tv_ignore);
        // In detail mode the row is hidden and also never gets a click listener.
        if (detailMode) {
            ignoreButton.setVisibility(View.GONE);
        } else {
            ignoreButton.setVisibility(View.VISIBLE);
            ignoreButton.setOnClickListener(this);
        }

        infoButton = contentView.findViewById(R.id.tv_app_info);
        infoButton.setOnClickListener(this);

        exportButton = contentView.findViewById(R.id.tv_export);
        exportButton.setOnClickListener(this);
    }

    private void showExportDialog() {
        // The export paths cast the context to BaseActivity for the loading view and UI-thread
        // posts, so any other context makes export a silent no-op.
        if (app == null || context == null || !(context instanceof BaseActivity)) {
            return;
        }
        String packageName = app.getPackageName();
        File file = new File(DeviceUtils2.getExternalStoragePath(context) + "/Android/obb/" + packageName + "/");
        // The choice dialog appears only when the app's OBB folder exists and holds at least one
        // entry; otherwise the APK alone is exported with no prompt.
        if (file.exists() && file.isDirectory() && file.list().length > 0) {
            UiHelper.showDialog(context, "温馨提示", "该应用包含数据包是否一起导出数据包？", "仅导出apk", (dialog, which) -> exportApk()
                    , "一起导出数据包", (dialog, which) -> exportApkAndData(file));
        } else {
            exportApk();
        }
    }

    /**
     * Finds the installed APK path via PackageManager, checks free space against app.getSize(),
     * then copies the file on the background executor. The loading view is shown first and each
     * exit dismisses it: low space, a system app, the copy result, or an exception such as the
     * package no longer being installed.
     */
    private void exportApk() {
        ((BaseActivity) context).showLoadingView("导出中");
        try {
            PackageManager localPackageManager = context.getPackageManager();
            PackageInfo localPackageInfo = localPackageManager.getPackageInfo(app.getPackageName(), 0);
            String sourceDir = localPackageInfo.applicationInfo.sourceDir;
            if (DeviceUtils3.getExternalStorageAvailableSize(context) < app.getSize()) {
                ((BaseActivity) context).dismissLoadingView();
                UiHelper.showToast(context, "SD卡储存空间不足,导出安装包失败");
                return;
            }
            // 判断是否是系统应用
            if ((localPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                String destPath = AppCacheUtils.getApkFilePath(app.getTitle(), false);

                // sourceDir and destPath are resolved on the UI thread; only the copy runs on the
                // worker, and its result is posted back to dismiss the loading view.
                TaskExecutor.getInstance().execute(() -> {
                    if (FileUtils2.copyFile(sourceDir, destPath)) {
                        ((BaseActivity) context).runOnUiThread(() -> {
                            ((BaseActivity) context).dismissLoadingView();
                            // Shows only the part of destPath from its first "/Android" onward
                            // rather than the full storage path.
                            UiHelper.showToast(context, "导出安装包到：" + destPath.substring(destPath.indexOf("/Android")));
                        });
                    } else {
                        ((BaseActivity) context).runOnUiThread(() -> {
                            ((BaseActivity) context).dismissLoadingView();
                            UiHelper.showToast(context, "导出安装包出错，请稍后再试");
                        });
                    }
                });
            } else {
                ((BaseActivity) context).dismissLoadingView();
                UiHelper.showToast(context, "导出安装包出错，请稍后再试");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            ((BaseActivity) context).dismissLoadingView();
            UiHelper.showToast(context, "导出安装包出错，请稍后再试");
        }
    }

    /**
     * Same flow as exportApk, but the space check and the output cover the data folder too: the
     * worker zips an icon PNG, the APK and the OBB folder into one archive at the data file path.
     */
    private void exportApkAndData(File file) {
        ((BaseActivity) context).showLoadingView("导出中");
        try {
            PackageManager localPackageManager = context.getPackageManager();
            PackageInfo localPackageInfo = localPackageManager.getPackageInfo(app.getPackageName(), 0);
            String sourceDir = localPackageInfo.applicationInfo.sourceDir;
            // Example: a 50 MB APK with a 300 MB OBB folder needs at least 350 MB free, else the
            // low-space toast is shown and nothing is written.
            if (DeviceUtils3.getExternalStorageAvailableSize(context) < (app.getSize() + FileUtils2.getFolderSize(file))) {
                ((BaseActivity) context).dismissLoadingView();
                UiHelper.showToast(context, "SD卡储存空间不足,导出安装包失败");
                return;
            }
            // 判断是否是系统应用
            if ((localPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                String destPath = AppCacheUtils.getDataFilePath(app.getTitle(), false);

                TaskExecutor.getInstance().execute(() -> {
                    List<File> files = new ArrayList<>();

                    //保存APP图标
                    Drawable tIcon = localPackageInfo.applicationInfo.loadIcon(context.getPackageManager());
                    // Any drawable type, including adaptive or vector icons, is rendered to a bitmap.
                    Bitmap bitmap = drawableToBitmap(tIcon);
                    File iconFile = FileUtils3.saveBitmap(bitmap, DeviceUtils2.getPrimaryStoragePath(context) + "/Android/data/com.norvinor.market/images/icon.png", 100, Bitmap.CompressFormat.PNG);
                    // A failed icon save only drops the icon; the archive still gets the APK and
                    // the folder.
                    if (iconFile != null) {
                        files.add(iconFile);
                    }
                    // Archive order is icon (when saved), then the APK, then the OBB folder.
                    files.add(new File(sourceDir));
                    files.add(file);

                    if (FileUtils2.zipFiles(destPath, files)) {
                        ((BaseActivity) context).runOnUiThread(() -> {
                            ((BaseActivity) context).dismissLoadingView();
                            UiHelper.showToast(context, "导出安装包到：" + destPath.substring(destPath.indexOf("/Android")));
                        });
                    } else {
                        ((BaseActivity) context).runOnUiThread(() -> {
                            ((BaseActivity) context).dismissLoadingView();
                            UiHelper.showToast(context, "导出安装包出错，请稍后再试");
                        });
                    }
                });
            } else {
                ((BaseActivity) context).dismissLoadingView();
                UiHelper.showToast(context, "导出安装包出错，请稍后再试");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            ((BaseActivity) context).dismissLoadingView();
            UiHelper.showToast(context, "导出安装包出错，请稍后再试");
        }
    }

    /**
     * Returns the backing bitmap directly for a BitmapDrawable; any other drawable is drawn into a
     * new ARGB_8888 bitmap of its intrinsic size.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic sizes are -1 for drawables without a fixed size, such as a plain
        // ColorDrawable; clamping to 1 keeps createBitmap from rejecting a non-positive size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the canvas or the drawable draws at its old bounds, possibly
        // zero-sized.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the null check closes the menu on every tap, even when no app was set.
        dismiss();
        if (this.app == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_app_info:
                showAppInfo(this.app);
                break;
            case R.id.tv_detail:
                // Detail form hands the app to the listener (and does nothing without one);
                // adapter form opens the detail activity with the entity as an extra.
                if (detailMode) {
                    if (listener != null) {
                        listener.onItemAction(this.app);
                    }
                } else {
                    Intent intent = new Intent(context, AppDetailXuanTingActivity.class);
                    intent.putExtra("extra_app", app);
                    context.startActivity(intent);
                }
                break;
            case R.id.tv_ignore:
                if (adapter != null) {
                    // When the device identifier check fails, login opens and no ignore is
                    // recorded or shown.
                    if (AppPreferences.isDeviceIdentifierInvalid()) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                        return;
                    }
                    // The suggestion record is written asynchronously, then the row at position is
                    // removed only if the host is AppManagerActivity.
                    SuggestDao.insertSuggestionAsync(context, app.getAppId(), 3);
                    if (context instanceof AppManagerActivity) {
                        ((AppManagerActivity) context).ignoreItem(this.position);
                    }
                }
                break;
            case R.id.tv_launch:
                try {
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(this.app.getPackageName());
                    context.startActivity(launchIntent);
                    // The launch is logged only after startActivity returns; any failure in either
                    // call lands in the catch and shows the launch-failure toast.
                    AppDataBase.Companion.getDatabase(context).getLaunchLogDao().recordAppLaunch(app);
                } catch (Exception e) {
                    e.printStackTrace();
                    UiHelper.showToast(context, "应用启动失败,请尝试其他途径启动");
                }
                break;
            case R.id.tv_export:
                showExportDialog();
                break;
            default:
                break;
        }
    }

    public void setApp(AppEntity app) {
        this.app = app;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * TOP|START gravity makes the computed x and y absolute offsets from the window's top-left
     * corner.
     */
    public void showAtAnchor(View anchor) {
        int[] position = calculatePosition(anchor, contentView);
        showAtLocation(anchor, Gravity.TOP | Gravity.START, position[0], position[1]);
    }

    /**
     * Builds a new dialog on each call; every field view is null-checked, so a layout lacking one
     * of them just skips that field.
     */
    private void showAppInfo(AppEntity app) {
        AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(true).create();
        final View view = View.inflate(context, R.layout.dialog_app_info, null);
        dialog.setView(view);
        TextView tempTextView = view.findViewById(R.id.tv_title);
        if (tempTextView != null) {
            tempTextView.setText(app.getTitle());
        }
        tempTextView = view.findViewById(R.id.tv_packageName);
        if (tempTextView != null) {
            tempTextView.setText(app.getPackageName());
        }
        ResolveInfo mainInfo = DeviceUtils3.getLauncherActivity(context, app.getPackageName());
        // Uses the launcher activity's class name, or placeholder text when the package has no
        // launcher entry.
        String mainActivity = mainInfo != null ? mainInfo.activityInfo.name : "暂无";
        tempTextView = view.findViewById(R.id.tv_mainActivity);
        if (tempTextView != null) {
            tempTextView.setText(mainActivity);
        }
        tempTextView = view.findViewById(R.id.tv_old_version_code);
        if (tempTextView != null) {
            tempTextView.setText(app.getOldVersion());
        }
        tempTextView = view.findViewById(R.id.tv_version_code);
        if (tempTextView != null) {
            // Concatenating with "" turns the version into text, so setText never treats the
            // number as a string resource id.
            tempTextView.setText(app.getVersionCode() + "");
        }
        tempTextView = view.findViewById(R.id.tv_apk_size);
        if (tempTextView != null) {
            tempTextView.setText(DensityUtils.formatFileSize(app.getSize()));
        }
        dialog.show();
    }
}
