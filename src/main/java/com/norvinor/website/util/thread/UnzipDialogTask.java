/*
 * Extracts a zip in the background for an activity that serves as a progress dialog, and closes
 * that activity when the work ends. onPreExecute reads the install preference, binds the cancel
 * button, bar and text views, and wires a ProgressListener that turns ZipExtractor callbacks into
 * publishProgress calls. doInBackground extracts and, when the preference is on, runs a silent
 * install whose code showResultToast turns into a message. onPostExecute shows the outcome and
 * finishes the activity; the cancel button stops the extractor, cancels the task and finishes the
 * activity itself, because onPostExecute is not called after cancellation.
 */
package com.norvinor.website.util.thread;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.util.dialog.ApkInstallUtils;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.FileUtils2;
import com.norvinor.website.util.handler.ProgressListener;
import com.norvinor.website.util.handler.ZipExtractor;
import com.norvinor.website.util.ui.widget.CustomProgressBar;
import com.leto.game.fcm.R;

public class UnzipDialogTask extends android.os.AsyncTask<Integer, Long, Boolean> {

    /**
     * Hosts every view this task updates, and is finished both when the task completes and when it
     * is cancelled.
     */
    private final Activity activity;
    private final ZipExtractor extractor = new ZipExtractor();
    private final String zipPath;
    private final String destDir;
    /**
     * Uncompressed byte total, used as the progress denominator; a value of zero would make the
     * percentage division throw.
     */
    private final long totalSize;
    private CustomProgressBar progressBar;
    private TextView statusText;
    private TextView sizeText;
    private ProgressListener listener;
    /**
     * Silent-install result; it stays 0 unless installAfter is true and extraction succeeded, and
     * 0 maps to no toast.
     */
    private int resultCode = 0;
    private boolean installAfter;
    /**
     * Reacts only to the cancel_action id; the activity has to be finished here, since a cancelled
     * task skips onPostExecute.
     */
    private final View.OnClickListener cancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel_action:
                    extractor.setCancelled(true);
                    cancel(true);
                    activity.finish();
                    break;
            }
        }
    };

    /**
     * No views are looked up here; execute must run while the activity's layout is set, because
     * onPreExecute resolves the views through findViewById.
     */
    public UnzipDialogTask(Activity activity, String zipPath, String destDir, long totalSize) {
        this.activity = activity;
        this.zipPath = zipPath;
        this.destDir = destDir;
        this.totalSize = totalSize;
    }

    @Override
    protected void onPreExecute() {
        // Read once per run on the UI thread, so a preference change during extraction does not
        // switch this run between silent and normal install.
        installAfter = AppPreferences.isJingmoInstalled();

        Button cancelButton = activity.findViewById(R.id.cancel_action);
        cancelButton.setOnClickListener(cancelClick);
        progressBar = activity.findViewById(R.id.progress);
        sizeText = activity.findViewById(R.id.currentSizeText);
        statusText = activity.findViewById(R.id.downloadingStatusText);

        // Called from the worker thread; publishProgress moves each byte count to onProgressUpdate
        // on the UI thread.
        listener = new ProgressListener() {
            @Override
            public void onProgress(long current) {
                publishProgress(current);
            }
        };
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        // Blocks until extraction ends or the extractor sees its cancel flag.
        boolean result = extractor.extractZip(zipPath, destDir, totalSize, listener);
        if (result && installAfter) {
            // Reporting totalSize shows the "installing" text and a full bar.
            publishProgress(totalSize);
            // Runs on the worker thread after the full-size update is queued; the code is read
            // later by showResultToast.
            resultCode = ApkInstallUtils.installApkSilently(activity, extractor.getApkPath());
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        long currentSize = values[0];
        String str = FileUtils2.formatSize(currentSize) + "/" + FileUtils2.formatSize(totalSize);
        sizeText.setText(str);
        // When the reported count equals the total and a silent install follows, the size text is
        // blanked and the status line switches to the installing message.
        if (totalSize == currentSize && installAfter) {
            sizeText.setText(" ");
            statusText.setText("正在安装中..");
        }

        // Example: 60 MB extracted of 240 MB gives 60*100/240 = 25, so the bar receives 25 done
        // and 75 remaining.
        long progress = currentSize * 100 / totalSize;
        progressBar.setProgressValues((int)progress, 100 - (int)progress);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The activity is finished after either branch, so the dialog closes on success and on
        // failure alike.
        if (result) {
            UiHelper.showToast(activity, "解压成功！");

            if (installAfter) {
                showResultToast();
            } else {
                // Without a silent install, the apk path from the extractor goes to the standard
                // installer.
                ApkInstallUtils.installApk(activity, extractor.getApkPath());
            }

        } else {
            UiHelper.showToast(activity, "解压失败,如果多次解压失败请重启手机再试！");
        }
        activity.finish();
    }

    /**
     * Same code-to-resource table as the button task: 1 shows the success text, each listed
     * negative code its own error text for 5000 ms, and any other code shows nothing.
     */
    private void showResultToast() {
        switch (resultCode) {
            case 1:
                UiHelper.showToastResDuration(activity, R.string.install_success, 5000);
                break;
            case -1:
                UiHelper.showToastResDuration(activity, R.string.install_err1, 5000);
                break;
            case -100:
                UiHelper.showToastResDuration(activity, R.string.install_err100, 5000);
                break;
            case -101:
                UiHelper.showToastResDuration(activity, R.string.install_err101, 5000);
                break;
            case -102:
                UiHelper.showToastResDuration(activity, R.string.install_err102, 5000);
                break;
            case -103:
                UiHelper.showToastResDuration(activity, R.string.install_err103, 5000);
                break;
            case -104:
                UiHelper.showToastResDuration(activity, R.string.install_err104, 5000);
                break;
            case -105:
                UiHelper.showToastResDuration(activity, R.string.install_err105, 5000);
                break;
            case -106:
                UiHelper.showToastResDuration(activity, R.string.install_err106, 5000);
                break;
            case -107:
                UiHelper.showToastResDuration(activity, R.string.install_err107, 5000);
                break;
            case -108:
                UiHelper.showToastResDuration(activity, R.string.install_err108, 5000);
                break;
            case -109:
                UiHelper.showToastResDuration(activity, R.string.install_err109, 5000);
                break;
            case -110:
                UiHelper.showToastResDuration(activity, R.string.install_err110, 5000);
                break;
            case -2:
                UiHelper.showToastResDuration(activity, R.string.install_err2, 5000);
                break;
            case -3:
                UiHelper.showToastResDuration(activity, R.string.install_err3, 5000);
                break;
            case -4:
                UiHelper.showToastResDuration(activity, R.string.install_err4, 5000);
                break;
            case -5:
                UiHelper.showToastResDuration(activity, R.string.install_err5, 5000);
                break;
            case -6:
                UiHelper.showToastResDuration(activity, R.string.install_err6, 5000);
                break;
            case -7:
                UiHelper.showToastResDuration(activity, R.string.install_err7, 5000);
                break;
            case -8:
                UiHelper.showToastResDuration(activity, R.string.install_err8, 5000);
                break;
            case -9:
                UiHelper.showToastResDuration(activity, R.string.install_err9, 5000);
                break;
            case -10:
                UiHelper.showToastResDuration(activity, R.string.install_err10, 5000);
                break;
            case -11:
                UiHelper.showToastResDuration(activity, R.string.install_err11, 5000);
                break;
            case -12:
                UiHelper.showToastResDuration(activity, R.string.install_err12, 5000);
                break;
            case -13:
                UiHelper.showToastResDuration(activity, R.string.install_err13, 5000);
                break;
            case -14:
                UiHelper.showToastResDuration(activity, R.string.install_err14, 5000);
                break;
            case -15:
                UiHelper.showToastResDuration(activity, R.string.install_err15, 5000);
                break;
            case -16:
                UiHelper.showToastResDuration(activity, R.string.install_err16, 5000);
                break;
            case -17:
                UiHelper.showToastResDuration(activity, R.string.install_err17, 5000);
                break;
            case -18:
                UiHelper.showToastResDuration(activity, R.string.install_err18, 5000);
                break;
            case -19:
                UiHelper.showToastResDuration(activity, R.string.install_err19, 5000);
                break;
            case -20:
                UiHelper.showToastResDuration(activity, R.string.install_err20, 5000);
                break;
            case -21:
                UiHelper.showToastResDuration(activity, R.string.install_err21, 5000);
                break;
            case -22:
                UiHelper.showToastResDuration(activity, R.string.install_err22, 5000);
                break;
            case -23:
                UiHelper.showToastResDuration(activity, R.string.install_err23, 5000);
                break;
            case -24:
                UiHelper.showToastResDuration(activity, R.string.install_err24, 5000);
                break;

        }
    }

}
